/*
 * Single-method contract: getTarget returns the text an entry is indexed under.
 */
package com.priribex.car.entity.IndexBar;

/**
 * 索引目标接口
 *
 */

public interface IIndexTargetInterface {
    String getTarget();
}

package com.priribex.car.entity.IndexBar;

/**
 * 索引实体基类 (base of the indexed beans; BaseIndexPinyinBean adds the pinyin)
 */
public abstract class BaseIndexTagBean {
}

/*
 * Adds a settable pyCity string on top of BaseIndexTagBean; because the class is abstract,
 * subclasses must still implement getTarget from IIndexTargetInterface.
 */
package com.priribex.car.entity.IndexBar;

/**
 * 基础索引实体类 包含有拼音城市
 *
 */
public abstract class BaseIndexPinyinBean extends BaseIndexTagBean implements IIndexTargetInterface {

    //拼音城市
    private String pyCity;

    public String getPyCity() {
        return pyCity;
    }

    public void setPyCity(String pyCity) {
        this.pyCity = pyCity;
    }
}

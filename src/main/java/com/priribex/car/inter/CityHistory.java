package com.priribex.car.inter;

public interface CityHistory {

    /**
     * 获取搜索城市
     *
     * @param cityName 城市名
     */
    void addCityNameHistory(String cityName);
}

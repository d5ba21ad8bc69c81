/*
 * A province entry holding an id, a name and its list of cities, made serializable. getTarget
 * indexes it by name, with one name swapped for another string.
 */
package com.priribex.car.entity.address;

import com.priribex.car.entity.IndexBar.BaseIndexPinyinBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省/市
 *
 */
public class ProvinceBean extends BaseIndexPinyinBean implements Serializable {
    private String p_id;
    private String pn;
    /**
     * Starts empty, so getCities returns a list until setCities or the three-argument constructor
     * stores something else, which may be null.
     */
    private List<CityBean> cities = new ArrayList<>();

    public ProvinceBean() {
    }

    public ProvinceBean(String pn, String p_id, List<CityBean> cities) {
        this.pn = pn;
        this.p_id = p_id;
        this.cities = cities;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public List<CityBean> getCities() {
        return cities;
    }

    public void setCities(List<CityBean> cities) {
        this.cities = cities;
    }

    /**
     * Returns pn unchanged except when it equals "重庆", in which case "常庆" is returned; calling
     * equals on the literal means a null pn gives null instead of throwing.
     */
    @Override
    public String getTarget() {
        /**
         * 实现索引目标接口 应返回 要索引的字段
         */

        return "重庆".equals(pn)?"常庆":pn;
    }
}

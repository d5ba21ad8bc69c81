/*
 * Holds a brand row and gives brands a natural order by pinyin, so sorting a list of them orders
 * it by that text.
 */
package com.priribex.car.entity.sql;

/**
 * One row of the "car_brand" table (a brand club), sorted by pinyin.
 */
public class CarBrandEntity implements Comparable<CarBrandEntity> {

    private int _id;
    private String name;
    private String pinyin;
    private String carIcon;

    public CarBrandEntity() {
    }

    public CarBrandEntity(int _id, String name, String pinyin, String carIcon) {
        this._id = _id;
        this.name = name;
        this.pinyin = pinyin;
        this.carIcon = carIcon;
    }

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPinyin() { return pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }

    public String getCarIcon() { return carIcon; }
    public void setCarIcon(String carIcon) { this.carIcon = carIcon; }

    @Override
    public int compareTo(CarBrandEntity o) {
        // Plain String comparison, so it is case-sensitive (uppercase letters sort before
        // lowercase), and a null pinyin on either side throws NullPointerException.
        return pinyin.compareTo(o.pinyin);
    }
}

/*
 * Holds one search entry made of an int id, a car name, a person count, an icon string and a
 * boolean flag. It offers a full constructor, an empty one, accessors and a toString.
 */
package com.priribex.car.entity;

public class SearchEntity {
    private int _id;
    private String carName;
    private int personNum;
    private String icon;
    private boolean type;

    /**
     * Assigns all five fields in parameter order. Swapping carName and icon still compiles because
     * both are String, so the argument order must match exactly.
     */
    public SearchEntity(int _id, String carName, int personNum, String icon, boolean type) {
        this._id = _id;
        this.carName = carName;
        this.personNum = personNum;
        this.icon = icon;
        this.type = type;
    }
    /**
     * Leaves every field at its default: 0 for _id and personNum, null for the two strings and
     * false for type.
     */
    public SearchEntity() {
    }

    @Override
    public String
    toString() {
        return "SearchEntity{" +
                "_id='" + _id +
                "carName='" + carName + '\'' +
                ", personNum=" + personNum +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean getType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }
}

/*
 * Keeps two counters, add_friend and info_num, plus an _id, all explicitly starting at 0, with
 * getters, setters and a toString.
 */
package com.priribex.car.entity.sql;

public class InfoNumEntity {

    private int _id = 0;
    private int add_friend = 0;
    private int info_num = 0;

    /**
     * A fresh instance therefore reports zero for every counter until a setter changes it.
     */
    public InfoNumEntity() {
    }

    @Override
    public String toString() {
        return "InfoNumEntity{" +
                "_id=" + _id +
                ", add_friend=" + add_friend +
                ", info_num=" + info_num +
                '}';
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getAdd_friend() {
        return add_friend;
    }

    public void setAdd_friend(int add_friend) {
        this.add_friend = add_friend;
    }

    public int getInfo_num() {
        return info_num;
    }

    public void setInfo_num(int info_num) {
        this.info_num = info_num;
    }
}

package com.priribex.car.entity.sql;

/**
 * One row of the "car_warehouse" table: a group chat the user has joined (_id = ch_id), with its
 * icon and member count.
 */
public class CarWarehouseEntity {

    private int _id;
    private String name;
    private String icon;
    private int person;

    public CarWarehouseEntity() {
    }

    public CarWarehouseEntity(int _id, String name, String icon, int person) {
        this._id = _id;
        this.name = name;
        this.icon = icon;
        this.person = person;
    }

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }

    public int getPerson() { return person; }
    public void setPerson(int person) { this.person = person; }
}

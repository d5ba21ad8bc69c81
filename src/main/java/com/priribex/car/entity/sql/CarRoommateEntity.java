/*
 * Holds one group entry with an id, a vip level, a name, a group number, an icon, member picture
 * info, an introduction and an owner value, as a mutable object with getters, setters and a
 * field-by-field toString. Unlike CarEntity it implements neither Parcelable nor Serializable, so
 * it cannot be put into a Bundle through those interfaces.
 */
package com.priribex.car.entity.sql;

/**
 * @describe 车搭子
 */
public class CarRoommateEntity {

    private int _id;                            // 主键id
    private int vip;                            // 等级
    private String name;                        // 车搭子名字
    private String groupNum;                    // 群号
    private String icon;                        // 图标
    private String person;                      // 群人员拼图信息
    private String introduce;                   // 介绍
    private String groupOwner;                      // 用户身份

    /**
     * Leaves _id and vip at 0 and every String at null until the setters run.
     */
    public CarRoommateEntity() {
    }

    /**
     * All eight arguments are taken by position, and six of them are Strings. Swapping icon and
     * person, say, still compiles and silently stores each value in the other field.
     */
    public CarRoommateEntity(int _id, int vip, String name, String groupNum, String icon, String person,
                             String introduce, String groupOwner) {
        this._id = _id;
        this.vip = vip;
        this.name = name;
        this.groupNum = groupNum;
        this.icon = icon;
        this.person = person;
        this.introduce = introduce;
        this.groupOwner = groupOwner;
    }

    @Override
    public String toString() {
        // A null String prints as the word null inside the quotes, for example groupNum='null'.
        return "CarRoommateEntity{" +
                "_id=" + _id +
                ", vip=" + vip +
                ", name='" + name + '\'' +
                ", groupNum='" + groupNum + '\'' +
                ", icon='" + icon + '\'' +
                ", person='" + person + '\'' +
                ", introduce='" + introduce + '\'' +
                ", groupOwner='" + groupOwner + '\'' +
                '}';
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }
}

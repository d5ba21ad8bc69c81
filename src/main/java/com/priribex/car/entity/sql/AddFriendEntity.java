/*
 * A plain row holder for a friend request. It is built either empty and filled with setters, or in
 * one call through the nine-argument constructor, whose parameters follow the field order.
 * toString prints every field.
 */
package com.priribex.car.entity.sql;

/**
 * One row of the "add_friend" table: a friend request (_id = au_id) between users id1 and id2, with
 * the icon, name, birthday and sex its row shows, the greeting (note) and the review label (type).
 */
public class AddFriendEntity {

    private int _id;
    private int id1;
    private int id2;
    private String img;
    private String name;
    private String birthday;
    private String sex;
    private String note;
    private String type;

    public AddFriendEntity() {
    }

    /**
     * Values are stored as given with no checks: null strings and zero ids are kept as they are.
     * Several adjacent String and int parameters mean swapped arguments still compile.
     */
    public AddFriendEntity(int _id, int id1, int id2, String img, String name, String birthday,
                           String sex, String note, String type) {
        this._id = _id;
        this.id1 = id1;
        this.id2 = id2;
        this.img = img;
        this.name = name;
        this.birthday = birthday;
        this.sex = sex;
        this.note = note;
        this.type = type;
    }

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }

    public int getId1() { return id1; }
    public void setId1(int id1) { this.id1 = id1; }

    public int getId2() { return id2; }
    public void setId2(int id2) { this.id2 = id2; }

    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }

    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    @Override
    public String toString() {
        // String concatenation prints null fields as "null", so an empty instance shows _id=0 and
        // every text field as null.
        return "AddFriendEntity{_id=" + _id + ", id1=" + id1 + ", id2=" + id2 + ", img=" + img
                + ", name=" + name + ", birthday=" + birthday + ", sex=" + sex + ", note=" + note
                + ", type=" + type + "}";
    }
}

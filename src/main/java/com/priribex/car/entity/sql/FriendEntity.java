/*
 * A plain holder for a friend row, built with setters or with the eighteen-argument constructor,
 * whose parameters follow the field order. It sorts by pinyin. Two ids live side by side: _id for
 * the friend and id for the owning user. getUs_id returns _id under the server's name.
 */
package com.priribex.car.entity.sql;

/**
 * One row of the "friend" table: _id is the friend's user id, id the owner's (column us_id),
 * nickName the remark or else the friend's nickname. Sorted by pinyin.
 */
public class FriendEntity implements Comparable<FriendEntity> {

    private int _id;
    private int id;
    private int fr_id;
    private String name;
    private String pinyin;
    private String img;
    private String sex;
    private String birthday;
    private String address;
    private String character;
    private int vip;
    private String car;
    private String car_prove;
    private String phone;
    private String nickName;
    private String qq;
    private String wechat;
    private String weibo;

    public FriendEntity() {
    }

    /**
     * Many String parameters sit side by side, so the compiler cannot catch swapped values; for
     * example, passing sex where birthday belongs compiles and stores each in the other's field.
     * Values are stored unchecked.
     */
    public FriendEntity(int _id, int id, int fr_id, String name, String pinyin, String img, String sex,
                        String birthday, String address, String character, int vip, String car,
                        String car_prove, String phone, String nickName, String qq, String wechat,
                        String weibo) {
        this._id = _id;
        this.id = id;
        this.fr_id = fr_id;
        this.name = name;
        this.pinyin = pinyin;
        this.img = img;
        this.sex = sex;
        this.birthday = birthday;
        this.address = address;
        this.character = character;
        // vip is kept as an int, while the other profile fields here are text.
        this.vip = vip;
        this.car = car;
        this.car_prove = car_prove;
        this.phone = phone;
        this.nickName = nickName;
        this.qq = qq;
        this.wechat = wechat;
        this.weibo = weibo;
    }

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getFr_id() { return fr_id; }
    public void setFr_id(int fr_id) { this.fr_id = fr_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPinyin() { return pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }

    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }

    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }

    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getCharacter() { return character; }
    public void setCharacter(String character) { this.character = character; }

    public int getVip() { return vip; }
    public void setVip(int vip) { this.vip = vip; }

    public String getCar() { return car; }
    public void setCar(String car) { this.car = car; }

    public String getCar_prove() { return car_prove; }
    public void setCar_prove(String car_prove) { this.car_prove = car_prove; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getQq() { return qq; }
    public void setQq(String qq) { this.qq = qq; }

    public String getWechat() { return wechat; }
    public void setWechat(String wechat) { this.wechat = wechat; }

    public String getWeibo() { return weibo; }
    public void setWeibo(String weibo) { this.weibo = weibo; }

    /**
     * The friend's own user id ("us_id" on the server), i.e. {@link #get_id()}.
     */
    public int getUs_id() { return _id; }

    @Override
    public int compareTo(FriendEntity o) {
        // Case-sensitive String comparison; a null pinyin on either side throws
        // NullPointerException. Equal pinyin gives 0, and Collections.sort is stable, so such
        // friends keep their relative order.
        return pinyin.compareTo(o.pinyin);
    }
}

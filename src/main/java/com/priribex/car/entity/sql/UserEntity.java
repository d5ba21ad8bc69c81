/*
 * Holds one user row as 26 fields. It is built empty and filled with setters, or positionally
 * through a constructor whose parameters follow the field order. It is Serializable, so it can be
 * put into an Intent extra or Bundle. Login state is kept in the login string, compared against
 * TRUE or FALSE rather than held as a boolean. toString lists every field.
 */
package com.priribex.car.entity.sql;

import java.io.Serializable;

/**
 * One row of the "user" table; the logged-in user is the row whose login is {@link #TRUE}.
 */
public class UserEntity implements Serializable {

    /**
     * Plain text flags stored in login; TRUE.equals(login) reads a null login as not logged in.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * The user id; BaseActivity's avatar upload sends it to the server as us_id.
     */
    private int _id;
    private String nickname;
    private String pass;
    private String time;
    /**
     * A successful avatar upload in BaseActivity overwrites this with the returned us_img.
     */
    private String img;
    private String sex;
    private String birthday;
    private String address;
    private String character;
    /**
     * vip, vipday, herd and city are ints and money is a double; every other field, including
     * viptime and birthday, is kept as text.
     */
    private int vip;
    private String viptime;
    private int vipday;
    private int herd;
    private int city;
    private String car;
    private String phone;
    private String marking;
    private String chat;
    private String name;
    private double money;
    private String login;
    private String authentication;
    private String chat_type;
    private String qq;
    private String wechat;
    private String weibo;

    public UserEntity() {
    }

    /**
     * Twenty-six positional arguments, mostly adjacent Strings, so swapped values still compile;
     * passing wechat and weibo in reverse order would store each in the other's field. Nothing is
     * checked, and nulls are stored as given.
     */
    public UserEntity(int _id, String nickname, String pass, String time, String img, String sex,
                      String birthday, String address, String character, int vip, String viptime,
                      int vipday, int herd, int city, String car, String phone, String marking,
                      String chat, String name, double money, String login, String authentication,
                      String chat_type, String qq, String wechat, String weibo) {
        this._id = _id;
        this.nickname = nickname;
        this.pass = pass;
        this.time = time;
        this.img = img;
        this.sex = sex;
        this.birthday = birthday;
        this.address = address;
        this.character = character;
        this.vip = vip;
        this.viptime = viptime;
        this.vipday = vipday;
        this.herd = herd;
        this.city = city;
        this.car = car;
        this.phone = phone;
        this.marking = marking;
        this.chat = chat;
        this.name = name;
        this.money = money;
        this.login = login;
        this.authentication = authentication;
        this.chat_type = chat_type;
        this.qq = qq;
        this.wechat = wechat;
        this.weibo = weibo;
    }

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getPass() { return pass; }
    public void setPass(String pass) { this.pass = pass; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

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

    public String getViptime() { return viptime; }
    public void setViptime(String viptime) { this.viptime = viptime; }

    public int getVipday() { return vipday; }
    public void setVipday(int vipday) { this.vipday = vipday; }

    public int getHerd() { return herd; }
    public void setHerd(int herd) { this.herd = herd; }

    public int getCity() { return city; }
    public void setCity(int city) { this.city = city; }

    public String getCar() { return car; }
    public void setCar(String car) { this.car = car; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getMarking() { return marking; }
    public void setMarking(String marking) { this.marking = marking; }

    public String getChat() { return chat; }
    public void setChat(String chat) { this.chat = chat; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public double getMoney() { return money; }
    public void setMoney(double money) { this.money = money; }

    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }

    public String getAuthentication() { return authentication; }
    public void setAuthentication(String authentication) { this.authentication = authentication; }

    public String getChat_type() { return chat_type; }
    public void setChat_type(String chat_type) { this.chat_type = chat_type; }

    public String getQq() { return qq; }
    public void setQq(String qq) { this.qq = qq; }

    public String getWechat() { return wechat; }
    public void setWechat(String wechat) { this.wechat = wechat; }

    public String getWeibo() { return weibo; }
    public void setWeibo(String weibo) { this.weibo = weibo; }

    @Override
    public String toString() {
        // Concatenation prints null fields as "null" and money in Java's double form, for example
        // 12 as "12.0" and 12.5 as "12.5".
        return "UserEntity{_id=" + _id + ", nickname=" + nickname + ", pass=" + pass
                + ", time=" + time + ", img=" + img + ", sex=" + sex + ", birthday=" + birthday
                + ", address=" + address + ", character=" + character + ", vip=" + vip
                + ", viptime=" + viptime + ", vipday=" + vipday + ", herd=" + herd + ", city=" + city
                + ", car=" + car + ", phone=" + phone + ", marking=" + marking + ", chat=" + chat
                + ", name=" + name + ", money=" + money + ", login=" + login
                + ", authentication=" + authentication + ", chat_type=" + chat_type + ", qq=" + qq
                + ", wechat=" + wechat + ", weibo=" + weibo + "}";
    }
}

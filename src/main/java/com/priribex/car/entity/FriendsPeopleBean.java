/*
 * Holds an ArrayList of ResultBean records. Each record is a flat set of thirty-nine fields: ten
 * ints, one double, twenty-five strings and three Object-typed slots, each with its own setter and
 * getter. No field is checked or derived from another, so whatever values the setters receive are
 * kept as given. The only behaviour beyond storing and returning values is ResultBean.toString,
 * which renders every field into one text line.
 */
package com.priribex.car.entity;

import java.util.ArrayList;

public class FriendsPeopleBean {


    /**
     * Declared as the concrete ArrayList, so setResult accepts only an ArrayList and not any other
     * List. The reference is stored as is and stays null until set.
     */
    private ArrayList<ResultBean> result;

    public void setResult(ArrayList<ResultBean> result) {
        this.result = result;
    }
    /**
     * Returns the same list instance held in the field, not a copy. Adding or removing items
     * through it changes this bean's contents.
     */
    public ArrayList<ResultBean> getResult() {
        return result;
    }

    /**
     * ResultBean is static, so instances exist without an outer FriendsPeopleBean. Every int and
     * the double start at zero, and every String and Object field starts at null.
     */
    public static class ResultBean {

        private int us_id;
        private String us_name;
        private String us_pass;
        private String us_nickname;
        private String us_license;
        private int hy_id;
        private int us_exp;
        private int us_num;
        private String us_state;
        /**
         * us_money is a double, so it carries binary floating-point rounding. A value set as 0.1
         * reads back as the nearest double, not an exact decimal.
         */
        private double us_money;
        private int us_viptime;
        private String us_establish;
        private String us_img;
        private String us_sex;
        private String us_phone;
        private int pr_id;
        private String us_infor;
        private String us_time;
        private String us_yes;
        private String us_grade;
        private String us_login;
        private String us_photo;
        private String us_chat;
        private int us_quantity;
        private String us_marking;
        private int us_translate;
        private String us_create;
        private String us_birthday;
        private String us_autograph;
        private String us_address;
        private String us_qq;
        private String us_wechat;
        private String us_blog;
        private String us_coloer;
        private int us_numg;
        private int us_numz;
        /**
         * These three fields are typed as Object and accept any value, such as a String, a number
         * or null. Code using the getters must check or cast the type before treating the value as
         * something specific.
         */
        private Object pr_name;
        private Object pr_city;
        private Object fr_nickname;

        /**
         * Builds the text by string concatenation in field declaration order. String fields are
         * wrapped in single quotes, while numbers and Object fields are printed bare. A field
         * added to the class appears here only if it is also added to this expression.
         */
        @Override
        public String toString() {
            // A null String prints inside its quotes as the word null. For example, us_id 7 with
            // us_name unset starts the output as ResultBean{us_id=7, us_name='null'. An Object
            // field prints through its own toString, or as null when unset.
            return "ResultBean{" +
                    "us_id=" + us_id +
                    ", us_name='" + us_name + '\'' +
                    ", us_pass='" + us_pass + '\'' +
                    ", us_nickname='" + us_nickname + '\'' +
                    ", us_license='" + us_license + '\'' +
                    ", hy_id=" + hy_id +
                    ", us_exp=" + us_exp +
                    ", us_num=" + us_num +
                    ", us_state='" + us_state + '\'' +
                    ", us_money=" + us_money +
                    ", us_viptime=" + us_viptime +
                    ", us_establish='" + us_establish + '\'' +
                    ", us_img='" + us_img + '\'' +
                    ", us_sex='" + us_sex + '\'' +
                    ", us_phone='" + us_phone + '\'' +
                    ", pr_id=" + pr_id +
                    ", us_infor='" + us_infor + '\'' +
                    ", us_time='" + us_time + '\'' +
                    ", us_yes='" + us_yes + '\'' +
                    ", us_grade='" + us_grade + '\'' +
                    ", us_login='" + us_login + '\'' +
                    ", us_photo='" + us_photo + '\'' +
                    ", us_chat='" + us_chat + '\'' +
                    ", us_quantity=" + us_quantity +
                    ", us_marking='" + us_marking + '\'' +
                    ", us_translate=" + us_translate +
                    ", us_create='" + us_create + '\'' +
                    ", us_birthday='" + us_birthday + '\'' +
                    ", us_autograph='" + us_autograph + '\'' +
                    ", us_address='" + us_address + '\'' +
                    ", us_qq='" + us_qq + '\'' +
                    ", us_wechat='" + us_wechat + '\'' +
                    ", us_blog='" + us_blog + '\'' +
                    ", us_coloer='" + us_coloer + '\'' +
                    ", us_numg=" + us_numg +
                    ", us_numz=" + us_numz +
                    ", pr_name=" + pr_name +
                    ", pr_city=" + pr_city +
                    ", fr_nickname=" + fr_nickname +
                    '}';
        }

        /**
         * One setter per field follows, each storing its argument with no range or null check. A
         * negative us_money or an empty us_phone, for example, is kept unchanged.
         */
        public void setUs_id(int us_id) {
            this.us_id = us_id;
        }

        public void setUs_name(String us_name) {
            this.us_name = us_name;
        }

        public void setUs_pass(String us_pass) {
            this.us_pass = us_pass;
        }

        public void setUs_nickname(String us_nickname) {
            this.us_nickname = us_nickname;
        }

        public void setUs_license(String us_license) {
            this.us_license = us_license;
        }

        public void setHy_id(int hy_id) {
            this.hy_id = hy_id;
        }

        public void setUs_exp(int us_exp) {
            this.us_exp = us_exp;
        }

        public void setUs_num(int us_num) {
            this.us_num = us_num;
        }

        public void setUs_state(String us_state) {
            this.us_state = us_state;
        }

        public void setUs_money(double us_money) {
            this.us_money = us_money;
        }

        public void setUs_viptime(int us_viptime) {
            this.us_viptime = us_viptime;
        }

        public void setUs_establish(String us_establish) {
            this.us_establish = us_establish;
        }

        public void setUs_img(String us_img) {
            this.us_img = us_img;
        }

        public void setUs_sex(String us_sex) {
            this.us_sex = us_sex;
        }

        public void setUs_phone(String us_phone) {
            this.us_phone = us_phone;
        }

        public void setPr_id(int pr_id) {
            this.pr_id = pr_id;
        }

        public void setUs_infor(String us_infor) {
            this.us_infor = us_infor;
        }

        public void setUs_time(String us_time) {
            this.us_time = us_time;
        }

        public void setUs_yes(String us_yes) {
            this.us_yes = us_yes;
        }

        public void setUs_grade(String us_grade) {
            this.us_grade = us_grade;
        }

        public void setUs_login(String us_login) {
            this.us_login = us_login;
        }

        public void setUs_photo(String us_photo) {
            this.us_photo = us_photo;
        }

        public void setUs_chat(String us_chat) {
            this.us_chat = us_chat;
        }

        public void setUs_quantity(int us_quantity) {
            this.us_quantity = us_quantity;
        }

        public void setUs_marking(String us_marking) {
            this.us_marking = us_marking;
        }

        public void setUs_translate(int us_translate) {
            this.us_translate = us_translate;
        }

        public void setUs_create(String us_create) {
            this.us_create = us_create;
        }

        public void setUs_birthday(String us_birthday) {
            this.us_birthday = us_birthday;
        }

        public void setUs_autograph(String us_autograph) {
            this.us_autograph = us_autograph;
        }

        public void setUs_address(String us_address) {
            this.us_address = us_address;
        }

        public void setUs_qq(String us_qq) {
            this.us_qq = us_qq;
        }

        public void setUs_wechat(String us_wechat) {
            this.us_wechat = us_wechat;
        }

        public void setUs_blog(String us_blog) {
            this.us_blog = us_blog;
        }

        public void setUs_coloer(String us_coloer) {
            this.us_coloer = us_coloer;
        }

        public void setUs_numg(int us_numg) {
            this.us_numg = us_numg;
        }

        public void setUs_numz(int us_numz) {
            this.us_numz = us_numz;
        }

        /**
         * These three setters take Object, so the compiler applies no type check to the argument
         * and any reference, including null, is stored.
         */
        public void setPr_name(Object pr_name) {
            this.pr_name = pr_name;
        }

        public void setPr_city(Object pr_city) {
            this.pr_city = pr_city;
        }

        public void setFr_nickname(Object fr_nickname) {
            this.fr_nickname = fr_nickname;
        }

        /**
         * Getters follow in the same field order as the setters, returning the stored value
         * directly. Primitive getters return the value last set or zero, and reference getters
         * return the exact instance passed in or null.
         */
        public int getUs_id() {
            return us_id;
        }

        public String getUs_name() {
            return us_name;
        }

        public String getUs_pass() {
            return us_pass;
        }

        public String getUs_nickname() {
            return us_nickname;
        }

        public String getUs_license() {
            return us_license;
        }

        public int getHy_id() {
            return hy_id;
        }

        public int getUs_exp() {
            return us_exp;
        }

        public int getUs_num() {
            return us_num;
        }

        public String getUs_state() {
            return us_state;
        }

        public double getUs_money() {
            return us_money;
        }

        public int getUs_viptime() {
            return us_viptime;
        }

        public String getUs_establish() {
            return us_establish;
        }

        public String getUs_img() {
            return us_img;
        }

        public String getUs_sex() {
            return us_sex;
        }

        public String getUs_phone() {
            return us_phone;
        }

        public int getPr_id() {
            return pr_id;
        }

        public String getUs_infor() {
            return us_infor;
        }

        public String getUs_time() {
            return us_time;
        }

        public String getUs_yes() {
            return us_yes;
        }

        public String getUs_grade() {
            return us_grade;
        }

        public String getUs_login() {
            return us_login;
        }

        public String getUs_photo() {
            return us_photo;
        }

        public String getUs_chat() {
            return us_chat;
        }

        public int getUs_quantity() {
            return us_quantity;
        }

        public String getUs_marking() {
            return us_marking;
        }

        public int getUs_translate() {
            return us_translate;
        }

        public String getUs_create() {
            return us_create;
        }

        public String getUs_birthday() {
            return us_birthday;
        }

        public String getUs_autograph() {
            return us_autograph;
        }

        public String getUs_address() {
            return us_address;
        }

        public String getUs_qq() {
            return us_qq;
        }

        public String getUs_wechat() {
            return us_wechat;
        }

        public String getUs_blog() {
            return us_blog;
        }

        public String getUs_coloer() {
            return us_coloer;
        }

        public int getUs_numg() {
            return us_numg;
        }

        public int getUs_numz() {
            return us_numz;
        }

        /**
         * Returns Object, so a caller that expects text must test or cast the value rather than
         * assume it is a String.
         */
        public Object getPr_name() {
            return pr_name;
        }

        public Object getPr_city() {
            return pr_city;
        }

        public Object getFr_nickname() {
            return fr_nickname;
        }
    }
}

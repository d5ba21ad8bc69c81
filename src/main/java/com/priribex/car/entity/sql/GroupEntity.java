/*
 * Pairs a group record (id, image, name, type and a people count) with three static lookup tables.
 * getIcon, getGroupNamePinYin1 and getGroupNamePinYin2 each return 34 entries in the same order,
 * so one index selects a matching drawable, short code and full name across all three.
 */
package com.priribex.car.entity.sql;

import com.priribex.car.R;

public class GroupEntity {

    private int _id;
    private String img;
    private String name;
    private String type;
    private int people;

    /**
     * Builds a new array on every call, so a caller may change its copy without affecting other
     * callers. Index 9, for example, gives R.drawable.j_heilongjiang, which matches "hlj" and
     * "heilongjiang" at index 9 of the two name tables.
     */
    public static int[] getIcon() {
        return new int[]{R.drawable.a_shandong, R.drawable.b_beijing, R.drawable.c_shanghai, R.drawable.d_tianjin, R.drawable.e_chongqing,
                R.drawable.f_hebei, R.drawable.g_shanxi, R.drawable.h_henan, R.drawable.i_jilin, R.drawable.j_heilongjiang,
                R.drawable.k_jingsu, R.drawable.l_zhejiang, R.drawable.m_anhui, R.drawable.n_fujian, R.drawable.o_jiangxi,
                R.drawable.p_hubei, R.drawable.q_hunan, R.drawable.r_guangdong, R.drawable.s_guangxi, R.drawable.t_liaoning,
                R.drawable.u_hainan, R.drawable.v_guizhou, R.drawable.w_sichuan, R.drawable.x_xizang, R.drawable.y_shanxi,
                R.drawable.z_yunnan, R.drawable.za_qinghai, R.drawable.zb_gansu, R.drawable.zc_ningxia, R.drawable.zd_xinjiang,
                R.drawable.ze_neimonggu, R.drawable.zf_taiwan, R.drawable.zg_xianggang, R.drawable.zh_aomen};
    }

    /**
     * Short codes in the same order as getIcon. The same code can appear at more than one index,
     * so it is the index, not the code, that links an entry to its icon and full name.
     */
    public static String[] getGroupNamePinYin1() {
        return new String[]{"sd", "bj", "sh", "tj", "cq",
                "hb", "sx", "hn", "jl", "hlj", "js", "zj", "ah", "fj", "jx", "hb", "hn", "gd", "gx", "ln", "hn",
                "gz", "sc", "xz", "sx", "yn", "qh", "gs", "nx", "xj", "nmg", "tw", "xg", "am"};
    }

    /**
     * Full names in the same order as the other two tables. Adding or removing a region means
     * editing all three at the same position, or every later index goes out of step.
     */
    public static String[] getGroupNamePinYin2() {
        return new String[]{"shandong", "beijing", "shanghai", "tianjin", "chongqing",
                "hebei", "shanxi", "henan", "jilin", "heilongjiang", "jingsu", "zhejiang", "anhui", "fujian", "jiangxi", "hubei", "hunan", "guangdong", "guangxi",
                "liaoning", "hainan", "guizhou", "sichuan", "xizang", "shanxi", "yunnan", "qinghai", "gansu", "ningxia", "xinjiang", "neimonggu", "taiwan", "xianggang", "aomen"};
    }


    public GroupEntity() {
    }

    /**
     * people is an int count, so a group built with the no-argument constructor reports 0 people
     * rather than null.
     */
    public GroupEntity(int _id, String img, String name, String type, int people) {
        this._id = _id;
        this.img = img;
        this.name = name;
        this.type = type;
        this.people = people;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPeople() {
        return people;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    @Override
    public String toString() {
        return "GroupEntity{" +
                "_id=" + _id +
                ", img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", people=" + people +
                '}';
    }
}

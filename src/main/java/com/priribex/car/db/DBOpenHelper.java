/*
 * Creates and versions the SQLite file car.db used by the DAOs, each of which constructs its own
 * instance. onCreate runs once, when the file does not exist, and builds ten tables. Every table
 * has an autoincrement integer _id, and most other columns are declared with no type, so SQLite
 * stores each value with the type it was given. onUpgrade drops the same ten tables and calls
 * onCreate again, so raising the version wipes all stored data.
 */
package com.priribex.car.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "car.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file, which deletes
     * every row in every table.
     */
    private final static int DB_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table references another, so the order of these calls does not affect creation.
        table_user(db);
        table_friend(db);
        table_lobby(db);
        table_add_friend(db);
        table_message_num(db);
        table_garage(db);
        table_car_brand(db);
        table_car_warehouse(db);
        table_car_roommate(db);
        table_praise(db);


    }

    /*************  点赞表  **************/
    private void table_praise(SQLiteDatabase db) {
        // Only the name and comments describe the column meanings here; they carry no constraints,
        // so nothing stops duplicate pasteId and userId pairs.
        db.execSQL("create table car_praise("
                + "_id integer primary key autoincrement,"
                + "pasteId,"//帖子id
                + "userId,"//用户id
                + "type,"//type = 1点赞
                + "isPraise)");//是否点赞

    }


    /***************  车友会  ************/
    private void table_car_roommate(SQLiteDatabase db) {
        // groupNum and groupOwner are plain untyped columns; only the comments give their meaning.
        db.execSQL("create table car_roommate("
                + "_id integer primary key autoincrement,"
                + "vip,"//是否是VIP车队
                + "name,"//车队名称
                + "groupNum,"//车队编号
                + "icon,"//车队头像
                + "person,"//加入人数
                + "introduce,"//车队介绍
                + "groupOwner)");//权限
    }

    /************  车联网表  *************/
    private void table_car_warehouse(SQLiteDatabase db) {
        // The column set matches what CarWarehouseDao reads and writes: _id, name, icon and
        // person.
        db.execSQL("create table car_warehouse("
                + "_id integer primary key autoincrement,"
                + "name,"//车队名称
                + "icon,"//车队头像
                + "person)");//人数长度

    }

    /************  车型表  **************/
    private void table_car_brand(SQLiteDatabase db) {
        // CarBrandDao stores the entity's carIcon value in the icon column.
        db.execSQL("create table car_brand("
                + "_id integer primary key autoincrement,"
                + "name,"//车型名称
                + "pinyin,"//车型拼音
                + "icon)");//车型头像
    }

    /************* 车库表 ***************/
    private void table_garage(SQLiteDatabase db) {
        // CarDao finds rows by ro_id rather than _id. _id is filled only by autoincrement, because
        // CarDao never writes it.
        db.execSQL("create table carport("
                + "_id integer primary key autoincrement,"
                + "ro_id,"//车id
                + "us_id,"//用户id
                + "ro_grade,"//车等级
                + "ro_license,"//车牌号
                + "ro_brand,"//汽车品牌
                + "ro_identify,"//车识别号
                + "ro_engine,"//发动机号
                + "ro_name,"//汽车型号
                + "img,"//头像
                + "ro_car,"//是否认证0位，1是
                + "ro_certified,"//认证过期时间
                + "ro_time)");//创建时间
    }

    private void table_message_num(SQLiteDatabase db) {
        // Two untyped counters besides _id; the names carry their meaning.
        db.execSQL("create table message("
                + "_id integer primary key autoincrement,"
                + "add_friend,"
                + "info_num)");
    }

    private void table_add_friend(SQLiteDatabase db) {
        // AddFriendDao writes all nine columns, including _id, and stores the entity's img value
        // in icon.
        db.execSQL("create table add_friend("
                + "_id integer primary key autoincrement,"
                + "id1,"//添加人id
                + "id2,"//被添加人id
                + "icon,"//头像
                + "name,"//车友名字
                + "birthday,"//生日
                + "sex,"//性别
                + "note,"//个性签名
                + "type)");//类型
    }


    /***************  大厅  ***********************/
    private void table_lobby(SQLiteDatabase db) {
        // Per the comment on num, it holds the latest chat line when type is the message constant.
        db.execSQL("create table lobby("
                + "_id integer primary key autoincrement,"//保存消息列
                + "icon,"
                + "name,"
                + "type,"
                + "num)");//最近一条聊天记录（type为消息常量是显示这个）
    }


    /***********  朋友  ****************/
    private void table_friend(SQLiteDatabase db) {
        // Friend rows carry both us_id and fr_id, so one table can hold the friend lists of
        // several users.
        db.execSQL("create table friend("
                + "_id integer primary key autoincrement,"
                + "us_id,"
                + "fr_id,"
                + "name,"
                + "pinyin,"
                + "img,"
                + "sex,"
                + "birthday,"
                + "address,"//地址
                + "character,"//个性签名
                + "vip,"//是否是会员
                + "car,"
                + "car_prove,"
                + "phone,"
                + "nickname,"
                + "qq,"
                + "we_chat,"
                + "wei_bo)");
    }


    /********  用户表  *******************/
    private void table_user(SQLiteDatabase db) {
        // login and chat_type are untyped columns like the rest; the comments give their meaning,
        // not the schema.
        db.execSQL("create table user("
                + "_id integer primary key autoincrement,"
                + "nickname,"
                + "pass,"
                + "time,"
                + "img,"
                + "sex,"
                + "birthday,"
                + "address,"
                + "character,"//个性签名
                + "vip,"//是否是会员
                + "vip_time,"//会员过期时间
                + "vip_day,"
                + "herd,"//车队id
                + "city,"//位置
                + "car,"
                + "car_prove,"
                + "phone,"
                + "marking,"
                + "chat,"//是否打开自动聊天
                + "name,"
                + "money,"
                + "login,"//是否登陆
                + "chat_type,"//yes 聊天回复
                + "qq,"
                + "we_chat,"
                + "wei_bo)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower than DB_VERSION.
        // Every table is then dropped, so no rows survive an upgrade.
        if (newVersion > oldVersion) {
            db.execSQL("drop table if exists user");
            db.execSQL("drop table if exists friend");
            db.execSQL("drop table if exists lobby");
            db.execSQL("drop table if exists add_friend");
            db.execSQL("drop table if exists message");
            db.execSQL("drop table if exists carport");
            //车型管理
            db.execSQL("drop table if exists car_brand");
            db.execSQL("drop table if exists car_warehouse");
            db.execSQL("drop table if exists car_roommate");
            db.execSQL("drop table if exists car_praise");
            // Rebuilds all ten tables with the same statements used for a fresh install, leaving
            // them empty.
            this.onCreate(db);
        }
    }
}

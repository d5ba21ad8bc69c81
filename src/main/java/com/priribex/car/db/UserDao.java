/*
 * Maps UserEntity objects to rows of the "user" table and back. setData turns an entity into
 * ContentValues, and setQueryData fills an entity from the current cursor row, so both must agree
 * on the 26 column names. Beyond the shared SQLOperate operations, userLogin finds the row marked
 * as logged in. Every method asks the shared DBOpenHelper for a handle, so the DAO holds no
 * database open between calls.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

public class UserDao implements SQLOperate<UserEntity> {

    private DBOpenHelper mDBOpenHelper;

    public UserDao(Context mContext) {
        this.mDBOpenHelper = new DBOpenHelper(mContext);
    }

    @Override
    public void add(UserEntity user) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(user, values);
        // The entity's _id goes into the row, so the stored key is the caller's value.
        db.insert("user", null, values);

    }

    @Override
    public void delete(int _id) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // Removes the row with the given _id; an id without a row changes nothing.
        db.delete("user", "_id=?", new String[]{String.valueOf(_id)});

    }

    @Override
    public void upDate(UserEntity user) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(user, values);
        // Matches on _id and rewrites every column from the entity, login included, so any field
        // left unset on the entity replaces the stored value.
        db.update("user", values, "_id=?", new String[]{String.valueOf(user.get_id())});
    }


    @Override
    public List<UserEntity> find() {
        UserEntity user;
        List<UserEntity> users = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("user", null, null, null, null, null, null);
        // A missing cursor gives null, while a table with no rows gives an empty list.
        if (cursor == null)
            return null;
        users = new ArrayList<>();
        while (cursor.moveToNext()) {
            user = new UserEntity();
            setQueryData(cursor, user);
            users.add(user);
        }
        return users;
    }

    @Override
    public UserEntity findById(int id) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("user", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        UserEntity user = null;
        // Both a missing cursor and an id with no row return null, for example findById(9) when no
        // row has _id 9.
        if (cursor == null || !cursor.moveToFirst())
            return null;
        user = new UserEntity();
        setQueryData(cursor, user);
        return user;
    }

    @Override
    public void closeDB() {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        db.close();
    }

    @Override
    public void userFind() { //查找出所有数据
        List<UserEntity> users = find();

        // Logs every stored user through L.e, one line each.
        for (UserEntity user : users) {
            L.e("UserDao 查看数据库数据 : " + user.toString());
        }
    }

    public UserEntity userLogin() {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        // Selects rows whose login column equals UserEntity.TRUE, the kind of value setData stores
        // from getLogin; with several such rows only the first the cursor yields is returned, and
        // with none the result is null.
        Cursor cursor = db.query("user", null, "login=?", new String[]{UserEntity.TRUE}, null, null, null);
        UserEntity entity = null;
        if (cursor == null || !cursor.moveToFirst())
            return null;
        entity = new UserEntity();
        setQueryData(cursor, entity);
        return entity;
    }


    private void setData(UserEntity user, ContentValues values) {
        values.put("_id", user.get_id());
        values.put("nickname", user.getNickname());
        values.put("pass", user.getPass());
        values.put("time", user.getTime());
        values.put("img", user.getImg());
        values.put("sex", user.getSex());
        values.put("birthday", user.getBirthday());
        values.put("address", user.getAddress());
        values.put("character", user.getCharacter());
        values.put("vip", user.getVip());
        // Some columns differ from their getters: getViptime goes to "vip_time", getVipday to
        // "vip_day", getAuthentication to "car_prove" and getWechat to "we_chat"; setQueryData
        // reads them back under the same names.
        values.put("vip_time", user.getViptime());
        values.put("vip_day", user.getVipday());
        values.put("herd", user.getHerd());
        values.put("city", user.getCity());
        values.put("car", user.getCar());
        values.put("car_prove", user.getAuthentication());
        values.put("phone", user.getPhone());
        values.put("marking", user.getMarking());
        values.put("chat", user.getChat());
        values.put("name", user.getName());
        // money is the only column read back with getDouble; vip, vip_day, herd and city come back
        // as ints and the rest as strings.
        values.put("money", user.getMoney());
        values.put("login", user.getLogin());
        values.put("chat_type", user.getChat_type());
        values.put("qq", user.getQq());
        values.put("we_chat", user.getWechat());
        values.put("wei_bo", user.getWeibo());

    }

    private void setQueryData(Cursor cursor, UserEntity user) {
        // A column name missing from the table makes getColumnIndex return -1, and reading that
        // index fails, so the names here must match the schema and setData.
        user.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        user.setPass(cursor.getString(cursor.getColumnIndex("pass")));
        user.setTime(cursor.getString(cursor.getColumnIndex("time")));
        user.setImg(cursor.getString(cursor.getColumnIndex("img")));
        user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
        user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        user.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        user.setCharacter(cursor.getString(cursor.getColumnIndex("character")));
        user.setVip(cursor.getInt(cursor.getColumnIndex("vip")));
        user.setViptime(cursor.getString(cursor.getColumnIndex("vip_time")));
        user.setVipday(cursor.getInt(cursor.getColumnIndex("vip_day")));
        user.setHerd(cursor.getInt(cursor.getColumnIndex("herd")));
        user.setCity(cursor.getInt(cursor.getColumnIndex("city")));
        user.setCar(cursor.getString(cursor.getColumnIndex("car")));
        user.setAuthentication(cursor.getString(cursor.getColumnIndex("car_prove")));
        user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        user.setMarking(cursor.getString(cursor.getColumnIndex("marking")));
        user.setChat(cursor.getString(cursor.getColumnIndex("chat")));
        user.setName(cursor.getString(cursor.getColumnIndex("name")));
        user.setMoney(cursor.getDouble(cursor.getColumnIndex("money")));
        user.setLogin(cursor.getString(cursor.getColumnIndex("login")));
        user.setChat_type(cursor.getString(cursor.getColumnIndex("chat_type")));
        user.setQq(cursor.getString(cursor.getColumnIndex("qq")));
        user.setWechat(cursor.getString(cursor.getColumnIndex("we_chat")));
        user.setWeibo(cursor.getString(cursor.getColumnIndex("wei_bo")));
    }
}

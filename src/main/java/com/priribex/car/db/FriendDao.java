/*
 * Stores and reads friend records in the "friend" table of the database DBOpenHelper opens, one
 * FriendEntity per row. Writes go through setData, which copies entity fields into ContentValues.
 * Reads go through setQueryData, which copies the current cursor row back, so the two must list
 * the same columns for a row to round-trip. Each method fetches its own database handle from the
 * shared helper, so calls need no set order, while closeDB closes the handle the helper returns.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

public class FriendDao implements SQLOperate<FriendEntity> {

    /**
     * The one helper that every method of this DAO shares; each call asks it for a database handle
     * instead of keeping one open.
     */
    private DBOpenHelper mDBOpenHelper;

    public FriendDao(Context mContext) {
        this.mDBOpenHelper = new DBOpenHelper(mContext);
    }

    @Override
    public void add(FriendEntity data) {
        // The entity's own _id is written too (see setData), so the row keeps the caller's key
        // rather than one the database would assign.
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        db.insert("friend", null, values);
    }

    @Override
    public void delete(int _Id) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // Removes the row whose _id equals the argument, bound as the string "5" for 5; an id that
        // matches no row removes nothing.
        db.delete("friend", "_id=?", new String[]{String.valueOf(_Id)});

    }

    @Override
    public void upDate(FriendEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // Rows are matched on the entity's _id, and setData writes that same _id back, so the key
        // is unchanged; with no matching row nothing is updated.
        db.update("friend", values, "_id=?", new String[]{String.valueOf(data.get_id())});

    }

    @Override
    public List<FriendEntity> find() {
            FriendEntity data;
            List<FriendEntity> dataList = null;
            SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
            // Fetches all columns of every row, in no set order since no ordering is passed.
            Cursor cursor = db.query("friend", null, null, null, null, null, null);
            // When a cursor comes back the result is a list, empty if the table has no rows; null
            // is returned only when the query yields no cursor.
            if (cursor != null) {
                dataList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    data = new FriendEntity();
                    setQueryData(cursor, data);
                    dataList.add(data);
                }
            }
            return dataList;

    }

    @Override
    public FriendEntity findById(int id) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("friend", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        FriendEntity data = null;
        // moveToFirst is false on an empty result, so an id with no row, for example 42 when no
        // row has _id 42, gives null; only the first matching row is read.
        if (cursor != null && cursor.moveToFirst()) {
            data = new FriendEntity();
            setQueryData(cursor, data);

        }
        return data;

    }

    @Override
    public void closeDB() {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        db.close();
    }

    @Override
    public void userFind() throws Exception {
        List<FriendEntity> dataList = find();
        // Writes one log line through L.e for each row, in the order find returns them.
        for (FriendEntity entity : dataList) {
            L.e("FriendDao 查看数据库数据 : " + entity.toString());
        }
    }

    private void setData(FriendEntity data, ContentValues values) {
        // Getter and column names differ in places: getId goes to "us_id", getWechat to "we_chat"
        // and getWeibo to "wei_bo", and setQueryData reads the same names back.
        values.put("_id", data.get_id());
        values.put("us_id", data.getId());
        values.put("fr_id", data.getFr_id());
        values.put("name", data.getName());
        values.put("pinyin", data.getPinyin());
        values.put("img", data.getImg());
        values.put("sex", data.getSex());
        values.put("birthday", data.getBirthday());
        values.put("address", data.getAddress());
        values.put("character", data.getCharacter());
        values.put("vip", data.getVip());
        values.put("car", data.getCar());
        values.put("car_prove", data.getCar_prove());
        values.put("phone", data.getPhone());
        values.put("nickname", data.getNickName());
        values.put("qq", data.getQq());
        values.put("we_chat", data.getWechat());
        values.put("wei_bo", data.getWeibo());
    }

    private void setQueryData(Cursor cursor, FriendEntity data) {
        // getColumnIndex gives -1 for a name the table lacks, and reading index -1 fails, so every
        // name here must match the schema.
        data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        data.setId(cursor.getInt(cursor.getColumnIndex("us_id")));
        data.setFr_id(cursor.getInt(cursor.getColumnIndex("fr_id")));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        data.setImg(cursor.getString(cursor.getColumnIndex("img")));
        data.setSex(cursor.getString(cursor.getColumnIndex("sex")));
        data.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        data.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        data.setCharacter(cursor.getString(cursor.getColumnIndex("character")));
        data.setVip(cursor.getInt(cursor.getColumnIndex("vip")));
        data.setCar(cursor.getString(cursor.getColumnIndex("car")));
        data.setCar_prove(cursor.getString(cursor.getColumnIndex("car_prove")));
        data.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        data.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
        data.setQq(cursor.getString(cursor.getColumnIndex("qq")));
        data.setWechat(cursor.getString(cursor.getColumnIndex("we_chat")));
        data.setWeibo(cursor.getString(cursor.getColumnIndex("wei_bo")));

    }
}

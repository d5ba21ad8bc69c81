/*
 * Keeps rows of the "message" table as InfoNumEntity objects, each holding an _id and two integer
 * counts. setData and setQueryData map the same three columns in each direction. Every public
 * method opens its database handle through the shared DBOpenHelper before acting.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.InfoNumEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

public class InfoNumDao implements SQLOperate<InfoNumEntity> {

    private DBOpenHelper mDBOpenHelper;

    public InfoNumDao(Context context) {
        this.mDBOpenHelper = new DBOpenHelper(context);
    }


    @Override
    public void add(InfoNumEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // The _id is taken from the entity, so the caller chooses the row's key.
        db.insert("message", null, values);
    }

    @Override
    public void delete(int _id) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // Deletes only the row whose _id matches; an unknown id leaves the table as it was.
        db.delete("message", "_id=?", new String[]{String.valueOf(_id)});

    }

    @Override
    public void upDate(InfoNumEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // Matches on the entity's _id and rewrites all three columns, the two counts included,
        // with the entity's current values.
        db.update("message", values, "_id=?", new String[]{String.valueOf(data.get_id())});

    }

    @Override
    public List<InfoNumEntity> find() {
        InfoNumEntity data;
        List<InfoNumEntity> dataList = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("message", null, null, null, null, null, null);
        // An empty table gives an empty list; null is returned only when no cursor comes back.
        if (cursor != null) {
            dataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                data = new InfoNumEntity();
                setQueryData(cursor, data);
                dataList.add(data);
            }
        }
        return dataList;

    }

    @Override
    public InfoNumEntity findById(int id) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("message", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        InfoNumEntity data = null;
        // An id with no row, or an empty table, yields null; with several matches only the first
        // row is read.
        if (cursor != null && cursor.moveToFirst()) {
            data = new InfoNumEntity();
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
        List<InfoNumEntity> dataList = find();
        for (InfoNumEntity entity : dataList) {
            L.e("InfoNumDao 查看数据库数据 : " + entity.toString());
        }
    }

    private void setData(InfoNumEntity data, ContentValues values) {
        // These three column names must match the ones read in setQueryData, or values stored here
        // will not come back.
        values.put("_id", data.get_id());
        values.put("add_friend", data.getAdd_friend());
        values.put("info_num", data.getInfo_num());
    }

    private void setQueryData(Cursor cursor, InfoNumEntity data) {
        data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        data.setAdd_friend(cursor.getInt(cursor.getColumnIndex("add_friend")));
        data.setInfo_num(cursor.getInt(cursor.getColumnIndex("info_num")));

    }
}

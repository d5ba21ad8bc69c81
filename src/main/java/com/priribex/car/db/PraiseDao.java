/*
 * Records a praise state per post, user and type in the "car_praise" table, as PraiseEntity
 * objects with no _id of their own. Rows are written through setData and read back through
 * setQueryData. Updates find their row by pasteId, userId and type together. The per-user query
 * builds on the full-table find and filters in memory.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.PraiseEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PraiseDao implements SQLOperate<PraiseEntity> {

    private DBOpenHelper mDBOpenHelper;

    public PraiseDao(Context mContext) {
        this.mDBOpenHelper = new DBOpenHelper(mContext);
    }

    @Override
    public void add(PraiseEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // No _id is put, so only the four columns set in setData are written.
        db.insert("car_praise", null, values);

    }

    @Override
    public void delete(int Id) {

    }

    @Override
    public void upDate(PraiseEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // setData also rewrites pasteId, userId and type with the same values the update matches
        // on, so in practice only isPraise can change; every row matching all three is updated.
        setData(data, values);
        // The row is the one of the entity's post, user and type.
        db.update("car_praise", values, "pasteId=? and userId=? and type=?", new String[]{String.valueOf(data.getPasteId()),
                String.valueOf(data.getUserId()), String.valueOf(data.getType())});

    }

    @Override
    public List<PraiseEntity> find() {
        PraiseEntity data;
        List<PraiseEntity> datas = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("car_praise", null, null, null, null, null, null);
        // An empty table yields an empty list; null is returned only when no cursor is returned.
        if (cursor != null) {
            datas = new ArrayList<>();
            while (cursor.moveToNext()) {
                data = new PraiseEntity();
                setQueryData(cursor, data);
                datas.add(data);
            }
        }
        return datas;
    }

    /**
     * Loads every row through find and keeps those whose userId equals the argument; with stored
     * userIds 3, 5, 3, find(3) returns two entries in table order and find(4) an empty list.
     */
    public List<PraiseEntity> find(int userId) {
        List<PraiseEntity> entities = find();
        List<PraiseEntity> datas = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).getUserId() == userId) {
                datas.add(entities.get(i));
            }
        }
        return datas;
    }

    @Override
    public PraiseEntity findById(int id) {
        return null;
    }

    @Override
    public void closeDB() {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        db.close();
    }

    @Override
    public void userFind() throws Exception {
        List<PraiseEntity> dataList = find();
        for (PraiseEntity entity : dataList) {
            L.e("PraiseDao 查看数据库数据 : " + entity.toString());
        }
    }

    private void setData(PraiseEntity data, ContentValues values) {
        // These four names must match the reads in setQueryData, where isPraise is read back as a
        // string.
        values.put("pasteId", data.getPasteId());
        values.put("userId", data.getUserId());
        values.put("type", data.getType());
        values.put("isPraise", data.getIsPraise());

    }

    private void setQueryData(Cursor cursor, PraiseEntity data) {
        data.setPasteId(cursor.getInt(cursor.getColumnIndex("pasteId")));
        data.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
        data.setType(cursor.getInt(cursor.getColumnIndex("type")));
        data.setIsPraise(cursor.getString(cursor.getColumnIndex("isPraise")));

    }
}

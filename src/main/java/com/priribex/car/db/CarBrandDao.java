/*
 * Maps CarBrandEntity objects to rows of the car_brand table and back, keyed by _id. Each method
 * asks the helper for a database, and setData and setQueryData convert between entity fields and
 * the name, pinyin and icon columns. deleteAll empties the table by reading every row and deleting
 * each one by _id.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.CarBrandEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

public class CarBrandDao implements SQLOperate<CarBrandEntity> {
    private DBOpenHelper mDBOpenHelper;

    public CarBrandDao(Context context) {
        // This helper opens car.db, the file shared with the other DAOs.
        mDBOpenHelper = new DBOpenHelper(context);
    }

    @Override
    public void add(CarBrandEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // The entity's _id is written too, so it must not already exist in the table for the
        // insert to add a row.
        db.insert("car_brand", null, values);
    }

    @Override
    public void delete(int id) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        db.delete("car_brand", "_id=?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        // Costs one query plus one delete per row. With 3 brands stored, for example, it runs 3
        // separate DELETE statements.
        List<CarBrandEntity> carBrandEntities = find();
        for (int i = 0; i < carBrandEntities.size(); i++) {
            delete(carBrandEntities.get(i).get_id());
        }
    }

    @Override
    public void upDate(CarBrandEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // Matches and rewrites the row with the entity's _id; no match means nothing is updated.
        db.update("car_brand", values, "_id=?",
                new String[]{String.valueOf(data.get_id())});
    }

    @Override
    public List<CarBrandEntity> find() {
        // Null only when query yields no cursor; an empty table gives an empty list.
        List<CarBrandEntity> dataList = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("car_brand", null, null, null, null, null, null);
        if (cursor != null) {
            dataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                CarBrandEntity data = new CarBrandEntity();
                setQueryData(cursor, data);
                dataList.add(data);
            }
        }
        return dataList;
    }

    @Override
    public CarBrandEntity findById(int id) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("car_brand", null, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        CarBrandEntity data = null;
        if (cursor != null) {
            // Only the first matching row is read, and no match returns null.
            if (cursor.moveToFirst()) {
                data = new CarBrandEntity();
                setQueryData(cursor, data);
            }
        }
        return data;
    }

    @Override
    public void closeDB() {
        // Closes the helper's cached connection; the helper reopens it on the next get call.
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        db.close();
    }

    @Override
    public void userFind() throws Exception {
        List<CarBrandEntity> dataList = find();
        // Logs each stored brand at error level.
        for (CarBrandEntity entity : dataList) {
            L.e("CarBrandDao 查看数据库数据 : " + entity.toString());
        }
    }

    private void setData(CarBrandEntity data, ContentValues value) {
        value.put("_id", data.get_id());
        value.put("name", data.getName());
        value.put("pinyin", data.getPinyin());
        // The entity's carIcon field is stored in the icon column and read back from it in
        // setQueryData.
        value.put("icon", data.getCarIcon());
    }

    private void setQueryData(Cursor cursor, CarBrandEntity data) {
        data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        data.setCarIcon(cursor.getString(cursor.getColumnIndex("icon")));
    }
}

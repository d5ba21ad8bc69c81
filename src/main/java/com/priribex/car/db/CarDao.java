/*
 * Maps CarEntity objects to rows of the carport table and back. Unlike the other DAOs, it
 * identifies rows by ro_id, not _id. setData leaves _id out, so SQLite assigns it on insert, and
 * setQueryData still reads it back. Delete, update and lookup all match on ro_id.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.CarEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 车库数据
 */

public class CarDao implements SQLOperate<CarEntity> {

    private DBOpenHelper mDBOpenHelper;

    public CarDao(Context context) {
        // Opens car.db through its own helper, which creates the carport table when the file is
        // first made.
        mDBOpenHelper = new DBOpenHelper(context);
    }

    @Override
    public void add(CarEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // _id is left out of the values, so SQLite's autoincrement key fills it. Adding the same
        // ro_id twice therefore creates two rows.
        db.insert("carport", null, values);
    }

    @Override
    public void delete(int id) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // Matches on ro_id, so if several rows share one ro_id, all of them are removed.
        db.delete("carport", "ro_id=?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // A null WHERE clause deletes every row in one statement.
        db.delete("carport", null, null);
    }

    @Override
    public void upDate(CarEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // Every row whose ro_id matches gets all listed columns overwritten, and _id is left
        // alone.
        db.update("carport", values, "ro_id=?", new String[]{String.valueOf(data.getRo_id())});
    }

    @Override
    public List<CarEntity> find() {
        // Null only when no cursor comes back; an empty table gives an empty list.
        List<CarEntity> dataList = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("carport", null, null, null, null, null, null);
        if (cursor != null) {
            dataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                CarEntity data = new CarEntity();
                setQueryData(cursor, data);
                dataList.add(data);
            }
        }
        return dataList;
    }

    @Override
    public CarEntity findById(int id) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("carport", null, "ro_id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        CarEntity data = null;
        if (cursor != null) {
            // When several rows share the ro_id, only the first one the cursor returns is read.
            if (cursor.moveToFirst()) {
                data = new CarEntity();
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
        List<CarEntity> dataList = find();
        // Logs each stored car at error level.
        for (CarEntity entity : dataList) {
            L.e("CarDao 查看数据库数据 : " + entity.toString());
        }
    }

    private void setQueryData(Cursor cursor, CarEntity data) {
        // _id is read even though setData never writes it, so loaded entities carry the id SQLite
        // assigned.
        data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        data.setRo_id(cursor.getInt(cursor.getColumnIndex("ro_id")));
        data.setUs_id(cursor.getInt(cursor.getColumnIndex("us_id")));
        data.setRo_grade(cursor.getString(cursor.getColumnIndex("ro_grade")));
        data.setRo_license(cursor.getString(cursor.getColumnIndex("ro_license")));
        data.setRo_brand(cursor.getString(cursor.getColumnIndex("ro_brand")));
        data.setRo_identify(cursor.getString(cursor.getColumnIndex("ro_identify")));
        data.setRo_engine(cursor.getString(cursor.getColumnIndex("ro_engine")));
        data.setRo_name(cursor.getString(cursor.getColumnIndex("ro_name")));
        data.setImg(cursor.getString(cursor.getColumnIndex("img")));
        // ro_car is read as an int, like ro_id and us_id; the other ro_ columns are read as
        // strings.
        data.setRo_car(cursor.getInt(cursor.getColumnIndex("ro_car")));
        data.setRo_certified(cursor.getString(cursor.getColumnIndex("ro_certified")));
        data.setRo_time(cursor.getString(cursor.getColumnIndex("ro_time")));
    }

    private void setData(CarEntity data, ContentValues values) {
        values.put("ro_id", data.getRo_id());
        values.put("us_id", data.getUs_id());
        values.put("ro_grade", data.getRo_grade());
        values.put("ro_license", data.getRo_license());
        values.put("ro_brand", data.getRo_brand());
        values.put("ro_identify", data.getRo_identify());
        values.put("ro_engine", data.getRo_engine());
        values.put("ro_name", data.getRo_name());
        values.put("img", data.getImg());
        values.put("ro_car", data.getRo_car());
        values.put("ro_certified", data.getRo_certified());
        values.put("ro_time", data.getRo_time());
    }

}

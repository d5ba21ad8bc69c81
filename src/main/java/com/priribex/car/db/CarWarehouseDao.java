/*
 * Maps CarWarehouseEntity objects to rows of the car_warehouse table and back, keyed by _id. Each
 * method asks the helper for a database, and setData and setQueryData convert between entity
 * fields and the name, icon and person columns.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.CarWarehouseEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

public class CarWarehouseDao implements SQLOperate<CarWarehouseEntity> {
    private DBOpenHelper mDBOpenHelper;

    public CarWarehouseDao(Context context) {
        // Opens the shared car.db through this DAO's own helper instance.
        mDBOpenHelper = new DBOpenHelper(context);
    }

    @Override
    public void add(CarWarehouseEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // The entity's _id is written explicitly, so inserting an _id that already exists adds no
        // row.
        db.insert("car_warehouse", null, values);
    }

    @Override
    public void delete(int id) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // A missing _id deletes nothing and raises no error.
        db.delete("car_warehouse", "_id=?", new String[]{String.valueOf(id)});
    }

    @Override
    public void upDate(CarWarehouseEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // The row with the entity's _id is overwritten, and _id keeps its value.
        db.update("car_warehouse", values, "_id=?",
                new String[]{String.valueOf(data.get_id())});
    }

    @Override
    public List<CarWarehouseEntity> find() {
        // Null only when query gives no cursor; an empty table gives an empty list.
        List<CarWarehouseEntity> datas = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("car_warehouse", null, null, null, null, null, null);
        if (cursor != null) {
            datas = new ArrayList<>();
            while (cursor.moveToNext()) {
                CarWarehouseEntity carWarehouse = new CarWarehouseEntity();
                setQueryData(cursor, carWarehouse);
                datas.add(carWarehouse);
            }
        }
        return datas;
    }

    @Override
    public CarWarehouseEntity findById(int id) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("car_warehouse", null, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        CarWarehouseEntity data = null;
        if (cursor != null) {
            // The primary key allows at most one match, and no match returns null.
            if (cursor.moveToFirst()) {
                data = new CarWarehouseEntity();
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
        List<CarWarehouseEntity> dataList = find();
        // Logs each stored row at error level.
        for (CarWarehouseEntity entity : dataList) {
            L.e("CarWarehouseDao 查看数据库数据 : " + entity.toString());
        }
    }

    private void setData(CarWarehouseEntity data, ContentValues values) {
        values.put("_id", data.get_id());
        values.put("name", data.getName());
        values.put("icon", data.getIcon());
        values.put("person", data.getPerson());
    }

    private void setQueryData(Cursor cursor, CarWarehouseEntity data) {
        data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        // person is read back as an int; its column has no declared type, so it holds whatever
        // setData put there.
        data.setPerson(cursor.getInt(cursor.getColumnIndex("person")));
    }

}

/*
 * Persists GroupEntity objects in the "lobby" table, mapping five entity fields to columns through
 * setData on write and setQueryData on read. Adding, updating and the two queries each open a
 * handle through the shared DBOpenHelper. closeDB closes the handle the helper returns.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.GroupEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LobbyDao implements SQLOperate<GroupEntity> {

    private DBOpenHelper mDBOpenHelper;

    public LobbyDao(Context mContext) {
        this.mDBOpenHelper = new DBOpenHelper(mContext);
    }


    @Override
    public void add(GroupEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // The row is stored under the entity's own _id, which setData puts into the values.
        db.insert("lobby", null, values);
    }

    @Override
    public void delete(int Id) {

    }

    @Override
    public void upDate(GroupEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // Selects the row by the entity's _id and overwrites its icon, name, type and num with the
        // entity's values.
        db.update("lobby", values, "_id=?", new String[]{String.valueOf(data.get_id())});

    }

    @Override
    public List<GroupEntity> find() {
        GroupEntity data;
        List<GroupEntity> dataList = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("lobby", null, null, null, null, null, null);
        // An empty table gives an empty list; null comes back only when there is no cursor.
        if (cursor != null) {
            dataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                data = new GroupEntity();
                setQueryData(cursor, data);
                dataList.add(data);
            }
        }
        return dataList;
    }

    @Override
    public GroupEntity findById(int id) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("lobby", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        GroupEntity data = null;
        // A missing id gives null, for example findById(3) when no row has _id 3; otherwise the
        // first matching row is read.
        if (cursor != null && cursor.moveToFirst()) {
            data = new GroupEntity();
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
    public void userFind() {
        List<GroupEntity> dataList = find();
        // Prints one log line for each row that find returns.
        for (GroupEntity entity : dataList) {
            L.e("LobbyDao 查看数据库数据 : " + entity.toString());
        }
    }

    private void setData(GroupEntity data, ContentValues values) {
        values.put("_id", data.get_id());
        // Field and column names differ: getImg is stored as "icon" and getPeople as "num", and
        // setQueryData reads them back under those names.
        values.put("icon", data.getImg());
        values.put("name", data.getName());
        values.put("type", data.getType());
        values.put("num", data.getPeople());
    }

    private void setQueryData(Cursor cursor, GroupEntity data) {
        data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        data.setImg(cursor.getString(cursor.getColumnIndex("icon")));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setType(cursor.getString(cursor.getColumnIndex("type")));
        // "type" is read as a string and "num" as an int, matching the setters these values are
        // handed to.
        data.setPeople(cursor.getInt(cursor.getColumnIndex("num")));

    }
}

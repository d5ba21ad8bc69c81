/*
 * Maps AddFriendEntity objects to rows of the add_friend table and back. Each method asks the
 * helper for a database, and the helper caches and reopens it as needed. setData turns an entity
 * into column values for insert and update, and setQueryData reads a cursor row back into an
 * entity. Rows are keyed by the _id column, which is written explicitly from the entity.
 */
package com.priribex.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priribex.car.entity.sql.AddFriendEntity;
import com.priribex.car.utils.L;

import java.util.ArrayList;
import java.util.List;

public class AddFriendDao implements SQLOperate<AddFriendEntity> {
    /**
     * Each DAO owns its own helper, and every helper opens the same car.db file.
     */
    private DBOpenHelper mDBOpenHelper;

    public AddFriendDao(Context context) {
        mDBOpenHelper = new DBOpenHelper(context);
    }

    @Override
    public void add(AddFriendEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // The entity's own _id is stored instead of one SQLite picks. If a row with that _id
        // already exists, insert fails and signals it by returning -1 rather than throwing.
        db.insert("add_friend", null, values);
    }

    @Override
    public void delete(int id) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // Deleting an _id that matches no row changes nothing and raises no error.
        db.delete("add_friend", "_id=?", new String[]{String.valueOf(id)});
    }

    @Override
    public void upDate(AddFriendEntity data) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        setData(data, values);
        // The SET list also contains _id, but with the same value used in the WHERE clause, so the
        // key does not change.
        db.update("add_friend", values, "_id=?", new String[]{String.valueOf(data.get_id())});
    }

    @Override
    public List<AddFriendEntity> find() {
        // This stays null only if query returns no cursor. A table with no rows gives an empty
        // list.
        List<AddFriendEntity> datas = null;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("add_friend", null, null, null, null, null, null);
        if (cursor != null) {
            datas = new ArrayList<>();
            while (cursor.moveToNext()) {
                AddFriendEntity data = new AddFriendEntity();
                setQueryData(cursor, data);
                datas.add(data);
            }
        }
        return datas;
    }

    @Override
    public AddFriendEntity findById(int id) {
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("add_friend", null, "_id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        AddFriendEntity data = null;
        if (cursor != null) {
            // _id is the primary key, so at most one row matches; a missing id returns null.
            if (cursor.moveToFirst()) {
                data = new AddFriendEntity();
                setQueryData(cursor, data);
            }
        }

        return data;
    }

    @Override
    public void closeDB() {
        // The helper hands back its cached database, and closing it ends that connection. A later
        // getWritableDatabase or getReadableDatabase call on the helper reopens it.
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        db.close();
    }

    @Override
    public void userFind() throws Exception {
        List<AddFriendEntity> dataList = find();
        // Logs each row at error level through L, for inspecting stored data.
        for (AddFriendEntity entity : dataList) {
            L.e("AddFriendDao 查看数据库数据 : " + entity.toString());
        }
    }


    private void setData(AddFriendEntity data, ContentValues values) {
        values.put("_id", data.get_id());
        values.put("id1", data.getId1());
        values.put("id2", data.getId2());
        values.put("icon", data.getImg());
        // The entity's img value goes into the icon column; setQueryData maps it back the same
        // way.
        values.put("name", data.getName());
        values.put("birthday", data.getBirthday());
        values.put("sex", data.getSex());
        values.put("note", data.getNote());
        values.put("type", data.getType());
    }

    private void setQueryData(Cursor cursor, AddFriendEntity data) {
        // Columns are looked up by name, so the order of columns in the table does not matter
        // here.
        data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        data.setId1(cursor.getInt(cursor.getColumnIndex("id1")));
        data.setId2(cursor.getInt(cursor.getColumnIndex("id2")));
        data.setImg(cursor.getString(cursor.getColumnIndex("icon")));
        data.setName(cursor.getString(cursor.getColumnIndex("name")));
        data.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        data.setSex(cursor.getString(cursor.getColumnIndex("sex")));
        data.setNote(cursor.getString(cursor.getColumnIndex("note")));
        data.setType(cursor.getString(cursor.getColumnIndex("type")));
    }

}

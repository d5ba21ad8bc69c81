/*
 * Shared add, delete, update and query contract each table DAO implements.
 */
package com.priribex.car.db;

import java.util.List;

public interface SQLOperate<T> {

    void add(T data);

    void delete(int _Id);

    void upDate(T data);

    List<T> find();

    T findById(int _id);

    void closeDB();

    void userFind() throws Exception;
}

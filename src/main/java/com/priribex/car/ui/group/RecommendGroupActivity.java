/*
 * Fills the "string" extra with a brand from the local garage, then runs the group search for it.
 */
package com.priribex.car.ui.group;

import android.os.Bundle;

import com.priribex.car.db.CarDao;
import com.priribex.car.entity.sql.CarEntity;

/**
 * 推荐群：用户爱车（车库中选中的车，否则第一辆）品牌的车友会
 */
public class RecommendGroupActivity extends GroupSearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String brand = "";
        CarDao carDao = new CarDao(this);
        for (CarEntity car : carDao.find()) {
            // The first car's brand is taken, then overwritten by any car with ro_car == 1. For
            // example, [A:0, B:1, C:0] gives B. With no cars the brand is "".
            if (brand.isEmpty() || car.getRo_car() == 1) {
                brand = car.getRo_brand();
            }
        }
        carDao.closeDB();
        // Set before super.onCreate, so the extra is already in the intent when the parent's
        // onCreate runs.
        getIntent().putExtra("string", brand);
        super.onCreate(savedInstanceState);
    }
}

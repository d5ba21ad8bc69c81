package com.priribex.car.base;

import android.support.v4.app.Fragment;

/**
 * fragment基类
 */

public class BaseFragment extends Fragment {

}

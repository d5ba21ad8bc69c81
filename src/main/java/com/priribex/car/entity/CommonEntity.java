package com.priribex.car.entity;

import android.graphics.Bitmap;

/**
 * 全局共享的静态数据
 */
public class CommonEntity {
    //请求类型
    public static  String requestType ;
    //人脸识别打分 分数
    public static String faceScoreFen;
    //人脸识别打分 照片
    public static Bitmap faceScorePhoto = null;
    //选择车的缓存
    public static String province;
}

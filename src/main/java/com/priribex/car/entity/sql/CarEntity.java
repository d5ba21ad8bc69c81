/*
 * Holds one car's record as plain fields with getters and setters, and moves it between Android
 * components through a Parcel, or through Java serialization since it is also Serializable.
 * writeToParcel writes the thirteen fields in a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence, so the two lists must change
 * together. toString lists every field for logging.
 */
package com.priribex.car.entity.sql;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * @describe 车辆信息
 */
public class CarEntity implements Parcelable, Serializable {

    private int _id;                            // 主键id
    private int ro_id;                          // 约驾id
    private int us_id;                          // 司机id
    private String ro_grade;                    // 车型等级
    private String ro_license;                  // 车牌照
    private String ro_brand;                    // 车品牌
    private String ro_identify;                 // 车辆识别码
    private String ro_engine;                   // 车发动机id
    private String ro_name;                     // 车名称
    private String img;                         // 车图片
    /**
     * Kept as an int while the neighbouring ro_certified is a String, so the two go through the
     * parcel with different calls, writeInt versus writeString.
     */
    private int ro_car;                         // 有车无车
    private String ro_certified;                // 车是否认证
    private String ro_time;                     // 车时间
    public String getRo_name() {
        return ro_name;
    }

    public void setRo_name(String ro_name) {
        this.ro_name = ro_name;
    }

    /**
     * Leaves the three ints and ro_car at 0 and every String at null until the setters fill them.
     */
    public CarEntity() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getRo_id() {
        return ro_id;
    }

    public void setRo_id(int ro_id) {
        this.ro_id = ro_id;
    }

    public int getUs_id() {
        return us_id;
    }

    public void setUs_id(int us_id) {
        this.us_id = us_id;
    }

    public String getRo_grade() {
        return ro_grade;
    }

    public void setRo_grade(String ro_grade) {
        this.ro_grade = ro_grade;
    }

    public String getRo_license() {
        return ro_license;
    }

    public void setRo_license(String ro_license) {
        this.ro_license = ro_license;
    }

    public String getRo_brand() {
        return ro_brand;
    }

    public void setRo_brand(String ro_brand) {
        this.ro_brand = ro_brand;
    }

    public String getRo_identify() {
        return ro_identify;
    }

    public void setRo_identify(String ro_identify) {
        this.ro_identify = ro_identify;
    }

    public String getRo_engine() {
        return ro_engine;
    }

    public void setRo_engine(String ro_engine) {
        this.ro_engine = ro_engine;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getRo_car() {
        return ro_car;
    }

    public void setRo_car(int ro_car) {
        this.ro_car = ro_car;
    }

    public String getRo_certified() {
        return ro_certified;
    }

    public void setRo_certified(String ro_certified) {
        this.ro_certified = ro_certified;
    }

    public String getRo_time() {
        return ro_time;
    }

    public void setRo_time(String ro_time) {
        this.ro_time = ro_time;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, so an unset licence prints
        // as ro_license='null'.
        return "CarEntity{" +
                "_id=" + _id +
                ", ro_id=" + ro_id +
                ", us_id=" + us_id +
                ", ro_grade='" + ro_grade + '\'' +
                ", ro_license='" + ro_license + '\'' +
                ", ro_brand='" + ro_brand + '\'' +
                ", ro_identify='" + ro_identify + '\'' +
                ", ro_engine='" + ro_engine + '\'' +
                ", ro_name='" + ro_name + '\'' +
                ", img='" + img + '\'' +
                ", ro_car=" + ro_car +
                ", ro_certified='" + ro_certified + '\'' +
                ", ro_time='" + ro_time + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints and Strings, with no file descriptors to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 3 ints, then 7 Strings, then one int, then 2 Strings. Parcel.writeString accepts
        // null, so unset text fields come back as null.
        dest.writeInt(this._id);
        dest.writeInt(this.ro_id);
        dest.writeInt(this.us_id);
        dest.writeString(this.ro_grade);
        dest.writeString(this.ro_license);
        dest.writeString(this.ro_brand);
        dest.writeString(this.ro_identify);
        dest.writeString(this.ro_engine);
        dest.writeString(this.ro_name);
        dest.writeString(this.img);
        dest.writeInt(this.ro_car);
        dest.writeString(this.ro_certified);
        dest.writeString(this.ro_time);
    }

    /**
     * Reads fields strictly in the order writeToParcel wrote them. A Parcel carries no field
     * names, so a read out of step would shift values, for example putting the licence text into
     * ro_grade.
     */
    protected CarEntity(Parcel in) {
        this._id = in.readInt();
        this.ro_id = in.readInt();
        this.us_id = in.readInt();
        this.ro_grade = in.readString();
        this.ro_license = in.readString();
        this.ro_brand = in.readString();
        this.ro_identify = in.readString();
        this.ro_engine = in.readString();
        this.ro_name = in.readString();
        this.img = in.readString();
        this.ro_car = in.readInt();
        this.ro_certified = in.readString();
        this.ro_time = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances.
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<CarEntity> CREATOR = new Parcelable.Creator<CarEntity>() {
        @Override
        public CarEntity createFromParcel(Parcel source) {
            return new CarEntity(source);
        }

        @Override
        public CarEntity[] newArray(int size) {
            return new CarEntity[size];
        }
    };


}

/*
 * Carries one city's query settings as plain strings. Gson fills it from JSON, and it travels
 * between screens either through a Parcel or by Java serialization. The class, regist and registno
 * fields have getters only, so they are set just by parsing or by unparcelling.
 */
package com.priribex.car.entity.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A city: its name and id, and the fields the violation query needs for it (plate prefix abbr,
 * and whether the frame number (classa), engine number and registration number are required ("1")
 * and how many of their last characters, "0" for all (classno, engineno, registno)).
 */
public class CityBean implements Parcelable, Serializable {

    private String cn;
    private String c_id;
    private String abbr;
    private String classa;
    private String classno;
    /**
     * The JSON key is "class", a Java keyword, so the field is named aClass and mapped back to
     * that key with SerializedName.
     */
    @SerializedName("class")
    private String aClass;
    private String engine;
    private String engineno;
    private String regist;
    private String registno;

    public CityBean() {
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them; a mismatch would shift
     * every later field without any error.
     */
    protected CityBean(Parcel in) {
        cn = in.readString();
        c_id = in.readString();
        abbr = in.readString();
        classa = in.readString();
        classno = in.readString();
        aClass = in.readString();
        engine = in.readString();
        engineno = in.readString();
        regist = in.readString();
        registno = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cn);
        dest.writeString(c_id);
        dest.writeString(abbr);
        dest.writeString(classa);
        dest.writeString(classno);
        dest.writeString(aClass);
        dest.writeString(engine);
        dest.writeString(engineno);
        dest.writeString(regist);
        dest.writeString(registno);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild a CityBean from a Parcel.
     */
    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel in) {
            return new CityBean(in);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

    public String getCn() { return cn; }
    public void setCn(String cn) { this.cn = cn; }

    public String getC_id() { return c_id; }
    public void setC_id(String c_id) { this.c_id = c_id; }

    public String getAbbr() { return abbr; }
    public void setAbbr(String abbr) { this.abbr = abbr; }
    public String getClassa() { return classa; }
    public void setClassa(String classa) { this.classa = classa; }
    public String getClassno() { return classno; }
    public void setClassno(String classno) { this.classno = classno; }
    public String getaClass() { return aClass; }
    public String getEngine() { return engine; }
    public void setEngine(String engine) { this.engine = engine; }
    public String getEngineno() { return engineno; }
    public void setEngineno(String engineno) { this.engineno = engineno; }
    public String getRegist() { return regist; }
    public String getRegistno() { return registno; }
}

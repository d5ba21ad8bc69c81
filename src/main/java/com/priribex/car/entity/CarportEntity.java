/*
 * Holds a result code, a message text, a boolean status flag and a list of CarEntity records. Each
 * one has a plain getter and setter with no checks or conversion. A nested static ResultBean
 * carries eleven fields of its own (four ints and seven strings), also with accessors only.
 * Nothing is computed. Every getter returns exactly what the matching setter last stored, or the
 * Java default until then.
 */
package com.priribex.car.entity;

import com.priribex.car.entity.sql.CarEntity;

import java.util.List;

public class CarportEntity {

    private int code;
    private String msg;
    private boolean status;
    /**
     * The list is stored and returned by reference, so changes made through the getter's result
     * are seen by every holder of this object. It stays null until setResult is called.
     */
    private List<CarEntity> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<CarEntity> getResult() {
        return result;
    }

    /**
     * Accepts null or an empty list without complaint, so code reading getResult has to handle
     * both.
     */
    public void setResult(List<CarEntity> result) {
        this.result = result;
    }

    /**
     * ResultBean is static, so it needs no enclosing CarportEntity instance and can be created on
     * its own. Its int fields read 0 and its String fields read null until set.
     */
    public static class ResultBean {

        private int us_id;
        private String ro_grade;
        private String ro_license;
        private String ro_brand;
        private String ro_engine;
        private String ro_identify;
        private int ro_id;
        private int ca_id;
        private String img;
        private int ro_car;
        private String ro_certified;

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

        public int getCa_id() {
            return ca_id;
        }

        public void setCa_id(int ca_id) {
            this.ca_id = ca_id;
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
    }
}

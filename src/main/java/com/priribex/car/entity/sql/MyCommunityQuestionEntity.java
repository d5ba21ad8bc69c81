/*
 * Models a response with a status flag, a code, a message, a countpage number and an ArrayList of
 * ResultBean entries, each holding a title, content, a cook string, an id and two counters. Both
 * levels expose getters, setters and a toString that prints every field. The outer toString embeds
 * the list, so logging it prints each entry in turn.
 */
package com.priribex.car.entity.sql;

import java.util.ArrayList;

public class MyCommunityQuestionEntity {

    private boolean status;
    private String code;
    private String msg;
    /**
     * Declared as ArrayList rather than List, so setResult accepts only that concrete type.
     */
    private ArrayList<ResultBean> result;
    private int countpage;

    @Override
    public String toString() {
        // result is printed through ArrayList.toString, which wraps each entry's own toString in
        // square brackets, for example result=[ResultBean{pb_title='a', ...}]. A null list prints
        // as result=null.
        return "MyCommunityQuestionEntity{" +
                "status=" + status +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", countpage=" + countpage +
                '}';
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<ResultBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultBean> result) {
        this.result = result;
    }

    public int getCountpage() {
        return countpage;
    }

    public void setCountpage(int countpage) {
        this.countpage = countpage;
    }

    /**
     * Static nested class, so it can be built without an outer instance.
     */
    public static class ResultBean {

        private String pb_title;
        private String pb_content;
        private String pb_cook;
        private int pb_id;
        private int pb_give;
        private int pb_num;
        /**
         * This countpage is separate from the outer one; setting either leaves the other
         * unchanged.
         */
        private int countpage;

        @Override
        public String toString() {
            return "ResultBean{" +
                    "pb_title='" + pb_title + '\'' +
                    ", pb_content='" + pb_content + '\'' +
                    ", pb_cook='" + pb_cook + '\'' +
                    ", pb_id=" + pb_id +
                    ", pb_give=" + pb_give +
                    ", pb_num=" + pb_num +
                    ", countpage=" + countpage +
                    '}';
        }

        public String getPb_title() {
            return pb_title;
        }

        public void setPb_title(String pb_title) {
            this.pb_title = pb_title;
        }

        public String getPb_content() {
            return pb_content;
        }

        public void setPb_content(String pb_content) {
            this.pb_content = pb_content;
        }

        public String getPb_cook() {
            return pb_cook;
        }

        public void setPb_cook(String pb_cook) {
            this.pb_cook = pb_cook;
        }

        public int getPb_id() {
            return pb_id;
        }

        public void setPb_id(int pb_id) {
            this.pb_id = pb_id;
        }

        public int getPb_give() {
            return pb_give;
        }

        public void setPb_give(int pb_give) {
            this.pb_give = pb_give;
        }

        public int getPb_num() {
            return pb_num;
        }

        public void setPb_num(int pb_num) {
            this.pb_num = pb_num;
        }

        public int getCountpage() {
            return countpage;
        }

        public void setCountpage(int countpage) {
            this.countpage = countpage;
        }
    }
}

/*
 * Holds a page count, a boolean status, a String code, a message and a list of ResultBean records.
 * Each ResultBean has three strings, three ints and one ImgBean, which pairs a type string with a
 * list of photo strings. Values move only in through setters and out through getters, with nothing
 * computed or checked along the way.
 */
package com.priribex.car.entity;

import java.util.List;

public class MyCommunityEntity {

    private int countpage;
    private boolean status;
    /**
     * The code is a String in this class, so callers compare it as text, not as a number.
     */
    private String code;
    private String msg;
    private List<ResultBean> result;

    public int getCountpage() {
        return countpage;
    }

    public void setCountpage(int countpage) {
        this.countpage = countpage;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * The boolean getter is named getStatus rather than isStatus. It returns false until setStatus
     * is called.
     */
    public boolean getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the stored list reference itself, so edits to it change this object. The value is
     * null until setResult runs.
     */
    public List<ResultBean> getResult() {
        return result;
    }


    public static class ResultBean {

        private String ne_title;
        private String ne_content;
        private ImgBean img;
        private int ne_id;
        private int ne_num;
        private String ne_cook;
        private int ne_give;

        public void setNe_title(String ne_title) {
            this.ne_title = ne_title;
        }

        public void setNe_content(String ne_content) {
            this.ne_content = ne_content;
        }

        public void setImg(ImgBean img) {
            this.img = img;
        }

        public void setNe_id(int ne_id) {
            this.ne_id = ne_id;
        }

        public void setNe_num(int ne_num) {
            this.ne_num = ne_num;
        }

        public void setNe_cook(String ne_cook) {
            this.ne_cook = ne_cook;
        }

        public void setNe_give(int ne_give) {
            this.ne_give = ne_give;
        }

        public String getNe_title() {
            return ne_title;
        }

        public String getNe_content() {
            return ne_content;
        }

        public ImgBean getImg() {
            return img;
        }

        public int getNe_id() {
            return ne_id;
        }

        public int getNe_num() {
            return ne_num;
        }

        public String getNe_cook() {
            return ne_cook;
        }

        public int getNe_give() {
            return ne_give;
        }

        /**
         * ImgBean is static and nested two levels deep, so it can be built apart from any
         * ResultBean. photo keeps the reference given, and both fields stay null until set.
         */
        public static class ImgBean {

            private String type;
            private List<String> photo;

            public void setType(String type) {
                this.type = type;
            }

            public void setPhoto(List<String> photo) {
                this.photo = photo;
            }

            public String getType() {
                return type;
            }

            public List<String> getPhoto() {
                return photo;
            }
        }
    }
}

/*
 * Models a response with a boolean status, a code, a message, a countpage number and a list of
 * ResultBean entries. Each ResultBean carries text and counters, plus a UserBean for user fields
 * and an ImgBean for media, forming a three-level tree read through plain getters and setters.
 * None of these classes defines a constructor or a toString, so instances start empty and print in
 * the default Object form.
 */
package com.priribex.car.entity.sql;

import java.util.List;

public class MyCommunityBeautyBean {

    private int countpage;
    private String code;
    private String msg;
    private boolean status;
    /**
     * Stays null until setResult is called, so code that loops over getResult must allow for that.
     */
    private List<ResultBean> result;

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

    public int getCountpage() {
        return countpage;
    }

    /**
     * The flag is read through a get-prefixed accessor here, whereas MyCommunityQuestionEntity
     * uses isStatus for the same kind of field.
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

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * Declared static, so it can be created without an outer instance, as new
     * MyCommunityBeautyBean.ResultBean().
     */
    public static class ResultBean {

        private String be_cook;
        private int be_id;
        private String be_content;
        private int be_num;
        private int be_give;
        private String be_title;
        /**
         * user and img are nested objects that stay null until set, so a chained call such as
         * getUser().getUs_nickname() needs a null check first.
         */
        private UserBean user;
        private ImgBean img;

        public void setBe_cook(String be_cook) {
            this.be_cook = be_cook;
        }

        public void setBe_id(int be_id) {
            this.be_id = be_id;
        }

        public void setBe_content(String be_content) {
            this.be_content = be_content;
        }

        public void setBe_num(int be_num) {
            this.be_num = be_num;
        }

        public void setImg(ImgBean img) {
            this.img = img;
        }

        public void setBe_give(int be_give) {
            this.be_give = be_give;
        }

        public void setBe_title(String be_title) {
            this.be_title = be_title;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public String getBe_cook() {
            return be_cook;
        }

        public int getBe_id() {
            return be_id;
        }

        public String getBe_content() {
            return be_content;
        }

        public int getBe_num() {
            return be_num;
        }

        public ImgBean getImg() {
            return img;
        }

        public int getBe_give() {
            return be_give;
        }

        public String getBe_title() {
            return be_title;
        }

        public UserBean getUser() {
            return user;
        }

        /**
         * Holds three user fields for one entry: an image string, a nickname and a numeric us_id.
         */
        public static class UserBean {

            private String us_img;
            private String us_nickname;
            private int us_id;

            public void setUs_img(String us_img) {
                this.us_img = us_img;
            }

            public void setUs_nickname(String us_nickname) {
                this.us_nickname = us_nickname;
            }

            public void setUs_id(int us_id) {
                this.us_id = us_id;
            }

            public String getUs_img() {
                return us_img;
            }

            public String getUs_nickname() {
                return us_nickname;
            }

            public int getUs_id() {
                return us_id;
            }
        }

        /**
         * Stores a type string, a single video value and a list of photo strings side by side.
         * Nothing here requires only one of video or photo to be filled.
         */
        public static class ImgBean {

            private String type;
            private String video;
            private List<String> photo;

            public void setType(String type) {
                this.type = type;
            }

            public void setVideo(String video) {
                this.video = video;
            }

            public void setPhoto(List<String> photo) {
                this.photo = photo;
            }

            public String getType() {
                return type;
            }

            public String getVideo() {
                return video;
            }

            public List<String> getPhoto() {
                return photo;
            }
        }
    }
}

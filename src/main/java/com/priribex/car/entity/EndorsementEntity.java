/*
 * Holds the violation query's answer in three nested levels: the reply envelope, the plate with
 * its record list, and one record. Each level writes itself to a Parcel field by field, and its
 * Parcel constructor reads the fields back in that same order. Nested objects go through their own
 * CREATOR. ListsBean also serves as a Comparator, so records can be sorted newest first.
 */
package com.priribex.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.List;

/**
 * The violation query's answer (read by Gson): resultcode "200" with the plate (hphm) and its
 * records, or an error_code. Parcelable so it travels to the result screen.
 */
public class EndorsementEntity implements Parcelable {

    private String resultcode;
    private int error_code;
    private ResultBean result;

    /**
     * Reads in the order writeToParcel writes: resultcode, error_code, result.
     */
    protected EndorsementEntity(Parcel in) {
        resultcode = in.readString();
        error_code = in.readInt();
        // The class loader lets the Parcel rebuild ResultBean; a null result is written and read
        // back as null.
        result = in.readParcelable(ResultBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultcode);
        dest.writeInt(error_code);
        dest.writeParcelable(result, flags);
    }

    @Override
    public int describeContents() {
        // 0 because these objects carry no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name when recreating the object from a Parcel.
     */
    public static final Creator<EndorsementEntity> CREATOR = new Creator<EndorsementEntity>() {
        @Override
        public EndorsementEntity createFromParcel(Parcel in) {
            return new EndorsementEntity(in);
        }

        @Override
        public EndorsementEntity[] newArray(int size) {
            return new EndorsementEntity[size];
        }
    };

    public String getResultcode() {
        return resultcode;
    }

    public int getError_code() {
        return error_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Parcelable {

        private String hphm;
        private List<ListsBean> lists;

        protected ResultBean(Parcel in) {
            hphm = in.readString();
            // createTypedArrayList reads back what writeTypedList wrote, rebuilding each record
            // with ListsBean.CREATOR; a null list comes back as null.
            lists = in.createTypedArrayList(ListsBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(hphm);
            dest.writeTypedList(lists);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel in) {
                return new ResultBean(in);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };

        public String getHphm() {
            return hphm;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        /**
         * One violation record. As a Comparator it orders records newest date first
         * ("yyyy-MM-dd HH:mm:ss" strings compare in date order).
         */
        public static class ListsBean implements Parcelable, Comparator<ListsBean> {

            private String date;
            private String area;
            private String act;
            private String fen;
            private String money;
            private String handled;

            /**
             * Builds an empty record; compare reads only its two arguments, so such an instance
             * can act as the sorter.
             */
            public ListsBean() {
            }

            /**
             * Reads the six strings in writeToParcel's order; swapping two would silently exchange
             * those fields without any error.
             */
            protected ListsBean(Parcel in) {
                date = in.readString();
                area = in.readString();
                act = in.readString();
                fen = in.readString();
                money = in.readString();
                handled = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(date);
                dest.writeString(area);
                dest.writeString(act);
                dest.writeString(fen);
                dest.writeString(money);
                dest.writeString(handled);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ListsBean> CREATOR = new Creator<ListsBean>() {
                @Override
                public ListsBean createFromParcel(Parcel in) {
                    return new ListsBean(in);
                }

                @Override
                public ListsBean[] newArray(int size) {
                    return new ListsBean[size];
                }
            };

            @Override
            public int compare(ListsBean o1, ListsBean o2) {
                // The arguments are reversed for descending order. With o1 at 09:00:00 and o2 at
                // 10:00:00 on the same day, the result is positive, so the 10 o'clock record sorts
                // first. A null date throws NullPointerException.
                return o2.date.compareTo(o1.date);
            }

            public String getDate() {
                return date;
            }

            public String getArea() {
                return area;
            }

            public String getAct() {
                return act;
            }

            public String getFen() {
                return fen;
            }

            public String getMoney() {
                return money;
            }

            public String getHandled() {
                return handled;
            }
        }
    }
}

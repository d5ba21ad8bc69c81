/*
 * Carries one praise action: a pasteId, a userId, an int type and an isPraise value. With no
 * constructor declared, the ints start at 0 and isPraise at null.
 */
package com.priribex.car.entity.sql;

public class PraiseEntity {

    private int pasteId;
    private int userId;
    private int type;
    /**
     * Held as a String rather than a boolean, so it can be null, and toString quotes it, for
     * example isPraise='null' when unset.
     */
    private String isPraise;

    @Override
    public String toString() {
        return "PraiseEntity{" +
                "pasteId=" + pasteId +
                ", userId=" + userId +
                ", type=" + type +
                ", isPraise='" + isPraise + '\'' +
                '}';
    }

    public int getPasteId() {
        return pasteId;
    }

    public void setPasteId(int pasteId) {
        this.pasteId = pasteId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }
}

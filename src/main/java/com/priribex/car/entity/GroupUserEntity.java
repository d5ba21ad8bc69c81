/*
 * A plain holder for one group member's user id, nickname and icon, filled and read through its
 * getters and setters.
 */
package com.priribex.car.entity;

/**
 * A member of a group chat.
 */
public class GroupUserEntity {

    private int userId;
    private String nickName;
    private String icon;

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
}

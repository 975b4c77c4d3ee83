/*
 * Holds a user's id, type name, type, nickname and head image URL, all strings with getters only,
 * so each stays null unless filled from outside.
 */
package com.iflytek.mea.vbgvideo.bean;

public class User {
    private String userId;
    private String userTypeName;
    private String type;
    private String nickName;
    private String userheadImgUrl;

    public String getUserId() { return userId; }
    public String getUserTypeName() { return userTypeName; }
    public String getType() { return type; }
    public String getNickName() { return nickName; }
    public String getUserheadImgUrl() { return userheadImgUrl; }
}

/*
 * Holds only the code and desc strings of a reply, with no result.
 */
package com.iflytek.mea.vbgvideo.bean;

public class DeleteFavoriteBean {
    private String code;
    private String desc;

    public String getCode() { return code; }
    public String getDesc() { return desc; }
}

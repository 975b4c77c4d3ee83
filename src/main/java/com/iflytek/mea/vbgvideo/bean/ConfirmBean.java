/*
 * Holds a bare reply: a code string and its desc text.
 */
package com.iflytek.mea.vbgvideo.bean;

public class ConfirmBean {
    private String code;
    private String desc;

    public String getCode() { return code; }
    public String getDesc() { return desc; }
}

/*
 * Holds only the code string of a reply.
 */
package com.iflytek.mea.vbgvideo.bean;

public class RenameBean {
    private String code;

    public String getCode() { return code; }
}

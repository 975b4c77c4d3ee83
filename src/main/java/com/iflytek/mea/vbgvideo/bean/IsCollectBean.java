/*
 * Holds a reply whose result is a boolean flag, not an object.
 */
package com.iflytek.mea.vbgvideo.bean;

public class IsCollectBean {
    private String code;
    private boolean result;

    public String getCode() { return code; }
    public boolean isResult() { return result; }
}

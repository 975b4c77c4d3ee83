/*
 * Holds a url and a cover string, both read-only.
 */
package com.iflytek.mea.vbgvideo.bean;

public class PopContentBean {
    private String url;
    private String cover;

    public String getUrl() { return url; }
    public String getCover() { return cover; }
}

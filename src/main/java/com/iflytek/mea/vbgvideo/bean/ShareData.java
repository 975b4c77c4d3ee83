/*
 * Holds the title, detail text, URL and image of a share; only the title can be replaced after the
 * object exists.
 */
package com.iflytek.mea.vbgvideo.bean;

public class ShareData {
    private String shareTitle;
    private String shareDetail;
    private String shareURL;
    private String shareImg;

    public String getShareTitle() { return shareTitle; }
    public void setShareTitle(String shareTitle) { this.shareTitle = shareTitle; }
    public String getShareDetail() { return shareDetail; }
    public String getShareURL() { return shareURL; }
    public String getShareImg() { return shareImg; }
}

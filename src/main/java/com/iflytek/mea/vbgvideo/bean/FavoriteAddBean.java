/*
 * Holds code, desc and a result whose only flag, leadToLikeApp, stays false unless filled in.
 */
package com.iflytek.mea.vbgvideo.bean;

public class FavoriteAddBean {
    private String code;
    private String desc;
    private ResultBean result;

    public String getCode() { return code; }
    public String getDesc() { return desc; }
    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private boolean leadToLikeApp;

        public boolean isLeadToLikeApp() { return leadToLikeApp; }
    }
}

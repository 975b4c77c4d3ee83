/*
 * Holds a code and result.popActivityList, each entry an int type with a content string; the class
 * does not define how type decides the way content is read.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class PopActivityBean {
    private String code;
    private ResultBean result;

    public String getCode() { return code; }
    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private List<PopActivityListBean> popActivityList;

        public List<PopActivityListBean> getPopActivityList() { return popActivityList; }

        public static class PopActivityListBean {
            private int type;
            private String content;

            public int getType() { return type; }
            public String getContent() { return content; }
        }
    }
}

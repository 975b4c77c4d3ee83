package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class BannerBean {
    private String code;
    private List<ResultItem> result;

    public String getCode() { return code; }
    public List<ResultItem> getResult() { return result; }

    public static class ResultItem {
        private List<ParamValueItem> paramValue;

        public List<ParamValueItem> getParamValue() { return paramValue; }

        public static class ParamValueItem {
            private String cover;

            public String getCover() { return cover; }
        }
    }
}

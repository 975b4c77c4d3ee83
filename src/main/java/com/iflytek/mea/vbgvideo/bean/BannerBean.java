/*
 * Holds a code and a result list whose items each carry a paramValue list. Each entry has a cover,
 * id, title, description, tags, resolution and an int is_vip_template. There are only getters, so
 * nothing in the class sets these values.
 */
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
            private String id;
            private String title;
            private String description;
            private String tags;
            private String resolution;
            private int is_vip_template;

            public String getCover() { return cover; }
            public String getId() { return id; }
            public String getTitle() { return title; }
            public String getDescription() { return description; }
            public String getTags() { return tags; }
            public String getResolution() { return resolution; }
            public int getIs_vip_template() { return is_vip_template; }
        }
    }
}

package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class SortSearchBean {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private List<TemplateListBean> templateList;

        public List<TemplateListBean> getTemplateList() { return templateList; }

        public static class TemplateListBean {
            private String title;

            public String getTitle() { return title; }
        }
    }
}

/*
 * Holds result.templateList, whose entries reuse every template field of TemplateData, so a change
 * there changes these entries too.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class SortSearchBean {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private List<TemplateListBean> templateList;

        public List<TemplateListBean> getTemplateList() { return templateList; }

        /** A search hit has the fields of a grid template, so it opens the detail the same way. */
        public static class TemplateListBean extends TemplateData.ResultBean.TemplateDTOsBean {
        }
    }
}

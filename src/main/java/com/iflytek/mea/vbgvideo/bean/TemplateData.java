/*
 * Holds one page of templates: code and desc, plus a result with hasNextPage and the templateDTOs
 * list. Each template carries an id, title, description, cover, tags, a metadata string, price and
 * active_price, is_vip_template, render_times, duration and a list of tags, each with a color and
 * a desc. SortSearchBean extends TemplateDTOsBean, so a field added here also appears in search
 * hits.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class TemplateData {
    private String code;
    private String desc;
    private ResultBean result;

    public String getCode() { return code; }
    public String getDesc() { return desc; }
    public ResultBean getResult() { return result; }

    public static class ResultBean {
        /**
         * An int rather than a boolean; the class does not say which value means another page
         * exists.
         */
        private int hasNextPage;
        private List<TemplateDTOsBean> templateDTOs;

        public int getHasNextPage() { return hasNextPage; }
        public List<TemplateDTOsBean> getTemplateDTOs() { return templateDTOs; }

        public static class TemplateDTOsBean {
            private String id;
            private String title;
            private String description;
            private String cover;
            private String tags;
            private String metadata;
            /**
             * price and active_price are ints here, unlike the double prices of the recharge
             * beans.
             */
            private int price;
            private int active_price;
            private int is_vip_template;
            private int render_times;
            private int duration;
            private List<TagDtoListBean> tagDtoList;

            public String getId() { return id; }
            public String getTitle() { return title; }
            public String getDescription() { return description; }
            public String getCover() { return cover; }
            public String getTags() { return tags; }
            public String getMetadata() { return metadata; }
            public int getPrice() { return price; }
            public int getActive_price() { return active_price; }
            public int getIs_vip_template() { return is_vip_template; }
            public int getRender_times() { return render_times; }
            public int getDuration() { return duration; }
            public List<TagDtoListBean> getTagDtoList() { return tagDtoList; }

            public static class TagDtoListBean {
                /**
                 * color is a plain string, and nothing here checks its format.
                 */
                private String color;
                private String desc;

                public String getColor() { return color; }
                public String getDesc() { return desc; }
            }
        }
    }
}

/*
 * Holds a template's details as a response code plus one result record with text fields, media
 * paths, int prices and counters, and two tag lists. Nothing here computes anything. Readers use
 * the getters, and only metadata, price and active_price can be replaced after the bean is filled.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class TemplateDetail {
    private String code;
    /**
     * No setter exists, so this stays null unless it is filled from outside these methods; check
     * it before reading the result's fields.
     */
    private ResultBean result;

    public String getCode() { return code; }
    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private String id;
        private String name;
        private String title;
        private String description;
        private String tags;
        private String cover;
        private String preview;
        private String path;
        private String dubbing;
        private String metadata;
        /**
         * The int fields read 0 when never filled, so a 0 here cannot be told apart from a missing
         * value.
         */
        private int customize_level;
        private int price;
        private int active_price;
        private int is_vip_template;
        private int render_times;
        private int duration;
        /**
         * Either list may be null, and its getter returns the field itself, so a change made
         * through the returned list changes this bean.
         */
        private List<VideoTagTemplateDtoListBean> videoTagTemplateDtoList;
        private List<TagDtoListBean> tagDtoList;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public String getTags() { return tags; }
        public String getCover() { return cover; }
        public String getPreview() { return preview; }
        public String getPath() { return path; }
        public String getDubbing() { return dubbing; }
        public String getMetadata() { return metadata; }
        /**
         * Metadata and the two price fields are the only ones with setters, so only they can be
         * changed in place on an existing record.
         */
        public void setMetadata(String metadata) { this.metadata = metadata; }
        public int getCustomize_level() { return customize_level; }
        public int getPrice() { return price; }
        public void setPrice(int price) { this.price = price; }
        public int getActive_price() { return active_price; }
        public void setActive_price(int active_price) { this.active_price = active_price; }
        public int getIs_vip_template() { return is_vip_template; }
        public int getRender_times() { return render_times; }
        public int getDuration() { return duration; }
        public List<VideoTagTemplateDtoListBean> getVideoTagTemplateDtoList() { return videoTagTemplateDtoList; }
        public List<TagDtoListBean> getTagDtoList() { return tagDtoList; }

        public static class VideoTagTemplateDtoListBean {
            private String tagId;
            private String tagName;

            public String getTagId() { return tagId; }
            public String getTagName() { return tagName; }
        }

        public static class TagDtoListBean {
            private String color;
            private String desc;

            public String getColor() { return color; }
            public String getDesc() { return desc; }
        }
    }
}

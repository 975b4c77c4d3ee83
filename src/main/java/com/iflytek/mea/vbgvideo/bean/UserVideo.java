/*
 * Holds one page of a user's videos: a code, and a result with the list of video records and a
 * flag telling whether another page follows. Each record carries the fetched fields plus two
 * booleans, isshowselect and selected, that a list screen can toggle through their setters.
 * read_status and render_status can also be changed in place. UserVideoDetail reuses the same
 * record type for a single video.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.ArrayList;

public class UserVideo {
    private String code;
    private Result result;

    public String getCode() { return code; }
    public Result getResult() { return result; }

    public static class Result {
        private ArrayList<UserVideoDTO> userVideoDTOList;
        /**
         * This flag is a string, not a boolean, so callers compare its text; it is null when never
         * filled.
         */
        private String hasNextPage;

        public ArrayList<UserVideoDTO> getUserVideoDTOList() { return userVideoDTOList; }
        public String getHasNextPage() { return hasNextPage; }

        public static class UserVideoDTO {
            private String id;
            private String user_id;
            private String template_id;
            private String payment_id;
            private String name;
            private String title;
            private String description;
            private String tags;
            private String cover;
            private String url;
            private String resource;
            private String metadata;
            private String resolution;
            private String price;
            /**
             * duration, is_vip_template and templateCustomizeLevel read 0 when unset, while price
             * and retryTimeLeft are strings that need parsing before any arithmetic.
             */
            private int duration;
            private int is_vip_template;
            private int templateCustomizeLevel;
            private String retryTimeLeft;
            /**
             * These two status fields are the only fetched ones with setters, so they can be
             * updated on a record after it is filled, and every holder of that record object sees
             * the new value.
             */
            private String read_status;
            private String render_status;
            private String create_time;
            private String update_time;
            /**
             * May be null; the getter returns the list itself.
             */
            private ArrayList<RenderTaskDtos> renderTaskDtos;
            /**
             * Selection state lives on the record itself and starts false, so records from a new
             * page always start unshown and unselected.
             */
            private boolean isshowselect;
            private boolean selected;

            public String getId() { return id; }
            public String getUser_id() { return user_id; }
            public String getTemplate_id() { return template_id; }
            public String getPayment_id() { return payment_id; }
            public String getName() { return name; }
            public String getTitle() { return title; }
            public String getDescription() { return description; }
            public String getTags() { return tags; }
            public String getCover() { return cover; }
            public String getUrl() { return url; }
            public String getResource() { return resource; }
            public String getMetadata() { return metadata; }
            public String getResolution() { return resolution; }
            public String getPrice() { return price; }
            public int getDuration() { return duration; }
            public int getIs_vip_template() { return is_vip_template; }
            public int getTemplateCustomizeLevel() { return templateCustomizeLevel; }
            public String getRetryTimeLeft() { return retryTimeLeft; }
            public String getRead_status() { return read_status; }
            public void setRead_status(String read_status) { this.read_status = read_status; }
            public String getRender_status() { return render_status; }
            public void setRender_status(String render_status) { this.render_status = render_status; }
            public String getCreate_time() { return create_time; }
            public String getUpdate_time() { return update_time; }
            public ArrayList<RenderTaskDtos> getRenderTaskDtos() { return renderTaskDtos; }
            /**
             * The getter is named getIsshowselect, unlike isSelected below, and callers must use
             * that exact name.
             */
            public boolean getIsshowselect() { return isshowselect; }
            public void setIsshowselect(boolean isshowselect) { this.isshowselect = isshowselect; }
            public boolean isSelected() { return selected; }
            public void setSelected(boolean selected) { this.selected = selected; }

            public static class RenderTaskDtos {
                private String id;

                public String getId() { return id; }
            }
        }
    }
}

/*
 * Holds a version check reply: a body with update fields, a config version, a download URL, a tip
 * text and a download type, plus a config with share and recommend URLs.
 */
package com.iflytek.mea.vbgvideo.bean;

public class VersionBean {
    private Body body;

    public Body getBody() { return body; }

    public static class Body {
        private Config config;
        private String confVer;
        /**
         * update and downloadType are plain strings, so callers compare text to decide what to do.
         */
        private String update;
        private String url;
        private String versionTip;
        private String downloadType;

        public Config getConfig() { return config; }
        public String getConfVer() { return confVer; }
        public String getUpdate() { return update; }
        public String getUrl() { return url; }
        public String getVersionTip() { return versionTip; }
        public String getDownloadType() { return downloadType; }
    }

    public static class Config {
        private String shareUrl;
        private String recommendUrl;

        public String getShareUrl() { return shareUrl; }
        public String getRecommendUrl() { return recommendUrl; }
    }
}

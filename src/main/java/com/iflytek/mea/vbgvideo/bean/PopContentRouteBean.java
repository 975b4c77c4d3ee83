/*
 * Holds a route with a cover and a params object. params carries a templateId, templateTitle,
 * scene, metadata and childCategoryName, each a plain string.
 */
package com.iflytek.mea.vbgvideo.bean;

public class PopContentRouteBean {
    private String route;
    private String cover;
    private ParamsBean params;

    public String getRoute() { return route; }
    public String getCover() { return cover; }
    public ParamsBean getParams() { return params; }

    public static class ParamsBean {
        private String templateId;
        private String templateTitle;
        private String scene;
        /**
         * metadata is kept here as raw text, not as a parsed object.
         */
        private String metadata;
        private String childCategoryName;

        public String getTemplateId() { return templateId; }
        public String getTemplateTitle() { return templateTitle; }
        public String getScene() { return scene; }
        public String getMetadata() { return metadata; }
        public String getChildCategoryName() { return childCategoryName; }
    }
}

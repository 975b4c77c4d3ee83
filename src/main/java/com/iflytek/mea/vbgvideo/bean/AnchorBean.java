/*
 * Holds result.anchorDtos, a list of anchors, each with an id, a name and an auditionUrl, all
 * strings and read-only.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class AnchorBean {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private List<AnchorDtosBean> anchorDtos;

        public List<AnchorDtosBean> getAnchorDtos() { return anchorDtos; }

        public static class AnchorDtosBean {
            private String id;
            private String name;
            private String auditionUrl;

            public String getId() { return id; }
            public String getName() { return name; }
            public String getAuditionUrl() { return auditionUrl; }
        }
    }
}

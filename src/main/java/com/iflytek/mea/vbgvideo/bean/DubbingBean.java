/*
 * Holds a dubbing setup: a bgm and a bgmUrl, which can only be set, and a list of clips, each a
 * source with an anchor that can be changed in place.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class DubbingBean {
    private String bgm;
    private String bgmUrl;
    private List<ClipsBean> clips;

    public void setBgm(String bgm) { this.bgm = bgm; }
    public void setBgmUrl(String bgmUrl) { this.bgmUrl = bgmUrl; }
    public List<ClipsBean> getClips() { return clips; }

    public static class ClipsBean {
        private String source;
        private String anchor;

        public String getSource() { return source; }
        public String getAnchor() { return anchor; }
        public void setAnchor(String anchor) { this.anchor = anchor; }
    }
}

/*
 * Holds one draft as a mutable record: template id and path, cover, title, video URL, user, price,
 * tags, the dubbing choices, max and min, compose time and duration. Apart from id, which is a
 * long, and isDone and mCustomizeLlevel, which are ints, every field is a string, including the
 * number-like ones. It has no logic of its own, only plain getters and setters.
 */
package com.iflytek.mea.vbgvideo.bean;

/** A row of the local draft store; save() gives it its id, -1 until then. */
public class DraftBoxItem {
    /**
     * Test against -1, not 0, to tell a draft that is not yet stored, because this default is set
     * explicitly.
     */
    private long id = -1;
    /**
     * An int rather than a boolean; the class itself gives no meaning to its values.
     */
    private int isDone;
    private String tilte;
    private String cover;
    private String videoUrl;
    private String tmPath;
    private String userId;
    private String price;
    private String templateId;
    /**
     * composeTime and duration are strings, so they have to be parsed before any comparison or
     * arithmetic.
     */
    private String composeTime;
    private String duration;
    private String tags;
    private int mCustomizeLlevel;
    private String dubbingpath;
    private String dubIndex;
    private String dubbing;
    /**
     * max and min are strings too, like the other number-like fields.
     */
    private String max;
    private String min;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getIsDone() { return isDone; }
    public void setIsDone(int isDone) { this.isDone = isDone; }
    public String getTilte() { return tilte; }
    public void setTilte(String tilte) { this.tilte = tilte; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public void setTmPath(String tmPath) { this.tmPath = tmPath; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setPrice(String price) { this.price = price; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public String getComposeTime() { return composeTime; }
    public void setComposeTime(String composeTime) { this.composeTime = composeTime; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public void setTags(String tags) { this.tags = tags; }
    public void setmCustomizeLlevel(int mCustomizeLlevel) { this.mCustomizeLlevel = mCustomizeLlevel; }
    public void setDubbingpath(String dubbingpath) { this.dubbingpath = dubbingpath; }
    public void setDubIndex(String dubIndex) { this.dubIndex = dubIndex; }
    public void setDubbing(String dubbing) { this.dubbing = dubbing; }
    public void setMax(String max) { this.max = max; }
    public void setMin(String min) { this.min = min; }
    public String getTmPath() { return tmPath; }
    public String getTemplateId() { return templateId; }
    public int getmCustomizeLlevel() { return mCustomizeLlevel; }
    public String getDubbingpath() { return dubbingpath; }
    public String getDubbing() { return dubbing; }
}

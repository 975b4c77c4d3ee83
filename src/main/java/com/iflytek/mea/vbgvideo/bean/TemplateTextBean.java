/*
 * Carries one material entry: its own id, the id of the draft it belongs to, and source, type and
 * resource strings.
 */
package com.iflytek.mea.vbgvideo.bean;

/** A material row of the local draft store, belonging to a DraftBoxItem. */
public class TemplateTextBean {
    private long id;
    /**
     * draftBoxId has a setter but no getter, so nothing in this class reads it back.
     */
    private long draftBoxId;
    private String source;
    private String type;
    private String resource;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public void setDraftBoxId(long draftBoxId) { this.draftBoxId = draftBoxId; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public String getResource() { return resource; }
    public void setResource(String resource) { this.resource = resource; }
}

/*
 * Lists items to upload, each with the same source, type and resource strings that
 * TemplateTextBean carries.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.ArrayList;

public class UpLoad {
    /**
     * Null until setItems is called; getItems returns the list itself, so changes made through it
     * change this bean.
     */
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() { return items; }
    public void setItems(ArrayList<Item> items) { this.items = items; }

    public static class Item {
        private String source;
        private String type;
        private String resource;

        public String getSource() { return source; }
        public void setSource(String source) { this.source = source; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getResource() { return resource; }
        public void setResource(String resource) { this.resource = resource; }
    }
}

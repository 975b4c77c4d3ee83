/*
 * Holds a name, a resolution, a newmaterials string and a list of materials. Each material carries
 * its source, type, text, max and min, width and height, edit_ref and replace strings. Each
 * Material also keeps local state marked transient, which Java serialization skips, so that state
 * does not survive a serialize-and-restore. Of the fields that come from the server, only text and
 * edit_ref can be changed after the object is built.
 */
package com.iflytek.mea.vbgvideo.bean;

import android.net.Uri;

import java.util.ArrayList;

public class MetaData {
    private String name;
    private String resolution;
    private String newmaterials;
    private ArrayList<Material> materials;

    public String getName() { return name; }
    public String getResolution() { return resolution; }
    public String getNewmaterials() { return newmaterials; }
    public ArrayList<Material> getMaterials() { return materials; }

    public static class Material {
        private String source;
        private String type;
        private String text;
        private String max;
        private String min;
        /**
         * width and height, like max and min, are strings and need parsing before they are used as
         * numbers.
         */
        private String width;
        private String height;
        private String edit_ref;
        private String replace;
        // Local state of the make screen, not sent by the server.
        private transient long id = -1;
        /**
         * Unlike id, these start at the language defaults of false and null.
         */
        private transient boolean added;
        private transient String localImgPath;
        private transient String editImageName;
        private transient Uri localUri;

        public String getSource() { return source; }
        public String getType() { return type; }
        public String getText() { return text; }
        /**
         * text and edit_ref are the only server fields with setters, so they are the values that
         * local edits can change.
         */
        public void setText(String text) { this.text = text; }
        public String getMax() { return max; }
        public String getMin() { return min; }
        public String getWidth() { return width; }
        public String getHeight() { return height; }
        public String getEdit_ref() { return edit_ref; }
        public void setEdit_ref(String edit_ref) { this.edit_ref = edit_ref; }
        public String getReplace() { return replace; }
        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public boolean isAdded() { return added; }
        public void setAdded(boolean added) { this.added = added; }
        public String getLocalImgPath() { return localImgPath; }
        public void setLocalImgPath(String localImgPath) { this.localImgPath = localImgPath; }
        public void setEditImageName(String editImageName) { this.editImageName = editImageName; }
        public Uri getLocalUri() { return localUri; }
        public void setLocalUri(Uri localUri) { this.localUri = localUri; }
    }
}

// Stand-in for Play services' App Indexing Thing: the page an action is on, by name and URL.
package unnamed;

import android.net.Uri;

public class AppIndexThing {
    public String name;
    public Uri url;

    public static class Builder {
        private final AppIndexThing thing = new AppIndexThing();

        public Builder setName(String name) {
            thing.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            thing.url = url;
            return this;
        }

        public AppIndexThing build() {
            return thing;
        }
    }
}

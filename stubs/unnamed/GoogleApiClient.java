// Stand-in for Play services' GoogleApiClient: there are no Play services here, so it only keeps whether
// it was asked to be connected.
package unnamed;

import android.content.Context;

public class GoogleApiClient {
    public boolean connected;

    /**
     * Connects at once, unlike Play services, where connect is asynchronous.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}

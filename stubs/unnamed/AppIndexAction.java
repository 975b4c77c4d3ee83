// Stand-in for Play services' App Indexing Action: what the user did, on which thing.
package unnamed;

public class AppIndexAction {
    public String type;
    public AppIndexThing object;
    public String actionStatus;

    public static class Builder {
        private final AppIndexAction action = new AppIndexAction();

        public Builder(String type) {
            action.type = type;
        }

        public Builder setObject(AppIndexThing object) {
            action.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            action.actionStatus = actionStatus;
            return this;
        }

        public AppIndexAction build() {
            return action;
        }
    }
}

/*
 * Event object carrying one string value, which is set once when the event is built.
 */
package unnamed;

/**
 * EventBus event: all works are selected.
 */

public class SelectAllEvent {
    /**
     * Assigned only in the constructor; nothing in this class changes it.
     */
    private String value;
    public SelectAllEvent(String value){
        this.value = value;
    }
}

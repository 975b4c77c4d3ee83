/*
 * Carries a text string that has no getter, so receivers can act only on the event's type.
 */
package unnamed;

/**
 * EventBus event: edit mode left, the selection is cleared.
 */
public class CancelSelectEvent {
    private String text;

    public CancelSelectEvent(String text) {
        this.text = text;
    }
}

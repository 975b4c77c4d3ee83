/*
 * Event object carrying one text string, which is set once when the event is built.
 */
package unnamed;

/**
 * EventBus event: an order is rendering.
 */
public class RenderingEvent {
    /**
     * Assigned only in the constructor; nothing in this class changes it.
     */
    private String text;
    public RenderingEvent(String text){
        this.text = text;
    }
}

/*
 * Event object carrying one boolean, enabled, which is set once when the event is built.
 */
package unnamed;

/**
 * EventBus event: a bill-point VIP order went through; VipActivity reloads.
 */
public class VipOrderedEvent {
    /**
     * Assigned only in the constructor; nothing in this class changes it.
     */
    private boolean enabled;
    public VipOrderedEvent(boolean enabled){
        this.enabled = enabled;
    }
}

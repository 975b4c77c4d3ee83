package unnamed;

/**
 * EventBus event: an order failed to render.
 */
public class SynthesisFailedEvent {
}

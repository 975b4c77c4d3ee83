/*
 * Event object that carries one private text string, given at construction.
 */
package unnamed;

/**
 * EventBus event: edit mode entered, the rows show their check boxes.
 */
public class DeleteEvent {
    private String text;

    public DeleteEvent(String text) {
        this.text = text;
    }
}

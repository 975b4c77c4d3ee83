package unnamed;

public class TextHolder {
    /**
     * Assigned only in the constructor; nothing in this class changes it.
     */
    private String text;
    public TextHolder(String text){
        this.text = text;
    }
}

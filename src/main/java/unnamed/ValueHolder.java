package unnamed;

/**
 * 持有某个值
 */

public class ValueHolder {
    /**
     * Assigned only in the constructor; nothing in this class changes it.
     */
    private String value;
    public ValueHolder(String value){
        this.value = value;
    }
}

package unnamed;

public class FlagHolder {
    /**
     * Assigned only in the constructor; nothing in this class changes it.
     */
    private boolean enabled;
    public FlagHolder(boolean enabled){
        this.enabled = enabled;
    }
}

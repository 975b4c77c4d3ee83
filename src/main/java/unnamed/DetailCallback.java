package unnamed;

public interface DetailCallback {
    void onRetry();
}

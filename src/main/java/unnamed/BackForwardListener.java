package unnamed;

public interface BackForwardListener {
    void onBackPressed();
}

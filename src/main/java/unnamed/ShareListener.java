/*
 * Callback for a chosen share target, and for the chooser being dismissed.
 */
package unnamed;

/**
 * type: 1 QQ friend, 2 Qzone, 3 WeChat chat, 4 WeChat timeline.
 */
public interface ShareListener {
    void onShareSelected(int type);

    void onShareDismiss();
}

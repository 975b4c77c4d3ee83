/*
 * Reports which contact option was picked in ContactServiceDialog.
 */
package unnamed;

/**
 * which: 1 QQ, 2 WeChat.
 */
public interface ContactListener {
    void onContactSelected(int which);
}

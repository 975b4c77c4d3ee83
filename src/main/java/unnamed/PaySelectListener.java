/*
 * Callbacks for the chosen pay type and for a toggle of the VIP check box.
 */
package unnamed;

/**
 * payType: 1 WeChat, 2 Alipay, 3 balance.
 */
public interface PaySelectListener {
    void onPaySelected(int payType);

    void onVipCheckedChanged(boolean checked);
}

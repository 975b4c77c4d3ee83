/*
 * Callback asking to delete the works named by orderIds, together with a position, pos.
 */
package unnamed;

public interface WorkDeleteListener {
    void deleteWorks(String orderIds, int pos);
}

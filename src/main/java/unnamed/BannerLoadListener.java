/*
 * ViewPageBannerViewImp reports loaded or failed once per load, and then finished.
 */
package unnamed;

public interface BannerLoadListener {
    void onBannerLoaded();

    void onBannerFailed();

    void onBannerFinished();
}

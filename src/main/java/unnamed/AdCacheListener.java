package unnamed;

/**
 * Told by AdCacheManager, on its own thread, when it has updated the cached exit or main ads.
 */
public interface AdCacheListener {
    void onExitAdsUpdated();

    void onMainAdsUpdated();
}

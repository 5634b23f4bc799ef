/*
 * Returns the one shared AdMobAdsSerializer instance whenever a serializer for AdMobAds is
 * requested.
 */
package app;

public final class AdMobAdsCompanion {
    public final xb.b_2 serializer() {
        return AdMobAdsSerializer.INSTANCE;
    }
}

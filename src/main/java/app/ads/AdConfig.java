/*
 * Holds the consent publisher id and the ad unit ids that AdManager reads once in its constructor.
 * Setters return the same instance, so values can be chained before the object is passed to
 * AdManager.initialize.
 */
package app.ads;

public class AdConfig {

    private String appId;
    private String consentPublisherId;
    private String bannerUnitId;
    private String interstitialUnitId;
    private String rewardedUnitId;
    private String nativeUnitId;


    public String getBannerUnitId() {
        return bannerUnitId;
    }

    public String getConsentPublisherId() {
        return consentPublisherId;
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public String getRewardedUnitId() {
        return rewardedUnitId;
    }

    public AdConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * Each setter stores its value as given, with no null or empty check, and an unset field reads
     * back as null through its getter.
     */
    public AdConfig setBannerUnitId(String bannerUnitId) {
        this.bannerUnitId = bannerUnitId;
        return this;
    }

    public AdConfig setConsentPublisherId(String consentPublisherId) {
        this.consentPublisherId = consentPublisherId;
        return this;
    }

    public AdConfig setInterstitialUnitId(String interstitialUnitId) {
        this.interstitialUnitId = interstitialUnitId;
        return this;
    }

    public AdConfig setRewardedUnitId(String rewardedUnitId) {
        this.rewardedUnitId = rewardedUnitId;
        return this;
    }

    public AdConfig setNativeUnitId(String nativeUnitId) {
        this.nativeUnitId = nativeUnitId;
        return this;
    }
}

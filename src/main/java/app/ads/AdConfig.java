package app.ads;

/**
 * Holds the app id and ad unit ids handed to AdManager.initialize. Setters return this so calls
 * can be chained; any id left unset stays null.
 */
public class AdConfig {

    private String appId;
    private String consentPublisherId;
    private String appOpenUnitId;
    private String bannerUnitId;
    private String interstitialUnitId;
    private String nativeUnitId;


    public String getAppOpenUnitId() {
        return appOpenUnitId;
    }

    public String getConsentPublisherId() {
        return consentPublisherId;
    }

    public String getBannerUnitId() {
        return bannerUnitId;
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
    }

    public AdConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AdConfig setAppOpenUnitId(String appOpenUnitId) {
        this.appOpenUnitId = appOpenUnitId;
        return this;
    }

    public AdConfig setConsentPublisherId(String consentPublisherId) {
        this.consentPublisherId = consentPublisherId;
        return this;
    }

    public AdConfig setBannerUnitId(String bannerUnitId) {
        this.bannerUnitId = bannerUnitId;
        return this;
    }

    public AdConfig setInterstitialUnitId(String interstitialUnitId) {
        this.interstitialUnitId = interstitialUnitId;
        return this;
    }

    public AdConfig setNativeUnitId(String nativeUnitId) {
        this.nativeUnitId = nativeUnitId;
        return this;
    }
}

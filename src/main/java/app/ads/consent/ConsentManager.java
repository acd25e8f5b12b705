/*
 * Tracks the user's ad consent status and publishes it through a BehaviorSubject that starts at
 * UNKNOWN. initialize creates the single instance, and getInstance returns null before that.
 * setPublisherId stores the id and, if it is non-empty, asks the consent SDK for an info update
 * whose result is pushed into the subject. showConsentForm builds and loads a form, shows it once
 * loaded, and on close publishes the chosen status. revokeConsent resets the stored status to
 * UNKNOWN and republishes it.
 */
package app.ads.consent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.analytics.AdEvents;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.syvania.core.log.AppLogger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    /**
     * volatile so the unlocked reads in initialize and getInstance see a fully constructed
     * instance.
     */
    private static volatile ConsentManager instance;

    @NonNull
    private final String [] publisherIdHolder = new String[1];

    @NonNull
    private final ConsentInformation consentInformation;

    @NonNull
    private final BehaviorSubject<ConsentStatus> statusSubject;

    @Nullable
    private ConsentForm consentForm;

    @Nullable
    private ConsentCallback callback;

    private ConsentManager(@NonNull Context context) {
        this.consentInformation = ConsentInformation.getInstance(context);
        // createDefault means a new subscriber receives UNKNOWN at once, before any update
        // arrives.
        this.statusSubject = BehaviorSubject.createDefault(ConsentStatus.UNKNOWN);
    }

    private void requestConsentUpdate() {
        // TextUtils.isEmpty is true for both null and "", so an unset id skips the request with
        // only a log line.
        if (TextUtils.isEmpty(publisherIdHolder[0])) {
            AppLogger.info("CONSENT", "Publisher Id is empty");
            return;
        }
        // fromCallable runs fetchConsentStatus on subscription, on the calling thread since no
        // scheduler is given; Completable discards the boolean it returns.
        Completable.fromCallable(() -> fetchConsentStatus())
                .subscribe();
    }

    public static ConsentManager getInstance() {
        return instance;
    }

    public static void initialize(@NonNull Context context) {
        if (instance != null) {
            return;
        }
        synchronized (ConsentManager.class) {
            if (instance == null) {
                instance = new ConsentManager(context);
                AppLogger.info("CONSENT", "ConsentManager initialized");
            }
        }
    }

    /**
     * Returns true only to fit fromCallable, while the real outcome arrives later in the listener;
     * on failure nothing is emitted, so subscribers keep the last status.
     */
    private boolean fetchConsentStatus() {
        this.consentInformation.requestConsentInfoUpdate(
                publisherIdHolder, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus status) {
                        AppLogger.infoFormat("CONSENT", "Consent updated: %s %b", status,
                                consentInformation.isRequestLocationInEeaOrUnknown());
                        // consent status updated
                        statusSubject.onNext(status);
                    }
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // Consent status failed to update
                        AppLogger.errorFormat("CONSENT", "Error on consent info update: %s",
                                errorDescription);

                    }
                }
        );
        return true;
    }

    public void showConsentForm(@Nullable Activity activity) {
        // Returns early if a form is already on screen, so repeated calls do not stack forms.
        if (this.consentForm != null && this.consentForm.isShowing()) {
            AppLogger.error("CONSENT", "Consent form already showing.");
            return;
        }

        if (activity == null || activity.isFinishing()) {
            AppLogger.error("CONSENT", "Error on consent acquire. Activity is null");
            return;
        }

        // Only logs; the form is still built when consent is not required.
        if (!isConsentRequired()) {
            AppLogger.verbose("CONSENT", "Consent is not required");
        }

        // Checks the SDK's stored status, not the subject, so an earlier PERSONALIZED choice skips
        // the form.
        if (this.consentInformation.getConsentStatus() == ConsentStatus.PERSONALIZED) {
            AppLogger.verbose("CONSENT", "Consent is granted. Ignore");
            return;
        }

        // privacyUrl stays null if the literal fails to parse, and the builder then receives null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://app.example/privacy-policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        AppLogger.verbose("CONSENT", "building Consent form");

        consentForm = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    // form loaded
                    @Override
                    public void onConsentFormLoaded() {
                        AppLogger.verbose("CONSENT", "Consent form loaded successfully");
                        AdEvents.logConsentAcquire();
                        // Reads the field when loading finishes, so it shows whichever form the
                        // field holds at that moment.
                        consentForm.show();
                    }
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        AppLogger.errorFormat("CONSENT", "ConsentManager form load error: %s", errorDescription);
                    }
                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        AppLogger.infoFormat("CONSENT", "Consent updated: %s %b", consentStatus,
                                consentInformation.isRequestLocationInEeaOrUnknown());
                        // consent status updated
                        statusSubject.onNext(consentStatus);
                        // The form offers no ad-free option, so the callback follows the status.
                        if (callback != null && consentStatus == ConsentStatus.PERSONALIZED) {
                            callback.onConsentGranted();
                        }
                    }
                })
                // form options
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // load the form; it is shown once loaded
        consentForm.load();
    }

    @NonNull
    public Observable<ConsentStatus> getStatusObservable() {
        // share() does not replay, so a subscriber that joins while another subscription is active
        // misses the current status until the next emission.
        return statusSubject.share();
    }

    public boolean isConsentRequired() {
        return this.consentInformation.isRequestLocationInEeaOrUnknown();
    }

    public void revokeConsent() {
        AppLogger.info("CONSENT", "Consent revoke");
        // The status is read back from the SDK after setting it, so the subject emits what the SDK
        // actually holds.
        this.consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        statusSubject.onNext(this.consentInformation.getConsentStatus());
        AdEvents.logConsentRevoke();
    }

    public void setCallback(@Nullable ConsentCallback callback) {
        this.callback = callback;
    }

    public void setPublisherId(@Nullable String publisherId) {
        // Every call starts a fresh consent info request, even when the same id is set again.
        this.publisherIdHolder[0] = publisherId;
        requestConsentUpdate();
    }

    public interface ConsentCallback {

        void onConsentGranted();

    }
}

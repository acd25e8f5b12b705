/*
 * Hosts banner ad views in a ViewSwitcher and reports their visibility and impressions to the
 * banner manager through Rx subjects. Attaching to a window starts a visibility tracker that
 * mirrors the view's visibility into an atomic flag and a BehaviorSubject, then registers the view
 * with the manager. Each AdView shown gets a one-time first-layout tracker that emits the AdView's
 * Integer tag as an impression. Once detached, the view disposes its tracker, drops its ad views
 * and refuses to re-attach, while hide() clears it without setting that flag.
 */
package com.syvania.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import app.ads.AdManager;
import app.ads.manager.BannerManager;
import app.ads.view.AdViewHost;

import com.google.android.gms.ads.AdView;
import com.syvania.core.log.AppLogger;
import com.syvania.core.utils.rx.ViewFirstLayoutObservable;
import com.syvania.core.utils.rx.ViewVisibleObservable;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerView extends ViewSwitcher implements AdViewHost {

    /**
     * Set on the first detach and never cleared, so onAttachedToWindow returns early from then on
     * and a detached banner stays inert.
     */
    private boolean detached;
    /**
     * Backs isVisible; stays false until a visibility tracker starts.
     */
    private AtomicBoolean visible;
    /**
     * A PublishSubject, so subscribers only get impressions emitted after they subscribe.
     */
    private PublishSubject<Integer> impressionSubject;
    /**
     * A BehaviorSubject, so a new subscriber immediately gets the latest visibility seeded by
     * startVisibilityTracker.
     */
    private BehaviorSubject<Boolean> visibilitySubject;
    /**
     * The running visibility subscription; being non-null and not disposed is what marks tracking
     * as active.
     */
    private Disposable disposable;
    private BannerManager presenter;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode no field is initialised, which is why the lifecycle overrides also return
        // early in edit mode.
        if (isInEditMode()) {
            return;
        }
        AppLogger.verboseFormat("BANNER", "new %s", this);

        visible = new AtomicBoolean(false);
        presenter = AdManager.getInstance().getBannerManager();
        impressionSubject = PublishSubject.create();
        visibilitySubject = BehaviorSubject.create();
    }

    private void emitImpression(Integer e) {
        impressionSubject.onNext(e);
    }

    private void updateVisible(Boolean visible) {
        this.visible.set(visible);
    }

    private void logVisibility(Boolean visible) {
        AppLogger.verboseFormat("BANNER",
                "Banner %s visibility changed: %s",
                this,
                visible ? "VISIBLE" : "INVISIBLE");
    }

    private void startVisibilityTracker() {
        // Makes the tracker start at most once while running, since both onAttachedToWindow and
        // startTracking call it; after hide disposes it, a later call starts a fresh one.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        AppLogger.verboseFormat("BANNER", "startVisibilityTracker %s", this);

        // The current state is seeded before subscribing so observers of observeVisible get a value
        // even if visibility never changes.
        visible.set(getVisibility() == View.VISIBLE);
        visibilitySubject.onNext(visible.get());
        // The flag is updated before the subject emits, so a subscriber that calls isVisible from
        // its callback sees the new value.
        disposable = ViewVisibleObservable.create(this)
                .doOnNext(this::updateVisible)
                .doOnNext(this::logVisibility)
                .doOnNext(visibilitySubject::onNext)
                .subscribe();
    }

    private void setImpressionTracker(AdView adView) {
        AppLogger.verboseFormat("BANNER", "Register view visibility tracker %s", this);

        // The AdView's tag must be an Integer; a null or other tag fails the map and the error is
        // logged by doOnError instead of emitting.
        ViewFirstLayoutObservable.create(adView)
                .map(view -> ((Integer) view.getTag()).intValue())
                .doOnSuccess(this::emitImpression)
                .doOnError(e -> AppLogger.errorWithThrowable("BANNER", "Error on setImpressionTracker", e))
                .subscribe();
    }

    @Override
    public void attachAdView(@NonNull AdView adView) {
        // Only the first ad view added gets an impression tracker here; later ones get it when
        // showNextBanner switches to them.
        if (getChildCount() == 0) {
            setImpressionTracker(adView);
        }
        addView(adView);
    }

    @Override
    public String getTag() {
        // Converts whatever tag is set to text, so an unset tag comes back as "null".
        return String.valueOf(super.getTag());
    }

    @NonNull
    @Override
    public String toString() {
        // Gives for example "BannerView{ 1a2b3c - null }" for a banner with no tag.
        return String.format(Locale.US, "BannerView{ %s - %s }", getHexHashCode(), getTag());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        if (detached) {
            AppLogger.verboseFormat("BANNER", "%s prevent reAttach detached %s", getHexHashCode(),
                    this);
            return;
        }
        AppLogger.verboseFormat("BANNER", "%s onAttachedToWindow %s to %s", getHexHashCode(),
                this,
                getParent());
        startVisibilityTracker();
        // The manager is told after the tracker has seeded the flag, so isVisible already reflects
        // the view's state when it is notified.
        presenter.onBannerAttached(this);
        // The banner stays collapsed while banners are disabled.
        if (!AdManager.getInstance().isBannerEnabled()) {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            return;
        }

        // Set first, so any later attach of this instance is blocked even if a step below throws.
        detached = true;

        AppLogger.verboseFormat("BANNER", "%s onDetachedFromWindow %s", getHexHashCode(), this);
        presenter.onBannerDetached(this);
        // Only the tracker is stopped; visibilitySubject is not completed, so its observers stay
        // subscribed but receive nothing more.
        disposable.dispose();
        removeAllViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Only gaining focus re-notifies the manager; losing focus does nothing, so
        // onBannerAttached can reach the manager several times for one view.
        if (hasWindowFocus) {
            AppLogger.verbose("BANNER", "onWindowFocusChanged");
            presenter.onBannerAttached(this);
        }
    }

    @Override
    public void hide() {
        // A screen can hide the banner before it is first attached, when no tracker runs yet.
        if (disposable != null) disposable.dispose();
        // Unlike a detach, detached stays false here, so startTracking or a later attach can bring
        // the banner back.
        removeAllViews();
        presenter.onBannerDetached(this);
        setVisibility(GONE);
    }

    @Override
    public Observable<Integer> observeImpressions() {
        return impressionSubject;
    }

    /**
     * Slides in the next child from the bottom and starts tracking its
     * impression. It expects that next child to be an AdView.
     */
    @Override
    public void showNextBanner() {
        // The transition is begun before showNext so the child swap is animated as a slide from
        // the bottom.
        TransitionManager.beginDelayedTransition(this, new Slide(Gravity.BOTTOM));
        // The impression tracker is hung on the child about to be shown, so its first layout after
        // the switch fires the impression.
        setImpressionTracker((AdView) getNextView());
        showNext();
    }

    public void startTracking() {
        // Same steps as an attach, but without the detached check or the banner-enabled check, so
        // the caller decides when tracking starts.
        startVisibilityTracker();
        presenter.onBannerAttached(this);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hideView() {
        setVisibility(GONE);
    }

    @Override
    public boolean isVisible() {
        return visible.get();
    }

    @Override
    public Observable<Boolean> observeVisible() {
        return visibilitySubject;
    }

    public String getHexHashCode() {
        // Identity hash, so the log id is distinct per instance whatever hashCode does.
        return Integer.toHexString(System.identityHashCode(this));
    }
}

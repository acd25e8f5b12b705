/*
 * Describes one analytics event: its name, optional string parameters in a lazily created Bundle,
 * and a mode flag. The event sends itself through the AnalyticsManager singleton's tracker.
 * Builder is an inner class that writes straight into the enclosing EventBuilder, so build hands
 * back that same object. Several Builder methods are aliases of one another. Mode defaults to 0,
 * which matches neither ONE_TIME nor COUNTER.
 */
package app.analytics;

import android.os.Bundle;

public class EventBuilder {

    public static final int ONE_TIME = 1;
    /**
     * The flags are distinct bits: ONE_TIME is 1 and COUNTER is 2.
     */
    public static final int COUNTER = 1 << 1;

    private String eventName;
    private Bundle bundle;
    private int mode;

    public static Builder builder() {
        // An inner class needs an enclosing instance, so a fresh EventBuilder is created and the
        // Builder is bound to it.
        return new EventBuilder().new Builder();
    }

    public static Builder getInstance() {
        return builder();
    }

    /**
     * getBundle stays null until a parameter is added; the tracker calls this to append its
     * counter.
     */
    public void putParam(String key, String value) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(key, value);
    }

    public String getEventName() {
        return eventName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getMode() {
        return mode;
    }

    public void track() {
        // Needs AnalyticsManager.init to have run, because getInstance only returns what init
        // stored.
        AnalyticsManager.getInstance().getTracker().track(this);
    }

    public class Builder {

        public Builder addParam(String key, String value) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString(key, value);
            return this;
        }

        public EventBuilder build() {
            // Calls made on the Builder after build still change the returned event.
            return EventBuilder.this;
        }

        public Builder setName(String name) {
            eventName = name;
            return this;
        }

        public Builder setMode(int mode) {
            EventBuilder.this.mode = mode;
            return this;
        }

        public Builder name(String name) {
            return setName(name);
        }

        public Builder newEvent(String name) {
            return setName(name);
        }

        public Builder type(int mode) {
            return setMode(mode);
        }

        public Builder putParam(String key, String value) {
            return addParam(key, value);
        }

    }

}

package app.timestamp;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Wraps an instance together with the time the wrapper was created.
 */
public class TimestampWrapper<T> {

    @NonNull
    private final T instance;

    private long createdAt;

    public TimestampWrapper(@NonNull final T instance) {
        this.instance = instance;
        // Uses the elapsed-realtime clock, which counts time since boot including deep sleep, so
        // ages stay correct if the wall clock is changed.
        this.createdAt = SystemClock.elapsedRealtime();
    }

    /**
     * @return The wrapped instance.
     */
    @NonNull
    public T getInstance() {
        return this.instance;
    }

    /**
     * @return The elapsed realtime at which this wrapper was created.
     */
    public long getCreatedAt() {
        return this.createdAt;
    }

    @NonNull @Override
    public String toString() {
        return "TimestampWrapper{"
                + "mInstance=" + this.instance
                + " created=" + TimeUnit.MILLISECONDS.toMinutes(SystemClock.elapsedRealtime() - this.createdAt) + "m." + " ago"
                + '}';
    }

}

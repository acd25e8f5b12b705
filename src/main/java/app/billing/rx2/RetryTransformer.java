/*
 * Wraps the upstream in share, replay and refCount, then repeat(2). This subscribes to that chain
 * once more after its first run completes.
 */
package app.billing.rx2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class RetryTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.share()
                .replay()
                .refCount()
                .repeat(2L);
    }
}

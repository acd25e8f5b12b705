package app.billing.rx2;

import e.b.q;
import e.b.t;
import e.b.u;

public class RetryTransformer<T> implements u<T, T> {

    /**
     * Applies fixed upstream operators ending with a count argument of 2.
     */
    @Override
    public t a(q upstream) {
        return upstream.c0()
                .Z()
                .t0()
                .Y(2L);
    }
}

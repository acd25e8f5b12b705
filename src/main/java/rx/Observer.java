package rx;

/**
 * Receives what an {@link Observable} pushes: each value, then an error or the completion.
 */
public interface Observer<T> {
    /**
     * Called any number of times, then exactly one of the two calls below.
     */
    void onNext(T value);

    void onError(Throwable error);

    void onCompleted();
}

/*
 * Declares a source of T values that accepts an observer through subscribe.
 */
package rx;

public interface Observable<T> {
    void subscribe(Observer<? super T> observer);
}

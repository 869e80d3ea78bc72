/*
 * Callback that takes one value of type T and returns nothing.
 */
package net.pririnor.app.widget.ext;

public interface Act1<T> {
    void run(T t);
}

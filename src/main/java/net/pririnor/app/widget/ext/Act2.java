/*
 * Callback that takes two values, of types T1 and T2, and returns nothing.
 */
package net.pririnor.app.widget.ext;

public interface Act2<T1, T2> {
    void run(T1 t, T2 p);
}

/*
 * Function that takes no arguments and returns a value of type T.
 */
package net.pririnor.app.widget.ext;

public interface Fun0<T> {
    T run();
}

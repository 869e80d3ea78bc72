/*
 * Function from T to R; the result type R is declared first.
 */
package net.pririnor.app.widget.ext;

public interface Fun1<R, T> {
    R run(T t);
}

/*
 * Callback that takes no arguments and returns nothing; ListCommonView uses it as its retry
 * action.
 */
package net.pririnor.app.widget.ext;

public interface Act0 {
    void run();
}

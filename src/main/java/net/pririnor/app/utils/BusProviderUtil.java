package net.pririnor.app.utils;

import com.squareup.otto.Bus;

/**
 * 全局事件总线 (Otto)
 */
public class BusProviderUtil {

    /**
     * One bus for the app. A second register of the same object and an unregister of an object
     * that is not registered are ignored instead of throwing.
     */
    private static final Bus BUS = new Bus() {
        @Override
        public void register(Object object) {
            try {
                super.register(object);
            } catch (IllegalArgumentException e) {
                // already registered
            }
        }

        @Override
        public void unregister(Object object) {
            try {
                super.unregister(object);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    };

    public static Bus getInstance() {
        return BUS;
    }
}

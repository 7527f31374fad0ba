/*
 * Stand-in for Fabric, the crash-reporting host that is not rebuilt here: it only keeps the kits
 * it was started with, so Crashlytics.getInstance() finds its kit after Fabric.with().
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Object[] kits;

    Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        singleton = fabric;
        return fabric;
    }

    public static <T> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Object kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {
        private Object[] kits = new Object[0];

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Builder logger(Object logger) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}

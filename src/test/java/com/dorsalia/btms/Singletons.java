package com.dorsalia.btms;

import java.lang.reflect.Field;

/** The app's singletons outlive a test's application; each test starts them afresh. */
public final class Singletons {
    private Singletons() {
    }

    /** Clears the mInstance of each named class under com.dorsalia.btms. */
    public static void reset(String... singletons) throws Exception {
        for (String singleton : singletons) {
            // Names are relative to com.dorsalia.btms, for example "component.GreenDaoManager".
            // Each class needs a static field mInstance.
            Field instance = Class.forName("com.dorsalia.btms." + singleton).getDeclaredField("mInstance");
            instance.setAccessible(true);
            // A null owner sets the static field.
            instance.set(null, null);
        }
    }
}

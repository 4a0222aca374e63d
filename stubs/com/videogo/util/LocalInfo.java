// Stand-in for the camera service's LocalInfo: gives this device's code, nothing else.
package com.videogo.util;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class LocalInfo {

    private static final LocalInfo INSTANCE = new LocalInfo();

    private LocalInfo() {
    }

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    /** A code that stays the same on one device: a name-based UUID of its build identity. */
    public String getHardwareCode() {
        String identity = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL + "/" + Build.DEVICE
                + "/" + Build.BOARD + "/" + Build.HARDWARE;
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString();
    }
}

// Stand-in for the camera service's play-task helper: starts and stops the stand-in players.
package com.videogo.realplay;

import android.app.Application;

import com.videogo.demo.DemoRealPlayer;

public final class RealPlayerHelper {

    private static final RealPlayerHelper INSTANCE = new RealPlayerHelper();

    private RealPlayerHelper() {
    }

    public static RealPlayerHelper getInstance(Application application) {
        return INSTANCE;
    }

    public void startRealPlayTask(RealPlayerManager manager, String url) {
        manager.start(url);
    }

    public void stopRealPlayTask(RealPlayerManager manager) {
        manager.stop();
    }

    /** A demo player never starts here, so there is nothing to stop. */
    public void stopDemoRealPlayTask(DemoRealPlayer player) {
    }
}

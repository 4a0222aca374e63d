// Stand-in for the camera service's player: plays no video, reports progress then success.
package com.videogo.realplay;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

public class RealPlayerManager {

    // The codes the camera screen's handler takes, in the order they are sent.
    private static final int MSG_GET_CAMERA_INFO_SUCCESS = 100;
    private static final int MSG_CONNECTING = 125;
    private static final int MSG_STREAM_FOUND = 126;
    private static final int MSG_DECODING = 127;
    private static final int MSG_PLAY_SUCCESS = 102;

    private Handler handler;
    private SurfaceHolder surface;

    public RealPlayerManager(Context context) {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlaySurface(SurfaceHolder holder) {
        surface = holder;
    }

    /** The camera's privacy mode: 0, off (1 would stop the preview). */
    public int getPrivacyStatus() {
        return 0;
    }

    /** Queues the loading steps and the success (no picture size: arg1 = arg2 = 0) on the handler. */
    void start(String url) {
        if (handler == null) {
            return;
        }
        int[] steps = {MSG_GET_CAMERA_INFO_SUCCESS, MSG_CONNECTING, MSG_STREAM_FOUND, MSG_DECODING, MSG_PLAY_SUCCESS};
        for (int what : steps) {
            handler.obtainMessage(what, 0, 0, this).sendToTarget();
        }
    }

    /** Drops this player's messages that have not been handled yet. */
    void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
        }
    }
}

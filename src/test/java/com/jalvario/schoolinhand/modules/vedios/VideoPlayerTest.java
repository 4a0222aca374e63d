package com.jalvario.schoolinhand.modules.vedios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera video screen, started as the code expects: extras appAsset, playPosition, token and the "vediolist" preference. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static ActivityController<MediaPlayerActivity> open(int position) {
        AppContext.saveSharedPreferences("vediolist", "[{\"url\":\"rtsp://cam/0\"},{\"url\":\"rtsp://cam/1\"},{\"url\":\"rtsp://cam/2\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("appAsset", "rtsp://cam/" + position).putExtra("playPosition", position).putExtra("token", "t1");
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal fling above the video (y = 10), where the activity gets the touches. */
    private static void fling(Activity activity, float dx) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160 + dx / 2, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160 + dx, 10, 0));
        idle();
    }

    @Test
    public void loadingStepsToSuccessThenTapShowsTheControls() throws Exception {
        ActivityController<MediaPlayerActivity> controller = open(0).create().start();
        MediaPlayerActivity activity = controller.get();
        final List<String> shown = new ArrayList<String>();
        ((TextView) activity.findViewById(R.id.realplay_loading)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        controller.resume();
        idle();
        assertEquals(Arrays.asList("0%", "20%", "40%", "60%", "80%"), shown);
        assertEquals(View.GONE, activity.findViewById(R.id.realplay_loading_rl).getVisibility());

        final View controls = activity.findViewById(R.id.realplay_control_rl);
        assertEquals(View.GONE, controls.getVisibility());
        activity.findViewById(R.id.realplay_sv).performClick();
        TestSupport.waitUntil(() -> controls.getVisibility() == View.VISIBLE);
    }

    @Test
    public void flingsMoveThroughTheStoredListAndStopAtBothEnds() {
        MediaPlayerActivity activity = open(1).setup().get();
        idle();
        View loading = activity.findViewById(R.id.realplay_loading_rl);

        fling(activity, -150);// 向左: 下一个
        assertEquals(2, MediaPlayerActivity.playPosition);
        assertEquals(View.GONE, loading.getVisibility());// the next video loaded and plays
        fling(activity, -150);
        assertEquals(2, MediaPlayerActivity.playPosition);
        assertEquals("当前为最后一个播放视频", ShadowToast.getTextOfLatestToast());

        fling(activity, 150);// 向右: 上一个
        fling(activity, 150);
        assertEquals(0, MediaPlayerActivity.playPosition);
        fling(activity, 150);
        assertEquals(0, MediaPlayerActivity.playPosition);
        assertEquals("当前为第一个播放视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayOnTheFirstVisitOnlyAndBackClosesIt() {
        MediaPlayerActivity first = open(0).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(first.getFragmentManager().findFragmentById(R.id.root));

        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(first.getFragmentManager().findFragmentById(R.id.root));
        assertFalse(first.isFinishing());

        MediaPlayerActivity second = open(0).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(second.getFragmentManager().findFragmentById(R.id.root));
    }
}

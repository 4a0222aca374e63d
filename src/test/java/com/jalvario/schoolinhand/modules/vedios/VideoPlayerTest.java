/*
 * Drives the 视频 tab and MediaPlayerActivity under Robolectric, against a stub server with u1
 * logged in before each test. cameraList builds a new MainActivity, opens the fifth tab and waits
 * for the list or a toast. open taps a row and builds the player from the intent MainActivity
 * started, so every player test receives the extras the tab put there. The tests then step the
 * player's lifecycle by hand and run the main looper with idle, or idleFor where work is delayed.
 * They check views, the static playPosition, toasts and the overlay fragment in R.id.root.
 */
package com.jalvario.schoolinhand.modules.vedios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.MainActivity;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** The 视频 tab's camera list, and the camera video screen started from it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private StubServer server;
    /**
     * Set by cameraList to the newest MainActivity; open reads the player intent from it.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn(server, "u1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The main screen's 视频 tab (the fifth) once its list has come. */
    private ListView cameraList() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        // Tabs are added after the activity starts, so the wait polls until there is at least one.
        // Child 4 is the fifth tab.
        TestSupport.waitUntil(() -> tabs.getChildCount() > 0);
        tabs.getChildAt(4).performClick();
        // Runs the tab click's posted work before vedio_list is looked up.
        idle();
        ListView list = (ListView) main.findViewById(R.id.vedio_list);
        // Returns on either outcome, a filled adapter or a toast, so a failed load also comes
        // back; callers check which one came.
        TestSupport.waitUntil(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);
        return list;
    }

    /** Taps a camera of the tab's list and starts the player from the intent the tab built. */
    private ActivityController<MediaPlayerActivity> open(int camera) throws Exception {
        cameraList().performItemClick(null, camera, camera);
        // The controller is returned before create, so each test chooses which lifecycle steps to
        // run.
        return Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now without moving the clock; delayed work
        // needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch from the centre of the video, moved dx across it (0: a tap). */
    private static void swipe(Activity activity, float dx) {
        View video = activity.findViewById(R.id.realplay_sv);
        int[] at = new int[2];
        video.getLocationInWindow(at);
        // The touch is centred on the video. With a 200 px wide view at x 0 and dx -150, down is
        // at 175, the move at 100 and up at 25: a 150 px leftward fling.
        float x = at[0] + video.getWidth() / 2f - dx / 2;
        float y = at[1] + video.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up come 10 ms apart. With dx 0 all three fall on one point and make a
        // tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void theTabListsTheUsersCamerasAndATapOpensThePlayerOnOne() throws Exception {
        ListView list = cameraList();
        // The stub server gives u1 three cameras, the second named 操场.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("操场", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The intent carries the tapped camera's address, its list position and a token issued for
        // u1.
        assertEquals("rtsp://camera.school/playground", play.getStringExtra("appAsset"));
        assertEquals(1, play.getIntExtra("playPosition", -1));
        assertTrue(play.getStringExtra("token").startsWith("at.u1."));
        // The whole list is kept in the vediolist preferences: the canteen camera is found there
        // although the playground was tapped.
        assertTrue(AppContext.getSharedPreferences("vediolist").contains("rtsp://camera.school/canteen"));

        // With the cameras table emptied, a fresh MainActivity gets no adapter and shows the
        // network toast instead.
        server.table("cameras").clear();
        assertNull(cameraList().getAdapter());
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingStepsToSuccessThenTapShowsTheControls() throws Exception {
        ActivityController<MediaPlayerActivity> controller = open(0).create().start();
        MediaPlayerActivity activity = controller.get();
        // The watcher is added after create and start but before resume, so every text the loading
        // label gets from resume on is recorded.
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
        controller.resume().visible();
        idle();
        // Five steps from 0% to 80% are shown, then the whole loading layout is hidden.
        assertEquals(Arrays.asList("0%", "20%", "40%", "60%", "80%"), shown);
        assertEquals(View.GONE, activity.findViewById(R.id.realplay_loading_rl).getVisibility());

        final View controls = activity.findViewById(R.id.realplay_control_rl);
        assertEquals(View.GONE, controls.getVisibility());
        // A tap with no movement. The controls appear later, hence the wait rather than a direct
        // assert.
        swipe(activity, 0);
        TestSupport.waitUntil(() -> controls.getVisibility() == View.VISIBLE);
    }

    @Test
    public void flingsAcrossTheVideoMoveThroughTheListAndStopAtBothEnds() throws Exception {
        // Opening at position 1 of three leaves one step each way.
        MediaPlayerActivity activity = open(1).setup().get();
        idle();
        View loading = activity.findViewById(R.id.realplay_loading_rl);

        swipe(activity, -150);// 向左: 下一个
        // playPosition is static, so it is read from the class.
        assertEquals(2, MediaPlayerActivity.playPosition);
        assertEquals(View.GONE, loading.getVisibility());// the next video loaded and plays
        // A second left fling at the last camera keeps position 2 and shows a toast instead.
        swipe(activity, -150);
        assertEquals(2, MediaPlayerActivity.playPosition);
        assertEquals("当前为最后一个播放视频", ShadowToast.getTextOfLatestToast());

        // Two right flings go from 2 to 1 to 0; the third is refused at the first camera.
        swipe(activity, 150);// 向右: 上一个
        swipe(activity, 150);
        assertEquals(0, MediaPlayerActivity.playPosition);
        swipe(activity, 150);
        assertEquals(0, MediaPlayerActivity.playPosition);
        assertEquals("当前为第一个播放视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayOnTheFirstVisitOnlyAndBackClosesIt() throws Exception {
        MediaPlayerActivity first = open(0).setup().get();
        // The overlay fragment is added after a delay, so the clock is moved a second before
        // looking in R.id.root.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(first.getFragmentManager().findFragmentById(R.id.root));

        // A full back press, down then up, removes the overlay and leaves the activity open.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(first.getFragmentManager().findFragmentById(R.id.root));
        assertFalse(first.isFinishing());

        // A second player in the same test shows no overlay, so the first visit is remembered
        // beyond the first activity.
        MediaPlayerActivity second = open(0).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(second.getFragmentManager().findFragmentById(R.id.root));
    }

    @Test
    public void leavingStopsThePlayAndComingBackStartsItAgainAndShowsTheOverlay() throws Exception {
        ActivityController<MediaPlayerActivity> controller = open(0).create().start().visible().resume();
        View loading = controller.get().findViewById(R.id.realplay_loading_rl);
        // Pausing while still connecting leaves the loading layout up.
        controller.pause();// 连接中离开
        idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
        // stop and saveInstanceState run as when the activity goes to the background; idleFor then
        // runs any delayed work.
        controller.stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // After the restart the play starts again: loading ends and the overlay is shown.
        controller.restart().start().resume();
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        assertNotNull(controller.get().getFragmentManager().findFragmentById(R.id.root));
    }

    @Test
    public void backBeforeTheFirstOverlayShowsClosesWithoutACrash() throws Exception {
        // Back comes before the looper has run the overlay's delayed check. The activity is then
        // destroyed, and idleFor lets that check run afterwards; it must not throw.
        ActivityController<MediaPlayerActivity> controller = open(0).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));// the overlay's check runs after 500 ms
        assertTrue(controller.get().isFinishing());
    }
}

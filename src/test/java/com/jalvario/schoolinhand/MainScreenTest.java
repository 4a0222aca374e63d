/*
 * Runs the log-in, tab and user-tab screens under Robolectric against a StubServer that is started
 * before each test and stopped after it. startMain and the log-in test build MainActivity and wait
 * until its tab bar has children before reading it. showTab then clicks a tab and checks which
 * single fragment became visible. The tests cover tab labels and fragment types, the user tab both
 * online and after the server is gone, the user tab's buttons, and a resume after AppContext's
 * cache is deleted.
 */
package com.jalvario.schoolinhand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvario.schoolinhand.modules.news.AlbumFragment;
import com.jalvario.schoolinhand.modules.news.AttendanceFragment;
import com.jalvario.schoolinhand.modules.news.Normal_NewsInfoFragment;
import com.jalvario.schoolinhand.modules.users.BabyAlbumActivity;
import com.jalvario.schoolinhand.modules.users.SetActivity;
import com.jalvario.schoolinhand.modules.users.TrendsActivity;
import com.jalvario.schoolinhand.modules.users.UserFragment;
import com.jalvario.schoolinhand.modules.vedios.VedioFragment;

import io.rong.imkit.RongIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** From the log-in to the tabs, and the user tab with its children and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Labels of the tab bar's children in screen order; each child is read as a TextView.
     */
    private static List<String> tabNames(MainActivity main) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Shows tab index and returns the one fragment then on screen. */
    private static Fragment showTab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        // Idling the main looper runs the pending fragment transaction, so visibility is current
        // when checked.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                // Fails if a second fragment is visible at the same time; the method returns null
                // when none is.
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    private static MainActivity startMain() throws InterruptedException {
        // Built without an Intent, so it relies on the log-in state that TestSupport.logIn set up
        // beforehand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildCount() > 0);
        return main;
    }

    @Test
    public void logInLeadsToOneTabPerSectionAndTheUserTab() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // The log-in screen must hand over to MainActivity itself.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TestSupport.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildCount() > 0);
        // Six labels in exactly this order; index 0 is not checked any further below.
        assertEquals(java.util.Arrays.asList("最新", "通知", "相册", "考勤", "视频", "我的"), tabNames(main));
        // The stored sections JSON must contain the quoted token s2.
        assertTrue(AppContext.getSharedPreferences("sections").contains("\"s2\""));
        assertTrue(showTab(main, 1) instanceof Normal_NewsInfoFragment);
        assertTrue(showTab(main, 2) instanceof AlbumFragment);
        assertTrue(showTab(main, 3) instanceof AttendanceFragment);
        assertTrue(showTab(main, 4) instanceof VedioFragment);
        assertTrue(showTab(main, 5) instanceof UserFragment);
    }

    @Test
    public void userTabShowsTheChildrenOnlineAndFromTheStoredAnswerOffline() throws Exception {
        TestSupport.logIn(server, "u1");
        MainActivity main = startMain();
        // The last tab is the user tab.
        showTab(main, tabNames(main).size() - 1);
        TestSupport.waitUntil(() -> ((ListView) main.findViewById(R.id.f_user_ChildList)).getAdapter() != null);
        assertEquals("王芳", ((TextView) main.findViewById(R.id.f_user_name)).getText().toString());
        // Exactly one child is expected for user u1.
        assertEquals(1, ((ListView) main.findViewById(R.id.f_user_ChildList)).getAdapter().getCount());
        // The user answer is kept in preferences and holds the child's name.
        assertTrue(AppContext.getSharedPreferences("user").contains("小明"));

        // With the server gone, a fresh MainActivity must still build all six tabs and the
        // one-child list, which then have to come from the data stored above.
        server.stop();
        MainActivity offline = startMain();
        assertEquals(6, tabNames(offline).size());
        showTab(offline, 5);
        TestSupport.waitUntil(() -> ((ListView) offline.findViewById(R.id.f_user_ChildList)).getAdapter() != null);
        assertEquals(1, ((ListView) offline.findViewById(R.id.f_user_ChildList)).getAdapter().getCount());
    }

    @Test
    public void userTabButtonsOpenTheirScreens() throws Exception {
        TestSupport.logIn(server, "u1");
        MainActivity main = startMain();
        showTab(main, 5);
        int[] buttons = {R.id.f_user_btnPhoto, R.id.f_user_btnPublish, R.id.f_user_btnCourse, R.id.f_user_btnSet};
        // Parallel to buttons: the photo and course buttons both open BabyAlbumActivity.
        Class<?>[] screens = {BabyAlbumActivity.class, TrendsActivity.class, BabyAlbumActivity.class, SetActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes what it returns, so each click is checked against its
            // own start.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.btnCustomerService).performClick();
        // The customer-service button must set the chat kit's service id and title, read back from
        // the RongIM instance.
        assertEquals("YOUR_CUSTOMER_SERVICE_ID", RongIM.getInstance().getCustomerServiceId());
        assertEquals("客服", RongIM.getInstance().getTitle());
    }

    @Test
    public void userTabResumesWithNoUserCached() throws Exception {
        TestSupport.logIn(server, "u1");
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> tabNames(controller.get()).size() == 6);
        showTab(controller.get(), 5);
        // Clears AppContext's cache while the user tab is showing; the user name must still be
        // shown after pause and resume.
        AppContext.deleteCache();
        controller.pause().resume();
        assertEquals("王芳", ((TextView) controller.get().findViewById(R.id.f_user_name)).getText().toString());
    }
}

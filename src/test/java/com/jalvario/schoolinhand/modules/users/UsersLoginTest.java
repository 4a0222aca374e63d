/*
 * Exercises LoginActivity and SettingPasswordActivity against the stub server that UsersTestBase
 * exposes as server. The login tests submit a phone and password through logInWith. They then wait
 * for the activity to finish or for a toast, and check the user and children cached in AppContext
 * and the next activity started. The password tests reuse one SettingPasswordActivity across calls
 * of changePassword. Local form checks show their toast synchronously, so it can be read at once,
 * while the server's verdict arrives later and is awaited.
 */
package com.jalvario.schoolinhand.modules.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.LoginActivity;
import com.jalvario.schoolinhand.MainActivity;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in (the user and children cached, then the main screen; a refused login says so) and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class UsersLoginTest extends UsersTestBase {

    /**
     * JUnit builds a new instance per test, so this starts null; the first changePassword in a
     * test creates it, and later calls reuse the same screen.
     */
    private SettingPasswordActivity screen;

    @Test
    public void loginCachesTheUserAndChildrenAndOpensTheMainScreen() throws Exception {
        LoginActivity login = logInWith("13800000001", "123456");
        // The activity finishes only once the login reply has been handled, so waiting here
        // ensures the cache has been written before it is read.
        TestSupport.waitUntil(login::isFinishing);
        assertEquals("王芳", AppContext.getAppUser().getName());
        assertEquals("小明", AppContext.getChild().get(0).getName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedLoginSaysSoAndStays() throws Exception {
        // Same phone with a different password, which the server refuses.
        LoginActivity login = logInWith("13800000001", "654321");
        TestSupport.waitUntil(() -> ShadowToast.showedToast("登录失败：手机号或密码错误"));
        // On refusal nothing is cached and no activity is started, and the login screen stays
        // open.
        assertFalse(login.isFinishing());
        assertNull(AppContext.getAppUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Fills the password screen of the logged-in u1 and submits it. */
    private void changePassword(String old, String password, String again) {
        // Logs in and opens the screen only on the first call; later calls just retype the three
        // fields.
        if (screen == null) {
            TestSupport.logIn(server, "u1");
            screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        }
        type(screen, R.id.password_old, old);
        type(screen, R.id.password_new, password);
        type(screen, R.id.password_new_again, again);
        screen.findViewById(R.id.password_succeed).performClick();
    }

    @Test
    public void passwordChecksComeBeforeTheServer() throws Exception {
        // Each local check toasts and stops before any request, in this order: an empty field, a
        // new password of five characters (six is the minimum), then a mismatched repeat.
        changePassword("123456", "", "");
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        changePassword("123456", "abc12", "abc12");
        assertEquals("新密码不能少于6位", ShadowToast.getTextOfLatestToast());
        changePassword("123456", "abcdef", "abcdeg");
        assertEquals("新密码两次输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // Only a form that passes every local check reaches the server, which refuses the wrong
        // old password; the screen stays open and the stored password is unchanged.
        changePassword("111111", "abcdef", "abcdef");
        TestSupport.waitUntil(() -> ShadowToast.showedToast("旧密码不正确"));
        assertFalse(screen.isFinishing());
        assertEquals("123456", server.find("users", "uuid", "u1").getString("password"));
    }

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        // A successful change toasts and closes the screen, so isFinishing marks when the server
        // has answered.
        changePassword("123456", "abcdef", "abcdef");
        TestSupport.waitUntil(screen::isFinishing);
        assertTrue(ShadowToast.showedToast("密码修改成功"));
        // Clears the local cache, so the following login must succeed with the new password.
        AppContext.deleteCache();
        LoginActivity login = logInWith("13800000001", "abcdef");
        TestSupport.waitUntil(login::isFinishing);
        assertEquals("u1", AppContext.getAppUser().getUuid());
    }
}

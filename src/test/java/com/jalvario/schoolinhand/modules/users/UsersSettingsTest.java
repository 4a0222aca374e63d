/*
 * Tests SetActivity, the settings screen, with u1 logged in and one child cached. It also covers
 * the back buttons of AgreeActivity and ActionActivity and the request handling of
 * SettingPasswordActivity. Navigation is read from Robolectric's record of started intents,
 * dialogs from ShadowDialog and toasts from ShadowToast. openCamera registers the Media provider
 * under the "media" authority before tapping the popup's camera item; UsersProfileTest reuses it.
 * Storage failure is provoked by a plain file that occupies the picture folder's name.
 */
package com.jalvario.schoolinhand.modules.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.LoginActivity;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.AppChildrenPackUp;
import com.jalvario.schoolinhand.util.SQLiteUtils;
import com.jalvario.schoolinhand.util.dialog.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Settings (its buttons, the update check, clearing the cache, log out, the portrait); ActionActivity. */
@RunWith(RobolectricTestRunner.class)
public class UsersSettingsTest extends UsersTestBase {


    @Before
    public void setUp() {
        TestSupport.logIn(server, "u1");
        cacheChildren("c1", "小明");
    }

    /**
     * setup() takes the screen to the resumed state, so its views and listeners are in place.
     */
    private static SetActivity open() {
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    /**
     * Returns the short class name when the started intent names a component, or the intent's data
     * address otherwise, as for the web button.
     */
    private static String clickAndNext(SetActivity set, int button) {
        set.findViewById(button).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        SetActivity set = open();
        // Each button starts the screen given; short class names are relative to the application
        // package, hence the leading dot.
        assertEquals(".modules.users.SettingPasswordActivity", clickAndNext(set, R.id.set_btnPassword));
        assertEquals(".modules.users.UpdateUserInoActivity", clickAndNext(set, R.id.updateUserInfo));
        assertEquals(".modules.users.ShuttleActivity", clickAndNext(set, R.id.set_shuttle));
        assertEquals(".modules.users.ActionActivity", clickAndNext(set, R.id.set_btnAction));
        assertEquals(".modules.users.AgreeActivity", clickAndNext(set, R.id.aa_agree));
        // The web button starts an intent with an address rather than a screen.
        assertEquals("http://www.schoolapp.example", clickAndNext(set, R.id.aa_web));
        set.findViewById(R.id.as_back).performClick();
        assertTrue(set.isFinishing());

        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class).setup().get();
        agree.findViewById(R.id.agree_back).performClick();
        assertTrue(agree.isFinishing());
        ActionActivity action = Robolectric.buildActivity(ActionActivity.class).setup().get();
        action.findViewById(R.id.action_back).performClick();
        assertTrue(action.isFinishing());

        // With no children cached, the pickup row is hidden.
        cacheChildren();
        assertEquals(View.GONE, open().findViewById(R.id.set_shuttle_LLayout).getVisibility());
    }

    @Test
    public void updateCheckSaysNewestOrOffersTheDownload() throws Exception {
        SetActivity set = open();
        // With no newer version on the server, the check only toasts and opens no dialog.
        set.findViewById(R.id.set_btnUpdate).performClick();
        TestSupport.waitUntil(() -> ShadowToast.showedToast("已是最新版本"));
        assertNull(ShadowDialog.getLatestDialog());

        // A version row with versionCode 2 makes the next check offer a download. Confirming it
        // opens that file under the server's /files/ path.
        JSONObject newer = new JSONObject();
        newer.put("versionCode", 2);
        newer.put("versionName", "1.1");
        newer.put("file", "schoolinhand-1.1.apk");
        server.table("apkVersions").add(newer);
        set.findViewById(R.id.set_btnUpdate).performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("http://127.0.0.1:" + server.port() + "/files/schoolinhand-1.1.apk",
                shadowOf(set).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
        SetActivity set = open();
        // Writes 3 * 1024 bytes into the cache folder, so the size in the dialog title begins with
        // 3.
        File cached = new File(set.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        set.findViewById(R.id.set_clearCache).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.title_text);
        assertTrue(title.getText().toString().startsWith("当前可清理缓存3"));
        // Confirming deletes the file and retitles the same dialog, so the same title view is read
        // again.
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(cached.exists());
        assertEquals("清除成功!", title.getText().toString());
    }

    @Test
    public void logoutClearsTheCachesAndReturnsToLogin() {
        // Seeds each cache that logout must empty: a stored pickup person and a sections
        // preference, alongside the logged-in user and child.
        AppChildrenPackUp pickup = new AppChildrenPackUp();
        pickup.setUuid("p1");
        SQLiteUtils.saveShuttle(new ArrayList<AppChildrenPackUp>(Arrays.asList(pickup)));
        AppContext.saveSharedPreferences("sections", "[]");
        SetActivity set = open();
        set.findViewById(R.id.set_btnLogout).performClick();
        assertNull(AppContext.getAppUser());
        assertTrue(AppContext.getChild().isEmpty());
        assertTrue(SQLiteUtils.getAllAppChildrenPackUp().isEmpty());
        assertEquals("", AppContext.getSharedPreferences("sections"));
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(set.isFinishing());
    }

    @Test
    public void aNewPortraitIsUploadedForTheUser() throws Exception {
        SetActivity set = open();
        // The portrait upload completes later; success toasts and closes the settings screen, so
        // isFinishing marks the end.
        takePortrait(set, R.id.set_updateProitear);
        TestSupport.waitUntil(set::isFinishing);
        assertTrue(ShadowToast.showedToast("更换成功"));
        String portrait = server.find("users", "uuid", "u1").getString("portrait");
        // The stored portrait holds "/files/" followed by the file name, and the name starts 7
        // characters after that marker. For ".../files/a.jpg" it yields "a.jpg", which must exist
        // on the server.
        assertNotNull(server.file(portrait.substring(portrait.indexOf("/files/") + 7)));
        // The static portraitPath is set once a photo has been taken successfully.
        assertNotNull(SetActivity.portraitPath);
    }

    /**
     * Opens a fresh password screen and submits a change from 123456 to abcdef; the first call in
     * a test relies on u1's password still being 123456.
     */
    private static SettingPasswordActivity changePassword() {
        SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        type(screen, R.id.password_old, "123456");
        type(screen, R.id.password_new, "abcdef");
        type(screen, R.id.password_new_again, "abcdef");
        screen.findViewById(R.id.password_succeed).performClick();
        return screen;
    }

    @Test
    public void thePasswordsStayOutOfTheAddressAndAFailureClosesTheSpinner() throws Exception {
        SettingPasswordActivity screen = changePassword();
        TestSupport.waitUntil(screen::isFinishing);
        // Every file in Volley's disk cache is scanned, and none may contain the new password as
        // text, as it would if the password were part of a cached request's address.
        for (File cached : new File(screen.getCacheDir(), "volley").listFiles()) {
            assertFalse(new String(Files.readAllBytes(cached.toPath()), "UTF-8").contains("abcdef"));
        }
        server.api("/api/updateUser", null); // the server fails the call: an error with no message
        screen = changePassword();
        // The failed call must dismiss the progress dialog and leave the screen open.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    /** The media provider the camera's intent passes its photo file through: it hands the file's address back. */
    public static class Media extends ContentProvider {
        /**
         * Answers every call by wrapping the given path as a file Uri under EXTRA_STREAM; the
         * other methods do nothing.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
        /**
         * Returning true reports the provider as loaded.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps the portrait control and "拍照" in the popup. */
    static void openCamera(Activity activity, int portraitControl) {
        // Media must be registered before the click, so the camera flow finds a provider under the
        // "media" authority.
        Robolectric.setupContentProvider(Media.class, "media");
        activity.findViewById(portraitControl).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
    }

    @Test
    public void aCancelledPhotoLeavesThePortrait() {
        SetActivity set = open();
        openCamera(set, R.id.set_updateProitear);
        // A cancelled result with no data stores no portrait path.
        ShadowActivity shadow = shadowOf(set);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(SetActivity.portraitPath);
    }

    @Test
    public void aPortraitThatCannotBeStoredSaysSo() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "schoolpicture");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // storage unusable: a file holds the folder's name
        SetActivity set = open();
        openCamera(set, R.id.set_updateProitear);
        // Opening the camera already fails with the change-failed toast.
        assertEquals("更换失败", ShadowToast.getTextOfLatestToast());
        takePortrait(set, R.id.set_updateProitear);
        // takePortrait's attempt adds a second toast, and still no path is stored.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(SetActivity.portraitPath);
    }
}

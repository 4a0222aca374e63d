package com.jalvario.schoolinhand.modules.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 13: settings (its buttons, the update check, clearing the cache, log out, the portrait); ActionActivity. */
@RunWith(RobolectricTestRunner.class)
public class UsersSettingsTest extends UsersTestBase {


    @Before
    public void setUp() {
        TestSupport.logIn(server, "u1");
        cacheChildren("c1", "小明");
    }

    private static SetActivity open() {
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    private static String clickAndNext(SetActivity set, int button) {
        set.findViewById(button).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        SetActivity set = open();
        assertEquals(".modules.users.SettingPasswordActivity", clickAndNext(set, R.id.set_btnPassword));
        assertEquals(".modules.users.UpdateUserInoActivity", clickAndNext(set, R.id.updateUserInfo));
        assertEquals(".modules.users.ShuttleActivity", clickAndNext(set, R.id.set_shuttle));
        assertEquals(".modules.users.ActionActivity", clickAndNext(set, R.id.set_btnAction));
        assertEquals(".modules.users.AgreeActivity", clickAndNext(set, R.id.aa_agree));
        assertEquals("http://www.schoolapp.example", clickAndNext(set, R.id.aa_web));
        set.findViewById(R.id.as_back).performClick();
        assertTrue(set.isFinishing());

        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class).setup().get();
        agree.findViewById(R.id.agree_back).performClick();
        assertTrue(agree.isFinishing());
        ActionActivity action = Robolectric.buildActivity(ActionActivity.class).setup().get();
        action.findViewById(R.id.action_back).performClick();
        assertTrue(action.isFinishing());

        cacheChildren();
        assertEquals(View.GONE, open().findViewById(R.id.set_shuttle_LLayout).getVisibility());
    }

    @Test
    public void updateCheckSaysNewestOrOffersTheDownload() throws Exception {
        SetActivity set = open();
        set.findViewById(R.id.set_btnUpdate).performClick();
        TestSupport.waitUntil(() -> ShadowToast.showedToast("已是最新版本"));
        assertNull(ShadowDialog.getLatestDialog());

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
        File cached = new File(set.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        set.findViewById(R.id.set_clearCache).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.title_text);
        assertTrue(title.getText().toString().startsWith("当前可清理缓存3"));
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(cached.exists());
        assertEquals("清除成功!", title.getText().toString());
    }

    @Test
    public void logoutClearsTheCachesAndReturnsToLogin() {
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
        takePortrait(set, R.id.set_updateProitear);
        TestSupport.waitUntil(set::isFinishing);
        assertTrue(ShadowToast.showedToast("更换成功"));
        String portrait = server.find("users", "uuid", "u1").getString("portrait");
        assertNotNull(server.file(portrait.substring(portrait.indexOf("/files/") + 7)));
        assertNotNull(SetActivity.portraitPath);
    }
}

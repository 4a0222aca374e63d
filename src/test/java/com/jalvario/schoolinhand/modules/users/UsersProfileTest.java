/*
 * Exercises UpdateUserInoActivity, the profile editor, for u1 with two children. setUp adds a
 * second child c2 to the server, logs in, caches both children and opens the screen. check types
 * one bad value, submits, reads the refusal toast and then restores the field, so each check
 * starts from an otherwise valid form. The save tests verify what reached the server, either in
 * its users table or by logging in again and reading the user and children cached by that login.
 */
package com.jalvario.schoolinhand.modules.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.LoginActivity;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.AppChild;
import com.jalvario.schoolinhand.domain.AppUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Editing the profile: the field checks, each child's relation, the birthday picker, the portrait, saving. */
@RunWith(RobolectricTestRunner.class)
public class UsersProfileTest extends UsersTestBase {

    private UpdateUserInoActivity screen;

    @Before
    public void setUp() {
        // c2 belongs to u1 and has an empty relation, which adds a second relation row to the
        // screen.
        JSONObject second = JSON.parseObject("{\"uuid\":\"c2\",\"parentId\":\"u1\",\"name\":\"小红\",\"gender\":0,\"relationShip\":\"\"}");
        server.table("children").add(second);
        TestSupport.logIn(server, "u1");
        // Children are cached from the server table in its order, so relation row 0 belongs to c1
        // and row 1 to c2.
        AppContext.saveChild(new ArrayList<AppChild>(JSON.parseArray(server.table("children").toJSONString(), AppChild.class)));
        screen = Robolectric.buildActivity(UpdateUserInoActivity.class).setup().get();
    }

    /**
     * Each child's row inside chile_relationship_LLayout holds that child's relation spinner.
     */
    private Spinner relation(int child) {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.chile_relationship_LLayout);
        return (Spinner) rows.getChildAt(child).findViewById(R.id.child_relationship);
    }

    private void check(int field, String text, String refusal) {
        String before = text(screen, field);
        type(screen, field, text);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // Restoring the old text keeps a refusal confined to the field under test, so the next
        // check fails only on its own field.
        type(screen, field, before);
    }

    @Test
    public void eachFieldIsCheckedAndEmptyAddressAndEmailPass() throws Exception {
        assertEquals("王芳", text(screen, R.id.userName));
        // The first child's stored relation preselects its spinner.
        assertEquals("妈妈", relation(0).getSelectedItem());
        // Name and nickname refuse empty text, spaces and punctuation, the address refuses '#',
        // and the email must be well formed.
        check(R.id.userName, "", "姓名不允许为空或出现特殊字符");
        check(R.id.userName, "王 芳", "姓名不允许为空或出现特殊字符");
        check(R.id.nickName, "芳芳!", "昵称不允许为空或出现特殊字符");
        check(R.id.address, "海淀区#1", "地址不允许出现特殊字符");
        check(R.id.email, "wangfang", "邮箱格式不正确");
        // No refused submit reached the server, so the stored address is unchanged.
        assertEquals("北京市海淀区", server.find("users", "uuid", "u1").getString("address"));

        // Empty address and email pass the checks and are saved as empty strings.
        type(screen, R.id.address, "");
        type(screen, R.id.email, "");
        screen.findViewById(R.id.submit).performClick();
        TestSupport.waitUntil(() -> ShadowToast.showedToast("保存成功"));
        assertEquals("", server.find("users", "uuid", "u1").getString("address"));
    }

    @Test
    public void aChangedProfileComesBackFromTheServer() throws Exception {
        // Before saving, the cached portrait is a local path starting with '/'. After a fresh
        // login it is the server's /files/ address, which shows the upload replaced it.
        takePortrait(screen, R.id.userPortrait_RLayout);
        type(screen, R.id.userName, "王小芳");
        ((Spinner) screen.findViewById(R.id.gender)).setSelection(1);
        // The spinner indexes chosen here read back from the server as 爸爸 for the first child and
        // 奶奶 for the second.
        relation(0).setSelection(0);
        relation(1).setSelection(3);
        screen.findViewById(R.id.birthday_RLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so month 4 is written as 05.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-20", text(screen, R.id.birthday));
        screen.findViewById(R.id.submit).performClick();
        TestSupport.waitUntil(() -> ShadowToast.showedToast("保存成功"));
        assertTrue(AppContext.getAppUser().getPortrait().startsWith("/"));

        // Clears the cache and logs in again, so the checked values come from the server.
        AppContext.deleteCache();
        LoginActivity login = logInWith("13800000001", "123456");
        TestSupport.waitUntil(login::isFinishing);
        AppUser user = AppContext.getAppUser();
        assertEquals("王小芳", user.getName());
        assertEquals(1, user.getGender());
        assertEquals("1990-05-20", user.getBirth());
        assertTrue(user.getPortrait().startsWith("http://127.0.0.1:" + server.port() + "/files/"));
        assertEquals("爸爸", AppContext.getChild().get(0).getRelationShip());
        assertEquals("奶奶", AppContext.getChild().get(1).getRelationShip());
    }

    @Test
    public void aCancelledPhotoIsNotUploaded() throws Exception {
        // Cancelling the camera with no data leaves no photo. Saving still succeeds, and the
        // portrait stays empty in both the cache and the server.
        UsersSettingsTest.openCamera(screen, R.id.userPortrait_RLayout);
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.submit).performClick();
        TestSupport.waitUntil(() -> ShadowToast.showedToast("保存成功"));
        assertEquals("", AppContext.getAppUser().getPortrait());
        assertEquals("", server.find("users", "uuid", "u1").getString("portrait"));
    }
}

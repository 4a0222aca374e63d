/*
 * Base for the users tests. JUnit fills the server field from TestSupport before every test and
 * stops that server after it. The static helpers act on screens the way a user would: clicks,
 * typed text and activity results faked through Robolectric's shadows. cacheChildren instead
 * writes the child list straight into AppContext.
 */
package com.jalvario.schoolinhand.modules.users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvario.schoolinhand.AppContext;
import com.jalvario.schoolinhand.LoginActivity;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.AppChild;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import server.StubServer;

/** The users tests' stub server (started before each test, stopped after) and their shared steps. */
abstract class UsersTestBase {

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the portrait control, "从相册中选择" in the popup, and answers the gallery and the crop screen with a picture. */
    static void takePortrait(Activity activity, int portraitControl) {
        activity.findViewById(portraitControl).performClick();
        // The popup is the latest one the application opened; tapping its photo item starts the
        // gallery request for a result.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Answers the gallery with a content Uri, and the activity replies by starting the crop
        // screen. The gallery result must therefore be delivered before the next
        // started-for-result intent is read.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answer carries the picture itself in the data extra: a 16 by 16 bitmap filled
        // with one opaque colour.
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3F8FD2);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /** Types phone and password into the login screen and taps login. */
    static LoginActivity logInWith(String phone, String password) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // fields exist before text goes in. The click only starts the login; waiting for its
        // outcome is left to the caller.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /** Caches the children as LoginActivity does. */
    static void cacheChildren(String... uuidAndNames) {
        ArrayList<AppChild> children = new ArrayList<AppChild>();
        // Arguments come in pairs, uuid then name: cacheChildren("c1", "小明", "c2", "小红") caches
        // two children. An odd count throws ArrayIndexOutOfBoundsException on the last uuid, and
        // no arguments saves an empty list.
        for (int i = 0; i < uuidAndNames.length; i += 2) {
            AppChild child = new AppChild();
            child.setUuid(uuidAndNames[i]);
            child.setName(uuidAndNames[i + 1]);
            children.add(child);
        }
        AppContext.saveChild(children);
    }
}

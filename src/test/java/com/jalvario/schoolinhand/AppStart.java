/*
 * Drives the launcher and log-in screens under Robolectric and prints, rather than asserts, what
 * the following screens show, so it reports state without failing on unexpected text. Robolectric
 * records started activities without launching them, so each screen's started Intent is passed
 * into the next buildActivity call.
 */
package com.jalvario.schoolinhand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, against the stub server the README starts (the server_url setting):
 * the launcher from the manifest, a log-in with -Dphone/-Dpassword (a user of the data file), then prints what the
 * main screen and the user tab show. Not part of the test suite: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity in this package that answers MAIN/LAUNCHER; get(0) throws if
        // none does.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("launcher: " + launcher.activityInfo.name + ", server: " + App.serverUrl);
        @SuppressWarnings("unchecked")
        Activity login = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), launch).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(System.getProperty("phone", "13800000001"));
        ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", "123456"));
        login.findViewById(R.id.login_btn).performClick();
        // A one-element array lets the lambda store the Intent it finds, because captured locals
        // must be effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the wait ends on the first
        // start after the click.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        TestSupport.waitUntil(() -> tabs.getChildCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.append(i > 0 ? " | " : "").append(((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("main screen tabs: " + names);

        // The last tab is taken as the user tab; the wait also covers the list view not yet being
        // in the hierarchy, hence the null check.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.f_user_ChildList) != null
                && ((ListView) main.findViewById(R.id.f_user_ChildList)).getAdapter() != null);
        ListView children = (ListView) main.findViewById(R.id.f_user_ChildList);
        System.out.println("user tab: " + ((TextView) main.findViewById(R.id.f_user_name)).getText()
                + ", " + ((TextView) main.findViewById(R.id.f_user_phone)).getText());
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            // Rows are inflated straight from the adapter, so every child is printed even if the
            // list has not laid them out.
            ViewGroup row = (ViewGroup) children.getAdapter().getView(i, null, children);
            System.out.println("  " + ((TextView) row.findViewById(R.id.f_user_baby_name)).getText());
        }
    }
}

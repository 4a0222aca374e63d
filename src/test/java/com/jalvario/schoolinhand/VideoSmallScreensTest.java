/*
 * Starts PlayActivity and PublicServiceInfoActivity under Robolectric and checks one visible
 * effect of each: a log line that carries the device's hardware code, and the single layout that
 * ends up in the content frame.
 */
package com.jalvario.schoolinhand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvario.schoolinhand.modules.news.PlayActivity;
import com.jalvario.schoolinhand.rongyun.activity.PublicServiceInfoActivity;
import com.videogo.util.LocalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** PlayActivity and PublicServiceInfoActivity started as the code expects. */
@RunWith(RobolectricTestRunner.class)
public class VideoSmallScreensTest {

    @Test
    public void playPageLogsTheDeviceCode() {
        Robolectric.setupActivity(PlayActivity.class);
        // The expected message is the literal prefix followed directly by the code LocalInfo
        // reports, with no separator, so any change to the logged prefix breaks the match.
        String expected = "mLocalInfo.getHardwareCode();" + LocalInfo.getInstance().getHardwareCode();
        assertTrue(ShadowLog.getLogsForTag("schoolinhand").stream().anyMatch(log -> log.msg.equals(expected)));
    }

    /** BaseActivity with a 0 res id leaves the layout to the subclass. */
    @Test
    public void publicServiceInfoShowsItsOwnLayout() {
        PublicServiceInfoActivity activity = Robolectric.setupActivity(PublicServiceInfoActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // The check uses getClass, not instanceof, so the root must be a LinearLayout exactly; a
        // subclass of it would fail.
        assertEquals(LinearLayout.class, content.getChildAt(0).getClass());
    }
}

/*
 * Tests ShuttleActivity and AddShuttleActivity against the stub server's packups table.
 * ShuttleActivity lists pickup persons as two grids inside a ListView: row 0 holds the common
 * group and row 1 the temporary group. AddShuttleActivity adds a person. setUp logs in as u1 and
 * caches the single child c1. Rows put straight into the server show up once the activity is
 * paused and resumed. The tiles helper flattens a grid adapter into names, so expected groups read
 * as plain lists. The add tests submit repeatedly, reading the toast of the one check that fails
 * each time. They then attach a portrait and wait for the activity to finish after the upload.
 */
package com.jalvario.schoolinhand.modules.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvario.schoolinhand.R;
import com.jalvario.schoolinhand.TestSupport;
import com.jalvario.schoolinhand.domain.AppChildrenPackUp;
import com.jalvario.schoolinhand.util.DateUtils;
import com.jalvario.schoolinhand.util.dialog.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import server.StubServer;

/** Pickup persons (common and temporary groups, add tiles, long-press delete, offline) and adding one. */
@RunWith(RobolectricTestRunner.class)
public class UsersPickupTest extends UsersTestBase {

    /**
     * Today's end as the server stores it: the date text from DateUtils.currentTime() followed by
     * 23:59:59, computed once when the class loads.
     */
    private static final String TODAY_END = DateUtils.currentTime() + " 23:59:59";

    @Before
    public void setUp() {
        TestSupport.logIn(server, "u1");
        cacheChildren("c1", "小明");
    }

    /**
     * Adds a row straight to the server for child c1, using the name as the uuid as well. cId
     * lists child uuids, each followed by ';'. Type 0 rows land in the common group and type 1
     * rows in the temporary group.
     */
    private void addToServer(String name, int type, String endTime) {
        JSONObject row = new JSONObject();
        row.put("uuid", name);
        row.put("cId", "c1;");
        row.put("type", type);
        row.put("name", name);
        row.put("endTime", endTime);
        server.table("packups").add(row);
    }

    /**
     * Asks the outer list's adapter for the view of row group with no view to recycle, so a new
     * view is built from the adapter's current data on every call.
     */
    private static GridView group(ShuttleActivity shuttle, int group) {
        ListView list = (ListView) shuttle.findViewById(R.id.listView);
        return (GridView) list.getAdapter().getView(group, null, list).findViewById(R.id.common_gridView);
    }

    /** A group's tiles: the persons' names, "+" and the group for an add tile. */
    private static List<String> tiles(ShuttleActivity shuttle, int group) {
        GridView grid = group(shuttle, group);
        List<String> tiles = new ArrayList<String>();
        // Items of type 3 are add tiles, whose name is their group label; in the common group such
        // a tile is listed as "+常用".
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            AppChildrenPackUp tile = (AppChildrenPackUp) grid.getAdapter().getItem(i);
            tiles.add(tile.getType() == 3 ? "+" + tile.getName() : tile.getName());
        }
        return tiles;
    }

    /**
     * The list's adapter is set only when loading completes, which can be after setup() returns,
     * so this waits for it. The controller is returned so that tests can pause and resume the
     * activity.
     */
    private static ActivityController<ShuttleActivity> openShuttle() throws Exception {
        ActivityController<ShuttleActivity> controller = Robolectric.buildActivity(ShuttleActivity.class).setup();
        TestSupport.waitUntil(() -> ((ListView) controller.get().findViewById(R.id.listView)).getAdapter() != null);
        return controller;
    }

    @Test
    public void groupsShowAddTilesUntilFullAndOnlyTodaysTemporaryPerson() throws Exception {
        ActivityController<ShuttleActivity> controller = openShuttle();
        ShuttleActivity shuttle = controller.get();
        // At first the server holds one common person and no temporary one. The common group
        // therefore shows that person plus its add tile, and the temporary group shows only its
        // add tile.
        assertEquals(Arrays.asList("王强", "+常用"), tiles(shuttle, 0));
        assertEquals(Arrays.asList("+临时"), tiles(shuttle, 1));

        // Two more common persons, plus two temporary ones: one ending today and one whose end
        // time has passed.
        addToServer("赵一", 0, "");
        addToServer("钱二", 0, "");
        addToServer("孙三", 1, TODAY_END);
        addToServer("李四", 1, "2015-03-01 23:59:59");
        // Pausing and resuming makes the activity fetch the persons again.
        controller.pause().resume();
        // Three common persons fill the group, so its add tile disappears and the size becomes 3.
        // The names are compared as a set, so the check does not depend on order.
        TestSupport.waitUntil(() -> tiles(shuttle, 0).size() == 3);
        assertEquals(new HashSet<String>(Arrays.asList("王强", "赵一", "钱二")), new HashSet<String>(tiles(shuttle, 0)));
        // One temporary person already fills that group, and the one whose end time has passed is
        // left out.
        assertEquals(Arrays.asList("孙三"), tiles(shuttle, 1));
    }

    @Test
    public void anAddTileOpensItsGroupAndALongPressDeletes() throws Exception {
        ShuttleActivity shuttle = openShuttle().get();
        GridView temporary = group(shuttle, 1);
        // Position 0 of the empty temporary group is its add tile; clicking it starts the add
        // screen with the extra type set to 临时.
        temporary.getOnItemClickListener().onItemClick(temporary, null, 0, 0);
        assertEquals("临时", shadowOf(shuttle).getNextStartedActivity().getStringExtra("type"));

        GridView common = group(shuttle, 0);
        // Position 0 of the common group is the stored person. Long-pressing it opens a confirm
        // dialog that names the person, and confirming deletes the row on the server, leaving only
        // the add tile.
        common.getOnItemLongClickListener().onItemLongClick(common, null, 0, 0);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除<王强>接送人？", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();
        TestSupport.waitUntil(() -> tiles(shuttle, 0).equals(Arrays.asList("+常用")));
        assertTrue(server.rows("packups").isEmpty());
    }

    @Test
    public void offlineTheStoredPersonsAreShown() throws Exception {
        // A first open while the server is up stores the fetched persons locally.
        openShuttle();
        // With the server stopped, the next open's fetch fails and the stored persons are still
        // shown.
        server.stop();
        assertEquals(Arrays.asList("王强", "+常用"), tiles(openShuttle().get(), 0)); // the fetch fails
        // With no active network the activity shows the stored persons straight after setup(),
        // with no wait for an adapter.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        ShuttleActivity offline = Robolectric.buildActivity(ShuttleActivity.class).setup().get();
        assertEquals(Arrays.asList("王强", "+常用"), tiles(offline, 0));
    }

    private static AddShuttleActivity openAdd(String type) {
        // The extra type chooses the group, 常用 or 临时, that the new person joins.
        return Robolectric.buildActivity(AddShuttleActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Fills the name and phone fields through the base class's type helper, then presses the add
     * button.
     */
    private static void submit(AddShuttleActivity add, String name, String phone) {
        type(add, R.id.shuttle_username, name);
        type(add, R.id.shuttle_phone, phone);
        add.findViewById(R.id.as_add).performClick();
    }

    @Test
    public void anAddedCommonPersonIsCheckedUploadedAndAppearsInItsGroup() throws Exception {
        // The common form hides the time row.
        AddShuttleActivity add = openAdd("常用");
        assertEquals("常用接送人", text(add, R.id.shuttle_text));
        assertEquals(View.GONE, add.findViewById(R.id.time_LLayout).getVisibility());
        // The checks run in a fixed order: a name over four characters, an empty name, a short
        // phone, then a missing portrait. Each submit is stopped by the first check that fails.
        submit(add, "赵小六六六", "13900000066");
        assertEquals("姓名不能大于4个字符", ShadowToast.getTextOfLatestToast());
        submit(add, "", "13900000066");
        assertEquals("姓名不允许为空或出现特殊字符", ShadowToast.getTextOfLatestToast());
        submit(add, "赵六", "1390000");
        assertEquals("手机号不允许为空或格式不正确", ShadowToast.getTextOfLatestToast());
        submit(add, "赵六", "13900000066");
        assertEquals("请添加接送人头像", ShadowToast.getTextOfLatestToast());

        // Each cached child gets a checkbox in childer_LLayout; ticking it adds a relation label
        // for that child.
        CheckBox child = (CheckBox) ((LinearLayout) add.findViewById(R.id.childer_LLayout)).getChildAt(0);
        child.setChecked(true);
        assertEquals("与小明的关系", text(add, R.id.relationship_text));

        // With a portrait taken, the last check passes and this submit uploads.
        takePortrait(add, R.id.portrait);
        submit(add, "赵六", "13900000066");
        TestSupport.waitUntil(add::isFinishing);
        JSONObject row = server.find("packups", "name", "赵六");
        // Type 0 marks a common person, and cId lists only the ticked child. endTime is today's
        // end even for a common person.
        assertEquals(0, row.getIntValue("type"));
        assertEquals("c1;", row.getString("cId"));
        assertEquals("爸爸", row.getString("relationShip"));
        assertEquals(TODAY_END, row.getString("endTime"));
        assertTrue(tiles(openShuttle().get(), 0).contains("赵六"));
    }

    @Test
    public void onlyTheTickedChildIsLinkedAndARefusedTokenIsReported() throws Exception {
        // Two children cached in the order c1, c2 give two checkboxes in that order.
        cacheChildren("c1", "小明", "c2", "小红");
        AddShuttleActivity add = openAdd("常用");
        ((CheckBox) ((LinearLayout) add.findViewById(R.id.childer_LLayout)).getChildAt(1)).setChecked(true);
        takePortrait(add, R.id.portrait);
        submit(add, "赵六", "13900000066");
        TestSupport.waitUntil(add::isFinishing);
        // Only the second box was ticked, so cId names c2 alone.
        assertEquals("c2;", server.find("packups", "name", "赵六").getString("cId"));

        // Replaces the token endpoint with one that always fails with status 500, so the next
        // upload cannot obtain a token.
        server.api("/api/uploadPickUpToken", params -> {
            throw new StubServer.Refusal(500, "忙");
        });
        AddShuttleActivity refused = openAdd("常用");
        takePortrait(refused, R.id.portrait);
        submit(refused, "钱七", "13900000077");
        // A refused token shows the retry toast and dismisses the progress dialog.
        TestSupport.waitUntil(() -> "请求Token失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withAFileForThePictureFolderThePortraitIsRefused() throws Exception {
        // A plain file where the picture folder belongs makes that folder unusable.
        File folder = new File(Environment.getExternalStorageDirectory(), "schoolpicture");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        AddShuttleActivity add = openAdd("常用");
        // The camera item in the popup and takePortrait both end in the same storage toast.
        add.findViewById(R.id.portrait).performClick();
        shadowOf(add.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        assertEquals("内存卡不可用", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts first means the second assertion can only pass on a toast from
        // takePortrait.
        ShadowToast.reset();
        takePortrait(add, R.id.portrait);
        assertEquals("内存卡不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddedTemporaryPersonFillsTheTemporaryGroup() throws Exception {
        AddShuttleActivity add = openAdd("临时");
        assertEquals("临时接送人", text(add, R.id.shuttle_text));
        // A temporary person defaults to today, shown as valid for the current day only.
        assertEquals(DateUtils.currentTime() + "(仅限当日)", text(add, R.id.shuttle_time));
        add.findViewById(R.id.shuttle_time).performClick();
        // Runs pending main-looper tasks so the picker dialog is showing before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months are zero-based, so month 11 appears as 12 in the field.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-12-24", text(add, R.id.shuttle_time));
        takePortrait(add, R.id.portrait);
        submit(add, "孙七", "13900000077");
        TestSupport.waitUntil(add::isFinishing);
        // The new temporary person fills that group, so no add tile is listed.
        assertEquals(Arrays.asList("孙七"), tiles(openShuttle().get(), 1));
    }
}

/*
 * Drives MainActivity and OutletDetailActivity through real touches, menu items and dialogs, then
 * checks three places after each action: the screen, the outlet rows stored under PDU 1, and the
 * control values held by the StandIns agent. Screens only queue SaveService starts; runService
 * waits until one is queued and then runs them all on the test thread, so each action is followed
 * by runService before its result is awaited. The agent is restarted before every test, so its
 * values start from its data file. Helpers measure and lay out the window at 1280 by 800 before
 * touching or reading grid rows, because an AdapterView has no child views until it is laid out.
 * Status 1 means on and 2 means off, both on the agent and in the stored rows.
 */
package com.obrira.pduman.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrira.pduman.MyApplication;
import com.obrira.pduman.R;
import com.obrira.pduman.StandInTest;
import com.obrira.pduman.TestUtil;
import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.OutletProcessor;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.provider.Contract;
import com.obrira.pduman.service.StartedServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.snmp4j.smi.OctetString;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.PduAgent;
import standin.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7-11 from the launcher screen against the stand-in PDU: outlet panel, tap, selection mode,
 * all-outlets menu, outlet detail; plus the offline tap and commands the PDU does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class OutletJobsTest extends StandInTest {

    /** A fresh stand-in PDU (values of its data file) for every test. */
    @Before
    public void restartStandIns() throws Exception {
        // Stop then start, so values changed on the agent by an earlier test do not carry over.
        StandIns.stop();
        StandIns.start();
    }

    /**
     * load is in tenths of an amp, going by the expected texts: 23 shows as "2.3 amps", 85 as "8.5
     * amps" and 100 as "10.0 amps". Near-overload is 8 and overload is 10, so 8.5 gets the
     * near_overload colour and 10.0 gets overload. The tests use the community "private" for a PDU
     * that answers and "public" for one that does not.
     */
    private static void store(String name, int load, boolean online, String community) {
        PduBean pdu = new PduBean();
        pdu.setName(name);
        pdu.setIp("127.0.0.1");
        pdu.setPort(StandIns.agent().getPort());
        pdu.setCommunity(community);
        pdu.setOutletNumber(8);
        pdu.setCurrentLoad(load);
        pdu.setNearOverLoad(8);
        pdu.setOverLoad(10);
        pdu.setOnline(online);
        new PduProcessor(MyApplication.getInstance()).insert(pdu);
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Exact 1280 by 800 specs give every test the same layout, so getChildAt(pos) finds the
        // same row each time.
        decor.layout(0, 0, 1280, 800);
    }

    /** The launcher with its PDU list loaded. */
    private static ActivityController<MainActivity> launch(int rows) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        // Waits until the loader has filled the list with the expected number of PDU rows.
        TestUtil.waitFor(() -> list.getCount() == rows);
        layout(controller.get());
        return controller;
    }

    private static void select(Activity activity, int row) {
        ListView list = activity.findViewById(android.R.id.list);
        // Clicks with the row's own view, position and id, as a touch on that row would.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /** Outlets 1-8 of the first PDU, all on, stored as if fetched before. */
    private static void storeOutlets() {
        PduBean pdu = new PduBean();
        // Only the id is set; it matches the first stored PDU, which the stored helper queries as
        // "pdu = 1".
        pdu.setId(1);
        ArrayList<OutletBean> outlets = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            OutletBean outlet = new OutletBean();
            outlet.setNumber(i);
            outlet.setName("Outlet " + i);
            outlet.setStatus(1);
            outlets.add(outlet);
        }
        new OutletProcessor(MyApplication.getInstance()).bulkInsert(pdu, outlets, false);
    }

    /** Selects the first PDU; with no outlets stored the panel fetches them. */
    private static ActivityController<MainActivity> showOutlets() throws Exception {
        // Decided before launch: when outlets are already stored the panel shows them without a
        // fetch, and runService would then wait 20 seconds for a start that never comes and fail
        // its assertion.
        boolean fetch = stored("status").length == 0;
        ActivityController<MainActivity> controller = launch(1);
        select(controller.get(), 0);
        if (fetch) runService();
        GridView grid = controller.get().findViewById(R.id.list_outlet);
        TestUtil.waitFor(() -> grid.getCount() == 8);
        return controller;
    }

    /** Waits until the screens start SaveService, then runs what they started. */
    private static void runService() throws Exception {
        // peek leaves the intent queued, so runAll still finds and runs it.
        TestUtil.waitFor(() -> shadowOf(MyApplication.getInstance()).peekNextStartedService() != null);
        StartedServices.runAll();
    }

    /** Text of view id in grid row pos, after a fresh layout. */
    private static String row(Activity activity, int pos, int id) {
        // Lays out again so the grid's children match its current data before the text is read.
        layout(activity);
        GridView grid = activity.findViewById(R.id.list_outlet);
        return ((TextView) grid.getChildAt(pos).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger on grid row pos for ms milliseconds (a tap, or a long press). */
    private static void press(Activity activity, int pos, long ms) {
        layout(activity);
        GridView grid = activity.findViewById(R.id.list_outlet);
        View child = grid.getChildAt(pos);
        // Five pixels inside the row's top left corner, so both events hit that row.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down for ms of looper time: 0 gives a tap, and 1000 passes the
        // long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, x, y, 0));
        // Idles afterwards so the click handling that the grid posts after the up event runs
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A pull down on a pull-to-refresh layout, as a finger would do it. */
    private static void pull(View layout) {
        float x = layout.getWidth() / 2f;
        // Down near the top, a small move, then a move to the bottom edge that the up repeats,
        // giving a pull the full height of the layout; event times are 0 to 3.
        float[] ys = {1, 40, layout.getHeight() - 1, layout.getHeight() - 1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], x, ys[i], 0));
        }
    }

    /** Opens the outlet detail screen from the details button of grid row pos. */
    private static ActivityController<OutletDetailActivity> openDetail(MainActivity activity, int pos) throws Exception {
        layout(activity);
        GridView grid = activity.findViewById(R.id.list_outlet);
        grid.getChildAt(pos).findViewById(R.id.ib_outlet_details).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The detail screen is built from the intent the details button started, not from a fresh
        // intent.
        ActivityController<OutletDetailActivity> controller = Robolectric.buildActivity(OutletDetailActivity.class, intent).setup();
        // Outlet numbers count from 1, so pos 2 must show "3".
        TestUtil.waitFor(() -> text(controller.get(), R.id.tv_outlet_number).equals("" + (pos + 1)));
        layout(controller.get());
        return controller;
    }

    /** Opens InputDialog with an edit button, checks its title and hint, types value and presses OK. */
    private static void edit(Activity activity, int button, String title, String hint, String value) {
        activity.findViewById(button).performClick();
        // Idles so the dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // The dialog's custom view is taken to be the EditText itself.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(hint, input.getHint().toString());
        input.setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int[] agentStates() {
        int[] states = new int[8];
        // OID_CONTROL plus the outlet number 1 to 8 reads each outlet's control value on the
        // agent.
        for (int i = 0; i < 8; i++) states[i] = StandIns.agent().get(PduAgent.OID_CONTROL + (i + 1)).toInt();
        return states;
    }

    /** A column of the stored outlets of the first PDU, by outlet number. */
    private static int[] stored(String column) {
        Cursor c = MyApplication.getInstance().getContentResolver().query(Contract.Outlet.CONTENT_URI,
                new String[]{column}, "pdu = 1", null, "number");
        int[] values = new int[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) values[i] = c.getInt(0);
        c.close();
        return values;
    }

    private static void assertLoad(Activity activity, String text, int color) {
        TextView load = activity.findViewById(R.id.tv_pdu_current_load);
        assertEquals(text, load.getText().toString());
        // The load view's background must be a ColorDrawable whose colour equals the given
        // resource colour.
        assertEquals(activity.getResources().getColor(color), ((ColorDrawable) load.getBackground()).getColor());
    }

    @Test
    public void selectedPduShowsLoadAndFetchesOutlets() throws Exception {
        store("Rack", 23, true, "private");
        store("Near", 85, true, "private");
        store("Over", 100, true, "private");
        store("Down", 23, false, "private");
        ActivityController<MainActivity> controller = launch(4);
        MainActivity activity = controller.get();
        String[] loads = {"2.3 amps", "8.5 amps", "10.0 amps", "Offline"};
        int[] colors = {R.color.current_load, R.color.near_overload, R.color.overload, R.color.grey};
        // Rows are selected from 3 down to 0, so the last selection is Rack and the grid shows its
        // outlets; every selection, the offline row included, queues a service start that
        // runService then runs.
        for (int row = 3; row >= 0; row--) {
            select(activity, row);
            assertLoad(activity, loads[row], colors[row]);
            runService();
        }
        GridView grid = activity.findViewById(R.id.list_outlet);
        TestUtil.waitFor(() -> grid.getCount() == 8);
        assertEquals("Web Server", row(activity, 0, R.id.tv_outlet_name));
        assertEquals("ON", row(activity, 0, R.id.tv_outlet_status));
        assertEquals("OFF", row(activity, 4, R.id.tv_outlet_status));
        // The stored timings come from the agent's data: outlet 2 on after 15, outlet 5 after 60,
        // outlet 3 off after 30 with reboot 10, and reboot 5 for the rest.
        assertArrayEquals(new int[]{0, 15, 0, 0, 60, 0, 0, 0}, stored("on_time"));
        assertArrayEquals(new int[]{0, 0, 30, 0, 0, 0, 0, 0}, stored("off_time"));
        assertArrayEquals(new int[]{5, 5, 10, 5, 5, 5, 5, 5}, stored("reboot_duration"));

        // Renames outlet 1 on the agent only, so the new name can reach the grid only through the
        // pull-to-refresh fetch.
        StandIns.agent().set(PduAgent.OID_NAME + 1, new OctetString("Web Server 2"));
        pull(activity.findViewById(R.id.ptr_layout));
        runService();
        TestUtil.waitFor(() -> row(activity, 0, R.id.tv_outlet_name).equals("Web Server 2"));

        // Hidden and shown again after the refresh: no spinner comes back.
        ViewGroup ptr = activity.findViewById(R.id.ptr_layout);
        android.support.v4.app.Fragment outlets = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_outlet);
        activity.getSupportFragmentManager().beginTransaction().hide(outlets).commit();
        activity.getSupportFragmentManager().beginTransaction().show(outlets).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the refresh layout's last child, which must still be GONE after the hide and show.
        assertEquals(View.GONE, ptr.getChildAt(ptr.getChildCount() - 1).getVisibility());

        controller.pause().stop().destroy();
    }

    @Test
    public void tapSwitchesOutletOnPdu() throws Exception {
        store("Rack", 23, true, "private");
        ActivityController<MainActivity> controller = showOutlets();
        MainActivity activity = controller.get();
        // A tap on outlet 1 (on) turns it off, and a tap on outlet 5 (off in the data) turns it
        // on; outlets 7 and 8 start off, which gives 2,1,1,1,1,1,2,2.
        press(activity, 0, 0);
        runService();
        TestUtil.waitFor(() -> row(activity, 0, R.id.tv_outlet_status).equals("OFF"));
        press(activity, 4, 0);
        runService();
        TestUtil.waitFor(() -> row(activity, 4, R.id.tv_outlet_status).equals("ON"));
        assertArrayEquals(new int[]{2, 1, 1, 1, 1, 1, 2, 2}, agentStates());
        assertArrayEquals(new int[]{2, 1, 1, 1, 1, 1, 2, 2}, stored("status"));
        controller.pause().stop().destroy();
    }

    @Test
    public void tapOnOfflinePduShowsToastAndSendsNothing() throws Exception {
        store("Down", 23, false, "private");
        storeOutlets();
        ActivityController<MainActivity> controller = showOutlets();
        press(controller.get(), 0, 0);
        // An offline PDU gives an "Offline" toast, queues no service start and leaves outlet 1 on
        // the agent at 1.
        assertEquals("Offline", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(MyApplication.getInstance()).getNextStartedService());
        assertEquals(1, agentStates()[0]);
        controller.pause().stop().destroy();
    }

    @Test
    public void longPressSelectionSendsActionForSelectedOutletsOnly() throws Exception {
        store("Rack", 23, true, "private");
        ActivityController<MainActivity> controller = showOutlets();
        MainActivity activity = controller.get();
        // The long press on row 1 starts selection mode with outlet 2, and the tap on row 3 adds
        // outlet 4; the mode title counts the two.
        press(activity, 1, 1000);
        press(activity, 3, 0);
        GridView grid = activity.findViewById(R.id.list_outlet);
        // The grid's choice action mode is read from its private field mChoiceActionMode by
        // reflection.
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        assertEquals("2", mode.getTitle().toString());
        // Only outlets 2 and 4 turn to 2; outlets 1, 3 and 6 stay on, and 5, 7 and 8 were already
        // off.
        mode.getMenu().performIdentifierAction(R.id.action_off, 0);
        runService();
        TestUtil.waitFor(() -> row(activity, 3, R.id.tv_outlet_status).equals("OFF"));
        assertArrayEquals(new int[]{1, 2, 1, 2, 2, 1, 2, 2}, agentStates());
        assertArrayEquals(new int[]{1, 2, 1, 2, 2, 1, 2, 2}, stored("status"));
        controller.pause().stop().destroy();
    }

    @Test
    public void optionsMenuSendsActionForEveryOutlet() throws Exception {
        store("Rack", 23, true, "private");
        ActivityController<MainActivity> controller = showOutlets();
        // The all-off menu item turns every outlet to 2, including those already off.
        shadowOf(controller.get()).clickMenuItem(R.id.action_all_off);
        runService();
        TestUtil.waitFor(() -> row(controller.get(), 0, R.id.tv_outlet_status).equals("OFF"));
        assertArrayEquals(new int[]{2, 2, 2, 2, 2, 2, 2, 2}, agentStates());
        assertArrayEquals(new int[]{2, 2, 2, 2, 2, 2, 2, 2}, stored("status"));
        controller.pause().stop().destroy();
    }

    @Test
    public void outletDetailShowsRefreshesEditsAndSwitches() throws Exception {
        store("Rack", 23, true, "private");
        ActivityController<MainActivity> main = showOutlets();
        // Grid row 2 is outlet 3, whose data values are name Switch, on time 0, off time 30 and
        // reboot 10.
        ActivityController<OutletDetailActivity> controller = openDetail(main.get(), 2);
        OutletDetailActivity detail = controller.get();
        assertEquals(Arrays.asList("Switch", "On", "0", "30", "10"), Arrays.asList(text(detail, R.id.tv_outlet_name),
                text(detail, R.id.tv_outlet_status), text(detail, R.id.tv_outlet_power_on_time),
                text(detail, R.id.tv_outlet_power_off_time), text(detail, R.id.tv_outlet_power_reboot_duration)));

        StandIns.agent().set(PduAgent.OID_NAME + 3, new OctetString("Core Switch"));
        pull(detail.findViewById(R.id.ptr_layout));
        runService();
        TestUtil.waitFor(() -> text(detail, R.id.tv_outlet_name).equals("Core Switch"));

        // Each row holds the button id, dialog title, hint, typed value, agent OID prefix and the
        // text view that must show the value; each value lies inside the range its hint gives.
        Object[][] edits = {
                {R.id.btn_outlet_name, "Set Name", "Name", "Top Switch", PduAgent.OID_NAME, R.id.tv_outlet_name},
                {R.id.btn_on_time, "Set Power On Time", "0 to 7200", "120", PduAgent.OID_ON_TIME, R.id.tv_outlet_power_on_time},
                {R.id.btn_off_time, "Set Power Off Time", "0 to 7200", "240", PduAgent.OID_OFF_TIME, R.id.tv_outlet_power_off_time},
                {R.id.btn_reboot_duration, "Set Power Reboot Duration", "5 to 60", "20", PduAgent.OID_REBOOT_DURATION,
                        R.id.tv_outlet_power_reboot_duration}};
        for (Object[] e : edits) {
            // Reset so the toast checked below comes from this edit.
            ShadowToast.reset();
            edit(detail, (int) e[0], (String) e[1], (String) e[2], (String) e[3]);
            runService();
            TestUtil.waitFor(() -> text(detail, (int) e[5]).equals(e[3]));
            assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
            // e[4] + "3" is outlet 3's OID for that column.
            assertEquals(e[3], StandIns.agent().get(e[4] + "3").toString());
        }

        // Off and on from the detail menu must reach the agent as 2 and then 1 for outlet 3 (index
        // 2).
        shadowOf(detail).clickMenuItem(R.id.action_off);
        runService();
        TestUtil.waitFor(() -> text(detail, R.id.tv_outlet_status).equals("Off"));
        assertEquals(2, agentStates()[2]);
        shadowOf(detail).clickMenuItem(R.id.action_on);
        runService();
        TestUtil.waitFor(() -> text(detail, R.id.tv_outlet_status).equals("On"));
        assertEquals(1, agentStates()[2]);
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The PDU does not answer (wrong community): each command waits out the SNMP timeout. */
    @Test
    public void unansweredCommandsShowFailureToastAndKeepStoredValues() throws Exception {
        store("Rack", 23, true, "public");
        storeOutlets();
        ActivityController<MainActivity> main = showOutlets();
        // The tap on outlet 1 gets no answer: a failure toast, and the stored row and grid keep
        // status ON.
        press(main.get(), 0, 0);
        runService();
        assertEquals("The PDU did not answer", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1, 1, 1}, stored("status"));
        assertEquals("ON", row(main.get(), 0, R.id.tv_outlet_status));

        ActivityController<OutletDetailActivity> controller = openDetail(main.get(), 0);
        edit(controller.get(), R.id.btn_outlet_name, "Set Name", "Name", "Top Switch");
        runService();
        assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
        // Idles so the detail screen shows its reloaded data; the name stays "Outlet 1" as stored
        // by storeOutlets.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Outlet 1", text(controller.get(), R.id.tv_outlet_name));

        // The user leaves both screens before the PDU fails an edit, a refresh and a tap: each
        // still ends in its toast.
        edit(controller.get(), R.id.btn_outlet_name, "Set Name", "Name", "Top Switch");
        // The edit, this pull and the tap below are only queued while both screens are open; the
        // services run after both are destroyed.
        pull(controller.get().findViewById(R.id.ptr_layout));
        press(main.get(), 0, 0);
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
        // Reset so the count holds only the toasts of the three failures run next, one each.
        ShadowToast.reset();
        runService();
        assertEquals(3, ShadowToast.shownToastCount());
    }
}

package com.obrira.pduman.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.pduman.MyApplication;
import com.obrira.pduman.R;
import com.obrira.pduman.StandInTest;
import com.obrira.pduman.TestUtil;
import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.database.contract.OutletContract;
import com.obrira.pduman.processor.OutletProcessor;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.provider.Contract;
import com.obrira.pduman.service.StartedServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PDU jobs 2-6 through their screens, SaveService (run as Android would) and the stand-in PDU.
 */
@RunWith(RobolectricTestRunner.class)
public class PduJobsTest extends StandInTest {

    /**
     * Color.parseColor gives the opaque int 0xFFFF4444; the picker labels the swatch "#FF4444"
     * because it masks off the alpha byte.
     */
    private static final int RED = Color.parseColor("#FF4444");

    /**
     * Most expectations assume load 23, shown as "2.3 amps". One test raises it to 57, so it is
     * set back to 23 before every test.
     */
    @Before
    public void resetLoad() {
        StandIns.agent().setLoad(23);
    }

    @Test
    public void addFromListFetchesFromPduStoresAndCloses() throws Exception {
        ActivityController<PduListActivity> lc = Robolectric.buildActivity(PduListActivity.class).setup();
        shadowOf(lc.get()).clickMenuItem(R.id.action_add);
        // The list's add item starts AddPduActivity, and the recorded intent is reused so the form
        // gets whatever extras the list passed.
        Intent start = shadowOf(lc.get()).getNextStartedActivity();
        ActivityController<AddPduActivity> c = Robolectric.buildActivity(AddPduActivity.class, start).setup();
        AddPduActivity add = c.get();
        fill(add, "Rack A", "127.0.0.1", "" + StandIns.agent().getPort(), "private");
        ((Spinner) add.findViewById(R.id.spinner_pdu_snmp_version)).setSelection(1);

        add.findViewById(R.id.tv_pdu_icon).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ArrayList<View> swatches = new ArrayList<>();
        // The swatches are found by their content description, which the picker sets to the
        // colour's RGB hex.
        picker.getWindow().getDecorView().findViewsWithText(swatches, "#FF4444", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatches.get(0).performClick();
        idle();
        // Picking a swatch dismisses the picker and paints the icon background with that colour.
        assertFalse(picker.isShowing());
        assertEquals(RED, ((ColorDrawable) add.findViewById(R.id.tv_pdu_icon).getBackground()).getColor());

        save(add);
        // While the save runs, a progress dialog fragment is showing, and it is gone once the
        // activity finishes.
        assertTrue(progress(add).getDialog().isShowing());
        // Exactly one started service, the save request, is queued by the click; runAll reports
        // how many it ran.
        assertEquals(1, StartedServices.runAll());
        TestUtil.waitFor(add::isFinishing);
        assertNull(progress(add));

        List<PduBean> rows = new PduProcessor(add).query();
        assertEquals(1, rows.size());
        PduBean pdu = rows.get(0);
        // The form values are stored as typed, with the version taken from the spinner and the
        // colour from the picked swatch.
        assertEquals("Rack A|127.0.0.1|" + StandIns.agent().getPort() + "|private|2|" + RED,
                pdu.getName() + "|" + pdu.getIp() + "|" + pdu.getPort() + "|" + pdu.getCommunity() + "|" + pdu.getVersion() + "|" + pdu.getColor());
        // These values were not typed; they come from the agent's answer: model, serial, 8
        // outlets, load 23, near-overload 8, overload 10, online and not checked.
        assertEquals("RPDU-8S|ZA1234567890|8|23|8|10|true|false", pdu.getModelNumber() + "|" + pdu.getSerialNumber() + "|" + pdu.getOutletNumber()
                + "|" + pdu.getCurrentLoad() + "|" + pdu.getNearOverLoad() + "|" + pdu.getOverLoad() + "|" + pdu.isOnline() + "|" + pdu.isChecked());
        ListView list = lc.get().findViewById(android.R.id.list);
        // The list behind the form picks up the new row without being reopened.
        TestUtil.waitFor(() -> list.getCount() == 1);
        c.pause().stop().destroy();
        lc.pause().stop().destroy();
    }

    @Test
    public void emptyFieldIsRefusedAndNothingSent() throws Exception {
        ActivityController<AddPduActivity> c = Robolectric.buildActivity(AddPduActivity.class).setup();
        AddPduActivity add = c.get();
        int[] fields = {R.id.et_pdu_name, R.id.et_pdu_write_community, R.id.et_pdu_port, R.id.et_pdu_ip};
        String[] values = {"Rack A", "private", "161", "127.0.0.1"};
        for (int i = 0; i < fields.length; i++) {
            // Round 0 has every field empty and gets the name error; round 3 has only the address
            // empty and gets the address error. No service is queued, no progress is shown and the
            // form stays open.
            save(add);
            assertEquals(add.getString(new int[]{R.string.pdu_name_error, R.string.pdu_community_error,
                    R.string.pdu_port_error, R.string.pdu_address_error}[i]), edit(add, fields[i]).getError().toString());
            assertEquals(0, StartedServices.runAll());
            assertNull(progress(add));
            assertFalse(add.isFinishing());
            edit(add, fields[i]).setText(values[i]);
        }
        // The form is never saved again after the last field is filled, so the table must still be
        // empty.
        assertEquals(0, new PduProcessor(add).query().size());
        c.pause().stop().destroy();
    }

    @Test
    public void editFromDetailUpdatesSameRow() throws Exception {
        // The serial "OLD" lets the test see later that saving an edit re-fetches from the PDU.
        PduBean pdu = store("Rack A", "private", "OLD");
        OutletBean outlet = new OutletBean();
        outlet.setNumber(1);
        // One outlet row is tied to this PDU's id so the test can check afterwards that editing
        // keeps it.
        new OutletProcessor(MyApplication.getInstance()).insert(pdu, outlet);
        ActivityController<PduDetailActivity> d = detail(pdu);
        shadowOf(d.get()).clickMenuItem(R.id.action_edit);
        ActivityController<AddPduActivity> c = Robolectric.buildActivity(AddPduActivity.class,
                shadowOf(d.get()).getNextStartedActivity()).setup();
        AddPduActivity add = c.get();
        // The edit form is prefilled from the row; version 2 comes back as spinner position 1.
        assertEquals("Rack A|127.0.0.1|" + StandIns.agent().getPort() + "|private|1|R", text(add, R.id.et_pdu_name) + "|" + text(add, R.id.et_pdu_ip)
                + "|" + text(add, R.id.et_pdu_port) + "|" + text(add, R.id.et_pdu_write_community)
                + "|" + ((Spinner) add.findViewById(R.id.spinner_pdu_snmp_version)).getSelectedItemPosition() + "|" + text(add, R.id.tv_pdu_icon));

        edit(add, R.id.et_pdu_name).setText("Rack Z");
        save(add);
        assertEquals(1, StartedServices.runAll());
        TestUtil.waitFor(add::isFinishing);
        List<PduBean> rows = new PduProcessor(add).query();
        assertEquals(1, rows.size());
        // The same id means the save updated the row rather than inserting a new one.
        assertEquals(pdu.getId(), rows.get(0).getId());
        // The serial changed from "OLD" to the agent's value, so saving an edit also re-fetches.
        assertEquals("Rack Z|ZA1234567890", rows.get(0).getName() + "|" + rows.get(0).getSerialNumber());
        // The outlet row still points at the unchanged PDU id.
        try (Cursor outlets = add.getContentResolver().query(Contract.Outlet.CONTENT_URI, null,
                OutletContract.COLUMN_NAME_PDU + " = ?", new String[]{"" + pdu.getId()}, null)) {
            assertEquals(1, outlets.getCount());
        }
        // The detail screen still open behind the form shows the new name.
        TestUtil.waitFor(() -> "Rack Z".equals(text(d.get(), R.id.tv_pdu_name)));
        c.pause().stop().destroy();
        d.pause().stop().destroy();
    }

    @Test
    public void browseOpensDetailInPortraitAndPaneInLandscape() throws Exception {
        store("Rack A", "private", "S1");
        store("Rack B", "private", "S2");
        ActivityController<PduListActivity> c = Robolectric.buildActivity(PduListActivity.class).setup();
        ShadowActivity shadow = shadowOf(c.get());
        ListView list = c.get().findViewById(android.R.id.list);
        TestUtil.waitFor(() -> list.getCount() == 2);
        // Rows are listed in insertion order here: position 1 is Rack B.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        assertEquals(PduDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("Rack B", ((PduBean) opened.intent.getParcelableExtra(PduDetailActivity.EXTRA_PDU_BEAN)).getName());
        assertEquals(1, list.getCheckedItemPosition());
        // A cancelled result from the detail screen clears the list's checked row.
        shadow.receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
        c.pause().stop().destroy();
        // Leftover started intents are dropped so the landscape check below sees only what that
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // With landscape resources, picking a row fills a detail pane in the same activity instead
        // of starting PduDetailActivity.
        RuntimeEnvironment.setQualifiers("+land");
        c = Robolectric.buildActivity(PduListActivity.class).setup();
        PduListActivity land = c.get();
        ListView landList = land.findViewById(android.R.id.list);
        TestUtil.waitFor(() -> landList.getCount() == 2);
        landList.performItemClick(null, 0, landList.getItemIdAtPosition(0));
        TestUtil.waitFor(() -> "Rack A".equals(text(land, R.id.tv_pdu_name)));
        assertEquals("S1", text(land, R.id.tv_pdu_serial));
        assertNull(shadowOf(land).getNextStartedActivity());
        c.pause().stop().destroy();
    }

    @Test
    public void detailFetchesWithoutSerialShowsStoredAndRefreshes() throws Exception {
        // The missing serial makes opening the detail screen queue one fetch.
        PduBean pdu = store("Rack A", "private", null);
        ActivityController<PduDetailActivity> d = detail(pdu);
        PduDetailActivity a = d.get();
        assertEquals(1, StartedServices.runAll());
        TestUtil.waitFor(() -> "ZA1234567890".equals(text(a, R.id.tv_pdu_serial)));
        // Load 23 is shown in tenths of an amp as "2.3 amps", while the thresholds 8 and 10 appear
        // unscaled as "8 amps" and "10 amps".
        assertEquals("Rack A|R|127.0.0.1|private|RPDU-8S|8|2.3 amps|8 amps|10 amps", text(a, R.id.tv_pdu_name) + "|" + text(a, R.id.tv_pdu_icon)
                + "|" + text(a, R.id.tv_pdu_ip) + "|" + text(a, R.id.tv_pdu_community) + "|" + text(a, R.id.tv_pdu_model)
                + "|" + text(a, R.id.tv_pdu_outlet_number) + "|" + text(a, R.id.tv_pdu_outlet_current_load)
                + "|" + text(a, R.id.tv_pdu_outlet_near_overload) + "|" + text(a, R.id.tv_pdu_outlet_overload));
        assertEquals(RED, ((ColorDrawable) a.findViewById(R.id.tv_pdu_icon).getBackground()).getColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pdu_detail).getVisibility());

        // After the agent's load is raised to 57, a refresh must show "5.7 amps" and store 57.
        StandIns.agent().setLoad(57);
        refresh(a);
        assertEquals(1, StartedServices.runAll());
        TestUtil.waitFor(() -> "5.7 amps".equals(text(a, R.id.tv_pdu_outlet_current_load)));
        assertEquals(57, new PduProcessor(a).query().get(0).getCurrentLoad());
        d.pause().stop().destroy();
    }

    @Test
    public void removeAsksAndRemovesOnOkOnly() throws Exception {
        PduBean pdu = store("Rack A", "private", "S1");
        ActivityController<PduDetailActivity> d = detail(pdu);
        PduDetailActivity a = d.get();
        // Cancel runs first so the row still exists for the OK round. Only OK queues the removal,
        // finishes the screen and deletes the row.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            shadowOf(a).clickMenuItem(R.id.action_remove);
            idle();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(confirm.isShowing());
            confirm.getButton(button).performClick();
            idle();
            boolean ok = button == DialogInterface.BUTTON_POSITIVE;
            assertEquals(ok ? 1 : 0, StartedServices.runAll());
            assertEquals(ok, a.isFinishing());
            assertEquals(ok ? 0 : 1, new PduProcessor(a).query().size());
        }
        d.pause().stop().destroy();
    }

    /** Each fetch here waits out the SNMP timeout (about 10 s). */
    @Test
    public void unreachablePduIsNotAddedAndStoredOneGoesOffline() throws Exception {
        ActivityController<AddPduActivity> c = Robolectric.buildActivity(AddPduActivity.class).setup();
        AddPduActivity add = c.get();
        // With the community "wrong" the fetch fails: a toast is shown, the form stays open and no
        // row is stored.
        fill(add, "Rack A", "127.0.0.1", "" + StandIns.agent().getPort(), "wrong");
        save(add);
        assertEquals(1, StartedServices.runAll());
        idle();
        assertEquals(add.getString(R.string.pdu_fetch_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(progress(add));
        assertEquals(0, new PduProcessor(add).query().size());
        c.pause().stop().destroy();

        PduBean pdu = store("Rack B", "wrong", "S1");
        ActivityController<PduDetailActivity> d = detail(pdu);
        refresh(d.get());
        // Destroying the screen before runAll shows that the queued fetch still runs and still
        // records the result.
        d.pause().stop().destroy(); // the user leaves before the fetch fails
        assertEquals(1, StartedServices.runAll());
        idle();
        // This counts the toasts of the whole test: one from the failed add and one from the
        // failed refresh.
        assertEquals(2, ShadowToast.shownToastCount());
        // The stored row, seeded online, is now marked offline.
        assertFalse(new PduProcessor(d.get()).query().get(0).isOnline());
    }

    /**
     * Seeds a row directly with the agent's address and port, version 2 and RED. The model "OLD"
     * and the online flag let the tests see what a fetch changes.
     */
    private static PduBean store(String name, String community, String serial) {
        PduBean pdu = new PduBean();
        pdu.setName(name);
        pdu.setIp("127.0.0.1");
        pdu.setPort(StandIns.agent().getPort());
        pdu.setCommunity(community);
        pdu.setVersion(2);
        pdu.setColor(RED);
        pdu.setSerialNumber(serial);
        pdu.setModelNumber("OLD");
        pdu.setOnline(true);
        PduProcessor processor = new PduProcessor(MyApplication.getInstance());
        processor.insert(pdu);
        List<PduBean> rows = processor.query();
        // Returns the last queried row rather than the bean passed in, so callers get the stored
        // copy with its id.
        return rows.get(rows.size() - 1);
    }

    private static ActivityController<PduDetailActivity> detail(PduBean pdu) throws Exception {
        Intent intent = new Intent(MyApplication.getInstance(), PduDetailActivity.class);
        intent.putExtra(PduDetailActivity.EXTRA_PDU_BEAN, pdu);
        ActivityController<PduDetailActivity> d = Robolectric.buildActivity(PduDetailActivity.class, intent).setup();
        // Waits until the detail screen shows the stored name before the caller acts on it.
        TestUtil.waitFor(() -> pdu.getName().equals(text(d.get(), R.id.tv_pdu_name)));
        return d;
    }

    private static void refresh(PduDetailActivity a) {
        ((PduDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_pdu_detail))
                .onRefreshStarted(a.findViewById(R.id.ptr_layout));
    }

    private static void fill(AddPduActivity add, String name, String ip, String port, String community) {
        edit(add, R.id.et_pdu_name).setText(name);
        edit(add, R.id.et_pdu_ip).setText(ip);
        edit(add, R.id.et_pdu_port).setText(port);
        edit(add, R.id.et_pdu_write_community).setText(community);
    }

    private static void save(AddPduActivity add) {
        // The save button lives in the action bar's custom view, not in the activity's layout.
        add.getActionBar().getCustomView().findViewById(R.id.btn_save).performClick();
        idle();
    }

    private static MyProgressDialog progress(AddPduActivity add) {
        // Looks the fragment up by its class-name tag and gives null when no progress dialog is
        // shown.
        return (MyProgressDialog) add.getFragmentManager().findFragmentByTag(MyProgressDialog.class.getName());
    }

    private static EditText edit(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so that posted dialogs, dismissals and toasts
        // take effect before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives SaveService through its intent actions in one ordered test and checks each action's
 * effect in three places: the database, read back through PduProcessor and the Outlet content URI;
 * the result code; and the values held by the StandIns agent. The run helper builds each intent
 * from name and value pairs, adds a ResultReceiver that records codes, and runs the intent at once
 * through StartedServices, so the code is known when run returns. Later steps depend on earlier
 * ones: the PDU added first is the target of every later action, and outlet asserts depend on the
 * outlets stored just before. A result code of 1 is checked for success and 0 for failure.
 */
package com.obrira.pduman.service;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.obrira.pduman.MyApplication;
import com.obrira.pduman.StandInTest;
import com.obrira.pduman.bean.OutletBean;
import com.obrira.pduman.bean.OutletListBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.database.contract.OutletContract;
import com.obrira.pduman.processor.OutletProcessor;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.provider.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.snmp4j.smi.OctetString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PduAgent;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SaveService's intent API: every action started with the extras it reads, against the stand-in
 * PDU; one unreachable PDU (about 10 s) for a failure code.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveServiceTest extends StandInTest {

    /**
     * Result codes received during the current run call; cleared at its start and read only at
     * index 0, so any later code sent by the same action is not looked at.
     */
    private final List<Integer> codes = new ArrayList<>();

    /** Runs one action with extras given as name, value pairs; returns the code sent, or null. */
    private Integer run(String action, Object... extras) {
        Intent intent = new Intent(MyApplication.getInstance(), SaveService.class).setAction(action);
        // Extras alternate name and value, so an odd-length array throws
        // ArrayIndexOutOfBoundsException at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Parcelable) {
                intent.putExtra((String) extras[i], (Parcelable) value);
            } else if (value instanceof Integer) {
                // The cast to int selects putExtra(String, int); passing the Integer object would
                // resolve to putExtra(String, Serializable), because Integer is Serializable, and
                // store a different kind of extra.
                intent.putExtra((String) extras[i], (int) (Integer) value);
            } else {
                // Any value that is not Parcelable or Integer is cast to String, so other types
                // throw ClassCastException here.
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        // With a null Handler, ResultReceiver calls onReceiveResult directly on the sending
        // thread, so codes is filled during StartedServices.run without idling a looper.
        intent.putExtra(SaveService.EXTRA_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        });
        codes.clear();
        StartedServices.run(intent);
        // Null means the action sent no result, which the steps that ignore the return value do
        // not check.
        return codes.isEmpty() ? null : codes.get(0);
    }

    /**
     * Only one PDU is ever stored here, so index 0 is always the PDU under test.
     */
    private static List<PduBean> pdus() {
        return new PduProcessor(MyApplication.getInstance()).query();
    }

    private static List<OutletBean> outlets() {
        List<OutletBean> list = new ArrayList<>();
        OutletProcessor processor = new OutletProcessor(MyApplication.getInstance());
        // Ordered by the number column, so index 0 is the lowest-numbered outlet;
        // try-with-resources closes the cursor even if fromCursor throws.
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(Contract.Outlet.CONTENT_URI,
                null, null, null, OutletContract.COLUMN_NAME_NUMBER)) {
            while (c.moveToNext()) {
                list.add(processor.fromCursor(c));
            }
        }
        return list;
    }

    private static OutletListBean listOf(OutletBean... outlets) {
        OutletListBean list = new OutletListBean();
        // Copied into a resizable ArrayList rather than passing the fixed-size view that
        // Arrays.asList returns.
        list.setOutlets(new ArrayList<>(Arrays.asList(outlets)));
        return list;
    }

    private static OutletBean outlet(int number, String name) {
        OutletBean outlet = new OutletBean();
        outlet.setNumber(number);
        outlet.setName(name);
        // Status 1 is the value that the outlet tests display as ON.
        outlet.setStatus(1);
        return outlet;
    }

    @Test
    public void everyActionWorksWithItsExtras() throws Exception {
        // The PDU points at the agent's port and community, so every action below talks to that
        // agent on 127.0.0.1.
        PduAgent agent = StandIns.agent();
        PduBean pdu = new PduBean();
        pdu.setName("Rack");
        pdu.setIp("127.0.0.1");
        pdu.setPort(agent.getPort());
        pdu.setCommunity(agent.getCommunity());
        run(SaveService.ACTION_ADD_PDU, SaveService.EXTRA_PDU_BEAN, pdu);
        // Re-read from the database so that pdu is the stored row (with its id) rather than the
        // bean that was sent.
        pdu = pdus().get(0);
        // A second, separate read, so renaming this bean leaves pdu holding the old values that
        // UPDATE_PDU receives next to the new bean.
        PduBean renamed = pdus().get(0);
        renamed.setName("Rack B");
        run(SaveService.ACTION_UPDATE_PDU, SaveService.EXTRA_PDU_BEAN, pdu, SaveService.EXTRA_NEW_PDU_BEAN, renamed);
        assertEquals("Rack B", pdus().get(0).getName());
        // FETCH_PDU reports 1 and fills the serial number and the outlet count of 8 from the
        // agent's data.
        assertEquals(Integer.valueOf(1), run(SaveService.ACTION_FETCH_PDU, SaveService.EXTRA_PDU_BEAN, renamed));
        pdu = pdus().get(0);
        assertEquals("ZA1234567890", pdu.getSerialNumber());
        assertEquals(8, pdu.getOutletNumber());

        run(SaveService.ACTION_ADD_OUTLET, SaveService.EXTRA_PDU_BEAN, pdu, SaveService.EXTRA_OUTLET_BEAN, outlet(1, "One"));
        assertEquals("One", outlets().get(0).getName());
        // Adding outlets 1 and 2 leaves exactly two rows, so outlet 1 "One" is replaced rather
        // than kept beside the new one; index 1 is "B" by number order.
        run(SaveService.ACTION_ADD_OUTLETS, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_LIST_BEAN, listOf(outlet(1, "A"), outlet(2, "B")));
        assertEquals(2, outlets().size());
        assertEquals("B", outlets().get(1).getName());
        run(SaveService.ACTION_UPDATE_OUTLET, SaveService.EXTRA_OUTLET_BEAN, outlets().get(0),
                SaveService.EXTRA_NEW_OUTLET_BEAN, outlet(1, "A2"));
        assertEquals("A2", outlets().get(0).getName());
        // Removing outlet 1 leaves outlet 2 "B" as the only and first row.
        run(SaveService.ACTION_REMOVE_OUTLET, SaveService.EXTRA_OUTLET_BEAN, outlets().get(0));
        assertEquals("B", outlets().get(0).getName());
        assertEquals(1, outlets().size());

        // FETCH_OUTLET replaces the rows with the agent's eight outlets; index i is outlet i + 1,
        // so index 4 is outlet 5 (status 2, on time 60) and index 2 is outlet 3 (off time 30,
        // reboot 10).
        assertEquals(Integer.valueOf(1), run(SaveService.ACTION_FETCH_OUTLET, SaveService.EXTRA_PDU_BEAN, pdu));
        assertEquals(8, outlets().size());
        assertEquals("Web Server", outlets().get(0).getName());
        assertEquals(2, outlets().get(4).getStatus());
        assertEquals(60, outlets().get(4).getOnTime());
        assertEquals(30, outlets().get(2).getOffTime());
        assertEquals(10, outlets().get(2).getRebootDuration());

        // OIDs are a column prefix plus the outlet number, so this renames outlet 2 on the agent
        // only; fetching details for index 1 (outlet 2) must then bring "Changed" into the
        // database.
        agent.set(PduAgent.OID_NAME + 2, new OctetString("Changed"));
        assertEquals(Integer.valueOf(1), run(SaveService.ACTION_GET_OUTLET_DETAILS, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_LIST_BEAN, listOf(outlets().get(1))));
        assertEquals("Changed", outlets().get(1).getName());

        // Each setter targets outlet 1 (index 0); the database and agent values of all five are
        // compared together after the last one.
        assertEquals(Integer.valueOf(1), run(SaveService.ACTION_SET_OUTLET_POWER_ON_TIME, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_BEAN, outlets().get(0), SaveService.EXTRA_POWER_ON_TIME, 31));
        assertEquals(Integer.valueOf(1), run(SaveService.ACTION_SET_OUTLET_POWER_OFF_TIME, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_BEAN, outlets().get(0), SaveService.EXTRA_POWER_OFF_TIME, 32));
        assertEquals(Integer.valueOf(1), run(SaveService.ACTION_SET_OUTLET_POWER_REBOOT_DURATION, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_BEAN, outlets().get(0), SaveService.EXTRA_POWER_REBOOT_DURATION, 33));
        assertEquals(Integer.valueOf(1), run(SaveService.ACTION_SET_OUTLET_NAME, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_BEAN, outlets().get(0), SaveService.EXTRA_OUTLET_NAME, "Lamp"));
        assertEquals(Integer.valueOf(1), run(SaveService.ACTION_SET_OUTLET_STATUS, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_ACTION, 2, SaveService.EXTRA_OUTLET_LIST_BEAN, listOf(outlets().get(0))));
        OutletBean first = outlets().get(0);
        assertEquals(Arrays.asList(31, 32, 33, "Lamp", 2), Arrays.asList(first.getOnTime(), first.getOffTime(),
                first.getRebootDuration(), first.getName(), first.getStatus()));
        // The agent's values are compared as text through toString, so numbers are written as
        // strings here.
        assertEquals(Arrays.asList("31", "32", "33", "Lamp", "2"), Arrays.asList(agent.get(PduAgent.OID_ON_TIME + 1).toString(),
                agent.get(PduAgent.OID_OFF_TIME + 1).toString(), agent.get(PduAgent.OID_REBOOT_DURATION + 1).toString(),
                agent.get(PduAgent.OID_NAME + 1).toString(), agent.get(PduAgent.OID_CONTROL + 1).toString()));

        // Same stored PDU, but with a community the agent does not answer; the result is 0 and the
        // stored status stays 2.
        PduBean unreachable = pdus().get(0);
        unreachable.setCommunity("wrong");
        assertEquals(Integer.valueOf(0), run(SaveService.ACTION_SET_OUTLET_STATUS, SaveService.EXTRA_PDU_BEAN, unreachable,
                SaveService.EXTRA_OUTLET_ACTION, 1, SaveService.EXTRA_OUTLET_LIST_BEAN, listOf(first)));
        assertEquals(2, outlets().get(0).getStatus());

        // The agent answers noSuchName, echoing the request: a failure, and nothing is stored.
        agent.remove(PduAgent.OID_CONTROL + 1);
        // After these removals, outlet 1's control and on time and the PDU load no longer exist on
        // the agent, so the status and on-time requests and the load probe all fail.
        agent.remove(PduAgent.OID_ON_TIME + 1);
        agent.remove(PduAgent.OID_LOAD);
        assertEquals(Integer.valueOf(0), run(SaveService.ACTION_SET_OUTLET_STATUS, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_ACTION, 1, SaveService.EXTRA_OUTLET_LIST_BEAN, listOf(first)));
        assertEquals(Integer.valueOf(0), run(SaveService.ACTION_SET_OUTLET_POWER_ON_TIME, SaveService.EXTRA_PDU_BEAN, pdu,
                SaveService.EXTRA_OUTLET_BEAN, first, SaveService.EXTRA_POWER_ON_TIME, 44));
        // Both failed sets leave the stored values from before: status 2 and on time 31.
        assertEquals(Arrays.asList(2, 31), Arrays.asList(outlets().get(0).getStatus(), outlets().get(0).getOnTime()));
        assertEquals(Integer.valueOf(0), run(SaveService.ACTION_FETCH_PDU, SaveService.EXTRA_PDU_BEAN, pdu));
        // The failed fetch keeps the load of 23 from the earlier fetch but stores the PDU as
        // offline.
        assertEquals(Arrays.asList(23, false), Arrays.asList(pdus().get(0).getCurrentLoad(), pdus().get(0).isOnline()));

        // Removing the only PDU leaves the table empty.
        run(SaveService.ACTION_REMOVE_PDU, SaveService.EXTRA_PDU_BEAN, pdu);
        assertTrue(pdus().isEmpty());
    }
}

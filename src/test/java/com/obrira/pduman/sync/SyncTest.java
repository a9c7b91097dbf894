/*
 * Checks the sync setup made at application start: one account of the authenticator's type,
 * syncable for the provider authority, one periodic sync every 3600 seconds, and a SyncService
 * that returns a binder. It then calls SyncAdapter.onPerformSync directly over two stored PDUs
 * whose online flags are set opposite to the expected outcome, so the asserts show that the sync
 * overwrote them. Afterwards exactly one service start is queued: FETCH_OUTLET for the online PDU.
 * Running that start through StartedServices stores the agent's eight outlets.
 */
package com.obrira.pduman.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.obrira.pduman.MyApplication;
import com.obrira.pduman.StandInTest;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.provider.Contract;
import com.obrira.pduman.service.SaveService;
import com.obrira.pduman.service.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background sync: set up at application start, then one sync over an online and an
 * unreachable PDU (the unreachable one costs six SNMP timeouts, about a minute).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends StandInTest {

    /**
     * All PDUs point at the agent's port; the community decides whether the agent answers, and
     * online is only the starting flag that the sync must overwrite.
     */
    private static PduBean stored(String name, String community, boolean online) {
        PduBean pdu = new PduBean();
        pdu.setName(name);
        pdu.setIp("127.0.0.1");
        pdu.setPort(StandIns.agent().getPort());
        pdu.setCommunity(community);
        pdu.setOnline(online);
        new PduProcessor(MyApplication.getInstance()).insert(pdu);
        return pdu;
    }

    @Test
    public void syncProbesEveryPduStoresResultsAndFetchesOutletsOfOnlineOnes() throws Exception {
        MyApplication app = MyApplication.getInstance();
        Account[] accounts = AccountManager.get(app).getAccountsByType(AuthenticatorService.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], Contract.AUTHORITY));
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(accounts[0], Contract.AUTHORITY);
        assertEquals(1, syncs.size());
        assertEquals(3600, syncs.get(0).period);
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));

        // The asserts read Online at index 0 and Unreachable at index 1, following this insert
        // order.
        stored("Online", StandIns.agent().getCommunity(), false);
        stored("Unreachable", "wrong", true);
        // Called on the test thread, so it returns only after both PDUs were probed, including the
        // unanswered one.
        new SyncAdapter(app.getApplicationContext(), true)
                .onPerformSync(accounts[0], new Bundle(), Contract.AUTHORITY, null, new SyncResult());

        // All values come from the agent's data file, and the stored offline flag is now true.
        List<PduBean> pdus = new PduProcessor(app).query();
        PduBean online = pdus.get(0);
        assertTrue(online.isOnline());
        assertEquals("ZA1234567890", online.getSerialNumber());
        assertEquals("RPDU-8S", online.getModelNumber());
        assertEquals(8, online.getOutletNumber());
        assertEquals(23, online.getCurrentLoad());
        assertEquals(8, online.getNearOverLoad());
        assertEquals(10, online.getOverLoad());
        assertFalse(pdus.get(1).isOnline());

        // Robolectric only records started services, so the fetch is queued but not yet run; the
        // null right after shows that no fetch was queued for the unreachable PDU.
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(SaveService.ACTION_FETCH_OUTLET, fetch.getAction());
        // Matched by id, so the fetch targets the PDU that answered.
        assertEquals(online.getId(), ((PduBean) fetch.getParcelableExtra(SaveService.EXTRA_PDU_BEAN)).getId());
        assertNull(shadowOf(app).getNextStartedService());
        StartedServices.run(fetch);
        // Running the queued fetch stores one row per outlet: 8.
        try (Cursor outlets = app.getContentResolver().query(Contract.Outlet.CONTENT_URI, null, null, null, null)) {
            assertEquals(8, outlets.getCount());
        }
    }
}

package com.obrira.pduman;

import com.obrira.pduman.bean.AdListBean;
import com.obrira.pduman.bean.OutletListBean;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.snmp.SnmpHelper;
import com.obrira.pduman.snmp.SnmpManager;
import com.obrira.pduman.toolbox.utils.PrefUtils;
import com.obrira.pduman.toolbox.utils.Utility;
import com.obrira.pduman.toolbox.volley.GsonRequest;
import com.obrira.pduman.toolbox.volley.RequestManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.snmp4j.smi.Integer32;
import org.snmp4j.version.VersionInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

import standin.PduAgent;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The public calls against the stand-in PDU and the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest extends StandInTest {

    /**
     * Fills just what an SNMP call to the local agent needs; name and version stay at their
     * defaults.
     */
    private static PduBean pdu(String community) {
        PduBean pdu = new PduBean();
        pdu.setIp("127.0.0.1");
        pdu.setPort(StandIns.agent().getPort());
        pdu.setCommunity(community);
        return pdu;
    }

    @Test
    public void snmpCallsReadTheAgentOrReportNoAnswer() throws Exception {
        String address = "udp:127.0.0.1/" + StandIns.agent().getPort();
        // Unanswered, getOutletStatus waits 2 x 15 s: it runs beside the rest.
        FutureTask<OutletListBean> unanswered = new FutureTask<>(() -> SnmpHelper.getOutletStatus(address, "wrong", 2, null));
        new Thread(unanswered).start();

        String[] got = new String[2];
        // Results go into an array because lambdas can only capture effectively final locals; the
        // asserts right after rely on getOutletNumber calling back before it returns.
        SnmpManager.getOutletNumber(pdu(StandIns.agent().getCommunity()),
                p -> got[0] = String.valueOf(p.getOutletNumber()), e -> fail(e));
        // A wrong community draws no reply, so only the error callback may run.
        SnmpManager.getOutletNumber(pdu("wrong"), p -> fail(), e -> got[1] = e);
        assertEquals("8", got[0]);
        assertNotNull(got[1]);

        // Outlet numbers start at 1: list index 0 holds outlet 1 and index 7 holds outlet 8.
        OutletListBean outlets = SnmpHelper.getOutletStatus(address, StandIns.agent().getCommunity(), 8, null);
        assertEquals(8, outlets.getOutlets().size());
        assertEquals(Arrays.asList(1, "Web Server", 1), Arrays.asList(outlets.getOutlets().get(0).getNumber(),
                outlets.getOutlets().get(0).getName(), outlets.getOutlets().get(0).getStatus()));
        assertEquals(Arrays.asList(8, "Spare 8", 2), Arrays.asList(outlets.getOutlets().get(7).getNumber(),
                outlets.getOutlets().get(7).getName(), outlets.getOutlets().get(7).getStatus()));
        // get blocks until the unanswered background call gives up; null is its no-answer result.
        assertNull(unanswered.get());
        // Every session the calls opened is closed: no client listener thread is left.
        TestUtil.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("DefaultUDPTransportMapping_0.0.0.0")));

        // An agent without an OID answers noSuchName: that is an error, not a value.
        StandIns.agent().remove(PduAgent.OID_OUTLET_COUNT);
        // With the outlet-count OID gone, getOutletNumber reports "No response" through the error
        // callback instead of a count.
        SnmpManager.getOutletNumber(pdu(StandIns.agent().getCommunity()), p -> fail(), e -> got[0] = e);
        assertEquals("No response", got[0]);
        // Restores the count, then removes the single OID_NAME + 2 entry: with that one entry
        // gone, getOutletStatus returns null rather than a partial list.
        StandIns.agent().set(PduAgent.OID_OUTLET_COUNT, new Integer32(8));
        StandIns.agent().remove(PduAgent.OID_NAME + 2);
        assertNull(SnmpHelper.getOutletStatus(address, StandIns.agent().getCommunity(), 8, null));
    }

    @Test
    public void prefsAppInfoAndGsonRequests() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // 3600 is the period when none has been stored; the set value reads back at once.
        assertEquals(3600, PrefUtils.getPeriodic(app));
        PrefUtils.setPeriodic(app, 900);
        assertEquals(900, PrefUtils.getPeriodic(app));
        assertEquals("PDU Manager/1.0", Utility.getAppName(app));
        assertEquals("1.0", Utility.getVrsionName(app));
        // Pins the SNMP4J library version the SNMP calls are tested against.
        assertEquals("2.2.5", VersionInfo.getVersion());

        String url = app.getString(R.string.ad_api_url);
        AdListBean[] got = new AdListBean[2];
        // One request has no parameters and one sends a page=1 map; with a null error listener a
        // failed request just leaves its slot null, so the wait cannot end through it.
        RequestManager.addRequest(new GsonRequest<>(url, AdListBean.class, new Gson(), r -> got[0] = r, null));
        RequestManager.addRequest(new GsonRequest<>(url, new HashMap<>(Collections.singletonMap("page", "1")),
                AdListBean.class, new Gson(), r -> got[1] = r, null));
        TestUtil.waitFor(() -> got[0] != null && got[1] != null);
        // Both forms must parse the same ad list; index 2 is the third ad.
        assertEquals("ad3.png", got[0].getAds().get(2).getImg());
        assertEquals("ad3.png", got[1].getAds().get(2).getImg());
    }
}

// Stands in for a switched rack PDU: a small SNMP v1 agent holding the OIDs that
// com.obrira.pduman.snmp.SnmpHelper reads and sets. Starting values come from a data file.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;
import java.util.HashMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class PduAgent implements CommandResponder {

    // The MIB objects the app uses (same OIDs as SnmpHelper); load OIDs are at bank index 1.
    public static final String OID_MODEL = "1.3.6.1.4.1.318.1.1.12.1.5.0";
    public static final String OID_SERIAL = "1.3.6.1.4.1.318.1.1.12.1.6.0";
    public static final String OID_LOAD = "1.3.6.1.4.1.318.1.1.12.2.3.1.1.2.1";
    public static final String OID_NEAR_OVERLOAD = "1.3.6.1.4.1.318.1.1.12.2.2.1.1.3.1";
    public static final String OID_OVERLOAD = "1.3.6.1.4.1.318.1.1.12.2.2.1.1.4.1";
    public static final String OID_OUTLET_COUNT = "1.3.6.1.4.1.318.1.1.12.3.1.4.0";
    public static final String OID_CONTROL = "1.3.6.1.4.1.318.1.1.12.3.3.1.1.4.";
    public static final String OID_ON_TIME = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.4.";
    public static final String OID_OFF_TIME = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.5.";
    public static final String OID_REBOOT_DURATION = "1.3.6.1.4.1.318.1.1.12.3.4.1.1.6.";
    public static final String OID_NAME = "1.3.6.1.4.1.318.1.1.4.5.2.1.3.";

    private static final OID CONTROL_BASE = new OID(OID_CONTROL);

    private final HashMap<OID, Variable> store = new HashMap<>();
    private final String address;
    private final int port;
    private final OctetString community;
    private Snmp snmp;
    private DefaultUdpTransportMapping transport;

    /** Builds the agent from the data file's properties; every value must be present. */
    public PduAgent(Properties p) {
        address = need(p, "address");
        port = Integer.getInteger("standin.snmp.port", Integer.parseInt(need(p, "snmp.port")));
        community = new OctetString(need(p, "community"));
        store.put(new OID(OID_MODEL), new OctetString(need(p, "model")));
        store.put(new OID(OID_SERIAL), new OctetString(need(p, "serial")));
        store.put(new OID(OID_LOAD), number(p, "load"));
        store.put(new OID(OID_NEAR_OVERLOAD), number(p, "near.overload"));
        store.put(new OID(OID_OVERLOAD), number(p, "overload"));
        int n = Integer.parseInt(need(p, "outlets"));
        store.put(new OID(OID_OUTLET_COUNT), new Integer32(n));
        for (int i = 1; i <= n; i++) {
            String k = "outlet." + i + ".";
            store.put(new OID(OID_NAME + i), new OctetString(need(p, k + "name")));
            store.put(new OID(OID_CONTROL + i), number(p, k + "state"));
            store.put(new OID(OID_ON_TIME + i), number(p, k + "on.time"));
            store.put(new OID(OID_OFF_TIME + i), number(p, k + "off.time"));
            store.put(new OID(OID_REBOOT_DURATION + i), number(p, k + "reboot.duration"));
        }
    }

    private static String need(Properties p, String key) {
        String v = p.getProperty(key);
        if (v == null) {
            throw new IllegalArgumentException("missing " + key + " in agent data");
        }
        return v.trim();
    }

    private static Integer32 number(Properties p, String key) {
        return new Integer32(Integer.parseInt(need(p, key)));
    }

    public synchronized void start() throws IOException {
        if (snmp != null) {
            return;
        }
        transport = new DefaultUdpTransportMapping(
                new UdpAddress(InetAddress.getByName(address), port));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1()); // v1 only: v2c/v3 messages are dropped
        snmp = new Snmp(dispatcher, transport);
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    public synchronized void stop() throws IOException {
        if (snmp != null) {
            snmp.close();
            snmp = null;
        }
    }

    public String getAddress() {
        return address;
    }

    /** The port actually bound once started (the configured one before). */
    public int getPort() {
        return transport != null ? transport.getListenAddress().getPort() : port;
    }

    public String getCommunity() {
        return community.toString();
    }

    /** Current value of an OID (leading dot optional), or null if the agent does not hold it. */
    public synchronized Variable get(String oid) {
        return store.get(new OID(oid));
    }

    /** Stores a value, adding the OID if it is new. */
    public synchronized void set(String oid, Variable value) {
        store.put(new OID(oid), value);
    }

    /** Drops an OID so that reads of it answer noSuchName. */
    public synchronized void remove(String oid) {
        store.remove(new OID(oid));
    }

    /** Load of bank 1 in tenths of an amp. */
    public void setLoad(int tenths) {
        set(OID_LOAD, new Integer32(tenths));
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        if (request == null || event.getMessageProcessingModel() != MPv1.ID
                || !community.equals(new OctetString(event.getSecurityName()))) {
            return; // wrong version or community: no answer at all, like a real unit
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        synchronized (this) {
            switch (request.getType()) {
                case PDU.GET:
                    answerGet(response);
                    break;
                case PDU.SET:
                    answerSet(response);
                    break;
                default:
                    return;
            }
        }
        if (response.getErrorStatus() != PDU.noError) {
            response.setVariableBindings(request.getVariableBindings()); // bindings as sent
        }
        event.setProcessed(true);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(),
                    response, event.getMaxSizeResponsePDU(), event.getStateReference(),
                    new StatusInformation());
        } catch (MessageException e) {
            System.err.println("PduAgent: could not answer: " + e.getMessage());
        }
    }

    private void answerGet(PDU response) {
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Variable v = store.get(vb.getOid());
            if (v == null) {
                fail(response, PDU.noSuchName, i);
                return;
            }
            vb.setVariable((Variable) v.clone());
        }
    }

    private void answerSet(PDU response) {
        // Check every binding first, so a bad one leaves nothing changed (v1 SETs are atomic).
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Variable held = store.get(vb.getOid());
            Variable v = vb.getVariable();
            if (held == null) {
                fail(response, PDU.noSuchName, i);
                return;
            }
            if (held.getSyntax() != v.getSyntax()) {
                fail(response, PDU.badValue, i);
                return;
            }
            if (isControl(vb.getOid()) && (v.toInt() < 1 || v.toInt() > 6)) {
                fail(response, PDU.badValue, i);
                return;
            }
        }
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Variable v = vb.getVariable();
            if (isControl(vb.getOid())) {
                // 1 on, 2 off, 3 reboot, 4 delayed on, 5 delayed off, 6 delayed reboot.
                // The reply echoes the command; the outlet then reads 1 (on) or 2 (off).
                int state = (v.toInt() == 2 || v.toInt() == 5) ? 2 : 1;
                store.put(vb.getOid(), new Integer32(state));
            } else {
                store.put(vb.getOid(), (Variable) v.clone());
            }
        }
    }

    private static boolean isControl(OID oid) {
        return oid.size() == CONTROL_BASE.size() + 1 && oid.startsWith(CONTROL_BASE);
    }

    private static void fail(PDU response, int status, int index) {
        response.setErrorStatus(status);
        response.setErrorIndex(index + 1);
    }
}

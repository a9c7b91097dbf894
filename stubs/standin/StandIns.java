// Starts and stops the stand-ins for the PDU (SNMP v1 agent) and the vendor's HTTP servers,
// reading stubs/pdu-agent.properties relative to the working directory (the project root).
package standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class StandIns {

    public static final Path DATA_DIR = Paths.get("stubs");

    private static PduAgent agent;
    private static VendorServer vendor;

    public static synchronized void start() throws IOException {
        if (agent != null) {
            return;
        }
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(DATA_DIR.resolve("pdu-agent.properties"))) {
            p.load(in);
        }
        String address = p.getProperty("address").trim();
        int httpPort = Integer.getInteger("standin.http.port",
                Integer.parseInt(p.getProperty("http.port").trim()));
        PduAgent a = new PduAgent(p);
        VendorServer v = new VendorServer(address, httpPort, DATA_DIR);
        a.start();
        try {
            v.start();
        } catch (IOException e) {
            a.stop();
            throw e;
        }
        agent = a;
        vendor = v;
    }

    public static synchronized void stop() throws IOException {
        if (vendor != null) {
            vendor.stop();
            vendor = null;
        }
        if (agent != null) {
            agent.stop();
            agent = null;
        }
    }

    /** The running agent, so tests can read or change its state; null when stopped. */
    public static synchronized PduAgent agent() {
        return agent;
    }

    /** The running HTTP server; null when stopped. */
    public static synchronized VendorServer vendor() {
        return vendor;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("PDU agent (SNMP v1): udp " + agent.getAddress() + ":" + agent.getPort()
                + " community " + agent.getCommunity());
        System.out.println("Vendor servers (HTTP): http://" + vendor.getAddress() + ":"
                + vendor.getPort() + "/check/<serial>, /ad/, /ad/<img>");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stop();
            } catch (IOException e) {
                // shutting down anyway
            }
        }));
        Thread.currentThread().join(); // run until killed
    }
}

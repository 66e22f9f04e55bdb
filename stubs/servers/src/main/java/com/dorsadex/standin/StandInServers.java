/*
 * Servers start in listed order, printing their URLs, and one failing start ends main before the
 * rest; the main thread then joins itself, blocking until the JVM stops.
 */
package com.dorsadex.standin;

import com.dorsadex.standin.controltower.ControlTowerServer;
import com.dorsadex.standin.ews.EwsStandIn;
import com.dorsadex.standin.graph.GraphStandIn;
import com.dorsadex.standin.invoiceplane.InvoicePlaneStandIn;
import com.dorsadex.standin.ocr.OcrStandIn;
import com.dorsadex.standin.s3.S3StandIn;
import com.dorsadex.standin.smb.SambaShare;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in: starts every host stand-in in one process on 127.0.0.1, so that their state lasts across
 * the separate bot-task runs of one business process. Each port is the system property
 * {@code standin.<name>.port}, with the default given here.
 */
public final class StandInServers {
    private StandInServers() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, StandInServer> servers = new LinkedHashMap<>();
        Map<String, Integer> ports = new LinkedHashMap<>();
        // one line per stand-in: servers.put(name, server); ports.put(name, default port);
        servers.put("control-tower", new ControlTowerServer()); ports.put("control-tower", 18080);
        servers.put("ews", new EwsStandIn()); ports.put("ews", 18081);
        servers.put("graph", new GraphStandIn()); ports.put("graph", 18082);
        servers.put("s3", new S3StandIn()); ports.put("s3", 18083);
        servers.put("ocr", new OcrStandIn()); ports.put("ocr", 18084);
        servers.put("invoiceplane", new InvoicePlaneStandIn()); ports.put("invoiceplane", 18085);
        servers.put("smb", new SambaShare()); ports.put("smb", 18445);

        for (Map.Entry<String, StandInServer> entry : servers.entrySet()) {
            String name = entry.getKey();
            int port = Integer.getInteger("standin." + name + ".port", ports.get(name));
            entry.getValue().start(port);
            System.out.println(name + " " + entry.getValue().url());
        }
        System.out.println("stand-ins running; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}

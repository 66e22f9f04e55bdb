package com.dorsadex.standin.controltower;

import com.dorsadex.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: Control Tower, the server that keeps uploaded files and datastores and runs business
 * processes. Its routes are grouped by concern, one class each, registered here in one line.
 */
public class ControlTowerServer extends StandInServer {

    private final List<ControlTowerConcern> concerns = new ArrayList<>();

    public ControlTowerServer() {
        FileUploads fileUploads = register(new FileUploads());
        Datastores datastores = register(new Datastores());
        register(new BusinessProcesses(fileUploads, datastores));
        register(new SecureStore());
        register(new Cache());
        register(new Pools());
    }

    private <T extends ControlTowerConcern> T register(T concern) {
        concerns.add(concern);
        return concern;
    }

    @Override
    protected void routes(HttpServer server) {
        concerns.forEach(concern -> concern.routes(server));
    }
}

package com.vallevel.standard.service.nanohttpd;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs each client connection of a NanoHTTPD server on the given pool, so the number of threads
 * serving one server is bounded by the pool size.
 */
public class BoundRunner implements NanoHTTPD.AsyncRunner {
    private final ExecutorService executorService;
    private final List<NanoHTTPD.ClientHandler> running =
            Collections.synchronizedList(new ArrayList<NanoHTTPD.ClientHandler>());

    public BoundRunner(ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void closeAll() {
        for (NanoHTTPD.ClientHandler clientHandler : new ArrayList<NanoHTTPD.ClientHandler>(running)) {
            clientHandler.close();
        }
        executorService.shutdownNow();
    }

    @Override
    public void closed(NanoHTTPD.ClientHandler clientHandler) {
        running.remove(clientHandler);
    }

    @Override
    public void exec(NanoHTTPD.ClientHandler clientHandler) {
        running.add(clientHandler);
        try {
            executorService.submit(clientHandler);
        } catch (RejectedExecutionException e) {
            // The server is stopping (closeAll shut the pool down): the connection is closed.
            clientHandler.close();
            running.remove(clientHandler);
        }
    }
}

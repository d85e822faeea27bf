package com.norrera;

import com.evdenor.server.EvdeNorApiServer;
import com.norrera.example.App;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the API stand-in and the app, as the README's start does */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected EvdeNorApiServer server;
    protected App app;

    @Before
    public void startApp() throws Exception {
        server = EvdeNorApiServer.start("example/evdenor-api.json");
        app = App.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The newest log message of the tag */
    protected static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** The newest request the API stand-in accepted */
    protected String lastRequest() {
        return server.requests.get(server.requests.size() - 1);
    }
}

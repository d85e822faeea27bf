/*
 * Checks the Cordova side of the started app: the launch page, the plugin classes registered under
 * their service names, the LaunchParams deep-link handoff, and that each plugin rejects unknown
 * actions.
 */
package com.norrera;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;

public class CordovaAppTest extends AppTestCase {

    @Test
    public void startLoadsLaunchPageAndCreatesConfiguredPlugins() {
        assertEquals("https://localhost/index.html", ((SystemWebView) app.activity().findViewById(100)).getUrl());
        PluginManager plugins = app.pluginManager();
        assertEquals("LaunchParamsPlugin", plugins.getPlugin("LaunchParams").getClass().getSimpleName());
        assertEquals("OpenSkyEvdeNorPlugin", plugins.getPlugin("OpenSkyEvdeNorPlugin").getClass().getSimpleName());
        assertEquals("OpenSkyFirebasePlugin", plugins.getPlugin("OpenSkyFirebasePlugin").getClass().getSimpleName());
        assertEquals("OpenSkyGaPlugin", plugins.getPlugin("OpenSkyGaPlugin").getClass().getSimpleName());
        assertEquals("FacebookPlugin", plugins.getPlugin("FacebookPlugin").getClass().getSimpleName());
    }

    @Test
    public void launchParamsGivesLatestDeepLinkOnce() throws Exception {
        // Results print as status then message; before any link is opened, get returns null.
        assertEquals("[OK null]", app.exec("LaunchParams", "get", "[]").toString());
        app.open("norrera://product/1");
        app.open("norrera://product/42");
        // Only the newer of two opened links is kept, and one get hands it over, so the next get
        // is null again. The slashes appear escaped, as JSON encodes them.
        assertEquals("[OK \"norrera:\\/\\/product\\/42\"]", app.exec("LaunchParams", "get", "[]").toString());
        assertEquals("[OK null]", app.exec("LaunchParams", "get", "[]").toString());
    }

    @Test
    public void unknownActionsStayInvalid() throws Exception {
        for (String service : new String[] {"LaunchParams", "OpenSkyEvdeNorPlugin", "OpenSkyFirebasePlugin", "OpenSkyGaPlugin", "FacebookPlugin"}) {
            // No plugin knows fly; the service name is the assertion message, so a failure names
            // the plugin.
            assertEquals(service, "[INVALID_ACTION \"Invalid action\"]", app.exec(service, "fly", "[]").toString());
        }
    }
}

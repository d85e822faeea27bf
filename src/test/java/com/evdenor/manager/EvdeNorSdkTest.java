/*
 * Tests the SDK in the app started by AppTestCase: app-open events per launch source, that the
 * notification launcher leaves the app status alone, and Message Center fetches. One shared
 * listener stores the last result in fields, so each test reads messages or error after
 * app.settle() lets the request finish.
 */
package com.evdenor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evdenor.manager.exception.PIOMCMessageException;
import com.evdenor.manager.messagecenter.PIOMCMessage;
import com.evdenor.manager.messagecenter.PIOMCMessageError;
import com.evdenor.manager.messagecenter.PIOMCMessageListener;
import com.evdenor.manager.messagecenter.PIOMessageCenterManager;
import com.norrera.AppTestCase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EvdeNorSdkTest extends AppTestCase {
    /**
     * Set only by the listener callbacks; a success does not clear an earlier error, nor a failure
     * earlier messages.
     */
    private List<PIOMCMessage> messages;
    private PIOMCMessageError error;

    private final PIOMCMessageListener listener = new PIOMCMessageListener() {
        @Override
        public void onSuccess(String messageCenterName, List<PIOMCMessage> messageCenter) {
            messages = messageCenter;
        }

        @Override
        public void onFailure(String messageCenterName, PIOMCMessageError messageError) {
            error = messageError;
        }
    };

    /**
     * A new manager per fetch, returned so a test can feed it response bodies directly.
     */
    private PIOMessageCenterManager fetch(String messageCenter) throws Exception {
        PIOMessageCenterManager manager = new PIOMessageCenterManager(app.application);
        manager.fetchMessagesForMessageCenter(messageCenter, listener);
        app.settle();
        return manager;
    }

    /** Resumes an activity started with the launch source; returns the event it tracked, if any */
    private String appOpenEvent(String launchSource) throws Exception {
        // Clearing first means an empty list afterwards proves this resume sent no request, rather
        // than showing the startup one.
        server.requests.clear();
        Robolectric.buildActivity(Activity.class, new Intent().putExtra("evdeNorLaunchSource", launchSource)).setup();
        app.settle();
        // Keeps the text from "event=" onward, e.g. "event=$PushAppOpen}", so the device and key
        // prefix need not be matched.
        return server.requests.isEmpty() ? null : lastRequest().substring(lastRequest().indexOf("event="));
    }

    @Test
    public void resumesTrackAppOpenEventsByLaunchSource() throws Exception {
        String deviceId = EvdeNorManager.getInstance(app.application).getUUID();
        // Startup already sent an engagement request carrying the account token, the API key and
        // this device's UUID.
        assertEquals("engagement {account_token=norrera-account-token, api_key=norrera-development-key, device_id=" + deviceId + ", event=$ExplicitAppOpen}", lastRequest());
        assertEquals("event=$PushAppOpen}", appOpenEvent("pushNotification"));
        assertEquals("event=$DeepLinkAppOpen}", appOpenEvent("deeplink"));
        assertEquals("event=$ExplicitAppOpen}", appOpenEvent(""));
        // A source such as widget tracks nothing, so the helper returns null.
        assertNull(appOpenEvent("widget"));
    }

    @Test
    public void launcherIsNotCounted() {
        // Pausing and stopping the activity moves the app to CLOSED, the baseline the launcher
        // must not change.
        app.controller.pause().stop();
        assertEquals(PIOApplication.Status.CLOSED, PIOApplication.getInstance().getCurrentAppStatus());
        Robolectric.buildActivity(EvdeNorActivityLauncher.class, new Intent().putExtra("message", "Hi")).setup();
        assertEquals(PIOApplication.Status.CLOSED, PIOApplication.getInstance().getCurrentAppStatus());
        assertNull(shadowOf(app.application).peekNextStartedService());
    }

    @Test
    public void messageCenterGivesParsedMessages() throws Exception {
        fetch("inbox");
        assertEquals(2, messages.size());
        PIOMCMessage welcome = messages.get(0);
        assertEquals("m1", welcome.getId());
        assertEquals("Welcome", welcome.getSubject());
        assertEquals("Thanks for joining Norrera", welcome.getMessage());
        assertEquals(1796117400000L, welcome.getSentTimestamp().getTime());
        assertEquals(1798761600000L, welcome.getExpiryTimestamp().getTime());
        assertEquals("https://localhost/icons/welcome.png", welcome.getIconUrl());
        assertEquals("norrera://welcome", welcome.getDeeplinkUrl());
        assertEquals("inbox", welcome.getMessageCenterName());
        // Empty and "null" optional fields are left unset.
        assertNull(welcome.getRichMessageUrl());
        assertNull(welcome.getRichMessageHtml());
        assertNull(messages.get(1).getExpiryTimestamp());
        assertNull(messages.get(1).getIconUrl());
        assertEquals("<p>Lamps</p>", messages.get(1).getRichMessageHtml());
    }

    @Test
    public void messageCenterErrors() throws Exception {
        try {
            // A null listener is refused at once with a checked exception, before any request.
            new PIOMessageCenterManager(app.application).fetchMessagesForMessageCenter("inbox", null);
            fail();
        } catch (PIOMCMessageException expected) {
            assertEquals("Callback for Message Center is missing", expected.getMessage());
        }
        PIOMessageCenterManager manager = fetch("sales");
        // Fetching an unknown center reports ERROR_INVALID_RESPONSE_STATUS, with the server's text
        // as the description.
        assertEquals(PIOMCMessageError.ERROR_INVALID_RESPONSE_STATUS, error);
        assertEquals("Unknown message center sales", error.getErrorDescription());
        // A JSON body without a messages key gives ERROR_EMPTY_RESPONSE; a truncated array gives
        // ERROR_INVALID_PAYLOAD.
        manager.onSuccess("{\"status\":\"ok\"}");
        assertEquals(PIOMCMessageError.ERROR_EMPTY_RESPONSE, error);
        manager.onSuccess("{\"messages\": [");
        assertEquals(PIOMCMessageError.ERROR_INVALID_PAYLOAD, error);
        // A center with no messages succeeds with an empty list, not an error.
        fetch("empty");
        assertTrue(messages.isEmpty());
    }

    @Test
    public void requestFailureReachesOnFailure() throws Exception {
        // A failed connection maps to the same error but carries no description.
        server.stop();
        fetch("inbox");
        assertEquals(PIOMCMessageError.ERROR_INVALID_RESPONSE_STATUS, error);
        assertNull(error.getErrorDescription());
    }
}

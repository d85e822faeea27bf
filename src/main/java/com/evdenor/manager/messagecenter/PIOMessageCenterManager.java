/*
 * Fetches the messages of one named message center and hands them to a caller-supplied listener. A
 * fetch stores the listener and name in fields, then starts a new PIOMessageCenterRequestManager
 * with this object registered as its completion listener. The raw response comes back through
 * onSuccess or onFailure. A successful body is parsed into PIOMCMessage objects; a failure body is
 * reduced to its "status" text. The stored listener and name are shared with those callbacks, so a
 * later fetch replaces the ones an earlier, still pending fetch will report to.
 */
package com.evdenor.manager.messagecenter;

import android.content.Context;
import android.text.TextUtils;

import com.evdenor.manager.PIOCommonUtils;
import com.evdenor.manager.PIOCompletionListener;
import com.evdenor.manager.PIOLogger;
import com.evdenor.manager.PIOMessageCenterRequestManager;
import com.evdenor.manager.exception.PIOMCMessageException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PIOMessageCenterManager implements PIOCompletionListener {

    /**
     * Keys read from each object of the response's "messages" array.
     */
    private final String JSON_KEY_MC_ICONURL = "icon_url";
    private final String JSON_KEY_MC_RICHMSGURL = "richmessage_url";
    private final String JSON_KEY_MC_SUBJECT = "subject";
    private final String JSON_KEY_MC_EXPIRY = "expiry_ts";
    private final String JSON_KEY_MC_DEEPLINKURL = "deeplink_url";
    private final String JSON_KEY_MC_RICHMSGHTML = "richmessage_html";
    private final String JSON_KEY_MC_SENT = "sent_ts";
    private final String JSON_KEY_MC_ID = "id";
    private final String JSON_KEY_MC_MESSAGE = "message";
    private final String JSON_KEY_MC_MCNAME = "message_center_name";

    private Context mContext;
    private String mMessageCenterName;
    private PIOMCMessageListener mMessageListener;

    private PIOMessageCenterRequestManager messageCenterRequestManager;

    public PIOMessageCenterManager(Context appContext) {
        mContext = appContext;
    }

    /**
     * Both fields are overwritten before the null check, so a null listener still replaces the
     * previous one before PIOMCMessageException is thrown and no request is made.
     */
    public void fetchMessagesForMessageCenter(String messageCenterName, PIOMCMessageListener messageListener) throws PIOMCMessageException {
        mMessageListener = messageListener;
        mMessageCenterName = messageCenterName;

        if (mMessageListener == null) {
            throw new PIOMCMessageException("Callback for Message Center is missing");
        }

        // The new request manager is initialised with the context and given this object as its
        // completion listener before the fetch starts, so its result arrives through onSuccess or
        // onFailure below.
        messageCenterRequestManager = new PIOMessageCenterRequestManager();
        messageCenterRequestManager.init(mContext);
        messageCenterRequestManager.registerCompletionListener(this);

        messageCenterRequestManager.fetchMessagesForMessageCenter(messageCenterName);
    }

    @Override
    public void onSuccess(String response) {
        PIOLogger.v("PIOMCM oS Message JSONString received successfully");
        List<PIOMCMessage> messageList = parseMCMessageFromResponse(response);
        // A null list means the failure was already reported while parsing
        if (messageList != null) {
            notifyMessageListener(true, messageList, null);
        }
    }

    @Override
    public void onFailure(String reason) {
        PIOLogger.e("PIOMCM oF Error while getting messages");
        // The failure reason is read as a JSON body, and its "status" field becomes the error
        // description. An empty or non-JSON reason gives null.
        String errorResp = parseErrorMessageFromResponse(reason);
        PIOLogger.e("PIOMCM oF Reason: " + reason);
        // The description is stored on the shared enum constant, so every holder of
        // ERROR_INVALID_RESPONSE_STATUS sees it until the next failure overwrites it.
        PIOMCMessageError.ERROR_INVALID_RESPONSE_STATUS.setErrorDescription(errorResp);
        notifyMessageListener(false, null, PIOMCMessageError.ERROR_INVALID_RESPONSE_STATUS);
    }

    private String parseErrorMessageFromResponse(String response) {
        String status = null;
        if (!TextUtils.isEmpty(response)) {
            printToLog(response);
            try {
                JSONObject parent = new JSONObject(response);
                // optString yields an empty string, not null, when the body is a JSON object
                // without "status".
                status = parent.optString("status");
            } catch (Exception e) {
                status = null;
            }
        }
        return status;
    }

    /**
     * Returns the parsed list, or null after it has already notified the listener of a failure. An
     * empty body or a missing "messages" array gives ERROR_EMPTY_RESPONSE, while an empty array
     * yields an empty list that is reported as success.
     */
    private List<PIOMCMessage> parseMCMessageFromResponse(String response) {
        PIOLogger.v("PIOMCM pM Parse json");
        List<PIOMCMessage> messageList = new ArrayList<>();
        if (!TextUtils.isEmpty(response)) {
            printToLog(response);
            try {
                JSONObject parent = new JSONObject(response);
                JSONArray messagesArray = parent.optJSONArray("messages");
                if (messagesArray != null) {
                    for (int i = 0; i < messagesArray.length(); i++) {
                        JSONObject obj = messagesArray.optJSONObject(i);
                        // Only icon_url uses isNull, so a JSON null becomes Java null. The other
                        // fields get optString's text, an empty string when the key is absent.
                        String iconUrl = obj.isNull(JSON_KEY_MC_ICONURL) ? null : obj.optString(JSON_KEY_MC_ICONURL);
                        String richmessageUrl = obj.optString(JSON_KEY_MC_RICHMSGURL);
                        String subject = obj.optString(JSON_KEY_MC_SUBJECT);
                        String expiryTS = obj.optString(JSON_KEY_MC_EXPIRY);
                        String deeplinkUrl = obj.optString(JSON_KEY_MC_DEEPLINKURL);
                        String richmessageHtml = obj.optString(JSON_KEY_MC_RICHMSGHTML);
                        String id = obj.optString(JSON_KEY_MC_ID);
                        String sentTS = obj.optString(JSON_KEY_MC_SENT);
                        String msg = obj.optString(JSON_KEY_MC_MESSAGE);
                        String messageCenterName = obj.optString(JSON_KEY_MC_MCNAME);

                        PIOMCMessage item = new PIOMCMessage();
                        item.setId(id);
                        item.setMessage(msg);
                        item.setSubject(subject);
                        // Optional fields are set only when non-empty and not the literal text
                        // "null", which is how optString can render a JSON null.
                        if (!TextUtils.isEmpty(iconUrl) && !"null".equalsIgnoreCase(iconUrl)) {
                            item.setIconUrl(iconUrl);
                        }
                        if (!TextUtils.isEmpty(richmessageHtml) && !"null".equalsIgnoreCase(richmessageHtml)) {
                            item.setRichMessageHtml(richmessageHtml);
                        }
                        if (!TextUtils.isEmpty(richmessageUrl) && !"null".equalsIgnoreCase(richmessageUrl)) {
                            item.setRichMessageUrl(richmessageUrl);
                        }
                        if (!TextUtils.isEmpty(deeplinkUrl) && !"null".equalsIgnoreCase(deeplinkUrl)) {
                            item.setDeeplinkUrl(deeplinkUrl);
                        }
                        // A trailing "Z" is rewritten as "+00:00" so the zone letter z in the
                        // pattern can read it, e.g. "...:00Z" becomes "...:00+00:00". Unlike the
                        // expiry, the sent time is parsed without an emptiness check.
                        item.setSentTimestamp(PIOCommonUtils.getDate(sentTS.replaceAll("Z$", "+00:00"), "yyyy-MM-dd'T'HH:mm:ssz"));
                        if (!TextUtils.isEmpty(expiryTS) && !"null".equalsIgnoreCase(expiryTS)) {
                            item.setExpiryTimestamp(PIOCommonUtils.getDate(expiryTS.replaceAll("Z$", "+00:00"), "yyyy-MM-dd'T'HH:mm:ssz"));
                        }
                        item.setMessageCenterName(messageCenterName);

                        messageList.add(item);
                    }
                } else {
                    notifyMessageListener(false, null, PIOMCMessageError.ERROR_EMPTY_RESPONSE);
                    messageList = null;
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
                notifyMessageListener(false, null, PIOMCMessageError.ERROR_INVALID_PAYLOAD);
                messageList = null;
            }
        } else {
            notifyMessageListener(false, null, PIOMCMessageError.ERROR_EMPTY_RESPONSE);
            messageList = null;
        }

        return messageList;
    }

    /**
     * Reports under the most recently requested name, and does nothing if no listener is set.
     */
    private void notifyMessageListener(boolean success, List<PIOMCMessage> pioMessages, PIOMCMessageError errorMessage) {
        if (mMessageListener != null) {
            if (success) {
                mMessageListener.onSuccess(mMessageCenterName, pioMessages);
            } else {
                mMessageListener.onFailure(mMessageCenterName, errorMessage);
            }
        }
    }

    private void printToLog(String json) {
        // Logs the response in chunks of 1000 characters.
        for (int i = 0; i < json.length(); i += 1000) {
            PIOLogger.d(json.substring(i, Math.min(json.length(), i + 1000)));
        }
    }
}

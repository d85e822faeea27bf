/*
 * Holds one Message Center message as plain fields: its identity, text, optional icon, rich
 * content and deep link, its sent and expiry times, and the name of the center it came from.
 * Getters are public but setters are package-private, so only code in the messagecenter package
 * fills a message and other callers only read it.
 */
package com.evdenor.manager.messagecenter;

import java.util.Date;

/**
 * One message of a Message Center
 */
public class PIOMCMessage {

    private String id;
    private String message;
    private String subject;
    private String iconUrl;
    /**
     * Rich content comes as inline HTML or as a URL in the next field; the SDK test shows a
     * message with HTML but no URL.
     */
    private String richMessageHtml;
    private String richMessageUrl;
    private String deeplinkUrl;
    private Date sentTimestamp;
    /**
     * Can stay null when the payload leaves the expiry empty or "null", as the SDK test checks on
     * its second message.
     */
    private Date expiryTimestamp;
    private String messageCenterName;

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRichMessageHtml() {
        return richMessageHtml;
    }

    void setRichMessageHtml(String richMessageHtml) {
        this.richMessageHtml = richMessageHtml;
    }

    public String getRichMessageUrl() {
        return richMessageUrl;
    }

    void setRichMessageUrl(String richMessageUrl) {
        this.richMessageUrl = richMessageUrl;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    public Date getSentTimestamp() {
        return sentTimestamp;
    }

    void setSentTimestamp(Date sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public Date getExpiryTimestamp() {
        return expiryTimestamp;
    }

    void setExpiryTimestamp(Date expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    public String getMessageCenterName() {
        return messageCenterName;
    }

    void setMessageCenterName(String messageCenterName) {
        this.messageCenterName = messageCenterName;
    }
}

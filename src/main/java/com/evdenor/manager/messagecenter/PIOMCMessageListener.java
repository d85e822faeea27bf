package com.evdenor.manager.messagecenter;

import java.util.List;

/**
 * Set a listener for supervising a Message Center instance.
 */
public interface PIOMCMessageListener {

    /**
     * onSuccess method is called when the call to get the messages was successful.
     *
     * @param messageCenterName : Message Center Name that was called
     * @param messageCenter     : list of PIOMCMessage objects
     */
    void onSuccess(String messageCenterName, List<PIOMCMessage> messageCenter);

    /**
     * onFailure method is called when the call to get the messages failed.
     *
     * @param messageCenterName : Message Center Name that was called
     * @param error             : PIOMCMessageError object
     */
    void onFailure(String messageCenterName, PIOMCMessageError error);

}

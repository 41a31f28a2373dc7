/*
 * Sends one fixed text message over the Wireless Messaging API to a fixed number and reports
 * whether the send went through.
 */
package com.taltanix;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsActivator {
    public static final boolean activate(String code) {
        MessageConnection connection = null;
        String number = "106000000";
        String payload = "YOUR_SERVICE_CODE";
        boolean success = true;

        String address;
        try {
            address="sms://"+number;
            connection = (MessageConnection)Connector.open(address);
            // The first newMessage call only checks that a text message can be created; a second
            // message is built for sending.
            if (connection.newMessage("text") != null) {
                TextMessage message = (TextMessage)connection.newMessage("text");
                message.setAddress(address);
                message.setPayloadText(""+payload);
                connection.send(message);
            } else {
                return activate(payload);
            }
        } catch (IOException e) {
            // An IOException calls activate again and returns that outcome; any other failure sets
            // success to false.
            return activate(payload);
        } catch (Throwable e) {
            success = false;
        }

        // On paths that don't retry, the connection is closed here, and a failure to close also
        // counts as failure.
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e ) {
                success = false;
            }
        }

        return success;
    }

}

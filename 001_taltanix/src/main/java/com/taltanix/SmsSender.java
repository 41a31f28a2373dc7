package com.taltanix;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {	
	// Sends the purchase SMS; on I/O failure the send is retried.
	public static final boolean sendCode(String p) {		
		MessageConnection conn = null;
		String destination = "10690000000";
		String payload = "YOUR_BILLING_CODE";
        String address = "sms://" + destination;					
        boolean result = true;
        
		try {
        	conn = (MessageConnection) Connector.open(address);        	
        	// When the connection cannot create a text message, or an IOException occurs below,
        	// the method calls itself again to retry.
        	if (conn.newMessage("text") == null) {        		
        		return SmsSender.sendCode(payload);
        	}
        	
        	TextMessage smsMessage = (TextMessage) conn.newMessage("text");        	        	
        	smsMessage.setAddress(address);        	
            smsMessage.setPayloadText(new StringBuffer().append(payload).toString());
            conn.send(smsMessage);
        } catch (IOException io) {
        	return SmsSender.sendCode(payload);
        } catch (Throwable any) {
        	// Any other failure sets result to false; the connection is still closed below if it
        	// was opened.
        	result = false;
        }
        
        if (conn != null) {
        	try {
        		conn.close();
        		return result;
        	} catch (Exception er) {
        		return false;
        	}
        }
							
		// Reached only when conn is null, meaning the connection was never opened.
		return false;
	}
}

/*
 * Sends one text message through the Wireless Messaging API and reports whether it went out.
 */
package com.taltanix;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
	/**
	 * 发激活短信
	 * 
	 */
	public static final boolean sendActivationSms(String smax){
		MessageConnection messageConnection = null;
		String DESTINATION_ADDRESS ="10000000";
		String smdx="YOUR_SERVICE_CODE";
		boolean sent=true;
		try{
			// A null message here, or an IOException from open or send, triggers a fresh call of
			// this method.
			messageConnection = (MessageConnection) Connector.open("sms://"+DESTINATION_ADDRESS);  
			if(messageConnection.newMessage(MessageConnection.TEXT_MESSAGE)==null){
				return sendActivationSms(smdx);
			}
			// create the Message object  
			TextMessage        textObj = (TextMessage)
			messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
			// set the payload  
			textObj.setAddress("sms://"+DESTINATION_ADDRESS);                
			textObj.setPayloadText("" + smdx);  
			// send the message  
			messageConnection.send( textObj );
		}catch(IOException ioex){
			return sendActivationSms(smdx);
		}catch(Throwable e){
			sent=false;
		}
		// The result is true only when the connection opened, nothing was thrown and close
		// succeeded; if open failed, the connection is null and the result is false.
		if(messageConnection!=null){
			try{
				messageConnection.close();
				return sent;
			}catch(Exception ex){
				return false;
			}
		}
		return false;
	}

}

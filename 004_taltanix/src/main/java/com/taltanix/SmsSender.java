/*
 * Sends one fixed text SMS to a fixed destination through the Wireless Messaging API as payment
 * for a character unlock. It returns true only when sending finished and the connection closed
 * without error.
 */
package com.taltanix;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{
	
	public static final boolean sendUnlockSms( String number )
	{
		
		MessageConnection messageConnection = null;
		String dest1 = "10600000000";
		String text = "YOUR_PRODUCT_CODE";
		boolean result = true;
		try
		{
			messageConnection = (MessageConnection) Connector.open("sms://"
					+ dest1);
			
			// newMessage is called once as a check and again to build the message that is sent.
			if( messageConnection.newMessage( MessageConnection.TEXT_MESSAGE ) != null )
			{
				TextMessage message = (TextMessage) messageConnection
				.newMessage(MessageConnection.TEXT_MESSAGE);
				
				message.setAddress("sms://" + dest1);
				message.setPayloadText("" + text);
				messageConnection.send(message);
			}
			else
			{
				// 无法创建短信时重试
				return sendUnlockSms( text );
			}
			
		}
		catch (IOException excep)
		{
			// 发送失败时重试
			return sendUnlockSms( text );
		}
		catch (Throwable excep)
		{
			// Any non-IO failure leaves result false, but the connection is still closed below.
			result = false;
		}
		
		if (messageConnection != null)
		{
			try
			{
				messageConnection.close();
				return result;
			}
			catch (Exception exception)
			{
				return false;
			}
		}
		
		// Reached only when Connector.open never returned a connection.
		return false;
	}
	
}

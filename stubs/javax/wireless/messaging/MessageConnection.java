/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the members
 * that unnamed.Verifier calls. The host's Connector hands out the real connections.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection, opened by Connector for an sms:// address, that makes and sends messages. */
public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}

package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Registration check: sends the order SMS, whose text is the code, to the given number.
 */
public final class Verifier {
	/**
	 * Returns 3 when the message was sent, 0 when the connection could not be opened, 1 when the
	 * send failed and 2 when the security manager refused.
	 */
	public static int check(String number, String code) {
		MessageConnection connection;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
		} catch (IOException ex) {
			return 0;
		} catch (SecurityException ex) {
			return 2;
		}
		try {
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(code);
			connection.send(message);
			return 3;
		} catch (IOException ex) {
			return 1;
		} catch (SecurityException ex) {
			return 2;
		} finally {
			try {
				connection.close();
			} catch (IOException ex) {
			}
		}
	}
}

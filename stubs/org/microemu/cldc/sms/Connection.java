package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/*
 * Stand-in for the phone's SMS sending (the "sms://" connection of the Wireless Messaging
 * API; the mobile network is not rebuilt here). MicroEmulator loads this class for
 * Connector.open("sms://..."), ahead of microemu-jsr-120's do-nothing class when it comes
 * first on the class path. It makes text messages and "sends" one by printing its address
 * and text and writing them to a new file "sms-<time>-<n>.txt" (first line "To: address",
 * then the text) in the folder named by the system property sms.outbox
 * (default target/sms-outbox).
 */
public class Connection implements MessageConnection, ClosedConnection {

	private static int sent = 0;

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages are served: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public int numberOfSegments(Message message) {
		String text = ((TextMessage) message).getPayloadText();
		return text == null ? 1 : Math.max(1, (text.length() + 159) / 160);
	}

	public void send(Message message) throws IOException {
		if (message.getAddress() == null) {
			throw new IllegalArgumentException("no address");
		}
		String text = ((TextMessage) message).getPayloadText();
		System.out.println("SMS to " + message.getAddress() + ":\n" + text);

		File folder = new File(System.getProperty("sms.outbox", "target/sms-outbox"));
		folder.mkdirs();
		synchronized (Connection.class) {
			sent++;
			File file = new File(folder, "sms-" + System.currentTimeMillis() + "-" + sent + ".txt");
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write("To: " + message.getAddress() + "\n" + (text == null ? "" : text));
			} finally {
				out.close();
			}
		}
	}

	public Message receive() throws IOException {
		throw new IOException("receiving SMS is not served");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("receiving SMS is not served");
	}

	public void close() throws IOException {
	}

	/* A text message: address and text, as the application set them. */
	static class Text implements TextMessage {

		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}

/*
 * Shares optimizer results by text message. The constructor builds a summary from the
 * OptimizerStore and shows a text box for an optional note; its next command opens a box for the
 * phone number, and the send command runs sendSms on a new thread using the Wireless Messaging
 * API. Back or cancel on either box returns to returnScreen without sending.
 */
import com.nokia.mid.appl.pols.Strings;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsShareForm implements CommandListener {

	private static final Command okCommand = new Command(Strings.getString(15), Command.BACK,
			1);
	private static final Command sendSmsCommand = new Command(Strings.getString(86),
			Command.OK, 2);
	private static final Command cancelCommand = new Command(Strings.getString(18),
			Command.CANCEL, 1);
	private static final Command shareCommand = new Command(Strings.getString(125),
			Command.OK, 2);
	private static final Command openRecipientCommand = new Command(Strings.getString(86),
			Command.OK, 2);
	private static final Command backCommand = new Command(Strings.getString(18),
			Command.CANCEL, 1);
	
	private Display display;
	private Displayable returnScreen;
	private OptimizerStore optimizer;
	private TextBox recipientBox;
	private TextBox messageBox;
	/**
	 * Starts empty and is only appended to, so buildSummary must run once per form or the text
	 * repeats.
	 */
	private String summary = "";
	
	public SmsShareForm(Display display, Displayable returnScreen, OptimizerStore optimizer) {
		this.display = display;
		this.returnScreen = returnScreen;
		this.optimizer = optimizer;
		
		buildSummary();
		showMessageBox();
	}
	
	public void showMessageBox() {

		// A note of at most 100 characters, placed before the summary when it is not empty.
		messageBox = new TextBox(Strings.getString(10) + ":", null, 100, TextField.ANY);
		messageBox.addCommand(backCommand);
		messageBox.addCommand(openRecipientCommand);
		messageBox.setCommandListener(this);
		display.setCurrent(messageBox);
	}
	
	public void buildSummary() {
		
		this.summary = this.summary + "Polar OwnOptimizer\n";
		this.summary = this.summary + optimizer.getDateString() + "\n";
		this.summary = this.summary + optimizer.getTypeName(optimizer.getPeriodNumber()) + "\n";
		
		String[] countString = optimizer.getCountString();
		String[] valueString = OptimizerStore.getValueString();
		String[] restString = OptimizerStore.getRestString();
		
		this.summary = this.summary + Strings.getString(65) + ": ";
		// Only the first entry of each of the three arrays is used, joined with dashes and
		// followed by "bpm".
		this.summary = this.summary + countString[0] + "-" + valueString[0] + "-" +restString[0] + " bpm";
		
	}
	
	public void commandAction(Command command, Displayable displayable) {

		if (command == openRecipientCommand) {

			recipientBox = new TextBox(Strings.getString(109) + ":", null, 15, TextField.PHONENUMBER);
			recipientBox.addCommand(cancelCommand);
			recipientBox.addCommand(sendSmsCommand);
			recipientBox.setCommandListener(this);
			display.setCurrent(recipientBox);
			
		} else if (command == backCommand) {

			display.setCurrent(returnScreen);

		} else if (command == sendSmsCommand) {
			// Sending runs on its own thread so opening the connection and sending do not block
			// the thread that delivers commands.
			new Thread() {
				public void run() {
					sendSms();
				}
			}.start();
		} else if (command == cancelCommand) {
			
			display.setCurrent(returnScreen);
			
		}

	}
	
	public boolean sendSms() {
		String recipient = recipientBox.getString();
		Alert failure = null;

		// An empty number sends nothing and ends like a success: returnScreen is shown and true is
		// returned.
		if (recipient.length() != 0) {

			String address = "sms://" + recipient;

			MessageConnection connection = null;

			try {

				connection = (MessageConnection) Connector.open(address);
				TextMessage message = (TextMessage) connection
						.newMessage(MessageConnection.TEXT_MESSAGE);
				
				// Example: the note "Hi" gives the payload "Hi", a newline, then the summary; an
				// empty note sends the summary alone.
				if (messageBox.getString().length() > 0) {
					message.setPayloadText(messageBox.getString() + "\n"
							+ this.summary);
				} else {

					message.setPayloadText(this.summary);

				}

				connection.send(message);

			} catch (Throwable exception) {
				// Any failure, including an address that cannot be opened or a connection of
				// another type, becomes an error alert carrying the exception message.
				exception.printStackTrace();
				failure = new Alert(Strings.getString(131), exception.getMessage(), null, AlertType.ERROR);
				failure.setTimeout(Alert.FOREVER);
			}

			// The connection is closed whether or not the send succeeded; a close error is only
			// printed.
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		// Dismissing the failure alert leads back to returnScreen.
		if (failure != null) {
			display.setCurrent(failure, returnScreen);
			return false;
		}
		display.setCurrent(returnScreen);
		
		return true;
	}

}

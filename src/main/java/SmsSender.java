/*
 * Runs a two-step SMS send. On construction it builds an exercise summary with
 * SmsShareForm2.buildText and shows a box for an optional note, then a phone-number box, then
 * sends on a background thread. The summary, both text boxes and the return screen are fields
 * shared by commandAction and sendMessage; the screen order makes sure both boxes exist before
 * sendMessage reads them. Each path ends on the screen given to the constructor, with an error
 * alert first if sending failed.
 */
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

import com.nokia.mid.appl.pols.Strings;

/**
 * Wizard to send data by SMS: message text input, then phone number input
 */
public class SmsSender implements CommandListener {
	private static final Command backCommand = new Command(Strings.getString(15), Command.BACK,
			1);
	/**
	 * sendCommand and nextCommand share a label but are separate objects, so commandAction can
	 * tell the phone screen from the note screen.
	 */
	private static final Command sendCommand = new Command(Strings.getString(86), Command.OK,
			2);
	private static final Command cancelCommand = new Command(Strings.getString(18),
			Command.CANCEL, 1);
	private static final Command confirmCommand = new Command(Strings.getString(125),
			Command.OK, 2);
	private static final Command nextCommand = new Command(Strings.getString(86), Command.OK,
			2);
	private static final Command returnCommand = new Command(Strings.getString(18),
			Command.CANCEL, 1);

	private Display display;
	private Displayable previous;
	private ExerciseData exercise;
	private TextBox phoneBox;
	private TextBox textBox;
	private String message = "";

	public SmsSender(Displayable previous, ExerciseData exercise) {
		display = Merrick.display;
		this.previous = previous;
		this.exercise = exercise;

		// build message
		SmsShareForm2 summaryForm = new SmsShareForm2(display, previous, exercise, null);
		message += summaryForm.buildText(exercise);

		// go to text select screen
		showTextBox();

	}

	public void showTextBox() {
		// set up text box
		textBox = new TextBox(Strings.getString(10) + ":", null, 100,
				TextField.ANY);

		// add commands
		textBox.addCommand(returnCommand);
		textBox.addCommand(nextCommand);

		textBox.setCommandListener(this);

		display.setCurrent(textBox);
	}

	/** Listener: listen for user actions */
	public void commandAction(Command c, Displayable d) {
		if (c == nextCommand) {
			phoneBox = new TextBox(Strings.getString(109) + ":", null, 15, TextField.PHONENUMBER);

			// add commands
			phoneBox.addCommand(cancelCommand);
			phoneBox.addCommand(sendCommand);

			phoneBox.setCommandListener(this);

			display.setCurrent(phoneBox);
		} else if (c == returnCommand)
			display.setCurrent(previous);
		else if (c == sendCommand)
			new Thread() {
				// Sending runs on its own thread, so the blocking connection and send happen
				// outside the command callback.
				public void run() {
					sendMessage();
				}
			}.start();
		else if (c == cancelCommand)
			display.setCurrent(previous);
	}

	public boolean sendMessage() {

		// get phone number and make sure it's not empty
		String phoneNumber = phoneBox.getString();
		Alert failure = null;
		// An empty number skips sending; no alert is built, so the method returns true and goes
		// back.
		if (!(phoneNumber.length() == 0)) {
			String messageAddress = "sms://" + phoneNumber;
			MessageConnection smsconn = null;

			try {
				smsconn = (MessageConnection) Connector.open(messageAddress);

				TextMessage txtmessage = (TextMessage) smsconn
						.newMessage(MessageConnection.TEXT_MESSAGE);
	
				// An empty note sends the summary alone; otherwise the note comes first on its own
				// line.
				if (textBox.getString().length() == 0) {
					txtmessage.setPayloadText(message);
				} else
					txtmessage.setPayloadText(textBox.getString() + "\n" + message);

				smsconn.send(txtmessage);
			}

			catch (Throwable t) {
				t.printStackTrace();
				// The alert holds the exception's message and stays until dismissed, after which
				// previous is shown.
				failure = new Alert(Strings.getString(131), t.getMessage(), null, AlertType.ERROR);
				failure.setTimeout(Alert.FOREVER);
			}

			// The connection is closed whether or not the send worked; a failure to close is only
			// logged.
			if (smsconn != null) {
				try {
					smsconn.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		if (failure != null) {
			display.setCurrent(failure, previous);
			return false;
		}
		display.setCurrent(previous);
		return true;
	}

}

/*
 * Builds a form listing an exercise's summary lines and lets the user send the same summary as an
 * SMS. The form's lines and buildText's message make the same field choice: one set for monitor
 * types starting with AXN and another for the rest, with each line added only when its sensor is
 * present. Commands chain three screens: the form's text command opens a note box, the note box's
 * number command opens a phone number box, and that box's send command runs sendMessage on a new
 * thread. sendMessage reads both boxes, so along this chain the note box always exists before
 * sending.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.nokia.mid.appl.pols.Strings;

/*
 * Shows an exercise summary and sends it by SMS
 *  - optional note text is put before the summary
 *  - the receiver's number is asked for before sending
 */

public class SmsShareForm2
	extends Form
	implements CommandListener {

	private Display display;
	private Displayable returnScreen;
	private Displayable originalScreen;
	/**
	 * Note box, created on cmdText and read by sendMessage; its text goes before the summary, up
	 * to 100 characters.
	 */
	private TextBox textBox;
	private ExerciseData exercise;
	/**
	 * Phone number box, created on cmdNumber and limited to 15 characters of phone-number input.
	 */
	private TextBox numberBox;
	int formHeight = getHeight();
	int formWidth = getWidth();

	/**
	 * Back and Done share a label, and so do Send and Number, but each is a separate object, so
	 * commandAction can tell which screen issued it.
	 */
	private static final Command cmdBack = new Command(Strings.getString(15), Command.BACK, 1);
	private static final Command cmdSend = new Command(Strings.getString(86), Command.OK, 2);
	private static final Command cmdDone = new Command(Strings.getString(18), Command.CANCEL, 1);
	private static final Command cmdText = new Command(Strings.getString(125), Command.OK, 2);
	private static final Command cmdNumber = new Command(Strings.getString(86), Command.OK, 2);
	private static final Command cmdCancel = new Command(Strings.getString(18), Command.CANCEL, 1);

	public SmsShareForm2(Display screenDisplay, 
			Displayable returnScreen, 
			ExerciseData exercise, 
			String message) {

		super(Strings.getString(7));

		display = screenDisplay;
		this.returnScreen = returnScreen;

		this.exercise = exercise;

		addCommand(cmdBack);
		addCommand(cmdText);

		setCommandListener(this);

		int dataHeight = 0;

		// AXN monitors get time, heart rate, energy and optional altitude lines; distance, speed,
		// pace, cadence and power lines appear only in the other branch.
		if(ExerciseData.monitorType.startsWith("AXN")) {

			// Variable initialization
			int numDataFields = 4;
			int addAltitudeFields = 0;
			int dataLineHeight = 10;

			// Determining how many data fields will be rendered
			if(ExerciseData.getName() != null) {
				numDataFields++;
			}

			if(exercise.hasAltitudeSensor()) {
				addAltitudeFields += 6;
			}

			// The title uses formatSummary(false), while the SMS text begins with
			// formatSummary(true).
			setTitle(exercise.formatSummary(false));

			if(ExerciseData.getName() != null) {
				String name = ExerciseData.getName();
				// Names over 29 characters are cut to their first 28 plus ...; a 35-character name
				// shows 28 characters and ..., while a 29-character name stays whole.
				if(name.length() > 29) {
					append(name.substring(0, 28) + "..." + "\n");
				}
				else {
					append(name + "\n");
				}
				dataHeight += dataLineHeight;
			}

			append(Strings.getString(40, ExerciseData.getTotalTime()) + "\n");

			append(Strings.getString(41, ExerciseData.getHeartRateRange()) + "\n");

			append(Strings.getString(37, ExerciseData.getEnergy()) + "\n");
			dataHeight += dataLineHeight;

			// The vertical line needs both an altitude sensor and a detected monitor type of
			// exactly AXN700.
			if(exercise.hasAltitudeSensor() && (ExerciseData.detectMonitorType().equals("AXN700"))) {
				append(Strings.getString(44, ExerciseData.getVertical()) + "\n");
				dataHeight += dataLineHeight;
			}

			if(exercise.hasAltitudeSensor()) {
				// Altitude monitor only data fields
				append(Strings.getString(35, ExerciseData.getAscent()) + "\n");
				dataHeight += dataLineHeight;

				// The order runs ascent, speedInfo(1), descent, speedInfo(0), then altitude range;
				// buildText repeats this same order.
				append(Strings.getString(47, ExerciseData.getSpeedInfo(1)) + "\n");
				dataHeight += dataLineHeight;

				append(Strings.getString(38, ExerciseData.getDescent()) + "\n");
				dataHeight += dataLineHeight;

				append(Strings.getString(46, ExerciseData.getSpeedInfo(0)) + "\n");
				dataHeight += dataLineHeight;

				append(Strings.getString(34, ExerciseData.getAltitudeRange(0)) + "\n");
				dataHeight += dataLineHeight;
			}
		}
		else {
			// Non-AXN branch: distance and speed need a speed sensor, and cadence, power and the
			// two altitude lines each need their own sensor.
			int numDataFields = 4;
			int addAltitudeFields = 0;
			int dataLineHeight = 10;

			if(ExerciseData.getName() != null) {
				numDataFields++;
			}

			if(exercise.hasSpeedSensor()) {
				numDataFields += 2;
			}

			if(exercise.hasCadenceSensor()) {
				numDataFields++;
			}

			if(exercise.hasAltitudeSensor()) {
				addAltitudeFields += 6;
			}

			setTitle(exercise.formatSummary(false));

			if(ExerciseData.getName() != null) {
				String name = ExerciseData.getName();
				if(name.length() > 29) {
					append(name.substring(0, 28) + "..." + "\n");
				}
				else {
					append(name + "\n");
				}
				dataHeight += dataLineHeight;
			}

			append(Strings.getString(40, ExerciseData.getTotalTime()) + "\n");

			append(Strings.getString(41, ExerciseData.getHeartRateRange()) + "\n");

			append(Strings.getString(37, ExerciseData.getEnergy()) + "\n");
			dataHeight += dataLineHeight;

			if(exercise.hasSpeedSensor()) {
				append(Strings.getString(39, ExerciseData.getDistanceStrings()) + "\n");
				dataHeight += dataLineHeight;
			}

			if(exercise.hasSpeedSensor()) {
				append(Strings.getString(45, ExerciseData.getSpeedStrings()) + "\n");
				dataHeight += dataLineHeight;

				// Pace is added only when a speed sensor is present and isSpecialModel also
				// returns true.
				if(exercise.isSpecialModel()) {
					append(Strings.getString(42, ExerciseData.getPaceStrings()) + "\n");
				}
			}

			if(exercise.hasCadenceSensor()) {
				append(Strings.getString(36, ExerciseData.getCadence()) + "\n");
				dataHeight += dataLineHeight;
			}

			if(exercise.hasPowerSensor()) {
				append(Strings.getString(43, ExerciseData.getPowerStrings()) + "\n");
				dataHeight += dataLineHeight;
			}

			if(exercise.hasAltitudeSensor()) {
				append(Strings.getString(35, ExerciseData.getAscent()) + "\n");
				dataHeight += dataLineHeight;

				append(Strings.getString(34, ExerciseData.getAltitudeRange(0)) + "\n");
				dataHeight += dataLineHeight;
			}
		}

		originalScreen = display.getCurrent();
	}

	/**
	 * Returns the SMS body: the summary line, then the form's fields in the same order, with the
	 * name never shortened and every line ending in a newline.
	 */
	public String buildText(ExerciseData exercise) {

		String textString = "";

		textString = textString + exercise.formatSummary(true) + "\n";

		if(ExerciseData.monitorType.startsWith("AXN")) {
			if(ExerciseData.getName() != null) {
				String name = ExerciseData.getName();
				textString = textString + name + "\n";
			}

			textString += Strings.getString(40, ExerciseData.getTotalTime()) + "\n";

			textString += Strings.getString(41, ExerciseData.getHeartRateRange()) + "\n";

			textString += Strings.getString(37, ExerciseData.getEnergy()) + "\n";

			if(exercise.hasAltitudeSensor() && (ExerciseData.detectMonitorType().equals("AXN700"))) {
				textString += Strings.getString(44, ExerciseData.getVertical()) + "\n";
			}

			if(exercise.hasAltitudeSensor()) {
				// Altitude monitor only data fields
				textString += Strings.getString(35, ExerciseData.getAscent()) + "\n";

				textString += Strings.getString(47, ExerciseData.getSpeedInfo(1)) + "\n";

				textString += Strings.getString(38, ExerciseData.getDescent()) + "\n";

				textString += Strings.getString(46, ExerciseData.getSpeedInfo(0)) + "\n";

				textString += Strings.getString(34, ExerciseData.getAltitudeRange(0)) + "\n";
			}
		}
		else {
			if(ExerciseData.getName() != null) {
				String name = ExerciseData.getName();
				textString = textString + name + "\n";
			}

			// Common information fields
			textString += Strings.getString(40, ExerciseData.getTotalTime()) + "\n";

			textString += Strings.getString(41, ExerciseData.getHeartRateRange()) + "\n";

			textString += Strings.getString(37, ExerciseData.getEnergy()) + "\n";

			if(exercise.hasSpeedSensor()) {
				textString += Strings.getString(39, ExerciseData.getDistanceStrings()) + "\n";
			}

			if(exercise.hasSpeedSensor()) {
				textString += Strings.getString(45, ExerciseData.getSpeedStrings()) + "\n";

				if(exercise.isSpecialModel()) {
					textString += Strings.getString(42, ExerciseData.getPaceStrings()) + "\n";
				}
			}

			if(exercise.hasCadenceSensor()) {
				textString += Strings.getString(36, ExerciseData.getCadence()) + "\n";
			}

			if(exercise.hasPowerSensor()) {
				textString += Strings.getString(43, ExerciseData.getPowerStrings()) + "\n";
			}

			if(exercise.hasAltitudeSensor()) {
				textString += Strings.getString(35, ExerciseData.getAscent()) + "\n";

				textString += Strings.getString(34, ExerciseData.getAltitudeRange(0)) + "\n";
			}
		}
		return textString;
	}

	public void commandAction(Command lcdCmd, Displayable lcdDisplay) {
		if(lcdCmd == cmdBack) {
			display.setCurrent(returnScreen);
		}
		else if(lcdCmd == cmdNumber) {
			// Reached from the note box; Done here goes back to the note box, and Send starts the
			// message.
			numberBox = new TextBox(Strings.getString(109) + ":", null, 15, TextField.PHONENUMBER);
			numberBox.addCommand(cmdDone);
			numberBox.addCommand(cmdSend);
			numberBox.setCommandListener(this);
			display.setCurrent(numberBox);
		}
		else if(lcdCmd == cmdCancel) {
			// Cancel on the note box returns to this form; a later cmdText builds a fresh, empty
			// note box.
			display.setCurrent(this);
		}
		else if(lcdCmd == cmdText) {
			textBox = new TextBox(Strings.getString(10) + ":", null, 100, TextField.ANY);
			textBox.addCommand(cmdCancel);
			textBox.addCommand(cmdNumber);
			textBox.setCommandListener(this);
			display.setCurrent(textBox);
		}
		else if(lcdCmd == cmdDone) {
			// Done on the number box returns to the note box with its text kept.
			display.setCurrent(textBox);
		}
		else if(lcdCmd == cmdSend) {
			// Sending runs off the event thread because opening an sms connection and sending can
			// block, for example while the platform asks the user for permission.
			new Thread() {
				public void run() {
					sendMessage();
				}
			}.start();
		}
	}

	public boolean sendMessage() {

		String phoneNumber = numberBox.getString();
		Alert failure = null;

		// An empty number sends nothing, and the method still returns to returnScreen with true.
		if(phoneNumber.length() == 0) {
			// Do nothing
		}
		else {
			String connectorName = "sms://" + phoneNumber;
			MessageConnection messageConnection = null;

			try {
				messageConnection = (MessageConnection) Connector.open(connectorName);
				TextMessage outgoingMessage = (TextMessage) messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);

				// An empty note sends only the summary; otherwise the note and a newline come
				// first.
				if(textBox.getString().length() < 1) {
					outgoingMessage.setPayloadText(buildText(exercise));
				}
				else {
					outgoingMessage.setPayloadText(textBox.getString() + "\n" + buildText(exercise));
				}
				messageConnection.send(outgoingMessage);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
				failure = new Alert(Strings.getString(131), ex.getMessage(), null, AlertType.ERROR);
				failure.setTimeout(Alert.FOREVER);
			}

			// The connection is closed whether or not sending worked; a close failure is only
			// printed.
			if(messageConnection != null) {
				try {
					messageConnection.close();
				}
				catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		// On failure, the alert is shown before returnScreen and false is returned; success goes
		// straight to returnScreen.
		if(failure != null) {
			display.setCurrent(failure, returnScreen);
			return false;
		}
		display.setCurrent(returnScreen);
		return true;
	}
}

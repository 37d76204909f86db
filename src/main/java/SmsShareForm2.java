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
	private TextBox textBox;
	private ExerciseData deviceInfo;
	private TextBox numberBox;
	int formHeight = getHeight();
	int formWidth = getWidth();

	private static final Command cmdBack = new Command(Strings.getString(15), Command.BACK, 1);
	private static final Command cmdSend = new Command(Strings.getString(86), Command.OK, 2);
	private static final Command cmdDone = new Command(Strings.getString(18), Command.CANCEL, 1);
	private static final Command cmdText = new Command(Strings.getString(125), Command.OK, 2);
	private static final Command cmdNumber = new Command(Strings.getString(86), Command.OK, 2);
	private static final Command cmdCancel = new Command(Strings.getString(18), Command.CANCEL, 1);

	public SmsShareForm2(Display screenDisplay, 
			Displayable returnScreen, 
			ExerciseData extraData, 
			String message) {

		super(Strings.getString(7));

		display = screenDisplay;
		this.returnScreen = returnScreen;

		deviceInfo = extraData;

		addCommand(cmdBack);
		addCommand(cmdText);

		setCommandListener(this);

		int dataHeight = 0;

		if(ExerciseData.monitorType.startsWith("AXN")) {

			// Variable initialization
			int numDataFields = 4;
			int addAltitudeFields = 0;
			int dataLineHeight = 10;

			// Determining how many data fields will be rendered
			if(ExerciseData.getName() != null) {
				numDataFields++;
			}

			if(extraData.hasAltitudeSensor() == true) {
				addAltitudeFields += 6;
			}

			setTitle(extraData.formatSummary(false));

			if(ExerciseData.getName() != null) {
				String name = new String(ExerciseData.getName());
				if(name.length() > 29) {
					append(new StringBuffer().append(name.substring(0, 28)).append("...").append("\n").toString());
				}
				else {
					append(new StringBuffer().append(name).append("\n").toString());
				}
				dataHeight += dataLineHeight;
			}

			append(new StringBuffer().append(Strings.getString(40, ExerciseData.getTotalTime())).append("\n").toString());

			append(new StringBuffer().append(Strings.getString(41, ExerciseData.getHeartRateRange())).append("\n").toString());

			append(new StringBuffer().append(Strings.getString(37, ExerciseData.getEnergy())).append("\n").toString());
			dataHeight += dataLineHeight;

			if((extraData.hasAltitudeSensor() == true) && (ExerciseData.detectMonitorType().equals("AXN700"))) {
				append(new StringBuffer().append(Strings.getString(44, ExerciseData.getVertical())).append("\n").toString());
				dataHeight += dataLineHeight;
			}

			if(extraData.hasAltitudeSensor() == true) {
				// Altitude monitor only data fields
				append(new StringBuffer().append(Strings.getString(35, ExerciseData.getAscent())).append("\n").toString());
				dataHeight += dataLineHeight;

				append(new StringBuffer().append(Strings.getString(47, ExerciseData.getSpeedInfo(1))).append("\n").toString());
				dataHeight += dataLineHeight;

				append(new StringBuffer().append(Strings.getString(38, ExerciseData.getDescent())).append("\n").toString());
				dataHeight += dataLineHeight;

				append(new StringBuffer().append(Strings.getString(46, ExerciseData.getSpeedInfo(0))).append("\n").toString());
				dataHeight += dataLineHeight;

				append(new StringBuffer().append(Strings.getString(34, ExerciseData.getAltitudeRange(0))).append("\n").toString());
				dataHeight += dataLineHeight;
			}
		}
		else {
			int numDataFields = 4;
			int addAltitudeFields = 0;
			int dataLineHeight = 10;

			if(ExerciseData.getName() != null) {
				numDataFields++;
			}

			if(extraData.hasSpeedSensor() == true) {
				numDataFields += 2;
			}

			if(extraData.hasCadenceSensor() == true) {
				numDataFields++;
			}

			if(extraData.hasAltitudeSensor() == true) {
				addAltitudeFields += 6;
			}

			setTitle(extraData.formatSummary(false));

			if(ExerciseData.getName() != null) {
				String name = new String(ExerciseData.getName());
				if(name.length() > 29) {
					append(new StringBuffer().append(name.substring(0, 28)).append("...").append("\n").toString());
				}
				else {
					append(new StringBuffer().append(name).append("\n").toString());
				}
				dataHeight += dataLineHeight;
			}

			append(new StringBuffer().append(Strings.getString(40, ExerciseData.getTotalTime())).append("\n").toString());

			append(new StringBuffer().append(Strings.getString(41, ExerciseData.getHeartRateRange())).append("\n").toString());

			append(new StringBuffer().append(Strings.getString(37, ExerciseData.getEnergy())).append("\n").toString());
			dataHeight += dataLineHeight;

			if(extraData.hasSpeedSensor() == true) {
				append(new StringBuffer().append(Strings.getString(39, ExerciseData.getDistanceStrings())).append("\n").toString());
				dataHeight += dataLineHeight;
			}

			if(extraData.hasSpeedSensor() == true) {
				append(new StringBuffer().append(Strings.getString(45, ExerciseData.getSpeedStrings())).append("\n").toString());
				dataHeight += dataLineHeight;

				if(extraData.isSpecialModel() == true) {
					append(new StringBuffer().append(Strings.getString(42, ExerciseData.getPaceStrings())).append("\n").toString());
				}
			}

			if(extraData.hasCadenceSensor() == true) {
				append(new StringBuffer().append(Strings.getString(36, ExerciseData.getCadence())).append("\n").toString());
				dataHeight += dataLineHeight;
			}

			if(extraData.hasPowerSensor() == true) {
				append(new StringBuffer().append(Strings.getString(43, ExerciseData.getPowerStrings())).append("\n").toString());
				dataHeight += dataLineHeight;
			}

			if(extraData.hasAltitudeSensor() == true) {
				append(new StringBuffer().append(Strings.getString(35, ExerciseData.getAscent())).append("\n").toString());
				dataHeight += dataLineHeight;

				append(new StringBuffer().append(Strings.getString(34, ExerciseData.getAltitudeRange(0))).append("\n").toString());
				dataHeight += dataLineHeight;
			}
		}

		originalScreen = display.getCurrent();
	}

	public String buildText(ExerciseData extraData) {

		String textString = "";

		textString = textString + extraData.formatSummary(true) + "\n";

		if(ExerciseData.monitorType.startsWith("AXN")) {
			if(ExerciseData.getName() != null) {
				String name = new String(ExerciseData.getName());
				textString = textString + name + "\n";
			}

			textString += Strings.getString(40, ExerciseData.getTotalTime()) + "\n";

			textString += Strings.getString(41, ExerciseData.getHeartRateRange()) + "\n";

			textString += Strings.getString(37, ExerciseData.getEnergy()) + "\n";

			if((extraData.hasAltitudeSensor() == true) && (ExerciseData.detectMonitorType().equals("AXN700"))) {
				textString += Strings.getString(44, ExerciseData.getVertical()) + "\n";
			}

			if(extraData.hasAltitudeSensor() == true) {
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
				String name = new String(ExerciseData.getName());
				textString = textString + name + "\n";
			}

			// Common information fields
			textString += Strings.getString(40, ExerciseData.getTotalTime()) + "\n";

			textString += Strings.getString(41, ExerciseData.getHeartRateRange()) + "\n";

			textString += Strings.getString(37, ExerciseData.getEnergy()) + "\n";

			if(extraData.hasSpeedSensor() == true) {
				textString += Strings.getString(39, ExerciseData.getDistanceStrings()) + "\n";
			}

			if(extraData.hasSpeedSensor() == true) {
				textString += Strings.getString(45, ExerciseData.getSpeedStrings()) + "\n";

				if(extraData.isSpecialModel() == true) {
					textString += Strings.getString(42, ExerciseData.getPaceStrings()) + "\n";
				}
			}

			if(extraData.hasCadenceSensor() == true) {
				textString += Strings.getString(36, ExerciseData.getCadence()) + "\n";
			}

			if(extraData.hasPowerSensor() == true) {
				textString += Strings.getString(43, ExerciseData.getPowerStrings()) + "\n";
			}

			if(extraData.hasAltitudeSensor() == true) {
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
			numberBox = new TextBox(new StringBuffer().append(Strings.getString(109)).append(":").toString(), null, 15, TextField.PHONENUMBER);
			numberBox.addCommand(cmdDone);
			numberBox.addCommand(cmdSend);
			numberBox.setCommandListener(this);
			display.setCurrent(numberBox);
		}
		else if(lcdCmd == cmdCancel) {
			display.setCurrent(this);
		}
		else if(lcdCmd == cmdText) {
			textBox = new TextBox(new StringBuffer().append(Strings.getString(10)).append(":").toString(), null, 100, TextField.ANY);
			textBox.addCommand(cmdCancel);
			textBox.addCommand(cmdNumber);
			textBox.setCommandListener(this);
			display.setCurrent(textBox);
		}
		else if(lcdCmd == cmdDone) {
			display.setCurrent(textBox);
		}
		else if(lcdCmd == cmdSend) {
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

		if(phoneNumber.length() == 0) {
			// Do nothing
		}
		else {
			String connectorName = new StringBuffer().append("sms://").append(phoneNumber).toString();
			MessageConnection messageConnection = null;

			try {
				messageConnection = (MessageConnection) Connector.open(connectorName);
				TextMessage outgoingMessage = (TextMessage) messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);

				if(textBox.getString().length() < 1) {
					outgoingMessage.setPayloadText(buildText(deviceInfo));
				}
				else {
					outgoingMessage.setPayloadText(new StringBuffer().append(textBox.getString()).append("\n").append(buildText(deviceInfo)).toString());
				}
				messageConnection.send(outgoingMessage);
			}
			catch(Throwable ex) {
				ex.printStackTrace();
				failure = new Alert(Strings.getString(131), ex.getMessage(), null, AlertType.ERROR);
				failure.setTimeout(Alert.FOREVER);
			}

			if(messageConnection != null) {
				try {
					messageConnection.close();
				}
				catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		if(failure != null) {
			display.setCurrent(failure, returnScreen);
			return false;
		}
		display.setCurrent(returnScreen);
		return true;
	}
}

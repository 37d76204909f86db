import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pols.Strings;

/**
 * Form to get an exercise name and save it
 */

public class SaveForm extends Form implements CommandListener {
	/**
	 * Static, so each new form replaces the field and clears pendingName for every user of these
	 * members.
	 */
	public static TextField nameField;
	public static String pendingName;
	public byte[] dataBytes;
	public byte[] header;
	public byte[] footer;
	private Display display;
	private Displayable previous;

	private static final Command backCommand = new Command(Strings.getString(15), Command.BACK,
			1);
	private static final Command saveCommand = new Command(Strings.getString(86),
			Command.BACK, 1);

	public SaveForm(Display display, Displayable previous, ExerciseData exercise, String title) {
		super(title);
		nameField = new TextField(Strings.getString(151) + ":", null, 50,
				TextField.ANY);
		if (exercise.getName() != null) nameField.setString(exercise.getName());
		this.display = display;
		this.previous = previous;

		// set up arrays for writing to RMS
		header = exercise.getHeader();
		footer = exercise.getParams();
		dataBytes = exercise.getData();
		pendingName = null;

		// add commands and action listener
		this.addCommand(saveCommand);
		this.addCommand(backCommand);
		this.append(nameField);
		this.setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		// if save is clicked, add to RMS
		if (c == saveCommand) {
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(Merrick.exerciseStoreName,
						true);
				// remove the last record if there is one
				if (rs.getNumRecords() >= 1) {
					// Record IDs rise by one per add, so the next ID minus one is the newest
					// record. Deleting it before adding keeps the store from growing with each
					// save. If that ID is gone, deleteRecord throws and nothing is saved.
					int LastInd = rs.getNextRecordID();
					rs.deleteRecord(LastInd - 1);
				}
				// Add it to the record store
				byte[] bytes = nameField.getString().getBytes();
				// The record is rebuilt with the typed name in place of the stored one.
				byte[] record = new ExerciseData(header, bytes, footer,
						dataBytes).toBytes();
				rs.addRecord(record, 0, record.length);
				// Close the opened record store
				rs.closeRecordStore();

				Merrick.chart = new ChartCanvas();
				display.setCurrent(Merrick.chart);
			} catch (Exception e) {
				// rs is still null if opening failed. The resulting exception is caught here as
				// well.
				try {
					rs.closeRecordStore();
				} catch (Exception e2) {
				}
				display.setCurrent(previous);
			}

		}
		// if back is pressed, return
		else if (c == backCommand) {
			display.setCurrent(previous);
		}
	}

}

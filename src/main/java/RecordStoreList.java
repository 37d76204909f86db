/*
 * Lists the record stores whose names start with ex_, newest first, each labelled with the summary
 * of its newest record and its name when one is set. In demo mode the bundled demo record is first
 * copied into its store when that store is absent. A vector keeps the store names in list order,
 * so a selected index maps to its store.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pols.Strings;

/*
 * Lists the stored exercises (record stores ex_YYMMDD_HHMM), newest first
 *  - in demo mode the demo exercise is put into its store when that is missing
 */

public class RecordStoreList
	extends List
	implements CommandListener {

	public static final String DEMO_STORE = "ex_041124_1131";

	private Display display = Merrick.display;
	private Vector stores = new Vector();

	private static final Command backCommand = new Command(Strings.getString(15), Command.BACK, 1);
	private static final Command deleteAllCommand = new Command(Strings.getString(27), Command.ITEM, 2);

	public RecordStoreList(boolean demo) {

		super(Strings.getString(49), List.IMPLICIT, new String[0], null);

		try {
			if(demo) {
				saveDemoExercise();
			}

			String[] names = RecordStore.listRecordStores();
			for(int i = 0; names != null && i < names.length; i++) {
				if(names[i].startsWith("ex_")) {
					// Insertion by name: ex_YYMMDD_HHMM sorts by date and time
					int pos = 0;
					// Skips past every stored name greater than this one, so the vector ends in
					// descending order: ex_050512_0705 lands ahead of ex_041124_1131.
					while(pos < stores.size() && names[i].compareTo((String) stores.elementAt(pos)) < 0) {
						pos++;
					}
					stores.insertElementAt(names[i], pos);
				}
			}

			for(int i = 0; i < stores.size(); i++) {
				RecordStore rs = RecordStore.openRecordStore((String) stores.elementAt(i), false);
				// getNextRecordID() - 1 is the ID of the last record added, and that record is the
				// one summarised.
				ExerciseData data = new ExerciseData(rs.getRecord(rs.getNextRecordID() - 1));
				rs.closeRecordStore();
				String label = data.formatSummary(true);
				if(ExerciseData.getName() != null) {
					label = label + " " + ExerciseData.getName();
				}
				append(label, null);
			}
		}
		catch(Exception ex) {
			// Any failure, such as a store without records, stops the loading, and the entries
			// appended so far stay.
			ex.printStackTrace();
		}

		addCommand(backCommand);
		// Delete all is offered only when at least one exercise store was found.
		if(stores.size() > 0) {
			addCommand(deleteAllCommand);
		}
		setCommandListener(this);
	}

	private void saveDemoExercise() throws Exception {
		String[] names = RecordStore.listRecordStores();
		for(int i = 0; names != null && i < names.length; i++) {
			if(names[i].equals(DEMO_STORE)) {
				return;
			}
		}
		// Copied from the resource of the same name, one byte at a time, into a single record.
		InputStream in = getClass().getResourceAsStream("/" + DEMO_STORE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		in.close();
		byte[] record = out.toByteArray();

		RecordStore rs = RecordStore.openRecordStore(DEMO_STORE, true);
		rs.addRecord(record, 0, record.length);
		rs.closeRecordStore();
	}

	public void commandAction(Command c, Displayable s) {
		if(getSelectedIndex() != -1) {
			// The selected store is recorded for every command, before the branches below run.
			Merrick.dataStore = (String) stores.elementAt(getSelectedIndex());
		}
		if(c == List.SELECT_COMMAND && getSelectedIndex() != -1) {
			// Set before the canvas is built, because ChartCanvas loads the exercise named here
			// when it is constructed.
			Merrick.exerciseStoreName = Merrick.dataStore;
			display.setCurrent(new ChartCanvas());
		}
		else if(c == deleteAllCommand) {
			display.setCurrent(new OptionForm(this, 3));
		}
		else if(c == backCommand) {
			display.setCurrent(Merrick.mainMenu);
		}
	}
}

/*
 * Shows the exercise records of an OptimizerStore as an implicit list of date entries, each with a
 * period icon, after trimming the store down to 30 records. loadRecords fills both the list and
 * the records vector, which holds each row's record id. commandAction turns the selection into a
 * record id, loads that record into Merrick.sessionData, and then opens a detail form, starts
 * sharing or resets the store.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;

import com.nokia.mid.appl.pols.Strings;

/*
 * Lists the stored exercise records, newest first, keeping at most 30 of them
 */

public class RecordListScreen
	extends List
	implements CommandListener {

	private Display display;
	private OptimizerStore store;
	private String iconPath;
	private Displayable returnScreen;
	/**
	 * Record ids as Integers, each inserted at index 0 alongside its list row, so commandAction
	 * can look up a row's id by its selected index.
	 */
	private Vector records;

	private static final Command cmdBack = new Command(Strings.getString(15), Command.BACK, 1);
	private static final Command cmdInfo = new Command(Strings.getString(127), Command.ITEM, 2);
	private static final Command cmdReset = new Command(Strings.getString(27), Command.ITEM, 3);

	public RecordListScreen(Display lcdDisplay,
		Displayable origScreen,
		boolean commercialVersion) {

		super(Strings.getString(141), List.IMPLICIT, new String[] {}, null);

		display = lcdDisplay;
		returnScreen = origScreen;

		addCommand(cmdBack);
		addCommand(cmdInfo);
		addCommand(cmdReset);
		setCommandListener(this);

		records = new Vector();

		try {
			// If opening the store or loading fails, the trace is printed, the list stays empty
			// and store may be left null.
			store = new OptimizerStore(commercialVersion);
			loadRecords();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

	}

	public void commandAction(Command lcdCmd, Displayable lcdDisplay) {
		try {

			int index = this.getSelectedIndex();
			// Id 0 is the fallback when nothing is selected (index -1); the selected id is also
			// published as a string in Merrick.dataStore.
			Integer newInt = new Integer("0");
			if(index != -1) {
				newInt = (Integer) records.elementAt(index);
				Merrick.dataStore = records.elementAt(this.getSelectedIndex()).toString();
			}

			if(lcdCmd == List.SELECT_COMMAND) {

				int currentSelection = newInt.intValue();
				Merrick.sessionData = store.store.getRecord(currentSelection);
				String period = store.getPeriodString();
				// The detail form gets the row's visible text and the period string of the record
				// just loaded into sessionData.
				DetailForm formScreen = new DetailForm(display, this, period, getString(getSelectedIndex()), store);
				display.setCurrent(formScreen);
			}

			else if(lcdCmd == cmdBack) {
				display.setCurrent(returnScreen);
			}

			else if(lcdCmd == cmdReset) {

				// the list's own opening of the store is closed too, so that it can be deleted
				store.store.closeRecordStore();
				// deleteStore opens the store once more and closes every remaining opening before
				// deleting it.
				RecordStoreCleaner.deleteStore(store.storeName);

				// saveOption(1) is called only when the current main menu has ownOptimizer set; a
				// fresh MainMenu2 then replaces it and becomes the Back target.
				if(Merrick.mainMenu.ownOptimizer == true) {
					Merrick.mainMenu.saveOption(1);
				}

				Merrick.mainMenu = new MainMenu2(Merrick.initialScreen);
				returnScreen = Merrick.mainMenu;
				loadRecords();
			}

			else if(lcdCmd == cmdInfo) {
				// Uses the id at the top of the list as the record to load for sharing.
				int currentSelection = ((Integer) records.firstElement()).intValue();
				Merrick.sessionData = store.store.getRecord(currentSelection);
				new SmsShareForm(display, display.getCurrent(), store);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void loadRecords() {
		try {

			this.deleteAll();
			// keepUpdated is true and the store acts as the comparator, so OptimizerStore decides
			// the enumeration order.
			RecordEnumeration recEnum = store.store.enumerateRecords(null, store, true);
			int runCount = store.store.getNumRecords();
			if(runCount == 0) {
				recEnum.destroy();
				return;
			}

			// Deletes records from the front of the enumeration until 30 remain, rebuilding the
			// enumeration after each delete; with 33 records, the first three enumerated are
			// removed.
			if(runCount > 30) {
				while(((runCount - 30) != 0) && (recEnum.hasNextElement())) {
					int currentSelection = recEnum.nextRecordId();
					store.store.deleteRecord(currentSelection);
					runCount--;
					recEnum.destroy();
					recEnum = store.store.enumerateRecords(null, store, true);
				}
			}

			int c = 0;
			recEnum.destroy();
			recEnum = store.store.enumerateRecords(null, store, true);
			while(recEnum.hasNextElement()) {
				c++;
				int currentSelection = recEnum.nextRecordId();
				// Inserting at 0 reverses the enumeration order, so the last enumerated record
				// ends up in the top row.
				records.insertElementAt(new Integer(currentSelection), 0);

				Merrick.sessionData = store.store.getRecord(currentSelection);
				// The icon file name is the record's period string between a leading slash and
				// .png.
				iconPath = "/" + store.getPeriodString() + ".png";

				if(Merrick.sessionData != null) {
					this.insert(0, " " + store.getDateString(), Image.createImage(iconPath));
				}
			}
			recEnum.destroy();

			this.setSelectedIndex(0, true);
		}
		catch(Exception ex) {
			// On any failure, the Info and Reset commands are removed, leaving only Back and
			// selection.
			this.removeCommand(cmdInfo);
			this.removeCommand(cmdReset);
			ex.printStackTrace();
		}
	}
}

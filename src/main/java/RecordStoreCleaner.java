/*
 * Runs one store-deletion request on a background thread, then shows an alert followed by the next
 * screen. Request 0 deletes the store named in Merrick.dataStore, and request 3 deletes every
 * store whose name starts with ex_. When dataStore is the demo store, either request calls
 * saveOption(0) instead of deleting. deleteStore is static, so the record list also calls it
 * directly, without the thread.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.nokia.mid.appl.pols.Strings;

/*
 * This thread object assists with task processing
 * 
 *  - deletes the selected records store
 * 
 */

public class RecordStoreCleaner
	implements Runnable {

	private Display display = Merrick.display;
	private Displayable savedScreen;
	private Displayable returnScreen;
	private Displayable draftScreen;
	private int request;
	private Thread workerThread = null;

	public RecordStoreCleaner(Displayable demoScreen,
		int operation) {

		returnScreen = demoScreen;
		draftScreen = demoScreen;
		request = operation;
	}

	public void startWorker() {
		if(workerThread == null) {
			try {
				workerThread = new Thread(this);
				workerThread.start();
			}
			catch(Exception ex) {
			}
		}
	}

	public void run() {

		savedScreen = display.getCurrent();
		// Clearing the field lets startWorker launch another run once this one has begun.
		workerThread = null;

		try {
			// Only 0 and 3 are handled; any other request value changes nothing on screen.
			switch(request) {
				case 0:
					Alert alert;

					if(Merrick.dataStore.equals(RecordStoreList.DEMO_STORE)) {
						Merrick.mainMenu.saveOption(0);
					}
					else {
						deleteStore(Merrick.dataStore);
					}

					alert = new Alert(null, Strings.getString(48), null, AlertType.CONFIRMATION);

					alert.setTimeout(3000);
					RecordStoreList storeList = new RecordStoreList(false);

					display.setCurrent(alert, storeList);
					break;

				case 3:

					Alert removed;

					if(Merrick.dataStore.equals(RecordStoreList.DEMO_STORE)) {
						Merrick.mainMenu.saveOption(0);
					}
					else {
						String[] stores = RecordStore.listRecordStores();
						for(int loop = 0; loop < stores.length; loop++) {
							if(stores[loop].startsWith("ex_")) {
								deleteStore(stores[loop]);
							}
						}
					}

					removed = new Alert(null, Strings.getString(11), null, AlertType.INFO);

					removed.setTimeout(3000);
					display.setCurrent(removed, Merrick.mainMenu);
					break;
			}
		}

		catch(Exception ex) {
			ex.printStackTrace();


			// Any failure shows an alert that stays until dismissed, then the main menu.
			Alert alert = new Alert(null, Strings.getString(30), null, AlertType.INFO);

			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, Merrick.mainMenu);
		}
	}

	public static void deleteStore(String store) throws Exception {

		// Opening with create set to true means a missing store is created and then deleted,
		// rather than throwing here.
		RecordStore recStore = RecordStore.openRecordStore(store, true);
		boolean open = true;

		// Close the store until it is no longer open, at most 10 times
		for(int count = 0; count < 10 && open; count++) {

			try {

				// RMS counts each open of a store and allows a delete only after every opening is
				// closed; with one opening held elsewhere plus this one, two closes succeed and
				// the third throws RecordStoreNotOpenException, which ends the loop.
				recStore.closeRecordStore();
			}
			catch(RecordStoreNotOpenException ex) {
				ex.printStackTrace();
				open = false;
			}
		}
		// If ten closes did not release every opening, this delete throws to the caller.
		RecordStore.deleteRecordStore(store);
	}
}

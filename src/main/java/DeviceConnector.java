/*
 * Downloads training sessions from a heart rate monitor over an infrared link and saves them on
 * the phone. start spawns a worker thread whose run opens and checks the link through
 * checkMonitor, reads every data frame while a ProgressForm shows progress, acknowledges and
 * closes the port, then stores optimizer results and each session through saveRecords. The static
 * model and pendingData are set by checkMonitor and read later by run and saveRecords, so
 * checkMonitor must succeed first. Failures and cancellation end by showing returnScreen or the
 * main menu, mostly behind an alert.
 */
import com.nokia.mid.appl.pols.Strings;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public class DeviceConnector implements Runnable {

	private Display display;
	private Thread worker;
	/**
	 * Link object shared with the first status form, which receives it in the constructor.
	 */
	public IrConnection device = new IrConnection();
	private Displayable returnScreen;
	/**
	 * Model name reported by the monitor; static, so each new connection overwrites it.
	 */
	public static String model;
	// Optimizer results read from S625X/S725X monitors
	public static byte[] pendingData = null;
	/**
	 * Status form of the current phase: run replaces it with a second form for saving, and
	 * saveRecords cancels whichever one is current.
	 */
	private ProgressForm2 statusForm;

	public DeviceConnector(Display display, Displayable returnScreen) {
		this.display = display;
		this.worker = null;
		this.returnScreen = returnScreen;
		// Shown at once, before any thread runs, so the user can cancel while the link is being
		// set up.
		this.statusForm = new ProgressForm2(this.display, null, Strings.getString(136), null,
				true, device);

		this.display.setCurrent(this.statusForm);

	}

	public void start() {
		// A thread is created only when no worker is set, so a second call while run is active
		// does nothing; run resets the field before leaving on several of its paths.
		if (this.worker == null) {
			try {
				this.worker = new Thread(this);
				this.worker.start();
			} catch (Exception ex) {

			}
		}

	}

	public void run() {

		// Try to open port
		if (statusForm.isCancelled() || !checkMonitor(1000)) {
			// Is cancellation called?
			if (statusForm.isCancelled()) {
				Alert alertMessage = new Alert("MobileLink", Strings.getString(115), null,
						AlertType.ERROR);
				alertMessage.setTimeout(Alert.FOREVER);
				display.setCurrent(alertMessage, returnScreen);
				this.worker = null;
				// Close the port
				device.closePort();
				return;
			} else {
				// A connection failure without cancellation goes straight back to returnScreen
				// with no alert.
				this.worker = null;
				// Return screen
				display.setCurrent(returnScreen);
				return;
			}
		}

		System.out.println("connect true");
		// Device is okay. Check sessions.

		// Blocks to load
		int framesToLoad = 0;

		// Check the model
		if (!model.equals("S725") && !model.equals("S625X")
				&& !model.equals("S725X") && !model.equals("AXN500")
				&& !model.equals("AXN700")) {
			// Any model outside the five accepted names stops here with an error titled by the
			// model name, and the open port is closed.
			Alert alertMessage = new Alert(model, Strings.getString(84) + ".", null,
					AlertType.ERROR);
			alertMessage.setTimeout(Alert.FOREVER);
			display.setCurrent(alertMessage, returnScreen);
			this.worker = null;
			device.closePort();
			return;
		}

		// Frame 0 is read here and yields getFrameCount, so the loop below starts at frame 1. With
		// no exercises, reading is skipped and saving finds nothing to store.
		if (device.getExerciseCount() != 0 && device.readFrame(0)) {
			framesToLoad = device.getFrameCount();

			// Show frame loader
			ProgressForm loadingIndicator = new ProgressForm("MobileLink", Strings
					.getString(117), "Polar " + model, display, returnScreen,
					framesToLoad);
			System.out.println("framesToLoad=" + framesToLoad);

			// Update the progress bar...

			boolean readFrame;

			// Progress counts frames already requested: 1 for frame 0, then i + 1 before frame i.
			loadingIndicator.setProgress(1);
			int i;
			// The loop also ends when the user stops the loading form. Afterwards i equals
			// framesToLoad on success, while a failed read forces it to -1. Example with 5 frames:
			// success leaves i = 5, a stop after frame 2 leaves i = 3, and both 3 and -1 are below
			// 5, so the check below treats them as interrupted. With one frame the loop never runs
			// and i = 1 passes.
			for (i = 1; i < framesToLoad && !loadingIndicator.isStopped(); i++) {
				loadingIndicator.setProgress(i + 1);

				readFrame = device.readFrame(i);

				if (!readFrame) {
					i = -1;
					break;
				}
				System.out.print("read frame=" + i);

			}

			if (framesToLoad > i) {
				System.out.println("interrupted");
				device.closePort();
				Alert alertMessage = new Alert("MobileLink", Strings.getString(115), null,
						AlertType.ERROR);
				alertMessage.setTimeout(Alert.FOREVER);
				loadingIndicator.stop();
				display.setCurrent(alertMessage, returnScreen);
				return;
			}

			// Stopping the form lets its gauge thread exit before saving starts.
			loadingIndicator.stop();

		} else if (device.getExerciseCount() != 0) {
			// the first frame was not read: nothing to save
			device.closePort();
			Alert alertMessage = new Alert("MobileLink", Strings.getString(115), null,
					AlertType.ERROR);
			alertMessage.setTimeout(Alert.FOREVER);
			display.setCurrent(alertMessage, returnScreen);
			return;
		}

		// The acknowledgement and close come before saving, so no link stays open during the
		// record store work.
		device.sendAckPoll(3000);
		// Close the port
		device.closePort();
		// Save records

		statusForm = new ProgressForm2(display, returnScreen, Strings.getString(122), "Polar "
				+ model, false, null);
		statusForm.startWork();
		display.setCurrent(this.statusForm);

		// Save other files
		if (pendingData != null) {
			// Optimizer results fetched in checkMonitor are stored first and option 1 is set for
			// them; saveRecords skips that call for the two models that deliver such results.
			new OptimizerStore(pendingData, false).saveRecords();

			Merrick.mainMenu.saveOption(1);
		}

		saveRecords();

		// The main menu is rebuilt only after saveRecords, whose alerts still point at the
		// previous Merrick.mainMenu.
		Merrick.mainMenu = new MainMenu2(Merrick.initialScreen);

		this.worker = null;

	}

	/**
	 * Opens the port, performs the handshake and reads the monitor model.
	 * 
	 * @return false if the connection failed or was cancelled, else true
	 */
	private boolean checkMonitor(int communicationTimeout) {

		// Each stage below (port, handshake, user settings) cancels the status form on failure,
		// and between stages the method returns false as soon as the user has cancelled.
		boolean result;
		// Try to open the port
		if (!device.openPort()) {
			// Cancelling form
			this.statusForm.cancel();
			return false;
		}

		// Is cancellation called?
		if (statusForm.isCancelled()) {
			return false;
		}

		// Handshake
		result = device.requestHandshake(communicationTimeout);

		if (result) {
			System.out.println("t");
		} else {
			System.out.println("f");
			// Cancelling form
			this.statusForm.cancel();
			return false;
		}

		// Is cancellation called?
		if (statusForm.isCancelled()) {
			return false;
		}

		result = device.requestUserSettings(2000);

		if (!result) {
			System.out.println("f");
			// Cancelling form
			this.statusForm.cancel();
			return false;
		}

		// Is cancellation called?
		if (statusForm.isCancelled()) {
			return false;
		}

		model = device.getModelName();
		System.out.println("monitor=" + model);
		// Cleared first so results from an earlier connection are never saved again; only the two
		// models named below are asked for optimizer results.
		pendingData = null;
		if (model.equals("S625X") || model.equals("S725X")) {
			pendingData = device
					.requestOptimizerResults(2000);
		}

		return true;
	}

	/**
	 * Saves the read sessions to record stores.
	 * 
	 */
	private void saveRecords() {
		try {
			int c = 0;
			int savedBlocks = 0;
			int alreadySaved = 0;

			// Check the number of existing
			// files...
			String[] findRecordStores = RecordStore.listRecordStores();
			// Only stores whose names start with "ex" count toward the limit of 50 checked before
			// each save.
			int fileCount = 0;
			if (findRecordStores != null) {
				for (int i = 0; i < findRecordStores.length; i++) {
					if (findRecordStores[i].startsWith("ex")) {
						fileCount++;
					}
				}
			}

			ExerciseData trainingRecord = null;
			int blocks = device.getExerciseCount();
			// Each exercise on the device becomes one ExerciseData; those already in the store are
			// counted in alreadySaved and not written again.
			while (c < blocks) {

				// Try to locate the record before saving it.
				trainingRecord = new ExerciseData(device.buildRequestHeader(),
						null, device.getUserSettings(), device.extractBlock(c));

				// Does the record exist?
				if (trainingRecord.existsInStore()) {
					alreadySaved++;
				} else {

					// Check if current file count exceeds max number of
					// files allowed
					if (fileCount >= 50) {

						// Example: with 48 matching stores and 3 new sessions, two are saved
						// (count 49, then 50) and the third stops the whole save with this alert.
						Alert alertMessage = new Alert("", Strings.getString(77) + ".", null,
								AlertType.ERROR);
						alertMessage.setTimeout(Alert.FOREVER);
						trainingRecord = null;
						statusForm.cancel();
						display.setCurrent(alertMessage, Merrick.mainMenu);

						return;
					}

					// Save the session
					int saveStatus = trainingRecord.saveToStore();
					fileCount++;

					// End if can't save the record
					if (saveStatus == 2) {

						// No sessions saved?
						if (savedBlocks == 0) {
							// Status 2 ends the loop; when nothing new has been saved yet a fixed
							// message is shown instead of a count.
							Alert alertMessage = new Alert("", Strings.getString(78), null,
									AlertType.ERROR);
							alertMessage.setTimeout(Alert.FOREVER);
							trainingRecord = null;
							statusForm.cancel();
							display.setCurrent(alertMessage,
									Merrick.mainMenu);
							return;
						} else {
							// Reports how many sessions remain unsaved: with 5 exercises, 2 saved
							// and 1 already stored, the message starts with 2.
							Alert alertMessage = new Alert("", (blocks
									- savedBlocks - alreadySaved)
									+ " " + Strings.getString(12), null, AlertType.ERROR);
							alertMessage.setTimeout(Alert.FOREVER);
							trainingRecord = null;
							statusForm.cancel();
							display.setCurrent(alertMessage,
									Merrick.mainMenu);

							return;
						}

					}

					savedBlocks++;
				}

				trainingRecord = null;

				c++;
			}

			// For the two optimizer models option 1 is left to run, which sets it only when
			// results were received.
			Merrick.mainMenu.saveOption(0);
			if (!model.equals("S625X") && !model.equals("S725X")) {
				Merrick.mainMenu.saveOption(1);
			}

			Alert alertMessage = new Alert("", Strings.getString(24), null, AlertType.INFO);
			alertMessage.setTimeout(3000);
			System.out.println("saved");
			statusForm.cancel();
			// The link's and this connector's thread references are cleared before the saved list
			// is shown.
			this.device.waitThread = null;
			this.worker = null;
			RecordStoreList myResults = new RecordStoreList(false);
			// Show the results, then set the lights off
			display.setCurrent(alertMessage, myResults);
			// Lights go off after the list is shown, undoing the lights-on call made by
			// ProgressForm's thread.
			DeviceControl.setLights(0, 0);
		} catch (Exception ex) {
			// Any exception, including one from listing record stores, cancels the status form and
			// shows its message over the main menu.
			ex.printStackTrace();
			Alert alertMessage;
			String msg = ex.getMessage();
			statusForm.cancel();
			alertMessage = new Alert("Exception", msg, null, AlertType.INFO);
			alertMessage.setTimeout(Alert.FOREVER);

			display.setCurrent(alertMessage, Merrick.mainMenu);

			return;
		}
	}

}

/*
 * Shows a form for a user name and password, prefilled from the record store named by
 * Merrick.loginKey and written back there as two records. The constructor opens the store and
 * keeps it in recordStore; commandAction closes it when the form is left by save or back.
 * itemStateChanged offers save in place of back while both fields hold text. On save in exercise
 * mode an UploadTask is started with the entered values and an exercise, loaded from the newest
 * exercise record if none was passed in; otherwise the previous screen returns.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pols.Strings;

public class CredentialsForm extends Form implements CommandListener,
		ItemStateListener {

	/**
	 * Although of BACK type, this is the save action; only itemStateChanged adds it, so it never
	 * shows while a field is empty.
	 */
	private static final Command saveCommand = new Command(Strings.getString(86),
			Command.BACK, 1);
	private static final Command backCommand = new Command(Strings.getString(18),
			Command.CANCEL, 1);

	
	private Displayable previousScreen;
	private TextField nameField;
	private TextField passwordField;
	private Display display;
	private RecordStore recordStore;
	/**
	 * Buffers start zero-filled, which the constructor relies on to find where the stored text
	 * ends.
	 */
	private byte[] nameBytes = new byte[50];
	private byte[] passwordBytes = new byte[50];
	private byte[] extraBytes = new byte[50];
	ExerciseData exercise;
	boolean exerciseMode = false;

	
	public CredentialsForm(final Display display,
			final Displayable previousScreen,
			final ExerciseData exercise, final boolean exerciseMode) {
		super(Strings.getString(147));
		this.display = display;
		this.previousScreen = previousScreen;
		this.exercise = exercise;
		this.exerciseMode = exerciseMode;

		append(new StringItem(null, Strings.getString(112),
				Item.LAYOUT_DEFAULT));
		nameField = new TextField(Strings.getString(146) + ":", null, 50, TextField.ANY);
		append(nameField);
		passwordField = new TextField(Strings.getString(107) + ":", null, 50, TextField.PASSWORD);
		append(passwordField);

		addCommand(backCommand);
		setCommandListener(this);
		setItemStateListener(this);
		
		try {

			// Reads user name and password from record store 
			recordStore = RecordStore.openRecordStore(Merrick.loginKey, true);
			// if they exist!
			if (recordStore.getNumRecords() >= 1) {
				// The two newest records are taken as name then password: with next ID 7, record 5
				// is the name and 6 the password, the order in which commandAction adds them.
				int nextID = recordStore.getNextRecordID();

				// (re-)read user name & show it
				recordStore.getRecord(nextID - 2, nameBytes, 0);
				int i = 0;
				int availableBytes = 0;
				
				// Stops at the first zero byte, since getRecord writes only the record's length
				// into the zeroed buffer; a 5-byte name leaves i = 5, and with no zero the whole
				// 50 bytes are decoded.
				for (i = 0; i < nameBytes.length; i++) {
					if (nameBytes[i] == 0) {
						break;
					}
				}
				availableBytes = i;
				String name = new String(nameBytes, 0, availableBytes, "UTF-8");
				nameField.setString(name);
				
				// (re-)read password & show it
				recordStore.getRecord(nextID - 1, passwordBytes, 0);
				for (i = 0; i < passwordBytes.length; i++) {
					if (passwordBytes[i] == 0) {
						break;
					}
				}
				availableBytes = i;
				String password = new String(passwordBytes, 0, availableBytes, "UTF-8");
				passwordField.setString(password);
				
				// reads the password record once more; the value is not used
				recordStore.getRecord(nextID - 1, extraBytes, 0);
				for (i = 0; i < extraBytes.length; i++) {
					if (extraBytes[i] == 0) {
						break;
					}
				}
				availableBytes = i;
				new String(extraBytes, 0, availableBytes, "UTF-8");
			}

		} catch (Exception e) {

		}
	}

	
	
	/**
	 * Runs on every edit of either field; both flags test the same condition, so save appears
	 * exactly when both fields are non-empty and back otherwise.
	 */
	public void itemStateChanged(final Item item) {
	
		boolean usernameSet;
		boolean passwordSet;
		
		// checks whether both values have been entered
		if(nameField.getString().length() > 0 && passwordField.getString().length() > 0) {
			usernameSet = true;
		}
		else {
			usernameSet = false;
		}
		
		// checks whether both values have been entered
		if(passwordField.getString().length() > 0 && nameField.getString().length() > 0) {
			passwordSet = true;
		}
		else {
			passwordSet = false;
		}
		
		// displays 'save' if there is a username AND a password
		if(usernameSet && passwordSet) {
			// Removing before adding keeps a single exit command on the form; removing a command
			// that is not present has no effect.
			removeCommand(backCommand);
			addCommand(saveCommand);
		}
		else {
			removeCommand(saveCommand);
			addCommand(backCommand);
		}
		
	}
	
	
	
	public void commandAction(final Command command,
			final Displayable nextDisplayable) {
		if (command == saveCommand) {
			String name = "";
			String password = "";
			String extra = "";
			extra = extra + nameField.getString() + "-" + passwordField.getString();
			
			try {
				if(nameField.getString().length() > 0 && passwordField.getString().length() > 0) {
					// if some data is available, delete it first
					if (recordStore.getNumRecords() > 0) {
						// Record IDs are not reused, so the next ID is unchanged after the first
						// delete: with next ID 7, records 6 and 5 are removed and the new pair
						// gets 7 and 8.
						recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
						recordStore.deleteRecord(recordStore.getNextRecordID() - 2);

					}
					// add the textField's value to the recordStore
					name = nameField.getString();
					nameBytes = name.getBytes("UTF-8");
					recordStore.addRecord(nameBytes, 0, nameBytes.length);
					
					password = passwordField.getString();
					passwordBytes = password.getBytes("UTF-8");
					recordStore.addRecord(passwordBytes, 0, passwordBytes.length);
					// The store is closed because the form is left after a save; a later visit
					// reopens it in the constructor.
					recordStore.closeRecordStore();
					Merrick.mainMenu.saveOption(2);
				}

			} catch (Exception e) {
				
				e.printStackTrace();
				// Closing is tried on its own so a second failure cannot escape commandAction.
				try {
					recordStore.closeRecordStore();
				} catch (Exception e2) {
				}
				display.setCurrent(previousScreen);
				// nothing was saved: no upload with empty name and password
				return;
			}
			
			if(exerciseMode ) {
				 
				try {
					
					// If the store is empty, exercise stays null and is handed to UploadTask as
					// is.
					if(exercise == null ) {
						// we have to try to read it from record store
						System.out.println("exercise = null");
						RecordStore	exerciseStore  = RecordStore.openRecordStore(Merrick.exerciseStoreName, true);
						if (exerciseStore.getNumRecords() >= 1) {
							int nextID = exerciseStore.getNextRecordID();
							exercise = new ExerciseData(exerciseStore.getRecord(nextID -1));
						}
						exerciseStore.closeRecordStore();
					}
					
					new UploadTask(display, previousScreen, null, name, password, exercise).start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				display.setCurrent(previousScreen);
			   	
			}
		}
		else {
			// Back path: closes the store the constructor opened, ignoring errors since the form
			// is left either way.
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
			display.setCurrent(previousScreen);
		}
	}
}

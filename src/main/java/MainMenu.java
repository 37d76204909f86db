/*
 * Presents an implicit list of three ways to send the latest workout: infrared sync, upload to a
 * web account, and SMS. Every command first reloads the workout from the exercise record store. A
 * selection then starts an IrSyncTask, builds an UploadTask from the stored login, or creates an
 * SmsSender, while the back command returns to the parent screen. When no usable login is stored,
 * the user goes to a demo form or a credentials form, depending on the demo flag of the
 * application's main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pols.Strings;

public class MainMenu
    extends List
    implements CommandListener {

    private Display display;
    private Displayable parentScreen;
    private ExerciseData workout;
    /**
     * Static, so the most recently started sync task stays referenced after this handler returns.
     */
    private static IrSyncTask syncTask;
    /**
     * Login store opened in the upload branch; every path through that branch that opens it closes
     * it again.
     */
    private RecordStore store;
    private static final Command okCommand = new Command(Strings.getString(124),
        Command.OK, 1);
    private static final Command backCommand = new Command(Strings.getString(15),
        Command.BACK, 2);

    public MainMenu(Displayable parentScreen, ExerciseData workout) {
        super(Strings.getString(125), List.IMPLICIT, new String[0], null);
        this.parentScreen = parentScreen;
        this.workout = workout;
        display = Merrick.display;
        addCommand(backCommand);
        setCommandListener(this);

        // Positions matter: commandAction dispatches on the selected index, 0 for infrared, 1 for
        // upload and 2 for SMS.
        insert(0, Strings.getString(58), null);
        insert(1, Strings.getString(59), null);
        insert(2, Strings.getString(138), null);
    }

    public void commandAction(Command command, Displayable parentDisplayable) {
        // Everything runs inside one try, so any record-store or UI failure ends the command
        // silently.
        try {
            // Opened with create=true, so a missing store yields an empty one and the workout
            // passed to the constructor is kept. Otherwise the record whose ID is one below
            // getNextRecordID is read, even for the back command.
            RecordStore exerciseDataStore = RecordStore.openRecordStore(Merrick.exerciseStoreName, true);
            if ( exerciseDataStore.getNumRecords() >=1)
            {
            int i = exerciseDataStore.getNextRecordID();
            workout = new ExerciseData(exerciseDataStore.getRecord(i-1));
            }
            exerciseDataStore.closeRecordStore();
            // In an implicit list, selecting an entry delivers SELECT_COMMAND.
            if (command == List.SELECT_COMMAND) {
                switch (getSelectedIndex()) {
                    case 0:
                        syncTask = new IrSyncTask(display, this, workout);
                        syncTask.start();
                        break;
                    case 1:
                        {
                            boolean accountFound = false;
                            String accountUserName = "";
                            String accountPassword = "";
                            try {
                                // Opened without create, so a missing login store throws and lands
                                // in the catch below instead of being created empty.
                                store = RecordStore.openRecordStore(Merrick.loginKey, false);
                                // A store that exists but holds no records is closed here and
                                // treated like a missing account.
                                if (store.getNumRecords() != 0) {
                                    accountFound = true;
                                }
                                else {
                                    store.closeRecordStore();
                                }
                            }
                            catch (Exception ex) {
                                if (Merrick.mainMenu.demoMode) {
                                    DemoForm form = new DemoForm(display, this,
                                        3, Strings.getString(147), true);
                                    display.setCurrent(form);

                                }
                                else
                                    // no stored account: ask for credentials
                                {
                                    CredentialsForm credentialsScreen = new CredentialsForm(display,
                                        this, workout, true);
                                    display.setCurrent(credentialsScreen);
                                }
                            }
                            if (accountFound) {
                                try {
                                    if (store.getNumRecords() >= 1) {
                                        int i = store.getNextRecordID();
                                        // the last two records hold user name and password
                                        byte[] nameBytes = new byte[50];
                                        // getRecord copies into the 50-byte buffer from offset 0.
                                        // A longer record throws and is handled by the catch
                                        // below, like an unreadable account.
                                        store.getRecord(i - 2, nameBytes, 0);
                                        int length;
                                        // Counts bytes up to the first zero. For example, a record
                                        // holding 'a', 'b', 0 decodes as "ab", and a record
                                        // filling all 50 bytes uses every byte.
                                        for (length = 0; length < nameBytes.length && nameBytes[length] != 0; ++length)
                                            ;
                                        accountUserName = new String(nameBytes, 0, length, "UTF-8");
                                        byte[] passwordBytes = new byte[50];
                                        store.getRecord(i - 1, passwordBytes, 0);
                                        for (length = 0; length < passwordBytes.length && passwordBytes[length] != 0; ++length)
                                            ;
                                        accountPassword = new String(passwordBytes, 0, length, "UTF-8");
                                    }
                                }
                                catch (Exception ex) {
                                    if (Merrick.mainMenu.demoMode) {
                                        DemoForm form = new DemoForm(display,
                                            this, 3, Strings.getString(147), true);
                                        display.setCurrent(form);

                                    }
                                    else
                                    {
                                        CredentialsForm credentialsScreen = new CredentialsForm(display,
                                            this, workout, true);
                                        display.setCurrent(credentialsScreen);
                                    }
                                    // no upload with an account that could not be read
                                    store.closeRecordStore();
                                    return;
                                }
                                // upload request with login
                                UploadTask uploadTask = new UploadTask(display, this, null,
                                    accountUserName, accountPassword, workout
                                    );
                                // The upload runs on its own thread, and the credentials were
                                // already copied into strings, so closing the login store right
                                // after start does not affect it.
                                uploadTask.start();
                                store.closeRecordStore();
                            }
                            else {

                                // upload request without login
                                if (Merrick.mainMenu.demoMode)
                                {
                                    DemoForm form = new DemoForm(display, this, 3, Strings.getString(147), true);
                                    display.setCurrent(form);

                                }                                else

                                {
                                    CredentialsForm credentialsScreen = new CredentialsForm(display,
                                        this, workout, true);
                                    display.setCurrent(credentialsScreen);
                                }
                            }
                        }
                        break;

                    case 2:

                        // Constructing SmsSender is the whole action here; the new instance is not
                        // kept.
                        new SmsSender(this, workout);
                        break;
                    default:
                        break;
                }
            }
            else if (command == backCommand) {
                // Back returns to the screen this menu was created from.
                display.setCurrent(parentScreen);
            }
        }
        catch (Exception e) {
        }
    }
}

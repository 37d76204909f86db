/*
 * Builds the main icon menu and sends each selection to the matching screen. Four option flags
 * stored in the demo5 record store decide between demo notices and the real screens. The
 * constructor reads them only to decide whether the optimizer entry appears, while commandAction
 * rereads all four on every command before matching the selected label. saveOption writes a
 * changed flag set back to the same store, so later commands see it. Within one menu instance the
 * flags start true and are only ever cleared.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class MainMenu2 extends List implements CommandListener {
    public DeviceConnector syncTask;
    public Display display;
    Displayable parentScreen;
    public RecordStoreList optionsScreen;

    private static final Command exitCommand = new Command(Strings.getString(53),Command.EXIT,1);
    private IrConnection state;
    Image icon = null;

    /**
     * Each flag mirrors one byte of the newest demo5 record: byte 0 demo mode, 1 own optimizer, 2
     * settings, 3 help; a stored 0 clears the flag.
     */
    public boolean demoMode = true;
    public boolean ownOptimizer = true;
    public boolean settingsEnabled = true;
    public boolean helpEnabled = true;
    /**
     * Set only when the optimizer1 store exists and holds at least one record.
     */
    public boolean optimizerPresent = false;

    public MainMenu2(Displayable parentScreen) {
        super("Polar MobileLink", List.IMPLICIT,new String[0],null);

        display = Merrick.display;
        this.parentScreen = parentScreen;

        state = new IrConnection();

        try {
            // An exception from any image load ends this block, so every entry after it is left
            // out of the menu.
            append(Strings.getString(114),Image.createImage("/receive.png"));
            append(Strings.getString(49),Image.createImage("/exe_sport.png"));

            RecordStore recordStore;
            byte[] optionsBytes = null;

            try {
                // Find out which options are available for this customer.
                recordStore = RecordStore.openRecordStore("demo5",false);
                if (recordStore.getNumRecords()>=1) {
                    optionsBytes = new byte[4];
                    // getNextRecordID minus one is the ID of the most recently added record, so
                    // only the newest flag set is read; if that record was deleted the read throws
                    // and is caught.
                    recordStore.getRecord(recordStore.getNextRecordID()-1,optionsBytes,0);
                    if (optionsBytes[1]==0) {
                        ownOptimizer = false;
                    }
                }
                recordStore.closeRecordStore();

                recordStore = RecordStore.openRecordStore("optimizer1",false);
                if (recordStore.getNumRecords()>=1) {
                    optimizerPresent = true;
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: with no demo5 store, ownOptimizer stays true and the entry is shown; a
            // newest record whose byte 1 is 0, together with an empty or missing optimizer1 store,
            // hides it.
            if (optimizerPresent || ownOptimizer) {
                append(Strings.getString(106),Image.createImage("/ownopt.png"));
            }
            append(Strings.getString(149),Image.createImage("/windchill1.png"));
            append(Strings.getString(147),Image.createImage("/settings.png"));
            append(Strings.getString(64),Image.createImage("/help.png"));
            append(Strings.getString(7),Image.createImage("/info.png"));

        } catch (Exception e) {
        }

        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        // The flags are reloaded on each command, so a saveOption call made since the last command
        // takes effect here.
        byte[] optionsBytes = null;
        RecordStore recordStore;
        try {
            // Find out which options are available for this customer.
            recordStore = RecordStore.openRecordStore("demo5",false);
            if (recordStore.getNumRecords()>=1) {
                optionsBytes = new byte[4];
                recordStore.getRecord(recordStore.getNextRecordID()-1,optionsBytes,0);
                if (optionsBytes[0]==0) {
                    demoMode = false;
                }
                if (optionsBytes[1]==0) {
                    ownOptimizer = false;
                }
                if (optionsBytes[2]==0) {
                    settingsEnabled = false;
                }
                if (optionsBytes[3]==0) {
                    helpEnabled = false;
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (c == List.SELECT_COMMAND) {
                // The port is closed before the label is examined, so any selection, even help or
                // about, ends an active connection.
                state.closePort(); // closes the active connection

                // Entries are matched by label text rather than index, since the optimizer entry
                // may be absent and shift later positions.
                String selected = getString(getSelectedIndex());

                if (selected.equals(Strings.getString(114))) {
                    if (demoMode) {
                        DemoForm optionsForm = new DemoForm(display, this,4,Strings.getString(114),false);
                        display.setCurrent(optionsForm);
                    } else {
                        syncTask = new DeviceConnector(display,this);
                        syncTask.start();
                    }
                } else if (selected.equals(Strings.getString(49))) {
                    Merrick.exerciseStoreName = "whatever";
                    if (demoMode) {
                        DemoForm optionsForm = new DemoForm(display,this,1,Strings.getString(49),false);
                        display.setCurrent(optionsForm);
                    } else {
                        optionsScreen = new RecordStoreList(demoMode);
                        display.setCurrent(optionsScreen);
                    }
                } else if (selected.equals(Strings.getString(147))) {
                    if (settingsEnabled) {
                        DemoForm optionsForm = new DemoForm(display,this,3,Strings.getString(147),false);
                        display.setCurrent(optionsForm);
                    } else {
                        CredentialsForm credentialsForm = new CredentialsForm(display,this,null,false);
                        display.setCurrent(credentialsForm);
                    }
                } else if (selected.equals(Strings.getString(64))) {
                    HelpMenu helpMenu = new HelpMenu(this);
                    display.setCurrent(helpMenu);
                }
                else if (selected.equals(Strings.getString(106))) {
                    if (ownOptimizer) {
                        DemoForm optionsForm = new DemoForm(display, this,2,Strings.getString(106),false);
                        display.setCurrent(optionsForm);
                    } else {
                        Merrick.exerciseStoreName = "whatever";
                        RecordListScreen recordScreen = new RecordListScreen(display, this, false);
                        display.setCurrent(recordScreen);
                    }
                }
                else if (selected.equals(Strings.getString(149))) {
                    WindChillCanvas windChill = new WindChillCanvas(display, this);
                    display.setCurrent(windChill);
                }
                
                else if (selected.equals(Strings.getString(7))) {
                    AboutForm aboutForm = new AboutForm(display, this);
                    display.setCurrent(aboutForm);
                }
            } else if (c == exitCommand) {
                Merrick.instance.exitApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optionNro must be 0 to 3, the index of the flag byte to clear; any other value throws
     * ArrayIndexOutOfBoundsException, which is caught and yields false.
     */
    public boolean saveOption(int optionNro) {
        boolean success = true;
        // Add this option as a new record.
        try {
            RecordStore recordStore = RecordStore.openRecordStore("demo5",true);
            if (recordStore.getNumRecords()>=1) {
                byte[] optionsBytes = new byte[4];
                int newRecord = recordStore.getNextRecordID();
                // The newest record is read, its chosen byte zeroed and the old record deleted
                // before the new copies are added, so the newest ID again holds the current flags.
                recordStore.getRecord(newRecord-1,optionsBytes,0);
                // for easier handling let's use 0 for option available:
                optionsBytes[optionNro] = 0;
                recordStore.deleteRecord(newRecord-1);
                // The same four bytes are added once per array element, four records in all; the
                // readers above only look at the newest one.
                for (int i=0;i<optionsBytes.length;i++) {
                    recordStore.addRecord(optionsBytes,0,optionsBytes.length);
                }
            } else {
                // With no record yet, all four flags start as 1 before the chosen one is cleared;
                // for example saveOption(3) stores 1,1,1,0.
                byte[] optionsBytes = new byte[] { 1, 1, 1, 1 };
                optionsBytes[optionNro] = 0;
                for (int i=0;i<optionsBytes.length;i++) {
                    recordStore.addRecord(optionsBytes,0,optionsBytes.length);
                }
            }
            recordStore.closeRecordStore();

            if (optionNro==0) {
                // Clearing option 0 also removes the demo store named by RecordStoreList.
                RecordStoreCleaner.deleteStore(RecordStoreList.DEMO_STORE);
            }

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }
}

/*
 * Shows a notice screen for one of four menu actions. On Done it opens the screen that action
 * leads to, and Back returns to the caller. The constructor picks the text from the type number,
 * and type 2 also writes a fixed optimizer record as soon as the form is built. commandAction
 * branches on the same stored type, so one constructor argument decides both the text and the Done
 * target.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class DemoForm extends Form implements CommandListener {
    private Display display;
    private static final Command doneCommand = new Command(Strings.getString(86),Command.OK,1);
    private static final Command backCommand = new Command(Strings.getString(15),Command.BACK,1);
    StringItem messageText;
    private String caption;
    // Some small counter to branch between different choices
    int screenType = 0;
    private Displayable returnScreen;
    boolean showFlag = false;


    public DemoForm(Display disp, Displayable returnScreen, int type, String captionText, boolean showFlag) {
        super(Strings.getString(49));
        caption = captionText;
        // The caption passed in replaces the title given to the superclass constructor.
        this.setTitle(caption);
        display = disp;
        this.returnScreen = returnScreen;

        messageText = new StringItem(" ", " ");
        append(messageText);

        // Take text according to screen type.
        this.screenType = type;
        System.out.println("demotext!");

        this.showFlag = showFlag;

        // A type other than 1 to 4 leaves the item blank, and Done then does nothing.
        switch (type) {
            case 1: // exercises
                messageText.setText(Strings.getString(116));
                break;
            case 3: // settings
                messageText.setText(Strings.getString(4));
                break;
            case 4: // sync
                messageText.setText(Strings.getString(116));
                break;
            case 2: // OwnOptimizer demo data
                messageText.setText(Strings.getString(105));

                byte[] ownOptimizerBytes = new byte[] {38, 5,35,73,73,73, 48, 5,35,69,93,74, 49, 5,51,74,97,78, 1, 5,52,78,94,82, 1, 5,21,62,70,70,
                                                        00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,
                                                        00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00};

                // The store is written during construction, before the user confirms, so pressing
                // Back afterwards does not undo the write.
                OptimizerStore optimizerStore = new OptimizerStore(ownOptimizerBytes,true);
                optimizerStore.saveRecords();
                break;
        }

        addCommand(backCommand);
        addCommand(doneCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == doneCommand) {
            if (screenType == 1) {
                // Unlike the type 2 and 3 branches, this one gives the new list no return screen.
                RecordStoreList optionsScreen = new RecordStoreList(true);
                display.setCurrent(optionsScreen);
            }
            else if (screenType == 2) {
                RecordListScreen recordScreen = new RecordListScreen(display, returnScreen, true);
                display.setCurrent(recordScreen);
            }

            else if (screenType == 3) { // settings
                // Type 3 forwards the show flag given to the constructor; the main menu always
                // passes false here.
                CredentialsForm credentialsForm = new CredentialsForm(display,returnScreen,null,showFlag);
                display.setCurrent(credentialsForm);
            }
            else if (screenType == 4) { // sync
            // The sync task is started without this form changing the current screen itself.
            new DeviceConnector(display, returnScreen).start();
            }

        }
        if (c==backCommand) {
            display.setCurrent(returnScreen);
        }
    }
}

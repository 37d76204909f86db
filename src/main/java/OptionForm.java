/*
 * Asks the user to confirm one of several actions chosen by a mode number. On Done it either
 * starts a RecordStoreCleaner worker for that mode or changes screen, and on Back it returns to
 * the caller.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class OptionForm extends Form implements CommandListener {
    private Display display = Merrick.display;
    private static final Command backCommand = new Command(Strings.getString(15),Command.BACK,1);
    private static final Command doneCommand = new Command(Strings.getString(86),Command.OK,1);
    private Displayable returnScreen;
    private int mode = 0;

    public OptionForm(Displayable source, int option) {
        // The form has no title; only the text chosen below is shown.
        super(null);
        returnScreen = source;
        mode = option;
        // Modes 1 and 3 share string 28, mode 4 uses string 12, and every other mode, including 0
        // and 2, gets string 29.
        switch (option) {
            case 1:
                append(Strings.getString(28));
                break;
            case 3:
                append(Strings.getString(28));
                break;
            case 4:
                append(Strings.getString(12));
                break;
            default:
                append(Strings.getString(29));
                break;
        }
        addCommand(doneCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == doneCommand) {
            try {
                // Modes 0 to 3 pass the same number on to RecordStoreCleaner along with this form,
                // mode 4 goes to the main menu, and any other value returns to the caller.
                switch (mode)
                {
                case 0:
                    new RecordStoreCleaner(this, 0).startWorker();
                    break;
                case 1:
                    new RecordStoreCleaner(this, 1).startWorker();
                    break;
                case 2:
                    new RecordStoreCleaner(this, 2).startWorker();
                    break;
                case 3:
                    new RecordStoreCleaner(this, 3).startWorker();
                    break;
                case 4:
                    display.setCurrent(Merrick.mainMenu);
                    break;
                default:
                    display.setCurrent(returnScreen);
                    break;
                }
            } catch (Exception e) {
                display.setCurrent(returnScreen);
            }
        } else if (c == backCommand) {
            display.setCurrent(returnScreen);
        }
    }
}

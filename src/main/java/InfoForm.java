/*
 * Shows one labelled message chosen by a numeric type and returns to the screen it was opened from
 * when Back is pressed. The constructor fills a single StringItem from the localized string table,
 * and commandAction switches the shared Display back to the stored previous screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.pols.Strings;

/**
 * This class shows information or status of the transmission
 */
public class InfoForm extends Form implements CommandListener {

    private static final Command backCommand = new Command("Back", Command.BACK, 1);
    private Display display;
    private Displayable previousScreen;
    StringItem infoItem;
    private String message;

    public InfoForm(Display d, Displayable previous, int type, String text) {

        super(Strings.getString(64));

        message = text;
        display = d;
        previousScreen = previous;

        // Starts with a blank label and text so that a type outside 1 to 4 still shows an item;
        // the switch below only overwrites them for the known types.
        infoItem = new StringItem(" ", " ");
        this.append(infoItem);

        switch (type) {
            case 1: {
                infoItem.setLabel(Strings.getString(117));
                infoItem.setText(Strings.getString(0));
                break;
            }
            case 2: {
                infoItem.setLabel(Strings.getString(156));
                infoItem.setText(Strings.getString(5));
                break;
            }
            case 3: {
                infoItem.setLabel(Strings.getString(128));
                infoItem.setText(Strings.getString(1));
                break;
            }
            case 4: {
                infoItem.setLabel(Strings.getString(2));
                infoItem.setText(Strings.getString(3));
                break;
            }
        }

        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Handles command selection 
     */
    public void commandAction(Command command, Displayable screen) {

        // Back is the only command added, so any other command is ignored.
        if (command == backCommand) {

            display.setCurrent(previousScreen);
        }
    }
}

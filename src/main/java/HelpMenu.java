/*
 * Lists four help topics and opens an InfoForm for the chosen one, with Back returning to the
 * screen passed in.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Presents help topics for the user.
 */
public class HelpMenu extends List implements CommandListener {
    /**
     * The display is taken from Merrick's static field when the menu is built, so that field must
     * be set before a HelpMenu is created.
     */
    private Display display = Merrick.display;
    private Displayable returnScreen;
    public static int lastSelection = -1;

    private static final Command backCommand = new Command(Strings.getString(15),Command.BACK,1);

    public HelpMenu(Displayable returnScreen) {
        super(Strings.getString(64),List.IMPLICIT,new String[0],null);

        this.returnScreen = returnScreen;

        addCommand(backCommand);
        setCommandListener(this);

        insert(0,Strings.getString(118),null);
        insert(1,Strings.getString(6),null);
        insert(2,Strings.getString(128),null);
        insert(3,Strings.getString(129),null);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == List.SELECT_COMMAND) {
            // Topic numbers start at 1, so the first entry opens InfoForm with 1 and the fourth
            // with 4.
            int selected = getSelectedIndex()+1;
            InfoForm infoForm = new InfoForm(display,this,selected,null);
            display.setCurrent(infoForm);
        } else if (c == backCommand) {
            display.setCurrent(returnScreen);
        }
    }
}

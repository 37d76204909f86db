/*
 * Shows an about screen whose only text is string 8 filled with the application's version, and
 * returns to the screen it was opened from when Back is chosen.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutForm extends Form implements CommandListener {
    private Display display;
    private Displayable returnScreen;
    private static final Command backCommand = new Command(Strings.getString(15),Command.BACK,1);

    public AboutForm(Display disp, Displayable source) {
        super(Strings.getString(7));

        display = disp;
        returnScreen = source;
        String myVersion;
        try {
            // Reads the MIDlet-Version attribute from the application descriptor or manifest; if
            // the lookup throws, the text falls back to 2.0.
            myVersion = Merrick.instance.getAppProperty("MIDlet-Version");
        } catch (Exception e) {
            myVersion = "2.0";
        }

        append(Strings.getString(8,new String[]{myVersion}));
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            display.setCurrent(returnScreen);
        }
    }
}

/*
 * Shows an information page with two choices: continue records option 3 through the main menu and
 * then shows that menu, while exit closes the application.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class InfoForm2 extends Form implements CommandListener {

    private Display display;
    /**
     * Although typed as BACK, this command exits the whole application rather than returning to a
     * previous screen.
     */
    private static final Command exitCommand = new Command(Strings.getString(119), Command.BACK,1);
    private static final Command continueCommand = new Command(Strings.getString(9),Command.OK,1);
    StringItem infoText;
    int pageIndex = 0;

    public InfoForm2(Display display) {
        super(Strings.getString(32));
       
        this.display = display;

        infoText = new StringItem(" ", " ");
        append(infoText);

        infoText.setText(Strings.getString(31));

        addCommand(exitCommand);
        addCommand(continueCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == continueCommand) {
            // The boolean result of saveOption is ignored, so the main menu appears even if
            // writing the option failed.
            Merrick.mainMenu.saveOption(3);
            display.setCurrent(Merrick.mainMenu);
  
        } else if ( c == exitCommand) {
            Merrick.instance.exitApp();
        }
    }
}

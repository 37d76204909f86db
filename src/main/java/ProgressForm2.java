/*
 * Shows an indefinite, continuously running gauge with an optional message, and keeps a cancelled
 * flag shared by a background thread, the cancel command and direct cancel calls. Cancelling
 * through the command also closes the given connection's port, if one was passed, and returns to
 * the caller screen, if one was passed.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Progress forms have a progress gauge (similar to an item) and an associated
 * (optional) thread to manage.
 */
public class ProgressForm2 extends Form implements Runnable, CommandListener {
    private Display display;
    private Displayable returnScreen;
    private IrConnection listener;
    private Thread workerThread = null;
    int gaugeHeight;
    int gaugeWidth;
    Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
    /**
     * Volatile, so a change made on the UI thread is seen by the thread started from startWork and
     * by isCancelled callers.
     */
    private volatile boolean cancelled = false;
    private static final Command cancelCommand = new Command(Strings.getString(18),Command.CANCEL,1);
    private int progress = 0;
    private Thread thread;
    private String title = null;

    public ProgressForm2(Display disp, Displayable source, String captionText, String msgInfo, boolean doCancel, IrConnection listener) {
        super("MobileLink");

        append(new Gauge(captionText,false,Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING));
        if (msgInfo != null) {
            append(msgInfo);
        }
        // These sizes are taken once at construction, so later size changes are not reflected.
        gaugeHeight = getHeight();
        gaugeWidth = getWidth();

        title = captionText;

        display = disp;
        returnScreen = source;
        this.listener = listener;
        if (doCancel) {
            addCommand(cancelCommand);
        }
        setCommandListener(this);
    }


    public synchronized void startWork() {
         // Each call creates and starts a new thread and overwrites the stored reference; each
         // such thread loops until the cancelled flag is set.
         thread = new Thread(this);
         thread.start();
    }


    public void hideCancel() {
        // Removing the command leaves the listener in place, so any other commands on the form
        // still reach commandAction.
        removeCommand(cancelCommand);
        setCommandListener(this);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public void run() {
        // Spins until cancelled.
        while (!cancelled) {
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (c == cancelCommand) {
            cancelled = true;
            if (listener != null) {
                listener.closePort();
                System.out.println("canceled");
            }

            if (returnScreen != null) {
                display.setCurrent(returnScreen);
            }
        }
    }
}

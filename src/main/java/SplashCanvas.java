/*
 * Shows a full-screen, centred splash image for about four seconds, then switches to the main
 * menu, or to an InfoForm2 when the demo5 record store cannot be opened. The worker thread and the
 * key and command handlers share workerThread: clearing it ends the wait early, and every path
 * sets the same next screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
    Splash Canvas - Splash screen displayed on boot up for 4 seconds
    - Checks for first run / demo run
*/

public class SplashCanvas
	extends Canvas
	implements Runnable, CommandListener {

	private Image splashImage;
	private Display display;
	private Thread workerThread = null;
	private InfoForm2 error = null;

	/*
	    Initialise Splash Canvas
	*/

	public SplashCanvas(Display display) {

		setFullScreenMode(true);

		this.display = display;


		try {
			// Opening with create set to false throws when demo5 does not exist, which selects the
			// InfoForm2 as the next screen.
			RecordStore.openRecordStore("demo5", false).closeRecordStore();

		}
		catch(Exception ex) {
			ex.printStackTrace();
			error = new InfoForm2(display);
		}

		if(workerThread == null) {
			try {
				workerThread = new Thread(this);
				workerThread.start();
			}

			catch(Exception ex) {
			}
		}
	}

	/* 
	 * Run Methods - waits four seconds and then displays main menu
	 * 
	 */

	public void run() {
		// Forty 100 ms sleeps make up the four seconds; the loop stops within one sleep after a
		// key press or command clears workerThread.
		for(int count = 0; count < 40 && workerThread != null; count++) {
			try {
				Thread.sleep(100);
			}
			catch(Exception ex) {
			}
		}
		if(error != null) {
			display.setCurrent(error);
		}
		else {
			display.setCurrent(Merrick.mainMenu);
		}
	}

	public void paint(Graphics g) {

		try {
			// The image is reloaded on every paint.
			splashImage = Image.createImage("/mobile_run.png");
		}
		catch(Exception ex) {
		}
		g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	/*
	 * Any key skips the splash screen
	 */

	public void keyPressed(int keycode) {
		// Switches at once; the worker then sets the same screen again when its loop ends.
		workerThread = null;
		if(error != null) {
			display.setCurrent(error);
		}
		else {
			display.setCurrent(Merrick.mainMenu);
		}
	}

	public void commandAction(Command lcdCmd, Displayable lcdDisplay) {
		workerThread = null;
		if(error != null) {
			display.setCurrent(error);
		}
		else {
			display.setCurrent(Merrick.mainMenu);
		}
	}
}

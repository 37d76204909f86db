/*
 * Form showing a gauge and a message, driven by its own background thread. The constructor
 * displays the form and starts the thread, which turns the backlight on and copies the latest
 * setProgress value into the gauge until the form is stopped through stop or the close command.
 * The owner polls isStopped to learn of a stop by the user.
 */
import com.nokia.mid.appl.pols.Strings;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class ProgressForm extends Form implements Runnable, CommandListener  {
	
	private Display display;
	private Displayable returnScreen;
	
	Thread worker;
	// Progress bar
	private Gauge progressGauge;
	
	private int progress;
	private int maxProgress;
	/**
	 * Volatile so the gauge loop sees writes from commandAction, which is not synchronized.
	 */
	private volatile boolean stopped;

	/**
	 * Commands.
	 */
	private static final Command closeCommand = new Command(Strings.getString(18), 
		Command.CANCEL, 1);
	
	public ProgressForm(String title, String gaugeLabel, String message, 
		Display display, Displayable returnScreen, int maxProgress)
	{
		super(title);
		
		try { // run the constructor code
			this.display = display;
			this.maxProgress = maxProgress;
			this.progress = 0;

			progressGauge = new Gauge(gaugeLabel, false, 
				maxProgress, this.progress);
			append(progressGauge);
			
			append(message); // the progress display text

			this.addCommand(closeCommand);
			this.setCommandListener(this);

			this.stopped = false;
			this.returnScreen = returnScreen;
			worker = new Thread(this);
			this.display.setCurrent(this);
			
			if (!worker.isAlive()) {				
				worker.start(); // runs until stopped
			}
		
		} catch (Exception ex) {
		}
		
	}
	
	public synchronized void setProgress(int progress) {
		// Values are clamped to maxProgress: with a maximum of 10, setProgress(12) stores 10.
		if (progress < this.maxProgress) {
			this.progress = progress;			
		} else {
			this.progress = this.maxProgress;
		}
	}
	
	public synchronized boolean isStopped() {
		return this.stopped;
	}
	
	/**
	 * Call to stop this thread
	 */
	public synchronized void stop() {
		this.stopped = true;
	}
	
	public void run() {
		int i = 0;
		System.out.println("turning light on");
		
		DeviceControl.setLights(0,
				100);

		// Each pass makes up to ten 100 ms sleeps, so the gauge refreshes about once a second
		// while a stop is noticed within about 100 ms.
		while (!this.stopped) {
			progressGauge.setValue(this.progress);
			
			
			// Check periodically whether the form was stopped.
			for (int j = 0; j < 10; j++) {
				if (this.stopped == true) break;
				i++;
				
				
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
			
		}
		
		if (this.worker.isAlive()) {
			this.worker = null;
		}
		
		System.out.println("EEXXITT");
		
	} //run()
	
	public void commandAction(Command c, Displayable s) {
		
		if (c == ProgressForm.closeCommand) {
			// Only the flag is set; the gauge thread exits on its next check and the owner sees
			// the stop through isStopped.
			stopped = true;
		}
	} //commandAction()

}

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/* Job 2's error paths: no monitor answers, the user cancels, an unsupported model, a monitor that sends nothing. */
public class IrNoMonitorTest {

	@Test
	public void noMonitorThenCancelThenUnsupportedModel() throws Exception {
		// No monitor answers from a directory that does not exist.
		System.setProperty("polar.monitor.dir", "no/such/monitor");
		MainMenu2 menu = Phone.startToMenu();
		Phone.select(menu, Phone.text(114));
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		Phone.waitFor(ProgressForm2.class); // the connecting screen is put up through the event queue
		interruptedThenMenu(menu);
		// A failed receive must create no exercise store.
		assertEquals(0, IrReceiveTest.exerciseStores().length);

		// cancelled while connecting: the same alert, then the menu
		Phone.select(menu, Phone.text(114));
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		ProgressForm2 connecting = (ProgressForm2) Phone.waitFor(ProgressForm2.class);
		Thread.sleep(200); // the handshake waits 1 s for an answer
		// Cancel comes within the 1 s handshake wait.
		Phone.command(connecting, 18);
		interruptedThenMenu(menu);

		System.setProperty("polar.monitor.dir", "src/test/resources/monitor-s610");
		Phone.select(menu, Phone.text(114));
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		Alert alert = (Alert) Phone.waitFor(Alert.class);
		assertEquals("S610", alert.getTitle());
		// The unsupported model's name is the title, and text 84 with a full stop is the message.
		assertEquals(Phone.text(84) + ".", alert.getString());

		// the monitor leaves the range before it sends its exercise: the same alert, nothing saved
		Phone.access().commandAction(Alert.DISMISS_COMMAND, alert);
		System.setProperty("polar.monitor.dir", "src/test/resources/monitor-gone");
		Phone.select((MainMenu2) Phone.waitFor(MainMenu2.class), Phone.text(114));
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		interruptedThenMenu(menu);
		assertEquals(0, IrReceiveTest.exerciseStores().length);
	}

	/** The "Connection interrupted." alert; dismissed, it shows the menu. */
	static void interruptedThenMenu(MainMenu2 menu) throws Exception {
		Alert alert = (Alert) Phone.waitFor(Alert.class);
		assertEquals(Phone.text(115), alert.getString());
		// DISMISS_COMMAND goes straight to the listener, as a timeout or key would send it.
		Phone.access().commandAction(Alert.DISMISS_COMMAND, alert);
		assertSame(menu, Phone.waitFor(MainMenu2.class));
	}
}

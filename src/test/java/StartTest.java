import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/* Job 1: splash, the first-run notice, the main menu, exit; the notice only on the first run. */
public class StartTest {

	@Test
	public void firstRunNoticeThenMenuThenExit() throws Exception {
		Phone.start();
		// start returns on the first screen of all, so this is the splash.
		assertTrue(Phone.current() instanceof SplashCanvas);
		InfoForm2 notice = (InfoForm2) Phone.waitFor(InfoForm2.class);
		Phone.command(notice, 9);
		MainMenu2 menu = (MainMenu2) Phone.waitFor(MainMenu2.class);

		String[] entries = {Phone.text(114), Phone.text(49), Phone.text(106), Phone.text(149),
				Phone.text(147), Phone.text(64), Phone.text(7)};
		assertEquals(entries.length, menu.size());
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], menu.getString(i));
			assertNotNull(menu.getImage(i));
		}

		// the notice is not shown again: a new splash goes straight to the menu
		Displayable next = new SplashCanvas(Merrick.display);
		Merrick.display.setCurrent(next);
		Phone.waitFor(MainMenu2.class);
		// Opened with false, so this throws if the first run did not create the store.
		assertEquals(4, RecordStore.openRecordStore("demo5", false).getNumRecords());

		Phone.command(menu, 53);
		// After exit, waits until the menu is no longer the current screen.
		long end = System.currentTimeMillis() + Phone.WAIT;
		while (Phone.current() instanceof MainMenu2 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertFalse(Phone.current() instanceof MainMenu2);
	}
}

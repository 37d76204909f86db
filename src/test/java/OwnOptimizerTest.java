import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* Job 11: OwnOptimizer results (demo data, list, detail, HR values, SMS form, reset; results of
 * the monitor, at most 30 kept), and the store's rules. The demo test runs first: its reset
 * leaves the demo off, as a receive does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OwnOptimizerTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMenu();
	}

	/** Waits until the screen is no longer this one. */
	private static Displayable leave(Displayable screen) throws Exception {
		long end = System.currentTimeMillis() + Phone.WAIT;
		while (Phone.current() == screen && System.currentTimeMillis() < end) Thread.sleep(50);
		return Phone.current();
	}

	/** Shows the main menu Merrick holds now (a receive or a reset makes a new one). */
	private static MainMenu2 menu() throws Exception {
		Merrick.display.setCurrent(Merrick.mainMenu);
		long end = System.currentTimeMillis() + Phone.WAIT;
		while (Phone.current() != Merrick.mainMenu && System.currentTimeMillis() < end) Thread.sleep(50);
		return (MainMenu2) Phone.current();
	}

	@Test
	public void demoResultsDetailSmsFormAndReset() throws Exception {
		Phone.select(menu(), Phone.text(106));
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		RecordListScreen list = (RecordListScreen) Phone.waitFor(RecordListScreen.class);
		// Results are listed newest first.
		String[] dates = {" Sunday 01.05.05", " Friday 01.04.05", " Thursday 31.03.05",
				" Wednesday 30.03.05", " Saturday 26.03.05"};
		assertEquals(dates.length, list.size());
		for (int i = 0; i < dates.length; i++) {
			assertEquals(dates[i], list.getString(i));
			assertNotNull(list.getImage(i));
		}

		// 31.03.05: period 3, HR values 74 / 97 / 78
		Phone.select(list, 2);
		DetailForm detail = (DetailForm) Phone.waitFor(DetailForm.class);
		assertEquals(dates[2], detail.getTitle());
		StringItem level = (StringItem) detail.get(0);
		assertEquals(Phone.text(89), level.getLabel());
		assertEquals(Phone.text(98), level.getText());
		Phone.command(detail, 65);
		Form values = (Form) leave(detail);
		assertEquals("Rest HR 74 bpm\n", ((StringItem) values.get(0)).getText());
		assertEquals("Peak HR 97 bpm\n", ((StringItem) values.get(1)).getText());
		assertEquals("Stand HR 78 bpm\n", ((StringItem) values.get(2)).getText());
		Phone.command(values, 86);
		assertSame(list, Phone.waitFor(RecordListScreen.class));

		// the list's info command opens the SMS form; Cancel comes back
		Phone.command(list, 127);
		TextBox note = (TextBox) leave(list);
		assertEquals(Phone.text(10) + ":", note.getTitle());
		Phone.command(note, 18);
		Phone.waitFor(RecordListScreen.class);

		// reset: the store is deleted, the list empties, the menu loses the entry
		Phone.command(list, 27);
		// Reset deletes optimizerdemo and removes the info command 127.
		assertEquals(0, list.size());
		assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("optimizerdemo"));
		assertNull(Phone.findCommand(list, Phone.text(127)));
		Phone.command(list, 15);
		MainMenu2 menu = (MainMenu2) Phone.waitFor(MainMenu2.class);
		// The rebuilt menu no longer offers text 106.
		for (int i = 0; i < menu.size(); i++) assertFalse(Phone.text(106).equals(menu.getString(i)));
	}

	@Test
	public void ownResultsNewestThirtyKept() throws Exception {
		// three receives of 14 results each (days 1..14 of January to March 2005), as DeviceConnector saves them
		for (int month = 1; month <= 3; month++) {
			// 14 results of 6 bytes each.
			byte[] results = new byte[84];
			for (int i = 0; i < 14; i++) {
				int day = i + 1;
				// Day in BCD, e.g. 14 becomes 0x14 = 1 * 16 + 4. Byte 2 holds the period (i % 9 +
				// 1) in the high nibble and the month in the low.
				byte[] r = {(byte) (day / 10 * 16 + day % 10), 5, (byte) ((i % 9 + 1) * 16 + month), 60, 90, 70};
				System.arraycopy(r, 0, results, 6 * i, 6);
			}
			new OptimizerStore(results, false).saveRecords();
			Merrick.mainMenu.saveOption(1);
		}
		// A fresh menu, as after a receive, is built from the stored results.
		Merrick.mainMenu = new MainMenu2(Merrick.initialScreen);

		Phone.select(menu(), Phone.text(106));
		RecordListScreen list = (RecordListScreen) Phone.waitFor(RecordListScreen.class);
		// 42 saved and 30 kept: March and February give 28, and January keeps 14.01 and 13.01.
		assertEquals(30, list.size());
		assertEquals(" Monday 14.03.05", list.getString(0));
		assertEquals(" Thursday 13.01.05", list.getString(29));
		assertEquals(30, RecordStore.openRecordStore("optimizer1", false).getNumRecords());

		Phone.select(list, 0); // 14.03.05 is the 14th result: period 14 % 9 = 5
		StringItem level = (StringItem) ((DetailForm) Phone.waitFor(DetailForm.class)).get(0);
		assertEquals(Phone.text(91), level.getLabel());
	}

	@Test
	public void storeOrderByDateAndTexts() throws Exception {
		OptimizerStore store = new OptimizerStore(false);
		// year, then month (low nibble), then day, in BCD; the period (high nibble) is no part of it
		assertEquals(RecordComparator.FOLLOWS, store.compare(new byte[] {0x01, 0x05, 0x13}, new byte[] {0x31, 0x04, 0x1C}));
		assertEquals(RecordComparator.PRECEDES, store.compare(new byte[] {0x31, 0x05, 0x11}, new byte[] {0x01, 0x05, 0x12}));
		assertEquals(RecordComparator.PRECEDES, store.compare(new byte[] {0x19, 0x05, 0x13}, new byte[] {0x20, 0x05, 0x13}));
		// Only the periods (9 and 1) differ, so the dates compare equal.
		assertEquals(RecordComparator.EQUIVALENT, store.compare(new byte[] {0x15, 0x05, (byte) 0x93}, new byte[] {0x15, 0x05, 0x13}));

		Merrick.sessionData = new byte[] {0x29, 0x04, (byte) 0x92, 1, 2, 3};
		// 0x92 is period 9, month 2, the leap day 29.02.04.
		assertEquals("Sunday 29.02.04", store.getDateString());
		assertEquals("9", store.getPeriodString());
		// 0x0C is period 0, month 12.
		Merrick.sessionData = new byte[] {0x05, 0x10, 0x0C, 1, 2, 3};
		assertEquals("Sunday 05.12.10", store.getDateString());
		assertEquals("1", store.getPeriodString()); // period 0 is shown as 1
	}
}

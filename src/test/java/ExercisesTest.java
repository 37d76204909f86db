/*
 * Drives the app through the emulated display and checks the exercise list, its charts, curve
 * settings, names, zone and alarm bars and deletion, plus the parsing and comparison of exercise
 * records. Helpers put test records into record stores, walk from the main menu to the list, and
 * render a canvas off-screen to check colours at chosen pixels. Record stores persist between
 * tests, so name order matters: tests starting with c, f, p and r run before t1, t4b runs between
 * t4N and t5, and t6 and t7 delete what earlier tests stored.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
 * Jobs 3, 4, 5, 7, 8: the exercise list with the demo exercise, its curves and keys, curve
 * settings, name, zone usage, delete and delete all, and an AXN's alarm bars; on the demo
 * exercise and on the test exercises s725.ex (S725) and axn.ex (AXN500).
 * The screen tests run in name order (t1..t7): the later ones delete what the earlier show.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExercisesTest {

	/**
	 * Runs once, so the app stays started for the whole class and each test moves on from whatever
	 * screen the last one left.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMenu();
	}

	static byte[] resource(String name) throws Exception {
		InputStream in = ExercisesTest.class.getResourceAsStream(name);
		// The buffer is sized by available() and filled by one read, so the resource is taken in
		// one piece.
		byte[] all = new byte[in.available()];
		in.read(all);
		in.close();
		return all;
	}

	/** Puts a test exercise into its record store, as a receive does; returns the store name. */
	static String store(String name) throws Exception {
		// The store name comes from parsing the record itself, so the record lands in the ex_
		// store named by its date and time.
		return store(name, new ExerciseData(resource(name)).getStoreName());
	}

	static String store(String name, String store) throws Exception {
		byte[] record = resource(name);
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// Adds only to an empty store: t4 and t5 both store the same file, and t4 expects a single
		// record.
		if (rs.getNumRecords() == 0) rs.addRecord(record, 0, record.length);
		rs.closeRecordStore();
		return store;
	}

	/** Waits until another screen than this one is shown (commands and keys run on the event thread). */
	static Displayable next(Displayable old) throws Exception {
		long end = System.currentTimeMillis() + Phone.WAIT;
		// Also waits out a moment with no current screen, and fails once Phone.WAIT milliseconds
		// have passed.
		while (Phone.current() == old || Phone.current() == null) {
			assertTrue("still " + old, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		return Phone.current();
	}

	/** Main menu → Exercises (→ demo notice → OK) → the exercise list. */
	static List exerciseList() throws Exception {
		Merrick.display.setCurrent(Merrick.mainMenu);
		List menu = (List) Phone.waitFor(MainMenu2.class);
		Phone.select(menu, Phone.text(49));
		Displayable next = next(menu);
		// The demo notice appears only on some visits, so it is confirmed with the command of
		// string 86 only when it is shown.
		if (next instanceof DemoForm) {
			Phone.command(next, 86);
			next = next(next);
		}
		return (RecordStoreList) next;
	}

	static void key(ChartCanvas chart, int action) throws Exception {
		// Packs both visible bounds into one number, first * 10000 + last, so a change to either
		// ends the wait: 0 and 179 give 179, and 29 and 118 give 290118. A key that changes
		// neither bound times out.
		int before = chart.firstVisiblePoint * 10000 + chart.lastVisiblePoint;
		Phone.key(chart, action);
		long end = System.currentTimeMillis() + Phone.WAIT;
		while (chart.firstVisiblePoint * 10000 + chart.lastVisiblePoint == before) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Opens the curves of the list entry that starts with this text. */
	static ChartCanvas chart(String entry) throws Exception {
		List list = exerciseList();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).startsWith(entry)) Phone.select(list, i);
		}
		return (ChartCanvas) next(list);
	}

	static int[] paint(Canvas canvas) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		image.getGraphics().fillRect(0, 0, image.getWidth(), image.getHeight()); // black: a screen must clear it
		if (canvas instanceof ChartCanvas) ((ChartCanvas) canvas).paint(image.getGraphics());
		else if (canvas instanceof UsageCanvas) ((UsageCanvas) canvas).paint(image.getGraphics());
		else ((BarChartCanvas) canvas).paint(image.getGraphics());
		// Pixels come back row by row, so (x, y) sits at y * width + x, which is how at reads
		// them.
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	static boolean has(int[] rgb, int color) {
		for (int i = 0; i < rgb.length; i++) if ((rgb[i] & 0xffffff) == color) return true;
		return false;
	}

	static int at(Canvas canvas, int[] rgb, int x, int y) {
		return rgb[y * canvas.getWidth() + x] & 0xffffff;
	}

	@Test
	public void t1DemoExerciseCurvesAndKeys() throws Exception {
		List list = exerciseList();
		// Only the demo exercise is stored at this point, because earlier tests either parse
		// without storing or store under zoom, which lacks the ex_ prefix.
		assertEquals(1, list.size());
		assertEquals("Wednesday 24.11 11:31", list.getString(0));
		ChartCanvas chart = chart("Wednesday 24.11 11:31");
		int[] rgb = paint(chart);
		assertEquals("Wednesday 24.11.04 ", chart.getTitle());
		assertTrue(chart.getTicker().getString().startsWith("Duration 0:45:00 HR avg/max 142/176 bpm"));
		assertTrue(has(rgb, 0xff0000) && has(rgb, 0x0000ff) && has(rgb, 0x800000) && has(rgb, 0x00ff00));
		assertEquals(180, chart.sampleCount);

		// UP zooms to half of the 180 samples, 0 to 89; RIGHT then moves the 90-point window on by
		// 29, to 29 to 118; FIRE shows all samples again.
		key(chart, Canvas.UP);
		assertEquals(89, chart.lastVisiblePoint);
		assertNotNull(Phone.findCommand(chart, Phone.text(155)));
		key(chart, Canvas.RIGHT);
		assertEquals(29, chart.firstVisiblePoint);
		assertEquals(118, chart.lastVisiblePoint);
		key(chart, Canvas.FIRE);
		assertEquals(0, chart.firstVisiblePoint);
		assertEquals(179, chart.lastVisiblePoint);
		assertNotNull(Phone.findCommand(chart, Phone.text(125)));
	}

	@Test
	public void t2AxnAltitudeAndAlarmBars() throws Exception {
		store("/axn.ex");
		ChartCanvas chart = chart("Sunday 03.07 09:15");
		assertTrue(chart.hasSeries4);
		assertTrue(has(paint(chart), 0x800000));
		Phone.command(chart, 152);
		BarChartCanvas bars = (BarChartCanvas) Phone.waitFor(BarChartCanvas.class);
		int[] rgb = paint(bars);
		int h = bars.getHeight();
		// At x = 11 the bars are red near the top, green in the middle and yellow near the bottom,
		// and the top right corner is white.
		assertEquals(0xff0000, at(bars, rgb, 11, 16));
		assertEquals(0x00ff00, at(bars, rgb, 11, h / 2));
		assertEquals(0xffff00, at(bars, rgb, 11, h - 6));
		assertEquals(0xffffff, at(bars, rgb, bars.getWidth() - 2, 1));
		Phone.command(bars, 15);
		assertSame(chart, Phone.waitFor(ChartCanvas.class));
		// its summary: the AXN's ascent
		Phone.command(chart, 51);
		Form summary = (Form) Phone.waitFor(SmsShareForm2.class);
		String lines = "";
		for (int i = 0; i < summary.size(); i++) lines += ((StringItem) summary.get(i)).getText();
		assertTrue(lines, lines.contains("Ascent 215 m\n"));
		Phone.command(summary, 15);
		assertSame(chart, Phone.waitFor(ChartCanvas.class));
		// its curve settings: heart rate, altitude, ticker, alarm limits (stored off)
		Phone.command(chart, 23);
		ChoiceGroup curves = (ChoiceGroup) ((SettingsForm) next(chart)).get(0);
		assertEquals(4, curves.size());
		assertEquals(Phone.text(66), curves.getString(3));
		assertFalse(curves.isSelected(3));
	}

	@Test
	public void t3CurveSettingsAreStoredAndFollowed() throws Exception {
		ChartCanvas chart = chart("Wednesday 24.11 11:31");
		Phone.command(chart, 23);
		SettingsForm form = (SettingsForm) next(chart);
		ChoiceGroup curves = (ChoiceGroup) form.get(0), grid = (ChoiceGroup) form.get(1);
		assertEquals(Phone.text(14), curves.getString(1));
		// Clearing curve choice 1 and choosing grid choice 2 must turn off series 4 and set grid
		// type 3, one above the grid index.
		curves.setSelectedIndex(1, false);
		assertEquals(Phone.text(134), grid.getString(2));
		grid.setSelectedIndex(2, true);
		Phone.command(form, 86);
		chart = (ChartCanvas) next(form);
		assertFalse(chart.hasSeries4);
		assertTrue(chart.hasSeries3);
		assertEquals(3, chart.gridSeriesType);
		assertFalse(has(paint(chart), 0x800000));

		RecordStore rs = RecordStore.openRecordStore("Curves9", false);
		byte[] features = rs.getRecord(rs.getNextRecordID() - 1);
		// In the newest Curves9 record, byte 1 holds the cleared curve as 0 and byte 7 holds the
		// grid index 2.
		assertEquals(0, features[1]);
		assertEquals(2, features[7]);
		Phone.command(chart, 23);
		form = (SettingsForm) next(chart);
		assertFalse(((ChoiceGroup) form.get(0)).isSelected(1));
		assertTrue(((ChoiceGroup) form.get(1)).isSelected(2));
	}

	@Test
	public void t4NameIsStoredAndShown() throws Exception {
		String store = store("/s725.ex");
		ChartCanvas chart = chart("Thursday 12.05 07:05");
		Phone.command(chart, 151);
		SaveForm form = (SaveForm) Phone.waitFor(SaveForm.class);
		assertEquals("", SaveForm.nameField.getString());
		SaveForm.nameField.setString("Hill run");
		Phone.command(form, 86);
		chart = (ChartCanvas) next(form);
		assertTrue(chart.getTicker().getString(), chart.getTicker().getString().endsWith(" Hill run"));
		RecordStore rs = RecordStore.openRecordStore(store, false);
		// Naming rewrites the one record rather than adding another.
		assertEquals(1, rs.getNumRecords());
		// The name is read from the 8 bytes at offsets 3 to 10 of the record.
		assertEquals("Hill run", new String(rs.getRecord(rs.getNextRecordID() - 1), 3, 8));
		chart = chart("Thursday 12.05 07:05 Hill run");
		Phone.command(chart, 151);
		Phone.waitFor(SaveForm.class);
		assertEquals("Hill run", SaveForm.nameField.getString());
	}

	@Test
	public void t5ZoneUsage() throws Exception {
		// The store was already filled by t4, so this adds nothing.
		store("/s725.ex");
		ChartCanvas chart = chart("Thursday 12.05 07:05");
		Phone.command(chart, 152);
		UsageCanvas usage = (UsageCanvas) Phone.waitFor(UsageCanvas.class);
		int[] rgb = paint(usage);
		int h = usage.getHeight();
		// 12 % above 160 bpm (red, top), 37 % below 130 bpm (yellow, bottom), the rest in the zone
		assertEquals(0xff0000, at(usage, rgb, 11, 15 + (h - 20) * 12 / 100 - 1));
		assertEquals(0x00ff00, at(usage, rgb, 11, 15 + (h - 20) * 12 / 100 + 1));
		assertEquals(0xffff00, at(usage, rgb, 11, h - 5 - (h - 20) * 37 / 100 + 1));
		assertEquals(0xffffff, at(usage, rgb, usage.getWidth() - 2, 1));
		Phone.command(usage, 15);
		assertSame(chart, Phone.waitFor(ChartCanvas.class));
	}

	@Test
	public void t6DeleteDemoExerciseEndsDemoMode() throws Exception {
		ChartCanvas chart = chart("Wednesday 24.11 11:31");
		// Deleting the demo exercise with command 26, then confirming, returns to the list, which
		// now shows only the two test exercises.
		Phone.command(chart, 26);
		Phone.command(Phone.waitFor(OptionForm.class), 86);
		List list = (List) Phone.waitFor(RecordStoreList.class);
		assertEquals(2, list.size());
		for (int i = 0; i < list.size(); i++) assertFalse(list.getString(i).startsWith("Wednesday"));
		RecordStore demo = RecordStore.openRecordStore("demo5", false);
		// After the delete, a new visit to the list does not restore the demo store and still
		// shows two entries.
		assertEquals(0, demo.getRecord(demo.getNextRecordID() - 1)[0]);
		assertEquals(2, exerciseList().size());
	}

	@Test
	public void t7DeleteAll() throws Exception {
		List list = exerciseList();
		assertEquals(2, list.size());
		// Delete all, once confirmed, ends on the main menu, not on the list.
		Phone.command(list, 27);
		Phone.command(Phone.waitFor(OptionForm.class), 86);
		Phone.waitFor(MainMenu2.class);
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; i < stores.length; i++) assertFalse(stores[i], stores[i].startsWith("ex_"));
		assertEquals(0, exerciseList().size());
	}

	@Test
	public void parsesS725AfterAxn() throws Exception {
		ExerciseData axn = new ExerciseData(resource("/axn.ex"));
		assertEquals("ex_050703_0915", axn.getStoreName());
		assertArrayEquals(new int[] {100, 118, 126, 140, 152, 160, 145, 130}, axn.getHeartRates());
		assertArrayEquals(new int[] {800, 820, 850, 890, 930, 960, 980, 990}, axn.getAltitudes());
		// getAlarmValue is static, so it answers for the record parsed last, here axn.ex.
		assertEquals(150, ExerciseData.getAlarmValue(1, 1));
		assertEquals(25, axn.getCategoryPercent(1, 2));

		// the AXN's longer params must not shift the next S725 record
		ExerciseData s725 = new ExerciseData(resource("/s725.ex"));
		assertEquals("ex_050512_0705", s725.getStoreName());
		assertArrayEquals(new int[] {110, 125, 138, 151, 164, 158, 140, 120}, s725.getHeartRates());
		assertArrayEquals(new int[] {200, 220, 250, 260, 240, 250, 230, 190}, s725.getSpeeds());
		assertArrayEquals(new int[] {100, 110, 130, 150, 160, 150, 120, 100}, s725.getAltitudes());
		assertNull(s725.getCadences());
		assertEquals(60, s725.getRecordingInterval());
		// These static getters now answer for s725.ex: 8 samples at 60 s give 0:08:00, the heart
		// rate mean 1106 / 8 rounds down to 138, and the maximum is 164.
		assertArrayEquals(new String[] {"0:08:00"}, ExerciseData.getTotalTime());
		assertArrayEquals(new String[] {"138", "164"}, ExerciseData.getHeartRateRange());
		assertEquals(130, s725.getThreshold(0, true));
		// One of the 8 heart rates, 164, is above 160, and three, 110, 125 and 120, are below the
		// threshold 130. That gives 12 and 37 percent after rounding down, the figures t5 checks
		// in the bars.
		assertEquals(12, s725.getZonePercent(2));
		assertEquals("Thursday 12.05 07:05", s725.formatSummary(true));
		assertEquals("Thursday 12.05.05 ", s725.formatSummary(false));
	}

	@Test
	public void formatsDateWithAndWithoutYear() throws Exception {
		assertEquals("DD.MM.YY", Merrick.instance.formatDate(0));
		assertEquals("DD.MM", Merrick.instance.formatDate(-1));
		// The date format system property swaps day and month; it is cleared in finally so later
		// tests see the default.
		System.setProperty("com.nokia.mid.dateformat", "mm/dd/yyyy");
		try {
			assertEquals("MM/DD/YY", Merrick.instance.formatDate(0));
			assertEquals("MM/DD", Merrick.instance.formatDate(-1));
		} finally {
			System.clearProperty("com.nokia.mid.dateformat");
		}
	}

	@Test
	public void chartGridAndZoomLimits() throws Exception {
		// Stored under zoom, a name without the ex_ prefix, so the list tests never count it; the
		// canvas is built directly and reads Merrick.exerciseStoreName.
		Merrick.exerciseStoreName = store("/s725.ex", "zoom");
		ChartCanvas chart = new ChartCanvas();
		// heart rate grid: 100 (10 below the lowest) to 174 (10 above the highest), steps of 20
		assertEquals(1, chart.gridSeriesType);
		assertEquals(100, chart.minGridValue);
		assertEquals(20, chart.gridSpacing);

		// Keys go straight to keyPressed on this thread. Four UP presses narrow the 8-point view
		// to two points, 9 RIGHT presses stop at the last pair, 6 and 7, and 5 DOWN presses keep
		// the last point at 7.
		for (int i = 0; i < 4; i++) chart.keyPressed(chart.getKeyCode(Canvas.UP));
		assertEquals(1, chart.lastVisiblePoint - chart.firstVisiblePoint);
		chart.keyPressed(chart.getKeyCode(Canvas.LEFT));
		assertEquals(0, chart.firstVisiblePoint);
		for (int i = 0; i < 9; i++) chart.keyPressed(chart.getKeyCode(Canvas.RIGHT));
		assertEquals(6, chart.firstVisiblePoint);
		assertEquals(7, chart.lastVisiblePoint);
		for (int i = 0; i < 5; i++) chart.keyPressed(chart.getKeyCode(Canvas.DOWN));
		assertEquals(7, chart.lastVisiblePoint);
	}

	@Test
	public void comparesRecordsByDateAndKeepsTheLoadedExercise() throws Exception {
		byte[] demo = resource("/ex_041124_1131"), s725 = resource("/s725.ex"), axn = resource("/axn.ex");
		ExerciseData loaded = new ExerciseData(axn);
		// 24.11.2004 11:31, 12.05.2005 07:05, 03.07.2005 09:15
		assertTrue(loaded.compare(demo, s725) < 0);
		assertTrue(loaded.compare(s725, axn) < 0);
		assertTrue(loaded.compare(axn, demo) > 0);
		assertEquals(0, loaded.compare(s725, s725));
		// Comparing does not replace the loaded exercise, so the monitor type and heart rates
		// still come from axn.ex.
		assertEquals("AXN500", ExerciseData.monitorType);
		assertArrayEquals(new int[] {100, 118, 126, 140, 152, 160, 145, 130}, loaded.getHeartRates());
	}

	@Test
	public void readsEnglishAltitudesPercentLimitsAndTimeCategories() throws Exception {
		byte[] s725 = resource("/s725.ex");
		s725[79 + 25] |= 0x02; // English units: altitude samples count 5 ft
		s725[79 + 27] |= 0x10; // limits in percent of the user's maximum (params[10], 190 bpm)
		s725[79 + 109] = 70;
		ExerciseData english = new ExerciseData(s725);
		assertArrayEquals(new int[] {500, 550, 650, 750, 800, 750, 600, 500}, english.getAltitudes());
		// 70 percent of 190 bpm is 133.
		assertEquals(133, english.getThreshold(0, true));

		byte[] axn = resource("/axn.ex");
		axn[83 + 0x3D] = 0x02; // the time line's first category: 2 minutes
		ExerciseData categories = new ExerciseData(axn);
		// The changed byte shows as 120 seconds for getCategorySeconds(3, 0), while (2, 0) stays
		// 0.
		assertEquals(120, categories.getCategorySeconds(3, 0));
		assertEquals(0, categories.getCategorySeconds(2, 0));
	}

	@Test
	public void t4bNameFormBackSavesNothing() throws Exception {
		ChartCanvas chart = chart("Wednesday 24.11 11:31");
		Phone.command(chart, 151);
		SaveForm form = (SaveForm) Phone.waitFor(SaveForm.class);
		SaveForm.nameField.setString("Not saved");
		Phone.command(form, 15);
		// Back from the name form, command 15, returns to the same chart without saving, and the
		// list then has no entry ending in the typed name.
		assertSame(chart, next(form));
		List list = exerciseList();
		for (int i = 0; i < list.size(); i++) assertFalse(list.getString(i).endsWith("Not saved"));
	}
}

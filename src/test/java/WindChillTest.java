/*
 * Drives the wind chill canvas from the main menu with game-action keys, changes its units on
 * SettingsForm2, and checks the static fields of WindChillCanvas and SettingsForm2 and the record
 * store WindChillUnitMemory1. The tests share one started app and those static fields, so values
 * one test leaves stay for the next. formulaUnitsAndLimits calls the canvas's methods directly
 * instead of going through the screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/* Job 12: the wind chill calculator, its units and their record store; the formula's rules. */
public class WindChillTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startToMenu();
	}

	private static WindChillCanvas open() throws Exception {
		Merrick.display.setCurrent(Merrick.mainMenu);
		Phone.select((List) Phone.waitFor(MainMenu2.class), Phone.text(149));
		return (WindChillCanvas) Phone.waitFor(WindChillCanvas.class);
	}

	/** Presses a key n times and waits until the canvas has handled them all. */
	private static void press(WindChillCanvas canvas, int gameAction, int n) throws Exception {
		// Each key moves either speed or temperature by one, RIGHT and UP up, LEFT and DOWN down,
		// so their sum shows when all n presses have been handled. From 1 and 1, nine RIGHT
		// presses wait for a sum of 11. A key held at a limit never changes the sum, and the loop
		// then gives up after WAIT without failing.
		int before = WindChillCanvas.speed + WindChillCanvas.temperature;
		for (int i = 0; i < n; i++) Phone.key(canvas, gameAction);
		int sign = gameAction == Canvas.RIGHT || gameAction == Canvas.UP ? 1 : -1;
		long end = System.currentTimeMillis() + Phone.WAIT;
		while (WindChillCanvas.speed + WindChillCanvas.temperature != before + sign * n
				&& System.currentTimeMillis() < end) Thread.sleep(20);
	}

	@Test
	public void keysUnitsAndSavedSettings() throws Exception {
		WindChillCanvas canvas = open();
		assertEquals(1, WindChillCanvas.speed);
		assertEquals(1, WindChillCanvas.temperature);
		press(canvas, Canvas.RIGHT, 9);
		press(canvas, Canvas.DOWN, 11);
		assertEquals(10, WindChillCanvas.speed);
		assertEquals(-10, WindChillCanvas.temperature);
		assertEquals(-20.2, canvas.getWindChill(), 0.05); // -10 C in 10 m/s (22 mph)

		// Units: F and knots
		Phone.command(canvas, 145);
		SettingsForm2 units = (SettingsForm2) Phone.waitFor(SettingsForm2.class);
		((ChoiceGroup) units.get(0)).setSelectedIndex(1, true);
		((ChoiceGroup) units.get(1)).setSelectedIndex(2, true);
		Phone.command(units, 86);
		assertSame(canvas, Phone.waitFor(WindChillCanvas.class));
		// Here choice index 1 of the first group is stored as mode 2 and index 2 of the second as
		// unit 5.
		assertEquals(2, SettingsForm2.modeSetting);
		assertEquals(5, SettingsForm2.unitSetting);
		assertEquals(-29.2, canvas.getWindChill(), 0.05); // -10 F in 10 knots (11 mph)

		Phone.command(canvas, 15);
		Phone.waitFor(MainMenu2.class);
		RecordStore store = RecordStore.openRecordStore("WindChillUnitMemory1", false);
		assertEquals(1, store.getNumRecords());
		// One byte each: mode, unit, temperature and speed, so -10 is a signed byte;
		// getNextRecordID() - 1 is taken as the last record added.
		assertArrayEquals(new byte[] {2, 5, -10, 10}, store.getRecord(store.getNextRecordID() - 1));
		store.closeRecordStore();

		// next start: the classes' first values, then the saved ones come back
		SettingsForm2.modeSetting = 1;
		SettingsForm2.unitSetting = 3;
		WindChillCanvas.speed = 30;
		WindChillCanvas.temperature = 5;
		canvas = open();
		assertEquals(10, WindChillCanvas.speed);
		assertEquals(-10, WindChillCanvas.temperature);
		assertEquals(2, SettingsForm2.modeSetting);
		assertEquals(5, SettingsForm2.unitSetting);
		Phone.command(canvas, 145);
		units = (SettingsForm2) Phone.waitFor(SettingsForm2.class);
		// The form is built from the loaded codes, turning mode 2 back into index 1 and unit 5
		// into index 2.
		assertEquals(1, ((ChoiceGroup) units.get(0)).getSelectedIndex());
		assertEquals(2, ((ChoiceGroup) units.get(1)).getSelectedIndex());
	}

	@Test
	public void formulaUnitsAndLimits() throws Exception {
		// This canvas is used for its calculations first and is shown on the display only for the
		// key checks at the end.
		WindChillCanvas canvas = new WindChillCanvas(Merrick.display, Merrick.mainMenu);
		// speed units (codes 3..9) to mph
		double[] mph = {22.3693, 6.2137, 11.5078, 10, 6.8182, 0.3728, 0.1136};
		WindChillCanvas.speed = 10;
		for (int unit = 3; unit <= 9; unit++) {
			SettingsForm2.unitSetting = unit;
			assertEquals("unit " + unit, mph[unit - 3], canvas.getSpeedInUnits(), 0.0005);
		}
		// The factor is speed to the power 0.16, 0 at speed 0, and 99 gets the same factor as 60.
		assertEquals(0, WindChillCanvas.lookupFactor(0), 0);
		assertEquals(Math.pow(10, 0.16), WindChillCanvas.lookupFactor(10), 1e-6);
		assertEquals(WindChillCanvas.lookupFactor(60), WindChillCanvas.lookupFactor(99), 0);

		SettingsForm2.unitSetting = 6;
		SettingsForm2.modeSetting = 2; // F
		WindChillCanvas.temperature = -10;
		// The speed is still 10 from the loop, which unit 6 turns into 6.8182 mph.
		assertEquals(-28.33, canvas.getWindChill(), 0.01);
		WindChillCanvas.temperature = 50;
		WindChillCanvas.speed = 1; // the formula gives more than the air: the air's temperature
		assertEquals(50, canvas.getWindChill(), 0);
		SettingsForm2.unitSetting = 4;
		SettingsForm2.modeSetting = 1; // C, km/h
		WindChillCanvas.temperature = -10;
		WindChillCanvas.speed = 20;
		assertEquals(-17.70, canvas.getWindChill(), 0.01);
		WindChillCanvas.temperature = 10;
		WindChillCanvas.speed = 1;
		// As at 50 F, the formula's result above the air temperature is replaced by the air
		// temperature.
		assertEquals(10, canvas.getWindChill(), 0);

		// temperature keys stop at 10 C / 50 F and -50 C / -58 F, speed at 1
		Merrick.display.setCurrent(canvas);
		Phone.waitFor(WindChillCanvas.class);
		// Unlike press, these direct calls are not polled; the asserts read the fields right after
		// each call.
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		// At 10 C and speed 1, both set above, UP and LEFT are at their limits and leave both
		// fields unchanged.
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(10, WindChillCanvas.temperature);
		assertEquals(1, WindChillCanvas.speed);
		WindChillCanvas.temperature = -50;
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		assertEquals(-50, WindChillCanvas.temperature);
		// The temperature limits follow modeSetting: with mode 2 the top is 50 and the bottom -58.
		SettingsForm2.modeSetting = 2;
		WindChillCanvas.temperature = 50;
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		assertEquals(50, WindChillCanvas.temperature);
		WindChillCanvas.temperature = -58;
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		assertEquals(-58, WindChillCanvas.temperature);
	}

	@Test
	public void unitCodesAndLabels() {
		// codeToLabel and labelToCode must map each code to its string and back.
		int[] ids = {19, 54, 76, 72, 73, 82, 62, 75, 61}; // codes 1..9
		for (int code = 1; code <= 9; code++) {
			assertEquals(Phone.text(ids[code - 1]), SettingsForm2.codeToLabel(code));
			assertEquals(code, SettingsForm2.labelToCode(Phone.text(ids[code - 1])));
		}
		// Outside codes 1 to 9, code 0 gives an empty label and a label such as "km" gives code 0.
		assertEquals("", SettingsForm2.codeToLabel(0));
		assertEquals(0, SettingsForm2.labelToCode("km"));
	}
}

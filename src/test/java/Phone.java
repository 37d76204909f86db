import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Test helper: starts the MIDlet Merrick in MicroEmulator's headless device (record
 * stores in memory, one JVM a test class) and drives its screens as a user would:
 * commands by their label, list entries by their text, keys by game action.
 */
public class Phone {

	public static final long WAIT = 15000;

	/** Starts the app (with more emulator arguments, if given) and waits for its first screen. */
	public static void start(String... more) throws Exception {
		// Emulator options come first and the MIDlet class name last: start("x") gives
		// {"--usesystemclassloader", "x", "Merrick"}. The system class loader makes the MIDlet's
		// Merrick the same class these tests read statics from.
		String[] args = new String[more.length + 2];
		args[0] = "--usesystemclassloader";
		System.arraycopy(more, 0, args, 1, more.length);
		args[args.length - 1] = "Merrick";
		Headless.main(args);
		long end = System.currentTimeMillis() + WAIT;
		// Polls rather than assuming a screen is up when Headless.main returns; both the display
		// and its current screen must be set.
		while (Merrick.display == null || current() == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("app did not start");
			Thread.sleep(50);
		}
	}

	/** Starts the app and passes the first-run notice to the main menu. */
	public static MainMenu2 startToMenu() throws Exception {
		start();
		command(waitFor(InfoForm2.class), text(9));
		return (MainMenu2) waitFor(MainMenu2.class);
	}

	/** Main menu → Exercises → demo notice → the newest exercise's curves. */
	public static ChartCanvas openNewestExercise() throws Exception {
		// Goes back to the main menu first, so this works from whatever screen an earlier test
		// left.
		Merrick.display.setCurrent(Merrick.mainMenu);
		select((List) waitFor(MainMenu2.class), text(49));
		command(waitFor(DemoForm.class), 86);
		select((List) waitFor(RecordStoreList.class), 0);
		return (ChartCanvas) waitFor(ChartCanvas.class);
	}

	public static String text(int nr) {
		return com.nokia.mid.appl.pols.Strings.getString(nr);
	}

	public static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(Merrick.instance).getDisplayAccess();
	}

	public static Displayable current() {
		return Merrick.display.getCurrent();
	}

	/** Waits until the screen shown is of the given class, and returns it. */
	public static Displayable waitFor(Class type) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (!type.isInstance(current())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected " + type.getName() + " but the screen is " + current());
			}
			Thread.sleep(50);
		}
		return current();
	}

	/** The commands a screen holds. */
	public static Vector commands(Displayable screen) throws Exception {
		// getCommands is not public API, so it is reached by reflection. It is declared on
		// Displayable, so it also works for every subclass's screen.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(screen);
	}

	public static Command findCommand(Displayable screen, String label) throws Exception {
		Vector all = commands(screen);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			// The first command with an equal label wins; labels are compared by content, not
			// identity.
			if (c.getLabel().equals(label)) return c;
		}
		return null;
	}

	/** Invokes the screen's command with this label, as its soft key does. */
	public static void command(Displayable screen, String label) throws Exception {
		Command c = findCommand(screen, label);
		if (c == null) throw new AssertionError("no command " + label + " on " + screen);
		// Goes through the display's command dispatch, as a soft key does, not through the
		// screen's listener directly.
		access().commandAction(c, screen);
	}

	public static void command(Displayable screen, int labelId) throws Exception {
		command(screen, text(labelId));
	}

	/** Selects the list entry with this text. */
	public static void select(List list, String entry) throws Exception {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				select(list, i);
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " in " + list.getTitle());
	}

	public static void select(List list, int index) throws Exception {
		// Select before dispatching, so a listener that reads the selected index sees this entry.
		list.setSelectedIndex(index, true);
		access().commandAction(List.SELECT_COMMAND, list);
	}

	/** Presses and releases the key of a game action (Canvas.UP, ...) on a canvas. */
	public static void key(Canvas canvas, int gameAction) {
		// The canvas maps the game action to its device key code; pressing and releasing both pass
		// through the display.
		int code = canvas.getKeyCode(gameAction);
		access().keyPressed(code);
		access().keyReleased(code);
	}
}

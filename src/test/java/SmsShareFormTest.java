/*
 * Tests the SMS sent from the OwnOptimizer results into a temporary outbox folder, which the
 * sms.outbox property points to. Each test counts the outbox's files before and after, so a
 * message sent shows as one new file and an empty number as none.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/* Job 11's SMS: OwnOptimizer results → info → note → number → send, to the SMS stand-in. */
public class SmsShareFormTest {

	static File outbox;

	@BeforeClass
	public static void start() throws Exception {
		outbox = Files.createTempDirectory("sms").toFile();
		System.setProperty("sms.outbox", outbox.getPath());
		Phone.startToMenu();
	}

	/** Main menu → OwnOptimizer → demo notice → results list; the info command opens the note box. */
	static TextBox noteBox() throws Exception {
		Merrick.display.setCurrent(Merrick.mainMenu);
		Phone.select((List) Phone.waitFor(MainMenu2.class), Phone.text(106));
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		RecordListScreen results = (RecordListScreen) Phone.waitFor(RecordListScreen.class);
		Phone.command(results, 127);
		return box(10);
	}

	/** Waits for the text box titled with string nr. */
	static TextBox box(int nr) throws Exception {
		long end = System.currentTimeMillis() + Phone.WAIT;
		// The title must be string nr followed by a colon; until such a box is current the loop
		// waits, up to WAIT.
		while (!(Phone.current() instanceof TextBox && ((TextBox) Phone.current()).getTitle().equals(Phone.text(nr) + ":"))) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no box " + Phone.text(nr));
			Thread.sleep(50);
		}
		return (TextBox) Phone.current();
	}

	static void send(TextBox note, String text, String number) throws Exception {
		note.setString(text);
		Phone.command(note, 86);
		TextBox numberBox = box(109);
		numberBox.setString(number);
		Phone.command(numberBox, 86);
		// The results list coming back marks the send as over, whether a message went or not, so
		// the outbox is read only after it.
		Phone.waitFor(RecordListScreen.class);
	}

	@Test
	public void sendsNoteAndNewestResult() throws Exception {
		int before = outbox.list().length;
		send(noteBox(), "Good week", "+358401234567");
		File[] sent = outbox.listFiles();
		assertEquals(before + 1, sent.length);
		// The files are sorted by path, and the last one in that order is read as the message just
		// sent.
		java.util.Arrays.sort(sent);
		String sms = new String(Files.readAllBytes(sent[sent.length - 1].toPath()), "UTF-8");
		// the newest demo result: 01.05.05, period 1, 62-70-70
		assertEquals("To: sms://+358401234567\nGood week\nPolar OwnOptimizer\n"
				+ "Sunday 01.05.05\n" + Phone.text(87) + "\n"
				+ Phone.text(65) + ": 62-70-70 bpm", sms);
	}

	@Test
	public void emptyNumberSendsNothing() throws Exception {
		int before = outbox.list().length;
		send(noteBox(), "Good week", "");
		assertEquals(before, outbox.list().length);
	}
}

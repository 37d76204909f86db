import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Jobs 6 and 9's SMS: the chart's Summary (SmsShareForm2) and the summary menu's "As SMS"
 * (SmsSender) send the note and the exercise summary to the SMS stand-in.
 */
public class SmsExerciseTest {

	static File outbox;

	// buildText's lines for the S725 test exercise (speed, altitude and HR sensors)
	static final String SUMMARY = "Thursday 12.05 07:05\nDuration 0:08:00\nHR avg/max 138/164 bpm\n"
			+ "Energy 111 kcal\nDistance 3.1 km\nSpeed avg/max 23.0/26.0 km/h\nAscent 60 m\n"
			+ "Altitude min/max 100/160 m\n";

	@BeforeClass
	public static void start() throws Exception {
		outbox = Files.createTempDirectory("sms").toFile();
		System.setProperty("sms.outbox", outbox.getPath());
		Phone.startToMenu();
		// the test exercise: an S725 one of 12.05.05 07:05
		byte[] record = Files.readAllBytes(new File(SmsExerciseTest.class.getResource("/s725.ex").toURI()).toPath());
		// The store name follows yyMMdd_HHmm: 050512_0705 is 12.05.05 07:05, the "Thursday 12.05
		// 07:05" of SUMMARY.
		RecordStore rs = RecordStore.openRecordStore("ex_050512_0705", true);
		rs.addRecord(record, 0, record.length);
		rs.closeRecordStore();
	}

	/** Note → number → send; returns the one message recorded. */
	static String send(String note, String number, Class back) throws Exception {
		// Counts first because the outbox is shared by every test in this class, and the order of
		// tests is not fixed.
		int before = outbox.list().length;
		TextBox noteBox = SmsShareFormTest.box(10);
		noteBox.setString(note);
		Phone.command(noteBox, 86);
		TextBox numberBox = SmsShareFormTest.box(109);
		numberBox.setString(number);
		Phone.command(numberBox, 86);
		Phone.waitFor(back);
		File[] sent = outbox.listFiles();
		assertEquals(before + 1, sent.length);
		// Sorted by name, the last file is taken as the message just sent.
		java.util.Arrays.sort(sent);
		return new String(Files.readAllBytes(sent[sent.length - 1].toPath()), "UTF-8");
	}

	@Test
	public void chartSummaryBySms() throws Exception {
		Phone.command(Phone.openNewestExercise(), 51);
		Phone.command(Phone.waitFor(SmsShareForm2.class), 125);
		assertEquals("To: sms://0401234567\nMorning run\n" + SUMMARY,
				send("Morning run", "0401234567", ChartCanvas.class));
	}

	@Test
	public void summaryMenuAsSms() throws Exception {
		Phone.command(Phone.openNewestExercise(), 125);
		Phone.select((List) Phone.waitFor(MainMenu.class), Phone.text(138));
		// no note: the summary alone
		assertEquals("To: sms://+442079460000\n" + SUMMARY, send("", "+442079460000", MainMenu.class));
	}

	@Test
	public void failedSmsIsReported() throws Exception {
		Phone.command(Phone.openNewestExercise(), 125);
		Phone.select((List) Phone.waitFor(MainMenu.class), Phone.text(138));
		System.setProperty("sms.outbox", File.createTempFile("sms", ".txt").getPath()); // not a folder: the send fails
		try {
			Phone.command(SmsShareFormTest.box(10), 86);
			TextBox numberBox = SmsShareFormTest.box(109);
			numberBox.setString("0401234567");
			Phone.command(numberBox, 86);
			assertEquals(Phone.text(131), ((Alert) Phone.waitFor(Alert.class)).getTitle());
		} finally {
			// Restored even when an assertion fails, since the other tests in this JVM send to the
			// same property.
			System.setProperty("sms.outbox", outbox.getPath());
		}
	}
}

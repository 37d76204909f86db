import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/*
 * Job 9, send to PC over IR: an exercise received from the stand-in monitor (stubs/monitor),
 * its chart's summary menu, To PC; the stand-in's PC end keeps what the phone sent.
 */
public class IrSendToPcTest {

	@Test
	public void sendExerciseAndOptimizerRecordsToPc() throws Exception {
		File pc = Files.createTempDirectory("pc-received").toFile();
		// A fresh directory, set before the start, so exactly one received file is expected.
		System.setProperty("polar.pc.dir", pc.getPath());
		MainMenu2 menu = Phone.startToMenu();
		Phone.select(menu, Phone.text(114));
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		Phone.select((List) Phone.waitFor(RecordStoreList.class), 0);
		// Command 125 on the chart opens the summary menu.
		Phone.command(Phone.waitFor(ChartCanvas.class), 125);
		List summary = (List) Phone.waitFor(MainMenu.class);
		Phone.select(summary, Phone.text(58));

		Alert done = (Alert) Phone.waitFor(Alert.class);
		assertEquals(Phone.text(69), done.getTitle());
		assertEquals(Phone.text(50), done.getString());
		assertSame(summary, Phone.waitFor(MainMenu.class));

		File[] received = pc.listFiles();
		assertEquals(1, received.length);
		byte[] sent = Files.readAllBytes(received[0].toPath());
		// the exercise record as stored (its first byte is Merrick.recordMarker), then the optimizer records
		RecordStore store = RecordStore.openRecordStore("ex_060514_1820", false);
		byte[] record = store.getRecord(store.getNextRecordID() - 1);
		assertEquals(Merrick.recordMarker, sent[0]);
		// The sent data starts with the stored record unchanged.
		assertArrayEquals(record, Arrays.copyOf(sent, record.length));
		// Then a count byte 4 and four 6-byte optimizer records, 25 bytes. The first record is the
		// one IrReceiveTest finds at ID 1.
		assertArrayEquals(new byte[] {4, 0x04, 0x06, 0x14, 0x45, 0x45, 0x47, 0x18, 0x06, 0x24, 0x44, 0x46, 0x46,
				0x02, 0x06, 0x35, 0x47, 0x48, 0x49, 0x16, 0x06, 0x45, 0x49, 0x50, 0x51},
				Arrays.copyOfRange(sent, record.length, sent.length));
	}
}

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/*
 * Job 2: Receive data from the stand-in monitor of stubs/monitor (an S725X holding two
 * exercises and OwnOptimizer results), open one as curves, receive again.
 */
public class IrReceiveTest {

	@Test
	public void receiveTwoExercisesAndOptimizerResultsThenNothingNew() throws Exception {
		MainMenu2 menu = Phone.startToMenu();
		Phone.select(menu, Phone.text(114));
		// The first receive runs in demo mode and shows the notice.
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		List list = (List) Phone.waitFor(RecordStoreList.class);

		// exerciseStores sorts ascending, while the list shows newest first, so row 0 is 14.05.
		assertArrayEquals(new String[] {"ex_060512_0745", "ex_060514_1820"}, exerciseStores());
		assertEquals(2, list.size());
		assertTrue(list.getString(0).indexOf("14.05") != -1);
		// demo mode is off, the S725X's OwnOptimizer results are stored
		RecordStore demo = RecordStore.openRecordStore("demo5", false);
		assertEquals(0, demo.getRecord(demo.getNextRecordID() - 1)[0]);
		RecordStore optimizer = RecordStore.openRecordStore("optimizer1", false);
		assertEquals(4, optimizer.getNumRecords());
		// Record IDs start at 1, so this is the first optimizer result saved.
		assertArrayEquals(new byte[] {0x04, 0x06, 0x14, 0x45, 0x45, 0x47}, optimizer.getRecord(1));

		// the newest opens as curves: 20 minutes of 15 s samples, as the monitor holds them
		Phone.select(list, 0);
		ChartCanvas chart = (ChartCanvas) Phone.waitFor(ChartCanvas.class);
		int[] heartRates = ExerciseData.parseSeries(0, ExerciseData.getData());
		// 20 minutes of 15 s samples give 80.
		assertEquals(80, heartRates.length);
		assertEquals("S725X", ExerciseData.monitorType);

		// a second receive (no demo form now) saves nothing new
		Phone.command(chart, 15);
		Phone.command(Phone.waitFor(RecordStoreList.class), 15);
		Phone.select((List) Phone.waitFor(MainMenu2.class), Phone.text(114));
		long end = System.currentTimeMillis() + Phone.WAIT;
		while (Phone.current() instanceof MainMenu2 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(2, ((List) Phone.waitFor(RecordStoreList.class)).size());
		assertEquals(2, exerciseStores().length);
		assertEquals(4, RecordStore.openRecordStore("optimizer1", false).getNumRecords());
	}

	static String[] exerciseStores() {
		java.util.Vector v = new java.util.Vector();
		String[] all = RecordStore.listRecordStores();
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].startsWith("ex_")) v.addElement(all[i]);
		}
		String[] names = new String[v.size()];
		v.copyInto(names);
		// Sorted so the result does not depend on listRecordStores' order.
		java.util.Arrays.sort(names);
		return names;
	}
}

/*
 * Stand-in for the phone's infrared port, Connector.open("comm:IR0") (MicroEmulator has none;
 * for "comm:" it loads this class). What is at the other end follows from what the phone
 * writes first:
 *  - a Polar heart-rate monitor (IrConnection, DeviceConnector), made of the folder
 *    -Dpolar.monitor.dir (default stubs/monitor): monitor.properties (model, version, user
 *    settings, OwnOptimizer results) and the raw exercise files *.mon. It answers the
 *    handshake (21), user settings (6), memory read (8), sync (11) with the first frame,
 *    each ack (22) with the next frame; the poll (10) ends the transfer. Without that folder
 *    no monitor is in range: nothing answers. With sync=false in monitor.properties the monitor
 *    leaves the range before it sends its exercises: the sync gets no answer.
 *  - a PC (IrSyncTask's send to PC, which begins with Merrick.recordMarker, 0xC8): it keeps what
 *    the phone sends in a new file of -Dpolar.pc.dir (default target/pc-received) and answers
 *    with that byte.
 * An answer reaches the phone after the time it takes at -Dpolar.ir.baud (default 9600).
 */
package org.microemu.cldc.comm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.microedition.io.StreamConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, StreamConnection {

	static final byte PC_ACK = (byte) 0xC8;
	// data bytes a frame carries (a frame header holds its length in one byte)
	static final int FRAME = 250;
	// where the monitor's memory holds the OwnOptimizer results
	static final int OPTIMIZER_ADDRESS = 0x0282;

	private boolean closed;
	private Boolean pc;
	private byte[] answer = new byte[0];
	private int answerPos;
	private long answerTime;
	private final int baud = Integer.getInteger("polar.ir.baud", 9600).intValue();

	// the monitor: model code, version, user settings, OwnOptimizer memory, the transfer
	private boolean loaded;
	private boolean sync = true;
	private int model, version, count;
	private byte[] user, optimizer, transfer;
	private int frames;
	private int frame = -1;

	private File pcFile;

	public javax.microedition.io.Connection open(String name) throws IOException {
		return this;
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	public InputStream openInputStream() {
		return new InputStream() {
			public int read() throws IOException {
				byte[] b = new byte[1];
				return receive(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				return receive(b, off, len);
			}

			public void close() {
				Connection.this.close();
			}
		};
	}

	public OutputStream openOutputStream() {
		return new OutputStream() {
			public void write(int b) throws IOException {
				send(new byte[] {(byte) b}, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				send(b, off, len);
			}

			public void close() {
				Connection.this.close();
			}
		};
	}

	public DataInputStream openDataInputStream() {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() {
		return new DataOutputStream(openOutputStream());
	}

	/* What the phone reads: the answer once it has arrived, else nothing after the port's 100 ms. */
	synchronized int receive(byte[] b, int off, int len) throws IOException {
		long end = System.currentTimeMillis() + 100;
		while (!closed && (answerPos == answer.length || System.currentTimeMillis() < answerTime)
				&& System.currentTimeMillis() < end) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (closed) throw new IOException("IR port closed");
		// Returns 0 when no data arrives within 100 ms. A standard InputStream read with len > 0
		// blocks instead, and read() here then gives -1, which means end of stream.
		if (answerPos == answer.length || System.currentTimeMillis() < answerTime) return 0;
		int n = Math.min(len, answer.length - answerPos);
		System.arraycopy(answer, answerPos, b, off, n);
		answerPos += n;
		return n;
	}

	/* What the phone writes; the answer replaces what the phone has not read of the last one. */
	synchronized void send(byte[] b, int off, int len) throws IOException {
		if (closed) throw new IOException("IR port closed");
		if (len == 0) return;
		if (pc == null) pc = Boolean.valueOf(b[off] == PC_ACK);
		byte[] a = pc.booleanValue() ? keep(b, off, len) : monitorAnswer(b, off, len);
		answer = a == null ? new byte[0] : a;
		answerPos = 0;
		answerTime = System.currentTimeMillis() + (len + answer.length) * 10000L / baud;
	}

	private byte[] monitorAnswer(byte[] b, int off, int len) throws IOException {
		if (!loaded) loadMonitor();
		if (transfer == null) return null;
		switch (b[off]) {
			case 21: // handshake: model, version, file count (BCD), 0, transfer length
				return new byte[] {21, (byte) model, (byte) (version << 4), (byte) ((count / 10) << 4 | count % 10),
						0, (byte) (transfer.length >> 8), (byte) transfer.length};
			case 6: // user settings
				byte[] a = new byte[1 + user.length];
				a[0] = 6;
				System.arraycopy(user, 0, a, 1, user.length);
				return a;
			case 8: // memory read: address (low byte, high byte), length; echoes the address
				if (len < 4) return null;
				int address = (b[off + 1] & 0xFF) | (b[off + 2] & 0xFF) << 8;
				a = new byte[3 + (b[off + 3] & 0xFF)];
				a[0] = 8;
				a[1] = b[off + 1];
				a[2] = b[off + 2];
				for (int i = 3; i < a.length; i++) {
					int p = address + i - 3 - OPTIMIZER_ADDRESS;
					if (p >= 0 && p < optimizer.length) a[i] = optimizer[p];
				}
				return a;
			case 11: // sync: the first frame
				if (!sync) return null;
				frame = 0;
				return frame(0);
			case 22: // ack: the next frame, if any
				return frame >= 0 && frame < frames ? frame(++frame) : null;
			case 10: // poll: the transfer is over
				frame = -1;
				return null;
		}
		return null;
	}

	/* Frame 0: sync, then the transfer's first bytes; frame i: sync, i, its length, its bytes. */
	private byte[] frame(int i) {
		int start = i * FRAME;
		int n = Math.min(FRAME, transfer.length - start);
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(11);
		if (i > 0) {
			f.write(i);
			f.write(n);
		}
		f.write(transfer, start, n);
		return f.toByteArray();
	}

	/*
	 * The transfer: the count of frames after the first (high bit set, big-endian), four bytes
	 * (the file count, 0, the files' total length), then the exercise files one after another.
	 */
	private void loadMonitor() throws IOException {
		loaded = true;
		File dir = new File(System.getProperty("polar.monitor.dir", "stubs/monitor"));
		File settings = new File(dir, "monitor.properties");
		if (!settings.isFile()) {
			System.out.println("IR: no monitor in range (" + settings + " missing)");
			return;
		}
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(settings);
		p.load(in);
		in.close();
		model = Integer.decode(p.getProperty("model").trim()).intValue();
		version = Integer.parseInt(p.getProperty("version", "0").trim());
		user = hex(p.getProperty("user", ""));
		optimizer = hex(p.getProperty("optimizer", ""));
		sync = !"false".equals(p.getProperty("sync", "true").trim());

		ByteArrayOutputStream files = new ByteArrayOutputStream();
		String[] names = dir.list();
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			if (!names[i].endsWith(".mon")) continue;
			byte[] f = Files.readAllBytes(new File(dir, names[i]).toPath());
			// the file's first two bytes are its length
			int length = (f[0] & 0xFF) | (f[1] & 0x7F) << 8;
			files.write(f, 0, Math.min(length, f.length));
			count++;
		}
		int total = files.size();
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		t.write(new byte[] {0, 0, (byte) count, 0, (byte) (total >> 8), (byte) total});
		files.writeTo(t);
		transfer = t.toByteArray();
		frames = (transfer.length - 1) / FRAME;
		transfer[0] = (byte) (0x80 | frames >> 8);
		transfer[1] = (byte) frames;
		System.out.println("IR: monitor 0x" + Integer.toHexString(model) + " with " + count
				+ " exercise(s), " + transfer.length + " bytes in " + (frames + 1) + " frame(s)");
	}

	/* The PC end: keeps what the phone sends, and checks the exercise's CRC. */
	private byte[] keep(byte[] b, int off, int len) throws IOException {
		if (pcFile == null) {
			File dir = new File(System.getProperty("polar.pc.dir", "target/pc-received"));
			dir.mkdirs();
			pcFile = new File(dir, "ir-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".bin");
			// header 3, title 50, params (30 for AXN500/AXN700, else 26), the exercise file + CRC
			int start = off + 53 + (b[off + 1] == 0x55 || b[off + 1] == 0x66 ? 30 : 26);
			if (start + 2 <= off + len) {
				int length = (b[start] & 0xFF) | (b[start + 1] & 0x7F) << 8;
				boolean ok = start + length + 2 <= off + len && crc16(b, start, length + 2) == 0;
				System.out.println("IR: the PC received an exercise of " + length + " bytes, CRC " + (ok ? "ok" : "wrong"));
			}
		}
		FileOutputStream out = new FileOutputStream(pcFile, true);
		out.write(b, off, len);
		out.close();
		System.out.println("IR: the PC keeps " + len + " bytes in " + pcFile);
		return new byte[] {PC_ACK};
	}

	/* CRC-16, polynomial 0x8005, bits in from the top; 0 over data followed by its CRC. */
	static int crc16(byte[] b, int off, int len) {
		int crc = 0;
		for (int i = off; i < off + len; i++) {
			for (int bit = 7; bit >= 0; bit--) {
				boolean top = (crc & 0x8000) != 0;
				crc = (crc << 1 | (b[i] >> bit & 1)) & 0xFFFF;
				if (top) crc ^= 0x8005;
			}
		}
		return crc;
	}

	static byte[] hex(String s) {
		String[] parts = s.trim().split("\\s+");
		if (parts[0].length() == 0) return new byte[0];
		byte[] b = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			b[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return b;
	}
}

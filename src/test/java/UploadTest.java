import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.upload.UploadServer;

/* Job 9's upload: the summary menu's web upload, to the upload service stand-in (stubs/stubs/upload). */
public class UploadTest {

	static File uploads;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("upload").toFile();
		uploads = new File(dir, "uploads");
		File accounts = new File(dir, "accounts.txt");
		Files.write(accounts.toPath(), "alice=secret\n".getBytes("UTF-8"));
		System.setProperty("upload.accounts", accounts.getPath());
		System.setProperty("upload.dir", uploads.getPath());
		System.setProperty("upload.keystore", new File(dir, "upload.p12").getPath());
		// Port 0 takes any free port; the actual port is read back for the proxy setting.
		int port = UploadServer.start(0).getLocalPort();
		// the app's URL stays; the JVM's proxy settings take its request to the stand-in, which only tunnels HTTPS
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", String.valueOf(port));
		System.setProperty("javax.net.ssl.trustStore", UploadServer.keyStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", UploadServer.PASSWORD);
		Phone.startToMenu();
	}

	/** Main menu → Exercises → demo notice → the demo exercise's curves → summary menu → web upload. */
	static MainMenu upload() throws Exception {
		Phone.command(Phone.openNewestExercise(), 125);
		MainMenu summary = (MainMenu) Phone.waitFor(MainMenu.class);
		Phone.select(summary, Phone.text(59));
		return summary;
	}

	/** No stored account: the account intro (demo mode), then the account form, saved. */
	static void enterAccount(String name, String password) throws Exception {
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		CredentialsForm form = (CredentialsForm) Phone.waitFor(CredentialsForm.class);
		AccountSettingsTest.type((TextField) form.get(1), name);
		AccountSettingsTest.type((TextField) form.get(2), password);
		Phone.command(form, 86);
	}

	static void noAccount() {
		try {
			// Throws when the store does not exist yet, which counts as no account too.
			RecordStore.deleteRecordStore("login6");
		} catch (Exception e) {
		}
	}

	static File[] kept() {
		File[] files = new File(uploads, "alice").listFiles();
		// listFiles gives null while the account's folder does not exist, which is the case before
		// the first upload.
		return files == null ? new File[0] : files;
	}

	@Test
	public void noAccountAsksSavesUploadsThenUsesStoredAccount() throws Exception {
		noAccount();
		MainMenu summary = upload();
		enterAccount("alice", "secret");
		Alert sent = (Alert) Phone.waitFor(Alert.class);
		assertEquals(Phone.text(57) + ".", sent.getString());
		assertEquals(1, kept().length);
		// the stored demo exercise, then the OwnOptimizer records (none: a count of 0)
		byte[] exercise = Files.readAllBytes(new File(getClass().getResource("/" + RecordStoreList.DEMO_STORE).toURI()).toPath());
		byte[] file = Files.readAllBytes(kept()[0].toPath());
		// The upload is the exercise's bytes followed by a single 0 byte, the OwnOptimizer count.
		assertArrayEquals(exercise, Arrays.copyOf(file, exercise.length));
		assertArrayEquals(new byte[] {0}, Arrays.copyOfRange(file, exercise.length, file.length));

		// the account is kept: the next upload goes at once
		Phone.waitFor(MainMenu.class);
		Phone.select(summary, Phone.text(59));
		assertEquals(Phone.text(57) + ".", ((Alert) Phone.waitFor(Alert.class)).getString());
		assertEquals(2, kept().length);
		Phone.waitFor(MainMenu.class);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		noAccount();
		// Counts first: other tests may already have stored uploads here.
		int before = kept().length;
		upload();
		enterAccount("alice", "guess");
		Alert refused = (Alert) Phone.waitFor(Alert.class);
		assertEquals(Phone.text(74), refused.getTitle());
		assertEquals(Phone.text(20) + ".", refused.getString());
		assertEquals(before, kept().length);
		// Back to the main menu, so the next test starts from a known screen.
		Merrick.display.setCurrent(Merrick.mainMenu);
	}

	@Test
	public void otherAnswersShowTheirCode() throws Exception {
		noAccount();
		upload();
		String accounts = System.getProperty("upload.accounts");
		System.setProperty("upload.accounts", accounts + ".missing"); // the service fails: UNKNOWN_ERROR
		try {
			enterAccount("alice", "secret");
			Alert failed = (Alert) Phone.waitFor(Alert.class);
			assertEquals(Phone.text(126), failed.getTitle());
			assertEquals("(2) - " + Phone.text(110) + ".", failed.getString());
		} finally {
			System.setProperty("upload.accounts", accounts);
		}
		Merrick.display.setCurrent(Merrick.mainMenu);
	}
}

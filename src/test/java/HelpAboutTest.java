/*
 * Starts the app with a temporary descriptor whose MIDlet-Version is the project version read from
 * pom.xml, and dismisses the first info screen. The tests then check that each help topic opens an
 * info form with its expected label and text, and that About shows that version.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/* Jobs 13 and 14: help topics and About. Started by class name, MicroEmulator takes the suite's
 * properties (getAppProperty) from a --propertiesjad file: here one with the pom's version, the
 * MIDlet-Version the build writes into the suite's manifest. */
public class HelpAboutTest {

	/**
	 * Set by start and compared by the About test.
	 */
	static String version;

	@BeforeClass
	public static void start() throws Exception {
		String pom = new String(Files.readAllBytes(new File("pom.xml").toPath()), "UTF-8");
		// Takes the version element that directly follows this artifactId; the assert fails when
		// the pom has no such pair.
		Matcher m = Pattern.compile("<artifactId>polar-mobilelink</artifactId>\\s*<version>([^<]+)<").matcher(pom);
		assertTrue(m.find());
		version = m.group(1);
		File jad = File.createTempFile("polar-mobilelink", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), ("MIDlet-Version: " + version + "\n").getBytes("UTF-8"));

		Phone.start("--propertiesjad", jad.getPath());
		// The first info screen must be dismissed with the command of string 9 before the main
		// menu appears.
		Phone.command(Phone.waitFor(InfoForm2.class), Phone.text(9));
		Phone.waitFor(MainMenu2.class);
	}

	@Test
	public void helpTopicsShowTheirTexts() throws Exception {
		Merrick.display.setCurrent(Merrick.mainMenu);
		Phone.select((List) Phone.waitFor(MainMenu2.class), Phone.text(64));
		HelpMenu help = (HelpMenu) Phone.waitFor(HelpMenu.class);
		int[] topics = {118, 6, 128, 129};
		// Row i holds the string numbers of the label and text expected for topics[i]: topic 118
		// shows label 117 and text 0.
		int[][] labelAndText = {{117, 0}, {156, 5}, {128, 1}, {2, 3}};
		assertEquals(topics.length, help.size());
		for (int i = 0; i < topics.length; i++) {
			Phone.select(help, Phone.text(topics[i]));
			InfoForm info = (InfoForm) Phone.waitFor(InfoForm.class);
			StringItem item = (StringItem) info.get(0);
			assertEquals(Phone.text(labelAndText[i][0]), item.getLabel());
			assertEquals(Phone.text(labelAndText[i][1]), item.getText());
			Phone.command(info, 15);
			assertSame(help, Phone.waitFor(HelpMenu.class));
		}
		Phone.command(help, 15);
		assertSame(Merrick.mainMenu, Phone.waitFor(MainMenu2.class));
	}

	@Test
	public void aboutShowsTheSuiteVersion() throws Exception {
		Merrick.display.setCurrent(Merrick.mainMenu);
		Phone.select((List) Phone.waitFor(MainMenu2.class), Phone.text(7));
		AboutForm about = (AboutForm) Phone.waitFor(AboutForm.class);
		// %U in string 8 is replaced by the version.
		assertEquals(Phone.text(8).replace("%U", version), ((StringItem) about.get(0)).getText());
		Phone.command(about, 15);
		Phone.waitFor(MainMenu2.class);
	}
}

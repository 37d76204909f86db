import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/* Job 10: account settings; the intro first in demo mode, save only with both fields, kept in login6. */
public class AccountSettingsTest {

	/** Types into a field as the user does: the form's listener hears of it. */
	static void type(TextField field, String text) {
		// setString alone does not reach the form's ItemStateListener; notifyStateChanged makes
		// the form react as it does to typing.
		field.setString(text);
		field.notifyStateChanged();
	}

	static CredentialsForm open(MainMenu2 menu) throws Exception {
		Phone.select(menu, Phone.text(147));
		return (CredentialsForm) Phone.waitFor(CredentialsForm.class);
	}

	@Test
	public void saveOnlyWithBothFieldsThenShownAgain() throws Exception {
		MainMenu2 menu = Phone.startToMenu();
		Phone.select(menu, Phone.text(147));
		// In demo mode the first opening shows the intro; command 86 leaves it for the form.
		Phone.command(Phone.waitFor(DemoForm.class), 86);
		CredentialsForm form = (CredentialsForm) Phone.waitFor(CredentialsForm.class);
		TextField name = (TextField) form.get(1);
		TextField password = (TextField) form.get(2);
		// The save command (text 86) must appear only while both fields are non-empty. Emptying
		// one field removes it again.
		assertNull(Phone.findCommand(form, Phone.text(86)));
		type(name, "alice");
		assertNull(Phone.findCommand(form, Phone.text(86)));
		type(password, "secret");
		assertNotNull(Phone.findCommand(form, Phone.text(86)));
		assertNull(Phone.findCommand(form, Phone.text(18)));
		type(name, "");
		assertNull(Phone.findCommand(form, Phone.text(86)));
		type(name, "alice");
		Phone.command(form, 86);
		Phone.waitFor(MainMenu2.class);

		// once saved, the intro is gone and the account is shown
		form = open(menu);
		assertEquals("alice", ((TextField) form.get(1)).getString());
		assertEquals("secret", ((TextField) form.get(2)).getString());

		// a new account replaces the old one
		type((TextField) form.get(1), "bob");
		Phone.command(form, 86);
		Phone.waitFor(MainMenu2.class);
		form = open(menu);
		assertEquals("bob", ((TextField) form.get(1)).getString());
		assertEquals("secret", ((TextField) form.get(2)).getString());
		// After two saves login6 must still hold exactly two records.
		assertEquals(2, RecordStore.openRecordStore("login6", false).getNumRecords());
		Phone.command(form, 18);
		Phone.waitFor(MainMenu2.class);
	}
}

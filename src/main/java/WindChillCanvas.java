import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.pols.Strings;

/**
 * Wind chill calculator canvas class
 */
public class WindChillCanvas extends Canvas implements CommandListener {

	public static boolean firstRun = true;

	// setup font and layout variables
	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_LARGE);
	Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 0);
	int height = this.getHeight();
	int width = this.getWidth();

	// current values
	public static int speed = 30;
	public static int temperature = 5;
	int stepSize = 5;

	// setup access to menu commands
	private static final Command backCommand = new Command(Strings.getString(15), Command.BACK,
			1);
	private static final Command settingsCommand = new Command(Strings.getString(145),
			Command.OK, 1);

	// setup other variables and forms
	private Display display;
	private Displayable returnScreen;
	private Displayable previous;
	SettingsForm2 units;

	// setup background images
	public static Image background;
	public static Image leftRightIcon;
	public static Image upDownIcon;

	public WindChillCanvas(Display display, Displayable returnScreen) {
		this.returnScreen = returnScreen;
		this.display = display;

		// setup title and listener
		this.setTitle(Strings.getString(149));
		this.addCommand(backCommand);
		this.addCommand(settingsCommand);
		this.setCommandListener(this);

		units = new SettingsForm2(display, this);
		// Each new canvas starts from the stored settings, replacing the static defaults.
		temperature = SettingsForm2.temperatureSetting;
		speed = SettingsForm2.speedSetting;
	}

	/**
	 * Called when screen is drawn. Draw background, header, and text.
	 */
	public void paint(Graphics g) {
		// clear screen
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		// load background image
		try {
			// Images are reloaded on every repaint. If loading fails, the error is logged and the
			// text is still drawn.
			background = Image.createImage("/chill_bg1.png");
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

			leftRightIcon = Image.createImage("/leftright.png");
			g.drawImage(leftRightIcon, width / 3, height * 2 / 6 - 2,
					Graphics.HCENTER | Graphics.VCENTER);

			upDownIcon = Image.createImage("/updown.png");
			g.drawImage(upDownIcon, width / 3, height * 4 / 6 - 2,
					Graphics.HCENTER | Graphics.VCENTER);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("splashcanvas error");
		}

		// draw header
		g.setFont(plainFont);
		g.setColor(0x000000);
		g.drawString(Strings.getString(150).toUpperCase(), width / 2, height / 6,
				Graphics.BASELINE | Graphics.HCENTER);
		g.drawString(
				speed + " "
						+ SettingsForm2
								.codeToLabel(SettingsForm2.getUnitSetting()),
				width / 3 + 10, height * 2 / 6, Graphics.BASELINE
						| Graphics.LEFT);
		g.drawString(Strings.getString(140).toUpperCase(), width / 2, height * 3 / 6,
				Graphics.BASELINE | Graphics.HCENTER);
		g.drawString(
				temperature + " "
						+ SettingsForm2.codeToLabel(SettingsForm2.modeSetting),
				width / 3 + 10, height * 4 / 6, Graphics.BASELINE
						| Graphics.LEFT);

		// draw results
		String resultText;
		g.setFont(largeFont);
		g.setColor(0x000000);
		double windChill = getWindChill();
		double chillText;
		// Casting truncates toward zero, so 0.5 is moved away from zero first to round to nearest.
		// Example: -7.6 becomes -8.1 and is shown as -8.
		if (windChill < 0) {
			chillText = windChill - 0.5;
		} else {
			chillText = windChill + 0.5;
		}
		resultText = Strings.getString(55,new String[] {Integer.toString((int) (chillText)),
								SettingsForm2
										.codeToLabel(SettingsForm2.modeSetting)});
		g.drawString(resultText, width / 2, height * 5 / 6 + 5, Graphics.BASELINE
				| Graphics.HCENTER);

	}

	/**
	 * Watch for key presses and respond accordingly
	 */
	public void keyPressed(int keyCode) {
		// Up and Down - change temperature
		if (getGameAction(keyCode) == Canvas.UP) {
			// Temperature stays within -50 to 10 °C. Mode 1 holds Celsius and mode 2 holds
			// Fahrenheit checked through conversion, so mode 2 stops at 50 going up and -58 going
			// down.
			if ((SettingsForm2.modeSetting == 1)&& (temperature < 10))
				temperature++;
			if ((SettingsForm2.modeSetting == 2)&& (toCelsius(temperature) < 10))
				temperature++;
		} else if (getGameAction(keyCode) == Canvas.DOWN){
			if ((SettingsForm2.modeSetting == 1)&& (temperature > -50))
				temperature--;
			if ((SettingsForm2.modeSetting == 2)&& (toCelsius(temperature) > -50))
				temperature--;
		} 
		// Right and Left - change speed
		else if (getGameAction(keyCode) == Canvas.RIGHT) {
			// No upper bound here; lookupFactor treats anything above 60 as 60.
			speed++;
		} else if (getGameAction(keyCode) == Canvas.LEFT) {
			// Speed stays at least 1, the lowest entry in the lookup table.
			if (speed > 1)
				speed--;
		} else
			return;
		repaint();
	}

	/** Listener: listen for user actions */
	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			// Settings are saved only when leaving with back.
			SettingsForm2.saveSettings();
			display.setCurrent(returnScreen);
		}
		if (c == settingsCommand) {
			previous = display.getCurrent();
			display.setCurrent(units);
		}
	}

	public double toCelsius(double f) {
		return (f - 32) / 1.8;
	}

	public double toFahrenheit(int t) {
		return 1.8 * t + 32;

	}

	/**
	 * Convert speed from the current unit for the wind chill formula
	 **/
	public double getSpeedInUnits() {
		// Unit codes other than those listed leave the speed as entered. Example: code 4 with
		// speed 30 gives about 18.64.
		double conversion = speed;
		int unit = SettingsForm2.unitSetting;

		if (unit == 3) {
			conversion = speed * 2.23693;
		}
		if (unit == 4) {
			conversion = speed * 0.62137;
		}
		if (unit == 5) {
			conversion = speed * 1.15078;
		}
		if (unit == 7) {
			conversion = speed * 2.23693 * 0.3048;
		}
		if (unit == 8) {
			conversion = speed * 2.23693 / 60;
		}
		if (unit == 9) {
			conversion = speed * 2.23693 * 0.3048 / 60;
		}
		return conversion;
	}

	/**
	 * Compute or retrieve wind chill for current values and units
	 * */
	public double getWindChill() {
		// Truncated to whole units for the table lookup, so 18.64 becomes 18.
		int speed = (int) getSpeedInUnits();

		// start with temperature in Fahrenheit; mode 1 keeps it in Celsius
		double degrees = temperature;
		// Only mode 1 is converted, so the formula always receives Fahrenheit.
		if (SettingsForm2.modeSetting == 1) {
			degrees = toFahrenheit(temperature);
		}

		// North American formula

		if (SettingsForm2.modeSetting == 2) { 
			
			// if the temperature is already below the wind chill, return that
			if (35.74 + 0.6215 * degrees - 35.75 * lookupFactor(speed) + 0.4275
					* degrees * lookupFactor(speed) > degrees) {
				
				return degrees;

			} else {
				return 35.74 + 0.6215 * degrees - 35.75 * lookupFactor(speed)
						+ 0.4275 * degrees * lookupFactor(speed);
			}
		} else {

			// if the temperature is already below the wind chill, return that
			if (toCelsius(35.74 + 0.6215 * degrees - 35.75 * lookupFactor(speed)
					+ 0.4275 * degrees * lookupFactor(speed)) > temperature) {
				return temperature;
			} else {
				// Converted back for mode 1. Example: 29.82 °F is about -1.21 °C, shown as -1.
				return toCelsius(35.74 + 0.6215 * degrees - 35.75
						* lookupFactor(speed) + 0.4275 * degrees
						* lookupFactor(speed));
			}
		}
	}

	public static int getTemperature() {
		return temperature;
	}

	public static int getSpeed() {
		return speed;
	}

	/**
	 * Look up the speed raised to the power 0.16 for the wind chill formula
	 * */
	public static double lookupFactor(int speed) {
		// values for speeds 1 to 60
		double[] chart = new double[] { 1, 1.117287138, 1.192173326,
				1.248330549, 1.293704833, 1.331999924, 1.365261006, 1.394743666,
				1.42127724, 1.445439771, 1.467651118, 1.488226383, 1.507408419,
				1.525388563, 1.542320395, 1.558329159, 1.573518406, 1.58797478,
				1.601771552, 1.614971265, 1.627627756, 1.639787717, 1.651491922,
				1.662776196, 1.673672196, 1.684208038, 1.694408815, 1.704297022,
				1.7138929, 1.72321474, 1.732279121, 1.741101127, 1.749694515,
				1.758071877, 1.766244763, 1.774223798, 1.782018777, 1.789638753,
				1.797092109, 1.804386622, 1.811529526, 1.818527557, 1.825386998,
				1.832113725, 1.838713235, 1.845190683, 1.851550908, 1.857798458,
				1.863937616, 1.869972418, 1.875906673, 1.881743978, 1.887487739,
				1.893141176, 1.898707345, 1.904189142, 1.909589319, 1.914910493,
				1.920155152, 1.925325665 };

		// speeds below 1 give 0, speeds above 60 use the last entry
		if (speed < 1)
			return 0;
		else if (speed > 60)
			return chart[59];
		else
			return chart[speed - 1];
	}

}

/*
 * MIDlet entry point that keeps application-wide state in static fields read by other screens,
 * such as the Display, the main menu and the screen current at launch. The constructor does the
 * start-up work: it shows a splash canvas, builds the main menu and loads the default grid curve
 * text, while startApp, pauseApp and destroyApp are empty. The other methods are text helpers: a
 * date pattern built from the phone's date format, localized weekday names and a fixed-length
 * in-place string replace.
 */
import com.nokia.mid.appl.pols.Strings;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Merrick extends MIDlet {
	
	public static Display display;
	public static MainMenu2 mainMenu;
	
	/**
	 * Set by the constructor so other classes can reach the MIDlet, for example to call exitApp.
	 */
	public static Merrick instance;
	public static SplashCanvas splash;
	public static Displayable initialScreen;
	
	
	public static byte[] sessionData = null;
	
        
    
    public static ChartCanvas chart;
    
	// Marker byte that begins an exercise record; the PC answers a send with it
	public static byte recordMarker = -56;
    
    // Record store of the exercise shown
    public static String exerciseStoreName = null;
    // Record store of the selected list entry
    public static String dataStore = null;
    public static String loginKey = "login6";
    public static String password = "";
    
    // Records
    public static Vector records;
    
	public static String gridCurve = null;
	public static String deviceName = null;
	public static String firmware = null;
	
	
	// Errors
	public static int errorCode = 0;
	
	
	public Merrick() {

                display = Display.getDisplay(this);
                // Get current screen
                initialScreen = display.getCurrent();
				
				// Set the instance of this class
				instance = this;

                // Splash canvas
                splash = new SplashCanvas(display);

                // Show canvas
                display.setCurrent(splash);
                
                // Built with the screen that was current at launch, captured before the splash was
                // shown; DeviceConnector later rebuilds the menu from the same screen.
                mainMenu = new MainMenu2(initialScreen);

				// Default grid curve
				gridCurve = Strings.getString(63);

	}




	public void pauseApp() {

	}


	public void startApp() throws MIDletStateChangeException {

	}


	
	
	
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
    }

        
	/**
	 * destroyApp is empty, so exiting comes down to notifyDestroyed; any exception is swallowed.
	 */
	public void exitApp() {
		try {
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException ex) {

		} catch (Exception ex) {

		}

	}
        
    public String formatDate(int doNotShowYear) {
    	
		String fmt = null;
		String blank = "";
		String result;
			
		try {
			
			// When the property is absent getProperty returns null and toUpperCase throws, leaving
			// fmt null so the localized default below is used.
			blank = System.getProperty("com.nokia.mid.dateformat");
			fmt = blank.toUpperCase();
			
		} catch (Exception ex) {
		}
		
	
		if (fmt == null) {
			fmt = Strings.getString(25);
		}

		
		
		try {
			int sepch = ' ';
				
			int[] order = new int[3];
			int j,t1;
			order[0] = fmt.indexOf("DD");
			order[1] = fmt.indexOf("MM");
			order[2] = fmt.indexOf("YY");
				
			// Later checks win, so '/' takes precedence over '.', and '.' over '-'; with none of
			// them the separator stays a space.
			if (fmt.lastIndexOf('-') != -1) sepch = '-';
			if (fmt.lastIndexOf('.') != -1) sepch = '.';
			if (fmt.lastIndexOf('/') != -1) sepch = '/';
			
			// Three compare-and-swap steps sort the positions ascending. Example: "MM/DD/YYYY"
			// gives DD=3, MM=0, YY=6, sorted to 0,3,6, producing "MM/DD/YY".
			if (order[0] > order[1]) {
				t1 = order[0];
				order[0] = order[1];
				order[1] = t1;
			}
			if (order[0] > order[2]) {
				t1 = order[0];
				order[0] = order[2];
				order[2] = t1;
			}
			if (order[1] > order[2]) {
				t1 = order[1];
				order[1] = order[2];
				order[2] = t1;
			}
				
				
			// Each field is cut to two letters. A missing field gives position -1, substring
			// throws, and the catch falls back to "DD.MM.YY".
			result = fmt.substring(order[0], order[0]+2)+(char)sepch+fmt.substring(order[1], order[1]+2)+(char)sepch+fmt.substring(order[2], order[2]+2);
			
			
				
			// Remove the year part
			if (doNotShowYear == -1) {
				j=fmt.indexOf(((char)sepch)+"YY"+(char)sepch);
				if (j != -1) result = result.substring(0,j)+result.substring(j+3,result.length());
				// Removes "YY" together with the separator after or before it. Example: "DD.MM.YY"
				// matches ".YY" at 5 and becomes "DD.MM".
				j=result.indexOf(("YY")+(char)sepch);
				if (j != -1) result = result.substring(0,j)+result.substring(j+3,result.length());
				j=result.indexOf(((char)sepch+"YY"));
				if (j != -1) result = result.substring(0,j)+result.substring(j+3,result.length());
			}
			
		} catch (Exception ex) {
			// Unknown date format
			result = "DD.MM.YY";
			// doNotShowYear is compared only with -1; any other value keeps the year.
			if (doNotShowYear == -1) {
				result = "DD.MM";
			}
		}
			
        return result;
    }

       
    public String getWeekdayName(int id) {
    	String weekday = "";
    	
    	// Ids 1 to 7 map to localized names; any other id returns an empty string.
    	switch (id) {
    	case 1:
    		weekday = Strings.getString(139);
    		break;
    	case 2:
    		weekday = Strings.getString(85);
    		break;
    	case 3:
    		weekday = Strings.getString(144);
    		break;
    	case 4:
    		weekday = Strings.getString(148);
    		break;
    	case 5:
    		weekday = Strings.getString(142);
    		break;
    	case 6:
    		weekday = Strings.getString(60);
    		break;
    	case 7:
    		weekday = Strings.getString(121);
    		break;
    	}
    	
    	return weekday;
    }
   
    /**
     * Overwrites replaceWith.length() characters of finalStr from fromPos, keeping its length.
     * Example: replaceAt("DD.MM.YY", "XX", 3) gives "DD.XX.YY". A negative fromPos or one past
     * finalStr.length() - replaceWith.length() returns finalStr unchanged.
     */
    public String replaceAt(String finalStr, String replaceWith, int fromPos) {
    	String result = finalStr;
    	
		if (fromPos == 0) {
			result = replaceWith + finalStr.substring(replaceWith.length());
		} else if (fromPos == finalStr.length()-replaceWith.length()) {
			result = finalStr.substring(0, fromPos) + replaceWith;
		} else if (fromPos > 0 && fromPos < finalStr.length()-replaceWith.length()) {
			result = finalStr.substring(0, fromPos)
				+ replaceWith + finalStr.substring(fromPos+replaceWith.length());
		}
		
		return result;
    	
    }
    
} // class

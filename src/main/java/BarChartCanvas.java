/*
 * Draws one stacked bar that splits an exercise's time into three categories. The constructor
 * works out the percent for each end segment, and the middle segment fills whatever is left. Which
 * alarm slots are read depends on ExerciseData.detectMonitorType: an AXN500 reads only slot 1,
 * while an AXN700 adds up slots 1 to 3. paint lays the bar out from the cached canvas size, prints
 * the alarm limits at the two boundaries and lists the time spent in each category beside the bar.
 * The back command returns to the screen passed in.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.appl.pols.Strings;

public class BarChartCanvas extends Canvas implements CommandListener {

	//setup font and layout variables
	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * The constructor reads the size again, and paint uses these cached values instead of asking
	 * the canvas each time.
	 */
	int height = this.getHeight();
	int width = this.getWidth();
	/**
	 * Percent of the usable bar height given to the top (red) segment; it stays 0 when the
	 * matching alarm slot is -1 or the monitor type matches neither model.
	 */
	private int firstBar = 0;
	private int secondBar = 0;
	
	private static final Command backCommand = new Command(Strings.getString(15), Command.BACK, 1);
	
	private Display display;
	private Displayable previous;
	private ExerciseData exercise;
	
	public BarChartCanvas(Display display, Displayable previous, ExerciseData exercise) {
		this.display = display;
		this.previous = previous;
		this.exercise = exercise;

		this.setTitle(exercise.formatSummary(false));
		this.addCommand(backCommand);
		this.setCommandListener(this);
		
		height = this.getHeight();
		width = this.getWidth();
		
		// getAlarmValue returns -1 for an alarm that is not set, so that alarm's segment gets no
		// height.
		if (ExerciseData.detectMonitorType().equals("AXN500")) {
			if (ExerciseData.getAlarmValue(1, 1) != -1)
				firstBar = exercise.getCategoryPercent(1, 2);
			else
				firstBar = 0;
			if (ExerciseData.getAlarmValue(1, 0) != -1)
				secondBar = exercise.getCategoryPercent(1, 0);
			else
				secondBar = 0;
		} else if (ExerciseData.detectMonitorType().equals("AXN700")) {
			// On an AXN700 the percents of every set slot from 1 to 3 are added onto the initial
			// 0.
			if (ExerciseData.getAlarmValue(1, 1) != -1)
				firstBar += exercise.getCategoryPercent(1, 2);
			if (ExerciseData.getAlarmValue(2, 1) != -1)
				firstBar += exercise.getCategoryPercent(2, 2);
			if (ExerciseData.getAlarmValue(3, 1) != -1)
				firstBar += exercise.getCategoryPercent(3, 2);
			if (ExerciseData.getAlarmValue(1, 0) != -1)
				secondBar += exercise.getCategoryPercent(1, 0);
			if (ExerciseData.getAlarmValue(2, 0) != -1)
				secondBar += exercise.getCategoryPercent(2, 0);
			if (ExerciseData.getAlarmValue(3, 0) != -1)
				secondBar += exercise.getCategoryPercent(3, 0);
		}
	}

	public void paint(Graphics g) {
		
		// draw header
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.setColor(0x000000);
		g.setFont(boldFont);
		g.drawString(Strings.getString(66), width / 2, 2,
				Graphics.TOP | Graphics.HCENTER);

		// draw first bar
		g.setColor(0xff0000);
		// The bar spans height-20 pixels, from y=15 to y=height-5. For example, height 200 and
		// firstBar 30 give 180*30/100 = 54, so red runs from y=15 to 69; multiplying before
		// dividing keeps integer precision.
		int value = (height-20) * firstBar / 100;
		g.fillRect(10, 10+5, width / 2 - 20, value);

		// draw second bar
		g.setColor(0xffff00);
		int value2 = (height-20) * secondBar / 100;
		// The yellow part is anchored to the bottom edge; with secondBar 20 and height 200 it is
		// 36 pixels tall and starts at y=159.
		g.fillRect(10, height-5-value2, width / 2 - 20, value2);

		// draw the remaining part
		g.setColor(0x00ff00);
		// Green fills the gap, 180-54-36 = 90 pixels in the example, and ends exactly where yellow
		// starts.
		g.fillRect(10, 10+5+value,
				width / 2 - 20, height-20-value-value2);

		// draw boundaries
		g.setColor(0xffffff);
		g.drawLine(10, 10+5+value, width / 2 - 10,
				10+5+value);
		g.drawLine(10, height-5-value2, width / 2 - 10,
				height-5-value2);
		
		// draw text
		g.setFont(boldFont);
		g.setColor(0x000000);
		
		// Single-element arrays because the getString overload used below takes its arguments as a
		// String array.
		String[] firstLabel = new String[1];
		String[] secondLabel = new String[1];
		// -1 matches the not-set value from getAlarmValue, so a value stays -1 until a set slot is
		// found.
		int firstText = -1;
		int secondText = -1;
		
		// collect the alarm values to print
		if (ExerciseData.detectMonitorType().equals("AXN500")) {
			if (ExerciseData.countEnabledAlarms() == 2 || ExerciseData.countEnabledAlarms() == 1) {
				firstText = ExerciseData.getAlarmValue(1, 1);
				secondText = ExerciseData.getAlarmValue(1, 0);
				firstLabel[0] = Integer.toString(firstText);
				secondLabel[0] = Integer.toString(secondText);
			}
		} else if (ExerciseData.detectMonitorType().equals("AXN700")) {
			if (ExerciseData.countEnabledAlarms() == 2 || ExerciseData.countEnabledAlarms() == 1) {
				// With exactly one signal enabled, the value comes from the first of slots 1, 2
				// and 3 that is set; warnings at 123 are handled the same way.
				if (ExerciseData.countEnabledSignals() == 1) {
					firstText = ExerciseData.getAlarmValue(1, 1);
					if (firstText == -1)
						firstText = ExerciseData.getAlarmValue(2, 1);
					if (firstText == -1)
						firstText = ExerciseData.getAlarmValue(3, 1);
				}
				if (ExerciseData.countEnabledWarnings() == 1) {
					secondText = ExerciseData.getAlarmValue(1, 0);
					if (secondText == -1)
						secondText = ExerciseData.getAlarmValue(2, 0);
					if (secondText == -1)
						secondText = ExerciseData.getAlarmValue(3, 0);
				}
				firstLabel[0] = Integer.toString(firstText);
				secondLabel[0] = Integer.toString(secondText);
			}
		}
		
		// Two labels go at 3/7 and 5/7 of the height only when two alarms are enabled and exactly
		// one signal is. With one alarm, a single label goes at 4/7, preferring the warning value
		// whenever one was found.
		if (ExerciseData.countEnabledAlarms() == 2 && ExerciseData.countEnabledSignals() != 2
				&& ExerciseData.countEnabledSignals() != 0) {
			g.drawString(Strings.getString(153, firstLabel), width
					/ 3 + 16, height * 3 / 7, Graphics.BASELINE | Graphics.HCENTER);	
			g.drawString(Strings.getString(153, secondLabel), width
					/ 3 + 16, height * 5 / 7, Graphics.BASELINE | Graphics.HCENTER);
		} else if (ExerciseData.countEnabledAlarms() == 1) {
			if (secondText != -1)
				g.drawString(Strings.getString(153, secondLabel), width
						/ 3 + 16, height * 4 / 7, Graphics.BASELINE | Graphics.HCENTER);
			else
				g.drawString(Strings.getString(153, firstLabel), width
						/ 3 + 16, height * 4 / 7, Graphics.BASELINE | Graphics.HCENTER);
		}
        	
		if (ExerciseData.detectMonitorType().equals("AXN500")) {
			if (ExerciseData.countEnabledAlarms() == 2) {
				g.setFont(smallFont);
				// Times run top to bottom in segment order: category 2 beside red, 1 beside green
				// and 0 beside yellow.
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(1, 2)), width
						/ 3 + 16, height * 2 / 7, Graphics.BASELINE | Graphics.HCENTER);
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(1, 1)), width
						/ 3 + 16, height * 4 / 7, Graphics.BASELINE | Graphics.HCENTER);
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(1, 0)), width
						/ 3 + 16, height * 6 / 7, Graphics.BASELINE | Graphics.HCENTER);
			} else if (ExerciseData.countEnabledAlarms() == 1) {
				g.setFont(smallFont);
				// The warning slot chooses the pair: categories 1 and 0 when it is set, otherwise
				// 2 and 1.
				if (ExerciseData.getAlarmValue(1, 0) != -1) {
					g.drawString(Strings.getString(154, exercise.getCategoryTimes(1, 1)), width
							/ 3 + 16, height * 2 / 7, Graphics.BASELINE | Graphics.HCENTER);
					g.drawString(Strings.getString(154, exercise.getCategoryTimes(1, 0)), width
							/ 3 + 16, height * 6 / 7, Graphics.BASELINE | Graphics.HCENTER);
				} else {
					g.drawString(Strings.getString(154, exercise.getCategoryTimes(1, 2)), width
							/ 3 + 16, height * 2 / 7, Graphics.BASELINE | Graphics.HCENTER);
					g.drawString(Strings.getString(154, exercise.getCategoryTimes(1, 1)), width
							/ 3 + 16, height * 6 / 7, Graphics.BASELINE | Graphics.HCENTER);
				}
			}
		} else if (ExerciseData.detectMonitorType().equals("AXN700")) {
			// AXN700 times come from index 0, not 1; when both warnings and signals are enabled,
			// all three are shown and paint stops here.
			if (ExerciseData.countEnabledWarnings() > 0 && ExerciseData.countEnabledSignals() > 0) {
				g.setFont(smallFont);
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(0, 2)), width
						/ 3 + 16, height * 2 / 7, Graphics.BASELINE | Graphics.HCENTER);
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(0, 1)), width
						/ 3 + 16, height * 4 / 7, Graphics.BASELINE | Graphics.HCENTER);
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(0, 0)), width
						/ 3 + 16, height * 6 / 7, Graphics.BASELINE | Graphics.HCENTER);
				return;
			}
			if (ExerciseData.countEnabledWarnings() != 0 && ExerciseData.countEnabledSignals() != 0) {
				return;
			}
			g.setFont(smallFont);
			if (ExerciseData.countEnabledWarnings() != 0) {
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(0, 1)), width
						/ 3 + 16, height * 2 / 7, Graphics.BASELINE | Graphics.HCENTER);
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(0, 0)), width
						/ 3 + 16, height * 6 / 7, Graphics.BASELINE | Graphics.HCENTER);
			} else {
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(0, 2)), width
						/ 3 + 16, height * 2 / 7, Graphics.BASELINE | Graphics.HCENTER);
				g.drawString(Strings.getString(154, exercise.getCategoryTimes(0, 1)), width
						/ 3 + 16, height * 6 / 7, Graphics.BASELINE | Graphics.HCENTER);
			}
		}

	}
	
    public void commandAction(Command c, Displayable d) {   	   	
       	if (c == backCommand) {
    		display.setCurrent(previous);
       	}
    }

}

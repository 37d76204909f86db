/*
 * Draws a vertical bar split into three zone shares with text labels beside it, and returns to the
 * previous screen on Back. The constructor reads two percentages from the exercise; paint stacks a
 * red top segment for getZonePercent(2), a yellow bottom segment for getZonePercent(0) and green
 * for the rest, then writes boundary values at the two segment edges and zone summaries for all
 * three zones.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.appl.pols.Strings;

/**
* This class implements a view that displays the target zone usage
* percentages
*/
public class UsageCanvas extends Canvas implements CommandListener {

    /**
     * These initial sizes are read again in the constructor after the command is added.
     */
    int height = getHeight(), width = getWidth();
    Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Overwritten in the constructor by the exercise's zone percentages before the first paint.
     */
    private int firstPercent = 73;
    private int secondPercent = 40;
    private static final Command backCommand = new Command(Strings.getString(15), Command.BACK, 1);

    private ExerciseData exercise;
    private Display display;
    private Displayable previous;

    public UsageCanvas(Display display, Displayable previousScreen, ExerciseData exercise) {

        this.display = display;
        this.previous = previousScreen;
        this.exercise = exercise;
        setTitle(exercise.formatSummary(false));


        addCommand(backCommand);
        setCommandListener(this);

        height = getHeight();
        width = getWidth();

        firstPercent = exercise.getZonePercent(2);
        secondPercent = exercise.getZonePercent(0);

    }

    
    public void paint(Graphics g) {

        g.setColor(0x00ffffff);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.setFont(boldFont);

        g.drawString(Strings.getString(137), width / 2, 2, Graphics.HCENTER | Graphics.TOP);

        g.setColor(0x00ff0000);
        // Both segments share height - 20 pixels: at height 200, 30% gives 54 pixels starting at y
        // 15 and 20% gives 36 pixels ending at y 195, leaving 90 green pixels from y 69 to 159.
        int firstHeight = (height - 20) * firstPercent / 100;
        g.fillRect(10, 15, width / 2 - 20, firstHeight);

        g.setColor(0x00ffff00);
        int secondHeight = (height - 20) * secondPercent / 100;
        g.fillRect(10, height - 5 - secondHeight, width / 2 - 20, secondHeight);

        g.setColor(0x0000ff00);
        g.fillRect(10, 15 + firstHeight, width / 2 - 20, height - 20 - firstHeight - secondHeight);


        g.setColor(0x00ffffff);

        g.drawLine(10, 15 + firstHeight, width / 2 - 10, 15 + firstHeight);
        g.drawLine(10, height - 5 - secondHeight, width / 2 - 10, height - 5 - secondHeight);

        g.setFont(boldFont);
        g.setColor(0);

        String firstString = "";
        String secondString = "";

        // With a temperature sensor the boundary labels show time differences, otherwise
        // thresholds 1 and 0; the unit suffix below follows the same split, adding percent in
        // percent mode and otherwise wrapping the value in a localized format string.
        if (exercise.hasTemperatureSensor()) {
            firstString = firstString + exercise.getTimeDifference(0);
            secondString = secondString + exercise.getTimeDifference(1);
        } else {
            firstString = firstString + exercise.getThreshold(1, false);
            secondString = secondString + exercise.getThreshold(0, false);
        }

        if (exercise.hasTemperatureSensor()) {
            String measurementString = "";
            if (ExerciseData.isImperial()) {
                measurementString += " " + Strings.getString(83) + "/" + Strings.getString(80);
            } else {
                measurementString += " " + Strings.getString(83) + "/" + Strings.getString(71);
            }
            firstString += measurementString;
            secondString += measurementString;

        } else if (exercise.isPercentMode()) {
            firstString += " %";
            secondString += " %";

        } else {
            firstString = Strings.getString(153, new String[] {firstString});
            secondString = Strings.getString(153, new String[] {secondString});
        }

        // Text starts at one third of the width plus 16 pixels on rows at sevenths of the height:
        // boundary values at 3/7 and 5/7, zone summaries at 2/7, 4/7 and 6/7.
        g.drawString(firstString, (width / 3) + 16, height * 3 / 7, Graphics.LEFT | Graphics.BASELINE);
        g.drawString(secondString, (width / 3) + 16, height * 5 / 7, Graphics.LEFT | Graphics.BASELINE);

        g.setFont(plainFont);


        g.drawString(Strings.getString(154, exercise.getZoneSummary(2)), (width / 3) + 16, height * 2 / 7, Graphics.LEFT | Graphics.BASELINE);

        g.drawString(Strings.getString(154, exercise.getZoneSummary(1)), (width / 3) + 16, height * 4 / 7, Graphics.LEFT | Graphics.BASELINE);

        g.drawString(Strings.getString(154, exercise.getZoneSummary(0)), (width / 3) + 16, height * 6 / 7, Graphics.LEFT | Graphics.BASELINE);

    }

    /**
     * Action handler
     */
    public void commandAction(Command command, Displayable screen) {

        if (command == backCommand) {
            display.setCurrent(previous);
        }

    }
}

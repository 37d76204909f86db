/*
 * Draws a scrollable line chart of one stored exercise recording. The constructor reads a record
 * from the exercise record store into an ExerciseData. It picks which series to show from the
 * sensor flags and SettingsForm.settingList, and fixes each series' value range and the grid
 * spacing. paint then draws, in order, the axes, the threshold or alarm bands, the grid labels,
 * the series curves and the legend, using valueToY for every vertical position. keyPressed zooms
 * and pans the window between firstVisiblePoint and lastVisiblePoint and repaints. commandAction
 * switches to the other screens.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public class ChartCanvas extends Canvas implements CommandListener {
	/**
	 * Set to true on each handled key in keyPressed, after the visible window changes.
	 */
	public static boolean needsRefresh = true;

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Both sizes are read again later: width in the constructor, and height after a ticker is set,
	 * because a ticker takes screen space and can change getHeight.
	 */
	int height = getHeight();
	int width = getWidth();

	private static final Command backCommand = new Command(Strings.getString(15), Command.BACK, 1);
	private static final Command sendCommand = new Command(Strings.getString(125), Command.OK, 1);
	/**
	 * Not added at start; keyPressed swaps it with sendCommand whenever the window no longer shows
	 * every sample.
	 */
	private static final Command fullViewCommand = new Command(Strings.getString(155), Command.OK, 1);
	private static final Command summaryCommand = new Command(Strings.getString(51), Command.ITEM, 3);
	private static final Command settingsCommand = new Command(Strings.getString(23), Command.ITEM, 4);
	private static final Command nameCommand = new Command(Strings.getString(151), Command.ITEM, 5);
	/**
	 * zoneUsageCommand and alarmBarsCommand share a label and priority; the constructor adds at
	 * most one of them, depending on whether the monitor type starts with "AXN".
	 */
	private static final Command zoneUsageCommand = new Command(Strings.getString(152), Command.ITEM, 6);
	private static final Command alarmBarsCommand = new Command(Strings.getString(152), Command.ITEM, 6);
	private static final Command deleteCommand = new Command(Strings.getString(26), Command.ITEM, 7);



	/**
	 * Value range per series (1 heart rate, 2 cadence, 3 speed, 4 altitude, 5 power); valueToY
	 * maps min to the axis row, and each max carries added headroom.
	 */
	int minSeries1, maxSeries1;
	int minSeries2, maxSeries2;
	int minSeries3, maxSeries3;
	int minSeries4, maxSeries4;
	int minSeries5, maxSeries5;


	/**
	 * Set by computeGridSpacing: step between grid labels, first and limit label values, and which
	 * series the labels follow.
	 */
	int gridSpacing, minGridValue, maxGridValue, gridSeriesType;

	/**
	 * Values of series.
	 */
	public static int[] seriesValues2;
	public static int[] seriesValues4;
	/**
	 * Series 1 sets sampleCount and the window bounds; the other arrays are indexed with the same
	 * sample positions.
	 */
	public static int[] seriesValues1;
	public static int[] seriesValues3;
	public static int[] seriesValues5;

	private ExerciseData data;
	private RecordStoreList listScreen;

	public boolean hasSeries2 = false;
	public boolean hasSeries4 = false;	
	public boolean hasSeries5 = false;

	public boolean hasSeries3 = false;

	/**
	 * Series step.
	 */
	private int secondsPerSample;

	int sampleCount = 0;



	public static MainMenu sendMenu;

	/**
	 * chartLeft is the side margin and chartBottom the strip kept under the chart for time labels;
	 * the tick sizes shape the end-of-axis markers.
	 */
	int tick_width = 4, tick_height = 2, chartLeft = 4, chartBottom = 12;

	/**
	 * Set to 2 when the ticker is shown.
	 */
	int layout = 0;
	private Display display;

	/**
	 * Inclusive sample indexes of the part of the recording now on screen.
	 */
	int firstVisiblePoint = 0;
	int lastVisiblePoint = 0;
	private SettingsForm settings;

	public ChartCanvas() {
		display = Merrick.display;
		addCommand(backCommand);
		addCommand(sendCommand);
		addCommand(settingsCommand);
		addCommand(summaryCommand);
		addCommand(nameCommand);
		addCommand(deleteCommand);

		setCommandListener(this);
		width = getWidth();

			try {
				// Opening with create set to true makes a missing store appear empty, so no record
				// is read.
				RecordStore rs = RecordStore.openRecordStore(Merrick.exerciseStoreName, true);
				byte buf[] = null;
				if(rs.getNumRecords()>= 1){
					// Record IDs are handed out in increasing order, so one below the next ID is
					// the latest added record; if that ID has been deleted, getRecord throws and
					// the outer catch prints the trace.
					int id = rs.getNextRecordID();
					
					rs.getSize();

					buf = rs.getRecord(id-1);

					data = new ExerciseData(buf);

					try {
						rs.closeRecordStore();
					} catch (RecordStoreNotOpenException e) {
						e.printStackTrace();
					}
				}

			String lbl = "";
			// "AXN" monitors use alarm limits instead of thresholds, and show only heart rate and
			// altitude.
			if(data.monitorType.startsWith("AXN")){
				if(data.countEnabledAlarms()>0)
					addCommand(alarmBarsCommand);
				lbl += Strings.getString(40,data.getTotalTime())+" "+Strings.getString(41,data.getHeartRateRange())+" "+Strings.getString(37,data.getEnergy());
			}else{
				// The same threshold test is repeated in commandAction before the usage screen
				// opens.
				if(data.getThreshold(1, false) != 0 || data.getThreshold(0, false) != 0)
					addCommand(zoneUsageCommand);
				lbl += Strings.getString(40,data.getTotalTime())+" "+Strings.getString(41,data.getHeartRateRange())+" "+Strings.getString(37,data.getEnergy())+" ";
				if(data.hasSpeedSensor())
					lbl += Strings.getString(39,data.getDistanceStrings())+" ";
				if(data.hasAltitudeSensor()){
					lbl += Strings.getString(35,data.getAscent())+" ";
					lbl += Strings.getString(38, data.getDescent());
				}
			}
			if(data.getName()!=null){
				lbl += " "+data.getName();
			}
			
				sendMenu = new MainMenu(this, data);
		
				settings = new SettingsForm(this,data);
				// settingList[5] turns on the summary ticker; valueToY then shrinks the plot
				// height by 15 pixels.
				if(SettingsForm.settingList[5]){
					setTicker(new Ticker(lbl));
					height = getHeight();
					layout = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		seriesValues1 = data.getHeartRates();
		
		minSeries1 = data.minHeartRate;

		// The 10 of headroom keeps the highest heart rate below the top edge.
		maxSeries1 = data.getMaxHeartRate() + 10;

		firstVisiblePoint = 0;
		lastVisiblePoint = seriesValues1.length - 1 ;

		// A small altitude range gets extra headroom so the curve is not stretched. For example,
		// metric min 100 and max 120 give max 130, and since 30 is under 80, max becomes 150.
		if (data.hasAltitudeSensor() && SettingsForm.settingList[1]) {
			seriesValues4 = data.getAltitudes();
			hasSeries4 = true;
			minSeries4 = data.getMinAltitude();
			maxSeries4 = data.getMaxAltitude() + 10;
			if(data.isImperial()){
				if(Math.abs((maxSeries4 - minSeries4) )< 180)
					maxSeries4 += 60;
			}else{
				if(Math.abs((maxSeries4 - minSeries4) )< 80)
					maxSeries4 += 20;
				}
			}

		// Non-"AXN" recordings clear the flags first, then set each one only when the sensor
		// exists and its setting is on.
		if(!data.monitorType.startsWith("AXN")){
			hasSeries3 = false;
			hasSeries2 = false;
			
			if (data.hasSpeedSensor() && SettingsForm.settingList[2]){
				seriesValues3 = data.getSpeeds();
				if (seriesValues3 != null) {
					hasSeries3 = true;
					minSeries3 = 0;
					// The speed range always starts at 0.
					maxSeries3 = data.getMaxSpeed() + 5;
				}	
			}
			

			if (data.hasCadenceSensor() && SettingsForm.settingList[3]){
				seriesValues2 = data.getCadences();
				hasSeries2 = true;
				minSeries2 = data.minCadence;
				maxSeries2 = data.getMaxCadence()+10;
			}
			hasSeries5 = false;
				if (data.hasPowerSensor() && SettingsForm.settingList[4]) {
					seriesValues5 = data.getPowers();
					hasSeries5 = true;
					minSeries5 = data.minPower;
					maxSeries5 = data.getMaxPower();
					// Power over 1200 is clamped before the headroom is added: a maximum of 1500
					// gives 1230, while 400 gives 430.
					if(maxSeries5>1200) maxSeries5 = 1200;
					maxSeries5 += 30;
				}
		}
		// Must run after every range and has-flag is set, because it reads them and falls back to
		// series 1 when the chosen one is hidden.
		gridSpacing = computeGridSpacing();
		secondsPerSample = data.getRecordingInterval();
		sampleCount = seriesValues1.length;

		serviceRepaints();
	}

	/**
	 * Drawing order matters: later curves paint over earlier ones, so heart rate is drawn last and
	 * stays on top.
	 */
	public void paint(Graphics g) {
		setTitle(data.formatSummary(false));

		g.setColor(0xffffff);
		g.fillRect(0,0,width,height);

		g.setColor(0x000000);
		// The axis ends short of the right edge, leaving room the width of "200" for the grid
		// labels; with width 176, chartLeft 4 and a label 15 wide, it runs from x 4 to x 155.
		g.drawLine(chartLeft, height-chartBottom, width - chartLeft - 2 - font.stringWidth("200"), height-chartBottom);

		// An arrowhead means more samples lie beyond the right edge; a vertical bar means the last
		// sample is shown. The left end at firstVisiblePoint works the same way.
		if(lastVisiblePoint != sampleCount - 1){
			g.drawLine(width - chartLeft - 2 - font.stringWidth("200"), height-chartBottom, width - chartLeft - 2 - font.stringWidth("200") - tick_width, height-chartBottom - tick_height);
			g.drawLine(width - chartLeft - 2 - font.stringWidth("200"), height-chartBottom, width - chartLeft - 2 - font.stringWidth("200") - tick_width, height-chartBottom + tick_height);
		}else{
			g.drawLine(width - chartLeft - 2 - font.stringWidth("200"), height-chartBottom + tick_width, width - chartLeft - 2 - font.stringWidth("200"), height-chartBottom - tick_width);
		}

		if(firstVisiblePoint == 0){
			g.drawLine(chartLeft, height-chartBottom + tick_width, chartLeft, height-chartBottom - tick_width);
		}else{
			g.drawLine(chartLeft, height-chartBottom, chartLeft + tick_width, height-chartBottom - tick_height);
			g.drawLine(chartLeft, height-chartBottom, chartLeft + tick_width, height-chartBottom + tick_height);

		}

		// With no samples, only the axis is drawn.
		if(seriesValues1.length == 0)
			return;

		g.setColor(0xdddddd);


		drawGridLabels(g);

		int yLineMax, yLineMin;
		yLineMax = yLineMin = 0;

		if(!data.monitorType.startsWith("AXN")){
			yLineMax = valueToY(data.getThreshold(1, true),1);
			yLineMin = valueToY(data.getThreshold(0, true),1);

			// settingList[6] turns on the dotted threshold lines and the alarm bands.
			if(SettingsForm.settingList[6]){
				drawLabelLine(g, yLineMax, null, 0);
				drawLabelLine(g, yLineMin, null, 0);
			}
			if (hasSeries5) {
				drawSeries(g, seriesValues5, colorFor(5), 5);
			}
			if (hasSeries2) {
				drawSeries(g, seriesValues2, colorFor(2), 2);
			}
			if (hasSeries4) {
				drawSeries(g, seriesValues4, colorFor(4), 4);
			}
			
			if (hasSeries3) {
				drawSeries(g, seriesValues3, colorFor(3), 3);
			}

		}else{
			// An alarm value of -1 is treated as unset; the first argument selects one of three
			// alarm sets, and the second argument picks the upper (1) or lower (0) limit.
			yLineMax = valueToY(data.getAlarmValue(1, 1),1);
			yLineMin = valueToY(data.getAlarmValue(1, 0),1);
			if(SettingsForm.settingList[6]){
				// With both limits, the green band fills the space between them. With only an
				// upper limit, it runs from that limit down to the row of value 0. With only a
				// lower limit, it runs from the top of the plot down to that limit.
				if(data.detectMonitorType().equals("AXN500")){
					if(data.countEnabledAlarms() == 2){
						g.setColor(210, 255, 210);
						g.fillRect(chartLeft+1, yLineMax, width - 2*chartLeft - 1 - font.stringWidth("200"), yLineMin - yLineMax);
						drawLabelLine(g, yLineMax, null, 0);
						drawLabelLine(g, yLineMin, null, 0);
					}else if(data.countEnabledAlarms() == 1){

						if(data.getAlarmValue(1, 1) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = valueToY(  0 , 1);
							int valeur2 = yLineMax;
							g.fillRect(chartLeft+1, valeur2, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur1 - valeur2);
							drawLabelLine(g, yLineMax, null, 0);
						}else{
							g.setColor(210, 255, 210);
							// valeur2 works out to 15 with the ticker and 0 without: for height
							// 200 and chartBottom 12 with the ticker, valeur1 is 173 and valeur2
							// is 200 − 173 − 12 = 15, the top of the plot.
							int valeur1 = (height - (SettingsForm.settingList[5]?15:0)) - chartBottom;
							int valeur2 = height - valeur1 - chartBottom;
							g.fillRect(chartLeft+1, valeur2, width - 2*chartLeft - 1 - font.stringWidth("200"), yLineMin - valeur2);
							drawLabelLine(g, yLineMin, null, 0);
						}
					}
				}else if(data.detectMonitorType().equals("AXN700")){
					// Sets 1, 2 and 3 are tried in order, and the first set with both limits
					// defined is drawn.
					if(data.countEnabledAlarms() == 2){
						if(data.getAlarmValue(1, 1) != -1 && data.getAlarmValue(1, 0) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = yLineMax;
							int valeur2 = yLineMin;
							g.fillRect(chartLeft+1, valeur1, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur2 - valeur1);
							drawLabelLine(g, yLineMax, null, 0);
							drawLabelLine(g, yLineMin, null, 0);
						}else if(data.getAlarmValue(2, 1) != -1 && data.getAlarmValue(2, 0) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = valueToY( data.getAlarmValue(2, 1) , 1);
							int valeur2 = valueToY( data.getAlarmValue(2, 0),  1);
							g.fillRect(chartLeft+1, valeur1, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur2 - valeur1);
							drawLabelLine(g, valeur1, null, 0);
							drawLabelLine(g, valeur2, null, 0);
						}else if(data.getAlarmValue(3, 1) != -1 && data.getAlarmValue(3, 0) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = valueToY( data.getAlarmValue(3, 1) ,1);
							int valeur2 = valueToY (data.getAlarmValue(3, 0) , 1);
							g.fillRect(chartLeft+1, valeur1, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur2 - valeur1);
							drawLabelLine(g, valeur1, null, 0);
							drawLabelLine(g, valeur2, null, 0);
						}
					}else if(data.countEnabledAlarms() == 1){
						// Upper limits of sets 1 to 3 are checked first, then lower limits, so
						// only the first defined limit gets a band.
						if(data.getAlarmValue(1, 1) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = valueToY(  0 , 1);
							int valeur2 = yLineMax;
							g.fillRect(chartLeft+1, valeur2, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur1 - valeur2);
							drawLabelLine(g, yLineMax, null, 0);
						}else if(data.getAlarmValue(2, 1) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = valueToY( data.getAlarmValue(2, 1) ,1);
							int valeur2 = valueToY(0 , 1);
							g.fillRect(chartLeft+1, valeur1, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur2 - valeur1);
							drawLabelLine(g, valeur1, null, 0);
						}else if(data.getAlarmValue(3, 1) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = valueToY( data.getAlarmValue(3, 1) , 1);
							int valeur2 = valueToY(0 , 1);
							g.fillRect(chartLeft+1, valeur1, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur2 - valeur1);
							drawLabelLine(g, valeur1, null, 0);
						}else if(data.getAlarmValue(1, 0) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = (height - (SettingsForm.settingList[5]?15:0)) - chartBottom;
							int valeur2 = height - valeur1 - chartBottom;
							g.fillRect(chartLeft+1, valeur2, width - 2*chartLeft - 1 - font.stringWidth("200"), yLineMin - valeur2);
							drawLabelLine(g, yLineMin, null, 0);
						}else if(data.getAlarmValue(2, 0) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = (height - (SettingsForm.settingList[5]?15:0)) - chartBottom;
							int valeur2 = valueToY( data.getAlarmValue(2, 0) , 1);
							int valeur3 = height - valeur1 - chartBottom;
							g.fillRect(chartLeft+1, valeur3, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur2 - valeur3);
							drawLabelLine(g, valeur2, null, 0);
						}else if(data.getAlarmValue(3, 0) != -1){
							g.setColor(210, 255, 210);
							int valeur1 = (height - (SettingsForm.settingList[5]?15:0)) - chartBottom;
							int valeur2 = valueToY( data.getAlarmValue(3, 0) , 1);
							int valeur3 = height - valeur1 - chartBottom;
							g.fillRect(chartLeft+1, valeur3, width - 2*chartLeft - 1 - font.stringWidth("200"), valeur2 - valeur3);
							drawLabelLine(g, valeur2, null, 0);
						}
					}
				}
			}	

			if (hasSeries4) {
				
				drawSeries(g, seriesValues4, colorFor(4), 4);
			}
		}
		
		// Heart rate is also skipped when its maximum is 0.
		if (SettingsForm.settingList[0] && data.getMaxHeartRate() != 0) {	
			drawSeries(g, seriesValues1, colorFor(1), 1);	
		}

		drawLegend(g);
	}

	/**
	 * Connects the samples in the window with straight segments spread evenly across the axis.
	 * Samples marked invalid are left out, so the line bridges straight over them.
	 */
	public void drawSeries(Graphics g, int[] seriesValues, int color, int seriesType) {
		int i;

		int x, y;

		g.setColor(color);

		// Equals the axis length, from chartLeft to the reserved label column.
		int chartSpan = (width - (2 * chartLeft + 2 + font.stringWidth("200")));
		int previousX = chartLeft;
		// The first segment starts at the left edge and the first visible sample's height, even
		// when that sample is invalid.
		int previousY = valueToY(seriesValues[firstVisiblePoint],seriesType);

		for(i = firstVisiblePoint; i <= lastVisiblePoint; i++) {
			boolean drawFlat = false;

			// Samples without a value are skipped
			if(seriesType == 2 || seriesType == 5)
			{
				if (seriesValues[i] == 0)
					drawFlat = true;
			}
			else if(seriesType == 1)
			{
				// For heart rate, the values 251, 252 and 253 are treated as having no reading.
				if ((seriesValues[i] == 251) || (seriesValues[i] == 252) || (seriesValues[i] == 253))
					drawFlat = true;
			}
			
			// Rounded to the nearest pixel: with chartSpan 150 and a window of 0 to 99, i = 50
			// gives 150·50/99 = 75.76, plus 0.5, so 76; adding chartLeft 4 gives x 80.
			x = (int)((double)(chartSpan * (i - firstVisiblePoint)) / (lastVisiblePoint - firstVisiblePoint) + 0.5) + chartLeft;				

			y = valueToY(seriesValues[i], seriesType);
			// previousX and previousY only advance on drawn samples, so the next valid sample
			// joins back to the last valid one.
			if(!drawFlat) {
				// should prevent overflow into the time axis
				g.drawLine(previousX, Math.min(previousY, height - chartBottom), x, Math.min(y, height - chartBottom));

				previousX = x;
				previousY = y;
			}
		}

		// Draw time axis labels
		drawTimeAxis(g, firstVisiblePoint, lastVisiblePoint);
	}



	/**
	 * A null label gives a black dotted line. Otherwise the line is drawn solid in the current
	 * colour, the label is written in the given colour at the right edge, and grey is left as the
	 * current colour for the next label line.
	 */
	private void drawLabelLine(Graphics g, int y, String label, int color) {
		int labelX;
		// Lines within one font height above the axis are dropped, so they don't collide with the
		// time labels.
		if (y >= height-chartBottom - font.getHeight())
			return;

		labelX = width - chartLeft;

		if (label == null) {
			g.setColor(0x000000);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(chartLeft + 1, y, width - chartLeft - 2 - font.stringWidth("200"), y);
		}
		// The stroke is reset so that later drawing is not dotted.
		g.setStrokeStyle(Graphics.SOLID);

		if (label != null) {
			g.drawLine(chartLeft + 1, y, width - chartLeft - 2 - font.stringWidth("200"), y);
			g.setFont(font);
			g.setColor(color);
			g.drawString(label, labelX, y + 4, Graphics.RIGHT|Graphics.BOTTOM);
			g.setColor(0xc0c0c0);
		}
	}

	public void drawTimeAxis(Graphics g, int fromPoint, int toPoint) {
		int labelPoint;

		g.setFont(font);
		g.setColor(0x000000);

		// Label of the first visible point
		g.drawString(formatTime(fromPoint), 1, height, Graphics.BASELINE|Graphics.LEFT);

		// Label of the last visible point
		g.drawString(formatTime(toPoint), width - 1, height, Graphics.BASELINE|Graphics.RIGHT);

		// The middle label is added only when the window spans at least 4 samples.
		if(toPoint - fromPoint < 4 || toPoint == 0) return;

		labelPoint = fromPoint + (toPoint - fromPoint) / 2;
		g.drawString(formatTime(labelPoint),  (width / 2) + 1, height, Graphics.BASELINE|Graphics.HCENTER);
	}


	/**
	 * Turns a sample index into elapsed time using secondsPerSample. For 5 seconds per sample
	 * there are 12 samples a minute, so point 150 gives 12 whole minutes, hours "0", minutes "12",
	 * and a remainder of (150 mod 12) · 5 = 30 seconds.
	 */
	private String formatTime(int point) {	
		String hours = "";
		String minutes = "";
		String seconds = "";


		int totalMinutes, remainder;



		totalMinutes = (int)(point / (60.0 / secondsPerSample));
		hours = new Integer(totalMinutes / 60).toString();
		hours = (totalMinutes / 60) != 0 ? hours : "0";
		minutes = new Integer(totalMinutes % 60).toString();
		minutes = (((totalMinutes % 60) < 10) ? "0" : "") + minutes;


		remainder = (int)(point % (60.0 / secondsPerSample)) * secondsPerSample;
		seconds = new Integer(remainder).toString();
		seconds = (remainder < 10 ? "0" : "") + seconds;

		return Strings.getString(33, new String[]{hours, minutes, seconds});
	}

	public void keyPressed(int keyCode) {
		int half = sampleCount/8;
		half = half == 0 ? 1 : half;

		// UP halves the window and keeps its start; it needs a span of at least 2 so the window
		// never shrinks to one point. DOWN doubles the span, clamped to the last sample, so 0–49
		// becomes 0–98.
		if (getGameAction(keyCode) == Canvas.UP){
			if (lastVisiblePoint - firstVisiblePoint >= 2)
				lastVisiblePoint = firstVisiblePoint + (lastVisiblePoint - firstVisiblePoint)/2;
		}
		else if (getGameAction(keyCode) == Canvas.DOWN){
			if (lastVisiblePoint - firstVisiblePoint < sampleCount - 1){
				lastVisiblePoint = (lastVisiblePoint - firstVisiblePoint)*2 + firstVisiblePoint;
			}
			if(lastVisiblePoint >= sampleCount -1)
				lastVisiblePoint = sampleCount-1;
		}
		else if (getGameAction(keyCode) == Canvas.FIRE){
			firstVisiblePoint = 0;
			lastVisiblePoint = sampleCount - 1;
		}
		else if (getGameAction(keyCode) == Canvas.RIGHT){
			int old = lastVisiblePoint;
			lastVisiblePoint += (lastVisiblePoint - firstVisiblePoint)/3;
			if(old == lastVisiblePoint)
				lastVisiblePoint += 1;
			if(lastVisiblePoint >= sampleCount - 1)	lastVisiblePoint = sampleCount - 1;
			// The start is placed at the new end minus the old span; when the end was clamped, the
			// window shifts by less.
			firstVisiblePoint = (lastVisiblePoint - (old - firstVisiblePoint));	
			if (firstVisiblePoint < 0)
				firstVisiblePoint = 0;
		}
		else if (getGameAction(keyCode) == Canvas.LEFT){
			int old = firstVisiblePoint;
			firstVisiblePoint -= (lastVisiblePoint - firstVisiblePoint)/3;
			if(old == firstVisiblePoint)
				firstVisiblePoint -= 1;
			if (firstVisiblePoint < 0)
				firstVisiblePoint = 0;
			lastVisiblePoint = ((firstVisiblePoint + (lastVisiblePoint - old )));
			if (lastVisiblePoint >= sampleCount - 1)
				lastVisiblePoint = sampleCount - 1 ;
		}else{
			return;
		}

		// Only the full view offers sending; any zoomed or panned view offers the full-view
		// command instead.
		if (firstVisiblePoint == 0 && lastVisiblePoint - firstVisiblePoint == sampleCount - 1){
			removeCommand(fullViewCommand);
			addCommand(sendCommand);
		}else{
			removeCommand(sendCommand);
			addCommand(fullViewCommand);
		}
		needsRefresh = true;
		repaint();
	}


	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == sendCommand) {
			display.setCurrent(sendMenu);	
		}else if (cmd == backCommand) {
			// Leaving clears the pending name and builds a fresh record list.
			SaveForm.pendingName = null;
			listScreen = new RecordStoreList(false);
			display.setCurrent(listScreen);
		}else if (cmd == summaryCommand) {
			SmsShareForm2 smsShareForm = new SmsShareForm2(display,display.getCurrent(),data,data.formatSummary(true));
			display.setCurrent(smsShareForm);
		} else if (cmd == fullViewCommand) {			
			ChartCanvas d;
			// A new canvas reloads the record and restarts at the full window.
			d = new ChartCanvas();
			display.setCurrent(d);
		} else if (cmd == settingsCommand) {
			SettingsForm d;
			d = new SettingsForm(this,data);
			display.setCurrent(d);
		}else if (cmd == nameCommand) { 
			SaveForm saveForm = new SaveForm(display, display.getCurrent(), data,data.formatSummary(true));
			display.setCurrent(saveForm);
		}else if (cmd == zoneUsageCommand) {
			if(data.getThreshold(1, false) != 0 || data.getThreshold(0, false) != 0){
				UsageCanvas usage = new UsageCanvas(display,this,data);
				display.setCurrent(usage);
			}
		}else if(cmd == deleteCommand){
			OptionForm deleteForm = new OptionForm(this,0);
			display.setCurrent(deleteForm);
		}else if(cmd == alarmBarsCommand){
			if(data.countEnabledAlarms()>0){
				BarChartCanvas usage = new BarChartCanvas(display,this,data);
				display.setCurrent(usage);
			}
		}
	}

	/**
	 * Maps a value of the given series to a pixel row: the series minimum sits on the axis row,
	 * and the maximum sits h pixels above it. The scale is kept in hundredths for integer
	 * precision. For height 200 with no ticker, h is 188; heart rate 60–190 gives 18800/130 = 144,
	 * so 120 gives 60·144/100 = 86 and y = 188 − 86 = 102.
	 */
	public int valueToY(int v, int seriesType) {
		int minSeriesValue, maxSeriesValue, y0, value;
		y0 = height - chartBottom;

		minSeriesValue = 0;
		maxSeriesValue = 0;

		switch (seriesType) {
		case 1:
			minSeriesValue = minSeries1;
			maxSeriesValue = maxSeries1;
			break;
		case 2:
			minSeriesValue = minSeries2;
			maxSeriesValue = maxSeries2;
			break;
		case 3:
			minSeriesValue = minSeries3;
			maxSeriesValue = maxSeries3;			
			break;
		case 4:
			minSeriesValue = minSeries4;
			maxSeriesValue = maxSeries4;			
			break;
		case 5:
			minSeriesValue = minSeries5;
			maxSeriesValue = maxSeries5;			
			break;			
		}

		int h =  SettingsForm.settingList[5]?(height - chartBottom-15):(height - chartBottom);
		value = 0;
		if(seriesType == 3){
			// Speed uses only two thirds of the plot height.
			value = ((v - minSeriesValue) * (h * 100 / (maxSeriesValue - minSeriesValue)))*2 / 3;
		}else{
			value = ((v - minSeriesValue) * (h * 100 / (maxSeriesValue - minSeriesValue)));
		}

		return y0 - value/100;
	}

	public void drawLegend(Graphics g) {
		
		
		// Labels sit at the top, spaced from a fixed 108-pixel width; each shown label moves the
		// next one right, in the same order the series flags are set.
		int labelSpacing = (108-font.stringWidth("PWRHR")/2)/(4);
		int labelX = 10+font.stringWidth("PWR")/2;
		int labelY = 2;
		
		if (SettingsForm.settingList[0]){
			g.setFont(font);			
			g.setColor(0xff0000);
			g.drawString(Strings.getString(67),  labelX, labelY, Graphics.TOP|Graphics.HCENTER);
			labelX +=labelSpacing;
		}

		if(data.monitorType.startsWith("AXN")){
			if(data.hasAltitudeSensor() && SettingsForm.settingList[1]){
				g.setColor(0x800000);
				g.drawString(Strings.getString(13), labelX, labelY, Graphics.TOP|Graphics.HCENTER);
				labelX +=labelSpacing;
			}

		}else{
			if (data.hasSpeedSensor() && SettingsForm.settingList[2]){
				g.setColor(0x0000ff);
				g.drawString(Strings.getString(133), labelX, labelY, Graphics.TOP|Graphics.HCENTER);
				labelX +=labelSpacing;
			}		
			if(data.hasAltitudeSensor() && SettingsForm.settingList[1]){
				g.setColor(0x800000);
				g.drawString(Strings.getString(13), labelX, labelY, Graphics.TOP|Graphics.HCENTER);
				labelX +=labelSpacing;
			}		

			if(data.hasCadenceSensor() && SettingsForm.settingList[3]){
				g.setColor(0x00ff00);
				g.drawString(Strings.getString(16), labelX, labelY, Graphics.TOP|Graphics.HCENTER);
				labelX +=labelSpacing;
			}	
			if (data.hasPowerSensor() && SettingsForm.settingList[4]) {
				g.setColor(0x408080);
				g.drawString(Strings.getString(113),labelX, labelY, Graphics.TOP|Graphics.HCENTER);
			}	
		}
	}

	/**
	 * Rounds to the nearest multiple of step, rounding up from step/2. With step 10, 47 gives 50
	 * and 44 gives 40; with step 5, 7 leaves a remainder of 2, which is over 1, so it gives 10.
	 */
	int snapToStep(int value, int step) {
		int rem = value % step;

		value -= rem;
		if(rem > (step / 2 - 1))
			value += step;
		return value;
	}

	public int computeGridSpacing() {
		int min, max, delta;
		min = max = 0;

		// gridCurve is compared with localized series names, and any other value falls through to
		// altitude. Imperial altitude is scaled by 3.25 here, and drawGridLabels divides it back
		// when placing lines.
		if(Merrick.gridCurve.equals(Strings.getString(63))){
			min = minSeries1;
			max = maxSeries1;
			gridSeriesType = 1;
		}else if(Merrick.gridCurve.equals(Strings.getString(134))){
			min = minSeries3;
			max = maxSeries3;
			gridSeriesType = 3;	
		}else if(Merrick.gridCurve.equals(Strings.getString(17))){
			min = minSeries2;
			max = maxSeries2;
			gridSeriesType = 2;
		}else if(Merrick.gridCurve.equals(Strings.getString(111))){
			min = minSeries5;
			max = maxSeries5;
			gridSeriesType = 5;
		}else if(!data.isImperial()){
			min = minSeries4;
			max = maxSeries4;
			gridSeriesType = 4;
		}else{
			min = (minSeries4*32500)/10000;
			max = (maxSeries4*32500)/10000;
			gridSeriesType = 4;
		}


		// A hidden grid series falls back to heart rate and also rewrites Merrick.gridCurve.
		if(!isSeriesVisible(gridSeriesType)){
			min = minSeries1;
			max = maxSeries1;
			gridSeriesType = 1;
			Merrick.gridCurve = Strings.getString(63);
		}

		delta = max - min;

		int tick = 0;
		// The rounding step grows with the range. Heart rate 60–200 gives delta 140 and step 10,
		// so the spacing is snap(46) = 50 and the first label is 60; the labels are 60, 110 and
		// 160.
		if(delta < 30) {
			tick = 5;
		} else if(30 <= delta && delta < 500) {
			tick = 10;
		} else if(500 <= delta && delta < 1000) {
			tick = 50;
		} else if(delta >= 1000) {
			tick = 100;
		} 

		gridSpacing =  snapToStep((delta)/3,tick);		
		if(gridSpacing < 5)	gridSpacing = 5;
		minGridValue =  snapToStep(min,tick);
		maxGridValue = max;
		return gridSpacing;
	}

	/**
	 * Draws grid lines and values from minGridValue in steps of gridSpacing, stopping before
	 * maxGridValue. Speed values are shown divided by 10.
	 */
	public void drawGridLabels(Graphics g) {
		int n, gridStep;

		gridStep =  gridSpacing;
		n = minGridValue;
		while (n < maxGridValue) {
			if(gridSeriesType == 3){
				drawLabelLine(g, valueToY(n,gridSeriesType), Integer.toString(n  / 10), colorFor(gridSeriesType));
			}else if(gridSeriesType == 4 && data.isImperial() ){
				drawLabelLine(g, valueToY((n*10000)/32500,gridSeriesType), Integer.toString(n), colorFor(gridSeriesType));
			}else{
				drawLabelLine(g, valueToY(n,gridSeriesType), Integer.toString(n), colorFor(gridSeriesType));
			}
			n += gridStep;
		}
	}

	

	/**
	 * Matches the legend colours; any unknown index gives black.
	 */
	public int colorFor(int index) {
		int c = 0;
		switch(index) {
		case 1:
			c = 0xff0000;
			break;
		case 2:
			c = 0xff00;
			break;
		case 3:
			c = 0xff;
			break;
		case 4:
			c = 0x800000;
			break;
		case 5:
			c = 0x408080;
			break;
		}
		return c;
	}

	/**
	 * Heart rate counts as always visible, and so does any unknown index.
	 */
	public boolean isSeriesVisible(int index) {
		boolean v = true;
		switch(index) {
		case 1:
			v = true;
			break;
		case 2:
			v = hasSeries2;
			break;
		case 3:
			v = hasSeries3;
			break;
		case 4:
			v = hasSeries4;
			break;
		case  5:
			v = hasSeries5;
			break;
		}
		return v;
	}
}

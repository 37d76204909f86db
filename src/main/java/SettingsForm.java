/*
 * Lets the user pick which curves to draw and which curve gets the grid, and saves the choice as
 * one record in the record store named Curves9. Curves for optional sensors appear only when the
 * exercise has them, so settingEnabled marks which of seven fixed slots have an entry, and group
 * position k maps to the k-th enabled slot. The constructor loads the newest record into features
 * and settingList and selects the matching entries; the save command writes them back, sets
 * Merrick.gridCurve and shows a new ChartCanvas.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.pols.Strings;

public class SettingsForm extends Form implements ItemStateListener, CommandListener {

    private Display display;
    private ExerciseData exercise;
    private static ChoiceGroup curveGroup;

    private static ChoiceGroup gridGroup;

   private static final Command saveCommand = new Command(Strings.getString(86), Command.BACK, 1);
    /**
     * Stored record: bytes 0 to 6 are 0 or 1 for each curve slot, and byte 7 is the entry index
     * chosen in the grid group.
     */
    private static byte[] features = {1, 1, 1, 1, 1, 1, 0, 0};
    public static boolean[] settingList = {true, true, true, true, true, true, true};
    public static boolean[] settingEnabled = {true, false, false, false, false, false, true};

    /**
     * RecordStore where the settings are saved.
     */
    private static RecordStore db;

    public SettingsForm(Displayable previous, ExerciseData exercise) {

        super(Strings.getString(23));
        // Rebuilt on each construction because the sensor checks below set entries to true; slots
        // 0, 5 and 6 end up enabled whatever the sensors.
        settingEnabled = new boolean[] {true, false, false, false, false, false, true};
        curveGroup = new ChoiceGroup(Strings.getString(132), Choice.MULTIPLE, new String[0], null);
        gridGroup = new ChoiceGroup(Strings.getString(123), Choice.EXCLUSIVE, new String[0], null);
        this.exercise = exercise;

        curveGroup.append(Strings.getString(63), null);
        gridGroup.append(Strings.getString(63), null);

        if (exercise.hasAltitudeSensor()) {
            curveGroup.append(Strings.getString(14), null);
            gridGroup.append(Strings.getString(14), null);
            settingEnabled[1] = true;
        }

        if (exercise.hasSpeedSensor()) {
            curveGroup.append(Strings.getString(134), null);
            gridGroup.append(Strings.getString(134), null);
            settingEnabled[2] = true;
        }

        if (exercise.hasCadenceSensor()) {
            curveGroup.append(Strings.getString(17), null);
            gridGroup.append(Strings.getString(17), null);
            settingEnabled[3] = true;
        }

        if (exercise.hasPowerSensor()) {
            curveGroup.append(Strings.getString(111), null);
            gridGroup.append(Strings.getString(111), null);
            settingEnabled[4] = true;
        }

        curveGroup.append(Strings.getString(68), null);
        settingEnabled[5] = true;

        // The last curve entry differs by monitor type but fills slot 6 in both cases.
        if (ExerciseData.monitorType.startsWith("AXN")) {
            curveGroup.append(Strings.getString(66), null);
        } else {
            curveGroup.append(Strings.getString(137), null);
        }

        this.append(curveGroup);
        this.append(gridGroup);

        addCommand(saveCommand);
        setCommandListener(this);
        setItemStateListener(this);

        display = Merrick.display;

        try {
            db = RecordStore.openRecordStore("Curves9", true);
            // The newest record is taken to be the one whose ID is one below getNextRecordID; an
            // empty store gets the default bytes written instead.
            if(db.getNumRecords()>=1){
                int len = db.getNextRecordID();
                db.getRecord(len - 1, features, 0);
                
                // Only the seven flag bytes become settingList entries; byte 7 is used for the
                // grid group below.
                for (int i = 0; i < features.length - 1; i++) {
                    if (features[i] == 1) {
                        settingList[i] = true;
                    } else {
                        settingList[i] = false;
                    }
                }
            }
            else{
                db.addRecord(features, 0, features.length);
            }
            db.closeRecordStore();
            

            // Example: with only altitude and cadence sensors the enabled slots are 0, 1, 3, 5 and
            // 6, so group entries 0 to 4 take their flags from those slots in order.
            int k = 0;

            for (int i = 0; i < settingEnabled.length; i++) {
                if (settingEnabled[i]) {

                    curveGroup.setSelectedIndex(k, settingList[i]);
                    k++;
                }
            }
            
            try{
                // An index that does not exist in the grid group throws, and selection falls back
                // to entry 1.
                gridGroup.setSelectedIndex(features[7], true);
                Merrick.gridCurve = gridGroup.getString(features[7]);
            }catch(Exception e){
                gridGroup.setSelectedIndex(1, true);
            }
            
        } catch (Exception e) {
        }


    }

    /**
     * Handles command selection 
     */
    public void commandAction(Command command, Displayable screen) {
        try {


            if (command == saveCommand) {
                
                Merrick.gridCurve = gridGroup.getString(gridGroup.getSelectedIndex());

                int k = 0;

                // Walks the slots in order, advancing k only for enabled ones so each entry's
                // state lands in its own slot; the break stops once every entry has been matched.
                for (int i = 0; i < settingEnabled.length; i++) {
                    if (settingEnabled[i])
                    {
                        if (curveGroup.isSelected(k)) {
                            features[i] = 1;
                            settingList[i] = true;
                        } else {
                            features[i] = 0;
                            settingList[i] = false;
                        }
                        k++;
                    }
                    
                    
                    if (k == curveGroup.size()) {
                        break;
                    }
                }
                
                curveGroup.getSelectedFlags(settingList);

                k=0;

                // The grid group has entries only for slots 0 to 4, hence two fewer slots; the
                // index of the selected entry is stored in byte 7.
                for (int i = 0; i < settingEnabled.length-2; i++) {
                    
                    if (settingEnabled[i])
                    {
                        if (gridGroup.isSelected(k)) {
                            features[7] = (byte)k;
                        }
                        k++;
                    }
                    
                    
                    if (k == gridGroup.size()) {
                        break;
                    }
                }
                


                // Replaces the newest record instead of adding another; the constructor adds one
                // when the store is empty.
                db = RecordStore.openRecordStore("Curves9", true);
                int len = db.getNextRecordID();
                db.deleteRecord(len - 1);
                db.addRecord(features, 0, features.length);
                db.closeRecordStore();

                // A new chart is built and shown after the record is written.
                Merrick.chart = new ChartCanvas();
                display.setCurrent(Merrick.chart);
            }


        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Not used 
     */
    public void itemStateChanged(Item item) {
    }
}

/*
 * Edits a mode and a unit choice and stores them, together with WindChillCanvas's current
 * temperature and speed, as a four-byte record. The choice groups and settings are static, so the
 * static saveSettings and getUnitSetting work on whichever form was built last. labelToCode and
 * codeToLabel map mode labels to codes 1 and 2 and unit labels to codes 3 to 9, and each undoes
 * the other for those codes.
 */
import com.nokia.mid.appl.pols.Strings;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;

/**
 * Wind chill calculator mode and unit settings are managed here.
 */
public class SettingsForm2 extends Form implements ItemStateListener, CommandListener {
    private Display display;
    public static Displayable returnScreen;
    private static ChoiceGroup unitGroup;
    private static ChoiceGroup modeGroup;

    private static final Command saveCommand = new Command(Strings.getString(86),Command.BACK,1);

    /**
     * Byte order is mode, unit, temperature, speed; the defaults give mode 1 and unit 3, the first
     * entry of each group.
     */
    private static byte[] settingsBytes = {1,3,1,1};
    private static RecordStore recordStore;

    static String storeName = "WindChillUnitMemory1";

    public static int modeSetting = 1;
    public static int unitSetting = 3;
    public static int temperatureSetting = 1;
    public static int speedSetting = 1;

    public SettingsForm2(Display disp, Displayable source) {
        super(Strings.getString(145));

        unitGroup = new ChoiceGroup(Strings.getString(150), ChoiceGroup.EXCLUSIVE, new String[0], null);
        modeGroup = new ChoiceGroup(Strings.getString(140), ChoiceGroup.EXCLUSIVE, new String[0], null);

        returnScreen = source;
        this.display = disp;

        // The order of appends fixes the index rule: a mode's index is its code minus 1 and a
        // unit's index is its code minus 3, matching labelToCode.
        modeGroup.append(Strings.getString(19),null);
        modeGroup.append(Strings.getString(54),null);
        append(modeGroup);

        unitGroup.append(Strings.getString(76),null);
        unitGroup.append(Strings.getString(72),null);
        unitGroup.append(Strings.getString(73),null);
        unitGroup.append(Strings.getString(82),null);
        unitGroup.append(Strings.getString(62),null);
        unitGroup.append(Strings.getString(75),null);
        unitGroup.append(Strings.getString(61),null);
        
        append(unitGroup);

        addCommand(saveCommand);
        setCommandListener(this);
        setItemStateListener(this);

        try {
            recordStore = RecordStore.openRecordStore(storeName,true);
            if (recordStore.getNumRecords()>=1) {
                int record = recordStore.getNextRecordID();

                // The newest record is read straight into the static defaults array; if this
                // throws, the catch leaves both groups at their first entries.
                recordStore.getRecord(record-1,settingsBytes,0);

                modeSetting = settingsBytes[0];
                unitSetting = settingsBytes[1];
                temperatureSetting = settingsBytes[2];
                speedSetting = settingsBytes[3];
                modeGroup.setSelectedIndex(labelToCode(codeToLabel(modeSetting))-1,true);
                // unit codes start at 3
                unitGroup.setSelectedIndex(labelToCode(codeToLabel(unitSetting))-1-2,true);
            } else {
                recordStore.addRecord(settingsBytes,0,settingsBytes.length);
            }
            recordStore.closeRecordStore();
            
        } catch (Exception e) {
        
        }
      
    }

    public void commandAction(Command c, Displayable s) {
        if (c == saveCommand) {
            saveSettings();
            display.setCurrent(returnScreen);
        }
    }
    
    public static int getUnitSetting()
    {
    	return unitSetting;
    }

    public void itemStateChanged(Item s) {
    }
    

    /**
     * Compares against each label in turn and returns the first match, so two identical strings
     * would resolve to the lower code; an unknown label gives 0.
     */
    public static int labelToCode(String label) {
        if (label.equals(Strings.getString(19))) {
       	    return 1;
        }
        if (label.equals(Strings.getString(54))) {
            return 2;
        }
        if (label.equals(Strings.getString(76))) {
            return 3;
        }
        if (label.equals(Strings.getString(72))) {
            return 4;
        }
        if (label.equals(Strings.getString(73))) {
            return 5;
        }
        if (label.equals(Strings.getString(82))) {
            return 6;
        }
        if (label.equals(Strings.getString(62))) {
            return 7;
        }
        if (label.equals(Strings.getString(75))) {
            return 8;
        }
        if (label.equals(Strings.getString(61))) {
            return 9;
        }
        return 0;
    }


  public static void saveSettings() {
    try {                         
           // Reads the groups of the most recently built form; if none has been built they are
           // null, and the exception is caught and printed.
           modeSetting = labelToCode(modeGroup.getString(modeGroup.getSelectedIndex()));
            unitSetting = labelToCode(unitGroup.getString(unitGroup.getSelectedIndex()));
         
         	System.out.println("valittu radiobutton=" + modeGroup.getLabel());	
            
         settingsBytes[0] = (byte)modeSetting;
         settingsBytes[1] = (byte)unitSetting;
         // The byte cast keeps only the low eight bits, so values outside -128 to 127 wrap; for
         // example 200 is stored as -56.
         settingsBytes[2] = (byte)WindChillCanvas.getTemperature();
         settingsBytes[3] = (byte)WindChillCanvas.getSpeed();
         
         recordStore = RecordStore.openRecordStore(storeName,true);
         // The newest record is deleted before the new one is added, so getNextRecordID minus one
         // then finds the new bytes; an empty store makes the delete throw and nothing is written.
         recordStore.deleteRecord(recordStore.getNextRecordID()-1);
         recordStore.addRecord(settingsBytes,0,settingsBytes.length);
         recordStore.closeRecordStore();
         
        } catch (Exception e)
        {
        	e.printStackTrace();
        }
       }


 public static String codeToLabel(int unitCode) {
    String unit = "";
   
    // Codes outside 1 to 9 match no case and return the empty string.
    switch (unitCode) {
        case 1:
            unit += Strings.getString(19); 
            break;
        case 2:
            unit += Strings.getString(54);  
            break;
        case 3:
            unit += Strings.getString(76);
            break;
        case 4:
            unit += Strings.getString(72);
            break;
        case 5:
             unit += Strings.getString(73);
             break;
        case 6:
            unit += Strings.getString(82);
            break;
        case 7:
            unit += Strings.getString(62); 
            break;
        case 8:
            unit += Strings.getString(75); 
            break;
        case 9:
            unit += Strings.getString(61); 
            break;    
            
        }

      return unit;
    }

}

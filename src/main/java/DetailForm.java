/*
 * Shows a one-item form whose label and text are picked by a level from 1 to 9, and on the info
 * command builds a second form listing figures from an OptimizerStore. Both forms use this object
 * as command listener, so commandAction handles commands from either screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.pols.Strings;

public class DetailForm extends Form implements CommandListener {

    private Display display;
    /**
     * backCommand and okCommand share label and type but are separate objects; commandAction tells
     * them apart by reference, so back on the details form shows this form again while ok on this
     * form leaves.
     */
    private static final Command backCommand = new Command(Strings.getString(15),
			Command.BACK, 1);      
    private static final Command okCommand = new Command(Strings.getString(15),
			Command.BACK, 1);
    /**
     * Despite the name, this OK-type command on the details form returns straight to returnScreen.
     */
    private static final Command cancelCommand = new Command(Strings.getString(86),
			Command.OK, 1);
    private static final Command infoCommand = new Command(Strings.getString(65),
			Command.OK, 1);
    
    StringItem detailItem;
    OptimizerStore detailData;
    private String title;
    private Displayable returnScreen;
	
	public DetailForm(final Display display, final Displayable returnScreen, 
			                String level, String name, OptimizerStore data) {
		super (name);
		
		this.title = name;
	    this.display = display;
	    this.returnScreen = returnScreen;
	    
	    detailItem = new StringItem(" ", " ");
	    append(detailItem);
	    
	    // A non-numeric level throws NumberFormatException; values outside 1 to 9 match no case
	    // and leave the single-space label and text.
	    int levelInt = Integer.parseInt(level);
	    
	    // set correct text
	    this.detailData = data;
	    
	    switch (levelInt) {
	    case 1: 
	    	detailItem.setLabel(Strings.getString(87));
	    	detailItem.setText(Strings.getString(96));
	    	break;
	    case 2: 
	    	detailItem.setLabel(Strings.getString(88));
	    	detailItem.setText(Strings.getString(97));
	    	break;
	    case 3: 
	    	detailItem.setLabel(Strings.getString(89));
	    	detailItem.setText(Strings.getString(98));
	    	break;
	    case 4: 
	    	detailItem.setLabel(Strings.getString(90));
	    	detailItem.setText(Strings.getString(99));
	    	break;
	    case 5: 
	    	detailItem.setLabel(Strings.getString(91));
	    	detailItem.setText(Strings.getString(100));
	    	break;
	    case 6: 
	    	detailItem.setLabel(Strings.getString(92));
	    	detailItem.setText(Strings.getString(101));
	    	break;
	    case 7: 
	    	detailItem.setLabel(Strings.getString(93));
	    	detailItem.setText(Strings.getString(102));
	    	break;
	    case 8: 
	    	detailItem.setLabel(Strings.getString(94));
	    	detailItem.setText(Strings.getString(103));
	    	break;
	    case 9: 
	    	detailItem.setLabel(Strings.getString(95));
	    	detailItem.setText(Strings.getString(104));
	    	break;		
	    }
	    
	    addCommand(okCommand);
	    addCommand(infoCommand);
	    setCommandListener(this);
	    
	}
	
	
	public void commandAction(final Command command, final Displayable nextDisplayable) {

		if (command == backCommand) {
			display.setCurrent(this);
		}
		if (command == okCommand || command == cancelCommand) {
   		   	display.setCurrent(returnScreen);
		}
		if (command == infoCommand) {
			// The details form is rebuilt on each info press, so it shows detailData as it is at
			// that moment.
			Form details = new Form(title);
			details.addCommand(backCommand);
			details.addCommand(cancelCommand);
			details.setCommandListener(this);
			// Each entry's placeholders are filled with the store's values, giving one line per
			// figure.
			details.append(Strings.getString(120, detailData.getCountString()) +"\n");
			details.append(Strings.getString(108, detailData.getValueString()) + "\n");
			details.append(Strings.getString(135, detailData.getRestString()) + "\n");
			
			display.setCurrent(details);
		}
		
		
	}

}

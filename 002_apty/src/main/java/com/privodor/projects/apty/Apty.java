/*
 * Builds each screen of the app on demand and hands it to the display: a main screen showing the
 * application properties, a list of operations, a settings form and a timed practice canvas. The
 * screens move between each other through anonymous command listeners, which call show with a
 * freshly built screen, so no screen is cached or reused. Every label is looked up in Config
 * resources, and the user's choices are read from and written to Config settings. Those settings
 * stay in memory until exitApp writes them back to storage.
 */
package com.privodor.projects.apty;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Apty extends MIDlet implements CommandListener { 
private Command loadCommand;

private Command exitCommand;

	public Apty() {
		// Creating Config loads the stored settings as a side effect. loadResource is an instance
		// method, so the object is needed here, and it must run before any getResource call below,
		// otherwise the command labels would be null.
		Config config = new Config();
		/* Set current language to english. */
		config.loadResource("eng");
		
		/* Commands used for Main Screen Navigation */
		loadCommand = new Command(Config.getResource("Load"), Command.SCREEN, 0);
		// Kept as fields so that createMainMenu can attach them. The main menu's listener tells
		// them apart by comparing labels, not object identity.
		exitCommand = new Command(Config.getResource("Exit"), Command.EXIT, 0);
	}
	
    /**
     * destroyApp saves nothing, so this is the only path that persists settings changed through
     * the operation list or the config form.
     */
    public final void exitApp() {
        Config.saveSettings();
        notifyDestroyed();
    }
    /**
     * Builds a new main menu on every start or resume, because pauseApp keeps no screen state.
     */
    public final void startApp() {
        show(createMainMenu());
    }
    public final void pauseApp() {}
    public final void destroyApp(boolean unconditional) {}

	/**
	 * None of the screens built here register the MIDlet itself as their listener; each installs
	 * its own anonymous listener, so this method only prints a trace.
	 */
	public final void commandAction(Command arg0, Displayable arg1) {
		System.out.println("form event................");
	}

	/**
	 * Every screen change in this class goes through this method.
	 */
	private void show(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    /**
     * If the icon or a property fails to load, an alert is shown, but the form is still returned
     * with whatever items were appended before the failure.
     */
    private Form createMainMenu() {
        final Form f = new Form(Config.getResource("Apty"));
        try {
            // getAppProperty supplies the icon path from the application descriptor;
            // Image.createImage throws when the path is null or the resource is missing, which
            // lands in the catch below.
            Image aptyhead = Image.createImage(getAppProperty("MIDlet-Icon"));
            f.append(new ImageItem(Config.getResource("domain"), aptyhead, ImageItem.LAYOUT_CENTER, "Apty"));
            // The leading newline places each property on its own line beneath the image.
            f.append(new StringItem("", "\n" + getAppProperty("MIDlet-Name")));
            f.append(new StringItem("", "\n" + getAppProperty("MIDlet-Version")));
            f.append(new StringItem("", "\n" + getAppProperty("MIDlet-Vendor")));
            f.addCommand(loadCommand);
            f.addCommand(exitCommand);
            f.setCommandListener(new CommandListener() {
                public final void commandAction(Command c, Displayable d) {
                    // Load is recognised by its localised label; any other command on this form,
                    // which can only be Exit, ends the application.
                    if (c.getLabel().equals(Config.getResource("Load"))) {
						show(createOperationList());
                    } else exitApp();
                }
            }); 
        } catch (Exception e) {
            show(createAlert(Config.getResource("SYS_ERR"), e.toString()));
        }
        return f;
    }
	/**
	 * A FOREVER timeout keeps the alert on screen until the user dismisses it, instead of letting
	 * it close after the default delay.
	 */
	public static Alert createAlert(String title, String text) {
        Alert e = new Alert(title, text, null, AlertType.INFO);
        e.setTimeout(Alert.FOREVER);
        return e;
    }
    private List createOperationList() {

        // The order of the appended items fixes the opcode. Index 0..8 matches op0.png..op8.png
        // and the values tested in createPracticeCanvas, createConfigForm and QuizCanvas; for
        // example, index 2 (multiply) is opcode 2. Reordering the items changes which operation
        // each stored setting selects.
        final List list = new List(Config.getResource("OPLIST_TITLE"), List.IMPLICIT);
        try {
            // These commands are held in finals so the listener below can compare them by identity
            // rather than by label.
            final Command select = new Command(Config.getResource("Practice"), Command.OK, 0); 
            final Command config = new Command(Config.getResource("Config"), Command.OK, 1); 
            final Command help = new Command(Config.getResource("Help"), Command.OK, 2); 
            final Command exit = new Command(Config.getResource("Exit"), Command.EXIT, 0); 
            
            list.addCommand(select);
            list.addCommand(config);
            list.addCommand(help);
            list.addCommand(exit);
            // IMG_DIR is a path prefix that is joined directly with the opN.png file names.
            String imgDir = Config.getResource("IMG_DIR");
            list.append(Config.getResource("add"), Image.createImage(imgDir+"op0.png"));
            list.append(Config.getResource("subtract"), Image.createImage(imgDir+"op1.png")); 
            list.append(Config.getResource("multiply"), Image.createImage(imgDir+"op2.png"));
            list.append(Config.getResource("divide"), Image.createImage(imgDir+"op3.png")); 
            list.append(Config.getResource("percent"), Image.createImage(imgDir+"op4.png")); 
            list.append(Config.getResource("square"), Image.createImage(imgDir+"op5.png"));
            list.append(Config.getResource("sqroot"), Image.createImage(imgDir+"op6.png"));
            list.append(Config.getResource("cubes"), Image.createImage(imgDir+"op7.png"));
            list.append(Config.getResource("power"), Image.createImage(imgDir+"op8.png"));
            // Preselects the last chosen operation. The stored value must parse as an int in 0..8;
            // otherwise parseInt or setSelectedIndex throws, the catch shows an alert, and the
            // listener setup below is skipped.
            list.setSelectedIndex(Integer.parseInt(Config.getSetting("defaultOperation")), true);
            list.setCommandListener(new CommandListener() {
                public final void commandAction(Command cmd, Displayable i) {
                    // In an IMPLICIT list, pressing select fires List.SELECT_COMMAND, so both that
                    // and the explicit Practice command start a practice session.
                    if ((cmd == select || cmd == List.SELECT_COMMAND)) {
                    	int opcode = list.getSelectedIndex();
                    	try {
                    		// The index must be stored before the canvas is built, because
                    		// createPracticeCanvas and QuizCanvas read the operation back from the
                    		// defaultOperation setting rather than taking it as an argument.
                    		Config.putSetting("defaultOperation", "" + opcode);                    			
                    		show(createPracticeCanvas());                    		
                    	}
                        catch (Exception e) { 
                        	show(createAlert(Config.getResource("SYS_ERR"), e.toString())); 
                        } 
                    } else if (cmd == exit) {
                        exitApp();     
                    } else if (cmd == config) {
                    	show(createConfigForm());
                    }
                    // The commands are distinct objects, so at most one branch in this listener
                    // fires for a given press.
                    if(cmd== help){
                    	show(createAlert(Config.getResource("Help"),Config.getResource("userguide")));
                    }
                }
            }); 
        } catch (Exception e) { 
        	show(createAlert(Config.getResource("SYS_ERR"), e.toString())); 
        } 

        return list;
    }

	/**
	 * Returns the QuizCanvas Screen, or null for operations without practice support
	 */
    private Canvas createPracticeCanvas() {

        Canvas c = null;
        // Opcodes 3, 4 and 6 only raise the trialheading alert. Any other value builds a
        // QuizCanvas, whose constructor starts its repaint timer at once.
        int opcode = Integer.parseInt(Config.getSetting("defaultOperation"));
        switch(opcode){
	        case 3:
	        case 4:
	        case 6:
	        	show(createAlert(Config.getResource("trialheading"),Config.getResource("trialcopy")));
	        	break;
	        default: 
	            final QuizCanvas qc = new QuizCanvas();
	            // The listener below matches these three commands by their localised labels.
	            qc.addCommand(new Command(Config.getResource("Correct"), Command.EXIT, 0));
	            qc.addCommand(new Command(Config.getResource("Oper"), Command.OK, 1));
                qc.addCommand(new Command(Config.getResource("Config"), Command.OK, 2));

	            qc.setCommandListener(new CommandListener(){
	            	public final void commandAction(Command command, Displayable arg1) {
	                    if(command.getLabel().equals(Config.getResource("Config"))) {
	                    	// The timer must be stopped before leaving, or it keeps repainting
	                    	// this canvas in the background. Every new canvas starts its own
	                    	// timer.
	                    	qc.stopTimer();
	                        show(createConfigForm());
	                    }	                   
	                    if(command.getLabel().equals(Config.getResource("Oper"))) {
	                    	qc.stopTimer();
	                        show(createOperationList());
	                    }
		                if(command.getLabel().equals(Config.getResource("Correct"))) {
			                // Counts at most one correct answer per question. QuizCanvas clears
			                // answered when it shows a new question, and the first test keeps
			                // correctCount from exceeding questionCount. For example, after 3
			                // questions all marked correct, further presses do nothing until the
			                // next question is shown.
			                if(qc.questionCount>qc.correctCount && !qc.answered){
			                    qc.answered = true;						                		
			                    qc.correctCount++;
			                }
		                }
	                }
	            });
	            c = qc;
        }
        return c;
    }

    private Form createConfigForm() {

        // Only the controls relevant to the stored operation are appended, yet the Set handler
        // saves every control. Controls that were not shown still hold the values they were built
        // with, so their settings are written back as they were, with gauge values clamped to
        // 0..6.
        Form form = new Form(Config.getResource("Conf"));
        try {         	
            // The interactive gauge runs from 0 to 6. QuizCanvas uses it for a timer period of
            // 300*(value+1) ms, so 0 gives 300 ms and 6 gives 2100 ms.
            final Gauge waitTime = new Gauge(Config.getResource("waitTime"), true, 6, Integer.parseInt(Config.getSetting("waitTime")));
            form.append( waitTime );
            Command setCommand = new Command(Config.getResource("Set"), Command.OK, 0); 
            Command backCommand = new Command(Config.getResource("Back"), Command.BACK, 1); 
            form.addCommand(setCommand);
            form.addCommand(backCommand);
            // This value is the digit count passed to Config.randomWithDigits for addition and
            // subtraction; for example, 2 yields operands from 10 to 99.
            final Gauge numDigits = new Gauge(Config.getResource("Digits"), true, 6, Integer.parseInt(Config.getSetting("numDigits")));
            final ChoiceGroup addSubOpt = new ChoiceGroup(Config.getResource("addsub"), Choice.MULTIPLE);
            addSubOpt.append(Config.getResource("incremental"), null);
            // Boolean settings are stored as the literal strings "true" and "false" and are
            // compared as strings everywhere they are read.
            addSubOpt.setSelectedIndex(0, Config.getSetting("incremental").equals("true"));
            final ChoiceGroup multOpt = new ChoiceGroup(Config.getResource("multdiv"), Choice.MULTIPLE);
            multOpt.append(Config.getResource("factors"), null);   
            multOpt.setSelectedIndex(0, Config.getSetting("factors").equals("true"));
            multOpt.append(Config.getResource("random"), null);                    	            
            multOpt.setSelectedIndex(1, Config.getSetting("random").equals("true"));
            // NUMERIC fields capped at 4 characters hold the range bounds for operands and for the
            // sequential walk in QuizCanvas.
            final TextField lhs1 = new TextField(Config.getResource("lhs1"), Config.getSetting("lhs1"), 4, TextField.NUMERIC);
            final TextField lhs2 = new TextField(Config.getResource("lhs2"), Config.getSetting("lhs2"), 4, TextField.NUMERIC);
            final TextField rhs1 = new TextField(Config.getResource("rhs1"), Config.getSetting("rhs1"), 4, TextField.NUMERIC);
            final TextField rhs2 = new TextField(Config.getResource("rhs2"), Config.getSetting("rhs2"), 4, TextField.NUMERIC);
            final TextField rot_base = new TextField(Config.getResource("rot_base"), Config.getSetting("rot_base"), 4, TextField.NUMERIC);
			int opcode = Integer.parseInt(Config.getSetting("defaultOperation"));       
            // Opcodes 4 and 6 only raise the trial alert, so for them the form shows just the
            // wait-time gauge.
            switch(opcode){
            
            case 0: case 1:
                form.append( numDigits );
                form.append( addSubOpt );
                break;

            case 2: case 3: case 8: //Multiplication, Division & POW Operation
                form.append( multOpt );
                form.append( lhs1); 
                form.append( lhs2);
                form.append( rhs1 );
                form.append( rhs2 );                    			                    		
				form.append( rot_base );
                break;
            case 5: case 7:
            	form.append( multOpt );
                form.append( lhs1); 
                form.append( lhs2);
                form.append( rot_base );
                break;
            case 4:
            case 6:
	        	show(createAlert(Config.getResource("trialheading"),Config.getResource("trialcopy")));
	        	break;
            }
            form.setCommandListener(new CommandListener() {
                public final void commandAction(Command cmd, Displayable i) {
                // Set copies every control into the in-memory settings, which are persisted only
                // on exit. It then opens a new practice canvas, whose constructor reads the new
                // values. Concatenating isSelected gives "true" or "false", matching the string
                // comparisons elsewhere.
                if(cmd.getLabel().equals(Config.getResource("Set"))){
                    	Config.putSetting("waitTime", ""+waitTime.getValue());
                    	Config.putSetting("numDigits", ""+numDigits.getValue());
                    	Config.putSetting("incremental", ""+addSubOpt.isSelected(0));
                    	Config.putSetting("factors", ""+multOpt.isSelected(0));
                    	Config.putSetting("random", ""+multOpt.isSelected(1));
	                	Config.putSetting("lhs1", ""+lhs1.getString());
	                	Config.putSetting("lhs2", ""+lhs2.getString());
	                	Config.putSetting("rhs1", ""+rhs1.getString());
	                	Config.putSetting("rhs2", ""+rhs2.getString());
	                	Config.putSetting("rot_base", ""+rot_base.getString());

                    	show(createPracticeCanvas());
                    }
                    // Back rebuilds the operation list, which preselects the stored operation
                    // again.
                    if( cmd.getLabel().equals(Config.getResource("Back")) ) {
                       show(createOperationList());
                    }
                }
            });
        } catch (Exception e) { 
	        show(createAlert(Config.getResource("SYS_ERR"), e.toString())); 	        
	    } // catch

        return form;
    }
}

/*
 * Shows the verses of an 18-chapter text one chapter/sloka position at a time, keeps a list of
 * favorite positions, and sends user feedback, all as MIDP screens. Verse text comes from a
 * bundled resource named slokaPath + view + "_" + chapter + "_" + label, except in the "f" build,
 * where a background thread POSTs that path and postRequest later swaps in the reply. The current
 * position lives in shared instance fields (chapter, sloka, slokaLabel, verseText, viewType,
 * fresh) that navigate, loadVerse, buildVerseForm and the command listeners all read and
 * overwrite. startApp must run first, because it loads the UserPrefs values and buildType that
 * nearly every screen reads. The static getXxx(Project) helpers at the end let the anonymous
 * listeners reach the outer instance's private members.
 */
package com.privodor.projects.Gita;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Project extends MIDlet {
	
	
   /**
    * Both are set only by splashForm, whose listener treats every command alike and opens the main
    * menu.
    */
   private Command loadCommand;
   private Command backCommand;
   /**
    * Cancelled in pauseApp and exitApp; startApp makes a fresh one on resume, because a cancelled
    * java.util.Timer cannot schedule again.
    */
   public Timer timer = new Timer();
   /**
    * Lets startApp tell a first start, which loads resources, from a resume, which only restores
    * the screen.
    */
   boolean paused = false;
   /**
    * The screen last passed to setScreen, shown again by startApp after a pause.
    */
   Displayable current;
   /**
    * Index last chosen in the main menu, so a rebuilt menu reselects the same entry.
    */
   int selectedIndex;
   public UserPrefs bundle;
   /**
    * Read from the "build" value in startApp. "f" switches verse loading to HTTP, its first char
    * picks the TokenTable row of view commands, and 'd' or 'e' hide the set-default-view command.
    */
   static String buildType;
   /**
    * Prefix of every verse path, e.g. "/full/t_2_25" for view t, chapter 2, sloka 25.
    */
   static String slokaPath = "/full/";
   /**
    * Number of slokas per chapter, indexed by chapter-1. For example, chapter 2 has 72, so
    * navigate wraps from 72 back to 1 there.
    */
   static int[] slokaCounts = {46, 72, 43, 42, 29,
                                       47, 30, 28, 34, 42,
                                       55, 20, 35, 27, 20,
                                       24, 28, 78};
   // {chapter, first, last} groups of slokas that are shown together
   static int[][][] slokaRanges = {{{1, 16, 18}, {1, 21, 22}, {1, 32, 35}, {1, 37, 38}}, {{2, 42, 43}}, {{5, 8, 9}, {5, 27, 28}},
            {{6, 11, 12}, {6, 13, 14}, {6, 20, 23}}, {{10, 4, 5}, {10, 12, 13}},
            {{11, 10, 11}, {11, 26, 27}, {11, 41, 42}}, {{12, 3, 4}, {12, 6, 7}, {12, 13, 14}, {12, 18, 19}},
            {{13, 1, 2}, {13, 6, 7}, {13, 8, 12}}, {{14, 22, 25}}, {{15, 3, 4}},
            {{16, 1, 3}, {16, 11, 12}, {16, 13, 15}}, {{17, 5, 6}, {17, 26, 27}}, {{18, 51, 53}}};
   /**
    * Record store holding one "view_chapter_sloka" string per favorite.
    */
   private String favStoreName = "_FAV_RMS";
   /**
    * Static, and shared by favoritesForm, the add-to-favorites command and the delete listener
    * through getFavStore, so it refers to whichever store was opened last.
    */
   private static RecordStore favStore = null;
   String imageDir;
   /**
    * Name of the record store that activationForm creates once a code matches.
    */
   private String activationStoreName = "_12wff";
   /**
    * Shared between the feedback wait form and the forms postRequest builds, so whichever is
    * assigned last is what getErrorForm returns.
    */
   private Form errorForm;
   /**
    * One-char view code, e.g. 's', 't' or 'm', taken from the first char of the defaultView
    * preference.
    */
   char viewType;
   /**
    * Current chapter, 1 to 18. Used as chapter-1 to index slokaCounts.
    */
   int chapter;
   /**
    * Current sloka number. After a range is shown it holds the range's last sloka, e.g. 18 for
    * "16-18".
    */
   int sloka;
   /**
    * Text shown by the next verse form, or "" while an HTTP load is pending.
    */
   String verseText = "";
   /**
    * Either a single number such as "25" or a range such as "16-18", as returned by
    * findSlokaRange; it forms the last part of the verse path.
    */
   String slokaLabel = "";
   /**
    * In the "f" build, true makes buildVerseForm show the wait screen and start a load.
    * postRequest sets it false before rebuilding the form with the received text, and
    * buildVerseForm sets it true again at its end.
    */
   boolean fresh = true;


   /**
     Sets the passed screen as the <code>Display</code>'s current Displayable. 
    */
   public final void setScreen(Displayable s){
     // current is kept in step so that a resume after pauseApp shows this same screen.
     Display.getDisplay(this).setCurrent(s);
   	 current = s;
   }//setScreen
   
   
   
   /**
     Displays a screen while the HTTP thread is loading a sloka.
    */
    public final Displayable waitScreen(){
      // Calling navigate here starts the load. In the "f" build it returns "" at once, and
      // postRequest later replaces this form with the verse form.
      Form form = new Form("");
      form.append(new StringItem(UserPrefs.getValue("HTTP_WAIT_MSG"),""));
      verseText = this.navigate(""+UserPrefs.prefs.get("defaultView"), '+');
      return form;
   }//waitScreen
   
   
   /**
     * Begin running the Midlet
     */
    public final void startApp(){
	   // Only the first start loads the property values; a resume keeps them.
	   if(!paused){
           bundle = new UserPrefs();
		   // The values must be loaded before any screen is built, because every label, the build
		   // type and the image directory come from them.
		   UserPrefs.values = bundle.parseProperties("/eng.props");
           buildType = UserPrefs.getValue("build");
           imageDir = UserPrefs.getValue("IMG_DIR");
           try{
             // If building the menu throws, the activation form is shown in its place.
             setScreen(mainMenu());
           }catch(Exception e){
             setScreen(activationForm());
           }//catch
		}else{
           // A new Timer is needed because pauseApp cancelled the old one.
           timer =  new Timer();
           setScreen(current);
        }//else
   }//startApp
   
   
   
   /**
     * Start the optional pause functionality of Gita Midlet
     */
    public final void pauseApp(){
	   paused = true;
       // Stops any scheduled tasks while paused; startApp creates a new timer on resume.
       timer.cancel();
       notifyPaused();
   }//pauseApp
   
   
   
   /**
     *  in case PROJECT to destroyed prematurely.
    * @param unconditional If <CODE>true</CODE> then the MIDlet must cleanup and release all resources.     
    */
   public final void destroyApp(boolean unconditional){
       notifyDestroyed();
   }//destroyApp
   
   /**
    * Exits the Gita MIDlet
    */
   public final void exitApp(){
       timer.cancel();
       // Saved as chapter_label, e.g. "2_25" or "1_16-18". Main menu entry 4 splits this back on
       // the first '_' to resume there.
       UserPrefs.prefs.put("lastVisitedSloka",this.chapter+"_"+this.slokaLabel);
       // Persists the preference table, including the position just stored, before the MIDlet
       // ends.
       UserPrefs.savePrefs();
	   this.notifyDestroyed();
   }//exitApp
   
   
   
   /**
     * Presents an activation form that shows a generated code and
	 * accepts the activation code.
	 * A valid code creates the activation record store.
    */
  private Form activationForm(){
    Form form = new Form("");
    // Final so the anonymous listener can hold it; the same client that generated the code is used
    // to check the entry.
    final CodeClient codeClient = new CodeClient();
	String encodedStr = codeClient.generateCode();
    // Shows the generated code next to the field where the matching activation code is typed.
    form.append(new StringItem(UserPrefs.getValue("encodedstr"), encodedStr));
    // Up to 10 characters of any kind.
    final TextField codeField = new TextField(UserPrefs.getValue
   	                                ("txtActCode"),"",10, TextField.ANY);                                 
    form.append(codeField);
    final Command goCommand = new Command(UserPrefs.getValue("go"), Command.OK, 0);
    final Command exitCommand = new Command(UserPrefs.getValue("Exit"), Command.EXIT, 1);
    form.addCommand(goCommand);
    form.addCommand(exitCommand);
    // The private final fields copy the captured locals so commandAction uses exactly these
    // command and field objects.
    form.setCommandListener(new CommandListener(){		
		//instance variables for the commandAction method.
		private final Command goCmd = goCommand;
        private final CodeClient client = codeClient;
        private final TextField codeBox = codeField;
		private final Command exitCmd = exitCommand;
		private final Project project = Project.this;
        public final void commandAction(Command c, Displayable d){
		  if(c == goCmd){
             // A wrong code shows the INVALID_CODE alert and leaves the form in place.
             if(client.matchesCode(codeBox.getString())){
				try{
				  // Opening with create set to true makes the store if it is missing. If record
				  // stores fail here, the RMS_NOT_SUPPORTED alert is shown and the menu is not
				  // opened.
				  RecordStore.openRecordStore(getActivationStoreName(project), true);
                  setScreen(getMainMenu(project));
                }catch(Exception err){
                  setScreen(UserPrefs.createAlert
					                 (UserPrefs.getValue("SYS_ERR"),
					                 UserPrefs.getValue("RMS_NOT_SUPPORTED")));     
                }//catch
             }//if
             else{
                setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"),
                                           UserPrefs.getValue("INVALID_CODE")));
             }//else
		  }//if
		  // Exit saves the last position through exitApp, like the menu's exit entry.
		  if(c == exitCmd) exitApp();
		}//commandAction
	});
    return form;
  }//activationForm
   
   
   /**
    * Displays the default splash screen.
    */ 
   private Form splashForm(boolean option){
       String imagefile = "";
	   String txt = "";
       String appVersion = "";
	   String vendor = "";
       try{
         // Image path is the IMG_DIR value followed by the file name.
         imagefile = imageDir+"lotusfeet.png";
	     // getAppProperty reads the MIDlet's descriptor attributes; each value is put on its own
	     // line.
	     txt = "\n"+ this.getAppProperty("MIDlet-Name");
         appVersion = "\n"+this.getAppProperty("MIDlet-Version");
         vendor = "\n"+this.getAppProperty("MIDlet-Vendor");
       }catch(Exception e){
          setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"),
                               UserPrefs.getValue("loadAppPropsFailure")));
       }
       Form form = new Form(UserPrefs.getValue("PROJECT"));	
       try{
          Image photo = Image.createImage(imagefile);
          form.append(new ImageItem(UserPrefs.getValue("domain"), photo,
           ImageItem.LAYOUT_CENTER, "PROJECT"));	
          form.append(new StringItem("", txt));
          form.append(appVersion);
          form.append(vendor);
          loadCommand = new Command(UserPrefs.getValue("Load"), Command.SCREEN, 0);
          form.addCommand(loadCommand);
          // With option false the form gets a back command. With option true, as from main menu
          // entry 8, it shows the two wait texts instead.
          if(!option){
            backCommand = new Command(UserPrefs.getValue("back"), Command.BACK, 1);
            form.addCommand(backCommand);
		  }else{
		     form.append(new StringItem("","\n"+UserPrefs.getValue("WAIT_HDR") ));
             form.append(new StringItem("","\n"+UserPrefs.getValue("WAIT_MSG") ));
		  }//else
          //instance variables for the commandAction method.
		  final Project project = Project.this;
          // Any command on this form, load or back, opens the main menu.
          form.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable d){
                 setScreen(getMainMenu(project));
            }//commandAction
          });
        }catch(Exception ioe){
            setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"),ioe.toString()));
        }
       return form;
   }//splashForm
   
   
   
   /**
    * Displayed by this to present different modes for operation.
    * The modes can be a combination of selective and random operations.
    */
   private List mainMenu(){
 	   // IMPLICIT, so choosing an entry fires List.SELECT_COMMAND, which the listener below
 	   // handles.
 	   List Op = new List(UserPrefs.getValue("OPLIST_TITLE"), List.IMPLICIT);
       try{
	     try{
          // The order of these eleven appends must match the switch cases in commandAction, from
          // case 0 for the first entry to case 10 for exit.
          Op.append(UserPrefs.getValue("Operation1"),
                                Image.createImage(imageDir+"learn.png"));
          Op.append(UserPrefs.getValue("Operation2"),
		                        Image.createImage(imageDir+"quiz.png"));
          Op.append(UserPrefs.getValue("Operation3"),
		                        Image.createImage(imageDir+"search.png"));
          Op.append(UserPrefs.getValue("Operation4"),
		                        Image.createImage(imageDir+"search.png"));
          Op.append(UserPrefs.getValue("Operation5"),
		                        Image.createImage(imageDir+"search.png"));
          Op.append(UserPrefs.getValue("Operation6"),
		                        Image.createImage(imageDir+"settings.png")
								);
          Op.append(UserPrefs.getValue("Operation7"),Image.createImage(imageDir+"help.png"));
          Op.append(UserPrefs.getValue("Operation8"),Image.createImage(imageDir+"about.png"));
          Op.append(UserPrefs.getValue("Operation9"),Image.createImage(imageDir+"feedback.png"));
          Op.append(UserPrefs.getValue("Operation10"), Image.createImage(imageDir+"about.png"));
          Op.append(UserPrefs.getValue("Operation11"), Image.createImage(imageDir+"exit.png"));
         }catch(Exception e){
            setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"),
                                           UserPrefs.getValue("loadImagesFailure")));
         }
         // Restores the entry chosen last time this menu was used.
         Op.setSelectedIndex(selectedIndex, true);
         //instance variables for the commandAction method.
		 final List menuList = Op;
		 final Project project = Project.this;

         Op.setCommandListener(new CommandListener(){
             public final void commandAction(Command c, Displayable d){
                  if(c == List.SELECT_COMMAND){
                      int opnum = menuList.getSelectedIndex();
					  // Remembered so the next mainMenu call reselects this entry.
					  selectedIndex = opnum;
                      try{
                         switch(opnum){
                           case 0:setScreen(getChapterList(project));
                                  break;
                            case 1: setScreen(getFavoritesForm(project));
                                   break;
                           case 2: 
                                     // Picks and loads a random verse, then shows it.
                                     pickRandomSloka();
								     setScreen(buildVerseForm());
                                     break;
                           case 3: setScreen(getChapterSlokaForm(project));
                                   break;
                            case 4 :
                            try{
                               // Resumes at the position saved by exitApp. A missing or malformed
                               // value makes one of these steps throw, and the catch shows the
                               // INSANE_VISIT alert.
                               String result[] = UserPrefs.splitOnce((String) UserPrefs.prefs.get("lastVisitedSloka"), '_');
                               chapter = Integer.parseInt(result[0]);
                               slokaLabel = result[1];
                               // The saved "chapter_label" is appended as it is, so "2_25" in view
                               // t loads "/full/t_2_25".
                               verseText = loadVerse(slokaPath+UserPrefs.prefs.get("defaultView")+"_"+
                               UserPrefs.prefs.get("lastVisitedSloka"));
                               // For a range label such as "16-18", this sets sloka to 18, so
                               // navigate finds the same range again.
                               setSlokaFromString(slokaLabel);
                               setScreen(buildVerseForm());
                            }catch (Exception e){
                               setScreen(UserPrefs.createAlert(UserPrefs.getValue("WELCOME"),
                               UserPrefs.getValue("INSANE_VISIT")));
                            }//catch
                            break;
                            case 5: setScreen(getSettingsForm(project));
                                   break;
                            case 6: setScreen(getHelpForm(project));
                                   break;
                            case 7: setScreen(getFeedbackForm(project));
                                   break;
                            // Option true shows the splash with its wait texts and without a back
                            // command.
                            case 8: setScreen(getSplashForm(project, true));
                                   break;
                            case 9: setScreen(UserPrefs.createAlert(UserPrefs.getValue("info"),
                                   UserPrefs.getValue("excerptInfo")));
                                   break;
							case 10: exitApp();
					               break;
							default : break;
                         }//switch
                      }//try
                      catch (Exception e){
                          setScreen(UserPrefs.createAlert
					                 (UserPrefs.getValue("SYS_ERR"),
					                 e.toString()));
                      }
                  }//if
             }//commandAction
         });//inner class
       }catch(Exception e){
             setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"), e.toString()));
       }
        return Op;
   }//mainMenu
   
   
   /**
    * Picks up a randomly generated sloka from the Gita text
    */
   final void pickRandomSloka(){
		// Repeats until one random position loads without an exception.
		boolean flag = true;
        while(flag){
		   try{
              // The view is the first char of the defaultView preference.
              viewType = ((String)UserPrefs.prefs.get("defaultView")).charAt(0);
              chapter = UserPrefs.randomInt(1,18);
              // The upper bound is the chosen chapter's sloka count, e.g. 72 for chapter 2.
              sloka = UserPrefs.randomInt(1,slokaCounts[chapter-1]);
              // The label is the plain number; buildVerseForm's own navigate call later turns it
              // into a range label if the sloka falls in one.
              slokaLabel = ""+sloka;
              verseText = loadVerse(slokaPath+(viewType)+"_"+chapter+"_"+sloka);
              flag = false;
		   }catch(Exception e){
              // A failed load, such as a missing resource, just starts another random pick.
              continue;
		   }//catch
		}//while
   }//pickRandomSloka
   
   
   /**
    * Displays internal help for operation of the application.
    */
   private Form helpForm(){
       Form form = new Form("");
	   // Shows the ten values helpGuide0 to helpGuide9, one per line.
	   for(int i = 0; i < 10; i++){
          form.append(new StringItem("",UserPrefs.getValue("helpGuide"+i)));
		  form.append("\n");
	   }//for
       final Command goCommand = new Command(UserPrefs.getValue("go"), Command.OK, 0);
       form.addCommand(goCommand);
	   //instance variables for the commandAction method.
       final Project project = Project.this;
	   form.setCommandListener(new CommandListener(){
	   	 private final Command goCmd = goCommand;
         public final void commandAction(Command c, Displayable d){
             // Only the go command is added, and it returns to the main menu.
             if(c == goCmd) setScreen(getMainMenu(project));
          }//commandAction
        });
       return form;
   }//helpForm
   
   
   
   /**
    * Makes HTTP POST requests and handles the response for the
    * given destination ("feedback" or "sloka").
    */
    private void postRequest(String URL, String urlParameters, String dest){
   	  // All three are closed in the finally block, whichever step fails.
   	  HttpConnection c = null;
   	  DataInputStream is = null;
   	  DataOutputStream os = null;
   	  StringBuffer pageData = new StringBuffer();
      try {
         byte[] requestBody = null;
         // READ_WRITE because the body is written before the reply is read.
         c = (HttpConnection)Connector.open(URL, Connector.READ_WRITE);
         c.setRequestMethod(HttpConnection.POST);
         // Sent as a form-encoded POST, so the body must be name=value pairs joined by '&'.
         c.setRequestProperty("User-Agent", 
         "Profile/MIDP-1.0 Configuration/CLDC-1.0");
		 c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
         os = c.openDataOutputStream();
         // The body bytes come from String.getBytes with the platform's default encoding and are
         // written one at a time.
         requestBody = urlParameters.getBytes();
         for(int i = 0; i < requestBody.length; ++i) os.writeByte(requestBody[i]);
         is = new DataInputStream(c.openInputStream());
         int ch;
         while((ch = is.read()) > 0)  pageData.append((char) ch);
         // For feedback, a trimmed reply of exactly "1" means success and opens the main menu; any
         // other reply shows the HTTP_ERROR form.
         if(dest.equals("feedback")){
          if(pageData.toString().trim().equals("1")){
           setScreen(mainMenu());
		  }else{
               errorForm = new Form("");
			   errorForm.append(new StringItem(UserPrefs.getValue("HTTP_ERROR"),""));
			   Command errOkCommand = new Command("Ok", Command.SCREEN, 1);
			   errorForm.addCommand(errOkCommand);
			   //instance variables for the commandAction method.
			   final Project project = Project.this;
       		   errorForm.setCommandListener(new CommandListener(){
				public final void commandAction(Command c, Displayable d){
				  setScreen(getMainMenu(project));
				}//commandAction
         	  });//CommandListener
		   setScreen( errorForm);
          }//else
         }//if

        // For a sloka, a trimmed reply of exactly "0" means failure; any other reply is taken as
        // the verse text.
        if(dest.equals("sloka")){
          if(pageData.toString().trim().equals("0")){
             errorForm = new Form("");
			 errorForm.append(new StringItem(UserPrefs.getValue("HTTP_ERROR"),""));
             Command errOkCommand = new Command("Ok", Command.SCREEN, 1);

			 errorForm.addCommand(errOkCommand);
			 //instance variables for the commandAction method.
			 final Project project = Project.this;
        	 errorForm.setCommandListener(new CommandListener(){
				public final void commandAction(Command c, Displayable d){
				  setScreen(getMainMenu(project));
				}//commandAction
         	});//CommandListener
		   setScreen( errorForm);

		  }
	    else  {
            // The reply is the verse itself; trim drops whitespace around it.
            verseText = pageData.toString().trim();
            // Cleared before buildVerseForm runs, so that call builds the form from this text
            // instead of showing the wait screen and starting another load.
            fresh = false;
            setScreen(buildVerseForm());

		  }//else
         }//if
      }//try
      catch (Exception e){
           errorForm = new Form("");
           errorForm.append(new StringItem("",UserPrefs.getValue("HTTP_ERROR")));
	       final Command goCommand = new Command(UserPrefs.getValue("go"), Command.OK, 0);
           errorForm.addCommand(goCommand);
           //instance variables for the commandAction method.
           final Project project = Project.this;
	       errorForm.setCommandListener(new CommandListener(){
	       	 public final void commandAction(Command c, Displayable d){
                 setScreen(getMainMenu(project));
            }//commandAction
          });
		  setScreen(errorForm);
          pageData.append("ERROR");
          return;

	  }//catch
      finally {
         // The connection is closed before the streams; an IOException from any close is ignored.
         try{
           if (c != null) c.close();
           if (is != null) is.close();
           if (os != null) os.close();
         } catch (IOException ioe) { }
      }//finally
   }//postRequest
   
   
   
   
   /**
    * Sends MIDlet feedback to the given URL in a background thread.
    * It does this with the help of the postRequest() method
    */ 
   public final void sendFeedback(final String url, final String message){
     // Runs the POST off the UI thread, so the form shown by postRequest arrives whenever the
     // server answers.
     Thread feedback = new Thread(){
	   private final String text = message;
       private final String target = url;
	   private final Project project = Project.this;
	   public final void run(){
        try{
           StringBuffer sb = new StringBuffer();
           // Body is device=<microedition.platform>&application=GITA&message=<text>, with the
           // message text appended as typed.
           sb.append("device");
           sb.append("=");
           sb.append(System.getProperty("microedition.platform"));
           sb.append("&");
           sb.append("application");
           sb.append("=");
           sb.append("GITA");
           sb.append("&");
           sb.append("message");
           sb.append("=");
           sb.append(text);
           // The "feedback" destination makes postRequest interpret a reply of "1" as success.
           postRequestFor(project, target, sb.toString(),"feedback");
		}//try
	   catch(Exception e){
          // Any exception that escapes the request returns the user to the main menu.
          setScreen(getMainMenu(project));
		}//catch
	  }//Run
     };//Thread feedback
     feedback.start();
   }//sendFeedback
   
   
   
   /**
    * Allows the user to send Feedback in text format to
    * the developer.
    */
   private Displayable feedbackForm(){
       // Feedback is limited to 1000 characters.
       final TextBox box = new TextBox(UserPrefs.getValue
	                   ("FEEDBACK_MSG"),"", 1000, TextField.ANY);
       // Send shows the wait form and starts the background POST.
       final Command sendCommand = new Command
	                   (UserPrefs.getValue("send"), Command.OK, 0);
       final Command backCommand = new Command
	                    (UserPrefs.getValue("back"), Command.BACK, 1);
       box.addCommand(sendCommand);
       box.addCommand(backCommand);
       final Project project = Project.this;
       box.setCommandListener(new CommandListener(){
       	 private final Command sendCmd = sendCommand;
		 private final TextBox feedbackBox = box;
         public final void commandAction(Command c, Displayable d){
         if(c == sendCmd){
            // Shows a wait form before sending, so that postRequest, however soon it answers,
            // replaces it with the main menu or an error form.
            setErrorForm(project, new Form(""));
			getErrorForm(project).append(new StringItem("",UserPrefs.getValue("HTTP_WAIT")));
            setScreen(getErrorForm(project));
            // The URL comes from the FEEDBACK_URL value.
            sendFeedback(UserPrefs.getValue("FEEDBACK_URL"), feedbackBox.getString());
         }//if
         // Back is recognised by its label, since the command object is a local of this method.
         if((c.getLabel()).equals(UserPrefs.getValue("back"))) setScreen(getMainMenu(project));
         }//commandAction
       });
       return box;
   }//feedbackForm
   
   
   /**
    * Displays a flat form for accepting users choice of Chapter, 
	* Sloka number pairs and retrieving that sloka text with in 
	* the particular view specified.
    */
   private Displayable chapterSlokaForm(){
       Form s_form = new Form("");
       // NUMERIC restricts the chapter field to digits, up to 5 of them.
       final TextField chap_text = new TextField(UserPrefs.getValue("txtChap"),"", 5, TextField.NUMERIC);
       // ANY allows any text, so non-numeric input is caught by the NumberFormatException below.
       final TextField slok_text = new TextField(UserPrefs.getValue("txtItem"),"", 5, TextField.ANY);
       s_form.append(chap_text);
       s_form.append(slok_text);
       final Command goCommand = new Command(UserPrefs.getValue("go"), Command.OK, 0);
       final Command backCommand = new Command(UserPrefs.getValue("back"), Command.BACK, 1);
       s_form.addCommand(goCommand);
       s_form.addCommand(backCommand);
       final Project project = Project.this;
       s_form.setCommandListener(new CommandListener(){
       	  private final Command  goCmd = goCommand;
		  private final TextField chapterBox = chap_text;
		  private final TextField itemBox = slok_text;
          public final void commandAction(Command c, Displayable d){
             if(c == goCmd){
                // The view comes from the defaultView preference at the moment go is pressed.
                viewType = ((String)UserPrefs.prefs.get("defaultView")).charAt(0);
                int item;
		        try{
                 // An empty field also makes parseInt throw, which shows the INVALID_ENTRY alert.
                 chapter = Integer.parseInt(chapterBox.getString());
				 item = Integer.parseInt(itemBox.getString());
				}catch(NumberFormatException e){
					   setScreen(UserPrefs.createAlert("",
					    UserPrefs.getValue("INVALID_ENTRY")));
                       return;
				  }//catch
                     // Only chapters 1 to 18 exist, matching the length of slokaCounts.
                     if(chapter <1 || chapter >18){
				        setScreen(UserPrefs.createAlert("",
						 UserPrefs.getValue("CHAPTER_NOT_FOUND")));
                          return;
			         }//if
                try{
         			// The sloka is widened to its display range, e.g. chapter 1 with item 17 gives
         			// "16-18", and item 19 gives "19".
         			slokaLabel = findSlokaRange(chapterBox.getString(),item);
                    try{
					  // A plain label like "19" parses directly. A range label throws, and the
					  // catch sets sloka to the range's last number.
					  sloka = Integer.parseInt(slokaLabel);
                    }catch (Exception e) {
                      setSlokaFromString(slokaLabel);
                    }//catch
                    // A sloka past the chapter's end has no resource, so loading throws and the
                    // INVALID_SLOKA_ENTRY alert is shown.
                    verseText = loadVerse(slokaPath+viewType+"_"+chapter+"_"+slokaLabel);
				    setScreen(buildVerseForm());
			    }//try
			  catch(Exception e){
					setScreen(UserPrefs.createAlert("",
					 UserPrefs.getValue("INVALID_SLOKA_ENTRY")));
		       }//catch
          }//if
          // Back, matched by label, returns to the main menu without loading anything.
          if((c.getLabel()).equals(UserPrefs.getValue("back"))) setScreen(getMainMenu(project));
          }//commandAction 
       });//inner class
       return s_form;
    }//chapterSlokaForm
	
	
	/** 
	 * This method takes in the slokaLabel str of the String type and finds the associated Sloka
	 * number of the type 'int'
	 */
	 public final void setSlokaFromString(String str){
		 // For a range label the part after '-' is used, so "16-18" gives 18. When that part is
		 // missing or not a number, the whole string is parsed.
		 try{
           String[] result = UserPrefs.splitOnce(str, '-');
           sloka = Integer.parseInt(result[1]);
		 }catch(Exception ex){
             sloka = Integer.parseInt(str);
        }//catch
	 }//setSlokaFromString
	 
	 
	 
	 /**
	  * Sets the sloka to the one before the start of the given range,
	  * wrapping to the last sloka of the chapter.
	  */
	 public final void setSlokaFromRange(String str){
		 // Takes the part before '-' and steps one back, so "16-18" gives 15.
		 try{
           String[] result = UserPrefs.splitOnce(str, '-');
           sloka = Integer.parseInt(result[0]) - 1;
           // A range starting at 1 wraps to the chapter's last sloka, e.g. "1-2" in chapter 13
           // gives 35.
           if(sloka == 0) sloka = slokaCounts[chapter-1];
		 }catch(Exception ex){
             // If the part cannot be taken or parsed, the whole string is parsed unchanged.
             sloka = Integer.parseInt(str);    
        }//catch
	 }//setSlokaFromRange
	 
	 
	 
   /**
    * Returns the range label (like "16-18") containing the given sloka
    * of the chapter, or the sloka number itself.
    */
   public static final String findSlokaRange(String chapNum, int item){
		// Each outer element of slokaRanges holds one chapter's groups, and only the chapter of
		// its first triple is compared. A chapter with no element falls through to the plain
		// number.
		for(int c = 0; c < slokaRanges.length; c++){
		   // chapNum is parsed on every pass, so a non-numeric chapter string throws
		   // NumberFormatException to the caller.
		   if(slokaRanges[c][0][0] == Integer.parseInt(chapNum))
			for(int j = 0; j < slokaRanges[c].length; j++){
			 // Both ends are inclusive. For example, chapter 6 with item 21 matches {6, 20, 23}
			 // and returns "20-23".
			 if(item >= slokaRanges[c][j][1] && item <= slokaRanges[c][j][2])
				 return slokaRanges[c][j][1]+"-"+slokaRanges[c][j][2];
			 else continue;
			}//for
	   }//for
	   
	   // No group contains the item, so the label is just the number, e.g. "24".
	   return item+"";
   }//findSlokaRange
		
		 
		 
		 
   
   /**
    * Retrieves the fav Store. 
    * The fav Store contains a vector of 'fav' records
    * Each 'fav' represents a view - chapter - sloka triplet selected
    * by the user as representing the passage to be added to his favorites.
    */
   private Displayable favoritesForm(){
       // IMPLICIT list of favorites. A selection fires SELECT_COMMAND, which matches none of the
       // commands this listener compares.
       final List favList = new List(UserPrefs.getValue("FAV_TITLE"), List.IMPLICIT);
       final Command goCommand = new Command(UserPrefs.getValue("go"), Command.OK, 0);
       final Command backCommand = new Command(UserPrefs.getValue("back"), Command.BACK, 1);
       final Command deleteCommand = new Command(UserPrefs.getValue("delete"), Command.OK, 1);
       Hashtable nonStripped = new Hashtable();
       try{
         // Opened with create set to false. If no favorite was ever added, this throws and the
         // outer catch returns the NO_FAV alert in place of the list.
         favStore = RecordStore.openRecordStore(favStoreName, false);
         // The same enumeration is later shared with the delete listener, which rebuilds and
         // resets it before each scan.
         final RecordEnumeration recordEnum = favStore.enumerateRecords(null, null, false);
         try{
           recordEnum.rebuild();
           int counter = 0;
           while(recordEnum.hasNextElement()){
              int recordID = recordEnum.nextRecordId();
              // Each record holds the bytes of a key like "t_2_25".
              String favs = new String(favStore.getRecord(recordID));
              nonStripped.put(counter+"_"+recordID, favs);
              counter++;
              // The list shows a readable label. go and delete turn it back into the key with
              // favoriteKey, so the two formats must stay in step.
              favList.append(favoriteLabel(favs), null);
           }//while
           // With no records, "[None]" is listed and only back is offered, so go and delete never
           // see that entry.
           if(favStore.getNumRecords() > 0){
             favList.addCommand(goCommand);
             favList.addCommand(deleteCommand);
          }else{
             favList.append("[None]", null);
		}//else
		  }catch(Exception rse){
            setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"),rse.toString()));
           }//catch
		 favList.addCommand(backCommand);
         final Project project = Project.this;
		 favList.setCommandListener(new CommandListener(){
		 private final List favoritesList = favList;
         private final Command goCmd = goCommand;
         private final Command deleteCmd = deleteCommand;
         private final RecordEnumeration records = recordEnum;
         private final Command backCmd = backCommand;
		  public final void commandAction(Command c, Displayable d){
         try{
           int index = favoritesList.getSelectedIndex();
           // Go opens the favorite in its saved view and also makes that view the default.
           if(c == goCmd){
             String op = favoritesList.getString(index);
             // Rebuilds the store key from the shown label, e.g. back to "t_1_18".
             String binKey = getFavoriteKey(project, op);
             Vector result = UserPrefs.splitAll(binKey,'_');
             String view = (String) result.elementAt(0);
             String chap = (String) result.elementAt(1);
             String slok = (String) result.elementAt(2);
             UserPrefs.prefs.put("defaultView",view);
             chapter = Integer.parseInt(chap);
             sloka = Integer.parseInt(slok);
             // The stored sloka may be the last of a range. For example, 18 in chapter 1 gives
             // back the label "16-18" for the path.
             slokaLabel = findSlokaRange(chap, sloka);
             verseText = loadVerse(slokaPath+view+"_"+chap+"_"+slokaLabel);
             setScreen(buildVerseForm());
          }//if
          if(c == deleteCmd){
              // The shared enumeration is rebuilt before each delete scan, so records added or
              // removed since the list was built are seen, and reset, so the scan starts at the
              // first record again (building the list left it at the end).
              records.rebuild();
              records.reset();
              String op = favoritesList.getString(index);
              String binKey = getFavoriteKey(project, op);
              while(records.hasNextElement()){
                  int id = records.nextRecordId();
                  String delCheck = new String(getFavStore().getRecord(id));
				  // Records are matched by their full key string; after a delete the favorites
				  // list is rebuilt from the store.
				  if(binKey.equals(delCheck)){
				    getFavStore().deleteRecord(id);
				    setScreen(getFavoritesForm(project));
				  }//if
             }//while
        }//if
         // Back is compared by object here, since this listener holds the command.
         if(c == backCmd) setScreen(getMainMenu(project));
       }//try
       catch(Exception e){
          setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"),e.toString()));
    	}//catch
	   }//commandAction
      });//inner class
	 }//try
    catch(Exception e){
     //favNotFound Screen
     return UserPrefs.createAlert("",UserPrefs.getValue("NO_FAV"));
    }//catch
   return favList;
   }//favoritesForm
   
   
   /**
    * Prepares a String based on favList entries from the 
	* Favorite record store.
    * This String forms the label for that record in the list of the 
	* Favorites form.
    */
   private String favoriteLabel(String str){
       // Splits a key like "t_2_25" on '_' into view, chapter and sloka.
       Vector result = UserPrefs.splitAll(str,'_');
       String view = (String) result.elementAt(0);
       String chap = (String) result.elementAt(1);
       String slok = (String) result.elementAt(2);
       // Produces chap value + "2 " + itemNumber value + "25(t)".
       return UserPrefs.getValue("chap")+chap+" "+UserPrefs.getValue("itemNumber")+slok+"("+view+")";
  }//favoriteLabel
  
  
  
  /**
   * The key of the favorite store is made of a
   * view-chapter-sloka triplet.
   * Eg:  t_2_25
   */

  private String favoriteKey(String str){
    // Inverts favoriteLabel. Splitting on ':' must give three parts, so the chap and itemNumber
    // texts need to place a ':' right before the numbers, with the chapter followed by a space and
    // the sloka by "(view)".
    Vector result = UserPrefs.splitAll(str,':');
    int k;
    // The returned key is view_chapter_sloka, for example "X:2 Y:25(t)" gives "t_2_25".
    String subUpto = (String) result.elementAt(1);
    // The chapter runs from after the first ':' up to the first space.
    k = subUpto.indexOf(' ');
    String chap =  subUpto.substring(0,k);

    String upto = (String) result.elementAt(2);
    k = upto.indexOf('(');
    // The sloka runs from after the second ':' up to '('.
    String slok = upto.substring(0,k);

    int startPos, endPos;
    startPos = upto.indexOf('(');
    endPos = upto.indexOf(')');
    // The view is the text between '(' and ')'.
    String view = upto.substring(startPos +  1 , endPos);
    return view+"_"+chap+"_"+slok;
  }//favoriteKey

  /**
   * Builds the verse font from the FontSize, FontStyle and FontFace preferences.
   */
  private Font buildFont(){
      int choice = 0, style = 0, face = 0;
      // The three indices use the ChoiceGroup order in settingsForm: small/medium/large,
      // bold/italic/plain/underlined, monospace/proportional/system. Reordering either place
      // changes the mapping.
      switch(Integer.parseInt((String)UserPrefs.prefs.get("FontSize"))){
        // An index outside the cases leaves the value at 0, which MIDP defines as SIZE_MEDIUM,
        // STYLE_PLAIN and FACE_SYSTEM. A missing preference makes parseInt throw, and
        // buildVerseForm then keeps the default fonts.
        case 0:choice = Font.SIZE_SMALL;
             break;
        case 1:choice = Font.SIZE_MEDIUM;
             break;
        case 2:choice = Font.SIZE_LARGE;
             break;
      }//switch
      switch(Integer.parseInt((String)UserPrefs.prefs.get("FontStyle"))){
         case 0:style = Font.STYLE_BOLD;
                break;
         case 1:style = Font.STYLE_ITALIC;
                break;
         case 2:style =Font.STYLE_PLAIN;
                break;
         case 3:style =Font.STYLE_UNDERLINED;
                break;
      }//switch

      switch(Integer.parseInt((String)UserPrefs.prefs.get("FontFace"))){
        case 0:face = Font.FACE_MONOSPACE;
               break;
        case 1:face = Font.FACE_PROPORTIONAL;
               break;
        case 2:face = Font.FACE_SYSTEM;
               break;

        }//switch
      // Note the argument order of getFont: face, style, size.
      return Font.getFont(face, style, choice);
  }
  
  
  /**
    * Presents settings form to change settings
    * commandAction() records settings as strings
    * in the UserPrefs hash table.
    */
   private Form settingsForm(){
      // Three exclusive groups whose selected indices are saved as strings under FontSize,
      // FontStyle and FontFace.
      Form form = new Form(UserPrefs.getValue("Conf"));
     try{
       final ChoiceGroup sizeGroup = new ChoiceGroup(UserPrefs.getValue("FontSize"), Choice.EXCLUSIVE);
       sizeGroup.append(UserPrefs.getValue("small") , null);
       sizeGroup.append(UserPrefs.getValue("medium"), null);
       sizeGroup.append(UserPrefs.getValue("large"), null);
       form.append(sizeGroup);
       
       final ChoiceGroup styleGroup = new ChoiceGroup(UserPrefs.getValue("FontStyle"), Choice.EXCLUSIVE);
       styleGroup.append(UserPrefs.getValue("bold"), null);
       styleGroup.append(UserPrefs.getValue("italic"), null);
       styleGroup.append(UserPrefs.getValue("plain"), null);
       styleGroup.append(UserPrefs.getValue("underlined"), null);
       form.append(styleGroup);
       
       final ChoiceGroup faceGroup = new ChoiceGroup(UserPrefs.getValue("FontFace"), Choice.EXCLUSIVE);
       faceGroup.append(UserPrefs.getValue("monospace"), null);
       faceGroup.append(UserPrefs.getValue("proportional"), null);
       faceGroup.append(UserPrefs.getValue("system"), null);
       form.append(faceGroup);
       
       Command setCommand = new Command(UserPrefs.getValue("Set"), Command.OK, 0);
       Command backCommand = new Command(UserPrefs.getValue("back"), Command.BACK, 1);
       
       form.addCommand(setCommand);
       form.addCommand(backCommand);
       try{
         // Preselects the saved choices. If a preference is missing or out of range, the exception
         // is ignored and the groups keep their default selection.
         sizeGroup.setSelectedIndex(Integer.parseInt((String)UserPrefs.prefs.get("FontSize")), true);
         styleGroup.setSelectedIndex(Integer.parseInt((String)UserPrefs.prefs.get("FontStyle")), true);
         faceGroup.setSelectedIndex(Integer.parseInt((String)UserPrefs.prefs.get("FontFace")), true);
       }catch(Exception e){}
       final Project project = Project.this;
       form.setCommandListener(new CommandListener(){
       	   private final ChoiceGroup sizeChoice = sizeGroup;
		   private final ChoiceGroup styleChoice = styleGroup;
		   private final ChoiceGroup faceChoice = faceGroup;
           public final void commandAction(Command c, Displayable d){
             // Both Set and back store the current selections before returning to the menu.
             UserPrefs.prefs.put("FontSize", ""+sizeChoice.getSelectedIndex());
             UserPrefs.prefs.put("FontStyle", ""+styleChoice.getSelectedIndex());
             UserPrefs.prefs.put("FontFace", ""+faceChoice.getSelectedIndex());
             // The two commands are told apart by label.
             if((c.getLabel()).equals(UserPrefs.getValue("Set"))) setScreen(getMainMenu(project));
             if((c.getLabel()).equals(UserPrefs.getValue("back"))) setScreen(getMainMenu(project));
           }//commandAction
         });//inner class
    }//try
    catch(Exception e){
     setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"), e.toString()));
    }//catch
    return form;
   }//settingsForm
   
   
   
   /**
     * Builds the chapter list. Called by MIDlet main
     * menu to allow user the select the chapter for viewing.
     */
    private List chapterListForm(){
		
        // IMPLICIT list, so choosing a chapter fires List.SELECT_COMMAND.
        final List list = new List(UserPrefs.getValue("types"), List.IMPLICIT);
		// Eighteen entries, labelled with values CHAPTER1 to CHAPTER18.
		for (int i = 1; i < 19; i++)
		    list.append(UserPrefs.getValue("CHAPTER"+i), null);
        list.addCommand(new Command(UserPrefs.getValue("back"), Command.BACK, 1));
		//instance variables for the commandAction method.
        final Project project = Project.this;
		list.setCommandListener(new CommandListener(){
			private final List chapterList = list;
         	public final void commandAction(Command c, Displayable d){
                 if((c.getLabel()).equals(UserPrefs.getValue("back"))) setScreen(getMainMenu(project));
                 if(c == List.SELECT_COMMAND){
                    // List index 0 is chapter 1.
                    chapter = chapterList.getSelectedIndex()+1;
                    sloka = 1;
                    // Starts at sloka 1. buildVerseForm's navigate call widens it to a range if 1
                    // falls in one, e.g. "1-2" in chapter 13.
                    setScreen(buildVerseForm());
                  }//if
             }//commandAction
         });//CommandListener
		return list;
    }//chapterListForm
 
 
   /**
    * Used to page through a particular View of a Sloka.
	* @prefix : A view string like "s/m/w "
	* @pageDirection : "+" displays the next sloka "-" displays a previous sloka
    */
    private String  navigate(String pre, char pageDirection){
        
       // Wraps only when sloka is exactly one past the chapter's count, as after the next
       // command's sloka++. For example, chapter 2 at 72 goes to 73 and then to 1.
       if((slokaCounts[chapter-1]+1) == sloka && pageDirection == '+') sloka = 1;
	   // A sloka of 0 on a previous step becomes the chapter's last sloka.
	   if(sloka == 0 && pageDirection == '-') sloka = slokaCounts[chapter-1];
	   
	   // slokaLabel is set to the range around the current sloka before any load, so the form's
	   // header shows it.
	   String range = findSlokaRange(chapter+"", sloka);
       slokaLabel = range;
       String url = pre+"_"+chapter+"_"+slokaLabel;
       try{
          if(pageDirection == '+'){
            // Moves sloka to the range's last number. For example, sloka 16 in chapter 1 gives
            // label "16-18" and sloka 18, so the next step lands on 19.
            setSlokaFromString(range);
		    return loadVerse(slokaPath+url);
		  }//'+'
		  if(pageDirection == '-'){
           // At the first sloka, previous wraps to the chapter's last sloka and loads it directly
           // as a plain number.
           if(sloka <= 1 ){
             sloka = slokaCounts[chapter-1];
             slokaLabel = ""+sloka;
             return loadVerse(slokaPath+pre+"_"+chapter+"_"+sloka);
		  }//if
           // Moves sloka to just before the range and loads the verse there. The empty string
           // returned here is replaced when buildVerseForm loads the text for the new position.
           setSlokaFromRange(range);
		   loadVerse(slokaPath+pre+"_"+chapter+"_"+findSlokaRange(chapter+"", sloka));
		   return "";
		  }//'-'
		}//try
       catch(Exception e){
          // A verse with no text shows the message that says so.
          return UserPrefs.getValue("INVALID_SLOKA_ENTRY");
       }//catch
       // Reached when pageDirection is neither '+' nor '-'.
       return null;
    }//navigate
	
	
	
	/**
	 * Loads and returns the text of a particular verse. 
	 * @param verseView : A sloka as represented by its view/chapter/sloka number
	 */
    public final String loadVerse(final String verseView)
    	throws Exception {
	  // In the "f" build the verse arrives later through postRequest; otherwise it is read now
	  // from the bundled resource.
	  StringBuffer sloka = new StringBuffer();
      // The "f" branch does not read the resource at all.
      if(buildType.equals("f")){
        Thread http = new Thread(){   
	      private final Project project = Project.this;
		  private final String filePath = verseView;
          public final void run(){
           try {
		     // The verse path is sent as the single form field file=<path> to the SLOKA_URL value.
		     Project.postRequestFor(project, UserPrefs.getValue("SLOKA_URL"),"file="+filePath,"sloka");
		    }catch (Exception e){
                setScreen(getMainMenu(project));
            }//catch
		 }//run
		}; //Thread http
        http.start();  //asynchronous thread
		// Returns "" at once, so callers show empty text until postRequest swaps in the reply.
		return "";
	   }//if   
        // getResourceAsStream returns null for a missing resource, so the read below throws, and
        // callers treat that as a missing verse.
        InputStream is = this.getClass().getResourceAsStream(verseView);
        // The bytes are gathered and decoded together as UTF-8, so multi-byte characters in the
        // resource are joined.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1];
        while(is.read(buf) != -1) bytes.write(buf[0]);
        is.close();
        sloka.append(new String(bytes.toByteArray(), "UTF-8"));
        // Every ';' in the resource becomes a line break in the shown text.
        return sloka.toString().replace(';','\n');
    }//loadverse
	
	
	
    /**
     * Builds the verse screen for the current chapter and sloka, and its listener drives paging,
     * view changes and favorites.
     */
    public final Displayable buildVerseForm(){

      // the "f" build loads the text over HTTP and shows a wait screen until it arrives
      if(buildType.equals("f")){
        // With fresh set, no text has arrived yet, so the wait screen is returned and the load
        // starts. postRequest clears fresh before calling back here with the text.
        if(fresh){
          return waitScreen();
        }//if
    }
    else{
      // Outside the "f" build every call reloads the text at the current sloka in the default
      // view, replacing any verseText set by the caller.
      verseText = this.navigate(""+UserPrefs.prefs.get("defaultView"), '+');
    }
	  Form form = new Form("");
	     // Each row whose first char equals the first char of buildType lists up to three view
	     // codes in columns 1 to 3.
	     char type[][] = TokenTable.table;
	     char defaultType = (""+UserPrefs.prefs.get("defaultView")).charAt(0);
	     form.addCommand(new Command(UserPrefs.getValue("next"), Command.OK, 0)); 
	     form.addCommand(new Command(UserPrefs.getValue("back"), Command.BACK, 0));
	     for (int i = 0; i < type.length; i++){
		   if(type[i][0] == buildType.charAt(0)){
		     for (int j=1 ; j<4; j++){
		       // '0' marks an empty column; every other code gets a command labelled with that
		       // code's value.
		       if(type[i][j] != '0'){
                 //the default view gets no command of its own
                 if(defaultType != type[i][j])
	               form.addCommand(new Command(UserPrefs.getValue(""+type[i][j]), Command.OK, 0));
		         else viewType = type[i][j];
                }//if
	       }//for j
	     }//if
		}//for
		// Commands are added in this order: next, back, view commands, previous, add-to-favorites,
		// then set-default-view.
		form.addCommand(new Command(UserPrefs.getValue("previous"), Command.OK, 0));
        // The header shows the label, so a range appears as "Sloka:16-18".
        StringItem chapnumber = new StringItem("Chapter:"+chapter, "Sloka:"+slokaLabel);
        StringItem slokatext = new StringItem("", verseText);
        try{
            // The same font goes on the header and the text. If the font cannot be built, the
            // device default stays.
            Font f = buildFont();
            chapnumber.setFont(f);
            slokatext.setFont(f);
        }catch(Exception e){ }
        form.append(chapnumber);
        form.append(new StringItem("\n", ""));
        form.append(slokatext);
        form.addCommand(new Command(UserPrefs.getValue("add2fav"), Command.OK, 0));
        // Builds whose type starts with 'd' or 'e' offer no command to set the default view.
        if(buildType.charAt(0) != 'd' && buildType.charAt(0) != 'e')
          form.addCommand(new Command(UserPrefs.getValue("SetDefaultView"), Command.OK, 0));
        final Project project = Project.this;
        form.setCommandListener(new CommandListener(){
         public final void commandAction(Command c, Displayable d){
           try{
             // Commands are dispatched by the first letter of their label, so each label value
             // must begin with the letter of its case. A label starting with any other letter does
             // nothing, and exceptions here are ignored.
             switch((c.getLabel()).charAt(0)){
          		  // In a non-"f" build, previous from "16-18" in chapter 1 moves sloka to 15.
          		  // buildVerseForm's navigate call then loads and shows "15".
          		  case 'P':  verseText = navigateFor (project, ""+viewType,'-');
                             setScreen(buildVerseForm());
                             break;
          		  // The increment happens before navigate, so from sloka 18 after "16-18" the next
          		  // verse is 19, and past the chapter's end it wraps to 1.
          		  case 'N':  sloka++;
                             verseText = navigateFor (project, ""+viewType ,'+');
                             setScreen(buildVerseForm());
                             break;
          		  // Switching view also makes it the default and reloads the same label in that
          		  // view.
          		  case 'S':  viewType = 's';
                             UserPrefs.prefs.put("defaultView", ""+viewType);
                             verseText = loadVerse(slokaPath+viewType+"_"+chapter+"_"+slokaLabel);
                             setScreen(buildVerseForm());
                             break;
			     case 'T':  viewType = 't';
                             UserPrefs.prefs.put("defaultView", ""+viewType);
                             verseText = loadVerse(slokaPath+viewType+"_"+chapter+"_"+slokaLabel);
                             setScreen(buildVerseForm());
							 break;
			     case 'B': setScreen(getMainMenu(project));
	  						 break;
			     // Stores the current view as the default without rebuilding the form.
			     case 'D': UserPrefs.prefs.put("defaultView", ""+viewType);
							 break;
			     // This case stores view code 'm', not 'w'.
			     case 'W':
						 viewType = 'm';
                             UserPrefs.prefs.put("defaultView", ""+viewType);
                             verseText = loadVerse(slokaPath+viewType+"_"+chapter+"_"+slokaLabel);
                             setScreen(buildVerseForm());
							 break;
			     case 'M':
              try{
                // Created on first use. This is what lets favoritesForm open the store later with
                // create set to false.
                favStore = RecordStore.openRecordStore(getFavStoreName(project), true);
                RecordEnumeration re = favStore.enumerateRecords(null, null, false);
                // The key uses the sloka number, which for a range is its last sloka, e.g.
                // "t_1_18" for "16-18". The go command widens it back to the range.
                String binKey  = ""+ UserPrefs.prefs.get("defaultView")+"_"+chapter+"_"+sloka;
                int i = 0;
                while(re.hasNextElement() ){
                  String s = new String(re.nextRecord());
                   // A duplicate shows the ALREADY_EXISTS alert. Breaking early leaves the counter
                   // below the record count, so nothing is added.
                   if (s.equals(binKey)){
                        setScreen(UserPrefs.createAlert("",UserPrefs.getValue("ALREADY_EXISTS")));         
                        break;
                     }
                  i++;
                }//while
                // The counter equals the record count only when the whole store was scanned
                // without a match.
                if(i == re.numRecords()){
					// Adds only while the store holds fewer records than the favouritesToStore
					// preference; otherwise the MAXRECS alert is shown.
					if(re.numRecords() < Integer.parseInt((String)UserPrefs.prefs.get("favouritesToStore"))){
                       favStore.addRecord(binKey.getBytes(), 0, binKey.length());
                       setScreen(UserPrefs.createAlert("",UserPrefs.getValue("ADDED2FAV")));
				    }//if
                   else setScreen(UserPrefs.createAlert("",UserPrefs.getValue("MAXRECS")));
                }//if
                // The store is closed after each add attempt; favoritesForm and later add commands
                // open it again.
                favStore.closeRecordStore();
               }catch(Exception e){
          		  setScreen(UserPrefs.createAlert(UserPrefs.getValue("SYS_ERR"),e.toString()));
               }//catch
        		break;
			}//switch
         }//try
        catch(Exception e){
        }//catch
         }//commandAction
        });//CommandListener
        // Resets fresh so the next call, e.g. from a command, starts a new load in the "f" build.
        fresh = true;
        return form;
    }//buildVerseForm


  /**
   * These static helpers pass through to the instance's private fields and methods; the anonymous
   * listeners and threads call them with their captured Project.
   */
  final static String getActivationStoreName(Project p){
    return p.activationStoreName;
  }

  final static List getMainMenu(Project p){
    return p.mainMenu();
  }

  final static List getChapterList(Project p){
    return p.chapterListForm();
  }
  final static Displayable getFavoritesForm(Project p){
    return p.favoritesForm();
   }

   final static Displayable getChapterSlokaForm(Project p){
    return p.chapterSlokaForm();
   }

   final static Form getSettingsForm(Project p){
    return p.settingsForm();
   }

   final static Form getHelpForm(Project p){
    return p.helpForm();
  }

  final static Displayable getFeedbackForm(Project p){
      return p.feedbackForm();
  }

  final static Form getSplashForm(Project p, boolean option){
    return p.splashForm(option);
  }

  final static void postRequestFor(Project p, String URL, String urlParameters, String dest){
      p.postRequest(URL, urlParameters, dest);
  }

  /**
   * Replaces the shared errorForm and returns the same form, so the caller can fill it and show it
   * through getErrorForm.
   */
  final static Form setErrorForm(Project p, Form form){
     p.errorForm = form;
     return form;
  }

   final static Form getErrorForm(Project p){
    return p.errorForm;
  }
  final static String getFavoriteKey(Project p, String s){
    return p.favoriteKey(s);

  }
  /**
   * Returns the static store as last opened by favoritesForm or the add command; the delete
   * listener reads and deletes records through it.
   */
  final static RecordStore getFavStore(){
     return favStore;
  }

  final static String navigateFor(Project p, String view, char page){
     return p.navigate(view, page);
  }
 final static String getFavStoreName(Project p){
    return p.favStoreName;
  }

}//Project

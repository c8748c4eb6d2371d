/*
 * Runs the MIDlet: it loads texts, images and sounds, then builds a menu form whose set of
 * commands changes as the player starts, resumes, restarts, ends or configures a game. It also
 * hands the display between that menu, the BoardCanvas play screen and HighScores forms. startApp
 * builds the menu first, configures the score table and starts the canvas loop. After that,
 * commandAction drives every menu-side screen change, while pause and endGame return from play to
 * the menu or to a score form. The static gameType chosen in settings picks the score store and
 * the rules text, and the sound choice is kept in Resources.soundEnabled.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet implements CommandListener{

	public static boolean gameTerminated = false;

	
	public final static boolean CLASSIC = true;
	public final static boolean GOOFY = false;
	/**
	 * Changed only by the apply command, and only while gameScreen.sceneDirty is false. It selects
	 * the "Classic" or "Extended" score store and which rules text the info alert shows.
	 */
	public static boolean gameType = CLASSIC;
	
	Command exitCommand;
	Command startCommand;
	Command infoCommand;
	Command helpCommand;
	Command resumeCommand;
	Command restartCommand;
	Command aboutCommand;
	Command scoresCommand;
	Command applyCommand;
	Command optionsCommand;
	Command settingsCommand;
	ChoiceGroup modeGroup;
	
	
	Display display;
   Form menuForm; 
   BoardCanvas gameScreen; 
   HighScores scoreForm;
   /**
    * True once the help image has been put in item 0 of the menu; commandAction checks it before
    * handling each command.
    */
   boolean helpShown = false;
   
   
	public Game() {

		// Each resource group loads in its own try, so a failure in one is printed and the others
		// still load. Later code then has to cope with null images, as appendLogo and the help
		// branch do.
		try{
			Resources.loadTexts();
		}
		catch(Exception e){
			System.out.println("en exception pri loadanju tekstov");
			System.out.println(e);
		}
		
		try{
			Resources.loadImages();
		}
		catch(Exception e){
			System.out.println("en exception pri loadanju slikc");
			System.out.println(e);
		}

		try{
			Resources.loadSounds();
		}
		catch(Exception e){
			System.out.println("en exception pri loadanju soundov");
			System.out.println(e);
		}


		
		// The third argument is the command priority, and lower numbers rank first when the device
		// orders commands. Exit and settings share priority 12.
		exitCommand = new Command(Resources.getText(Resources.EXIT), Command.BACK, 12);
        startCommand = new Command(Resources.getText(Resources.START), Command.SCREEN, 1);
        infoCommand = new Command(Resources.getText(Resources.INFO), Command.SCREEN, 4);
        helpCommand = new Command(Resources.getText(Resources.HELP), Command.SCREEN, 5);
        resumeCommand = new Command(Resources.getText(Resources.RESUME), Command.SCREEN, 2);
        restartCommand = new Command(Resources.getText(Resources.RESTART), Command.SCREEN, 3);
        aboutCommand = new Command(Resources.getText(Resources.ABOUT), Command.SCREEN, 6);
        scoresCommand = new Command(Resources.getText(Resources.HIGH_SCORES), Command.SCREEN, 7);
        applyCommand = new Command(Resources.getText(Resources.APPLY), Command.SCREEN, 9);
        optionsCommand = new Command(Resources.getText(Resources.TEXT_BACK), Command.SCREEN, 10);
        settingsCommand = new Command(Resources.getText(Resources.SETTINGS), Command.SCREEN, 12);

        // item 0: sound on/off, item 1: extended game mode
        modeGroup = new ChoiceGroup(Resources.getText(Resources.SETTINGS), Choice.MULTIPLE);   
        modeGroup.append(Resources.getText(Resources.SOUND), null);	
        modeGroup.append(Resources.getText(Resources.EXTENDED), null);	
        // Sound starts on and the extended mode off, matching the default gameType of CLASSIC. The
        // settings branch reloads both boxes from the live values, so these defaults only matter
        // until then.
        modeGroup.setSelectedIndex(0,true);
        modeGroup.setSelectedIndex(1,false);

       Resources.soundEnabled = true;	
	}
	
	 /**
	  * Adds resume so the menu offers a way back into the running game. Under MIDP, adding a
	  * command that is already on the form has no further effect.
	  */
	 public  void pause() {
       	menuForm.addCommand(resumeCommand);
	       display.setCurrent(menuForm);
	 }

	
	 public  void endGame() {
	     // Resume and restart are removed and start comes back, so after a finished game the menu
	     // only offers a new game. A turn count that makes the table opens the name-entry form;
	     // any other count opens the result view.
	     menuForm.removeCommand(restartCommand);
	 	  menuForm.removeCommand(resumeCommand);

	     // form mode 0 asks for the player's name, mode 1 only shows the table
	     if (HighScores.isHighScore(gameScreen.turns)) {
	     	scoreForm = new HighScores(this, menuForm, Resources.texts[Resources.HIGH_SCORES], 0, gameScreen.turns);
		} else {
		    scoreForm = new HighScores(this, menuForm, Resources.texts[Resources.RESULT_TITLE], 1, gameScreen.turns);
		}
	 	display.setCurrent(scoreForm);
	 	menuForm.addCommand(startCommand);
	 }

	 

	 
    /**
     * The menu must exist before the canvas, because BoardCanvas receives menuForm. The table
     * starts in the "Classic" store with 10 entries and direction 2, which puts higher scores
     * first. The platform calls startApp again when it resumes the MIDlet, and the game built on
     * the first call goes on.
     */
    public void startApp() {
    	if (gameScreen != null) return;
    	try {
	        display = Display.getDisplay(this);
	        buildMenu();
	       
	       HighScores.configure("Classic", 10, (byte) 2);
	        
	        gameScreen =  new BoardCanvas(this,menuForm);
	        display.setCurrent(gameScreen);
	       gameScreen.startLoop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildMenu() throws Exception {
   
     	 // Item 0 holds the logo or a placeholder text. The help, settings and apply branches swap
     	 // the menu's content by deleting index 0, so they rely on this item being first.
     	 menuForm = new Form(Resources.getText(Resources.MENU_TITLE));
        appendLogo();

  	
        menuForm.addCommand(startCommand);
    	menuForm.addCommand(helpCommand);
        menuForm.addCommand(infoCommand);
	    menuForm.addCommand(aboutCommand);
      	menuForm.addCommand(scoresCommand);
    	menuForm.addCommand(exitCommand);
    	menuForm.addCommand(settingsCommand);
    	
    	menuForm.setCommandListener(this);
    }

    private void appendLogo() {
        // image 6 is the menu logo
        if (Resources.images[6] == null){
            menuForm.append("ni slike");
        }else {
            menuForm.append(Resources.images[6]);
        }
    }
    
    public void showNotify() {   	
    
    }

    public void hideNotify() {

    }

    
    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * The canvas is resumed and then flagged as stopped, and the calling thread sleeps one second
     * before notifyDestroyed. An interrupted sleep is ignored, and exit goes on.
     */
    public void exit() {
       gameScreen.resumeGame();
       gameScreen.stopped = true;
   	   try{
	       	Thread.sleep(1000);
	   }catch(Exception e){}       

       destroyApp(false);
       notifyDestroyed();
       
    }
    
    public void commandAction(Command c, Displayable s) {
    	// Once help has been shown, every later command first replaces item 0 with the logo, so
    	// the help image is gone before the branch below edits the form.
    	if (helpShown){
    		menuForm.delete(0);
   	        appendLogo();
    	}
     if (c == exitCommand) {
       exit();
        } else if (c == startCommand) {
		 // Start is swapped for resume and restart, the reverse of what endGame does.
		 menuForm.removeCommand(startCommand);
		 menuForm.addCommand(resumeCommand);
		 menuForm.addCommand(restartCommand);	        		
        	display.setCurrent(gameScreen);
        	gameScreen.resumeGame();

    	} else if (c == resumeCommand) {
            	display.setCurrent(gameScreen);
            	gameScreen.resumeGame();
        
        } else if (c == restartCommand) {
              gameScreen.restart();
    	      display.setCurrent(gameScreen);
	    gameScreen.resumeGame();
        
    } else if (c == settingsCommand) {
    
 	    // The logo and every command are removed, leaving apply as the only way out of the
 	    // settings view. Removing a command that is not on the form has no effect under MIDP, so
 	    // resume and restart can be removed whether or not a game was running.
 	    menuForm.delete(0);
 		menuForm.removeCommand(startCommand);
        menuForm.removeCommand(helpCommand);
        menuForm.removeCommand(infoCommand);
	    menuForm.removeCommand(aboutCommand);
      	menuForm.removeCommand(scoresCommand);
    	menuForm.removeCommand(exitCommand);
    	menuForm.removeCommand(settingsCommand);
    	menuForm.removeCommand(resumeCommand);
		menuForm.removeCommand(restartCommand);  

        // Both boxes are reloaded from the live settings, so changes left unapplied from an
        // earlier visit are discarded.
        modeGroup.setSelectedIndex(0,Resources.soundEnabled);  

		if (gameType == CLASSIC){
			modeGroup.setSelectedIndex(1,false);
		}
		else{
			modeGroup.setSelectedIndex(1,true);
		}
   	    menuForm.append(modeGroup);  
   	    menuForm.addCommand(applyCommand);
	}
       else if (c == applyCommand){
       	   // The sound choice takes effect at once. The mode choice is applied only when
       	   // sceneDirty is false; otherwise the checkbox is ignored and resume and restart come
       	   // back instead of start.
       	   if (modeGroup.isSelected(0)) Resources.soundEnabled = true;
       	   else Resources.soundEnabled = false;
           if (!gameScreen.sceneDirty) {
           		menuForm.addCommand(startCommand);
           	    if (!modeGroup.isSelected(1)){
           	    	gameType = CLASSIC;
           	    	// configure switches the table to the named store and reloads it, so the
           	    	// scores shown and saved afterwards belong to the chosen mode.
           	    	HighScores.configure("Classic", 10, (byte) 2);
           	    }
           	    else {
          	    	gameType = GOOFY;
           	    	HighScores.configure("Extended", 10, (byte) 2);
           	    }
        	}
        	else{
        		menuForm.addCommand(resumeCommand);
        		menuForm.addCommand(restartCommand);  
        	}
       	
 	    // After the settings branch, index 0 is the choice group, so this step puts the logo back
 	    // in its place.
 	    menuForm.delete(0);
   	    appendLogo();

        menuForm.addCommand(helpCommand);
        menuForm.addCommand(infoCommand);
	    menuForm.addCommand(aboutCommand);
      	menuForm.addCommand(scoresCommand);
    	menuForm.addCommand(exitCommand);
    	menuForm.addCommand(settingsCommand);
    	menuForm.removeCommand(applyCommand);   
    }
		else if (c == aboutCommand) {
			StringBuffer b = new StringBuffer();
			b.append(Resources.getText(Resources.NAME) + "\n");
			b.append("ver:" + Resources.getText(Resources.VERSION) + "\n");
			b.append("(c)2002 Example Studio d.o.o.\n");
			b.append("www.\n");
			b.append("examplestudio.example\n");
			// With a null image and a null type this is a plain alert. Because the timeout is
			// FOREVER, it waits for the user, and the two-argument setCurrent returns to the menu
			// once it is dismissed.
			Alert alert = new Alert(Resources.getText(Resources.ABOUT), b.toString(), null, null);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert, menuForm);
	    } else if (c == helpCommand){
	    	// image 9 is the help screen
	    	menuForm.delete(0);
	    	if (Resources.images[9] == null) menuForm.append("ni slike");
	    	else menuForm.append(Resources.images[9]);
        	helpShown = true;
	    } else if (c == scoresCommand) {
	        String scoreStr = HighScores.formatScores();

	        // An empty table makes formatScores return an empty string, so a fallback message is
	        // shown instead.
	        if (scoreStr == null || scoreStr.length() <= 0) {
	        	scoreStr = "no scores";
	        }
	   	    Alert alert = new Alert(Resources.getText(Resources.HIGH_SCORES), scoreStr, null, null);
	
	   	    alert.setTimeout(Alert.FOREVER);
	   	    display.setCurrent(alert, menuForm);
	    } else if (c == infoCommand) {
	    	Alert alert;
           	// The rules text follows gameType, which only the apply branch changes.
           	if (gameType == GOOFY){
    	   	     alert = new Alert(Resources.getText(Resources.INFO), Resources.texts[Resources.EXTENDED_RULES], null, null);    	   	
             }
             else{
       	   	    alert = new Alert(Resources.getText(Resources.INFO), Resources.texts[Resources.CLASSIC_RULES], null, null);
             }
    	    alert.setTimeout(Alert.FOREVER);
	    	display.setCurrent(alert, menuForm);
    	}
	 }
}

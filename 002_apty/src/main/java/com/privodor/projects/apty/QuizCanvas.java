/*
 * Runs a timed practice screen that alternates between a question and its answer on every repaint,
 * for the operation stored in defaultOperation. The constructor reads the range settings and
 * schedules a repeating repaint. Each paint clears the middle panel, draws the operator image,
 * then calls advanceStep, which fills the left, right and bottom panels. Apty's listener reads and
 * changes questionCount, correctCount and answered, and calls stopTimer before leaving the screen.
 */
package com.privodor.projects.apty;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuizCanvas extends Canvas{
	/**
	 * 
	 * Canvas Height and Width (Graphics Interface is used to perform
	 * canvas drawing operations)
	 */
	int canvasHeight, canvasWidth;
	/**
	 * Valid only during paint; the draw helpers use it, so they must be reached only through paint
	 * and advanceStep.
	 */
	Graphics graphics;
    /**
     * 0 : Addition
     * 1 : Subtraction
     * 2 : Multiplication
     * 3 : Division
     * 4 : Percentages
     * 5 : Squares
     * 6 : Square Roots
     * ...
     */
    int operation = 0;
	/**
	 * A cancelled Timer or TimerTask cannot be rescheduled, so restarting practice needs a new
	 * QuizCanvas.
	 */
	public Timer timer = new Timer();
    public TimerTask repaintTask =  new TimerTask(){
        public final void run(){
            (QuizCanvas.this).repaint();
        }
    };

    /*
     * Variables to keep track of operation states 
     */
    int digits = Integer.parseInt(Config.getSetting("numDigits"));
    /**
     * result keeps its value between questions, which the incremental add/subtract mode uses as a
     * running total starting from 0.
     */
    int first,second,result;
    int lhsMin,lhsMax,rhsMin,rhsMax;
    /*
     * The following variables store the current left and right hand side
     * integers the timer is currently using, these starting from the ranges
     * set by the user settings. These get incremented by 1 after every
     * pair of question and answer loops are complete.
     */
    int lhsCurrent,rhsCurrent;
    /*
     * showQuestion variable is toggled to keep track of whether or not the 
     * question is being shown by the timer, if this variable is true, after 
     * the first screen with the show answer button, the user will see the
     * answer screen.
     */
    boolean showQuestion = true;
    /**
     * Cleared whenever a new question is shown; Apty sets it once Correct has been counted.
     */
    boolean answered = false;
    int questionCount, correctCount;

    public final void stopTimer(){
      repaintTask.cancel();  
      timer.cancel();
    }
    
    
	public QuizCanvas(){
		super();

		// These values are read once here; a later change in the config form takes effect only on
		// a newly built canvas.
		operation = Integer.parseInt(Config.getSetting("defaultOperation"));			
        lhsMin = Integer.parseInt(Config.getSetting("lhs1"));
        lhsMax = Integer.parseInt(Config.getSetting("lhs2"));
        rhsMin = Integer.parseInt(Config.getSetting("rhs1"));
        rhsMax = Integer.parseInt(Config.getSetting("rhs2"));
        
        
        /* Initiating the repaint timer; its period grows with the wait time setting */ 
		timer.schedule(repaintTask,0,300*(Integer.parseInt(Config.getSetting("waitTime"))+1));
        // The sequential mode starts walking from the lower bounds.
        lhsCurrent = lhsMin;
        rhsCurrent = rhsMin;
	}
	/**
	 * Draws the operator image and invokes the advanceStep process on each repaint
	 */
    public final void paint(Graphics g) {        
        // Each paint advances the question/answer state, so any repaint, whether from the timer or
        // from the system (for example, after an alert closes), moves to the next screen.
        this.graphics = g;
        canvasHeight = getHeight();
        canvasWidth = getWidth();

        g.setFont(Config.createFont());

        drawOperatorImage(Config.getResource("IMG_DIR")
        		+"op"+Config.getSetting("defaultOperation")+".png");

        advanceStep();
    }

    /**
     * The upper half is split into thirds: this helper draws the left third, drawOperatorImage the
     * middle and drawRight the right. Each helper fills its area first, so numbers from the
     * previous step are erased.
     */
    private void drawLeft(String txt){
    	graphics.setColor(0,0,0);
    	graphics.fillRect(0, 0, canvasWidth/3, canvasHeight/2);
    	
    	graphics.setColor(224,255,255);
        graphics.drawString(txt, 0, (canvasHeight/4),(Graphics.LEFT | Graphics.TOP));    	    	
    }
    private void drawRight(String txt){
    	graphics.setColor(0,0,0);
    	graphics.fillRect(2*(canvasWidth/3), 0, (canvasWidth/3), canvasHeight/2);
    	
    	graphics.setColor(224,255,255);
        graphics.drawString(txt, canvasWidth, (canvasHeight/4),(Graphics.RIGHT | Graphics.TOP));    	    	
    }
    /**
     * Also redraws the correct and total counters on every call, so the score stays visible on
     * both question and answer screens.
     */
    private void drawBottom(String txt){       
    	graphics.setColor(248,248,255);
    	graphics.fillRect(0, canvasHeight/2, canvasWidth, (canvasHeight/2));
    	
    	graphics.setColor(0,0,0);
        graphics.drawString(txt, (canvasWidth/2), (2*(canvasHeight/3)),(Graphics.HCENTER | Graphics.BASELINE));
        graphics.drawString(Config.getResource("correct")+correctCount, 0, canvasHeight,(Graphics.LEFT | Graphics.BOTTOM));
        graphics.drawString(Config.getResource("totHits")+questionCount, canvasWidth, canvasHeight,(Graphics.RIGHT | Graphics.BOTTOM));

    }    
	/**
	 * Method to draw the imagefile represented by the filepath variable
	 * @param filepath
	 */
    private void drawOperatorImage(String filepath){
    	// The RIGHT|TOP anchor at the canvas centre places the image just left of the centre line.
    	// If the image fails to load, the panel is still cleared.
    	graphics.setColor(224,255,255);
    	graphics.fillRect(canvasWidth/3, 0, (canvasWidth/3), canvasHeight/2);
        Image image;
		try {
			image = Image.createImage(filepath);
			graphics.drawImage(image, (canvasWidth/2), (canvasHeight/4),(Graphics.RIGHT | Graphics.TOP));			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
 
    /**
     * The question phase picks operands and computes result for the current opcode; the answer
     * phase only redraws from the stored values.
     */
    private void advanceStep(){
     /*
      * The timer changes screens regularly, alternating from a
      * question to an answer screen. The showQuestion variable helps
      * us keep track of that information and display the required 
      * screen. 
      */
      if(showQuestion){
          // Counted when the question is shown, which lets Apty's Correct handler accept at most
          // one answer for each question.
          questionCount++;
          answered=false;       
          switch(operation){
          	case 0:case 1:    
          		first = Config.randomWithDigits(digits);    
          		second = Config.randomWithDigits(digits); 
          		// Keeps the two operands distinct; for example, with digits=1 both are drawn from
          		// 1..9.
          		while(first==second){
              		second = Config.randomWithDigits(digits); 
              	}
          		// Only first is shown, and result accumulates. For example, a total of 0 becomes 5
          		// after first=5, then 8 after first=3; subtraction lowers the total instead.
          		if(Config.getSetting("incremental").equals("true")){
              		if(operation==0)result += first;
              		if(operation==1)result -= first;
          			drawLeft(""+first);      
          			drawRight("");
          			drawBottom("");
          		}else{
                      if(operation==0)result = (first+second);
                      // The absolute value keeps the answer non-negative; for example, 12 and 47
                      // give 35.
                      if(operation==1)result = Math.abs(first-second);
                      drawLeft(""+first);      	
                      drawRight(""+second);      	                      
                      drawBottom("");
          		}
          		break;
          		
          	case 2: case 8: //Multiplication & or POW operator
          		// The random draw is overwritten below when sequential mode is on.
          		first = Config.randomInRange(lhsMin,lhsMax);
          		second = Config.randomInRange(rhsMin,rhsMax);
                  if(operation==2)result = (first*second);
                  if(operation==8){
                	  result = 1;
                	  // Power is computed by repeated multiplication: an exponent of 0 gives 1,
                	  // and large results overflow int and wrap without any error.
                	  for(int i=0;i<second;i++){
                		  result *= first;
                	  }
                  }
	                  
                  // Sequential mode walks rhs from rhsMin to rhsMax for each lhs, then moves to
                  // the next lhs and wraps to lhsMin after lhsMax. With both ranges 2..3 it gives
                  // 2x2, 2x3, 3x2, 3x3, then 2x2 again.
                  if(!Config.getSetting("random").equals("true")){
                      first = lhsCurrent;
                      second = rhsCurrent;
	                          
                      if(second>rhsMax)
	                      {
	                          	first = ++lhsCurrent;
	                           	second = rhsCurrent = rhsMin;
	                          }
                       if(first>lhsMax)
                       {
                              first = lhsCurrent = lhsMin;
                       }
                       if(operation==2)result = (first*second);
                       if(operation==8){
                           result = 1;
                           for(int i=0;i<second;i++){
                      		  result *= first;
                           }
                       }
                       rhsCurrent++;
                  }
                  // The factors mode swaps the roles: the question shows the result, and the
                  // answer reveals the operands.
                  if(Config.getSetting("factors").equals("true")){
                	  drawBottom(result + "");
                	  drawLeft("");
                	  drawRight("");
                  }else{
                 	  drawLeft(first+"");
                	  drawRight(second+"");
                	  drawBottom("");
                  }
                  
          		break;
          		
          	case 5: case 7: //Squares & or Cubes of a full integer [eg. (3 * 3) for squares, OR (3 * 3 * 3) for cubes]
          		// The bounds are read directly from the settings rather than from lhsMin and
          		// lhsMax.
          		first = Config.randomInRange(Integer.parseInt(Config.getSetting("lhs1")),
          			Integer.parseInt(Config.getSetting("lhs2")));
                  if(operation==5)result = (first*first);
                  if(operation==7)result = (first*first*first);
                  
                  // The sequential walk runs through lhsMin..lhsMax and wraps; for example, 2..4
                  // gives 2, 3, 4, 2, 3.
                  if(!Config.getSetting("random").equals("true")){
                      first= lhsCurrent;
                      if(first>lhsMax)
	                      {
	                              first = lhsCurrent = lhsMin;
	                       }
	                       if(operation==5)result = (first*first);
	                       if(operation==7)result = (first*first*first);
	                       lhsCurrent++;
	                  }
                  if(Config.getSetting("factors").equals("true")){
                	  drawBottom(result + "");
                	  drawLeft("");
                	  drawRight("");
                  }else{
                 	  drawLeft(first+"");
                	  drawRight("");
                	  drawBottom("");
                  }                   
          		break;
          }
          // Opcodes with no case above still toggle and still count a question, but only the
          // operator image is drawn.
          showQuestion = !showQuestion;
      }else{
        // Incremental add/subtract shows the running total as the answer; the other modes show
        // whichever values the question phase hid.
        switch(operation){
          	case 0:case 1:                  
          		if(Config.getSetting("incremental").equals("true")){
          			drawLeft("");      
          			drawRight("");
          			drawBottom(result+"");
          		}else{
          			drawBottom(result +"");      							
          			drawLeft(""); 
          			drawRight("");
          		}
          		break;
          	case 2: case 8:                  
          		if(Config.getSetting("factors").equals("true")){
          			drawLeft(""+first);
          			drawRight(""+second);
                	  drawBottom("");
          		}else{
                	  drawBottom(""+result);
                	  drawLeft("");
                	  drawRight("");
          		}
          		break;
          	case 5: case 7:                  
          		if(Config.getSetting("factors").equals("true")){
          			drawLeft(""+first);
                	  drawRight("");
                	  drawBottom("");
          		}else{
                	  drawBottom(""+result);
                	  drawLeft("");
                	  drawRight("");
          		}          
          		break;
        }

          // Toggles back so the next tick draws a new question.
          showQuestion = !showQuestion;
      }
    }
}

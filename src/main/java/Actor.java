/*
 * Holds one fighter's screen position, a per-step move list and its animation state. reset sizes
 * the list from board.stepCount and must run for both actors before assignMoves, which fills this
 * list and the opponent's in one pass. drawDirection is called once per paint with a move code and
 * advances a two-frame animation, reporting when a cycle ends.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

class Actor  {
	
	GameScreen board;
   
    int posY, posX;
    int frame = 0;
    byte step = 0;
    /**
     * Static, so calling reset on any Actor clears it for every Actor.
     */
    static byte roundsCompleted = 0;
    byte moveIndex =0;

    int[] moves;

    public Actor(GameScreen board, int x, int y) {
        this.board = board;
        this.posX = x;
        this.posY = y;
    }

    public void reset(){
        roundsCompleted = 0;
        moveIndex = 0;
        step = 0;
        moves = null;
        // -1 marks a step without a move yet; drawDirection draws that code with frames 0 and 1.
        moves = new int[board.stepCount];

        for(int i=0; i<moves.length; i++){
            moves[i] = -1;
        }
    }

    /**
     * nextInt(4) yields 0 to 3, one case for each of the moves 1, 3, 7 and 9.
     */
    public void assignMoves(Actor opponent){
        Random rd = new Random();
        for(int i=0; i<moves.length; i++){
            switch(rd.nextInt(4)){
                case 0:
                    moves[i] = 1;
                    // Mode 0 gives the opponent the same move; any other mode mirrors it, pairing
                    // 1 with 9 and 3 with 7.
                    opponent.moves[i] = board.game.currentProfile.mode==0?1:9;
                break;

                case 1:
                    moves[i] = 3;
                    opponent.moves[i] = board.game.currentProfile.mode==0?3:7;
                break;

                case 2:
                    moves[i] = 7;
                    opponent.moves[i] = board.game.currentProfile.mode==0?7:3;
                break;

                case 3:
                    moves[i] = 9;
                    opponent.moves[i] = board.game.currentProfile.mode==0?9:1;
                break;
            }
        }
    }

 
    
    private void drawFrame(Graphics g)
    {
    	// posX and posY are the bottom-centre point of the drawn frame.
    	g.drawImage(BattleCanvas.playerFrameImages[frame], posX, posY, Graphics.BOTTOM|Graphics.HCENTER);
    }

    public boolean drawDirection(Graphics g, int direction){
        boolean doneDrawing = false;
        // Codes other than -1, 1, 3, 7 and 9 draw nothing and return false.
        switch (direction)
        {
        	case -1:
            	doneDrawing = animateFrames(g, 0, 1);
            break;
            
            case 1:
            	doneDrawing = animateFrames(g, 2, 3);
                break;

            case 9:
            	doneDrawing = animateFrames(g, 8, 9);
                break;
           
            case 3:
               doneDrawing = animateFrames(g, 4, 5);
               break;
           
            case 7:
                doneDrawing = animateFrames(g, 6, 7);
                break;
        }
        return doneDrawing;
    }
    
    
    // Shows frame1 for two steps, then frame2; returns true once the cycle is complete
    private boolean animateFrames(Graphics g, int frame1, int frame2){
    	// Over one cycle, steps 0, 1, 2 and 3 draw frame1, frame1, frame2 and frame2, and only the
    	// fourth call returns true.
    	if(step >=0 && step <= 1)
        {
        	frame = frame1;
        	drawFrame(g);
        	step++;
        }
    	else if(step == 2)
    	{
    		frame = frame2;
    		drawFrame(g);
    		step++;
    	}
    	else if(step >=3)
    	{
    		frame = frame2;
    		drawFrame(g);
    		step = 0;
    		return true;
    	}
    	return false;
    }
   
}

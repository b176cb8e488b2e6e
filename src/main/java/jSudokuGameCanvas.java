/*
 * Draws and drives a Sudoku board on a MIDP canvas: it holds a SudokuCore, a cursor and a
 * play-time counter, turns key presses into cursor moves, hints and setCell calls, and paints the
 * board, digits and clock. serialize and deserialize put the timer setting and elapsed
 * milliseconds in front of the core's own board text, which jSudoku stores and loads. Play time is
 * added up inside paint, and while the puzzle is unsolved and the clock is shown, each paint
 * schedules a one-shot task a second later. stopTimer ends that cycle.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

//////////////////////////////////////////////////////////////////////////
// jSudokuGameCanvas
/////////////////
// This is the actual game canvas: it draws the board, the numbers and the
// timer, and handles the keyboard input with the cursor.
// Colors of the game (and some functions) are in jSudokuCanvas.
/////////////////////////////////////////////////////////////////////////

public class jSudokuGameCanvas extends jSudokuCanvas
{
        /**
         * All cell reads and writes go through this model; keyPressed uses setCell so error flags
         * and the isSolved cache stay current.
         */
        private SudokuCore game = null;

        /**
         * True when a star or pound hint placed the cursor, so paint draws it in colorHint. Any
         * arrow move clears it; entering a digit does not.
         */
        private boolean cursorhint=false;
        private int cursorx=0; 
        private int cursory=0;

        /**
         * elapseTime is the play time in milliseconds counted so far; lastTick is the wall-clock
         * time up to which it has been counted.
         */
        private long elapseTime = 0;
        private long lastTick = 0l;

        /**
         * timerTask is the single pending one-shot task on timer, or null when none is pending.
         */
        private Timer timer;
        private TimerTask timerTask;

        /**
         * Controls both whether the clock is drawn and whether paint reschedules itself. It is
         * saved as the leading T or F in serialize, and jSudoku copies it to and from the options
         * screen.
         */
        public boolean drawTimer = true;

        public jSudokuGameCanvas(MIDlet midlet) {
            super(midlet);

            game = new SudokuCore();

            lastTick = System.currentTimeMillis();
            timer = new Timer(); // Create a Timer.
        }

        /**
         * jSudoku calls this from pauseApp and destroyApp just before dropping the canvas, so no
         * pending task is left to run after that.
         */
        public void stopTimer()
        {
            timer.cancel();     // just removes all tasks
            timerTask = null;
            timer = null;
        }

        ///////////////////// Load/Save Game Section ////////////////////////////////////////////////////

        public void newGame(int level)
        {
            // Resetting lastTick along with elapseTime keeps the next paint from adding time that
            // passed before this game started.
            elapseTime = 0;
            lastTick = System.currentTimeMillis();
            game.newGame(level);
        }

        /**
         * Expects the format written by serialize. For example, "T65000:" followed by the board
         * text gives drawTimer true, elapseTime 65000 and passes the rest to the core, whose
         * result is returned.
         */
        public boolean deserialize(String s)
        {
            s.substring(0, 1);

            String str = "0";
            int d = s.indexOf(":");

            try {
                drawTimer = (s.substring(0, 1).startsWith("T") == true);
                // Without a ':' the index is -1 and this substring throws, so str stays "0" and
                // the whole string goes to the core. drawTimer has still been set from the first
                // character.
                str = s.substring(1, d);
                s = s.substring(d+1);
            } catch(StringIndexOutOfBoundsException ex) { }

            try {
              elapseTime = Long.parseLong(str, 10);
            } catch(NumberFormatException ex) { elapseTime = 0; }
            
          return game.deserialize(s);
        }

        public String serialize()
        {
          String buf = "";
          if(this.drawTimer == true) buf += "T"; else buf += "F";

          // Example: with the clock hidden after 65 seconds, this gives "F65000:" followed by the
          // core's 162 characters.
          buf += Long.toString(elapseTime) + ":";
          buf += game.serialize();
          return buf;
        }

        /////////////////////////////////////////////////////////////////////////////

        private void drawBoard(Graphics g, int x, int y, int grid, int boardSize)
        {
            // Shades the four corner boxes and the centre box, so the shading alternates with the
            // four edge boxes left in colorBack.
            g.setColor(this.colorDarkBack);
            g.fillRect(x, y, 3*grid, 3*grid);
            g.fillRect(x+6*grid, y, 3*grid, 3*grid);
            g.fillRect(x+3*grid, y+3*grid, 3*grid, 3*grid);
            g.fillRect(x, y+6*grid, 3*grid, 3*grid);
            g.fillRect(x+6*grid, y+6*grid, 3*grid, 3*grid);

            // Light lines mark cell edges at 1, 2, 4, 5, 7 and 8 grid steps. The box edges at 3
            // and 6 follow in the dark colour, so those win where the lines cross.
            g.setColor(this.colorLightLines);
            int i;
            for(i=1; i<9; ++i) {
                if(i % 3 != 0) {
                        
                        g.drawLine(x+i*grid, y, x+i*grid, y + boardSize);
                        g.drawLine(x, y+i*grid, x+boardSize, y+i*grid);
                }
            }

            g.setColor(this.colorLines);
            for(i=1; i<9; ++i) {
                if(i % 3 == 0) {
                        
                        g.drawLine(x+i*grid, y, x+i*grid, y + boardSize);
                        g.drawLine(x, y+i*grid, x+boardSize, y+i*grid);
                }
            }

            g.drawRect(x, y, boardSize, boardSize);
        }

        private void drawNumber(Graphics g, int x, int y, int grid, int boardSize, int cx, int cy, int z, int color)
        {
            if((z < 1) || (z > 9)) return;

            Font font = g.getFont();
            String string = Integer.toString(z);

            int ofsX, ofsY;
            // This centres the digit in its cell. For example, grid 20 and a digit 9 px wide give
            // (20-9+1)/2 = 6. A result under 2 is raised to 2 whenever the digit still fits, so it
            // does not touch the grid line.
            ofsX = ((grid - font.stringWidth(string) + 1)/2);
            if((ofsX < 2) && (font.stringWidth(string) < grid)) ofsX = 2;
            ofsY = (grid - font.getHeight() + 1)/2;
            if((ofsY < 2) && (font.getHeight() < grid)) ofsY = 2;


            g.setColor(color);
            g.drawString(string, x + cx*grid + ofsX, y + cy*grid + ofsY, Graphics.TOP|Graphics.LEFT);
        }

        private void drawNumbers(Graphics g, int x, int y, int grid, int boardSize)
        {
            for(int cy=0; cy<9; ++cy)
                for(int cx=0; cx<9; ++cx) {
                    SudokuCore.Cell c = game.cell(cx,cy);
                    if(c != null) {
                        // Error colour beats locked, and locked beats unlocked.
                        int color = colorUnlocked;
                        if(c.locked == true) color = colorLocked;
                        if(c.error == true) color = colorError;

                        drawNumber(g, x, y, grid, boardSize, cx, cy, c.currentValue, color);
                    }
                }
        }

    protected void keyPressed(int keyCode)
    {
        int choice = -1;
        boolean fPaint=false;

        switch(keyCode) {
            // Star and pound scan the board row by row for the first empty cell that getChoice
            // says has exactly one candidate. Both move the cursor there as a hint, and pound also
            // enters that value. If no cell qualifies, nothing changes and no repaint is
            // requested.
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
                {
                cursorhint=false;
                int i, j;
                for(j=0; j<9; ++j) {
                    for(i=0; i<9; ++i)
                        if(game.cell(i, j).currentValue==0) {
                            int opt = game.getChoice(i, j);
                            if(opt!=0) {
                                cursorx=i;
                                cursory=j;
                                cursorhint=true;
                                fPaint=true;
                                if(keyCode==Canvas.KEY_POUND) choice=opt;    // just directly set the cursor to this value
                                break;
                                }
                            }
                    // The inner break only leaves the column loop; this one stops the row scan
                    // too.
                    if(cursorhint) break;
                }
                }
                break;

            case Canvas.KEY_NUM0: choice = 0; fPaint = true; break;
            case Canvas.KEY_NUM1: choice = 1; fPaint = true; break;
            case Canvas.KEY_NUM2: choice = 2; fPaint = true; break;
            case Canvas.KEY_NUM3: choice = 3; fPaint = true; break;
            case Canvas.KEY_NUM4: choice = 4; fPaint = true; break;
            case Canvas.KEY_NUM5: choice = 5; fPaint = true; break;
            case Canvas.KEY_NUM6: choice = 6; fPaint = true; break;
            case Canvas.KEY_NUM7: choice = 7; fPaint = true; break;
            case Canvas.KEY_NUM8: choice = 8; fPaint = true; break;
            case Canvas.KEY_NUM9: choice = 9; fPaint = true; break;
        }

        // Digits are handled before game actions, so a digit key that the device also maps to a
        // direction still enters the digit.
        if(choice == -1) {

            switch(getGameAction(keyCode)) {
                // Adding 8 modulo 9 steps back one cell with wrap-around, so column 0 goes to 8.
                case Canvas.LEFT:  cursorx=(cursorx+8)%9; fPaint = true; cursorhint=false; break;
                case Canvas.RIGHT: cursorx=(cursorx+1)%9; fPaint = true; cursorhint=false; break;
                case Canvas.UP:    cursory=(cursory+8)%9; fPaint = true; cursorhint=false; break;
                case Canvas.DOWN:  cursory=(cursory+1)%9; fPaint = true; cursorhint=false; break;
            }
        } else {

            // Key 0 clears the cell. On a locked cell setCell changes nothing, but a repaint is
            // still requested.
            game.setCell(cursorx, cursory, choice);
            }

        if(fPaint) {
            repaint();       // trigger a repaint or so, it is needed!
        }
    }

        public void paint(Graphics g)
        {
        int grid=0, x=0, y=0, boardSize=0, timerHeight=0;
        int width = g.getClipWidth();
        int height= g.getClipHeight();

            // Each paint schedules a new task at its end, so cancelling here keeps at most one
            // pending.
            if(timerTask != null) {     // we are here becuase of the timer or whatever, need to kill it for now..
                timerTask.cancel();
                timerTask = null;
            }

            Font fontSmall = Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);

            // Example: a 176x208 clip with a 14 px clock gives height 194, grid 19, board 171, x
            // offset 3 and y offset (194+14-171+1)/2 = 19, leaving room above the board for the
            // clock.
            if(drawTimer) { timerHeight = fontSmall.getHeight(); height -= timerHeight; };

            if(height > width) grid = width/9;
                          else grid = height/9;
            boardSize = grid*9;
            x = g.getClipX() + (width-boardSize+1)/2;  // middle align
            y = g.getClipY() + (height+timerHeight-boardSize+1)/2;  // middle align

            drawBackground(g);

            if(this.drawTimer == true) {
                // Minutes are not padded but seconds are: 125000 ms becomes "2:" plus the last two
                // characters of "005", so "2:05".
                long secs = elapseTime/1000l;
                String timer = Long.toString(secs/60l) + ":";
                String buf = "00" + Long.toString(secs%60);
                timer += buf.substring(buf.length()-2);

                g.setColor(colorLightLines);
                g.setFont(fontSmall);
                // The clock is drawn with its bottom on y, so y is pushed down far enough for the
                // text to stay on screen.
                if(y<timerHeight)
                    y = timerHeight;
                g.drawString(timer, x + boardSize, y, Graphics.BOTTOM|Graphics.RIGHT);
            }

            Font fontNumber = Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN,
                    Font.SIZE_LARGE);
            // Picks the largest of large, medium and small whose height fits a cell; small is used
            // even when it does not fit.
            if(fontNumber.getHeight() > grid) {
                fontNumber = Font.getFont(
                        Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN,
                        Font.SIZE_MEDIUM);
                if(fontNumber.getHeight() > grid) {
                    fontNumber = Font.getFont(
                            Font.FACE_SYSTEM,
                            Font.STYLE_PLAIN,
                            Font.SIZE_SMALL);
                    }
            }
            g.setFont(fontNumber);

            drawBoard(g, x, y, grid, boardSize);

            if(this.cursorhint) g.setColor(colorHint);
                           else g.setColor(colorCursor);
            g.drawRect(x + cursorx*grid+1, y+cursory*grid+1, grid-2, grid-2);

            drawNumbers(g, x, y, grid, boardSize);

            // When the puzzle is solved, no time is added and no task is scheduled, so the clock
            // stops.
            if(game.isSolved()) {
                Image image;
                try {
                    x = boardSize/2 + x;
                    y = boardSize/2 + y;
                    image = Image.createImage("/jSudoku.png");

                    g.drawImage(image, x, y, Graphics.VCENTER|Graphics.HCENTER);
                } catch (IOException e) {}
            } else {
                long millisPassed;
                long timeNow = System.currentTimeMillis();
                millisPassed = timeNow - lastTick;

                // Only a forward-moving clock adds time. The whole gap since the last paint is
                // counted. Time spent paused is not counted, because startApp builds a new canvas
                // whose lastTick starts at that moment.
                if(millisPassed > 0l) {
                    elapseTime = elapseTime + millisPassed;
                    lastTick = timeNow;
                }

                // With the clock hidden nothing schedules paints, but the next paint from a key
                // press still catches up the elapsed time.
                if(this.drawTimer == true) {
                    timerTask = new jSudokuTimer(this);
                    timer.schedule(timerTask, 1000l); // repaint after a second
                }
            }
        }
};

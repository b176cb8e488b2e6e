import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/////////////////////////////////////////////////////////////////////
// jSudoku
///////////
// This is the core jsudoku class, that creates the game and option screens,
// handles the commands and loads/saves the game.
/////////////////////////////////////////////////////////////////////

public class jSudoku extends MIDlet implements CommandListener
{
        private static Command exitCmd = new Command("Exit", Command.EXIT, 1);
        private static Command newCmd = new Command("New", Command.SCREEN, 0);
        private static Command optionsCmd = new Command("Options", Command.SCREEN, 2);
        private static Command okCmd = new Command("Ok", Command.OK, 0);

        private jSudokuGameCanvas canvas;
        private jSudokuOptions optionCanvas;

        private boolean gameRunning = false;
        public int level = 1;   // 1=easy

        /**
         * The store is deleted first so the saved data is always record 1, which is the record
         * loadGame() reads; a missing store is ignored.
         */
        private void saveGame()
        {
          if(canvas == null) return;

          try {
            RecordStore.deleteRecordStore("jsudoku");            
          } catch (RecordStoreException ex) {}
          
          try{        
            RecordStore rs = RecordStore.openRecordStore("jsudoku", true);
            try {

            // The layout is S4, one level digit, then the canvas data, so level must stay a single
            // digit.
            String s = "S4" + Integer.toString(level);  // save format marker + Level
            s += canvas.serialize();

            // The content is ASCII digits, letters and ':', so the byte count equals s.length().
            rs.addRecord(s.getBytes(), 0, s.length());

            } finally { rs.closeRecordStore(); }
          } catch (RecordStoreException ex) { }
        }

        /**
         * Returns false if there is no store, the marker differs, or the board data is rejected;
         * startApp() then starts a new game.
         */
        private boolean loadGame()
        {
          if(this.canvas == null) return false;
          boolean fLoaded = false;

          try{
                RecordStore rs = RecordStore.openRecordStore("jsudoku", false);
                try {
                String s = new String(rs.getRecord(1));

                if(s.startsWith("S4")) {        // the level digit follows the marker
                  try {
                    level = Integer.parseInt(s.substring(2, 3));
                  } catch(NumberFormatException ex) { level = 1; }

                  fLoaded = this.canvas.deserialize(s.substring(3));
                }

                } finally { rs.closeRecordStore(); }
            } catch (RecordStoreException ex) {}

          return fLoaded;
        }

    private void showGame(boolean fRestart)
    // shows the game again
    // fRestart says a new game needs to be started first
    {
        Display display = Display.getDisplay(this);
        canvas.addCommand(exitCmd);
        canvas.addCommand(newCmd);
        canvas.addCommand(optionsCmd);
        canvas.setCommandListener(this);
        if(fRestart==true) {
            canvas.newGame(this.level);
            canvas.repaint();   // also do it here so no delay in time..
        }
        display.setCurrent(canvas);
    }

    private void showOptions()
    {
        Display display = Display.getDisplay(this);
        optionCanvas = new jSudokuOptions(this);
        optionCanvas.level = this.level;
        // The options screen edits copies; they only take effect when Ok is chosen.
        optionCanvas.drawTimer = this.canvas.drawTimer;
        display.setCurrent(optionCanvas);
        optionCanvas.addCommand(okCmd);
        optionCanvas.setCommandListener(this);
    }

    public void startApp() {
        canvas = new jSudokuGameCanvas(this);
        // A new game is generated only when nothing could be loaded.
        showGame(!loadGame());
    }

    public void pauseApp() {
      saveGame();
      
      canvas.stopTimer();
      // A resumed app builds a new canvas in startApp() and reloads it, so state survives a pause
      // only through saveGame().
      canvas = null;        // on purpose to forget any values cached for the game..
    }

    public void destroyApp(boolean unconditional) {
      saveGame();
      
      // canvas may already be null if pauseApp() ran first.
      if(canvas != null) canvas.stopTimer();       // kill the timer task
      canvas = null;        // on purpose, to be forgotten of values cached in the form (game board changes)
      notifyDestroyed();
    }

    public void commandAction(Command c, Displayable s) {
        if (c == exitCmd) {
            destroyApp(true);
        } else if (c == newCmd) {
            showGame(true);
        } else if (c == optionsCmd) {
            showOptions();
        } else if((c == okCmd) && (optionCanvas != null)) {
            boolean fGameChanged=false;
            // Only a level change restarts the game; a timer toggle just redraws.
            if(level != optionCanvas.level) {
                fGameChanged = true;
                level=optionCanvas.level;
            }
            canvas.drawTimer = optionCanvas.drawTimer;
            this.optionCanvas=null;        // release this canvas
            showGame(fGameChanged);
        }
    }
}

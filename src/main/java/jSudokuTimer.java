/*
 * Timer task that repaints the given canvas each time it runs; setCanvas retargets it.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class jSudokuTimer extends TimerTask{

	private Canvas canvas;
	
	public jSudokuTimer(Canvas parent){
		canvas = parent;
	}
	
	public void run(){
		canvas.repaint();
	}
	
	public void setCanvas(Canvas parent){
		canvas = parent;
	}
	
}

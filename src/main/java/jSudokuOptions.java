/*
 * Options screen canvas that lets the user set a difficulty level from 1 to 3 and switch an
 * elapsed-timer flag. Up and down pick one of two rows, left and right change the picked row's
 * value, and each key repaints. paint draws the inherited background and layout, then the level
 * gauge and the timer row beneath it, highlighting the picked row.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class jSudokuOptions extends jSudokuCanvas{
	
	/**
	 * Starts at 0, outside the 1 to 3 range, so until a key is pressed the gauge reads easy with
	 * no filled segment.
	 */
	public int level = 0;
	public boolean drawTimer = false;
	private int select = 0;
	public jSudokuOptions(MIDlet midlet){
		super(midlet);
	}
	
	protected void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);

		switch (gameAction) {
		case Canvas.UP:
			select = 0;
			break;
		case Canvas.DOWN:
			select = 1;
			break;
		case Canvas.LEFT:
			if(select == 0)
				level--;
			else
				drawTimer = false;
			break;
		case Canvas.RIGHT:
			if(select == 0)
				level++;
			else
				drawTimer = true;
			break;
		}
		// Clamping runs after every key, so even the first up or down press lifts level from 0 to
		// 1.
		if(level<1)
			level=1;
		if(level>3)
			level=3;
		
		repaint();
	}
	
	public int drawGauge(Graphics g,int x,int y,int width,int height){
		Font f = g.getFont();
		//Draw the title
		if(select == 0)
			g.setColor(colorLines);
		else
			g.setColor(colorLightLines);
		String msg = "Level: easy" ;
		switch(level){
		case 1:
			msg = "Level: easy";
			break;
		case 2:
			msg = "Level: medium";
			break;
		case 3:
			msg = "Level: hard";
			break;
		}
		g.drawString(msg, x, y, Graphics.LEFT | Graphics.TOP);
		
		y += f.getHeight()+5;
		
		int barwidth = width/4;
		// Three segments, each a quarter of the width, are centered: width 200 gives segments of
		// 50 starting at x plus 25.
		int barstart = x + (width - barwidth*3)/2;
		int barheight = f.getHeight()+f.getHeight()/2;
		
		// Draw the Gauge preloaded background
		if(level>0 && level<4) {
			g.setColor(colorDarkBack);
			g.fillRect(barstart, y, barwidth * level,barheight);
		}
		g.setColor(colorLines);
		g.drawRect(barstart, y, barwidth*3,barheight);
		for (int i = 1; i < 4; i++) {
			g.drawLine(barstart + barwidth * i, y, barstart + barwidth * i, y
					+ barheight);
		}
		
		y += barheight ;
		return y;
	}	
	
	
	public int drawTimerOnOff(Graphics g,int x,int y,int width,int height){
		Font f = g.getFont();
		String msg; 
		//Draw the title
		if(select == 1)
			g.setColor(colorLines);
		else
			g.setColor(colorLightLines);
		
		if(drawTimer)
			msg = "Show elapse timer: on";
		else
			msg = "Show elapse timer: off";
		
		g.drawString(msg, x, y, Graphics.LEFT | Graphics.TOP);
		
		y += f.getHeight();

		return y;
	}
	
	public void paint(Graphics g){
		int width = (g.getClipWidth() - (2*borderSize));
		int height = (g.getClipHeight() - (2*borderSize));
		int x = g.getClipX()+borderSize;
		int y = g.getClipY()+borderSize;
		int startY = y;
		Font f = null;
		
		drawBackground(g);

		y = drawLayout(g,x,y,width,height);
		
		// The font size is chosen from the height left below the layout.
		height -= (y - startY);
		
		if(height < 100)
			f = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		else
			f = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		
		g.setFont(f);
		
		y = drawGauge(g,x,y,width,height);
		drawTimerOnOff(g,x,y+borderSize*4,width,height-(y-startY));
		
		
	}
	}

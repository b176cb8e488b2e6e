import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

///////////////////////////////////////////////////////////////
// jSudokuCanvas
///////////////////
// Basic constructor class, to setup general colors and functions
// used by almost all derived classes for drawing.
///////////////////////////////////////////////////////////////


public class jSudokuCanvas extends Canvas
{
        /**
         * Colors are 0xRRGGBB values, as Graphics.setColor(int) takes them.
         */
        protected int colorBack = 0xFFFF99;
        protected int colorDarkBack = 0xFFFF66;
        protected int colorCursor = 0xFF0000;
        protected int colorHint = 0x00FF00;
        protected int colorLines = 0x000000;
        protected int colorLightLines = 0x999999;
        protected int colorLocked = 0x000000;
        protected int colorUnlocked = 0x0000FF;
        protected int colorError = 0xFF0000;
        protected int colorRed = 0xCC3300;

        protected int borderSize = 2;

        private MIDlet midlet;

        public jSudokuCanvas(MIDlet midlet) {
            super();

            this.midlet = midlet;
        }

        /**
         * Draws nothing; subclasses override this.
         */
        public void paint(Graphics g) {
        }

        public void drawBackground(Graphics g)
        {
            g.setColor(colorBack);
            // Fills only the current clip, not the whole canvas.
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        }

        public int drawLayout(Graphics g, int x, int y, int width, int height)
        // does a basic layout with the title of the game, etc.
        // the value of height is used to choose the title font size
        // and to place the version text at the bottom
        // return value is the y-coordinate offset of the 'next' line (so the line below the title)
        {
            int yTitle = y;
            int yIcon = y;
            // The icon is optional; without it yIcon stays at y and the layout continues.
            try {
                Image image;
                image = Image.createImage("/icon.png");

                g.drawImage(image, x, y, Graphics.TOP|Graphics.LEFT);
                yIcon = y + image.getHeight();
            } catch (IOException e) {}

            Font fontTitle; 
            
            // Areas under 100 px tall get a medium title font.
            if(height < 100) fontTitle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                        else fontTitle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

            g.setFont(fontTitle);
            yTitle += fontTitle.getHeight();    // offset is below the title then
            
            g.setColor(colorLines);
            // Anchored at the bottom, so the title sits just above yTitle while the small lines
            // below hang from it with TOP anchors.
            g.drawString("jSudoku", x+width-5, yTitle, Graphics.BOTTOM|Graphics.RIGHT);
    
            Font fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
            g.setFont(fontSmall);
            g.setColor(colorLightLines);
            g.drawString("Sam Example", x+width-5, yTitle, Graphics.TOP|Graphics.RIGHT);
            g.drawString("sam@mail.example", x+width-5, yTitle+fontSmall.getHeight(), Graphics.TOP|Graphics.RIGHT);

            yTitle += 2*fontSmall.getHeight();  // as long as we are next to both, we draw a line at the bottom
            if(yIcon > yTitle) yTitle = yIcon;  // if the icon is bigger, take that as a line position below
            g.drawLine(x, yTitle, x+width, yTitle);
            
            // 10 px gap between the separator and the caller's content.
            yTitle += 10;

            String version = midlet.getAppProperty("MIDlet-Version");
            if(version != null) {
                Font fontVersion = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setColor(colorLightLines);
                g.setFont(fontVersion);
                // Drawn at the bottom-right of the area, independent of the returned offset.
                g.drawString("v" + version, x + width, y + height, Graphics.BOTTOM|Graphics.RIGHT);
            }
            return yTitle;
        }
};

/*
 * Paints a full-canvas splash screen: a fixed underlined line at the top, then Welcome and the
 * title. Below them comes either an image along the bottom or, without an image, the subtitle as a
 * third centred line. The subtitle is also set as the canvas title, and the Start command goes to
 * an AdCommandListener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This Canvas class is used to draw the Splash Screen on the Mobile device.
 *
 */
public final class SplashCanvas extends Canvas {

	private String title;
	private String subtitle;
	private Image image;
	
	public SplashCanvas(String _title,String _subtitle,Image _image){
		title = _title;
		// A null subtitle becomes an empty string, so setTitle and stringWidth always receive a
		// string.
		subtitle = _subtitle!=null?_subtitle:"";
		image = _image;
		
	    if (subtitle != null) {
	      super.setTitle(subtitle);
	    }
	    
	    addCommand(new Command("Start", Command.BACK, 1));
        setCommandListener(new AdCommandListener());
	}
	
	public final void paint(Graphics g){
		
		int x = g.getClipX();
	    int y = g.getClipY();
	    int w = getWidth();
	    int h = getHeight();

	    //Fill the background
	    g.setColor(0x30, 0x6a, 0x96);
	    // The fill starts at the clip origin but uses the full canvas width and height.
	    g.fillRect(x,y,w,h);
	    
	    //Draw the site text
	    g.setColor(0xff, 0xff, 0xff);
	    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
	    String s = "www.site.example";
	    Font f = g.getFont();
	    int sw = f.stringWidth(s);
	    int startX = 4;
	    // Each string is centred by starting it at (w - sw)/2, so on a 176-pixel canvas, text 100
	    // pixels wide starts at x 38. The value named startX is used as the top y offset of 4.
	    g.drawString(s, (w - sw)/2, startX, Graphics.LEFT | Graphics.TOP);
	    
	    //Draw Welcome Message
	    f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	    g.setFont(f);
	    
	    String welcome = "Welcome";
	    sw = g.getFont().stringWidth(welcome);
	    
	    
	    //Draw AppName
	    
	    sw = g.getFont().stringWidth(title);
	   
	    if (image != null) {
	    	//first draw Text
	    	
	    	sw = g.getFont().stringWidth(welcome);
	    	// With an image, Welcome sits two line heights above the middle, and the title one
	    	// line height minus 2 above it. For h 208 and a 20-pixel font these are y 64 and 86.
	    	g.drawString(welcome, (w - sw)/2, h/2 - (f.getHeight() * 2) , Graphics.LEFT | Graphics.TOP);
	    
	    	sw = g.getFont().stringWidth(title);
	    	g.drawString(title, (w - sw)/2, (h/2) - f.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
	    	
	    	//then image
	        int imageW = image.getWidth();
	        int imageH = image.getHeight();
	        // The image is centred horizontally, with its bottom 4 pixels above the canvas bottom.
	        g.drawImage(image, (w - imageW)/2, h - imageH - 4, Graphics.LEFT | Graphics.TOP);
	        
	    } else {
	    // if image not available then center text
	    	
	    	int startY = (h  - g.getFont().getHeight())/2;
	    	
	    	sw = g.getFont().stringWidth(welcome);
	    	g.drawString(welcome, (w - sw)/2, startY, Graphics.LEFT | Graphics.TOP);
	    	sw = g.getFont().stringWidth(title);
	    	g.drawString(title, (w - sw)/2, startY + g.getFont().getHeight() + 1, Graphics.LEFT | Graphics.TOP);
	    	sw = g.getFont().stringWidth(subtitle);
	    	g.drawString(subtitle, (w - sw)/2, startY + (g.getFont().getHeight() * 2) + 1, Graphics.LEFT | Graphics.TOP);
	    	
	    }
		
	}
	
}

/*
 * Draws the welcome screen: a full-canvas background, then a fixed block of white text lines, each
 * centred and stacked one font height apart. The Next and MainMenu commands go to
 * WelcomeCommandListener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ImWelcomeCanvas extends Canvas
{
	public ImWelcomeCanvas()
	{
		setTitle("Unified IM");

		Command nextCmd = new Command("Next", Command.BACK, 1);
		Command mainmenuCmd = new Command("MainMenu", Command.OK, 1);

		this.addCommand(nextCmd);

		this.addCommand(mainmenuCmd);

		WelcomeCommandListener listener = new WelcomeCommandListener();

		setCommandListener(listener);


	}

	public final void paint(Graphics g)
	{
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();

		// Fills the whole canvas first so earlier content does not show through.
		g.setColor(48, 106, 150);
		//Set background color
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setColor(255, 255, 255);

		// The line spacing below comes from this font's height, so the layout follows the device's
		// medium font.
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		g.setFont(font);

		// The " " entries are blank lines that still take up a slot in the spacing.
		String[] strings = { "Unified Messaging",
							 " ",
		                  	 "Login to your",
		                  	 "Yahoo GoogleTalk MSN",
					  		 "accounts together!",
					 		 " ",
							 "Select Next to Login" };

		int y = 10;

		int x = 0;
	
		int h = font.getHeight();

		for (int i = 0; i < strings.length; i++)
		{
			int stringWidth = font.stringWidth(strings[i]);
			
			x = 0;
			
			// Lines wider than the canvas start at the left edge instead of at a negative offset.
			if(stringWidth < getWidth())
			{
				// On a 176-pixel-wide canvas, a 100-pixel line starts at x 38.
				x = (getWidth() - stringWidth)/2;
			}

			// Each line sits one font height below the last, starting 12 pixels down. With a
			// height of 15, the third line is drawn at y 42.
			g.drawString(strings[i], x, y + ( i * h) + 2 , Graphics.TOP|Graphics.LEFT);
		}
	}


}

/*
 * Pairs an Image with an int, stored in count from the id argument.
 */
import javax.microedition.lcdui.Image;

public final class IconEntry {

	public IconEntry(Image img, int id) {
		this.image = img;
		this.count = id;
	}
	
	public Image image;
	public int count;
}

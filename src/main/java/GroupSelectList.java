/*
 * Lets the user tick one or more groups from a key-to-name table and reports the chosen keys. Each
 * row shows the group name with an icon picked from the provider domain in its key.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class GroupSelectList extends List
{
private Hashtable groups;
/**
 * Runs parallel to the list rows: groupKeys.elementAt(i) is the key behind row i. This keeps
 * selection correct whatever order the Hashtable enumerates in.
 */
private Vector groupKeys; 
public GroupSelectList(Hashtable hash) {
	super("Select Group", List.MULTIPLE);
	groups = hash;
	Enumeration e = groups.keys();
	groupKeys = new Vector();
	String key;
	while(e.hasMoreElements()) {
		key = (String)e.nextElement();
		groupKeys.addElement(key);
		append( (String)groups.get(key), getProviderIcon(key) );
	}
	Command send = new Command("Send IMsg", Command.BACK, 1);
	Command cancel = new Command("Cancel", Command.OK, 1);
	addCommand(send);
	addCommand(cancel);
	setCommandListener(new GroupImCommandListener());	
}
/**
 * The first matching domain wins; a key with no known domain, or a failed load, gives no icon.
 */
private static Image getProviderIcon(String key) {
	Image i = null;
	try {
		if(key.indexOf("@yahoo") > -1)
			i = Image.createImage("Yahoo.jpeg");
		else if(key.indexOf("@gmail") > -1)
			i = Image.createImage("Google.jpeg");
		else if(key.indexOf("@hotmail") > -1)
			i = Image.createImage("MSN.jpeg");
		}
		catch (Exception x)
			{
			AppLog.log("Error loading IM image: "+x.toString());
			}
	return i;
}
/**
 * Returns the keys of ticked rows in row order, or an empty vector when nothing is ticked.
 */
public final Vector getSelectedKeys() {
	Vector v = new Vector();
	for(int i = 0; i < this.size(); i++) {
		if(this.isSelected(i)) {
			v.addElement(groupKeys.elementAt(i));
		}
	}
	return v;
}
}

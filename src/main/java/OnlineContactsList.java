/*
 * Keeps one shared implicit List of online IM contacts in step with two structures. contactOrder
 * holds addresses in row order, so row i shows the label for element i, and contactLabels maps
 * each address to its display name. A "Fetching..." placeholder row is dropped when the first
 * contact arrives, and a leading "*" marks a contact as away. The Chat and Group IM commands are
 * added with the first named contact. Removals rebuild every row from the two structures.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * This list shows all logged in contacts on any of the configured im accounts 
 */

public final class OnlineContactsList extends List 
{
	private static OnlineContactsList instance;
	private Vector contactOrder;
	/**
	 * Writes that bypass this class's methods update neither contactOrder nor the rows.
	 */
	public Hashtable contactLabels;
	private Command chatCommand;
	private Command groupImCommand;
	
	public static OnlineContactsList getInstance()
	{
		if(instance == null)
			instance = new OnlineContactsList();
		
		return instance;
	}
	
		
	private OnlineContactsList() 
	{
		super("Online Contacts", List.IMPLICIT);
		
		this.append("Fetching...", null);
		
		this.contactOrder = new Vector();
		this.contactLabels = new Hashtable();
		
		this.addCommand(new Command("IMAccounts", Command.OK, 2));
		this.addCommand(new Command("MainMenu", Command.OK, 2));
		this.setCommandListener(new ChatListCommandListener());
	}
	
	/**
	 * Picks an icon by a substring of the address domain; an unknown domain or a failed image load
	 * gives a row with no icon.
	 */
	private static Image iconFor(String address)
	{
		try
		{
			if(address.indexOf("@yahoo") > -1)
				return Image.createImage("Yahoo.jpeg");
			else if(address.indexOf("@gmail") > -1)
				return Image.createImage("Google.jpeg");
			else if(address.indexOf("@hotmail") > -1)
				return Image.createImage("MSN.jpeg");
		}
		catch(Exception e)
		{
			AppLog.log("Error loading IM image: "+e.toString());
		}	
		return null;
	}

	/**
	 * Maps a selected row back to its address, which depends on rows and contactOrder sharing one
	 * order.
	 */
	public String getAddress(int index)
	{
		if(this.contactOrder != null)
			return (String)contactOrder.elementAt(index);
		else
			return null;
	}
	
	public void removeFetchingPlaceholder()
	{
		// Call only while the list has at least one row, since getString(0) needs row 0.
		if(this.getString(0).equals("Fetching..."))
			this.delete(0);
	}
	
	public void addOrUpdateContact(String address, String name)
	{
		if(address == null || name == null)
			return;
		
		if(address.trim().length() == 0 || name.trim().length() == 0)
			return;
		
		if(chatCommand == null)
		{
			chatCommand = new Command("Chat", Command.BACK, 1);
			this.addCommand(chatCommand);
		}
		if(groupImCommand == null)
		{	
			groupImCommand = new Command("Group IM", Command.OK, 1);
			this.addCommand(groupImCommand);			
		}
		
		// For a known address, a changed name only relabels its row and keeps its image. An
		// unchanged name does nothing, and unlike a new address raises no alert.
		if(this.contactLabels.containsKey(address))
		{
			String currLabel = (String)this.contactLabels.get(address);
			if(!currLabel.equals(name))
			{
				this.contactLabels.put(address, name);
				// The row of the address shows the new name
				int index = this.contactOrder.indexOf(address);
				if(index > -1)
				{
					// The plain name is written, so any "*" away marker on this row is dropped.
					this.set(index, name, this.getImage(index));
				}
			}
		}
		else
		{
			if(this.size() > 0 && this.getString(0).equals("Fetching..."))
				this.delete(0);
			
			this.contactLabels.put(address, name);
			this.contactOrder.addElement(address);
			this.append(name, iconFor(address));
			String buddyInformation = name+"<"+address+">";
			IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
			
			// The online alert shows for two seconds, and only when the user is on another screen.
			if(!(midlet.getCurrentScreen() instanceof OnlineContactsList))
			{
				Alert alert = new Alert("", buddyInformation+" is now online", null, AlertType.INFO);
	    			alert.setTimeout(2000);
	    			((IMMidlet)ObjectRegistry.get("IMMIDLET")).showAlert(alert);
			}
		}
	}
	
	public void removeContact(String address)
	{
		if(this.contactLabels.containsKey(address))
		{
			// Remove locally
			for(int i=0;i<this.contactOrder.size();i++)
			{
				String curAddress = (String)this.contactOrder.elementAt(i);
				if(curAddress.equals(address))
				{
					this.contactOrder.removeElementAt(i);
					break;
				}
			}
			this.contactLabels.remove(address);
			// Rows are rebuilt from contactOrder and contactLabels, so every surviving row also
			// loses its "*" away marker.
			this.deleteAll();
	
			// Refresh the UI
			for(int i=0;i<this.contactOrder.size();i++)
			{
				address = (String)this.contactOrder.elementAt(i);
				String name = (String)this.contactLabels.get(address);
				this.append(name, iconFor(address));
			}
			
			// With the last contact gone, Chat and Group IM are withdrawn; the next
			// addOrUpdateContact adds them again.
			if(this.contactOrder.size() == 0 && chatCommand != null)
			{
				this.removeCommand(chatCommand);
				chatCommand = null;
				this.removeCommand(groupImCommand);
				groupImCommand = null;
			}
		}
	}
	
	public void removeContactsMatching(String address)
	{
		if(this.contactLabels == null) return;
		Enumeration enu = this.contactLabels.keys();
		if(enu == null) return;
		
		while(enu.hasMoreElements())
		{
			String curContact = (String)enu.nextElement();
			// Matching is by substring, so passing "@yahoo" drops every address that contains it.
			if(curContact.indexOf(address) > -1)
			{
				this.contactLabels.remove(curContact);
				// Remove locally
				for(int i=0;i<this.contactOrder.size();i++)
				{
					String curAddress = (String)this.contactOrder.elementAt(i);
					if(curAddress.indexOf(curContact) > -1)
					{
						this.contactOrder.removeElementAt(i);
						break;
					}
				}
			}
		}
		
		this.deleteAll();

		// Refresh the UI
		for(int i=0;i<this.contactOrder.size();i++)
		{
			address = (String)this.contactOrder.elementAt(i);
			String name = (String)this.contactLabels.get(address);
			this.append(name, iconFor(address));
		}
		
		if(this.contactOrder.size() == 0 && chatCommand != null)
		{
			this.removeCommand(chatCommand);
			chatCommand = null;
			this.removeCommand(groupImCommand);
			groupImCommand = null;
		}
	}
	
	public void markAway(String address)
	{
		if(this.contactLabels.containsKey(address))
		{
			int index = -1;
			for(int i=0;i<this.contactOrder.size();i++)
			{
				String contact = (String)this.contactOrder.elementAt(i);
				if(contact.equals(address))
				{
					index = i;
					break;
				}
			}
			// This check keeps a single "*" when away is reported again.
			if(index > -1 && !(this.getString(index).startsWith("*")))
				this.set(index, "*"+this.getString(index), this.getImage(index));
			return;
		}
		// An unknown address becomes an away row labelled with the address itself, with no online
		// alert and no Chat commands.
		if(this.size() > 0 && this.getString(0).equals("Fetching..."))
			this.delete(0);
		this.contactLabels.put(address, address);
		this.contactOrder.addElement(address);
		this.append("*"+address, iconFor(address));
	}
	
	/**
	 * Strips one leading "*", so "*bob" becomes "bob".
	 */
	public void clearAwayAt(int index)
	{
		if(this.getString(index).startsWith("*"))
			this.set(index, this.getString(index).substring(1), this.getImage(index));
	}
	
	public void clearAway(String address)
	{
		int index = -1;
		for(int i=0;i<this.contactOrder.size();i++)
		{
			String contact = (String)this.contactOrder.elementAt(i);
			if(contact.equals(address))
			{
				index = i;
				break;
			}
		}
		if(index > -1)
		{
			if(this.getString(index).startsWith("*"))
				this.set(index, this.getString(index).substring(1), this.getImage(index));
		}
	}

}

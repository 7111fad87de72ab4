/*
 * Validates a contact from ContactForm and saves it when a command whose label starts with "Save"
 * fires; any other command returns to the contacts list. The name must not be empty or contain '#'
 * or ':', and a new contact must not reuse an existing name. A leading minus and leading zeros are
 * stripped from the phone fields. When both country code and mobile are present, a background
 * thread polls a UserSearcher and then saves only the email, sends an invite, or saves the full
 * contact, with saveContact appending or updating the store.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreFullException;

public final class ContactSaveListener implements CommandListener
{
	public final void commandAction(Command c, Displayable s)
	{
		String name = null;
		String countryCode = null;
		String mobile = null;
		String email = null;

		// Branching goes by label text, so "Save" and any label that starts with it take the save
		// path.
		String cmd = c.getLabel();

		IMMidlet midlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");

		if (cmd.startsWith("Save"))
		{
			ContactForm form = (ContactForm) s;
			name = form.getName();
			countryCode = form.getCountryCode();
			mobile = form.getMobile();
			email = form.getEmail();

			// A name that is blank after trimming or contains '#' or ':' stops the save with a
			// modal error alert.
			if (name == null || name.trim().length() == 0 || name.equals("") || name.indexOf("#") > -1 || name.indexOf(":") > -1)
			{
				Alert alert = new Alert("", "Invalid Name. Please enter a valid name without # and :", null,
				                        AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				midlet.showAlert(alert);
				return;
			}
			// For example, "-0044" loses the minus on the first pass and then both zeros, leaving
			// "44". Only one leading minus is removed, and an all-zero value becomes empty.
			if (countryCode != null && countryCode.trim().length() > 0)
			{
				//strip a leading - and any leading zeros
				boolean numbersOnly = !countryCode.startsWith("-");
				while (!numbersOnly || countryCode.startsWith("0"))
				{
					numbersOnly = true;
					countryCode = countryCode.substring(1);
				}
			}
			if (mobile != null && mobile.trim().length() > 0)
			{
				//strip a leading - and any leading zeros
				boolean numbersOnly = !mobile.startsWith("-");
				while (!numbersOnly || mobile.startsWith("0"))
				{
					numbersOnly = true;
					mobile = mobile.substring(1);
				}
			}

			//if not doing edit, then check if this name already exists
			if (form.contactId == -1) //not editing
			{
				Vector entries = null;
				try
				{
					// If loading fails, the error is logged and the save goes ahead without the
					// duplicate check.
					entries = ContactStore.loadRecords();
				}
				catch (Exception e)
				{
					//log this
					AppLog.log("Error reading contacts: " + e.toString());
					//fall thru. Try to save the contact
				}
				if (entries != null && entries.size() > 0)
				{
					for (int w = 0; w < entries.size(); w++)
					{
						ContactEntry entry = (ContactEntry) entries.elementAt(w);
						// The match is exact and case-sensitive, so "Ann" and "ann" can both be
						// saved.
						if (entry.name.equals(name))
						{
							Alert alert = new Alert("",
							                        "You have an existing contact with this name. Please choose a different name.",
							                        null, AlertType.ERROR);
							alert.setTimeout(Alert.FOREVER);
							midlet.showAlert(alert);
							return;
						}
					}
				}
			}

			// The search and save run on their own thread, so this command callback returns and the
			// status text is shown while the server is asked.
			final String contactName = name, contactCode = countryCode, contactMobile = mobile, contactEmail = email;
			new Thread() {
				public void run() {
					String name = contactName, countryCode = contactCode, mobile = contactMobile, email = contactEmail;
					//if we have all details now send an invite
					if(countryCode != null && countryCode.trim().length() > 0 && mobile != null && mobile.trim().length() > 0)
					{
						// For example, code "44" and mobile "7700" give "+447700".
						String fullMobileNo = "+" + countryCode + mobile;
						//REMOVE SAVE MENU
						form.removeCommand(c);
						//PRINT STATUS
						form.deleteAll();
						// The Save command is removed first, so a second save cannot start while
						// this search runs.
						form.append("Searching " + fullMobileNo + " on our network\r\nPlease wait...\r\n\r\n");

						//DO A ONE OFF CALL TO SERVER TO FIND USER
						UserSearcher search = new UserSearcher(fullMobileNo, null);
						search.start();

						//wait until done
						while(!search.finished)
						{
							try
							{
								// Polls once a second until the searcher reports finished, leaving
								// early if it reports failed. An interrupt skips straight to the
								// next check.
								Thread.sleep(1000);
							}
							catch(InterruptedException e)
							{
								continue;
							}
							if(search.failed)
							{
								break;
							}
						}
						// On failure only the email, if any, is stored, and an OK command is added
						// to the status screen. The method then returns without opening the
						// contacts list.
						if(search.failed)
						{
							//ERROR
							if (email != null && email.length() > 0)
							{
								//email available
								saveContact(form.contactId, name, null, null, email, midlet);
								form.append("Unable to connect to server to find " + fullMobileNo + " on TalkNet network. Please add " + name + "'s mobile no later.\r\n" + name + "'s email is added to Contacts.");
							}
							else
							{
								//email not available
								form.append("Unable to connect to server to find " + fullMobileNo + " on TalkNet network. Please try later.");
							}
							Command okCommand = new Command("OK", Command.BACK, 1);
							form.addCommand(okCommand);
							return;
						}
						else if(!search.registered)
						{
							//INVITE USER
							if (email != null && email.length() > 0)
							{
								//email available
								saveContact(form.contactId, name, null, null, email, midlet);
								form.append(fullMobileNo + " is not on TalkNet network. Email is added to Contacts.\r\nInvitation is sent to " + fullMobileNo + " to join TalkNet");
							}
							else
							{
								//email not available
								form.append(fullMobileNo + " is not on TalkNet network.\r\nInvitation is sent to " + fullMobileNo + " to join TalkNet");
							}
							//SEND USER AN INVITE
							InviteThread invitor = new InviteThread(fullMobileNo);
							// The invite runs on its own thread. As in the failure case, only the
							// email is saved and the full number is not.
							invitor.start();
							Command okCommand = new Command("OK", Command.BACK, 1);
							form.addCommand(okCommand);
							return;
						}
						else //found OK
						{
							form.append("Found " + fullMobileNo + " on TalkNet network!\r\n");
						}
					}
					//ADD NEW RECORD
					saveContact(form.contactId, name, countryCode, mobile, email, midlet);
					form.append("Contact added");
					midlet.showScreen(new ContactsListForm());
				}
			}.start();
		}
		else
		{
			midlet.showScreen(new ContactsListForm());
		}
	}

	/**
	 * Appends when contactId is -1; otherwise it replaces that record. A full store shows an alert
	 * and returns, while other errors are only logged. After an update, the "Contact updated"
	 * alert appears unless the store was full.
	 */
	private static void saveContact(int contactId, String name, String countryCode, String mobile, String email, IMMidlet midlet)
	{
		if (contactId == -1)
		{
			//save contact
			ContactEntry entry = new ContactEntry(name, countryCode, mobile, email);
			try
			{
				ContactStore.appendRecord(entry);
			}
			catch (RecordStoreFullException t)
			{
				Alert alert = new Alert("",
				                        "Your phone storage is full. Please delete some data.", null,
				                        AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				midlet.showAlert(alert);
				return;
			}
			catch (Exception e)
			{
				AppLog.log("Error adding contact: " + e.toString());
			}
		}
		else
		{
			ContactEntry entry = new ContactEntry(name, countryCode, mobile, email);
			try
			{
				ContactStore.updateRecord(contactId, entry);
			}
			catch (RecordStoreFullException t)
			{
				Alert alert = new Alert("",
				                        "Your phone storage is full. Please delete some data.", null,
				                        AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				midlet.showAlert(alert);
				return;
			}
			catch (Exception e)
			{
				AppLog.log("Error updating contact: " + e.toString());
			}

			Alert alert = new Alert("", "Contact updated", null, AlertType.CONFIRMATION);
			alert.setTimeout(Alert.FOREVER);
			midlet.showAlert(alert);
		}
	}
}

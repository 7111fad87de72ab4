/*
 * Handles the friend search form. "Search" reads the country code and mobile number and shows an
 * alert if either is missing or blank; otherwise it opens SearchResultForm with both values.
 * "MainMenu" returns to the main menu with the "Search Friend" entry passed in, and any other
 * label is ignored.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/*
 *
 * Listener class for Search Form
 */
public final class SearchFormListener implements CommandListener {
    public SearchFormListener() {
    }
    
    /**
     * The callback method for the commands.
     */
    public final void commandAction(Command c, Displayable d) {
        String label = c.getLabel();
        IMMidlet mainMidlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
        
        if(label.equals("Search")) {
            SearchFriendForm sff = ((SearchFriendForm)d);
            String countryCode = sff.getCountryCode();
            String phoneNumber = sff.getMobileNo();
            
            // Both fields are tested after trimming, but the untrimmed values are what get passed
            // to SearchResultForm.
            if(countryCode == null || countryCode.trim().length() == 0 ||
               phoneNumber == null || phoneNumber.trim().length() == 0) {
                Alert a = new Alert("", "Please enter your friend's mobile details to search.", null, AlertType.ERROR);
                a.setTimeout(Alert.FOREVER);
                mainMidlet.showAlert(a);
                return;
            } else {
                SearchResultForm srf = new SearchResultForm(countryCode, phoneNumber);
                mainMidlet.showScreen(srf);
            }
        } else if(label.equals("MainMenu")) {
            mainMidlet.showScreen(new MainMenuScreen("Search Friend"));
            return;
        }
    }
}

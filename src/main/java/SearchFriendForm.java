/*
 * Collects a friend's country code and mobile number in two numeric fields and exposes them as
 * strings for SearchFormListener, which handles the Search and MainMenu commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SearchFriendForm extends Form {
    private TextField countryCodeField;
    private TextField mobileNoField;
    private Command searchCommand;
    private Command mainMenuCommand;
    
    
    public SearchFriendForm() {
        super("Search Friend");

        append("Enter the mobile details of your friend:");

        // The country code is entered without a plus and takes up to 10 digits; the mobile number
        // takes up to 20. Either getter returns an empty string if the field is left blank.
        this.countryCodeField = new TextField("Country Code (without +)", "", 10, TextField.NUMERIC);
        append(this.countryCodeField);
        this.mobileNoField = new TextField("Mobile No", "", 20, TextField.NUMERIC);
        append(this.mobileNoField);
        
        searchCommand = new Command("Search", Command.BACK, 0);
        mainMenuCommand = new Command("MainMenu", Command.OK, 0);

        addCommand(searchCommand);
        addCommand(mainMenuCommand);
        super.setCommandListener(new SearchFormListener());
    }
    
    
    public final String getCountryCode() {
        return this.countryCodeField.getString();
    }

    public final String getMobileNo() {
        return this.mobileNoField.getString();
    }
}

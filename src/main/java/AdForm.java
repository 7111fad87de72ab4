/*
 * Shows a picture ad from an AdRecord. The image is decoded from the record's bytes, and a Go
 * command is added only when adName is set and is not "NA". getLink exposes that adName to
 * GoCommandListener, which handles both commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class AdForm extends Form {
    private AdRecord adData;
    
    public AdForm(AdRecord adData) throws Exception {
        super("Sponsored Ad");
        this.adData = adData;

        AppLog slog = new AppLog();
        slog.log("Showing Picture Ad");
        if(adData.adName != null && !adData.adName.equals("NA")) {
            append("Select Go to get details...\r\n");
            addCommand(new Command("Go", Command.OK, 1));
        }
        // Image.createImage throws when the bytes cannot be decoded, and that exception propagates
        // out of the constructor as declared.
        append(Image.createImage(adData.adData, 0, adData.adData.length));
        addCommand(new Command("OK", Command.BACK, 1));
        setCommandListener(new GoCommandListener());
    }

    public final String getLink() {
        return adData.adName;
    }
}

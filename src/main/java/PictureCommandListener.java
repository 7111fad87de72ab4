/*
 * Handles the picture puzzle screen's commands. Give Up saves the puzzle image as a message keyed
 * by sender, type 2 and receiver, unless one already exists under that key, and then opens it in a
 * MessageForm. Help shows the key controls, and any other command returns to the main menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class PictureCommandListener implements CommandListener {

    public final void commandAction(Command command, Displayable d) {
        String label = command.getLabel();

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        if (label.equals("Give Up")) {
            PuzzleCanvas canvas = (PuzzleCanvas) d;
           String header = canvas.header;
            byte[] imageData = canvas.imageData;
            // The header holds the sender before its first space and the receiver after its
            // second. For example, "a x b" gives from "a", to "b" and key "a 2 b". The header
            // needs at least one space, or substring throws before anything is saved.
            int fromPos = header.indexOf(" ");
            int toPos = header.indexOf(" ", fromPos + 1);

            String fromJid = header.substring(0, fromPos).trim();
            String toJid = header.substring(toPos + 1).trim();
            
            String key = fromJid + " " + 2 + " " + toJid;
            
            try{
                    SavedMessageStore store=new SavedMessageStore();
                    Object data=store.readMessage(key);
                    if(data==null)
                    {
                        // Saving only when nothing exists under the key means repeated Give Ups do
                        // not store duplicates.
                        SavedMessageStore.saveMessage(key, imageData);
                    }
              
            }catch(Exception exception){
                Alert alert=new Alert("",
                    "Error saving Picture SMS in the Inbox: " + exception.toString(),
                    null, AlertType.ERROR);
                midlet.showAlert(alert);
            }  
            
            // The picture is shown from memory even when saving failed.
            MessageForm form = new MessageForm(fromJid, imageData, 2, false);
            midlet.showScreen(form);
        }else if (label.equals("Help")) {
            Alert alert=new Alert("", "Arrange the tiles by their numbers. To move the tiles use the Navigation keys OR use 2:Up; 8:Down; 4:Left; 6:Right, 5:Select", null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            midlet.showAlert(alert);
        }else {
            midlet.showScreen(new MainMenuScreen(null));
        }
    }  

}  //public final class PictureCommandListener implements CommandListener

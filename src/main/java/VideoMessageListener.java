/*
 * Handles the video message form. "Record" starts the form's own run on a new thread. "Send" stops
 * recording, replaces the form content with a wait message and waits for the recording. It then
 * queues a type-3 MessageBundle for the recipients and resumes ImCommunicator sync. "Cancel" stops
 * recording and closes the camera. Both then return to the existing chat when there is exactly one
 * recipient with an open session in the IM_CHAT table, and otherwise to the online contacts list.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

/*
 * This class represents the listeners for Video message compose screen
 */

public final class VideoMessageListener implements CommandListener {
    public VideoMessageListener() {
    }
    
    /**
     * The callback method for the commands.
     *
     */
    public final void commandAction(Command c, Displayable d) {
        // If record activated from Menu
        String label = c.getLabel();
        
        VideoMessageForm messageForm = ((VideoMessageForm)d);
        String[] recipients = messageForm.recipients;
        IMMidlet mainMidlet = (IMMidlet)ObjectRegistry.get("IMMIDLET");
        
        // Labels are matched by prefix, so labels that only begin with Record, Send or Cancel are
        // handled too.
        if(label.startsWith("Record")) {
            new Thread(messageForm).start();
        } else if(label.startsWith("Send")) {
            messageForm.stopRecording();
            messageForm.deleteAll();
            messageForm.removeCommands();
            messageForm.append(new StringItem("Please wait while the Video IMsg is being processed...", ""));
            // Blocks the calling thread, checking once a second, until the form reports that
            // recording has finished.
            while(!messageForm.recorded) {
                try {Thread.sleep(1000);} catch(Exception e) {}
            }
            
            byte[] messageObject = null;
            while((messageObject = messageForm.videoData) == null && !messageForm.recorded) {
                try {Thread.sleep(1000);} catch(Exception e) {}
            }
            
            // When recording produced no data, an error alert is shown and nothing is queued.
            if(messageObject == null) {
                Alert a = new Alert("Error", "Video message recording error.", null, AlertType.ERROR);
                a.setTimeout(Alert.FOREVER);
                mainMidlet.showAlert(a);
                return;
            }
            
            messageForm.closeCamera();
            MessageQueue.addMessage(new MessageBundle(recipients, 3, messageObject));
            ImCommunicator.getInstance().resumeSync();
            
            // go back to the chat window
            if(recipients.length == 1 && ObjectRegistry.get("IM_CHAT") != null) {
                Hashtable imSessions = (Hashtable)ObjectRegistry.get("IM_CHAT");
                if(imSessions.containsKey(recipients[0])) {
                    mainMidlet.showScreen((ChatForm)imSessions.get(recipients[0]));
                    return;
                }
            }
            
            // otherwise show the Online contacts list 
            mainMidlet.showScreen(OnlineContactsList.getInstance());
        } else if(label.startsWith("Cancel")) {
            // Unlike "Send", "Cancel" queues nothing and leaves the form content unchanged before
            // switching screens.
            messageForm.stopRecording();
            messageForm.closeCamera();
            ImCommunicator.getInstance().resumeSync();
            
            // go back to the chat window
            if(recipients.length == 1 && ObjectRegistry.get("IM_CHAT") != null) {
                Hashtable imSessions = (Hashtable)ObjectRegistry.get("IM_CHAT");
                if(imSessions.containsKey(recipients[0])) {
                    mainMidlet.showScreen((ChatForm)imSessions.get(recipients[0]));
                    return;
                }
            }

            // otherwise show the Online contacts list
            mainMidlet.showScreen(OnlineContactsList.getInstance());
        }
    }
}

/*
 * Handles commands on the IM voice-message form, whose recipients come from the form itself. Send
 * stops the recorder and waits on the current thread until finished is set. It then wraps the data
 * in a type 1 MessageBundle on MessageQueue, resumes ImCommunicator sync, and returns to the chat
 * for a single recipient or to the online contacts list otherwise. Cancel stops recording, resumes
 * sync and navigates the same way, without queueing anything.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class VoiceRecordListener
    implements CommandListener {

    public final void commandAction(Command command, Displayable disp) {

        String commandName = command.getLabel();
        VoiceMessageForm vForm = (VoiceMessageForm) disp;
        String[] recipients = vForm.recipients;

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        if (commandName.startsWith("Record")) {
            //Start recorder
            (new Thread(vForm)).start();
        }
        if (commandName.startsWith("Send")) {
            //Stop Recorder and submit the recording to the server
            vForm.stopRecording();
            vForm.deleteAll();
            vForm.releaseCommands();
            vForm.append("Please wait while the Voice message is being processed...");
            // This wait runs on the thread that delivered the command and polls finished once a
            // second, unlike VoiceComposeListener, which waits on a worker.
            while (!vForm.finished) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}
            }
            byte[] voiceData = vForm.recordedData;

            //Add to MessageQueue
            AppLog log = new AppLog();
            log.log("Voice IMsg size: "+ voiceData.length);
            // The bundle carries the form's recipient array, type 1 and the recorded bytes.
            MessageBundle imMessage = new MessageBundle(recipients,
                1, voiceData);
            MessageQueue.addMessage(imMessage);
            ImCommunicator imCom = ImCommunicator.getInstance();
            imCom.resumeSync();
            //Go back to chat screen
            if (recipients.length == 1 && ObjectRegistry.get("IM_CHAT") != null) {
                Hashtable formTable = (Hashtable) ObjectRegistry.get("IM_CHAT");
                if (formTable.containsKey(recipients[0])) {
                    ChatForm chatForm = (ChatForm) formTable.get(recipients[0]);
                    midlet.showScreen(chatForm);
                } else {
                    midlet.showScreen(OnlineContactsList.getInstance());
                }
            } else {
                midlet.showScreen(OnlineContactsList.getInstance());
            }
        }
        if (commandName.startsWith("Cancel")) {
            //Stop Recorder
            vForm.stopRecording();
            //Resume IM Communications
            ImCommunicator imCom = ImCommunicator.getInstance();
            // Sync is resumed on Cancel as well as on Send.
            imCom.resumeSync();
            //Go back to chat screen
            if (recipients.length == 1 && ObjectRegistry.get("IM_CHAT") != null) {
                Hashtable formTable = (Hashtable) ObjectRegistry.get("IM_CHAT");
                if (formTable.containsKey(recipients[0])) {
                    ChatForm chatForm = (ChatForm) formTable.get(recipients[0]);
                    midlet.showScreen(chatForm);
                } else {
                    midlet.showScreen(OnlineContactsList.getInstance());
                }
            } else {
                midlet.showScreen(OnlineContactsList.getInstance());
            }
        }
    }
}

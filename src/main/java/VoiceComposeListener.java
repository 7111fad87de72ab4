/*
 * Drives the voice-message compose screen. Record starts the VoiceRecorderForm on a new thread;
 * Cancel or MainMenu stops it and goes home; Send stops it and finishes delivery on a worker
 * thread. The worker polls the form's recorded flag each second. It then uploads the clip and
 * texts a link to every recipient if the list in ObjectRegistry under TO contains a colon, and
 * otherwise queues the clip in the outbox. Once delivery is handed off, TO and TYPE are cleared
 * and the next network check is set to now before the main menu is shown.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class VoiceComposeListener
    implements CommandListener {

    public final void commandAction(Command command, Displayable disp) {

        String commandName = command.getLabel();
        VoiceRecorderForm vForm = (VoiceRecorderForm) disp;

        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");

        // These are separate ifs, so each label is tested against every prefix; the labels differ,
        // so one branch runs.
        if (commandName.startsWith("Record")) {
            //Start recorder
            (new Thread(vForm)).start();
        }
        if (commandName.startsWith("Send")) {
            //Stop Recorder and submit the recording to the server
            vForm.requestStop();
            vForm.deleteAll();
            vForm.clearCommands();
            vForm.append("Please wait while the Voice message is being processed...");
            // The upload and SMSes run on their own thread, so this command callback returns and the
            // text above is shown while they run.
            new Thread() {
                public void run() {
                    // The loop ends only when the form sets recorded, so the recorder must set it
                    // on failure as well as on success.
                    while (!vForm.recorded) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {}
                    }
                    byte[] voiceData = vForm.voiceData;
                    // Null data means recording failed; the worker stops here, and TO and TYPE
                    // stay in the registry.
                    if (voiceData == null) {
                        //recording failed and its alert is shown; MainMenu leads back
                        vForm.addCommand(new Command("MainMenu", Command.BACK, 1));
                        return;
                    }
                    // TO holds a comma-separated recipient list; a colon in it selects the
                    // upload-and-link path.
                    String to = (String) ObjectRegistry.get("TO");

                    //Recipients with ':' are sent a link to the clip uploaded to the server
                    if (to.indexOf(":") > -1) {
                        // A trailing comma lets the split loop below handle the last recipient
                        // like the others; for example, "a:1,b:2" becomes "a:1,b:2,".
                        if (!to.endsWith(",")) {
                            to = to + ",";
                        }
                        //Upload the clip to the server
                        String mmsFileName = (new SettingsStore()).getCredentials()[0] +
                            Timestamp.getTimestamp();
                        String strBinary = new String(voiceData).toUpperCase();
                        if (strBinary.indexOf("WAV") > -1) {
                            mmsFileName = mmsFileName + ".wav";
                        } else if (strBinary.indexOf("AMR") > -1) {
                            mmsFileName = mmsFileName + ".amr";
                        } else if (strBinary.indexOf("AU") > -1) {
                            mmsFileName = mmsFileName + ".au";
                        }
                        // A leading plus is stripped, so "+4470..." becomes "4470...".
                        if (mmsFileName.startsWith("+")) {
                            mmsFileName = mmsFileName.substring(1);
                        }
                        String voiceUrl = "http://talkwave.example/mms?mms=" + mmsFileName;
                        MessageSender mSender = new MessageSender(voiceData, mmsFileName);
                        mSender.start();
                        // Waits until MessageSender sets sent, then checks failed to tell a
                        // completed upload from a failed one.
                        while (!mSender.sent) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {}
                        }
                        if (mSender.failed) {
                            Alert alert1 = new Alert("",
                                                     "Unable to connect to server to send message. Please try later.",
                                                     null, AlertType.ERROR);
                            alert1.setTimeout(Alert.FOREVER);
                            midlet.showAlert(alert1);
                            //the form was cleared, so offer the way back
                            vForm.addCommand(new Command("MainMenu", Command.BACK, 1));
                            return;
                        } else {
                            //Send a plain SMS with the link to each recipient
                            String smsText = "Voice SMS: Select 'Options->Open Link' to listen my message " +
                                voiceUrl;
                            // Each pass takes the text from start to the next comma. For
                            // "a:1,b:2," (length 8) it sends to "a:1" and then "b:2". start then
                            // reaches 8, indexOf returns -1 and the loop breaks.
                            int start = 0;
                            int end = 0;
                            do {
                                end = to.indexOf(",", start);
                                if (end == -1) {
                                    break;
                                }
                                String sendTo = to.substring(start, end);
                                try {
                                    // A failed send is logged and alerted, and the loop moves on
                                    // to the next recipient.
                                    SmsService.sendSms(sendTo, smsText);
                                } catch (Exception e) {
                                    AppLog log = new AppLog();
                                    log.log("Error sending simple SMS: " + e.toString());
                                    Alert alert1 = new Alert("",
                                                             "Sorry! I could not send SMS to " +
                                                             sendTo, null, AlertType.ERROR);
                                    alert1.setTimeout(Alert.FOREVER);
                                    midlet.showAlert(alert1);
                                }
                                start = end + 1;
                            } while (start <= to.length());
                        }
                    } else {
                        OutboxLog outLog = new OutboxLog();
                        // Outbox type 1, with the whole recipient string as the destination; the
                        // check time set below lets the next network pass pick it up.
                        outLog.logOutgoing(1, voiceData, to);
                    }
                    ObjectRegistry.remove("TYPE");
                    ObjectRegistry.remove("TO");

                    vForm.deleteAll();
                    vForm.append("Voice Message submitted for delivery.");
                    try {
                        // The pause keeps the confirmation visible for two seconds before the main
                        // menu replaces it.
                        Thread.sleep(2000);
                    } catch (Exception e) {}
                    Networker.setNextCheckTime(-1);
                    //go back to main menu
                    midlet.showScreen(new MainMenuScreen(null));
                }
            }.start();
        }
        if (commandName.startsWith("Cancel") || commandName.startsWith("MainMenu")) {
            //Stop Recorder
            vForm.requestStop();
            //go back to main menu
            ObjectRegistry.remove("TYPE");
            // Clearing TO and TYPE means a later compose does not inherit these recipients.
            ObjectRegistry.remove("TO");
            midlet.showScreen(new MainMenuScreen(null));
        }

    }

}

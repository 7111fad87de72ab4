/*
 * Drives the picture-message compose screen: capture a picture, send it, or go back to the main
 * menu. On Send, the recipient string stored in ObjectRegistry under TO picks the route. A string
 * containing "@" is queued in the outbox. A string containing ":" is uploaded, and each
 * comma-separated number is then texted a link on a background thread. Anything else is handed to
 * a PictureSmsForm. TYPE and TO are removed from the registry whenever the screen is left through
 * Send, Cancel or MainMenu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class PictureMessageListener implements CommandListener {
    public final void commandAction(Command command, Displayable screen) {
        String cmd = command.getLabel();
        IMMidlet midlet = (IMMidlet) ObjectRegistry.get("IMMIDLET");
        PictureComposeForm composeForm = (PictureComposeForm) screen;

        // Labels are matched by prefix, so any label starting with Click, Send, Cancel or MainMenu
        // triggers its branch.
        if (cmd.startsWith("Click")) {
            composeForm.capturePicture();
        }
        
        if (cmd.startsWith("Send")) {
            // The picture bytes are read before the camera is stopped.
            byte[] pictureData = composeForm.imageData;
            composeForm.stopCamera();

            String to = (String) ObjectRegistry.get("TO");
            ObjectRegistry.remove("TYPE");
            ObjectRegistry.remove("TO");

            if (to.indexOf("@") > -1) {
                // Queue the message in the outbox
                int filetype = 2;
                OutboxLog oblog = new OutboxLog();
                oblog.logOutgoing(filetype, pictureData, to);

                Networker.setNextCheckTime(-1);

                midlet.showScreen(new MainMenuScreen(null));
            }
            else if (to.indexOf(":") > -1) {
                // The upload and SMSes run on their own thread, so this command callback returns and the
                // status text is shown while they run.
                final String toList = to;
                new Thread() {
                    public void run() {
                        String to = toList;
                        // These UI updates run on the background thread. They replace the form's
                        // items with a wait notice and remove the Send command, so it cannot be
                        // chosen again.
                        composeForm.deleteAll();
                        composeForm.append("Please wait while your Picture Message is processed for SMS delivery");
                        composeForm.removeCommand(command);

                        // A trailing comma is added so the split loop below finds an end for the
                        // last number.
                        if (!to.endsWith(",")) to = to + ",";

                        SettingsStore sstore = new SettingsStore();
                        String[] c = sstore.getCredentials();

                        // The file name is the first stored credential plus a timestamp, with any
                        // leading plus removed: "+123" and "456" give "123456.jpeg". The same name
                        // is used in the link sent by SMS.
                        String new_filename = c[0] + Timestamp.getTimestamp() + ".jpeg";
                        if (new_filename.startsWith("+")) {
                            new_filename = new_filename.substring(1);
                        }
                        String cellserf_url = "http://picture-messages.example/mms?mms=" + new_filename;

                        MessageSender vmsender = new MessageSender(pictureData, new_filename);
                        vmsender.start();
                        // Wait for the upload to finish
                        while (!vmsender.sent) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {}
                        }
                        if (vmsender.failed) {
                            Alert exit_alert = new Alert("", "Unable to connect to server to send message. Please try later.", null, AlertType.ERROR);
                            exit_alert.setTimeout(Alert.FOREVER);
                            midlet.showAlert(exit_alert);
                            // On upload failure the thread stops here, leaving the wait notice on
                            // the form.
                            return;
                        }

                        String sms_text = "Picture SMS: Select 'Options->Open Link' to view my message " + cellserf_url;

                        int prev_idx_start = 0;
                        int idx = 0;
                        // Splits on commas: "111,222," sends to "111" (next start 4), then to
                        // "222" (next start 8), after which no comma remains. An empty segment
                        // from ",," is passed on as an empty number.
                        while ((idx = to.indexOf(",", prev_idx_start)) != -1) {
                            String to_mobile = to.substring(prev_idx_start, idx);
                    
                            try {
                                SmsService.sendSms(to_mobile, sms_text);
                            }
                            catch (Exception e) {
                                AppLog applog = new AppLog();
                                applog.log("Error sending simple SMS: " + e.toString());

                                Alert exit_alert = new Alert("", "Sorry! I could not send SMS to " + to_mobile, null, AlertType.ERROR);
                                exit_alert.setTimeout(Alert.FOREVER);
                                midlet.showAlert(exit_alert);
                            }

                            prev_idx_start = idx + 1;
                            if (prev_idx_start > to.length()) {
                                break;
                            }
                        }

                        composeForm.deleteAll();
                        composeForm.append("Picture Message submitted for delivery.");
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {}

                        midlet.showScreen(new MainMenuScreen(null));
                    }
                }.start();
            }
            else {
                midlet.showScreen(new PictureSmsForm(pictureData, to));
            }
        }
        
        if (cmd.startsWith("Cancel") || cmd.startsWith("MainMenu")) {
            composeForm.stopCamera();
            ObjectRegistry.remove("TYPE");
            ObjectRegistry.remove("TO");
            midlet.showScreen(new MainMenuScreen(null));
        }
    }
}

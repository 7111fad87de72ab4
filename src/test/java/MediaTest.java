/*
 * Exercises voice, picture and video messages end to end on one activated MIDlet. The recording
 * screens are driven through their commands; the server's SMS record and HTTP downloads confirm
 * what was sent, and the message stores confirm what arrived. A contact named Me with this phone's
 * own number lets a picture sent to it come straight back as a puzzle. The puzzle layout test
 * builds PuzzleCanvas directly and reads its private tiles by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Voice, picture and video messages: recorded, sent, received, played; the picture puzzle. */
public class MediaTest {

    @BeforeClass
    public static void startActivated() throws Exception {
        Phone.startActivated();
        Phone.register("+15550999", "1");
        // The contact's number 5550123 is this phone's own, so messages sent to it come back here.
        ContactStore.appendRecord(new ContactEntry("Me", "1", "5550123", ""));
    }

    @Test
    public void voiceToATypedMobileIsUploadedAndSentAsAnSmsLink() throws Exception {
        // The typed 44770091 shows up as +44770091 in the delivered SMS.
        Phone.sendToTypedMobile("Voice", "44770091");
        VoiceRecorderForm voice = (VoiceRecorderForm) Phone.waitFor(VoiceRecorderForm.class);
        Phone.press(voice, "Record");
        Phone.until("recording", () -> Phone.command(voice, "Send") != null);
        Phone.press(voice, "Send");
        Phone.waitFor(MainMenuScreen.class);
        // The server's SMS record is read only after Send has returned to the main menu.
        String sms = Phone.server.record.get(Phone.server.record.size() - 1);
        assertTrue(sms, sms.startsWith("SMS delivered to the inbox of +44770091 from +15550123: Voice SMS:"));
        // The file name in the link runs from just after mms= up to the next space.
        String file = sms.substring(sms.indexOf("mms=") + 4, sms.indexOf(' ', sms.indexOf("mms=")));
        // Downloading the file back has to give a WAV, whose first four bytes are RIFF.
        assertEquals("RIFF", new String(Phone.http("GET", "/mms?mms=" + file, null), 0, 4));
    }

    @Test
    public void picturePuzzleToAContactArrivesAndIsGivenUp() throws Exception {
        Form recipients = (Form) Phone.open("Send Message", RecipientForm.class);
        // This path keeps the default recipient choice, so the contact list is offered instead of
        // a typed number.
        Phone.press(recipients, "Next");
        Phone.choose((List) Phone.waitFor(SendTypeList.class), "Picture", "Select");
        List contacts = (List) Phone.waitFor(RecipientListForm.class);
        Phone.choose(contacts, "Me", "Done");
        PictureComposeForm camera = (PictureComposeForm) Phone.waitFor(PictureComposeForm.class);
        Phone.press(camera, "Click");
        Phone.press(camera, "Send");
        PictureSmsForm picture = (PictureSmsForm) Phone.waitFor(PictureSmsForm.class);
        ((ChoiceGroup) picture.get(1)).setSelectedIndex(0, true);
        // Sends with the first option of the form's second item selected; with that option the
        // picture arrives as a puzzle.
        Phone.press(picture, "Send");

        Phone.until("the puzzle back from the server", () -> {
            try {
                java.util.Vector v = NewMessageStore.listMessages();
                // The message comes back under this phone's number with 6 after it, which is the
                // value the puzzle arrives with.
                return v != null && v.size() == 1 && ((String) v.elementAt(0)).startsWith("+15550123 6 ");
            } catch (Exception e) {
                return false;
            }
        });
        Phone.choose((List) Phone.open("Inbox", InboxMenuList.class), "New", "Select");
        Phone.press((Displayable) Phone.waitFor(NewMessagesList.class), "Open");
        PuzzleCanvas puzzle = (PuzzleCanvas) Phone.waitFor(PuzzleCanvas.class);
        Phone.press(puzzle, "Help");
        assertTrue(Phone.alertText().startsWith("Arrange the tiles by their numbers."));
        Phone.press(puzzle, "Give Up");
        // Giving up shows the picture in a MessageForm of type 2 and saves it under type 2.
        MessageForm solved = (MessageForm) Phone.waitFor(MessageForm.class);
        assertEquals(2, solved.type);
        assertTrue(SavedMessageStore.listMessages().toString().contains("+15550123 2 "));
    }

    @Test
    public void everyPuzzleLayoutCanBeSolved() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A blank 30 by 30 JPEG serves as the picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
        java.lang.reflect.Field tiles = PuzzleCanvas.class.getDeclaredField("tiles");
        tiles.setAccessible(true);
        // Forty layouts are built a few milliseconds apart, and each is checked on its own.
        for (int n = 0; n < 40; n++) {
            IconEntry[] cells = (IconEntry[]) tiles.get(new PuzzleCanvas("+15550123 6 10.00.00:12.01.2026", jpeg.toByteArray()));
            int inversions = 0;
            for (int i = 0; i < cells.length; i++) {
                for (int j = i + 1; j < cells.length; j++) {
                    // Counts the pairs in array order whose counts are out of order, skipping the
                    // tile whose count is 8. For example, counts 1, 0, 2 give one inversion.
                    if (cells[i].count != 8 && cells[j].count != 8 && cells[i].count > cells[j].count) {
                        inversions++;
                    }
                }
            }
            // The test requires an even inversion count for every starting layout and takes that
            // parity as solvable.
            assertEquals("inversions of a start layout", 0, inversions % 2);
            Phone.sleep(7);
        }
    }

    @Test
    public void videoEmailGoesThroughTheServer() throws Exception {
        Phone.choose((List) Phone.open("Send Email", SendTypeList.class), "Video", "Select");
        EmailComposeForm email = (EmailComposeForm) Phone.waitFor(EmailComposeForm.class);
        ((TextField) email.get(1)).setString("vid@example.com");
        // The address typed into item 1 is put on the recipient list by Add before Next.
        Phone.press(email, "Add");
        Phone.press(email, "Next");
        VideoRecordForm video = (VideoRecordForm) Phone.waitFor(VideoRecordForm.class);
        Phone.press(video, "Record");
        Phone.until("recording", () -> Phone.command(video, "Send") != null);
        Phone.press(video, "Send");
        // The server records the email with this phone's number as the sender.
        Phone.until("the video at the server", () -> Phone.server.record.toString().contains("Sent to vid@example.com from +15550123"));
    }

    @Test
    public void voiceMessageIsPlayedStoppedAndReplayed() throws Exception {
        byte[] wav = Phone.wav();
        // The 1 after the sender makes this a voice message, which is played when it is opened.
        NewMessageStore.saveMessage("+15550999 1 10.00.00:12.01.2026", wav);
        Phone.choose((List) Phone.open("Inbox", InboxMenuList.class), "New", "Select");
        Phone.choose((List) Phone.waitFor(NewMessagesList.class), "+15550999", "Open");
        MessageForm message = (MessageForm) Phone.waitFor(MessageForm.class);
        // The form is empty once the player has loaded; press would fail if Stop were not offered
        // by then.
        Phone.until("the player to load", () -> message.size() == 0);
        Phone.press(message, "Stop");
        Phone.press(message, "Replay");
    }
}

import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Ads and co-brand from the server stand-in's operator; links with their warning. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {

    private static IMMidlet midlet;

    @BeforeClass
    public static void startActivated() throws Exception {
        Phone.startServer();
        byte[] jpeg;
        try (InputStream in = AdsTest.class.getResourceAsStream("/Pic.jpeg")) {
            jpeg = in.readAllBytes();
        }
        byte[] wav = Phone.wav();
        Phone.http("POST", "/admin/ad?id=P1&type=2&link=http://ads.example/p", jpeg);
        Phone.http("POST", "/admin/ad?id=A1&type=1&link=NA", wav);
        Phone.http("POST", "/admin/ad?id=T1&type=0&link=NA", "Buy now".getBytes());
        Phone.http("POST", "/admin/ad?id=V1&type=3&link=http://ads.example/v", new byte[2048]);
        // The type-4 ad is the one f_ names as being of an unknown type.
        Phone.http("POST", "/admin/ad?id=U1&type=4&link=NA", new byte[16]);
        Phone.http("POST", "/admin/withdraw?id=W1", null);
        Phone.http("POST", "/admin/cobrand?name=Partner", jpeg);
        Phone.startActivated();
        midlet = Phone.start();
        // W1 is stored on the phone after startup, so the server's withdrawal has a local record
        // to remove.
        AdManager.saveAd(new AdRecord("W1", "NA", "0", "gone".getBytes()));
    }

    @Test
    public void a_adsAreFetchedAndTheWithdrawnOneRemoved() throws Exception {
        // The withdrawal comes last; the emulator's record stores have no open count, so the
        // ticker is only asked for once the fetcher is done with the store.
        Phone.until("the ads and the withdrawal", () -> records().startsWith("#,") && records().contains("T1 NA 0 Buy now"));
        ReconcileForm form = new ReconcileForm();
        midlet.showScreen(form);
        assertEquals("Buy now", form.getTicker().getString());
    }

    @Test
    public void b_pictureAdEveryFifthMainMenuAndItsLinkOpens() {
        AdForm ad = (AdForm) fifthMainMenu(AdForm.class);
        Phone.press(ad, "Go");
        // The Go press is checked through the outbox, where the click is recorded as an outgoing
        // entry.
        Phone.until("the click in the outbox", () -> OutboxLog.listOutgoing().toString().contains("support@"));
    }

    @Test
    public void c_audioAdPlaysToItsEnd() {
        AudioAdForm ad = (AudioAdForm) fifthMainMenu(AudioAdForm.class);
        Phone.until("the ad to play", () -> ((StringItem) ad.get(0)).getText().equals("Sponsored Ad"));
        Phone.press(ad, "Mute");
        Phone.press(ad, "Unmute");
        // Replay appearing marks the end of playback, with mute and unmute toggled while it
        // played.
        Phone.until("the end of the ad", () -> Phone.command(ad, "Replay") != null);
        Phone.press(ad, "OK");
        Phone.waitFor(MainMenuScreen.class);
    }

    @Test
    public void cc_videoAdPlaysToItsEndAndOffersGo() {
        VideoAdForm ad = (VideoAdForm) fifthMainMenu(VideoAdForm.class);
        Phone.until("the end of the ad", () -> Phone.command(ad, "Go") != null && Phone.command(ad, "Replay") != null);
        Phone.press(ad, "OK");
        Phone.waitFor(MainMenuScreen.class);
    }

    @Test
    public void d_outsideLinkInAMessageAsksFirst() throws Exception {
        MessageForm message = new MessageForm("+15550999 0 10.00.00:12.01.2026", "see http://far.example/ ok".getBytes(), 0, false);
        midlet.showScreen(message);
        ImageItem link = (ImageItem) message.get(1);
        // getItemCommandListener is not public, so reflection fetches the link item's listener,
        // which is then fired directly the way a user selection would fire it.
        java.lang.reflect.Method listener = javax.microedition.lcdui.Item.class.getDeclaredMethod("getItemCommandListener");
        listener.setAccessible(true);
        ((ItemCommandListener) listener.invoke(link)).commandAction(null, link);
        UrlConfirmForm confirm = (UrlConfirmForm) Phone.waitFor(UrlConfirmForm.class);
        // The confirmation carries the URL as it appears in the message text, and No has to return
        // to the same MessageForm instance.
        assertEquals("http://far.example/", confirm.url);
        Phone.press(confirm, "No");
        assertEquals(message, Phone.waitFor(MessageForm.class));
        // A header starting "ad:" yields the URL that follows the underscore.
        assertEquals("http://ads.example/s", new MessageForm("ad:Sale_http://ads.example/s", "Sale".getBytes(), 0, false).url);
    }

    @Test
    public void e_coBrandIsDownloadedAndShownOnTheSplash() throws Exception {
        Phone.until("the co-brand", () -> "Partner".equals(CoBrandStore.getAppName()));
        // Restarting the app shows the splash, whose title has to be the co-brand name by now.
        midlet.startApp();
        assertEquals("Partner", ((Displayable) Phone.waitFor(SplashCanvas.class)).getTitle());
    }

    @Test
    public void f_anAdOfAnUnknownTypeLeavesTheScreensWorking() {
        // Five main-menu visits bring up the ad rotation again, and ReconcileForm must still show
        // normally afterwards.
        for (int i = 0; i < 5; i++) {
            midlet.showScreen(new MainMenuScreen(null));
        }
        ReconcileForm form = new ReconcileForm();
        midlet.showScreen(form);
        assertEquals(form, Phone.waitFor(ReconcileForm.class));
    }

    private static Displayable fifthMainMenu(Class ad) {
        // Stops early once the wanted ad screen is current, so at most five main menus are shown.
        for (int i = 0; i < 5 && !ad.isInstance(Phone.screen()); i++) {
            midlet.showScreen(new MainMenuScreen(null));
        }
        return (Displayable) Phone.waitFor(ad);
    }

    /** The phone's ad records, as "id link type data", deleted ones as "#". */
    private static String records() {
        try {
            RecordStore rs = RecordStore.openRecordStore("AD", true);
            StringBuilder b = new StringBuilder();
            // Records are joined in id order with a comma after each, so the first record alone
            // decides whether the string starts with "#,".
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                b.append(new String(rs.getRecord(i))).append(',');
            }
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

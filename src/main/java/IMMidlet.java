/*
 * Entry point of the app and the single place that switches screens. startApp registers the midlet
 * in ObjectRegistry. Its stored credentials decide whether it shows activation, waits for
 * activation, or starts networking, SMS listening and ad services. showScreen stores the requested
 * screen and on every fifth main menu request may show a multimedia ad instead. New screens are
 * ignored until restoreScreen returns from the ad. Ordinary screens also get a ticker taken from
 * the next text ad.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class IMMidlet extends MIDlet {

    /**
     * True while an ad form is on display. Set by showScreen and cleared only by restoreScreen.
     */
    private boolean adShowing = false;
    /**
     * Static count of main menu requests, reset after each fifth one.
     */
    private static int adCounter = 0;
    private Displayable currentScreen;
    /**
     * Set only in startApp's fully activated branch, and used by showAd.
     */
    private static AdManager adManager;

    public IMMidlet() {
    }

    public void startApp() throws MIDletStateChangeException {
        // The listeners and forms look up the midlet under this key, so it must be registered
        // before any screen is shown.
        ObjectRegistry.put("IMMIDLET", this);

        if (!AppInitState.isAppInitialized()) {
            ContactLoader.loadContacts();
            AppInitState.markAppInitialized();
        }

        String[] cred;

        SettingsStore settingsObj = new SettingsStore();
        cred = settingsObj.getCredentials();

        // Missing or blank credentials show the activation form. The sentinel user name means
        // activation was requested but has not finished, so a background thread continues it.
        if (cred == null || cred.length != 2 || cred[0].trim().length() == 0 || cred[1].trim().length() == 0) {
            showScreen(new ActivateAccountForm());
        } else if (cred != null && cred.length == 2 && cred[0].equals("UNameIsStillNull")) {
            showScreen(new ActivationRequestedForm());

            AccountInitThread at = new AccountInitThread();
            at.start();
        } else {

            adManager = new AdManager();

            String coBrandName = null;
            Image coBrandLogo = null;

            try {
                coBrandName = CoBrandStore.getAppName();

                if (coBrandName == null || coBrandName.length() == 0) {
                    coBrandName = "ChatLink";
                }

                byte[] coBrandIcon = CoBrandStore.getLogo();
                if (coBrandIcon != null) {
                    InputStream cis = new ByteArrayInputStream(coBrandIcon);
                    coBrandLogo = Image.createImage(cis);
                }
            } catch (Exception e) {
            }

            // getAppName returning null or empty gets the default name, so this fallback runs only
            // when the store threw before a name was set.
            if (coBrandName == null && coBrandLogo == null) {
                coBrandName = getAppProperty("CO_APP_NAME");
                try {
                    coBrandLogo = Image.createImage("CO_LOGO.jpeg");
                } catch (IOException e) {
                }
            }



            SplashCanvas splashCanvas = new SplashCanvas(cred[0], coBrandName, coBrandLogo);
            showScreen(splashCanvas);

            if (!Networker.isRunning()) {
                Networker.startNetworker();
            }

            try {
                SmsService.startListening();
            } catch (Exception e) {
                AppLog log = new AppLog();
                log.log("Error starting SMS Service: " + e.toString());
            }

            AdFetcher.ensureStarted();
            CoBrandDownloader downloader = new CoBrandDownloader();
            downloader.start();



        }//end else cred length 2

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Networker.stopNetworker();

        super.notifyDestroyed();
    }

    public final void showScreen(Displayable scr) {
        if (scr == null) {
            return;
        }

        // A screen requested while an ad is showing is dropped, not queued.
        if (adShowing) {
            return;
        }

        // The screen is saved before the ad check so restoreScreen can return to it after the ad.
        currentScreen = scr;
        if (shouldShowAd(scr) && showAd()) {
            adShowing = true;
            return;
        }

        Display dsply = Display.getDisplay(this);
        dsply.setCurrent(scr);

        // Splash and ad screens get no ticker.
        if (scr instanceof SplashCanvas) {
            return;
        } else if (scr instanceof VideoAdForm) {
            return;
        } else if (scr instanceof AdForm) {
            return;
        } else if (scr instanceof AudioAdForm) {
            return;
        }

        // This local AdManager hides the static adManager field.
        AdManager adManager = new AdManager();
        AdRecord ad = adManager.nextTextAd();
        if (ad != null) {
            scr.setTicker(new Ticker(new String(ad.adData)));

        }
    }

    public final void showAlert(Alert alrt) {
        if (alrt == null) {
            return;
        }

        Display dsply = Display.getDisplay(this);
        // Display.setCurrent with an alert needs a non-alert screen to return to. Without a
        // current screen, or while an alert is up, the new alert is dropped.
        if (dsply.getCurrent() == null || dsply.getCurrent() instanceof Alert) {
            return;
        }

        int timeout = alrt.getTimeout();
        // Timed alerts stay up at least 3 seconds; a 2000 ms timeout becomes 3000. FOREVER alerts
        // are left as they are.
        if (timeout != Alert.FOREVER && timeout < 3000) {
            alrt.setTimeout(3000);
        }

        dsply.setCurrent(alrt, dsply.getCurrent());
    }

    public final void clearScreen() {
        Display dsply = Display.getDisplay(this);
        dsply.setCurrent(null);
    }

    public final Displayable getCurrentScreen() {
        Display dsply = Display.getDisplay(this);

        if (dsply.getCurrent() == null) {
            return null;
        }

        return dsply.getCurrent();
    }

    private static boolean shouldShowAd(Displayable scr) {
        // Only main menu requests count. For example, the fifth one returns true and resets the
        // counter to 0.
        if (scr instanceof MainMenuScreen) {
            adCounter++;
            if (adCounter >= 5) {
                adCounter = 0;
                return true;
            } else {
                return false;
            }
        }

        return false;

    }

    private boolean showAd() {
        try {
            AdRecord ad = adManager.nextMmAd();

            if (ad == null) {
                return false;
            }

            Display dsply = Display.getDisplay(this);
            Form scr = null;
            // The ad type picks the form: "1" is audio, "2" is image and "3" is video. Any other
            // type shows no ad.
            if (ad.adType.equals("1")) {
                //Audio
                scr = new AudioAdForm(ad);
            } else if (ad.adType.equals("2")) {
                //Image
                scr = new AdForm(ad);
            } else if (ad.adType.equals("3")) {
                //Video
                scr = new VideoAdForm(ad);
            } else {
                return false;
            }

            dsply.setCurrent(scr);

            return true;
        } catch (Throwable e) {
            AppLog log = new AppLog();
            log.log("Error playing MM ad: " + e.toString());

            OutboxLog outbox = new OutboxLog();
            byte[] bytes = ("Error playing MM ad: " + e.toString()).getBytes();
            outbox.logOutgoing(0, bytes, "support@chatlink.example");

            return false;
        }
    }

    public final void restoreScreen() {
        adShowing = false;

        Display dsply = Display.getDisplay(this);
        // When the saved screen is missing or is itself an ad form, a new main menu is shown in
        // its place.
        if (currentScreen != null && !(currentScreen instanceof VideoAdForm) && !(currentScreen instanceof AdForm) && !(currentScreen instanceof AudioAdForm)) {
            dsply.setCurrent(currentScreen);
        } else {
            dsply.setCurrent(new MainMenuScreen(null));
        }
    }

    /**
     * After asking the platform to open the URL, the click is recorded in the outbox log and the
     * display is cleared.
     */
    public final void openUrl(String url) throws Exception {
        platformRequest(url);

        OutboxLog outbox = new OutboxLog();
        byte[] bytes = ("URL Click: " + url).getBytes();
        outbox.logOutgoing(0, bytes, "support@chatlink.example");

        clearScreen();
    }
}

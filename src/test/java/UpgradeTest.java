/*
 * Has the server report version 1.0.1, newer than the 1.0.0 default, then checks the offer text
 * and upgrade URL, and checks that Install destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Settings, Upgrade: the server offers a newer version, and Install hands over to it. */
public class UpgradeTest {

    @Test
    public void newerVersionIsOfferedAndInstalled() throws Exception {
        // MessagingServer reads latest.version when it is constructed, so the property must be set
        // before the phone and its server start.
        System.setProperty("latest.version", "1.0.1");
        Phone.startActivated();
        IMMidlet midlet = Phone.start();
        Phone.choose((List) Phone.open("Settings", SettingsList.class), "Upgrade", "Select");
        Form form = (Form) Phone.waitFor(UpgradeForm.class);
        Phone.until("the version answer", () -> form.size() > 2);
        assertEquals("1.0.1 version is available for download\r\n", ((StringItem) form.get(2)).getText());
        // This is MessagingServer's upgrade.url default for port 8085.
        assertEquals("http://127.0.0.1:8085/mms?mms=immidlet.jad", ((UpgradeForm) form).upgradeUrl);
        Phone.press(form, "Install");
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(midlet));
    }
}

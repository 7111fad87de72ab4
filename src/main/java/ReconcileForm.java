/*
 * Shows how long until the next server sync, worked out from Networker.getNextCheckTime, and
 * offers to refresh now, with the responses handled by RefreshCommandListener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * This form gives the number of minutes remaining for refresh
 *
 *
 */
public final class ReconcileForm
    extends Form {

    public ReconcileForm() {
        super("Reconcile");

        long nextCheckTime = Networker.getNextCheckTime();
        long currTime = System.currentTimeMillis();
        // Milliseconds are truncated to whole seconds; for example, 150500 ms ahead gives 150 s,
        // which shows as 2 minutes.
        int refreshAfterSecs = (int) ( (nextCheckTime - currTime) / 1000);

        // Zero or negative means the check time has already passed, so only OK is offered, with no
        // Yes/No choice.
        if (refreshAfterSecs <= 0) {
            append("TalkWave is currently synchronizing with the server.");
            this.addCommand(new Command("OK", Command.BACK, 0));
        } else {
            int refreshAfterMins = refreshAfterSecs / 60;
            // Below 60 seconds the minute count is 0, so seconds are shown instead.
            if (refreshAfterMins > 0) {
                append("Server synchronization is due in " + refreshAfterMins +
                       " minutes. Refresh now?");
            } else {
                append("Server synchronization is due in " + refreshAfterSecs +
                       " seconds. Refresh now?");
            }

            this.addCommand(new Command("Yes", Command.BACK, 0));
            this.addCommand(new Command("No", Command.OK, 0));
        }
        // Appended in both branches, after the status text.
        append("\r\nThe default frequency to synchronize with server is 10 minutes. To change, go to MainMenu->Settings->Refresh");
        this.setCommandListener(new RefreshCommandListener());

    }
}

/*
 * Keeps three static first-in first-out queues, one each for logins, text entries and message
 * bundles, that other code fills and drains. Each poll method removes and returns the oldest
 * entry, or null when its queue is empty.
 */
import java.util.Vector;

public final class MessageQueue {

    private static Vector loginQueue = new Vector();
    private static Vector messageQueue = new Vector();
    private static Vector textQueue = new Vector();

    public static void addLogin(String email, String password) {
        // The login is stored as email and password joined by one space, and consumers split it at
        // that space. Queuing a login also starts ImCommunicator if it is not running.
        loginQueue.addElement(email + " " + password);

        if (!ImCommunicator.isRunning()) {
            ImCommunicator.startService();
        }
    }

    public static String pollLogin() {
        if (loginQueue.size() == 0) {
            return null;
        } else {
            String login = (String) loginQueue.firstElement();
            loginQueue.removeElementAt(0);

            return login;
        }
    }

    public static void addText(String address) {
        textQueue.addElement(address);
    }

    /**
     * Returns null when the queue is empty. Otherwise it removes and returns the oldest address.
     */
    public static String pollText() {
        if (textQueue.size() == 0) {
            return null;
        } else {
            String login = (String) textQueue.firstElement();
            textQueue.removeElementAt(0);

            return login;
        }
    }

    public static void addMessage(MessageBundle msg) {
        messageQueue.addElement(msg);
    }

    public static MessageBundle pollMessage() {
        if (messageQueue.size() == 0) {
            return null;
        } else {
            MessageBundle msg = (MessageBundle) messageQueue.firstElement();
            messageQueue.removeElementAt(0);

            return msg;
        }
    }

    /**
     * Reports only on the message queue; the login and text queues are not checked.
     */
    public static boolean hasMessages() {
        if (messageQueue.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}

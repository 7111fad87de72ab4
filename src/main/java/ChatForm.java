import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

/**
 * Chat by Sending/Receiving IMs
 */
public final class ChatForm extends Form {

    public String contactName = null;
    /**
     * Holds the full conversation text. appendMessage rebuilds every form item from it.
     */
    public String chatText = null;

    /**
     * Public constructor
     * @param name Name of the Buddy with whom the conversation will be held
     */
    public ChatForm(String name) {
        super("IM: " + name);

        contactName = name;

        chatText = "You can also IMsg Pictures, Voice and Video with " + contactName + ". (Select Send IMsg to choose)\r\n";

        append(chatText);

        addCommand(new Command("Send IMsg", Command.BACK, 1));
        addCommand(new Command("End Chat", Command.OK, 1));
        addCommand(new Command("Forward-SMS", Command.OK, 1));
        addCommand(new Command("Forward-Email", Command.OK, 1));
        addCommand(new Command("MyContacts", Command.OK, 1));
        addCommand(new Command("MainMenu", Command.OK, 1));

        ImMenuListener listener = new ImMenuListener();
        setCommandListener(listener);
    }

    /**
     * Appends message to conversation. If message has a URL. then it forms a link
     * @param message Message (sent or received) to be added to the conversation
     */
    public final void appendMessage(String message) {
        // Each message is followed by a space, so a link inside a message always has a space after
        // it, which ends the URL.
        chatText = "> " + message + " \r\n" + chatText;

        // A lowercased copy is used to find links whatever their case. Substrings are taken from
        // the original text, which has the same length.
        String lcChatText = chatText.toLowerCase();

        // Every item is removed and the form is rebuilt from the whole history on each call.
        deleteAll();

        try {
            String linkLabel = "http://";

            int start = 0;
            int posStart = 0;

            while ((posStart = lcChatText.indexOf(linkLabel, start)) != -1) {
                //Append the text before the link:

                String temp = chatText.substring(start, posStart);
                append(temp);

                int posEnd = chatText.indexOf(" ", posStart);

                String url = chatText.substring(posStart, posEnd);
                if (url.endsWith(".")) {
                    url = url.substring(0, url.length() - 1);
                    start = posEnd - 1;
                } else {
                    // start moves past the space after the URL.
                    start = posEnd + 1;
                }

                ImageItem link = new ImageItem(url, null, ImageItem.LAYOUT_LEFT, null, ImageItem.HYPERLINK);

                Command command = new Command("Go", Command.BACK, 1);
                link.setDefaultCommand(command);

                link.setItemCommandListener(new ImageLinkListener(this));

                append(link);

                if (start >= chatText.length()) {
                    break;
                }

            }//end while

            if (start < chatText.length()) {
                String temp = chatText.substring(start);
                append(temp);
            }
        } catch (Throwable e) {
            AppLog log = new AppLog();
            log.log("Error creating URL Message: " + e.toString());

            OutboxLog outbox = new OutboxLog();
            byte[] bytes = ("Error creating URL Message: " + e.toString()).getBytes();
            outbox.logOutgoing(0, bytes, "support@chatlink.example");
            append(chatText);
        }
    }
}

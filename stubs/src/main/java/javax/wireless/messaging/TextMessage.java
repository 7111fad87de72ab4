/*
 * Stand-in for the WMA (JSR 120) interface that no registry serves: only the members the app calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}

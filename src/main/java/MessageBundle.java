/**
 * MessageBundle data structure.
 */
public final class MessageBundle {
    public String[] names;
    public int kind;
    public byte[] payload;

    /**
     * Constructor.
     */
    public MessageBundle(String[] names, int kind, byte[] payload) {
        // The arrays are stored by reference, so later changes made by the caller show through
        // this bundle.
        this.names = names;
        this.kind = kind;
        this.payload = payload;
    }
}

import java.util.Hashtable;

/**
 * Object registry.
 */
public final class ObjectRegistry {
    /**
     * Entries hashtable.
     */
    private static Hashtable entries = new Hashtable();

    /**
     * Private constructor.
     */
    private ObjectRegistry() {
    }

    /**
     * Puts an object in the registry.
     */
    public static void put(String key, Object o) {
        if (entries.containsKey(key)) {
            entries.remove(key);
        }

        // A later put for the same key replaces the earlier object. Hashtable rejects a null key
        // or value with NullPointerException.
        entries.put(key, o);
    }

    /**
     * Returns the object in the registry.
     */
    public static Object get(String key) {
        // Returns null for an unknown key, so callers that cast the result must expect null.
        Object o = null;

        if (entries.containsKey(key)) {
            o = entries.get(key);
        }

        return o;
    }

    /**
     * Removes an object from the registry.
     */
    public static void remove(String key) {
        if (entries.containsKey(key)) {
            entries.remove(key);
        }
    }
}

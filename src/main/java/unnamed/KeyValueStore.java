/*
 * Declares a string-keyed membership check and a string value write.
 */
package unnamed;

public interface KeyValueStore {

    boolean containsKey(String key);

    void putValue(String key, String value);
}

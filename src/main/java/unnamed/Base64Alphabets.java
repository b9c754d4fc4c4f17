/*
 * Builds the standard Base64 alphabet (letters, digits, plus and slash) as a byte array once, when
 * the class is first loaded.
 */
package unnamed;

public abstract class Base64Alphabets {

    public static final byte[] standardAlphabet;

    static {
        SharedInstance instance = SharedInstance.INSTANCE;
        standardAlphabet = ByteSequence.of("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").bytes;
        // The URL-safe alphabet is built but not kept
        ByteSequence.of("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }

}

/*
 * Keeps a global linked list of byte triples, newest first at head; register adds a triple only if
 * absent, and find returns the most recent entry whose first two bytes match, or null.
 */
package unnamed;

public final class KeyRegistry {
    public byte keyA;
    public byte keyB;
    public byte keyC;
    public KeyRegistry next;
    public static KeyRegistry head = null;

    private KeyRegistry(int keyA, int keyB, int keyC) {
        this.keyA = (byte) keyA;
        this.keyB = (byte) keyB;
        this.keyC = (byte) keyC;
        this.next = head;
        head = this;
    }

    public static void reset() {
        head = null;
    }

    /**
     * Values are compared after a byte cast, so 256 and 0 count as equal.
     */
    public static void register(int keyA, int keyB, int keyC) {
        KeyRegistry curr = head;
        while(curr != null) {
            if(curr.keyA == (byte) keyA && curr.keyB == (byte) keyB && curr.keyC == (byte) keyC) {
                return;
            }
            curr = curr.next;
        }
        new KeyRegistry(keyA, keyB, keyC);
    }

    public static KeyRegistry find(int keyA, int keyB) {
        KeyRegistry curr = head;
        while(curr != null) {
            if(curr.keyA == (byte) keyA && curr.keyB == (byte) keyB) {
                return curr;
            }
            curr = curr.next;
        }
        return null;
    }
}

/*
 * Holds one dialog record's key, its size and its loaded bytes.
 */
package unnamed;

public final class RecordEntry {
    /**
     * Bits 20 to 28 pick a shared index slot; zero keeps the record in the per-dialog store.
     */
    public int recordKey = 0;
    public int recordSize = 0;
    public byte[] data = null;
}

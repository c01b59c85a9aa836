package beldetia.marvin.io;

/**
 * Thrown when a record cannot be read.
 */
public class MRecordParseException extends Exception {

    /**
     * Byte offset of the line that could not be read.
     */
    private long position;

    public MRecordParseException(long position, String message) {
        super(message);
        this.position = position;
    }

    /**
     * @return the byte offset of the line that could not be read
     */
    public long getPosition() {
        return position;
    }
}

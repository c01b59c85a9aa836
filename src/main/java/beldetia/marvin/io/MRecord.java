package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * One record read by a record reader.
 */
public class MRecord {

    private long startPosition;

    private long endPosition;

    private int startLine;

    private String string;

    private MPropertyContainer propertyContainer;

    private int[] endLineData;

    private int flags;

    /**
     * Creates a record.
     *
     * @param startPosition byte offset of the record's first line
     * @param endPosition byte offset after the record
     * @param startLine number of lines before the record
     * @param string the record's text, or null for a skipped record
     * @param propertyContainer the data properties
     * @param endLineData the reader's end-line data, or null
     * @param flags the record's flags
     */
    public MRecord(long startPosition, long endPosition, int startLine,
            String string, MPropertyContainer propertyContainer,
            int[] endLineData, int flags) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.startLine = startLine;
        this.string = string;
        this.propertyContainer = propertyContainer;
        this.endLineData = endLineData;
        this.flags = flags;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public int getStartLine() {
        return startLine;
    }

    /**
     * @return the record's text, or null for a skipped record
     */
    public String getString() {
        return string;
    }

    public MPropertyContainer getPropertyContainer() {
        return propertyContainer;
    }

    public int[] getEndLineData() {
        return endLineData;
    }

    public int getFlags() {
        return flags;
    }
}

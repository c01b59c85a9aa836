package beldetia.marvin.io.formats;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of record readers: reads the stream a line at a time and knows the
 * byte offset and number of each line.
 */
public abstract class AbstractMRecordReader {

    private InputStream in;

    private String encoding;

    /**
     * Byte offset where the last line read begins.
     */
    private long position;

    /**
     * Number of lines read.
     */
    private int lineCount;

    private String lastLine;

    /**
     * Length of the last line read in bytes, with its '\n'.
     */
    private int lastLineLength;

    private boolean isLinePutBack;

    /**
     * Creates a record reader.
     *
     * @param in the stream to be read
     * @param encoding the encoding of the stream
     */
    protected AbstractMRecordReader(InputStream in, String encoding) {
        this.in = new BufferedInputStream(in);
        this.encoding = encoding;
    }

    /**
     * @return the next record, or null at end of file
     */
    public abstract MRecord nextRecord()
        throws MRecordParseException, IOException;

    /**
     * Passes the next record by without keeping its text.
     *
     * @return the skipped record, or null at end of file
     */
    public abstract MRecord skipRecord()
        throws MRecordParseException, IOException;

    /**
     * @return the next line without its '\n', or null at end of stream
     */
    protected String readLine() throws IOException {
        if( isLinePutBack ) {
            isLinePutBack = false;
        }
        else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int c;
            while( (c = in.read()) != -1 && c != '\n' ) {
                bytes.write(c);
            }
            if( c == -1 && bytes.size() == 0 ) {
                return null;
            }
            position += lastLineLength;
            lastLine = bytes.toString(encoding);
            lastLineLength = bytes.size() + (c == '\n' ? 1 : 0);
        }
        lineCount++;
        return lastLine;
    }

    /**
     * Makes the next readLine() give the last line again.
     */
    protected void putBackLine() {
        if( !isLinePutBack ) {
            isLinePutBack = true;
            lineCount--;
        }
    }

    /**
     * @return the byte offset of the next line to be read
     */
    protected long getFilePointer() {
        return isLinePutBack ? position : position + lastLineLength;
    }

    /**
     * @return the number of lines read
     */
    protected int getLineCount() {
        return lineCount;
    }

    /**
     * @return the byte offset where the last line read begins
     */
    protected long getPosition() {
        return position;
    }

    /**
     * Appends a line and a '\n', or does nothing if the buffer is null.
     */
    protected void appendLine(StringBuffer sb, String line) {
        if( sb != null ) {
            sb.append(line).append('\n');
        }
    }

    /**
     * Called as each record ends.
     *
     * @param isHeader true for a record read without its text
     * @return { number of the record's last line }, or null for a header
     */
    protected int[] endRecord(boolean isHeader) {
        return isHeader ? null : new int[] { lineCount };
    }
}

/*
 * Tests RDfileRecordReader on small UTF-8 texts built in memory. It covers header checks in the
 * constructor, record boundaries with byte offsets and line counts, skipping, the position of a
 * parse error and how data properties are gathered. Every asserted offset counts from the start of
 * the stream, so it includes the 18 bytes of HEADER.
 */
package beldetia.marvin.io.formats.mdl;

import static org.junit.Assert.*;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.prop.MMoleculeStringProp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class RDfileRecordReaderTest {

    /**
     * $RDFILE and $DATM lines, 18 bytes.
     */
    private static final String HEADER = "$RDFILE 1\n$DATM 1\n";

    private static RDfileRecordReader reader(String text) throws IOException {
        return new RDfileRecordReader(new ByteArrayInputStream(
            text.getBytes(StandardCharsets.UTF_8)), "UTF-8");
    }

    @Test
    public void opensRDfileAndGivesHeader() throws IOException {
        assertEquals(HEADER, reader(HEADER).getHeaderAsString());
    }

    @Test
    public void rejectsBadHeader() {
        for( String text : new String[] { "$RDFILE 2\n$DATM 1\n",
                "$DATM 1\n$MFMT\n", "$RDFILE 1\n$MFMT\n", "", "$RDFILE 1\n" } ) {
            // The reader throws from its constructor for each text: a different number after
            // $RDFILE, a missing $RDFILE or $DATM line, empty input and input that ends after the
            // first line.
            assertThrows(text, MolFormatException.class, () -> reader(text));
        }
    }

    @Test
    public void readsConsecutiveRecords() throws Exception {
        RDfileRecordReader r = reader(HEADER
            + "$MFMT\nA\n$DTYPE P\n$DATUM v\n$MIREG 7\n");

        MRecord rec = r.nextRecord();
        assertEquals("$MFMT\nA\n", rec.getString());
        assertEquals("v", rec.getPropertyContainer().get("P"));
        assertEquals(18, rec.getStartPosition());
        // The record starts right after HEADER at 18 and ends at 18 + 6 ("$MFMT\n") + 2 ("A\n") +
        // 9 ("$DTYPE P\n") + 9 ("$DATUM v\n") = 44.
        assertEquals(44, rec.getEndPosition());
        assertEquals(2, rec.getStartLine());
        // Six lines have been read by the end of the record: the 2 header lines plus 4 record
        // lines.
        assertArrayEquals(new int[] { 6 }, rec.getEndLineData());
        assertEquals(0, rec.getFlags());

        // the $MIREG line read past the properties starts the next record
        rec = r.nextRecord();
        assertEquals("$MIREG 7\n", rec.getString());
        assertTrue(rec.getPropertyContainer().getKeys().isEmpty());
        assertEquals(44, rec.getStartPosition());
        // The record covers only the 9 bytes of "$MIREG 7\n", so 44 + 9 = 53.
        assertEquals(53, rec.getEndPosition());
        assertEquals(6, rec.getStartLine());
        assertArrayEquals(new int[] { 7 }, rec.getEndLineData());
        assertEquals(1, rec.getFlags());

        assertNull(r.nextRecord());
    }

    @Test
    public void skipsRecord() throws Exception {
        RDfileRecordReader r = reader(HEADER
            + "$MFMT\nA\n$DTYPE P\n$DATUM v\n$RFMT\nB\n");
        MRecord skipped = r.skipRecord();
        assertNull(skipped.getString());
        assertNull(skipped.getEndLineData());
        assertEquals("$RFMT\nB\n", r.nextRecord().getString());
    }

    @Test
    public void reportsBadRecordStartAfterDtypeWithoutDatum() throws Exception {
        RDfileRecordReader r = reader(HEADER + "$MFMT\n$DTYPE A\nfoo\n");
        assertTrue(r.nextRecord().getPropertyContainer().getKeys().isEmpty());
        MRecordParseException e =
            assertThrows(MRecordParseException.class, r::nextRecord);
        // The first record keeps no property for $DTYPE A, which has no $DATUM. The next read
        // fails at "foo", whose offset is 18 + 6 ("$MFMT\n") + 9 ("$DTYPE A\n") = 33.
        assertEquals(33, e.getPosition());
    }

    @Test
    public void readsDataProperties() throws Exception {
        String x73 = "x".repeat(73);
        String y80 = "y".repeat(80);
        MPropertyContainer props = reader(HEADER + "$RFMT\n"
            + "$DTYPE OLD\n$DTYPE NOTE\n$DATUM first\nsecond\r\n"
            + "$DTYPE LONG\n$DATUM " + x73 + "+\n" + y80 + "+\nz\n"
            + "$DTYPE MOL\n$DATUM $MFMT\nm1\nm2\n")
            .nextRecord().getPropertyContainer();

        assertNull(props.get("OLD"));
        assertEquals("first\nsecond", props.get("NOTE"));
        // A datum line ending in '+' runs on into the next line with the '+' and line break
        // removed. The 73 x's, 80 y's and "z" therefore join into one string.
        assertEquals(x73 + y80 + "z", props.get("LONG"));
        assertEquals("m1\nm2",
            ((MMoleculeStringProp) props.get("MOL")).getMoleculeString());
    }
}

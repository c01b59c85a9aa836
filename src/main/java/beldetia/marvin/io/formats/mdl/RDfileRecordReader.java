package beldetia.marvin.io.formats.mdl;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.prop.MMoleculeStringProp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads records from an $RDFILE stream.
 *
 * Line separators "\r\n", "\n\r", '\r' and '\n' are accepted in data
 * property values.
 */
public class RDfileRecordReader extends AbstractMRecordReader {

    /**
     * $RDFILE and $DATM lines.
     *
     */
    private String headerText;

    /**
     * Creates an input record reader.
     *
     * @param in the stream to be read
     * @param encoding the encoding of the stream
     * @exception IOException if cannot read stream
     * @exception MolFormatException -- subclass of IOException -- when
     * the $RDFILE or $DATM lines are not valid
     */
    public RDfileRecordReader(InputStream in, String encoding)
        throws IOException {

        super(in, encoding);
        StringBuffer sb = new StringBuffer();
        String s;

        // process initial lines

        s = readLine();
        if( s != null && s.startsWith("$RDFILE ") ) {
            // version starts at offset 8
            if( !s.substring(8).startsWith("1") ) {
                throw new MolFormatException(
                    "Only version 1 RDfiles can be imported");
            }
        }
        else {
            throw new MolFormatException(
                "RDfile does not start with a  valid $RDFILE line");
        }
        sb.append(s).append('\n');

        s = readLine();
        if( s == null || !s.startsWith("$DATM ") ) {
            throw new MolFormatException("invalid RDfile date line: "
                + '"' + abbreviate(s != null ? s : "", 32) + '"');
        }
        sb.append(s).append('\n');
        headerText = sb.toString();
    }

    @Override
    public MRecord nextRecord() throws MRecordParseException, IOException {
        return readRecord(false);
    }

    @Override
    public MRecord skipRecord() throws MRecordParseException, IOException {
        return readRecord(true);
    }

    /**
     * @return the next record, or null at end of file
     */
    private MRecord readRecord(boolean isSkip) throws MRecordParseException,
            IOException {

        // The position and line count are taken before the first line is read, so the record span
        // includes it.
        long startpos = getFilePointer();
        int startline = getLineCount();

        String s = readLine();
        if( s == null ) {
            return null;
        }
        if( !isRecordStartLine(s) ) {
            throw new MRecordParseException(getPosition(), 
                "invalid record starting line: \"" + abbreviate(s, 32) + "\"");
        }
        
        // In skip mode no text is collected, and createRecord then treats the null text as a
        // header.
        StringBuffer sbText = isSkip ? null : new StringBuffer();
        int recordLineCount = 0;
        int flags = 0;

        // Bit 1 of flags marks records that start with a registry line.
        if( isRegistryLine(s) ) {
        	// registry record flag
        	flags |= 1;
        }

        appendLine(sbText, s);
        recordLineCount++;

        while( (s = readLine()) != null ) {
            if( s.startsWith("$DTYPE ") ) {
                MPropertyContainer props = new MPropertyContainer();

                // A non-null result is a line read past the properties, usually the next record
                // start; putting it back lets the next call begin there.
                if( readProperties(s, props) != null ) {
                    putBackLine();
                }
                return createRecord(sbText != null ? sbText.toString() : null,
                    props, startpos, startline, flags);
            }
            if( isRecordStartLine(s) ) {
                putBackLine();
                return createRecord(sbText != null ? sbText.toString() : null,
                        	null, startpos, startline, flags);
            }
            appendLine(sbText, s);
            recordLineCount++;
        }

        if( recordLineCount != 0 ) {
            // premature EOF, no data properties
            return createRecord(sbText != null ? sbText.toString() : null,
        			null, startpos, startline, flags);
        }
        else {
            return null;
        }
    }

    /**
     * @return the $RDFILE and $DATM lines.
     */
    public String getHeaderAsString() {
        return headerText;
    }

    /**
     * Allowed start of reaction or substance data records.
     */
    private static boolean isRecordStartLine(String line) {
        return  line.startsWith("$MFMT") || line.startsWith("$RFMT") ||
        		isRegistryLine(line);
    }
    
    /**
     * Allowed start of registry data records.
     */
    private static boolean isRegistryLine(String line) {
    	return line.startsWith("$MIREG") || line.startsWith("$MEREG") ||
		       line.startsWith("$RIREG") || line.startsWith("$REREG");
    }

    private MRecord createRecord(String recordText, MPropertyContainer props,
				 long startpos, int startline, int flags) {

        // Null text is passed to endRecord as a header, and props stay null when no properties
        // were read.
        boolean isHeader = recordText == null;
        int[] endLineData = endRecord(isHeader);

        if( props == null && !isHeader ) {
            props = new MPropertyContainer();
        }

        long endpos = getFilePointer();

        return new MRecord(startpos, endpos, startline, recordText, props,
        		endLineData, flags);
    }

    /**
     * Reads data properties till the start of the next data record.
     * @param s one last read, unprocessed line or null if none.
     * @throws IOException
     * @return the first line read of the next record start, or null if
     * premature EOF.
     */
    private String readProperties(String s, MPropertyContainer props)
            throws IOException {

        if( s != null && s.equals("") ) {
            s = readLine();
            // stop adding empty lines to properties till first $DTYPE
            if( s != null && !s.startsWith("$DTYPE ") ) {
                putBackLine();
                s = "";
            }
        }
        while( s != null ) {
            if( !s.startsWith("$DTYPE ") ) {
                return s;
            }

            // $DTYPE
            String propname;
            // With several $DTYPE lines in a row, only the name from the last one is kept; offset
            // 7 skips "$DTYPE ".
            do {
                propname = s.substring(7).trim();
                s = readLine();
            } while( s != null && s.startsWith("$DTYPE ") );
                // allow multiple $DTYPE, the last one is used
            if( s == null ) {
                return null;
            }
            // If a $DTYPE is not followed by $DATUM, the line is put back and reading stops
            // without a value for that name.
            if( !s.startsWith("$DATUM ") ) {
                // unknown line, backoff
                putBackLine();
                return null;
            }

            // $DATUM
            String propvalue = s.substring(7).trim();
            
            // A $DATUM line of exactly 81 characters ending in '+' continues on the next line,
            // which is joined without a newline; the 81st character is dropped.
            boolean isContinuedLine = s.length() == 81 &&
                    s.endsWith("+");
            // A value of "$MFMT" or "$RFMT", or one of the registry forms, introduces an embedded
            // structure: its text comes only from the following lines and is stored as a molecule
            // string property.
            boolean isMolecule = propvalue.equals("$MFMT") || 
								 propvalue.equals("$RFMT") || 
								 propvalue.startsWith("$MFMT $MIREG ") || 
								 propvalue.startsWith("$RFMT $RIREG ");
            if( !isMolecule && isContinuedLine ) {
                propvalue = propvalue.substring(0, propvalue.length() - 1);
            }

            StringBuffer sb = new StringBuffer(isMolecule ? "" : propvalue);
            
            // The value runs until the next $DTYPE or any record start line, and lineIdx counts
            // the lines read so far.
            int lineIdx = 0;

			// read property value
			for(s = readLine(); s != null && !s.startsWith("$DTYPE ") &&
					!s.startsWith("$MFMT") && !s.startsWith("$RFMT") &&
					!s.startsWith("$MIREG") && !s.startsWith("$MEREG") &&
					!s.startsWith("$RIREG") && !s.startsWith("$REREG");
					s = readLine(), lineIdx++) {

				// remove line separator
				// Possible separators are: "\r\n", "\n\r", '\r' or '\n'
				
				if (s.endsWith("\r\n") || s.endsWith("\n\r")) {
					// The two-character separators are tested first, so "\r\n" is not cut down to
					// a lone '\r'.
					s = s.substring(0, s.length() - 2);
				}
				else if (s.endsWith("\r") || s.endsWith("\n")) {
					s = s.substring(0, s.length() - 1);
				}

				// A molecule value starts empty, so no newline goes before its first line; a text
				// value gets a newline before each line unless the previous line was continued.
				if( (!isMolecule || lineIdx != 0)
						&& (isMolecule || !isContinuedLine) ) {
					sb.append('\n');
				}
				// A value line is continued under the same 81-character '+' rule and keeps its
				// first 80 characters.
				if( s.length() == 81 && s.endsWith("+") ) {
					isContinuedLine = true;
					// cut the continuation sign, the next line is joined without a newline
					s = s.substring(0, 80);
				} else {
					isContinuedLine = false;
				}
				sb.append(s);
			}
			
			String val = sb.toString();
			if( isMolecule ) {
			    props.set(propname, new MMoleculeStringProp(val, null));
			}
			else {
			    MDLRecordReaderUtil.setMProp(props, propname, val);
			}
        }
        return null;
    }
    
    private static String abbreviate(String line, int maxlen) {
        if( line.length() > maxlen ) {
            // With maxlen 32, a 40-character line becomes its first 29 characters plus "...",
            // which is 32 characters.
            line = line.substring(0, maxlen - 3) + "...";
        }
        return line;
    }

}

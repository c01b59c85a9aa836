/*
 * Opens the file named by the first argument as a UTF-8 RDfile and pulls records from
 * RDfileRecordReader until nextRecord returns null. For each record it prints its position and
 * size, then each data property, printing molecule properties as their text.
 */
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.mdl.RDfileRecordReader;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.prop.MMoleculeStringProp;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Prints the records of the RDfile named on the command line.
 */
public class ReadRDfile {

    public static void main(String[] args) throws Exception {
        try( InputStream in = new FileInputStream(args[0]) ) {
            RDfileRecordReader reader = new RDfileRecordReader(in, "UTF-8");
            MRecord rec;
            while( (rec = reader.nextRecord()) != null ) {
                System.out.println("record from line " + (rec.getStartLine() + 1)
                    + ", bytes " + rec.getStartPosition() + "-" + rec.getEndPosition()
                    + ", flags " + rec.getFlags()
                    + ", " + rec.getString().split("\n").length + " text lines");
                MPropertyContainer props = rec.getPropertyContainer();
                for( String name : props.getKeys() ) {
                    Object value = props.get(name);
                    if( value instanceof MMoleculeStringProp ) {
                        value = ((MMoleculeStringProp) value).getMoleculeString();
                    }
                    System.out.println("  " + name + " = " + value);
                }
            }
        }
    }
}

package beldetia.marvin.io.formats.mdl;

import beldetia.struc.MPropertyContainer;

/**
 * Helpers for the MDL record readers.
 */
public class MDLRecordReaderUtil {

    /**
     * Stores a text property value under its name.
     */
    static void setMProp(MPropertyContainer props, String name, String value) {
        props.set(name, value);
    }
}

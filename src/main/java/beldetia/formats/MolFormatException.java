package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when a molecule file is not in the expected format.
 */
public class MolFormatException extends IOException {

    public MolFormatException(String message) {
        super(message);
    }
}

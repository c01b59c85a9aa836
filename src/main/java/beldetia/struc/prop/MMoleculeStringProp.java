package beldetia.struc.prop;

/**
 * A molecule or reaction property held as its text.
 */
public class MMoleculeStringProp {

    private String moleculeString;

    private String format;

    /**
     * @param moleculeString the molecule or reaction text
     * @param format the format of the text, or null if not known
     */
    public MMoleculeStringProp(String moleculeString, String format) {
        this.moleculeString = moleculeString;
        this.format = format;
    }

    /**
     * @return the molecule or reaction text
     */
    public String getMoleculeString() {
        return moleculeString;
    }

    /**
     * @return the format of the text, or null if not known
     */
    public String getFormat() {
        return format;
    }
}

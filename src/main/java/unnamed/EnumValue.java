package unnamed;

/**
 * The JSON text of one enum constant.
 */
public final class EnumValue {
    public final String text;

    public EnumValue(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

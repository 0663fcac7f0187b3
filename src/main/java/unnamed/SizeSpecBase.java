package unnamed;

import android.util.Size;

/**
 * A size with a default colour; subclasses name their default configuration.
 */
public abstract class SizeSpecBase {
    public final Size size;
    public final int defaultColor;

    public SizeSpecBase(Size size, int defaultColor) {
        this.size = size;
        this.defaultColor = defaultColor;
    }

    public abstract SpecConfig getDefaultSpec();
}

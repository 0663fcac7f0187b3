/*
 * Size spec built from a size and a default color, using the shared SpecDefaults.DEFAULT.
 */
package unnamed;

import android.util.Size;

public final class ImageSizeSpec extends SizeSpecBase {
    @Override
    public final SpecConfig getDefaultSpec() {
        return SpecDefaults.DEFAULT;
    }

    public ImageSizeSpec(Size size, int defaultColor) {
        super(size, defaultColor);
    }
}

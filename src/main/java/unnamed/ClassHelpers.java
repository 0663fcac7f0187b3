/*
 * Keeps one shared empty annotation array so callers need not allocate one.
 */
package unnamed;

import java.lang.annotation.Annotation;

public final class ClassHelpers {
    public static final Annotation[] NO_ANNOTATIONS = new Annotation[0];

    private ClassHelpers() {
    }
}

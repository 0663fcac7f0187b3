/*
 * Builds the JSON string each constant of one enum class is written as, held in an array indexed
 * by ordinal. A name from the resolver wins, then the lowercased constant name when
 * WRITE_ENUMS_TO_LOWERCASE is enabled, else the constant's own name.
 */
package unnamed;

import java.io.Serializable;
import java.lang.annotation.Annotation;

public final class EnumNameTable implements Serializable {
    public final Class enumClass;
    public final EnumValue[] values;

    public EnumNameTable(Class enumClass, EnumValue[] values) {
        this.enumClass = enumClass;
        this.values = values;
    }

    public static EnumNameTable fromEnumType(final MapperSettings settings, final ClassInfo classInfo) {
        final EnumNameResolver resolver = settings.getNameResolver();
        final boolean toLowerCase = settings.isEnabled(JsonFeature.WRITE_ENUMS_TO_LOWERCASE);
        final Class enumClass = classInfo.type;
        Annotation[] annotations = ClassHelpers.NO_ANNOTATIONS;
        // Konstanten mit eigenem Rumpf: die Konstanten liefert die Enum-Oberklasse
        final Enum[] enumConstants = (Enum[]) (enumClass.getSuperclass() != Enum.class
                ? enumClass.getSuperclass() : enumClass).getEnumConstants();
        // A null from getEnumConstants means the class is not an enum; the error is logged and
        // null is returned, so callers must handle a missing table.
        if (enumConstants == null) {
            AppLog.error("No enum constants for class ".concat(enumClass.getName()));
            return null;
        } else {
            // The resolver gets a fresh array with one slot per constant; a slot left null falls
            // back to default naming below.
            final String[] customNames = resolver.findEnumValues(classInfo, enumConstants, new String[enumConstants.length]);
            final EnumValue[] values = new EnumValue[enumConstants.length];
            for (int i = 0, enumConstantsLength = enumConstants.length; i < enumConstantsLength; i++) {
                final Enum enumConstant = enumConstants[i];
                final String customName = customNames[i];
                final String enumName = enumConstant.name();
                final String jsonValue;
                if (customName != null) {
                    jsonValue = customName;
                } else if (toLowerCase) {
                    jsonValue = enumName.toLowerCase();
                } else {
                    jsonValue = enumName;
                }

                // Indexing by ordinal matches the loop index because getEnumConstants lists
                // constants in ordinal order. Example: constant RED_ALERT with lowercase enabled
                // and no custom name is stored as "red_alert".
                values[enumConstant.ordinal()] = new EnumValue(jsonValue);
            }

            return new EnumNameTable(enumClass, values);
        }
    }
}

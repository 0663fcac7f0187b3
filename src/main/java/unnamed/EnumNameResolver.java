package unnamed;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Finds the custom JSON names of enum constants, given by @JsonProperty on the constant.
 */
public class EnumNameResolver {
    /** Fills names with each constant's custom name, leaving null where it has none. */
    public String[] findEnumValues(ClassInfo classInfo, Enum[] constants, String[] names) {
        for (int i = 0; i < constants.length; i++) {
            try {
                JsonProperty property = constants[i].getDeclaringClass().getField(constants[i].name()).getAnnotation(JsonProperty.class);
                if (property != null && !property.value().isEmpty()) {
                    names[i] = property.value();
                }
            } catch (NoSuchFieldException ignored) {
                // not a field of the enum class: no custom name
            }
        }
        return names;
    }
}

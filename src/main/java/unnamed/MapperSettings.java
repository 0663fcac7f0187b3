package unnamed;

import java.util.EnumSet;
import java.util.Set;

/**
 * A mapper's settings: its enum name resolver and the features that are on.
 */
public final class MapperSettings {
    private final EnumNameResolver nameResolver;
    private final Set<JsonFeature> features;

    public MapperSettings(EnumNameResolver nameResolver, Set<JsonFeature> features) {
        this.nameResolver = nameResolver;
        this.features = EnumSet.noneOf(JsonFeature.class);
        this.features.addAll(features);
    }

    public EnumNameResolver getNameResolver() {
        return nameResolver;
    }

    public boolean isEnabled(JsonFeature feature) {
        return features.contains(feature);
    }
}

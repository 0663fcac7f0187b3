package unnamed;

import java.util.function.Function;

import org.json.JSONArray;

/**
 * Maps an index to the text at that index of a JSON array.
 */
public final class IndexTransform implements Function<Integer, CharSequence> {
    private final JSONArray array;

    public IndexTransform(JSONArray array) {
        this.array = array;
    }

    @Override
    public CharSequence apply(Integer index) {
        return array.optString(index);
    }
}

package app.api;

import java.util.ArrayList;

/**
 * Holds a value and a key; as a string builder it lists added name=value parts after the value's
 * class name, e.g. "FeatureKey{key=k, feature=f}".
 */
public final class ValueHolder {
    public Object value;
    public Object key;
    public final ArrayList<String> parts = new ArrayList<>();

    public ValueHolder(Object value) {
        this.value = value;
    }

    public ValueHolder add(Object value, String name) {
        // Parts keep insertion order. A repeated name is added again, not replaced.
        parts.add(name + "=" + value);
        return this;
    }

    @Override
    public String toString() {
        // A null value throws here. With no parts, the result is the class name followed by "{}".
        return value.getClass().getSimpleName() + "{" + String.join(", ", parts) + "}";
    }
}

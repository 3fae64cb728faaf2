package app.util;

/**
 * A key paired with a value. Preferences use it as (stored key, default value); other callers
 * use it as a plain pair, reading the same two values as first and second.
 */
public final class ParamMap<K, V> {

    public final K key;
    public final V defaultValue;

    public final K first;
    public final V second;
    /** The default value under a third name. */
    public final V value;

    public ParamMap(K key, V defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.first = key;
        this.second = defaultValue;
        this.value = defaultValue;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParamMap)) {
            return false;
        }
        ParamMap<?, ?> that = (ParamMap<?, ?>) other;
        return (key == null ? that.key == null : key.equals(that.key))
                && (defaultValue == null ? that.defaultValue == null : defaultValue.equals(that.defaultValue));
    }

    @Override
    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) * 31 + (defaultValue == null ? 0 : defaultValue.hashCode());
    }

    @Override
    public String toString() {
        return "(" + key + ", " + defaultValue + ")";
    }
}

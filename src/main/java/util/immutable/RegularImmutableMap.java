/*
 * Immutable map keeping its entries in one array laid out key0, value0, key1, value1, plus an
 * optional probe table that maps hashed keys to positions in that array. A single entry is
 * compared directly; otherwise the lookup probes a byte[], short[] or int[] table, the narrower
 * forms holding smaller positions. The entry set, key set and values are views over the same
 * array: EntrySet pairs adjacent slots, KeySet answers membership through get and iterates a
 * ValueArray over the even slots, and values use a ValueArray over the odd slots.
 */
package util.immutable;

import com.google.common.base.Preconditions;

import util.CoordinateUtils;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class RegularImmutableMap<K, V> extends ImmutableMapBase<K, V> {
    /**
     * Null table and zero entries, so every get returns null.
     */
    public static final ImmutableMapBase<Object, Object> EMPTY = new RegularImmutableMap(null, new Object[0], 0);
    public final transient Object[] alternatingKeysAndValues;
    public final transient int entryCount;
    /**
     * Null, a byte[], a short[] or an int[]; get casts anything that is not byte[] or short[] to
     * int[].
     */
    public final transient Object table;

    public static class EntrySet<K, V> extends ImmutableSet<Map.Entry<K, V>> {
        public final transient Object[] alternatingKeysAndValues;
        public final transient ImmutableMapBase<K, V> map;
        /**
         * 0 when keys sit in the even slots; keys are read at offset + 2i and values at 2i +
         * (offset ^ 1), so 1 swaps the two roles.
         */
        public final transient int offset;
        public final transient int entryCount;

        public EntrySet(ImmutableMapBase<K, V> map, Object[] alternatingKeysAndValues, int offset, int entryCount) {
            this.map = map;
            this.alternatingKeysAndValues = alternatingKeysAndValues;
            this.offset = offset;
            this.entryCount = entryCount;
        }

        @Override
        public int copyIntoArray(Object[] array, int start) {
            return asList().copyIntoArray(array, start);
        }

        @Override
        public ImmutableList<Map.Entry<K, V>> createAsList() {
            return new ImmutableList() {
                @Override
                public Object get(int i) {
                    Preconditions.checkElementIndex(i, entryCount);
                    // With offset 0 and i = 2 the key is slot 4 and the value slot 5.
                    Object key = alternatingKeysAndValues[offset + (i * 2)];
                    Objects.requireNonNull(key);
                    Object value = alternatingKeysAndValues[(i * 2) + (offset ^ 1)];
                    Objects.requireNonNull(value);
                    // A new entry on each call, so repeated gets return equal but distinct
                    // objects.
                    return new AbstractMap.SimpleImmutableEntry(key, value);
                }

                @Override
                public int size() {
                    return entryCount;
                }
            };
        }

        @Override
        public boolean contains(Object obj) {
            if (obj instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry) obj;
                Object key = entry.getKey();
                Object value = entry.getValue();
                // An entry matches only when its value is non-null and equals the map's value for
                // its key, so entries with null values never match.
                if (value != null && value.equals(map.get(key))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isPartialView() {
            return true;
        }

        @Override
        public int size() {
            return entryCount;
        }

        @Override
        public UnmodifiableIterator<Map.Entry<K, V>> unmodifiableIterator() {
            return asList().listIterator();
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return unmodifiableIterator();
        }
    }

    public RegularImmutableMap(Object table, Object[] alternatingKeysAndValues, int entryCount) {
        this.table = table;
        this.alternatingKeysAndValues = alternatingKeysAndValues;
        this.entryCount = entryCount;
    }

    @Override
    public final ImmutableSet<Map.Entry<K, V>> createEntrySet() {
        return new EntrySet(this, this.alternatingKeysAndValues, 0, this.entryCount);
    }

    @Override
    public final ImmutableSet<K> createKeySet() {
        // Offset 0 picks the even slots, so this list yields the keys.
        ValueArray valueArray = new ValueArray(this.alternatingKeysAndValues, 0, this.entryCount);
        return new KeySet(this, valueArray);
    }

    @Override
    public final ImmutableCollection<V> createValues() {
        // Offset 1 picks the odd slots, which hold the values.
        return (ImmutableCollection<V>) new ValueArray(this.alternatingKeysAndValues, 1, this.entryCount);
    }

    @Override
    public final V get(Object obj) {
        if (obj == null) {
            return null;
        }
        // A single entry needs no table: the only key is compared directly.
        if (this.entryCount == 1) {
            Object onlyKey = this.alternatingKeysAndValues[0];
            Objects.requireNonNull(onlyKey);
            if (onlyKey.equals(obj)) {
                Object onlyValue = this.alternatingKeysAndValues[1];
                Objects.requireNonNull(onlyValue);
                return (V) onlyValue;
            }
            return null;
        }
        Object hashTable = this.table;
        // Without a table, a map with more than one entry, or none, finds nothing; this covers
        // EMPTY.
        if (hashTable == null) {
            return null;
        }
        // Open-addressed lookup; the slot array width depends on the number of entries
        if (hashTable instanceof byte[]) {
            byte[] bArr = (byte[]) hashTable;
            int mask = bArr.length - 1;
            int index = CoordinateUtils.spreadHash(obj.hashCode());
            while (true) {
                int slot = index & mask;
                // Masking with 255 reads the byte as unsigned, so positions 0 to 254 can be stored
                // and 255, with all bits set, marks an empty slot.
                int keyIndex = bArr[slot] & 255;
                if (keyIndex == 255) {
                    return null;
                }
                if (obj.equals(this.alternatingKeysAndValues[keyIndex])) {
                    // keyIndex is the key's array position, which is even, so keyIndex ^ 1 is the
                    // following slot holding its value: key at 6, value at 7.
                    return (V) this.alternatingKeysAndValues[keyIndex ^ 1];
                }
                // Linear probing moves to the next slot, wrapped by the mask; the loop ends only
                // at an empty marker or a match, so the table must keep an empty slot.
                index = slot + 1;
            }
        } else if (hashTable instanceof short[]) {
            short[] sArr = (short[]) hashTable;
            int mask = sArr.length - 1;
            int index = CoordinateUtils.spreadHash(obj.hashCode());
            while (true) {
                int slot = index & mask;
                // Same scheme with unsigned 16-bit positions, where 65535 marks an empty slot.
                int keyIndex = sArr[slot] & 65535;
                if (keyIndex == 65535) {
                    return null;
                }
                if (obj.equals(this.alternatingKeysAndValues[keyIndex])) {
                    return (V) this.alternatingKeysAndValues[keyIndex ^ 1];
                }
                index = slot + 1;
            }
        } else {
            int[] iArr = (int[]) hashTable;
            int mask = iArr.length - 1;
            int index = CoordinateUtils.spreadHash(obj.hashCode());
            while (true) {
                int slot = index & mask;
                int keyIndex = iArr[slot];
                // In the int table an empty slot holds -1.
                if (keyIndex == -1) {
                    return null;
                }
                if (obj.equals(this.alternatingKeysAndValues[keyIndex])) {
                    return (V) this.alternatingKeysAndValues[keyIndex ^ 1];
                }
                index = slot + 1;
            }
        }
    }

    @Override
    public final int size() {
        return this.entryCount;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    /**
     * Key view whose membership and size come from the map itself, while iteration, copying and
     * asList use the key list it is given.
     */
    public static final class KeySet<K> extends ImmutableSet<K> {
        public final transient ImmutableMapBase<K, ?> map;
        public final transient ImmutableList<K> keyList;

        public KeySet(ImmutableMapBase<K, ?> map, ImmutableList<K> keyList) {
            this.map = map;
            this.keyList = keyList;
        }

        @Override
        public int copyIntoArray(Object[] array, int start) {
            return this.keyList.copyIntoArray(array, start);
        }

        @Override
        public boolean contains(Object obj) {
            // Goes through get, so a null key and a key absent from the map both give false.
            return this.map.get(obj) != null;
        }

        @Override
        public boolean isPartialView() {
            return true;
        }

        @Override
        public int size() {
            return this.map.size();
        }

        @Override
        public UnmodifiableIterator<K> unmodifiableIterator() {
            return this.keyList.listIterator();
        }

        @Override
        public Iterator<K> iterator() {
            return unmodifiableIterator();
        }

        @Override
        public ImmutableList<K> asList() {
            return this.keyList;
        }
    }

    /**
     * List over every other slot of the array starting at offset: 0 lists the keys, 1 lists the
     * values.
     */
    public static final class ValueArray extends ImmutableList<Object> {
        public final transient Object[] alternatingKeysAndValues;
        public final transient int entryCount;
        public final transient int offset;

        public ValueArray(Object[] alternatingKeysAndValues, int offset, int entryCount) {
            this.alternatingKeysAndValues = alternatingKeysAndValues;
            this.offset = offset;
            this.entryCount = entryCount;
        }

        @Override
        public Object get(int i) {
            // Throws IndexOutOfBoundsException unless 0 <= i < entryCount; element i sits at 2i +
            // offset.
            Preconditions.checkElementIndex(i, this.entryCount);
            Object obj = this.alternatingKeysAndValues[(i * 2) + this.offset];
            Objects.requireNonNull(obj);
            return obj;
        }

        @Override
        public int size() {
            return this.entryCount;
        }
    }
}

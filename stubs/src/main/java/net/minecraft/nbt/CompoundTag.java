// Stand-in for the host API; not the real library.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A string-keyed map of tags. Getters return the game's defaults (0, false, "", empty) when missing or mistyped. */
public class CompoundTag implements Tag {
    /**
     * Keys keep their insertion order here, so getAllKeys, write and toString follow it, while the
     * game's CompoundTag holds a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() { }

    public byte getId() { return TAG_COMPOUND; }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public Tag get(String key) { return tags.get(key); }
    public int size() { return tags.size(); }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); } // put
    public void putByte(String key, byte v) { put(key, TAG_BYTE, v); }
    public void m_128379_(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); } // putBoolean
    public void m_128405_(String key, int v) { put(key, TAG_INT, v); } // putInt
    public void m_128356_(String key, long v) { put(key, TAG_LONG, v); } // putLong
    public void m_128350_(String key, float v) { put(key, TAG_FLOAT, v); } // putFloat
    public void putDouble(String key, double v) { put(key, TAG_DOUBLE, v); }
    public void m_128359_(String key, String v) { put(key, TAG_STRING, v); } // putString
    public void putIntArray(String key, int[] v) { put(key, TAG_INT_ARRAY, v); }
    public void m_128362_(String key, UUID id) { // putUUID: four ints, most significant first
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }
    private void put(String key, byte id, Object v) { tags.put(key, new ValueTag(id, v)); }

    public boolean m_128441_(String key) { return tags.containsKey(key); } // contains
    public boolean m_128425_(String key, int type) { // contains(key, type); 99 = any number
        Tag t = tags.get(key);
        return t != null && (t.getId() == type || type == TAG_ANY_NUMERIC && t instanceof ValueTag v && v.isNumeric());
    }
    public boolean m_128403_(String key) { // hasUUID
        return tags.get(key) instanceof ValueTag v && v.value() instanceof int[] a && a.length == 4;
    }

    private Number number(String key) {
        return tags.get(key) instanceof ValueTag v && v.isNumeric() ? v.number() : 0;
    }
    public byte getByte(String key) { return number(key).byteValue(); }
    public boolean m_128471_(String key) { return getByte(key) != 0; } // getBoolean
    public int m_128451_(String key) { return number(key).intValue(); } // getInt
    public long m_128454_(String key) { return number(key).longValue(); } // getLong
    public float m_128457_(String key) { return number(key).floatValue(); } // getFloat
    public double getDouble(String key) { return number(key).doubleValue(); }
    public String m_128461_(String key) { // getString
        return tags.get(key) instanceof ValueTag v && v.value() instanceof String s ? s : "";
    }
    public int[] getIntArray(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof int[] a ? a : new int[0];
    }
    public UUID m_128342_(String key) { // getUUID
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public CompoundTag m_128469_(String key) { // getCompound (a new empty one when missing)
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }
    public ListTag m_128437_(String key, int type) { // getList (empty when missing or of another element type)
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }
    public void m_128473_(String key) { tags.remove(key); } // remove

    public CompoundTag m_6426_() { // copy (deep)
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * This stub prints the map's own form, as {key=value}, while the game prints SNBT, such as
     * {key:1b}.
     */
    @Override public String toString() { return tags.toString(); }
}

// Stand-in for the host API; not the real library.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A number, string or array tag (the game has one class per kind; one is enough here). */
public final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    public ValueTag(byte id, Object value) { this.id = id; this.value = value; }

    public byte getId() { return id; }
    public Object value() { return value; }
    public boolean isNumeric() { return id >= TAG_BYTE && id <= TAG_DOUBLE; }
    public Number number() { return (Number) value; }

    public Tag m_6426_() { // copy: arrays are cloned
        Object v = value instanceof byte[] b ? b.clone() : value instanceof int[] i ? i.clone()
                : value instanceof long[] l ? l.clone() : value;
        return new ValueTag(id, v);
    }

    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(number().byteValue());
            case TAG_SHORT -> out.writeShort(number().shortValue());
            case TAG_INT -> out.writeInt(number().intValue());
            case TAG_LONG -> out.writeLong(number().longValue());
            case TAG_FLOAT -> out.writeFloat(number().floatValue());
            case TAG_DOUBLE -> out.writeDouble(number().doubleValue());
            case TAG_STRING -> out.writeUTF((String) value);
            case TAG_BYTE_ARRAY -> { byte[] a = (byte[]) value; out.writeInt(a.length); out.write(a); }
            case TAG_INT_ARRAY -> { int[] a = (int[]) value; out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            case TAG_LONG_ARRAY -> { long[] a = (long[]) value; out.writeInt(a.length); for (long v : a) out.writeLong(v); }
            default -> throw new IOException("bad tag id " + id);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && java.util.Objects.deepEquals(t.value, value);
    }
    @Override public int hashCode() { return java.util.Arrays.deepHashCode(new Object[] {value}) + id; }
    @Override public String toString() {
        // The game prints tags as SNBT, with type suffixes and array prefixes. This stub prints
        // plain numbers, quoted strings and int arrays as a Java list. For byte and long arrays it
        // prints only String.valueOf of the array object.
        return value instanceof String s ? '"' + s + '"' : value instanceof int[] a ? java.util.Arrays.toString(a) : String.valueOf(value);
    }
}

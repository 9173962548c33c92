// Stand-in for the host API; not the real library.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The binary NBT format: a named root compound, gzip-compressed in files. */
public class NbtIo {
    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        // Unlike the game's writeCompressed, which opens the file directly and fails when its
        // folder does not exist, this stub first creates any missing parent directories.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return read(in);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(id, in, 0);
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (id) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.m_128365_(key, readPayload(t, in, depth + 1));
                }
                return tag;
            }
            case Tag.TAG_LIST -> {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(type, in, depth + 1));
                return list;
            }
            case Tag.TAG_BYTE -> { return new ValueTag(id, in.readByte()); }
            case Tag.TAG_SHORT -> { return new ValueTag(id, in.readShort()); }
            case Tag.TAG_INT -> { return new ValueTag(id, in.readInt()); }
            case Tag.TAG_LONG -> { return new ValueTag(id, in.readLong()); }
            case Tag.TAG_FLOAT -> { return new ValueTag(id, in.readFloat()); }
            case Tag.TAG_DOUBLE -> { return new ValueTag(id, in.readDouble()); }
            case Tag.TAG_STRING -> { return new ValueTag(id, in.readUTF()); }
            case Tag.TAG_BYTE_ARRAY -> { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ValueTag(id, a); }
            case Tag.TAG_INT_ARRAY -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ValueTag(id, a); }
            case Tag.TAG_LONG_ARRAY -> { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new ValueTag(id, a); }
            default -> throw new IOException("Unknown tag id " + id);
        }
    }
}

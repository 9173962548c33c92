// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public abstract class FriendlyByteBuf extends ByteBuf {
    public FriendlyByteBuf m_130064_(BlockPos p0) { return null; } // writeBlockPos
    public FriendlyByteBuf m_130072_(String p0, int p1) { return null; } // writeUtf
    public FriendlyByteBuf m_130077_(UUID p0) { return null; } // writeUUID
    public FriendlyByteBuf m_130085_(ResourceLocation p0) { return null; } // writeResourceLocation
    public FriendlyByteBuf m_130103_(long p0) { return null; } // writeVarLong
    public FriendlyByteBuf m_130130_(int p0) { return null; } // writeVarInt
    public BlockPos m_130135_() { return null; } // readBlockPos
    public String m_130136_(int p0) { return null; } // readUtf
    public int m_130242_() { return 0; } // readVarInt
    public long m_130258_() { return 0L; } // readVarLong
    public UUID m_130259_() { return null; } // readUUID
    public ResourceLocation m_130281_() { return null; } // readResourceLocation
    public boolean readBoolean() { return false; }
    public byte readByte() { return (byte) 0; }
    public float readFloat() { return 0F; }
    public short readUnsignedByte() { return (short) 0; }
    public ByteBuf writeBoolean(boolean p0) { return null; }
    public ByteBuf writeByte(int p0) { return null; }
    public ByteBuf writeFloat(float p0) { return null; }
}

/*
 * Holds one volley target chosen by the client: either an entity, by its numeric id, or a block
 * position, together with three coordinates that must each lie in [0, 1]. The factories build
 * instances, and the private constructor checks every rule, so no invalid marker can exist. encode
 * writes the marker id, a type byte, the type's own payload and then three floats. decode reads
 * them back in the same order and turns any rule failure into a DecoderException. pointIn maps the
 * coordinates onto a bounding box, and blockPoint adds them to the block's corner.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MarkerData {
    /**
     * Upper bound for marker ids, shared by S2CVolleyBegin and S2CVolleyShot so ids echoed back
     * obey the same range.
     */
    public static final int MAX_MARKER_ID = 1_000_000_000;

    public enum Type {
        ENTITY,
        TARGET_BLOCK
    }

    private final int markerId;
    private final Type type;
    private final int entityId;
    private final BlockPos blockPos;
    private final float x;
    private final float y;
    private final float z;

    private MarkerData(int markerId, Type type, int entityId, BlockPos blockPos, float x, float y, float z) {
        // Zero is allowed; only negative ids or ids above one billion are rejected.
        if (markerId < 0 || markerId > MAX_MARKER_ID) {
            throw new IllegalArgumentException("marker id is out of range");
        }
        this.markerId = markerId;
        this.type = Objects.requireNonNull(type, "type");
        this.entityId = entityId;
        this.blockPos = blockPos;
        // All three axes are checked for both types. A block hit whose offset falls outside the
        // block, for example 1.2, therefore throws.
        this.x = requireUnit(x, "x");
        this.y = requireUnit(y, "y");
        this.z = requireUnit(z, "z");
        // Entity markers need a positive id. Block markers always carry 0, which is never written
        // for them.
        if (type == Type.ENTITY && entityId <= 0) {
            throw new IllegalArgumentException("entity id must be positive");
        }
        if (type == Type.TARGET_BLOCK && blockPos == null) {
            throw new IllegalArgumentException("target block position is required");
        }
    }

    public static MarkerData entity(int markerId, int entityId, float normalizedX, float normalizedY,
            float normalizedZ) {
        return new MarkerData(markerId, Type.ENTITY, entityId, null, normalizedX, normalizedY, normalizedZ);
    }

    public static MarkerData targetBlock(int markerId, BlockPos blockPos, float offsetX, float offsetY, float offsetZ) {
        return new MarkerData(markerId, Type.TARGET_BLOCK, 0,
            Objects.requireNonNull(blockPos, "blockPos").m_7949_(), offsetX, offsetY, offsetZ);
    }

    /** Encodes a world-space block hit as normalized coordinates within the block bounds. */
    public static MarkerData targetBlockWorldPoint(int markerId, BlockPos blockPos, Vec3 hitPoint) {
        Objects.requireNonNull(hitPoint, "hitPoint");
        // Offsets are the hit point minus the block corner. Block (10, 64, -3) hit at (10.5, 65.0,
        // -2.25) gives 0.5, 1.0 and 0.75. A hit on the far face gives exactly 1.0, which still
        // passes.
        return targetBlock(markerId, blockPos,
            (float) (hitPoint.f_82479_ - blockPos.m_123341_()),
            (float) (hitPoint.f_82480_ - blockPos.m_123342_()),
            (float) (hitPoint.f_82481_ - blockPos.m_123343_()));
    }

    public static void encode(MarkerData marker, FriendlyByteBuf buffer) {
        buffer.m_130130_(marker.markerId);
        // The enum ordinal goes on the wire as one byte, so reordering Type constants changes what
        // old data means.
        buffer.writeByte(marker.type.ordinal());
        if (marker.type == Type.ENTITY) {
            buffer.m_130130_(marker.entityId);
        } else {
            buffer.m_130064_(marker.blockPos);
        }
        buffer.writeFloat(marker.x);
        buffer.writeFloat(marker.y);
        buffer.writeFloat(marker.z);
    }

    public static MarkerData decode(FriendlyByteBuf buffer) {
        try {
            int markerId = buffer.m_130242_();
            // An unsigned byte is 0 to 255, so only the upper bound can ever reject a value.
            int typeOrdinal = buffer.readUnsignedByte();
            if (typeOrdinal < 0 || typeOrdinal >= Type.values().length) {
                throw new DecoderException("unknown Dead Eye marker type " + typeOrdinal);
            }
            Type type = Type.values()[typeOrdinal];
            int entityId = 0;
            BlockPos blockPos = null;
            if (type == Type.ENTITY) {
                entityId = buffer.m_130242_();
            } else {
                blockPos = buffer.m_130135_();
            }
            float x = buffer.readFloat();
            float y = buffer.readFloat();
            float z = buffer.readFloat();
            // Running the same constructor again checks the id, the entity id and the coordinate
            // ranges on the receiving side.
            return new MarkerData(markerId, type, entityId, blockPos, x, y, z);
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid Dead Eye marker", exception);
        }
    }

    /** Maps the stored normalized fractions onto the given bounds. */
    public Vec3 pointIn(AABB bounds) {
        Objects.requireNonNull(bounds, "bounds");
        // Each axis is min plus size times fraction. A box from (1, 0, 1) to (2, 2, 2) with
        // fractions (0.5, 0.25, 1) gives (1.5, 0.5, 2). The type is not checked, so block markers
        // work too.
        return new Vec3(
            bounds.f_82288_ + bounds.m_82362_() * x,
            bounds.f_82289_ + bounds.m_82376_() * y,
            bounds.f_82290_ + bounds.m_82385_() * z);
    }

    /** Reconstructs the world point from the block position and the stored offsets. */
    public Vec3 blockPoint() {
        // Entity markers have a null blockPos, so this guard is what stops a NullPointerException
        // below.
        if (type != Type.TARGET_BLOCK) {
            throw new IllegalStateException("not a target-block marker");
        }
        return new Vec3(blockPos.m_123341_() + x, blockPos.m_123342_() + y, blockPos.m_123343_() + z);
    }

    public int markerId() {
        return markerId;
    }

    public Type type() {
        return type;
    }

    public int entityId() {
        return entityId;
    }

    public BlockPos blockPos() {
        return blockPos;
    }

    public float normalizedX() {
        return x;
    }

    public float normalizedY() {
        return y;
    }

    public float normalizedZ() {
        return z;
    }

    /**
     * NaN and both infinities fail isFinite. Both ends, 0 and 1, are accepted.
     */
    private static float requireUnit(float value, String axis) {
        if (!Float.isFinite(value) || value < 0F || value > 1F) {
            throw new IllegalArgumentException(axis + " coordinate must be finite and in [0, 1]");
        }
        return value;
    }
}

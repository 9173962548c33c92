/*
 * An immutable target marker for a Dead Eye volley, sent inside the volley request packets. It can
 * point at an entity by id or at a block position. Either way it carries three fractions in [0, 1]
 * that place the aim point within the target's box or block. Private construction through the
 * entity and targetBlock factories and decode applies the same checks everywhere. pointIn and
 * blockPoint turn the fractions back into world points.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class VolleyMarker {
    /**
     * Ids range from 0 to this value inclusive; anything outside that range is rejected in the
     * constructor.
     */
    public static final int MAX_MARKER_ID = 1_000_000_000;

    public enum MarkerType {
        ENTITY,
        TARGET_BLOCK
    }

    /**
     * For block markers targetEntityId is 0. For entity markers blockPosition is null.
     */
    private final int id;
    private final MarkerType markerType;
    private final int targetEntityId;
    private final BlockPos blockPosition;
    /**
     * These are fractions of the target's extent, not world coordinates; validateCoordinate keeps
     * each one in [0, 1].
     */
    private final float normX;
    private final float normY;
    private final float normZ;

    /**
     * The checks run in this order: id range, type not null, each coordinate, then the
     * type-specific rule. The first failure thrown is the one reported.
     */
    private VolleyMarker(int id, MarkerType type, int targetEntityId, BlockPos blockPosition, float normX, float normY, float normZ) {
        if (id < 0 || id > MAX_MARKER_ID) throw new IllegalArgumentException("marker id is out of range");
        this.id = id;
        this.markerType = Objects.requireNonNull(type, "type");
        this.targetEntityId = targetEntityId;
        this.blockPosition = blockPosition;
        this.normX = validateCoordinate(normX, "x");
        this.normY = validateCoordinate(normY, "y");
        this.normZ = validateCoordinate(normZ, "z");
        if (type == MarkerType.ENTITY && targetEntityId <= 0) throw new IllegalArgumentException("entity id must be positive");
        if (type == MarkerType.TARGET_BLOCK && blockPosition == null) throw new IllegalArgumentException("target block position is required");
    }

    public static VolleyMarker entity(int id, int targetEntityId, float normX, float normY, float normZ) {
        return new VolleyMarker(id, MarkerType.ENTITY, targetEntityId, null, normX, normY, normZ);
    }

    public static VolleyMarker targetBlock(int id, BlockPos blockPosition, float normX, float normY, float normZ) {
        // A null position throws NullPointerException here rather than IllegalArgumentException in
        // the constructor.
        return new VolleyMarker(id, MarkerType.TARGET_BLOCK, 0, Objects.requireNonNull(blockPosition, "blockPos").m_7949_(), normX, normY, normZ);
    }

    /**
     * Turns a world hit point into offsets from the block's coordinates. For example, a point 0.25
     * past each block coordinate stores 0.25 on all three. A point outside that unit cell yields
     * an offset below 0 or above 1, and the constructor rejects it.
     */
    public static VolleyMarker targetBlockWorldPoint(int id, BlockPos blockPosition, Vec3 hitPoint) {
        Objects.requireNonNull(hitPoint, "hitPoint");
        return targetBlock(id, blockPosition, (float) (hitPoint.f_82479_ - blockPosition.m_123341_()), (float) (hitPoint.f_82480_ - blockPosition.m_123342_()), (float) (hitPoint.f_82481_ - blockPosition.m_123343_()));
    }

    /**
     * The layout is: id, type ordinal as a byte, then either the entity id or the block position
     * depending on type, then three floats. decode must mirror this exactly.
     */
    public static void encode(VolleyMarker marker, FriendlyByteBuf buf) {
        buf.m_130130_(marker.id);
        buf.writeByte(marker.markerType.ordinal());
        if (marker.markerType == MarkerType.ENTITY) buf.m_130130_(marker.targetEntityId);
        else buf.m_130064_(marker.blockPosition);
        buf.writeFloat(marker.normX);
        buf.writeFloat(marker.normY);
        buf.writeFloat(marker.normZ);
    }

    public static VolleyMarker decode(FriendlyByteBuf buf) {
        try {
            int id = buf.m_130242_();
            // readUnsignedByte cannot return a negative number, so only the upper check can
            // trigger.
            int typeOrdinal = buf.readUnsignedByte();
            // This DecoderException is not an IllegalArgumentException, so it bypasses the catch
            // below and propagates as it is.
            if (typeOrdinal < 0 || typeOrdinal >= MarkerType.values().length) throw new DecoderException("unknown Dead Eye marker type " + typeOrdinal);
            MarkerType type = MarkerType.values()[typeOrdinal];
            int targetEntityId = 0;
            BlockPos blockPosition = null;
            if (type == MarkerType.ENTITY) targetEntityId = buf.m_130242_();
            else blockPosition = buf.m_130135_();
            // The constructor checks again after reading. For example, an ENTITY marker with
            // entity id 0 fails here and is rethrown as a DecoderException. Arguments are
            // evaluated left to right, so the three floats are read in the order encode wrote
            // them.
            return new VolleyMarker(id, type, targetEntityId, blockPosition, buf.readFloat(), buf.readFloat(), buf.readFloat());
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid Dead Eye marker", exception);
        }
    }

    /**
     * Each component takes a value from bounds and adds a second bounds value scaled by normX,
     * normY or normZ. A fraction of 0 therefore gives that first bounds value unchanged.
     */
    public Vec3 pointIn(AABB bounds) {
        Objects.requireNonNull(bounds, "bounds");
        return new Vec3(bounds.f_82288_ + bounds.m_82362_() * this.normX, bounds.f_82289_ + bounds.m_82376_() * this.normY, bounds.f_82290_ + bounds.m_82385_() * this.normZ);
    }

    public Vec3 blockPoint() {
        // Entity markers have no block position, so calling this on one throws instead of failing
        // on null.
        if (this.markerType != MarkerType.TARGET_BLOCK) throw new IllegalStateException("not a target-block marker");
        return new Vec3(this.blockPosition.m_123341_() + this.normX, this.blockPosition.m_123342_() + this.normY, this.blockPosition.m_123343_() + this.normZ);
    }

    public int markerId() {
        return this.id;
    }

    public MarkerType type() {
        return this.markerType;
    }

    public int entityId() {
        return this.targetEntityId;
    }

    public BlockPos blockPos() {
        return this.blockPosition;
    }

    public float normalizedX() {
        return this.normX;
    }

    public float normalizedY() {
        return this.normY;
    }

    public float normalizedZ() {
        return this.normZ;
    }

    /**
     * NaN and infinities fail isFinite. Note that -0.0f passes, because it is not less than 0.0f.
     */
    private static float validateCoordinate(float value, String axis) {
        if (!Float.isFinite(value) || value < 0.0f || value > 1.0f) throw new IllegalArgumentException(axis + " coordinate must be finite and in [0, 1]");
        return value;
    }
}

// Stand-in for the host API; not the real library.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with values for its properties (immutable; setValue gives a new state). */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = Map.copyOf(values); }

    /**
     * Accepts and adds any property without a check, and builds a new object on every call, while
     * Minecraft throws IllegalArgumentException for a property the block lacks and returns a
     * shared cached state.
     */
    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Comparable<?>> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) { // getValue
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) v;
    }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public Block m_60734_() { return block; } // getBlock
    public boolean m_60713_(Block other) { return block == other; } // is(Block)
    public boolean isAir() { return block == Blocks.AIR; }
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return block.getShape(this, level, pos); } // getShape
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this, level, pos); } // getCollisionShape
    public boolean m_280555_() { return !m_60812_(null, BlockPos.ZERO).m_83281_(); } // blocksMotion
    public void m_60669_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) { block.onProjectileHit(level, state, hit, projectile); } // onProjectileHit

    /**
     * Compares block and values, unlike Minecraft, whose states are shared instances compared by
     * identity.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return "Block{" + block.getClass().getSimpleName() + "}" + values; }
}

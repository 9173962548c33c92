// Stand-in for the host API; not the real library.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

/** An animal that may have an owner; it is allied with its owner. */
public abstract class TamableAnimal extends Mob {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public void setOwnerUUID(UUID owner) { ownerUUID = owner; }
    public UUID getOwnerUUID() { return ownerUUID; }
    public boolean m_21830_(LivingEntity entity) { return entity.m_20148_().equals(ownerUUID); } // isOwnedBy
    @Override public boolean m_7307_(Entity other) { // isAlliedTo
        return ownerUUID != null && (other.m_20148_().equals(ownerUUID)) || super.m_7307_(other);
    }
}

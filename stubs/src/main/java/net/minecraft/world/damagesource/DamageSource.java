// Stand-in for the host API; not the real library.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Kind of damage, the entity that dealt it directly (e.g. an arrow) and the one behind it (the shooter). */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity, causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }

    public String getMsgId() { return msgId; }
    public Entity m_7639_() { return causingEntity; } // getEntity
    public Entity m_7640_() { return directEntity; } // getDirectEntity

    @Override public String toString() { return "DamageSource(" + msgId + ")"; }
}

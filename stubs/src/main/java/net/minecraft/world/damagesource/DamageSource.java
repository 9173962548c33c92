// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    public Entity m_7639_() { return null; } // getEntity
    public Entity m_7640_() { return null; } // getDirectEntity
}

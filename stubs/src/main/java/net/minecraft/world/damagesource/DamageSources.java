// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;

public class DamageSources {
    public DamageSource m_268994_(FireworkRocketEntity p0, Entity p1) { return null; } // fireworks
    public DamageSource m_269075_(Player p0) { return null; } // playerAttack
    public DamageSource m_269418_(AbstractArrow p0, Entity p1) { return null; } // arrow
    public DamageSource m_269525_(Entity p0, Entity p1) { return null; } // trident
}

// Stand-in for the host API; not the real library.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;

/** Factories for the damage sources of a level. */
public class DamageSources {
    public DamageSource generic() { return new DamageSource("generic", null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
    public DamageSource m_268994_(FireworkRocketEntity rocket, Entity owner) { return new DamageSource("fireworks", rocket, owner); } // fireworks
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player, player); } // playerAttack
    public DamageSource m_269418_(AbstractArrow arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); } // arrow
    public DamageSource m_269525_(Entity trident, Entity owner) { return new DamageSource("trident", trident, owner); } // trident
}

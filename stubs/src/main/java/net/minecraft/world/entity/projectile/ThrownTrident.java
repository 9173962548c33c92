// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.projectile;


public class ThrownTrident extends AbstractArrow {
}

// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Mob;

public abstract class AbstractVillager extends Mob {
}

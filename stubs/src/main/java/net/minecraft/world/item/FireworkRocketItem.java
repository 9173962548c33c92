// Stand-in for the host API; not the real library.
package net.minecraft.world.item;

/** Firework rockets: crossbow ammunition here (flight and explosions read from the "Fireworks" tag). */
public class FireworkRocketItem extends Item {
}

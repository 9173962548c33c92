// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.item;


public class TridentItem extends Item {
}

// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    public AbstractContainerMenu f_36095_; // containerMenu
    public Inventory m_150109_() { return null; } // getInventory
    public Abilities m_150110_() { return null; } // getAbilities
    public GameProfile m_36316_() { return null; } // getGameProfile
    public void m_5661_(Component p0, boolean p1) { } // displayClientMessage
    public boolean m_7099_(Player p0) { return false; } // canHarmPlayer
    public boolean m_7500_() { return false; } // isCreative
}

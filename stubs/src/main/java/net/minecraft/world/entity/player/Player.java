// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.function.Predicate;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.PlayerInvWrapper;

/** A player: profile, inventory (hands = selected slot and offhand), abilities; ticks post PlayerTickEvent. */
public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu f_36095_; // containerMenu
    private LazyOptional<IItemHandler> itemHandler;

    protected Player(Level level, GameProfile profile) { this(level, profile, null); }

    /** With a given inventory (null = a new one); a client player can share its server player's. */
    protected Player(Level level, GameProfile profile, Inventory inventory) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.inventory = inventory != null ? inventory : new Inventory(this);
        this.f_36095_ = new InventoryMenu(this.inventory);
        this.itemHandler = LazyOptional.of(() -> new PlayerInvWrapper(this.inventory));
    }

    @Override public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Right-clicks an entity with the hand (Mojang: interactOn). */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // Only the target's interact runs here. Minecraft's version also lets the held item act on
        // a living target when that interaction does not succeed.
        return m_5833_() ? InteractionResult.PASS : target.interact(this, hand);
    }

    public Inventory m_150109_() { return inventory; } // getInventory
    public Abilities m_150110_() { return abilities; } // getAbilities
    public GameProfile m_36316_() { return gameProfile; } // getGameProfile
    public boolean m_7500_() { return abilities.f_35937_; } // isCreative
    public void m_5661_(Component message, boolean actionBar) { } // displayClientMessage
    public boolean m_7099_(Player other) { return true; } // canHarmPlayer (no teams here)
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); } // getName
    @Override public String m_6302_() { return gameProfile.getName(); } // getScoreboardName

    @Override public ItemStack m_21120_(InteractionHand hand) { // getItemInHand
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.m_8020_(Inventory.SLOT_OFFHAND);
    }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : Inventory.SLOT_OFFHAND, stack);
    }

    /** Ammo for a bow or crossbow: a held projectile first, then the inventory; creative gets an arrow. */
    @Override public ItemStack m_6298_(ItemStack weapon) { // getProjectile
        if (!(weapon.m_41720_() instanceof ProjectileWeaponItem item)) return ItemStack.f_41583_;
        Predicate<ItemStack> held = item.getSupportedHeldProjectiles();
        if (held.test(m_21206_())) return m_21206_();
        if (held.test(m_21205_())) return m_21205_();
        Predicate<ItemStack> all = item.getAllSupportedProjectiles();
        // Only the 36 main slots are scanned. Minecraft runs over the whole container, armor and
        // offhand slots included.
        for (int i = 0; i < Inventory.SIZE; i++) {
            if (all.test(inventory.m_8020_(i))) return inventory.m_8020_(i);
        }
        return abilities.f_35937_ ? new ItemStack(Items.ARROW) : ItemStack.f_41583_;
    }

    /** The inventory as an item handler (Forge's ITEM_HANDLER), on top of attached capabilities. */
    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The side is ignored here. Forge's Player gives the joined inventory for a null side, the
        // main inventory for up or down, and the armor and offhand for horizontal sides.
        if (cap == ForgeCapabilities.ITEM_HANDLER && m_6084_()) return itemHandler.cast();
        return super.getCapability(cap, side);
    }
    @Override public void invalidateCaps() {
        super.invalidateCaps();
        itemHandler.invalidate();
    }
    @Override public void reviveCaps() {
        super.reviveCaps();
        itemHandler = LazyOptional.of(() -> new PlayerInvWrapper(inventory));
    }
}

// Stand-in for the host API; not the real library.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/** A creature: health, damage and death, hand items, item use. */
public abstract class LivingEntity extends Entity {
    private float health;
    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    protected ItemStack useItem = ItemStack.f_41583_;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    protected float lastHurt;
    public int deathTime;
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
        health = m_21233_();
    }

    @Override public void tick() {
        super.tick();
        if (f_19802_ > 0) f_19802_--;
        if (m_6117_()) {
            if (m_21120_(usedHand) != useItem) m_5810_(); // switched away from the item in use
            else useItemRemaining--;
        }
        if (m_21223_() <= 0 && ++deathTime >= 20 && !m_213877_() && !level.f_46443_ && !(this instanceof net.minecraft.world.entity.player.Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    // --- health and damage
    public float m_21223_() { return health; } // getHealth
    public float m_21233_() { return 20.0F; } // getMaxHealth
    public void m_21153_(float v) { health = Math.max(0, Math.min(v, m_21233_())); } // setHealth
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; } // isAlive
    @Override public boolean isPickable() { return !m_213877_(); }
    public MobType m_6336_() { return MobType.UNDEFINED; } // getMobType

    /**
     * hurt: LivingAttackEvent (cancel = no damage); within the 10 invulnerable ticks after a hit only
     * the part above the last hit counts; LivingDamageEvent (amount settable, cancel = none);
     * health drops; at 0 LivingDeathEvent and death.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (level.f_46443_ || !m_6084_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        float damage = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            damage = amount - lastHurt;
        } else {
            f_19802_ = 20;
        }
        lastHurt = amount;
        LivingDamageEvent event = new LivingDamageEvent(this, source, damage);
        if (!MinecraftForge.EVENT_BUS.post(event) && event.getAmount() > 0) {
            m_21153_(health - event.getAmount());
            if (health <= 0) die(source);
        }
        return true;
    }

    /** Posts LivingDeathEvent; cancelling it keeps the entity from dying. */
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        deathTime = 0;
    }

    public boolean m_142582_(Entity other) { // hasLineOfSight
        if (!other.m_9236_().m_46472_().equals(level.m_46472_())) return false; // a client view shares its server level's entities
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (from.m_82557_(to) > 128.0 * 128.0) return false;
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // --- hands and item use
    public ItemStack m_21120_(InteractionHand hand) { return hands[hand.ordinal()]; } // getItemInHand
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); } // getMainHandItem
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); } // getOffhandItem
    public ItemStack m_6298_(ItemStack weapon) { return ItemStack.f_41583_; } // getProjectile
    public void m_6674_(InteractionHand hand) { swinging = true; swingingArm = hand; } // swing

    /** Starts using the item in the hand (drawing a bow, ...). */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration();
        usedHand = hand;
    }
    /** Lets go of the item in use: the item's releaseUsing (a bow fires), then stop. */
    public void releaseUsingItem() {
        if (m_6117_()) useItem.m_41720_().m_5551_(useItem, level, this, useItemRemaining);
        m_5810_();
    }
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; } // stopUsingItem
    public boolean m_6117_() { return !useItem.m_41619_(); } // isUsingItem
    public ItemStack m_21211_() { return useItem; } // getUseItem
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int m_21212_() { return useItemRemaining; } // getUseItemRemainingTicks
    public int m_21252_() { return m_6117_() ? useItem.getUseDuration() - useItemRemaining : 0; } // getTicksUsingItem
}

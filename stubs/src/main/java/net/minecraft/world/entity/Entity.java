// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider<Entity> {
    public int f_19797_; // tickCount
    public int f_19802_; // invulnerableTime
    public boolean f_19812_; // hasImpulse
    public float f_19859_; // yRotO
    public float f_19860_; // xRotO
    public CompoundTag getPersistentData() { return null; }
    public void m_146870_() { } // discard
    public Vec3 m_146892_() { return null; } // getEyePosition
    public float m_146908_() { return 0F; } // getYRot
    public float m_146909_() { return 0F; } // getXRot
    public void m_146922_(float p0) { } // setYRot
    public void m_146926_(float p0) { } // setXRot
    public int m_19879_() { return 0; } // getId
    public boolean m_20096_() { return false; } // onGround
    public UUID m_20148_() { return null; } // getUUID
    public Vec3 m_20182_() { return null; } // position
    public BlockPos m_20183_() { return null; } // blockPosition
    public Vec3 m_20184_() { return null; } // getDeltaMovement
    public double m_20185_() { return 0D; } // getX
    public double m_20186_() { return 0D; } // getY
    public double m_20189_() { return 0D; } // getZ
    public AABB m_20191_() { return null; } // getBoundingBox
    public float m_20192_() { return 0F; } // getEyeHeight
    public MinecraftServer m_20194_() { return null; } // getServer
    public Entity m_20202_() { return null; } // getVehicle
    public float m_20206_() { return 0F; } // getBbHeight
    public Vec3 m_20252_(float p0) { return null; } // getViewVector
    public void m_20254_(int p0) { } // setSecondsOnFire
    public void m_20256_(Vec3 p0) { } // setDeltaMovement
    public Vec3 m_20299_(float p0) { return null; } // getEyePosition(float)
    public void m_213846_(Component p0) { } // sendSystemMessage
    public boolean m_213877_() { return false; } // isRemoved
    public RandomSource m_217043_() { return null; } // getRandom
    public DamageSources m_269291_() { return null; } // damageSources
    public Component m_5446_() { return null; } // getDisplayName
    public boolean m_5833_() { return false; } // isSpectator
    public boolean m_6060_() { return false; } // isOnFire
    public boolean m_6084_() { return false; } // isAlive
    public EntityType<?> m_6095_() { return null; } // getType
    public boolean m_6097_() { return false; } // isAttackable ?
    public String m_6302_() { return null; } // getScoreboardName
    public boolean m_6469_(DamageSource p0, float p1) { return false; } // hurt
    public boolean m_7307_(Entity p0) { return false; } // isAlliedTo
    public Component m_7755_() { return null; } // getName
    public Level m_9236_() { return null; } // level
}

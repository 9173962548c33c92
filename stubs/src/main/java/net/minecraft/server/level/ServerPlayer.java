// Stand-in for the host API; not the real library.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A player on the server: its connection (sent packets), the messages it received, permission level. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_; // connection
    public final MinecraftServer server;
    private final List<Component> chatLog = new ArrayList<>();
    private final List<Component> actionBarLog = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; } // serverLevel
    @Override public MinecraftServer m_20194_() { return server; } // getServer

    @Override public void m_213846_(Component message) { chatLog.add(message); } // sendSystemMessage
    @Override public void m_5661_(Component message, boolean actionBar) { (actionBar ? actionBarLog : chatLog).add(message); } // displayClientMessage
    /** System and command messages this player received, oldest first. */
    public List<Component> getChatLog() { return chatLog; }
    /** Action-bar (overlay) messages this player received, oldest first. */
    public List<Component> getActionBarLog() { return actionBarLog; }

    /** Says the message in chat: every player online receives "<name> message". */
    public void chat(String message) {
        Component line = Component.m_237113_("<" + m_36316_().getName() + "> " + message);
        for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_213846_(line);
    }

    /** 4 for ops, 0 otherwise. */
    public int getPermissionLevel() { return server.m_6846_().isOp(m_36316_()) ? 4 : 0; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, server, getPermissionLevel()); }

    /** Moves this player into another level and posts PlayerChangedDimensionEvent. */
    public void changeDimension(ServerLevel destination) {
        ResourceKey<Level> from = level.m_46472_();
        remove(RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(destination);
        var spawn = destination.getSharedSpawnPos();
        moveTo(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, m_146908_(), m_146909_());
        destination.addFreshEntity(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, destination.m_46472_()));
    }

    /**
     * Takes over from the player this one replaces on respawn: game mode and the persisted part of
     * the Forge data always, the inventory when keepEverything; then posts PlayerEvent.Clone.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        m_150110_().f_35937_ = old.m_150110_().f_35937_;
        if (keepEverything) {
            for (int i = 0; i < Inventory.SIZE; i++) m_150109_().setItem(i, old.m_150109_().m_8020_(i));
            m_150109_().setItem(Inventory.SLOT_OFFHAND, old.m_150109_().m_8020_(Inventory.SLOT_OFFHAND));
            m_150109_().f_35977_ = old.m_150109_().f_35977_;
            m_21153_(old.m_21223_());
        }
        CompoundTag oldData = old.getPersistentData();
        if (oldData.m_128441_(PERSISTED_NBT_TAG)) getPersistentData().m_128365_(PERSISTED_NBT_TAG, oldData.get(PERSISTED_NBT_TAG).m_6426_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    /** The saved form of this player: Forge capabilities and Forge data. */
    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("ForgeCaps", serializeCaps());
        tag.m_128365_("ForgeData", getPersistentData().m_6426_());
        return tag;
    }
    public void loadData(CompoundTag tag) {
        if (tag.m_128425_("ForgeCaps", 10)) deserializeCaps(tag.m_128469_("ForgeCaps"));
        if (tag.m_128425_("ForgeData", 10)) setPersistentData(tag.m_128469_("ForgeData").m_6426_());
    }
}

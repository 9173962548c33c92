/*
 * Keeps a world-saved whitelist for Dead Eye and Eagle Eye, made of an enabled flag and a map from
 * player UUID to display name. get loads it from the server's data storage under DATA_NAME or
 * creates an empty one. Each mutation marks the data changed so it is written back through the
 * save method. While the whitelist is disabled, every player is allowed.
 */
package com.tacz.deadeye.compat;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class WhitelistData extends SavedData {
    private static final String DATA_NAME = "tacz_deadeye_whitelist";
    private static final String KEY_ENABLED = "Enabled";
    private static final String KEY_PLAYERS = "Players";
    private static final String KEY_UUID = "UUID";
    private static final String KEY_NAME = "Name";

    /**
     * Membership is decided by UUID alone, and the names are for display only. A blank name falls
     * back to the UUID string.
     */
    private final Map<UUID, String> whitelistedPlayers = new HashMap<>();
    private boolean enabled;

    public static WhitelistData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                WhitelistData::loadFromTag, WhitelistData::new, DATA_NAME);
    }

    private static WhitelistData loadFromTag(CompoundTag tag) {
        WhitelistData data = new WhitelistData();
        data.enabled = tag.m_128471_(KEY_ENABLED);
        // 10 is the compound tag type id
        ListTag players = tag.m_128437_(KEY_PLAYERS, 10);
        // Entries that fail the UUID check are skipped, and a blank name is replaced by the UUID
        // text.
        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.m_128728_(i);
            if (playerTag.m_128403_(KEY_UUID)) {
                UUID uuid = playerTag.m_128342_(KEY_UUID);
                String name = playerTag.m_128461_(KEY_NAME);
                data.whitelistedPlayers.put(uuid, name.isBlank() ? uuid.toString() : name);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_(KEY_ENABLED, this.enabled);
        ListTag players = new ListTag();
        // Entries are written sorted by name, ignoring case, so the saved list reads
        // alphabetically.
        this.whitelistedPlayers.entrySet().stream()
                .sorted(Map.Entry.comparingByValue(String.CASE_INSENSITIVE_ORDER))
                .forEach(entry -> {
                    CompoundTag playerTag = new CompoundTag();
                    playerTag.m_128362_(KEY_UUID, entry.getKey());
                    playerTag.m_128359_(KEY_NAME, entry.getValue());
                    players.add(playerTag);
                });
        tag.m_128365_(KEY_PLAYERS, players);
        return tag;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        // Marks the data changed only on an actual change, so repeated identical sets do not
        // trigger extra saves.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            this.m_77762_();
        }
    }

    public boolean isAllowed(ServerPlayer player) {
        return !this.enabled || this.whitelistedPlayers.containsKey(player.m_20148_());
    }

    public boolean contains(UUID uuid) {
        return this.whitelistedPlayers.containsKey(uuid);
    }

    /**
     * Flips membership. It returns false after removing a UUID that was present, and true after
     * adding one, storing a null or blank profile name as the UUID string.
     */
    public boolean toggle(GameProfile profile) {
        UUID uuid = profile.getId();
        if (this.whitelistedPlayers.remove(uuid) != null) {
            this.m_77762_();
            return false;
        }
        String name = profile.getName();
        this.whitelistedPlayers.put(uuid, name == null || name.isBlank() ? uuid.toString() : name);
        this.m_77762_();
        return true;
    }

    public List<String> playerNames() {
        List<String> names = new ArrayList<>(this.whitelistedPlayers.values());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        // Returns an unmodifiable sorted snapshot, so later whitelist changes do not alter it.
        return List.copyOf(names);
    }
}

/*
 * Keeps a JSON file of per-player Dead Eye profiles, keyed by UUID, in step with each online
 * player's DeadEyeData. Reading the file (once in ensureLoaded, then in each reloadIfChanged)
 * replaces the whole in-memory map. PlayerProfile.capture copies live data into a profile, and
 * applyTo writes a profile back with its values forced into range. lastJson holds the text last
 * read or written, so saves and reloads happen only when the text differs. Every public entry
 * point is synchronized on the class and loads lazily, and reset forces the next call to read the
 * file again.
 */
package com.tacz.deadeye.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.deadeye.DeadEyeMod;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.NetworkHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.fml.loading.FMLPaths;

public final class PlayerProfiles {
	/**
	 * Written into every save; parseProfiles treats a file without formatVersion as version 1, and
	 * fromJson migrates anything below 3.
	 */
	private static final int formatVersion = 4;
	private static final int saveIntervalTicks = 20;
	private static final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	private static final Path configDir = FMLPaths.CONFIGDIR.get().resolve("Dead Eye configs");
	private static final Path profilePath = configDir.resolve("dead_eye_players.json");
	/**
	 * Replaced wholesale by parseProfiles and written out in UUID order by serializeProfiles.
	 */
	private static final Map<UUID, PlayerProfile> profiles = new HashMap<>();
	/**
	 * Set before the first read is tried, so a failed initial load is not retried until reset.
	 */
	private static boolean initialized;
	/**
	 * Set only after a successful parse or a completed move in writeFile, so a failed write leaves
	 * it stale and the next saveIfChanged tries again.
	 */
	private static String lastJson = "";
	/**
	 * Set by every reload and cleared by the save cycle, so a reload taken up by a join or a logout
	 * still reaches the other online players.
	 */
	private static boolean reloadPending;

	private PlayerProfiles() {
	}

	/**
	 * Runs its work only when server.m_129921_() is a multiple of saveIntervalTicks (20);
	 * otherwise it returns at once.
	 */
	public static synchronized void tick(MinecraftServer server) {
		if (server.m_129921_() % saveIntervalTicks != 0) {
			return;
		}
		ensureLoaded();
		reloadIfChanged();
		// The flag is taken and cleared once per cycle, so a reload found here or by an earlier
		// restoreOrCreate or savePlayerNow reaches every online player in this loop.
		boolean reloaded = reloadPending;
		reloadPending = false;
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			DeadEyeProvider.ifPresent(player, data -> {
				UUID playerId = player.m_20148_();
				PlayerProfile existing = profiles.get(playerId);
				boolean applied = false;
				// File values override live data only after a reload; in other cycles the live
				// data is simply captured.
				if (reloaded && existing != null) {
					applied = existing.applyTo(data);
				}
				// Capturing after the apply stores the post-clamp state, and applying the capture
				// back keeps the live data inside the same ranges every cycle.
				PlayerProfile captured = PlayerProfile.capture(player, data);
				profiles.put(playerId, captured);
				captured.applyTo(data);
				// Updates are sent only when a reloaded profile actually changed this player's
				// data; captured.applyTo alone never triggers a send.
				if (applied) {
					NetworkHandler.sendSync(player, data);
					EagleEyeController.sendState(player, data, false);
					data.clearDirty();
				}
			});
		}
		saveIfChanged();
	}

	/**
	 * Applies the stored profile for this UUID if there is one, then replaces it with a capture of
	 * the resulting data; a player with no profile gets one built from current data. The file is
	 * rewritten only if the serialized map changed.
	 */
	public static synchronized void restoreOrCreate(ServerPlayer player) {
		ensureLoaded();
		reloadIfChanged();
		DeadEyeProvider.ifPresent(player, data -> {
			PlayerProfile existing = profiles.get(player.m_20148_());
			if (existing != null) {
				existing.applyTo(data);
			}
			profiles.put(player.m_20148_(), PlayerProfile.capture(player, data));
		});
		saveIfChanged();
	}

	/**
	 * Captures one player, but first applies that player's profile when the file was edited on
	 * disk, so the capture does not overwrite the edit; reloadPending stays set for the other
	 * players.
	 */
	public static synchronized void savePlayerNow(ServerPlayer player, DeadEyeData data) {
		ensureLoaded();
		if (reloadIfChanged()) {
			PlayerProfile existing = profiles.get(player.m_20148_());
			if (existing != null) {
				existing.applyTo(data);
			}
		}
		profiles.put(player.m_20148_(), PlayerProfile.capture(player, data));
		saveIfChanged();
	}

	/**
	 * Captures all online players without reading the file, so edits made since the last read are
	 * not picked up here and are overwritten if the captured state serializes differently from
	 * lastJson.
	 */
	public static synchronized void flush(MinecraftServer server) {
		ensureLoaded();
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			DeadEyeProvider.ifPresent(player, data -> {
				profiles.put(player.m_20148_(), PlayerProfile.capture(player, data));
			});
		}
		saveIfChanged();
	}

	/**
	 * Drops all state, including any pending reload; the next public call goes through
	 * ensureLoaded and reads the file afresh.
	 */
	public static synchronized void reset() {
		profiles.clear();
		initialized = false;
		lastJson = "";
		reloadPending = false;
	}

	public static Path profileFile() {
		return profilePath;
	}

	/**
	 * On the first call, parses an existing file or writes the current map to create one. A parse
	 * failure is only logged, and because lastJson is not updated then, the following
	 * reloadIfChanged reads the same text again and takes its backup-and-rewrite path.
	 */
	private static void ensureLoaded() {
		if (initialized) {
			return;
		}
		initialized = true;
		try {
			Files.createDirectories(configDir);
			if (Files.isRegularFile(profilePath)) {
				String json = Files.readString(profilePath, StandardCharsets.UTF_8);
				parseProfiles(json);
				lastJson = json;
			} else {
				saveIfChanged();
			}
		} catch (Exception exception) {
			DeadEyeMod.LOGGER.error("Could not initialize Dead Eye UUID profiles at {}", profilePath, exception);
		}
	}

	/**
	 * Returns true only when the file's text differs from lastJson and parses; a missing file
	 * returns false without writing. Any parse error copies the bad file to a timestamped backup
	 * and then overwrites it from the in-memory map, so the same broken text is not re-read every
	 * cycle.
	 */
	private static boolean reloadIfChanged() {
		if (!Files.isRegularFile(profilePath)) {
			return false;
		}
		try {
			String json = Files.readString(profilePath, StandardCharsets.UTF_8);
			if (json.equals(lastJson)) {
				return false;
			}
			parseProfiles(json);
			lastJson = json;
			reloadPending = true;
			DeadEyeMod.LOGGER.info("Reloaded Dead Eye UUID profiles from {}", profilePath);
			return true;
		} catch (Exception exception) {
			backupInvalidFile(exception);
			saveNow();
			return false;
		}
	}

	/**
	 * Entries go into a separate map and are swapped in only after all of them parse, so a bad
	 * UUID key or a non-object entry leaves the current profiles untouched. A missing or
	 * non-object "players" clears every profile: {"formatVersion":4} empties the map.
	 */
	private static void parseProfiles(String json) {
		JsonElement root = JsonParser.parseString(json);
		if (!root.isJsonObject()) {
			throw new IllegalArgumentException("profile root must be a JSON object");
		}
		JsonObject rootObject = root.getAsJsonObject();
		int version = rootObject.has("formatVersion") ? rootObject.get("formatVersion").getAsInt() : 1;
		JsonObject players = rootObject.has("players") && rootObject.get("players").isJsonObject()
				? rootObject.getAsJsonObject("players") : new JsonObject();
		Map<UUID, PlayerProfile> parsed = new HashMap<>();
		for (Map.Entry<String, JsonElement> entry : players.entrySet()) {
			UUID playerId = UUID.fromString(entry.getKey());
			if (!entry.getValue().isJsonObject()) {
				throw new IllegalArgumentException("profile for " + playerId + " must be an object");
			}
			parsed.put(playerId, PlayerProfile.fromJson(playerId, entry.getValue().getAsJsonObject(), version));
		}
		profiles.clear();
		profiles.putAll(parsed);
	}

	/**
	 * Serialization is ordered, so unchanged state produces identical text and no disk write.
	 */
	private static void saveIfChanged() {
		String json = serializeProfiles();
		if (!json.equals(lastJson)) {
			writeFile(json);
		}
	}

	/**
	 * Writes even when the text equals lastJson, which is needed after a backup because lastJson
	 * can match the map while the file holds the invalid text.
	 */
	private static void saveNow() {
		writeFile(serializeProfiles());
	}

	/**
	 * Writing to a temp file and moving it over the target means reloadIfChanged never reads a
	 * half-written file; the plain replace is used where an atomic move is unsupported.
	 */
	private static void writeFile(String json) {
		try {
			Files.createDirectories(configDir);
			Path temp = configDir.resolve("dead_eye_players.json.tmp");
			Files.writeString(temp, json, StandardCharsets.UTF_8);
			try {
				Files.move(temp, profilePath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException ignored) {
				Files.move(temp, profilePath, StandardCopyOption.REPLACE_EXISTING);
			}
			lastJson = json;
		} catch (IOException exception) {
			DeadEyeMod.LOGGER.error("Could not save Dead Eye UUID profiles to {}", profilePath, exception);
		}
	}

	/**
	 * The TreeMap sorts by UUID string, making output independent of HashMap iteration order;
	 * without it, the same profiles could serialize differently and saveIfChanged would rewrite
	 * the file needlessly.
	 */
	private static String serializeProfiles() {
		JsonObject root = new JsonObject();
		root.addProperty("formatVersion", formatVersion);
		root.addProperty("description", "Persistent Dead Eye profiles. Runtime active states are intentionally not saved.");
		JsonObject players = new JsonObject();
		Map<String, PlayerProfile> sorted = new TreeMap<>();
		profiles.forEach((id, profile) -> sorted.put(id.toString(), profile));
		sorted.forEach((id, profile) -> players.add(id, profile.toJson()));
		root.add("players", players);
		return gson.toJson(root) + System.lineSeparator();
	}

	private static void backupInvalidFile(Exception exception) {
		try {
			// Instant.toString yields ISO-8601 text with colons, which are not allowed in file
			// names on Windows.
			String timestamp = Instant.now().toString().replace(':', '-');
			Path backup = configDir.resolve("dead_eye_players.invalid-" + timestamp + ".json");
			Files.copy(profilePath, backup, StandardCopyOption.REPLACE_EXISTING);
			DeadEyeMod.LOGGER.error("Invalid Dead Eye profile JSON was preserved at {}", backup, exception);
		} catch (IOException backupException) {
			DeadEyeMod.LOGGER.error("Invalid Dead Eye profile JSON could not be backed up", backupException);
		}
	}

	/**
	 * Snapshot of one player's persistent state in JSON-facing form; the field defaults match
	 * fromJson's fallbacks. Override fields use -1 for unset, which is also what the clamp helpers
	 * return for rejected values. The five drainDurationOverrides map to NBT keys
	 * drainDurationOverride0 to drainDurationOverride4 and to the JSON array in the same order.
	 */
	private static final class PlayerProfile {
		private UUID playerId;
		private String lastKnownName = "";
		private int deadEyeLevel = 1;
		private int selectedTier = 1;
		private int drainLevel = 1;
		private int hits;
		private float meter = 100.0F;
		private float core = 100.0F;
		private long usageTicks;
		private boolean deadEyeInfinite;
		private String guiMode = "classic";
		private String quickDrawMode = "single";
		private String soundSet = "Morgan";
		private int eagleEyeMaxDurationTicks = DeadEyeConstants.DEFAULT_EAGLE_EYE_DURATION_TICKS;
		private boolean eagleEyeInfinite = false;
		private float killMeterRefillOverride = -1.0F;
		private float killCoreRefillOverride = -1.0F;
		private int tier2RequirementOverride = -1;
		private int tier3RequirementOverride = -1;
		private int tier4RequirementOverride = -1;
		private int eagleCooldownTicksOverride = -1;
		private final float[] drainDurationOverrides = {-1.0F, -1.0F, -1.0F, -1.0F, -1.0F};

		/**
		 * Levels come from DeadEyeData getters and everything else from its serialized NBT;
		 * boolean flags become the strings "simple"/"classic", "multiple"/"single" and
		 * "Marston"/"Morgan".
		 */
		private static PlayerProfile capture(ServerPlayer player, DeadEyeData data) {
			CompoundTag saved = data.serializeNBT();
			PlayerProfile profile = new PlayerProfile();
			profile.playerId = player.m_20148_();
			profile.lastKnownName = player.m_36316_().getName();
			profile.deadEyeLevel = data.getUnlockedTier().getNumber();
			profile.selectedTier = data.getTier().getNumber();
			profile.drainLevel = data.getDrainLevel();
			profile.hits = saved.m_128451_("deadEyeHits");
			profile.meter = saved.m_128457_("deadEyeMeter");
			profile.core = saved.m_128457_("deadEyeCore");
			profile.usageTicks = saved.m_128454_("deadEyeUsageTicks");
			profile.deadEyeInfinite = saved.m_128471_("deadEyeInfinite");
			profile.guiMode = saved.m_128471_("simpleHud") ? "simple" : "classic";
			profile.quickDrawMode = saved.m_128471_("quickDrawMultiple") ? "multiple" : "single";
			profile.soundSet = saved.m_128471_("marstonSound") ? "Marston" : "Morgan";
			profile.eagleEyeMaxDurationTicks = saved.m_128451_("eagleEyeMaxDurationTicks");
			profile.eagleEyeInfinite = saved.m_128471_("eagleEyeInfinite");
			profile.killMeterRefillOverride = saved.m_128457_("killMeterRefillOverride");
			profile.killCoreRefillOverride = saved.m_128457_("killCoreRefillOverride");
			profile.tier2RequirementOverride = saved.m_128451_("tier2RequirementOverride");
			profile.tier3RequirementOverride = saved.m_128451_("tier3RequirementOverride");
			profile.tier4RequirementOverride = saved.m_128451_("tier4RequirementOverride");
			profile.eagleCooldownTicksOverride = saved.m_128451_("eagleCooldownTicksOverride");
			for (int i = 0; i < profile.drainDurationOverrides.length; i++) {
				profile.drainDurationOverrides[i] = saved.m_128457_("drainDurationOverride" + i);
			}
			return profile;
		}

		/**
		 * Overwrites a copy of the current NBT with this profile's values, forced into range,
		 * applies it only if the copy differs, then calls clampToTier and setSelectedTier. It
		 * returns whether the data ends up different from before. deadEyeLevel and drainLevel are
		 * not written to NBT; they take effect only through clampToTier. The mode strings match
		 * case-insensitively, so "SIMPLE" sets simpleHud, and any unrecognised value falls back to
		 * the classic, single or Morgan option.
		 */
		private boolean applyTo(DeadEyeData data) {
			CompoundTag before = data.serializeNBT();
			CompoundTag repaired = before.m_6426_();
			repaired.m_128405_("deadEyeHits", Math.max(0, hits));
			repaired.m_128405_("selectedDeadEyeTier", Mth.m_14045_(selectedTier, 1, 4));
			repaired.m_128350_("deadEyeMeter", clampFinite(meter, 0.0F, DeadEyeConstants.MAX_METER));
			repaired.m_128350_("deadEyeCore", clampFinite(core, 0.0F, DeadEyeConstants.MAX_CORE));
			repaired.m_128356_("deadEyeUsageTicks", Math.max(0L, usageTicks));
			repaired.m_128379_("deadEyeInfinite", deadEyeInfinite);
			repaired.m_128379_("simpleHud", "simple".equalsIgnoreCase(guiMode));
			repaired.m_128379_("quickDrawMultiple", "multiple".equalsIgnoreCase(quickDrawMode));
			repaired.m_128379_("marstonSound", "Marston".equalsIgnoreCase(soundSet));
			repaired.m_128405_("eagleEyeMaxDurationTicks", Mth.m_14045_(eagleEyeMaxDurationTicks, 1, DeadEyeConstants.MAX_EAGLE_EYE_DURATION_TICKS));
			repaired.m_128379_("eagleEyeInfinite", eagleEyeInfinite);
			repaired.m_128350_("killMeterRefillOverride", clampOrUnset(killMeterRefillOverride, 100.0F));
			repaired.m_128350_("killCoreRefillOverride", clampOrUnset(killCoreRefillOverride, 100.0F));
			// A requirement below its minimum becomes -1 (unset): tier3RequirementOverride 1 is
			// below 2, so it is stored as -1.
			repaired.m_128405_("tier2RequirementOverride", clampInt(tier2RequirementOverride, 1, 1000000000));
			repaired.m_128405_("tier3RequirementOverride", clampInt(tier3RequirementOverride, 2, 1000000000));
			repaired.m_128405_("tier4RequirementOverride", clampInt(tier4RequirementOverride, 3, 1000000000));
			repaired.m_128405_("eagleCooldownTicksOverride", clampInt(eagleCooldownTicksOverride, 0, 72000));
			for (int i = 0; i < drainDurationOverrides.length; i++) {
				// A drain duration below 1 second or not finite is unset: 0.5 becomes -1.
				repaired.m_128350_("drainDurationOverride" + i, clampAtLeast(drainDurationOverrides[i], 1.0F, 3600.0F));
			}
			if (!before.equals(repaired)) {
				data.applyPersistentNBT(repaired);
			}
			clampToTier(data);
			data.setSelectedTier(selectedTier);
			return !before.equals(data.serializeNBT());
		}

		// Keeps hits and usage ticks inside the ranges of the stored tier and drain level
		private void clampToTier(DeadEyeData data) {
			// Moves hits into the band for the unlocked level, using the tier requirements as
			// DeadEyeData reports them. Level 1 only caps hits below tier2, and level 4 only
			// raises them to at least tier4.
			int unlocked = Mth.m_14045_(deadEyeLevel, 1, 4);
			int tier2 = data.getTier2RequiredHits();
			int tier3 = data.getTier3RequiredHits();
			int tier4 = data.getTier4RequiredHits();
			if (unlocked == 1) {
				data.setHits(Math.min(data.getHits(), tier2 - 1));
			} else if (unlocked == 2) {
				data.setHits(Mth.m_14045_(data.getHits(), tier2, tier3 - 1));
			} else if (unlocked == 3) {
				data.setHits(Mth.m_14045_(data.getHits(), tier3, tier4 - 1));
			} else {
				data.setHits(Math.max(data.getHits(), tier4));
			}
			int normalizedDrain = Mth.m_14045_(drainLevel, 1, DeadEyeConstants.MAX_DRAIN_LEVEL);
			// For drain level 3, usage ticks must lie between 2 × USAGE_TICKS_PER_DRAIN_LEVEL and
			// 3 × USAGE_TICKS_PER_DRAIN_LEVEL − 1. At MAX_DRAIN_LEVEL, max equals min, so usage is
			// pinned to exactly that value.
			long min = (normalizedDrain - 1) * DeadEyeConstants.USAGE_TICKS_PER_DRAIN_LEVEL;
			long max = normalizedDrain == DeadEyeConstants.MAX_DRAIN_LEVEL ? min : normalizedDrain * DeadEyeConstants.USAGE_TICKS_PER_DRAIN_LEVEL - 1L;
			data.setUsageTicks(Math.max(min, Math.min(max, data.getUsageTicks())));
		}

		/**
		 * Several JSON keys differ from the field names (selectedDeadEyeTier,
		 * totalDeadEyeUsageTicks, drainDurationSecondsOverrides), and fromJson reads the same
		 * keys, so the two must change together.
		 */
		private JsonObject toJson() {
			JsonObject object = new JsonObject();
			object.addProperty("uuid", playerId.toString());
			object.addProperty("lastKnownName", lastKnownName);
			object.addProperty("deadEyeLevel", deadEyeLevel);
			object.addProperty("selectedDeadEyeTier", selectedTier);
			object.addProperty("drainLevel", drainLevel);
			object.addProperty("hits", hits);
			object.addProperty("meter", meter);
			object.addProperty("core", core);
			object.addProperty("totalDeadEyeUsageTicks", usageTicks);
			object.addProperty("deadEyeInfinite", deadEyeInfinite);
			object.addProperty("guiMode", guiMode);
			object.addProperty("quickDrawMode", quickDrawMode);
			object.addProperty("soundSet", soundSet);
			object.addProperty("eagleEyeMaxDurationTicks", eagleEyeMaxDurationTicks);
			object.addProperty("eagleEyeInfinite", eagleEyeInfinite);
			object.addProperty("killMeterRefillOverride", killMeterRefillOverride);
			object.addProperty("killCoreRefillOverride", killCoreRefillOverride);
			object.addProperty("tier2RequirementOverride", tier2RequirementOverride);
			object.addProperty("tier3RequirementOverride", tier3RequirementOverride);
			object.addProperty("tier4RequirementOverride", tier4RequirementOverride);
			object.addProperty("eagleCooldownTicksOverride", eagleCooldownTicksOverride);
			JsonArray overrides = new JsonArray();
			for (float duration : drainDurationOverrides) {
				overrides.add(duration);
			}
			object.add("drainDurationSecondsOverrides", overrides);
			return object;
		}

		/**
		 * Missing keys take the field defaults, and selectedDeadEyeTier falls back to the loaded
		 * deadEyeLevel. A shorter override array leaves the remaining slots at -1, and extra
		 * elements are ignored.
		 */
		private static PlayerProfile fromJson(UUID playerId, JsonObject object, int version) {
			PlayerProfile profile = new PlayerProfile();
			profile.playerId = playerId;
			profile.lastKnownName = getString(object, "lastKnownName", "");
			profile.deadEyeLevel = getInt(object, "deadEyeLevel", 1);
			profile.selectedTier = getInt(object, "selectedDeadEyeTier", profile.deadEyeLevel);
			profile.drainLevel = getInt(object, "drainLevel", 1);
			profile.hits = getInt(object, "hits", 0);
			profile.meter = getFloat(object, "meter", 100.0F);
			profile.core = getFloat(object, "core", 100.0F);
			profile.usageTicks = getLong(object, "totalDeadEyeUsageTicks", 0L);
			profile.deadEyeInfinite = getBoolean(object, "deadEyeInfinite", false);
			profile.guiMode = getString(object, "guiMode", "classic");
			profile.quickDrawMode = getString(object, "quickDrawMode", "single");
			profile.soundSet = getString(object, "soundSet", "Morgan");
			profile.eagleEyeMaxDurationTicks = getInt(object, "eagleEyeMaxDurationTicks", DeadEyeConstants.DEFAULT_EAGLE_EYE_DURATION_TICKS);
			profile.eagleEyeInfinite = getBoolean(object, "eagleEyeInfinite", false);
			profile.killMeterRefillOverride = getFloat(object, "killMeterRefillOverride", -1.0F);
			profile.killCoreRefillOverride = getFloat(object, "killCoreRefillOverride", -1.0F);
			profile.tier2RequirementOverride = getInt(object, "tier2RequirementOverride", -1);
			profile.tier3RequirementOverride = getInt(object, "tier3RequirementOverride", -1);
			profile.tier4RequirementOverride = getInt(object, "tier4RequirementOverride", -1);
			profile.eagleCooldownTicksOverride = getInt(object, "eagleCooldownTicksOverride", -1);
			if (object.has("drainDurationSecondsOverrides") && object.get("drainDurationSecondsOverrides").isJsonArray()) {
				JsonArray array = object.getAsJsonArray("drainDurationSecondsOverrides");
				for (int i = 0; i < profile.drainDurationOverrides.length && i < array.size(); i++) {
					profile.drainDurationOverrides[i] = array.get(i).getAsFloat();
				}
			}
			// Older formats: the unlocked tier is derived from the stored hits
			if (version < 3) {
				// When the bounded old selection equals the bounded old unlocked level, the
				// selection follows the migrated level; otherwise it is kept but capped, so old
				// selection 2 with migrated level 1 gives Math.min(2, 1) = 1.
				int oldUnlocked = Mth.m_14045_(profile.deadEyeLevel, 1, 3);
				int oldSelected = Mth.m_14045_(profile.selectedTier, 1, oldUnlocked);
				int migratedUnlocked = DeadEyeTier.fromHits(profile.hits).getNumber();
				profile.deadEyeLevel = migratedUnlocked;
				profile.selectedTier = oldSelected == oldUnlocked ? migratedUnlocked : Math.min(oldSelected, migratedUnlocked);
			}
			return profile;
		}

		/**
		 * The fallback covers only a missing key; a present value that Gson cannot convert makes
		 * getAs* throw, which fails the whole parse and sends reloadIfChanged to its backup path.
		 */
		private static int getInt(JsonObject object, String key, int fallback) {
			return object.has(key) ? object.get(key).getAsInt() : fallback;
		}

		private static long getLong(JsonObject object, String key, long fallback) {
			return object.has(key) ? object.get(key).getAsLong() : fallback;
		}

		private static float getFloat(JsonObject object, String key, float fallback) {
			return object.has(key) ? object.get(key).getAsFloat() : fallback;
		}

		private static boolean getBoolean(JsonObject object, String key, boolean fallback) {
			return object.has(key) ? object.get(key).getAsBoolean() : fallback;
		}

		private static String getString(JsonObject object, String key, String fallback) {
			return object.has(key) ? object.get(key).getAsString() : fallback;
		}

		/**
		 * NaN or infinite values become min, so a meter of NaN is restored as 0.
		 */
		private static float clampFinite(float value, float min, float max) {
			return Float.isFinite(value) ? Mth.m_14036_(value, min, max) : min;
		}

		/**
		 * Negative or non-finite kill refill overrides become -1, meaning unset, rather than being
		 * clamped to 0.
		 */
		private static float clampOrUnset(float value, float max) {
			return !Float.isFinite(value) || value < 0.0F ? -1.0F : Mth.m_14036_(value, 0.0F, max);
		}

		private static float clampAtLeast(float value, float min, float max) {
			return !Float.isFinite(value) || value < min ? -1.0F : Mth.m_14036_(value, min, max);
		}

		/**
		 * Values below min become -1, meaning unset, not min.
		 */
		private static int clampInt(int value, int min, int max) {
			return value < min ? -1 : Mth.m_14045_(value, min, max);
		}
	}
}

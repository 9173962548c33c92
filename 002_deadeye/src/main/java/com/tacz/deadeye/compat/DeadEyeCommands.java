/*
 * Registers two server command trees, "deadeye" and "eagleeye", that read and change a player's
 * DeadEyeData capability and a server-wide WhitelistData. Each command that edits one target's
 * capability fetches it with DeadEyeProvider.getOrThrow and applies a setter or a Consumer. It
 * then pushes the new state with NetworkHandler.sendSync and only afterwards calls clearDirty. The
 * generic apply helpers end by reporting a status line built from the same data, and the int each
 * executor returns becomes the command's result. Whitelist changes also walk the player list from
 * the server, resyncing players who are still allowed and shutting down abilities for the rest.
 */
package com.tacz.deadeye.compat;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.NetworkHandler;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_deadeye")
public final class DeadEyeCommands {
    private DeadEyeCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Both roots go onto the same dispatcher each time the event fires; their literal names
        // differ, so neither node replaces the other.
        event.getDispatcher().register(buildDeadEyeCommand());
        event.getDispatcher().register(buildEagleEyeCommand());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildDeadEyeCommand() {
        // The bare "deadeye" form reports status for the source's player from m_81375_ with no
        // requires check, and so do the self forms of gui, quickdraw and sound. Their
        // player-argument forms and every other branch are gated by source.m_6761_(2). Brigadier
        // enforces the numeric bounds before any setter runs, so level accepts only 1 to 4 and
        // core or bar only 0 to 100. Argument values are read inside the consumer lambdas, which
        // run later in applyToPlayer against the captured context.
        return Commands.m_82127_("deadeye")
                .executes(context -> showStatus(context.getSource(), context.getSource().m_81375_()))
                .then(Commands.m_82127_("gui")
                        .executes(context -> showGuiStatus(context.getSource()))
                        .then(Commands.m_82127_("simple")
                                .executes(context -> setGui(context.getSource(), context.getSource().m_81375_(), true))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .requires(source -> source.m_6761_(2))
                                        .executes(context -> setGui(context.getSource(), EntityArgument.m_91474_(context, "player"), true))))
                        .then(Commands.m_82127_("classic")
                                .executes(context -> setGui(context.getSource(), context.getSource().m_81375_(), false))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .requires(source -> source.m_6761_(2))
                                        .executes(context -> setGui(context.getSource(), EntityArgument.m_91474_(context, "player"), false)))))
                .then(Commands.m_82127_("quickdraw")
                        .executes(context -> showQuickdrawStatus(context.getSource()))
                        .then(Commands.m_82127_("single").executes(context -> setQuickdraw(context.getSource(), false)))
                        .then(Commands.m_82127_("multiple").executes(context -> setQuickdraw(context.getSource(), true))))
                .then(Commands.m_82127_("sound")
                        .executes(context -> showSoundStatus(context.getSource()))
                        .then(buildSoundOption("Morgan", false))
                        .then(buildSoundOption("Marston", true)))
                .then(Commands.m_82127_("level")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 4))
                                .executes(context -> applyToSelf(context.getSource(), data -> selectTier(data, IntegerArgumentType.getInteger(context, "value"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> selectTier(data, IntegerArgumentType.getInteger(context, "value")))))))
                .then(Commands.m_82127_("drainlevel")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, DeadEyeConstants.MAX_DRAIN_LEVEL))
                                .executes(context -> applyToSelf(context.getSource(), data -> setDrainLevel(data, IntegerArgumentType.getInteger(context, "value"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> setDrainLevel(data, IntegerArgumentType.getInteger(context, "value")))))))
                .then(Commands.m_82127_("core")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                                .executes(context -> applyToSelf(context.getSource(), data -> data.setCore(IntegerArgumentType.getInteger(context, "value"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setCore(IntegerArgumentType.getInteger(context, "value")))))))
                .then(Commands.m_82127_("bar")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                                .executes(context -> applyToSelf(context.getSource(), data -> data.setMeter(IntegerArgumentType.getInteger(context, "value"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setMeter(IntegerArgumentType.getInteger(context, "value")))))))
                .then(Commands.m_82127_("infinite")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                .executes(context -> applyToSelf(context.getSource(), data -> data.setDeadEyeInfinite(BoolArgumentType.getBool(context, "value"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setDeadEyeInfinite(BoolArgumentType.getBool(context, "value")))))))
                .then(buildRefillCommand())
                .then(buildDurationCommand())
                .then(buildRequirementCommand())
                .then(Commands.m_82127_("defaults")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> applyToSelf(context.getSource(), DeadEyeData::resetBalanceOverrides))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), DeadEyeData::resetBalanceOverrides))))
                .then(Commands.m_82127_("whitelist")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> showWhitelist(context.getSource()))
                        .then(Commands.m_82127_("true")
                                .executes(context -> setWhitelistEnabled(context.getSource(), true)))
                        .then(Commands.m_82127_("false")
                                .executes(context -> setWhitelistEnabled(context.getSource(), false)))
                        .then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
                                .executes(context -> toggleWhitelist(context.getSource(), GameProfileArgument.m_94590_(context, "player")))));
    }

    /**
     * Kill-refill overrides for meter and core take floats from 0 to 100. Each "default" literal
     * stores -1.0F, which the argument range can never produce, so it stays distinct from any
     * entered percentage.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildRefillCommand() {
        return Commands.m_82127_("refill")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("meter")
                        .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0.0F, 100.0F))
                                .executes(context -> applyToSelf(context.getSource(), data -> data.setKillMeterRefillOverride(FloatArgumentType.getFloat(context, "percent"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setKillMeterRefillOverride(FloatArgumentType.getFloat(context, "percent"))))))
                        .then(Commands.m_82127_("default")
                                .executes(context -> applyToSelf(context.getSource(), data -> data.setKillMeterRefillOverride(-1.0F)))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setKillMeterRefillOverride(-1.0F))))))
                .then(Commands.m_82127_("core")
                        .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0.0F, 100.0F))
                                .executes(context -> applyToSelf(context.getSource(), data -> data.setKillCoreRefillOverride(FloatArgumentType.getFloat(context, "percent"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setKillCoreRefillOverride(FloatArgumentType.getFloat(context, "percent"))))))
                        .then(Commands.m_82127_("default")
                                .executes(context -> applyToSelf(context.getSource(), data -> data.setKillCoreRefillOverride(-1.0F)))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setKillCoreRefillOverride(-1.0F))))));
    }

    /**
     * Takes a drain level from 1 to MAX_DRAIN_LEVEL and a number of seconds from 1 to 3600. Both
     * the seconds branch and the "default" branch go through setDrainDuration, which rereads
     * drainLevel from the context; "default" passes -1.0F.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildDurationCommand() {
        return Commands.m_82127_("duration")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("drainLevel", IntegerArgumentType.integer(1, DeadEyeConstants.MAX_DRAIN_LEVEL))
                        .then(Commands.m_82129_("seconds", FloatArgumentType.floatArg(1.0F, 3600.0F))
                                .executes(context -> applyToSelf(context.getSource(), data -> setDrainDuration(context, data, FloatArgumentType.getFloat(context, "seconds"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> setDrainDuration(context, data, FloatArgumentType.getFloat(context, "seconds"))))))
                        .then(Commands.m_82127_("default")
                                .executes(context -> applyToSelf(context.getSource(), data -> setDrainDuration(context, data, -1.0F)))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> setDrainDuration(context, data, -1.0F))))));
    }

    /**
     * Tier is limited to 2 to 4 and hits to 1 to 1,000,000,000. Tier 1 is not offered, which
     * matches selectTier mapping tier 1 to zero hits. "default" passes -1 through
     * setTierRequirement.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildRequirementCommand() {
        return Commands.m_82127_("requirement")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("tier", IntegerArgumentType.integer(2, 4))
                        .then(Commands.m_82129_("hits", IntegerArgumentType.integer(1, 1_000_000_000))
                                .executes(context -> applyToSelf(context.getSource(), data -> setTierRequirement(context, data, IntegerArgumentType.getInteger(context, "hits"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> setTierRequirement(context, data, IntegerArgumentType.getInteger(context, "hits"))))))
                        .then(Commands.m_82127_("default")
                                .executes(context -> applyToSelf(context.getSource(), data -> setTierRequirement(context, data, -1)))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> setTierRequirement(context, data, -1))))));
    }

    /**
     * The whole "eagleeye" tree, including the bare status form, is gated by source.m_6761_(2).
     * Durations are entered in whole seconds and stored as ticks by multiplying by 20: 30 seconds
     * becomes 600 ticks, and the 3600 maximum becomes 72000, far from int overflow. Cooldown
     * accepts 0, and its "default" stores -1. The "defaults" literal calls only
     * setEagleEyeCooldownTicksOverride(-1), so max duration and the infinite flag are left as they
     * were.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildEagleEyeCommand() {
        return Commands.m_82127_("eagleeye")
                .requires(source -> source.m_6761_(2))
                .executes(context -> showEagleEyeStatus(context.getSource(), context.getSource().m_81375_()))
                .then(Commands.m_82127_("duration")
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                                .executes(context -> applyEagleEyeToSelf(context.getSource(), data -> data.setEagleEyeMaxDurationTicks(IntegerArgumentType.getInteger(context, "seconds") * 20)))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyEagleEyeToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setEagleEyeMaxDurationTicks(IntegerArgumentType.getInteger(context, "seconds") * 20))))))
                .then(Commands.m_82127_("infinite")
                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                .executes(context -> applyEagleEyeToSelf(context.getSource(), data -> data.setEagleEyeInfinite(BoolArgumentType.getBool(context, "value"))))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyEagleEyeToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setEagleEyeInfinite(BoolArgumentType.getBool(context, "value")))))))
                .then(Commands.m_82127_("cooldown")
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
                                .executes(context -> applyEagleEyeToSelf(context.getSource(), data -> data.setEagleEyeCooldownTicksOverride(IntegerArgumentType.getInteger(context, "seconds") * 20)))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyEagleEyeToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setEagleEyeCooldownTicksOverride(IntegerArgumentType.getInteger(context, "seconds") * 20)))))
                        .then(Commands.m_82127_("default")
                                .executes(context -> applyEagleEyeToSelf(context.getSource(), data -> data.setEagleEyeCooldownTicksOverride(-1)))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> applyEagleEyeToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setEagleEyeCooldownTicksOverride(-1)))))
                )
                .then(Commands.m_82127_("defaults")
                        .executes(context -> applyEagleEyeToSelf(context.getSource(), data -> data.setEagleEyeCooldownTicksOverride(-1)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> applyEagleEyeToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"), data -> data.setEagleEyeCooldownTicksOverride(-1)))));
    }

    /**
     * Moves a player to a tier by rewriting the hit count to that tier's threshold and then
     * storing the selection. The argument range is 1 to 4, so the last arm of the conditional
     * handles exactly 4.
     */
    private static void selectTier(DeadEyeData data, int value) {
        // Value 1 sets hits to 0. Value 3 sets hits to whatever getTier3RequiredHits() returns at
        // that moment, so thresholds changed with "requirement" are the ones used.
        data.setHits(value == 1 ? 0 : value == 2 ? data.getTier2RequiredHits() : value == 3 ? data.getTier3RequiredHits() : data.getTier4RequiredHits());
        data.setSelectedTier(value);
    }

    // Each drain level corresponds to 2400 ticks of accumulated usage.
    private static void setDrainLevel(DeadEyeData data, int level) {
        // Level 1 gives 0 ticks, level 3 gives 4800 and level 5 gives 9600.
        data.setUsageTicks((level - 1) * DeadEyeConstants.USAGE_TICKS_PER_DRAIN_LEVEL);
    }

    /**
     * Duration overrides are keyed by drain level. The level comes from the "drainLevel" argument
     * in the same context, while seconds comes from the caller, where -1.0F is the value the
     * "default" branch passes.
     */
    private static void setDrainDuration(CommandContext<CommandSourceStack> context, DeadEyeData data, float seconds) {
        data.setDrainDurationSecondsOverride(IntegerArgumentType.getInteger(context, "drainLevel"), seconds);
    }

    /**
     * The tier is read from the context's "tier" argument, limited to 2 to 4, so the final else
     * covers exactly tier 4. Hits is either the parsed count or -1 from a "default" literal.
     */
    private static void setTierRequirement(CommandContext<CommandSourceStack> context, DeadEyeData data, int hits) {
        if (IntegerArgumentType.getInteger(context, "tier") == 2) {
            data.setTier2RequirementOverride(hits);
        } else if (IntegerArgumentType.getInteger(context, "tier") == 3) {
            data.setTier3RequirementOverride(hits);
        } else {
            data.setTier4RequirementOverride(hits);
        }
    }

    private static int showStatus(CommandSourceStack source, ServerPlayer player) {
        DeadEyeData data = DeadEyeProvider.getOrThrow(player);
        // The text is built inside a supplier handed to m_288197_, and it reads data when that
        // supplier runs. The describeTarget prefix drops the player name when the source is the
        // target. Durations and refills go through formatNumber, so 30.0 shows "30s" and 12.5
        // shows "12.50s". Meter and core are passed through Math.round, so a fractional 49.6 would
        // print as 50.
        source.m_288197_(() -> Component.m_237113_(describeTarget(source, player, "Dead Eye") + "Tier " + data.getTier().getNumber()
                + " selected (Tier " + data.getUnlockedTier().getNumber() + " unlocked), Drain " + data.getDrainLevel()
                + " (" + formatNumber(data.getDrainDurationSeconds(data.getDrainLevel())) + "s full bar)"
                + ", Bar " + Math.round(data.getMeter()) + "%, Core " + Math.round(data.getCore()) + "%"
                + ", Kill refill " + formatNumber(data.getKillMeterRefill()) + "%/" + formatNumber(data.getKillCoreRefill()) + "%"
                + ", Tier hits " + data.getTier2RequiredHits() + "/" + data.getTier3RequiredHits() + "/" + data.getTier4RequiredHits()
                + ", Infinite " + data.isDeadEyeInfinite()
                + ", GUI " + (data.isSimpleHud() ? "simple" : "classic")
                + ", Sound " + (data.isMarstonSound() ? "Marston" : "Morgan")), false);
        // The result is 1 whatever the data shows.
        return 1;
    }

    private static int showGuiStatus(CommandSourceStack source) throws CommandSyntaxException {
        // Only the source's own player is read; this query has no player-argument form.
        DeadEyeData data = DeadEyeProvider.getOrThrow(source.m_81375_());
        source.m_288197_(() -> Component.m_237113_("Dead Eye GUI: " + (data.isSimpleHud() ? "simple" : "classic")), false);
        // The result encodes the setting, 1 for simple and 0 for classic, rather than counting a
        // success.
        return data.isSimpleHud() ? 1 : 0;
    }

    private static int showQuickdrawStatus(CommandSourceStack source) throws CommandSyntaxException {
        DeadEyeData data = DeadEyeProvider.getOrThrow(source.m_81375_());
        source.m_288197_(() -> Component.m_237113_("Dead Eye Quickdraw: " + (data.isQuickDrawMultiple() ? "multiple" : "single")), false);
        // The result is 1 when multiple draw is set and 0 when single.
        return data.isQuickDrawMultiple() ? 1 : 0;
    }

    /**
     * Quickdraw has no player-argument branch, so this always edits the source's player. It
     * reports the value that was passed in, without reading it back from data.
     */
    private static int setQuickdraw(CommandSourceStack source, boolean multiple) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        DeadEyeData data = DeadEyeProvider.getOrThrow(player);
        data.setQuickDrawMultiple(multiple);
        // The sync is sent before clearDirty, so the dirty flag is reset only after the player has
        // been sent the new value.
        NetworkHandler.sendSync(player, data);
        data.clearDirty();
        source.m_288197_(() -> Component.m_237113_("Dead Eye Quickdraw: " + (multiple ? "multiple" : "single")), false);
        return 1;
    }

    /**
     * Builds one sound literal, named by the caller. The bare form edits the source's player, and
     * the player-argument form requires source.m_6761_(2). Both sound literals share this shape
     * and differ only in the marston flag.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSoundOption(String name, boolean marston) {
        return Commands.m_82127_(name)
                .executes(context -> setSound(context.getSource(), context.getSource().m_81375_(), marston))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> setSound(context.getSource(), EntityArgument.m_91474_(context, "player"), marston)));
    }

    private static int showSoundStatus(CommandSourceStack source) throws CommandSyntaxException {
        DeadEyeData data = DeadEyeProvider.getOrThrow(source.m_81375_());
        source.m_288197_(() -> Component.m_237113_("Dead Eye sound: " + (data.isMarstonSound() ? "Marston" : "Morgan")), false);
        // The result is 1 when the marston flag is set and 0 otherwise.
        return data.isMarstonSound() ? 1 : 0;
    }

    private static int setSound(CommandSourceStack source, ServerPlayer player, boolean marston) {
        DeadEyeData data = DeadEyeProvider.getOrThrow(player);
        data.setMarstonSound(marston);
        // Same order as the other setters: change, sync, then clear the dirty flag.
        NetworkHandler.sendSync(player, data);
        data.clearDirty();
        // describeTarget adds the target's name only when the source's entity is a different
        // player.
        source.m_288197_(() -> Component.m_237113_(describeTarget(source, player, "Dead Eye sound") + (marston ? "Marston" : "Morgan")), false);
        return 1;
    }

    private static int setGui(CommandSourceStack source, ServerPlayer player, boolean simple) {
        DeadEyeData data = DeadEyeProvider.getOrThrow(player);
        data.setSimpleHud(simple);
        // The GUI choice is synced right away, because the change is made on the server but the
        // setting is read by the client.
        NetworkHandler.sendSync(player, data);
        data.clearDirty();
        source.m_288197_(() -> Component.m_237113_(describeTarget(source, player, "Dead Eye GUI") + (simple ? "simple" : "classic")), false);
        return 1;
    }

    private static int showEagleEyeStatus(CommandSourceStack source, ServerPlayer player) {
        DeadEyeData data = DeadEyeProvider.getOrThrow(player);
        // Ticks are divided by 20.0F for display, so 600 ticks print as "30s" and 30 ticks print
        // as "1.50s" through formatNumber.
        source.m_288197_(() -> Component.m_237113_(describeTarget(source, player, "Eagle Eye")
                + "Max duration " + formatNumber(data.getEagleEyeMaxDurationTicks() / 20.0F) + "s"
                + ", Cooldown " + formatNumber(data.getEagleEyeCooldownTicksSetting() / 20.0F) + "s"
                + ", Infinite " + data.isEagleEyeInfinite()), false);
        // The result is 1 whatever the data shows.
        return 1;
    }

    private static int applyToSelf(CommandSourceStack source, Consumer<DeadEyeData> consumer) throws CommandSyntaxException {
        // The target is resolved from the source and the call is delegated, so the self and
        // player-argument branches share one code path.
        return applyToPlayer(source, source.m_81375_(), consumer);
    }

    // Applies the change, syncs it to the client and reports the resulting Dead Eye status.
    private static int applyToPlayer(CommandSourceStack source, ServerPlayer player, Consumer<DeadEyeData> consumer) {
        DeadEyeData data = DeadEyeProvider.getOrThrow(player);
        // The consumer runs against the live capability object, and any argument parsing inside it
        // happens at this point.
        consumer.accept(data);
        NetworkHandler.sendSync(player, data);
        // The dirty flag is cleared only after the explicit sync has carried the change.
        data.clearDirty();
        // The result is whatever showStatus returns, which is always 1.
        return showStatus(source, player);
    }

    private static int applyEagleEyeToSelf(CommandSourceStack source, Consumer<DeadEyeData> consumer) throws CommandSyntaxException {
        // The Eagle Eye counterpart of applyToSelf: it resolves the source's player and delegates.
        return applyEagleEyeToPlayer(source, source.m_81375_(), consumer);
    }

    private static int applyEagleEyeToPlayer(CommandSourceStack source, ServerPlayer player, Consumer<DeadEyeData> consumer) {
        DeadEyeData data = DeadEyeProvider.getOrThrow(player);
        consumer.accept(data);
        // EagleEyeController.sendState is called with false before the general capability sync, so
        // both calls see the already-changed data.
        EagleEyeController.sendState(player, data, false);
        NetworkHandler.sendSync(player, data);
        data.clearDirty();
        // Reports Eagle Eye status rather than the Dead Eye summary.
        return showEagleEyeStatus(source, player);
    }

    // Omits the player name when the command targets its own sender.
    private static String describeTarget(CommandSourceStack source, ServerPlayer player, String label) {
        // This is a reference comparison: the prefix is short only when m_81373_() is the very
        // same object as player. A player changing their own setting sees "Dead Eye GUI: simple".
        // Changing someone else's shows "Dead Eye GUI for " plus the name from
        // player.m_36316_().getName().
        return source.m_81373_() == player ? label + ": " : label + " for " + player.m_36316_().getName() + ": ";
    }

    private static String formatNumber(float value) {
        // The 0.001 tolerance absorbs float error, so 29.9996 prints "30" while 2.5 prints "2.50"
        // and -1.0 prints "-1". Locale.ROOT keeps the decimal separator a dot whatever the
        // server's default locale is.
        return Math.abs(value - Math.round(value)) < 0.001F ? Integer.toString(Math.round(value)) : String.format(Locale.ROOT, "%.2f", value);
    }

    private static int showWhitelist(CommandSourceStack source) {
        // The whitelist is looked up from the server object the source returns through m_81377_().
        WhitelistData data = WhitelistData.get(source.m_81377_());
        List<String> names = data.playerNames();
        source.m_288197_(() -> Component.m_237113_("Dead Eye whitelist: " + (data.isEnabled() ? "enabled" : "disabled") + ", players: " + (names.isEmpty() ? "none" : String.join(", ", names))), false);
        // The result is the number of listed names, 0 when the list is empty.
        return names.size();
    }

    private static int setWhitelistEnabled(CommandSourceStack source, boolean enabled) {
        WhitelistData data = WhitelistData.get(source.m_81377_());
        data.setEnabled(enabled);
        // Deactivation runs after every change in either direction, so players already online are
        // resynced or shut down at once rather than on their next action.
        int deactivated = deactivateDisallowed(source, data);
        // The deactivation count is appended only when it is positive.
        source.m_288197_(() -> Component.m_237113_("Dead Eye whitelist " + (enabled ? "enabled" : "disabled") + (deactivated > 0 ? "; deactivated " + deactivated + " player(s)" : "")), true);
        return 1;
    }

    private static int toggleWhitelist(CommandSourceStack source, Collection<GameProfile> profiles) {
        WhitelistData data = WhitelistData.get(source.m_81377_());
        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        // Each profile is toggled on its own. A true result from toggle is reported as added and
        // false as removed.
        for (GameProfile profile : profiles) {
            // A profile with no name is reported by the string form of its id.
            String name = profile.getName() == null ? profile.getId().toString() : profile.getName();
            if (data.toggle(profile)) {
                added.add(name);
            } else {
                removed.add(name);
            }
        }
        // One deactivation pass runs after all the toggles rather than once per profile.
        int deactivated = deactivateDisallowed(source, data);
        source.m_288197_(() -> Component.m_237113_("Dead Eye whitelist updated"
                + (added.isEmpty() ? "" : "; added: " + String.join(", ", added))
                + (removed.isEmpty() ? "" : "; removed: " + String.join(", ", removed))
                + (deactivated > 0 ? "; deactivated " + deactivated + " player(s)" : "")), true);
        // The result counts every profile argument, and each of them was toggled once.
        return profiles.size();
    }

    // Resyncs allowed players and shuts down abilities of players not on the whitelist;
    // returns how many of them had an ability running.
    private static int deactivateDisallowed(CommandSourceStack source, WhitelistData data) {
        int deactivated = 0;
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            // The capability is looked up with get().resolve().orElse(null) rather than
            // getOrThrow. A player without the capability is still handled, and the loop does not
            // abort partway through.
            DeadEyeData dataCap = DeadEyeProvider.get(player).resolve().orElse(null);
            if (data.isAllowed(player)) {
                if (dataCap != null) {
                    // Allowed players only get a resync; their dirty flag is left as it was.
                    NetworkHandler.sendSync(player, dataCap);
                }
                continue;
            }
            // This must be read before anything is shut down, or every player would look inactive.
            // Because && binds tighter than ||, an active volley counts even when the capability
            // is missing.
            boolean wasActive = DeadEyeUtil.hasVolley(player) || dataCap != null && (dataCap.isActive() || dataCap.isEagleEyeActive());
            if (dataCap != null) {
                // Dead Eye is switched off directly, and Eagle Eye goes through forceDeactivate
                // with false, so both abilities end up off.
                dataCap.setActive(false);
                EagleEyeController.forceDeactivate(player, dataCap, false);
            }
            // cancel runs even when the capability is null, with the reason "not_whitelisted".
            DeadEyeUtil.cancel(player, "not_whitelisted");
            if (dataCap != null) {
                // The disallowed player's reset state is synced and the flag cleared, the same
                // order the command setters use.
                NetworkHandler.sendSync(player, dataCap);
                dataCap.clearDirty();
            }
            // Players who had nothing running are still reset and synced but get no message and
            // are not counted. With three disallowed players online and one of them mid-volley,
            // the method returns 1.
            if (wasActive) {
                player.m_5661_(Component.m_237113_("Dead Eye and Eagle Eye: not whitelisted"), true);
                deactivated++;
            }
        }
        return deactivated;
    }
}

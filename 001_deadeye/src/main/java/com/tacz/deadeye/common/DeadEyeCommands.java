/*
 * Builds the deadeye and eagleeye command trees and registers them when the command event fires.
 * Running either root with no argument prints a summary. Each subcommand hands a lambda to
 * mutateDeadEye or mutateEagleEye. These look up the source's ServerPlayer data, apply the change,
 * send the new state to that player, clear the dirty flag and print the same summary. The integer
 * argument ranges come from DeadEyeConstants, so Brigadier rejects an out-of-range value before
 * any lambda runs.
 */
package com.tacz.deadeye.common;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.network.DeadEyeNetwork;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class DeadEyeCommands {
    private DeadEyeCommands() {
    }

    /**
     * Both trees go onto the event's dispatcher, each behind the same requires predicate with
     * value 2.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(deadEyeCommand());
        event.getDispatcher().register(eagleEyeCommand());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> deadEyeCommand() {
        return Commands.m_82127_("deadeye")
                .requires(source -> source.m_6761_(2))
                .executes(context -> showDeadEye(context.getSource()))
                // Tier levels map to fixed hit counts
                .then(Commands.m_82127_("level").then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 3)).executes(context -> mutateDeadEye(context.getSource(), data -> {
                    int level = IntegerArgumentType.getInteger(context, "value");
                    // Level 1 resets hits to 0, level 2 sets 150 and level 3 sets 450; because the
                    // argument range is 1..3, the last branch only ever sees 3.
                    data.setHits(level == 1 ? 0 : level == 2 ? 150 : 450);
                }))))
                .then(Commands.m_82127_("drainlevel").then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 5)).executes(context -> mutateDeadEye(context.getSource(), data -> {
                    // Usage ticks are set to the start of the chosen drain level: value 1 gives 0,
                    // value 3 gives (3-1)*2400 = 4800, and value 5 gives 9600.
                    data.setUsageTicks((IntegerArgumentType.getInteger(context, "value") - 1) * DeadEyeConstants.USAGE_TICKS_PER_DRAIN_LEVEL);
                }))))
                .then(Commands.m_82127_("core").then(Commands.m_82129_("value", IntegerArgumentType.integer(0, (int) DeadEyeConstants.MAX_CORE)).executes(context -> mutateDeadEye(context.getSource(), data -> data.setCore(IntegerArgumentType.getInteger(context, "value"))))))
                .then(Commands.m_82127_("bar").then(Commands.m_82129_("value", IntegerArgumentType.integer(0, (int) DeadEyeConstants.MAX_METER)).executes(context -> mutateDeadEye(context.getSource(), data -> data.setMeter(IntegerArgumentType.getInteger(context, "value"))))))
                .then(Commands.m_82127_("infinite").then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(context -> mutateDeadEye(context.getSource(), data -> data.setDeadEyeInfinite(BoolArgumentType.getBool(context, "value"))))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> eagleEyeCommand() {
        return Commands.m_82127_("eagleeye")
                .requires(source -> source.m_6761_(2))
                .executes(context -> showEagleEye(context.getSource()))
                .then(Commands.m_82127_("duration").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, DeadEyeConstants.MAX_EAGLE_EYE_DURATION_TICKS / 20)).executes(context -> mutateEagleEye(context.getSource(), data -> {
                    data.setEagleEyeMaxDurationTicks(IntegerArgumentType.getInteger(context, "seconds") * 20);
                }))))
                .then(Commands.m_82127_("infinite").then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(context -> mutateEagleEye(context.getSource(), data -> data.setEagleEyeInfinite(BoolArgumentType.getBool(context, "value"))))));
    }

    /**
     * Meter and core are rounded to whole numbers and shown as percentages; the return value 1 is
     * the success count reported to Brigadier.
     */
    private static int showDeadEye(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        DeadEyeData data = DeadEyeDataProvider.getOrThrow(player);
        source.m_288197_(() -> Component.m_237113_("Dead Eye: Tier " + data.getTier().getNumber() + ", Drain " + data.getDrainLevel()
                + ", Bar " + Math.round(data.getMeter()) + "%, Core " + Math.round(data.getCore()) + "%, Infinite " + data.isDeadEyeInfinite()), false);
        return 1;
    }

    private static int showEagleEye(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        DeadEyeData data = DeadEyeDataProvider.getOrThrow(player);
        source.m_288197_(() -> Component.m_237113_("Eagle Eye: Max duration " + (data.getEagleEyeMaxDurationTicks() / 20.0F) + "s, Infinite " + data.isEagleEyeInfinite()), false);
        return 1;
    }

    /**
     * The sync is sent before dirty is cleared, so the change reaches the client now and the
     * throttled sync in the tick handler does not send it again.
     */
    private static int mutateDeadEye(CommandSourceStack source, Consumer<DeadEyeData> mutation) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        DeadEyeData data = DeadEyeDataProvider.getOrThrow(player);
        mutation.accept(data);
        DeadEyeNetwork.sendSync(player, data);
        data.clearDirty();
        return showDeadEye(source);
    }

    private static int mutateEagleEye(CommandSourceStack source, Consumer<DeadEyeData> mutation) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        DeadEyeData data = DeadEyeDataProvider.getOrThrow(player);
        mutation.accept(data);
        // Eagle Eye changes are pushed through EagleEyeManager.sendState rather than the Dead Eye
        // sync packet, and dirty is then cleared in the same way.
        EagleEyeManager.sendState(player, data, false);
        data.clearDirty();
        return showEagleEye(source);
    }
}

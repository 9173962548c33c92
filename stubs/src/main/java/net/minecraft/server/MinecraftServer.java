// Stand-in for the host API; not the real library.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.Util;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The game server, in the host's thread: start(), then tickServer() per tick (or runServer() /
 * runTicks(n) for real 50 ms timing), stop(). World files live under gameDir/world.
 * setGlobalTickLengthMs / resetGlobalTickLengthMs stand in for the two methods the Citadel mod adds here.
 */
public abstract class MinecraftServer extends BlockableEventLoop {
    private final Path gameDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private PlayerList playerList;
    private Commands commands;
    private int tickCount;
    private boolean running;
    private long lastTickLengthMs;
    private int ticksLeft = -1;
    private long globalTickLengthMs = -1L;

    protected MinecraftServer(Path gameDir) { this.gameDir = gameDir; }

    /** Lifecycle hook, commands (RegisterCommandsEvent), the overworld and the nether, the player list. */
    public void start() {
        if (running) return;
        ServerLifecycleHooks.handleServerAboutToStart(this);
        commands = new Commands();
        File world = getWorldPath().toFile();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new File(world, "data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new File(world, "DIM-1/data")));
        playerList = new PlayerList(this, new File(world, "playerdata"));
        running = true;
    }

    /**
     * One tick: the work queued since the last tick (messages from clients), ServerTickEvent START,
     * tick count + 1, every level ticks its entities, ServerTickEvent END.
     */
    public void tickServer() {
        runAllTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** The game loop: a tick every tick length (50 ms), until stopped or the runTicks count is done. */
    public void runServer() {
        long nextTickTime = Util.m_137550_();
        while (running && ticksLeft != 0) {
            long wait = nextTickTime - Util.m_137550_();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            tickServer();
            if (ticksLeft > 0) ticksLeft--;
            long tickLength = globalTickLengthMs > 0 ? globalTickLengthMs : 50L;
            lastTickLengthMs = tickLength;
            nextTickTime += tickLength;
        }
    }

    /** Runs the game loop for n ticks. */
    public void runTicks(int n) {
        ticksLeft = n;
        try {
            runServer();
        } finally {
            ticksLeft = -1;
        }
    }

    /** Stand-in for the tick-length control the Citadel mod adds to the server: the game loop uses it until reset. */
    public void setGlobalTickLengthMs(long ms) { globalTickLengthMs = ms; }

    /** Stand-in for Citadel's reset: back to the game's own tick length. */
    public void resetGlobalTickLengthMs() { globalTickLengthMs = -1L; }

    /** The tick length the game loop used last, in ms. */
    public long getTickLengthMs() { return lastTickLengthMs; }

    /** Logs every player out (saving them), saves SavedData, posts ServerStoppedEvent, clears the lifecycle hook. */
    public void stop() {
        if (!running) return;
        running = false;
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) playerList.remove(player);
        for (ServerLevel level : levels.values()) level.m_8895_().save();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.handleServerStopped(this);
    }

    public boolean isRunning() { return running; }
    public Path getGameDir() { return gameDir; }
    public Path getWorldPath() { return gameDir.resolve("world"); }
    public Commands getCommands() { return commands; }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); } // overworld
    public boolean m_129792_() { return false; } // isSingleplayer
    public boolean m_6992_() { return false; } // isPublished
    public int m_129921_() { return tickCount; } // getTickCount
    public PlayerList m_6846_() { return playerList; } // getPlayerList
}

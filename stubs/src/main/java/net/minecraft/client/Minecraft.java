// Stand-in for the host API; not the real library.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.event.TickEvent;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * The client, in the same process as the integrated server: one local player viewing the server's
 * overworld. The host drives it with `tick()`, `keyPress`, `mouseClick`, `moveMouse` and
 * `renderFrame`; no window is opened.
 */
public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    public final Font f_91062_ = new Font(); // font
    public final GameRenderer f_91063_ = new GameRenderer(); // gameRenderer
    public final Options f_91066_ = new Options(); // options
    public MultiPlayerGameMode f_91072_; // gameMode
    public ClientLevel f_91073_; // level
    public LocalPlayer f_91074_; // player
    public Screen f_91080_; // screen
    private final IntegratedServer server;
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window(854, 480, 2);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Set<Integer> keysDown = new HashSet<>();
    private double mouseX;
    private double mouseY;
    private List<Entity> glowing = List.of();

    private Minecraft(IntegratedServer server) { this.server = server; }

    /** Starts the client for a player already placed on the server, and makes it the instance. */
    public static Minecraft start(IntegratedServer server, ServerPlayer serverPlayer) {
        Minecraft minecraft = new Minecraft(server);
        instance = minecraft;
        minecraft.f_91073_ = new ClientLevel(serverPlayer.m_284548_());
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, serverPlayer, new ClientPacketListener(serverPlayer));
        minecraft.f_91073_.setLocalPlayer(minecraft.f_91074_);
        minecraft.f_91072_ = new MultiPlayerGameMode(serverPlayer);
        SimpleChannel.deliverPending(serverPlayer.m_20148_());
        return minecraft;
    }

    /** Leaves the world: posts LoggingOut and drops the instance. */
    public void stop() {
        m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        KeyMapping.releaseAll();
        f_91074_ = null;
        f_91073_ = null;
        if (instance == this) {
            instance = null;
        }
    }

    public static Minecraft m_91087_() { return instance; } // getInstance
    public IntegratedServer m_91092_() { return server; } // getSingleplayerServer
    public SoundManager m_91106_() { return soundManager; } // getSoundManager
    public Window m_91268_() { return window; } // getWindow
    public RenderBuffers m_91269_() { return renderBuffers; } // renderBuffers

    public void m_91152_(Screen screen) { // setScreen
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    /**
     * One client tick: the work queued since the last tick (messages from the server), start event,
     * key bindings, the local player (and the camera on it), sounds, end event.
     */
    public void tick() { Level.runOnSide(true, this::clientTick); }

    private void clientTick() {
        runAllTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) {
            if (f_91080_ == null) {
                handleKeybinds();
            }
            f_91073_.tick();
            f_91074_.tick();
            f_91063_.m_109153_().setup(f_91074_, 1.0F); // the camera as the next frame will see it
        }
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void handleKeybinds() {
        if (f_91074_.m_6117_()) {
            if (!f_91066_.keyUse.m_90857_()) {
                f_91072_.releaseUsingItem(f_91074_);
            }
            while (f_91066_.keyUse.m_90859_()) {
                // a click while using does nothing
            }
        } else {
            while (f_91066_.keyUse.m_90859_()) {
                startUseItem();
            }
        }
    }

    public void m_91277_() { startUseItem(); } // startUseItem

    /** Uses the item in the main hand, then the off hand, until one use consumes the action. */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (!f_91074_.m_21120_(hand).m_41619_() && f_91072_.useItem(f_91074_, hand).m_19077_()) {
                return;
            }
        }
    }

    /** A GLFW key event (action 1 press, 0 release): updates the key mappings, then posts InputEvent.Key. */
    public void keyPress(int key, int scanCode, int action, int modifiers) {
        Level.runOnSide(true, () -> clientKeyPress(key, scanCode, action, modifiers));
    }

    private void clientKeyPress(int key, int scanCode, int action, int modifiers) {
        if (action == InputConstants.RELEASE) {
            keysDown.remove(key);
        } else {
            keysDown.add(key);
        }
        InputConstants.Key mappingKey = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (action == InputConstants.RELEASE) {
            KeyMapping.m_90837_(mappingKey, false);
        } else if (action == InputConstants.PRESS) {
            KeyMapping.m_90837_(mappingKey, true);
            KeyMapping.m_90835_(mappingKey);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers | heldModifiers()));
    }

    /**
     * A mouse button event: posts MouseButton.Pre (cancelling stops the game from seeing it), then
     * the open screen gets the click or else the key mappings are updated, then MouseButton.Post.
     */
    public void mouseClick(int button, int action) { Level.runOnSide(true, () -> clientMouseClick(button, action)); }

    private void clientMouseClick(int button, int action) {
        int modifiers = heldModifiers();
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers))) {
            return;
        }
        InputConstants.Key mappingKey = InputConstants.Type.MOUSE.getOrCreate(button);
        if (action == InputConstants.RELEASE) {
            KeyMapping.m_90837_(mappingKey, false);
        } else if (f_91080_ != null) {
            f_91080_.m_6375_(mouseX, mouseY, button);
        } else {
            KeyMapping.m_90837_(mappingKey, true);
            KeyMapping.m_90835_(mappingKey);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }

    /** Moves the cursor, in GUI-scaled pixels. */
    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public boolean isKeyDown(int key) { return keysDown.contains(key); }

    private int heldModifiers() {
        int modifiers = 0;
        if (keysDown.contains(340) || keysDown.contains(344)) modifiers |= 1;
        if (keysDown.contains(InputConstants.KEY_LCONTROL) || keysDown.contains(InputConstants.KEY_RCONTROL)) modifiers |= InputConstants.MOD_CONTROL;
        if (keysDown.contains(342) || keysDown.contains(346)) modifiers |= 4;
        return modifiers;
    }

    /** Whether the entity is drawn with a glowing outline; nothing here glows by itself (no glowing effect). */
    public boolean shouldEntityAppearGlowing(Entity entity) { return false; }

    /** Host control: the entities drawn glowing in the last frame. */
    public List<Entity> getGlowingEntities() { return glowing; }

    /**
     * Renders one frame at GUI scale: sets up the camera at the player's eyes (posting the viewport
     * events) and posts the AFTER_PARTICLES world stage; the world itself is a plain sky, with the
     * outlines of glowing entities; then the crosshair, RenderGuiEvent.Post and the open screen.
     * Writes the PNG and returns the frame's GuiGraphics, which keeps the text drawn.
     */
    public GuiGraphics renderFrame(Path png) {
        GuiGraphics[] frame = new GuiGraphics[1];
        Level.runOnSide(true, () -> frame[0] = clientRenderFrame(png));
        return frame[0];
    }

    private GuiGraphics clientRenderFrame(Path png) {
        float partialTick = 1.0F;
        var camera = f_91063_.m_109153_();
        camera.setup(f_91074_, partialTick);
        var angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.getYRot(), camera.getXRot());
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setRotation(angles.getYaw(), angles.getPitch());
        var fov = new ViewportEvent.ComputeFov(camera, partialTick, GameRenderer.DEFAULT_FOV);
        MinecraftForge.EVENT_BUS.post(fov);

        PoseStack cameraPose = new PoseStack();
        cameraPose.m_252781_(new Quaternionf()
                .rotateX((float) Math.toRadians(camera.getXRot()))
                .rotateY((float) Math.toRadians(camera.getYRot() + 180.0F)));
        Matrix4f projection = f_91063_.getProjectionMatrix(fov.getFOV(), window.getWidth(), window.getHeight());
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, cameraPose, projection, partialTick, camera));

        int width = window.m_85445_();
        int height = window.m_85446_();
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
        graphics.m_280509_(0, 0, width, height, 0xFF7FA5D8);
        Vec3 eye = camera.m_90583_();
        Matrix4f viewProjection = new Matrix4f(projection).mul(new Matrix4f(cameraPose.m_85850_().m_252922_())
                .translate((float) -eye.f_82479_, (float) -eye.f_82480_, (float) -eye.f_82481_));
        glowing = new ArrayList<>();
        for (Entity entity : f_91073_.getAllEntities()) {
            if (entity != f_91074_ && shouldEntityAppearGlowing(entity)) {
                glowing.add(entity);
                drawOutline(graphics, viewProjection, entity.m_20191_(), width, height);
            }
        }
        if (!f_91066_.f_92062_ && f_91080_ == null) {
            graphics.m_280509_(width / 2 - 4, height / 2, width / 2 + 5, height / 2 + 1, 0xFFFFFFFF);
            graphics.m_280509_(width / 2, height / 2 - 4, width / 2 + 1, height / 2 + 5, 0xFFFFFFFF);
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
        }
        try {
            if (png.getParent() != null) {
                Files.createDirectories(png.getParent());
            }
            ImageIO.write(graphics.getImage(), "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return graphics;
    }

    /** Outlines the screen rectangle a box covers, when the whole box is in front of the camera. */
    private static void drawOutline(GuiGraphics graphics, Matrix4f viewProjection, AABB box, int width, int height) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int corner = 0; corner < 8; corner++) {
            Vector4f clip = viewProjection.transform(new Vector4f(
                    (float) ((corner & 1) == 0 ? box.f_82288_ : box.f_82291_),
                    (float) ((corner & 2) == 0 ? box.f_82289_ : box.f_82292_),
                    (float) ((corner & 4) == 0 ? box.f_82290_ : box.f_82293_), 1.0F));
            if (clip.w <= 0.05F) {
                return;
            }
            float x = (clip.x / clip.w * 0.5F + 0.5F) * width;
            float y = (0.5F - clip.y / clip.w * 0.5F) * height;
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
        }
        graphics.renderOutline((int) minX, (int) minY, (int) (maxX - minX) + 1, (int) (maxY - minY) + 1, 0xFFFFFFFF);
    }
}

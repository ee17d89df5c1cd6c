// Stand-in for the host's client: one per process (getInstance). It holds the client player and
// level views, the open screen, the HUD and a task queue, and runs the client tick. There is no
// window: the GUI is painted into an image on request. The host example drives it through the
// hooks at the bottom (connect, tick, pressKey, clickWidget, typeText, saveScreenshot, ...).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class Minecraft {
    private static final int ESCAPE_KEY = 256;
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    /** Stays null: a client without a window has no mouse handler. */
    public MouseHandler mouseHandler;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public final Hud gui;
    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread clientThread;
    private ClientPacketListener connection;
    private Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers;
    private int mouseX = -1;
    private int mouseY = -1;

    private Minecraft(int guiWidth, int guiHeight) {
        this.window = new Window(guiWidth, guiHeight);
        this.gameRenderer = new GameRenderer(new Camera(this));
        this.gui = new Hud(this);
        this.clientThread = Thread.currentThread();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Hides the old screen (removed), then shows the new one: added, then sized and initialised. A
     * null screen returns to the game.
     */
    public void setScreenAndShow(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Runs at once on the client thread; from another thread it waits for the next client tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    // ---- Host hooks ----

    /** Creates the client, with a GUI of the given size in GUI pixels (480 x 270 at the usual scale). */
    public static Minecraft start(int guiWidth, int guiHeight) {
        instance = new Minecraft(guiWidth, guiHeight);
        return instance;
    }

    /**
     * Joins the world as the given server player: a client level and player view on it, and the
     * connection that carries payloads both ways. Connect before the server fires the join, so the
     * payloads sent on joining reach the client.
     */
    public void connect(ServerPlayer serverPlayer) {
        this.connection = new ClientPacketListener(this, serverPlayer);
        this.gameMode = new MultiPlayerGameMode(connection);
        this.level = new ClientLevel(serverPlayer.level());
        this.player = new LocalPlayer(level, serverPlayer);
        level.addFreshEntity(player);
        PayloadTransport.setClientboundHandler(connection::receive);
        serverPlayer.connection.client = connection::handle;
    }

    /** Leaves the world: the screen closes, DISCONNECT fires, and the player and level views go away. */
    public void disconnect() {
        setScreenAndShow(null);
        if (connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
            // The server player's connection no longer leads to a client.
            connection.serverPlayer().connection.client = null;
        }
        PayloadTransport.setClientboundHandler(null);
        this.connection = null;
        this.gameMode = null;
        this.player = null;
        this.level = null;
    }

    /**
     * One client tick: what the server sent about its entities arrives first, then
     * START_CLIENT_TICK, queued tasks, the level's entities, the open screen, then END_CLIENT_TICK.
     */
    public void tick() {
        if (level != null && player != null) {
            level.updateEntities(connection.serverPlayer(), player);
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        List<Runnable> pending;
        synchronized (tasks) {
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        pending.forEach(Runnable::run);
        if (level != null && player != null) {
            level.tickEntities(player);
        }
        // A menu the server side closed (or replaced) takes its screen with it.
        if (screen instanceof AbstractContainerScreen<?> menuScreen && connection != null
                && connection.serverPlayer().containerMenu != menuScreen.getMenu()) {
            setScreenAndShow(null);
        }
        if (screen != null) {
            screen.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // A frame follows each tick, as in the game loop; screens update their widgets while drawing.
        renderGui();
    }

    /**
     * A key press. With no screen open it queues a click on every key mapping bound to the key (read
     * by consumeClick on the next tick); with a screen open, Escape closes it.
     */
    public boolean pressKey(int keyCode) {
        if (screen == null) {
            return !KeyMapping.click(keyCode).isEmpty();
        }
        if (keyCode == ESCAPE_KEY && screen.shouldCloseOnEsc()) {
            screen.onClose();
            return true;
        }
        return false;
    }

    /** A mouse button press with no screen open: queues a click on the mappings bound to the button. */
    public boolean pressMouse(int button) {
        return screen == null && !KeyMapping.click(InputConstants.Type.MOUSE, button).isEmpty();
    }

    /**
     * The server opened a menu for the client's player: shows the screen registered for its menu
     * type with the menu's title. False when no screen is registered for the type.
     */
    public boolean openMenu(AbstractContainerMenu menu, Component title) {
        return MenuScreens.open(menu, title, this);
    }

    /** A press and release of a mouse button at a GUI position on the open screen. */
    public boolean clickAt(double x, double y, int button) {
        if (screen == null) {
            return false;
        }
        // The click lands on what the last frame showed.
        renderGui();
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        boolean handled = screen.mouseClicked(event, false);
        // The release goes to the screen shown by then; a click that closed the screen leaves none.
        if (screen != null) {
            screen.mouseReleased(event);
        }
        return handled;
    }

    /**
     * A turn of the mouse wheel at a GUI position on the open screen, by the given notches (a
     * positive amount turns it away from the player).
     */
    public boolean scrollAt(double x, double y, double amount) {
        if (screen == null) {
            return false;
        }
        // The wheel turns over what the last frame showed.
        renderGui();
        return screen.mouseScrolled(x, y, 0.0D, amount);
    }

    /**
     * Clicks the centre of the first visible widget of the open screen whose label reads the given
     * text (ignoring case). False when no such widget is shown.
     */
    public boolean clickWidget(String label) {
        if (screen == null) {
            return false;
        }
        renderGui();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible && widget.getMessage().getString().equalsIgnoreCase(label)) {
                return clickAt(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D, 0);
            }
        }
        return false;
    }

    /** The labels of the visible widgets of the open screen, in order. */
    public List<String> widgetLabels() {
        List<String> labels = new ArrayList<>();
        if (screen != null) {
            renderGui();
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractWidget widget && widget.visible) {
                    labels.add(widget.getMessage().getString());
                }
            }
        }
        return labels;
    }

    /**
     * Types text into a text box of the open screen: the focused one when index is negative, else
     * the index-th text box (from 0), which takes the focus first. False when there is no such box.
     */
    public boolean typeText(int index, String text) {
        if (screen == null) {
            return false;
        }
        if (index >= 0) {
            int seen = 0;
            EditBox target = null;
            for (GuiEventListener child : screen.children()) {
                if (child instanceof EditBox box && seen++ == index) {
                    target = box;
                    break;
                }
            }
            if (target == null) {
                return false;
            }
            screen.setFocused(target);
        }
        if (!(screen.getFocused() instanceof EditBox)) {
            return false;
        }
        for (char character : text.toCharArray()) {
            screen.charTyped(character);
        }
        return true;
    }

    /** The client side of using the held item: the use-item callbacks run with the client player and level. */
    public InteractionResult useItem(InteractionHand hand) {
        if (player == null || level == null) {
            return InteractionResult.PASS;
        }
        return UseItemCallback.EVENT.invoker().interact(player, level, hand);
    }

    /** Paints the HUD (in a world) and the open screen into an image of the GUI size. */
    public BufferedImage renderGui() {
        BufferedImage image = new BufferedImage(window.getGuiScaledWidth(), window.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, atlasManager);
        graphics.fill(0, 0, image.getWidth(), image.getHeight(), level != null ? 0xFF6B8CB8 : 0xFF202020);
        gui.extractRenderState(graphics, DeltaTracker.ONE);
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 1.0F);
            screen.extractRenderState(graphics, mouseX, mouseY, 1.0F);
        }
        return image;
    }

    public void saveScreenshot(Path file) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        ImageIO.write(renderGui(), "png", file.toFile());
    }

    /** One level frame: the level render event runs with a fresh pose stack; returns what was submitted. */
    public SubmitNodeStorage renderLevel() {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        LevelRenderState levelState = new LevelRenderState();
        levelState.cameraRenderState.pos = gameRenderer.mainCamera().position();
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext(new PoseStack(), storage, levelState));
        return storage;
    }

    /** Extracts and submits one entity with the renderer registered for its type; null when none is. */
    @SuppressWarnings("unchecked")
    public SubmitNodeStorage renderEntity(Entity entity, float partialTick) {
        if (entityRenderers == null) {
            entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(ModelLayers.createRoots()));
        }
        EntityRenderer<Entity, net.minecraft.client.renderer.entity.state.EntityRenderState> renderer =
                (EntityRenderer<Entity, net.minecraft.client.renderer.entity.state.EntityRenderState>) entityRenderers.get(entity.getType());
        if (renderer == null) {
            return null;
        }
        SubmitNodeStorage storage = new SubmitNodeStorage();
        LevelRenderState levelState = new LevelRenderState();
        renderer.submit(renderer.createRenderState(entity, partialTick), new PoseStack(), storage, levelState.cameraRenderState);
        return storage;
    }
}

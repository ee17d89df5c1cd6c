// Stand-in for the host's client: one per process (getInstance). It holds the client player and
// level views, the open screen, the HUD and a task queue, and runs the client tick. There is no
// window: a frame (the level's renderers, then the GUI) is painted into an image on request. The
// host example drives it through the hooks at the bottom (connect, tick, pressKey, clickWidget,
// typeText, saveScreenshot, ...).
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
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static final int ESCAPE_KEY = 256;
    /** A frame follows its tick, so it shows the entities where that tick left them. */
    private static final float FRAME_PARTIAL_TICK = 1.0F;
    private static final int BLOCK_ENTITY_RENDER_DISTANCE = 64;
    /** The camera's vertical field of view, in degrees, and how near before it a thing is seen. */
    private static final double FIELD_OF_VIEW = 70.0;
    private static final double NEAR_PLANE = 0.05;
    private static final double NAME_TAG_BLOCKS_PER_PIXEL = 0.025;
    private static final double SIGN_TEXT_BLOCKS_PER_PIXEL = 1.0 / 96.0;
    private static final int SIGN_LINE_HEIGHT = 10;
    private static final int NAME_TAG_BACKGROUND = 0x40000000;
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
    private Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers;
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
        enterLevel(serverPlayer);
        PayloadTransport.setClientboundHandler(connection::receive);
        serverPlayer.connection.client = connection::handle;
    }

    /** A new client level for the level the server player is in, with a new player view in it. */
    private void enterLevel(ServerPlayer serverPlayer) {
        this.level = new ClientLevel(serverPlayer.level());
        this.player = new LocalPlayer(level, serverPlayer);
        level.addFreshEntity(player);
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
     * When the server player has gone into another level, the client first leaves the level it
     * shows for that one, as the game's client does on a change of dimension.
     */
    public void tick() {
        if (level != null && player != null) {
            if (!level.views(connection.serverPlayer().level())) {
                enterLevel(connection.serverPlayer());
            }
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

    /** The mouse comes to rest at a GUI position without a click; the frames drawn after show it there. */
    public void hoverAt(int x, int y) {
        mouseX = x;
        mouseY = y;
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

    /**
     * Paints one frame into an image of the GUI size, as the game draws it: in a world, the level
     * first (of its submissions only the name tags and sign text are painted; models and geometry
     * are not drawn), then the HUD, then the open screen.
     */
    public BufferedImage renderGui() {
        BufferedImage image = new BufferedImage(window.getGuiScaledWidth(), window.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, atlasManager);
        graphics.fill(0, 0, image.getWidth(), image.getHeight(), level != null ? 0xFF6B8CB8 : 0xFF202020);
        if (level != null && player != null) {
            paintNameTags(graphics, renderLevel());
        }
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

    /**
     * One level frame, as the game draws the world from the camera: each entity of the client level
     * (but the client's own player, whose eyes the camera is in first person) is extracted by the
     * renderer of its type and submitted where it stands from the camera, and so is each block
     * entity within 64 blocks, and the text of the signs there; then the level render event runs,
     * and the feature pass builds the flames. Returns what was submitted.
     */
    public SubmitNodeStorage renderLevel() {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        LevelRenderState levelState = new LevelRenderState();
        Vec3 camera = gameRenderer.mainCamera().position();
        levelState.cameraRenderState.pos = camera;
        PoseStack poseStack = new PoseStack();
        if (level != null) {
            for (Entity entity : level.getAllEntities()) {
                if (entity != player || !options.getCameraType().isFirstPerson()) {
                    submitEntity(entity, FRAME_PARTIAL_TICK, camera, poseStack, storage, levelState.cameraRenderState);
                }
            }
            submitBlockEntities(camera, poseStack, storage, levelState.cameraRenderState);
            submitSignText(camera, storage);
        }
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext(poseStack, storage, levelState));
        storage.renderFeatures(new FeatureFrameContext(atlasManager));
        return storage;
    }

    /** Extracts and submits one entity with the renderer registered for its type; null when none is. */
    public SubmitNodeStorage renderEntity(Entity entity, float partialTick) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        LevelRenderState levelState = new LevelRenderState();
        return submitEntity(entity, partialTick, gameRenderer.mainCamera().position(), new PoseStack(), storage, levelState.cameraRenderState)
                ? storage : null;
    }

    /** The renderer of the entity's type fills a fresh state and submits it where the entity stands from the camera. */
    @SuppressWarnings("unchecked")
    private boolean submitEntity(Entity entity, float partialTick, Vec3 camera, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        if (entityRenderers == null) {
            entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(ModelLayers.createRoots()));
        }
        EntityRenderer<Entity, EntityRenderState> renderer = (EntityRenderer<Entity, EntityRenderState>) entityRenderers.get(entity.getType());
        if (renderer == null) {
            return false;
        }
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate((float) (state.x - camera.x), (float) (state.y - camera.y), (float) (state.z - camera.z));
        renderer.submit(state, poseStack, collector, cameraState);
        poseStack.popPose();
        return true;
    }

    /** Each block entity within 64 blocks of the camera with a renderer: extracted, and submitted at its block. */
    @SuppressWarnings("unchecked")
    private void submitBlockEntities(Vec3 camera, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        if (blockEntityRenderers == null) {
            blockEntityRenderers = BlockEntityRenderers.createBlockEntityRenderers(new BlockEntityRendererProvider.Context(new ItemModelResolver()));
        }
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer =
                    (BlockEntityRenderer<BlockEntity, BlockEntityRenderState>) blockEntityRenderers.get(blockEntity.getType());
            BlockPos pos = blockEntity.getBlockPos();
            if (renderer == null || Vec3.atCenterOf(pos).distanceTo(camera) > BLOCK_ENTITY_RENDER_DISTANCE) {
                continue;
            }
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(blockEntity, state, FRAME_PARTIAL_TICK, camera, null);
            poseStack.pushPose();
            poseStack.translate((float) (pos.getX() - camera.x), (float) (pos.getY() - camera.y), (float) (pos.getZ() - camera.z));
            renderer.submit(state, poseStack, collector, cameraState);
            poseStack.popPose();
        }
    }

    /**
     * The front text of each standing or wall sign within 64 blocks that the camera sees from the
     * front, as the game's sign renderer draws it: four lines, centred on the sign's block.
     */
    private void submitSignText(Vec3 camera, SubmitNodeStorage storage) {
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            Vec3 centre = Vec3.atCenterOf(blockEntity.getBlockPos());
            if (!(blockEntity instanceof SignBlockEntity sign) || centre.distanceTo(camera) > BLOCK_ENTITY_RENDER_DISTANCE) {
                continue;
            }
            BlockState state = level.getBlockState(sign.getBlockPos());
            // A wall sign's text faces away from its wall; a standing sign's turns a sixteenth per step from south.
            float yaw = state.getBlock() instanceof WallSignBlock ? state.getValue(WallSignBlock.FACING).toYRot()
                    : state.getValue(StandingSignBlock.ROTATION) * 22.5F;
            if (camera.subtract(centre).dot(Vec3.directionFromRotation(0.0F, yaw)) <= 0.0) {
                continue;
            }
            for (int line = 0; line < SignText.LINES; line++) {
                double height = (1.5 - line) * SIGN_LINE_HEIGHT * SIGN_TEXT_BLOCKS_PER_PIXEL;
                Component text = sign.getFrontText().getMessage(line);
                if (!text.getString().isEmpty()) {
                    storage.submitText(centre.subtract(camera).add(0.0, height, 0.0), text);
                }
            }
        }
    }

    /**
     * Paints the name tags and sign text of a level frame where they stand in the view: the camera
     * at the player's eyes looks where the player looks, with a 70 degree vertical field of view.
     * Each text is centred on its point over a dark see-through plate, a font pixel being 0.025 of
     * a block for a tag and 1/96 for a sign; what is behind the camera is not seen.
     */
    private void paintNameTags(GuiGraphicsExtractor graphics, SubmitNodeStorage storage) {
        double yaw = Math.toRadians(player.getYRot());
        double pitch = Math.toRadians(player.getXRot());
        Vec3 forward = player.getLookAngle();
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        Vec3 up = new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
        double focalLength = graphics.guiHeight() / 2.0 / Math.tan(Math.toRadians(FIELD_OF_VIEW / 2.0));
        for (SubmitNodeStorage.Submission submission : storage.submissions()) {
            double depth = submission.position().dot(forward);
            boolean sign = submission.kind().equals("text");
            if (!(sign || submission.kind().equals("name_tag")) || depth < NEAR_PLANE) {
                continue;
            }
            float x = (float) (graphics.guiWidth() / 2.0 + submission.position().dot(right) * focalLength / depth);
            float y = (float) (graphics.guiHeight() / 2.0 - submission.position().dot(up) * focalLength / depth);
            float scale = (float) ((sign ? SIGN_TEXT_BLOCKS_PER_PIXEL : NAME_TAG_BLOCKS_PER_PIXEL) * focalLength / depth);
            int width = font.width(submission.label());
            graphics.pose().pushMatrix();
            graphics.pose().translate(x, y);
            graphics.pose().scale(scale, scale);
            graphics.fill(-width / 2 - 1, -5, width - width / 2 + 1, 5, NAME_TAG_BACKGROUND);
            graphics.text(font, submission.label(), -width / 2, -4, 0xFFFFFFFF, false);
            graphics.pose().popMatrix();
        }
    }
}

/*
 * Client-side screen where a player manages their house: they can create one or answer invites, or
 * use a dashboard with a crest, title, exit button, invite field, scrolling member list and a
 * claims map drawn from locally loaded chunks. The dashboard also has two editor modes, a pixel
 * crest editor and a title editor. Each frame, extractRenderState reads the latest snapshot from
 * HouseClientData, lets updateControls re-place and show or hide every widget, then draws exactly
 * one of four views. Mouse handlers route input by the mode flags and send C2S packets; many
 * actions are followed by a HouseOpenRequestC2SPacket. The map view is held in a shared
 * MapCoordinateTransform plus a tile-colour cache that every pan or zoom invalidates.
 */
package com.brivibex.client.screen;

import com.brivibex.BriviBexItems;
import com.brivibex.client.house.HouseClientData;
import com.brivibex.client.renderer.CrestRenderer;
import com.brivibex.house.HouseCrest;
import com.brivibex.house.HouseState;
import com.brivibex.network.HouseBuyClaimSlotC2SPacket;
import com.brivibex.network.HouseClaimChunkC2SPacket;
import com.brivibex.network.HouseCreateC2SPacket;
import com.brivibex.network.HouseDeleteC2SPacket;
import com.brivibex.network.HouseInviteC2SPacket;
import com.brivibex.network.HouseInviteResponseC2SPacket;
import com.brivibex.network.HouseMemberActionC2SPacket;
import com.brivibex.network.HouseOpenRequestC2SPacket;
import com.brivibex.network.HouseSnapshotS2CPacket;
import com.brivibex.network.HouseTeleportHomeC2SPacket;
import com.brivibex.network.HouseUnclaimChunkC2SPacket;
import com.brivibex.network.HouseUpdateCrestC2SPacket;
import com.brivibex.network.HouseUpdateTitleC2SPacket;
import com.brivibex.world.MapCoordinateTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Widgets are rebuilt in init, but drafts, editor flags and the map transform are plain fields, so
 * they survive a resize or a return from a confirmation dialog.
 */
public class HouseScreen extends Screen {
    private static final Identifier BACKGROUND_TEXTURE = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/class_job_empty.png");
    private static final Identifier PLAYER_ICON_TEXTURE = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/icon_dude.png");
    private static final Identifier SILVER_STAG_TEXTURE = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/coin_stag_transparent.png");
    /**
     * Pixel size of the background texture; the whole texture is blitted, scaled into the panel
     * rectangle, and the 1.5 ratio drives updateBackgroundLayout.
     */
    private static final int BACKGROUND_TEXTURE_WIDTH = 1536;
    private static final int BACKGROUND_TEXTURE_HEIGHT = 1024;
    private static final float BACKGROUND_ASPECT = BACKGROUND_TEXTURE_WIDTH / (float) BACKGROUND_TEXTURE_HEIGHT;
    /**
     * Layout is authored against a 420x236 reference area that contentX and contentY centre on the
     * real screen; for a 480-wide screen, reference x 74 lands at 240 + 74 - 210 = 104.
     */
    private static final int REFERENCE_SCREEN_WIDTH = 420;
    private static final int REFERENCE_SCREEN_HEIGHT = 236;
    /**
     * A second click on the header title or crest within 350 ms of the previous one opens the
     * matching editor.
     */
    private static final long DOUBLE_CLICK_MS = 350L;
    /**
     * The terrain map is sampled once per 4x4 pixel tile, and the result is cached in
     * cachedTileColors.
     */
    private static final int MAP_TILE_SIZE = 4;
    private static final int CONTEXT_MENU_WIDTH = 88;
    private static final int CONTEXT_MENU_ITEM_HEIGHT = 18;
    private static final int MEMBER_MENU_WIDTH = 118;
    private static final int MEMBER_ROW_HEIGHT = 11;
    private static final int CONTENT_LEFT_X = 74;
    private static final int CONTENT_TEXT_X = CONTENT_LEFT_X + 10;
    private static final int CONTENT_SECTION_GAP = 24;
    private static final int INVITE_BUTTON_WIDTH = 58;
    private static final int INVITE_CONTROL_GAP = 6;
    private static final int INVITE_LABEL_Y = 90;
    private static final int INVITE_CONTROL_Y = INVITE_LABEL_Y + 14;
    private static final float INVITE_LABEL_SCALE = 0.8F;
    private static final int BOTTOM_BUTTON_GAP = 4;
    private static final float MAP_HELP_SCALE = 0.55F;
    private static final float MAP_PRIMARY_STAT_SCALE = 0.8F;
    private static final int MEMBER_LIST_Y = 146;
    private static final int MEMBER_LIST_BOTTOM_MARGIN = 70;
    private static final int MEMBER_LIST_BOTTOM_GAP = 8;
    private static final int MEMBER_SCROLLBAR_WIDTH = 4;
    private static final int MEMBER_ICON_CELL_WIDTH = 12;
    private static final int MEMBER_NAME_CELL_GAP = 2;
    private static final float MEMBER_ICON_SCALE = 1.25F;
    private static final float MEMBER_TEXT_SCALE = 0.8F;
    /**
     * Shifts the dashboard's invite, member and map rows 45 reference pixels upward, so
     * dashboardY(104) resolves to contentY(59).
     */
    private static final int DASHBOARD_CONTENT_OFFSET_Y = -45;
    private static final int HEADER_CREST_SCALE = 1;
    /**
     * The crest is drawn at scale 1, but the header layout reserves width as if it were scale 2
     * (32 px) when placing the title slot and the delete button.
     */
    private static final int HEADER_CREST_LAYOUT_SCALE = 2;
    private static final int HEADER_BASE_Y = 4;
    private static final float CREST_LABEL_SCALE = 0.75F;
    private static final int CREST_LABEL_OFFSET_Y = 6;
    private static final int CREST_LABEL_OFFSET_X = -8;
    private static final int CREST_PREVIEW_OFFSET_Y = 9;
    private static final int TITLE_TEXT_OFFSET_Y = 13;
    private static final int DELETE_BUTTON_OFFSET_Y = 9;
    private static final int HEADER_HELP_OFFSET_Y = 31;
    private static final int HEADER_GROUP_MIN_INSET = 28;
    private static final int HEADER_CREST_TO_TITLE_GAP = 12;
    private static final int HEADER_TITLE_TO_DELETE_GAP = 12;
    /**
     * Fixed width of the title slot between the crest and the delete button; longer titles are
     * scaled down in renderHeaderTitle.
     */
    private static final int HEADER_TITLE_SLOT_WIDTH = 50;
    private static final float HEADER_TITLE_MIN_SCALE = 0.60F;
    private static final int HEADER_GROUP_X = 149;
    private static final int DELETE_BUTTON_SIZE = 14;
    private static final int TITLE_BOX_X = CONTENT_LEFT_X + 52;
    private static final int TITLE_BOX_WIDTH = 178;
    private static final int TITLE_EDITOR_HEADING_Y = 18;
    private static final int TITLE_EDITOR_BUTTON_RAISE = 30;
    private static final int TITLE_EDITOR_LABEL_GAP = 6;
    private static final int CREST_EDITOR_BUTTON_RAISE = 20;
    private static final int CREST_EDITOR_BUTTON_GAP = 4;
    private static final int CREST_EDITOR_BUTTON_WIDTH = 100;
    private static final int BOTTOM_ACTION_BUTTON_WIDTH = 124;
    private static final float BOTTOM_ACTION_BUTTON_TEXT_SCALE = 0.82F;
    /**
     * Map scale in world blocks per screen pixel: it starts at 32, each scroll step multiplies it
     * by 0.8 or 1.25, and it is held between 1 and 512. For example, one step in from 32 gives
     * 25.6.
     */
    private static final double INITIAL_MAP_BLOCKS_PER_PIXEL = 32.0D;
    private static final double MIN_BLOCKS_PER_PIXEL = 1.0D;
    private static final double MAX_BLOCKS_PER_PIXEL = 512.0D;
    private static final double ZOOM_IN_FACTOR = 0.8D;
    private static final double ZOOM_OUT_FACTOR = 1.25D;
    /**
     * Opaque colour used for tiles whose chunk is not loaded or whose surface has no map colour.
     */
    private static final int UNLOADED_TERRAIN_COLOR = 0xff1f2933;
    /**
     * Static flag set in added and cleared in removed, so isOpen can report whether an instance of
     * this screen is currently shown.
     */
    private static boolean open;

    private final MapCoordinateTransform mapTransform;
    private EditBox titleBox;
    private EditBox inviteBox;
    private Button createOrSaveTitleButton;
    private Button deleteHouseButton;
    private Button cancelTitleEditButton;
    private Button inviteButton;
    private Button acceptInviteButton;
    private Button declineInviteButton;
    private Button claimButton;
    private Button unclaimButton;
    private Button buyClaimSlotButton;
    private Button teleportHomeButton;
    private Button saveCrestButton;
    private Button closeCrestButton;
    /**
     * Working copy of the crest pixels, indexed as y * 16 + x by paintCrest; each value is a
     * palette index, with 0 used for erasing.
     */
    private byte[] crestDraft = HouseCrest.defaultCrest().pixels();
    private boolean crestEditorOpen;
    private boolean titleEditorOpen;
    /**
     * Palette index used for left-click painting; the swatch list starts at index 1, so 0 is only
     * reachable by erasing.
     */
    private int selectedPalette = 4;
    /**
     * The crest grid position and scale are recomputed by renderCrestEditor every frame, and the
     * click handlers use the geometry from the last frame drawn.
     */
    private int crestX;
    private int crestY;
    private int crestScale = 8;
    /**
     * Timestamps of the last single click on the crest and on the title, compared against
     * DOUBLE_CLICK_MS.
     */
    private long lastCrestClickAt;
    private long lastTitleClickAt;
    /**
     * Map rectangle in screen pixels, refreshed by updateMapLayout; every world/screen conversion
     * is relative to it.
     */
    private int mapX;
    private int mapY;
    private int mapWidth;
    private int mapHeight;
    private int backgroundPanelX;
    private int backgroundPanelY;
    private int backgroundPanelWidth;
    private int backgroundPanelHeight;
    private boolean draggingMap;
    private boolean contextMenuOpen;
    private boolean memberContextMenuOpen;
    /**
     * Stays false until centerMapOnPlayerPosition finds a position and a non-empty map, so
     * rendering keeps retrying the centering until it succeeds.
     */
    private boolean mapCenteredOnPlayer;
    private int contextMenuX;
    private int contextMenuY;
    private int contextChunkX;
    private int contextChunkZ;
    private int memberContextMenuX;
    private int memberContextMenuY;
    private int memberScrollOffset;
    /**
     * Member the open member menu acts on; it is cleared as soon as a menu item is handled.
     */
    private HouseSnapshotS2CPacket.MemberView memberContextTarget;
    /**
     * Cache key for cachedTileColors. The sentinel starting values match no real layout, and a
     * null colour array forces a rebuild regardless.
     */
    private int cachedMapX = Integer.MIN_VALUE;
    private int cachedMapY = Integer.MIN_VALUE;
    private int cachedMapWidth = Integer.MIN_VALUE;
    private int cachedMapHeight = Integer.MIN_VALUE;
    private int cachedTileColumns;
    private int cachedTileRows;
    private double cachedCenterWorldX = Double.NaN;
    private double cachedCenterWorldZ = Double.NaN;
    private double cachedBlocksPerScreenPixel = Double.NaN;
    private int[] cachedTileColors;
    /**
     * titleDraft mirrors titleBox. The two snapshot fields remember which house and title the
     * draft was last synced from. titleEdited marks typing by the user, and syncingTitleBox hides
     * programmatic setValue calls from the responder.
     */
    private String titleDraft = "";
    private String titleSnapshotHouseId = "";
    private String titleSnapshotValue = "";
    private boolean titleEdited;
    private boolean syncingTitleBox;

    /**
     * The transform starts centred on world 0,0 at the initial scale, and init recentres it on the
     * player.
     */
    public HouseScreen() {
        super(Component.translatable("screen.brivibex.house.title"));
        this.mapTransform = new MapCoordinateTransform(0.0D, 0.0D, INITIAL_MAP_BLOCKS_PER_PIXEL);
    }

    public static boolean isOpen() {
        return open;
    }

    @Override
    public void added() {
        open = true;
        super.added();
    }

    @Override
    public void removed() {
        open = false;
        super.removed();
    }

    /**
     * Runs on every open and resize. Buttons created with bounds 0,0 are only placeholders,
     * because updateControls repositions every widget each frame before it is drawn.
     */
    @Override
    protected void init() {
        // The map layout must exist before centering, since centerMapOnPlayerPosition bails out on
        // a zero-sized map and uses mapX, mapY and the size to find the centre.
        updateMapLayout();
        centerMapOnPlayerPosition();
        this.titleBox = addRenderableWidget(new EditBox(this.font, contentX(TITLE_BOX_X), contentY(34), TITLE_BOX_WIDTH, 20, Component.translatable("screen.brivibex.house.title_field")));
        this.titleBox.setMaxLength(32);
        // Restores the draft into the freshly built box, so a resize does not lose typed text.
        this.titleBox.setValue(titleDraft);
        // Programmatic updates through setTitleDraft raise syncingTitleBox, so only real typing
        // changes titleDraft and marks the draft as edited.
        this.titleBox.setResponder(value -> {
            if (!syncingTitleBox) {
                titleDraft = value;
                titleEdited = true;
            }
        });
        this.inviteBox = addRenderableWidget(new EditBox(this.font, contentTextX(), dashboardY(INVITE_CONTROL_Y), 112, 20, Component.translatable("screen.brivibex.house.invite_player")));
        this.inviteBox.setMaxLength(32);
        this.createOrSaveTitleButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.common.save"), button -> submitTitle())
                .bounds(contentX(312), contentY(34), 92, 20)
                .build());
        this.deleteHouseButton = addRenderableWidget(Button.builder(Component.empty(), button -> confirmHouseExit())
                .bounds(headerX(410), headerY(34), DELETE_BUTTON_SIZE, DELETE_BUTTON_SIZE)
                .build());
        this.cancelTitleEditButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.common.cancel"), button -> closeTitleEditor())
                .bounds(width / 2 + 48, height - 46, 90, 20)
                .build());
        // Sends the typed name as-is, then an open request; the name is not validated here.
        this.inviteButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.invite"), button -> {
                    ClientPlayNetworking.send(new HouseInviteC2SPacket(inviteBox.getValue()));
                    ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
                })
                .bounds(contentTextX() + 118, dashboardY(INVITE_CONTROL_Y), INVITE_BUTTON_WIDTH, 20)
                .build());
        this.acceptInviteButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.accept_invite"), button -> respondToFirstInvite(true))
                .bounds(contentX(28), contentY(148), 110, 20)
                .build());
        this.declineInviteButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.decline"), button -> respondToFirstInvite(false))
                .bounds(contentX(144), contentY(148), 78, 20)
                .build());
        // The claim and unclaim buttons act on the player's current chunk, but updateControls
        // keeps both hidden, so claiming is done through the map context menu.
        this.claimButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.claim"), button -> {
                    HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
                    if (snapshot != null) {
                        ClientPlayNetworking.send(new HouseClaimChunkC2SPacket(snapshot.currentChunkX(), snapshot.currentChunkZ()));
                    }
                })
                .bounds(0, 0, 90, 20)
                .build());
        this.unclaimButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.unclaim"), button -> {
                    HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
                    if (snapshot != null) {
                        ClientPlayNetworking.send(new HouseUnclaimChunkC2SPacket(snapshot.currentChunkX(), snapshot.currentChunkZ()));
                    }
                })
                .bounds(0, 0, 90, 20)
                .build());
        this.buyClaimSlotButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.buy_slot"), button -> {
                    ClientPlayNetworking.send(new HouseBuyClaimSlotC2SPacket());
                    ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
                })
                .bounds(0, 0, 88, 20)
                .build());
        this.teleportHomeButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.teleport_home"),
                        button -> ClientPlayNetworking.send(new HouseTeleportHomeC2SPacket()))
                .bounds(0, 0, 198, 20)
                .build());
        this.saveCrestButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.save_crest"), button -> saveCrestDraft())
                .bounds(width / 2 + 36, height - 46, 100, 20)
                .build());
        this.closeCrestButton = addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.house.close_crest"), button -> closeCrestEditor())
                .bounds(width / 2 + 144, height - 46, 110, 20)
                .build());
        // Every open or resize sends an open request; the same packet follows invites, slot
        // purchases, member actions and map claims.
        ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
    }

    /**
     * Order matters here. Layout and controls are updated before super draws the widgets, so
     * positions and visibility are current for this frame. The three custom buttons are painted
     * after super so they cover the default button look.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        updateBackgroundLayout();
        updateControls(snapshot);
        updateMapLayout();
        constrainMapToBounds();
        renderBackground(graphics);

        // Until a snapshot exists, only a loading label and the default widgets are drawn.
        if(snapshot == null) {
            graphics.centeredText(font, Component.translatable("screen.brivibex.common.loading"), width / 2, height / 2, 0xffffffff);
            super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
            return;
        }

        // Centering is retried each frame until it succeeds; it falls back to the snapshot's
        // current chunk when no player is available.
        if(mapCenteredOnPlayer == false) {
            centerMapOnPlayerPosition();
        }
        if(HouseClientData.hasLastError()) {
            graphics.centeredText(font, HouseClientData.lastError(), width / 2, 28, 0xffff7777);
        }

        // Title editor takes priority over crest editor, which takes priority over the dashboard;
        // both editors show only while the snapshot reports a house.
        if(titleEditorOpen && snapshot.hasHouse()) {
            renderTitleEditor(graphics, snapshot);
        } else if(crestEditorOpen && snapshot.hasHouse()) {
            renderCrestEditor(graphics, mouseX, mouseY);
        } else if(snapshot.hasHouse()) {
            renderHouseDashboard(graphics, snapshot, mouseX, mouseY);
        } else {
            renderNoHouse(graphics, snapshot);
        }

        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
        renderDeleteHouseButton(graphics, mouseX, mouseY);
        renderBuyClaimSlotButton(graphics, mouseX, mouseY);
        renderTeleportHomeButton(graphics, mouseX, mouseY);
    }

    /**
     * Dims the whole screen, then stretches the full 1536x1024 texture into the panel rectangle
     * computed by updateBackgroundLayout.
     */
    private void renderBackground(GuiGraphicsExtractor graphics) {
        updateBackgroundLayout();
        graphics.fill(0, 0, width, height, 0xe0000000);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                BACKGROUND_TEXTURE,
                backgroundPanelX,
                backgroundPanelY,
                0.0F,
                0.0F,
                backgroundPanelWidth,
                backgroundPanelHeight,
                BACKGROUND_TEXTURE_WIDTH,
                BACKGROUND_TEXTURE_HEIGHT,
                BACKGROUND_TEXTURE_WIDTH,
                BACKGROUND_TEXTURE_HEIGHT,
                0xffffffff);
    }

    /**
     * Fits the largest 3:2 panel inside the screen with 8 px side and 6 px top/bottom margins,
     * centred. For 480x270: width = min(464, round(258 * 1.5) = 387) = 387; height = min(258, 258)
     * = 258; x = 46; y = 6.
     */
    private void updateBackgroundLayout() {
        backgroundPanelWidth = Math.min(width - 16, Math.round((height - 12) * BACKGROUND_ASPECT));
        backgroundPanelHeight = Math.min(height - 12, Math.round(backgroundPanelWidth / BACKGROUND_ASPECT));
        backgroundPanelX = (width - backgroundPanelWidth) / 2;
        backgroundPanelY = (height - backgroundPanelHeight) / 2;
    }

    /**
     * Custom look for the buy-slot button: a dark outer border, a gold frame, a body tinted by
     * hover and active state, a top highlight and bottom shadow lines, scaled text and a coin
     * icon.
     */
    private void renderBuyClaimSlotButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if(buyClaimSlotButton == null || buyClaimSlotButton.visible == false) {
            return;
        }

        int x = buyClaimSlotButton.getX();
        int y = buyClaimSlotButton.getY();
        int buttonWidth = buyClaimSlotButton.getWidth();
        int buttonHeight = buyClaimSlotButton.getHeight();
        boolean hovered = mouseX >= x && mouseX < x + buttonWidth && mouseY >= y && mouseY < y + buttonHeight;
        int body = buyClaimSlotButton.active ? (hovered ? 0xff684b2b : 0xff5a3f22) : 0xff3b332d;
        int textColor = buyClaimSlotButton.active ? 0xfff2e8d8 : 0xff9c9287;
        graphics.fill(x - 2, y - 2, x + buttonWidth + 2, y + buttonHeight + 2, 0xff0f0e0d);
        graphics.fill(x - 1, y - 1, x + buttonWidth + 1, y + buttonHeight + 1, 0xff7b684a);
        graphics.fill(x, y, x + buttonWidth, y + buttonHeight, body);
        graphics.fill(x + 1, y + 1, x + buttonWidth - 1, y + 2, 0x55ffffff);
        graphics.fill(x + 1, y + buttonHeight - 2, x + buttonWidth - 1, y + buttonHeight - 1, 0x99000000);
        renderSmallCenteredText(graphics, buyClaimSlotButton.getMessage(), x + buttonWidth / 2, y + 7, BOTTOM_ACTION_BUTTON_TEXT_SCALE, textColor);
        // Places the 10x10 coin just right of the scaled text. For text 100 px wide at 0.82 the
        // scaled width is 82, so the coin starts 41 + 2 px right of the button centre.
        int scaledTextWidth = Math.round(font.width(buyClaimSlotButton.getMessage()) * BOTTOM_ACTION_BUTTON_TEXT_SCALE);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SILVER_STAG_TEXTURE, x + buttonWidth / 2 + scaledTextWidth / 2 + 2, y + 5, 0.0F, 0.0F, 10, 10, 16, 16, 16, 16, buyClaimSlotButton.active ? 0xffffffff : 0xff8d877e);
    }

    /**
     * Same frame as the buy button. A 23 px icon cell on the left is split off by a dark line, and
     * the label is centred in the remaining width; for a 124 px button, that centre is x + 23 +
     * 50.
     */
    private void renderTeleportHomeButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if(teleportHomeButton == null || teleportHomeButton.visible == false) {
            return;
        }

        int x = teleportHomeButton.getX();
        int y = teleportHomeButton.getY();
        int buttonWidth = teleportHomeButton.getWidth();
        int buttonHeight = teleportHomeButton.getHeight();
        boolean hovered = mouseX >= x && mouseX < x + buttonWidth && mouseY >= y && mouseY < y + buttonHeight;
        int body = teleportHomeButton.active ? (hovered ? 0xff31445e : 0xff25354a) : 0xff3b332d;
        int textColor = teleportHomeButton.active ? 0xfff2e8d8 : 0xff9c9287;
        graphics.fill(x - 2, y - 2, x + buttonWidth + 2, y + buttonHeight + 2, 0xff0f0e0d);
        graphics.fill(x - 1, y - 1, x + buttonWidth + 1, y + buttonHeight + 1, 0xff7b684a);
        graphics.fill(x, y, x + buttonWidth, y + buttonHeight, body);
        graphics.fill(x + 1, y + 1, x + buttonWidth - 1, y + 2, 0x55ffffff);
        graphics.fill(x + 1, y + buttonHeight - 2, x + buttonWidth - 1, y + buttonHeight - 1, 0x99000000);
        graphics.fill(x + 22, y + 2, x + 23, y + buttonHeight - 2, 0x66000000);
        renderTeleportGlyph(graphics, x + 6, y + 5, teleportHomeButton.active ? 0xfff2e8d8 : 0xff8d877e);
        renderSmallCenteredText(graphics, teleportHomeButton.getMessage(), x + 23 + (buttonWidth - 23) / 2, y + 7, BOTTOM_ACTION_BUTTON_TEXT_SCALE, textColor);
        int scaledTextWidth = Math.round(font.width(teleportHomeButton.getMessage()) * BOTTOM_ACTION_BUTTON_TEXT_SCALE);
        int textCenterX = x + 23 + (buttonWidth - 23) / 2;
        graphics.blit(RenderPipelines.GUI_TEXTURED, SILVER_STAG_TEXTURE, textCenterX + scaledTextWidth / 2 + 2, y + 5, 0.0F, 0.0F, 10, 10, 16, 16, 16, 16, teleportHomeButton.active ? 0xffffffff : 0xff8d877e);
    }

    /**
     * Draws an 11x10 pixel glyph from filled rows at the given top-left corner, with a dark 1x3
     * notch cut into its body.
     */
    private void renderTeleportGlyph(GuiGraphicsExtractor graphics, int x, int y, int color) {
        graphics.fill(x + 4, y, x + 7, y + 1, color);
        graphics.fill(x + 3, y + 1, x + 8, y + 2, color);
        graphics.fill(x + 2, y + 2, x + 9, y + 3, color);
        graphics.fill(x + 3, y + 3, x + 8, y + 8, color);
        graphics.fill(x + 5, y + 5, x + 6, y + 8, 0xff1a1208);
        graphics.fill(x + 1, y + 8, x + 10, y + 10, color);
    }

    /**
     * The translate comes before the scale, so the -width/2 offset is applied in unscaled font
     * units and the text stays centred. A 100 px label at 0.8 spans 80 screen pixels around
     * centerX.
     */
    private void renderSmallCenteredText(GuiGraphicsExtractor graphics, Component text, int centerX, int y, float scale, int color) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, text, -font.width(text) / 2, 0, color);
        graphics.pose().popMatrix();
    }

    /**
     * Same as renderSmallCenteredText, but the text is left-aligned at x.
     */
    private void renderSmallText(GuiGraphicsExtractor graphics, Component text, int x, int y, float scale, int color) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, text, 0, 0, color);
        graphics.pose().popMatrix();
    }

    /**
     * Body colour depends only on hover, while the glyph colour reflects whether the button is
     * active; the small corner fills add shading.
     */
    private void renderDeleteHouseButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if(deleteHouseButton == null || deleteHouseButton.visible == false) {
            return;
        }

        int x = deleteHouseButton.getX();
        int y = deleteHouseButton.getY();
        int buttonWidth = deleteHouseButton.getWidth();
        int buttonHeight = deleteHouseButton.getHeight();
        boolean hovered = mouseX >= x && mouseX < x + buttonWidth && mouseY >= y && mouseY < y + buttonHeight;
        int body = hovered ? 0xff9a3828 : 0xff7e2d1f;
        int text = deleteHouseButton.active ? 0xfff2e8d8 : 0xff9c9287;
        graphics.fill(x - 2, y - 2, x + buttonWidth + 2, y + buttonHeight + 2, 0xff0f0e0d);
        graphics.fill(x - 1, y - 1, x + buttonWidth + 1, y + buttonHeight + 1, 0xff8a6c4c);
        graphics.fill(x, y, x + buttonWidth, y + buttonHeight, body);
        graphics.fill(x + 1, y + 1, x + buttonWidth - 1, y + 2, 0x55ffffff);
        graphics.fill(x + 1, y + buttonHeight - 2, x + buttonWidth - 1, y + buttonHeight - 1, 0x99000000);
        graphics.fill(x + buttonWidth - 3, y + 1, x + buttonWidth - 1, y + 3, 0x66251610);
        graphics.fill(x + 1, y + buttonHeight - 3, x + 3, y + buttonHeight - 1, 0x66251610);
        int left = x + 4;
        int right = x + buttonWidth - 4;
        int top = y + 4;
        int bottom = y + buttonHeight - 4;
        // Draws the two diagonals of the "X" glyph.
        for(int offset = 0; offset <= right - left; offset++) {
            graphics.fill(left + offset, top + offset, left + offset + 1, top + offset + 1, text);
            graphics.fill(right - offset, top + offset, right - offset + 1, top + offset + 1, text);
        }
    }

    /**
     * View shown when the snapshot has no house: the create-house heading (titleBox and the create
     * button are placed by updateControls) and a short invite list.
     */
    private void renderNoHouse(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot) {
        graphics.centeredText(font, Component.translatable("screen.brivibex.house.title"), width / 2, headerY(14), 0xffffffff);
        graphics.text(font, Component.translatable("screen.brivibex.house.create_house"), contentX(28), contentY(20), 0xffffffff);
        graphics.text(font, Component.translatable("screen.brivibex.house.invites"), contentX(28), contentY(88), 0xffffffff);
        int y = contentY(108);
        // Rows start at contentY(108), 14 px apart; after drawing the row at 136, y becomes 150
        // and the loop stops, so at most three invites are listed.
        for(HouseSnapshotS2CPacket.InviteView invite : snapshot.invites()) {
            graphics.text(font, Component.translatable("screen.brivibex.house.invite_from", invite.title(), invite.ownerName()), contentX(28), y, 0xffe5e7eb);
            y += 14;
            if(y > contentY(136)) {
                break;
            }
        }
    }

    /**
     * Draws the header (title, crest, edit hints), the invite label for owners and captains, the
     * visible slice of the member list with its scrollbar, the member menu, and last the claims
     * map.
     */
    private void renderHouseDashboard(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, int mouseX, int mouseY) {
        Component titleText = Component.translatable("screen.brivibex.house.title_label", snapshot.title());
        renderHeaderTitle(graphics, snapshot, titleText);
        int titleX = titleTextX(snapshot);
        if(isOwner(snapshot) && isOverTitle(snapshot, mouseX, mouseY)) {
            graphics.text(font, Component.translatable("screen.brivibex.common.double_click_edit"), titleX, headerHelpY(), 0xffffffff);
        }

        int previewX = crestPreviewX(snapshot);
        int previewY = crestPreviewY();
        renderCrest(graphics, snapshot, previewX, previewY, HEADER_CREST_SCALE);
        renderSmallCenteredText(graphics, Component.translatable("screen.brivibex.house.crest"), previewX + 16 + CREST_LABEL_OFFSET_X, crestLabelY(), CREST_LABEL_SCALE, 0xffe5e7eb);
        if(isOwner(snapshot) && isOverCrest(mouseX, mouseY, previewX, previewY, HEADER_CREST_SCALE)) {
            graphics.text(font, Component.translatable("screen.brivibex.common.double_click_edit"), previewX + 46, headerHelpY(), 0xffffffff);
        }
        if(canInviteMembers(snapshot)) {
            renderSmallText(graphics, Component.translatable("screen.brivibex.house.invite_player"), contentTextX(), dashboardY(INVITE_LABEL_Y), INVITE_LABEL_SCALE, 0xffffffff);
        }
        int memberListY = memberListY(snapshot);
        renderSmallText(graphics, Component.translatable("screen.brivibex.house.members"), contentTextX(), memberListY - 14, MEMBER_TEXT_SCALE, 0xffffffff);
        // The member count or list height can shrink between snapshots, so the offset is clamped
        // before the visible slice is computed.
        clampMemberScroll(snapshot);
        int visibleRows = memberVisibleRowCount();
        // Rows are drawn in sortedMembers order, the same order memberAt uses to resolve clicks.
        List<HouseSnapshotS2CPacket.MemberView> members = sortedMembers(snapshot);
        int endIndex = Math.min(members.size(), memberScrollOffset + visibleRows);
        int y = memberListY;
        for(int index = memberScrollOffset; index < endIndex; index++) {
            HouseSnapshotS2CPacket.MemberView member = members.get(index);
            renderMemberRow(graphics, snapshot, member, y);
            y += MEMBER_ROW_HEIGHT;
        }
        renderMemberScrollbar(graphics, snapshot, visibleRows);
        if(memberContextMenuOpen) {
            renderMemberContextMenu(graphics);
        }
        renderHouseMap(graphics, snapshot, mouseX, mouseY);
    }

    /**
     * Repositions titleBox and the save/cancel buttons around the screen centre every frame,
     * overriding the dashboard placement; updateControls only restores positions in the no-house
     * case.
     */
    private void renderTitleEditor(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot) {
        graphics.centeredText(font, Component.translatable("screen.brivibex.house.edit_title"), width / 2, TITLE_EDITOR_HEADING_Y, 0xffffffff);
        int titleFieldX = width / 2 - 112;
        Component titleLabel = Component.translatable("screen.brivibex.house.title_plain");
        graphics.text(font, titleLabel, titleFieldX - font.width(titleLabel) - TITLE_EDITOR_LABEL_GAP, (height / 2) - 6, 0xffffffff);
        titleBox.setX(titleFieldX);
        titleBox.setY(height / 2 - 12);
        titleBox.setWidth(224);
        createOrSaveTitleButton.setX(width / 2 - 48);
        createOrSaveTitleButton.setY(height - 46 - TITLE_EDITOR_BUTTON_RAISE);
        createOrSaveTitleButton.setWidth(88);
        cancelTitleEditButton.setX(width / 2 + 48);
        cancelTitleEditButton.setY(height - 46 - TITLE_EDITOR_BUTTON_RAISE);
        cancelTitleEditButton.setWidth(90);
    }

    /**
     * Drawn only when rows overflow, which also guarantees maxScroll is at least 1 for the
     * division. Example: track 110, 10 visible of 20: thumb = max(12, 55) = 55, travel 55, offset
     * 5 of 10 gives thumbY = trackY + 27.
     */
    private void renderMemberScrollbar(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, int visibleRows) {
        int totalRows = snapshot.members().size();
        if(totalRows <= visibleRows || visibleRows <= 0) {
            return;
        }

        int trackX = leftPanelRightX() - MEMBER_SCROLLBAR_WIDTH - 8;
        int trackY = memberListY(snapshot);
        int trackHeight = memberListHeight();
        int thumbHeight = Math.max(12, trackHeight * visibleRows / totalRows);
        int maxScroll = maxMemberScroll(snapshot);
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + thumbTravel * memberScrollOffset / maxScroll;
        graphics.fill(trackX, trackY, trackX + MEMBER_SCROLLBAR_WIDTH, trackY + trackHeight, 0x66374151);
        graphics.fill(trackX, thumbY, trackX + MEMBER_SCROLLBAR_WIDTH, thumbY + thumbHeight, 0xffe5e7eb);
    }

    /**
     * The owner row gets a crown and captains get crossed swords, both in the icon cell. Pending
     * invites are greyed and carry the translated suffix.
     */
    private void renderMemberRow(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, HouseSnapshotS2CPacket.MemberView member, int y) {
        boolean owner = member.uuid().equals(snapshot.ownerUuid());
        if(owner) {
            renderSmallCenteredText(graphics, Component.literal("♛"), memberIconCenterX(), y - 3, MEMBER_ICON_SCALE, 0xffffd166);
        } else if(member.captain()) {
            renderSmallCenteredText(graphics, Component.literal("⚔"), memberIconCenterX(), y - 3, MEMBER_ICON_SCALE, 0xffbfd7ff);
        }
        String suffix = member.pendingInvite() ? Component.translatable("screen.brivibex.house.invited_suffix").getString() : "";
        int color = member.pendingInvite() ? 0xff8b94a5 : 0xffe5e7eb;
        renderSmallText(graphics, Component.literal(member.name() + suffix), memberNameX(), y, MEMBER_TEXT_SCALE, color);
    }

    /**
     * Grid cell size is (height - 130) / 16 clamped to 6..12, so height 270 gives 8 and a 128 px
     * grid. Swatches run down the right side at a 14 px pitch.
     */
    private void renderCrestEditor(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        crestX = width / 2 - 100;
        crestY = 52;
        crestScale = Math.max(6, Math.min(12, (height - 130) / 16));
        graphics.centeredText(font, Component.translatable("screen.brivibex.house.crest_editor"), width / 2, 34, 0xffffffff);
        drawCrestPixels(graphics, crestDraft, crestX, crestY, crestScale);

        int paletteX = crestX + 16 * crestScale + 20;
        // Palette index 0 gets no swatch; it is applied only by erasing.
        for(int i = 1; i < HouseCrest.PALETTE.length; i++) {
            int y = crestY + (i - 1) * 14;
            graphics.fill(paletteX, y, paletteX + 12, y + 12, 0xff000000);
            graphics.fill(paletteX + 1, y + 1, paletteX + 11, y + 11, HouseCrest.PALETTE[i]);
            if(i == selectedPalette) {
                graphics.text(font, Component.literal("<"), paletteX + 16, y + 2, 0xffffffff);
            }
        }
        graphics.text(font, Component.translatable("screen.brivibex.house.crest_help"), crestX, crestY + 16 * crestScale + 8, 0xffe5e7eb);
    }

    private void renderCrest(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, int x, int y, int scale) {
        byte[] pixels = currentCrest(snapshot);
        drawCrestPixels(graphics, pixels, x, y, scale);
    }

    /**
     * Header rows all hang off headerBaseY plus fixed offsets, so moving HEADER_BASE_Y shifts the
     * crest, title, delete button and help line together.
     */
    private int crestPreviewX(HouseSnapshotS2CPacket snapshot) {
        return headerGroupX(snapshot);
    }

    private int crestLabelY() {
        return headerBaseY() + CREST_LABEL_OFFSET_Y;
    }

    private int crestPreviewY() {
        return headerBaseY() + CREST_PREVIEW_OFFSET_Y;
    }

    private int titleTextY() {
        return headerBaseY() + TITLE_TEXT_OFFSET_Y;
    }

    private int deleteHouseButtonY() {
        return headerBaseY() + DELETE_BUTTON_OFFSET_Y;
    }

    private int headerHelpY() {
        return headerBaseY() + HEADER_HELP_OFFSET_Y;
    }

    private int headerBaseY() {
        return headerY(HEADER_BASE_Y);
    }

    /**
     * Converts a dashboard reference y into screen y, including the -45 dashboard shift.
     */
    private int dashboardY(int baseY) {
        return contentY(baseY + DASHBOARD_CONTENT_OFFSET_Y);
    }

    /**
     * Screen y that lies bottomMargin reference pixels above the bottom of the reference area. For
     * 16 this is contentY(236 - 16 - 45) = contentY(175).
     */
    private int dashboardBottomY(int bottomMargin) {
        return contentY(REFERENCE_SCREEN_HEIGHT - bottomMargin + DASHBOARD_CONTENT_OFFSET_Y);
    }

    /**
     * Centres the 420-wide reference layout horizontally; contentY does the same vertically with
     * 236.
     */
    private int contentX(int referenceX) {
        return width / 2 + referenceX - REFERENCE_SCREEN_WIDTH / 2;
    }

    private int contentY(int referenceY) {
        return height / 2 + referenceY - REFERENCE_SCREEN_HEIGHT / 2;
    }

    private int contentTextX() {
        return contentX(CONTENT_TEXT_X);
    }

    private int memberIconX() {
        return contentTextX();
    }

    private int memberIconCenterX() {
        return memberIconX() + MEMBER_ICON_CELL_WIDTH / 2;
    }

    private int memberNameX() {
        return memberIconX() + MEMBER_ICON_CELL_WIDTH + MEMBER_NAME_CELL_GAP;
    }

    /**
     * Same mapping as contentX; headerY, by contrast, keeps the header anchored to the top edge
     * instead of centring it.
     */
    private int headerX(int referenceX) {
        return width / 2 + referenceX - REFERENCE_SCREEN_WIDTH / 2;
    }

    private int headerY(int referenceY) {
        return referenceY;
    }

    /**
     * Reference x 210 is the screen centre. The left panel ends 12 px before it, and the map
     * section starts 12 px after it.
     */
    private int contentDividerX() {
        return contentX(REFERENCE_SCREEN_WIDTH / 2);
    }

    private int leftPanelRightX() {
        return contentDividerX() - CONTENT_SECTION_GAP / 2;
    }

    private int mapSectionX() {
        return contentDividerX() + CONTENT_SECTION_GAP / 2;
    }

    /**
     * Width available for left-panel controls, kept in 80..220. At width 480: 228 - 114 - 16 = 98,
     * which leaves inviteBoxWidth = max(60, 98 - 58 - 6) = 60.
     */
    private int leftControlWidth() {
        return Math.max(80, Math.min(220, leftPanelRightX() - contentTextX() - 16));
    }

    private int bottomActionButtonWidth() {
        return BOTTOM_ACTION_BUTTON_WIDTH;
    }

    private int inviteBoxWidth() {
        return Math.max(60, leftControlWidth() - INVITE_BUTTON_WIDTH - INVITE_CONTROL_GAP);
    }

    /**
     * Left edge used for the header hint text. The title is centred in the slot when it fits;
     * otherwise this is the slot's left edge. With slot 207..273, a 40 px title starts at 220.
     */
    private int titleTextX(HouseSnapshotS2CPacket snapshot) {
        Component titleText = Component.translatable("screen.brivibex.house.title_label", snapshot.title());
        int titleWidth = font.width(titleText);
        int leftBound = crestPreviewX(snapshot) + 16 + HEADER_CREST_TO_TITLE_GAP;
        int rightBound = deleteHouseButtonX(snapshot) - HEADER_TITLE_TO_DELETE_GAP;
        return leftBound + Math.max(0, rightBound - leftBound - titleWidth) / 2;
    }

    /**
     * The title is centred in the slot between the crest and the delete button and shrunk to fit,
     * but never below 0.60. For a 66 px slot and a 100 px title, the scale is max(0.6, 0.66) =
     * 0.66.
     */
    private void renderHeaderTitle(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, Component titleText) {
        int leftBound = crestPreviewX(snapshot) + 16 + HEADER_CREST_TO_TITLE_GAP;
        int rightBound = deleteHouseButtonX(snapshot) - HEADER_TITLE_TO_DELETE_GAP;
        int slotWidth = Math.max(1, rightBound - leftBound);
        int titleWidth = font.width(titleText);
        // Shrinks long titles to fit between the crest and the delete button.
        float scale = titleWidth <= slotWidth ? 1.0F : Math.max(HEADER_TITLE_MIN_SCALE, slotWidth / (float) titleWidth);
        int centerX = leftBound + slotWidth / 2;
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, titleTextY());
        graphics.pose().scale(scale, scale);
        graphics.text(font, titleText, -titleWidth / 2, 0, 0xffffffff);
        graphics.pose().popMatrix();
    }

    /**
     * With the group at 179 (width 480), the delete button sits at 179 + 32 + 12 + 50 + 12 = 285.
     */
    private int deleteHouseButtonX(HouseSnapshotS2CPacket snapshot) {
        int crestWidth = 16 * HEADER_CREST_LAYOUT_SCALE;
        return headerGroupX(snapshot) + crestWidth + HEADER_CREST_TO_TITLE_GAP + HEADER_TITLE_SLOT_WIDTH + HEADER_TITLE_TO_DELETE_GAP;
    }

    /**
     * The header group is anchored at reference x 149 but kept at least 28 px from the left edge
     * on narrow screens.
     */
    private int headerGroupX(HouseSnapshotS2CPacket snapshot) {
        int centeredX = headerX(HEADER_GROUP_X);
        return Math.max(HEADER_GROUP_MIN_INSET, centeredX);
    }

    private void drawCrestPixels(GuiGraphicsExtractor graphics, byte[] pixels, int x, int y, int scale) {
        CrestRenderer.draw(graphics, pixels, x, y, scale);
    }

    /**
     * Layer order: black border, terrain, claim tints with crests, player icons, hovered-chunk
     * outline, labels, stats, and the context menu last so it is on top.
     */
    private void renderHouseMap(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, int mouseX, int mouseY) {
        graphics.fill(mapX - 1, mapY - 1, mapX + mapWidth + 1, mapY + mapHeight + 1, 0xff000000);
        renderWorldMap(graphics);
        renderMapClaims(graphics, snapshot, mouseX, mouseY);
        renderMapPlayers(graphics, snapshot, mouseX, mouseY);
        renderHoveredChunk(graphics, snapshot, mouseX, mouseY);
        graphics.text(font, Component.translatable("screen.brivibex.house.claims_map"), mapX, mapY - 14, 0xffffffff);
        renderSmallText(graphics, Component.translatable("screen.brivibex.house.map_help_line_1"), mapX + 56, mapY - 16, MAP_HELP_SCALE, 0xffaaaaaa);
        renderSmallText(graphics, Component.translatable("screen.brivibex.house.map_help_line_2"), mapX + 56, mapY - 9, MAP_HELP_SCALE, 0xffaaaaaa);
        renderMapStats(graphics, snapshot);
        if(contextMenuOpen) {
            renderContextMenu(graphics, snapshot);
        }
    }

    /**
     * Claims used are counted from this house's map entry. Respec points are capped at their
     * maximum for display. Owners also see bought slots placed after the scaled claims text.
     */
    private void renderMapStats(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot) {
        int used = currentHouseClaimCount(snapshot);
        int capacity = snapshot.claimCapacity();
        int respecMaxPoints = snapshot.respecMaxPoints();
        int respecPoints = Math.min(snapshot.respecPoints(), respecMaxPoints);
        int y = mapY + mapHeight + 10;
        Component claimsText = Component.translatable("screen.brivibex.house.claims_count", used, capacity);
        renderSmallText(graphics, claimsText, mapX, y, MAP_PRIMARY_STAT_SCALE, 0xffe5e7eb);
        renderSmallText(graphics, Component.translatable("screen.brivibex.house.respec_points", respecPoints, respecMaxPoints), mapX, y + 9, MAP_PRIMARY_STAT_SCALE, 0xffe5e7eb);
        if(isOwner(snapshot)) {
            int boughtSlotsX = mapX + Math.round(font.width(claimsText) * MAP_PRIMARY_STAT_SCALE) + 12;
            renderSmallText(graphics, Component.translatable("screen.brivibex.house.bought_slots", snapshot.extraClaimSlots()), boughtSlotsX, y, MAP_PRIMARY_STAT_SCALE, 0xffe5e7eb);
        }
    }

    /**
     * Without a level the map is a flat grey box. Otherwise cached tiles are drawn row by row, and
     * the last column and row are clipped to the map edge; a 134 px width gives 34 tiles, the last
     * one only 2 px wide.
     */
    private void renderWorldMap(GuiGraphicsExtractor graphics) {
        if(minecraft == null || minecraft.level == null) {
            graphics.fill(mapX, mapY, mapX + mapWidth, mapY + mapHeight, 0xff808080);
            return;
        }

        refreshMapCacheIfNeeded();
        int index = 0;
        for(int tileY = 0; tileY < cachedTileRows; tileY++) {
            for(int tileX = 0; tileX < cachedTileColumns; tileX++) {
                int x1 = mapX + tileX * MAP_TILE_SIZE;
                int y1 = mapY + tileY * MAP_TILE_SIZE;
                int x2 = Math.min(mapX + mapWidth, x1 + MAP_TILE_SIZE);
                int y2 = Math.min(mapY + mapHeight, y1 + MAP_TILE_SIZE);
                graphics.fill(x1, y1, x2, y2, cachedTileColors[index++]);
            }
        }
    }

    /**
     * Each claimed chunk is projected to screen and clipped to the map. The crest and title are
     * drawn at the mean centre of the claims that were drawn. The tooltip goes to the last claim
     * under the mouse.
     */
    private void renderMapClaims(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, int mouseX, int mouseY) {
        HouseSnapshotS2CPacket.MapHouseView hoveredHouse = null;
        for(HouseSnapshotS2CPacket.MapHouseView house : snapshot.mapHouses()) {
            // Keeps the house colour's RGB and forces alpha to 0x66, so terrain shows through the
            // tint.
            int tint = 0x66000000 | house.dominantColor() & 0x00ffffff;
            long totalWorldX = 0L;
            long totalWorldZ = 0L;
            int visibleClaims = 0;
            for(HouseSnapshotS2CPacket.ClaimView claim : house.claims()) {
                int minWorldX = claim.chunkX() * 16;
                int minWorldZ = claim.chunkZ() * 16;
                int maxWorldX = minWorldX + 16;
                int maxWorldZ = minWorldZ + 16;
                int x1 = worldToMapX(minWorldX);
                int y1 = worldToMapZ(minWorldZ);
                int x2 = worldToMapX(maxWorldX);
                int y2 = worldToMapZ(maxWorldZ);
                // min/max put the corners in order whatever direction the transform maps axes,
                // then everything is clipped to the map rectangle.
                int left = Math.max(mapX, Math.min(x1, x2));
                int right = Math.min(mapX + mapWidth, Math.max(x1, x2));
                int top = Math.max(mapY, Math.min(y1, y2));
                int bottom = Math.min(mapY + mapHeight, Math.max(y1, y2));
                // When zoomed out too far for the chunk to cover a pixel, draw a small marker at its center.
                if(right <= left || bottom <= top) {
                    int centerX = worldToMapX(minWorldX + 8.0D);
                    int centerY = worldToMapZ(minWorldZ + 8.0D);
                    if(isInsideMap(centerX, centerY) == false) {
                        continue;
                    }
                    left = centerX - 2;
                    right = centerX + 3;
                    top = centerY - 2;
                    bottom = centerY + 3;
                }
                // Ensures at least a 1x1 fill even when rounding collapses the rectangle.
                graphics.fill(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom), tint);
                totalWorldX += minWorldX + 8L;
                totalWorldZ += minWorldZ + 8L;
                visibleClaims++;
                if(mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom) {
                    hoveredHouse = house;
                }
            }
            // The centre uses only drawn claims, so a house partly off-screen has its label placed
            // among its visible chunks.
            if(visibleClaims > 0) {
                int centerX = worldToMapX(totalWorldX / (double) visibleClaims);
                int centerY = worldToMapZ(totalWorldZ / (double) visibleClaims);
                drawCrestPixels(graphics, house.crestPixels(), centerX - 8, centerY - 8, 1);
                graphics.text(font, house.title(), centerX + 10, centerY - 4, 0xffffffff);
            }
        }
        if(hoveredHouse != null) {
            graphics.text(font, Component.translatable("screen.brivibex.house.map_house_tooltip", hoveredHouse.title(), hoveredHouse.claims().size()), mouseX + 8, mouseY + 8, 0xffffffff);
        }
    }

    /**
     * Players outside the map are skipped. A player within 7 px of the cursor gets a name label 20
     * px below it, leaving room for a house tooltip 8 px below.
     */
    private void renderMapPlayers(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, int mouseX, int mouseY) {
        HouseSnapshotS2CPacket.MapPlayerView hoveredPlayer = null;
        for(HouseSnapshotS2CPacket.MapPlayerView player : snapshot.mapPlayers()) {
            int x = worldToMapX(player.blockX());
            int y = worldToMapZ(player.blockZ());
            if(isInsideMap(x, y) == false) {
                continue;
            }
            boolean self = player.uuid().equals(snapshot.playerUuid());
            renderPlayerIcon(graphics, x, y, player.yaw(), self);
            if(Math.abs(mouseX - x) <= 7 && Math.abs(mouseY - y) <= 7) {
                hoveredPlayer = player;
            }
        }
        if(hoveredPlayer != null) {
            graphics.text(font, Component.literal(hoveredPlayer.name()), mouseX + 8, mouseY + 20, 0xffffffff);
        }
    }

    /**
     * Rotates the arrow texture by yaw + 180 degrees about the player's screen position. The local
     * player is larger (18 px) and yellow; others are 15 px and cyan.
     */
    private void renderPlayerIcon(GuiGraphicsExtractor graphics, int x, int y, float yaw, boolean self) {
        int size = self ? 18 : 15;
        int half = size / 2;
        int tint = self ? 0xfffff176 : 0xff67e8f9;
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().rotate((float) Math.toRadians(yaw + 180.0F));
        graphics.blit(RenderPipelines.GUI_TEXTURED, PLAYER_ICON_TEXTURE, -half, -half, 0.0F, 0.0F, size, size, 24, 24, 24, 24, tint);
        graphics.pose().popMatrix();
    }

    /**
     * Outlines the chunk under the cursor and prints its coordinates and owner below the map. When
     * the chunk is too small to see, a 7x7 box around the cursor is used instead.
     */
    private void renderHoveredChunk(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot, int mouseX, int mouseY) {
        if(isInsideMap(mouseX, mouseY) == false) {
            return;
        }
        int chunkX = screenToChunkX(mouseX);
        int chunkZ = screenToChunkZ(mouseY);
        int left = worldToMapX(chunkX * 16);
        int top = worldToMapZ(chunkZ * 16);
        int right = worldToMapX(chunkX * 16 + 16);
        int bottom = worldToMapZ(chunkZ * 16 + 16);
        int minX = Math.max(mapX, Math.min(left, right));
        int maxX = Math.min(mapX + mapWidth, Math.max(left, right));
        int minY = Math.max(mapY, Math.min(top, bottom));
        int maxY = Math.min(mapY + mapHeight, Math.max(top, bottom));
        if(maxX <= minX || maxY <= minY) {
            minX = mouseX - 3;
            maxX = mouseX + 4;
            minY = mouseY - 3;
            maxY = mouseY + 4;
        }
        graphics.fill(minX, minY, maxX, minY + 1, 0xffffffff);
        graphics.fill(minX, maxY - 1, maxX, maxY, 0xffffffff);
        graphics.fill(minX, minY, minX + 1, maxY, 0xffffffff);
        graphics.fill(maxX - 1, minY, maxX, maxY, 0xffffffff);
        HouseSnapshotS2CPacket.MapHouseView owner = houseOwningChunk(snapshot, chunkX, chunkZ);
        Component ownerText = owner == null ? Component.translatable("screen.brivibex.house.unclaimed") : Component.literal(owner.title());
        graphics.text(font, Component.translatable("screen.brivibex.house.chunk_owner", chunkX, chunkZ, ownerText), mapX, mapY + mapHeight + 6, 0xffe5e7eb);
    }

    /**
     * The menu is kept on screen, and the clamped position is written back so
     * handleContextMenuClick tests the same box. Its single label mirrors the decision in
     * handleContextMenuClick: claim, unclaim, or a greyed info text.
     */
    private void renderContextMenu(GuiGraphicsExtractor graphics, HouseSnapshotS2CPacket snapshot) {
        int menuHeight = CONTEXT_MENU_ITEM_HEIGHT + 8;
        int x = Math.min(contextMenuX, width - CONTEXT_MENU_WIDTH - 4);
        int y = Math.min(contextMenuY, height - menuHeight - 4);
        contextMenuX = x;
        contextMenuY = y;
        graphics.fill(x, y, x + CONTEXT_MENU_WIDTH, y + menuHeight, 0xee111827);
        graphics.fill(x, y, x + CONTEXT_MENU_WIDTH, y + 1, 0xffffffff);
        graphics.fill(x, y + menuHeight - 1, x + CONTEXT_MENU_WIDTH, y + menuHeight, 0xffffffff);
        graphics.fill(x, y, x + 1, y + menuHeight, 0xffffffff);
        graphics.fill(x + CONTEXT_MENU_WIDTH - 1, y, x + CONTEXT_MENU_WIDTH, y + menuHeight, 0xffffffff);

        HouseSnapshotS2CPacket.MapHouseView owner = houseOwningChunk(snapshot, contextChunkX, contextChunkZ);
        int color = 0xffffffff;
        boolean playerIsOwner = isOwner(snapshot);
        String action;
        if(owner == null && playerIsOwner) {
            action = "screen.brivibex.house.claim";
        } else if(owner != null && owner.houseId().equals(snapshot.houseId()) && playerIsOwner) {
            action = "screen.brivibex.house.unclaim";
        } else {
            action = owner == null ? "screen.brivibex.house.owner_only" : "screen.brivibex.house.claimed";
            color = 0xffaaaaaa;
        }
        graphics.text(font, Component.translatable(action), x + 8, y + 7, color);
    }

    /**
     * Menu items are stacked 18 px apart: reinvite and cancel for pending invites; otherwise kick,
     * plus captain toggle and promote for owners. memberContextMenuHeight must agree with this
     * count.
     */
    private void renderMemberContextMenu(GuiGraphicsExtractor graphics) {
        if(memberContextTarget == null) {
            return;
        }

        int menuHeight = memberContextMenuHeight();
        int x = Math.min(memberContextMenuX, width - MEMBER_MENU_WIDTH - 4);
        int y = Math.min(memberContextMenuY, height - menuHeight - 4);
        memberContextMenuX = x;
        memberContextMenuY = y;
        graphics.fill(x, y, x + MEMBER_MENU_WIDTH, y + menuHeight, 0xee111827);
        graphics.fill(x, y, x + MEMBER_MENU_WIDTH, y + 1, 0xffffffff);
        graphics.fill(x, y + menuHeight - 1, x + MEMBER_MENU_WIDTH, y + menuHeight, 0xffffffff);
        graphics.fill(x, y, x + 1, y + menuHeight, 0xffffffff);
        graphics.fill(x + MEMBER_MENU_WIDTH - 1, y, x + MEMBER_MENU_WIDTH, y + menuHeight, 0xffffffff);
        if(memberContextTarget.pendingInvite()) {
            graphics.text(font, Component.translatable("screen.brivibex.house.reinvite"), x + 8, y + 7, 0xffffffff);
            graphics.text(font, Component.translatable("screen.brivibex.house.cancel_invite"), x + 8, y + 7 + CONTEXT_MENU_ITEM_HEIGHT, 0xffffffff);
        } else {
            graphics.text(font, Component.translatable("screen.brivibex.house.kick"), x + 8, y + 7, 0xffffffff);
            HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
            if(snapshot != null && isOwner(snapshot)) {
                String captainAction = memberContextTarget.captain() ? "screen.brivibex.house.demote_captain" : "screen.brivibex.house.promote_captain";
                graphics.text(font, Component.translatable(captainAction), x + 8, y + 7 + CONTEXT_MENU_ITEM_HEIGHT, 0xffffffff);
                graphics.text(font, Component.translatable("screen.brivibex.house.promote"), x + 8, y + 7 + CONTEXT_MENU_ITEM_HEIGHT * 2, 0xffffffff);
            }
        }
    }

    /**
     * Handlers are checked in a fixed order and the first that consumes the click wins: palette,
     * crest painting, title double-click, member menu, member right-click, map right-click, chunk
     * menu, map drag, crest double-click, and finally the default widget handling.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean buttonDown) {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        // Swatch picks are tested before painting, because the swatches lie outside the grid and
        // must not fall through to other handlers.
        if(crestEditorOpen && click.button() == 0) {
            int palette = paletteAt((int) click.x(), (int) click.y());
            if(palette > 0) {
                selectedPalette = palette;
                return true;
            }
        }
        // Left click paints with the selected color, any other button erases.
        if(crestEditorOpen && isInsideCrestEditor((int) click.x(), (int) click.y())) {
            paintCrest((int) click.x(), (int) click.y(), click.button() == 0 ? selectedPalette : 0);
            return true;
        }
        // A first click only records the time and falls through; a second click within 350 ms
        // opens the title editor.
        if(crestEditorOpen == false && titleEditorOpen == false && snapshot != null && snapshot.hasHouse() && isOwner(snapshot) && click.button() == 0 && isOverTitle(snapshot, (int) click.x(), (int) click.y())) {
            long now = System.currentTimeMillis();
            if(now - lastTitleClickAt <= DOUBLE_CLICK_MS) {
                openTitleEditor(snapshot);
                return true;
            }
            lastTitleClickAt = now;
        }
        // A click while the member menu is open either hits an item or closes the menu, and
        // processing then continues with the same click.
        if(crestEditorOpen == false && memberContextMenuOpen) {
            if(click.button() == 0 && handleMemberContextMenuClick((int) click.x(), (int) click.y())) {
                return true;
            }
            memberContextMenuOpen = false;
        }
        // Right-clicking a member row opens the member menu only for owners and captains, and only
        // for members canOpenMemberContext allows.
        if(crestEditorOpen == false && titleEditorOpen == false && snapshot != null && snapshot.hasHouse() && canManageMembers(snapshot) && click.button() == 1) {
            HouseSnapshotS2CPacket.MemberView member = memberAt(snapshot, (int) click.x(), (int) click.y());
            if(member != null && canOpenMemberContext(snapshot, member)) {
                openMemberContextMenu(member, (int) click.x(), (int) click.y());
                return true;
            }
        }
        // Right-click inside the map opens the chunk menu at the cursor, replacing any menu
        // already open.
        if(crestEditorOpen == false && titleEditorOpen == false && snapshot != null && snapshot.hasHouse() && click.button() == 1 && isInsideMap((int) click.x(), (int) click.y())) {
            openContextMenu((int) click.x(), (int) click.y());
            return true;
        }
        if(crestEditorOpen == false && contextMenuOpen) {
            if(click.button() == 0 && handleContextMenuClick(snapshot, (int) click.x(), (int) click.y())) {
                return true;
            }
            contextMenuOpen = false;
        }
        // Left press inside the map starts a drag and closes the chunk menu; because this runs
        // before the default handling, widgets overlapping the map would not get the press.
        if(crestEditorOpen == false && titleEditorOpen == false && click.button() == 0 && isInsideMap((int) click.x(), (int) click.y())) {
            draggingMap = true;
            contextMenuOpen = false;
            setDragging(true);
            return true;
        }
        if(titleEditorOpen == false && snapshot != null && snapshot.hasHouse() && isOwner(snapshot) && isOverCrest((int) click.x(), (int) click.y(), crestPreviewX(snapshot), crestPreviewY(), HEADER_CREST_SCALE)) {
            long now = System.currentTimeMillis();
            if(now - lastCrestClickAt <= DOUBLE_CLICK_MS) {
                openCrestEditor(snapshot);
                return true;
            }
            lastCrestClickAt = now;
        }
        return super.mouseClicked(click, buttonDown);
    }

    /**
     * Each drag step pans by the raw screen delta, then re-applies the bounds and drops the tile
     * cache so terrain is resampled.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dragX, double dragY) {
        if(draggingMap && click.button() == 0) {
            if(dragX != 0.0D || dragY != 0.0D) {
                mapTransform.panByScreenDelta(dragX, dragY);
                constrainMapToBounds();
                invalidateMapCache();
            }
            return true;
        }
        return super.mouseDragged(click, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if(draggingMap && click.button() == 0) {
            draggingMap = false;
            setDragging(false);
            return true;
        }
        return super.mouseReleased(click);
    }

    /**
     * Over the member list, each scroll notch moves one row: a positive amount lowers the offset.
     * Over the map, it zooms around the cursor. Anywhere else, or in an editor, it is passed on to
     * the default handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        if(crestEditorOpen == false && titleEditorOpen == false && snapshot != null && snapshot.hasHouse() && isInsideMemberList((int) mouseX, (int) mouseY)) {
            memberScrollOffset -= verticalAmount > 0.0D ? 1 : -1;
            clampMemberScroll(snapshot);
            return true;
        }

        if(crestEditorOpen || titleEditorOpen || isInsideMap((int) mouseX, (int) mouseY) == false) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        double zoomFactor = verticalAmount > 0.0D ? ZOOM_IN_FACTOR : ZOOM_OUT_FACTOR;
        // Zooming past the 1 block-per-pixel floor is undone by a second zoom with the ratio. From
        // 1.0, one step gives 0.8, and a factor of 1.25 returns it to 1.0. The 512 ceiling is
        // enforced in constrainMapToBounds.
        mapTransform.zoomAt(zoomFactor, mouseX, mouseY, mapX, mapY, mapWidth, mapHeight);
        if(mapTransform.blocksPerScreenPixel() < MIN_BLOCKS_PER_PIXEL) {
            mapTransform.zoomAt(MIN_BLOCKS_PER_PIXEL / mapTransform.blocksPerScreenPixel(), mouseX, mouseY, mapX, mapY, mapWidth, mapHeight);
        }
        constrainMapToBounds();
        invalidateMapCache();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The draft is normalised first and an invalid title becomes a local error. With a house the
     * title is updated and the editor closed; without one a house is created with that title.
     */
    private void submitTitle() {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        Optional<String> title = HouseState.normalizeTitle(titleDraft);
        if(title.isEmpty()) {
            HouseClientData.setLastError(Component.translatable("message.brivibex.house.title_invalid"));
            return;
        }
        if(snapshot != null && snapshot.hasHouse()) {
            ClientPlayNetworking.send(new HouseUpdateTitleC2SPacket(title.get()));
            closeTitleEditor();
        } else {
            ClientPlayNetworking.send(new HouseCreateC2SPacket(title.get()));
        }
    }

    /**
     * Runs every frame before drawing. It syncs the title draft, derives the role flags, and sets
     * visibility, position and enabled state for every widget from the snapshot and the two editor
     * flags.
     */
    private void updateControls(HouseSnapshotS2CPacket snapshot) {
        syncTitleDraft(snapshot);
        boolean hasHouse = snapshot != null && snapshot.hasHouse();
        boolean owner = hasHouse && isOwner(snapshot);
        boolean captain = hasHouse && isCaptain(snapshot, snapshot.playerUuid());
        boolean canInvite = owner || captain;
        // If the player is no longer owner in the latest snapshot, the title editor is closed.
        if(titleEditorOpen && owner == false) {
            titleEditorOpen = false;
        }
        boolean editingTitle = hasHouse && owner && titleEditorOpen;
        boolean creatingHouse = snapshot != null && hasHouse == false;
        // titleBox is shown both for creating a house and for editing its title; only the create
        // layout is set here, and renderTitleEditor places it for editing.
        titleBox.setVisible((creatingHouse || editingTitle) && crestEditorOpen == false);
        titleBox.setEditable(creatingHouse || editingTitle);
        if(creatingHouse) {
            titleBox.setX(contentX(TITLE_BOX_X));
            titleBox.setY(contentY(34));
            titleBox.setWidth(TITLE_BOX_WIDTH);
            createOrSaveTitleButton.setX(contentX(312));
            createOrSaveTitleButton.setY(contentY(34));
            createOrSaveTitleButton.setWidth(92);
        }
        inviteBox.setVisible(hasHouse && canInvite && crestEditorOpen == false && titleEditorOpen == false);
        inviteBox.setX(contentTextX());
        inviteBox.setY(dashboardY(INVITE_CONTROL_Y));
        inviteBox.setWidth(inviteBoxWidth());
        createOrSaveTitleButton.visible = (creatingHouse || editingTitle) && crestEditorOpen == false;
        // Save/create is enabled only once a snapshot exists and the draft passes
        // HouseState.normalizeTitle.
        createOrSaveTitleButton.active = snapshot != null && HouseState.normalizeTitle(titleDraft).isPresent();
        createOrSaveTitleButton.setMessage(Component.translatable(hasHouse ? "screen.brivibex.common.save" : "screen.brivibex.house.create"));
        deleteHouseButton.visible = hasHouse && crestEditorOpen == false && titleEditorOpen == false;
        cancelTitleEditButton.visible = editingTitle && crestEditorOpen == false;
        inviteButton.visible = hasHouse && canInvite && crestEditorOpen == false && titleEditorOpen == false;
        // The invite button follows the box's current width plus the fixed gap, so the two stay
        // side by side as the box resizes.
        inviteButton.setX(contentTextX() + inviteBox.getWidth() + INVITE_CONTROL_GAP);
        inviteButton.setY(dashboardY(INVITE_CONTROL_Y));
        inviteButton.setWidth(INVITE_BUTTON_WIDTH);
        acceptInviteButton.visible = snapshot != null && hasHouse == false && snapshot.invites().isEmpty() == false;
        declineInviteButton.visible = snapshot != null && hasHouse == false && snapshot.invites().isEmpty() == false;
        acceptInviteButton.setX(contentX(28));
        acceptInviteButton.setY(contentY(148));
        declineInviteButton.setX(contentX(144));
        declineInviteButton.setY(contentY(148));
        claimButton.visible = false;
        unclaimButton.visible = false;
        buyClaimSlotButton.visible = hasHouse && owner && crestEditorOpen == false && titleEditorOpen == false;
        teleportHomeButton.visible = hasHouse && crestEditorOpen == false && titleEditorOpen == false;
        saveCrestButton.visible = crestEditorOpen;
        closeCrestButton.visible = crestEditorOpen;
        if(crestEditorOpen) {
            int closeY = height - 46 - CREST_EDITOR_BUTTON_RAISE;
            int buttonX = width / 2 + 36;
            saveCrestButton.setX(buttonX);
            saveCrestButton.setY(closeY - saveCrestButton.getHeight() - CREST_EDITOR_BUTTON_GAP);
            saveCrestButton.setWidth(CREST_EDITOR_BUTTON_WIDTH);
            closeCrestButton.setX(buttonX);
            closeCrestButton.setY(closeY);
            closeCrestButton.setWidth(CREST_EDITOR_BUTTON_WIDTH);
        }
        if(snapshot != null) {
            if(hasHouse) {
                deleteHouseButton.setX(deleteHouseButtonX(snapshot));
                deleteHouseButton.setY(deleteHouseButtonY());
                deleteHouseButton.setWidth(DELETE_BUTTON_SIZE);
                deleteHouseButton.setHeight(DELETE_BUTTON_SIZE);
            }
            int used = currentHouseClaimCount(snapshot);
            int capacity = snapshot.claimCapacity();
            claimButton.active = hasHouse && snapshot.currentChunkClaimed() == false && used < capacity;
            unclaimButton.active = owner && snapshot.currentChunkOwnedByPlayerHouse() && snapshot.respecPoints() > 0;
            // Buying is enabled when the stags across the player's inventory cover the price sent
            // in the snapshot.
            buyClaimSlotButton.active = hasHouse && owner && silverStagCount() >= snapshot.nextClaimSlotPrice();
            buyClaimSlotButton.setMessage(Component.translatable("screen.brivibex.house.buy_additional_claim", snapshot.nextClaimSlotPrice()));
            buyClaimSlotButton.setX(contentTextX());
            buyClaimSlotButton.setWidth(bottomActionButtonWidth());
            teleportHomeButton.active = hasHouse && snapshot.hasHouseFlag();
            teleportHomeButton.setMessage(Component.translatable("screen.brivibex.house.teleport_home"));
            teleportHomeButton.setX(contentTextX());
            teleportHomeButton.setWidth(bottomActionButtonWidth());
            // The bottom buttons stack upward from dashboardBottomY(16). For a 20 px button the
            // buy button sits 24 px above teleport, and the member list ends 8 px above the buy
            // button.
            int teleportY = dashboardBottomY(16);
            buyClaimSlotButton.setY(teleportY - buyClaimSlotButton.getHeight() - BOTTOM_BUTTON_GAP);
            teleportHomeButton.setY(teleportY);
        }
    }

    /**
     * The draft is reset to the snapshot title when the user has not typed, when the house or its
     * title changed on the server, or when the saved draft now matches the server title. Otherwise
     * unsaved typing is kept across snapshots.
     */
    private void syncTitleDraft(HouseSnapshotS2CPacket snapshot) {
        if(snapshot == null) {
            return;
        }

        String snapshotHouseId = snapshot.hasHouse() ? snapshot.houseId() : "";
        String snapshotTitle = snapshot.hasHouse() ? snapshot.title() : "";
        boolean snapshotChanged = snapshotHouseId.equals(titleSnapshotHouseId) == false || snapshotTitle.equals(titleSnapshotValue) == false;
        // Compares the normalised draft, so whitespace or other normalisation differences still
        // count as the saved title arriving.
        boolean savedDraftArrived = titleEdited && HouseState.normalizeTitle(titleDraft)
                .map(title -> title.equals(snapshotTitle))
                .orElse(false);
        titleSnapshotHouseId = snapshotHouseId;
        titleSnapshotValue = snapshotTitle;
        // Keep the user's unsaved edit unless the server-side title changed or the edit was saved.
        if(titleEdited == false || snapshotChanged || savedDraftArrived) {
            titleEdited = false;
            setTitleDraft(snapshotTitle);
        }
    }

    /**
     * Raises syncingTitleBox around setValue so the box's responder does not treat this update as
     * user typing.
     */
    private void setTitleDraft(String value) {
        titleDraft = value;
        syncingTitleBox = true;
        titleBox.setValue(value);
        syncingTitleBox = false;
    }

    /**
     * Accept and decline always act on the first invite listed; nothing is sent when there is no
     * snapshot or no invite.
     */
    private void respondToFirstInvite(boolean accept) {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        if(snapshot == null || snapshot.invites().isEmpty()) {
            return;
        }
        ClientPlayNetworking.send(new HouseInviteResponseC2SPacket(snapshot.invites().getFirst().houseId(), accept));
    }

    private boolean isOwner(HouseSnapshotS2CPacket snapshot) {
        return snapshot.ownerUuid().equals(snapshot.playerUuid());
    }

    /**
     * True only when the given UUID is listed among members with the captain flag.
     */
    private boolean isCaptain(HouseSnapshotS2CPacket snapshot, UUID playerUuid) {
        return snapshot.members().stream().anyMatch(member -> member.uuid().equals(playerUuid) && member.captain());
    }

    /**
     * Owners and captains can invite; canManageMembers applies the same rule for opening member
     * menus, and canOpenMemberContext narrows it further.
     */
    private boolean canInviteMembers(HouseSnapshotS2CPacket snapshot) {
        return isOwner(snapshot) || isCaptain(snapshot, snapshot.playerUuid());
    }

    private boolean canManageMembers(HouseSnapshotS2CPacket snapshot) {
        return isOwner(snapshot) || isCaptain(snapshot, snapshot.playerUuid());
    }

    /**
     * Sums stack counts of every inventory slot that holds a silver stag; returns 0 without a
     * player.
     */
    private int silverStagCount() {
        if(minecraft == null || minecraft.player == null) {
            return 0;
        }
        int count = 0;
        for(int i = 0; i < minecraft.player.getInventory().getContainerSize(); i++) {
            if(minecraft.player.getInventory().getItem(i).is(BriviBexItems.SILVER_STAG)) {
                count += minecraft.player.getInventory().getItem(i).getCount();
            }
        }
        return count;
    }

    /**
     * Claims are counted from this house's entry in mapHouses; 0 when that entry is missing.
     */
    private int currentHouseClaimCount(HouseSnapshotS2CPacket snapshot) {
        return snapshot.mapHouses().stream()
                .filter(house -> house.houseId().equals(snapshot.houseId()))
                .findFirst()
                .map(house -> house.claims().size())
                .orElse(0);
    }

    /**
     * Uses this house's crest from mapHouses, or a new default crest when the entry is missing.
     */
    private byte[] currentCrest(HouseSnapshotS2CPacket snapshot) {
        return snapshot.mapHouses().stream()
                .filter(house -> house.houseId().equals(snapshot.houseId()))
                .findFirst()
                .map(HouseSnapshotS2CPacket.MapHouseView::crestPixels)
                .orElseGet(() -> HouseCrest.defaultCrest().pixels());
    }

    /**
     * The hit box is the whole title slot between the crest and the delete button, from 2 px above
     * the title baseline row to 12 px below, regardless of the title's real width.
     */
    private boolean isOverTitle(HouseSnapshotS2CPacket snapshot, int mouseX, int mouseY) {
        int leftBound = crestPreviewX(snapshot) + 16 + HEADER_CREST_TO_TITLE_GAP;
        int rightBound = deleteHouseButtonX(snapshot) - HEADER_TITLE_TO_DELETE_GAP;
        return mouseX >= leftBound && mouseX <= rightBound && mouseY >= titleTextY() - 2 && mouseY <= titleTextY() + 12;
    }

    /**
     * Loads the server title into the draft and clears the edited flag, so stale typing does not
     * carry into the editor.
     */
    private void openTitleEditor(HouseSnapshotS2CPacket snapshot) {
        setTitleDraft(snapshot.title());
        titleEdited = false;
        titleEditorOpen = true;
        crestEditorOpen = false;
    }

    /**
     * Cancelling discards the edit by restoring the snapshot title before hiding the editor.
     */
    private void closeTitleEditor() {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        if(snapshot != null && snapshot.hasHouse()) {
            setTitleDraft(snapshot.title());
            titleEdited = false;
        }
        titleEditorOpen = false;
    }

    /**
     * Painting writes straight into crestDraft, which starts as this house's current crest.
     */
    private void openCrestEditor(HouseSnapshotS2CPacket snapshot) {
        crestDraft = currentCrest(snapshot);
        crestEditorOpen = true;
        titleEditorOpen = false;
    }

    /**
     * Closing, including after a save, resets the draft to the default crest; the next open
     * reloads the real crest.
     */
    private void closeCrestEditor() {
        crestDraft = HouseCrest.defaultCrest().pixels();
        crestEditorOpen = false;
    }

    /**
     * Sends the edited pixels and closes the editor without waiting for a reply.
     */
    private void saveCrestDraft() {
        ClientPlayNetworking.send(new HouseUpdateCrestC2SPacket(crestDraft));
        closeCrestEditor();
    }

    /**
     * The map fills the right section, at least 120 px in each direction. At 480x270: x = 252, y =
     * dashboardY(96) = 68, width = max(120, 386 - 252) = 134, height = max(120, 152 - 68 = 84) =
     * 120.
     */
    private void updateMapLayout() {
        mapX = mapSectionX();
        mapY = dashboardY(96);
        mapWidth = Math.max(120, contentX(356) - mapX);
        mapHeight = Math.max(120, contentY(135) - mapY);
    }

    /**
     * Pans by the gap between the map's screen centre and the player's projected position, so the
     * player lands in the middle. Without a player, the centre of the snapshot's current chunk is
     * used, so chunk 3 gives world 56.
     */
    private void centerMapOnPlayerPosition() {
        double playerWorldX;
        double playerWorldZ;
        if(minecraft != null && minecraft.player != null) {
            playerWorldX = minecraft.player.getX();
            playerWorldZ = minecraft.player.getZ();
        } else {
            HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
            if(snapshot == null) {
                return;
            }
            playerWorldX = snapshot.currentChunkX() * 16.0D + 8.0D;
            playerWorldZ = snapshot.currentChunkZ() * 16.0D + 8.0D;
        }
        if(mapWidth <= 0 || mapHeight <= 0) {
            return;
        }

        double screenCenterX = mapX + mapWidth / 2.0D;
        double screenCenterY = mapY + mapHeight / 2.0D;
        mapTransform.panByScreenDelta(screenCenterX - worldToMapX(playerWorldX), screenCenterY - worldToMapZ(playerWorldZ));
        constrainMapToBounds();
        invalidateMapCache();
        mapCenteredOnPlayer = true;
    }

    /**
     * The transform's world-bounds rule is applied first. If the scale exceeds 512, it zooms about
     * the map centre back to 512 and re-applies the bounds, because that zoom can move the view.
     */
    private void constrainMapToBounds() {
        mapTransform.constrainToWorldBounds(mapWidth, mapHeight);
        if(mapTransform.blocksPerScreenPixel() > MAX_BLOCKS_PER_PIXEL) {
            mapTransform.zoomAt(MAX_BLOCKS_PER_PIXEL / mapTransform.blocksPerScreenPixel(), mapX + mapWidth / 2.0D, mapY + mapHeight / 2.0D, mapX, mapY, mapWidth, mapHeight);
            mapTransform.constrainToWorldBounds(mapWidth, mapHeight);
        }
    }

    /**
     * Rebuilds the tile colours only when the map rectangle, tile grid, centre or scale changed.
     * Each tile samples the world at its centre pixel, clamped to the last map pixel; a 134 px map
     * gives 34 columns and the last sample sits at offset 133.
     */
    private void refreshMapCacheIfNeeded() {
        int tileColumns = Math.max(1, (int) Math.ceil(mapWidth / (double) MAP_TILE_SIZE));
        int tileRows = Math.max(1, (int) Math.ceil(mapHeight / (double) MAP_TILE_SIZE));
        if(mapCacheMatches(tileColumns, tileRows)) {
            return;
        }

        cachedTileColumns = tileColumns;
        cachedTileRows = tileRows;
        cachedTileColors = new int[tileColumns * tileRows];
        int index = 0;
        for(int tileY = 0; tileY < tileRows; tileY++) {
            for(int tileX = 0; tileX < tileColumns; tileX++) {
                double screenX = mapX + Math.min(mapWidth - 1, tileX * MAP_TILE_SIZE + MAP_TILE_SIZE / 2.0D);
                double screenY = mapY + Math.min(mapHeight - 1, tileY * MAP_TILE_SIZE + MAP_TILE_SIZE / 2.0D);
                int worldX = clampWorldToInt(mapTransform.screenToWorldX(screenX, mapX, mapWidth));
                int worldZ = clampWorldToInt(mapTransform.screenToWorldZ(screenY, mapY, mapHeight));
                cachedTileColors[index++] = terrainColorAt(worldX, worldZ);
            }
        }
        cachedMapX = mapX;
        cachedMapY = mapY;
        cachedMapWidth = mapWidth;
        cachedMapHeight = mapHeight;
        cachedCenterWorldX = mapTransform.centerWorldX();
        cachedCenterWorldZ = mapTransform.centerWorldZ();
        cachedBlocksPerScreenPixel = mapTransform.blocksPerScreenPixel();
    }

    /**
     * Every part of the key must match. Double.compare is used so exact bit-level equality of the
     * centre and scale decides reuse.
     */
    private boolean mapCacheMatches(int tileColumns, int tileRows) {
        return cachedTileColors != null
                && cachedMapX == mapX
                && cachedMapY == mapY
                && cachedMapWidth == mapWidth
                && cachedMapHeight == mapHeight
                && cachedTileColumns == tileColumns
                && cachedTileRows == tileRows
                && Double.compare(cachedCenterWorldX, mapTransform.centerWorldX()) == 0
                && Double.compare(cachedCenterWorldZ, mapTransform.centerWorldZ()) == 0
                && Double.compare(cachedBlocksPerScreenPixel, mapTransform.blocksPerScreenPixel()) == 0;
    }

    /**
     * Dropping the colour array is enough, since mapCacheMatches fails whenever it is null.
     */
    private void invalidateMapCache() {
        cachedTileColors = null;
    }

    /**
     * Returns the fallback colour for missing levels, unloaded chunks, or blocks without a map
     * colour. Otherwise it takes the topmost non-air block's normal-brightness map colour. Only
     * chunks already loaded on the client are read.
     */
    private int terrainColorAt(int worldX, int worldZ) {
        ClientLevel level = Minecraft.getInstance().level;
        if(level == null) {
            return UNLOADED_TERRAIN_COLOR;
        }

        // floorDiv keeps negative coordinates in the correct chunk: world -1 maps to chunk -1, not
        // 0.
        int chunkX = Math.floorDiv(worldX, 16);
        int chunkZ = Math.floorDiv(worldZ, 16);
        if(level.hasChunk(chunkX, chunkZ) == false) {
            return UNLOADED_TERRAIN_COLOR;
        }

        ChunkAccess chunk = level.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
        if(chunk == null) {
            return UNLOADED_TERRAIN_COLOR;
        }

        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, worldX, worldZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(worldX, surfaceY, worldZ);
        BlockState state = level.getBlockState(pos);
        // Walk down from the heightmap until a non-air block is found.
        while(state.isAir() && pos.getY() > level.getMinY()) {
            pos.move(0, -1, 0);
            state = level.getBlockState(pos);
        }

        MapColor mapColor = state.getMapColor(level, pos);
        if(mapColor == MapColor.NONE) {
            return UNLOADED_TERRAIN_COLOR;
        }
        return mapColor.calculateARGBColor(MapColor.Brightness.NORMAL);
    }

    private int worldToMapX(double worldX) {
        return mapTransform.worldToScreenX(worldX, mapX, mapWidth);
    }

    private int worldToMapZ(double worldZ) {
        return mapTransform.worldToScreenZ(worldZ, mapY, mapHeight);
    }

    /**
     * Both edges are inclusive, so the pixel just past the right or bottom edge still counts as
     * inside.
     */
    private boolean isInsideMap(int x, int y) {
        return x >= mapX && x <= mapX + mapWidth && y >= mapY && y <= mapY + mapHeight;
    }

    /**
     * Screen to world, then clamped to int, then floorDiv by 16, giving the chunk under a screen
     * pixel; the Z variant does the same for rows.
     */
    private int screenToChunkX(int screenX) {
        return Math.floorDiv(clampWorldToInt(mapTransform.screenToWorldX(screenX, mapX, mapWidth)), 16);
    }

    private int screenToChunkZ(int screenY) {
        return Math.floorDiv(clampWorldToInt(mapTransform.screenToWorldZ(screenY, mapY, mapHeight)), 16);
    }

    /**
     * The chunk is fixed at the moment of the click, so panning or zooming afterwards does not
     * change which chunk the menu acts on.
     */
    private void openContextMenu(int mouseX, int mouseY) {
        contextChunkX = screenToChunkX(mouseX);
        contextChunkZ = screenToChunkZ(mouseY);
        contextMenuX = mouseX;
        contextMenuY = mouseY;
        contextMenuOpen = true;
    }

    /**
     * Opening the member menu closes the chunk menu, so at most one menu is open.
     */
    private void openMemberContextMenu(HouseSnapshotS2CPacket.MemberView member, int mouseX, int mouseY) {
        memberContextTarget = member;
        memberContextMenuX = mouseX;
        memberContextMenuY = mouseY;
        memberContextMenuOpen = true;
        contextMenuOpen = false;
    }

    /**
     * Resolves a screen point to a member using the rendered order. For example, with the list at
     * y 101, mouse y 125 gives row (24 / 11) = 2, i.e. index scrollOffset + 2.
     */
    private HouseSnapshotS2CPacket.MemberView memberAt(HouseSnapshotS2CPacket snapshot, int mouseX, int mouseY) {
        if(isInsideMemberList(mouseX, mouseY) == false) {
            return null;
        }

        int memberListY = memberListY(snapshot);
        int localRow = (mouseY - memberListY) / MEMBER_ROW_HEIGHT;
        if(localRow >= memberVisibleRowCount()) {
            return null;
        }
        int index = memberScrollOffset + localRow;
        if(index < 0 || index >= snapshot.members().size()) {
            return null;
        }
        return sortedMembers(snapshot).get(index);
    }

    /**
     * Reads the current snapshot itself, so it works from both mouseScrolled and memberAt; false
     * with no house.
     */
    private boolean isInsideMemberList(int mouseX, int mouseY) {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        if(snapshot == null || snapshot.hasHouse() == false) {
            return false;
        }
        int memberListY = memberListY(snapshot);
        return mouseX >= contentTextX()
                && mouseX <= leftPanelRightX()
                && mouseY >= memberListY
                && mouseY < memberListY + memberListHeight();
    }

    /**
     * The list ends 8 px above the buy-slot button when it is visible, otherwise at
     * dashboardBottomY(70); the height is never negative.
     */
    private int memberListHeight() {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        int memberListY = snapshot == null || snapshot.hasHouse() == false ? MEMBER_LIST_Y : memberListY(snapshot);
        int bottomY = dashboardBottomY(MEMBER_LIST_BOTTOM_MARGIN);
        if(buyClaimSlotButton != null && buyClaimSlotButton.visible) {
            bottomY = buyClaimSlotButton.getY() - MEMBER_LIST_BOTTOM_GAP;
        }
        return Math.max(0, bottomY - memberListY);
    }

    /**
     * Starts lower (146) when the invite controls are shown above it, and at 116 when they are
     * hidden.
     */
    private int memberListY(HouseSnapshotS2CPacket snapshot) {
        return dashboardY(canInviteMembers(snapshot) ? MEMBER_LIST_Y : 116);
    }

    private int memberVisibleRowCount() {
        return Math.max(0, memberListHeight() / MEMBER_ROW_HEIGHT);
    }

    private int maxMemberScroll(HouseSnapshotS2CPacket snapshot) {
        return Math.max(0, snapshot.members().size() - memberVisibleRowCount());
    }

    private void clampMemberScroll(HouseSnapshotS2CPacket snapshot) {
        memberScrollOffset = Math.max(0, Math.min(memberScrollOffset, maxMemberScroll(snapshot)));
    }

    /**
     * Works on a copy, moves the owner's entry to index 0 and keeps everyone else in snapshot
     * order. Without an owner entry, the order is unchanged.
     */
    private List<HouseSnapshotS2CPacket.MemberView> sortedMembers(HouseSnapshotS2CPacket snapshot) {
        List<HouseSnapshotS2CPacket.MemberView> members = new ArrayList<>(snapshot.members());
        // Moves the house owner to the top of the list.
        for(int index = 0; index < members.size(); index++) {
            if(members.get(index).uuid().equals(snapshot.ownerUuid()) == false) {
                continue;
            }
            if(index != 0) {
                HouseSnapshotS2CPacket.MemberView owner = members.remove(index);
                members.add(0, owner);
            }
            break;
        }
        return members;
    }

    /**
     * Pending invites can only be managed by the owner. Nobody gets a menu for the owner or
     * themselves. Captains may act only on non-captain members.
     */
    private boolean canOpenMemberContext(HouseSnapshotS2CPacket snapshot, HouseSnapshotS2CPacket.MemberView member) {
        boolean owner = isOwner(snapshot);
        boolean captain = isCaptain(snapshot, snapshot.playerUuid());
        if(member.pendingInvite()) {
            return owner;
        }
        if(member.uuid().equals(snapshot.ownerUuid()) || member.uuid().equals(snapshot.playerUuid())) {
            return false;
        }
        return owner || (captain && member.captain() == false);
    }

    /**
     * The height counts 2 items for pending invites, 3 for owners and 1 otherwise, plus 8 px of
     * padding; an owner's menu is 3 * 18 + 8 = 62 px.
     */
    private int memberContextMenuHeight() {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        boolean owner = snapshot != null && isOwner(snapshot);
        int items = memberContextTarget == null || memberContextTarget.pendingInvite() ? 2 : owner ? 3 : 1;
        return items * CONTEXT_MENU_ITEM_HEIGHT + 8;
    }

    /**
     * Item index is (mouseY - top - 4) / 18, so a click 30 px down picks item 1; integer division
     * truncation sends the top padding to item 0. Any click inside the box is consumed, even below
     * the last item.
     */
    private boolean handleMemberContextMenuClick(int mouseX, int mouseY) {
        if(memberContextTarget == null
                || mouseX < memberContextMenuX
                || mouseX > memberContextMenuX + MEMBER_MENU_WIDTH
                || mouseY < memberContextMenuY
                || mouseY > memberContextMenuY + memberContextMenuHeight()) {
            return false;
        }

        int item = (mouseY - memberContextMenuY - 4) / CONTEXT_MENU_ITEM_HEIGHT;
        HouseSnapshotS2CPacket.MemberView target = memberContextTarget;
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        boolean owner = snapshot != null && isOwner(snapshot);
        // The menu is closed and the target captured before acting, because the confirm dialog
        // replaces this screen.
        memberContextMenuOpen = false;
        memberContextTarget = null;
        if(target.pendingInvite()) {
            if(item == 0) {
                sendMemberAction(target, HouseMemberActionC2SPacket.Action.REINVITE);
            } else if(item == 1) {
                confirmMemberAction(
                        Component.translatable("screen.brivibex.house.confirm_cancel_invite_title", target.name()),
                        Component.translatable("screen.brivibex.house.confirm_cancel_invite_body"),
                        target,
                        HouseMemberActionC2SPacket.Action.CANCEL_INVITE);
            }
            return true;
        }
        if(item == 0) {
            confirmMemberAction(
                    Component.translatable("screen.brivibex.house.confirm_kick_title", target.name()),
                    Component.translatable("screen.brivibex.house.confirm_kick_body"),
                    target,
                    HouseMemberActionC2SPacket.Action.KICK);
            return true;
        }
        if(item == 1) {
            // Items 1 and 2 are drawn only for owners, so non-owners clicking there get no action.
            if(owner == false) {
                return true;
            }
            HouseMemberActionC2SPacket.Action action = target.captain()
                    ? HouseMemberActionC2SPacket.Action.DEMOTE_CAPTAIN
                    : HouseMemberActionC2SPacket.Action.PROMOTE_CAPTAIN;
            confirmMemberAction(
                    Component.translatable(target.captain() ? "screen.brivibex.house.confirm_demote_captain_title" : "screen.brivibex.house.confirm_promote_captain_title", target.name()),
                    Component.translatable(target.captain() ? "screen.brivibex.house.confirm_demote_captain_body" : "screen.brivibex.house.confirm_promote_captain_body"),
                    target,
                    action);
            return true;
        }
        if(item == 2) {
            if(owner == false) {
                return true;
            }
            confirmMemberAction(
                    Component.translatable("screen.brivibex.house.confirm_promote_title", target.name()),
                    Component.translatable("screen.brivibex.house.confirm_promote_body"),
                    target,
                    HouseMemberActionC2SPacket.Action.PROMOTE);
            return true;
        }
        return true;
    }

    /**
     * The dialog re-checks that the player owns a house. Either answer returns to this same screen
     * instance, keeping its map view and drafts.
     */
    private void confirmDeleteHouse() {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        if(minecraft == null || snapshot == null || snapshot.hasHouse() == false || isOwner(snapshot) == false) {
            return;
        }
        minecraft.setScreenAndShow(new ConfirmScreen(
                confirmed -> {
                    if(confirmed) {
                        ClientPlayNetworking.send(new HouseDeleteC2SPacket());
                    }
                    minecraft.setScreenAndShow(this);
                },
                Component.translatable("screen.brivibex.house.confirm_delete_title", snapshot.title()),
                Component.translatable("screen.brivibex.house.confirm_delete_body")));
    }

    /**
     * Owners cannot leave, only delete. The LEAVE action names the player's own UUID, taken from
     * the snapshot captured when the dialog opened.
     */
    private void confirmLeaveHouse(HouseSnapshotS2CPacket snapshot) {
        if(minecraft == null || snapshot == null || snapshot.hasHouse() == false || isOwner(snapshot)) {
            return;
        }
        minecraft.setScreenAndShow(new ConfirmScreen(
                confirmed -> {
                    if(confirmed) {
                        ClientPlayNetworking.send(new HouseMemberActionC2SPacket(snapshot.playerUuid(), HouseMemberActionC2SPacket.Action.LEAVE));
                    }
                    minecraft.setScreenAndShow(this);
                },
                Component.translatable("screen.brivibex.house.confirm_leave_title", snapshot.title()),
                Component.translatable("screen.brivibex.house.confirm_leave_body")));
    }

    /**
     * The one header button deletes the house for its owner and leaves it for anyone else.
     */
    private void confirmHouseExit() {
        HouseSnapshotS2CPacket snapshot = HouseClientData.snapshot();
        if(snapshot == null || snapshot.hasHouse() == false) {
            return;
        }
        if(isOwner(snapshot)) {
            confirmDeleteHouse();
        } else {
            confirmLeaveHouse(snapshot);
        }
    }

    /**
     * Wraps a member action in a confirm dialog; the action is sent only on confirm, and both
     * answers return here.
     */
    private void confirmMemberAction(Component title, Component message, HouseSnapshotS2CPacket.MemberView target, HouseMemberActionC2SPacket.Action action) {
        if(minecraft == null) {
            return;
        }
        minecraft.setScreenAndShow(new ConfirmScreen(
                confirmed -> {
                    if(confirmed) {
                        sendMemberAction(target, action);
                    }
                    minecraft.setScreenAndShow(this);
                },
                title,
                message));
    }

    /**
     * Every member action is followed by an open request, as are invites and claims.
     */
    private void sendMemberAction(HouseSnapshotS2CPacket.MemberView target, HouseMemberActionC2SPacket.Action action) {
        ClientPlayNetworking.send(new HouseMemberActionC2SPacket(target.uuid(), action));
        ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
    }

    /**
     * Re-evaluates ownership from the current snapshot with the same rules renderContextMenu used
     * for its label. A click on an info label just closes the menu; a click outside returns false
     * so mouseClicked can close it.
     */
    private boolean handleContextMenuClick(HouseSnapshotS2CPacket snapshot, int mouseX, int mouseY) {
        if(mouseX < contextMenuX || mouseX > contextMenuX + CONTEXT_MENU_WIDTH || mouseY < contextMenuY || mouseY > contextMenuY + CONTEXT_MENU_ITEM_HEIGHT + 8) {
            return false;
        }

        HouseSnapshotS2CPacket.MapHouseView owner = houseOwningChunk(snapshot, contextChunkX, contextChunkZ);
        boolean playerIsOwner = isOwner(snapshot);
        if(owner == null && playerIsOwner) {
            ClientPlayNetworking.send(new HouseClaimChunkC2SPacket(contextChunkX, contextChunkZ));
        } else if(owner != null && owner.houseId().equals(snapshot.houseId()) && playerIsOwner) {
            ClientPlayNetworking.send(new HouseUnclaimChunkC2SPacket(contextChunkX, contextChunkZ));
        } else {
            contextMenuOpen = false;
            return true;
        }
        ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
        contextMenuOpen = false;
        return true;
    }

    /**
     * Linear scan over all houses and claims; returns the first house claiming the chunk, or null
     * when it is unclaimed.
     */
    private HouseSnapshotS2CPacket.MapHouseView houseOwningChunk(HouseSnapshotS2CPacket snapshot, int chunkX, int chunkZ) {
        for(HouseSnapshotS2CPacket.MapHouseView house : snapshot.mapHouses()) {
            for(HouseSnapshotS2CPacket.ClaimView claim : house.claims()) {
                if(claim.chunkX() == chunkX && claim.chunkZ() == chunkZ) {
                    return house;
                }
            }
        }
        return null;
    }

    /**
     * Limits world coordinates to about ±2.4 million blocks before rounding, so the int cast and
     * the later chunk math stay in range; an input of 1e12 becomes 2399999.
     */
    private static int clampWorldToInt(double worldCoordinate) {
        double clamped = Math.max(-2_400_000.0D, Math.min(2_399_999.0D, worldCoordinate));
        return (int) Math.round(clamped);
    }

    /**
     * Half-open test over the 16x16 crest grid at the given scale, so x + 16 * scale is already
     * outside.
     */
    private boolean isOverCrest(int mouseX, int mouseY, int x, int y, int scale) {
        return mouseX >= x && mouseX < x + 16 * scale && mouseY >= y && mouseY < y + 16 * scale;
    }

    private boolean isInsideCrestEditor(int mouseX, int mouseY) {
        return isOverCrest(mouseX, mouseY, crestX, crestY, crestScale);
    }

    /**
     * Maps a pixel to a grid cell by integer division; with crestX 140 and scale 8, mouse x 165
     * gives column 3. Out-of-grid cells and invalid palette indices are ignored.
     */
    private void paintCrest(int mouseX, int mouseY, int palette) {
        int x = (mouseX - crestX) / crestScale;
        int y = (mouseY - crestY) / crestScale;
        if(x < 0 || x >= 16 || y < 0 || y >= 16 || HouseCrest.isValidPaletteIndex(palette) == false) {
            return;
        }
        crestDraft[y * 16 + x] = (byte) palette;
    }

    /**
     * Returns the swatch index under the point (12 px squares on a 14 px pitch, starting at index
     * 1), or -1 when none is hit.
     */
    private int paletteAt(int mouseX, int mouseY) {
        int paletteX = crestX + 16 * crestScale + 20;
        for(int i = 1; i < HouseCrest.PALETTE.length; i++) {
            int y = crestY + (i - 1) * 14;
            if(mouseX >= paletteX && mouseX < paletteX + 12 && mouseY >= y && mouseY < y + 12) {
                return i;
            }
        }
        return -1;
    }
}

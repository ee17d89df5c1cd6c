/*
 * Shows a two-column class and job picker built from the latest progression snapshot held by
 * ProgressionClientData, which may be null until the server answers. Each column is either a
 * scrollable grid of small choice tiles or, once the server reports an active class or job, a
 * single larger card with quest and reset buttons under it. The widgets are rebuilt by
 * rebuildLayout on init, after each scroll, and whenever the active class or job id differs from
 * the ids the widgets were built for. Each frame then sets which buttons are enabled or visible,
 * and paints the cards and styled buttons over the vanilla widgets. Clicking a tile only records a
 * pending id, and the confirm or reset buttons send the select packets followed by an open request
 * so the server pushes a new snapshot.
 */
package com.brivibex.client.screen;

import com.brivibex.client.progression.ProgressionClientData;
import com.brivibex.network.ProgressionOpenRequestC2SPacket;
import com.brivibex.network.ProgressionResetClassC2SPacket;
import com.brivibex.network.ProgressionSelectClassC2SPacket;
import com.brivibex.network.ProgressionSelectJobC2SPacket;
import com.brivibex.network.ProgressionSnapshotS2CPacket;
import com.brivibex.progression.ClassDefinition;
import com.brivibex.progression.JobDefinition;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ClassJobScreen extends Screen {
    /**
     * The whole 1536x1024 image is stretched onto the panel rectangle, because the blit passes the
     * full texture size as the source region.
     */
    private static final Identifier BACKGROUND_TEXTURE = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/class_job_empty.png");
    private static final Identifier QUEST_BUTTON_ICON = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/button_quest.png");
    private static final Identifier RESET_BUTTON_ICON = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/button_reset.png");
    private static final int BACKGROUND_TEXTURE_WIDTH = 1536;
    private static final int BACKGROUND_TEXTURE_HEIGHT = 1024;
    /**
     * Width over height, 1.5, used by updatePanelLayout to keep the panel at the texture's
     * proportions.
     */
    private static final float BACKGROUND_ASPECT = BACKGROUND_TEXTURE_WIDTH / (float) BACKGROUND_TEXTURE_HEIGHT;
    /**
     * Layout positions are written in this 480x270 reference space; contentX and contentY shift
     * them so the reference centre lands on the screen centre, without scaling.
     */
    private static final int REFERENCE_SCREEN_WIDTH = 480;
    private static final int REFERENCE_SCREEN_HEIGHT = 270;
    private static final int REFERENCE_CONTENT_TOP = 60;
    private static final int REFERENCE_CONTENT_BOTTOM = 226;
    private static final int REFERENCE_CLASS_X = 78;
    private static final int REFERENCE_JOB_X = 250;
    private static final int REFERENCE_SECTION_WIDTH = 151;
    /**
     * Full-size card used when a class or job is active; renderers treat any button shorter than
     * CARD_HEIGHT as a compact choice tile.
     */
    private static final int CARD_WIDTH = 74;
    private static final int CARD_HEIGHT = 64;
    private static final int CHOICE_CARD_WIDTH = 54;
    private static final int CHOICE_CARD_HEIGHT = 46;
    private static final int CARD_GAP = 8;
    private static final int HEADER_HEIGHT = 20;
    private static final int CONTROL_HEIGHT = 20;
    private static final int ACTION_BUTTON_WIDTH = 112;
    private static final int ACTION_BUTTON_GAP = 4;
    private static final int SCROLLBAR_WIDTH = 4;
    /**
     * One row of choice tiles, CHOICE_CARD_HEIGHT 46 plus CARD_GAP 8, so each wheel notch moves
     * the grid by exactly one row.
     */
    private static final int SCROLL_STEP = 54;
    private static final int SKILL_POINT_BADGE_SIZE = 14;
    private static final int TILE_SECTION_TOP_GAP = 10;
    private static final int TILE_SECTION_BOTTOM_GAP = 14;
    /**
     * The viewport height is derived from this: 46 * 2 + 8 = 100 pixels for both sections.
     */
    private static final int VISIBLE_TILE_ROWS = 2;
    /**
     * Static so other code can ask through isOpen whether an instance is currently added, without
     * holding a reference to it.
     */
    private static boolean open;

    /**
     * Pairs each tile button with the id it was built for, so the renderer can find that id's view
     * in the snapshot; emptied and refilled by every rebuildLayout.
     */
    private final List<ClassButton> classButtons = new ArrayList<>();
    private final List<JobButton> jobButtons = new ArrayList<>();
    /**
     * Each of these six fields is null when its section's mode does not use that button, and
     * updateControlState and renderStyledActionButtons null-check them before use.
     */
    private Button confirmClassButton;
    private Button confirmJobButton;
    private Button questButton;
    private Button resetButton;
    private Button jobQuestButton;
    private Button jobResetButton;
    /**
     * Tile picked but not yet confirmed; the empty string means nothing is pending, and
     * rebuildLayout clears it once the snapshot shows an active selection.
     */
    private String pendingClassId = "";
    private String pendingJobId = "";
    /**
     * Active ids the current widgets were built for; rebuildLayoutIfNeeded compares against these,
     * and null never equals a snapshot id, so it forces a rebuild.
     */
    private String renderedActiveClassId;
    private String renderedActiveJobId;
    /**
     * Pixel offsets into each grid; they survive rebuilds and are clamped against the new content
     * height every time the layout is rebuilt.
     */
    private int classScrollOffset;
    private int jobScrollOffset;
    /**
     * The panel, section and viewport geometry below is recomputed by updatePanelLayout and
     * rebuildLayout and then read by rendering, hit-testing and scrolling.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentTop;
    private int contentBottom;
    private int sectionWidth;
    private int classX;
    private int jobX;
    private int classViewportY;
    private int classViewportHeight;
    private int jobViewportY;
    private int jobViewportHeight;
    private int classContentHeight;
    private int jobContentHeight;
    private int classScrollbarX;
    private int jobScrollbarX;

    public ClassJobScreen() {
        super(Component.translatable("screen.brivibex.class_job.title"));
    }

    public static boolean isOpen() {
        return open;
    }

    @Override
    public void added() {
        // Set before delegating, so the flag is already true for anything super.added triggers.
        open = true;
        super.added();
    }

    @Override
    public void removed() {
        open = false;
        super.removed();
    }

    @Override
    protected void init() {
        // Cleared so no stale ids survive a re-init; rebuildLayout then records the ids it
        // actually builds for.
        renderedActiveClassId = null;
        renderedActiveJobId = null;
        // Builds from whatever snapshot is cached now, possibly null, so the screen draws at once;
        // the open request below asks the server for a fresh one.
        rebuildLayout(ProgressionClientData.snapshot());
        ClientPlayNetworking.send(new ProgressionOpenRequestC2SPacket());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        // The snapshot is read once per frame so that the rebuild, the control state and the
        // drawing all see the same data.
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        // Must run before updateControlState, because a rebuild replaces the button fields that
        // updateControlState reads.
        rebuildLayoutIfNeeded(snapshot);
        updateControlState(snapshot);

        graphics.fill(0, 0, this.width, this.height, 0xB0000000);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND_TEXTURE, panelX, panelY, 0.0F, 0.0F, panelWidth, panelHeight, BACKGROUND_TEXTURE_WIDTH, BACKGROUND_TEXTURE_HEIGHT, BACKGROUND_TEXTURE_WIDTH, BACKGROUND_TEXTURE_HEIGHT, -1);
        // topY returns its argument, so the title stays 17 pixels from the top edge while the
        // content is centred vertically.
        graphics.centeredText(this.font, this.title, this.width / 2, topY(17), 0xFFFFFFFF);
        // Reference x 240 is the middle of the reference width, so the divider sits at the screen
        // centre between the two sections.
        int dividerX = contentX(REFERENCE_SCREEN_WIDTH / 2);
        graphics.fill(dividerX - 1, contentTop - 6, dividerX + 1, contentBottom, 0x774B3824);

        // Section headers appear only while a section is still in choosing mode.
        if (snapshot == null || activeClassId(snapshot).isBlank()) {
            renderSectionHeader(graphics, classX, contentTop - HEADER_HEIGHT, sectionWidth, Component.translatable("screen.brivibex.class_job.choose_class"));
        }
        if (snapshot == null || activeJobId(snapshot).isBlank()) {
            renderSectionHeader(graphics, jobX, contentTop - HEADER_HEIGHT, sectionWidth, Component.translatable("screen.brivibex.class_job.choose_job"));
        }

        if (ProgressionClientData.hasLastError()) {
            // The error line sits 6 pixels below the reference content bottom, under the control
            // row.
            graphics.centeredText(this.font, ProgressionClientData.lastError(), this.width / 2, contentY(REFERENCE_CONTENT_BOTTOM) + 6, 0xFFFF7777);
        }
        // Without a snapshot no cards can be drawn, but the widgets are still rendered, and the
        // job tiles were disabled by updateControlState.
        if (snapshot == null) {
            graphics.centeredText(this.font, Component.translatable("screen.brivibex.common.loading"), this.width / 2, this.height / 2, 0xFFFFFFFF);
            super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
            return;
        }

        // Widgets are drawn first so the card art painted next covers the tile buttons, which stay
        // as the click targets underneath.
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
        for (ClassButton classButton : classButtons) {
            ProgressionSnapshotS2CPacket.ClassView view = classView(snapshot, classButton.classId());
            // A tile whose id is missing from the snapshot, or that is scrolled fully out of the
            // viewport, gets no card art.
            if (view != null && isInViewport(classButton.button(), classViewportY, classViewportHeight)) {
                renderClassCard(graphics, snapshot, view, classButton.button());
            }
        }
        renderJobCards(graphics, snapshot);
        renderScrollbar(graphics, classScrollbarX, classViewportY, classViewportHeight, classContentHeight, classScrollOffset);
        renderScrollbar(graphics, jobScrollbarX, jobViewportY, jobViewportHeight, jobContentHeight, jobScrollOffset);
        // Drawn last so the custom look covers the vanilla quest and reset buttons at the same
        // bounds.
        renderStyledActionButtons(graphics);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void rebuildLayoutIfNeeded(ProgressionSnapshotS2CPacket snapshot) {
        String activeClassId = activeClassId(snapshot);
        String activeJobId = activeJobId(snapshot);
        // With a null snapshot both ids are empty, so the layout only changes once a snapshot
        // reports a different class or job.
        if (!activeClassId.equals(renderedActiveClassId) || !activeJobId.equals(renderedActiveJobId)) {
            rebuildLayout(snapshot);
        }
    }

    private void rebuildLayout(ProgressionSnapshotS2CPacket snapshot) {
        // Removes every widget, including the confirm and action buttons, so all of them are
        // recreated below.
        this.clearWidgets();
        classButtons.clear();
        jobButtons.clear();
        // Runs first because every position below depends on classX, jobX, the viewports and
        // contentBottom.
        updatePanelLayout();

        String activeClassId = activeClassId(snapshot);
        String activeJobId = activeJobId(snapshot);
        boolean hasClass = !activeClassId.isBlank();
        boolean hasJob = !activeJobId.isBlank();
        // Once the server reports an active selection, any leftover pending pick for that section
        // is dropped.
        if (hasClass) {
            pendingClassId = "";
        }
        if (hasJob) {
            pendingJobId = "";
        }
        renderedActiveClassId = activeClassId;
        renderedActiveJobId = activeJobId;

        int classCount = ClassDefinition.values().length;
        int classCardWidth = hasClass ? CARD_WIDTH : CHOICE_CARD_WIDTH;
        int classCardHeight = hasClass ? CARD_HEIGHT : CHOICE_CARD_HEIGHT;
        // Choice tiles 54 wide in a 151-wide section give (151 - 4 + 8) / 62 = 2 columns; a
        // 74-wide full card gives 155 / 82 = 1 column.
        int columns = columnsForSection(Math.max(1, classCount), classCardWidth);
        int gridWidth = gridWidth(columns, classCardWidth);
        // The grid is centred in the section; two choice columns are 116 wide, so they start (151
        // - 116) / 2 = 17 pixels in, and the scrollbar goes 5 pixels past the grid.
        int classStartX = classX + Math.max(0, (sectionWidth - gridWidth) / 2);
        classScrollbarX = classStartX + gridWidth + 5;
        // For example, five choices in two columns need ceil(5 / 2) = 3 rows, giving 3 * 46 + 2 *
        // 8 = 154 content pixels against a 100-pixel viewport, so max scroll is 54.
        int classRows = hasClass ? 1 : (int) Math.ceil(classCount / (double) columns);
        classContentHeight = contentHeight(classRows, classCardHeight);
        // Clamped because the content may have shrunk; a single full card is 64 high, under the
        // 100-pixel viewport, so the offset falls back to 0.
        classScrollOffset = clamp(classScrollOffset, 0, maxClassScroll());
        // Scrolling moves the whole grid upward; tiles pushed outside the viewport are hidden by
        // updateControlState rather than clipped.
        int classStartY = classViewportY - classScrollOffset;
        if (hasClass) {
            addClassButton(activeClassId, classStartX, classStartY, classCardWidth, classCardHeight);
        } else {
            int index = 0;
            for (ClassDefinition definition : ClassDefinition.values()) {
                // Tiles are placed row-major: index 3 with two columns lands in column 1 of row 1.
                int x = classStartX + (index % columns) * (classCardWidth + CARD_GAP);
                int y = classStartY + (index / columns) * (classCardHeight + CARD_GAP);
                addClassButton(definition.id(), x, y, classCardWidth, classCardHeight);
                index++;
            }
        }

        // Confirm or reset buttons sit on the content bottom edge, and the quest button sits one
        // control height plus a 4-pixel gap above them.
        int confirmY = contentBottom - CONTROL_HEIGHT;
        int actionY = confirmY - CONTROL_HEIGHT - ACTION_BUTTON_GAP;
        int jobCount = JobDefinition.all().size();
        int jobCardWidth = hasJob ? CARD_WIDTH : CHOICE_CARD_WIDTH;
        int jobCardHeight = hasJob ? CARD_HEIGHT : CHOICE_CARD_HEIGHT;
        int jobColumns = columnsForSection(Math.max(1, jobCount), jobCardWidth);
        int jobGridWidth = gridWidth(jobColumns, jobCardWidth);
        int jobStartX = jobX + Math.max(0, (sectionWidth - jobGridWidth) / 2);
        jobScrollbarX = jobStartX + jobGridWidth + 5;
        int jobRows = hasJob ? 1 : (int) Math.ceil(jobCount / (double) jobColumns);
        jobContentHeight = contentHeight(jobRows, jobCardHeight);
        jobScrollOffset = clamp(jobScrollOffset, 0, maxJobScroll());
        int jobStartY = jobViewportY - jobScrollOffset;

        if (hasClass) {
            // With a 74-wide card and a 112-wide button, (74 - 112) / 2 = -19, so the button
            // overhangs the card by 19 pixels on each side.
            int classActionX = centeredButtonX(classStartX, classCardWidth, ACTION_BUTTON_WIDTH);
            questButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.class_job.quest"), button -> openQuest())
                .bounds(classActionX, actionY, ACTION_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build());
            resetButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.class_job.reset"), button -> confirmReset())
                .bounds(classActionX, confirmY, ACTION_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build());
            confirmClassButton = null;
        } else {
            // In choosing mode the confirm button is left-aligned 8 pixels into the section
            // instead of under the grid.
            confirmClassButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.class_job.confirm_class"), button -> confirmClass())
                .bounds(classX + 8, confirmY, ACTION_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build());
            questButton = null;
            resetButton = null;
        }
        if (hasJob) {
            int jobActionX = centeredButtonX(jobStartX, jobCardWidth, ACTION_BUTTON_WIDTH);
            confirmJobButton = null;
            jobQuestButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.class_job.quest"), button -> openJobQuest())
                .bounds(jobActionX, actionY, ACTION_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build());
            jobResetButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.class_job.reset"), button -> resetJob())
                .bounds(jobActionX, confirmY, ACTION_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build());
        } else {
            confirmJobButton = this.addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.class_job.confirm_job"), button -> confirmJob())
                .bounds(jobX + 8, confirmY, ACTION_BUTTON_WIDTH, CONTROL_HEIGHT)
                .build());
            jobQuestButton = null;
            jobResetButton = null;
        }
        if (hasJob) {
            addJobButton(activeJobId, jobStartX, jobStartY, jobCardWidth, jobCardHeight);
        } else {
            // Job tiles follow the order of JobDefinition.all(), laid out row-major like the class
            // tiles.
            for (int i = 0; i < jobCount; i++) {
                JobDefinition definition = JobDefinition.all().get(i);
                int x = jobStartX + (i % jobColumns) * (jobCardWidth + CARD_GAP);
                int y = jobStartY + (i / jobColumns) * (jobCardHeight + CARD_GAP);
                addJobButton(definition.id(), x, y, jobCardWidth, jobCardHeight);
            }
        }
    }

    private int centeredButtonX(int tileX, int tileWidth, int buttonWidth) {
        return tileX + (tileWidth - buttonWidth) / 2;
    }

    private void addClassButton(String classId, int x, int y, int cardWidth, int cardHeight) {
        // The label is the class's translation key, or the raw id when no definition matches; the
        // click handler captures the id, not the position.
        Button button = this.addRenderableWidget(Button.builder(Component.translatable(classDisplayName(classId)), event -> handleClassTileClick(classId))
            .bounds(x, y, cardWidth, cardHeight)
            .build());
        classButtons.add(new ClassButton(classId, button));
    }

    private void addJobButton(String jobId, int x, int y, int cardWidth, int cardHeight) {
        Button button = this.addRenderableWidget(Button.builder(Component.translatable(jobDisplayName(jobId)), event -> handleJobTileClick(jobId))
            .bounds(x, y, cardWidth, cardHeight)
            .build());
        jobButtons.add(new JobButton(jobId, button));
    }

    /**
     * The border colour prefers active over pending over plain; compact tiles get a 20-pixel icon
     * and no level line, full cards a 30-pixel icon plus level and xp.
     */
    private void renderClassCard(GuiGraphicsExtractor graphics, ProgressionSnapshotS2CPacket snapshot, ProgressionSnapshotS2CPacket.ClassView view, Button button) {
        boolean selected = view.id().equals(snapshot.activeClassId());
        boolean pending = view.id().equals(pendingClassId);
        int border = selected ? 0xFFFFD166 : pending ? 0xFF67E8F9 : 0xFF3D4654;
        boolean compact = button.getHeight() < CARD_HEIGHT;
        int iconSize = compact ? 20 : 30;
        int iconX = button.getX() + (button.getWidth() - iconSize) / 2;
        int iconY = button.getY() + (compact ? 4 : 5);
        // Filling a rectangle 2 pixels larger first and then the body over it leaves a 2-pixel
        // border in the state colour.
        graphics.fill(button.getX() - 2, button.getY() - 2, button.getX() + button.getWidth() + 2, button.getY() + button.getHeight() + 2, border);
        graphics.fill(button.getX(), button.getY(), button.getX() + button.getWidth(), button.getY() + button.getHeight(), 0xDD202630);
        // The icon path is built from the class id, and the whole 64x64 texture is scaled down to
        // the icon size.
        Identifier texture = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/class_icons/" + view.id() + ".png");
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, 64, 64, 64, 64, -1);
        // The name sits below the icon: compact icons end at 24, so the text goes at 29; full
        // icons end at 35, so it goes at 39.
        graphics.centeredText(this.font, Component.translatable(view.displayName()), button.getX() + button.getWidth() / 2, button.getY() + (compact ? 29 : 39), 0xFFFFFFFF);
        if (!compact) {
            graphics.centeredText(this.font, Component.translatable("screen.brivibex.class_job.level_xp", view.level(), view.xp(), view.xpToNextLevel()), button.getX() + button.getWidth() / 2, button.getY() + 51, 0xFFE5E7EB);
        }
        renderSkillPointBadge(graphics, button, view.availableSkillPoints());
    }

    private void renderJobCards(GuiGraphicsExtractor graphics, ProgressionSnapshotS2CPacket snapshot) {
        if (jobButtons.isEmpty()) {
            return;
        }
        for (JobButton jobButton : jobButtons) {
            ProgressionSnapshotS2CPacket.JobView view = jobView(snapshot, jobButton.jobId());
            if (view != null && isInViewport(jobButton.button(), jobViewportY, jobViewportHeight)) {
                renderJobCard(graphics, snapshot, view, jobButton.button());
            }
        }
    }

    /**
     * Mirrors renderClassCard, using the active and pending job ids and the job icon folder.
     */
    private void renderJobCard(GuiGraphicsExtractor graphics, ProgressionSnapshotS2CPacket snapshot, ProgressionSnapshotS2CPacket.JobView view, Button button) {
        boolean selected = view.id().equals(snapshot.activeJobId());
        boolean pending = view.id().equals(pendingJobId);
        int border = selected ? 0xFFFFD166 : pending ? 0xFF67E8F9 : 0xFF3D4654;
        boolean compact = button.getHeight() < CARD_HEIGHT;
        int iconSize = compact ? 20 : 30;
        int iconX = button.getX() + (button.getWidth() - iconSize) / 2;
        int iconY = button.getY() + (compact ? 4 : 5);
        graphics.fill(button.getX() - 2, button.getY() - 2, button.getX() + button.getWidth() + 2, button.getY() + button.getHeight() + 2, border);
        graphics.fill(button.getX(), button.getY(), button.getX() + button.getWidth(), button.getY() + button.getHeight(), 0xDD202630);
        Identifier texture = Identifier.fromNamespaceAndPath("brivibex", "textures/gui/job_icons/" + view.id() + ".png");
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, 64, 64, 64, 64, -1);
        graphics.centeredText(this.font, Component.translatable(view.displayName()), button.getX() + button.getWidth() / 2, button.getY() + (compact ? 29 : 39), 0xFFFFFFFF);
        if (!compact) {
            graphics.centeredText(this.font, Component.translatable("screen.brivibex.class_job.level_xp", view.level(), view.xp(), view.xpToNextLevel()), button.getX() + button.getWidth() / 2, button.getY() + 51, 0xFFE5E7EB);
        }
        renderSkillPointBadge(graphics, button, view.availableSkillPoints());
    }

    private void renderSkillPointBadge(GuiGraphicsExtractor graphics, Button button, int availableSkillPoints) {
        // Nothing is drawn for zero or negative points.
        if (availableSkillPoints <= 0) {
            return;
        }

        int badgeSize = SKILL_POINT_BADGE_SIZE;
        int x = button.getX() + button.getWidth() - badgeSize - 2;
        int y = button.getY() + 2;
        // Counts over 99 are capped at "99+" so the badge cannot grow without bound.
        String label = availableSkillPoints > 99 ? "99+" : Integer.toString(availableSkillPoints);
        // The badge is at least 14 wide and widens to the text width plus 3 pixels of padding per
        // side.
        int badgeWidth = Math.max(badgeSize, this.font.width(label) + 6);
        // x is recomputed from the final width so the badge stays 2 pixels inside the card's right
        // edge.
        x = button.getX() + button.getWidth() - badgeWidth - 2;

        graphics.fill(x - 1, y - 1, x + badgeWidth + 1, y + badgeSize + 1, 0xFF1A1208);
        graphics.fill(x, y, x + badgeWidth, y + badgeSize, 0xFFFFD166);
        graphics.centeredText(this.font, Component.literal(label), x + badgeWidth / 2, y + 3, 0xFF1A1208);
    }

    private void renderStyledActionButtons(GuiGraphicsExtractor graphics) {
        if (questButton != null) {
            // These labels are fixed literals drawn over the buttons' own translated messages.
            renderStyledActionButton(graphics, questButton, Component.literal("QUESTS"), 0xFF5A3F22, ActionIcon.QUEST);
        }
        if (resetButton != null) {
            renderStyledActionButton(graphics, resetButton, Component.literal("RESET CLASS"), 0xFF7E2D1F, ActionIcon.RESET);
        }
        if (jobQuestButton != null) {
            renderStyledActionButton(graphics, jobQuestButton, Component.literal("QUESTS"), 0xFF5A3F22, ActionIcon.QUEST);
        }
        if (jobResetButton != null) {
            renderStyledActionButton(graphics, jobResetButton, Component.literal("RESET JOB"), 0xFF7E2D1F, ActionIcon.RESET);
        }
    }

    private void renderStyledActionButton(GuiGraphicsExtractor graphics, Button button, Component label, int fillColor, ActionIcon icon) {
        int x = button.getX();
        int y = button.getY();
        int width = button.getWidth();
        int height = button.getHeight();
        // Disabled buttons get a grey body, a dimmed icon tint and lighter text instead of their
        // action colour.
        int body = button.active ? fillColor : 0xFF3B332D;
        // Layers from outside in: a 2-pixel dark frame, a 1-pixel bronze rim, the body, a light
        // top line, a dark bottom line, and a divider at x + 22 between icon and text.
        graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xFF0F0E0D);
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF7B684A);
        graphics.fill(x, y, x + width, y + height, body);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0x55FFFFFF);
        graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x88000000);
        graphics.fill(x + 22, y + 2, x + 23, y + height - 2, 0x66000000);
        if (icon == ActionIcon.QUEST) {
            renderActionIcon(graphics, QUEST_BUTTON_ICON, x + 4, y + 2, button.active ? 0xFFFFFFFF : 0xFF777777);
        } else {
            renderActionIcon(graphics, RESET_BUTTON_ICON, x + 4, y + 2, button.active ? 0xFFFFFFFF : 0xFF777777);
        }
        int textColor = button.active ? 0xFFFFFFFF : 0xFFB6B0A6;
        // The text is centred in the area right of the divider; for a 112-wide button that is x +
        // 23 + 44 = x + 67.
        graphics.centeredText(this.font, label, x + 23 + (width - 23) / 2, y + 6, textColor);
    }

    private void renderActionIcon(GuiGraphicsExtractor graphics, Identifier texture, int x, int y, int tint) {
        // The full 32x32 texture is scaled into a 16x16 square and tinted.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, 16, 16, 32, 32, 32, 32, tint);
    }

    /**
     * Runs every frame, so button states follow snapshot changes without a rebuild.
     */
    private void updateControlState(ProgressionSnapshotS2CPacket snapshot) {
        if (confirmClassButton != null) {
            // Confirm is enabled only when a snapshot exists and a tile has been picked.
            confirmClassButton.active = snapshot != null && !pendingClassId.isBlank();
        }
        if (confirmJobButton != null) {
            // If the server already reports the pending job as active, the pending pick is dropped
            // so confirm turns off.
            if (snapshot != null && pendingJobId.equals(snapshot.activeJobId())) {
                pendingJobId = "";
            }
            confirmJobButton.active = snapshot != null && !pendingJobId.isBlank();
        }
        if (resetButton != null) {
            // Reads the raw class id, since no "none" mapping is applied to classes.
            resetButton.active = snapshot != null && !snapshot.activeClassId().isBlank();
        }
        if (jobQuestButton != null) {
            jobQuestButton.active = snapshot != null && !activeJobId(snapshot).isBlank();
        }
        if (jobResetButton != null) {
            jobResetButton.active = snapshot != null && !activeJobId(snapshot).isBlank();
        }
        // Any tile partly overlapping its viewport stays visible and clickable; tiles wholly
        // outside are hidden.
        for (ClassButton classButton : classButtons) {
            classButton.button().visible = isInViewport(classButton.button(), classViewportY, classViewportHeight);
        }
        for (JobButton jobButton : jobButtons) {
            // Job tiles are disabled until a snapshot has arrived.
            jobButton.button().active = snapshot != null;
            jobButton.button().visible = isInViewport(jobButton.button(), jobViewportY, jobViewportHeight);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only scrolls when the pointer is over a section's viewport and that section's content is
        // taller than the viewport; the class section is checked first.
        if (isInside(mouseX, mouseY, classX, classViewportY, sectionWidth, classViewportHeight) && maxClassScroll() > 0) {
            // A positive wheel amount lowers the offset by one row, moving the grid down toward
            // its top.
            classScrollOffset = clamp(classScrollOffset - scrollDelta(verticalAmount), 0, maxClassScroll());
            // Tile positions are fixed into the widgets, so a scroll has to rebuild the layout to
            // move them.
            rebuildLayout(ProgressionClientData.snapshot());
            return true;
        }
        if (isInside(mouseX, mouseY, jobX, jobViewportY, sectionWidth, jobViewportHeight) && maxJobScroll() > 0) {
            jobScrollOffset = clamp(jobScrollOffset - scrollDelta(verticalAmount), 0, maxJobScroll());
            rebuildLayout(ProgressionClientData.snapshot());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void handleClassTileClick(String classId) {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        // Clicking the already active class opens its skill tree instead of making it pending.
        if (snapshot != null && classId.equals(snapshot.activeClassId())) {
            openSkillTree();
            return;
        }
        pendingClassId = classId;
    }

    private void handleJobTileClick(String jobId) {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        // Clicking the active job also clears any pending job before opening its skill tree.
        if (snapshot != null && jobId.equals(snapshot.activeJobId())) {
            pendingJobId = "";
            openJobSkillTree();
            return;
        }
        pendingJobId = jobId;
    }

    private void confirmClass() {
        if (pendingClassId.isBlank()) {
            return;
        }
        // Pending stays set after sending; it is cleared once a rebuild sees the new active class.
        ClientPlayNetworking.send(new ProgressionSelectClassC2SPacket(pendingClassId));
        // The open request follows each change so the server sends a snapshot that reflects it.
        ClientPlayNetworking.send(new ProgressionOpenRequestC2SPacket());
    }

    private void confirmJob() {
        if (pendingJobId.isBlank()) {
            return;
        }
        ClientPlayNetworking.send(new ProgressionSelectJobC2SPacket(pendingJobId));
        ClientPlayNetworking.send(new ProgressionOpenRequestC2SPacket());
    }

    private void resetJob() {
        // Sends "none", the same value activeJobId maps to no job, and then requests a fresh
        // snapshot.
        ClientPlayNetworking.send(new ProgressionSelectJobC2SPacket("none"));
        ClientPlayNetworking.send(new ProgressionOpenRequestC2SPacket());
    }

    private void openSkillTree() {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        ProgressionSnapshotS2CPacket.ClassView selectedClass = snapshot == null ? null : classView(snapshot, snapshot.activeClassId());
        if (selectedClass != null && this.minecraft != null) {
            // This screen is passed as the parent of the skill tree screen.
            this.minecraft.setScreenAndShow(new ClassSkillTreeScreen(this, selectedClass));
        }
    }

    private void openJobSkillTree() {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        ProgressionSnapshotS2CPacket.JobView selectedJob = snapshot == null ? null : jobView(snapshot, snapshot.activeJobId());
        if (selectedJob != null && this.minecraft != null) {
            this.minecraft.setScreenAndShow(new ClassSkillTreeScreen(this, selectedJob));
        }
    }

    private void openQuest() {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        // Nothing opens unless the snapshot contains a view for the active class and the client
        // instance is set.
        ProgressionSnapshotS2CPacket.ClassView selectedClass = snapshot == null ? null : classView(snapshot, snapshot.activeClassId());
        if (selectedClass != null && this.minecraft != null) {
            this.minecraft.setScreenAndShow(new ClassQuestScreen(this, selectedClass));
        }
    }

    private void openJobQuest() {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        ProgressionSnapshotS2CPacket.JobView selectedJob = snapshot == null ? null : jobView(snapshot, snapshot.activeJobId());
        if (selectedJob != null && this.minecraft != null) {
            this.minecraft.setScreenAndShow(new ClassQuestScreen(this, selectedJob));
        }
    }

    private void confirmReset() {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        ProgressionSnapshotS2CPacket.ClassView selectedClass = snapshot == null ? null : classView(snapshot, snapshot.activeClassId());
        if (selectedClass == null || this.minecraft == null) {
            return;
        }

        // The prompt names the class and warns about a level cost when its level is above zero,
        // otherwise it shows the free-reset text.
        Component costText = selectedClass.level() > 0
            ? Component.translatable("screen.brivibex.class_job.reset_cost_level", Component.translatable(selectedClass.displayName()))
            : Component.translatable("screen.brivibex.class_job.reset_cost_free");
        // The reset and refresh packets are sent only when the user confirms; either choice
        // returns to this screen.
        this.minecraft.setScreenAndShow(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                ClientPlayNetworking.send(new ProgressionResetClassC2SPacket());
                ClientPlayNetworking.send(new ProgressionOpenRequestC2SPacket());
            }
            this.minecraft.setScreenAndShow(this);
        }, Component.translatable("screen.brivibex.class_job.reset_confirm", Component.translatable(selectedClass.displayName())), costText));
    }

    /**
     * Linear search by id; a null snapshot, a null or blank id, or an id missing from the snapshot
     * all give null.
     */
    private ProgressionSnapshotS2CPacket.ClassView classView(ProgressionSnapshotS2CPacket snapshot, String classId) {
        if (snapshot == null || classId == null || classId.isBlank()) {
            return null;
        }
        for (ProgressionSnapshotS2CPacket.ClassView view : snapshot.classes()) {
            if (view.id().equals(classId)) {
                return view;
            }
        }
        return null;
    }

    private ProgressionSnapshotS2CPacket.JobView jobView(ProgressionSnapshotS2CPacket snapshot, String jobId) {
        if (snapshot == null || jobId == null || jobId.isBlank()) {
            return null;
        }
        for (ProgressionSnapshotS2CPacket.JobView view : snapshot.jobs()) {
            if (view.id().equals(jobId)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Falls back to the raw id when no class definition matches it.
     */
    private String classDisplayName(String classId) {
        return ClassDefinition.byId(classId)
            .map(ClassDefinition::translationKey)
            .orElse(classId);
    }

    private String jobDisplayName(String jobId) {
        return JobDefinition.byId(jobId)
            .map(JobDefinition::translationKey)
            .orElse(jobId);
    }

    private String activeClassId(ProgressionSnapshotS2CPacket snapshot) {
        // A missing snapshot is treated as no class, so callers can compare strings without null
        // checks.
        return snapshot == null ? "" : snapshot.activeClassId();
    }

    // The server reports "none" when no job is selected.
    private String activeJobId(ProgressionSnapshotS2CPacket snapshot) {
        if (snapshot == null || snapshot.activeJobId().equals("none")) {
            return "";
        }
        return snapshot.activeJobId();
    }

    private void updatePanelLayout() {
        // The panel fits inside the screen minus margins (8 pixels per side, 6 top and bottom) at
        // a 1.5 ratio; on 640x360 that gives min(624, round(348 * 1.5) = 522) = 522.
        panelWidth = Math.min(this.width - 16, Math.round((this.height - 12) * BACKGROUND_ASPECT));
        // Height comes back from the width, so 522 / 1.5 = 348, which is within 360 - 12; the
        // panel then sits at (59, 6).
        panelHeight = Math.min(this.height - 12, Math.round(panelWidth / BACKGROUND_ASPECT));
        panelX = (this.width - panelWidth) / 2;
        panelY = (this.height - panelHeight) / 2;
        contentTop = contentY(REFERENCE_CONTENT_TOP);
        contentBottom = contentY(REFERENCE_CONTENT_BOTTOM);
        // The section width stays at its reference value whatever the panel size, since contentX
        // only shifts positions.
        sectionWidth = REFERENCE_SECTION_WIDTH;
        classX = contentX(REFERENCE_CLASS_X);
        jobX = contentX(REFERENCE_JOB_X);
        classViewportY = contentTop + TILE_SECTION_TOP_GAP;
        jobViewportY = classViewportY;
        // Both viewports get room for two choice-tile rows and one gap, 100 pixels, whichever mode
        // the section is in.
        int requestedViewportHeight = CHOICE_CARD_HEIGHT * VISIBLE_TILE_ROWS + CARD_GAP;
        int viewportHeight = requestedViewportHeight;
        classViewportHeight = viewportHeight;
        jobViewportHeight = viewportHeight;
    }

    private int contentX(int referenceX) {
        // On a 640-wide screen, reference x 78 maps to 320 + 78 - 240 = 158.
        return this.width / 2 + referenceX - REFERENCE_SCREEN_WIDTH / 2;
    }

    private int contentY(int referenceY) {
        return this.height / 2 + referenceY - REFERENCE_SCREEN_HEIGHT / 2;
    }

    private int topY(int referenceY) {
        // Identity mapping, kept so top-anchored positions go through a named step.
        return referenceY;
    }

    private void renderSectionHeader(GuiGraphicsExtractor graphics, int x, int y, int width, Component label) {
        // A dark bar inset 8 pixels from the section edges, with a 2-pixel narrower inner fill
        // drawn over it.
        graphics.fill(x + 8, y, x + width - 8, y + HEADER_HEIGHT, 0xDD202020);
        graphics.fill(x + 10, y + 2, x + width - 10, y + HEADER_HEIGHT - 2, 0xFF2C2A26);
        graphics.centeredText(this.font, label, x + width / 2, y + 6, 0xFFFFFFFF);
    }

    private void renderScrollbar(GuiGraphicsExtractor graphics, int x, int y, int viewportHeight, int contentHeight, int scrollOffset) {
        // No track or thumb is drawn when the content fits the viewport.
        if (contentHeight <= viewportHeight) {
            return;
        }
        graphics.fill(x, y, x + SCROLLBAR_WIDTH, y + viewportHeight, 0x66302018);
        // The thumb scales with the visible share but is never under 18: a 100 viewport over 154
        // content gives 10000 / 154 = 64.
        int thumbHeight = Math.max(18, viewportHeight * viewportHeight / contentHeight);
        int maxScroll = Math.max(1, contentHeight - viewportHeight);
        // At full scroll, 54 * (100 - 64) / 54 = 36, so the thumb bottom lands exactly on the
        // track end at y + 100.
        int thumbY = y + scrollOffset * (viewportHeight - thumbHeight) / maxScroll;
        graphics.fill(x, thumbY, x + SCROLLBAR_WIDTH, thumbY + thumbHeight, 0xFFB8A172);
    }

    private int columnsForSection(int itemCount, int cardWidth) {
        // Adding one gap to the numerator accounts for n cards needing only n - 1 gaps, and the
        // scrollbar width is reserved on the right.
        int maxColumns = Math.max(1, (sectionWidth - SCROLLBAR_WIDTH + CARD_GAP) / (cardWidth + CARD_GAP));
        // Never more than three columns, and never more columns than items.
        return Math.min(itemCount, Math.min(3, maxColumns));
    }

    private int gridWidth(int columns, int cardWidth) {
        // Gaps go only between columns, so one column has no gap.
        return cardWidth * columns + CARD_GAP * Math.max(0, columns - 1);
    }

    private int contentHeight(int rows, int cardHeight) {
        if (rows <= 0) {
            return 0;
        }
        // Rows are stacked with a gap between each pair and none after the last row.
        return rows * cardHeight + (rows - 1) * CARD_GAP;
    }

    private int maxClassScroll() {
        // Zero when the content fits, which also disables wheel scrolling for that section.
        return Math.max(0, classContentHeight - classViewportHeight);
    }

    private int maxJobScroll() {
        return Math.max(0, jobContentHeight - jobViewportHeight);
    }

    private int scrollDelta(double verticalAmount) {
        // Only the sign matters: any positive amount gives one row up, and zero or negative gives
        // one row down.
        return verticalAmount > 0.0D ? SCROLL_STEP : -SCROLL_STEP;
    }

    private boolean isInViewport(Button button, int viewportY, int viewportHeight) {
        // Partial overlap counts as inside, so a tile cut by the viewport edge still shows and
        // takes clicks.
        return button.getY() + button.getHeight() > viewportY && button.getY() < viewportY + viewportHeight;
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Left and top edges are inclusive, right and bottom exclusive.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Selects which icon texture renderStyledActionButton draws.
     */
    private enum ActionIcon {
        QUEST,
        RESET
    }

    private record ClassButton(String classId, Button button) {
    }

    private record JobButton(String jobId, Button button) {
    }
}

package com.brivibex.client.screen;

import com.brivibex.client.progression.ProgressionClientData;
import com.brivibex.network.ProgressionAllocateSkillC2SPacket;
import com.brivibex.network.ProgressionOpenRequestC2SPacket;
import com.brivibex.network.ProgressionSnapshotS2CPacket;
import com.brivibex.progression.ProgressionKind;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Skill tree of the active class or job. Each skill node is a button placed from the node's
 * layout offsets; clicking one asks the server to allocate it. The snapshot is reread every frame,
 * so points and allocated nodes update as soon as the server answers.
 */
public class ClassSkillTreeScreen extends Screen {
    private static final int NODE_WIDTH = 76;
    private static final int NODE_HEIGHT = 20;
    private static final int TREE_TOP = 48;
    private static final int TREE_BOTTOM_MARGIN = 72;
    private static final int TREE_SIDE_MARGIN = 16;
    private static final int LINE_THICKNESS = 2;

    private final Screen parent;
    private final ProgressionKind kind;
    private final String ownerId;
    /**
     * The view the screen was opened with. Used until a snapshot lists this owner, and kept if a
     * later snapshot no longer does (for example after a reset).
     */
    private final List<ProgressionSnapshotS2CPacket.SkillNodeView> openedNodes;
    private final List<String> openedAllocatedNodes;
    private final int openedSkillPoints;
    private final List<NodeButton> nodeButtons = new ArrayList<>();

    public ClassSkillTreeScreen(Screen parent, ProgressionSnapshotS2CPacket.ClassView classView) {
        super(Component.translatable("screen.brivibex.skill_tree.title", Component.translatable(classView.displayName())));
        this.parent = parent;
        this.kind = ProgressionKind.CLASS;
        this.ownerId = classView.id();
        this.openedNodes = classView.skillNodes();
        this.openedAllocatedNodes = classView.allocatedSkillNodes();
        this.openedSkillPoints = classView.availableSkillPoints();
    }

    public ClassSkillTreeScreen(Screen parent, ProgressionSnapshotS2CPacket.JobView jobView) {
        super(Component.translatable("screen.brivibex.skill_tree.title", Component.translatable(jobView.displayName())));
        this.parent = parent;
        this.kind = ProgressionKind.JOB;
        this.ownerId = jobView.id();
        this.openedNodes = jobView.skillNodes();
        this.openedAllocatedNodes = jobView.allocatedSkillNodes();
        this.openedSkillPoints = jobView.availableSkillPoints();
    }

    @Override
    protected void init() {
        nodeButtons.clear();
        List<ProgressionSnapshotS2CPacket.SkillNodeView> nodes = nodes();
        // Node offsets grow to the right and upward (y decreases upward). The tree is fitted into
        // the area between the title and the bottom controls, scaled down only when it does not
        // fit, and centred horizontally.
        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;
        for (ProgressionSnapshotS2CPacket.SkillNodeView node : nodes) {
            minX = Math.min(minX, node.x());
            maxX = Math.max(maxX, node.x());
            minY = Math.min(minY, node.y());
            maxY = Math.max(maxY, node.y());
        }
        int availableWidth = Math.max(1, width - TREE_SIDE_MARGIN * 2 - NODE_WIDTH);
        int availableHeight = Math.max(1, height - TREE_TOP - TREE_BOTTOM_MARGIN - NODE_HEIGHT);
        // Worked numbers for a handcrafted tree on a 480x270 screen: x spans 360 and fits the 372
        // px left, so it keeps scale 1; y spans 244 but only 130 px are left, so y scales to 0.53.
        float scaleX = Math.min(1.0F, availableWidth / (float) Math.max(1, maxX - minX));
        float scaleY = Math.min(1.0F, availableHeight / (float) Math.max(1, maxY - minY));
        int centerX = width / 2;
        int treeMidX = (minX + maxX) / 2;
        // The root row (the largest y) sits at the bottom of the tree area.
        int bottomY = TREE_TOP + availableHeight;
        for (ProgressionSnapshotS2CPacket.SkillNodeView node : nodes) {
            int x = centerX + Math.round((node.x() - treeMidX) * scaleX) - NODE_WIDTH / 2;
            int y = bottomY - Math.round((maxY - node.y()) * scaleY);
            Button button = addRenderableWidget(Button.builder(Component.translatable(node.title()), pressed -> allocate(node))
                    .bounds(x, y, NODE_WIDTH, NODE_HEIGHT)
                    .build());
            nodeButtons.add(new NodeButton(node, button));
        }
        addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.common.back"), button -> onClose())
                .bounds(width / 2 - 40, height - 36, 80, 20)
                .build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Escape goes back to the screen this one was opened from instead of closing all screens.
     */
    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreenAndShow(parent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        List<String> allocated = allocatedNodes();
        int points = availableSkillPoints();
        // Allocated nodes cannot be clicked again; every other node stays clickable and the server
        // decides whether its parents and the points allow it.
        for (NodeButton nodeButton : nodeButtons) {
            nodeButton.button().active = !allocated.contains(nodeButton.node().id());
        }

        graphics.fill(0, 0, width, height, 0xE0181A1F);
        graphics.centeredText(font, title, width / 2, 16, 0xFFFFFFFF);
        graphics.centeredText(font, Component.translatable("screen.brivibex.skill_tree.points", points, allocated.size(), nodeButtons.size()), width / 2, 30, 0xFFFFD166);
        // Connectors are drawn first so the node frames and buttons cover their ends.
        for (NodeButton child : nodeButtons) {
            for (String parentId : child.node().parents()) {
                NodeButton parentButton = nodeButton(parentId);
                if (parentButton != null) {
                    boolean unlocked = allocated.contains(parentId) && allocated.contains(child.node().id());
                    renderConnector(graphics, parentButton.button(), child.button(), unlocked ? 0xFFFFD166 : 0xFF4B5563);
                }
            }
        }
        for (NodeButton nodeButton : nodeButtons) {
            Button button = nodeButton.button();
            // Gold frame for allocated nodes, cyan for a free node not yet taken, grey otherwise.
            int border = allocated.contains(nodeButton.node().id()) ? 0xFFFFD166 : nodeButton.node().free() ? 0xFF67E8F9 : 0xFF3D4654;
            graphics.fill(button.getX() - 2, button.getY() - 2, button.getX() + button.getWidth() + 2, button.getY() + button.getHeight() + 2, border);
        }
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        NodeButton hovered = hoveredNode(mouseX, mouseY);
        if (hovered != null) {
            graphics.centeredText(font, Component.translatable(hovered.node().description()), width / 2, height - 62, 0xFFE5E7EB);
        }
        if (ProgressionClientData.hasLastError()) {
            graphics.centeredText(font, ProgressionClientData.lastError(), width / 2, height - 50, 0xFFFF7777);
        }
    }

    private void allocate(ProgressionSnapshotS2CPacket.SkillNodeView node) {
        // The open request follows the allocation so the snapshot it asks for already contains
        // the new node.
        ClientPlayNetworking.send(new ProgressionAllocateSkillC2SPacket(kind.id(), ownerId, node.id()));
        ClientPlayNetworking.send(new ProgressionOpenRequestC2SPacket());
    }

    /**
     * Draws an elbow from the top centre of the child up to the bottom centre of the parent: up
     * half the gap, across, then up the rest.
     */
    private void renderConnector(GuiGraphicsExtractor graphics, Button parentButton, Button childButton, int color) {
        int parentX = parentButton.getX() + parentButton.getWidth() / 2;
        int parentY = parentButton.getY() + parentButton.getHeight();
        int childX = childButton.getX() + childButton.getWidth() / 2;
        int childY = childButton.getY();
        int middleY = (parentY + childY) / 2;
        graphics.fill(childX - LINE_THICKNESS / 2, Math.min(middleY, childY), childX + LINE_THICKNESS / 2, Math.max(middleY, childY), color);
        graphics.fill(Math.min(parentX, childX) - LINE_THICKNESS / 2, middleY - LINE_THICKNESS / 2, Math.max(parentX, childX) + LINE_THICKNESS / 2, middleY + LINE_THICKNESS / 2, color);
        graphics.fill(parentX - LINE_THICKNESS / 2, Math.min(parentY, middleY), parentX + LINE_THICKNESS / 2, Math.max(parentY, middleY), color);
    }

    private NodeButton nodeButton(String nodeId) {
        for (NodeButton nodeButton : nodeButtons) {
            if (nodeButton.node().id().equals(nodeId)) {
                return nodeButton;
            }
        }
        return null;
    }

    private NodeButton hoveredNode(int mouseX, int mouseY) {
        for (NodeButton nodeButton : nodeButtons) {
            Button button = nodeButton.button();
            if (mouseX >= button.getX() && mouseX < button.getX() + button.getWidth() && mouseY >= button.getY() && mouseY < button.getY() + button.getHeight()) {
                return nodeButton;
            }
        }
        return null;
    }

    private List<ProgressionSnapshotS2CPacket.SkillNodeView> nodes() {
        ProgressionSnapshotS2CPacket.ClassView classView = currentClassView();
        if (classView != null) {
            return classView.skillNodes();
        }
        ProgressionSnapshotS2CPacket.JobView jobView = currentJobView();
        return jobView != null ? jobView.skillNodes() : openedNodes;
    }

    private List<String> allocatedNodes() {
        ProgressionSnapshotS2CPacket.ClassView classView = currentClassView();
        if (classView != null) {
            return classView.allocatedSkillNodes();
        }
        ProgressionSnapshotS2CPacket.JobView jobView = currentJobView();
        return jobView != null ? jobView.allocatedSkillNodes() : openedAllocatedNodes;
    }

    private int availableSkillPoints() {
        ProgressionSnapshotS2CPacket.ClassView classView = currentClassView();
        if (classView != null) {
            return classView.availableSkillPoints();
        }
        ProgressionSnapshotS2CPacket.JobView jobView = currentJobView();
        return jobView != null ? jobView.availableSkillPoints() : openedSkillPoints;
    }

    /**
     * The latest snapshot's view of this class, or null for a job tree, a missing snapshot or an
     * owner the snapshot does not list.
     */
    private ProgressionSnapshotS2CPacket.ClassView currentClassView() {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        if (kind != ProgressionKind.CLASS || snapshot == null) {
            return null;
        }
        for (ProgressionSnapshotS2CPacket.ClassView view : snapshot.classes()) {
            if (view.id().equals(ownerId)) {
                return view;
            }
        }
        return null;
    }

    private ProgressionSnapshotS2CPacket.JobView currentJobView() {
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        if (kind != ProgressionKind.JOB || snapshot == null) {
            return null;
        }
        for (ProgressionSnapshotS2CPacket.JobView view : snapshot.jobs()) {
            if (view.id().equals(ownerId)) {
                return view;
            }
        }
        return null;
    }

    private record NodeButton(ProgressionSnapshotS2CPacket.SkillNodeView node, Button button) {
    }
}

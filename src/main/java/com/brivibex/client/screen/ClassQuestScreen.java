/*
 * Shows a non-pausing, full-screen row of quest cards for either a class or a job, read from
 * ProgressionClientData's current snapshot on every frame rather than stored in the screen. Each
 * frame recomputes the card layout from the screen width, draws the quests, and sets the reset
 * button's enabled state and the cooldown line from that same snapshot. The reset button sends a
 * reset packet for this screen's kind and then an open request; the back button returns to the
 * parent screen. Card text is kept inside the card by ellipsis truncation or by word wrapping that
 * breaks over-long words by character.
 */
package com.brivibex.client.screen;

import com.brivibex.client.progression.ProgressionClientData;
import com.brivibex.network.ProgressionOpenRequestC2SPacket;
import com.brivibex.network.ProgressionResetQuestsC2SPacket;
import com.brivibex.network.ProgressionSnapshotS2CPacket;
import com.brivibex.progression.ProgressionKind;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClassQuestScreen extends Screen {
    private final Screen parent;
    private final ProgressionKind kind;
    /**
     * Holds a translation key, not finished text: it is passed through Component.translatable both
     * for the title and for the scope label of class-specific quests.
     */
    private final String ownerDisplayName;
    /**
     * Stays null until init runs, which is why updateResetButton checks it before use.
     */
    private Button resetButton;

    public ClassQuestScreen(Screen parent, ProgressionSnapshotS2CPacket.ClassView classView) {
        super(Component.translatable("screen.brivibex.quest.title", Component.translatable(classView.displayName())));
        this.parent = parent;
        // The kind decides which snapshot quest list and which cooldown are read, and which id the
        // reset packet carries.
        this.kind = ProgressionKind.CLASS;
        this.ownerDisplayName = classView.displayName();
    }

    public ClassQuestScreen(Screen parent, ProgressionSnapshotS2CPacket.JobView jobView) {
        super(Component.translatable("screen.brivibex.job_quest.title", Component.translatable(jobView.displayName())));
        this.parent = parent;
        this.kind = ProgressionKind.JOB;
        this.ownerDisplayName = jobView.displayName();
    }

    @Override
    protected void init() {
        // The back button spans width / 2 - 40 to width / 2 + 40, so starting reset at width / 2 +
        // 48 leaves an 8-pixel gap to its right on the same row.
        resetButton = addRenderableWidget(Button.builder(Component.literal("↻"), button -> resetQuests())
                .bounds(width / 2 + 48, height - 36, 28, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.common.back"), button -> {
            if (minecraft != null) {
                minecraft.setScreenAndShow(parent);
            }
        }).bounds(width / 2 - 40, height - 36, 80, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xE0181A1F);
        graphics.centeredText(font, title, width / 2, 24, 0xFFFFFFFF);
        ProgressionSnapshotS2CPacket snapshot = ProgressionClientData.snapshot();
        // The snapshot's cooldown is not counted down here, so the button only re-enables once a
        // newer snapshot reports zero or less.
        updateResetButton(snapshot);
        List<ProgressionSnapshotS2CPacket.QuestView> quests = quests(snapshot);
        // A null snapshot also yields an empty list from quests(); the early path still calls
        // super so the buttons are drawn.
        if (snapshot == null || quests.isEmpty()) {
            graphics.centeredText(font, Component.translatable("screen.brivibex.quest.none_available"), width / 2, height / 2, 0xFFE5E7EB);
            super.extractRenderState(graphics, mouseX, mouseY, delta);
            return;
        }
        int count = quests.size();
        // The padding is width / 16 clamped to 12..32; for width 480 it is 30.
        int horizontalPadding = Math.min(32, Math.max(12, width / 16));
        int gap = width < 360 ? 6 : 12;
        int availableWidth = Math.max(count, width - horizontalPadding * 2);
        // Example with width 480 and 3 quests: padding 30, gap 12, available 420, so (420 - 24) /
        // 3 = 132 per card, under the 220 cap. The max with 1 keeps the width positive when the
        // gaps alone exceed the space.
        int cardWidth = Math.min(220, Math.max(1, (availableWidth - gap * Math.max(0, count - 1)) / count));
        int totalWidth = cardWidth * count + gap * Math.max(0, count - 1);
        // Centres the row: total 3 * 132 + 24 = 420, so startX = 240 - 210 = 30.
        int startX = width / 2 - totalWidth / 2;
        int rowY = 68;
        for (int index = 0; index < count; index++) {
            ProgressionSnapshotS2CPacket.QuestView quest = quests.get(index);
            int x = startX + index * (cardWidth + gap);
            // A blank classId marks a common quest, drawn with a grey border; class or job quests
            // get a gold one.
            int accent = quest.classId().isBlank() ? 0xFF3D4654 : 0xFFFFD166;
            // The accent fill is 2 pixels larger on each side than the card body drawn over it,
            // leaving a visible border.
            graphics.fill(x - 2, rowY - 2, x + cardWidth + 2, rowY + 122, accent);
            graphics.fill(x, rowY, x + cardWidth, rowY + 120, 0xDD202630);
            int contentWidth = Math.max(1, cardWidth - 20);
            graphics.centeredText(font, fitText(Component.translatable(quest.title()).getString(), contentWidth), x + cardWidth / 2, rowY + 12, 0xFFFFFFFF);
            Component scope = quest.classId().isBlank()
                    ? Component.translatable("screen.brivibex.quest.common")
                    : Component.translatable(ownerDisplayName);
            // The 62 extra pixels trimmed from the scope label leave room for the right-aligned
            // progress text on the same line.
            graphics.text(font, fitText(scope.getString(), Math.max(1, cardWidth - 62)), x + 10, rowY + 34, 0xFFB8C0CC);
            Component progress = Component.translatable("screen.brivibex.quest.progress", quest.progress(), quest.target());
            // Right-aligns the progress text 10 pixels from the card edge; the max below stops it
            // starting left of the inner padding on narrow cards.
            int progressX = x + cardWidth - 10 - font.width(progress);
            graphics.text(font, progress, Math.max(x + 10, progressX), rowY + 34, 0xFF67E8F9);
            int textY = rowY + 54;
            // Description lines step 11 pixels from rowY + 54; the reward label at rowY + 88 sits
            // three such lines below that start.
            for (String line : wrapText(Component.translatable(quest.description()).getString(), contentWidth)) {
                graphics.text(font, Component.literal(line), x + 10, textY, 0xFFE5E7EB);
                textY += 11;
            }
            graphics.text(font, Component.translatable("screen.brivibex.quest.reward"), x + 10, rowY + 88, 0xFFFFD166);
            int rewardY = rowY + 100;
            for (String line : wrapText(rewardText(quest), contentWidth)) {
                graphics.text(font, Component.literal(line), x + 10, rewardY, 0xFFFFD166);
                rewardY += 11;
            }
        }
        long cooldown = questResetCooldownMillis(snapshot);
        if (cooldown > 0L) {
            graphics.centeredText(font, Component.translatable("screen.brivibex.quest.reset_cooldown", cooldownText(cooldown)), width / 2, height - 52, 0xFFB8C0CC);
        }
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    private void updateResetButton(ProgressionSnapshotS2CPacket snapshot) {
        if (resetButton != null) {
            resetButton.active = snapshot != null && questResetCooldownMillis(snapshot) <= 0L;
        }
    }

    private void resetQuests() {
        // The open request follows the reset packet, so over the ordered play connection the
        // server receives the reset first.
        ClientPlayNetworking.send(new ProgressionResetQuestsC2SPacket(kind.id()));
        ClientPlayNetworking.send(new ProgressionOpenRequestC2SPacket());
    }

    private List<ProgressionSnapshotS2CPacket.QuestView> quests(ProgressionSnapshotS2CPacket snapshot) {
        if (snapshot == null) {
            return List.of();
        }
        return kind == ProgressionKind.CLASS ? snapshot.quests() : snapshot.jobQuests();
    }

    private long questResetCooldownMillis(ProgressionSnapshotS2CPacket snapshot) {
        if (snapshot == null) {
            return 0L;
        }
        return kind == ProgressionKind.CLASS
                ? snapshot.questResetCooldownMillis()
                : snapshot.jobQuestResetCooldownMillis();
    }

    private String cooldownText(long millis) {
        // Rounds up to whole seconds with a floor of 1: 61500 ms gives 62 s, shown as "1m 2s"; 400
        // ms gives "1s".
        long seconds = Math.max(1L, (long) Math.ceil(millis / 1000.0));
        long minutes = seconds / 60L;
        long remainingSeconds = seconds % 60L;
        if (minutes <= 0L) {
            return remainingSeconds + "s";
        }
        return minutes + "m " + remainingSeconds + "s";
    }

    private String rewardText(ProgressionSnapshotS2CPacket.QuestView quest) {
        // The XP and silver stag amounts are always listed, even when zero, while silver moon and
        // golden dragon appear only when positive.
        String reward = Component.translatable("text.brivibex.reward.xp", quest.xpReward()).getString()
                + ", " + coinText(quest.silverStagReward(), "text.brivibex.reward.silver_stag");
        if (quest.silverMoonReward() > 0) {
            reward += ", " + coinText(quest.silverMoonReward(), "text.brivibex.reward.silver_moon");
        }
        if (quest.goldenDragonReward() > 0) {
            reward += ", " + coinText(quest.goldenDragonReward(), "text.brivibex.reward.golden_dragon");
        }
        return reward;
    }

    private String coinText(int count, String key) {
        return Component.translatable(key, count).getString();
    }

    /**
     * Greedy word wrap on single spaces: words are appended while the joined line fits, and a
     * non-positive width yields no lines at all.
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (maxWidth <= 0) {
            return lines;
        }
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // A word wider than a whole line first flushes the current line, then is broken into
            // character runs that each become their own lines.
            if (font.width(word) > maxWidth) {
                if (!line.isEmpty()) {
                    lines.add(line.toString());
                    line = new StringBuilder();
                }
                lines.addAll(splitLongWord(word, maxWidth));
                continue;
            }
            String candidate = line.isEmpty() ? word : line + " " + word;
            // The non-empty check lets the first word of a line through unconditionally, so every
            // word lands on some line.
            if (font.width(candidate) > maxWidth && !line.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Each part takes characters while it fits, but always keeps at least one character, so a
     * single glyph wider than maxWidth still forms its own part and the loop always advances.
     */
    private List<String> splitLongWord(String word, int maxWidth) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int index = 0; index < word.length(); index++) {
            String candidate = part.toString() + word.charAt(index);
            if (font.width(candidate) > maxWidth && !part.isEmpty()) {
                parts.add(part.toString());
                part = new StringBuilder(String.valueOf(word.charAt(index)));
            } else {
                part = new StringBuilder(candidate);
            }
        }
        if (!part.isEmpty()) {
            parts.add(part.toString());
        }
        return parts;
    }

    /**
     * Text that fits is returned unchanged; otherwise the longest prefix whose width plus the
     * ellipsis fits is kept, and if even one character does not fit the result is just the
     * ellipsis.
     */
    private Component fitText(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return Component.literal(text);
        }
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        StringBuilder result = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            String candidate = result.toString() + text.charAt(index);
            if (font.width(candidate) + ellipsisWidth > maxWidth) {
                break;
            }
            result = new StringBuilder(candidate);
        }
        return Component.literal(result + ellipsis);
    }
}

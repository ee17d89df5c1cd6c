/*
 * Carries a player's progression state from server to client in one payload: the active class and
 * job ids, two reset cooldowns in milliseconds, and four lists of class, job, quest and job-quest
 * views. CODEC sends encoding through the instance write method and decoding through the static
 * read. Each nested view record has its own private write/read pair, which the shared writeList
 * and readList helpers call once per element. Every read must consume fields in exactly the order
 * its write emits them, because the stream carries no field tags.
 */
package com.brivibex.network;

import com.brivibex.progression.ClassDefinition;
import com.brivibex.progression.JobDefinition;
import com.brivibex.progression.SkillTreeDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProgressionSnapshotS2CPacket(
        String activeClassId,
        String activeJobId,
        long questResetCooldownMillis,
        long jobQuestResetCooldownMillis,
        List<ClassView> classes,
        List<JobView> jobs,
        List<QuestView> quests,
        List<QuestView> jobQuests
) implements CustomPacketPayload {
    /**
     * Channel identifier under the brivibex namespace; type() returns it so the payload is paired
     * with this codec.
     */
    public static final CustomPacketPayload.Type<ProgressionSnapshotS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("brivibex", "progression_snapshot"));

    /**
     * ofMember takes the encoder as (value, buffer) and the decoder as a function of the buffer,
     * which is why write is an instance method and read is static.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgressionSnapshotS2CPacket> CODEC =
            StreamCodec.ofMember(
                    (packet, buf) -> packet.write(buf),
                    ProgressionSnapshotS2CPacket::read
            );

    /**
     * List.copyOf makes unmodifiable copies and throws NullPointerException for a null list or a
     * null element, so none of the four lists may be null or hold nulls.
     */
    public ProgressionSnapshotS2CPacket {
        classes = List.copyOf(classes);
        jobs = List.copyOf(jobs);
        quests = List.copyOf(quests);
        jobQuests = List.copyOf(jobQuests);
    }

    /**
     * Both ids are capped at 32 characters, and read passes the same caps to readUtf, so changing
     * a cap on one side only breaks decoding.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(activeClassId, 32);
        buf.writeUtf(activeJobId, 32);
        buf.writeLong(questResetCooldownMillis);
        buf.writeLong(jobQuestResetCooldownMillis);
        writeList(buf, classes, ClassView::write);
        writeList(buf, jobs, JobView::write);
        // quests and jobQuests share QuestView's codec, so swapping their order on only one side
        // would not fail but would silently exchange the two lists.
        writeList(buf, quests, QuestView::write);
        writeList(buf, jobQuests, QuestView::write);
    }

    /**
     * Mirrors write field for field: the cooldowns are raw 8-byte longs, while counts and ints
     * elsewhere use VarInts.
     */
    private static ProgressionSnapshotS2CPacket read(RegistryFriendlyByteBuf buf) {
        String activeClassId = buf.readUtf(32);
        String activeJobId = buf.readUtf(32);
        long questResetCooldownMillis = buf.readLong();
        long jobQuestResetCooldownMillis = buf.readLong();
        List<ClassView> classes = readList(buf, ClassView::read);
        List<JobView> jobs = readList(buf, JobView::read);
        List<QuestView> quests = readList(buf, QuestView::read);
        List<QuestView> jobQuests = readList(buf, QuestView::read);
        return new ProgressionSnapshotS2CPacket(activeClassId, activeJobId, questResetCooldownMillis, jobQuestResetCooldownMillis, classes, jobs, quests, jobQuests);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Emits the element count as a VarInt and then each element through writer; an empty list
     * costs only the one-byte zero count.
     */
    private static <T> void writeList(RegistryFriendlyByteBuf buf, List<T> values, Writer<T> writer) {
        buf.writeVarInt(values.size());
        for (T value : values) {
            writer.write(buf, value);
        }
    }

    private static <T> List<T> readList(RegistryFriendlyByteBuf buf, Reader<T> reader) {
        int size = buf.readVarInt();
        // The initial capacity is only a hint, clamped to the bytes still readable and to zero, so
        // a huge or negative count from the wire cannot force a large allocation up front. A
        // claimed size of 1000 with 40 bytes left starts at capacity 40, and a negative size gives
        // capacity 0 and an empty list because the loop never runs.
        List<T> values = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
        for (int i = 0; i < size; i++) {
            values.add(reader.read(buf));
        }
        return values;
    }

    /**
     * Private functional interfaces so that method references such as ClassView::write, and
     * lambdas, fit writeList and readList.
     */
    private interface Writer<T> {
        void write(RegistryFriendlyByteBuf buf, T value);
    }

    private interface Reader<T> {
        T read(RegistryFriendlyByteBuf buf);
    }

    /**
     * Bundles one class's progress with its whole skill tree, node layout included, and the ids of
     * nodes already allocated.
     */
    public record ClassView(
            String id,
            String displayName,
            int level,
            int xp,
            int xpToNextLevel,
            int availableSkillPoints,
            List<SkillNodeView> skillNodes,
            List<String> allocatedSkillNodes
    ) {
        /**
         * displayName is filled with the definition's translation key rather than resolved text,
         * and skillNodes come from SkillTreeDefinition.forClass, looked up by the same id.
         */
        public ClassView(ClassDefinition definition, int level, int xp, int xpToNextLevel, int availableSkillPoints, List<String> allocatedSkillNodes) {
            this(
                    definition.id(),
                    definition.translationKey(),
                    level,
                    xp,
                    xpToNextLevel,
                    availableSkillPoints,
                    SkillTreeDefinition.forClass(definition.id()).nodes().stream().map(SkillNodeView::new).toList(),
                    allocatedSkillNodes
            );
        }

        public ClassView {
            skillNodes = List.copyOf(skillNodes);
            allocatedSkillNodes = List.copyOf(allocatedSkillNodes);
        }

        /**
         * displayName gets a 64-character cap, twice the id's; allocated node ids use 64 to match
         * the cap on SkillNodeView ids.
         */
        private static void write(RegistryFriendlyByteBuf buf, ClassView view) {
            buf.writeUtf(view.id, 32);
            buf.writeUtf(view.displayName, 64);
            buf.writeVarInt(view.level);
            buf.writeVarInt(view.xp);
            buf.writeVarInt(view.xpToNextLevel);
            buf.writeVarInt(view.availableSkillPoints);
            writeList(buf, view.skillNodes, SkillNodeView::write);
            writeList(buf, view.allocatedSkillNodes, (nodeBuf, node) -> nodeBuf.writeUtf(node, 64));
        }

        private static ClassView read(RegistryFriendlyByteBuf buf) {
            String id = buf.readUtf(32);
            String displayName = buf.readUtf(64);
            int level = buf.readVarInt();
            int xp = buf.readVarInt();
            int xpToNextLevel = buf.readVarInt();
            int availableSkillPoints = buf.readVarInt();
            List<SkillNodeView> skillNodes = readList(buf, SkillNodeView::read);
            List<String> allocatedSkillNodes = readList(buf, nodeBuf -> nodeBuf.readUtf(64));
            return new ClassView(id, displayName, level, xp, xpToNextLevel, availableSkillPoints, skillNodes, allocatedSkillNodes);
        }
    }

    /**
     * When built from a Node, title and description hold that node's translation keys; parents
     * holds other node ids.
     */
    public record SkillNodeView(String id, String title, String description, int x, int y, List<String> parents, boolean free) {
        public SkillNodeView(SkillTreeDefinition.Node node) {
            this(node.id(), node.titleKey(), node.descriptionKey(), node.x(), node.y(), node.parents(), node.free());
        }

        public SkillNodeView {
            parents = List.copyOf(parents);
        }

        private static void write(RegistryFriendlyByteBuf buf, SkillNodeView node) {
            buf.writeUtf(node.id, 64);
            buf.writeUtf(node.title, 64);
            buf.writeUtf(node.description, 128);
            buf.writeVarInt(node.x);
            buf.writeVarInt(node.y);
            writeList(buf, node.parents, (parentBuf, parent) -> parentBuf.writeUtf(parent, 64));
            buf.writeBoolean(node.free);
        }

        /**
         * Java evaluates constructor arguments left to right, so these inline reads run in the
         * order write emitted the fields; reordering the record components means reordering both
         * methods together.
         */
        private static SkillNodeView read(RegistryFriendlyByteBuf buf) {
            return new SkillNodeView(
                    buf.readUtf(64),
                    buf.readUtf(64),
                    buf.readUtf(128),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    readList(buf, parentBuf -> parentBuf.readUtf(64)),
                    buf.readBoolean()
            );
        }
    }

    /**
     * Same shape and wire layout as ClassView, except that the constructor below takes its skill
     * tree from SkillTreeDefinition.forJob.
     */
    public record JobView(
            String id,
            String displayName,
            int level,
            int xp,
            int xpToNextLevel,
            int availableSkillPoints,
            List<SkillNodeView> skillNodes,
            List<String> allocatedSkillNodes
    ) {
        public JobView(JobDefinition definition, int level, int xp, int xpToNextLevel, int availableSkillPoints, List<String> allocatedSkillNodes) {
            this(
                    definition.id(),
                    definition.translationKey(),
                    level,
                    xp,
                    xpToNextLevel,
                    availableSkillPoints,
                    SkillTreeDefinition.forJob(definition.id()).nodes().stream().map(SkillNodeView::new).toList(),
                    allocatedSkillNodes
            );
        }

        public JobView {
            skillNodes = List.copyOf(skillNodes);
            allocatedSkillNodes = List.copyOf(allocatedSkillNodes);
        }

        private static void write(RegistryFriendlyByteBuf buf, JobView view) {
            buf.writeUtf(view.id, 32);
            buf.writeUtf(view.displayName, 64);
            buf.writeVarInt(view.level);
            buf.writeVarInt(view.xp);
            buf.writeVarInt(view.xpToNextLevel);
            buf.writeVarInt(view.availableSkillPoints);
            writeList(buf, view.skillNodes, SkillNodeView::write);
            writeList(buf, view.allocatedSkillNodes, (nodeBuf, node) -> nodeBuf.writeUtf(node, 64));
        }

        private static JobView read(RegistryFriendlyByteBuf buf) {
            String id = buf.readUtf(32);
            String displayName = buf.readUtf(64);
            int level = buf.readVarInt();
            int xp = buf.readVarInt();
            int xpToNextLevel = buf.readVarInt();
            int availableSkillPoints = buf.readVarInt();
            List<SkillNodeView> skillNodes = readList(buf, SkillNodeView::read);
            List<String> allocatedSkillNodes = readList(buf, nodeBuf -> nodeBuf.readUtf(64));
            return new JobView(id, displayName, level, xp, xpToNextLevel, availableSkillPoints, skillNodes, allocatedSkillNodes);
        }
    }

    /**
     * One quest entry: its text fields, a kind, a classId, four reward amounts and progress toward
     * target. It serves both the quests and the jobQuests lists.
     */
    public record QuestView(
            String id,
            String title,
            String description,
            String kind,
            String classId,
            int xpReward,
            int silverStagReward,
            int silverMoonReward,
            int goldenDragonReward,
            int progress,
            int target
    ) {
        /**
         * String caps rise with expected length, from 16 for kind to 160 for description; read
         * must use identical caps in the same order.
         */
        private static void write(RegistryFriendlyByteBuf buf, QuestView view) {
            buf.writeUtf(view.id, 64);
            buf.writeUtf(view.title, 96);
            buf.writeUtf(view.description, 160);
            buf.writeUtf(view.kind, 16);
            buf.writeUtf(view.classId, 32);
            buf.writeVarInt(view.xpReward);
            buf.writeVarInt(view.silverStagReward);
            buf.writeVarInt(view.silverMoonReward);
            buf.writeVarInt(view.goldenDragonReward);
            buf.writeVarInt(view.progress);
            buf.writeVarInt(view.target);
        }

        private static QuestView read(RegistryFriendlyByteBuf buf) {
            return new QuestView(
                    buf.readUtf(64),
                    buf.readUtf(96),
                    buf.readUtf(160),
                    buf.readUtf(16),
                    buf.readUtf(32),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt()
            );
        }
    }
}

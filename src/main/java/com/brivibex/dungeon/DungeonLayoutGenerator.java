/*
 * Builds a random room layout for one dungeon type from a seed, retrying with a fresh Random on
 * each attempt until a layout passes validation or the retry or backtrack budget runs out.
 * generate resolves the type's room ids and places an entrance at the origin. It then runs a
 * depth-first search (extendMainPath) that chains rooms until a boss sits at the chosen depth,
 * followed by fillBranches, placeCaps and validate. Every placement goes through
 * candidatesForSocket, which lines up a rotated room socket with an open world socket and rejects
 * overlap or an oversized footprint. SearchState is copied on every add, so a failed branch is
 * undone simply by dropping it, and one AtomicInteger counts backtracks across all attempts.
 */
package com.brivibex.dungeon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.Identifier;

/** Graph-first layout solver. It creates a legal path from entrance to boss, then fills open sockets from that graph. */
public final class DungeonLayoutGenerator {
    private DungeonLayoutGenerator() {
    }

    /**
     * Returns a Failure coded required_role before any search when the type has no usable entrance
     * or boss. It returns generation_exhausted with the last recorded reason when no attempt
     * succeeds. Every random choice comes from a Random seeded by mixSeed(seed, attempt), so the
     * same seed and inputs replay the same attempts.
     */
    public static DungeonGenerationResult generate(
            DungeonTypeDefinition type,
            Map<Identifier, DungeonRoomDefinition> catalog,
            long seed
    ) {
        // Room ids missing from the catalog are dropped silently. The order follows type.rooms(),
        // and that order fixes the sequence the weighted picks walk through.
        List<DungeonRoomDefinition> available = type.rooms().stream()
                .map(catalog::get)
                .filter(Objects::nonNull)
                .toList();
        List<DungeonRoomDefinition> entrances = role(available, DungeonRoomRole.ENTRANCE);
        List<DungeonRoomDefinition> bosses = role(available, DungeonRoomRole.BOSS);
        if (entrances.isEmpty() || bosses.isEmpty()) {
            return new DungeonGenerationResult.Failure(
                    seed,
                    "required_role",
                    "dungeon requires at least one entrance and one boss room",
                    0,
                    0
            );
        }
        // Shared by all attempts, so the backtrack limit is a budget for the whole call rather
        // than for each attempt; it is also reported in both result types.
        AtomicInteger backtracks = new AtomicInteger();
        String lastReason = "no layout satisfied all constraints";
        for (int attempt = 1; attempt <= type.limits().maximumRetries(); attempt++) {
            // Each attempt has its own Random derived from the seed and the attempt number, so
            // attempt 3 plays out the same way no matter how much randomness attempts 1 and 2
            // used.
            Random random = new Random(mixSeed(seed, attempt));
            int targetRooms = randomBetween(random, type.minimumRooms(), type.maximumRooms());
            // Example: minimumRooms 5, maximumRooms 8, minimumBossDepth 6 and a roll of 5 give
            // targetRooms 7 and bossDepth 6. The boss is then the seventh room, counting the
            // entrance at depth 0.
            targetRooms = Math.max(targetRooms, type.minimumBossDepth() + 1);
            int bossDepth = targetRooms - 1;
            DungeonRoomDefinition entrance = weightedPick(entrances, random);
            // The entrance gets index 0, world origin (0,0,0), depth 0 and a random rotation from
            // its list; an empty rotations list would make nextInt throw.
            PlacedRoom placedEntrance = PlacedRoom.place(
                    0, entrance, 0, 0, 0, entrance.rotations().get(random.nextInt(entrance.rotations().size())), 0);
            SearchState initial = SearchState.initial(placedEntrance);
            SearchState path = extendMainPath(type, available, initial, 0, bossDepth, random, backtracks);
            if (path == null) {
                lastReason = "could not construct the required entrance-to-boss path";
                // A failed main path ends the whole loop only once the shared backtrack budget is
                // spent; otherwise the next attempt rerolls the size, the entrance and its
                // rotation.
                if (backtracks.get() >= type.limits().maximumBacktracks()) {
                    break;
                }
                continue;
            }
            SearchState complete = fillBranches(type, available, path, targetRooms, random, backtracks);
            // Falling short of the target costs nothing from the backtrack budget; it only moves
            // on to the next attempt.
            if (complete.rooms.size() < targetRooms) {
                lastReason = "could not reach the selected room count without overlap or contradiction";
                continue;
            }
            // Caps are added after the count check, and validate leaves CAP rooms out of its room
            // count, so caps never count toward targetRooms.
            complete = placeCaps(type, available, complete, random);
            // validate returns null on success; otherwise the returned reason is kept for a later
            // Failure.
            lastReason = validate(type, complete, targetRooms);
            if (lastReason == null) {
                return new DungeonGenerationResult.Success(new DungeonLayout(
                        seed,
                        complete.rooms,
                        complete.connections,
                        complete.openSockets,
                        backtracks.get(),
                        attempt
                ));
            }
        }
        return new DungeonGenerationResult.Failure(
                seed,
                "generation_exhausted",
                lastReason,
                type.limits().maximumRetries(),
                backtracks.get()
        );
    }

    /**
     * Grows a single chain from currentRoom. Each call attaches one child to any open socket of
     * that room and recurses from the child, requiring the BOSS role only at bossDepth and
     * excluding entrance, boss and cap roles before that. It returns the first state whose newest
     * room is the boss, or null when no candidate order works or the backtrack budget is reached.
     * Because SearchState.add returns a new state, trying the next candidate needs no undo step.
     */
    private static SearchState extendMainPath(
            DungeonTypeDefinition type,
            List<DungeonRoomDefinition> available,
            SearchState state,
            int currentRoom,
            int bossDepth,
            Random random,
            AtomicInteger backtracks
    ) {
        PlacedRoom parent = state.rooms.get(currentRoom);
        int nextDepth = parent.depth() + 1;
        DungeonRoomRole desiredRole = nextDepth == bossDepth ? DungeonRoomRole.BOSS : null;
        List<PlacementCandidate> candidates = candidatesForParent(
                type, available, state, parent, desiredRole, nextDepth
        );
        // Candidates are tried in weighted random order without repeats, so heavier rooms tend to
        // be tried first, yet each candidate is tried if earlier ones fail.
        for (PlacementCandidate candidate : weightedOrder(candidates, random)) {
            SearchState next = state.add(candidate);
            // The boss candidate is accepted as soon as it fits; its remaining sockets stay open
            // for later phases.
            if (nextDepth == bossDepth) {
                return next;
            }
            SearchState deeper = extendMainPath(
                    type, available, next, candidate.room.index(), bossDepth, random, backtracks
            );
            if (deeper != null) {
                return deeper;
            }
            // Each candidate whose subtree failed costs one backtrack. The first test stops
            // counting once another branch has already spent the budget; otherwise the counter is
            // raised and checked. Example: with limit 3 and counter 2, this failure raises it to 3
            // and the whole search unwinds with null.
            if (backtracks.get() >= type.limits().maximumBacktracks()
                    || backtracks.incrementAndGet() >= type.limits().maximumBacktracks()) {
                return null;
            }
        }
        return null;
    }

    /**
     * Greedily adds one room per loop until targetRooms is reached or no open socket has a legal
     * non-entrance, non-boss, non-cap candidate, then returns whatever it reached; the caller
     * checks the count. Candidates are recomputed each loop because every added room changes
     * collisions, bounds, copy counts and open sockets.
     */
    private static SearchState fillBranches(
            DungeonTypeDefinition type,
            List<DungeonRoomDefinition> available,
            SearchState initial,
            int targetRooms,
            Random random,
            AtomicInteger backtracks
    ) {
        SearchState state = initial;
        while (state.rooms.size() < targetRooms) {
            List<SocketCandidates> choices = new ArrayList<>();
            for (WorldSocket socket : state.openSockets) {
                PlacedRoom parent = state.rooms.get(socket.roomIndex());
                List<PlacementCandidate> candidates = candidatesForSocket(
                        type, available, state, parent, socket, null, parent.depth() + 1, false
                );
                if (!candidates.isEmpty()) {
                    choices.add(new SocketCandidates(socket, candidates));
                }
            }
            if (choices.isEmpty()) {
                return state;
            }
            // The most constrained socket comes first: the one with the fewest legal placements is
            // filled before later rooms can block it. The sort is stable, so ties keep open-socket
            // order.
            choices.sort(Comparator.comparingInt(choice -> choice.candidates().size()));
            // Taking the head of a weighted order gives the same distribution as a single weighted
            // pick among this socket's candidates.
            List<PlacementCandidate> ordered = weightedOrder(choices.getFirst().candidates(), random);
            if (ordered.isEmpty()) {
                return state;
            }
            state = state.add(ordered.getFirst());
        }
        return state;
    }

    /**
     * Returns the input unchanged when the type has no cap rooms. Otherwise it tries to close each
     * socket open on entry with a CAP-role room, picking one weighted candidate per socket.
     * Sockets with no fitting cap stay open and reach the final layout. Sockets opened by the caps
     * themselves are not visited, because the loop walks the entry state's list.
     */
    private static SearchState placeCaps(
            DungeonTypeDefinition type,
            List<DungeonRoomDefinition> available,
            SearchState initial,
            Random random
    ) {
        List<DungeonRoomDefinition> caps = role(available, DungeonRoomRole.CAP);
        if (caps.isEmpty()) {
            return initial;
        }
        SearchState state = initial;
        for (WorldSocket socket : List.copyOf(initial.openSockets)) {
            PlacedRoom parent = state.rooms.get(socket.roomIndex());
            // Collision and bounds are checked against the current state, so each cap sees the
            // caps already placed for earlier sockets.
            List<PlacementCandidate> candidates = candidatesForSocket(
                    type, caps, state, parent, socket, DungeonRoomRole.CAP, parent.depth() + 1, true
            );
            if (!candidates.isEmpty()) {
                state = state.add(weightedPickCandidate(candidates, random));
            }
        }
        return state;
    }

    /**
     * Gathers candidates for every open socket owned by parent, joined in open-socket order;
     * sockets on other rooms are ignored.
     */
    private static List<PlacementCandidate> candidatesForParent(
            DungeonTypeDefinition type,
            List<DungeonRoomDefinition> available,
            SearchState state,
            PlacedRoom parent,
            DungeonRoomRole desiredRole,
            int depth
    ) {
        List<PlacementCandidate> candidates = new ArrayList<>();
        for (WorldSocket socket : state.openSockets) {
            if (socket.roomIndex() == parent.index()) {
                candidates.addAll(candidatesForSocket(
                        type, available, state, parent, socket, desiredRole, depth, false
                ));
            }
        }
        return candidates;
    }

    /**
     * Lists every way to attach one room to the open socket. It covers each allowed definition,
     * each of its rotations, and each of its sockets that, once rotated, faces opposite the open
     * socket and has a type the dungeon type lets connect. The placed room takes index
     * state.rooms.size(), which matches its position after SearchState.add.
     */
    private static List<PlacementCandidate> candidatesForSocket(
            DungeonTypeDefinition type,
            List<DungeonRoomDefinition> available,
            SearchState state,
            PlacedRoom parent,
            WorldSocket open,
            DungeonRoomRole desiredRole,
            int depth,
            boolean allowCap
    ) {
        List<PlacementCandidate> result = new ArrayList<>();
        for (DungeonRoomDefinition definition : available) {
            // Filters by role, by the definition's inclusive depth range and by its copy limit,
            // where counts holds the copies already placed in this state.
            if (!roleAllowed(definition.role(), desiredRole, allowCap)
                    || depth < definition.minimumDepth()
                    || depth > definition.maximumDepth()
                    || state.counts.getOrDefault(definition.id(), 0) >= definition.maximumCopies()) {
                continue;
            }
            for (int rotation : definition.rotations()) {
                for (RoomSocket localSocket : definition.sockets()) {
                    HorizontalFacing facing = localSocket.facing().rotate(rotation);
                    if (facing != open.facing().opposite()
                            || !type.connects(open.type(), localSocket.type())) {
                        continue;
                    }
                    // Only the horizontal offset is rotated; y is used as is. The origin is chosen
                    // so the rotated socket lands exactly on the open socket's connection point:
                    // connectionX 10 with a rotated socket x of 3 gives origin X 7.
                    DungeonTransforms.Point point = DungeonTransforms.rotate(
                            localSocket.x(), localSocket.z(), rotation);
                    int originX = open.connectionX() - point.x();
                    int originY = open.y() - localSocket.y();
                    int originZ = open.connectionZ() - point.z();
                    PlacedRoom placed = PlacedRoom.place(
                            state.rooms.size(), definition, originX, originY, originZ, rotation, depth
                    );
                    // Rejected if the box overlaps any placed room under the type's collision
                    // padding, or if it would stretch the whole layout's X or Z extent past the
                    // limits.
                    if (collides(type, state.rooms, placed.bounds())
                            || exceedsBounds(type, state.rooms, placed.bounds())) {
                        continue;
                    }
                    // Finds the world-space form of the local socket by name; SearchState.add
                    // later uses target to know which of the new room's sockets this connection
                    // consumes.
                    WorldSocket connected = placed.sockets().stream()
                            .filter(socket -> socket.name().equals(localSocket.name()))
                            .findFirst()
                            .orElseThrow();
                    result.add(new PlacementCandidate(open, connected, placed, definition.weight()));
                }
            }
        }
        return result;
    }

    /**
     * With a desired role, only that exact role passes. Without one, entrance and boss are always
     * excluded, and cap passes only when allowCap is set.
     */
    private static boolean roleAllowed(
            DungeonRoomRole actual,
            DungeonRoomRole desired,
            boolean allowCap
    ) {
        if (desired != null) {
            return actual == desired;
        }
        return actual != DungeonRoomRole.ENTRANCE
                && actual != DungeonRoomRole.BOSS
                && (allowCap || actual != DungeonRoomRole.CAP);
    }

    private static boolean collides(
            DungeonTypeDefinition type,
            List<PlacedRoom> rooms,
            IntBox box
    ) {
        return rooms.stream().anyMatch(room -> room.bounds().intersects(
                box, type.limits().collisionPadding()
        ));
    }

    /**
     * Takes the inclusive X and Z extent of all placed rooms plus the candidate and compares it
     * with maximumWidth and maximumDepth; minX -5 and maxX 10 give width 16. Y is not limited
     * here.
     */
    private static boolean exceedsBounds(
            DungeonTypeDefinition type,
            List<PlacedRoom> rooms,
            IntBox candidate
    ) {
        int minX = candidate.minX();
        int maxX = candidate.maxX();
        int minZ = candidate.minZ();
        int maxZ = candidate.maxZ();
        for (PlacedRoom room : rooms) {
            minX = Math.min(minX, room.bounds().minX());
            maxX = Math.max(maxX, room.bounds().maxX());
            minZ = Math.min(minZ, room.bounds().minZ());
            maxZ = Math.max(maxZ, room.bounds().maxZ());
        }
        return (maxX - minX + 1) > type.limits().maximumWidth()
                || (maxZ - minZ + 1) > type.limits().maximumDepth();
    }

    /**
     * Returns null when the layout is acceptable, otherwise a message for the first rule that
     * fails. CAP rooms are left out of the room count. A vertical transition is a connection whose
     * two rooms have different origin Y.
     */
    private static String validate(
            DungeonTypeDefinition type,
            SearchState state,
            int targetRooms
    ) {
        long entrances = state.rooms.stream()
                .filter(room -> room.role() == DungeonRoomRole.ENTRANCE).count();
        long bosses = state.rooms.stream()
                .filter(room -> room.role() == DungeonRoomRole.BOSS).count();
        long functionalRooms = state.rooms.stream()
                .filter(room -> room.role() != DungeonRoomRole.CAP).count();
        if (entrances != 1 || bosses != 1) {
            return "layout must contain exactly one entrance and one boss";
        }
        if (functionalRooms < targetRooms) {
            return "layout contains fewer rooms than requested";
        }
        if (state.rooms.stream().filter(room -> room.role() == DungeonRoomRole.BOSS)
                .anyMatch(room -> room.depth() < type.minimumBossDepth())) {
            return "boss room is too close to the entrance";
        }
        long verticalTransitions = state.connections.stream().filter(connection ->
                state.rooms.get(connection.firstRoom()).originY()
                        != state.rooms.get(connection.secondRoom()).originY()).count();
        if (verticalTransitions < type.minimumVerticalRooms()) {
            return "layout contains fewer actual layer transitions than required";
        }
        long puzzles = state.rooms.stream()
                .filter(room -> room.role() == DungeonRoomRole.PUZZLE).count();
        if (puzzles < type.minimumPuzzleRooms()) {
            return "layout contains fewer puzzle rooms than required";
        }
        return null;
    }

    /**
     * True when the room's sockets are not all at one y; a room with fewer than two sockets never
     * counts.
     */
    static boolean changesElevation(PlacedRoom room) {
        if (room.sockets().size() < 2) {
            return false;
        }
        int minimumY = room.sockets().stream()
                .mapToInt(WorldSocket::y)
                .min()
                .orElse(0);
        int maximumY = room.sockets().stream()
                .mapToInt(WorldSocket::y)
                .max()
                .orElse(0);
        return minimumY != maximumY;
    }

    private static List<DungeonRoomDefinition> role(
            List<DungeonRoomDefinition> rooms,
            DungeonRoomRole role
    ) {
        return rooms.stream().filter(room -> room.role() == role).toList();
    }

    /**
     * Inclusive at both ends: 5 and 8 yield 5, 6, 7 or 8. maximum must be at least minimum, or
     * nextInt gets a non-positive bound and throws.
     */
    private static int randomBetween(Random random, int minimum, int maximum) {
        return minimum + random.nextInt(maximum - minimum + 1);
    }

    /**
     * Mixes the seed plus a multiple of attempt through xor-shift and multiply rounds, so
     * neighbouring attempt numbers give unrelated Random seeds; long arithmetic wraps silently on
     * overflow.
     */
    private static long mixSeed(long seed, int attempt) {
        long mixed = seed + 0x9E3779B97F4A7C15L * attempt;
        mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
        return mixed ^ (mixed >>> 31);
    }

    /**
     * Roulette-wheel selection. Weights 3 and 1 give a total of 4: a roll of 0, 1 or 2 goes
     * negative on the first entry, and a roll of 3 only on the second. The total must be positive,
     * so an empty list or all-zero weights make nextInt throw.
     */
    private static DungeonRoomDefinition weightedPick(
            List<DungeonRoomDefinition> values,
            Random random
    ) {
        int total = values.stream().mapToInt(DungeonRoomDefinition::weight).sum();
        int selected = random.nextInt(total);
        for (DungeonRoomDefinition value : values) {
            selected -= value.weight();
            if (selected < 0) {
                return value;
            }
        }
        return values.getLast();
    }

    /**
     * Same selection as weightedPick, applied to placement candidates, each weighted by its
     * definition's weight.
     */
    private static PlacementCandidate weightedPickCandidate(
            List<PlacementCandidate> values,
            Random random
    ) {
        int total = values.stream().mapToInt(PlacementCandidate::weight).sum();
        int selected = random.nextInt(total);
        for (PlacementCandidate value : values) {
            selected -= value.weight();
            if (selected < 0) {
                return value;
            }
        }
        return values.getLast();
    }

    /**
     * Weighted sampling without replacement: each pick is removed before the next, so the result
     * is a permutation of values with heavier entries likely near the front. An empty input gives
     * an empty list.
     */
    private static List<PlacementCandidate> weightedOrder(
            List<PlacementCandidate> values,
            Random random
    ) {
        List<PlacementCandidate> remaining = new ArrayList<>(values);
        List<PlacementCandidate> ordered = new ArrayList<>();
        while (!remaining.isEmpty()) {
            PlacementCandidate selected = weightedPickCandidate(remaining, random);
            ordered.add(selected);
            remaining.remove(selected);
        }
        return ordered;
    }

    /**
     * One possible attachment: source is the open socket being used, target is the new room's
     * socket joined to it, and room is the new room placed in world space.
     */
    private record PlacementCandidate(
            WorldSocket source,
            WorldSocket target,
            PlacedRoom room,
            int weight
    ) {
    }

    /**
     * Candidates for one open socket, used by fillBranches to rank sockets by how many placements
     * they allow.
     */
    private record SocketCandidates(
            WorldSocket socket,
            List<PlacementCandidate> candidates
    ) {
    }

    /**
     * Snapshot of a partial layout. add never changes the state it is called on; it copies every
     * list and the count map, so states held higher up the search stay valid when a deeper branch
     * is dropped.
     */
    private static final class SearchState {
        private final List<PlacedRoom> rooms;
        private final List<DungeonConnection> connections;
        /**
         * Sockets on placed rooms that are not yet connected; a socket leaves this list once it is
         * used as a source.
         */
        private final List<WorldSocket> openSockets;
        /**
         * Copies placed so far per definition, checked against maximumCopies.
         */
        private final Map<Identifier, Integer> counts;

        private SearchState(
                List<PlacedRoom> rooms,
                List<DungeonConnection> connections,
                List<WorldSocket> openSockets,
                Map<Identifier, Integer> counts
        ) {
            this.rooms = rooms;
            this.connections = connections;
            this.openSockets = openSockets;
            this.counts = counts;
        }

        /**
         * The entrance starts with all of its sockets open and a count of one.
         */
        private static SearchState initial(PlacedRoom entrance) {
            return new SearchState(
                    new ArrayList<>(List.of(entrance)),
                    new ArrayList<>(),
                    new ArrayList<>(entrance.sockets()),
                    new LinkedHashMap<>(Map.of(entrance.definition(), 1))
            );
        }

        /**
         * Returns a new state with the room appended, a connection from the source socket to the
         * target socket, the source closed and the new room's other sockets opened.
         */
        private SearchState add(PlacementCandidate candidate) {
            List<PlacedRoom> nextRooms = new ArrayList<>(rooms);
            nextRooms.add(candidate.room);
            List<DungeonConnection> nextConnections = new ArrayList<>(connections);
            nextConnections.add(new DungeonConnection(
                    candidate.source.roomIndex(),
                    candidate.source.name(),
                    candidate.room.index(),
                    candidate.target.name()
            ));
            List<WorldSocket> nextOpen = new ArrayList<>(openSockets);
            nextOpen.remove(candidate.source);
            // The new room's connecting socket is excluded by name, so it never becomes open.
            candidate.room.sockets().stream()
                    .filter(socket -> !socket.name().equals(candidate.target.name()))
                    .forEach(nextOpen::add);
            Map<Identifier, Integer> nextCounts = new HashMap<>(counts);
            nextCounts.merge(candidate.room.definition(), 1, Integer::sum);
            return new SearchState(nextRooms, nextConnections, nextOpen, nextCounts);
        }
    }
}

/*
 * Draws a square world map: biome colors sampled into a cached grid of square tiles, translucent
 * house claim overlays with crests and titles, waypoint markers and the player's position. One
 * MapCoordinateTransform holds the view's center and scale and is shared by drawing, dragging,
 * scrolling and centering. Each change to it is followed by the world-bounds constraint, and the
 * input handlers also drop the tile cache. Each frame first recomputes the layout, and the cache
 * rebuilds when the layout or the transform no longer matches its stored key. A left press inside
 * the map either pans it or, if released without movement, sends a teleport request for the
 * waypoint under the cursor, subject to a five-second cooldown.
 */
package com.brivibex.client.screen;

import com.brivibex.client.house.HouseClientData;
import com.brivibex.client.renderer.CrestRenderer;
import com.brivibex.minimap.MinimapData;
import com.brivibex.network.HouseOpenRequestC2SPacket;
import com.brivibex.network.HouseSnapshotS2CPacket;
import com.brivibex.network.TeleportRequestC2SPacket;
import com.brivibex.world.BiomeColorMapping;
import com.brivibex.world.MapCoordinateTransform;
import com.brivibex.world.WorldMapData;
import com.brivibex.world.WorldMapLoader;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GameOfThronesMapScreen extends Screen {
    /**
     * Side of one map tile in screen pixels; each tile is filled with a single biome color sampled
     * at its center.
     */
    private static final int TILE_SIZE = 4;
    /**
     * Half-width in pixels of the square around a waypoint that counts as a hit, used alike for
     * hover highlighting and click selection.
     */
    private static final int WAYPOINT_HITBOX = 5;
    private static final long TELEPORT_COOLDOWN_MS = 5000;
    /**
     * Smallest allowed scale; a zoom step that would go below one block per pixel is pulled back
     * to exactly this value.
     */
    private static final double MIN_BLOCKS_PER_PIXEL = 1.0;
    /**
     * Multiplies blocks per pixel on an upward scroll, so the view zooms in; it is the reciprocal
     * of ZOOM_OUT_FACTOR, so one step in and one step out restore the scale apart from rounding.
     */
    private static final double ZOOM_IN_FACTOR = 0.8;
    private static final double ZOOM_OUT_FACTOR = 1.25;

    private final WorldMapData worldMapData;
    private final MapCoordinateTransform transform;

    /**
     * Zero at construction, so the first teleport request from a new screen is never held back by
     * the cooldown.
     */
    private long lastTeleportTime;
    /**
     * Reloaded from MinimapData every frame by renderWaypoints; click selection queries
     * MinimapData directly instead.
     */
    private List<MinimapData.Waypoint> waypoints = new ArrayList<>();
    /**
     * mapX, mapY and mapSize describe the map's on-screen square, recomputed by updateMapLayout
     * each frame.
     */
    private int mapX;
    private int mapY;
    private int mapSize;
    /**
     * pannedDuringDrag tells a plain click, which may select a waypoint, apart from a drag that
     * moved the view.
     */
    private boolean draggingMap;
    private boolean pannedDuringDrag;

    /**
     * Cache key recording the layout and transform the tile colors were built for; the starting
     * values never match, and the null color array forces the first build anyway.
     */
    private int cachedMapX = Integer.MIN_VALUE;
    private int cachedMapY = Integer.MIN_VALUE;
    private int cachedMapSize = Integer.MIN_VALUE;
    private int cachedTileColumns;
    private int cachedTileRows;
    private double cachedCenterWorldX = Double.NaN;
    private double cachedCenterWorldZ = Double.NaN;
    private double cachedBlocksPerScreenPixel = Double.NaN;
    /**
     * Row-major tile colors, cachedTileColumns entries per row.
     */
    private int[] cachedTileColors;

    public GameOfThronesMapScreen() {
        super(Component.translatable("screen.brivibex.map.title"));
        this.worldMapData = WorldMapLoader.getOrLoad();
        this.transform = new MapCoordinateTransform(0.0, 0.0, 6857.142857142857);
        // Sent once per screen object rather than in init, so the re-run of init on a window
        // resize does not send it again.
        ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
    }

    @Override
    protected void init() {
        MinimapData.addDefaultWaypoints();
        // Layout must exist before centering, because centering converts through the current map
        // rectangle.
        updateMapLayout();
        centerOnPlayerIfAvailable();
        // The close button sits 12 pixels below the map; a resize re-runs init, which places it
        // again.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.brivibex.common.close"), button -> this.onClose())
                .bounds(this.width / 2 - 50, this.mapY + this.mapSize + 12, 100, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Recomputing every frame picks up a new screen size before drawing; the tile cache then
        // sees the changed rectangle and rebuilds.
        updateMapLayout();
        constrainToMapBounds();
        // Black square one pixel larger on each side, drawn first so the map covers all of it
        // except a border.
        g.fill(this.mapX - 1, this.mapY - 1, this.mapX + this.mapSize + 1, this.mapY + this.mapSize + 1, 0xFF000000);
        // Drawing order sets layering: terrain, then claims, then waypoints, then the player on
        // top.
        renderWorldMap(g);
        renderClaimOverlays(g, mouseX, mouseY);
        renderWaypoints(g, mouseX, mouseY);
        renderPlayerIcon(g);
        g.centeredText(this.font, Component.translatable("screen.brivibex.map.header"), this.mapX + this.mapSize / 2, this.mapY - 12, 0xFFFFFFFF);
        g.centeredText(this.font, Component.translatable("screen.brivibex.map.help"), this.width / 2, this.height - 10, 0xFFAAAAAA);

        // Example: 3200 ms after a teleport, remaining is 1800 and shows as 1 second, because
        // integer division truncates.
        long remaining = Math.max(0, TELEPORT_COOLDOWN_MS - (System.currentTimeMillis() - lastTeleportTime));
        if (remaining > 0) {
            g.centeredText(this.font, Component.translatable("screen.brivibex.map.teleport_cooldown", remaining / 1000), this.width / 2, 35, 0xFFAAAAAA);
        }
        // Called last so the close button draws over the map.
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    private void renderWorldMap(GuiGraphicsExtractor g) {
        if (worldMapData == null) {
            g.fill(this.mapX, this.mapY, this.mapX + this.mapSize, this.mapY + this.mapSize, 0xFF808080);
            return;
        }

        refreshTileCacheIfNeeded();

        int colorIndex = 0;
        // Tiles are read back in the order they were built; the last row and column are clipped to
        // the map edge, e.g. mapSize 210 gives 53 tiles per side and the final tile is only 2
        // pixels wide.
        for (int row = 0; row < cachedTileRows; row++) {
            for (int column = 0; column < cachedTileColumns; column++) {
                int x1 = this.mapX + column * TILE_SIZE;
                int y1 = this.mapY + row * TILE_SIZE;
                int x2 = Math.min(this.mapX + this.mapSize, x1 + TILE_SIZE);
                int y2 = Math.min(this.mapY + this.mapSize, y1 + TILE_SIZE);
                g.fill(x1, y1, x2, y2, cachedTileColors[colorIndex++]);
            }
        }
    }

    /**
     * Claim overlays are skipped while HouseClientData holds no snapshot.
     */
    private void renderClaimOverlays(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        var snapshot = HouseClientData.snapshot();
        if (snapshot == null) return;
        HouseSnapshotS2CPacket.MapHouseView hovered = null;
        for (var house : snapshot.mapHouses()) {
            // Keeps the house's RGB and forces alpha 0x66 so the terrain shows through.
            int color = 0x66000000 | (house.dominantColor() & 0x00FFFFFF);
            long cx = 0;
            long cz = 0;
            int drawn = 0;
            for (var claim : house.claims()) {
                // Each claim is a 16 by 16 block chunk; both corners are converted and ordered
                // with min and max, then clipped to the map.
                int blockX = claim.chunkX() * 16;
                int blockZ = claim.chunkZ() * 16;
                int x1 = worldToScreenX(blockX);
                int y1 = worldToScreenZ(blockZ);
                int x2 = worldToScreenX(blockX + 16);
                int y2 = worldToScreenZ(blockZ + 16);
                int left = Math.max(this.mapX, Math.min(x1, x2));
                int right = Math.min(this.mapX + this.mapSize, Math.max(x1, x2));
                int top = Math.max(this.mapY, Math.min(y1, y2));
                int bottom = Math.min(this.mapY + this.mapSize, Math.max(y1, y2));
                // Only chunks wholly outside the map are skipped; one clipped to zero width on an
                // edge is still filled one pixel wide by the max calls below.
                if (right < left || bottom < top) continue;
                g.fill(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom), color);
                // Sums chunk centers in longs so many claims cannot overflow; the crest and title
                // sit at the average center of the visible chunks, e.g. chunks 0 and 1 on X give
                // centers 8 and 24 and a label at block 16.
                cx += blockX + 8L;
                cz += blockZ + 8L;
                drawn++;
                // A later house whose chunk also contains the cursor replaces an earlier one, so
                // the last match wins the tooltip.
                if (mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom) hovered = house;
            }
            if (drawn > 0) {
                int labelX = worldToScreenX((double) cx / drawn);
                int labelY = worldToScreenZ((double) cz / drawn);
                drawCrest(g, house.crestPixels(), labelX - 8, labelY - 8, 1);
                // Titles are shown only when zoomed in below 2048 blocks per pixel; crests are
                // drawn at every scale.
                if (transform.blocksPerScreenPixel() < 2048) g.text(this.font, house.title(), labelX + 10, labelY - 4, 0xFFFFFFFF);
            }
        }
        if (hovered != null) {
            g.text(this.font, hovered.title() + " (" + hovered.claims().size() + " claims)", mouseX + 8, mouseY + 8, 0xFFFFFFFF);
        }
    }

    private void drawCrest(GuiGraphicsExtractor g, byte[] pixels, int x, int y, int scale) {
        CrestRenderer.draw(g, pixels, x, y, scale);
    }

    private void refreshTileCacheIfNeeded() {
        // Columns and rows are equal because the map is square, and at least 1 each.
        int tileColumns = Math.max(1, (int) Math.ceil(this.mapSize / (double) TILE_SIZE));
        int tileRows = Math.max(1, (int) Math.ceil(this.mapSize / (double) TILE_SIZE));
        if (cacheMatches(tileColumns, tileRows)) {
            return;
        }

        cachedTileColumns = tileColumns;
        cachedTileRows = tileRows;
        cachedTileColors = new int[tileColumns * tileRows];

        int colorIndex = 0;
        for (int row = 0; row < tileRows; row++) {
            for (int column = 0; column < tileColumns; column++) {
                // Samples the tile center but caps it at the map's last pixel, e.g. column 52 of a
                // 210-pixel map gives 210, capped to 209.
                double sampleScreenX = this.mapX + Math.min(this.mapSize - 1, column * TILE_SIZE + TILE_SIZE / 2.0);
                double sampleScreenY = this.mapY + Math.min(this.mapSize - 1, row * TILE_SIZE + TILE_SIZE / 2.0);
                int blockX = clampWorldToInt(transform.screenToWorldX(sampleScreenX, this.mapX, this.mapSize));
                int blockZ = clampWorldToInt(transform.screenToWorldZ(sampleScreenY, this.mapY, this.mapSize));
                Identifier biomeId = worldMapData.biomeIdAtBlock(blockX, blockZ);
                cachedTileColors[colorIndex++] = BiomeColorMapping.displayColorForBiomeId(biomeId);
            }
        }

        // The key is stored only after every color is filled.
        cachedMapX = this.mapX;
        cachedMapY = this.mapY;
        cachedMapSize = this.mapSize;
        cachedCenterWorldX = transform.centerWorldX();
        cachedCenterWorldZ = transform.centerWorldZ();
        cachedBlocksPerScreenPixel = transform.blocksPerScreenPixel();
    }

    /**
     * Double.compare treats NaN as equal to itself, unlike ==, and tells 0.0 from -0.0.
     */
    private boolean cacheMatches(int tileColumns, int tileRows) {
        return cachedTileColors != null
                && cachedMapX == this.mapX
                && cachedMapY == this.mapY
                && cachedMapSize == this.mapSize
                && cachedTileColumns == tileColumns
                && cachedTileRows == tileRows
                && Double.compare(cachedCenterWorldX, transform.centerWorldX()) == 0
                && Double.compare(cachedCenterWorldZ, transform.centerWorldZ()) == 0
                && Double.compare(cachedBlocksPerScreenPixel, transform.blocksPerScreenPixel()) == 0;
    }

    /**
     * A null color array fails cacheMatches, so the next frame rebuilds even when the key values
     * are unchanged.
     */
    private void invalidateTileCache() {
        cachedTileColors = null;
    }

    private void renderWaypoints(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        waypoints = MinimapData.getWaypoints();
        for (MinimapData.Waypoint waypoint : waypoints) {
            int x = worldToScreenX(waypoint.position().getX());
            int y = worldToScreenZ(waypoint.position().getZ());
            if (!isInsideMap(x, y)) {
                continue;
            }
            // Same test as getWaypointAtPosition, so the highlighted marker is one a click can
            // select.
            boolean hovered = Math.abs(mouseX - x) <= WAYPOINT_HITBOX && Math.abs(mouseY - y) <= WAYPOINT_HITBOX;
            int color = waypointColor(waypoint.type());
            int size = hovered ? 6 : 4;
            if (hovered) {
                g.centeredText(this.font, waypoint.name(), x, y - 14, 0xFFFFFFFF);
            }
            // Black square with a colored inside one pixel smaller: at size 4 the outer spans 9
            // pixels and the inner 7.
            g.fill(x - size, y - size, x + size + 1, y + size + 1, 0xFF000000);
            g.fill(x - size + 1, y - size + 1, x + size, y + size, color);
        }
    }

    /**
     * Five-pixel black square with a three-pixel yellow center at the player's block, skipped when
     * there is no player or it falls off the map.
     */
    private void renderPlayerIcon(GuiGraphicsExtractor g) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }
        int x = worldToScreenX(client.player.blockPosition().getX());
        int y = worldToScreenZ(client.player.blockPosition().getZ());
        if (!isInsideMap(x, y)) {
            return;
        }

        g.fill(x - 2, y - 2, x + 3, y + 3, 0xFF000000);
        g.fill(x - 1, y - 1, x + 2, y + 2, 0xFFFFFF00);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Widgets get the click first, so pressing the close button never starts a map drag.
        if (super.mouseClicked(click, doubled)) {
            return true;
        }
        if (click.button() == 0 && isInsideMap((int) click.x(), (int) click.y())) {
            draggingMap = true;
            pannedDuringDrag = false;
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (draggingMap && click.button() == 0) {
            // Any nonzero movement counts as a pan, so even a one-pixel jitter stops the release
            // from selecting a waypoint.
            if (deltaX != 0.0 || deltaY != 0.0) {
                transform.panByScreenDelta(deltaX, deltaY);
                constrainToMapBounds();
                pannedDuringDrag = true;
                invalidateTileCache();
            }
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Only a left release after a map press is handled here; anything else goes to the default
        // handling.
        if (draggingMap && click.button() == 0) {
            draggingMap = false;
            setDragging(false);
            // A click without panning counts as selecting a waypoint
            if (!pannedDuringDrag) {
                MinimapData.Waypoint waypoint = getWaypointAtPosition((int) click.x(), (int) click.y());
                if (waypoint != null) {
                    teleportToWaypoint(waypoint);
                }
            }
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling outside the map is left to the default handling and does not zoom.
        if (!isInsideMap((int) mouseX, (int) mouseY)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        double factor = scrollY > 0.0 ? ZOOM_IN_FACTOR : ZOOM_OUT_FACTOR;
        transform.zoomAt(factor, mouseX, mouseY, this.mapX, this.mapY, this.mapSize, this.mapSize);
        // Zoom back out to the minimum scale if the step went past it
        if (transform.blocksPerScreenPixel() < MIN_BLOCKS_PER_PIXEL) {
            transform.zoomAt(MIN_BLOCKS_PER_PIXEL / transform.blocksPerScreenPixel(), mouseX, mouseY, this.mapX, this.mapY, this.mapSize, this.mapSize);
        }
        constrainToMapBounds();
        invalidateTileCache();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void teleportToWaypoint(MinimapData.Waypoint waypoint) {
        long now = System.currentTimeMillis();
        // Requests within five seconds of the last one are dropped silently.
        if (now - lastTeleportTime < TELEPORT_COOLDOWN_MS) {
            return;
        }
        ClientPlayNetworking.send(new TeleportRequestC2SPacket(waypoint.name()));
        lastTeleportTime = now;
        // The screen closes after sending, so the request carries only the waypoint name.
        onClose();
    }

    /**
     * Returns the first waypoint in list order whose hit square holds the point; markers outside
     * the map cannot be picked.
     */
    private MinimapData.Waypoint getWaypointAtPosition(int mouseX, int mouseY) {
        for (MinimapData.Waypoint waypoint : MinimapData.getWaypoints()) {
            int x = worldToScreenX(waypoint.position().getX());
            int y = worldToScreenZ(waypoint.position().getZ());
            if (!isInsideMap(x, y)) {
                continue;
            }
            if (Math.abs(mouseX - x) <= WAYPOINT_HITBOX && Math.abs(mouseY - y) <= WAYPOINT_HITBOX) {
                return waypoint;
            }
        }
        return null;
    }

    private void updateMapLayout() {
        // Keeps 20 pixels at each side and 70 vertically; e.g. a 427 by 240 screen gives mapSize
        // 170, mapX 128 and mapY 35.
        int availableWidth = Math.max(1, this.width - 40);
        int availableHeight = Math.max(1, this.height - 70);
        this.mapSize = Math.max(1, Math.min(availableWidth, availableHeight));
        this.mapX = (this.width - mapSize) / 2;
        // The top stays at least 24 so the header, drawn 12 pixels above the map, remains on
        // screen.
        this.mapY = Math.max(24, (this.height - mapSize) / 2);
        constrainToMapBounds();
    }

    private void centerOnPlayerIfAvailable() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }
        double playerBlockX = client.player.blockPosition().getX();
        double playerBlockZ = client.player.blockPosition().getZ();
        double screenCenterX = this.mapX + this.mapSize / 2.0;
        double screenCenterY = this.mapY + this.mapSize / 2.0;
        double currentPlayerScreenX = worldToScreenX(playerBlockX);
        double currentPlayerScreenY = worldToScreenZ(playerBlockZ);
        // Pans by the gap between map center and the player's current screen position; since that
        // position is a whole pixel, centering is within a pixel, and the bounds constraint may
        // still leave the player off-center.
        transform.panByScreenDelta(screenCenterX - currentPlayerScreenX, screenCenterY - currentPlayerScreenY);
        constrainToMapBounds();
        invalidateTileCache();
    }

    private void constrainToMapBounds() {
        transform.constrainToWorldBounds(this.mapSize, this.mapSize);
    }

    private int worldToScreenX(double worldX) {
        return transform.worldToScreenX(worldX, this.mapX, this.mapSize);
    }

    private int worldToScreenZ(double worldZ) {
        return transform.worldToScreenZ(worldZ, this.mapY, this.mapSize);
    }

    private boolean isInsideMap(int x, int y) {
        // Edges are inclusive, so a point at mapX + mapSize counts as inside though no tile is
        // filled there.
        return x >= this.mapX && x <= this.mapX + this.mapSize && y >= this.mapY && y <= this.mapY + this.mapSize;
    }

    private static int clampWorldToInt(double worldCoordinate) {
        // Clamping before rounding keeps far-zoomed coordinates inside a fixed range before the
        // int cast.
        double clamped = Math.max(-2.4E06, Math.min(2.399999E06, worldCoordinate));
        return (int) Math.round(clamped);
    }

    private static int waypointColor(MinimapData.WaypointType type) {
        // The switch covers every waypoint type with an opaque color; without a default, a new
        // type must be given a color before this compiles.
        return switch (type) {
            case CASTLE -> 0xFFFF0000;
            case WATCH_TOWER -> 0xFF0000FF;
            case DRAGON -> 0xFF800080;
        };
    }
}

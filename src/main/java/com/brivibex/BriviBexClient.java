/*
 * Sets up the client: on startup it registers renderers, menu screens, packet receivers, two key
 * mappings, and tick and item-use hooks. Every server packet handler moves its work onto the
 * client thread with execute. It then either stores the payload in a client data holder or updates
 * the matching entity in the client level, doing nothing when no level is loaded or the id finds
 * no entity of the expected class. Two tick hooks use state kept in this instance. At tick start,
 * dragonInputSequence numbers rider input; at tick end, the house cooldown and the last chunk
 * decide when to ask the server for fresh house data. The house, class and map screens open right
 * after their request is sent, so they show what the client holders already contain until the
 * reply arrives.
 */
package com.brivibex;

import com.brivibex.client.fishing.FishingContestDisplayClientData;
import com.brivibex.client.house.HouseClientData;
import com.brivibex.client.limb.LimbClientData;
import com.brivibex.client.lootbox.LootBoxClientData;
import com.brivibex.client.market.MarketStallClientData;
import com.brivibex.client.progression.ProgressionClientData;
import com.brivibex.client.renderer.BurnedManRenderer;
import com.brivibex.client.renderer.ClaimBorderRenderer;
import com.brivibex.client.renderer.ClaimEntryNotificationHud;
import com.brivibex.client.renderer.FishingContestBillboardRenderer;
import com.brivibex.client.renderer.HouseFlagBlockEntityRenderer;
import com.brivibex.client.renderer.MarketStallBlockEntityRenderer;
import com.brivibex.client.renderer.PetDragonRenderer;
import com.brivibex.client.renderer.WildDragonRenderer;
import com.brivibex.client.screen.ClassJobScreen;
import com.brivibex.client.screen.GameOfThronesMapScreen;
import com.brivibex.client.screen.HouseScreen;
import com.brivibex.client.screen.LootBoxScreen;
import com.brivibex.client.screen.MarketStallCursorState;
import com.brivibex.client.screen.MarketStallMemberScreen;
import com.brivibex.client.screen.MarketStallScreen;
import com.brivibex.client.screen.PlayerSellScreen;
import com.brivibex.client.screen.SellChestScreen;
import com.brivibex.client.sell.SellPriceClientData;
import com.brivibex.client.wildfire.WildfireClientData;
import com.brivibex.entity.PetDragonEntity;
import com.brivibex.minimap.MinimapData;
import com.brivibex.network.DragonFlightInputC2SPacket;
import com.brivibex.network.DragonFlightSnapshotS2CPacket;
import com.brivibex.network.DragonRiderActionC2SPacket;
import com.brivibex.network.DragonRiderStateS2CPacket;
import com.brivibex.network.FishingContestDisplayS2CPacket;
import com.brivibex.network.HouseErrorS2CPacket;
import com.brivibex.network.HouseOpenRequestC2SPacket;
import com.brivibex.network.HouseSnapshotS2CPacket;
import com.brivibex.network.HouseTeleportHomeSuccessS2CPacket;
import com.brivibex.network.LimbStateS2CPacket;
import com.brivibex.network.LootBoxRollS2CPacket;
import com.brivibex.network.MarketStallPurchaseSuccessS2CPacket;
import com.brivibex.network.MarketStallSnapshotS2CPacket;
import com.brivibex.network.OpenMapS2CPacket;
import com.brivibex.network.ProgressionErrorS2CPacket;
import com.brivibex.network.ProgressionOpenRequestC2SPacket;
import com.brivibex.network.ProgressionSnapshotS2CPacket;
import com.brivibex.network.SellPricesS2CPacket;
import com.brivibex.network.WaypointStatueSnapshotS2CPacket;
import com.brivibex.network.WaypointStatueSyncRequestC2SPacket;
import com.brivibex.network.WildfireVisualS2CPacket;
import com.brivibex.wildfire.WildfireIgnitable;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side initializer for Iron Throne.
 */
public class BriviBexClient implements ClientModInitializer {
    /**
     * 100 ticks, five seconds at the normal 20 ticks per second, between periodic house requests
     * while the player stays in one chunk.
     */
    private static final int HOUSE_SNAPSHOT_SYNC_TICKS = 100;
    /**
     * Counts down by one per tick; at 0 the next tick sends a request.
     */
    private int houseSnapshotSyncCooldown = 0;
    /**
     * Integer.MIN_VALUE means no chunk has been seen yet. The player's chunk should never have
     * that coordinate, so the first tick in a world counts as a chunk change.
     */
    private int lastSnapshotChunkX = Integer.MIN_VALUE;
    private int lastSnapshotChunkZ = Integer.MIN_VALUE;
    /**
     * Numbers the flight inputs sent while riding; the server only takes a sequence newer than the
     * last one it accepted.
     */
    private int dragonInputSequence = 0;
    /**
     * One controls-screen group, brivibex:brivibex, for both key mappings below.
     */
    private static final KeyMapping.Category IRON_THRONE_KEY_CATEGORY = KeyMapping.Category.register(
        Identifier.fromNamespaceAndPath("brivibex", "brivibex")
    );

    /**
     * Defaults to H. The string is the translation key shown in the controls screen, and the
     * helper registers the mapping when this class loads.
     */
    private static final KeyMapping OPEN_HOUSE_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
        "key.brivibex.open_house",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_H,
        IRON_THRONE_KEY_CATEGORY
    ));

    /**
     * Defaults to J and shares the same category.
     */
    private static final KeyMapping OPEN_CLASS_JOB_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
        "key.brivibex.open_class_job",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_J,
        IRON_THRONE_KEY_CATEGORY
    ));

    /**
     * The loader calls this once on the client. Every registration below is global and lasts for
     * the whole session.
     */
    @Override
    public void onInitializeClient() {
        ClaimBorderRenderer.register();
        ClaimEntryNotificationHud.register();
        HouseFlagBlockEntityRenderer.register();
        MarketStallBlockEntityRenderer.register();
        FishingContestBillboardRenderer.register();
        // The five wild dragon species share one renderer class, while the pet dragon has its own.
        EntityRendererRegistry.register(BriviBexEntities.BURNED_MAN, BurnedManRenderer::new);
        EntityRendererRegistry.register(BriviBexEntities.PET_DRAGON, PetDragonRenderer::new);
        EntityRendererRegistry.register(BriviBexEntities.BLACK_DREAD, WildDragonRenderer::new);
        EntityRendererRegistry.register(BriviBexEntities.STORMWING, WildDragonRenderer::new);
        EntityRendererRegistry.register(BriviBexEntities.ASHFANG, WildDragonRenderer::new);
        EntityRendererRegistry.register(BriviBexEntities.VERDANT_WYRM, WildDragonRenderer::new);
        EntityRendererRegistry.register(BriviBexEntities.FROSTSCALE, WildDragonRenderer::new);
        // Meteoroids and ashfang breath are drawn as flat item sprites.
        EntityRendererRegistry.register(BriviBexEntities.METEOROID, ThrownItemRenderer::new);
        EntityRendererRegistry.register(BriviBexEntities.ASHFANG_BREATH_PROJECTILE, ThrownItemRenderer::new);
        // The fire bomb sprite is drawn at 1.75 times the normal size, and the true flag renders
        // it at full brightness.
        EntityRendererRegistry.register(
            BriviBexEntities.FIRE_BOMB,
            context -> new ThrownItemRenderer(context, 1.75F, true)
        );
        // The stall has two menu types: MARKET_STALL opens the member screen and
        // MARKET_STALL_BUYER opens the buyer screen.
        MenuScreens.register(BriviBexMenus.MARKET_STALL, MarketStallMemberScreen::new);
        MenuScreens.register(BriviBexMenus.MARKET_STALL_BUYER, MarketStallScreen::new);
        MenuScreens.register(BriviBexMenus.LOOT_BOX, LootBoxScreen::new);
        MenuScreens.register(BriviBexMenus.PLAYER_SELL, PlayerSellScreen::new);
        MenuScreens.register(BriviBexMenus.SELL_CHEST, SellChestScreen::new);
        // Receive statue snapshot and store in client MinimapData.
        ClientPlayNetworking.registerGlobalReceiver(
            WaypointStatueSnapshotS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() ->
                MinimapData.applyStatueSnapshot(payload.statuePositions())
            )
        );

        // Server tells client to open the map.
        ClientPlayNetworking.registerGlobalReceiver(
            OpenMapS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> {
                // Asks for a house snapshot first and opens the map at once, so house data fills
                // in when the reply arrives.
                ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
                context.client().setScreenAndShow(new GameOfThronesMapScreen());
            })
        );
        // Replaces the client's house data with the snapshot.
        ClientPlayNetworking.registerGlobalReceiver(
            HouseSnapshotS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> HouseClientData.applySnapshot(payload))
        );
        // Stores the server's message as a text component for the house screen to read.
        ClientPlayNetworking.registerGlobalReceiver(
            HouseErrorS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> HouseClientData.setLastError(payload.message().component()))
        );
        ClientPlayNetworking.registerGlobalReceiver(
            HouseTeleportHomeSuccessS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> {
                // Only the house screen is closed after a successful teleport home; any other open
                // screen stays.
                if (HouseScreen.isOpen()) {
                    context.client().setScreenAndShow(null);
                }
            })
        );
        ClientPlayNetworking.registerGlobalReceiver(
            MarketStallSnapshotS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> MarketStallClientData.apply(payload.view()))
        );
        // Plays the sale sound as a UI sound at pitch 1.0, so it is not placed in the world.
        ClientPlayNetworking.registerGlobalReceiver(
            MarketStallPurchaseSuccessS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() ->
                context.client().getSoundManager().play(SimpleSoundInstance.forUI(BriviBexSounds.MARKET_KACHING, 1.0f))
            )
        );
        ClientPlayNetworking.registerGlobalReceiver(
            ProgressionSnapshotS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> ProgressionClientData.applySnapshot(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
            ProgressionErrorS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> ProgressionClientData.setLastError(payload.message().component()))
        );
        // Records which limbs an entity is missing, as a bit mask keyed by entity id.
        ClientPlayNetworking.registerGlobalReceiver(
            LimbStateS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> LimbClientData.apply(payload.entityId(), payload.missingMask()))
        );
        ClientPlayNetworking.registerGlobalReceiver(
            LootBoxRollS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> LootBoxClientData.apply(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
            FishingContestDisplayS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> FishingContestDisplayClientData.apply(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
            SellPricesS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> SellPriceClientData.apply(payload.entries()))
        );
        ClientPlayNetworking.registerGlobalReceiver(
            WildfireVisualS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> {
                // The timer is stored by id even when the entity is not present in the client
                // level.
                WildfireClientData.apply(payload.entityId(), payload.ticks());
                // The client's copy of the entity burns for the same ticks; 0 puts it out.
                if (context.client().level != null && context.client().level.getEntity(payload.entityId()) instanceof WildfireIgnitable ignitable) {
                    // A positive count sets the remaining burn ticks; zero or a negative count
                    // clears the fire.
                    if (payload.ticks() > 0) {
                        ignitable.brivibex$setWildfireTicks(payload.ticks());
                    } else {
                        ignitable.brivibex$clearWildfire();
                    }
                }
            })
        );
        // Dragon replies go to the client's copy of the dragon, found by id in the client level.
        ClientPlayNetworking.registerGlobalReceiver(
            DragonFlightSnapshotS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> {
                // Applies the server's flight snapshot only if the id still belongs to a pet
                // dragon in the loaded level.
                if (context.client().level != null && context.client().level.getEntity(payload.entityId()) instanceof PetDragonEntity dragon) {
                    dragon.reconcileFlightSnapshot(payload);
                }
            })
        );
        ClientPlayNetworking.registerGlobalReceiver(
            DragonRiderStateS2CPacket.TYPE,
            (payload, context) -> context.client().execute(() -> {
                if (context.client().level != null && context.client().level.getEntity(payload.entityId()) instanceof PetDragonEntity dragon) {
                    // The server's velocity arrives as three numbers and is rebuilt into a Vec3
                    // here.
                    dragon.reconcileRiderState(payload.sequence(), payload.flying(), payload.stamina(), payload.accepted(),
                        new Vec3(payload.velocityX(), payload.velocityY(), payload.velocityZ()));
                }
            })
        );
        // Burn timers belong to the world left behind.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> WildfireClientData.clearAll());
        // Rider input is read at the start of the tick, before the game handles its own presses of
        // the attack key.
        ClientTickEvents.START_CLIENT_TICK.register(this::sendDragonRiderInput);
        // Each tick runs in this order: cursor restore, house sync, wildfire timers, then the
        // queued key presses.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> {
            // Cursor restore runs first, before any screen opened further down this tick.
            MarketStallCursorState.restoreIfPending(client);
            syncHouseSnapshot(client);
            WildfireClientData.tick();
            // consumeClick drains every press queued since the last tick, so each queued press of
            // H runs the loop once. Presses made with no world loaded, or while the house screen
            // is open, are consumed and dropped.
            while (OPEN_HOUSE_KEY.consumeClick()) {
                if (client.player == null || client.level == null || HouseScreen.isOpen()) {
                    continue;
                }
                ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
                client.setScreenAndShow(new HouseScreen());
            }
            // Same pattern for J: presses are dropped while the class screen is open; otherwise
            // progression data is requested and the screen opens.
            while (OPEN_CLASS_JOB_KEY.consumeClick()) {
                if (client.player == null || client.level == null || ClassJobScreen.isOpen()) {
                    continue;
                }
                ClientPlayNetworking.send(new ProgressionOpenRequestC2SPacket());
                client.setScreenAndShow(new ClassJobScreen());
            }
        });
        // Client-only: when using the map item, request statue and house data from server and open the map screen.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // This callback also fires for the server-side use, which passes through untouched.
            if (!world.isClientSide()) {
                return InteractionResult.PASS;
            }
            // Any other item in hand goes on to its normal use.
            if (!player.getItemInHand(hand).is(BriviBexItems.GAME_OF_THRONES_MAP)) {
                return InteractionResult.PASS;
            }
            // Sends two requests, statue positions for MinimapData and house data, then opens the
            // screen without waiting for either reply.
            ClientPlayNetworking.send(new WaypointStatueSyncRequestC2SPacket());
            ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
            Minecraft.getInstance().setScreenAndShow(new GameOfThronesMapScreen());
            // SUCCESS ends handling of this use here, so later callbacks and the item's own use do
            // not run for this click.
            return InteractionResult.SUCCESS;
        });
    }

    /**
     * While the player rides a stage-5 dragon, its movement input goes to the server every tick,
     * and each jump or attack press as a rider action. Jumps are also predicted on the client.
     */
    private void sendDragonRiderInput(Minecraft client) {
        // Nothing is sent, and the sequence does not advance, when there is no player, when the
        // vehicle is not a pet dragon, or when the dragon does not report a server-authoritative
        // rider.
        if (client.player == null || !(client.player.getVehicle() instanceof PetDragonEntity dragon) || !dragon.hasServerAuthoritativeRider()) {
            return;
        }
        // The pre-increment makes the first input 1. Jump and attack actions sent in the same tick
        // carry the same number as that tick's input.
        int sequence = ++dragonInputSequence;
        // xxa and zza are the player's sideways and forward movement input; yaw and pitch come
        // with them.
        ClientPlayNetworking.send(new DragonFlightInputC2SPacket(dragon.getId(), sequence, client.player.xxa, client.player.zza,
            client.player.getYRot(), client.player.getXRot()));
        // The prediction is stored under the same sequence number that DragonRiderStateS2CPacket
        // later carries back to reconcileRiderState.
        dragon.recordPredictedFlightState(sequence);
        // Draining the jump key here, at tick start, leaves no queued jump presses for the game's
        // own handling this tick. Each press is predicted locally, then sent.
        while (client.options.keyJump.consumeClick()) {
            dragon.predictRiderJump(client.player);
            ClientPlayNetworking.send(new DragonRiderActionC2SPacket(dragon.getId(), DragonRiderActionC2SPacket.Action.JUMP, sequence));
        }
        // Attack presses become PRIMARY_ATTACK actions, with no client prediction.
        while (client.options.keyAttack.consumeClick()) {
            ClientPlayNetworking.send(new DragonRiderActionC2SPacket(dragon.getId(), DragonRiderActionC2SPacket.Action.PRIMARY_ATTACK, sequence));
        }
    }

    /**
     * Sends a request immediately on entering a new chunk, and otherwise every 101 ticks while the
     * player stays put. Example: a request goes out on entering chunk (3, -2) at tick t and sets
     * the cooldown to 100. Ticks t+1 through t+100 count it down to 0, and tick t+101 sends again.
     */
    private void syncHouseSnapshot(Minecraft client) {
        // With no player or level, as in menus or after leaving a world, everything resets, so the
        // first tick in the next world requests at once.
        if (client.player == null || client.level == null) {
            houseSnapshotSyncCooldown = 0;
            lastSnapshotChunkX = Integer.MIN_VALUE;
            lastSnapshotChunkZ = Integer.MIN_VALUE;
            return;
        }

        int chunkX = client.player.chunkPosition().x();
        int chunkZ = client.player.chunkPosition().z();

        // A change on either axis counts. Each crossing sends one request and restarts the full
        // cooldown.
        if (chunkX != lastSnapshotChunkX || chunkZ != lastSnapshotChunkZ) {
            ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
            lastSnapshotChunkX = chunkX;
            lastSnapshotChunkZ = chunkZ;
            houseSnapshotSyncCooldown = HOUSE_SNAPSHOT_SYNC_TICKS;
            return;
        }

        // Still waiting: this tick only counts down.
        if (houseSnapshotSyncCooldown > 0) {
            houseSnapshotSyncCooldown--;
            return;
        }

        // The cooldown has run out in the same chunk, so this sends the periodic refresh and
        // starts the wait again.
        ClientPlayNetworking.send(new HouseOpenRequestC2SPacket());
        houseSnapshotSyncCooldown = HOUSE_SNAPSHOT_SYNC_TICKS;
    }
}

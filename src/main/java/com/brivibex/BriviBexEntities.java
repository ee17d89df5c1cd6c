/*
 * Registers the mod's entity types as static fields, so they enter the built-in entity type
 * registry, in field order, when the class first loads. Each field goes through register, which
 * turns a path into a registry key and builds the type with that key. The five wild dragon fields
 * use registerWildDragon, so they share one size and tracking range and differ only in their
 * variant. Calling initialize loads the class first, so the types exist before their attributes
 * and spawn rules are attached.
 */
package com.brivibex;

import com.brivibex.entity.AshfangBreathProjectileEntity;
import com.brivibex.entity.BurnedManEntity;
import com.brivibex.entity.DragonVariant;
import com.brivibex.entity.FireBombEntity;
import com.brivibex.entity.MeteoroidEntity;
import com.brivibex.entity.PetDragonEntity;
import com.brivibex.entity.WildDragonEntity;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Entity types for dragons, their projectiles and the Burned Man.
 */
public final class BriviBexEntities {
    private BriviBexEntities() {
    }

    /**
     * The pet dragon's hit box follows its growth stage, so this size is only the stage-1 box.
     */
    public static final EntityType<PetDragonEntity> PET_DRAGON = register(
        "pet_dragon",
        EntityType.Builder.of(PetDragonEntity::new, MobCategory.CREATURE).sized(0.55F, 0.5F).clientTrackingRange(10)
    );

    /**
     * One type per wild variant, each id equal to the variant id. The factory hands the variant
     * to the entity.
     */
    public static final EntityType<WildDragonEntity> BLACK_DREAD = registerWildDragon(DragonVariant.BLACK_DREAD);
    public static final EntityType<WildDragonEntity> STORMWING = registerWildDragon(DragonVariant.STORMWING);
    public static final EntityType<WildDragonEntity> ASHFANG = registerWildDragon(DragonVariant.ASHFANG);
    public static final EntityType<WildDragonEntity> VERDANT_WYRM = registerWildDragon(DragonVariant.VERDANT_WYRM);
    public static final EntityType<WildDragonEntity> FROSTSCALE = registerWildDragon(DragonVariant.FROSTSCALE);

    /**
     * Projectiles use the MISC category and need no attributes. updateInterval 10 sends position
     * updates every ten ticks, and the tracking range is counted in chunks.
     */
    public static final EntityType<FireBombEntity> FIRE_BOMB = register(
        "fire_bomb",
        EntityType.Builder.<FireBombEntity>of(FireBombEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10)
    );
    public static final EntityType<MeteoroidEntity> METEOROID = register(
        "meteoroid",
        EntityType.Builder.<MeteoroidEntity>of(MeteoroidEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(10)
    );
    public static final EntityType<AshfangBreathProjectileEntity> ASHFANG_BREATH_PROJECTILE = register(
        "ashfang_breath_projectile",
        EntityType.Builder.<AshfangBreathProjectileEntity>of(AshfangBreathProjectileEntity::new, MobCategory.MISC).sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(10)
    );

    /**
     * A 0.6 by 1.95 box is a humanoid-sized hit box. The MONSTER category puts it under the
     * hostile mob cap.
     */
    public static final EntityType<BurnedManEntity> BURNED_MAN = register(
        "burned_man",
        EntityType.Builder.of(BurnedManEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F).clientTrackingRange(8)
    );

    /**
     * The lambda captures variant, so each type's factory always builds a WildDragonEntity of the
     * variant that type was registered with. All five types share the 3.5 by 2.7 box and a
     * tracking range of 10 chunks.
     */
    private static EntityType<WildDragonEntity> registerWildDragon(DragonVariant variant) {
        return register(
            variant.id(),
            EntityType.Builder.<WildDragonEntity>of((type, level) -> new WildDragonEntity(type, level, variant), MobCategory.MONSTER)
                .sized(3.5F, 2.7F)
                .clientTrackingRange(10)
        );
    }

    /**
     * Registers under the "brivibex" namespace, for example brivibex:pet_dragon.
     */
    private static <T extends Entity> EntityType<T> register(String path, EntityType.Builder<T> builder) {
        Identifier id = Identifier.fromNamespaceAndPath("brivibex", path);
        // The key is built first because builder.build needs it, and Registry.register then stores
        // the built type under that same key.
        ResourceKey<EntityType<?>> registryKey = ResourceKey.create(Registries.ENTITY_TYPE, id);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, registryKey, builder.build(registryKey));
    }

    /**
     * Class load registers the types; this adds the attributes of the living ones.
     */
    public static void initialize() {
        // Only the living types get default attributes. Each wild type is paired with
        // createAttributes of its own variant, which must stay the same variant its field passed
        // to registerWildDragon.
        FabricDefaultAttributeRegistry.register(PET_DRAGON, PetDragonEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(BLACK_DREAD, WildDragonEntity.createAttributes(DragonVariant.BLACK_DREAD));
        FabricDefaultAttributeRegistry.register(STORMWING, WildDragonEntity.createAttributes(DragonVariant.STORMWING));
        FabricDefaultAttributeRegistry.register(ASHFANG, WildDragonEntity.createAttributes(DragonVariant.ASHFANG));
        FabricDefaultAttributeRegistry.register(VERDANT_WYRM, WildDragonEntity.createAttributes(DragonVariant.VERDANT_WYRM));
        FabricDefaultAttributeRegistry.register(FROSTSCALE, WildDragonEntity.createAttributes(DragonVariant.FROSTSCALE));
        FabricDefaultAttributeRegistry.register(BURNED_MAN, BurnedManEntity.createAttributes());
        // Spawn rules are added after the attributes, one call for each wild variant. The pet
        // dragon and the Burned Man get no natural spawn here.
        registerWildDragonSpawn(BLACK_DREAD);
        registerWildDragonSpawn(STORMWING);
        registerWildDragonSpawn(ASHFANG);
        registerWildDragonSpawn(VERDANT_WYRM);
        registerWildDragonSpawn(FROSTSCALE);
    }

    /**
     * Natural spawns go through WildDragonEntity.checkSpawnRules, which already filters biome,
     * height and rarity, so the entry takes every Overworld biome at a plain weight of 1.
     */
    private static void registerWildDragonSpawn(EntityType<WildDragonEntity> type) {
        // ON_GROUND with MOTION_BLOCKING_NO_LEAVES picks a spawn height that ignores leaves, so
        // candidate spots are on solid ground rather than tree canopies, before checkSpawnRules is
        // asked.
        SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, WildDragonEntity::checkSpawnRules);
        // The last three arguments are weight 1 and a group of exactly one, so each spawn that
        // succeeds brings a single dragon. MONSTER matches the category the type was built with.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(), MobCategory.MONSTER, type, 1, 1, 1);
    }
}

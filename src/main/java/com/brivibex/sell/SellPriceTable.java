/*
 * Builds the server's item-to-price table from every sell_prices JSON resource, merges in the
 * server config file and removes the currency items. The result is published as immutable maps
 * that the pricing methods read. register hooks reload to server start and to each successful
 * datapack reload. Stack pricing rejects items that hold contents and scales damageable items by
 * their remaining durability. snapshot exports the table for clients.
 */
package com.brivibex.sell;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brivibex.market.MarketCurrency;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

/** Immutable sell prices loaded from datapack JSON during server and /reload startup. */
public final class SellPriceTable {
    public record SellTableEntry(String itemId, String currencyId, long unitMicroStags) {}

    /**
     * These volatile fields hold immutable maps swapped in whole by reload, so lock-free readers
     * such as price always see a fully built map.
     */
    private static volatile Map<Item, SellPrice> prices = Map.of();
    private static volatile Set<Identifier> exclusions = Set.of();
    /**
     * Guarded by the synchronized register method, so the listeners are added only once even if
     * register is called again.
     */
    private static boolean registered;

    private SellPriceTable() {}

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        ServerLifecycleEvents.SERVER_STARTED.register(server -> reload(server.getResourceManager()));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            // A failed datapack reload leaves the previous table in place.
            if (success) reload(resourceManager);
        });
    }

    public static synchronized void reload(ResourceManager resourceManager) {
        Map<Item, SellPrice> loaded = new HashMap<>();
        Set<Identifier> loadedExclusions = new HashSet<>();
        Map<Identifier, Resource> resources = resourceManager.listResources(
                "sell_prices", id -> id.getPath().endsWith(".json"));
        // Resources are applied in identifier order, so when two tables price the same item, the
        // table whose identifier sorts later wins.
        resources.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEach(entry -> parseResource(entry.getKey(), entry.getValue(), loaded, loadedExclusions));
        // The config is merged after every datapack table, so its entries take precedence.
        loadConfigOverrides(loaded, loadedExclusions);
        // Currency is the transaction medium and must never itself be sellable.
        for (MarketCurrency currency : MarketCurrency.values()) loaded.remove(currency.item());
        // Copies are published only after all merging is done, so readers never see a half-loaded
        // map.
        prices = Map.copyOf(loaded);
        exclusions = Set.copyOf(loadedExclusions);
        // This runs after both fields are assigned because it reads the new prices and exclusions.
        validateCoverage();
        System.out.println("BriviBex: loaded " + prices.size() + " sell prices from " + resources.size()
                + " datapack table(s) plus the server config override");
    }

    public static SellPrice price(Item item) { return prices.get(item); }

    public static SellPrice price(ItemStack stack) {
        // Stacks that carry contents get no price, so adjustedUnitMicroStags and isSellable treat
        // them as unsellable.
        return isSafeStack(stack) ? prices.get(stack.getItem()) : null;
    }

    public static long adjustedUnitMicroStags(ItemStack stack) {
        SellPrice price = price(stack);
        if (price == null) return 0;
        long value = price.unitMicroStags();
        if (!stack.isDamageableItem()) return value;
        int maximum = stack.getMaxDamage();
        // Clamped at zero so that over-damaged items are worth nothing rather than a negative
        // amount.
        int remaining = Math.max(0, maximum - stack.getDamageValue());
        // Value scales linearly with remaining durability and truncates. For example, 1_000_000
        // with a maximum of 250 and damage of 50 gives 1_000_000 * 200 / 250 = 800_000. A
        // non-positive maximum keeps the full value.
        return maximum <= 0 ? value : value * remaining / maximum;
    }

    public static long adjustedStackMicroStags(ItemStack stack) {
        // multiplyExact throws ArithmeticException instead of wrapping when the stack total is too
        // large.
        return Math.multiplyExact(adjustedUnitMicroStags(stack), stack.getCount());
    }

    public static boolean isSellable(ItemStack stack) {
        return !stack.isEmpty() && adjustedUnitMicroStags(stack) > 0;
    }

    public static List<SellTableEntry> snapshot() {
        List<SellTableEntry> entries = new ArrayList<>();
        prices.forEach((item, price) -> entries.add(new SellTableEntry(
                BuiltInRegistries.ITEM.getKey(item).toString(),
                price.currency().id(),
                price.unitMicroStags())));
        // Sorting by item id makes the snapshot order independent of HashMap iteration order.
        entries.sort(Comparator.comparing(SellTableEntry::itemId));
        return List.copyOf(entries);
    }

    public static Set<Identifier> exclusions() { return exclusions; }

    /**
     * Returns false for a stack holding non-empty container contents, a pending container loot
     * table, or a non-empty bundle.
     */
    private static boolean isSafeStack(ItemStack stack) {
        ItemContainerContents container = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        if (container.nonEmptyItemCopyStream().findAny().isPresent()
                || stack.has(DataComponents.CONTAINER_LOOT)) return false;
        BundleContents bundle = stack.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
        return bundle.isEmpty();
    }

    private static void parseResource(
            Identifier resourceId, Resource resource, Map<Item, SellPrice> loaded, Set<Identifier> loadedExclusions) {
        // A parse or read failure skips only this resource; the other tables still load.
        try (InputStreamReader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            parseTable(resourceId.toString(), reader, loaded, loadedExclusions);
        } catch (RuntimeException | IOException ex) {
            System.err.println("BriviBex: failed to load sell table " + resourceId + ": " + ex.getMessage());
        }
    }

    private static void loadConfigOverrides(Map<Item, SellPrice> loaded, Set<Identifier> loadedExclusions) {
        try {
            Path configPath = SellPriceConfig.ensureExists();
            // Parsing into separate collections means a malformed config throws before anything is
            // merged, so the datapack values stay as they were.
            Map<Item, SellPrice> overrides = new HashMap<>();
            Set<Identifier> configExclusions = new HashSet<>();
            try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                parseTable(configPath.toString(), reader, overrides, configExclusions);
            }
            // Owning the whole file lets administrators override shipped defaults in both directions.
            for (Identifier excludedId : configExclusions) loaded.remove(BuiltInRegistries.ITEM.getValue(excludedId));
            // A config price cancels a datapack exclusion of the same item, just as a config
            // exclusion removes a datapack price.
            for (Item item : overrides.keySet()) loadedExclusions.remove(BuiltInRegistries.ITEM.getKey(item));
            loaded.putAll(overrides);
            loadedExclusions.addAll(configExclusions);
        } catch (RuntimeException | IOException ex) {
            System.err.println("BriviBex: failed to load server sell price config; using datapack values: "
                    + ex.getMessage());
        }
    }

    private static void parseTable(
            String source, Reader reader, Map<Item, SellPrice> loaded, Set<Identifier> loadedExclusions) {
        // Throws for malformed JSON or a non-object root; both callers catch this and skip the
        // whole table.
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        // Both arrays are optional: getAsJsonArray returns null when the key is absent.
        JsonArray excluded = root.getAsJsonArray("excluded");
        if (excluded != null) for (JsonElement element : excluded) {
            // Exclusions are only parsed as identifiers; unlike entries, they are not checked
            // against the item registry.
            Identifier id = Identifier.tryParse(element.getAsString());
            if (id == null) System.err.println("BriviBex: invalid excluded item in " + source + ": " + element);
            else loadedExclusions.add(id);
        }

        JsonArray entries = root.getAsJsonArray("entries");
        if (entries == null) return;
        for (JsonElement element : entries) parseEntry(source, element, loaded);
    }

    private static void parseEntry(String source, JsonElement element, Map<Item, SellPrice> loaded) {
        if (!element.isJsonObject()) {
            System.err.println("BriviBex: non-object sell entry in " + source);
            return;
        }
        JsonObject object = element.getAsJsonObject();
        Identifier itemId = Identifier.tryParse(stringValue(object, "item"));
        MarketCurrency currency = MarketCurrency.byId(stringValue(object, "currency"));
        // An unparseable item id, an unknown currency or a missing amount skips just this entry,
        // with a warning.
        if (itemId == null || currency == null || !object.has("amount")) {
            System.err.println("BriviBex: invalid sell entry in " + source + ": " + object);
            return;
        }
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        // The item registry returns air for unregistered ids, so air marks an unknown item here.
        if (item == Items.AIR) {
            System.err.println("BriviBex: unknown sell item " + itemId + " in " + source);
            return;
        }
        try {
            // An amount that truncates to zero makes the SellPrice constructor throw, and an
            // amount too large for a long makes toMicroStags throw. Both are caught below and skip
            // only this entry.
            long value = SellValue.toMicroStags(object.get("amount").getAsBigDecimal(), currency);
            if (loaded.put(item, new SellPrice(currency, value)) != null) {
                System.err.println("BriviBex: duplicate sell price for " + itemId + " in " + source
                        + "; later entry wins");
            }
        } catch (ArithmeticException | IllegalArgumentException ex) {
            System.err.println("BriviBex: invalid sell amount for " + itemId + " in " + source
                    + ": " + ex.getMessage());
        }
    }

    private static String stringValue(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // getAsString throws for a JSON object value. That exception escapes this entry's handling
        // and aborts the rest of the table through the caller's catch.
        return value == null ? "" : value.getAsString();
    }

    /**
     * Only minecraft and brivibex items are checked. The warning lists at most 20 ids.
     */
    private static void validateCoverage() {
        // Collects the sorted ids of registered items that have neither a price nor an exclusion.
        // Currency items count as missing unless they are excluded, because reload removes their
        // prices.
        List<String> missing = BuiltInRegistries.ITEM.stream()
                .filter(item -> {
                    Identifier id = BuiltInRegistries.ITEM.getKey(item);
                    return item != Items.AIR
                            && (id.getNamespace().equals("minecraft")
                                    || id.getNamespace().equals("brivibex"))
                            && !prices.containsKey(item)
                            && !exclusions.contains(id);
                })
                .map(item -> BuiltInRegistries.ITEM.getKey(item).toString())
                .sorted()
                .toList();
        if (!missing.isEmpty()) {
            System.err.println("BriviBex: " + missing.size()
                    + " eligible items lack sell prices or exclusions: "
                    + String.join(", ", missing.subList(0, Math.min(20, missing.size())))
                    + (missing.size() > 20 ? " ..." : ""));
        }
    }
}

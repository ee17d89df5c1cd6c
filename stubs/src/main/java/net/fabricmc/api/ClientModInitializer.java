// Stand-in for the loader's client entrypoint type: the launcher calls onInitializeClient once
// after the main entrypoints.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}

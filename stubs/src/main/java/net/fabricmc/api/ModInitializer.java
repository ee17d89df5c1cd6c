// Stand-in for the loader's main entrypoint interface: the launcher creates the class named under
// "main" in fabric.mod.json and calls onInitialize once.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

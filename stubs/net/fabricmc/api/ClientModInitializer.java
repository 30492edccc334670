// Stand-in for Fabric Loader (stubs/): the loader is not served here; only what universemod calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}

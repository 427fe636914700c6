package com.fentetia.mixin;

import com.fentetia.worldgen.IslandField;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Seeds the Worley carver before each {@code carve}, from the island field's
 * seed or else the server's world seed.
 */
@Mixin(targets = "com.sxilverr.worleycaves.world.WorleyCarver", remap = false)
public abstract class WorleyCarverInitMixin {

    /**
     * The carver's own init; remap is off because the target belongs to another mod, not the game.
     */
    @org.spongepowered.asm.mixin.Shadow
    public abstract void init(long seedValue);

    /**
     * Runs before every carve, so the carver is re-seeded on each call.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "carve",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"))
    private void fentetia$initWorleyCarver(
            org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        long seed = IslandField.worldSeed();
        // Zero is treated as "no seed".
        if (seed == 0L) {
            // No island seed: fall back on the world seed.
            net.minecraft.server.MinecraftServer server =
                    net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                seed = server.getWorldData().worldGenOptions().seed();
            }
        }
        // If neither source gives a non-zero seed, or no server is running, init is not called.
        if (seed != 0L) {
            init(seed);
        }
    }
}

package com.fentetia.faction;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * Boule de Lave : exige un bloc de lave à portée du joueur,
 * sinon consomme 1 Essence de Lave.
 */
public final class LavaBallCastHelper {

    public static final int COOLDOWN_TICKS  = 20;   // 1 s entre deux lancers

    private LavaBallCastHelper() {}

    // ── Logique de cast ──────────────────────────────────────────────────────

    /**
     * Retourne {@code true} si de la lave est à portée ; sinon tente de consommer une Essence de Lave.
     */
    public static boolean resolveLavaSource(ServerPlayer player, ServerLevel level) {
        BlockPos position = player.blockPosition();
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);

        // Nearby lava makes the cast free; Essence is only touched when none is found.
        if (hasNearbyLava(level, position, faction)) {
            return true;
        }

        return consumeEssenceLave(player, 1);
    }

    private static boolean hasNearbyLava(ServerLevel level, BlockPos centre, PlayerFaction faction) {
        int rayonXz = TetrasomieProgressionHelper.lavaSourceRadiusXz(faction);
        int rayonY = TetrasomieProgressionHelper.lavaSourceRadiusY(faction);
        // Inclusive box of (2*rXz+1) x (2*rY+1) x (2*rXz+1): radii 3 and 2 scan 7x5x7 = 245
        // positions, stopping at the first lava hit.
        BlockPos min = centre.offset(-rayonXz, -rayonY, -rayonXz);
        BlockPos max = centre.offset(rayonXz, rayonY, rayonXz);
        return BlockPos.betweenClosedStream(min, max).anyMatch(pos ->
                level.getBlockState(pos).is(Blocks.LAVA)
                        || level.getFluidState(pos).is(FluidTags.LAVA)
        );
    }

    /**
     * Consomme {@code quantite} Essence de Lave.
     * Retourne {@code true} uniquement si le total demandé a été prélevé.
     */
    private static boolean consumeEssenceLave(ServerPlayer player, int quantite) {
        // Takes across several stacks in slot order. With a quantity of 1, a failure takes
        // nothing; with larger quantities, stacks already shrunk stay shrunk when the total is not
        // reached.
        int reste = quantite;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && reste > 0; slot++) {
            ItemStack pile = player.getInventory().getItem(slot);
            if (pile.is(ModRegistry.ESSENCE_LAVE.get())) {
                int prise = Math.min(reste, pile.getCount());
                pile.shrink(prise);
                reste -= prise;
            }
        }
        return reste == 0;
    }
}

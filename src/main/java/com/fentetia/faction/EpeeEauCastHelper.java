/*
 * Casts the water sword: once the cooldown and water checks pass, it gives the caster an EPE stack
 * marked ephemeral for DUREE_VIE_TICKS (2400 ticks), starts the cooldown and returns whether the
 * cast happened.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

public final class EpeeEauCastHelper {
    public static final int TAXE_EAU_SOURCES = 3;
    public static final int RAYON_SCAN_EAU = 8;
    public static final long DUREE_VIE_TICKS = 2400L;

    private EpeeEauCastHelper() {}

    public static boolean lancer(ServerPlayer lanceur) {
        ServerLevel niveau = lanceur.serverLevel();
        long gameTime = niveau.getGameTime();
        // The cooldown is checked before the water cost, so a cast refused on cooldown never
        // reaches resolveWaterCost.
        if (TetrasomieProgressionHelper.notifyEpeeEauCooldownIfActive(lanceur, gameTime)) {
            return false;
        }
        if (!WaterBallCastHelper.resolveWaterCost(lanceur, niveau, TAXE_EAU_SOURCES, RAYON_SCAN_EAU)) {
            lanceur.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.grand_muret_eau.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        ItemStack epee = new ItemStack(ModRegistry.EPE.get());
        EpeEauData.marquerEphemere(epee, lanceur.getUUID(), gameTime + DUREE_VIE_TICKS);
        // With a full inventory the sword is dropped at the caster instead of being lost.
        if (!lanceur.getInventory().add(epee)) {
            lanceur.drop(epee, false);
        }
        // The cooldown starts only after a successful cast.
        TetrasomieProgressionHelper.markEpeeEauCast(lanceur, gameTime);
        niveau.playSound(null, lanceur.getX(), lanceur.getY(), lanceur.getZ(),
                SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 1.0f, 1.1f);
        return true;
    }
}

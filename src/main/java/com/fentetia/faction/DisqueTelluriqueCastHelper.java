/*
 * Runs the Disque Tellurique spell in two stages and returns whether the cast took effect. If the
 * player already has an unlaunched disc within 8 blocks, the cast only throws it along the look
 * direction, without cooldown. Otherwise it checks the cooldown and tests the block under the
 * player's feet against the faction's rules. It then removes that block and spawns a disc carrying
 * its state 2.2 blocks ahead of the eyes. The cooldown starts only here.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.DisqueTelluriqueEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Disque Tellurique : arrache le bloc de terre sous le joueur et le comprime en un disque qui
 * lévite devant lui. Un second lancer projette le disque dans l'axe du regard.
 */
public final class DisqueTelluriqueCastHelper {

    /**
     * Static helper only; it is never instantiated.
     */
    private DisqueTelluriqueCastHelper() {
    }

    public static boolean cast(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // A levitating disc is thrown; the throw skips the cooldown and costs nothing.
        DisqueTelluriqueEntity enAttente = trouverDisqueEnLevitation(player, level);
        if (enAttente != null) {
            enAttente.launch(player.getLookAngle());
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.5f, 0.8f);
            return true;
        }

        long gameTime = level.getGameTime();
        // Checked after the throw branch, so a levitating disc can always be thrown even while
        // creating a new one is on cooldown.
        if (TetrasomieProgressionHelper.notifyDisqueTelluriqueCooldownIfActive(player, gameTime)) {
            return false;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // The block directly below the block the player's feet are in.
        BlockPos sol = player.blockPosition().below();
        BlockState etat = level.getBlockState(sol);
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(etat, faction)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.disque_tellurique.no_ground")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // UPDATE_ALL notifies neighbours and clients, so the hole shows at once.
        level.setBlock(sol, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, etat),
                sol.getX() + 0.5D, sol.getY() + 0.5D, sol.getZ() + 0.5D, 20, 0.4D, 0.3D, 0.4D, 0.1D);

        DisqueTelluriqueEntity disque = new DisqueTelluriqueEntity(ModRegistry.DISQUE_TELLURIQUE.get(), level);
        disque.setOwner(player);
        // etat was read before the block became air, so the disc keeps the original block.
        disque.setBlockState(etat);
        Vec3 depart = player.getEyePosition().add(player.getLookAngle().scale(2.2D));
        disque.setPos(depart.x, depart.y, depart.z);
        level.addFreshEntity(disque);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.5f, 0.6f);

        // The time is marked only when a disc is created, never on a throw.
        TetrasomieProgressionHelper.markDisqueTelluriqueCast(player, gameTime);
        return true;
    }

    /**
     * Returns the first matching disc in an 8-block box around the player, or null. Owners are
     * compared by reference to this player object.
     */
    private static DisqueTelluriqueEntity trouverDisqueEnLevitation(ServerPlayer player, ServerLevel level) {
        for (DisqueTelluriqueEntity disque : level.getEntitiesOfClass(DisqueTelluriqueEntity.class,
                player.getBoundingBox().inflate(8.0D))) {
            if (disque.getOwner() == player && !disque.isLaunched()) {
                return disque;
            }
        }
        return null;
    }
}

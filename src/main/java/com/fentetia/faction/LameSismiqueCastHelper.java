package com.fentetia.faction;

import com.fentetia.entity.LameSismiqueEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Lame Sismique (Tétrasomie niveau 70).
 * Invoque une lame de terre devant le joueur, orientée vers la direction visée.
 * Coût : aucun.
 */
public final class LameSismiqueCastHelper {

    /**
     * Level gate checked against the faction's element level; at or above 70 passes.
     */
    public static final int REQUIRED_LEVEL = 70;

    private LameSismiqueCastHelper() {}

    /** Lance la lame sismique. Retourne {@code true} si le cast a réussi. */
    public static boolean cast(ServerPlayer player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // A missing faction, a non-Tetrasomie faction and a too-low level all get the same
        // message, and nothing is consumed or marked.
        if (faction == null || !faction.isTetrasomie() || faction.elementLevel() < REQUIRED_LEVEL) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.lame_sismique.level_required")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }

        ServerLevel level = player.serverLevel();
        // Read once so the cooldown check and the cooldown mark below use the same tick.
        long now = level.getGameTime();

        // ── Cooldown ─────────────────────────────────────────────────────────
        if (TetrasomieProgressionHelper.notifyLameSismiqueCooldownIfActive(player, now)) {
            return false;
        }

        // ── Position de départ : à terre, légèrement devant le joueur ────────
        // On cherche le bloc sous les pieds du joueur, ou au niveau des pieds si le sol n'est pas manipulable.
        BlockPos underPlayer = player.blockPosition();
        BlockPos groundPos = underPlayer.below();
        BlockState groundState = level.getBlockState(groundPos);

        // The block below the feet is tried first; only if it fails is the feet block itself
        // tried, and the check below re-tests whichever was kept.
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(groundState, faction)) {
            // Essai au niveau des pieds (cas pente / marche basse)
            groundState = level.getBlockState(underPlayer);
            groundPos = underPlayer;
        }
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(groundState, faction)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.lame_sismique.no_ground")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // L'altitude d'apparition se situe juste au-dessus du bloc de terre choisi.
        Vec3 look = player.getLookAngle();
        // The look vector is not flattened, so pitch shrinks the offset: level gaze gives 1.5
        // blocks ahead, looking straight down gives almost none.
        Vec3 origin = player.position().add(look.x * 1.5, 0, look.z * 1.5);
        // Height ignores the player's Y: ground block at y=63 gives a spawn at y=64.
        origin = new Vec3(origin.x, groundPos.getY() + 1, origin.z);

        // ── Spawn de la lame ─────────────────────────────────────────────────
        LameSismiqueEntity.create(level, player, origin, look, groundState);

        // ── Son + particules d'émergence ─────────────────────────────────────
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, groundState),
                origin.x, origin.y + 0.5, origin.z, 30, 0.5, 0.5, 0.5, 0.2);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.RAVAGER_STEP, SoundSource.PLAYERS, 2.0F, 0.6F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 2.0F, 0.5F);

        player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.lame_sismique.activated")
                        .withStyle(ChatFormatting.GOLD), true);

        // XP and the cooldown mark come only after a successful spawn, so every early return
        // leaves the cooldown untouched.
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.LAME_SISMIQUE_CAST_XP, "terre");
        TetrasomieProgressionHelper.markLameSismiqueCast(player, now);
        return true;
    }
}

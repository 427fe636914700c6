/*
 * Runs the Sens sismique cast on the server. cast rejects the cast when a cooldown is running,
 * when the player is off the ground, when trouverSolSous finds no ground block, or when that block
 * is not manipulable for the player's faction. Each rejection returns false. The ground checks
 * also show a red action-bar message. After all checks pass, it plays a stomp sound with rings of
 * particles, makes grounded living entities nearby glow, then records the cooldown and grants
 * "terre" XP.
 */
package com.fentetia.tetrasomie.spells.terre;

import com.fentetia.faction.ArmureTerreCastHelper;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Sort Sens sismique : revele les entites en contact avec le sol autour du lanceur. */
public final class SensSismiqueCastHelper {
    /**
     * The player's bounding box grows by this amount on every axis, so the search area is a box
     * that also reaches 30 blocks up and down, not a sphere.
     */
    public static final double RAYON_BLOCS = 30.0;
    /**
     * 200 ticks is 10 seconds at the normal 20 ticks per second.
     */
    public static final int DUREE_EFFET_TICKS = 200;

    private SensSismiqueCastHelper() {
    }

    /**
     * Lance Sens sismique pour le joueur cote serveur. Exige d'etre au sol sur un bloc de terre manipulable,
     * joue la frappe du pied puis fait briller les entites en contact avec le sol dans le rayon.
     */
    public static boolean cast(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        // The cooldown check runs first, so a cast during the cooldown returns before any ground
        // message. The gameTime read above is used again to mark the cooldown.
        if (TetrasomieProgressionHelper.notifySensSismiqueCooldownIfActive(player, gameTime)) {
            return false;
        }
        if (!player.onGround()) {
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.sens_sismique.no_ground")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // A null result means no ground block was found. The message reuses the pilier_terre
        // translation key.
        BlockPos solPos = ArmureTerreCastHelper.trouverSolSous(level, player.blockPosition());
        if (solPos == null) {
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.pilier_terre.no_ground")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        BlockState solState = level.getBlockState(solPos);
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(solState, faction)) {
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.pilier_terre.unmanipulable")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // The cooldown and XP are set only after the effects, so none of the false returns above
        // spends a cooldown or grants XP.
        jouerFrappeDuPied(level, player, solState);
        scannerEntitesTelluriques(level, player);
        TetrasomieProgressionHelper.markSensSismiqueCast(player, gameTime);
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.SENS_SISMIQUE_CAST_XP, "terre");
        return true;
    }

    private static void jouerFrappeDuPied(ServerLevel level, ServerPlayer p, BlockState solState) {
        // With a null player, ServerLevel.playSound sends the sound to every nearby client, the
        // caster included.
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.4F, 0.6F);
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.9F, 0.75F);
        double ySurface = p.getY() + 0.05;
        // There are five rings, with radius 2.0, 2.5, 3.0, 3.5 and 4.0. Since 0.5 is exact in
        // float, the 4.0 ring is reached. Each ring has floor(radius*10) points (20, 25, 30, 35
        // and 40), which makes 150 points.
        for (float rayon = 2.0F; rayon <= 4.0F; rayon += 0.5F) {
            int points = Mth.floor(rayon * 10.0F);
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0) * i / points;
                double x = p.getX() + Mth.cos((float) angle) * rayon;
                double z = p.getZ() + Mth.sin((float) angle) * rayon;
                // The block particle uses the state of the ground block, so the debris looks like
                // the block the player stands on.
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, solState),
                        x, ySurface, z, 2, 0.08, 0.05, 0.08, 0.02);
                level.sendParticles(ParticleTypes.DUST_PLUME,
                        x, ySurface, z, 1, 0.05, 0.02, 0.05, 0.01);
            }
        }
    }

    /**
     * Fait briller pendant la duree de l'effet toutes les entites vivantes du rayon, hors lanceur,
     * qui sont en contact avec le sol.
     */
    private static void scannerEntitesTelluriques(ServerLevel level, ServerPlayer p) {
        AABB zone = p.getBoundingBox().inflate(RAYON_BLOCS);
        // The filter leaves out the caster, dead entities, spectators and entities not touching
        // the ground.
        List<LivingEntity> entites = level.getEntitiesOfClass(LivingEntity.class, zone,
                e -> e != p && e.isAlive() && !e.isSpectator()
                        && estEnContactTellurique(e, level));
        for (LivingEntity cible : entites) {
            // The Glowing effect has amplifier 0 and is ambient, with no particles and no HUD
            // icon. The sculk pop below marks each target.
            cible.addEffect(new MobEffectInstance(MobEffects.GLOWING,
                    DUREE_EFFET_TICKS, 0, true, false, false));
            level.sendParticles(ParticleTypes.SCULK_CHARGE_POP,
                    cible.getX(), cible.getY() + 0.05, cible.getZ(),
                    6, 0.25, 0.1, 0.25, 0.02);
        }
    }

    private static boolean estEnContactTellurique(LivingEntity e, ServerLevel level) {
        // When onGround is true, the check ends here. Otherwise it looks at the block 0.05 below
        // the feet. For example, feet at y=64.0 check the block at y=63, so an entity standing on
        // a solid block still counts when its flag is false.
        if (e.onGround()) return true;
        BlockPos sousPieds = BlockPos.containing(e.getX(), e.getY() - 0.05, e.getZ());
        return level.getBlockState(sousPieds).blocksMotion();
    }
}

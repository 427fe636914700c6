/*
 * Finds a living entity in the caster's line of sight within 10 blocks and puts the water armour
 * on it in projected mode, leaving the caster's own armour attachments alone. lancer runs its
 * checks in a fixed order: the cooldown helper first, then the target search, then
 * WaterBallCastHelper.resolveWaterSource. Only when all three pass does it activate the armour on
 * the target, record the cast time, grant water XP and play one sound at each end. Any failed
 * check returns false before the cast is recorded.
 */
package com.fentetia.faction;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Résolution de ciblage et activation de l'Armure d'eau alliée.
 * Le lanceur ne profite pas du buff ; seule la cible reçoit l'armure, en mode projeté.
 */
public final class ArmureEauAllieCastHelper {
    /**
     * Used both as the ray length in blocks and, squared to 100, as the largest distance the
     * entity search accepts.
     */
    public static final double PORTEE_CIBLAGE = 10.0;
    /**
     * Mirrors ArmureEauCastHelper.DUREE_MAX_TICKS, 2400 ticks, which is two minutes at 20 ticks
     * per second.
     */
    public static final int DUREE_CIBLE_TICKS = ArmureEauCastHelper.DUREE_MAX_TICKS;

    private ArmureEauAllieCastHelper() {
    }

    @Nullable
    public static LivingEntity trouverCible(ServerPlayer lanceur) {
        Vec3 yeux = lanceur.getEyePosition(1.0F);
        Vec3 regard = lanceur.getViewVector(1.0F);
        // Clips against block colliders and ignores fluids, so a wall 4 blocks ahead shortens the
        // search segment to 4 blocks, while water does not shorten it.
        Vec3 fin = lanceur.serverLevel().clip(new ClipContext(yeux, yeux.add(regard.scale(PORTEE_CIBLAGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, lanceur)).getLocation();
        // Stretches the caster's box 10 blocks along the look direction and pads it by 1 on every
        // side, so that entities near the ray are tested.
        AABB zone = lanceur.getBoundingBox().expandTowards(regard.scale(PORTEE_CIBLAGE)).inflate(1.0);

        // Returns the nearest entity whose box the segment from the eyes to the clip point
        // crosses. The filter excludes the caster, dead entities, spectators and non-pickable
        // entities, and it makes no faction or team test.
        EntityHitResult impact = ProjectileUtil.getEntityHitResult(
                lanceur,
                yeux,
                fin,
                zone,
                entite -> entite instanceof LivingEntity vivante
                        && vivante != lanceur
                        && vivante.isAlive()
                        && !vivante.isSpectator()
                        && entite.isPickable(),
                PORTEE_CIBLAGE * PORTEE_CIBLAGE);

        return impact != null && impact.getEntity() instanceof LivingEntity cible ? cible : null;
    }

    public static boolean lancer(ServerPlayer lanceur, PlayerFaction faction) {
        ServerLevel level = lanceur.serverLevel();
        long gameTime = level.getGameTime();

        // When this call returns true, the cast stops with nothing consumed and no cast time
        // recorded.
        if (TetrasomieProgressionHelper.notifyArmureEauAllieCooldownIfActive(lanceur, gameTime)) {
            return false;
        }

        LivingEntity cible = trouverCible(lanceur);
        if (cible == null) {
            lanceur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.armure_eau_allie.no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        if (!WaterBallCastHelper.resolveWaterSource(lanceur, level)) {
            lanceur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Sets the projected flag to true with a full 2400-tick timer. A player target then gets
        // half damage from the damage hook without the XP and water upkeep.
        ArmureEauCastHelper.activerSurCible(cible);
        TetrasomieProgressionHelper.markArmureEauAllieCast(lanceur, gameTime);
        TetrasomieProgressionHelper.grantElementXp(lanceur, 50.0, "eau");

        level.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE, SoundSource.PLAYERS, 0.85F, 1.35F);
        level.playSound(null, lanceur.getX(), lanceur.getY(), lanceur.getZ(),
                SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 1.0F, 1.1F);
        return true;
    }
}

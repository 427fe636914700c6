/*
 * Casts an earth armour onto another living entity that the caster is looking at. trouverCible
 * first clips a ray of PORTEE_CIBLAGE blocks against block colliders, so walls shorten the search,
 * and then picks a pickable living entity other than the caster along that segment. lancer checks
 * the ally-armour cooldown, then the target, then the ground under the caster, in that order; each
 * failure sends a red action-bar message and returns false. On success it calls
 * ArmureTerreCastHelper.activerSurCible in projected mode, records the cast, and plays sounds at
 * both the target and the caster.
 */
package com.fentetia.faction;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Variante de l'armure de terre activée sur une cible alliée.
 * Utilise un système de ciblage par raycast pour sélectionner le joueur/mob
 * que le lanceur vise.
 */
public final class ArmureTerreAllieCastHelper {

    /** Distance maximale pour trouver une cible alliée. */
    public static final double PORTEE_CIBLAGE = 10.0D;

    private ArmureTerreAllieCastHelper() {
    }

    /**
     * Cherche une entité vivante (non-lanceur) dans la ligne de vue du joueur.
     */
    @Nullable
    public static LivingEntity trouverCible(ServerPlayer lanceur) {
        Vec3 yeux = lanceur.getEyePosition(1.0F);
        Vec3 regard = lanceur.getViewVector(1.0F);
        // The end point is where the ray meets a block collider, with fluids ignored, so an entity
        // behind a wall cannot be selected.
        Vec3 fin = lanceur.serverLevel().clip(new ClipContext(yeux, yeux.add(regard.scale(PORTEE_CIBLAGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, lanceur)).getLocation();
        // The candidate box is the caster's box swept along the full look vector and grown by one
        // block on every side, so entities near the ray edge are tested; the ray itself still
        // decides the hit.
        AABB zone = lanceur.getBoundingBox()
                .expandTowards(regard.scale(PORTEE_CIBLAGE))
                .inflate(1.0D);
        // The last argument is a squared distance: 10 × 10 = 100, which matches the targeting
        // range. Dead entities, spectators and the caster are filtered out.
        EntityHitResult impact = ProjectileUtil.getEntityHitResult(
                lanceur, yeux, fin, zone,
                entite -> entite instanceof LivingEntity vivante
                        && vivante != lanceur
                        && vivante.isAlive()
                        && !vivante.isSpectator()
                        && entite.isPickable(),
                PORTEE_CIBLAGE * PORTEE_CIBLAGE
        );
        if (impact == null || !(impact.getEntity() instanceof LivingEntity cible)) {
            return null;
        }
        return cible;
    }

    /**
     * Active l'armure terre sur la cible visée par le joueur.
     *
     * @return {@code true} si l'armure a été lancée avec succès.
     */
    public static boolean lancer(ServerPlayer lanceur) {
        ServerLevel level = lanceur.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyArmureTerreAllieCooldownIfActive(lanceur, gameTime)) {
            return false;
        }

        LivingEntity cible = trouverCible(lanceur);
        if (cible == null) {
            lanceur.displayClientMessage(
                    Component.translatable(
                            "faction.fentetia.tetrasomie.armure_terre_allie.no_target"
                    ).withStyle(ChatFormatting.RED), true
            );
            return false;
        }

        // Ground is searched under the caster, not the target, from the caster's block down to
        // four blocks below, and the armour's durability then comes from that block.
        BlockPos posSol = ArmureTerreCastHelper.trouverSolSous(level, lanceur.blockPosition());
        if (posSol == null) {
            lanceur.displayClientMessage(
                    Component.translatable(
                            "faction.fentetia.tetrasomie.pilier_terre.no_ground"
                    ).withStyle(ChatFormatting.RED), true
            );
            return false;
        }
        PlayerFaction faction = lanceur.getData(ModAttachments.PLAYER_FACTION);
        BlockState etatSol = level.getBlockState(posSol);
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(etatSol, faction)) {
            lanceur.displayClientMessage(
                    Component.translatable(
                            "faction.fentetia.tetrasomie.pilier_terre.unmanipulable"
                    ).withStyle(ChatFormatting.RED), true
            );
            return false;
        }

        // Passing true stores the caster's UUID on the target, so the break XP goes to the caster
        // and nobody gets the self-armour cooldown when it breaks.
        ArmureTerreCastHelper.activerSurCible(lanceur, cible, etatSol, true);
        // The cast is only recorded after every check has passed, so a failure such as no target
        // or no ground does not start the cooldown.
        TetrasomieProgressionHelper.markArmureTerreAllieCast(lanceur, gameTime);

        level.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE, SoundSource.PLAYERS,
                1.0F, 0.8F);
        level.playSound(null, lanceur.getX(), lanceur.getY(), lanceur.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS,
                1.2F, 0.7F);
        return true;
    }
}

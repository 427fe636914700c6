package com.fentetia.faction;

import com.fentetia.entity.IcePrisonEntity;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Logique d'invocation de la Prison de Glace.
 * Raycast 15 blocs ; necessite une cible LivingEntity valide (pas le lanceur, vivante, pas spectateur).
 */
public final class IcePrisonCastHelper {

    /** Distance max du raycast cible (blocs). */
    public static final double PORTEE_BLOCS = 15.0D;

    private IcePrisonCastHelper() {
    }

    /**
     * Raycast entite sur {@link #PORTEE_BLOCS}. {@code null} si rien de valide.
     */
    @Nullable
    public static LivingEntity trouverCible(ServerPlayer lanceur) {
        Vec3 yeux = lanceur.getEyePosition(1.0F);
        Vec3 regard = lanceur.getViewVector(1.0F);
        Vec3 fin = yeux.add(regard.scale(PORTEE_BLOCS));
        double porteeCarree = PORTEE_BLOCS * PORTEE_BLOCS;
        HitResult bloc = lanceur.pick(PORTEE_BLOCS, 1.0F, false);
        if (bloc.getType() != HitResult.Type.MISS) {
            fin = bloc.getLocation();
            porteeCarree = yeux.distanceToSqr(fin);
        }
        // The search box is the caster's box stretched 15 blocks along the view and grown by 1 on
        // every side. Entities near the ray become candidates.
        AABB zone = lanceur.getBoundingBox().expandTowards(regard.scale(PORTEE_BLOCS)).inflate(1.0D);
        // The last argument is a squared distance, up to the 15-block reach or the first block
        // hit along the view; entities behind that block are not reached.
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
                porteeCarree
        );
        if (impact != null && impact.getEntity() instanceof LivingEntity cible) {
            return cible;
        }
        return null;
    }

    /**
     * Lance la Prison de Glace sur la cible regardee.
     *
     * @return true si une cible a ete emprisonnee
     */
    public static boolean lancer(ServerPlayer lanceur) {
        // Returns false with no message when nothing valid is targeted.
        LivingEntity cible = trouverCible(lanceur);
        if (cible == null) {
            return false;
        }
        IcePrisonEntity.emprisonner(lanceur.serverLevel(), lanceur, cible);
        return true;
    }
}

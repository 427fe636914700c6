package com.fentetia.faction;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Application d'un coup ou d'un souffle volcanique déjà calculé (dégâts, feu,
 * impulsion).
 */
public final class VolcanCoup {

    private VolcanCoup() {
    }

    /**
     * Inflige des dégâts (typés {@code playerAttack} si {@code lanceur}
     * est un joueur, sinon {@code magic}), met le feu optionnellement, et pousse
     * via une impulsion de vélocité. Sans effet sur le lanceur lui-même, sur une
     * cible morte ou spectatrice.
     *
     * @param lanceur joueur serveur ou null (dégâts sans attribution joueur)
     * @param base    dégâts bruts avant ajustement tétrasomiaque du lanceur
     * @param feu     ticks d'embrasement (0 = aucun)
     * @param poussee vélocité à ajouter à la cible (peut être null)
     */
    public static void frapper(ServerLevel niveau, @Nullable ServerPlayer lanceur,
                               LivingEntity cible, float base, int feu, Vec3 poussee) {
        // A null caster never equals a live target, so without a caster nothing is excluded this
        // way.
        if (cible == lanceur || !cible.isAlive() || cible.isSpectator()) return;
        float degats = lanceur != null
                ? TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, base)
                : base;
        DamageSource source = lanceur != null
                ? niveau.damageSources().playerAttack(lanceur)
                : niveau.damageSources().magic();
        cible.hurt(source, degats);
        // This sets the burn time rather than adding to it, so a longer fire already burning can
        // be shortened.
        if (feu > 0) cible.setRemainingFireTicks(feu);
        if (poussee != null) {
            // Added to the current motion without reduction, unlike VentEtat.pousser which keeps
            // only a quarter. A null push changes no velocity.
            cible.setDeltaMovement(cible.getDeltaMovement().add(poussee));
            cible.hurtMarked = true;
        }
    }

    /** Résout un UUID de lanceur en {@link ServerPlayer} dans le serveur courant ou null. */
    @Nullable
    public static ServerPlayer joueur(ServerLevel niveau, UUID id) {
        // A null id or a missing server gives null. An offline player also gives null.
        if (id == null || niveau.getServer() == null) return null;
        return niveau.getServer().getPlayerList().getPlayer(id);
    }
}

package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Mannequin-joueur pour les essais : FakePlayer toujours vulnérable,
 *  que les mobs peuvent cibler et blesser pendant un essai. */
public class CibleEssai extends FakePlayer {

    public CibleEssai(ServerLevel n, GameProfile g) {
        super(n, g);
        // no spawn invulnerability.
        try {
            // Sets spawnInvulnerableTime to 0 so mobs can hurt the dummy right after creation. If
            // the field cannot be reached, the default is kept.
            ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, this, 0,
                    "spawnInvulnerableTime");
        } catch (RuntimeException ignored) {
            // Champ introuvable : on garde la valeur par défaut.
        }
    }

    /** Lecture de diagnostic: string. */
    public static String spawnInv(ServerPlayer p) {
        try {
            Object v = ObfuscationReflectionHelper.getPrivateValue(
                    ServerPlayer.class, p, "spawnInvulnerableTime");
            return String.valueOf(v);
        } catch (RuntimeException e) {
            // Returns "?" plus the exception name instead of throwing, because this is only a
            // diagnostic read.
            return "?" + e.getClass().getSimpleName();
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource s) {
        // Toujours vulnérable.
        return false;
    }

    // Pendant un essai, un FakePlayer visé reste la cible même si un
    // autre handler a changé ou annulé le ciblage.
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void cible(LivingChangeTargetEvent e) {
        if (!CommandesAtelier.enCours) {return;}
        LivingEntity o = e.getOriginalAboutToBeSetTarget();
        if (o instanceof FakePlayer) {
            e.setCanceled(false);
            e.setNewAboutToBeSetTarget(o);
        }
    }

    /** Dégâts entrants vus en premier ; réimposés en dernier si un autre
     *  handler les a réduits ou annulés. -1 si rien à réimposer. */
    private static float montant = -1F;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void coupAvant(LivingIncomingDamageEvent e) {
        montant = CommandesAtelier.enCours
                && e.getEntity() instanceof FakePlayer ? e.getAmount() : -1F;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void coupApres(LivingIncomingDamageEvent e) {
        if (CommandesAtelier.enCours && e.getEntity() instanceof FakePlayer
                && montant >= 0) {
            e.setCanceled(false);
            // Only raises the amount back to what was first seen and never lowers it. montant is
            // reset afterwards, whatever the outcome.
            if (e.getAmount() < montant) {e.setAmount(montant);}
        }
        montant = -1F;
    }
}

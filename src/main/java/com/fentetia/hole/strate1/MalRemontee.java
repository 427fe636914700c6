package com.fentetia.hole.strate1;

import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.oeuf.AbriDesir;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate11.AmbreVeines;
import com.fentetia.hole.strate12.VitriolMontant;
import com.fentetia.hole.strate13.SangOrage;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.succes.EvenementsS9;
import com.fentetia.hole.succes.Succes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Mal de la remontée : à chaque tic, la hauteur du joueur (ramenée à une échelle commune à
 * toutes les strates) est poussée dans une fenêtre glissante. La montée mesurée est l'écart
 * entre la hauteur actuelle et le minimum de la fenêtre ; atténuée par les implants, elle
 * déclenche le mal quand elle dépasse le seuil, avec une amplitude qui croît avec l'excès.
 * Plus la strate est profonde, plus les effets s'additionnent.
 *
 * Hors des strates, l'historique du joueur est effacé.
 */
@EventBusSubscriber(modid = "fentetia")
public final class MalRemontee {

    /** Montée (en blocs, sur la fenêtre) au-delà de laquelle le mal est ressenti. */
    public static final double SEUIL = 3.0D;
    /** Nombre d'échantillons (un par tic) conservés dans la fenêtre glissante. */
    public static final int FENETRE = 200;

    /** Durée de base de la nausée. */
    private static final int NAUSEE = 120 + 40;
    /** Durée de base des autres effets du mal. */
    private static final int TROUBLE = 200;
    /** Durée restante sous laquelle un effet est renouvelé. */
    private static final int RENOUVELLEMENT = 120 - 20;
    /**
     * Per-player windows keyed by UUID. An entry goes when the player leaves the strata, changes
     * mode, dies, respawns or is teleported by command. Logged-out players are removed only by the
     * 600-tick sweep.
     */
    private static final Map<UUID, Fenetre> SUIVI = new HashMap<>();

    /** Échantillons de hauteur (fenêtre glissante). La montée est la hauteur actuelle moins
     *  le minimum de la fenêtre : descendre ne compte pas. */
    static final class Fenetre {
        /**
         * Ring buffer: curseur is the next slot to write, and nombre counts filled slots up to
         * FENETRE.
         */
        final double[] valeurs = new double[FENETRE];
        int nombre;
        int curseur;

        void ajouter(double valeur) {
            valeurs[curseur] = valeur;
            // Once full, the oldest sample is overwritten; the 201st sample lands in slot 0.
            curseur = (curseur + 1) % FENETRE;
            nombre = Math.min(nombre + 1, FENETRE);
        }

        double min() {
            double minimum = Double.MAX_VALUE;
            // Before the buffer fills, slots 0 to nombre-1 are exactly the written ones; once
            // full, every slot counts. Returns Double.MAX_VALUE when nombre is 0.
            for (int k = 0; k < nombre; k++) minimum = Math.min(minimum, valeurs[k]);
            return minimum;
        }
    }

    private MalRemontee() {
    }

    /**
     * Échantillonne la hauteur de chaque joueur présent dans une strate, décalée selon la
     * strate, et déclenche le mal si la montée dépasse le seuil. Hors des strates, on oublie
     * le joueur.
     */
    @SubscribeEvent
    public static void tic(ServerTickEvent.Post evenement) {
        MinecraftServer serveur = evenement.getServer();
        for (ServerPlayer joueur : serveur.getPlayerList().getPlayers()) {
            // Offsets put all strata on one scale, 356 blocks apart. Y 10 in strate 3 becomes -346
            // and Y 10 in strate 2 stays 10, so a move up into the shallower strate reads as a
            // climb.
            if (joueur.level().dimension() == Strates.STRATE_1) {
                echantillon(joueur, joueur.getY() + 356.0);
            } else if (joueur.level().dimension() == Strates.STRATE_2) {
                echantillon(joueur, joueur.getY());
            } else if (joueur.level().dimension() == Strates.STRATE_3) {
                echantillon(joueur, joueur.getY() - 356.0);
            } else if (joueur.level().dimension() == Strates.STRATE_4) {
                echantillon(joueur, joueur.getY() - 712.0);
            } else if (joueur.level().dimension() == Strates.STRATE_5) {
                echantillon(joueur, joueur.getY() - 1068.0);
            } else if (joueur.level().dimension() == Strates.STRATE_6) {
                echantillon(joueur, joueur.getY() - 1424.0);
            } else if (joueur.level().dimension() == Strates.STRATE_7) {
                echantillon(joueur, joueur.getY() - 1780.0);
            } else if (joueur.level().dimension() == Strates.STRATE_8) {
                echantillon(joueur, joueur.getY() - 2136.0);
            } else if (joueur.level().dimension() == Strates.STRATE_9) {
                echantillon(joueur, joueur.getY() - 2492.0);
            } else if (joueur.level().dimension() == Strates.STRATE_10) {
                echantillon(joueur, joueur.getY() - 2848.0);
            } else if (joueur.level().dimension() == Strates.STRATE_11) {
                echantillon(joueur, joueur.getY() - 3204.0);
            } else if (joueur.level().dimension() == Strates.STRATE_12) {
                echantillon(joueur, joueur.getY() - 3560.0);
            } else if (joueur.level().dimension() == Strates.STRATE_13) {
                echantillon(joueur, joueur.getY() - 3916.0);
            } else {
                // Outside the strata the window is dropped, so coming back starts a fresh history.
                SUIVI.remove(joueur.getUUID());
            }
        }
        // Every 600 ticks (30 s), drops windows of players no longer on the server; nothing else
        // removes them on logout.
        if (serveur.getTickCount() % 600 == 0) {
            SUIVI.keySet().removeIf(uuid -> serveur.getPlayerList().getPlayer(uuid) == null);
        }
    }

    /**
     * Montée « ressentie » (dernier échantillon moins le minimum de la fenêtre, atténuée par
     * les implants). 0 si pas de fenêtre.
     */
    public static double monteeRessentie(ServerPlayer joueur) {
        Fenetre fenetre = SUIVI.get(joueur.getUUID());
        if (fenetre == null || fenetre.nombre == 0) return 0.0D;
        // The newest sample sits just before the cursor; adding FENETRE keeps the index
        // non-negative when curseur is 0.
        double dernier = fenetre.valeurs[(fenetre.curseur + FENETRE - 1) % FENETRE];
        // Strata 8 to 13 ask Implants for that strate by number, shallower ones use reductionIci.
        // The same chain appears in echantillon, so both must change together.
        double reduction = joueur.level().dimension() == Strates.STRATE_8 ? Implants.reduction(joueur, 8)
                : joueur.level().dimension() == Strates.STRATE_9 ? Implants.reduction(joueur, 9)
                : joueur.level().dimension() == Strates.STRATE_10 ? Implants.reduction(joueur, 10)
                : joueur.level().dimension() == Strates.STRATE_11 ? Implants.reduction(joueur, 11)
                : joueur.level().dimension() == Strates.STRATE_12 ? Implants.reduction(joueur, 12)
                : joueur.level().dimension() == Strates.STRATE_13 ? Implants.reduction(joueur, 13)
                : Implants.reductionIci(joueur);
        // Example: last 70, minimum 60, reduction 0.25 gives 10 × 0.75 = 7.5.
        return Math.max(0.0D, (dernier - fenetre.min()) * (1.0D - reduction));
    }

    /**
     * Pousse une hauteur sur la fenêtre du joueur et applique ou renforce le mal selon la
     * montée fraîchement mesurée. Dans l'air sain ou un abri, la fenêtre repart de zéro.
     */
    public static double echantillon(ServerPlayer joueur, double hauteur) {
        // Creative, spectator and dead players keep no history.
        if (joueur.isCreative() || joueur.isSpectator() || !joueur.isAlive()) {
            SUIVI.remove(joueur.getUUID());
            return 0.0;
        }
        // Healthy air or a shelter resets the window to the current sample alone, so any later
        // climb is measured from here.
        if (airSain(joueur) || AbriDesir.protege(joueur)) {
            Fenetre neuf = new Fenetre();
            neuf.ajouter(hauteur);
            SUIVI.put(joueur.getUUID(), neuf);
            return 0.0;
        }
        Fenetre fenetre = SUIVI.computeIfAbsent(joueur.getUUID(), uuid -> new Fenetre());
        // The sample is added before min(), so the minimum includes the current height and montee
        // is never negative.
        fenetre.ajouter(hauteur);
        double montee = hauteur - fenetre.min();
        double reduction = joueur.level().dimension() == Strates.STRATE_8 ? Implants.reduction(joueur, 8)
                : joueur.level().dimension() == Strates.STRATE_9 ? Implants.reduction(joueur, 9)
                : joueur.level().dimension() == Strates.STRATE_10 ? Implants.reduction(joueur, 10)
                : joueur.level().dimension() == Strates.STRATE_11 ? Implants.reduction(joueur, 11)
                : joueur.level().dimension() == Strates.STRATE_12 ? Implants.reduction(joueur, 12)
                : joueur.level().dimension() == Strates.STRATE_13 ? Implants.reduction(joueur, 13)
                : Implants.reductionIci(joueur);
        // Must be set before appliquer and the helpers below run, since duree reads this static
        // field.
        attenuation = 1.0D - reduction;
        double ressentie = montee * attenuation;

        // Example: ressentie 8 gives exces 5, which is level 1 in appliquer.
        if (reduction < 1.0D && ressentie > SEUIL) {
            double exces = ressentie - SEUIL;
            appliquer(joueur, exces);
            // Each flag also holds for every deeper strate, so a strate gets its own effect plus
            // all shallower ones; s9 is true in strata 9 to 13.
            boolean s13 = joueur.level().dimension() == Strates.STRATE_13;
            boolean s12 = joueur.level().dimension() == Strates.STRATE_12 || s13;
            boolean s11 = joueur.level().dimension() == Strates.STRATE_11 || s12;
            boolean s10 = joueur.level().dimension() == Strates.STRATE_10 || s11;
            boolean s9 = joueur.level().dimension() == Strates.STRATE_9 || s10;
            boolean s8 = joueur.level().dimension() == Strates.STRATE_8 || s9;
            boolean s7 = joueur.level().dimension() == Strates.STRATE_7 || s8;
            boolean s6 = joueur.level().dimension() == Strates.STRATE_6 || s7;
            boolean s5 = joueur.level().dimension() == Strates.STRATE_5 || s6;
            boolean s4 = joueur.level().dimension() == Strates.STRATE_4 || s5;
            if (joueur.level().dimension() == Strates.STRATE_2 || joueur.level().dimension() == Strates.STRATE_3 || s4) {
                aveugler(joueur);
            }
            if (joueur.level().dimension() == Strates.STRATE_3 || s4) {
                // From strate 7 down, bleeding is 3 scaled by attenuation, otherwise 0;
                // attenuation 0.5 gives round(1.5) = 2.
                Strate3.saigner(joueur, s7 ? (int) Math.round(3.0 * attenuation) : 0);
            }
            if (s4) {
                Strate4.vertige(joueur);
            }
            if (s5) {
                Strate5.hallucinations(joueur);
            }
            if (s6) {
                Strate6.marcheForcee(joueur);
            }
            if (s8) {
                ralentir(joueur, exces);
            }
            if (s9) {
                affaiblir(joueur, exces);
            }
            if (s10) {
                OsFragiles.maudire(joueur, exces, attenuation);
            }
            if (s11) {
                AmbreVeines.maudire(joueur);
            }
            if (s12) {
                VitriolMontant.maudire(joueur);
            }
            if (s13) {
                SangOrage.maudire(joueur);
            }
        }
        // Returns the raw climb, before the implant reduction.
        return montee;
    }

    /** Vrai si le bloc d'air sain se trouve aux pieds ou à la tête du joueur. */
    public static boolean airSain(ServerPlayer joueur) {
        Block bloc = Strate2.AIR_SAIN.get();
        BlockPos pieds = joueur.blockPosition();
        // Checks both the feet block and the eye block, so standing with only the head inside
        // still counts.
        return joueur.level().getBlockState(pieds).is(bloc)
                || joueur.level().getBlockState(BlockPos.containing(joueur.getX(), joueur.getEyeY(), joueur.getZ())).is(bloc);
    }

    /**
     * Applique / renouvelle l'effet de la strate 2. Le message n'apparaît qu'à la première
     * exposition.
     */
    private static void aveugler(ServerPlayer joueur) {
        MobEffectInstance actuel = joueur.getEffect(Strate2.MAL_REMONTEE);
        // Renewed only when absent or under RENOUVELLEMENT (100 ticks) left, so it is not re-added
        // every tick; the message shows only when it was absent.
        if (actuel == null || actuel.getDuration() < RENOUVELLEMENT) {
            joueur.addEffect(new MobEffectInstance(Strate2.MAL_REMONTEE, duree(TROUBLE), 0, false, false, true));
            if (actuel == null) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.mal_remontee_s2"), true);
            }
        }
    }

    /**
     * Applique / renforce « Lenteur » selon l'excès (strate 8 et au-delà), sans jamais
     * baisser une amplitude déjà posée.
     */
    private static void ralentir(ServerPlayer joueur, double exces) {
        // Amplifier 1, raised to 2 once exces reaches 10.
        int force = LENTEUR_S8 + (exces < 10.0 ? 0 : 1);
        Succes.declencher(joueur, "mal_s8");
        if (force > 1) Succes.declencher(joueur, "mal_s8_fort");
        MobEffectInstance actuel = joueur.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        boolean nouveau = actuel == null;
        // Reapplied when absent, nearly expired or weaker; the higher of the new and current
        // amplifier is kept.
        if (nouveau || actuel.getDuration() < RENOUVELLEMENT || actuel.getAmplifier() < force) {
            joueur.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duree(TROUBLE),
                    nouveau ? force : Math.max(force, actuel.getAmplifier()), false, false, true));
            if (nouveau) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.mal_remontee_s8"), true);
            }
        }
    }

    /** Faiblesse et fatigue de minage (strate 9 et au-delà) ; l'armure Léviathan épargne la faiblesse. */
    private static void affaiblir(ServerPlayer joueur, double exces) {
        // Amplifier 0, raised to 1 once exces reaches 10.
        int force = FAIBLESSE_S9 + (exces < 10.0 ? 0 : 1);
        // Read before the loop adds effects, so the message shows only when the tracked effect was
        // absent; Leviathan armour skips weakness, so mining fatigue is tracked instead.
        boolean nouveau = !joueur.hasEffect(EvenementsS9.armureLeviathan(joueur) ? MobEffects.DIG_SLOWDOWN : MobEffects.WEAKNESS);
        for (Holder<MobEffect> effet : List.of(MobEffects.WEAKNESS, MobEffects.DIG_SLOWDOWN)) {
            if (effet == MobEffects.WEAKNESS && EvenementsS9.armureLeviathan(joueur)) continue;
            MobEffectInstance actuel = joueur.getEffect(effet);
            // Skips an effect that already has enough time left and at least this strength.
            if (actuel != null && actuel.getDuration() >= RENOUVELLEMENT && actuel.getAmplifier() >= force) {
                continue;
            }
            joueur.addEffect(new MobEffectInstance(effet, duree(TROUBLE), actuel == null ? force : Math.max(force, actuel.getAmplifier()), false, false, true));
        }
        if (nouveau) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.mal_remontee_s9"), true);
        }
        Succes.declencher(joueur, "mal_s9");
        if (force >= 1) Succes.declencher(joueur, "mal_s9_fort");
    }

    /** Atténuation du dernier {@link #echantillon} (1 = aucune réduction des implants).
     *  Raccourcit la durée des effets. */
    private static double attenuation = 1.0D;

    /** Durée d'effet selon l'atténuation, avec un plancher de 6 s. */
    private static int duree(int base) {
        // Floor of 120 ticks; TROUBLE 200 at attenuation 0.4 gives 80, raised to 120.
        return Math.max(20 * 6, (int) Math.round(base * attenuation));
    }

    /** Applique / renforce « Mal de la remontée » selon l'excès de montée. */
    private static void appliquer(ServerPlayer joueur, double exces) {
        // Level 0 below exces 4, 1 from 4 to under 10, 2 from 10 up.
        int niveau = exces < 4.0 ? 0 : exces < 10.0 ? 1 : 2;
        MobEffectInstance actuel = joueur.getEffect(Strate1.MAL_REMONTEE);
        boolean nouveau = actuel == null;
        if (nouveau || actuel.getDuration() < RENOUVELLEMENT || actuel.getAmplifier() < niveau) {
            int ampli = nouveau ? niveau : Math.max(niveau, actuel.getAmplifier());
            joueur.addEffect(new MobEffectInstance(Strate1.MAL_REMONTEE, duree(TROUBLE), ampli, false, false, true));
        }
        // La nausée n'est renouvelée que si elle est absente ou presque écoulée.
        MobEffectInstance nausee = joueur.getEffect(MobEffects.CONFUSION);
        if (nausee == null || nausee.getDuration() < RENOUVELLEMENT) {
            joueur.addEffect(new MobEffectInstance(MobEffects.CONFUSION, duree(NAUSEE), 0, false, false, true));
        }
        if (nouveau) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.mal_remontee"), true);
        }
    }

    /** Oublie l'historique lors d'un changement de dimension, sauf entre strates voisines. */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) {
            // Entre strates voisines, les hauteurs restent comparables : l'historique est gardé.
            boolean adjacentes = evenement.getFrom() == Strates.STRATE_1 && evenement.getTo() == Strates.STRATE_2
                    || evenement.getFrom() == Strates.STRATE_2 && evenement.getTo() == Strates.STRATE_1
                    || evenement.getFrom() == Strates.STRATE_2 && evenement.getTo() == Strates.STRATE_3
                    || evenement.getFrom() == Strates.STRATE_3 && evenement.getTo() == Strates.STRATE_2
                    || evenement.getFrom() == Strates.STRATE_3 && evenement.getTo() == Strates.STRATE_4
                    || evenement.getFrom() == Strates.STRATE_4 && evenement.getTo() == Strates.STRATE_3
                    || evenement.getFrom() == Strates.STRATE_4 && evenement.getTo() == Strates.STRATE_5
                    || evenement.getFrom() == Strates.STRATE_5 && evenement.getTo() == Strates.STRATE_4
                    || evenement.getFrom() == Strates.STRATE_5 && evenement.getTo() == Strates.STRATE_6
                    || evenement.getFrom() == Strates.STRATE_6 && evenement.getTo() == Strates.STRATE_5
                    || evenement.getFrom() == Strates.STRATE_6 && evenement.getTo() == Strates.STRATE_7
                    || evenement.getFrom() == Strates.STRATE_7 && evenement.getTo() == Strates.STRATE_6
                    || evenement.getFrom() == Strates.STRATE_7 && evenement.getTo() == Strates.STRATE_8
                    || evenement.getFrom() == Strates.STRATE_8 && evenement.getTo() == Strates.STRATE_7
                    || evenement.getFrom() == Strates.STRATE_8 && evenement.getTo() == Strates.STRATE_9
                    || evenement.getFrom() == Strates.STRATE_9 && evenement.getTo() == Strates.STRATE_8
                    || evenement.getFrom() == Strates.STRATE_9 && evenement.getTo() == Strates.STRATE_10
                    || evenement.getFrom() == Strates.STRATE_10 && evenement.getTo() == Strates.STRATE_9
                    || evenement.getFrom() == Strates.STRATE_10 && evenement.getTo() == Strates.STRATE_11
                    || evenement.getFrom() == Strates.STRATE_11 && evenement.getTo() == Strates.STRATE_10
                    || evenement.getFrom() == Strates.STRATE_11 && evenement.getTo() == Strates.STRATE_12
                    || evenement.getFrom() == Strates.STRATE_12 && evenement.getTo() == Strates.STRATE_11
                    || evenement.getFrom() == Strates.STRATE_12 && evenement.getTo() == Strates.STRATE_13
                    || evenement.getFrom() == Strates.STRATE_13 && evenement.getTo() == Strates.STRATE_12;
            // Any other move, including to or from a dimension outside the strata, clears the
            // history.
            if (!adjacentes) {
                oublier(joueur);
            }
        }
    }

    /** Oublie l'historique à la réapparition. */
    @SubscribeEvent
    public static void reapparition(PlayerEvent.PlayerRespawnEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) oublier(joueur);
    }

    /**
     * Un téléport par commande n'est pas une ascension : l'historique est purgé avant le
     * premier échantillon suivant.
     */
    @SubscribeEvent
    public static void commande(EntityTeleportEvent.TeleportCommand evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) oublier(joueur);
    }

    /** Idem pour les téléports par commande de dispersion. */
    @SubscribeEvent
    public static void dispersion(EntityTeleportEvent.SpreadPlayersCommand evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) oublier(joueur);
    }

    /** Vide tout le suivi à l'arrêt du serveur. */
    @SubscribeEvent
    public static void arret(ServerStoppedEvent evenement) {
        SUIVI.clear();
    }

    /**
     * Drops the player's window; the next sample starts a new one.
     */
    public static void oublier(ServerPlayer joueur) {
        SUIVI.remove(joueur.getUUID());
    }

    public static final int LENTEUR_S8 = 1;
    public static final int FAIBLESSE_S9 = 0;
}

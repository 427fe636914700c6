/*
 * Every tenth tick in Strate 2, this reads the current terrain to place the player in a tunnel, a
 * nest or on a bridge, then checks height, the S2 sickness, gliding with the sail and nearby
 * fauna. Three per-player stores carry state between checks: the previous height for the refuge, a
 * glide begun above HAUT_GRAND_VOL for the grand vol, and a Happevoile capture. oublier clears all
 * three on a dimension change, on death and on logout, so no sequence can span those events. Other
 * handlers cover Mimoroche hits, the sickness being cured, and a return to Strate 1 while sick.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.faune.puits.Bourrebouche;
import com.fentetia.hole.faune.puits.Happevoile;
import com.fentetia.hole.faune.puits.Mimoroche;
import com.fentetia.hole.faune.puits.ObjetsPuits;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate2.TerrainStrate2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Détection des succès de la Strate 2 — les Puits. Joueur uniquement : la faune et
 * les effets ne sont jamais touchés. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS2 {

    private EvenementsS2() {}
    /**
     * The grand vol must start above this height and end below FOND.
     */
    public static final int HAUT_GRAND_VOL = 252;
    /**
     * Below this height the player has reached the bottom of the pit. It is also the finish line
     * of the grand vol.
     */
    public static final int FOND = -36;

    /** Joueurs emportés par un Happevoile. */
    private static final Set<UUID> ENLEVES = new HashSet<>();
    /** Joueurs passés en vol plané au-dessus de HAUT_GRAND_VOL. */
    private static final Set<UUID> GRAND_VOL = new HashSet<>();
    /** Hauteur du contrôle précédent : un pas vers le haut = remontée. */
    private static final Map<UUID, Double> AVANT = new HashMap<>();

    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        if (!Strates.estS2(joueur.level()) || joueur.tickCount % 10 != 0) return;

        Level niveau = joueur.level();
        // The terrain may be null. In that case the shaft, tunnel and bridge checks are skipped,
        // but the depth, sickness, refuge, glide and fauna checks still run.
        TerrainStrate2 terrain = TerrainStrate2.actuel();
        double hauteur = joueur.getY();
        BlockPos ici = joueur.blockPosition();

        boolean galerie = terrain != null
                && terrain.tunnels().contient(ici.getX(), ici.getY(), ici.getZ());

        // Dans le puits, hors galerie.
        if (terrain != null && hauteur < 292.0 && !galerie) {
            // The shaft counts only with known terrain, below Y 292 and outside the tunnels.
            Succes.declencher(joueur, "s2_puits");
        }
        // Dans les galeries : nid et source.
        if (galerie) {
            Succes.declencher(joueur, "s2_galerie");
            if (terrain.tunnels().estNid(ici.getX(), ici.getY(), ici.getZ())) {
                Succes.declencher(joueur, "s2_nid");
            }
            // Either the entity's own in-water flag or a water fluid in its cell is enough.
            if (joueur.isInWater() || niveau.getFluidState(ici).is(FluidTags.WATER)) {
                Succes.declencher(joueur, "s2_source");
            }
        }
        // Debout sur un pont.
        if (terrain != null && joueur.onGround()) {
            // Bridges are tested at the cell under the feet, not the cell the player occupies.
            BlockPos sous = ici.below();
            if (terrain.ponts().contient(sous.getX(), sous.getY(), sous.getZ())) {
                Succes.declencher(joueur, "s2_pont");
            }
        }
        // Le fond de la fosse.
        if (hauteur < FOND) {
            Succes.declencher(joueur, "s2_fond");
        }
        // Mal de remontée S2.
        if (joueur.hasEffect(Strate2.MAL_REMONTEE)) {
            Succes.declencher(joueur, "mal_s2");
        }
        // Refuge : montée en air sain sans le mal S2.
        Double avant = AVANT.put(joueur.getUUID(), hauteur);
        if (avant != null && hauteur - avant > 0.5 && MalRemontee.airSain(joueur)
                && !joueur.hasEffect(Strate2.MAL_REMONTEE)) {
            Succes.declencher(joueur, "s2_refuge");
        }

        // Vol plané à la voile ; le grand vol va du haut jusque sous le fond.
        boolean plane = !joueur.onGround() && joueur.isUsingItem()
                && joueur.getUseItem().getItem() instanceof ObjetsPuits.Voile;
        if (plane) {
            Succes.declencher(joueur, "voile_plane");
            // The glide is tracked across checks. Gliding at Y 260 records the player. Between 252
            // and -36 the set is left alone. Still gliding at Y -40, remove returns true and the
            // achievement fires once.
            if (hauteur > HAUT_GRAND_VOL) {
                GRAND_VOL.add(joueur.getUUID());
            } else if (hauteur < FOND && GRAND_VOL.remove(joueur.getUUID())) {
                Succes.declencher(joueur, "voile_grand_vol");
            }
        } else {
            // Landing or letting go of the sail at any point cancels a grand vol in progress, so
            // the whole descent must be one continuous glide.
            GRAND_VOL.remove(joueur.getUUID());
        }

        // Happevoile : vu, bouche en galerie, enlevé puis rescapé au sol.
        AABB zone = joueur.getBoundingBox().inflate(24);
        // Happevoiles are searched in a 24-block box, wider than the box used in Strate 1.
        for (Happevoile happevoile : niveau.getEntitiesOfClass(Happevoile.class, zone)) {
            Succes.declencher(joueur, "happevoile");
            // The mouth achievement needs three things together: the player is in a tunnel, the
            // Happevoile is in state 2, and it is closer than 16 blocks.
            if (galerie && happevoile.etat() == 2
                    && happevoile.distanceTo(joueur) < 16) {
                Succes.declencher(joueur, "happevoile_bouche");
            }
        }
        if (joueur.getVehicle() instanceof Happevoile) {
            // Riding a Happevoile counts as being carried off. add is true only on the first check
            // of that ride, so saisie fires once per capture.
            if (ENLEVES.add(joueur.getUUID())) {
                Succes.declencher(joueur, "happevoile_saisie");
            }
        } else if (joueur.onGround() && joueur.isAlive() && ENLEVES.remove(joueur.getUUID())) {
            // A player dropped in mid-air stays in ENLEVES until a later check finds them alive on
            // the ground. Only then does the rescue fire.
            Succes.declencher(joueur, "happevoile_rescape");
        }

        // La Bourrebouche proche.
        if (!niveau.getEntitiesOfClass(Bourrebouche.class, joueur.getBoundingBox().inflate(12)).isEmpty()) {
            Succes.declencher(joueur, "bourrebouche");
        }
    }

    /** Touché par un Mimoroche. */
    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post evenement) {
        // getEntity is the responsible attacker, so a hit whose source traces back to a Mimoroche
        // still counts even when the direct entity is not the Mimoroche.
        if (evenement.getEntity() instanceof ServerPlayer joueur
                && evenement.getSource().getEntity() instanceof Mimoroche) {
            Succes.declencher(joueur, "mimoroche");
        }
    }

    /** Mal de remontée S2 guéri par un remède. */
    @SubscribeEvent
    public static void cure(MobEffectEvent.Remove evenement) {
        // A non-null cure limits this to removal by a remedy. Other removals of the S2 sickness do
        // not count.
        if (evenement.getEntity() instanceof ServerPlayer joueur
                && evenement.getCure() != null && evenement.getEffect() != null
                && evenement.getEffect().value() == Strate2.MAL_REMONTEE.get()) {
            Succes.declencher(joueur, "mal_s2_gueri");
        }
    }

    /** Remonter en Strate 1 avec le mal S2 ; l'état du joueur est oublié à chaque
     * changement de dimension. */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur
                && evenement.getFrom() == Strates.STRATE_2 && evenement.getTo() == Strates.STRATE_1
                && joueur.hasEffect(Strate2.MAL_REMONTEE)) {
            Succes.declencher(joueur, "mal_s2_survie");
        }
        // This runs on every dimension change, whatever the direction and whether or not the
        // achievement fired above.
        oublier(evenement.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void mort(LivingDeathEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) {
            oublier(joueur.getUUID());
        }
    }

    @SubscribeEvent
    public static void depart(PlayerEvent.PlayerLoggedOutEvent evenement) {
        oublier(evenement.getEntity().getUUID());
    }

    /**
     * All three stores are cleared together, so a capture, a high glide or a previous height never
     * survives into the next stay in Strate 2.
     */
    private static void oublier(UUID uuid) {
        ENLEVES.remove(uuid);
        GRAND_VOL.remove(uuid);
        AVANT.remove(uuid);
    }
}

package com.fentetia.hole.succes;

import com.fentetia.hole.faune.s10.CharognardMoelle;
import com.fentetia.hole.faune.s10.CrabeVertebre;
import com.fentetia.hole.faune.s10.CrachatMoelle;
import com.fentetia.hole.faune.s10.GardienMoelle;
import com.fentetia.hole.faune.s10.OiseauEpine;
import com.fentetia.hole.faune.s10.RaptorOssuaire;
import com.fentetia.hole.faune.s10.VerPerceOs;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.PiliersS10;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate9.TerrainStrate9;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Détection des succès de la Strate 10 — la Moelle, et des piliers vus depuis la
 * Strate 9. Joueur seulement : faune et blocs intouchés. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS10 {

    private EvenementsS10() {}

    /** Clé des journaux S10 lus dans les données persistantes du joueur. */
    public static final String CLE_JOURNAUX = "hole_journaux_s10";
    /** Titre du journal qui donne le succès « serment_bord ». */
    public static final String SERMENT = "Le serment du bord";

    /** Portée de « vu » du Gardien. */
    public static final double VUE_GARDIEN = 48;
    public static final double VUE_PILIER = 5;

    /** Le joueur porte-t-il le mal S10 (os fragiles) ? */
    public static boolean malS10(Player joueur) {
        return joueur.hasEffect(Strate10.OS_FRAGILES);
    }

    /** Un contrôle toutes les 10 ticks suffit pour les zones. */
    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        // No dimension test comes before this, because the Strate 9 branch below needs the same
        // 10-tick rhythm.
        if (joueur.tickCount % 10 != 0) return;

        Level niveau = joueur.level();
        // Les piliers : approcher un socle depuis la Strate 9.
        if (Strates.estS9(niveau)) {
            TerrainStrate9 terrain = TerrainStrate9.actuel();
            if (terrain != null) {
                for (PiliersS10.Pilier pilier : PiliersS10.sites(terrain)) {
                    // A squared distance under 100 means within 10 blocks of the base's centre.
                    if (joueur.position().distanceToSqr(pilier.socle().getCenter()) < 100.0) {
                        Succes.declencher(joueur, "piliers_s10");
                    }
                }
            }
            // Strate 9 never reaches the Strate 10 checks, even when no terrain is loaded.
            return;
        }
        if (!Strates.estS10(niveau)) return;

        // Au sol en Strate 10.
        if (joueur.onGround()) {
            Succes.declencher(joueur, "s10_ossuaire");
        }

        // La faune vue.
        AABB pres = joueur.getBoundingBox().inflate(16);
        if (!niveau.getEntitiesOfClass(CrabeVertebre.class, pres).isEmpty()) {
            Succes.declencher(joueur, "crabe_vu");
        }
        if (!niveau.getEntitiesOfClass(VerPerceOs.class, pres).isEmpty()) {
            Succes.declencher(joueur, "ver_vu");
        }
        // Le gardien : vu, déroulé, affamé — des cases distinctes.
        for (GardienMoelle gardien : niveau.getEntitiesOfClass(GardienMoelle.class,
                joueur.getBoundingBox().inflate(VUE_GARDIEN))) {
            vu(joueur, gardien);
        }
    }

    /** Succès d'après la vie du gardien : vu, déroulé (phase 1), affamé (phase 2). */
    public static void vu(ServerPlayer joueur, GardienMoelle gardien) {
        // The phases are cumulative: phase 2 also grants the phase 1 success.
        Succes.declencher(joueur, "gardien_vu");
        if (gardien.phaseVie() >= 1) {
            Succes.declencher(joueur, "gardien_deroule");
        }
        if (gardien.phaseVie() >= 2) {
            Succes.declencher(joueur, "gardien_affame");
        }
    }

    /** Le nom du succès d'après l'entité qui frappe (source directe ou indirecte — le
     * crachat compte à part). */
    static String nom(Entity direct, Entity source) {
        // The order matters. The direct entity is tested first, so a spit hit gives crachat_moelle
        // whatever its owner. The rest go by the attributed source. A null entity matches nothing
        // and gives null.
        if (direct instanceof CrachatMoelle) return "crachat_moelle";
        if (source instanceof GardienMoelle) return "gardien";
        if (source instanceof CharognardMoelle) return "charognard";
        if (source instanceof RaptorOssuaire) return "raptor";
        if (source instanceof OiseauEpine) return "oiseau_epine";
        if (source instanceof VerPerceOs) return "ver_perce_os";
        return null;
    }

    /** Coups reçus de la faune S10. */
    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        // Post fires after the damage is applied. Hits from anything else give no name and nothing
        // is granted.
        String nom = nom(evenement.getSource().getDirectEntity(), evenement.getSource().getEntity());
        if (nom != null) {
            Succes.declencher(joueur, nom);
        }
    }

    /** Morts par la faune S10 (le crachat compte pour le gardien), et mort en Strate 10
     * sous le mal. */
    @SubscribeEvent
    public static void mort(LivingDeathEvent evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        String nom = nom(evenement.getSource().getDirectEntity(), evenement.getSource().getEntity());
        if (nom != null) {
            // For example, "raptor" gives "mort_raptor". A spit death counts as "mort_gardien".
            Succes.declencher(joueur, "mort_" + (nom.equals("crachat_moelle") ? "gardien" : nom));
        }
        // This uses the dimension and effects the player has when the death event fires.
        if (Strates.estS10(joueur.level()) && malS10(joueur)) {
            Succes.declencher(joueur, "mort_s10_os");
        }
    }

    /** Remonter en Strate 9 avec le mal S10. */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        if (evenement.getFrom() == Strates.STRATE_10 && evenement.getTo() == Strates.STRATE_9
                && malS10(joueur)) {
            Succes.declencher(joueur, "mal_s10_survie");
        }
    }

    /** Journal lu : le serment du bord, puis pour la Strate 10 le journal lu, persisté
     * par joueur, et le succès quand tous le sont. */
    public static void journal(Player joueur, int strate, HistoiresJournaux.Histoire histoire) {
        // Client-side players and a null story are ignored.
        if (!(joueur instanceof ServerPlayer serveur) || histoire == null) return;
        if (SERMENT.equals(histoire.titre())) {
            Succes.declencher(serveur, "serment_bord");
        }
        // The oath is checked before this filter, so it counts from a journal of any strate.
        if (strate != 10) return;
        Succes.declencher(serveur, "journal_s10");
        // A missing tag comes back as a new empty one, so both levels are written back below for
        // the mark to be kept.
        CompoundTag garde = serveur.getPersistentData().getCompound("PlayerPersisted");
        CompoundTag lus = garde.getCompound(CLE_JOURNAUX);
        // Entries are keyed by title, so stories sharing a title share one mark.
        lus.putBoolean(histoire.titre(), true);
        garde.put(CLE_JOURNAUX, lus);
        serveur.getPersistentData().put("PlayerPersisted", garde);
        // A missing key reads false. An empty Strate 10 list would make allMatch true at once.
        boolean tous = HistoiresJournaux.de(10).stream().allMatch(h -> lus.getBoolean(h.titre()));
        if (tous) {
            Succes.declencher(serveur, "journaux_s10_tous");
        }
    }
}

/*
 * Grants Strate 3 achievements through Succes.declencher from NeoForge events that the class
 * subscribes to statically. The tick handler samples a server player every tenth tick while
 * Strates.estS3 holds for their level. It reads the terrain column under the player, their effects
 * and nearby creatures. The damage, effect, dimension and death handlers each react to a single
 * event. The only shared state is ENLEVES, which the tick handler fills and empties; the
 * dimension, death and logout handlers drop entries so that a carry never spans those breaks.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.faune.plaine.Arpenteur;
import com.fentetia.hole.faune.plaine.Carapince;
import com.fentetia.hole.faune.plaine.Cranepine;
import com.fentetia.hole.faune.plaine.EpineCranepine;
import com.fentetia.hole.faune.plaine.Frondelame;
import com.fentetia.hole.faune.plaine.Rubanelle;
import com.fentetia.hole.faune.plaine.Sucorail;
import com.fentetia.hole.faune.plaine.Sylvemousse;
import com.fentetia.hole.oeuf.EchoOrgueil;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Déclencheurs des succès de Strate 3. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS3 {

    private EvenementsS3() {
    }

    /** Distance au-delà de laquelle le succès « s3_loin » se déclenche. */
    public static final double LOIN = 1500.0;

    /**
     * UUIDs of players seen riding a Rubanelle and not yet sampled back on the ground; one static
     * HashSet shared by every handler of this class.
     */
    private static final Set<UUID> ENLEVES = new HashSet<>();

    /**
     * Works only for a ServerPlayer whose level passes Strates.estS3, and only when tickCount is a
     * multiple of 10, so a player at tickCount 30 is checked and one at 31 is skipped.
     */
    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur) || !Strates.estS3(joueur.level())
                || joueur.tickCount % 10 != 0) return;
        Level niveau = joueur.level();
        TerrainStrate3 terrain = TerrainStrate3.actuel();
        int x = joueur.getBlockX();
        int z = joueur.getBlockZ();
        // Terrain achievements need a TerrainStrate3 from actuel() and a Y below 262; with no
        // terrain, or at Y 262 or more, this block is skipped while the effect and creature checks
        // below still run.
        if (terrain != null && joueur.getY() < 262) {
            TerrainStrate3.Colonne col = terrain.colonne(x, z);
            if (joueur.onGround() && !col.puits) {
                Succes.declencher(joueur, "s3_plaine");
                if (col.zone != null) {
                    // The zone constant's name is lowercased with Locale.ROOT so the id does not
                    // depend on the server locale; a constant named ABC yields "s3_zone_abc".
                    Succes.declencher(joueur, "s3_zone_" + col.zone.name().toLowerCase(Locale.ROOT));
                }
            }
            if (col.eau && joueur.isInWater()) Succes.declencher(joueur, "s3_lac");
            int[] etang = terrain.etangPres(x, z);
            // etangPres returns the pond as {x, z}, or null; the straight-line distance must stay
            // under 17, so an offset of (12, 12) gives about 16.97 and counts, while (13, 12)
            // gives about 17.69 and does not.
            if (etang != null && Math.hypot(x - etang[0], z - etang[1]) < 17) {
                Succes.declencher(joueur, "s3_etang");
            }
            if (col.trou4 || col.levre4) Succes.declencher(joueur, "s3_trou4");
            if (col.r > LOIN) Succes.declencher(joueur, "s3_loin");
        }

        if (joueur.hasEffect(Strate3.SAIGNEMENT)) Succes.declencher(joueur, "mal_s3");
        if (joueur.hasEffect(Strate3.COAGULATION)) Succes.declencher(joueur, "coagulation");

        // inflate(48) grows the player's box by 48 blocks on every side, so any Arpenteur inside
        // that box counts.
        if (!niveau.getEntitiesOfClass(Arpenteur.class,
                joueur.getBoundingBox().inflate(48)).isEmpty()) {
            Succes.declencher(joueur, "arpenteur");
        }
        if (joueur.isShiftKeyDown() && !niveau.getEntitiesOfClass(Cranepine.class,
                joueur.getBoundingBox().inflate(5)).isEmpty()) {
            Succes.declencher(joueur, "cranepine_pas_de_loup");
        }
        for (Sucorail s : niveau.getEntitiesOfClass(Sucorail.class,
                joueur.getBoundingBox().inflate(4))) {
            if (s.estAccrocheeA(joueur)) Succes.declencher(joueur, "sucorail_accroche");
        }
        // Rubanelle : se faire enlever, puis retrouver le sol vivant.
        if (joueur.getVehicle() instanceof Rubanelle) {
            // add returns true only when the UUID was absent, so the seizure fires on the first
            // sampled tick of a carry; remove returns true only for a recorded player, so the
            // escape needs an earlier seizure and then a sample where the player is on the ground
            // and alive.
            if (ENLEVES.add(joueur.getUUID())) Succes.declencher(joueur, "rubanelle_saisie");
        } else if (joueur.onGround() && joueur.isAlive()) {
            if (ENLEVES.remove(joueur.getUUID())) Succes.declencher(joueur, "rubanelle_rescape");
        }
    }

    /** Succès liés aux dégâts reçus, selon l'entité responsable. */
    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        Entity auteur = evt.getSource().getEntity();
        // The else-if chain grants at most one achievement per damage event; the thorn case tests
        // the direct entity instead and is reached only when the responsible entity matches none
        // of the first three.
        if (auteur instanceof Arpenteur) Succes.declencher(joueur, "arpenteur_ecrase");
        else if (auteur instanceof Carapince) Succes.declencher(joueur, "carapince");
        else if (auteur instanceof Frondelame) Succes.declencher(joueur, "frondelame");
        else if (evt.getSource().getDirectEntity() instanceof EpineCranepine) {
            Succes.declencher(joueur, "cranepine_epine");
        } else if (auteur instanceof EchoOrgueil) {
            Succes.declencher(joueur, "echo_orgueil");
        }
    }

    @SubscribeEvent
    public static void effet(MobEffectEvent.Added evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        // Both conditions must match: poison from another source, or another effect from a
        // Sylvemousse, is ignored.
        if (evt.getEffectSource() instanceof Sylvemousse
                && evt.getEffectInstance().getEffect().value() == MobEffects.POISON.value()) {
            Succes.declencher(joueur, "sylvemousse_spores");
        }
    }

    /** Survie en sortant de S3 vers S2 alors qu'on saigne encore. */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer joueur
                && evt.getFrom() == Strates.STRATE_3 && evt.getTo() == Strates.STRATE_2
                && joueur.hasEffect(Strate3.SAIGNEMENT)) {
            Succes.declencher(joueur, "mal_s3_survie");
        }
        // Runs on every dimension change, whatever the target, so a carry recorded in one
        // dimension cannot be completed in another.
        ENLEVES.remove(evt.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void mort(LivingDeathEvent evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        if (evt.getSource().is(Strate3.DEGATS_SAIGNEMENT)) {
            Succes.declencher(joueur, "mort_saignement");
        }
        ENLEVES.remove(joueur.getUUID());
    }

    @SubscribeEvent
    public static void depart(PlayerEvent.PlayerLoggedOutEvent evt) {
        // Clears the player's carry state on logout, so the set does not keep players who have
        // left.
        ENLEVES.remove(evt.getEntity().getUUID());
    }
}

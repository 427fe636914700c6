/*
 * Turns stratum 8 events into achievement ids for Succes.declencher. Every tenth tick inside
 * stratum 8, the tick handler checks ground contact, blue ice, water, clouds from
 * TerrainStrate8.actuel() and nearby creatures. nom maps an attacker's class to an id, which is
 * used as is on damage and with a mort_ prefix on death. malS8 defines the stratum 8 sickness and
 * is read on death and when a player moves from stratum 8 to stratum 7.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate2.Strate2;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Détection des hauts faits de S8.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS8 {

    private EvenementsS8() {}

    /** Déclenche le haut fait si l'entité est un joueur. */
    public static void pour(Entity e, String evenement) {
        if (e instanceof ServerPlayer j) Succes.declencher(j, evenement);
    }

    /**
     * Le mal de S8 : lenteur d'au moins niveau 2 ET le mal de remontée de la strate 2.
     */
    public static boolean malS8(ServerPlayer j) {
        net.minecraft.world.effect.MobEffectInstance l =
                j.getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN);
        // Amplifier 1 is level II, since amplifiers start at 0; both effects must be present, and
        // a missing slowness returns false before the other effect is checked.
        return l != null && j.hasEffect(Strate2.MAL_REMONTEE) && l.getAmplifier() >= 1;
    }

    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post e) {
        // Server players only, every tenth tick, and only in stratum 8.
        if (!(e.getEntity() instanceof ServerPlayer j) || j.tickCount % 10 != 0
                || !Strates.estS8(j.level())) return;
        Level n = j.level();

        if (j.onGround()) {
            Succes.declencher(j, "s8_givre");
            // Tests the block directly under blockPosition(), so the blue ice must be the block
            // the player stands on.
            if (n.getBlockState(j.blockPosition().below()).is(net.minecraft.world.level.block.Blocks.BLUE_ICE)) {
                Succes.declencher(j, "s8_glace_bleue");
            }
        }
        if (j.isInWater()) Succes.declencher(j, "s8_lac");

        // Dans un nuage
        com.fentetia.hole.strate8.TerrainStrate8 t =
                com.fentetia.hole.strate8.TerrainStrate8.actuel();
        // Uses integer block coordinates; a null terrain simply skips the cloud check.
        if (t != null && t.estNuage(j.getBlockX(), j.getBlockY(), j.getBlockZ())) {
            Succes.declencher(j, "s8_nuage");
        }

        // Faune des environs
        AABB pres = j.getBoundingBox().inflate(16);
        // Most creatures are searched within 16 of the player's box, while SerpentNeige uses 24.
        for (com.fentetia.hole.faune.s8.PapillonCristal p :
                n.getEntitiesOfClass(com.fentetia.hole.faune.s8.PapillonCristal.class, pres)) {
            // One check per butterfly found, so any single butterfly with pose() true is enough.
            if (p.pose()) Succes.declencher(j, "papillon_lumiere");
        }
        for (com.fentetia.hole.faune.s8.ChouetteNeiges c :
                n.getEntitiesOfClass(com.fentetia.hole.faune.s8.ChouetteNeiges.class, pres)) {
            if (c.perchee()) Succes.declencher(j, "chouette_perchee");
        }
        if (!n.getEntitiesOfClass(com.fentetia.hole.faune.s8.MeduseGivre.class, pres).isEmpty()) {
            Succes.declencher(j, "meduse_vue");
        }
        // Needs at least 5 HirondelleGlace in the 16-block box at the same time; 4 gives nothing.
        if (n.getEntitiesOfClass(com.fentetia.hole.faune.s8.HirondelleGlace.class, pres).size() >= 5) {
            Succes.declencher(j, "hirondelles_bande");
        }
        for (com.fentetia.hole.faune.s8.SerpentNeige s :
                n.getEntitiesOfClass(com.fentetia.hole.faune.s8.SerpentNeige.class,
                        j.getBoundingBox().inflate(24))) {
            if (s.dort()) Succes.declencher(j, "serpent_endormi");
        }
    }

    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer j)) return;
        // A null attacker or an unlisted class makes nom return null, so nothing is passed.
        String m = nom(e.getSource().getEntity());
        if (m != null) Succes.declencher(j, m);
    }

    /**
     * The first matching class wins; the returned id is also the suffix of the mort_ ids.
     */
    static String nom(Object s) {
        if (s instanceof com.fentetia.hole.faune.s8.LoupGivre) return "loup_givre";
        if (s instanceof com.fentetia.hole.faune.s8.Bisourcorne) return "bisourcorne";
        if (s instanceof com.fentetia.hole.faune.s8.Squamegivre) return "squamegivre";
        if (s instanceof com.fentetia.hole.faune.s8.TigreGivre) return "tigre_givre";
        if (s instanceof com.fentetia.hole.faune.s8.SerpentNeige) return "serpent_neige";
        if (s instanceof com.fentetia.hole.faune.s8.PiqueGivre) return "pique_givre";
        return null;
    }

    @SubscribeEvent
    public static void mort(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer j)) return;
        String m = nom(e.getSource().getEntity());
        if (m != null) Succes.declencher(j, "mort_" + m);

        // Mort en S8 sous le mal de S8
        if (Strates.estS8(j.level()) && malS8(j)) {
            // Needs both a death inside stratum 8 and malS8 at the moment of death, and does not
            // depend on the killer id above.
            Succes.declencher(j, "mort_givre_chevilles");
        }
    }

    @SubscribeEvent
    public static void dimension(net.neoforged.neoforge.event.entity.player
            .PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer j)) return;
        // The sickness is checked after the move, so it must still hold on arrival in stratum 7.
        if (e.getFrom() == Strates.STRATE_8 && e.getTo() == Strates.STRATE_7 && malS8(j)) {
            Succes.declencher(j, "mal_s8_survie");
        }
    }
}

/*
 * Turns stratum 7 events into achievement ids for Succes.declencher, and also decides when the
 * final fin_du_trou id is reached. Every tenth tick inside stratum 7, the tick handler reads the
 * terrain column from TerrainStrate7.actuel(), the wind from TerrainStrate7.souffle, lava contact,
 * status effects and nearby creatures. nom maps an attacker's class to a short id, which the
 * damage handler uses as is and the death handler uses with a mort_ prefix. malS7 and voile are
 * shared by several handlers. progres rechecks the FIN list through fini each time a fentetia_hole
 * advancement is earned.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.faune.s7.BeletteLave;
import com.fentetia.hole.faune.s7.Braisillon;
import com.fentetia.hole.faune.s7.CerfFeu;
import com.fentetia.hole.faune.s7.ElementaireFeu;
import com.fentetia.hole.faune.s7.Ifrit;
import com.fentetia.hole.faune.s7.Kasha;
import com.fentetia.hole.faune.s7.PhenixNain;
import com.fentetia.hole.faune.s7.RenardFeu;
import com.fentetia.hole.faune.s7.ScorpionLave;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate7.TerrainStrate7;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Détection des hauts faits de S7.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS7 {

    public static final double BORD = 0.9;

    private EvenementsS7() {}

    /**
     * These are advancement paths under "fentetia_hole:hole/". Every one must be done before
     * "fin_du_trou" is granted.
     */
    public static final java.util.List<String> FIN = java.util.List.of(
            "s0/collection", "s1/chasseur", "s2/chasseur", "s3/bestiaire",
            "s4/bestiaire", "s5/bestiaire", "s6/bestiaire", "s7/bestiaire");

    /**
     * The stratum 7 sickness is read as stratum 3's SAIGNEMENT effect at amplifier 3 or more,
     * which is level IV since amplifiers start at 0; if the effect is absent, the result is false.
     */
    public static boolean malS7(ServerPlayer j) {
        net.minecraft.world.effect.MobEffectInstance s =
                j.getEffect(com.fentetia.hole.strate3.Strate3.SAIGNEMENT);
        return s != null && s.getAmplifier() >= 3;
    }

    /**
     * True when the VOILE item is held in either the main hand or the off hand.
     */
    static boolean voile(ServerPlayer j) {
        return j.getMainHandItem().is(com.fentetia.hole.strate7.Strate7.VOILE.get())
                || j.getOffhandItem().is(com.fentetia.hole.strate7.Strate7.VOILE.get());
    }

    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post e) {
        // Unlike the stratum 6 handler, the stratum test is part of the early return, so nothing
        // below runs outside stratum 7.
        if (!(e.getEntity() instanceof ServerPlayer j) || j.tickCount % 10 != 0
                || !Strates.estS7(j.level())) return;
        Level n = j.level();
        BlockPos ici = j.blockPosition();

        TerrainStrate7 t = TerrainStrate7.actuel();
        if (t != null) {
            TerrainStrate7.Fond f = t.fond(ici.getX(), ici.getZ());
            // Lava counts like ground here, so swimming in lava also gives s7_fournaise and the
            // column ids.
            if ((j.onGround() || j.isInLava())) {
                Succes.declencher(j, "s7_fournaise");
                if (f.levre) Succes.declencher(j, "s7_levre");
                // s7_volcan is passed only for volcan columns that are neither levre nor cratere,
                // whereas s7_levre has no such exclusion.
                if (f.volcan && !f.levre && !f.cratere) Succes.declencher(j, "s7_volcan");
                if (!f.volcan) Succes.declencher(j, "s7_plaine");
            }
            // The crater counts only below Y 242: a player at Y 241 in a cratere column qualifies,
            // but one at Y 242 does not.
            if (f.cratere && ici.getY() < 242) {
                Succes.declencher(j, "s7_cratere");
            }
            if (f.fleuve) Succes.declencher(j, "s7_fleuve");
            if (f.coulee) Succes.declencher(j, "s7_coulee");
            // The fleuve, coulee and bord ids do not need ground contact; bord needs f.r strictly
            // above 558.
            if (f.r > 558.0) Succes.declencher(j, "s7_bord");

            // Dans un nuage
            if (t.estNuage(ici.getX(), ici.getY(), ici.getZ())) Succes.declencher(j, "s7_nuage");
        }

        // Les vents, avec ou sans voile
        if (TerrainStrate7.souffle(n, j.getX(), j.getY(), j.getZ())) {
            // With the VOILE in hand, any position in the wind counts, and Y 246 or higher adds
            // s7_vent_nuage; without it, only being airborne in the wind counts.
            if (voile(j)) {
                Succes.declencher(j, "s7_vent");
                if (j.getY() >= 246.0) Succes.declencher(j, "s7_vent_nuage");
                if (malS7(j)) Succes.declencher(j, "mal_s7_voile");
            } else if (!j.onGround()) {
                Succes.declencher(j, "s7_vent_sans_voile");
            }
        }

        if (j.isInLava()) {
            Succes.declencher(j, "s7_lave");
            // s7_lave_nage needs fire resistance on top of lava contact, so it always comes
            // together with s7_lave.
            if (j.hasEffect(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE)) {
                Succes.declencher(j, "s7_lave_nage");
            }
        }

        if (malS7(j)) {
            Succes.declencher(j, "mal_s7");
            // Needs all four effects from strata 2, 4, 5 and 6 at once, on top of the stratum 7
            // sickness.
            if (j.hasEffect(com.fentetia.hole.strate2.Strate2.MAL_REMONTEE)
                    && j.hasEffect(com.fentetia.hole.strate4.Strate4.VERTIGE)
                    && j.hasEffect(com.fentetia.hole.strate5.EquipementS5.HALLUCINATIONS)
                    && j.hasEffect(com.fentetia.hole.faune.s6.EffetsS6.MARCHE_FORCEE)) {
                Succes.declencher(j, "mal_s7_tout");
            }
        }

        // Ifrit are searched within 32 of the player's box and PhenixNain within 24.
        AABB loin = j.getBoundingBox().inflate(32);
        if (!n.getEntitiesOfClass(Ifrit.class, loin).isEmpty()) Succes.declencher(j, "ifrit_vu");
        for (PhenixNain p : n.getEntitiesOfClass(PhenixNain.class, j.getBoundingBox().inflate(24))) {
            if (p.auBain()) Succes.declencher(j, "phenix_bain");
        }
    }

    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer j)) return;
        // getEntity() is null for damage with no source entity; nom returns null for that and for
        // any unlisted class, so nothing is passed.
        String m = nom(e.getSource().getEntity());
        if (m != null) Succes.declencher(j, m);
    }

    /**
     * Classes are tested in order and the first match wins; the returned string is also the suffix
     * of the mort_ ids.
     */
    static String nom(Object s) {
        if (s instanceof Braisillon) return "braisillon";
        if (s instanceof BeletteLave) return "belette";
        if (s instanceof RenardFeu) return "renard_feu";
        if (s instanceof PhenixNain) return "phenix";
        if (s instanceof ElementaireFeu) return "elementaire";
        if (s instanceof CerfFeu) return "cerf_feu";
        if (s instanceof ScorpionLave) return "scorpion";
        if (s instanceof Ifrit) return "ifrit";
        if (s instanceof Kasha) return "kasha";
        return null;
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer j)) return;
        // Counts only a move from stratum 7 to stratum 6, with the sickness still active on
        // arrival.
        if (e.getFrom() == Strates.STRATE_7 && e.getTo() == Strates.STRATE_6 && malS7(j)) {
            Succes.declencher(j, "mal_s7_survie");
        }
    }

    @SubscribeEvent
    public static void voileCassee(net.neoforged.neoforge.event.entity.player.PlayerDestroyItemEvent e) {
        // Fires whenever the destroyed stack is a VOILE, in any dimension.
        if (e.getEntity() instanceof ServerPlayer j
                && e.getOriginal().is(com.fentetia.hole.strate7.Strate7.VOILE.get())) {
            Succes.declencher(j, "voile_cassee");
        }
    }

    @SubscribeEvent
    public static void mort(LivingDeathEvent e) {
        net.minecraft.world.damagesource.DamageSource s = e.getSource();
        // There are two branches: a dying player receives killer and cause ids, while a creature
        // killed by a player gives that player the Kasha or PhenixNain ids.
        if (e.getEntity() instanceof ServerPlayer j) {
            String m = nom(s.getEntity());
            if (m != null) Succes.declencher(j, "mort_" + m);
            // The killer id is passed in any dimension, but the lava, fall and sickness ids below
            // are passed only when the player dies in stratum 7.
            if (!Strates.estS7(j.level())) return;
            if (s.is(net.minecraft.world.damagesource.DamageTypes.LAVA)) {
                Succes.declencher(j, "mort_lave_s7");
                TerrainStrate7 t = TerrainStrate7.actuel();
                // The crater column is read at the death position; a null terrain skips only
                // mort_cratere, not mort_lave_s7.
                if (t != null && t.fond(j.getBlockX(), j.getBlockZ()).cratere) {
                    Succes.declencher(j, "mort_cratere");
                }
            }
            // A fall death counts as mort_voile only if the VOILE is still in hand at death.
            if (s.is(net.minecraft.world.damagesource.DamageTypes.FALL) && voile(j)) {
                Succes.declencher(j, "mort_voile");
            }
            if (malS7(j)) Succes.declencher(j, "mort_hemorragie");
        } else if (s.getEntity() instanceof ServerPlayer j) {
            // Créature tuée par un joueur : Kasha au sac non vide, phénix déjà rené
            if (e.getEntity() instanceof Kasha k && !k.sac().isEmpty()) {
                Succes.declencher(j, "kasha_rendu");
            }
            if (e.getEntity() instanceof PhenixNain p && p.rene()) {
                Succes.declencher(j, "phenix_deux_fois");
            }
        }
    }

    /**
     * « Fin du trou » ne part que quand les autres sont tous là : on les
     * reçoit par l'événement d'advancement.
     */
    @SubscribeEvent
    public static void progres(net.neoforged.neoforge.event.entity.player.AdvancementEvent
            .AdvancementEarnEvent e) {
        // Any earned advancement in the fentetia_hole namespace triggers the full FIN check, so
        // whichever FIN entry is completed last is the one that releases fin_du_trou.
        if (e.getEntity() instanceof ServerPlayer j
                && e.getAdvancement().id().getNamespace().equals("fentetia_hole")
                && fini(j)) {
            Succes.declencher(j, "fin_du_trou");
        }
    }

    /**
     * Each FIN entry is looked up as fentetia_hole:hole/ followed by the entry; for example,
     * s3/bestiaire becomes fentetia_hole:hole/s3/bestiaire. An unknown advancement or unfinished
     * progress returns false at once, and a player with no server is never finished.
     */
    public static boolean fini(ServerPlayer j) {
        net.minecraft.server.MinecraftServer serveur = j.getServer();
        if (serveur == null) return false;
        for (String f : FIN) {
            net.minecraft.advancements.AdvancementHolder h = serveur.getAdvancements().get(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "fentetia_hole", "hole/" + f));
            if (h == null || !j.getAdvancements().getOrStartProgress(h).isDone()) return false;
        }
        return true;
    }
}

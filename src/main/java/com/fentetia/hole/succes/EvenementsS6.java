/*
 * Listens for player ticks, damage, deaths and dimension changes, and turns what it sees into
 * achievement ids passed to Succes.declencher. The tick handler does most of the work every tenth
 * server tick: it first checks the MARCHE_FORCEE effect in any dimension, then, only inside
 * stratum 6, reads the terrain column from TerrainStrate6.actuel(), the blocks at and under the
 * player, and nearby stratum 6 creatures. The damage and death handlers each map the attacker's
 * class to a single id. The dimension handler reacts only to a move from stratum 6 to stratum 5.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.faune.s6.Carbunclo;
import com.fentetia.hole.faune.s6.Carco;
import com.fentetia.hole.faune.s6.Critter;
import com.fentetia.hole.faune.s6.Digger;
import com.fentetia.hole.faune.s6.DragonCristal;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.faune.s6.FauneS6;
import com.fentetia.hole.faune.s6.Karkadann;
import com.fentetia.hole.faune.s6.Kobold;
import com.fentetia.hole.faune.s6.Tsuchinoko;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.strate6.TerrainStrate6;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Détection des hauts faits de S6.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS6 {

    public static final double BORD = 0.9;

    private EvenementsS6() {}

    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post e) {
        // Runs only for server players and only when tickCount is a multiple of 10, so at the
        // normal 20 ticks per second each check below runs about twice a second; while a condition
        // holds, its id is passed again on every such tick.
        if (!(e.getEntity() instanceof ServerPlayer j) || j.tickCount % 10 != 0) return;

        // This check comes before the stratum test, so mal_s6 can be passed in any dimension while
        // the effect lasts.
        if (j.hasEffect(EffetsS6.MARCHE_FORCEE)) {
            Succes.declencher(j, "mal_s6");
        }

        if (!Strates.estS6(j.level())) return;
        Level n = j.level();
        // actuel() may return null; the terrain-based ids are then skipped, but the block and
        // creature checks below still run.
        TerrainStrate6 t = TerrainStrate6.actuel();
        BlockPos ici = j.blockPosition();

        if (t != null) {
            TerrainStrate6.Fond f = t.fond(ici.getX(), ici.getZ());
            // Needs ground contact outside a cheminee column; s6_cristalliere is passed for every
            // such column before the finer ids.
            if (j.onGround() && !f.cheminee) {
                Succes.declencher(j, "s6_cristalliere");
                if (f.palier) {
                    // Horizontal distance from the hole centre picks the ledge id. For example, 30
                    // blocks east and 20 north gives hypot ≈ 36.1, which is below 38, so
                    // s6_corniche is passed; 40 blocks away would give s6_piton.
                    double d = Math.hypot(ici.getX() - t.trouX, ici.getZ() - t.trouZ);
                    Succes.declencher(j, d < 38 ? "s6_corniche" : "s6_piton");
                } else if (ici.getY() <= f.sol + 3) {
                    Succes.declencher(j, "s6_sol");
                }
            }
            // These two ids do not need ground contact, so falling or flying through such a column
            // also counts.
            if (f.trou7) Succes.declencher(j, "s6_trou7");
            if (f.dc > 360.0) Succes.declencher(j, "s6_bord");
        }

        // Gouttelettes et cristal sous les pieds
        BlockState pieds = n.getBlockState(ici);
        // Both the feet block and the head block are tested, so the droplets count whether they
        // fill the lower or the upper half of the player's space.
        BlockState tete = n.getBlockState(ici.above());
        if (pieds.is(Strate6.GOUTTELETTES.get()) || tete.is(Strate6.GOUTTELETTES.get())) {
            Succes.declencher(j, "s6_gouttelettes");
        }
        // Samples 0.2 below the feet rather than blockPosition(), which is the block the feet are
        // inside, so that the block being stood on is the one tested.
        BlockState sous = n.getBlockState(net.minecraft.core.BlockPos.containing(j.getX(), j.getY() - 0.2, j.getZ()));
        if (j.onGround() && Strate6.cristal(sous)) Succes.declencher(j, "s6_cristal");

        // Faune des environs
        AABB pres = j.getBoundingBox().inflate(8);
        // Each creature type has its own search radius around the player's box: 48 for dragons, 24
        // for Karkadann, 12 for Tsuchinoko and 8 for Critters.
        for (DragonCristal d : n.getEntitiesOfClass(DragonCristal.class,
                j.getBoundingBox().inflate(48))) {
            // One id is passed per dragon found, so two dragons in different furie() states pass
            // both ids in the same tick.
            Succes.declencher(j, d.furie() ? "dragon_furie" : "dragon_vu");
        }
        for (Karkadann k : n.getEntitiesOfClass(Karkadann.class, j.getBoundingBox().inflate(24))) {
            // Counts only a Karkadann in state 1 that is targeting this player; state 2 is handled
            // as a charge in the damage handler.
            if (k.etat() == 1 && k.getTarget() == j) Succes.declencher(j, "karkadann_gratte");
        }
        if (!n.getEntitiesOfClass(Tsuchinoko.class, j.getBoundingBox().inflate(12)).isEmpty()) {
            Succes.declencher(j, "tsuchinoko_vu");
        }
        for (Critter c : n.getEntitiesOfClass(Critter.class, pres)) {
            if (c.lecher() > 0) Succes.declencher(j, "critter_lecher");
        }
        // Critters are queried a second time with the same 8-block box; isHolding accepts the
        // SEL_CRITTER item in either hand.
        if (j.isHolding(FauneS6.SEL_CRITTER.get())
                && !n.getEntitiesOfClass(Critter.class, pres).isEmpty()) {
            Succes.declencher(j, "critter_sel");
        }
    }

    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer j)) return;
        Entity s = e.getSource().getEntity();
        // Because of the else-if chain, only the first matching class applies; damage with no
        // source entity gives a null s, which no instanceof test matches.
        if (s instanceof DragonCristal) Succes.declencher(j, "dragon");
        else if (s instanceof Carbunclo) Succes.declencher(j, "carbunclo");
        else if (s instanceof Karkadann k) {
            // A Karkadann in state 2 gives karkadann_charge instead of karkadann, never both.
            Succes.declencher(j, k.etat() == 2 ? "karkadann_charge" : "karkadann");
        }
        else if (s instanceof Carco) Succes.declencher(j, "carco");
        else if (s instanceof Digger) Succes.declencher(j, "digger");
        else if (s instanceof Kobold) Succes.declencher(j, "kobold");
        else if (s instanceof Tsuchinoko) Succes.declencher(j, "tsuchinoko");
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer j)) return;
        // The effect is read after the move, so it must still be active on arrival in stratum 5.
        if (e.getFrom() == Strates.STRATE_6 && e.getTo() == Strates.STRATE_5
                && j.hasEffect(EffetsS6.MARCHE_FORCEE)) {
            Succes.declencher(j, "mal_s6_survie");
        }
    }

    @SubscribeEvent
    public static void mort(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer j)) return;
        Entity s = e.getSource().getEntity();
        if (s instanceof DragonCristal) Succes.declencher(j, "mort_dragon");
        else if (s instanceof Carbunclo) Succes.declencher(j, "mort_carbunclo");
        else if (s instanceof Karkadann) Succes.declencher(j, "mort_karkadann");
        else if (s instanceof Carco) Succes.declencher(j, "mort_carco");
        else if (s instanceof Kobold) Succes.declencher(j, "mort_kobold");
        else if (s instanceof Tsuchinoko) Succes.declencher(j, "mort_tsuchinoko");
        // This id does not depend on the killer, so it can be passed together with any id above,
        // and in any dimension.
        if (j.hasEffect(EffetsS6.MARCHE_FORCEE)) Succes.declencher(j, "mort_marche");
    }
}

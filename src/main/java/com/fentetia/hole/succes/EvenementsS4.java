/*
 * Grants Strate 4 achievements through Succes.declencher from NeoForge events that the class
 * subscribes to statically. On every tenth tick of a server player in a level that passes
 * Strates.estS4, the tick handler reads the TerrainStrate4 bottom under them. It also reads the
 * blocks at the feet, at the head and just below, and nearby creatures whose state points at the
 * player. Two per-player collections carry state between samples: ENLEVES records a Griffaile
 * carry, and CHUTE holds the largest fall distance seen since the player last stood on the ground.
 * The dimension, death and logout handlers call oublier to clear both.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.faune.s4.Coconnelle;
import com.fentetia.hole.faune.s4.Griffaile;
import com.fentetia.hole.faune.s4.Luisargot;
import com.fentetia.hole.faune.s4.MilleGueule;
import com.fentetia.hole.faune.s4.Mimichampi;
import com.fentetia.hole.faune.s4.Sporelle;
import com.fentetia.hole.faune.s4.Tisseuse;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate4.TerrainStrate4;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Déclencheurs des succès de Strate 4. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS4 {

    private EvenementsS4() {
    }

    public static final double LOIN = 1500.0;
    /** Chute minimale (blocs) pour « s4_saut_ange ». */
    public static final float SAUT_ANGE = 40f;
    /**
     * Minimum stored fall for "s4_amorti"; "s4_saut_ange" also needs SAUT_ANGE on that same
     * landing.
     */
    public static final float AMORTI = 12f;

    private static final Set<UUID> ENLEVES = new HashSet<>();
    /**
     * Largest fallDistance sampled for each player while airborne, set back to 0 on any sample
     * where the player is on the ground.
     */
    private static final Map<UUID, Float> CHUTE = new HashMap<>();

    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur) || !Strates.estS4(joueur.level())
                || joueur.tickCount % 10 != 0) return;
        Level niveau = joueur.level();
        TerrainStrate4 terrain = TerrainStrate4.actuel();
        BlockPos pieds = joueur.blockPosition();
        int x = pieds.getX();
        int z = pieds.getZ();
        // Terrain checks need a terrain from actuel() and a Y below 262; the block, fall and
        // creature checks after this block run in either case.
        if (terrain != null && joueur.getY() < 262) {
            TerrainStrate4.Fond fond = terrain.fond(x, z);
            if (joueur.onGround() && !fond.trou5) Succes.declencher(joueur, "s4_caverne");
            if (fond.lac && joueur.isInWater()) Succes.declencher(joueur, "s4_lac");
            if (fond.trou5 || fond.levre5) Succes.declencher(joueur, "s4_trou5");
            if (fond.r > LOIN) Succes.declencher(joueur, "s4_loin");
        }

        if (joueur.hasEffect(Strate4.VERTIGE)) Succes.declencher(joueur, "mal_s4");

        // Toile/filament à hauteur d'yeux ou aux pieds.
        BlockState auxPieds = niveau.getBlockState(pieds);
        // Both the feet block and the block above are read, so a web at head height counts as
        // well.
        BlockState audessus = niveau.getBlockState(pieds.above());
        if (auxPieds.is(Strate4.TOILE.get()) || audessus.is(Strate4.TOILE.get())) {
            Succes.declencher(joueur, "s4_toile");
        }
        if ((auxPieds.is(Strate4.FILAMENT.get()) || audessus.is(Strate4.FILAMENT.get()))
                && !joueur.onGround()) {
            Succes.declencher(joueur, "s4_filament");
        }

        // Plateformes-champignon : le bloc juste sous les pieds.
        float chute = CHUTE.getOrDefault(joueur.getUUID(), 0f);
        // Reads the block 0.2 below the feet, so a player standing at Y 64.0 samples block 63
        // rather than their own block. The else-if chain grants one cap achievement per sample,
        // and the blower cap is skipped while sneaking.
        BlockState sous = niveau.getBlockState(BlockPos.containing(
                joueur.getX(), joueur.getY() - 0.2, joueur.getZ()));
        if (sous.is(Strate4.CHAPEAU_REBOND.get())) {
            Succes.declencher(joueur, "s4_rebond");
        } else if (sous.is(Strate4.CHAPEAU_GLU.get())) {
            Succes.declencher(joueur, "s4_glu");
        } else if (sous.is(Strate4.CHAPEAU_SOUFFLEUR.get()) && !joueur.isShiftKeyDown()) {
            Succes.declencher(joueur, "s4_souffleur");
        } else if (sous.is(Strate4.CHAPEAU_DUVETEUX.get())) {
            Succes.declencher(joueur, "s4_duveteux");
        } else if (sous.is(Strate4.CHAPEAU_VENENEUX.get())) {
            Succes.declencher(joueur, "s4_veneneux");
        } else if (sous.is(Strate4.AMADOU.get())) {
            Succes.declencher(joueur, "s4_amadou");
        }
        // Amorti : atterrir (intact) sur un chapeau amortisseur après une chute notable.
        boolean amorti = sous.is(Strate4.CHAPEAU_REBOND.get())
                || sous.is(Strate4.CHAPEAU_DUVETEUX.get()) || sous.is(Strate4.CHAPEAU_GLU.get());
        // chute still holds the value stored on the previous sample, because the reset happens
        // after this check. A fall recorded as 45 that ends on a bounce, glue or downy cap grants
        // "s4_amorti" (45 ≥ 12) and "s4_saut_ange" (45 ≥ 40); a fall of 10 grants neither.
        if (amorti && joueur.isAlive() && chute >= AMORTI) {
            Succes.declencher(joueur, "s4_amorti");
            if (chute >= SAUT_ANGE) Succes.declencher(joueur, "s4_saut_ange");
        }
        // On the ground the stored value drops to 0. In the air, Math.max keeps the largest
        // fallDistance seen, so a lower reading on a later airborne sample does not shrink it.
        CHUTE.put(joueur.getUUID(), joueur.onGround() ? 0f
                : Math.max(chute, joueur.fallDistance));

        // Entités : captures, enlacements, tirs, poufs, retraits, cocons.
        net.minecraft.world.phys.AABB pres = joueur.getBoundingBox().inflate(6);
        // Each creature type is searched within its own radius (16 for Tisseuse, 6 through pres,
        // 10 for Mimichampi). A creature matches when the numeric entity id it reports equals the
        // player's getId().
        for (Tisseuse t : niveau.getEntitiesOfClass(Tisseuse.class,
                joueur.getBoundingBox().inflate(16))) {
            if (t.lieeId() == joueur.getId()) Succes.declencher(joueur, "tisseuse_liee");
        }
        for (MilleGueule m : niveau.getEntitiesOfClass(MilleGueule.class, pres)) {
            if (m.enlaceeId() == joueur.getId()) Succes.declencher(joueur, "mille_gueule_enlace");
        }
        for (Mimichampi m : niveau.getEntitiesOfClass(Mimichampi.class,
                joueur.getBoundingBox().inflate(10))) {
            if (m.tireeId() == joueur.getId()) Succes.declencher(joueur, "mimichampi_tire");
        }
        for (Sporelle s : niveau.getEntitiesOfClass(Sporelle.class, pres)) {
            // This check and the two after it look only at the creature's own state and never at
            // the player, so any nearby creature in that state grants the achievement.
            if (s.poufs() > 0 && !s.chargee()) Succes.declencher(joueur, "sporelle_pouf");
        }
        for (Luisargot l : niveau.getEntitiesOfClass(Luisargot.class, pres)) {
            if (l.retractee()) Succes.declencher(joueur, "luisargot_retrait");
        }
        for (Coconnelle c : niveau.getEntitiesOfClass(Coconnelle.class, pres)) {
            if (c.enCocon()) Succes.declencher(joueur, "coconnelle_dort");
        }

        // Griffaile : se faire enlever, puis retrouver le sol vivant.
        if (joueur.getVehicle() instanceof Griffaile) {
            // add succeeds only on the first sample of a carry, and remove succeeds only for a
            // recorded player. So "griffaile_rescape" needs an earlier seizure and then a sample
            // where the player is on the ground and alive.
            if (ENLEVES.add(joueur.getUUID())) Succes.declencher(joueur, "griffaile_saisie");
        } else if (joueur.onGround() && joueur.isAlive()) {
            if (ENLEVES.remove(joueur.getUUID())) Succes.declencher(joueur, "griffaile_rescape");
        }
    }

    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        net.minecraft.world.damagesource.DamageSource source = evt.getSource();
        Entity auteur = source.getEntity();
        // At most one achievement per damage event, tested in this order; the Tisseuse case
        // accepts either a FilTisseuse as the direct entity or a Tisseuse as the responsible
        // entity.
        if (auteur instanceof Coconnelle) {
            Succes.declencher(joueur, "coconnelle");
        } else if (auteur instanceof Griffaile) {
            Succes.declencher(joueur, "griffaile");
        } else if (auteur instanceof MilleGueule) {
            Succes.declencher(joueur, "mille_gueule");
        } else if (source.getDirectEntity() instanceof com.fentetia.hole.faune.s4.FilTisseuse
                || auteur instanceof Tisseuse) {
            Succes.declencher(joueur, "tisseuse");
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer joueur
                && evt.getFrom() == Strates.STRATE_4 && evt.getTo() == Strates.STRATE_3
                && joueur.hasEffect(Strate4.VERTIGE)) {
            Succes.declencher(joueur, "mal_s4_survie");
        }
        // State is cleared on any dimension change, not only the move from 4 to 3.
        oublier(evt.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void mort(LivingDeathEvent evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        // All three must hold at death: the player is still in an S4 level, the damage type is in
        // the fall tag, and VERTIGE is active.
        if (Strates.estS4(joueur.level()) && evt.getSource()
                .is(net.minecraft.tags.DamageTypeTags.IS_FALL)
                && joueur.hasEffect(Strate4.VERTIGE)) {
            Succes.declencher(joueur, "mort_vertige");
        }
        oublier(joueur.getUUID());
    }

    @SubscribeEvent
    public static void depart(PlayerEvent.PlayerLoggedOutEvent evt) {
        oublier(evt.getEntity().getUUID());
    }

    /**
     * Removes the player from both collections, so a later life, session or dimension starts with
     * no carry and a fall of 0.
     */
    private static void oublier(UUID id) {
        ENLEVES.remove(id);
        CHUTE.remove(id);
    }
}

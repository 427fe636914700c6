/*
 * Grants Strate 5 achievements through Succes.declencher from NeoForge events that the class
 * subscribes to statically, and keeps no per-player state. On every tenth tick of a server player
 * in a level that passes Strates.estS5, the tick handler checks several things. These are the
 * TerrainStrate5 bottom under the player, EauEntonnoir.dedans, the HALLUCINATIONS effect, the
 * blocks at the feet, at the head and just below, and nearby creatures within 4 to 24 blocks. The
 * damage and death handlers pick an achievement from the responsible entity. The dimension handler
 * rewards leaving STRATE_5 for STRATE_4 with HALLUCINATIONS still active.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate5.TerrainStrate5;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Déclencheurs des succès de Strate 5. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS5 {

    private EvenementsS5() {
    }

    public static final double BORD = 0.9;

    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evt) {
        // Skips anything that is not a ServerPlayer, levels that fail Strates.estS5, and ticks
        // whose tickCount is not a multiple of 10.
        if (!(evt.getEntity() instanceof ServerPlayer joueur) || !Strates.estS5(joueur.level())
                || joueur.tickCount % 10 != 0) return;
        Level niveau = joueur.level();
        TerrainStrate5 terrain = TerrainStrate5.actuel();
        BlockPos pieds = joueur.blockPosition();
        // Terrain checks here need only a terrain from actuel(); no height limit applies.
        if (terrain != null) {
            TerrainStrate5.Fond fond = terrain.fond(pieds.getX(), pieds.getZ());
            if (joueur.onGround() && !fond.cheminee) Succes.declencher(joueur, "s5_lacis");
            if (com.fentetia.hole.strate5.EauEntonnoir.dedans(joueur)) {
                // While EauEntonnoir.dedans holds, fond.ruisseau picks the id: "s5_ruisseau" if it
                // is set, "s5_nappe" otherwise.
                Succes.declencher(joueur, fond.ruisseau ? "s5_ruisseau" : "s5_nappe");
            }
            if (fond.trou6) Succes.declencher(joueur, "s5_trou6");
            // The comparison is strict, so a dc of exactly 468.0 does not grant "s5_bord".
            if (fond.dc > 468.0) {
                Succes.declencher(joueur, "s5_bord");
            }
        }

        if (joueur.hasEffect(com.fentetia.hole.strate5.EquipementS5.HALLUCINATIONS)) {
            Succes.declencher(joueur, "mal_s5");
        }
        // Toile ou chevelu aux pieds ou à la tête (chevelu : seulement en l'air).
        BlockState auxPieds = niveau.getBlockState(pieds);
        BlockState audessus = niveau.getBlockState(pieds.above());
        if (auxPieds.is(com.fentetia.hole.faune.s5.FauneS5.TOILE.get())
                || audessus.is(com.fentetia.hole.faune.s5.FauneS5.TOILE.get())) {
            Succes.declencher(joueur, "s5_toile");
        }
        // Unlike the web, chevelu counts only while the player is off the ground.
        if ((auxPieds.is(com.fentetia.hole.strate5.Strate5.CHEVELU.get())
                || audessus.is(com.fentetia.hole.strate5.Strate5.CHEVELU.get()))
                && !joueur.onGround()) {
            Succes.declencher(joueur, "s5_chevelu");
        }
        // Funambule : debout sur un filament. Racine : debout sur une racine.
        BlockState sous = niveau.getBlockState(BlockPos.containing(
                joueur.getX(), joueur.getY() - 0.2, joueur.getZ()));
        // sous is the block 0.2 below the feet; requiring onGround means that jumping across a
        // filament or a root does not count.
        if (joueur.onGround() && sous.is(com.fentetia.hole.strate5.Strate5.FILAMENT.get())) {
            Succes.declencher(joueur, "s5_funambule");
        }
        if (joueur.onGround()
                && (sous.is(com.fentetia.hole.strate5.Strate5.RACINE.get())
                || sous.is(com.fentetia.hole.strate5.Strate5.RACINE_LUISANTE.get()))) {
            Succes.declencher(joueur, "s5_racine");
        }

        net.minecraft.world.phys.AABB pres = joueur.getBoundingBox().inflate(6);
        for (com.fentetia.hole.faune.s5.SangsueRacine s : niveau.getEntitiesOfClass(
                com.fentetia.hole.faune.s5.SangsueRacine.class, pres)) {
            // Compares references, so the leech's hote() must be this very player object.
            if (s.hote() == joueur) Succes.declencher(joueur, "sangsue_accrochee");
        }
        // Tisseur de spores en train d'imiter, dans un large rayon.
        for (com.fentetia.hole.faune.s5.TisseurSpores tp : niveau.getEntitiesOfClass(
                com.fentetia.hole.faune.s5.TisseurSpores.class,
                joueur.getBoundingBox().inflate(20))) {
            // Within 20 blocks, any TisseurSpores whose imite() returns true grants the
            // achievement.
            if (tp.imite()) Succes.declencher(joueur, "tisseur_imite");
        }
        // Cœur à portée : « emballé » s'il s'emballe, sinon « vu ».
        for (com.fentetia.hole.faune.s5.Coeur coeur : niveau.getEntitiesOfClass(
                com.fentetia.hole.faune.s5.Coeur.class, joueur.getBoundingBox().inflate(24))) {
            // Every Coeur within 24 blocks grants one of the two ids on each sample, chosen by
            // emballe(); a heart that is not racing grants "coeur_vu".
            Succes.declencher(joueur, coeur.emballe() ? "coeur_emballe" : "coeur_vu");
        }
        // Nuées de lucioles tout près du joueur.
        if (!niveau.getEntitiesOfClass(com.fentetia.hole.faune.s5.LuciolesSpores.class,
                joueur.getBoundingBox().inflate(4)).isEmpty()) {
            Succes.declencher(joueur, "lucioles");
        }
        // Racinon en train de fouiller à proximité.
        for (com.fentetia.hole.faune.s5.Racinon ri : niveau.getEntitiesOfClass(
                com.fentetia.hole.faune.s5.Racinon.class, pres)) {
            if (ri.fouille()) Succes.declencher(joueur, "racinon_fouille");
        }
    }

    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        Entity auteur = evt.getSource().getEntity();
        // At most one achievement per damage event, given by the first class in this chain that
        // the responsible entity matches.
        if (auteur instanceof com.fentetia.hole.faune.s5.SangsueRacine) {
            Succes.declencher(joueur, "sangsue");
        } else if (auteur instanceof com.fentetia.hole.faune.s5.TisseurSpores) {
            Succes.declencher(joueur, "tisseur");
        } else if (auteur instanceof com.fentetia.hole.faune.s5.GrimpeNoeud) {
            Succes.declencher(joueur, "grimpe");
        } else if (auteur instanceof com.fentetia.hole.faune.s5.Jaillisseur) {
            Succes.declencher(joueur, "jaillisseur");
        } else if (auteur instanceof com.fentetia.hole.faune.s5.Coeur) {
            Succes.declencher(joueur, "coeur");
        }
    }

    @SubscribeEvent
    public static void dimension(net.neoforged.neoforge.event.entity.player.PlayerEvent
                                         .PlayerChangedDimensionEvent evt) {
        // Only the move from STRATE_5 to STRATE_4 counts, and HALLUCINATIONS must still be active
        // when the event fires.
        if (evt.getEntity() instanceof ServerPlayer joueur
                && evt.getFrom() == Strates.STRATE_5 && evt.getTo() == Strates.STRATE_4
                && joueur.hasEffect(com.fentetia.hole.strate5.EquipementS5.HALLUCINATIONS)) {
            Succes.declencher(joueur, "mal_s5_survie");
        }
    }

    @SubscribeEvent
    public static void mort(LivingDeathEvent evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        Entity auteur = evt.getSource().getEntity();
        // The responsible entity decides the achievement; a death with no such entity, or one
        // caused by any other creature, grants nothing here.
        if (auteur instanceof com.fentetia.hole.faune.s5.Coeur) {
            Succes.declencher(joueur, "mort_coeur");
        } else if (auteur instanceof com.fentetia.hole.faune.s5.Racinon) {
            Succes.declencher(joueur, "mort_racinon");
        }
    }
}

package com.fentetia.hole.succes;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Butins;
import com.fentetia.hole.faune.grimpinette.Grimpinette;
import com.fentetia.hole.faune.plumobulle.Plumobulle;
import com.fentetia.hole.ile.IleAbysse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Branche les succès de l'île de l'abysse, en Overworld : lieux de l'île, saut de foi, nuage,
 * faune proche, Orbe, lit au bord du vide et chute mortelle.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsSucces {
    private EvenementsSucces() {}

    /** Hauteur de chute minimale du saut de foi, en blocs. */
    public static final float SAUT_FOI = 60f;

    /** Plus grande hauteur de chute de chaque joueur depuis son dernier posé, en Overworld. */
    private static final Map<UUID, Float> CHUTE = new HashMap<>();

    /** Position du joueur au regard de l'île et du vide. */
    public record Lieu(double s, double st) {
        /** Dans l'île. */
        public boolean ile() {
            // s below 1 means inside the island.
            return s < 1;
        }

        /** Au-dessus du vide. */
        public boolean vide() {
            return st < 1;
        }

        /** Le bord du vide. */
        public boolean bord() {
            // Bord is the band st in [1, 1.12), just outside the void, so bord and vide never
            // overlap.
            return st >= 1 && st < 1.12;
        }
    }

    /** Le lieu, ou null sans île actuelle ou hors Overworld. */
    public static Lieu lieu(Level niveau, double x, double z) {
        IleAbysse ile = IleAbysse.actuelle();
        // Callers must handle null: no current island or not in the Overworld.
        if (ile == null || niveau.dimension() != Level.OVERWORLD) return null;
        IleAbysse.Colonne c = ile.colonne(x, z);
        return new Lieu(c.s(), c.st());
    }

    @SubscribeEvent
    public static void avant(PlayerTickEvent.Pre e) {
        if (e.getEntity() instanceof ServerPlayer j && j.level().dimension() == Level.OVERWORLD) {
            // Recorded in Pre so the peak height is kept before landing resets fallDistance; merge
            // keeps the largest value of the fall.
            if (j.fallDistance > 0) CHUTE.merge(j.getUUID(), j.fallDistance, Math::max);
            else if (j.onGround()) CHUTE.remove(j.getUUID());
        }
    }

    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer j) || j.level().dimension() != Level.OVERWORLD) return;

        // Checks both feet and eye blocks, so touching the cloud with either counts.
        boolean nuage = j.level().getBlockState(j.blockPosition()).is((Block) FentetiaHole.NUAGE.get())
                || j.level().getBlockState(BlockPos.containing(j.getEyePosition())).is((Block) FentetiaHole.NUAGE.get());

        /* Atteindre le nuage du fond après une chute d'au moins SAUT_FOI blocs. */
        if (nuage && j.getY() <= -37) {
            // Removal consumes the fall, so one fall grants at most once, and a short fall
            // reaching the cloud is cleared too.
            Float h = CHUTE.remove(j.getUUID());
            if (h != null && h >= SAUT_FOI) Succes.declencher(j, "saut_foi");
        }

        // The rest runs every 10 ticks.
        if (j.tickCount % 10 != 0) return;
        Lieu cote = lieu(j.level(), j.getX(), j.getZ());
        if (cote == null) return;
        double y = j.getY();

        if (cote.ile()) Succes.declencher(j, "ile");

        if (cote.bord() && y > 65) {
            Succes.declencher(j, "bord");
            // Pitch above 50 is looking steeply down.
            if (j.getXRot() > 50) Succes.declencher(j, "regard");
        }

        /* Au-dessus du vide : descente, nuage, dessous et fond. */
        if (cote.vide()) {
            if (j.onGround() && y > 61) {
                Succes.declencher(j, "descente");
                // A lower st threshold, deeper over the void than plain descente.
                if (cote.st() < 0.75) Succes.declencher(j, "pont");
                if (y < 75) Succes.declencher(j, "spirale");
            }
            if (nuage && y >= 59) Succes.declencher(j, "nuage");
            if (y < 58) Succes.declencher(j, "sous_nuage");
            if (nuage && y <= -37) Succes.declencher(j, "nuage_fond");
        }

        /* Grimpinettes et plumobulles proches, toutes les deux secondes. */
        if (j.tickCount % 40 == 0) {
            for (Grimpinette g : j.level().getEntitiesOfClass(Grimpinette.class, j.getBoundingBox().inflate(10))) {
                Succes.declencher(j, "grimpinette");
                if (g.robe() == 15) Succes.declencher(j, "robe_rare");
            }
            if (!j.level().getEntitiesOfClass(Plumobulle.class, j.getBoundingBox().inflate(32)).isEmpty()) {
                Succes.declencher(j, "plumobulle");
            }
        }
    }

    /** Frapper un bloc de nuage. */
    @SubscribeEvent
    public static void frapper(PlayerInteractEvent.LeftClickBlock e) {
        if (e.getEntity() instanceof ServerPlayer j
                && e.getLevel().getBlockState(e.getPos()).is((Block) FentetiaHole.NUAGE.get())) {
            Succes.declencher(j, "attrape_nuage");
        }
    }

    /** Utiliser l'Orbe. */
    @SubscribeEvent
    public static void objet(PlayerInteractEvent.RightClickItem e) {
        if (e.getEntity() instanceof ServerPlayer j && e.getItemStack().is(Butins.ORBE.get())) {
            Succes.declencher(j, "orbe");
        }
    }

    /** Dormir au bord ou au-dessus du vide. */
    @SubscribeEvent
    public static void dormir(CanPlayerSleepEvent e) {
        ServerPlayer j = e.getEntity();
        // Uses the bed block centre, +0.5 on x and z.
        Lieu cote = lieu(j.level(), e.getPos().getX() + 0.5, e.getPos().getZ() + 0.5);
        // Only when sleeping is allowed: a null problem means no reason to refuse.
        if (e.getProblem() == null && cote != null && (cote.bord() || cote.vide())) {
            Succes.declencher(j, "dodo_bord");
        }
    }

    /** Mourir d'une chute au-dessus du vide. */
    @SubscribeEvent
    public static void mort(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer j && e.getSource().is(DamageTypeTags.IS_FALL)) {
            Lieu cote = lieu(j.level(), j.getX(), j.getZ());
            if (cote != null && cote.vide()) Succes.declencher(j, "vide");
        }
    }

    @SubscribeEvent
    public static void depart(PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops the fall record on logout so the map does not keep departed players and a stale
        // height is not reused.
        CHUTE.remove(e.getEntity().getUUID());
    }
}

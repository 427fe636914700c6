/*
 * A villager AI goal that walks the villager to a free seat at a dice table until the table seats
 * it. A target comes from one of two places. The first is a call that appeler stores in the
 * villager's persistent data as a table position and a deadline in game time; it takes priority
 * over everything else. The second is a rare spontaneous search around the villager. Each run has
 * a tick budget and ends when the budget runs out, when the table disappears, starts or ends its
 * game, or has no free seat, or when the villager sits down. Ending a spontaneous visit starts a
 * rest period before the next one.
 */
package com.fentetia.astrede;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Mène un villageois vers une table d'astre dé libre, de lui-même ou sur appel.
 */
public class AllerALaTable extends Goal {
    /**
     * Horizontal half-width of the search; with ±4 vertically, one search checks 33 × 9 × 33 =
     * 9801 positions.
     */
    private static final int RAYON = 16;
    /**
     * The call is kept in persistent data rather than in this goal, so demande reads it again on
     * later ticks.
     */
    private static final String APPEL = "fentetia_appel";
    private static final String APPEL_FIN = "fentetia_appel_fin";

    private final Villager villageois;
    private BlockPos table;
    /**
     * Remaining tick budget; it drops by one per tick and the goal stops once it is no longer
     * positive.
     */
    private int temps;
    /** La table a été désignée par un appel. */
    private boolean surAppel;

    public AllerALaTable(Villager villageois) {
        this.villageois = villageois;
        // The MOVE flag stops the goal selector from running this goal at the same time as other
        // movement goals.
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /**
     * Désigne une table jusqu'à l'échéance ; le villageois appelé se met à briller.
     */
    public static void appeler(Villager villageois, BlockPos table, long echeance) {
        CompoundTag tag = villageois.getPersistentData();
        tag.putLong(APPEL, table.asLong());
        tag.putLong(APPEL_FIN, echeance);
        // Removes the rest period left by an earlier spontaneous visit.
        tag.remove("fentetia_table_repos");
        villageois.setGlowingTag(true);
    }

    /** Annule l'appel et éteint la lueur. */
    public static void oublier(Villager villageois) {
        CompoundTag tag = villageois.getPersistentData();
        tag.remove(APPEL);
        tag.remove(APPEL_FIN);
        villageois.setGlowingTag(false);
    }

    @Override
    public boolean canUse() {
        if (villageois.isPassenger() || villageois.isTrading() || villageois.isBaby()) return false;

        // A live call decides the target even when the table cannot take anyone; the goal then
        // simply does not start.
        BlockPos demande = demande();
        if (demande != null) {
            table = demande;
            surAppel = true;
            return accueillante(demande);
        }
        // The noAi check, the rest period and the 1-in-200 roll apply only to spontaneous visits.
        if (villageois.isNoAi()) return false;

        long maintenant = villageois.level().getGameTime();
        // getLong returns 0 when the key is missing, so a villager that never visited has no rest
        // period.
        if (maintenant < villageois.getPersistentData().getLong("fentetia_table_repos")) return false;

        // Une chance sur 200 à chaque essai : les visites spontanées restent rares.
        if (villageois.getRandom().nextInt(200) != 0) return false;

        surAppel = false;
        table = chercher();
        return table != null;
    }

    @Override
    public boolean canContinueToUse() {
        // This also rejects tables whose game has ended, a case chercher does not filter out.
        return temps > 0
                && table != null
                && !villageois.isPassenger()
                && villageois.level().getBlockEntity(table) instanceof TableAstreDeBlockEntity bloc
                && !bloc.partie().commencee()
                && !bloc.partie().terminee()
                && bloc.aUnePlaceLibre();
    }

    @Override
    public void start() {
        // Un appel se suit plus longtemps.
        temps = surAppel ? 900 : 240;
        marcher();
    }

    @Override
    public void tick() {
        BlockPos demande = demande();
        if (demande != null) {
            table = demande;
            surAppel = true;
            // If a call arrives with 5 ticks left, the budget rises to 40; with 600 ticks left, it
            // stays at 600.
            temps = Math.max(temps, 40); // un appel en cours prolonge la marche
        }
        temps--;
        if (!(table != null && villageois.level().getBlockEntity(table) instanceof TableAstreDeBlockEntity bloc)) {
            temps = 0;
            return;
        }
        // Once seated, the budget is set to zero so canContinueToUse ends the goal.
        if (bloc.accueillir(villageois)) {
            temps = 0; // assis pour de bon
            return;
        }
        // Sur appel, le lit se quitte.
        if (surAppel && villageois.isSleeping()) villageois.stopSleeping();
        // The budget counts down, so particles appear every eighth tick while the call lasts.
        if (surAppel && temps % 8 == 0 && villageois.level() instanceof ServerLevel niveau) {
            niveau.sendParticles(ParticleTypes.END_ROD, villageois.getX(), villageois.getY() + 1.7,
                    villageois.getZ(), 2, 0.15, 0.25, 0.15, 0.01);
        }
        // Sur appel, on relance la marche à chaque tick ; sinon seulement une fois arrivé.
        if (surAppel || villageois.getNavigation().isDone()) marcher();
    }

    @Override
    public void stop() {
        // The 1800-tick rest is written only for spontaneous visits; a called villager can be
        // called again at once.
        if (!surAppel) {
            // Une visite spontanée ne se retente qu'après un temps de repos.
            villageois.getPersistentData().putLong("fentetia_table_repos", villageois.level().getGameTime() + 1800);
        }
        villageois.getNavigation().stop();
        table = null;
        surAppel = false;
    }

    private void marcher() {
        if (!(villageois.level().getBlockEntity(table) instanceof TableAstreDeBlockEntity bloc)) return;
        // The target is the free seat nearest the villager. A called villager walks at 0.45 and a
        // spontaneous one at 0.55.
        Vec3 place = bloc.placeLibreLaPlusProche(villageois.position());
        villageois.getNavigation().moveTo(place.x, place.y, place.z, surAppel ? 0.45 : 0.55);
    }

    /** L'appel couvert par l'échéance, ou rien s'il a vieilli. */
    private BlockPos demande() {
        CompoundTag tag = villageois.getPersistentData();
        if (!tag.contains(APPEL)) return null;
        // The comparison is strict, so the call still holds on the deadline tick itself. An
        // expired call is cleared here, and its glow is turned off.
        if (villageois.level().getGameTime() > tag.getLong(APPEL_FIN)) {
            tag.remove(APPEL);
            tag.remove(APPEL_FIN);
            villageois.setGlowingTag(false);
            return null;
        }
        return BlockPos.of(tag.getLong(APPEL));
    }

    /**
     * Uses the same conditions as canContinueToUse, apart from the budget and riding checks.
     */
    private boolean accueillante(BlockPos pos) {
        return villageois.level().getBlockEntity(pos) instanceof TableAstreDeBlockEntity table
                && !table.partie().commencee()
                && !table.partie().terminee()
                && table.aUnePlaceLibre();
    }

    private BlockPos chercher() {
        Level niveau = villageois.level();
        BlockPos origine = villageois.blockPosition();
        BlockPos meilleur = null;
        double distance = Double.MAX_VALUE;
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        for (int dx = -RAYON; dx <= RAYON; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -RAYON; dz <= RAYON; dz++) {
                    curseur.set(origine.getX() + dx, origine.getY() + dy, origine.getZ() + dz);
                    if (AstreDe.estTable(niveau.getBlockState(curseur))
                            && niveau.getBlockEntity(curseur) instanceof TableAstreDeBlockEntity table
                            && !table.partie().commencee()
                            && table.aUnePlaceLibre()) {
                        // Squared distances are compared only with each other, so the square root
                        // is never taken.
                        double d = origine.distSqr(curseur);
                        if (d < distance) {
                            distance = d;
                            // A copy is needed because the cursor keeps moving after this.
                            meilleur = curseur.immutable();
                        }
                    }
                }
            }
        }
        return meilleur;
    }
}

/*
 * Makes salt ants walk in a line: whenever rythme is a multiple of 20, each ant takes as its
 * leader the nearest living ant with a smaller entity id, and whenever rythme is a multiple of 5
 * it paths toward that leader if peur is not positive. Because a leader always has a smaller id,
 * following runs down a chain of falling ids and cannot loop.
 */
package com.fentetia.hole.faune.s9;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Fourmi de sel: en file, suit la fourmi devant. */
public class FourmiSel extends AmbianceS9 {
    /**
     * Current leader, or null when none qualifies; set only by choisir.
     */
    private FourmiSel devant;

    public FourmiSel(EntityType<? extends FourmiSel> type, Level monde) {
        super(type, monde);
    }

    public static AttributeSupplier.Builder attributs() {
        return base(2.0, 0.28);
    }

    public static boolean peutApparaitre(EntityType<FourmiSel> type, ServerLevelAccessor monde,
                                         MobSpawnType raison, BlockPos pos, RandomSource hasard) {
        return BeteS9.apparition(FourmiSel.class, monde, raison, pos, 16.0, 12);
    }

    @Override
    public boolean volant() {
        return false;
    }

    public FourmiSel devant() {
        return devant;
    }

    /** Choisit la fourmi a suivre: la plus proche d'id plus petit, sans boucle possible. */
    public FourmiSel choisir(List<FourmiSel> autres) {
        devant = null;
        // The cap is a squared distance of 100, so 10 blocks. The search box inflated by 10 can
        // hold ants about 17.3 blocks away at its corners, and this cap drops them.
        double meilleure = 100.0;
        for (FourmiSel autre : autres) {
            // The lowest-id ant in range finds no candidate, keeps null and heads the line.
            if (autre != this && autre.isAlive() && autre.getId() < getId()) {
                double d = autre.distanceToSqr(this);
                if (d < meilleure) {
                    meilleure = d;
                    devant = autre;
                }
            }
        }
        return devant;
    }

    @Override
    protected void serveur() {
        // la decision de file n'est refaite que toutes les 20 ticks.
        if (rythme % 20 == 0) {
            choisir(level().getEntitiesOfClass(FourmiSel.class,
                    getBoundingBox().inflate(10.0)));
        }
        // 1.2 is squared, so the ant stops pathing once it is within about 1.1 blocks of its
        // leader.
        if (devant != null && peur <= 0 && distanceToSqr(devant) > 1.2
                && rythme % 5 == 0) {
            getNavigation().moveTo(devant, 1.1);
        }
    }
}

package com.fentetia.hole.faune.s9;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Colibri Corail – colibri volant (S9). Lorsqu'il n'a pas peur, il vise la fleur
 * la plus proche et reste en vol stationnaire au-dessus.
 */
public class ColibriCorail extends AmbianceS9 {

    /** Fleur visée. */
    private BlockPos fleur;

    /** Nombre de fleurs choisies comme but. */
    public static int butinages = 0;

    /**
     * Each call scans a 13 x 8 x 13 box (1352 blocks) around the bird's own block. Among equally
     * close flowers, the first one found is kept.
     */
    public ColibriCorail(EntityType<? extends ColibriCorail> type, Level niveau) { super(type, niveau); }

    public static AttributeSupplier.Builder attributs() {
        return AmbianceS9.base(3.0D, 0.30D);
    }

    public static boolean peutApparaitre(EntityType<ColibriCorail> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos pos, RandomSource random) {
        return BeteS9.apparition(ColibriCorail.class, niveau, raison, pos, 16.0D, 6);
    }

    @Override
    public boolean volant() { return true; }

    @Override
    protected double accVol() { return 0.06D; }

    @Override
    protected double vmaxVol() { return 0.35D; }

    /** La fleur la plus proche (horizontal ±6, vertical -4 à +3), ou null. */
    public BlockPos chercherFleur() {
        BlockPos c = blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-6, -4, -6), c.offset(6, 3, 6))) {
            if (level().getBlockState(q).is(BlockTags.FLOWERS)) {
                double d = q.distSqr(c);
                // betweenClosed reuses one mutable position across iterations, so the best match
                // must be copied or it would keep changing.
                if (d < bestDist) { bestDist = d; best = q.immutable(); }
            }
        }
        return best;
    }

    public BlockPos fleur() { return fleur; }

    @Override
    protected Vec3 choisirBut() {
        if (peur <= 0) {
            fleur = chercherFleur();
            if (fleur != null) {
                // Static and shared by every colibri. It counts each time a flower becomes the
                // goal, even when the same flower is picked again.
                butinages++;
                // The block centre is at +0.5, so the hover point is 1.4 above the flower block's
                // base.
                return Vec3.atCenterOf(fleur).add(0, 0.9, 0);   // dessus de la fleur
            }
        }
        return super.choisirBut();
    }

    @Override
    protected void voler() {
        super.voler();
        // Sur la fleur : hover — on amortit le mouvement.
        if (fleur != null && position().distanceToSqr(but) < 0.6D) {
            setDeltaMovement(getDeltaMovement().scale(0.5D));
        }
    }
}

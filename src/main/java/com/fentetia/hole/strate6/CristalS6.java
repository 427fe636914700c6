/*
 * Translucent block whose RGB tint is turned once, at construction, into a dust particle colour.
 * On animation ticks it may then release that dust inside a random neighbouring cell that is air.
 */
package com.fentetia.hole.strate6;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Cristal translucide qui émet de temps en temps une particule de poussière, de sa teinte, sur une
 *  face donnant sur l'air. */
public class CristalS6 extends TransparentBlock {
    public static final MapCodec<CristalS6> CODEC = simpleCodec(p -> new CristalS6(p, 0xFFFFFF));

    public final int teinte;
    private final DustParticleOptions poussiere;

    public CristalS6(Properties p, int teinte) {
        super(p);
        this.teinte = teinte;
        // Splits 0xRRGGBB into channels scaled to 0..1; 0x80FF00 gives (0.502, 1.0, 0.0). The dust
        // scale is 1.1.
        poussiere = new DustParticleOptions(new Vector3f(((teinte >> 16) & 0xFF) / 255f,
                ((teinte >> 8) & 0xFF) / 255f, (teinte & 0xFF) / 255f), 1.1f);
    }

    @Override
    public MapCodec<? extends TransparentBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource r) {
        // Returns on nine draws out of ten, so a particle comes on about one animation tick in
        // ten.
        if (r.nextInt(10) != 0) return;
        Direction d = Direction.getRandom(r);
        BlockPos v = pos.relative(d);
        if (!niveau.getBlockState(v).isAir()) return;
        // Spawns at a random point inside the neighbouring air cell, with zero velocity.
        niveau.addParticle(poussiere, v.getX() + r.nextDouble(), v.getY() + r.nextDouble(),
                v.getZ() + r.nextDouble(), 0, 0, 0);
    }
}

/*
 * Defines a ground-bound ambient creature on AmbianceS9: a spawn check, builder values, volant()
 * answering false, and a client() hook that now and then adds an electric spark under open sky.
 */
package com.fentetia.hole.faune.s9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Lézard Vitrail — bête d'ambiance terrestre ; sous le ciel ouvert, il lâche
 * parfois une étincelle.
 */
public class LezardVitrail extends AmbianceS9 {
    public LezardVitrail(EntityType<? extends LezardVitrail> type, Level niveau) {
        super(type, niveau);
    }

    public static AttributeSupplier.Builder attributs() {
        // Passes 6.0 and 0.30 to the shared builder helper.
        return base(6.0, 0.30);
    }

    public static boolean peutApparaitre(EntityType<LezardVitrail> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos position, RandomSource hasard) {
        // Spawn check with radius 16 and count 4.
        return BeteS9.apparition(LezardVitrail.class, niveau, raison, position, 16.0, 4);
    }

    @Override
    public boolean volant() {
        // Marks this creature as not flying for the base class.
        return false;
    }

    @Override
    protected void client() {
        // de temps en temps une étincelle, seulement à ciel ouvert
        if (this.random.nextInt(20) == 0 && this.level().canSeeSky(this.blockPosition())) {
            this.level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                    this.getX(), this.getY() + 0.3, this.getZ(), 0.0, 0.02, 0.0);
        }
    }
}

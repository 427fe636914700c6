/*
 * Defines mushroom-cap blocks as nested Block subclasses that change what happens to entities
 * landing or walking on them, plus caps that only emit particles. Each type overrides some of four
 * engine hooks: fallOn for landing damage, updateEntityAfterFallOn for the velocity after landing,
 * stepOn for walking, and animateTick for client-side particles. The poisonous cap spawns its
 * cloud through a static helper that does nothing off the server. The blower applies its push only
 * on the side that controls the entity. The shared constants SPORE_VIOLETTE and SOUFFLE hold the
 * spore colour and the blower's vertical speed.
 */
package com.fentetia.hole.strate4.bloc;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Chapeaux de champignons : blocs qui agissent sur les entités qui tombent
 * ou marchent dessus (rebond, glu, poison, souffle, chute lente).
 */
public final class Chapeaux {
    private Chapeaux() {}

    /** Rebond(rebond, degats) : renvoie l'entité selon le coefficient de rebond. */
    public static class Rebond extends Block {
        /**
         * Multiplier from landing speed to rebound speed; values above 0.6 also enable the glow
         * particles in animateTick.
         */
        private final double rebond;
        /**
         * Fall-damage multiplier passed to causeFallDamage; 0 makes landing harmless, 1 leaves it
         * at full strength.
         */
        private final float degats;
        public Rebond(Properties props, double rebond, float degats) {
            super(props);
            this.rebond = rebond;
            this.degats = degats;
        }

        @Override
        public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float distance) {
            // Entities that suppress bouncing, such as a sneaking player, get the default landing;
            // everything else takes fall damage scaled by degats.
            if (entity.isSuppressingBounce()) {
                super.fallOn(level, state, pos, entity, distance);
            } else {
                entity.causeFallDamage(distance, degats, level.damageSources().fall());
            }
        }

        @Override
        public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
            // The same suppression check as fallOn, so an entity that skipped the scaled damage
            // also skips the rebound.
            if (entity.isSuppressingBounce()) {
                super.updateEntityAfterFallOn(level, entity);
                return;
            }
            Vec3 m = entity.getDeltaMovement();
            // Only a downward speed beyond 0.12 rebounds; slower contact takes the default
            // handling, which stops vertical motion so the entity does not jitter on the cap.
            if (m.y < -0.12) {
                // Non-living entities rebound at 80 % strength. Example with rebond 0.9 and m.y =
                // -1.0: a mob leaves at 0.9 and a dropped item at 0.72. With m.y = -3.0 a mob
                // would get 2.7, which the cap below cuts to 1.7.
                double f = entity instanceof LivingEntity ? 1.0 : 0.8;
                // Vitesse de rebond plafonnée à 1,7.
                entity.setDeltaMovement(m.x, Math.min(1.7, -m.y * rebond * f), m.z);
            } else {
                super.updateEntityAfterFallOn(level, entity);
            }
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
            // Glow appears only on bouncier caps, on about one tick in 14, and only when the block
            // above is air, where the particle can be seen.
            if (rebond > 0.6 && r.nextInt(14) == 0
                    && level.getBlockState(pos.above()).isAir()) {
                level.addParticle(ParticleTypes.GLOW,
                        pos.getX() + r.nextDouble(), pos.getY() + 1.05,
                        pos.getZ() + r.nextDouble(), 0, 0.02, 0);
            }
        }
    }

    /** Glu : ralentit (×0,6 au sol), amortit la chute (x0,2). */
    public static class Glu extends Block {
        public Glu(Properties props) {
            super(props);
        }

        @Override
        public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float distance) {
            // A multiplier of 0.2 keeps about a fifth of the usual fall damage.
            entity.causeFallDamage(distance, 0.2F, level.damageSources().fall());
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            Vec3 m = entity.getDeltaMovement();
            // Each call keeps 60 % of horizontal speed, so walking across slows down more with
            // each call; vertical speed is untouched, so jumping and falling are unaffected.
            entity.setDeltaMovement(m.x * 0.6, m.y, m.z * 0.6);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
            // Honey drips from the underside, about one tick in 10, only when the block below is
            // air.
            if (r.nextInt(10) == 0 && level.getBlockState(pos.below()).isAir()) {
                level.addParticle(ParticleTypes.DRIPPING_HONEY,
                        pos.getX() + r.nextDouble(), pos.getY() - 0.05,
                        pos.getZ() + r.nextDouble(), 0, 0, 0);
            }
        }
    }

    /** Couleur des spores du vénéneux. */
    static final DustParticleOptions SPORE_VIOLETTE =
            new DustParticleOptions(new Vector3f(0.62F, 0.32F, 0.86F), 1.1F);

    /**
     * Vénéneux : crache un nuage de poison quand une créature tombe dessus ou,
     * de temps en temps, quand elle y marche sans s'accroupir. Un seul nuage à
     * la fois autour du bloc.
     */
    public static class Veneneux extends Block {
        public Veneneux(Properties props) {
            super(props);
        }

        /**
         * Shared by fallOn and stepOn. It returns at once on a client level, so the cloud and
         * sound exist only on the server.
         */
        static void cracher(Level level, BlockPos pos) {
            if (!(level instanceof ServerLevel sl)) return;
            // A box of 6 × 5 × 6 blocks around the cap: the block's own box grown by 2.5 on each
            // horizontal side and by 2 vertically.
            AABB zone = new AABB(pos).inflate(2.5, 2.0, 2.5);
            // Any area effect cloud in the box blocks a new one, including clouds this cap did not
            // make, so there is at most one nearby at a time.
            if (!sl.getEntitiesOfClass(AreaEffectCloud.class, zone).isEmpty()) return;
            // Centred on the top face of the block.
            AreaEffectCloud nuage = new AreaEffectCloud(sl,
                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
            nuage.addTag("fentetia_hole_nuage_spores");
            // Starts at radius 2.4, loses 0.02 per tick and 0.3 each time it affects an entity;
            // with no contacts it is down to 1.0 after its 70 ticks.
            nuage.setRadius(2.4F);
            nuage.setRadiusOnUse(-0.3F);
            nuage.setRadiusPerTick(-0.02F);
            nuage.setDuration(70);
            nuage.setWaitTime(0);
            // Poison at level I (amplifier 0) for 120 ticks, with a custom tint and no base
            // potion.
            nuage.setPotionContents(new PotionContents(Optional.empty(),
                    Optional.of(0x8E44C4),
                    List.of(new MobEffectInstance(MobEffects.POISON, 120, 0))));
            sl.addFreshEntity(nuage);
            sl.playSound(null, pos, SoundEvents.PUFFER_FISH_BLOW_OUT,
                    SoundSource.BLOCKS, 0.7F, 0.6F);
        }

        @Override
        public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float distance) {
            // The default landing runs first, so normal fall damage still applies before the
            // cloud.
            super.fallOn(level, state, pos, entity, distance);
            // Only living entities that fell more than 0.8 blocks trigger a cloud.
            if (entity instanceof LivingEntity && distance > 0.8F) cracher(level, pos);
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            // Sneaking avoids it entirely; otherwise about one call in 40 triggers a cloud, and
            // cracher may still refuse because of a nearby cloud.
            if (entity instanceof LivingEntity && !entity.isSteppingCarefully()
                    && level.random.nextInt(40) == 0) cracher(level, pos);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
            // Spores rise above the cap on about one tick in 6 when the block above is air.
            if (r.nextInt(6) == 0 && level.getBlockState(pos.above()).isAir()) {
                level.addParticle(SPORE_VIOLETTE,
                        pos.getX() + r.nextDouble(), pos.getY() + 1.1,
                        pos.getZ() + r.nextDouble(), 0, 0, 0);
            }
        }
    }

    /** Vitesse verticale donnée par le souffleur. */
    public static final double SOUFFLE = 1.45;

    /**
     * Souffleur : marcher dessus sans s'accroupir projette les créatures vers
     * le haut et remet leur chute à zéro ; la chute sur le bloc est amortie.
     */
    public static class Souffleur extends Block {
        public Souffleur(Properties props) {
            super(props);
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            // Careful steppers and non-living entities are ignored.
            if (entity.isSteppingCarefully() || !(entity instanceof LivingEntity)) return;
            // Skips entities already rising faster than 0.5, so the push is not applied again
            // while they leave the cap.
            if (entity.getDeltaMovement().y > 0.5) return; // déjà en l'air
            // Seul le côté qui pilote l'entité applique la poussée ; le client
            // affiche les particules, le serveur joue le son.
            boolean pilote = entity instanceof Player pj
                    ? pj.isControlledByLocalInstance() : !level.isClientSide;
            // Clears fall distance on both sides, so a fall that ended on the cap does not carry
            // into the launch.
            entity.resetFallDistance();
            if (pilote) {
                Vec3 m = entity.getDeltaMovement();
                // Horizontal speed grows by 20 % (0.2 becomes 0.24) and vertical speed is set
                // outright to SOUFFLE, whatever it was before.
                entity.setDeltaMovement(m.x * 1.2, SOUFFLE, m.z * 1.2);
                // Marks the velocity as changed by an outside force so the engine applies and
                // syncs it.
                entity.hasImpulse = true;
            }
            // Particles only on the client, sound only on the server; the null player lets every
            // nearby player hear it.
            if (level.isClientSide) {
                for (int i = 0; i < 14; i++) {
                    level.addParticle(ParticleTypes.POOF,
                            entity.getX() + (level.random.nextDouble() - 0.5),
                            pos.getY() + 1.1,
                            entity.getZ() + (level.random.nextDouble() - 0.5),
                            0, 0.25 + level.random.nextDouble() * 0.2, 0);
                }
            } else {
                level.playSound(null, pos, SoundEvents.BREEZE_JUMP,
                        SoundSource.BLOCKS, 1.0F, 0.7F);
            }
        }

        @Override
        public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float distance) {
            // A multiplier of 0.5 keeps about half the usual fall damage.
            entity.causeFallDamage(distance, 0.5F, level.damageSources().fall());
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
            // Light smoke on about one tick in 20 when the block above is air.
            if (r.nextInt(20) == 0 && level.getBlockState(pos.above()).isAir()) {
                level.addParticle(ParticleTypes.WHITE_SMOKE,
                        pos.getX() + r.nextDouble(), pos.getY() + 1.05,
                        pos.getZ() + r.nextDouble(), 0, 0.08, 0);
            }
        }
    }

    /** Duveteux : annule les dégâts de chute ; au contact, donne Chute lente. */
    public static class Duveteux extends Block {
        public Duveteux(Properties props) {
            super(props);
        }

        @Override
        public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float distance) {
            // A multiplier of 0 removes fall damage whatever the height.
            entity.causeFallDamage(distance, 0, level.damageSources().fall());
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            // Effects are applied on the server and only to living entities.
            if (!level.isClientSide && entity instanceof LivingEntity le) {
                MobEffectInstance fg = le.getEffect(MobEffects.SLOW_FALLING);
                // Refreshes only when Slow Falling is missing or has under 60 ticks left, so
                // repeated calls do not re-add it every time; the new one lasts 140 ticks, is not
                // ambient, and shows particles and an icon.
                if (fg == null || fg.getDuration() < 60) {
                    le.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING,
                            140, 0, false, true, true));
                }
            }
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
            // Ash particles rise slowly on about one tick in 8 when the block above is air.
            if (r.nextInt(8) == 0 && level.getBlockState(pos.above()).isAir()) {
                level.addParticle(ParticleTypes.WHITE_ASH,
                        pos.getX() + r.nextDouble(), pos.getY() + 1.1,
                        pos.getZ() + r.nextDouble(), 0, 0.01, 0);
            }
        }
    }

    /** Luisant : laisse tomber des particules lumineuses sous le bloc. */
    public static class Luisant extends Block {
        public Luisant(Properties props) {
            super(props);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
            // About one tick in 16, a glow particle appears inside the air block below and drifts
            // down slowly.
            if (r.nextInt(16) == 0) {
                BlockPos bas = pos.below();
                if (level.getBlockState(bas).isAir()) {
                    level.addParticle(ParticleTypes.GLOW,
                            bas.getX() + r.nextDouble(), bas.getY() + 0.5,
                            bas.getZ() + r.nextDouble(), 0, -0.01, 0);
                }
            }
        }
    }

    /** Lamelles : font tomber des spores sous le bloc. */
    public static class Lamelles extends Block {
        public Lamelles(Properties props) { super(props); }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
            // Spore-blossom particles fall from the underside on about one tick in 12 when the
            // block below is air.
            if (r.nextInt(12) == 0 && level.getBlockState(pos.below()).isAir()) {
                level.addParticle(ParticleTypes.FALLING_SPORE_BLOSSOM,
                        pos.getX() + r.nextDouble(), pos.getY() - 0.05,
                        pos.getZ() + r.nextDouble(), 0, 0, 0);
            }
        }
    }
}

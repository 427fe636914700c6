/*
 * Moves a magma wave straight ahead of a player, one fixed step per server tick, until it has
 * covered its range. Each server tick runs in this order: advance horizontally, snap to the ground
 * with coller, melt a three-block strip with fondre, then burn living entities with bruler. Only
 * the heading is synced, so the client rebuilds the direction from yaw() for its particles. The
 * launcher, direction, distance and the two dedup sets exist only on the server.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.EmpreinteDeMagma;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.VolcanCoup;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Une vague de magma glisse droit devant le lanceur : elle se COLLE à la surface
 * (suit le relief), fond le sol en roche en fusion incandescente (réutilise
 * EmpreinteDeMagma) et brûle tout ennemi sur son passage.
 */
public class CouleeEntity extends Entity {

    /**
     * Blocks moved per tick. Against PORTEE this gives 36 steps (36 × 0.42 = 15.12) before the
     * range check removes the wave on the next tick.
     */
    public static final double VITESSE = 0.42;
    /** Distance maximale parcourue depuis le lanceur. */
    public static final double PORTEE = 15.0;
    public static final float DEGATS = 8.0F;

    /**
     * Synced heading in degrees. The client has no other source for the direction, since sens
     * stays on the server.
     */
    private static final EntityDataAccessor<Float> YAW =
        SynchedEntityData.defineId(CouleeEntity.class, EntityDataSerializers.FLOAT);

    private UUID lanceur;
    private Vec3 sens = Vec3.ZERO;
    private double parcouru;
    /**
     * Entity ids already hit, so each entity is burned once per wave even while it stays in the
     * box for several ticks.
     */
    private final Set<Integer> touches = new HashSet<>();
    /**
     * Positions packed with asLong that were already melted, so each block is handed to
     * EmpreinteDeMagma only once.
     */
    private final Set<Long> fondu = new HashSet<>();

    public CouleeEntity(EntityType<? extends CouleeEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public float yaw() {
        return this.entityData.get(YAW);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        return this.getBoundingBox().inflate(4.0, 1.5, 4.0);
    }

    /**
     * Lance la vague devant le joueur, immédiatement.
     */
    public static void lancer(ServerLevel level, ServerPlayer lanceur) {
        float yaw = lanceur.getYRot();
        float rad = yaw * ((float) Math.PI / 180F);
        // Horizontal unit vector where yaw 0 faces +Z: yaw 90 gives (-1, 0, 0) and yaw 180 gives
        // (0, 0, -1).
        Vec3 sens = new Vec3(-Mth.sin(rad), 0.0, Mth.cos(rad));

        CouleeEntity coulee = new CouleeEntity(ModRegistry.COULEE.get(), level);
        Vec3 depart = lanceur.position().add(sens.scale(1.2));
        coulee.setPos(depart.x, depart.y, depart.z);
        coulee.sens = sens;
        coulee.lanceur = lanceur.getUUID();
        coulee.entityData.set(YAW, yaw);
        coulee.setYRot(yaw);
        level.addFreshEntity(coulee);

        level.playSound(null, lanceur.blockPosition(), SoundEvents.BUCKET_EMPTY_LAVA, SoundSource.PLAYERS, 1.0F, 0.8F);
        level.playSound(null, lanceur.blockPosition(), SoundEvents.LAVA_AMBIENT, SoundSource.PLAYERS, 1.1F, 0.7F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(YAW, 0.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            bouillonner();
            return;
        }
        if (!(this.level() instanceof ServerLevel sl)) {
            return;
        }
        if (this.parcouru >= PORTEE) {
            this.discard();
            return;
        }

        // Only X and Z advance here; the height is left to coller, which keeps the wave on the
        // surface.
        this.setPos(this.getX() + this.sens.x * VITESSE, this.getY(), this.getZ() + this.sens.z * VITESSE);
        this.parcouru += VITESSE;

        coller();
        fondre(sl);
        bruler(sl);

        if (this.tickCount % 3 == 0) {
            sl.playSound(null, this.blockPosition(), SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.4F, 0.9F);
        }
    }

    /**
     * Effet "bouillonnement silencieux" : traînée de fumée à l'arrière,
     * bouillonnement magma large derrière-et-sur-les-côtés de la vague, feu doux.
     */
    private void bouillonner() {
        float rad = yaw() * ((float) Math.PI / 180F);
        // Sens de la vague + direction perpendiculaire (côtés), comme bouillonne un liquide qui glisse.
        double sensX = -Mth.sin(rad);
        double sensZ = Mth.cos(rad);
        // The side vector is perpendicular to the heading (its dot product with (-sin, cos) is
        // zero), so offsets along it spread particles left and right.
        double sideX = Mth.cos(rad);
        double sideZ = Mth.sin(rad);

        // Bouillonnement large et diffus, juste derrière-et-sur-les-côtés de la vague.
        double cote = (this.random.nextDouble() - 0.5) * 2.2;
        // cote, in [-1.1, 1.1), is shared with the flame below. Lava appears on about half the
        // ticks, half a block ahead.
        if (this.random.nextInt(2) == 0) { // cadence moindre — diffus et silencieux
            this.level().addParticle(ParticleTypes.LAVA,
                this.getX() + sensX * 0.5 + sideX * cote,
                this.getY() + 0.5,
                this.getZ() + sensZ * 0.5 + sideZ * cote,
                0.0, 0.0, 0.0);
        }

        // Traînée de fumée à l'arrière de la vague — montée lente, dissipation progressive.
        for (int i = 0; i < 2; i++) {
            double back = 0.6 + this.random.nextDouble() * 3.0;
            double side = (this.random.nextDouble() - 0.5) * 2.0;
            this.level().addParticle(this.random.nextInt(3) == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
                this.getX() - sensX * back + sideX * side,
                this.getY() + 0.15,
                this.getZ() - sensZ * back + sideZ * side,
                0.0, 0.05, 0.0);
        }

        // Un reliquat de feu doux, vers l'avant.
        if (this.random.nextInt(3) == 0) {
            this.level().addParticle(ParticleTypes.FLAME,
                this.getX() + sensX * 0.7 + sideX * cote,
                this.getY() + 0.3,
                this.getZ() + sensZ * 0.7 + sideZ * cote,
                0.0, 0.03, 0.0);
        }
    }

    /**
     * Tests eight cells straight down, from floor(Y)+2 to floor(Y)-5 and never below the build
     * limit. It looks for the first free cell resting on a block that blocks motion and puts the
     * wave's Y there. The wave can thus climb two blocks or drop five per tick; with no such cell
     * its height stays unchanged.
     */
    private void coller() {
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos(
            Mth.floor(this.getX()), Mth.floor(this.getY()) + 2, Mth.floor(this.getZ()));
        int borneBas = Math.max(this.level().getMinBuildHeight(), cur.getY() - 8);
        while (cur.getY() > borneBas) {
            if (this.level().getBlockState(cur.below()).blocksMotion()
                && !this.level().getBlockState(cur).blocksMotion()) {
                this.setPos(this.getX(), cur.getY(), this.getZ());
                return;
            }
            cur.move(Direction.DOWN);
        }
    }

    private void fondre(ServerLevel sl) {
        float rad = yaw() * ((float) Math.PI / 180F);
        double sideX = Mth.cos(rad);
        double sideZ = Mth.sin(rad);
        // ~3 blocs de large
        for (int i = -1; i <= 1; i++) {
            // Offsets -1, 0 and 1 along the side vector give a strip three blocks across the
            // heading. Y minus 0.05 picks the ground block under the surface that coller found.
            BlockPos p = BlockPos.containing(this.getX() + sideX * i, this.getY() - 0.05, this.getZ() + sideZ * i);
            if (this.fondu.add(p.asLong())) {
                EmpreinteDeMagma.poser(sl, p, Blocks.MAGMA_BLOCK.defaultBlockState(), 140);
            }
        }
    }

    private void bruler(ServerLevel sl) {
        // The launcher is resolved from its UUID on each call. The result may be null, which the
        // XP check below guards against.
        ServerPlayer invoquant = VolcanCoup.joueur(sl, this.lanceur);
        // Box 3.2 blocks square and 1.4 tall, resting on the wave's height.
        AABB box = new AABB(
            this.getX() - 1.6, this.getY(), this.getZ() - 1.6,
            this.getX() + 1.6, this.getY() + 1.4, this.getZ() + 1.6);
        for (LivingEntity target : sl.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (!this.touches.add(target.getId())) {
                continue;
            }
            // Knockback is the heading scaled to 0.45 plus 0.25 upward, e.g. (0, 0.25, 0.45) for a
            // wave heading +Z.
            VolcanCoup.frapper(sl, invoquant, target, DEGATS, 140, this.sens.scale(0.45).add(0.0, 0.25, 0.0));
            // Grants 30 earth XP per newly hit target, except when the target is the launcher.
            if (invoquant != null && target != invoquant) {
                TetrasomieProgressionHelper.grantElementXp(invoquant, 30.0, "terre");
            }
        }
    }

    /**
     * Nothing is saved, so the launcher, heading, distance and both sets are lost across a save.
     */
    @Override protected void readAdditionalSaveData(CompoundTag compound) {}
    @Override protected void addAdditionalSaveData(CompoundTag compound) {}
}

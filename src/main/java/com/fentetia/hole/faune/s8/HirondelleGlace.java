package com.fentetia.hole.faune.s8;

import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.strate8.Strate8;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

// Hirondelle de glace : elle vole sans gravité et sans goals, en bande autour d'un chef,
// et choisit à chaque virage la case la plus froide parmi quelques candidats.
public class HirondelleGlace extends PathfinderMob {

    /**
     * Each candidate's cold is counted over a cube of side 2*RAYON_FROID+1 = 5, so 125 block reads
     * per candidate.
     */
    public static final int RAYON_BANDE = 8;   // rayon de recherche de la bande
    public static final int RAYON_FROID = 2;   // demi-arête du cube où l'on compte le froid
    /**
     * With the U-turn added in virer, six points are scored per turn, which can mean up to 750
     * block reads.
     */
    public static final int CHOIX = 5;         // les candidats qu'elle mesure de froid chaque virage
    // compteur global des virages
    public static int virages = 0;

    private Vec3 but;   // la cible qu'elle poursuit
    private List<HirondelleGlace> bande = List.of(); // rafraîchie tous les 10 tics

    public HirondelleGlace(EntityType<? extends HirondelleGlace> type, Level niveau) {
        super(type, niveau);
        this.setNoGravity(true); // elle vole, elle ne tombe pas
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.3);
    }

    @Override
    protected void registerGoals() {
        // pas de goals : tout le vol se fait dans aiStep
    }

    /** Les blocs comptés comme froids. */
    public static boolean froide(BlockState s) {
        return s.is(Blocks.PACKED_ICE) || s.is(Blocks.BLUE_ICE) || s.is(Blocks.ICE)
                || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW)
                || s.is(Strate8.GLACE_LUISANTE.get());
    }

    /** Nombre de blocs froids dans le cube de rayon RAYON_FROID autour de c. */
    public static int froid(Level n, BlockPos c) {
        int f = 0;
        // betweenClosed includes both corners, so the offsets -2..+2 give 5 blocks per axis.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-RAYON_FROID, -RAYON_FROID, -RAYON_FROID),
                c.offset(RAYON_FROID, RAYON_FROID, RAYON_FROID)))
            if (froide(n.getBlockState(p))) f++;
        return f;
    }

    /** La case, parmi les candidats libres et visibles, la plus froide de son voisinage ; null si aucune. */
    public static Vec3 plusFroid(Level n, Vec3 depuis, List<Vec3> candidats) {
        Vec3 mieux = null;
        // Starting at -1 lets a free, visible candidate win even with zero cold blocks. The strict
        // > keeps the earlier one on a tie, so candidate 0, near the heading, wins ties.
        int f = -1;
        for (Vec3 c : candidats) {
            BlockPos p = BlockPos.containing(c);
            if (!n.getBlockState(p).isAir()) continue;
            // The ray is checked against block colliders only, and fluids are ignored.
            if (n.clip(new ClipContext(depuis, c, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, CollisionContext.empty())).getType() != HitResult.Type.MISS)
                continue;
            int g = froid(n, p);
            if (g > f) { f = g; mieux = c; }
        }
        return mieux;
    }

    /** Le centre de l'essaim perçu depuis soi : la moyenne des vivantes proches (soi exclu). */
    public static Vec3 centre(Entity soi, List<? extends Entity> bande) {
        Vec3 s = Vec3.ZERO; int k = 0;
        for (Entity e : bande) if (e != soi && e.isAlive()) { s = s.add(e.position()); k++; }
        // Returns null when no other living swallow is present, and aiStep then skips cohesion.
        return k == 0 ? null : s.scale(1.0 / k);
    }

    /** La cible courante. */
    public Vec3 but() { return but; }

    /** Fait tourner un pas d'IA. */
    public void essaiTic() { this.aiStep(); }

    /** Choisit une nouvelle cible : devant, sur les côtés, ou le demi-tour. */
    public void virer() {
        // When nearly stopped, below 0.01 blocks per tick, the current yaw gives the heading.
        Vec3 dir = getDeltaMovement().lengthSqr() > 1.0E-4
                ? getDeltaMovement().normalize()
                : Vec3.directionFromRotation(0, this.getYRot());
        ArrayList<Vec3> cs = new ArrayList<>();
        for (int i = 0; i < CHOIX; i++) {
            // Candidate 0 varies by ±π/4 (±45°) and the others by ±0.8π (±144°), rotated about the
            // vertical axis.
            double a = (random.nextDouble() - 0.5) * Math.PI * (i == 0 ? 0.5 : 1.6); // le 0 reste près de l'axe
            double ca = Math.cos(a), sa = Math.sin(a);
            Vec3 d = new Vec3(dir.x * ca - dir.z * sa,
                    (random.nextDouble() - 0.5) * 0.6,
                    dir.x * sa + dir.z * ca);
            // The horizontal part of d has unit length, so targets land 5 to 10 blocks away,
            // slightly more with the vertical jitter.
            cs.add(position().add(d.scale(5 + random.nextDouble() * 5)));
        }
        cs.add(position().subtract(dir.scale(6))); // et le demi-tour
        Vec3 c = plusFroid(level(), position().add(0, 0.15, 0), cs);
        // If nothing qualifies, the target is a random point within ±2 blocks horizontally and 0.5
        // up, so but is never null after a turn.
        but = c != null ? c : position().add((random.nextDouble() - 0.5) * 4, 0.5,
                (random.nextDouble() - 0.5) * 4);
        virages++;
    }

    @Override
    public void travel(Vec3 v) {
        // vol sans gravité : déplacement puis friction
        this.move(MoverType.SELF, this.getDeltaMovement());
        // Velocity loses 9% per tick, so it settles once thrust stops.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) {
            // neige rare côté client
            if (random.nextInt(5) == 0)
                level().addParticle(ParticleTypes.SNOWFLAKE, getX(), getY() + 0.1, getZ(), 0, 0, 0);
            return;
        }

        // la bande : les hirondelles proches ; le chef est la première trouvée
        if (tickCount % 10 == 0)
            bande = level().getEntitiesOfClass(HirondelleGlace.class, getBoundingBox().inflate(RAYON_BANDE));
        // Before the first refresh the list is empty and the swallow leads itself.
        HirondelleGlace chef = bande.isEmpty() ? this : bande.get(0);

        // la plupart du temps, reprend la cible du chef, décalée selon l'id pour ne pas s'empiler
        if (chef != this && chef.isAlive() && chef.but() != null && random.nextInt(3) != 0)
            but = chef.but().add((getId() % 5 - 2) * 0.4, (getId() % 3 - 1) * 0.3,
                    (getId() % 7 - 3) * 0.3);

        // 1.5 means within about 1.22 blocks. A 1-in-80 roll per tick also forces a turn now and
        // then.
        if (but == null || position().distanceToSqr(but) < 1.5
                || horizontalCollision || verticalCollision
                || random.nextInt(80) == 0) {
            virer();
        }

        // virer always sets but, so it is non-null here.
        Vec3 d = but.subtract(position());
        // cohésion douce vers le centre de la bande quand on s'en éloigne, puis séparation
        Vec3 c = centre(this, bande);
        // 9.0 means farther than 3 blocks from the centre.
        if (c != null && c.distanceToSqr(position()) > 9.0)
            d = d.add(c.subtract(position()).scale(0.3));
        for (HirondelleGlace h : bande) {
            if (h == this) continue;
            // 0.36 means closer than 0.6 blocks, and the push is twice the gap.
            if (h.distanceToSqr(this) < 0.36) d = d.add(position().subtract(h.position()).scale(2.0));
        }
        if (d.lengthSqr() > 1.0E-4) {
            // Each tick adds 0.045 blocks per tick of thrust toward the desired direction.
            setDeltaMovement(getDeltaMovement().add(d.normalize().scale(0.045)));
            Vec3 m = getDeltaMovement();
            if (m.lengthSqr() > 0.1296) setDeltaMovement(m.normalize().scale(0.36)); // vitesse plafonnée à 0.36

            // le bank : lacet qui lisse vers le cap, tangage vers la trajectoire
            float lacet = (float) (Mth.atan2(m.z, m.x) * Mth.RAD_TO_DEG) - 90;
            setYRot(Mth.rotLerp(0.4f, getYRot(), lacet));
            yBodyRot = getYRot();
            // A rising path gives a negative pitch, which is nose up in Minecraft's convention.
            setXRot((float) (-Mth.atan2(m.y, Math.sqrt(m.x * m.x + m.z * m.z)) * Mth.RAD_TO_DEG));
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource s) { return false; }
    @Override
    protected void checkFallDamage(double y, boolean sol, BlockState b, BlockPos p) {}
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity e) {}

    /**
     * Returns null half the time, so the swallow is silent on those calls.
     */
    @Override protected SoundEvent getAmbientSound() { return random.nextInt(2) == 0 ? SoundEvents.PARROT_AMBIENT : null; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PARROT_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PARROT_DEATH; }
    @Override public float getVoicePitch() { return 1.9f + random.nextFloat() * 0.1f; } // petit oiseau de glace

    @Override
    public boolean removeWhenFarAway(double d) { return false; }

    /** Apparition naturelle seulement dans la strate 8, dans l'air libre et avec moins de 10 voisines ;
     *  les autres causes d'apparition sont toujours admises. */
    public static boolean peutApparaitre(EntityType<HirondelleGlace> t, ServerLevelAccessor n,
                                         MobSpawnType r, BlockPos p, RandomSource a) {
        // Spawn eggs, commands and other non-natural causes skip every check below.
        if (r != MobSpawnType.NATURAL && r != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(n.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8))
            return false;
        return n.getBlockState(p).isAir() && n.getBlockState(p.above()).isAir()
                && n.getEntitiesOfClass(HirondelleGlace.class, new AABB(p).inflate(32)).size() < 10;
    }
}

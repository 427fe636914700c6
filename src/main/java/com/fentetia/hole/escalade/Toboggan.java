/*
 * A sled entity that a player mounts and steers, speeding up where the ground drops away ahead and
 * slowing on flat ground, with slipperiness depending on the block underneath and the sled's rank.
 * Each tick, the instance that controls movement runs glisser to turn the sled from strafe input,
 * rebuild its velocity along its heading and move it. Other clients instead interpolate over ten
 * ticks toward positions received through lerpTo. On the server, choc compares horizontal travel
 * between consecutive ticks to detect crashes, updates static counters and may trigger an
 * achievement once enough height has been descended.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Toboggan pilotable par direction, équipable (SHIFT + clic droit). */
public class Toboggan extends Entity {

    /**
     * Synced rank, saved under "rang". objet clamps it to 0..2, glissant unlocks extra surfaces
     * for values of 1 or more, and glisser and choc compare it exactly to 2 and 0.
     */
    static final EntityDataAccessor<Integer> RANG =
            SynchedEntityData.defineId(Toboggan.class, EntityDataSerializers.INT);

    /**
     * Speed caps in blocks per tick along the heading: V_MAX on slippery ground, V_MAX_AUTRE
     * elsewhere; rank 2 on snow or ice raises the cap to 0.75.
     */
    public static final double V_MAX = 0.50;
    public static final double V_MAX_AUTRE = 0.30;
    /**
     * Speed added per grounded tick when the ground drops ahead; 0.0675 for rank 2 on snow or ice.
     */
    public static final double ACCEL = 0.045;
    /**
     * Fraction of speed kept per tick on slippery flat ground (other flat ground keeps 0.78), e.g.
     * 0.5 becomes 0.43 after one tick.
     */
    public static final double FREIN_PLAT = 0.86;
    public static final double POUSSEE = 0.07;
    /**
     * The previous tick's horizontal travel must exceed this for a sudden stop to count as a
     * crash.
     */
    public static final double CHOC = 0.28;

    /**
     * Static counters shared by every sled, updated only by choc: glissades per tick of travel
     * above 0.05, chocsBlesses per passenger actually hurt by a crash.
     */
    public static int glissades, chocsBlesses;

    /**
     * Remaining interpolation ticks toward lx, ly, lz and llacet; 0 means none is pending.
     */
    private int pas;
    private double lx, ly, lz, llacet;
    /**
     * Horizontal distance and position from the previous server tick, read by choc to detect
     * sudden stops.
     */
    private double vPrec;
    private net.minecraft.world.phys.Vec3 posPrec;
    /**
     * Height lost while moving faster than 0.05. It is not written to save data, so it starts
     * again from zero when the entity is reloaded.
     */
    public double descendu;

    public Toboggan(EntityType<? extends Toboggan> type, Level level) {
        super(type, level);
        this.blocksBuilding = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(RANG, 0);
    }

    public int rang() { return entityData.get(RANG); }
    public void regler(int rang) { entityData.set(RANG, rang); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { regler(tag.getInt("rang")); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("rang", rang()); }

    /**
     * Out-of-range ranks are clamped, so rank 5 gives the item at index 2 and a negative rank the
     * one at index 0.
     */
    public ItemStack objet() {
        return new ItemStack(Chutes.TOBOGGANS.get(Mth.clamp(rang(), 0, 2)).get());
    }

    // ---- montage ----

    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean canBeCollidedWith() { return true; }
    @Override public boolean isPushable() { return true; }
    @Override protected boolean canAddPassenger(Entity p) { return getPassengers().isEmpty(); }

    /**
     * Only a player steers; any other rider gives null, and glisser then runs without input.
     */
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof Player p ? p : null;
    }

    @Override
    protected void positionRider(Entity p, MoveFunction f) {
        f.accept(p, getX(), getY() + 0.12, getZ());
    }

    @Override
    public net.minecraft.world.phys.Vec3 getDismountLocationForPassenger(LivingEntity p) {
        // Finds a free spot beside the sled within a radius based on the sled's diagonal, oriented
        // by the rider's yaw, and places the rider 0.2 above the sled's base.
        var c = getCollisionHorizontalEscapeVector(getBbWidth() * Mth.SQRT_OF_TWO, p.getBbWidth(), p.getYRot());
        return new net.minecraft.world.phys.Vec3(getX() + c.x, getY() + 0.2, getZ() + c.z);
    }

    @Override
    protected void addPassenger(Entity p) {
        super.addPassenger(p);
        // If an interpolation is pending when this instance takes control, the sled jumps to its
        // target and cancels it, so glisser starts from the last received position.
        if (isControlledByLocalInstance() && pas > 0) {
            pas = 0;
            absMoveTo(lx, ly, lz, (float) llacet, getXRot());
        }
    }

    @Override
    public void onPassengerTurned(Entity p) {
        p.setYBodyRot(getYRot());
        // Keeps the rider's yaw within 105 degrees of the sled's: a 130 degree difference is
        // clamped, and yRotO is shifted by the same -25 so the correction is not drawn as a swing.
        float d = Mth.wrapDegrees(p.getYRot() - getYRot());
        float c = Mth.clamp(d, -105, 105);
        p.yRotO += c - d;
        p.setYRot(p.getYRot() + c - d);
        p.setYHeadRot(p.getYRot());
    }

    @Override
    public InteractionResult interact(Player j, InteractionHand main) {
        // Shift + right click with an empty hand puts the sled item in that hand and removes the
        // sled, on the server and only if nobody rides it; every other case returns PASS.
        if (j.isSecondaryUseActive()) {
            if (!level().isClientSide && getPassengers().isEmpty() && j.getItemInHand(main).isEmpty()) {
                j.setItemInHand(main, objet());
                level().playSound(null, blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1f, 1f);
                discard();
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        if (level().isClientSide) return InteractionResult.SUCCESS;
        return j.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        if (level().isClientSide || isRemoved() || isInvulnerableTo(source)) return false;
        // Only a hit from a player who is not riding breaks the sled, dropping its item unless the
        // player is in creative mode; other damage returns false and has no effect.
        if (source.getEntity() instanceof Player j && !hasPassenger(j)) {
            if (!j.getAbilities().instabuild) spawnAtLocation(objet());
            level().playSound(null, blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.NEUTRAL, 1f, 0.8f);
            discard();
            return true;
        }
        return false;
    }

    // ---- glisse ----

    public double vitesse() {
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        return Math.sqrt(v.x * v.x + v.z * v.z);
    }

    /** Neige, glace, ou bloc dont l'identifiant évoque la neige ou la glace. */
    public static boolean neigeGlace(net.minecraft.world.level.block.state.BlockState b) {
        // The regex on the registry path also accepts blocks whose id contains one of these words.
        return b.is(BlockTags.ICE) || b.is(BlockTags.SNOW) || b.is(Blocks.SNOW) || b.is(Blocks.POWDER_SNOW)
                || net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath().matches(".*(neige|glace|givre|givrine).*");
    }

    /** Sol glissant : neige, glace, sable, terre, gravier ou boue pour tous les rangs ;
     *  en plus, améthyste, calcite, verre et blocs cristallins pour les rangs 1 et 2. */
    public static boolean glissant(net.minecraft.world.level.block.state.BlockState b, int rang) {
        // Très glissants génériques (tous rangs)
        if (neigeGlace(b) || b.is(BlockTags.SAND) || b.is(BlockTags.DIRT)
                || b.is(Blocks.GRAVEL) || b.is(Blocks.SUSPICIOUS_GRAVEL) || b.is(Blocks.MUD)) return true;
        // Rank 0, and any negative rank, stops here; ranks of 1 and above also accept crystal and
        // glass blocks.
        if (rang < 1) return false;
        // Rangs 1 et 2 : surfaces cristallines ou vitreuses
        String id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath();
        return b.is(Blocks.AMETHYST_BLOCK) || b.is(Blocks.BUDDING_AMETHYST) || b.is(Blocks.CALCITE)
                || b.is(net.neoforged.neoforge.common.Tags.Blocks.GLASS_BLOCKS)
                || id.contains("cristal") || id.contains("prismite") || id.contains("quartz");
    }

    /**
     * True when the block half a block down, 0.75 ahead along dir, has no collision shape, meaning
     * the ground falls away; glisser then accelerates instead of applying friction.
     */
    boolean penteDevant(net.minecraft.world.phys.Vec3 dir) {
        net.minecraft.world.phys.Vec3 dev = position().add(dir.scale(0.75));
        BlockPos sous = BlockPos.containing(dev.x, getY() - 0.5, dev.z);
        return level().getBlockState(sous).getCollisionShape(level(), sous).isEmpty();
    }

    /**
     * A snow layer counts directly; otherwise, if the block 0.2 below has no collision shape, the
     * block under it is used.
     */
    BlockState sol() {
        BlockPos p = BlockPos.containing(getX(), getY() - 0.2, getZ());
        BlockState b = this.level().getBlockState(p);
        if (b.is(Blocks.SNOW)) return b;
        return b.getCollisionShape(this.level(), p).isEmpty() ? this.level().getBlockState(p.below()) : b;
    }

    /** Fait avancer le toboggan selon la pente, le sol et les commandes du pilote. */
    public void glisser() {
        net.minecraft.world.phys.Vec3 v = getDeltaMovement();
        LivingEntity p = getControllingPassenger();
        // Strafe input turns the sled by 3.5 degrees per unit of xxa per tick.
        if (p != null && Math.abs(p.xxa) > 0.01f) setYRot(getYRot() - p.xxa * 3.5f);

        float a = getYRot() * Mth.DEG_TO_RAD;
        // Heading as a unit vector: yaw 0 points toward +Z, yaw 90 toward -X.
        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(-Mth.sin(a), 0, Mth.cos(a));

        // Only the forward part of the velocity survives, so turning drops sideways drift and
        // backward motion becomes 0.
        double s = Math.max(0, v.x * dir.x + v.z * dir.z);
        double vy = v.y;
        int r = rang();

        if (onGround()) {
            BlockState b = sol();
            boolean neige = neigeGlace(b);

            double max = glissant(b, r) ? V_MAX : V_MAX_AUTRE;
            double acc = ACCEL;

            // Rang 2 : plus rapide sur neige et glace
            if (r == 2 && neige) {
                max *= 1.5;
                acc *= 1.5;
            }

            // Speed grows by acc up to max: rank 0 on sand goes from 0.48 to 0.5 and stays there.
            if (penteDevant(dir)) {
                s = Math.min(max, s + acc);
            } else {
                // Sur le plat : frottement plus faible sur sol glissant ;
                // avancer assure une poussée minimale.
                s *= glissant(b, r) ? FREIN_PLAT : 0.78;
                // Pressing forward holds speed at no less than POUSSEE.
                if (p != null && p.zza > 0.01f) s = Math.max(s, POUSSEE);
            }

            // Reculer freine
            if (p != null && p.zza < -0.01f) s *= 0.8;

            // Rang 2 : s'accroupir freine plus fort
            if (p != null && r == 2 && p.isShiftKeyDown()) s *= 0.7;

            // Tiny speeds snap to 0 so friction does not leave endless creep.
            if (s < 0.004) s = 0;
            // A small downward velocity keeps the sled pressed onto the ground.
            vy = -0.04;
        } else {
            // En l'air : gravité et léger ralentissement
            vy = (vy - 0.06) * 0.98;
            // In the air, a vertical speed of 0 becomes -0.0588 after one tick, while horizontal
            // speed barely drops.
            s *= 0.995;
        }

        // Velocity is rebuilt along the heading every tick, so the sled always moves where it
        // faces.
        setDeltaMovement(dir.x * s, vy, dir.z * s);
        // Height before the move, used to measure the descent.
        double y0 = getY();
        move(MoverType.SELF, getDeltaMovement());
        // Dénivelé descendu : compté seulement à vitesse suffisante
        if (getY() < y0 && s > 0.05) descendu += (y0 - getY());
    }

    @Override
    public void tick() {
        super.tick();

        // Each tick covers 1/pas of the remaining gap: 1/10, then 1/9 of what is left, and so on,
        // reaching the target when pas is 1.
        if (pas > 0) {
            double t = 1.0 / pas;
            double x = getX() + (lx - getX()) * t;
            double y = getY() + (ly - getY()) * t;
            double z = getZ() + (lz - getZ()) * t;
            setYRot(getYRot() + (float) Mth.wrapDegrees(llacet - getYRot()) / pas);
            pas--;
            setPos(x, y, z);
        }

        // The controlling instance simulates and resets the position packet baseline; other
        // clients zero velocity so only interpolation moves the sled.
        if (isControlledByLocalInstance()) {
            pas = 0;
            syncPacketPositionCodec(getX(), getY(), getZ());
            glisser();
        } else if (level().isClientSide) {
            setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }

        checkInsideBlocks();

        // Crash and achievement checks run only on the server, where consecutive positions are
        // compared.
        if (!level().isClientSide) choc();
    }

    public void choc() {
        net.minecraft.world.phys.Vec3 p = position();
        // Speed is measured as actual horizontal distance since the last call, so a blocked move
        // shows as a drop; the first call gives 0.
        double v = posPrec == null ? 0 : Math.sqrt(Math.pow(p.x - posPrec.x, 2) + Math.pow(p.z - posPrec.z, 2));
        // Crash: previous travel above 0.28, now under 30% of it, with a solid block ahead, e.g.
        // 0.4 falling to 0.1, which is below 0.12.
        if (vPrec > CHOC && v < vPrec * 0.3 && murDevant()) {
            Chutes.chocs++;
            level().playSound(null, blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.NEUTRAL, 1f, 0.5f);
            // Seul le rang 0 blesse ses passagers lors d'un choc.
            if (rang() == 0) {
                for (Entity e : getPassengers()) {
                    // Each living passenger takes 3 wall damage and is counted only if the hit
                    // lands.
                    if (e instanceof LivingEntity l && l.hurt(damageSources().flyIntoWall(), 3f)) {
                        chocsBlesses++;
                    }
                }
            }
        }
        // Checked every tick while moving faster than 0.2 with at least 20 blocks descended and a
        // server player steering.
        if (v > 0.2 && descendu >= 20 && getControllingPassenger() instanceof ServerPlayer sp) {
            Succes.declencher(sp, "toboggan");
        }
        if (v > 0.05) glissades++;
        vPrec = v;
        posPrec = p;
    }

    boolean murDevant() {
        float a = getYRot() * Mth.DEG_TO_RAD;
        // Probe point 0.8 ahead along the heading and 0.2 above the base.
        net.minecraft.world.phys.Vec3 dev = position().add(-Mth.sin(a) * 0.8, 0.2, Mth.cos(a) * 0.8);
        BlockPos q = BlockPos.containing(dev);
        return !level().getBlockState(q).getCollisionShape(level(), q).isEmpty();
    }

    @Override
    public void lerpTo(double x, double y, double z, float lacet, float tangage, int n) {
        lx = x; ly = y; lz = z; llacet = lacet;
        // The requested step count n is ignored; interpolation always lasts 10 ticks.
        pas = 10;
    }

    /**
     * While interpolating, the targets report the pending destination, otherwise the current
     * position.
     */
    @Override public double lerpTargetX() { return pas > 0 ? lx : getX(); }
    @Override public double lerpTargetY() { return pas > 0 ? ly : getY(); }
    @Override public double lerpTargetZ() { return pas > 0 ? lz : getZ(); }
    @Override public float lerpTargetYRot() { return pas > 0 ? (float) llacet : getYRot(); }
}

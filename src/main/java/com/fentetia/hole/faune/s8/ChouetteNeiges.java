/*
 * Runs a flying mob whose AI is written by hand. It looks for perches of stacked ice, lands on
 * them, and takes flight when a player comes close, when it is hurt or when the perch breaks. On
 * leaving a perch it drops a feather if its moult timer has run out. aiStep drives everything on
 * the server: while perched the owl holds still and watches players, and while flying it counts
 * down a rest timer, looks for a perch every 40 ticks and steers toward the perch or a random
 * wander point. percher and envoler flip the synced PERCHEE flag, which travel and the ambient
 * sound also read. The nested Plume item turns a feather into slow falling.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.strate8.Strate8;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ChouetteNeiges extends PathfinderMob {

    /**
     * Synced so that perchee() answers the same on client and server, since travel and
     * getAmbientSound read it on both sides.
     */
    private static final EntityDataAccessor<Boolean> PERCHEE =
            SynchedEntityData.defineId(ChouetteNeiges.class, EntityDataSerializers.BOOLEAN);

    public static final int RAYON_PERCHOIR = 8;
    /** Distance à laquelle un joueur la fait s'envoler. */
    public static final int PEUR = 6;
    /**
     * Ticks between two feather drops: 1200 ticks, or 60 seconds at 20 ticks per second.
     */
    public static final int MUE = 1200;
    /**
     * Ticks after a take-off before the owl may search for a perch again.
     */
    public static final int REPOS = 200;
    /**
     * Radius used both as follow range and for spotting the nearest player while perched.
     */
    public static final int SUIVI = 16;

    /**
     * Shared by every owl and only ever incremented by this class; it counts perchings, perched
     * take-offs and dropped feathers.
     */
    public static int perchees, envols, plumes;

    /**
     * Perch being flown to or currently occupied; null when there is none.
     */
    private BlockPos perchoir;
    /**
     * Current flight target, replaced by a perch approach point, a flee point or a random wander
     * point.
     */
    private Vec3 but;
    /**
     * Countdown to the next feather; 0 means a feather drops on the next take-off from a perch.
     */
    private int mue;
    /**
     * Counts down only while flying and blocks perch searches until it reaches 0.
     */
    private int repos;
    /**
     * Yaw captured on landing and reapplied every perched tick, so the body stays fixed while the
     * head follows players.
     */
    private float lacetPerche;

    public ChouetteNeiges(EntityType<? extends ChouetteNeiges> type, Level level) {
        super(type, level);
        // With gravity off, vertical motion comes only from the clamped thrust in aiStep and the
        // take-off impulse.
        this.setNoGravity(true);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FLYING_SPEED, 0.40D)
                .add(Attributes.FOLLOW_RANGE, SUIVI);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PERCHEE, false);
    }

    @Override
    protected void registerGoals() {
        // Tout est géré à la main dans aiStep.
    }

    public boolean perchee() {
        return this.entityData.get(PERCHEE);
    }

    @Override
    public int getMaxHeadYRot() {
        // Lets the head turn almost all the way round while the perched body keeps its yaw.
        return 170;
    }

    // ----------------------------------------------------------------- perchoirs

    public static boolean glaceDePic(BlockState bloc) {
        // Accepts packed ice, blue ice or the strate's glowing ice.
        return bloc.is(Blocks.PACKED_ICE) || bloc.is(Blocks.BLUE_ICE)
                || bloc.is(Strate8.GLACE_LUISANTE.get());
    }

    /**
     * Perchoir : deux blocs de glace de pic d'affilée dessous et deux blocs
     * d'air pour se poser.
     */
    public static boolean pointe(Level level, BlockPos pos) {
        // pos is the block the owl occupies: it and the block above must be air for headroom, and
        // the two blocks below must both be perch ice.
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && glaceDePic(level.getBlockState(pos.below()))
                && glaceDePic(level.getBlockState(pos.below(2)));
    }

    /** Le perchoir le plus haut gagne, puis le plus proche. */
    public static BlockPos chercherPerchoir(Level level, BlockPos centre, int rayon) {
        // Scans a box 2×rayon+1 wide and 13 high; with rayon 8 that is 17×17×13 = 3757 positions.
        // Returns null when none is a perch.
        BlockPos meilleur = null;
        double meilleurScore = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-rayon, -6, -rayon), centre.offset(rayon, 6, rayon))) {
            if (!pointe(level, pos)) continue;
            // Each block of height subtracts 1000, while the largest squared distance in a
            // radius-8 box is 64+64+36 = 164, so a higher perch always wins and distance only
            // breaks ties at the same height.
            double score = pos.distSqr(centre) - 1000.0 * pos.getY();
            // betweenClosed hands out one reused mutable position, so the winner must be copied
            // before the loop moves on.
            if (score < meilleurScore) { meilleurScore = score; meilleur = pos.immutable(); }
        }
        return meilleur;
    }

    // ----------------------------------------------------------------- percher

    public void percher(BlockPos pos) {
        // Snaps to the centre of the block, kills all motion and remembers the yaw so aiStep can
        // hold it.
        this.perchoir = pos;
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, this.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);
        this.lacetPerche = this.getYRot();
        this.entityData.set(PERCHEE, true);
        perchees++;
    }

    /**
     * Quitte le perchoir. Fait tomber la plume si la mue est prête (serveur
     * uniquement) et s'envole dans la direction opposée à la source, ou au
     * hasard sans source.
     */
    public ItemEntity envoler(@Nullable Vec3 source) {
        // A feather drops only when an actual perched owl takes off on the server with mue at 0.
        // The perch and rest timer are reset in every case.
        ItemEntity plume = null;
        if (this.perchee()) {
            this.entityData.set(PERCHEE, false);
            envols++;
            this.playSound(SoundEvents.PARROT_FLY, 1.0F, 0.7F);
            if (mue <= 0 && this.level() instanceof ServerLevel) {
                plume = this.spawnAtLocation(new ItemStack(FauneS8.PLUME_CHOUETTE.get()));
                this.mue = MUE;
                plumes++;
            }
        }
        this.perchoir = null;
        this.repos = REPOS;

        // Flees horizontally away from the source. With no source, or a source almost straight
        // above or below (squared length under 0.001), it picks a random horizontal heading.
        // Example: owl at (0,64,0) and player at (3,64,4) give cap (-3,0,-4), normalized
        // (-0.6,0,-0.8), so the target is (-8.4,66,-11.2).
        Vec3 cap = source == null ? Vec3.ZERO : this.position().subtract(source).multiply(1, 0, 1);
        if (cap.lengthSqr() < 1.0E-3) cap = new Vec3(random.nextDouble() - 0.5, 0, random.nextDouble() - 0.5);
        this.but = this.position().add(cap.normalize().scale(14.0)).add(0, 2.0, 0);
        // Small upward kick so the take-off clears the perch before the steering thrust builds up.
        this.setDeltaMovement(this.getDeltaMovement().add(0, 0.15, 0));
        return plume;
    }

    /** Fait avancer l'IA d'un tic. */
    public void essaiTic() {
        // Runs one AI step directly, outside the normal entity tick.
        this.aiStep();
    }

    @Override
    public void travel(Vec3 vecteur) {
        // While perched all motion is zeroed. Otherwise it moves and keeps 90% of its speed, so a
        // steady thrust a settles near 10a: 0.035 per tick gives about 0.35 blocks per tick.
        if (this.perchee()) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
    }

    @Override
    public void aiStep() {
        // Vanilla movement runs first. Everything after is server-only, because the client sees
        // the result through the synced flag and position.
        super.aiStep();
        if (this.level().isClientSide) return;

        // The moult timer runs both perched and in flight.
        if (mue > 0) mue--;

        if (this.perchee()) {
            this.setYRot(lacetPerche);
            this.yBodyRot = lacetPerche;
            Player joueur = this.level().getNearestPlayer(this, SUIVI);
            if (joueur != null && !joueur.isSpectator()) {
                this.getLookControl().setLookAt(joueur, 170.0F, 40.0F);
                // Sneaking or creative players can come closer than PEUR without scaring it off.
                if (this.distanceTo(joueur) < PEUR && !joueur.isShiftKeyDown() && !joueur.isCreative()) {
                    this.envoler(joueur.position());
                    return;
                }
            }
            // Since a non-air perch block already fails pointe, this leaves when the perch block
            // is filled or the block directly below is no longer perch ice. Losing the lower ice
            // block or the headroom alone does not make it leave.
            if (perchoir == null || (!pointe(this.level(), perchoir) && !this.level().getBlockState(perchoir).isAir())
                    || !glaceDePic(this.level().getBlockState(perchoir.below()))) {
                this.envoler(null);
            }
            return;
        }

        // Rest only counts down in flight.
        if (repos > 0) repos--;

        // The perch search is costly, so it runs only every 40 ticks once rest is over and no
        // perch is chosen.
        if (perchoir == null && repos <= 0 && this.tickCount % 40 == 0) {
            this.perchoir = chercherPerchoir(this.level(), this.blockPosition(), RAYON_PERCHOIR);
        }

        if (perchoir != null) {
            Vec3 cible = Vec3.atBottomCenterOf(perchoir);
            // Lands once within √0.4 ≈ 0.63 blocks of the bottom centre of the perch block.
            if (this.position().distanceToSqr(cible) < 0.4) {
                this.percher(perchoir);
                return;
            }
            // Aims slightly above the perch so it descends onto it rather than stopping under it.
            this.but = cible.add(0, 0.2, 0);
        }

        // Picks a new wander point when there is none, when the current one is within 1 block and
        // no perch is targeted, or on a 1-in-5 chance each tick while pushing against a wall. The
        // point lies within ±8 blocks horizontally and ±2 vertically.
        if (but == null || (perchoir == null && this.position().distanceToSqr(but) < 1.0)
                || (this.horizontalCollision && random.nextInt(5) == 0)) {
            // Offsets reach ±8 blocks horizontally and ±2 vertically around the current position.
            this.but = this.position().add(
                    (random.nextDouble() - 0.5) * 16, (random.nextDouble() - 0.5) * 4,
                    (random.nextDouble() - 0.5) * 16);
        }

        Vec3 vers = but.subtract(this.position());
        if (vers.lengthSqr() > 1.0E-4) {
            Vec3 capH = new Vec3(vers.x, 0, vers.z);
            Vec3 poussee = capH.lengthSqr() > 1.0E-4
                    ? capH.normalize().scale(perchoir != null && capH.lengthSqr() < 4 ? 0.02 : 0.035)
                    : Vec3.ZERO;
            this.setDeltaMovement(this.getDeltaMovement().add(poussee.x,
                    Mth.clamp(vers.y * 0.05, -0.05, 0.05), poussee.z));
            // 0° vers le sud, 90° vers l'ouest pour les modèles Minecraft.
            float cap = (float) (Mth.atan2(vers.z, vers.x) * 57.295776F) - 90.0F;
            // Turns 20% of the remaining angle each tick, taking the shorter way round, and keeps
            // body and head in line while flying.
            this.setYRot(Mth.rotLerp(0.2F, this.getYRot(), cap));
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        // Flees only when damage actually applied, on the server and if it survived. A source with
        // no position gives a random heading.
        boolean touche = super.hurt(source, montant);
        if (touche && !this.level().isClientSide && this.isAlive()) this.envoler(source.getSourcePosition());
        return touche;
    }

    /**
     * It can still touch ground while flying without gravity, so fall damage is turned off.
     */
    @Override
    public boolean causeFallDamage(float hauteur, float facteur, DamageSource s) { return false; }

    @Override
    protected void checkFallDamage(double dy, boolean sol, BlockState bloc, BlockPos pos) {}

    @Override
    protected void doPush(Entity autre) {}

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Calls only while perched and stays silent in flight.
        return this.perchee() ? SoundEvents.PARROT_AMBIENT : null;
    }

    @Override
    public float getVoicePitch() { return 0.55F + random.nextFloat() * 0.1F; }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PARROT_HURT; }

    @Nullable
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PARROT_DEATH; }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    public static boolean peutApparaitre(EntityType<ChouetteNeiges> type, ServerLevelAccessor level,
                                         MobSpawnType raison, BlockPos pos, RandomSource random) {
        // Spawn eggs, commands and other non-natural spawns are always allowed. Natural and
        // world-generation spawns need the strate generator, an air block and no other owl in the
        // 65-block cube around pos.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(level.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
        // Elles se perchent elles-mêmes : on les pose dans l'air.
        return level.getBlockState(pos).isAir()
                && level.getEntitiesOfClass(ChouetteNeiges.class, new AABB(pos).inflate(32)).isEmpty();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The moult timer is the only value this class writes; perch, target and rest start fresh
        // after loading.
        tag.putInt("Mue", mue);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, so a loaded owl without it drops a feather on its next perched
        // take-off.
        this.mue = tag.getInt("Mue");
    }

    /**
     * Plume de chouette des neiges : donne une chute lente pendant 10 s.
     */
    public static class Plume extends Item {

        /**
         * 200 ticks, the 10 seconds of slow falling.
         */
        public static final int DUREE = 200;

        public Plume(Properties proprietes) {
            super(proprietes);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand main) {
            ItemStack pile = joueur.getItemInHand(main);
            // Effect, a 20-tick cooldown and using up one feather happen on the server only; the
            // flap sound below plays on both sides.
            if (!level.isClientSide) {
                joueur.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, DUREE, 0));
                joueur.getCooldowns().addCooldown(this, 20);
                pile.consume(1, joueur);
            }
            joueur.playSound(SoundEvents.PHANTOM_FLAP, 0.6F, 1.6F);
            return InteractionResultHolder.sidedSuccess(pile, level.isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack pile, TooltipContext ctx,
                                    List<Component> lignes, TooltipFlag indice) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.plume_chouette")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}

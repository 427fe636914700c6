package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Rampe Tellurique — slab basculée qui émerge du sol en biais et LANCE en l'air
 * les entités qu'elle touche.
 * <p>
 * Phases :
 * <ol>
 *   <li>{@link #EMERGE_TICKS} (0→8 ticks) : la slab sort du sol depuis son pied fixe,
 *       à un angle vertical, particules terre.</li>
 *   <li>Pic (tick 8→10) : slab à amplitude max. La fenêtre de détection
 *       s'ouvre brièvement — les entités à portée sont touchées et LANCÉES en l'air.</li>
 *   <li>Fin (tick 36) : poussière finale puis disparition ({@code discard}).</li>
 * </ol>
 */
public class RampeTelluriqueEntity extends Entity {
    /**
     * The block state, yaw and pitch are synced entity data, so the client can draw the slab and
     * aim its particles with the same values the server uses.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE =
            SynchedEntityData.defineId(RampeTelluriqueEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.defineId(RampeTelluriqueEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_PITCH =
            SynchedEntityData.defineId(RampeTelluriqueEntity.class, EntityDataSerializers.FLOAT);

    /** Ticks d'émergence de la slab hors du sol. 8 = ~0,4 s. */
    public static final int EMERGE_TICKS = 8;
    /** Fenêtre de détection (entities percées au PEAK). Très courte (2 ticks de collision active). */
    public static final int LAUNCH_WINDOW_TICKS = 2;
    /** Durée de vie totale (émergence + fenêtre + descente). 36 ticks = 1,8 s. */
    public static final int TOTAL_LIFETIME_TICKS = 36;

    /** Dimensions de la slab en blocs (largeur × longueur). */
    public static final int RAMP_WIDTH = 2;
    public static final int RAMP_LENGTH = 3;

    /** Décalage de glissement de la slab au début de l'émergence, réduit à 0 au PEAK. */
    public static final double SLIDE_DISTANCE = 4.3;
    /** Dégâts BASE au PEAK (× matMult terre × puissance Tetra). */
    public static final float BASE_DAMAGE = 4.0F;
    /** Vélocité horizontale imposée à l'ennemi (vers l'avant de la slab). */
    public static final double LAUNCH_FORCE_HORIZONTAL = 4.2D;
    /** Vélocité verticale imposée à l'ennemi au PEAK. */
    public static final double LAUNCH_FORCE_VERTICAL = 1.7D;

    /** XP terre par hit. */
    public static final double HIT_XP = 40.0;

    /** UUID du lanceur (pour XP + skip self-hit). */
    private UUID casterUuid;
    /** Set des entity IDs déjà touchées — dédup multi-hit. */
    private final Set<Integer> hitEntities = new HashSet<>();

    /**
     * Neither physics nor gravity applies, so the slab stays fixed at its anchor point for its
     * whole life.
     */
    public RampeTelluriqueEntity(EntityType<? extends RampeTelluriqueEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BLOCK_STATE, Blocks.STONE.defaultBlockState());
        builder.define(DATA_YAW, 0F);
        builder.define(DATA_PITCH, 45F);
    }

    /**
     * All synced values are set before addFreshEntity, so the first sync to tracking clients
     * already carries them.
     */
    public static RampeTelluriqueEntity create(ServerLevel level, ServerPlayer caster, Vec3 spawnPos, float yaw, BlockState blockState) {
        RampeTelluriqueEntity rampe = new RampeTelluriqueEntity(ModRegistry.RAMPE_TELLURIQUE.get(), level);
        rampe.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        rampe.casterUuid = caster.getUUID();
        rampe.entityData.set(DATA_BLOCK_STATE, blockState);
        rampe.entityData.set(DATA_YAW, yaw);
        rampe.entityData.set(DATA_PITCH, 45F);
        level.addFreshEntity(rampe);
        return rampe;
    }

    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }

    /** Cull frustum — la slab dépasse largement l'AABB standard ; on l'élargit de 8,3 dans tous les sens pour éviter un culling à tort. */
    @Override
    public AABB getBoundingBoxForCulling() {
        double margin = 8.3D;
        return this.getBoundingBox().inflate(margin, margin, margin);
    }

    public float getVisualYaw() {
        return this.entityData.get(DATA_YAW);
    }

    public float getVisualPitch() {
        return this.entityData.get(DATA_PITCH);
    }

    /** Émergence normalisée 0..1 sur EMERGE_TICKS avec easing smoothstep. */
    public float getEmergeProgress(float partialTick) {
        // Smoothstep of the raw tick fraction. Raw 0.25 gives 0.156, raw 0.5 gives 0.5, and from
        // tick 8 on the value stays at 1.
        float raw = Mth.clamp((this.tickCount + partialTick) / (float) EMERGE_TICKS, 0F, 1F);
        return raw * raw * (3F - 2F * raw); // smoothstep — mur qui se lève d'un coup, pas linéaire.
    }

    /** Offset descendant de SLIDE_DISTANCE à 0 au fil de la progression. */
    public double getSlideOffset(float progress) {
        // Progress 0 gives 4.3, progress 0.5 gives 2.15 and progress 1 gives 0.
        return SLIDE_DISTANCE * (1D - Mth.clamp(progress, 0F, 1F));
    }

    /** Direction d'émergence : horizontale vers l'avant (yaw) × vertical (pitch). */
    public Vec3 getEmergeDirection() {
        float yawRad = (float) Math.toRadians(this.getVisualYaw());
        float pitchRad = (float) Math.toRadians(this.getVisualPitch());
        double horiz = Math.cos(pitchRad);
        // Yaw 0 points to +Z and positive yaw turns toward -X. The vector already has unit length,
        // so normalize only absorbs float error.
        return new Vec3(-Math.sin(yawRad) * horiz, Math.sin(pitchRad), Math.cos(yawRad) * horiz).normalize();
    }

    /** Position de la base de slab = position d'ancrage (origine de l'émergence, le sol). */
    public Vec3 getEmergePointPosition() {
        return new Vec3(this.getX(), this.getY(), this.getZ());
    }

    /** Position du PEAK de la slab (extrémité supérieure). Au complet de l'émergence : ancre + dir × RAMP_LENGTH ; l'ancre seule tant que la slab n'est pas sortie. */
    public Vec3 getRampTipPosition(float progress) {
        Vec3 dir = getEmergeDirection();
        // With length 3 and slide 4.3, this is negative until progress reaches about 0.30.
        // Progress 0.5 gives 0.85 and progress 1 gives the full 3.
        double slabLen = RAMP_LENGTH - getSlideOffset(progress);
        if (slabLen <= 0D) {
            return getEmergePointPosition();
        }
        return getEmergePointPosition().add(dir.scale(slabLen));
    }

    @Override
    public void tick() {
        super.tick();

        // tickCount advances the same way on both sides, so the client's phase checks line up with
        // the server's without any extra sync.
        if (this.level().isClientSide) {
            // Particules cliente-only — projection continue sortant du sol, puis burst au PEAK.
            if (this.tickCount < EMERGE_TICKS) {
                spawnEmergeParticlesClient(4);
            } else if (this.tickCount == EMERGE_TICKS) {
                spawnEmergePeakParticlesClient();
            }
            return;
        }

        ServerLevel sl = (ServerLevel) this.level();

        // Émergence: particules continues à la base et au PEAK + son à la racine.
        if (this.tickCount < EMERGE_TICKS) {
            float progress = getEmergeProgress(0F);
            spawnEmergeParticlesServer(sl, progress);
            // The rising grind plays only on ticks 1 and 4, with volume and pitch growing as
            // progress grows.
            if (this.tickCount == 1 || this.tickCount == EMERGE_TICKS / 2) {
                sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 0.9F + progress * 0.5F, 0.5F + progress * 0.25F);
            }
        }

        // PEAK: tick pile = EMERGE_TICKS. Burst de particules + impact sourd profond.
        if (this.tickCount == EMERGE_TICKS) {
            spawnEmergePeakBurst(sl);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 2.0F, 0.65F);
        }

        // Détection + lancement au PEAK uniquement (early ticks post-émergence).
        if (this.tickCount >= EMERGE_TICKS && this.tickCount < EMERGE_TICKS + LAUNCH_WINDOW_TICKS) {
            detectAndLaunchEntities(sl);
        }

        // Expiration. Particules poussière finales.
        if (this.tickCount >= TOTAL_LIFETIME_TICKS) {
            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, this.getBlockState()),
                    this.getX(), this.getY() + 0.5D, this.getZ(), 45, 0.8D, 0.5D, 0.8D, 0.15D);
            sl.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.4D, this.getZ(),
                    12, 0.5D, 0.3D, 0.5D, 0.05D);
            this.discard();
        }
    }

    /** Particules cliente-only: BLOCK dispersées autour de la base, projetées dans la direction d'émergence. */
    private void spawnEmergeParticlesClient(int count) {
        BlockState bs = this.getBlockState();
        float progress = getEmergeProgress(0F);
        Vec3 base = getEmergePointPosition();
        Vec3 dir = getEmergeDirection();
        for (int i = 0; i < count; i++) {
            double spreadX = (random.nextDouble() - 0.5D) * 1.8D;
            double spreadZ = (random.nextDouble() - 0.5D) * 1.8D;
            this.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, bs),
                    base.x + spreadX, base.y + random.nextDouble() * 0.3D, base.z + spreadZ,
                    dir.x * 0.25D + spreadX * 0.05D, dir.y * 0.25D, dir.z * 0.25D + spreadZ * 0.05D);
        }
        // Particules fumée: à mi-chemin entre l'ancre et le PEAK.
        Vec3 tip = getRampTipPosition(progress);
        this.level().addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                (base.x + tip.x) * 0.5D, (base.y + tip.y) * 0.5D, (base.z + tip.z) * 0.5D,
                0D, 0.04D, 0D);
    }

    /** Burst de particules au PEAK: poussière autour du PEAK. */
    private void spawnEmergePeakParticlesClient() {
        BlockState bs = this.getBlockState();
        Vec3 tip = getRampTipPosition(1F);
        for (int i = 0; i < 14; i++) {
            double dx = (random.nextDouble() - 0.5D) * 2.0D;
            double dz = (random.nextDouble() - 0.5D) * 2.0D;
            this.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, bs),
                    tip.x + dx, tip.y + random.nextDouble() * 0.4D, tip.z + dz,
                    dx * 0.1D, 0.12D, dz * 0.1D);
        }
        this.level().addParticle(ParticleTypes.POOF, tip.x, tip.y + 0.2D, tip.z, 0D, 0.05D, 0D);
    }

    private void spawnEmergeParticlesServer(ServerLevel sl, float progress) {
        BlockState bs = this.getBlockState();
        Vec3 base = getEmergePointPosition();
        // Particules BLOCK le long de la base (côté ancre), déjà visibles pendant toute l'émergence.
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, bs),
                base.x, base.y + 0.1D, base.z, 16, 0.9D, 0.15D, 0.9D, 0.12D);
        // Particules au PEAK qui suit la slab.
        Vec3 tip = getRampTipPosition(progress);
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, bs),
                tip.x, tip.y, tip.z, 10, 0.5D, 0.3D, 0.5D, 0.1D);
    }

    private void spawnEmergePeakBurst(ServerLevel sl) {
        BlockState bs = this.getBlockState();
        Vec3 tip = getRampTipPosition(1F);
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, bs),
                tip.x, tip.y + 0.25D, tip.z, 30, 1.0D, 0.4D, 1.0D, 0.12D);
        sl.sendParticles(ParticleTypes.POOF, tip.x, tip.y + 0.35D, tip.z,
                8, 0.4D, 0.25D, 0.4D, 0.05D);
    }

    /** Au PEAK, détecte tous les LivingEntity à portée de la slab et les LANCE vers le haut + l'avant (yaw de la slab). Son d'impact + XP terre. */
    private void detectAndLaunchEntities(ServerLevel sl) {
        // Targets come from the entity's own box plus a fixed margin, not from the tilted slab
        // shape.
        AABB slabBox = this.getBoundingBox().inflate(1.8D, 2.0D, 1.8D);
        List<LivingEntity> targets = sl.getEntitiesOfClass(LivingEntity.class, slabBox,
                e -> e.isAlive() && !e.isSpectator());
        // The caster may be offline, giving null. Damage then skips caster scaling, no XP is
        // granted and no target is excluded.
        ServerPlayer caster = casterUuid != null ? sl.getServer().getPlayerList().getPlayer(casterUuid) : null;

        // Direction de lancement horizontale = direction de l'émergence (vers l'avant); vertical fixe LAUNCH_FORCE_VERTICAL.
        float yawRad = (float) Math.toRadians(this.getVisualYaw());
        // This is the same yaw convention as getEmergeDirection, with pitch ignored. The
        // horizontal speed is always 4.2 whatever the yaw.
        double hx = -Math.sin(yawRad) * LAUNCH_FORCE_HORIZONTAL;
        double hz = Math.cos(yawRad) * LAUNCH_FORCE_HORIZONTAL;
        double vy = LAUNCH_FORCE_VERTICAL;

        BlockState bs = this.getBlockState();
        // Example: a material multiplier of 1.5 gives 6.0 before the caster adjustment.
        float matMult = TetrasomieProgressionHelper.getMaterialDamageMultiplier(bs);
        float baseDmg = BASE_DAMAGE * matMult;
        float adjusted = caster != null
                ? TetrasomieProgressionHelper.getAdjustedDamageForCaster(caster, baseDmg)
                : baseDmg;

        DamageSource dmgSrc = sl.damageSources().fallingBlock(this);

        for (LivingEntity target : targets) {
            // hitEntities keys on runtime entity ids and is not saved. It keeps an entity from
            // being hit twice across the two window ticks.
            if (caster != null && target == caster) continue;
            if (hitEntities.contains(target.getId())) continue;
            hitEntities.add(target.getId());

            // The shield is lowered before hurt, so a blocking player still takes this hit.
            if (target instanceof Player playerTarget && playerTarget.isBlocking()) {
                playerTarget.disableShield();
            }

            target.hurt(dmgSrc, adjusted);
            // LANCEMENT: vélocité ÉCRITE, pas additionnée.
            target.setDeltaMovement(new Vec3(hx, vy, hz));
            // hurtMarked makes the server push the new velocity to clients.
            target.hurtMarked = true;
            // Fall distance is cleared so the launch does not start with height already counted
            // from before the hit.
            target.fallDistance = 0F;
            if (target instanceof ServerPlayer sp) {
                // Player motion is simulated by the client, so the launch vector is sent straight
                // to that player.
                sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
            }

            spawnImpactParticles(sl, target, bs);

            sl.playSound(null, target.getX(), target.getY() + 0.5D, target.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.4F, 0.85F);
            sl.playSound(null, target.getX(), target.getY() + 0.5D, target.getZ(),
                    SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 2.0F, 0.55F);
            sl.playSound(null, target.getX(), target.getY() + 0.5D, target.getZ(),
                    SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 2.2F, 0.7F);

            if (caster != null) {
                TetrasomieProgressionHelper.grantElementXp(caster, HIT_XP, "terre");
            }
        }
    }

    private void spawnImpactParticles(ServerLevel sl, LivingEntity target, BlockState bs) {
        double ax = target.getX();
        double ay = target.getY() + target.getBbHeight() * 0.45D;
        double az = target.getZ();
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, bs),
                ax, ay, az, 55, 0.7D, 0.6D, 0.7D, 0.28D);
        sl.sendParticles(ParticleTypes.EXPLOSION, ax, ay, az, 2, 0.25D, 0.25D, 0.25D, 0D);
        sl.sendParticles(ParticleTypes.CRIT, ax, ay + 0.3D, az, 30, 0.45D, 0.45D, 0.45D, 0.35D);
        sl.sendParticles(ParticleTypes.POOF, ax, ay, az, 20, 0.5D, 0.4D, 0.5D, 0.12D);
        sl.sendParticles(ParticleTypes.CLOUD, ax, ay + 0.2D, az, 15, 0.4D, 0.3D, 0.4D, 0.06D);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Any missing key keeps the value from defineSynchedData, which is stone, yaw 0 and pitch
        // 45.
        if (tag.contains("BlockState")) {
            this.entityData.set(DATA_BLOCK_STATE,
                    NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("BlockState")));
        }
        if (tag.contains("Yaw")) this.entityData.set(DATA_YAW, tag.getFloat("Yaw"));
        if (tag.contains("Pitch")) this.entityData.set(DATA_PITCH, tag.getFloat("Pitch"));
        if (tag.hasUUID("Caster")) this.casterUuid = tag.getUUID("Caster");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(this.getBlockState()));
        tag.putFloat("Yaw", this.getVisualYaw());
        tag.putFloat("Pitch", this.getVisualPitch());
        if (this.casterUuid != null) tag.putUUID("Caster", this.casterUuid);
    }
}

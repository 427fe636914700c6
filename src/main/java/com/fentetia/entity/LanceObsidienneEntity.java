package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.VolcanCoup;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Lance d'obsidienne : elle file droit devant, sans gravité et dans une direction figée,
 * traverse les entités sur son passage, puis se plante là où elle s'arrête (bloc touché,
 * portée atteinte ou nombre de cibles épuisé) en un pic d'obsidienne.
 * Les coups passent par {@link VolcanCoup}.
 */
public class LanceObsidienneEntity extends Entity {
    /** Blocs par tick. */
    public static final double VITESSE = 1.55;
    /** Portée max avant de se planter d'elle-même. */
    public static final double PORTEE = 28.0;
    /** Nombre d'entités qu'elle traverse avant de se planter. */
    public static final int PERCE = 5;
    /** Dégâts par entité traversée, appliqués via {@link VolcanCoup}. */
    public static final float DEGATS = 11.0f;

    /**
     * Yaw and pitch are synced only for client rendering and the trail. The server moves along
     * sens.
     */
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(LanceObsidienneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(LanceObsidienneEntity.class, EntityDataSerializers.FLOAT);

    private UUID lanceur;
    /**
     * Not saved: a reloaded lance keeps ZERO, does not move, and plants once parcouru reaches
     * range.
     */
    private Vec3 sens = Vec3.ZERO;
    /**
     * Counts nominal speed per tick, not actual distance. 28 / 1.55 gives a plant on the 20th tick
     * if nothing stops it earlier.
     */
    private double parcouru;
    /** Entités traversées jusqu'ici — le plafond est {@link #PERCE}. */
    private int percees;
    /** Entités déjà traversées : une lance qui les balaie toutes sans les repasser. */
    private final Set<Integer> touches = new HashSet<>();

    public LanceObsidienneEntity(EntityType<? extends LanceObsidienneEntity> type, Level niveau) {
        super(type, niveau);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Lâche une lance depuis les yeux du joueur, dans la direction de son regard,
     * avec un bruit de lancer et de pierre lourde.
     */
    public static void tirer(ServerLevel niveau, ServerPlayer joueur) {
        Vec3 regard = joueur.getLookAngle().normalize();
        LanceObsidienneEntity lance = new LanceObsidienneEntity(ModRegistry.LANCE_OBSIDIENNE.get(), niveau);
        // Starts 1.1 blocks ahead of the eyes along the look direction.
        Vec3 depart = joueur.getEyePosition().add(regard.scale(1.1));
        lance.setPos(depart);
        lance.sens = regard;
        lance.lanceur = joueur.getUUID();
        float yaw = joueur.getYRot();
        float pitch = joueur.getXRot();
        lance.entityData.set(YAW, yaw);
        lance.entityData.set(PITCH, pitch);
        // Aligne aussi la rotation de l'entité sur le yaw/pitch dès la création.
        lance.setYRot(yaw);
        lance.setXRot(pitch);
        niveau.addFreshEntity(lance);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0f, 0.55f);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.DEEPSLATE_STEP, SoundSource.PLAYERS, 1.2f, 0.5f);
    }

    /** Cap d'origine (degrés), sert au rendu client. */
    public float cap() { return entityData.get(YAW); }

    /** Élargit la zone de culling pour que la lance soit rendue dès qu'elle est visible. */
    @Override
    public AABB getBoundingBoxForCulling() { return getBoundingBox().inflate(3.5); }

    /** Pente d'origine (degrés), sert au rendu client. */
    public float pente() { return entityData.get(PITCH); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(YAW, 0f);
        builder.define(PITCH, 0f);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            float yaw = cap() * Mth.DEG_TO_RAD;
            float pitch = pente() * Mth.DEG_TO_RAD;
            // Same convention as the player look: yaw 0, pitch 0 gives (0,0,1). Particles are
            // offset backwards along it.
            double dx = -Mth.sin(yaw) * Mth.cos(pitch);
            double dy = -Mth.sin(pitch);
            double dz = Mth.cos(yaw) * Mth.cos(pitch);
            // Traînée de flammes et de fumée derrière la lance.
            for (int i = 0; i < 2; i++) {
                double recul = random.nextDouble() * 1.5;
                this.level().addParticle(ParticleTypes.SMALL_FLAME,
                        this.getX() - dx * recul, this.getY() - dy * recul, this.getZ() - dz * recul, 0.0, 0.01, 0.0);
            }
            this.level().addParticle(ParticleTypes.SMOKE, this.getX() - dx, this.getY() - dy, this.getZ() - dz, 0.0, 0.02, 0.0);
            return;
        }
        if (!(this.level() instanceof ServerLevel niveau)) return;
        // Limits are checked at the start of the next tick, so planting happens one tick after
        // range or the fifth hit.
        if (parcouru >= PORTEE || percees >= PERCE) {
            planter(niveau, this.position());
            return;
        }
        Vec3 prochain = this.position().add(sens.scale(VITESSE));
        // Collision shapes only, fluids ignored. The spike is planted at the exact hit point.
        BlockHitResult impact = niveau.clip(new ClipContext(this.position(), prochain,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (impact.getType() == HitResult.Type.BLOCK) {
            planter(niveau, impact.getLocation());
            return;
        }
        ServerPlayer joueur = VolcanCoup.joueur(niveau, lanceur);
        // Box covers the whole segment moved this tick, widened by 0.45, so a fast lance cannot
        // skip entities between ticks.
        AABB zone = new AABB(this.position(), prochain).inflate(0.45);
        for (LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
            // add returns false for an id already hit. If the thrower is offline (null), no one is
            // excluded as thrower.
            if (cible == joueur || !touches.add(cible.getId())) continue;
            VolcanCoup.frapper(niveau, joueur, cible, DEGATS, 60, sens.scale(0.35));
            percees++;
            if (joueur != null) TetrasomieProgressionHelper.grantElementXp(joueur, 28.0, "terre");
            niveau.playSound(null, cible.blockPosition(), SoundEvents.DEEPSLATE_HIT, SoundSource.PLAYERS, 0.9f, 0.7f);
            if (percees >= PERCE) break;
        }
        this.setPos(prochain);
        parcouru += VITESSE;
    }

    /** Plante un pic d'obsidienne au point donné, puis disparaît. */
    private void planter(ServerLevel niveau, Vec3 point) {
        ServerPlayer joueur = VolcanCoup.joueur(niveau, lanceur);
        PicObsidienneEntity.planter(niveau, joueur, point);
        discard();
    }

    /**
     * Nothing is persisted. After a reload the thrower and direction are lost.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}

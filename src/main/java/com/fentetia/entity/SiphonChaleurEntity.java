/*
 * Spawned on a living target by ouvrir, this server-driven entity sticks to that target, pulls
 * every living entity inside its radius toward its centre, and on each tenth tick damages them
 * through VolcanCoup.frapper, slows them, grants earth XP and heals the caster. The radius comes
 * from rayon, which the client tick also uses to place lava particles. The client only draws
 * particles and returns, so all movement, damage and healing run on the server. Target id, damage
 * bonus and source id are synced, while the caster UUID stays on the server.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.VolcanCoup;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Un siphon de chaleur maintenu qui s'accroche à sa cible. Lave pure : dégâts continus, lave qui jaillit du sol, attraction vers le centre, et chaque morsure soigne le lanceur. */
public class SiphonChaleurEntity extends Entity {
    /**
     * Lifetime in ticks; damage ticks fall on multiples of 10, so tick 70 both bites and discards.
     */
    public static final int DUREE = 70;
    public static final float RAYON_MAX = 2.4f;

    /**
     * Network id of the followed entity; -1 until ouvrir sets it.
     */
    private static final EntityDataAccessor<Integer> CIBLE =
            SynchedEntityData.defineId(SiphonChaleurEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> BONUS =
            SynchedEntityData.defineId(SiphonChaleurEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> SOURCE =
            SynchedEntityData.defineId(SiphonChaleurEntity.class, EntityDataSerializers.INT);

    /**
     * Resolved to a player each tick through VolcanCoup.joueur; when that yields null, no healing
     * or XP is granted.
     */
    private UUID lanceurId;

    public SiphonChaleurEntity(EntityType<? extends SiphonChaleurEntity> type, Level niveau) {
        super(type, niveau);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Ouvre le trait sur la cible. */
    public static void ouvrir(ServerLevel niveau, ServerPlayer joueur, LivingEntity cible, float bonus) {
        SiphonChaleurEntity trait = new SiphonChaleurEntity(ModRegistry.SIPHON_CHALEUR.get(), niveau);
        trait.setPos(cible.getX(), cible.getY(), cible.getZ());
        trait.lanceurId = joueur.getUUID();
        trait.entityData.set(CIBLE, cible.getId());
        trait.entityData.set(BONUS, bonus);
        trait.entityData.set(SOURCE, joueur.getId());
        niveau.addFreshEntity(trait);
        niveau.playSound(null, cible.blockPosition(), SoundEvents.LAVA_AMBIENT, SoundSource.PLAYERS, 1.0f, 0.6f);
        niveau.playSound(null, cible.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.7f, 0.5f);
    }

    public float bonus() { return entityData.get(BONUS); }
    public int source() { return entityData.get(SOURCE); }
    public int cible() { return entityData.get(CIBLE); }

    /** Profil temporel partagé avec le rendu : croissance, plateau à RAYON_MAX, puis effondrement. */
    public float rayon(float partiel) {
        // Example: tick 7 gives progres 0.1, radius 0.25 + 0.286 × 2.15 ≈ 0.86; ticks 24.5 to 52.5
        // hold 2.4; tick 63 gives fin 0.6, radius 0.96.
        float progres = (tickCount + partiel) / (float) DUREE;
        if (progres <= 0.35f) {
            return 0.25f + (progres / 0.35f) * (RAYON_MAX - 0.25f);
        }
        if (progres >= 0.75f) {
            float fin = (progres - 0.75f) / 0.25f;
            return RAYON_MAX * (1f - fin);
        }
        return RAYON_MAX;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CIBLE, -1);
        builder.define(BONUS, 1f);
        builder.define(SOURCE, -1);
    }

    @Override
    public void tick() {
        super.tick();
        // Floored at 0.2 so the zone and particles keep a minimum size while rayon collapses
        // toward zero.
        float rayon = Math.max(0.2f, rayon(0f));
        if (level().isClientSide()) {
            // Rendu lourd : la lave jaillit du sol et bouillonne.
            for (int i = 0; i < 5; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double frac = random.nextDouble();
                // Raising frac to the power 1.2 skews points toward the centre; higher points sit
                // farther out, forming a widening cone.
                double r = 0.1 + Math.pow(frac, 1.2) * rayon;
                level().addParticle(ParticleTypes.LAVA,
                        getX() + Math.cos(angle) * r, getY() + frac * rayon * 0.7,
                        getZ() + Math.sin(angle) * r,
                        -Math.sin(angle) * 0.04, 0.04, Math.cos(angle) * 0.04);
            }
            return;
        }
        if (!(level() instanceof ServerLevel niveau)) return;
        Entity brute = niveau.getEntity(entityData.get(CIBLE));
        // A dead or missing target leaves the siphon where it last was until it expires.
        if (brute instanceof LivingEntity cible && cible.isAlive()) {
            setPos(cible.getX(), cible.getY(), cible.getZ());
        }
        ServerPlayer joueur = VolcanCoup.joueur(niveau, lanceurId);
        // Half-widths are rayon + 0.4 horizontally and 2.2 vertically around the current position.
        AABB zone = new AABB(position(), position()).inflate(rayon + 0.4, 2.2, rayon + 0.4);
        boolean degats = tickCount % 10 == 0;
        for (LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
            if (cible == joueur) continue;
            Vec3 vers = position().subtract(cible.position());
            // Skips entities already at the centre, where normalizing a near-zero vector would be
            // meaningless.
            if (vers.lengthSqr() > 1e-4) {
                // Adds a 0.12 pull plus 0.04 lift to existing motion; hurtMarked makes the server
                // push the new velocity to clients.
                cible.setDeltaMovement(cible.getDeltaMovement().add(vers.normalize().scale(0.12)).add(0, 0.04, 0));
                cible.hurtMarked = true;
            }
            if (degats) {
                // Example: bonus 1.5 deals 5.25 per bite.
                VolcanCoup.frapper(niveau, joueur, cible, 3.5f * bonus(), 50, null);
                cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 1, false, true, true));
                if (joueur != null) TetrasomieProgressionHelper.grantElementXp(joueur, 8.0, "terre");
            }
        }
        // La soif : chaque morsure rend un peu de vie au lanceur.
        if (joueur != null && degats) {
            // Runs once per damage tick whether or not any entity was hit, healing 1.2 × bonus.
            joueur.heal(1.2f * bonus());
        }
        if (tickCount >= DUREE) {
            niveau.playSound(null, blockPosition(), SoundEvents.LAVA_EXTINGUISH, SoundSource.PLAYERS, 0.8f, 0.7f);
            discard();
        }
    }

    /**
     * Nothing is read or written, so target, bonus and caster are not stored with the entity.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}

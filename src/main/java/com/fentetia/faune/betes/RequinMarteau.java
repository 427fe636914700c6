/*
 * Runs a water mob that hunts with a hand-written phase machine in place of vanilla goals. It
 * patrols just above the ocean floor and smells blood or spots bottom prey. It then stalks the
 * prey, climbs over it, dives to pin it and turns away before hunting again. Each server AI step,
 * penser() picks the phase and sets a wanted heading (capVise) and depth (profondeurVisee);
 * travel() then turns these into motion, except while pinning, when plongee() takes over. The
 * synced COUP byte carries the strike strength to clients, which smooth it for animation.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ButinMarteau;
import com.fentetia.faune.butin.ButinOrque;
import com.fentetia.faune.butin.ButinRequin;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RequinMarteau extends WaterAnimal {
    /**
     * Strike strength from 0 to 10, written only on the server in aiStep and read on the client as
     * COUP / 10.
     */
    private static final EntityDataAccessor<Byte> COUP =
            SynchedEntityData.defineId(RequinMarteau.class, EntityDataSerializers.BYTE);

    /**
     * Phase values; any value not matched in a switch falls to the patrol (FOND) branch.
     */
    private static final byte FOND = 0, TRAQUE = 1, PLONGEON = 2, CLOUAGE = 3, VIRAGE = 4;
    /**
     * PORTEE_SANG limits blood scent and is the distance past which a target is dropped;
     * PORTEE_FOND limits bottom prey and re-engaging after a turn.
     */
    private static final double PORTEE_FOND = 28, PORTEE_SANG = 36;

    private final AnimationNage animation = new AnimationNage(0.15F, 0.22F);
    private final AnimationNage.Canal coupLisse = new AnimationNage.Canal(0.5F, 0.18F);

    private byte phase = FOND;
    /**
     * etape counts ticks inside a phase, reposCoup is the strike cooldown, memoireEau is the
     * number of ticks the mob keeps swimming after leaving water, prochainCap counts down to the
     * next random heading and chasseDepuis counts stalking ticks.
     */
    private int etape, reposCoup, memoireEau, prochainCap = 15, chasseDepuis;
    private boolean frappe;
    /**
     * Side sign, +1 or -1, drawn at random on engaging and on the turn after a strike.
     */
    private int cote = 1;
    private float capVise;
    /**
     * NaN means no depth chosen yet; travel() and patrouille() both test for it.
     */
    private double profondeurVisee;
    private LivingEntity cible;

    public RequinMarteau(EntityType<? extends RequinMarteau> type, Level niveau) {
        super(type, niveau);
        profondeurVisee = Double.NaN;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 95.0D)
                .add(Attributes.MOVEMENT_SPEED, 1.4D)
                .add(Attributes.ATTACK_DAMAGE, 15.0D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.FOLLOW_RANGE, PORTEE_SANG)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85D);
    }

    public AnimationNage animation() {
        return animation;
    }

    public float coup(float partiel) {
        return coupLisse.valeur(partiel);
    }

    /** 1 au ras du fond, 0 dès qu'il nage nettement au-dessus. */
    public float balayage() {
        // Linear between 2.4 and 6.5 blocks above the floor heightmap; for example, a distance of
        // 4.45 gives (6.5 - 4.45) / 4.1 = 0.5.
        double dist = getY() - plancher();
        if (dist <= 2.4) return 1.0F;
        if (dist >= 6.5) return 0.0F;
        return (float) ((6.5 - dist) / 4.1);
    }

    @Override
    public int getMaxHeadYRot() {
        return 150;
    }

    @Override
    public int getMaxAirSupply() {
        return 4800;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(COUP, (byte) 0);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Client only: animation steps each tick and the smoothed channel is aimed at the
            // synced strength, so COUP 10 gives a target of 1.0.
            animation.avancer(this);
            coupLisse.vers(entityData.get(COUP) / 10.0F);
        }
    }

    @Override
    public void aiStep() {
        // Swimming movement holds for 12 ticks after the mob leaves water, so a short breach does
        // not hand it straight to vanilla travel.
        if (isInWater()) memoireEau = 12;
        else if (memoireEau > 0) memoireEau--;

        if (!level().isClientSide) {
            if (reposCoup > 0) reposCoup--;
            byte rabattu = entityData.get(COUP);
            // During dive and pin the strength climbs by 3 per step, capped at 10 (0, 3, 6, 9,
            // 10); otherwise it drops by 1 per step, so a full value fades in 10 steps.
            if (phase == PLONGEON || phase == CLOUAGE) entityData.set(COUP, (byte) Math.min(10, rabattu + 3));
            else if (rabattu > 0) entityData.set(COUP, (byte) (rabattu - 1));
            if (isEffectiveAi()) {
                penser();
                etincelles();
            }
        }
        super.aiStep();
        // Body and head are locked to the yaw that appliquerCap steers, so the model always faces
        // the way it swims.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 demande) {
        // When ButinOrque.intercepte returns true, this tick's movement is skipped entirely.
        if (ButinOrque.intercepte(this)) return;
        // Clients without control, and a mob out of water once its memory has run out, fall back
        // to vanilla movement.
        if (!isEffectiveAi() || !nage()) {
            super.travel(demande);
            return;
        }
        if (phase == CLOUAGE) {
            plongee();
            return;
        }
        float cap = getYRot() * Mth.DEG_TO_RAD;
        double vitesse = getAttributeValue(Attributes.MOVEMENT_SPEED);
        double allure = switch (phase) {
            case TRAQUE, PLONGEON -> 0.24;
            case VIRAGE -> 0.24;
            default -> 0.15;
        };
        // Speeds scale with the movement attribute over its base of 1.4, so the base value leaves
        // them as written and 2.8 would double them.
        allure *= vitesse / 1.4;
        if (Double.isNaN(profondeurVisee)) profondeurVisee = getY();
        // Vertical speed is 0.16 times the depth error, capped at ±0.22: one block under the
        // target gives 0.16 upward, two blocks gives 0.32, cut to 0.22.
        double montee = Mth.clamp((profondeurVisee - getY()) * 0.16, -0.22, 0.22);
        // The player's movement input is ignored; the horizontal direction comes from yaw, where
        // (-sin, cos) is forward.
        setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
        move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation(false);
    }

    /** Le clouage : le requin pique vers le bas en glissant vers sa cible. */
    private void plongee() {
        double vx = 0, vz = 0;
        if (cible != null && !interdit(cible)) {
            double dx = cible.getX() - getX(), dz = cible.getZ() - getZ();
            double h = Math.sqrt(dx * dx + dz * dz);
            // Below 0.05 blocks horizontally the glide stays zero, which avoids dividing by a
            // near-zero length; otherwise it slides toward the target at 0.42 while sinking at
            // 0.55.
            if (h > 0.05) {
                vx = dx / h * 0.42;
                vz = dz / h * 0.42;
            }
        }
        setDeltaMovement(vx, -0.55, vz);
        move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation(false);
    }

    private boolean nage() {
        return isInWater() || memoireEau > 0;
    }

    private void penser() {
        // Distance is compared squared (36² = 1296). Only stalking and diving fall back to patrol
        // here; pinning and turning finish on their own, and virage() handles a null target.
        if (cible != null && (interdit(cible) || !cible.isAlive() || cible.distanceToSqr(this) > PORTEE_SANG * PORTEE_SANG)) {
            cible = null;
            if (phase == TRAQUE || phase == PLONGEON) phase = FOND;
        }
        switch (phase) {
            case TRAQUE -> traquer();
            case PLONGEON -> plongeon();
            case CLOUAGE -> coup();
            case VIRAGE -> virage();
            default -> patrouille();
        }
    }

    /** Le fond : il glisse au ras du sol, change de cap par moments, et guette l'odeur du sang. */
    private void patrouille() {
        // capVise starts at 0, so on the first patrol tick the current yaw is kept instead of
        // swinging toward 0.
        if (Double.isNaN(profondeurVisee)) capVise = getYRot();
        if (tickCount % 10 == 0) {
            // Every 10 ticks the depth is reset to 1.15 blocks above the floor plus 0, 0.22, 0.44
            // or 0.66 chosen by id, which staggers several sharks in height.
            profondeurVisee = plancher() + 1.15 + (getId() % 4) * 0.22;
        }
        // Every 40 to 89 ticks the mob picks a new heading within ±40° of its current one and a
        // new depth 1.15 to 2.0 above the floor.
        if (--prochainCap <= 0) {
            prochainCap = 40 + random.nextInt(50);
            capVise = getYRot() + (random.nextFloat() - 0.5F) * 80;
            profondeurVisee = plancher() + 1.15 + random.nextDouble() * 0.85;
        }
        appliquerCap(4.5F);
        if (tickCount % 12 == 0) chercher();
    }

    private void chercher() {
        // Blood is checked first and always wins over bottom prey, even when the bottom prey is
        // closer.
        LivingEntity sang = plusProche(PORTEE_SANG, this::sentLeSang);
        if (sang != null) {
            engager(sang);
            return;
        }
        LivingEntity proie = plusProche(PORTEE_FOND, this::estProieDeFond);
        if (proie != null) engager(proie);
    }

    /**
     * reposCoup is not reset here, so a cooldown from an earlier strike still delays the next
     * dive.
     */
    private void engager(LivingEntity proie) {
        if (interdit(proie)) return;
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) return;
        cible = proie;
        phase = TRAQUE;
        etape = 0;
        chasseDepuis = 0;
        cote = random.nextBoolean() ? 1 : -1;
    }

    private void traquer() {
        LivingEntity proie = cible;
        if (proie == null || interdit(proie)) {
            phase = FOND;
            return;
        }
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            cible = null;
            phase = FOND;
            return;
        }
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) {
            cible = null;
            phase = FOND;
            return;
        }
        // While chasing a non-player, any valid player within 4 blocks becomes the target instead.
        if (!(proie instanceof Player)) {
            Player intrus = joueurDans(4.0);
            if (intrus != null) {
                cible = intrus;
                proie = intrus;
            }
        }
        // After 220 stalking ticks it gives up only if the prey is still over 10 blocks away;
        // closer than that, the chase goes on.
        if (++chasseDepuis > 220 && distanceTo(proie) > 10) {
            cible = null;
            phase = FOND;
            return;
        }
        capVise = capVers(proie.getX(), proie.getZ());
        // Depth follows the prey 0.4 below its feet but stays 1.05 to 4.0 above the floor: with
        // the floor at 60 and the prey at 70, 69.6 is clamped to 64.0.
        profondeurVisee = Mth.clamp(proie.getY() - 0.4, plancher() + 1.05, plancher() + 4.0);
        appliquerCap(12.0F);

        // A dive starts only with no cooldown left, under 3.2 blocks horizontally and under 6 in
        // full distance.
        if (reposCoup <= 0 && distanceHorizontale(proie) < 3.2 && distanceTo(proie) < 6.0) {
            phase = PLONGEON;
            etape = 0;
            frappe = false;
        }
    }

    private void plongeon() {
        LivingEntity proie = cible;
        if (proie == null || interdit(proie) || !proie.isAlive()) {
            phase = FOND;
            return;
        }
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            cible = null;
            phase = FOND;
            return;
        }
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) {
            cible = null;
            phase = FOND;
            return;
        }
        capVise = capVers(proie.getX(), proie.getZ());
        // Aiming 1.35 above the prey carries the shark on top of it before it drops.
        profondeurVisee = proie.getY() + 1.35;
        appliquerCap(14.0F);

        boolean auDessus = distanceHorizontale(proie) < 1.7 && getY() > proie.getY() + 0.35;
        // Because || short-circuits, etape only counts on ticks when the mob is not yet above the
        // prey. The dive ends on being above or after 27 counted ticks. Close enough, it pins with
        // a 160-tick cooldown; otherwise it returns to stalking with no cooldown set.
        if (auDessus || ++etape > 26) {
            if (distanceTo(proie) < 4.2) {
                phase = CLOUAGE;
                etape = 0;
                frappe = false;
                reposCoup = 160;
            } else {
                phase = TRAQUE;
                etape = 0;
            }
        }
    }

    /** Le clouage : un seul coup, puis le requin fait demi-tour. */
    private void coup() {
        // Trace: etape is 0 and 1 on the first two ticks, so the single hit lands on the third.
        // The flag stops any repeat, and the phase ends when etape passes 6, seven ticks in all.
        if (!frappe && etape >= 2) {
            frapper();
            frappe = true;
        }
        if (++etape > 6) {
            phase = VIRAGE;
            etape = 0;
            cote = random.nextBoolean() ? 1 : -1;
            // The new heading is nearly reversed, 175° toward a random side.
            capVise = getYRot() + 175.0F * cote;
        }
    }

    private void frapper() {
        LivingEntity proie = cible;
        if (proie == null || !proie.isAlive() || interdit(proie) || distanceTo(proie) > 4.6) return;
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) return;

        // Two hits: 10 first, then, if the prey lives, 15 after invulnerableTime is cleared so the
        // hurt cooldown does not swallow it. hurtMarked sends the downward shove to the client.
        proie.hurt(damageSources().mobAttack(this), 10.0F);
        if (proie.isAlive() && !interdit(proie)) {
            proie.setDeltaMovement(proie.getDeltaMovement().x * 0.2, -0.9, proie.getDeltaMovement().z * 0.2);
            proie.hurtMarked = true;
            proie.hasImpulse = true;
            // Only prey within 2.6 blocks of the ocean floor gets the pin effects. An early return
            // inside this block skips both the second hit and the sound.
            if (presDuFond(proie, 2.6)) {
                // Proie plaquée au fond : effet d'épingle, ralentissement et nuage de sable.
                if (proie instanceof Player autreJoueur && (autreJoueur.isCreative() || autreJoueur.isSpectator())) return;
                if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) return;
                proie.addEffect(new MobEffectInstance(ButinMarteau.EPINGLE, 35, 0));
                // Slowness at amplifier 4 for 35 ticks, the same duration as the pin effect.
                proie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 35, 4));
                sable(proie);
            }
            if (proie.isAlive() && !interdit(proie)) {
                proie.invulnerableTime = 0;
                proie.hurt(damageSources().mobAttack(this), 15.0F);
            }
            playSound(SoundEvents.PHANTOM_BITE, 1.0F, 0.5F);
        }
    }

    private void virage() {
        // Turning at 16° per tick, the 175° reversal takes 11 ticks of the 19 the turn lasts.
        profondeurVisee = plancher() + 1.4;
        appliquerCap(16.0F);
        if (++etape > 18) {
            // After the turn it hunts the same target again only if that target is within 28
            // blocks; otherwise it forgets it.
            if (cible != null && cible.isAlive() && !interdit(cible) && distanceToSqr(cible) < PORTEE_FOND * PORTEE_FOND) {
                phase = TRAQUE;
                chasseDepuis = 0;
            } else {
                cible = null;
                phase = FOND;
            }
            etape = 0;
        }
    }

    private void etincelles() {
        // Sparks appear only while patrolling within about 3.4 blocks of the floor (balayage ≥
        // 0.75), every 14 ticks.
        if (phase != FOND || balayage() < 0.75F || tickCount % 14 != 0) return;
        if (level() instanceof ServerLevel serveur) {
            float cap = getYRot() * Mth.DEG_TO_RAD;
            // The point 2.4 blocks along (-sin, cos) is ahead of the mob, where the head sweeps
            // the floor.
            double x = getX() - Mth.sin(cap) * 2.4;
            double z = getZ() + Mth.cos(cap) * 2.4;
            serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, getY() + 0.35, z, 2, 0.55, 0.08, 0.55, 0.01);
        }
    }

    /** Le choc soulève un nuage du bloc sous la proie, ou de sable s'il n'est pas plein. */
    private void sable(LivingEntity proie) {
        if (!(level() instanceof ServerLevel serveur)) return;
        BlockPos dessous = proie.blockPosition().below();
        BlockState sol = level().getBlockState(dessous);
        // A block under the prey that is not a full render block, such as water or a plant, is
        // replaced by sand for the particles.
        if (!sol.isSolidRender(level(), dessous)) sol = Blocks.SAND.defaultBlockState();
        serveur.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sol),
                proie.getX(), proie.getY() + 0.15, proie.getZ(), 16, 0.55, 0.12, 0.55, 0.07);
    }

    private boolean sentLeSang(LivingEntity vivant) {
        if (interdit(vivant)) return false;
        if (vivant instanceof RequinMarteau || vivant instanceof RequinBlanc) return false;
        if (vivant.hasEffect(ButinRequin.SAIGNEMENT)) return true;
        if (vivant.getHealth() < vivant.getMaxHealth() * 0.75F) return true;
        // A creature counts as bleeding if it has the bleed effect, is below 75% health, or was
        // just hurt while in water or while a player.
        return vivant.hurtTime > 0 && (vivant.isInWater() || vivant instanceof Player);
    }

    private boolean estProieDeFond(LivingEntity vivant) {
        if (interdit(vivant) || vivant instanceof Player) return false;
        if (vivant instanceof RequinMarteau || vivant instanceof RequinBlanc) return false;
        boolean crustace = vivant instanceof Crabe || vivant instanceof Homard || vivant instanceof Crevette;
        // Crustaceans count even out of water; every other kind of prey must be in water.
        if (!vivant.isInWater() && !crustace) return false;
        return vivant instanceof Raie || crustace
                || vivant instanceof Squid
                || vivant instanceof Cod
                || vivant instanceof Salmon
                || vivant instanceof TropicalFish
                || vivant instanceof Pufferfish;
    }

    private LivingEntity plusProche(double rayon, Predicate<LivingEntity> filtre) {
        // The box reaches rayon sideways but only 12 blocks up and down. The best distance starts
        // at rayon², so only entities strictly inside that sphere qualify, and on a tie the first
        // one found is kept.
        AABB zone = getBoundingBox().inflate(rayon, 12, rayon);
        LivingEntity meilleur = null;
        double mieux = rayon * rayon;
        for (LivingEntity vivant : level().getEntitiesOfClass(LivingEntity.class, zone,
                v -> v != this && v.isAlive() && filtre.test(v))) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(vivant)) continue;
            if (vivant instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) continue;
            double distance = vivant.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                meilleur = vivant;
            }
        }
        return meilleur;
    }

    private Player joueurDans(double rayon) {
        Player meilleur = null;
        double mieux = rayon * rayon;
        for (Player joueur : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(rayon), LivingEntity::isAlive)) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(joueur)) continue;
            if (joueur.isCreative() || joueur.isSpectator()) continue;
            double distance = joueur.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                meilleur = joueur;
            }
        }
        return meilleur;
    }

    private boolean presDuFond(Entity entite, double marge) {
        int fond = level().getHeight(Heightmap.Types.OCEAN_FLOOR,
                entite.getBlockX(), entite.getBlockZ());
        // Heightmap height is the first Y above the floor blocks, so a creature resting on the
        // floor measures about 0.
        return entite.getY() - fond < marge;
    }

    private int plancher() {
        return level().getHeight(Heightmap.Types.OCEAN_FLOOR,
                getBlockX(), getBlockZ());
    }

    private double distanceHorizontale(Entity autre) {
        double dx = autre.getX() - getX();
        double dz = autre.getZ() - getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private float capVers(double x, double z) {
        // atan2 gives the angle from +X; taking away 90 turns it into game yaw, where 0 faces +Z.
        // A target straight along +Z gives 90 - 90 = 0, and one along +X gives -90.
        return (float) (Mth.atan2(z - getZ(), x - getX()) * Mth.RAD_TO_DEG) - 90.0F;
    }

    private void appliquerCap(float vitesse) {
        // wrapDegrees gives the shortest signed gap, -180 to 180. With capVise 350 and yaw 10 the
        // gap is -20, which patrol limits to -4.5 this tick.
        float ecart = Mth.wrapDegrees(capVise - getYRot());
        setYRot(getYRot() + Mth.clamp(ecart, -vitesse, vitesse));
    }

    private boolean interdit(Entity entite) {
        // Null counts as excluded, so every caller gets a null check for free.
        if (entite == null) return true;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite)) return true;
        return entite instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator());
    }

    @Override
    public void push(Entity entite) {
        if (interdit(entite)) return;
        super.push(entite);
    }

    @Override
    protected void doPush(Entity entite) {
        if (interdit(entite)) return;
        super.doPush(entite);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Server-side payback: any living attacker that is neither a hammerhead nor excluded
        // becomes the target with the cooldown cleared, even in the middle of a pin or a turn.
        boolean touche = super.hurt(source, amount);
        if (touche && !level().isClientSide && source.getEntity() instanceof LivingEntity vivant) {
            if (interdit(vivant)) return touche;
            if (vivant instanceof RequinMarteau) return touche;
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(vivant)) return touche;
            if (vivant instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return touche;
            reposCoup = 0;
            engager(vivant);
        }
        return touche;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.DOLPHIN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.DOLPHIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.DOLPHIN_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch ranges from 0.62 up to just under 0.70.
        return 0.62F + random.nextFloat() * 0.08F;
    }

}

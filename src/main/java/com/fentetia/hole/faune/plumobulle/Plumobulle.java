package com.fentetia.hole.faune.plumobulle;

import com.fentetia.hole.ile.IleAbysse;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Plumobulle — grande créature volante sans gravité. Près d'une {@link IleAbysse}, elle se
 * balade dans une bande de vol autour de son centre ; ailleurs, autour de son point de départ.
 *
 * Les baies lumineuses la mettent en amour ; elle suit aussi le joueur qui en tient. Deux
 * adultes en amour se rejoignent et se reproduisent ; le petit suit un adulte proche.
 *
 * Le vol est piloté à cap et pente lissés, avec évitement des obstacles.
 */
public class Plumobulle extends Animal {
    /**
     * Synced so that clients read the same per-entity phase. It is drawn at spawn or birth and
     * saved as "Phase".
     */
    private static final EntityDataAccessor<Float> PHASE =
            SynchedEntityData.defineId(Plumobulle.class, EntityDataSerializers.FLOAT);

    // Bande de vol autour de l'île : rayon et altitude.
    public static final double RAYON_MIN = 65.0, RAYON_MAX = 175.0;
    /**
     * These are absolute Y values. Goals are drawn between -18 and 45, and bloque rejects points
     * more than 4 outside the band.
     */
    public static final int ALT_MIN = -22 , ALT_MAX = 49;

    // Bornes de la vitesse de croisière tirée à chaque nouveau but.
    private static final double VITESSE_MIN = 0.150;
    private static final double VITESSE_MAX = 0.230;
    public static final float VITESSE_ANIM = 0.19F;

    /**
     * At 0.03 rad per tick, a half turn takes about 105 ticks.
     */
    private static final double VIRAGE = 0.03; // rad/tick — ~1,7°/tick

    private static final double VIRAGE_EVITE = 0.075; // virage d'évitement, ~4°/tick

    // Animations client.
    public float animAiles;
    public float animQueue;
    public float animVitesse;
    public float animAge = -1F;

    // Centre de la balade : celui de l'île, sinon le point de départ.
    private double centreX, centreZ;
    // Altitude de départ, utilisée hors de l'île.
    private double altMaison;
    /**
     * Once set away from the island, the centre and altMaison stay fixed. They are saved with the
     * entity.
     */
    private boolean centreDefini;

    @Nullable
    private Vec3 but;
    private int butAge;

    // Vitesse de croisière voulue, retirée à chaque nouveau but.
    private double vitesseVoulue = 0.18;
    /**
     * evite counts the remaining ticks of forced turning; sensEvite is +1 or -1.
     */
    private int evite, sensEvite = 1;

    public Plumobulle(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        // travel() adds neither gravity nor friction, so the velocity set by piloter holds as it
        // is.
        setNoGravity(true);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 80D)
                .add(Attributes.FLYING_SPEED, 0.2D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.FOLLOW_RANGE, 32D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(PHASE, 0F);
    }

    public float phase() {
        return entityData.get(PHASE);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance d, MobSpawnType t, @Nullable SpawnGroupData g) {
        // Phase aléatoire tirée à l'apparition.
        entityData.set(PHASE, random.nextFloat() * (float) (Math.PI * 2));
        return super.finalizeSpawn(level, d, t, g);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.GLOW_BERRIES);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob autre) {
        Plumobulle petit = Plumobulles.TYPE.get().create(level);
        if (petit != null) {
            // getBreedOffspring returns null when create fails.
            petit.entityData.set(PHASE, random.nextFloat() * (float) (Math.PI * 2)); // enfant : phase neuve
        }
        return petit;
    }

    @Override
    public float getAgeScale() {
        return isBaby() ? 0.4F : 1.0F;
    }

    @Override
    public void setInLove(@Nullable Player joueur) {
        super.setInLove(joueur);
        // Called after super so that 1800 ticks (90 s) replaces the default love time.
        setInLoveTime(1_800);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource src) {
        // Jamais blessé par l'étouffement dans un bloc.
        return src.is(DamageTypes.IN_WALL) || super.isInvulnerableTo(src);
    }

    // --- locomotion ---

    @Override
    public void travel(Vec3 entree) {
        // La vitesse est entièrement pilotée par l'IA : on se contente de la suivre, sans
        // friction ni gravité.
        if (isControlledByLocalInstance()) {
            // Only the side that controls the entity moves it. Velocity is not changed here.
            move(MoverType.SELF, getDeltaMovement());
        }
        calculateEntityAnimation(false);
    }

    // --- IA de vol (serveur) ---

    @Nullable
    private IleAbysse trou() {
        IleAbysse ile = IleAbysse.actuelle();
        // The island counts only within 295 blocks horizontally. Squared distances are compared,
        // so no square root is needed.
        return ile != null && Mth.square(getX() - ile.cx) + Mth.square(getZ() - ile.cz)
                < Mth.square(295.0) ? ile : null;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        IleAbysse ile = trou();
        // Near the island the centre follows the island every tick. centreDefini is not set, so
        // after leaving, the current position becomes the centre.
        if (ile != null) {
            centreX = ile.cx;
            centreZ = ile.cz;
        } else if (!centreDefini) {
            // Hors de l'île : le point de départ devient le centre.
            centreX = getX();
            centreZ = getZ();
            altMaison = getY();
            centreDefini = true;
        }

        // Priority order is love, then the player with berries, then a baby following an adult,
        // then wandering. The first step that sets vise wins.
        double vitesse = vitesseVoulue;
        Vec3 vise = null;
        double arret = 0; // distance à laquelle on ralentit devant la cible

        // 1) Amour : rejoindre le partenaire en amour le plus proche.
        if (isInLove()) {
            Plumobulle p = plusProche(64, x -> x != this && x.isInLove() && canMate(x));
            if (p != null) {
                vise = p.position();
                arret = 4;
                vitesse = 0.200;
                // Le plus petit id déclenche la naissance, pour ne pas la doubler.
                if (distanceToSqr(p) < 81 && getId() < p.getId()) {
                    spawnChildFromBreeding((ServerLevel) level(), p);
                }
            }
        }

        // 1b) Suivre le joueur proche qui tient des baies.
        if (vise == null && (isBaby() || getAge() == 0 && canFallInLove())) {
            Player j = level().getNearestPlayer(this, 24);
            if (j != null && !j.isSpectator() && (isFood(j.getMainHandItem()) || isFood(j.getOffhandItem()))) {
                // The target is 1.5 blocks above the player's eyes. Babies stop 4 blocks away and
                // adults 8.
                vise = j.getEyePosition().add(0, 1.5, 0);
                arret = isBaby() ? 4.0D : 8.0D;
                vitesse = 0.160;
            }
        }

        // 2) Le petit suit un adulte, derrière et au-dessus de lui.
        if (vise == null && isBaby()) {
            Plumobulle a = plusProche(48, x -> !x.isBaby());
            if (a != null) {
                // Aims at where the adult was about 25 ticks earlier at its current velocity, plus
                // 3 blocks up.
                vise = a.position().add(a.getDeltaMovement().scale(-25)).add(0, 3, 0);
                arret = 6;
                vitesse = 0.210;
            }
        }

        // 3) Sinon la balade vers un but lointain.
        if (vise == null) {
            // butAge advances only while wandering, so the goal does not age during pursuits.
            butAge++;
            // Nouveau but au plus tard toutes les 45 s, ou dès qu'il est atteint.
            if (but == null || butAge > 900 || but.distanceToSqr(position()) < 18 * 18) {
                nouveauBut(ile);
            }
            vise = but;
        }

        piloter(ile, vise, vitesse, arret);
    }

    private Plumobulle plusProche(double portee, Predicate<Plumobulle> filtre) {
        // Returns null when nothing matches. The filter must exclude this entity when that
        // matters.
        List<Plumobulle> l = level().getEntitiesOfClass(Plumobulle.class, getBoundingBox().inflate(portee),
                x -> x.isAlive() && filtre.test(x));
        Plumobulle meilleur = null;
        double d = Double.MAX_VALUE;
        for (Plumobulle x : l) {
            double dx = x.distanceToSqr(this);
            if (dx < d) {
                d = dx;
                meilleur = x;
            }
        }
        return meilleur;
    }

    /** Tire un nouveau but autour du centre, dans une région chargée. */
    private void nouveauBut(@Nullable IleAbysse ile) {
        butAge = 0;
        // Speed is drawn uniformly between 0.150 and 0.230.
        vitesseVoulue = VITESSE_MIN + random.nextDouble() * (VITESSE_MAX - VITESSE_MIN);
        for (int essai = 0; essai < 12; essai++) {
            double a = random.nextDouble() * (float) (Math.PI * 2);
            Vec3 c;
            if (ile != null) {
                // Autour de l'île, dans la bande de vol.
                double r = RAYON_MIN + Math.sqrt(random.nextDouble()) * (RAYON_MAX - RAYON_MIN);
                c = new Vec3(centreX + Math.cos(a) * r,
                        ALT_MIN + 4 + random.nextDouble() * (ALT_MAX - ALT_MIN - 8),
                        centreZ + Math.sin(a) * r);
                // Pas de but là où la colonne est trop pleine (st > 0,6).
                if (ile.colonne(c.x, c.z).st() > 0.6) continue;
            } else {
                // Hors de l'île : balade autour du point de départ.
                double r = 8 + random.nextDouble() * 32;
                c = new Vec3(centreX + Math.cos(a) * r,
                        altMaison - 6 + random.nextDouble() * 12,
                        centreZ + Math.sin(a) * r);
            }
            // Up to 12 tries. A goal must lie in a loaded chunk.
            if (level().hasChunkAt(BlockPos.containing(c))) {
                but = c;
                return;
            }
        }
        // Repli : au-dessus du centre.
        but = new Vec3(centreX, ile != null ? 13.5 : altMaison, centreZ);
    }

    /** Un déplacement selon (cap, pente) sur dist entrerait-il dans un obstacle ou hors de la bande ? */
    private boolean bloque(@Nullable IleAbysse ile, double cap, double pente, double dist) {
        // cap is measured from +X toward +Z, and pente from the horizontal plane.
        double c = Math.cos(pente);
        Vec3 dep = new Vec3(Math.cos(cap) * c * dist, Math.sin(pente) * dist, Math.sin(cap) * c * dist);
        Vec3 p = position().add(dep);
        // An unloaded chunk counts as blocked.
        if (!level().hasChunkAt(BlockPos.containing(p))) return true;
        // Près de l'île : colonne trop pleine (st > 0,72) ou sortie de la bande de vol.
        if (ile != null && (ile.colonne(p.x, p.z).st() > 0.72 || p.y > ALT_MAX + 4 || p.y < ALT_MIN - 4))
            return true;
        // The box is inflated by 0.5 to keep clearance from walls.
        return !level().noCollision(this, getBoundingBox().move(dep).inflate(0.5));
    }

    /**
     * Pilote vers la cible à cap et pente lissés, en absolu dans le monde.
     */
    private void piloter(@Nullable IleAbysse ile, Vec3 vise, double vitesse, double arret) {
        Vec3 v = getDeltaMovement();
        double vit = v.length();
        // When nearly stopped, the heading comes from yaw. This is the inverse of lacet = cap - 90
        // below.
        double cap = vit > 1.0E-3 ? Math.atan2(v.z, v.x) : Math.toRadians(getYRot() + 90);
        // The clamp keeps asin in its domain when rounding pushes the ratio past ±1.
        double pente = vit > 1.0E-3 ? Math.asin(Mth.clamp(v.y / vit, -1.0, 1.0)) : 0;

        Vec3 d = vise.subtract(position());
        double dh = Math.sqrt(d.x * d.x + d.z * d.z);
        double dist = d.length();
        // Within 0.5 blocks horizontally the current heading is kept, so atan2 does not jitter.
        double capVoulu = dh > 0.5 ? Math.atan2(d.z, d.x) : cap;
        // Pente bornée à ±0,35 rad (~20°).
        double penteVoulue = Mth.clamp(Math.atan2(d.y, Math.max(dh, 4)), -0.35, 0.35);

        // Virage vers le cap voulu, borné à VIRAGE par tick.
        double virage = Mth.clamp(Mth.wrapDegrees((capVoulu - cap) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD, -VIRAGE, VIRAGE);

        // Obstacle devant ? On évite d'abord sur le côté, puis par le haut ou le bas.
        double portee = 10 + vit * 50;
        // Probing runs every other tick. The range is 10 + 50×speed, so 20 blocks at speed 0.2.
        if (tickCount % 2 == 0 && (bloque(ile, cap, pente, portee * 0.5) || bloque(ile, cap, pente, portee))) {
            // Côté libre, en préférant celui du virage en cours si les deux le sont.
            double sens = 0;
            // Side offsets of 0.6 then 1.2 rad (about 34° and 69°) are probed level.
            for (double ecart : new double[]{0.6, 1.2}) {
                boolean g = bloque(ile, cap - ecart, 0, portee);
                boolean dr = bloque(ile, cap + ecart, 0, portee);
                if (!g || !dr) {
                    // sens 1 turns toward cap + ecart. If both sides are free, the side matching
                    // the current turn is chosen.
                    sens = !dr && (g || virage >= 0) ? 1 : -1;
                    break;
                }
            }
            // Both sides are blocked at both offsets.
            if (sens == 0) {
                // Cul-de-sac : tourner vers le centre en ralentissant.
                sens = Mth.wrapDegrees((Math.atan2(centreZ - getZ(), centreX - getX()) - cap) * Mth.RAD_TO_DEG) >= 0 ? 1 : -1;
                vitesse = Math.min(vitesse, 0.080);
            }
            sensEvite = (int) sens;
            // 12 ticks at 0.075 rad gives about 0.9 rad of forced turn.
            evite = 12;
            // A goal younger than 40 ticks is kept, so repeated blocks do not redraw it on every
            // probe.
            if (but != null && butAge > 40) {
                nouveauBut(ile);
            }
            // Si seule une des deux directions verticales est libre, on la prend.
            if (bloque(ile, cap, 0.3, portee * 0.5) != bloque(ile, cap, -0.3, portee * 0.5)) {
                penteVoulue = bloque(ile, cap, 0.3, portee * 0.5) ? -0.3 : 0.3;
            }
        }
        // The forced turn overrides the normal turn, even on ticks with no probe.
        if (evite > 0) {
            evite--;
            virage = sensEvite * VIRAGE_EVITE;
        }

        // Slows by 0.02 per block beyond arret, with a floor of 0.02. For example, 5 blocks beyond
        // gives 0.1.
        if (arret > 0) vitesse = Math.min(vitesse, Math.max(0.02, (dist - arret) * 0.02));

        cap += virage;
        // Each tick pitch changes by at most 0.015 rad and speed by at most 0.004.
        pente = Mth.approach((float) pente, (float) penteVoulue, 0.015f); // monte et descend lentement
        vit = Mth.approach((float) vit, (float) vitesse, 0.004f);           // accélère/décélère lentement

        double c = Math.cos(pente);
        // The vector's length equals vit.
        setDeltaMovement(Math.cos(cap) * c * vit, Math.sin(pente) * vit, Math.sin(cap) * c * vit);

        // Orientation alignée sur le cap et la pente.
        float lacet = (float) (cap * Mth.RAD_TO_DEG) - 90F;
        // Yaw, head and body get the same value, so the head never lags the body.
        setYRot(lacet);
        yHeadRot = lacet;
        yBodyRot = lacet;
        // Negated because positive xRot tilts down; 0.8 softens the visual tilt.
        setXRot((float) (-pente * Mth.RAD_TO_DEG) * 0.8f);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Particles appear on the client only, on 1 tick in 4 for an adult and 1 in 10 for a baby.
        if (level().isClientSide && random.nextInt(isBaby() ? 10 : 4) == 0) {
            // Particule lumineuse d'un côté ou de l'autre du corps, qui descend lentement.
            double cote = random.nextBoolean() ? 1 : -1;
            double a = Math.toRadians(yBodyRot);
            double s = getAgeScale();
            // The offset is 2 blocks times the age scale, so 0.8 blocks for a baby.
            double ox = -Math.cos(a) * 2.0 * cote * s;
            double oz = -Math.sin(a) * 2.0 * cote * s;
            level().addParticle(ParticleTypes.END_ROD,
                    getX() + ox, getY() + 1.6 * s + random.nextGaussian() * 0.4 * s, getZ() + oz,
                    0, -0.01, 0);
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource src) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean sol, BlockState etat, BlockPos pos) {
    }

    @Override
    public boolean onClimbable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        // Never despawns, at any distance.
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    // Sons de l'allay.
    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource src) {
        return SoundEvents.ALLAY_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ALLAY_DEATH;
    }

    // Plus fort si adulte
    @Override
    protected float getSoundVolume() {
        return isBaby() ? 1.0F : 1.8F;
    }

    // Plus grave si adulte
    @Override
    public float getVoicePitch() {
        // Adult pitch falls between 0.45 and 0.6, baby pitch between 0.9 and 1.05.
        return (isBaby() ? 0.9F : 0.45F) + random.nextFloat() * 0.15F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Phase", phase());
        tag.putBoolean("CentreDefini", centreDefini);
        tag.putDouble("CentreX", centreX);
        tag.putDouble("CentreZ", centreZ);
        tag.putDouble("AltMaison", altMaison);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(PHASE, tag.getFloat("Phase"));
        centreDefini = tag.getBoolean("CentreDefini");
        centreX = tag.getDouble("CentreX");
        centreZ = tag.getDouble("CentreZ");
        // Older data without AltMaison uses the current Y.
        altMaison = tag.contains("AltMaison") ? tag.getDouble("AltMaison") : getY();
    }
}

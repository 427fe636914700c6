package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Rubanelle — rapace volant qui alterne posées et vols de patrouille autour de
 * sa maison. Elle fond sur une proie à découvert (joueur ou petit animal), la
 * saisit, l'emporte en altitude puis la lâche.
 */
public class Rubanelle extends Monster {

    public static final int POSEE = 0;
    public static final int VOL = 1;
    public static final int PIQUE = 2;
    public static final int SAISIE = 3;

    /** Bornes de hauteur de patrouille au-dessus du sol. */
    public static final int VOL_MIN = 7;
    public static final int VOL_MAX = 16;
    /** Altitude de lâcher au-dessus du sol : LEVEE_MIN plus un tirage jusqu'à LEVEE_ALEA. */
    public static final int LEVEE_MIN = 12;
    public static final int LEVEE_ALEA = 4;

    /** Dégâts subis pendant la saisie au-delà desquels elle lâche sa proie. */
    public static final float DEGATS_LACHER = 8F;
    public static final int RECHARGE = 500;

    public static final double PORTEE_CHASSE = 28.0;
    public static final double CROISIERE = 0.95;
    public static final double PIQUE_V = 1.4;
    public static final double PORTEE_V = 0.6;

    public static final byte EV_CRI = 61;

    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Rubanelle.class, EntityDataSerializers.INT);

    // ---- état serveur ------------------------------------------------------

    @Nullable private Vec3 but;
    private int butAge;
    @Nullable private LivingEntity cible;
    private int etatAge;
    private int recharge = 100;
    /** Durée (en ticks) de la posée ou du vol courant, tirée au hasard à chaque
     *  changement. */
    private int dureeEtat = 400;
    private double altitudeLacher;
    private float degatsSaisie;
    private boolean lacher;
    @Nullable private Vec3 maison;
    /** Dernière proie lâchée. */
    @Nullable public LivingEntity derniereProie;
    /** Hauteur de la proie au-dessus du sol au moment du lâcher. */
    public double hauteurLacher = -1;
    /** Tick du dernier cri d'attaque (transmis au client par EV_CRI). */
    public int criTic = -100;
    /** Valeurs d'animation côté client. */
    public float animAge = Float.NaN;
    public float animVol;
    public float animPerche;
    public float animSerre;
    public float animPique;
    public float animBattement;

    /**
     * The home is set lazily from the current position and is not saved, so after a reload it
     * becomes wherever the entity was loaded.
     */
    private Vec3 maison() {
        if (maison == null) maison = position();
        return maison;
    }

    public Rubanelle(EntityType<? extends Rubanelle> type, Level niveau) {
        super(type, niveau);
        setNoGravity(true);
        xpReward = 15;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50)
                .add(Attributes.ATTACK_DAMAGE, 4)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.FOLLOW_RANGE, 40)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FLYING_SPEED, 0.7)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, VOL);
    }

    public int etat() {
        return entityData.get(ETAT);
    }

    private void etat(int e) {
        if (etat() != e) {
            entityData.set(ETAT, e);
            // etatAge resets only on a real change, so setting the same state does not restart its
            // timer.
            etatAge = 0;
        }
    }

    @Nullable
    public LivingEntity proie() {
        return getFirstPassenger() instanceof LivingEntity l ? l : null;
    }

    /** Vrai tant qu'elle retient sa proie (en saisie, hors lâcher). */
    public boolean retient() {
        return etat() == SAISIE && !lacher;
    }

    // ---- déplacement aérien --------------------------------------------------

    @Override
    public void travel(Vec3 entree) {
        // No gravity or drag is applied here. Every steering change goes through voler, and posee
        // adds its own fall.
        if (isControlledByLocalInstance()) {
            move(MoverType.SELF, getDeltaMovement());
        }
        calculateEntityAnimation(false);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplicateur,
                                   DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double hauteur, boolean auSol, BlockState etatBloc,
                                   BlockPos pos) {
        // pas de dégâts de chute
    }

    @Override
    public boolean onClimbable() {
        return false;
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // No passenger steers, so the prey cannot control the flight.
        return null;
    }

    @Override
    protected boolean canAddPassenger(Entity e) {
        // Only one rider at a time.
        return getPassengers().isEmpty();
    }

    @Override
    protected void positionRider(Entity passager, Entity.MoveFunction fonction) {
        float angle = getYRot() * (Mth.PI / 180F);
        double decalage = 0.55;
        // The rider sits 0.55 ahead along the heading, with its top 0.25 above this entity's feet.
        fonction.accept(passager,
                getX() - Mth.sin(angle) * decalage,
                // pose les pieds de la proie juste sous le ventre
                getY() - passager.getBbHeight() + 0.25,
                getZ() + Mth.cos(angle) * decalage);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity p) {
        // la proie descend juste sous le ventre
        return new Vec3(getX(), getY() - p.getBbHeight() - 0.2, getZ());
    }

    // ---- recherche de repères ------------------------------------------------

    /** Sol sous (x,z) à partir de l'altitude y : tient compte du terrain de la
     *  strate 3, sinon cherche un bloc solide ou un fluide vers le bas. */
    int sol(double x, double y, double z) {
        // Strate 3 terrain is used only when the chunk generator is GenerateurStrate3. Below the
        // column ceiling, the heightmap is trusted unless it reaches the ceiling itself, in which
        // case the column floor plus one is used.
        TerrainStrate3 t = (level().getChunkSource() instanceof ServerChunkCache c
                && c.getGenerator() instanceof GenerateurStrate3) ? TerrainStrate3.actuel() : null;
        if (t != null) {
            TerrainStrate3.Colonne c = t.colonne(Mth.floor(x), Mth.floor(z));
            if (y < c.plafond) {
                int h = level().getHeight(Heightmap.Types.MOTION_BLOCKING,
                        Mth.floor(x), Mth.floor(z));
                return h < c.plafond ? h : c.sol + 1;
            }
        }
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(
                Mth.floor(x), Mth.floor(y), Mth.floor(z));
        // Scans at most 64 blocks down. If nothing is hit, it returns y - 64, so callers then see
        // a very large height above ground.
        for (int i = 0; i < 64 && p.getY() > level().getMinBuildHeight(); i++) {
            p.move(0, -1, 0);
            if (!level().getBlockState(p).getCollisionShape(level(), p).isEmpty()
                    || !level().getFluidState(p).isEmpty()) {
                return p.getY() + 1;
            }
        }
        return Mth.floor(y) - 64;
    }

    /** Premier bloc solide au-dessus de (x,y,z) ; à défaut, y + 40. */
    int plafond(double x, double y, double z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(
                Mth.floor(x), Mth.floor(y) + 1, Mth.floor(z));
        for (int i = 0; i < 40; i++) {
            if (!level().getBlockState(p).getCollisionShape(level(), p).isEmpty()) {
                return p.getY();
            }
            p.move(0, 1, 0);
        }
        return Mth.floor(y) + 40;
    }

    // ---- IA ------------------------------------------------------------------

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (maison == null) maison = position();
        etatAge++;
        butAge++;
        if (recharge > 0) recharge--;

        // enfouie dans un bloc : remonte
        if (isInWall() && tickCount % 5 == 0) {
            setPos(getX(), getY() + 0.6, getZ());
            setDeltaMovement(getDeltaMovement().multiply(0.3, 0, 0.3).add(0, 0.15, 0));
        }

        switch (etat()) {
            case POSEE -> posee();
            case PIQUE -> pique();
            case SAISIE -> saisie();
            default -> vol();
        }
    }

    /** Proie chassable : joueur hors créatif et spectateur, ou animal de petit
     *  gabarit (une Sylvemousse seulement si elle est petite). */
    boolean proieValide(LivingEntity e) {
        if (!e.isAlive() || e == this || e.isSpectator() || e.isPassenger()
                || e.isVehicle() || e.level() != level()) return false;
        if (e instanceof Rubanelle) return false;

        if (e instanceof Player p) return !p.isCreative() && !p.isSpectator();
        // Animals qualify at no more than 1.45 wide and 1.9 tall. A Sylvemousse qualifies only as
        // a baby.
        return e instanceof Animal a
                && e.getBbWidth() <= 1.45f && e.getBbHeight() <= 1.9f
                && (!(a instanceof Sylvemousse s) || s.isBaby());
    }

    /** Proie en vue et à découvert : rien de bloquant sur six blocs au-dessus
     *  d'elle, et pas immergée sous la surface. */
    private boolean aDecouvert(LivingEntity e) {
        if (!hasLineOfSight(e)) return false;
        BlockPos.MutableBlockPos p = e.blockPosition()
                .above((int) Math.ceil(e.getBbHeight())).mutable();
        for (int i = 0; i < 6; i++) {
            if (level().getBlockState(p).blocksMotion()) return false;
            p.move(0, 1, 0);
        }
        // A swimmer counts only near the surface: the scan climbs the fluid column to the water
        // top, and a submerged body sits below that.
        BlockPos.MutableBlockPos s = e.blockPosition().mutable();
        while (!level().getFluidState(s).isEmpty() && s.getY() < level().getMaxBuildHeight()) {
            s.move(0, 1, 0);
        }
        return !e.isInWater() || e.getY() > s.getY() - 0.5;
    }

    @Nullable
    private LivingEntity chercherProie() {
        Player j = level().getNearestPlayer(getX(), getY(), getZ(), PORTEE_CHASSE,
                e -> e instanceof LivingEntity l && proieValide(l) && aDecouvert(l));
        // le joueur deux fois sur trois, toujours s'il vient de la blesser ;
        // sinon un animal au hasard, et le joueur à défaut
        if (j != null && (random.nextInt(3) != 0 || this.getLastHurtByMob() == j)) return j;
        // Animals are searched in a box of 22.4 blocks half-width, not a sphere.
        List<Animal> as = level().getEntitiesOfClass(Animal.class,
                getBoundingBox().inflate(PORTEE_CHASSE * 0.8),
                a -> proieValide(a) && aDecouvert(a));
        if (!as.isEmpty()) return as.get(random.nextInt(as.size()));
        return j;
    }

    public void attaquer(LivingEntity e) {
        cible = e;
        criTic = tickCount;
        level().broadcastEntityEvent(this, EV_CRI);
        playSound(SoundEvents.FOX_SCREECH, 2f, 0.55f);
        etat(PIQUE);
    }

    /** Posée : s'immobilise, guette une proie proche, puis repart en vol. */
    private void posee() {
        Vec3 v = getDeltaMovement();
        // Gravity is done by hand because of setNoGravity: 0.06 per tick, limited to 0.6 downward.
        setDeltaMovement(v.x * 0.6, onGround() ? 0 : Math.max(v.y - 0.06, -0.6), v.z * 0.6);
        setXRot(Mth.approach(getXRot(), 0f, 4f));

        if (tickCount % 15 == 0 && recharge == 0) {
            LivingEntity p = chercherProie();
            // From a perch it attacks only within 22 blocks.
            if (p != null && distanceToSqr(p) < 22 * 22) {
                setDeltaMovement(getDeltaMovement().add(0, 0.5, 0));
                attaquer(p);
                return;
            }
        }

        if (etatAge > dureeEtat || isInWater()) {
            setDeltaMovement(getDeltaMovement().add(0, 0.45, 0));
            dureeEtat = 600 + random.nextInt(900);
            but = null;
            etat(VOL);
        }
    }

    /** Vol : patrouille autour de la maison en guettant une proie, puis se pose. */
    private void vol() {
        if (tickCount % 10 == 0 && recharge == 0) {
            LivingEntity p = chercherProie();
            if (p != null) {
                attaquer(p);
                return;
            }
        }
        // Landing phase: it aims at ground level a few ticks of travel ahead. It descends faster
        // (0.3) while more than 4 blocks up.
        boolean seposer = etatAge > dureeEtat;
        if (seposer) {
            // descend vers le sol devant soi ; au-dessus de l'eau, ou après trop
            // d'essais, elle renonce et reprend la patrouille
            int s = sol(getX(), getY(), getZ());
            Vec3 dest = new Vec3(getX() + getDeltaMovement().x * 4, s,
                    getZ() + getDeltaMovement().z * 4);
            voler(dest, getY() - s > 4 ? 0.3 : 0.12, 0.08);
            BlockPos dessous = BlockPos.containing(getX(), s - 1, getZ());
            boolean eau = !level().getFluidState(dessous).isEmpty();
            // Over fluid, or after 400 extra ticks without touching down, it postpones landing by
            // 300 to 599 ticks and patrols again.
            if (!eau && etatAge <= dureeEtat + 400) {
                if (onGround() || getY() - s < 0.3) {
                    dureeEtat = 300 + random.nextInt(600);
                    etat(POSEE);
                }
            } else {
                dureeEtat = etatAge + 300 + random.nextInt(300);
                but = null;
            }
            return;
        }

        // A new goal is picked when there is none, when it is older than 300 ticks, or when it is
        // within 6 blocks (36 squared).
        if (but == null || butAge > 300 || but.distanceToSqr(position()) < 36) {
            nouveauBut();
        }
        voler(but, CROISIERE, 0.07);
    }

    /** Impose un but de vol et retarde la chasse comme la posée. */
    public void butEssai(Vec3 b) {
        but = b;
        butAge = 0;
        // The cooldown becomes at least 400 ticks, and landing is pushed back by at least 400
        // ticks from now.
        recharge = Math.max(recharge, 400);
        dureeEtat = Math.max(dureeEtat, etatAge + 400);
    }

    /** Nouveau but de patrouille : un point autour de la maison, entre 7 et 16
     *  blocs au-dessus du sol et au moins 4 blocs sous le plafond. */
    private void nouveauBut() {
        butAge = 0;
        double angle = random.nextDouble() * (Mth.PI * 2F);
        // Radius 10 to 40 blocks from home. Height is ground plus 7 to 16, but the ceiling cap can
        // bring it lower under a low roof.
        double r = 10 + random.nextDouble() * 30;
        Vec3 m = maison();
        double x = m.x + Math.cos(angle) * r;
        double z = m.z + Math.sin(angle) * r;
        int s = sol(x, getY() + 8, z);
        double y = s + VOL_MIN + random.nextDouble() * (VOL_MAX - VOL_MIN);
        y = Math.min(y, plafond(x, s + 1, z) - 4);
        but = new Vec3(x, y, z);
    }

    /** Pique : fonce sur la cible et la saisit à portée ; abandonne si la cible
     *  n'est plus valide, trop loin, hors de vue ou après trop longtemps. */
    private void pique() {
        LivingEntity c = cible;
        // Line of sight is checked only every 20 ticks, and only after 40 ticks, so a brief
        // obstruction early in the dive does not cancel it.
        if (c == null || !proieValide(c) || etatAge > 260
                || distanceToSqr(c) > 48 * 48
                || (etatAge % 20 == 0 && etatAge > 40 && !hasLineOfSight(c))) {
            cible = null;
            // 166 ticks before the next hunt.
            recharge = RECHARGE / 3;
            but = null;
            etat(VOL);
            return;
        }
        Vec3 vise = c.position().add(0, c.getBbHeight() * 0.6, 0);
        double d = vise.distanceTo(position().add(0, 0.4, 0));
        // au début, encore loin et pas assez haut : prend de la hauteur au-dessus de la cible
        Vec3 dest = vise;
        // During the first 25 ticks, if it is less than 5 blocks above the target and more than 10
        // away, it aims 6 blocks above the target.
        if (etatAge < 25 && getY() - c.getY() < 5 && d > 10) dest = vise.add(0, 6, 0);
        voler(dest, d > 8 ? PIQUE_V : 0.7, d > 8 ? 0.16 : 0.22);
        // Grab range is 1.6 plus half the target width. Example: a width of 0.6 gives 1.9.
        if (d < 1.6 + c.getBbWidth() * 0.5) saisir(c);
    }

    /** Frappe la cible puis l'emporte si elle peut la monter ; sinon reprend le vol. */
    public void saisir(LivingEntity c) {
        // The blow lands before mounting. A kill, or a target already riding something, ends the
        // attempt with a 250-tick cooldown.
        doHurtTarget(c);
        if (!c.isAlive() || c.isPassenger()) {
            etat(VOL);
            recharge = RECHARGE / 2;
            return;
        }
        if (!c.startRiding(this, true)) {
            etat(VOL);
            recharge = RECHARGE / 2;
            return;
        }
        lacher = false;
        degatsSaisie = 0;
        int s = sol(getX(), getY(), getZ());
        // Lift target is ground plus 12 to 16, capped 3 below the ceiling, then raised to at least
        // 3 above the current height, so the last rule wins. Example: ground 64 and a roll of 2
        // give 78, a ceiling at 75 caps it to 72, and a current Y of 71 lifts it to 74.
        altitudeLacher = Math.min(s + LEVEE_MIN + random.nextInt(LEVEE_ALEA + 1),
                plafond(getX(), getY(), getZ()) - 3);
        altitudeLacher = Math.max(altitudeLacher, getY() + 3);
        playSound(SoundEvents.PHANTOM_BITE, 1.5f, 0.7f);
        etat(SAISIE);
    }

    /** Saisie : monte en tournant vers l'altitude de lâcher. */
    private void saisie() {
        LivingEntity p = proie();
        if (p == null) {
            recharge = RECHARGE;
            but = null;
            etat(VOL);
            return;
        }
        // Heading advances 0.04 rad per tick in state, on a circle of radius 6. Aiming one block
        // above the lift altitude makes sure it is reached.
        double a = getYRot() * (Mth.PI / 180f) + 0.04 * etatAge;
        Vec3 dest = new Vec3(getX() - Math.sin(a) * 6, altitudeLacher + 1,
                getZ() + Math.cos(a) * 6);
        voler(dest, PORTEE_V, 0.1);
        // Release on reaching altitude, after 260 ticks, after 8 damage taken while carrying, or
        // within 3.5 blocks of the ceiling.
        if (getY() >= altitudeLacher || etatAge > 260 || degatsSaisie >= DEGATS_LACHER
                || getY() > plafond(getX(), getY(), getZ()) - 3.5) {
            liberer();
        }
    }

    /** Lâche la proie et reprend le vol. */
    public void liberer() {
        LivingEntity p = proie();
        // Setting lacher first makes retient() false while the rider dismounts. It is cleared
        // again once the release is done.
        lacher = true;
        if (p != null) {
            derniereProie = p;
            // Measured before stopRiding, while the prey is still at carry height.
            hauteurLacher = p.getY() - sol(p.getX(), p.getY(), p.getZ());
            p.stopRiding();
            p.setDeltaMovement(getDeltaMovement().x * 0.5, -0.2, getDeltaMovement().z * 0.5);
            // hurtMarked sends the new velocity to the client. Resetting fallDistance means fall
            // damage counts only from the release point.
            p.hurtMarked = true;
            p.fallDistance = 0;
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + p.getBbHeight(),
                        p.getZ(), 6, 0.3, 0.2, 0.3, 0.02);
            }
        }
        playSound(SoundEvents.FOX_SCREECH, 1.6f, 0.75f);
        // Next hunt in 500 to 999 ticks.
        recharge = RECHARGE + random.nextInt(RECHARGE);
        lacher = false;
        but = null;
        etat(VOL);
        // At least 200 ticks of flight before it may land.
        dureeEtat = Math.max(dureeEtat, 200);
    }

    // ---- réactivité ---------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float degats) {
        boolean resultat = super.hurt(source, degats);
        if (resultat && !level().isClientSide) {
            if (etat() == SAISIE) {
                degatsSaisie += degats;
            } else if (source.getEntity() instanceof LivingEntity l
                    && proieValide(l) && etat() != PIQUE) {
                // un coup déclenche une attaque immédiate contre l'agresseur
                if (etat() == POSEE) {
                    setDeltaMovement(getDeltaMovement().add(0, 0.5, 0));
                }
                recharge = 0;
                attaquer(l);
            }
        }
        return resultat;
    }

    /** Oriente la vitesse vers dest, bornée à la vitesse voulue, en évitant
     *  les obstacles détectés devant soi. */
    private void voler(Vec3 dest, double vitesse, double agrement) {
        Vec3 dir = dest.subtract(position());
        // Speed is the smaller of vitesse and 0.2 per block of distance plus 0.05. Example: 2
        // blocks away gives 0.45, so it eases into the destination.
        Vec3 voulu = dir.lengthSqr() > 1.0e-4
                ? dir.normalize().scale(Math.min(vitesse, dir.length() * 0.2 + 0.05))
                : Vec3.ZERO;
        // pas d'évitement dans la phase finale d'une pique
        boolean lais = etat() != PIQUE || cible == null || distanceToSqr(cible) >= 49;
        if (lais && tickCount % 2 == 0 && voulu.lengthSqr() > 1.0e-4) {
            // The probe reaches at least 3 blocks ahead, or six ticks of travel if that is
            // farther.
            Vec3 sonde = voulu.normalize().scale(Math.max(3.0, voulu.length() * 6.0));
            if (!level().noCollision(this, getBoundingBox().move(sonde)
                    .move(0, 0.3, 0).inflate(0.15, 0.0, 0.15))) {
                boolean haut = level().noCollision(this,
                        getBoundingBox().move(0, 3.0, 0));
                // Horizontal speed is cut to 30% and it climbs if the space 3 blocks up is clear,
                // otherwise it dips.
                voulu = new Vec3(voulu.x * 0.3, haut ? 0.3 : -0.25, voulu.z * 0.3);
                // la patrouille abandonne un but obstrué
                if (etat() == VOL && etatAge <= dureeEtat) but = null;
            }
        }
        // en patrouille, garder de la hauteur près du sol
        if (etat() == VOL && etatAge <= dureeEtat && getY() - sol(getX(), getY(), getZ()) < 3.0) {
            voulu = voulu.add(0, 0.12, 0);
        }
        Vec3 v = getDeltaMovement();
        // agrement is the fraction of the gap to the wanted velocity closed each tick. Example:
        // 0.07 closes 7% per tick.
        Vec3 n = v.add(voulu.subtract(v).scale(agrement));
        setDeltaMovement(n);
        orienter(n);
    }

    /** Oriente lacet et tangage selon la vitesse effective. */
    private void orienter(Vec3 v) {
        double h = Math.hypot(v.x, v.z);
        if (h > 0.03) {
            // Converts the heading to degrees, minus 90 for the entity yaw convention. It turns at
            // most 8 degrees per tick.
            float lacet = (float) (Mth.atan2(v.z, v.x) * 57.2957763671875) - 90;
            setYRot(Mth.approachDegrees(getYRot(), lacet, 8));
        }
        yBodyRot = yHeadRot = getYRot();
        // The floor of 0.1 on horizontal speed keeps pitch from going vertical when hovering.
        // Pitch is scaled by 0.7 and kept between -35 and 50.
        setXRot((float) Mth.clamp(-Math.atan2(v.y, Math.max(h, 0.1)) * 57.2957763671875 * 0.7, -35, 50));
    }

    // ---- spawn et mobilité --------------------------------------------------

        public static boolean peutApparaitre(EntityType<Rubanelle> type, ServerLevelAccessor niveau,
                            MobSpawnType raison, BlockPos pos, RandomSource alea) {
        // Spawns that are neither natural nor from chunk generation are always allowed.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3)
                || niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        TerrainStrate3 t = TerrainStrate3.actuel();
        if (t == null || niveau.getFluidState(pos).is(FluidTags.WATER)
                || niveau.getFluidState(pos.below()).is(FluidTags.WATER)
                || !niveau.getBlockState(pos.below()).isSolid()) {
            return false;
        }
        TerrainStrate3.Colonne c = t.colonne(pos.getX(), pos.getZ());
        // ni sur l'eau, ni sur la rive, ni en forêt ; une chance sur trois
        if (c.eau || c.rive || c.zone == TerrainStrate3.Zone.FORET
                || c.zone == TerrainStrate3.Zone.BOIS_CLAIR
                || alea.nextInt(3) != 0) return false;
        // aucune autre Rubanelle à moins de 64 blocs
        return niveau.getEntitiesOfClass(Rubanelle.class, new AABB(pos).inflate(64)).isEmpty();
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau,
                                        DifficultyInstance difficulte, MobSpawnType raison,
                                        @Nullable SpawnGroupData donnees) {
        // The synced default is VOL, so spawned ones are switched to perched here.
        etat(POSEE);                       // apparaît posée
        dureeEtat = 100 + random.nextInt(400);
        return super.finalizeSpawn(niveau, difficulte, raison, donnees);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // On the client, the screech tick is recorded for animation.
        if (id == EV_CRI) criTic = tickCount;
        else super.handleEntityEvent(id);
    }

    // ---- persistance, bruit, amorphes --------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Recharge", recharge);
        // Only POSEE or VOL is written. The dive target and the lift altitude are not saved, so a
        // reload during PIQUE or SAISIE resumes as patrol.
        tag.putInt("Etat", etat() == POSEE ? POSEE : VOL);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        recharge = tag.getInt("Recharge");
        etat(tag.getInt("Etat"));
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // ne disparaît pas tant qu'elle tient une proie
        return proie() == null && distance > 128 * 128;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return etat() == POSEE ? SoundEvents.FOX_AMBIENT : SoundEvents.PHANTOM_FLAP;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.FOX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FOX_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.6f + random.nextFloat() * 0.1f;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 140;
    }
}

package com.fentetia.hole.faune.grimpinette;

import com.fentetia.hole.flore.BaiesMauves;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Grimpinette : petite grimpeuse des parois.
 * <p>
 * On ne navigue pas : la grimpinette vit accrochee aux faces solides et y
 * avance case par case, selon des regles d'accroche fixes :
 * <ol>
 *   <li>case libre devant avec appui sur la meme face -> elle avance sur
 *       cette face ;</li>
 *   <li>case occupee devant dont la face est pleine -> elle passe sur ce
 *       mur (angle rentrant) ;</li>
 *   <li>case libre devant sans appui -> elle contourne l'arete si la case
 *       du coin est libre et tient (angle sortant) ;</li>
 *   <li>sinon elle change de cap sur place.</li>
 * </ol>
 * Au repos elle joue une animation (regarder, toilette, etirement, sieste).
 * Robe 0..15 : communes, rares, et une tres rare.
 * <b>Mouvement entierement scripte</b>.
 */
public class Grimpinette extends Animal {

    /**
     * ROBES = 12 + 3 + 1 = 16. Indices 0..11 are common, 12..14 rare and 15 very rare.
     */
    public static final int COMMUNES = 12;
    public static final int RARES = 3;
    public static final int ROBES = COMMUNES + RARES + 1;
    public static final double PROBA_TRES_RARE = 0.008;
    public static final double PROBA_RARE = 0.075;

    /** animations jouees au repos : regarder, se toiletter, s'etirer,
     *  faire la sieste. */
    public static final byte REPOS = 0, REGARDE = 1, TOILETTE = 2,
        ETIREMENT = 3, SIESTE = 4;

    private static final EntityDataAccessor<Integer> ROBE =
        SynchedEntityData.defineId(Grimpinette.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> APPUI =
        SynchedEntityData.defineId(Grimpinette.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> CAP =
        SynchedEntityData.defineId(Grimpinette.class, EntityDataSerializers.BYTE);
    /** animation en cours (0 = repos). */
    private static final EntityDataAccessor<Byte> ANIM =
        SynchedEntityData.defineId(Grimpinette.class, EntityDataSerializers.BYTE);

    /** cellule de la face ou elle grimpe (null = elle a lache et chute). */
    @Nullable
    private BlockPos cellule;

    private Vec3 depart = Vec3.ZERO, arrivee = Vec3.ZERO;
    @Nullable private Vec3 milieu;
    private int pas, dureePas;
    private int repos;
    private int fuite;
    @Nullable private Vec3 menace;

    // compteurs de diagnostic (pas, angles rentrants, angles sortants, chutes)
    public int nPas, nRentrants, nSortants, nChutes;

    public final Quaternionf rotationVue = new Quaternionf();
    public final Vector3f decalageVue = new Vector3f();
    public long horlogeVue;

    public Grimpinette(EntityType<? extends Animal> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 1;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 6.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.2D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ROBE, 0);
        b.define(APPUI, (byte) Direction.DOWN.get3DDataValue());
        b.define(CAP, (byte) Direction.NORTH.get3DDataValue());
        b.define(ANIM, (byte) 0);
    }

    // ---- robe ---------------------------------------------------------
    public int robe() { return entityData.get(ROBE); }
    /**
     * Clamping turns out-of-range saved or inherited values into the nearest robe in 0..15.
     */
    public void robe(int r) { entityData.set(ROBE, Mth.clamp(r, 0, ROBES - 1)); }

    // ---- appui / cap (lus par le rendu) -------------------------------
    public Direction appui() { return Direction.from3DDataValue(entityData.get(APPUI)); }
    public Direction cap() { return Direction.from3DDataValue(entityData.get(CAP)); }
    /** animation en cours (0 = repos). */
    public byte anim() { return entityData.get(ANIM); }
    public boolean accrochee() { return cellule != null; }

    /** Tirage de la robe : tres rare, rare ou commune. */
    public static int tirerRobe(RandomSource r) {
        // t is in [0,1). Below 0.008 gives robe 15 (0.8%). Below 0.083 gives 12..14 (7.5%).
        // Anything else gives 0..11 (91.7%).
        double t = r.nextDouble();
        if (t < PROBA_TRES_RARE) return ROBES - 1; // la robe tres rare
        if (t < PROBA_TRES_RARE + PROBA_RARE) return COMMUNES + r.nextInt(RARES);
        return r.nextInt(COMMUNES);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance d,
                                        MobSpawnType t, @Nullable SpawnGroupData g) {
        robe(tirerRobe(this.random));
        return super.finalizeSpawn(niveau, d, t, g);
    }

    // =====================================================================
    //  Geometrie logique grille <-> position
    // =====================================================================

    public static boolean libre(BlockGetter n, BlockPos p) {
        BlockState b = n.getBlockState(p);
        return b.getCollisionShape(n, p).isEmpty() && b.getFluidState().isEmpty();
    }

    /** le bloc voisin de {@code p} vers {@code appui} presente une face
     *  pleine tournee vers {@code p} (l'appui de la case). */
    public static boolean appuiOk(BlockGetter n, BlockPos p, Direction appui) {
        BlockPos q = p.relative(appui);
        return n.getBlockState(q).isFaceSturdy(n, q, appui.getOpposite());
    }

    /** position de l'entite quand elle occupe la face {@code appui} de la
     *  cellule {@code c} (depend a la fois de l'appui et de la taille de
     *  la bete). */
    public Vec3 position(BlockPos c, Direction appui) {
        // Worked example with the adult box 0.45 x 0.4. For UP, y = cell + 0.6, so the top touches
        // the ceiling. For EAST, x = cell + 0.775 and y = cell + 0.3, so the side touches the wall
        // and the body is centred vertically. Babies give other numbers.
        double w = getBbWidth(), h = getBbHeight();
        double px = c.getX() + 0.5, pz = c.getZ() + 0.5;
        return switch (appui) {
            case DOWN -> new Vec3(px, c.getY(), pz);
            case UP -> new Vec3(px, c.getY() + 1 - h, pz);
            default -> new Vec3(px + appui.getStepX() * (0.5 - w / 2),
                c.getY() + 0.5 - h / 2,
                pz + appui.getStepZ() * (0.5 - w / 2));
        };
    }

    // =====================================================================
    //  Mouvement scripte (le coeur du code)
    // =====================================================================

    /** accroche directe sur (c, appui) : orientation donnee, aucun
     *  mouvement. Utilise a la pose et a l'atterrissage. */
    public void accrocher(BlockPos c, Direction appui, Direction cap) {
        cellule = c.immutable();
        entityData.set(APPUI, (byte) appui.get3DDataValue());
        entityData.set(CAP, (byte) cap.get3DDataValue());
        setNoGravity(true);
        Vec3 p = position(c, appui);
        setPos(p.x, p.y, p.z);
        depart = arrivee = p;
        dureePas = pas = 0;
        setDeltaMovement(Vec3.ZERO);
        orienter(cap);
    }

    private void lacher() {
        cellule = null;
        setNoGravity(false);
        entityData.set(APPUI, (byte) Direction.DOWN.get3DDataValue());
        nChutes++;
    }

    private void orienter(Direction cap) {
        if (cap.getAxis().isHorizontal()) {
            setYRot(cap.toYRot());
            yBodyRot = yHeadRot = cap.toYRot();
        }
    }

    /** 4 directions du plan tangent a la face (tout sauf appui/oppose). */
    private static List<Direction> tangentes(Direction appui) {
        List<Direction> l = new ArrayList<>(4);
        for (Direction d : Direction.values())
            if (d.getAxis() != appui.getAxis()) l.add(d);
        return l;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        Level n = level();

        // A falling one grips only on landing in a free cell with a sturdy floor. It keeps its
        // current facing as heading.
        if (cellule == null) {
            // chute : on s'accroche au sol sous ses pieds si c'est jouable
            if (onGround()) {
                BlockPos c = blockPosition();
                if (libre(n, c) && appuiOk(n, c, Direction.DOWN))
                    accrocher(c, Direction.DOWN, getDirection());
            }
            return;
        }

        // case obstruee ou appui disparu : elle lache
        if (!libre(n, cellule) || !appuiOk(n, cellule, appui())) { lacher(); return; }
        if (fuite > 0) fuite--;

        // glissement scripte entre deux cellules : lissage doux (smoothstep)
        if (pas < dureePas) {
            pas++;
            double t = (double) pas / dureePas;
            t = t * t * (3 - 2 * t); // smoothstep : ease in/out
            Vec3 pos = milieu == null ? depart.lerp(arrivee, t)
                : t < 0.5 ? depart.lerp(milieu, t * 2) : milieu.lerp(arrivee, t * 2 - 1);
            setPos(pos.x, pos.y, pos.z);
            return;
        }

        // --- repos & animations ----------------------------------------------
        if (repos > 0) {
            repos--;
            // Fleeing cuts a rest short.
            if (repos == 0 || fuite > 0) { repos = 0; entityData.set(ANIM, REPOS); }
            return; // immobile (elle regarde, se toilette, s'etire)
        }

        // en amour : cherche un partenaire proche et fait un petit
        if (isInLove()) {
            for (Grimpinette g : n.getEntitiesOfClass(Grimpinette.class,
                    getBoundingBox().inflate(6.0))) {
                if (g == this || !g.isInLove() || !this.canMate(g)) continue;
                if (n instanceof ServerLevel sl) {
                    this.spawnChildFromBreeding(sl, g);
                    // break sits inside the ServerLevel branch, so at most one child is spawned
                    // per tick.
                    break; // un petit a la fois
                }
            }
        }

        var r = this.random;

        // hors fuite, parfois une animation (la sieste dure plus longtemps)
        if (fuite == 0 && r.nextFloat() < 0.035f) {
            byte a = (byte) (1 + r.nextInt(4));
            entityData.set(ANIM, a);
            repos = (a == SIESTE) ? 120 + r.nextInt(240) : 30 + r.nextInt(70);
            return;
        }
        // de temps en temps une simple pause
        if (fuite == 0 && r.nextFloat() < 0.04f) { repos = 10 + r.nextInt(30); return; }

        Direction appui = appui();
        Direction cap = cap();

        if (fuite > 0 && menace != null) {
            // fuir : choisir la tangente qui s'eloigne le plus de la menace
            Vec3 loin = position().subtract(menace);
            // Opposite tangents give opposite dot products, so the best score is at least 0 and
            // always beats -9. Up to 0.5 of noise breaks ties.
            double meilleur = -9;
            for (Direction d : tangentes(appui)) {
                double s = loin.x * d.getStepX() + loin.y * d.getStepY()
                    + loin.z * d.getStepZ() + r.nextDouble() * 0.5;
                if (s > meilleur) { meilleur = s; cap = d; }
            }
        } else if (r.nextFloat() < 0.18f) { // parfois changer un peu de cap
            List<Direction> t = tangentes(appui);
            cap = t.get(r.nextInt(t.size()));
        }
        // A failed step picks a new random heading and rests 4 ticks, instead of retrying every
        // tick.
        if (!avancer(appui, cap)) {
            // bloquee (bord, vide) : pirouette sur place et change d'orientation
            List<Direction> t = tangentes(appui);
            Direction autre = t.get(r.nextInt(t.size()));
            entityData.set(CAP, (byte) autre.get3DDataValue());
            orienter(autre);
            repos = 4;
        }
    }

    /** tente UN pas depuis la cellule courante vers {@code cap}, en
     *  changeant de face aux angles rentrants et sortants.
     *  Planifie {@code cellule}/{@code milieu}/{@code dureePas} si ok.
     *  @return false si aucun mouvement possible. */
    private boolean avancer(Direction appui, Direction cap) {
        Level n = level();
        BlockPos c = cellule;
        BlockPos devant = c.relative(cap);
        // Ticks per step: 9, or 4 while fleeing. Outer corners take 1.5x, i.e. 13 or 6.
        int duree = fuite > 0 ? 4 : 9; // ticks par pas

        if (!libre(n, devant)) {
            // mur devant : elle passe sur ce mur (angle rentrant)
            if (appuiOk(n, c, cap)) {
                deplacer(c, cap, appui.getOpposite(), duree);
                nRentrants++;
                return true;
            }
            return false;
        }
        // case libre avec appui : elle avance sur la meme face
        if (appuiOk(n, devant, appui)) {
            deplacer(devant, appui, cap, duree);
            return true;
        }
        // Outer corner. On the floor heading north, coin is the cell below devant. It grips the
        // north face of its old floor block, with appui SOUTH and heading DOWN.
        BlockPos coin = devant.relative(appui); // vide devant : contourner l'arete
        if (libre(n, coin) && appuiOk(n, coin, cap.getOpposite())) {
            deplacer(coin, cap.getOpposite(), appui, duree + duree / 2);
            // This must come after deplacer, which resets milieu to null.
            milieu = position(devant, appui); // passe par l'arete d'abord
            nSortants++;
            return true;
        }
        return false; // aucun pas possible
    }

    private void deplacer(BlockPos c, Direction appui, Direction cap, int duree) {
        depart = position();
        milieu = null;
        cellule = c.immutable();
        arrivee = position(c, appui);
        pas = 0;
        dureePas = duree;
        entityData.set(APPUI, (byte) appui.get3DDataValue());
        entityData.set(CAP, (byte) cap.get3DDataValue());
        orienter(cap);
        nPas++;
    }

    // =====================================================================
    //  Accrochee : ni deplacement physique, ni poussee, ni recul
    // =====================================================================

    @Override
    public void travel(Vec3 entree) {
        // While it grips, only the script moves it, so any physics velocity is dropped.
        if (cellule != null) { setDeltaMovement(Vec3.ZERO); return; }
        super.travel(entree);
    }

    @Override public boolean isPushable() { return cellule == null; }
    @Override public void knockback(double k, double x, double z) {
        if (cellule == null) super.knockback(k, x, z);
    }
    /**
     * While it grips, in-wall checks are skipped; they apply again once it lets go.
     */
    @Override public boolean isInWall() { return cellule == null && super.isInWall(); }
    @Override public boolean causeFallDamage(float d, float m, DamageSource s) { return false; }

    @Override
    public boolean hurt(DamageSource src, float degats) {
        boolean ok = super.hurt(src, degats);
        if (ok && !level().isClientSide) {
            // Flight lasts 80 ticks. The threat is the attacker's position, otherwise the source
            // position. If both are null, the flee branch is skipped.
            fuite = 80; repos = 0; entityData.set(ANIM, REPOS);
            Entity e = src.getEntity();
            menace = e != null ? e.position() : src.getSourcePosition();
        }
        return ok;
    }

    // =====================================================================
    //  Reproduction
    // =====================================================================

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(BaiesMauves.BAIES.get()); }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel niveau, AgeableMob autre) {
        Grimpinette petit = Grimpinettes.TYPE.get().create(niveau);
        if (petit != null) {
            // robe : mutation rare, sinon heritee d'un parent
            int r = this.random.nextFloat() < 0.15f ? tirerRobe(this.random)
                : (this.random.nextBoolean() || !(autre instanceof Grimpinette g))
                    ? this.robe() : g.robe();
            petit.robe(r);
            // le petit arrive SUR la meme face (il a besoin d'un mur)
            if (cellule != null) {
                // The child shares the face and heading, and gravity is turned off so it does not
                // fall from the wall.
                petit.cellule = cellule;
                petit.entityData.set(APPUI, (byte) appui().get3DDataValue());
                petit.entityData.set(CAP, (byte) cap().get3DDataValue());
                petit.setNoGravity(true);
            }
        }
        return petit;
    }

    @Override
    protected void ageBoundaryReached() {
        super.ageBoundaryReached();
        // bebe -> adulte : re-aligne sur sa face (la taille a change)
        if (cellule != null) {
            Vec3 p = position(cellule, appui());
            setPos(p.x, p.y, p.z);
            arrivee = depart = p;
        }
    }

    // =====================================================================
    //  Sons
    // =====================================================================

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.FROG_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource src) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 0.35F;
    }

    @Override
    public float getVoicePitch() {
        // Pitch ranges over 1.6..1.8, with 0.3 added for babies.
        return 1.7F + (this.random.nextFloat() - 0.5F) * 0.2F
            + (this.isBaby() ? 0.3F : 0.0F);
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    // =====================================================================
    //  Persistance (NBT) : robe + cellule
    // =====================================================================

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putInt("Robe", robe());
        // Face and heading are stored only with a cell. One that is falling reloads without them
        // and grips again on landing.
        if (cellule != null) {
            t.putLong("Cellule", cellule.asLong());
            t.putByte("Appui", entityData.get(APPUI));
            t.putByte("Cap", entityData.get(CAP));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        robe(t.getInt("Robe"));
        if (t.contains("Cellule")) {
            cellule = BlockPos.of(t.getLong("Cellule"));
            entityData.set(APPUI, t.getByte("Appui"));
            entityData.set(CAP, t.getByte("Cap"));
            setNoGravity(true);
            // pas and dureePas stay 0, so no glide resumes after loading.
            depart = arrivee = position();
        }
    }
}

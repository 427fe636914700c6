package com.fentetia.hole.faune.s4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Base commune des rampeurs de la strate 4 : entités qui marchent sur toutes
 * les surfaces, y compris les plafonds et les parois verticales.
 *
 * Principe : l'entité reste « posée » sur une des six faces de la cellule où
 * elle se tient (position + orientation quantifiées à 90°). Accrochée, elle n'a
 * pas de gravité ; au bout d'une face, elle passe sur la face adjacente en
 * interpolant la transition sur plusieurs ticks — coin rentrant (monter sur le
 * mur devant), coin sortant (contourner une arête) ou, bloquée, changement de cap.
 * Sans support, elle tombe puis s'accroche au premier bloc rencontré.
 */
public abstract class RampeurS4 extends Monster {

    /**
     * Holds the 3D data value of the support face, or -1 when unhooked; accroche() tests only the
     * sign.
     */
    private static final EntityDataAccessor<Byte> APPUI = SynchedEntityData.defineId(RampeurS4.class, EntityDataSerializers.BYTE);
    /**
     * Holds the 3D data value of the heading; accrocher() keeps it tangent to the support face.
     */
    private static final EntityDataAccessor<Byte> CAP = SynchedEntityData.defineId(RampeurS4.class, EntityDataSerializers.BYTE);

    /** Cellule occupée, dont une face sert d'appui ; null quand l'entité est décrochée. */
    @Nullable
    private BlockPos cellule;
    /** Transition en cours : interpolée entre départ et arrivée, via milieu si présent. */
    private Vec3 depart = Vec3.ZERO;
    private Vec3 arrivee = Vec3.ZERO;
    @Nullable
    private Vec3 milieu;
    private int pas;
    private int dureePas;
    private int repos;
    private int rechargeCoup;
    /** Diagnostics. */
    public int nPas;
    public int nRentrants;
    public int nSortants;
    public int nChutes;
    /** Faces d'appui visitées. */
    public final EnumSet<Direction> appuisVus = EnumSet.noneOf(Direction.class);
    /** État de lissage du rendu côté client. */
    public final Quaternionf rotationVue = new Quaternionf();
    public final Vector3f decalageVue = new Vector3f();
    public long horlogeVue;
    private int tenueCap;

    protected RampeurS4(EntityType<? extends RampeurS4> type, Level niveau) {
        super(type, niveau);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(APPUI, (byte) -1);
        b.define(CAP, (byte) Direction.NORTH.get3DDataValue());
    }

    public boolean accroche() {
        return entityData.get(APPUI) >= 0;
    }

    /** Face sous les pieds (DOWN si décrochée). Synchronisée. */
    public Direction appui() {
        byte b = entityData.get(APPUI);
        return b < 0 ? Direction.DOWN : Direction.from3DDataValue(b);
    }

    /** Direction de déplacement courante, en coordonnées monde. */
    public Direction cap() {
        return Direction.from3DDataValue(entityData.get(CAP));
    }

    @Nullable
    public BlockPos cellule() {
        return cellule;
    }

    /** Ticks pour traverser une cellule, selon qu'un but est poursuivi. */
    protected abstract int dureePas(boolean avecCible);

    /** Un rampeur figé ne progresse pas. */
    protected boolean figee() {
        return false;
    }

    @Nullable
    protected Vec3 but() {
        LivingEntity c = getTarget();
        return c != null ? c.position().add(0, c.getBbHeight() * 0.5, 0) : null;
    }

    // === Géométrie des surfaces =========================================================

    /** Vrai si la cellule est traversable (aucune collision, aucun fluide). */
    public static boolean libre(BlockGetter n, BlockPos p) {
        BlockState b = n.getBlockState(p);
        return b.getCollisionShape(n, p).isEmpty() && b.getFluidState().isEmpty();
    }

    /** Vrai si le bloc adjacent dans la direction fournie offre une face pleine. */
    public static boolean appuiOk(BlockGetter n, BlockPos p, Direction d) {
        BlockPos q = p.relative(d);
        return n.getBlockState(q).isFaceSturdy(n, q, d.getOpposite());
    }

    /** Position monde d'une entité posée dans la cellule, sur la face donnée. */
    public Vec3 position(BlockPos c, Direction d) {
        // Example with width 0.6 on NORTH: z = cell z + 0.5 - 0.2, so the box touches the north
        // wall. UP puts the top of the box against the ceiling, and side faces centre the box
        // vertically.
        double w = getBbWidth();
        double h = getBbHeight();
        double x = c.getX() + 0.5;
        double z = c.getZ() + 0.5;
        return switch (d) {
            case DOWN -> new Vec3(x, c.getY(), z);
            case UP -> new Vec3(x, c.getY() + 1.0 - h, z);
            default -> new Vec3(
                    x + d.getStepX() * (0.5 - w / 2),
                    c.getY() + 0.5 - h / 2,
                    z + d.getStepZ() * (0.5 - w / 2));
        };
    }

    /** Place l'entité sur une face : instantanément si duree <= 0, sinon par transition. */
    public void accrocher(BlockPos c, Direction d, Direction h, int duree) {
        // Le cap doit être tangent à la face d'appui.
        if (h.getAxis() == d.getAxis()) {
            // A heading along the support axis would point into or away from the face, so floors
            // and ceilings fall back to NORTH and walls fall back to UP.
            h = d.getAxis() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
        }
        this.cellule = c.immutable();
        entityData.set(APPUI, (byte) d.get3DDataValue());
        entityData.set(CAP, (byte) h.get3DDataValue());
        // Gravity and navigation would pull the entity off the face; while hooked, movement comes
        // only from setPos in ramper().
        setNoGravity(true);
        getNavigation().stop();
        Vec3 p = position(c, d);
        milieu = null;
        if (duree <= 0) {
            setPos(p.x, p.y, p.z);
            depart = p;
            pas = dureePas = 0;
        } else {
            // A transition starts from the current position, so the entity slides from wherever it
            // stands.
            depart = position();
            pas = 0;
            dureePas = duree;
        }
        arrivee = p;
        setDeltaMovement(Vec3.ZERO);
        resetFallDistance();
        orienter(h);
        appuisVus.add(d);
    }

    public void decrocher() {
        if (cellule == null) {
            return;
        }
        cellule = null;
        entityData.set(APPUI, (byte) -1);
        setNoGravity(false);
        nChutes++;
    }

    /** Colle sur une face de cette cellule, la préférée d'abord. */
    public boolean accrocherIci(BlockPos p, Direction prefere) {
        // Returns false when the cell itself is blocked or no neighbour offers a sturdy face.
        // After the preferred face, faces are tried in Direction.values() order.
        Level n = level();
        if (!libre(n, p)) {
            return false;
        }
        if (appuiOk(n, p, prefere)) {
            accrocher(p, prefere, getDirection(), 0);
            return true;
        }
        for (Direction d : Direction.values()) {
            if (appuiOk(n, p, d)) {
                accrocher(p, d, getDirection(), 0);
                return true;
            }
        }
        return false;
    }

    private void orienter(Direction h) {
        // Vertical headings leave yaw unchanged, so on a wall the body keeps its last horizontal
        // facing.
        if (h.getAxis().isHorizontal()) {
            setYRot(h.toYRot());
            yBodyRot = yHeadRot = h.toYRot();
        }
    }

    // === Boucle de déplacement ==========================================================

    private static List<Direction> tangentes(Direction d) {
        // The four directions perpendicular to d, in Direction.values() order.
        List<Direction> l = new ArrayList<>(4);
        for (Direction x : Direction.values()) {
            if (x.getAxis() != d.getAxis()) {
                l.add(x);
            }
        }
        return l;
    }

    /**
     * Avance d'un tick. Renvoie faux quand l'entité n'est pas accrochée.
     */
    protected boolean ramper() {
        Level n = level();
        // The attack cooldown also runs down while falling.
        if (rechargeCoup > 0) {
            rechargeCoup--;
        }

        if (cellule == null) {
            // Unhooked, a hook is only tried on contact. The result is true only if the hook
            // succeeded this tick.
            if (onGround() || horizontalCollision || verticalCollisionBelow) {
                BlockPos c = blockPosition();
                if (!accrocherIci(c, Direction.DOWN) && !onGround()) {
                    return false;
                }
            }
            return cellule != null;
        }

        // Socle disparu : on tombe jusqu'à atterrir.
        if (!libre(n, cellule) || !appuiOk(n, cellule, appui())) {
            decrocher();
            return false;
        }

        LivingEntity cible = getTarget();
        // Melee runs before the transition step, so the entity can strike while sliding; it lands
        // at most one blow every 20 ticks.
        if (cible != null && rechargeCoup == 0 && isWithinMeleeAttackRange(cible) && hasLineOfSight(cible)) {
            swing(InteractionHand.MAIN_HAND);
            doHurtTarget(cible);
            rechargeCoup = 20;
        }

        // Traversée en douceur (smoothstep) entre deux faces adjacentes.
        if (pas < dureePas) {
            pas++;
            double t = (double) pas / dureePas;
            // Smoothstep eases both ends: with dureePas 10, pas 1 gives t 0.1 → 0.028 and pas 5
            // gives 0.5 → 0.5. With milieu, the eased t drives the first half toward milieu and
            // the second half toward arrivee.
            t = t * t * (3.0 - 2.0 * t);
            Vec3 p = milieu == null ? depart.lerp(arrivee, t)
                    : t < 0.5 ? depart.lerp(milieu, t * 2.0) : milieu.lerp(arrivee, t * 2.0 - 1.0);
            setPos(p.x, p.y, p.z);
            return true;
        }

        // A frozen entity still finishes a transition in progress and still attacks.
        if (figee()) {
            return true;
        }
        if (repos > 0) {
            repos--;
            return true;
        }

        RandomSource r = random;
        Vec3 but = but();

        // Trop près : face à la cible, sans bouger (le tick de coup suffit).
        if (cible != null && isWithinMeleeAttackRange(cible)) {
            getLookControl().setLookAt(cible, 30.0F, 30.0F);
            return true;
        }

        // Sans but, court repos aléatoire.
        if (but == null && r.nextFloat() < 0.05F) {
            repos = 10 + r.nextInt(40);
            return true;
        }

        Direction d = appui();
        Direction h = cap();

        // The score is the projection of the goal vector on each tangent, plus 0.3 for the current
        // heading to damp flapping between near-equal choices. Below 0.6 the heading is kept.
        if (but != null && r.nextFloat() < 0.8F) {
            Vec3 v = but.subtract(position());
            double meilleur = -1e9;
            Direction choix = h;
            for (Direction x : tangentes(d)) {
                double s = v.x * x.getStepX() + v.y * x.getStepY() + v.z * x.getStepZ()
                        + (x == h ? 0.3 : 0.0);
                if (s > meilleur) {
                    meilleur = s;
                    choix = x;
                }
            }
            if (meilleur > 0.6) {
                h = choix;
            }
        } else if (tenueCap <= 0 && r.nextFloat() < 0.18F) {
            // Errance : changement de cap espacé de quelques pas, vers une
            // latérale de préférence.
            h = tourner(d, h, r);
            tenueCap = 4 + r.nextInt(4);
        }

        // tenueCap only counts successful steps, so a blocked entity does not use up its heading
        // hold.
        if (avancer(d, h, dureePas(but != null))) {
            tenueCap--;
        } else {
            Direction autre = tourner(d, h, r);
            // A blocked step writes the new heading directly and pauses 3 ticks before the next
            // attempt.
            entityData.set(CAP, (byte) autre.get3DDataValue());
            orienter(autre);
            tenueCap = 3 + r.nextInt(4);
            repos = 3;
        }
        return true;
    }

    private Direction tourner(Direction d, Direction h, RandomSource r) {
        // Precondition: cellule is non-null. The laterals are the tangents other than h and its
        // opposite.
        List<Direction> laterales = new ArrayList<>();
        for (Direction x : tangentes(d)) {
            if (x != h && x != h.getOpposite()) {
                laterales.add(x);
            }
        }
        Level n = level();
        // Seeding the shuffle from the entity's RandomSource ties the draw to that source.
        Collections.shuffle(laterales, new Random(r.nextLong()));
        for (Direction x : laterales) {
            BlockPos dv = cellule.relative(x);
            // A lateral is usable if the next cell is free or if its block offers a face to climb
            // onto.
            if (libre(n, dv) || appuiOk(n, cellule, x)) {
                return x;
            }
        }
        // Aucune latérale praticable : demi-tour une fois sur quatre, sinon une latérale.
        return laterales.isEmpty() ? h.getOpposite() : r.nextInt(4) == 0 ? h.getOpposite() : laterales.get(0);
    }

    /**
     * Tente un pas vers h depuis la cellule courante : montée sur le mur devant
     * (coin rentrant), avance simple, ou passage autour de l'arête (coin sortant).
     */
    private boolean avancer(Direction d, Direction h, int duree) {
        Level n = level();
        BlockPos c = cellule;
        BlockPos devant = c.relative(h);
        if (!libre(n, devant)) {
            // Inner corner: the entity stays in the same cell. The blocking block's face becomes
            // the support and the heading points away from the old support; for example, floor
            // heading NORTH becomes wall NORTH heading UP.
            if (!appuiOk(n, c, h)) {
                return false;
            }
            deplacer(c, h, d.getOpposite(), duree);
            nRentrants++;
            return true;
        }
        // Plain step: the next cell has a support on the same side.
        if (appuiOk(n, devant, d)) {
            deplacer(devant, d, h, duree);
            return true;
        }
        // Outer corner: the entity wraps around the edge into the cell beyond it, onto the side
        // face of the block it just left. This takes 1.5 times as long, e.g. 10 → 15 ticks.
        BlockPos coin = devant.relative(d);
        if (libre(n, coin) && appuiOk(n, coin, h.getOpposite())) {
            deplacer(coin, h.getOpposite(), d, duree + duree / 2);
            // Must come after deplacer(), which resets milieu to null. The path passes over the
            // edge at the front cell's support position.
            milieu = position(devant, d);
            nSortants++;
            return true;
        }
        return false;
    }

    private void deplacer(BlockPos c, Direction d, Direction h, int duree) {
        depart = position();
        milieu = null;
        cellule = c.immutable();
        arrivee = position(c, d);
        pas = 0;
        dureePas = duree;
        entityData.set(APPUI, (byte) d.get3DDataValue());
        entityData.set(CAP, (byte) h.get3DDataValue());
        orienter(h);
        appuisVus.add(d);
        nPas++;
    }

    // === Physique : figée quand accrochée ================================================

    @Override
    public void travel(Vec3 entree) {
        // While hooked, position is driven by setPos only; vanilla movement would drift it off the
        // face.
        if (cellule != null) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        super.travel(entree);
    }

    @Override
    public boolean isPushable() {
        return cellule == null && super.isPushable();
    }

    @Override
    public void knockback(double force, double x, double z) {
        if (cellule == null) {
            super.knockback(force, x, z);
        }
    }

    @Override
    public boolean isInWall() {
        // Suffocation checks apply only while unhooked; the hooked position is dictated by the
        // support, not by physics.
        return cellule == null && super.isInWall();
    }

    /**
     * Pas d'escalade vanilla : l'accroche aux surfaces est gérée par ramper().
     */
    @Override
    public boolean onClimbable() {
        return false;
    }

    @Override
    public void calculateEntityAnimation(boolean hauteur) {
        // Counts vertical movement toward limb animation while hooked, so the legs move when
        // crawling up walls.
        super.calculateEntityAnimation(hauteur || accroche());
    }

    // === Persistance =====================================================================

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        // Only the hooked state is saved. A transition in progress is not, so the entity reloads
        // at its saved position.
        if (cellule != null) {
            t.putLong("Cellule", cellule.asLong());
            t.putByte("Appui", entityData.get(APPUI));
            t.putByte("Cap", entityData.get(CAP));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        if (t.contains("Cellule")) {
            cellule = BlockPos.of(t.getLong("Cellule"));
            entityData.set(APPUI, t.getByte("Appui"));
            entityData.set(CAP, t.getByte("Cap"));
            setNoGravity(true);
            // With equal start and end points and pas and dureePas at zero, no interpolation
            // resumes after loading.
            depart = arrivee = position();
        }
    }

    // === Apparition =======================================================================

    /**
     * Pose l'entité fraîchement apparue sur une surface près de la position
     * demandée : plafond avec la probabilité pPlafond, sinon paroi voisine avec
     * la probabilité pParoi, sinon sol.
     */
    public Direction placerSurFace(BlockPos p, float pPlafond, float pParoi) {
        Level n = level();
        RandomSource r = random;
        if (r.nextFloat() < pPlafond) {
            BlockPos.MutableBlockPos m = p.mutable();
            // The ceiling search stops at the first blocked cell and needs at least three free
            // cells above p, so ceiling spawns are never low.
            for (int i = 1; i <= 40; i++) {
                m.setY(p.getY() + i);
                if (!libre(n, m)) {
                    break;
                }
                if (i >= 3 && appuiOk(n, m, Direction.UP)) {
                    accrocher(m, Direction.UP, Direction.from2DDataValue(r.nextInt(4)), 0);
                    return Direction.UP;
                }
            }
        }
        if (r.nextFloat() < pParoi) {
            for (int rr = 1; rr <= 8; rr++) {
                int o = r.nextInt(4);
                for (int k = 0; k < 4; k++) {
                    // The &3 keeps the index in 0..3. The cell is rr-1 cells out along d, one to
                    // four blocks above p.
                    Direction d = Direction.from2DDataValue((k + o) & 3);
                    for (int dy = 1; dy <= 4; dy++) {
                        BlockPos c = p.above(dy).relative(d, rr - 1);
                        if (libre(n, c) && appuiOk(n, c, d)) {
                            accrocher(c, d, r.nextBoolean() ? Direction.UP : d.getClockWise(), 0);
                            return d;
                        }
                    }
                }
            }
        }
        // Returns DOWN even if this hook fails; accroche() tells whether the entity is actually
        // hooked.
        accrocherIci(p, Direction.DOWN);
        return Direction.DOWN;
    }
}

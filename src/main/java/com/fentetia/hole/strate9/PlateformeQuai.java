package com.fentetia.hole.strate9;

import com.fentetia.hole.strate.Strates;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** La plateforme du Quai 9 : un ascenseur lent entre la strate 8 et la strate 9, mis en marche
 *  par un joueur qui porte la Relique. Elle emporte tout ce qui se tient sur son pont. */
public class PlateformeQuai extends Entity {

    /** Quai haut (S8) · descente · quai bas (S9) · montée. */
    public static final int QUAI_HAUT = 0, DESCENTE = 1, QUAI_BAS = 2, MONTEE = 3;

    /** Vitesse maximale, en blocs par tick. */
    public static final double VITESSE_MAX = 0.30;

    /** Vitesse selon la distance déjà parcourue et celle qui reste : lente près des deux bouts,
     *  elle accélère vers le milieu du trajet sans dépasser {@link #VITESSE_MAX}. */
    public static double vitesse(double fait, double reste) {
        // d is the smaller of the distance done and the distance left, floored at 0. Speed is 0.05
        // at an end and 0.13 two blocks away, and it reaches the 0.30 cap from 6.25 blocks on.
        double d = Math.max(0, Math.min(fait, reste));
        return Math.min(VITESSE_MAX, 0.05 + 0.04 * d);
    }

    /**
     * Synced so clients see the state for particles, enRoute() and the veil.
     */
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(PlateformeQuai.class, EntityDataSerializers.INT);

    private int attente; // ticks d'attente en bout de course
    /** Vrai pendant que la plateforme dépose ses passagers à l'arrêt. */
    public boolean deposer;

    public PlateformeQuai(EntityType<? extends PlateformeQuai> type, Level niveau) {
        super(type, niveau);
        // The platform ignores block collision and gravity. Its Y is set directly every server
        // tick.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static PlateformeQuai poser(ServerLevel n, double x, double y, double z, int etat) {
        PlateformeQuai p = new PlateformeQuai(Strate9.PLATEFORME.get(), n);
        p.setPos(x, y, z);
        p.setEtat(etat);
        n.addFreshEntity(p);
        return p;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(ETAT, QUAI_HAUT);
    }

    public int etat() { return this.entityData.get(ETAT); }
    public void setEtat(int e) { this.entityData.set(ETAT, e); }
    public boolean enRoute() { return etat() == DESCENTE || etat() == MONTEE; }

    @Override
    protected void readAdditionalSaveData(CompoundTag t) { setEtat(t.getInt("Etat")); }

    @Override
    protected void addAdditionalSaveData(CompoundTag t) { t.putInt("Etat", etat()); }

    /** Hauteur de la plateforme, ramenée dans le repère de la strate 8 quand elle est en S9. */
    public double profondeur() {
        // Strata 9 heights are shifted by 356 so both legs share one scale. For example, y = 300
        // in S9 gives -56.
        return Strates.estS9(level()) ? getY() - 356.0 : getY();
    }

    /**
     * Slot 0 is the server and slot 1 the client. Each slot holds the last game tick through which
     * the veil counts as open, and MIN_VALUE means closed. All platforms share these slots.
     */
    private static final long[] OUVERT = {Long.MIN_VALUE, Long.MIN_VALUE};
    public static final int OUVERTURE = 600;

    /** Le voile du Quai 9 est-il encore ouvert à ce tick ? (côté serveur et côté client séparés) */
    public static boolean voileOuvert(Level n) {
        // A null level counts as closed.
        return n != null && n.getGameTime() <= OUVERT[n.isClientSide ? 1 : 0];
    }

    private int enRouteDepuis; // ticks depuis le départ

    private void ouvrir(int duree) {
        int i = level().isClientSide ? 1 : 0;
        // Taking the maximum means a shorter request never cuts an opening that is already longer.
        OUVERT[i] = Math.max(OUVERT[i], level().getGameTime() + duree);
    }

    /** Mise en marche : descente depuis le quai haut en S8, montée depuis le quai bas en S9.
     *  Renvoie faux si la plateforme n'est pas à un quai d'où elle peut partir. */
    public boolean demarrer() {
        // A platform departs only from its own quai, in the matching strata.
        if (etat() == QUAI_HAUT && Strates.estS8(level())) {
            setEtat(DESCENTE);
        } else if (etat() == QUAI_BAS && Strates.estS9(level())) {
            setEtat(MONTEE);
        } else {
            return false;
        }
        attente = 0;
        ouvrir(2);
        // tout ce qui se tient sur le pont embarque
        for (Entity passager : pont()) {
            // Riding is forced for everything found on the deck.
            passager.startRiding(this, true);
        }
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.BLOCKS, 1.0f, 0.8f);
        return true;
    }

    /** Dernier contact de chaque entité avec une plateforme. */
    private static final Map<Entity, double[]> BORD =
            Collections.synchronizedMap(new WeakHashMap<>()); // {x, z, tickCount}

    /** L'entité est-elle à bord : montée sur une plateforme, ou notée sur un pont depuis au plus 20 ticks ? */
    public static boolean aBord(Entity e) {
        if (e.getRootVehicle() instanceof PlateformeQuai) return true;
        double[] v = BORD.get(e);
        // A contact counts for 0 to 20 ticks. A recorded tick later than the entity's current
        // count does not count.
        return v != null && e.tickCount - v[2] >= 0 && e.tickCount - v[2] <= 20;
    }

    /** La case est-elle dans l'emprise (±1,6 bloc) de la plateforme où se trouve, ou se trouvait
     *  récemment, l'entité ? */
    public static boolean dansEmprise(Entity e, BlockPos p) {
        double[] v = BORD.get(e);
        // A recent contact is checked before the vehicle. The 1.6 margin is slightly wider than
        // the 1.5 deck half-width.
        if (v != null && !(e.tickCount - v[2] < 0) && !(e.tickCount - v[2] > 20)) {
            return Math.abs(p.getX() + 0.5 - v[0]) < 1.6 && Math.abs(p.getZ() + 0.5 - v[1]) < 1.6;
        }
        if (e.getRootVehicle() instanceof PlateformeQuai pq) {
            return Math.abs(p.getX() + 0.5 - pq.getX()) < 1.6 && Math.abs(p.getZ() + 0.5 - pq.getZ()) < 1.6;
        }
        return false;
    }

    /** Entités sur le pont, non montées : à portée horizontale et les pieds entre 0,3 bloc sous
     *  la surface et 2 blocs au-dessus. */
    public List<Entity> pont() {
        // The deck surface is 0.5 above the entity's Y.
        double h = getY() + 0.5;
        return level().getEntities(this,
                new AABB(getX() - 1.5, h - 0.3, getZ() - 1.5, getX() + 1.5, h + 2.0, getZ() + 1.5),
                e -> !e.isPassenger() && !(e instanceof PlateformeQuai)
                        // spectateurs exclus
                        && !e.isSpectator()
                        && e.getBoundingBox().minY >= h - 0.3 && e.getBoundingBox().minY <= h + 2.0);
    }

    /** L'entité est-elle montée sur la plateforme ou debout sur son pont ? */
    public boolean surLePont(Entity e) {
        // pont() leaves out riders, so the vehicle test covers them.
        return e.getVehicle() == this || pont().contains(e);
    }

    /** Note le contact de l'entité avec cette plateforme. */
    private void noter(Entity e) {
        // Stores the platform's position, not the entity's.
        BORD.put(e, new double[] {getX(), getZ(), e.tickCount});
    }

    /** Emporte l'entité de {@code dy} avec la plateforme, en lui rendant ensuite sa vitesse et
     *  ses drapeaux de collision. */
    private void emporter(Entity e, double dy) {
        // move() rewrites velocity and collision flags. They are saved here and restored below, so
        // the carried entity keeps its own motion and ground state.
        Vec3 vitesse = e.getDeltaMovement();
        boolean sol = e.onGround(), h = e.horizontalCollision, mh = e.minorHorizontalCollision;
        boolean ve = e.verticalCollision, vb = e.verticalCollisionBelow;
        // en descente, un pied proche de la surface y est posé directement, sans descendre sous elle
        if (dy < 0 && enRoute()) {
            double pied = e.getY() + dy;
            // For example, with the surface at 10.5, feet that land at 10.9 (below 11.2) are set
            // there directly, and feet never go below 10.5.
            if (pied < getY() + 0.5 + 0.7) e.setPos(e.getX(), Math.max(pied, getY() + 0.5), e.getZ());
            else e.move(MoverType.SHULKER_BOX, new Vec3(0, dy, 0));
        } else if (dy != 0) {
            e.move(MoverType.SHULKER_BOX, new Vec3(0, dy, 0));
        }
        // en route, l'entité reste dans le cadre (±1,15 bloc) et jamais sous la surface
        if (enRoute()) {
            double nx = Math.max(getX() - 1.15, Math.min(getX() + 1.15, e.getX()));
            double nz = Math.max(getZ() - 1.15, Math.min(getZ() + 1.15, e.getZ()));
            double ny = Math.max(e.getY(), getY() + 0.5);
            // Position is only rewritten when the clamp actually changed it.
            if (nx != e.getX() || nz != e.getZ() || ny != e.getY()) e.setPos(nx, ny, nz);
        }
        e.setDeltaMovement(vitesse);
        e.setOnGround(sol);
        e.horizontalCollision = h; e.minorHorizontalCollision = mh;
        e.verticalCollision = ve; e.verticalCollisionBelow = vb;
        // Carrying never adds to fall distance.
        e.resetFallDistance();
    }

    /** À l'arrêt, remonte sur la surface une entité qui s'y enfonce de moins de 0,6 bloc en tombant. */
    private void soutenir(Entity e) {
        double h = getY() + 0.5;
        double pied = e.getBoundingBox().minY;
        // Applies only while stopped: not riding, feet less than 0.6 below the surface, not
        // rising, and within the deck's ±1.5.
        if (!enRoute() && !e.isPassenger() && pied < h && pied > h - 0.6
                && e.getDeltaMovement().y <= 0
                && Math.abs(e.getX() - getX()) < 1.5 && Math.abs(e.getZ() - getZ()) < 1.5) {
            e.setPos(e.getX(), h, e.getZ());
            e.setDeltaMovement(e.getDeltaMovement().x, 0, e.getDeltaMovement().z);
            e.setOnGround(true);
            e.resetFallDistance();
        }
    }

    /** Entités juste sous la surface du pont. */
    private List<Entity> sousLePont() {
        // The depth of 0.6 matches the sink limit in soutenir.
        double h = getY() + 0.5;
        return level().getEntities(this,
                new AABB(getX() - 1.5, h - 0.6, getZ() - 1.5, getX() + 1.5, h + 0.1, getZ() + 1.5),
                o -> !(o instanceof PlateformeQuai) && !o.isSpectator());
    }

    @Override
    public void tick() {
        super.tick();
        if (enRoute()) {
            enRouteDepuis++;
            ouvrir(2);
        } else {
            // Closes this side's shared slot immediately, for every platform on that side.
            if (enRouteDepuis > 0) OUVERT[level().isClientSide ? 1 : 0] = Long.MIN_VALUE; // le voile retombe à l'arrivée
            enRouteDepuis = 0;
        }
        // soutien : côté client pour le joueur local seulement, côté serveur pour tout sauf les joueurs
        for (Entity e : sousLePont()) {
            // Players are moved by their own client, so the server leaves them out.
            if (level().isClientSide ? e instanceof Player j && j.isLocalPlayer() : !(e instanceof Player)) soutenir(e);
        }
        if (level().isClientSide) {
            // interpolation client vers la position reçue
            double avant = getY();
            // lerpTo always sets 3 steps. Each tick covers 1/3, then 1/2, then all of the
            // remaining gap, reaching the target on the third tick.
            if (lerpPas > 0) {
                double f = 1.0 / lerpPas;
                setPos(getX() + (lerpX - getX()) * f, getY() + (lerpY - getY()) * f, getZ() + (lerpZ - getZ()) * f);
                lerpPas--;
            }
            // le joueur local sur le pont suit le déplacement de la plateforme
            for (Entity e : pont()) {
                // Carries the local player by this tick's change in Y.
                if (e instanceof Player j && j.isLocalPlayer()) { noter(e); emporter(e, getY() - avant); }
            }
            // nuages en route (1 tick sur 3 en moyenne)
            if (enRoute() && random.nextInt(3) == 0)
                level().addParticle(ParticleTypes.CLOUD, getX() + (random.nextDouble() - 0.5) * 3.2, getY(),
                        getZ() + (random.nextDouble() - 0.5) * 3.2, 0, etat() == DESCENTE ? 0.08 : -0.08, 0);
            // Everything below runs on the server only.
            return;
        }
        ServerLevel n = (ServerLevel) level();
        int[] q = Quai9.station();
        if (q == null || (!Strates.estS8(n) && !Strates.estS9(n))) return; // ailleurs : dormant
        double x = q[0] + 0.5, z = q[1] + 0.5;
        // gBas is expressed in the strata 8 scale, like profondeur().
        double gHaut = Quai9.yHaut(n.getServer()), gBas = Quai9.yBas() - 356.0;
        double g = profondeur(), y = getY();
        double v = 0;
        int e = etat();
        // au quai bas et vide : se recale sur la hauteur du quai
        if (e == QUAI_BAS && Strates.estS9(n) && Math.abs(y - Quai9.yBas()) > 0.5 && pont().isEmpty()) y = Quai9.yBas();
        if (e == DESCENTE) {
            v = -vitesse(gHaut - g, g - gBas);
            y += v;
            if (Strates.estS8(n)) {
                // With no strata 9 the platform turns back. Below -60 it holds and waits.
                if (Strates.strate9(n.getServer()) == null) setEtat(MONTEE); // pas de strate 9 : demi-tour
                else if (y < -60) { y = -60; attendre(n); } // bas de la strate 8 : attente
            } else if (y - 356.0 <= gBas) {
                y = Quai9.yBas();
                arriver(n, QUAI_BAS);
                v = 0;
            }
        } else if (e == MONTEE) {
            v = vitesse(g - gBas, gHaut - g);
            y += v;
            if (Strates.estS9(n)) {
                // Rising in S9, it holds at 310 and waits.
                if (y > 310) { y = 310; attendre(n); }
            } else if (y >= gHaut) {
                y = gHaut;
                arriver(n, QUAI_HAUT);
                v = 0;
            }
        }
        // près du passage entre strates : les entités proches qui ne sont plus sur le pont y sont ramenées
        if (enRoute() && (Strates.estS8(n) ? y < -48 : y > 310 - 12)) {
            double h = getY() + 0.5;
            for (Entity a : n.getEntities(this,
                    new AABB(getX() - 1.6, h - 4.0, getZ() - 1.6, getX() + 1.6, h + 3.0, getZ() + 1.6),
                    o -> !o.isPassenger() && !(o instanceof PlateformeQuai) && !o.isSpectator())) {
                double pied = a.getBoundingBox().minY;
                // Entities already in the deck's foot band are skipped. The others are put on the
                // surface, clamped to ±1.15.
                if (!(pied < h - 0.3) && !(pied > h + 2.0)) continue;
                a.teleportTo(Math.max(getX() - 1.15, Math.min(getX() + 1.15, a.getX())), h,
                        Math.max(getZ() - 1.15, Math.min(getZ() + 1.15, a.getZ())));
                a.fallDistance = 0;
            }
        }
        List<Entity> bord = pont();
        // Recording every tick keeps the 20-tick window alive for everything on board.
        for (Entity a : bord) noter(a);
        for (Entity a : getPassengers()) noter(a);
        // en montée, les entités sont emportées avant le déplacement de la plateforme
        if (v > 0) {
            for (Entity a : bord) if (!(a instanceof Player)) emporter(a, v);
        }
        setPos(x, y, z);
        setDeltaMovement(0, v, 0);
        // The move is sent to clients this tick.
        hasImpulse = true;
        // en descente ou à l'arrêt, après
        if (v <= 0) {
            for (Entity a : bord) if (!(a instanceof Player)) emporter(a, v);
        }
        int apres = etat();
        // dans la bande du passage entre strates, le pont embarque tout ; à l'arrêt, les passagers descendent
        boolean bande = Strates.estS8(n) ? apres == DESCENTE && y < -54.5 : apres == MONTEE && y > 303.5;
        if (bande) {
            for (Entity a : bord) a.startRiding(this, true);
        } else if (!getPassengers().isEmpty() && !enRoute()) {
            // The flag is cleared in finally, so it never stays set after a dismount that throws.
            deposer = true;
            try {
                // Iterates over a copy because stopRiding removes entries from the passenger list.
                for (Entity a : List.copyOf(getPassengers())) { a.stopRiding(); noter(a); }
            } finally {
                deposer = false;
            }
        }
    }

    private void attendre(ServerLevel n) {
        if (++attente > 200) { // 10 s d'attente, puis demi-tour
            attente = 0;
            setEtat(etat() == DESCENTE ? MONTEE : DESCENTE);
        }
    }

    /** Arrivée à un quai. Une plateforme vide arrivant là où une autre est déjà à l'arrêt disparaît
     *  (sauf plateforme de test). */
    private void arriver(ServerLevel n, int quai) {
        setEtat(quai);
        attente = 0;
        n.playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.8f, 1.2f);
        // Tagged test platforms are never removed here.
        if (getPassengers().isEmpty() && pont().isEmpty() && !getTags().contains("fentetia_hole_test")) {
            for (PlateformeQuai o : n.getEntitiesOfClass(PlateformeQuai.class,
                    getBoundingBox().inflate(4, 3, 4)))
                if (o != this && !o.enRoute()) { discard(); return; }
        }
    }

    /** Cible de l'interpolation client, ou la position actuelle sans interpolation en cours. */
    public double lerpTargetX() { return lerpPas > 0 ? lerpX : getX(); }
    public double lerpTargetY() { return lerpPas > 0 ? lerpY : getY(); }
    public double lerpTargetZ() { return lerpPas > 0 ? lerpZ : getZ(); }

    private double lerpX, lerpY, lerpZ;
    private int lerpPas;
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int pas) {
        // The server's step count is ignored.
        this.lerpX = x; this.lerpY = y; this.lerpZ = z; this.lerpPas = 3;
    }

    /** Mise en marche par un joueur : il doit porter la Relique et se tenir sur le pont. */
    @Override
    public InteractionResult interact(Player j, InteractionHand main) {
        // Sneaking passes the click on to other interactions.
        if (j.isSecondaryUseActive()) return InteractionResult.PASS;
        // The client only reports success. The server decides.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (!ReliqueQuai.porte(j)) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.quai9.inerte"), true);
            return InteractionResult.CONSUME;
        }
        if (!surLePont(j)) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.quai9.monter"), true);
            return InteractionResult.CONSUME;
        }
        // The click is consumed whether or not the platform departs.
        demarrer();
        return InteractionResult.CONSUME;
    }

    /** Seul un joueur créatif accroupi peut retirer la plateforme ; tout autre coup est ignoré. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!level().isClientSide && source.getEntity() instanceof Player j
                && j.getAbilities().instabuild && j.isShiftKeyDown()) {
            discard();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPickable() {
        // Must be pickable for interact and hurt to reach it.
        return !isRemoved();
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected boolean canAddPassenger(Entity e) {
        // au plus huit passagers
        return getPassengers().size() < 8;
    }

    /** Les passagers gardent leur place sur le pont, dans le cadre de ±1,15 bloc, à sa surface. */
    @Override
    protected void positionRider(Entity e, Entity.MoveFunction f) {
        if (!hasPassenger(e)) return;
        // Same ±1.15 frame as emporter, at the deck surface.
        f.accept(e, Math.max(getX() - 1.15, Math.min(getX() + 1.15, e.getX())), getY() + 0.5,
                Math.max(getZ() - 1.15, Math.min(getZ() + 1.15, e.getZ())));
    }

    @Override
    public boolean shouldRiderSit() {
        // Riders stand rather than sit.
        return false;
    }

    @Override
    public ItemStack getPickResult() {
        // Pick-block gives the Relique.
        return new ItemStack(Strate9.RELIQUE.get());
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        // Pressure plates and similar block triggers ignore it.
        return true;
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity p) {
        // Dismounting leaves the rider at the same X and Z, on the deck surface.
        return new Vec3(p.getX(), getY() + 0.5, p.getZ());
    }
}

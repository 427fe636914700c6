package com.fentetia.hole.faune.puits;

import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate2.TunnelsStrate2;
import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * MIMOROCHE — la paroi qui mord.
 *
 * Vie :
 *   GUET    — rôde autour de sa lèvre (bouche de tunnel) ; camouflée tant
 *             qu'elle est immobile. Guette un joueur à moins de 12 blocs, ou
 *             parfois une Bourrebouche toute proche.
 *   COURSE  — fonce sur la proie en grimpant les parois, puis MORD (poison).
 *   RETRAITE— revient à sa lèvre, puis reprend le guet.
 *
 * La population est posée par PopulationPuits.
 */
public class Mimoroche extends Monster {

    /**
     * The state is kept in the synced ETAT value. Any value other than COURSE or RETRAITE runs
     * guet() through the switch default.
     */
    public static final int GUET    = 0;
    public static final int COURSE  = 1;
    public static final int RETRAITE = 2;

    /** Rayon autour de la lèvre où la Mimoroche rôde. */
    public static final double RAYON_LEVRE = 6.0;
    /** Dégâts d'une morsure à un joueur. */
    public static final float DEGATS_JOUEUR = 2.0F;
    /** Dégâts d'une morsure à une Bourrebouche. */
    public static final float DEGATS_BOURRE = 4.0F;
    /**
     * The poison length for a player bite is 100 ticks, which is 5 s. A Bourrebouche gets 50 ticks
     * instead.
     */
    public static final int POISON = 100;
    /** Durée du retour vers la lèvre. */
    public static final int DUREE_RETRAITE = 50;
    /** Vitesse "calme" sous laquelle elle se considère immobile (camouflage). */
    public static final double VITESSE_CALME = 0.09;

    /**
     * This is a bit field synced to clients so they can read GRIMPE and CAMOUFLE. The flags are
     * distinct powers of two, so they can be set together.
     */
    private static final EntityDataAccessor<Byte> DRAPEAUX =
            SynchedEntityData.defineId(Mimoroche.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Mimoroche.class, EntityDataSerializers.INT);

    /** Elle se presse contre une paroi. */
    static final byte GRIMPE = 1;
    /** Camouflée (au guet et immobile). */
    static final byte CAMOUFLE = 2;

    /** Fissure où elle sort/replonge. */
    @Nullable
    public BlockPos levre;
    /** Cible actuellement chassée. */
    @Nullable LivingEntity proie;

    /**
     * This counts AI steps since the state last actually changed. bousculeAge below starts at 100,
     * so a new mob already passes both the 10-tick and the 20-tick bump checks.
     */
    private int etatAge;
    /** Ticks depuis la dernière bousculade. */
    private int bousculeAge = 100;

    // Compteurs côté SERVEUR.
    public int morsures;
    /**
     * These counters live on the server and are never saved; only levre goes into NBT. grimpes
     * counts ticks spent with GRIMPE set, not separate climbs.
     */
    public int boucles;
    public int grimpes;
    /** Plus haut point atteint en grimpant. */
    public double hautGrimpe = -1e9;
    /** Plus petites coordonnées X et Y jamais atteintes. */
    public double xMin = 1e9, yMin = 1e9;
    /** Dernier bloc porteur vu pendant qu'elle grimpait. */
    @Nullable
    public BlockState paroiVue;
    /**
     * This is the tick of the last bite. The server sets it in mordre() and the client sets it
     * through event 4. It starts at -100, before tick 0.
     */
    public int ticMorsure = -100;
    public float animAge = Float.NaN;
    public float animMord;

    public Mimoroche(EntityType<? extends Mimoroche> type, Level n) {
        super(type, n);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(DRAPEAUX, (byte) 0);
        b.define(ETAT, GUET);
    }

    /**
     * The navigator can plan paths up walls. The actual climbing comes from onClimbable()
     * returning the GRIMPE flag.
     */
    protected PathNavigation createNavigation(Level n) {
        // Elle grimpe aux parois des tunnels.
        return new WallClimberNavigation(this, n);
    }

    @Override
    protected void registerGoals() {
        // Seul but : flotter. Le reste de l'IA est mené dans customServerAiStep().
        goalSelector.addGoal(0, new FloatGoal(this));
    }

    // ---- drapeaux & état ----

    void drapeau(byte f, boolean v) {
        // This reads, changes and writes the flag byte. It sets f's bit when v is true and clears
        // it otherwise, leaving the other bits as they were.
        byte b = entityData.get(DRAPEAUX);
        entityData.set(DRAPEAUX, v ? (byte) (b | f) : (byte) (b & ~f));
    }

    public boolean grimpe()   { return (entityData.get(DRAPEAUX) & GRIMPE) != 0; }
    public boolean camoufle() { return (entityData.get(DRAPEAUX) & CAMOUFLE) != 0; }
    public int etat()         { return entityData.get(ETAT); }

    /**
     * The state is written and etatAge reset only on a real change. Asking for RETRAITE again
     * during a retreat (a hit, a bump) does not make the retreat longer.
     */
    private void etat(int e) {
        if (etat() != e) {
            entityData.set(ETAT, e);
            etatAge = 0;
        }
    }

    /**
     * Vanilla climbing is allowed only while GRIMPE is set. For 10 ticks after a bump the flag
     * stays off, so it drops from the wall.
     */
    @Override
    public boolean onClimbable() { return grimpe(); }

    /**
     * Bousculade : succès pour les joueurs proches, elle se décolle de la
     * paroi et se replie vers sa lèvre.
     */
    public void bousculee() {
        // Every ServerPlayer within 16 blocks gets the success, not only the one that pushed it.
        for (ServerPlayer p : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(16.0))) {
            Succes.declencher(p, "mimoroche_bousculee");
        }
        bousculeAge = 0;
        drapeau(GRIMPE, false);
        etat(RETRAITE);
    }

    // ---- boucle serveur ----

    @Override
    public void tick() {
        super.tick();
        // The flags are written on the server only. The synced data carries them to clients.
        if (!level().isClientSide) {
            xMin = Math.min(xMin, getX());
            yMin = Math.min(yMin, getY());
            // Grimpe = bloquée horizontalement, hors bousculade récente.
            drapeau(GRIMPE, horizontalCollision && bousculeAge > 10);
            if (grimpe()) {
                grimpes++;
                hautGrimpe = Math.max(hautGrimpe, getY());
                BlockState pp = porteur();
                if (pp != null) paroiVue = pp;
            }
            // Camouflée = au guet, quasi immobile, posée ou plaquée à une
            // paroi, sans bousculade récente.
            double v = getDeltaMovement().horizontalDistance();
            // Camouflage needs GUET, a horizontal speed under 0.09, ground or wall contact, and
            // more than 20 AI steps since a bump. So a bump keeps it visible for 20 steps even
            // back in GUET.
            boolean calme = etat() == GUET && v < VITESSE_CALME && (onGround() || grimpe())
                    && bousculeAge > 20;
            drapeau(CAMOUFLE, calme);
        }
    }

    /** Vrai si la colonne de p appartient au puits. */
    static boolean dansPuits(TerrainStrate2 t, Vec3 p) {
        // floor, not a cast, so negative coordinates land in the right column: -0.5 gives -1,
        // while (int) would give 0.
        return t.colonne((int) Math.floor(p.x), (int) Math.floor(p.z)).puits;
    }

    // ---- IA serveur ----

    /** Les tunnels des Bourrebouche : c'est là que la Mimoroche s'embusque. */
    @Nullable
    static TunnelsStrate2 tunnels(Level n) {
        // This can be null. Callers read null as "not in the tunnels".
        return Bourrebouche.tunnels(n);
    }

    /** True si la Mimoroche est dans les tunnels, à plus de 2,5 blocs de sa lèvre. */
    private boolean tropDedans() {
        TunnelsStrate2 t = tunnels(level());
        if (t == null || levre == null) return false;
        BlockPos p = blockPosition();
        // 6.25 is 2.5 squared, because distSqr compares squared block distances.
        return t.contient(p.getX(), p.getY(), p.getZ()) && p.distSqr(levre) > 6.25;
    }

    /** Valable = vivante, pas en creative/spectator, à moins de 12 blocs de la lèvre. */
    private boolean valable(LivingEntity e) {
        if (!e.isAlive()) return false;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        // This reads levre without a null check, so it relies on customServerAiStep having set it.
        // 144 is 12 squared, measured from the lip centre.
        return e.distanceToSqr(levre.getX() + 0.5, levre.getY(), levre.getZ() + 0.5) < 144.0;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // With no saved lip and none given at spawn, the first AI step takes the current block.
        // Every state below relies on levre being non-null.
        if (levre == null) levre = blockPosition();
        etatAge++;
        bousculeAge++;

        switch (etat()) {
            case COURSE -> course();
            case RETRAITE -> retraite();
            default -> guet();
        }
    }

    /** GUET : rôde autour de sa lèvre et guette une proie. Trop loin, elle y revient. */
    private void guet() {
        if (tropDedans() || !levre.closerToCenterThan(position(), RAYON_LEVRE)) {
            getNavigation().moveTo(levre.getX() + 0.5, levre.getY(), levre.getZ() + 0.5, 0.6);
        } else if (getNavigation().isDone() && random.nextInt(80) == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = random.nextDouble() * 5.0;
            getNavigation().moveTo(levre.getX() + 0.5 + Math.cos(a) * r, levre.getY(),
                    levre.getZ() + 0.5 + Math.sin(a) * r, 0.45);
        }

        // Cherche une proie (joueur en priorité, sinon une Bourrebouche).
        if (etatAge > 30 && tickCount % 10 == 0) {
            // This runs only after 30 steps in GUET and on every tenth tick. The player is the
            // nearest one within 12 blocks of the mob, and valable then measures 12 from the lip.
            Player j = level().getNearestPlayer(this, 12.0);
            if (j != null && valable(j) && !tunnelProfond(j)) proie = j;
            else if (random.nextInt(3) == 0) {
                // Only one search in three without a player looks for a Bourrebouche, within 6
                // blocks of the mob.
                List<Bourrebouche> bs = level().getEntitiesOfClass(Bourrebouche.class,
                        getBoundingBox().inflate(6.0), (Bourrebouche b) -> valable(b) && !tunnelProfond(b));
                // It picks one at random. An empty list clears the prey.
                proie = bs.isEmpty() ? null : bs.get(random.nextInt(bs.size()));
            }
            if (proie != null) etat(COURSE);
        }
    }

    /** Proie dans les tunnels à plus de 6 blocs de la lèvre : elle ne la poursuit pas. */
    private boolean tunnelProfond(LivingEntity e) {
        TunnelsStrate2 t = tunnels(level());
        if (t == null) return false;
        BlockPos p = e.blockPosition();
        // 36 is 6 squared, measured from the lip.
        return t.contient(p.getX(), p.getY(), p.getZ()) && p.distSqr(levre) > 36.0;
    }

    /** COURSE : fonce sur la proie ; au contact, mord. */
    private void course() {
        LivingEntity c = proie;
        // The chase ends after 160 steps (8 s), or when the prey dies, leaves the 12-block zone or
        // goes deep into a tunnel.
        if (c == null || !valable(c) || tunnelProfond(c) || etatAge > 160) {
            proie = null;
            etat(RETRAITE);
            return;
        }
        getNavigation().moveTo(c, 1.8);   // vitesse de course
        getLookControl().setLookAt(c);
        // The reach is edge to edge plus 0.6. With two 0.6-wide bodies: 0.6 + 0.3 + 0.3 = 1.2,
        // compared squared as 1.44.
        double portee = 0.6 + c.getBbWidth() * 0.5 + getBbWidth() * 0.5;
        if (distanceToSqr(c) < portee * portee) {
            mordre(c);
            etat(RETRAITE);   // après la morsure, elle replonge
        }
    }

    public void mordre(LivingEntity c) {
        boolean bourre = c instanceof Bourrebouche;
        // Poison is applied only if the hit landed. The counter, the event and the sound happen
        // even when it did not.
        if (c.hurt(damageSources().mobAttack(this), bourre ? DEGATS_BOURRE : DEGATS_JOUEUR)) {
            c.addEffect(new MobEffectInstance(MobEffects.POISON, bourre ? 50 : POISON, 0), this);
        }
        morsures++;
        ticMorsure = tickCount;
        // Synchro client : le renderer ferme la mâchoire au moment vrai.
        level().broadcastEntityEvent(this, (byte) 4);
        playSound(SoundEvents.SILVERFISH_HURT, 0.6F, 1.6F);
    }

    /** RETRAITE : retourne à la lèvre, puis reprend le guet. */
    private void retraite() {
        // It runs back at speed 1.6. The retreat ends after 50 steps whether or not it reached the
        // lip.
        getNavigation().moveTo(levre.getX() + 0.5, levre.getY(), levre.getZ() + 0.5, 1.6);
        if (etatAge > DUREE_RETRAITE) {
            boucles++;
            etat(GUET);
        }
    }

    /** Événement 4 : morsure, reçue côté client. */
    @Override
    public void handleEntityEvent(byte id) {
        // The client stores its own tickCount, because server and client tick counts can differ.
        if (id == 4) ticMorsure = tickCount;
        else super.handleEntityEvent(id);
    }

    @Override
    public boolean hurt(DamageSource s, float d) {
        boolean r = super.hurt(s, d);
        // The state changes only on the server, and only when the hit was taken.
        if (r && !level().isClientSide) etat(RETRAITE);   // encaisse → replonge
        return r;
    }

    // ---- sauvegarde & attributs d'entité ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (levre != null) tag.put("levre", NbtUtils.writeBlockPos(levre));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag gives null. The first AI step then takes the current block as the lip.
        levre = NbtUtils.readBlockPos(tag, "levre").orElse(null);
    }

    @Override
    public boolean removeWhenFarAway(double d) { return d > 128.0 * 128.0; }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.FROG_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.FROG_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.FROG_DEATH; }

    @Override
    public float getVoicePitch() { return 1.8F; }

    /**
     * Le bloc qui la porte : la paroi devant elle (ou une paroi voisine) quand
     * elle grimpe, sinon le bloc sous ses pieds.
     */
    @Nullable
    public BlockState porteur() {
        BlockPos p = blockPosition();
        if (grimpe()) {
            // This is the block it faces. Its face toward the mob must be sturdy.
            BlockPos f = p.relative(getDirection());
            BlockState s = level().getBlockState(f);
            if (s.isFaceSturdy(level(), f, getDirection().getOpposite())) return s;
            // It falls back to the four horizontal neighbours, and the first sturdy one wins.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos q = p.relative(d);
                BlockState t = level().getBlockState(q);
                if (t.isFaceSturdy(level(), q, d.getOpposite())) return t;
            }
            return null;
        }
        // Sampling 0.05 below the feet picks the block stood on, not the one the feet are in.
        BlockPos b = BlockPos.containing(getX(), getY() - 0.05, getZ());
        BlockState s = level().getBlockState(b);
        return s.isAir() ? null : s;
    }
}

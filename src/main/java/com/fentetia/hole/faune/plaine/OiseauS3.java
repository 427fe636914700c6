package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Oiseau de la strate 3 : cinq espèces, qui s'envolent en volée devant le
 * danger ; la Pie-mousse chaparde les objets laissés au sol.
 */
public class OiseauS3 extends Animal implements FauneDouceS3 {

    /** Caractéristiques par espèce. */
    public enum Espece {
        /**
         * Arguments in order: health, walking speed, distance at which a player is noticed, flight
         * speed (blocks per tick), voice pitch, spawn zone, spawn density.
         */
        CARILLONNET(3f, 0.20, 5.0, 0.42, 1.7f, TerrainStrate3.Zone.FLEURS, 4),
        ECHASSINE(6f, 0.22, 7.0, 0.40, 0.9f, null, 3), // « null » = rives d'eau
        PLANELLE(4f, 0.20, 6.0, 0.46, 1.4f, TerrainStrate3.Zone.PRAIRIE, 4),
        PIE_MOUSSE(6f, 0.22, 6.0, 0.44, 0.8f, TerrainStrate3.Zone.FORET, 2),
        BAIECRETE(3f, 0.20, 6.0, 0.44, 1.5f, TerrainStrate3.Zone.BOIS_CLAIR, 9);

        public final float pv;
        public final double vitesse;
        public final double peur;
        /** Vitesse de vol. */
        public final double vol;
        public final float hauteurVoix;
        /** Zone d'apparition ; null pour l'Échassine, qui vit sur les rives. */
        @Nullable
        public final TerrainStrate3.Zone zone;
        /** Nombre maximal de la même espèce dans un rayon de 32 blocs pour l'apparition naturelle. */
        final int densite;

        Espece(float pv, double vitesse, double peur, double vol, float voix,
                @Nullable TerrainStrate3.Zone zone, int densite) {
            this.pv = pv;
            this.vitesse = vitesse;
            this.peur = peur;
            this.vol = vol;
            this.hauteurVoix = voix;
            this.zone = zone;
            this.densite = densite;
        }

        public EntityType<OiseauS3> type() {
            return switch (this) {
                case CARILLONNET -> FaunePlaine.CARILLONNET.get();
                case ECHASSINE -> FaunePlaine.ECHASSINE.get();
                case PLANELLE -> FaunePlaine.PLANELLE.get();
                case PIE_MOUSSE -> FaunePlaine.PIE_MOUSSE.get();
                case BAIECRETE -> FaunePlaine.BAIECRETE.get();
            };
        }

        @Nullable
        static Espece de(EntityType<?> t) {
            // Linear scan over the five species; any other entity type gives null, which makes
            // peutApparaitre refuse the spawn.
            for (Espece e : values()) if (e.type() == t) return e;
            return null;
        }
    }

    /**
     * Both flags are synced so the client-side animation follows the flight state that only the
     * server decides.
     */
    private static final EntityDataAccessor<Boolean> VOL =
            SynchedEntityData.defineId(OiseauS3.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> PLANE =
            SynchedEntityData.defineId(OiseauS3.class, EntityDataSerializers.BOOLEAN);

    /** Rayon de la volée : un envol demandé réveille les proches (effet « volée »). */
    public static final double VOLEE = 10.0;

    /** Capacité de butin des pies. */
    public static final int TRESOR_MAX = 3;

    public final Espece espece;

    // ── Animation côté client ──
    /** Taux de vol : 0 au sol, 1 en vol (monte vite, redescend lentement). */
    private float volC, volPrec;
    /** Taux « sur place » : de 0 à 1. */
    private float planeC, planePrec;
    /** Compteur de battements d'ailes. */
    private float batt, battPrec;
    /**
     * The list is never longer than TRESOR_MAX: Chaparder stops when it is full and loading drops
     * the extra entries. The getter returns this same list, not a copy.
     */
    private final List<ItemStack> tresor = new ArrayList<>();
    /** Temps restant du picoré (animation de tête). */
    private int picore;
    private static final byte EV_PICORE = 10;

    /** Cadence de la recherche du joueur (tous les 4 ticks). */
    private int joueurTic;
    /** Ticks avant le prochain envol spontané. */
    int repos = 100 + (int) (Math.random() * 400);
    /** Départ demandé (par soi ou par un proche de la volée). */
    @Nullable private Vec3 demandeDanger;
    /**
     * Null tells Envol to pick its own target from demandeDanger. The demande flag, not these
     * fields, marks a pending departure.
     */
    @Nullable private Vec3 demandeCible;
    private boolean demande;

    public OiseauS3(EntityType<? extends OiseauS3> type, Level niveau, Espece espece) {
        super(type, niveau);
        // Les buts propres à l'espèce ne peuvent pas être posés dans registerGoals :
        // le constructeur de Mob l'appelle avant que le champ espece soit rempli.
        this.espece = espece;
        // Must run after espece is assigned. Chaparder shares priority 4 with FollowParentGoal,
        // and Patauger and Rejoindre share priority 5.
        this.butsEspece();
        if (espece == Espece.ECHASSINE) {
            // L'Échassine peut chercher son chemin à travers l'eau.
            this.setPathfindingMalus(PathType.WATER, 0.0f);
            this.setPathfindingMalus(PathType.WATER_BORDER, 0.0f);
        }
    }

    public static AttributeSupplier.Builder attributs(Espece e) {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, e.pv)
                .add(Attributes.MOVEMENT_SPEED, e.vitesse);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(VOL, false);
        b.define(PLANE, false);
    }

    public boolean enVol() { return this.entityData.get(VOL); }
    public boolean surPlace() { return this.entityData.get(PLANE); }
    public List<ItemStack> tresor() { return tresor; }

    @Override
    protected void registerGoals() {
        // Priority 0 with the MOVE, JUMP and LOOK flags, so a started flight preempts every
        // walking goal.
        goalSelector.addGoal(0, new Envol());
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, this::isFood, true));
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        goalSelector.addGoal(6, new Picorer());
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 6.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    /** Buts propres à l'espèce. */
    private void butsEspece() {
        if (espece == Espece.PIE_MOUSSE)
            goalSelector.addGoal(4, new Chaparder());
        if (espece == Espece.ECHASSINE)
            goalSelector.addGoal(5, new Patauger());
        if (espece != Espece.PIE_MOUSSE)
            goalSelector.addGoal(5, new Rejoindre()); // se faire une volée
        // L'Échassine erre aussi dans l'eau ; les autres l'évitent.
        goalSelector.addGoal(7, espece == Espece.ECHASSINE
                ? new RandomStrollGoal(this, 1.0)
                : new WaterAvoidingRandomStrollGoal(this, 1.0));
    }

    public boolean isFood(ItemStack s) {
        return s.is(ItemTags.CHICKEN_FOOD)
                || (espece == Espece.BAIECRETE
                && (s.is(Items.SWEET_BERRIES) || s.is(Items.GLOW_BERRIES)));
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel niveau, AgeableMob autre) {
        return espece.type().create(niveau);
    }

    @Override
    public double getFluidJumpThreshold() {
        // L'Échassine ne se met à nager qu'en eau plus profonde.
        return espece == Espece.ECHASSINE ? 0.6 : super.getFluidJumpThreshold();
    }

    // ── Réactions à la présence ────────────────────────────────────────────

    /**
     * Décide un départ à partir de {@code danger} (null = simple envie de passer
     * à tire-d'aile) ; les oiseaux proches de la même espèce se joignent à la
     * volée.
     */
    public void effrayer(@Nullable Vec3 danger) {
        // A bird that is already flying or already has a request is not re-targeted. A passenger
        // cannot take off.
        if (enVol() || demande || isPassenger()) return;
        Vec3 cible = choisirCible(danger);
        // The box extends VOLEE (10) blocks on every side, and the filter also matches this bird,
        // because the guard above ensured demande is false. The caller is therefore always one of
        // the birds marked.
        for (OiseauS3 o : level().getEntitiesOfClass(OiseauS3.class,
                getBoundingBox().inflate(VOLEE),
                o -> o.espece == espece && o.isAlive() && !o.enVol() && !o.demande)) {
            o.demande = true;
            o.demandeDanger = danger;
            // Chaque autre oiseau vise un point légèrement décalé de la cible commune.
            o.demandeCible = cible == null ? null
                    : (o == this ? cible
                    : cible.add((o.getRandom().nextDouble() - 0.5) * 4.0, 0,
                            (o.getRandom().nextDouble() - 0.5) * 4.0));
        }
    }

    /**
     * Hauteur du premier sol où se poser dans la colonne (x, z), cherché de
     * y + 24 vers le bas sur 41 blocs ; {@link Integer#MIN_VALUE} si aucun ou
     * si le chunk n'est pas chargé.
     */
    int sol(double x, double z, double y) {
        // y = hauteur où se tient l'oiseau.
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos(Mth.floor(x),
                Mth.floor(y) + 24, Mth.floor(z));
        // A column in an unloaded chunk counts as having no ground, so choisirCible tries another
        // direction.
        if (!level().hasChunkAt(q)) return Integer.MIN_VALUE;
        boolean libre = false;
        // The scan covers 41 blocks from y+24 down to y-16. A hit is a solid or fluid block with
        // two free cells above it, and the return value is the cell just above it. Example: bird
        // at y=64, grass top at 61 with air above gives 62. The first block scanned can never
        // match, because libre starts false.
        for (int k = 0; k < 41; k++, q.move(0, -1, 0)) {
            boolean plein = level().getBlockState(q).blocksMotion()
                    || !level().getFluidState(q).isEmpty();
            if (plein && libre) return q.getY() + 1;
            libre = !plein && !level().getBlockState(q.above()).blocksMotion();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Point d'atterrissage : dans une direction au hasard sans danger, sinon à
     * l'opposé du danger ; null si aucun sol convenable n'est trouvé en 8 essais.
     */
    @Nullable
    private Vec3 choisirCible(@Nullable Vec3 danger) {
        RandomSource r = getRandom();
        // Without danger the heading is anywhere on the circle. With danger it points straight
        // away from the danger.
        double base = danger == null ? r.nextDouble() * (float) (Math.PI * 2)
                : Math.atan2(getZ() - danger.z, getX() - danger.x);
        for (int k = 0; k < 8; k++) {
            // The spread widens by 30% on each attempt. When fleeing it is ±0.6 rad on the first
            // try and ±1.86 rad on the eighth (0.6 × 3.1).
            double a = base + (r.nextDouble() - 0.5)
                    * (danger == null ? 0.5 : 1.2) * (1.0 + k * 0.3);
            // A stroll lands 6 to 16 blocks away; a flight from danger lands 12 to 24 blocks away.
            double d = danger == null ? 6.0 + r.nextDouble() * 10.0 : 12.0 + r.nextDouble() * 12.0;
            double x = getX() + Math.cos(a) * d;
            double z = getZ() + Math.sin(a) * d;
            int y = sol(x, z, getY());
            if (y != Integer.MIN_VALUE) {
                BlockPos sol = BlockPos.containing(x, y, z);
                // This checks the block the bird would stand on. For the Échassine, water is
                // accepted only when the block two below is a solid non-fluid, so the water is
                // exactly one block deep.
                boolean eau = !level().getFluidState(sol.below()).isEmpty();
                // L'Échassine accepte l'eau si un fond solide se trouve juste dessous.
                if (!eau || (espece == Espece.ECHASSINE
                        && level().getFluidState(sol.below(2)).isEmpty()
                        && level().getBlockState(sol.below(2)).blocksMotion()))
                    return new Vec3(x, y, z);
            }
        }
        return null;
    }

    // ── IA serveur ──

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Un joueur proche effraie la volée.
        if (++joueurTic >= 4) {
            joueurTic = 0;
            if (!enVol() && !demande) {
                // Crouching players are noticed only within 40% of the radius. For the Carillonnet
                // (peur 5.0) that is 2 blocks instead of 5.
                Player j = level().getNearestPlayer(getX(), getY(), getZ(), espece.peur,
                        e -> e instanceof Player p && !p.isCreative() && !p.isSpectator()
                                // Accroupi à distance, le joueur passe inaperçu.
                                && (!p.isCrouching()
                                        || p.distanceToSqr(this) < Mth.square(espece.peur * 0.4)));
                // Un joueur accroupi qui tient de la nourriture ne l'effraie pas.
                if (j != null && !(isFood(j.getMainHandItem()) && j.isCrouching()))
                    effrayer(j.position());
            }
        }
        // Au repos, l'oiseau s'envole de temps en temps de lui-même.
        if (!enVol() && onGround() && repos-- <= 0) {
            repos = (espece == Espece.PLANELLE ? 500 : 900) + getRandom().nextInt(1200);
            // Babies and birds in love restart the timer without taking off.
            if (!isBaby() && !isInLove()) effrayer(null);
        }
    }

    @Override
    public boolean hurt(DamageSource s, float d) {
        boolean r = super.hurt(s, d);
        // Without a source position, the point one block ahead along the look direction stands in
        // as the danger, so the bird flees backwards.
        if (r && !level().isClientSide && isAlive())
            effrayer(s.getSourcePosition() != null ? s.getSourcePosition()
                    : position().add(getLookAngle()));
        return r;
    }

    /** Pas de dégâts de chute. */
    @Override
    public boolean causeFallDamage(float dist, float mult, DamageSource s) { return false; }

    @Override
    protected void checkFallDamage(double dy, boolean sol, BlockState b, BlockPos p) { }

    /** À la mort, le trésor tombe au sol. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel niveau, DamageSource s, boolean joueur) {
        super.dropCustomDeathLoot(niveau, s, joueur);
        for (ItemStack it : tresor)
            spawnAtLocation(it);
        // Cleared after dropping so the stacks are never dropped a second time.
        tresor.clear();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        // Gravity is only switched off by the flight, which is not saved: keep it out of the tag.
        if (enVol()) t.remove("NoGravity");
        // The tag is written only when there is treasure. On load, a missing list reads as empty
        // (type 10 = compound).
        if (!tresor.isEmpty()) {
            ListTag l = new ListTag();
            for (ItemStack it : tresor) l.add(it.save(registryAccess()));
            t.put("Tresor", l);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        tresor.clear();
        ListTag l = t.getList("Tresor", 10);
        // Entries past TRESOR_MAX are ignored, and stacks that fail to parse are skipped.
        for (int i = 0; i < l.size() && tresor.size() < TRESOR_MAX; i++)
            ItemStack.parse(registryAccess(), l.getCompound(i)).ifPresent(tresor::add);
    }

    /** Animation côté client : vol, sur-place, battements et picoré. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            volPrec = volC;
            planePrec = planeC;
            battPrec = batt;
            // The flight rate reaches 1 after 4 ticks and falls back to 0 after 5. The hover rate
            // needs about 7 ticks in each direction.
            volC = Mth.clamp(volC + (enVol() ? 0.25f : -0.20f), 0f, 1f);
            planeC = Mth.clamp(planeC + (surPlace() ? 0.15f : -0.15f), 0f, 1f);
            // The wings keep beating while the flight rate fades after landing. The step is 1.25
            // when hovering, 0.95 when climbing and 0.70 otherwise.
            if (enVol() || volC > 0f)
                batt += surPlace() ? 1.25f : (getDeltaMovement().y > 0.02 ? 0.95f : 0.70f);
            if (picore > 0) picore--;
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // 50 ticks, the same length as Picorer's timer on the server.
        if (id == EV_PICORE) picore = 50;
        else super.handleEntityEvent(id);
    }

    /** Taux de vol interpolé (0..1). */
    public float vol(float pt) { return Mth.lerp(pt, volPrec, volC); }

    /** Taux « sur place » interpolé (0..1). */
    public float plane(float pt) { return Mth.lerp(pt, planePrec, planeC); }

    /** Compteur de battements interpolé. */
    public float batt(float pt) { return Mth.lerp(pt, battPrec, batt); }

    /** Phase du picoré : 0 → 1 → 0. */
    public float picore(float pt) {
        float b = picore - pt;
        // Triangular envelope: 6 ticks to rise, full value in between, 6 ticks to fall. Example: b
        // = 47 gives min(47, 3) / 6 = 0.5.
        return b <= 0f ? 0f : Mth.clamp(Math.min(b, 50f - b) / 6f, 0f, 1f);
    }

    // ── Sons ───────────────────────────────────────────────────────────────

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.PARROT_AMBIENT; }

    @Override
    public int getAmbientSoundInterval() {
        return espece == Espece.PLANELLE ? 160 : 240; // la Planelle est la plus bavarde
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PARROT_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PARROT_DEATH; }

    @Override
    public float getVoicePitch() {
        // Example: the Carillonnet (1.7) gets 1.53 to 1.87, times 1.2 for a baby.
        return espece.hauteurVoix * (0.90f + getRandom().nextFloat() * 0.20f)
                * (isBaby() ? 1.2f : 1.0f);
    }

    @Override
    protected float getSoundVolume() { return 0.6f; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState b) { }

    // ── Buts ───────────────────────────────────────────────────────────────

    /** Picoré occasionnel au sol. */
    private class Picorer extends Goal {
        private int t;

        Picorer() { setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // L'Échassine picore plus souvent dans l'eau.
            return onGround() && !enVol() && getRandom().nextInt(
                    espece == Espece.ECHASSINE && isInWater() ? 60 : 180) == 0;
        }

        @Override
        public void start() {
            // Matches the 50-tick client animation started by EV_PICORE.
            t = 50;
            getNavigation().stop();
            level().broadcastEntityEvent(OiseauS3.this, EV_PICORE);
        }

        @Override
        public boolean canContinueToUse() { return t > 0 && !enVol(); }

        @Override
        public void tick() { t--; }
    }

    /** Rejoint un congénère quand aucun n'est à moins de 4 blocs. */
    private class Rejoindre extends Goal {
        @Nullable private OiseauS3 vers;

        Rejoindre() { setFlags(EnumSet.of(Goal.Flag.MOVE)); }

        @Override
        public boolean canUse() {
            // Recherche étalée : une fois toutes les 40 ticks par oiseau.
            if (tickCount % 40 != getId() % 40 || enVol()) return false;
            List<OiseauS3> l = level().getEntitiesOfClass(OiseauS3.class,
                    getBoundingBox().inflate(16.0),
                    o -> o != OiseauS3.this && o.espece == espece && !o.enVol());
            // 16.0 is a squared distance: any peer within 4 blocks cancels the goal. The target is
            // the first peer listed, not necessarily the nearest one.
            if (l.isEmpty() || l.stream().anyMatch(o -> o.distanceToSqr(OiseauS3.this) < 16.0)) return false;
            vers = l.get(0);
            return true;
        }

        @Override
        public void start() { getNavigation().moveTo(vers, 1.1); }

        @Override
        public boolean canContinueToUse() {
            // Ends within √6 ≈ 2.45 blocks of the peer, or when the path runs out.
            return vers != null && vers.isAlive() && !getNavigation().isDone()
                    && distanceToSqr(vers) > 6.0;
        }

        @Override
        public void stop() { vers = null; }
    }

    /** L'Échassine va patauger dans une eau peu profonde proche. */
    private class Patauger extends Goal {
        @Nullable private BlockPos eau;

        Patauger() { setFlags(EnumSet.of(Goal.Flag.MOVE)); }

        @Override
        public boolean canUse() {
            if (isInWater() || getRandom().nextInt(200) != 0) return false;
            BlockPos o = blockPosition();
            for (int k = 0; k < 24; k++) { // eau sur un fond solide, avec de l'air au-dessus
                // Up to 24 random probes within ±8 blocks horizontally and ±2 blocks vertically.
                BlockPos p = o.offset(getRandom().nextInt(17) - 8, getRandom().nextInt(5) - 2,
                        getRandom().nextInt(17) - 8);
                if (level().getFluidState(p).is(FluidTags.WATER)
                        && level().getBlockState(p.below()).isSolid()
                        && level().getBlockState(p.above()).isAir()) {
                    eau = p;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void start() {
            getNavigation().moveTo(eau.getX() + 0.5, eau.getY(), eau.getZ() + 0.5, 1.0);
        }

        @Override
        public boolean canContinueToUse() { return !getNavigation().isDone(); }
    }

    /** PIE_MOUSSE : ramasse l'objet au sol le plus proche et l'ajoute à son trésor. */
    private class Chaparder extends Goal {
        @Nullable private ItemEntity vise;

        Chaparder() { setFlags(EnumSet.of(Goal.Flag.MOVE)); }

        @Override
        public boolean canUse() {
            // When idle the search passes only 1 time in 5, and never when the treasure is full.
            if (tresor.size() >= TRESOR_MAX || enVol() || getRandom().nextInt(5) != 0) return false;
            List<ItemEntity> l = level().getEntitiesOfClass(ItemEntity.class,
                    getBoundingBox().inflate(10, 4, 10),
                    i -> i.isAlive() && !i.hasPickUpDelay() && !i.getItem().isEmpty());
            if (l.isEmpty()) return false;
            l.sort((a, b) -> Double.compare(a.distanceToSqr(OiseauS3.this),
                    b.distanceToSqr(OiseauS3.this)));
            vise = l.get(0);
            return true;
        }

        @Override
        public void start() {
            getNavigation().moveTo(vise.getX(), vise.getY(), vise.getZ(), 1.2);
        }

        @Override
        public boolean canContinueToUse() {
            return vise != null && vise.isAlive() && tresor.size() < TRESOR_MAX && !enVol();
        }

        @Override
        public void tick() {
            if (vise == null) return;
            // Grab range: 1.2 blocks horizontally and 1.5 vertically.
            if (Math.hypot(vise.getX() - getX(), vise.getZ() - getZ()) < 1.2
                    && Math.abs(vise.getY() - getY()) < 1.5) {
                // The stack is copied before the entity is discarded. The whole stack, whatever
                // its count, fills one treasure slot.
                tresor.add(vise.getItem().copy());
                take(vise, vise.getItem().getCount());
                vise.discard();
                playSound(SoundEvents.ITEM_PICKUP, 0.4f, 1.6f);
                level().broadcastEntityEvent(OiseauS3.this, EV_PICORE); // même animation que le picoré
                vise = null;
            } else if (getNavigation().isDone())
                getMoveControl().setWantedPosition(vise.getX(), vise.getY(), vise.getZ(), 1.2);
        }

        @Override
        public void stop() { vise = null; }
    }

    // ── Vol ────────────────────────────────────────────────────────────────

    /**
     * Vol en trois phases : montée au-dessus du relief vers la cible, sur-place
     * éventuel (Planelle), puis descente jusqu'au sol ou à l'eau.
     */
    private class Envol extends Goal {
        private Vec3 cible;
        private double altitude;
        private int phase; // 0 montée, 1 sur-place, 2 approche/descente
        private int duree;
        private int surPlace;
        private int reprises; // reprises de la montée pendant la descente
        private boolean fini;
        /** Point de contournement d'un plafond rencontré en montée. */
        @Nullable private Vec3 detour;

        Envol() { setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP, Goal.Flag.LOOK)); }

        @Override
        public boolean canUse() { return demande; }

        @Override
        public void start() {
            Vec3 c = demandeCible != null ? demandeCible : choisirCible(demandeDanger);
            boolean promenade = demandeDanger == null;
            // Cleared here so canUse does not start the flight again after it ends.
            demande = false;
            fini = false;
            duree = 0;
            phase = 0;
            if (c == null) c = new Vec3(getX(), getY(), getZ()); // rien en vue : s'envoler sur place
            // Without ground under the target, the target keeps the bird's current height.
            int y = sol(c.x, c.z, c.y);
            cible = new Vec3(c.x, y == Integer.MIN_VALUE ? getY() : y, c.z);
            // Au-dessus du relief entre le départ et la cible, plus une marge.
            altitude = Math.max(Math.max(getY(), y), crete(position(), cible)) + 3.0
                    + getRandom().nextDouble() * 3.0;
            detour = null;
            reprises = 0;
            // La Planelle fait du sur-place avant de redescendre, plus longtemps en promenade.
            surPlace = espece == Espece.PLANELLE ? (promenade ? 70 : 35) : 0;
            if (espece == Espece.PLANELLE && promenade && getRandom().nextBoolean()) {
                // Une fois sur deux en promenade, elle monte sur place puis se repose.
                cible = new Vec3(getX(), getY(), getZ());
                altitude = getY() + 4 + getRandom().nextDouble() * 2;
            }
            getNavigation().stop();
            // Gravity stays off for the whole flight; stop() turns it back on.
            setNoGravity(true);
            entityData.set(VOL, true);
            setDeltaMovement(getDeltaMovement().add(0, 0.35, 0));
            playSound(SoundEvents.PARROT_FLY, 0.5f, 1.2f);
            if (espece == Espece.CARILLONNET) {
                // Le Carillonnet tinte à l'envol.
                playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 0.5f,
                        1.8f + getRandom().nextFloat() * 0.2f);
                playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f, 1.6f);
            }
        }

        @Override
        public boolean canContinueToUse() { return !fini && isAlive(); }

        /**
         * Without this the goal would be ticked only every other tick, and the per-tick steering
         * would be halved.
         */
        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            duree++;
            Vec3 p = position();
            double dh = Math.hypot(cible.x - p.x, cible.z - p.z);
            Vec3 point;
            // v : vitesse de vol de l'espèce.
            double v = espece.vol;
            if (detour != null) {
                // Contournement d'un plafond, à hauteur constante.
                point = new Vec3(detour.x, p.y, detour.z);
                // duree counts the whole flight, so after 400 ticks any detour is dropped at once.
                if (Math.hypot(detour.x - p.x, detour.z - p.z) < 0.8 || duree > 400) {
                    detour = null; // on reprend le droit chemin par-dessus la crête
                    altitude = Math.max(altitude, crete(p, cible) + 3);
                }
            } else if (phase == 0) {
                point = new Vec3(cible.x, altitude, cible.z);
                // Phase 0 ends within 2 blocks horizontally of the target and 1.5 blocks of the
                // altitude.
                if (dh < 2 && Math.abs(p.y - altitude) < 1.5)
                    phase = surPlace > 0 ? 1 : 2;
                // Plafond au-dessus : chercher une sortie sur le côté, sinon se poser.
                if (verticalCollision && getDeltaMovement().y >= 0) {
                    if (!cielLibre(p.x, p.z, p.y + 1, 3)) {
                        detour = sortie(p);
                        if (detour == null) { // aucune sortie : se poser
                            int y = solDessous(p);
                            // With no support found, the target is 30 blocks down. The descent
                            // then ends on contact, or at 700 ticks.
                            cible = new Vec3(p.x, y == Integer.MIN_VALUE ? p.y - 30 : y, p.z); phase = 2;
                        }
                    }
                }
                // Obstacle devant : monter au-dessus et freiner.
                if (horizontalCollision || obstacleDevant(p)) {
                    // Each collision raises the altitude to the ridge plus 3, but never more than
                    // 12 above the current height.
                    altitude = Math.max(altitude, Math.min(crete(p, cible) + 3, p.y + 12));
                    setDeltaMovement(getDeltaMovement().multiply(0.5, 1, 0.5).add(0, 0.12, 0));
                }
                // Montée trop longue : se poser sur place.
                if (duree > 400) {
                    int y = sol(p.x, p.z, p.y);
                    cible = new Vec3(p.x, y == Integer.MIN_VALUE ? p.y - 30 : y, p.z); phase = 2;
                }
            } else if (phase == 1) {
                // Sur-place en l'air.
                point = new Vec3(cible.x, altitude + Math.sin(duree * 0.15) * 0.15, cible.z);
                v = 0.08;
                entityData.set(PLANE, true);
                if (surPlace % 30 == 0)
                    playSound(SoundEvents.PARROT_AMBIENT, 0.8f, espece.hauteurVoix * 1.15f);
                if (--surPlace <= 0) {
                    entityData.set(PLANE, false);
                    phase = 2;
                }
            } else {
                // Descente vers la cible ; le vol finit au contact du sol ou de l'eau.
                point = dh > 0.6 ? new Vec3(cible.x, Math.max(cible.y, p.y - 0.3), cible.z) : cible;
                v = 0.20;
                if (onGround() || isInWater() || duree > 700) {
                    fini = true;
                    return;
                }
                // Descente bloquée : remonter vers la cible, au plus trois fois.
                if ((horizontalCollision || (verticalCollision && getDeltaMovement().y >= 0)) && reprises++ < 3) {
                    int y = sol(cible.x, cible.z, p.y);
                    cible = new Vec3(cible.x, y == Integer.MIN_VALUE ? cible.y : y, cible.z);
                    altitude = Math.max(p.y, cible.y) + 2;
                    phase = 0;
                }
            }
            // Pilotage en vitesse cible, lissé.
            Vec3 d = point.subtract(p);
            double l = d.length();
            // The speed eases off near the aim point. Example: v = 0.44 at 1 block gives min(0.44,
            // 0.27) = 0.27. The velocity then moves 30% of the way to this each tick.
            Vec3 voulu = l < 1e-3 ? Vec3.ZERO
                    : d.scale(Math.min(v, l * 0.25 + 0.02) / l);
            Vec3 dm = getDeltaMovement();
            setDeltaMovement(dm.add(voulu.subtract(dm).scale(0.3)));
            // Le corps s'oriente selon la vitesse horizontale, sauf en sur-place.
            Vec3 n = getDeltaMovement();
            if (n.horizontalDistanceSqr() > 0.002 && phase != 1) {
                // Converts the atan2 heading to Minecraft yaw, where 0° faces +z; hence the −90°.
                float lacet = (float) (Mth.atan2(n.z, n.x) * Mth.RAD_TO_DEG) - 90f;
                setYRot(Mth.rotLerp(0.4f, getYRot(), lacet));
                yBodyRot = getYRot();
                yHeadRot = getYRot();
            }
            // Walking input is zeroed so it does not add to the steered velocity.
            xxa = zza = 0f;
        }

        /** Plus haut sol le long du trajet, borné à 20 blocs au-dessus du départ. */
        private double crete(Vec3 de, Vec3 a) {
            double h = Math.max(de.y, a.y);
            double d = Math.hypot(a.x - de.x, a.z - de.z);
            // Samples every 2 blocks starting from the start point. sol scans relative to de.y, so
            // only ground between de.y-16 and de.y+24 is seen.
            for (double s = 0; s <= d; s += 2.0) {
                double f = d < 1e-3 ? 0 : s / d;
                int y = sol(de.x + (a.x - de.x) * f, de.z + (a.z - de.z) * f, de.y);
                if (y != Integer.MIN_VALUE) h = Math.max(h, y);
            }
            return Math.min(h, de.y + 20);
        }

        /** Bloc solide à 1,5 bloc devant, sur la hauteur du corps ? */
        private boolean obstacleDevant(Vec3 p) {
            Vec3 n = getDeltaMovement();
            double l = Math.sqrt(n.horizontalDistanceSqr());
            // Below 0.03 blocks per tick the heading is too unreliable to probe ahead.
            if (l < 0.03) return false; // presque immobile : pas de direction
            double x = p.x + n.x / l * 1.5;
            double z = p.z + n.z / l * 1.5;
            for (double dy = 0; dy <= getBbHeight() + 0.5; dy += 0.5)
                if (level().getBlockState(BlockPos.containing(x, p.y + dy, z)).blocksMotion()) return true;
            return false;
        }

        /** Aucun bloc solide sur {@code h} blocs à partir de y0 (inclus) ? */
        private boolean cielLibre(double x, double z, double y0, int h) {
            for (int k = 0; k < h; k++)
                if (level().getBlockState(BlockPos.containing(x, y0 + k, z)).blocksMotion()) return false;
            return true;
        }

        /** Point libre sur le côté (rayon 2 à 8) atteignable en ligne droite ; null sinon. */
        @Nullable
        private Vec3 sortie(Vec3 p) {
            for (int r = 2; r <= 8; r += 2)
                for (int k = 0; k < 8; k++) {
                    // Each ring is rotated by r radians so the eight directions differ from one
                    // ring to the next.
                    double a = k * Math.PI / 4 + r;
                    double x = p.x + Math.cos(a) * r, z = p.z + Math.sin(a) * r;
                    if (!cielLibre(x, z, p.y, 8)) continue; // ciel libre sur 8 blocs au point visé
                    boolean ok = true; // et tout le trajet jusqu'à lui
                    // Intermediate points, one block apart, are checked only at the bird's own
                    // height.
                    for (double s = 1; s < r && ok; s++)
                        ok = cielLibre(p.x + Math.cos(a) * s, p.z + Math.sin(a) * s, p.y, 1);
                    if (ok) return new Vec3(x, p.y, z);
                }
            return null;
        }

        /** Premier support solide ou liquide sous {@code p}, sur 24 blocs au plus. */
        private int solDessous(Vec3 p) {
            // Returns the standing height, one above the first solid or fluid block. The scan
            // starts at the bird's own block.
            BlockPos.MutableBlockPos q = BlockPos.containing(p).mutable();
            for (int k = 0; k < 24; k++, q.move(0, -1, 0))
                if (level().getBlockState(q.below()).blocksMotion()
                        || !level().getFluidState(q.below()).isEmpty())
                    return q.getY();
            return Integer.MIN_VALUE;
        }

        @Override
        public void stop() {
            detour = null;
            setNoGravity(false);
            entityData.set(VOL, false);
            entityData.set(PLANE, false);
            // Any request received during the flight is discarded, so the next departure needs a
            // fresh trigger.
            demande = false;
            demandeDanger = null;
            demandeCible = null;
        }
    }

    /**
     * Apparition naturelle : dans la strate 3 seulement, sur la zone de l'espèce
     * (les rives pour l'Échassine), sous la densité maximale.
     */
    public static boolean peutApparaitre(EntityType<OiseauS3> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos pos, RandomSource r) {
        // Spawn eggs, commands, breeding and other non-natural spawns are always allowed.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3)) return false;
        Espece e = Espece.de(type);
        TerrainStrate3 t = TerrainStrate3.actuel();
        if (e == null || t == null || niveau.getFluidState(pos).is(FluidTags.WATER)
                || !niveau.getBlockState(pos.below()).isSolid()) return false;
        TerrainStrate3.Colonne c = t.colonne(pos.getX(), pos.getZ());
        // Water columns are always refused. The Échassine needs a shore column; the other species
        // need a non-shore column in their own zone.
        if (c.eau || (e == Espece.ECHASSINE ? !c.rive : (c.rive || c.zone != e.zone))) return false;
        return niveau.getEntitiesOfClass(OiseauS3.class,
                new AABB(pos).inflate(32), o -> o.espece == e).size() < e.densite;
    }
}

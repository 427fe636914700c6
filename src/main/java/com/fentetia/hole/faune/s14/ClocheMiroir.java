package com.fentetia.hole.faune.s14;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * La cloche-miroir — le piège du plafond sous-marin. Elle s'accroche sous
 * un bloc plein. Immergée, son miroir se charge ; une fois plein, elle se
 * ferme sur un joueur en apnée passé à moins de 0,75 bloc, vide son air,
 * et l'aveugle s'il ne porte pas le casque. Elle lâche prise après 3 s ou
 * après 4 PV de dégâts, puis remonte vers son plafond. Hors de l'eau elle
 * se rétracte ; décrochée, elle tombe et se dessèche.
 */
public class ClocheMiroir extends PathfinderMob implements GeoEntity {

    // états
    public static final int AFFUT = 0, FERMEE = 1, REPRISE = 2, RETRACTEE = 3, DECROCHEE = 4;

    public static final float PV = 12f;
    public static final float LACHE_PV = 4f;          // dégâts subis pendant la prise qui lui font lâcher

    // les tunings
    public static final int CECITE = 80;              // 4 s
    public static final int T_TIENT = 60;             // enfermé 3 s au plus
    public static final int T_RECHARGE = 100;         // 5 s avant que le miroir se recharge
    public static final int T_OUBLI = 60;             // elle ignore la proie lâchée 3 s
    public static final int T_SEC = 40;               // période des dégâts de dessèchement une fois décrochée

    public static final int ALLUMAGE = 4;             // gain du miroir par tic (sur 100)
    public static final double PORTEE_H = 0.75;       // rayon horizontal de capture

    public static final double SEUIL_Y = 0.2;
    public static final double V_REPRISE = 0.12;      // remontée lente vers le plafond
    public static final double SOUS_YEUX = 0.08;      // la gueule pend juste sous les yeux
    public static final float MIROIR_Y = 0.45f;
    public static final float MIROIR_R = 0.78f;

    // compteurs
    public static int fermetures = 0;
    public static int laches = 0;
    public static int retractions = 0;
    public static int sechages = 0;
    public static int dernierAirVide = 0;
    public static int derniereCecite = 0;

    private static final EntityDataAccessor<Integer> ETAT = SynchedEntityData.defineId(ClocheMiroir.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MIROIR = SynchedEntityData.defineId(ClocheMiroir.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // horloge et état interne
    private long t, debut, recharge, oubli;
    private float subis;
    @Nullable private BlockPos ancre;
    @Nullable private UUID proie;
    @Nullable private UUID ignore;

    // entité fournie de l'extérieur, prise en compte en plus de la recherche dans le monde
    @Nullable private LivingEntity temoin;

    public ClocheMiroir(EntityType<? extends ClocheMiroir> type, Level level) {
        super(type, level);
        this.xpReward = 6;
        // transparente à la physique, elle ne tient que par son plafond
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 4.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, AFFUT);
        b.define(MIROIR, 0);
    }

    @Override
    protected void registerGoals() {
        // aucun goal vanilla : la cloche-miroir n'a pas de volonté, elle a un miroir
    }

    // ---------- état (synchronisé, animé) ----------

    public int etat() {
        return this.entityData.get(ETAT);
    }

    private void etat(int e) {
        if (this.entityData.get(ETAT) != e) {
            this.entityData.set(ETAT, e);
        }
        // debut restarts on every call, even when the state is unchanged. Calling etat again
        // therefore restarts the hold timer.
        this.debut = t;
    }

    public float miroir() {
        return this.entityData.get(MIROIR) / 100f;
    }

    private void miroir(int k) {
        // Clamped to 0..100; miroir() reads it as 0..1, so 100 means full.
        k = Math.max(0, Math.min(100, k));
        // Writes only on change, so unchanged values are not resent to clients.
        if (this.entityData.get(MIROIR) != k) {
            this.entityData.set(MIROIR, k);
        }
    }

    // ---------- l'ancre (persistée) ----------

    @Nullable
    public BlockPos ancre() {
        return ancre;
    }

    public void ancre(@Nullable BlockPos pos) {
        // Stored immutable, so a mutable position passed in cannot shift the anchor later.
        this.ancre = pos == null ? null : pos.immutable();
    }

    public long horloge() {
        return t;
    }

    public void temoin(@Nullable LivingEntity j) {
        this.temoin = j;
    }

    /** Remet la cloche à l'affût, miroir plein, posée sous son ancre. */
    public void armer() {
        proie = null;
        ignore = null;
        recharge = 0L;
        oubli = 0L;
        subis = 0f;
        etat(AFFUT);
        miroir(100);
        poser();
    }

    @Nullable
    public UUID proie() {
        return proie;
    }

    // ---------- plafond et pose ----------

    /** Face inférieure pleine : un plafond où s'accrocher. */
    public static boolean plafond(LevelReader level, BlockPos b) {
        return level.getBlockState(b).isFaceSturdy(level, b, Direction.DOWN);
    }

    /** Bloc sans forme de collision. */
    public static boolean libre(LevelReader level, BlockPos b) {
        return level.getBlockState(b).getCollisionShape(level, b).isEmpty();
    }

    /** Une place capable d'abriter une cloche : 3×3 de plafond, deux blocs libres dessous. */
    public static boolean place(LevelReader level, BlockPos c) {
        // chunks non chargés autour : refus
        if (!level.hasChunksAt(c.offset(-2, -3, -2), c.offset(2, 1, 2))) return false;
        // Every cell of the 3×3 must be a ceiling with two collision-free blocks under it; one
        // failure rejects the place.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!plafond(level, c.offset(dx, 0, dz))
                        || !libre(level, c.offset(dx, -1, dz))
                        || !libre(level, c.offset(dx, -2, dz))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** La position de la cloche pendue sous le bloc de plafond c. */
    public Vec3 sous(BlockPos c) {
        // Subtracting the box height puts the top of the box against the underside of the ceiling
        // block.
        return new Vec3(c.getX() + 0.5, c.getY() - this.getBbHeight(), c.getZ() + 0.5);
    }

    /** Le plafond collé juste au-dessus du corps (pour se recoller quand la cloche perd pied). */
    @Nullable
    public BlockPos plafondDessus() {
        // The probe 0.3 above the box top only finds a ceiling whose underside is at most 0.3
        // above the bell.
        BlockPos b = BlockPos.containing(this.getX(),
                this.getBoundingBox().maxY + 0.3, this.getZ());
        if (!level().hasChunkAt(b)) return null;
        if (plafond(level(), b) && b.getY() - this.getBoundingBox().maxY < 0.31) return b;
        return null;
    }

    private void poser() {
        if (ancre != null) {
            Vec3 p = sous(ancre);
            this.setPos(p.x, p.y, p.z);
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    // ---------- la cloche est-elle immergée ? ----------
    // S14 : la marée de la strate fait foi (Maree14.sous). Ailleurs : l'eau
    // du bloc juste sous le sommet de la boîte.

    public static boolean immergee(Level level, AABB boite) {
        if (Strates.estS14(level)) {
            // In S14 the tide decides, tested just under the top of the box.
            return Maree14.sous(level, boite.maxY - 0.02);
        }
        // The water test uses the block 0.1 under the top of the box, at its centre; an unloaded
        // block counts as dry.
        BlockPos p = BlockPos.containing(boite.getCenter().x, boite.maxY - 0.1, boite.getCenter().z);
        return level.hasChunkAt(p) && level.getFluidState(p).is(FluidTags.WATER);
    }

    public boolean immergee() {
        return immergee(level(), this.getBoundingBox());
    }

    // ---------- l'apnée ----------

    /** L'apnée telle que la juge DracSiphons. */
    public static boolean apnee(LivingEntity e) {
        return DracSiphons.apnee(e);
    }

    // ---------- la capture ----------

    public boolean dedans(LivingEntity e) {
        double dx = e.getX() - this.getX(), dz = e.getZ() - this.getZ();
        // Squared distance avoids a square root; with PORTEE_H 0.75 the limit is 0.5625.
        if (dx * dx + dz * dz > PORTEE_H * PORTEE_H) return false;
        // The eyes must lie between SEUIL_Y below the bell's base and SEUIL_Y above its top.
        return e.getEyeY() > this.getY() - SEUIL_Y && e.getEyeY() < this.getBoundingBox().maxY + SEUIL_Y;
    }

    public boolean valide(LivingEntity e) {
        return e instanceof Player p && e.isAlive()
                && !p.isCreative() && !p.isSpectator()
                && level().getDifficulty() != Difficulty.PEACEFUL
                && apnee(e);
    }

    @Nullable
    public LivingEntity proieEntite() {
        if (proie == null) return null;
        // temoin is matched first, so a prey supplied from outside is found without a world
        // lookup.
        if (temoin != null && temoin.getUUID().equals(proie)) return temoin;
        if (level() instanceof ServerLevel sl && sl.getEntity(proie) instanceof LivingEntity le) return le;
        return null;
    }

    @Nullable
    private LivingEntity chercher() {
        // The search box is wider than the capture check; dedans narrows it to the 0.75 radius.
        AABB zone = this.getBoundingBox().inflate(1.5, 2.0, 1.5);
        // Copied into a new list so temoin can be appended.
        List<LivingEntity> candidats = new ArrayList<>(level().getEntitiesOfClass(Player.class, zone, this::valide));
        if (temoin != null && !candidats.contains(temoin) && valide(temoin)
                && temoin.getBoundingBox().intersects(zone)) {
            candidats.add(temoin);
        }
        for (LivingEntity e : candidats) {
            // The released prey is skipped only until oubli, T_OUBLI ticks after the release.
            if (ignore != null && e.getUUID().equals(ignore) && t < oubli) continue;
            if (dedans(e)) return e;
        }
        return null;
    }

    // ---------- IA ----------

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        t++;

        // pas d'ancre : on s'accroche au plafond juste au-dessus
        if (ancre == null) ancre = plafondDessus();

        int e = etat();

        // ancre dans un chunk non chargé : on ne touche à rien ; plafond disparu
        // d'un chunk chargé : elle se décroche (sauf si elle tient une proie)
        boolean tient = ancre != null && level().hasChunkAt(ancre) && plafond(level(), ancre);
        // The unloaded-chunk test must run before the detach test. Otherwise a ceiling in an
        // unloaded chunk would read as gone and the bell would drop.
        if (!tient && ancre != null && !level().hasChunkAt(ancre)) return;
        // A held prey keeps FERMEE going even without a ceiling; the drop comes in REPRISE after
        // the release. While DECROCHEE the anchor is null, so this line runs decrocher every tick.
        if (!tient && e != FERMEE) { decrocher(); return; }

        noPhysics = true;
        setNoGravity(true);
        boolean eau = immergee();

        switch (e) {
            case AFFUT -> {
                poser();
                if (!eau) {
                    etat(RETRACTEE);
                    retractions++;
                    return;
                }
                if (t >= recharge) miroir(entityData.get(MIROIR) + ALLUMAGE);
                // Fires only with a full mirror, and only on ticks where t plus the id is even.
                // From empty, at ALLUMAGE 4 per tick, a full charge takes 25 ticks once recharge
                // has passed.
                if (miroir() >= 1f && (t + getId()) % 2 == 0) {
                    LivingEntity p = chercher();
                    if (p != null) fermer(p);
                }
            }
            case FERMEE -> {
                miroir(0);
                LivingEntity p = proieEntite();
                // p is null when the prey is gone or its chunk is not loaded. Any one of these
                // conditions ends the hold.
                if (p == null || !valide(p) || subis >= LACHE_PV || t - debut >= T_TIENT) {
                    lacher();
                    return;
                }
                // elle pend la gueule juste sous les yeux de la proie
                this.setPos(p.getX(), p.getEyeY() - SOUS_YEUX, p.getZ());
                this.setDeltaMovement(Vec3.ZERO);
                this.setYRot(p.getYHeadRot());
                this.yBodyRot = this.getYRot();
                this.yHeadRot = this.getYRot();
                // l'air de la proie reste à zéro
                if (p.getAirSupply() > 0) p.setAirSupply(0);
            }
            case REPRISE -> {
                miroir(0);
                if (!tient) { decrocher(); return; }
                Vec3 cible = sous(ancre);
                Vec3 ecart = cible.subtract(this.position());
                // Moves V_REPRISE per tick and snaps into place once within one step. For example,
                // 0.30 blocks away takes two steps of 0.12, then a snap at 0.06.
                if (ecart.length() <= V_REPRISE) {
                    poser();
                    // recharge is set on arrival either way, so the mirror waits T_RECHARGE ticks
                    // before charging.
                    etat(eau ? AFFUT : RETRACTEE);
                    recharge = t + T_RECHARGE;
                } else {
                    Vec3 dep = this.position().add(ecart.normalize().scale(V_REPRISE));
                    this.setPos(dep.x, dep.y, dep.z);
                }
            }
            case RETRACTEE -> {
                poser();
                miroir(0);
                if (eau) {
                    etat(AFFUT);
                    // A shorter wait than after a release: 40 ticks instead of T_RECHARGE.
                    recharge = t + 40;
                }
            }
            case DECROCHEE -> {
                BlockPos b = plafondDessus();
                if (b != null) {
                    ancre = b;
                    etat(REPRISE);
                }
            }
            // Any unknown state value falls back to AFFUT.
            default -> etat(AFFUT);
        }
    }

    private void decrocher() {
        miroir(0);
        if (etat() != DECROCHEE) {
            etat(DECROCHEE);
            // The anchor is cleared only on the first transition, so a ceiling found later is
            // kept.
            ancre = null;          // ancre perdue : elle cherchera le plafond suivant
        }
        // Physics and gravity come back so it falls; the next attached tick turns them off again.
        noPhysics = false;
        setNoGravity(false);
        // un plafond juste au-dessus : elle s'y raccroche
        BlockPos b = plafondDessus();
        if (b != null) {
            ancre = b;
            etat(REPRISE);
            return;
        }
        // sans plafond : dégâts de dessèchement réguliers
        if ((t - debut) % T_SEC == T_SEC - 1) {
            sechages++;
            this.hurt(this.damageSources().dryOut(), 1f);
        }
    }

    /** Referme la cloche sur p : air vidé, cécité s'il n'a pas le casque. */
    public void fermer(LivingEntity p) {
        proie = p.getUUID();
        subis = 0f;
        etat(FERMEE);
        miroir(0);
        fermetures++;
        // l'air qu'il gardait, aspiré net
        dernierAirVide = Math.max(0, p.getAirSupply());
        p.setAirSupply(0);
        // sans casque : cécité
        derniereCecite = 0;
        if (!CasquePlongee.porte(p)) {
            p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, CECITE, 0, false, true, true), this);
            derniereCecite = CECITE;
        }
        playSound(SoundEvents.SLIME_SQUISH, 1f, 0.6f);
        playSound(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, 1f, 1.4f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.BUBBLE,
                    p.getX(), p.getEyeY(), p.getZ(), 20, 0.3, 0.2, 0.3, 0.1);
        }
        if (p instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s14_cloche_piege");
        }
    }

    private void lacher() {
        laches++;
        ignore = proie;
        oubli = t + T_OUBLI;
        proie = null;
        etat(REPRISE);
        recharge = t + T_RECHARGE;
    }

    // ---------- dégâts ----------

    @Override
    public boolean hurt(DamageSource src, float dmg) {
        float avant = getHealth();
        boolean ok = super.hurt(src, dmg);
        if (ok) {
            // subis adds the health actually lost after armour and absorption, not the requested
            // damage. Math.max ignores a rise in health.
            if (etat() == FERMEE) subis += Math.max(0f, avant - getHealth());
            else if (etat() == AFFUT) {
                // touchée à l'affût : miroir éteint, recharge repoussée
                miroir(0);
                recharge = t + T_RECHARGE;
            }
        }
        return ok;
    }

    @Override
    public void tick() {
        super.tick();
        // A dead bell gets physics and gravity back so the body falls instead of hanging.
        if (!isAlive()) {
            noPhysics = false;
            setNoGravity(false);
        }
    }

    /** Accrochée (sans gravité), elle ne se déplace pas d'elle-même. */
    @Override
    public void travel(Vec3 in) {
        if (isAlive() && isNoGravity()) {
            // A hanging bell skips movement; false keeps the walking animation still.
            this.calculateEntityAnimation(false);
            return;
        }
        super.travel(in);
    }

    // ---------- spawn & persistance ----------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData out = super.finalizeSpawn(level, diff, reason, data);
        // à l'apparition : s'accrocher au premier plafond dans les 6 blocs au-dessus
        if (ancre == null) {
            BlockPos b = blockPosition();
            // Checks its own block and the six blocks above it.
            for (int k = 0; k <= 6; k++) {
                BlockPos c = b.above(k);
                // For k above 0, the block just under the ceiling must be free so the bell has
                // room to hang.
                if (level.hasChunkAt(c) && plafond(level, c)
                        && (k == 0 || libre(level, c.below()))) {
                    // k=0 : le plafond est dans son propre bloc, on ne l'ancre pas
                    if (k == 0) return out;
                    ancre = c.immutable();
                    poser();
                    break;
                }
            }
        }
        return out;
    }

    @Override public boolean canDrownInFluidType(FluidType type) { return false; }
    @Override public boolean isPushedByFluid(FluidType type) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity e) { }
    @Override public boolean causeFallDamage(float d, float m, DamageSource s) { return false; }
    @Override public boolean removeWhenFarAway(double d) { return false; }
    @Override public boolean requiresCustomPersistence() { return true; }
    @Override public boolean canBeLeashed() { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The anchor keys are written only when an anchor exists; loading reads them only if
        // AncreX is present.
        if (ancre != null) {
            tag.putInt("AncreX", ancre.getX());
            tag.putInt("AncreY", ancre.getY());
            tag.putInt("AncreZ", ancre.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("AncreX")) {
            ancre = new BlockPos(tag.getInt("AncreX"), tag.getInt("AncreY"), tag.getInt("AncreZ"));
        }
        // Only the anchor is stored and t restarts at zero, so a loaded bell returns to AFFUT with
        // no prey and debut set to the new clock.
        etat(AFFUT);   // au chargement, elle repart à l'affût
    }

    // ---------- sons ----------

    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.SLIME_HURT_SMALL;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH_SMALL;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    // ---------- animation ----------

    private static final RawAnimation AFFUT_A = RawAnimation.begin().thenLoop("animation.cloche_miroir.affut");
    private static final RawAnimation TIENT_A = RawAnimation.begin()
            .thenPlay("animation.cloche_miroir.fermeture")
            .thenLoop("animation.cloche_miroir.tient");
    private static final RawAnimation RETRACTEE_A = RawAnimation.begin().thenLoop("animation.cloche_miroir.retractee");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        // 3 is the transition time in ticks between animations.
        r.add(new AnimationController<>(this, "principal", 3, st -> {
            int e = etat();
            if (e == FERMEE && !isDeadOrDying()) {
                // Plays the closing once, then loops the hold for as long as FERMEE lasts.
                return st.setAndContinue(TIENT_A);
            }
            // A detached bell shows the retracted loop.
            return st.setAndContinue(e == RETRACTEE || e == DECROCHEE ? RETRACTEE_A : AFFUT_A);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}

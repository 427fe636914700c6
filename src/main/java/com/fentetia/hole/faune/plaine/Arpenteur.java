package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Arpenteur — titan au pas long et lent qui broie ce qu'il rencontre devant lui.
 *
 * Mécaniques :
 *  - il avance droit devant lui et sonde la voie ; si elle est barrée, il cherche un cap praticable ;
 *  - il broie la flore et les blocs tendres dans un couloir frontal ;
 *  - il écrase et écarte les créatures qui se trouvent dans ce couloir ;
 *  - ses sabots laissent des empreintes de terre stérile dans l'herbe ;
 *  - il se fige parfois un moment pour renifler.
 *
 * Physique sur mesure : l'IA déplace l'entité directement (pose + cap), sans pathfinder.
 */
public class Arpenteur extends PathfinderMob {

    /** Vitesse de croisière (blocs/tick). */
    public static final double VITESSE = 0.13;
    /** Dégâts d'écrasement au contact des pattes. */
    public static final float ECRASEMENT = 16.0F;
    /** Hauteur de broyage depuis son sabot. */
    public static final int HAUTEUR_BROYAGE = 21;

    /** Compteur de pause synchronisé : tant qu'il est positif, il reste immobile. */
    private static final EntityDataAccessor<Integer> APPEL =
            SynchedEntityData.defineId(Arpenteur.class, EntityDataSerializers.INT);

    /** Position des six sabots dans le repère du corps : (latéral, frontal). */
    private static final double[][] SABOTS = {
            {2.6, 4.9}, {-2.6, 4.9}, {2.8, -1.75}, {-2.8, -1.75}, {2.3, -5.25}, {-2.3, -5.25},
    };

    /** Cap souhaité (degrés) — l'IA le fait tourner vers lui, il n'est jamais brusque. */
    private float cap;
    /** Dernier sens de contournement — évite l'hésitation. */
    private int virage;
    /** Nombre de blocs broyés. */
    public int blocsBroyes;
    /** Nombre de coups d'écrasement portés. */
    public int coupsPortes;
    /** Cap fixé par script : plus de déviation spontanée ni de pause aléatoire. */
    public boolean capFixe;

    public Arpenteur(EntityType<? extends Arpenteur> type, Level niveau) {
        super(type, niveau);
        this.noPhysics = true;             // aucune collision avec les blocs
        this.setNoGravity(true);           // la hauteur est tenue par les sabots, pas par la gravité
        this.xpReward = 60;
        // The target heading starts as the current yaw; finalizeSpawn() sets it to the spawn yaw.
        this.cap = this.getYRot();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte, MobSpawnType raison,
                                        @Nullable SpawnGroupData donnees) {
        // The spawn yaw is known here, so he does not turn on his first tick.
        this.cap = this.getYRot();
        return super.finalizeSpawn(niveau, difficulte, raison, donnees);
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 400.0D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)   // insensible aux chocs
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.STEP_HEIGHT, 4.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(APPEL, 0);
    }

    public int appel() {
        return this.entityData.get(APPEL);
    }

    /** Force le cap immédiatement et le fige. */
    public void capEssai(float cap) {
        // Sets body, head and heading together to skip the damped turn. capFixe only stops random
        // deviations and pauses.
        this.cap = cap;
        this.setYRot(cap);
        this.yBodyRot = cap;
        this.yHeadRot = cap;
        this.capFixe = true;
    }

    @Override
    protected void registerGoals() {
        // Pas d'objectifs : son « IA » est dans aiStep().
    }

    /** Il n'a pas de cible : il ne chasse pas. */
    @Override
    public void setTarget(@Nullable LivingEntity cible) {}

    /** Le déplacement est entièrement géré par aiStep(). */
    @Override
    public void travel(Vec3 v) {}

    /** Pas de dégâts de chute. */
    @Override
    public boolean causeFallDamage(float hauteur, float multiplicateur, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;   // jamais despawné
    }

    @Override
    public boolean isPushable() {
        return false;   // c'est LUI qui pousse tout le monde, pas l'inverse
    }

    @Override
    public boolean isPushedByFluid() {
        return false;   // le courant ne le pousse pas
    }

    @Override
    public void knockback(double force, double x, double z) {}

    /** Boîte de rendu élargie pour couvrir tout le corps du géant. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box extends 22 blocks to each side and 26 upward, so the model is not culled
        // while its hitbox is off-screen.
        return this.getBoundingBox().inflate(22.0D, 0.0D, 22.0D).expandTowards(0.0D, 26.0D, 0.0D);
    }

    // --- Le pas de géant --------------------------------------------------------

    /** Rotation de tête bornée à 30°. */
    @Override
    public int getMaxHeadYRot() {
        return 30;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Position is set directly with setPos and travel() is empty, so any velocity is cleared
        // to stop it from accumulating.
        this.setDeltaMovement(Vec3.ZERO);
        // Only the server moves, grinds and tramples. The client only animates and receives the
        // position.
        if (this.level().isClientSide) {
            this.calculateEntityAnimation(false);
            return;
        }
        ServerLevel n = (ServerLevel) this.level();

        // Pause en cours : il reste immobile.
        int appel = appel();
        if (appel > 0) {
            // APPEL is synced, so clients see the countdown. While it runs, movement, grinding,
            // trampling and footprints are all skipped. 80 ticks is 4 seconds at 20 ticks per
            // second.
            this.entityData.set(APPEL, appel - 1);
            return;
        }
        // Pause spontanée rare — il se fige et renifle.
        if (!this.capFixe && this.random.nextInt(1600) == 0) {
            this.entityData.set(APPEL, 80);
            this.playSound(SoundEvents.SNIFFER_IDLE, 6.0F, 0.35F);
            return;
        }

        // Toutes les 20 ticks il sonde la voie devant lui ; si elle est barrée, il cherche le cap praticable le plus
        // proche, en commençant par son dernier sens de contournement.
        if (this.tickCount % 20 == 0 && !praticable(n, this.cap, 24.0D)) {
            float meilleur = this.cap + 180.0F;   // dernier recours : faire demi-tour
            // On the first search virage is 0, so the first side tried is positive.
            int s = this.virage >= 0 ? 1 : -1;
            // Tries 30, 60, 90, 120 and 150 degrees, each on the last avoidance side first and
            // then the other. That is at most 10 probes of 6 samples each before falling back to a
            // U-turn.
            cherche:
            for (int d = 30; d <= 150; d += 30) {
                for (int sg : new int[]{s, -s}) {
                    if (praticable(n, this.cap + sg * d, 24.0D)) {
                        meilleur = this.cap + sg * d;
                        this.virage = sg;
                        break cherche;
                    }
                }
            }
            this.cap = Mth.wrapDegrees(meilleur);
        } else if (!this.capFixe && this.tickCount % 40 == 0) {
            // Petites déviations aléatoires du cap.
            this.cap = Mth.wrapDegrees(this.cap + (this.random.nextFloat() - 0.5F) * 14.0F);
        }

        // Rotation amortie, corps et tête ; léger bercement de tête pendant qu'il marche.
        float lacet = Mth.approachDegrees(this.getYRot(), this.cap, 1.2F);
        this.setYRot(lacet);
        this.yBodyRot = lacet;
        // Head sway is up to ±25 degrees with a period of about 628 ticks, and the head turns at
        // most 1 degree per tick.
        this.yHeadRot = Mth.approachDegrees(this.yHeadRot, lacet + 25.0F * Mth.sin(this.tickCount * 0.01F), 1.0F);

        // Unit heading from yaw. Yaw 0 points to +Z and yaw 90 points to -X.
        double fx = -Mth.sin(lacet * Mth.DEG_TO_RAD);
        double fz = Mth.cos(lacet * Mth.DEG_TO_RAD);

        // Il suit l'altitude MOYENNE sous ses six sabots, avec une variation bornée à 0,2 bloc par tick.
        double nx = this.getX() + fx * VITESSE;
        double nz = this.getZ() + fz * VITESSE;
        double sol = solMoyen(n, nx, nz, fx, fz);
        // Height changes by at most 0.2 block per tick, so a one-block step in the averaged ground
        // is climbed over 5 ticks. Gravity and collisions are off, so nothing else holds him up.
        double ny = this.getY() + Mth.clamp(sol - this.getY(), -0.20D, 0.20D);
        this.setPos(nx, ny, nz);

        // Il broie ce qui est devant lui, si les règles de destruction des mobs le permettent.
        if (this.tickCount % 2 == 0 && EventHooks.canEntityGrief(n, this)) {
            broyer(n, fx, fz);
        }
        // Il écrase ce qui se tient dans son couloir.
        if (this.tickCount % 4 == 0) {
            pietiner(n, fx, fz);
        }
        // Grondement de pas et empreintes d'une moitié des sabots, en alternance.
        if (this.tickCount % 34 == 0) {
            this.playSound(SoundEvents.RAVAGER_STEP, 3.0F, 0.45F + this.random.nextFloat() * 0.1F);
            if (EventHooks.canEntityGrief(n, this)) {
                // (tickCount / 34) % 2 alternates between hoofs 0, 2, 4 (positive lateral side)
                // and 1, 3, 5 (negative side).
                empreinte(n, fx, fz, (this.tickCount / 34) % 2);
            }
        }
    }

    /**
     * Sonde la voie dans la direction {@code cap}, par pas de 4 blocs jusqu'à {@code portee} : elle est barrée par une
     * zone non chargée, une paroi ou un gouffre de Strate 3, une pente trop raide ou une eau profonde.
     */
    private boolean praticable(ServerLevel n, float cap, double portee) {
        double fx = -Mth.sin(cap * Mth.DEG_TO_RAD);
        double fz = Mth.cos(cap * Mth.DEG_TO_RAD);
        // Le relief foré (parois, puits, trous et leurs lèvres) n'est consulté qu'en Strate 3.
        TerrainStrate3 t = n.getChunkSource().getGenerator() instanceof GenerateurStrate3 ? TerrainStrate3.actuel() : null;
        for (double k = 4.0D; k <= portee; k += 4.0D) {
            int x = Mth.floor(getX() + fx * k);
            int z = Mth.floor(getZ() + fz * k);
            // Jamais vers une zone non chargée.
            if (!n.hasChunkAt(new BlockPos(x, (int) this.getY(), z))) {
                return false;
            }
            if (t != null) {
                TerrainStrate3.Colonne col = t.colonne(x, z);
                if (col.paroi || col.puits || col.trou4 || col.levre4) {
                    return false;
                }
            }
            int y = sol(n, x, z);
            // Pente trop raide pour la distance parcourue.
            if (Math.abs(y - this.getY()) > 2.0D + k * 0.5D) {
                return false;
            }
            BlockPos p = new BlockPos(x, y, z);
            // This reads the water at the ground height from sol(). In deep water sol() returns a
            // point 3 below the surface block it found, so water there and 3 above counts as deep.
            if (n.getFluidState(p).is(FluidTags.WATER) && n.getFluidState(p.above(3)).is(FluidTags.WATER)) {
                return false;   // eau profonde
            }
        }
        return true;
    }

    /**
     * L'Y du sol sous un point : au-dessus du premier bloc solide qui n'est ni bûche ni feuillage, ou un peu sous la
     * surface d'une eau profonde. Sans résultat dans la plage explorée, sa propre altitude.
     */
    private int sol(ServerLevel n, int x, int z) {
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos(x, Mth.floor(getY()) + 16, z);
        int bas = Mth.floor(getY()) - 24;
        // Scans from 16 above down to 23 below his own block height. A column with no hit there is
        // treated as level with him, so cliffs beyond that range pass as flat.
        while (q.getY() > bas) {
            BlockState s = n.getBlockState(q);
            // Les arbres ne le soutiennent pas : il passe au travers au lieu de grimper dessus.
            if (s.blocksMotion() && !s.is(BlockTags.LOGS)
                    && !s.is(BlockTags.LEAVES) && !s.canBeReplaced()) {
                return q.getY() + 1;
            }
            // Water counts as deep only when there is fluid both here and 5 blocks below.
            // Shallower water is scanned through to the bed.
            if (!n.getFluidState(q).isEmpty() && !n.getFluidState(q.below(5)).isEmpty()) {
                return q.getY() - 3;   // eau profonde : il s'y enfonce de quelques blocs
            }
            q.move(0, -1, 0);
        }
        return Mth.floor(getY());
    }

    /** Altitude moyenne du sol sous ses six sabots, pour suivre la pente du terrain. */
    private double solMoyen(ServerLevel n, double cx, double cz, double fx, double fz) {
        double somme = 0.0D;
        for (double[] p : SABOTS) {
            // Passage du repère du corps (latéral, frontal) au monde.
            somme += sol(n, Mth.floor(cx + p[0] * fz + p[1] * fx), Mth.floor(cz - p[0] * fx + p[1] * fz));
        }
        return somme / SABOTS.length;
    }

    /** Détruit ce qui est broyable dans le couloir frontal, au plus 60 blocs par passage. */
    private void broyer(ServerLevel n, double fx, double fz) {
        int y0 = Mth.floor(getY());   // au niveau de son sabot
        // The cap of 60 resets on every call, every 2 ticks. Once it is reached, the remaining
        // columns are still visited but nothing more is broken.
        int max = 60;                 // plafond par balayage
        // The corridor runs 3 to 10 blocks ahead and 6 to each side, from hoof height up to
        // HAUTEUR_BROYAGE above.
        for (int av = 3; av <= 10; av++) {
            for (int lat = -6; lat <= 6; lat++) {
                int x = Mth.floor(getX() + fx * av + fz * lat);
                int z = Mth.floor(getZ() + fz * av - fx * lat);
                // Broie jusqu'à HAUTEUR_BROYAGE blocs au-dessus du sabot.
                for (int y = y0; y <= y0 + HAUTEUR_BROYAGE && max > 0; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = n.getBlockState(p);
                    if (broyable(n, p, s)) {
                        // Drops loot in 1 case out of 4.
                        n.destroyBlock(p, this.random.nextInt(4) == 0, this);
                        this.blocsBroyes++;
                        max--;
                    }
                }
            }
        }
    }

    /** Ce qu'il rase au passage : bois, feuillage, blocs remplaçables et blocs tendres ; jamais roche, terre ni sable. */
    static boolean broyable(ServerLevel n, BlockPos p, BlockState s) {
        // Blocks with a block entity are never broken, whatever their hardness.
        if (s.isAir() || s.hasBlockEntity()) {
            return false;
        }
        if (!s.getFluidState().isEmpty() && s.canBeReplaced()) {
            return false;   // un fluide reste un fluide
        }
        float dur = s.getDestroySpeed(n, p);
        // The stone, dirt and sand exclusions come before the log and leaf test, so they win for
        // any block in both groups. A negative destroy speed means unbreakable.
        if (dur < 0.0F || s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.DIRT) || s.is(BlockTags.SAND)) {
            return false;   // indestructible, ou roche et sol naturels
        }
        // Any other block with hardness below 2.5 is also broken.
        return s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES) || s.canBeReplaced() || dur < 2.5F;
    }

    /** Écrase les créatures dans le couloir frontal et les écarte sur le côté. */
    private void pietiner(ServerLevel n, double fx, double fz) {
        Vec3 c = position().add(fx * 3.5, 0.0D, fz * 3.5);
        AABB zone = new AABB(c.x - 7, getY() - 0.5D, c.z - 7, c.x + 7, getY() + HAUTEUR_BROYAGE, c.z + 7);
        List<LivingEntity> l = n.getEntitiesOfClass(LivingEntity.class, zone,
                e -> e.isAlive() && !(e instanceof Arpenteur) && !e.isSpectator()
                        && !(e instanceof Player p && p.getAbilities().invulnerable));
        for (LivingEntity e : l) {
            // hurt() can refuse the hit, for example during invulnerability frames. coupsPortes
            // counts only hits that landed, but the push applies either way.
            if (e.hurt(damageSources().mobAttack(this), ECRASEMENT)) {
                this.coupsPortes++;
            }
            // L'entité est poussée du côté de sa trajectoire où elle se trouvait, et un peu vers l'avant.
            double lat = (e.getX() - getX()) * fz - (e.getZ() - getZ()) * fx;
            double sg = lat >= 0 ? 1.0D : -1.0D;
            e.push(fz * sg * 1.3 + fx * 0.4, 0.5D, -fx * sg * 1.3 + fz * 0.4);
            // Marks the velocity change for sending to clients, so players feel the shove.
            e.hurtMarked = true;
        }
    }

    /** Change l'herbe en terre stérile sous un sabot sur deux, à partir de {@code cote}. */
    private void empreinte(ServerLevel n, double fx, double fz, int cote) {
        for (int i = cote; i < SABOTS.length; i += 2) {
            double[] p = SABOTS[i];
            int x = Mth.floor(getX() + p[0] * fz + p[1] * fx);
            int z = Mth.floor(getZ() - p[0] * fx + p[1] * fz);
            // sol() returns the block above the ground, so -1 targets the ground block itself.
            BlockPos b = new BlockPos(x, sol(n, x, z) - 1, z);
            if (n.getBlockState(b).is(Blocks.GRASS_BLOCK)) {
                n.setBlockAndUpdate(b, Blocks.COARSE_DIRT.defaultBlockState());
            }
        }
    }

    @Override
    protected float getSoundVolume() {
        return 4.0F;   // il s'entend de loin
    }

    @Override
    public float getVoicePitch() {
        return 0.4F + this.random.nextFloat() * 0.1F;   // voix grave
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SNIFFER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SNIFFER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the heading is stored. capFixe, virage and the pause counter start from their
        // defaults after a reload.
        tag.putFloat("Cap", this.cap);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, which means facing +Z.
        this.cap = tag.getFloat("Cap");
    }

    /**
     * Règle d'apparition : toute apparition non naturelle est acceptée ; l'apparition naturelle est rare et limitée
     * aux prairies, landes et champs de fleurs de Strate 3, au sec, sous un plafond assez haut et loin d'un autre
     * Arpenteur.
     */
    public static boolean peutApparaitre(EntityType<Arpenteur> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource r) {
        // Invocation volontaire (/summon, œuf, script) : toujours acceptée.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3)) {
            return false;
        }
        TerrainStrate3 t = TerrainStrate3.actuel();
        // 1 chance in 40 once every other check has passed up to here.
        if (t == null || r.nextInt(40) != 0) {
            return false;                       // 1 chance sur 40
        }
        // Jamais dans l'eau, toujours sur un bloc solide.
        if (niveau.getFluidState(pos).is(FluidTags.WATER) || !niveau.getBlockState(pos.below()).isSolid()) {
            return false;
        }
        TerrainStrate3.Colonne c = t.colonne(pos.getX(), pos.getZ());
        // Requires at least 30 blocks between ground and ceiling in this column.
        if (c.eau || c.rive || c.paroi || c.puits || c.trou4 || c.levre4 || c.plafond - c.sol < 30) {
            return false;                       // loin de l'eau et du relief foré, sous un plafond d'au moins 30 blocs
        }
        if (c.zone != TerrainStrate3.Zone.PRAIRIE && c.zone != TerrainStrate3.Zone.LANDE
                && c.zone != TerrainStrate3.Zone.FLEURS) {
            return false;
        }
        // Rejects the spawn if another Arpenteur is within 256 blocks horizontally or 128
        // vertically.
        return niveau.getEntitiesOfClass(Arpenteur.class, new AABB(pos).inflate(256.0D, 128.0D, 256.0D)).isEmpty();
    }
}

package com.fentetia.faune.betes;

import com.fentetia.ModRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Crevette grégaire : elle vit en banc autour d'un leader.
 *
 * Seul le leader choisit sa trajectoire. Les autres crevettes se placent
 * autour de sa position, chacune avec un décalage propre qui ondule dans
 * le temps, ce qui donne un banc serré et mouvant. Quand le leader
 * panique ou est aspiré, tout le banc se contracte vers le point
 * menacé.
 *
 * @see com.fentetia.faune.betes.Crevettes pour l'enregistrement de l'espèce
 */
public class Crevette extends WaterAnimal {

    /** Période minimale, en ticks, entre deux recalculs de cible d'un abonné. */
    private static final int PERIODE_MIN = 2;

    /**
     * A follower has leader false and leaderId set to its leader's UUID. A leader has leader true
     * and leaderId equal to its own UUID. Only these two fields are saved.
     */
    private boolean leader;
    private UUID leaderId;
    /** Cache du leader ; non sauvegardé. */
    @Nullable
    private Crevette chef;
    /**
     * Counts suivre calls made without a reachable leader. It goes back to zero as soon as one is
     * found, or after an election.
     */
    private int perdu;

    /** Ticks de panique restants. */
    private int panique;
    private Vec3 centrePanique = Vec3.ZERO;

    /** Ticks restants pendant lesquels le banc se contracte brutalement autour de {@link #centrePanique}. */
    int aspiration;

    /** Cap de nage du leader ; non sauvegardé. */
    private float cap;
    /**
     * Ticks left before roder picks a new heading. It starts at 20, then is redrawn between 40 and
     * 89.
     */
    private int capStable = 20;
    /**
     * Target Y that glisserChef steers the leader toward.
     */
    private double profondeur = 0.0;

    public Crevette(EntityType<? extends Crevette> type, Level niveau) {
        super(type, niveau);
        this.cap = getYRot();
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.55D);
    }

    public boolean estLeader() {
        return leader;
    }

    /** Le banc s'affole et serre les rangs autour du point donné. */
    public void resserrer(Vec3 centre) {
        this.panique = 40;
        this.centrePanique = centre;
        // Only the cached leader is told. Followers read the leader's counters in suivre, and only
        // the leader counts them down.
        if (!leader && chef != null) {
            chef.resserrer(centre);
        }
    }

    /**
     * Aspiration : le banc se contracte d'un coup vers la bouche,
     * plus vite et plus nettement que l'affolement ordinaire.
     */
    public void aspirer(Vec3 bouche) {
        this.panique = 12;
        this.aspiration = 12;
        this.centrePanique = bouche;
        // As in resserrer, the alarm reaches the leader only through the cache.
        if (!leader && chef != null) {
            chef.aspirer(bouche);
        }
    }

    public boolean enPanique() {
        return panique > 0;
    }

    public Vec3 centrePanique() {
        return centrePanique;
    }

    @Override
    protected PathNavigation createNavigation(Level niveau) {
        return new WaterBoundPathNavigation(this, niveau);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new Fuir(this));
        goalSelector.addGoal(1, new Roder(this));
    }

    /** Seul le leader fait tourner ses buts : fuite (0) ou errance (1). */
    @Override
    protected void customServerAiStep() {
        // Followers never run goals, so their motion comes only from suivre.
        if (leader) {
            goalSelector.tick();
        }
    }

    @Override
    public void aiStep() {
        if (!level().isClientSide) {
            if (leader) {
                // The panic timers run down only here, on the leader: 40 ticks after resserrer, 12
                // after aspirer.
                if (panique > 0) panique--;
                if (aspiration > 0) aspiration--;
                // Toutes les 3600 ticks, le leader ajoute une crevette
                // à son banc s'il n'est pas encore plein.
                if (tickCount % 3600 == 0) reproduire();
            } else {
                Crevette tete = chef();
                boolean happee = tete != null && tete.aspiration > 0;
                // Les abonnés ne recalculent leur cible qu'une fois tous
                // les PERIODE_MIN ou PERIODE_MIN + 1 ticks, décalés par
                // id. Pendant l'aspiration, ils suivent à chaque tick.
                if (happee || (tickCount + getId()) % (PERIODE_MIN + (getId() & 1)) == 0) {
                    suivre();
                }
            }
        }
        super.aiStep();
        // Keeps body and head on the yaw set by glisser or glisserChef, so the model faces the way
        // it swims.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 demande) {
        // This applies only in water and only where this entity runs its own AI. Elsewhere vanilla
        // movement applies, gravity included.
        if (isEffectiveAi() && isInWater()) {
            // Dans l'eau, la vitesse imposée est appliquée telle quelle.
            move(MoverType.SELF, getDeltaMovement());
            return;
        }
        super.travel(demande);
    }

    @Override
    public void push(Entity autre) {
        // Shrimp never shove each other, so a tight school can overlap without spreading out.
        if (autre instanceof Crevette) return;
        super.push(autre);
    }

    @Override
    protected void doPush(Entity autre) {
        if (autre instanceof Crevette) return;
        super.doPush(autre);
    }

    @Override
    public boolean isPushable() {
        // Le banc n'est pas bousculé par les autres entités.
        return false;
    }

    /** Chaque abonné oriente sa nage vers la position de son leader. */
    private void suivre() {
        // Un joueur tout proche fait s'écarter la crevette.
        Player joueur = level().getNearestPlayer(this, 1.5);
        // Both checks keep the range near 1.5 blocks, since a squared distance of 2.2 is about
        // 1.48 blocks. The escape speed of 0.14 is above any resting pace.
        if (joueur != null && !joueur.isSpectator() && distanceToSqr(joueur) < 2.2) {
            Vec3 loin = position().subtract(joueur.position());
            // This skips normalizing a zero vector when the player stands exactly on the shrimp.
            if (loin.lengthSqr() > 1.0E-4) {
                glisser(loin.normalize().scale(0.14));
                return;
            }
        }

        Crevette tete = chef();
        if (tete == null) {
            // suivre runs every 2 or 3 ticks, so 30 misses take about 60 to 90 ticks. An election
            // can only fire where both modulos meet: every 20 ticks for even ids, every 60 for odd
            // ids.
            if (++perdu > 30 && (tickCount + getId()) % 20 == 0) elire();
            return;
        }
        perdu = 0;

        boolean happee = tete.aspiration > 0;
        boolean serre = tete.panique > 0 || happee;
        // On vise la position du leader avec un décalage propre à chaque
        // crevette. En panique, le banc converge vers le centre de la
        // panique avec un décalage réduit, encore plus réduit en cas
        // d'aspiration.
        Vec3 but = (serre ? tete.centrePanique : tete.position()).add(decalage(happee ? 0.15F : serre ? 0.2F : 1.0F));
        Vec3 vers = but.subtract(position());
        // When already on target, the previous velocity is kept rather than normalizing a zero
        // vector.
        if (vers.lengthSqr() < 1.0E-4) return;

        // Allure lente au repos, plus vive en panique, très vive en
        // cas d'aspiration.
        double allure = happee ? 0.34 : serre ? 0.09 : 0.055;
        // Each pace is at least the leader's matching speed (0.04 at rest, 0.07 or 0.09 in panic,
        // 0.30 when sucked in), so followers can close the gap.
        glisser(vers.normalize().scale(allure));
    }

    /** Décalage propre à chaque crevette autour du leader, qui ondule avec le temps. */
    private Vec3 decalage(float ample) {
        // 2.399 rad is about 137.5 degrees, so consecutive ids land well apart around the leader
        // instead of bunching up.
        float phase = getId() * 2.399F;
        float temps = tickCount * 0.12F + getId();
        // At ample 1 the horizontal offset stays within 1.85 blocks (1.5 + 0.35) and the vertical
        // within 0.5. At 0.2 these shrink to 0.37 and 0.1.
        return new Vec3(
                (Mth.sin(phase) * 1.5F + Mth.sin(temps) * 0.35F) * ample,
                (Mth.cos(phase * 1.7F) * 0.4F + Mth.sin(temps * 1.3F) * 0.1F) * ample,
                (Mth.cos(phase) * 1.5F + Mth.cos(temps) * 0.35F) * ample);
    }

    private void glisser(Vec3 vitesse) {
        setDeltaMovement(vitesse);
        // This turns the velocity direction into Minecraft yaw. Heading along +z gives atan2 = 90
        // degrees and yaw 0. Heading along +x gives yaw -90.
        setYRot((float) (Mth.atan2(vitesse.z, vitesse.x) * 57.2957763671875) - 90.0F);
    }

    /** Soi-même si leader, sinon le leader localisé via son UUID (scan des voisins, cache). */
    @Nullable
    private Crevette chef() {
        if (leader) return this;
        // The cache is dropped once the leader dies or loses its role, which forces a rescan.
        if (chef != null && chef.isAlive() && chef.leader) return chef;
        chef = null;
        if (leaderId == null) return null;
        // The search covers 24 blocks horizontally and 6 vertically. A leader farther away counts
        // as lost.
        for (Crevette autre : voisines(24)) {
            if (autre.getUUID().equals(leaderId)) {
                chef = autre;
                return autre;
            }
        }
        return null;
    }

    /** Leader introuvable : la crevette de plus petit id du voisinage prend la relève. */
    private void elire() {
        // Every live neighbour within 16 blocks is realigned on the winner, whatever leader it
        // had. The lowest id depends only on the group, so two shrimp electing over the same group
        // pick the same winner.
        List<Crevette> banc = voisines(16);
        banc.add(this);
        Crevette elue = this;
        for (Crevette autre : banc) {
            if (autre.getId() < elue.getId()) elue = autre;
        }
        for (Crevette autre : banc) autre.devenir(elue);
    }

    private void devenir(Crevette elue) {
        // The winner becomes leader through this call. Every other shrimp points its cache at it.
        leader = autreEstMoi(elue);
        leaderId = elue.getUUID();
        chef = leader ? null : elue;
        perdu = 0;
    }

    private boolean autreEstMoi(Crevette elue) {
        return elue == this;
    }

    private List<Crevette> voisines(double rayon) {
        // Rayon horizontal donné, 6 blocs vers le haut et le bas.
        return level().getEntitiesOfClass(
                Crevette.class,
                getBoundingBox().inflate(rayon, 6.0, rayon),
                autre -> autre != this && autre.isAlive());
    }

    /**
     * Pilote le leader vers un point : cap tourné vers la cible,
     * profondeur prise sur la sienne.
     */
    void allerVers(Vec3 but, double vitesse) {
        Vec3 vers = but.subtract(position());
        // Below about 0.1 block of horizontal distance the heading is kept, which avoids an atan2
        // of near-zero noise.
        if (vers.horizontalDistanceSqr() > 1.0E-4) {
            // Yaw au convention MC : devant = (-sin, cos) · vitesse.
            cap = (float) (Mth.atan2(vers.z, vers.x) * 57.2957763671875) - 90.0F;
        }
        profondeur = but.y;
        glisserChef(vitesse);
    }

    /** Pousse le leader selon son cap (devant = -sin/+cos), avec un léger piqué vers sa cible de profondeur. */
    private void glisserChef(double vitesse) {
        float rad = cap * Mth.DEG_TO_RAD;
        // Vertical speed is a fifth of the depth gap, capped at 0.03 per tick. For example, 5
        // blocks below target gives 0.03, and 0.1 block gives 0.02.
        double montee = Mth.clamp((profondeur - getY()) * 0.2, -0.03, 0.03);
        setDeltaMovement(-Mth.sin(rad) * vitesse, montee, Mth.cos(rad) * vitesse);
        setYRot(cap);
    }

    /** Menace la plus proche déclenchant la fuite du leader : joueur, puis baleine, puis baleine bleue. */
    @Nullable
    LivingEntityProche predateur() {
        // The box is used only for whales. The player check uses a 6-block radius instead.
        AABB zone = getBoundingBox().inflate(6, 4, 6);
        Player joueur = level().getNearestPlayer(this, 6);
        if (joueur != null && !joueur.isSpectator() && !joueur.isCreative()) {
            return new LivingEntityProche(joueur.position());
        }
        // The first whale in the query result is taken, not necessarily the nearest.
        List<Baleine> baleines = level().getEntitiesOfClass(Baleine.class, zone, LivingEntity::isAlive);
        if (!baleines.isEmpty()) return new LivingEntityProche(baleines.get(0).position());
        List<BaleineBleue> bleues = level().getEntitiesOfClass(BaleineBleue.class, zone, LivingEntity::isAlive);
        if (!bleues.isEmpty()) return new LivingEntityProche(bleues.get(0).position());
        return null;
    }

    /** Position d'une menace proche. */
    record LivingEntityProche(Vec3 position) {}

    /** Errance du leader : caps lents tenus longtemps ; en panique, il file vers le centre de la panique. */
    void roder() {
        if (panique > 0 || aspiration > 0) {
            allerVers(centrePanique, aspiration > 0 ? 0.30 : 0.07);
            return;
        }
        // The first heading change comes 20 ticks after creation, then every 40 to 89 ticks. Each
        // change turns by at most 40 degrees either way.
        if (--capStable <= 0) {
            capStable = 40 + random.nextInt(50);
            cap += (random.nextFloat() - 0.5F) * 80.0F;
            // Profondeur de repos : quelques blocs sous la surface.
            profondeur = level().getSeaLevel() - 4 - random.nextInt(10);
            viserInteret();
        }
        glisserChef(0.04);
    }

    /**
     * Sur un nouveau cap, le leader cherche un fumeur noir proche.
     * À défaut, hors océan froid, il s'oriente vers un océan froid voisin.
     */
    private void viserInteret() {
        if (!(level() instanceof ServerLevel)) return;
        BlockPos ici = blockPosition();

        // Six random probes within 8 blocks horizontally and 4 vertically. A black smoker hit sets
        // the heading toward it and the depth 2 blocks above it.
        for (int i = 0; i < 6; i++) {
            BlockPos essai = ici.offset(random.nextInt(17) - 8, random.nextInt(9) - 4, random.nextInt(17) - 8);
            if (level().getBlockState(essai).is(ModRegistry.BLACK_SMOKER.get())) {
                cap = (float) (Mth.atan2(essai.getZ() - getZ(), essai.getX() - getX()) * 57.2957763671875) - 90.0F;
                profondeur = essai.getY() + 2;
                return;
            }
        }

        if (level().getBiome(ici).is(Biomes.COLD_OCEAN)
                || level().getBiome(ici).is(Biomes.DEEP_COLD_OCEAN)
                || level().getBiome(ici).is(Biomes.FROZEN_OCEAN)
                || level().getBiome(ici).is(Biomes.DEEP_FROZEN_OCEAN)) {
            return;
        }

        // One probe per quarter turn, 24 blocks out, with up to 1 radian of jitter. Only the
        // heading changes here; the resting depth is kept.
        for (int i = 0; i < 4; i++) {
            double angle = i * (Math.PI / 2) + random.nextDouble();
            BlockPos essai = BlockPos.containing(getX() + Math.cos(angle) * 24, getY(), getZ() + Math.sin(angle) * 24);
            Holder<Biome> biome = level().getBiome(essai);

            if (biome.is(Biomes.COLD_OCEAN)
                    || biome.is(Biomes.DEEP_COLD_OCEAN)
                    || biome.is(Biomes.FROZEN_OCEAN)
                    || biome.is(Biomes.DEEP_FROZEN_OCEAN)) {
                // The angle runs from +x toward +z, the same convention as atan2(z, x), so the
                // same -90 degree shift gives the yaw.
                cap = (float) (angle * 57.2957763671875) - 90.0F;
                return;
            }
        }
    }

    private static final class Fuir extends Goal {
        private final Crevette crevette;

        private Fuir(Crevette crevette) {
            this.crevette = crevette;
        }

        @Override
        public boolean canUse() {
            // Fuir and Roder test opposite conditions on predateur, so they never both start on
            // the same check.
            return crevette.leader && crevette.predateur() != null;
        }

        @Override
        public void tick() {
            // The threat is looked up again every tick, so the escape heading follows a moving
            // threat.
            LivingEntityProche menace = crevette.predateur();
            if (menace != null) crevette.fuir(menace.position());
        }
    }

    /**
     * Nage au jugé : direction et profondeur tenues longtemps, avec une
     * petite variation.
     */
    private static final class Roder extends Goal {
        private final Crevette crevette;

        private Roder(Crevette crevette) {
            this.crevette = crevette;
        }

        @Override
        public boolean canUse() {
            return crevette.leader && crevette.predateur() == null;
        }

        @Override
        public void tick() {
            crevette.roder();
        }
    }

    /** Fuite : cap opposé à la menace, en piquant légèrement. */
    void fuir(Vec3 menace) {
        cap = (float) (Mth.atan2(getZ() - menace.z, getX() - menace.x) * 57.2957763671875) - 90.0F;
        // A target one block below the current Y makes glisserChef dive at its 0.03 limit.
        profondeur = getY() - 1.0;

        glisserChef(0.09);
    }

    /**
     * Seau d'eau : la crevette part dans un seau de crevette.
     * Bol : elle donne 1 à 3 crevettes crues.
     */
    @Override
    public InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        if (pile.is(Items.WATER_BUCKET)) {
            if (!level().isClientSide) {
                // Only the water bucket is consumed. discard goes through remove, so a leader
                // hands its school to a successor.
                pile.shrink(1);
                ItemStack seau = new ItemStack(Crevettes.SEAU.get());
                if (!joueur.getInventory().add(seau)) {
                    joueur.drop(seau, false);
                }
                playSound(SoundEvents.BUCKET_FILL_FISH, 1.0F, 1.4F);
                discard();
            }
            // Success is returned on both sides so the client also plays the hand swing.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }

        // Au bol : la crevette disparaît et laisse 1 à 3 crevettes crues.
        if (pile.is(Items.BOWL)) {
            if (!level().isClientSide) {
                // nextInt(3) gives 0 to 2, hence 1 to 3 items. The bowl itself is not consumed.
                int nombre = 1 + random.nextInt(3);
                ItemStack crues = new ItemStack(Crevettes.CRUE.get(), nombre);
                if (!joueur.getInventory().add(crues)) {
                    joueur.drop(crues, false);
                }
                playSound(SoundEvents.ITEM_PICKUP, 0.6F, 1.6F);
                discard();
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }

        return super.mobInteract(joueur, main);
    }

    /** Ponte du leader : un abonné de plus dans le banc, à la position du leader. */
    private void reproduire() {
        // Le banc ne grossit plus au-delà de 22 crevettes dans les environs.
        int taille = 1;
        for (Crevette autre : voisines(16)) {
            // The leader itself is excluded from voisines, which is why taille starts at 1.
            if (getUUID().equals(autre.leaderId)) taille++;
        }
        // At 21 followers in range, taille reaches 22 and nothing spawns. peupler can create more
        // than that, and reproduction then stays off until the school thins.
        if (taille >= 22 || !(level() instanceof ServerLevel serveur)) return;

        // create does not call finalizeSpawn, so the newcomer stays a follower and brings no
        // school of its own.
        Crevette autre = Crevettes.TYPE.get().create(serveur);
        if (autre == null) return;
        autre.moveTo(getX(), getY(), getZ(), random.nextFloat() * 360.0F, 0.0F);
        autre.leader = false;
        autre.leaderId = getUUID();
        serveur.addFreshEntity(autre);
    }

    /**
     * Toute crevette qui apparaît devient leader ; en apparition
     * naturelle, de génération ou de générateur, elle amène son banc.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte,
            MobSpawnType type, @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(niveau, difficulte, type, data);
        leader = true;
        leaderId = getUUID();
        // Spawn eggs, buckets and every other spawn type give a lone leader.
        if (type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION
                || type == MobSpawnType.SPAWNER) {
            peupler(niveau);
        }
        return data;
    }

    /** Fait apparaître 14 à 29 abonnés en disque autour du leader. */
    private void peupler(ServerLevelAccessor niveau) {
        // nextInt(16) gives 0 to 15, hence 14 to 29 followers.
        int taille = 14 + random.nextInt(16);
        ServerLevel serveur = niveau.getLevel();

        for (int i = 0; i < taille; i++) {
            // As in reproduire, these followers skip finalizeSpawn and never spawn schools of
            // their own.
            Crevette autre = Crevettes.TYPE.get().create(serveur);
            if (autre == null) continue;
            // Position au hasard dans un disque autour du leader ; hors
            // de l'eau, l'abonné est replacé sur le leader.
            double angle = random.nextDouble() * Math.PI * 2;
            // The radius is 0.4 to 2.6 blocks, and the height stays within half a block of the
            // leader.
            double rayon = 0.4 + random.nextDouble() * 2.2;
            autre.moveTo(getX() + Math.cos(angle) * rayon,
                    getY() + (random.nextDouble() - 0.5),
                    getZ() + Math.sin(angle) * rayon,
                    random.nextFloat() * 360.0F, 0.0F);
            if (!niveau.getFluidState(autre.blockPosition()).is(FluidTags.WATER)) {
                autre.moveTo(getX(), getY(), getZ(), autre.getYRot(), 0.0F);
            }
            autre.leader = false;
            autre.leaderId = getUUID();
            niveau.addFreshEntity(autre);
        }
    }

    @Override
    public void remove(Entity.RemovalReason raison) {
        // Leader trépassé : on ne laisse pas l'essaim orphelin dériver.
        if (!level().isClientSide && leader
                && raison != Entity.RemovalReason.UNLOADED_TO_CHUNK
                && raison != Entity.RemovalReason.CHANGED_DIMENSION) {
            passerLeRole();
        }
        super.remove(raison);
    }

    /**
     * Succession du leader : on élit le plus proche du barycentre de
     * l'essaim, puis on réaligne tous les abonnés sur lui.
     */
    private void passerLeRole() {
        List<Crevette> banc = voisines(16);
        // With nobody within 16 blocks there is no successor. Followers farther out will later
        // elect among themselves through suivre.
        if (banc.isEmpty()) return;
        Vec3 centre = Vec3.ZERO;
        for (Crevette autre : banc) centre = centre.add(autre.position());
        // banc is non-empty here, so its size is at least 1.
        centre = centre.scale(1.0 / banc.size());

        Crevette proche = banc.get(0);
        double mieux = proche.distanceToSqr(centre);
        for (Crevette autre : banc) {
            double d = autre.distanceToSqr(centre);
            if (d < mieux) { mieux = d; proche = autre; }
        }
        for (Crevette autre : banc) autre.devenir(proche);
        proche.leader = true;
        proche.leaderId = proche.getUUID();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Leader", leader);
        // chef, cap and the panic timers are not written, so after loading they restart from their
        // defaults.
        if (leaderId != null) tag.putUUID("LeaderId", leaderId);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        leader = tag.getBoolean("Leader");
        if (tag.hasUUID("LeaderId")) leaderId = tag.getUUID("LeaderId");
        // Data without a leader UUID loads as a lone leader. A follower whose leader is absent
        // waits, then elects a new one.
        if (leaderId == null) {
            leader = true;
            leaderId = getUUID();
        }
    }
}

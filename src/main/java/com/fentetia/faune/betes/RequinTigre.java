/*
 * Implements a tiger shark water mob that runs its own four-phase state machine (cruise, scavenge,
 * hunt, saw) instead of AI goals. On each server tick, aiStep counts down the bite cooldown and
 * calls penser, which drops dead or creative/spectator targets and then dispatches to the handler
 * for the current phase. The handlers only choose a target yaw (capVise) and a target depth
 * (profondeurVisee), and travel turns those into velocity while the shark is in water or has just
 * left it. The remaining saw ticks live in a synced byte, so the client can animate the shake.
 * Items swallowed while scavenging go into a stomach list that is saved, reloaded and spilled on
 * death.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ButinOrque;
import com.fentetia.faune.butin.ButinTigre;
import com.fentetia.faune.butin.ScieCarapace;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Requin tigre : machine d'états croisière / charogne / chasse / scie.
 */
public class RequinTigre extends WaterAnimal {

    /** Ticks restants de scie, synchronisés ; {@code >0} = scie en cours. */
    private static final EntityDataAccessor<Byte> SECOUSSE = SynchedEntityData.defineId(RequinTigre.class,
            EntityDataSerializers.BYTE);

    /**
     * Values held in phase; only commencerScie sets SCIE, and poserCroisiere is the common way
     * back to CROISIERE.
     */
    private static final byte CROISIERE = 0, CHAROGNE = 1, CHASSE = 2, SCIE = 3;
    /** Durée de la scie, en ticks. */
    private static final int DUREE_SCIE = 25;
    /** Repos entre deux morsures. */
    private static final int REPOS_MORSURE = 120;
    /** Dégâts de base de la morsure. */
    private static final float DEGATS = 19f;
    /**
     * Stomach limit, enforced both by avaler and by readAdditionalSaveData, so a save can never
     * load more than six stacks.
     */
    private static final int ESTOMAC_MAX = 6;

    private final AnimationNage animation = new AnimationNage(0.13f, 0.18f);
    /**
     * Client-side channel eased toward 1 while saw ticks remain and toward 0 otherwise; secousse
     * reads it with the partial tick.
     */
    private final AnimationNage.Canal secousseLisse = new AnimationNage.Canal(0.55f, 0.2f);

    private final List<ItemStack> estomac = new ArrayList<>();

    /**
     * Server-side only and not saved, so a reloaded shark starts cruising again.
     */
    private byte phase = CROISIERE;
    /**
     * Ticks before another saw may start; aiStep decrements it each server tick, and each landed
     * bite resets it to REPOS_MORSURE (120).
     */
    private int reposMorsure;
    /**
     * Set to 12 on every tick in water and counted down outside it, so travel keeps swimming for
     * up to 12 ticks after a jump or a beaching.
     */
    private int memoireEau;
    /**
     * Countdown to the next random heading and depth while cruising.
     */
    private int prochainCap = 30;
    /**
     * Ticks spent in the current hunt; engager and a finished saw reset it, and chasser gives up
     * past 280.
     */
    private int chasseDepuis;
    /**
     * Ensures a single bite per saw; commencerScie clears it and scier sets it once the bite
     * happens.
     */
    private boolean contactOuvert;
    private float capVise;
    /**
     * NaN means no depth has been chosen yet; travel and croiser both test for it before use.
     */
    private double profondeurVisee = Double.NaN;
    private LivingEntity cible;
    private ItemEntity butin;

    public RequinTigre(EntityType<? extends RequinTigre> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.MOVEMENT_SPEED, 1.15)
                .add(Attributes.ATTACK_DAMAGE, DEGATS)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .add(Attributes.ARMOR, 2.0);
    }

    public AnimationNage animation() {
        return animation;
    }

    /** Ticks restants de scie — pilote le rendu. */
    public int shakeAttackTicks() {
        // Masking reads the synced byte as unsigned, 0 to 255, so a value of 0 means no saw is
        // running.
        return entityData.get(SECOUSSE) & 0xFF;
    }

    /** Secousse lissée de la scie, pour le rendu. */
    public float secousse(float partiel) {
        return secousseLisse.valeur(partiel);
    }

    @Override
    public int getMaxHeadYRot() {
        return 90;
    }

    @Override
    public int getMaxAirSupply() {
        return 4800;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registered at 0 so a freshly spawned shark starts with no saw running.
        builder.define(SECOUSSE, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        // Cerveau personnalisé (machine d'états de #penser) : pas d'AI-goals.
    }

    // ---- Cycle de vie ----

    @Override
    public void tick() {
        super.tick();
        // Animation state is client-only; the server reasons solely from phase and the synced
        // byte.
        if (level().isClientSide()) {
            animation.avancer(this);
            secousseLisse.vers(shakeAttackTicks() > 0 ? 1f : 0f);
        }
    }

    @Override
    public void aiStep() {
        if (isInWater()) {
            memoireEau = 12;
        } else if (memoireEau > 0) {
            memoireEau--;
        }
        // The brain runs only on the server with effective AI, and the cooldown ticks down before
        // penser so a saw can start on the very tick it reaches 0.
        if (!level().isClientSide() && isEffectiveAi()) {
            if (reposMorsure > 0) {
                reposMorsure--;
            }
            penser();
        }
        super.aiStep();
        // Body and head are forced onto the heading after vanilla movement, because yaw is changed
        // only through appliquerCap.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 vitesseSurFace) {
        // Déplacement pris en charge ailleurs : on ne nage pas ce tick.
        if (ButinOrque.intercepte(this)) {
            return;
        }
        // Custom swimming is used in water, or out of it while memoireEau lasts; otherwise vanilla
        // travel (gravity, ground movement) takes over at the end.
        if (isEffectiveAi() && (isInWater() || memoireEau > 0)) {
            float cap = getYRot() * Mth.DEG_TO_RAD;
            double allure = switch (phase) {
                case CHAROGNE -> 0.20;
                case CHASSE -> 0.24;
                case SCIE -> 0.04;
                default -> 0.15;
            };
            // The first swimming tick seeds the target depth with the current Y so the vertical
            // term starts at zero instead of NaN.
            if (Double.isNaN(profondeurVisee)) {
                profondeurVisee = getY();
            }
            // Convergence verticale progressive : 0.12 × écart, bornée à 0.16 par tick.
            double montee = Mth.clamp((profondeurVisee - getY()) * 0.12, -0.16, 0.16);
            // Velocity matches capVers: at yaw 0 the shark moves along +z, and at yaw -90 along
            // +x. For example, when hunting 5 blocks above its target the shark moves 0.24
            // horizontally and climbs -0.16 (since -0.6 is clamped).
            setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
            move(MoverType.SELF, getDeltaMovement());
            calculateEntityAnimation(false);
            return;
        }
        super.travel(vitesseSurFace);
    }

    // ---- Cerveau ----

    private void penser() {
        // Targets that died or became creative or spectator are dropped first, so no handler acts
        // on them this tick.
        if (cible != null && (interdit(cible) || !cible.isAlive())) {
            cible = null;
            if (phase == CHASSE) {
                phase = CROISIERE;
            }
        }
        if (butin != null && !butin.isAlive()) {
            butin = null;
            if (phase == CHAROGNE) {
                phase = CROISIERE;
            }
        }
        switch (phase) {
            case CHAROGNE -> charogner();
            case CHASSE -> chasser();
            case SCIE -> scier();
            default -> croiser();
        }
    }

    private void croiser() {
        // The neighbourhood is scanned only every 8 ticks; in between, the shark keeps patrolling.
        if (tickCount % 8 == 0) {
            // Les joueurs d'abord, puis la charogne, puis les proies.
            Player joueur = joueurDans(portee());
            if (joueur != null) {
                engager(joueur);
                return;
            }
            ItemEntity charogne = plusProcheButin(10.0);
            if (charogne != null) {
                butin = charogne;
                phase = CHAROGNE;
                return;
            }
            LivingEntity proie = plusProche(portee(), this::estProie);
            if (proie != null) {
                engager(proie);
                return;
            }
        }
        // With no depth chosen yet, the current heading is kept so appliquerCap does not swing
        // toward the default capVise of 0.
        if (Double.isNaN(profondeurVisee)) {
            capVise = getYRot();
        }
        // Patrouille : nouveau cap et nouvelle profondeur au hasard.
        if (--prochainCap <= 0) {
            // The next change comes after 40 to 99 ticks.
            prochainCap = 40 + random.nextInt(60);
            // The new heading is within ±40° of the current one.
            capVise = getYRot() + (random.nextFloat() - 0.5f) * 80f;
            int mer = level().getSeaLevel();
            int fond = plancher();
            // Depth example with sea level 63: a true coin flip subtracts 0 to 3, giving 60.5 to
            // 57.5; otherwise it subtracts 0 to 11, giving down to 49.5. The result is then
            // clamped between 2 blocks above the ocean floor and 1.5 below sea level.
            double haut = mer - 2.5 - random.nextInt(random.nextBoolean() ? 4 : 12);
            profondeurVisee = Mth.clamp(haut, fond + 2.0, mer - 1.5);
        }
        // A slow 2.8° per tick turn while patrolling, against 8 to 12° when chasing.
        appliquerCap(2.8f);
    }

    private void charogner() {
        ItemEntity charogne = butin;
        if (charogne == null || !charogne.isAlive()) {
            phase = CROISIERE;
            return;
        }
        // Un joueur qui s'approche est plus proche que le butin ? Le butin passe après.
        Player joueur = joueurDans(portee());
        // Distances are compared squared; a nearer player cancels scavenging and starts a hunt.
        if (joueur != null && joueur.distanceToSqr(this) < charogne.distanceToSqr(this)) {
            butin = null;
            engager(joueur);
            return;
        }
        capVise = capVers(charogne.getX(), charogne.getZ());
        // Aims at the item's own Y so the shark dives or rises to it.
        profondeurVisee = charogne.getY();
        appliquerCap(8f);
        // Avale si à moins de 1,8 bloc.
        if (distanceTo(charogne) < 1.8) {
            avaler(charogne);
            butin = null;
            phase = CROISIERE;
        }
    }

    private void chasser() {
        LivingEntity proie = cible;
        if (proie == null || interdit(proie) || !proie.isAlive()) {
            poserCroisiere();
            return;
        }
        // These three checks repeat the one in penser, so a target that changed mode during this
        // tick is also released.
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            poserCroisiere();
            return;
        }
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) {
            poserCroisiere();
            return;
        }
        // Un joueur à portée passe avant toute autre proie.
        if (!(proie instanceof Player)) {
            Player intrus = joueurDans(portee());
            if (intrus != null) {
                // Both cible and the local variable switch to the player, so the rest of this tick
                // already chases the player.
                cible = proie = intrus;
            }
        }
        // Patience : poursuite trop longue ou proie trop loin, on lâche.
        if (++chasseDepuis > 280 || distanceTo(proie) > portee() + 10) {
            poserCroisiere();
            return;
        }
        capVise = capVers(proie.getX(), proie.getZ());
        // Aims slightly above the prey's feet.
        profondeurVisee = proie.getY() + 0.15;
        appliquerCap(10f);
        // The saw starts only when the cooldown is over and the prey is within 3.5 blocks.
        if (reposMorsure <= 0 && distanceTo(proie) < 3.5) {
            commencerScie();
        }
    }

    private void scier() {
        // The shark keeps turning toward the target (up to 12° per tick) during the whole shake.
        viserCible(12f);
        // Trace: commencerScie writes 25, and each call reads the value and writes one less, so
        // the reading reaches 12 on the fourteenth call, where the single bite lands. The reading
        // reaches 1 on the twenty-fifth call, which ends the saw.
        int restant = shakeAttackTicks();
        // Morsure unique quand la secousse redescend à 12.
        if (restant == 12 && !contactOuvert) {
            mordre();
            contactOuvert = true;
            reposMorsure = REPOS_MORSURE;
        }
        if (restant <= 1) {
            entityData.set(SECOUSSE, (byte) 0);
            // After the saw, the shark resumes the hunt only if the target is still valid and
            // within range plus 6 blocks; otherwise everything is reset.
            if (cible == null || !cible.isAlive() || interdit(cible)
                    || distanceTo(cible) >= portee() + 6) {
                poserCroisiere();
            } else {
                // La scie ne repart pas aussitôt : reposMorsure la retient.
                phase = CHASSE;
                chasseDepuis = 0;
            }
            return;
        }
        entityData.set(SECOUSSE, (byte) (restant - 1));
    }

    private void commencerScie() {
        if (cible != null && interdit(cible)) {
            poserCroisiere();
            return;
        }
        if (cible instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            poserCroisiere();
            return;
        }
        // contactOuvert is cleared so this saw can land exactly one bite.
        phase = SCIE;
        contactOuvert = false;
        entityData.set(SECOUSSE, (byte) DUREE_SCIE);
        playSound(SoundEvents.SHIELD_BREAK, 0.8f, 0.55f);
        playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.7f, 0.45f);
    }

    /** Le coup en lui-même : parade brisée, dégâts réduits par l'armure, armure usée. */
    private void mordre() {
        LivingEntity proie = cible;
        // The bite reaches 5 blocks, more than the 3.5 needed to start, so prey that backs off
        // during the shake is still hit.
        if (proie == null || !proie.isAlive() || interdit(proie) || distanceTo(proie) > 5.0) {
            return;
        }
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            return;
        }
        ScieCarapace.briserParade(proie, 14);
        // Damage is derived by ScieCarapace.brut from DEGATS (19), the prey's armor and toughness,
        // and 0.6; it is then dealt as a mob attack from this shark.
        float dmg = ScieCarapace.brut(DEGATS, (float) proie.getArmorValue(),
                (float) proie.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 0.6f);
        proie.hurt(damageSources().mobAttack(this), dmg);
        // Proie encore en vie : armure usée et fracture.
        if (proie.isAlive() && !interdit(proie)) {
            ScieCarapace.userArmure(proie, 4);
            proie.addEffect(new MobEffectInstance(ButinTigre.FRACTURE, 120, 0));
        }
    }

    private void avaler(ItemEntity charogne) {
        // With a full stomach the item is left in the world.
        if (estomac.size() >= ESTOMAC_MAX) {
            return;
        }
        ItemStack pile = charogne.getItem();
        if (pile.isEmpty() || !interessant(pile)) {
            return;
        }
        // A copy is stored before the entity is discarded, so the stomach holds its own stack.
        estomac.add(pile.copy());
        charogne.discard();
        playSound(SoundEvents.GENERIC_EAT, 0.8f, 0.6f);
    }

    private void engager(LivingEntity proie) {
        // engager refuses creative or spectator players; on success it also clears butin, so a
        // hunt always replaces scavenging.
        if (interdit(proie)) {
            return;
        }
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            return;
        }
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) {
            return;
        }
        cible = proie;
        phase = CHASSE;
        chasseDepuis = 0;
        butin = null;
    }

    private void poserCroisiere() {
        cible = null;
        butin = null;
        phase = CROISIERE;
        // Zeroing the synced byte stops any shake that is running, both on the server and in
        // rendering.
        entityData.set(SECOUSSE, (byte) 0);
    }

    /**
     * Proies : tortues, thons, espadons, saumons, morues, calmars, crabes, homards et raies ;
     * hors de l'eau, seuls tortues, crabes et homards comptent. Jamais de joueur ni de requin.
     */
    private boolean estProie(LivingEntity e) {
        // Players are never prey here; they are engaged separately through joueurDans.
        if (interdit(e) || e instanceof Player
                || e instanceof ArmorStand
                || estRequin(e)) {
            return false;
        }
        // Outside water, only turtles, crabs and lobsters can still count as prey.
        if (!e.isInWater() && !(e instanceof Turtle) && !(e instanceof Crabe) && !(e instanceof Homard)) {
            return false;
        }
        return e instanceof Turtle
                || e instanceof Thon
                || e instanceof Espadon
                || e instanceof Salmon
                || e instanceof Cod
                || e instanceof Squid
                || e instanceof Crabe
                || e instanceof Homard
                || e instanceof Raie;
    }

    private boolean estRequin(LivingEntity e) {
        // Used both to exclude prey and to ignore damage from another shark of these four types.
        return e instanceof RequinTigre || e instanceof RequinBlanc || e instanceof RequinMarteau || e instanceof RequinRenard;
    }

    private boolean interessant(ItemStack pile) {
        // Spawn eggs are excluded; food, armor, tiered tools and shields count as worth eating.
        if (pile.isEmpty() || pile.getItem() instanceof SpawnEggItem) {
            return false;
        }
        return pile.has(DataComponents.FOOD)
                || pile.getItem() instanceof ArmorItem
                || pile.getItem() instanceof TieredItem
                || pile.getItem() instanceof ShieldItem;
    }

    /** Objet flottant intéressant le plus proche. */
    private ItemEntity plusProcheButin(double rayon) {
        ItemEntity meilleur = null;
        // The box inflates by rayon on every axis, and the squared-distance test then keeps only
        // items within a sphere of that radius.
        double d2 = rayon * rayon;
        for (ItemEntity it : level().getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(rayon), e -> e.isAlive() && e.isInWater() && interessant(e.getItem()))) {
            double dd = it.distanceToSqr(this);
            if (dd < d2) {
                d2 = dd;
                meilleur = it;
            }
        }
        return meilleur;
    }

    private LivingEntity plusProche(double rayon, Predicate<LivingEntity> filtre) {
        // The vertical reach is fixed at 8 blocks, so with a range of 22, prey more than 8 blocks
        // above or below the shark's box is never seen.
        AABB boite = getBoundingBox().inflate(rayon, 8.0, rayon);
        LivingEntity meilleur = null;
        double d2 = rayon * rayon;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, boite,
                v -> v != this && v.isAlive() && filtre.test(v))) {
            // Repeats the creative/spectator filter, since the predicate passed in may not include
            // it.
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(e)
                    || (e instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator()))) {
                continue;
            }
            double dd = e.distanceToSqr(this);
            if (dd < d2) {
                d2 = dd;
                meilleur = e;
            }
        }
        return meilleur;
    }

    private Player joueurDans(double rayon) {
        Player meilleur = null;
        // Like plusProcheButin, the nearest match is kept by squared distance, starting from
        // rayon² so farther players in the box corners are skipped.
        double d2 = rayon * rayon;
        for (Player p : level().getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(rayon), LivingEntity::isAlive)) {
            // Un créatif ou un spectateur ne déclenche pas le prédateur.
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(p) || p.isCreative() || p.isSpectator()) {
                continue;
            }
            double dd = p.distanceToSqr(this);
            if (dd < d2) {
                d2 = dd;
                meilleur = p;
            }
        }
        return meilleur;
    }

    /** Portée de détection : courte de jour en lieu éclairé, large sinon. */
    private double portee() {
        // Daytime with raw light of at least 7 gives 12 blocks; night or darkness gives 22.
        boolean dehors = level().isDay()
                && level().getMaxLocalRawBrightness(blockPosition()) >= 7;
        return dehors ? 12.0 : 22.0;
    }

    /** Oriente cap et profondeur vers la cible. */
    private void viserCible(float vitesseMax) {
        LivingEntity proie = cible;
        if (proie == null || interdit(proie)) {
            return;
        }
        capVise = capVers(proie.getX(), proie.getZ());
        profondeurVisee = proie.getY() + 0.1;
        appliquerCap(vitesseMax);
    }

    private int plancher() {
        // Y of the ocean floor in the shark's column, used as the lower bound when cruising.
        return level().getHeight(Heightmap.Types.OCEAN_FLOOR,
                Mth.floor(getX()), Mth.floor(getZ()));
    }

    private float capVers(double x, double z) {
        // Converts a direction to a yaw: a target toward +z gives atan2 = 90°, hence yaw 0; a
        // target toward +x gives yaw -90.
        return (float) (Mth.atan2(z - getZ(), x - getX()) * (180F / (float) Math.PI)) - 90F;
    }

    private void appliquerCap(float vitesseMax) {
        // wrapDegrees picks the short way round. For example, capVise 170 and yaw -170 give 340,
        // wrapped to -20, then clamped to -10 at a max of 10.
        float ecart = Mth.wrapDegrees(capVise - getYRot());
        setYRot(getYRot() + Mth.clamp(ecart, -vitesseMax, vitesseMax));
    }

    private boolean interdit(Entity e) {
        // A null entity counts as forbidden, so callers need no separate null check.
        return e == null || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(e)
                || (e instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    /**
     * Aucune poussée sur un créatif ou un spectateur.
     *
     * @param e entité collisionnée
     */
    @Override
    public void push(Entity e) {
        // Creative and spectator players are never pushed by the shark.
        if (interdit(e)) {
            return;
        }
        super.push(e);
    }

    /**
     * Idem côté poussée mutuelle.
     *
     * @param e entité collisionnée
     */
    @Override
    protected void doPush(Entity e) {
        if (interdit(e)) {
            return;
        }
        super.doPush(e);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean degats = super.hurt(source, amount);
        // Retaliation happens only when damage was actually taken, on the server, and from a
        // living attacker.
        if (degats && !level().isClientSide() && source.getEntity() instanceof LivingEntity e) {
            // Pas de représailles contre un créatif, un spectateur ou un congénère.
            if (interdit(e) || estRequin(e)) {
                return degats;
            }
            // Contre-attaque, sauf pendant une scie.
            if (phase != SCIE) {
                engager(e);
            }
        }
        return degats;
    }

    // ---- Butin ----

    /**
     * L'estomac se déverse à la mort.
     *
     * @param level  niveau serveur de l'entité
     * @param source source des dégâts de mort
     * @param played true si touché récemment par un joueur
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean played) {
        super.dropCustomDeathLoot(level, source, played);
        // The stomach spills after the normal loot and is then emptied, so it cannot drop twice.
        for (ItemStack pile : estomac) {
            spawnAtLocation(pile);
        }
        estomac.clear();
    }

    /**
     * Sauvegarde de l'estomac.
     *
     * @param tag tag de sauvegarde de l'entité
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag liste = new ListTag();
        for (ItemStack pile : estomac) {
            // Only stacks that save as compound tags are written to the list.
            Tag saved = pile.save(registryAccess());
            if (saved instanceof CompoundTag item) {
                liste.add(item);
            }
        }
        tag.put("Estomac", liste);
    }

    /**
     * Chargement de l'estomac.
     *
     * @param tag tag de sauvegarde de l'entité
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        estomac.clear();
        // 10 is the NBT compound tag type, so entries of any other type are ignored.
        ListTag liste = tag.getList("Estomac", 10);
        // Loading stops at ESTOMAC_MAX, and empty or unreadable stacks are skipped.
        for (int i = 0; i < liste.size() && estomac.size() < ESTOMAC_MAX; i++) {
            ItemStack pile = ItemStack.parseOptional(registryAccess(), liste.getCompound(i));
            if (!pile.isEmpty()) {
                estomac.add(pile);
            }
        }
    }

    // ---- Sons ----

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.DOLPHIN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.DOLPHIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.DOLPHIN_DEATH;
    }

    /** Voix grave. */
    @Override
    public float getVoicePitch() {
        // Pitch ranges from 0.55 to 0.63.
        return 0.55F + random.nextFloat() * 0.08F;
    }
}

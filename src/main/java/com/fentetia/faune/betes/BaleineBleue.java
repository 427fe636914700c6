package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ButinBaleineBleue;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * La baleine bleue — géant pacifique du grand large. Elle croise lentement,
 * fonce gueule ouverte sur les bancs de crevettes pour les gober, aspire ce
 * qui flotte devant sa gueule pendant la foncée, riposte contre qui la blesse,
 * et chante pour donner la Résonance aux joueurs proches. Ses diatomées se
 * récoltent aux cisailles.
 */
public class BaleineBleue extends BaleineGeante {

    /** Bouche ouverte (0..10) — pilote le canal {@code bouche}. */
    private static final EntityDataAccessor<Byte> BOUCHE =
            SynchedEntityData.defineId(BaleineBleue.class, EntityDataSerializers.BYTE);

    /** Gorge gonflée (0..10) — pilote le canal {@code gonfle} pendant la foncée. */
    private static final EntityDataAccessor<Byte> GONFLE =
            SynchedEntityData.defineId(BaleineBleue.class, EntityDataSerializers.BYTE);

    /** Gabarit du corps, de l'avant (x=6.4) à la queue (x=-14.6). */
    private static final float[][] GABARIT = {
            {6.4F, 4.2F, 3.3F, -0.25F},
            {-4.4F, 4.3F, 3.7F, 0.0F},
            {-8.8F, 3.2F, 2.9F, 0.0F},
            {-12.0F, 2.1F, 1.9F, 0.0F},
            {-14.6F, 4.6F, 0.9F, 0.0F}
    };

    private static final float AXE = 2.06F;
    public static final float FACTEUR_VEAU = 0.3F;

    private static final double CROISIERE = 0.15;
    private static final double TETE = 9.4;

    private static final int DUREE_FONCEE = 110;

    private static final int PORTEE_CHANT = 80;
    private static final int PORTEE_EAU = 48;

    // Deux phases :
    //  - CROISIERE : nage autonome, changement de cap et chant périodique.
    //  - FONCEE : charge gueule ouverte vers un banc de crevettes ou une menace.
    private enum Phase { CROISIERE, FONCEE }

    private Phase phase = Phase.CROISIERE;
    private int etape; // étape de la foncée

    private int faim = 70;
    private int repos = 200; // délai avant une nouvelle foncée sur un banc
    private int chant = 200;
    private int diatomees; // délai avant une nouvelle récolte aux cisailles
    private int prochainCap = 20;
    private float capVise;
    private double profondeurVisee;

    @Nullable
    private Vec3 cible;
    @Nullable
    private LivingEntity menace;

    private final AnimationNage.Canal boucheLisse = new AnimationNage.Canal(0.11F, 0.08F);
    private final AnimationNage.Canal gonfleLisse = new AnimationNage.Canal(0.05F, 0.011F);

    @Override
    protected float facteurVeau() {
        return FACTEUR_VEAU;
    }

    public BaleineBleue(EntityType<? extends BaleineBleue> type, Level level) {
        super(type, level, GABARIT, AXE, 16.0F, 0.06F, 0.15F);
        this.capVise = getYRot();
        this.profondeurVisee = getY();
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.MOVEMENT_SPEED, 1.05)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    public float bouche(float partie) {
        return boucheLisse.valeur(partie);
    }

    public float gonfle(float partie) {
        return gonfleLisse.valeur(partie);
    }

    @Override
    public int getMaxAirSupply() {
        return 6000; // 6000 ticks ≈ 5 min d'apnée
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BOUCHE, (byte) 0);
        builder.define(GONFLE, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        // tout se joue dans penser() et travel()
    }

    @Override
    protected void animerClient() {
        // Synced bytes hold 0..10, so dividing by 10 gives a 0..1 target for smoothing.
        boucheLisse.vers(entityData.get(BOUCHE) / 10F);
        gonfleLisse.vers(entityData.get(GONFLE) / 10F);
    }

    @Override
    public void aiStep() {
        // The brain only runs on the server; clients just smooth the synced mouth and throat
        // bytes.
        if (!level().isClientSide) {
            vie();
            if (nageAutonome()) {
                penser();
            }
        }
        super.aiStep();
    }

    @Override
    public void travel(Vec3 entree) {
        if (!nageAutonome()) {
            super.travel(entree);
            return;
        }

        double cadence = CROISIERE;
        double impulsion = 0.05;
        float virage = 1.6F;

        if (phase == Phase.FONCEE) {
            if (etape < 12) {
                // Acceleration ramps speed linearly from 0.15 at step 0 to about 0.58 at step 11,
                // so step 12 meets the full-speed 0.62 (0.15 + 0.47) with no jump.
                cadence = CROISIERE + (0.32 + 0.15) * (etape / 12.0); // accélération
                virage = 3.5F;
            } else if (etape < 32) {
                cadence = 0.62; // pleine vitesse
                virage = 3.0F;
            } else {
                // Braking starts at 0.34, below the 0.62 of full speed, and reaches 0.06 at step
                // 110; 78 is DUREE_FONCEE minus 32.
                cadence = Mth.lerp((etape - 32) / 78.0, 0.34, 0.06); // freinage jusqu'à la fin de la foncée
                virage = 1.2F;
            }
            impulsion = 0.12;
        }

        tourner(capVise, virage, 0.08F);
        double y = monteeVers(profondeurVisee, phase == Phase.FONCEE ? 0.14 : 0.05);
        propulser(cadence, y, impulsion);
    }

    // ---------------------------------------------------------------------
    //  Le cerveau
    // ---------------------------------------------------------------------

    private void vie() {
        if (repos > 0) repos--;
        if (diatomees > 0) diatomees--;
        if (chant > 0) chant--;
        // Hunger drops by 1 every 160 ticks; from 70 it takes 11 drops (1760 ticks) to go below
        // 60, and from 100 after a meal it takes 41 drops (6560 ticks).
        if (tickCount % 160 == 0 && faim > 0) {
            faim--;
        }
    }

    private void penser() {
        if (phase == Phase.FONCEE) {
            foncer();
            return;
        }

        // 1. La riposte d'abord : elle fonce sur celui qui l'a blessée.
        if (riposte()) {
            // riposte() has just returned true, so menace is non-null here; foncer runs this same
            // tick, while a charge on a school first runs next tick.
            phase = Phase.FONCEE;
            etape = 0;
            cible = menace.position();
            foncer();
            return;
        }

        // 2. Sinon la croisière : un nouveau cap et une nouvelle profondeur de
        //    temps en temps.
        if (--prochainCap <= 0) {
            // Heading changes every 60 to 139 ticks by up to ±35°, toward a depth 9 to 22 blocks
            // under sea level.
            prochainCap = 60 + random.nextInt(80);
            capVise = getYRot() + (random.nextFloat() - 0.5F) * 70F;
            profondeurVisee = bornerProfondeur(level().getSeaLevel() - 9 - random.nextInt(14), false);
        }

        // Contourne le relief sur le cap visé.
        eviterRelief();

        if (repos <= 0 && faim < 60) {
            // 3. Le gobage : un banc dans le rayon — elle fonce dessus.
            Crevette cible = banc();
            if (cible != null) {
                phase = Phase.FONCEE;
                etape = 0;
                this.cible = cible.position();
                return;
            }
        }

        // 4. Le chant.
        if (chant <= 0) {
            chanter();
            // The next song comes after 280 to 499 ticks.
            chant = 280 + random.nextInt(220);
        }

        // Bouche et gorge fermées hors foncée.
        entityData.set(BOUCHE, (byte) 0);
        entityData.set(GONFLE, (byte) 0);
    }

    /** Détour de relief pendant la croisière autonome, vérifié tous les 10 ticks. */
    private void eviterRelief() {
        // Adding the entity id spreads the terrain checks of different whales over different
        // ticks.
        if ((tickCount + getId()) % 10 != 0) return;
        double horizon = 16.4;
        double libre = libre(capVise, horizon);
        // The 0.01 tolerance absorbs rounding when the path is fully clear.
        if (libre >= horizon - 0.01) return;
        capVise = degager(capVise, horizon);
    }

    private boolean riposte() {
        if (menace == null) {
            return false;
        }
        // Beyond 48 blocks the threat is forgotten, which also ends a riposte chain.
        if (!menace.isAlive() || estProtege(menace) || menace.distanceToSqr(this) > 48 * 48) {
            menace = null;
            return false;
        }
        return true;
    }

    private void foncer() {
        boolean riposte = riposte();

        // La cible suit la menace, ou le banc le plus proche en début de foncée.
        if (riposte) {
            cible = menace.position();
        } else {
            Crevette banc = banc();
            if (banc != null && etape < 30) {
                cible = banc.position();
            }
        }
        // After step 32 the heading freezes unless it is a riposte, so the whale coasts and brakes
        // on its last line.
        if (cible != null && (riposte || etape < 32)) {
            double dx = cible.x - getX();
            double dz = cible.z - getZ();
            // Yaw 0 faces +Z and forward is (-sin, cos), as in gueule(), so atan2(-dx, dz) gives
            // the yaw that points at the target.
            this.capVise = (float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
            this.profondeurVisee = bornerProfondeur(cible.y - AXE, true);
        }

        // La bouche reste fermée 6 ticks, s'ouvre sur 8 ticks, reste grande
        // ouverte jusqu'à l'étape 30, puis se referme.
        float ouvert;
        if (etape < 6) {
            ouvert = 0.0F;
        } else if (etape < 14) {
            ouvert = (etape - 6) / 8F;
        } else if (etape < 30) {
            ouvert = 1.0F;
        } else {
            // Closing mirrors the opening: 1.0 at step 30, 0.5 at step 34, 0 from step 38 on.
            ouvert = Mth.clamp((38 - etape) / 8F, 0.0F, 1.0F);
        }
        entityData.set(BOUCHE, (byte) Math.round(ouvert * 10F));

        // La gorge reste gonflée des étapes 10 à 39.
        entityData.set(GONFLE, (byte) (etape >= 10 && etape < 40 ? 10 : 0));

        // The mouth is above 0.55 from step 11 (0.625) to step 33 ((38 - 33) / 8 = 0.625), so
        // swallowing and suction run only in that window.
        if (ouvert > 0.55F) {
            goberCrevettes();
            aspirer();
        }

        // La riposte : un coup à portée de gueule, qui repousse la menace.
        if (riposte && etape % 24 == 12 && menace.distanceToSqr(gueule()) < 20) {
            menace.hurt(damageSources().mobAttack(this), 12);
            // On lance la menace loin de la gueule.
            if (menace.isAlive() && !estProtege(menace)) {
                Vec3 n = menace.position().subtract(position());
                // This avoids normalizing a zero vector when the threat stands exactly on the
                // whale's position.
                if (n.lengthSqr() > 1.0E-4) {
                    menace.setDeltaMovement(n.normalize().scale(1.1).add(0, 0.25, 0));
                    // hurtMarked makes the new velocity reach the client.
                    menace.hurtMarked = true;
                }
            }
            playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.6F, 0.35F);
        }

        // If the threat is still valid, a new charge starts at step 0 and repos stays untouched,
        // so back-to-back ripostes have no rest.
        if (++etape >= DUREE_FONCEE) {
            if (riposte()) {
                // La menace est toujours là : on repart pour une foncée.
                etape = 0;
                entityData.set(BOUCHE, (byte) 0);
                entityData.set(GONFLE, (byte) 0);
                return;
            }
            phase = Phase.CROISIERE;
            etape = 0;
            cible = null;
            repos = 500;
            entityData.set(BOUCHE, (byte) 0);
        }
    }

    @Nullable
    private Crevette banc() {
        Crevette meilleur = null;
        // Starting at 36² limits the pick to school leaders within a 36-block sphere, inside a box
        // that is only 12 tall.
        double d2 = 36 * 36;
        for (Crevette crevette : level().getEntitiesOfClass(Crevette.class,
                getBoundingBox().inflate(36, 12, 36), Crevette::estLeader)) {
            double dd = crevette.distanceToSqr(this);
            if (dd < d2) {
                d2 = dd;
                meilleur = crevette;
            }
        }
        return meilleur;
    }

    // ---------------------------------------------------------------------
    //  Accès publics
    // ---------------------------------------------------------------------

    /** Position de la gueule, repère monde. */
    public Vec3 bouche() {
        return gueule();
    }

    /** Étape de la foncée en cours (0 à 110). */
    public int etapeFoncee() {
        return etape;
    }

    /** Vrai pendant une foncée. */
    public boolean enFoncee() {
        return phase == Phase.FONCEE;
    }

    /** Lance une foncée vers un point, sans menace et sans attendre le repos. */
    public void lancerFoncee(Vec3 point) {
        menace = null;
        cible = point;
        phase = Phase.FONCEE;
        etape = 0;
        repos = 0;
    }

    private Vec3 gueule() {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        Vec3 vers = new Vec3(-Mth.sin(cap), 0, Mth.cos(cap));
        return position()
                .add(0, 1.46F, 0)
                .add(vers.scale(7.9));
    }

    /** Gobe les crevettes à moins de 2.4 blocs de la gueule quand elle est
     *  assez ouverte ; chaque crevette touchée rassasie la baleine. */
    private void goberCrevettes() {
        // BOUCHE was set earlier this tick, so this reads the same opening; 0.625 rounds to 6,
        // which keeps this check consistent with the 0.55 threshold in foncer.
        if (entityData.get(BOUCHE) < 6 || !(level() instanceof ServerLevel)) return;
        Vec3 g = gueule();
        AABB poche = new AABB(g, g).inflate(2.4);
        for (Crevette crevette : level().getEntitiesOfClass(
                Crevette.class, poche, LivingEntity::isAlive)) {
            // The box is a cube; this distance test trims it to a sphere of radius 2.4.
            if (crevette.position().distanceTo(g) >= 2.4) continue;
            // Hunger only resets when the hit actually registers.
            if (crevette.hurt(damageSources().mobAttack(this), 40F)) {
                faim = 100;
            }
        }
    }

    /** Aspiration devant la gueule ouverte : attire vers elle ce qui est
     *  attirable, hors crevettes et entités protégées. */
    private void aspirer() {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        Vec3 vers = new Vec3(-Mth.sin(cap), 0, Mth.cos(cap));
        Vec3 g = gueule();
        AABB aire = new AABB(g, g)
                .inflate(4.5, 3.2, 4.5)
                .expandTowards(vers.scale(12));
        // Bubbles are sent every other step to halve the particle packets.
        if (level() instanceof ServerLevel serveur && (etape & 1) == 0) {
            Vec3 beau = g.add(vers.scale(1.5));
            serveur.sendParticles(ParticleTypes.BUBBLE, beau.x, beau.y, beau.z,
                    10, 1.2, 0.8, 1.2, 0.04);
        }
        for (Entity proie : level().getEntities(this, aire,
                autre -> attirable(autre)
                        && !estProtege(autre)
                        && !(autre instanceof Crevette))) {
            Vec3 tire = g.subtract(proie.position());
            if (tire.lengthSqr() < 1.0E-4) continue;
            double force = proie instanceof Player ? 0.30 : 0.42;
            // Existing motion is damped to 35% before the pull, and players get a weaker pull
            // (0.30) than other entities (0.42).
            proie.setDeltaMovement(proie.getDeltaMovement().scale(0.35)
                    .add(tire.normalize().scale(force)));
            proie.hurtMarked = true;
            proie.hasImpulse = true;
        }
    }

    /** Ce que l'aspiration peut attirer : animaux aquatiques, crevettes,
     *  bateaux sans passager protégé et joueurs dans l'eau. */
    private boolean attirable(Entity autre) {
        if (!autre.isAlive() || autre.isPassenger() || estProtege(autre)
                || autre instanceof PartEntity<?>
                || autre instanceof Baleine
                || autre instanceof BaleineGeante) return false;
        if (autre instanceof Crevette || autre instanceof WaterAnimal) return true;
        if (autre instanceof Boat boat) {
            return boat.getPassengers().stream().noneMatch(BaleineGeante::estProtege);
        }
        return autre instanceof Player joueur && joueur.isInWater();
    }

    // ---------------------------------------------------------------------
    //  Chant, diatomées et riposte
    // ---------------------------------------------------------------------

    private void chanter() {
        playSound(SoundEvents.CONDUIT_AMBIENT, 5.0F, 0.22F);

        // The range is a box of 80 blocks horizontally and 24 vertically, not a sphere.
        AABB mer = getBoundingBox().inflate(PORTEE_CHANT, 24, PORTEE_CHANT);
        for (Player joueur : level().getEntitiesOfClass(Player.class, mer, LivingEntity::isAlive)) {
            if (estProtege(joueur)) {
                continue;
            }
            // Players in water within 48 blocks get 200 ticks at amplifier 1; others get 50 ticks
            // at amplifier 0.
            boolean aPied = joueur.isInWater() && joueur.distanceToSqr(this) < PORTEE_EAU * PORTEE_EAU;
            joueur.addEffect(new MobEffectInstance(
                    ButinBaleineBleue.RESONANCE, aPied ? 200 : 50, aPied ? 1 : 0, false, true, true));
        }

        if (level() instanceof ServerLevel serveur) {
            Vec3 g = gueule();
            serveur.sendParticles(ParticleTypes.BUBBLE, g.x, g.y + 1, g.z,
                    24, 1.6, 0.8, 1.6, 0.02);
        }
    }

    @Override
    public InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack en_main = joueur.getItemInHand(main);

        if (en_main.is(Items.SHEARS)) {
            // On cooldown, PASS leaves the interaction to other handlers.
            if (diatomees > 0) {
                return InteractionResult.PASS;
            }
            if (!level().isClientSide) {
                int gain = 1 + random.nextInt(3);
                spawnAtLocation(new ItemStack(ButinBaleineBleue.FILM.get(), gain));
                // 12000 ticks is 10 minutes before the next shearing.
                diatomees = 12000;
                en_main.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
                playSound(SoundEvents.BEEHIVE_SHEAR, 0.7F, 1.3F);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }

        return super.mobInteract(joueur, main);
    }

    @Override
    public boolean hurt(DamageSource source, float perte) {
        boolean touche = super.hurt(source, perte);
        if (touche && !level().isClientSide && source.getEntity() instanceof LivingEntity agresseur
                && !estProtege(agresseur) && !(agresseur instanceof BaleineBleue)) {
            menace = agresseur;
            cible = agresseur.position();
            if (phase != Phase.FONCEE) {
                phase = Phase.FONCEE;
                etape = 0;
            }
        }
        return touche;
    }

    // ---------------------------------------------------------------------
    //  Spawn & sauvegarde
    // ---------------------------------------------------------------------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance diff,
                                        MobSpawnType raison, @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(level, diff, raison, data);
        // Initial hunger is 50..89, so some whales spawn already hungry (below 60).
        faim = 50 + level.getRandom().nextInt(40);
        capVise = level.getRandom().nextFloat() * 360F;
        // Aligns the body with the initial heading so the first turn isn't a spin.
        setYRot(capVise);
        profondeurVisee = getY();
        return data;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Faim", faim);
        tag.putInt("Repos", repos);
        tag.putInt("Chant", chant);
        tag.putInt("Diatomees", diatomees);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys fall back to the field defaults; Repos and Diatomees default to 0.
        faim = tag.contains("Faim") ? tag.getInt("Faim") : 70;
        repos = tag.getInt("Repos");
        chant = tag.contains("Chant") ? tag.getInt("Chant") : 200;
        diatomees = tag.getInt("Diatomees");
        // Heading, depth, phase and threat are not saved, so a loaded whale resumes cruising from
        // its current pose.
        capVise = getYRot();
        profondeurVisee = getY();
    }
}

package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.succes.Succes;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Cerf blanc de S13.
 *
 * <p>Il s'éloigne des {@link FulguroFaucheux} et fuit les Éclairvols. Il emmagasine la foudre qui
 * le frappe, charge après charge, jusqu'à trois, et la décharge sur qui l'attaque. On l'apprivoise
 * avec une gousse : il suit alors son ami lié pendant la durée du lien. Un joueur attaqué en S13
 * peut être défendu par un cerf chargé proche, qui décharge sa foudre sur l'assaillant. Tué par un
 * joueur, il laisse un éclat par charge restante. Le mantelet protège son porteur de la foudre.
 */
public class CerfBlanc extends PathfinderMob {

    /** Charges maximales emmagasinées à la foudre. */
    public static final int MAX = 3;
    /** Rayon (blocs) dans lequel un cerf capte la foudre. */
    public static final int CAPTE = 10;
    /** Rayon (blocs) de protection d'un joueur. */
    public static final int PROTEGE = 12;
    /** Rayon (blocs) de protection de l'ami lié. */
    public static final int PROTEGE_AMI = 20;
    /** Recharge (ticks) entre deux décharges. */
    public static final int RECHARGE = 20;
    /** Durée (ticks) du lien (~5 min) entre le cerf et son ami. */
    public static final int LIEN = 6000;
    /** Dégâts infligés à la cible d'une décharge. */
    public static final float DEGATS = 8f;
    /** Points de vie du cerf (en demi-cœurs). */
    public static final double PV = 20d;
    /** Vitesse de base. */
    public static final double VITESSE = 0.24d;
    /**
     * Synced to clients so the client tick can scale its sparks to the charge. It is written only
     * through charge(int), which keeps it within 0..MAX.
     */
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.defineId(CerfBlanc.class, EntityDataSerializers.INT);
    /** Évènement d'entité : éclat de charge ou de décharge. */
    static final byte ECLAT = 71;

    public final PattesCerf pattes = new PattesCerf();
    /** Durée restante du halo d'éclat ; 0 = s'éteint, sert à animer le pelage au client. */
    public int eclat;
    /** Temps de recharge côté serveur (ticks). */
    int recharge;
    /** Compagnon lié, si la gousse l'a apprivoisé. Toujours {@code null} côté client (le serveur le porte). */
    @Nullable
    UUID ami;
    /** Temps (ticks) de lien encore actif. */
    int lien;
    /** Compteur total de décharges. */
    public static int decharges;
    /** Compteur total de captures. */
    public static int captures;

    public CerfBlanc(EntityType<? extends CerfBlanc> type, Level level) {
        super(type, level);
        this.xpReward = 3;
    }

    /** Attributs du cerf blanc. */
    public static AttributeSupplier.Builder attributs() {
        // The step height of 1.05 lets the cerf walk up full one-block steps without jumping.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.STEP_HEIGHT, 1.05d)
                .add(Attributes.FOLLOW_RANGE, 20d);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(CHARGE, 0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence. The two avoid goals share priority 2, so neither
        // interrupts the other.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.9d));
        // Il s'éloigne des Fulguro-Faucheux et fuit les Éclairvols.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, FulguroFaucheux.class, 10f, 1.2d, 1.7d));
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Eclairvol.class, 12f, 1.3d, 1.8d));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1d,
                Ingredient.of(Strate13.GOUSSE.get()), false));
        // Following the bound friend outranks wandering (6) but yields to fleeing and to the seed
        // lure.
        goalSelector.addGoal(4, new SuivreAmi(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8d));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public int charge() {
        return entityData.get(CHARGE);
    }

    public void charge(int valeur) {
        // Clamps every write. For example, charge(5) stores 3 and charge(-1) stores 0, so corrupt
        // saves and over-captures stay in range.
        entityData.set(CHARGE, Math.max(0, Math.min(MAX, valeur)));
    }

    /** Le compagnon lié, si le lien est valide. */
    @Nullable
    public UUID ami() {
        // Once the link has run out, the stored UUID is hidden even if the field still holds it.
        return lien > 0 ? ami : null;
    }

    // --------------------------------------------------------------------------- capterie

    /** Le cerf le plus proche qui a encore de la place pour une charge. */
    @Nullable
    public static CerfBlanc capteur(ServerLevel level, Vec3 pos) {
        // The cube reaches 10 blocks on each axis. Corners beyond a true radius of 10 are removed
        // by the squared-distance test in the pure overload.
        var cadre = new AABB(pos, pos).inflate(10d);
        return capteur(level.getEntitiesOfClass(CerfBlanc.class, cadre), pos);
    }

    /** Pur : choisit le cerf le plus proche pouvant capter une charge. */
    @Nullable
    public static CerfBlanc capteur(List<CerfBlanc> cerfs, Vec3 pos) {
        CerfBlanc choisi = null;
        // This starts at 100, which is CAPTE squared, so only cerfs within 10 blocks qualify.
        // Because the test uses <=, a tie goes to the later cerf in the list.
        double meilleure = 100d;
        for (CerfBlanc cerf : cerfs) {
            double distance = cerf.distanceToSqr(pos);
            if (cerf.isAlive() && cerf.charge() < MAX && distance <= meilleure) {
                meilleure = distance;
                choisi = cerf;
            }
        }
        return choisi;
    }

    /** Capte une charge : étincelles et résonance. */
    public void capter() {
        charge(charge() + 1);
        captures++;
        if (level() instanceof ServerLevel serveur) {
            // Clients receiving ECLAT restart their halo countdown in handleEntityEvent.
            serveur.broadcastEntityEvent(this, ECLAT);
            serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 2d, getZ(), 30, 0.5D, 0.6D, 0.5D, 0.15D);
            serveur.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL, 2f, 0.6f);
        }
    }

    /**
     * Décharge une charge de foudre sur une cible. N'agit pas sans charge, pendant la recharge, ni
     * si la cible est ce cerf, un autre cerf blanc, un joueur créatif/spectateur, ou morte.
     */
    public boolean decharger(LivingEntity cible) {
        if (!(level() instanceof ServerLevel serveur)) {
            return false;
        }
        // A missing charge or an active recharge refuses the discharge before anything is spent.
        if (charge() <= 0 || recharge > 0 || cible == this || !cible.isAlive()
                || cible instanceof CerfBlanc) {
            return false;
        }
        if (cible instanceof Player joueur
                && (joueur.isCreative() || joueur.isSpectator())) {
            return false;
        }
        // Charge and recharge are consumed before the target is hurt. Any nested call made during
        // the damage therefore finds this cerf already spent.
        charge(charge() - 1);
        recharge = RECHARGE;
        // create may return null. The discharge then proceeds without the visible bolt.
        LightningBolt eclair = EntityType.LIGHTNING_BOLT.create(serveur);
        if (eclair != null) {
            eclair.moveTo(cible.position());
            // A visual-only bolt deals no lightning damage, so it cannot feed charges back into
            // nearby cerfs or the target.
            eclair.setVisualOnly(true);
            serveur.addFreshEntity(eclair);
        }
        // Nimbodrac targets take the hit through their own arc method instead of hurt.
        boolean touche = cible instanceof Nimbodrac nimbo
                ? nimbo.arc(this, DEGATS)
                : cible.hurt(serveur.damageSources().indirectMagic(this, this), DEGATS);
        // Applied whether or not the damage landed.
        if (cible instanceof Eclairvol eclairvol) {
            eclairvol.courtCircuit(this);
        }
        var poussee = cible.position().subtract(position());
        // knockback pushes against its (x, z) argument. Passing the negated offset therefore
        // drives the target away from the cerf.
        cible.knockback(0.9d, -poussee.x, -poussee.z);
        serveur.broadcastEntityEvent(this, ECLAT);
        serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK, cible.getX(), cible.getY() + cible.getBbHeight() * 0.5d,
                cible.getZ(), 24, 0.4D, 0.5D, 0.4D, 0.1D);
        decharges++;
        // Reports only whether damage landed. The charge is spent either way.
        return touche;
    }

    @Override
    public void handleEntityEvent(byte evenement) {
        if (evenement == ECLAT) {
            // The client halo runs for PROTEGE ticks, which is 12, and tick() counts it down.
            eclat = PROTEGE;
        } else {
            super.handleEntityEvent(evenement);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // La foudre ne blesse pas le cerf : il l'emmagasine.
        if (source.is(DamageTypeTags.IS_LIGHTNING)) {
            // Only the server stores charges. The 5-tick recharge keeps one strike, which can hit
            // over several ticks, to a single charge. It also blocks discharges for those ticks.
            if (!level().isClientSide && charge() < MAX && recharge == 0) {
                capter();
                recharge = 5;
            }
            // Returning false means lightning never causes damage, a hurt sound or knockback.
            return false;
        }
        boolean touche = super.hurt(source, amount);
        // The cerf retaliates only when damage actually landed and came from another living
        // entity.
        if (touche && source.getEntity() instanceof LivingEntity attaquant && attaquant != this) {
            decharger(attaquant);
        }
        return touche;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Each seed overwrites any previous friend and resets the link to the full 6000 ticks. It
        // also heals 4 points.
        if (stack.is(Strate13.GOUSSE.get())) {
            if (!level().isClientSide) {
                stack.consume(1, player);
                heal(4f);
                ami = player.getUUID();
                lien = LIEN;
                ((ServerLevel) level()).sendParticles(ParticleTypes.HEART, getX(), getY() + 1.8d, getZ(),
                        4, 0.3D, 0.2D, 0.3D, 0D);
                playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.5f, 1.2f);
                if (player instanceof ServerPlayer serveur) {
                    Succes.declencher(serveur, "s13_cerf_ami");
                }
            }
            // Reports success on both sides. Only the server consumes the seed and binds the
            // friend.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    // --------------------------------------------------------------------------- ticks

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // This is the displacement since the last tick. More than 0.16 blocks per tick counts
            // as moving for the leg animation.
            Vec3 vitesse = position().subtract(xo, yo, zo);
            pattes.maj(level(), position(), yBodyRot, vitesse,
                    vitesse.horizontalDistance() > 0.16d, onGround() || isInWater());
            if (eclat > 0) {
                eclat--;
            }
            // Étincelles d'autant plus fréquentes que la charge est haute.
            int charge = charge();
            // The odds per tick are 1 in 9 at charge 1, 1 in 6 at charge 2 and 1 in 3 at charge 3.
            // The bound stays positive because the charge never exceeds 3.
            if (charge > 0 && random.nextInt(12 - charge * 3) == 0) {
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        getX() + (random.nextDouble() - 0.5d) * 1.2d,
                        getY() + 2.1d + random.nextDouble() * 0.6d,
                        getZ() + (random.nextDouble() - 0.5d) * 1.2d, 0d, 0.02d, 0d);
            }
            // Un trait de lumière glisse parfois autour de lui.
            if (random.nextInt(30) == 0) {
                level().addParticle(ParticleTypes.END_ROD,
                        getX() + (random.nextDouble() - 0.5d) * 0.8d, getY() + 1d + random.nextDouble(),
                        getZ() + (random.nextDouble() - 0.5d) * 0.8d, 0d, 0.01d, 0d);
            }
        } else {
            if (recharge > 0) {
                recharge--;
            }
            // The pre-decrement clears the friend on the same tick the link reaches zero.
            if (lien > 0 && --lien == 0) {
                ami = null;
            }
        }
    }

    // --------------------------------------------------------------------------- sauvegarde

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("charge", charge());
        // An expired or absent link is not saved, so a reload starts with no friend.
        if (ami != null && lien > 0) {
            tag.putUUID("ami", ami);
            tag.putInt("lien", lien);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0. The value passes through the clamping setter.
        charge(tag.getInt("charge"));
        if (tag.hasUUID("ami")) {
            ami = tag.getUUID("ami");
            // A missing "lien" reads as 0, which leaves ami() returning null.
            lien = tag.getInt("lien");
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        ItemStack butin = butinCharge(recentlyHit);
        if (!butin.isEmpty()) {
            spawnAtLocation(butin);
        }
    }

    /** Pur : un éclat de foudre par charge restante, si le cerf a été tué par un joueur. */
    public ItemStack butinCharge(boolean tueJoueur) {
        // One shard per remaining charge, up to 3, and none unless the kill counts as a player
        // hit.
        return tueJoueur && charge() > 0
                ? new ItemStack(FauneS13.ECLAT.get(), charge()) : ItemStack.EMPTY;
    }

    // --------------------------------------------------------------------------- cri

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Two calls in three return null, so most ambient intervals stay silent.
        return random.nextInt(3) == 0 ? SoundEvents.AMETHYST_BLOCK_CHIME : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 300;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GOAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GOAT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 1.25f + random.nextFloat() * 0.15f;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.GOAT_STEP, 0.1f, 1.3f);
    }

    /** Le modèle dépasse la boîte de collision. */
    @Override
    public AABB getBoundingBoxForCulling() {
        return getBoundingBox().inflate(1.2D, 1.4D, 1.2D);
    }

    @Override
    public boolean removeWhenFarAway(double dist) {
        // Cerfs never despawn by distance, so only the spawn caps in CerfsS13 bound their number.
        return false;
    }

    /** Suit l'ami lié quand il s'éloigne. */
    static final class SuivreAmi extends Goal {
        final CerfBlanc cerf;
        @Nullable
        Player cible;

        SuivreAmi(CerfBlanc cerf) {
            this.cerf = cerf;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            UUID id = cerf.ami();
            cible = id == null ? null : cerf.level().getPlayerByUUID(id);
            // Following starts beyond 5 blocks (25 = 5²) and below 48 blocks (2304 = 48²).
            return cible != null && cible.isAlive() && cerf.distanceToSqr(cible) > 25d
                    && cerf.distanceToSqr(cible) < 2304d; // au-delà de 48 blocs, on l'oublie
        }

        @Override
        public boolean canContinueToUse() {
            // Following stops within 3 blocks (9 = 3²) or when the link expires. While it
            // continues, there is no upper distance limit.
            return cible != null && cible.isAlive() && cerf.ami() != null
                    && cerf.distanceToSqr(cible) > 9d;
        }

        @Override
        public void tick() {
            if (cible != null) {
                cerf.getLookControl().setLookAt(cible, 10f, cerf.getMaxHeadXRot());
                // Repathing happens only every 10 ticks rather than on every tick.
                if (cerf.tickCount % 10 == 0) {
                    cerf.getNavigation().moveTo(cible, 1.15d);
                }
            }
        }

        @Override
        public void stop() {
            cerf.getNavigation().stop();
        }
    }

    // --------------------------------------------------------------------------- protection

    /**
     * Protection d'un joueur en S13 : un cerf chargé proche décharge sa foudre sur l'assaillant,
     * sauf si celui-ci est un joueur ou un cerf blanc. Renvoie le cerf qui a frappé, sinon
     * {@code null}.
     */
    @Nullable
    public static CerfBlanc proteger(ServerPlayer player, LivingEntity attaquant) {
        if (!(player.level() instanceof ServerLevel serveur) || !Strates.estS13(serveur)) {
            return null;
        }
        // Players and other cerfs never provoke a defensive discharge.
        if (attaquant instanceof Player || attaquant instanceof CerfBlanc) {
            return null;
        }
        // The 20-block box matches PROTEGE_AMI. choisir narrows non-friends down to 12 blocks.
        List<CerfBlanc> voisins = serveur.getEntitiesOfClass(CerfBlanc.class,
                player.getBoundingBox().inflate(20d));
        CerfBlanc gardien = choisir(player, voisins);
        // The advancement is granted only when the discharge actually dealt damage.
        if (gardien != null && gardien.decharger(attaquant)) {
            Succes.declencher(player, "s13_foudre_rendue");
            return gardien;
        }
        return null;
    }

    /** Choix du gardien : son ami lié garde avec plus de portée, sinon le cerf le plus proche et chargé. */
    @Nullable
    public static CerfBlanc choisir(Player player, List<CerfBlanc> voisins) {
        CerfBlanc meilleur = null;
        double score = Double.MAX_VALUE;
        for (CerfBlanc cerf : voisins) {
            boolean ami = player.getUUID().equals(cerf.ami());
            double d2 = cerf.distanceToSqr(player);
            // A friend's d2 is at most 400, so its cost is always negative. That beats any
            // non-friend, whose cost is at least 0.
            double cout = d2 - (ami ? 1_000_000d : 0d);
            if (cerf.isAlive() && cerf.charge() > 0 && cerf.recharge == 0
                    && (ami ? d2 <= 400d : d2 <= 144d) && cout < score) {
                score = cout;
                meilleur = cerf;
            }
        }
        return meilleur;
    }

    public static boolean protegeDeLaFoudre(LivingEntity entite) {
        return entite.getItemBySlot(EquipmentSlot.CHEST).is(FauneS13.MANTELET.get());
    }

    /** Écouteurs de dégâts : mantelet contre la foudre et défense des joueurs par les cerfs. */
    @EventBusSubscriber(modid = "fentetia")
    public static final class Protection {
        private Protection() {
        }

        /** Le mantelet annule les dégâts de foudre de son porteur. */
        @SubscribeEvent
        public static void mantelet(LivingIncomingDamageEvent evenement) {
            if (evenement.getSource().is(DamageTypeTags.IS_LIGHTNING)
                    && protegeDeLaFoudre(evenement.getEntity())) {
                // Cancelling the event stops the whole incoming lightning hit, not just part of
                // it.
                evenement.setCanceled(true);
            }
        }

        /** Un joueur attaqué par une créature peut être défendu par un cerf proche. */
        @SubscribeEvent
        public static void degats(LivingIncomingDamageEvent evenement) {
            if (evenement.getEntity() instanceof ServerPlayer player
                    && evenement.getSource().getEntity() instanceof LivingEntity attaquant
                    && attaquant != player) {
                // The returned guardian is not needed here. The player's own damage goes ahead
                // regardless.
                proteger(player, attaquant);
            }
        }
    }
}

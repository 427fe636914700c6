/*
 * A crystal lizard mob that crawls through its RampeurS4 parent, never attacks, and reacts to
 * damage by dropping its tail as an item and fleeing from the source of the hit. Each server AI
 * step counts down the flight, moult cooldown and regrowth timers, and can trigger a spontaneous
 * moult. Feeding glow berries also triggers a moult, but only while the cooldown is zero. The tail
 * flag is synched to clients and saved to NBT with the two timers, while the static counters and
 * last dropped item are shared by every instance. A nested event subscriber keeps night vision on
 * players wearing the lizard helmet and adds a tooltip line to that helmet.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.faune.s4.RampeurS4;
import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.succes.EvenementsS8;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Lézard de cristal : rampeur pariétal ({@link RampeurS4}) qui ne attaque jamais. Blessé, il coupe
 * sa queue (qui repousse lentement) et prend la fuite ; il mue parfois de lui-même, ou quand on lui
 * donne des baies luisantes, en lâchant un éclat de cristal.
 */
public class LezardCristal extends RampeurS4 {

    /** Temps de repousse d'une queue coupée (en ticks, ~5 min). */
    public static final int REPOUSSE = 6000;
    /** Durée de la fuite (en ticks, ~5 s). */
    public static final int FUITE = 100;
    /** Recharge entre deux mues (en ticks). */
    public static final int RECHARGE_MUE = 1200;

    /** Compteurs globaux des autotomies, mues et fuites. */
    public static int autotomies;
    /**
     * Static counters, so they add up across every lizard; the shown code only increments them.
     */
    public static int mues;
    public static int fuites;

    /**
     * Synched tail flag, defined as true in defineSynchedData, so a new lizard starts with its
     * tail.
     */
    private static final EntityDataAccessor<Boolean> QUEUE =
            SynchedEntityData.defineId(LezardCristal.class, EntityDataSerializers.BOOLEAN);

    /**
     * Ticks left before the tail regrows; set to REPOUSSE on autotomy and counted down only while
     * the tail is missing.
     */
    private int repousse;
    /**
     * Remaining flight ticks; while above zero, dureePas returns the shorter value and but returns
     * a destination.
     */
    private int fuite;
    /**
     * Moult cooldown; zero allows both the random moult and glow-berry feeding.
     */
    private int rechargeMue;
    /**
     * Point the lizard flees from; it stays set after the flight ends, but but() ignores it once
     * fuite reaches zero.
     */
    @Nullable
    private Vec3 fuiteDe;

    /** Dernier item lâché (autotomie/mue). */
    public static ItemEntity dernierLacher;

    public LezardCristal(EntityType<? extends LezardCristal> type, Level level) {
        super(type, level);
        this.xpReward = 2;
    }

    public static AttributeSupplier.Builder attributs() {
        // Attack damage is zero, matching doHurtTarget, which always refuses to bite.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10D)
                .add(Attributes.ARMOR, 2D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FOLLOW_RANGE, 8D)
                .add(Attributes.ATTACK_DAMAGE, 0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(QUEUE, true);
    }

    @Override
    protected void registerGoals() {
        // Float is the only registered goal; movement comes from ramper() in the server step and
        // from but().
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    /* Humeur ------------------------------------------------------------------------------ */

    public boolean aQueue() {
        return entityData.get(QUEUE);
    }

    public boolean enFuite() {
        return fuite > 0;
    }

    @Override
    protected int dureePas(boolean chasse) {
        // The chasse argument is ignored: the result is 3 during flight and 7 otherwise.
        return fuite > 0 ? 3 : 7;
    }

    @Override
    @Nullable
    public Vec3 but() {
        // Le lézard ne poursuit pas : il file droit devant lui quand la peur le prend.
        if (fuite > 0 && fuiteDe != null) {
            Vec3 ailleurs = position().subtract(fuiteDe);
            // The direction points away from the feared point. It falls back to +X when the lizard
            // stands on that point, so the goal never collapses onto its own position.
            ailleurs = ailleurs.lengthSqr() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : ailleurs.normalize();
            // Example: lizard at (5,0,0) fleeing from (3,0,0) gives direction (1,0,0) and goal
            // (15,4,0), ten blocks away and four up.
            return position().add(ailleurs.scale(10.0)).add(0.0, 4.0, 0.0);
        }
        return null;
    }

    /* Comportement ------------------------------------------------------------------------ */

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Clearing the target every tick keeps any inherited targeting from making it chase.
        this.setTarget(null);
        if (fuite > 0) {
            fuite--;
        }
        if (rechargeMue > 0) {
            rechargeMue--;
        }
        // Pre-decrement: after autotomy sets 6000, the tail returns on the 6000th step. If the
        // tail is missing with repousse already 0, it regrows on the next step.
        if (!aQueue() && --repousse <= 0) {
            repousser();
        }
        ramper();
        // De temps à autre, il mue de lui-même : un fragment tombe.
        if (rechargeMue == 0 && random.nextInt(12000) == 0) {
            muer();
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client side only; a glow particle appears on roughly one tick in thirty.
        if (level().isClientSide && random.nextInt(30) == 0) {
            // Un cillement de cristal froid, parfois.
            level().addParticle(ParticleTypes.GLOW, getRandomX(0.4), getY() + random.nextDouble() * 0.4,
                    getRandomZ(0.4), 0.0, 0.01, 0.0);
        }
    }

    /**
     * Runs one full server AI step directly, including the timers and the random moult.
     */
    public void essaiTic() {
        customServerAiStep();
    }

    /* Autotomie, repousse, mue, fuite ----------------------------------------------------- */

    /** Coupe la queue si le lézard en a encore une — la lâche en fragment. */
    public boolean autotomie(@Nullable Entity agresseur) {
        // Without a tail, nothing drops and false is returned, so repeated hits yield only one
        // tail per regrowth.
        if (!aQueue()) {
            return false;
        }
        entityData.set(QUEUE, false);
        repousse = REPOUSSE;
        autotomies++;
        EvenementsS8.pour(agresseur, "lezard_queue");
        lacher(new ItemStack(FauneS8.QUEUE_LEZARD.get()));
        playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 0.8F, 1.6F);
        // Only player attackers get the message; the true flag shows it on the action bar rather
        // than in chat.
        if (agresseur instanceof ServerPlayer joueur) {
            joueur.displayClientMessage(
                    Component.translatable("message.fentetia_hole.lezard_cristal.queue")
                            .withStyle(ChatFormatting.AQUA),
                    true);
        }
        return true;
    }

    /** Fait repousser la queue. */
    public void repousser() {
        entityData.set(QUEUE, true);
        repousse = 0;
    }

    private void lacher(ItemStack pile) {
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 0.2, getZ(), pile);
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        // Overwritten on each drop, from any lizard, since the field is static.
        dernierLacher = item;
    }

    /** La mue : un fragment de cristal s'écaille d'un coup. */
    public void muer() {
        // Does not check rechargeMue itself; both callers test for zero before calling.
        mues++;
        rechargeMue = RECHARGE_MUE;
        lacher(new ItemStack(FauneS8.ECLAT_LEZARD.get()));
        playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.7F, 1.5F);
        if (level() instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.GLOW, getX(), getY() + 0.2, getZ(), 8, 0.3, 0.2, 0.3, 0.02);
        }
    }

    /** Prend la fuite : s'éloigne du point nommé quelques secondes. */
    public void fuir(Vec3 de) {
        // A new flight restarts the full 100 ticks and replaces the point fled from.
        this.fuiteDe = de;
        this.fuite = FUITE;
        fuites++;
    }

    /* Interactions joueur ----------------------------------------------------------------- */

    @Override
    public InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack enMain = joueur.getItemInHand(main);
        // During the cooldown, berries do nothing here and the interaction falls through to the
        // parent.
        if (enMain.is(Items.GLOW_BERRIES) && rechargeMue == 0) {
            // Consumption and the moult happen only on the server; the client just reports
            // success.
            if (!level().isClientSide) {
                enMain.consume(1, joueur);
                muer();
                if (level() instanceof ServerLevel serveur) {
                    serveur.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.5, getZ(), 2, 0.2, 0.1, 0.2, 0.0);
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(joueur, main);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean blesse = super.hurt(source, amount);
        // Requires damage actually taken, the server side, and survival, so a killing blow drops
        // no tail and starts no flight.
        if (blesse && !level().isClientSide && isAlive()) {
            Entity agresseur = source.getEntity();
            autotomie(agresseur);
            // Flees from the attacker's position if there is one, else from the source position,
            // else from a random point with Gaussian x/z offsets around itself.
            fuir(agresseur != null ? agresseur.position()
                    : (source.getSourcePosition() != null ? source.getSourcePosition() : position().add(random.nextGaussian(), 0.0, random.nextGaussian())));
        }
        return blesse;
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        return false; // Il ne mord pas.
    }

    @Override
    public boolean causeFallDamage(float distance, float mul, DamageSource source) {
        // Falls never hurt it.
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        // Water currents move it only while it is not clinging.
        return !accroche();
    }

    @Override
    public boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public boolean isPreventingPlayerRest(Player joueur) {
        return false;
    }

    /* Sons -------------------------------------------------------------------------------- */
    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        // Amethyst sounds at low volume and a 1.4x pitch give the crystal voice.
        return net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME;
    }

    @Override
    protected float getSoundVolume() {
        return 0.35F;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 1.4F;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        return net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_HIT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_BREAK;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        playSound(SoundEvents.AMETHYST_CLUSTER_STEP, 0.15F, 1.6F);
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ambient sound interval, in ticks.
        return 240;
    }

    /* Apparition pariétale ---------------------------------------------------------------- */

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData resultat = super.finalizeSpawn(level, difficulty, reason, data);
        // Natural and chunk-generation spawns go through placerSurFace; any other reason attaches
        // it at its own block with Direction.DOWN.
        if (reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION) {
            placerSurFace(blockPosition(), 0.30F, 0.50F);
        } else {
            accrocherIci(blockPosition(), Direction.DOWN);
        }
        return resultat;
    }

    public static boolean peutApparaitre(EntityType<LezardCristal> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) {
            // Non-natural spawns, such as eggs or commands, are always allowed.
            return true;
        }
        // Apparition naturelle réservée aux niveaux du générateur de la strate 8.
        if (!(level.getLevel().getChunkSource().getGenerator() instanceof com.fentetia.hole.strate8.GenerateurStrate8)) {
            return false;
        }
        // Needs a sturdy upward face below, libre() to pass, and fewer than four lizards in the
        // box around pos grown by 16 blocks on every side.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && libre(level, pos)
                && level.getEntitiesOfClass(LezardCristal.class, new AABB(pos).inflate(16.0)).size() < 4;
    }

    /* Persistance ------------------------------------------------------------------------- */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Queue", aQueue());
        tag.putInt("Repousse", repousse);
        tag.putInt("RechargeMue", rechargeMue);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the Queue key loads as having a tail.
        entityData.set(QUEUE, !tag.contains("Queue") || tag.getBoolean("Queue"));
        // Missing keys read as 0; a tailless lizard with repousse 0 regrows on its next step.
        repousse = tag.getInt("Repousse");
        rechargeMue = tag.getInt("RechargeMue");
    }

    /* ------------------------------------------------------------------------------------- */
    /* Le casque et son diadème : la vision dans le noir, tant qu'il est porté.              */
    /* ------------------------------------------------------------------------------------- */

    /**
     * Porter le casque en lézard de cristal confère Vision nocturne tant qu'il est sur la tête.
     * Effet discret (durée courte renouvelée) et confiné à qui le porte.
     */
    public static boolean vision(Player joueur) {
        if (!joueur.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(FauneS8.CASQUE_LEZARD.get())) {
            // Without the helmet, it returns false and leaves any existing night vision untouched.
            return false;
        }
        MobEffectInstance actuel = joueur.getEffect(MobEffects.NIGHT_VISION);
        // Renews to 300 ticks once fewer than 220 remain. With calls every 40 ticks, that goes
        // 300, 260, 220, then 180, which triggers renewal.
        if (actuel == null || actuel.getDuration() < 220) {
            // Ambient effect without particles but with its icon shown.
            joueur.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false, true));
        }
        return true;
    }

    /**
     * Registered on the game event bus for the mod id "fentetia".
     */
    @EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.GAME)
    public static final class Diademe {

        /**
         * Private constructor; only the static handlers are used.
         */
        private Diademe() {
        }

        /** Entretient la vision tant que le casque est porté (≤ 1 renouvellement aux deux secondes). */
        @SubscribeEvent
        public static void tic(PlayerTickEvent.Post event) {
            Player joueur = event.getEntity();
            // Server side only, and only when the player's own tickCount is a multiple of 40,
            // about every two seconds.
            if (joueur.level().isClientSide || joueur.tickCount % 40 != 0) {
                return;
            }
            // The result is ignored; the check only matters inside vision.
            vision(joueur);
        }

        /** Ajoute la description du casque à son infobulle. */
        @SubscribeEvent
        public static void info(ItemTooltipEvent event) {
            // Appends the gray translated line only to stacks of the lizard helmet.
            if (event.getItemStack().is(FauneS8.CASQUE_LEZARD.get())) {
                event.getToolTip().add(Component.translatable("tooltip.fentetia_hole.casque_lezard_cristal")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }
}

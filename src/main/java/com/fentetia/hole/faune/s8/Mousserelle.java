/*
 * A ground mob that turns frozen blocks under it into moss and sometimes grows flora on moss, and
 * can be sheared for an item on a cooldown. Every PAS_TRACE server ticks customServerAiStep
 * samples its block position and calls the static trace helper if it moved, is on ground and mob
 * griefing is on. Shears in mobInteract call tondre, which starts the bave countdown that
 * customServerAiStep decrements and that is saved under "Bave". The static counters are shared by
 * all instances.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.strate8.Strate8;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Mousserelle extends PathfinderMob {
    /**
     * RECHARGE is the cooldown in ticks after a shearing; PAS_TRACE is the interval in ticks
     * between trace attempts.
     */
    public static final int RECHARGE = 1200;
    public static final int PAS_TRACE = 10;
    // 1 chance sur N qu'un pas tracé puisse faire pousser de la flore sur la mousse.
    public static final int FLEUR_SUR = 6;

    /**
     * Shared by every instance, counting moss conversions, flora placements and shearings; nothing
     * here resets them.
     */
    public static int traces;
    public static int fleurs;
    public static int tontes;

    /**
     * Remaining cooldown ticks before the next shearing; 0 means ready.
     */
    private int bave;
    /**
     * Ticks counted toward the next trace attempt.
     */
    private int trace;
    /**
     * Block position at the last sample, starting at the origin.
     */
    private BlockPos dernier = BlockPos.ZERO;

    public Mousserelle(EntityType<? extends Mousserelle> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 2;
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 16.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.12D).add(Attributes.FOLLOW_RANGE, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D, 0.02F));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 5.0F));
    }

    // La trace : change la Givrine, la Givrée ou la neige sous les pattes en mousse,
    // et parfois fait pousser de la flore sur la mousse.
    public static boolean trace(Level niveau, BlockPos pied, RandomSource hasard, boolean avecFleur) {
        // The conversion is tried first, so one call either converts or grows flora, never both;
        // flag 3 updates neighbours and sends the change to clients.
        BlockPos dessous = pied.below();
        BlockState etatDessous = niveau.getBlockState(dessous);
        if (etatDessous.is(Strate8.GIVRINE.get()) || etatDessous.is(Strate8.GIVREE.get())
                || etatDessous.is(Blocks.SNOW_BLOCK)) {
            niveau.setBlock(dessous, Strate8.MOUSSE.get().defaultBlockState(), 3);
            traces++;
            return true;
        }
        if (avecFleur && etatDessous.is(Strate8.MOUSSE.get()) && niveau.isEmptyBlock(pied)) {
            // HERBE appears twice, giving it 2 chances in 5 and every other plant 1 in 5.
            Block[] flore = {Strate8.FLEUR.get(), Strate8.HERBE.get(), Strate8.HERBE.get(),
                    Strate8.CLOCHETTE.get(), Strate8.TAPIS_MOUSSE.get()};
            BlockState herbe = flore[hasard.nextInt(flore.length)].defaultBlockState();
            // A plant that cannot survive at the spot is not placed and nothing is counted.
            if (herbe.canSurvive(niveau, pied)) {
                niveau.setBlock(pied, herbe, 3);
                fleurs++;
                return true;
            }
        }
        return false;
    }

    // Point d'entrée de test : un tic complet de l'IA (bave + traces).
    public void essaiTic() {
        this.customServerAiStep();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Counts down to zero and stays there.
        if (this.bave > 0) this.bave--;

        // The counter goes 1..10, then resets and samples, so there is one attempt every 10 ticks.
        if (++this.trace >= PAS_TRACE) {
            this.trace = 0;
            BlockPos position = this.blockPosition();
            // Staying in the same block skips the attempt, so a still mob does not act repeatedly;
            // dernier is updated even when the attempt is skipped. Flora is allowed on 1 attempt
            // in FLEUR_SUR.
            if (!position.equals(this.dernier) && this.onGround()
                    && this.level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
                trace(this.level(), position, this.random, this.random.nextInt(FLEUR_SUR) == 0);
            }
            this.dernier = position;
        }
    }

    public boolean aDeLaBave() {
        // True once the cooldown has reached zero, meaning the mob is ready to be sheared.
        return this.bave <= 0;
    }

    public ItemEntity tondre() {
        // Returns null while on cooldown or off the server; otherwise it restarts the cooldown,
        // counts the shearing and drops 1 or 2 items.
        if (!this.aDeLaBave() || !(this.level() instanceof ServerLevel)) {
            return null;
        }
        this.bave = RECHARGE;
        tontes++;
        this.level().playSound(null, this, SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 1.0F, 0.7F);
        return this.spawnAtLocation(new ItemStack(FauneS8.BAVE_MOUSSERELLE.get(), 1 + this.random.nextInt(2)));
    }

    @Override
    protected InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack tenue = joueur.getItemInHand(main);
        if (tenue.is(Items.SHEARS)) {
            // The client just reports success; the server always consumes the interaction for
            // shears, damaging them only when shearing worked and otherwise showing a message
            // above the hotbar.
            if (this.level().isClientSide) return InteractionResult.SUCCESS;
            if (this.tondre() != null) {
                tenue.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
            } else {
                joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.mousserelle.seche"), true);
            }
            return InteractionResult.CONSUME;
        }
        return super.mobInteract(joueur, main);
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return SoundEvents.SLIME_SQUISH_SMALL;
    }

    @Override
    public int getAmbientSoundInterval() {
        // An ambient sound is attempted about every 240 ticks.
        return 240;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.6F;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saving the cooldown lets it survive a reload; a tag without the key reads as 0, so such
        // a mob loads ready.
        tag.putInt("Bave", this.bave);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.bave = tag.getInt("Bave");
    }

    // Elle ne naît que sur un sol solide de la Strate 8, par petits groupes.
    public static boolean peutApparaitre(EntityType<Mousserelle> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos position, RandomSource hasard) {
        // Non-natural causes always pass; natural ones need the Strate8 generator, a sturdy top
        // face below, a non-colliding spawn cell and fewer than three others within 24 blocks.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) {
            return false;
        }
        return niveau.getBlockState(position.below()).isFaceSturdy(niveau, position.below(), Direction.UP)
                && niveau.getBlockState(position).getCollisionShape(niveau, position).isEmpty()
                && niveau.getEntitiesOfClass(Mousserelle.class,
                new AABB(position).inflate(24.0D)).size() < 3;
    }
}

/*
 * Runs a herd animal with vanilla float, panic, wander and look goals. Every 20 ticks, on a tick
 * offset by its entity id, it steers back toward its nearest living companion if that companion is
 * more than 6 blocks away. Right-clicking it with a glass bottle swaps the bottle for frost milk
 * and starts a 2400-tick dry period, which is saved in NBT. Natural spawns need the strate
 * generator, solid ground, two clear blocks and fewer than six of its kind nearby. Static counters
 * tally milkings and herding moves across all instances.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.succes.EvenementsS8;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public class Cornedrue extends PathfinderMob {

    /** Une traite toutes les 2 minutes. */
    public static final int TARIE = 2400;

    /**
     * Counters shared by every instance, incremented on each milking and each herding move.
     */
    public static int traites, regroupements;

    /**
     * Ticks left before it can be milked again; 0 means ready.
     */
    private int tarie;

    public Cornedrue(EntityType<? extends Cornedrue> type, Level level) {
        super(type, level);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                // Monte les marches d'un bloc sans sauter.
                .add(Attributes.STEP_HEIGHT, 1.1D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: staying afloat, then fleeing at 1.6× speed when hurt, then wandering
        // at 0.8× away from water, looking at players within 6 blocks and idle looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.6D));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    public boolean tarie() { return tarie > 0; }

    /** Fait avancer l'IA serveur d'un tic. */
    public void essaiTic() {
        // Runs the custom server step directly, without the vanilla goals ticking alongside it.
        this.customServerAiStep();
    }

    @Override
    protected void customServerAiStep() {
        // The dry period only counts down on server AI ticks.
        super.customServerAiStep();
        if (tarie > 0) tarie--;
        // Le troupeau cherche à se rassembler.
        if ((this.tickCount + this.getId()) % 20 == 0) this.troupeau();
    }

    /** Se dirige vers la cornedrue la plus proche si elle est trop isolée. */
    public boolean troupeau() {
        // Candidates are living companions within 24 blocks of its bounding box. Each redirect
        // counts once, whether or not the path ever reaches the other beast.
        Cornedrue autre = egaree(this, this.level().getEntitiesOfClass(
                Cornedrue.class, this.getBoundingBox().inflate(24),
                c -> c != this && c.isAlive()));
        if (autre == null) return false;
        this.getNavigation().moveTo(autre, 1.0D);
        regroupements++;
        return true;
    }

    /**
     * Une bête est égarée si elle a plus de 6 blocs entre elle et la plus
     * proche du troupeau ; renvoie alors cette plus proche.
     */
    @Nullable
    public static Cornedrue egaree(Cornedrue bete, List<Cornedrue> troupeau) {
        // Keeps the smallest squared distance, skipping the beast itself if the list holds it.
        Cornedrue plusProche = null;
        double distance = Double.MAX_VALUE;
        for (Cornedrue autre : troupeau) {
            if (autre == bete) continue;
            double d = bete.distanceToSqr(autre);
            if (d < distance) { distance = d; plusProche = autre; }
        }
        // 36 is 6 blocks squared: a nearest companion at 5 blocks (25) gives null, at 7 blocks
        // (49) it is returned. An empty list leaves plusProche null, so the result is null.
        return distance > 36.0D ? plusProche : null;
    }

    // ------------------------------------------------------------------------
    // Traite : bouteille de verre contre du lait givré.
    // ------------------------------------------------------------------------

    @Override
    protected InteractionResult mobInteract(Player joueur, InteractionHand main) {
        // Anything but a glass bottle falls back to the default interaction.
        ItemStack pile = joueur.getItemInHand(main);
        if (!pile.is(Items.GLASS_BOTTLE)) return super.mobInteract(joueur, main);

        // While dry, the action bar shows a message and the click still counts as handled, so the
        // bottle does nothing else.
        if (tarie > 0) {
            if (!this.level().isClientSide) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.cornedrue.tarie"), true);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        // Sound plays on both sides; the item swap, cooldown, counter and achievement event happen
        // only on the server.
        joueur.playSound(SoundEvents.GOAT_MILK, 1.0F, 1.0F);
        if (!this.level().isClientSide) {
            joueur.setItemInHand(main,
                    ItemUtils.createFilledResult(pile, joueur, new ItemStack(FauneS8.LAIT_GIVRE.get())));
            tarie = TARIE;
            traites++;
            EvenementsS8.pour(joueur, "cornedrue_traite");
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    // ------------------------------------------------------------------------
    // Sons et spawn
    // ------------------------------------------------------------------------

    @Nullable @Override protected SoundEvent getAmbientSound() { return SoundEvents.GOAT_AMBIENT; }
    @Nullable @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.GOAT_HURT; }
    @Nullable @Override protected SoundEvent getDeathSound() { return SoundEvents.GOAT_DEATH; }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    public static boolean peutApparaitre(EntityType<Cornedrue> type, ServerLevelAccessor level,
                                         MobSpawnType raison, BlockPos pos, RandomSource random) {
        // Non-natural spawns always pass. A natural spawn needs a sturdy top face below, no
        // collision at pos or above it, and fewer than six others in the box 24 blocks around pos.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(level.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                && level.getEntitiesOfClass(Cornedrue.class, new AABB(pos).inflate(24)).size() < 6;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves the dry period so a reload cannot reset the milking cooldown.
        tag.putInt("Tarie", tarie);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, so the beast is milkable right away.
        this.tarie = tag.getInt("Tarie");
    }
}

/*
 * A mine mob that steals items in the tag, keeps them in a bag of at most 8 stacks and gives them
 * back on death. Each server AI tick it first drops a target that is dead or is a player in
 * creative or spectator mode, then works out whether it flees. Every 10 ticks it either paths away
 * from its target or scans for tagged items nearby. It walks to the nearest such item and takes it
 * through voler once within reach. The bag is written to NBT under "Sac" so it survives a reload,
 * and the melee goal stays off while the kobold flees.
 */
package com.fentetia.hole.faune.s6;

import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Kobold des mines : vole les brillants au sol (tag {@code fentetia_hole:hole_brillants}),
 * fuit sous 35 % de PV quand il a une cible, et rend le contenu de son sac au trépas.
 */
public class Kobold extends Monster {

    /** Les objets que le kobold vole. */
    public static final TagKey<Item> BRILLANTS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_brillants"));

    /**
     * Static counters shared by every Kobold in the JVM; voler increments vols and each switch
     * into fleeing increments fuites, and nothing here resets them.
     */
    public static int vols = 0;
    public static int fuites = 0;

    /**
     * Holds copies of taken stacks; voler caps it at 8 entries whatever each stack's count, and
     * death loot empties it.
     */
    private final List<ItemStack> sac = new ArrayList<>();
    /**
     * Recomputed each tick in customServerAiStep; the melee goal reads it, so fleeing stops melee
     * at once.
     */
    private boolean fuit = false;

    public Kobold(EntityType<? extends Kobold> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Blocked while fleeing so melee pathing does not pull the kobold back toward the target
        // it is running from.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, false) {
            @Override
            public boolean canUse() {
                return !Kobold.this.fuit && super.canUse();
            }
            @Override
            public boolean canContinueToUse() {
                return !Kobold.this.fuit && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Ignores hits from other kobolds, and setAlertOthers turns nearby kobolds on whoever hurt
        // this one.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Kobold.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public List<ItemStack> sac() {
        return this.sac;
    }

    public boolean fuit() {
        return this.fuit;
    }

    /** Vole une pile si elle est un brillant — interface unique pour l'IA et les tests. */
    public boolean voler(ItemEntity ie) {
        // Refuses a dead item entity, an item outside the tag, or a full bag; a refused item stays
        // on the ground.
        if (!ie.isAlive() || !ie.getItem().is(BRILLANTS) || this.sac.size() >= 8) {
            return false;
        }
        // Copy before discard, so the bag keeps its own stack once the entity is gone.
        this.sac.add(ie.getItem().copy());
        ie.discard();
        vols++;
        playSound(SoundEvents.ITEM_PICKUP, 0.6F, 1.4F);
        // 400 is 20 blocks squared; the message and achievement only reach a ServerPlayer target
        // within 20 blocks.
        if (getTarget() instanceof ServerPlayer j && distanceToSqr(j) < 400) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole.kobold_vol"), true);
            Succes.declencher(j, "kobold_vol");
        }
        return true;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity c = getTarget();
        if (c != null && (!c.isAlive()
                || c instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            // Décroche une cible invalide.
            setTarget(null);
            c = null;
        }
        // With 16 max health the threshold is 5.6, so at 5 health with a target it flees; with no
        // target it never flees, whatever its health.
        boolean f = getHealth() < getMaxHealth() * 0.35F && c != null;
        // Counts only the tick where fleeing starts, not every tick spent fleeing.
        if (f && !fuit) {
            fuites++;
        }
        fuit = f;
        // Fuyard : s'éloigne de sa cible.
        if (fuit && this.tickCount % 10 == 0) {
            // c cannot be null here, because fuit is only true when c is non-null; the search
            // spans 16 blocks horizontally and 7 vertically and may find nothing.
            Vec3 v = DefaultRandomPos.getPosAway(
                    this, 16, 7, c.position());
            if (v != null) {
                getNavigation().moveTo(v.x, v.y, v.z, 1.4);
            }
        }
        // Chasse les brillants au sol quand il n'a pas de cible ou qu'il fuit.
        if ((c == null || fuit) && this.tickCount % 10 == 0) {
            ItemEntity proche = null;
            for (ItemEntity ie : level().getEntitiesOfClass(ItemEntity.class,
                    getBoundingBox().inflate(10, 4, 10),
                    i -> i.getItem().is(BRILLANTS))) {
                if (proche == null || distanceToSqr(ie) < distanceToSqr(proche)) {
                    proche = ie;
                }
            }
            if (proche != null) {
                // 2.5 is a squared distance, about 1.58 blocks.
                if (distanceToSqr(proche) < 2.5) {
                    voler(proche);
                } else if (!fuit) {
                    getNavigation().moveTo(proche, 1.2);
                }
            }
        }
    }

    /** Au trépas, tout ce qu'il avait volé tombe. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel n, DamageSource src, boolean joueur) {
        super.dropCustomDeathLoot(n, src, joueur);
        for (ItemStack s : this.sac) {
            spawnAtLocation(s);
        }
        // Clearing after the drop means a second call drops nothing more.
        this.sac.clear();
    }

    /** Garde le sac après un rechargement : sauver-quitter ne doit pas effacer le butin du kobold. */
    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        ListTag l = new ListTag();
        for (ItemStack s : this.sac) {
            l.add(s.save(registryAccess()));
        }
        t.put("Sac", l);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        // Cleared first so that loading into an existing entity replaces the bag instead of adding
        // to it.
        this.sac.clear();
        // 10 is the NBT compound type id; an entry that fails to parse is skipped and the rest
        // still load.
        for (Tag e : t.getList("Sac", 10)) {
            ItemStack.parse(registryAccess(), e).ifPresent(this.sac::add);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.FOX_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.FOX_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.FOX_DEATH; }

    public static boolean peutApparaitre(EntityType<Kobold> type, ServerLevelAccessor niveau,
                                          MobSpawnType raison, BlockPos pos, RandomSource r) {
        return S6.apparition(niveau, raison, pos, Kobold.class, 8, true, true, 40.0);
    }
}

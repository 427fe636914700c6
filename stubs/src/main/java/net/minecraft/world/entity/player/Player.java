// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: a profile, an inventory, abilities, hunger and the menus it has open. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    @Nullable
    private Pose forcedPose;
    private int attackStrengthTicker;
    private int containerCounter;
    public int totalExperience;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.ENTITY_INTERACTION_RANGE)
                .add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.LUCK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    public boolean isSpectator() { return false; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean isLocalPlayer() { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    /** Whether breaking the block now drops it: it needs no right tool, or the stack in hand is one. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state);
    }
    public boolean mayBuild() { return abilities.mayBuild; }
    public void onUpdateAbilities() {}

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> { }
        }
    }

    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** Shows a message to the player (over the hotbar when actionBar). */
    public void displayClientMessage(Component message, boolean actionBar) {}

    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    public void giveExperiencePoints(int points) { totalExperience += points; }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /** The stacks of the inventory tick; players pick up the item entities and arrows they touch. */
    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
        inventory.tick();
        if (isSpectator() || level().isClientSide() || !isAlive()) return;
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            if (!e.isRemoved()) e.playerTouch(this);
        }
    }

    /** Throws the stack out in front of the player as an item entity. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.item.ItemTossEvent(item, this)).isCanceled()) {
            return null;
        }
        level().addFreshEntity(item);
        return item;
    }

    public void awardStat(Stat<?> stat) {}

    /** A dead player's inventory falls, unless the keepInventory rule keeps it for the respawn. */
    @Override
    protected void dropEquipment() {
        if (!level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    /**
     * The player right-clicks an entity: EntityInteract first (cancelled: its result), then the entity's own
     * interact, then the held item's use on a living target.
     */
    public net.minecraft.world.InteractionResult interactOn(Entity entity, net.minecraft.world.InteractionHand hand) {
        var clic = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (clic.isCanceled()) return clic.getCancellationResult();
        net.minecraft.world.InteractionResult r = entity.interact(this, hand);
        if (r.consumesAction()) return r;
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity cible) {
            return stack.getItem().interactLivingEntity(stack, this, cible, hand);
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        // The menu still open closes first.
        if (containerMenu != inventoryMenu) closeContainer();
        // Each menu gets the next id (1 to 100, then round again), so that screens and clicks tell menus apart.
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(menu.containerId);
    }

    /** Closes the open menu: the player is back on its inventory. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    /** NeoForge form: the extra data writer goes to the client, which there is none of here. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }


    @Nullable
    public Pose getForcedPose() { return forcedPose; }
    public void setForcedPose(@Nullable Pose pose) { this.forcedPose = pose; }

    public void startFallFlying() { setFallFlying(true); }
    public void stopFallFlying() { setFallFlying(false); }

    /** Starts gliding when the player could: in the air, not already gliding, not riding (what it wears is not checked). */
    public boolean tryToStartFallFlying() {
        if (!onGround() && !isFallFlying() && !isPassenger()) {
            startFallFlying();
            return true;
        }
        return false;
    }

    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }

    /** Whether the block's box lies within the block reach plus the distance, from the eyes. */
    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        double portee = blockInteractionRange() + distance;
        return new net.minecraft.world.phys.AABB(pos).distanceToSqr(getEyePosition()) < portee * portee;
    }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }
    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /**
     * The player hits the entity: AttackEntityEvent may cancel it; a hit while falling (not on the ground,
     * in water, blind, riding or sprinting) is critical, CriticalHitEvent having the last word; the target takes the
     * player's attack damage, times the multiplier on a critical hit, plus the held item's attack damage bonus.
     * A hit that lands on a living target goes to the held item's hurtEnemy, and, when that answers true, to its
     * postHurtEnemy (where it wears).
     */
    public void attack(Entity target) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target)).isCanceled()) return;
        boolean falling = fallDistance > 0.0F && !onGround() && !isInWater()
                && !hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS) && !isPassenger() && !isSprinting() && target instanceof LivingEntity;
        var hit = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.CriticalHitEvent(this, target, falling ? 1.5F : 1.0F, falling));
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (hit.isCriticalHit() ? hit.getDamageMultiplier() : 1.0F);
        ItemStack weapon = getMainHandItem();
        var source = damageSources().playerAttack(this);
        damage += weapon.getItem().getAttackDamageBonus(target, damage, source);
        resetAttackStrengthTicker();
        if (target.hurt(source, damage)) {
            setLastHurtMob(target);
            if (target instanceof LivingEntity living && !weapon.isEmpty() && weapon.getItem().hurtEnemy(weapon, living, this)) {
                weapon.getItem().postHurtEnemy(weapon, living, this);
            }
        }
    }

    public void disableShield() {
        cooldowns.addCooldown(net.minecraft.world.item.Items.SHIELD, 100);
        stopUsingItem();
    }

    public boolean isFakePlayer() { return false; }

    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Nullable
    public net.minecraft.world.scores.PlayerTeam getTeam() { return null; }

    /** A flying player moves as asked, without falling; a sleeper lies still in its bed. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        if (isSleeping()) return;
        if (!abilities.flying || isPassenger()) {
            super.travel(input);
            return;
        }
        moveRelative(abilities.getFlyingSpeed(), input);
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.6));
    }

    @Override
    public void tick() {
        attackStrengthTicker++;
        cooldowns.tick();
        super.tick();
        // A sneaking rider gets off (the server decides; its client follows).
        if (!level().isClientSide() && isPassenger() && isShiftKeyDown()) stopRiding();
        // A rider holding jump asks its horse for a whole jump (the game's client charges it; the ride moves on the server here).
        if (!level().isClientSide() && jumping && getVehicle() instanceof net.minecraft.world.entity.animal.horse.AbstractHorse horse) horse.onPlayerJump(100);
        if (isSleeping() && !level().isClientSide()) continueSleeping(level().isDay() ? BedSleepingProblem.NOT_POSSIBLE_NOW : null);
        // The pose follows the forced pose; once that is cleared, standing again (or sleeping, in a bed, or
        // crouching, sneaking but not flying).
        Pose pose = forcedPose != null ? forcedPose : isSleeping() ? Pose.SLEEPING
                : isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING;
        if (!isDeadOrDying() && getPose() != pose) setPose(pose);
    }

    /** Swimming (or lying prone, which forces that pose), a player is 0.6 high. */
    @Override
    protected net.minecraft.world.entity.EntityDimensions getDefaultDimensions(Pose pose) {
        return pose == Pose.SWIMMING ? net.minecraft.world.entity.EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F)
                : super.getDefaultDimensions(pose);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("foodLevel", foodData.getFoodLevel());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        if (tag.contains("foodLevel")) foodData.setFoodLevel(tag.getInt("foodLevel"));
    }

    /** Why a player can't sleep, with the message that the player is shown (none for a bed that explodes or another problem). */
    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE(null), NOT_POSSIBLE_NOW("block.minecraft.bed.no_sleep"), TOO_FAR_AWAY("block.minecraft.bed.too_far_away"),
        OBSTRUCTED("block.minecraft.bed.obstructed"), OTHER_PROBLEM(null), NOT_SAFE("block.minecraft.bed.not_safe");

        @Nullable
        private final String message;

        BedSleepingProblem(@Nullable String message) { this.message = message; }

        @Nullable
        public net.minecraft.network.chat.Component getMessage() {
            return message == null ? null : net.minecraft.network.chat.Component.translatable(message);
        }
    }
}

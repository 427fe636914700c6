// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;

/**
 * An entity with health, attributes, effects and equipment. hurt() takes health (past armour and absorption) and kills at 0;
 * there is no movement engine: travel() just moves by the motion held.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float absorption;
    protected float lastHurt;
    @Nullable
    protected net.minecraft.world.entity.player.Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private DamageSource lastDamageSource;
    private ItemStack useItem = ItemStack.EMPTY;
    @Nullable
    private InteractionHand usedHand;
    private int useItemRemaining;
    @Nullable
    private BlockPos sleepingPos;
    private boolean fallFlying;
    protected boolean jumping;
    private float speed;

    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration;
    public float xxa;
    public float yya;
    public float zza;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float attackAnim;
    public float oAttackAnim;
    public boolean swinging;
    public int swingTime;
    @Nullable
    public InteractionHand swingingArm;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.blocksBuilding = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH).add(Attributes.OXYGEN_BONUS).add(Attributes.WATER_MOVEMENT_EFFICIENCY)
                .add(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() { return attributes; }
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }

    /** Sprinting adds the game's sprint modifier to the movement speed (+30 % of the total); stopping takes it off. */
    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance vitesse = getAttribute(Attributes.MOVEMENT_SPEED);
        vitesse.removeModifier(SPRINT.id());
        if (sprinting) vitesse.addTransientModifier(SPRINT);
    }

    private static final AttributeModifier SPRINT = new AttributeModifier(ResourceLocation.withDefaultNamespace("sprinting"),
            0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    public Brain<?> getBrain() { return brain; }

    // ---- health ----

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float amount) { this.absorption = Math.max(0.0F, amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    @Override
    public boolean isPickable() { return !isRemoved(); }
    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    /**
     * On the server a living passenger that gets off is set at its old vehicle's dismount location; a removed one stays,
     * and one whose vehicle is removed stays at its x and z, at the higher of its own and the vehicle's y.
     */
    @Override
    public void stopRiding() {
        Entity old = getVehicle();
        super.stopRiding();
        if (old != null && getVehicle() != old && !level().isClientSide() && !isRemoved()) {
            Vec3 at = old.isRemoved() ? new Vec3(getX(), Math.max(getY(), old.getY()), getZ()) : old.getDismountLocationForPassenger(this);
            teleportTo(at.x, at.y, at.z);
        }
    }

    // ---- damage and death ----

    /**
     * Takes the damage from health and dies at 0: listeners of LivingIncomingDamageEvent may change or
     * cancel it first; a hit that a raised shield faces does none, but its attacker is noted; during the hurt cooldown only damage above the
     * last hit's counts (the excess).
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = container.getNewDamage();
        if (amount <= 0.0F) return false;
        if (isDamageSourceBlocked(source)) {
            noteAttacker(source);
            return false;
        }
        if (invulnerableTime > 10 && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            float excess = amount - lastHurt;
            lastHurt = amount;
            lastDamageSource = source;
            actuallyHurt(source, excess);
        } else {
            lastHurt = amount;
            lastDamageSource = source;
            invulnerableTime = 20;
            hurtDuration = 10;
            hurtTime = hurtDuration;
            actuallyHurt(source, amount);
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(net.minecraft.tags.DamageTypeTags.NO_KNOCKBACK)) {
                double dx = direct.getX() - getX(), dz = direct.getZ() - getZ();
                if (dx * dx + dz * dz < 1.0E-8) {
                    dx = (random.nextDouble() - random.nextDouble()) * 0.01;
                    dz = (random.nextDouble() - random.nextDouble()) * 0.01;
                }
                knockback(0.4, dx, dz);
                hurtMarked = true;
            }
        }
        noteAttacker(source);
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) playSound(death, getSoundVolume(), getVoicePitch());
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, getSoundVolume(), getVoicePitch());
        }
        return true;
    }

    /** The living entity behind a hit (blocked or not) becomes the last one that hurt this. */
    private void noteAttacker(DamageSource source) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            if (attacker instanceof net.minecraft.world.entity.player.Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerTime = 100;
            }
        }
    }

    /**
     * Damage not in minecraft:bypasses_armor is first cut by the armour value A and toughness T, to
     * damage x (1 - clamp(A - damage / (2 + T / 4), A / 5, 20) / 25); then absorption, then health.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        float armoured = amount;
        if (!source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue(), toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            armoured *= 1.0F - Math.max(armor / 5.0F, Math.min(armor - amount / (2.0F + toughness / 4.0F), 20.0F)) / 25.0F;
        }
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, armoured));
        float damage = Math.max(pre.getNewDamage(), 0.0F);
        float left = Math.max(damage - absorption, 0.0F);
        setAbsorptionAmount(absorption - (damage - left));
        if (left != 0.0F) setHealth(getHealth() - left);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, damage));
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel server) {
            if (source.getEntity() instanceof LivingEntity killer) killer.killedEntity(server, this);
            dropAllDeathLoot(server, source);
            dropExperience(server, source.getEntity());
        }
        setPose(Pose.DYING);
    }

    /** Killed by a player, the entity leaves an experience orb worth its reward, as LivingExperienceDropEvent leaves it. */
    protected void dropExperience(ServerLevel level, @Nullable Entity killer) {
        if (lastHurtByPlayer == null) return;
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward(level, killer)));
        if (!event.isCanceled() && event.getDroppedExperience() > 0) {
            level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), event.getDroppedExperience()));
        }
    }

    protected int getExperienceReward(ServerLevel level, @Nullable Entity killer) { return 0; }

    public boolean killedEntity(ServerLevel level, LivingEntity killed) { return true; }

    /** Picking up an entity (an item, an arrow): only shown to clients, which there are none of here. */
    public void take(Entity entity, int amount) {}

    /** Killed as by the /kill command: damage that nothing but a cancelled event stops. */
    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /**
     * Collects the drops (the entity's loot table, then its own, then what it carries), lets LivingDropsEvent
     * listeners change or cancel them, then puts them in the level. Killed by a player: a player hit it in the last 100 ticks.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean byPlayer = lastHurtByPlayerTime > 0;
        List<net.minecraft.world.entity.item.ItemEntity> drops = new ArrayList<>();
        captureDrops(drops);
        if (shouldDropLoot()) {
            dropFromLootTable(source, byPlayer);
            dropCustomDeathLoot(level, source, byPlayer);
        }
        dropEquipment();
        captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, byPlayer)).isCanceled()) {
            for (net.minecraft.world.entity.item.ItemEntity item : drops) level.addFreshEntity(item);
        }
    }

    /** Rolls the entity's loot table; each stack drops at its feet. */
    protected void dropFromLootTable(DamageSource source, boolean byPlayer) {
        if (!(level() instanceof ServerLevel server)) return;
        LootTable table = server.getServer().reloadableRegistries().getLootTable(getLootTable());
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source);
        if (source.getEntity() != null) params.withParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity());
        if (source.getDirectEntity() != null) params.withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        if (byPlayer && lastHurtByPlayer != null) params.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer);
        for (ItemStack stack : table.getRandomItems(params.create(LootContextParamSets.ENTITY))) spawnAtLocation(stack);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean byPlayer) {}

    /** What the entity carries falls with it at its death (a player's inventory). */
    protected void dropEquipment() {}

    protected boolean shouldDropLoot() { return true; }

    public ResourceKey<LootTable> getLootTable() { return getType().getDefaultLootTable(); }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Nullable
    public DamageSource getLastDamageSource() { return lastDamageSource; }
    @Nullable
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }
    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity l ? l : null;
        this.lastHurtMobTimestamp = tickCount;
    }
    @Nullable
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    /** Whether this may take the target as an enemy: a living one, neither a spectator nor a player its abilities make invulnerable (creative). */
    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !(target.isSpectator())
                && !(target instanceof net.minecraft.world.entity.player.Player p && p.getAbilities().invulnerable);
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 m = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(m.x / 2.0 - push.x, onGround() ? Math.min(0.4, m.y / 2.0 + strength) : m.y, m.z / 2.0 - push.z);
    }

    /** A raised shield faces away what comes from in front of it, but never damage in minecraft:bypasses_shield. */
    public boolean isDamageSourceBlocked(DamageSource source) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_SHIELD) || !isBlocking()) return false;
        Vec3 from = source.getSourcePosition();
        if (from == null) return false;
        Vec3 look = getViewVector(1.0F);
        Vec3 to = from.subtract(position()).normalize();
        return to.x * look.x + to.z * look.z > 0.0;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        int damage = calculateFallDamage(event.getDistance(), event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    protected int calculateFallDamage(float distance, float multiplier) {
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        return (int) Math.ceil((distance - safe) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
    }

    public int getMaxFallDistance() { return 3; }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }
    protected void playStepSound(BlockPos pos, BlockState state) {}

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable check = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, effect, source));
        if (check.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        if (check.getResult() == MobEffectEvent.Applicable.Result.DEFAULT && !canBeAffected(effect)) return false;
        MobEffect kind = effect.getEffect().value();
        MobEffectInstance old = activeEffects.get(kind);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(kind, effect);
            kind.onEffectAdded(this, effect.getAmplifier());
            kind.addAttributeModifiers(attributes, effect.getAmplifier());
            return true;
        }
        if (!old.update(effect)) return false;
        kind.addAttributeModifiers(attributes, old.getAmplifier());
        return true;
    }

    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean removeEffect(Holder<MobEffect> effect) { return removeEffect(effect, null); }

    /** Takes the effect off unless a MobEffectEvent.Remove listener keeps it (cure: what cured it, or null). */
    private boolean removeEffect(Holder<MobEffect> effect, @Nullable EffectCure cure) {
        MobEffectInstance present = activeEffects.get(effect.value());
        if (present != null && NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, cure, present)).isCanceled()) return false;
        MobEffectInstance gone = activeEffects.remove(effect.value());
        if (gone != null) effect.value().removeAttributeModifiers(attributes);
        return gone != null;
    }

    /** Puts the effect in place as it is, with no event: the client's copy of an effect that the server sent. */
    public void forceAddEffect(MobEffectInstance effect, @Nullable Entity source) {
        activeEffects.put(effect.getEffect().value(), effect);
    }

    /** Takes the effect off with no event: the client's copy of an effect that the server took off. */
    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value());
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance e : List.copyOf(activeEffects.values())) removeEffect(e.getEffect());
        return true;
    }

    public boolean removeEffectsCuredBy(EffectCure cure) {
        boolean any = false;
        for (MobEffectInstance e : List.copyOf(activeEffects.values())) {
            if (e.getCures().contains(cure)) any |= removeEffect(e.getEffect(), cure);
        }
        return any;
    }

    /** Applies each effect for this tick and drops those that ran out. */
    protected void tickEffects() {
        List<Holder<MobEffect>> ended = new ArrayList<>();
        for (MobEffectInstance e : List.copyOf(activeEffects.values())) {
            if (!e.tick(this, () -> {})) ended.add(e.getEffect());
        }
        for (Holder<MobEffect> e : ended) {
            MobEffectInstance gone = activeEffects.remove(e.value());
            if (gone == null) continue;
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, gone));
            e.value().removeAttributeModifiers(attributes);
        }
    }

    // ---- equipment and hands ----

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /**
     * Each tick, a slot that holds another stack than at the last look gives up the attribute modifiers
     * that the old stack gave in that slot and takes those of the new one (its component, or its item's),
     * then tells LivingEquipmentChangeEvent listeners, whatever made the change.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (before.getCount() == now.getCount() && ItemStack.isSameItemSameComponents(before, now)) continue;
            before.getAttributeModifiers().forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) instance.removeModifier(modifier);
            });
            if (!now.isEmpty()) now.getAttributeModifiers().forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) instance.addOrUpdateTransientModifier(modifier);
            });
            lastEquipment.put(slot, now.copy());
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public boolean isHolding(net.minecraft.world.item.Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** The slot an item goes to when worn or held (armor by its kind, else the main hand). */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        if (stack.getItem() instanceof net.minecraft.world.item.Equipable e) return e.getEquipmentSlot();
        return EquipmentSlot.MAINHAND;
    }

    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) {
        swingTime = 0;
        swinging = true;
        swingingArm = hand;
    }
    public float getAttackAnim(float partialTick) {
        float d = attackAnim - oAttackAnim;
        if (d < 0.0F) d++;
        return oAttackAnim + d * partialTick;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this));
        if (NeoForge.EVENT_BUS.post(start).isCanceled()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = start.getDuration();
    }
    /** The use button let go before the use's end: the item hears the ticks that were left, and the use stops. */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedHand = null;
        useItemRemaining = 0;
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand != null ? usedHand : InteractionHand.MAIN_HAND; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public boolean isBlocking() { return isUsingItem() && useItem.getItem() instanceof net.minecraft.world.item.ShieldItem; }

    // ---- movement ----

    public void setXxa(float v) { xxa = v; }
    public void setYya(float v) { yya = v; }
    public void setZza(float v) { zza = v; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void jumpFromGround() {
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x, Math.max(getAttributeValue(Attributes.JUMP_STRENGTH), m.y), m.z);
        hasImpulse = true;
    }
    /** Whether the block at its feet is climbed (Block.isLadder: by default one in minecraft:climbable). */
    public boolean onClimbable() {
        BlockPos pos = blockPosition();
        return !isSpectator() && level().getBlockState(pos).isLadder(level(), pos, this);
    }
    /** On a climbable block the fall is held to 0.15 a tick at most (and its distance dropped), the sideways motion too. */
    private Vec3 handleOnClimbable(Vec3 motion) {
        if (!onClimbable()) return motion;
        resetFallDistance();
        return new Vec3(Math.max(-0.15, Math.min(0.15, motion.x)), Math.max(-0.15, motion.y), Math.max(-0.15, Math.min(0.15, motion.z)));
    }
    /** False while a worn armour piece is in minecraft:freeze_immune_wearables. */
    @Override
    public boolean canFreeze() {
        for (ItemStack piece : getArmorSlots()) if (piece.is(net.minecraft.tags.ItemTags.FREEZE_IMMUNE_WEARABLES)) return false;
        return super.canFreeze();
    }
    /** A living entity steps up as high as its STEP_HEIGHT. */
    @Override
    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    public double getFluidJumpThreshold() { return getEyeHeight() < 0.4 ? 0.0 : 0.4; }
    protected void doPush(Entity entity) { entity.push(this); }
    public boolean isFallFlying() { return fallFlying; }
    protected void setFallFlying(boolean flying) { this.fallFlying = flying; }
    public boolean canStandOnFluid(FluidState fluid) { return false; }
    public boolean isEffectiveAi() { return !level().isClientSide(); }
    protected boolean isImmobile() { return isDeadOrDying(); }
    public boolean canBreatheUnderwater() { return false; }
    public boolean attackable() { return true; }
    public boolean isBaby() { return false; }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public float getAgeScale() { return isBaby() ? 0.5F : 1.0F; }
    public boolean isSleeping() { return sleepingPos != null; }
    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    /** The sleeper gets off what it rides, then lies in the bed at pos. */
    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        sleepingPos = pos;
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }
    /** The sleeper gets up: the bed it lay in is told it is free again. */
    public void stopSleeping() {
        BlockState lit = sleepingPos == null ? null : level().getBlockState(sleepingPos);
        if (lit != null && lit.getBlock().isBed(lit, level(), sleepingPos, this)) lit.getBlock().setBedOccupied(lit, level(), sleepingPos, this, false);
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    /** Asks CanContinueSleepingEvent whether the sleeper sleeps on despite the problem (none: it does), and wakes it if not. */
    protected void continueSleeping(@Nullable net.minecraft.world.entity.player.Player.BedSleepingProblem problem) {
        if (!NeoForge.EVENT_BUS.post(new CanContinueSleepingEvent(this, problem)).mayContinueSleeping()) stopSleeping();
    }

    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override
    public void setYBodyRot(float rot) { yBodyRot = rot; }

    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions().scale(getAgeScale()); }
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.SLEEPING ? EntityDimensions.fixed(0.2F, 0.2F) : getDefaultDimensions(pose).scale(getScale());
    }

    /**
     * Moves by the motion held (the asked input turned to the body's yaw), with gravity (0.01 while falling
     * under Slow Falling, which also resets the fall distance), air drag and ground friction; on a climbable block it
     * climbs while it meets a wall or jumps.
     */
    public void travel(Vec3 input) {
        if (getDeltaMovement().y <= 0.0 && hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING)) resetFallDistance();
        moveRelative(onGround() ? getSpeed() : 0.02F, input);
        setDeltaMovement(handleOnClimbable(getDeltaMovement()));
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        if ((horizontalCollision || jumping) && onClimbable()) m = new Vec3(m.x, 0.2, m.z);
        double g = isNoGravity() || onGround() ? 0.0
                : m.y <= 0.0 && hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING) ? 0.01 : 0.08;
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(m.x * drag, (m.y - g) * 0.98, m.z * drag);
    }

    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        }
        // A passenger does not jump.
        if (jumping && onGround() && !isPassenger()) jumpFromGround();
        if (isEffectiveAi() && !isPassenger()) travel(new Vec3(xxa, yya, zza));
        calculateEntityAnimation(false);
    }

    public void calculateEntityAnimation(boolean flying) {
        float d = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (flying ? (getY() - yo) * (getY() - yo) : 0.0) + (getZ() - zo) * (getZ() - zo));
        walkAnimation.update(Math.min(d * 4.0F, 1.0F), 0.4F);
    }

    protected float tickHeadTurn(float bodyRot, float walked) {
        yBodyRot += wrapDegrees(bodyRot - yBodyRot) * 0.3F;
        return walked;
    }

    private static float wrapDegrees(float f) {
        float r = f % 360.0F;
        if (r >= 180.0F) r -= 360.0F;
        if (r < -180.0F) r += 360.0F;
        return r;
    }

    /**
     * Moves to the place asked, gone down onto the first block below that blocks motion, if there is one and the box
     * is free there and in no liquid; else stays where it is and answers false.
     */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) {
        BlockPos.MutableBlockPos p = BlockPos.containing(x, y, z).mutable();
        while (p.getY() > level().getMinBuildHeight() && !level().getBlockState(p.below()).blocksMotion()) p.move(net.minecraft.core.Direction.DOWN);
        net.minecraft.world.phys.AABB box = getBoundingBox().move(x - getX(), p.getY() - getY(), z - getZ());
        if (!level().getBlockState(p.below()).blocksMotion() || !level().noCollision(this, box) || level().containsAnyLiquid(box)) return false;
        teleportTo(x, p.getY(), z);
        return true;
    }

    /** Whether no block with a collision shape stands between the two pairs of eyes (within 128 blocks). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public double getVisibilityPercent(@Nullable Entity looker) { return isInvisible() ? 0.07 : 1.0; }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
        if (isUsingItem() && --useItemRemaining <= 0) {
            ItemStack used = useItem.copy();
            ItemStack done = useItem.finishUsingItem(level(), this);
            done = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, 0, done)).getResultStack();
            setItemInHand(getUsedItemHand(), done);
            stopUsingItem();
        }
        if (!level().isClientSide()) {
            detectEquipmentUpdates();
            tickEffects();
            BlockState bed = isSleeping() ? level().getBlockState(sleepingPos) : null;
            if (bed != null && !bed.getBlock().isBed(bed, level(), sleepingPos, this)) {
                continueSleeping(net.minecraft.world.entity.player.Player.BedSleepingProblem.OTHER_PROBLEM);
            }
        }
        if (isDeadOrDying()) tickDeath();
        else aiStep();
    }

    public boolean shouldShowName() { return isCustomNameVisible(); }

    /**
     * The last attacker is forgotten 100 ticks after its hit. Air: spent while the eyes are in a fluid type
     * that can drown it (and it can drown in that type; unless it can breathe there), refilled otherwise; drowning hurts.
     */
    @Override
    public void baseTick() {
        super.baseTick();
        if (lastHurtByMob != null && tickCount - lastHurtByMobTimestamp > 100) setLastHurtByMob(null);
        if (!isAlive() || level().isClientSide()) return;
        net.neoforged.neoforge.fluids.FluidType eyes = level().getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).getFluidType();
        boolean canBreathe = !(eyes.canDrownIn(this) && canDrownInFluidType(eyes)) || canBreatheUnderwater()
                || hasEffect(net.minecraft.world.effect.MobEffects.WATER_BREATHING);
        LivingBreatheEvent event = NeoForge.EVENT_BUS.post(new LivingBreatheEvent(this, canBreathe, 1, 4));
        if (event.canBreathe()) {
            setAirSupply(Math.min(getAirSupply() + event.getRefillAirAmount(), getMaxAirSupply()));
        } else {
            setAirSupply(getAirSupply() - event.getConsumeAirAmount());
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        }
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", absorption);
        if (!activeEffects.isEmpty()) {
            net.minecraft.nbt.ListTag effects = new net.minecraft.nbt.ListTag();
            for (MobEffectInstance e : activeEffects.values()) effects.add(e.save());
            tag.put("active_effects", effects);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("active_effects", 9)) {
            net.minecraft.nbt.ListTag effects = tag.getList("active_effects", 10);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance e = MobEffectInstance.load(effects.getCompound(i));
                if (e != null) activeEffects.put(e.getEffect().value(), e);
            }
        }
    }
}

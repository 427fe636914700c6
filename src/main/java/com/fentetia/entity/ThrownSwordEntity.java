package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.DagueInfinieHelper;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Épée lancée : projectile qui transporte l'ItemStack de l'arme.
 *
 * Dégâts au lancer = attribut ATTACK_DAMAGE de l'arme pour le slot utilisé.
 * Si joueur frontalier, on applique en plus le multiplicateur STR.
 *
 * Plantée dans une créature : la lame suit la cible et perd 1 de durabilité.
 *
 * Ramassage :
 *  - seul le lanceur, lame plantée au sol → ajoute l'ItemStack à l'inventaire.
 *  - Inventaire plein → drop au sol.
 *
 * NBT :
 *  - stack sword, créature ciblée et décalage d'ancrage.
 *  - position/vitesse via le système d'AbstractArrow.
 */
public class ThrownSwordEntity extends AbstractArrow {

    /** L'item tel qu'il doit être rendu / réapparaître au sol. */
    private static final EntityDataAccessor<ItemStack> DATA_SWORD_STACK =
            SynchedEntityData.defineId(ThrownSwordEntity.class, EntityDataSerializers.ITEM_STACK);

    /**
     * -1 means not stuck in a creature.
     */
    private static final EntityDataAccessor<Integer> DATA_STUCK_ENTITY_ID =
            SynchedEntityData.defineId(ThrownSwordEntity.class, EntityDataSerializers.INT);

    /** Décalage d'ancrage depuis les pieds de la créature, synchronisé pour que le client place la lame. */
    private static final EntityDataAccessor<Vector3f> DATA_STUCK_OFFSET =
            SynchedEntityData.defineId(ThrownSwordEntity.class, EntityDataSerializers.VECTOR3);

    /** Vitesse unique du tir. */
    private static final float BASE_THROW_SPEED = 2.35f;

    /** Bonus de dégâts par niveau STR si frontalier. */
    private static final float STR_DAMAGE_FACTOR = 0.10f;

    private static final int NO_STUCK_ENTITY = -1;

    public ThrownSwordEntity(EntityType<? extends ThrownSwordEntity> entityType, Level level) {
        super(entityType, level);
        // Vanilla arrow pickup stays off; collection is handled in playerTouch.
        this.pickup = Pickup.DISALLOWED;
    }

    public ThrownSwordEntity(Level level, LivingEntity owner, ItemStack swordStack) {
        super(ModRegistry.THROWN_SWORD.get(), owner, level, swordStack.copy(), swordStack);
        this.pickup = Pickup.DISALLOWED;
        setSwordStack(swordStack.copy());
        setBaseDamage(computeThrowDamage(owner, swordStack));
    }

    /**
     * Lance l'arme en main principale droit devant le joueur, sans décalage latéral.
     */
    public static ThrownSwordEntity createAndShoot(ServerPlayer player, ItemStack swordStack) {
        return createAndShoot(player, swordStack, EquipmentSlot.MAINHAND, 0.0);
    }

    /**
     * Variante avec slot (pour les modificateurs d'attribut) et décalage latéral.
     * Le jet part du centre du joueur.
     */
    public static ThrownSwordEntity createAndShoot(ServerPlayer player, ItemStack swordStack,
                                                   EquipmentSlot slot, double lateralSpread) {
        ThrownSwordEntity projectile = new ThrownSwordEntity(player.level(), player, swordStack);

        // Dégâts selon les modificateurs du slot utilisé.
        projectile.setBaseDamage(computeThrowDamage(player, swordStack, slot));

        // Direction horizontale, avec repli sur le lacet si le regard est vertical.
        Vec3 look = player.getLookAngle();
        double horizontalDistance = look.horizontalDistance();
        if (horizontalDistance < 0.000001) {
            look = Vec3.directionFromRotation(0f, player.getYRot());
            horizontalDistance = look.horizontalDistance();
        }
        Vec3 horizontal = horizontalDistance < 0.000001
                ? new Vec3(0.0, 0.0, 1.0)
                : new Vec3(look.x / horizontalDistance, 0.0, look.z / horizontalDistance);
        // Décalage latéral perpendiculaire à la visée.
        Vec3 right = new Vec3(-horizontal.z, 0.0, horizontal.x);
        // A spread of 0.5 turns the aim about 26.6° to the right; negative values turn it left.
        Vec3 direction = horizontal.add(right.scale(lateralSpread)).normalize();

        // The shot starts 0.15 below the eyes, at the player's center.
        projectile.setPos(player.getX(), player.getEyeY() - 0.15, player.getZ());
        // The horizontal part keeps the look's length, so the throw keeps the look's pitch.
        projectile.shoot(direction.x * horizontalDistance, look.y, direction.z * horizontalDistance, BASE_THROW_SPEED, 0.0f);
        projectile.setCritArrow(false);
        return projectile;
    }

    /**
     * Dégâts de la projection : la dague infinie a son propre calcul, sinon l'arme garde
     * son attaque de mêlée pour le slot donné.
     */
    private static double computeThrowDamage(LivingEntity owner, ItemStack swordStack) {
        return computeThrowDamage(owner, swordStack, EquipmentSlot.MAINHAND);
    }

    private static double computeThrowDamage(LivingEntity owner, ItemStack swordStack, EquipmentSlot slot) {
        if (DagueInfinieHelper.isDagueInfinie(swordStack)) {
            return DagueInfinieHelper.computeDaggerThrowDamage(owner);
        }
        ItemAttributeModifiers mods = swordStack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        // Base ATTACK_DAMAGE plus the stack's modifiers for that slot.
        double nominal = mods.compute(owner.getAttributeBaseValue(Attributes.ATTACK_DAMAGE), slot);

        if (owner instanceof ServerPlayer sp) {
            PlayerFaction faction = sp.getData(ModAttachments.PLAYER_FACTION);
            if (faction.isFrontalier()) {
                // With STR 3 the factor is 1.3, so 7 nominal becomes 9.1.
                return nominal * (1.0 + faction.strLevel() * STR_DAMAGE_FACTOR);
            }
        }
        return nominal;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SWORD_STACK, ItemStack.EMPTY);
        builder.define(DATA_STUCK_ENTITY_ID, NO_STUCK_ENTITY);
        builder.define(DATA_STUCK_OFFSET, new Vector3f());
    }

    // ─── API ───

    public ItemStack getSwordStack() { return this.getEntityData().get(DATA_SWORD_STACK); }
    public void setSwordStack(ItemStack stack) {
        this.getEntityData().set(DATA_SWORD_STACK, stack.copy());
    }

    /** True si plantée dans le sol OU plantée dans une créature. */
    public boolean isStuck() {
        return this.inGround || getStuckEntityId() != NO_STUCK_ENTITY;
    }

    public boolean isStuckInEntity() {
        return getStuckEntityId() != NO_STUCK_ENTITY;
    }

    public int getStuckEntityId() {
        return this.getEntityData().get(DATA_STUCK_ENTITY_ID);
    }

    private void setStuckEntityId(int entityId) {
        this.getEntityData().set(DATA_STUCK_ENTITY_ID, entityId);
    }

    private Vec3 getStuckOffset() {
        Vector3f offset = this.getEntityData().get(DATA_STUCK_OFFSET);
        return new Vec3(offset.x(), offset.y(), offset.z());
    }

    private void setStuckOffset(Vec3 offset) {
        this.getEntityData().set(DATA_STUCK_OFFSET, new Vector3f((float) offset.x, (float) offset.y, (float) offset.z));
    }

    @Override
    public ItemStack getWeaponItem() {
        return getSwordStack();
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return getSwordStack().copy();
    }

    // ─── Lifecycle ───

    @Override
    public void tick() {
        // While stuck in a creature, AbstractArrow physics are skipped entirely and the blade
        // follows the target.
        if (isStuckInEntity()) {
            tickStuckInEntity();
            return;
        }
        super.tick();
    }

    private void tickStuckInEntity() {
        Entity target = this.level().getEntity(getStuckEntityId());
        // The blade falls only on the server; the client waits for the synced id to clear.
        if (target == null || !target.isAlive()) {
            if (!this.level().isClientSide) {
                this.fallFromDeadEntity();
            }
            return;
        }

        Vec3 anchor = target.position().add(getStuckOffset());
        this.setPos(anchor.x, anchor.y, anchor.z);

        if (!this.level().isClientSide) {
            // Keeps the arrow's lifetime counting, since super.tick is not run.
            this.tickDespawn();
        }
    }

    @Override
    protected void tickDespawn() {
        // The player's sword waits for its thrower; only a blade with no item to lose expires.
        if (isInfiniteProjectile() || getSwordStack().isEmpty()) {
            super.tickDespawn();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.level().isClientSide) return;

        Entity target = result.getEntity();
        // Hits on non-living entities do nothing here.
        if (!canHitEntity(target) || !(target instanceof LivingEntity living)) {
            return;
        }

        // Read before stickInEntity zeroes the motion; both the damage and the blade's rotation
        // depend on it.
        Vec3 flightMotion = this.getDeltaMovement();
        Vec3 hitLocation = result.getLocation();
        stickInEntity(living, hitLocation, flightMotion);

        // ── 1. Réplication de la logique d'AbstractArrow#onHitEntity ──
        // Le damageSource utilise `this` (la lame) comme projectile + owner comme source.
        Entity owner = this.getOwner();
        // With no owner, the blade itself is credited as the attacker.
        DamageSource source = this.damageSources()
                .arrow(this, owner == null ? this : owner);

        float damage;
        if (DagueInfinieHelper.isDagueInfinie(getSwordStack())) {
            damage = owner instanceof LivingEntity livingOwner
                    ? DagueInfinieHelper.computeDaggerThrowDamage(livingOwner)
                    : 6F;
        } else {
            float baseDamage = (float) this.getBaseDamage();
            // Dégâts proportionnels à la vitesse du vol.
            damage = baseDamage * (float) Mth.clamp(flightMotion.length(), 0.0, Integer.MAX_VALUE);
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            damage = EnchantmentHelper.modifyDamage(serverLevel, getSwordStack(), living, source, damage);
        }
        living.hurt(source, Mth.ceil(damage));

        // Son, knockback, effets d'enchantement, etc.
        if (owner instanceof LivingEntity livingOwner) {
            livingOwner.setLastHurtMob(living);
        }
        this.doKnockback(living, source);
        this.doPostHurtEffects(living);
        if (this.level() instanceof ServerLevel serverLevel) {
            EnchantmentHelper.doPostAttackEffectsWithItemSource(serverLevel, living, source, getSwordStack());
        }
        this.playSound(SoundEvents.TRIDENT_HIT, 1.0F, 1.0F);

        // Cible tuée : la lame tombe au sol.
        if (!living.isAlive()) {
            clearStuckTarget();
            dropSwordAndDiscard();
            return;
        }

        // Durability is spent only when the blade stays stuck in a living target.
        if (!applyEntityStickDurability()) {
            // Lame cassée : l'entité disparaît.
            this.discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Une lame plantée dans une créature ignore les blocs.
        if (isStuckInEntity()) {
            return;
        }
        super.onHitBlock(result);
    }

    private void stickInEntity(LivingEntity target, Vec3 hitLocation, Vec3 flightMotion) {
        setStuckEntityId(target.getId());
        // The offset is from the target's feet position and is reapplied every tick.
        setStuckOffset(hitLocation.subtract(target.position()));
        this.setPos(hitLocation.x, hitLocation.y, hitLocation.z);
        applyStickRotation(flightMotion);
        this.setDeltaMovement(Vec3.ZERO);
        // No physics, so blocks do not stop the blade while it follows the target.
        this.setNoPhysics(true);
        this.setCritArrow(false);
    }

    /**
     * Also called from the death handler. Physics are turned back on and the blade drops straight
     * down at 0.2 per tick.
     */
    public void fallFromDeadEntity() {
        clearStuckTarget();
        this.setNoPhysics(false);
        this.inGround = false;
        this.setDeltaMovement(0.0, -0.2, 0.0);
    }

    private void clearStuckTarget() {
        setStuckEntityId(NO_STUCK_ENTITY);
        setStuckOffset(Vec3.ZERO);
        this.stopRiding();
    }

    /**
     * Returns false when the blade breaks. Empty or unbreakable stacks always survive.
     */
    private boolean applyEntityStickDurability() {
        ItemStack sword = getSwordStack();
        if (sword.isEmpty() || !sword.isDamageableItem()) {
            return true;
        }

        // Une unité de durabilité par lame plantée.
        if (sword.getDamageValue() >= sword.getMaxDamage() - 1) {
            // Dernier point de durabilité : la lame se brise.
            playSound(SoundEvents.ITEM_BREAK, 0.8F, 0.8F);
            setSwordStack(ItemStack.EMPTY);
            return false;
        }

        // A living owner is charged as the breaker on MAINHAND; otherwise the level variant is
        // used with no player.
        if (getOwner() instanceof LivingEntity livingOwner) {
            sword.hurtAndBreak(1, livingOwner, EquipmentSlot.MAINHAND);
        } else if (this.level() instanceof ServerLevel serverLevel) {
            sword.hurtAndBreak(1, serverLevel, null, itemBreaking -> {});
        }

        if (sword.isEmpty()) {
            setSwordStack(ItemStack.EMPTY);
            return false;
        }
        // Written back so the synced entity data carries the new damage value.
        setSwordStack(sword);
        return true;
    }

    private void applyStickRotation(Vec3 flightMotion) {
        if (flightMotion.lengthSqr() <= 1.0E-6) {
            return;
        }
        double horizontal = Math.sqrt(flightMotion.x * flightMotion.x + flightMotion.z * flightMotion.z);
        // Motion (0, -1, 1) gives yaw 0 and pitch -45.
        this.setYRot((float) (Mth.atan2(flightMotion.x, flightMotion.z) * Mth.RAD_TO_DEG));
        this.setXRot((float) (Mth.atan2(flightMotion.y, horizontal) * Mth.RAD_TO_DEG));
        // Setting the previous rotation too prevents the renderer from interpolating from the old
        // angle.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    private void dropSwordAndDiscard() {
        // Infinite throws never leave an item.
        if (isInfiniteProjectile()) {
            this.discard();
            return;
        }
        ItemStack sword = getSwordStack();
        if (!sword.isEmpty()) {
            this.spawnAtLocation(sword, 0.1F);
        }
        this.discard();
    }

    // ─── Pickup ───

    /**
     * Le lanceur qui touche l'entité plantée au sol → tente d'ajouter à l'inventaire.
     * Si plein, la lame est lâchée au sol (sauf en mode créatif).
     */
    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide) return;
        if (!inGround || isStuckInEntity()) return; // on ne ramasse que plantée au sol
        // With no owner, any player can pick the blade up.
        if (getOwner() != null && !player.getUUID().equals(getOwner().getUUID())) {
            // Seul le lanceur peut ramasser.
            return;
        }
        if (isInfiniteProjectile()) {
            // Projectile infini : disparaît sans butin.
            this.discard();
            return;
        }
        ItemStack sword = getSwordStack();
        if (sword.isEmpty()) {
            this.discard();
            return;
        }

        // Tentative d'ajout à l'inventaire.
        if (player.getInventory().add(sword)) {
            // Plays the pickup animation toward the player.
            player.take(this, 1);
            this.discard();
            return;
        }
        // In creative with a full inventory, the blade stays where it is.
        if (!player.hasInfiniteMaterials()) {
            // Inventaire plein → drop au sol.
            player.drop(sword, false);
            this.discard();
        }
    }

    private boolean isInfiniteProjectile() {
        return DagueInfinieHelper.isInfiniteThrow(getSwordStack());
    }

    // ─── NBT ───

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Keys are written only for non-default state; on load, missing keys leave EMPTY, -1 and
        // ZERO.
        if (!getSwordStack().isEmpty()) {
            tag.put("SwordStack", getSwordStack().save(level().registryAccess()));
        }
        if (getStuckEntityId() != NO_STUCK_ENTITY) {
            tag.putInt("StuckEntityId", getStuckEntityId());
        }
        Vec3 stuckOffset = getStuckOffset();
        if (!stuckOffset.equals(Vec3.ZERO)) {
            CompoundTag offset = new CompoundTag();
            offset.putDouble("X", stuckOffset.x);
            offset.putDouble("Y", stuckOffset.y);
            offset.putDouble("Z", stuckOffset.z);
            tag.put("StuckOffset", offset);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("SwordStack")) {
            // A stack that fails to parse becomes EMPTY.
            ItemStack stack = ItemStack.parse(level().registryAccess(), tag.getCompound("SwordStack"))
                    .orElse(ItemStack.EMPTY);
            setSwordStack(stack);
        }
        if (tag.contains("StuckEntityId")) {
            setStuckEntityId(tag.getInt("StuckEntityId"));
        }
        if (tag.contains("StuckOffset")) {
            CompoundTag offset = tag.getCompound("StuckOffset");
            setStuckOffset(new Vec3(offset.getDouble("X"), offset.getDouble("Y"), offset.getDouble("Z")));
        }
    }
}

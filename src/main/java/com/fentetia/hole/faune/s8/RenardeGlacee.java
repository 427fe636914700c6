/*
 * Defines a non-fighting mob that steals items lying on the ground and buries them in a cache
 * block. Each server tick, customServerAiStep decides what to do in priority order: flee a
 * watching player, keep fleeing for a short countdown, carry the stolen stack to the cache, or
 * look for a nearby item. voler fills larcin and sets the synced PORTE flag, and enterrer or
 * rendreLarcin empties both again. The stolen stack and the cache position are kept in the
 * entity's save data, and a nested subscriber adds a tooltip to the fox helmet.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.succes.EvenementsS8;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * La <b>renarde glacée</b>.
 *
 * <p>NE combat PAS : <b>fuit</b> quand on la regarde ou qu'on la frappe.
 * Chaparde les items lâchés proches et court les <b>enterrer dans une cache</b> :
 * le butin qu'elle porte encore à sa mort est <b>rendu au sol</b>.</p>
 *
 * <p>Discrétion : casque renarde glacée porté en se baissant.</p>
 */
public class RenardeGlacee extends PathfinderMob {

    /** Compteurs. */
    public static int vols = 0, caches = 0, fuites = 0;

    /** Porte un butin (synchronisé). */
    private static final EntityDataAccessor<Boolean> PORTE =
            SynchedEntityData.defineId(RenardeGlacee.class, EntityDataSerializers.BOOLEAN);

    /**
     * The stolen stack is empty whenever the fox carries nothing; removeWhenFarAway, the save data
     * and the PORTE flag all follow it.
     */
    private ItemStack larcin = ItemStack.EMPTY;
    /**
     * Ground block of the chosen cache; the buried stack goes in the block above it and the cache
     * block replaces it. It is null until a spot is found, and it is cleared when a spot turns out
     * to be unusable.
     */
    @Nullable private BlockPos cache;
    /**
     * Countdown in AI ticks. While it is positive, customServerAiStep returns early, so the fox
     * neither steals nor buries.
     */
    private int fuite;
    private int repos;            // cooldown entre deux caches

    public RenardeGlacee(EntityType<? extends RenardeGlacee> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 3;
    }

    /**
     * The low health and the absence of any attack attribute fit a mob that only runs away.
     */
    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) { super.defineSynchedData(b); b.define(PORTE, false); }

    /**
     * FloatGoal is the only goal; all other movement comes from navigation calls in
     * customServerAiStep and hurt.
     */
    @Override protected void registerGoals() { this.goalSelector.addGoal(0, new FloatGoal(this)); }

    public boolean porte() { return this.entityData.get(PORTE); }
    public ItemStack larcin() { return larcin; }
    @Nullable public BlockPos cache() { return cache; }
    public boolean enFuite() { return fuite > 0; }

    /** Joueur proche qui la regarde en vue dégagée, sans être discret. Sinon null. */
    @Nullable
    public Player observateur() {
        // S7.joueurs supplies the candidates within 24 blocks. Spectators and sneaking wearers of
        // the fox helmet are filtered out first.
        List<Player> l = S7.joueurs(this, 24.0, j -> j.isAlive() && !j.isSpectator() && !discret(j));
        for (Player j : l) {
            Vec3 oeil = j.getEyePosition();
            Vec3 vers = this.getEyePosition().subtract(oeil);
            double d = vers.length();
            // When the eyes practically coincide there is no direction to test, so that player
            // counts as watching.
            if (d < 1.0E-3) return j;
            // The dot product of the player's unit look vector and the unit vector toward the fox
            // is the cosine of the angle between them. A value above 0.88 means the fox lies
            // within about 28 degrees of the line of sight. The ray then has to reach the fox's
            // eyes without hitting a block collider.
            if (j.getViewVector(1f).dot(vers.scale(1.0 / d)) > 0.88
                    && this.level().clip(new ClipContext(oeil, this.getEyePosition(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, j)).getType() == HitResult.Type.MISS) {
                // The first qualifying player in list order wins; the others are not checked.
                return j;
            }
        }
        return null;
    }

    /** Joueur sneaké avec le casque renarde → invisible pour elle. */
    public static boolean discret(Player p) {
        // Both conditions are required, so the helmet alone or sneaking alone does not hide the
        // player.
        return p.isShiftKeyDown() && p.getItemBySlot(EquipmentSlot.HEAD).is(FauneS8.CASQUE_RENARDE.get());
    }

    /** Un tic de décision. */
    public void essaiTic() { customServerAiStep(); }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The cooldown only counts down here, so it is measured in server AI ticks.
        if (repos > 0) repos--;

        Player o = observateur();
        if (o != null) {                       // 1) fuit dès qu'on la regarde (ne combat pas)
            // A new flee target is picked only when a flight starts. While the player keeps
            // watching, the timer is only refreshed, so the fox is not re-routed every tick.
            if (fuite <= 0) {
                fuites++;
                // getPosAway looks up to 12 blocks horizontally and 5 vertically away from the
                // player. It can return null, and then the fox stays put but still counts as
                // fleeing.
                Vec3 loin = DefaultRandomPos.getPosAway(this, 12, 5, o.position());
                if (loin != null) this.navigation.moveTo(loin.x, loin.y, loin.z, 1.5);
            }
            // Reset on every tick the fox is watched, so it stays fleeing for 40 ticks after the
            // last tick it was seen.
            fuite = 40;
            return;
        }
        if (fuite > 0) {                       // 2) une fois hors de vue, reste fuyante un court temps
            fuite--;
            return;
        }
        if (porte()) {                          // 3) court cacher le butin
            versCache();
        } else if (repos <= 0 && (this.tickCount % 5) == 0) {
            // Searching only every fifth tick limits the entity scan. It also waits for the
            // 100-tick cooldown set after each burial.
            chaparder();                        // 4) chaparde les items proches
        }
    }

    private void chaparder() {
        // Items with a pickup delay are skipped, which includes a stack that a dead fox has just
        // dropped.
        List<ItemEntity> l = this.level().getEntitiesOfClass(ItemEntity.class,
                this.getBoundingBox().inflate(12, 4, 12),
                i -> i.isAlive() && !i.getItem().isEmpty() && !i.hasPickUpDelay());
        ItemEntity proche = null;
        for (ItemEntity i : l) {
            if (proche == null || this.distanceToSqr(i) < this.distanceToSqr(proche)) proche = i;
        }
        if (proche == null) return;
        // 2.25 is 1.5 squared, so the item is grabbed within 1.5 blocks; otherwise the fox walks
        // to it.
        if (this.distanceToSqr(proche) < 2.25) voler(proche);
        else this.navigation.moveTo(proche, 1.1);
    }

    /** Vole cet item au sol. */
    public void voler(ItemEntity i) {
        larcin = i.getItem().copy();
        // Called before discard so that the item's owner can still be read for the event.
        EvenementsS8.pour(i.getOwner(), "renarde_vol");
        i.discard();
        this.entityData.set(PORTE, true);
        this.playSound(SoundEvents.FOX_BITE, 0.6f, 1.3f);
        vols++;
        // The current cache is kept if its block is already placed or its spot is still usable.
        // Otherwise a new one is drawn, which may be null; versCache retries later.
        if (cache == null || (!this.level().getBlockState(cache).is(FauneS8.CACHE_RENARDE.get())
                && !placeLibre(cache))) {
            cache = choisirCache();
        }
    }

    private boolean placeLibre(BlockPos p) {
        BlockState s = this.level().getBlockState(p);
        // A destroy speed of -1 marks unbreakable blocks, so the range [0, 50) rejects those and
        // very hard blocks. The block above must have no collision shape, so nothing solid covers
        // the cache.
        return !s.hasBlockEntity() && s.isFaceSturdy(this.level(), p, Direction.UP)
                && s.getDestroySpeed(this.level(), p) >= 0.0F && s.getDestroySpeed(this.level(), p) < 50.0F
                && this.level().getBlockState(p.above()).getCollisionShape(this.level(), p.above()).isEmpty();
    }

    /** Trouve une cache : sol ferme, rien de solide juste au-dessus. */
    @Nullable
    private BlockPos choisirCache() {
        BlockPos base = this.blockPosition();
        for (int i = 0; i < 24; i++) {
            // Offsets range from -4 to 4. Spots with a Manhattan distance under 3 are skipped, for
            // example (1,1), while (2,1) is kept.
            int dx = this.random.nextInt(9) - 4, dz = this.random.nextInt(9) - 4;
            if (Math.abs(dx) + Math.abs(dz) < 3) continue;
            for (int dy = 1; dy >= -3; dy--) {
                // dy runs from 1 down to -3, so the candidate ground blocks lie from the fox's own
                // level down to four below it. The highest usable one is taken.
                BlockPos q = base.offset(dx, dy - 1, dz);      // q = bloc-sol candidat
                if (placeLibre(q)) return q;
            }
        }
        // After 24 failed draws, the block under the fox is the last resort.
        return placeLibre(base.below()) ? base.below() : null;
    }

    private void versCache() {
        if (cache == null) {
            cache = choisirCache();
            if (cache == null) return;
        }
        // The threshold is squared, so burial happens within about 1.58 blocks of the bottom
        // centre of the spot above the cache.
        if (this.position().distanceToSqr(Vec3.atBottomCenterOf(cache.above())) < 2.5) {
            enterrer();
        } else if ((this.tickCount % 10) == 0) {
            // The path is recomputed only every tenth tick.
            this.navigation.moveTo(cache.getX() + 0.5, cache.getY() + 1.0, cache.getZ() + 0.5, 1.0);
        }
    }

    /** Enterre le butin porté dans la cache proche. @return succès. */
    public boolean enterrer() {
        if (!(this.level() instanceof ServerLevel niveau) || larcin.isEmpty() || cache == null) return false;
        if (!niveau.getBlockState(cache).is(FauneS8.CACHE_RENARDE.get())) {
            // Clearing cache makes the next versCache call choose a new spot instead of retrying
            // this one.
            if (!placeLibre(cache)) { cache = null; return false; }
            // Flag 3 updates neighbours and sends the change to clients.
            niveau.setBlock(cache, FauneS8.CACHE_RENARDE.get().defaultBlockState(), 3);
        }
        // The stack goes to a per-level registry keyed by the cache position, not to the entity
        // itself.
        CacheRenarde.Registre.de(niveau).deposer(cache, larcin);
        niveau.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, FauneS8.CACHE_RENARDE.get().defaultBlockState()),
                cache.getX() + 0.5, cache.getY() + 1.0, cache.getZ() + 0.5, 12, 0.3, 0.1, 0.3, 0.05);
        this.playSound(SoundEvents.SNOW_STEP, 1.0f, 0.9f);
        larcin = ItemStack.EMPTY;
        this.entityData.set(PORTE, false);
        // 100 ticks pass before chaparder can run again.
        repos = 100;
        caches++;
        return true;
    }

    // --- Le butin est rendu à la mort ---

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // dead is checked after super.die, so the stack is dropped only when the death was
        // actually recorded.
        if (this.dead && this.level() instanceof ServerLevel niveau) rendreLarcin(niveau);
    }

    private void rendreLarcin(ServerLevel niveau) {
        if (larcin.isEmpty()) return;
        ItemEntity i = new ItemEntity(niveau, this.getX(), this.getY() + 0.3, this.getZ(), larcin.copy());
        // The default pickup delay also keeps chaparder from snatching the stack back right away.
        i.setDefaultPickUpDelay();
        boolean ajoute = niveau.addFreshEntity(i);
        dernierRendu = i;
        dernierAjoute = ajoute;
        larcin = ItemStack.EMPTY;
        this.entityData.set(PORTE, false);
    }

    /** Traces du dernier rendu. */
    public static ItemEntity dernierRendu;
    /**
     * Both static traces are overwritten by each drop from any fox.
     */
    public static boolean dernierAjoute;

    @Override
    public boolean hurt(DamageSource source, float degats) {
        boolean r = super.hurt(source, degats);
        // Flight happens only when the damage was accepted, on the server, and when the source has
        // an entity to run from.
        if (r && !this.level().isClientSide && source.getEntity() != null) {
            Vec3 loin = DefaultRandomPos.getPosAway(this, 14, 5, source.getEntity().position());
            if (loin != null) this.navigation.moveTo(loin.x, loin.y, loin.z, 1.6);
            // Sixty ticks, longer than the 40 after being seen; this path does not increment
            // fuites.
            fuite = 60;
        }
        return r;
    }

    /** Ne disparaît au loin que si elle ne porte rien. */
    @Override public boolean removeWhenFarAway(double distance) { return larcin.isEmpty(); }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.FOX_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.FOX_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.FOX_DEATH; }

    public static boolean peutApparaitre(EntityType<RenardeGlacee> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos position, RandomSource aleatoire) {
        // Spawn eggs, commands and other non-natural reasons always succeed.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        // Natural spawns happen only in dimensions whose chunk generator is GenerateurStrate8.
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
        // The fox needs a sturdy floor and two free blocks, with fewer than two foxes already
        // within 24 blocks.
        return niveau.getBlockState(position.below()).isFaceSturdy(niveau, position.below(), Direction.UP)
                && niveau.getBlockState(position).getCollisionShape(niveau, position).isEmpty()
                && niveau.getBlockState(position.above()).getCollisionShape(niveau, position.above()).isEmpty()
                && niveau.getEntitiesOfClass(RenardeGlacee.class, new AABB(position).inflate(24)).size() < 2;
    }

    // --- Persistance (butin + cache survivent au déchargement/rechargement) ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Empty stacks and a null cache write no key, which readAdditionalSaveData turns back into
        // empty and null.
        if (!larcin.isEmpty()) tag.put("Larcin", larcin.save(this.registryAccess()));
        if (cache != null) tag.put("Cache", NbtUtils.writeBlockPos(cache));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        larcin = tag.contains("Larcin")
                ? ItemStack.parse(this.registryAccess(), tag.getCompound("Larcin")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        // PORTE is synced data that is not saved, so it is rebuilt from the loaded stack; a stack
        // that fails to parse becomes empty.
        this.entityData.set(PORTE, !larcin.isEmpty());
        cache = NbtUtils.readBlockPos(tag, "Cache").orElse(null);
    }

    /** Ajoute une info-bulle au casque renarde glacée. */
    @EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.GAME)
    public static final class Evenements {
        private Evenements() {}

        @SubscribeEvent
        public static void info(ItemTooltipEvent e) {
            // Matches only the fox helmet item and appends one grey translated line.
            if (e.getItemStack().is(FauneS8.CASQUE_RENARDE.get())) {
                e.getToolTip().add(Component.translatable("tooltip.fentetia_hole.capuche_renarde_glacee")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }
}

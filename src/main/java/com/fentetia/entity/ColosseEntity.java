/*
 * Spawns a server-driven companion that sits on one player for up to 400 ticks, copying that
 * player's position and heading every tick while keeping the player invisible, faster and able to
 * climb whole blocks. Movement of the player is turned into periodic stomps, and each new arm
 * swing into a punch; both go through ecraser, which damages nearby living entities and leaves
 * magma prints. The player state changed on the first tick is remembered in fields, so that
 * crouler can put it back when the duration ends, the player dies or is not found, logs out or
 * changes dimension. Heading, stride and punch countdown are synced so the client can read them.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.EmpreinteDeMagma;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.VolcanCoup;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Le colosse invoqué par un joueur : il suit le lanceur au plus près et porte ses coups.
 *
 * <p>Aucune collision ; côté serveur, il se cale chaque tick sur la position et le
 * regard du lanceur, invisible le temps de l'invocation. Chaque pas écrase ce qui est
 * devant, chaque frappe du lanceur devient un coup de poing, et chaque pied laisse au
 * sol une empreinte de magma.</p>
 *
 * <p>Après 20 s, ou si le lanceur disparaît ou meurt, le colosse s'effondre
 * (particules) et le lanceur réapparaît.</p>
 */
@EventBusSubscriber(modid = "fentetia")
public class ColosseEntity extends Entity {

    /**
     * Lifetime in ticks; tick collapses the colossus once tickCount exceeds it.
     */
    public static final int DUREE = 400;
    /** Dégâts d'un pas. */
    public static final float PAS = 8f;
    /** Dégâts d'un coup de poing. */
    public static final float POING = 16f;

    /**
     * Punch countdown: set to 12 on a punch, then lowered by one each tick until it reaches 0.
     */
    private static final EntityDataAccessor<Integer> COUP =
            SynchedEntityData.defineId(ColosseEntity.class, EntityDataSerializers.INT);
    /**
     * Stride from 0 to 1, derived each tick from the player's horizontal movement.
     */
    private static final EntityDataAccessor<Float> ALLURE =
            SynchedEntityData.defineId(ColosseEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Heading of the current tick; YAW_O receives the previous tick's value before YAW is
     * overwritten, so both headings are readable.
     */
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(ColosseEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> YAW_O =
            SynchedEntityData.defineId(ColosseEntity.class, EntityDataSerializers.FLOAT);

    /**
     * UUID of the summoning player, used to find them again each tick and to match colossi in the
     * logout and dimension handlers.
     */
    private UUID lanceur;
    /**
     * Swing state of the previous tick, so that only the first tick of a swing triggers a punch.
     */
    private boolean frappait;
    /**
     * True once the player's visibility and step height have been altered; crouler restores
     * nothing while it is false.
     */
    private boolean cache;
    private boolean etaitInvisible;
    /**
     * Player's base step height before the change; -1 means none was recorded, and crouler then
     * leaves step height alone.
     */
    private double ancienPas = -1.0;
    /**
     * Packed block positions that already got a magma print from this colossus; not saved, so
     * after a reload the same block can get a print again.
     */
    private final Set<Long> empreintes = new HashSet<>();

    public ColosseEntity(EntityType<? extends ColosseEntity> type, Level niveau) {
        super(type, niveau);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public int coup() { return entityData.get(COUP); }
    public float allure() { return entityData.get(ALLURE); }
    public float cap() { return entityData.get(YAW); }
    public float capPrecedent() { return entityData.get(YAW_O); }

    /** Point d'entrée : fait apparaître le colosse sur le joueur, qu'il escorte 20 s. */
    public static boolean invoquer(ServerLevel niveau, ServerPlayer joueur) {
        ColosseEntity colosse = new ColosseEntity(ModRegistry.COLOSSE.get(), niveau);
        colosse.setPos(joueur.getX(), joueur.getY(), joueur.getZ());
        colosse.lanceur = joueur.getUUID();
        // Both headings start at the player's yaw, so the first synced pair shows no turn.
        colosse.entityData.set(YAW, joueur.getYRot());
        colosse.entityData.set(YAW_O, joueur.getYRot());
        niveau.addFreshEntity(colosse);

        niveau.playSound(null, joueur.blockPosition(), SoundEvents.RAVAGER_ROAR,
                SoundSource.PLAYERS, 1.4f, 0.45f);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.STONE_PLACE,
                SoundSource.PLAYERS, 1.6f, 0.4f);
        niveau.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                joueur.getX(), joueur.getY() + 1, joueur.getZ(), 50, 1.2, 0.4, 1.2, 0.2);
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        donnees.define(COUP, 0);
        donnees.define(ALLURE, 0f);
        donnees.define(YAW, 0f);
        donnees.define(YAW_O, 0f);
    }

    /**
     * With picking, pushing and collision all off, the colossus placed on the player's position
     * does not block the player or catch clicks.
     */
    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean canBeCollidedWith() { return false; }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel niveau)) return;

        ServerPlayer joueur = VolcanCoup.joueur(niveau, lanceur);
        // The duration check reads tickCount, which readAdditionalSaveData restores from the saved
        // age, so a reload does not restart the 400 ticks.
        if (joueur == null || !joueur.isAlive() || this.tickCount > DUREE) {
            crouler(niveau);
            return;
        }

        // Premier tick : le lanceur est caché et sa hauteur de pas relevée, l'ancien état gardé.
        if (!cache) {
            cache = true;
            etaitInvisible = joueur.isInvisible();
            joueur.setInvisible(true);
            AttributeInstance pas = joueur.getAttribute(Attributes.STEP_HEIGHT);
            if (pas != null) {
                ancienPas = pas.getBaseValue();
                pas.setBaseValue(1.25); // le colosse franchit les blocs d'un pas
            }
        }
        // Invisibility is reapplied on every tick, not only the first, while the speed effect is
        // renewed every 15 player ticks for 40 ticks, so it never runs out while the colossus
        // lasts.
        joueur.setInvisible(true);
        if (joueur.tickCount % 15 == 0) {
            joueur.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false, true));
        }

        float yaw = joueur.getYRot();
        entityData.set(YAW_O, entityData.get(YAW));
        entityData.set(YAW, yaw);
        setYRot(yaw);
        setPos(joueur.getX(), joueur.getY(), joueur.getZ());

        double dx = joueur.getX() - joueur.xOld;
        double dz = joueur.getZ() - joueur.zOld;
        // Horizontal distance moved since the last tick, divided by 0.18 and clamped: moving 0.09
        // blocks gives 0.5, and anything at or above 0.18 gives 1.
        float allure = Mth.clamp((float) Math.sqrt(dx * dx + dz * dz) / 0.18f, 0f, 1f);
        entityData.set(ALLURE, allure);

        // Stomps happen at most every 8 ticks and only above a quarter stride, so standing still
        // or creeping does no damage.
        if (allure > 0.25f && tickCount % 8 == 0) {
            ecraser(niveau, joueur, false);
            niveau.playSound(null, blockPosition(), SoundEvents.RAVAGER_STEP,
                    SoundSource.HOSTILE, 1.1f, 0.6f);
        }

        boolean frappe = joueur.swinging;
        // Rising edge only: a swing held over several ticks punches once, because frappait keeps
        // the previous value.
        if (frappe && !frappait) {
            entityData.set(COUP, 12);
            ecraser(niveau, joueur, true);
            niveau.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                    SoundSource.PLAYERS, 1.2f, 0.5f);
            niveau.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.4f, 0.75f);
        }
        frappait = frappe;
        // coup() reads the value just set, so a punch tick stores 12 and immediately lowers it to
        // 11.
        int coup = coup();
        if (coup > 0) entityData.set(COUP, coup - 1);
    }

    /** Un pas (ou un poing) : dégâts, projection, empreintes de magma au sol. */
    private void ecraser(ServerLevel niveau, ServerPlayer joueur, boolean poing) {
        // Yaw in degrees becomes a forward vector (-sin, cos) and a right vector (cos, sin) in the
        // horizontal plane; at yaw 0 forward is +Z and right is +X.
        float rad = getYRot() * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(rad), fz = Mth.cos(rad);   // devant
        double px = Mth.cos(rad), pz = Mth.sin(rad);    // droite
        double avance = poing ? 2.6 : 1.1;
        // A punch reaches 2.6 blocks ahead with a half-width of 2.1, a stomp 1.1 ahead with 1.15;
        // the box rises 3.2 above the colossus's feet.
        Vec3 centre = position().add(fx * avance, 0.2, fz * avance);
        double rayon = poing ? 2.1 : 1.15;

        for (LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre.x - rayon, getY(), centre.z - rayon,
                        centre.x + rayon, getY() + 3.2, centre.z + rayon), e -> e.isAlive() && e != joueur)) {
            // Punches deal 16 and stomps 8, with a stronger upward and forward push for punches;
            // the summoner is excluded by the filter above.
            VolcanCoup.frapper(niveau, joueur, cible, poing ? 16f : 8f, poing ? 80 : 20,
                    new Vec3(fx * (poing ? 1.1 : 0.4), poing ? 0.55 : 0.2, fz * (poing ? 1.1 : 0.4)));
            // Earth element experience is granted per target hit, so hitting three entities with
            // one punch gives 72.
            TetrasomieProgressionHelper.grantElementXp(joueur, poing ? 24.0 : 8.0, "terre");
        }

        // Sous chaque pied, une empreinte de magma (80 ticks), une seule fois par bloc.
        for (int pied = -1; pied <= 1; pied += 2) {
            // Each foot is half a block forward and 0.85 to the side, sampled just below foot
            // level so the block underfoot is chosen.
            BlockPos sol = BlockPos.containing(getX() + fx * 0.5 + px * pied * 0.85, getY() - 0.05,
                    getZ() + fz * 0.5 + pz * pied * 0.85);
            if (empreintes.add(sol.asLong())) {
                EmpreinteDeMagma.poser(niveau, sol, Blocks.MAGMA_BLOCK.defaultBlockState(), 80);
            }
        }
        niveau.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                centre.x, getY() + 0.2, centre.z, poing ? 28 : 10, rayon * 0.4, 0.15, rayon * 0.4, 0.08);
    }

    /** Le colosse s'effondre ; le lanceur retrouve sa visibilité et sa hauteur de pas. */
    private void crouler(ServerLevel niveau) {
        ServerPlayer joueur = VolcanCoup.joueur(niveau, lanceur);
        // Restores only what the first tick changed: visibility is turned back off only if the
        // player was visible before, and step height only if a value was recorded.
        if (joueur != null && cache) {
            if (!etaitInvisible) joueur.setInvisible(false);
            AttributeInstance pas = joueur.getAttribute(Attributes.STEP_HEIGHT);
            if (pas != null && ancienPas >= 0) pas.setBaseValue(ancienPas);
        }
        niveau.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()),
                getX(), getY() + 1.2, getZ(), 60, 1.1, 1.2, 1.1, 0.2);
        niveau.sendParticles(ParticleTypes.LAVA, getX(), getY() + 1, getZ(), 16, 0.8, 0.8, 0.8, 0.0);
        niveau.playSound(null, blockPosition(), SoundEvents.RAVAGER_DEATH, SoundSource.HOSTILE, 1.0f, 0.55f);
        discard();
    }

    /** Le lanceur se déconnecte : son colosse s'effondre pendant qu'on le trouve encore. */
    @SubscribeEvent
    public static void depart(PlayerEvent.PlayerLoggedOutEvent evenement) {
        // Runs at logout, while the player can still be matched by UUID, so their colossus does
        // not stay behind.
        effondrer(evenement.getEntity(), evenement.getEntity().level());
    }

    /** Le lanceur change de dimension : le colosse resté dans l'ancienne s'effondre. */
    @SubscribeEvent
    public static void changementDeMonde(PlayerEvent.PlayerChangedDimensionEvent evenement) {
        // The colossus stays in the dimension being left, so the search targets the old level
        // given by the event.
        effondrer(evenement.getEntity(), evenement.getEntity().getServer().getLevel(evenement.getFrom()));
    }

    private static void effondrer(Player joueur, Level niveau) {
        // Matches colossi by summoner UUID; a level that is not a server level is skipped.
        if (!(niveau instanceof ServerLevel serveur)) return;
        for (ColosseEntity colosse : serveur.getEntities(ModRegistry.COLOSSE.get(), c -> joueur.getUUID().equals(c.lanceur))) {
            colosse.crouler(serveur);
        }
    }

    /**
     * The launcher, the saved player state and the age are kept across a save; the footprints are
     * not.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Lanceur")) lanceur = tag.getUUID("Lanceur");
        cache = tag.getBoolean("Cache");
        etaitInvisible = tag.getBoolean("EtaitInvisible");
        if (tag.contains("AncienPas")) ancienPas = tag.getDouble("AncienPas");
        tickCount = tag.getInt("Age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (lanceur != null) tag.putUUID("Lanceur", lanceur);
        tag.putBoolean("Cache", cache);
        tag.putBoolean("EtaitInvisible", etaitInvisible);
        // The -1 sentinel is written too, so a colossus saved before its first tick still skips
        // step-height restoration after a reload.
        tag.putDouble("AncienPas", ancienPas);
        tag.putInt("Age", tickCount);
    }
}

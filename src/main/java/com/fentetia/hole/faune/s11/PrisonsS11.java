package com.fentetia.hole.faune.s11;

import com.fentetia.hole.strate11.Strate11;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Les Prisons d'ambre de la Strate 11 :
 *
 *  Une bête emprisonnée est figée (sans IA, invulnérable, silencieuse).
 *
 *  Casser une Prison d'ambre relâche les captifs proches : chacun est furieux,
 *  prend vitesse et force et s'en prend à celui qui a cassé la Prison. */
@EventBusSubscriber(modid = "fentetia")
public final class PrisonsS11 {

    /** Étiquette posée sur une bête emprisonnée. */
    public static final String TAG = "fentetia_prisonnier";

    /** Captifs relâchés. */
    public static int liberes = 0;

    private PrisonsS11() {}

    /** Fige la bête dans l'ambre : sans IA, invulnérable, silencieuse et
     *  protégée du despawn. */
    public static void emprisonner(Mob mob) {
        mob.addTag(TAG);
        mob.setNoAi(true);
        mob.setInvulnerable(true);
        mob.setSilent(true);
        mob.setPersistenceRequired();
    }

    public static boolean prisonnier(Mob mob) {
        return mob.getTags().contains(TAG);
    }

    /** Relâche les captifs autour d'une Prison brisée à [pos], et brise les
     *  autres Prisons d'ambre au contact de chaque captif.
     *  Retourne le nombre de bêtes libérées. */
    public static int liberer(Level level, BlockPos pos, Player brise) {
        int total = 0;
        // Only tagged mobs count, searched within the broken block's cube grown by 3 blocks on
        // each side.
        List<Mob> captifs = level.getEntitiesOfClass(Mob.class,
                new AABB(pos).inflate(3.0), PrisonsS11::prisonnier);
        for (Mob captif : captifs) {
            // Undoes every flag set by emprisonner except persistence, which stays.
            captif.removeTag(TAG);
            captif.setNoAi(false);
            captif.setInvulnerable(false);
            captif.setSilent(false);
            // On casse les autres cubes Prison au contact autour de la bête.
            AABB zone = captif.getBoundingBox().inflate(1.5);
            for (BlockPos voisin : BlockPos.betweenClosed(
                    Mth.floor(zone.minX), Mth.floor(zone.minY), Mth.floor(zone.minZ),
                    Mth.floor(zone.maxX), Mth.floor(zone.maxY), Mth.floor(zone.maxZ))) {
                BlockState s = level.getBlockState(voisin);
                // The broken position is skipped because the break event already removes it.
                if (s.is(Strate11.PRISON.get()) && !voisin.equals(pos)) {
                    // These blocks are removed through setBlock rather than broken by a player.
                    level.setBlock(voisin, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    if (level instanceof ServerLevel srv) {
                        srv.sendParticles(
                                new BlockParticleOption(ParticleTypes.BLOCK, s),
                                voisin.getX() + 0.5, voisin.getY() + 0.5, voisin.getZ() + 0.5,
                                6, 0.3, 0.3, 0.3, 0.1);
                    }
                }
            }

            captif.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 1));
            captif.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 0));
            // A null, creative or spectator breaker frees the captives without giving them a
            // target.
            if (brise != null && !brise.isCreative() && !brise.isSpectator()) {
                captif.setTarget(brise);
            }
            level.playSound(null, captif.blockPosition(),
                    SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.0f, 1.4f);
            total++;
            liberes++;
        }
        // The message goes only to a server player, and only if at least one captive was freed.
        if (total > 0 && brise instanceof ServerPlayer joueur) {
            joueur.displayClientMessage(
                    Component.translatable("message.fentetia_hole.prison.libere"), true);
        }
        return total;
    }

    /** Casser une Prison relâche ses captifs ; casser de l'ambre réveille les
     *  Figés alentour ; casser la ruche met l'Apiculteur en colère. */
    @SubscribeEvent
    public static void casser(BlockEvent.BreakEvent event) {
        // Runs on the server only. An accessor that is not a Level is ignored.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) return;
        BlockState etat = event.getState();
        Player joueur = event.getPlayer();
        // A Prison both frees its captives and wakes nearby Figés, in that order.
        if (etat.is(Strate11.PRISON.get())) {
            liberer(level, event.getPos(), joueur);
        }
        if (etat.is(Strate11.PRISON.get()) || etat.is(Strate11.AMBRE.get())
                || etat.is(Strate11.SILHOUETTE.get())) {
            Fige.reveillerAutour(level, event.getPos(), joueur);
        }
        if (etat.is(Strate11.COQUE.get()) || etat.is(Strate11.ANNEAU.get())
                || etat.is(Strate11.COEUR.get())) {
            Apiculteur.colere(level, event.getPos(), joueur);
        }
    }

    /** Rend hostiles les bêtes d'ambre qui arrivent dans le monde ; les
     *  non-monstres perdent leur panique et reçoivent la Furie. */
    @SubscribeEvent
    public static void rage(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!ambre(mob.getType())) return;
        // Every type in AMBRES must produce a PathfinderMob, or this cast throws.
        PathfinderMob creature = (PathfinderMob) mob;
        // Priorities 0 and 1 put these target goals ahead of the mob's own.
        mob.targetSelector.addGoal(0, new HurtByTargetGoal(creature));
        // False lets the mob select players it cannot see.
        mob.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(mob, Player.class, false));
        if (!(mob instanceof Monster)) {
            // Without PanicGoal, a hurt non-monster fights back instead of fleeing.
            mob.goalSelector.removeAllGoals(g -> g instanceof PanicGoal);
            mob.goalSelector.addGoal(1, new Furie(creature));
        }
    }

    /** Poursuite furieuse : la bête poursuit sa cible en volant si elle n'a pas
     *  de gravité ou a perdu appui et chemin, sinon à pied par la navigation,
     *  et frappe au contact. */
    static final class Furie extends Goal {
        private final PathfinderMob mob;
        private int attente;

        Furie(PathfinderMob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean canUse() {
            LivingEntity cible = mob.getTarget();
            // Stops chasing beyond 32 blocks; distances are compared squared.
            return cible != null && cible.isAlive()
                    && mob.distanceToSqr(cible) < 32.0 * 32.0;
        }

        /**
         * Runs every tick so flight steering and the hit cooldown stay smooth.
         */
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void stop() { mob.getNavigation().stop(); }

        @Override public void tick() {
            LivingEntity cible = mob.getTarget();
            if (cible == null) return;
            mob.getLookControl().setLookAt(cible, 30.0f, 30.0f);
            boolean aAiles = mob.isNoGravity();
            // Flies when it has no gravity, or when it is airborne and its path has ended.
            if (aAiles || (!mob.onGround() && mob.getNavigation().isDone())) {
                // VOL : on pousse directement vers les yeux de la cible, lissé.
                Vec3 vers = cible.getEyePosition().subtract(mob.position()).normalize().scale(0.12);
                // Keeps 85% of the old velocity and adds 0.12 toward the eyes, settling near 0.12
                // / 0.15 = 0.8 blocks per tick.
                mob.setDeltaMovement(mob.getDeltaMovement().scale(0.85).add(vers));
            } else if (mob.tickCount % 10 == 0) {
                // SOL : le pathfinding mène, rafraîchi toutes les 10 ticks.
                mob.getNavigation().moveTo(cible, 1.4);
            }
            if (attente > 0) attente--;
            // Portée de frappe : somme des demi-largeurs plus une marge.
            double portee = mob.getBbWidth() * 0.5 + cible.getBbWidth() * 0.5 + 1.3;
            if (attente == 0 && mob.distanceTo(cible) <= portee) {
                mob.swing(InteractionHand.MAIN_HAND);
                mob.doHurtTarget(cible);
                // At most one hit every 20 ticks.
                attente = 20;
            }
        }
    }

    /** Le type fait-il partie des bêtes d'ambre ? */
    public static boolean ambre(EntityType<?> type) {
        for (DeferredHolder<EntityType<?>, ? extends EntityType<? extends Mob>> e : FauneS11.AMBRES) if (e.get() == type) return true;
        return false;
    }
}

/*
 * Lets a caster bind an aimed-at living entity as a puppet for a fixed span and drive it each
 * server tick from the caster's own motion. lancer checks the cooldown, picks the target with a
 * ray trace, pays the blood cost, then stores a Marionnette entry under the caster's UUID in the
 * shared ACTIVES map. onPlayerTick reads that entry, replays the caster's position change through
 * mener, and turns each new swing into an area strike by the puppet. Mobs have NoAi forced on
 * while controlled. Every path that drops an entry (expiry, lost target, logout, dimension change,
 * death, server stop, recast) goes through relacher to restore the NoAi value recorded at cast
 * time.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.FilsSangEntity;
import com.fentetia.mobhead.Allure;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Marionnette de Sang : la cible visée devient une marionnette pendant 5 secondes,
 * dont les mouvements (pas, saut) et l'orientation suivent ceux du lanceur. Quand le
 * lanceur frappe, la marionnette frappe aussi les entités devant elle. Lien de sang
 * visible ; coût de 3 Sang, complété par des PV (2 par Sang manquant).
 */
@EventBusSubscriber(modid = "fentetia")
public final class MarionnetteSangCastHelper {
    private MarionnetteSangCastHelper() {}

    /**
     * Reach in blocks for both the block clip and the entity search in trouverCible, where it is
     * also squared to give the entity distance limit.
     */
    public static final double PORTEE_CIBLAGE = 18.0D;
    /**
     * The same tick count is passed to FilsSangEntity.lier, so the visible link and the control
     * window are given the same length.
     */
    public static final int DUREE_PUPPET_TICKS = 100; // 5 s
    public static final int SANG_COST = 3;
    /**
     * With 1 Sang held, the 2 missing units cost 2 × 2.0 = 4 health.
     */
    public static final float HEALTH_PER_SANG = 2.0F;

    // Avec ces paramètres, le saut atteint environ 1,25 bloc de hauteur, comme un vrai saut de mob.
    private static final double MIROIR = 1.1D; // la victime amplifie un peu le mouvement du lanceur
    /**
     * Per-axis, per-tick cap applied after MIROIR scaling: a caster step of 1.0 becomes 1.1, which
     * is then clamped to 0.9.
     */
    private static final double PAS_MAX = 0.9D;
    private static final double SAUT = 0.42D; // vitesse verticale initiale (saut vanilla)
    /**
     * Subtracted from the vertical speed on each airborne tick, before the 0.98 drag is applied in
     * mener.
     */
    private static final double GRAVITE = 0.08D;
    /**
     * Base strike damage, scaled by getAdjustedDamageForCaster before use.
     */
    private static final float DEGATS_COUP = 14.0F;

    /**
     * Per-caster control state. cible is the entity's numeric id and only resolves within the
     * level named by monde. fin is the game time at which control ends. sansIa is the NoAi value
     * to restore. dernierX/Y/Z and auSol hold the caster's previous-tick position and ground
     * state. vitesseY is the puppet's own simulated vertical speed, carried from one tick to the
     * next.
     */
    private static final class Marionnette {
        private final int cible;
        private final long fin;
        private final boolean sansIa;
        private final ResourceKey<Level> monde;
        private double dernierX;
        private double dernierY;
        private double dernierZ;
        private boolean auSol;
        private double vitesseY;

        /**
         * Seeds the previous-position fields from the caster at cast time, so the first tick's
         * delta covers only the movement made since the cast.
         */
        private Marionnette(int cible, long fin, boolean sansIa, ServerPlayer lanceur) {
            this.cible = cible;
            this.fin = fin;
            this.sansIa = sansIa;
            this.monde = lanceur.level().dimension();
            this.dernierX = lanceur.getX();
            this.dernierY = lanceur.getY();
            this.dernierZ = lanceur.getZ();
            this.auSol = lanceur.onGround();
        }
    }

    /**
     * Keyed by caster UUID, so each caster controls at most one puppet at a time. Several casters
     * may still hold entries for the same target.
     */
    private static final Map<UUID, Marionnette> ACTIVES = new ConcurrentHashMap<>();

    /**
     * Cooldown and target are checked before any Sang or health is spent, and the cooldown is
     * marked only after the cost is paid, so a refused cast costs nothing. Returns false on any
     * refusal.
     */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyMarionnetteSangCooldownIfActive(player, gameTime)) {
            return false;
        }

        LivingEntity target = trouverCible(player);
        if (target == null) {
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.marionnette_sang.no_target").withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (!resoudreCoutSang(player)) {
            return false;
        }

        TetrasomieProgressionHelper.markMarionnetteSangCast(player, gameTime);
        // A recast replaces the caster's previous puppet. The old target's flag is restored first,
        // so re-targeting the same mob reads its own NoAi value below rather than the forced true.
        Marionnette ancienne = ACTIVES.remove(player.getUUID());
        if (ancienne != null) {
            relacher(level, ancienne);
        }
        // Dismounting lets move() displace the target.
        if (target.isPassenger()) {
            target.stopRiding();
        }
        boolean sansIa = false;
        if (target instanceof Mob mob) {
            // NoAI n'empêche pas de bouger via la physique : seul le cerveau est figé.
            sansIa = mob.isNoAi();
            // Another caster's puppet already forced NoAI: keep the flag it recorded.
            for (Marionnette autre : ACTIVES.values()) {
                if (autre.cible == target.getId() && autre.monde.equals(level.dimension())) {
                    sansIa = autre.sansIa;
                }
            }
            // NoAi, a stopped navigation and a cleared target keep the mob's brain from working
            // against the imposed movement.
            mob.setNoAi(true);
            mob.getNavigation().stop();
            mob.setTarget(null);
        }
        // onPlayerTick ends the entry once game time reaches gameTime + 100.
        ACTIVES.put(player.getUUID(), new Marionnette(target.getId(), gameTime + DUREE_PUPPET_TICKS, sansIa, player));
        FilsSangEntity.lier(level, player, target, DUREE_PUPPET_TICKS);
        TetrasomieProgressionHelper.grantElementXp(player, 300.0D, "eau");

        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 0.8F, 1.2F);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.2F, 0.8F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SLIME_ATTACK, SoundSource.PLAYERS, 1.0F, 0.5F);
        player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.marionnette_sang.active", target.getDisplayName()).withStyle(ChatFormatting.DARK_RED), true);
        if (target instanceof ServerPlayer victime) {
            victime.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.marionnette_sang.victime", player.getDisplayName()).withStyle(ChatFormatting.DARK_RED), true);
        }
        return true;
    }

    /**
     * Runs after each player tick and does work only for casters with an entry. Control ends when
     * the time is up, when the caster is in a different dimension from the recorded one, or when
     * the id no longer resolves to a living, non-spectator entity.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Marionnette data = ACTIVES.get(player.getUUID());
        if (data == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        if (level.getGameTime() >= data.fin || !level.dimension().equals(data.monde)) {
            terminer(player.getUUID(), level, data);
            return;
        }
        Entity entite = level.getEntity(data.cible);
        if (!(entite instanceof LivingEntity target) || !target.isAlive() || target.isSpectator()) {
            terminer(player.getUUID(), level, data);
            return;
        }
        // Applied again on every tick, so anything that re-enables the AI mid-control is undone on
        // the next tick.
        if (target instanceof Mob mob) {
            // L'IA reste coupée à chaque tick pendant toute la durée.
            mob.setNoAi(true);
            mob.getNavigation().stop();
            mob.setTarget(null);
        }

        // saut is true only on the tick the caster leaves the ground while moving upward, so
        // holding a jump mid-air does not retrigger it.
        double dx = player.getX() - data.dernierX;
        double dy = player.getY() - data.dernierY;
        double dz = player.getZ() - data.dernierZ;
        boolean saut = data.auSol && !player.onGround() && dy > 0.0D;

        // These fields are updated before the teleport filter, so a teleport suppresses the
        // horizontal step for one tick only and the next delta is measured from the new position.
        data.dernierX = player.getX();
        data.dernierY = player.getY();
        data.dernierZ = player.getZ();
        data.auSol = player.onGround();

        // Un déplacement horizontal de plus de 4 blocs en un tick (téléportation) n'est pas répercuté.
        if (dx * dx + dz * dz > 16.0D) {
            dx = 0.0D;
            dz = 0.0D;
        }
        mener(player, target, data, dx, dy, dz, saut);

        // swingTime equals 1 only on the first tick of a swing, so each swing gives exactly one
        // puppet strike.
        if (player.swinging && player.swingTime == 1) {
            target.swing(InteractionHand.MAIN_HAND, true);
            attaquerDevant(level, player, target);
        }
    }

    /**
     * Moves the target with move(MoverType.SELF) so that block collisions apply, then copies the
     * caster's yaw and pitch onto it. The vertical step depends on whether the target flies, is in
     * a fluid, or is on land.
     */
    private static void mener(ServerPlayer lanceur, LivingEntity cible, Marionnette data, double dx, double dy, double dz, boolean saut) {
        // Horizontal : déplacement physique amplifié puis borné, jamais de téléportation.
        double hx = Mth.clamp(dx * MIROIR, -PAS_MAX, PAS_MAX);
        double hz = Mth.clamp(dz * MIROIR, -PAS_MAX, PAS_MAX);
        double vy;
        boolean aero = Allure.vole(cible);
        // Flying mobs keep no vitesseY state; dy scaled by MIROIR is used directly.
        if (aero) {
            // Mobs volants : la vitesse verticale suit celle du lanceur, bornée, sans gravité.
            vy = Mth.clamp(dy * MIROIR, -0.6D, 0.6D);
        } else if (cible.isInWater() || cible.isInLava()) {
            // Dans l'eau ou la lave : un saut fait remonter, sinon lente descente bornée.
            vy = data.vitesseY = saut ? 0.30D : Math.max(data.vitesseY - 0.02D, -0.12D);
        } else {
            // Jump trace: vitesseY starts at 0.42, then becomes (v − 0.08) × 0.98 on each tick:
            // 0.333, 0.248, 0.165, 0.083, 0.003. These sum to about 1.25 blocks before the puppet
            // falls.
            if (saut && cible.onGround()) {
                data.vitesseY = SAUT;
            } else if (cible.onGround() && data.vitesseY <= 0.0D) {
                // Au sol : légère poussée vers le bas pour suivre les marches en descente.
                data.vitesseY = -GRAVITE;
            } else {
                data.vitesseY = (data.vitesseY - GRAVITE) * 0.98D;
            }
            vy = data.vitesseY;
        }
        // The fluid branch, starting from rest, goes −0.02, −0.04 and so on, and settles at −0.12
        // after six ticks.
        cible.move(MoverType.SELF, new Vec3(hx, vy, hz));
        if (cible.verticalCollision && data.vitesseY > 0.0D) {
            data.vitesseY = 0.0D; // plafond heurté : la montée s'arrête
        }
        // Cleared on every tick, so fall distance from the imposed movement does not accumulate
        // while the target is controlled.
        cible.resetFallDistance();
        float yaw = lanceur.getYRot();
        float pitch = lanceur.getXRot();
        // A player victim's view is updated through a connection teleport to its own current
        // position. Other entities have their rotation fields set directly, and head and body are
        // set too so they face the caster's heading.
        if (cible instanceof ServerPlayer victime) {
            victime.connection.teleport(victime.getX(), victime.getY(), victime.getZ(), yaw, pitch);
        } else {
            cible.setYRot(yaw);
            cible.setXRot(pitch);
            cible.setYHeadRot(yaw);
            cible.setYBodyRot(yaw);
        }
    }

    /**
     * The zone is the puppet's box stretched 2.5 blocks along its view and then grown by 1 on
     * every side. Each living entity inside, other than the puppet and the caster, takes the
     * adjusted damage. The damage is credited to the puppet: as a player attack if the puppet is a
     * player, otherwise as a mob attack.
     */
    private static void attaquerDevant(ServerLevel level, ServerPlayer lanceur, LivingEntity marionnette) {
        Vec3 regard = marionnette.getViewVector(1.0F).normalize();
        AABB zone = marionnette.getBoundingBox().expandTowards(regard.scale(2.5D)).inflate(1.0D);
        float degats = TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, DEGATS_COUP);
        DamageSource source = marionnette instanceof Player joueur
                ? level.damageSources().playerAttack(joueur)
                : level.damageSources().mobAttack(marionnette);
        for (LivingEntity ennemi : level.getEntitiesOfClass(LivingEntity.class, zone)) {
            if (ennemi == marionnette || ennemi == lanceur || !ennemi.isAlive() || ennemi.isSpectator()) {
                continue;
            }
            ennemi.hurt(source, degats);
            // knockback takes the opposite of the push direction, so negating the view vector
            // pushes victims along the puppet's facing. hurtMarked then sends the new velocity to
            // clients.
            ennemi.knockback(0.8D, -regard.x, -regard.z);
            ennemi.hurtMarked = true;
        }
    }

    private static void terminer(UUID lanceur, ServerLevel level, Marionnette data) {
        ACTIVES.remove(lanceur);
        relacher(level, data);
    }

    /**
     * The level is looked up from the recorded dimension rather than taken from the argument,
     * because the caster may now be elsewhere. If the id does not resolve to a Mob there, nothing
     * is restored.
     */
    private static void relacher(ServerLevel level, Marionnette data) {
        ServerLevel monde = level.getServer().getLevel(data.monde);
        if (monde == null) {
            return;
        }
        if (monde.getEntity(data.cible) instanceof Mob mob) {
            mob.setNoAi(data.sansIa);
            mob.getNavigation().stop();
        }
    }

    private static void liberer(ServerPlayer lanceur) {
        Marionnette data = ACTIVES.remove(lanceur.getUUID());
        if (data != null) {
            relacher(lanceur.serverLevel(), data);
        }
    }

    // Déconnexion du lanceur : la marionnette est relâchée.
    @SubscribeEvent
    public static void deconnexion(PlayerEvent.PlayerLoggedOutEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer lanceur) {
            liberer(lanceur);
        }
    }

    // Changement de dimension du lanceur = relâchement propre.
    @SubscribeEvent
    public static void changementDeMonde(PlayerEvent.PlayerChangedDimensionEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer lanceur) {
            liberer(lanceur);
        }
    }

    // Mort du lanceur : la marionnette est relâchée.
    @SubscribeEvent
    public static void mort(LivingDeathEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer lanceur) {
            liberer(lanceur);
        }
    }

    /**
     * Every recorded NoAi value is restored before the map is cleared, so no mob is left with the
     * forced flag when the server stops.
     */
    @SubscribeEvent
    public static void arret(ServerStoppingEvent evenement) {
        for (Marionnette data : ACTIVES.values()) {
            ServerLevel monde = evenement.getServer().getLevel(data.monde);
            if (monde != null) {
                relacher(monde, data);
            }
        }
        ACTIVES.clear();
    }

    // Prélève d'abord le Sang de l'inventaire, le reste en PV du lanceur
    // (refusé si le lanceur n'a pas assez de PV pour survivre au prélèvement).
    private static boolean resoudreCoutSang(ServerPlayer player) {
        // Example: with 1 Sang held, depuisInventaire = 1, restant = 2 and pvRequis = 4. At 4
        // health or less the cast is refused and nothing is taken. Above that, 1 Sang is consumed
        // and health drops by 4. With 3 or more Sang held, health is never checked.
        int disponible = compterSang(player);
        int depuisInventaire = Math.min(SANG_COST, disponible);
        int restant = SANG_COST - depuisInventaire;
        float pvRequis = restant * HEALTH_PER_SANG;
        if (restant > 0 && player.getHealth() <= pvRequis) {
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.marionnette_sang.no_resource").withStyle(ChatFormatting.RED), true);
            return false;
        }
        consommerSang(player, depuisInventaire);
        if (restant > 0) {
            player.setHealth(player.getHealth() - pvRequis);
        }
        return true;
    }

    /**
     * Sums Sang across every inventory slot, so the cost may be paid from several stacks.
     */
    private static int compterSang(ServerPlayer player) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack pile = player.getInventory().getItem(slot);
            if (!pile.isEmpty() && pile.is(ModRegistry.SANG.get())) {
                total += pile.getCount();
            }
        }
        return total;
    }

    /**
     * Takes from the lowest-numbered slots first and stops once quantite is reached; a quantite of
     * 0 changes nothing. The caller never asks for more than compterSang reported.
     */
    private static void consommerSang(ServerPlayer player, int quantite) {
        int restant = quantite;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && restant > 0; slot++) {
            ItemStack pile = player.getInventory().getItem(slot);
            if (!pile.isEmpty() && pile.is(ModRegistry.SANG.get())) {
                int prise = Math.min(restant, pile.getCount());
                pile.shrink(prise);
                restant -= prise;
            }
        }
    }

    // Première entité vivante visée par le lanceur dans la portée de ciblage.
    private static LivingEntity trouverCible(ServerPlayer player) {
        // The block clip runs first, so the entity search ends at the first solid collider and
        // targets behind walls are not picked. The search box is grown by 2 blocks so entities
        // near the line of sight fall inside it.
        Vec3 yeux = player.getEyePosition(1.0F);
        Vec3 regard = player.getViewVector(1.0F);
        Vec3 fin = player.serverLevel().clip(new ClipContext(yeux, yeux.add(regard.scale(PORTEE_CIBLAGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
        AABB zone = player.getBoundingBox().expandTowards(regard.scale(PORTEE_CIBLAGE)).inflate(2.0D);
        EntityHitResult impact = ProjectileUtil.getEntityHitResult(player, yeux, fin, zone,
                entite -> {
                    if (!(entite instanceof LivingEntity vivante) || vivante == player || !vivante.isAlive() || vivante.isSpectator()) {
                        return false;
                    }
                    return true;
                }, PORTEE_CIBLAGE * PORTEE_CIBLAGE);
        return impact != null && impact.getEntity() instanceof LivingEntity cible ? cible : null;
    }
}

/*
 * Runs the Fire element's spells on the server. lancer checks the player's faction, whether the
 * spell is unlocked and its own recharge, then sends the spell id through a switch to one private
 * helper. Most helpers aim with a block or entity ray cast, then either place a FormeFeuEntity at
 * a computed point and heading or store an expiry tick in a player attachment. Each helper then
 * grants Fire element XP and reports whether the cast happened. Only a true report makes lancer
 * record the game time in HORLOGES, which attendre reads on the next cast, so a cast that fails
 * for lack of ground, target or fire starts no recharge.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.FormeFeuEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Exécution serveur des sorts tétrasomiques du Feu (Feu ou Feu-Plasma). Chaque sort
 * vérifie ici l'élément {@code feu}, son déblocage et sa recharge indépendante
 * ({@link #RECHARGE}).
 *
 * <p>Les projectiles et zones utilisent l'entité {@link FormeFeuEntity}.
 */
public final class FeuSorts {

    /**
     * Game tick of the last successful cast, keyed first by spell id and then by player UUID. The
     * inner map is created on first use by attendre or marquer, and marquer overwrites the
     * player's entry on each success.
     */
    private static final Map<String, Map<UUID, Long>> HORLOGES = new ConcurrentHashMap<>();

    /** Recharge indépendante par sort, en ticks. */
    private static final Map<String, Integer> RECHARGE = java.util.Map.ofEntries(
            java.util.Map.entry("boule_feu", 20),
            java.util.Map.entry("souffle_feu", 40),
            java.util.Map.entry("mur_flammes", 160),
            java.util.Map.entry("marque_braise", 200),
            java.util.Map.entry("sillage_feu", 80),
            java.util.Map.entry("armure_braise", 600),
            java.util.Map.entry("epee_feu", 400),
            java.util.Map.entry("pilier_feu", 180),
            java.util.Map.entry("sens_chaleur", 300),
            java.util.Map.entry("armure_braise_allie", 700),
            java.util.Map.entry("fournaise", 200),
            java.util.Map.entry("pas_cendre", 500),
            java.util.Map.entry("dome_chaleur", 400),
            java.util.Map.entry("gantelets_braise", 700),
            java.util.Map.entry("meteore_feu", 500),
            java.util.Map.entry("disque_feu", 120),
            java.util.Map.entry("lame_feu", 140),
            java.util.Map.entry("eclair", 80),
            java.util.Map.entry("peau_orage", 900),
            java.util.Map.entry("carapace_foudre", 800),
            java.util.Map.entry("impact_foudre", 240),
            java.util.Map.entry("siphon_orage", 280),
            java.util.Map.entry("nuee_foudre", 260),
            java.util.Map.entry("lance_plasma", 160),
            java.util.Map.entry("avatar_orage", 4000));

    private FeuSorts() {
    }

    /**
     * True for exactly the 25 ids in RECHARGE, which are also the 25 ids the switch in lancer
     * handles.
     */
    public static boolean estSort(String id) {
        return RECHARGE.containsKey(id);
    }

    /**
     * The order of checks matters. The faction must hold feu, the spell must be unlocked, and the
     * recharge must be over, and any failure returns silently. Only then does the spell run, and
     * the recharge is stamped after the spell returns true.
     */
    public static void lancer(ServerPlayer joueur, String sort) {
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        if (faction == null || !faction.possede("feu")) {
            return;
        }
        if (!TetrasomieSpellCatalog.isUnlocked(faction, sort)) {
            return;
        }
        ServerLevel niveau = joueur.serverLevel();
        long temps = niveau.getGameTime();
        if (attendre(joueur, temps, sort)) {
            return;
        }
        // Computed before the switch, so that the closing sound can pick the lightning impact for
        // the eight storm and plasma ids and the fire charge sound for the others.
        boolean plasma = estPlasma(sort);
        boolean fait = switch (sort) {
            case "boule_feu" ->
                projectile(joueur, 0, false, 15D);
            case "souffle_feu" ->
                souffle(joueur);
            case "mur_flammes" ->
                auSol(joueur, 2, false, 20D);
            case "marque_braise" ->
                marque(joueur, temps);
            case "sillage_feu" ->
                sillage(joueur);
            case "armure_braise" -> {
                // Stores an expiry tick 600 ticks after the cast, the same length as this spell's
                // recharge.
                joueur.setData(ModAttachments.FEU_ARMURE_JUSQUA, temps + 600);
                TetrasomieProgressionHelper.grantElementXp(joueur, 30D, "feu");
                yield true;
            }
            case "epee_feu" ->
                epee(joueur, temps);
            case "pilier_feu" ->
                auSol(joueur, 4, false, 30D);
            case "sens_chaleur" ->
                sens(joueur, temps);
            case "armure_braise_allie" ->
                allie(joueur, temps);
            case "fournaise" ->
                fournaise(joueur, niveau);
            case "pas_cendre" ->
                pas(joueur, temps);
            case "dome_chaleur" ->
                surSoi(joueur, 5, false, 40D);
            case "gantelets_braise" ->
                gants(joueur, temps);
            case "meteore_feu" ->
                meteore(joueur);
            case "disque_feu" ->
                projectile(joueur, 7, false, 25D);
            case "lame_feu" ->
                lame(joueur);
            case "eclair" ->
                eclair(joueur);
            case "peau_orage" ->
                peau(joueur, temps);
            case "carapace_foudre" ->
                carapace(joueur, temps);
            case "impact_foudre" ->
                impact(joueur);
            case "siphon_orage" ->
                siphon(joueur);
            case "nuee_foudre" ->
                nuee(joueur);
            case "lance_plasma" ->
                projectile(joueur, 13, true, 25D);
            case "avatar_orage" ->
                avatar(joueur, temps);
            // An id that reaches this branch returns false, so it gets no recharge stamp and no
            // sound.
            default ->
                false;
        };
        // Failed casts skip both the recharge stamp and the sound.
        if (fait) {
            marquer(joueur, temps, sort);
            if (plasma) {
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                        SoundSource.PLAYERS, 0.6F, 1.7F);
            } else {
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.FIRECHARGE_USE,
                        SoundSource.PLAYERS, 0.8F, 0.9F);
            }
        }
    }

    /**
     * These eight ids match the second block of RECHARGE entries, from eclair to avatar_orage.
     */
    private static boolean estPlasma(String sort) {
        return "eclair".equals(sort) || "peau_orage".equals(sort) || "carapace_foudre".equals(sort)
                || "impact_foudre".equals(sort) || "siphon_orage".equals(sort)
                || "nuee_foudre".equals(sort) || "lance_plasma".equals(sort) || "avatar_orage".equals(sort);
    }

    /**
     * getLookAngle is a unit vector, so the projectile starts one block in front of the eyes.
     * Passing -1 as the last argument means no target entity, as in eclair when nothing is hit.
     */
    private static boolean projectile(ServerPlayer joueur, int forme, boolean plasma, double xp) {
        Vec3 regard = joueur.getLookAngle();
        FormeFeuEntity.poser(joueur.serverLevel(), joueur, forme, plasma, joueur.getEyePosition().add(regard), regard, -1);
        TetrasomieProgressionHelper.grantElementXp(joueur, xp, "feu");
        return true;
    }

    /**
     * Spawns the form just in front of the player, but never inside a wall. The ray reaches 1.9
     * blocks, and if it hits a block at distance d the spawn distance becomes max(0.5, d - 0.4).
     */
    private static boolean nuee(ServerPlayer joueur) {
        Vec3 regard = joueur.getLookAngle();
        BlockHitResult mur = viser(joueur, 1.9D);
        // Example: a wall 1.2 blocks away gives 0.8. A wall 0.6 blocks away gives 0.2, which is
        // raised to 0.5. With no wall the full 1.9 is used.
        double distance = mur.getType() == HitResult.Type.BLOCK
                ? Math.max(0.5D, mur.getLocation().distanceTo(joueur.getEyePosition()) - 0.4D)
                : 1.9D;
        FormeFeuEntity.poser(joueur.serverLevel(), joueur, 12, true,
                joueur.getEyePosition().add(regard.scale(distance)), regard, -1);
        TetrasomieProgressionHelper.grantElementXp(joueur, 40D, "feu");
        return true;
    }

    /**
     * Spawns the form 0.8 blocks ahead of the eyes, slightly closer than a plain projectile.
     */
    private static boolean souffle(ServerPlayer joueur) {
        Vec3 regard = joueur.getLookAngle();
        FormeFeuEntity.poser(joueur.serverLevel(), joueur, 1, false,
                joueur.getEyePosition().add(regard.scale(0.8D)), regard, -1);
        TetrasomieProgressionHelper.grantElementXp(joueur, 12D, "feu");
        return true;
    }

    /**
     * Aims up to 24 blocks. Hitting no block shows the no-ground message and returns false, so no
     * recharge starts.
     */
    private static boolean auSol(ServerPlayer joueur, int forme, boolean plasma, double xp) {
        BlockHitResult visee = viser(joueur, 24D);
        if (visee.getType() != HitResult.Type.BLOCK) {
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.eruption.no_ground")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        Vec3 point = solSous(joueur, visee);
        FormeFeuEntity.poser(joueur.serverLevel(), joueur, forme, plasma, point, joueur.getLookAngle(), -1);
        TetrasomieProgressionHelper.grantElementXp(joueur, xp, "feu");
        return true;
    }

    /**
     * Turns the aimed hit into a point on the ground beneath it, so that hitting a wall still
     * places the form at the wall's foot.
     */
    private static Vec3 solSous(ServerPlayer joueur, BlockHitResult visee) {
        // Steps 0.4 blocks out of the hit face along its normal. Example: the +X face of a wall at
        // x = 10 gives a start at x = 10.4, so the downward ray runs beside the wall and not
        // through it.
        Vec3 dehors = Vec3.atLowerCornerOf(visee.getDirection().getNormal()).scale(0.4D);
        Vec3 depart = visee.getLocation().add(dehors).add(0D, 0.3D, 0D);
        // Casts 10 blocks down from 0.3 blocks above that point, against colliders only, so fluids
        // do not stop it.
        BlockHitResult dessous = joueur.serverLevel().clip(new ClipContext(depart,
                depart.add(0D, -10D, 0D), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, joueur));
        // Lifts the point 0.02 above the floor it finds. With no floor within range, it falls back
        // to the point stepped out from the wall.
        return dessous.getType() == HitResult.Type.BLOCK
                ? dessous.getLocation().add(0D, 0.02D, 0D)
                : visee.getLocation().add(dehors);
    }

    /**
     * Places the form at the player's feet, facing where they look. No aiming is involved, so this
     * cannot fail.
     */
    private static boolean surSoi(ServerPlayer joueur, int forme, boolean plasma, double xp) {
        FormeFeuEntity.poser(joueur.serverLevel(), joueur, forme, plasma, joueur.position(), joueur.getLookAngle(), -1);
        TetrasomieProgressionHelper.grantElementXp(joueur, xp, "feu");
        return true;
    }

    /**
     * Uses the horizontal heading, so the dash ignores pitch. Looking straight down still pushes
     * the player forward.
     */
    private static boolean sillage(ServerPlayer joueur) {
        Vec3 regard = horizontal(joueur);
        // Example: yaw 0 gives a velocity of (0, 0.25, 1.35), a strong forward push with a small
        // hop.
        joueur.setDeltaMovement(regard.scale(1.35D).add(0D, 0.25D, 0D));
        // Setting hurtMarked makes the server send the new velocity to the player's client.
        // Without it, the dash would not reach the client.
        joueur.hurtMarked = true;
        // Grants 80 ticks of fire resistance with no particles but with an icon, so the trail the
        // player leaves behind does not burn them.
        joueur.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 80, 0, false, false, true));
        FormeFeuEntity.poser(joueur.serverLevel(), joueur, 3, false, joueur.position(), regard, -1);
        TetrasomieProgressionHelper.grantElementXp(joueur, 20D, "feu");
        return true;
    }

    /**
     * Drops three meteors side by side onto the aimed point. If no block is hit within 28 blocks,
     * the point is 12 blocks along the look vector from the feet.
     */
    private static boolean meteore(ServerPlayer joueur) {
        BlockHitResult visee = viser(joueur, 28D);
        Vec3 point = visee.getType() == HitResult.Type.BLOCK ? visee.getLocation()
                : joueur.position().add(joueur.getLookAngle().scale(12D));
        // Both vectors come from yaw alone. The forward vector matches horizontal(), and the side
        // vector is at right angles to it.
        float yaw = joueur.getYRot() * Mth.DEG_TO_RAD;
        double avantX = -Mth.sin(yaw), avantZ = Mth.cos(yaw);
        double droiteX = Mth.cos(yaw), droiteZ = Mth.sin(yaw);
        // The fall tilts slightly forward. For yaw 0, (0, -1, 0.35) normalizes to about (0,
        // -0.944, 0.330).
        Vec3 chute = new Vec3(avantX * 0.35D, -1D, avantZ * 0.35D).normalize();
        ServerLevel niveau = joueur.serverLevel();
        // Offsets i = -1, 0 and 1 spread the targets 1.9 blocks apart sideways. For yaw 0 the x
        // offsets are -1.9, 0 and +1.9.
        for (int i = -1; i <= 1; i++) {
            Vec3 cible = point.add(droiteX * i * 1.9D, 0D, droiteZ * i * 1.9D);
            Vec3 depart = cielLibre(niveau, joueur, cible, chute, 15D);
            FormeFeuEntity.poser(niveau, joueur, 6, false, depart, chute, -1);
        }
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1F, 0.5F);
        TetrasomieProgressionHelper.grantElementXp(joueur, 50D, "feu");
        return true;
    }

    /**
     * Finds a start point for a falling form that has open sky between it and the target.
     */
    private static Vec3 cielLibre(ServerLevel niveau, ServerPlayer joueur, Vec3 cible, Vec3 chute, double distance) {
        // Steps back up the fall line by the given distance, here 15 blocks.
        Vec3 depart = cible.subtract(chute.scale(distance));
        // The ray starts half a block back from the target, so the ground the target sits on is
        // not counted as an obstacle.
        BlockHitResult obstacle = niveau.clip(new ClipContext(cible.subtract(chute.scale(0.5D)), depart,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, joueur));
        // If a roof or overhang lies on the line, the start moves to 0.6 blocks below it along the
        // fall direction. This keeps the form from spawning inside or above the block.
        return obstacle.getType() == HitResult.Type.BLOCK ? obstacle.getLocation().add(chute.scale(0.6D)) : depart;
    }

    /**
     * Launches flat along the heading, from 0.35 above the feet and 0.6 blocks ahead.
     */
    private static boolean lame(ServerPlayer joueur) {
        Vec3 regard = horizontal(joueur);
        FormeFeuEntity.poser(joueur.serverLevel(), joueur, 8, false,
                joueur.position().add(0D, 0.35D, 0D).add(regard.scale(0.6D)), regard, -1);
        TetrasomieProgressionHelper.grantElementXp(joueur, 40D, "feu");
        return true;
    }

    /**
     * Draws a bolt from the hand to whatever the gaze meets within 24 blocks. That end is a living
     * entity if one is in the way, otherwise the first block, otherwise the full range.
     */
    private static boolean eclair(ServerPlayer joueur) {
        ServerLevel niveau = joueur.serverLevel();
        Vec3 oeil = joueur.getEyePosition();
        Vec3 regard = joueur.getLookAngle();
        float yaw = joueur.getYRot() * Mth.DEG_TO_RAD;
        // Approximates the hand position: 1.1 blocks along the look vector, 0.3 down, and 0.3 to
        // the side along the yaw-based side axis.
        Vec3 main = oeil.add(regard.scale(1.1D)).add(Mth.cos(yaw) * -0.3D, -0.3D, Mth.sin(yaw) * -0.3D);
        Vec3 loin = oeil.add(regard.scale(24D));
        BlockHitResult bloc = niveau.clip(new ClipContext(oeil, loin, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, joueur));
        Vec3 fin = bloc.getType() == HitResult.Type.BLOCK ? bloc.getLocation() : loin;
        // Searches for entities only up to the block hit, so walls hide targets. The box covers
        // the whole sweep plus one block, and it skips the caster and dead entities.
        EntityHitResult touche = ProjectileUtil.getEntityHitResult(niveau, joueur,
                oeil, fin, joueur.getBoundingBox().expandTowards(fin.subtract(oeil)).inflate(1D),
                entite -> entite instanceof LivingEntity vivant && vivant != joueur && vivant.isAlive());
        int cible = -1;
        if (touche != null && touche.getEntity() instanceof LivingEntity vivant) {
            // Aims at 55% of the target's height, about its chest, and records the entity id. The
            // id stays -1 when nothing is hit.
            fin = vivant.position().add(0D, vivant.getBbHeight() * 0.55D, 0D);
            cible = vivant.getId();
        }
        Vec3 trajet = fin.subtract(main);
        // The length of the hand-to-end vector is passed with the direction, so the bolt spans
        // exactly to the target point.
        FormeFeuEntity.poser(niveau, joueur, 9, true, main, trajet, cible, (float) trajet.length(), 8);
        TetrasomieProgressionHelper.grantElementXp(joueur, 35D, "feu");
        return true;
    }

    /**
     * Like auSol, this aims 28 blocks and fails with the no-ground message when no block is hit.
     * It then uses solSous to reach the floor.
     */
    private static boolean impact(ServerPlayer joueur) {
        BlockHitResult visee = viser(joueur, 28D);
        if (visee.getType() != HitResult.Type.BLOCK) {
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.eruption.no_ground")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        ServerLevel niveau = joueur.serverLevel();
        Vec3 point = solSous(joueur, visee);
        // create can return null, hence the check. The form below is placed either way.
        LightningBolt foudre = EntityType.LIGHTNING_BOLT.create(niveau);
        if (foudre != null) {
            foudre.moveTo(point.x, point.y, point.z);
            // Visual only, so the vanilla bolt adds only its look and sound. Any damage comes from
            // the form placed next.
            foudre.setVisualOnly(true);
            niveau.addFreshEntity(foudre);
        }
        FormeFeuEntity.poser(niveau, joueur, 10, true, point, new Vec3(0D, 1D, 0D), -1);
        TetrasomieProgressionHelper.grantElementXp(joueur, 50D, "feu");
        return true;
    }

    /**
     * Needs a living target within 16 blocks. The form is placed at the target's feet and carries
     * its id.
     */
    private static boolean siphon(ServerPlayer joueur) {
        LivingEntity cible = viserEntite(joueur, 16D);
        if (cible == null) {
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.siphon_chaleur.no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        FormeFeuEntity.poser(joueur.serverLevel(), joueur, 11, true,
                cible.position(), joueur.getLookAngle(), cible.getId());
        TetrasomieProgressionHelper.grantElementXp(joueur, 30D, "feu");
        return true;
    }

    /**
     * Range 20. The mark expiry and the aura both last 160 ticks, so they end together. This
     * reuses the siphon no-target message.
     */
    private static boolean marque(ServerPlayer joueur, long temps) {
        LivingEntity cible = viserEntite(joueur, 20D);
        if (cible == null) {
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.siphon_chaleur.no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        FeuEtat.marque(joueur, cible, temps + 160L);
        FormeFeuEntity.aura(joueur.serverLevel(), joueur, cible, false, 160);
        TetrasomieProgressionHelper.grantElementXp(joueur, 15D, "feu");
        return true;
    }

    /**
     * Stores only an expiry 300 ticks ahead, which equals this spell's recharge.
     */
    private static boolean sens(ServerPlayer joueur, long temps) {
        joueur.setData(ModAttachments.FEU_SENS_JUSQUA, temps + 300L);
        TetrasomieProgressionHelper.grantElementXp(joueur, 20D, "feu");
        return true;
    }

    /**
     * Delegates to FeuEtat with an expiry 400 ticks ahead, shorter than the 500-tick recharge.
     */
    private static boolean pas(ServerPlayer joueur, long temps) {
        FeuEtat.pas(joueur, temps + 400L);
        TetrasomieProgressionHelper.grantElementXp(joueur, 25D, "feu");
        return true;
    }

    /**
     * Expiry is 1200 ticks ahead, while the recharge is 900 ticks.
     */
    private static boolean peau(ServerPlayer joueur, long temps) {
        joueur.setData(ModAttachments.FEU_PEAU_JUSQUA, temps + 1200L);
        TetrasomieProgressionHelper.grantElementXp(joueur, 40D, "feu");
        return true;
    }

    /**
     * Expiry is 500 ticks ahead, while the recharge is 700 ticks.
     */
    private static boolean gants(ServerPlayer joueur, long temps) {
        joueur.setData(ModAttachments.FEU_GANTS_JUSQUA, temps + 500L);
        TetrasomieProgressionHelper.grantElementXp(joueur, 30D, "feu");
        return true;
    }

    /**
     * Puts a fire sword in the main hand, tagged through EpeEauData with the caster's UUID and an
     * expiry 1200 ticks ahead.
     */
    private static boolean epee(ServerPlayer joueur, long temps) {
        ItemStack epee = new ItemStack(ModRegistry.EPEE_FEU.get());
        EpeEauData.marquerEphemere(epee, joueur.getUUID(), temps + 1200L);
        // The old stack is copied before being replaced, so the held item is kept and can be given
        // back.
        ItemStack ancienne = joueur.getMainHandItem().copy();
        joueur.setItemInHand(InteractionHand.MAIN_HAND, epee);
        // Inventory.add shrinks the stack by whatever fits. A false result leaves only the
        // remainder to drop at the player's feet. An empty hand skips both steps.
        if (!ancienne.isEmpty() && !joueur.getInventory().add(ancienne)) {
            joueur.drop(ancienne, false);
        }
        ServerLevel niveau = joueur.serverLevel();
        niveau.sendParticles(ParticleTypes.FLAME, joueur.getX(), joueur.getY() + 1D, joueur.getZ(),
                24, 0.35D, 0.45D, 0.35D, 0.04D);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.8F, 0.7F);
        TetrasomieProgressionHelper.grantElementXp(joueur, 25D, "feu");
        return true;
    }

    /**
     * Targets any living entity within 12 blocks, not only players.
     */
    private static boolean allie(ServerPlayer joueur, long temps) {
        LivingEntity cible = viserEntite(joueur, 12D);
        if (cible == null) {
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.carapace_obsidienne.no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Only a player target gets the armor expiry. Any living target still gets 500 ticks of
        // visible fire resistance.
        if (cible instanceof ServerPlayer allie) {
            allie.setData(ModAttachments.FEU_ARMURE_JUSQUA, temps + 500L);
        }
        cible.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 500, 0, false, true, true));
        joueur.serverLevel().sendParticles(ParticleTypes.FLAME, cible.getX(),
                cible.getY() + cible.getBbHeight() * 0.5D, cible.getZ(), 30, 0.35D, 0.5D, 0.35D, 0.03D);
        TetrasomieProgressionHelper.grantElementXp(joueur, 35D, "feu");
        return true;
    }

    /**
     * Range 12. The carapace state and the plasma aura both last 400 ticks. The arc runs from 1.2
     * above the caster's feet to the target's middle.
     */
    private static boolean carapace(ServerPlayer joueur, long temps) {
        LivingEntity cible = viserEntite(joueur, 12D);
        if (cible == null) {
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.carapace_obsidienne.no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        FeuEtat.carapace(cible, temps + 400L);
        FormeFeuEntity.aura(joueur.serverLevel(), joueur, cible, true, 400);
        FormeFeuEntity.arc(joueur.serverLevel(), joueur.position().add(0D, 1.2D, 0D),
                cible.position().add(0D, cible.getBbHeight() * 0.5D, 0D));
        TetrasomieProgressionHelper.grantElementXp(joueur, 45D, "feu");
        return true;
    }

    /**
     * Stores an expiry 400 ticks ahead and strikes a visual-only bolt at the caster's feet. It
     * grants the largest XP of any spell here, matched by the 4000-tick recharge.
     */
    private static boolean avatar(ServerPlayer joueur, long temps) {
        joueur.setData(ModAttachments.FEU_AVATAR_JUSQUA, temps + 400L);
        ServerLevel niveau = joueur.serverLevel();
        LightningBolt foudre = EntityType.LIGHTNING_BOLT.create(niveau);
        if (foudre != null) {
            foudre.moveTo(joueur.getX(), joueur.getY(), joueur.getZ());
            foudre.setVisualOnly(true);
            niveau.addFreshEntity(foudre);
        }
        TetrasomieProgressionHelper.grantElementXp(joueur, 120D, "feu");
        joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.avatar_orage.activated")
                .withStyle(ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * Absorbs up to six nearby fire or soul fire blocks into Fire essence. With no fire found it
     * returns false, so no recharge starts.
     */
    private static boolean fournaise(ServerPlayer joueur, ServerLevel niveau) {
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        // The faction is read again from the attachment. A plasma faction doubles the radius to
        // 12.
        int rayon = FeuEtat.plasma(faction) ? 12 : 6;
        int trouves = 0;
        BlockPos centre = joueur.blockPosition();
        Vec3 coeur = joueur.position().add(0D, 1D, 0D);
        // The box spans 2 below to 3 above the feet. That is 13 × 6 × 13 = 1014 positions for
        // radius 6 and 25 × 6 × 25 = 3750 for radius 12, scanned until six fires are found.
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-rayon, -2, -rayon), centre.offset(rayon, 3, rayon))) {
            BlockState etat = niveau.getBlockState(pos);
            if (etat.is(Blocks.FIRE) || etat.is(Blocks.SOUL_FIRE)) {
                Vec3 feu = Vec3.atCenterOf(pos);
                Vec3 vers = coeur.subtract(feu);
                // With a count of 0, sendParticles uses the offset as a direction. Each of the six
                // flames flies toward the chest, at speeds from 0.05 up to 0.11.
                for (int i = 0; i < 6; i++) {
                    niveau.sendParticles(ParticleTypes.FLAME, feu.x, feu.y, feu.z,
                            0, vers.x, vers.y, vers.z, 0.05D + i * 0.012D);
                }
                niveau.removeBlock(pos, false);
                // The pre-increment counts this fire before the limit is compared, so a sixth fire
                // is still removed before the loop stops.
                if (++trouves >= 6) {
                    break;
                }
            }
        }
        // The count is 0 only when the whole box held no fire.
        if (trouves == 0) {
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.feu.no_fire")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        ItemStack pile = new ItemStack(ModRegistry.ESSENCE_FEU.get(), trouves);
        // One essence per fire removed. Anything that does not fit in the inventory is dropped at
        // the player.
        if (!joueur.getInventory().add(pile) && !pile.isEmpty()) {
            joueur.drop(pile, false);
        }
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.BLAZE_BURN, SoundSource.PLAYERS, 1F, 0.8F);
        // XP scales with the fires absorbed. Example: 3 fires give 60.
        TetrasomieProgressionHelper.grantElementXp(joueur, 20D * trouves, "feu");
        return true;
    }

    /**
     * Returns true while the spell is still recharging. A player who has never cast this spell
     * is never recharging. An id missing from RECHARGE gets 40 ticks.
     */
    private static boolean attendre(ServerPlayer joueur, long temps, String sort) {
        // A spell's map is created on first access, so any id gets an entry.
        Map<UUID, Long> horloge = HORLOGES.computeIfAbsent(sort, cle -> new ConcurrentHashMap<>());
        Long dernier = horloge.get(joueur.getUUID());
        return dernier != null && TetrasomieProgressionHelper.notifySpellCooldownIfActive(joueur, temps,
                dernier, RECHARGE.getOrDefault(sort, 40));
    }

    /**
     * Called only after a successful cast, so it holds the time lancer compares against.
     */
    private static void marquer(ServerPlayer joueur, long temps, String sort) {
        HORLOGES.computeIfAbsent(sort, cle -> new ConcurrentHashMap<>()).put(joueur.getUUID(), temps);
    }

    /**
     * Flat heading from yaw alone. Yaw 0 gives (0, 0, 1) and yaw 90 gives about (-1, 0, 0).
     */
    private static Vec3 horizontal(ServerPlayer joueur) {
        float rad = joueur.getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(rad), 0D, Mth.cos(rad));
    }

    /**
     * Ray from the eyes along the view vector, stopped by block colliders but not by fluids. A
     * miss returns the MISS type, which callers check.
     */
    private static BlockHitResult viser(ServerPlayer joueur, double portee) {
        Vec3 yeux = joueur.getEyePosition();
        Vec3 fin = yeux.add(joueur.getViewVector(1F).scale(portee));
        return joueur.serverLevel().clip(new ClipContext(yeux, fin,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, joueur));
    }

    /**
     * Returns the nearest living entity other than the caster that lies along the gaze, or null.
     */
    private static LivingEntity viserEntite(ServerPlayer joueur, double portee) {
        Vec3 yeux = joueur.getEyePosition();
        Vec3 regard = joueur.getViewVector(1F);
        // Entities are searched only up to the first block, so a target behind a wall is not
        // found.
        Vec3 fin = joueur.serverLevel().clip(new ClipContext(yeux, yeux.add(regard.scale(portee)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, joueur)).getLocation();
        // The box covers the full range even when a wall is nearer, while the block-limited end
        // above still clips the search.
        AABB zone = joueur.getBoundingBox().expandTowards(regard.scale(portee)).inflate(1D);
        EntityHitResult impact = ProjectileUtil
                .getEntityHitResult(joueur, yeux, fin, zone,
                        entite -> entite instanceof LivingEntity vivant && vivant != joueur && vivant.isAlive(),
                        portee * portee);
        // The squared range passed above is the distance limit, and a miss returns null so callers
        // can show their no-target message.
        return impact != null && impact.getEntity() instanceof LivingEntity cible ? cible : null;
    }
}

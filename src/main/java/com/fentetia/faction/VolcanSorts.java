/*
 * Server-side casting for the volcano spells of the earth element. lancer checks that the player's
 * faction holds "terre" and has unlocked the spell id. It then dispatches to one of the per-spell
 * methods, or to CrouteMagma, CarapaceObsidienne or ColosseSort. Each per-spell method reads the
 * game time and stops if HorlogeVolcan's check for that spell returns true. Where needed it finds
 * a target, then pays the material cost through CoutMatiere, spawns the spell entity, records the
 * time with the matching marquer method and grants earth XP. Two private raycasts pick a block or
 * a living entity, and laveProche scans for lava around the caster.
 */
package com.fentetia.faction;

import com.fentetia.entity.CouleeEntity;
import com.fentetia.entity.EruptionEntity;
import com.fentetia.entity.LanceObsidienneEntity;
import com.fentetia.entity.SiphonChaleurEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Sorts Terre Volcan. */
public final class VolcanSorts {
    private VolcanSorts() {
    }

    // === éruption ===
    public static boolean eruption(ServerPlayer player) {
        // The same tick value feeds both the HorlogeVolcan check and marquerEruption, so the
        // recorded time is the one that was tested.
        ServerLevel level = player.serverLevel();
        long time = level.getGameTime();
        // A true result aborts before any cost is taken and without a message to the player.
        if (HorlogeVolcan.eruption(player, time)) {
            return false;
        }

        // Block raycast up to 24 blocks from the eyes. Fluids are ignored, so the hit lands on the
        // solid block behind or below any water or lava surface.
        BlockHitResult hit = viserBloc(player, 24.0);
        // Nothing solid within reach shows a red action-bar message and returns false before the
        // lava cost is paid.
        if (hit.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.eruption.no_ground").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Coût : lave.
        if (!CoutMatiere.lave(player)) {
            return false;
        }
        Vec3 center = hit.getLocation();
        // Only y is floored to the block level, e.g. a hit at y 64.73 spawns at y 64.0, while x
        // and z keep the exact hit point.
        EruptionEntity.jaillir(level, player, new Vec3(center.x, Math.floor(center.y), center.z));
        // Recorded only after a successful spawn, so failed casts leave the timer untouched.
        HorlogeVolcan.marquerEruption(player, time);
        TetrasomieProgressionHelper.grantElementXp(player, 45.0, "terre");
        return true;
    }

    // === siphon de chaleur ===
    public static boolean siphon(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long time = level.getGameTime();
        if (HorlogeVolcan.siphon(player, time)) {
            return false;
        }

        // Entity raycast limited to 18 blocks and stopped by the first solid block in view.
        LivingEntity cible = viserEntite(player, 18.0);
        if (cible == null) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.siphon_chaleur.no_target").withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Paid only after a target is found, so a missing target costs nothing.
        if (!CoutMatiere.lave(player)) {
            return false;
        }
        // Dégâts × 1.6 si une source de lave est à proximité du lanceur.
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // The scan spans the faction's radius on each horizontal axis and 4 blocks up and down.
        // For example, a radius of 3 checks 7 x 9 x 7 = 441 positions. The resulting 1.6 or 1.0
        // factor is passed to SiphonChaleurEntity.ouvrir.
        float loweAmp = laveProche(level, player.blockPosition(),
                TetrasomieProgressionHelper.lavaSourceRadiusXz(faction)) ? 1.6f : 1.0f;
        SiphonChaleurEntity.ouvrir(level, player, cible, loweAmp);
        HorlogeVolcan.marquerSiphon(player, time);
        TetrasomieProgressionHelper.grantElementXp(player, 25.0, "terre");
        return true;
    }

    // === flot de lave ===
    public static boolean coulee(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long time = level.getGameTime();
        // Coulee needs no target, so only the timer and the lava cost gate this cast.
        if (HorlogeVolcan.coulee(player, time)) {
            return false;
        }
        if (!CoutMatiere.lave(player)) {
            return false;
        }

        CouleeEntity.lancer(level, player);
        HorlogeVolcan.marquerCoulee(player, time);
        TetrasomieProgressionHelper.grantElementXp(player, 40.0, "terre");
        return true;
    }

    // === projectile lance d'obsidienne ===
    public static boolean lance(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long time = level.getGameTime();
        if (HorlogeVolcan.lance(player, time)) {
            return false;
        }
        // Coût : pierre.
        if (!CoutMatiere.pierre(player)) {
            return false;
        }

        LanceObsidienneEntity.tirer(level, player);
        HorlogeVolcan.marquerLance(player, time);
        TetrasomieProgressionHelper.grantElementXp(player, 20.0, "terre");
        return true;
    }

    // === Colosse ===
    public static boolean colosse(ServerPlayer player) {
        // Delegates entirely to ColosseSort.lancer and returns its result unchanged.
        return ColosseSort.lancer(player);
    }

    /** Point d'entrée dispatch. Vérifie l'élément terre et le déblocage du sort. */
    public static void lancer(ServerPlayer player, String spellId) {
        // A null faction or one without "terre" silently ignores the request; nothing is shown to
        // the player.
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (faction == null || !faction.possede("terre")) {
            return;
        }
        if (!TetrasomieSpellCatalog.isUnlocked(faction, spellId)) {
            return;
        }
        // An id matching no branch does nothing. The boolean results of the per-spell methods are
        // discarded here.
        if ("croute_magma".equals(spellId)) {
            CrouteMagma.lancer(player);
        } else if ("carapace_obsidienne".equals(spellId)) {
            CarapaceObsidienne.lancer(player);
        } else if ("eruption".equals(spellId)) {
            eruption(player);
        } else if ("siphon_chaleur".equals(spellId)) {
            siphon(player);
        } else if ("coulee".equals(spellId)) {
            coulee(player);
        } else if ("lance_obsidienne".equals(spellId)) {
            lance(player);
        } else if ("colosse".equals(spellId)) {
            colosse(player);
        }
    }

    /**
     * Vrai si une source de lave existe à au plus {@code radiusXz} blocs horizontalement
     * et 4 blocs verticalement de {@code center}.
     */
    private static boolean laveProche(ServerLevel level,
                                       BlockPos center,
                                       int radiusXz) {
        // betweenClosed includes both corners and the loop returns at the first lava found. The
        // worst case visits (2r+1) x 9 x (2r+1) positions.
        for (var p : BlockPos.betweenClosed(
                center.offset(-radiusXz, -4, -radiusXz),
                center.offset(radiusXz, 4, radiusXz))) {
            // The tag test matches any lava fluid state, source or flowing.
            if (level.getFluidState(p).is(FluidTags.LAVA)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A ray that hits nothing yields a MISS result rather than null, which is why callers check
     * getType.
     */
    private static BlockHitResult viserBloc(ServerPlayer player, double maxReach) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0f).scale(maxReach));
        return player.serverLevel().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    /**
     * The look ray is first clipped at the first solid block so entities behind a wall cannot be
     * chosen. Entities crossing the segment from the eyes to that point are then searched inside
     * the player's box, stretched along the look and grown by 1 block.
     */
    private static LivingEntity viserEntite(ServerPlayer player, double maxReach) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = player.serverLevel().clip(new ClipContext(eye, eye.add(look.scale(maxReach)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
        AABB box = player.getBoundingBox()
                .expandTowards(look.scale(maxReach))
                .inflate(1.0);
        // The filter skips the caster, dead entities and spectators. The last argument is the
        // squared reach, 18 x 18 = 324 for the siphon.
        EntityHitResult ehr = ProjectileUtil
                .getEntityHitResult(player, eye, end, box,
                        e -> e instanceof LivingEntity le
                                && le != player
                                && le.isAlive()
                                && !le.isSpectator(),
                        maxReach * maxReach);
        // Null when no entity matched; otherwise the living entity that was hit.
        return ehr != null && ehr.getEntity() instanceof LivingEntity le ? le : null;
    }
}

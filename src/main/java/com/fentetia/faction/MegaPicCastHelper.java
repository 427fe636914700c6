/*
 * Casts the fixed ice mega-spike in a set order. The cooldown is checked first, then a 25-block
 * ray from the eyes must hit a solid block face, then three water sources are paid. Only then is
 * the spike spawned on that face and the cooldown recorded.
 */
package com.fentetia.faction;

import com.fentetia.entity.MegaPicGlaceEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Lancer helper du Méga-pic de glace fixe Tétra. */
public final class MegaPicCastHelper {

    /**
     * Length of the aim ray from the eyes; a face farther away gives no block hit and the cast
     * fails at no cost.
     */
    public static final double PORTEE_BLOCS = 25.0;
    /** Coût : 3 sources d'eau. */
    public static final int TAXE_EAU_SOURCES = 3;
    /**
     * Search radius handed to WaterBallCastHelper.resolveWaterCost when it looks for the water
     * sources to take.
     */
    public static final int RAYON_SCAN_EAU = 8;

    private MegaPicCastHelper() {}

    /**
     * Invoque un {@link MegaPicGlaceEntity} sur la face ciblée. Taxe 3 sources d'eau
     * et applique un cooldown joueur.
     *
     * @return {@code true} si le pic a été invoqué
     */
    public static boolean lancer(ServerPlayer lanceur) {
        ServerLevel niveau = lanceur.serverLevel();
        long gameTime = niveau.getGameTime();

        // A true result ends the cast before any raycast or payment.
        if (TetrasomieProgressionHelper.notifyMegaPicGlaceCooldownIfActive(lanceur, gameTime)) {
            return false;
        }

        Vec3 yeux = lanceur.getEyePosition(1.0f);
        Vec3 regard = lanceur.getViewVector(1.0f);
        Vec3 fin = yeux.add(regard.scale(PORTEE_BLOCS));

        // Fluid.NONE lets the ray pass through water to the block beneath it.
        BlockHitResult impact = niveau.clip(new ClipContext(
            yeux, fin,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            lanceur
        ));

        if (impact.getType() != HitResult.Type.BLOCK) {
            return false;
        }
        // Water is taken only once a solid face is aimed at, so a miss costs nothing.
        if (!resoudreTaxeEau(lanceur, niveau)) {
            lanceur.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.grand_muret_eau.no_source")
                    .withStyle(ChatFormatting.RED),
                true
            );
            return false;
        }

        Direction face = impact.getDirection();
        Vec3 position = impact.getLocation();

        MegaPicGlaceEntity pic = MegaPicGlaceEntity.creer(niveau);
        pic.setAncrageFace(face);
        pic.setYawVisuel(yawVisuelPourFace(face, lanceur.getYRot()));
        pic.setPos(position);
        pic.setProprietaireId(lanceur.getUUID());
        niveau.addFreshEntity(pic);

        TetrasomieProgressionHelper.markMegaPicGlaceCast(lanceur, gameTime);
        return true;
    }

    private static boolean resoudreTaxeEau(ServerPlayer joueur, ServerLevel niveau) {
        return WaterBallCastHelper.resolveWaterCost(joueur, niveau, TAXE_EAU_SOURCES, RAYON_SCAN_EAU);
    }

    /**
     * Side faces give a fixed yaw, e.g. an EAST face gives -90; top and bottom faces keep the
     * player's yaw.
     */
    private static float yawVisuelPourFace(Direction face, float yawJoueur) {
        if (face.getAxis().isVertical()) {
            return yawJoueur;
        }
        return switch (face) {
            case NORTH -> 180.0f;
            case SOUTH -> 0.0f;
            case WEST -> 90.0f;
            case EAST -> -90.0f;
            default -> yawJoueur;
        };
    }
}

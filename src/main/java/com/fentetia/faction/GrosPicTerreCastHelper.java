package com.fentetia.faction;

import com.fentetia.entity.MegaPicTerreEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Logique d'invocation du Gros Pic de Terre.
 * Lance un raycast jusqu'à 25 blocs, valide le bloc ciblé contre
 * {@link TetrasomieProgressionHelper#isManipulableEarthBlock}, puis spawne un
 * {@link MegaPicTerreEntity} ancré sur la face touchée.
 *
 * Le multiplicateur de matériau est figé à la pose depuis
 * {@link TetrasomieProgressionHelper#getMaterialDamageMultiplier}.
 */
public final class GrosPicTerreCastHelper {

    /** Portée max du raycast Gros Pic, en blocs. */
    public static final double PORTEE_BLOCS = 25.0;

    private GrosPicTerreCastHelper() {}

    /**
     * Tente une invocation. Le cooldown n'est marqué que sur succès.
     *
     * @return true si le pic a été posé, false si refusé (cooldown, aucun bloc
     *         ciblé, bloc non manipulable).
     */
    public static boolean lancer(ServerPlayer lanceur) {
        ServerLevel niveau = lanceur.serverLevel();
        long gameTime = niveau.getGameTime();

        // A true result means the cooldown is active and the player has been notified. The cast is
        // then refused without marking a new cooldown.
        if (TetrasomieProgressionHelper.notifyGrosPicTerreCooldownIfActive(lanceur, gameTime)) {
            return false;
        }

        Vec3 yeux = lanceur.getEyePosition(1.0F);
        Vec3 regard = lanceur.getViewVector(1.0F);
        Vec3 fin = yeux.add(regard.scale(PORTEE_BLOCS));
        // Fluid.NONE lets the ray pass through water and lava, so the block under a fluid surface
        // can be targeted.
        BlockHitResult impact = niveau.clip(new ClipContext(
                yeux,
                fin,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                lanceur));
        // If nothing is hit within PORTEE_BLOCS, the cast is refused silently, unlike the
        // unmanipulable-block case.
        if (impact.getType() != HitResult.Type.BLOCK) {
            return false;
        }

        BlockState surface = niveau.getBlockState(impact.getBlockPos());
        PlayerFaction faction = lanceur.getData(ModAttachments.PLAYER_FACTION);
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(surface, faction)) {
            lanceur.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.pilier_terre.unmanipulable")
                            .withStyle(ChatFormatting.RED),
                    true);
            return false;
        }

        Direction face = impact.getDirection();
        // The spike is placed at the exact hit point on the face, not at the block centre.
        Vec3 position = impact.getLocation();
        // The multiplier is read once here from the targeted block. Later changes to that block do
        // not affect the spike.
        float multiplicateur = TetrasomieProgressionHelper.getMaterialDamageMultiplier(surface.getBlock());

        MegaPicTerreEntity pic = MegaPicTerreEntity.creer(niveau);
        pic.setAncrageFace(face);
        pic.setYawVisuel(yawVisuelPourFace(face, lanceur.getYRot()));
        pic.setPos(position);
        pic.setProprietaireId(lanceur.getUUID());
        pic.setBlockState(surface);
        pic.setMaterialMultiplier(multiplicateur);
        niveau.addFreshEntity(pic);

        // The cooldown is recorded only after the entity has been added, so failed attempts cost
        // nothing.
        TetrasomieProgressionHelper.markGrosPicTerreCast(lanceur, gameTime);
        return true;
    }

    /** Yaw visuel du pic selon la face touchée — face verticale ⇒ yaw joueur. */
    private static float yawVisuelPourFace(Direction face, float yawJoueur) {
        // Top and bottom faces reuse the player's yaw. Side faces get a fixed yaw pointing out of
        // the face, for example SOUTH gives 0.
        if (face.getAxis().isVertical()) {
            return yawJoueur;
        }
        return switch (face) {
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case NORTH -> 180.0F;
            case EAST -> -90.0F;
            default -> yawJoueur;
        };
    }
}

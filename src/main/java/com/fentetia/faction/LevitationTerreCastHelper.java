/*
 * Runs one earth-levitation cast on the server. If the caster already owns a levitating block
 * nearby, that block is thrown along the look direction. Otherwise the code checks the cooldown,
 * then casts a ray of PORTEE_BLOCS. The block it hits is checked against the caster's faction, set
 * to air and replaced by a levitating entity that carries its state. The game time is stamped as
 * the cast only on this pickup path.
 */
package com.fentetia.faction;

import com.fentetia.entity.EarthBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Lévitation de Terre : arrache le bloc de terre visé et le fait léviter devant le joueur
 * ({@link EarthBlockEntity#createLevitating}). Tant qu'un bloc lévite, un nouveau lancer le
 * projette dans l'axe du regard.
 */
public final class LevitationTerreCastHelper {

    /** Portée du raycast sur le bloc à arracher, en blocs. */
    public static final double PORTEE_BLOCS = 8.0D;

    private LevitationTerreCastHelper() {
    }

    /**
     * Returns true when a block was thrown or picked up. Returns false on an active cooldown, when
     * no block is within reach, or when the block cannot be manipulated.
     */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // A block already levitating is thrown; throwing costs nothing and skips the cooldown.
        EarthBlockEntity enLevitation = trouverBlocEnLevitation(player, level);
        if (enLevitation != null) {
            enLevitation.launch(player.getLookAngle());
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.0f, 0.9f);
            return true;
        }

        // The same tick value serves both the cooldown check and the final stamp.
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyLevitationTerreCooldownIfActive(player, gameTime)) {
            return false;
        }

        Vec3 yeux = player.getEyePosition(1.0F);
        // The ray runs from the eyes 8 blocks along the view. For example, eyes at y 65 looking
        // straight down give an end point at y 57.
        Vec3 fin = yeux.add(player.getViewVector(1.0F).scale(PORTEE_BLOCS));
        // COLLIDER stops at blocks with a collision shape, and Fluid.NONE lets the ray pass
        // through liquids to the block behind them.
        BlockHitResult impact = level.clip(new ClipContext(
                yeux, fin, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss means no solid block lies within 8 blocks, and nothing is spent.
        if (impact.getType() != HitResult.Type.BLOCK) {
            return false;
        }
        BlockPos pos = impact.getBlockPos();
        BlockState etat = level.getBlockState(pos);
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // Whether a block can be lifted depends on both its state and the caster's faction
        // attachment.
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(etat, faction)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.levitation_terre.unmanipulable")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The state was read into etat before the block became air, so the particles and the
        // entity still use the original block.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Fifteen block-break particles are spread 0.3 around the centre of the emptied cell.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, etat),
                pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 15, 0.3D, 0.3D, 0.3D, 0.1D);
        EarthBlockEntity bloc = EarthBlockEntity.createLevitating(player, etat, pos);
        level.addFreshEntity(bloc);
        level.playSound(null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.2f, 0.8f);

        // Stamped only after the entity is spawned, so a failed pickup leaves the cooldown
        // untouched.
        TetrasomieProgressionHelper.markLevitationTerreCast(player, gameTime);
        return true;
    }

    /**
     * Searches a box grown by 8 on every side of the player's bounding box, so its corners reach
     * farther than 8 blocks. Returns the first match in list order, or null if there is none.
     */
    private static EarthBlockEntity trouverBlocEnLevitation(ServerPlayer player, ServerLevel level) {
        for (EarthBlockEntity bloc : level.getEntitiesOfClass(EarthBlockEntity.class,
                player.getBoundingBox().inflate(8.0D))) {
            // The owner is compared by reference. A block already launched is ignored, so after a
            // throw the next cast picks up a new block.
            if (bloc.getOwner() == player && !bloc.isLaunched()) {
                return bloc;
            }
        }
        return null;
    }
}

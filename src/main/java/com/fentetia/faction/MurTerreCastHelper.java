/*
 * Raises a four-row earth wall in five columns just ahead of a server player. lancer checks the
 * cooldown, finds the ground under each column and collects a block for each row, first by digging
 * out earth below the surface and otherwise by taking it from the inventory. If any block was
 * collected, it queues the wall in the shared static RISING_WALLS list. onServerTick then places
 * one row every 2 ticks and drops the wall after the last row, so lancer must run first to fill
 * the queue.
 */
package com.fentetia.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class MurTerreCastHelper {

	public static final double FORWARD_DISTANCE = 2.5;
	public static final int WALL_WIDTH = 5;
	public static final int WALL_HEIGHT = 4;

	// Définit les décalages relatifs pour les 5 colonnes : -2 (très à gauche), -1 (gauche), 0 (milieu), 1 (droite), 2 (très à droite)
	private static final double[] PERP_OFFSETS = {-2.0, -1.0, 0.0, 1.0, 2.0};

	/**
	 * Immutable progress of one queued wall; the tick handler replaces the entry for each new row
	 * instead of mutating it, and keeps the level so the wall is placed even if the player leaves.
	 */
	private record ActiveRisingWall(UUID playerUuid, ServerLevel level, List<ColumnData> columns, int currentHeightIndex, long nextTick) {}
	/**
	 * statesToUse[h] is the block for row h, or null when no material was found for that row, in
	 * which case that cell stays empty.
	 */
	private record ColumnData(BlockPos topSolidPos, BlockState[] statesToUse) {}

	private static final List<ActiveRisingWall> RISING_WALLS = new ArrayList<>();

	private MurTerreCastHelper() {}

	/**
	 * Earth blocks depend on the player's faction, so the same block state can pass for one player
	 * and fail for another.
	 */
	public static boolean isEarthBlock(BlockState state, ServerPlayer player) {
		PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
		return TetrasomieProgressionHelper.isManipulableEarthBlock(state, faction);
	}

	public static boolean lancer(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		long gameTime = level.getGameTime();

		if (TetrasomieProgressionHelper.notifyMurTerreCooldownIfActive(player, gameTime)) {
			return false;
		}

		// 1. Calcul des vecteurs directionnels horizontaux du joueur
		Vec3 look = player.getLookAngle();
		Vec3 lookHorizontal = new Vec3(look.x, 0.0, look.z);
		// A near-zero horizontal vector means the player is looking almost straight up or down, so
		// the direction comes from the yaw instead.
		if (lookHorizontal.lengthSqr() < 1.0E-6) {
			float yawRad = player.getYRot() * Mth.DEG_TO_RAD;
			lookHorizontal = new Vec3(-Mth.sin(yawRad), 0.0, Mth.cos(yawRad));
		} else {
			lookHorizontal = lookHorizontal.normalize();
		}

		// Vecteur perpendiculaire (à droite du joueur) pour étaler largement le mur
		Vec3 perp = new Vec3(-lookHorizontal.z, 0.0, lookHorizontal.x).normalize();

		// Centre géométrique de base devant le joueur
		Vec3 baseCenter = player.position().add(lookHorizontal.scale(FORWARD_DISTANCE));

		List<ColumnData> columnsData = new ArrayList<>();
		int totalAvailableBlocks = 0;

		// 2. Scan du terrain et remplissage à partir de l'inventaire pour chaque colonne
		for (double offset : PERP_OFFSETS) {
			Vec3 colPos = baseCenter.add(perp.scale(offset));
			BlockPos topSolidPos = findTopSolidGround(level, colPos, player.getY());

			// Rows are taken from below the ground and placed above it. With the surface at y=64,
			// sources 64, 63, 62 and 61 feed rows placed at 64, 65, 66 and 67, so the wall grows
			// out of the hole it digs.
			BlockState[] states = new BlockState[WALL_HEIGHT];
			for (int h = 0; h < WALL_HEIGHT; h++) {
				BlockPos sourcePos = topSolidPos.below(h);
				BlockState sourceState = level.getBlockState(sourcePos);
				BlockState stateToUse = null;

				if (isEarthBlock(sourceState, player)) {
					stateToUse = sourceState;
					level.destroyBlock(sourcePos, false, player); // Retire le bloc source sans drop
				} else if (h > 0 || sourceState.canBeReplaced()) {
					stateToUse = consommerBlocTerreInventaire(player); // Prend dans l'inventaire sinon
				}

				// Only collected blocks count; a column of all nulls adds nothing, and when every
				// column is null the cast fails without starting the cooldown.
				if (stateToUse != null) {
					states[h] = stateToUse;
					totalAvailableBlocks++;
				}
			}
			columnsData.add(new ColumnData(topSolidPos, states));
		}

		// 3. Annulation si aucune matière n'est disponible
		if (totalAvailableBlocks == 0) {
			player.displayClientMessage(
					Component.translatable("faction.fentetia.tetrasomie.mur_terre.no_space")
							.withStyle(ChatFormatting.RED),
					true
			);
			return false;
		}

		// 4. Initialisation du cooldown et progression d'éléments
		TetrasomieProgressionHelper.markMurTerreCast(player, gameTime);
		// The cooldown and XP are applied only after material was found, so an empty cast costs
		// nothing.
		TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.MUR_TERRE_CAST_XP, "terre");

		player.swing(InteractionHand.MAIN_HAND, true);
		level.playSound(
				null,
				baseCenter.x,
				baseCenter.y,
				baseCenter.z,
				SoundEvents.STONE_BREAK,
				SoundSource.BLOCKS,
				1.4F,
				0.6F
		);

		// 5. Ajout du mur à la liste des remparts en ascension fluide
		RISING_WALLS.add(new ActiveRisingWall(player.getUUID(), level, columnsData, 0, gameTime));
		// nextTick equals the cast tick, so the first row is placed at the first tick end where
		// gameTime has reached it.
		return true;
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (RISING_WALLS.isEmpty()) return;

		// The loop runs backwards so that remove(i) never shifts entries that are still to be
		// visited.
		for (int i = RISING_WALLS.size() - 1; i >= 0; i--) {
			ActiveRisingWall wall = RISING_WALLS.get(i);
			ServerLevel level = wall.level();
			long gameTime = level.getGameTime();

			if (gameTime >= wall.nextTick()) {
				int h = wall.currentHeightIndex();
				if (h >= WALL_HEIGHT) {
					RISING_WALLS.remove(i);
					continue;
				}

				boolean placedInRow = false;

				// Élévation de chaque colonne pour ce palier de hauteur
				for (ColumnData col : wall.columns()) {
					BlockState stateToUse = col.statesToUse()[h];
					if (stateToUse == null) continue;

					BlockPos wallPos = col.topSolidPos().above(h);
					// Only replaceable cells get the block; if a cell is occupied, its collected
					// block is not placed.
					if (level.getBlockState(wallPos).canBeReplaced()) {
						level.setBlock(wallPos, stateToUse, 3);
						placedInRow = true;

						// Explosion de particules de bloc et poussière
						level.sendParticles(
								new BlockParticleOption(ParticleTypes.BLOCK, stateToUse),
								wallPos.getX() + 0.5, wallPos.getY() + 0.5, wallPos.getZ() + 0.5,
								25,
								0.4, 0.4, 0.4,
								0.12
						);
						level.sendParticles(
								ParticleTypes.DUST_PLUME,
								wallPos.getX() + 0.5, wallPos.getY() + 0.2, wallPos.getZ() + 0.5,
								8,
								0.3, 0.2, 0.3,
								0.05
						);
					}
				}

				// Feedback auditif de la rangée qui monte
				if (placedInRow && !wall.columns().isEmpty()) {
					BlockPos ref = wall.columns().get(0).topSolidPos();
					// Pitch rises with the row: 0.8 at h=0, 1.1 at h=3.
					level.playSound(
							null,
							ref.getX() + 0.5, ref.getY() + h + 0.5, ref.getZ() + 0.5,
							SoundEvents.STONE_HIT,
							SoundSource.BLOCKS,
							1.2F,
							0.8F + (h * 0.1F)
					);
				}

				// Ordonnancement de la prochaine pose de ligne
				int nextH = h + 1;
				// With WALL_HEIGHT 4, a wall lives for rows 0 to 3, about 6 ticks, and is removed
				// right after placing row 3.
				if (nextH >= WALL_HEIGHT) {
					RISING_WALLS.remove(i); // Terminé
				} else {
					// Passe au palier suivant dans 2 ticks
					RISING_WALLS.set(i, new ActiveRisingWall(wall.playerUuid(), level, wall.columns(), nextH, gameTime + 2L));
				}
			}
		}
	}

	/**
	 * Scans 8 blocks downward from one block above the player's feet. For a player at y=64.0, it
	 * tests y=65 down to 58 and returns the first block with a non-empty collision shape.
	 */
	private static BlockPos findTopSolidGround(ServerLevel level, Vec3 colPos, double playerY) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
				Mth.floor(colPos.x),
				Mth.floor(playerY + 1.0),
				Mth.floor(colPos.z)
		);

		for (int i = 0; i < 8; ++i) {
			if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
				return pos.immutable();
			}
			pos.move(Direction.DOWN);
		}
		// When nothing solid is found, it uses the block just under the player's feet level at
		// this column.
		return BlockPos.containing(colPos.x, playerY - 1.0, colPos.z);
	}

	/**
	 * Scans slots in index order and takes one item from the first block stack whose default state
	 * counts as earth for this player's faction; returns null when there is none.
	 */
	private static BlockState consommerBlocTerreInventaire(ServerPlayer player) {
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
				// The default state of the block is placed, not any state carried by the item
				// stack.
				BlockState state = blockItem.getBlock().defaultBlockState();
				if (isEarthBlock(state, player)) {
					stack.shrink(1);
					return state;
				}
			}
		}
		return null;
	}
}

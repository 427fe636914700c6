/*
 * Opens a temporary trench of earth blocks in front of a player, keeps it open for a while, then
 * rebuilds it block for block. lancer checks cooldown, footing and the block underfoot, then
 * precomputes up to LONGUEUR segments of saved block states along the horizontal look direction
 * and queues them as one FailleActive. Each server tick moves every queued trench through
 * OUVERTURE (one segment turned to air every TICKS_PAR_SEGMENT ticks), OUVERTE (a DUREE_TICKS
 * wait) and FERMETURE (segments restored in reverse order). The records are immutable, so each
 * step replaces the list entry. A stopping server puts back any segment that is still open.
 */
package com.fentetia.faction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class FailleTerreCastHelper {

    /**
     * LONGUEUR is the number of one-block steps along the look direction. LARGEUR is the number of
     * columns across each step. PROFONDEUR is the number of blocks checked downward from each
     * column's ground.
     */
    public static final int LONGUEUR = 10;
    public static final int LARGEUR = 3;
    public static final int PROFONDEUR = 7;
    /**
     * 300 ticks, which is 15 seconds at the standard 20 ticks per second, between the last segment
     * opening and closing starting.
     */
    public static final int DUREE_TICKS = 20 * 15;
    public static final int TICKS_PAR_SEGMENT = 2;

    private enum Phase { OUVERTURE, OUVERTE, FERMETURE }

    private record BlocSauvegarde(BlockPos pos, BlockState state) {}

    /**
     * indexSegment means the next segment to open in OUVERTURE, which is also the count already
     * opened. In OUVERTE and FERMETURE, segments 0 to indexSegment are still open.
     * prochaineActionTick is the game time before which the tick handler leaves the entry alone.
     */
    private record FailleActive(
            ServerLevel level,
            Phase phase,
            List<List<BlocSauvegarde>> segments,
            int indexSegment,
            long prochaineActionTick,
            long debutFermetureTick) {}

    /**
     * Loops over this list run from the end so that removing by index does not skip the next
     * entry.
     */
    private static final List<FailleActive> FAILLES_ACTIVES = new ArrayList<>();

    private FailleTerreCastHelper() {}

    /**
     * Returns true only when a trench was queued. Every rejection returns false before any block
     * is changed, and all but the cooldown one show a red action-bar message.
     */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyFailleTerreCooldownIfActive(player, gameTime)) {
            return false;
        }
        if (!player.onGround()) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.sens_sismique.no_ground").withStyle(ChatFormatting.RED), true);
            return false;
        }

        BlockPos solPos = ArmureTerreCastHelper.trouverSolSous(level, player.blockPosition());
        if (solPos == null) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.pilier_terre.no_ground").withStyle(ChatFormatting.RED), true);
            return false;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        BlockState groundState = level.getBlockState(solPos);
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(groundState, faction)) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.pilier_terre.unmanipulable").withStyle(ChatFormatting.RED), true);
            return false;
        }

        Vec3 horizontal = directionHorizontale(player);
        // Rotates the horizontal direction by 90 degrees in the ground plane. For example, (1, 0,
        // 0) becomes (0, 0, 1), so the LARGEUR columns spread sideways across the trench.
        Vec3 perpendiculaire = new Vec3(-horizontal.z, 0, horizontal.x).normalize();
        // The trench starts one block ahead of the player, and yReference is the level of the
        // block under the feet.
        Vec3 origine = player.position().add(horizontal);
        int yReference = player.getOnPos().getY();

        List<List<BlocSauvegarde>> segments = calculerSegments(level, horizontal, perpendiculaire, origine, yReference, faction);
        if (segments.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.faille_terre.rien_a_creuser").withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The first action is due at the current game time, so the first segment opens on the
        // first tick pass that reaches this entry. Cooldown and XP below are only applied once the
        // cast is queued.
        FAILLES_ACTIVES.add(new FailleActive(level, Phase.OUVERTURE, segments, 0, gameTime, 0L));
        TetrasomieProgressionHelper.markFailleTerreCast(player, gameTime);
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.FAILLE_TERRE_CAST_XP, "terre");
        player.swing(InteractionHand.MAIN_HAND, true);
        jouerSonDebut(level, player.position());
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (FAILLES_ACTIVES.isEmpty()) {
            return;
        }

        for (int i = FAILLES_ACTIVES.size() - 1; i >= 0; i--) {
            FailleActive faille = FAILLES_ACTIVES.get(i);
            ServerLevel level = faille.level();
            // If the server is no longer running, the open blocks are put back at once instead of
            // waiting for the timed closing.
            if (!level.getServer().isRunning()) {
                restaurer(faille);
                FAILLES_ACTIVES.remove(i);
                continue;
            }

            long gameTime = level.getGameTime();
            if (gameTime < faille.prochaineActionTick()) {
                continue;
            }

            switch (faille.phase()) {
                case OUVERTURE -> {
                    // With 10 segments cast at tick T, segment 9 opens at T+18 and the index
                    // reaches 10. At T+20 this branch schedules closing for T+320 and keeps size -
                    // 1 as the index, so all segments count as open.
                    if (faille.indexSegment() >= faille.segments().size()) {
                        long debutFermeture = gameTime + DUREE_TICKS;
                        FAILLES_ACTIVES.set(i, new FailleActive(
                                level,
                                Phase.OUVERTE,
                                faille.segments(),
                                faille.segments().size() - 1,
                                debutFermeture,
                                debutFermeture));
                    } else {
                        ouvrirSegment(level, faille.segments().get(faille.indexSegment()));
                        int suivant = faille.indexSegment() + 1;
                        FAILLES_ACTIVES.set(i, new FailleActive(
                                level,
                                Phase.OUVERTURE,
                                faille.segments(),
                                suivant,
                                gameTime + TICKS_PAR_SEGMENT,
                                0L));
                    }
                }
                // This switch is due immediately, but entry i is not visited again this pass, so
                // the last segment closes on the following tick. In the example that is T+321,
                // then one segment every 2 ticks until segment 0 at T+339.
                case OUVERTE -> FAILLES_ACTIVES.set(i, new FailleActive(
                        level,
                        Phase.FERMETURE,
                        faille.segments(),
                        faille.segments().size() - 1,
                        gameTime,
                        faille.debutFermetureTick()));
                case FERMETURE -> {
                    // An index below 0 means every segment has been restored, so the entry is
                    // dropped.
                    if (faille.indexSegment() < 0) {
                        FAILLES_ACTIVES.remove(i);
                    } else {
                        fermerSegment(level, faille.segments().get(faille.indexSegment()));
                        int precedent = faille.indexSegment() - 1;
                        FAILLES_ACTIVES.set(i, new FailleActive(
                                level,
                                Phase.FERMETURE,
                                faille.segments(),
                                precedent,
                                gameTime + TICKS_PAR_SEGMENT,
                                faille.debutFermetureTick()));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Restores every trench still queued, whatever its phase, before the list is emptied.
        for (int i = FAILLES_ACTIVES.size() - 1; i >= 0; i--) {
            restaurer(FAILLES_ACTIVES.get(i));
        }
        FAILLES_ACTIVES.clear();
    }

    /**
     * Puts back every segment that is currently open, in reverse order.
     */
    private static void restaurer(FailleActive faille) {
        // In OUVERTURE the index equals the number of segments already opened. In the other
        // phases, segments 0 to index are open, so FERMETURE at index 3 restores segments 3 down
        // to 0. Math.min caps the count at the segment list size.
        int ouverts = faille.phase() == Phase.OUVERTURE ? faille.indexSegment() : faille.indexSegment() + 1;
        for (int s = Math.min(ouverts, faille.segments().size()) - 1; s >= 0; s--) {
            fermerSegment(faille.level(), faille.segments().get(s));
        }
    }

    /**
     * Each step i is centred at origine plus i times the direction. For each of its columns, the
     * method finds local ground and saves up to PROFONDEUR blocks going down, skipping air,
     * bedrock and blocks the faction cannot manipulate. A LinkedHashMap removes columns that floor
     * to the same x and z within one step while keeping insertion order. A position can still
     * appear in two neighbouring steps, and both keep its state from cast time.
     */
    private static List<List<BlocSauvegarde>> calculerSegments(
            ServerLevel level,
            Vec3 horizontal,
            Vec3 perpendiculaire,
            Vec3 origine,
            int yReference,
            PlayerFaction faction) {
        List<List<BlocSauvegarde>> segments = new ArrayList<>();
        // Integer division gives 1, so the offsets are -1, 0 and 1.
        int demiLargeur = LARGEUR / 2;

        for (int i = 0; i < LONGUEUR; i++) {
            Map<BlockPos, BlockState> blocsSegment = new LinkedHashMap<>();
            Vec3 centreColonne = origine.add(horizontal.scale(i));

            for (int offset = -demiLargeur; offset <= demiLargeur; offset++) {
                Vec3 colonne = centreColonne.add(perpendiculaire.scale(offset));
                int x = Mth.floor(colonne.x);
                int z = Mth.floor(colonne.z);

                BlockPos sol = trouverSolLocal(level, x, z, yReference);
                if (sol == null) {
                    continue;
                }

                for (int profondeur = 0; profondeur < PROFONDEUR; profondeur++) {
                    BlockPos pos = sol.below(profondeur);
                    if (blocsSegment.containsKey(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir() || state.is(Blocks.BEDROCK)) {
                        continue;
                    }
                    if (!TetrasomieProgressionHelper.isManipulableEarthBlock(state, faction)) {
                        continue;
                    }
                    blocsSegment.put(pos.immutable(), state);
                }
            }

            // Steps with nothing to dig are dropped, so there can be fewer than LONGUEUR segments
            // and they open without gaps in timing.
            if (!blocsSegment.isEmpty()) {
                List<BlocSauvegarde> segment = new ArrayList<>(blocsSegment.size());
                blocsSegment.forEach((pos, state) -> segment.add(new BlocSauvegarde(pos, state)));
                segments.add(segment);
            }
        }

        return segments;
    }

    /**
     * Scans the 16 blocks from yReference+3 down to yReference-12 for a solid block with air or a
     * replaceable block above it, which is taken as the surface. If none matches, the first
     * non-air, non-bedrock block from the top is used. The method returns null when the whole
     * range is air or bedrock.
     */
    private static BlockPos trouverSolLocal(ServerLevel level, int x, int z, int yReference) {
        int yMax = yReference + 3;
        int yMin = yReference - 12;

        for (int y = yMax; y >= yMin; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.canBeReplaced()) {
                continue;
            }
            BlockState auDessus = level.getBlockState(pos.above());
            if (auDessus.isAir() || auDessus.canBeReplaced()) {
                return pos;
            }
        }

        // Repli : premier bloc solide de la colonne, hors bedrock
        for (int y = yMax; y >= yMin; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.is(Blocks.BEDROCK)) {
                return pos;
            }
        }

        return null;
    }

    private static void ouvrirSegment(ServerLevel level, List<BlocSauvegarde> segment) {
        BlockPos sonPos = null;
        for (BlocSauvegarde bloc : segment) {
            // The particles use the saved state, so they look like the block that was removed.
            level.setBlock(bloc.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            envoyerParticulesBloc(level, bloc.pos(), bloc.state());
            // Only the first block of a segment is used as the position of its one sound.
            if (sonPos == null) {
                sonPos = bloc.pos();
            }
        }
        if (sonPos != null) {
            jouerSonSegment(level, sonPos, true);
        }
    }

    private static void fermerSegment(ServerLevel level, List<BlocSauvegarde> segment) {
        BlockPos sonPos = null;
        for (BlocSauvegarde bloc : segment) {
            // Writes the saved state back whatever now occupies the position.
            level.setBlock(bloc.pos(), bloc.state(), Block.UPDATE_ALL);
            envoyerParticulesBloc(level, bloc.pos(), bloc.state());
            if (sonPos == null) {
                sonPos = bloc.pos();
            }
        }
        if (sonPos != null) {
            jouerSonSegment(level, sonPos, false);
        }
    }

    private static Vec3 directionHorizontale(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal component, so yaw is used
        // instead. For example, yaw 0 gives (0, 0, 1).
        if (horizontal.lengthSqr() < 1.0E-6) {
            float yawRad = player.getYRot() * Mth.DEG_TO_RAD;
            return new Vec3(-Mth.sin(yawRad), 0, Mth.cos(yawRad));
        }
        return horizontal.normalize();
    }

    /**
     * Sends 12 block-break particles spread around the block centre and 2 dust plumes at its top
     * face.
     */
    private static void envoyerParticulesBloc(ServerLevel level, BlockPos pos, BlockState state) {
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5,
                pos.getY() + 0.5,
                pos.getZ() + 0.5,
                12,
                0.35,
                0.25,
                0.35,
                0.08);
        level.sendParticles(
                ParticleTypes.DUST_PLUME,
                pos.getX() + 0.5,
                pos.getY() + 1.0,
                pos.getZ() + 0.5,
                2,
                0.2,
                0.1,
                0.2,
                0.02);
    }

    private static void jouerSonDebut(ServerLevel level, Vec3 position) {
        level.playSound(null, position.x, position.y, position.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.3F, 1.5F);
    }

    /**
     * Opening plays a stone break plus a quieter rooted-dirt break, and closing plays a stone
     * place, each with fixed volume and pitch.
     */
    private static void jouerSonSegment(ServerLevel level, BlockPos pos, boolean ouverture) {
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                ouverture ? SoundEvents.STONE_BREAK : SoundEvents.STONE_PLACE, SoundSource.BLOCKS,
                ouverture ? 0.9F : 1.0F, ouverture ? 0.6F : 0.75F);
        if (ouverture) {
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    SoundEvents.ROOTED_DIRT_BREAK, SoundSource.BLOCKS, 0.5F, 0.8F);
        }
    }

}

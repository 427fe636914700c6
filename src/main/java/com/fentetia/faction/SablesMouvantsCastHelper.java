/*
 * Runs a server-side earth spell that turns a 3x3 patch of ground into a temporary sinking trap.
 * `lancer` raycasts to a target block, removes the surface block of each of the nine columns
 * around it, and stores them as one zone in a static list; it also tells nearby clients about the
 * zone. On each post tick, `onServerTick` counts the zone down, advances each column's sink
 * progress, drops the original block one level lower once a column has fully sunk, and pulls and
 * slows living entities standing over the columns. When the count runs out or the server stops,
 * `finishZone` frees those entities, puts every block back using the states saved at cast time and
 * `DEEP_PLACED`, and sends an end message to clients.
 */
package com.fentetia.faction;

import com.fentetia.network.payload.SablesMouvantsSyncPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tetrasomie : Sables mouvants.
 *
 * <p>Les blocs de surface d'une zone 3x3 sont retires et s'enfoncent progressivement.
 * Quand la progression atteint 100%, le bloc d'origine est place en sous-sol (et un
 * second plus bas si la place est libre) pour servir de piege physique. Les particules
 * "vortex" sont envoyees toutes les 3 ticks.</p>
 *
 * <p>Particules utilisees : {@link ParticleTypes#DUST_PLUME} et {@link BlockParticleOption}.</p>
 */
@EventBusSubscriber(modid = "fentetia")
public final class SablesMouvantsCastHelper {

    /** Portee max (blocs) pour cibler la zone. */
    public static final double PORTEE_BLOCS = 16.0D;
    /** Duree de la zone (~5 s). */
    public static final int DURATION_TICKS = 100;
    /** Debuff de ralentissement applique aux entites capturees (~2 s). */
    public static final int EFFECT_DURATION_TICKS = 40;
    /** Amplificateur de Slowness. */
    public static final int SLOWNESS_AMPLIFIER = 4;
    /** Amplificateur de Mining Fatigue. */
    public static final int DIG_SLOW_AMPLIFIER = 2;
    /** Ticks sur lesquels les colonnes s'enfoncent (progression visuelle). */
    public static final int SINK_ANIMATION_TICKS = 20;
    /** Amplitude du tremblement horizontal (blocs). */
    public static final float SHAKE_AMPLITUDE = 0.08F;
    /** Amplitude de l'affaissement vertical progressif (blocs). */
    public static final float SHAKE_AMPLITUDE_Y = 0.05F;

    /**
     * Players within 96 blocks of the zone centre receive the start and end payloads; `syncZone`
     * compares squared distances against 9216.
     */
    private static final double SYNC_RANGE = 96.0D;

    /**
     * Zones still running. Each tick, `onServerTick` replaces a zone's record with a new copy, but
     * the copy shares the same `columns` list, which `animateAndSinkColumns` edits in place.
     */
    private static final List<ZoneSablesMouvants> ZONES_ACTIVES = new ArrayList<>();

    /** Positions where placeSunkBlock put the deeper copy, so restoreColumn only clears those. */
    private static final Set<GlobalPos> DEEP_PLACED = new HashSet<>();

    private SablesMouvantsCastHelper() {
    }

    /**
     * Lance le sort cote serveur sur la cible en vue du joueur.
     *
     * @return {@code true} si la zone a ete creee.
     */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();

        // The cooldown check comes first, so a cast refused here does not raycast, change blocks
        // or restart the cooldown.
        if (TetrasomieProgressionHelper.notifySablesMouvantsCooldownIfActive(player, gameTime)) {
            return false;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);

        // The ray runs from the eyes along the view for 16 blocks and hits block collision shapes
        // only, so fluids are ignored and the ray passes through water to the floor beneath it.
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(PORTEE_BLOCS));
        BlockHitResult hit = level.clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));

        // The final true argument shows the message above the hotbar rather than in chat.
        if (hit.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.sables_mouvants.no_ground").withStyle(ChatFormatting.RED), true);
            return false;
        }

        BlockPos hitPos = hit.getBlockPos();
        BlockState hitState = level.getBlockState(hitPos);
        // The aimed block must itself be a faction-manipulable earth block before any neighbour is
        // looked at.
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(hitState, faction)) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.pilier_terre.unmanipulable").withStyle(ChatFormatting.RED), true);
            return false;
        }

        List<SunkColumn> columns = new ArrayList<>();
        // Each of the nine columns is scanned from one block above the hit Y down to six blocks
        // below it. For example, a hit at Y 64 accepts neighbour surfaces from Y 65 down to Y 58.
        int scanStartY = hitPos.getY();

        // Columns are turned to air one by one as they are scanned. If a later column fails, every
        // column already prepared is put back, so a refused cast leaves no hole; at this point
        // `belowPlaced` is false, so only the surface block is restored.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos surface = findSurfaceColumn(level, hitPos.getX() + dx, hitPos.getZ() + dz, scanStartY);
                if (surface == null) {
                    player.displayClientMessage(Component.translatable(
                            "faction.fentetia.tetrasomie.sables_mouvants.no_ground").withStyle(ChatFormatting.RED), true);
                    columns.forEach(column -> restoreColumn(level, column));
                    return false;
                }
                BlockState surfaceState = level.getBlockState(surface);
                if (!TetrasomieProgressionHelper.isManipulableEarthBlock(surfaceState, faction)) {
                    player.displayClientMessage(Component.translatable(
                            "faction.fentetia.tetrasomie.pilier_terre.unmanipulable").withStyle(ChatFormatting.RED), true);
                    columns.forEach(column -> restoreColumn(level, column));
                    return false;
                }
                columns.add(prepareSunkColumn(level, surface, surfaceState));
            }
        }

        // A zone starts with 100 ticks left and age 0.
        ZONES_ACTIVES.add(new ZoneSablesMouvants(level, player.getUUID(), hitPos, columns,
                DURATION_TICKS, 0));
        // Action byte 0 marks a new zone for clients; `finishZone` sends 1 with a duration of 0.
        syncZone(level, hitPos, columns, DURATION_TICKS, (byte) 0);
        // The cooldown and XP are applied only after every column has been validated and the zone
        // stored.
        TetrasomieProgressionHelper.markSablesMouvantsCast(player, gameTime);
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.SABLES_MOUVANTS_CAST_XP, "terre");

        for (SunkColumn column : columns) {
            BlockPos pos = column.originalSurfacePos();
            BlockState state = column.originalSurfaceState();
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D,
                    35, 0.45D, 0.15D, 0.45D, 0.14D);
            level.sendParticles(ParticleTypes.DUST_PLUME,
                    pos.getX() + 0.5D, pos.getY() + 0.9D, pos.getZ() + 0.5D,
                    12, 0.35D, 0.2D, 0.35D, 0.06D);
        }
        level.playSound(null, hitPos.getX() + 0.5D, hitPos.getY() + 0.5D, hitPos.getZ() + 0.5D,
                SoundEvents.MUD_BREAK, SoundSource.BLOCKS, 1.0F, 0.7F);
        level.playSound(null, hitPos.getX() + 0.5D, hitPos.getY() + 0.5D, hitPos.getZ() + 0.5D,
                SoundEvents.SAND_FALL, SoundSource.BLOCKS, 0.9F, 0.8F);
        // Passing true sends the swing animation to clients, including the caster.
        player.swing(InteractionHand.MAIN_HAND, true);

        return true;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ZONES_ACTIVES.isEmpty()) {
            return;
        }

        // The loop runs backwards so that removing index i does not shift zones that have not been
        // visited yet.
        for (int i = ZONES_ACTIVES.size() - 1; i >= 0; i--) {
            ZoneSablesMouvants zone = ZONES_ACTIVES.get(i);
            ServerLevel level = zone.level();
            // A zone whose stored level is no longer the server's level for that dimension was
            // ended when its server stopped; it is removed.
            if (!level.equals(event.getServer().getLevel(level.dimension()))) {
                ZONES_ACTIVES.remove(i);
                continue;
            }

            // With 100 ticks, the zone ends on its 100th server tick after the cast, having
            // animated and trapped on the 99 ticks before it.
            int ticksLeft = zone.ticksRestants() - 1;
            if (ticksLeft <= 0) {
                finishZone(zone);
                ZONES_ACTIVES.remove(i);
                continue;
            }

            // Sinking runs before trapping, so `trapEntities` reads the progress updated on this
            // same tick through the shared `columns` list.
            animateAndSinkColumns(zone);
            trapEntities(zone);

            // The rumble plays when age is 0, 12, 24 and so on.
            if ((zone.ageTicks() % 12) == 0) {
                playRumbleSound(zone);
            }

            // Records are immutable, so the new tick counters are stored by replacing the record
            // at index i.
            ZONES_ACTIVES.set(i, zone.withTickState(ticksLeft, zone.ageTicks() + 1));
        }
    }

    /** Ends every zone before the world is saved, so no surface block stays missing. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clearing the list afterwards stops a later tick from restoring the same columns a second
        // time.
        ZONES_ACTIVES.forEach(SablesMouvantsCastHelper::finishZone);
        ZONES_ACTIVES.clear();
    }

    /**
     * Removes the surface block and records what is needed to undo the removal. The state below is
     * read before anything changes, so `restoreColumn` can put it back once the sunk block has
     * overwritten it.
     */
    private static SunkColumn prepareSunkColumn(ServerLevel level, BlockPos surface, BlockState surfaceState) {
        BlockPos belowPos = surface.below();
        BlockState belowState = level.getBlockState(belowPos);
        // The numeric block registry id goes to clients in `syncZone` so they can draw the right
        // block.
        int blockId = BuiltInRegistries.BLOCK.getId(surfaceState.getBlock());

        // Etape 1 : on enleve le bloc de surface (visuellement il glisse vers le bas du trou).
        level.setBlock(surface, Blocks.AIR.defaultBlockState(), 3);
        // A new column starts at progress 0 with nothing placed below it yet.
        return new SunkColumn(surface, surfaceState, belowState, belowPos, blockId, 0.0F, false);
    }

    private static void animateAndSinkColumns(ZoneSablesMouvants zone) {
        ServerLevel level = zone.level();
        // A fresh list of updated records is built and then copied into the existing list, because
        // the zone record keeps a reference to that list.
        List<SunkColumn> updated = new ArrayList<>(zone.columns().size());

        for (SunkColumn column : zone.columns()) {
            // Progress grows by 1/20 (0.05) per tick and is capped at 1.0.
            float sinkProgress = Math.min(1.0F, column.sinkProgress() + (1.0F / SINK_ANIMATION_TICKS));
            boolean belowPlaced = column.belowPlaced();

            // Etape 2 : quand le monticule est completement enfonce, on place le bloc
            // d'origine en dessous — piege solide.
            if (sinkProgress >= 1.0F && !belowPlaced) {
                placeSunkBlock(level, column);
                belowPlaced = true;
            }

            BlockPos pos = column.originalSurfacePos();
            BlockState state = column.originalSurfaceState();

            // Particules "vortex" toutes les 3 ticks.
            if ((zone.ageTicks() % 3) == 0) {
                // The particles move down with progress. For a surface at Y 64, progress 0 emits
                // at Y 65, 0.5 at Y 64.5, and 1.0 at Y 64.
                double particleY = pos.getY() + 1.0D - sinkProgress;
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        pos.getX() + 0.5D, particleY, pos.getZ() + 0.5D,
                        3, 0.25D, 0.08D, 0.25D, 0.03D);
                level.sendParticles(ParticleTypes.DUST_PLUME,
                        pos.getX() + 0.5D, particleY + 0.1D, pos.getZ() + 0.5D,
                        1, 0.2D, 0.05D, 0.2D, 0.01D);
            }

            updated.add(column.withSink(sinkProgress, belowPlaced));
        }

        zone.columns().clear();
        zone.columns().addAll(updated);
    }

    /** Place le bloc d'origine "enterre" sous la position de surface de la colonne. */
    private static void placeSunkBlock(ServerLevel level, SunkColumn column) {
        BlockPos belowPos = column.belowPos();
        BlockState originalSunkState = column.originalSurfaceState();
        // This overwrites whatever was below the surface; that earlier state is kept in
        // `originalBelowState` for restoring.
        level.setBlock(belowPos, originalSunkState, 3);
        // Un deuxieme bloc plus bas si la place est libre.
        BlockPos deepPos = belowPos.below();
        BlockState deepState = level.getBlockState(deepPos);
        // The deeper copy only goes into air, so existing blocks are never overwritten there.
        if (deepState.isAir()) {
            level.setBlock(deepPos, originalSunkState, 3);
            DEEP_PLACED.add(GlobalPos.of(level.dimension(), deepPos));
        }

        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, originalSunkState),
                belowPos.getX() + 0.5D, belowPos.getY() + 0.5D, belowPos.getZ() + 0.5D,
                18, 0.35D, 0.2D, 0.35D, 0.1D);
        level.playSound(null, belowPos.getX() + 0.5D, belowPos.getY() + 0.5D, belowPos.getZ() + 0.5D,
                SoundEvents.SAND_HIT, SoundSource.BLOCKS, 0.6F, 0.75F);
    }

    private static void playRumbleSound(ZoneSablesMouvants zone) {
        // Returns early on an empty list so the modulo below never divides by zero.
        if (zone.columns().isEmpty()) {
            return;
        }
        // Age picks which column emits the sound, so the sound moves around the patch. For
        // example, age 24 with nine columns gives index 6.
        SunkColumn column = zone.columns().get(zone.ageTicks() % zone.columns().size());
        BlockPos pos = column.originalSurfacePos();
        // The pitch swings between 0.45 and 0.65 along a sine of the zone's age.
        zone.level().playSound(null, pos.getX() + 0.5D, pos.getY() + 0.2D, pos.getZ() + 0.5D,
                SoundEvents.MUD_BREAK, SoundSource.BLOCKS,
                0.35F, 0.55F + Mth.sin(zone.ageTicks() * 0.15F) * 0.1F);
    }

    /**
     * Piege les entites dans la zone en les enfonçant selon la progression du monticule
     * et leur applique Slowness et Mining Fatigue.
     */
    private static void trapEntities(ZoneSablesMouvants zone) {
        ServerLevel level = zone.level();
        // Only alive, non-spectator living entities inside the zone's bounding box are considered.
        AABB box = zoneCaptureBox(zone.columns());
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity.isAlive() && !entity.isSpectator());

        for (LivingEntity entity : entities) {
            // An entity is trapped only if its floored X/Z matches a column; others in the box are
            // left alone.
            SunkColumn column = columnAt(entity.getX(), entity.getZ(), zone.columns());
            if (column == null) {
                continue;
            }

            BlockPos surface = column.originalSurfacePos();
            float sinkProgress = column.sinkProgress();

            // Y cible min (fond du trou) / max (niveau de surface exacte).
            double holeTop = surface.getY() + 1.0D;
            // The target depth goes from 0.15 below the surface block's Y at progress 0 to a full
            // block below it at progress 1. For a surface at Y 64 with progress 0.5, the target is
            // 64 − 0.425 − 0.15 = 63.425.
            double sinkTarget = surface.getY() - 0.85D * sinkProgress - 0.15D;

            // The entity drops at most 0.22 per tick and never below the target. An entity already
            // below the target is lifted up to it. In the example, an entity at 64.0 moves to
            // max(63.425, 63.78) = 63.78.
            double newY = Math.max(sinkTarget, entity.getY() - 0.22D);

            // Empeche de ressortir par le dessus du bloc d'origine.
            if (entity.getY() > holeTop - 0.2D) {
                // With the hole top at 65, anything above 64.8 is pushed down to at most 64.65.
                newY = Math.min(newY, holeTop - 0.35D);
            }
            entity.setPos(entity.getX(), newY, entity.getZ());

            Vec3 motion = entity.getDeltaMovement();
            // Upward motion is replaced by a fixed downward push of -0.12; otherwise horizontal
            // motion is cut to 35% each tick.
            if (motion.y > 0.0D) {
                entity.setDeltaMovement(motion.x, -0.12D, motion.z);
            } else {
                entity.setDeltaMovement(motion.x * 0.35D, motion.y, motion.z * 0.35D);
            }
            // Resetting fall distance stops the forced downward moves from adding up to fall
            // damage.
            entity.fallDistance = 0.0F;
            entity.setJumping(false);

            // Both effects are reapplied every tick with a 40-tick duration, so they last about 2
            // seconds after the entity leaves the zone or the zone ends. Amplifier 4 is Slowness
            // V, and amplifier 2 is Mining Fatigue III.
            entity.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, EFFECT_DURATION_TICKS, SLOWNESS_AMPLIFIER, false, true, true));
            entity.addEffect(new MobEffectInstance(
                    MobEffects.DIG_SLOWDOWN, EFFECT_DURATION_TICKS, DIG_SLOW_AMPLIFIER, false, true, true));

            // Particles appear at the entity's feet on even ages only.
            if ((zone.ageTicks() % 2) == 0) {
                BlockState feetState = column.originalSurfaceState();
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, feetState),
                        entity.getX(), entity.getY() + 0.15D, entity.getZ(),
                        5, 0.22D, 0.06D, 0.22D, 0.025D);
            }
        }
    }

    private static void finishZone(ZoneSablesMouvants zone) {
        ServerLevel level = zone.level();
        // Entities are collected and released before the blocks are restored, so a lifted entity
        // is already at the surface top when the surface block reappears under it.
        AABB box = zoneCaptureBox(zone.columns());
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity.isAlive() && !entity.isSpectator());

        for (LivingEntity entity : entities) {
            SunkColumn column = columnAt(entity.getX(), entity.getZ(), zone.columns());
            if (column != null) {
                releaseEntity(level, entity, column);
            }
        }

        // Restaure les blocs originaux (surface + sous-sol).
        for (SunkColumn column : zone.columns()) {
            restoreColumn(level, column);
        }

        // This sends the end message (action 1) with the same column list that was sent at the
        // start.
        syncZone(level, zone.centrePos(), zone.columns(), 0, (byte) 1);

        if (!zone.columns().isEmpty()) {
            BlockPos centre = zone.centrePos();
            level.playSound(null, centre.getX() + 0.5D, centre.getY() + 0.5D, centre.getZ() + 0.5D,
                    SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.9F, 1.0F);
            for (SunkColumn column : zone.columns()) {
                BlockPos pos = column.originalSurfacePos();
                BlockState state = column.originalSurfaceState();
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D,
                        15, 0.3D, 0.15D, 0.3D, 0.08D);
            }
        }
    }

    /**
     * Undoes one column. When `belowPlaced` is false, as in the rollback from `lancer`, only the
     * surface block is put back.
     */
    private static void restoreColumn(ServerLevel level, SunkColumn column) {
        // Etape 3 : on retire les blocs enterres puis on re-pose la surface.
        BlockPos belowPos = column.belowPos();
        if (column.belowPlaced()) {
            level.setBlock(belowPos, column.originalBelowState(), 3);
            BlockPos deepPos = belowPos.below();
            BlockState deepState = level.getBlockState(deepPos);
            // The entry is removed from `DEEP_PLACED` even when the block is left in place, so the
            // set keeps no stale position for this spot.
            boolean deepPlaced = DEEP_PLACED.remove(GlobalPos.of(level.dimension(), deepPos));
            // On retire le deuxieme bloc seulement s'il est identique au materiau enfoui.
            if (deepPlaced && deepState == column.originalSurfaceState()) {
                level.setBlock(deepPos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // The surface block goes back last and replaces whatever occupies that position.
        level.setBlock(column.originalSurfacePos(), column.originalSurfaceState(), 3);
    }

    /**
     * Sends one payload, listing each column's surface coordinates and block registry id, to every
     * player in the level within `SYNC_RANGE` of the centre. Distance is measured from the centre
     * block's corner coordinates.
     */
    private static void syncZone(ServerLevel level, BlockPos centre, List<SunkColumn> columns,
                                 int durationTicks, byte action) {
        List<SablesMouvantsSyncPayload.ColumnEntry> entries = new ArrayList<>(columns.size());
        for (SunkColumn column : columns) {
            entries.add(new SablesMouvantsSyncPayload.ColumnEntry(
                    column.originalSurfacePos().getX(),
                    column.originalSurfacePos().getY(),
                    column.originalSurfacePos().getZ(),
                    column.blockId()));
        }
        SablesMouvantsSyncPayload payload = new SablesMouvantsSyncPayload(
                action, centre.getX(), centre.getY(), centre.getZ(), durationTicks, entries);
        double rangeSq = SYNC_RANGE * SYNC_RANGE;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(centre.getX(), centre.getY(), centre.getZ()) <= rangeSq) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * Lifts an entity to the top of its column's surface block if its feet or head block has a
     * collision shape, or if it sits more than 0.3 below that top. For a surface at Y 64, an
     * entity at 64.6 goes to 65, while one at 64.75 in open air stays where it is.
     */
    private static void releaseEntity(ServerLevel level, LivingEntity entity, SunkColumn column) {
        double surfaceTop = column.originalSurfacePos().getY() + 1.0D;
        BlockPos feet = BlockPos.containing(entity.getX(), entity.getY(), entity.getZ());
        BlockPos head = feet.above();
        boolean stuck = !level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                || !level.getBlockState(head).getCollisionShape(level, head).isEmpty();

        if (stuck || entity.getY() < surfaceTop - 0.3D) {
            entity.setPos(entity.getX(), surfaceTop, entity.getZ());
            // Motion is zeroed so the downward push left over from `trapEntities` does not carry
            // it back down.
            entity.setDeltaMovement(Vec3.ZERO);
            entity.fallDistance = 0.0F;
        }
    }

    /**
     * Builds a box that spans the columns' X/Z blocks and reaches from two blocks below the lowest
     * surface top to half a block above the highest. For columns at X 10–12 with tops at 65 and
     * 66, X runs 10 to 13 and Y runs 63 to 66.5.
     */
    private static AABB zoneCaptureBox(List<SunkColumn> columns) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        double minSurfaceTop = Double.MAX_VALUE;
        double maxSurfaceTop = -Double.MAX_VALUE;
        for (SunkColumn column : columns) {
            BlockPos pos = column.originalSurfacePos();
            minX = Math.min(minX, pos.getX());
            maxX = Math.max(maxX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
            maxZ = Math.max(maxZ, pos.getZ());
            double top = pos.getY() + 1.0D;
            minSurfaceTop = Math.min(minSurfaceTop, top);
            maxSurfaceTop = Math.max(maxSurfaceTop, top);
        }
        return new AABB(minX, minSurfaceTop - 2.0D, minZ, maxX + 1.0D, maxSurfaceTop + 0.5D, maxZ + 1.0D);
    }

    /**
     * Walks down eight positions, starting one above `startY`, and returns the first block with a
     * non-empty collision shape, so plants and other shapeless blocks are skipped. Returns null
     * when all eight are shapeless.
     */
    private static BlockPos findSurfaceColumn(ServerLevel level, int x, int z, int startY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, startY + 1, z);
        for (int i = 0; i < 8; i++) {
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                return pos.immutable();
            }
            pos.move(Direction.DOWN);
        }
        return null;
    }

    private static SunkColumn columnAt(double x, double z, List<SunkColumn> columns) {
        // Flooring maps negative coordinates to the correct block; for example, X −0.3 gives block
        // −1 rather than 0.
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        for (SunkColumn column : columns) {
            BlockPos pos = column.originalSurfacePos();
            if (pos.getX() == bx && pos.getZ() == bz) {
                return column;
            }
        }
        return null;
    }

    /**
     * Colonne de sable enfoncee progressivement.
     *
     * @param originalSurfacePos Position de surface d'origine.
     * @param originalSurfaceState BlockState d'origine (peut etre retire au debut du cast).
     * @param originalBelowState    BlockState d'origine a {@code originalSurfacePos.below()}.
     * @param belowPos              Position "enterree" = {@code originalSurfacePos.below()}.
     * @param blockId               Block registry id pour le client.
     * @param sinkProgress          De {@code 0.0} (en surface) a {@code 1.0} (enfoui).
     * @param belowPlaced           Si le bloc enterre a ete place.
     */
    private record SunkColumn(
            BlockPos originalSurfacePos,
            BlockState originalSurfaceState,
            BlockState originalBelowState,
            BlockPos belowPos,
            int blockId,
            float sinkProgress,
            boolean belowPlaced
    ) {
        /**
         * Copies the column with a new progress and placement flag; every other field is kept.
         */
        SunkColumn withSink(float sink, boolean belowPlaced) {
            return new SunkColumn(originalSurfacePos, originalSurfaceState, originalBelowState,
                    belowPos, blockId, sink, belowPlaced);
        }
    }

    /**
     * One active cast: its level, caster, aimed block, the nine columns (a mutable list updated in
     * place), remaining ticks and age in ticks.
     */
    private record ZoneSablesMouvants(
            ServerLevel level,
            UUID casterUuid,
            BlockPos centrePos,
            List<SunkColumn> columns,
            int ticksRestants,
            int ageTicks
    ) {
        /**
         * The copy shares the same `columns` list rather than a new one.
         */
        ZoneSablesMouvants withTickState(int ticks, int age) {
            return new ZoneSablesMouvants(level, casterUuid, centrePos, columns, ticks, age);
        }
    }
}

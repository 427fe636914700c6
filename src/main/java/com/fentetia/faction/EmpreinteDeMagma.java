/*
 * Temporarily replaces solid blocks with a given block state and puts the original back once a
 * delay in game ticks has passed. poser swaps the block, emits lava particles and records a Trace
 * for that level. refroidir runs after each level tick, removes due traces and restores the saved
 * state with smoke and an extinguish sound. Traces are kept in a WeakHashMap keyed by level, and
 * each position has at most one trace.
 */
package com.fentetia.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class EmpreinteDeMagma {
    private static final Map<ServerLevel, List<Trace>> TRACES = new WeakHashMap<>();

    private EmpreinteDeMagma() {
    }

    public static void poser(ServerLevel niveau, BlockPos pos, BlockState pose, int duree) {
        if (pose == null || pose.isAir()) {
            return;
        }
        BlockPos fixe = pos.immutable();
        List<Trace> liste = TRACES.computeIfAbsent(niveau, cle -> new ArrayList<>());
        long quand = niveau.getGameTime() + duree;
        // A position that already has a trace only has its restore time pushed later, never
        // earlier: a trace due at 1100 that is hit again at time 1050 with duree 100 becomes due
        // at 1150. Keeping the first trace preserves the true original block.
        for (Trace trace : liste) {
            if (trace.pos.equals(fixe)) {
                trace.restaureA = Math.max(trace.restaureA, quand);
                return;
            }
        }
        BlockState avant = niveau.getBlockState(fixe);
        // Skipping a block that already matches avoids recording the placed block as the original
        // state.
        if (!acceptable(niveau, fixe, avant) || avant.getBlock() == pose.getBlock()) {
            return;
        }
        niveau.setBlock(fixe, pose, 3);
        niveau.sendParticles(ParticleTypes.LAVA, fixe.getX() + 0.5, fixe.getY() + 1.0, fixe.getZ() + 0.5, 6, 0.2, 0.05,
                0.2, 0.0);
        liste.add(new Trace(fixe, avant, pose.getBlock(), quand));
    }

    /**
     * Allows only non-air blocks that block motion, hold no block entity and are in neither the
     * wither-immune nor the dragon-immune tag.
     */
    public static boolean acceptable(ServerLevel niveau, BlockPos pos, BlockState avant) {
        if (!avant.blocksMotion() || avant.isAir()) {
            return false;
        }
        if (niveau.getBlockEntity(pos) != null) {
            return false;
        }
        return !avant.is(BlockTags.WITHER_IMMUNE) && !avant.is(BlockTags.DRAGON_IMMUNE);
    }

    @SubscribeEvent
    public static void refroidir(LevelTickEvent.Post evenement) {
        if (!(evenement.getLevel() instanceof ServerLevel niveau)) {
            return;
        }
        List<Trace> liste = TRACES.get(niveau);
        if (liste == null || liste.isEmpty()) {
            return;
        }
        long maintenant = niveau.getGameTime();
        liste.removeIf(trace -> {
            if (maintenant < trace.restaureA) {
                return false;
            }
            // The saved state comes back only if the placed block is still there; if something
            // else replaced it, the trace is dropped without touching the block.
            if (niveau.getBlockState(trace.pos).is(trace.pose)) {
                niveau.setBlock(trace.pos, trace.avant, 3);
                niveau.sendParticles(ParticleTypes.SMOKE, trace.pos.getX() + 0.5, trace.pos.getY() + 1.05,
                        trace.pos.getZ() + 0.5, 8, 0.25, 0.1, 0.25, 0.01);
                niveau.playSound(null, trace.pos, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.4F, 0.8F);
            }
            return true;
        });
    }

    private static final class Trace {
        private final BlockPos pos;
        private final BlockState avant;
        private final Block pose;
        private long restaureA;

        private Trace(BlockPos pos, BlockState avant, Block pose, long restaureA) {
            this.pos = pos;
            this.avant = avant;
            this.pose = pose;
            this.restaureA = restaureA;
        }
    }
}

/*
 * Makes a farmland variant whose every fallback (trampling, dry-out, failed survival, invalid
 * placement) becomes the solid cloud block from NuageFluids instead of dirt. Random ticks raise
 * moisture to 7 when a water or cloud fluid is within reach or rain falls above, and otherwise
 * lower it by one. Once moisture is 0, the block reverts unless the block above maintains
 * farmland. Every revert goes through revenir, which pushes entities up before swapping the block.
 */
package com.fentetia.karman.nuage;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.CommonHooks;

/** La ferme de nuage : une terre labourée qui redevient nuage solide au lieu de
 *  terre. Elle garde les propriétés de la ferme à sol (humidité 0-7, irrigation
 *  par proximité, piétinement, repli quand rien ne l’alimente) ; l’eau comme le
 *  nuage liquide l’arrosent. */
public class NuageFermeBlock extends FarmBlock {
    public static final MapCodec<NuageFermeBlock> CODEC = simpleCodec(NuageFermeBlock::new);

    public NuageFermeBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    public MapCodec<FarmBlock> codec() {
        // The raw cast is needed because FarmBlock declares codec() with its own type, and this
        // block's codec is for the subclass.
        return (MapCodec) CODEC;
    }

    /**
     * Only delegates, so the state keeps exactly FarmBlock's MOISTURE property.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> definition) {
        super.createBlockStateDefinition(definition);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // When the default state fails the survival check at the clicked position, placement
        // yields solid cloud instead of this farmland.
        return defaultBlockState().canSurvive(contexte.getLevel(), contexte.getClickedPos())
                ? defaultBlockState()
                : NuageFluids.SOLIDE.get().defaultBlockState();
    }

    /** Hydratée par l'eau comme par le nuage liquide (source ou coulant). */
    @Override
    public boolean canBeHydrated(BlockState etat, BlockGetter niveau, BlockPos ferme,
                                 FluidState fluide, BlockPos source) {
        // Fluid types are compared by identity, so only the cloud source and cloud flowing fluids
        // count, along with anything tagged as water.
        return fluide.is(FluidTags.WATER)
                || fluide.getType() == NuageFluids.SOURCE.get()
                || fluide.getType() == NuageFluids.COULANT.get();
    }

    @Override
    protected void tick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource hasard) {
        // Scheduled ticks only check survival; a farm that can no longer survive becomes solid
        // cloud, with no entity credited.
        if (!etat.canSurvive(niveau, pos)) {
            revenir(null, etat, niveau, pos);
        }
    }

    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource hasard) {
        int humidite = etat.getValue(MOISTURE);
        // Example: moisture 3, with no fluid nearby and no rain above, drops to 2 and then keeps
        // falling. At 0, the farm reverts unless the block above is in MAINTAINS_FARMLAND.
        if (!presDuNuage(niveau, pos) && !niveau.isRainingAt(pos.above())) {
            if (humidite > 0) {
                niveau.setBlock(pos, etat.setValue(MOISTURE, humidite - 1), Block.UPDATE_CLIENTS);
            } else if (!niveau.getBlockState(pos.above()).is(BlockTags.MAINTAINS_FARMLAND)) {
                revenir(null, etat, niveau, pos);
            }
        } else if (humidite < 7) {
            // Any hydration source jumps moisture straight to 7 rather than raising it step by
            // step; at 7 nothing is written.
            niveau.setBlock(pos, etat.setValue(MOISTURE, 7), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void fallOn(Level niveau, BlockState etat, BlockPos pos, Entity entite, float chute) {
        // The NeoForge trample hook decides from the fall distance and the entity whether
        // trampling happens, and solid cloud is passed as the block that would replace the farm.
        // It is checked only on the server.
        if (!niveau.isClientSide
                && CommonHooks.onFarmlandTrample(niveau, pos, NuageFluids.SOLIDE.get().defaultBlockState(), chute, entite)) {
            revenir(entite, etat, niveau, pos);
        }
        // Fall damage applies on both sides whether or not the farm was trampled, with a
        // multiplier of 1.
        entite.causeFallDamage(chute, 1.0F, niveau.damageSources().fall());
    }

    /** Cherche un fluide hydratant dans un carré de 9×9 blocs, sur deux niveaux. */
    private boolean presDuNuage(LevelReader niveau, BlockPos ferme) {
        // The farm's own state is used so canBeHydrated dispatches to this class's override.
        BlockState etat = niveau.getBlockState(ferme);
        // The box spans -4..4 on x and z and 0..1 on y, which is 9×9×2 = 162 positions, and the
        // search stops at the first hydrating fluid.
        for (BlockPos possible : BlockPos.betweenClosed(ferme.offset(-4, 0, -4), ferme.offset(4, 1, 4))) {
            if (etat.canBeHydrated(niveau, ferme, niveau.getFluidState(possible), possible)) {
                return true;
            }
        }
        return false;
    }

    /** Repli comme la ferme à sol (entités poussées vers le haut), mais le bloc
     *  auquel on revient est le nuage solide. */
    private void revenir(@Nullable Entity entite, BlockState etat, Level niveau, BlockPos pos) {
        // Entities standing on the farm are lifted so they do not end up inside the full solid
        // cloud block.
        BlockState nuage = pushEntitiesUp(etat, NuageFluids.SOLIDE.get().defaultBlockState(), niveau, pos);
        niveau.setBlockAndUpdate(pos, nuage);
        // The entity may be null, as it is for scheduled and random ticks.
        niveau.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(entite, nuage));
    }
}

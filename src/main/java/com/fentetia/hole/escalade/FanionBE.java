package com.fentetia.hole.escalade;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Entité de bloc du fanion : côté client, les fanions chargés sont tenus dans CHARGES ; le rang vient du bloc.
 */
public class FanionBE extends BlockEntity {

	public FanionBE(BlockPos pos, BlockState etat) {
		super(Lumieres.FANION_BE.get(), pos, etat);
	}

	public int rang() {
		// A block other than BlocFanion counts as rank 0.
		return getBlockState().getBlock() instanceof BlocFanion b ? b.rang : 0;
	}

	/** Clients seulement : fanions actuellement chargés. */
	public static final Set<FanionBE> CHARGES = ConcurrentHashMap.newKeySet();

	@Override
	public void onLoad() {
		super.onLoad();
		// Only client instances are tracked, so the server never fills this set.
		if (level != null && level.isClientSide) CHARGES.add(this);
	}

	@Override
	public void setRemoved() {
		// Removed both on removal and on chunk unload, so the set never holds an entity that is no
		// longer loaded.
		CHARGES.remove(this);
		super.setRemoved();
	}

	@Override
	public void onChunkUnloaded() {
		CHARGES.remove(this);
		super.onChunkUnloaded();
	}
}

// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.fluids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** What happens when a fluid meets another (lava and water make stone...). */
public final class FluidInteractionRegistry {
    private static final Map<FluidType, List<InteractionInformation>> INTERACTIONS = new HashMap<>();

    private FluidInteractionRegistry() {
    }

    public static synchronized void addInteraction(FluidType source, InteractionInformation interaction) {
        INTERACTIONS.computeIfAbsent(source, k -> new ArrayList<>()).add(interaction);
    }

    /** Runs the first interaction of the fluid at pos that applies to a neighbour; true when one ran. */
    public static boolean canInteract(Level level, BlockPos pos) {
        FluidState etat = level.getFluidState(pos);
        for (InteractionInformation i : INTERACTIONS.getOrDefault(etat.getFluidType(), List.of())) {
            for (Direction d : Direction.values()) {
                // Skipping DOWN leaves out the neighbour above, while UP checks the one below,
                // unlike NeoForge, which checks the one above and not the one below.
                if (d == Direction.DOWN) {
                    continue;
                }
                BlockPos voisin = pos.relative(d.getOpposite());
                if (i.predicate().test(level, pos, voisin, etat)) {
                    i.interaction().interact(level, pos, voisin, etat);
                    return true;
                }
            }
        }
        return false;
    }

    public record InteractionInformation(HasFluidInteraction predicate, FluidInteraction interaction) {
        public InteractionInformation(FluidType type, Function<FluidState, BlockState> etat) {
            // Sets the block without posting the fluid-place event or sending the level effect
            // that NeoForge's version does.
            this((level, pos, voisin, fluide) -> level.getFluidState(voisin).getFluidType() == type,
                    (level, pos, voisin, fluide) -> level.setBlockAndUpdate(pos, etat.apply(fluide)));
        }
    }

    @FunctionalInterface
    public interface HasFluidInteraction {
        boolean test(Level level, BlockPos currentPos, BlockPos relativePos, FluidState currentState);
    }

    @FunctionalInterface
    public interface FluidInteraction {
        void interact(Level level, BlockPos currentPos, BlockPos relativePos, FluidState currentState);
    }
}

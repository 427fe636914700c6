package com.fentetia.hole.butin;

import com.fentetia.hole.FentetiaHole;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * MOUSSE LUISANTE du Hole — bloc-pan vanilla (GlowLichenBlock), et sa lanterne.
 */
public final class MousseLuisante {

    private MousseLuisante() {}

    public static final DeferredBlock<GlowLichenBlock> MOUSSE =
            FentetiaHole.BLOCS.registerBlock("hole_mousse_luisante", GlowLichenBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_CYAN).replaceable().noCollission().strength(0.2f)
                            .sound(SoundType.MOSS_CARPET).lightLevel(GlowLichenBlock.emission(MousseLuisante.LUMIERE))
                            .ignitedByLava().pushReaction(PushReaction.DESTROY));

    /** Lueur de la mousse. */
    public static final int LUMIERE = 12;

    /** Lueur de la lanterne. */
    public static final int LUMIERE_LANTERNE = 11;

    public static final DeferredBlock<LanternBlock> LANTERNE =
            FentetiaHole.BLOCS.registerBlock("hole_lanterne_mousse", LanternBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL).forceSolidOn().strength(3.5f)
                            .sound(SoundType.LANTERN).lightLevel(etat -> MousseLuisante.LUMIERE_LANTERNE)
                            .noOcclusion().pushReaction(PushReaction.DESTROY));

    /**
     * Declared after the blocks they wrap, which static order requires.
     */
    public static final DeferredItem<BlockItem> O_MOUSSE =
            FentetiaHole.OBJETS.registerSimpleBlockItem(MOUSSE);
    public static final DeferredItem<BlockItem> O_LANTERNE =
            FentetiaHole.OBJETS.registerSimpleBlockItem(LANTERNE);

    /**
     * Taches déterministes à la position : environ 3 régions de huit blocs sur 16
     * en portent, et un bloc sur quatre y est retenu.
     */
    public static boolean tache(int x, int y, int z) {
        // The region is the 8-block cube containing the position. Bits 24–27 give 0–15, and only
        // 0, 1 and 2 pass: 3 regions in 16.
        long roulette = Mth.getSeed(x >> 3, y >> 3, z >> 3);
        if (((roulette >>> 24) & 0xF) >= 3) return false;
        // Bits 28–29 give 0–3, and only 0 keeps the block, so about 3/64 of all blocks overall.
        // The same coordinates always give the same answer.
        return ((Mth.getSeed(x, y, z) >>> 28) & 3) == 0;
    }

    /** État de mousse collée à la face demandée. */
    public static BlockState sur(Direction vers) {
        // Sets only the requested face on the default state.
        return MOUSSE.get().defaultBlockState().setValue(MultifaceBlock.getFaceProperty(vers), true);
    }

    /** Force le chargement de la classe, donc l'enregistrement de ses blocs et objets. */
    public static void init() {}
}

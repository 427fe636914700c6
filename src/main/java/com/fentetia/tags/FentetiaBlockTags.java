/*
 * Declares the block tag key for the mod's "navire_exclu" tag, built from the block registry and
 * ModMain.id, as one shared constant.
 */
package com.fentetia.tags;

import com.fentetia.ModMain;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Tags de blocs Fentetia. */
public final class FentetiaBlockTags {
    /** Blocs exclus du navire. */
    public static final TagKey<Block> NAVIRE_EXCLU = TagKey.create(
            Registries.BLOCK, ModMain.id("navire_exclu"));

    private FentetiaBlockTags() {}
}

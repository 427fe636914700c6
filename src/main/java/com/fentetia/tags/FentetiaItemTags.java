/*
 * Declares one item tag key, created from the item registry and ModMain.id, so item checks can
 * refer to the "frontalier_melee_weapons" tag.
 */
package com.fentetia.tags;

import com.fentetia.ModMain;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Tags items : armes de mêlée du frontalier. */
public final class FentetiaItemTags {
    public static final TagKey<Item> FRONTALIER_MELEE_WEAPONS = TagKey.create(
            Registries.ITEM, ModMain.id("frontalier_melee_weapons"));

    private FentetiaItemTags() {}
}

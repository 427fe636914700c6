// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

/** A spawn egg whose entity type is read when needed, so that it may be registered after the item. */
public class DeferredSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeDiffere;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor,
            Item.Properties proprietes) {
        super(null, backgroundColor, highlightColor, proprietes);
        this.typeDiffere = type;
    }

    @Override
    public EntityType<?> getType(net.minecraft.world.item.ItemStack stack) {
        return typeDiffere.get();
    }
}

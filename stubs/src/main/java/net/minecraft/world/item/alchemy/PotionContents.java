// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What a potion item holds: a potion, a colour, extra effects. */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
        List<MobEffectInstance> customEffects) {

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack s = new ItemStack(item);
        s.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(potion), Optional.empty(), List.of()));
        return s;
    }

    /** The potion's effects, then the extra ones. */
    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> l = new java.util.ArrayList<>();
        potion.ifPresent(p -> l.addAll(p.value().getEffects()));
        l.addAll(customEffects);
        return l;
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value() == other.value();
    }
}

// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The brewing mixes: a potion and an ingredient give another potion. */
public class PotionBrewing {
    private final List<Mix> mixes;

    PotionBrewing(List<Mix> mixes) {
        this.mixes = List.copyOf(mixes);
    }

    /** The potion brewed from that one with the ingredient, or the potion unchanged. */
    public ItemStack mix(ItemStack ingredient, ItemStack potion) {
        PotionContents pc = potion.get(DataComponents.POTION_CONTENTS);
        if (pc == null || pc.potion().isEmpty()) return potion;
        for (Mix m : mixes) {
            if (ingredient.is(m.ingredient()) && pc.is(m.from())) {
                ItemStack r = potion.copy();
                r.set(DataComponents.POTION_CONTENTS, new PotionContents(java.util.Optional.of(m.to()),
                        pc.customColor(), pc.customEffects()));
                return r;
            }
        }
        return potion;
    }

    record Mix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
    }

    public static class Builder {
        private final List<Mix> mixes = new ArrayList<>();

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            mixes.add(new Mix(from, ingredient, to));
        }

        public PotionBrewing build() {
            return new PotionBrewing(mixes);
        }
    }
}

/*
 * Reads and writes two keys in an item stack's custom data component that make it a temporary
 * item: the creator's UUID and the game time at which it expires. The presence of the expiry key
 * alone marks a stack as ephemeral. tryExpirer empties a stack once that time is reached, and
 * tryExpirerDansConteneur applies it to every slot of a container.
 */
package com.fentetia.faction;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class EpeEauData {
    public static final String NBT_CREATOR = "CreatorUUID";
    public static final String NBT_EXPIRE = "ExpireGameTime";

    private EpeEauData() {}

    public static boolean estEphemere(ItemStack pile) {
        if (pile.isEmpty()) {
            return false;
        }
        CustomData custom = pile.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = custom.copyTag();
        return tag.contains(NBT_EXPIRE);
    }

    public static UUID getCreatorUuid(ItemStack pile) {
        if (!estEphemere(pile)) {
            return null;
        }
        CustomData custom = pile.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = custom.copyTag();
        if (!tag.hasUUID(NBT_CREATOR)) {
            return null;
        }
        return tag.getUUID(NBT_CREATOR);
    }

    public static void marquerEphemere(ItemStack pile, UUID createur, long expireGameTime) {
        CustomData custom = pile.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag yields a copy, so the edited tag must be stored back through pile.set; any other
        // keys already in the custom data are kept.
        CompoundTag tag = custom.copyTag();
        tag.putUUID(NBT_CREATOR, createur);
        tag.putLong(NBT_EXPIRE, expireGameTime);
        pile.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** @return true si la pile a été vidée (à retirer par l'appelant), false sinon. */
    public static boolean tryExpirer(ItemStack pile, Level niveau, double x, double y, double z) {
        if (niveau.isClientSide() || !estEphemere(pile)) {
            return false;
        }
        CustomData custom = pile.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = custom.copyTag();
        long expire = tag.getLong(NBT_EXPIRE);
        // The stack also expires on the exact tick: with expire 5000, game time 5000 empties it.
        if (niveau.getGameTime() < expire) {
            return false;
        }
        pile.setCount(0);
        // Emptying happens on any non-client level, but the sound needs a ServerLevel.
        if (niveau instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, x, y, z, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.7f, 1.2f);
        }
        return true;
    }

    public static void tryExpirerDansConteneur(Container conteneur, Level niveau, double x, double y, double z) {
        for (int slot = 0; slot < conteneur.getContainerSize(); slot++) {
            ItemStack pile = conteneur.getItem(slot);
            if (pile.isEmpty()) {
                continue;
            }
            if (tryExpirer(pile, niveau, x, y, z)) {
                // The slot is cleared explicitly so the container holds ItemStack.EMPTY rather
                // than a zero-count stack.
                conteneur.setItem(slot, ItemStack.EMPTY);
            }
        }
    }
}

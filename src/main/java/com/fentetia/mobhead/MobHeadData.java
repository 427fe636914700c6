package com.fentetia.mobhead;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

/** Lecture/écriture des deux composants sur un {@link ItemStack}. */
public final class MobHeadData {
    private MobHeadData() {}

    /** Fabrique une tête identifiant un mob donné. */
    public static ItemStack create(EntityType<?> type, String variant) {
        return create(BuiltInRegistries.ENTITY_TYPE.getKey(type), variant);
    }

    public static ItemStack create(ResourceLocation entityId, String variant) {
        ItemStack stack = new ItemStack(MobHeads.MOB_HEAD_ITEM.get());
        stack.set(MobHeads.HEAD_ENTITY.get(), entityId);
        // An empty variant is not stored, so heads made with "" and with no variant stay identical
        // and stack together.
        if (!variant.isEmpty()) stack.set(MobHeads.HEAD_VARIANT.get(), variant);
        return stack;
    }

    /** Identifiant du mob, ou {@code null} si la tête n'en porte pas ; le nom de l'item sert alors d'affichage. */
    public static @Nullable ResourceLocation entityId(ItemStack stack) {
        return stack.get(MobHeads.HEAD_ENTITY.get());
    }

    /** Variante, {@code ""} si le mob n'en a pas. */
    public static String variant(ItemStack stack) {
        // A missing component reads as "", which matches what create skips.
        return stack.getOrDefault(MobHeads.HEAD_VARIANT.get(), "");
    }
}

package com.fentetia.faune.viande;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Composantes de données qui conservent, sur la stack elle-même, l'état d'une chair de
 * crabe : quand le crabe est mort, et si la viande cuite est saine.
 */
public final class ComposantsFaune {

    /**
     * Both components are persistent and network-synchronized. The death time and health flag
     * therefore survive saving and reach the client, where the tooltips read them.
     */
    public static final DeferredRegister.DataComponents COMPOSANTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "fentetia_faune");

    /** Temps de jeu où le crabe est mort ; sans lui, la viande est considérée fraîche. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> MORT_CRABE =
            COMPOSANTS.registerComponentType("mort_crabe", b -> b
                    .persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));

    /** Si la viande cuite est saine ; absente, elle est considérée saine. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> CRABE_SAIN =
            COMPOSANTS.registerComponentType("crabe_sain", b -> b
                    .persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    private ComposantsFaune() {}
}

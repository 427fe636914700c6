/*
 * Tracks, per thread, which element name ("eau", "terre", "feu" or "air") is in effect while
 * server code runs, so other code can read it through get(). Around each server-side entity tick,
 * avantTick pushes the previous value on a per-thread stack and sets the element mapped to the
 * entity's type, and apresTick pops it back. Entity types absent from the table leave the value
 * untouched. Callers can also set the value with placer and undo it with retablir. tickServeur
 * wipes both the value and the stack at the start of each server tick.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class ElementEnCours {
    /**
     * Stands for "no element" inside PILE, since ArrayDeque refuses null entries; apresTick turns
     * it back into null before restoring.
     */
    private static final String VIDE = "";

    private static final ThreadLocal<String> COURANT = new ThreadLocal<>();
    private static final ThreadLocal<ArrayDeque<String>> PILE = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Built lazily on first lookup, mapping entity types by identity to element names.
     */
    private static Map<EntityType<?>, String> parEntite;

    private ElementEnCours() {
    }

    public static String get() {
        return COURANT.get();
    }

    /**
     * Returns the value being replaced so the caller can hand it to retablir later; a null
     * argument clears the value instead of storing null.
     */
    public static String placer(String element) {
        String avant = COURANT.get();
        if (element == null) {
            COURANT.remove();
        } else {
            COURANT.set(element);
        }
        return avant;
    }

    public static void retablir(String avant) {
        placer(avant);
    }

    /**
     * LOWEST priority sets the element after the other Pre listeners have run. The outer value is
     * saved first, so nested ticks on one thread unwind in order: entity A sets "eau", B inside it
     * sets "terre", B's Post restores "eau", and A's Post restores null.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void avantTick(EntityTickEvent.Pre evenement) {
        if (evenement.getEntity().level().isClientSide()) {
            return;
        }
        String element = elementDe(evenement.getEntity().getType());
        if (element == null) {
            return;
        }
        PILE.get().addLast(COURANT.get() == null ? VIDE : COURANT.get());
        COURANT.set(element);
    }

    @SubscribeEvent
    public static void apresTick(EntityTickEvent.Post evenement) {
        if (evenement.getEntity().level().isClientSide()) {
            return;
        }
        if (elementDe(evenement.getEntity().getType()) == null) {
            return;
        }
        // An empty stack falls back to clearing the value rather than failing.
        ArrayDeque<String> pile = PILE.get();
        String precedent = pile.isEmpty() ? VIDE : pile.removeLast();
        retablir(precedent.isEmpty() ? null : precedent);
    }

    @SubscribeEvent
    public static void tickServeur(ServerTickEvent.Pre evenement) {
        COURANT.remove();
        PILE.get().clear();
    }

    /**
     * The table is built on first use rather than at class load, so the registry suppliers are
     * read only once entities are ticking.
     */
    private static String elementDe(EntityType<?> type) {
        Map<EntityType<?>, String> table = parEntite;
        if (table == null) {
            table = construire();
            parEntite = table;
        }
        return table.get(type);
    }

    private static Map<EntityType<?>, String> construire() {
        Map<EntityType<?>, String> table = new IdentityHashMap<>();
        ranger(table, "eau",
                ModRegistry.WATER_BALL,
                ModRegistry.BLOOD_BALL,
                ModRegistry.BLOOD_SPIKE,
                ModRegistry.BLOOD_SLASH,
                ModRegistry.WATER_SHIELD,
                ModRegistry.ICE_SPIKE,
                ModRegistry.WATER_COCOON,
                ModRegistry.WATER_SLIDE,
                ModRegistry.WATER_SLASH,
                ModRegistry.WATER_SIPHON,
                ModRegistry.BLOOD_SIPHON,
                ModRegistry.BLOOD_TORNADO,
                ModRegistry.WATER_WAVE,
                ModRegistry.ICE_WAVE,
                ModRegistry.WATER_PILLAR,
                ModRegistry.ICE_PRISON,
                ModRegistry.ICE_CRUSH,
                ModRegistry.MEGA_PIC_GLACE,
                ModRegistry.FILS_SANG);
        ranger(table, "terre",
                ModRegistry.LAVA_BALL,
                ModRegistry.EARTH_SLIDE,
                ModRegistry.MEGA_PIC_TERRE,
                ModRegistry.EARTH_BLOCK,
                ModRegistry.EARTH_CRUSH,
                ModRegistry.EARTH_PILLAR,
                ModRegistry.EARTH_DOME_SHARD,
                ModRegistry.METEORE_TELLURIQUE,
                ModRegistry.RAMPE_TELLURIQUE,
                ModRegistry.DISQUE_TELLURIQUE,
                ModRegistry.LAME_SISMIQUE,
                ModRegistry.ERUPTION,
                ModRegistry.SIPHON_CHALEUR,
                ModRegistry.COULEE,
                ModRegistry.LANCE_OBSIDIENNE,
                ModRegistry.PIC_OBSIDIENNE,
                ModRegistry.COLOSSE);
        ranger(table, "feu", ModRegistry.FORME_FEU);
        ranger(table, "air",
                ModRegistry.FORME_VENT,
                ModRegistry.SPHERE_VENT,
                ModRegistry.CORPS_MEDITATION);
        return table;
    }

    /**
     * Calls each supplier and maps the resulting type to the element; a type listed under two
     * elements keeps the later one.
     */
    @SafeVarargs
    private static void ranger(Map<EntityType<?>, String> table, String element,
            java.util.function.Supplier<? extends EntityType<?>>... types) {
        for (Supplier<? extends EntityType<?>> type : types) {
            table.put(type.get(), element);
        }
    }
}

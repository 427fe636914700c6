/*
 * Cancels natural, chunk-generation, structure, patrol, reinforcement and spawner spawns inside
 * the Overworld island's Hole and in any gouffre level, unless the entity type carries the FAUNE
 * tag. In a gouffre, only vanilla types are cancelled. dansTrou decides whether an Overworld
 * position lies in the Hole, and each cancellation increments BLOQUES.
 */
package com.fentetia.hole.ile;

import com.fentetia.hole.strate.Strates;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Filtre de population du Trou et des gouffres.
 * <p>
 * Les apparitions naturelles et de spawner y sont annulées, sauf pour les entités du tag
 * {@link #FAUNE} ; dans un gouffre, seules les entités vanilla sont filtrées.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FauneAbysse {

    public static final TagKey<EntityType<?>> FAUNE = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/faune_abysse"));

    /**
     * Counts the spawns that apparition cancels.
     */
    public static final AtomicLong BLOQUES = new AtomicLong();

    private FauneAbysse() {}

    public static boolean dansTrou(IleAbysse ile, double x, double y, double z) {
        IleAbysse.Colonne c = ile.colonne(Math.floor(x), Math.floor(z));
        // Columns with st below 1 lie within the Hole's radius and cover every y below ground plus
        // 48, so ground at 40 covers y below 88. Outside that radius, only columns accepted by
        // dansPuits count, and only 3 or more blocks below the ground.
        if (c.st() < 1.0) {
            return y < c.hauteur() + 48.0;
        } else {
            return TrouAbysse.dansPuits(c) && y < c.hauteur() - 3.0;
        }
    }

    public static boolean autorise(EntityType<?> type, double x, double y, double z) {
        return type.is(FAUNE);
    }

    private static boolean naturel(MobSpawnType t) {
        return t == MobSpawnType.NATURAL
                || t == MobSpawnType.CHUNK_GENERATION
                || t == MobSpawnType.STRUCTURE
                || t == MobSpawnType.PATROL
                || t == MobSpawnType.REINFORCEMENT;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void apparition(FinalizeSpawnEvent e) {
        // Spawns from any other cause, such as commands or spawn eggs, pass untouched.
        if (!naturel(e.getSpawnType()) && e.getSpawnType() != MobSpawnType.SPAWNER) {
            return;
        }
        Level niveau = e.getLevel().getLevel();
        boolean gouffre = Strates.estGouffre(niveau);
        if (!gouffre && niveau.dimension() != Level.OVERWORLD) {
            return;
        }
        if (!gouffre) {
            IleAbysse ile = IleAbysse.actuelle();
            if (ile == null || !dansTrou(ile, e.getX(), e.getY(), e.getZ())) {
                return;
            }
        }
        if (autorise(e.getEntity().getType(), e.getX(), e.getY(), e.getZ())) {
            return;
        }
        // In a gouffre, types outside the minecraft namespace, and types with no registry id, keep
        // their spawn.
        if (gouffre && !vanilla(e.getEntity().getType())) {
            return;
        }
        e.setSpawnCancelled(true);
        BLOQUES.incrementAndGet();
    }

    private static boolean vanilla(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id != null && "minecraft".equals(id.getNamespace());
    }
}

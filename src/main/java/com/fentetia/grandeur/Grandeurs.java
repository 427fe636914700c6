package com.fentetia.grandeur;

import com.mojang.serialization.Codec;
import com.fentetia.ModMain;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Grandeur des créatures : chaque créature vivante autre qu'un joueur
 * reçoit, côté serveur, une stature aléatoire entre {@value #MIN} et
 * {@value #MAX} fois la taille normale. Le facteur, tiré une seule fois,
 * est conservé dans une pièce jointe persistante et synchronisée.
 */
@EventBusSubscriber(modid = "fentetia")
public final class Grandeurs {
    /** Bornes du facteur de taille. */
    public static final float MIN = 0.88f;
    /**
     * Every drawn factor falls in [MIN, MAX), so it is always above the 0.5 threshold used below.
     */
    public static final float MAX = 1.12f;

    /** Ancien modificateur d'échelle, à retirer. */
    private static final ResourceLocation ANCIEN =
            ModMain.id("grandeur");

    /**
     * GRANDEUR has no value until enregistrer has hooked this register onto the mod bus.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES,
                    "fentetia");

    /** Le facteur de taille : 0 tant qu'il n'a pas été tiré. */
    public static final Supplier<AttachmentType<Float>> GRANDEUR =
            ATTACHMENTS.register("grandeur", () -> AttachmentType
                    .<Float>builder(() -> 0f)
                    .serialize(Codec.FLOAT)
                    .sync((porteur, joueur) -> true, ByteBufCodecs.FLOAT)
                    .build());

    private Grandeurs() {
    }

    public static void enregistrer(IEventBus bus) {
        ATTACHMENTS.register(bus);
    }

    /**
     * Le facteur d'une créature : un joueur garde 1, une créature reçoit sa
     * stature tirée et persistée ; tout ce qui n'a jamais été tiré garde un
     * facteur nominal.
     */
    public static float facteur(LivingEntity creature) {
        if (creature instanceof Player) return 1f;
        float g = creature.getData(GRANDEUR.get());
        // 0.5 separates the default 0 from any drawn factor. An entity not yet drawn, or a client
        // that has not yet received the synced value, is treated as size 1.
        return g > 0.5f ? g : 1f;
    }

    @SubscribeEvent
    public static void arrivee(EntityJoinLevelEvent evenement) {
        if (evenement.getEntity() instanceof LivingEntity creature) {
            assurer(creature);
        }
    }

    /**
     * This runs every tick, so an entity still at 0 gets drawn on its next tick. Once drawn, each
     * call only repeats the modifier check.
     */
    @SubscribeEvent
    public static void tic(EntityTickEvent.Post evenement) {
        if (evenement.getEntity() instanceof LivingEntity creature) {
            assurer(creature);
        }
    }

    private static void assurer(LivingEntity creature) {
        // Players always keep 1. Clients never draw and wait for the synced value.
        if (creature instanceof Player || creature.level().isClientSide()) {
            return;
        }
        // Retire l'ancien modificateur d'échelle s'il est encore présent.
        AttributeInstance echelle = creature.getAttribute(Attributes.SCALE);
        // The removal comes before the already-drawn test, so entities drawn earlier lose the
        // modifier too.
        if (echelle != null && echelle.hasModifier(ANCIEN)) {
            echelle.removeModifier(ANCIEN);
        }
        // Déjà tirée : la stature ne se renégocie pas.
        if (creature.getData(GRANDEUR.get()) > 0.5f) return;
        creature.setData(GRANDEUR.get(),
                taille(creature.getRandom()));
    }

    /** Tirage en cloche entre MIN et MAX : moyenne de deux tirages uniformes. */
    private static float taille(RandomSource alea) {
        float u = alea.nextFloat();
        float v = alea.nextFloat();
        // The mean of two uniforms peaks at the midpoint 1.0. For example, u = 0.2 and v = 0.6
        // give 0.88 + 0.4 × 0.24 = 0.976. This only stores the factor; it applies no scale.
        return MIN + ((u + v) * 0.5f) * (MAX - MIN);
    }
}

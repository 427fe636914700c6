package com.fentetia.hole.oeuf;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.succes.Succes;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * <b>Palier 11 — Le refus de la mort.</b>
 *
 * <p>Demander « ne pas mourir » à un œuf de palier 11 ou plus le scelle :
 * il reçoit un verrou NBT et brille. Porté en main ou dans le sac, l'œuf
 * gardien est consommé pour annuler une mort du joueur.
 */
@EventBusSubscriber(modid = "fentetia")
public final class GardeDesir {
    /** Le verrou, dans le NBT de l'œuf. */
    public static final String CLE = "fentetia_hole_garde";

    /**
     * Static helpers and event handlers only; never instantiated.
     */
    private GardeDesir() {
    }

    /**
     * Reconnaissance : « protège moi », « ne pas mourir », « jamais mourir »,
     * « tromper la mort », « une autre vie »… mais pas « protection » seul.
     */
    private static final Pattern MOTS = Pattern.compile("\\b(protege moi|protegez moi"
            + "|protege moi de la mort|sauve moi|sauvez moi|garde moi en vie"
            + "|garde moi|ne pas mourir|ne jamais mourir|pas mourir|plus mourir"
            + "|jamais mourir|survivre|totem|totems|protect me|save me"
            + "|keep me alive|don t die|dont die|never die|not die"
            + "|cheat death|tromper la mort|second chance|seconde chance"
            + "|deuxieme chance|vie en reserve|extra life|une autre vie)\\b");

    /**
     * The phrases are lowercase, without accents, and use a space in place of the apostrophe ("don
     * t die"). They are matched against the normalised text. The \b boundaries keep "protection"
     * from matching.
     */
    public static boolean lire(String texte, Palier palier) {
        return palier.niveau() >= 11
                && MOTS.matcher(EffetsDesir.normaliser(texte)).find();
    }

    /** L'œuf est-il gardien (vœu scellé) ? */
    public static boolean gardien(ItemStack pile) {
        if (!(pile.getItem() instanceof ObjetOeufDesir)) {
            return false;
        }
        CustomData donnees = pile.get(DataComponents.CUSTOM_DATA);
        // A stack without custom data, or without the key, reads as false.
        return donnees != null && donnees.copyTag().getBoolean(CLE);
    }

    /** Verrouille l'œuf et le fait briller. */
    public static ItemStack figer(ItemStack pile) {
        // Replaces the whole CUSTOM_DATA with a fresh tag holding only the lock, so any other
        // custom data on the stack is dropped.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(CLE, true);
        pile.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        pile.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return pile;
    }

    /**
     * Exauce : un œuf est retiré de la pile, scellé et rendu au joueur
     * (jeté à ses pieds si le sac est plein).
     */
    public static String exaucer(ServerPlayer j, ItemStack pile) {
        // Copy before shrinking. Copying a one-egg stack after shrink would give an empty stack.
        ItemStack unite = figer(pile.copyWithCount(1));
        pile.shrink(1);
        // If the inventory is full, add returns false and the sealed egg is dropped at the
        // player's feet.
        if (!j.getInventory().add(unite)) {
            j.drop(unite, false);
        }
        j.displayClientMessage(
                Component.translatable("message.fentetia_hole.hole_oeuf.garde"), false);
        Succes.declencher(j, "voeu_s11");
        Succes.declencher(j, "oeuf_s11_garde");
        return "garde (oeuf gardien)";
    }

    /** L'œuf gardien du joueur — main, puis sac. */
    public static ItemStack gardienDe(ServerPlayer j) {
        // Search order is main hand, off hand, then inventory slots by index. The first sealed egg
        // found is the one consumed.
        for (ItemStack pile : new ItemStack[]{j.getMainHandItem(), j.getOffhandItem()}) {
            if (gardien(pile)) {
                return pile;
            }
        }
        Inventory inv = j.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (gardien(inv.getItem(i))) {
                return inv.getItem(i);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Sauve : l'œuf gardien se consomme, le joueur reste à un cœur et demi,
     * perd ses effets et reçoit régénération, absorption et résistance au feu.
     *
     * @return vrai si la mort a reculé
     */
    public static boolean sauver(ServerPlayer j) {
        ItemStack pile = gardienDe(j);
        if (pile.isEmpty()) {
            return false;
        }
        // Copied before shrink so the egg's item, and so its palier, can still be read even when
        // the last egg is used up.
        ItemStack vu = pile.copyWithCount(1);
        pile.shrink(1);

        j.setHealth(1.0f);
        // Clear first, so the effects added next are not wiped with the rest.
        j.removeAllEffects();
        // Regeneration II for 45 s, Absorption II for 5 s, Fire Resistance for 40 s (20 ticks per
        // second).
        j.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        j.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        j.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
        // Resetting fall distance keeps a saved player from dying again on landing.
        j.fallDistance = 0.0f;

        j.serverLevel().sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                j.getX(), j.getY() + 1.0, j.getZ(), 60, 0.5, 0.8, 0.5, 0.5);
        j.serverLevel().playSound(null, j.blockPosition(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
        PacketDistributor.sendToPlayer(j,
                new Paquet(vu.getItem() instanceof ObjetOeufDesir objet ? objet.palier.niveau() : 0));
        j.displayClientMessage(
                Component.translatable("message.fentetia_hole.hole_oeuf.garde_sauve"), false);
        Succes.declencher(j, "oeuf_s11_sauve");
        HoleMod.LOGGER.info("[Hole] oeuf gardien : {} sauve de la mort",
                j.getGameProfile().getName());
        return true;
    }

    /**
     * HIGH priority runs before normal-priority listeners. A death already cancelled by an earlier
     * listener is left alone, so no egg is spent.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void mort(LivingDeathEvent ev) {
        if (!(ev.getEntity() instanceof ServerPlayer j)) {
            return;
        }
        // Les dégâts qui ignorent l'invulnérabilité (vide, /kill) ne se trompent pas.
        if (j.isSpectator() || ev.isCanceled()
                || ev.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        if (sauver(j)) {
            // Cancelling the death event is what keeps the player alive. Without it, the egg is
            // consumed and the player still dies.
            ev.setCanceled(true);
        }
    }

    /**
     * Carries only the egg's palier, sent as a VarInt, to drive the client animation.
     */
    public record Paquet(int palier) implements CustomPacketPayload {
        public static final Type<Paquet> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "hole_oeuf_garde"));
        public static final StreamCodec<ByteBuf, Paquet> CODEC = StreamCodec
                .composite(ByteBufCodecs.VAR_INT, Paquet::palier, Paquet::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Hook client : l'animation du totem, selon le palier de l'œuf. */
    public static Consumer<Integer> animationClient = niveau -> {
    };

    public static void recu(Paquet p, IPayloadContext ctx) {
        // Payloads are handled off the main thread, so the hook is queued. animationClient is a
        // no-op until client code replaces it.
        ctx.enqueueWork(() -> animationClient.accept(p.palier()));
    }
}

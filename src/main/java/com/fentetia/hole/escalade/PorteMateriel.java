/*
 * Stores up to four trade items in a component on the worn harness, and only while the harness is
 * level 2 or higher. The client sends an empty Paquet, and the server handler runs echanger on the
 * main thread. echanger either stores the held item through ranger, or moves the first filled slot
 * into the hand and packs the rest forward. Every read goes through boucles, which copies the
 * component into a fresh four-slot list. A change only counts once the whole list is written back
 * through ecrire.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.corde.ObjetPiton;
import com.fentetia.hole.outils.Outils;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Porte-matériel : 4 cases cachées sur le baudrier. Objet de métier en main
 * → rangé ; main vide → la première case pleine passe en main (les autres
 * avancent).
 */
public final class PorteMateriel {

    /**
     * Sets the size of every list built here and the bound of every loop over the slots.
     */
    public static final int CASES = 4;

    private PorteMateriel() {}

    /** Les objets de métier qu'il accepte. */
    public static boolean accepte(ItemStack s) {
        var item = s.getItem();
        // Besides pitons, the carabiner and the descender, it takes any fentetia_hole item whose
        // registry path starts with hole_coinceur, so every nut variant matches by name.
        return item instanceof ObjetPiton || item == Outils.MOUSQUETON.get()
                || item instanceof Descendeur
                || ("fentetia_hole".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace())
                && BuiltInRegistries.ITEM.getKey(item).getPath().startsWith("hole_coinceur"));
    }

    // ---- Lecture depuis le baudrier porté ----

    public static NonNullList<ItemStack> boucles(LivingEntity porteur) {
        return boucles(Baudriers.porte(porteur));
    }

    public static NonNullList<ItemStack> boucles(ItemStack baudrier) {
        // Starts from four EMPTY slots, so a harness without the component reads as four empty
        // slots and get(0..3) always works.
        NonNullList<ItemStack> l = NonNullList.withSize(CASES, ItemStack.EMPTY);
        var c = baudrier.get(Escalade.PORTE_MATERIEL.get());
        if (c != null) c.copyInto(l);
        return l;
    }

    /** Le porte-matériel n'existe qu'à partir du niveau 2 du baudrier. */
    public static boolean actif(LivingEntity porteur) {
        return Baudriers.niveau(porteur) >= 2;
    }

    /**
     * Replaces the whole component with the list, then hands the harness to Baudriers.remplacer;
     * edits made to a list from boucles are lost until this runs.
     */
    static void ecrire(LivingEntity porteur, NonNullList<ItemStack> l) {
        ItemStack b = Baudriers.porte(porteur);
        b.set(Escalade.PORTE_MATERIEL.get(), ItemContainerContents.fromItems(l));
        Baudriers.remplacer(porteur, b);
    }

    // ---- Rangement / lecture ----

    /** Range un objet de métier. Retourne le reste non rangé. */
    public static ItemStack ranger(LivingEntity porteur, ItemStack s) {
        // When inactive or not accepted, the same stack object comes back untouched, and echanger
        // puts it back in the hand.
        if (!actif(porteur) || !accepte(s)) return s;
        var l = boucles(porteur);
        // Works on a copy so the caller's stack is never changed; the caller must place the
        // returned remainder itself.
        ItemStack reste = s.copy();
        // First pass tops up matching stacks: a slot with 14 of 16 and 5 to store gives k = min(5,
        // 2) = 2, so the slot holds 16 and 3 remain.
        for (int i = 0; i < CASES && !reste.isEmpty(); i++) {
            ItemStack c = l.get(i);
            if (!c.isEmpty() && ItemStack.isSameItemSameComponents(c, reste)
                    && c.getCount() < c.getMaxStackSize()) {
                int k = Math.min(reste.getCount(), c.getMaxStackSize() - c.getCount());
                c.grow(k);
                reste.shrink(k);
            }
        }
        // Second pass puts the whole remainder into the first empty slot, which empties it; a
        // remainder survives only when no slot is free.
        for (int i = 0; i < CASES && !reste.isEmpty(); i++) {
            if (l.get(i).isEmpty()) {
                l.set(i, reste.copy());
                reste = ItemStack.EMPTY;
            }
        }
        ecrire(porteur, l);
        return reste;
    }

    /** Indice d'un objet (par item) dans le porte-matériel, -1 sinon. */
    public static int indice(LivingEntity porteur, Item item) {
        var l = boucles(porteur);
        // Matches on the item alone, ignoring components, and returns the lowest slot.
        for (int i = 0; i < CASES; i++) if (l.get(i).is(item)) return i;
        return -1;
    }

    public static ItemStack lire(LivingEntity porteur, int index) {
        // The index must be 0 to 3. The result is a copy, so changes to it only persist through
        // remettre.
        return boucles(porteur).get(index).copy();
    }

    /**
     * Overwrites the slot without merging, so whatever it held is dropped.
     */
    public static void remettre(LivingEntity porteur, int index, ItemStack s) {
        var l = boucles(porteur);
        l.set(index, s.copy());
        ecrire(porteur, l);
    }

    /**
     * Logique de l'échange : si un objet de métier est en main → rangé
     * dedans ; main vide → le premier objet se prend et les autres avancent.
     * Renvoie le suffixe du message de localisation.
     */
    public static String echanger(Player joueur) {
        // Each return value is appended to message.fentetia_hole.porte_materiel. by the packet
        // handler.
        if (!actif(joueur)) return "sans";
        ItemStack main = joueur.getMainHandItem();
        if (!main.isEmpty()) {
            if (!accepte(main)) return "refuse";
            // ranger returns either EMPTY ("range") or the leftover that did not fit, which goes
            // back into the hand ("plein").
            ItemStack reste = ranger(joueur, main);
            joueur.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, reste);
            return reste.isEmpty() ? "range" : "plein";
        }
        var l = boucles(joueur);
        // Première case non vide → en main ; les autres avancent.
        java.util.List<Integer> pleines = new java.util.ArrayList<>();
        for (int i = 0; i < CASES; i++) {
            if (!l.get(i).isEmpty()) pleines.add(i);
        }
        if (pleines.isEmpty()) return "vide";
        // k is the first filled slot, so every slot before it is empty.
        int k = pleines.get(0);
        joueur.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, l.get(k).copy());
        var n = NonNullList.withSize(CASES, ItemStack.EMPTY);
        int w = 0;
        // Visits the slots after k in order, wrapping around, and packs the filled ones from slot
        // 0. With [empty, A, empty, B], A goes to the hand and the list becomes [B, empty, empty,
        // empty].
        for (int q = 1; q <= CASES; q++) {
            ItemStack c = l.get((k + q) % CASES);
            if (q < CASES && !c.isEmpty()) n.set(w++, c);
            // q == CASES retombe sur la case k, déjà passée en main.
        }
        ecrire(joueur, n);
        return "pris";
    }

    /** Paquet client→serveur : déclenche l'échange. */
    public record Paquet() implements CustomPacketPayload {

        public static final Type<Paquet> TYPE = new Type<>(HoleMod.id("hole_porte_materiel"));
        /**
         * A unit codec writes no bytes; each decode yields the same empty record.
         */
        public static final StreamCodec<ByteBuf, Paquet> CODEC = StreamCodec.unit(new Paquet());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void recu(Paquet p, IPayloadContext ctx) {
            // Defers the work to the main server thread, because it changes the inventory and the
            // harness.
            ctx.enqueueWork(() -> {
                // Ignores senders that are not server players, are dead, or are spectators.
                if (!(ctx.player() instanceof ServerPlayer sp) || !sp.isAlive()
                        || sp.isSpectator()) return;
                String r = echanger(sp);
                // "sans", "refuse", "plein" and "vide" show a translated message above the hotbar
                // (true = overlay). Storing and taking play a chain sound instead, pitched 1.3 for
                // taking and 1.0 for storing; the null player lets the sender hear it too.
                if (!"range".equals(r) && !"pris".equals(r)) {
                    sp.displayClientMessage(Component.translatable(
                            "message.fentetia_hole.porte_materiel." + r), true);
                } else {
                    sp.level().playSound(null, sp.blockPosition(),
                            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_CHAIN.value(),
                            net.minecraft.sounds.SoundSource.PLAYERS, 0.6f,
                            "pris".equals(r) ? 1.3f : 1.0f);
                }
            });
        }
    }
}

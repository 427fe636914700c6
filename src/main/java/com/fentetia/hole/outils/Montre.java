package com.fentetia.hole.outils;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.MalRemontee;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Montre à gousset : raconte la strate où tu es, la profondeur, et la mal remontée. */
public class Montre extends ObjetAide {
    /** Seuil de mal de remontée à partir duquel la montre alerte. */
    public static final double ALERTE = 2.0;

    public Montre(Properties p) { super(p); }

    /** Numéro de la strate du monde, -1 si c'est une autre dimension. */
    public static int strate(Level monde) {
        // Checks stop at the first match, so the order matters only if a level passes more than
        // one test.
        if (Strates.estS0(monde)) return 0; if (Strates.estS1(monde)) return 1;
        if (Strates.estS2(monde)) return 2; if (Strates.estS3(monde)) return 3;
        if (Strates.estS4(monde)) return 4; if (Strates.estS5(monde)) return 5;
        if (Strates.estS6(monde)) return 6; if (Strates.estS7(monde)) return 7;
        if (Strates.estS8(monde)) return 8; if (Strates.estS12(monde)) return 12;
        if (Strates.estS13(monde)) return 13; if (Strates.estS14(monde)) return 14;
        if (Strates.estS11(monde)) return 11; if (Strates.estS10(monde)) return 10;
        if (Strates.estS9(monde)) return 9;
        return -1;
    }

    public static Component ligne(ServerPlayer joueur) {
        int strate = strate(joueur.level());
        double montee = MalRemontee.monteeRessentie(joueur);
        // The key suffix is the strate number, or -1 for any other dimension.
        Component nom = Component.translatable("message.fentetia_hole.montre.strate" + Math.max(-1, strate));
        // Vert sous 1, or sous 2, rouge au-delà.
        ChatFormatting couleur = montee >= ALERTE ? ChatFormatting.RED
                : montee >= 1 ? ChatFormatting.GOLD : ChatFormatting.GREEN;
        // The shown value is capped at 99.
        return Component.translatable("message.fentetia_hole.montre", nom, joueur.getBlockY(),
                Component.literal(String.format(Locale.ROOT, "%.1f", Math.min(montee, 99))).withStyle(couleur),
                Component.literal(String.format(Locale.ROOT, "%.0f", 3.0)))
                .withStyle(ChatFormatting.GRAY);
    }

    @Override
    public void inventoryTick(ItemStack s, Level monde, Entity porteur, int slot, boolean enMain) {
        // This runs on the server only, once every 10 ticks.
        if (monde.isClientSide || !(porteur instanceof ServerPlayer joueur) || porteur.tickCount % 10 != 0)
            return;
        if (!enMain && joueur.getOffhandItem() != s) return; // seulement tenue en main
        // The alert sound needs strate 1 or more, so a red reading in S0 or another dimension
        // stays silent.
        joueur.displayClientMessage(ligne(joueur), true); // actionbar rafraîchi au rythme de la montre
        // Alerte sonore au-delà du seuil, audible par les joueurs proches.
        if (strate(monde) >= 1 && MalRemontee.monteeRessentie(joueur) >= ALERTE)
            monde.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                    SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.5f, 1.8f);
    }
}

package com.fentetia.astrede;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

// Le Sac de dés : 10 emplacements réels en item component, ouverts par un menu quand on l'utilise.
public class SacDeDesItem extends Item {
    /**
     * SacDeDesMenu and SacDeDesEcran also size their layout from this count.
     */
    public final static int PLACES = 10;

    // Le contenu du sac, piles vides comprises.
    public final static Codec<List<ItemStack>> CODEC = ItemStack.OPTIONAL_CODEC.listOf();
    public final static StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> FLUX =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());

    public SacDeDesItem(Properties proprietes) {
        // A bag never stacks, so writing the component on the stack in hand affects only that one
        // bag.
        super(proprietes.stacksTo(1));
    }

    // Les 10 trous TOUJOURS présents : un emplacement vide est un item vide, jamais une place absente
    // (l'index du SLOT doit rester l'index du trou).
    public static List<ItemStack> lire(ItemStack sac) {
        List<ItemStack> brut = sac.get(MatiereDe.CONTENU.get());
        List<ItemStack> dix = new ArrayList<>(PLACES);
        for (int i = 0; i < PLACES; i++) {
            // Entries are copies, so editing the list never touches the component. Anything beyond
            // 10 entries is ignored.
            dix.add(brut != null && i < brut.size() ? brut.get(i).copy() : ItemStack.EMPTY);
        }
        return dix;
    }

    public static void ecrire(ItemStack sac, List<ItemStack> des) {
        List<ItemStack> dix = new ArrayList<>(PLACES);
        for (int i = 0; i < PLACES; i++) {
            // The list is padded or cut to exactly 10 entries. Non-empty stacks are copied, so the
            // caller's stacks can be changed afterwards.
            ItemStack un = i < des.size() ? des.get(i) : ItemStack.EMPTY;
            dix.add(un.isEmpty() ? ItemStack.EMPTY : un.copy());
        }
        sac.set(MatiereDe.CONTENU.get(), dix);
    }

    // La matière des 10 dés dans l'ORDRE des trous, séparées par '|'. null : ce n'est pas un sac de dés.
    public static String paquet(ItemStack pile) {
        if (!(pile.getItem() instanceof SacDeDesItem)) {
            return null;
        }
        List<ItemStack> des = SacDeDesItem.lire(pile);
        StringBuilder texte = new StringBuilder();
        // There are always 10 entries, so 9 separators even when holes are empty. A reader can
        // split on '|' and get the hole index.
        for (int i = 0; i < PLACES; i++) {
            if (i > 0) {
                texte.append('|');
            }
            texte.append(MatiereDe.lire(des.get(i)));
        }
        return texte.toString();
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("item.fentetia.sac_de_des.usage"));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        if (!niveau.isClientSide) {
            // Only the server opens the menu. The extra boolean says whether the bag is in the
            // main hand, and the client-side constructor must read it.
            joueur.openMenu(
                    new SimpleMenuProvider((id, inventaire, qui) -> new SacDeDesMenu(id, inventaire, main),
                            Component.translatable("item.fentetia.sac_de_des")),
                    buf -> buf.writeBoolean(main == InteractionHand.MAIN_HAND));
        }
        return InteractionResultHolder.sidedSuccess(joueur.getItemInHand(main), niveau.isClientSide());
    }
}

package com.fentetia.hole.details;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ShulkerBoxBlock;

/**
 * Le sac à dos : on peut l'ÉQUIPER (emplacement poitrine) ou l'UTILISER pour
 * ouvrir ses 27 cases.
 * Interdits : sacs, boîtes de shulker, bundles.
 * Le contenu est stocké dans la pile elle-même (composant CONTAINER).
 */
public class SacADos extends Item implements Equipable {

    /**
     * This matches the 27 container slots of the vanilla 3-row chest menu.
     */
    public static final int CASES = 9 * 3;

    public SacADos(Properties props) {
        // The contents live on the stack, so two bags in one stack would share a single inventory.
        super(props.stacksTo(1));
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.CHEST;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // shift-clic : enfile le sac
        if (joueur.isSecondaryUseActive()) {
            // Sneak-use equips the bag in the chest slot instead of opening it.
            return ((Equipable) this).swapWithEquipmentSlot(this, niveau, joueur, main);
        }
        if (joueur instanceof ServerPlayer sp) {
            // emprunte le menu coffre vanilla de 3 lignes
            int fente = main == InteractionHand.OFF_HAND ? 40 : joueur.getInventory().selected;
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, j) -> new Menu(id, inv, pile, fente), pile.getHoverName()));
            niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                    SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.8f, 1.1f);
        }
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide());
    }

    /** Le sac accepte tout sauf les contenants de contenants. */
    public static boolean rangeable(ItemStack pile) {
        // Nested containers are refused: other backpacks, shulker boxes and bundles.
        return !(pile.getItem() instanceof SacADos)
                && !(pile.getItem() instanceof BlockItem bi && bi.getBlock() instanceof ShulkerBoxBlock)
                && !pile.is(Items.BUNDLE);
    }

    /** Lecture (copie) du contenu. */
    public static NonNullList<ItemStack> contenu(ItemStack sac) {
        // The result always has 27 entries. A bag without the component reads as all empty.
        NonNullList<ItemStack> cases = NonNullList.withSize(CASES, ItemStack.EMPTY);
        sac.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(cases);
        return cases;
    }

    /** Ecriture du contenu. */
    public static void ranger(ItemStack sac, List<ItemStack> cases) {
        sac.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(cases));
    }

    /** « sac : n/27 » au survol. */
    @Override
    public void appendHoverText(ItemStack pile, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        // This counts occupied slots, not items. For example, two stacks of 64 show "2/27".
        int n = 0;
        for (ItemStack s : contenu(pile)) {
            if (!s.isEmpty()) n++;
        }
        lignes.add(Component.translatable("tooltip.fentetia_hole.hole_sac_a_dos", n, CASES)
                .withStyle(ChatFormatting.GRAY));
    }

    /** Le coffre du sac : grille 9x3 branchée directement sur la pile.
     *  Se ferme dès que le sac n'est plus à l'emplacement d'origine. */
    public static final class Menu extends ChestMenu {
        private final ItemStack sac;
        private final int fente; // 0..8 hotbar, 40 = main secondaire
        private final Player joueur;

        Menu(int id, Inventory inv, ItemStack sac, int fente) {
            this(id, inv, sac, fente, new SimpleContainer(CASES));
        }

        private Menu(int id, Inventory inv, ItemStack sac, int fente, SimpleContainer conteneur) {
            // ChestMenu slots are 0 to 26 for the bag, 27 to 53 for the player's main inventory
            // and 54 to 62 for the hotbar.
            super(MenuType.GENERIC_9x3, id, inv, conteneur, 3);
            this.sac = sac;
            this.fente = fente;
            this.joueur = inv.player;
            // Contents are loaded before the listener is attached, so loading doesn't write back
            // into the stack.
            NonNullList<ItemStack> cases = SacADos.contenu(sac);
            for (int i = 0; i < CASES; i++) {
                conteneur.setItem(i, cases.get(i));
            }
            // Every container change is written back into the stack.
            conteneur.addListener(c -> enregistrer());
        }

        /** Slot du menu occupé par le sac (hotbar : 54..62) ou -1 si main secondaire. */
        private int caseDuSac() {
            // For example, hotbar slot 2 maps to menu slot 56. The offhand has no slot in
            // ChestMenu, so there is nothing to lock.
            return fente == 40 ? -1 : 54 + fente;
        }

        private void enregistrer() {
            NonNullList<ItemStack> cases = NonNullList.withSize(CASES, ItemStack.EMPTY);
            for (int i = 0; i < CASES; i++) {
                // Copies are stored so the component never holds the live menu stacks.
                cases.set(i, getContainer().getItem(i).copy());
            }
            SacADos.ranger(sac, cases);
        }

        @Override
        public void clicked(int slot, int bouton, ClickType type, Player joueur) {
            // le sac ne bouge pas, sous aucun mode
            int caseSac = caseDuSac();
            // The slot >= 0 check keeps clicks outside the window (negative indices) from
            // matching.
            if (slot >= 0 && slot == caseSac) {
                return;
            }
            // échange par touche : ni depuis la fente du sac, ni un interdit vers le sac
            if (type == ClickType.SWAP
                    && (bouton == fente || slot >= 0 && slot < CASES
                        && !SacADos.rangeable(joueur.getInventory().getItem(bouton)))) {
                return;
            }
            // rien d'interdit ne rentre en le déposant
            if (slot >= 0 && slot < CASES && !SacADos.rangeable(getCarried())) {
                return;
            }
            // déplacement rapide depuis l'inventaire : refuse les interdits
            if (type == ClickType.QUICK_MOVE && slot >= CASES && slot < slots.size()) {
                Slot source = slots.get(slot);
                if (!SacADos.rangeable(source.getItem())) {
                    return;
                }
            }
            super.clicked(slot, bouton, type, joueur);
            // The contents are also saved after every click, not only on container changes.
            enregistrer();
        }

        @Override
        public boolean stillValid(Player joueur) {
            ItemStack courant = fente == 40 ? joueur.getOffhandItem() : joueur.getInventory().getItem(fente);
            // This compares identity, so it fails if the bag is moved, replaced or swapped away.
            return courant == sac && !joueur.isRemoved();
        }

        @Override
        public void removed(Player joueur) {
            // The contents are saved before super.removed handles the carried stack.
            enregistrer();
            super.removed(joueur);
        }
    }
}

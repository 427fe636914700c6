package com.fentetia.hole.escalade;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Équipe l'objet tenu à un emplacement : soit il est monté sur le support déjà porté, soit il prend la place de ce
 * qui y est porté (si l'emplacement est vide ou si l'objet porté peut en sortir seul).
 */
final class Equiper {

	private Equiper() {}

	/** Compteur d'équipements effectués. */
	static int mis = 0;

	/**
	 * @param support   l'objet porté accepte-t-il qu'on y monte le matériel tenu ?
	 * @param monteSur  ce que le joueur récupère quand on monte sur le support
	 * @param monter    support × matériel → support chargé
	 * @param seul      l'objet porté peut-il être remplacé ?
	 * @param cle       clef de traduction
	 */
	static InteractionResultHolder<ItemStack> clic(Level niveau, Player joueur, InteractionHand main,
		EquipmentSlot emplacement, Predicate<ItemStack> support, Function<ItemStack, ItemStack> monteSur,
		BiFunction<ItemStack, ItemStack, ItemStack> monter, Predicate<ItemStack> seul, String cle) {
		final ItemStack tenu = joueur.getItemInHand(main);
		final ItemStack porte = joueur.getItemBySlot(emplacement);
		final ItemStack rendu;
		final ItemStack nouveau;
		final String msg;
		// The support test comes first. A worn item that is both a support and replaceable is
		// mounted onto, not swapped out.
		if (support.test(porte)) { rendu = monteSur.apply(porte); nouveau = monter.apply(porte, tenu); msg = cle + ".monte"; }
		else if (porte.isEmpty() || seul.test(porte)) { rendu = porte.copy(); nouveau = tenu.copyWithCount(1); msg = cle + ".porte"; }
		else { joueur.displayClientMessage(Component.translatable("message.fentetia_hole." + cle + ".impossible"), true); return InteractionResultHolder.fail(tenu); }
		// The client reports success without touching slots. Only the server changes equipment,
		// plays the sound and counts.
		if (niveau.isClientSide) return InteractionResultHolder.success(tenu);
		joueur.setItemSlot(emplacement, nouveau);
		mis++;
		niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(), SoundEvents.ARMOR_EQUIP_LEATHER, SoundSource.PLAYERS, 1f, 1f);
		joueur.displayClientMessage(Component.translatable("message.fentetia_hole." + msg, nouveau.getHoverName()), true);
		// One unit of the held stack is consumed. If it was the last one, the hand receives the
		// item taken back directly. Otherwise the hand keeps the rest.
		ItemStack reste = tenu.copy();
		reste.shrink(1);
		if (reste.isEmpty()) return InteractionResultHolder.success(rendu);
		// The item taken back goes to the inventory, or is dropped at the player's feet when the
		// inventory is full. An empty one is skipped.
		if (!rendu.isEmpty() && !joueur.getInventory().add(rendu)) joueur.drop(rendu, false);
		return InteractionResultHolder.success(reste);
	}
}

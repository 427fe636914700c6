/*
 * Implements a climbing item that, on a server-side right-click, tries three repair targets in
 * turn and stops at the first that works: a damaged CordeAlpiniste in the other hand, then the
 * most damaged one among the player's Encordement segments, then (rank 2 and up) a bridge through
 * ActionsPont. The amount repaired comes from Levage.KIT_REND indexed by rang. A successful use
 * plays a sound, shows a message keyed by the returned target string, triggers the "epissure"
 * success and costs the kit one durability point.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.outils.CordeAlpiniste;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Kit d'épissure. Clic droit = réparer, dans l'ordre : la corde tenue dans l'autre main, la pire corde
 * engagée dans le système d'encordement, puis — à partir du rang 2 — un pont devant le joueur. Chaque usage
 * abîme le kit d'un point.
 */
public class KitEpissure extends ObjetEscalade {
	/**
	 * Static counters shared by every kit, counting rope repairs and bridge repairs; nothing here
	 * resets them.
	 */
	public static int epissures;
	public static int ponts;

	public KitEpissure(Item.Properties props, int rang) {
		super(props, rang);
	}

	@Override
	public String famille() {
		return "hole_kit_epissure";
	}

	/**
	 * Accepts only a damaged CordeAlpiniste that is not a statique ObjetCorde, so a use never
	 * spends durability on an undamaged rope.
	 */
	public static boolean reparable(ItemStack stack) {
		return stack.getItem() instanceof CordeAlpiniste
				&& (!(stack.getItem() instanceof ObjetCorde objet) || !objet.statique) && stack.isDamaged();
	}

	/**
	 * Répare d'abord la corde tenue en main, puis, à défaut, la pire corde engagée dans le système d'encordement,
	 * puis un pont (rang 2 et plus). Renvoie la cible réparée, ou "rien".
	 */
	public String reparer(ServerLevel level, Player player, ItemStack kit, ItemStack autre) {
		// rang must be a valid index into KIT_REND.
		int reparation = Levage.KIT_REND[rang];
		if (reparable(autre)) {
			// Clamped at zero: damage 3 with reparation 5 gives 0, not -2.
			autre.setDamageValue(Math.max(0, autre.getDamageValue() - reparation));
			epissures++;
			return "main";
		}
		if (player instanceof ServerPlayer serverPlayer) {
			Encordement.Segment pire = null;
			// Keeps the segment with strictly higher damage, so on a tie the first segment found
			// stays the choice.
			for (Encordement.Segment segment : Encordement.segments(serverPlayer.getServer(), serverPlayer.getUUID())) {
				if (reparable(segment.corde) && (pire == null || segment.corde.getDamageValue() > pire.corde.getDamageValue())) {
					pire = segment;
				}
			}
			if (pire != null) {
				pire.corde.setDamageValue(Math.max(0, pire.corde.getDamageValue() - reparation));
				// Marks the shared encordement data dirty so the changed rope stack is saved.
				Encordement.donnees(serverPlayer.getServer()).setDirty();
				epissures++;
				return "cordee";
			}
		}
		// Reached only when no rope could be repaired.
		if (rang >= 2 && ActionsPont.reparer(level, player)) {
			ponts++;
			return "pont";
		}
		return "rien";
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
		ItemStack kit = player.getItemInHand(main);
		if (level instanceof ServerLevel serverLevel) {
			// Picks whichever hand is not holding the kit.
			ItemStack autre = player.getItemInHand(main == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
			String r = reparer(serverLevel, player, kit, autre);
			// A failed use leaves the kit undamaged.
			if (r.equals("rien")) {
				player.displayClientMessage(Component.translatable("message.fentetia_hole.epissure.rien"), true);
				return InteractionResultHolder.fail(kit);
			}
			level.playSound(null, player.getX(), player.getY(), player.getZ(),
					r.equals("pont") ? SoundEvents.LEASH_KNOT_PLACE : SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.0F, 1.1F);
			player.displayClientMessage(Component.translatable("message.fentetia_hole.epissure." + r), true);
			if (player instanceof ServerPlayer serverPlayer) {
				Succes.declencher(serverPlayer, "epissure");
			}
			kit.hurtAndBreak(1, player, LivingEntity.getSlotForHand(main));
			return InteractionResultHolder.consume(kit);
		}
		// The client reports success without repairing; the server side does the work.
		return InteractionResultHolder.success(kit);
	}

	@Override
	protected void plus(ItemStack stack, List<Component> tooltip) {
		tooltip.add(Component.translatable("tooltip.fentetia_hole.epissure.chiffres", Levage.KIT_REND[rang],
				stack.getMaxDamage() - stack.getDamageValue()).withStyle(ChatFormatting.DARK_GRAY));
	}
}

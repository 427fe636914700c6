package com.fentetia.hole.client;

import com.fentetia.hole.atelier.Atelier;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.faune.puits.ObjetsPuits;

import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Liens client des {@link Poses} aux items. Les extensions d'item
 * client sont enregistrées ici, dans une classe dont la cible est
 * {@code Dist.CLIENT} : elle ne se charge qu'en client.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class PosesClient {

	private PosesClient() {
	}

	/**
	 * L'extension qui sert une pose donnée à l'animation de bras.
	 */
	static IClientItemExtensions pose(Supplier<HumanoidModel.ArmPose> p) {
		// getValue runs on each getArmPose call, not at registration; the pose ignores entity,
		// hand and stack.
		return new IClientItemExtensions() {
			@Override
			public HumanoidModel.ArmPose getArmPose(LivingEntity e, InteractionHand h, ItemStack s) {
				return p.get();
			}
		};
	}

	/**
	 * Every item here gets its pose whether used or not; only voile checks use, inside the pose
	 * itself.
	 */
	@SubscribeEvent
	public static void extensions(RegisterClientExtensionsEvent e) {
		// Voile tenu entre les bras.
		e.registerItem(pose(Poses.VOILE::getValue), new Item[]{ObjetsPuits.VOILE.get()});
		// Visée du grappin
		e.registerItem(pose(Poses.VISEE::getValue), new Item[]{Cordes.GRAPPIN.get()});
		// Maintien de la ficelle du ballon.
		e.registerItem(pose(Poses.FICELLE::getValue), new Item[]{Atelier.BALLON.get()});
		// Port du rouleau d'échelle de soie.
		e.registerItem(pose(Poses.ROULEAU::getValue), new Item[]{Atelier.ECHELLE_SOIE.get()});
	}
}

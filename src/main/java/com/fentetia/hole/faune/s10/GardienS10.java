package com.fentetia.hole.faune.s10;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.faune.s9.ButinS9;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.succes.EvenementsS9;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Le GARDIEN DE LA MOELLE : enregistre le boss, son crachat, ses sons et son
 * butin (chitine, mandibule, noyau de moelle, élixir d'ossature, faux).
 */
public final class GardienS10 {

	/**
	 * Holder class for registrations only; it is never instantiated.
	 */
	private GardienS10() {
	}

	/** Force le chargement de la classe, et donc les enregistrements qu'elle contient. */
	public static void charger() {
	}

	/**
	 * Hitbox is 3.5 wide by 5.5 tall with eyes at 4.8. The tracking range is in chunks, so clients
	 * see it from 12 chunks away.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<GardienMoelle>> GARDIEN =
			FentetiaHole.ENTITES.register("hole_gardien_moelle", () -> EntityType.Builder
					.<GardienMoelle>of(GardienMoelle::new, MobCategory.MONSTER)
					.sized(3.5f, 5.5f).eyeHeight(4.8f).fireImmune().clientTrackingRange(12)
					.build("hole_gardien_moelle"));

	/** Œuf d'apparition du gardien. */
	public static final DeferredItem<DeferredSpawnEggItem> OEUF_GARDIEN =
			FentetiaHole.OBJETS.register("hole_gardien_moelle_spawn_egg",
					() -> new DeferredSpawnEggItem(GARDIEN, 0x7A2418, 0xF0B030, new Item.Properties()));

	/** Le CRACHAT DE MOELLE : projectile du gardien. */
	public static final DeferredHolder<EntityType<?>, EntityType<CrachatMoelle>> CRACHAT =
			FentetiaHole.ENTITES.register("hole_crachat_moelle", () -> EntityType.Builder
					.<CrachatMoelle>of(CrachatMoelle::new, MobCategory.MISC)
					.sized(0.5f, 0.5f).clientTrackingRange(6).updateInterval(5)
					.build("hole_crachat_moelle"));

	// --- Sons ---
	public static final DeferredHolder<SoundEvent, SoundEvent> CRI = son("entity.hole_gardien_moelle.ambient");
	public static final DeferredHolder<SoundEvent, SoundEvent> BLESSE = son("entity.hole_gardien_moelle.hurt");
	public static final DeferredHolder<SoundEvent, SoundEvent> MORT = son("entity.hole_gardien_moelle.death");
	public static final DeferredHolder<SoundEvent, SoundEvent> CRACHE = son("entity.hole_gardien_moelle.spit");
	public static final DeferredHolder<SoundEvent, SoundEvent> DEROULE = son("entity.hole_gardien_moelle.uncoil");
	public static final DeferredHolder<SoundEvent, SoundEvent> ASPIRE = son("entity.hole_gardien_moelle.drain");
	public static final DeferredHolder<SoundEvent, SoundEvent> RUGIT = son("entity.hole_gardien_moelle.roar");

	/**
	 * The same string is both the registry name and the sound location under "fentetia_hole", so it
	 * must match the key in the sounds definition file.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> son(String nom) {
		return FentetiaHole.SONS.register(nom, () -> SoundEvent.createVariableRangeEvent(
				ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom)));
	}

	public static final DeferredItem<Item> CHITINE = FentetiaHole.OBJETS.registerSimpleItem(
			"hole_chitine_gardien", new Item.Properties().rarity(Rarity.UNCOMMON));
	public static final DeferredItem<Item> MANDIBULE = FentetiaHole.OBJETS.registerSimpleItem(
			"hole_mandibule_gardien", new Item.Properties().rarity(Rarity.RARE));

	/** Le NOYAU DE MOELLE : serre fractures + os fragiles, ossature 30 min, régénération 10 s. */
	public static final DeferredItem<Noyau> NOYAU = FentetiaHole.OBJETS.registerItem(
			"hole_noyau_moelle", Noyau::new,
			new Item.Properties().rarity(Rarity.EPIC).fireResistant().stacksTo(16));

	/** L'ÉLIXIR D'OSSATURE : ossature 10 min + retire fracture ET os fragiles ; PAS de régénération. */
	public static final DeferredItem<Item> ELIXIR = FentetiaHole.OBJETS.register(
			"hole_elixir_ossature",
			() -> new ButinS9Remede(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)
					.food(new FoodProperties.Builder()
							.nutrition(1).saturationModifier(0.2f).alwaysEdible()
							.usingConvertsTo(Items.GLASS_BOTTLE)
							.effect(() -> new MobEffectInstance(Strate10.OSSATURE, 12_000, 0), 1.0f)
							.build())));

	/** Le FAUX de mandibule : épée du gardien. */
	public static final DeferredItem<Faux> FAUX = FentetiaHole.OBJETS.register(
			"hole_faux_mandibule",
			() -> new Faux(new Item.Properties().rarity(Rarity.EPIC).fireResistant()
					.attributes(SwordItem.createAttributes(
							Tiers.DIAMOND, 5, -2.8f))));

	/** Durée du bénéfice du noyau : ~30 minutes. */
	public static final int OSSATURE_NOYAU = 36_000;

	/** Remède qui retire fracture et os fragiles. */
	static final class ButinS9Remede extends ButinS9.Remede {
		ButinS9Remede(Item.Properties props) {
			// Drinking removes both of these effects.
			super(props, true, List.of(Strate10.FRACTURE, Strate10.OS_FRAGILES));
		}
	}

	/**
	 * LE NOYAU DE MOELLE : loot du gardien. À l'usage, serre fractures + os
	 * fragiles et donne l'ossature 30 min ; rechargement de 5 s.
	 */
	public static final class Noyau extends Item {
		public Noyau(Item.Properties props) {
			super(props);
		}

		@Override
		public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.getItemInHand(hand);
			// Only the server applies effects, fires the event and uses up the item, so this
			// happens once rather than on each side.
			if (!level.isClientSide) {
				serrer(player);
				EvenementsS9.pour(player, "noyau_moelle");
				stack.consume(1, player);
			}
			// The cooldown is set on both sides so the client greys out the item at once. 100
			// ticks is 5 seconds.
			player.getCooldowns().addCooldown(this, 100);
			// The client gets SUCCESS and swings the arm; the server gets CONSUME.
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}
	}

	/** Le réparateur : retire fracture + os fragiles, ossature 30 min, régénération II 10 s. */
	public static void serrer(LivingEntity etre) {
		// Both effects are removed before the buffs are added, so the cure does not depend on
		// whether the entity already had ossature.
		etre.removeEffect(Strate10.FRACTURE);
		etre.removeEffect(Strate10.OS_FRAGILES);
		etre.addEffect(new MobEffectInstance(Strate10.OSSATURE, OSSATURE_NOYAU, 0));
		// Amplifier 1 is Regeneration II; 200 ticks is 10 seconds.
		etre.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
		// A null player means everyone nearby hears it, including the user.
		etre.level().playSound(null, etre.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
				SoundSource.PLAYERS, 1.2f, 0.6f);
		if (etre instanceof Player joueur) {
			// true sends it to the action bar instead of the chat.
			joueur.displayClientMessage(Component.translatable("message.fentetia_hole.gardien.noyau"), true);
		}
	}

	/**
	 * LE FAUX DE MANDIBULE : soigne le porteur à chaque coup et fracture
	 * parfois la cible.
	 */
	public static final class Faux extends SwordItem {
		public Faux(Item.Properties props) {
			super(Tiers.DIAMOND, props);
		}

		@Override
		public boolean hurtEnemy(ItemStack stack, LivingEntity cible, LivingEntity attaquant) {
			// The parent runs first so the normal hit behaviour still applies, and its result is
			// returned unchanged.
			boolean touche = super.hurtEnemy(stack, cible, attaquant);
			// Healing and fracture run only on the server; the client would otherwise apply them a
			// second time.
			if (!attaquant.level().isClientSide) {
				// 1.5 health is three quarters of a heart.
				attaquant.heal(1.5f); // le porteur se soigne à chaque coup
				if (attaquant.getRandom().nextFloat() < 0.2f) { // 1 coup sur 5 fracture la cible
					OsFragiles.fracturer(cible);
					if (attaquant.level() instanceof ServerLevel sl) {
						// 8 crit particles at 60% of the target's height, spread 0.3 on each axis.
						sl.sendParticles(ParticleTypes.CRIT,
								cible.getX(), cible.getY(0.6), cible.getZ(), 8, 0.3, 0.3, 0.3, 0.1);
					}
				}
			}
			return touche;
		}
	}
}

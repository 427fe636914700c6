/*
 * Registers the keraunite ore, storage block, raw and ingot items, a tool tier with pickaxe, axe,
 * shovel, hoe and sword, and four armour pieces, and holds static counters shared by all callers.
 * charger() subscribes eclairNe once; after that, each lightning bolt newly added to a server
 * level (not loaded from disk) passes through eclairAutour. That method sets CHARGE on loaded ore
 * within RAYON blocks and schedules a block tick, and Minerai.tick clears CHARGE when it fires.
 * The ore's light level and its client sparks both read CHARGE. minerai() is a separate, stateless
 * test that decides from hashed cell coordinates whether a position lies in an ore cluster.
 */
package com.fentetia.hole.strate13;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.faune.s13.Fulgurophide;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Keraunite de la strate 13 : minerai rechargé par la foudre, bloc, lingot, outils, épée et
 * armure. Chaque éclair qui apparaît charge les minerais proches pour une durée limitée.
 */
public final class EquipementS13 {
	/**
	 * Holder of static members only; never instantiated.
	 */
	private EquipementS13() {
	}

	/**
	 * Tool tier's block tag: blocks in it drop nothing when mined with keraunite tools.
	 */
	public static final TagKey<Block> INCORRECT = TagKey.create(Registries.BLOCK, HoleMod.id("incorrect_for_keraunite_tool"));
	public static final TagKey<Block> REQUIERT = TagKey.create(Registries.BLOCK, HoleMod.id("needs_virescite_tool"));

	/** Rayon de recharge des minerais autour d'un éclair. */
	public static final int RAYON = 5;
	/** Durée de charge en ticks, plus un tirage jusqu'à {@link #DUREE_ALEA}. */
	public static final int DUREE = 3600;
	/**
	 * Exclusive bound of nextInt, so a charge lasts 3600 to 4799 ticks.
	 */
	public static final int DUREE_ALEA = 1200;
	public static final float CREPITE = 1.0f;

	/** Minerais chargés par la foudre (total). */
	public static int charges;
	/** Éclairs traités. */
	public static int eclairs;
	/** Coups crépitants de l'épée sous la pluie. */
	public static int crepitements;

	/** État chargé du minerai. */
	public static final BooleanProperty CHARGE = BooleanProperty.create("charge");

	/** Le minerai de keraunite : lueur et étincelles plus vives quand il est chargé. */
	public static class Minerai extends Block {
		public Minerai(final Properties p) {
			super(p);
			// New or placed ore starts uncharged; only eclairAutour sets CHARGE.
			registerDefaultState(stateDefinition.any().setValue(CHARGE, false));
		}

		@Override
		protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> b) {
			b.add(CHARGE);
		}

		/** La décharge de la minuterie planifiée : le bloc retombe au repos. */
		@Override
		protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos,
				final RandomSource random) {
			// Guarded so a tick reaching an already uncharged block does nothing; flag 3 notifies
			// neighbours and clients, so the lower light level is updated as well.
			if (state.getValue(CHARGE)) {
				level.setBlock(pos, state.setValue(CHARGE, false), 3);
			}
		}

		/**
		 * Étincelles sur les faces non pleines, plus fréquentes et plus nombreuses quand le
		 * bloc est chargé ; crépitement occasionnel.
		 */
		@Override
		public void animateTick(final BlockState state, final Level level, final BlockPos pos,
				final RandomSource random) {
			final boolean charge = state.getValue(CHARGE);
			// Charged ore sparks on half the animation ticks, resting ore on one in six.
			if (random.nextInt(charge ? 2 : 6) != 0) {
				return;
			}
			// Each spark picks its own random face, so a charged block can emit up to three sparks
			// from different sides.
			final int gerbes = charge ? 3 : 1;
			for (int i = 0; i < gerbes; i++) {
				// L'étincelle part de la face tirée, avec une dérive sur les axes latéraux.
				final Direction side = Direction.getRandom(random);
				final BlockPos face = pos.relative(side);
				// Faces covered by a full opaque block are skipped with no retry, so fewer sparks
				// than planned can appear.
				if (level.getBlockState(face).isSolidRender(level, face)) {
					continue;
				}
				// For side UP: stepY is 1, so py is y + 1.05, just above the top face; stepX and
				// stepZ are 0, so px and pz each drift by up to half a block around the centre.
				final double px = pos.getX() + 0.5 + side.getStepX() * 0.55
						+ (side.getStepX() == 0 ? random.nextDouble() - 0.5 : 0);
				final double py = pos.getY() + 0.5 + side.getStepY() * 0.55
						+ (side.getStepY() == 0 ? random.nextDouble() - 0.5 : 0);
				final double pz = pos.getZ() + 0.5 + side.getStepZ() * 0.55
						+ (side.getStepZ() == 0 ? random.nextDouble() - 0.5 : 0);
				// Each spark moves outward along its face normal at 0.05 per tick.
				level.addParticle(ParticleTypes.ELECTRIC_SPARK, px, py, pz,
						side.getStepX() * 0.05, side.getStepY() * 0.05, side.getStepZ() * 0.05);
			}
			// Crackle chance per emitting tick is 1 in 10 when charged and 1 in 50 at rest, and
			// the sound is louder when charged.
			if (random.nextInt(charge ? 10 : 50) == 0) {
				level.playLocalSound(pos, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS,
						charge ? 0.5f : 0.2f, 1.6f + random.nextFloat() * 0.4f, false);
			}
		}
	}

	/** Minerai : lueur 10 chargé, 4 au repos. */
	public static final DeferredBlock<Minerai> MINERAI = FentetiaHole.BLOCS.register("hole_minerai_keraunite",
			() -> new Minerai(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_PURPLE)
					.instrument(NoteBlockInstrument.BASEDRUM)
					.requiresCorrectToolForDrops()
					.strength(10.5f, 9.0f)
					.sound(SoundType.AMETHYST)
					.lightLevel(s -> s.getValue(CHARGE) ? 10 : 4)));

	/**
	 * Storage block with a constant light level of 6, independent of any state.
	 */
	public static final DeferredBlock<Block> BLOC = FentetiaHole.BLOCS.register("hole_bloc_keraunite",
			() -> new Block(BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_PURPLE)
					.requiresCorrectToolForDrops()
					.strength(6.0f, 9.0f)
					.sound(SoundType.METAL)
					.lightLevel(s -> 6)));

	/**
	 * Shares its registry name with the ore block and adds one grey italic tooltip line.
	 */
	public static final DeferredItem<BlockItem> O_MINERAI = FentetiaHole.OBJETS.register("hole_minerai_keraunite",
			() -> new BlockItem(MINERAI.get(), new Item.Properties()) {
				@Override
				public void appendHoverText(final ItemStack stack, final net.minecraft.world.item.Item.TooltipContext ctx,
						final List<Component> tip, final TooltipFlag flag) {
					tip.add(Component.translatable("tooltip.fentetia_hole.minerai_keraunite.2")
							.withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
				}
			});
	public static final DeferredItem<BlockItem> O_BLOC = FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);

	public static final DeferredItem<Item> BRUTE = FentetiaHole.OBJETS.registerSimpleItem("hole_keraunite_brute",
			new Item.Properties().fireResistant());
	public static final DeferredItem<Item> LINGOT = FentetiaHole.OBJETS.registerSimpleItem("hole_lingot_keraunite",
			new Item.Properties().fireResistant());

	/** Palier d'outil keraunite, réparé au lingot. */
	public static final Tier KERAUNITE = new Tier() {
		@Override
		public int getUses() {
			return 4500;
		}

		@Override
		public float getSpeed() {
			return 12.5f;
		}

		@Override
		public float getAttackDamageBonus() {
			return 7.5f;
		}

		@Override
		public TagKey<Block> getIncorrectBlocksForDrops() {
			// Blocks in INCORRECT drop nothing when broken with these tools.
			return INCORRECT;
		}

		@Override
		public int getEnchantmentValue() {
			return 24;
		}

		@Override
		public Ingredient getRepairIngredient() {
			// LINGOT.get() is read on each call, so the repair ingredient is only available once
			// the items are registered.
			return Ingredient.of(LINGOT.get());
		}
	};

	/** Vrai si l'entité est exposée à la pluie ({@link Fulgurophide#pluie}) ; {@code e} peut être null. */
	public static boolean mouille(final LivingEntity e) {
		// Null-safe; any rain check beyond that is delegated to Fulgurophide.pluie at the entity's
		// block position.
		return e != null && Fulgurophide.pluie(e.level(), e.blockPosition());
	}

	/** Épée : +1 dégât et crépitement quand le porteur est sous la pluie. */
	public static class Epee extends SwordItem {
		public Epee(final Tier tier, final Properties p) {
			super(tier, p);
		}

		@Override
		public float getAttackDamageBonus(final Entity target, final float dmg, final DamageSource src) {
			// The extra point applies only when the damage source's entity is a living entity
			// standing in rain, and it adds to the tier and attribute damage.
			return src.getEntity() instanceof LivingEntity e && mouille(e) ? 1.0f : 0.0f;
		}

		@Override
		public boolean hurtEnemy(final ItemStack stack, final LivingEntity target, final LivingEntity att) {
			// Effects and the counter run only on the server, and only when the attacker is wet,
			// giving 8 sparks spread around 60 % of the target's height.
			if (att.level() instanceof ServerLevel sl && mouille(att)) {
				crepitements++;
				sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY(0.6),
						target.getZ(), 8, 0.25, 0.30, 0.25, 0.08);
				sl.playSound(null, target.blockPosition(), SoundEvents.CAMPFIRE_CRACKLE,
						SoundSource.PLAYERS, 0.8f, 1.8f);
			}
			// Super still runs in every case, so durability handling is unchanged.
			return super.hurtEnemy(stack, target, att);
		}

		@Override
		public void appendHoverText(final ItemStack stack, final net.minecraft.world.item.Item.TooltipContext ctx,
				final List<Component> tip, final TooltipFlag flag) {
			tip.add(Component.translatable("tooltip.fentetia_hole.epee_keraunite").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
		}
	}

	/**
	 * createAttributes adds the tier's 7.5 damage bonus to the given value: pickaxe 8.5, axe 12.5,
	 * shovel 9, hoe 4.5, sword 10.5 attack damage modifier.
	 */
	public static final DeferredItem<PickaxeItem> PIOCHE = FentetiaHole.OBJETS.register("hole_pioche_keraunite",
			() -> new PickaxeItem(KERAUNITE, new Item.Properties().fireResistant()
					.attributes(PickaxeItem.createAttributes(KERAUNITE, 1.0f, -2.8f))));
	public static final DeferredItem<AxeItem> HACHE = FentetiaHole.OBJETS.register("hole_hache_keraunite",
			() -> new AxeItem(KERAUNITE, new Item.Properties().fireResistant()
					.attributes(AxeItem.createAttributes(KERAUNITE, 5.0f, -3.0f))));
	public static final DeferredItem<ShovelItem> PELLE = FentetiaHole.OBJETS.register("hole_pelle_keraunite",
			() -> new ShovelItem(KERAUNITE, new Item.Properties().fireResistant()
					.attributes(ShovelItem.createAttributes(KERAUNITE, 1.5f, -3.0f))));
	public static final DeferredItem<HoeItem> HOUE = FentetiaHole.OBJETS.register("hole_houe_keraunite",
			() -> new HoeItem(KERAUNITE, new Item.Properties().fireResistant()
					.attributes(HoeItem.createAttributes(KERAUNITE, -3.0f, 0.0f))));
	public static final DeferredItem<Epee> EPEE = FentetiaHole.OBJETS.register("hole_epee_keraunite",
			() -> new Epee(KERAUNITE, new Item.Properties().fireResistant()
					.attributes(SwordItem.createAttributes(KERAUNITE, 3, -2.4f))));

	public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU = Armures.materiau(
			"hole_keraunite",
			5, 10, 11, 5, 24, 6.5f, 0.2f, LINGOT);

	/** Pièce d'armure keraunite. */
	public static class Piece extends ArmorItem {
		public Piece(final ArmorItem.Type type, final Properties p) {
			// Always uses MATERIAU, so keraunite() recognises every piece built here.
			super(MATERIAU, type, p);
		}

		@Override
		public void appendHoverText(final ItemStack stack, final net.minecraft.world.item.Item.TooltipContext ctx,
				final List<Component> tip, final TooltipFlag flag) {
			tip.add(Component.translatable("tooltip.fentetia_hole.armure_keraunite").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
		}
	}

	private static DeferredItem<ArmorItem> piece(final String nom, final ArmorItem.Type type) {
		return FentetiaHole.OBJETS.register(nom,
				() -> new Piece(type, new Item.Properties().fireResistant().durability(type.getDurability(57))));
	}

	public static final DeferredItem<ArmorItem> CASQUE = piece("hole_casque_keraunite", ArmorItem.Type.HELMET);
	public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_keraunite", ArmorItem.Type.CHESTPLATE);
	public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_keraunite", ArmorItem.Type.LEGGINGS);
	public static final DeferredItem<ArmorItem> BOTTES = piece("hole_bottes_keraunite", ArmorItem.Type.BOOTS);

	/** Vrai si la pile est une pièce d'armure en matériau keraunite. */
	public static boolean keraunite(final ItemStack stack) {
		// Matches by material key, so any armour item using this material counts, not only Piece
		// instances.
		return !stack.isEmpty() && stack.getItem() instanceof ArmorItem ai
				&& ai.getMaterial().is(MATERIAU.getKey());
	}

	/**
	 * The four armour slots only; hands are not checked.
	 */
	static final EquipmentSlot[] ARMURE = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

	/**
	 * True only when all four armour slots hold keraunite armour; the first slot that fails
	 * returns false.
	 */
	public static boolean armureComplete(final LivingEntity e) {
		for (final EquipmentSlot s : ARMURE) {
			if (!keraunite(e.getItemBySlot(s))) {
				return false;
			}
		}
		return true;
	}

	public static final int CELLULE = 12;
	public static final double PRES = 10.0;

	/**
	 * Vrai si la position tombe dans un amas : une cellule de {@link #CELLULE} blocs sur trois
	 * (près) ou sur dix en porte un, ellipsoïde aplati autour d'un centre pseudo-aléatoire.
	 */
	public static boolean minerai(final int x, final int y, final int z, final boolean pres) {
		final int n = CELLULE;
		// floorDiv keeps negative coordinates in the right cell: x = -1 gives cell -1, not 0.
		final int cx = Math.floorDiv(x, n);
		final int cy = Math.floorDiv(y, n);
		final int cz = Math.floorDiv(z, n);
		// The hash lies in 0..65535; h % 3 == 0 keeps about a third of cells when pres is true, h
		// % 10 == 0 about a tenth otherwise.
		final int h = hache(cx * 7 + 309, cy * 13 + 305, cz * 5 + 319);
		if (pres ? h % 3 != 0 : h % 10 != 0) {
			return false;
		}
		// The hash divided by 65536 lies in [0, 1), so each centre coordinate sits 2 to 10 blocks
		// into its 12-block cell, away from cell edges.
		final double ox = cx * n + 2.0 + hache(cx, cy + 113, cz) / 65536.0 * (n - 4.0);
		final double oy = cy * n + 2.0 + hache(cx + 51, cy, cz) / 65536.0 * (n - 4.0);
		final double oz = cz * n + 2.0 + hache(cx, cy, cz + 41) / 65536.0 * (n - 4.0);
		final double dx = x + 0.5 - ox;
		// The vertical gap is scaled by 1.3, which flattens the cluster vertically.
		final double dy = (y + 0.5 - oy) * 1.3;
		final double dz = z + 0.5 - oz;
		// The squared-radius limit is 2.8 to 4.8 when pres is true, otherwise 2.2 to 4.2, jittered
		// per block. Example: dx = 1, dz = 1, raw dy = 0.5 gives 1 + 0.4225 + 1 = 2.4225, always
		// inside when pres is true, and otherwise inside only if the block's hash exceeds about
		// 7210.
		return dx * dx + dy * dy + dz * dz < (pres ? 2.8 : 2.2) + 2.0 * (hache(x, y, z) / 65536.0);
	}

	/** Hachage entier de position, ramené sur 16 bits. */
	static int hache(final int x, final int y, final int z) {
		// Int multiplications wrap on overflow; the shifts and multiply then mix the bits.
		int h = x * 739982445 + y * 695872825 + z * 461845907 + 1286459;
		h ^= h >>> 15;
		h *= -2048144789;
		h ^= h >>> 13;
		// >>> binds tighter than &, so this is (h >>> 8) & 0xffff, a value in 0..65535.
		return h >>> 8 & 0xffff;
	}

	/** Recharge les minerais autour d'un éclair qui vient d'apparaître (pas au chargement). */
	static void eclairNe(final EntityJoinLevelEvent event) {
		// Skips bolts loaded from disk so that reloading a chunk does not recharge ore, and
		// ignores client levels.
		if (event.getEntity() instanceof LightningBolt bolt && event.getLevel() instanceof ServerLevel sl
				&& !event.loadedFromDisk()) {
			eclairAutour(sl, bolt.position());
		}
	}

	/**
	 * Charge les minerais chargés dans la sphère de {@link #RAYON} autour de l'éclair et
	 * replanifie leur décharge ; renvoie le nombre de minerais touchés.
	 */
	public static int eclairAutour(final ServerLevel level, final Vec3 eclair) {
		// Counts every bolt processed, including bolts that charge no ore.
		eclairs++;
		final BlockPos origine = BlockPos.containing(eclair);
		int compte = 0;
		final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		// Scans an 11 × 11 × 11 cube (1331 positions), and the distance test below keeps only
		// block centres within radius 5 (squared distance 25).
		for (int dx = -RAYON; dx <= RAYON; dx++) {
			for (int dy = -RAYON; dy <= RAYON; dy++) {
				for (int dz = -RAYON; dz <= RAYON; dz++) {
					cursor.set(origine.getX() + dx, origine.getY() + dy, origine.getZ() + dz);
					// The isLoaded check keeps the scan from touching unloaded chunks.
					if (Vec3.atCenterOf(cursor).distanceToSqr(eclair) > RAYON * RAYON || !level.isLoaded(cursor)) {
						continue;
					}
					final BlockState state = level.getBlockState(cursor);
					if (state.is(MINERAI.get())) {
						// Ore that is already charged is not set again, but it still counts and
						// its pending discharge tick is replaced by a new one.
						if (!state.getValue(CHARGE)) {
							level.setBlock(cursor, state.setValue(CHARGE, true), 3);
						}
						// The tick queue keeps one pending tick per position and block, so without
						// this clear the new schedule would be dropped and the earlier discharge
						// time would stand.
						level.getBlockTicks().clearArea(new BoundingBox(cursor));
						// immutable() is needed because the cursor keeps changing as the scan
						// continues.
						level.scheduleTick(cursor.immutable(), MINERAI.get(), DUREE + level.random.nextInt(DUREE_ALEA));
						compte++;
					}
				}
			}
		}
		// The counter and the resonance sound apply only when at least one ore was hit.
		if (compte > 0) {
			charges += compte;
			level.playSound(null, origine, SoundEvents.AMETHYST_BLOCK_RESONATE, net.minecraft.sounds.SoundSource.BLOCKS, 1.2F, 1.6F);
		}
		return compte;
	}

	/** Vrai une fois l'écoute des éclairs abonnée. */
	private static boolean ecoute;

	/** Abonne l'écoute des éclairs une seule fois. */
	public static void charger() {
		// The flag makes repeated calls harmless, so the listener is never added twice.
		if (!ecoute) {
			ecoute = true;
			NeoForge.EVENT_BUS.addListener(EquipementS13::eclairNe);
		}
	}
}

/*
 * Builds, at construction, the whole wood set of one S7 species. It first registers a block set
 * type and a wood type under the same key, then queues deferred blocks named "hole_<nom>_…" on
 * FentetiaHole.BLOCS and their items on FentetiaHole.OBJETS. Each block except the stairs and
 * leaves gets its properties from bois(), so hardness, sound and instrument follow one rule.
 */
package com.fentetia.hole.strate7.flore;

import com.fentetia.hole.FentetiaHole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * La panoplie de bois d'une essence de S7 : bûche, planches, escalier, dalle, barrière, portillon, porte, trappe
 * et feuilles, avec leurs objets, autour d'un {@link BlockSetType} et d'un {@link WoodType} propres.
 */
public final class BoisS7 {
	/** Identifiant de l'essence. */
	public final String nom;
	/**
	 * Given to the door and trapdoor; the fence gate takes essence, which is built on this set.
	 */
	public final BlockSetType jeu;
	public final WoodType essence;

	public final DeferredBlock<RotatedPillarBlock> buche;
	public final DeferredBlock<Block> planches, escalier, dalle, barriere, portillon, porte, trappe;
	public final DeferredBlock<FeuillesS7> feuilles;
	/** Les objets enregistrés à part (l'objet de la porte). */
	final List<DeferredItem<? extends Item>> objets = new ArrayList<>();

	/** Matériau de bois de S7, de dureté donnée. */
	private static BlockBehaviour.Properties bois(MapColor c, float dur) {
		// Blast resistance is always hardness plus 1.5; for example, dur 2.0 gives strength 2.0
		// and resistance 3.5.
		return BlockBehaviour.Properties.of().mapColor(c).instrument(NoteBlockInstrument.BASS)
				.strength(dur, dur + 1.5f).sound(SoundType.NETHER_WOOD);
	}

	/**
	 * Both light levels are fixed for every state of the log or leaves, because the lambdas ignore
	 * the state.
	 */
	BoisS7(String nom, MapColor ecorce, MapColor coeur, float dur, int lumiereBuche, int lumiereFeuilles,
		  FeuillesS7.Braises braises) {
		this.nom = nom;
		// Must run before the wood type, whose constructor takes jeu.
		this.jeu = BlockSetType.register(new BlockSetType("fentetia_hole:hole/" + nom));
		this.essence = WoodType.register(new WoodType("fentetia_hole:hole/" + nom, jeu));
		String p = "hole_" + nom;

		this.buche = FentetiaHole.BLOCS.register(p + "_log",
				() -> new RotatedPillarBlock(bois(ecorce, dur).lightLevel(x -> lumiereBuche)));
		this.planches = FentetiaHole.BLOCS.register(p + "_planks", () -> new Block(bois(coeur, dur)));
		// The supplier calls planches.get(), so the planks must already exist when the stairs are
		// built; the stairs copy all their properties.
		this.escalier = FentetiaHole.BLOCS.register(p + "_stairs",
				() -> new net.minecraft.world.level.block.StairBlock(planches.get().defaultBlockState(),
						BlockBehaviour.Properties.ofFullCopy(planches.get())));
		this.dalle = FentetiaHole.BLOCS.register(p + "_slab", () -> new SlabBlock(bois(coeur, dur)));
		this.barriere = FentetiaHole.BLOCS.register(p + "_fence", () -> new FenceBlock(bois(coeur, dur)));
		this.portillon = FentetiaHole.BLOCS.register(p + "_fence_gate", () -> new FenceGateBlock(essence, bois(coeur, dur).forceSolidOn()));
		// The door and trapdoor use dur + 1. For example, dur 2.0 gives hardness 3.0 and
		// resistance 4.5.
		this.porte = FentetiaHole.BLOCS.register(p + "_door", () -> new DoorBlock(jeu,
				bois(coeur, dur + 1).noOcclusion().pushReaction(PushReaction.DESTROY)));
		this.trappe = FentetiaHole.BLOCS.register(p + "_trapdoor", () -> new TrapDoorBlock(jeu,
				bois(coeur, dur + 1).noOcclusion().isValidSpawn((s, g, q, t) -> false)));
		// Leaves skip bois() and take a fixed hardness of 0.2 with random ticks; the braises
		// setting goes straight to FeuillesS7.
		this.feuilles = FentetiaHole.BLOCS.register(p + "_leaves", () -> new FeuillesS7(BlockBehaviour.Properties.of()
				.mapColor(coeur).strength(0.2f).randomTicks().sound(SoundType.AZALEA_LEAVES).noOcclusion()
				.lightLevel(x -> lumiereFeuilles).isValidSpawn((s, g, q, t) -> false)
				.isSuffocating((s, g, q) -> false).isViewBlocking((s, g, q) -> false)
				.pushReaction(PushReaction.DESTROY).isRedstoneConductor((s, g, q) -> false), braises));

		// objets simples ; la porte prend un objet double hauteur
		for (DeferredBlock<? extends Block> b : List.of(buche, planches, escalier, dalle, barriere, portillon,
				trappe, feuilles))
			FentetiaHole.OBJETS.registerSimpleBlockItem(b);
		// The door is left out of the simple-item loop so it gets a two-block-tall item instead.
		DeferredItem<Item> porteObjet = FentetiaHole.OBJETS.register(p + "_door",
				() -> new net.minecraft.world.item.DoubleHighBlockItem(porte.get(), new Item.Properties()));
		// The door item is the only entry ever added to this list.
		objets.add(porteObjet);
	}
}

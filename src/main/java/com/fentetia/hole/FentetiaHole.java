/*
 * Collects the mod's deferred registers under one namespace, declares two blocks, a block item and
 * a world-gen feature on them, and wires everything up in enregistrer. That method first hands
 * each subsystem's init to Onglets.etape with an integer, then calls Onglets.creer, then attaches
 * each of the eight registers to the event bus and adds the network listener. Static fields
 * initialise in textual order, so the registers used by MARQUEUR, NUAGE and ARBRE_GEANT are
 * declared above them. enregistrer can only run once the class is fully initialised, including
 * BLOCS_ENTITES and MENUS at the bottom.
 */
package com.fentetia.hole;

import com.fentetia.hole.bibelot.Bibelots;
import com.fentetia.hole.bois.BoisMoussier;
import com.fentetia.hole.bois.Menuiseries;
import com.fentetia.hole.butin.Butins;
import com.fentetia.hole.butin.MousseLuisante;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.details.Details;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.faune.fond.FauneFond;
import com.fentetia.hole.faune.grimpinette.Grimpinettes;
import com.fentetia.hole.faune.plaine.FaunePlaine;
import com.fentetia.hole.faune.plumobulle.Plumobulles;
import com.fentetia.hole.faune.puits.FaunePuits;
import com.fentetia.hole.faune.rodeur.Rodeurs;
import com.fentetia.hole.faune.s10.FauneS10;
import com.fentetia.hole.faune.s11.FauneS11;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s14.FauneS14;
import com.fentetia.hole.faune.s4.EquipementS4;
import com.fentetia.hole.faune.s4.FauneS4;
import com.fentetia.hole.faune.s5.FauneS5;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.faune.s6.FauneS6;
import com.fentetia.hole.faune.s7.FauneS7;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.flore.BaiesMauves;
import com.fentetia.hole.ile.ArbreGeant;
import com.fentetia.hole.ile.NuageAbyssal;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate1.eau.EauBouillante;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate12.Strate12;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate14.Strate14;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.strate7.Strate7;
import com.fentetia.hole.strate8.Strate8;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Detient les {@code DeferredRegister} du mod et les branche sur le bus d'evenements.
 */
public final class FentetiaHole {

	/**
	 * Every register uses the namespace fentetia_hole, so each entry id has the form
	 * fentetia_hole:<name>, for example fentetia_hole:hole_marqueur.
	 */
	public static final DeferredRegister.Blocks BLOCS = DeferredRegister.createBlocks("fentetia_hole");
	/**
	 * Item register; in this class it receives only the block item for MARQUEUR, added in the
	 * static block below.
	 */
	public static final DeferredRegister.Items OBJETS = DeferredRegister.createItems("fentetia_hole");
	public static final DeferredRegister<EntityType<?>> ENTITES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "fentetia_hole");
	public static final DeferredRegister<SoundEvent> SONS =
			DeferredRegister.create(Registries.SOUND_EVENT, "fentetia_hole");

	/**
	 * Creative tab register; in enregistrer, Onglets.creer is called before this register is
	 * attached to the bus.
	 */
	public static final DeferredRegister<CreativeModeTab> ONGLETS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "fentetia_hole");

	/** Bloc marqueur incassable, lumineux (niveau 7). */
	public static final DeferredBlock<Block> MARQUEUR = BLOCS.registerSimpleBlock("hole_marqueur",
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_BLACK)
					.strength(-1.0f, 3600000.0f)
					.lightLevel(etat -> 7));

	/**
	 * Nuage abyssal : traversable, incassable, sans butin, remplacable, et ne bloque ni la vue
	 * ni la respiration.
	 */
	public static final DeferredBlock<NuageAbyssal> NUAGE = BLOCS.registerBlock("hole_nuage_abyssal",
			NuageAbyssal::new,
			BlockBehaviour.Properties.of()
					.mapColor(MapColor.SNOW)
					.noCollission()
					.noOcclusion()
					.strength(-1.0f, 3600000.0f)
					.noLootTable()
					.replaceable()
					.sound(SoundType.WOOL)
					.isViewBlocking((etat, lecteur, pos) -> false)
					.isSuffocating((etat, lecteur, pos) -> false)
					.isRedstoneConductor((etat, lecteur, pos) -> false)
					.pushReaction(PushReaction.BLOCK));

	/**
	 * Declared after BLOCS and before ARBRE_GEANT because ARBRE_GEANT's initialiser calls
	 * TRAITS.register; if TRAITS came later in the class, that call would hit a null field during
	 * class initialisation.
	 */
	public static final DeferredRegister<Feature<?>> TRAITS =
			DeferredRegister.create(Registries.FEATURE, "fentetia_hole");

	/**
	 * The supplier is not run here but when the feature registry event fires. It builds ArbreGeant
	 * with NoneFeatureConfiguration.CODEC, so the feature takes no configuration.
	 */
	public static final DeferredHolder<Feature<?>, ArbreGeant> ARBRE_GEANT =
			TRAITS.register("hole_arbre_geant", () -> new ArbreGeant(NoneFeatureConfiguration.CODEC));

	/**
	 * Private constructor: the class only holds static registers and the enregistrer entry point.
	 */
	private FentetiaHole() {
	}

	static {
		// This static block runs after MARQUEUR's initialiser because static blocks follow textual
		// order; placed above the field, it would pass null. It registers an item under the
		// block's own name, hole_marqueur.
		OBJETS.registerSimpleBlockItem(MARQUEUR);
	}

	/**
	 * Inscrit les sous-systemes aupres des onglets, cree les onglets, puis branche les registres
	 * et l'enregistrement reseau sur le bus.
	 */
	public static void enregistrer(IEventBus bus) {
		// Each subsystem init is handed to Onglets.etape with an integer rather than called here.
		// For StrateN, FauneSN, EffetsS6 and EquipementS4, the integer is the stratum number in
		// the class name; the other subsystems use values from -1 to 3.
		Onglets.etape(0, () -> Grimpinettes.init());
		Onglets.etape(0, () -> Plumobulles.init());
		Onglets.etape(1, () -> Rodeurs.init());
		Onglets.etape(1, () -> FauneFond.init());
		Onglets.etape(2, () -> FaunePuits.init());
		Onglets.etape(3, () -> FaunePlaine.init());
		Onglets.etape(0, () -> BoisMoussier.init(bus));
		Onglets.etape(0, () -> BaiesMauves.init(bus));
		Onglets.etape(-1, () -> Escalade.init(bus));
		Onglets.etape(-1, () -> OeufsDesir.init(bus));
		Onglets.etape(1, () -> Strate1.init(bus));
		Onglets.etape(2, () -> Strate2.init(bus));
		Onglets.etape(3, () -> Strate3.init(bus));
		Onglets.etape(4, () -> Strate4.init(bus));
		Onglets.etape(5, () -> Strate5.init(bus));
		Onglets.etape(6, () -> Strate6.init(bus));
		Onglets.etape(7, () -> Strate7.init(bus));
		Onglets.etape(8, () -> Strate8.init(bus));
		Onglets.etape(11, () -> Strate11.init(bus));
		Onglets.etape(12, () -> Strate12.init(bus));
		Onglets.etape(13, () -> Strate13.init(bus));
		Onglets.etape(14, () -> Strate14.init(bus));
		Onglets.etape(-1, () -> Menuiseries.init(bus));
		Onglets.etape(4, () -> FauneS4.init());
		Onglets.etape(5, () -> FauneS5.init());
		Onglets.etape(6, () -> FauneS6.init());
		Onglets.etape(7, () -> FauneS7.init());
		Onglets.etape(8, () -> FauneS8.init());
		Onglets.etape(9, () -> Strate9.init(bus));
		Onglets.etape(9, () -> FauneS9.init());
		Onglets.etape(10, () -> Strate10.init(bus));
		Onglets.etape(10, () -> FauneS10.init());
		Onglets.etape(11, () -> FauneS11.init());
		Onglets.etape(12, () -> FauneS12.init(bus));
		Onglets.etape(13, () -> FauneS13.init(bus));
		Onglets.etape(14, () -> FauneS14.init(bus));
		Onglets.etape(6, () -> EffetsS6.init(bus));
		Onglets.etape(4, () -> EquipementS4.init(bus));
		Onglets.etape(1, () -> EauBouillante.init(bus));
		Onglets.etape(0, () -> Cordes.init());
		Onglets.etape(0, () -> Ponts.init());
		// ActionsPont.init is the one init called directly rather than through Onglets.etape, so
		// it runs at this point of enregistrer whatever Onglets.etape does with the others.
		ActionsPont.init();
		Onglets.etape(1, () -> MousseLuisante.init());
		Onglets.etape(-1, () -> Bibelots.init(bus));
		Onglets.etape(-1, () -> Butins.init(bus));
		Onglets.etape(-1, () -> Succes.init(bus));
		Onglets.etape(-1, () -> Implants.init(bus));
		Onglets.etape(-1, () -> JournauxAventuriers.init(bus));
		Onglets.etape(-1, () -> Outils.init(bus));
		Onglets.etape(1, () -> Details.init(bus));
		Onglets.creer();

		// Each register is attached to the bus once, and NeoForge builds its entries during the
		// registry event. Entries that the subsystem inits add to these registers must therefore
		// exist before that event fires, which is why the inits and Onglets.creer come first.
		BLOCS.register(bus);
		OBJETS.register(bus);
		ENTITES.register(bus);
		SONS.register(bus);
		BLOCS_ENTITES.register(bus);
		MENUS.register(bus);
		ONGLETS.register(bus);
		TRAITS.register(bus);

		// HoleReseau::enregistrer is added as a listener on the same mod bus; the event it handles
		// is taken from that method's parameter type.
		bus.addListener(HoleReseau::enregistrer);
	}

	/**
	 * Block entity and menu registers, declared after enregistrer. This is harmless because no
	 * static initialiser above reads them, and every static field is set before enregistrer can be
	 * called.
	 */
	public static final DeferredRegister<BlockEntityType<?>> BLOCS_ENTITES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fentetia_hole");
	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(Registries.MENU, "fentetia_hole");
}

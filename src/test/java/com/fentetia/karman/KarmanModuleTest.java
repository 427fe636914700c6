/*
 * Checks that the Karman line module registers its content under the fentetia_karman namespace and
 * that the pieces work in play. It covers registry lookups and the contents of its creative tab;
 * the cloud fluid with its type, block and bucket; two saplings grown with bone meal; the cloud
 * oven cooking crab; and the cloud still menu closing. Every test works in the shared overworld of
 * the test server. Each uses its own coordinates and a player connected by name through
 * JoueurDeTest.
 */
package com.fentetia.karman;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.karman.bois.BoisDeSaule;
import com.fentetia.karman.bois.BoisDesNues;
import com.fentetia.karman.compagnon.ArmureDHermine;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faune.viande.Viandes;
import com.fentetia.karman.nuage.AlambicDeNuageMenu;
import com.fentetia.karman.nuage.NuageCompresse;
import com.fentetia.karman.nuage.NuageFluids;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** La ligne de Karman, branchée par ModMain : ses registres sous fentetia_karman, son onglet, le nuage liquide. */
class KarmanModuleTest {

    /**
     * Builds ids under fentetia_karman, the namespace every lookup in this class expects.
     */
    private static ResourceLocation id(String nom) {
        return ResourceLocation.fromNamespaceAndPath("fentetia_karman", nom);
    }

    @Test
    void leModuleEnregistreSesBlocsObjetsEtSonOnglet() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        // The solid cloud uses the same path for its block and its item, so both lookups use one
        // id.
        assertSame(NuageFluids.SOLIDE.get(), BuiltInRegistries.BLOCK.get(id("nuage_solide")));
        assertSame(NuageFluids.SOLIDE_OBJET.get(), BuiltInRegistries.ITEM.get(id("nuage_solide")));
        assertSame(ArmureDHermine.MANTEAU.get(), BuiltInRegistries.ITEM.get(id("manteau_d_hermine")));
        // Armor materials are read through the server's registry access rather than a static
        // built-in registry.
        assertSame(ArmureDHermine.HERMINE.get(),
                serveur.registryAccess().registryOrThrow(Registries.ARMOR_MATERIAL).get(id("hermine")));

        CreativeModeTab onglet = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("mer_de_karman"));
        assertSame(KarmanModule.MER_DE_KARMAN.get(), onglet);
        // getDisplayItems stays empty until buildContents fills it. The true flag asks for the
        // items meant for players with operator permissions too.
        onglet.buildContents(new CreativeModeTab.ItemDisplayParameters(serveur.getWorldData().enabledFeatures(), true,
                serveur.registryAccess()));
        List<Item> contenu = onglet.getDisplayItems().stream().map(ItemStack::getItem).toList();
        assertTrue(contenu.contains(NuageFluids.SEAU.get()));
        assertTrue(contenu.contains(ArmureDHermine.CAPUCHE.get()));
        assertTrue(contenu.contains(NuageFluids.SOLIDE_OBJET.get()));
    }

    @Test
    void leNuageLiquideSonBlocEtSonSeauSeTiennent() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        // Checks the fluid wiring in both directions: type, source fluid, bucket and flowing fluid
        // all point back to each other.
        assertSame(NuageFluids.TYPE.get(), NeoForgeRegistries.FLUID_TYPES.get(id("nuage")));
        assertSame(NuageFluids.SOURCE.get(), BuiltInRegistries.FLUID.get(id("nuage")));
        assertSame(NuageFluids.SEAU.get(), NuageFluids.SOURCE.get().getBucket());
        assertSame(NuageFluids.SOURCE.get(), NuageFluids.SEAU.get().content);
        assertSame(NuageFluids.TYPE.get(), NuageFluids.COULANT.get().getFluidType());

        BlockPos pos = new BlockPos(10, 90, 10);
        monde.setBlock(pos, NuageFluids.BLOC.get().defaultBlockState(), 3);
        // Placing the liquid block must give a fluid state of the cloud fluid type, linking block
        // to fluid.
        assertSame(NuageFluids.TYPE.get(), monde.getFluidState(pos).getFluidType());
    }

    @Test
    void chaquePousseDesNuesDevientSonArbreSousLaPoudreDOs() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer joueur = JoueurDeTest.connecter("Jardinier");
        BlockPos pousse = new BlockPos(30, 90, 30);
        // Each list holds a sapling, its log and its leaves, in that order, as read through
        // get(0), get(1) and get(2).
        for (var arbre : List.of(List.of(BoisDesNues.POUSSE, BoisDesNues.BUCHE, BoisDesNues.FEUILLES),
                List.of(BoisDeSaule.POUSSE, BoisDeSaule.BUCHE, BoisDeSaule.FEUILLES))) {
            // Moves 10 blocks east per tree, so the first tree grows at x 40 and the second at x
            // 50, well apart.
            pousse = pousse.east(10);
            monde.setBlock(pousse.below(), Blocks.DIRT.defaultBlockState(), 3);
            monde.setBlock(pousse, arbre.get(0).get().defaultBlockState(), 3);
            // 8 bone meal per tree matches the 8 tries of the loop below.
            joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL, 8));
            // Bone meal only sometimes grows a sapling, so it retries until the sapling is gone or
            // 8 tries are used.
            for (int i = 0; i < 8 && monde.getBlockState(pousse).is(arbre.get(0).get()); i++) {
                joueur.gameMode.useItemOn(joueur, monde, joueur.getMainHandItem(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(pousse), Direction.UP, pousse, false));
            }
            // The trunk must start on the sapling's own block, and leaves must be 5 blocks above
            // it.
            assertTrue(monde.getBlockState(pousse).is(arbre.get(1).get()), arbre.get(0).getId().toString());
            assertTrue(monde.getBlockState(pousse.above(5)).is(arbre.get(2).get()), arbre.get(0).getId().toString());
        }
    }

    @Test
    void leFourDeNuageCuitLeCrabeEtLeRendALaMainVide() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer joueur = JoueurDeTest.connecter("Cuisinier");
        BlockPos pos = new BlockPos(20, 90, 20);
        monde.setBlock(pos, NuageCompresse.FOUR.get().defaultBlockState(), 3);
        BlockHitResult clic = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ItemStack cru = new ItemStack(Viandes.CRABE_CRU.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, cru);
        // Clicking with the raw crab puts it into the oven.
        joueur.gameMode.useItemOn(joueur, monde, cru, InteractionHand.MAIN_HAND, clic);
        // i from 0 to 200 inclusive gives 201 ticks, enough for any cooking time of up to 200
        // ticks to finish.
        for (int i = 0; i <= 200; i++) monde.tick(() -> true);
        // A click with an empty hand takes the cooked crab out into the inventory.
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND, clic);
        assertTrue(joueur.getInventory().contains(new ItemStack(Viandes.CRABE.get())));
    }

    @Test
    void leMenuDeLAlambicSeFermeQuandLeBlocCasseOuQuandLeJoueurSEloigne() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer joueur = JoueurDeTest.connecter("Distillatrice");
        BlockPos pos = new BlockPos(40, 90, 40);
        BlockHitResult clic = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // Standing one block south of the block and above it, within reach for the click.
        joueur.moveTo(40.5, 91, 41.5, 0F, 0F);
        monde.setBlock(pos, NuageCompresse.ALAMBIC.get().defaultBlockState(), 3);
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND, clic);
        // One tick lets the opened menu settle before it is checked.
        ServeurDeTest.tick();
        assertInstanceOf(AlambicDeNuageMenu.class, joueur.containerMenu);
        // L'alambic cassé, le menu se ferme au tic suivant.
        joueur.gameMode.destroyBlock(pos);
        ServeurDeTest.tick();
        assertSame(joueur.inventoryMenu, joueur.containerMenu);
        // Rouvert sur un autre, il se ferme quand le joueur s'en va à vingt blocs.
        monde.setBlock(pos, NuageCompresse.ALAMBIC.get().defaultBlockState(), 3);
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND, clic);
        // Checked without a tick: opening the menu takes effect at once.
        assertInstanceOf(AlambicDeNuageMenu.class, joueur.containerMenu);
        // z 60.5 is 20 blocks from the block centre at z 40.5, far enough for the next tick to
        // close the menu.
        joueur.moveTo(40.5, 91, 60.5, 0F, 0F);
        ServeurDeTest.tick();
        assertSame(joueur.inventoryMenu, joueur.containerMenu);
    }
}

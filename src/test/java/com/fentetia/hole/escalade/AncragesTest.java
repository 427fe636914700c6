/*
 * Tests anchors placed on a rock face, on a client-backed test server. A helper carves a stone
 * block at y 200 with a tall air column in front of its north face. Anchors are then placed either
 * by calling `Item.useOn` directly as a fake player, or by aiming the client player and pressing
 * or holding the right mouse button through the real input handlers. Assertions check the
 * resulting block states, facing and properties, and stack counts. `Ancrages.hasard` is a static
 * random hook that one test pins to a fixed value, and it is cleared after each test.
 */
package com.fentetia.hole.escalade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les ancrages posés à la main sur la paroi : sangle, coinceur, et l'à-coup d'une chute qu'ils retiennent. */
class AncragesTest {

    /**
     * Shared by all tests: the client-backed server, its overworld and a fake player used only for
     * the direct `useOn` calls.
     */
    private static MinecraftServer serveur;
    private static ServerLevel monde;
    private static ServerPlayer joueur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
        monde = serveur.overworld();
        // A player built with a random UUID and added straight to the world, without connecting
        // through the test client.
        joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Poseur"));
        monde.addFreshEntity(joueur);
    }

    @AfterEach
    void sansHasard() {
        // Clears the random hook after each test so a fixed value pinned by one test does not
        // carry into the next.
        Ancrages.hasard = null;
    }

    /** Une paroi de pierre en {@code x, 200, z}, l'air devant sa face nord sur 40 blocs. */
    private static BlockPos paroi(int x, int z) {
        BlockPos pierre = new BlockPos(x, 200, z);
        // `dy` runs from -40 to 2, clearing 43 blocks in the column north of the stone; for
        // `paroi(100, 100)` that is x 100, z 99, y 160 to 202.
        for (int dy = -40; dy < 3; dy++) {
            monde.setBlock(pierre.north().above(dy), Blocks.AIR.defaultBlockState(), 3);
        }
        monde.setBlock(pierre, Blocks.STONE.defaultBlockState(), 3);
        return pierre;
    }

    private static InteractionResult utiliser(ItemStack s, BlockPos pos, Direction face) {
        // The stack is put in the main hand first so the player's held item matches the one whose
        // `useOn` runs.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, s);
        return s.getItem().useOn(new UseOnContext(joueur, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)));
    }

    @Test
    void coinceurPoseCordePuisSauteSousUneChuteLourde() {
        BlockPos pierre = paroi(100, 100);
        BlockPos place = pierre.north();
        // Un toit de pierre au-dessus de la fissure où le coinceur se cale.
        monde.setBlock(place.above(), Blocks.STONE.defaultBlockState(), 3);
        // Two wedges so that consuming one shows as the count going from 2 to 1.
        ItemStack coinceur = new ItemStack(Ancrages.objets(Ancrages.COINCEUR).get(0).get(), 2);
        // Clicking the north face of the stone places the wedge in the air block north of it,
        // facing south toward the wall; `HAUT` is true because of the roof just set above it.
        assertEquals(InteractionResult.CONSUME, utiliser(coinceur, pierre, Direction.NORTH));
        assertTrue(monde.getBlockState(place).is(Ancrages.bloc(Ancrages.COINCEUR)));
        assertEquals(Direction.SOUTH, monde.getBlockState(place).getValue(BlocAncrageB.FACING));
        assertTrue(monde.getBlockState(place).getValue(BlocCoinceur.HAUT));
        assertEquals(1, coinceur.getCount());

        // Un rouleau donné au coinceur y pend la corde.
        assertEquals(InteractionResult.CONSUME, utiliser(new ItemStack(Cordes.ROULEAU.get()), place, Direction.NORTH));
        assertTrue(BlocAncrageB.cordee(monde.getBlockState(place)));
        assertTrue(monde.getBlockState(place.below()).is(Cordes.CORDE.get()));
        // Ten blocks down the rope still resolves back up to the wedge, so the rope hangs at least
        // that far.
        assertEquals(place, Ancrage.ancrageDe(monde, place.below(10)));

        // Une chute légère tient ; une chute de plus de 8 blocs fait sauter un coinceur de rang 0.
        Ancrages.hasard = () -> 0.0;
        assertTrue(Ancrages.acoup(monde, place, 5f, joueur, List.of(joueur)));
        assertTrue(monde.getBlockState(place).is(Ancrages.bloc(Ancrages.COINCEUR)));
        assertFalse(Ancrages.acoup(monde, place, 9f, joueur, List.of(joueur)));
        assertTrue(monde.getBlockState(place).isAir());
    }

    @Test
    void leSpitSePoseDansLaPierreAuBoutDuGesteEtLacheResteEnMain() {
        BlockPos pierre = paroi(120, 120);
        // The floor block for the player, two blocks north of the wall and one below; the player
        // at z 118.5 stands on it.
        monde.setBlock(pierre.north(2).below(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer poseur = JoueurDeTest.connecter("Spiteur");
        poseur.moveTo(120.5, 200, 118.5, 0f, 0f);
        ItemStack spit = new ItemStack(Ancrages.objets(Ancrages.SPIT).get(0).get(), 2);
        poseur.setItemInHand(InteractionHand.MAIN_HAND, spit);
        ServeurDeTest.tick();
        // Turns the client player's eyes to the stone's center so the next button press targets
        // its north face.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pierre));
        // Le bouton d'utiliser lâché au 15e des 40 tics du geste : rien n'est posé, les deux spits restent.
        utiliserTenu(15);
        // After the early release, a full gesture duration of ticks passes, so nothing can be
        // placed late.
        for (int i = 0; i < Ancrages.POSE_SPIT; i++) ServeurDeTest.tick();
        assertTrue(monde.getBlockState(pierre.north()).isAir());
        assertEquals(2, spit.getCount());
        // Tenu jusqu'au bout du geste, le spit se pose.
        utiliserTenu(Ancrages.POSE_SPIT);
        assertTrue(monde.getBlockState(pierre.north()).is(Ancrages.SPIT_B.get()));
        assertEquals(1, spit.getCount());
    }

    /** Le bouton d'utiliser tenu tant de tics, puis lâché. */
    private static void utiliserTenu(int tics) {
        // Press and release go through the client mouse handler with a zero window handle. The
        // extra tick after release lets the release be processed before the caller checks the
        // world.
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < tics; i++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        ServeurDeTest.tick();
    }

    @Test
    void posesRefuseesSansPriseNiFissure() {
        BlockPos pierre = paroi(110, 110);
        // Une sangle demande une forme saillante : la pierre lisse la refuse, l'objet reste.
        ItemStack sangle = new ItemStack(Ancrages.objets(Ancrages.SANGLE).get(0).get());
        // Smooth stone offers no protruding shape, so `FAIL` is returned and the count stays at 1.
        assertEquals(InteractionResult.FAIL, utiliser(sangle, pierre, Direction.NORTH));
        assertTrue(monde.getBlockState(pierre.north()).isAir());
        assertEquals(1, sangle.getCount());
        // Un coinceur sans toit ni plancher autour de la fissure ne tient pas.
        ItemStack coinceur = new ItemStack(Ancrages.objets(Ancrages.COINCEUR).get(0).get());
        // The column in front of the wall was cleared, so the crack has neither a solid block
        // above nor below.
        assertEquals(InteractionResult.FAIL, utiliser(coinceur, pierre, Direction.NORTH));
        // Aucun ancrage ne se pose sur le dessus d'un bloc.
        assertEquals(2, Ancrages.poser(monde, Ancrages.COINCEUR, 0, pierre, Direction.UP, -1));
        assertTrue(monde.getBlockState(pierre.north()).isAir());
    }

    @Test
    void laTerreRefuseLeCoinceurDeRangZeroAuClicDroit() {
        // Une paroi de terre ; la fissure devant elle a un plancher de pierre, où le joueur se tient aussi.
        BlockPos terre = paroi(130, 130);
        // Dirt replaces the stone `paroi` just placed, keeping the cleared air column in front.
        monde.setBlock(terre, Blocks.DIRT.defaultBlockState(), 3);
        monde.setBlock(terre.north().below(), Blocks.STONE.defaultBlockState(), 3);
        // Floor under the player's spot two blocks north, where the player is moved next (z
        // 128.5).
        monde.setBlock(terre.north(2).below(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer grimpeur = JoueurDeTest.connecter("Coinceur");
        grimpeur.moveTo(130.5, 200, 128.5, 0f, 0f);
        ItemStack rang0 = new ItemStack(Ancrages.objets(Ancrages.COINCEUR).get(0).get());
        grimpeur.setItemInHand(InteractionHand.MAIN_HAND, rang0);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(terre));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(terre.north()).isAir());
        // The rank-0 wedge is refused in dirt and stays in hand.
        assertEquals(1, rang0.getCount());
        // La roche molle demande le rang 1 : celui-là s'y cale.
        grimpeur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ancrages.objets(Ancrages.COINCEUR).get(1).get()));
        ServeurDeTest.tick();
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(terre.north()).is(Ancrages.bloc(Ancrages.COINCEUR)));
    }

    @Test
    void laSangleDeRangZeroTientAuClicDroitSurChaqueTroncDuModEtPasSurLaPierre() {
        // Twenty-four log and wood ids followed by `stone` as the single negative case, 25 entries
        // in all.
        List<String> troncs = List.of("hole_moussier_log", "hole_moussier_wood", "hole_stripped_moussier_log",
                "hole_stripped_moussier_wood", "hole_cendrier_log", "hole_braisier_log", "hole_buvelave_log",
                "hole_sapin_renverse_buche", "hole_verrose_log", "hole_verrose_wood", "hole_stripped_verrose_log",
                "hole_stripped_verrose_wood", "hole_paletuvier_wood", "hole_stripped_paletuvier_log",
                "hole_stripped_paletuvier_wood", "hole_petrifie_log", "hole_petrifie_wood", "hole_mycete_wood",
                "hole_stripped_mycete_wood", "karman:buche_des_nues", "karman:buche_de_saule",
                "karman:buche_de_saule_ecorcee", "karman:bois_de_saule", "karman:bois_de_saule_ecorce", "stone");
        ServerPlayer poseur = JoueurDeTest.connecter("Sangleur");
        // One stack of 64 straps is used for every trunk; each successful placement uses one.
        ItemStack sangles = new ItemStack(Ancrages.objets(Ancrages.SANGLE).get(0).get(), 64);
        poseur.setItemInHand(InteractionHand.MAIN_HAND, sangles);
        for (int i = 0; i < troncs.size(); i++) {
            // Le tronc en x 150, le joueur deux blocs au nord, sur un plancher de pierre.
            BlockPos tronc = paroi(150, 150 + 3 * i);
            monde.setBlock(tronc.north(2).below(), Blocks.STONE.defaultBlockState(), 3);
            String id = troncs.get(i);
            // Ids with the `karman:` prefix become `fentetia_karman:...` (for example
            // `fentetia_karman:bois_de_saule`), and all others get `fentetia_hole:`. The `stone`
            // entry keeps the stone already placed.
            if (!id.equals("stone")) monde.setBlock(tronc, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(
                    id.startsWith("karman:") ? "fentetia_" + id : "fentetia_hole:" + id)).defaultBlockState(), 3);
            poseur.moveTo(150.5, 200, 148.5 + 3 * i, 0f, 0f);
            ServeurDeTest.tick();
            Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(tronc));
            ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            // A strap must appear on every trunk and never on the stone.
            assertEquals(!id.equals("stone"), monde.getBlockState(tronc.north()).is(Ancrages.SANGLE_B.get()), id);
        }
        // 64 − 25 + 1 = 40: one strap consumed for each of the 24 trunks, none for the stone.
        assertEquals(64 - troncs.size() + 1, sangles.getCount());
    }
}

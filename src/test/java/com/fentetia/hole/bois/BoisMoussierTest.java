package com.fentetia.hole.bois;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Le bois du Moussier : ses panneaux sont admis par les entités vanilla, il brûle comme du bois, sa pousse devient un arbre, son bouton alimente une lampe, sa porte, sa trappe et son portillon s'ouvrent au bouton ; la porte n'est pas posée sous une pierre, la trappe se pend au flanc cliqué. */
class BoisMoussierTest {

    @BeforeAll
    static void demarrer() {
        ServeurDeTest.client();
    }

    @Test
    void panneauxPosesEtBoisInflammable() {
        // Les panneaux du Moussier sont admis par les types d'entité de panneau vanilla.
        assertTrue(BlockEntityType.SIGN.isValid(BoisMoussier.PANNEAU_MURAL.get().defaultBlockState()));
        assertTrue(BlockEntityType.HANGING_SIGN.isValid(BoisMoussier.PANNEAU_SUSPENDU.get().defaultBlockState()));

        // Réglé à l'installation commune : bûches 5/5, planches 5/20, feuilles 30/60.
        FireBlock feu = (FireBlock) Blocks.FIRE;
        assertEquals(5, feu.getFlammability(BoisMoussier.BUCHE.get().defaultBlockState()));
        assertEquals(20, feu.getFlammability(BoisMoussier.PLANCHES.get().defaultBlockState()));
        assertEquals(30, feu.getFireSpreadSpeed(BoisMoussier.FEUILLES.get().defaultBlockState()));
        assertEquals(60, feu.getFlammability(BoisMoussier.FEUILLES_FALAISE.get().defaultBlockState()));
    }

    @Test
    void unePousseSeuleDevientUnArbreSousLaPoudreDOs() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer joueur = JoueurDeTest.connecter("Jardinier");
        BlockPos pousse = new BlockPos(40, 100, 40);
        monde.setBlock(pousse.below(), Blocks.DIRT.defaultBlockState(), 3);
        monde.setBlock(pousse, BoisMoussier.POUSSE_BLOC.get().defaultBlockState(), 3);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL, 8));
        for (int i = 0; i < 8 && monde.getBlockState(pousse).is(BoisMoussier.POUSSE_BLOC.get()); i++) {
            joueur.gameMode.useItemOn(joueur, monde, joueur.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pousse), Direction.UP, pousse, false));
        }
        // La pousse a laissé place au tronc du Moussier, coiffé de ses feuilles.
        assertTrue(monde.getBlockState(pousse).is(BoisMoussier.BUCHE.get()));
        assertTrue(monde.getBlockState(pousse.above(5)).is(BoisMoussier.FEUILLES.get()));
        // Ses feuilles tiennent : 1 200 tics plus tard, pas une n'est tombée.
        long feuilles = feuilles(monde, pousse);
        for (int i = 0; i < 1200; i++) ServeurDeTest.tick();
        assertEquals(feuilles, feuilles(monde, pousse));
    }

    @Test
    void laPousseUtiliseeSurLaPierreEstRefuseeEtGardee() {
        ServerPlayer joueur = JoueurDeTest.connecter("Planteuse");
        ServerLevel monde = joueur.serverLevel();
        BlockPos sol = new BlockPos(80, 99, 80);
        monde.setBlock(sol, Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(sol.north(2), Blocks.STONE.defaultBlockState(), 3);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BoisMoussier.O_POUSSE.get()));
        joueur.moveTo(80.5, 100, 78.5, 0f, 0f);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(80.5, 100, 80.5));

        // Sur la pierre, la pousse ne tient pas : refusée, gardée en main.
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(sol.above()).isAir());
        assertEquals(1, joueur.getMainHandItem().getCount());
        // Sur la terre, elle prend.
        monde.setBlock(sol, Blocks.DIRT.defaultBlockState(), 3);
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(sol.above()).is(BoisMoussier.POUSSE_BLOC.get()));
        assertTrue(joueur.getMainHandItem().isEmpty());
    }

    @Test
    void porteTrappeEtPortillonSOuvrentAuBoutonEtLaissentPasserLaJoueuse() {
        ServerPlayer joueur = JoueurDeTest.connecter("Passante");
        ServerLevel monde = joueur.serverLevel();
        // En z = 100, une porte tournée vers le sud, une trappe du haut de son bloc tournée vers l'est, un portillon.
        BlockState porte = BoisMoussier.PORTE.get().defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH);
        BlockState[][] passages = {{porte, porte.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER)},
                {BoisMoussier.TRAPPE.get().defaultBlockState().setValue(TrapDoorBlock.FACING, Direction.EAST).setValue(TrapDoorBlock.HALF, Half.TOP)},
                {BoisMoussier.PORTILLON.get().defaultBlockState().setValue(FenceGateBlock.FACING, Direction.SOUTH)}};
        for (int i = 0; i < passages.length; i++) {
            BlockPos pos = new BlockPos(100 + 4 * i, 100, 100);
            for (int z = 96; z < 106; z++) monde.setBlock(new BlockPos(pos.getX(), 99, z), Blocks.STONE.defaultBlockState(), 3);
            for (int y = 0; y < passages[i].length; y++) monde.setBlock(pos.above(y), passages[i][y], 3);
            joueur.moveTo(pos.getX() + 0.5, 100, 98.5, 0f, 0f);
            ServeurDeTest.tick();

            // Le bouton d'utiliser l'ouvre (les deux moitiés de la porte), et W tenue la fait passer.
            cliquer(monde, pos);
            for (int y = 0; y < passages[i].length; y++) assertTrue(monde.getBlockState(pos.above(y)).getValue(BlockStateProperties.OPEN));
            marcher();
            assertTrue(joueur.getZ() > 101.3, i + " z " + joueur.getZ());
            // De l'autre côté, le bouton le ferme, et W tenue vers le nord ne la fait plus passer.
            cliquer(monde, pos);
            for (int y = 0; y < passages[i].length; y++) assertFalse(monde.getBlockState(pos.above(y)).getValue(BlockStateProperties.OPEN));
            Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(pos.getX() + 0.5, joueur.getEyeY(), 90));
            marcher();
            assertTrue(joueur.getZ() > 100.4, i + " z " + joueur.getZ());
        }
    }

    @Test
    void laPorteSousUnePierreEstRefuseeEtLaTrappeCliqueeHautSurLeFlancYEstPendue() {
        ServerPlayer joueur = JoueurDeTest.connecter("Menuisier");
        ServerLevel monde = joueur.serverLevel();
        for (int x = 140; x < 146; x++) for (int z = 137; z < 142; z++) monde.setBlock(new BlockPos(x, 99, z), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(new BlockPos(140, 101, 140), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(new BlockPos(145, 100, 140), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(140.5, 100, 137.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BoisMoussier.O_PORTE.get()));
        ServeurDeTest.tick();

        // Un seul bloc de place sous la pierre : la porte est refusée, la pierre reste, la porte reste en main.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(140.5, 100, 140.5));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(new BlockPos(140, 100, 140)).isAir() && monde.getBlockState(new BlockPos(140, 101, 140)).is(Blocks.STONE));
        assertEquals(1, joueur.getMainHandItem().getCount());
        // Cliquée sur la moitié haute du flanc ouest d'un bloc, la trappe y est pendue, en haut, tournée vers l'ouest.
        joueur.moveTo(143.5, 100, 137.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BoisMoussier.O_TRAPPE.get()));
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(145, 100.75, 140.5));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        BlockState trappe = monde.getBlockState(new BlockPos(144, 100, 140));
        assertEquals(Direction.WEST, trappe.getValue(TrapDoorBlock.FACING));
        assertEquals(Half.TOP, trappe.getValue(TrapDoorBlock.HALF));
    }

    /** Le bouton d'utiliser sur le milieu de la forme du bloc. */
    private static void cliquer(ServerLevel monde, BlockPos pos) {
        Vec3 milieu = monde.getBlockState(pos).getShape(monde, pos).bounds().getCenter().add(Vec3.atLowerCornerOf(pos));
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, milieu);
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    private static void marcher() {
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
    }

    private static long feuilles(ServerLevel monde, BlockPos pousse) {
        return BlockPos.betweenClosedStream(pousse.offset(-3, 0, -3), pousse.offset(3, 9, 3))
                .filter(p -> monde.getBlockState(p).is(BoisMoussier.FEUILLES.get())).count();
    }

    @Test
    void leBoutonCliqueAllumeLaLampeLeTempsDeSonDelai() {
        ServerPlayer joueur = JoueurDeTest.connecter("Sonneur");
        ServerLevel monde = joueur.serverLevel();
        BlockPos bouton = new BlockPos(60, 100, 60);
        monde.setBlock(bouton.below(), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(bouton, BoisMoussier.BOUTON.get().defaultBlockState().setValue(ButtonBlock.FACE, AttachFace.FLOOR), 3);
        monde.setBlock(bouton.east(), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        joueur.moveTo(60.5, 100, 58.5, 0f, 0f);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(bouton));

        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // Enfoncé 30 tics, puis relâché.
        for (int i = 1; i < 30; i++) {
            assertTrue(monde.getBlockState(bouton.east()).getValue(RedstoneLampBlock.LIT), "tic " + i);
            ServeurDeTest.tick();
        }
        assertFalse(monde.getBlockState(bouton.east()).getValue(RedstoneLampBlock.LIT));
    }
}

package com.fentetia.hole.journal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.strate9.GlypheS9;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les blocs gravés : ciselés à un mot, cassés par le joueur, ils rendent leur objet avec ce mot, qui reposé le montre encore. */
class BlocsGravesTest {

    @BeforeAll
    static void demarrer() {
        ServeurDeTest.client();
    }

    @Test
    void casseEtReposeGardentLeMotCisele() {
        ServerPlayer joueur = JoueurDeTest.connecter("Graveur");
        ServerLevel monde = joueur.serverLevel();
        BlockPos pos = new BlockPos(500, 100, 500);
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, -1, -4), pos.offset(1, -1, 1))) {
            monde.setBlock(p.immutable(), Blocks.STONE.defaultBlockState(), 3);
        }
        // Le mur derrière le bloc reçoit l'objet reposé.
        monde.setBlock(pos.south(), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(500.5, 100, 497.5, 0f, 0f);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pos));

        // La pierre gravée (pioche de fer) et l'écorce gravée (sans outil), trois coups de ciseau chacune.
        for (int s : new int[] {0, 1}) {
            monde.setBlock(pos, Inscriptions.BLOCS.get(s).get().defaultBlockState(), 3);
            joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Inscriptions.CISEAU.get()));
            for (int i = 0; i < 3; i++) ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            assertEquals(3, monde.getBlockState(pos).getValue(GraveLocal.MOT));
            casserEtReposer(joueur, pos, s == 0 ? new ItemStack(Items.IRON_PICKAXE) : ItemStack.EMPTY, GraveLocal.MOT);
        }
        // Le glyphe de marbre, tel que la strate 9 le grave.
        monde.setBlock(pos, GlypheS9.de("NISA"), 3);
        casserEtReposer(joueur, pos, new ItemStack(Items.IRON_PICKAXE), GlypheS9.MOT);
        assertEquals("NISA", GlypheS9.mot(monde.getBlockState(pos)));

        // À main nue, la pierre gravée ne rend rien.
        monde.setBlock(pos, Inscriptions.BLOCS.get(0).get().defaultBlockState().setValue(GraveLocal.MOT, 3), 3);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(joueur.gameMode.destroyBlock(pos));
        assertTrue(monde.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).isEmpty());
    }

    /** Casse le bloc en pos avec l'outil, et repose d'un clic droit l'objet tombé : même bloc, même mot. */
    private static void casserEtReposer(ServerPlayer joueur, BlockPos pos, ItemStack outil, IntegerProperty mot) {
        ServerLevel monde = joueur.serverLevel();
        BlockState avant = monde.getBlockState(pos);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, outil);
        assertTrue(joueur.gameMode.destroyBlock(pos));
        List<ItemEntity> sol = monde.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(1, sol.size());
        ItemStack objet = sol.get(0).getItem();
        sol.forEach(Entity::discard);
        assertTrue(objet.is(avant.getBlock().asItem()));
        assertEquals(avant.getValue(mot), GraveObjet.mot(objet, mot));
        joueur.setItemInHand(InteractionHand.MAIN_HAND, objet);
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(avant, monde.getBlockState(pos));
    }
}

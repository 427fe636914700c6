/*
 * Tests tuna spawn eggs by two paths. The first is a right click simulated on the client, aimed at
 * the sea. The second is a server-side useItemOn on a stone block, repeated for every EspeceThon.
 * In the second path each spawned tuna is killed by a player attack, and the loot around it must
 * be exactly one raw fillet of that species. Mob heads are not counted. Item ids are built from
 * the species id: thon_<id>_spawn_egg and thon_<id>_cru.
 */
package com.fentetia.faune.betes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faune.FauneMod;
import com.fentetia.mobhead.MobHeads;
import com.fentetia.navire.ChantierNaval;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Les thons : l'oeuf jeté sur la mer y fait naître le sien ; chaque espèce, née de son oeuf, tuée par un
 * joueur lâche ce que donne sa table, sa chair crue.
 */
class ThonsTest {

    @BeforeAll
    static void demarrer() {
        // The first test turns Minecraft.getInstance().player and presses a mouse button, so the
        // client must be running before any test.
        ServeurDeTest.client();
    }

    @Test
    void lOeufUtiliseSurLaMerYFaitNaitreSonThon() {
        BlockPos coin = ChantierNaval.mer();
        ServerPlayer pecheur = JoueurDeTest.connecter("Lanceur");
        // The stone gives the thrower a foothold. The player stands one block above it.
        pecheur.serverLevel().setBlock(coin, Blocks.STONE.defaultBlockState(), 3);
        pecheur.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(FauneMod.id("thon_listao_spawn_egg"))));
        pecheur.moveTo(coin.getX() + 0.5, coin.getY() + 1, coin.getZ() + 0.5, 0f, 0f);
        // The aimed block lies two blocks south of the foothold, in the sea around it.
        BlockPos eau = coin.south(2);
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(eau));
        ServeurDeTest.tick();

        // Le fond est hors de portée : le clic droit est un usage en l'air, qui vise la surface.
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // get(0) throws when no tuna is within 2 blocks of the aimed block, so a missed throw
        // fails here.
        Thon thon = pecheur.serverLevel().getEntitiesOfClass(Thon.class, new AABB(eau).inflate(2)).get(0);
        assertEquals(EspeceThon.LISTAO, thon.espece());
        // The stack holds a single egg, so using it must leave the main hand empty.
        assertTrue(pecheur.getMainHandItem().isEmpty());
    }

    @Test
    void chaqueEspeceTueeParUnJoueurLacheSaChairCrue() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer pecheur = JoueurDeTest.connecter("Pecheur");
        // Each species gets its own spot, 20 blocks further east. The loot box below spans only
        // x-2 to x+2, so one kill's drops never count in the next.
        int x = 500;
        for (EspeceThon espece : EspeceThon.values()) {
            BlockPos sol = new BlockPos(x, 69, 0);
            monde.setBlock(sol, Blocks.STONE.defaultBlockState(), 3);
            ItemStack oeuf = new ItemStack(BuiltInRegistries.ITEM.get(FauneMod.id("thon_" + espece.id() + "_spawn_egg")));
            pecheur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
            // A hit on the top face of the stone makes the tuna appear in the block above it,
            // which is where the search below looks.
            pecheur.gameMode.useItemOn(pecheur, monde, oeuf, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(sol), Direction.UP, sol, false));
            Thon thon = monde.getEntitiesOfClass(Thon.class, new AABB(sol.above())).get(0);
            assertEquals(espece, thon.espece());
            // 1000 damage kills outright. The playerAttack source makes the kill count as a
            // player's.
            thon.hurt(monde.damageSources().playerAttack(pecheur), 1000f);

            // Une tête peut tomber aussi (HeadDropEvents, au hasard) : elle ne compte pas ici.
            List<ItemStack> butin = monde.getEntitiesOfClass(ItemEntity.class, new AABB(x - 2, 66, -2, x + 2, 74, 2))
                    .stream().map(ItemEntity::getItem).filter(p -> !p.is(MobHeads.MOB_HEAD_ITEM.get())).toList();
            // The message names the species and lists the loot, to show what dropped when the
            // count is wrong.
            assertEquals(1, butin.size(), espece + " " + butin);
            assertEquals(BuiltInRegistries.ITEM.get(FauneMod.id("thon_" + espece.id() + "_cru")), butin.get(0).getItem());
            x += 20;
        }
    }
}

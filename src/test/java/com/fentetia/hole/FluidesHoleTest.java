/*
 * Puts the hole's fluids into a live world on the shared test server. It covers three cases:
 * contact reactions between fluids, a long fall broken by acid, and damage taken in boiling water,
 * in resin and in the funnel pool. Each scenario builds its blocks at its own coordinates, so the
 * tests do not share cells, and advances time with ServeurDeTest.tick. bain() builds the glass
 * well in which a zombie is placed on a chosen bottom and top block.
 */
package com.fentetia.hole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.strate1.eau.EauBouillante;
import com.fentetia.hole.strate11.Resine;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate5.EauEntonnoir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les fluides du trou au contact d'un autre (ce que le mod enregistre comme interactions), la chute qu'ils amortissent, et
 * l'eau bouillante qui ébouillante le corps qui y baigne, la noyade dans la résine que l'armure n'arrête pas et dans la
 * nappe de l'entonnoir.
 */
class FluidesHoleTest {

    @BeforeAll
    static void demarrer() {
        // Starts the shared server before any test asks for it or connects a player.
        ServeurDeTest.client();
    }

    @Test
    void lAcideEtLEauSeDetruisentAuContact() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos eau = new BlockPos(40, 200, 40);
        // setBlockAndUpdate notifies neighbours. Placing the acid next to the water therefore runs
        // their interaction within the call, with no tick in between.
        monde.setBlockAndUpdate(eau, Blocks.WATER.defaultBlockState());
        monde.setBlockAndUpdate(eau.east(), Acide.BLOC.get().defaultBlockState());
        // Both cells must be emptied by that single contact.
        assertTrue(monde.getFluidState(eau).isEmpty() && monde.getFluidState(eau.east()).isEmpty());
    }

    @Test
    void uneChuteDeVingtCinqBlocsDansLAcideNeBlessePas() {
        ServerPlayer joueur = JoueurDeTest.connecter("Plongeur", PlayerFaction.frontalier());
        ServerLevel monde = joueur.serverLevel();
        BlockPos fond = new BlockPos(80, 150, 80);
        monde.setBlock(fond.below(), Blocks.STONE.defaultBlockState(), 3);
        // Two acid blocks over stone at y 149, so the acid surface is at y 152. Starting at y 177,
        // the player falls 25 blocks into it.
        monde.setBlock(fond, Acide.BLOC.get().defaultBlockState(), 3);
        monde.setBlock(fond.above(), Acide.BLOC.get().defaultBlockState(), 3);
        joueur.moveTo(80.5, 177, 80.5);
        // At most 100 ticks, stopping as soon as the player stands on something.
        for (int i = 0; i < 100 && !joueur.onGround(); i++) ServeurDeTest.tick();
        // y 150.0 is the top of the stone under the acid, so the player sank through both acid
        // blocks.
        assertEquals(150.0, joueur.getY());
        // Seule la morsure de l'acide compte : la chute, elle, ne coûte rien.
        assertTrue(joueur.getHealth() >= joueur.getMaxHealth() - Acide.DEGATS_PAR_COUP, "pv " + joueur.getHealth());
    }

    @Test
    void laLaveFigeEnObsidienneContreLEauBouillante() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos eau = new BlockPos(-40, 200, -40);
        monde.setBlockAndUpdate(eau, EauBouillante.BLOC.get().defaultBlockState());
        monde.setBlockAndUpdate(eau.east(), Blocks.LAVA.defaultBlockState());
        // The lava cell becomes obsidian at once on contact with the boiling water.
        assertTrue(monde.getBlockState(eau.east()).is(Blocks.OBSIDIAN));
    }

    @Test
    void lEauBouillanteEbouillanteLeCorpsQuiYBaigneLesPiedsSurUneDalle() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockState dalle = Blocks.STONE_SLAB.defaultBlockState(), eau = EauBouillante.BLOC.get().defaultBlockState();
        // Three wells 4 blocks apart. In the first, a slab holds the feet and boiling water
        // surrounds the body. In the second, boiling water fills the bottom cell. The third, with
        // a slab and air, is the dry control.
        Zombie surDalle = bain(monde, new BlockPos(120, 150, 40), dalle, eau);
        Zombie dedans = bain(monde, new BlockPos(124, 150, 40), eau, Blocks.AIR.defaultBlockState());
        Zombie auSec = bain(monde, new BlockPos(128, 150, 40), dalle, Blocks.AIR.defaultBlockState());
        // Thirty ticks for the water to hurt the two bathers.
        for (int i = 0; i < 30; i++) ServeurDeTest.tick();
        assertTrue(surDalle.getHealth() < surDalle.getMaxHealth());
        assertTrue(dedans.getHealth() < dedans.getMaxHealth());
        assertEquals(auSec.getMaxHealth(), auSec.getHealth());
    }

    @Test
    void laNoyadeDansLaResineOteDeuxPointsMalgreLArmureDeFer() {
        ServerPlayer joueur = JoueurDeTest.connecter("Englue", PlayerFaction.frontalier());
        ServerLevel monde = joueur.serverLevel();
        // Un puits de verre empli de résine, la tête dedans.
        for (BlockPos p : BlockPos.betweenClosed(159, 149, 39, 161, 152, 41)) monde.setBlock(p, Blocks.GLASS.defaultBlockState(), 2);
        // The glass shell spans y 149 to 152 and the centre column from y 150 to 152 is refilled
        // with resin. The head of a player standing at y 150 is therefore inside it.
        for (int y = 150; y < 153; y++) monde.setBlock(new BlockPos(160, y, 40), Resine.BLOC.get().defaultBlockState(), 3);
        // Full iron armour, whose protection must not reduce the loss expected below.
        joueur.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        joueur.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        joueur.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        joueur.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        joueur.moveTo(160.5, 150, 40.5);
        // Ticks until the first health loss, at most 40.
        for (int i = 0; i < 40 && joueur.getHealth() == joueur.getMaxHealth(); i++) ServeurDeTest.tick();
        // The tolerance absorbs float rounding. Exactly 2 points must go, armour or not.
        assertEquals(joueur.getMaxHealth() - 2, joueur.getHealth(), 1e-4);
    }

    @Test
    void laNappeDeLEntonnoirNoieCeluiQuiYALaTeteEtLAirLibreNon() {
        ServerPlayer plonge = JoueurDeTest.connecter("Noye", PlayerFaction.frontalier());
        ServerPlayer auSec = JoueurDeTest.connecter("AuSec", PlayerFaction.frontalier());
        ServerLevel monde = plonge.serverLevel();
        // Un puits de verre empli de l'eau de l'entonnoir, la tête dedans ; à côté, de la pierre à l'air libre.
        for (BlockPos p : BlockPos.betweenClosed(199, 149, 39, 201, 152, 41)) monde.setBlock(p, Blocks.GLASS.defaultBlockState(), 2);
        // Same well as for the resin, filled with funnel water from y 150 to 152.
        for (int y = 150; y < 153; y++) monde.setBlock(new BlockPos(200, y, 40), EauEntonnoir.BLOC.get().defaultBlockState(), 3);
        // A lone stone under the dry player at x 204, with open air above.
        monde.setBlock(new BlockPos(204, 149, 40), Blocks.STONE.defaultBlockState(), 2);
        plonge.moveTo(200.5, 150, 40.5);
        auSec.moveTo(204.5, 150, 40.5);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        // After 20 ticks the submerged player must already have used some air.
        assertTrue(plonge.getAirSupply() < plonge.getMaxAirSupply(), "air " + plonge.getAirSupply());
        // Up to 400 ticks for the air to run out and the drowning damage to start.
        for (int i = 0; i < 400 && plonge.getHealth() == plonge.getMaxHealth(); i++) ServeurDeTest.tick();
        assertTrue(plonge.getHealth() < plonge.getMaxHealth());
        // The player in open air keeps both full air and full health.
        assertEquals(auSec.getMaxAirSupply(), auSec.getAirSupply());
        assertEquals(auSec.getMaxHealth(), auSec.getHealth());
    }

    /** Un zombie posé au fond d'un puits de verre : le bloc du fond, et celui qui est au-dessus. */
    private static Zombie bain(ServerLevel monde, BlockPos fond, BlockState bas, BlockState haut) {
        // A 3 by 4 by 3 glass box from one below and around fond up to two above. Flag 2 sends it
        // to clients without neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(fond.offset(-1, -1, -1), fond.offset(1, 2, 1))) monde.setBlock(p, Blocks.GLASS.defaultBlockState(), 2);
        monde.setBlock(fond, bas, 3);
        // Only the centre column is opened: bas at fond, haut one above.
        monde.setBlock(fond.above(), haut, 3);
        // The third centre cell is cleared to air, because the zombie's height reaches into it.
        // The top of its body is then neither in glass nor in fluid.
        monde.setBlock(fond.above(2), Blocks.AIR.defaultBlockState(), 2);
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        // Centred on the block, half a block up, which is the top of a bottom slab.
        zombie.moveTo(fond.getX() + 0.5, fond.getY() + 0.5, fond.getZ() + 0.5);
        monde.addFreshEntity(zombie);
        return zombie;
    }
}

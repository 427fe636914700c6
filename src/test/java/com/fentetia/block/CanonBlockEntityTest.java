/*
 * Exercises the ground cannon's block entity through clicks on its two blocks. The breech takes
 * the powder, a click on the muzzle block loads ammunition into the breech, and a flint and steel
 * lights a fuse whose countdown fires a ball eastward. Each test starts from a fresh cannon that
 * ChantierNaval places facing east at the same spot, with a gunner standing one block west of the
 * breech. The tests also cover refusals with their message keys, removal of a charge by a
 * crouching client player, placement from the item, the NBT round trip, and a wall stopping the
 * ball.
 */
package com.fentetia.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;
import com.fentetia.ServeurDeTest;
import com.fentetia.entity.BouletCanonEntity;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.navire.ChantierNaval;
import com.fentetia.navire.ChantierNaval.Marin;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Le canon au sol : on le sert par clics sur ses blocs, sa mèche le fait tirer devant lui. */
class CanonBlockEntityTest {
    /**
     * Per-test state, rebuilt by batterie before every test: the overworld, the breech position,
     * the gunner who clicks, and the breech's block entity that the assertions read.
     */
    private ServerLevel monde;
    private BlockPos culasse;
    private Marin artilleur;
    private CanonBlockEntity canon;

    @BeforeAll
    static void demarrer() {
        // Runs once before any test; the crouching and placement tests later drive
        // Minecraft.getInstance().player, which needs the client running.
        ServeurDeTest.client();
    }

    @BeforeEach
    void batterie() {
        monde = ChantierNaval.serveur().overworld();
        // Ten blocks east, three up and five south of the sea corner from ChantierNaval.mer(). The
        // cannon faces east, so the muzzle block is culasse.east().
        culasse = ChantierNaval.mer().offset(10, 3, 5);
        ChantierNaval.poserCanon(culasse, Direction.EAST);
        // assertInstanceOf both checks and casts, so a missing or wrong block entity fails in
        // setup rather than inside a test.
        canon = assertInstanceOf(CanonBlockEntity.class, monde.getBlockEntity(culasse));
        // Derrière la culasse, à l'opposé de la bouche.
        artilleur = ChantierNaval.marin(culasse.getX() - 1.0, culasse.getY(), culasse.getZ() + 0.5);
    }

    /** Un clic sur un bloc du canon, la pile en main principale (vide : le clic sans objet). */
    private ItemStack servir(BlockPos bloc, ItemStack enMain) {
        // A hit at the block centre on its top face, built directly with no ray trace.
        BlockHitResult touche = new BlockHitResult(Vec3.atCenterOf(bloc), Direction.UP, bloc, false);
        // An empty stack takes the no-item path, like a bare-hand click. Otherwise the stack is
        // put in the main hand first, so code that reads the player's hand sees the same stack it
        // is given.
        if (enMain.isEmpty()) {
            monde.getBlockState(bloc).useWithoutItem(monde, artilleur, touche);
        } else {
            artilleur.setItemInHand(InteractionHand.MAIN_HAND, enMain);
            monde.getBlockState(bloc).useItemOn(enMain, monde, artilleur, InteractionHand.MAIN_HAND, touche);
        }
        // The caller's own stack comes back, so tests read what the click consumed from its count,
        // or what it wore from its damage value.
        return enMain;
    }

    private ItemStack pile(ItemLike objet, int nombre) {
        return new ItemStack(objet, nombre);
    }

    @Test
    void chargeEtAllumeDeDerriereLeCanonTireUnBouletDevantLui() {
        // Two powder charges are offered and one is taken: the breech holds a single charge, so
        // the count goes from 2 to 1.
        assertEquals(1, servir(culasse, pile(ModRegistry.POUDRE_CANON.get(), 2)).getCount());
        // La volée renvoie à la culasse ; une seule pièce entre.
        assertEquals(3, servir(culasse.east(), pile(Items.CALCITE, 4)).getCount());
        assertTrue(canon.aPoudre() && canon.aMunition());
        // Lighting costs one durability point and starts a 28-tick fuse. The powder counts as
        // spent at once, while the ammunition stays in until the shot.
        ItemStack briquet = servir(culasse, pile(Items.FLINT_AND_STEEL, 1));
        assertEquals(1, briquet.getDamageValue());
        assertEquals(28, canon.mecheRestante());
        assertFalse(canon.aPoudre());
        // After exactly 28 ticks the fuse has burned out: the ammunition is gone and a cooldown is
        // running.
        ChantierNaval.ticks(28);
        assertFalse(canon.aMunition());
        assertTrue(canon.refroidissementRestant() > 0);
        // Searches a box 30 blocks around the breech. There must be exactly one ball, east of x +
        // 1, and it must carry the calcite as its munition.
        var boulets = monde.getEntitiesOfClass(BouletCanonEntity.class, new AABB(culasse).inflate(30), b -> true);
        assertEquals(1, boulets.size());
        assertTrue(boulets.get(0).getX() > culasse.getX() + 1.0);
        assertTrue(boulets.get(0).munition().is(Items.CALCITE));
    }

    @Test
    void laPoudreBruteEtLesDoublesChargesSontRefusees() {
        // Raw gunpowder is refused: the count stays at 1, the cannon has no powder, and the player
        // gets the poudre_brute key.
        assertEquals(1, servir(culasse, pile(Items.GUNPOWDER, 1)).getCount());
        assertEquals("canon.fentetia.poudre_brute", artilleur.dernierMessage());
        assertFalse(canon.aPoudre());
        // The first charge goes in; the second, offered on a loaded breech, is refused and left in
        // hand.
        servir(culasse, pile(ModRegistry.POUDRE_CANON.get(), 1));
        assertEquals(1, servir(culasse, pile(ModRegistry.POUDRE_CANON.get(), 1)).getCount());
        assertEquals("canon.fentetia.deja_poudre", artilleur.dernierMessage());
        // Once calcite is loaded, both cobblestone items are refused (the count stays 2) and the
        // calcite stays as the munition.
        servir(culasse, pile(Items.CALCITE, 1));
        assertEquals(2, servir(culasse, pile(Items.COBBLESTONE, 2)).getCount());
        assertEquals("canon.fentetia.deja_charge", artilleur.dernierMessage());
        assertTrue(canon.munition().is(Items.CALCITE));
    }

    @Test
    void leBriquetNePrendQueDerriereLaCulasseSurUnCanonPretEtFroid() {
        // The same flint and steel serves the whole test, so its damage value counts only the
        // ignitions that took.
        ItemStack briquet = pile(Items.FLINT_AND_STEEL, 1);
        // The refusals come in this order as the cannon is filled: empty (vide), no powder
        // (manque_poudre), wrong side (pas_derriere), fuse burning (meche_en_cours), still hot
        // (trop_chaud).
        servir(culasse, briquet);
        assertEquals("canon.fentetia.vide", artilleur.dernierMessage());
        servir(culasse, pile(Items.CALCITE, 1));
        servir(culasse, briquet);
        assertEquals("canon.fentetia.manque_poudre", artilleur.dernierMessage());
        servir(culasse, pile(ModRegistry.POUDRE_CANON.get(), 1));
        // Devant la bouche, la mèche ne prend pas.
        artilleur.setPos(culasse.getX() + 3.0, culasse.getY(), culasse.getZ() + 0.5);
        servir(culasse, briquet);
        assertEquals("canon.fentetia.pas_derriere", artilleur.dernierMessage());
        assertEquals(0, canon.mecheRestante());
        // A refused ignition costs no durability and leaves the fuse at 0.
        assertEquals(0, briquet.getDamageValue());
        artilleur.setPos(culasse.getX() - 1.0, culasse.getY(), culasse.getZ() + 0.5);
        servir(culasse, briquet);
        assertEquals(28, canon.mecheRestante());
        servir(culasse, briquet);
        assertEquals("canon.fentetia.meche_en_cours", artilleur.dernierMessage());
        // Lets the first shot go off. The damage value then stays at 1, because the trop_chaud
        // refusal costs nothing either.
        ChantierNaval.ticks(28);
        // Rechargé aussitôt, le tube encore chaud refuse la mèche.
        servir(culasse, pile(Items.CALCITE, 1));
        servir(culasse, pile(ModRegistry.POUDRE_CANON.get(), 1));
        servir(culasse, briquet);
        assertEquals("canon.fentetia.trop_chaud", artilleur.dernierMessage());
        assertEquals(0, canon.mecheRestante());
        assertEquals(1, briquet.getDamageValue());
    }

    @Test
    void pencheMainVideOnRetireLaPoudrePuisLeProjectile() {
        servir(culasse, pile(ModRegistry.POUDRE_CANON.get(), 1));
        servir(culasse, pile(Items.CALCITE, 1));
        // Le joueur du client, au flanc nord du canon, Maj tenue, clic droit main vide.
        ServerPlayer pointeur = JoueurDeTest.connecter("Pointeur");
        // x + 1 and z - 1: level with the muzzle block, one block north of it.
        pointeur.moveTo(culasse.getX() + 1.0, culasse.getY(), culasse.getZ() - 1.0);
        // One tick so the move takes effect before the client player is turned toward the breech.
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(culasse));
        // The first crouching bare-hand click on the breech takes out only the powder; the
        // ammunition stays.
        ServeurDeTest.boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertFalse(canon.aPoudre());
        assertTrue(canon.aMunition());
        // Aimed at the muzzle block, the second click takes out the projectile. Both items end up
        // in the player's inventory, one of each.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(culasse.east()));
        ServeurDeTest.boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertFalse(canon.aMunition());
        assertEquals(1, pointeur.getInventory().countItem(ModRegistry.POUDRE_CANON.get()));
        assertEquals(1, pointeur.getInventory().countItem(Items.CALCITE));
    }

    @Test
    void poseAuClicDroitLeCanonSeDresseCulasseEtVoleeDevant() {
        ServerPlayer poseur = JoueurDeTest.connecter("Poseur");
        // A stone at y 99, far from the sea. The player stands above it at yaw 0, which faces
        // south.
        BlockPos sol = new BlockPos(300, 99, 300);
        monde.setBlock(sol, Blocks.STONE.defaultBlockState(), 3);
        poseur.moveTo(300.5, 100, 298.5, 0f, 0f);
        poseur.setItemInHand(InteractionHand.MAIN_HAND, pile(ModRegistry.CANON_ITEM.get(), 1));
        ServeurDeTest.tick();
        // Looks at the top face of the stone (its centre raised half a block), so the right click
        // places the cannon on it.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(sol).add(0, 0.5, 0));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // Le poseur regarde au sud : la culasse sur la pierre, la volée devant elle.
        assertEquals(CanonPartie.CULASSE, monde.getBlockState(sol.above()).getValue(CanonBlock.PARTIE));
        assertEquals(CanonPartie.VOLEE, monde.getBlockState(sol.above().south()).getValue(CanonBlock.PARTIE));
    }

    @Test
    void lEtatDuCanonSeRelitDeSonNbt() {
        // State is set through the block entity's own methods, not by clicks, so the fuse can hold
        // 12 rather than the 28 a click gives.
        canon.chargerMunition(pile(Items.CALCITE, 1));
        canon.allumerMeche(12);
        canon.chargerPoudre();
        canon.definirVisée(35.0F, 10.0F);
        // saveWithoutMetadata writes the entity's data. Loading it into a new entity at the same
        // position checks that munition, powder, fuse and both aim angles come back.
        CompoundTag tag = canon.saveWithoutMetadata(RegistryAccess.ALL);
        CanonBlockEntity relu = new CanonBlockEntity(culasse, monde.getBlockState(culasse));
        relu.loadWithComponents(tag, RegistryAccess.ALL);
        assertTrue(relu.munition().is(Items.CALCITE));
        assertTrue(relu.aPoudre());
        assertEquals(12, relu.mecheRestante());
        assertEquals(35.0F, relu.viseeYaw());
        assertEquals(10.0F, relu.viseePitch());
        // Un canon vide, jamais pointé, n'écrit rien et se relit vide et sans visée.
        relu.loadWithComponents(new CanonBlockEntity(culasse, monde.getBlockState(culasse))
                .saveWithoutMetadata(RegistryAccess.ALL), RegistryAccess.ALL);
        // Loading the empty tag over the already filled relu must clear it. Absent keys therefore
        // reset to empty, and the yaw becomes NaN rather than keeping 35.
        assertFalse(relu.aMunition() || relu.aPoudre());
        assertTrue(Float.isNaN(relu.viseeYaw()));
    }

    @Test
    void unMurDevantLaBoucheArreteLeBouletAvantLaBeteQuiEstDerriere() {
        // Le boulet part à 2,5 blocs de la culasse et son premier pas l'arrête juste avant le mur,
        // à 5 blocs ; la bête se tient contre l'autre face du mur.
        BlockPos mur = culasse.east(5);
        monde.setBlockAndUpdate(mur, Blocks.STONE.defaultBlockState());
        // A zombie with AI off, so it stays where it is placed, 0.3 blocks past the wall's east
        // face.
        Zombie bete = EntityType.ZOMBIE.create(monde);
        bete.setNoAi(true);
        bete.moveTo(mur.getX() + 1.3, mur.getY(), mur.getZ() + 0.5, 0f, 0f);
        monde.addFreshEntity(bete);
        // Health before firing. It is unchanged after 40 ticks, so the ball never reached the
        // zombie.
        float vie = bete.getHealth();
        servir(culasse, pile(ModRegistry.POUDRE_CANON.get(), 1));
        servir(culasse, pile(Items.CALCITE, 1));
        servir(culasse, pile(Items.FLINT_AND_STEEL, 1));
        ChantierNaval.ticks(40);
        assertEquals(vie, bete.getHealth());
        // Cleanup: the zombie goes, and the blocks are cleared from three east of the breech and
        // one below to one past the wall and one above. Every test places its cannon at the same
        // spot, so the next test gets an open range.
        bete.discard();
        for (BlockPos pos : BlockPos.betweenClosed(culasse.east(3).below(), mur.east().above())) {
            monde.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }
}

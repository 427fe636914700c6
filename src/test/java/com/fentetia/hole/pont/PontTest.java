package com.fentetia.hole.pont;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.navire.ChantierNaval;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le pont de corde : deux cordes lancées d'une rive à l'autre font un pont à quatre noeuds, que les planches couvrent. */
class PontTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
        // Deux rives de pierre en x 120 et 128, un gouffre entre elles.
        for (int x = 116; x <= 132; x++) {
            for (int z = 116; z <= 126; z++) {
                for (int y = 195; y <= 206; y++) {
                    monde.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
                if (x <= 120 || x >= 128) {
                    monde.setBlock(new BlockPos(x, 200, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
    }

    /** Un joueur debout sur la rive ouest lance une corde de pont ; elle touche le dessus de la rive est. */
    private static String lancer(String nom, int z) {
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), nom));
        joueur.moveTo(120.5, 201, z + 0.5);
        monde.addFreshEntity(joueur);
        joueur.setOnGround(true);
        ItemStack corde = new ItemStack(Ponts.CORDES.get(0).get(), 2);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, corde);
        corde.getItem().use(monde, joueur, InteractionHand.MAIN_HAND);
        assertEquals(1, corde.getCount());
        List<CordePontLancee> lancees = monde.getEntitiesOfClass(CordePontLancee.class,
                new AABB(new BlockPos(120, 201, z)).inflate(3), c -> c.getOwner() == joueur);
        assertEquals(1, lancees.size());
        assertEquals(new BlockPos(120, 201, z), lancees.get(0).depart);
        BlockPos rive = new BlockPos(128, 200, z);
        return ActionsPont.impact(monde, lancees.get(0),
                new BlockHitResult(Vec3.atCenterOf(rive).add(0, 0.5, 0), Direction.UP, rive, false));
    }

    @Test
    void deuxCordesLanceesFontUnPontAQuatreNoeuds() {
        assertNull(lancer("PremiereCorde", 120));
        assertTrue(monde.getBlockState(new BlockPos(120, 201, 120)).is(Ponts.NOEUD.get()));
        assertTrue(monde.getBlockState(new BlockPos(128, 201, 120)).is(Ponts.NOEUD.get()));
        DonneesPonts donnees = DonneesPonts.de(monde);
        assertEquals(1, donnees.ponts.size());
        assertFalse(donnees.ponts.values().iterator().next().paire);

        // La seconde corde, à deux blocs de la première, s'apparie avec elle.
        assertNull(lancer("SecondeCorde", 122));
        assertEquals(1, donnees.ponts.size());
        Pont pont = donnees.ponts.values().iterator().next();
        assertTrue(pont.paire);
        assertEquals(8, pont.nombre());
        assertEquals("intact", Pont.etat(pont.masque));

        // Les noeuds se chargent au tic suivant : vingt tics du serveur plus tard, le pont tient toujours.
        ChantierNaval.ticks(20);
        assertEquals(1, donnees.ponts.size());
        assertEquals("intact", Pont.etat(pont.masque));
        for (BlockPos p : pont.noeud) {
            assertTrue(monde.getBlockState(p).is(Ponts.NOEUD.get()), p.toString());
        }

        // Depuis la rive ouest, tourné vers le pont, un clic droit planches en main pose la première planche.
        ServerPlayer poseur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Poseur"));
        poseur.moveTo(119.5, 201, 121.5, -90.0F, 20.0F);
        monde.addFreshEntity(poseur);
        ItemStack planches = new ItemStack(Items.OAK_PLANKS, 2);
        poseur.setItemInHand(InteractionHand.MAIN_HAND, planches);
        poseur.gameMode.useItem(poseur, monde, planches, InteractionHand.MAIN_HAND);
        assertEquals(1, pont.planches.size());
        assertEquals(1, planches.getCount());

        // Un noeud coupé aux ciseaux : le pont tient sur un coin ; la diagonale le fait s'effondrer.
        BlockPos premier = new BlockPos(120, 201, 120);
        int index = couper(premier);
        assertEquals("coin", Pont.etat(pont.masque));
        assertTrue(monde.getBlockState(premier).isAir());
        BlockPos diagonale = null;
        for (BlockPos p : pont.noeud) {
            if (monde.getBlockEntity(p) instanceof NoeudBE n && n.index == 3 - index) diagonale = p;
        }
        couper(diagonale);
        ChantierNaval.ticks(20);
        assertTrue(donnees.ponts.isEmpty());
        for (BlockPos p : pont.noeud) {
            assertFalse(monde.getBlockState(p).is(Ponts.NOEUD.get()), p.toString());
        }
    }

    /** Un joueur coupe le noeud aux ciseaux ; renvoie l'indice qu'avait le noeud. */
    private static int couper(BlockPos noeud) {
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Coupeur"));
        joueur.moveTo(noeud.getX() + 0.5, noeud.getY(), noeud.getZ() - 0.5);
        monde.addFreshEntity(joueur);
        ItemStack ciseaux = new ItemStack(Items.SHEARS);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, ciseaux);
        int index = ((NoeudBE) monde.getBlockEntity(noeud)).index;
        joueur.gameMode.useItemOn(joueur, monde, ciseaux, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(noeud), Direction.NORTH, noeud, false));
        assertEquals(1, ciseaux.getDamageValue());
        return index;
    }

    @Test
    void lancerRefuseEnLAirEtImpactHorsDePortee() {
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "EnLAir"));
        joueur.moveTo(118.5, 204, 124.5);
        monde.addFreshEntity(joueur);
        joueur.setOnGround(false);
        ItemStack corde = new ItemStack(Ponts.CORDES.get(0).get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, corde);
        corde.getItem().use(monde, joueur, InteractionHand.MAIN_HAND);
        assertEquals(1, corde.getCount());
        assertTrue(monde.getEntitiesOfClass(CordePontLancee.class, new AABB(joueur.blockPosition()).inflate(3),
                c -> c.getOwner() == joueur).isEmpty());

        // Une corde courte (10 blocs) ne va pas à 12 blocs ; à 2 blocs, c'est trop court.
        CordePontLancee lancee = new CordePontLancee(monde, joueur, new BlockPos(116, 201, 124), 0, true);
        BlockPos loin = new BlockPos(128, 200, 124);
        assertEquals("loin", ActionsPont.impact(monde, lancee, new BlockHitResult(Vec3.atCenterOf(loin), Direction.UP, loin, false)));
        BlockPos pres = new BlockPos(118, 200, 124);
        assertEquals("court", ActionsPont.impact(monde, lancee, new BlockHitResult(Vec3.atCenterOf(pres), Direction.UP, pres, false)));
        assertEquals("dessous", ActionsPont.impact(monde, lancee, new BlockHitResult(Vec3.atCenterOf(loin), Direction.DOWN, loin, false)));
    }

    @Test
    void etatDuPontSelonLesNoeudsCoupes() {
        // A1=1, A2=2, B1=4, B2=8 : une corde entière, une rive entière, une diagonale.
        assertEquals("coin", Pont.etat(0b0001));
        assertTrue(Pont.praticable(0b0001));
        assertEquals("chavire", Pont.etat(0b0011));
        assertEquals("pendu", Pont.etat(0b0101));
        assertEquals("effondre", Pont.etat(0b1001));
        assertEquals("effondre", Pont.etat(0b0111));
        assertFalse(Pont.praticable(0b0011));
    }
}

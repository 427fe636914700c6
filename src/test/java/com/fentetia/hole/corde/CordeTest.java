package com.fentetia.hole.corde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les cordes à l'ancienne : accrochées contre une paroi, déroulées vers le bas, puis enroulées. */
class CordeTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
    }

    /** Une paroi de pierre en {@code x, 200, z}, avec 50 blocs d'air sous ses quatre côtés. */
    private static BlockPos paroi(ServerLevel monde, int x, int z) {
        BlockPos pierre = new BlockPos(x, 200, z);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int dy = 0; dy < 50; dy++) {
                monde.setBlock(pierre.relative(d).below(dy), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        monde.setBlock(pierre, Blocks.STONE.defaultBlockState(), 3);
        return pierre;
    }

    private static int executer(String commande, List<String> retours) throws CommandSyntaxException {
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        return serveur.getCommands().getDispatcher().execute(commande, console);
    }

    @Test
    void commandesAccrocherEtatEnrouler() throws CommandSyntaxException {
        ServerLevel monde = serveur.overworld();
        BlockPos pierre = paroi(monde, 40, 40);
        BlockPos ancre = pierre.north();
        List<String> retours = new ArrayList<>();

        // Sans sorte, c'est un grappin : l'ancre se pose contre la face nord et déroule 24 bouts.
        assertEquals(1, executer("fentetia_hole corde accrocher 40 200 40 north", retours));
        assertEquals("[Hole] corde : ancre en 40, 200, 39 ; 24 bouts de corde", retours.get(0));
        assertTrue(monde.getBlockState(ancre).is(Cordes.ANCRE.get()));
        assertEquals(Direction.SOUTH, monde.getBlockState(ancre).getValue(BlocAncre.FACING));
        assertTrue(monde.getBlockState(ancre.below(24)).is(Cordes.CORDE.get()));
        assertFalse(monde.getBlockState(ancre.below(25)).is(Cordes.CORDE.get()));

        assertEquals(1, executer("fentetia_hole corde etat 40 200 39", retours));
        assertTrue(retours.get(1).endsWith(", 24 bouts dessous"), retours.get(1));

        // Enrouler depuis le bas du brin remonte à l'ancre, l'ôte et rend le grappin au sol.
        assertEquals(1, executer("fentetia_hole corde enrouler 40 176 39", retours));
        assertEquals("[Hole] corde : enroulee", retours.get(2));
        assertTrue(monde.getBlockState(ancre).isAir());
        assertFalse(monde.getBlockState(ancre.below()).is(Cordes.CORDE.get()));
        assertEquals(1, monde.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(ancre).inflate(1), e -> e.getItem().is(Cordes.GRAPPIN.get())).size());
    }

    @Test
    void accrocherRefuseFaceInconnueEtParoiSansAppui() throws CommandSyntaxException {
        List<String> retours = new ArrayList<>();
        assertEquals(0, executer("fentetia_hole corde accrocher 44 200 44 nord", retours));
        assertEquals("[echec] [Hole] corde : face inconnue (up, down, north, south, east, west)", retours.get(0));
        retours.clear();
        // Une face sur de l'air : rien ne tient, rien n'est posé.
        ServerLevel monde = serveur.overworld();
        monde.setBlock(new BlockPos(48, 200, 48), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(0, executer("fentetia_hole corde accrocher 48 200 48 east", retours));
        assertEquals("[Hole] corde : pas de prise sur 48, 200, 48 face east", retours.get(0));
        assertTrue(monde.getBlockState(new BlockPos(49, 200, 48)).isAir());
    }

    @Test
    void rouleauPoseSurLeDessusDuCoteDuRegardEtDerouleTrenteDeux() {
        ServerLevel monde = serveur.overworld();
        BlockPos pierre = paroi(monde, 52, 52);
        ServerPlayer joueur = JoueurDeTest.connecter("Cordiste");
        ItemStack rouleau = new ItemStack(Cordes.ROULEAU.get(), 2);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, rouleau);
        joueur.moveTo(52.5, 201, 52.5);
        ServeurDeTest.tick();

        // Debout sur la pierre, un clic sur son dessus, regard vers l'ouest : l'ancre se met du côté
        // du regard, le rouleau donne 32 bouts.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(52.1, 201, 52.5));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        BlockPos ancre = pierre.west();
        assertTrue(monde.getBlockState(ancre).is(Cordes.ANCRE.get()));
        assertFalse(monde.getBlockState(ancre).getValue(BlocAncre.GRAPPIN));
        assertEquals(Ancrage.LONGUEUR_ROULEAU, Ancrage.longueur(monde, ancre));
        assertEquals(1, rouleau.getCount());

        // Accroupi sur la corde, le joueur l'enroule et récupère son rouleau.
        joueur.moveTo(ancre.getX() + 0.5, ancre.getY() - 6, ancre.getZ() - 1.5);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(ancre.below(5)));
        ServeurDeTest.boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(ancre).isAir());
        assertEquals(2, joueur.getInventory().countItem(Cordes.ROULEAU.get()));
    }

    @Test
    void pitonFichePuisCordeEtEnroulementQuiLeLaisse() throws CommandSyntaxException {
        ServerLevel monde = serveur.overworld();
        BlockPos pierre = paroi(monde, 60, 60);
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Pitonneur"));
        monde.addFreshEntity(joueur);
        ItemStack piton = new ItemStack(Cordes.PITONS.get(0).get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, piton);
        // Sur une face latérale de pierre tendre, le piton de fer se fiche toujours.
        assertEquals(InteractionResult.CONSUME, piton.getItem().useOn(new UseOnContext(joueur, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pierre), Direction.SOUTH, pierre, false))));
        BlockPos fiche = pierre.south();
        assertTrue(monde.getBlockState(fiche).is(Cordes.PITON.get()));
        assertTrue(piton.isEmpty());

        // Un rouleau donné au piton y pend 32 bouts de corde.
        ItemStack rouleau = new ItemStack(Cordes.ROULEAU.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, rouleau);
        assertEquals(InteractionResult.CONSUME, rouleau.getItem().useOn(new UseOnContext(joueur, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(fiche), Direction.SOUTH, fiche, false))));
        assertTrue(monde.getBlockState(fiche).getValue(BlocPiton.CORDEE));
        assertEquals(BlocPiton.LONGUEUR[0], Ancrage.longueur(monde, fiche));

        // Enrouler reprend la corde et laisse le piton.
        assertEquals(1, executer("fentetia_hole corde enrouler 60 180 61", new ArrayList<>()));
        assertTrue(monde.getBlockState(fiche).is(Cordes.PITON.get()));
        assertFalse(monde.getBlockState(fiche).getValue(BlocPiton.CORDEE));
        assertFalse(monde.getBlockState(fiche.below()).is(Cordes.CORDE.get()));
    }

    @Test
    void pitonSeTordDansLaRocheDureEtRefuseLeDessus() {
        ServerLevel monde = serveur.overworld();
        BlockPos roche = new BlockPos(66, 200, 66);
        monde.setBlock(roche, Blocks.OBSIDIAN.defaultBlockState(), 3);
        monde.setBlock(roche.east(), Blocks.AIR.defaultBlockState(), 3);
        monde.setBlock(roche.east().below(), Blocks.AIR.defaultBlockState(), 3);
        // Un tirage sous le seuil de torsion du fer (0,5) : le piton se tord, rien n'est posé.
        assertEquals(1, ObjetPiton.poser(monde, roche, Direction.EAST, 0, 0.4f));
        assertTrue(monde.getBlockState(roche.east()).isAir());
        // Le prismite ne se tord jamais.
        assertEquals(0, ObjetPiton.poser(monde, roche, Direction.EAST, 3, 0.0f));
        assertEquals(3, monde.getBlockState(roche.east()).getValue(BlocPiton.MATIERE));
        assertEquals(2, ObjetPiton.poser(monde, roche, Direction.UP, 0, 1f));
    }

    @Test
    void grappinCorneLanceSAccrocheEtDerouleQuaranteHuit() {
        ServerLevel monde = serveur.overworld();
        BlockPos pierre = paroi(monde, 74, 74);
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Lanceur"));
        // Trois blocs au nord de la paroi, regard vers le sud, à l'horizontale : la lance part à mi-hauteur de la pierre.
        joueur.moveTo(74.5, 199.0, 70.5);
        joueur.setYRot(0f);
        monde.addFreshEntity(joueur);
        ItemStack grappin = new ItemStack(Cordes.GRAPPIN_CORNE.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, grappin);
        grappin.getItem().use(monde, joueur, InteractionHand.MAIN_HAND);
        assertTrue(grappin.isEmpty());
        List<GrappinLance> lances = monde.getEntitiesOfClass(GrappinLance.class,
                new net.minecraft.world.phys.AABB(joueur.blockPosition()).inflate(3), l -> true);
        assertEquals(1, lances.size());
        GrappinLance lance = lances.get(0);
        for (int t = 0; t < 10 && lance.isAlive(); t++) {
            lance.tick();
        }
        // La lance touche la face nord : l'ancre y tient, avec le brin long de la corne.
        BlockPos ancre = pierre.north();
        assertFalse(lance.isAlive());
        assertTrue(monde.getBlockState(ancre).getValue(BlocAncre.CORNE));
        assertEquals(Ancrage.LONGUEUR_CORNE, Ancrage.longueur(monde, ancre));
    }
}

/*
 * Tests amber prisons, the mouche-larme's spit and targeting, and whale breeding in the
 * client-backed world. The prison test surrounds a zombie with two prison cubes, imprisons it, and
 * has a connected player break one cube. It then expects the zombie freed, aimed at the breaker
 * and strengthened, the other cube gone, and the static counter liberes at 1. The mouche tests
 * tick the server up to a fixed limit, stopping as soon as a spit or a target appears. The whale
 * test feeds two whales by simulated right-clicks and waits for one calf. All tests share one
 * level, so each works in its own coordinate area.
 */
package com.fentetia.hole.faune.s11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.strate11.Strate11;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Les prisons d'ambre : briser un cube relâche le captif, furieux contre le briseur, et ses autres cubes. La
 * mouche-larme crache sur le joueur qu'elle cible ; un joueur créatif, elle ne le cible pas. Deux baleines d'ambre
 * nourries d'ailerine crue donnent un baleineau.
 */
class PrisonsS11Test {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        // The client world is used because the whale test aims and clicks through
        // Minecraft.getInstance().player.
        monde = ServeurDeTest.client().overworld();
    }

    @Test
    void briserLaPrisonLibereLeCaptifContreLeBriseur() {
        // The two cubes sit one block south and one block north of the captive at z 2700.5.
        BlockPos brise = new BlockPos(2700, 100, 2701);
        BlockPos autre = new BlockPos(2700, 100, 2699);
        monde.setBlock(brise, Strate11.PRISON.get().defaultBlockState(), 3);
        monde.setBlock(autre, Strate11.PRISON.get().defaultBlockState(), 3);
        // Stone under the captive so it stands on a floor.
        monde.setBlock(new BlockPos(2700, 99, 2700), Blocks.STONE.defaultBlockState(), 3);
        Zombie captif = EntityType.ZOMBIE.create(monde);
        captif.setPos(2700.5, 100, 2700.5);
        monde.addFreshEntity(captif);
        PrisonsS11.emprisonner(captif);
        // emprisonner leaves the zombie with no AI and invulnerable; the assertions after the
        // break check that both flags are undone.
        assertTrue(captif.isNoAi() && captif.isInvulnerable());

        ServerPlayer briseur = JoueurDeTest.connecter("Briseur", PlayerFaction.frontalier());
        briseur.setPos(2703.5, 100, 2701.5);
        // The block is broken through the player's game mode, as if mined, so the break is
        // credited to that player.
        assertTrue(briseur.gameMode.destroyBlock(brise));
        assertFalse(PrisonsS11.prisonnier(captif));
        assertFalse(captif.isNoAi() || captif.isInvulnerable());
        assertSame(briseur, captif.getTarget());
        assertTrue(captif.hasEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(monde.getBlockState(autre).isAir());
        // Compared as an absolute value, not a difference, so this expects no other release
        // earlier in the run.
        assertEquals(1, PrisonsS11.liberes);
    }

    @Test
    void laMoucheLarmeCracheSurLeJoueurQuElleCibleAHuitBlocs() {
        monde.setBlock(new BlockPos(2750, 99, 2750), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer cible = JoueurDeTest.connecter("Cible", PlayerFaction.frontalier());
        // Eight blocks west of the mouche, on the stone block placed above.
        cible.moveTo(2750.5, 100, 2750.5);
        MoucheLarme mouche = FauneS11.MOUCHE.get().create(monde);
        mouche.moveTo(2758.5, 100, 2750.5);
        monde.addFreshEntity(mouche);
        // The target is set directly, so only the spitting is tested, not target choice.
        mouche.setTarget(cible);
        CrachatResine crachat = null;
        for (int i = 0; i < 80 && crachat == null; i++) {
            ServeurDeTest.tick();
            // Only spits owned by this mouche within 3 blocks of it count.
            crachat = monde.getEntitiesOfClass(CrachatResine.class, mouche.getBoundingBox().inflate(3))
                    .stream().filter(c -> c.getOwner() == mouche).findFirst().orElse(null);
        }
        assertNotNull(crachat);
        Vec3 versCible = cible.position().subtract(crachat.position()).normalize();
        // A dot product above 0.9 keeps the spit within about 26 degrees of the line to the
        // player.
        assertTrue(crachat.getDeltaMovement().normalize().dot(versCible) > 0.9);
    }

    @Test
    void laMoucheLarmeNeCiblePasLeJoueurCreatifMaisCeluiEnSurvie() {
        for (int x = 2800; x <= 2810; x++) monde.setBlock(new BlockPos(x, 99, 2800), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer creatif = JoueurDeTest.connecter("Createur", PlayerFaction.frontalier());
        creatif.setGameMode(GameType.CREATIVE);
        // The creative player is 3 blocks from the mouche and the survival player is 10 blocks
        // away, so distance alone would pick the creative one.
        creatif.moveTo(2803.5, 100, 2800.5);
        ServerPlayer survie = JoueurDeTest.connecter("Survivant", PlayerFaction.frontalier());
        survie.moveTo(2810.5, 100, 2800.5);
        MoucheLarme mouche = FauneS11.MOUCHE.get().create(monde);
        mouche.moveTo(2800.5, 100, 2800.5);
        // Seed 11 makes the mouche's random choices repeat from run to run.
        mouche.getRandom().setSeed(11);
        monde.addFreshEntity(mouche);
        // Le plus proche est le créatif ; elle prend celui en survie.
        for (int i = 0; i < 60 && mouche.getTarget() == null; i++) ServeurDeTest.tick();
        assertSame(survie, mouche.getTarget());
    }

    @Test
    void deuxBaleinesNourriesDAilerineDonnentUnBaleineau() {
        for (int x = 2890; x <= 2910; x++) {
            for (int z = 2890; z <= 2910; z++) monde.setBlock(new BlockPos(x, 99, z), Blocks.STONE.defaultBlockState(), 3);
        }
        ServerPlayer eleveur = JoueurDeTest.connecter("Baleinier", PlayerFaction.frontalier());
        eleveur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinS11.AILERINE_CRUE.get(), 2));
        // Chaque baleine est nourrie au clic droit, visée du côté où elle est seule devant l'autre.
        for (double x : new double[] {2899.5, 2901.5}) {
            BaleineAmbre baleine = FauneS11.BALEINE.get().create(monde);
            baleine.moveTo(x, 100, 2900.5);
            monde.addFreshEntity(baleine);
            // The player stands five blocks out on this whale's side (2894.5 for the whale at
            // 2899.5, 2906.5 for the one at 2901.5), so the aim hits it before the other whale.
            eleveur.moveTo(x < 2900 ? 2894.5 : 2906.5, 100, 2900.5);
            // One tick before aiming, so the client view reflects the moves just made.
            ServeurDeTest.tick();
            Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, baleine.getBoundingBox().getCenter());
            ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        }
        assertTrue(eleveur.getMainHandItem().isEmpty());
        AABB enclos = new AABB(2890, 95, 2890, 2911, 110, 2911);
        // Waits up to 100 ticks for a calf inside the pen's box.
        for (int i = 0; i < 100 && monde.getEntitiesOfClass(Baleineau.class, enclos).isEmpty(); i++) ServeurDeTest.tick();
        assertEquals(1, monde.getEntitiesOfClass(Baleineau.class, enclos).size());
    }
}

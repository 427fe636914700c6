package com.fentetia.hole.faune.s13;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le Voile de nuée : la fiole bue disperse le premier coup reçu ; l'écran de nuée fait perdre leur cible
 * aux mobs qui s'y trouvent et les empêche d'en prendre une. L'éclairvol fuit le Fulguro-Faucheux ; le brumivore
 * reste sous un plafond. La flèche qui frappe la carapace du Nimbodrac la traverse, celle qui vise le coeur le
 * blesse.
 */
class VoileNueeTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.client().overworld();
    }

    private static Zombie zombie(double x, double z) {
        Zombie zb = EntityType.ZOMBIE.create(monde);
        zb.setPos(x, 100, z);
        monde.addFreshEntity(zb);
        return zb;
    }

    @Test
    void laFioleDisperseLePremierCoupSeulement() {
        Zombie voile = zombie(2500.5, 2500.5);
        Zombie agresseur = zombie(2501.5, 2500.5);
        ItemStack fiole = new ItemStack(FauneS13.FIOLE_NUEE.get(), 2);
        fiole.getItem().finishUsingItem(fiole, monde, voile);
        assertTrue(VoileNuee.voile(voile));
        assertEquals(1, fiole.getCount());

        float pv = voile.getHealth();
        assertFalse(voile.hurt(monde.damageSources().mobAttack(agresseur), 3f));
        assertEquals(pv, voile.getHealth());
        assertFalse(VoileNuee.voile(voile));
        assertTrue(voile.hurt(monde.damageSources().mobAttack(agresseur), 3f));
        assertTrue(voile.getHealth() < pv);
    }

    @Test
    void lEcranFaitPerdreEtRefuseLesCibles() {
        Zombie chasseur = zombie(2600.5, 2600.5);
        Pig proie = EntityType.PIG.create(monde);
        proie.setPos(2602.5, 100, 2600.5);
        monde.addFreshEntity(proie);
        chasseur.setTarget(proie);
        assertSame(proie, chasseur.getTarget());

        VoileNuee.poser(monde, new Vec3(2601.5, 100, 2600.5));
        assertNull(chasseur.getTarget());
        chasseur.setTarget(proie);
        assertNull(chasseur.getTarget());
    }

    @Test
    void lEclairvolFuitLeFaucheuxApparuASixBlocs() {
        for (BlockPos p : BlockPos.betweenClosed(2530, 99, 2698, 2580, 99, 2702)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        // Dans la nuée, le faucheux ne peut être pris pour cible : l'éclairvol ne le charge pas.
        VoileNuee.poser(monde, new Vec3(2544.5, 100, 2700.5));
        FulguroFaucheux faucheux = FauneS13.FAUCHEUX.get().create(monde);
        faucheux.setNoAi(true);
        faucheux.moveTo(2544.5, 100, 2700.5);
        monde.addFreshEntity(faucheux);
        Eclairvol eclairvol = FauneS13.ECLAIRVOL.get().create(monde);
        // La graine fixe quand sa fuite part (le lieu loin du faucheux est tiré au hasard).
        eclairvol.getRandom().setSeed(13);
        eclairvol.moveTo(2550.5, 100, 2700.5);
        monde.addFreshEntity(eclairvol);
        for (int i = 0; i < 30; i++) ServeurDeTest.tick();
        assertTrue(eclairvol.getX() > 2554.5, "x " + eclairvol.getX());
    }

    @Test
    void leBrumivoreResteSousUnPlafondDUnBloc() {
        // Une salle d'un bloc de haut : sol en y = 99, plafond en y = 101.
        for (BlockPos p : BlockPos.betweenClosed(2700, 99, 2800, 2710, 101, 2810)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        for (BlockPos p : BlockPos.betweenClosed(2701, 100, 2801, 2709, 100, 2809)) monde.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        Brumivore brumivore = FauneS13.BRUMIVORE.get().create(monde);
        brumivore.getRandom().setSeed(41L);
        brumivore.moveTo(2705.5, 100, 2805.5);
        monde.addFreshEntity(brumivore);
        for (int i = 0; i < 400; i++) {
            ServeurDeTest.tick();
            assertTrue(brumivore.getBoundingBox().maxY <= 101, "haut " + brumivore.getBoundingBox().maxY);
        }
    }

    /**
     * Un Nimbodrac immobile à quatre blocs devant l'archer (qui vise le sud, à l'horizontale), décalé de (dx, dy) de
     * la ligne de la flèche (qui part 0,1 sous les yeux) ; l'arc tendu vingt tics au bouton droit, lâché, puis la
     * flèche laissée voler trois tics : la flèche, s'il en reste une.
     */
    private static List<Arrow> tirerSur(Nimbodrac cible, double x, double dx, double dy) {
        monde.setBlock(BlockPos.containing(x, 99, 2900.5), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer archer = JoueurDeTest.connecter("Archer" + (int) x);
        archer.moveTo(x, 100, 2900.5, 0f, 0f);
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        archer.getInventory().setItem(5, new ItemStack(Items.ARROW));
        cible.setNoAi(true);
        cible.moveTo(x + dx, archer.getEyeY() - 0.1 - Nimbodrac.H_COEUR + dy, 2904.35, 0f, 0f);
        monde.addFreshEntity(cible);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.setYRot(0f);
        Minecraft.getInstance().player.setXRot(0f);
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 3; i++) ServeurDeTest.tick();
        return monde.getEntitiesOfClass(Arrow.class, new AABB(x - 2, 90, 2895, x + 2, 110, 2950));
    }

    @Test
    void laFlecheTraverseLaCarapaceEtFrappeLeCoeur() {
        // Sur la carapace, 0,55 à côté et 0,4 au-dessus du coeur : la flèche passe, le coup part en fumée.
        Nimbodrac carapace = FauneS13.NIMBODRAC.get().create(monde);
        int dispersions = Nimbodrac.dispersions, auCoeur = Nimbodrac.auCoeur;
        List<Arrow> passee = tirerSur(carapace, 2900.5, 0.55, -0.4);
        assertEquals(dispersions + 1, Nimbodrac.dispersions);
        assertEquals(carapace.getMaxHealth(), carapace.getHealth());
        assertTrue(passee.size() == 1 && passee.get(0).getZ() > carapace.getZ() + 2, "flèche " + passee);
        // En plein coeur, elle frappe.
        Nimbodrac coeur = FauneS13.NIMBODRAC.get().create(monde);
        assertTrue(tirerSur(coeur, 2910.5, 0, 0).isEmpty());
        assertEquals(auCoeur + 1, Nimbodrac.auCoeur);
        assertTrue(coeur.getHealth() < coeur.getMaxHealth());
    }

    @Test
    void laFlecheElectriqueDechargeApresLeCoup() {
        // Un zombie immobile à quatre blocs devant l'archer : la flèche le blesse, puis sa décharge de foudre.
        monde.setBlock(new BlockPos(3000, 99, 2900), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer archer = JoueurDeTest.connecter("Archer3000");
        archer.moveTo(3000.5, 100, 2900.5, 0f, 0f);
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        archer.getInventory().setItem(5, new ItemStack(FauneS13.FLECHE.get()));
        Zombie cible = zombie(3000.5, 2904.5);
        cible.setNoAi(true);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.setYRot(0f);
        Minecraft.getInstance().player.setXRot(0f);
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 3; i++) ServeurDeTest.tick();
        assertTrue(cible.getLastDamageSource() != null
                && cible.getLastDamageSource().is(DamageTypes.LIGHTNING_BOLT), "dernier coup " + cible.getLastDamageSource());
        assertTrue(cible.getHealth() <= cible.getMaxHealth() - 1 - FlecheElectrique.DECHARGE, "pv " + cible.getHealth());
    }
}

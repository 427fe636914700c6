package com.fentetia.hole.faune.s12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.strate.Strates;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le cuivargot nourri de cuivre brut : il mange une fois, refuse ensuite d'être nourri, et ne se laisse
 * pas brosser avant que ses dépôts soient prêts. Les bruits de la strate 12 (Bruits), depuis le client : les pas du
 * joueur, la flèche qui frappe un mur, un mur de laine qui étouffe le tir, la terre posée et la marque de craie tracée au bouton droit.
 * La lucilose frappée au bouton d'attaque avant d'avoir un foyer fuit.
 */
class CuivargotTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.client().overworld();
    }

    @Test
    void nourriUneFoisPuisRepuEtPasEncorePret() {
        Cuivargot cuivargot = FauneS12.CUIVARGOT.get().create(monde);
        cuivargot.setPos(3100.5, 100, 3100.5);
        monde.addFreshEntity(cuivargot);
        ServerPlayer eleveur = JoueurDeTest.connecter("Eleveur", PlayerFaction.frontalier());
        eleveur.setPos(3101.5, 100, 3100.5);
        ItemStack brosse = new ItemStack(Items.BRUSH);

        // Pas nourri : rien à brosser.
        assertEquals(3, cuivargot.brosser(eleveur, brosse, null));
        eleveur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RAW_COPPER, 2));
        int nourris = Cuivargot.nourris;
        assertEquals(InteractionResult.SUCCESS, eleveur.interactOn(cuivargot, InteractionHand.MAIN_HAND));
        assertEquals(nourris + 1, Cuivargot.nourris);
        assertEquals(1, eleveur.getMainHandItem().getCount());
        // Repu, il refuse le second cuivre ; ses dépôts ne sont pas encore prêts.
        assertEquals(InteractionResult.CONSUME, eleveur.interactOn(cuivargot, InteractionHand.MAIN_HAND));
        assertEquals(1, eleveur.getMainHandItem().getCount());
        assertEquals(2, cuivargot.brosser(eleveur, brosse, null));
    }

    @Test
    void laLuciloseSansFoyerFrappeeAuBoutonDAttaqueFuit() {
        // Sans IA, elle n'a pas encore pris de foyer quand le joueur la frappe.
        monde.setBlock(new BlockPos(3200, 99, 3200), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer chasseur = JoueurDeTest.connecter("Chasseur", PlayerFaction.frontalier());
        chasseur.moveTo(3200.5, 100, 3200.5, 0f, 0f);
        Lucilose lucilose = FauneS12.LUCILOSE.get().create(monde);
        lucilose.setNoAi(true);
        lucilose.moveTo(3200.5, 100, 3202.5, 180f, 0f);
        monde.addFreshEntity(lucilose);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, lucilose.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(lucilose.getHealth() < lucilose.getMaxHealth());
        assertEquals(Lucilose.FUITE, lucilose.etat());
    }

    @Test
    void unRicanacideA10BlocsEntendLaCourseEtPasLaMarche() {
        ServerPlayer joueur = JoueurDeTest.connecter("Joggeur", PlayerFaction.tetrasomie());
        // Sous la bande miroir : un couloir d'air sur un sol de pierre, le Ricanacide à 10 blocs du chemin.
        ServerLevel s12 = joueur.server.getLevel(Strates.STRATE_12);
        for (int x = 3600; x <= 3612; x++) {
            for (int z = 3600; z <= 3630; z++) {
                s12.setBlock(new BlockPos(x, 249, z), Blocks.STONE.defaultBlockState(), 3);
                for (int y = 250; y < 254; y++) s12.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        Ricanacide bete = FauneS12.RICANACIDE.get().create(s12);
        bete.setNoAi(true);
        bete.moveTo(3611.5, 250, 3606.5, 0f, 0f);
        s12.addFreshEntity(bete);
        joueur.teleportTo(s12, 3601.5, 250, 3600.5, 0f, 0f);
        ServeurDeTest.tick();
        Minecraft mc = Minecraft.getInstance();
        // W seule, vingt tics : la marche (8 blocs) ne porte pas jusqu'à lui.
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        assertEquals("pas", Bruits.derniere);
        assertNull(bete.piste());
        // Retour au départ ; Ctrl gauche et W, vingt tics : la course (16 blocs) l'atteint.
        joueur.teleportTo(3601.5, 250, 3600.5);
        for (int i = 0; i < 10; i++) ServeurDeTest.tick();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 10; i++) ServeurDeTest.tick(); // il s'arrête avant que le client passe à un autre joueur
        assertNotNull(bete.piste());
        assertEquals(3601.5, bete.piste().x, 1.0E-6);
    }

    /** Dans la strate 12, vers y 250 : une salle d'air sur un sol de pierre ; l'archer y entre, un arc et une flèche en main. */
    private static ServerLevel salle(int x0, int z0, int x1, int z1, double x, double z, float lacet) {
        ServerLevel s12 = monde.getServer().getLevel(Strates.STRATE_12);
        for (BlockPos p : BlockPos.betweenClosed(x0, 249, z0, x1, 254, z1)) {
            s12.setBlock(p, (p.getY() == 249 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
        }
        ServerPlayer archer = JoueurDeTest.connecter("Archer" + x0);
        archer.teleportTo(s12, x, 250, z, lacet, 0f);
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        archer.getInventory().setItem(5, new ItemStack(Items.ARROW));
        ServeurDeTest.tick();
        Minecraft.getInstance().player.setYRot(lacet);
        Minecraft.getInstance().player.setXRot(0f);
        return s12;
    }

    private static Ricanacide ricanacide(ServerLevel s12, double x, double z) {
        Ricanacide r = FauneS12.RICANACIDE.get().create(s12);
        r.setNoAi(true);
        r.moveTo(x, 250, z);
        s12.addFreshEntity(r);
        return r;
    }

    /** L'arc tendu vingt tics au bouton droit, lâché, puis dix tics de vol. */
    private static void tirer() {
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 10; i++) ServeurDeTest.tick();
    }

    @Test
    void laFlecheQuiFrappeLeMurFaitUnBruitQueLeRicanacideSuit() {
        // Un mur de pierre à quinze blocs devant l'archer (il vise l'est) ; le ricanacide à trois blocs du mur, hors
        // de la trajectoire et trop loin de l'archer pour entendre le tir.
        ServerLevel s12 = salle(3300, 3296, 3315, 3305, 3301.5, 3300.5, -90f);
        for (BlockPos p : BlockPos.betweenClosed(3316, 250, 3296, 3316, 254, 3305)) s12.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        Ricanacide r = ricanacide(s12, 3313.0, 3302.5);
        tirer();
        Arrow fleche = s12.getEntitiesOfClass(Arrow.class, new AABB(3314, 249, 3299, 3317, 253, 3302)).get(0);
        assertEquals("impact", Bruits.derniere);
        assertEquals("impact", r.nature);
        assertTrue(r.piste().distanceTo(fleche.position()) < 0.5, "piste " + r.piste() + ", flèche " + fleche.position());
    }

    @Test
    void unMurDeLaineEtouffeLeTirQueLAirLaissePasser() {
        // L'archer tire vers l'est, loin ; à six blocs de lui, au nord derrière l'air, au sud derrière la laine.
        ServerLevel s12 = salle(3400, 3396, 3440, 3414, 3410.5, 3405.5, -90f);
        BlockState laine = Blocks.WHITE_WOOL.defaultBlockState();
        for (BlockPos p : BlockPos.betweenClosed(3407, 250, 3408, 3413, 253, 3408)) s12.setBlock(p, laine, 3);
        Ricanacide air = ricanacide(s12, 3410.5, 3399.5);
        Ricanacide derriereLaLaine = ricanacide(s12, 3410.5, 3411.5);
        tirer();
        assertEquals("tir", air.nature);
        assertNull(derriereLaLaine.piste());
    }

    @Test
    void laTerrePoseeAuBoutonDroitSEntendACinqBlocsEtPasANeuf() {
        // Le joueur, de la terre en main, vise le sol deux blocs à l'est ; un Ricanacide à cinq blocs au sud du bloc posé, un autre à neuf au nord.
        ServerLevel s12 = salle(3500, 3490, 3510, 3510, 3501.5, 3500.5, -90f);
        s12.getServer().getPlayerList().getPlayerByName("Archer3500").setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT));
        Ricanacide proche = ricanacide(s12, 3503.5, 3505.5);
        Ricanacide loin = ricanacide(s12, 3503.5, 3491.5);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(3503.5, 250, 3500.5));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(s12.getBlockState(new BlockPos(3503, 250, 3500)).is(Blocks.DIRT));
        assertEquals("pose", proche.nature);
        assertNull(loin.piste());
    }

    @Test
    void laMarqueDeCraieSurUnMurSEntendACinqBlocsEtPasANeuf() {
        // Le joueur, la craie en main, vise un bloc de pierre à l'est ; la marque se trace contre lui, un Ricanacide à cinq blocs au sud d'elle, un autre à neuf au nord.
        ServerLevel s12 = salle(3700, 3690, 3710, 3710, 3701.5, 3700.5, -90f);
        s12.setBlock(new BlockPos(3705, 250, 3700), Blocks.STONE.defaultBlockState(), 3);
        s12.getServer().getPlayerList().getPlayerByName("Archer3700").setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Outils.CRAIE.get()));
        Ricanacide proche = ricanacide(s12, 3704.5, 3705.5);
        Ricanacide loin = ricanacide(s12, 3704.5, 3691.5);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(3705, 250.5, 3700.5));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(s12.getBlockState(new BlockPos(3704, 250, 3700)).is(Outils.MARQUE.get()));
        assertEquals("pose", proche.nature);
        assertNull(loin.piste());
    }
}

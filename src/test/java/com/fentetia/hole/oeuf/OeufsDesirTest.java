package com.fentetia.hole.oeuf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.oeuf.client.EcranOeuf;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les œufs du désir : le vœu envoyé par l'écran est exaucé, et le registre suit les œufs posés. */
class OeufsDesirTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
    }

    private static int executer(String commande, List<String> retours) throws CommandSyntaxException {
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        return serveur.getCommands().getDispatcher().execute(commande, console);
    }

    private static boolean porte(ServerPlayer joueur, net.minecraft.world.item.Item objet) {
        for (int i = 0; i < joueur.getInventory().getContainerSize(); i++) {
            if (joueur.getInventory().getItem(i).is(objet)) return true;
        }
        return false;
    }

    @Test
    void leVoeuEnvoyeEstExauce() {
        ServerPlayer joueur = JoueurDeTest.connecter("Souhaiteur");
        ItemStack oeuf = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);

        // Le paquet de l'écran de l'œuf : l'œuf est consommé et le diamant remis au joueur.
        PacketDistributor.sendToServer(new VoeuOeuf("je veux un diamant", false));
        assertTrue(oeuf.isEmpty());
        assertTrue(porte(joueur, Items.DIAMOND));

        // Sans œuf en main, ou avec un vœu vide, rien n'est exaucé.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        PacketDistributor.sendToServer(new VoeuOeuf("je veux une emeraude", false));
        assertTrue(!porte(joueur, Items.EMERALD));
        ItemStack autre = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, autre);
        joueur.getCooldowns().removeCooldown(autre.getItem());
        PacketDistributor.sendToServer(new VoeuOeuf("   ", false));
        assertEquals(1, autre.getCount());
    }

    /** Un vœu fait comme le joueur le fait : clic droit vers le ciel, le texte tapé dans l'écran, Entrée. */
    private static void souhaiter(ServerPlayer joueur, ItemStack oeuf, String voeu) {
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.setXRot(-90f);
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(EcranOeuf.class, Minecraft.getInstance().screen);
        voeu.chars().forEach(c -> Minecraft.getInstance().keyboardHandler.charTyped(0L, c, 0));
        ServeurDeTest.touche(GLFW.GLFW_KEY_ENTER);
    }

    /** Le coup d'un joueur sur un zombie neuf posé devant lui : les points de vie qu'il lui ôte. */
    private static float frapper(ServerPlayer joueur) {
        Zombie zombie = EntityType.ZOMBIE.create(joueur.serverLevel());
        zombie.moveTo(joueur.getX(), joueur.getY(), joueur.getZ() + 2);
        joueur.serverLevel().addFreshEntity(zombie);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, zombie.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        zombie.discard();
        return zombie.getMaxHealth() - zombie.getHealth();
    }

    @Test
    void lesVoeuxDeForceEtDeVitessePosentLesModificateursDeLEffet() {
        ServerLevel monde = serveur.overworld();
        for (BlockPos p : BlockPos.betweenClosed(-320, 99, 300, -316, 99, 306)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Fortiche");
        joueur.moveTo(-317.5, 100, 300.5, 0f, 0f);
        double force = joueur.getAttributeValue(Attributes.ATTACK_DAMAGE);
        double vitesse = joueur.getAttributeValue(Attributes.MOVEMENT_SPEED);
        float coup = frapper(joueur);

        // L'œuf de la strate 7 accorde la force pleine : +3 de dégâts, et le coup ôte 3 de plus.
        souhaiter(joueur, new ItemStack(OeufsDesir.OEUF_7.get()), "donne moi la force");
        assertEquals(force + 3, joueur.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(coup + 3, frapper(joueur), 1e-6);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        souhaiter(joueur, new ItemStack(OeufsDesir.OEUF_7.get()), "je veux la vitesse");
        assertEquals(vitesse * 1.2, joueur.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // Retirer un effet nommé laisse les autres.
        joueur.getCooldowns().removeCooldown(OeufsDesir.OEUF_7.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OeufsDesir.OEUF_7.get()));
        PacketDistributor.sendToServer(new VoeuOeuf("enleve la vitesse", false));
        assertEquals(vitesse, joueur.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(force + 3, joueur.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);

        // Celui de la strate 5 la donne à demi.
        ServerPlayer autre = JoueurDeTest.connecter("Demiforte");
        autre.moveTo(-319.5, 100, 300.5, 0f, 0f);
        souhaiter(autre, new ItemStack(OeufsDesir.OEUF_5.get()), "donne moi la force");
        assertEquals(force + 1.5, autre.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
    }

    @Test
    void leVoeuDeRespirerSousLEauGardeLAirDuJoueurPlonge() {
        ServerLevel monde = serveur.overworld();
        monde.setBlock(new BlockPos(-340, 99, 300), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Plongeur");
        joueur.moveTo(-339.5, 100, 300.5, 0f, 0f);
        souhaiter(joueur, new ItemStack(OeufsDesir.OEUF_7.get()), "respirer sous l'eau");
        // La tête sous l'eau vingt tics : l'air reste plein.
        monde.setBlock(new BlockPos(-340, 100, 300), Blocks.WATER.defaultBlockState(), 3);
        monde.setBlock(new BlockPos(-340, 101, 300), Blocks.WATER.defaultBlockState(), 3);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        assertTrue(joueur.isEyeInFluid(FluidTags.WATER));
        assertEquals(joueur.getMaxAirSupply(), joueur.getAirSupply());
    }

    @Test
    void apresUnVoeuLeClicDroitNOuvreLEcranQuALaFinDuDelai() {
        ServerPlayer joueur = JoueurDeTest.connecter("Patient");
        souhaiter(joueur, new ItemStack(OeufsDesir.OEUF_0.get(), 2), "je veux un diamant");
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertNull(Minecraft.getInstance().screen);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(EcranOeuf.class, Minecraft.getInstance().screen);
        ServeurDeTest.touche(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    void leRegistreSuitLesOeufsPosesPuisLesEfface() throws CommandSyntaxException {
        ServerLevel monde = serveur.overworld();
        BlockPos pos = new BlockPos(5, 80, 5);
        List<String> retours = new ArrayList<>();
        int avant = executer("fentetia_hole oeufs etat", retours);

        // Un œuf de la surface posé par un joueur accroupi est suivi ; effacer le retire du monde et du registre.
        ServerPlayer joueur = JoueurDeTest.connecter("Poseur");
        ItemStack oeuf = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        monde.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pos.below()));
        ServeurDeTest.boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(pos).is(OeufsDesir.BLOC_0.get()));
        assertTrue(oeuf.isEmpty());
        assertEquals(avant + 1, executer("fentetia_hole oeufs etat", retours));
        assertTrue(retours.get(retours.size() - 1).startsWith("[Hole] oeufs suivis : strate 0 " + (avant + 1)), retours.toString());
        assertEquals(avant + 1, executer("fentetia_hole oeufs effacer", retours));
        assertTrue(monde.getBlockState(pos).is(Blocks.AIR));
        assertEquals(0, executer("fentetia_hole oeufs etat", retours));

        // Effacer atteint aussi les œufs de la strate 6.
        ServerLevel s6 = com.fentetia.hole.strate.Strates.strate6(serveur);
        s6.setBlock(pos, OeufsDesir.BLOC_6.get().defaultBlockState(), 3);
        assertEquals(1, executer("fentetia_hole oeufs effacer", retours));
        assertTrue(s6.getBlockState(pos).is(Blocks.AIR));
    }

    @Test
    void leGlonkMalFormeBriseLOeuf() {
        ServerPlayer joueur = JoueurDeTest.connecter("Glonkeur");
        ItemStack oeuf = new ItemStack(OeufsDesir.OEUF_0.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        int avant = joueur.getInventory().items.stream().mapToInt(ItemStack::getCount).sum();

        // Glonk majoritaire mêlé d'un mot inconnu : l'Hole ne comprend pas, l'œuf se brise pour rien.
        PacketDistributor.sendToServer(new VoeuOeuf("ANASA KARAGA URASA blorptique", false));
        assertTrue(oeuf.isEmpty());
        assertEquals(avant - 1, joueur.getInventory().items.stream().mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void leVerdictDuGlonk() {
        // Tout glonk : doublé, et traduit mot à mot (NUMAKAMA MARANA se lit d'un bloc).
        assertEquals(GlonkDesir.Verdict.DOUBLE, GlonkDesir.verdict("ANASA KARAGA"));
        assertEquals("moi force", GlonkDesir.traduire("anasa, karaga!"));
        assertEquals("resistance blorp", GlonkDesir.traduire("NUMAKAMA MARANA blorp"));
        // Glonk en majorité stricte sans langue courante : raté ; à égalité, ou avec un mot courant : ordinaire.
        assertEquals(GlonkDesir.Verdict.RATE, GlonkDesir.verdict("ANASA KARAGA blorptique"));
        assertEquals(GlonkDesir.Verdict.ORDINAIRE, GlonkDesir.verdict("ANASA KARAGA blorptique zogmar"));
        assertEquals(GlonkDesir.Verdict.ORDINAIRE, GlonkDesir.verdict("ANASA KARAGA URASA veux"));
        assertEquals(GlonkDesir.Verdict.ORDINAIRE, GlonkDesir.verdict("je veux un diamant"));
    }

    @Test
    void laQuantiteDemandeeEtLesPaliers() {
        // Le nombre écrit dans le vœu, en chiffres ou en lettres ; sans nombre, 1.
        assertEquals(12, AnalyseDesir.nombre("donne moi 12 pommes").nombre());
        assertEquals(32, AnalyseDesir.nombre("trente deux fleches").nombre());
        assertEquals(200, AnalyseDesir.nombre("deux cents fleches").nombre());
        assertEquals(17, AnalyseDesir.nombre("dix sept pains").nombre());
        assertEquals("je veux diamants", AnalyseDesir.nombre("je veux 5 diamants").reste());
        // Le nombre qui suit « strate » est un palier, pas une quantité.
        AnalyseDesir.Nombre strate = AnalyseDesir.nombre("un oeuf de la strate 5");
        assertTrue(strate.nombre() == 1 && !strate.precise(), strate.toString());
        // Un œuf ordinaire souhaité en anglais n'est pas un œuf du désir ; « S-3 » nomme le palier 3.
        assertEquals(-1, AnalyseDesir.demandeOeuf("I wish for a turtle egg"));
        assertEquals(-2, AnalyseDesir.demandeOeuf("a wish egg"));
        assertEquals(3, AnalyseDesir.demandeOeuf("un oeuf S-3"));

        // Un palier ne baisse jamais ; un cran au-dessus du plafond, seuls les chemins permis passent,
        // et les permis tombent quand le plafond monte.
        Palier p = new Palier(0, 1, 2).suivant(2, 2, java.util.Set.of("elytra"));
        assertTrue(p.permet(3, "elytra"));
        assertTrue(!p.permet(3, "diamond") && !p.permet(4, "elytra"));
        assertTrue(!p.suivant(2, 3, java.util.Set.of()).permet(4, "elytra"));
        assertThrows(IllegalArgumentException.class, () -> p.suivant(1, 2, java.util.Set.of()));
    }
}

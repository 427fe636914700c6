package com.fentetia.hole.butin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.bibelot.Bibelots;
import com.fentetia.hole.bibelot.PaquetOuvrirBibelots;
import com.fentetia.hole.strate1.eau.EauBouillante;

import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Lucilose;
import com.fentetia.hole.faune.s12.Ricanacide;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Paratonnelle;
import com.fentetia.hole.strate11.EquipementS11;
import com.fentetia.hole.strate12.EquipementS12;
import com.fentetia.karman.nuage.NuageCompresse;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le butin des bêtes : les gants d'escalade portés en babiole, les bottes de guettemare ; les tables de butin
 * et les recettes que lit le jeu (une bête tuée, un minerai cassé, l'établi, le réchaud et le four).
 */
class ButinsTest {

    @BeforeAll
    static void demarrer() {
        ServeurDeTest.client();
    }

    @Test
    void lesGantsEnBabioleFontGrimperEtSUsent() {
        ServerPlayer joueur = JoueurDeTest.connecter("Grimpeur");
        // La touche K ouvre les poches ; un clic maj y range les gants de la barre d'action, pas la terre.
        joueur.getInventory().setItem(0, new ItemStack(Butins.GANTS.get()));
        joueur.getInventory().setItem(1, new ItemStack(Items.DIRT));
        PacketDistributor.sendToServer(new PaquetOuvrirBibelots());
        joueur.containerMenu.clicked(Bibelots.NB + 27, 0, ClickType.QUICK_MOVE, joueur);
        joueur.containerMenu.clicked(Bibelots.NB + 28, 0, ClickType.QUICK_MOVE, joueur);
        assertTrue(Bibelots.poche(joueur).getStackInSlot(0).is(Butins.GANTS.get()));
        assertTrue(joueur.getInventory().getItem(0).isEmpty());
        assertTrue(joueur.getInventory().getItem(1).is(Items.DIRT));
        ServerLevel monde = joueur.serverLevel();
        monde.setBlock(new BlockPos(2701, 150, 2700), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(2700.5, 150, 2700.5);
        joueur.move(MoverType.SELF, new Vec3(0.5, 0, 0));

        // Contre un mur, en l'air : le joueur monte, la réserve baisse d'un, et les gants s'usent
        // en passant sous 60.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(joueur));
        assertEquals(0.15, joueur.getDeltaMovement().y, 1e-9);
        assertEquals(Butins.ESCALADE - 1, Butins.reste(joueur));
        assertEquals(1, Bibelots.porte(joueur, Butins.GANTS.get()).getDamageValue());
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(joueur));
        assertEquals(Butins.ESCALADE - 2, Butins.reste(joueur));
        assertEquals(1, Bibelots.porte(joueur, Butins.GANTS.get()).getDamageValue());

        // Au sol, la réserve est rendue.
        joueur.setOnGround(true);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(joueur));
        assertFalse(joueur.hasData(Butins.RESTE));
    }

    @Test
    void lesBottesDeGuettemareProtegentDuBouillon() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        Zombie porteur = EntityType.ZOMBIE.create(monde);
        porteur.setPos(0, 100, 0);
        monde.addFreshEntity(porteur);
        float vie = porteur.getHealth();
        // Chaussé : ni le bouillon ni le sol brûlant ne blessent.
        porteur.setItemSlot(EquipmentSlot.FEET, new ItemStack(Armures.BOTTES_GUETTEMARE.get()));
        assertFalse(porteur.hurt(EauBouillante.source(monde), 2.0F));
        assertFalse(porteur.hurt(porteur.damageSources().hotFloor(), 2.0F));
        assertEquals(vie, porteur.getHealth(), 1e-4);

        // Pieds nus, le bouillon blesse.
        porteur.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        assertTrue(porteur.hurt(EauBouillante.source(monde), 2.0F));
        assertTrue(porteur.getHealth() < vie);
    }

    @Test
    void lOrbeDonneLaChuteLente() {
        ServerPlayer joueur = JoueurDeTest.connecter("Flotteur", PlayerFaction.frontalier());
        ItemStack orbe = new ItemStack(Butins.ORBE.get(), 2);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, orbe);
        joueur.gameMode.useItem(joueur, joueur.level(), orbe, InteractionHand.MAIN_HAND);
        assertEquals(Butins.ORBE_TICKS, joueur.getEffect(MobEffects.SLOW_FALLING).getDuration());
        assertEquals(1, orbe.getCount());
        assertTrue(joueur.getCooldowns().isOnCooldown(Butins.ORBE.get()));

        // Une chute de 15 blocs sous la chute lente ne blesse pas (la faction choisie, le joueur n'est plus protégé).
        joueur.serverLevel().setBlock(new BlockPos(2800, 149, 2800), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(2800.5, 165, 2800.5);
        for (int i = 0; i < Butins.ORBE_TICKS && !joueur.onGround(); i++) ServeurDeTest.tick();
        assertEquals(150.0, joueur.getY());
        assertEquals(joueur.getMaxHealth(), joueur.getHealth());
    }

    @Test
    void lesBetesTueesParUnJoueurLachentLeurTable() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer chasseur = JoueurDeTest.connecter("Chasseuse");
        chasseur.moveTo(3300.5, 120, 3300.5);
        // Une lucilose : 0 à 1 soie et 1 à 2 poudres d'ailes à chaque mort, les bornes vues sur 40 morts (l'aléa du monde a sa graine).
        monde.getRandom().setSeed(40);
        int soieMin = 9, soieMax = 0, poudreMin = 9, poudreMax = 0;
        for (int k = 0; k < 40; k++) {
            Lucilose lucilose = FauneS12.LUCILOSE.get().create(monde);
            List<ItemStack> butin = tuer(monde, chasseur, lucilose);
            int soie = compte(butin, ButinS12.SOIE.get()), poudre = compte(butin, ButinS12.POUDRE_AILES.get());
            soieMin = Math.min(soieMin, soie);
            soieMax = Math.max(soieMax, soie);
            poudreMin = Math.min(poudreMin, poudre);
            poudreMax = Math.max(poudreMax, poudre);
        }
        assertEquals(List.of(0, 1, 1, 2), List.of(soieMin, soieMax, poudreMin, poudreMax));
        // Une paratonnelle chargée (la décharge sur le chasseur lui en laisse deux) lâche sa spire ; déchargée, non.
        Paratonnelle chargee = FauneS13.PARATONNELLE.get().create(monde);
        chargee.charge(Paratonnelle.MAX);
        assertEquals(1, compte(tuer(monde, chasseur, chargee), FauneS13.SPIRE.get()));
        assertEquals(0, compte(tuer(monde, chasseur, FauneS13.PARATONNELLE.get().create(monde)), FauneS13.SPIRE.get()));
    }

    @Test
    void leRicanacideFrappeParLeJoueurPuisTueParUneChuteLacheSaGlande() {
        ServerPlayer chasseur = JoueurDeTest.connecter("Frappeuse", PlayerFaction.frontalier());
        ServerLevel monde = chasseur.serverLevel();
        for (int x = 3390; x <= 3410; x++) {
            for (int z = 3390; z <= 3410; z++) monde.setBlock(new BlockPos(x, 119, z), Blocks.STONE.defaultBlockState(), 3);
        }
        chasseur.moveTo(3400.5, 120, 3400.5, 0f, 0f);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(3400.5, 121, 3402.5));
        // Trente frappés du bouton d'attaque, puis lâchés de 40 blocs à l'ouest ; trente jamais frappés, à l'est.
        // La glande ne tombe qu'à 35 % : l'aléa du monde a sa graine.
        monde.getRandom().setSeed(38);
        List<Ricanacide> betes = new ArrayList<>();
        for (int k = 0; k < 60; k++) {
            Ricanacide bete = FauneS12.RICANACIDE.get().create(monde);
            bete.setNoAi(true);
            bete.moveTo(3400.5, 120, 3402.5, 180f, 0f);
            monde.addFreshEntity(bete);
            if (k % 2 == 0) {
                ServeurDeTest.tick();
                ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
                assertTrue(bete.getHealth() < bete.getMaxHealth());
            }
            bete.setNoAi(false);
            bete.moveTo(k % 2 == 0 ? 3395.5 : 3405.5, 160, 3400.5);
            bete.setDeltaMovement(Vec3.ZERO);
            betes.add(bete);
        }
        for (int i = 0; i < 100 && betes.stream().anyMatch(LivingEntity::isAlive); i++) ServeurDeTest.tick();
        List<ItemStack> frappes = ramasser(monde, new AABB(3390, 115, 3390, 3400, 125, 3411));
        List<ItemStack> jamais = ramasser(monde, new AABB(3401, 115, 3390, 3411, 125, 3411));
        assertEquals(List.of(30, 30), List.of(compte(frappes, ButinS12.TYMPAN.get()), compte(jamais, ButinS12.TYMPAN.get())));
        assertTrue(compte(frappes, ButinS12.GLANDE_CRACHAT.get()) > 0);
        assertEquals(0, compte(jamais, ButinS12.GLANDE_CRACHAT.get()));
    }

    @Test
    void laFlechePiquanteDuBancRalentitSaCibleLaFlecheSimpleNon() throws Exception {
        // "butins test" lâche une flèche piquante sur une bête ; "butins suite", deux secondes après, la trouve ralentie.
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        CommandSourceStack console = new CommandSourceStack(monde.getServer(), monde, Vec3.ZERO, null, 4, "Server", c -> {});
        monde.getServer().getCommands().getDispatcher().execute("fentetia_hole butins test", console);
        for (int i = 0; i < 40; i++) ServeurDeTest.tick();
        assertEquals(1, monde.getServer().getCommands().getDispatcher().execute("fentetia_hole butins suite", console));
        // Une flèche simple tirée à l'arc blesse sans ralentir.
        ServerPlayer archer = JoueurDeTest.connecter("Piqueur");
        for (BlockPos p : BlockPos.betweenClosed(3500, 119, 3500, 3500, 119, 3510)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        archer.moveTo(3500.5, 120, 3500.5, 0f, 0f);
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        archer.getInventory().setItem(5, new ItemStack(Items.ARROW));
        Zombie cible = EntityType.ZOMBIE.create(monde);
        cible.setNoAi(true);
        cible.moveTo(3500.5, 120, 3510.5);
        monde.addFreshEntity(cible);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, cible.getBoundingBox().getCenter());
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 10; i++) ServeurDeTest.tick();
        assertTrue(cible.getHealth() < cible.getMaxHealth());
        assertFalse(cible.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    /** Les piles au sol dans la zone, ramassées. */
    private static List<ItemStack> ramasser(ServerLevel monde, AABB zone) {
        List<ItemStack> butin = new ArrayList<>();
        for (ItemEntity e : monde.getEntitiesOfClass(ItemEntity.class, zone)) {
            butin.add(e.getItem());
            e.discard();
        }
        return butin;
    }

    /** Ce qu'une bête à bout de forces, achevée d'un coup du joueur (son armure n'en ôte jamais plus des 4/5), laisse au sol (ramassé). */
    private static List<ItemStack> tuer(ServerLevel monde, ServerPlayer joueur, LivingEntity bete) {
        bete.moveTo(joueur.getX() + 1, joueur.getY(), joueur.getZ());
        monde.addFreshEntity(bete);
        bete.setHealth(0.1F);
        joueur.attack(bete);
        assertTrue(bete.isDeadOrDying());
        List<ItemStack> butin = ramasser(monde, bete.getBoundingBox().inflate(2));
        bete.discard();
        return butin;
    }

    private static int compte(List<ItemStack> piles, Item objet) {
        return piles.stream().filter(p -> p.is(objet)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void leMineraiDeViresciteCasseALaPiocheDeSuccinite() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer mineur = JoueurDeTest.connecter("Mineuse");
        BlockPos pos = new BlockPos(3320, 120, 3320);
        ItemStack pioche = new ItemStack(EquipementS11.PIOCHE.get());
        assertEquals(List.of(new ItemStack(EquipementS12.BRUTE.get()).getItem()), casser(monde, mineur, pos, pioche));
        // Au toucher de soie, le minerai lui-même.
        pioche.enchant(monde.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.SILK_TOUCH), 1);
        assertEquals(List.of(EquipementS12.O_MINERAI.get()), casser(monde, mineur, pos, pioche));
    }

    /** Les objets (un par pile, d'une unité) que le minerai posé laisse, cassé par le joueur qui tient l'outil. */
    private static List<Item> casser(ServerLevel monde, ServerPlayer joueur, BlockPos pos, ItemStack outil) {
        monde.setBlock(pos, EquipementS12.MINERAI.get().defaultBlockState(), 3);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, outil);
        assertTrue(joueur.gameMode.destroyBlock(pos));
        List<Item> objets = new ArrayList<>();
        for (ItemEntity e : monde.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))) {
            assertEquals(1, e.getItem().getCount());
            objets.add(e.getItem().getItem());
            e.discard();
        }
        return objets;
    }

    @Test
    void lLingotEtLeBlocDeViresciteSeFontALEtabli() {
        ServerPlayer forgeron = JoueurDeTest.connecter("Forgeron");
        ServerLevel monde = forgeron.serverLevel();
        BlockPos table = forgeron.blockPosition().east();
        monde.setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        forgeron.gameMode.useItemOn(forgeron, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(table), Direction.WEST, table, false));
        AbstractContainerMenu etabli = forgeron.containerMenu;
        // Deux brutes, un éclat d'hérissacide et un lingot de succinite, posés un à un : un lingot de virescite.
        poser(etabli, forgeron, new ItemStack(EquipementS12.BRUTE.get(), 2), 1, 2);
        poser(etabli, forgeron, new ItemStack(ButinS12.ECLAT.get()), 4);
        poser(etabli, forgeron, new ItemStack(EquipementS11.LINGOT.get()), 5);
        etabli.clicked(0, 0, ClickType.PICKUP, forgeron);
        assertTrue(etabli.getCarried().is(EquipementS12.LINGOT.get()));
        etabli.setCarried(ItemStack.EMPTY);
        // Neuf lingots : un bloc.
        poser(etabli, forgeron, new ItemStack(EquipementS12.LINGOT.get(), 9), 1, 2, 3, 4, 5, 6, 7, 8, 9);
        etabli.clicked(0, 0, ClickType.PICKUP, forgeron);
        assertTrue(etabli.getCarried().is(EquipementS12.O_BLOC.get()));
    }

    /** Pose la pile tenue une unité par case (clic droit), sur les cases de la grille données. */
    private static void poser(AbstractContainerMenu menu, ServerPlayer joueur, ItemStack pile, int... cases) {
        menu.setCarried(pile);
        for (int c : cases) menu.clicked(c, 1, ClickType.PICKUP, joueur);
    }

    @Test
    void laChairDeRubanacideGrilleAuRechaudEtAuFour() {
        ServerPlayer cuisinier = JoueurDeTest.connecter("Grilleur");
        ServerLevel monde = cuisinier.serverLevel();
        // Le réchaud : un charbon, puis la chair crue ; 100 tics plus tard, la main vide reprend la chair grillée.
        BlockPos rechaud = new BlockPos(3340, 120, 3340);
        monde.setBlock(rechaud, Bivouac.RECHAUDS.get(0).get().defaultBlockState(), 3);
        cuire(monde, cuisinier, rechaud, new ItemStack(Items.COAL), Bivouac.CUISSON[0]);
        // Le four de nuage, qui cuit selon les recettes de fonte, sans combustible.
        BlockPos four = new BlockPos(3342, 120, 3340);
        monde.setBlock(four, NuageCompresse.FOUR.get().defaultBlockState(), 3);
        cuire(monde, cuisinier, four, ItemStack.EMPTY, 200);
    }

    private static void cuire(ServerLevel monde, ServerPlayer joueur, BlockPos pos, ItemStack combustible, int tics) {
        BlockHitResult clic = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        for (ItemStack pile : List.of(combustible, new ItemStack(ButinS12.CHAIR_RUBA.get()))) {
            if (pile.isEmpty()) continue;
            joueur.setItemInHand(InteractionHand.MAIN_HAND, pile);
            joueur.gameMode.useItemOn(joueur, monde, pile, InteractionHand.MAIN_HAND, clic);
        }
        for (int i = 0; i <= tics; i++) monde.tick(() -> true);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND, clic);
        assertEquals(1, joueur.getInventory().countItem(ButinS12.CHAIR_RUBA_GRILLEE.get()));
        joueur.getInventory().clearContent();
    }
}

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

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le butin des bêtes : les gants d'escalade portés en babiole, les bottes de guettemare. */
class ButinsTest {

    @BeforeAll
    static void demarrer() {
        ServeurDeTest.serveur();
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
}

/*
 * Drives the spell key end to end on a shared test server. Most tests give a player a Tétrasomie
 * faction with an element and level, equip a spell with EquipTetrasomieSpellPayload, cast it with
 * CastSpellPayload or by holding R on the client, and then check the server state: spawned
 * entities, cooldown fields, element XP and essence items. Other tests remove the caster from the
 * player list and check what comes undone, such as invisibility, spectator mode or a controlled
 * mob. The world and its game time are shared by every test, so players are spread along the x
 * axis, and avancer pushes time past cooldowns that are counted from tick 0.
 */
package com.fentetia.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;
import com.fentetia.ServeurDeTest;
import com.fentetia.entity.BloodTornadoEntity;
import com.fentetia.entity.ColosseEntity;
import com.fentetia.entity.CorpsMeditationEntity;
import com.fentetia.entity.EruptionEntity;
import com.fentetia.entity.LavaBallEntity;
import com.fentetia.entity.IcePrisonEntity;
import com.fentetia.entity.MegaPicGlaceEntity;
import com.fentetia.entity.SiphonChaleurEntity;
import com.fentetia.entity.WaterPillarEntity;
import com.fentetia.entity.WaterShieldEntity;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.WaterShieldChannelHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les sorts de la Tétrasomie lancés par la touche de sort, côté serveur, et ce qu'il en reste au départ du lanceur. */
class CastSpellPayloadTest {

    @BeforeAll
    static void demarrer() {
        // Runs once before any test; every test then sends payloads and reads server-side state
        // straight after the send, so the assertions rely on the harness having handled each
        // payload by the next line.
        ServeurDeTest.client();
    }

    /** Un Tétrasome de l'eau au niveau donné, près d'une source d'eau, regardant vers +Z. */
    private static ServerPlayer tetrasomeEau(String nom, int niveau, int x) {
        ServerPlayer joueur = JoueurDeTest.connecter(nom);
        // Centring on the block at x + 0.5; with yaw 0 and pitch 0 the gaze runs level along +Z,
        // which is where later tests put their targets.
        joueur.setPos(x + 0.5, 100, 0.5);
        joueur.setYRot(0F);
        joueur.setXRot(0F);
        // A water source two blocks towards -X, at the player's own height, so water spells that
        // need nearby water can be cast.
        joueur.serverLevel().setBlockAndUpdate(new BlockPos(x - 2, 100, 0), Blocks.WATER.defaultBlockState());
        // The whole faction attachment is replaced, so a player reconnected under the same name
        // still starts at exactly this element and level.
        joueur.setData(ModAttachments.PLAYER_FACTION,
                PlayerFaction.tetrasomie().withElement("eau").withElementProgression(niveau, 0));
        return joueur;
    }

    private static <T extends Entity> List<T> autour(ServerPlayer joueur, Class<T> type) {
        // The bounding box grown by 16 blocks on every side; the returned list is a snapshot, so
        // tests keep its elements and check isRemoved on them later.
        return joueur.serverLevel().getEntitiesOfClass(type, joueur.getBoundingBox().inflate(16));
    }

    /** Le temps de jeu passe au-delà des recharges comptées depuis le tick 0 (les joueurs déjà là tombent). */
    private static void avancer(long jusqua) {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        // Does nothing when game time is already at or past the target, so tests can call it in
        // any order with any value.
        while (monde.getGameTime() < jusqua) {
            // The supplier always answers true, so every world tick is run in full.
            monde.tick(() -> true);
        }
    }

    @Test
    void leBouclierDEauNaitALaPressionEtCesseAuRelachement() {
        ServerPlayer joueur = tetrasomeEau("Bouclier", 10, 0);
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("water_shield", 0));
        assertEquals("water_shield", JoueurDeTest.faction(joueur).equippedSpell(0));

        // The first flag picks the secondary hand and the second flag marks a release, as the
        // later calls in these tests show; false, false is a primary-hand press.
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        List<WaterShieldEntity> boucliers = autour(joueur, WaterShieldEntity.class);
        assertEquals(1, boucliers.size());
        assertEquals(joueur.getUUID(), boucliers.get(0).getOwnerUuid());
        // Un second appui ne fait pas de second bouclier.
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertEquals(1, autour(joueur, WaterShieldEntity.class).size());

        // A release from the primary hand removes the shield at once, without a world tick.
        PacketDistributor.sendToServer(new CastSpellPayload(false, true));
        assertTrue(boucliers.get(0).isRemoved());
    }

    @Test
    void leBouclierRomptSousLesCoupsPuisAttendSaRecharge() {
        ServerPlayer joueur = tetrasomeEau("Rompu", 10, 200);
        ServerLevel monde = joueur.serverLevel();
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("water_shield", 0));
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        WaterShieldEntity bouclier = autour(joueur, WaterShieldEntity.class).get(0);
        Zombie assaillant = EntityType.ZOMBIE.create(monde);

        // Le lanceur ne brise pas son propre bouclier ; un assaillant l'entame, chaque coup rapporte 1 XP.
        assertFalse(bouclier.hurt(joueur.damageSources().playerAttack(joueur), 100F));
        // RESERVE_MAX - 1 leaves exactly one point of reserve, so this hit is accepted and the
        // shield survives.
        assertTrue(bouclier.hurt(joueur.damageSources().mobAttack(assaillant), WaterShieldEntity.RESERVE_MAX - 1F));
        assertFalse(bouclier.isRemoved());
        // The last point: the second accepted hit empties the reserve and removes the shield.
        bouclier.hurt(joueur.damageSources().mobAttack(assaillant), 1F);
        assertTrue(bouclier.isRemoved());
        // Two accepted hits at 1 XP each give 2.0; the refused hit from the caster adds nothing.
        assertEquals(2.0, JoueurDeTest.faction(joueur).elementXp(), 1e-9);
        // The cooldown end is set when the shield breaks, as the current game time plus
        // COOLDOWN_TICKS; no tick has passed since then.
        assertEquals(monde.getGameTime() + WaterShieldChannelHelper.COOLDOWN_TICKS,
                JoueurDeTest.faction(joueur).primarySpellCooldownUntil());

        // During that cooldown a new press spawns no shield.
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertTrue(autour(joueur, WaterShieldEntity.class).isEmpty());
    }

    @Test
    void laMainSecondaireLanceSonSortEtLeQuitterArreteLeBouclier() {
        ServerPlayer joueur = tetrasomeEau("Ambidextre", 10, 160);
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("water_shield", 1));
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("water_ball", 0));
        // Slot 1 becomes the secondary hand's active slot, which the check on secondarySpellSlot
        // confirms.
        PacketDistributor.sendToServer(new SelectActiveTetrasomieSpellPayload(1, true));
        assertEquals(1, JoueurDeTest.faction(joueur).secondarySpellSlot());

        PacketDistributor.sendToServer(new CastSpellPayload(true, false));
        List<WaterShieldEntity> boucliers = autour(joueur, WaterShieldEntity.class);
        assertEquals(1, boucliers.size());

        // La main secondaire passe à la boule d'eau : le bouclier cesse.
        PacketDistributor.sendToServer(new SelectActiveTetrasomieSpellPayload(0, true));
        assertTrue(boucliers.get(0).isRemoved());
    }

    @Test
    void changerLeSortDeLEmplacementActifLeGardeActif() {
        ServerPlayer joueur = tetrasomeEau("Changeant", 10, 240);
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("water_ball", 0));
        assertEquals(0, JoueurDeTest.faction(joueur).primarySpellSlot());

        // Re-equipping the active slot with another spell leaves slot 0 active, so the next press
        // casts the new spell.
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("water_shield", 0));
        assertEquals(0, JoueurDeTest.faction(joueur).primarySpellSlot());
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertEquals(1, autour(joueur, WaterShieldEntity.class).size());
    }

    @Test
    void leTetraUniqueLanceLeSortDUnAutreElementQueLeCourant() {
        ServerPlayer joueur = tetrasomeEau("Polyvalent", 1, 280);
        // A single-element Tétrasome with eau mastery at level 10 whose current element is terre;
        // the shield is still cast from the eau mastery.
        joueur.setData(ModAttachments.PLAYER_FACTION, JoueurDeTest.faction(joueur).devenirTetrasomieUnique("eau")
                .withMaitrise("eau", 10, 0).withElementCourant("terre"));
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("water_shield", 0));

        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertEquals(1, autour(joueur, WaterShieldEntity.class).size());
        assertEquals("eau", JoueurDeTest.faction(joueur).getElement());
    }

    @Test
    void unSortNonDebloqueNePeutEtreEquipe() {
        // Level 9 is one below the level 10 at which the shield is accepted in the other tests,
        // and the ice prison is used at level 28, so both equips are refused and both slots stay
        // blank.
        ServerPlayer joueur = tetrasomeEau("Novice", 9, 40);
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("water_shield", 0));
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("prison_glace", 1));
        PlayerFaction faction = JoueurDeTest.faction(joueur);
        assertTrue(faction.equippedSpell(0).isBlank());
        assertTrue(faction.equippedSpell(1).isBlank());
    }

    @Test
    void leMuretDEauDresseQuatrePiliersPuisAttendSaRecharge() {
        // Game time is pushed past 700 so that the 600-tick wall cooldown, counted from tick 0,
        // has run out before the first cast.
        avancer(700);
        ServerPlayer joueur = tetrasomeEau("Muret", 25, 80);
        ServerLevel monde = joueur.serverLevel();
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("muret_eau", 0));

        long lancement = monde.getGameTime();
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertEquals(4, autour(joueur, WaterPillarEntity.class).size());
        // The recorded cast time equals the game time read before the send, so the cast is handled
        // within the same tick.
        assertEquals(lancement, JoueurDeTest.faction(joueur).lastMuretEauCastTime());

        // Pendant la recharge (600 ticks), un nouvel appui ne dresse rien.
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertEquals(4, autour(joueur, WaterPillarEntity.class).size());
    }

    @Test
    void laPrisonDeGlaceEnfermeLaCibleViseeEtRapporteDeLXp() {
        avancer(700);
        ServerPlayer joueur = tetrasomeEau("Geolier", 28, 120);
        ServerLevel monde = joueur.serverLevel();
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("prison_glace", 0));

        // Sans cible, rien n'est lancé et la recharge n'est pas marquée.
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertTrue(autour(joueur, IcePrisonEntity.class).isEmpty());

        Zombie cible = EntityType.ZOMBIE.create(monde);
        // Five blocks ahead along +Z at the player's height, right in the level gaze.
        cible.setPos(joueur.getX(), 100, joueur.getZ() + 5);
        monde.addFreshEntity(cible);
        double xpAvant = JoueurDeTest.faction(joueur).elementXp();
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));

        // Searching a box one block larger than the target's block, since the prison is placed
        // around the target rather than near the caster.
        List<IcePrisonEntity> prisons = monde.getEntitiesOfClass(IcePrisonEntity.class, new AABB(cible.blockPosition()).inflate(1));
        assertEquals(1, prisons.size());
        // A successful prison grants exactly 20 element XP.
        assertEquals(xpAvant + 20.0, JoueurDeTest.faction(joueur).elementXp(), 1e-9);
        assertFalse(cible.isRemoved());
    }

    @Test
    void laPrisonDeGlaceNeViseRienDerriereUnMur() {
        avancer(700);
        ServerPlayer joueur = tetrasomeEau("Emmure", 28, 480);
        ServerLevel monde = joueur.serverLevel();
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("prison_glace", 0));
        // Two stone blocks at z = 2, at y 100 and 101, block the line from the player (z 0.5) to
        // the zombie (z 5.5) at both foot and eye height.
        monde.setBlockAndUpdate(new BlockPos(480, 100, 2), Blocks.STONE.defaultBlockState());
        monde.setBlockAndUpdate(new BlockPos(480, 101, 2), Blocks.STONE.defaultBlockState());
        Zombie cible = EntityType.ZOMBIE.create(monde);
        cible.setPos(joueur.getX(), 100, joueur.getZ() + 5);
        monde.addFreshEntity(cible);

        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertTrue(monde.getEntitiesOfClass(IcePrisonEntity.class, new AABB(cible.blockPosition()).inflate(1)).isEmpty());
    }

    @Test
    void laBouleDeLaveNePartQuePresDeLaLaveEtFileDroitDevant() {
        avancer(700);
        ServerPlayer joueur = tetrasomeEau("Volcan", 1, 320);
        ServerLevel monde = joueur.serverLevel();
        // The water setup only places the player; the faction is then replaced with terre at level
        // 75 for the lava spell.
        joueur.setData(ModAttachments.PLAYER_FACTION,
                PlayerFaction.tetrasomie().withElement("terre").withElementProgression(75, 0));
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("boule_lave", 0));

        // Sans lave à portée ni essence de lave, le sort est refusé.
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        assertTrue(autour(joueur, LavaBallEntity.class).isEmpty());

        // De la lave à deux blocs : la boule part du regard et file d'un bloc par tic.
        monde.setBlockAndUpdate(new BlockPos(322, 100, 0), Blocks.LAVA.defaultBlockState());
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        List<LavaBallEntity> boules = autour(joueur, LavaBallEntity.class);
        assertEquals(1, boules.size());
        double z = boules.get(0).getZ();
        monde.tick(() -> true);
        assertFalse(boules.get(0).isRemoved());
        // After exactly one world tick the ball's z has grown by exactly SPEED, so it travels
        // straight along +Z.
        assertEquals(z + LavaBallEntity.SPEED, boules.get(0).getZ(), 1e-9);
    }

    @Test
    void laTornadeDeSangAvanceDUnSeulPasParTic() {
        // Pushed further, to 1300, so that the longer cooldowns counted from tick 0 are also over.
        avancer(1300);
        ServerPlayer joueur = tetrasomeEau("Tornade", 90, 560);
        ServerLevel monde = joueur.serverLevel();
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("tournade_sang", 0));
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        BloodTornadoEntity tornade = autour(joueur, BloodTornadoEntity.class).get(0);
        double z = tornade.getZ();
        monde.tick(() -> true);
        // One world tick moves the tornado forward by a single SPEED step along the gaze.
        assertEquals(z + BloodTornadoEntity.SPEED, tornade.getZ(), 1e-9);
    }

    @Test
    void leVentEnProjectionQuiSEnVaReprendSonCorps() {
        avancer(1300);
        ServerPlayer joueur = JoueurDeTest.connecter("Projete");
        joueur.setPos(400.5, 100, 0.5);
        joueur.setData(ModAttachments.PLAYER_FACTION,
                PlayerFaction.tetrasomie().withElement("air").withElementProgression(95, 0));
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("projection_spirituelle", 0));
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        // The cast turns the caster into a spectator and leaves a meditation body behind, found
        // next to the player.
        assertTrue(joueur.isSpectator());
        CorpsMeditationEntity corps = autour(joueur, CorpsMeditationEntity.class).get(0);

        // Removing the player from the player list simulates leaving; the spectator mode is undone
        // and the body is removed.
        joueur.server.getPlayerList().remove(joueur);
        assertFalse(joueur.isSpectator());
        assertTrue(corps.isRemoved());
    }

    @Test
    void leColosseRendSaVisibiliteEtSonPasAuLanceurQuiSEnVa() {
        ServerPlayer joueur = JoueurDeTest.connecter("Colossal");
        joueur.setPos(600.5, 100, 0.5);
        // Summoned directly, without any payload; one world tick is needed before the caster turns
        // invisible.
        ColosseEntity.invoquer(joueur.serverLevel(), joueur);
        joueur.serverLevel().tick(() -> true);
        assertTrue(joueur.isInvisible());

        joueur.server.getPlayerList().remove(joueur);
        assertFalse(joueur.isInvisible());
        // Leaving also restores the base step height to 0.6, the default value for a player.
        assertEquals(0.6, joueur.getAttribute(Attributes.STEP_HEIGHT).getBaseValue(), 1e-9);
    }

    @Test
    void laMarionnetteDeSangEstRelacheeQuandSonLanceurSEnVa() {
        avancer(1300);
        ServerPlayer joueur = tetrasomeEau("Marionnettiste", 100, 440);
        ServerLevel monde = joueur.serverLevel();
        Zombie cible = EntityType.ZOMBIE.create(monde);
        cible.setPos(joueur.getX(), 100, joueur.getZ() + 5);
        monde.addFreshEntity(cible);
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("marionnette_sang", 0));
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        // The target becomes a puppet with its AI switched off; once the caster leaves, its AI is
        // back.
        assertTrue(cible.isNoAi());

        joueur.server.getPlayerList().remove(joueur);
        assertFalse(cible.isNoAi());
    }

    @Test
    void lesSablesMouvantsRefusesRendentLaTerreDejaPrise() {
        avancer(1300);
        ServerPlayer joueur = JoueurDeTest.connecter("Enlise");
        ServerLevel monde = joueur.serverLevel();
        joueur.setPos(520.5, 100, 0.5);
        joueur.setYRot(0F);
        // Pitch 90 points the gaze straight down at the dirt square below.
        joueur.setXRot(90F);
        joueur.setData(ModAttachments.PLAYER_FACTION,
                PlayerFaction.tetrasomie().withElement("terre").withElementProgression(45, 0));
        // Un carré de terre de 3 sur 3 sous le joueur, dont le dernier coin n'a pas de sol.
        List<BlockPos> terre = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Only the corner with dx = 1 and dz = 1 fails this test, so eight dirt blocks are
                // placed and the ninth column has no floor.
                if (dx < 1 || dz < 1) {
                    terre.add(new BlockPos(520 + dx, 99, dz));
                    // Reads back the position just added to the list, so each placed block is also
                    // recorded for the final check.
                    monde.setBlockAndUpdate(terre.get(terre.size() - 1), Blocks.DIRT.defaultBlockState());
                }
            }
        }
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("sables_mouvants", 0));

        // Le sort est refusé au dernier coin : la terre des autres colonnes est remise.
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        for (BlockPos pos : terre) {
            assertEquals(Blocks.DIRT, monde.getBlockState(pos).getBlock());
        }
    }

    /** Un Tétrasome au niveau donné de l'élément, sur une dalle de pierre, portant le sort et la matière donnés, le regard vers le ciel. */
    private static ServerPlayer lanceurVersLeCiel(String nom, String element, int niveau, String sort, ItemStack matiere, int x) {
        // Connects with the faction already set, unlike tetrasomeEau, which sets it after
        // connecting.
        ServerPlayer joueur = JoueurDeTest.connecter(nom, PlayerFaction.tetrasomie().withElement(element).withElementProgression(niveau, 0));
        joueur.serverLevel().setBlockAndUpdate(new BlockPos(x, 99, 0), Blocks.STONE.defaultBlockState());
        // Pitch -90 makes the player look straight up, away from the stone slab under their feet.
        joueur.moveTo(x + 0.5, 100, 0.5, 0F, -90F);
        joueur.getInventory().add(matiere);
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload(sort, 0));
        // One tick is run after the equip before the player is returned.
        ServeurDeTest.tick();
        return joueur;
    }

    @Test
    void leMegaPicVisantLeCielGardeLEauEtVisantLeSolLaPrend() {
        avancer(700);
        ServerPlayer joueur = lanceurVersLeCiel("Stalagmite", "eau", 37, "mega_pic_glace",
                new ItemStack(ModRegistry.ESSENCE_EAU.get(), 3), 600);
        // Casting here goes through the client key R rather than a payload sent directly; aimed at
        // the sky, nothing is raised and all three essences are kept.
        ServeurDeTest.tenir(GLFW.GLFW_KEY_R);
        assertTrue(autour(joueur, MegaPicGlaceEntity.class).isEmpty());
        assertEquals(3, joueur.getInventory().countItem(ModRegistry.ESSENCE_EAU.get()));

        // Le regard tourné vers la dalle : le pic se dresse et l'eau est prise.
        Minecraft.getInstance().player.setXRot(90F);
        ServeurDeTest.tick();
        ServeurDeTest.tenir(GLFW.GLFW_KEY_R);
        assertEquals(1, autour(joueur, MegaPicGlaceEntity.class).size());
        // A successful peak uses up all three water essences.
        assertEquals(0, joueur.getInventory().countItem(ModRegistry.ESSENCE_EAU.get()));
    }

    @Test
    void lEruptionVisantLeCielGardeLaLave() {
        avancer(700);
        ServerPlayer joueur = lanceurVersLeCiel("Cratere", "terre", 85, "eruption",
                new ItemStack(ModRegistry.ESSENCE_LAVE.get()), 640);
        // Aimed at the sky, the eruption is not cast and the single lava essence is kept.
        ServeurDeTest.tenir(GLFW.GLFW_KEY_R);
        assertTrue(autour(joueur, EruptionEntity.class).isEmpty());
        assertEquals(1, joueur.getInventory().countItem(ModRegistry.ESSENCE_LAVE.get()));
    }

    @Test
    void leSiphonDeChaleurSansCibleGardeLaLave() {
        avancer(700);
        ServerPlayer joueur = lanceurVersLeCiel("Brasero", "terre", 87, "siphon_chaleur",
                new ItemStack(ModRegistry.ESSENCE_LAVE.get()), 680);
        // With no target in sight the siphon spawns nothing and keeps its lava essence.
        ServeurDeTest.tenir(GLFW.GLFW_KEY_R);
        assertTrue(autour(joueur, SiphonChaleurEntity.class).isEmpty());
        assertEquals(1, joueur.getInventory().countItem(ModRegistry.ESSENCE_LAVE.get()));
    }
}

/*
 * Tests the ship entity on the shared test server. Before each test a new strip of sea is made
 * (ChantierNaval.mer moves 200 blocks along z on every call), the test raft is built on it, and a
 * new Marin is set beside the helm. mettreALEau assembles the ship through the same empty-hand use
 * the world gives the helm block. Most actions then arrive as payloads: ClicNavirePayload takes an
 * offset in ship coordinates where BlockPos.ZERO is the helm, and ReglerVoilesPayload and
 * DemonterNavirePayload act for PacketDistributor.localPlayer, the newest Marin. Time moves
 * forward through ChantierNaval.ticks.
 */
package com.fentetia.navire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Optional;

import com.fentetia.ModRegistry;
import com.fentetia.block.CanonBlockEntity;
import com.fentetia.entity.BouletCanonEntity;
import com.fentetia.item.MarteauVariant;
import com.fentetia.navire.ChantierNaval.Marin;
import com.fentetia.network.payload.ClicNavirePayload;
import com.fentetia.network.payload.DemonterNavirePayload;
import com.fentetia.network.payload.ReglerVoilesPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Le navire : mis à l'eau par la barre, quitté et rejoint par son marin, barré, mené à la voile, écrasant ce qu'il heurte, touché, mouillé, démonté. */
class NavireEntityTest {
    private ServerLevel monde;
    private BlockPos coin;
    private BlockPos barre;
    private Marin marin;

    @BeforeEach
    void chantier() {
        monde = ChantierNaval.serveur().overworld();
        coin = ChantierNaval.mer();
        barre = ChantierNaval.radeau(coin);
        marin = ChantierNaval.marin(barre.getX() + 0.5, barre.getY(), barre.getZ() - 0.5);
    }

    /** Le clic main vide sur la barre, comme le monde le donne au bloc. */
    private NavireEntity mettreALEau() {
        // Uses the helm block with an empty hand.
        InteractionResult r = monde.getBlockState(barre).useWithoutItem(monde, marin,
                new BlockHitResult(Vec3.atCenterOf(barre), Direction.UP, barre, false));
        // CONSUME together with a sailor riding a NavireEntity shows that the helm launched the
        // ship.
        assertEquals(InteractionResult.CONSUME, r);
        return assertInstanceOf(NavireEntity.class, marin.getVehicle());
    }

    private void cliquer(NavireEntity navire, BlockPos offset, ItemStack enMain) {
        cliquer(navire, offset, InteractionHand.MAIN_HAND, enMain);
    }

    private void cliquer(NavireEntity navire, BlockPos offset, InteractionHand main, ItemStack enMain) {
        // The stack goes into the chosen hand before sending, so it is in hand when the server
        // handles the click.
        marin.setItemInHand(main, enMain);
        PacketDistributor.sendToServer(new ClicNavirePayload(navire.getId(), main, true, Optional.of(offset)));
    }

    @Test
    void leClicSurLaBarreMetLaCoqueALEauEtLeMarinALaBarre() {
        NavireEntity navire = mettreALEau();
        // 35 deck planks, the helm, 4 blocks of mast wool, the two cannon parts and the anchor
        // make 43 blocks.
        assertEquals(5 * 7 + 1 + 4 + 2 + 1, navire.structure().taille());
        assertEquals(1, navire.voiles().size());
        assertEquals(1, navire.canons().size());
        assertEquals(1, navire.ancresDuBord().size());
        assertSame(marin, navire.getControllingPassenger());
        // La coque a quitté le monde : l'eau reprend la place du pont, l'air celle de la barre.
        assertTrue(monde.getBlockState(barre).isAir());
        assertTrue(monde.getBlockState(barre.below()).is(Blocks.WATER));
        // The registry lists the new ship for this level.
        assertTrue(RegistreNavires.tous(monde).contains(navire));
    }

    @Test
    void unClicSurLaBarreDuNavireRemetLeMarinALaBarre() {
        NavireEntity navire = mettreALEau();
        marin.stopRiding();
        assertNull(marin.getVehicle());
        cliquer(navire, BlockPos.ZERO, ItemStack.EMPTY);
        assertSame(navire, marin.getVehicle());
    }

    @Test
    void leMarinQuiSEnVaDescendDuNavireEtYRemonteASonRetour() {
        NavireEntity navire = mettreALEau();
        // Taking the sailor out of the player list is enough to get him off the ship.
        ChantierNaval.serveur().getPlayerList().remove(marin);
        assertNull(marin.getVehicle());
        assertFalse(navire.getPassengers().contains(marin));

        // Revenu au point d'apparition, il est remis sur le pont où il se tenait.
        ServerPlayer revenu = Main.connecter(ChantierNaval.serveur(), new ServerPlayer(ChantierNaval.serveur(), monde, marin.getGameProfile()));
        ChantierNaval.ticks(2);
        assertSame(navire, NavireEntity.porteurDe(revenu));
    }

    @Test
    void laGrandVoileEtablieFaitAvancerLeNavireVersSonAvant() {
        NavireEntity navire = mettreALEau();
        Vec3 depart = navire.position();
        // The order comes from the sailor at the helm, who is localPlayer.
        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        ChantierNaval.ticks(60);
        // After 60 ticks the single sail is fully set.
        assertEquals(100, ManoeuvresVoiles.pourcentageEtabli(navire));
        // La barre regarde l'est : le navire file vers les x croissants, le courant n'y ajoute qu'une dérive.
        assertTrue(navire.getX() - depart.x > 3.0, "parcours " + depart + " -> " + navire.position());
        assertTrue(Math.abs(navire.getZ() - depart.z) < 1.0);
        // Le pilote suit la barre.
        assertTrue(marin.position().distanceTo(navire.getPassengerRidingPosition(marin)) < 1.0e-6);
    }

    /**
     * A sailor standing on the deck, not riding, can set the main sail. The same order from
     * outside the raft's area changes nothing.
     */
    @Test
    void unMarinDeboutSurLePontPeutEtablirLaVoile() {
        NavireEntity navire = mettreALEau();
        marin.stopRiding();
        // Standing at helm + 1.5 on z puts the sailor on deck offset (0, 0, 1).
        marin.setPos(barre.getX() + 0.5, barre.getY(), barre.getZ() + 1.5);
        assertSame(navire, NavireEntity.porteurDe(marin));
        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        assertEquals(100, ManoeuvresVoiles.grandVoile(navire).pourcentageVise());
        // Hors du bord, l'ordre ne porte sur aucun navire.
        PacketDistributor.sendToServer(new ReglerVoilesPayload(false));
        // The raft covers helm z - 2 to helm z + 2, so 9.5 blocks south is off the ship.
        marin.setPos(barre.getX() + 0.5, barre.getY(), barre.getZ() + 9.5);
        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        assertEquals(0, ManoeuvresVoiles.grandVoile(navire).pourcentageVise());
    }

    @Test
    void unCochonSurLaRouteDuNavireEstEcrase() {
        NavireEntity navire = mettreALEau();
        // Un cochon debout sur un haut-fond, droit devant la proue, à hauteur de coque.
        monde.setBlock(coin.offset(10, -1, 2), Blocks.STONE.defaultBlockState(), 2);
        Pig cochon = EntityType.PIG.create(monde);
        cochon.moveTo(coin.getX() + 10.5, coin.getY(), coin.getZ() + 2.5, 0f, 0f);
        monde.addFreshEntity(cochon);
        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        ChantierNaval.ticks(80);
        assertTrue(cochon.getLastDamageSource() != null
                && cochon.getLastDamageSource().is(EcrasementNavire.ECRASEMENT), String.valueOf(cochon.getLastDamageSource()));
        assertSame(navire, cochon.getLastDamageSource().getEntity());
    }

    @Test
    void unBouletTireSurLaCoqueFissureLeBlocTouche() {
        NavireEntity navire = mettreALEau();
        // Tiré du nord, au-dessus de l'eau, sur le mât.
        BlockPos mat = new BlockPos(2, 1, 0);
        // The cannonball starts eight blocks north of the mast block's centre and is fired toward
        // +z.
        BouletCanonEntity boulet = new BouletCanonEntity(monde, navire.centreMonde(mat).add(0, 0, -8), new ItemStack(Items.CALCITE));
        boulet.lancer(new Vec3(0, 0, 1));
        monde.addFreshEntity(boulet);
        ChantierNaval.ticks(10);
        // The hit may leave either a crack or a breach, so either map is accepted.
        assertTrue(navire.fissures().containsKey(mat) || navire.breches().containsKey(mat),
                "fissures " + navire.fissures() + " breches " + navire.breches().keySet());
        assertFalse(boulet.isAlive());
    }

    /**
     * Hit points are read from the saved NBT key points_vie.
     */
    private static int pointsVie(NavireEntity navire) {
        return navire.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getInt("points_vie");
    }

    @Test
    void leMarteauRendSesPointsDeVieALaCoqueSansPasserLeMaximum() {
        NavireEntity navire = mettreALEau();
        int max = pointsVie(navire);
        // Deux boulets de 12 sur deux planches du pont : 24 points perdus, plus qu'un coup de marteau de bois n'en rend.
        navire.encaisserTirDeCanon(navire.centreMonde(new BlockPos(-1, -1, -2)).add(0, 0, -0.49), 12.0F, new Vec3(0, 0, 1));
        navire.encaisserTirDeCanon(navire.centreMonde(new BlockPos(1, -1, -2)).add(0, 0, -0.49), 12.0F, new Vec3(0, 0, 1));
        ItemStack marteau = new ItemStack(ModRegistry.marteau(MarteauVariant.BOIS).get());
        cliquer(navire, new BlockPos(1, -1, 1), marteau);
        // One wood hammer strike gives back pvParCoup(max) out of the 24 lost.
        assertEquals(max - 24 + MarteauVariant.BOIS.pvParCoup(max), pointsVie(navire));
        cliquer(navire, new BlockPos(1, -1, 1), marteau);
        // The second strike is capped at the maximum, and the hammer has now taken two points of
        // wear.
        assertEquals(max, pointsVie(navire));
        assertEquals(2, marteau.getDamageValue());
        // Sur une coque intacte, le marteau ne s'use pas.
        cliquer(navire, new BlockPos(1, -1, 1), marteau);
        assertEquals(2, marteau.getDamageValue());
    }

    /**
     * A bed on deck lets the sailor sleep at night, on the block where the ship carries the bed's
     * head, and he keeps sleeping while the ship moves.
     */
    @Test
    void unLitDuBordSertLaNuitAlaPlaceDuLitDansLeMonde() {
        BlockState lit = Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.EAST);
        // The bed's foot at corner + (0, 1, 3) becomes offset (-2, 0, 1) and its head becomes (-1,
        // 0, 1).
        monde.setBlock(coin.offset(0, 1, 3), lit, 2);
        monde.setBlock(coin.offset(1, 1, 3), lit.setValue(BedBlock.PART, BedPart.HEAD), 2);
        NavireEntity navire = mettreALEau();
        marin.stopRiding();
        // Day time 1000 falls in the day, 14000 in the night.
        monde.setDayTime(1000);
        cliquer(navire, new BlockPos(-2, 0, 1), ItemStack.EMPTY);
        assertFalse(marin.isSleeping());
        // Le jour, le refus d'un lit du monde, sur la barre d'action.
        assertEquals("block.minecraft.bed.no_sleep", marin.dernierMessage());
        monde.setDayTime(14000);
        cliquer(navire, new BlockPos(-2, 0, 1), ItemStack.EMPTY);
        assertTrue(marin.isSleeping());
        // Couché sur la tête du lit, là où le navire la porte.
        BlockPos tete = navire.positionMonde(new BlockPos(-1, 0, 1));
        assertEquals(tete.getX() + 0.5, marin.getX(), 1e-6);
        assertEquals(tete.getZ() + 0.5, marin.getZ(), 1e-6);
        // Le monde n'a pas de lit là, mais le navire le porte : le marin dort encore.
        ChantierNaval.ticks(40);
        assertTrue(marin.isSleeping());
        // Un autre marin, sur le pont, établit la voile : le dormeur file avec son lit et dort encore, 20 blocs plus loin.
        ChantierNaval.marin(barre.getX() + 0.5, barre.getY(), barre.getZ() + 1.5);
        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        double depart = navire.getX();
        // Ticks one at a time, at most 600, until the ship has covered 20 blocks.
        for (int i = 0; i < 600 && navire.getX() - depart < 20; i++) ChantierNaval.ticks(1);
        assertTrue(navire.getX() - depart >= 20, "parcours " + (navire.getX() - depart));
        assertTrue(marin.isSleeping() && marin.getX() - tete.getX() > 19, "dormeur en " + marin.position());
    }

    @Test
    void leCanonDuBordChargeEtAllumeTireUnBoulet() {
        NavireEntity navire = mettreALEau();
        BlockPos culasse = new BlockPos(3, 0, -2);
        // Powder held in the off hand loads the breech and empties that hand.
        cliquer(navire, culasse, InteractionHand.OFF_HAND, new ItemStack(ModRegistry.POUDRE_CANON.get()));
        assertTrue(marin.getOffhandItem().isEmpty());
        // The calcite is given by clicking the barrel.
        cliquer(navire, culasse.north(), new ItemStack(Items.CALCITE, 4));
        CanonNavire canon = navire.canons().get(culasse);
        assertTrue(canon.aPoudre() && canon.aMunition());
        cliquer(navire, culasse, new ItemStack(Items.FLINT_AND_STEEL));
        // If the fuse did not start, the failure message is the sailor's last message.
        assertTrue(canon.mecheRestante() > 0, marin.dernierMessage());
        // One tick past the fuse is enough for the shot.
        ChantierNaval.ticks(canon.mecheRestante() + 1);
        assertFalse(canon.aMunition());
        assertTrue(canon.estChaud());
        // A cannonball within 20 blocks of the ship shows the gun fired.
        assertFalse(monde.getEntitiesOfClass(BouletCanonEntity.class, navire.getBoundingBox().inflate(20), b -> true).isEmpty());
        // Le boulet part de la bouche sans toucher la coque qui le tire.
        ChantierNaval.ticks(5);
        assertTrue(navire.fissures().isEmpty() && navire.breches().isEmpty());
    }

    /**
     * A lever and a lamp carried on board work as redstone: the ship's own copy of the blocks
     * changes, not the world.
     */
    @Test
    void leLevierDuBordAllumeLaLampeVoisine() {
        // The lever becomes offset (-1, 0, -1) and the lamp becomes its north neighbour (-1, 0,
        // -2).
        monde.setBlock(coin.offset(1, 1, 1), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR), 2);
        monde.setBlock(coin.offset(1, 1, 0), Blocks.REDSTONE_LAMP.defaultBlockState(), 2);
        NavireEntity navire = mettreALEau();
        BlockPos levier = new BlockPos(-1, 0, -1);
        cliquer(navire, levier, ItemStack.EMPTY);
        assertTrue(navire.structure().bloc(levier).getValue(LeverBlock.POWERED));
        assertTrue(navire.structure().bloc(levier.north()).getValue(RedstoneLampBlock.LIT));
        // A second click turns the lever off, and the lamp goes out.
        cliquer(navire, levier, ItemStack.EMPTY);
        assertFalse(navire.structure().bloc(levier.north()).getValue(RedstoneLampBlock.LIT));
    }

    @Test
    void lAncreMouilleeAuFondTientLeNavireEtRemonte() {
        NavireEntity navire = mettreALEau();
        BlockPos bossoir = new BlockPos(-2, 0, 2);
        cliquer(navire, bossoir, ItemStack.EMPTY);
        AncreNavire ancre = navire.ancresDuBord().get(bossoir);
        // A click on the anchor starts it going down; 40 ticks later it rests on the bottom.
        assertEquals(AncreNavire.Etat.DESCENTE, ancre.etat());
        ChantierNaval.ticks(40);
        assertEquals(AncreNavire.Etat.MOUILLEE, ancre.etat());
        // Sur le fond de pierre (y 54), la chaîne pend du bossoir (y 63).
        assertEquals(55.0, ancre.bout().y, 0.5);
        // The sails are set while the ship is anchored, and after 40 ticks its position must be
        // exactly the same.
        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        Vec3 tenu = navire.position();
        ChantierNaval.ticks(40);
        assertEquals(tenu, navire.position());
        // The sails are struck before the anchor is raised. It is going up right after the click
        // and fully stowed after 60 ticks.
        PacketDistributor.sendToServer(new ReglerVoilesPayload(false));
        cliquer(navire, bossoir, ItemStack.EMPTY);
        assertEquals(AncreNavire.Etat.REMONTEE, ancre.etat());
        ChantierNaval.ticks(60);
        assertEquals(AncreNavire.Etat.HISSEE, ancre.etat());
    }

    @Test
    void lAmarreFrappeeAuQuaiRetientLeNavireSousVoiles() {
        // Un anneau au bord ouest du radeau, un autre sur un pilier de pierre, à quatre blocs.
        BlockState anneau = ModRegistry.ANNEAU_AMARRAGE.get().defaultBlockState().setValue(DirectionalBlock.FACING, Direction.UP);
        // The ring on board becomes offset (-2, 0, -1). The quay ring stands four blocks to the
        // west.
        monde.setBlock(coin.offset(0, 1, 1), anneau, 2);
        BlockPos quai = coin.offset(-4, 1, 1);
        // Offsets -8 to -1 fill the column from the sea bed up to just under the quay ring.
        for (int y = -7; y <= 0; y++) monde.setBlock(quai.offset(0, y - 1, 0), Blocks.STONE.defaultBlockState(), 2);
        monde.setBlock(quai, anneau, 2);
        NavireEntity navire = mettreALEau();
        // Clicking the ring with the rope takes the line in hand, announced by a message key, and
        // uses up the rope.
        cliquer(navire, new BlockPos(-2, 0, -1), new ItemStack(ModRegistry.CORDE_AMARRAGE.get()));
        assertEquals("navire.fentetia.amarre.prise", marin.dernierMessage());
        assertTrue(marin.getMainHandItem().isEmpty());
        // Using the quay ring finishes the line. The expected length of 4 matches the gap between
        // the two rings.
        monde.getBlockState(quai).useWithoutItem(monde, marin, new BlockHitResult(Vec3.atCenterOf(quai), Direction.UP, quai, false));
        AmarreNavire amarre = navire.amarres().get(0);
        assertEquals(AmarreNavire.QUAI, amarre.genre);
        assertEquals(4.0F, amarre.longueur, 0.01F);

        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        ChantierNaval.ticks(80);
        Vec3 bord = navire.accrocheMonde(new BlockPos(-2, 0, -1));
        // After 80 ticks under sail, the ring on board is still within the line's length plus one
        // block of the quay, measured horizontally.
        assertTrue(new Vec3(bord.x - quai.getX() - 0.5, 0, bord.z - quai.getZ() - 0.5).length() < amarre.longueur + 1.0,
                "anneau du bord en " + bord);
        assertEquals(1, navire.amarres().size());
    }

    /**
     * Dismantling puts the blocks back where the raft stood, and the cannon keeps its powder as a
     * block entity.
     */
    @Test
    void leDemontageRendLesBlocsAuMondeAvecLeCanonCharge() {
        NavireEntity navire = mettreALEau();
        BlockPos culasse = new BlockPos(3, 0, -2);
        cliquer(navire, culasse, new ItemStack(ModRegistry.POUDRE_CANON.get()));
        PacketDistributor.sendToServer(new DemonterNavirePayload(navire.getId()));
        ChantierNaval.ticks(1);
        assertFalse(navire.isAlive());
        assertNull(marin.getVehicle());
        assertTrue(monde.getBlockState(barre).is(ModRegistry.GOUVERNAIL.get()));
        assertTrue(monde.getBlockState(barre.below()).is(Blocks.OAK_PLANKS));
        assertTrue(monde.getBlockState(coin.offset(4, 4, 2)).is(Blocks.RED_WOOL));
        // The breech's world spot is the helm plus the breech's ship offset.
        CanonBlockEntity canon = assertInstanceOf(CanonBlockEntity.class, monde.getBlockEntity(barre.offset(culasse)));
        assertTrue(canon.aPoudre());
        assertTrue(monde.getBlockState(coin.offset(0, 1, 4)).is(ModRegistry.ANCRE_NAVIRE.get()));
    }

    @Test
    void laCargaisonDUnTonneauVoyageEnSouteEtRevientAuDemontage() {
        // The barrel's world spot becomes offset (-1, 0, -1), and 7 calcite go into its slot 4.
        BlockPos tonneau = coin.offset(1, 1, 1);
        monde.setBlock(tonneau, Blocks.BARREL.defaultBlockState(), 2);
        Container contenu = (Container) monde.getBlockEntity(tonneau);
        contenu.setItem(4, new ItemStack(Items.CALCITE, 7));
        NavireEntity navire = mettreALEau();
        // After launch the barrel no longer exists in the world.
        assertNull(monde.getBlockEntity(tonneau));
        // Un clic sur le tonneau du bord ouvre la soute, qui porte la cargaison.
        cliquer(navire, new BlockPos(-1, 0, -1), ItemStack.EMPTY);
        NavireMenu soute = assertInstanceOf(NavireMenu.class, marin.containerMenu);
        assertEquals(7, calcite(soute.getContainer()));
        // Dismantling is called directly here, not through the payload.
        navire.tenterDemontage(marin);
        assertEquals(7, calcite(assertInstanceOf(Container.class, monde.getBlockEntity(tonneau))));
        // No item entity near the ship shows the cargo went back into the barrel and was not
        // dropped.
        assertTrue(monde.getEntitiesOfClass(ItemEntity.class, new AABB(barre).inflate(10), e -> true).isEmpty());
    }

    /**
     * Counts calcite over every slot, so the test does not depend on which slot holds it.
     */
    private static int calcite(Container contenu) {
        int n = 0;
        for (int i = 0; i < contenu.getContainerSize(); i++) {
            if (contenu.getItem(i).is(Items.CALCITE)) n += contenu.getItem(i).getCount();
        }
        return n;
    }

    @Test
    void leDemontageEstRefuseLoinDuNavireOuSurUnePlaceOccupee() {
        NavireEntity navire = mettreALEau();
        marin.stopRiding();
        // Twenty blocks from the ship, the dismantle order is refused.
        marin.setPos(navire.getX() + 20.0, navire.getY(), navire.getZ());
        PacketDistributor.sendToServer(new DemonterNavirePayload(navire.getId()));
        assertTrue(navire.isAlive());
        marin.setPos(navire.getX(), navire.getY() + 1.0, navire.getZ() - 0.5);
        // Un rocher là où le mât reprendrait sa place.
        monde.setBlock(coin.offset(4, 2, 2), Blocks.STONE.defaultBlockState(), 2);
        PacketDistributor.sendToServer(new DemonterNavirePayload(navire.getId()));
        assertTrue(navire.isAlive());
        // The refusal comes with a message key, and the helm's spot stays air, so no block was put
        // back.
        assertEquals("navire.fentetia.demontage.bloque", marin.dernierMessage());
        assertTrue(monde.getBlockState(barre).isAir());
    }

    @Test
    void unNavireVireDUnQuartRendSesBlocsLaOuIlLesPortait() {
        NavireEntity navire = mettreALEau();
        // Cap à gauche d'un quart : l'avant, à l'est, regarde le nord.
        navire.setYRot(-90.0F);
        BlockPos barreVue = navire.positionMonde(BlockPos.ZERO);
        BlockPos hautDuMat = navire.positionMonde(new BlockPos(2, 3, 0));
        BlockPos coinDuPont = navire.positionMonde(new BlockPos(4, -1, 2));
        BlockPos culasse = navire.positionMonde(new BlockPos(3, 0, -2));
        navire.tenterDemontage(marin);
        assertFalse(navire.isAlive());
        assertTrue(monde.getBlockState(barreVue).is(ModRegistry.GOUVERNAIL.get()));
        assertTrue(monde.getBlockState(hautDuMat).is(Blocks.RED_WOOL));
        // The top of the mast at (2, 3, 0) ends up at the helm + (0, 3, -2), because two blocks
        // forward is now two blocks north.
        assertEquals(barreVue.offset(0, 3, -2), hautDuMat);
        assertTrue(monde.getBlockState(coinDuPont).is(Blocks.OAK_PLANKS));
        assertInstanceOf(CanonBlockEntity.class, monde.getBlockEntity(culasse));
    }

    @Test
    void leNavireSauveEtReluGardeSaCoqueSesVoilesSesCanonsEtSesAncres() {
        NavireEntity navire = mettreALEau();
        // The sails are set, the breech is clicked with calcite, and the anchor is started down
        // before saving, so the saved state includes moving parts.
        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        cliquer(navire, new BlockPos(3, 0, -2), new ItemStack(Items.CALCITE));
        cliquer(navire, new BlockPos(-2, 0, 2), ItemStack.EMPTY);
        ChantierNaval.ticks(10);

        NavireEntity relu = new NavireEntity(ModRegistry.NAVIRE.get(), monde);
        relu.load(navire.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        assertEquals(navire.structure().taille(), relu.structure().taille());
        assertEquals(navire.structure().bloc(BlockPos.ZERO), relu.structure().bloc(BlockPos.ZERO));
        assertEquals(navire.position(), relu.position());
        // A point on the mast, offset (2, 2, 0), must still fall inside the reloaded hull.
        assertTrue(relu.contientPointMonde(navire.centreMonde(new BlockPos(2, 2, 0))));
        VoileNavire voile = relu.voiles().values().iterator().next();
        assertEquals(100, voile.pourcentageVise());
        assertEquals(navire.voiles().values().iterator().next().deploiement(), voile.deploiement());
        assertTrue(relu.canons().get(new BlockPos(3, 0, -2)).munition().is(Items.CALCITE));
        assertEquals(navire.ancresDuBord().get(new BlockPos(-2, 0, 2)).etat(), relu.ancresDuBord().get(new BlockPos(-2, 0, 2)).etat());
    }

    @Test
    void laCoqueEnvoyeeParFragmentsSeRecomposeDansLeDesordre() {
        NavireEntity navire = mettreALEau();
        // The bytes are cut into thirds by integer division, and the last piece takes the
        // remainder. For a length of 100, the pieces are [0, 33), [33, 66) and [66, 100).
        byte[] octets = navire.structure().versOctets();
        int tiers = octets.length / 3;
        NavireEntity vu = new NavireEntity(ModRegistry.NAVIRE.get(), monde);
        vu.recevoirFragmentCoque(2, 3, Arrays.copyOfRange(octets, 2 * tiers, octets.length));
        vu.recevoirFragmentCoque(0, 3, Arrays.copyOfRange(octets, 0, tiers));
        // With pieces 2 and 0 received, the hull is still empty; it is built only once all three
        // have arrived.
        assertTrue(vu.structure().estVide());
        vu.recevoirFragmentCoque(1, 3, Arrays.copyOfRange(octets, tiers, 2 * tiers));
        assertEquals(navire.structure().positions(), vu.structure().positions());
        // Offset (3, 0, -3) is the barrel, a block whose state has to survive the rebuild.
        assertEquals(navire.structure().bloc(new BlockPos(3, 0, -3)), vu.structure().bloc(new BlockPos(3, 0, -3)));
        assertEquals(1, vu.voiles().size());
    }

    @Test
    void uneCoqueEventreeSombreEjecteSonPiloteEtDisparait() {
        NavireEntity navire = mettreALEau();
        // Fires up to 40 shots at deck plank (0, -1, -2), stopping as soon as the ship starts to
        // sink.
        for (int i = 0; i < 40 && !navire.sombre(); i++) {
            navire.encaisserTirDeCanon(navire.centreMonde(new BlockPos(0, -1, -2)).add(0, 0, -0.49), 12.0F, new Vec3(0, 0, 1));
        }
        assertTrue(navire.sombre());
        assertNull(marin.getVehicle());
        // Un navire qui sombre n'écoute plus la barre ni les voiles.
        PacketDistributor.sendToServer(new ReglerVoilesPayload(true));
        // Once sinking, the ship ignores a sail order and the target stays 0.
        assertEquals(0, navire.voiles().values().iterator().next().pourcentageVise());
        double y = navire.getY();
        // After 300 ticks the ship has gone down more than ten blocks and been removed.
        ChantierNaval.ticks(300);
        assertTrue(navire.getY() < y - 10.0);
        assertFalse(navire.isAlive());
    }

    @Test
    void uneEpaveSauveeEnPleinNaufrageSombreEncoreARelecture() {
        NavireEntity navire = mettreALEau();
        for (int i = 0; i < 40 && !navire.sombre(); i++) {
            navire.encaisserTirDeCanon(navire.centreMonde(new BlockPos(0, -1, -2)).add(0, 0, -0.49), 12.0F, new Vec3(0, 0, 1));
        }
        NavireEntity relu = new NavireEntity(ModRegistry.NAVIRE.get(), monde);
        relu.load(navire.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        // The sinking state is kept through saving and loading.
        assertTrue(relu.sombre());
    }

    @Test
    void uneCoqueQuiNeFlottePasOuPasAFlotResteAuMonde() {
        // Un radeau d'obsidienne : sa masse passe le volume qu'il déplace.
        for (int x = 0; x < 7; x++) {
            for (int z = 0; z < 5; z++) monde.setBlock(coin.offset(x, 0, z), Blocks.OBSIDIAN.defaultBlockState(), 2);
        }
        // Assembly returns null, leaves the helm block in place, and does not seat the sailor.
        assertNull(NavireEntity.assembler(monde, barre, marin));
        assertTrue(marin.messages.contains("navire.fentetia.fiche.coule"), String.valueOf(marin.messages));
        assertTrue(monde.getBlockState(barre).is(ModRegistry.GOUVERNAIL.get()));
        assertNull(marin.getVehicle());
        // Une barre posée sur la terre ferme : pas à flot.
        BlockPos terre = coin.offset(20, 3, 8);
        monde.setBlock(terre.below(), Blocks.STONE.defaultBlockState(), 2);
        monde.setBlock(terre, ModRegistry.GOUVERNAIL.get().defaultBlockState(), 2);
        assertNull(NavireEntity.assembler(monde, terre, marin));
        assertEquals("navire.fentetia.pas_a_flot", marin.dernierMessage());
        // A refusal on land leaves the stone under the helm untouched.
        assertTrue(monde.getBlockState(terre.below()).is(Blocks.STONE));
    }
}

/*
 * Tests cannon aiming through the payloads a client would send: taking the post, bounded aiming,
 * loading, and leaving. The envoyer helper sets PacketDistributor.localPlayer before each send,
 * and that static field decides which Marin the server sees as the sender. It has to be set every
 * time because ChantierNaval.marin also sets it to the newest sailor. One test uses a cannon
 * mounted on an assembled raft, with a traverse limit and one gunner at a time; the other uses a
 * cannon standing in the world, aimed with absolute yaw and left by walking away.
 */
package com.fentetia.navire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import com.fentetia.ModRegistry;
import com.fentetia.block.CanonBlockEntity;
import com.fentetia.navire.ChantierNaval.Marin;
import com.fentetia.network.payload.ClicNavirePayload;
import com.fentetia.network.payload.MajViseeCanonPayload;
import com.fentetia.network.payload.ServirCanonPayload;
import com.fentetia.network.payload.SortirViseeCanonPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** La visée des canons, à bord et au sol : prise du poste, pointage borné, service, sortie. */
class InteractionsCanonTest {
    /**
     * The shared test server's overworld, where every cannon and raft here is built.
     */
    private final ServerLevel monde = ChantierNaval.serveur().overworld();

    /** Le paquet part du client de ce joueur. */
    private static void envoyer(Marin marin, CustomPacketPayload paquet) {
        // Set before each send; otherwise the packet would go out in the name of the last Marin
        // created.
        PacketDistributor.localPlayer = marin;
        PacketDistributor.sendToServer(paquet);
    }

    @Test
    void leCanonDeBordSePointeDansSonArcEtNeSertQuUnArtilleur() {
        BlockPos barre = ChantierNaval.radeau(ChantierNaval.mer());
        Marin pilote = ChantierNaval.marin(barre.getX() + 0.5, barre.getY(), barre.getZ() - 0.5);
        NavireEntity navire = NavireEntity.assembler(monde, barre, pilote);
        // The breech is in the ship's coordinates relative to the helm: the raft puts the helm at
        // corner + (2, 1, 2) and the breech at corner + (5, 1, 0), so the offset is (3, 0, -2).
        // Its north neighbour is the barrel.
        BlockPos culasse = new BlockPos(3, 0, -2);
        // The second sailor stands two blocks south of the breech's world centre.
        Marin second = ChantierNaval.marin(navire.centreMonde(culasse).x, barre.getY(), navire.centreMonde(culasse).z + 2.0);

        // The pilot clicks the barrel, not the breech, and still takes the aiming post.
        envoyer(pilote, new ClicNavirePayload(navire.getId(), InteractionHand.MAIN_HAND, true, Optional.of(culasse.north())));
        assertTrue(navire.artilleurEnVisée(pilote));
        // With the post taken, the second sailor's click is turned down with a message key and
        // opens no session.
        envoyer(second, new ClicNavirePayload(navire.getId(), InteractionHand.MAIN_HAND, true, Optional.of(culasse)));
        assertEquals("canon.fentetia.visée_occupee", second.dernierMessage());
        assertNull(CanonViseeSessions.session(second));

        // Le gisement est borné à ±12,5°, la hausse suit le regard (vers le haut) dans [-15, 45].
        envoyer(pilote, new MajViseeCanonPayload(30.0F, -20.0F));
        CanonNavire canon = navire.canons().get(culasse);
        assertEquals(12.5F, canon.traverse());
        assertEquals(20.0F, canon.viseePitch());
        // A yaw of -4 is inside the arc and is kept. A pitch of 70 gives -70, which is held at the
        // lower limit of -15.
        envoyer(pilote, new MajViseeCanonPayload(-4.0F, 70.0F));
        assertEquals(-4.0F, canon.traverse());
        assertEquals(-15.0F, canon.viseePitch());
        // An update from a sailor who does not hold the post leaves the traverse at -4.
        envoyer(second, new MajViseeCanonPayload(10.0F, 0.0F));
        assertEquals(-4.0F, canon.traverse());

        // Au poste, [Utiliser] sert la pièce avec ce que tient l'artilleur.
        pilote.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.POUDRE_CANON.get()));
        envoyer(pilote, new ServirCanonPayload());
        assertTrue(canon.aPoudre());
        // Leaving ends the pilot's session and frees the post, which the second sailor can then
        // take.
        envoyer(pilote, new SortirViseeCanonPayload());
        assertFalse(navire.artilleurEnVisée(pilote));
        assertNull(CanonViseeSessions.session(pilote));
        envoyer(second, new ClicNavirePayload(navire.getId(), InteractionHand.MAIN_HAND, true, Optional.of(culasse)));
        assertTrue(navire.artilleurEnVisée(second));
    }

    /**
     * The cannon stands in the world, facing east. Using the block starts aiming, yaw is stored as
     * an absolute angle, a NaN update is dropped, and moving eight blocks away ends the session.
     */
    @Test
    void leCanonAuSolSePointeEnLacetAbsoluEtSeQuitteDeLoin() {
        // The corner is at y 62, so the breech sits at y 65, above the water.
        BlockPos culasse = ChantierNaval.mer().offset(10, 3, 5);
        ChantierNaval.poserCanon(culasse, Direction.EAST);
        CanonBlockEntity canon = assertInstanceOf(CanonBlockEntity.class, monde.getBlockEntity(culasse));
        Marin artilleur = ChantierNaval.marin(culasse.getX() - 1.0, culasse.getY(), culasse.getZ() + 0.5);
        // A use with an empty hand on the breech, as the world would hand it to the block, starts
        // aiming.
        monde.getBlockState(culasse).useWithoutItem(monde, artilleur,
                new BlockHitResult(Vec3.atCenterOf(culasse), Direction.UP, culasse, false));
        // À l'entrée, l'artilleur regarde où pointe la bouche.
        assertEquals(Direction.EAST.toYRot(), artilleur.getYRot());
        assertFalse(CanonViseeSessions.session(artilleur).navire());

        // A yaw of 200 is stored as -160, which is 200 minus 360. A pitch of 10 gives -10, with
        // the same sign flip as on the ship.
        envoyer(artilleur, new MajViseeCanonPayload(200.0F, 10.0F));
        assertEquals(-160.0F, canon.viseeYaw());
        assertEquals(-10.0F, canon.viseePitch());
        // A NaN yaw leaves the stored yaw unchanged.
        envoyer(artilleur, new MajViseeCanonPayload(Float.NaN, 0.0F));
        assertEquals(-160.0F, canon.viseeYaw());

        // Eight blocks from the breech, the next update ends the session instead of moving the
        // aim.
        artilleur.setPos(culasse.getX() - 8.0, culasse.getY(), culasse.getZ() + 0.5);
        envoyer(artilleur, new MajViseeCanonPayload(0.0F, 0.0F));
        assertNull(CanonViseeSessions.session(artilleur));
        assertEquals(-160.0F, canon.viseeYaw());
    }
}

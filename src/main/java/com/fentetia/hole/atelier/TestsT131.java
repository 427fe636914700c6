/*
 * Checks the dye sets: builds a small block area high in stratum 1, or in the overworld when that
 * level is absent, to test the frame masks of joined stained glass, reads each bed texture from
 * the packaged resources, then places a dyed bed and tries to make a fake player sleep in it. The
 * glass and bed steps use the same origin and each clears its blocks afterwards.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.teinture.Liaison;
import com.fentetia.hole.teinture.Teintures;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Les teintures : masques de liaison du verre teint, textures des lits au format
 * vanilla, et couchage réel dans un lit teint au gouffre.
 */
final class TestsT131 {

    private TestsT131() {
    }

    static void lancer(MinecraftServer serveur) {
        ServerLevel monde = serveur.getLevel(Strates.STRATE_1);
        if (monde == null) monde = serveur.overworld();
        // Twenty blocks under the build limit at x = z = 40; the chunk is loaded first so the
        // placements below land in it.
        BlockPos origine = new BlockPos(40, monde.getMaxBuildHeight() - 20, 40);
        monde.getChunk(origine);

        verre(monde, origine);
        textures();
        lits(monde, origine);
    }

    private static void verre(ServerLevel monde, BlockPos origine) {
        Teintures.Jeu jeu = Teintures.JEUX.get(0);
        BlockState plein = jeu.bloc("verre").get().defaultBlockState();
        BlockState vitre = jeu.bloc("vitre").get().defaultBlockState();

        // Bac d'essai : une rangée de trois, puis un voisin au-dessus pour la vitre.
        for (int x = -1; x <= 3; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    // Flag 2 sends the change to clients without neighbour updates, so surrounding
                    // blocks do not react while the area is cleared.
                    monde.setBlock(origine.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        for (int x = 0; x < 3; x++) monde.setBlock(origine.offset(x, 0, 0), plein, 2);

        Direction sud = Direction.SOUTH;
        // The expected values mean that on this face bit 1 marks a joined neighbour at -x and bit
        // 2 one at +x: the origin, with a neighbour only at +x, gives 2, the end gives 1, the
        // middle 3.
        int bordOrigine = Liaison.masque(monde, origine, plein, sud);
        int bordMilieu = Liaison.masque(monde, origine.offset(1, 0, 0), plein, sud);
        int bordFin = Liaison.masque(monde, origine.offset(2, 0, 0), plein, sud);
        int bordNord = Liaison.masque(monde, origine.offset(1, 0, 0), plein, Direction.NORTH);
        CommandesAtelier.verif(bordOrigine == 2 && bordMilieu == 3 && bordFin == 1 && bordNord == 3,
                "verre lie : rangee de 3, seuls les bords exterieurs gardent le cadre ("
                        + bordOrigine + "," + bordMilieu + "," + bordFin + "," + bordNord + ")");

        // Une vitre au-dessus d'un bord ne le reconnaît pas ; un voisin du haut, oui.
        monde.setBlock(origine.offset(1, 1, 0), vitre, 2);
        // A pane above the middle block must leave bit 4, the upper neighbour, unset, since a pane
        // does not join full glass.
        int masqueHaut = Liaison.masque(monde, origine.offset(1, 0, 0), plein, sud);
        CommandesAtelier.verif((masqueHaut & 4) == 0,
                "verre lie : une vitre ne se lie pas au verre plein");
        monde.setBlock(origine.offset(1, 1, 0), plein, 2);
        monde.setBlock(origine.offset(0, 1, 0), plein, 2);
        // With full glass above the middle and the origin, bit 4 and diagonal bit 16 toward -x
        // must be set, while bit 32 toward +x, with nothing above, stays clear.
        int masqueCoin = Liaison.masque(monde, origine.offset(1, 0, 0), plein, sud);
        CommandesAtelier.verif((masqueCoin & 4) != 0 && (masqueCoin & 16) != 0 && (masqueCoin & 32) == 0,
                "verre lie : voisins du haut et diagonales (" + masqueCoin + ")");

        // On vide le bac.
        for (int x = 0; x < 3; x++) {
            // Only the row and the layer above it are cleared; the rest of the area was already
            // air.
            for (int y = 0; y <= 1; y++) monde.setBlock(origine.offset(x, y, 0), Blocks.AIR.defaultBlockState(), 2);
        }
    }

    /** Les textures de lit de chaque teinte : 64x64, coin transparent et faces
     *  opaques aux places de la disposition vanilla. */
    private static void textures() {
        int ok = 0;
        StringBuilder mauvais = new StringBuilder();
        for (Teintures.Jeu jeu : Teintures.JEUX) {
            String id = "hole_lit_" + jeu.id();
            try (InputStream in = TestsT131.class.getResourceAsStream(
                    "/assets/fentetia_hole/textures/entity/bed/hole_" + jeu.id() + ".png")) {
                // A missing file gives a null stream, which ImageIO.read rejects with an
                // exception, so the set is listed with (!).
                BufferedImage image = ImageIO.read(in);
                // Shifting the ARGB pixel right by 24 leaves its alpha: 0 is fully transparent,
                // 255 fully opaque.
                boolean bon = image.getWidth() == 64 && image.getHeight() == 64
                        // le coin hors disposition reste transparent
                        && image.getRGB(0, 0) >>> 24 == 0
                        // les faces du lit sont opaques
                        && image.getRGB(10, 10) >>> 24 == 255
                        && image.getRGB(53, 3) >>> 24 == 255
                        && image.getRGB(10, 30) >>> 24 == 255;
                if (bon) ok++;
                else mauvais.append(' ').append(id);
            } catch (Exception e) {
                mauvais.append(' ').append(id).append("(!)");
            }
        }
        CommandesAtelier.verif(ok == Teintures.JEUX.size(),
                "lits : " + ok + "/" + Teintures.JEUX.size()
                        + " textures 64x64 disposition vanilla" + mauvais);
    }

    /** Les lits acceptent l'entité de bloc BED, et un faux joueur dort dans un lit
     *  teint posé au gouffre. */
    private static void lits(ServerLevel monde, BlockPos origine) {
        int be = 0;
        for (Teintures.Jeu jeu : Teintures.JEUX) {
            if (BlockEntityType.BED.isValid(jeu.lit().get().defaultBlockState())) be++;
        }
        CommandesAtelier.verif(be == Teintures.JEUX.size(),
                "lits : entite de bloc BED valide pour " + be + "/" + Teintures.JEUX.size());

        // Takes the fourth dye set, so JEUX needs at least four entries.
        Block lit = Teintures.JEUX.get(3).lit().get();
        BlockPos pied = origine;
        BlockPos tete = origine.north();
        // Sol de pierre et air autour ; le lit tourné au nord, la tête au nord.
        for (int x = -2; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                for (int z = -3; z <= 2; z++) {
                    // Stone one block below the bed, air up to three above, reaching three blocks
                    // north so the head fits.
                    monde.setBlock(origine.offset(x, y, z),
                            y == -1 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        BlockState etat = lit.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
        // Flag 3 adds neighbour updates; with the bed facing north, the foot sits at the origin
        // and the head one block north.
        monde.setBlock(pied, etat.setValue(BedBlock.PART, BedPart.FOOT), 3);
        monde.setBlock(tete, etat.setValue(BedBlock.PART, BedPart.HEAD), 3);

        FakePlayer fp = FakePlayerFactory.get(monde,
                new GameProfile(UUID.nameUUIDFromBytes("lits131".getBytes()), "[Lits]"));
        // Le joueur est posé sur le pied du lit.
        fp.setPos(pied.getX() + 0.5, pied.getY() + 0.6, pied.getZ() + 0.5);
        // startSleepInBed returns Right on success and Left with the reason otherwise; that reason
        // goes into the message.
        Either<Player.BedSleepingProblem, Unit> resultat = fp.startSleepInBed(tete);
        boolean dort = resultat.right().isPresent() && fp.isSleeping();
        String pb = resultat.left().map(Object::toString).orElse("");
        if (fp.isSleeping()) fp.stopSleepInBed(false, false);
        // Sleeping is required only when Strates.estGouffre holds for the level; elsewhere the
        // check passes whatever happens.
        CommandesAtelier.verif(dort || !Strates.estGouffre(monde),
                "lits : on dort dans un lit teint au gouffre " + pb);

        // Nettoyage.
        monde.setBlock(tete, Blocks.AIR.defaultBlockState(), 18);
        // Flag 18 is client update plus the known-shape flag 16, so removing one bed half triggers
        // no shape update on the other half.
        monde.setBlock(pied, Blocks.AIR.defaultBlockState(), 18);
        for (int x = -2; x <= 2; x++) {
            // Only the stone floor is removed; the air above stays.
            for (int z = -3; z <= 2; z++) monde.setBlock(origine.offset(x, -1, z), Blocks.AIR.defaultBlockState(), 2);
        }
    }
}

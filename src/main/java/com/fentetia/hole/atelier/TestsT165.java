/*
 * Runs two groups of checks. inscription builds eight test buildings with
 * TerrainStrate9.Bat.essaiGrave, a tower and a house in four quarters each. The five engraved
 * blocks of each building must form a horizontal row on an open face with a solid back, read left
 * to right from outside. lancer then checks the LezardFeuille: monster category, no camouflage
 * without a wall, and camouflage with a yaw snapped to a multiple of 45 once a wall stands east.
 * The lizard must also stay still for a player 8 blocks away and make an ambush jump once the
 * player is close.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.faune.s9.LezardFeuille;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * t165 : faune S9, le lezard-feuille.
 * L'inscription S9 se lit de gauche a droite vue de dehors, sur toutes
 * les faces ; le lezard ne se camoufle que plaque contre un mur, reste
 * fige tant que le joueur est loin et bondit en embuscade de pres.
 */
final class TestsT165 {
    private TestsT165() {}

    static final int X = 20600, Y = 170, Z = 20000;

    /** L'inscription est lue dans le bon sens sur les quatre faces, dans
     *  la tour comme dans la maison. */
    static void inscription() {
        String echec = null;
        int bonnes = 0;
        for (boolean tour : new boolean[] { true, false }) {
            // Once echec is set this condition ends the quarter loop, and for the second building
            // type it ends it before any quarter runs, so bonnes stops at the count reached;
            // passing needs all 2 x 4 = 8.
            for (int quart = 0; quart < 4 && echec == null; quart++) {
                TerrainStrate9.Bat b = TerrainStrate9.Bat.essaiGrave(tour, quart,
                        1000, 100, -2000);
                BlockPos[] pos = new BlockPos[5];
                // The box spans 31 x 31 x 9 positions around the coordinates 1000, 100, -2000
                // passed to essaiGrave; for each engraved block index the last match found wins.
                for (int x = 985; x <= 1015; x++) for (int z = -2015; z <= -1985; z++)
                    for (int y = 98; y <= 106; y++) {
                        BlockState s = TerrainStrate9.bloc(b, x, y, z);
                        for (int i = 0; s != null && i < 5; i++)
                            if (s.is(Strate9.GRAVES.get(i).get()))
                                pos[i] = new BlockPos(x, y, z);
                    }
                String ici = (tour ? "tour" : "maison") + " quart " + quart;
                if (Arrays.stream(pos).anyMatch(p -> p == null)) {
                    echec = ici + " : mot absent"; break;
                }
                // La rangee : une ligne horizontale parallele a la face.
                Direction pas = null;
                // pas is the horizontal step from the first engraved block to the second; if none
                // is adjacent, pas stays null and the row check fails.
                for (Direction d : Direction.Plane.HORIZONTAL)
                    if (pos[0].relative(d).equals(pos[1])) pas = d;
                boolean ligne = pas != null;
                for (int i = 1; i < 5 && ligne; i++)
                    ligne = pos[i - 1].relative(pas).equals(pos[i]);
                if (!ligne) { echec = ici + " : pas en ligne"; break; }
                // La face gravee : a l'air, le dos mure.
                Direction dehors = null;
                // Only the two sides perpendicular to the row are tried. A side counts as outside
                // when every block beyond the row is air or null and every block behind it is
                // non-null and solid; if both qualify, the counterclockwise one is kept.
                for (Direction cote : new Direction[] { pas.getClockWise(),
                        pas.getCounterClockWise() }) {
                    boolean air = true, dos = true;
                    for (BlockPos p : pos) {
                        BlockState ext = TerrainStrate9.bloc(b,
                                p.relative(cote).getX(), p.getY(), p.relative(cote).getZ());
                        BlockState mur = TerrainStrate9.bloc(b,
                                p.relative(cote, -1).getX(), p.getY(), p.relative(cote, -1).getZ());
                        air &= ext == null || ext.isAir();
                        dos &= mur != null && !mur.isAir();
                    }
                    if (air && dos) dehors = cote;
                }
                if (dehors == null) { echec = ici + " : face gravee pas a l'air ou dos pas mure"; break; }
                // Facing the engraving from outside with dehors NORTH, the viewer looks south and
                // their left is east; reading left to right steps west, which is
                // NORTH.getCounterClockWise().
                if (pas != dehors.getCounterClockWise()) {
                    echec = ici + " : lue a l'envers vue de dehors (face " + dehors + ")"; break;
                }
                bonnes++;
            }
        }
        CommandesAtelier.verif(echec == null && bonnes == 8,
                "inscription S9 : lue de gauche a droite sur les 4 faces, tour et maison ("
                        + bonnes + "/8" + (echec == null ? "" : ", " + echec) + ")");
    }

    static void lancer(MinecraftServer serveur) {
        // inscription runs before the level lookup, so it is reported even when stratum 9 is
        // missing.
        inscription();
        ServerLevel monde = serveur.getLevel(Strates.STRATE_9);
        if (monde == null) { CommandesAtelier.verif(false, "t165 : strate 9 absente"); return; }
        int y = ZoneS9.ciel(monde, X, Z, Y, 12);
        BlockPos b = new BlockPos(X, y, Z);   // la dalle, ciel au-dessus
        ZoneS9 z = new ZoneS9(monde);

        LezardFeuille l = FauneS9.LEZARD_FEUILLE.get().create(monde);
        if (l == null) { CommandesAtelier.verif(false, "t165 : creation"); return; }
        try {
            z.dalle(b, 5);
            CommandesAtelier.verif(FauneS9.LEZARD_FEUILLE.get().getCategory()
                            == MobCategory.MONSTER,
                    "lezard-feuille : categorie monstre");
            // A starting yaw of 30 is not a multiple of 45, so the later yaw check shows camoufler
            // turned the lizard.
            l.moveTo(X + 0.5, y, Z + 0.5, 30f, 0);
            l.finalizeSpawn(monde, monde.getCurrentDifficultyAt(b), MobSpawnType.SPAWN_EGG, null);
            // En terrain nu : pas de mur, pas de camouflage.
            CommandesAtelier.verif(!l.contreMur() && !l.camoufler(),
                    "lezard-feuille : pas de camouflage en terrain nu");
            // Un mur a l'est : il se plaque, le cap cale sur 45 degres.
            z.poser(b.east(), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            CommandesAtelier.verif(l.contreMur() && l.camoufler() && l.camoufle(),
                    "lezard-feuille : se plaque contre le mur");
            CommandesAtelier.verif(Math.abs(l.getYRot() % 45f) < 0.01f,
                    "lezard-feuille : cap cale sur 45 degres (" + l.getYRot() + ")");

            FakePlayer p = FakePlayerFactory.get(monde, new GameProfile(
                    UUID.fromString("5e8a0165-0000-4000-8000-000000000165"), "Lezard165"));
            p.setGameMode(GameType.SURVIVAL);
            p.setHealth(p.getMaxHealth());
            // The lizard stands at X + 0.5, so the player at X - 7.5 is 8 blocks west.
            p.moveTo(X - 7.5, y, Z + 0.5, 0, 0);   // 8 blocs du lezard
            for (int t = 0; t < 5; t++) l.essaiTic();
            CommandesAtelier.verif(!l.guetter(p) && l.camoufle() && l.getTarget() == null,
                    "lezard-feuille : joueur a 8 blocs, reste fige");
            // Une cible lointaine ne le reveille pas.
            l.setTarget(p);
            CommandesAtelier.verif(l.getTarget() == null,
                    "lezard-feuille : une cible lointaine ne le reveille pas");

            // A trois blocs : embuscade, il bondit sur le joueur.
            int e0 = LezardFeuille.embuscades;
            // The player is now 2.5 blocks west of the lizard; guetter must trigger the ambush,
            // raise embuscades by exactly one and leave an upward velocity.
            p.moveTo(X - 2.0, y, Z + 0.5, 0, 0);
            CommandesAtelier.verif(l.guetter(p) && !l.camoufle()
                            && l.getTarget() == p && LezardFeuille.embuscades == e0 + 1
                            && l.getDeltaMovement().y > 0,
                    "lezard-feuille : embuscade a 3 blocs, bondit sur le joueur");
        } finally {
            l.discard();
            z.effacer();
        }
    }
}

/*
 * Runs an in-game Carbunclo test from a command. lancer builds a barrier-walled arena at the
 * strate-6 terrain centre and forces its chunks to stay loaded. It then checks the population cap
 * and the spawn rule, spawns a calm Carbunclo and has fake player A hit it before fake player B
 * does. The run's state goes into the static etat, and a tick listener, registered once, goes on
 * with the test on that level. At 240 ticks it checks that the Carbunclo hunted and bit A, then
 * kills A. At 260 ticks it checks that the Carbunclo calmed down without ever targeting B, logs
 * the result and tears everything down through fin.
 */
package com.fentetia.hole.faune.s6;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s4.PeuplementS4;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate6.TerrainStrate6;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Test en jeu du Carbunclo avec deux faux joueurs A et B. */
public final class TestCarbunclo {

    /**
     * The arena's interior floor height; the stone floor sits one block lower.
     */
    private static final int Y = 200;
    /**
     * Arena length along +X, in blocks.
     */
    private static final int LONG = 56;

    private TestCarbunclo() {
    }

    /**
     * The record fields cannot change, so visaB and etape are one-element arrays that let the tick
     * handler keep a flag and a step counter between ticks.
     */
    private record Etat(ServerLevel level, BlockPos origine, Carbunclo carbunclo,
                        FakePlayer joueurA, FakePlayer joueurB, long debut,
                        List<String> ko, boolean[] visaB, int[] etape) {
    }

    /**
     * Holds the running test, or null when idle; a non-null value blocks new runs.
     */
    private static Etat etat;
    /**
     * Ensures the listener is added only once, so later runs reuse it instead of adding duplicate
     * handlers.
     */
    private static boolean ecoute;

    /**
     * Returns 1 only if the immediate checks all passed; the follow-up results appear only in the
     * log.
     */
    public static int lancer(CommandSourceStack source) {
        ServerLevel level = Strates.strate6(source.getServer());
        var terrain = TerrainStrate6.actuel();
        if (level == null || terrain == null) {
            source.sendFailure(Component.literal("[Hole] carbunclo : strate 6 absente"));
            return 0;
        }
        if (etat != null) {
            source.sendFailure(Component.literal("[Hole] carbunclo : test deja en cours"));
            return 0;
        }
        BlockPos origine = new BlockPos(terrain.centreX, Y, terrain.centreZ);
        // The chunks are forced before the arena is built, so blocks and entities stay loaded for
        // the whole 260-tick follow-up.
        forcer(level, origine, true);
        arene(level, origine, true);
        List<String> ko = new ArrayList<>();
        StringBuilder r = new StringBuilder("[Hole] carbunclo :");

        // Plafond S6 du peuplement, puis regle d'apparition naturelle.
        int cible = PeuplementS4.cible(level);
        // The accepted cap is 12 to 16 inclusive.
        if (cible < 12 || cible > 16) {
            ko.add("plafond S6 " + cible);
        }
        // Tested with a natural reason at 30 blocks east of origin. That point is inside the
        // arena, and the block below it is the stone floor at Y 199.
        boolean regle = Carbunclo.peutApparaitre(FauneS6.CARBUNCLO.get(), level,
                MobSpawnType.NATURAL, origine.offset(30, 0, 0), level.getRandom());
        if (!regle) {
            ko.add("regle d'apparition");
        }

        // A l'apparition, il doit etre calme et sans cible.
        Carbunclo carbunclo = FauneS6.CARBUNCLO.get().create(level);
        if (carbunclo == null) {
            source.sendFailure(Component.literal("[Hole] carbunclo : creation impossible"));
            return 0;
        }
        // Placed three blocks east of origin, at the block centre; it is made persistent so it
        // cannot despawn during the test.
        carbunclo.moveTo(origine.getX() + 3.5, Y, origine.getZ() + 0.5, 0.0F, 0.0F);
        carbunclo.finalizeSpawn(level, level.getCurrentDifficultyAt(carbunclo.blockPosition()),
                MobSpawnType.COMMAND, null);
        carbunclo.setPersistenceRequired();
        level.addFreshEntity(carbunclo);
        if (carbunclo.furieux() || carbunclo.getTarget() != null) {
            ko.add("pas calme a l'apparition");
        }

        // A frappe le premier et devient la proie ; un coup de B ne doit pas la lui voler.
        FakePlayer joueurA = FakePlayerFactory.get(level, new GameProfile(
                UUID.nameUUIDFromBytes("carbunclo_a".getBytes()), "[CarbuncloA]"));
        FakePlayer joueurB = FakePlayerFactory.get(level, new GameProfile(
                UUID.nameUUIDFromBytes("carbunclo_b".getBytes()), "[CarbuncloB]"));
        joueurA.setHealth(20.0F);
        joueurB.setHealth(20.0F);
        // A stands at +1.5 facing east (yaw -90) and B stands at +5.5 facing west, so both face
        // the Carbunclo at +3.5.
        joueurA.moveTo(origine.getX() + 1.5, Y, origine.getZ() + 0.5, -90.0F, 0.0F);
        joueurB.moveTo(origine.getX() + 5.5, Y, origine.getZ() + 1.5, 90.0F, 0.0F);
        carbunclo.hurt(level.damageSources().playerAttack(joueurA), 1.0F);
        // The target is set directly from proieActive because no AI goal has ticked yet.
        carbunclo.setTarget(carbunclo.proieActive());
        boolean colere = carbunclo.furieux() && joueurA.getUUID().equals(carbunclo.proieId())
                && carbunclo.getTarget() == joueurA;
        if (!colere) {
            ko.add("colere contre A (furieux " + carbunclo.furieux() + ", cible "
                    + carbunclo.getTarget() + ")");
        }
        // Clearing the post-hit invulnerability window lets B's hit land, so the test shows
        // whether a real second hit steals the prey.
        carbunclo.invulnerableTime = 0;
        carbunclo.hurt(level.damageSources().playerAttack(joueurB), 1.0F);
        carbunclo.setTarget(carbunclo.proieActive());
        if (!joueurA.getUUID().equals(carbunclo.proieId()) || carbunclo.getTarget() == joueurB) {
            ko.add("B a vole la cible");
        }
        // A is moved to +45.5, about 42 blocks from the Carbunclo but still inside the 56-block
        // arena, so the Carbunclo has to chase A.
        joueurA.moveTo(origine.getX() + 45.5, Y, origine.getZ() + 0.5, 90.0F, 0.0F);
        r.append(String.format(Locale.ROOT,
                " plafond S6 %d, regle %s, colere %s, cible apres B %s ; A a %.0f blocs",
                cible, regle, colere, carbunclo.getTarget() == joueurA ? "A" : carbunclo.getTarget(),
                carbunclo.distanceTo(joueurA)));

        // debut is the game time at setup; the follow-up steps measure elapsed ticks from it.
        etat = new Etat(level, origine, carbunclo, joueurA, joueurB, level.getGameTime(),
                ko, new boolean[1], new int[1]);
        if (!ecoute) {
            ecoute = true;
            NeoForge.EVENT_BUS.addListener(TestCarbunclo::suivre);
        }
        r.append(ko.isEmpty() ? " | immediat OK" : " | ECHECS " + ko)
                .append(" (suite dans le journal)");
        HoleMod.LOGGER.info(r.toString());
        String m = r.toString();
        source.sendSuccess(() -> Component.literal(m), false);
        return ko.isEmpty() ? 1 : 0;
    }

    private static void suivre(LevelTickEvent.Post event) {
        Etat e = etat;
        // The event fires for every level on every tick; only the test level while a test is
        // running goes on.
        if (e == null || event.getLevel() != e.level()) {
            return;
        }
        try {
            suivreEtape(e);
        } catch (Throwable erreur) {
            HoleMod.LOGGER.error("[Hole] carbunclo suivi", erreur);
            fin(e);
        }
    }

    private static void suivreEtape(Etat e) {
        Carbunclo carbunclo = e.carbunclo();
        // Checked on every tick, so even a brief moment of targeting B is recorded.
        if (carbunclo.getTarget() == e.joueurB()) {
            e.visaB()[0] = true;
        }
        long dt = e.level().getGameTime() - e.debut();
        // 240 ticks is 12 seconds. Passing needs the Carbunclo alive, furious, targeting A, within
        // 3 blocks and with at least one bite.
        if (e.etape()[0] == 0 && dt >= 240) {
            // Traque : 12 s apres l'attaque, il doit avoir rejoint A et l'avoir mordu.
            double distance = carbunclo.distanceTo(e.joueurA());
            boolean ok = carbunclo.isAlive() && carbunclo.furieux()
                    && carbunclo.getTarget() == e.joueurA()
                    && distance < 3.0 && carbunclo.morsures > 0;
            if (!ok) {
                e.ko().add(String.format(Locale.ROOT, "traque (vivant %s furieux %s dist %.1f morsures %d)",
                        carbunclo.isAlive(), carbunclo.furieux(), distance, carbunclo.morsures));
            }
            HoleMod.LOGGER.info(String.format(Locale.ROOT, "[Hole] carbunclo suivi : 12 s -> distance a A %.1f, "
                    + "morsures %d (coups portes %d), cible %s",
                    distance, carbunclo.morsures, carbunclo.coupsPortes,
                    carbunclo.getTarget() == e.joueurA() ? "A" : carbunclo.getTarget()));
            // Setting A's health to 0 kills A. Step 1 then waits until tick 260, one second later,
            // to check that the Carbunclo has calmed down.
            e.joueurA().setHealth(0.0F);
            e.etape()[0] = 1;
        } else if (e.etape()[0] == 1 && dt >= 260) {
            // Apres la mort de A : il s'apaise, ne vise jamais B.
            if (carbunclo.furieux() || carbunclo.getTarget() != null) {
                e.ko().add("pas apaise apres la mort de A");
            }
            if (e.visaB()[0]) {
                e.ko().add("a vise B");
            }
            HoleMod.LOGGER.info("[Hole] carbunclo suivi : A mort -> furieux " + carbunclo.furieux()
                    + ", cible " + carbunclo.getTarget()
                    + (e.ko().isEmpty() ? " | carbunclo OK" : " | carbunclo ECHECS " + e.ko()));
            fin(e);
        }
    }

    private static void fin(Etat e) {
        // Cleared first, so the tick handler ignores the test from the next tick on.
        etat = null;
        e.carbunclo().discard();
        e.joueurA().setHealth(20.0F);
        arene(e.level(), e.origine(), false);
        forcer(e.level(), e.origine(), false);
    }

    private static void forcer(ServerLevel level, BlockPos origine, boolean forcer) {
        // Shifting right by 4 converts block coordinates to chunk coordinates, rounding down for
        // negative values too. For origin X 0, cx runs from -1 (-4 >> 4) to 3 (60 >> 4), with a
        // margin of 4 blocks on X and 8 on Z.
        for (int cx = (origine.getX() - 4) >> 4; cx <= (origine.getX() + LONG + 4) >> 4; cx++) {
            for (int cz = (origine.getZ() - 8) >> 4; cz <= (origine.getZ() + 8) >> 4; cz++) {
                level.setChunkForced(cx, cz, forcer);
            }
        }
    }

    /** Arene : sol de pierre, murs et plafond de barrieres ; sans pose, tout redevient de l'air. */
    private static void arene(ServerLevel level, BlockPos origine, boolean poser) {
        for (int x = -2; x <= LONG; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = -1; y <= 4; y++) {
                    // The box covers X -2 to LONG, Z -3 to 3 and Y -1 to 4. Stone fills the whole
                    // Y -1 layer, barriers fill the outer columns and the Y 4 ceiling, and
                    // everything else is air. Removal turns the whole box, floor included, into
                    // air. Flag 2 sends the changes to clients without neighbour updates.
                    boolean bord = x == -2 || x == LONG || z == -3 || z == 3;
                    BlockState etat = !poser
                            ? Blocks.AIR.defaultBlockState()
                            : (y == -1 ? Blocks.STONE.defaultBlockState()
                            : (y == 4 || bord ? Blocks.BARRIER.defaultBlockState()
                            : Blocks.AIR.defaultBlockState()));
                    level.setBlock(origine.offset(x, y, z), etat, 2);
                }
            }
        }
    }
}

/*
 * Checks the stratum 10 advancements and hats, then drives the success hooks with a fake player.
 * Succes.espion is swapped for a collector that records every emitted key in vus. The previous spy
 * is restored in finally, even if a step throws. Between scenarios vus is cleared, so each check
 * sees only the keys from its own calls.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.succes.EvenementsS10;
import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Lot 202 : les progres et chapeaux de la strate 10, et les crochets de succes (mal de remontee,
 * fractures, journaux).
 */
final class TestsT202 {
    private TestsT202() {}

    static void lancer(MinecraftServer s) {
        int nb = 0;
        boolean racine = false;
        boolean chapeau = false;
        for (AdvancementHolder a : s.getAdvancements().getAllAdvancements()) {
            // At least 45 advancements must sit under fentetia_hole:hole/s10/.
            if (a.id().getNamespace().equals("fentetia_hole") && a.id().getPath().startsWith("hole/s10/")) {
                nb++;
                if (a.id().getPath().equals("hole/s10/piliers")) {
                    // piliers passes only if it has a parent whose path is hole/s9/cite. A missing
                    // parent gives false, and the parent's namespace is not checked.
                    racine = a.value().parent().map(p -> p.getPath().equals("hole/s9/cite")).orElse(false);
                }
                if (a.id().getPath().equals("hole/s10/gardien")) {
                    // The reward is matched on the suffix of a loot table path, so any namespace
                    // passes.
                    chapeau = a.value().rewards().loot().stream()
                            .anyMatch(k -> k.location().getPath().endsWith("hole_couronne_vertebres"));
                }
            }
        }
        CommandesAtelier.verif(nb >= 45 && racine && chapeau,
              "succes S10 : " + nb + " progres, greffes sur la Cite (" + racine
                      + "), gardien -> couronne de vertebres (" + chapeau + ")");

        int chap = 0;
        for (String c : new String[]{"hole_couronne_vertebres", "hole_masque_gardien", "hole_crete_raptor",
                "hole_capuche_charognard"}) {
            chap += BuiltInRegistries.ITEM.containsKey(HoleMod.id(c)) ? 1 : 0;
        }
        CommandesAtelier.verif(chap == 4, "chapeaux S10 : " + chap + "/4 enregistres");

        ServerLevel n = s.overworld();
        // The UUID is derived from a fixed string, so every run uses the same fake player
        // identity.
        FakePlayer fp = FakePlayerFactory.get(n, new GameProfile(UUID.nameUUIDFromBytes("t202".getBytes()), "[T202]"));
        // A sorted set keeps the key lists in the messages in a stable order.
        Set<String> vus = new TreeSet<>();
        BiConsumer<ServerPlayer, String> ancien = Succes.espion;
        Succes.espion = (j, e) -> vus.add(e);
        try {
            // Effects are cleared first, so malS10 reflects only the effect of maudire.
            fp.removeAllEffects();
            OsFragiles.maudire(fp, 12.0, 1.0);
            boolean mal = vus.contains("mal_s10") && vus.contains("mal_s10_fort") && EvenementsS10.malS10(fp);
            CommandesAtelier.verif(mal, "crochet : remontee brutale en S10 -> mal_s10 + mal_s10_fort " + vus);
            vus.clear();
            // Fractures : la premiere donne fracture seul, fracture_trois vient a la troisieme.
            OsFragiles.fracturer(fp);
            boolean une = vus.contains("fracture") && !vus.contains("fracture_trois");
            OsFragiles.fracturer(fp);
            OsFragiles.fracturer(fp);
            CommandesAtelier.verif(une && vus.contains("fracture_trois"),
                  "crochet : fractures -> fracture puis fracture_trois a la troisieme " + vus);
            vus.clear();
            // Les journaux de la dimension : un succes au premier, puis celui de tous.
            List<HistoiresJournaux.Histoire> l = HistoiresJournaux.de(10);
            // The first journal alone must give journal_s10 without the all-journals key. The loop
            // then feeds every story, the first one again included.
            EvenementsS10.journal(fp, 10, l.get(0));
            boolean pasTous = vus.contains("journal_s10") && !vus.contains("journaux_s10_tous");
            for (HistoiresJournaux.Histoire h : l) {
                EvenementsS10.journal(fp, 10, h);
            }
            CommandesAtelier.verif(pasTous && vus.contains("journaux_s10_tous"),
                  "crochet : journaux de l'Ossuaire -> journal_s10 puis tous (" + l.size() + ") " + vus);
            vus.clear();
            HistoiresJournaux.Histoire serment = null;
            // The search stops after the first stratum holding the title. Within that stratum the
            // last match wins.
            for (int k = 1; k <= 10 && serment == null; k++) {
                for (HistoiresJournaux.Histoire h : HistoiresJournaux.de(k)) {
                    if ("Le serment du bord".equals(h.titre())) {
                        serment = h;
                    }
                }
            }
            // The watcher's notebook, passed as stratum 9, must give serment_bord alone and no
            // stratum 10 journal key.
            EvenementsS10.journal(fp, 9, serment);
            CommandesAtelier.verif(serment != null && vus.contains("serment_bord") && !vus.contains("journal_s10"),
                  "crochet : carnet du veilleur (S9) -> serment_bord seul " + vus);
        } finally {
            Succes.espion = ancien;
            fp.removeAllEffects();
            // The PlayerPersisted entry is dropped from the fake player's persistent data along
            // with its effects, after the hooks have run.
            fp.getPersistentData().remove("PlayerPersisted");
        }
    }
}

/*
 * Runs a fixed series of checks on the lower strata's content against a live server, and passes
 * each result to CommandesAtelier.verif with a t205 message. It first compares the S7 to S10 tool
 * tiers pairwise. It then builds a harvest matrix of seven pickaxes against four ores and compares
 * it with the expected tier ranks, and samples three ore predicates over a 64-block cube. The rest
 * looks up recipes and advancements through the server, scans entity loot table files as raw text
 * with butinContient, and inspects item components, armor material and the stratum-10 journal
 * count.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s10.ButinS10;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.strate10.EquipementS10;
import com.fentetia.hole.strate6.EquipementS6;
import com.fentetia.hole.strate7.EquipementS7;
import com.fentetia.hole.strate8.EquipementS8;
import com.fentetia.hole.strate9.EquipementS9;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.state.BlockState;

/** Verifications t205 : paliers des strates sept a dix, matrice des pioches,
 *  amas, recettes, succes, butin, journaux. */
final class TestsT205 {

    private TestsT205() { }

    static void lancer(MinecraftServer s) {
        // matrice des pioches : les paliers montent, la recolte decide
        Tier[] t = {
                EquipementS7.PYROCITE, EquipementS8.CRYOLITE,
                EquipementS9.NIMBITE, EquipementS10.MEDULLITE};
        // Each tier must beat its predecessor on durability, speed and attack bonus all at once; i
        // runs from 1 to 3, so the message names the higher tier of the failing pair.
        for (int i = 1; i < t.length; i++) {
            CommandesAtelier.verif(t[i].getUses() > t[i - 1].getUses() && t[i].getSpeed() > t[i - 1].getSpeed()
                            && t[i].getAttackDamageBonus() > t[i - 1].getAttackDamageBonus(),
                    "t205 : palier " + i + " pas au-dessus");
        }
        // rang below is index-aligned with this array: netherite and the S6 pickaxe share rank 1,
        // and the S7 to S10 pickaxes get ranks 2 to 5.
        ItemStack[] pioches = {
                new ItemStack(Items.DIAMOND_PICKAXE), new ItemStack(Items.NETHERITE_PICKAXE),
                new ItemStack(EquipementS6.PIOCHE.get()), new ItemStack(EquipementS7.PIOCHE.get()),
                new ItemStack(EquipementS8.PIOCHE.get()), new ItemStack(EquipementS9.PIOCHE.get()),
                new ItemStack(EquipementS10.PIOCHE.get())};
        // rang de palier de chaque outil (diamant a medullite)
        int[] rang = {0, 1, 1, 2, 3, 4, 5};
        // besoin de palier de chaque bloc : minerais S7, S8, S9, S10
        BlockState[] minerais = {
                EquipementS7.MINERAI.get().defaultBlockState(),
                EquipementS8.MINERAI.get().defaultBlockState(),
                EquipementS9.MINERAI.get().defaultBlockState(),
                EquipementS10.MINERAI.get().defaultBlockState()};
        // besoin is index-aligned with minerais, and a pickaxe is expected to harvest an ore
        // exactly when rang >= besoin; so the S8 ore (2) should fall to the S7 pickaxe (rank 2)
        // but not to netherite (rank 1).
        int[] besoin = {1, 2, 3, 4};
        StringBuilder sb = new StringBuilder();
        int faux = 0;
        // The log string gets one digit per pickaxe and a space per ore, giving four groups of
        // seven digits in the pickaxe order named by the log line.
        for (int m = 0; m < minerais.length; m++) {
            for (int p = 0; p < pioches.length; p++) {
                boolean ok = pioches[p].isCorrectToolForDrops(minerais[m]);
                sb.append(ok ? '1' : '0');
                boolean aBon = rang[p] >= besoin[m];
                // Each mismatch, whether a harvest that should fail or a failure that should
                // harvest, is reported on its own and counted for the summary check after the
                // loop.
                if (ok != aBon) {
                    faux++;
                    CommandesAtelier.verif(false, "t205 : recolte " + minerais[m].getBlock() + " avec "
                            + pioches[p].getItem() + " = " + ok);
                }
            }
            sb.append(' ');
        }
        HoleMod.LOGGER.info("[t205] matrice de recolte (diam, neth, pris, pyro, cryo, nimb, medu) : {}", sb);
        CommandesAtelier.verif(faux == 0, "t205 : chaine des pioches pyrocite > cryolite > nimbite > medullite");
        // amas : chaque strate basse en a, ni trop ni trop peu
        int[] n = new int[3];
        // Samples 64 cubed, or 262144 positions, per ore; S8 is probed at y 0 to 63, the S9
        // predicate at y 100 to 163 and the S10 one at y -40 to 23.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                for (int z = 0; z < 64; z++) {
                    n[0] += EquipementS8.minerai(x, y, z) ? 1 : 0;
                    n[1] += EquipementS9.minerai(x, y + 100, z) ? 1 : 0;
                    n[2] += EquipementS10.minerai(x, y - 40, z) ? 1 : 0;
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            // Both bounds are exclusive: more than 20 and fewer than 2621 hits, the upper bound
            // lying just under 1% of the 262144 samples.
            CommandesAtelier.verif(n[i] > 20 && n[i] < 2621,
                    String.format(Locale.ROOT, "t205 : amas S%d = %d blocs", 8 + i, n[i]));
        }
        // recettes attendues
        RecipeManager rm = s.getRecipeManager();
        // Only presence is checked. Some ids carry a hole/ prefix and some do not, and each string
        // goes unchanged to HoleMod.id.
        for (String id : new String[]{"hole_lingot_cryolite", "hole_lingot_nimbite",
                "hole_lingot_medullite", "hole_bloc_medullite", "hole/hole_pioche_cryolite",
                "hole/hole_pioche_nimbite", "hole/hole_pioche_medullite",
                "hole/hole_plastron_medullite", "hole/hole_viande_raptor_cuite",
                "hole/hole_viande_raptor_cuite_feu", "hole/hole_chair_oiseau_epine_cuite_fumoir",
                "hole/hole_plastron_raptor", "hole/hole_bottes_raptor"}) {
            boolean ok = rm.byKey(HoleMod.id(id)).isPresent();
            CommandesAtelier.verif(ok, "t205 : recette " + id);
        }
        // succes des strates basses
        for (String id : new String[]{"hole/s8/cryolite", "hole/s8/armure_cryolite", "hole/s9/nimbite",
                "hole/s9/armure_nimbite", "hole/s10/medullite", "hole/s10/armure_medullite", "hole/s10/armure_raptor"}) {
            // A null from the advancement lookup means the advancement is not loaded.
            boolean ok = s.getAdvancements().get(HoleMod.id(id)) != null;
            CommandesAtelier.verif(ok, "t205 : succes " + id);
        }
        // butin : le raptor rend sa viande, l'oiseau sa chair
        for (String[] b : new String[][]{{"hole_raptor_ossuaire", "hole_viande_raptor"},
                {"hole_oiseau_epine", "hole_chair_oiseau_epine"}}) {
            // Each pair is an entity loot table name and an item id expected inside that table.
            CommandesAtelier.verif(butinContient(s, b[0], b[1]), "t205 : butin " + b[0] + " contient " + b[1]);
        }
        CommandesAtelier.verif(ButinS10.VIANDE_RAPTOR_CUITE.get().components().has(DataComponents.FOOD)
                        && ButinS10.CHAIR_OISEAU_EPINE_CUITE.get().components().has(DataComponents.FOOD),
                "t205 : viandes cuites comestibles");
        // Compares the chestplate's armor material holder against the M_RAPTOR key.
        CommandesAtelier.verif(ButinS10.PLASTRON_RAPTOR.get().getMaterial()
                        .is(ButinS10.M_RAPTOR.getKey()),
                "t205 : armure de raptor");
        CommandesAtelier.verif(HistoiresJournaux.de(10).size() >= 3,
                "t205 : journaux propres a S10 = " + HistoiresJournaux.de(10).size());
        HoleMod.LOGGER.info("[t205] amas S8/S9/S10 {}/{}/{} ; {}", n[0], n[1], n[2],
                HoleMod.id("hole_minerai_medullite"));
    }

    /** Vrai si la table de butin de l'entite mentionne l'objet. */
    private static boolean butinContient(MinecraftServer s, String loot, String item) {
        try {
            // The location resolves to data/<namespace>/loot_table/entities/<loot>.json in the
            // server's loaded data packs.
            Optional<Resource> res = s.getResourceManager()
                    .getResource(HoleMod.id("loot_table/entities/" + loot + ".json"));
            if (res.isPresent()) {
                try (InputStream in = res.get().open()) {
                    // A plain substring test on the raw JSON, so an id also matches inside a
                    // longer one, e.g. hole_viande_raptor is found in hole_viande_raptor_cuite.
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(item);
                }
            }
            // A missing loot table counts as not containing the item, and so does a read failure
            // below.
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Runs an in-game check of the implant feature on one fake player in stratum 1 and reports each
 * result through CommandesAtelier.verif. The steps share that player, its implant set and the
 * achievement hook Succes.espion, so they must run in order: species and recipes, fitting by right
 * click, two-implant reductions, the cap and ascent sickness with every implant, the progress keys
 * recorded meanwhile, then the wipe on death. The finally block resets hook, effects, sickness
 * tracking, implants and held item even when a step throws.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.implant.ObjetImplant;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les implants : tag, objets et recettes, pose au clic droit et doublon refusé,
 * cumul et plafond des réductions, mal de remontée, progrès émis et effacement
 * à la mort.
 */
final class TestsImplants {

    private TestsImplants() {
    }

    /**
     * Reductions are doubles, so values such as 0.038 are compared within 1e-9 rather than
     * exactly.
     */
    private static boolean proche(double valeur, double attendu) {
        return Math.abs(valeur - attendu) < 1e-9;
    }

    static void lancer(MinecraftServer serveur) {
        ServerLevel monde = serveur.getLevel(Strates.STRATE_1);
        if (monde == null) {
            CommandesAtelier.verif(false, "implants : strate 1 absente");
            return;
        }
        // nameUUIDFromBytes is deterministic, so every run reuses the same profile; clearing
        // implants right after drops anything an earlier run left on it.
        FakePlayer fp = FakePlayerFactory.get(monde,
                new GameProfile(UUID.nameUUIDFromBytes("implants".getBytes()), "[Implants]"));
        Implants.vider(fp);

        // 1. Les espèces : tag complet, objets enregistrés, une recette chacune.
        int tot = Implants.total();
        int recettes = 0;
        for (DeferredItem<ObjetImplant> objet : Implants.OBJETS.values()) {
            // A path such as hole_implant_kasha yields the recipe key hole/implant_kasha; a path
            // shorter than that prefix would make substring throw.
            String chemin = objet.getId().getPath();
            if (serveur.getRecipeManager()
                    .byKey(HoleMod.id("hole/implant_" + chemin.substring("hole_implant_".length()))).isPresent()) {
                recettes++;
            }
        }
        CommandesAtelier.verif(tot >= 50 && tot == Implants.OBJETS.size() && recettes == tot,
                "implants : " + tot + " especes du tag fentetia_hole:implantable, "
                        + Implants.OBJETS.size() + " objets, " + recettes + " recettes");

        // 2. Une pose au clic droit, puis le doublon refusé.
        Set<String> vus = new TreeSet<>();
        // The old hook is kept for the finally block; meanwhile every achievement key sent to the
        // hook is collected in the sorted set vus.
        BiConsumer<ServerPlayer, String> ancien = Succes.espion;
        Succes.espion = (joueur, cle) -> vus.add(cle);
        try {
            String rodeur = "fentetia_hole:hole_rodeur";
            // A stack of two shows both outcomes: the first use must leave one item and one
            // implant, the duplicate use must leave both counts unchanged.
            fp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Implants.OBJETS.get(rodeur).get(), 2));
            fp.getMainHandItem().use(monde, fp, InteractionHand.MAIN_HAND);
            boolean pose1 = Implants.compte(fp) == 1 && fp.getMainHandItem().getCount() == 1;
            // doublon : non consommé, rien ne se passe
            fp.getMainHandItem().use(monde, fp, InteractionHand.MAIN_HAND);
            boolean doublon = Implants.compte(fp) == 1 && fp.getMainHandItem().getCount() == 1;
            CommandesAtelier.verif(pose1 && doublon,
                    "implant pose au clic droit (1, objet consomme) puis doublon refuse sans consommer : "
                            + Implants.compte(fp) + " / reste " + fp.getMainHandItem().getCount());

            // 3. Un second implant (kasha) : réductions cumulées par strate.
            fp.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(Implants.OBJETS.get("fentetia_hole:hole_kasha").get()));
            fp.getMainHandItem().use(monde, fp, InteractionHand.MAIN_HAND);
            // Both implants together are expected to give 4.0 % in stratum 1, 3.8 % in stratum 2
            // and 2.8 % in stratum 7, so the reduction shrinks with depth.
            double s1 = Implants.reduction(fp, 1);
            double s2 = Implants.reduction(fp, 2);
            double s7 = Implants.reduction(fp, 7);
            CommandesAtelier.verif(Implants.compte(fp) == 2
                            && proche(s1, 0.04) && proche(s2, 0.038) && proche(s7, 0.028),
                    String.format(Locale.ROOT,
                            "2 implants : S1 %.1f %%, S2 %.1f %%, S7 %.1f %% (attendu 4,0 / 3,8 / 2,8)",
                            s1 * 100, s2 * 100, s7 * 100));

            // 4. Tous les implants : le plafond des réductions, et le mal de remontée
            //    comparé sans implant et avec tous.
            fp.moveTo(0.5, 300, 0.5);
            Implants.vider(fp);
            // mal clears effects and tracking before and after sampling, so this measure and the
            // one with every implant start from the same state.
            boolean malSans = mal(fp); // sans implant, de 200 à 212 : le mal tombe.
            for (String espece : Implants.OBJETS.keySet()) {
                // implanter is called directly, so no items are needed, and the progress keys
                // checked later are expected to come from these calls.
                Implants.implanter(fp, espece);
            }
            StringBuilder pc = new StringBuilder();
            for (int k = 1; k <= 7; k++) {
                pc.append(" S").append(k).append(' ').append(Implants.pourcent(Implants.reduction(fp, k)));
            }
            // Stratum 1 must reach exactly the cap of 1.0; stratum 7 is expected at 1.4 % per
            // species capped at 1.0, so 50 species give 0.7 and 80 would give min(1.0, 1.12) =
            // 1.0.
            boolean plafond = proche(Implants.reduction(fp, 1), 1.0)
                    && proche(Implants.reduction(fp, 7), Math.min(1.0, tot * 0.014));
            CommandesAtelier.verif(Implants.compte(fp) == tot && plafond,
                    "tous les implants (" + Implants.compte(fp) + ") :" + pc);
            boolean malAvec = mal(fp); // à 100 % en S1 : plus de mal.
            CommandesAtelier.verif(malSans && !malAvec,
                    "mal de remontee S1 (+12) : sans implant " + (malSans ? "MAL" : "rien")
                            + ", avec 100 % " + (malAvec ? "MAL" : "rien"));

            // 5. Les progrès d'implants émis pendant les poses.
            CommandesAtelier.verif(vus.containsAll(List.of("implant", "implant_dix",
                            "implant_moitie", "implant_tous")),
                    "progres d'implants emis : " + vus);

            // 6. La mort efface les implants.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(fp, fp.damageSources().generic()));
            // The death event is posted straight on the NeoForge bus without killing the player,
            // so only its listeners run; count and worn list must both come back empty.
            CommandesAtelier.verif(Implants.compte(fp) == 0 && Implants.portes(fp).isEmpty(),
                    "mort : implants effaces (" + Implants.compte(fp) + ")");
        } finally {
            Succes.espion = ancien;
            fp.removeAllEffects();
            MalRemontee.oublier(fp);
            Implants.vider(fp);
            fp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /** Passe 200 → 212 ; vrai si le mal de remontée tombe. Remet effets et suivi à zéro après. */
    private static boolean mal(FakePlayer fp) {
        fp.removeAllEffects();
        MalRemontee.oublier(fp);
        // The two samples describe a climb from height 200 to 212, twelve blocks; the effect is
        // read right after the second one.
        MalRemontee.echantillon(fp, 200.0);
        MalRemontee.echantillon(fp, 212.0);
        boolean present = fp.hasEffect(Strate1.MAL_REMONTEE);
        fp.removeAllEffects();
        MalRemontee.oublier(fp);
        return present;
    }
}

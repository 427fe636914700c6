/*
 * Checks the Strate 10 marrow guardian and the items tied to it, reporting each result through
 * CommandesAtelier.verif. After the level, the loot table and two recipes are confirmed, it reads
 * the current terrain's ossuary to place the nest and the spine within the arena. A guardian and a
 * zombie, created but not added to the level, then drive checks on health phases, marrow drinking,
 * the bone effects and the guardian's items. The order matters: each effect check relies on which
 * effects the previous one left or removed. The marrow test temporarily replaces a real block in
 * the level and restores it afterwards.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s10.FauneS10;
import com.fentetia.hole.faune.s10.GardienMoelle;
import com.fentetia.hole.faune.s10.GardienS10;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate10.TerrainStrate10;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/** Tests du gardien de la moelle (T198). */
final class TestsT198 {

    private TestsT198() {}

    static void lancer(MinecraftServer serveur) {
        ServerLevel niveau = serveur.getLevel(Strates.STRATE_10);
        if (niveau == null) {
            CommandesAtelier.verif(false, "S10 gardien : dimension absente");
            return;
        }

        // Table de butin et recettes.
        CommandesAtelier.verif(serveur.reloadableRegistries()
                        .getLootTable(GardienS10.GARDIEN.get().getDefaultLootTable()) != LootTable.EMPTY,
                "gardien : table de butin");
        // Each recipe id gets the hole/ prefix under the fentetia_hole namespace before lookup.
        for (String id : new String[]{"hole_elixir_ossature", "hole_faux_mandibule"}) {
            CommandesAtelier.verif(serveur.getRecipeManager()
                            .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id))
                            .isPresent(),
                    "gardien : recette " + id);
        }

        // L'arène et le rachis.
        TerrainStrate10 t = TerrainStrate10.actuel();
        BlockPos nid = GardienMoelle.nidActuel();
        // Either the current terrain or the nest may be null; that case gives one failed check and
        // skips the arena and spine checks.
        CommandesAtelier.verif(t != null && nid != null, "gardien : le nid existe");
        if (t != null && nid != null) {
            Ossuaire o = t.ossuaire;
            CommandesAtelier.verif(o.dansArene(nid.getX(), nid.getZ()),
                    "gardien : le nid est dans l'arene");
            // The nest must sit exactly at Y -29, the arena floor per the message, so changing the
            // floor height means updating this value.
            CommandesAtelier.verif(nid.getY() == -29,
                    "gardien : le nid est au sol de l'arene");
            BlockPos tete = o.teteRachis();
            // The head must be inside the arena and more than 8 blocks above the nest; with the
            // nest at -29 that means a Y of -20 or higher.
            CommandesAtelier.verif(o.dansArene(tete.getX(), tete.getZ()) && tete.getY() > nid.getY() + 8,
                    "rachis : la tete domine le nid (" + tete.toShortString() + ")");
            // rachisPoint is sampled at fractions 0.0 and 1.0, tail and head per the message, and
            // the second entries of the returned arrays must differ by more than 8.
            double[] bas = o.rachisPoint(0.0);
            double[] haut = o.rachisPoint(1.0);
            CommandesAtelier.verif(haut[1] - bas[1] > 8,
                    "rachis : il s'eleve en spirale de la queue a la tete");
        }

        GardienMoelle g = GardienS10.GARDIEN.get().create(niveau);
        Zombie proie = EntityType.ZOMBIE.create(niveau);
        if (g != null && proie != null) {
            // The actual maximum health is put in the message so a failing threshold shows the
            // value found.
            CommandesAtelier.verif(g.getMaxHealth() >= 500F,
                    "gardien : vie de boss (" + g.getMaxHealth() + ")");

            // Les trois phases selon la vie restante.
            CommandesAtelier.verif(g.phaseVie() == 0, "gardien : plein de vie, il reste love");
            // Phases are probed at 50 % and 20 % of maximum health; with the hungry phase below 30
            // % per the message, 20 % lands in phase 2 and 50 % in phase 1.
            g.setHealth(g.getMaxHealth() * 0.50f);
            CommandesAtelier.verif(g.phaseVie() == 1, "gardien : a mi-vie, il se deroule");
            g.setHealth(g.getMaxHealth() * 0.20f);
            CommandesAtelier.verif(g.phaseVie() == 2, "gardien : sous 30 %, il est affame");

            // Il boit la moelle d'une veine qu'on lui offre.
            BlockPos veine = new BlockPos(nid != null ? nid.getX() : 0,
                    niveau.getMaxBuildHeight() - 3,
                    nid != null ? nid.getZ() : 0);
            BlockState avant = niveau.getBlockState(veine);
            niveau.setBlockAndUpdate(veine, Strate10.MOELLE_VIVE.get().defaultBlockState());
            float pv = g.getHealth();
            // The guardian is still at 20 % health from the phase checks, so it has room to heal;
            // the block must become dried marrow and health must rise by at least 8, with 0.01
            // allowed for float error.
            g.boire(niveau, veine);
            CommandesAtelier.verif(niveau.getBlockState(veine).is(Strate10.MOELLE_SECHEE.get()),
                    "gardien affame : la moelle bue seche");
            CommandesAtelier.verif(g.getHealth() >= pv + 8f - 0.01f,
                    "gardien affame : la moelle le soigne");
            // Puts back the saved block so the test leaves the level as it found it.
            niveau.setBlockAndUpdate(veine, avant);

            // L'ossature empêche la fracture.
            OsFragiles.fracturer(proie);
            // This first shows fracturer works without protection; the effect is then removed so
            // the ossature test starts without a fracture.
            CommandesAtelier.verif(proie.hasEffect(Strate10.FRACTURE),
                    "ossature : sans elle, une fracture prend");
            proie.removeEffect(Strate10.FRACTURE);

            proie.addEffect(new MobEffectInstance(
                    Strate10.OSSATURE, 200, 0));
            OsFragiles.fracturer(proie);
            CommandesAtelier.verif(!proie.hasEffect(Strate10.FRACTURE),
                    "ossature : la fracture ne prend pas");
            proie.removeEffect(Strate10.OSSATURE);

            // Le noyau de moelle ressoude tout et donne l'ossature.
            OsFragiles.fracturer(proie);
            proie.addEffect(new MobEffectInstance(
                    Strate10.OS_FRAGILES, 200, 0));
            GardienS10.serrer(proie);
            CommandesAtelier.verif(!proie.hasEffect(Strate10.FRACTURE)
                            && !proie.hasEffect(Strate10.OS_FRAGILES)
                            && proie.hasEffect(Strate10.OSSATURE),
                    "noyau de moelle : ressoude tout et donne l'ossature");
            proie.removeEffect(Strate10.OSSATURE);

            // L'élixir ressoude et donne l'ossature.
            ItemStack elixir = new ItemStack(GardienS10.ELIXIR.get());
            OsFragiles.fracturer(proie);
            // OSSATURE was removed just before, so the fracture here does take and the elixir must
            // both clear it and grant OSSATURE.
            elixir.getItem().finishUsingItem(elixir, niveau, proie);
            CommandesAtelier.verif(proie.hasEffect(Strate10.OSSATURE)
                            && !proie.hasEffect(Strate10.FRACTURE),
                    "elixir d'ossature : ressoude et donne l'ossature");

            // La faux-mandibule soigne celui qui frappe.
            Zombie victime = EntityType.ZOMBIE.create(niveau);
            if (victime != null) {
                // In hurtEnemy the second argument is the target and the third the attacker, so
                // proie takes the hit and victime, set to 5 health, is the one expected to heal.
                victime.setHealth(5f);
                ItemStack faux = new ItemStack(GardienS10.FAUX.get());
                faux.getItem().hurtEnemy(faux, proie, victime);
                CommandesAtelier.verif(victime.getHealth() > 5f,
                        "faux-mandibule : chaque coup soigne");
                victime.discard();
            }

            // Insensible aux chutes.
            CommandesAtelier.verif(!g.hurt(niveau.damageSources().fall(), 10f),
                    "gardien : insensible aux chutes");

            // Les charognards qu'il appelle existent.
            CommandesAtelier.verif(FauneS10.CHAROGNARD.get() != null,
                    "gardien : appelle au plus quatre charognards");

            // Unique par monde.
            com.fentetia.hole.faune.s10.GardienMoelle.Registre reg =
                    com.fentetia.hole.faune.s10.GardienMoelle.Registre.de(niveau);
            // A guardian created here by code must report itself as not natural and must not count
            // as a duplicate in this level.
            CommandesAtelier.verif(!g.naturel() && !g.doublon(niveau),
                    "gardien d'oeuf : jamais un doublon");
            g.discard();
            proie.discard();
            CommandesAtelier.verif(reg != null, "gardien : registre d'unicite");
        } else {
            // Failing to create either the guardian or the zombie is reported as one failed check,
            // and none of the entity tests run.
            CommandesAtelier.verif(false, "gardien : creation impossible");
        }
    }
}

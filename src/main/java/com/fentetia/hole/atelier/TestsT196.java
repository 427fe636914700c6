/*
 * Runs in-game checks on the Strate 10 bone fauna and reports each result through
 * CommandesAtelier.verif, with a message naming the behaviour. The Strate 10 level is required:
 * without it, one failing check is reported and nothing else runs. It then reads the spawn lists
 * of the ossuary biome and the loot tables of the three creatures. Next it exercises static
 * helpers and entity methods on mobs that are created but never added to the level: first a zombie
 * used as prey and armour wearer, then a crab and a worm, each discarded after its checks. A final
 * count over recipe ids confirms the eight craftable armour pieces.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s10.ButinS10;
import com.fentetia.hole.faune.s10.CharognardMoelle;
import com.fentetia.hole.faune.s10.CrabeVertebre;
import com.fentetia.hole.faune.s10.FauneS10;
import com.fentetia.hole.faune.s10.VerPerceOs;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Strate10;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.loot.LootTable;

/** Tests de la faune de la Strate 10 (T196). */
final class TestsT196 {

    private TestsT196() {}

    static void lancer(MinecraftServer serveur) {
        ServerLevel niveau = serveur.getLevel(Strates.STRATE_10);
        if (niveau == null) {
            CommandesAtelier.verif(false, "S10 faune : dimension absente");
            return;
        }
        // The biome is looked up by id and may come back null, so each spawn check below guards on
        // osO and fails instead of throwing.
        Biome osO = serveur.registryAccess().registryOrThrow(Registries.BIOME).get(
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate10_ossuaire"));

        // Each spawn check reads one specific mob category, so a creature registered under a
        // different category fails its check even if it still spawns.
        CommandesAtelier.verif(osO != null
                        && osO.getMobSettings().getMobs(MobCategory.MONSTER).unwrap().stream()
                        .anyMatch(s -> s.type == FauneS10.CHAROGNARD.get()),
                "S10 faune : le charognard apparait (monstre)");
        CommandesAtelier.verif(osO != null
                        && osO.getMobSettings().getMobs(MobCategory.CREATURE).unwrap().stream()
                        .anyMatch(s -> s.type == FauneS10.CRABE.get()),
                "S10 faune : le crabe-vertebre apparait (creature)");
        CommandesAtelier.verif(osO != null
                        && osO.getMobSettings().getMobs(MobCategory.AMBIENT).unwrap().stream()
                        .anyMatch(s -> s.type == FauneS10.VER.get()),
                "S10 faune : le ver perce-os apparait (ambiance)");

        for (EntityType<?> type : new EntityType[]{
                FauneS10.CHAROGNARD.get(), FauneS10.CRABE.get(), FauneS10.VER.get()}) {
            // A missing loot table resolves to LootTable.EMPTY, which is what each check rejects;
            // the entity key in the message identifies which creature failed.
            CommandesAtelier.verif(serveur.reloadableRegistries().getLootTable(type.getDefaultLootTable())
                            != LootTable.EMPTY,
                    "S10 faune : table de butin " + EntityType.getKey(type));
        }

        // create may return null, in which case every zombie-based check is skipped rather than
        // reported as failed.
        Zombie zombie = EntityType.ZOMBIE.create(niveau);
        if (zombie != null) {
            CommandesAtelier.verif(!CharognardMoelle.proie(zombie), "charognard : une bete saine n'est pas une proie");
            // At 0.4 of maximum, e.g. 8 of a zombie's 20 health, the zombie is under half health,
            // which proie must accept after having rejected it at full health.
            zombie.setHealth(zombie.getMaxHealth() * 0.4f);
            CommandesAtelier.verif(CharognardMoelle.proie(zombie), "charognard : sous la moitie de sa vie, c'est une proie");

            // Health is restored first so the next check shows that a fracture alone makes the
            // zombie prey, without help from low health.
            zombie.setHealth(zombie.getMaxHealth());
            OsFragiles.fracturer(zombie);
            CommandesAtelier.verif(CharognardMoelle.proie(zombie), "charognard : une fracture fait une proie");

            // The check only requires OS_FRAGILES to be present right after the bite.
            CharognardMoelle.mordre(zombie);
            CommandesAtelier.verif(zombie.hasEffect(Strate10.OS_FRAGILES),
                    "charognard : la morsure rend les os fragiles");

            // Le baume de moelle doit retirer FRACTURE et OS_FRAGILES.
            ItemStack baume = new ItemStack(ButinS10.BAUME_MOELLE.get());
            // The zombie reaches this call carrying the fracture and the fragile bones from the
            // bite, so the balm's two removals are both actually exercised.
            baume.getItem().finishUsingItem(baume, niveau, zombie);
            CommandesAtelier.verif(!zombie.hasEffect(Strate10.FRACTURE)
                            && !zombie.hasEffect(Strate10.OS_FRAGILES),
                    "baume de moelle : ressoude la fracture et les os fragiles");

            // Armure de vertebre : tout ou rien.
            CommandesAtelier.verif(!ButinS10.vertebre(zombie), "armure vertebre : rien porte, pas de pouvoir");
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ButinS10.CASQUE_VERTEBRE.get()));
            zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ButinS10.PLASTRON_VERTEBRE.get()));
            zombie.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ButinS10.JAMBIERES_VERTEBRE.get()));
            // Boots are added only after this three-piece check, so vertebre is expected to need
            // all four slots filled.
            CommandesAtelier.verif(!ButinS10.vertebre(zombie), "armure vertebre : trois pieces ne suffisent pas");
            zombie.setItemSlot(EquipmentSlot.FEET, new ItemStack(ButinS10.BOTTES_VERTEBRE.get()));
            CommandesAtelier.verif(ButinS10.vertebre(zombie), "armure vertebre complete : les chutes ne fracturent plus");
            // With the full vertebre set worn, complete must still be false for the M_CHAROGNARD
            // material.
            CommandesAtelier.verif(!ButinS10.complete(zombie, ButinS10.M_CHAROGNARD),
                    "armure charognard : distincte de la vertebre");
            zombie.discard();
        }

        // Le crabe : sorti au départ, il se scelle dans sa vertèbre quand on l'inquiète.
        CrabeVertebre crabe = FauneS10.CRABE.get().create(niveau);
        if (crabe != null) {
            CommandesAtelier.verif(!crabe.cachee(), "crabe-vertebre : sorti au depart");
            // The check only requires cachee to turn true right after cacher(140), having been
            // false on a fresh crab.
            crabe.cacher(140);
            CommandesAtelier.verif(crabe.cachee(), "crabe-vertebre : inquiete, il se scelle dans sa vertebre");
            crabe.discard();
        }

        // Le ver : s'enfonce dans l'os.
        VerPerceOs ver = FauneS10.VER.get().create(niveau);
        if (ver != null) {
            // forages is a static counter on VerPerceOs, so it is snapshotted before forer and the
            // check expects exactly one increment, not an absolute value.
            int forages = com.fentetia.hole.faune.s10.VerPerceOs.forages;
            ver.forer(60);
            CommandesAtelier.verif(ver.cachee()
                            && com.fentetia.hole.faune.s10.VerPerceOs.forages == forages + 1,
                    "ver perce-os : s'enfonce dans l'os");
            ver.discard();
        }

        // L'huile de perce-os se boit.
        CommandesAtelier.verif(ButinS10.HUILE_PERCE_OS.get().getDefaultInstance()
                        .has(DataComponents.FOOD),
                "huile de perce-os : se boit");

        // Les huit pièces d'armure craftables.
        long pieces = serveur.getRecipeManager().getRecipes().stream()
                .filter(r -> r.id().getPath().matches(
                        "hole/hole_(casque|plastron|jambieres|bottes)_(charognard|vertebre)"))
                .count();
        // Ids are matched on path only, so any namespace counts; the pattern allows four slots
        // times two materials, hence 8, and the count is printed to diagnose a mismatch.
        CommandesAtelier.verif(pieces == 8, "S10 faune : 8 pieces d'armure craftables (" + pieces + ")");
    }
}

/*
 * Runs live checks of the crystal lizard in a server world, each reported through
 * CommandesAtelier.verif with a boolean and a message. lancer uses the STRATE_1 level, or the
 * overworld if that level is absent, and forces chunks around a fixed origin high under the build
 * limit. It then runs five scenarios: the first four in rooms built 32 blocks apart along z, the
 * last back at the origin. Every lizard and every collected drop goes into the shared CREES list.
 * The finally block releases the chunks this run forced and discards those entities whether the
 * scenarios finished or threw. Several checks compare static LezardCristal counters with values
 * captured just before the step under test.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.LezardCristal;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** T137 : tests vifs du lézard de cristal. */
final class TestsT137 {

    private TestsT137() {
    }

    /**
     * Holds the lizards made by bete and the drops picked up by objetsAutour; lancer's finally
     * block discards every entry and clears the list, so nothing lingers after a run. Fake players
     * are never added here.
     */
    private static final List<Entity> CREES = new ArrayList<>();

    static void lancer(MinecraftServer serveur) {
        // getLevel yields null when the server has no STRATE_1 level, and the tests then run in
        // the overworld.
        ServerLevel niveau = serveur.getLevel(Strates.STRATE_1);
        if (niveau == null) {
            niveau = serveur.overworld();
        }
        // The origin is 30 blocks below the build limit. sol and the wall in paroi write from one
        // block below it to five above, so every room stays inside the height range.
        BlockPos origine = new BlockPos(-900, niveau.getMaxBuildHeight() - 30, -500);

        // setChunkForced returns true only when the forced state actually changed, so this set
        // ends up holding just the chunks this run forced. Chunks that were already forced are
        // never recorded and stay forced afterwards.
        Set<Long> forces = new HashSet<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 7; dz++) {
                // The shift rounds toward negative infinity, unlike division: -500 >> 4 is -32,
                // while -500 / 16 gives -31. With the origin at (-900, -500), the loop forces
                // chunk columns x -58 to -56 and z -33 to -25.
                int cx = (origine.getX() >> 4) + dx;
                int cz = (origine.getZ() >> 4) + dz;
                if (niveau.setChunkForced(cx, cz, true)) {
                    forces.add(ChunkPos.asLong(cx, cz));
                }
            }
        }
        // The chunk offsets -1..1 and -1..7 passed here are the same as the loop bounds above, and
        // the check runs before any block is written.
        CommandesAtelier.verif(Chargement.pret(niveau, origine, -1, 1, -1, 7),
                "essais : troncons forces animes avant les essais");

        // Rooms are 32 blocks, two chunks, apart along z and have a radius of at most 5, so they
        // never overlap. objets reuses the origin room that apparition built.
        try {
            apparition(niveau, origine);
            queue(niveau, origine.offset(0, 0, 32));
            mue(niveau, origine.offset(0, 0, 64));
            paroi(niveau, origine.offset(0, 0, 96));
            objets(niveau, origine);
        } finally {
            // Only the recorded chunks are released, then the created entities are discarded.
            for (long c : forces) {
                niveau.setChunkForced(ChunkPos.getX(c), ChunkPos.getZ(c), false);
            }
            CREES.forEach(Entity::discard);
            CREES.clear();
        }
    }

    /** Salle plate : sol de pierre, six blocs d'air au-dessus. */
    private static void sol(ServerLevel niveau, BlockPos origine, int rayon) {
        // Radius r covers a (2r+1) by (2r+1) square. With r = 3 that is 49 columns, each with
        // stone at y-1 and air from y to y+5.
        for (int x = -rayon; x <= rayon; x++) {
            for (int z = -rayon; z <= rayon; z++) {
                // Flag 2 sends the change to clients without neighbour block updates.
                niveau.setBlock(origine.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y < 6; y++) {
                    niveau.setBlock(origine.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    /**
     * The lizard is centred on block pied, attached to the floor below it and recorded in CREES
     * for cleanup.
     */
    private static LezardCristal bete(ServerLevel niveau, BlockPos pied) {
        LezardCristal lezard = FauneS8.LEZARD.get().create(niveau);
        lezard.moveTo(pied.getX() + 0.5, pied.getY(), pied.getZ() + 0.5, 0, 0);
        niveau.addFreshEntity(lezard);
        // Accroché au sol dès le départ
        lezard.accrocherIci(pied, Direction.DOWN);
        CREES.add(lezard);
        return lezard;
    }

    /**
     * The UUID is derived from the text "lezard" plus id, so a given id always gives the same
     * profile. Effects, head slot and main hand are reset so each scenario starts bare. The player
     * is positioned but added neither to the level nor to CREES.
     */
    private static FakePlayer cible(ServerLevel niveau, String id, BlockPos pied) {
        FakePlayer j = FakePlayerFactory.get(niveau,
                new GameProfile(UUID.nameUUIDFromBytes(("lezard" + id).getBytes()), "[Lezard" + id + "]"));
        j.setPos(pied.getX() + 0.5, pied.getY(), pied.getZ() + 0.5);
        j.removeAllEffects();
        j.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return j;
    }

    /** Nombre d'objets du dernier lâcher des lézards, s'il est de ce type (0 sinon). */
    private static int objetsAutour(ServerLevel niveau, Entity ou, Item quoi) {
        // Reads only the static LezardCristal.dernierLacher, whichever lizard produced it.
        // Example: after the tail hit, a drop of one QUEUE_LEZARD returns 1, while a null drop or
        // a drop of another item returns 0. A matching drop is also put in CREES so it is
        // discarded at the end.
        ItemEntity lache = LezardCristal.dernierLacher;
        if (lache != null && lache.getItem().is(quoi)) {
            CREES.add(lache);
            return lache.getItem().getCount();
        }
        return 0;
    }

    private static void apparition(ServerLevel niveau, BlockPos origine) {
        sol(niveau, origine, 3);
        LezardCristal lezard = bete(niveau, origine);

        CommandesAtelier.verif(lezard.isAlive() && lezard.getMaxHealth() == 10f
                        && FauneS8.LEZARD.get().getCategory() == MobCategory.CREATURE,
                "lezard de cristal : 10 PV, creature (passif)");
        CommandesAtelier.verif(!lezard.shouldDespawnInPeaceful(),
                "lezard de cristal : reste en paisible");

        // Apparition naturelle : en strate 8 seulement, oeuf partout
        CommandesAtelier.verif(!LezardCristal.peutApparaitre(FauneS8.LEZARD.get(), niveau,
                        MobSpawnType.NATURAL, origine, niveau.random)
                        && LezardCristal.peutApparaitre(FauneS8.LEZARD.get(), niveau,
                        MobSpawnType.SPAWN_EGG, origine, niveau.random),
                "lezard de cristal : apparition naturelle seulement en strate 8, oeuf partout");

        // Implantable, et vraie table de butin
        TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
        CommandesAtelier.verif(FauneS8.LEZARD.get().is(tag),
                "lezard de cristal : implantable (eclat)");
        // getLootTable gives LootTable.EMPTY when no table is loaded for the id, so the identity
        // comparison detects a missing table.
        CommandesAtelier.verif(niveau.getServer().reloadableRegistries().getLootTable(
                        FauneS8.LEZARD.get().getDefaultLootTable()) != LootTable.EMPTY,
                "lezard de cristal : table de butin presente");
        // Discarded at once so it is gone before the next rooms; CREES still holds it for the
        // final cleanup.
        lezard.discard();
    }

    private static void queue(ServerLevel niveau, BlockPos origine) {
        sol(niveau, origine, 5);
        LezardCristal lezard = bete(niveau, origine);
        // The attacker stands two blocks west (x - 2), so fleeing away from it means heading
        // towards +x.
        FakePlayer joueur = cible(niveau, "q", origine.offset(-2, 0, 0));

        // autotomies is static and cumulative across lizards and runs, hence the snapshot taken
        // before the hit; later checks compare against this value plus one.
        int autotomiesAvant = LezardCristal.autotomies;
        CommandesAtelier.verif(lezard.aQueue(), "queue : il l'a au depart");

        // Il évite la mêlée : ni riposte ni course-poursuite, il s'enfuit
        lezard.hurt(niveau.damageSources().playerAttack(joueur), 1f);
        // Needs the counter up by one, the tail gone and a last drop of exactly one tail. The
        // message calls objetsAutour again, so the count it shows is read after the condition.
        CommandesAtelier.verif(LezardCristal.autotomies == autotomiesAvant + 1
                        && !lezard.aQueue()
                        && objetsAutour(niveau, lezard, FauneS8.QUEUE_LEZARD.get()) == 1,
                "queue : frappe, il abandonne sa queue (objets "
                        + objetsAutour(niveau, lezard, FauneS8.QUEUE_LEZARD.get()) + ")");
        CommandesAtelier.verif(lezard.getTarget() == null && lezard.enFuite(),
                "queue : il ne riposte pas, il fuit");
        Vec3 but = lezard.but();
        // A positive x difference between the goal and the lizard means the goal lies east, away
        // from the attacker at x - 2.
        CommandesAtelier.verif(but != null && but.subtract(lezard.position()).x > 0,
                "fuite : a l'oppose de l'agresseur (" + but + ")");

        // Deuxième coup : pas de deuxième queue à perdre
        lezard.invulnerableTime = 0;
        // invulnerableTime was cleared just above. Otherwise this second 1-point hit could be
        // absorbed by the invulnerability window from the first one, and the single-tail rule
        // would go untested.
        lezard.hurt(niveau.damageSources().playerAttack(joueur), 1f);
        CommandesAtelier.verif(LezardCristal.autotomies == autotomiesAvant + 1,
                "queue : une seule queue a perdre");

        // Regrowth is triggered directly by repousser, so no ticks are needed before checking it.
        lezard.repousser();
        CommandesAtelier.verif(lezard.aQueue(), "queue : elle repousse");

        // Après quelques ticks, toujours aucune cible
        for (int tick = 0; tick < 20; tick++) {
            // Twenty calls to essaiTic after the tail has regrown; the lizard must still have no
            // target afterwards.
            lezard.essaiTic();
        }
        CommandesAtelier.verif(lezard.getTarget() == null, "lezard de cristal : jamais de cible");
    }

    private static void mue(ServerLevel niveau, BlockPos origine) {
        sol(niveau, origine, 3);
        LezardCristal lezard = bete(niveau, origine);
        // The player stands one block east and is given two glow berries, so one accepted offer
        // leaves exactly one.
        FakePlayer lenteur = cible(niveau, "m", origine.offset(1, 0, 0));

        lenteur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLOW_BERRIES, 2));
        lezard.interact(lenteur, InteractionHand.MAIN_HAND);

        // Expects the last drop to be one shard and the stack to go from 2 to 1; the message also
        // shows the static mues counter.
        CommandesAtelier.verif(objetsAutour(niveau, lezard, FauneS8.ECLAT_LEZARD.get()) == 1
                        && lenteur.getMainHandItem().getCount() == 1,
                "mue : une baie lumineuse, un eclat de cristal (eclats "
                        + objetsAutour(niveau, lezard, FauneS8.ECLAT_LEZARD.get())
                        + ", baies " + lenteur.getMainHandItem().getCount()
                        + ", mues " + LezardCristal.mues + ")");

        // Pas deux fois de suite
        ItemEntity apres = LezardCristal.dernierLacher;
        // apres holds the drop entity from the first moult. A second interact with the remaining
        // berry must leave both that same object (compared with ==) and the stack of 1 unchanged.
        lezard.interact(lenteur, InteractionHand.MAIN_HAND);
        CommandesAtelier.verif(LezardCristal.dernierLacher == apres
                        && lenteur.getMainHandItem().getCount() == 1,
                "mue : pas deux fois de suite");
    }

    private static void paroi(ServerLevel niveau, BlockPos origine) {
        sol(niveau, origine, 4);
        // Un mur à l'est : l'opposé de l'agresseur, donc la paroi qu'il va choisir
        for (int y = 0; y < 6; y++) {
            for (int z = -4; z <= 4; z++) {
                // The wall stands at x + 2, over y 0..5 and z -4..4, so it spans the full depth of
                // the radius-4 room, two blocks east of the lizard.
                niveau.setBlock(origine.offset(2, y, z), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        LezardCristal lezard = bete(niveau, origine);
        // Graine fixe : une fuite reproductible
        lezard.getRandom().setSeed(137);

        // The attacker at x - 2 mirrors the wall at x + 2, so the flight goal points at the wall.
        FakePlayer joueur = cible(niveau, "p", origine.offset(-2, 0, 0));
        // Cleared so this hit is not absorbed by any leftover invulnerability window.
        lezard.invulnerableTime = 0;
        lezard.hurt(niveau.damageSources().playerAttack(joueur), 1f);
        CommandesAtelier.verif(lezard.enFuite(), "fuite : frappe, il detale");

        // Jusqu'à 200 ticks pour qu'il s'accroche à la paroi est
        boolean aMur = false;
        // Taken before any tick, this floor height is the reference for the climb check below.
        double ySol = lezard.getY();
        // Stops at the first tick where the lizard is attached with its support facing east, or
        // after 200 ticks with aMur still false.
        for (int i = 0; i < 200 && !aMur; i++) {
            lezard.essaiTic();
            aMur = lezard.accroche() && lezard.appui() == net.minecraft.core.Direction.EAST;
        }
        CommandesAtelier.verif(aMur, "fuite : il file sur la paroi");

        // Relancé dans sa fuite : il grimpe
        lezard.fuir(joueur.position());
        // After fuir is called again from the attacker's position, 40 ticks must lift the lizard
        // more than one block above ySol.
        for (int i = 0; i < 40; i++) {
            lezard.essaiTic();
        }
        CommandesAtelier.verif(lezard.getY() > ySol + 1.0,
                "fuite : il grimpe (y " + ySol + " -> " + lezard.getY() + ")");
    }

    private static void objets(ServerLevel niveau, BlockPos origine) {
        // La monture : au moins la taille d'un ravageur, mais assez petite pour les tunnels
        EntityDimensions montee = FauneS8.BISOURCORNE.get().getDimensions();
        EntityDimensions ravageur = EntityType.RAVAGER.getDimensions();
        // The width must lie between the ravager's width and 3, and the height between the
        // ravager's height and 4.
        CommandesAtelier.verif(montee.width() >= ravageur.width()
                        && montee.height() >= ravageur.height()
                        && montee.width() <= 3 && montee.height() <= 4,
                "bisourcorne agrandi : " + montee.width() + " x " + montee.height()
                        + " (ravageur " + ravageur.width() + " x " + ravageur.height()
                        + "), passe dans les tunnels (>= 10 blocs de haut)");

        // getFoodProperties is given no entity here. A null result fails the check before
        // nutrition is read, because of &&.
        FoodProperties nourriture = new ItemStack(FauneS8.QUEUE_LEZARD_CUITE.get()).getFoodProperties(null);
        CommandesAtelier.verif(nourriture != null && nourriture.nutrition() == 5
                        && !nourriture.effects().isEmpty(),
                "queue de cristal grillee : 5 de faim + vision");

        FakePlayer porteur = cible(niveau, "d", origine);
        // vision must be false with the empty head slot that cible set up.
        CommandesAtelier.verif(!LezardCristal.vision(porteur), "diademe : rien sans lui");
        porteur.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS8.CASQUE_LEZARD.get()));
        // && calls vision before hasEffect, so the night vision effect is checked right after
        // vision has run on the wearer.
        CommandesAtelier.verif(LezardCristal.vision(porteur) && porteur.hasEffect(MobEffects.NIGHT_VISION),
                "diademe : vision nocturne");
        // Helmet and effects are cleared again so this fake player is left bare.
        porteur.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        porteur.removeAllEffects();
    }
}

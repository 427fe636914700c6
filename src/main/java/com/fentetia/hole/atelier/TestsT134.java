/*
 * Runs the frost-wolf scenarios on a server. lancer picks the strate 1 level, or the overworld
 * when that is absent, forces the chunks around a fixed origin, then runs apparition, souffle,
 * meute and dressage in that order, each at its own offset. The helpers sol, loup and cible lay a
 * floor, spawn a wolf facing +X and register a reset fake player in S7.CIBLES_ESSAI; every wolf
 * spawned through loup goes into CREES. Checks read LoupGivre's static counters as deltas from
 * saved baselines.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.LoupGivre;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests automatiques de T134 (strate 8, loup de givre) : souffle glacial, meute
 * ({@link LoupGivre} devant {@link S7}), dressage et apprivoisement, butin,
 * apparition et bottes de loup.
 *
 * <p>Chaque cas pose ses propres fake players ; ceux qui restent dans
 * {@code S7.CIBLES_ESSAI} sont retires en fin de batterie.
 */
final class TestsT134 {

    private TestsT134() {}

    /**
     * Shared by every scenario and emptied only in the finally block of lancer, so spawned wolves
     * stay until the whole run ends.
     */
    private static final List<Entity> CREES = new ArrayList<>();

    static void lancer(MinecraftServer server) {
        ServerLevel level = server.getLevel(Strates.STRATE_1);
        if (level == null) {
            level = server.overworld();
        }
        // 30 blocks under the build limit; -300 >> 4 gives chunk -19, so the loops below force
        // chunks -21..-11 in X and -21..-15 in Z, blocks -336..-161 and -336..-225, which holds
        // the furthest floor (dressage's second pup at x -200, radius 12).
        BlockPos origin = new BlockPos(-300, level.getMaxBuildHeight() - 30, -300);

        // Force les troncons couverts par les scenarios ; seuls ceux forces ici
        // sont liberes a la fin.
        Set<Long> forces = new HashSet<>();
        for (int cx = -2; cx <= 8; cx++) {
            for (int cz = -2; cz <= 4; cz++) {
                int x = (origin.getX() >> 4) + cx;
                int z = (origin.getZ() >> 4) + cz;
                // setChunkForced returns true only when the forced state changed, so a chunk
                // already forced before the run is not recorded and stays forced.
                if (level.setChunkForced(x, z, true)) {
                    forces.add(ChunkPos.asLong(x, z));
                }
            }
        }
        // The bounds -2, 8, -2, 4 repeat the loop offsets above; keep both in step when moving a
        // scenario.
        CommandesAtelier.verif(Chargement.pret(level, origin, -2, 8, -2, 4),
                "essais : troncons forces animes avant les essais");
        try {
            apparition(level, origin);
            souffle(level, origin);
            meute(level, origin.offset(0, 0, 30));
            dressage(level, origin.offset(60, 0, 0));
        } finally {
            for (long c : forces) {
                level.setChunkForced(ChunkPos.getX(c), ChunkPos.getZ(c), false);
            }
            CREES.forEach(Entity::discard);
            CREES.clear();
            // Matches the "[Givre" + id + "]" names built by cible, which also drops players a
            // scenario leaves in the list, such as the owner from souffle.
            S7.CIBLES_ESSAI.removeIf(p -> p.getGameProfile().getName().startsWith("[Givre"));
        }
    }

    /** Nom de la cible d'aggro d'un loup, ou "aucune" — pour le verdict uniquement. */
    private static String nom(LoupGivre loup) {
        return loup.getTarget() == null ? "aucune" : loup.getTarget().getName().getString();
    }

    /**
     * Prepares a (2r+1)-square around o: two stone layers below and four air layers from o upward,
     * so r = 9 gives 19 x 19 = 361 columns. Flag 2 sends changes to clients without neighbour
     * updates.
     */
    private static void sol(ServerLevel level, BlockPos o, int r) {
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                level.getChunk(o.offset(x, 0, z)); // charge le troncon
                level.setBlock(o.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                level.setBlock(o.offset(x, -2, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y < 4; y++) {
                    level.setBlock(o.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    /** Pose un loup (louveteau si bebe) tourne vers +X. */
    private static LoupGivre loup(ServerLevel level, BlockPos pos, boolean bebe) {
        // -90 deg = regarde l'axe +X, l'axe des scenarios de cette classe.
        LoupGivre chien = FauneS8.LOUP.get().create(level);
        chien.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, -90.0F, 0.0F);
        chien.setYHeadRot(-90.0F);
        // A negative age makes a vanilla ageable mob a baby that grows as the age counts up to 0;
        // -24_000 ticks is one in-game day, and 0 is an adult at once.
        chien.setAge(bebe ? -24_000 : 0);
        level.addFreshEntity(chien);
        CREES.add(chien);
        return chien;
    }

    /** Pose un fake player de test dans la liste des cibles S7. */
    private static FakePlayer cible(ServerLevel level, String id, BlockPos pos) {
        // nameUUIDFromBytes gives the same UUID for the same "givre" + id on every call, so an id
        // always names the same profile.
        FakePlayer p = FakePlayerFactory.get(level,
                new GameProfile(UUID.nameUUIDFromBytes(("givre" + id).getBytes()), "[Givre" + id + "]"));
        p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Health, frozen ticks, effects and every equipment slot are reset so each case starts
        // from a known state; the freeze and slowness checks in souffle read these from zero.
        p.setHealth(p.getMaxHealth());
        p.setTicksFrozen(0);
        p.removeAllEffects();
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            p.setItemSlot(slot, net.minecraft.world.item.ItemStack.EMPTY);
        }
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        S7.CIBLES_ESSAI.add(p);
        return p;
    }

    /**
     * Apparition : stats, conditions d'apparition, tag et table de butin.
     */
    private static void apparition(ServerLevel level, BlockPos o) {
        sol(level, o, 3);
        LoupGivre chien = loup(level, o, false);
        CommandesAtelier.verif(chien.isAlive() && !chien.isBaby()
                && chien.getMaxHealth() == 26.0F && !chien.isTame(),
                "loup de givre : adulte sauvage, 26 PV");

        // Hors strate 8, seule l'apparition par oeuf est permise.
        CommandesAtelier.verif(!LoupGivre.peutApparaitre(FauneS8.LOUP.get(), level,
                        net.minecraft.world.entity.MobSpawnType.NATURAL, o, level.random)
                && LoupGivre.peutApparaitre(FauneS8.LOUP.get(), level,
                        net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, o, level.random),
                "loup de givre : apparition naturelle seulement en strate 8, oeuf partout");
        net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> tag =
                net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "fentetia_hole", "implantable"));
        CommandesAtelier.verif(FauneS8.LOUP.get().is(tag), "loup de givre : implantable (croc de givre)");
        // The reloadable registries hand back LootTable.EMPTY for an unknown key, so this fails
        // when the wolf's default loot table id has no table.
        CommandesAtelier.verif(level.getServer().reloadableRegistries()
                        .getLootTable(FauneS8.LOUP.get().getDefaultLootTable())
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "loup de givre : table de butin presente");
        // Discarded here because souffle starts at the same origin.
        chien.discard();
    }

    // --- souffle ---------------------------------------------------------

    private static void souffle(ServerLevel level, BlockPos o) {
        sol(level, o, 9);
        // La glace : une lame d'eau devant le loup.
        level.setBlock(o.offset(4, -1, 0), Blocks.WATER.defaultBlockState(), 2);
        LoupGivre chien = loup(level, o, false);
        FakePlayer cible = cible(level, "1", o.offset(5, 0, 0));
        // Baselines for the static counters; checks compare against them, so values left by
        // earlier runs do not matter.
        int glaces0 = LoupGivre.glaces;
        int gels0 = LoupGivre.gels;
        // Deux souffles vers +X couvrent la lame d'eau et la cible.
        chien.souffler(new net.minecraft.world.phys.Vec3(1, 0, 0));
        chien.souffler(new net.minecraft.world.phys.Vec3(1, 0, 0));
        // The target stands at x + 5; the check needs frozen ticks, slowness and at least two gels
        // increments for the two breaths.
        CommandesAtelier.verif(cible.getTicksFrozen() > 0
                        && cible.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN)
                        && LoupGivre.gels >= gels0 + 2,
                "souffle : la cible gele (" + cible.getTicksFrozen()
                        + " tics), ralentie et blessee");
        // The water at (4, -1, 0) lies in the +X cone one block before the target.
        CommandesAtelier.verif(LoupGivre.glaces > glaces0
                        && level.getBlockState(o.offset(4, -1, 0)).is(Blocks.FROSTED_ICE),
                "souffle : l'eau du cone devient glace givree");

        // Des bottes de loup empechent le gel, pas la lenteur.
        FakePlayer mouille = cible(level, "2", o.offset(5, 0, 0));
        mouille.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                new net.minecraft.world.item.ItemStack(FauneS8.BOTTES_LOUP.get()));
        chien.souffler(new net.minecraft.world.phys.Vec3(1, 0, 0));
        CommandesAtelier.verif(mouille.getTicksFrozen() == 0
                        && mouille.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN),
                "souffle : la fourrure de loup de givre empeche le gel (pas la lenteur)");

        // Un loup fidele epargne son maitre.
        FakePlayer proprio = cible(level, "3", o.offset(0, 0, 5));
        // Spawned at the same point as chien, with its owner 5 blocks along +Z, the direction of
        // the breath below.
        LoupGivre fidele = loup(level, o.offset(0, 0, 0), false);
        fidele.setTame(true, true);
        fidele.setOwnerUUID(proprio.getUUID());
        S7.CIBLES_ESSAI.remove(cible);
        S7.CIBLES_ESSAI.remove(mouille);
        fidele.souffler(new net.minecraft.world.phys.Vec3(0, 0, 1));
        CommandesAtelier.verif(proprio.getTicksFrozen() == 0
                        && !proprio.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN),
                "souffle : un loup fidele epargne son maitre");
    }

    // --- meute -----------------------------------------------------------

    private static void meute(ServerLevel level, BlockPos o) {
        sol(level, o, 8);
        LoupGivre adulteA = loup(level, o.offset(0, 0, 3), false);
        LoupGivre adulteB = loup(level, o.offset(3, 0, 3), false);
        LoupGivre bebe = loup(level, o, true);
        FakePlayer cible = cible(level, "4", o.offset(-6, 0, -6));

        // Frapper le louveteau alerte la meute.
        int alertes0 = LoupGivre.alertes;
        // The damage source names cible as the attacking player; nom(adulteA) only puts the
        // adult's current target into the message.
        bebe.hurt(level.damageSources().playerAttack(cible), 1.0F);
        CommandesAtelier.verif(LoupGivre.alertes > alertes0
                        && adulteA.enRage() && adulteB.enRage(),
                "meute : frapper le louveteau enrage toute la meute (cible "
                        + nom(adulteA) + ")");

        // Remet les adultes sans cible avant le cas suivant.
        adulteA.setTarget(null);
        adulteB.setTarget(null);

        // S'approcher du louveteau declenche la meute.
        S7.CIBLES_ESSAI.remove(cible);
        // curieux stands 2 blocks from the pup; a single veiller call must raise alertes above
        // alertes1.
        FakePlayer curieux = cible(level, "5", o.offset(2, 0, 0));
        int alertes1 = LoupGivre.alertes;
        bebe.veiller();
        CommandesAtelier.verif(LoupGivre.alertes > alertes1,
                "meute : s'approcher du louveteau declenche la meute (cible "
                        + nom(adulteA) + ")");
        S7.CIBLES_ESSAI.remove(curieux);
    }

    // --- dressage / apprivoisement ---------------------------------------

    private static void dressage(ServerLevel level, BlockPos o) {
        sol(level, o, 4);

        // Un louveteau isole, veille par un joueur, lui devient fidele.
        LoupGivre bebe = loup(level, o, true);
        FakePlayer prox = cible(level, "6", o.offset(2, 0, 0));
        // 130 watches with prox 2 blocks away and no adult wolf within the radius-4 floor.
        for (int i = 0; i < 130; i++) {
            bebe.veiller();
        }
        bebe.setAge(0); // le fait grandir
        CommandesAtelier.verif(bebe.isTame() && bebe.isOwnedBy(prox),
                "dressage : louveteau isole veille -> fidele a son veilleur");

        // Fidele : suit son maitre, ne l'attaque pas, mais attaque les monstres.
        CommandesAtelier.verif(!bebe.canAttack(prox)
                        && bebe.goalSelector.getAvailableGoals().stream()
                        .anyMatch(g -> g.getGoal()
                                instanceof net.minecraft.world.entity.ai.goal.FollowOwnerGoal),
                "loup fidele : suit son maitre et ne l'attaque jamais");
        // Created and placed 3 blocks along +X but never added to the level, so it is never ticked
        // and needs no entry in CREES.
        net.minecraft.world.entity.monster.Zombie intrus =
                net.minecraft.world.entity.EntityType.ZOMBIE.create(level);
        intrus.moveTo(o.getX() + 3, o.getY(), o.getZ());
        CommandesAtelier.verif(bebe.wantsToAttack(intrus, prox),
                "loup fidele : defend contre les monstres");
        // Ordre assis/suis au clic droit main vide.
        bebe.mobInteract(prox, net.minecraft.world.InteractionHand.MAIN_HAND);
        // The first empty-hand click must set the sit order and the second clear it; the state is
        // read in between because the check would otherwise see only the end state.
        boolean assis = bebe.isOrderedToSit();
        bebe.mobInteract(prox, net.minecraft.world.InteractionHand.MAIN_HAND);
        CommandesAtelier.verif(assis && !bebe.isOrderedToSit(),
                "loup fidele : assis / suit (main vide)");
        S7.CIBLES_ESSAI.remove(prox); // le veilleur quitte les cibles d'essai

        // Un adulte proche rend le louveteau sauvage.
        BlockPos base = o.offset(40, 0, 0);
        sol(level, base, 12);
        LoupGivre gosse = loup(level, base, true);
        FakePlayer soigneur = cible(level, "7", base.offset(2, 0, 0));
        // Only ten watches, far fewer than the 130 that tamed the first pup.
        for (int i = 0; i < 10; i++) {
            gosse.veiller(); // veille sans adulte proche
        }
        LoupGivre adulte = loup(level, base.offset(0, 0, 10), false);

        // soinsTotal, the adult count within 20 blocks, the baby and tame flags and the number of
        // S7.joueurs within 16 blocks matching S7::proie only go into the message; marqueSauvage
        // alone decides the check.
        int soins0 = gosse.soinsTotal();
        gosse.veiller();
        CommandesAtelier.verif(gosse.marqueSauvage(),
                "isolement : un adulte a 10 blocs rend le louveteau sauvage (soins "
                        + soins0
                        + ", adultes "
                        + level.getEntitiesOfClass(LoupGivre.class,
                        gosse.getBoundingBox().inflate(20.0), g -> !g.isBaby()).size()
                        + ", bebe " + gosse.isBaby()
                        + ", apprivoise " + gosse.isTame() + ", joueurs "
                        + com.fentetia.hole.faune.s7.S7.joueurs(gosse, 16.0,
                com.fentetia.hole.faune.s7.S7::proie).size() + ")");

        // ... et reste sauvage meme quand l'adulte disparait et qu'il grandit.
        adulte.discard();
        // 200 watches, more than the 130 that tamed the first pup, then growing up must still
        // leave it untamed.
        for (int i = 0; i < 200; i++) {
            gosse.veiller();
        }
        gosse.setAge(0);
        CommandesAtelier.verif(!gosse.isTame(),
                "isolement : une fois sauvage, il le reste a l'age adulte");
        S7.CIBLES_ESSAI.remove(soigneur);
    }
}

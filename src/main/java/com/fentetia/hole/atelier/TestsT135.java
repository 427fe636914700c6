/*
 * Runs the bisourcorne scenarios: lancer picks the strate 1 level or the overworld, forces a strip
 * of chunks along +Z, runs apparition, charge, patte and obstacles 32 blocks apart along +Z, then
 * objets, which only inspects item stacks. sol, bete and cible lay a floor, spawn a bison facing
 * +X and register a fake player in S7.CIBLES_ESSAI; spawned entities go into CREES. The charge is
 * driven by direct calls to baisserTete, lacher and foncer without ticking, and checked through
 * etat() and Bisourcorne's static counters against saved baselines.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.faune.s8.Bisourcorne;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests automatiques de T135 (strate 8, bisourcorne) : charge,
 * coup de patte, impact sur un mur de glace (brisure / etourdissement),
 * apparition, et les objets (toison, viande).
 */
final class TestsT135 {

    private TestsT135() {}

    private static final List<Entity> CREES = new ArrayList<>();

    static void lancer(MinecraftServer server) {
        ServerLevel level = server.getLevel(Strates.STRATE_1);
        if (level == null) level = server.overworld();
        // -500 >> 4 is chunk -32, so chunks -34..-30 in X and -34..-24 in Z are forced: blocks
        // -544..-465 and -544..-369, covering obstacles at z -404 with radius 6 and the point at z
        // -380 used by the solitude check.
        BlockPos origin = new BlockPos(-500, level.getMaxBuildHeight() - 30, -500);

        // Force les troncons couverts par les scenarios, alignes le long de +Z.
        Set<Long> forces = new HashSet<>();
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 8; cz++) {
                int x = (origin.getX() >> 4) + cx, z = (origin.getZ() >> 4) + cz;
                // Only chunks whose forced state changed are recorded, so chunks forced before the
                // run stay forced.
                if (level.setChunkForced(x, z, true)) forces.add(ChunkPos.asLong(x, z));
            }
        }
        // The bounds repeat the loop offsets above; keep both in step.
        CommandesAtelier.verif(Chargement.pret(level, origin, -2, 2, -2, 8),
                "essais : troncons forces animes avant les essais");
        try {
            apparition(level, origin);
            charge(level, origin.offset(0, 0, 32));
            patte(level, origin.offset(0, 0, 64));
            obstacles(level, origin.offset(0, 0, 96));
            objets();
        } finally {
            for (long c : forces) level.setChunkForced(ChunkPos.getX(c), ChunkPos.getZ(c), false);
            CREES.forEach(Entity::discard);
            CREES.clear();
            // Matches the names built by cible; no scenario removes its players itself, so all of
            // them are dropped here.
            S7.CIBLES_ESSAI.removeIf(p -> p.getGameProfile().getName().startsWith("[Bison"));
        }
    }

    /**
     * One stone layer and five air layers over a (2r+1)-square; r = 6 gives 13 x 13 columns,
     * enough for the target at x + 6 in charge and obstacles.
     */
    private static void sol(ServerLevel level, BlockPos o, int r) {
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                level.getChunk(o.offset(x, 0, z));
                level.setBlock(o.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y < 5; y++) level.setBlock(o.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    /** Bison pose face au +X (axe des scenarios). */
    private static Bisourcorne bete(ServerLevel level, BlockPos pos) {
        Bisourcorne b = FauneS8.BISOURCORNE.get().create(level);
        b.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, -90f, 0f);
        b.setYHeadRot(-90f);
        level.addFreshEntity(b);
        CREES.add(b);
        return b;
    }

    /** Joueur de test en S7.CIBLES_ESSAI. */
    private static FakePlayer cible(ServerLevel level, String id, BlockPos pos) {
        FakePlayer p = FakePlayerFactory.get(level,
                new GameProfile(UUID.nameUUIDFromBytes(("bison" + id).getBytes()), "[Bison" + id + "]"));
        p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Velocity is zeroed so the knockback checks in charge and patte measure only the bison's
        // hit; unlike the wolf helper, effects and equipment are left as they are.
        p.setDeltaMovement(Vec3.ZERO);
        p.setHealth(p.getMaxHealth());
        S7.CIBLES_ESSAI.add(p);
        return p;
    }

    // --- apparition ----------------------------------------------------------

    private static void apparition(ServerLevel level, BlockPos o) {
        sol(level, o, 3);
        Bisourcorne b = bete(level, o);
        // Max health must be exactly 70, while any armour value of 6 or more passes.
        CommandesAtelier.verif(b.isAlive() && b.getMaxHealth() == 70f && b.getArmorValue() >= 6,
                "bisourcorne : 70 PV, armure 6");

        // Apparition : oeuf partout, naturelle seulement en strate 8, et solitaire.
        CommandesAtelier.verif(!Bisourcorne.peutApparaitre(FauneS8.BISOURCORNE.get(), level,
                        net.minecraft.world.entity.MobSpawnType.NATURAL, o, level.random)
                && Bisourcorne.peutApparaitre(FauneS8.BISOURCORNE.get(), level,
                        net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, o, level.random),
                "bisourcorne : apparition naturelle seulement en strate 8, oeuf partout");
        // b stands at o, so a point 20 blocks along +X must not count as alone and one 120 blocks
        // along +Z must; the message gives 48 blocks as the radius.
        CommandesAtelier.verif(!Bisourcorne.seul(level, o.offset(20, 0, 0))
                        && Bisourcorne.seul(level, o.offset(0, 0, 120)),
                "bisourcorne : solitaire (aucun autre a moins de 48 blocs)");

        // Butin : implantable + table de butin non vide.
        net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> tag =
                net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "fentetia_hole", "implantable"));
        CommandesAtelier.verif(FauneS8.BISOURCORNE.get().is(tag),
                "bisourcorne : implantable (corne spiralee)");
        // LootTable.EMPTY comes back for an unknown key, so this fails when the default loot table
        // id has no table.
        CommandesAtelier.verif(level.getServer().reloadableRegistries()
                        .getLootTable(FauneS8.BISOURCORNE.get().getDefaultLootTable())
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "bisourcorne : table de butin presente");

        // Agressif : un joueur visible devient sa cible.
        FakePlayer v = cible(level, "v", o.offset(3, 0, 0));
        // surveiller must both return true and make v, 3 blocks ahead, the target.
        CommandesAtelier.verif(b.surveiller(v) && b.getTarget() == v,
                "bisourcorne : agressif, vise un joueur en vue");
        b.discard();
    }

    // --- la charge -----------------------------------------------------------

    private static void charge(ServerLevel level, BlockPos o) {
        sol(level, o, 6);
        Bisourcorne b = bete(level, o);
        FakePlayer cible = cible(level, "c", o.offset(2, 0, 0));
        b.setTarget(cible);
        // Target 2 blocks ahead; etat() 1 is the warning phase, but lacher and foncer are then
        // called at once, with no ticks in between.
        b.baisserTete(cible);
        CommandesAtelier.verif(b.etat() == 1, "charge : il baisse d'abord la tete (24 tics d'avertissement)");
        int coups0 = Bisourcorne.coupsDeTete;
        b.lacher();
        b.foncer();
        // Measured on the zeroed velocity: above 0.9 toward +X and above 0.3 upward, plus a
        // coupsDeTete increment.
        CommandesAtelier.verif(Bisourcorne.coupsDeTete > coups0
                        && cible.getDeltaMovement().x > 0.9 && cible.getDeltaMovement().y > 0.3,
                "charge : coup de tete, la cible est projetee et soulevee ("
                        + cible.getDeltaMovement() + ")");
        CommandesAtelier.verif(b.etat() == 0, "charge : finie apres le premier impact");
    }

    // --- le coup de patte ----------------------------------------------------

    private static void patte(ServerLevel level, BlockPos o) {
        sol(level, o, 4);
        Bisourcorne b = bete(level, o);
        FakePlayer cible = cible(level, "p", o.offset(2, 0, 0));
        net.minecraft.world.entity.monster.Zombie voisin =
                net.minecraft.world.entity.EntityType.ZOMBIE.create(level);
        // Zombie inerte a cote de la cible, sans IA ni casque ni plastron.
        voisin.moveTo(o.getX() + 2.5, o.getY(), o.getZ() + 1.5, 0f, 0f);
        voisin.setNoAi(true);
        voisin.setBaby(false);
        voisin.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.item.ItemStack.EMPTY);
        voisin.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.item.ItemStack.EMPTY);
        level.addFreshEntity(voisin);
        // Set after spawning so the hit is not cancelled by invulnerability frames.
        voisin.invulnerableTime = 0;
        CREES.add(voisin);

        // Le zombie voisin doit etre trouvable par sa boite de collision.
        CommandesAtelier.verif(level.getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
                        voisin.getBoundingBox()).contains(voisin),
                "coup de patte : le voisin est bien interrogeable");
        int griffes0 = Bisourcorne.griffes;
        // Called directly rather than through the AI; griffes must rise and the target's
        // horizontal speed squared exceed 0.1.
        b.doHurtTarget(cible);
        // La cible est repoussee et la griffe touche aussi le voisin.
        CommandesAtelier.verif(Bisourcorne.griffes > griffes0 && cible.getDeltaMovement().horizontalDistanceSqr() > 0.1,
                "coup de patte : la cible est jetee de cote");
        CommandesAtelier.verif(voisin.getHealth() < voisin.getMaxHealth(),
                "coup de patte : la griffe balaie aussi le voisin (" + voisin.getHealth() + ")");
    }

    // --- les obstacles -------------------------------------------------------

    private static void obstacles(ServerLevel level, BlockPos o) {
        sol(level, o, 6);
        Bisourcorne b = bete(level, o);
        FakePlayer cible = cible(level, "o", o.offset(6, 0, 0));

        // Mur de glace simple : 3 blocs de large, 2 de haut (x=1).
        for (int y = 0; y < 2; y++)
            for (int z = -1; z <= 1; z++)
                level.setBlock(o.offset(1, y, z), Blocks.ICE.defaultBlockState(), 2);
        b.setTarget(cible);
        b.baisserTete(cible);
        b.lacher();
        int brisees0 = Bisourcorne.glacesBrisees;
        // The bison is never ticked and cannot touch the wall by moving, so the flag is set by
        // hand before each foncer call.
        b.horizontalCollision = true; // simule le choc contre le mur
        b.foncer();
        // etat() 2 means the charge goes on, which lets the packed-ice wall below be hit by the
        // same charge without a new baisserTete.
        CommandesAtelier.verif(Bisourcorne.glacesBrisees > brisees0
                        && level.getBlockState(o.offset(1, 0, 0)).isAir()
                        && b.etat() == 2, // il poursuit sa charge
                "charge : la glace simple vole en eclats, il continue");

        // Glace compacte : il s'etourdit.
        for (int y = 0; y < 2; y++)
            for (int z = -1; z <= 1; z++)
                level.setBlock(o.offset(1, y, z), Blocks.PACKED_ICE.defaultBlockState(), 2);
        int etourdis0 = Bisourcorne.etourdissements;
        b.horizontalCollision = true;
        b.foncer();
        // etat() 3 is the stunned state, which the message ties to 60 ticks.
        CommandesAtelier.verif(Bisourcorne.etourdissements > etourdis0 && b.etat() == 3,
                "charge : contre la glace compacte il s'etourdit (60 tics pour le punir)");
    }

    /** Les objets : toison et viande. */
    private static void objets() {
        // Protection contre le gel : bottes et casque de la toison.
        net.minecraft.world.item.ItemStack bottes = new net.minecraft.world.item.ItemStack(FauneS8.BOTTES_BISOURCORNE.get());
        // FREEZE_IMMUNE_WEARABLES is the vanilla tag for worn items that stop the wearer from
        // freezing; boots and helmet must both carry it.
        CommandesAtelier.verif(bottes.is(net.minecraft.tags.ItemTags.FREEZE_IMMUNE_WEARABLES)
                        && new net.minecraft.world.item.ItemStack(FauneS8.CASQUE_BISOURCORNE.get())
                        .is(net.minecraft.tags.ItemTags.FREEZE_IMMUNE_WEARABLES),
                "toison de bisourcorne : protege du gel");

        // La viande cuite : 10 de faim et au moins un effet.
        net.minecraft.world.food.FoodProperties fp =
                new net.minecraft.world.item.ItemStack(FauneS8.VIANDE_BISOURCORNE_CUITE.get()).getFoodProperties(null);
        // fp is null when the stack is not food, so the null test comes first.
        CommandesAtelier.verif(fp != null && fp.nutrition() == 10 && !fp.effects().isEmpty(),
                "pave de bisourcorne : 10 de faim + resistance");

        // Le materiau de la toison resiste au recul (knockbackResistance).
        CommandesAtelier.verif(FauneS8.CASQUE_BISOURCORNE.get()
                        .getMaterial().value().knockbackResistance() > 0f,
                "toison de bisourcorne : resiste au recul");
    }
}

/*
 * Runs the winged rabbit checks in the first stratum's level, or in the overworld, at a base point
 * 60 blocks west of the serpent tests. lancer forces chunks and runs four scenarios 32 blocks
 * apart along Z. Its finally block unforces only the chunks it forced, empties S7.CIBLES_ESSAI and
 * discards the entities in CREES. Ground, flight and landing are driven by calling forcerDuree and
 * essaiTic directly, and the static counters of LapinAile are read before and after each step.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.LapinAile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

/**
 * Tests du lapin aile : apparition, vol en grande salle, fuite en tunnel
 * et objets.
 */
final class TestsT140 {

    private TestsT140() {}

    private static final List<Entity> CREES = new ArrayList<>();

    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(com.fentetia.hole.strate.Strates.STRATE_1);
        if (n == null) n = s.overworld();
        BlockPos b = new BlockPos(-1160, n.getMaxBuildHeight() - 30, -500);

        Set<Long> forces = new HashSet<>();
        // -1160 >> 4 is -73 and -500 >> 4 is -32. The Z range -1..6 covers chunks -33 to -26,
        // which reaches the objets point at Z -404.
        for (int cx = -1; cx <= 1; cx++)
            for (int cz = -1; cz <= 6; cz++) {
                int x = (b.getX() >> 4) + cx, z = (b.getZ() >> 4) + cz;
                if (n.setChunkForced(x, z, true)) forces.add(ChunkPos.asLong(x, z));
            }
        try {
            apparition(n, b);
            salle(n, b.offset(0, 0, 32));
            tunnel(n, b.offset(0, 0, 64));
            objets(n, b.offset(0, 0, 96));
        } finally {
            for (long l : forces) n.setChunkForced(ChunkPos.getX(l), ChunkPos.getZ(l), false);
            // Unlike the serpent tests, this clears every entry of CIBLES_ESSAI, not just the fake
            // players made here.
            com.fentetia.hole.faune.s7.S7.CIBLES_ESSAI.clear();
            CREES.forEach(Entity::discard);
            CREES.clear();
        }
    }

    /**
     * Lays a stone floor at y-1, then nine layers whose first h are air and the rest stone. h = 9
     * leaves the room open above, and h = 2 puts a ceiling at y 2. No chunk is loaded here; the
     * writes rely on the chunks forced by lancer.
     */
    private static void salle(ServerLevel n, BlockPos b, int r, int h) {
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            n.setBlock(b.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
            for (int y = 0; y < 9; y++)
                n.setBlock(b.offset(x, y, z), y < h ? Blocks.AIR.defaultBlockState()
                        : Blocks.STONE.defaultBlockState(), 2);
        }
    }

    /**
     * Spawns the rabbit centred on the block and marks it on the ground before any tick runs.
     */
    private static LapinAile bete(ServerLevel n, BlockPos p) {
        LapinAile l = FauneS8.LAPIN.get().create(n);
        l.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0f, 0);
        n.addFreshEntity(l);
        l.setOnGround(true);
        CREES.add(l);
        return l;
    }

    private static net.neoforged.neoforge.common.util.FakePlayer joueur(ServerLevel n, String id, BlockPos p) {
        // The UUID comes from "lapin" plus id, so each id maps to one profile; sneaking and
        // effects are reset. Unlike cible in the serpent tests, this does not add the player to
        // CIBLES_ESSAI, so callers do it when needed.
        var f = net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                new com.mojang.authlib.GameProfile(
                        java.util.UUID.nameUUIDFromBytes(("lapin" + id).getBytes()), "[Lapin" + id + "]"));
        f.setPos(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
        f.setShiftKeyDown(false);
        f.removeAllEffects();
        return f;
    }

    /** Apparition, passivite, butin. */
    private static void apparition(ServerLevel n, BlockPos b) {
        salle(n, b, 4, 9);
        LapinAile l = bete(n, b);
        // Checks 8 max health, the CREATURE category and no target right after spawning.
        CommandesAtelier.verif(l.isAlive() && l.getMaxHealth() == 8f
                        && FauneS8.LAPIN.get().getCategory() == net.minecraft.world.entity.MobCategory.CREATURE
                        && l.getTarget() == null,
                "lapin aile : 8 PV, creature (passif)");
        CommandesAtelier.verif(
                !LapinAile.peutApparaitre(FauneS8.LAPIN.get(), n,
                        net.minecraft.world.entity.MobSpawnType.NATURAL, b, n.random)
                        && LapinAile.peutApparaitre(FauneS8.LAPIN.get(), n,
                        net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, b, n.random),
                "lapin aile : apparition naturelle seulement en strate 8, oeuf partout");
        var t = net.minecraft.tags.TagKey.create(
                net.minecraft.core.registries.Registries.ENTITY_TYPE,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "fentetia_hole", "implantable"));
        CommandesAtelier.verif(FauneS8.LAPIN.get().is(t), "lapin aile : implantable (plume)");
        CommandesAtelier.verif(n.getServer().reloadableRegistries()
                        .getLootTable(FauneS8.LAPIN.get().getDefaultLootTable())
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "lapin aile : table de butin presente");
        l.discard();
    }

    /** Grande salle : sol → saut → vol → atterrissage → approche. */
    private static void salle(ServerLevel n, BlockPos b) {
        salle(n, b, 5, 9); // 11x11 : grande salle
        LapinAile l = bete(n, b);
        CommandesAtelier.verif(LapinAile.grandeSalle(n, b) && !l.enVol(),
                "salle : grande salle reconnue, il commence au sol");
        // au sol : il sautille, au rythme des cycles
        int s0 = LapinAile.sauts;
        l.forcerDuree(500);
        for (int i = 0; i < 45; i++) l.essaiTic();
        CommandesAtelier.verif(LapinAile.sauts > s0 && !l.enVol(),
                "sol : il sautille (" + (LapinAile.sauts - s0) + " sauts)");
        // fin de cycle : il s'élève et s'envole
        l.forcerDuree(1);
        int e0 = LapinAile.envols;
        l.essaiTic();
        CommandesAtelier.verif(l.enVol() && l.isNoGravity() && LapinAile.envols == e0 + 1,
                "salle : au bout d'un moment il s'envole");
        // vol : pose (au sol) en fin de cycle
        l.forcerDuree(1);
        // Forced on the ground with a cycle of 1, the next tick must land it: not flying, gravity
        // back and poses up by one.
        l.setOnGround(true);
        int p0 = LapinAile.poses;
        l.essaiTic();
        CommandesAtelier.verif(!l.enVol() && !l.isNoGravity() && LapinAile.poses == p0 + 1,
                "vol : il finit par se poser");
        // approche à 3 blocs : accroupi il reste, debout il redécolle
        var f = joueur(n, "s", b.offset(3, 0, 0));
        com.fentetia.hole.faune.s7.S7.CIBLES_ESSAI.add(f);
        f.setShiftKeyDown(true);
        // The long cycle rules out the timer as a cause of take-off, so only the stance of the
        // player 3 blocks away decides.
        l.forcerDuree(500);
        l.essaiTic();
        CommandesAtelier.verif(!l.enVol(), "approche accroupie : il reste pose");
        f.setShiftKeyDown(false);
        l.essaiTic();
        CommandesAtelier.verif(l.enVol(), "approche debout : il redecolle");
        com.fentetia.hole.faune.s7.S7.CIBLES_ESSAI.remove(f);
        // frappé : il s'envole affolé, sans riposter
        l.sePoser();
        l.hurt(n.damageSources().playerAttack(f), 1f);
        CommandesAtelier.verif(l.enVol() && l.getTarget() == null,
                "frappe : il s'envole sans riposter");
    }

    /** Tunnel : pas d'envol, fuite en bondissant à l'opposé de la menace. */
    private static void tunnel(ServerLevel n, BlockPos b) {
        salle(n, b, 1, 2);  // 3x3, 2 de haut : un tunnel
        LapinAile l = bete(n, b);
        CommandesAtelier.verif(!LapinAile.grandeSalle(n, b),
                "tunnel : pas une grande salle");
        // Even with the cycle ended, the tunnel must not allow flight, and decoller() must return
        // false.
        l.forcerDuree(1);
        l.essaiTic();
        CommandesAtelier.verif(!l.enVol() && !l.decoller(),
                "tunnel : il ne peut pas s'envoler");
        // un joueur surgit à un bloc : il détale
        var f = joueur(n, "t", b.offset(1, 0, 0));
        com.fentetia.hole.faune.s7.S7.CIBLES_ESSAI.add(f);
        int u0 = LapinAile.fuitesSol;
        int s0 = LapinAile.sauts;
        // Runs twelve ticks with the player one block to the +X side. The check needs more ground
        // escapes and jumps than before and a negative X velocity, meaning movement away from the
        // player.
        for (int i = 0; i < 12; i++) l.essaiTic();
        com.fentetia.hole.faune.s7.S7.CIBLES_ESSAI.remove(f);
        CommandesAtelier.verif(!l.enVol() && LapinAile.fuitesSol > u0
                        && LapinAile.sauts > s0 && l.getDeltaMovement().x < 0,
                "tunnel : menace, il detale en bondissant a l'oppose");
    }

    /** Lapin aile roti, pelisse et bottes de lapin aile. */
    private static void objets(ServerLevel n, BlockPos b) {
        // Expects 5 nutrition and slow falling as the first listed effect.
        var fp = new net.minecraft.world.item.ItemStack(FauneS8.VIANDE_LAPIN_CUITE.get())
                .getFoodProperties(null);
        CommandesAtelier.verif(fp != null && fp.nutrition() == 5
                        && !fp.effects().isEmpty()
                        && fp.effects().get(0).effect().getEffect().equals(
                        net.minecraft.world.effect.MobEffects.SLOW_FALLING),
                "lapin aile roti : 5 de faim + chute lente");
        var f = joueur(n, "o", b);
        // Builds the vanilla freeze_immune_wearables tag key by name, the same tag as
        // ItemTags.FREEZE_IMMUNE_WEARABLES.
        var gel = net.minecraft.tags.TagKey.create(
                net.minecraft.core.registries.Registries.ITEM,
                net.minecraft.resources.ResourceLocation.withDefaultNamespace(
                        "freeze_immune_wearables"));
        CommandesAtelier.verif(
                new net.minecraft.world.item.ItemStack(FauneS8.CASQUE_LAPIN.get()).is(gel)
                        && new net.minecraft.world.item.ItemStack(FauneS8.BOTTES_LAPIN.get()).is(gel),
                "pelisse de lapin aile : protege du gel");
        // bottes : dégâts de chute divisés par deux
        f.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                new net.minecraft.world.item.ItemStack(FauneS8.BOTTES_LAPIN.get()));
        // A fall of 10 with multiplier 1 goes straight to the handler; with the boots worn, the
        // multiplier must come out as 0.5 within 1e-4.
        var ev = new net.neoforged.neoforge.event.entity.living.LivingFallEvent(f, 10f, 1f);
        LapinAile.Evenements.chute(ev);
        CommandesAtelier.verif(Math.abs(ev.getDamageMultiplier() - 0.5f) < 1e-4f,
                "bottes de lapin aile : chutes amorties de moitie");
        // Empties the feet slot again so the boots do not stay on this fake player.
        f.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                net.minecraft.world.item.ItemStack.EMPTY);
    }
}

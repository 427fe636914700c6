package com.fentetia.hole.atelier;

/**
 * T147 — la meduse de givre : 10 PV, ambiante, flotte, reconnait les grandes
 * salles, la toucher gele brievement (jamais deux fois de suite sur la meme
 * victime), et elle derive par pulsations.
 */
final class TestsT147 {
    private TestsT147() {}

    // Entites creees par le test, retirees a la fin.
    private static final java.util.List<net.minecraft.world.entity.Entity> CREES = new java.util.ArrayList<>();

    static void lancer(net.minecraft.server.MinecraftServer s) {
        net.minecraft.server.level.ServerLevel n = s.getLevel(com.fentetia.hole.strate.Strates.STRATE_1);
        if (n == null) n = s.overworld();
        // Zone de test pres du haut du monde.
        net.minecraft.core.BlockPos b = new net.minecraft.core.BlockPos(-1420, n.getMaxBuildHeight() - 30, -500);
        // Force le chargement des chunks autour de la zone ; seuls ceux forces
        // ici sont liberes a la fin.
        java.util.Set<Long> forces = new java.util.HashSet<>();
        for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++) {
            int x = (b.getX() >> 4) + cx, z = (b.getZ() >> 4) + cz;
            // Same 3x3 forcing: -1420 >> 4 = -89 and -500 >> 4 = -32, and a chunk already forced
            // elsewhere is left forced.
            if (n.setChunkForced(x, z, true)) forces.add(net.minecraft.world.level.ChunkPos.asLong(x, z));
        }
        try {
        for (int x = -4; x <= 8; x++) for (int z = -4; z <= 4; z++) {
            n.setBlock(b.offset(x, -1, z), com.fentetia.hole.strate8.Strate8.GIVRINE.get().defaultBlockState(), 2);
            // Clears 17 blocks of air so that b.above(12) sits inside a tall empty room for
            // grandVide.
            for (int y = 0; y < 17; y++) n.setBlock(b.offset(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        }

        com.fentetia.hole.faune.s8.MeduseGivre m = com.fentetia.hole.faune.s8.FauneS8.MEDUSE.get().create(n);
        // Spawned two blocks above the floor, inside the cleared room.
        m.moveTo(b.getX() + 0.5, b.getY() + 2.0, b.getZ() + 0.5, 0, 0);
        n.addFreshEntity(m);
        CREES.add(m);

        CommandesAtelier.verif(m.getMaxHealth() == 10.0F
                        && com.fentetia.hole.faune.s8.FauneS8.MEDUSE.get().getCategory()
                                == net.minecraft.world.entity.MobCategory.AMBIENT
                        && m.isNoGravity(),
                "meduse de givre : 10 PV, ambiante, flotte");
        CommandesAtelier.verif(!com.fentetia.hole.faune.s8.MeduseGivre.peutApparaitre(
                        com.fentetia.hole.faune.s8.FauneS8.MEDUSE.get(), n,
                        net.minecraft.world.entity.MobSpawnType.NATURAL, b.above(2), n.random),
                "meduse de givre : apparition naturelle seulement en strate 8");

        // Eligible a l'implantation, avec une table de butin.
        net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> t =
                net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
        CommandesAtelier.verif(com.fentetia.hole.faune.s8.FauneS8.MEDUSE.get().is(t)
                        && s.reloadableRegistries().getLootTable(
                                com.fentetia.hole.faune.s8.FauneS8.MEDUSE.get().getDefaultLootTable())
                                != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "meduse de givre : implantable, butin");

        // Une grande salle au-dessus du sol est reconnue, le sol lui-meme non.
        CommandesAtelier.verif(com.fentetia.hole.faune.s8.MeduseGivre.grandVide(n, b.above(12))
                        && !com.fentetia.hole.faune.s8.MeduseGivre.grandVide(n, b),
                "meduse de givre : reconnait une grande salle (et pas le sol)");

        // LA TOUCHER GELE : un ralentissement bref, jamais deux fois de suite.
        java.util.UUID u = java.util.UUID.nameUUIDFromBytes("meduse".getBytes());
        net.neoforged.neoforge.common.util.FakePlayer j = net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                new com.mojang.authlib.GameProfile(u, "[Meduse]"));
        // The fake player is reused across runs because of its fixed UUID, so effects and freeze
        // ticks are reset first; stale values could otherwise satisfy the checks.
        j.removeAllEffects();
        j.setTicksFrozen(0);
        j.setPos(b.getX() + 0.5, b.getY(), b.getZ() + 0.5);
        CommandesAtelier.verif(m.geler(j)
                        && j.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN)
                        && j.getTicksFrozen() > 0,
                "meduse de givre : la toucher gele un instant");
        // The same victim right after the first freeze must be refused.
        CommandesAtelier.verif(!m.geler(j), "meduse de givre : pas deux gels de suite sur la meme victime");
        // 50 ticks is 2.5 seconds at 20 ticks per second.
        CommandesAtelier.verif(j.getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN).getDuration() <= 50,
                "meduse de givre : le gel est bref");
        // Reset again so the reused player carries nothing into a later run.
        j.removeAllEffects();
        j.setTicksFrozen(0);

        // LA DERIVE : au fil des tics, elle bouge d'elle-meme.
        net.minecraft.world.phys.Vec3 depart = m.position();
        // 140 direct tick calls; a squared distance above 0.01 means a move of more than 0.1
        // block.
        for (int i = 0; i < 140; i++) m.tick();
        CommandesAtelier.verif(m.isAlive()
                        && m.position().distanceToSqr(depart) > 0.01,
                "meduse de givre : derive par pulsations");
        } finally {
            // Runs even when a step throws: frees only the chunks forced here, then discards and
            // forgets every created entity.
            for (long c : forces) n.setChunkForced(net.minecraft.world.level.ChunkPos.getX(c),
                    net.minecraft.world.level.ChunkPos.getZ(c), false);
            CREES.forEach(net.minecraft.world.entity.Entity::discard);
            CREES.clear();
        }
    }
}

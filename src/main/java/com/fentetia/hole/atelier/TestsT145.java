package com.fentetia.hole.atelier;

/**
 * T145 — le papillon de cristal : 2 PV, ambiant, vole, une lumiere le suit en
 * vol, il se pose sur une fleur de givre et y RESTE tant qu'elle est la, et
 * l'ecaille de cristal sert dans une recette.
 */
final class TestsT145 {
    private TestsT145() {}

    // Entites creees par le test, retirees a la fin.
    private static final java.util.List<net.minecraft.world.entity.Entity> CREES = new java.util.ArrayList<>();

    static void lancer(net.minecraft.server.MinecraftServer s) {
        net.minecraft.server.level.ServerLevel n = s.getLevel(com.fentetia.hole.strate.Strates.STRATE_1);
        if (n == null) n = s.overworld();
        // Zone de test pres du haut du monde.
        net.minecraft.core.BlockPos b = new net.minecraft.core.BlockPos(-1380, n.getMaxBuildHeight() - 30, -500);
        // Force le chargement des chunks autour de la zone ; seuls ceux forces
        // ici sont liberes a la fin.
        java.util.Set<Long> forces = new java.util.HashSet<>();
        // Forces the 3x3 chunks around b. setChunkForced returns true only when the state actually
        // changed, so a chunk already forced elsewhere is not recorded and stays forced
        // afterwards. Example: -1380 >> 4 = -87 and -500 >> 4 = -32, because the shift rounds
        // negatives down.
        for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++) {
            int x = (b.getX() >> 4) + cx, z = (b.getZ() >> 4) + cz;
            if (n.setChunkForced(x, z, true)) forces.add(net.minecraft.world.level.ChunkPos.asLong(x, z));
        }
        try {
        // Lays a frost floor 13 by 9 blocks and clears four blocks of air above it, wide enough to
        // hold the flower at x+3. Flag 2 sends the change to clients without neighbour updates.
        for (int x = -4; x <= 8; x++) for (int z = -4; z <= 4; z++) {
            n.setBlock(b.offset(x, -1, z), com.fentetia.hole.strate8.Strate8.GIVRINE.get().defaultBlockState(), 2);
            for (int y = 0; y < 4; y++) n.setBlock(b.offset(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        }
        net.minecraft.core.BlockPos f = b.offset(3, 0, 0);
        // This is the only flower in the pad, so chercherFleur with radius 6 from b.above() must
        // return exactly this position.
        n.setBlock(f, com.fentetia.hole.strate8.Strate8.FLEUR.get().defaultBlockState(), 2);

        com.fentetia.hole.faune.s8.PapillonCristal p = com.fentetia.hole.faune.s8.FauneS8.PAPILLON.get().create(n);
        p.moveTo(b.getX() + 0.5, b.getY() + 1.5, b.getZ() + 0.5, 0, 0);
        n.addFreshEntity(p);
        CREES.add(p);

        CommandesAtelier.verif(p.getMaxHealth() == 2.0F
                        && com.fentetia.hole.faune.s8.FauneS8.PAPILLON.get().getCategory()
                                == net.minecraft.world.entity.MobCategory.AMBIENT
                        && p.isNoGravity(),
                "papillon de cristal : 2 PV, ambiant, vole");
        CommandesAtelier.verif(!com.fentetia.hole.faune.s8.PapillonCristal.peutApparaitre(
                        com.fentetia.hole.faune.s8.FauneS8.PAPILLON.get(), n,
                        net.minecraft.world.entity.MobSpawnType.NATURAL, b.above(), n.random),
                "papillon de cristal : apparition naturelle seulement en strate 8");

        // Eligible a l'implantation, avec une table de butin.
        net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> t =
                net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
        CommandesAtelier.verif(com.fentetia.hole.faune.s8.FauneS8.PAPILLON.get().is(t)
                        && s.reloadableRegistries().getLootTable(
                                com.fentetia.hole.faune.s8.FauneS8.PAPILLON.get().getDefaultLootTable())
                                != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "papillon de cristal : implantable, butin");

        // LA CLE DU COMPORTEMENT : il TROUVE la fleur (unique dans le pave).
        CommandesAtelier.verif(f.equals(com.fentetia.hole.faune.s8.PapillonCristal.chercherFleur(n, b.above(), 6)),
                "papillon de cristal : trouve la fleur de givre");

        // LE SORT DE LUMIERE L'ACCOMPAGNE.
        p.eclairer();
        // Kept so the later check can prove the in-flight light was removed once the light moved.
        net.minecraft.core.BlockPos l0 = p.lumiere();
        CommandesAtelier.verif(l0 != null && n.getBlockState(l0).is(net.minecraft.world.level.block.Blocks.LIGHT),
                "papillon de cristal : eclaire en vol");

        // LA POSE, VERIFIEE : il est pose, et la lumiere le SUIT sur la fleur.
        p.poser(f);
        // Called again after landing so the light is placed again, this time above the flower.
        p.eclairer();
        net.minecraft.core.BlockPos l1 = p.lumiere();
        CommandesAtelier.verif(p.pose() && f.above().equals(l1)
                        && n.getBlockState(l1).is(net.minecraft.world.level.block.Blocks.LIGHT)
                        && !n.getBlockState(l0).is(net.minecraft.world.level.block.Blocks.LIGHT),
                "papillon de cristal : pose sur la fleur, la lumiere le suit");
        // Il RESTE pose tant que la fleur y est...
        p.essaiTic();
        CommandesAtelier.verif(p.pose(), "papillon de cristal : reste pose");
        // ...et s'ENVOLE sitot la fleur cueillie.
        n.setBlock(f, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        // Removing the flower with flag 2 triggers no neighbour update, so only this essaiTic can
        // notice it.
        p.essaiTic();
        CommandesAtelier.verif(!p.pose(), "papillon de cristal : s'envole quand la fleur disparait");

        // SANS LAISSER DE LUMIERE ORPHELINE au depart.
        net.minecraft.core.BlockPos l2 = p.lumiere();
        p.discard();
        CommandesAtelier.verif(l2 == null || !n.getBlockState(l2).is(net.minecraft.world.level.block.Blocks.LIGHT),
                "papillon de cristal : pas de lumiere orpheline");

        // L'INGREDIENT a une utilite : l'ecaille de cristal est dans une recette.
        boolean rec = s.getRecipeManager().getRecipes().stream().anyMatch(r ->
                r.value().getIngredients().stream().anyMatch(g ->
                        g.test(new net.minecraft.world.item.ItemStack(
                                com.fentetia.hole.faune.s8.FauneS8.ECAILLE_CRISTAL.get()))));
        // Passes if any ingredient of any loaded recipe accepts a single crystal scale.
        CommandesAtelier.verif(rec, "papillon de cristal : ecaille utile");
        } finally {
            // Runs even when a step throws. It releases only the chunks this test forced, then
            // removes every created entity and empties the static list so a later run does not
            // touch them again.
            for (long c : forces) n.setChunkForced(net.minecraft.world.level.ChunkPos.getX(c),
                    net.minecraft.world.level.ChunkPos.getZ(c), false);
            CREES.forEach(net.minecraft.world.entity.Entity::discard);
            CREES.clear();
        }
    }
}

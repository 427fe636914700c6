package com.fentetia.hole.atelier;

/**
 * T146 — la chouette des neiges : 8 PV, creature volante, se perche sur la
 * pointe d'un pic de glace et y reste, s'envole et lache une plume quand on la
 * frappe, mais pas a chaque envol ; la plume de chouette donne la chute lente.
 */
final class TestsT146 {
    private TestsT146() {}

    // Entites creees par le test, retirees a la fin.
    private static final java.util.List<net.minecraft.world.entity.Entity> CREES = new java.util.ArrayList<>();

    static void lancer(net.minecraft.server.MinecraftServer s) {
        net.minecraft.server.level.ServerLevel n = s.getLevel(com.fentetia.hole.strate.Strates.STRATE_1);
        if (n == null) n = s.overworld();
        // Zone de test pres du haut du monde.
        net.minecraft.core.BlockPos b = new net.minecraft.core.BlockPos(-1400, n.getMaxBuildHeight() - 30, -500);
        // Force le chargement des chunks autour de la zone ; seuls ceux forces
        // ici sont liberes a la fin.
        java.util.Set<Long> forces = new java.util.HashSet<>();
        for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++) {
            int x = (b.getX() >> 4) + cx, z = (b.getZ() >> 4) + cz;
            // Same 3x3 forcing as the other tests: -1400 >> 4 = -88 and -500 >> 4 = -32, and only
            // chunks whose forced state changed are recorded.
            if (n.setChunkForced(x, z, true)) forces.add(net.minecraft.world.level.ChunkPos.asLong(x, z));
        }
        try {
        for (int x = -4; x <= 8; x++) for (int z = -4; z <= 4; z++) {
            n.setBlock(b.offset(x, -1, z), com.fentetia.hole.strate8.Strate8.GIVRINE.get().defaultBlockState(), 2);
            // Air is cleared eight blocks high so the ice spike and the open block above its tip
            // both fit.
            for (int y = 0; y < 8; y++) n.setBlock(b.offset(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        }
        // le pic de glace, trois blocs de haut
        net.minecraft.core.BlockPos pic = b.offset(3, 0, 0);
        // Packed ice fills heights 0, 1 and 2 of pic, so the tip is the air block at height 3 on
        // top.
        for (int y = 0; y < 3; y++) n.setBlock(pic.above(y), net.minecraft.world.level.block.Blocks.PACKED_ICE.defaultBlockState(), 2);
        net.minecraft.core.BlockPos pointe = pic.above(3);

        com.fentetia.hole.faune.s8.ChouetteNeiges c = com.fentetia.hole.faune.s8.FauneS8.CHOUETTE.get().create(n);
        c.moveTo(b.getX() + 0.5, b.getY() + 1.0, b.getZ() + 0.5, 0, 0);
        n.addFreshEntity(c);
        CREES.add(c);

        CommandesAtelier.verif(c.getMaxHealth() == 8.0F
                        && com.fentetia.hole.faune.s8.FauneS8.CHOUETTE.get().getCategory()
                                == net.minecraft.world.entity.MobCategory.CREATURE
                        && c.isNoGravity(),
                "chouette des neiges : 8 PV, creature, vole");
        CommandesAtelier.verif(!com.fentetia.hole.faune.s8.ChouetteNeiges.peutApparaitre(
                        com.fentetia.hole.faune.s8.FauneS8.CHOUETTE.get(), n,
                        net.minecraft.world.entity.MobSpawnType.NATURAL, b.above(2), n.random),
                "chouette des neiges : apparition naturelle seulement en strate 8");

        // Eligible a l'implantation, avec une table de butin.
        net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> t =
                net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
        CommandesAtelier.verif(com.fentetia.hole.faune.s8.FauneS8.CHOUETTE.get().is(t)
                        && s.reloadableRegistries().getLootTable(
                                com.fentetia.hole.faune.s8.FauneS8.CHOUETTE.get().getDefaultLootTable())
                                != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "chouette des neiges : implantable, butin");

        // La tete tourne presque d'un demi-tour.
        CommandesAtelier.verif(c.getMaxHeadYRot() >= 150,
                "chouette des neiges : tourne la tete presque d'un demi-tour");

        // LA CLE DU COMPORTEMENT : elle CHOISIT la pointe du pic.
        CommandesAtelier.verif(pointe.equals(
                        com.fentetia.hole.faune.s8.ChouetteNeiges.chercherPerchoir(n, b.above(), 8)),
                "chouette des neiges : trouve la pointe du pic de glace");

        // PERCHEE, ELLE Y RESTE.
        c.percher(pointe);
        // One tick with the tip still in place must leave it perched.
        c.essaiTic();
        CommandesAtelier.verif(c.perchee(), "chouette des neiges : perchee, elle y reste");

        // LA PLUME : un coup → elle s'envole ET lache une plume. L'attaquant est
        // un zombie sans IA.
        net.minecraft.world.entity.monster.Zombie z = net.minecraft.world.entity.EntityType.ZOMBIE.create(n);
        z.moveTo(b.getX() + 0.5, b.getY(), b.getZ() + 0.5, 0, 0);
        // Without AI the zombie neither moves nor attacks; it only serves as the damage source.
        z.setNoAi(true);
        n.addFreshEntity(z);
        CREES.add(z);
        // plumes is a static counter that survives across runs, so only an increase of exactly one
        // is checked.
        int plumesAvant = com.fentetia.hole.faune.s8.ChouetteNeiges.plumes;
        // 0.5 damage against 8 health leaves the owl alive for the checks that follow.
        c.hurt(n.damageSources().mobAttack(z), 0.5F);
        CommandesAtelier.verif(!c.perchee()
                        && com.fentetia.hole.faune.s8.ChouetteNeiges.plumes == plumesAvant + 1,
                "chouette des neiges : frappee, s'envole et lache une plume");

        // Un envol sans coup ne lache pas de plume.
        c.percher(pointe);
        // No attacker, so no feather may be dropped and the returned item entity must be null.
        net.minecraft.world.entity.item.ItemEntity ie = c.envoler(null);
        CommandesAtelier.verif(ie == null && !c.perchee(),
                "chouette des neiges : pas une plume a chaque envol");

        // L'OBJET : la plume de chouette, planante.
        java.util.UUID u = java.util.UUID.nameUUIDFromBytes("chouette".getBytes());
        // Removes the feather dropped by the hit and any other item within 6 blocks, since item
        // entities are not in CREES and would otherwise stay in the world.
        for (net.minecraft.world.entity.item.ItemEntity plume : n.getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(b).inflate(6.0))) plume.discard();

        // The fixed name gives the same UUID on every run, hence the same fake player, so its
        // effects and hand are reset before and after use.
        net.neoforged.neoforge.common.util.FakePlayer j = net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                new com.mojang.authlib.GameProfile(u, "[Chouette]"));
        j.removeAllEffects();
        // A stack of two, so a single use must leave exactly one.
        j.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(com.fentetia.hole.faune.s8.FauneS8.PLUME_CHOUETTE.get(), 2));
        com.fentetia.hole.faune.s8.FauneS8.PLUME_CHOUETTE.get()
                .use(n, j, net.minecraft.world.InteractionHand.MAIN_HAND);
        CommandesAtelier.verif(j.hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING)
                        && j.getMainHandItem().getCount() == 1,
                "plume de chouette : chute lente, consommee");
        j.removeAllEffects();
        j.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                net.minecraft.world.item.ItemStack.EMPTY);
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

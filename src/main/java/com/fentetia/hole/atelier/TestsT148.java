/*
 * Builds a small test arena in stratum 1, or in the overworld when that level is absent, 30 blocks
 * below the build limit near x -1440, z -500. It spawns two ice swallows there and checks, each
 * through CommandesAtelier.verif, their stats, natural-spawn rule, tag and loot, cold sensing,
 * target choice, flocking centre, turning and flight. The chunks around the arena are forced only
 * for the run. The finally block unforces just the chunks this call changed and discards every
 * entity recorded in CREES, so a failed check or an exception still leaves no swallows behind.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.HirondelleGlace;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate8.Strate8;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

/** T148 : l'hirondelle de glace, S8. USAGE INTERNE. */
final class TestsT148 {

    private TestsT148() {}

    /**
     * Entities spawned by a run. The list is static so the finally block can discard them, and it
     * is cleared there so the next run starts empty.
     */
    private static final List<Entity> CREES = new ArrayList<>();

    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(Strates.STRATE_1);
        if (n == null) n = s.overworld();
        // Every block and entity position below is an offset from this anchor, which sits 30
        // blocks under the level's build limit.
        BlockPos b = new BlockPos(-1440, n.getMaxBuildHeight() - 30, -500);
        Set<Long> forces = new HashSet<>();
        // Covers the 3×3 chunks around the anchor's chunk. With an arithmetic shift, -1440>>4 is
        // -90 and -500>>4 is -32, so chunks x -91..-89 and z -33..-31 are forced, which covers the
        // arena's x -1444..-1432 and z -504..-496.
        for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++) {
            int x = (b.getX() >> 4) + cx, z = (b.getZ() >> 4) + cz;
            // setChunkForced returns true only when the forced state actually changed. Chunks that
            // were already forced are therefore not recorded, and the cleanup leaves them forced.
            if (n.setChunkForced(x, z, true)) forces.add(ChunkPos.asLong(x, z));
        }
        try {
            // --- terrain : un plancher de givrine, quatre blocs d'air au-dessus --
            for (int x = -4; x <= 8; x++) for (int z = -4; z <= 4; z++) {
                // Flag 2 sends the change to clients without neighbour block updates. This lays a
                // givrine floor one block below the anchor and clears four layers of air above it.
                n.setBlock(b.offset(x, -1, z), Strate8.GIVRINE.get().defaultBlockState(), 2);
                for (int y = 0; y < 4; y++)
                    n.setBlock(b.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
            }
            // deux parois de z=-1 a z=1 : glace tassee a x=8, givrine a x=-2
            for (int y = 0; y < 3; y++) for (int z = -1; z <= 1; z++) {
                // Three-block-high, three-wide walls: packed ice at x+8 gives the cold source, and
                // givrine at x-2 gives an opaque barrier used by the line-of-sight check.
                n.setBlock(b.offset(8, y, z), Blocks.PACKED_ICE.defaultBlockState(), 2);
                n.setBlock(b.offset(-2, y, z), Strate8.GIVRINE.get().defaultBlockState(), 2);
            }

            // --- deux hirondelles entre les parois ------------------------------
            HirondelleGlace h = FauneS8.HIRONDELLE.get().create(n);
            // h stands at block offset (2,1,0) and h2 at (4,1,0), both between the two walls and
            // at block centres.
            h.moveTo(b.getX() + 2.5, b.getY() + 1.5, b.getZ() + 0.5, 0f, 0f);
            n.addFreshEntity(h);
            CREES.add(h);
            HirondelleGlace h2 = FauneS8.HIRONDELLE.get().create(n);
            h2.moveTo(b.getX() + 4.5, b.getY() + 1.5, b.getZ() + 0.5, 0f, 0f);
            n.addFreshEntity(h2);
            CREES.add(h2);

            // --- le test minimal : quatre PV, ambiante, elle vole -------------
            CommandesAtelier.verif(h.getMaxHealth() == 4f
                            && FauneS8.HIRONDELLE.get().getCategory() == MobCategory.AMBIENT
                            && h.isNoGravity(),
                    "hirondelle de glace : 4 PV, ambiante, vole");
            // The level here is stratum 1 or the overworld, so a natural spawn two blocks above
            // the anchor must be refused.
            CommandesAtelier.verif(!HirondelleGlace.peutApparaitre(FauneS8.HIRONDELLE.get(), n,
                            MobSpawnType.NATURAL, b.above(2), n.random),
                    "hirondelle de glace : apparition naturelle seulement en strate 8");
            TagKey<EntityType<?>> t = TagKey.create(Registries.ENTITY_TYPE,
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
            // Passes only if the type carries the fentetia_hole:implantable tag and its default
            // loot table resolves to something other than LootTable.EMPTY.
            CommandesAtelier.verif(FauneS8.HIRONDELLE.get().is(t)
                            && s.reloadableRegistries().getLootTable(
                            FauneS8.HIRONDELLE.get().getDefaultLootTable()) != LootTable.EMPTY,
                    "hirondelle de glace : implantable, butin");

            // --- le froid : positif pres de la glace, nul loin --------------
            CommandesAtelier.verif(HirondelleGlace.froid(n, b.offset(7, 1, 0)) > 0
                            && HirondelleGlace.froid(n, b.offset(3, 1, 0)) == 0,
                    "hirondelle de glace : sent l'air froid pres de la glace");

            // --- entre deux cibles, elle prend la plus froide ---------------
            Vec3 depuis = new Vec3(b.getX() + 2.5, b.getY() + 1.5, b.getZ() + 0.5);
            // Target points: chaud is at offset (0,1,2), away from the ice; froid is at (6,1,0),
            // two blocks from the packed-ice wall; cache is at (-3,1,0), behind the givrine wall
            // at x-2 as seen from depuis at (2,1,0).
            Vec3 chaud = new Vec3(b.getX() + 0.5, b.getY() + 1.5, b.getZ() + 2.5);
            Vec3 froid = new Vec3(b.getX() + 6.5, b.getY() + 1.5, b.getZ() + 0.5);
            Vec3 cache = new Vec3(b.getX() - 2.5, b.getY() + 1.5, b.getZ() + 0.5);
            // plusFroid must return the froid instance itself out of the two candidates, and must
            // return null when the only candidate is hidden by the wall.
            CommandesAtelier.verif(froid.equals(HirondelleGlace.plusFroid(n, depuis, List.of(chaud, froid))),
                    "hirondelle de glace : suit l'air froid");
            // une cible derriere la paroi de givrine n'est pas visee
            CommandesAtelier.verif(HirondelleGlace.plusFroid(n, depuis, List.of(cache)) == null,
                    "hirondelle de glace : ne vise pas a travers les parois");

            // --- le regroupement : vers le centre des autres, elle-meme --------
            // exclue. Seule, il n'y a rien vers quoi aller. ------------------
            CommandesAtelier.verif(h2.position().equals(HirondelleGlace.centre(h, List.of(h, h2)))
                            && HirondelleGlace.centre(h, List.of(h)) == null,
                    "hirondelle de glace : vole vers le centre de la bande");

            // virages is read as a static field. It is snapshotted here so the check after virer
            // can require exactly one increment.
            int v0 = HirondelleGlace.virages;

            // --- elle choisit ou filer ---------------------------------------
            h.virer();
            CommandesAtelier.verif(h.but() != null && HirondelleGlace.virages == v0 + 1,
                    "hirondelle de glace : choisit ou filer");

            // --- et elle file : plus de 0,5 bloc parcouru en 40 ticks --------
            Vec3 p0 = h.position();
            // ecart keeps the largest squared distance from the start seen over 40 ticks. The
            // threshold 0.25 is 0.5 blocks squared.
            double ecart = 0;
            for (int i = 0; i < 40; i++) {
                h.tick();
                ecart = Math.max(ecart, h.position().distanceToSqr(p0));
            }
            // isAlive is also checked, so a swallow that dies or is removed while flying fails the
            // test even if it moved.
            CommandesAtelier.verif(h.isAlive() && ecart > 0.25,
                    "hirondelle de glace : file vite");
        } finally {
            // Runs even when a check throws: it unforces only the recorded chunks, then discards
            // and forgets the spawned swallows.
            for (long l : forces)
                n.setChunkForced(ChunkPos.getX(l), ChunkPos.getZ(l), false);
            CREES.forEach(Entity::discard);
            CREES.clear();
        }
    }
}

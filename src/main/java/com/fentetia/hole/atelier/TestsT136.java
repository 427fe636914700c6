/*
 * Runs an in-game test suite for the squamegivre creature, building small rooms of stone, air and
 * packed ice and checking spawning, ceiling ambush, drops, climbing back, fleeing, behaviour
 * around a giant mushroom and an oak, and its items. lancer forces the chunks, calls each scenario
 * at a spot 32 blocks further along z, then always releases the chunks, discards every spawned
 * entity and drops the fake players. Scenarios share the static list CREES and the creature's
 * static counters, so each check reads a counter before acting and compares it afterwards rather
 * than testing an absolute value.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.Squamegivre;
import com.fentetia.hole.strate.Strates;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Essais du squamegivre : apparition, affût, chutes, remontée, fuite,
 *  chapeau de champignon, arbre et objets. */
final class TestsT136 {

    private TestsT136() {}

    /** Les bêtes créées, retirées à la fin des essais. */
    private static final List<Entity> CREES = new java.util.ArrayList<>();

    /**
     * Inner height of the rooms built by salle: with H = 6 the air runs from b.y to b.y+5 and the
     * ice ceiling sits at b.y+6.
     */
    private static final int H = 6;

    /**
     * Entry point; it uses STRATE_1 when the server has that level and falls back to the overworld
     * otherwise.
     */
    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(Strates.STRATE_1);
        if (n == null) n = s.overworld();
        // Thirty blocks under the build limit leaves space for chapeau and arbre, which clear air
        // up to b.y+27.
        BlockPos b = new BlockPos(-700, n.getMaxBuildHeight() - 30, -500);

        // Les chunks des salles sont forcés le temps des essais, puis relâchés.
        Set<Long> forces = new HashSet<>();
        // The grid spans chunk offsets -2..2 in x and -2..18 in z, 5 × 21 = 105 chunks. With b.z =
        // -500 the base chunk is -32 and the last room reaches z = -500 + 256 + 7 = -237, chunk
        // -15, inside the range.
        for (int cx = -2; cx <= 2; cx++)
            for (int cz = -2; cz <= 18; cz++) {
                int x = (b.getX() >> 4) + cx;
                int z = (b.getZ() >> 4) + cz;
                // Only chunks whose call reports a change are recorded, so a chunk that was
                // already forced before the tests is not released afterwards.
                if (n.setChunkForced(x, z, true)) forces.add(net.minecraft.world.level.ChunkPos.asLong(x, z));
            }
        // The finally block runs whether the scenarios complete or an exception escapes, so the
        // world is cleaned up either way.
        try {
            apparition(n, b);
            // Rooms are 32 blocks apart along z and at most 15 blocks wide, so no two scenarios
            // overlap.
            affut(n, b.offset(0, 0, 32));
            chutes(n, b.offset(0, 0, 64));
            remontee(n, b.offset(0, 0, 96));
            fuite(n, b.offset(0, 0, 128));
            // Chapeau de champignon et arbre, sans puis avec plafond de glace.
            chapeau(n, b.offset(0, 0, 160), false);
            chapeau(n, b.offset(0, 0, 192), true);
            arbre(n, b.offset(0, 0, 224), false);
            arbre(n, b.offset(0, 0, 256), true);
            // Reuses the affut spot; only a fake player is placed there, no blocks are built.
            objets(n, b.offset(0, 0, 32));
        } finally {
            // Unforces exactly the chunks recorded above, decoding each long back into its x and
            // z.
            for (Long l : forces) n.setChunkForced(net.minecraft.world.level.ChunkPos.getX(l), net.minecraft.world.level.ChunkPos.getZ(l), false);
            CREES.forEach(Entity::discard);
            CREES.clear();
            // The name prefix matches the one cible gives every fake player, so only those are
            // taken out of S7.CIBLES_ESSAI.
            S7.CIBLES_ESSAI.removeIf(p -> p.getGameProfile().getName().startsWith("[Squame"));
        }
    }

    /** Une salle tout en air, le sol en pierre et le plafond en glace. */
    private static void salle(ServerLevel n, BlockPos b, int r) {
        // Builds a (2r+1) square, 13 × 13 for r = 6, centred on b; flag 2 sends the change to
        // clients without triggering neighbour updates.
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                // Called before any setBlock so the column's chunk is loaded before it is written.
                n.getChunk(b.offset(x, 0, z)); // charge le chunk
                n.setBlock(b.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y < H; y++)
                    n.setBlock(b.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                n.setBlock(b.offset(x, H, z), Blocks.PACKED_ICE.defaultBlockState(), 2);
            }
    }

    /**
     * Spawns a creature centred on the block at p with yaw -90 and records it in CREES for removal
     * in lancer.
     */
    private static Squamegivre bete(ServerLevel n, BlockPos p) {
        Squamegivre s = FauneS8.SQUAMEGIVRE.get().create(n);
        s.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, -90, 0);
        n.addFreshEntity(s);
        CREES.add(s);
        return s;
    }

    /** Pendu sous le plafond. */
    private static Squamegivre pendu(ServerLevel n, BlockPos p) {
        Squamegivre s = bete(n, p);
        s.pendre();
        return s;
    }

    /**
     * Returns a fake player for the given id, reset to full health, no effects, no freeze, no
     * motion and bare feet. The UUID comes from the bytes of "squame" + id, so the same id always
     * yields the same profile, and the reset keeps state from an earlier check from leaking into
     * the next one.
     */
    private static net.neoforged.neoforge.common.util.FakePlayer cible(ServerLevel n, String id, BlockPos p) {
        var f = net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                new com.mojang.authlib.GameProfile(UUID.nameUUIDFromBytes(("squame" + id).getBytes()), "[Squame" + id + "]"));
        f.setPos(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
        f.setDeltaMovement(Vec3.ZERO);
        f.setHealth(f.getMaxHealth());
        f.removeAllEffects();
        f.setTicksFrozen(0);
        f.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY); // sans bottes
        S7.CIBLES_ESSAI.add(f);
        return f;
    }

    private static void apparition(ServerLevel n, BlockPos b) {
        salle(n, b, 3);
        Squamegivre s = bete(n, b);
        // Expects 34 max health and at least 8 armour on a freshly spawned creature.
        verif(s.isAlive() && s.getMaxHealth() == 34 && s.getArmorValue() >= 8,
                "squamegivre : 34 PV, armure 8");
        // At this spot a natural spawn must be refused while a spawn-egg spawn must be accepted.
        verif(!Squamegivre.peutApparaitre(FauneS8.SQUAMEGIVRE.get(), n, MobSpawnType.NATURAL, b, n.random)
                        && Squamegivre.peutApparaitre(FauneS8.SQUAMEGIVRE.get(), n, MobSpawnType.SPAWN_EGG, b, n.random),
                "squamegivre : apparition naturelle seulement en strate 8, oeuf partout");
        net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> t =
                net.minecraft.tags.TagKey.create(Registries.ENTITY_TYPE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
        verif(FauneS8.SQUAMEGIVRE.get().is(t),
                "squamegivre : implantable (griffe de plafond)");
        // The loot table lookup must return something other than LootTable.EMPTY.
        verif(n.getServer().reloadableRegistries()
                        .getLootTable(FauneS8.SQUAMEGIVRE.get().getDefaultLootTable()) != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "squamegivre : table de butin presente");
        s.discard();
    }

    private static void affut(ServerLevel n, BlockPos b) {
        salle(n, b, 6);
        Squamegivre s = pendu(n, b);
        // After pendre the creature must be attached, braced upward, in state 1, with the top of
        // its hitbox within 0.05 of the ceiling at b.y + H.
        verif(s.accroche() && s.appui() == Direction.UP && s.etat() == 1
                        && Math.abs(s.getY() + s.getBbHeight() - (b.getY() + H)) < 0.05,
                "affut : pendu sous le plafond (y=" + s.getY() + ")");

        // Trente tics : le camouflage prend, sans jamais aller jusqu'à
        // l'invisibilité totale.
        for (int i = 0; i <= 30; i++) s.essaiTic();
        // Five blocks east, this player is next to the creature but not below it.
        var loin = cible(n, "l", b.offset(5, 0, 0));
        verif(s.camoufle() && !s.isInvisibleTo(loin),
                "affut : camoufle (translucide, jamais tout a fait invisible)");

        // Un joueur à cinq blocs de côté ne le réveille pas.
        verif(s.proieDessous() == null,
                "affut : un joueur a 5 blocs de cote ne le declenche pas");

        // Moving the first player 20 blocks away leaves f, one block east, as the only candidate
        // below.
        loin.setPos(b.getX() + 20.5, b.getY(), b.getZ() + 0.5);
        var f = cible(n, "a", b.offset(1, 0, 0));
        verif(s.proieDessous() == f, "affut : repere le joueur qui passe dessous");
        // A single tick after detecting prey must switch to state 2 and drop the camouflage.
        s.essaiTic();
        verif(s.etat() == 2 && !s.camoufle(),
                "alerte : la glace craque, il redevient visible (12 tics pour s'ecarter)");
        // Thirteen more ticks (i from 0 to 12) must bring state 3: detached, falling, and drifting
        // in +x toward f.
        for (int i = 0; i <= 12; i++) s.essaiTic();
        verif(s.etat() == 3 && !s.accroche()
                        && s.getDeltaMovement().y < 0 && s.getDeltaMovement().x > 0,
                "alerte : puis il se lache, en derive vers sa proie (" + s.getDeltaMovement() + ")");
    }

    private static void chutes(ServerLevel n, BlockPos b) {
        salle(n, b, 6);

        // L'impact : lenteur et gel sur la proie.
        Squamegivre s = pendu(n, b);
        var f = cible(n, "c", b);
        // The creature is alerted and released onto f, then the hit is applied directly instead of
        // waiting for it to land.
        s.alerter(f);
        s.lacher(f);
        // The counters are static and shared by every creature, so each check compares against the
        // value read just before.
        int c0 = Squamegivre.chutesReussies;
        s.frapperChute(f);
        verif(Squamegivre.chutesReussies > c0
                        && f.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && f.getTicksFrozen() > 0,
                "chute : impact sur la proie, lenteur et gel");

        s.atterrir();
        verif(s.etat() == 0,
                "chute : apres l'impact il se bat au sol");

        // Au sol : griffes gelantes sur un zombie.
        Zombie z = EntityType.ZOMBIE.create(n);
        // The zombie stands one block east of the room centre, within reach of the creature after
        // it lands.
        z.moveTo(b.getX() + 1.5, b.getY(), b.getZ() + 0.5, 0, 0);
        n.addFreshEntity(z);
        CREES.add(z);
        int g0 = Squamegivre.griffes;
        s.doHurtTarget(z);
        verif(Squamegivre.griffes > g0 && z.getHealth() < z.getMaxHealth() && z.getTicksFrozen() > 0,
                "sol : griffes gelantes au corps a corps");
        s.discard();

        // La chute ratée : il atterrit mal.
        Squamegivre r = pendu(n, b.offset(3, 0, 3));
        int r0 = Squamegivre.chutesRatees;
        // Released with no prey, landing must count as a failed drop and leave state 5.
        r.lacher(null);
        r.atterrir();
        verif(Squamegivre.chutesRatees > r0 && r.etat() == 5,
                "chute ratee : il atterrit mal, sonne");
        r.discard();

        // L'abattu : un coup au plafond le décroche.
        Squamegivre a = pendu(n, b.offset(-3, 0, -3));
        int a0 = Squamegivre.abattus;
        // A 1-point generic hit on a hanging creature must detach it into state 3 and count it as
        // knocked down.
        a.hurt(n.damageSources().generic(), 1f);
        verif(Squamegivre.abattus > a0 && !a.accroche() && a.etat() == 3,
                "abattu : un coup au plafond le decroche");
        a.atterrir();
        verif(a.etat() == 5,
                "abattu : il reste sonne au sol (50 tics)");

        // Il retombe sur ses pattes, sans dégâts de chute.
        verif(!a.causeFallDamage(12f, 1f, n.damageSources().fall()),
                "chute : retombe sur ses pattes (pas de degats)");
    }

    /** Un champignon géant, avec ou sans plafond de glace et paroi de pierre. */
    private static void chapeau(ServerLevel n, BlockPos b, boolean plafond) {
        // r is the half-width of the cleared area and hc the height of the optional ice ceiling;
        // 28 cleared layers leave room above the cap even without a ceiling.
        final int r = 7, hc = 12;
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                n.getChunk(b.offset(x, 0, z));
                n.setBlock(b.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y < 28; y++)
                    n.setBlock(b.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                if (plafond)
                    n.setBlock(b.offset(x, hc, z), Blocks.PACKED_ICE.defaultBlockState(), 2);
            }
        // Pied et chapeau du champignon.
        int cx = b.getX(), cy = b.getY(), cz = b.getZ();
        // Stem from cy to cy+3 and a 3 × 3 cap at cy+4, so the creature spawned at cy+5 stands on
        // the cap.
        for (int y = 0; y < 4; y++) n.setBlock(new BlockPos(cx, cy + y, cz), Blocks.MUSHROOM_STEM.defaultBlockState(), 2);
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                n.setBlock(new BlockPos(cx + x, cy + 4, cz + z), Blocks.BROWN_MUSHROOM_BLOCK.defaultBlockState(), 2);
        // The stone wall fills column cx+5 from the floor to just under the ice, across the whole
        // width in z.
        if (plafond)
            for (int y = 0; y < hc; y++)
                for (int z = -r; z <= r; z++)
                    n.setBlock(new BlockPos(cx + 5, cy + y, cz + z), Blocks.STONE.defaultBlockState(), 2);

        Squamegivre s = bete(n, b.offset(0, 5, 0));
        // Attaching with DOWN puts it standing on the cap before it is told to climb back up.
        s.accrocherIci(s.blockPosition(), Direction.DOWN);
        int a0 = Squamegivre.remonteesAbandonnees;
        s.remonter();
        if (!plafond) {
            // With no ceiling it must give up at once: state 0, one more abandoned climb, and a
            // positive cooldown.
            verif(s.etat() == 0 && Squamegivre.remonteesAbandonnees == a0 + 1
                            && s.rechargeRemonte() > 0,
                    "chapeau sans plafond : il renonce a remonter (etat " + s.etat() + ")");
            boolean boucle = false;
            // Over 600 ticks the state must never return to 4, meaning it does not keep retrying
            // the climb.
            for (int i = 0; i < 600; i++) { s.essaiTic(); boucle |= s.etat() == 4; }
            verif(!boucle && s.etat() == 0,
                    "chapeau sans plafond : reste au sol, ne tourne plus en rond");
            return;
        }

        // Sous le plafond : il vise le pied de la paroi, en dessous du chapeau.
        BlockPos p = s.piedRemonte();
        // The target must be the air column beside the wall (cx+4) and below the cap top at cy+5,
        // so it has to climb down off the mushroom first.
        verif(s.etat() == 4 && p != null
                        && p.getX() == cx + 4 && p.getY() < cy + 5,
                "chapeau sous plafond : vise le pied de la paroi, plus bas que le chapeau (" + p + ")");
        // Ticks until it leaves state 4, with an 800-tick cap so the loop cannot run forever.
        for (int i = 0; i < 800 && s.etat() == 4; i++) s.essaiTic();
        verif(s.etat() == 1 && s.appui() == Direction.UP,
                "chapeau sous plafond : descend, gravit la paroi et se repend (etat " + s.etat()
                        + ", " + s.blockPosition() + ")");
    }

    /** Un chêne, avec ou sans voûte de glace et paroi de pierre. */
    private static void arbre(ServerLevel n, BlockPos b, boolean plafond) {
        final int r = 7, hc = 12;
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                n.getChunk(b.offset(x, 0, z));
                n.setBlock(b.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y < 28; y++)
                    n.setBlock(b.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                if (plafond)
                    n.setBlock(b.offset(x, hc, z), Blocks.PACKED_ICE.defaultBlockState(), 2);
            }
        // Un chêne : feuillage persistant et tronc.
        int cx = b.getX(), cy = b.getY(), cz = b.getZ();
        // PERSISTENT stops the leaves from decaying during the ticks that follow.
        var f = Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);
        // Canopy of 5 × 5 leaves on layers cy+4 to cy+6 and 3 × 3 on cy+7, with the trunk from cy
        // to cy+6.
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                for (int y = 4; y <= 6; y++) n.setBlock(new BlockPos(cx + x, cy + y, cz + z), f, 2);
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) n.setBlock(new BlockPos(cx + x, cy + 7, cz + z), f, 2);
        for (int y = 0; y < 7; y++) n.setBlock(new BlockPos(cx, cy + y, cz), Blocks.OAK_LOG.defaultBlockState(), 2);
        if (plafond)
            for (int y = 0; y < hc; y++)
                for (int z = -r; z <= r; z++)
                    n.setBlock(new BlockPos(cx + 5, cy + y, cz + z), Blocks.STONE.defaultBlockState(), 2);

        // At cy+8 it stands just above the top leaves at cy+7.
        Squamegivre s = bete(n, b.offset(0, 8, 0)); // à la crête du feuillage
        s.accrocherIci(s.blockPosition(), Direction.DOWN);

        // Les feuilles ne sont pas la glace : ni le dessous des feuilles ni le tronc
        // ne servent de voûte ou de paroi.
        verif(!Squamegivre.appuiVoute(n, b.offset(2, 3, 2), Direction.UP)
                        && !Squamegivre.appuiVoute(n, b.offset(1, 0, 0), Direction.WEST),
                "arbre : ni le dessous des feuilles ni le tronc ne servent de voute ou de paroi");

        int a0 = Squamegivre.remonteesAbandonnees;
        s.remonter();
        if (!plafond) {
            // With no ceiling, giving up must also leave no climb target set.
            verif(s.etat() == 0 && Squamegivre.remonteesAbandonnees == a0 + 1
                            && s.piedRemonte() == null,
                    "arbre sans voute : il renonce a remonter, ne vise pas le dessous de la canopee (etat "
                            + s.etat() + ")");
            boolean boucle = false;
            for (int i = 0; i < 600; i++) { s.essaiTic(); boucle |= s.etat() == 4; }
            verif(!boucle && s.etat() == 0,
                    "arbre sans voute : reste au sol, ne tourne plus en rond");
            return;
        }
        BlockPos p = s.piedRemonte();
        // The target must be at the stone wall's column cx+4 and below cy+8, not on the trunk.
        verif(s.etat() == 4 && p != null
                        && p.getX() == cx + 4 && p.getY() < cy + 8,
                "arbre sous voute : vise le pied de la paroi de pierre, pas le tronc (" + p + ")");
        // Cap of 900 ticks, a little above chapeau's, since the climb starts higher up.
        for (int i = 0; i < 900 && s.etat() == 4; i++) s.essaiTic();
        // Pendu aux feuilles, il serait trop bas.
        verif(s.etat() == 1 && s.appui() == Direction.UP
                        && s.blockPosition().getY() >= cy + hc - 2,
                "arbre sous voute : descend de l'arbre et se pend a la glace, pas aux feuilles (etat "
                        + s.etat() + ", " + s.blockPosition() + ")");
    }

    private static void remontee(ServerLevel n, BlockPos b) {
        salle(n, b, 6);
        // Un mur de pierre à l'est, jusqu'au plafond.
        for (int y = 0; y < H; y++)
            for (int z = -6; z <= 6; z++)
                n.setBlock(b.offset(3, y, z), Blocks.STONE.defaultBlockState(), 2);

        Squamegivre s = bete(n, b);
        s.accrocherIci(s.blockPosition(), Direction.DOWN);
        s.remonter(); // sans proie
        verif(s.etat() == 4,
                "remontee : sans proie il repart vers le plafond");

        boolean paroi = false;
        // Records whether, on any tick, it was attached with the wall to its east, which shows it
        // climbed the wall rather than reaching the ceiling some other way.
        for (int i = 0; i < 400 && s.etat() == 4; i++) {
            s.essaiTic();
            paroi |= s.accroche() && s.appui() == Direction.EAST;
        }
        verif(paroi, "remontee : il escalade la paroi");
        verif(s.etat() == 1 && s.appui() == Direction.UP,
                "remontee : de nouveau pendu au plafond (etat " + s.etat()
                        + ", appui " + s.appui() + ")");
    }

    private static void fuite(ServerLevel n, BlockPos b) {
        salle(n, b, 6);
        // The wall at x-3 gives it a surface to climb back to the ceiling.
        for (int y = 0; y < H; y++)
            for (int z = -6; z <= 6; z++)
                n.setBlock(b.offset(-3, y, z), Blocks.STONE.defaultBlockState(), 2);
        Squamegivre s = bete(n, b);
        s.accrocherIci(s.blockPosition(), Direction.DOWN);
        var f = cible(n, "f", b.offset(1, 0, 4));
        s.setTarget(f);
        // Ten health out of 34; one tick later the check expects state 4 with the target cleared.
        s.setHealth(10f); // gravement blessé
        s.essaiTic();
        verif(s.etat() == 4 && s.getTarget() == null,
                "fuite : trop blesse, il remonte se refaire");
    }

    private static void objets(ServerLevel n, BlockPos b) {
        verif(new ItemStack(FauneS8.BOTTES_SQUAMEGIVRE.get()).is(net.minecraft.tags.ItemTags.FREEZE_IMMUNE_WEARABLES)
                        && new ItemStack(FauneS8.CASQUE_SQUAMEGIVRE.get()).is(net.minecraft.tags.ItemTags.FREEZE_IMMUNE_WEARABLES),
                "ecailles de squamegivre : protegent du gel");
        // Reads the cooked meat's food properties with no entity; the check expects nutrition 7
        // and at least one effect.
        var fp = new ItemStack(FauneS8.VIANDE_SQUAMEGIVRE_CUITE.get()).getFoodProperties(null);
        verif(fp != null && fp.nutrition() == 7 && !fp.effects().isEmpty(),
                "filet de squamegivre : 7 de faim + chute lente");

        // Les bottes amortissent les chutes de moitié.
        var f = cible(n, "b", b);
        // Damage multiplier read with bare feet; the check expects 1 without boots and 0.5 once
        // the boots are worn.
        float sans = Squamegivre.amorti(f);
        f.setItemSlot(EquipmentSlot.FEET, new ItemStack(FauneS8.BOTTES_SQUAMEGIVRE.get()));
        verif(sans == 1f && Squamegivre.amorti(f) == 0.5f,
                "bottes a griffes : chutes moitie moins douloureuses");
        // Takes the boots off again so this fake player is left barefoot.
        f.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
    }
}

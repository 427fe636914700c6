/*
 * Runs a delayed in-game test of stratum-5 fauna from a command. lancer wraps tester, which forces
 * chunks around the first altar site, resets the egg there, and queues two checks. A small
 * scheduler (plus and suivre) runs those checks on later STRATE_5 level ticks. The checks share
 * the captured err and info lists and send one report at the end through dire. The helpers socle,
 * bain, doubles, retenue and regen each build a setup or return a one-line report string. Forced
 * chunks are released at the end of the second check, or by libere if a check throws.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.ile.RegenNuage;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.RegistreOeufs;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate5.AutelsStrate5;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate5.TerrainStrate5;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Test de la faune S5 : coeur, oeufs et autels. */
public final class TestFauneS5 {

    private TestFauneS5() {
    }

    /**
     * Writes the message to the mod log and sends it to the command source; the false argument
     * means it is not broadcast to other operators.
     */
    static void dire(CommandSourceStack src, String message) {
        HoleMod.LOGGER.info(message);
        src.sendSuccess(() -> Component.literal(message), false);
    }

    // --- planificateur ---
    private record Tache(long quand, BooleanSupplier check) {
    }

    /**
     * Pending checks, each with the absolute STRATE_5 game time at which it becomes due; static,
     * so tasks from every run share this list.
     */
    private static final List<Tache> TACHES = new ArrayList<>();
    /**
     * Set on the first call to plus and never reset, so suivre is registered on the event bus only
     * once for the process.
     */
    private static boolean branche;

    /**
     * The due time is the level's current game time plus dans: at game time 1000 with dans 40, the
     * task runs on the first STRATE_5 tick where the time is 1040 or more.
     */
    static void plus(ServerLevel niv, int dans, BooleanSupplier check) {
        TACHES.add(new Tache(niv.getGameTime() + dans, check));
        if (!branche) {
            branche = true;
            NeoForge.EVENT_BUS.addListener(TestFauneS5::suivre);
        }
    }

    /**
     * Runs after every level tick but acts only for the STRATE_5 server level, so due times are
     * compared against that level's clock. Due tasks are removed before they run, so each runs at
     * most once; its boolean result is ignored.
     */
    private static void suivre(LevelTickEvent.Post ev) {
        if (!(ev.getLevel() instanceof ServerLevel niv) || niv.dimension() != Strates.STRATE_5) {
            return;
        }
        // Due tasks are collected first and run after the loop because a check may call plus, and
        // adding to TACHES while iterating it would throw ConcurrentModificationException.
        List<Tache> prets = new ArrayList<>();
        Iterator<Tache> it = TACHES.iterator();
        while (it.hasNext()) {
            Tache t = it.next();
            if (niv.getGameTime() >= t.quand()) {
                it.remove();
                prets.add(t);
            }
        }
        for (Tache t : prets) {
            try {
                t.check().getAsBoolean();
            } catch (Throwable err) {
                HoleMod.LOGGER.error("[Hole] strate 5 faune suivi", err);
            }
        }
    }

    /**
     * Turns the block range centre ± marge into chunk coordinates with >> 4, which floors
     * correctly for negative values. Example: x 100 with marge 32 covers blocks 68..132, so chunks
     * 4..8; 5×5 = 25 chunks are set or cleared.
     */
    static void forcer(ServerLevel niv, BlockPos c, int marge, boolean forcer) {
        for (int x = (c.getX() - marge) >> 4; x <= (c.getX() + marge) >> 4; x++) {
            for (int z = (c.getZ() - marge) >> 4; z <= (c.getZ() + marge) >> 4; z++) {
                niv.setChunkForced(x, z, forcer);
            }
        }
    }

    /**
     * Wraps a check so that an unchecked exception or error releases the 32-block forced area
     * around autel before it is rethrown. On the normal path, release is left to the check itself.
     * The margin must match the one used in tester.
     */
    private static BooleanSupplier libere(ServerLevel niv, BlockPos autel, BooleanSupplier check) {
        return () -> {
            try {
                return check.getAsBoolean();
            } catch (RuntimeException | Error err) {
                forcer(niv, autel, 32, false);
                throw err;
            }
        };
    }

    /**
     * Searches a 49-block cube: the one-block box at centre grown by 24 on every side.
     */
    private static List<Coeur> coeurs(ServerLevel niv, BlockPos centre) {
        return niv.getEntitiesOfClass(Coeur.class, new AABB(centre).inflate(24));
    }

    /** Le nuage doit couvrir toutes les dimensions, de l'overworld jusqu'a la
     *  derniere strate en dessous. */
    static String regen(MinecraftServer serveur) {
        // Follows the chain from the overworld down through Strates.dessous until it returns null.
        // The loop also stops at a key with no loaded level. Because the break comes before the
        // loop update, dessous is only ever given a non-null level. The result is OK only if every
        // visited dimension is covered.
        StringBuilder sb = new StringBuilder("regen nuage :");
        boolean ok = true;
        for (ResourceKey<Level> dimension = Level.OVERWORLD; dimension != null;
             dimension = Strates.dessous(serveur.getLevel(dimension))) {
            ServerLevel niveau = serveur.getLevel(dimension);
            if (niveau == null) {
                break;
            }
            boolean couvert = RegenNuage.couvert(niveau);
            ok &= couvert;
            sb.append(' ').append(dimension.location().getPath())
                    .append('=').append(couvert);
        }
        return sb.append(ok ? " OK" : " ECHEC").toString();
    }

    /** Le socle de l'autel (oeuf et noeud) est protege et resiste a une
     *  explosion ; le bloc deux crans plus bas ne l'est pas. */
    static String socle(ServerLevel niv, BlockPos centre) {
        // Both the egg block and the node below it must count as protected, and the block two
        // below must not. The TNT-style explosion of power 4 is then centred on the block above
        // the egg, on the real altar.
        boolean prot = Coeur.socle(niv, centre) && Coeur.socle(niv, centre.below())
                && !Coeur.socle(niv, centre.below(2));
        niv.explode(null, centre.getX() + 0.5, centre.getY() + 1.5, centre.getZ() + 0.5,
                4.0F, Level.ExplosionInteraction.TNT);
        // The socle survives only if the desire egg is still at centre and the node is still
        // directly below it.
        boolean boum = niv.getBlockState(centre).is(OeufsDesir.BLOC_5.get())
                && niv.getBlockState(centre.below()).is(Strate5.NOEUD.get());
        return "socle garde : protege=" + prot + " explosion=" + (boum ? "intact" : "CASSE")
                + (prot && boum ? " OK" : " ECHEC");
    }

    /** Cuve de verre : bloc de magma, dalle de pierre puis eau bouillante ; un
     *  zombie pose les pieds sur la dalle, le corps dans l'eau. */
    static Zombie bain(ServerLevel niv, BlockPos centre) {
        // Fills a 3×5×3 column with glass up to two blocks above centre and air on the two top
        // layers. The middle column is then overwritten with magma, a bottom slab and boiling
        // water, leaving glass walls around it. Flag 2 only sends changes to clients; the water
        // uses 3 so neighbours are also updated.
        net.minecraft.world.level.block.state.BlockState verre = net.minecraft.world.level
                .block.Blocks.GLASS.defaultBlockState();
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-1, 0, -1), centre.offset(1, 4, 1))) {
            niv.setBlock(pos, pos.getY() > centre.getY() + 2
                    ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()
                    : verre, 2);
        }
        niv.setBlock(centre, net.minecraft.world.level.block.Blocks.MAGMA_BLOCK
                .defaultBlockState(), 2);
        niv.setBlock(centre.above(), net.minecraft.world.level.block.Blocks.STONE_SLAB
                .defaultBlockState(), 2);
        niv.setBlock(centre.above(2), com.fentetia.hole.strate1.eau.EauBouillante.BLOC
                .get().defaultBlockState(), 3);
        // At y + 1.5 the zombie stands on the half-height slab with its body in the water one
        // block higher. Persistence keeps it from despawning before the second check reads its
        // health.
        Zombie zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(niv);
        zombie.moveTo(centre.getX() + 0.5, centre.getY() + 1.5, centre.getZ() + 0.5,
                0, 0);
        zombie.setPersistenceRequired();
        niv.addFreshEntity(zombie);
        return zombie;
    }

    /** Plantes doubles du mod : aux cisailles, la moitie basse donne un objet,
     *  la moitie haute aucun. */
    static String doubles(ServerLevel niv, BlockPos pos) {
        // OK needs at least one plant tested, so a scan that finds no matching block reports
        // ECHEC.
        StringBuilder sb = new StringBuilder("plantes doubles :");
        boolean ok = true;
        int testees = 0;
        ItemStack cisailles = new ItemStack(net.minecraft.world.item.Items.SHEARS);
        // Scans the whole block registry, keeping only double plants in the fentetia_hole namespace.
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation cle = BuiltInRegistries.BLOCK.getKey(block);
            if (!cle.getNamespace().equals("fentetia_hole")
                    || !(block instanceof net.minecraft.world.level.block
                            .DoublePlantBlock)) {
                continue;
            }
            net.minecraft.world.level.block.state.BlockState bas =
                    block.defaultBlockState().setValue(
                    net.minecraft.world.level.block.DoublePlantBlock.HALF,
                    net.minecraft.world.level.block.state.properties
                            .DoubleBlockHalf.LOWER);
            net.minecraft.world.level.block.state.BlockState haut = bas.setValue(
                    net.minecraft.world.level.block.DoublePlantBlock.HALF,
                    net.minecraft.world.level.block.state.properties
                            .DoubleBlockHalf.UPPER);
            // Drops are rolled from the loot tables with shears and no entity or block entity. pos
            // and pos.above only give context; no block is placed.
            int basLoot = compte(Block.getDrops(
                    bas, niv, pos, null, null, cisailles));
            int hautLoot = compte(Block.getDrops(
                    haut, niv, pos.above(), null, null, cisailles));
            boolean correct = (basLoot == 1 && hautLoot == 0);
            ok &= correct;
            testees++;
            sb.append(' ').append(cle.getPath())
                    .append('=').append(basLoot).append('+').append(hautLoot);
        }
        return sb.append(ok && testees > 0 ? " OK" : " ECHEC").toString();
    }

    /**
     * Adds stack counts rather than stacks, so one stack of two items gives 2 and fails the
     * basLoot == 1 test.
     */
    private static int compte(List<ItemStack> drops) {
        int total = 0;
        for (ItemStack stack : drops) {
            total += stack.getCount();
        }
        return total;
    }

    /** La retenue des strates : la S0 et les dimensions strate indiquent si une
     *  strate existe dessous, puis un zombie teste la retenue de la S4. */
    static String retenue(MinecraftServer serveur) {
        // Reports aStrateDessous for S0 and for every dimension whose path starts with "strate".
        // It then checks that a zombie below S4 is held at y = -57.
        StringBuilder sb = new StringBuilder("retenue :");
        for (ServerLevel niveau : serveur.getAllLevels()) {
            if (!Strates.estS0(niveau)
                    && !niveau.dimension().location().getPath().startsWith("strate")) {
                continue;
            }
            sb.append(' ').append(niveau.dimension().location().getPath())
                    .append('=').append(Strates.aStrateDessous(niveau));
        }
        // Un zombie place sous la S4 doit etre retenu a y=-57.
        ServerLevel niveauS4 = Strates.strate4(serveur);
        if (niveauS4 != null) {
            // The zombie is never added to the world; it only carries a position for retenir and
            // is discarded afterwards. Without an S4 level, no hold result is appended.
            Zombie froment = net.minecraft.world.entity.EntityType.ZOMBIE.create(niveauS4);
            froment.moveTo(0.5, -70, 0.5);
            com.fentetia.hole.strate.PassageStrate.retenir(niveauS4, froment);
            // Compares against -57 with a 0.01 tolerance, because the position is a double.
            boolean holdS4 = Math.abs(froment.getY() - -57) < 0.01;
            sb.append(" ; S4 tient a y=").append(froment.getY())
                    .append(holdS4 ? " OK" : " ECHEC");
            froment.discard();
        }
        return sb.toString();
    }

    /**
     * Command entry point. It returns 1 once the checks are queued, or 0 on failure. Only the
     * synchronous setup is covered here; errors inside the delayed checks are logged by suivre.
     */
    public static int lancer(CommandSourceStack src) {
        try {
            return tester(src);
        } catch (Throwable err) {
            HoleMod.LOGGER.error("[Hole] strate 5 faune", err);
            src.sendFailure(Component.literal(
                    "[Hole] strate 5 faune : ERREUR " + err));
            return 0;
        }
    }

    /**
     * Returns as soon as the checks are queued. The full report arrives about 70 ticks later,
     * after 40 ticks and then 30 more.
     */
    private static int tester(CommandSourceStack src) {
        ServerLevel niv = src.getServer().getLevel(Strates.STRATE_5);
        TerrainStrate5 terrain = TerrainStrate5.actuel();
        if (niv == null || terrain == null || AutelsStrate5.sites(terrain).isEmpty()) {
            dire(src, "[Hole] strate 5 faune : ECHEC pas de strate, de terrain ou d'autel");
            return 0;
        }
        // Only the first altar site is tested directly; the others matter only for the respawn
        // search at the end.
        BlockPos autel = AutelsStrate5.sites(terrain).get(0);
        List<String> err = new ArrayList<>();
        List<String> info = new ArrayList<>();
        // Chunks within 32 blocks of the altar stay forced until the end of the second check, 70
        // ticks later, or until a step throws.
        forcer(niv, autel, 32, true);
        try {
            // The altar chunk is loaded before reposerS5 works at that position. If setup throws,
            // the forced chunks are released and the error goes on to lancer.
            niv.getChunk(autel);
            RegistreOeufs.reposerS5(niv, autel);
        } catch (RuntimeException | Error e) {
            forcer(niv, autel, 32, false);
            throw e;
        }

        // 2 s : le coeur est recree sur l'autel, l'oeuf est suivi
        plus(niv, 40, libere(niv, autel, () -> {
            // Existing hearts are discarded first, so maintenir has to create one and exactly one
            // must then be found.
            coeurs(niv, autel).forEach(Coeur::discard);
            if (!FauneS5.maintenir(niv, autel) || coeurs(niv, autel).size() != 1) {
                err.add("coeur non cree sur l'autel " + autel.toShortString());
            }
            // A null result means the altar's egg is not being tracked.
            if (RegistreOeufs.suiviS5(niv, autel, 0) == null) {
                err.add("oeuf de l'autel non suivi");
            }
            // The explosion in socle hits the real altar before the heart is killed, so later
            // checks also see any damage it caused.
            info.add(socle(niv, autel));
            // Bain d'eau bouillante, puis mort du coeur.
            Zombie bain = bain(niv, autel.offset(8, 4, 0));
            // kill rather than discard, so the heart dies; the next check expects the node below
            // the altar to be gone as a result.
            coeurs(niv, autel).forEach(Coeur::kill);

            // 1,5 s de plus : le noeud temoin doit etre parti
            plus(niv, 30, libere(niv, autel, () -> {
                // Thirty ticks after being placed, the zombie must have lost health.
                info.add("eau bouillante (pieds sur dalle, corps dans l'eau) : vie "
                        + bain.getHealth() + "/" + bain.getMaxHealth()
                        + (bain.getHealth() < bain.getMaxHealth() ? " OK" : " ECHEC"));
                bain.discard();
                // The node must be gone after the heart's death.
                if (niv.getBlockState(autel.below()).is(Strate5.NOEUD.get())) {
                    err.add("noeud temoin intact apres la mort du coeur");
                }
                // While the defeated egg is still in place, maintenir must not recreate a heart.
                if (FauneS5.maintenir(niv, autel)) {
                    err.add("coeur recree alors que l'oeuf vaincu est encore la");
                }
                // L'oeuf part vraiment.
                niv.removeBlock(autel, false);
                // Once the egg block is removed, it must no longer be tracked.
                if (RegistreOeufs.suiviS5(niv, autel, 0) != null) {
                    err.add("oeuf retire encore suivi");
                }
                // Rapport des oeufs S5, puis les autres controles.
                String rapportRetenue = RegistreOeufs.testerS5(niv);
                // The RegistreOeufs.testerS5 report is also used below to confirm which altar the
                // egg respawned on.
                info.add(rapportRetenue);
                info.add(retenue(niv.getServer()));
                info.add(regen(niv.getServer()));
                // The tree tests are offset 40 blocks from the altar so their growth does not
                // overlap the altar area.
                info.add(com.fentetia.hole.strate3.flore.ArbresPlaine.testPousse(niv,
                        autel.offset(-40, 30, 0)));
                info.add(com.fentetia.hole.strate2.flore.ArbreFaillier.testPousse(niv,
                        autel.offset(-40, 30, 30)));
                info.add(doubles(niv, autel.offset(0, 12, 0)));
                info.add(Strate5.testCourant(niv));
                info.add(com.fentetia.hole.oeuf.EffetsDesir.testLecteur());
                info.add(com.fentetia.hole.oeuf.EffetsDesir.testVie(
                        niv.getServer().overworld()));
                // Reapparition : l'oeuf revient sur un autel charge, cite dans le rapport.
                BlockPos revenu = null;
                // Checks every site. The last site that is loaded, holds a desire egg and is named
                // in the report wins.
                for (BlockPos site : AutelsStrate5.sites(terrain)) {
                    if (niv.isLoaded(site)
                            && niv.getBlockState(site).is(OeufsDesir.BLOC_5.get())
                            && rapportRetenue.contains(site.toShortString())) {
                        revenu = site;
                    }
                }
                if (revenu == null) {
                    err.add("pas de reapparition sur un autel : " + rapportRetenue);
                } else {
                    // A respawned egg must have its node put back below it.
                    if (!niv.getBlockState(revenu.below()).is(Strate5.NOEUD.get())) {
                        err.add("noeud temoin non remis en " + revenu.toShortString());
                    }
                    // Le coeur n'est verifie que si les entites tiquent a cet endroit
                    if (niv.isPositionEntityTicking(revenu)
                            && coeurs(niv, revenu).size() != 1) {
                        // Reached only when the respawn site ticks entities and does not hold
                        // exactly one heart.
                        err.add("coeur non revenu avec l'oeuf en "
                                + revenu.toShortString());
                    }
                    info.add("oeuf revenu en " + revenu.toShortString()
                            + (revenu.equals(autel) ? " (meme autel)" : "")
                            + ", coeurs " + coeurs(niv, revenu).size());
                }
                // Releases the chunks forced at launch; if a step throws, libere releases them
                // instead.
                forcer(niv, autel, 32, false);
                // One final message: OK if err is empty, otherwise ECHEC with the errors joined by
                // "; ". The info reports are always appended.
                dire(src, "[Hole] strate 5 faune : "
                        + (err.isEmpty() ? "OK" : "ECHEC " + String.join(" ; ", err))
                        + " | coeur : " + String.join(" ; ", info));
                return true;
            }));
            // The returned value is ignored by suivre.
            return true;
        }));
        // Sent immediately; the real result comes from the second check.
        dire(src, "[Hole] strate 5 faune : lance (autel " + autel.toShortString() + ")");
        return 1;
    }
}

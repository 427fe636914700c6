/*
 * Registers four debug commands that act on the level returned by Strates.strate1 and report back
 * through dire. essai creates a Rodeur on the first perch found down a column. It can also add a
 * motionless, high-health, tagged zombie as that Rodeur's target. proie moves every tagged zombie
 * and points nearby Rodeurs at it, stats prints each Rodeur's counters, and nettoyer discards
 * every Rodeur and every tagged entity. Between calls nothing is kept but the entities themselves,
 * and the ETIQUETTE tag is the only link from essai's zombies to the later commands.
 */
package com.fentetia.hole.faune.rodeur;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;

/**
 * Commandes de diagnostic du rôdeur en strate 1 : essai, proie, stats et nettoyage.
 */
public final class CommandesRodeur {
    /**
     * Added to each zombie essai creates; proies and nettoyer find prey by this tag alone, so any
     * entity tagged by other means is also moved or removed.
     */
    private static final String ETIQUETTE = "fentetia_hole_proie_test";
    /**
     * Indexed by r.etat() in stats, so etat must stay within 0..3; the order matches the four
     * ticksEtat columns printed on the same line.
     */
    private static final String[] ETATS = {"perche", "prepare", "bond", "chute"};

    private CommandesRodeur() {
    }

    /**
     * Every subcommand sits under fentetia_hole hole rodeur and needs permission level 2.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // Arguments nest in order, so essai takes x, z and then one word, and proie takes x, y, z;
        // the tree is handed to RacineCommande.enregistrer rather than to d directly.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                .then(Commands.literal("rodeur")
                        .then(Commands.literal("essai")
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .then(Commands.argument("proie", StringArgumentType.word())
                                                        .executes(CommandesRodeur::essai)))))
                        .then(Commands.literal("proie")
                                .then(Commands.argument("x", IntegerArgumentType.integer())
                                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(CommandesRodeur::proie)))))
                        .then(Commands.literal("stats").executes(CommandesRodeur::stats))
                        .then(Commands.literal("nettoyer").executes(CommandesRodeur::nettoyer)))));
    }

    private static void dire(CommandContext<CommandSourceStack> c, String texte) {
        // The false flag keeps the reply off other operators' chat.
        c.getSource().sendSuccess(() -> Component.literal(texte), false);
    }

    /**
     * Pose un rôdeur sur le premier perchoir trouvé en descendant la colonne depuis y = 260.
     * {@code proie=zombie} ajoute un zombie immobile sur un perchoir voisin.
     */
    private static int essai(CommandContext<CommandSourceStack> c) {
        ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            dire(c, "strate 1 absente");
            return 0;
        }
        int x = IntegerArgumentType.getInteger(c, "x");
        int z = IntegerArgumentType.getInteger(c, "z");

        // A null create happens before anything is added to the level, so returning 0 leaves
        // nothing behind.
        Rodeur r = Rodeurs.TYPE.get().create(s1);
        if (r == null) {
            return 0;
        }
        // The creature is placed over the centre of the column before the search, since perchoir
        // is called on this instance.
        r.moveTo(x + 0.5, 260, z + 0.5, 0, 0);
        Rodeur.Perchoir p = null;
        // Walks from y = 260 down to y = 5 inclusive and stops at the first accepted block; a
        // perch at y = 64 takes 197 calls, and a column with none costs 256.
        for (int y = 260; y > 4 && p == null; y--) {
            p = r.perchoir(new BlockPos(x, y, z));
        }
        if (p == null) {
            dire(c, "aucun perchoir en " + x + " " + z);
            return 0;
        }
        // The perch centre replaces the provisional height before finalizeSpawn and
        // addFreshEntity, so the creature enters the level already on its perch; poserSur only
        // runs after it is added.
        r.moveTo(p.centre().x, p.centre().y, p.centre().z, 0, 0);
        r.finalizeSpawn(s1, s1.getCurrentDifficultyAt(p.pos()), MobSpawnType.COMMAND, null);
        r.setPersistenceRequired();
        s1.addFreshEntity(r);
        r.poserSur(p);

        String texte = "rodeur " + r.getId() + " pose en " + p.pos().toShortString()
                + " appui " + p.appui();
        // Any other word for proie, a typo included, creates only the Rodeur.
        if ("zombie".equals(StringArgumentType.getString(c, "proie"))) {
            // Les perchoirs au sol reçoivent une note plus basse que les autres.
            Zombie zb = EntityType.ZOMBIE.create(s1);
            // Each candidate gets a random fraction below 1 from the Rodeur's random source, so
            // ground perches score in 0..1 and others in 10..11, and the two groups never overlap.
            Rodeur.Perchoir q = r.chercher(p.centre(), 10, 16, 200,
                    k -> k.appui() == Direction.DOWN ? r.getRandom().nextDouble()
                            : 10 + r.getRandom().nextDouble(), false, null);
            if (zb != null && q != null) {
                // X and z use the perch centre, but y is the block's own height rather than the
                // centre's.
                zb.moveTo(q.centre().x, q.pos().getY(), q.centre().z, 0, 0);
                zb.setNoAi(true);
                zb.setPersistenceRequired();
                zb.addTag(ETIQUETTE);
                // Max health is raised before setHealth because setHealth clamps to the current
                // maximum; in the other order the zombie would keep its default health.
                zb.getAttribute(Attributes.MAX_HEALTH)
                        .setBaseValue(1000);
                zb.setHealth(1000);
                s1.addFreshEntity(zb);
                r.setTarget(zb);
                // Locale.ROOT keeps a dot as the decimal separator whatever the server locale.
                texte += " ; proie zombie en " + zb.blockPosition().toShortString()
                        + " a " + String.format(Locale.ROOT, "%.1f", zb.distanceTo(r)) + " blocs";
            } else {
                // Reached when either the zombie or the neighbouring perch is missing; the Rodeur
                // stays in the level either way.
                texte += " ; pas de place pour la proie";
            }
        }
        dire(c, texte);
        return 1;
    }

    /** Les zombies-proies de l'essai, par leur étiquette seule. */
    private static List<Zombie> proies(ServerLevel s1) {
        List<Zombie> l = new ArrayList<>();
        // Scans every entity in the level, so the cost grows with the loaded entity count.
        for (Entity e : s1.getAllEntities()) {
            if (e instanceof Zombie z && z.getTags().contains(ETIQUETTE)) {
                l.add(z);
            }
        }
        return l;
    }

    /** Téléporte les proies et les donne pour cible aux rôdeurs à moins de 40 blocs. */
    private static int proie(CommandContext<CommandSourceStack> c) {
        ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            dire(c, "strate 1 absente");
            return 0;
        }
        int n = 0;
        for (Zombie z : proies(s1)) {
            // Arguments are re-read for each zombie, and every tagged zombie lands on the same
            // spot, centred on the block in x and z, with y as given.
            z.teleportTo(IntegerArgumentType.getInteger(c, "x") + 0.5,
                    IntegerArgumentType.getInteger(c, "y"),
                    IntegerArgumentType.getInteger(c, "z") + 0.5);
            n++;
            // Distances are measured after the teleport; a Rodeur within 40 blocks of several prey
            // ends up targeting the last one in list order.
            for (Entity e : s1.getAllEntities()) {
                if (e instanceof Rodeur r && r.distanceTo(z) < 40) {
                    r.setTarget(z);
                }
            }
        }
        dire(c, n + " proie(s) deplacee(s)");
        // The count of prey moved, so 0 when no tagged zombie exists.
        return n;
    }

    private static int stats(CommandContext<CommandSourceStack> c) {
        ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            // A missing level gets the same text as a level with no Rodeur.
            dire(c, "aucun rodeur charge en strate 1");
            return 0;
        }
        int n = 0;
        for (Entity e : s1.getAllEntities()) {
            if (e instanceof Rodeur r) {
                n++;
                LivingEntity cible = r.getTarget();
                // One chat line per Rodeur, with "-" and no suffix when it has no target. A
                // distMin equal to Double.MAX_VALUE prints as -1. The last figure is the mean
                // search time in microseconds: 3 searches totalling 1,500,000 ns give 1,500,000 /
                // 1000 / 3 = 500 us, and with no searches it prints 0 instead of dividing by zero.
                dire(c, String.format(Locale.ROOT,
                        "rodeur %d %s appui=%s pos=(%.1f, %.1f, %.1f) pv=%.0f cible=%s%s "
                                + "| bonds=%d attaques=%d touches=%d chutes=%d agrippes=%d arrivees=%d refus=%d "
                                + "vmax=%.2f distMin=%.1f | ticks perche/prep/bond/chute=%d/%d/%d/%d | recherche %d x %.0f us",
                        r.getId(), ETATS[r.etat()], r.appui(), r.getX(), r.getY(), r.getZ(),
                        r.getHealth(),
                        cible == null ? "-" : cible.getType().toShortString(),
                        cible == null ? "" : String.format(Locale.ROOT, " (%.1f blocs, pv %.0f)",
                                r.distanceTo(cible), cible.getHealth()),
                        r.nBonds, r.nAttaques, r.nTouches, r.nChutes, r.nAgrippes, r.nArrivees, r.nRefus,
                        r.vitesseMax, r.distMin == Double.MAX_VALUE ? -1 : r.distMin,
                        r.ticksEtat[0], r.ticksEtat[1], r.ticksEtat[2], r.ticksEtat[3],
                        r.nRecherches, r.nRecherches == 0 ? 0 : r.nsRecherche / 1000.0 / r.nRecherches));
            }
        }
        // Checked after the loop, so the empty message only appears when no Rodeur line was
        // printed.
        if (n == 0) {
            dire(c, "aucun rodeur charge en strate 1");
        }
        return n;
    }

    private static int nettoyer(CommandContext<CommandSourceStack> c) {
        ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            dire(c, "strate 1 absente");
            return 0;
        }
        int n = 0;
        // Entities are copied into a list first, so the discard calls don't change the sequence
        // being walked.
        for (Entity e : toList(s1)) {
            // Removes every Rodeur in the level, not only those essai created, plus any tagged
            // entity.
            if (e instanceof Rodeur || e.getTags().contains(ETIQUETTE)) {
                e.discard();
                n++;
            }
        }
        dire(c, n + " entite(s) retiree(s)");
        return n;
    }

    private static List<Entity> toList(ServerLevel s1) {
        List<Entity> l = new ArrayList<>();
        s1.getAllEntities().forEach(l::add);
        return l;
    }
}

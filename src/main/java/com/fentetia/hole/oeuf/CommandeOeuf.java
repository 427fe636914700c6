/*
 * Registers operator-only commands under fentetia_hole hole that dry-run a wish text against a
 * tier and report what it would produce, plus one command that lists the island's wish-egg sites.
 * analyser asks a series of interpreters in a fixed order: guard or vigour, then effects,
 * structures, creations and alterations. It stops at the first one that returns a result, and only
 * when none matches does it fall back to AnalyseDesir, which ranks candidates and makes a sample
 * draw. Every report is both sent to the command source and written to the mod log. The shown code
 * writes no blocks; sites only reads blocks in chunks that are already loaded.
 */
package com.fentetia.hole.oeuf;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.ile.IleAbysse;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * {@code /fentetia_hole hole oeuf <texte>} (strate 0) et
 * {@code /fentetia_hole hole oeuf<n> <texte>} (les paliers 1 a 11) :
 * analyse d'essai d'un souhait. Rien n'est cree ni ne s'execute, on ne
 * rapporte que ce qui aurait ete pris — et un tirage d'essai, son risque
 * de devorement compris, est simule.
 */
public final class CommandeOeuf {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private CommandeOeuf() {}

    /**
     * The permission check sits on the hole node, so every literal below it inherits level 2. oeuf
     * maps to STRATE_0, oeuf1 to oeuf7 map to the matching Palier constants, and oeuf8 to oeuf11
     * map to OeufsDesir tiers. greedyString consumes the rest of the line, spaces included, so the
     * text must stay the last argument. Each executes result becomes the command's integer result.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("oeuf")
                                .then(Commands.argument("texte", StringArgumentType.greedyString())
                                        .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), Palier.STRATE_0))))
                        .then(Commands.literal("oeuf1").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), Palier.STRATE_1))))
                        .then(Commands.literal("oeuf2").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), Palier.STRATE_2))))
                        .then(Commands.literal("oeuf3").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), Palier.STRATE_3))))
                        .then(Commands.literal("oeuf4").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), Palier.STRATE_4))))
                        .then(Commands.literal("oeuf5").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), Palier.STRATE_5))))
                        .then(Commands.literal("oeuf6").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), Palier.STRATE_6))))
                        .then(Commands.literal("oeuf7").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), Palier.STRATE_7))))
                        .then(Commands.literal("oeuf8").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), OeufsDesir.PALIER_8))))
                        .then(Commands.literal("oeuf9").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), OeufsDesir.PALIER_9))))
                        .then(Commands.literal("oeuf10").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), OeufsDesir.PALIER_10))))
                        .then(Commands.literal("oeuf11").then(Commands.argument("texte", StringArgumentType.greedyString())
                                .executes(ctx -> analyser(ctx, StringArgumentType.getString(ctx, "texte"), OeufsDesir.PALIER_11))))
                        // liste les sites d'oeufs du desir de l'ile
                        .then(Commands.literal("oeufsites")
                                .executes(CommandeOeuf::sites))));
    }

    /**
     * Returns 1 when one of the special interpreters claims the text. Otherwise it returns the
     * number of ranked candidates, which is 0 when the egg does not understand the wish.
     */
    private static int analyser(CommandContext<CommandSourceStack> ctx, String texte, Palier palier) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel niveau = source.getLevel();
        // Both readers are called again on the next lines with the same arguments. The ternary
        // dereferences vp only when the guard check is false, which is exactly the case where this
        // condition required the vigour plan to be non-null.
        if (GardeDesir.lire(texte, palier) || VigueurDesir.lire(texte, palier, 1) != null) {
            VigueurDesir.Plan vp = VigueurDesir.lire(texte, palier, 1);
            String m = "[Hole] oeuf palier " + palier.niveau() + " \"" + texte + "\" : "
                    + (GardeDesir.lire(texte, palier) ? "garde (oeuf gardien)" : vp.resume());
            HoleMod.LOGGER.info(m);
            source.sendSuccess(() -> Component.literal(m), false);
            return 1;
        }
        // getPlayer yields null when the command runs from the console or a command block, so the
        // effects reader must accept a missing player.
        EffetsDesir.Voeu ev = EffetsDesir.lire(texte, palier, source.getPlayer());
        if (ev != null) {
            String m = "[Hole] oeuf palier " + palier.niveau() + " \"" + texte + "\" : effet " + ev.resume();
            HoleMod.LOGGER.info(m);
            source.sendSuccess(() -> Component.literal(m), false);
            return 1;
        }
        // Structures are checked before creations; a text that both readers accept is reported as
        // a structure.
        StructuresDesir.Plan sp = StructuresDesir.lire(texte, palier);
        if (sp != null) {
            String m = "[Hole] oeuf palier " + palier.niveau() + " \"" + texte + "\" : structure " + sp.resume();
            HoleMod.LOGGER.info(m);
            source.sendSuccess(() -> Component.literal(m), false);
            return 1;
        }
        // Unlike the earlier readers, the creation reader also receives the level.
        CreationDesir.Decision dc = CreationDesir.lire(texte, palier, niveau);
        if (dc != null) {
            String m = "[Hole] oeuf palier " + palier.niveau() + " \"" + texte + "\" : " + dc.resume();
            HoleMod.LOGGER.info(m);
            source.sendSuccess(() -> Component.literal(m), false);
            return 1;
        }
        // l'alteration ne vient qu'APRES les creations
        AlterationDesir.Alteration alt = AlterationDesir.lire(texte, palier, niveau.enabledFeatures(),
                source.getServer(), niveau.getRandom());
        // The report adds the tier's alteration radius and the sources the alteration drew from.
        if (alt != null) {
            String m = "[Hole] oeuf palier " + palier.niveau() + " \"" + texte + "\" : alteration " + alt.resume()
                    + " (rayon " + palier.rayonAlteration() + ") ; sources " + alt.sources();
            source.sendSuccess(() -> Component.literal(m), false);
            HoleMod.LOGGER.info(m);
            return 1;
        }
        // This fallback is reached only when no interpreter above returned a result.
        AnalyseDesir.Resultat r = AnalyseDesir.analyser(
                texte, palier, niveau.enabledFeatures(), source.getServer());
        // The header shows the tier's default quantity, for example "x4", before the parsed
        // request summary.
        StringBuilder b = new StringBuilder("[Hole] oeuf palier " + palier.niveau()
                + " x" + palier.quantite() + " \"").append(texte).append("\" : ")
                .append(r.requete().resume());
        // Lists filters that were relaxed to obtain candidates; nothing is added when none were
        // relaxed.
        if (!r.relaches().isEmpty()) {
            b.append(" ; filtres relaches ").append(r.relaches());
        }
        // The count covers all candidates, even though the loop below prints at most 12 of them.
        b.append(" ; ").append(r.candidats().size()).append(" candidats");
        List<AnalyseDesir.Candidat> l = r.candidats();
        for (int i = 0; i < Math.min(12, l.size()); i++) {
            AnalyseDesir.Candidat c = l.get(i);
            // A probability of 0.25 prints as "chance 25.0 %". Entries are numbered from 1.
            b.append(String.format("%n  %2d. %s  score %.1f  puissance %d  chance %.1f %%",
                    i + 1, c.id(), c.score(), c.puissance(), 100.0 * r.probabilite(c)));
        }
        // The draw runs only on a non-empty result, so tirer is never asked to pick from an empty
        // list.
        if (!r.vide()) {
            AnalyseDesir.Candidat t = r.tirer(niveau.getRandom());
            // This is the drawn candidate's quantity under the tier. The block below replaces it
            // only for tiers that let the player choose the quantity.
            int q = AnalyseDesir.quantite(t, palier);
            if (palier.a(Palier.Pouvoir.QUANTITE_CHOISIE)) {
                // l'essai prend la quantite demandee ; au-dela de celle du
                // palier, l'avidite devore l'oeuf (quantite negative)
                int n = AnalyseDesir.nombre(texte).nombre();
                q = n > palier.quantite()
                        ? -n
                        : (t.objet() instanceof ObjetOeufDesir ? 1 : n);
            }
            // A negative q encodes devouring, and its magnitude is the requested amount; a request
            // of 6 prints "-> 6 demandes".
            b.append("\n  tirage d'essai : ").append(t.id())
                    .append(q < 0 ? " -> " + (-q) + " demandes : oeuf devore par l'avidite" : " x" + q);
        } else {
            b.append("\n  (l'oeuf ne comprend pas : il serait rendu intact)");
        }
        String m = b.toString();
        source.sendSuccess(() -> Component.literal(m), false);
        HoleMod.LOGGER.info(m);
        // The candidate count doubles as the command result.
        return r.candidats().size();
    }

    /** Les sites d'oeufs du desir de l'ile ; dans les chunks charges, on
     *  cherche en plus l'oeuf pose autour de la surface du site. */
    private static int sites(CommandContext<CommandSourceStack> ctx) {
        // Without a current island the command fails with result 0.
        IleAbysse ile = IleAbysse.actuelle();
        if (ile == null) {
            ctx.getSource().sendFailure(Component.literal("[Hole] pas d'ile"));
            return 0;
        }
        List<BlockPos> l = TraitOeufDesir.sites(ile);
        StringBuilder b = new StringBuilder("[Hole] ").append(l.size()).append(" oeufs du desir :");
        // The search always uses the overworld, whatever level the command was run from.
        ServerLevel monde = ctx.getSource().getServer().overworld();
        for (BlockPos p : l) {
            b.append(String.format("%n  %d %d (distance au centre %d, sol modele %.0f)",
                    p.getX(), p.getZ(), (int) Math.hypot(p.getX() - ile.cx, p.getZ() - ile.cz),
                    ile.colonne(p.getX(), p.getZ()).hauteur()));
            // Shifting right by 4 turns block coordinates into chunk coordinates. The check keeps
            // the search from loading or generating chunks, and unloaded sites get no suffix.
            if (monde.hasChunk(p.getX() >> 4, p.getZ() >> 4)) {
                // recherche autour du sol reel, pas du sol modele
                int y = monde.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ());
                boolean trouve = false;
                // The box spans x and z plus or minus 7 and y from 12 below to 4 above the
                // surface: 15 by 17 by 15, or 3825 positions. The search stops at the first egg
                // found.
                for (BlockPos q : BlockPos.betweenClosed(p.getX() - 7, y - 12, p.getZ() - 7,
                        p.getX() + 7, y + 4, p.getZ() + 7)) {
                    if (monde.getBlockState(q).is(OeufsDesir.BLOC_0.get())) {
                        b.append(" -> oeuf pose en ").append(q.toShortString());
                        trouve = true;
                        break;
                    }
                }
                // The chunk is loaded but the box holds no egg block.
                if (!trouve) {
                    b.append(" -> troncon charge, pas d'oeuf trouve");
                }
            }
        }
        String m = b.toString();
        ctx.getSource().sendSuccess(() -> Component.literal(m), false);
        HoleMod.LOGGER.info(m);
        // The result is the number of sites listed, whether or not their eggs were found.
        return l.size();
    }
}

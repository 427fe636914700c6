/*
 * Registers an operator-only chat command that lists the scene anchors along one stratum dimension
 * and prints each anchor as a clickable teleport line. lister picks the stratum from the argument
 * or from the caller's dimension, and niveau resolves the level. lignes builds Ligne records from
 * that stratum's current terrain through ScenesS1, ScenesS2 or ScenesStrate, and composant and tp
 * turn each record into a chat component whose click runs an /execute ... tp command. Strata 3 to
 * 12 share one path: site pairs the stratum's scene site with its terrain object, and
 * ScenesStrate.DERNIERS is the fallback when there is no current terrain.
 */
package com.fentetia.hole.details;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.strate1.TerrainStrate1;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate12.GenerateurStrate12;
import com.fentetia.hole.strate12.TerrainStrate12;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate3.TerrainStrate3;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.TerrainStrate7;
import com.fentetia.hole.strate8.TerrainStrate8;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * /fentetia_hole hole scenes [1-12] : liste, pour la strate ou l'on se trouve (ou pour une strate
 * precisee), les SCENES DES CARNETS jalonnant son troncon. Chaque entree est cliquable et s'execute
 * telle quelle au chat (/execute in fentetia_hole:strate_N run tp ...). Rien n'est genere a l'avance :
 * les ancres sont calculees a partir du terrain et de la graine de la strate.
 * Permission op (niveau 2).
 */
public final class CommandeScenes {
    /**
     * No instances are made; every member is static.
     */
    private CommandeScenes() {
    }

    /**
     * The permission check sits on the "hole" node, so it covers both forms of the command.
     * Without an argument, lister receives -1 and derives the stratum from the caller's dimension.
     * With an argument, Brigadier already rejects values outside 1..12.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole").then(Commands.literal("hole")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("scenes")
                        .executes(c -> lister(c.getSource(), -1))
                        .then(Commands.argument("strate", IntegerArgumentType.integer(1, 12))
                                .executes(c -> lister(c.getSource(),
                                        IntegerArgumentType.getInteger(c, "strate")))))));
    }

    /** Un jalon : nom de scene, ce qui s'y passe, carnets (avec auteurs), et son point. */
    public record Ligne(String nom, String quoi, List<String> carnets, int x, int y, int z,
                        boolean yApprox) {}

    /**
     * Returns null when the server has no dimension fentetia_hole:strate_<s>, so callers must check
     * the result.
     */
    static ServerLevel niveau(CommandSourceStack src, int s) {
        // The path is built from the number: s = 4 gives fentetia_hole:strate_4.
        return src.getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_" + s)));
    }

    /**
     * Reads the stratum number back from the dimension id: fentetia_hole:strate_7 gives 7. Another
     * namespace, another prefix or a non-numeric suffix gives -1.
     */
    static int strate(ServerLevel n) {
        var r = n.dimension().location();
        if (r.getNamespace().equals("fentetia_hole") && r.getPath().startsWith("strate_")) {
            try {
                // substring(7) skips the seven characters of "strate_", so "strate_12" parses as
                // 12. A suffix such as "strate_-3" parses to a negative number, which lister
                // rejects along with -1 because it tests s < 1.
                return Integer.parseInt(r.getPath().substring(7));
            } catch (NumberFormatException ignored) {
            }
        }
        return -1;
    }

    /** Le titre d'un journal de la strate suivi de son auteur, ou le titre nu. */
    static String auteur(int s, String titre) {
        // Titles must match exactly, and the first matching journal supplies the author. With no
        // match the result is the title alone inside guillemets.
        for (var h : HistoiresJournaux.de(s)) {
            if (h.titre().equals(titre)) {
                return "« " + titre + " » (" + h.auteur() + ")";
            }
        }
        return "« " + titre + " »";
    }

    /**
     * Les lignes d'UNE strate dans ce niveau, ou null si la strate ne peut pas les donner (terrain
     * pas encore pret) — le message d'erreur dit pourquoi.
     */
    public static List<Ligne> lignes(ServerLevel n, int s, StringBuilder err) {
        // There are three branches. Stratum 1 takes its y values from the generator and flags them
        // approximate. Stratum 2 trusts each anchor's own y. Strata 3 to 12 go through
        // ScenesStrate and site. err is written only on a null return, and strata 1 and 2 never
        // list any journals.
        List<Ligne> l = new ArrayList<>();
        if (s == 1) {
            var t = TerrainStrate1.actuel();
            if (t == null) {
                err.append("terrain de la strate 1 pas encore pret");
                return null;
            }
            // The seed comes from the level's random state, so the same world yields the same
            // anchors each time the command runs.
            for (var a : ScenesS1.ancres(t, ScenesS1.graine(n.getChunkSource().randomState()))) {
                // The anchor gives only x and z. The ground height is asked of the chunk generator
                // for the MOTION_BLOCKING heightmap, which is why yApprox is set to true below.
                int y = n.getChunkSource().getGenerator().getBaseHeight(a.x(), a.z(),
                        Heightmap.Types.MOTION_BLOCKING, n, n.getChunkSource().randomState());
                // Locale.ROOT keeps the lowercased name independent of the server's default
                // locale.
                l.add(new Ligne(a.scene().name().toLowerCase(Locale.ROOT), a.scene().texte,
                        List.of(), a.x(), y, a.z(), true));
            }
            return l;
        }
        if (s == 2) {
            var t = TerrainStrate2.actuel();
            if (t == null) {
                err.append("terrain de la strate 2 pas encore pret");
                return null;
            }
            for (var a : ScenesS2.ancres(t, ScenesS2.graine(n.getChunkSource().randomState()))) {
                l.add(new Ligne(a.scene().name().toLowerCase(Locale.ROOT), a.scene().texte,
                        List.of(), a.x(), a.y(), a.z(), false));
            }
            return l;
        }
        // The result is either null or {site, terrain}, and the terrain is typed Object.
        Object[] d = site(s);
        // Sans terrain courant, on reprend le dernier site retenu pour cette strate.
        if (d == null) {
            d = ScenesStrate.DERNIERS.get(s);
        }
        // The d[0] test also covers a stored entry that holds no site.
        if (d == null || d[0] == null) {
            err.append("aucun site de scenes pour la strate " + s + " (terrain pas encore pret ?)");
            return null;
        }
        // The terrain object is passed through untyped, exactly as site or DERNIERS returned it.
        for (var a : ScenesStrate.ancres(s, (ScenesStrate.Site) d[0], d[1],
                ScenesStrate.graine(n.getChunkSource().randomState(), s))) {
            List<String> c = new ArrayList<>();
            for (String e : a.scene().el()) {
                // Only scene elements prefixed "J:" name a journal. "J:Titre" becomes auteur(s,
                // "Titre"), and all other elements are ignored.
                if (e.startsWith("J:")) {
                    c.add(auteur(s, e.substring(2)));
                }
            }
            // The scene's lieu fills the quoi field. The y value comes straight from the anchor,
            // so it is not flagged approximate.
            l.add(new Ligne(a.scene().id(), a.scene().lieu(), c, a.x(), a.y(), a.z(), false));
        }
        return l;
    }

    /**
     * Fetches the current terrain of strata 3 to 12 and derives that stratum's scene site from it.
     * Stratum 12 takes its site from GenerateurStrate12 rather than SitesStrates. Any other number
     * returns null, and so does a stratum with no terrain yet, which lets lignes handle ten strata
     * with one loop.
     */
    private static Object[] site(int s) {
        Object t;
        ScenesStrate.Site si;
        switch (s) {
            case 3 -> {
                var v = TerrainStrate3.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s3(v);
            }
            case 4 -> {
                var v = TerrainStrate4.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s4(v);
            }
            case 5 -> {
                var v = TerrainStrate5.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s5(v);
            }
            case 6 -> {
                var v = TerrainStrate6.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s6(v);
            }
            case 7 -> {
                var v = TerrainStrate7.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s7(v);
            }
            case 8 -> {
                var v = TerrainStrate8.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s8(v);
            }
            case 9 -> {
                var v = TerrainStrate9.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s9(v);
            }
            case 10 -> {
                var v = TerrainStrate10.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s10(v);
            }
            case 11 -> {
                var v = TerrainStrate11.actuel();
                t = v;
                si = v == null ? null : SitesStrates.s11(v);
            }
            case 12 -> {
                var v = TerrainStrate12.actuel();
                t = v;
                si = v == null ? null : GenerateurStrate12.site(v);
            }
            default -> { return null; }
        }
        // A null site gives null even when the terrain exists, so lignes then tries the last
        // stored site.
        return si == null ? null : new Object[] {si, t};
    }

    /** Le /tp d'une entree : centre du bloc du jalon, un bloc au-dessus. */
    public static String tp(int s, Ligne g) {
        // Example: x=10, y=64, z=-3 gives "tp @s 10.5 65 -2.5". The halves centre the player on
        // the block, and y+1 stands them on top of the anchor.
        return "/execute in fentetia_hole:strate_" + s + " run tp @s "
                + (g.x() + 0.5) + " " + (g.y() + 1) + " " + (g.z() + 0.5);
    }

    /** Une entree en composant cliquable (survol = ce qui se passe et les carnets). */
    public static MutableComponent composant(int s, int i, Ligne g) {
        // The journals joined by commas are preferred. With none, the scene text is shown instead.
        String qui = g.carnets().isEmpty() ? g.quoi() : String.join(", ", g.carnets());
        // The hover text shows the name, the scene text, one line per journal, then a note when y
        // was estimated, then the command itself.
        MutableComponent survol = Component.literal(g.nom() + "\n").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(g.quoi() + "\n").withStyle(ChatFormatting.GRAY));
        for (String c : g.carnets()) {
            survol.append(Component.literal("carnet : " + c + "\n").withStyle(ChatFormatting.WHITE));
        }
        survol.append(Component.literal((g.yApprox() ? "y calcule par le terrain (sol), " : "")
                + "clic : " + tp(s, g)).withStyle(ChatFormatting.AQUA));
        // The click and hover events are set on the root component. Appended parts inherit any
        // style field they leave unset, so clicking anywhere on the line teleports.
        return Component.literal("[" + i + "] ").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(g.nom()).withStyle(ChatFormatting.GOLD))
                .append(Component.literal(" — " + qui + " ").withStyle(ChatFormatting.WHITE))
                .append(Component.literal("(" + g.x() + ", " + g.y() + ", " + g.z() + ")")
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.UNDERLINE))
                .withStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, tp(s, g)))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, survol)));
    }

    /**
     * Returns the number of listed scenes as the command result, or 0 on each failure path.
     */
    private static int lister(CommandSourceStack src, int demande) {
        int s = demande;
        if (s < 0) {
            s = strate(src.getLevel());
            // strate gives -1 outside a stratum dimension, which ends up here.
            if (s < 1) {
                src.sendFailure(Component.literal(
                        "scenes : vous n'etes pas dans une strate du Trou (precisez : /fentetia_hole"
                                + " scenes <1-12>)"));
                return 0;
            }
        }
        ServerLevel n = niveau(src, s);
        if (n == null) {
            src.sendFailure(Component.literal("scenes : strate " + s + " absente"));
            return 0;
        }
        StringBuilder err = new StringBuilder();
        List<Ligne> l = lignes(n, s, err);
        if (l == null) {
            src.sendFailure(Component.literal("scenes s" + s + " : " + err));
            return 0;
        }
        // Sources that are not players, such as the console, cannot click. They get the raw
        // command appended as plain text instead.
        boolean joueur = src.getEntity() instanceof ServerPlayer;
        // fs and k are effectively final copies so the feedback lambdas can capture them.
        int fs = s;
        // Passing false keeps this feedback out of the broadcast to other operators.
        src.sendSuccess(() -> Component.literal("Scenes des carnets, strate " + fs + " : " + l.size()
                + " (cliquer pour s'y teleporter ; rien n'est genere, le troncon se charge a l'arrivee)")
                .withStyle(ChatFormatting.YELLOW), false);
        for (int i = 0; i < l.size(); i++) {
            Ligne g = l.get(i);
            int k = i;
            src.sendSuccess(() -> joueur
                    ? composant(fs, k, g)
                    : composant(fs, k, g).append(" -> " + tp(fs, g)), false);
        }
        return l.size();
    }
}

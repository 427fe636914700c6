package com.fentetia.hole.oeuf;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.faune.s5.Coeur;
import com.fentetia.hole.strate2.Strate2;

import java.text.Normalizer;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lecture et application des désirs de transformation.
 *
 * <p>La phrase est décomposée en <em>sujet</em> (ce qu’on a), verbe de transformation et
 * <em>but</em> (ce qu’on veut obtenir) ; chaque fragment passe par {@link AnalyseDesir}.
 * Un verbe de retrait fait de l’air le but. Une demande d’<b>air sain</b> transforme l’air
 * autour du joueur en air sain.</p>
 */
public final class AlterationDesir {

    private AlterationDesir() {}

    /** Une transformation comprise : les blocs sources, le but, le mode air sain et un résumé. */
    public record Alteration(Set<Block> sources, Block cible, boolean airSain, String resume) {}

    /** Verbes qui ouvrent une transformation. */
    private static final Set<String> VERBES = Set.of(
            "transforme", "transformer", "transform", "change", "changer",
            "remplace", "remplacer", "replace", "convertis", "convertir", "convert",
            "turn", "make", "rend", "rends", "fais", "fait", "mets", "met",
            "metamorphose", "transmute", "transmuter");

    /** Séparateurs entre la source et la cible. */
    private static final Set<String> SEPARATEURS = Set.of(
            "en", "par", "into", "to", "with", "in", "avec");

    /** Verbes qui ouvrent un <b>retrait</b> : la cible est l’air. */
    private static final Set<String> VERBES_RETRAIT = Set.of(
            "supprime", "supprimer", "enleve", "enlever", "retire", "retirer",
            "detruis", "detruire", "efface", "effacer", "vide", "vider",
            "remove", "delete", "destroy", "clear", "erase");

    /** Mots-opérateurs et mots-lieux : ni sujets, ni buts — retirés de tout fragment. */
    private static final Set<String> LIEU = Set.of(
            "autour", "around", "pres", "near", "moi", "me", "ici", "here",
            "tout", "toute", "tous", "toutes", "all", "every", "everything",
            "rayon", "radius", "bloc", "blocs", "block", "blocks",
            "proche", "proches", "nearby", "cote", "alentour", "alentours", "zone", "area",
            "de", "du", "des", "la", "le", "les", "l", "d", "the",
            "a", "un", "une", "mon", "my", "en", "par", "into", "to", "with", "in", "of");

    /** Réduit une phrase à une écriture canonique : minuscules, sans accents, mots séparés. */
    static String brut(String texte) {
        // Ligatures are replaced before normalization because NFD does not split œ or æ.
        // Apostrophes become spaces, so "l'air" yields the words "l" and "air", and "l" is dropped
        // later as a LIEU word.
        String t = texte.toLowerCase(Locale.ROOT)
                .replace("\u0153", "oe").replace("\u00e6", "ae")
                .replace("'", " ").replace("\u2019", " ");
        // NFD splits an accented letter into base letter plus combining mark, and removing \p{M}
        // keeps the base, e.g. "détruis" becomes "detruis", which matches VERBES_RETRAIT.
        t = Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Every other character run collapses to one space, so words are always separated by
        // exactly one space with none at the ends.
        return t.replaceAll("[^a-z0-9]+", " ").trim();
    }

    /** La phrase demande-t-elle explicitement un <b>air sain</b> ? */
    static boolean demandeAirSain(String brut) {
        // The padding spaces let the patterns demand whole words even at the start or end: "air
        // sain" matches, "airsain" or "plein air saint" does not.
        String t = " " + brut + " ";
        return t.matches(".* airs? sains? .*")
                || t.matches(".* sound air .*") || t.matches(".* healthy air .*")
                || t.matches(".* air sound .*");
    }

    /** Lecture : un verbe suivi d’un sujet et d’un but, un retrait, ou la demande d’air sain. */
    @Nullable
    public static Alteration lire(String texte, Palier palier, FeatureFlagSet drapeaux, Object cle, RandomSource alea) {
        // At least one of the two powers is needed; the air request is tested before any verb is
        // looked for.
        if (!palier.a(Palier.Pouvoir.ALTERATION) && !palier.a(Palier.Pouvoir.AIR_SAIN)) return null;
        String brut = brut(texte);

        // Demande d’air sain : l’air devient de l’air sain.
        if (palier.a(Palier.Pouvoir.AIR_SAIN) && demandeAirSain(brut)) {
            // Sources stay empty; in appliquer the airSain flag picks air and cave air instead.
            return new Alteration(Set.of(), Strate2.AIR_SAIN.get(), true, "air -> air sain");
        }
        // With AIR_SAIN alone, any sentence that is not an air request ends here.
        if (!palier.a(Palier.Pouvoir.ALTERATION)) return null;

        String[] mots = brut.split(" ");
        int verbe = -1;
        boolean retrait = false;
        // The earliest verb of either kind decides, so in "remove and replace" it is a removal.
        for (int i = 0; i < mots.length; i++) {
            if (VERBES.contains(mots[i])) { verbe = i; break; }
            if (VERBES_RETRAIT.contains(mots[i])) { verbe = i; retrait = true; break; }
        }
        if (verbe < 0) return null;

        String source;
        String cible = null;
        if (!retrait) {
            // Le DERNIER séparateur : la cible est le fragment objet (« du cuivre en eau »).
            int sep = -1;
            // The scan runs from the second-to-last word down to verbe + 2, so the target keeps at
            // least one word and at least one word sits between verb and separator. Example:
            // "transforme la pierre en bois" gives sep = 3, source "pierre", target "bois".
            for (int i = mots.length - 2; i > verbe + 1; i--) {
                if (SEPARATEURS.contains(mots[i])) { sep = i; break; }
            }
            if (sep < 0) return null;
            source = fragment(mots, verbe + 1, sep);
            cible = fragment(mots, sep + 1, mots.length);
            // The target is empty when every word after the separator is a LIEU word.
            if (cible.isEmpty()) return null;
        } else {
            // Retrait : tout ce qui suit le verbe est le fragment source (« de la pierre »).
            source = fragment(mots, verbe + 1, mots.length);
        }
        if (source.isEmpty() || source.equals("air") || source.equals("vide")) return null;

        Set<Block> sources = sources(source, drapeaux, cle);
        if (sources.isEmpty()) return null; // aucune matière reconnue

        // Le but : l’air (retrait ou cible vide) ou un bloc analysé à la volée.
        Block bloc;
        // On a removal cible is still null; testing retrait first keeps the equals calls from
        // running on it.
        if (retrait || cible.equals("air") || cible.equals("vide") || cible.equals("rien") || cible.equals("nothing")) {
            bloc = Blocks.AIR;
        } else {
            bloc = cible(cible, palier, drapeaux, cle, alea);
            if (bloc == null) return null;
        }
        // A block is never replaced by itself; if that empties the set, there is nothing to do.
        sources.remove(bloc);
        if (sources.isEmpty()) return null;
        return new Alteration(sources, bloc, false, sources.size() + " sorte(s) de " + source + " -> " + bloc);
    }

    /** Les mots d’un fragment : opérateurs et mots-lieux retirés, à l’intérieur de la borne. */
    private static String fragment(String[] mots, int de, int fin) {
        // Words are taken in the half-open range [de, fin), joined by single spaces; the result is
        // empty when all are LIEU words.
        StringBuilder b = new StringBuilder();
        for (int i = de; i < fin; i++) {
            if (LIEU.contains(mots[i])) continue;
            if (b.length() > 0) b.append(' ');
            b.append(mots[i]);
        }
        return b.toString();
    }

    /** Les blocs admis comme sources pour le fragment, recherchés sans limite de palier. */
    static Set<Block> sources(String fragment, FeatureFlagSet drapeaux, Object cle) {
        // Sources ignore the palier, so any recognised block may be replaced; only the target is
        // bounded by the palier. Only retained candidates count, and the set drops duplicates
        // while keeping analysis order.
        AnalyseDesir.Resultat r = AnalyseDesir.analyser(fragment, Palier.SANS_LIMITE, drapeaux, cle);
        Set<Block> l = new LinkedHashSet<>();
        for (AnalyseDesir.Candidat c : r.retenus()) {
            if (c.objet() instanceof BlockItem bi && sourcePermise(bi.getBlock())) {
                l.add(bi.getBlock());
            }
        }
        return l;
    }

    /**
     * Le meilleur but parmi ceux que le palier fait voir : le plus haut score ; à égalité, celui
     * dont l’identifiant contient le plus de mots libres de la requête, puis {@link #avant}.
     */
    @Nullable
    static Block cible(String fragment, Palier palier, FeatureFlagSet drapeaux, Object cle, RandomSource alea) {
        // Unlike sources, every candidate is considered here, not only the retained ones.
        AnalyseDesir.Resultat r = AnalyseDesir.analyser(fragment, palier, drapeaux, cle);
        Block meilleur = null;
        double score = Double.NEGATIVE_INFINITY;
        Collection<String> libres = r.requete().libres();
        int nomme = -1;
        for (AnalyseDesir.Candidat c : r.candidats()) {
            if (!(c.objet() instanceof BlockItem bi) || !ciblePermise(bi)) continue;
            int n = 0;
            // n counts the free query words found inside the identifier path.
            for (String mot : libres) if (c.id().getPath().contains(mot)) n++;
            // Scores within 1e-6 of each other are treated as a tie.
            boolean egal = Math.abs(c.score() - score) <= 1e-6;
            // The first eligible candidate is always taken; after that, a higher score wins, then
            // more named words, then avant.
            if (meilleur == null || c.score() > score + 1e-6
                    || (egal && n > nomme)
                    || (egal && n == nomme && avant(bi.getBlock(), meilleur))) {
                meilleur = bi.getBlock();
                score = c.score();
                nomme = n;
            }
        }
        return meilleur;
    }

    /**
     * Départage d’égalité parfaite : le bloc vanilla l’emporte sur le reste, puis le plus court
     * de nom, puis l’ordre de l’identifiant.
     */
    private static boolean avant(Block premier, Block second) {
        ResourceLocation ka = BuiltInRegistries.BLOCK.getKey(premier);
        ResourceLocation kb = BuiltInRegistries.BLOCK.getKey(second);
        boolean va = ka.getNamespace().equals("minecraft");
        boolean vb = kb.getNamespace().equals("minecraft");
        // Blocks in the "minecraft" namespace win over any other namespace.
        if (va != vb) return va;
        if (ka.getPath().length() != kb.getPath().length()) {
            return ka.getPath().length() < kb.getPath().length();
        }
        // Two distinct registered blocks have distinct keys, so this comparison always decides.
        return ka.compareTo(kb) < 0;
    }

    // Motifs de noms exclus, ni comme source ni comme but.
    private static final List<String> PAS_MATIERE =
            List.of("redstone", "glowstone", "stonecutter", "grindstone", "lodestone",
                    "button", "pressure_plate", "torch", "lever", "lamp", "wire");

    /**
     * Une source légitime de transformation : ni bloc à entité, ni bloc incassable, ni air,
     * ni nuage, ni œuf de désir, ni mécanisme de {@link #PAS_MATIERE}.
     */
    static boolean sourcePermise(Block b) {
        BlockState etat = b.defaultBlockState();
        String chemin = BuiltInRegistries.BLOCK
                .getKey(b).getPath();
        // Matching is by substring, so "torch" also excludes "torchflower" and "wire" excludes
        // "tripwire".
        for (String motif : PAS_MATIERE) if (chemin.contains(motif)) return false;
        // Unbreakable blocks have a negative destroy speed. An empty getter at the origin is
        // enough because only the default state is checked.
        return !(b instanceof EntityBlock)
                && etat.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) >= 0
                && !etat.isAir()
                && b != FentetiaHole.NUAGE.get()
                && !(b instanceof BlocOeufDesir);
    }

    /**
     * Un but légitime : une source permise qui n’est ni bloc de stockage, ni minerai, ni air
     * sain, ni portail, générateur ou bloc de commande.
     */
    static boolean ciblePermise(BlockItem bi) {
        Block b = bi.getBlock();
        String chemin = BuiltInRegistries.BLOCK.getKey(b).getPath();
        // The tags are item tags, so the test goes through an item stack.
        ItemStack pile = new ItemStack(bi);
        // The name checks also cover ores and raw blocks that carry neither tag.
        return sourcePermise(b)
                && !pile.is(STOCKAGE) && !pile.is(MINERAIS)
                && !chemin.endsWith("_ore") && !chemin.startsWith("raw_")
                && !chemin.contains("ancient_debris")
                && b != Strate2.AIR_SAIN.get()
                && !chemin.contains("portal") && !chemin.contains("spawner")
                && !chemin.contains("command");
    }

    /** Blocs de stockage, par le tag #c:storage_blocks. */
    private static final TagKey<Item> STOCKAGE =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("c", "storage_blocks"));

    /** Minerais, par le tag #c:ores. */
    private static final TagKey<Item> MINERAIS =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("c", "ores"));

    /** Application sur le rayon du palier. */
    public static int appliquer(ServerPlayer joueur, Alteration alteration, Palier palier) {
        return appliquer(joueur, alteration, palier, 1);
    }

    /**
     * Applique une transformation dans une sphère de rayon {@code facteur} fois celui du palier,
     * centrée sur le joueur.
     *
     * @return le nombre de blocs transformés
     */
    public static int appliquer(ServerPlayer joueur, Alteration alteration, Palier palier, int facteur) {
        ServerLevel niveau = joueur.serverLevel();
        // Checked before the loop, so a player who may not build changes nothing.
        if (!joueur.mayBuild()) return 0; // mode aventure : rien ne change
        int rayon = palier.rayonAlteration() * facteur;
        // The 0.9 lift centres the sphere above the feet block.
        BlockPos centre = BlockPos.containing(joueur.getX(), joueur.getY() + 0.9, joueur.getZ());
        // The extra half block rounds the sphere: at radius 3 the limit is 12.25, so offsets
        // (3,0,0) and (2,2,2) are inside and (3,2,0) is not.
        double rayon2 = (rayon + 0.5) * (rayon + 0.5);
        int n = 0;
        BlockState cible = alteration.cible().defaultBlockState();
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-rayon, -rayon, -rayon),
                centre.offset(rayon, rayon, rayon))) {
            // Sphère euclidienne, pas la boîte qui la contient.
            if (pos.distSqr(centre) > rayon2) continue;
            // Out-of-world and non-interactable positions are skipped, as are those where
            // Coeur.socle holds.
            if (!niveau.isInWorldBounds(pos) || !niveau.mayInteract(joueur, pos)
                    || Coeur.socle(niveau, pos)) continue;
            BlockState etat = niveau.getBlockState(pos);
            boolean ok = alteration.airSain()
                    // l’air sain vient de l’air.
                    ? etat.is(Blocks.AIR) || etat.is(Blocks.CAVE_AIR)
                    : alteration.sources().contains(etat.getBlock());
            // Blocks with a block entity are never touched, even when listed as a source.
            if (!ok || etat.hasBlockEntity()) continue;
            // A target that cannot stand at this position is skipped instead of placed; air
            // targets and air sain mode skip the check.
            if (!alteration.airSain() && !cible.isAir() && !cible.canSurvive(niveau, pos))
                continue;
            // betweenClosed reuses one mutable position, hence immutable(). Flag 3 updates
            // neighbours and sends the change to clients; only successful placements are counted.
            if (niveau.setBlock(pos.immutable(), cible, 3)) n++;
        }
        return n;
    }

}

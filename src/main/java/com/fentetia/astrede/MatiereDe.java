/*
 * Registers two data components: a block id string carried by a die and the item list of a dice
 * bag. It also picks, for a villager, a set of block ids from the fentetia:matiere_de tag
 * according to the villager's Elo tier. The draw is seeded from the villager's UUID, so the same
 * villager, Elo tier and tag contents always give the same pipe-separated packet. Tag entries are
 * sorted into seven richness tiers by keywords in their ids and kept in a static cache once that
 * sort finds at least one block. Readers take a packet from a held bag or die, pick one entry with
 * une and resolve it with bloc.
 */
package com.fentetia.astrede;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Matière des dés : composants de données et tirage des blocs selon l'Elo. */
public final class MatiereDe {

    public static final DeferredRegister.DataComponents COMPOSANTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "fentetia");

    /**
     * Holds a block id on a die item; lire accepts it only when bloc resolves it to a registered
     * block.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> TYPE =
            COMPOSANTS.registerComponentType("matiere_de",
                    builder -> builder.persistent(Codec.STRING)
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** Contenu du sac de dés. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<ItemStack>>> CONTENU =
            COMPOSANTS.registerComponentType("contenu_sac",
                    builder -> builder.persistent(SacDeDesItem.CODEC)
                            .networkSynchronized(SacDeDesItem.FLUX));

    private static final TagKey<Item> MATIERES = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("fentetia", "matiere_de"));
    /**
     * Seven lists indexed by tier, null until a build finds at least one tagged block.
     */
    private static List<String>[] paliers;

    private MatiereDe() {}

    public static String jeuDe(Villager villageois) {
        // Mixes both halves of the UUID into one seed, so each villager keeps a stable draw.
        long graine = villageois.getUUID().getLeastSignificantBits()
                ^ Long.rotateLeft(villageois.getUUID().getMostSignificantBits(), 17);
        return jeu(villageois.level().registryAccess(), SystemeElo.coteDe(villageois), graine);
    }

    public static String jeu(RegistryAccess acces, int elo, long graine) {
        int palier = palierDe(elo);
        // Elo below 1000 gives tier -1, and the method returns "" instead of drawing.
        if (palier < 0) return "";
        List<String> pool = pool(paliers(acces), palier);
        if (pool.isEmpty()) return "";

        // Le palier suit l'Elo ; les blocs sont tirés sans remise (Fisher-Yates partiel).
        RandomSource hasard = RandomSource.create(graine ^ (long) palier * 0x9E3779B97F4A7C15L);
        // Each further block needs another true coin flip, capped at 10 and at the pool size, so
        // with a large pool one block comes out half the time, two a quarter of the time, and so
        // on.
        int nombre = 1;
        while (nombre < 10 && nombre < pool.size() && hasard.nextBoolean()) nombre++;
        int[] index = new int[pool.size()];
        for (int i = 0; i < index.length; i++) index[i] = i;

        StringBuilder paquet = new StringBuilder();
        for (int i = 0; i < nombre; i++) {
            // Swapping a random later index into slot i keeps every pick distinct; with a pool of
            // 3 and nombre 2 the result looks like "x|y".
            int choix = i + hasard.nextInt(index.length - i);
            int tmp = index[i]; index[i] = index[choix]; index[choix] = tmp;
            if (i > 0) paquet.append('|');
            paquet.append(pool.get(index[i]));
        }
        return paquet.toString();
    }

    /**
     * Tiers are 200-point bands starting at 1000: 1450 gives 2 and anything from 2200 up gives 6.
     */
    private static int palierDe(int elo) {
        if (elo < 1000) return -1;
        if (elo < 1200) return 0;
        if (elo < 1400) return 1;
        if (elo < 1600) return 2;
        if (elo < 1800) return 3;
        if (elo < 2000) return 4;
        if (elo < 2200) return 5;
        return 6;
    }

    /**
     * Falls back to the nearest non-empty tier, checking the lower one first at each distance: if
     * tier 3 is empty and tiers 2 and 4 are not, tier 2 is used.
     */
    private static List<String> pool(List<String>[] groupes, int palier) {
        if (!groupes[palier].isEmpty()) return groupes[palier];
        for (int distance = 1; distance < groupes.length; distance++) {
            int bas = palier - distance;
            if (bas >= 0 && !groupes[bas].isEmpty()) return groupes[bas];
            int haut = palier + distance;
            if (haut < groupes.length && !groupes[haut].isEmpty()) return groupes[haut];
        }
        return List.of();
    }

    /** Range les blocs du tag par palier de richesse ; le résultat est mis en cache dès qu'il n'est pas vide. */
    @SuppressWarnings("unchecked")
    private static List<String>[] paliers(RegistryAccess acces) {
        if (paliers != null) return paliers;
        List<String>[] groupes = new List[7];
        for (int i = 0; i < groupes.length; i++) groupes[i] = new ArrayList<>();
        Registry<Item> objets = acces.registryOrThrow(Registries.ITEM);
        int compte = 0;
        for (Holder<Item> holder : objets.getTagOrEmpty(MATIERES)) {
            if (!(holder.value() instanceof BlockItem bloc)) continue;
            ResourceLocation id = BuiltInRegistries.BLOCK
                    .getKey(bloc.getBlock());
            // Entries whose block key path is air are left out of every tier.
            if (id.getPath().equals("air")) continue;
            groupes[richesse(id.toString())].add(id.toString());
            compte++;
        }
        // When the tag yields no blocks, the empty groups are returned without caching, so a later
        // call scans the registry again.
        if (compte == 0) return groupes;
        // Immutable copies are cached, so callers of pool cannot change the shared lists.
        for (int i = 0; i < groupes.length; i++) groupes[i] = List.copyOf(groupes[i]);
        paliers = groupes;
        return paliers;
    }

    /**
     * Keyword groups are tested from richest down and the first match wins, so an id containing
     * both "deepslate" and "diamond" lands in tier 5, not tier 1; ids matching no group go to tier
     * 0.
     */
    private static int richesse(String id) {
        String chemin = id.toLowerCase(Locale.ROOT);
        if (contient(chemin, "netherite", "ancient_debris")) return 6;
        if (contient(chemin, "diamond", "diamant", "emerald", "emeraude")) return 5;
        if (contient(chemin, "gold", "lapis", "redstone")) return 4;
        if (contient(chemin, "iron", "quartz", "amethyst", "amethyste")
                || chemin.contains("_fer") || chemin.endsWith("fer") || chemin.contains("/fer")) return 3;
        if (contient(chemin, "copper", "cuivre", "coal", "charbon", "obsidian", "glowstone", "shroomlight", "sea_lantern")) return 2;
        if (contient(chemin, "stone", "pierre", "brick", "brique", "concrete", "beton", "glass",
                "verre", "deepslate", "tuff", "granite", "diorite", "andesite", "sandstone",
                "basalt", "blackstone", "prismarine", "purpur", "end_stone", "calcite", "dripstone",
                "ice", "netherrack")) return 1;
        return 0;
    }

    private static boolean contient(String chemin, String... mots) {
        for (String mot : mots) if (chemin.contains(mot)) return true;
        return false;
    }

    /**
     * Returns "" for any item that is not a DeAstreItem and for a missing, empty or unresolvable
     * id.
     */
    public static String lire(ItemStack pile) {
        if (!(pile.getItem() instanceof DeAstreItem)) return "";
        String id = pile.get(TYPE.get());
        return id == null || id.isEmpty() || bloc(id) == null ? "" : id;
    }
    /**
     * A bag packet from either hand, main hand first, takes precedence over a single die;
     * otherwise the main-hand die is read, then the off-hand one.
     */
    public static String enMain(Player joueur) {
        String sac = SacDeDesItem.paquet(joueur.getMainHandItem());
        if (sac == null) sac = SacDeDesItem.paquet(joueur.getOffhandItem());
        if (sac != null) return sac;
        String main = lire(joueur.getMainHandItem());
        return main.isEmpty() ? lire(joueur.getOffhandItem()) : main;
    }

    /**
     * A string without '|' is returned whole; empty segments are dropped and floorMod wraps the
     * index, so "a||b" with index 1 gives "b" and index -1 over three entries gives the last.
     */
    public static String une(String paquet, int index) {
        if (paquet == null || paquet.isEmpty()) return "";
        if (!paquet.contains("|")) return paquet;
        String[] parts = paquet.split("\\|", -1);
        List<String> remplies = new ArrayList<>();
        for (String part : parts) if (!part.isEmpty()) remplies.add(part);
        if (remplies.isEmpty()) return "";
        return remplies.get(Math.floorMod(index, remplies.size()));
    }

    /**
     * Returns null for an empty id or one that ResourceLocation.parse rejects; otherwise returns
     * the block registry's result for that key, or null when that lookup is empty.
     */
    public static Block bloc(String id) {
        if (id == null || id.isEmpty()) return null;
        ResourceLocation cle;
        try { cle = ResourceLocation.parse(id); }
        catch (RuntimeException e) { return null; }
        return BuiltInRegistries.BLOCK.getOptional(cle).orElse(null);
    }
}

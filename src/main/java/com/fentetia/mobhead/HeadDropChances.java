package com.fentetia.mobhead;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Rarity;

/**
 * Chance de tomber une tête de mob, et rareté de ce mob ou de sa variante ; la rareté réduit
 * la chance de base.
 */
public final class HeadDropChances {

    /** Les quatre boss vanilla : chance de drop propre. */
    private static final Set<String> BOSSES = Set.of(
            "wither", "ender_dragon", "elder_guardian", "warden");

    /** Raretés des têtes vanilla qui ne sont pas communes. */
    private static final Map<String, Rarity> RARITIES = Map.ofEntries(
            Map.entry("zombie_villager", Rarity.UNCOMMON),
            Map.entry("mooshroom", Rarity.UNCOMMON),
            Map.entry("skeleton_horse", Rarity.UNCOMMON),
            Map.entry("zombie_horse", Rarity.RARE),
            Map.entry("evoker", Rarity.UNCOMMON),
            Map.entry("piglin_brute", Rarity.UNCOMMON),
            Map.entry("ravager", Rarity.UNCOMMON),
            Map.entry("panda", Rarity.UNCOMMON),
            Map.entry("trader_llama", Rarity.UNCOMMON),
            Map.entry("wandering_trader", Rarity.UNCOMMON),
            Map.entry("breeze", Rarity.UNCOMMON),
            Map.entry("allay", Rarity.UNCOMMON),
            Map.entry("sniffer", Rarity.RARE),
            Map.entry("illusioner", Rarity.EPIC),
            Map.entry("giant", Rarity.EPIC),
            // Raretés par variante de mouton.
            Map.entry("sheep/white", Rarity.COMMON),
            Map.entry("sheep/black", Rarity.UNCOMMON),
            Map.entry("sheep/gray", Rarity.UNCOMMON),
            Map.entry("sheep/light_gray", Rarity.UNCOMMON),
            Map.entry("sheep/brown", Rarity.RARE),
            Map.entry("sheep/pink", Rarity.EPIC),
            // Autres variantes à rareté propre.
            Map.entry("mooshroom/brown", Rarity.EPIC),
            Map.entry("rabbit/evil", Rarity.EPIC),
            Map.entry("axolotl/blue", Rarity.EPIC),
            Map.entry("fox/snow", Rarity.UNCOMMON),
            Map.entry("cat/all_black", Rarity.RARE),
            Map.entry("wolf/pale", Rarity.COMMON),
            Map.entry("villager/nitwit", Rarity.UNCOMMON)
    );
    /** Rareté de toutes les variantes d'un mob, quand il n'y a pas d'exception par variante. */
    private static final Map<String, Rarity> DEFAULT_VARIANT_RARITIES = Map.of(
            "sheep", Rarity.RARE,
            "wolf", Rarity.UNCOMMON
    );

    private HeadDropChances() {}

    /** La rareté de ce mob (ou de cette variante — une variante peut valoir plus que son mob). */
    public static Rarity rarity(ResourceLocation entityId, String variant) {
        // Every non-vanilla mob is COMMON, including the fentetia namespaces that category() groups
        // with vanilla.
        if (!isVanilla(entityId)) return Rarity.COMMON;
        String path = entityId.getPath();
        // A boss is EPIC whatever its variant.
        if (BOSSES.contains(path)) return Rarity.EPIC;
        Rarity mobRarity = RARITIES.getOrDefault(path, Rarity.COMMON);
        if (variant.isEmpty()) return mobRarity;
        // Lookup order: the exact "mob/variant" entry, then the mob's default for variants, then
        // COMMON.
        Rarity byVariant = RARITIES.getOrDefault(path + "/" + variant,
                DEFAULT_VARIANT_RARITIES.getOrDefault(path, Rarity.COMMON));
        // A variant is never rated below its mob. For example, mooshroom/brown (EPIC) beats
        // mooshroom (UNCOMMON), while wolf/pale stays COMMON because its explicit entry wins over
        // the wolf default.
        return byVariant.ordinal() > mobRarity.ordinal() ? byVariant : mobRarity;
    }

    /** Chance réelle (0..1) de tomber cette tête à la mort. */
    public static double chance(ResourceLocation entityId, String variant) {
        if (!isVanilla(entityId)) {
            // Modded mobs use one flat chance with no rarity reduction.
            return HeadsConfig.moddedHeadDropChance();
        }
        if (BOSSES.contains(entityId.getPath())) {
            return HeadsConfig.bossHeadDropChance();
        }
        // Example: a base chance of 0.05 for a RARE head gives 0.05 × 0.25 = 0.0125.
        return HeadsConfig.headDropChance() * rarityFactor(rarity(entityId, variant));
    }

    /** Vrai pour les quatre boss vanilla. */
    public static boolean isBoss(ResourceLocation entityId) {
        return isVanilla(entityId) && BOSSES.contains(entityId.getPath());
    }

    /**
     * Rendu en pourcentage : « 12.5% », pas « 0.125 ».
     * <p>
     * L'arrondi masque l'imprécision de la représentation binaire des chances.
     */
    public static String formatPercent(double chance) {
        // Example: 0.07 × 100 is 7.000000000000001 in binary floating point, which rounds to 7.00
        // and strips to 7. A NaN or infinite chance makes the BigDecimal constructor throw.
        BigDecimal percent = new BigDecimal(chance * 100)
                .round(new MathContext(3)) // trois chiffres significatifs
                .stripTrailingZeros();
        // toPlainString matters: stripTrailingZeros turns 10 into 1E+1, which would otherwise
        // print in exponent form.
        return percent.toPlainString() + "%";
    }

    /** Réduction de la chance selon la rareté. */
    private static double rarityFactor(Rarity rarity) {
        return switch (rarity) {
            case UNCOMMON -> 0.5;
            case RARE -> 0.25;
            case EPIC -> 0.10;
            default -> 1.0;
        };
    }

    private static boolean isVanilla(ResourceLocation entityId) {
        return "minecraft".equals(entityId.getNamespace());
    }
}

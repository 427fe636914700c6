/*
 * Maps each god id to the item shown as its icon and to a base and accent colour. Icons come from
 * the ICONS table, mostly vanilla spawn eggs. Colours are looked up in three steps: the god's own
 * pair from CUSTOM_COLORS first, then the colours of its spawn egg, then ChimereGodColors as a
 * last resort. Both colour getters go through the private color method and differ only in the tint
 * index they pass.
 */
package com.fentetia.client;

import com.fentetia.chimere.ChimereGodColors;
import com.fentetia.chimere.GodIds;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Icône et couleurs de chaque dieu : l'œuf d'apparition vanilla, sinon une
 * icône ou des couleurs propres.
 */
public final class ChimereGodIcons {
    /**
     * Map.ofEntries builds an unmodifiable map and throws when the class loads if a key is
     * repeated, so every god id may appear only once. Ids absent from this map get ItemStack.EMPTY
     * from icon and skip the spawn-egg colour step.
     */
    private static final java.util.Map<String, Item> ICONS = java.util.Map.ofEntries(
            Map.entry(GodIds.VACHE, Items.COW_SPAWN_EGG),
            Map.entry(GodIds.MOUTON, Items.SHEEP_SPAWN_EGG),
            Map.entry(GodIds.COCHON, Items.PIG_SPAWN_EGG),
            Map.entry(GodIds.POULET, Items.CHICKEN_SPAWN_EGG),
            Map.entry(GodIds.LAPIN, Items.RABBIT_SPAWN_EGG),
            Map.entry(GodIds.CHEVAL, Items.HORSE_SPAWN_EGG),
            Map.entry(GodIds.ANE, Items.DONKEY_SPAWN_EGG),
            Map.entry(GodIds.MULE, Items.MULE_SPAWN_EGG),
            Map.entry(GodIds.LOUP, Items.WOLF_SPAWN_EGG),
            Map.entry(GodIds.RENARD, Items.FOX_SPAWN_EGG),
            Map.entry(GodIds.LEFIN, Items.CAT_SPAWN_EGG),
            Map.entry(GodIds.MORUE, Items.COD_SPAWN_EGG),
            Map.entry(GodIds.SAUMON, Items.SALMON_SPAWN_EGG),
            Map.entry(GodIds.POISSON_TROPICAL, Items.TROPICAL_FISH_SPAWN_EGG),
            Map.entry(GodIds.POISSON_GLOBE, Items.PUFFERFISH_SPAWN_EGG),
            Map.entry(GodIds.CALAMAR, Items.SQUID_SPAWN_EGG),
            Map.entry(GodIds.CALAMAR_LUMINESCENT, Items.GLOW_SQUID_SPAWN_EGG),
            Map.entry(GodIds.TORTUE, Items.TURTLE_SPAWN_EGG),
            Map.entry(GodIds.DAUPHIN, Items.DOLPHIN_SPAWN_EGG),
            Map.entry(GodIds.AXOLOTL, Items.AXOLOTL_SPAWN_EGG),
            Map.entry(GodIds.GRENOUILLE, Items.FROG_SPAWN_EGG),
            Map.entry(GodIds.TETARD, Items.TADPOLE_SPAWN_EGG),
            Map.entry(GodIds.ZOMBIE, Items.ZOMBIE_SPAWN_EGG),
            Map.entry(GodIds.ZOMBIE_VILLAGEOIS, Items.ZOMBIE_VILLAGER_SPAWN_EGG),
            Map.entry(GodIds.HUSK, Items.HUSK_SPAWN_EGG),
            Map.entry(GodIds.NOYE, Items.DROWNED_SPAWN_EGG),
            Map.entry(GodIds.SQUELETTE, Items.SKELETON_SPAWN_EGG),
            Map.entry(GodIds.VAGABOND, Items.STRAY_SPAWN_EGG),
            Map.entry(GodIds.EMBOURBE, Items.BOGGED_SPAWN_EGG),
            Map.entry(GodIds.ARAIGNEE, Items.SPIDER_SPAWN_EGG),
            Map.entry(GodIds.ARAIGNEE_EMPOISONNEE, Items.CAVE_SPIDER_SPAWN_EGG),
            Map.entry(GodIds.CREEPER, Items.CREEPER_SPAWN_EGG),
            // Même œuf que le creeper ; ses couleurs propres sont ci-dessous.
            Map.entry(GodIds.CREEPER_CHARGE, Items.CREEPER_SPAWN_EGG),
            Map.entry(GodIds.SORCIERE, Items.WITCH_SPAWN_EGG),
            Map.entry(GodIds.PHANTOME, Items.PHANTOM_SPAWN_EGG),
            Map.entry(GodIds.OURS_POLAIRE, Items.POLAR_BEAR_SPAWN_EGG),
            Map.entry(GodIds.LAMA, Items.LLAMA_SPAWN_EGG),
            Map.entry(GodIds.CHEVRE, Items.GOAT_SPAWN_EGG),
            Map.entry(GodIds.CHAMEAU, Items.CAMEL_SPAWN_EGG),
            Map.entry(GodIds.CHAUVE_SOURIS, Items.BAT_SPAWN_EGG),
            Map.entry(GodIds.POISSON_ARGENT, Items.SILVERFISH_SPAWN_EGG),
            Map.entry(GodIds.VINDICATEUR, Items.VINDICATOR_SPAWN_EGG),
            Map.entry(GodIds.PILLARD, Items.PILLAGER_SPAWN_EGG),
            Map.entry(GodIds.EVOCATEUR, Items.EVOKER_SPAWN_EGG),
            Map.entry(GodIds.RAVAGEUR, Items.RAVAGER_SPAWN_EGG),
            Map.entry(GodIds.PERROQUET, Items.PARROT_SPAWN_EGG),
            Map.entry(GodIds.GHAST, Items.GHAST_SPAWN_EGG),
            Map.entry(GodIds.PIGLIN_ZOMBIFIE, Items.ZOMBIFIED_PIGLIN_SPAWN_EGG),
            Map.entry(GodIds.PIGLIN, Items.PIGLIN_SPAWN_EGG),
            Map.entry(GodIds.PIGLIN_BRUTE, Items.PIGLIN_BRUTE_SPAWN_EGG),
            Map.entry(GodIds.ZOGLIN, Items.ZOGLIN_SPAWN_EGG),
            Map.entry(GodIds.ARPENTEUR, Items.STRIDER_SPAWN_EGG),
            Map.entry(GodIds.BLAZE, Items.BLAZE_SPAWN_EGG),
            Map.entry(GodIds.WITHER_SQUELETTE, Items.WITHER_SKELETON_SPAWN_EGG),
            Map.entry(GodIds.WITHER_SQUELETTE_BOSS, Items.WITHER_SPAWN_EGG),
            Map.entry(GodIds.MAGMA_CUBE, Items.MAGMA_CUBE_SPAWN_EGG),
            Map.entry(GodIds.GARDIEN, Items.GUARDIAN_SPAWN_EGG),
            Map.entry(GodIds.GRAND_GARDIEN, Items.ELDER_GUARDIAN_SPAWN_EGG),
            Map.entry(GodIds.BREEZE, Items.BREEZE_SPAWN_EGG),
            Map.entry(GodIds.SLIME, Items.SLIME_SPAWN_EGG),
            Map.entry(GodIds.TATOU, Items.ARMADILLO_SPAWN_EGG),
            Map.entry(GodIds.RENIFLEUR, Items.SNIFFER_SPAWN_EGG),
            Map.entry(GodIds.WARDEN, Items.WARDEN_SPAWN_EGG),
            Map.entry(GodIds.ENDERMAN, Items.ENDERMAN_SPAWN_EGG),
            Map.entry(GodIds.SHULKER, Items.SHULKER_SPAWN_EGG),
            Map.entry(GodIds.ENDERMITE, Items.ENDERMITE_SPAWN_EGG),
            Map.entry(GodIds.ABEILLE, Items.BEE_SPAWN_EGG),
            Map.entry(GodIds.ALLAY, Items.ALLAY_SPAWN_EGG),
            Map.entry(GodIds.VEX, Items.VEX_SPAWN_EGG),
            Map.entry(GodIds.PANDA, Items.PANDA_SPAWN_EGG),
            Map.entry(GodIds.VACHE_CHAMPIGNON, Items.MOOSHROOM_SPAWN_EGG),
            Map.entry(GodIds.GOLEM_FER, Items.IRON_GOLEM_SPAWN_EGG),
            Map.entry(GodIds.GOLEM_NEIGE, Items.SNOW_GOLEM_SPAWN_EGG),
            Map.entry(GodIds.VILLAGEOIS, Items.VILLAGER_SPAWN_EGG),
            Map.entry(GodIds.MARCHAND_AMBULANT, Items.WANDERING_TRADER_SPAWN_EGG),
            // Pas d'œuf vanilla : un arc.
            Map.entry(GodIds.ILLUSIONNISTE, Items.BOW),
            Map.entry(GodIds.ENDER_DRAGON, Items.ENDER_DRAGON_SPAWN_EGG));

    /**
     * Couleurs propres des dieux dont l'icône ne donne pas les bonnes couleurs.
     */
    private static final java.util.Map<String, int[]> CUSTOM_COLORS = java.util.Map.of(
            // {base, tache}
            GodIds.CREEPER_CHARGE, new int[]{0x2E8DD8, 0x9DE8FF},
            GodIds.ILLUSIONNISTE, new int[]{0x1C4F8A, 0x9A9A9A});

    /**
     * Private and empty, because the class is used only through its static methods.
     */
    private ChimereGodIcons() {
    }

    public static ItemStack icon(String godId) {
        // The lookup is by exact string, so an id with a different case or spelling finds nothing.
        Item item = ICONS.get(godId);
        // A known id gets a new one-item stack on each call, so a caller can change it without
        // affecting others. An unknown id gets the shared ItemStack.EMPTY constant.
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** Couleur de base, opaque. */
    public static int baseColor(String godId) {
        // Tint index 0 selects the first entry of a CUSTOM_COLORS pair or the egg's first colour
        // layer.
        return color(godId, 0);
    }

    /** Couleur de tache, opaque. */
    public static int accentColor(String godId) {
        // Tint index 1 selects the second entry of a CUSTOM_COLORS pair or the egg's second colour
        // layer.
        return color(godId, 1);
    }

    /**
     * tintIndex must be 0 or 1, since each CUSTOM_COLORS array holds exactly two entries and a
     * larger index would throw for those gods.
     */
    private static int color(String godId, int tintIndex) {
        // CUSTOM_COLORS is checked before the icon, so CREEPER_CHARGE gets its own blue pair even
        // though it shares the creeper's egg. ILLUSIONNISTE also gets its pair here, since its bow
        // icon has no egg colours.
        int[] custom = CUSTOM_COLORS.get(godId);
        if (custom != null) {
            // OR-ing in 0xFF000000 sets the alpha byte to full, for example 0x2E8DD8 becomes
            // 0xFF2E8DD8. The RGB bits stay unchanged.
            return 0xFF000000 | custom[tintIndex];
        }
        // instanceof is false both for a null lookup result and for a non-egg item, so either case
        // falls through to the fallback below. In that fallback, base and accent return the same
        // value.
        if (ICONS.get(godId) instanceof SpawnEggItem egg) {
            return 0xFF000000 | egg.getColor(tintIndex);
        }
        // Ni couleurs propres ni œuf : couleur de repli du dieu.
        return ChimereGodColors.colorFor(godId);
    }
}

package com.fentetia.mobhead;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Nom affiché d'une tête de mob.
 *
 * <ul>
 *   <li>Sans variante : clef {@code item.fentetia.mob_head.named} avec le nom de l'entité.</li>
 *   <li>Avec variante : clef {@code item.fentetia.mob_head.variant} avec le nom de l'entité et celui
 *       de la variante.</li>
 * </ul>
 *
 * <p>Le nom de l'entité vient de la description de son type. La variante est nommée
 * via des clefs traduites ; par défaut «&nbsp;head.fentetia.variant.[espace de noms].[chemin
 * de l'entité].[variante]&nbsp;», avec quelques spécialisations (mouton, villageois) qui réutilisent
 * les libellés déjà présents dans vanilla. Sans traduction, la variante est mise en forme.
 */
public final class MobHeadNames {
    private static final String HEAD_KEY = "item.fentetia.mob_head.named";
    private static final String VARIANT_HEAD_KEY = "item.fentetia.mob_head.variant";
    private static final String VARIANT_KEY_PREFIX = "head.fentetia.variant.";

    private MobHeadNames() {}

    /** «Tête de X» ou «Tête de X (valeur de la variante)». */
    public static MutableComponent headName(ResourceLocation entityId, String variant) {
        // The entity name is resolved before the variant branch because both keys take it as their
        // first argument.
        Component entity = entityName(entityId);

        if (variant.isEmpty()) {
            // Variant is never empty past this point, so prettify never receives "".
            return Component.translatable(HEAD_KEY, entity);
        }

        return Component.translatable(VARIANT_HEAD_KEY, entity, variantName(entityId, variant));
    }

    /** Nom d'entité traduit, ou repli sur l'identifiant brut pour un mob inconnu. */
    public static Component entityName(ResourceLocation entityId) {
        // An unregistered id yields an empty result, and the raw id is shown in its place.
        return BuiltInRegistries.ENTITY_TYPE.getOptional(entityId)
                .map(EntityType::getDescription)
                .orElseGet(() -> Component.literal(entityId.toString()));
    }

    // -- variantes --

    /** Libellé de la variante nommée via une clef traduite, repli sur un nom mis en forme. */
    public static Component variantName(ResourceLocation entityId, String variant) {
        // If the key has no translation, the prettified variant is displayed, e.g. "caf_blanc"
        // shows as "Caf Blanc".
        return Component.translatableWithFallback(
                variantTranslationKey(entityId, variant), prettify(variant));
    }

    static String variantTranslationKey(ResourceLocation entityId, String variant) {
        // Mouton : `variant` est l'identifiant de couleur sérialisé ("pink") donné par
        // `HeadVariants`. Réutiliser la clef vanilla plutôt que dupliquer seize libellés de couleur.
        if ("minecraft".equals(entityId.getNamespace())) {
            switch (entityId.getPath()) {
                // For example, "pink" gives "color.minecraft.pink".
                case "sheep": return "color.minecraft." + variant;
                case "villager", "zombie_villager":
                    // Zombie villagers share the villager keys. A vanilla "farmer" gives
                    // "entity.minecraft.villager.farmer"; a modded "mod:smith" gives
                    // "entity.minecraft.villager.mod.smith".
                    return "none".equals(variant)
                            ? "head.fentetia.variant.minecraft.villager.none"
                            : "entity.minecraft.villager." + variant.replace(':', '.');
                default: // Passer à la clef générique
            }
        }

        // Clef propre au mod pour toutes les autres variantes.
        return VARIANT_KEY_PREFIX + entityId.getNamespace() + "." + entityId.getPath()
                + "." + variant.replace(':', '.');
    }

    /** {@code caf_blanc} → {@code Caf Blanc} : sépare les mots par un espace, avec une majuscule initiale. */
    private static String prettify(String variant) {
        // With no colon, indexOf is -1, so the whole string is kept.
        String path = variant.substring(variant.indexOf(':') + 1);

        StringBuilder builder = new StringBuilder();
        for (String word : path.split("[_/.]")) {
            // Doubled or leading separators leave empty pieces, which are skipped.
            if (word.isEmpty()) continue;
            if (!builder.isEmpty()) builder.append(' ');
            // Only the first letter of each word is uppercased; the rest keep their case. Numeric
            // index variants such as "3" pass through unchanged.
            builder.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return builder.toString();
    }
}

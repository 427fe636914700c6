package com.fentetia.mobhead;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Rarity;
import net.neoforged.fml.ModList;

/**
 * Génère l'arbre de succès des têtes :
 * <pre>
 *  Têtes de mobs                      (racine)
 *  ├── Têtes des monstres             (catégorie, icône = un mob)
 *  │   ├── Tête de Creeper            (mob)
 *  │   │   └── ... variantes
 *  │   └── Tête de Zombie
 *  ├── Têtes des animaux
 *  └── …
 * </pre>
 * Chaque succès de tête s'obtient quand l'inventaire reçoit la tête correspondante
 * (via {@code inventory_changed} sur les composants de la tête). Tout est localisé.
 */
final class HeadAdvancements {

    private static final Gson GSON = new Gson();

    /** Préfixe des clés i18n des succès de têtes. */
    private static final String KEY_PREFIX = "advancements.fentetia.heads.";

    /**
     * The mob head item and its two component ids appear both in icons and in the inventory
     * predicate, so the criteria match the item the icon shows.
     */
    private static final String HEAD_ITEM = FentetiaMobHead.id("mob_head").toString();
    private static final String ENTITY_COMPONENT = FentetiaMobHead.id("head_entity").toString();
    private static final String VARIANT_COMPONENT = FentetiaMobHead.id("head_variant").toString();

    /** Icône du succès racine. */
    private static final String ROOT_ICON_ENTITY = "minecraft:creeper";

    /** Motif de fond (bloc d'os) du succès racine. */
    private static final String BACKGROUND = "minecraft:textures/block/bone_block_side.png";

    /** Nombre de mobs par rangée : tous les 8 mobs, la chaîne repart de la catégorie. */
    private static final int ROW_LENGTH = 8;

    private HeadAdvancements() {}

    /** Génère tous les succès pour ce catalogue (chemin de ressource → JSON). */
    static Map<ResourceLocation, byte[]> generate(HeadCatalog catalog) {
        // Insertion order is the order files are written. A second put with the same id replaces
        // the earlier file.
        Map<ResourceLocation, byte[]> files = new LinkedHashMap<>();

        ResourceLocation root = FentetiaMobHead.id("heads/root");
        put(files, root, root());

        // Groupement par catégorie (ordre d'affichage fixe, puis les modded).
        Map<String, List<HeadCatalog.Entry>> categories = new LinkedHashMap<>();
        // Seeding the vanilla categories first fixes their display order. Modded categories follow
        // in the order their first mob is met.
        for (String category : VANILLA_CATEGORIES) categories.put(category, new ArrayList<>());
        for (HeadCatalog.Entry entry : catalog.entries()) {
            categories.computeIfAbsent(category(entry.entityId()), name -> new ArrayList<>()).add(entry);
        }

        categories.forEach((category, entries) -> {
            // A seeded vanilla category with no mobs produces no advancement at all.
            if (entries.isEmpty()) return;
            ResourceLocation categoryId = FentetiaMobHead.id("heads/category/" + sanitize(category));
            // L'icône de catégorie est le premier mob de ses têtes.
            put(files, categoryId, category(category, entries.getFirst().entityId(), root));

            // Chaque mob se chaîne à l'entrée précédente ; tous les 8 mobs, l'entrée revient
            // sur le parent (la catégorie) et une nouvelle rangée repart de là.
            ResourceLocation previous = categoryId;
            for (int i = 0; i < entries.size(); i++) {
                HeadCatalog.Entry entry = entries.get(i);
                ResourceLocation entityId = entry.entityId();
                // Parent example: entries 0 to 7 form one chain (0 from the category, 1 from 0,
                // ..., 7 from 6), then entry 8 starts a new row from the category again.
                ResourceLocation parent = (i % ROW_LENGTH == 0) ? categoryId : previous;

                // The path keeps the entity namespace, for example minecraft:zombie gives
                // heads/minecraft/zombie.
                ResourceLocation mob = FentetiaMobHead.id("heads/" + entityId.getNamespace()
                        + "/" + entityId.getPath());
                put(files, mob, mob(entry, parent));

                // Variantes : toutes rattachées directement au succès du mob.
                for (String variant : entry.variants()) {
                    // Variants that sanitize to the same string share one id, and the later one
                    // overwrites the earlier file.
                    put(files, FentetiaMobHead.id(mob.getPath() + "/" + sanitize(variant)),
                            variant(entityId, variant, mob));
                }
                // Only mobs advance the chain; variants hang off their mob and never become a
                // parent.
                previous = mob;
            }
        });
        return files;
    }

    // --- Construction des succès -------------------------------------------------------------

    /** Catégories des mobs vanilla, dans l'ordre d'affichage. */
    private static final List<String> VANILLA_CATEGORIES =
            List.of("monsters", "animals", "aquatic", "villagers", "ambient", "bosses");

    /**
     * Rattache un mob à une catégorie : les mobs modded vont dans un onglet par mod
     * ("mod/<namespace>"), les mobs vanilla par grande famille.
     */
    private static String category(ResourceLocation entityId) {
        // Les mobs vanilla et ceux de la famille Fentetia sont classés par grande famille.
        if ("minecraft".equals(entityId.getNamespace()) || chezFentetia(entityId)) {
            // Checked before the MobCategory switch, so a boss always lands in bosses whatever its
            // category.
            if (HeadDropChances.isBoss(entityId)) return "bosses";
            MobCategory category =
                    BuiltInRegistries.ENTITY_TYPE.get(entityId).getCategory();
            return switch (category) {
                case MONSTER -> "monsters";
                case CREATURE -> "animals";
                case AMBIENT -> "ambient";
                case WATER_CREATURE, WATER_AMBIENT,
                     UNDERGROUND_WATER_CREATURE, AXOLOTLS -> "aquatic";
                // Every category not listed above, MISC included, falls into villagers.
                default -> "villagers";
            };
        }
        // For example "mod/examplemod". sanitize keeps the slash, so the id becomes
        // heads/category/mod/examplemod.
        return "mod/" + entityId.getNamespace();
    }

    /** Mob de la famille Fentetia : namespace "fentetia" ou commençant par "fentetia_". */
    private static boolean chezFentetia(ResourceLocation entityId) {
        String namespace = entityId.getNamespace();
        // "fentetia_beasts" matches, but "serokabeasts" does not.
        return namespace.equals("fentetia") || namespace.startsWith("fentetia_");
    }

    /** Succès de catégorie (« Têtes des monstres », icône = un mob de la catégorie). */
    private static JsonObject category(String category, ResourceLocation iconEntity,
                                       ResourceLocation parent) {
        Component title;
        Component description;
        if (category.startsWith("mod/")) {
            String modId = category.substring("mod/".length());
            // When no loaded mod has this id, the raw namespace is shown instead of a display
            // name.
            String modName = ModList.get().getModContainerById(modId)
                    .map(mod -> mod.getModInfo().getDisplayName())
                    .orElse(modId);
            title = Component.translatable(KEY_PREFIX + "category.mod.title", modName);
            description = Component.translatable(KEY_PREFIX + "category.mod.description", modName);
        } else {
            title = Component.translatable(KEY_PREFIX + "category." + category + ".title");
            description = Component.translatable(KEY_PREFIX + "category." + category + ".description");
        }
        // Icône sans variante, bordure simple.
        JsonObject display = display(icon(iconEntity.toString(), ""), title, description,
                "task", false, false);

        // Like the root, a category is granted on the first tick, so it unlocks immediately.
        JsonObject criteria = new JsonObject();
        JsonObject tick = new JsonObject();
        tick.addProperty("trigger", "minecraft:tick");
        criteria.add("tick", tick);

        JsonObject json = new JsonObject();
        json.addProperty("parent", parent.toString());
        json.add("display", display);
        json.add("criteria", criteria);
        return json;
    }

    /** Racine de l'arbre des têtes (sans parent). */
    private static JsonObject root() {
        JsonObject display = display(icon(ROOT_ICON_ENTITY, ""),
                Component.translatable(KEY_PREFIX + "root.title"),
                Component.translatable(KEY_PREFIX + "root.description"),
                "task", false, false);
        // Only the root carries a background, since the root defines the tab.
        display.addProperty("background", BACKGROUND);

        // Critère permanent : le succès s'octroie dès le premier tick.
        JsonObject criteria = new JsonObject();
        JsonObject tick = new JsonObject();
        tick.addProperty("trigger", "minecraft:tick");
        criteria.add("tick", tick);

        // No parent, so this is the root of its own tab.
        JsonObject json = new JsonObject();
        json.add("display", display);
        json.add("criteria", criteria);
        return json;
    }

    /**
     * Succès d'un mob : tête de base, bordure selon la rareté ; la description donne la chance
     * s'il n'a pas de variantes.
     */
    private static JsonObject mob(HeadCatalog.Entry entry, ResourceLocation parent) {
        ResourceLocation entityId = entry.entityId();
        // With variants, each variant carries its own chance, so the mob gets a generic
        // description instead.
        Component description = entry.variants().isEmpty()
                ? chanceDescription(entityId, "")
                : Component.translatable(KEY_PREFIX + "mob.description",
                        MobHeadNames.entityName(entityId));
        // Mob advancements are hidden until earned, while variants are visible; both show a toast.
        JsonObject display = display(icon(entityId.toString(), ""),
                MobHeadNames.headName(entityId, ""), description,
                frame(HeadDropChances.rarity(entityId, "")), true, true);
        return advancement(parent, display, entityId, "");
    }

    /** Succès d'une variante : bordure selon la rareté + chance en description. */
    private static JsonObject variant(ResourceLocation entityId, String variant,
                                      ResourceLocation parent) {
        JsonObject display = display(icon(entityId.toString(), variant),
                MobHeadNames.headName(entityId, variant),
                chanceDescription(entityId, variant),
                frame(HeadDropChances.rarity(entityId, variant)), false, true);
        return advancement(parent, display, entityId, variant);
    }

    /** Description du succès : la chance de drop du mob/de la variante. */
    private static Component chanceDescription(ResourceLocation entityId, String variant) {
        return Component.translatable(KEY_PREFIX + "chance",
                HeadDropChances.formatPercent(HeadDropChances.chance(entityId, variant)));
    }

    /** Bloc commun : le succès s'obtient quand l'inventaire reçoit la tête (même entité, même variante). */
    private static JsonObject advancement(ResourceLocation parent, JsonObject display,
                                          ResourceLocation entityId, String variant) {
        JsonObject itemPredicate = new JsonObject();
        itemPredicate.addProperty("items", HEAD_ITEM);
        // A component predicate only checks the components it lists. A base predicate without a
        // variant is therefore also met by any variant head of the same entity.
        itemPredicate.add("components", headComponents(entityId.toString(), variant));

        JsonArray itemsArray = new JsonArray();
        itemsArray.add(itemPredicate);
        JsonObject conditions = new JsonObject();
        conditions.add("items", itemsArray);
        JsonObject inventory = new JsonObject();
        inventory.addProperty("trigger", "minecraft:inventory_changed");
        inventory.add("conditions", conditions);
        JsonObject criteria = new JsonObject();
        criteria.add("has_head", inventory);

        JsonObject json = new JsonObject();
        json.addProperty("parent", parent.toString());
        json.add("display", display);
        json.add("criteria", criteria);
        return json;
    }

    private static JsonObject display(JsonObject icon, Component title, Component description,
                                      String frame, boolean hidden, boolean showToast) {
        JsonObject display = new JsonObject();
        display.add("icon", icon);
        display.add("title", component(title));
        display.add("description", component(description));
        display.addProperty("frame", frame);
        display.addProperty("show_toast", showToast);
        // Never announced in chat, whatever the frame.
        display.addProperty("announce_to_chat", false);
        display.addProperty("hidden", hidden);
        return display;
    }

    private static JsonObject icon(String entityId, String variant) {
        JsonObject icon = new JsonObject();
        icon.addProperty("id", HEAD_ITEM);
        icon.add("components", headComponents(entityId, variant));
        return icon;
    }

    private static JsonObject headComponents(String entityId, String variant) {
        JsonObject components = new JsonObject();
        components.addProperty(ENTITY_COMPONENT, entityId);
        // An empty variant means the base head, and no variant component is written.
        if (!variant.isEmpty()) components.addProperty(VARIANT_COMPONENT, variant);
        return components;
    }

    private static JsonElement component(Component component) {
        // An encoding failure throws, which aborts the whole generate call.
        return ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, component).getOrThrow();
    }

    /** Bordure = « couleur » du succès, c'est elle qui distingue visuellement les raretés. */
    private static String frame(Rarity rarity) {
        return switch (rarity) {
            // COMMON and UNCOMMON share the task frame. Only RARE and EPIC stand out.
            case RARE -> "goal";
            case EPIC -> "challenge";
            default -> "task";
        };
    }

    /** Le nom d'une variante devient une clé de ressource : minuscules, séparateurs sûrs. */
    private static String sanitize(String variant) {
        // Lowercasing comes first, so capitals survive as letters instead of becoming "_".
        // Locale.ROOT keeps this independent of the JVM locale. Example: "Light Gray" becomes
        // "light_gray", and "mod:thing" becomes "mod/thing".
        return variant.toLowerCase(Locale.ROOT)
                .replace(':', '/')
                .replaceAll("[^a-z0-9/._-]", "_");
    }

    private static void put(Map<ResourceLocation, byte[]> files, ResourceLocation id, JsonObject json) {
        // For example, heads/root is written as advancement/heads/root.json, in compact UTF-8
        // JSON.
        files.put(FentetiaMobHead.id("advancement/" + id.getPath() + ".json"),
                GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}

package com.fentetia.mobhead;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.VariantHolder;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.item.DyeColor;

/**
 * Lit et restaure la variante visuelle d'un mob.
 *
 * <p>Chaque {@link Source} sait traduire la variante d'une entité vivante
 * (par exemple {@code "pink"} pour un mouton rose) en un identifiant sérialisé,
 * et appliquer un identifiant lu sur une tête à l'entité recréée au placement.</p>
 *
 * <p>Le mouton et les villageois ont une source dédiée ; les autres mobs sont reconnus par
 * leur {@code VariantHolder} (enum ou registre), puis par une variante stockée comme simple
 * indice entier, trouvée par introspection. {@link #NONE} couvre les mobs sans variante.</p>
 */
public final class HeadVariants {

    /** Stratégie d'accès à la variante d'un type de mob. */
    public interface Source {
        /** Variante courante de l'entité, {@code ""} si elle n'en a pas ici. */
        String variantOf(Entity entity);

        /** Identifiants sérialisés de toutes les variantes possibles. */
        List<String> variants(Entity sample);

        /** Applique une variante lue sur une tête à l'entité recréée. */
        void apply(Entity entity, String variant);
    }

    /**
     * Returned for mobs with no readable variant. The empty string it yields means "no variant"
     * everywhere else in the code.
     */
    private static final Source NONE = new Source() {
        @Override public String variantOf(Entity entity) { return ""; }
        @Override public List<String> variants(Entity sample) { return List.of(); }
        @Override public void apply(Entity entity, String variant) {}
    };

    /** Le mouton n'est pas un VariantHolder : sa couleur passe par {@link DyeColor}. */
    private static final Source SHEEP_COLOR = new Source() {
        @Override
        public String variantOf(Entity entity) {
            // Serialized dye name, such as "pink". This is the same string the naming code appends
            // to "color.minecraft.".
            return ((Sheep) entity).getColor().getSerializedName();
        }

        @Override
        public List<String> variants(Entity sample) {
            return Arrays.stream(DyeColor.values()).map(DyeColor::getSerializedName).toList();
        }

        @Override
        public void apply(Entity entity, String variant) {
            // A null fallback makes an unknown name leave the sheep's colour unchanged.
            DyeColor color = DyeColor.byName(variant, null);
            if (color != null) ((Sheep) entity).setColor(color);
        }
    };

    /** Pour un villageois, la variante retenue est le métier, pris dans le registre des métiers. */
    private static final Source VILLAGER_PROFESSION = new Source() {
        @Override
        public String variantOf(Entity entity) {
            // encode drops the "minecraft" namespace, so a vanilla profession is stored as its
            // bare path, e.g. "farmer".
            return encode(BuiltInRegistries.VILLAGER_PROFESSION
                    .getKey(((VillagerDataHolder) entity).getVillagerData().getProfession()));
        }

        @Override
        public List<String> variants(Entity sample) {
            return BuiltInRegistries.VILLAGER_PROFESSION.holders()
                    .map(holder -> encode(holder.key().location())).toList();
        }

        @Override
        public void apply(Entity entity, String variant) {
            // The bare path form parses back into the "minecraft" namespace, so encode's short
            // form round-trips.
            ResourceLocation id = ResourceLocation.tryParse(variant);
            if (id == null) return;

            VillagerDataHolder holder = (VillagerDataHolder) entity;
            // An unknown profession id is ignored, and the villager keeps its current data.
            BuiltInRegistries.VILLAGER_PROFESSION.getOptional(id)
                    .ifPresent(profession -> holder.setVillagerData(
                            holder.getVillagerData().setProfession(profession)));
        }
    };

    // Décidée une fois par type de mob.
    private static final Map<Class<?>, Source> SOURCES = new ConcurrentHashMap<>();

    private HeadVariants() {}

    public static Source sourceFor(Entity entity) {
        // The Source is chosen from the first instance of each concrete class and reused for every
        // later entity of that class.
        return SOURCES.computeIfAbsent(entity.getClass(), type -> detect(entity));
    }

    private static Source detect(Entity entity) {
        // Les poissons tropicaux ne reçoivent aucune variante de tête.
        if (entity instanceof TropicalFish) return NONE;
        // TropicalFish is tested first, so it never reaches the VariantHolder branch below.
        if (entity instanceof Sheep) return SHEEP_COLOR;
        if (entity instanceof VillagerDataHolder) return VILLAGER_PROFESSION;

        if (entity instanceof VariantHolder<?> holder) {
            Object value = holder.getVariant();
            if (value instanceof Enum<?> constant) return new EnumSource(constant.getDeclaringClass());
            // A holder without a registry key cannot be named, so it falls through to the
            // integer-index detection.
            if (value instanceof Holder<?> registryValue && registryValue.unwrapKey().isPresent()) {
                return new RegistrySource(registryValue.unwrapKey().get().registryKey());
            }
            // Autre type de variante : on retombe sur la détection par indice entier ci-dessous.
        }

        Source indice = indiceEntier(entity);
        return indice != null ? indice : NONE;
    }

    /** Encode un identifiant de ressource : chemin seul pour {@code minecraft:}, sinon identifiant complet. */
    static String encode(ResourceLocation id) {
        // "minecraft:pink" becomes "pink", while "othermod:red" stays unchanged.
        return "minecraft".equals(id.getNamespace()) ? id.getPath() : id.toString();
    }

    /** Variante stockée comme simple indice entier dans {@code [0, nombre)}. */
    private record IndiceSource(Method lecture, String cle, int nombre) implements Source {
        @Override public String variantOf(Entity entity) {
            // floorMod folds any stored int into [0, nombre). For example, -1 with nombre 4 gives
            // "3".
            try { return Integer.toString(Math.floorMod((int) lecture.invoke(entity), nombre)); }
            catch (ReflectiveOperationException e) { return ""; }
        }
        @Override public List<String> variants(Entity s) {
            String[] out = new String[nombre];
            for (int i = 0; i < nombre; i++) out[i] = Integer.toString(i);
            return List.of(out);
        }
        /** Écrit la variante en faisant relire une étiquette NBT par {@code readAdditionalSaveData}. */
        @Override public void apply(Entity entity, String variant) {
            int valeur;
            // Non-numeric or out-of-range input leaves the entity untouched.
            try { valeur = Integer.parseInt(variant); } catch (NumberFormatException e) { return; }
            if (valeur < 0 || valeur >= nombre) return;
            CompoundTag tag = new CompoundTag();
            tag.putInt(cle, valeur);
            try {
                // The method is looked up on Entity, but invoke dispatches to the entity's own
                // override.
                Method ecriture = Entity.class
                        .getDeclaredMethod("readAdditionalSaveData", CompoundTag.class);
                ecriture.setAccessible(true);
                ecriture.invoke(entity, tag);
            } catch (ReflectiveOperationException ignoré) { /* sans variante gérée */ }
        }
    }

    /**
     * Cherche une lecture entière de nom donné (à tout niveau de la hiérarchie). Échec réflexif =
     * {@code null} : on n'a pas trouvé, donc repli — jamais d'erreur.
     */
    private static Method lectureEntiere(Class<?> type, String nom) {
        // The walk stops before Entity, so only subclass methods are found. A same-named method
        // with the wrong signature does not stop the search; it moves on to the superclass.
        for (Class<?> courant = type; courant != null && courant != Entity.class;
             courant = courant.getSuperclass()) {
            try {
                Method methode = courant.getDeclaredMethod(nom);
                if (methode.getReturnType() != int.class || methode.getParameterCount() != 0) continue;
                methode.setAccessible(true);
                return methode;
            } catch (NoSuchMethodException ignoré) { /* niveau suivant */ }
        }
        return null;
    }

    /**
     * Lit le compte de variantes dans une constante entière statique
     * {@code VARIANTES}, {@code COULEURS} ou {@code PELAGES} ; {@code 0} si aucune.
     */
    private static int nombreDeVariantes(Class<?> type) {
        // The nearest class in the hierarchy wins. Within one class, the names are tried in the
        // listed order.
        for (Class<?> courant = type; courant != null && courant != Entity.class;
             courant = courant.getSuperclass()) {
            for (String nom : List.of("VARIANTES", "COULEURS", "PELAGES")) {
                try {
                    Field champ = courant.getDeclaredField(nom);
                    if (!Modifier.isStatic(champ.getModifiers())
                            || champ.getType() != int.class) continue;
                    champ.setAccessible(true);
                    return champ.getInt(null);
                } catch (NoSuchFieldException | IllegalAccessException ignoré) { /* nom suivant */ }
            }
        }
        return 0;
    }

    /** Variante portée par un enum. */
    private record EnumSource(Class<?> type) implements Source {
        @Override
        public String variantOf(Entity entity) {
            return enumName((Enum<?>) ((VariantHolder<?>) entity).getVariant());
        }

        @Override
        public List<String> variants(Entity sample) {
            return Arrays.stream(type.getEnumConstants()).map(c -> enumName((Enum<?>) c)).toList();
        }

        @Override
        public void apply(Entity entity, String variant) {
            // A linear scan by serialized name; a name that matches no constant changes nothing.
            for (Object constant : type.getEnumConstants()) {
                if (enumName((Enum<?>) constant).equals(variant)) {
                    setVariant(entity, constant);
                    return;
                }
            }
        }
    }

    /** Variante provenant d'un registre de données. */
    private record RegistrySource(ResourceKey<? extends Registry<?>> registryKey) implements Source {
        @Override
        public String variantOf(Entity entity) {
            Object value = ((VariantHolder<?>) entity).getVariant();
            if (value instanceof Holder<?> holder) {
                // An unbound holder gives "", the same as having no variant.
                return holder.unwrapKey().map(key -> encode(key.location())).orElse("");
            }
            return "";
        }

        @Override
        public List<String> variants(Entity sample) {
            // The registry is looked up through the entity's level. If it is absent there, the
            // list is empty.
            return registry(sample).map(r -> r.holders().map(h -> encode(h.key().location())).toList())
                    .orElse(List.of());
        }

        @Override
        public void apply(Entity entity, String variant) {
            ResourceLocation id = ResourceLocation.tryParse(variant);
            if (id == null) return;
            // The id must parse and exist in the registry; otherwise apply does nothing.
            registry(entity).flatMap(r -> r.getHolder(id))
                    .ifPresent(holder -> setVariant(entity, holder));
        }

        private Optional<Registry<Object>> registry(Entity entity) {
            return entity.level().registryAccess().registry(registryKey);
        }
    }

    /**
     * Variante stockée comme simple indice entier, trouvée par réflexion : une lecture entière
     * {@code variante()} ou {@code pelage()} et plus d'une variante comptée. La clef NBT associée
     * sert à réécrire la variante. Tout échec vaut "pas trouvé" : {@code null}.
     */
    private static Source indiceEntier(Entity entity) {
        Class<?> type = entity.getClass();
        Method lecture = lectureEntiere(type, "variante");
        String cle = "Variante";
        // The "variante" getter takes priority over "pelage", and the NBT key follows whichever
        // getter was found.
        if (lecture == null) {
            lecture = lectureEntiere(type, "pelage");
            cle = "Pelage";
        }
        if (lecture == null) return null;
        int nombre = nombreDeVariantes(type);
        // Zero means no count constant was found; a single variant gives nothing to tell apart.
        if (nombre <= 1) return null;
        return new IndiceSource(lecture, cle, nombre);
    }

    /** Variante sérialisable : nom sérialisé si l'enum le fournit, sinon {@code Enum.name()} en minuscules. */
    private static String enumName(Enum<?> constant) {
        // Enums without a serialized name fall back to their lowercased name, e.g. "RED" becomes
        // "red".
        return constant instanceof StringRepresentable representable
                ? representable.getSerializedName()
                : constant.name().toLowerCase(Locale.ROOT);
    }

    /** Contourne le paramètre de type de {@code VariantHolder} en passant par le type brut. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setVariant(Entity entity, Object value) {
        ((VariantHolder) entity).setVariant(value);
    }
}

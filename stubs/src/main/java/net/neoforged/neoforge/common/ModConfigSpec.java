// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A config spec: the values that a builder defined, each with its path and default. The start
 * loads a registered spec from its TOML file (written with the defaults when absent); get() then
 * returns the value and set() replaces it.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> valeurs;
    private boolean charge;

    private ModConfigSpec(List<ConfigValue<?>> valeurs) {
        this.valeurs = valeurs;
    }

    public boolean isLoaded() {
        return charge;
    }

    /**
     * Loads every value from the TOML file: a value that is absent, or that its checks refuse, takes
     * its default, and the file is then written again whole (as it is when it does not exist yet).
     */
    public void load(Path fichier) throws IOException {
        CommentedConfig lu = Files.exists(fichier)
                ? TomlFormat.instance().createParser().parse(fichier, FileNotFoundAction.THROW_ERROR)
                : TomlFormat.newConfig();
        CommentedConfig ecrit = TomlFormat.instance().createConfig(java.util.LinkedHashMap::new);
        boolean corrige = !Files.exists(fichier);
        for (ConfigValue<?> v : valeurs) {
            v.remettre();
            Object brut = lu.get(v.getPath());
            try {
                if (brut != null) {
                    v.lire(brut);
                }
            } catch (RuntimeException e) {
                v.remettre();
                brut = null;
            }
            corrige |= brut == null;
            ecrit.set(v.getPath(), v.get());
        }
        if (corrige) {
            Files.createDirectories(fichier.toAbsolutePath().getParent());
            TomlFormat.instance().createWriter().write(ecrit, fichier, WritingMode.REPLACE);
        }
        charge = true;
    }

    public static class Builder {
        private final List<String> chemin = new ArrayList<>();
        private final List<ConfigValue<?>> valeurs = new ArrayList<>();

        /**
         * Comment lines are dropped in this stub, so the TOML file that load writes holds none,
         * unlike NeoForge, which writes each comment above its value.
         */
        public Builder comment(String... lignes) {
            return this;
        }

        public Builder translation(String cle) {
            return this;
        }

        public Builder worldRestart() {
            return this;
        }

        public Builder push(String section) {
            chemin.add(section);
            return this;
        }

        public Builder pop() {
            chemin.remove(chemin.size() - 1);
            return this;
        }

        public BooleanValue define(String nom, boolean defaut) {
            return ajouter(new BooleanValue(cle(nom), defaut));
        }

        public IntValue defineInRange(String nom, int defaut, int min, int max) {
            return ajouter(new IntValue(cle(nom), defaut, min, max));
        }

        public DoubleValue defineInRange(String nom, double defaut, double min, double max) {
            return ajouter(new DoubleValue(cle(nom), defaut, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String nom, List<? extends T> defaut,
                Predicate<Object> validateur) {
            return ajouter(new ConfigValue<List<? extends T>>(cle(nom), defaut) {
                @Override
                public void set(List<? extends T> valeur) {
                    for (Object o : valeur) {
                        if (!validateur.test(o)) {
                            throw new IllegalArgumentException("Valeur refusee pour " + getPath() + " : " + o);
                        }
                    }
                    super.set(valeur);
                }
            });
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(valeurs));
        }

        private String cle(String nom) {
            List<String> c = new ArrayList<>(chemin);
            c.add(nom);
            return String.join(".", c);
        }

        private <V extends ConfigValue<?>> V ajouter(V valeur) {
            valeurs.add(valeur);
            return valeur;
        }
    }

    public static class ConfigValue<T> {
        private final String chemin;
        private final T defaut;
        private T valeur;

        ConfigValue(String chemin, T defaut) {
            this.chemin = chemin;
            this.defaut = defaut;
            this.valeur = defaut;
        }

        public String getPath() {
            return chemin;
        }

        /**
         * Before load, this stub returns the default, whereas NeoForge throws an
         * IllegalStateException while its config is not loaded.
         */
        public T get() {
            return valeur;
        }

        public void set(T valeur) {
            this.valeur = valeur;
        }

        void remettre() {
            this.valeur = defaut;
        }

        /** Sets the value read from the file (a ClassCastException or a refused value throws). */
        @SuppressWarnings("unchecked")
        void lire(Object brut) {
            if (defaut instanceof List<?> ? !(brut instanceof List<?>) : !defaut.getClass().isInstance(brut)) {
                throw new ClassCastException(getPath() + " : " + brut);
            }
            set((T) brut);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String chemin, boolean defaut) {
            super(chemin, defaut);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String chemin, int defaut, int min, int max) {
            super(chemin, defaut);
            this.min = min;
            this.max = max;
        }

        @Override
        void lire(Object brut) {
            set(((Number) brut).intValue());
        }

        /**
         * In this stub, an out-of-range value throws on set, even when code sets it, whereas
         * NeoForge's set stores the value and checks the range only when loading or correcting the
         * file.
         */
        @Override
        public void set(Integer valeur) {
            if (valeur < min || valeur > max) {
                throw new IllegalArgumentException(getPath() + " hors de [" + min + ", " + max + "] : " + valeur);
            }
            super.set(valeur);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String chemin, double defaut, double min, double max) {
            super(chemin, defaut);
            this.min = min;
            this.max = max;
        }

        @Override
        void lire(Object brut) {
            set(((Number) brut).doubleValue());
        }

        @Override
        public void set(Double valeur) {
            if (valeur < min || valeur > max) {
                throw new IllegalArgumentException(getPath() + " hors de [" + min + ", " + max + "] : " + valeur);
            }
            super.set(valeur);
        }
    }
}

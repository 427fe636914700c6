// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.fml.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reads and writes private members by name (names are the plain ones here: nothing is obfuscated). */
public class ObfuscationReflectionHelper {
    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> classe, E instance, String nom) {
        try {
            return (T) champ(classe, nom).get(instance);
        } catch (ReflectiveOperationException e) {
            // This stub throws IllegalStateException on any reflective failure, where NeoForge's
            // helper throws its own unchecked field or method exception types.
            throw new IllegalStateException("Champ " + nom + " de " + classe.getName() + " illisible", e);
        }
    }

    public static <T, E> void setPrivateValue(Class<? super T> classe, T instance, E valeur, String nom) {
        try {
            champ(classe, nom).set(instance, valeur);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Champ " + nom + " de " + classe.getName() + " inscriptible", e);
        }
    }

    public static Method findMethod(Class<?> classe, String nom, Class<?>... parametres) {
        try {
            Method m = classe.getDeclaredMethod(nom, parametres);
            m.setAccessible(true);
            return m;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Methode " + nom + " de " + classe.getName() + " introuvable", e);
        }
    }

    private static Field champ(Class<?> classe, String nom) throws NoSuchFieldException {
        Field f = classe.getDeclaredField(nom);
        f.setAccessible(true);
        return f;
    }
}

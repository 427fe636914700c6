// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.fml.common.asm.enumextension;

/**
 * Describes an enum constant that the host adds to an enum at load time. The stand-in adds no
 * constant: the value is the enum's first constant.
 */
public class EnumProxy<E> {
    private final Class<E> enumClass;

    public EnumProxy(Class<E> enumClass, Object... parametres) {
        this.enumClass = enumClass;
    }

    public E getValue() {
        E[] constantes = enumClass.getEnumConstants();
        return constantes != null && constantes.length > 0 ? constantes[0] : null;
    }
}

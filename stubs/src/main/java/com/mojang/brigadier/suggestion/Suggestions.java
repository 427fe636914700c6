// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The texts proposed to complete an argument. */
public class Suggestions {
    private final List<String> liste;

    public Suggestions(List<String> liste) {
        this.liste = liste;
    }

    public List<String> getList() {
        return liste;
    }
}

// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Reads a command line word by word. */
public class StringReader {
    private final String chaine;
    private int curseur;

    public StringReader(String chaine) {
        this.chaine = chaine;
    }

    public String getString() {
        return chaine;
    }

    public int getCursor() {
        return curseur;
    }

    public void setCursor(int curseur) {
        this.curseur = curseur;
    }

    public String getRemaining() {
        return chaine.substring(curseur);
    }

    public boolean canRead() {
        return curseur < chaine.length();
    }

    public char peek() {
        return chaine.charAt(curseur);
    }

    public void skip() {
        curseur++;
    }

    /** The next word: up to the next space or the end. */
    public String readUnquotedString() {
        int debut = curseur;
        // Stops only at a space or the end, so each reader below parses the whole word.
        // Brigadier's unquoted read stops at any character other than a letter, digit, '_', '-',
        // '.' or '+'.
        while (canRead() && peek() != ' ') {
            curseur++;
        }
        return chaine.substring(debut, curseur);
    }

    public int readInt() throws CommandSyntaxException {
        String mot = readUnquotedString();
        try {
            return Integer.parseInt(mot);
        } catch (NumberFormatException e) {
            throw erreur("Entier attendu : " + mot);
        }
    }

    public long readLong() throws CommandSyntaxException {
        String mot = readUnquotedString();
        try {
            return Long.parseLong(mot);
        } catch (NumberFormatException e) {
            throw erreur("Entier long attendu : " + mot);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        String mot = readUnquotedString();
        try {
            return Double.parseDouble(mot);
        } catch (NumberFormatException e) {
            throw erreur("Nombre attendu : " + mot);
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        String mot = readUnquotedString();
        if (mot.equals("true")) {
            return true;
        }
        if (mot.equals("false")) {
            return false;
        }
        throw erreur("true ou false attendu : " + mot);
    }

    public static CommandSyntaxException erreur(String texte) {
        return new SimpleCommandExceptionType(() -> texte).create();
    }
}

package com.fentetia.hole.escalade;

/**
 * Un objet d'escalade rattaché à une famille.
 */
public interface Famille {
	/** Clef de la famille de l'objet. */
	String famille();
}

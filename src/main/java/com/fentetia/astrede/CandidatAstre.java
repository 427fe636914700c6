/*
 * Immutable record holding a UUID, a title and two integer values.
 */
package com.fentetia.astrede;

import java.util.UUID;

public record CandidatAstre(UUID id, String titre, int elo, int blocs) {
}

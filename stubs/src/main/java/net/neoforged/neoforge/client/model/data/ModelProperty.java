// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.client.model.data;

/** A key of model data. */
public class ModelProperty<T> {
}

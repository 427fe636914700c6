// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.context;

import java.util.Map;

/** A parsed command: its source, its input and the values of its arguments. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public <V> V getArgument(String name, Class<V> classe) {
        Object v = arguments.get(name);
        if (v == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (classe.isPrimitive() || !classe.isInstance(v)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + v.getClass().getSimpleName() + ", not " + classe);
        }
        return classe.cast(v);
    }
}

// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player named on the command line, or @s (the source) or @p (the first player). */
public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String nom) throws CommandSyntaxException {
        String cible = context.getArgument(nom, String.class);
        CommandSourceStack source = context.getSource();
        if (cible.equals("@s")) {
            return source.getPlayerOrException();
        }
        for (ServerPlayer j : source.getServer().getPlayerList().getPlayers()) {
            if (cible.equals("@p") || j.getName().getString().equals(cible)) {
                return j;
            }
        }
        throw StringReader.erreur("Joueur introuvable : " + cible);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return reader.readUnquotedString();
    }
}

// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three block coordinates, each absolute or relative to the source (~). */
public class BlockPosArgument implements ArgumentType<String[]> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /**
     * Unlike the host, this does not check that the position is loaded or inside the world.
     */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String nom) throws CommandSyntaxException {
        String[] c = context.getArgument(nom, String[].class);
        Vec3 p = context.getSource().getPosition();
        return new BlockPos(coordonnee(c[0], p.x), coordonnee(c[1], p.y), coordonnee(c[2], p.z));
    }

    /**
     * Only absolute integers and ~ offsets are read; unlike the host, ^ local coordinates are
     * rejected as errors. A bare ~ adds zero, so "~" at base 4.7 gives 4.
     */
    private static int coordonnee(String texte, double base) throws CommandSyntaxException {
        try {
            if (texte.startsWith("~")) {
                return (int) Math.floor(base + (texte.length() > 1 ? Double.parseDouble(texte.substring(1)) : 0.0));
            }
            return Integer.parseInt(texte);
        } catch (NumberFormatException e) {
            throw StringReader.erreur("Coordonnee attendue : " + texte);
        }
    }

    @Override
    public String[] parse(StringReader reader) throws CommandSyntaxException {
        String[] c = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw StringReader.erreur("Trois coordonnees attendues");
                }
                reader.skip();
            }
            c[i] = reader.readUnquotedString();
            coordonnee(c[i], 0.0);
        }
        return c;
    }
}

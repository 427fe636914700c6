package com.fentetia.hole;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Enregistre la racine fentetia_hole comme alias de /hole : meme condition d'acces,
 * meme execution et memes noeuds enfants, partages entre les deux racines.
 */
public final class RacineCommande {

    public static final String RACINE = "fentetia_hole";

    private RacineCommande() {
    }

    public static void enregistrer(CommandDispatcher<CommandSourceStack> dispatcheur,
            LiteralArgumentBuilder<CommandSourceStack> porteur) {
        // porteur must build a tree with a literal child named hole; otherwise startup fails here
        // instead of registering an alias with nothing under it.
        CommandNode<CommandSourceStack> hole = porteur.build().getChild("hole");
        if (hole == null) {
            throw new IllegalStateException("commande Hole sans noeud 'hole'");
        }
        // The root is shared by every registration and keeps the first one's requirement, so the
        // condition of "hole" goes on each copied child instead of on the root.
        LiteralArgumentBuilder<CommandSourceStack> racine = Commands.literal(RACINE);
        // The command is copied only when hole itself has one, so the bare alias runs exactly when
        // bare /hole does.
        if (hole.getCommand() != null) {
            racine.executes(ctx -> {
                if (!hole.getRequirement().test(ctx.getSource())) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
                }
                return hole.getCommand().run(ctx);
            });
        }
        for (CommandNode<CommandSourceStack> enfant : hole.getChildren()) {
            ArgumentBuilder<CommandSourceStack, ?> copie = enfant.createBuilder()
                    .requires(hole.getRequirement().and(enfant.getRequirement()));
            if (enfant.getCommand() != null) copie.executes(enfant.getCommand());
            enfant.getChildren().forEach(copie::then);
            racine.then(copie);
        }
        dispatcheur.register(racine);
    }
}

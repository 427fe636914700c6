package com.fentetia.faune.essai;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Les commandes propres à la faune, réservées aux opérateurs.
 */
@EventBusSubscriber(modid = "fentetia")
public final class CommandeFaune {

    private CommandeFaune() {}

    @SubscribeEvent
    public static void commandes(RegisterCommandsEvent evenement) {
        enregistrer(evenement.getDispatcher());
    }

    public static void enregistrer(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 limits the command to operators.
        dispatcher.register(Commands.literal("fentetia_faune")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("test")
                        .executes(ctx -> test(ctx.getSource()))));
    }

    /**
     * On vide, on construit un bassin à la verticale du testeur, on y pose le calmar et on
     * enchaîne l'essai.
     */
    private static int test(CommandSourceStack source) {
        if (!(source.getLevel() instanceof ServerLevel niveau)) {
            return 0;
        }

        // À l'endroit du testeur, ou de la source s'il n'y a pas de joueur.
        ServerPlayer joueur = source.getPlayer();
        // Casting truncates toward zero, so a source at x = -3.7 gives -3, while a player at the
        // same spot gives -4.
        int x = joueur == null ? (int) source.getPosition().x : joueur.getBlockX();
        int z = joueur == null ? (int) source.getPosition().z : joueur.getBlockZ();

        // Bassin en hauteur, calmar posé quatre blocs au-dessus.
        int y = 180;
        // The old test is cleared before the pool is built, and the squid is placed only once the
        // pool stands.
        EssaiCalmar.vider();
        EssaiCalmar.bassin(niveau, x, y, z);
        // Adding 0.5 centres the squid on the block.
        EssaiCalmar.poser(niveau, x + 0.5, y + 4, z + 0.5);
        EssaiCalmar.enchainer();

        source.sendSystemMessage(Component.literal("[faune] calmar lancé, le bilan OK/ECHEC est dans le log"));
        return 1;
    }
}

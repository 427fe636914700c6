// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.StringReader;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: where, with which permission level, and where its feedback goes. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final Consumer<Component> sortie;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel,
            String textName, Consumer<Component> sortie) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.sortie = sortie;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer j ? j : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer j) {
            return j;
        }
        throw StringReader.erreur("Un joueur est requis pour cette commande");
    }

    public boolean hasPermission(int niveau) {
        return permissionLevel >= niveau;
    }

    /**
     * The flag is ignored here and the message only goes to this source; when it is true, the host
     * also informs operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean prevenirAdmins) {
        sortie.accept(message.get());
    }

    /**
     * Failure is marked here by a literal text prefix; the host instead shows the message coloured
     * red.
     */
    public void sendFailure(Component message) {
        sortie.accept(Component.literal("[echec] ").append(message));
    }

    public void sendSystemMessage(Component message) {
        sortie.accept(message);
    }
}

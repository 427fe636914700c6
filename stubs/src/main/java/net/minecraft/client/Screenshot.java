// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

import java.io.File;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.network.chat.Component;

/** Takes screenshots; nothing is drawn, so none is written, and the callback says so. */
public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        messageConsumer.accept(Component.literal("No screenshot: nothing is drawn (" + name + ")"));
    }
}

package com.fentetia.hole.implant;

import com.fentetia.hole.strate.Strates;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * L'objet d'implant d'une espèce. Un clic droit pose l'implant — {@link Implants#implanter} décide
 * de tout ; ici on consomme l'objet, on blesse légèrement le joueur et on annonce le total.
 */
public class ObjetImplant extends Item {

    /**
     * Full id, e.g. "fentetia_hole:hole_fige", as stored in the portes.
     */
    private final String espece;

    public ObjetImplant(String espece, Properties p) {
        super(p);
        this.espece = espece;
    }

    public String espece() {
        return espece;
    }

    /** Pose l'implant. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player j, InteractionHand main) {
        ItemStack o = j.getItemInHand(main);
        // Le client n'a que la copie reçue du serveur — assez pour refuser tout de suite ce que le
        // serveur refusera, sans trancher : c'est le serveur qui juge.
        if (niveau.isClientSide) {
            return Implants.client.contains(espece) ? InteractionResultHolder.fail(o)
                    : InteractionResultHolder.success(o);
        }
        // On a server level the player is always a ServerPlayer, fake players included.
        ServerPlayer sj = (ServerPlayer) j;
        if (!Implants.implanter(sj, espece)) {
            sj.displayClientMessage(Component.translatable("message.fentetia_hole.implant.deja"), true);
            return InteractionResultHolder.fail(o);
        }
        // Consumed only after the server accepted the pose, so a refused implant keeps its item.
        // Players with infinite materials keep the stack.
        o.consume(1, j);
        // A null player sends the sound to everyone nearby, the user included.
        niveau.playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.HONEY_BLOCK_BREAK,
                SoundSource.PLAYERS, 0.8f, 0.6f);
        // La pose blesse légèrement.
        sj.hurt(sj.damageSources().generic(), 1.0f);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(espece));
        sj.displayClientMessage(Component.translatable("message.fentetia_hole.implant.pose",
                type.getDescription(), Implants.compte(sj), Implants.total()), true);
        return InteractionResultHolder.consume(o);
    }

    /** Ce que l'implant donne, et où en sont les portes du joueur local. */
    @Override
    public void appendHoverText(ItemStack o, TooltipContext ctx, List<Component> l, TooltipFlag f) {
        l.add(Component.translatable(getDescriptionId() + ".lore")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        // La réduction dépend de la strate où l'on se trouve : la strate 1 par défaut, la strate 8
        // reconnue à part.
        List<String> portes = Implants.client;
        int n = 0;
        // Counted against the item catalogue, not the tag test compte uses, so this can differ
        // from the server count.
        for (String e : portes) if (Implants.OBJETS.containsKey(e)) n++;
        int strate = 1;
        Level mc = clientNiveau();
        // Outside STRATE_1 to STRATE_7 the default of 1 stays unless the dimension is STRATE_8.
        if (mc != null && Implants.strate(mc) > 0) strate = Implants.strate(mc);
        if (mc != null && mc.dimension() == Strates.STRATE_8) strate = 8;
        l.add(Component.translatable("tooltip.fentetia_hole.implant.effet",
                        Implants.pourcent(Implants.parImplant(strate)), strate)
                .withStyle(ChatFormatting.GRAY));
        l.add(Component.translatable("tooltip.fentetia_hole.implant.total", n, Implants.OBJETS.size(),
                        Implants.pourcent(Implants.reduction(n, strate)))
                .withStyle(ChatFormatting.GRAY));
        // Les implants de Yanatara affichent leur propre total, calculé à la strate 11.
        if (Implants.deYanatara(espece)) {
            int y = Implants.yanatara(portes);
            // At strate 11 each implant is worth 1.0 %, so y implants show y %.
            l.add(Component.translatable("tooltip.fentetia_hole.implant.yanatara",
                            y, Implants.pourcent(Implants.reduction(y, 11)))
                    .withStyle(ChatFormatting.GOLD));
        }
        if (portes.contains(espece))
            l.add(Component.translatable("tooltip.fentetia_hole.implant.deja").withStyle(ChatFormatting.RED));
        // Rappel : la mort vide les portes.
        l.add(Component.translatable("tooltip.fentetia_hole.implant.mort").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Le niveau client, fourni par le côté client ; {@code null} par défaut. */
    public static Supplier<Level> niveauClient = () -> null;

    private static Level clientNiveau() {
        // Any failure from the supplier falls back to null, and the tooltip then uses strate 1.
        try {
            return niveauClient.get();
        } catch (Throwable t) {
            return null;
        }
    }
}

/*
 * A climbing tool whose rank sets its speed and unlocks abilities. Using it starts a held use only
 * when the player is on a rope, or on a vine from rank 2. The long use duration keeps the use
 * active for as long as the button is held.
 */
package com.fentetia.hole.escalade;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Le Bloqueur : s'utilise sur une corde, ou aussi sur une liane à partir du
 * rang 2.
 */
public class Bloqueur extends ObjetEscalade {

    /** Vitesse selon le rang. */
    public static final double[] VITESSES = {3, 3, 4, 5, 5};

    public Bloqueur(Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "hole_bloqueur";
    }

    /** Vitesse du rang courant. */
    public double vitesse() {
        // Ranks 0 to 4 map to 3, 3, 4, 5 and 5, so rank 2 gives 4.
        return VITESSES[rang];
    }

    /**
     * Each ability is a threshold on rang, so higher ranks keep every lower ability. For example,
     * rank 3 has lent, lianes and leger but not acide.
     */
    public boolean lent() {
        return rang >= 1;
    }

    public boolean lianes() {
        return rang >= 2;
    }

    public boolean leger() {
        return rang >= 3;
    }

    public boolean acide() {
        return rang >= 4;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand main) {
        ItemStack stack = joueur.getItemInHand(main);
        // On neither a rope nor an allowed vine, the click passes without starting a use.
        if (!SurCorde.surCorde(joueur) && !(lianes() && SurCorde.surLiane(joueur))) {
            return InteractionResultHolder.pass(stack);
        }
        joueur.startUsingItem(main); // tenir le clic pour grimper
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity e) {
        // At 20 ticks per second this is 72000 ticks, or an hour, so in practice only releasing
        // the button ends the use.
        return 72_000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    protected void plus(ItemStack stack, List<Component> lignes) {
        // The speed is printed with no decimals in Locale.ROOT, so 4.0 shows as "4".
        lignes.add(Component.translatable("tooltip.fentetia_hole.bloqueur.vitesse",
                String.format(Locale.ROOT, "%.0f", vitesse())).withStyle(ChatFormatting.BLUE));
    }
}

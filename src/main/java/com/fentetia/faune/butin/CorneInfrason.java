package com.fentetia.faune.butin;

import com.fentetia.faune.betes.BaleineBleue;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * CORNE à INFRASON — corne d’os de baleine bleue. On la « souffle » (tenue) : un son grave
 * retentit et les joueurs non protégés alentour subissent la Résonance, plus longue et plus forte
 * pour ceux qui sont dans l’eau et proches. Recharge longue.
 */
public class CorneInfrason extends Item {

    private static final int TENUE = 40;             // 2 s à « souffler » la corne
    private static final int REPOS = 900;            // 45 s de recharge
    private static final int TREMBLE = 50;           // 2,5 s de Résonance hors de l’eau ou à distance
    private static final int DANS_EAU = 160;          // 8 s de Résonance dans l’eau, à proximité

    public CorneInfrason() {
        super(new Properties().stacksTo(1).rarity(Rarity.UNCOMMON).durability(48));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // Only the cooldown blocks a start. The effect itself waits for finishUsingItem, after the
        // full TENUE hold.
        if (joueur.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(pile);
        }
        joueur.startUsingItem(main);
        return InteractionResultHolder.consume(pile);
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity porteur) {
        return TENUE;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.TOOT_HORN;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity porteur) {
        // Non-player users can hold the horn, but only a player triggers the song, the cooldown
        // and the wear.
        if (porteur instanceof Player joueur) {
            chanter(niveau, joueur);
            joueur.getCooldowns().addCooldown(this, REPOS);
            pile.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(porteur.getUsedItemHand()));
        }
        return pile;
    }

    /** Le son voyage grave sous l’eau, tout le monde l’entend ; la Résonance, elle, est mesurée. */
    private static void chanter(Level niveau, Player joueur) {
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS,
                3.2F, 0.28F);
        // 32 blocks around the user's box. The loop does not skip the user, who gets Résonance too
        // unless protected.
        AABB zone = joueur.getBoundingBox().inflate(32.0);
        for (Player autre : niveau.getEntitiesOfClass(Player.class, zone, LivingEntity::isAlive)) {
            if (BaleineBleue.estProtege(autre)) {
                continue;
            }
            // The near test uses squared distance, 24 × 24 = 576. Both conditions give DANS_EAU at
            // amplifier 1 (level II). Anything else gives TREMBLE at amplifier 0.
            boolean eau = autre.isInWater() && autre.distanceToSqr(joueur) < 24 * 24;
            autre.addEffect(new MobEffectInstance(ButinBaleineBleue.RESONANCE,
                    eau ? DANS_EAU : TREMBLE, eau ? 1 : 0));
        }
        // Particles can only be sent from the server level.
        if (niveau instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.BUBBLE, joueur.getX(), joueur.getY() + 1.0, joueur.getZ(),
                    18, 0.8, 0.4, 0.8, 0.02);
        }
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte,
                                List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.corne_infrason").withStyle(ChatFormatting.GRAY));
    }
}

package com.fentetia.hole.strate12;

import com.fentetia.hole.faune.s12.Lotaceratops;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.strate.Strates;

import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Œuf de la strate 12 : le lotaceratops tué par un joueur dans la strate 12 laisse
 * l'{@link OeufsDesir#OEUF_12} ({@value #CHANCE}).
 */
@EventBusSubscriber(modid = "fentetia")
public final class OeufsStrate12 {

    /** Chance de laisser l'œuf à mort. */
    public static final float CHANCE = 0.08f;

    /**
     * No instances; only static handlers.
     */
    private OeufsStrate12() {}

    /** Vrai si {@code b}, tué par un joueur ({@code src}), laisse son œuf ce coup-ci. */
    public static boolean laisse(Lotaceratops b, DamageSource src, RandomSource r) {
        // Must be in stratum 12 and killed by a player. The 8% roll is drawn only when both hold.
        return Strates.estS12(b.level()) && src.getEntity() instanceof Player
                && r.nextFloat() < CHANCE;
    }

    @SubscribeEvent
    public static void butin(LivingDropsEvent e) {
        // Drops are added on the server only.
        if (!(e.getEntity() instanceof Lotaceratops b) || b.level().isClientSide()) return;
        if (laisse(b, e.getSource(), b.getRandom())) {
            // The egg appears half a block above the body's position.
            e.getDrops().add(new ItemEntity(b.level(), b.getX(), b.getY() + 0.5, b.getZ(),
                    new ItemStack(OeufsDesir.OEUF_12.get())));
        }
    }
}

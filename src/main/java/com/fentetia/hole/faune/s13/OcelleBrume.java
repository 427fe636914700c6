/*
 * Used with a right click, the item gathers on the server the mobs in a box around the player's
 * block and hands them to voile, then takes one item from the stack. voile breaks off only the
 * living mobs whose target is the user and that lie within RAYON by true distance: they drop the
 * target, go blind and stop their path. The user is made invisible whatever the count, with a
 * cloud of particles, a sound and, for a server player, the achievement. A cooldown is set on both
 * sides.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * L'OCELLE DE BRUME : consommée d'un clic droit, elle fait perdre leur cible aux mobs
 * qui visaient le joueur dans {@link #RAYON} blocs, les aveugle, et rend le joueur
 * invisible.
 */
public class OcelleBrume extends Item {

    /**
     * RAYON is in blocks; the other three are ticks at 20 per second, so 100 ticks of blindness,
     * 200 of invisibility and a 60-tick wait.
     */
    public static final int RAYON = 10;
    public static final int AVEUGLE = 5 * 20;
    public static final int INVISIBLE = 10 * 20;
    public static final int ATTENTE = 3 * 20;

    public OcelleBrume(Properties props) {
        // The stack size of 16 and the rarity override whatever the given properties held.
        super(props.stacksTo(16).rarity(Rarity.UNCOMMON));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.fentetia_hole.ocelle_brume")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
        ItemStack stack = player.getItemInHand(main);
        if (level instanceof ServerLevel serveur) {
            // inflate(10) makes a cube, so a mob near a corner, 10 blocks off on each axis, is
            // about 17.3 blocks away and is dropped by the distance check in voile.
            List<Mob> aux = serveur.getEntitiesOfClass(Mob.class,
                    new AABB(player.blockPosition()).inflate(RAYON));
            voile(serveur, player, aux);
            stack.consume(1, player);
        }
        // The cooldown is set on both sides, even when no mob was affected.
        player.getCooldowns().addCooldown(this, ATTENTE);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Chaque mob vivant qui visait le joueur dans {@link #RAYON} perd sa cible et devient
     *  aveugle ; le joueur devient invisible. Renvoie le nombre de mobs détournés. */
    public static int voile(ServerLevel serveur, LivingEntity joueur, List<Mob> alentour) {
        int rompus = 0;
        for (Mob mob : alentour) {
            // The target is compared by identity, so mobs chasing anything else keep their target.
            if (!mob.isAlive() || mob.getTarget() != joueur
                    || mob.distanceTo(joueur) > RAYON) continue;
            mob.setTarget(null);
            mob.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, AVEUGLE, 0), joueur);
            // Stopping the navigation keeps a mob from walking on along the path it already had
            // toward the player.
            mob.getNavigation().stop();
            rompus++;
        }
        joueur.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, INVISIBLE, 0));
        serveur.sendParticles(ParticleTypes.CLOUD,
                joueur.getX(), joueur.getY() + 1.0, joueur.getZ(),
                120, 4.0, 1.0, 4.0, 0.02);
        serveur.sendParticles(ParticleTypes.WITCH,
                joueur.getX(), joueur.getY() + 1.2, joueur.getZ(),
                30, 0.8, 0.6, 0.8, 0.0);
        serveur.playSound(null, joueur.blockPosition(),
                SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.8f, 1.4f);
        if (joueur instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s13_ocelle_brume");
        }
        // use ignores this count.
        return rompus;
    }
}

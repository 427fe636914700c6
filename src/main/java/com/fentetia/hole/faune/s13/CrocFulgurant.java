/*
 * Gives a rare item with USAGES durability that, on use, hits living entities in front of the user
 * with a Grondecroc wave. use() calls souffler only on the server, then takes one point of
 * durability from the hand used. It sets the ATTENTE cooldown on both sides. souffler gathers
 * nearby entities and passes them with the look direction to Grondecroc.onde, draws six violet
 * puffs along the flattened gaze, plays a roar and unlocks the achievement for server players.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le CROC FULGURANT : une vague de {@link Grondecroc} lancée devant l'utilisateur,
 * portée 7, avec un long COOLDOWN à la clé. C'est un OBJET à usages limités.
 */
public class CrocFulgurant extends Item {

    /** Usages. */
    public static final int USAGES = 16;
    /** 8 s de récupération. */
    public static final int ATTENTE = 160;
    /**
     * Passed unchanged as the last argument of Grondecroc.onde, with CONE and POUSSEE below; their
     * effect is decided there.
     */
    public static final int LENT = 80;
    /** Portée de la vague. */
    public static final double RAYON = 7.0D;
    public static final double CONE = 0.4D;
    public static final double POUSSEE = 1.5D;

    public CrocFulgurant(Item.Properties properties) {
        super(properties.durability(USAGES).rarity(Rarity.RARE));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
        TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.fentetia_hole.croc_fulgurant").withStyle(ChatFormatting.GRAY));
    }

    /**
     * L'acte lui-même : la vague + une signature VIOLETTE le long du regard.
     *
     * @return nb de cibles touchées
     */
    public static int souffler(ServerLevel level, LivingEntity user) {
        Vec3 look = user.getLookAngle();
        // The one-block box around the user grows by RAYON sideways and 3 vertically, so it spans
        // 15 × 7 × 15 blocks.
        List<LivingEntity> autour = level.getEntitiesOfClass(LivingEntity.class,
            new AABB(user.blockPosition()).inflate(RAYON, 3.0D, RAYON));
        int touches = Grondecroc.onde(user, look, autour, RAYON, CONE, POUSSEE, 0.0F, LENT);
        // La signature VIOLETTE, de plus en plus étalée en s'éloignant
        Vec3 hauteur = new Vec3(look.x, 0.0D, look.z).normalize();
        for (int i = 1; i <= 6; i++) {
            Vec3 p = user.getEyePosition().add(hauteur.scale(i));
            // The spread per axis is 0.045 × i: 0.045 at one block and 0.27 at six.
            level.sendParticles(new DustParticleOptions(new Vector3f(0.7F, 0.45F, 1.0F), 1.4F),
                p.x, p.y - 0.3D, p.z, 5, 0.15D * i * 0.3D, 0.15D * i * 0.3D, 0.15D * i * 0.3D, 0.0D);
        }
        level.playSound(null, user.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.2F, 1.3F);
        // souffler accepts any LivingEntity, but only a server player can earn the achievement.
        if (user instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s13_croc_fulgurant");
        }
        return touches;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel sl) {
            souffler(sl, player);
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        // This sits outside the server check, so the client also applies the cooldown.
        player.getCooldowns().addCooldown(this, ATTENTE);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}

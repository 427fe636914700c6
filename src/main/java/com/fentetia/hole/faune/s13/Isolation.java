package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Les parades de la strate 13 : la doublure isolante du plastron (contre la foudre) et
 * les bottes de répulsion (contre la chute).
 */
@EventBusSubscriber(modid = "fentetia")
public final class Isolation {

    private Isolation() {}

    /** Marque de la doublure : un booléen dans le CUSTOM_DATA du plastron. */
    public static final String CLE = "hole_doublure_ozone";

    /** Part du coup de foudre qui TRAVERSE la doublure (50%). */
    public static final int REDUCTION = 50;

    /** Freinage : distance de chute à partir de laquelle on freine… */
    public static final float FREIN_DEPUIS = 4.0f;
    /** …et vitesse de chute maximale tenue (blocs/tic). */
    public static final double VITESSE_MAX = 0.7;

    public static final int USURE = 4;

    /** Compteurs : chutes amorties, plastrons doublés. */
    public static int amorties = 0;
    public static int doubles = 0;

    public static boolean doublee(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // A stack without custom data, or without the key, reads as not lined.
        return cd != null && cd.copyTag().getBoolean(CLE);
    }

    public static boolean doublable(ItemStack stack) {
        // The three refusal messages in Objet.use follow these checks: mantelet first, then
        // already lined, otherwise no suitable chestplate.
        return !stack.isEmpty()
                && stack.getItem() instanceof ArmorItem armure
                && armure.getType() == ArmorItem.Type.CHESTPLATE
                && !stack.is(FauneS13.MANTELET.get())
                && !doublee(stack);
    }

    public static void doubler(ItemStack stack) {
        // Sets the key in the stack's custom data and leaves its other keys as they are.
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putBoolean(CLE, true));
        // A global count of linings, not tied to any stack.
        doubles++;
    }

    /** Isolé = un plastron doublé porté. */
    public static boolean isole(LivingEntity entity) {
        return doublee(entity.getItemBySlot(EquipmentSlot.CHEST));
    }

    /** Les bottes de répulsion portées aux pieds. */
    public static boolean bottes(LivingEntity e) {
        return e.getItemBySlot(EquipmentSlot.FEET).is(FauneS13.BOTTES_REPULSION.get());
    }

    /** Doublure d'ozone : clic droit pour doubler le plastron porté (hors mantelet et
     *  plastron déjà doublé). */
    public static class Objet extends Item {

        public Objet(Properties props) {
            super(props);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
            ItemStack stack = player.getItemInHand(main);
            ItemStack plastron = player.getItemBySlot(EquipmentSlot.CHEST);
            if (!doublable(plastron)) {
                // The message is sent from the server only, so it shows once.
                if (!level.isClientSide) player.displayClientMessage(Component.translatable(
                        plastron.is(FauneS13.MANTELET.get()) ? "message.fentetia_hole.doublure.mantelet"
                                : doublee(plastron) ? "message.fentetia_hole.doublure.deja"
                                : "message.fentetia_hole.doublure.sans"), true);
                return InteractionResultHolder.fail(stack);
            }
            // Lining, consuming the item, effects and the achievement happen only on the server.
            // The client just reports success so the hand swings.
            if (!level.isClientSide) {
                doubler(plastron);
                stack.consume(1, player);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1f, 1.2f);
                if (level instanceof ServerLevel serveur) {
                    serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                            player.getX(), player.getY() + 1.2, player.getZ(),
                            12, 0.3, 0.3, 0.3, 0.02);
                }
                if (player instanceof ServerPlayer sp) {
                    Succes.declencher(sp, "s13_doublure");
                }
                player.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.doublure.cousue"), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                    List<Component> lines, TooltipFlag flag) {
            lines.add(Component.translatable("tooltip.fentetia_hole.doublure_ozone.mode")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @SubscribeEvent
    public static void infobulle(ItemTooltipEvent event) {
        if (doublee(event.getItemStack())) {
            event.getToolTip().add(1, Component.translatable("tooltip.fentetia_hole.doublure_ozone")
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    /** L'isolation : seule la part {@link #REDUCTION} du coup de foudre traverse la doublure. */
    @SubscribeEvent
    public static void foudre(LivingIncomingDamageEvent event) {
        if (!event.getSource().is(DamageTypeTags.IS_LIGHTNING)) return;
        if (!isole(event.getEntity())) return;
        float brut = event.getAmount();
        // With REDUCTION 50, a 6-point strike becomes 3. Unlined wearers and other damage types
        // keep the full amount.
        event.setAmount(brut * REDUCTION / 100.0f);
    }

    /** Les bottes plafonnent la vitesse de chute à {@link #VITESSE_MAX} une fois la chute
     *  engagée au-delà de {@link #FREIN_DEPUIS} blocs, en l'air seulement. */
    public static boolean freiner(LivingEntity entity) {
        Vec3 moving = entity.getDeltaMovement();
        // Braking needs all of these: boots worn, airborne, at least 4 blocks already fallen, and
        // falling faster than 0.7 blocks per tick. Rising or slow falls are left alone.
        if (!bottes(entity) || entity.onGround()
                || entity.fallDistance < FREIN_DEPUIS || moving.y >= -VITESSE_MAX) {
            return false;
        }
        // Only the vertical speed is clamped; horizontal motion is kept.
        entity.setDeltaMovement(moving.x, -VITESSE_MAX, moving.z);
        // Particles appear only on the server, and only every third tick of the entity.
        if (entity.level() instanceof ServerLevel serveur && entity.tickCount % 3 == 0) {
            serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    entity.getX(), entity.getY() - 0.2, entity.getZ(),
                    4, 0.3, 0.05, 0.3, 0.05);
        }
        return true;
    }

    /** Un joueur est freiné côté client qui le contrôle ; les autres entités côté serveur. */
    @SubscribeEvent
    public static void tic(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living)) return;
        // A player's motion is driven by the client that controls it, so players are braked there.
        // Every other living entity is braked on the server only, never on both sides.
        if (living instanceof Player p ? !p.level().isClientSide || !p.isControlledByLocalInstance()
                : living.level().isClientSide) return;
        freiner(living);
    }

    /** L'amortisseur : au-delà de 3 blocs, la chute ne fait aucun dégât mais use les
     *  bottes ; une chute d'au moins 10 blocs débloque le succès. */
    @SubscribeEvent
    public static void chute(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        // Falls of 3 blocks or less are left to normal handling, and so is anyone without the
        // boots.
        if (!bottes(entity) || event.getDistance() <= 3.0f) return;
        float distance = event.getDistance();
        // A multiplier of zero cancels all fall damage, whatever the height.
        event.setDamageMultiplier(0.0f);
        // Counted before the side check, so each side the event fires on adds to it.
        amorties++;
        if (!entity.level().isClientSide) {
            // Wear is one point per 4 blocks beyond 3, with a minimum of one. A 20-block fall
            // costs (20-3)/4 = 4 points; a 5-block fall costs 1.
            entity.getItemBySlot(EquipmentSlot.FEET).hurtAndBreak(Math.max(1,
                            (int) ((distance - 3.0f) / 4.0f)),
                    entity, EquipmentSlot.FEET);
            if (entity.level() instanceof ServerLevel serveur) {
                serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        entity.getX(), entity.getY() + 0.05, entity.getZ(),
                        20, 0.5, 0.05, 0.5, 0.1);
                serveur.playSound(null, entity.blockPosition(),
                        SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8f, 1.6f);
            }
            // Falls of 10 blocks or more also grant the achievement, to players only.
            if (distance >= 10.0f
                    && entity instanceof ServerPlayer sp) {
                Succes.declencher(sp, "s13_coussin_statique");
            }
        }
    }
}

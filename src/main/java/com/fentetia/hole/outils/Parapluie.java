package com.fentetia.hole.outils;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * Parapluie : clic droit pour l'ouvrir ou le fermer. Ouvert et en main, il freine la
 * chute (chute lente) et abrite de la pluie ; il sert aussi de matraque.
 */
public class Parapluie extends ObjetAide {

    public Parapluie(Item.Properties props) {
        super(props);
    }

    /** Durabilite et attributs d'attaque en main principale. */
    public static Item.Properties proprietes() {
        // These modifiers add to the player's base values: 1 + 2 gives 3 attack damage, and 4 −
        // 2.6 gives 1.4 attacks per second.
        return new Item.Properties()
                .durability(200)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 2,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.6,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build());
    }

    /** Cle NBT de l'etat ouvert. */
    public static final String OUVERT = "ouvert";

    /** Vrai si le stack est un parapluie ouvert. */
    public static boolean ouvert(ItemStack st) {
        // The item check means another item carrying an "ouvert" key never counts as an open
        // umbrella.
        return st.getItem() instanceof Parapluie
                && st.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBoolean(OUVERT);
    }

    public static void ouvrir(ItemStack st, boolean oui) {
        var tag = st.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (oui)  {
            tag.putBoolean(OUVERT, true);
        } else {
            tag.remove(OUVERT);
        }
        // Closing removes the component when nothing else is stored, so a closed umbrella carries
        // no custom data.
        if (tag.isEmpty()) {
            st.remove(DataComponents.CUSTOM_DATA);
        } else {
            st.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /** Abrite si un parapluie ouvert est tenu dans l'une des deux mains. */
    public static boolean abrite(LivingEntity self) {
        return ouvert(self.getMainHandItem()) || ouvert(self.getOffhandItem());
    }

    /** Ouvre ou ferme le parapluie. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                  InteractionHand hand) {
        ItemStack st = player.getItemInHand(hand);
        boolean ouvre = !ouvert(st);
        ouvrir(st, ouvre);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ouvre ? SoundEvents.ARMOR_EQUIP_ELYTRA.value()
                        : SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                SoundSource.PLAYERS, 0.8f, ouvre ? 1.3f : 1f);
        return InteractionResultHolder.sidedSuccess(st, level.isClientSide);
    }

    /** Ouvert en main, il freine la chute ; hors de la main, il se referme. */
    public void inventoryTick(ItemStack st, Level level, Entity entite, int slot, boolean selectione) {
        // Runs only on the server and only for open umbrellas. A closed one in the inventory costs
        // nothing.
        if (level.isClientSide || !(entite instanceof LivingEntity possese) || !ouvert(st)) {
            return;
        }
        // Compares stack identity, not item type, so a second umbrella held in the other hand does
        // not keep this one open.
        boolean endormi = possese.getMainHandItem() == st || possese.getOffhandItem() == st;
        if (!endormi) { // plus en main : le parapluie se referme
            ouvrir(st, false);
            return;
        }
        // The brake acts only while airborne, out of water, off ladders and dropping faster than
        // 0.08 block per tick.
        if (!possese.onGround() && !possese.isInWater() && !possese.onClimbable()
                && possese.getDeltaMovement().y < -0.08) {
            // Slow falling refait a chaque tick : le frein ne lache pas au premier battement.
            possese.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false, false));
            // Zeroing the fall distance every tick means landing after an umbrella descent deals
            // no fall damage.
            possese.fallDistance = 0f;
            // Wear falls on ticks where the holder's tickCount is a multiple of 40. With 200
            // durability, that is about 400 s of descent.
            if (possese.tickCount % 40 == 0) { // ~2 s de descente = 1 point d'usure
                st.hurtAndBreak(1, possese, possese.getMainHandItem() == st
                        ? EquipmentSlot.MAINHAND
                        : EquipmentSlot.OFFHAND);
            }
        }
    }

    /** Le nom change quand le parapluie est ouvert. */
    @Override
    public Component getName(ItemStack st) {
        return ouvert(st)
                ? Component.translatable("item.fentetia_hole.hole_parapluie.ouvert")
                : super.getName(st);
    }
}

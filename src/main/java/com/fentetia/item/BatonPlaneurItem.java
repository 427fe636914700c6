/*
 * Glider staff that opens and closes on use and records that state as a boolean in the stack's
 * custom data. Use is refused for players who are not tetrasomy members owning air. For allowed
 * players, each use flips the state, plays a sound and, on the server, starts gliding when opened
 * in mid-air or stops it when closed during a glide. Other code can ask whether a living entity
 * holds an opened staff in either hand.
 */
package com.fentetia.item;

import com.fentetia.ModMain;
import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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
 * BÂTON DE PLANEUR : un bâton qui DÉPLOIE un planeur. Réservé au MAÎTRE DE
 * L'AIR (tétrasomie possédant l'air) ; déplié en l'air, il lance le vol plané.
 */
public class BatonPlaneurItem extends Item {

    /** Clé de la donnée « planeur déplié ». */
    public static final String OUVERT = "Ouvert";

    public BatonPlaneurItem() {
        // Attribute modifiers are fixed once here for every staff.
        super(new Item.Properties().stacksTo(1).attributes(attributs()));
    }

    /** Main principale : +5 dégâts, -2 vitesse d'attaque, +0.75 de portée d'interaction. */
    private static ItemAttributeModifiers attributs() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(ModMain.id("baton_planeur_degats"), 5D,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(ModMain.id("baton_planeur_vitesse"), -2D,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE,
                        new AttributeModifier(ModMain.id("baton_planeur_allonge"), 0.75D,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    public static boolean estOuvert(ItemStack pile) {
        // Reads from a copy of the tag, so it has no side effect; a stack with no custom data
        // counts as closed.
        return pile.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBoolean(OUVERT);
    }

    public static void ouvrir(ItemStack pile, boolean ouvert) {
        // Custom data is replaced with a new component built from a changed copy rather than
        // edited in place; other keys already in the tag are kept.
        CompoundTag tag = pile.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(OUVERT, ouvert);
        pile.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Le joueur est-il en tétrasomie et possède-t-il l'air ? */
    public static boolean maitreDeLAir(Player joueur) {
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        // A player with no faction attachment is treated as not a master of air.
        return faction != null && faction.isTetrasomie() && faction.possede("air");
    }

    /** Un bâton de planeur déplié est-il tenu dans l'une des deux mains ? */
    public static boolean planeurOuvert(LivingEntity porteur) {
        return ouvertDans(porteur.getMainHandItem()) || ouvertDans(porteur.getOffhandItem());
    }

    private static boolean ouvertDans(ItemStack pile) {
        // Checks the item type first, so an Ouvert flag on any other item is ignored.
        return pile.is(ModRegistry.BATON_PLANEUR.get()) && estOuvert(pile);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        if (!maitreDeLAir(joueur)) {
            if (!niveau.isClientSide()) {
                // The denial message is sent only from the server, so it is not shown twice.
                joueur.displayClientMessage(
                        Component.translatable("item.fentetia.baton_planeur.refus").withStyle(ChatFormatting.GRAY),
                        true);
            }
            return InteractionResultHolder.fail(pile);
        }
        // The flip is done on both client and server, so the held stack's state is updated on each
        // side.
        boolean ouvert = !estOuvert(pile);
        ouvrir(pile, ouvert);
        // The opening sound is the elytra sound at a higher pitch, and closing uses the leather
        // sound at a lower pitch.
        niveau.playSound(joueur, joueur.getX(), joueur.getY(), joueur.getZ(),
                ouvert ? SoundEvents.ARMOR_EQUIP_ELYTRA.value() : SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                SoundSource.PLAYERS, 1F, ouvert ? 1.2F : 0.9F);

        // Déplié en l'air (ni au sol, ni dans l'eau) : lance le vol plané ;
        // replié pendant le vol : l'arrête.
        if (!niveau.isClientSide()) {
            if (ouvert && !joueur.onGround() && !joueur.isInWater()) {
                // Opening on the ground or in water only changes the flag; gliding then starts
                // only if the staff is opened again in the air.
                joueur.startFallFlying();
            } else if (!ouvert && joueur.isFallFlying()) {
                joueur.stopFallFlying();
            }
        }
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide());
    }

    @Override
    public boolean isFoil(ItemStack pile) {
        // No enchantment glint is ever drawn, even when the staff is enchanted.
        return false;
    }
}

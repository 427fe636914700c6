/*
 * Gives the tiger shark's cleaver and chestplate their effects through four listeners that init
 * adds to the NeoForge game bus, and declares the armor-lowering FRACTURE effect on a third effect
 * register; the items register on FentetiaFaune.OBJETS when the class loads. A blocking player
 * struck by a tiger shark or a cleaver wielder has the parade broken through ScieCarapace, and
 * cleaver melee damage is recomputed by ScieCarapace.relever. The chestplate halves combat damage
 * in water, vetoes new hunger on any wearer, and strips hunger a player already has on each server
 * tick.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.FentetiaFaune;
import com.fentetia.faune.betes.RequinTigre;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Butin du requin tigre : la hachette-scie brise les parades et ignore une part
 * de l'armure, le plastron protège dans l'eau et de la faim.
 */
public final class ButinTigre {
    /**
     * Shares the "fentetia_faune" namespace with the other effect registers, so names must not
     * collide.
     */
    public static final DeferredRegister<MobEffect> EFFETS = DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_faune");
    /** Réduit l'armure de 4 points. */
    public static final DeferredHolder<MobEffect, MobEffect> FRACTURE = EFFETS.register("fracture_carapace",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x8A5A48) {}
                    .addAttributeModifier(Attributes.ARMOR, FauneMod.id("fracture_carapace"), -4.0D, AttributeModifier.Operation.ADD_VALUE));

    public static final DeferredItem<Item> DENT = FentetiaFaune.OBJETS.registerSimpleItem("tiger_shark_cockscomb_tooth", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> CUIR = FentetiaFaune.OBJETS.registerSimpleItem("striped_tiger_shark_hide", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> PAVE_CRU = FentetiaFaune.OBJETS.registerSimpleItem("raw_tiger_shark_steak", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4F).build()));
    public static final DeferredItem<Item> PAVE_CUIT = FentetiaFaune.OBJETS.registerSimpleItem("cooked_tiger_shark_steak", new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.9F).build()));
    public static final DeferredItem<HachetteScie> HACHETTE = FentetiaFaune.OBJETS.register("cockscomb_cleaver_saw", HachetteScie::new);
    public static final DeferredItem<PlastronTigre> PLASTRON = FentetiaFaune.OBJETS.register("tiger_shark_reinforced_chestplate", PlastronTigre::new);

    private ButinTigre() {
    }

    /**
     * Each call adds all four listeners again, so a second call would break a parade twice and
     * halve water damage twice per hit.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(ButinTigre::parade);
        NeoForge.EVENT_BUS.addListener(ButinTigre::degats);
        NeoForge.EVENT_BUS.addListener(ButinTigre::faim);
        NeoForge.EVENT_BUS.addListener(ButinTigre::estomac);
    }

    /** Un requin tigre ou un porteur de hachette brise la parade d'un joueur qui bloque. */
    private static void parade(LivingIncomingDamageEvent evenement) {
        // Only a player actively blocking qualifies; creative and spectator players keep their
        // guard.
        if (!(evenement.getEntity() instanceof Player joueur) || !joueur.isBlocking() || joueur.isCreative()
                || joueur.isSpectator()) {
            return;
        }
        // getEntity is the responsible entity, which for a projectile is the shooter rather than
        // the projectile, so the shooter's main hand is what gets checked.
        Entity source = evenement.getSource().getEntity();
        // A tiger shark counts whatever it holds and then passes 14 to briserParade; any other
        // living attacker needs the cleaver in its main hand and passes 8.
        boolean scie = source instanceof RequinTigre
                || source instanceof LivingEntity vivant && vivant.getMainHandItem().is(HACHETTE.get());
        if (!scie) {
            return;
        }
        ScieCarapace.briserParade(joueur, source instanceof RequinTigre ? 14 : 8);
    }

    private static void degats(LivingDamageEvent.Pre evenement) {
        LivingEntity cible = evenement.getEntity();
        Entity source = evenement.getSource().getEntity();
        // The player-attack damage type is required as well, so a mob swinging the cleaver, whose
        // hits are mob-attack, is left as is.
        if (source instanceof LivingEntity vivant && vivant.getMainHandItem().is(HACHETTE.get())
                && evenement.getSource().is(DamageTypes.PLAYER_ATTACK)) {
            // getArmorValue reads the armor attribute, so a target under FRACTURE is measured 4
            // points lower.
            float armure = cible.getArmorValue();
            float robustesse = (float) cible.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            evenement.setNewDamage(ScieCarapace.relever(evenement.getNewDamage(), armure, robustesse, 0.5F));
        }
        // The cleaver step runs first, so a cleaver hit on a wearer in water is recomputed and
        // then halved.
        if (!portePlastron(cible) || !cible.isInWater()) {
            return;
        }
        // Only mob, player and projectile hits are halved; drowning, magic, fire or fall damage
        // passes in full.
        if (evenement.getSource().is(DamageTypes.MOB_ATTACK)
                || evenement.getSource().is(DamageTypes.PLAYER_ATTACK)
                || evenement.getSource().is(DamageTypeTags.IS_PROJECTILE)) {
            // Example: 9 damage becomes 4.5.
            evenement.setNewDamage(evenement.getNewDamage() * 0.5F);
        }
    }

    /**
     * Vetoes hunger before it attaches, for any living wearer, not only players.
     */
    private static void faim(MobEffectEvent.Applicable evenement) {
        if (evenement.getEffectInstance().getEffect() == MobEffects.HUNGER && portePlastron(evenement.getEntity())) {
            evenement.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * Clears hunger a player already had before putting the chestplate on, which faim cannot
     * catch; runs on the server after each player tick and covers players only.
     */
    private static void estomac(PlayerTickEvent.Post evenement) {
        Player joueur = evenement.getEntity();
        if (!joueur.level().isClientSide && portePlastron(joueur) && joueur.hasEffect(MobEffects.HUNGER)) {
            joueur.removeEffect(MobEffects.HUNGER);
        }
    }

    /**
     * Matches the exact registered chestplate, so an empty slot or any other chest item returns
     * false.
     */
    private static boolean portePlastron(LivingEntity vivant) {
        return vivant.getItemBySlot(EquipmentSlot.CHEST).is(PLASTRON.get());
    }
}

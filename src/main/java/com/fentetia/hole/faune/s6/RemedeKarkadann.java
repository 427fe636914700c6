/*
 * A drinkable item that strips poison-like effects from whoever drinks it and leaves an empty
 * glass bottle. use starts drinking at once; after 24 ticks finishUsingItem runs. On the server
 * side guerir removes each active effect that estPoison accepts and picks an achievement from how
 * many went. A player outside instant-build mode loses one remedy and gets a bottle back.
 */
package com.fentetia.hole.faune.s6;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Remède à boire : retire les effets de poison de celui qui le boit et rend une fiole vide.
 */
public class RemedeKarkadann extends Item {

    // Effets toujours traités comme des poisons.
    static final List<Holder<MobEffect>> POISONS = List.of(
            MobEffects.POISON, MobEffects.WITHER, MobEffects.HUNGER, MobEffects.CONFUSION);

    public RemedeKarkadann(Item.Properties proprietes) {
        super(proprietes);
    }

    /** Un effet est un poison s'il est listé, ou si son identifiant de registre le suggère. */
    public static boolean estPoison(Holder<MobEffect> effet) {
        // Listed effects match by holder, before any registry lookup.
        if (POISONS.contains(effet)) {
            return true;
        }
        // Hors liste : on juge au nom de l'effet (couvre aussi les effets ajoutés par d'autres mods).
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effet.value());
        // An effect with no registry key is never a poison.
        if (id == null) {
            return false;
        }
        // Only the path is tested and the namespace is ignored; a substring is enough, so a path
        // "weak_poison_aura" matches on "poison".
        String nom = id.getPath();
        return nom.contains("poison") || nom.contains("venin")
                || nom.contains("toxine") || nom.contains("hallucination");
    }

    public static int guerir(LivingEntity cible) {
        int gueris = 0;
        // Copie : removeEffect modifie la collection des effets actifs.
        for (MobEffectInstance instance : List.copyOf(cible.getActiveEffects())) {
            // Counts only effects that removeEffect reports as actually removed.
            if (estPoison(instance.getEffect()) && cible.removeEffect(instance.getEffect())) {
                gueris++;
            }
        }
        return gueris;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity utilisePar) {
        int gueris = 0;
        if (!niveau.isClientSide) {
            gueris = guerir(utilisePar);
            if (utilisePar instanceof ServerPlayer j) {
                Succes.declencher(j, gueris > 0 ? "remede_gueri" : "remede_pour_rien");
            }
        }
        // Awarded whether or not anything was cured; a ServerPlayer only exists on the server
        // side.
        if (utilisePar instanceof ServerPlayer serveur) {
            serveur.awardStat(Stats.ITEM_USED.get(this));
        }
        // Instant-build players keep the stack and get no bottle.
        if (utilisePar instanceof Player joueur && !joueur.getAbilities().instabuild) {
            pile.shrink(1);
            // When the last remedy is drunk the held stack itself becomes the bottle; otherwise
            // the bottle goes to the inventory, or onto the ground if the inventory is full.
            if (pile.isEmpty()) {
                return new ItemStack(Items.GLASS_BOTTLE);
            }
            if (!joueur.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) {
                joueur.drop(new ItemStack(Items.GLASS_BOTTLE), false);
            }
        }
        return pile;
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity utilisePar) {
        return 24;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.DRINK;
    }

    @Override
    public SoundEvent getDrinkingSound() {
        return SoundEvents.HONEY_DRINK;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        return ItemUtils.startUsingInstantly(niveau, joueur, main);
    }
}

/*
 * Registers the stratum-11 loot, foods, remedies, a poisoning dagger, a revealing eye item and an
 * armor set through FentetiaHole.OBJETS, all as static final fields. Because of that, every
 * registration runs when the class is initialized, which is why the empty charger() is enough to
 * load them. The helpers objet and viande build the plain items and the foods. The eye item calls
 * reveler, which adds each reveal to the shared static reveles. A tooltip listener, subscribed
 * through the class annotation, adds a line to every armor piece made of the amber material.
 */
package com.fentetia.hole.faune.s11;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.faune.s10.ButinS10;
import com.fentetia.hole.faune.s9.ButinS9;
import com.fentetia.hole.strate11.EquipementS11;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Le butin et les équipements de la <strong>strate 11</strong> : les objets récoltés sur
 * la faune (larme, bave, cire, cristallin, écailles, fossiles), les viandes,
 * le miel et le baume d'ambre, la dague à dard, l'« œil du Chauvoeil » (illumine les
 * vivants alentour) et l'armure d'ambre figé.
 */
@EventBusSubscriber(modid = "fentetia")
public final class ButinS11 {
    /**
     * Only static members; the class is never instantiated.
     */
    private ButinS11() {
    }

    /** Charge la classe (enregistre butin et armure par effet de bord). */
    public static void charger() {
    }

    /**
     * A null rarity leaves the default rarity of Item.Properties; the result is a plain Item from
     * registerSimpleItem.
     */
    private static DeferredItem<Item> objet(String nom, Rarity rareté) {
        Item.Properties props = new Item.Properties();
        if (rareté != null) {
            props.rarity(rareté);
        }
        return FentetiaHole.OBJETS.registerSimpleItem(nom, props);
    }

    /**
     * The effect is optional: with a null effect the chance argument is ignored, which is why
     * callers pass 0. Otherwise chance is the probability, from 0 to 1, that eating applies the
     * effect.
     */
    private static DeferredItem<Item> viande(String nom, int faim, float saturation, MobEffectInstance effet, float chance) {
        FoodProperties.Builder food = new FoodProperties.Builder().nutrition(faim).saturationModifier(saturation);
        if (effet != null) {
            // The supplier copies the given instance each time, so a single shared
            // MobEffectInstance is never handed out directly.
            food.effect(() -> new MobEffectInstance(effet), chance);
        }
        return FentetiaHole.OBJETS.registerSimpleItem(nom, new Item.Properties().food(food.build()));
    }

    /* ===================== BUTIN ===================== */

    public static final DeferredItem<Item> AILE_MOUCHE = objet("hole_aile_mouche_larme", null);
    public static final DeferredItem<Item> LARME_RESINE = objet("hole_larme_resine", null);
    public static final DeferredItem<Item> BAVE_SEVE = objet("hole_bave_seve", null);
    public static final DeferredItem<Item> CIRE_APICULTEUR = objet("hole_cire_apiculteur", null);
    public static final DeferredItem<Item> DARD_APICULTEUR = objet("hole_dard_apiculteur", Rarity.UNCOMMON);
    public static final DeferredItem<Item> COEUR_FIGE = objet("hole_coeur_fige", Rarity.RARE);
    public static final DeferredItem<Item> CROUTE_AMBRE = objet("hole_croute_ambre", null);
    public static final DeferredItem<Item> CRISTALLIN = objet("hole_cristallin_chauvoeil", Rarity.UNCOMMON);
    public static final DeferredItem<Item> MEMBRANE_CHAUVOEIL = objet("hole_membrane_chauvoeil", null);
    public static final DeferredItem<Item> ECAILLE_AILERINE = objet("hole_ecaille_ailerine", null);
    public static final DeferredItem<Item> EPINE_BALEINE = objet("hole_epine_baleine", Rarity.UNCOMMON);
    public static final DeferredItem<Item> FANON_BALEINEAU = objet("hole_fanon_baleineau", Rarity.UNCOMMON);
    /**
     * Five fossils, all RARE, registered in list order; List.of makes the list immutable.
     */
    public static final List<DeferredItem<Item>> FOSSILES = List.of(
            objet("hole_fossile_charognard_moelle", Rarity.RARE),
            objet("hole_fossile_crabe_vertebre", Rarity.RARE),
            objet("hole_fossile_ver_perce_os", Rarity.RARE),
            objet("hole_fossile_raptor_ossuaire", Rarity.RARE),
            objet("hole_fossile_oiseau_epine", Rarity.RARE));

    /* ===================== VIANDES ===================== */

    public static final DeferredItem<Item> AILERINE_CRUE = viande("hole_ailerine_crue", 2, 0.2f, null, 0);
    /**
     * Cooked versions feed more than raw ones (6 against 2 here) and always apply their effect:
     * Slow Falling for 300 ticks, or 15 s at 20 ticks per second.
     */
    public static final DeferredItem<Item> AILERINE_CUITE = viande("hole_ailerine_cuite", 6, 0.7f,
            new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0), 1.0f);
    public static final DeferredItem<Item> CHAIR_BALEINE = viande("hole_chair_baleine", 4, 0.3f, null, 0);
    /**
     * Amplifier 1 is Absorption II, for 1200 ticks (60 s).
     */
    public static final DeferredItem<Item> CHAIR_BALEINE_CUITE = viande("hole_chair_baleine_cuite", 10, 1.0f,
            new MobEffectInstance(MobEffects.ABSORPTION, 1200, 1), 1.0f);
    /**
     * The raw meat gives Hunger only half the time (chance 0.5); its cooked form swaps this for
     * Resistance, which it always gives.
     */
    public static final DeferredItem<Item> CHAIR_RAMPE = viande("hole_chair_rampe", 2, 0.2f,
            new MobEffectInstance(MobEffects.HUNGER, 300, 0), 0.5f);
    public static final DeferredItem<Item> CHAIR_RAMPE_CUITE = viande("hole_chair_rampe_cuite", 6, 0.6f,
            new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0), 1.0f);
    /**
     * Nausea on 30% of meals; the cooked version always gives Night Vision for 60 s.
     */
    public static final DeferredItem<Item> VIANDE_CHAUVOEIL = viande("hole_viande_chauvoeil", 2, 0.3f,
            new MobEffectInstance(MobEffects.CONFUSION, 200, 0), 0.3f);
    public static final DeferredItem<Item> VIANDE_CHAUVOEIL_CUITE = viande("hole_viande_chauvoeil_cuite", 6, 0.7f,
            new MobEffectInstance(MobEffects.NIGHT_VISION, 1200, 0), 1.0f);

    /* ===================== REMÈDES ===================== */

    /** Miel d'ambre : régénérant, rend une fiole vide. */
    public static final DeferredItem<Item> MIEL_AMBRE = FentetiaHole.OBJETS.registerSimpleItem("hole_miel_ambre",
            new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.8f)
                            .alwaysEdible().usingConvertsTo(Items.GLASS_BOTTLE)
                            .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 300, 1), 1.0f)
                            .build()));

    /** Baume d'ambre : résistance, rend une fiole vide. */
    public static final DeferredItem<Item> BAUME_AMBRE = FentetiaHole.OBJETS.register("hole_baume_ambre",
            () -> new ButinS9.Remede(
                    new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
                            .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.2f)
                                    .alwaysEdible().usingConvertsTo(Items.GLASS_BOTTLE)
                                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 0), 1.0f)
                                    .build()),
                    true, List.of(MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN)));

    /* ===================== ARME ===================== */

    public static final DeferredItem<SwordItem> DAGUE_DARD = FentetiaHole.OBJETS.register("hole_dague_dard",
            () -> new SwordItem(EquipementS11.SUCCINITE, new Item.Properties().rarity(Rarity.UNCOMMON)
                    .attributes(SwordItem.createAttributes(EquipementS11.SUCCINITE, 1, -2.0f))) {
                // Poison II (amplifier 1) for 80 ticks (4 s), credited to the attacker. It is
                // added before the superclass runs its own hit handling, so every hit with this
                // dagger poisons the target.
                @Override
                public boolean hurtEnemy(ItemStack stack, LivingEntity cible, LivingEntity tireur) {
                    cible.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1), tireur);
                    return super.hurtEnemy(stack, cible, tireur);
                }
            });

    /* ===================== ŒIL DU CHAUVOEIL ===================== */

    public static final int OEIL_PORTEE = 24;
    /**
     * Glow lasts 200 ticks (10 s) and the eye's cooldown is 600 ticks (30 s), so the next reveal
     * needs a fresh use once the glow has been gone for 20 s.
     */
    public static final int OEIL_DUREE = 200;
    public static final int OEIL_RECHARGE = 600;

    /** Le décompte des entités illuminées, toutes sources confondues. */
    public static int reveles;

    /** Illumine les êtres vivants autour du porteur (Luminescence + bruit) ; renvoie le nombre. */
    public static int reveler(Player porteur) {
        // n counts only the entities that are made to glow in this call.
        int n = 0;
        // inflate(24) extends the holder's hitbox by 24 blocks on every axis, so the search area
        // is a box, not a sphere. The filter drops the holder and every other player, so only
        // non-player living entities glow.
        for (LivingEntity e : porteur.level().getEntitiesOfClass(LivingEntity.class,
                porteur.getBoundingBox().inflate(OEIL_PORTEE), c -> c != porteur && !(c instanceof Player))) {
            // Amplifier 0, not ambient and not visible, so the glow shows without effect
            // particles.
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, OEIL_DUREE, 0, false, false));
            n++;
        }
        // The sound plays even when nothing was found.
        porteur.playSound(FauneS11.OEIL_FIXE.get(), 1.0f, 1.4f);
        // reveles is static: it sums the reveals of every holder in every level and is never reset
        // here.
        reveles += n;
        return n;
    }

    /** L'œil du Chauvoeil : illumine les vivants autour, puis se recharge. */
    public static final DeferredItem<Item> OEIL_CHAUVOEIL = FentetiaHole.OBJETS.register("hole_oeil_chauvoeil",
            () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)) {
                @Override
                public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand main) {
                    ItemStack stack = joueur.getItemInHand(main);
                    // Only the server reveals and starts the cooldown. The client skips both and
                    // just returns, so a use is never counted twice.
                    if (!level.isClientSide) {
                        ButinS11.reveler(joueur);
                        // The cooldown is keyed to the item, so it covers every eye the player
                        // holds.
                        joueur.getCooldowns().addCooldown(this, OEIL_RECHARGE);
                    }
                    // sidedSuccess returns SUCCESS on the client, which swings the arm, and
                    // CONSUME on the server.
                    return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
                }
            });

    /* ===================== ARMURE D'AMBRE FIGÉ ===================== */

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_AMBRE_FIGE =
            Armures.materiau("hole_ambre_fige", 3, 6, 8, 3, 12, 2.0f, 0.1f, CROUTE_AMBRE);
    /**
     * All four pieces share this material and pass the same 26 to Armures.piece. ambreFige and the
     * tooltip both identify the set by this material.
     */
    public static final DeferredItem<ArmorItem> CASQUE_AMBRE_FIGE =
            Armures.piece("hole_casque_ambre_fige", M_AMBRE_FIGE, ArmorItem.Type.HELMET, 26);
    public static final DeferredItem<ArmorItem> PLASTRON_AMBRE_FIGE =
            Armures.piece("hole_plastron_ambre_fige", M_AMBRE_FIGE, ArmorItem.Type.CHESTPLATE, 26);
    public static final DeferredItem<ArmorItem> JAMBIERES_AMBRE_FIGE =
            Armures.piece("hole_jambieres_ambre_fige", M_AMBRE_FIGE, ArmorItem.Type.LEGGINGS, 26);
    public static final DeferredItem<ArmorItem> BOTTES_AMBRE_FIGE =
            Armures.piece("hole_bottes_ambre_fige", M_AMBRE_FIGE, ArmorItem.Type.BOOTS, 26);

    /** L'armure d'ambre figé est-elle portée au complet ? */
    public static boolean ambreFige(LivingEntity e) {
        // The full-set rule lives in ButinS10.complete; this only supplies the amber material.
        return ButinS10.complete(e, M_AMBRE_FIGE);
    }

    @SubscribeEvent
    public static void bulle(ItemTooltipEvent event) {
        // The early return skips every item that is not armor, and every armor piece of another
        // material, by comparing registry keys.
        if (!(event.getItemStack().getItem() instanceof ArmorItem armure) || !armure.getMaterial().is(M_AMBRE_FIGE.getKey())) {
            return;
        }
        // The gray italic line is appended after the existing tooltip lines.
        event.getToolTip().add(Component.translatable("item.fentetia_hole.hole_ambre_fige.info")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

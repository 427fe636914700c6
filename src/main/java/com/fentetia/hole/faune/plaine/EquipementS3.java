/*
 * Defines the stratum-3 gear and its server-side behaviour: a drinkable balm that clears bleeding
 * and grants coagulation, armour pieces whose default attribute modifiers are extended with
 * per-piece bonuses, a harness item carrying body-slot modifiers, and a poisoning sword on a
 * custom tier. Items are registered through deferred suppliers on the shared item register, so
 * each constant resolves to its item only once registration has run. init hooks two listeners on
 * the NeoForge bus: one sends thorn damage, and poison for a full set, back at melee attackers of
 * a carapince chestplate wearer; the other stops a harnessed mount's poison from reaching its
 * rider.
 */
package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.strate3.Strate3;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * L'équipement de la strate 3 : l'onguent, l'armure de survie, l'harnais de la
 * sylvemousse, l'estoc de cranepine.
 */
public final class EquipementS3 {

    /**
     * The private constructor keeps this holder of static members from being instantiated
     * elsewhere.
     */
    private EquipementS3() {}

    /** Durée (en ticks) de la coagulation donnée par le baume. */
    public static final int COAGULATION_BAUME = 1800;

    /** L'onguent : à boire, il lave le saignement et donne la coagulation. */
    public static final class Baume extends Item {

        Baume(Properties properties) {
            super(properties);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return UseAnim.DRINK;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            // 32 ticks, 1.6 seconds at 20 ticks per second, must pass before finishUsingItem
            // applies the effect.
            return 32;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // This only starts the drinking animation; nothing is healed until the full use
            // duration completes.
            return ItemUtils.startUsingInstantly(level, player, hand);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            // Healing happens before the creative check, so creative players are healed too;
            // soigner itself does nothing on the client.
            soigner(entity);
            if (entity instanceof ServerPlayer serveur) {
                serveur.awardStat(Stats.ITEM_USED.get(this));
            }
            // Creative players keep the balm unchanged and get no bottle back.
            if (entity instanceof Player joueur && joueur.getAbilities().instabuild) {
                return stack;
            }
            stack.shrink(1);
            // When the last balm is drunk, the returned bottle replaces the emptied stack in the
            // hand: a stack of 1 shrinks to 0 and the hand ends up holding one glass bottle.
            if (stack.isEmpty()) {
                return new ItemStack(Items.GLASS_BOTTLE);
            }
            // With balms left, the bottle goes into the inventory, or is dropped at the player's
            // feet if the inventory refuses it; non-player entities get no bottle.
            if (entity instanceof Player joueur && !joueur.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) {
                joueur.drop(new ItemStack(Items.GLASS_BOTTLE), false);
            }
            return stack;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag avance) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_baume_ventouse").withStyle(ChatFormatting.GRAY));
        }
    }

    /** Côté serveur : retire le saignement et applique la coagulation. */
    public static void soigner(LivingEntity entity) {
        if (entity.level().isClientSide) {
            return;
        }
        // Bleeding is removed first, then coagulation is added at amplifier 0 for 1800 ticks,
        // which is 90 seconds.
        entity.removeEffect(Strate3.SAIGNEMENT);
        entity.addEffect(new MobEffectInstance(Strate3.COAGULATION, COAGULATION_BAUME, 0));
    }

    /**
     * Stacks to 16 and is shown with uncommon rarity.
     */
    public static final DeferredItem<Item> BAUME_VENTOUSE =
            FentetiaHole.OBJETS.register("hole_baume_ventouse", () -> new Baume(
                    new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    /**
     * Une pièce d'armure de la strate 3 : son aide (une ligne grise) et ses
     * bonus d'attributs, ajoutés aux modificateurs par défaut de l'armure.
     */
    public static class Piece extends ArmorItem {

        /**
         * Suffix of the tooltip translation key; null means no tooltip line is added.
         */
        private final String aide;

        /**
         * Memoized, so the combined modifiers are built once on the first call and the same object
         * is returned afterwards.
         */
        private final java.util.function.Supplier<net.minecraft.world.item.component.ItemAttributeModifiers> mods;

        Piece(Holder<ArmorMaterial> materiau, Type type, Properties properties, String aide, Bonus... bonus) {
            super(materiau, type, properties);
            this.aide = aide;
            this.mods = com.google.common.base.Suppliers.memoize(() -> {
                // super here is ArmorItem's own version, so building the base does not loop back
                // through the override below.
                var base = super.getDefaultAttributeModifiers();
                if (bonus.length == 0) {
                    // With no bonuses the material's default modifiers are used unchanged.
                    return base;
                }
                var b = net.minecraft.world.item.component.ItemAttributeModifiers.builder();
                // Each default modifier is copied with its original slot group before the bonuses
                // are appended.
                base.modifiers().forEach(e -> b.add(e.attribute(), e.modifier(), e.slot()));
                // Bonuses use the group of the piece's own slot, so they apply only while the
                // piece is worn there.
                var groupe = net.minecraft.world.entity.EquipmentSlotGroup.bySlot(type.getSlot());
                for (Bonus x : bonus) {
                    // The id joins the bonus name and the piece type, e.g.
                    // "armure_sucorail_nage_helmet", so the same bonus on four pieces gets four
                    // distinct ids and all of them apply.
                    b.add(x.attribut(), new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            HoleMod.id("armure_" + x.nom() + "_" + type.getName()),
                            x.valeur(), x.operation()), groupe);
                }
                return b.build();
            });
        }

        @Override
        public net.minecraft.world.item.component.ItemAttributeModifiers getDefaultAttributeModifiers() {
            return mods.get();
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag avance) {
            if (aide != null) {
                lignes.add(Component.translatable("tooltip.fentetia_hole." + aide).withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * One extra attribute modifier for a piece: its name goes into the modifier id, applied with
     * the given value and operation.
     */
    record Bonus(String nom, Holder<Attribute> attribut, double valeur,
            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation operation) {}

    /**
     * Durability comes from the armour type scaled by solditeBase; for a vanilla helmet factor of
     * 11 and a base of 16, the helmet gets 176 uses.
     */
    private static DeferredItem<ArmorItem> piece(String nom, Holder<ArmorMaterial> materiau,
            ArmorItem.Type type, int solditeBase, String aide, Bonus... bonus) {
        return FentetiaHole.OBJETS.register(nom,
                () -> new Piece(materiau, type, new Item.Properties().durability(type.getDurability(solditeBase)), aide, bonus));
    }

    /** Carapince : solide, et pique ceux qui frappent. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> CARAPINCE = Armures.materiau(
            "hole_carapince", 2, 5, 6, 2, 10, 1.0F, 0.05F, FaunePlaine.ECAILLE_CARAPINCE);

    /** Sucorail : nage plus vite sous l'eau. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SUCORAIL = Armures.materiau(
            "hole_sucorail", 1, 4, 5, 2, 15, 0.0F, FaunePlaine.PEAU_SUCORAIL);

    /** Toison de cranepine : les bottes feutrées. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> TOISON = Armures.materiau(
            "hole_cranepine", 1, 2, 3, 1, 15, 0.0F, FaunePlaine.TOISON_CRANEPINE);

    /**
     * Each call builds a new bonus adding 10% of the base swim speed; a full sucorail set wears it
     * on four pieces for +40%.
     */
    private static Bonus nage() {
        return new Bonus("sucorail_nage", NeoForgeMod.SWIM_SPEED, 0.10,
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    public static final DeferredItem<ArmorItem> CASQUE_CARAPINCE = piece("hole_casque_carapince", CARAPINCE, ArmorItem.Type.HELMET, 16,
            "armure_carapince");
    public static final DeferredItem<ArmorItem> PLASTRON_CARAPINCE = piece("hole_plastron_carapince", CARAPINCE, ArmorItem.Type.CHESTPLATE, 16,
            "plastron_carapince");
    public static final DeferredItem<ArmorItem> JAMBIERES_CARAPINCE = piece("hole_jambieres_carapince", CARAPINCE, ArmorItem.Type.LEGGINGS, 16,
            "armure_carapince");
    public static final DeferredItem<ArmorItem> BOTTES_CARAPINCE = piece("hole_bottes_carapince", CARAPINCE, ArmorItem.Type.BOOTS, 16,
            "armure_carapince");

    /**
     * The helmet stacks the swim bonus with a flat +1.0 to the oxygen bonus attribute.
     */
    public static final DeferredItem<ArmorItem> CASQUE_SUCORAIL = piece("hole_casque_sucorail", SUCORAIL, ArmorItem.Type.HELMET, 13,
            "casque_sucorail", nage(),
            new Bonus("sucorail_souffle", Attributes.OXYGEN_BONUS, 1.0,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
    public static final DeferredItem<ArmorItem> PLASTRON_SUCORAIL = piece("hole_plastron_sucorail", SUCORAIL, ArmorItem.Type.CHESTPLATE, 13,
            "armure_sucorail", nage());
    public static final DeferredItem<ArmorItem> JAMBIERES_SUCORAIL = piece("hole_jambieres_sucorail", SUCORAIL, ArmorItem.Type.LEGGINGS, 13,
            "armure_sucorail", nage());
    public static final DeferredItem<ArmorItem> BOTTES_SUCORAIL = piece("hole_bottes_sucorail", SUCORAIL, ArmorItem.Type.BOOTS, 13,
            "armure_sucorail", nage());

    /**
     * The felted boots are the only toison piece and carry no attribute bonus.
     */
    public static final DeferredItem<ArmorItem> BOTTES_FEUTREES = piece("hole_bottes_feutrees", TOISON, ArmorItem.Type.BOOTS, 11,
            "bottes_feutrees");

    /** Les épines du carapince : points de dégâts (demi-cœurs) rendus à qui frappe. */
    public static final float EPINES = 1.5F;

    /** L'armure et le bonus de vitesse donnés par l'harnais de la sylvemousse. */
    public static final double ARMURE_HARNAIS = 6.0;

    /**
     * Applied with ADD_MULTIPLIED_BASE, so 0.12 adds 12% of the base movement speed.
     */
    public static final double VITESSE_HARNAIS = 0.12;

    /**
     * The order must stay head, chest, legs, feet, since jeuComplet reads indices 0 to 3 in that
     * order.
     */
    public static List<DeferredItem<ArmorItem>> jeuCarapince() {
        return List.of(CASQUE_CARAPINCE, PLASTRON_CARAPINCE, JAMBIERES_CARAPINCE, BOTTES_CARAPINCE);
    }

    public static List<DeferredItem<ArmorItem>> jeuSucorail() {
        return List.of(CASQUE_SUCORAIL, PLASTRON_SUCORAIL, JAMBIERES_SUCORAIL, BOTTES_SUCORAIL);
    }

    /* === Les épines === */

    static void epines(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post evt) {
        // The Post event fires after damage has been applied, so the final damage amount is
        // already known.
        LivingEntity victime = evt.getEntity();
        DamageSource source = evt.getSource();
        // Client-side calls and hits whose final damage is zero or less do nothing.
        if (victime.level().isClientSide || evt.getNewDamage() <= 0) {
            return;
        }
        // Thorns need only the carapince chestplate; the rest of the set matters only for the
        // poison below.
        if (!victime.getItemBySlot(EquipmentSlot.CHEST).is(PLASTRON_CARAPINCE.get())) {
            return;
        }
        // Comme les épines des gardiens : au contact, pas aux flèches.
        if (source.is(DamageTypeTags.AVOIDS_GUARDIAN_THORNS) || source.is(DamageTypeTags.IS_PROJECTILE)) {
            return;
        }
        // The direct entity must be a living attacker that also caused the damage, so indirect
        // hits, self-damage and dead attackers are skipped.
        if (!(source.getDirectEntity() instanceof LivingEntity attaquant)
                || attaquant != source.getEntity() || attaquant == victime || !attaquant.isAlive()) {
            return;
        }
        // The attacker takes 1.5 points, three quarters of a heart, from a thorns source belonging
        // to the wearer.
        attaquant.hurt(victime.damageSources().thorns(victime), EPINES);
        if (jeuComplet(victime, jeuCarapince())) {
            // Le carapince complet empoisonne en plus : trois secondes.
            attaquant.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), victime);
        }
    }

    /**
     * The list needs at least four entries in head, chest, legs, feet order; a shorter list throws
     * on the missing index.
     */
    public static boolean jeuComplet(LivingEntity entity, List<DeferredItem<ArmorItem>> jeu) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(jeu.get(0).get())
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(jeu.get(1).get())
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(jeu.get(2).get())
                && entity.getItemBySlot(EquipmentSlot.FEET).is(jeu.get(3).get());
    }

    /* === L'harnais === */

    /** L'harnais de la sylvemousse : en main, il indique seulement comment le mettre. */
    public static final class Harnais extends Item {

        Harnais(Properties properties) {
            super(properties);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag avance) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_harnais_sylvemousse").withStyle(ChatFormatting.GRAY));
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_harnais_sylvemousse.mettre").withStyle(ChatFormatting.DARK_GRAY));
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
            // The hint is shown in the action bar, since the second argument is true.
            player.displayClientMessage(Component.translatable("message.fentetia_hole.harnais_sylvemousse.mettre"), true);
            // Pass leaves the stack untouched and lets the interaction continue.
            return InteractionResultHolder.pass(player.getItemInHand(main));
        }
    }

    /**
     * Every modifier uses the BODY slot group, so armour +6, toughness +1 and +12% base speed
     * apply only when the harness sits in a body slot, not when it is held.
     */
    public static final DeferredItem<Item> HARNAIS_SYLVEMOUSSE =
            FentetiaHole.OBJETS.register("hole_harnais_sylvemousse", () -> new Harnais(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).attributes(
                            net.minecraft.world.item.component.ItemAttributeModifiers.builder()
                                    .add(Attributes.ARMOR, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                                            HoleMod.id("harnais_armure"), ARMURE_HARNAIS,
                                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                                            net.minecraft.world.entity.EquipmentSlotGroup.BODY)
                                    .add(Attributes.ARMOR_TOUGHNESS, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                                            HoleMod.id("harnais_robustesse"), 1.0,
                                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE),
                                            net.minecraft.world.entity.EquipmentSlotGroup.BODY)
                                    .add(Attributes.MOVEMENT_SPEED, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                                            HoleMod.id("harnais_vitesse"), VITESSE_HARNAIS,
                                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            net.minecraft.world.entity.EquipmentSlotGroup.BODY)
                                    .build())));

    /** Sur une sylvemousse harnachée, le cavalier ignore le poison qu'elle répand. */
    static void masque(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable evt) {
        // Only poison is considered; every other effect passes through.
        if (evt.getEffectInstance().getEffect() != MobEffects.POISON) {
            return;
        }
        // The entity must be riding a Sylvemousse whose harnachee returns true.
        if (!(evt.getEntity().getVehicle() instanceof Sylvemousse monture) || !monture.harnachee()) {
            return;
        }
        // Poison applied directly by the mount, or by an area cloud it owns, is blocked; poison
        // from any other source still applies.
        if (evt.getEffectSource() == monture
                || (evt.getEffectSource() instanceof net.minecraft.world.entity.AreaEffectCloud nuage
                        && nuage.getOwner() == monture)) {
            evt.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /* === La solcite === */

    /** Le palier de la solcite : récolte comme le fer, se répare au lingot. */
    public static final Tier SOLCITE = new Tier() {
        // 320 uses, mining speed 7, +2 attack damage, iron-level drops, enchantability 14,
        // repaired with the ingot looked up on each call.
        @Override public int getUses() { return 320; }
        @Override public float getSpeed() { return 7.0F; }
        @Override public float getAttackDamageBonus() { return 2.0F; }
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_IRON_TOOL; }
        @Override public int getEnchantmentValue() { return 14; }
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(Strate3.LINGOT.get()); }
    };

    /** Durée du poison de l'estoc : 3 s. */
    public static final int VENIN_ESTOC = 20 * 3;

    /**
     * A sword on the solcite tier that poisons every target it hits.
     */
    public static final class Estoc extends SwordItem {

        Estoc(Properties properties) {
            super(SOLCITE, properties);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity cible, LivingEntity porteur) {
            // The poison lasts 60 ticks at amplifier 0, credited to the wielder, and is applied
            // before the standard sword hit handling.
            cible.addEffect(new MobEffectInstance(MobEffects.POISON, VENIN_ESTOC, 0), porteur);
            return super.hurtEnemy(stack, cible, porteur);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag avance) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_estoc_cranepine").withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * With the tier's +2, the attack modifier is 3 + 2 = 5, so 6 damage on a player's base of 1;
     * attack speed 4 - 2.3 gives 1.7.
     */
    public static final DeferredItem<SwordItem> ESTOC_CRANEPINE = FentetiaHole.OBJETS.register("hole_estoc_cranepine",
            () -> new Estoc(new Item.Properties().rarity(Rarity.UNCOMMON)
                    .attributes(SwordItem.createAttributes(SOLCITE, 3, -2.3F))));

    /**
     * Delegates to HoleMod.id with the given path.
     */
    static ResourceLocation id(String nom) {
        return HoleMod.id(nom);
    }

    /**
     * Each call adds another pair of listeners, so a second call would apply thorns and the poison
     * block twice.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(EquipementS3::epines);
        NeoForge.EVENT_BUS.addListener(EquipementS3::masque);
    }
}

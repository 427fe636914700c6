/*
 * Registers the fauna-derived gear of this stratum and wires its runtime behaviour: a custom tool
 * tier with a pickaxe, a whip-sword that drags and slows whatever it hits, armour pieces whose
 * extra attribute bonuses are built once on first request, a drinkable antidote and a set of
 * brewed potions. Items go through FentetiaHole.OBJETS while potions use the local POTIONS
 * register. init must be called with the mod bus so POTIONS is attached and the two game-bus
 * listeners are added. Those listeners are filtrer, which vetoes effects based on worn armour, and
 * brasser, which declares the brewing recipes.
 */
package com.fentetia.hole.faune.s4;

import com.google.common.base.Suppliers;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.strate4.Strate4;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Équipement tiré de la faune de la strate 4 : pioche de mycorite, fouet à
 * vrilles, armures mille-gueule, voile et membrane, antidote-gelée et potions
 * brassées.
 */
public final class EquipementS4 {

    /**
     * Holder of static members only; the private constructor stops instantiation.
     */
    private EquipementS4() {}

    /**
     * Matériau des outils S4 : 480 utilisations, vitesse 7.5, bonus de
     * dégâts 2.5, récolte du niveau du fer, réparé au lingot de mycorite.
     */
    public static final Tier MYCORITE = new Tier() {
        @Override public int getUses() { return 480; }
        @Override public float getSpeed() { return 7.5f; }
        @Override public float getAttackDamageBonus() { return 2.5f; }
        // Blocks in this tag give no drops when mined with the tier, so harvesting reaches exactly
        // iron level.
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_IRON_TOOL; }
        @Override public int getEnchantmentValue() { return 15; }
        // The ingredient is rebuilt on every call from the registered ingot, so it only needs
        // Strate4's item to exist by the time repairs are checked.
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(Strate4.LINGOT_MYCORITE.get()); }
    };
    /**
     * Vanilla createAttributes adds the tier bonus to the given damage, so the pickaxe gets +3.5
     * attack damage (1.0 + 2.5) and a speed of 4 - 2.8 = 1.2 attacks per second.
     */
    public static final DeferredItem<PickaxeItem> PIOCHE_MYCORITE = FentetiaHole.OBJETS.register(
            "hole_pioche_mycorite",
            () -> new PickaxeItem(MYCORITE, new Item.Properties().attributes(
                    PickaxeItem.createAttributes(MYCORITE, 1.0f, -2.8f))));

    // ---------------------------------------------------------------------
    // Fouet à vrilles
    // ---------------------------------------------------------------------

    /** Portée ajoutée par le fouet, en blocs. */
    public static final double ALLONGE_FOUET = 2.0;

    /** Rappel en blocs/tick au contact. */
    public static final double RAPPEL_FOUET = 0.75;

    /** Épée qui ramène la cible vers le porteur à chaque coup. */
    public static final class Fouet extends SwordItem {
        /**
         * Always built on the MYCORITE tier, so its damage bonus and durability match the
         * pickaxe's.
         */
        Fouet(Item.Properties p) { super(MYCORITE, p); }

        /**
         * The pull and slowness run on every successful hit before the default sword handling,
         * whose result is passed back unchanged.
         */
        @Override
        public boolean hurtEnemy(ItemStack s, LivingEntity cible, LivingEntity porteur) {
            rappeler(cible, porteur);
            return super.hurtEnemy(s, cible, porteur);
        }

        @Override
        public void appendHoverText(ItemStack s, TooltipContext c,
                                    List<Component> t, TooltipFlag f) {
            // Adds one grey line whatever the stack or flag.
            t.add(Component.translatable("tooltip.fentetia_hole.hole_fouet_vrilles")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Appel au contact du fouet : on traîne la cible à l'horizontale vers le
     * porteur, avec un léger soulèvement, puis on la ralentit.
     */
    public static void rappeler(LivingEntity cible, LivingEntity porteur) {
        // Horizontal vector from target to wielder, with Y zeroed so height differences never push
        // the target up or down. Example: wielder at (10, 64, 0) and target at (7, 66, 4) give v =
        // (3, 0, -4), of length 5.
        Vec3 v = porteur.position().subtract(cible.position()).multiply(1, 0, 1);
        // Compares the squared length, i.e. a horizontal gap of 0.01 block. When the two are
        // stacked there is no usable direction, so the push is skipped but the slowness below
        // still applies.
        if (v.lengthSqr() > 1.0e-4) {
            // Réduit par la résistance au recul de la cible.
            double k = RAPPEL_FOUET * (1.0 - cible.getAttributeValue(
                    Attributes.KNOCKBACK_RESISTANCE));
            // Added to the current velocity rather than replacing it. Continuing the example,
            // normalize gives (0.6, 0, -0.8), scaled to (0.45, 0, -0.6), plus a lift of 0.25 *
            // 0.75 = 0.1875.
            cible.setDeltaMovement(cible.getDeltaMovement()
                    .add(v.normalize().scale(k)).add(0, 0.25 * k, 0));
            // Flags the entity so the new velocity is sent to clients; without it a hit player
            // would not see the pull.
            cible.hurtMarked = true;
        }
        // Lenteur II pendant 2 secondes.
        cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1), porteur);
    }

    /** Dommages et vitesse de l'outil, portée allongée par-dessus. */
    private static ItemAttributeModifiers attributsFouet() {
        // Sword base: +3.5 damage (1 + the tier's 2.5) and attack speed 4 - 2.7 = 1.3.
        ItemAttributeModifiers base = SwordItem.createAttributes(MYCORITE, 1, -2.7f);
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
        // The built component is immutable, so each existing modifier is copied into a new builder
        // with its original slot group before adding more.
        base.modifiers().forEach(e -> b.add(e.attribute(), e.modifier(), e.slot()));
        // Reach bonus counts only in the main hand. A player's default entity reach of 3 becomes 5
        // while holding the whip.
        b.add(Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(HoleMod.id("fouet_allonge"),
                        ALLONGE_FOUET, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
        return b.build();
    }

    /**
     * Declared as SwordItem but the instance is Fouet, so the hurtEnemy override is what runs on
     * hits.
     */
    public static final DeferredItem<SwordItem> FOUET_VRILLES = FentetiaHole.OBJETS.register(
            "hole_fouet_vrilles",
            () -> new Fouet(new Item.Properties().rarity(Rarity.UNCOMMON)
                    .attributes(attributsFouet())));

    // ---------------------------------------------------------------------
    // Armures
    // ---------------------------------------------------------------------

    /**
     * Pièce d'armure avec une infobulle facultative et des bonus d'attributs
     * ajoutés sur l'emplacement de la pièce.
     */
    public static class Piece extends ArmorItem {
        /**
         * Suffix of the tooltip translation key; null means the piece shows no extra line.
         */
        private final String aide;
        /**
         * Built once on first request, then the same component is returned every time.
         */
        private final Supplier<ItemAttributeModifiers> mods;

        Piece(Holder<ArmorMaterial> m, ArmorItem.Type t, Item.Properties p,
              String aide, Bonus... bonus) {
            super(m, t, p);
            this.aide = aide;
            // memoize defers the build until first use and caches it. super here still refers to
            // ArmorItem's defaults, which carry the material's armour values.
            this.mods = Suppliers.memoize(() -> {
                ItemAttributeModifiers base = super.getDefaultAttributeModifiers();
                // With no bonuses the armour's own modifiers are returned untouched, with no copy.
                if (bonus.length == 0) return base;
                ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
                base.modifiers().forEach(e -> b.add(e.attribute(), e.modifier(), e.slot()));
                // The group comes from the piece's slot, so a bonus counts only while the piece is
                // worn where it belongs; boots, for example, count only on the feet.
                EquipmentSlotGroup g = EquipmentSlotGroup.bySlot(t.getSlot());
                for (Bonus x : bonus) {
                    // Ids combine bonus name and piece type, so the same bonus on a helmet and on
                    // boots gets distinct modifier ids.
                    b.add(x.attribut(), new AttributeModifier(
                            HoleMod.id("armure_" + x.nom() + "_" + t.getName()),
                            x.valeur(), x.operation()), g);
                }
                return b.build();
            });
        }

        @Override
        public ItemAttributeModifiers getDefaultAttributeModifiers() {
            // The first call triggers the build; later calls return the cached result.
            return mods.get();
        }

        @Override
        public void appendHoverText(ItemStack s, TooltipContext c,
                                    List<Component> t, TooltipFlag f) {
            // The key is only built when a suffix was given.
            if (aide != null) {
                t.add(Component.translatable("tooltip.fentetia_hole." + aide)
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * One extra modifier for a piece: id fragment, attribute, amount and operation.
     */
    record Bonus(String nom, net.minecraft.core.Holder<Attribute> attribut,
                 double valeur, AttributeModifier.Operation operation) {}

    /**
     * ArmorItem.Type.getDurability multiplies the type's base factor by dur. Vanilla factors are
     * 11 for helmet, 16 for chest, 15 for legs and 13 for boots, so membrane boots with 14 get 182
     * uses and a mille-gueule helmet with 24 gets 264.
     */
    private static DeferredItem<ArmorItem> piece(String nom, Holder<ArmorMaterial> m,
                                                 ArmorItem.Type t, int dur, String aide,
                                                 Bonus... bonus) {
        return FentetiaHole.OBJETS.register(nom,
                () -> new Piece(m, t, new Item.Properties()
                        .durability(t.getDurability(dur)), aide, bonus));
    }

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MILLE_GUEULE =
            Armures.materiau("hole_mille_gueule", 3, 6, 7, 3, 12, 1.5f, 0.05f,
                    FauneS4.PLAQUE_MILLE_GUEULE);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> VOILE =
            Armures.materiau("hole_voile_sporelle", 1, 2, 3, 1, 16, 0.0f,
                    FauneS4.VOILE_SPORELLE);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MEMBRANE =
            Armures.materiau("hole_membrane_griffaile", 2, 3, 4, 1, 15, 0.0f,
                    FauneS4.MEMBRANE_GRIFFAILE);

    /**
     * The four mille-gueule pieces share factor 24 and one tooltip, and carry no bonuses, so their
     * attributes are the material defaults.
     */
    public static final DeferredItem<ArmorItem> CASQUE_MILLE_GUEULE = piece(
            "hole_casque_mille_gueule", MILLE_GUEULE, ArmorItem.Type.HELMET, 24,
            "armure_mille_gueule");
    public static final DeferredItem<ArmorItem> PLASTRON_MILLE_GUEULE = piece(
            "hole_plastron_mille_gueule", MILLE_GUEULE, ArmorItem.Type.CHESTPLATE, 24,
            "armure_mille_gueule");
    public static final DeferredItem<ArmorItem> JAMBIERES_MILLE_GUEULE = piece(
            "hole_jambieres_mille_gueule", MILLE_GUEULE, ArmorItem.Type.LEGGINGS, 24,
            "armure_mille_gueule");
    public static final DeferredItem<ArmorItem> BOTTES_MILLE_GUEULE = piece(
            "hole_bottes_mille_gueule", MILLE_GUEULE, ArmorItem.Type.BOOTS, 24,
            "armure_mille_gueule");
    /**
     * Factor 12 on a helmet gives 11 * 12 = 132 uses.
     */
    public static final DeferredItem<ArmorItem> MASQUE_VOILE = piece(
            "hole_masque_voile", VOILE, ArmorItem.Type.HELMET, 12,
            "masque_voile");

    /** Bottes-membrane : distance de chute sûre allongée, dégâts de chute réduits. */
    public static final double CHUTE_SURE = 3.0;
    /**
     * With ADD_MULTIPLIED_BASE the multiplier's base of 1 becomes 1 + 1 * (-0.5) = 0.5, halving
     * fall damage. The safe distance adds 3 to its base, so a default of 3 becomes 6.
     */
    public static final double CHUTE_DEGATS = -0.5;
    /**
     * Only piece here with bonuses, so it alone takes the copy-and-extend path in Piece's memoized
     * builder.
     */
    public static final DeferredItem<ArmorItem> BOTTES_MEMBRANE = piece(
            "hole_bottes_membrane", MEMBRANE, ArmorItem.Type.BOOTS, 14,
            "bottes_membrane",
            new Bonus("membrane_chute_sure", Attributes.SAFE_FALL_DISTANCE,
                    CHUTE_SURE, AttributeModifier.Operation.ADD_VALUE),
            new Bonus("membrane_chute", Attributes.FALL_DAMAGE_MULTIPLIER,
                    CHUTE_DEGATS, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

    /** Étiquette qui marque un nuage d'effet comme nuage de spores. */
    public static final String ETIQUETTE_SPORES = "fentetia_hole_nuage_spores";

    /** Les quatre pièces mille-gueule, de la tête aux pieds. */
    public static List<DeferredItem<ArmorItem>> jeuMilleGueule() {
        // Order is fixed head, chest, legs, feet; jeuComplet indexes the list by that order. A new
        // list is returned on each call.
        return List.of(CASQUE_MILLE_GUEULE, PLASTRON_MILLE_GUEULE,
                JAMBIERES_MILLE_GUEULE, BOTTES_MILLE_GUEULE);
    }

    /**
     * True only when all four slots each hold the matching piece. One missing or swapped piece
     * returns false.
     */
    public static boolean jeuComplet(LivingEntity e) {
        List<DeferredItem<ArmorItem>> jeu = jeuMilleGueule();
        return e.getItemBySlot(EquipmentSlot.HEAD).is(jeu.get(0).get())
                && e.getItemBySlot(EquipmentSlot.CHEST).is(jeu.get(1).get())
                && e.getItemBySlot(EquipmentSlot.LEGS).is(jeu.get(2).get())
                && e.getItemBySlot(EquipmentSlot.FEET).is(jeu.get(3).get());
    }

    public static boolean nuageSpores(Entity e) {
        // Only area effect clouds carrying the tag count; a null source fails the instanceof and
        // yields false.
        return e instanceof AreaEffectCloud c && c.getTags().contains(ETIQUETTE_SPORES);
    }

    /**
     * Le jeu mille-gueule complet bloque le poison ; le masque de voile bloque
     * la nausée et tout effet venu d'une sporelle ou d'un nuage de spores.
     */
    static void filtrer(MobEffectEvent.Applicable e) {
        // Handles each effect application attempt before it lands on the entity.
        LivingEntity v = e.getEntity();
        Holder<MobEffect> eff = e.getEffectInstance().getEffect();
        // Effects are compared by holder identity. Poison is checked first and blocked for a full
        // set whatever the source.
        if (eff == MobEffects.POISON && jeuComplet(v)) {
            e.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        } else if (v.getItemBySlot(EquipmentSlot.HEAD).is(MASQUE_VOILE.get())
                && (eff == MobEffects.CONFUSION
                        || e.getEffectSource() instanceof Sporelle
                        || nuageSpores(e.getEffectSource()))) {
            e.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * Antidote-gelée : se boit, ôte poison/confusion/faiblesse et rend une
     * fiole vide.
     */
    public static final class Antidote extends Item {
        Antidote(Item.Properties p) { super(p); }

        /**
         * Uses the drinking animation, held for 32 ticks (1.6 s).
         */
        @Override public UseAnim getUseAnimation(ItemStack s) { return UseAnim.DRINK; }
        @Override public int getUseDuration(ItemStack s, LivingEntity e) { return 32; }

        @Override
        public InteractionResultHolder<ItemStack> use(Level l, Player j, InteractionHand main) {
            // Only starts the use; the cure happens in finishUsingItem once the duration runs out.
            return ItemUtils.startUsingInstantly(l, j, main);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack s, Level l, LivingEntity e) {
            // The cure comes first, so creative players are also cured.
            guerir(e);
            if (e instanceof ServerPlayer sp) sp.awardStat(Stats.ITEM_USED.get(this));
            // In creative mode the stack is returned as is, with no bottle given.
            if (e instanceof Player j && j.getAbilities().instabuild) return s;
            s.shrink(1);
            // The last antidote drunk is replaced in hand by an empty bottle.
            if (s.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
            // With antidotes left, the bottle goes into the inventory or is dropped if it is full.
            // Non-player users get no bottle in this case.
            if (e instanceof Player j2 && !j2.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) {
                j2.drop(new ItemStack(Items.GLASS_BOTTLE), false);
            }
            return s;
        }

        @Override
        public void appendHoverText(ItemStack s, TooltipContext c,
                                    List<Component> t, TooltipFlag f) {
            t.add(Component.translatable("tooltip.fentetia_hole.hole_antidote_gelee")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Ce que l'antidote-gelée efface, côté serveur seulement. */
    public static void guerir(LivingEntity e) {
        // Effect removal runs only on the logical server; the client side does nothing here.
        if (!e.level().isClientSide) {
            e.removeEffect(MobEffects.POISON);
            e.removeEffect(MobEffects.CONFUSION);
            e.removeEffect(MobEffects.WEAKNESS);
        }
    }

    /**
     * Stacks of 16 rather than 64.
     */
    public static final DeferredItem<Item> ANTIDOTE_GELEE = FentetiaHole.OBJETS.register(
            "hole_antidote_gelee",
            () -> new Antidote(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    // ---------------------------------------------------------------------
    // Potions brassées
    // ---------------------------------------------------------------------

    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(Registries.POTION, "fentetia_hole");

    public static final DeferredHolder<Potion, Potion> COCON = POTIONS.register(
            "hole_cocon",
            () -> new Potion("hole_cocon", new MobEffectInstance(
                    MobEffects.DAMAGE_RESISTANCE, 3600, 0)));
    /**
     * Same effect and level, 9600 ticks (8 min).
     */
    public static final DeferredHolder<Potion, Potion> COCON_LONG = POTIONS.register(
            "hole_cocon_long",
            () -> new Potion("hole_cocon", new MobEffectInstance(
                    MobEffects.DAMAGE_RESISTANCE, 9600, 0)));
    /**
     * Resistance II (amplifier 1) for 1800 ticks (1.5 min).
     */
    public static final DeferredHolder<Potion, Potion> COCON_FORT = POTIONS.register(
            "hole_cocon_fort",
            () -> new Potion("hole_cocon", new MobEffectInstance(
                    MobEffects.DAMAGE_RESISTANCE, 1800, 1)));

    public static final DeferredHolder<Potion, Potion> SPORES = POTIONS.register(
            "hole_spores",
            () -> new Potion("hole_spores",
                    new MobEffectInstance(MobEffects.POISON, 600, 0),
                    new MobEffectInstance(MobEffects.CONFUSION, 300, 0)));
    /**
     * Both durations doubled: 60 s of poison and 30 s of nausea.
     */
    public static final DeferredHolder<Potion, Potion> SPORES_LONG = POTIONS.register(
            "hole_spores_long",
            () -> new Potion("hole_spores",
                    new MobEffectInstance(MobEffects.POISON, 1200, 0),
                    new MobEffectInstance(MobEffects.CONFUSION, 600, 0)));

    public static final DeferredHolder<Potion, Potion> VENIN = POTIONS.register(
            "hole_venin",
            () -> new Potion("hole_venin",
                    new MobEffectInstance(MobEffects.WEAKNESS, 900, 0),
                    new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 900, 0),
                    new MobEffectInstance(MobEffects.CONFUSION, 300, 0)));
    /**
     * Weakness and slowness go up to level II but last half as long (22.5 s). Nausea stays at 15
     * s.
     */
    public static final DeferredHolder<Potion, Potion> VENIN_FORT = POTIONS.register(
            "hole_venin_fort",
            () -> new Potion("hole_venin",
                    new MobEffectInstance(MobEffects.WEAKNESS, 450, 1),
                    new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 450, 1),
                    new MobEffectInstance(MobEffects.CONFUSION, 300, 0)));

    /** Paires ingrédient / potion obtenue, brassées sur une potion étrange. */
    public static List<Object[]> melanges() {
        // A new list is built on each call, and each get() needs FauneS4's items to be registered
        // already. Vanilla potion holders and this file's DeferredHolders are mixed freely, since
        // both are Holder<Potion>.
        return List.<Object[]>of(
                new Object[]{FauneS4.GRIFFE_GRIFFAILE.get(), Potions.STRENGTH},
                new Object[]{FauneS4.GLANDE_LUISARGOT.get(), Potions.NIGHT_VISION},
                new Object[]{FauneS4.GLANDE_TISSEUSE.get(), Potions.POISON},
                new Object[]{FauneS4.GELEE_SPORELLE.get(), Potions.SLOW_FALLING},
                new Object[]{FauneS4.BAVE_LUISANTE.get(), Potions.SLOWNESS},
                new Object[]{FauneS4.VRILLE_MIMICHAMPI.get(), Potions.TURTLE_MASTER},
                new Object[]{FauneS4.LAMELLE_MIMICHAMPI.get(), Potions.INVISIBILITY},
                new Object[]{FauneS4.MEMBRANE_GRIFFAILE.get(), Potions.LEAPING},
                new Object[]{FauneS4.SOIE_COCONNELLE.get(), COCON},
                new Object[]{FauneS4.SPORES_SPORELLE.get(), SPORES},
                new Object[]{FauneS4.CROCHET_MILLE_GUEULE.get(), VENIN});
    }

    static void brasser(RegisterBrewingRecipesEvent e) {
        PotionBrewing.Builder b = e.getBuilder();
        // Each pair must hold an Item first and a Holder<Potion> second; any other order fails the
        // casts with a ClassCastException.
        for (Object[] m : melanges()) {
            b.addMix(Potions.AWKWARD, (Item) m[0], (Holder<Potion>) m[1]);
        }
        // Variantes longues (redstone) et fortes (glowstone).
        b.addMix(COCON, Items.REDSTONE, COCON_LONG);
        // Each variant is brewed from its own base mod potion. Cocon gets both a long and a strong
        // version, spores only a long one and venin only a strong one.
        b.addMix(COCON, Items.GLOWSTONE_DUST, COCON_FORT);
        b.addMix(SPORES, Items.REDSTONE, SPORES_LONG);
        b.addMix(VENIN, Items.GLOWSTONE_DUST, VENIN_FORT);
    }

    public static void init(IEventBus bus) {
        // Attaches the potion register to the mod bus so the potions exist before brewing recipes
        // refer to them.
        POTIONS.register(bus);
        // The listener's event type is inferred from the method reference's parameter, for this
        // line and the next.
        NeoForge.EVENT_BUS.addListener(EquipementS4::filtrer);
        NeoForge.EVENT_BUS.addListener(EquipementS4::brasser);
    }
}

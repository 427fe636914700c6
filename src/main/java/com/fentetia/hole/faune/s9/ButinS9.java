/*
 * Registers the S9 loot into FentetiaHole.OBJETS as static fields: plain crafting items through
 * the objet helper, raw and cooked foods, Remede consumables, and armour sets built through
 * Armures. Every registration runs in the class's static initialiser, in textual order, so nothing
 * is registered until the class is loaded; the empty charger() exists only to trigger that load.
 * Order matters for armour: each crafting item must be declared above the Armures.materiau call
 * that receives it, and each material above the four Armures.piece calls that use it. Remede is
 * the only custom Item subclass; every other item relies on stock Item or ArmorItem behaviour.
 */
package com.fentetia.hole.faune.s9;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Objets de <b>toutes</b> les denrees S9 : materiaux de crafts, nourritures,
 * armures et remedes (fioles / liquides au comportement personnalise).
 *
 * Les armures suivent le patron materiau puis items par piece. Les remedes
 * peuvent retirer des effets a la consommation via {@link Remede}.
 */
public final class ButinS9 {

    /**
     * Private and empty so the class cannot be instantiated; it only holds static registrations.
     */
    private ButinS9() {
    }

    // =========================================================
    //  OUTILLAGE
    // =========================================================

    /** Boisson/denree qui <b>retire</b> au consommateur un ou plusieurs effets a sa fin (sels de remontee, collyre, bouillon). */
    public static class Remede extends Item {
        /**
         * Chooses the use animation and nothing else; it plays no part in which effects are
         * removed or granted.
         */
        private final boolean boisson;
        /**
         * Effects stripped from the consumer when use finishes; an empty List.of() makes the
         * removal loop a no-op, so the item then behaves as an ordinary food with a chosen
         * animation, as GELEE_FLOTTANTE, FIOLE_ETOILEE, NECTAR_COLIBRI, INFUSION_FEUILLE and
         * POUDRE_COQUILLE do.
         */
        private final List<Holder<MobEffect>> retire;

        /**
         * Keeps the list reference as passed instead of copying it; every caller in this class
         * passes an immutable List.of, so each item's removed effects are fixed once built.
         */
        public Remede(Properties props, boolean boisson, List<Holder<MobEffect>> retire) {
            super(props);
            this.boisson = boisson;
            this.retire = retire;
        }

        /**
         * Queried by the game while the item is in use: true gives the drinking pose, false the
         * eating pose. BOUILLON_BRUME passes false, so the broth is eaten even though it hands
         * back a bowl.
         */
        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return boisson ? UseAnim.DRINK : UseAnim.EAT;
        }

        /**
         * Runs once the use duration has elapsed. Effects are removed first and only afterwards
         * does the base Item consume the food and apply its own effects, so an effect listed both
         * in retire and in the food's effects would be removed and then granted again.
         */
        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity utilisateur) {
            // Effect removal happens only on the logical server; the client-side run of the same
            // method skips it and follows the server's effect state.
            if (!level.isClientSide) {
                // removeEffect on an effect the entity does not have simply does nothing, so the
                // list may name effects the consumer lacks, such as POISON on a healthy player
                // drinking BOUILLON_BRUME.
                for (Holder<MobEffect> effet : retire) {
                    utilisateur.removeEffect(effet);
                }
            }
            // Whatever stack the base consumption returns is passed back unchanged; Remede adds no
            // handling of its own for the consumed stack or any leftover container.
            return super.finishUsingItem(stack, level, utilisateur);
        }
    }

    /**
     * Shared factory for plain crafting items. A null rarity leaves the Properties default.
     * resistantFeu keeps the dropped item from burning in fire or lava. The id must be unique
     * within FentetiaHole.OBJETS, or registration fails.
     */
    private static DeferredItem<Item> objet(String id, Rarity rarete, boolean resistantFeu) {
        // A fresh Properties per call, so options set for one id never carry over to the next
        // registration.
        Item.Properties p = new Item.Properties();
        // Rarity only changes how the item name is shown; COEUR_LEVIATHAN passes EPIC, the highest
        // tier used among these crafting items.
        if (rarete != null) {
            p.rarity(rarete);
        }
        // Set independently of rarity: CENDRE_PHENIX has fire resistance with no rarity, while
        // ECAILLE_LEVIATHAN has a rarity without fire resistance.
        if (resistantFeu) {
            p.fireResistant();
        }
        // registerSimpleItem wraps the Properties in a plain Item; the returned DeferredItem is
        // only a handle, and get() on it fails if called before the item registry has been filled.
        return FentetiaHole.OBJETS.registerSimpleItem(id, p);
    }

    // =========================================================
    //  MATERIAUX BRUTS
    // =========================================================

    public static final DeferredItem<Item> ECAILLE_LEVIATHAN = objet("hole_ecaille_leviathan", Rarity.UNCOMMON, false);
    /**
     * Four crafting items pass resistantFeu = true: this heart and the three phoenix or cloud
     * items below; all others burn like ordinary dropped items.
     */
    public static final DeferredItem<Item> COEUR_LEVIATHAN = objet("hole_coeur_leviathan", Rarity.EPIC, true);

    /**
     * PENNE_PHENIX is the item handed to M_PHENIX_NUEES further down, so it must stay declared
     * above that material.
     */
    public static final DeferredItem<Item> PENNE_PHENIX = objet("hole_penne_phenix", null, true);
    public static final DeferredItem<Item> PLUME_NUEES = objet("hole_plume_nuees", Rarity.RARE, true);
    public static final DeferredItem<Item> CENDRE_PHENIX = objet("hole_cendre_phenix", null, true);

    /**
     * PLUME_COURSAILE backs M_COURSAILE; moving it below that declaration would pass a still-null
     * static field to Armures.materiau.
     */
    public static final DeferredItem<Item> PLUME_COURSAILE = objet("hole_plume_coursaile", null, false);
    public static final DeferredItem<Item> AILE_COURSAILE = objet("hole_aile_coursaile", Rarity.UNCOMMON, false);

    /**
     * FOURRURE_HIBOUCHAT backs M_HIBOUCHAT and carries the same declare-before-use rule.
     */
    public static final DeferredItem<Item> FOURRURE_HIBOUCHAT = objet("hole_fourrure_hibouchat", null, false);
    public static final DeferredItem<Item> OEIL_HIBOUCHAT = objet("hole_oeil_hibouchat", Rarity.UNCOMMON, false);

    /**
     * DUVET_NUAGE backs M_LAPINUAGE, the last armour material declared.
     */
    public static final DeferredItem<Item> DUVET_NUAGE = objet("hole_duvet_nuage", null, false);

    /**
     * PEAU_ETOILEE backs M_RAIE_ETOILEE; POUSSIERE_ETOILE beside it is not used by any armour
     * here.
     */
    public static final DeferredItem<Item> PEAU_ETOILEE = objet("hole_peau_etoilee", null, false);
    public static final DeferredItem<Item> POUSSIERE_ETOILE = objet("hole_poussiere_etoile", Rarity.UNCOMMON, false);

    public static final DeferredItem<Item> AILE_FEUILLE = objet("hole_aile_feuille", Rarity.UNCOMMON, false);
    public static final DeferredItem<Item> POUDRE_OR = objet("hole_poudre_or", null, false);

    public static final DeferredItem<Item> COQUILLE_MARBRE = objet("hole_coquille_marbre", null, false);
    public static final DeferredItem<Item> ECAILLE_VITRAIL = objet("hole_ecaille_vitrail", Rarity.UNCOMMON, false);

    public static final DeferredItem<Item> GELEE_AIR = objet("hole_gelee_air", null, false);
    public static final DeferredItem<Item> PLUME_CORAIL = objet("hole_plume_corail", null, false);
    public static final DeferredItem<Item> SEL_FOURMI = objet("hole_sel_fourmi", null, false);
    public static final DeferredItem<Item> NAGEOIRE_BRUME = objet("hole_nageoire_brume", null, false);
    public static final DeferredItem<Item> FIL_OR_AMASA = objet("hole_fil_or_amasa", Rarity.UNCOMMON, false);
    public static final DeferredItem<Item> ECLAT_ORGUEIL = objet("hole_eclat_orgueil", Rarity.RARE, false);

    // =========================================================
    //  NOURRITURES
    // =========================================================

    // --- viandes ---
    public static final DeferredItem<Item> VIANDE_LEVIATHAN = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_leviathan",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3f).build()));
    /**
     * Cooked cuts add a timed effect with probability 1.0f, so it applies on every meal. Durations
     * are in ticks at 20 per second and amplifier 0 means level I: 2400 ticks at amplifier 1 gives
     * Absorption II for 120 seconds. Saturation here is nutrition times modifier times 2, so this
     * cut yields 12 × 1.0 × 2 = 24 against 4 × 0.3 × 2 = 2.4 raw. The cast selects the Supplier
     * form of effect, which builds the instance from the lambda.
     */
    public static final DeferredItem<Item> VIANDE_LEVIATHAN_CUITE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_leviathan_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(12).saturationModifier(1.0f)
                    .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.ABSORPTION, 2400, 1), 1.0f).build()));

    public static final DeferredItem<Item> VIANDE_COURSAILE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_coursaile",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> VIANDE_COURSAILE_CUITE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_coursaile_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.8f)
                    .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 0), 1.0f).build()));

    public static final DeferredItem<Item> VIANDE_LAPINUAGE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_lapinuage",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> VIANDE_LAPINUAGE_CUITE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_lapinuage_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f)
                    .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0), 1.0f).build()));

    /**
     * Night Vision for 900 ticks, 45 seconds; raw and cooked fin share the raw-meat pattern of 2
     * nutrition and 0.3 modifier before cooking.
     */
    public static final DeferredItem<Item> AILERON_RAIE = FentetiaHole.OBJETS.registerSimpleItem("hole_aileron_raie",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> AILERON_RAIE_CUIT = FentetiaHole.OBJETS.registerSimpleItem("hole_aileron_raie_cuit",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.8f)
                    .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.NIGHT_VISION, 900, 0), 1.0f).build()));

    public static final DeferredItem<Item> QUEUE_LEZARD_FEUILLE = FentetiaHole.OBJETS.registerSimpleItem("hole_queue_lezard_feuille",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> QUEUE_LEZARD_FEUILLE_CUITE = FentetiaHole.OBJETS.registerSimpleItem("hole_queue_lezard_feuille_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f)
                    .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.JUMP, 600, 0), 1.0f).build()));

    public static final DeferredItem<Item> CHAIR_ESCARGOT = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_escargot",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2f).build()));
    public static final DeferredItem<Item> CHAIR_ESCARGOT_CUITE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_escargot_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.7f)
                    .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 0), 1.0f).build()));

    /**
     * This pair and the fish pair below grant no effect when cooked; only nutrition and saturation
     * differ between raw and cooked.
     */
    public static final DeferredItem<Item> CHAIR_BERNARD = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_bernard",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> CHAIR_BERNARD_CUITE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_bernard_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.8f).build()));

    /**
     * Raw fish gives 2 × 0.2 × 2 = 0.8 saturation, cooked 6 × 0.8 × 2 = 9.6. None of these foods
     * call alwaysEdible, so unlike the remedies they cannot be eaten on a full hunger bar.
     */
    public static final DeferredItem<Item> POISSON_BRUME_CRU = FentetiaHole.OBJETS.registerSimpleItem("hole_poisson_brume_cru",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2f).build()));
    public static final DeferredItem<Item> POISSON_BRUME_CUIT = FentetiaHole.OBJETS.registerSimpleItem("hole_poisson_brume_cuit",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.8f).build()));

    // =========================================================
    //  REMEDES (liquides au comportement personnalise)
    // =========================================================

    /** Sels de remontee : retirent faiblesse et fatigue de minage ; donnent force et celerite (rend une fiole vide). */
    public static final DeferredItem<Item> SELS_REMONTEE = FentetiaHole.OBJETS.register("hole_sels_remontee", () -> new Remede(
            new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.2f).alwaysEdible()
                            .usingConvertsTo(Items.GLASS_BOTTLE)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1200, 0), 1.0f)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.DIG_SPEED, 1200, 0), 1.0f).build()),
            true, List.of(MobEffects.WEAKNESS, MobEffects.DIG_SLOWDOWN)));

    /** Gelee flottante : chute lente et saut ameliore. */
    public static final DeferredItem<Item> GELEE_FLOTTANTE = FentetiaHole.OBJETS.register("hole_gelee_flottante", () -> new Remede(
            new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).alwaysEdible()
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.SLOW_FALLING, 2400, 0), 1.0f)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.JUMP, 2400, 1), 1.0f).build()),
            false, List.of()));

    /** Fiole etoilee : chute lente + vision nocturne. */
    public static final DeferredItem<Item> FIOLE_ETOILEE = FentetiaHole.OBJETS.register("hole_fiole_etoilee", () -> new Remede(
            new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1f).alwaysEdible()
                            .usingConvertsTo(Items.GLASS_BOTTLE)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.SLOW_FALLING, 9600, 0), 1.0f)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.NIGHT_VISION, 9600, 0), 1.0f).build()),
            true, List.of()));

    /** Collyre de hibouchat : vision nocturne (retire cecite et obscurite). */
    public static final DeferredItem<Item> COLLYRE_HIBOUCHAT = FentetiaHole.OBJETS.register("hole_collyre_hibouchat", () -> new Remede(
            new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1f).alwaysEdible()
                            .usingConvertsTo(Items.GLASS_BOTTLE)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.NIGHT_VISION, 9600, 0), 1.0f).build()),
            true, List.of(MobEffects.BLINDNESS, MobEffects.DARKNESS)));

    /** Nectar de colibri : vitesse de course et de minage. */
    public static final DeferredItem<Item> NECTAR_COLIBRI = FentetiaHole.OBJETS.register("hole_nectar_colibri", () -> new Remede(
            new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.4f).alwaysEdible()
                            .usingConvertsTo(Items.GLASS_BOTTLE)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1800, 1), 1.0f)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.DIG_SPEED, 1800, 1), 1.0f).build()),
            true, List.of()));

    /** Infusion de feuille : camouflage (invisibilite). */
    public static final DeferredItem<Item> INFUSION_FEUILLE = FentetiaHole.OBJETS.register("hole_infusion_feuille", () -> new Remede(
            new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1f).alwaysEdible()
                            .usingConvertsTo(Items.GLASS_BOTTLE)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.INVISIBILITY, 1800, 0), 1.0f).build()),
            true, List.of()));

    /** Poudre de coquille broyee : resistance. */
    public static final DeferredItem<Item> POUDRE_COQUILLE = FentetiaHole.OBJETS.register("hole_poudre_coquille", () -> new Remede(
            new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1f).alwaysEdible()
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 900, 1), 1.0f).build()),
            false, List.of()));

    /** Bouillon de brume : regeneration (retire faim et poison). */
    public static final DeferredItem<Item> BOUILLON_BRUME = FentetiaHole.OBJETS.register("hole_bouillon_brume", () -> new Remede(
            new Item.Properties().stacksTo(1)
                    .food(new FoodProperties.Builder().nutrition(10).saturationModifier(1.0f).alwaysEdible()
                            .usingConvertsTo(Items.BOWL)
                            .effect((Supplier<MobEffectInstance>) () -> new MobEffectInstance(MobEffects.REGENERATION, 400, 0), 1.0f).build()),
            false, List.of(MobEffects.HUNGER, MobEffects.POISON)));

    // =========================================================
    //  ARMURES (materiau puis items par piece)
    // =========================================================

    // --- LEVIATHAN (ecailles : la plus resistante) ---
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_LEVIATHAN = Armures.materiau(
            "hole_leviathan", 4, 7, 9, 4, 12, 3.0f, 0.15f, ECAILLE_LEVIATHAN);
    /**
     * Static fields initialise in textual order, so ECAILLE_LEVIATHAN and M_LEVIATHAN must both
     * stay above this line; placing a piece above its material would hand Armures.piece a null
     * holder. M_LEVIATHAN is also the only material passing a non-zero value in its second float
     * argument.
     */
    public static final DeferredItem<ArmorItem> CASQUE_LEVIATHAN = Armures.piece("hole_casque_leviathan", M_LEVIATHAN, ArmorItem.Type.HELMET, 30);
    /**
     * Within a set the four piece calls differ only in ArmorItem.Type and in the id prefix that
     * follows it; the material and the trailing integer are repeated on each line.
     */
    public static final DeferredItem<ArmorItem> PLASTRON_LEVIATHAN = Armures.piece("hole_plastron_leviathan", M_LEVIATHAN, ArmorItem.Type.CHESTPLATE, 30);
    public static final DeferredItem<ArmorItem> JAMBIERES_LEVIATHAN = Armures.piece("hole_jambieres_leviathan", M_LEVIATHAN, ArmorItem.Type.LEGGINGS, 30);
    /**
     * The trailing integer passed to every piece is 30 for this set and falls to 24, 24, 22, 20
     * and 18 for the sets below, in declaration order.
     */
    public static final DeferredItem<ArmorItem> BOTTES_LEVIATHAN = Armures.piece("hole_bottes_leviathan", M_LEVIATHAN, ArmorItem.Type.BOOTS, 30);

    // --- PHENIX DES NUEES ---
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_PHENIX_NUEES = Armures.materiau(
            "hole_phenix_nuees", 3, 6, 8, 3, 18, 2.0f, 0.0f, PENNE_PHENIX);
    /**
     * PENNE_PHENIX must already be initialised when M_PHENIX_NUEES is built, which is why the
     * crafting items sit in the upper part of the class.
     */
    public static final DeferredItem<ArmorItem> CASQUE_PHENIX_NUEES = Armures.piece("hole_casque_phenix_nuees", M_PHENIX_NUEES, ArmorItem.Type.HELMET, 24);
    public static final DeferredItem<ArmorItem> PLASTRON_PHENIX_NUEES = Armures.piece("hole_plastron_phenix_nuees", M_PHENIX_NUEES, ArmorItem.Type.CHESTPLATE, 24);
    /**
     * Same material, same trailing 24, only the type changes from the line above.
     */
    public static final DeferredItem<ArmorItem> JAMBIERES_PHENIX_NUEES = Armures.piece("hole_jambieres_phenix_nuees", M_PHENIX_NUEES, ArmorItem.Type.LEGGINGS, 24);
    public static final DeferredItem<ArmorItem> BOTTES_PHENIX_NUEES = Armures.piece("hole_bottes_phenix_nuees", M_PHENIX_NUEES, ArmorItem.Type.BOOTS, 24);

    // --- RAIE ETOILEE ---
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_RAIE_ETOILEE = Armures.materiau(
            "hole_raie_etoilee", 3, 6, 8, 3, 16, 2.5f, 0.0f, PEAU_ETOILEE);
    /**
     * M_RAIE_ETOILEE shares its first four integers with M_PHENIX_NUEES and the same trailing 24
     * per piece; the materials differ in the later arguments.
     */
    public static final DeferredItem<ArmorItem> CASQUE_RAIE_ETOILEE = Armures.piece("hole_casque_raie_etoilee", M_RAIE_ETOILEE, ArmorItem.Type.HELMET, 24);
    public static final DeferredItem<ArmorItem> PLASTRON_RAIE_ETOILEE = Armures.piece("hole_plastron_raie_etoilee", M_RAIE_ETOILEE, ArmorItem.Type.CHESTPLATE, 24);
    public static final DeferredItem<ArmorItem> JAMBIERES_RAIE_ETOILEE = Armures.piece("hole_jambieres_raie_etoilee", M_RAIE_ETOILEE, ArmorItem.Type.LEGGINGS, 24);
    public static final DeferredItem<ArmorItem> BOTTES_RAIE_ETOILEE = Armures.piece("hole_bottes_raie_etoilee", M_RAIE_ETOILEE, ArmorItem.Type.BOOTS, 24);

    // --- HIBOUCHAT ---
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_HIBOUCHAT = Armures.materiau(
            "hole_hibouchat", 3, 6, 7, 3, 18, 2.0f, 0.0f, FOURRURE_HIBOUCHAT);
    /**
     * M_HIBOUCHAT pieces pass 22; its material is built from FOURRURE_HIBOUCHAT declared near the
     * top.
     */
    public static final DeferredItem<ArmorItem> CASQUE_HIBOUCHAT = Armures.piece("hole_casque_hibouchat", M_HIBOUCHAT, ArmorItem.Type.HELMET, 22);
    public static final DeferredItem<ArmorItem> PLASTRON_HIBOUCHAT = Armures.piece("hole_plastron_hibouchat", M_HIBOUCHAT, ArmorItem.Type.CHESTPLATE, 22);
    public static final DeferredItem<ArmorItem> JAMBIERES_HIBOUCHAT = Armures.piece("hole_jambieres_hibouchat", M_HIBOUCHAT, ArmorItem.Type.LEGGINGS, 22);
    public static final DeferredItem<ArmorItem> BOTTES_HIBOUCHAT = Armures.piece("hole_bottes_hibouchat", M_HIBOUCHAT, ArmorItem.Type.BOOTS, 22);

    // --- COURSAILE (legere) ---
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_COURSAILE = Armures.materiau(
            "hole_coursaile", 2, 5, 7, 2, 20, 1.5f, 0.0f, PLUME_COURSAILE);
    /**
     * M_COURSAILE pieces pass 20; the material is built from PLUME_COURSAILE.
     */
    public static final DeferredItem<ArmorItem> CASQUE_COURSAILE = Armures.piece("hole_casque_coursaile", M_COURSAILE, ArmorItem.Type.HELMET, 20);
    public static final DeferredItem<ArmorItem> PLASTRON_COURSAILE = Armures.piece("hole_plastron_coursaile", M_COURSAILE, ArmorItem.Type.CHESTPLATE, 20);
    public static final DeferredItem<ArmorItem> JAMBIERES_COURSAILE = Armures.piece("hole_jambieres_coursaile", M_COURSAILE, ArmorItem.Type.LEGGINGS, 20);
    public static final DeferredItem<ArmorItem> BOTTES_COURSAILE = Armures.piece("hole_bottes_coursaile", M_COURSAILE, ArmorItem.Type.BOOTS, 20);

    // --- LAPINUAGE ---
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_LAPINUAGE = Armures.materiau(
            "hole_lapinuage", 2, 5, 6, 2, 22, 1.0f, 0.0f, DUVET_NUAGE);
    /**
     * M_LAPINUAGE pieces pass 18, the lowest trailing value of any set, with DUVET_NUAGE as their
     * material item.
     */
    public static final DeferredItem<ArmorItem> CASQUE_LAPINUAGE = Armures.piece("hole_casque_lapinuage", M_LAPINUAGE, ArmorItem.Type.HELMET, 18);
    public static final DeferredItem<ArmorItem> PLASTRON_LAPINUAGE = Armures.piece("hole_plastron_lapinuage", M_LAPINUAGE, ArmorItem.Type.CHESTPLATE, 18);
    public static final DeferredItem<ArmorItem> JAMBIERES_LAPINUAGE = Armures.piece("hole_jambieres_lapinuage", M_LAPINUAGE, ArmorItem.Type.LEGGINGS, 18);
    /**
     * Last registration in the class; any new field added after this still registers, because the
     * whole static initialiser runs once charger() forces the class to load.
     */
    public static final DeferredItem<ArmorItem> BOTTES_LAPINUAGE = Armures.piece("hole_bottes_lapinuage", M_LAPINUAGE, ArmorItem.Type.BOOTS, 18);

    /** Force le chargement de la classe, et donc l'enregistrement de ses objets. */
    public static void charger() {
    }
}

/*
 * Registers the stratum‑13 fauna content as deferred entries: twelve entity types, their spawn
 * eggs, raw and cooked foods, drop items, armour materials and pieces, a lightning‑rod block with
 * its item, and a point‑of‑interest type for that block. Static initialisation queues most entries
 * on the ENTITES, OBJETS and BLOCS registers shared through FentetiaHole. POI is a separate
 * register that binds only after init attaches it to a bus, and calling init also forces this
 * class to load. Fields that feed later fields (material drops into armour materials, materials
 * into pieces, entity holders into eggs) are declared above their users. pieu looks up the nearest
 * block through the POI index and falls back to a bounded block scan, and attributs supplies
 * default attributes for eleven of the mob types.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Faune de la Strate 13 : entités, objets, nourritures et armures associées.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS13 {

    /**
     * Private constructor: the class only holds static registrations and helper methods and is
     * never instantiated.
     */
    private FauneS13() {}

    // ======================================================
    // 1. FULGURO-FAUCHEUX
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<FulguroFaucheux>> FAUCHEUX =
            FentetiaHole.ENTITES.register("hole_fulguro_faucheux", () -> EntityType.Builder
                    .of(FulguroFaucheux::new, MobCategory.MONSTER)
                    .sized(1.2F, 4.6F)
                    .eyeHeight(4.1F)
                    .clientTrackingRange(10)
                    .build("hole_fulguro_faucheux"));

    /**
     * Receives the FAUCHEUX holder itself rather than its value, so the egg resolves the entity
     * type when it is used and not when the item is constructed. The two hex ints are the egg's
     * base and spot colours. Every spawn egg below follows the same pattern.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_FAUCHEUX = FentetiaHole.OBJETS.register(
            "hole_fulguro_faucheux_spawn_egg",
            () -> new DeferredSpawnEggItem(FAUCHEUX, 0x24202E, 0x9A5CF0, new Item.Properties()));

    /**
     * Plain material drop: a bare Item with default properties (stacks of 64, no food, no rarity).
     * Later fields built the same way behave identically.
     */
    public static final DeferredItem<Item> TIGE = FentetiaHole.OBJETS.register(
            "hole_tige_chitine_conductrice", () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> GLANDE = FentetiaHole.OBJETS.register(
            "hole_glande_statique", () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> PATTE = FentetiaHole.OBJETS.register(
            "hole_patte_faucheux", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2F)
                            .effect(() -> new MobEffectInstance(MobEffects.CONFUSION, 160, 0), 0.4F)
                            .build())));

    public static final DeferredItem<Item> PATTE_GRILLEE = FentetiaHole.OBJETS.register(
            "hole_patte_faucheux_grillee", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.7F)
                            .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0), 1.0F)
                            .build())));

    // ======================================================
    // 2. FLÈCHE ÉLECTRIQUE
    // ======================================================

    public static final DeferredItem<FlecheElectrique.Objet> FLECHE = FentetiaHole.OBJETS.register(
            "hole_fleche_electrique", () -> new FlecheElectrique.Objet(new Item.Properties()));

    /**
     * Projectile type: a 0.5‑block cube hitbox, tracked by clients within 4 chunks and re‑synced
     * every 20 ticks. The explicit <FlecheElectrique> type argument fixes the builder's generic
     * type for the constructor reference.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FlecheElectrique>> FLECHE_ENTITE =
            FentetiaHole.ENTITES.register("hole_fleche_electrique", () -> EntityType.Builder
                    .<FlecheElectrique>of(FlecheElectrique::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).eyeHeight(0.13F)
                    .clientTrackingRange(4).updateInterval(20)
                    .build("hole_fleche_electrique"));

    // ======================================================
    // 3. CERF BLANC
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<CerfBlanc>> CERF =
            FentetiaHole.ENTITES.register("hole_cerf_blanc", () -> EntityType.Builder
                    .of(CerfBlanc::new, MobCategory.CREATURE)
                    .sized(0.9F, 1.9F)
                    .eyeHeight(1.75F)
                    .clientTrackingRange(10)
                    .build("hole_cerf_blanc"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CERF = FentetiaHole.OBJETS.register(
            "hole_cerf_blanc_spawn_egg",
            () -> new DeferredSpawnEggItem(CERF, 0xF2F4FF, 0x8A6CFF, new Item.Properties()));

    /**
     * PELAGE is the last argument of M_CERF below. A field initializer can only name fields
     * declared above it, so this one must stay before the material.
     */
    public static final DeferredItem<Item> PELAGE = FentetiaHole.OBJETS.register(
            "hole_pelage_cerf_blanc", () -> new Item(new Item.Properties()));

    /**
     * UNCOMMON rarity only changes the colour of the item name. Behaviour is that of a plain item.
     */
    public static final DeferredItem<Item> RAMURE = FentetiaHole.OBJETS.register(
            "hole_ramure_cerf_blanc",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * Setting the glint override to true forces the enchantment shimmer onto every stack, even
     * without enchantments. VEINE and COEUR_PLASMA use the same component.
     */
    public static final DeferredItem<Item> ECLAT = FentetiaHole.OBJETS.register(
            "hole_eclat_foudre_captive",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));

    /**
     * Raw venison gives 3 hunger and 3 × 0.3 × 2 = 1.8 saturation, with no effect.
     */
    public static final DeferredItem<Item> VENAISON = FentetiaHole.OBJETS.register(
            "hole_venaison_cerf_blanc", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build())));

    public static final DeferredItem<Item> VENAISON_GRILLEE = FentetiaHole.OBJETS.register(
            "hole_venaison_cerf_blanc_grillee", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F)
                            .effect(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 600, 0), 1.0F)
                            .build())));

    /**
     * BatonFoudroyant is its own Item subclass, so whatever it does on use lives in that class.
     * Only default properties are set here.
     */
    public static final DeferredItem<BatonFoudroyant> BATON = FentetiaHole.OBJETS.register(
            "hole_baton_foudroyant", () -> new BatonFoudroyant(new Item.Properties()));

    /**
     * Armour material for the stag set, built by Armures.materiau from the numeric arguments and
     * the PELAGE holder. MANTELET reads this holder, so it must be declared first.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_CERF =
            Armures.materiau("hole_cerf_blanc", 1, 3, 5, 1, 18, 0.5F, PELAGE);

    /**
     * The only piece made from M_CERF is a chestplate, built by Armures.piece from the material
     * holder above.
     */
    public static final DeferredItem<ArmorItem> MANTELET =
            Armures.piece("hole_mantelet_cerf_blanc", M_CERF, ArmorItem.Type.CHESTPLATE, 20);

    // ======================================================
    // 4. ÉCLAIRVOL
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Eclairvol>> ECLAIRVOL =
            FentetiaHole.ENTITES.register("hole_eclairvol", () -> EntityType.Builder
                    .of(Eclairvol::new, MobCategory.MONSTER)
                    .sized(0.8F, 0.95F)
                    .eyeHeight(0.8F)
                    .clientTrackingRange(10)
                    .build("hole_eclairvol"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_ECLAIRVOL = FentetiaHole.OBJETS.register(
            "hole_eclairvol_spawn_egg",
            () -> new DeferredSpawnEggItem(ECLAIRVOL, 0xE8B23A, 0x7FE8FF, new Item.Properties()));

    /**
     * PEAU_DOREE is the last argument of M_ECLAIRVOL and is therefore declared above it.
     */
    public static final DeferredItem<Item> PEAU_DOREE = FentetiaHole.OBJETS.register(
            "hole_peau_doree_eclairvol", () -> new Item(new Item.Properties()));

    /**
     * Same pattern as ECLAT: uncommon name colour plus a forced enchantment glint.
     */
    public static final DeferredItem<Item> VEINE = FentetiaHole.OBJETS.register(
            "hole_veine_plasma",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));

    public static final DeferredItem<Item> BEC = FentetiaHole.OBJETS.register(
            "hole_bec_eclairvol",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * Raw flesh gives 3 hunger and 1.8 saturation (3 × 0.3 × 2), with no effect.
     */
    public static final DeferredItem<Item> CHAIR_ECLAIRVOL = FentetiaHole.OBJETS.register(
            "hole_chair_eclairvol", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build())));

    public static final DeferredItem<Item> CHAIR_ECLAIRVOL_GRILLEE = FentetiaHole.OBJETS.register(
            "hole_chair_eclairvol_grillee", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.7F)
                            .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0), 1.0F)
                            .build())));

    /**
     * Material shared by the two pieces below. Its third‑from‑last to last arguments differ from
     * M_CERF only in the count passed before the float.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_ECLAIRVOL =
            Armures.materiau("hole_eclairvol", 2, 4, 5, 2, 16, 0.5F, PEAU_DOREE);

    /**
     * Helmet and the boots below both come from M_ECLAIRVOL, and both pass 18 to Armures.piece.
     */
    public static final DeferredItem<ArmorItem> VISIERE =
            Armures.piece("hole_visiere_plasma", M_ECLAIRVOL, ArmorItem.Type.HELMET, 18);

    public static final DeferredItem<ArmorItem> BOTTES =
            Armures.piece("hole_bottes_bond", M_ECLAIRVOL, ArmorItem.Type.BOOTS, 18);

    // ======================================================
    // 5. BOURRASQUIN
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Bourrasquin>> BOURRASQUIN =
            FentetiaHole.ENTITES.register("hole_bourrasquin", () -> EntityType.Builder
                    .of(Bourrasquin::new, MobCategory.CREATURE)
                    .sized(0.85F, 1.05F)
                    .eyeHeight(0.9F)
                    .clientTrackingRange(10)
                    .build("hole_bourrasquin"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BOURRASQUIN = FentetiaHole.OBJETS.register(
            "hole_bourrasquin_spawn_egg",
            () -> new DeferredSpawnEggItem(BOURRASQUIN, 0x3B4049, 0x8C7CFF, new Item.Properties()));

    /**
     * LAINE is the last argument of M_BOURRASQUIN, so it must stay above that field.
     */
    public static final DeferredItem<Item> LAINE = FentetiaHole.OBJETS.register(
            "hole_laine_ozone", () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> CORNE = FentetiaHole.OBJETS.register(
            "hole_corne_ambree",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * Raw cutlet gives 2 hunger and 2 × 0.3 × 2 = 1.2 saturation.
     */
    public static final DeferredItem<Item> COTELETTE = FentetiaHole.OBJETS.register(
            "hole_cotelette_bourrasquin", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3F).build())));

    public static final DeferredItem<Item> COTELETTE_GRILLEE = FentetiaHole.OBJETS.register(
            "hole_cotelette_bourrasquin_grillee", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.8F)
                            .effect(() -> new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0), 1.0F)
                            .build())));

    /**
     * An Isolation.Objet whose stack size is capped at 16 instead of the default 64.
     */
    public static final DeferredItem<Isolation.Objet> DOUBLURE = FentetiaHole.OBJETS.register(
            "hole_doublure_ozone",
            () -> new Isolation.Objet(new Item.Properties().stacksTo(16)));

    /**
     * This material passes 0.0F where the stag and Éclairvol materials pass 0.5F. Its only piece
     * is the boots below.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_BOURRASQUIN =
            Armures.materiau("hole_bourrasquin", 2, 3, 4, 1, 17, 0.0F, LAINE);

    public static final DeferredItem<ArmorItem> BOTTES_REPULSION =
            Armures.piece("hole_bottes_repulsion", M_BOURRASQUIN, ArmorItem.Type.BOOTS, 16);

    // ======================================================
    // 6. NIMBODRAC
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Nimbodrac>> NIMBODRAC =
            FentetiaHole.ENTITES.register("hole_nimbodrac", () -> EntityType.Builder
                    .of(Nimbodrac::new, MobCategory.MONSTER)
                    .sized(0.9F, 0.7F)
                    .eyeHeight(0.45F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("hole_nimbodrac"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_NIMBODRAC = FentetiaHole.OBJETS.register(
            "hole_nimbodrac_spawn_egg",
            () -> new DeferredSpawnEggItem(NIMBODRAC, 0x1E1C24, 0xA46BFF, new Item.Properties()));

    /**
     * Plain drop. The other Nimbodrac items below are custom classes nested in VoileNuee.
     */
    public static final DeferredItem<Item> VOLUTE = FentetiaHole.OBJETS.register(
            "hole_volute_nuee", () -> new Item(new Item.Properties()));

    /**
     * RARE rarity colours the name, and the glint override forces the shimmer. The item behaviour
     * comes from VoileNuee.Coeur.
     */
    public static final DeferredItem<VoileNuee.Coeur> COEUR_PLASMA = FentetiaHole.OBJETS.register(
            "hole_coeur_plasma",
            () -> new VoileNuee.Coeur(new Item.Properties().rarity(Rarity.RARE)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));

    /**
     * The vial and the screen below are both capped at 16 per stack.
     */
    public static final DeferredItem<VoileNuee.Fiole> FIOLE_NUEE = FentetiaHole.OBJETS.register(
            "hole_fiole_nuee",
            () -> new VoileNuee.Fiole(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<VoileNuee.EcranObjet> ECRAN_NUEE = FentetiaHole.OBJETS.register(
            "hole_ecran_nuee",
            () -> new VoileNuee.EcranObjet(new Item.Properties().stacksTo(16)));

    // ======================================================
    // 7. PARATONNELLE
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Paratonnelle>> PARATONNELLE =
            FentetiaHole.ENTITES.register("hole_paratonnelle", () -> EntityType.Builder
                    .of(Paratonnelle::new, MobCategory.CREATURE)
                    .sized(1.0F, 1.0F)
                    .eyeHeight(0.55F)
                    .clientTrackingRange(10)
                    .build("hole_paratonnelle"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PARATONNELLE = FentetiaHole.OBJETS.register(
            "hole_paratonnelle_spawn_egg",
            () -> new DeferredSpawnEggItem(PARATONNELLE, 0x8E8C96, 0x9B5CFF, new Item.Properties()));

    /**
     * Info items take a string key as their first constructor argument. That key is the registry
     * name without the hole_ prefix.
     */
    public static final DeferredItem<CasqueParatonnerre.Info> ECLAT_COQUILLE = FentetiaHole.OBJETS.register(
            "hole_eclat_coquille",
            () -> new CasqueParatonnerre.Info("eclat_coquille", new Item.Properties()));

    public static final DeferredItem<CasqueParatonnerre.Info> SPIRE = FentetiaHole.OBJETS.register(
            "hole_spire_paratonnerre",
            () -> new CasqueParatonnerre.Info("spire_paratonnerre",
                    new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * Raw flesh gives 2 hunger and 0.8 saturation.
     */
    public static final DeferredItem<Item> CHAIR_PARATONNELLE = FentetiaHole.OBJETS.register(
            "hole_chair_paratonnelle", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2F).build())));

    public static final DeferredItem<Item> CHAIR_PARATONNELLE_GRILLEE = FentetiaHole.OBJETS.register(
            "hole_chair_paratonnelle_grillee", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.7F)
                            .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0), 1.0F)
                            .build())));

    /**
     * Uses the Armures.materiau overload that takes one more float than the other materials (2.0F
     * and 0.1F). Its last argument is the ECLAT_COQUILLE item, which is why that item is declared
     * above.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_PARATONNELLE =
            Armures.materiau("hole_paratonnelle", 2, 5, 6, 3, 16, 2.0F, 0.1F, ECLAT_COQUILLE);

    /**
     * Registered directly with OBJETS rather than through Armures.piece, so durability is set
     * here. HELMET.getDurability(26) multiplies the vanilla helmet base of 11 by 26, giving 286
     * uses. The material is handed over as its holder.
     */
    public static final DeferredItem<CasqueParatonnerre.Objet> CASQUE_PARATONNERRE =
            FentetiaHole.OBJETS.register("hole_casque_paratonnerre",
                    () -> new CasqueParatonnerre.Objet(M_PARATONNELLE,
                            new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(26))));

    // ======================================================
    // 8. GOUTTELIN
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Gouttelin>> GOUTTELIN =
            FentetiaHole.ENTITES.register("hole_gouttelin", () -> EntityType.Builder
                    .of(Gouttelin::new, MobCategory.CREATURE)
                    .sized(0.8F, 0.9F)
                    .eyeHeight(0.4F)
                    .clientTrackingRange(10)
                    .build("hole_gouttelin"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_GOUTTELIN = FentetiaHole.OBJETS.register(
            "hole_gouttelin_spawn_egg",
            () -> new DeferredSpawnEggItem(GOUTTELIN, 0x3A3848, 0x9C8CFF, new Item.Properties()));

    /**
     * Plain drop. The pearl and gourd below are custom Item subclasses with default properties.
     */
    public static final DeferredItem<Item> PEAU_GOUTTELIN = FentetiaHole.OBJETS.register(
            "hole_peau_gouttelin", () -> new Item(new Item.Properties()));

    public static final DeferredItem<PerleOrage> PERLE_ORAGE = FentetiaHole.OBJETS.register(
            "hole_perle_orage", () -> new PerleOrage(new Item.Properties()));

    public static final DeferredItem<GourdePluie> GOURDE_PLUIE = FentetiaHole.OBJETS.register(
            "hole_gourde_pluie", () -> new GourdePluie(new Item.Properties()));

    /**
     * Raw flesh gives 2 hunger and 1.2 saturation.
     */
    public static final DeferredItem<Item> CHAIR_GOUTTELIN = FentetiaHole.OBJETS.register(
            "hole_chair_gouttelin", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3F).build())));

    public static final DeferredItem<Item> CHAIR_GOUTTELIN_GRILLEE = FentetiaHole.OBJETS.register(
            "hole_chair_gouttelin_grillee", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F)
                            .effect(() -> new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 400, 0), 1.0F)
                            .build())));

    // ======================================================
    // 9. BRUMIVORE
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Brumivore>> BRUMIVORE =
            FentetiaHole.ENTITES.register("hole_brumivore", () -> EntityType.Builder
                    .of(Brumivore::new, MobCategory.CREATURE)
                    .sized(0.7F, 0.55F)
                    .eyeHeight(0.35F)
                    .clientTrackingRange(10)
                    .build("hole_brumivore"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BRUMIVORE = FentetiaHole.OBJETS.register(
            "hole_brumivore_spawn_egg",
            () -> new DeferredSpawnEggItem(BRUMIVORE, 0xECE8F4, 0x9466E0, new Item.Properties()));

    /**
     * Plain drop. The three fields after it are custom Item subclasses whose behaviour lives in
     * their own classes.
     */
    public static final DeferredItem<Item> ECAILLE_BRUMIVORE = FentetiaHole.OBJETS.register(
            "hole_ecaille_brumivore", () -> new Item(new Item.Properties()));

    public static final DeferredItem<OcelleBrume> OCELLE_BRUME = FentetiaHole.OBJETS.register(
            "hole_ocelle_brume", () -> new OcelleBrume(new Item.Properties()));

    public static final DeferredItem<FioleBrume> FIOLE_BRUME = FentetiaHole.OBJETS.register(
            "hole_fiole_brume", () -> new FioleBrume(new Item.Properties()));

    public static final DeferredItem<SachetEcailles> SACHET_ECAILLES = FentetiaHole.OBJETS.register(
            "hole_sachet_ecailles", () -> new SachetEcailles(new Item.Properties()));

    /**
     * The smallest food in this class: 1 hunger and 1 × 0.2 × 2 = 0.4 saturation.
     */
    public static final DeferredItem<Item> ABDOMEN_BRUMIVORE = FentetiaHole.OBJETS.register(
            "hole_abdomen_brumivore", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.2F).build())));

    public static final DeferredItem<Item> ABDOMEN_BRUMIVORE_GRILLE = FentetiaHole.OBJETS.register(
            "hole_abdomen_brumivore_grille", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.5F)
                            .effect(() -> new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0), 1.0F)
                            .build())));

    // ======================================================
    // 10. GRONDECROC
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Grondecroc>> GRONDECROC =
            FentetiaHole.ENTITES.register("hole_grondecroc", () -> EntityType.Builder
                    .of(Grondecroc::new, MobCategory.MONSTER)
                    .sized(1.6F, 1.75F)
                    .eyeHeight(1.4F)
                    .clientTrackingRange(10)
                    .build("hole_grondecroc"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_GRONDECROC = FentetiaHole.OBJETS.register(
            "hole_grondecroc_spawn_egg",
            () -> new DeferredSpawnEggItem(GRONDECROC, 0x1C1A22, 0xA060FF, new Item.Properties()));

    /**
     * Plain drop. CROC_FULGURANT below is a custom class.
     */
    public static final DeferredItem<Item> PLAQUE_FULGURITE = FentetiaHole.OBJETS.register(
            "hole_plaque_fulgurite", () -> new Item(new Item.Properties()));

    public static final DeferredItem<CrocFulgurant> CROC_FULGURANT = FentetiaHole.OBJETS.register(
            "hole_croc_fulgurant", () -> new CrocFulgurant(new Item.Properties()));

    /**
     * Raw hock gives 4 hunger and 2.4 saturation.
     */
    public static final DeferredItem<Item> JARRET_GRONDECROC = FentetiaHole.OBJETS.register(
            "hole_jarret_grondecroc", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3F).build())));

    public static final DeferredItem<Item> JARRET_GRONDECROC_GRILLE = FentetiaHole.OBJETS.register(
            "hole_jarret_grondecroc_grille", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(9).saturationModifier(0.8F)
                            .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0), 1.0F)
                            .build())));

    // ======================================================
    // 11. FULGUROPHIDE
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Fulgurophide>> FULGUROPHIDE =
            FentetiaHole.ENTITES.register("hole_fulgurophide", () -> EntityType.Builder
                    .of(Fulgurophide::new, MobCategory.MONSTER)
                    .sized(0.9F, 0.7F)
                    .eyeHeight(0.4F)
                    .clientTrackingRange(10)
                    .build("hole_fulgurophide"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_FULGUROPHIDE = FentetiaHole.OBJETS.register(
            "hole_fulgurophide_spawn_egg",
            () -> new DeferredSpawnEggItem(FULGUROPHIDE, 0x2A2050, 0x7FB8FF, new Item.Properties()));

    /**
     * Plain drop. GLANDE_FULGURANTE below carries its own behaviour.
     */
    public static final DeferredItem<Item> VERTEBRE_FULGUROPHIDE = FentetiaHole.OBJETS.register(
            "hole_vertebre_fulgurophide", () -> new Item(new Item.Properties()));

    public static final DeferredItem<GlandeFulgurante> GLANDE_FULGURANTE = FentetiaHole.OBJETS.register(
            "hole_glande_fulgurante", () -> new GlandeFulgurante(new Item.Properties()));

    /**
     * Raw fillet gives 3 hunger and 1.8 saturation.
     */
    public static final DeferredItem<Item> FILET_FULGUROPHIDE = FentetiaHole.OBJETS.register(
            "hole_filet_fulgurophide", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build())));

    public static final DeferredItem<Item> FILET_FULGUROPHIDE_GRILLE = FentetiaHole.OBJETS.register(
            "hole_filet_fulgurophide_grille", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.7F)
                            .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 300, 0), 1.0F)
                            .build())));

    // ======================================================
    // 12. ESSAIM-DE-ROUILLE
    // ======================================================

    public static final DeferredHolder<EntityType<?>, EntityType<EssaimRouille>> ESSAIM_ROUILLE =
            FentetiaHole.ENTITES.register("hole_essaim_rouille", () -> EntityType.Builder
                    .of(EssaimRouille::new, MobCategory.MONSTER)
                    .sized(1.2F, 1.0F)
                    .eyeHeight(0.5F)
                    .clientTrackingRange(8)
                    .build("hole_essaim_rouille"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_ESSAIM_ROUILLE = FentetiaHole.OBJETS.register(
            "hole_essaim_rouille_spawn_egg",
            () -> new DeferredSpawnEggItem(ESSAIM_ROUILLE, 0x8A4A1E, 0xB070FF, new Item.Properties()));

    /**
     * Plain drop.
     */
    public static final DeferredItem<Item> POUSSIERE_ROUILLE = FentetiaHole.OBJETS.register(
            "hole_poussiere_rouille", () -> new Item(new Item.Properties()));

    /**
     * Capped at 16 per stack, with the RARE name colour.
     */
    public static final DeferredItem<ReineRouille> REINE_ROUILLE = FentetiaHole.OBJETS.register(
            "hole_reine_rouille",
            () -> new ReineRouille(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    /**
     * durability(32) makes the file damageable with 32 uses. It also limits the stack size to one,
     * since damageable items do not stack.
     */
    public static final DeferredItem<LimeRouille> LIME_ROUILLE = FentetiaHole.OBJETS.register(
            "hole_lime_rouille", () -> new LimeRouille(new Item.Properties().durability(32)));

    /**
     * Raw mites give 2 hunger and 2 × 0.1 × 2 = 0.4 saturation.
     */
    public static final DeferredItem<Item> GRAPPE_ACARIENS = FentetiaHole.OBJETS.register(
            "hole_grappe_acariens", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build())));

    /** Acariens grillés : donnent de la hâte. */
    public static final DeferredItem<Item> ACARIENS_GRILLES = FentetiaHole.OBJETS.register(
            "hole_acariens_grilles", () -> new Item(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F)
                            .effect(() -> new MobEffectInstance(MobEffects.DIG_SPEED, 200, 0), 1.0F)
                            .build())));

    // ======================================================
    // LE PIEU PARATONNERRE
    // ======================================================

    public static final net.neoforged.neoforge.registries.DeferredBlock<PieuParatonnerre> PIEU =
            FentetiaHole.BLOCS.registerBlock("hole_pieu_paratonnerre", PieuParatonnerre::new,
                    net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                            .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BLACK)
                            .strength(2.0F, 6.0F)
                            .sound(net.minecraft.world.level.block.SoundType.METAL)
                            .noOcclusion()
                            .requiresCorrectToolForDrops());
    /**
     * registerSimpleBlockItem creates a plain BlockItem under the block's own name, so placing
     * this item places PIEU.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem> O_PIEU =
            FentetiaHole.OBJETS.registerSimpleBlockItem(PIEU);

    /**
     * This register is kept apart from those of FentetiaHole and only fills once init attaches it to
     * the mod bus.
     */
    public static final net.neoforged.neoforge.registries.DeferredRegister<
            net.minecraft.world.entity.ai.village.poi.PoiType> POI =
            net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.minecraft.core.registries.Registries.POINT_OF_INTEREST_TYPE, "fentetia_hole");
    /**
     * The set holds every block state of PIEU, so each state counts as this POI. The 0 is the
     * ticket count, meaning no entity can claim the point, and 1 is the valid range. PIEU.get()
     * runs only inside the supplier, when POI types are registered, so the block must already be
     * registered by then.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.entity.ai.village.poi.PoiType,
            net.minecraft.world.entity.ai.village.poi.PoiType> POI_PIEU =
            POI.register("hole_pieu_paratonnerre", () -> new net.minecraft.world.entity.ai.village.poi.PoiType(
                    com.google.common.collect.ImmutableSet.copyOf(PIEU.get().getStateDefinition().getPossibleStates()), 0, 1));

    /** Enregistre le registre des types de point d'intérêt sur le bus du mod. */
    public static void init(net.neoforged.bus.api.IEventBus bus) {
        // Must be called before the registration events fire. Otherwise POI_PIEU never binds, and
        // poi fails on POI_PIEU.get().
        POI.register(bus);
    }

    /** Le pieu le plus proche — d'abord via les points d'intérêt, puis par un balayage des blocs. */
    public static Optional<BlockPos> pieu(ServerLevel niveau, BlockPos centre, int rayon) {
        // The POI query runs first. The block scan runs only when that query returns empty.
        Optional<BlockPos> encan = poi(niveau, centre, rayon);
        // A result from the scan therefore means the POI index held no matching record within
        // rayon.
        return encan.isPresent() ? encan : balayer(niveau, centre, rayon);
    }

    /**
     * Callers may use this alone when only indexed pieux matter. It needs POI_PIEU to be bound
     * (see init).
     */
    public static Optional<BlockPos> poi(ServerLevel niveau, BlockPos centre, int rayon) {
        // The predicate compares the record's type by reference with POI_PIEU. Occupancy.ANY
        // accepts records whatever their ticket state, which changes nothing here since the type
        // offers 0 tickets. findClosest returns the nearest match by squared distance.
        return niveau.getPoiManager().findClosest(
                holder -> holder.value() == POI_PIEU.get(), centre, rayon,
                net.minecraft.world.entity.ai.village.poi.PoiManager.Occupancy.ANY);
    }

    /**
     * Cherche le pieu le plus proche dans un disque du rayon donné, sur 8 blocs
     * au-dessus et au-dessous, en ignorant les colonnes non chargées.
     */
    public static Optional<BlockPos> balayer(ServerLevel niveau, BlockPos centre, int rayon) {
        // Stays null until a pieu is hit. Optional.ofNullable at the end turns a miss into an
        // empty result.
        BlockPos meilleur = null;
        // Best squared distance so far, seeded with rayon² so only blocks inside the sphere of
        // radius rayon are accepted. For example, with rayon 4 a block 5 above the centre gives 25
        // > 16 and is skipped, so for rayon below 8 the vertical reach is rayon, not 8.
        double distance = (double) rayon * rayon;
        // One mutable position is reused for every probe. That is why a hit must be copied with
        // immutable().
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // A negative rayon leaves the loops empty and returns empty. Rayon 0 tests only the centre
        // block.
        for (int dx = -rayon; dx <= rayon; dx++) {
            for (int dz = -rayon; dz <= rayon; dz++) {
                // Skips columns outside the horizontal disc and columns whose chunk is not loaded.
                // For rayon 2, 13 of the 25 columns pass the disc test, giving at most 13 × 17 =
                // 221 block reads.
                if (dx * dx + dz * dz > rayon * rayon ||
                        !niveau.hasChunkAt(pos.set(centre.getX() + dx, centre.getY(), centre.getZ() + dz))) continue;
                // Each column is probed over 17 heights, 8 below to 8 above the centre, still
                // bounded by the sphere test.
                for (int dy = -8; dy <= 8; dy++) {
                    // Resets all three coordinates, so the height left by the load check has no
                    // effect here.
                    pos.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // Three‑dimensional squared distance from the exact centre block, comparable
                    // with the rayon² seed.
                    double d = pos.distSqr(centre);
                    // The distance test comes first, so the block state is read only for
                    // candidates no farther than the current best. Using <= means an equally
                    // distant later hit replaces an earlier one, so ties go to the last position
                    // in dx, dz, dy order.
                    if (d <= distance && niveau.getBlockState(pos).is(PIEU.get())) {
                        // Tightening the bound makes later probes accept only closer or equally
                        // close positions.
                        distance = d;
                        // Copies the position, since pos is overwritten on the next iteration.
                        meilleur = pos.immutable();
                    }
                }
            }
        }
        // Empty when no pieu lies within the sphere in a loaded column.
        return Optional.ofNullable(meilleur);
    }

    /**
     * Runs on the mod bus named in the class annotation. This event fires after registration, so
     * each holder's get() below returns a bound type.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        // Eleven of the twelve entity types registered above get an entry. FLECHE_ENTITE is the
        // only one left out.
        e.put(FAUCHEUX.get(), FulguroFaucheux.attributs().build());
        e.put(CERF.get(), CerfBlanc.attributs().build());
        e.put(ECLAIRVOL.get(), Eclairvol.attributs().build());
        e.put(BOURRASQUIN.get(), Bourrasquin.attributs().build());
        e.put(NIMBODRAC.get(), Nimbodrac.attributs().build());
        // Registering the same type twice in this event is not expected. Each holder appears
        // exactly once in this list.
        e.put(PARATONNELLE.get(), Paratonnelle.attributs().build());
        e.put(GOUTTELIN.get(), Gouttelin.attributs().build());
        e.put(BRUMIVORE.get(), Brumivore.attributs().build());
        e.put(GRONDECROC.get(), Grondecroc.attributs().build());
        e.put(FULGUROPHIDE.get(), Fulgurophide.attributs().build());
        // Adding a new mob to this class means adding its put here as well, alongside its holder
        // and egg.
        e.put(ESSAIM_ROUILLE.get(), EssaimRouille.attributs().build());
    }
}

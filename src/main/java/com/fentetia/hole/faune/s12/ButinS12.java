/*
 * Registers the loot, food, tools, armour, blocks and consumables for several stratum-12
 * creatures, and wires their effects through static NeoForge event handlers. Registration happens
 * in the static field initializers, so the class must be loaded (via charger) while the deferred
 * registers can still accept entries. The nested item classes (Voile, Pansement, Lancable, Sonde,
 * FioleGel) handle right-click use. The handlers read the two armour materials, several effects
 * and the tuning constants declared here to do four jobs: cut acid damage, speed up swimming,
 * lower visibility under mimicry, and reflect damage while the acid thorns effect is active.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.faune.s10.ButinS10;
import com.fentetia.hole.faune.s9.ButinS9;
import com.fentetia.hole.strate11.EquipementS11;
import com.fentetia.hole.strate12.Acide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Butin, objets et equipements de la faune de la strate 12 (l'Acide).
 */
@EventBusSubscriber(modid = "fentetia")
public final class ButinS12 {
    /**
     * The constructor is private and every member is static, so no instance of this class is ever
     * created.
     */
    private ButinS12() {
    }

    /** Appele pour forcer le chargement de la classe, et donc ses enregistrements. */
    static void charger() {
    }

    // -- LEOPACIDE -------------------------------------------------------------

    /** Reduction des degats d'acide par piece de Leopacide portee. */
    public static final float REDUCTION_PAR_PIECE = 0.20f;
    /** Multiplicateur de vitesse horizontale dans l'acide avec l'armure complete. */
    public static final double NAGE_BONUS = 1.3;
    /** Vitesse horizontale au-dela de laquelle le bonus de nage ne s'applique plus. */
    public static final double NAGE_MAX = 0.42;

    /**
     * Leopacide hide; it is the last argument passed to Armures.materiau for M_LEOPACIDE.
     */
    public static final DeferredItem<Item> PEAU = FentetiaHole.OBJETS.register("hole_peau_leopacide",
            () -> new Item(new Item.Properties()));
    /**
     * Uncommon-rarity fang, with no behaviour of its own.
     */
    public static final DeferredItem<Item> CROC = FentetiaHole.OBJETS.register("hole_croc_leopacide",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Raw meat giving 3 nutrition. It has a 50% chance of Hunger for 300 ticks (15 s) at amplifier
     * 0.
     */
    public static final DeferredItem<Item> CHAIR = FentetiaHole.OBJETS.register("hole_chair_leopacide",
            () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(3).saturationModifier(0.3f)
                    .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 300, 0), 0.5f).build())));

    /** CHAIR CUITE : remede qui retire l'ACIDE RONGE. */
    public static final DeferredItem<Item> CHAIR_CUITE = FentetiaHole.OBJETS.register("hole_chair_leopacide_cuite",
            () -> new ButinS9.Remede(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(7).saturationModifier(0.8f)
                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 100, 0), 1.0f).build()),
                    false, java.util.List.of(EffetsS12.ACIDE_RONGE)));

    /**
     * Dagger on the SUCCINITE tier, built with attribute arguments 1 and -2.0f through
     * SwordItem.createAttributes.
     */
    public static final DeferredItem<SwordItem> DAGUE = FentetiaHole.OBJETS.register("hole_dague_croc_acide",
            () -> new SwordItem(EquipementS11.SUCCINITE, new Item.Properties().rarity(Rarity.UNCOMMON)
                    .attributes(SwordItem.createAttributes(EquipementS11.SUCCINITE, 1, -2.0f))) {
                // Every hit with the dagger adds the acid effect on top of the normal sword
                // behaviour.
                @Override
                public boolean hurtEnemy(ItemStack s, LivingEntity cible, LivingEntity a) {
                    // ACIDE_RONGE lasts 80 ticks (4 s) at amplifier 0 and is attributed to the
                    // attacker a. It is applied before super.hurtEnemy, whose result is returned
                    // unchanged.
                    cible.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 80, 0), a);
                    return super.hurtEnemy(s, cible, a);
                }
            });

    /**
     * The registry key of this material is what pieces(), leopacide() and info() compare against.
     * Any armour built on another material never counts toward the acid reduction or the swim
     * bonus.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_LEOPACIDE = Armures.materiau("hole_leopacide",
            3, 6, 8, 3, 15, 2.5f, 0.10f, PEAU);
    /**
     * Each of the four Leopacide pieces shares M_LEOPACIDE, so each worn piece adds one to
     * pieces().
     */
    public static final DeferredItem<ArmorItem> CASQUE = Armures.piece("hole_casque_leopacide", M_LEOPACIDE,
            ArmorItem.Type.HELMET, 28);
    public static final DeferredItem<ArmorItem> PLASTRON = Armures.piece("hole_plastron_leopacide", M_LEOPACIDE,
            ArmorItem.Type.CHESTPLATE, 28);
    public static final DeferredItem<ArmorItem> JAMBIERES = Armures.piece("hole_jambieres_leopacide", M_LEOPACIDE,
            ArmorItem.Type.LEGGINGS, 28);
    public static final DeferredItem<ArmorItem> BOTTES = Armures.piece("hole_bottes_leopacide", M_LEOPACIDE,
            ArmorItem.Type.BOOTS, 28);

    // -- LOTUS -----------------------------------------------------------------

    /** Reduction des degats d'acide par piece de Lotaceratops portee. */
    public static final float REDUCTION_JADE = 0.10f;
    /** Reduction des degats d'acide sous la garde du lotus. */
    public static final float REDUCTION_LOTUS = 0.50f;
    /** Duree de la garde du lotus, en ticks. */
    public static final int GARDE_DUREE = 3600;

    /**
     * Lotaceratops plate; it is passed to Armures.materiau for M_JADE.
     */
    public static final DeferredItem<Item> PLAQUE = FentetiaHole.OBJETS.register("hole_plaque_lotaceratops",
            () -> new Item(new Item.Properties()));
    /**
     * Uncommon-rarity horn.
     */
    public static final DeferredItem<Item> CORNE = FentetiaHole.OBJETS.register("hole_corne_lotaceratops",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Lotus petal, a plain item.
     */
    public static final DeferredItem<Item> PETALE = FentetiaHole.OBJETS.register("hole_petale_lotus",
            () -> new Item(new Item.Properties()));
    /**
     * Raw Lotaceratops meat: 4 nutrition, 0.3 saturation modifier, no effect.
     */
    public static final DeferredItem<Item> CHAIR_LOTA = FentetiaHole.OBJETS.register("hole_chair_lotaceratops",
            () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(4).saturationModifier(0.3f).build())));
    /**
     * Cooked Lotaceratops meat: 9 nutrition, 0.85 saturation modifier.
     */
    public static final DeferredItem<Item> CHAIR_LOTA_CUITE = FentetiaHole.OBJETS.register(
            "hole_chair_lotaceratops_cuite",
            () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(9).saturationModifier(0.85f).build())));

    /** INFUSION DE LOTUS : donne la garde, retire l'ACIDE RONGE et rend la bouteille. */
    public static final DeferredItem<Item> INFUSION = FentetiaHole.OBJETS.register("hole_infusion_lotus",
            () -> new ButinS9.Remede(new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.2f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(EffetsS12.GARDE_LOTUS, GARDE_DUREE, 0), 1.0f)
                            .build()), true, java.util.List.of(EffetsS12.ACIDE_RONGE)) {
                // Returns an empty glass bottle after drinking, except for players in
                // instant-build mode. If the stack left by super is empty, the bottle replaces it
                // in the hand. Otherwise the bottle goes to the inventory, or is dropped at the
                // player when the inventory refuses it. Example: drinking from a stack of 3 leaves
                // 2 infusions and adds one bottle to the inventory.
                @Override
                public ItemStack finishUsingItem(ItemStack s, Level n, LivingEntity e) {
                    ItemStack r = super.finishUsingItem(s, n, e);
                    if (e instanceof Player p && !p.getAbilities().instabuild) {
                        ItemStack b = new ItemStack(Items.GLASS_BOTTLE);
                        if (r.isEmpty()) {
                            return b;
                        }
                        if (!p.getInventory().add(b)) {
                            p.drop(b, false);
                        }
                    }
                    return r;
                }
            });

    /**
     * Horn sword on the SUCCINITE tier, with attribute arguments 4 and -3.0f, making it slower but
     * heavier than the dagger.
     */
    public static final DeferredItem<SwordItem> EPEE_CORNE = FentetiaHole.OBJETS.register(
            "hole_epee_corne_lotaceratops",
            () -> new SwordItem(EquipementS11.SUCCINITE, new Item.Properties().rarity(Rarity.UNCOMMON)
                    .attributes(SwordItem.createAttributes(EquipementS11.SUCCINITE, 4, -3.0f))) {
                // On each hit, knocks the target back before running the normal sword behaviour.
                @Override
                public boolean hurtEnemy(ItemStack s, LivingEntity cible, LivingEntity a) {
                    // The direction argument is the vector from the target to the attacker, which
                    // vanilla knockback turns into a push away from the attacker, with strength
                    // 1.1.
                    cible.knockback(1.1, a.getX() - cible.getX(), a.getZ() - cible.getZ());
                    return super.hurtEnemy(s, cible, a);
                }
            });

    /**
     * The registry key of this material drives piecesJade(), jade() and the jade tooltip.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_JADE = Armures.materiau("hole_lotaceratops",
            4, 7, 9, 4, 11, 3.5f, 0.2f, PLAQUE);
    /**
     * Each Lotaceratops piece shares M_JADE, so each one worn adds one to piecesJade().
     */
    public static final DeferredItem<ArmorItem> CASQUE_JADE = Armures.piece("hole_casque_lotaceratops", M_JADE,
            ArmorItem.Type.HELMET, 33);
    public static final DeferredItem<ArmorItem> PLASTRON_JADE = Armures.piece("hole_plastron_lotaceratops", M_JADE,
            ArmorItem.Type.CHESTPLATE, 33);
    public static final DeferredItem<ArmorItem> JAMBIERES_JADE = Armures.piece("hole_jambieres_lotaceratops", M_JADE,
            ArmorItem.Type.LEGGINGS, 33);
    public static final DeferredItem<ArmorItem> BOTTES_JADE = Armures.piece("hole_bottes_lotaceratops", M_JADE,
            ArmorItem.Type.BOOTS, 33);

    // -- NENUPIZARD ------------------------------------------------------------

    /** MIMETISME : duree, et facteurs de visibilite (debout, ou tapi / dans l'acide). */
    public static final int MIMETISME_DUREE = 2400;
    /**
     * Visibility factor returned by mimetisme() for an entity under MIMETISME that is neither
     * sneaking nor in acid. It is applied as a multiplier by vu().
     */
    public static final double MIMETISME_VU = 0.5;
    /**
     * Lower factor for an entity under MIMETISME that is sneaking or in the acid fluid, so it is
     * harder to notice.
     */
    public static final double MIMETISME_TAPI = 0.3;

    /**
     * Nenupizard collar, a plain item.
     */
    public static final DeferredItem<Item> COLLERETTE = FentetiaHole.OBJETS.register("hole_collerette_nenupizard",
            () -> new Item(new Item.Properties()));
    /**
     * Uncommon-rarity crest.
     */
    public static final DeferredItem<Item> CRETE = FentetiaHole.OBJETS.register("hole_crete_nenupizard",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Raw thigh: 2 nutrition, with a 30% chance of Hunger for 200 ticks (10 s).
     */
    public static final DeferredItem<Item> CUISSE = FentetiaHole.OBJETS.register("hole_cuisse_nenupizard",
            () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2).saturationModifier(0.3f)
                    .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 200, 0), 0.3f).build())));
    /**
     * Cooked thigh: 6 nutrition, 0.7 saturation modifier.
     */
    public static final DeferredItem<Item> CUISSE_CUITE = FentetiaHole.OBJETS.register(
            "hole_cuisse_nenupizard_cuite",
            () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(6).saturationModifier(0.7f).build())));

    /**
     * Lily-pad-like block that breaks instantly, does not occlude neighbours and is destroyed
     * rather than moved when a piston pushes it.
     */
    public static final DeferredBlock<NenupharAcide> NENUPHAR = FentetiaHole.BLOCS.register("hole_nenuphar_acide",
            () -> new NenupharAcide(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).instabreak()
                    .sound(SoundType.LILY_PAD).noOcclusion().pushReaction(PushReaction.DESTROY)));
    /**
     * NENUPHAR.get() is only called inside the supplier, so it resolves after the block registry
     * has filled. PlaceOnWaterBlockItem places the block on a fluid surface rather than against a
     * face.
     */
    public static final DeferredItem<PlaceOnWaterBlockItem> O_NENUPHAR = FentetiaHole.OBJETS.register(
            "hole_nenuphar_acide",
            () -> new PlaceOnWaterBlockItem(NENUPHAR.get(), new Item.Properties()));

    /** ELIXIR DE MIMETISME : la bouteille est rendue. */
    public static final DeferredItem<Item> ELIXIR = FentetiaHole.OBJETS.register("hole_elixir_mimetisme",
            () -> new ButinS9.Remede(new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(0).saturationModifier(0f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(EffetsS12.MIMETISME, MIMETISME_DUREE, 0), 1.0f)
                            .build()), true, java.util.List.of()) {
                // Same bottle return as the infusion: the bottle replaces an emptied stack, or
                // goes to the inventory, or is dropped. Players in instant-build mode get nothing
                // back.
                @Override
                public ItemStack finishUsingItem(ItemStack s, Level n, LivingEntity e) {
                    ItemStack r = super.finishUsingItem(s, n, e);
                    if (e instanceof Player p && !p.getAbilities().instabuild) {
                        ItemStack b = new ItemStack(Items.GLASS_BOTTLE);
                        if (r.isEmpty()) {
                            return b;
                        }
                        if (!p.getInventory().add(b)) {
                            p.drop(b, false);
                        }
                    }
                    return r;
                }
            });

    /**
     * Herissacide shard, a plain item.
     */
    public static final DeferredItem<Item> ECLAT = FentetiaHole.OBJETS.register("hole_eclat_herissacide",
            () -> new Item(new Item.Properties()));
    /**
     * Uncommon-rarity Herissacide gland.
     */
    public static final DeferredItem<Item> GLANDE = FentetiaHole.OBJETS.register("hole_glande_herissacide",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Duration of EPINES_ACIDES from the serum: 1200 ticks, which is 60 s.
     */
    public static final int SERUM_DUREE = 1200;
    /** Degats de base renvoyes par les epines acides. */
    public static final float SERUM_RENVOI = 2.0f;

    /**
     * The serum grants EPINES_ACIDES for SERUM_DUREE. While it lasts, epines() reflects contact
     * damage.
     */
    public static final DeferredItem<Item> SERUM = FentetiaHole.OBJETS.register("hole_serum_epines",
            () -> new ButinS9.Remede(new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(0).saturationModifier(0f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(EffetsS12.EPINES_ACIDES, SERUM_DUREE, 0), 1.0f)
                            .build()), true, java.util.List.of()) {
                // Bottle return, identical to the other drinkable remedies in this class.
                @Override
                public ItemStack finishUsingItem(ItemStack s, Level n, LivingEntity e) {
                    ItemStack r = super.finishUsingItem(s, n, e);
                    if (e instanceof Player p && !p.getAbilities().instabuild) {
                        ItemStack b = new ItemStack(Items.GLASS_BOTTLE);
                        if (r.isEmpty()) {
                            return b;
                        }
                        if (!p.getInventory().add(b)) {
                            p.drop(b, false);
                        }
                    }
                    return r;
                }
            });

    // -- CRISTAL D'ACIDE -------------------------------------------------------

    public static final DeferredBlock<Block> CRISTAL = FentetiaHole.BLOCS.register("hole_cristal_acide",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(1.5f).sound(SoundType.AMETHYST)
                    .lightLevel(b -> 11)));
    /**
     * Block item for the acid crystal. The block itself always emits light level 11, whatever its
     * state.
     */
    public static final DeferredItem<BlockItem> O_CRISTAL = FentetiaHole.OBJETS.register("hole_cristal_acide",
            () -> new BlockItem(CRISTAL.get(), new Item.Properties()));

    // -- RICANACIDE ------------------------------------------------------------

    /** Duree des pas feutres donnes par l'elixir, en ticks. */
    public static final int ELIXIR_DUREE = 2400;

    /**
     * Ricanacide eardrum, a plain item.
     */
    public static final DeferredItem<Item> TYMPAN = FentetiaHole.OBJETS.register("hole_tympan_ricanacide",
            () -> new Item(new Item.Properties()));
    /**
     * Uncommon-rarity spit gland.
     */
    public static final DeferredItem<Item> GLANDE_CRACHAT = FentetiaHole.OBJETS.register(
            "hole_glande_crachat",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * true makes Lancable throw a LeurreRicanant at speed 1.1.
     */
    public static final DeferredItem<Item> LEURRE = FentetiaHole.OBJETS.register("hole_leurre_ricanant",
            () -> new Lancable(new Item.Properties().stacksTo(16), true));
    /**
     * false makes Lancable throw a CrachatAcide at speed 1.3.
     */
    public static final DeferredItem<Item> FIOLE_CRACHAT = FentetiaHole.OBJETS.register("hole_fiole_crachat",
            () -> new Lancable(new Item.Properties().stacksTo(16), false));
    /** Remede : comme l'elixir, la bouteille est rendue. */
    public static final DeferredItem<Item> ELIXIR_FEUTRE = FentetiaHole.OBJETS.register("hole_elixir_feutre",
            () -> new ButinS9.Remede(new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(0).saturationModifier(0f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(EffetsS12.PAS_FEUTRES, ELIXIR_DUREE, 0), 1.0f)
                            .build()), true, java.util.List.of()) {
                // Bottle return after the PAS_FEUTRES elixir, with the same three cases as the
                // other remedies.
                @Override
                public ItemStack finishUsingItem(ItemStack s, Level n, LivingEntity e) {
                    ItemStack r = super.finishUsingItem(s, n, e);
                    if (e instanceof Player p && !p.getAbilities().instabuild) {
                        ItemStack b = new ItemStack(Items.GLASS_BOTTLE);
                        if (r.isEmpty()) {
                            return b;
                        }
                        if (!p.getInventory().add(b)) {
                            p.drop(b, false);
                        }
                    }
                    return r;
                }
            });

    // -- LUCILOSE --------------------------------------------------------------

    public static final DeferredItem<Item> SOIE = FentetiaHole.OBJETS.registerSimpleItem("hole_soie_lucilose");
    /**
     * Wing powder, registered through registerSimpleItem with default properties.
     */
    public static final DeferredItem<Item> POUDRE_AILES = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_poudre_ailes");

    /** Niveau de lumiere de la lanterne de lucilose. */
    public static final int LANTERNE_LUMIERE = 13;

    // -- PANSEMENT -------------------------------------------------------------

    /** Duree d'utilisation, duree de la regeneration et recharge du pansement, en ticks. */
    public static final int PANSEMENT_DUREE = 20;
    /**
     * Regeneration given by appliquer(): 100 ticks (5 s) at amplifier 0.
     */
    public static final int PANSEMENT_REGEN = 100;
    /**
     * Cooldown put on the bandage after each completed use: 40 ticks (2 s).
     */
    public static final int PANSEMENT_RECHARGE = 40;

    /**
     * Copies every property of the vanilla lantern, then overrides the map colour and sets a fixed
     * light level of LANTERNE_LUMIERE (13).
     */
    public static final DeferredBlock<LanternBlock> LANTERNE = FentetiaHole.BLOCS.register("hole_lanterne_lucilose",
            () -> new LanternBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LANTERN)
                    .mapColor(MapColor.COLOR_LIGHT_GREEN).lightLevel(b -> LANTERNE_LUMIERE)));
    public static final DeferredItem<BlockItem> O_LANTERNE = FentetiaHole.OBJETS.register(
            "hole_lanterne_lucilose", () -> new BlockItem(LANTERNE.get(), new Item.Properties()));

    /**
     * Stacks to 16; each completed use removes one bandage, except in instant-build mode.
     */
    public static final DeferredItem<Item> PANSEMENT = FentetiaHole.OBJETS.register("hole_pansement_soie",
            () -> new Pansement(new Item.Properties().stacksTo(16)));

    // -- VIRECUVIER ------------------------------------------------------------

    public static final DeferredItem<Item> MEMBRANE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_membrane_virecuvier");
    /**
     * Virecuvier hook, a plain simple item.
     */
    public static final DeferredItem<Item> CROCHET = FentetiaHole.OBJETS.registerSimpleItem("hole_crochet_virecuvier");

    /**
     * The sail stacks to 8 and is consumed when it opens.
     */
    public static final DeferredItem<Item> VOILE = FentetiaHole.OBJETS.register("hole_voile_membrane",
            () -> new Voile(new Item.Properties().stacksTo(8)));
    /** Distance de chute minimale pour ouvrir la voile. */
    public static final float VOILE_CHUTE = 3.0f;
    /** Part de la distance de chute conservee a l'ouverture. */
    public static final float VOILE_RESTE = 0.3f;
    /** Vitesse verticale imposee a l'ouverture. */
    public static final double VOILE_FREIN = -0.3;
    /**
     * Cooldown after opening a sail: 80 ticks (4 s). It blocks a second opening during the same
     * fall.
     */
    public static final int VOILE_RECHARGE = 80;

    /** VOILE : freine une chute en cours, consommee a l'ouverture. */
    public static final class Voile extends Item {
        /**
         * Voile adds no state of its own; everything it needs is passed to its static methods.
         */
        public Voile(Item.Properties p) {
            super(p);
        }

        /**
         * Counts as falling only when the player is airborne and not elytra-gliding, in a liquid,
         * on a ladder or creative-flying. Fall distance must be at least 3 and vertical speed
         * strictly below -0.3. Example: fallDistance 5 and y speed -0.6 qualify, while y speed
         * -0.2 does not. Right after ouvrir sets y to exactly -0.3, the strict test fails until
         * the player speeds up again.
         */
        public static boolean enChute(Player p) {
            return !p.onGround() && !p.isFallFlying() && !p.isInLiquid() && !p.onClimbable()
                    && !p.getAbilities().flying
                    && p.fallDistance >= VOILE_CHUTE && p.getDeltaMovement().y < VOILE_FREIN;
        }

        /**
         * Opens the sail if the player is falling and the item is off cooldown, and returns
         * whether it opened. The caller does not need to check the cooldown first.
         */
        public static boolean ouvrir(Player p, ItemStack s) {
            if (enChute(p) && !p.getCooldowns().isOnCooldown(s.getItem())) {
                Vec3 v = p.getDeltaMovement();
                // Keeps 60% of the horizontal speed and replaces the vertical speed with
                // VOILE_FREIN. Example: (0.5, -1.2, 0) becomes (0.3, -0.3, 0).
                p.setDeltaMovement(v.x * 0.6, VOILE_FREIN, v.z * 0.6);
                // Marks the velocity as changed so the server pushes the new motion to the client;
                // without it the client keeps falling at its old speed.
                p.hurtMarked = true;
                // Scales the stored fall distance by VOILE_RESTE, so 10 blocks become 3. This cuts
                // the landing damage, which vanilla computes from fallDistance.
                p.fallDistance *= VOILE_RESTE;
                // The cooldown is set on the item type, so every sail in the inventory is blocked,
                // not just this stack.
                p.getCooldowns().addCooldown(s.getItem(), VOILE_RECHARGE);
                s.consume(1, p);
                // A null player argument makes the sound play for every nearby listener, the user
                // included.
                p.level().playSound(null, p.getX(), p.getY(), p.getZ(), FauneS12.VIRE_VOILE.get(),
                        SoundSource.PLAYERS, 0.9f, 1.0f);
                // Particles are only sent from a server level; on the client this step is skipped.
                if (p.level() instanceof ServerLevel n) {
                    n.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 1.8, p.getZ(), 6, 0.4, 0.1, 0.4, 0.01);
                }
                return true;
            }
            return false;
        }

        /**
         * Runs on both sides. The client predicts success so the hand swing shows, and the server
         * does the real opening.
         */
        @Override
        public InteractionResultHolder<ItemStack> use(Level n, Player p, InteractionHand m) {
            ItemStack s = p.getItemInHand(m);
            // Failing here on both sides means no sail is used on the ground. The action-bar hint
            // is sent from the server only, so it does not show twice.
            if (!enChute(p)) {
                if (!n.isClientSide) {
                    p.displayClientMessage(Component.translatable("message.fentetia_hole.voile.sol"), true);
                }
                return InteractionResultHolder.fail(s);
            }
            // The client stops at the falling check and never calls ouvrir, so the stack and
            // cooldown are changed only on the server.
            if (n.isClientSide) {
                return InteractionResultHolder.success(s);
            }
            // ouvrir can still refuse when the sail is on cooldown, in which case the use fails.
            return ouvrir(p, s) ? InteractionResultHolder.consume(s) : InteractionResultHolder.fail(s);
        }
    }

    /** PANSEMENT : s'utilise sur une courte duree et soigne a la fin. */
    public static final class Pansement extends Item {
        /**
         * Pansement keeps no state; duration, regeneration and cooldown come from the class
         * constants.
         */
        public Pansement(Item.Properties p) {
            super(p);
        }

        /**
         * The bandage must be held for 20 ticks (1 s) before finishUsingItem runs.
         */
        @Override
        public int getUseDuration(ItemStack s, LivingEntity e) {
            return PANSEMENT_DUREE;
        }

        /**
         * No use animation is played while the bandage is held.
         */
        @Override
        public UseAnim getUseAnimation(ItemStack s) {
            return UseAnim.NONE;
        }

        /**
         * Only starts the hold. All the effects happen in finishUsingItem once PANSEMENT_DUREE has
         * elapsed, and releasing early does nothing.
         */
        @Override
        public InteractionResultHolder<ItemStack> use(Level n, Player p, InteractionHand m) {
            p.startUsingItem(m);
            return InteractionResultHolder.consume(p.getItemInHand(m));
        }

        /**
         * Healing runs on the server only. The cooldown, the use statistic and the stack shrink
         * run on both sides so the client view stays in step.
         */
        @Override
        public ItemStack finishUsingItem(ItemStack s, Level n, LivingEntity e) {
            if (!n.isClientSide) {
                appliquer(e);
            }
            if (e instanceof Player p) {
                p.getCooldowns().addCooldown(this, PANSEMENT_RECHARGE);
                p.awardStat(Stats.ITEM_USED.get(this));
                // Players in instant-build mode keep their bandage. Any non-player user always
                // loses one.
                if (!p.getAbilities().instabuild) {
                    s.shrink(1);
                }
            } else {
                s.shrink(1);
            }
            return s;
        }

    }

    /** Retire l'ACIDE RONGE et donne une courte regeneration. */
    public static void appliquer(LivingEntity e) {
        // The acid effect is removed before regeneration is added, so both steps happen even if
        // the entity did not have ACIDE_RONGE.
        e.removeEffect(EffetsS12.ACIDE_RONGE);
        e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, PANSEMENT_REGEN, 0));
        // Played with a null player, so everyone nearby hears the wool sound, pitched up to 1.3.
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                net.minecraft.sounds.SoundEvents.WOOL_PLACE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /** Objet a lancer : leurre ricanant ou crachat d'acide. */
    public static final class Lancable extends Item {
        /**
         * Chooses both the projectile class and its launch speed in use().
         */
        private final boolean leurre;

        public Lancable(Item.Properties p, boolean leurre) {
            super(p);
            this.leurre = leurre;
        }

        /**
         * The throw sound plays on both sides. Its pitch is 0.4 divided by a random value in [0.8,
         * 1.2), so it falls between about 0.33 and 0.5.
         */
        @Override
        public InteractionResultHolder<ItemStack> use(Level n, Player p, InteractionHand m) {
            ItemStack s = p.getItemInHand(m);
            n.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.SNOWBALL_THROW,
                    SoundSource.PLAYERS, 0.5f, 0.4f / (n.getRandom().nextFloat() * 0.4f + 0.8f));
            if (!n.isClientSide) {
                // Only the server creates the projectile. The client just consumes the stack and
                // starts the cooldown.
                ThrowableItemProjectile e = leurre ? new LeurreRicanant(n, p)
                        : new CrachatAcide(n, p);
                // The projectile gets its own single-item copy, so shrinking the held stack does
                // not change what it shows.
                e.setItem(s.copyWithCount(1));
                // Launched along the player's view with zero pitch offset and an inaccuracy of
                // 1.0. The decoy flies slower (1.1) than the acid spit (1.3).
                e.shootFromRotation(p, p.getXRot(), p.getYRot(), 0.0f, leurre ? 1.1f : 1.3f, 1.0f);
                n.addFreshEntity(e);
            }
            // Applies a 10-tick throw cooldown to every stack of this item, on both sides.
            p.getCooldowns().addCooldown(this, 10);
            p.awardStat(Stats.ITEM_USED.get(this));
            s.consume(1, p);
            return InteractionResultHolder.sidedSuccess(s, n.isClientSide());
        }
    }

    // -- CLOCHEBRUME -----------------------------------------------------------

    public static final DeferredItem<Item> GELEE_CLOCHE = FentetiaHole.OBJETS.registerSimpleItem("hole_gelee_clochebrume");
    /**
     * Clochebrume filament, a plain simple item.
     */
    public static final DeferredItem<Item> FILAMENT_CLOCHE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_filament_clochebrume");
    /**
     * The gel vial stacks to 16. Each throw goes through FioleGel.use and costs one vial.
     */
    public static final DeferredItem<Item> FIOLE_GEL = FentetiaHole.OBJETS.register("hole_fiole_gel",
            () -> new FioleGel(new Item.Properties().stacksTo(16)));
    /** Niveau de lumiere de la cloche de brume. */
    public static final int CLOCHE_LUMIERE = 7;
    /**
     * Cooldown between gel throws: 20 ticks (1 s).
     */
    public static final int FIOLE_GEL_RECHARGE = 20;

    /**
     * Starts from the vanilla lantern's properties, then replaces its colour, its sound with
     * amethyst and its light with CLOCHE_LUMIERE (7).
     */
    public static final DeferredBlock<ClocheDeBrume> CLOCHE = FentetiaHole.BLOCS.register("hole_cloche_brume",
            () -> new ClocheDeBrume(BlockBehaviour.Properties.ofFullCopy(Blocks.LANTERN)
                    .mapColor(MapColor.COLOR_CYAN).sound(SoundType.AMETHYST).lightLevel(b -> CLOCHE_LUMIERE)));
    /**
     * Item form of the mist bell, also listed in the tooltip handler.
     */
    public static final DeferredItem<BlockItem> O_CLOCHE = FentetiaHole.OBJETS.register(
            "hole_cloche_brume", () -> new BlockItem(CLOCHE.get(), new Item.Properties()));

    // -- CUIVARGOT -------------------------------------------------------------

    public static final DeferredItem<Item> ECAILLE_CUIV = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_ecaille_cuivargot");
    /**
     * Cuivargot shell, a simple item.
     */
    public static final DeferredItem<Item> COQUILLE_CUIV = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_coquille_cuivargot");
    /**
     * Cuivargot mucus, a simple item.
     */
    public static final DeferredItem<Item> MUCUS_CUIV = FentetiaHole.OBJETS.registerSimpleItem("hole_mucus_cuivargot");

    /** Duree de l'adherence donnee par le baume, en ticks. */
    public static final int BAUME_DUREE = 1800;
    public static final double BAUME_RECUL = 0.4;

    /**
     * Grants ADHERENCE for BAUME_DUREE (1800 ticks, 90 s) and cures nothing, since the list passed
     * is empty.
     */
    public static final DeferredItem<Item> BAUME_ADHERENCE = FentetiaHole.OBJETS.register("hole_baume_adherence",
            () -> new ButinS9.Remede(new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(0).saturationModifier(0f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(EffetsS12.ADHERENCE, BAUME_DUREE, 0), 1.0f)
                            .build()), true, java.util.List.of()) {
                // Bottle return, the same as the other remedies.
                @Override
                public ItemStack finishUsingItem(ItemStack s, Level n, LivingEntity e) {
                    ItemStack r = super.finishUsingItem(s, n, e);
                    if (e instanceof Player p && !p.getAbilities().instabuild) {
                        ItemStack b = new ItemStack(Items.GLASS_BOTTLE);
                        if (r.isEmpty()) {
                            return b;
                        }
                        if (!p.getInventory().add(b)) {
                            p.drop(b, false);
                        }
                    }
                    return r;
                }
            });

    /**
     * Copies calcite, then sets hardness 1.5 and blast resistance 3.0. It drops nothing unless
     * mined with the correct tool.
     */
    public static final DeferredBlock<Block> NACRE = FentetiaHole.BLOCS.register("hole_nacre_cuivree",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE)
                    .mapColor(MapColor.TERRACOTTA_PINK).strength(1.5f, 3.0f).requiresCorrectToolForDrops()));
    /**
     * Block item for the copper nacre, covered by the shared ".info" tooltip.
     */
    public static final DeferredItem<BlockItem> O_NACRE = FentetiaHole.OBJETS.register("hole_nacre_cuivree",
            () -> new BlockItem(NACRE.get(), new Item.Properties()));

    // -- RUBANACIDE ------------------------------------------------------------

    public static final DeferredItem<Item> PEAU_RUBA = FentetiaHole.OBJETS.registerSimpleItem("hole_peau_rubanacide");
    /**
     * Uncommon-rarity Rubanacide ring.
     */
    public static final DeferredItem<Item> ANNEAU_RUBA = FentetiaHole.OBJETS.register("hole_anneau_rubanacide",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Rubanacide teeth, a simple item.
     */
    public static final DeferredItem<Item> DENTS_RUBA = FentetiaHole.OBJETS.registerSimpleItem("hole_dents_rubanacide");
    /**
     * Raw Rubanacide meat: 2 nutrition, with a 30% chance of Hunger for 300 ticks.
     */
    public static final DeferredItem<Item> CHAIR_RUBA = FentetiaHole.OBJETS.register("hole_chair_rubanacide",
            () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2).saturationModifier(0.2f)
                    .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 300, 0), 0.3f).build())));
    /**
     * Grilled Rubanacide meat: 6 nutrition, 0.7 saturation modifier.
     */
    public static final DeferredItem<Item> CHAIR_RUBA_GRILLEE = FentetiaHole.OBJETS.register(
            "hole_chair_rubanacide_grillee",
            () -> new Item(new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(6).saturationModifier(0.7f).build())));

    /** Rayon de detection, recharge (ticks) et nombre d'usages de la sonde. */
    public static final int SONDE_RAYON = 16;
    /**
     * Cooldown after each probe use: 40 ticks (2 s).
     */
    public static final int SONDE_RECHARGE = 40;
    /**
     * Maximum durability of the probe. Each server-side use costs 1, so a new probe gives 64
     * readings.
     */
    public static final int SONDE_USURE = 64;

    /**
     * The durability comes from SONDE_USURE; the stack breaks when hurtAndBreak uses up the last
     * point.
     */
    public static final DeferredItem<Sonde> SONDE = FentetiaHole.OBJETS.register("hole_sonde_annelee",
            () -> new Sonde(new Item.Properties().durability(SONDE_USURE)));

    /** SONDE ANNELEE : signale la creature la plus proche plongee dans l'acide. */
    public static final class Sonde extends Item {
        /**
         * Sonde keeps no state. Detection and message building are static so they can be called
         * with any level and entity.
         */
        public Sonde(Item.Properties p) {
            super(p);
        }

        /** Creatures vivantes dans l'acide a portee, de la plus proche a la plus lointaine. */
        public static List<LivingEntity> detectes(Level n, LivingEntity j) {
            // The box around j is grown by 16 on each side, which makes a cube. The distanceTo
            // test then trims it to a sphere of radius 16. It excludes j itself, dead entities,
            // spectators and anything not inside the acid fluid type.
            List<LivingEntity> l = new ArrayList<>(n.getEntitiesOfClass(LivingEntity.class,
                    j.getBoundingBox().inflate(SONDE_RAYON),
                    v -> v != j && v.isAlive() && !v.isSpectator() && v.isInFluidType(Acide.TYPE.value())
                            && v.distanceTo(j) <= SONDE_RAYON));
            // Sorted by squared distance, which gives the same order as true distance without a
            // square root. Index 0 is therefore the nearest.
            l.sort(Comparator.comparingDouble(v -> v.distanceToSqr(j)));
            return l;
        }

        /** Direction cardinale (8 secteurs) de la cible vue depuis le joueur. */
        public static String cap(LivingEntity j, LivingEntity v) {
            // atan2(dx, -dz) puts north (negative z) at 0°, east at 90°, south at ±180° and west
            // at -90°. Example: dx 5, dz -5 gives 45°.
            double a = Math.toDegrees(Math.atan2(v.getX() - j.getX(), -(v.getZ() - j.getZ())));
            // Sectors run clockwise from north, and each index must match the sector number below.
            // The strings are suffixes of translation keys.
            String[] c = {"n", "ne", "e", "se", "s", "so", "o", "no"};
            // Rounds to the nearest 45° sector, then wraps with floorMod so negative angles land
            // in range. Example: -90° gives -2, which maps to 6 ("o"); both 180° and -180° give 4
            // ("s").
            return c[(int) Math.floorMod(Math.round(a / 45.0), 8L)];
        }

        /**
         * Builds the action-bar message for the nearest detected creature, or a "nothing" message.
         */
        public static Component lire(Level n, LivingEntity j) {
            List<LivingEntity> l = detectes(n, j);
            // No creature in range gives the "rien" message, and the direction and height steps
            // are skipped.
            if (l.isEmpty()) {
                return Component.translatable("message.fentetia_hole.sonde.rien");
            }
            LivingEntity v = l.get(0);
            // Height difference rounded to whole blocks. Math.round(-0.5) is 0, so -0.5 counts as
            // the same level and -1.6 reads as 2 blocks lower.
            int dy = (int) Math.round(v.getY() - j.getY());
            Component h = dy <= -1
                    ? Component.translatable("message.fentetia_hole.sonde.plus_bas", -dy)
                    : dy >= 1
                    ? Component.translatable("message.fentetia_hole.sonde.plus_haut", dy)
                    : Component.translatable("message.fentetia_hole.sonde.meme");
            // The arguments are the total number detected, the rounded distance to the nearest
            // one, its translated direction and the height line.
            return Component.translatable("message.fentetia_hole.sonde.trouve",
                    l.size(), Math.round(v.distanceTo(j)),
                    Component.translatable("message.fentetia_hole.sonde." + cap(j, v)), h);
        }

        /**
         * Only the server reads, shows particles, plays the sound and wears the probe. The
         * cooldown is set on both sides.
         */
        @Override
        public InteractionResultHolder<ItemStack> use(Level n, Player p, InteractionHand m) {
            ItemStack s = p.getItemInHand(m);
            if (!n.isClientSide) {
                p.displayClientMessage(lire(n, p), true);
                List<LivingEntity> l = detectes(n, p);
                // Particles go only to the user (forced to show even at long range) over the
                // nearest creature, so other players see nothing.
                if (!l.isEmpty() && p instanceof ServerPlayer j && n instanceof ServerLevel sn) {
                    LivingEntity v = l.get(0);
                    sn.sendParticles(j, ParticleTypes.GLOW, true, v.getX(), v.getY() + 0.3, v.getZ(),
                            8, 0.3, 0.2, 0.3, 0.01);
                }
                n.playSound(null, p.getX(), p.getY(), p.getZ(), FauneS12.RUBA_SONDE.get(),
                        SoundSource.PLAYERS, 0.6f, 1.0f);
                // Costs one durability point from the stack in the hand that used it, or breaks it
                // at the end.
                s.hurtAndBreak(1, p, LivingEntity.getSlotForHand(m));
            }
            // The cooldown covers every probe stack, including the one that just broke.
            p.getCooldowns().addCooldown(this, SONDE_RECHARGE);
            return InteractionResultHolder.sidedSuccess(s, n.isClientSide());
        }
    }

    /** FIOLE DE GEL : lance un gel adhesif. */
    public static final class FioleGel extends Item {
        /**
         * FioleGel keeps no state; the throw speed and cooldown are fixed.
         */
        public FioleGel(Item.Properties p) {
            super(p);
        }

        /**
         * Same pattern as Lancable. The sound plays on both sides, only the server spawns the
         * GelAdhesif, and the cooldown, statistic and consumption run on both sides.
         */
        @Override
        public InteractionResultHolder<ItemStack> use(Level n, Player p, InteractionHand m) {
            ItemStack s = p.getItemInHand(m);
            n.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.SPLASH_POTION_THROW,
                    SoundSource.PLAYERS, 0.5f, 0.4f / (n.getRandom().nextFloat() * 0.4f + 0.8f));
            if (!n.isClientSide) {
                GelAdhesif e = new GelAdhesif(n, p);
                e.setItem(s.copyWithCount(1));
                // Launched at speed 1.2 with inaccuracy 1.0, between the decoy and the acid spit.
                e.shootFromRotation(p, p.getXRot(), p.getYRot(), 0.0f, 1.2f, 1.0f);
                n.addFreshEntity(e);
            }
            p.getCooldowns().addCooldown(this, FIOLE_GEL_RECHARGE);
            p.awardStat(Stats.ITEM_USED.get(this));
            s.consume(1, p);
            return InteractionResultHolder.sidedSuccess(s, n.isClientSide());
        }
    }

    /** Renvoie des degats a l'attaquant au contact quand les epines acides sont actives. */
    @SubscribeEvent
    public static void epines(LivingDamageEvent.Post e) {
        // Runs after damage has been dealt. Herissacide victims are skipped, and
        // Herissacide.contact must accept the damage source before anything is reflected.
        LivingEntity v = e.getEntity();
        if (!v.level().isClientSide() && !(v instanceof Herissacide)
                && v.hasEffect(EffetsS12.EPINES_ACIDES) && Herissacide.contact(e.getSource(), v)) {
            // Reflected damage is SERUM_RENVOI plus the amplifier: amplifier 0 gives 2.0 and
            // amplifier 1 gives 3.0. A null instance counts as amplifier 0.
            MobEffectInstance m = v.getEffect(EffetsS12.EPINES_ACIDES);
            Herissacide.renvoyer(v, (LivingEntity) e.getSource().getEntity(),
                    SERUM_RENVOI + (m == null ? 0 : m.getAmplifier()));
        }
    }

    /**
     * Gives 1.0 without MIMETISME, 0.3 when sneaking or in acid, and 0.5 otherwise. The result
     * scales how far away others can notice the entity.
     */
    public static double mimetisme(LivingEntity e) {
        return !e.hasEffect(EffetsS12.MIMETISME) ? 1.0
                : (e.isSteppingCarefully() || e.isInFluidType(Acide.TYPE.value())
                ? MIMETISME_TAPI : MIMETISME_VU);
    }

    /**
     * Alters visibility only when mimicry lowers it; a factor of 1.0 leaves the event untouched.
     */
    @SubscribeEvent
    public static void vu(net.neoforged.neoforge.event.entity.living.LivingEvent.LivingVisibilityEvent e) {
        double m = mimetisme(e.getEntity());
        if (m < 1.0) {
            e.modifyVisibility(m);
        }
    }

    /** Le mimetisme cesse quand on attaque au corps a corps ou qu'on blesse a distance. */
    @SubscribeEvent
    public static void frappe(net.neoforged.neoforge.event.entity.player.AttackEntityEvent e) {
        // Any melee attack by a player removes mimicry on the server, whether or not the hit
        // lands.
        if (!e.getEntity().level().isClientSide()) {
            e.getEntity().removeEffect(EffetsS12.MIMETISME);
        }
    }

    /**
     * Fires before the damage is applied. A living source other than the victim loses its mimicry,
     * which also covers projectile hits that credit their shooter.
     */
    @SubscribeEvent
    public static void tir(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent e) {
        if (e.getSource().getEntity() instanceof LivingEntity a
                && a != e.getEntity() && a.hasEffect(EffetsS12.MIMETISME)) {
            a.removeEffect(EffetsS12.MIMETISME);
        }
    }

    /**
     * Counts the armour slots (0 to 4) holding an ArmorItem made of M_JADE; this count scales the
     * jade part of the acid reduction.
     */
    public static int piecesJade(LivingEntity e) {
        int n = 0;
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (e.getItemBySlot(s).getItem() instanceof ArmorItem a && a.getMaterial().is(M_JADE.getKey())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Full-set test for Lotaceratops armour, delegated to ButinS10.complete with M_JADE.
     */
    public static boolean jade(LivingEntity e) {
        return ButinS10.complete(e, M_JADE);
    }

    /** L'armure complete de Lotaceratops empeche l'ACIDE RONGE. */
    @SubscribeEvent
    public static void brulure(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable e) {
        // Cancels ACIDE_RONGE before it is applied when jade() holds for the target. Other effects
        // still go through.
        if (e.getEffectInstance().getEffect().equals(EffetsS12.ACIDE_RONGE) && jade(e.getEntity())) {
            e.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * Counts the armour slots holding an ArmorItem made of M_LEOPACIDE, from 0 to 4.
     */
    public static int pieces(LivingEntity e) {
        int n = 0;
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (e.getItemBySlot(s).getItem() instanceof ArmorItem a && a.getMaterial().is(M_LEOPACIDE.getKey())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Full-set test for Leopacide armour; nage() uses it for the swim bonus.
     */
    public static boolean leopacide(LivingEntity e) {
        return ButinS10.complete(e, M_LEOPACIDE);
    }

    /** Reductions multiplicatives des degats d'acide : pieces portees et garde du lotus. */
    @SubscribeEvent
    public static void degats(LivingIncomingDamageEvent e) {
        // Only damage of the Acide.DEGATS type is reduced; every other source keeps its amount.
        if (e.getSource().is(Acide.DEGATS)) {
            LivingEntity v = e.getEntity();
            // The two armour reductions multiply. Four Leopacide pieces give 1 − 0.8 = 0.2. Two
            // Leopacide plus two jade pieces give 0.6 × 0.8 = 0.48. Only four slots exist, so the
            // product stays at or above 0.2 before the guard.
            float m = (1f - REDUCTION_PAR_PIECE * pieces(v)) * (1f - REDUCTION_JADE * piecesJade(v));
            if (v.hasEffect(EffetsS12.GARDE_LOTUS)) {
                // The lotus guard halves the multiplier, by the same 0.5 as REDUCTION_LOTUS.
                // Example: 0.2 becomes 0.1, so 10 acid damage becomes 1.
                m *= 0.5f;
            }
            // With no pieces and no guard, m is exactly 1 and the amount is left alone. Math.max
            // keeps the result from going negative.
            if (m < 1f) {
                e.setAmount(e.getAmount() * Math.max(0f, m));
            }
        }
    }

    /** Nage plus rapide dans l'acide avec l'armure complete de Leopacide. */
    @SubscribeEvent
    public static void nage(PlayerTickEvent.Post e) {
        // No side check, so this runs wherever the player tick event fires.
        Player p = e.getEntity();
        // Requires being in the acid fluid, off the ground and wearing the full Leopacide set.
        if (p.isInFluidType(Acide.TYPE.value()) && !p.onGround() && leopacide(p)) {
            Vec3 v = p.getDeltaMovement();
            // Multiplies the horizontal speed by 1.3 each tick until it reaches 0.42. Example: 0.2
            // becomes 0.26, then 0.338, then 0.4394, and then the boost stops. Vertical speed is
            // never changed.
            if (v.horizontalDistance() < NAGE_MAX) {
                p.setDeltaMovement(v.x * NAGE_BONUS, v.y, v.z * NAGE_BONUS);
            }
        }
    }

    /**
     * Adds italic grey description lines to item tooltips.
     */
    @SubscribeEvent
    public static void info(ItemTooltipEvent e) {
        ItemStack s = e.getItemStack();
        // Leopacide armour pieces get the Leopacide info line.
        if (s.getItem() instanceof ArmorItem a && a.getMaterial().is(M_LEOPACIDE.getKey())) {
            e.getToolTip().add(Component.translatable("item.fentetia_hole.hole_leopacide.info")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        // Lotaceratops armour pieces get their own line. A stack can match at most one of the two
        // armour tests, since an item has only one material.
        if (s.getItem() instanceof ArmorItem a && a.getMaterial().is(M_JADE.getKey())) {
            e.getToolTip().add(Component.translatable("item.fentetia_hole.hole_lotaceratops.info")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        // The stacks listed here share one pattern, listed by hand. Adding a new item needs both
        // an entry here and a matching translation.
        if (s.is(GELEE_CLOCHE.get()) || s.is(FILAMENT_CLOCHE.get()) || s.is(FIOLE_GEL.get())
                || s.is(O_CLOCHE.get()) || s.is(ECAILLE_CUIV.get()) || s.is(COQUILLE_CUIV.get())
                || s.is(MUCUS_CUIV.get()) || s.is(BAUME_ADHERENCE.get()) || s.is(O_NACRE.get())
                || s.is(PEAU_RUBA.get()) || s.is(ANNEAU_RUBA.get()) || s.is(DENTS_RUBA.get())
                || s.is(CHAIR_RUBA_GRILLEE.get()) || s.is(SONDE.get())) {
            // The key is the item's own description id plus ".info", so each listed item needs
            // that translation entry.
            e.getToolTip().add(Component.translatable(s.getDescriptionId() + ".info")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}

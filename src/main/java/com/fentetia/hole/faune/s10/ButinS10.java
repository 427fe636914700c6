package com.fentetia.hole.faune.s10;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.faune.s9.AmbianceS9;
import com.fentetia.hole.faune.s9.ButinS9;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.EquipementS10;
import com.fentetia.hole.strate10.Strate10;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Butin et matériaux de la faune de la strate 10 : matériaux, nourriture,
 * remèdes, armures et la dague-serre.
 */
@EventBusSubscriber(modid = "fentetia")
public final class ButinS10 {

    /**
     * No instances: the class only holds static registrations and event handlers.
     */
    private ButinS10() {
    }

    /** Charge la classe, donc ses enregistrements. */
    public static void charger() {
    }

    // ---------------------------------------------------------------------
    //  Usines
    // ---------------------------------------------------------------------

    private static DeferredItem<Item> objet(String id, net.minecraft.world.item.Rarity rarete) {
        // A null rarity leaves the default rarity of Item.Properties in place.
        net.minecraft.world.item.Item.Properties props = new net.minecraft.world.item.Item.Properties();
        if (rarete != null) {
            props.rarity(rarete);
        }
        return FentetiaHole.OBJETS.registerSimpleItem(id, props);
    }

    /**
     * Plain food with no effect: fringale is the nutrition and efficacite the saturation modifier
     * given to FoodProperties.
     */
    private static DeferredItem<Item> viande(String id, int fringale, float efficacite) {
        return FentetiaHole.OBJETS.registerSimpleItem(id, new net.minecraft.world.item.Item.Properties()
                .food(new FoodProperties.Builder().nutrition(fringale).saturationModifier(efficacite).build()));
    }

    // ---------------------------------------------------------------------
    //  Matériaux de la faune
    // ---------------------------------------------------------------------

    /** Cuir de charognard — matériau de la panoplie de charognard. */
    public static final DeferredItem<Item> CUIR_CHAROGNARD = objet("hole_cuir_charognard", null);

    /** Glande à moelle. */
    public static final DeferredItem<Item> GLANDE_MOELLE = objet("hole_glande_moelle", Rarity.UNCOMMON);

    /** Vertèbre creuse — matériau de la panoplie de vertèbre. */
    public static final DeferredItem<Item> VERTEBRE_CREUSE = objet("hole_vertebre_creuse", null);

    /** Perle synoviale. */
    public static final DeferredItem<Item> PERLE_SYNOVIALE = objet("hole_perle_synoviale", Rarity.RARE);

    /** Mucus percé-os. */
    public static final DeferredItem<Item> MUCUS_PERCE_OS = objet("hole_mucus_perce_os", null);

    /** Membrane du raptor — matériau de la panoplie de raptor. */
    public static final DeferredItem<Item> MEMBRANE_RAPTOR = objet("hole_membrane_raptor", null);

    /** Serre du raptor. */
    public static final DeferredItem<Item> SERRE_RAPTOR = objet("hole_serre_raptor", Rarity.UNCOMMON);

    /** Plume-épine. */
    public static final DeferredItem<Item> PLUME_EPINE = objet("hole_plume_epine", null);

    // La dague-serre : une arme taillée dans la médullite, plus forte contre les volants.
    public static final DeferredItem<SwordItem> DAGUE_SERRE = FentetiaHole.OBJETS.register("hole_dague_serre",
            () -> new SwordItem(EquipementS10.MEDULLITE,
                    new Item.Properties().attributes(
                            SwordItem.createAttributes(EquipementS10.MEDULLITE, 1, -2.0F))));

    /** Bonus de dégâts quand la cible vole. 1,5 = +50 %. */
    public static final float BONUS_SERRE = 1.5F;

    /** Un être vole-t-il au sens du jeu ? */
    public static boolean vole(LivingEntity cible) {
        // An AmbianceS9 decides for itself through volant(), even if it would also match the class
        // checks. Any other entity counts as flying only if it is a FlyingMob or a Bat.
        return cible instanceof AmbianceS9 air ? air.volant() : cible instanceof FlyingMob || cible instanceof net.minecraft.world.entity.ambient.Bat;
    }

    /**
     * Quand l'attaquant tient la dague-serre en main principale et que la
     * cible vole, les dégâts sont majorés.
     */
    @SubscribeEvent
    public static void serre(LivingIncomingDamageEvent event) {
        // Only the direct entity counts. For a projectile that is the projectile, which is not a
        // LivingEntity, so the bonus applies only to hits dealt in person. Damage with no direct
        // entity, such as a fall or fire, also stops here.
        if (!(event.getSource().getDirectEntity() instanceof LivingEntity tueur)) {
            return;
        }
        // The main hand is read when the damage arrives, so the dagger held in the off hand gives
        // nothing.
        if (tueur.getMainHandItem().is(DAGUE_SERRE.get()) && vole(event.getEntity())) {
            // For example, 6 damage against a flying target becomes 9.
            event.setAmount(event.getAmount() * BONUS_SERRE);
        }
    }

    // ---------------------------------------------------------------------
    //  Nourriture de la faune
    // ---------------------------------------------------------------------

    /** Viande crue de charognard — peut donner la faim. */
    public static final DeferredItem<Item> VIANDE_CHAROGNARD = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_charognard",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(3).saturationModifier(0.2F)
                    // le malus de faim, 40 % de chances
                    .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 300, 0), 0.4F)
                    .build()));

    /**
     * Durations are in ticks: 100 is 5 s. A chance of 1.0 means the effect is given on every meal.
     */
    public static final DeferredItem<Item> VIANDE_CHAROGNARD_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_charognard_cuite",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(7).saturationModifier(0.8F)
                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 100, 0), 1.0F)
                    .build()));

    /** Chair de crabe vertébré — cuite, elle donne de la résistance. */
    public static final DeferredItem<Item> CHAIR_CRABE = viande("hole_chair_crabe_vertebre", 2, 0.3F);
    /**
     * 600 ticks is 30 s of Resistance I.
     */
    public static final DeferredItem<Item> CHAIR_CRABE_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_crabe_vertebre_cuite",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(6).saturationModifier(0.8F)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 0), 1.0F)
                    .build()));

    /** Anneau de ver — cuit, il accélère le minage. */
    public static final DeferredItem<Item> ANNEAU_VER = viande("hole_anneau_ver", 1, 0.2F);
    /**
     * 600 ticks is 30 s of Haste I.
     */
    public static final DeferredItem<Item> ANNEAU_VER_CUIT = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_anneau_ver_cuit",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(4).saturationModifier(0.5F)
                    .effect(() -> new MobEffectInstance(MobEffects.DIG_SPEED, 600, 0), 1.0F)
                    .build()));

    /** Viande de raptor — cuite, elle donne de la vitesse. */
    public static final DeferredItem<Item> VIANDE_RAPTOR = viande("hole_viande_raptor", 3, 0.3F);
    /**
     * 600 ticks is 30 s of Speed I.
     */
    public static final DeferredItem<Item> VIANDE_RAPTOR_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_raptor_cuite",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(8).saturationModifier(0.8F)
                    .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0), 1.0F)
                    .build()));

    /** Chair d'oiseau à ronces — cuite, elle fait sauter plus haut. */
    public static final DeferredItem<Item> CHAIR_OISEAU_EPINE = viande("hole_chair_oiseau_epine", 1, 0.2F);
    /**
     * 400 ticks is 20 s of Jump Boost I.
     */
    public static final DeferredItem<Item> CHAIR_OISEAU_EPINE_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_oiseau_epine_cuite",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(4).saturationModifier(0.6F)
                    .effect(() -> new MobEffectInstance(MobEffects.JUMP, 400, 0), 1.0F)
                    .build()));

    // ---------------------------------------------------------------------
    //  Remèdes de la faune
    // ---------------------------------------------------------------------

    /**
     * Baume de moelle — contre la fracture et les os fragiles.
     * Régénération I 10 s.
     */
    public static final DeferredItem<Item> BAUME_MOELLE = FentetiaHole.OBJETS.register("hole_baume_moelle",
            () -> new ButinS9.Remede(
                    new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)
                            .food(new FoodProperties.Builder()
                                    .nutrition(1).saturationModifier(0.2F).alwaysEdible()
                                    .usingConvertsTo(net.minecraft.world.item.Items.GLASS_BOTTLE)
                                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 200, 0), 1.0F)
                                    .build()),
                    true, java.util.List.of(Strate10.FRACTURE, Strate10.OS_FRAGILES)));

    /**
     * Huile percée-os — contre la lenteur de minage. Haste II (niveau 1)
     * pendant 2 min.
     */
    public static final DeferredItem<Item> HUILE_PERCE_OS = FentetiaHole.OBJETS.register("hole_huile_perce_os",
            () -> new ButinS9.Remede(
                    new Item.Properties().stacksTo(16)
                            .food(new FoodProperties.Builder()
                                    .nutrition(1).saturationModifier(0.1F).alwaysEdible()
                                    .usingConvertsTo(net.minecraft.world.item.Items.GLASS_BOTTLE)
                                    .effect(() -> new MobEffectInstance(MobEffects.DIG_SPEED, 2400, 1), 1.0F)
                                    .build()),
                    true, java.util.List.of(MobEffects.DIG_SLOWDOWN)));

    // ---------------------------------------------------------------------
    //  Panoplie de cuir charognard — le flair
    // ---------------------------------------------------------------------

    /** Panoplie complète : révèle les proies-moelle alentour (cf. {@link #flairer}). */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_CHAROGNARD = Armures
            .materiau("hole_charognard", 2, 5, 6, 2, 14, 0.5F, 0.0F, CUIR_CHAROGNARD);
    /**
     * All four pieces must use M_CHAROGNARD. complete() compares material keys, so one piece of
     * another material breaks the set.
     */
    public static final DeferredItem<ArmorItem> CASQUE_CHAROGNARD = Armures.piece("hole_casque_charognard",
            M_CHAROGNARD, ArmorItem.Type.HELMET, 25);
    public static final DeferredItem<ArmorItem> PLASTRON_CHAROGNARD = Armures.piece("hole_plastron_charognard",
            M_CHAROGNARD, ArmorItem.Type.CHESTPLATE, 25);
    public static final DeferredItem<ArmorItem> JAMBIERES_CHAROGNARD = Armures.piece("hole_jambieres_charognard",
            M_CHAROGNARD, ArmorItem.Type.LEGGINGS, 25);
    public static final DeferredItem<ArmorItem> BOTTES_CHAROGNARD = Armures.piece("hole_bottes_charognard",
            M_CHAROGNARD, ArmorItem.Type.BOOTS, 25);

    // ---------------------------------------------------------------------
    //  Panoplie de vertèbre creuse
    // ---------------------------------------------------------------------

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_VERTEBRE = Armures
            .materiau("hole_vertebre", 3, 6, 7, 3, 10, 1.5F, 0.05F, VERTEBRE_CREUSE);
    /**
     * Same rule as the other sets: the four pieces share M_VERTEBRE, which vertebre() checks.
     */
    public static final DeferredItem<ArmorItem> CASQUE_VERTEBRE = Armures.piece("hole_casque_vertebre",
            M_VERTEBRE, ArmorItem.Type.HELMET, 31);
    public static final DeferredItem<ArmorItem> PLASTRON_VERTEBRE = Armures.piece("hole_plastron_vertebre",
            M_VERTEBRE, ArmorItem.Type.CHESTPLATE, 31);
    public static final DeferredItem<ArmorItem> JAMBIERES_VERTEBRE = Armures.piece("hole_jambieres_vertebre",
            M_VERTEBRE, ArmorItem.Type.LEGGINGS, 31);
    public static final DeferredItem<ArmorItem> BOTTES_VERTEBRE = Armures.piece("hole_bottes_vertebre",
            M_VERTEBRE, ArmorItem.Type.BOOTS, 31);

    // ---------------------------------------------------------------------
    //  Panoplie de membrane de raptor — le vol plané
    // ---------------------------------------------------------------------

    /** Panoplie complète : permet de planer (cf. {@link #planer}). */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_RAPTOR = Armures
            .materiau("hole_raptor", 2, 5, 6, 2, 16, 1.0F, 0.0F, MEMBRANE_RAPTOR);
    /**
     * The four pieces share M_RAPTOR, which planer() requires complete.
     */
    public static final DeferredItem<ArmorItem> CASQUE_RAPTOR = Armures.piece("hole_casque_raptor",
            M_RAPTOR, ArmorItem.Type.HELMET, 25);
    public static final DeferredItem<ArmorItem> PLASTRON_RAPTOR = Armures.piece("hole_plastron_raptor",
            M_RAPTOR, ArmorItem.Type.CHESTPLATE, 25);
    public static final DeferredItem<ArmorItem> JAMBIERES_RAPTOR = Armures.piece("hole_jambieres_raptor",
            M_RAPTOR, ArmorItem.Type.LEGGINGS, 25);
    public static final DeferredItem<ArmorItem> BOTTES_RAPTOR = Armures.piece("hole_bottes_raptor",
            M_RAPTOR, ArmorItem.Type.BOOTS, 25);

    /**
     * Le plané du raptor : en l'air, après plus de 3 blocs de chute ou déjà en
     * chute lente, accroupi et en panoplie de raptor complète, le joueur reçoit
     * une courte chute lente.
     * @return vrai si le plané s'applique
     */
    public static boolean planer(Player joueur) {
        // Vanilla clears fallDistance while Slow Falling slows a descent. Without the hasEffect
        // branch, the glide would stop after the first pulse. Slow Falling from any source also
        // counts, so a potion lets the glide start below 3 blocks.
        if (!joueur.onGround() && (joueur.fallDistance > 3.0F || joueur.hasEffect(MobEffects.SLOW_FALLING))
                && joueur.isShiftKeyDown()
                && complete(joueur, M_RAPTOR)) {
            // This lasts 10 ticks and is refreshed every 5 ticks by tic(), so it never lapses
            // while the conditions hold. It ends within 10 ticks once they fail. The hidden flag
            // shows no particles.
            joueur.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false));
            return true;
        }
        return false;
    }

    /** Les quatre emplacements d'armure. */
    private static final net.minecraft.world.entity.EquipmentSlot[] PIECES = {
            net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
            net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET };

    /** Compteur : révélations lancées par le flair. */
    public static int reveles;

    /** Porte les quatre pièces d'armure du matériau donné ? */
    public static boolean complete(LivingEntity entite,
            DeferredHolder<ArmorMaterial, ArmorMaterial> materiau) {
        // An empty slot holds an item that is not an ArmorItem, so any missing piece returns false
        // at once.
        for (net.minecraft.world.entity.EquipmentSlot slot : PIECES) {
            ItemStack stack = entite.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ArmorItem armor) || !armor.getMaterial().is(materiau.getKey())) {
                return false;
            }
        }
        return true;
    }

    /** Porte les quatre pièces de vertèbre creuse ? */
    public static boolean vertebre(LivingEntity entite) {
        return complete(entite, M_VERTEBRE);
    }

    /**
     * Flair de charognard : fait briller (3 s) les proies-moelle à 16 blocs
     * autour du joueur.
     * @return le nombre de révélations lancées ce tour-ci
     */
    public static int flairer(Player joueur) {
        // The search area is the player's box grown by 16 blocks on every side, a cube and not a
        // sphere. The player is excluded, but other players who are prey are included.
        int touches = 0;
        for (LivingEntity cible : joueur.level().getEntitiesOfClass(LivingEntity.class,
                joueur.getBoundingBox().inflate(16.0),
                e -> e != joueur && CharognardMoelle.proie(e))) {
            // 60 ticks of glow against a 40-tick call interval leaves a 20-tick overlap, so prey
            // stays lit as long as it stays in range.
            cible.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, false, false));
            touches++;
        }
        // reveles is static: it adds up reveals for all players and is not reset here.
        reveles += touches;
        return touches;
    }

    /** Plané tous les 5 ticks et flair toutes les 2 s, côté serveur. */
    @SubscribeEvent
    public static void tic(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server only, once every 5 ticks. This period must stay below the 10-tick Slow Falling
        // duration given in planer().
        if (!player.level().isClientSide && player.tickCount % 5 == 0) {
            planer(player);
        }
        // Le flair charognard : 1 fois les 2 s, dans la strate et en panoplie complète.
        if (!player.level().isClientSide && player.tickCount % 40 == 0
                && Strates.estS10(player.level()) && complete(player, M_CHAROGNARD)) {
            flairer(player);
        }
    }

    /**
     * Info-bulles des objets du mod : ajoute la ligne traduite ".info" de
     * l'objet (ou de son matériau d'armure, ou du minerai) si elle existe.
     */
    @SubscribeEvent
    public static void bulle(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getKey(stack.getItem());
        // Items from other namespaces are left untouched.
        if (!"fentetia_hole".equals(id.getNamespace())) {
            return;
        }
        // For example, "item.fentetia_hole.hole_cuir_charognard.info".
        String cle = stack.getDescriptionId() + ".info";
        if (stack.getItem() instanceof ArmorItem a
                && (a.getMaterial().is(M_VERTEBRE.getKey()) || a.getMaterial().is(M_CHAROGNARD.getKey())
                        || a.getMaterial().is(M_RAPTOR.getKey()))) {
            // The four pieces of a set share one line keyed by material, for example
            // "item.fentetia_hole.hole_vertebre.info".
            cle = "item.fentetia_hole." + a.getMaterial().getKey().location().getPath() + ".info";
        }
        // This is checked last, so it overrides both earlier keys.
        if (id.getPath().startsWith("hole_minerai_")) {
            // substring(5) drops "hole_", so "hole_minerai_x" becomes
            // "tooltip.fentetia_hole.minerai_x".
            cle = "tooltip.fentetia_hole." + id.getPath().substring(5);
        }
        // Nothing is added when the key has no translation, so items without an entry show no
        // extra line.
        if (net.minecraft.locale.Language.getInstance().has(cle)) {
            event.getToolTip().add(net.minecraft.network.chat.Component.translatable(cle)
                    .withStyle(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC));
        }
    }
}

package com.fentetia.hole.escalade;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.atelier.Atelier;
import com.fentetia.hole.butin.Butins;
import com.fentetia.hole.mixin.HoleSautAccesseur;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate11.Resine;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate8.Strate8;
import com.fentetia.hole.succes.Succes;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * L'escalade : piolets, piolets techniques, crampons, chaussons, magnésie,
 * griffes, prises, échelles et perches.
 */
public final class Grimpe {

    private Grimpe() {}

    // ---- les lignées ---------------------------------------------------

    /** Piolets d'alpiniste, par rang. */
    public static final String[] V_PIOLET =
            {"hole_piolet", "hole_piolet_mycorite", "hole_piolet_cryolite", "hole_piolet_medullite"};
    /**
     * Indexed by rank like V_PIOLET, as are the other piolet arrays. The registration loop walks
     * V_PIOLET, so every parallel array needs at least as many entries.
     */
    public static final int[] S_PIOLET = {0, 4, 8, 10};
    // Réserve d'un piolet neuf, en ticks.
    public static final int[] PIOLET_RESERVE = {100, 150, 150, 150};
    public static final float[] PIOLET_ARME = {4.0f, 4.0f, 4.0f, 7.0f};

    /** Piolets techniques, par rang. */
    public static final String[] V_TECH = {
            "hole_piolets_techniques", "hole_piolets_prismite", "hole_piolets_pyrocite",
            "hole_piolets_nimbite", "hole_piolets_keraunite"};
    public static final int[] S_TECH = {0, 6, 7, 9, 13};
    /** Montée aux piolets techniques, en blocs par tick. */
    public static final double[] TECH_V = {0.05, 0.075, 0.075, 0.075, 0.1};
    /** Réserve de montée d'une paire neuve, en ticks. */
    public static final int[] TECH_RESERVE = {200, 200, 200, 400, 400};
    /** Tenue accroupi, en ticks : 10 s. */
    public static final int TECH_TIENT = 200;

    /** Crampons, par rang. */
    public static final String[] V_CRAMPONS =
            {"hole_crampons", "hole_crampons_cryolite", "hole_crampons_succinite", "hole_crampons_virescite"};
    /** Chaussons d'escalade, par rang. */
    public static final String[] V_CHAUSSONS =
            {"hole_chaussons", "hole_chaussons_ventouse", "hole_chaussons_grimpe", "hole_chaussons_cuivargot"};
    public static final int[] S_CHAUSSONS = {0, 3, 5, 12};
    /** Réserve des gants selon les chaussons portés. */
    public static final int[] CHAUSSONS_RESERVE = {90, 120, 120, 120};

    /** Sacs de magnésie, par rang. */
    public static final String[] V_SAC = {
            "hole_sac_magnesie", "hole_sac_magnesie_sel", "hole_sac_magnesie_lucilose", "hole_sac_magnesie_ozone"};
    /** Charges par sac. */
    public static final int[] SAC_CHARGES = {64, 128, 128, 256};
    /** Part de craie économisée par un sac, selon son rang. */
    public static final double[] SAC_ECO = {0.3, 0.45, 0.45, 0.45};

    /** Griffes d'escalade, par rang. */
    public static final String[] V_GRIFFES =
            {"hole_griffes_grimpe", "hole_griffes_griffaile", "hole_griffes_squamegivre", "hole_griffes_raptor"};
    public static final int[] S_GRIFFES = {0, 4, 8, 10};
    public static final float[] GRIFFES_ARME = {4.0f, 4.0f, 4.0f, 8.0f};

    /** Prises à poser, par rang. */
    public static final String[] V_PRISES = {"hole_prises", "hole_prises_cristal", "hole_prises_ambre"};
    /** Échelles de corde, par rang. */
    public static final String[] V_ECHELLE = {"hole_echelle_corde", "hole_echelle_soie", "hole_echelle_fil_or"};
    /**
     * Indexed by rank 0 to 2, including rank 1, even though the rank 1 item is not registered in
     * this class.
     */
    public static final int[] ECHELLE_L = {16, 32, 64};
    /** Échelles de bambou, par rang. */
    public static final String[] V_BAMBOU = {"hole_echelle_bambou", "hole_echelle_solcite", "hole_echelle_nimbite"};
    public static final int[]    BAMBOU_L = {3, 5, 9};

    /** Perches, par rang. */
    public static final String[] V_PERCHE = {"hole_perche_crochet", "hole_perche_karkadann", "hole_perche_virescite"};
    public static final int[] S_PERCHE = {0, 6, 12};
    public static final double[] PERCHE_PORTEE = {6.0, 9.0, 9.0};

    // ---- les durabilités de base ----------------------------------------
    public static final int D_PIOLET = 250;
    public static final int D_TECH = 250;
    public static final int D_CHAUSSONS = 200;
    public static final int D_GRIFFES = 192;
    public static final int D_PERCHE = 128;

    // ---- le reste -------------------------------------------------------
    /** Durée des mains mouillées, en ticks. */
    public static final int MOUILLE = 600;
    /** Vie de la lueur posée par le sac : 30 s. */
    public static final int LUEUR = 600;
    /** Distance marchée, en blocs, par point d'usure des chaussons. */
    public static final double MARCHE = 4.0;
    /** Ticks accroupi pour une recharge des gants. */
    public static final int RECHARGE_TICS = 60;

    /** Le gain d'une recharge. */
    public static final int RECHARGE = 20;

    // ---- les matériaux --------------------------------------------------
    public static final DeferredRegister<ArmorMaterial> MATERIAUX =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "fentetia_hole");

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MAT_CHAUSSONS =
            MATERIAUX.register("hole_chaussons", () -> {
                EnumMap<ArmorItem.Type, Integer> d = new EnumMap<>(ArmorItem.Type.class);
                // Only the boots slot gets a defence of 1; every other slot gets 0. The material
                // is meant for footwear only.
                for (ArmorItem.Type t : ArmorItem.Type.values()) d.put(t, t == ArmorItem.Type.BOOTS ? 1 : 0);
                // Enchantability 15, leather equip sound, repaired with leather, and no toughness
                // or knockback resistance.
                return new ArmorMaterial(d, 15, SoundEvents.ARMOR_EQUIP_LEATHER,
                        () -> Ingredient.of(Items.LEATHER),
                        List.of(new ArmorMaterial.Layer(HoleMod.id("hole_chaussons"))), 0.0f, 0.0f);
            });

    // ---- les composants, les recettes -----------------------------------
    // Les crampons montés sur une paire de bottes.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> CRAMPONS_MONTES =
            Escalade.COMPOSANTS.register("hole_crampons_montes", () -> DataComponentType.<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                    .cacheEncoding().build());

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RecetteCrampons>> R_CRAMPONS =
            Escalade.RECETTES.register("crampons", () -> new SimpleCraftingRecipeSerializer<>(RecetteCrampons::new));
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RecetteMagnesie>> R_MAGNESIE =
            Escalade.RECETTES.register("magnesie", () -> new SimpleCraftingRecipeSerializer<>(RecetteMagnesie::new));

    // ---- les objets -----------------------------------------------------
    public static final List<DeferredItem<ObjetPiolet>> PIOLETS = new ArrayList<>();
    public static final List<DeferredItem<ObjetPioletsTech>> TECHS = new ArrayList<>();
    public static final List<DeferredItem<ObjetCrampons>> CRAMPONS = new ArrayList<>();
    public static final List<DeferredItem<Chaussons>> CHAUSSONS = new ArrayList<>();
    public static final List<DeferredItem<SacMagnesie>> SACS = new ArrayList<>();
    public static final List<DeferredItem<Griffes>> GRIFFES = new ArrayList<>();
    public static final List<DeferredBlock<BlocPrise>> PRISES = new ArrayList<>();
    public static final List<DeferredItem<BlockItem>> PRISES_O = new ArrayList<>();
    public static final List<DeferredItem<ObjetEchelle>> ECHELLES = new ArrayList<>();
    public static final List<DeferredItem<ObjetEchelleBambou>> BAMBOUS = new ArrayList<>();
    public static final List<DeferredItem<ObjetPerche>> PERCHES = new ArrayList<>();

    // ---- les blocs ------------------------------------------------------
    public static final DeferredBlock<BlocEchelleCorde> ECHELLE_B = FentetiaHole.BLOCS
            .registerBlock("hole_echelle_corde_b", BlocEchelleCorde::new,
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).noCollission().noOcclusion()
                            .strength(0.4f).sound(SoundType.WOOL).noLootTable()
                            .pushReaction(PushReaction.DESTROY));

    /** L'échelle de bambou posée. */
    public static final DeferredBlock<BlocEchelleBambou> BAMBOU_B = FentetiaHole.BLOCS
            .registerBlock("hole_echelle_bambou_b", BlocEchelleBambou::new,
                    BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noOcclusion().strength(0.5f)
                            .sound(SoundType.BAMBOO).noLootTable().pushReaction(PushReaction.DESTROY)
                            .dynamicShape());

    /** La lueur laissée par le sac de magnésie. */
    public static final DeferredBlock<BlocLueur> LUEUR_B = FentetiaHole.BLOCS
            .registerBlock("hole_lueur_prise", BlocLueur::new,
                    BlockBehaviour.Properties.of().replaceable().noCollission().noOcclusion()
                            .instabreak().sound(SoundType.SAND).noLootTable()
                            .lightLevel(b -> 7).pushReaction(PushReaction.DESTROY));

    public static final Supplier<AttachmentType<Etat>> ETAT;

    // ---- les compteurs --------------------------------------------------
    public static int accroches;
    public static int freins;
    public static int sauts;
    public static int laches;
    public static int lueurs;
    public static int rattrapes;
    public static int usuresChaussons;
    public static int brulures;
    /** Active le journal de débogage de l'escalade. */
    public static volatile boolean TRACE;

    // ---- l'enregistrement -----------------------------------------------
    static {
        for (int r = 0; r < V_PIOLET.length; r++) {
            // The lambda runs later, so it needs its own effectively final copy of the loop index.
            final int rr = r;
            PIOLETS.add(FentetiaHole.OBJETS.register(V_PIOLET[r], () ->
                    new ObjetPiolet(prop(rr).durability(Escalade.durabilite(D_PIOLET, S_PIOLET[rr]))
                            .attributes(Armes.attributs(PIOLET_ARME[rr], -2.8f)), rr)));
        }
        for (int r = 0; r < V_TECH.length; r++) {
            final int rr = r;
            TECHS.add(FentetiaHole.OBJETS.register(V_TECH[r], () ->
                    new ObjetPioletsTech(prop(rr).durability(Escalade.durabilite(D_TECH, S_TECH[rr])), rr)));
        }
        for (int r = 0; r < V_CRAMPONS.length; r++) {
            final int rr = r;
            CRAMPONS.add(FentetiaHole.OBJETS.register(V_CRAMPONS[r], () -> new ObjetCrampons(prop(rr).stacksTo(1), rr)));
        }
        for (int r = 0; r < V_CHAUSSONS.length; r++) {
            final int rr = r;
            CHAUSSONS.add(FentetiaHole.OBJETS.register(V_CHAUSSONS[r], () ->
                    new Chaussons(MAT_CHAUSSONS, prop(rr).durability(Escalade.durabilite(D_CHAUSSONS, S_CHAUSSONS[rr])), rr)));
        }
        for (int r = 0; r < V_SAC.length; r++) {
            final int rr = r;
            SACS.add(FentetiaHole.OBJETS.register(V_SAC[r], () -> new SacMagnesie(prop(rr).durability(SAC_CHARGES[rr]), rr)));
        }
        for (int r = 0; r < V_GRIFFES.length; r++) {
            final int rr = r;
            GRIFFES.add(FentetiaHole.OBJETS.register(V_GRIFFES[r], () ->
                    new Griffes(prop(rr).durability(Escalade.durabilite(D_GRIFFES, S_GRIFFES[rr]))
                            .attributes(Armes.attributs(GRIFFES_ARME[rr], -2.0f)), rr)));
        }
        for (int r = 0; r < V_PRISES.length; r++) {
            final int rr = r;
            // Rank 2 is orange, rank 1 light blue with amethyst sound and light 5, and rank 0
            // plain stone.
            DeferredBlock<BlocPrise> b = FentetiaHole.BLOCS.registerBlock(V_PRISES[r], p -> new BlocPrise(p, rr),
                    BlockBehaviour.Properties.of()
                            .mapColor(rr == 2 ? MapColor.COLOR_ORANGE : rr == 1 ? MapColor.COLOR_LIGHT_BLUE : MapColor.STONE)
                            .noOcclusion().strength(0.8f)
                            .sound(rr == 1 ? SoundType.AMETHYST : SoundType.STONE)
                            .lightLevel(s -> rr == 1 ? 5 : 0)
                            .pushReaction(PushReaction.DESTROY));
            PRISES.add(b);
            // b.get() is only called when the item supplier runs, so the block is already
            // registered by then.
            PRISES_O.add(FentetiaHole.OBJETS.register(V_PRISES[r], () -> new BlockItem(b.get(), prop(rr))));
        }
        // Le rang 1 vient de l'atelier.
        for (int r : new int[] {0, 2}) {
            final int rr = r;
            ECHELLES.add(FentetiaHole.OBJETS.register(V_ECHELLE[r], () -> new ObjetEchelle(prop(rr).stacksTo(16), rr)));
        }
        for (int r = 0; r < V_BAMBOU.length; r++) {
            final int rr = r;
            BAMBOUS.add(FentetiaHole.OBJETS.register(V_BAMBOU[r], () -> new ObjetEchelleBambou(prop(rr).stacksTo(16), rr)));
        }
        for (int r = 0; r < V_PERCHE.length; r++) {
            final int rr = r;
            PERCHES.add(FentetiaHole.OBJETS.register(V_PERCHE[r], () ->
                    new ObjetPerche(prop(rr).durability(Escalade.durabilite(D_PERCHE, S_PERCHE[rr])), rr)));
        }
        // ETAT is a static final field, so it must be assigned exactly once here. Every Player
        // gets a fresh Etat the first time it is read.
        ETAT = SurCorde.ATTACHEMENTS.register("hole_grimpe", () -> AttachmentType.builder(() -> new Etat()).build());
    }

    static Item.Properties prop(int rang) {
        return Escalade.prop(rang);
    }

    /** L'échelle de corde du rang demandé ; la soie vient de l'atelier. */
    public static Item echelle(int rang) {
        // Rank 1 comes from Atelier. Rank 0 maps to ECHELLES index 0, and any other rank maps to
        // index 1, which holds rank 2.
        return rang == 1 ? Atelier.ECHELLE_SOIE.get()
                : ECHELLES.get(rang == 0 ? 0 : 1).get();
    }

    static void init(IEventBus bus) {
        MATERIAUX.register(bus);
        // One listener runs before the player's tick and one runs after it. Movement edits in tic
        // therefore take effect during this tick's movement.
        NeoForge.EVENT_BUS.addListener(Grimpe::avant);
        NeoForge.EVENT_BUS.addListener(Grimpe::apres);
    }

    // ======================================================================
    //  L'ÉTAT
    // ======================================================================

    /** L'état d'escalade, par joueur. */
    public static final class Etat {
        /** Réserve restante du piolet, en ticks. −1 = pas commencé. */
        public int piolet = -1;
        /** Réserve restante des piolets techniques, en ticks. −1 = pas commencé. */
        public int tech = -1;
        /** Tenue restante accroupi, en ticks. −1 = pas commencée. */
        public int tient = -1;
        /** Les mains sont mouillées jusqu'à ce tick du monde. */
        public long mouille = -1;
        /** Fraction de gants due, reportée d'un tick à l'autre. */
        public double dette;
        /** L'altitude au dernier tick aux griffes. */
        public double yGriffe = Double.NaN;
        /**
         * The climbed distance not yet charged as wear. The whole-block part is taken off in
         * usureGriffes.
         */
        public double monteGriffe;
        /** Distance marchée, pour l'usure des chaussons. */
        public double marche;
        /** La position au tick d'avant. */
        public double xPrec = Double.NaN;
        /**
         * Only xPrec is ever tested for NaN, so zPrec's starting value is never read.
         */
        public double zPrec;
        /** Ticks passés accroupi, pour la recharge. */
        public int accroupi;
        /** Compteurs de ticks, pour l'usure. */
        public int ticsGants;
        public int ticsSac;
        public int ticsTech;
        /**
         * Shared by holding wear (every 20 ticks) and braking wear (every 10 ticks), so the two
         * rhythms mix.
         */
        public int ticsPiolet;
        /** Ticks avant de pouvoir se raccrocher aux piolets techniques. */
        public int lache;
        /** Ticks avant le prochain saut au piolet. */
        public int sautCd;
        /** Freinage au piolet en cours. */
        public boolean frein;
        /** Freinage au piolet de rang 3 depuis le dernier contact au sol. */
        public boolean freinSansFracture;
        /** L'altitude au tick d'avant. */
        public double yPrec = Double.NaN;
        /** Le pas vertical du tick. */
        public double dy;
    }

    public static Etat etat(Player j) {
        return j.getData(ETAT.get());
    }

    // ======================================================================
    //  L'ÉQUIPEMENT
    // ======================================================================

    /** Les crampons portés : le rang, ou -1. */
    public static int crampons(LivingEntity e) {
        ItemStack b = e.getItemBySlot(EquipmentSlot.FEET);
        ItemStack c = cramponsDe(b);
        return c.getItem() instanceof ObjetCrampons o ? o.rang : -1;
    }

    /** Les crampons portés : la paire elle-même, ou ceux montés sur les bottes. */
    public static ItemStack cramponsDe(ItemStack bottes) {
        // A pair worn directly is returned as a one-item copy.
        if (bottes.getItem() instanceof ObjetCrampons) return bottes.copyWithCount(1);
        ItemContainerContents c = bottes.get(CRAMPONS_MONTES.get());
        // Crampons mounted on boots are read from the CRAMPONS_MONTES component. Without it, the
        // result is empty.
        return c == null ? ItemStack.EMPTY : c.copyOne();
    }

    /** Les chaussons portés : le rang, ou -1. */
    public static int chaussons(LivingEntity e) {
        return e.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof Chaussons c ? c.rang : -1;
    }

    /** Le sac chargé, en main gauche ou dans l'inventaire, ou le vide. */
    public static ItemStack sac(Player j) {
        // The off hand wins. After that comes the first loaded sac in the main inventory, and
        // empty sacs are skipped.
        if (j.getOffhandItem().getItem() instanceof SacMagnesie && charges(j.getOffhandItem()) > 0)
            return j.getOffhandItem();
        for (ItemStack s : j.getInventory().items)
            if (s.getItem() instanceof SacMagnesie && charges(s) > 0) return s;
        return ItemStack.EMPTY;
    }

    /** Le meilleur rang de sac dans l'inventaire ou en main gauche, ou -1. */
    public static int rangSac(Player j) {
        int r = -1;
        // Unlike sac(), this counts empty sacs too, so a sac with no charges still sets the rank.
        for (ItemStack s : j.getInventory().items)
            if (s.getItem() instanceof SacMagnesie m) r = Math.max(r, m.rang);
        if (j.getOffhandItem().getItem() instanceof SacMagnesie m) r = Math.max(r, m.rang);
        return r;
    }

    public static int charges(ItemStack s) {
        // Charges are the remaining durability. A new sac starts at SAC_CHARGES[rank], for example
        // 64 at rank 0.
        return s.isEmpty() ? 0 : s.getMaxDamage() - s.getDamageValue();
    }

    /** Le métal porté : les crampons, et les piolets de rang 0 en main. */
    public static int metal(LivingEntity e) {
        // Crampons count 1, a rank 0 piolet counts 1 per hand, and rank 0 technical piolets count
        // 2. A rank 0 piolet in each hand plus crampons gives 3.
        int n = crampons(e) >= 0 ? 1 : 0;
        for (ItemStack s : new ItemStack[] {e.getMainHandItem(), e.getOffhandItem()}) {
            if (s.getItem() instanceof ObjetPiolet p && p.rang == 0) n++;
            else if (s.getItem() instanceof ObjetPioletsTech t && t.rang == 0) n += 2;
        }
        return n;
    }

    // ======================================================================
    //  LA PLUIE
    // ======================================================================

    /** Rien de plein sur les 24 blocs au-dessus des pieds. */
    public static boolean exposeOrage(Level n, BlockPos pied) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Starts 2 blocks up, skipping the feet and head blocks, and checks up to 24 blocks.
        for (int dy = 2; dy <= 24; dy++)
            if (FoudreS13.plein(n.getBlockState(m.set(pied.getX(), pied.getY() + dy, pied.getZ())))) return false;
        return true;
    }

    /** Dans l'eau, sous la pluie, ou exposé à l'orage en S13. */
    public static boolean mouilleIci(Player j) {
        Level n = j.level();
        BlockPos p = j.blockPosition();
        // Rain at the feet or the block above both count. In S13, a clear column up to 24 blocks
        // counts even without rain.
        return j.isInWater() || n.isRainingAt(p) || n.isRainingAt(p.above()) || (Strates.estS13(n) && exposeOrage(n, p));
    }

    /** Les mains sont-elles mouillées ? Jamais en S13 avec un sac de rang 3. */
    public static boolean mainsMouillees(Player j) {
        // A rank 3 sac in S13 hides wetness, but mouille is still set and takes over again once
        // the player leaves S13.
        if (rangSac(j) >= 3 && Strates.estS13(j.level())) return false;
        return etat(j).mouille > j.level().getGameTime();
    }

    /** Mouille les mains, et prévient le client. */
    public static void mouiller(Player j) {
        etat(j).mouille = j.level().getGameTime() + MOUILLE;
        // Fake players get no packet. Only the server-side mouille changes for them.
        if (j instanceof ServerPlayer sp && !(sp instanceof FakePlayer))
            PacketDistributor.sendToPlayer(sp, new Paquet(1));
    }

    // ======================================================================
    //  LES GANTS
    // ======================================================================

    /** La réserve des gants selon les chaussons portés. */
    public static int reserveGants(Player j) {
        int c = chaussons(j);
        // Without slippers, the glove reserve is RECHARGE_TICS, which is 60.
        return c < 0 ? RECHARGE_TICS : CHAUSSONS_RESERVE[c];
    }

    /** Accroupi, avec des chaussons aux pieds. */
    public static boolean tientSansReserve(Player j) {
        return j.isShiftKeyDown() && chaussons(j) >= 0;
    }

    /** Chaussons de rang 2 ou plus contre du bois ou des racines. */
    public static boolean sansGants(Player j) {
        // Needs rank 2 or higher, and a wall found by paroi(). Without a wall, gloves are still
        // needed.
        if (chaussons(j) < 2) return false;
        Paroi w = paroi(j);
        return w != null && boisOuRacine(w.etat());
    }

    /** Le bois ou la racine, à l'étiquette ou au nom. */
    public static boolean boisOuRacine(BlockState b) {
        String id = BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath();
        // Matching on the registry path, not only the tag, also catches blocks named in French or
        // English.
        return b.is(BlockTags.LOGS) || id.contains("racine") || id.contains("root") || id.contains("tronc");
    }

    /**
     * Le coût en gants d'un tick, selon le sac et les mains mouillées ; le sac s'use
     * au passage. Retourne le nombre de gants à consommer.
     */
    public static int coutGants(Player j) {
        Etat e = etat(j);
        ItemStack sac = sac(j);
        // The cost per tick starts at 1 glove. A loaded sac lowers it, and wet hands double it
        // only when there is no loaded sac. Rank 0 sac: 0.7 per tick, so 7 gloves every 10 ticks.
        // Wet with no sac: 2 per tick.
        double c = 1.0;
        if (!sac.isEmpty()) c *= 1.0 - SAC_ECO[((SacMagnesie) sac.getItem()).rang];
        else if (mainsMouillees(j)) c *= 2.0; // mains mouillées : coût doublé
        // The fraction left over is kept in dette, so fractional costs are charged exactly over
        // time and never lost. For example 0.7, then 1.4 gives k=1 with 0.4 kept.
        e.dette += c;
        int k = (int) Math.floor(e.dette + 1e-9); // la marge évite qu'un arrondi fasse perdre un gant
        e.dette -= k;
        e.ticsGants++;
        // The sac loses one charge every RECHARGE (20) counted ticks, on the server only. Ranks 2
        // and 3 also leave a glow each time.
        if (!sac.isEmpty() && !j.level().isClientSide && e.ticsGants % RECHARGE == 0) {
            int rang = ((SacMagnesie) sac.getItem()).rang;
            sac.setDamageValue(sac.getDamageValue() + 1);
            if (rang == 2 || rang == 3) lueur(j);
            if (j instanceof ServerPlayer sp) Succes.declencher(sp, "magnesie");
        }
        return k;
    }

    /** Accroupi avec des chaussons de rang 3 : la réserve se recharge toutes les
     *  {@link #RECHARGE_TICS} ticks. Retourne la réserve. */
    public static int recharge(Player j, int r) {
        // A full recharge needs 60 ticks in a row crouched with rank 3 slippers. Standing up or
        // changing slippers resets the count.
        if (chaussons(j) >= 3 && j.isShiftKeyDown()) {
            Etat e = etat(j);
            if (++e.accroupi >= RECHARGE_TICS) {
                e.accroupi = 0;
                // Capped at the slipper reserve. With rank 3 (reserve 120) and r=110, the result
                // is 120, not 130.
                return Math.min(reserveGants(j), r + RECHARGE);
            }
            return r;
        }
        etat(j).accroupi = 0;
        return r;
    }

    /** Pose une lueur au niveau des mains quand le joueur est contre une paroi. */
    public static void lueur(Player j) {
        Level n = j.level();
        // At hand height, 1.2 blocks above the feet.
        BlockPos p = BlockPos.containing(j.getX(), j.getY() + 1.2, j.getZ());
        Paroi w = paroi(j);
        // Placed only if the player is against a wall and the hand block is replaceable and holds
        // no fluid. Otherwise the charge is spent with no glow.
        if (w == null || !n.getBlockState(p).canBeReplaced() || !n.getFluidState(p).isEmpty()) return;
        // Flag 3 updates neighbours and clients. The glow faces back toward the player.
        n.setBlock(p, LUEUR_B.get().defaultBlockState()
                .setValue(BlocLueur.FACING, j.getDirection().getOpposite()), 3);
        // The block's own scheduled tick comes LUEUR ticks later.
        n.scheduleTick(p, LUEUR_B.get(), LUEUR);
        lueurs++;
    }

    // ======================================================================
    //  LA PAROI
    // ======================================================================

    /** Le bloc de paroi contre le joueur, et son état. */
    public record Paroi(BlockPos pos, BlockState etat) {}

    /**
     * La paroi que le joueur a devant lui, testée près des pieds et près de la tête,
     * ou null.
     */
    @Nullable
    public static Paroi paroi(Player j) {
        Level n = j.level();
        Direction d = j.getDirection();
        AABB bb = j.getBoundingBox();
        // La hitbox, allongée vers la paroi.
        AABB tete = bb.expandTowards(d.getStepX() * 0.12, 0, d.getStepZ() * 0.12);
        // Half the width plus 0.06. For a player 0.6 wide, the probe sits 0.36 blocks from the
        // centre along the facing axis.
        double w = j.getBbWidth() / 2 + 0.06; // la demi-largeur, plus une marge
        // Probes near the feet first, then near the head, each 0.30 inside the hitbox. The first
        // block whose shape overlaps the stretched hitbox wins.
        for (double y : new double[] {bb.minY + 0.30, bb.maxY - 0.30}) {
            BlockPos p = BlockPos.containing(j.getX() + d.getStepX() * w, y, j.getZ() + d.getStepZ() * w);
            BlockState b = n.getBlockState(p);
            VoxelShape s = b.getCollisionShape(n, p);
            if (s.isEmpty()) continue;
            for (AABB a : s.toAabbs())
                if (a.move(p).intersects(tete)) return new Paroi(p, b);
        }
        return null;
    }

    /** Un bloc solide juste au-dessus de la tête. */
    public static boolean plafond(Player j) {
        // Probes 0.2 above the top of the hitbox, straight above the player's centre.
        BlockPos p = BlockPos.containing(j.getX(), j.getBoundingBox().maxY + 0.2, j.getZ());
        return !j.level().getBlockState(p).getCollisionShape(j.level(), p).isEmpty();
    }

    // ======================================================================
    //  LES SURFACES
    // ======================================================================

    static String id(BlockState b) {
        return BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath();
    }

    /** Toute glace : vanille, de nom, ou givrée de la strate 8. */
    public static boolean glace(BlockState b) {
        return b.is(BlockTags.ICE) || id(b).contains("glace") || b.is(Strate8.GIVREE.get());
    }

    /** La glace vanille seule. */
    public static boolean glaceVanilla(BlockState b) {
        return b.is(Blocks.ICE) || b.is(Blocks.PACKED_ICE) || b.is(Blocks.BLUE_ICE) || b.is(Blocks.FROSTED_ICE);
    }
    public static boolean neige(BlockState b) {
        return b.is(BlockTags.SNOW) || b.is(Blocks.SNOW_BLOCK) || b.is(Blocks.POWDER_SNOW) || id(b).contains("neige");
    }

    /**
     * Le sol tendre : terre, sable, bois, champignons, mousse, argile, gravier, tuf,
     * calcite — reconnu à l'étiquette, au son ou au nom.
     */
    public static boolean tendre(BlockState b) {
        SoundType s = b.getSoundType();
        String id = id(b);
        return b.is(BlockTags.DIRT) || b.is(BlockTags.SAND) || b.is(BlockTags.LOGS)
                || b.is(BlockTags.PLANKS) || b.is(Blocks.CLAY)
                || b.is(Blocks.GRAVEL) || b.is(Blocks.TUFF) || b.is(Blocks.CALCITE)
                || s == SoundType.GRAVEL || s == SoundType.SAND || s == SoundType.GRASS
                || s == SoundType.ROOTED_DIRT || s == SoundType.MOSS || s == SoundType.MUD
                || s == SoundType.WOOD || s == SoundType.STEM || s == SoundType.NETHER_WOOD
                || s == SoundType.CHERRY_WOOD || s == SoundType.BAMBOO_WOOD
                || s == SoundType.FUNGUS || s == SoundType.WART_BLOCK || s == SoundType.SHROOMLIGHT
                || s == SoundType.CALCITE || s == SoundType.TUFF || s == SoundType.PACKED_MUD
                || id.contains("champignon") || id.contains("mousse") || id.contains("terre")
                || id.contains("sable") || id.contains("argile")
                || b.is(Blocks.BROWN_MUSHROOM_BLOCK) || b.is(Blocks.RED_MUSHROOM_BLOCK)
                || b.is(Blocks.MUSHROOM_STEM);
    }

    /** L'os, vanille ou de nos blocs, reconnu au son ou au nom. */
    public static boolean os(BlockState b) {
        String id = id(b);
        return b.getSoundType() == SoundType.BONE_BLOCK || b.is(Blocks.BONE_BLOCK)
                || id.startsWith("hole_os") || id.contains("_os_") || id.endsWith("_os")
                || id.contains("ossu") || id.contains("medull");
    }

    /** L'ardoise des profondeurs. */
    public static boolean ardoise(BlockState b) {
        SoundType s = b.getSoundType();
        return s == SoundType.DEEPSLATE || s == SoundType.DEEPSLATE_BRICKS
                || s == SoundType.DEEPSLATE_TILES || s == SoundType.POLISHED_DEEPSLATE
                || b.is(Blocks.REINFORCED_DEEPSLATE);
    }

    /** Le verre et le cristal. */
    public static boolean lisse(BlockState b) {
        SoundType s = b.getSoundType();
        String id = id(b);
        return s == SoundType.GLASS || s == SoundType.AMETHYST || s == SoundType.AMETHYST_CLUSTER
                || b.is(Tags.Blocks.GLASS_BLOCKS)
                || id.contains("cristal") || id.contains("verre") || id.contains("amethyst");
    }

    /** Le magma, le basalte, la braise. */
    public static boolean brulant(BlockState b) {
        String id = id(b);
        return b.is(Blocks.MAGMA_BLOCK) || id.contains("magma")
                || id.contains("basalte") || id.contains("braise");
    }

    /** La pierre. */
    public static boolean pierre(BlockState b) {
        SoundType s = b.getSoundType();
        return b.is(BlockTags.BASE_STONE_OVERWORLD) || b.is(BlockTags.BASE_STONE_NETHER)
                || s == SoundType.STONE || s == SoundType.DEEPSLATE || s == SoundType.DEEPSLATE_BRICKS
                || s == SoundType.POLISHED_DEEPSLATE || s == SoundType.NETHER_BRICKS
                || s == SoundType.BASALT;
    }

    // ======================================================================
    //  LES TICKS
    // ======================================================================

    /** Le joueur a-t-il appuyé sur saut ce tick ? */
    public static boolean saute(Player j) {
        // The cast works only if every Player implements HoleSautAccesseur.
        return ((HoleSautAccesseur) j).fentetia_hole$saute();
    }

    static void avant(PlayerTickEvent.Pre e) {
        tic(e.getEntity());
    }

    static void apres(PlayerTickEvent.Post e) {
        ticApres(e.getEntity());
    }

    /** Le journal de débogage, piolets techniques ou griffes en main droite. */
    static void trace(Player j, String quoi) {
        // Checked first so nothing is computed when tracing is off.
        if (!TRACE) return;
        if (!(j.getMainHandItem().getItem() instanceof ObjetPioletsTech
                || j.getMainHandItem().getItem() instanceof Griffes)) return;
        Etat e = etat(j);
        var w = paroi(j);
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[grimpe] %s %s y %.3f vy %.3f sol %s coll %s vol %s accroupi %s lache %d tech %d tient %d paroi %s autre %s grimpable %s",
                j.level().isClientSide ? "client" : "serveur", quoi, j.getY(),
                j.getDeltaMovement().y, j.onGround(), j.horizontalCollision,
                j.getAbilities().flying, j.isShiftKeyDown(), e.lache, e.tech, e.tient,
                w == null ? "-" : id(w.etat()),
                j.getOffhandItem().isEmpty() ? "vide"
                        : idObjet(j.getOffhandItem()),
                j.onClimbable()));
    }

    static String idObjet(ItemStack s) {
        return BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
    }

    /**
     * Avant le tick du joueur : piolet, piolets techniques, griffes. S'exécute côté
     * client et serveur ; l'usure ne touche que le serveur.
     */
    public static void tic(Player j) {
        trace(j, "debut");
        // Spectators and flying players return before any reset, so their Etat stays as it was.
        if (j.isSpectator() || j.getAbilities().flying) return;
        Etat e = etat(j);
        // The rain sets mouille again every tick, so hands stay wet for MOUILLE ticks after
        // leaving the rain.
        Level n = j.level();

        // La pluie mouille les mains.
        if (mouilleIci(j)) e.mouille = n.getGameTime() + MOUILLE;

        // Le pas vertical du tick, pour le freinage.
        e.dy = Double.isNaN(e.yPrec) ? 0.0 : j.getY() - e.yPrec;
        // dy is 0 on the first tick because yPrec starts as NaN.
        e.yPrec = j.getY();
        if (e.lache > 0) e.lache--;
        if (e.sautCd > 0) e.sautCd--;

        // En l'air : piolet, puis piolets techniques, puis griffes.
        if (!j.onGround() && !j.isInWater()) {
            // On a climbable block, none of the tools act. Only the amber hold can catch a fall.
            if (j.onClimbable()) { prisesAmbre(j); return; }

            // Order matters. A piolet in use takes precedence over technical piolets, and both
            // take precedence over claws.
            if (piolet(j, e)) { trace(j, "accroche"); return; }
            if (techniques(j, e)) { trace(j, "accroche"); return; }
            griffes(j, e);
            trace(j, "fin");
            return;
        }
        // Reached on the ground or in water. Resetting to -1 gives a full reserve on the next
        // grip.
        e.piolet = -1;
        e.tech = -1;
        e.tient = -1;
        e.yGriffe = Double.NaN;
        e.frein = false;
        // Au sol, le freinage sans fracture prend fin.
        if (j.onGround()) {
            // Cleared only on real ground contact, not in water.
            e.freinSansFracture = false;
            // Au pied d'un mur, la montée peut commencer.
            if (!j.isInWater() && j.horizontalCollision
                    && !j.isShiftKeyDown() && !techniques(j, e))
                griffes(j, e);
        }
    }

    /** Le piolet en cours d'usage : accroché sur sa réserve, sinon il freine la chute. */
    static boolean piolet(Player j, Etat e) {
        // Acts only while the piolet is actively being used, in either hand.
        if (!j.isUsingItem() || !(j.getUseItem().getItem() instanceof ObjetPiolet p)) return false;
        Paroi w = paroi(j);
        // Without a wall in front, there is neither hold nor braking.
        if (w == null) return false;
        Vec3 v = j.getDeltaMovement();

        if (p.mord(w.etat())) {
            // The reserve is read from the wall block only on the first tick of a grip. After that
            // the stored countdown is used, even if the wall changes.
            int r = e.piolet < 0 ? p.reserve(w.etat()) : e.piolet;
            if (r > 0) {
                if (e.piolet < 0) {
                    accroches++;
                    if (j instanceof ServerPlayer sp) Succes.declencher(sp, "piolet");
                }
                // A jump needs more than 15 ticks of reserve, so it can never empty the reserve by
                // itself. With r=100, a jump leaves 84 after this tick's cost.
                double vy = 0;
                // Le saut au piolet : coûte 15 ticks de réserve.
                if (saute(j) && e.sautCd == 0 && r > 15) {
                    vy = 0.42; // la poussée d'un saut vanille
                    r -= 15;
                    e.sautCd = 10;
                    sauts++;
                }
                // When the stored value reaches 0, the next tick fails r > 0 and falls through to
                // braking.
                e.piolet = r - 1;
                j.setDeltaMovement(v.x * 0.5, vy, v.z * 0.5);
                j.resetFallDistance();
                // One durability point every 20 server ticks of holding.
                if (!j.level().isClientSide && ++e.ticsPiolet % RECHARGE == 0)
                    j.getUseItem().hurtAndBreak(1, j, j.getUsedItemHand() == InteractionHand.MAIN_HAND
                            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                return true;
            }
        }

        // Le freinage : la chute se lit sur la vitesse comme sur le pas vertical du tick.
        double chute = Math.min(v.y, e.dy);
        // Using the lower of velocity and actual step catches falls whose velocity was reset.
        // Braking only starts below -0.3 per tick.
        if (chute < -0.3) {
            double vy = Math.max(v.y, -0.35);
            j.setDeltaMovement(v.x * 0.6, vy, v.z * 0.6);
            // Fall distance drops by 0.7 times the fall speed, with the speed capped at 3. A drop
            // of -1.0 removes 0.7 per tick, and a drop of -5 removes 2.1.
            j.fallDistance = Math.max(0, j.fallDistance - 0.7f * (float) -Math.max(chute, -3));
            if (!e.frein) freins++; // un seul compte par freinage
            e.frein = true;
            if (p.rang == 3) e.freinSansFracture = true;
            // Braking wears one point every 10 server ticks, on the same counter as holding.
            if (!j.level().isClientSide && ++e.ticsPiolet % 10 == 0)
                j.getUseItem().hurtAndBreak(1, j, j.getUsedItemHand() == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            return true;
        }
        return false;
    }

    /**
     * Contre la paroi : collision horizontale, ou, côté serveur, un pas vertical égal
     * à la vitesse voulue.
     */
    static boolean contre(Player j, Etat e, double vy) {
        // Client and fake players rely only on horizontal collision. On the server, a player whose
        // last step matched the climb speed within 0.02 also keeps hold.
        if (j.horizontalCollision) return true;
        return !j.level().isClientSide && !(j instanceof FakePlayer)
                && Math.abs(e.dy - vy) < 0.02;
    }

    // ---- les piolets techniques -----------------------------------------

    /** Le piolet technique en main droite, la gauche vide ; sinon le vide. */
    public static ItemStack paire(Player j) {
        ItemStack s = j.getMainHandItem();
        return s.getItem() instanceof ObjetPioletsTech && j.getOffhandItem().isEmpty() ? s : ItemStack.EMPTY;
    }

    /** La montée aux piolets techniques ; accroupi, la tenue sur place. */
    static boolean techniques(Player j, Etat e) {
        ItemStack s = paire(j);
        // After a release, the pair cannot grip again for lache ticks.
        if (s.isEmpty() || e.lache > 0) return false;
        ObjetPioletsTech t = (ObjetPioletsTech) s.getItem();
        Paroi w = paroi(j);
        // Sous un plafond, la montée est ralentie, sauf au rang 3.
        double monte = TECH_V[t.rang] * (plafond(j) && t.rang != 3 ? 0.5 : 1.0);
        // Crouching holds even when not counted as against the wall. Rank 0 under a ceiling climbs
        // at 0.025 instead of 0.05.
        if (w != null && t.mord(w.etat()) && (contre(j, e, monte) || j.isShiftKeyDown())) {
            Vec3 v = j.getDeltaMovement();
            double vy;
            // Accroupi : tenue sur place.
            if (j.isShiftKeyDown()) {
                // Holding uses its own 200-tick budget, apart from the climb reserve. Both return
                // to -1 only on the ground or in water.
                int ti = e.tient < 0 ? TECH_TIENT : e.tient;
                if (ti <= 0) return false;
                e.tient = ti - 1;
                vy = 0;
            } else {
                // Sinon : la montée.
                int r = e.tech < 0 ? TECH_RESERVE[t.rang] : e.tech;
                // An empty reserve returns false, so tic then tries the claws.
                if (r <= 0) return false;
                e.tech = r - 1;
                vy = monte;
            }
            j.setDeltaMovement(v.x, vy, v.z);
            j.resetFallDistance();
            // L'usure, côté serveur seul.
            if (!j.level().isClientSide) {
                // One point of wear every 20 server ticks. Burns from hot rock happen only on
                // those same ticks.
                if (++e.ticsTech % 20 == 0) {
                    s.hurtAndBreak(1, j, EquipmentSlot.MAINHAND);
                    // La roche brûlante blesse aux rangs 0 et 1.
                    if (brulant(w.etat()) && t.rang < 2) {
                        j.hurt(j.damageSources().hotFloor(), 1.0f);
                        brulures++;
                    }
                }
                // Tested for equality, so it fires only on the tick the counter reaches 160.
                if (e.ticsTech == 160 && j instanceof ServerPlayer sp) Succes.declencher(sp, "piolets_techniques");
            }
            return true;
        }
        return false;
    }

    // ---- les griffes ----------------------------------------------------

    /** Les griffes en main, la droite d'abord, ou le vide. */
    public static ItemStack griffesTenues(Player j) {
        if (j.getMainHandItem().getItem() instanceof Griffes) return j.getMainHandItem();
        return j.getOffhandItem().getItem() instanceof Griffes ? j.getOffhandItem() : ItemStack.EMPTY;
    }

    /** Montée aux griffes, en blocs par tick. */
    public static final double GRIFFES_V = 0.15;

    static boolean griffes(Player j, Etat e) {
        // Main hand is checked first, as in griffesTenues.
        ItemStack s = griffesTenues(j);
        if (s.isEmpty()) return false;
        Griffes g = (Griffes) s.getItem();
        Vec3 v = j.getDeltaMovement();

        // Contre la paroi : la montée, ou la tenue accroupi.
        Paroi w = paroi(j);
        if (w != null && g.mord(w.etat())
                && (contre(j, e, GRIFFES_V) || j.isShiftKeyDown())) {
            // Crouching holds in place with vertical speed 0. Otherwise the player climbs 0.15 per
            // tick, about one wear point every 7 ticks.
            j.setDeltaMovement(v.x, j.isShiftKeyDown() ? 0 : GRIFFES_V, v.z);
            j.resetFallDistance();
            usureGriffes(j, e, s);
            return true;
        }

        // Au plafond, rangs 2 et plus : suspendu.
        if (g.rang >= 2 && w == null && plafond(j) && (j.isShiftKeyDown() || saute(j))) {
            // Reached only when no wall is found in front. Rank 2 and above can hang under a
            // ceiling by crouching or pressing jump.
            j.setDeltaMovement(v.x * 0.8, 0, v.z * 0.8);
            j.resetFallDistance();
            return true;
        }

        // Forgetting the altitude stops the next climb from counting the height gained or lost
        // since this one.
        e.yGriffe = Double.NaN;
        return false;
    }

    /**
     * L'usure des griffes à la montée seulement : un point par bloc monté, côté
     * serveur. L'altitude se mesure des deux côtés.
     */
    static void usureGriffes(Player j, Etat e, ItemStack s) {
        double y = j.getY();
        // Only upward steps count. The first tick after a reset only records the altitude.
        if (!Double.isNaN(e.yGriffe) && y > e.yGriffe) e.monteGriffe += y - e.yGriffe;
        e.yGriffe = y;
        if (!j.level().isClientSide && e.monteGriffe >= 1) {
            int k = (int) e.monteGriffe;
            e.monteGriffe -= k;
            // The slot follows the identity of the stack, so a main-hand pair is worn through
            // MAINHAND, like griffesTenues prefers.
            s.hurtAndBreak(k, j, j.getMainHandItem() == s
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            if (j instanceof ServerPlayer sp) Succes.declencher(sp, "griffes");
        }
    }

    // ---- la prise d'ambre -----------------------------------------------

    /** Sur une prise d'ambre (rang 2), la chute est rattrapée. */
    static void prisesAmbre(Player j) {
        BlockState b = j.level().getBlockState(j.blockPosition());
        if (!(b.getBlock() instanceof BlocPrise p) || p.rang != 2) return;
        // Catches when falling faster than 0.1 per tick or after more than 1 block of fall. Only
        // the second case is counted in rattrapes.
        if (j.getDeltaMovement().y < -0.1 || j.fallDistance > 1) {
            if (j.fallDistance > 1) rattrapes++;
            Vec3 v = j.getDeltaMovement();
            j.setDeltaMovement(v.x * 0.5, 0, v.z * 0.5);
            j.resetFallDistance();
        }
    }

    // ======================================================================
    //  APRÈS LE TICK
    // ======================================================================

    public static void ticApres(Player j) {
        if (j.isSpectator()) return;
        Etat e = etat(j);
        Level n = j.level();
        int c = crampons(j);
        BlockState sol = j.getBlockStateOn();
        boolean auSol = j.onGround();

        // Crampons sur la glace : l'adhérence d'un sol ordinaire.
        if (c >= 0 && auSol && (glaceVanilla(sol) || c >= 1 && glace(sol))) {
            // Rank 0 bites only on vanilla ice, and rank 1 and above on any ice.
            float f = sol.getFriction(n, j.getOnPos(), j);
            if (f > 0.6f) {
                Vec3 v = j.getDeltaMovement();
                // Scales horizontal speed down to match a friction of 0.6. Ice at 0.98 gives
                // k≈0.61.
                double k = 0.6 / f;
                j.setDeltaMovement(v.x * k, v.y, v.z * k);
            }
        }

        // Sur la neige et la glace, les crampons montent les petites marches.
        modif(j, Attributes.STEP_HEIGHT, PAS, c >= 0 && auSol && (neige(sol) || glace(sol)) ? 0.4 : 0.0,
                AttributeModifier.Operation.ADD_VALUE);

        // Sur la pierre, les crampons ralentissent.
        boolean lent = c >= 0 && auSol
                && (pierre(sol) || (c == 0 && sol.is(Strate8.MOUSSE.get())));
        // ADD_MULTIPLIED_TOTAL with -0.10 makes the player 10% slower. Rank 0 is also slowed on
        // strate 8 moss.
        modif(j, Attributes.MOVEMENT_SPEED, LENT, lent ? -0.10 : 0.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // Le déplacement horizontal du tick.
        double dx = Double.isNaN(e.xPrec) ? 0 : j.getX() - e.xPrec;
        // Only xPrec is tested, which is enough since xPrec and zPrec are always set together.
        double dz = Double.isNaN(e.xPrec) ? 0 : j.getZ() - e.zPrec;
        e.xPrec = j.getX();
        e.zPrec = j.getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        // The chain step plays every 8 ticks while moving more than 0.05 per tick on crampons.
        if (!n.isClientSide && c >= 0 && auSol && d > 0.05 && j.tickCount % 8 == 0)
            n.playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.CHAIN_STEP,
                    SoundSource.PLAYERS, 0.35f, 1.6f);

        // Les succès des crampons et des chaussons.
        if (!n.isClientSide && j.tickCount % 40 == 0 && j instanceof ServerPlayer sp) {
            if (c >= 0 && auSol && (glace(sol) || neige(sol))) Succes.declencher(sp, "crampons");
            if (chaussons(j) >= 0 && !auSol && j.horizontalCollision && Butins.gantsEnMain(j))
                Succes.declencher(sp, "chaussons");
        }

        // L'usure des chaussons à la marche.
        if (!n.isClientSide && chaussons(j) >= 0 && auSol && !j.onClimbable()
                && d < 2.0) {
            // Steps of 2 blocks or more in one tick are ignored, so large jumps in position cause
            // no wear.
            e.marche += d;
            // One point per 4 blocks walked. The rest carries over, so 5 blocks leaves 1 toward
            // the next point.
            if (e.marche >= MARCHE) {
                e.marche -= MARCHE;
                j.getItemBySlot(EquipmentSlot.FEET).hurtAndBreak(1, j, EquipmentSlot.FEET);
                usuresChaussons++;
            }
        }

        // L'échelle de fil d'or accélère la montée.
        if (j.onClimbable()) {
            BlockState b = n.getBlockState(j.blockPosition());
            Vec3 v = j.getDeltaMovement();
            // Only for the rank 2 rope ladder, and only when climbing speed is between 0.15 and
            // 0.21. A speed of 0.2 becomes 0.26.
            if (b.getBlock() instanceof BlocEchelleCorde
                    && b.getValue(BlocEchelleCorde.RANG) == 2 && v.y > 0.15 && v.y < 0.21)
                j.setDeltaMovement(v.x, v.y * 1.3, v.z);
        }
    }

    // ======================================================================
    //  LES ATTRIBUTS
    // ======================================================================

    /** Pose, met à jour ou retire un modificateur transitoire. */
    static void modif(Player j, Holder<Attribute> a,
                       ResourceLocation id, double val,
                       AttributeModifier.Operation op) {
        AttributeInstance i = j.getAttribute(a);
        if (i == null) return;
        AttributeModifier m = i.getModifier(id);
        // A value of 0 removes the modifier. This keeps the attribute free of zero entries, since
        // modif is called every tick.
        if (val == 0) {
            if (m != null) i.removeModifier(id);
        } else if (m == null || m.amount() != val) {
            // Rewritten only when the amount changes, so an unchanged value does no work each
            // tick.
            i.addOrUpdateTransientModifier(new AttributeModifier(id, val, op));
        }
    }

    // ======================================================================
    //  LES AUTRES EFFETS
    // ======================================================================

    /** Des crampons aux pieds. */
    public static boolean portePoudreuse(Entity e) {
        return e instanceof LivingEntity l && crampons(l) >= 0;
    }

    // ---- la résine et l'acide -------------------------------------------

    /** Crampons de rang 2 ou plus, les yeux hors de la résine. */
    public static boolean resinePieds(LivingEntity v) {
        return crampons(v) >= 2 && !v.isEyeInFluidType(Resine.TYPE.value());
    }

    /** Crampons de rang 3 ou plus. */
    public static boolean acideBottes(LivingEntity v) {
        return crampons(v) >= 3;
    }

    /** Ticks passés dans l'acide avec des crampons de rang 3 ou plus. */
    public static final WeakHashMap<LivingEntity, Integer> ACIDE = new WeakHashMap<>();

    /** Les 20 premiers ticks dans l'acide sont épargnés, les yeux hors de l'acide. */
    public static boolean acideEpargne(LivingEntity v) {
        // Eyes in the acid, or crampons below rank 3, clear the count. The next entry starts again
        // at 1.
        if (crampons(v) < 3 || v.isEyeInFluidType(Acide.TYPE.value())) {
            ACIDE.remove(v);
            return false;
        }
        // Counts ticks per entity. Ticks 1 to 20 are spared, and the 21st is not.
        int t = ACIDE.merge(v, 1, Integer::sum);
        return t <= 20;
    }

    public static void hors(LivingEntity v) {
        ACIDE.remove(v);
    }

    // ---- le freinage sans fracture --------------------------------------

    /** Un freinage au piolet de rang 3 depuis le dernier contact au sol. */
    public static boolean sansFracture(LivingEntity v) {
        return v instanceof Player j && etat(j).freinSansFracture;
    }

    // ---- l'éclair -------------------------------------------------------

    /** Un éclair fait lâcher les piolets techniques des joueurs proches. */
    public static void eclairAutour(ServerLevel n, Vec3 c) {
        // Every player in the level is tried. The 8-block distance filter is applied in touche.
        for (ServerPlayer j : n.players()) touche(j, c);
    }

    /** Lâche les piolets techniques de rang inférieur à 4 d'un joueur en l'air,
     *  à 8 blocs au plus de l'éclair. */
    public static boolean touche(Player j, Vec3 c) {
        ItemStack s = paire(j);
        // Rank 4 pairs, players on the ground, and players further than 8 blocks are not affected.
        if (s.isEmpty() || ((ObjetPioletsTech) s.getItem()).rang >= 4
                || j.onGround() || j.position().distanceTo(c) > 8) return false;
        lacher(j);
        return true;
    }

    /** Les piolets techniques lâchent, et le client est prévenu. */
    public static void lacher(Player j) {
        Etat e = etat(j);
        // A reserve of 0 blocks climbing until ground or water resets it to -1. lache blocks
        // gripping for 20 ticks.
        e.tech = 0;
        e.lache = 20;
        laches++;
        if (j instanceof ServerPlayer sp && !(sp instanceof FakePlayer))
            PacketDistributor.sendToPlayer(sp, new Paquet(2));
    }

    // ======================================================================
    //  LE PAQUET
    // ======================================================================

    /** Vers le client : 1, mains mouillées ; 2, piolets lâchés. */
    public record Paquet(int code) implements CustomPacketPayload {
        public static final Type<Paquet> TYPE = new Type<>(HoleMod.id("hole_grimpe"));
        /**
         * The code travels as a VAR_INT.
         */
        public static final StreamCodec<ByteBuf, Paquet> CODEC =
                ByteBufCodecs.VAR_INT.map(Paquet::new, Paquet::code);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void recu(Paquet p, IPayloadContext ctx) {
            // Runs on the main thread, not the network thread, because it touches the player's
            // Etat.
            ctx.enqueueWork(() -> {
                Player j = ctx.player();
                // The client sets its own deadline from its own game time. Codes other than 1 and
                // 2 are ignored.
                if (p.code() == 1) etat(j).mouille = j.level().getGameTime() + MOUILLE;
                else if (p.code() == 2) {
                    Etat e = etat(j);
                    e.tech = 0;
                    e.lache = 20;
                }
            });
        }
    }

    /**
     * Fixed ids, so modif finds and replaces the same modifier each tick instead of stacking new
     * ones.
     */
    static final ResourceLocation PAS = HoleMod.id("crampons_pas");
    static final ResourceLocation LENT = HoleMod.id("crampons_pierre");
}

/*
 * Checks that the virescite material of S12 sits one step above the S11 succinite material, and
 * that its content is all in place. lancer is the only entry point and runs seven groups of checks
 * in a fixed order. Between them they cover tool and armor statistics, which pickaxes may harvest
 * the ore, recipes, loot from Block.getDrops, item tags, vein placement (both in the
 * Cuves.virescite predicate and in really generated S12 chunks), and lang keys and resource files.
 * Each group builds its own condition and detail text and hands both to verif. No state is shared
 * between groups except the server passed in. res reads classpath resources for the recipe and
 * data groups.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate11.EquipementS11;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.EquipementS12;
import com.fentetia.hole.strate12.Strate12;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Tests t263 : la virescite (S12), un cran au-dessus de la succinite. Statistiques comparées à la
 * S11 (outils, armure pièce par pièce, minerai un peu plus dur) ; paliers d'outils (seules les
 * pioches de succinite et de virescite minent la virescite) ; recettes, étiquettes, butin,
 * occurrence en veines et minerai posé dans la vraie S12 générée ; textes, textures et avancements.
 */
final class TestsT263 {
    /**
     * Private constructor: the class only holds static checks and is never instantiated.
     */
    private TestsT263() {}

    /**
     * Needs a running server, because recipes, enchantment holders, the overworld and the S12
     * level are all read from it. The groups depend on nothing computed by the others, so their
     * order only affects the order of reports.
     */
    static void lancer(final MinecraftServer server) {
        stats();
        paliers();
        recettes(server);
        butin(server);
        etiquettes();
        occurrence(server);
        donnees();
    }

    /**
     * Opens the resource through HoleMod's class loader and decodes all its bytes as UTF-8. Both a
     * missing resource and a read failure give null, so callers treat null as absent.
     */
    private static String res(final String chemin) {
        try (final InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(chemin)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            return null;
        }
    }

    /**
     * Resolves the id through HoleMod.id in the item registry, with no existence check of its own.
     */
    private static Item objet(final String id) {
        return BuiltInRegistries.ITEM.get(HoleMod.id(id));
    }

    // ----- Statistiques : un cran au-dessus, dans la même marge -----

    private static void stats() {
        // Tool rule checked below: uses must be strictly higher but at most 15 % higher. Speed and
        // attack bonus must each be higher by at most 1.0. Enchantability must be exactly one
        // more.
        final Tier succinite = EquipementS11.SUCCINITE;
        // Example: if succinite had 2000 uses, virescite passes with 2001 to 2300. 2300 is equal
        // to 2000 × 1.15, so it still passes, and 2301 fails.
        final Tier virescite = EquipementS12.VIRESCITE;
        // Outils : au-dessus, durabilité de 15 % de plus au plus.
        verif(virescite.getUses() > succinite.getUses()
                        && virescite.getUses() <= succinite.getUses() * 1.15f
                        && virescite.getSpeed() > succinite.getSpeed()
                        && virescite.getSpeed() - succinite.getSpeed() <= 1.0f
                        && virescite.getAttackDamageBonus() > succinite.getAttackDamageBonus()
                        && virescite.getAttackDamageBonus() - succinite.getAttackDamageBonus() <= 1.0f
                        && virescite.getEnchantmentValue() == succinite.getEnchantmentValue() + 1,
                String.format(Locale.ROOT,
                        "t263 virescite : outils un cran au-dessus de la succinite (%d/%.1f/%.1f/%d contre %d/%.1f/%.1f/%d)",
                        virescite.getUses(), virescite.getSpeed(), virescite.getAttackDamageBonus(),
                        virescite.getEnchantmentValue(), succinite.getUses(), succinite.getSpeed(),
                        succinite.getAttackDamageBonus(), succinite.getEnchantmentValue()));
        // Armure : au-dessus pièce par pièce (défense +1 au plus par pièce, +2 au total),
        // durabilité un peu plus haute.
        final ArmorItem[][] pieces = {
                {EquipementS11.CASQUE.get(), EquipementS12.CASQUE.get()},
                {EquipementS11.PLASTRON.get(), EquipementS12.PLASTRON.get()},
                {EquipementS11.JAMBIERES.get(), EquipementS12.JAMBIERES.get()},
                {EquipementS11.BOTTES.get(), EquipementS12.BOTTES.get()}
        };
        // Running defense totals for the four pieces, compared after the loop against the overall
        // cap.
        int defense11 = 0;
        int defense12 = 0;
        // Combined with &=, so one failing piece fails the whole armor check while the loop still
        // builds the detail for all four pieces.
        boolean ok = true;
        final StringBuilder detail = new StringBuilder();
        for (final ArmorItem[] piece : pieces) {
            defense11 += piece[0].getDefense();
            defense12 += piece[1].getDefense();
            // Durability is read from a fresh stack's max damage rather than from a field of the
            // item.
            final int durability11 = new ItemStack(piece[0]).getMaxDamage();
            final int durability12 = new ItemStack(piece[1]).getMaxDamage();
            // Knockback resistance comes from the value of each piece's armor material holder.
            final float knockback11 = piece[0].getMaterial().value().knockbackResistance();
            final float knockback12 = piece[1].getMaterial().value().knockbackResistance();
            // Per-piece rule: defense equal or +1; toughness strictly higher by at most 0.5, where
            // 0.5001 absorbs float rounding; knockback resistance strictly higher; enchantability
            // exactly +1. Durability must be higher by at most 10 %, e.g. 500 gives 501 to 550.
            ok &= piece[1].getDefense() >= piece[0].getDefense()
                    && piece[1].getDefense() - piece[0].getDefense() <= 1
                    && piece[1].getToughness() > piece[0].getToughness()
                    && piece[1].getToughness() - piece[0].getToughness() <= 0.5001f
                    && knockback12 > knockback11
                    && durability12 > durability11
                    && durability12 <= durability11 * 1.10f
                    && piece[1].getEnchantmentValue() == piece[0].getEnchantmentValue() + 1;
            // Detail entry for each piece: virescite values first, then succinite values after
            // "<-", in the order defense/toughness/knockback/durability.
            detail.append(String.format(Locale.ROOT,
                    " %s %d/%.1f/%.2f/%d<-%d/%.1f/%.2f/%d",
                    piece[1].getType().getName(), piece[1].getDefense(), piece[1].getToughness(),
                    knockback12, durability12, piece[0].getDefense(), piece[0].getToughness(),
                    knockback11, durability11));
        }
        // Each piece may gain 0 or 1 defense, so up to +4 would pass the loop alone; this caps the
        // total at +1 or +2. Example: +1 on chestplate and leggings only passes, while +1 on three
        // pieces fails.
        verif(ok && defense12 > defense11 && defense12 - defense11 <= 2,
                "t263 virescite : armure un cran au-dessus, piece a piece ("
                + defense12 + " contre " + defense11 + " ;" + detail + ")");
        // Minerai : un demi-cran de dureté de plus, pas davantage, résistance aux explosions d'au moins 9.
        final float hardness11 = EquipementS11.MINERAI.get().defaultBlockState().getDestroySpeed(null, BlockPos.ZERO);
        final float hardness12 = EquipementS12.MINERAI.get().defaultBlockState().getDestroySpeed(null, BlockPos.ZERO);
        // The ore must be strictly harder, by at most half a point, where 0.5001 absorbs float
        // rounding. Its explosion resistance must also be at least 9.
        verif(hardness12 > hardness11 && hardness12 - hardness11 <= 0.5001f
                        && EquipementS12.MINERAI.get().getExplosionResistance() >= 9.0f,
                "t263 virescite : minerai un peu plus dur que la succinite ("
                + hardness12 + " contre " + hardness11 + ")");
        // Vitesse : la pioche de virescite creuse la virescite à la vitesse de son palier,
        // plus vite que celle de succinite.
        final ItemStack pioche = new ItemStack(EquipementS12.PIOCHE.get());
        // Default ore state shared by the three speed readings below.
        final BlockState mineraiState12 = EquipementS12.MINERAI.get().defaultBlockState();
        // The virescite pickaxe's speed on the ore must equal the tier speed exactly. It must also
        // be strictly greater than the succinite pickaxe's speed on the same state. The repair
        // condition accepts the virescite ingot for the tools and the helmet's armor material, and
        // rejects the succinite ingot for the tools.
        verif(pioche.getDestroySpeed(mineraiState12) == virescite.getSpeed()
                        && pioche.getDestroySpeed(mineraiState12) > new ItemStack(EquipementS11.PIOCHE.get())
                        .getDestroySpeed(mineraiState12),
                "t263 virescite : la pioche de virescite creuse plus vite ("
                + pioche.getDestroySpeed(mineraiState12) + ")");
        // Réparation : au lingot de virescite, jamais à celui de succinite.
        verif(virescite.getRepairIngredient().test(new ItemStack(EquipementS12.LINGOT.get()))
                        && !virescite.getRepairIngredient().test(new ItemStack(EquipementS11.LINGOT.get()))
                        && EquipementS12.CASQUE.get().getMaterial().value().repairIngredient().get()
                        .test(new ItemStack(EquipementS12.LINGOT.get())),
                "t263 virescite : outils et armure se reparent au lingot de virescite");
        // The raw material and the ingot must both carry the fire-resistant data component on a
        // default stack.
        verif(new ItemStack(EquipementS12.BRUTE.get()).has(DataComponents.FIRE_RESISTANT)
                        && new ItemStack(EquipementS12.LINGOT.get()).has(DataComponents.FIRE_RESISTANT),
                "t263 virescite : brute et lingot resistent au feu (comme la succinite)");
    }

    // ----- Paliers : seule la succinite (par extension de virescite) mine la virescite -----

    private static void paliers() {
        // Virescite ore state used for every harvest check in this group.
        final BlockState state = EquipementS12.MINERAI.get().defaultBlockState();
        // Ni le netherite, ni le diamant, ni les pioches des strates inférieures n'y suffisent.
        final String[] idsPioches = {"hole_pioche_medullite", "hole_pioche_nimbite", "hole_pioche_cryolite",
                "hole_pioche_pyrocite", "hole_pioche_prismite"};
        // Collects the ids of lower-strata pickaxes that are wrongly accepted, for the failure
        // message.
        final StringBuilder detail = new StringBuilder();
        // Baseline: the succinite and virescite pickaxes are accepted, and the vanilla netherite
        // and diamond pickaxes are refused.
        boolean ok = new ItemStack(EquipementS11.PIOCHE.get()).isCorrectToolForDrops(state)
                && new ItemStack(EquipementS12.PIOCHE.get()).isCorrectToolForDrops(state)
                && !new ItemStack(Items.NETHERITE_PICKAXE).isCorrectToolForDrops(state)
                && !new ItemStack(Items.DIAMOND_PICKAXE).isCorrectToolForDrops(state);
        for (final String id : idsPioches) {
            // Each lower-strata pickaxe is resolved by registry id through objet and must be
            // refused.
            final boolean correct = new ItemStack(objet(id)).isCorrectToolForDrops(state);
            ok &= !correct;
            // Only accepted pickaxes are recorded, so detail stays empty when every pickaxe is
            // refused.
            if (correct) detail.append(' ').append(id);
        }
        // The " ; a tort :" suffix is added only when at least one pickaxe was wrongly accepted.
        verif(ok, "t263 virescite : seule la pioche de succinite (ou de virescite) la mine"
                + (detail.length() > 0 ? " ; a tort :" + detail : ""));
        // Mais la pioche de virescite mine, elle, tous les minerais des strates inférieures…
        final String[] mins = {"prismite", "pyrocite", "cryolite", "nimbite", "medullite", "succinite", "virescite"};
        // Names of ores the virescite pickaxe cannot harvest. The list also includes succinite and
        // virescite themselves.
        final StringBuilder rejected = new StringBuilder();
        for (final String nom : mins) {
            // Block ids are built as "hole_minerai_" plus the name, e.g. "nimbite" becomes
            // hole_minerai_nimbite.
            final Block block = BuiltInRegistries.BLOCK.get(HoleMod.id("hole_minerai_" + nom));
            if (!new ItemStack(EquipementS12.PIOCHE.get()).isCorrectToolForDrops(block.defaultBlockState())) {
                rejected.append(' ').append(nom);
            }
        }
        // Passes only if no ore was rejected and the pickaxe also harvests ancient debris and
        // obsidian.
        verif(rejected.length() == 0
                        // …ainsi que les débris antiques et l'obsidienne.
                        && new ItemStack(EquipementS12.PIOCHE.get())
                        .isCorrectToolForDrops(Blocks.ANCIENT_DEBRIS.defaultBlockState())
                        && new ItemStack(EquipementS12.PIOCHE.get())
                        .isCorrectToolForDrops(Blocks.OBSIDIAN.defaultBlockState()),
                "t263 virescite : sa pioche mine tous les minerais inferieurs"
                + (rejected.length() > 0 ? " ; sauf" + rejected : ""));
        // Tag side of the harvest rules: the ore is pickaxe-mineable and carries the vanilla
        // needs-diamond, incorrect-for-diamond and incorrect-for-netherite tags. It must carry
        // neither the S11 nor the S12 incorrect tag. The compacted block must count as a beacon
        // base.
        verif(state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                        && state.is(BlockTags.NEEDS_DIAMOND_TOOL)
                        && state.is(BlockTags.INCORRECT_FOR_DIAMOND_TOOL)
                        && state.is(BlockTags.INCORRECT_FOR_NETHERITE_TOOL)
                        && !state.is(EquipementS11.INCORRECT)
                        && !state.is(EquipementS12.INCORRECT)
                        && EquipementS12.BLOC.get().defaultBlockState().is(BlockTags.BEACON_BASE_BLOCKS),
                "t263 virescite : etiquettes de bloc (pioche, palier diamant exclu, netherite exclu, base de balise)");
    }

    // ----- Recettes : lingot, bloc, outils, armure et leurs avancements -----

    private static boolean contient(final List<Ingredient> liste, final Item item) {
        // Tests each ingredient against a one-item stack of the item and stops at the first match.
        // An empty list gives false.
        for (final Ingredient ingredient : liste) {
            if (ingredient.test(new ItemStack(item))) return true;
        }
        return false;
    }

    /**
     * Recipes are looked up by key in the server's recipe manager, so datapacks must already be
     * loaded.
     */
    private static void recettes(final MinecraftServer server) {
        final RecipeManager recipes = server.getRecipeManager();
        // Lingot : 2 brutes + éclat d'herissacide + lingot de succinite.
        final RecipeHolder<?> lingot = recipes.byKey(HoleMod.id("hole_lingot_virescite")).orElse(null);
        // Stays false when the ingot recipe is missing, so absence fails the check.
        boolean okL = false;
        if (lingot != null) {
            final NonNullList<Ingredient> ingredients = lingot.value().getIngredients();
            // Counts the ingredient slots that accept the raw material. A slot accepting several
            // items is counted once per slot.
            int brutes = 0;
            for (final Ingredient ingredient : ingredients) {
                brutes += ingredient.test(new ItemStack(EquipementS12.BRUTE.get())) ? 1 : 0;
            }
            // Exactly four slots: two raw materials, the herissacide shard and the succinite
            // ingot, with the virescite ingot as result. Example: three raw materials plus the
            // shard fails both the count of 2 and the succinite-ingot test.
            okL = ingredients.size() == 4 && brutes == 2
                    && contient(ingredients, ButinS12.ECLAT.get())
                    && contient(ingredients, EquipementS11.LINGOT.get())
                    && lingot.value().getResultItem(server.registryAccess()).is(EquipementS12.LINGOT.get());
        }
        verif(okL, "t263 virescite : lingot = 2 brutes + eclat d'herissacide + lingot de succinite");
        // Les 11 autres recettes et leurs avancements de recette.
        final String[] ids = {
                "hole_bloc_virescite", "hole_lingot_virescite_du_bloc",
                "hole/hole_pioche_virescite", "hole/hole_hache_virescite", "hole/hole_pelle_virescite",
                "hole/hole_houe_virescite", "hole/hole_epee_virescite", "hole/hole_casque_virescite",
                "hole/hole_plastron_virescite", "hole/hole_jambieres_virescite", "hole/hole_bottes_virescite"
        };
        // manque records missing recipes and advancements; avec counts recipes that use the
        // virescite ingot or block.
        final StringBuilder manque = new StringBuilder();
        int avec = 0;
        for (final String id : ids) {
            // The same id string serves as the recipe key and as the advancement path. Ids with a
            // "hole/" prefix keep it in both.
            final RecipeHolder<?> recette = recipes.byKey(HoleMod.id(id)).orElse(null);
            // A missing recipe, or one with an empty result, is recorded and skipped, so it can
            // never add to avec.
            if (recette == null || recette.value().getResultItem(server.registryAccess()).isEmpty()) {
                manque.append(' ').append(id);
                continue;
            }
            // Chacune doit utiliser le lingot ou le bloc de virescite.
            final boolean lingotDedans = contient(recette.value().getIngredients(), EquipementS12.LINGOT.get())
                    || contient(recette.value().getIngredients(), EquipementS12.O_BLOC.get());
            // A recipe that exists but uses neither the ingot nor the block item adds nothing here
            // and makes the final check fail.
            avec += lingotDedans ? 1 : 0;
            // Example: "hole/hole_pioche_virescite" maps to
            // data/fentetia_hole/advancement/recipes/hole/hole_pioche_virescite.json.
            if (res("data/fentetia_hole/advancement/recipes/" + id + ".json") == null) {
                manque.append(" (avancement)").append(id);
            }
        }
        // Passes only when nothing was recorded missing and all 11 recipes used the ingot or block
        // item.
        verif(manque.length() == 0 && avec == ids.length,
                "t263 virescite : 11 autres recettes (bloc, 9 lingots, outils, armure) et leurs avancements de recette ("
                + avec + "/" + ids.length + (manque.length() > 0 ? " ; manque" + manque : "") + ")");
        // Bloc en 3x3, et 9 lingots rendus par le bloc.
        final RecipeHolder<?> lingotDuBloc = recipes.byKey(HoleMod.id("hole_lingot_virescite_du_bloc")).orElse(null);
        final RecipeHolder<?> blocRecette = recipes.byKey(HoleMod.id("hole_bloc_virescite")).orElse(null);
        verif(lingotDuBloc != null && blocRecette != null
                        && lingotDuBloc.value().getResultItem(server.registryAccess()).getCount() == 9
                        && blocRecette.value().getIngredients().size() == 9,
                "t263 virescite : bloc 3x3 et 9 lingots du bloc");
    }

    // ----- Butin : minerai = 1 brute, Fortune III au plus 4, Toucher de Soie rend le minerai -----

    private static void butin(final MinecraftServer server) {
        // Drops are computed in the overworld for a state at the origin, with a null block entity
        // and a null entity. Nothing is placed in the world.
        final ServerLevel level = server.overworld();
        final BlockState state = EquipementS12.MINERAI.get().defaultBlockState();
        final ItemStack pioche = new ItemStack(EquipementS12.PIOCHE.get());
        // Sans enchantement : une brute, rien d'autre.
        final List<ItemStack> drops = Block.getDrops(state, level, BlockPos.ZERO, null, null, pioche);
        // Without enchantment, the drop must be one stack of exactly one raw material.
        final boolean brute = drops.size() == 1 && drops.get(0).is(EquipementS12.BRUTE.get()) && drops.get(0).getCount() == 1;
        // Enchantment holders come from the server's dynamic registry, and the lookup fails if the
        // key is absent.
        final Holder<Enchantment> silk = server.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(Enchantments.SILK_TOUCH);
        final Holder<Enchantment> fortune = server.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(Enchantments.FORTUNE);
        // Copies, so that the base pickaxe stays unenchanted for the block drop check at the end.
        final ItemStack silkPioche = pioche.copy();
        silkPioche.enchant(silk, 1);
        final List<ItemStack> silkDrops = Block.getDrops(state, level, BlockPos.ZERO, null, null, silkPioche);
        // With Silk Touch, the only drop must be the ore item itself.
        final boolean soieOk = silkDrops.size() == 1 && silkDrops.get(0).is(EquipementS12.O_MINERAI.get());
        final ItemStack fortunePioche = pioche.copy();
        fortunePioche.enchant(fortune, 3);
        // Fortune III is sampled over 200 simulated breaks. total must exceed 200, i.e. average
        // more than one raw material per break, and max caps any single stack at 4.
        int total = 0;
        int max = 0;
        for (int i = 0; i < 200; i++) {
            // Example: if every one of the 200 breaks gave exactly one raw material, total would
            // be 200 and the strict test would fail. Only raw-material stacks are counted.
            for (final ItemStack stack : Block.getDrops(state, level, BlockPos.ZERO, null, null, fortunePioche)) {
                if (stack.is(EquipementS12.BRUTE.get())) {
                    total += stack.getCount();
                    max = Math.max(max, stack.getCount());
                }
            }
        }
        verif(brute && soieOk && total > 200 && max <= 4,
                "t263 virescite : butin du minerai (1 brute ; toucher de soie : le minerai ; fortune III : "
                + total + " brutes en 200 coups, max " + max + ")");
        // Le bloc compacté se rend lui-même, simplement.
        final List<ItemStack> blocDrops = Block.getDrops(EquipementS12.BLOC.get().defaultBlockState(),
                level, BlockPos.ZERO, null, null, pioche);
        // The compacted block mined with the unenchanted pickaxe must drop exactly one stack, and
        // that stack must be its own block item.
        verif(blocDrops.size() == 1 && blocDrops.get(0).is(EquipementS12.O_BLOC.get()),
                "t263 virescite : le bloc se rend lui-meme");
    }

    // ----- Étiquettes : communes, outils, armure et enchantements -----

    private static void etiquettes() {
        // Default one-item stacks of the raw material, ingot, ore item and block item for the tag
        // tests.
        final ItemStack brute = new ItemStack(EquipementS12.BRUTE.get());
        final ItemStack lingot = new ItemStack(EquipementS12.LINGOT.get());
        final ItemStack minerai = new ItemStack(EquipementS12.O_MINERAI.get());
        final ItemStack bloc = new ItemStack(EquipementS12.O_BLOC.get());
        // Builds item tags in the common "c" namespace, e.g. "ingots" gives c:ingots.
        final Function<String, TagKey<Item>> cTag =
                p -> ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", p));
        // Each of the four items must carry its common tag, and the ingot must also be a beacon
        // payment.
        verif(brute.is(cTag.apply("raw_materials"))
                        && lingot.is(cTag.apply("ingots"))
                        && minerai.is(cTag.apply("ores"))
                        && bloc.is(cTag.apply("storage_blocks"))
                        && lingot.is(ItemTags.BEACON_PAYMENT_ITEMS),
                "t263 virescite : etiquettes c:raw_materials / ingots / ores / storage_blocks, paiement de balise");
        // Outils et armure : les mêmes classes, les mêmes enchantements que la succinite.
        final boolean outils = new ItemStack(EquipementS12.PIOCHE.get()).is(ItemTags.PICKAXES)
                && new ItemStack(EquipementS12.HACHE.get()).is(ItemTags.AXES)
                && new ItemStack(EquipementS12.PELLE.get()).is(ItemTags.SHOVELS)
                && new ItemStack(EquipementS12.HOUE.get()).is(ItemTags.HOES)
                && new ItemStack(EquipementS12.EPEE.get()).is(ItemTags.SWORDS)
                && new ItemStack(EquipementS12.PIOCHE.get()).is(ItemTags.MINING_ENCHANTABLE)
                && new ItemStack(EquipementS12.EPEE.get()).is(ItemTags.SHARP_WEAPON_ENCHANTABLE)
                && new ItemStack(EquipementS12.CASQUE.get()).is(ItemTags.HEAD_ARMOR_ENCHANTABLE)
                && new ItemStack(EquipementS12.PLASTRON.get()).is(ItemTags.CHEST_ARMOR_ENCHANTABLE)
                && new ItemStack(EquipementS12.JAMBIERES.get()).is(ItemTags.LEG_ARMOR_ENCHANTABLE)
                && new ItemStack(EquipementS12.BOTTES.get()).is(ItemTags.FOOT_ARMOR_ENCHANTABLE)
                && new ItemStack(EquipementS12.BOTTES.get()).is(ItemTags.DURABILITY_ENCHANTABLE);
        // Chaque étiquette vanilla listée doit être portée à l'identique par la pièce de succinite
        // correspondante ; toute différence compte comme écart.
        boolean memes = true;
        // Succinite and virescite counterparts, resolved by registry id through objet.
        final String[][] paires = {
                {"hole_pioche_succinite", "hole_pioche_virescite"},
                {"hole_epee_succinite", "hole_epee_virescite"},
                {"hole_casque_succinite", "hole_casque_virescite"},
                {"hole_bottes_succinite", "hole_bottes_virescite"}
        };
        // Paths in the vanilla namespace, e.g. "enchantable/mining" gives
        // minecraft:enchantable/mining. Only equality is compared, so a tag that neither item
        // carries still passes.
        final String[] tags = {"pickaxes", "swords", "head_armor", "foot_armor",
                "enchantable/mining", "enchantable/weapon", "enchantable/sharp_weapon", "enchantable/armor",
                "enchantable/head_armor", "enchantable/foot_armor", "enchantable/durability",
                "enchantable/vanishing", "enchantable/mining_loot", "enchantable/equippable",
                "trimmable_armor", "breaks_decorated_pots", "cluster_max_harvestables"};
        // Lists each mismatch as "virescite-id:tag" for the failure message.
        final StringBuilder ecarts = new StringBuilder();
        for (final String[] paire : paires) {
            for (final String tag : tags) {
                // 4 pairs × 17 tags give 68 comparisons. The tag key is rebuilt on each pass.
                final TagKey<Item> tagKey = ItemTags.create(
                        ResourceLocation.withDefaultNamespace(tag));
                final boolean succinite = new ItemStack(objet(paire[0])).is(tagKey);
                final boolean virescite = new ItemStack(objet(paire[1])).is(tagKey);
                // A difference in either direction counts: a tag only on succinite or only on
                // virescite.
                if (succinite != virescite) {
                    memes = false;
                    ecarts.append(' ').append(paire[1]).append(':').append(tag);
                }
            }
        }
        // outils requires the listed vanilla tags directly, while memes requires parity with
        // succinite. Both must hold.
        verif(outils && memes,
                "t263 virescite : etiquettes d'outils/armure et d'enchantement identiques a la succinite"
                + (ecarts.length() > 0 ? " ; ecarts" + ecarts : ""));
    }

    // ----- Occurrence : petites veines rares, et le minerai pose dans la vraie S12 -----

    private static void occurrence(final MinecraftServer server) {
        // Sampling grid: x and z run 0 to 254 in steps of 2 (128 values each), and y runs -40 to
        // 119 in steps of 3 (54 values). That gives 128 × 128 × 54 = 884,736 samples.
        int veines = 0;
        int ech = 0;
        for (int x = 0; x < 256; x += 2) {
            for (int z = 0; z < 256; z += 2) {
                for (int y = -40; y < 120; y += 3) {
                    ech++;
                    if (Cuves.virescite(x, y, z)) veines++;
                }
            }
        }
        // veines × 200 < ech means under 0.5 % of samples. With 884,736 samples, at most 4,423
        // hits are allowed, and at least one is required.
        verif(veines > 0 && veines * 200 < ech,
                "t263 virescite : petites veines rares (" + veines + " / " + ech + " echantillons)");
        // Switches from the pure predicate to real terrain: the generated S12 level around its
        // shared spawn.
        final ServerLevel level12 = Strates.strate12(server);
        final BlockPos spawn = level12.getSharedSpawnPos();
        // An arithmetic shift by 4 gives the chunk coordinate, flooring correctly for negative
        // block coordinates too.
        final int cx0 = spawn.getX() >> 4;
        final int cz0 = spawn.getZ() >> 4;
        // minerais counts ore blocks and roche counts rock or mossy rock. egarees counts ore
        // outside a vein, and ratees counts rock the predicate places inside a vein.
        int minerais = 0;
        int roche = 0;
        int ratees = 0;
        int egarees = 0;
        final int bas = level12.getMinBuildHeight();
        final int haut = level12.getMaxBuildHeight();
        final Block minerai = EquipementS12.MINERAI.get();
        final Block rocheBlock = Strate12.ROCHE.get();
        final Block moussueBlock = Strate12.MOUSSUE.get();
        // The extreme ore heights start at the opposite int bounds, so they only appear in the
        // message once ore is found.
        int ymin = Integer.MAX_VALUE;
        int ymax = Integer.MIN_VALUE;
        // One mutable position is reused for every block read, avoiding an allocation per block.
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Covers 5 × 5 = 25 chunks centred on the spawn chunk, as stated in the message.
        for (int cx = cx0 - 2; cx <= cx0 + 2; cx++) {
            for (int cz = cz0 - 2; cz <= cz0 + 2; cz++) {
                // Requests the full chunk, so chunks not yet generated are generated here before
                // being read.
                final LevelChunk chunk = level12.getChunk(cx, cz);
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // World coordinates from the chunk origin (chunk × 16) plus the local
                        // offset.
                        final int wx = (cx << 4) + x;
                        final int wz = (cz << 4) + z;
                        // Scans the whole build height: bas inclusive, haut exclusive.
                        for (int y = bas; y < haut; y++) {
                            pos.set(wx, y, wz);
                            final Block block = chunk.getBlockState(pos).getBlock();
                            // The vein predicate is evaluated at every scanned position, so
                            // generated blocks can be compared with it one to one.
                            final boolean dansVeine = Cuves.virescite(wx, y, wz);
                            if (block == minerai) {
                                minerais++;
                                ymin = Math.min(ymin, y);
                                ymax = Math.max(ymax, y);
                                // Ore where the predicate says no vein counts as stray.
                                egarees += dansVeine ? 0 : 1;
                            } else if (block == rocheBlock || block == moussueBlock) {
                                roche++;
                                // Only rock or mossy rock inside a vein counts as missed. Other
                                // blocks inside a vein, such as air, are ignored.
                                ratees += dansVeine ? 1 : 0;
                            }
                        }
                    }
                }
            }
        }
        // Ore must be under 1 % of ore plus rock, e.g. 100 ore needs more than 9,900 rock. The
        // terrain must also match the predicate exactly in both directions.
        verif(minerais > 0 && roche > 0 && minerais * 100 < roche + minerais
                        && egarees == 0 && ratees == 0,
                "t263 virescite : minerai naturel dans la S12 generee (25 tronçons autour de "
                + spawn.getX() + "," + spawn.getZ() + " : " + minerais + " minerais pour "
                + roche + " roches, y " + ymin + ".." + ymax
                + ", hors veine " + egarees + ", veines restees roche " + ratees + ")");
    }

    // ----- Données : français, anglais, textures, modèles, avancements -----

    private static void donnees() {
        // Both lang files are read whole as text; a missing file gives null.
        final String fr = res("assets/fentetia_hole/lang/fr_fr.json");
        final String en = res("assets/fentetia_hole/lang/en_us.json");
        final String[] keys = {
                "block.fentetia_hole.hole_minerai_virescite", "block.fentetia_hole.hole_bloc_virescite",
                "item.fentetia_hole.hole_virescite_brute", "item.fentetia_hole.hole_lingot_virescite",
                "item.fentetia_hole.hole_pioche_virescite", "item.fentetia_hole.hole_casque_virescite",
                "advancements.fentetia_hole.s12.virescite.title",
                "advancements.fentetia_hole.s12.armure_virescite.title"
        };
        final StringBuilder manques = new StringBuilder();
        for (final String k : keys) {
            // A plain substring search for the quoted key in the raw JSON, with no parsing. If
            // either file is missing, every key is reported.
            if (fr == null || en == null || !fr.contains("\"" + k + "\"") || !en.contains("\"" + k + "\"")) {
                manques.append(' ').append(k);
            }
        }
        // Textures, armor layers, the ore blockstate and the three S12 advancements, checked for
        // existence only.
        final String[] fichiers = {
                "assets/fentetia_hole/textures/block/hole/minerai_virescite.png",
                "assets/fentetia_hole/textures/block/hole/bloc_virescite.png",
                "assets/fentetia_hole/textures/item/hole_virescite_brute.png",
                "assets/fentetia_hole/textures/item/hole_lingot_virescite.png",
                "assets/fentetia_hole/textures/item/hole_pioche_virescite.png",
                "assets/fentetia_hole/textures/models/armor/hole_virescite_layer_1.png",
                "assets/fentetia_hole/textures/models/armor/hole_virescite_layer_2.png",
                "assets/fentetia_hole/blockstates/hole_minerai_virescite.json",
                "data/fentetia_hole/advancement/hole/s12/virescite.json",
                "data/fentetia_hole/advancement/hole/s12/lingot_virescite.json",
                "data/fentetia_hole/advancement/hole/s12/armure_virescite.json"
        };
        for (final String fichier : fichiers) {
            // Opening the stream is enough to prove existence; the content is never read.
            try (final InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(fichier)) {
                if (in == null) manques.append(' ').append(fichier);
            } catch (final IOException e) {
                manques.append(' ').append(fichier);
            }
        }
        // Passes only when no key or file was reported missing; the missing names are appended
        // otherwise.
        verif(manques.length() == 0,
                "t263 virescite : textes FR/EN, textures, modeles d'armure, avancements"
                + (manques.length() > 0 ? " ; manque" + manques : ""));
    }
}

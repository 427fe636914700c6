/*
 * Declares the mod's workshop gear as static deferred registrations: armor materials with
 * four-piece armor sets built through Armures, solcite, mycorite and other tiered tools and
 * weapons, a scented balloon item, a silk ladder item, and the entity type of the parcel a balloon
 * carries. Registration happens when the class's static fields initialize, which init() triggers
 * simply by loading the class. A balloon's scents travel as a list of entity ids in the stack's
 * custom data: use() reads a skin held in the other hand through espece(), adds that id to the
 * list from odeurs(), and rebuilds the stack with ballon(). useOn() then hands the same list to
 * BallonColis, either on a clicked chest or on free space above a block, and the tooltip turns
 * each id back into a name through nomEspece().
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.faune.plaine.EquipementS3;
import com.fentetia.hole.faune.s4.EquipementS4;
import com.fentetia.hole.faune.s6.FauneS6;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.strate7.EquipementS7;

import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Armures, outils, armes et objets de l'atelier, avec le ballon à odeurs
 * et l'échelle de soie.
 */
public final class Atelier {
    /**
     * The class holds only static registrations and helpers, so the private constructor stops
     * anyone from creating an instance.
     */
    private Atelier() {}

    /**
     * The item is looked up by id at call time, not when the field is declared. That is why each
     * material's repair ingredient is wrapped in a supplier: the lookup waits until the supplier
     * is called, after the items exist. If the id is not registered, the defaulted item registry
     * returns its default entry instead of null.
     */
    static ItemLike item(String id) {
        return BuiltInRegistries.ITEM.get(HoleMod.id(id));
    }

    // Armure de mimoroche -- réparée à la peau de mimoroche
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_MIMOROCHE = Armures.materiau(
            "hole_mimoroche", 2, 4, 5, 2, 11, 0.5f, 0f, () -> item("hole_peau_mimoroche"));

    /**
     * Each armor set follows the same pattern: one material from Armures.materiau, then one
     * Armures.piece per slot, all sharing that material and the same trailing integer (14 for
     * every mimoroche piece). To change a set consistently, change all four pieces together.
     */
    public static final DeferredItem<ArmorItem> CASQUE_MIMOROCHE = Armures.piece(
            "hole_casque_mimoroche", M_MIMOROCHE, ArmorItem.Type.HELMET, 14);

    public static final DeferredItem<ArmorItem> PLASTRON_MIMOROCHE = Armures.piece(
            "hole_plastron_mimoroche", M_MIMOROCHE, ArmorItem.Type.CHESTPLATE, 14);

    public static final DeferredItem<ArmorItem> JAMBIERES_MIMOROCHE = Armures.piece(
            "hole_jambieres_mimoroche", M_MIMOROCHE, ArmorItem.Type.LEGGINGS, 14);

    public static final DeferredItem<ArmorItem> BOTTES_MIMOROCHE = Armures.piece(
            "hole_bottes_mimoroche", M_MIMOROCHE, ArmorItem.Type.BOOTS, 14);

    // Armure d'arpenteur -- réparée au cuir d'arpenteur
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_ARPENTEUR = Armures.materiau(
            "hole_arpenteur", 2, 4, 5, 2, 12, 0.5f, 0f, () -> item("hole_cuir_arpenteur"));

    /**
     * The arpenteur pieces use 16 where mimoroche uses 14, and the material's fifth argument is 12
     * instead of 11. Their other material values are identical.
     */
    public static final DeferredItem<ArmorItem> CASQUE_ARPENTEUR = Armures.piece(
            "hole_casque_arpenteur", M_ARPENTEUR, ArmorItem.Type.HELMET, 16);

    public static final DeferredItem<ArmorItem> PLASTRON_ARPENTEUR = Armures.piece(
            "hole_plastron_arpenteur", M_ARPENTEUR, ArmorItem.Type.CHESTPLATE, 16);

    public static final DeferredItem<ArmorItem> JAMBIERES_ARPENTEUR = Armures.piece(
            "hole_jambieres_arpenteur", M_ARPENTEUR, ArmorItem.Type.LEGGINGS, 16);

    public static final DeferredItem<ArmorItem> BOTTES_ARPENTEUR = Armures.piece(
            "hole_bottes_arpenteur", M_ARPENTEUR, ArmorItem.Type.BOOTS, 16);

    // Armure de rubanelle -- réparée à la fourrure de rubanelle
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_RUBANELLE = Armures.materiau(
            "hole_rubanelle", 1, 4, 5, 2, 15, 0f, 0f, () -> item("hole_fourrure_rubanelle"));

    /**
     * Rubanelle is the only material here whose first and sixth arguments are 1 and 0f. Its pieces
     * take 12, the lowest trailing value among the four-piece sets.
     */
    public static final DeferredItem<ArmorItem> CASQUE_RUBANELLE = Armures.piece(
            "hole_casque_rubanelle", M_RUBANELLE, ArmorItem.Type.HELMET, 12);

    public static final DeferredItem<ArmorItem> PLASTRON_RUBANELLE = Armures.piece(
            "hole_plastron_rubanelle", M_RUBANELLE, ArmorItem.Type.CHESTPLATE, 12);

    public static final DeferredItem<ArmorItem> JAMBIERES_RUBANELLE = Armures.piece(
            "hole_jambieres_rubanelle", M_RUBANELLE, ArmorItem.Type.LEGGINGS, 12);

    public static final DeferredItem<ArmorItem> BOTTES_RUBANELLE = Armures.piece(
            "hole_bottes_rubanelle", M_RUBANELLE, ArmorItem.Type.BOOTS, 12);

    // Armure de cornelanterne -- réparée à la peau de cornelanterne
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_CORNELANTERNE = Armures.materiau(
            "hole_cornelanterne", 2, 4, 6, 2, 12, 0.5f, 0f, () -> item("hole_peau_cornelanterne"));

    public static final DeferredItem<ArmorItem> CASQUE_CORNELANTERNE = Armures.piece(
            "hole_casque_cornelanterne", M_CORNELANTERNE, ArmorItem.Type.HELMET, 16);

    public static final DeferredItem<ArmorItem> PLASTRON_CORNELANTERNE = Armures.piece(
            "hole_plastron_cornelanterne", M_CORNELANTERNE, ArmorItem.Type.CHESTPLATE, 16);

    public static final DeferredItem<ArmorItem> JAMBIERES_CORNELANTERNE = Armures.piece(
            "hole_jambieres_cornelanterne", M_CORNELANTERNE, ArmorItem.Type.LEGGINGS, 16);

    public static final DeferredItem<ArmorItem> BOTTES_CORNELANTERNE = Armures.piece(
            "hole_bottes_cornelanterne", M_CORNELANTERNE, ArmorItem.Type.BOOTS, 16);

    // Armure de floracaille -- réparée à l'écaille de floracaille
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_FLORACAILLE = Armures.materiau(
            "hole_floracaille", 2, 5, 5, 2, 12, 1.0f, 0f, () -> item("hole_ecaille_floracaille"));

    public static final DeferredItem<ArmorItem> CASQUE_FLORACAILLE = Armures.piece(
            "hole_casque_floracaille", M_FLORACAILLE, ArmorItem.Type.HELMET, 16);

    public static final DeferredItem<ArmorItem> PLASTRON_FLORACAILLE = Armures.piece(
            "hole_plastron_floracaille", M_FLORACAILLE, ArmorItem.Type.CHESTPLATE, 16);

    public static final DeferredItem<ArmorItem> JAMBIERES_FLORACAILLE = Armures.piece(
            "hole_jambieres_floracaille", M_FLORACAILLE, ArmorItem.Type.LEGGINGS, 16);

    public static final DeferredItem<ArmorItem> BOTTES_FLORACAILLE = Armures.piece(
            "hole_bottes_floracaille", M_FLORACAILLE, ArmorItem.Type.BOOTS, 16);

    // Armure de coconnelle -- réparée à l'élytre de coconnelle
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_COCONNELLE = Armures.materiau(
            "hole_coconnelle", 2, 5, 6, 2, 13, 1.0f, 0f, () -> item("hole_elytre_coconnelle"));

    public static final DeferredItem<ArmorItem> CASQUE_COCONNELLE = Armures.piece(
            "hole_casque_coconnelle", M_COCONNELLE, ArmorItem.Type.HELMET, 15);

    public static final DeferredItem<ArmorItem> PLASTRON_COCONNELLE = Armures.piece(
            "hole_plastron_coconnelle", M_COCONNELLE, ArmorItem.Type.CHESTPLATE, 15);

    public static final DeferredItem<ArmorItem> JAMBIERES_COCONNELLE = Armures.piece(
            "hole_jambieres_coconnelle", M_COCONNELLE, ArmorItem.Type.LEGGINGS, 15);

    public static final DeferredItem<ArmorItem> BOTTES_COCONNELLE = Armures.piece(
            "hole_bottes_coconnelle", M_COCONNELLE, ArmorItem.Type.BOOTS, 15);

    // Armure de jaillisseur -- réparée à la peau de jaillisseur
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_JAILLISSEUR = Armures.materiau(
            "hole_jaillisseur", 2, 5, 6, 2, 14, 1.5f, 0f, () -> item("hole_peau_jaillisseur"));

    public static final DeferredItem<ArmorItem> CASQUE_JAILLISSEUR = Armures.piece(
            "hole_casque_jaillisseur", M_JAILLISSEUR, ArmorItem.Type.HELMET, 16);

    public static final DeferredItem<ArmorItem> PLASTRON_JAILLISSEUR = Armures.piece(
            "hole_plastron_jaillisseur", M_JAILLISSEUR, ArmorItem.Type.CHESTPLATE, 16);

    public static final DeferredItem<ArmorItem> JAMBIERES_JAILLISSEUR = Armures.piece(
            "hole_jambieres_jaillisseur", M_JAILLISSEUR, ArmorItem.Type.LEGGINGS, 16);

    public static final DeferredItem<ArmorItem> BOTTES_JAILLISSEUR = Armures.piece(
            "hole_bottes_jaillisseur", M_JAILLISSEUR, ArmorItem.Type.BOOTS, 16);

    // Armure de racinon -- réparée à la peau de racinon
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_RACINON = Armures.materiau(
            "hole_racinon", 2, 5, 6, 3, 14, 1.0f, 0f, () -> item("hole_peau_racinon"));

    public static final DeferredItem<ArmorItem> CASQUE_RACINON = Armures.piece(
            "hole_casque_racinon", M_RACINON, ArmorItem.Type.HELMET, 16);

    public static final DeferredItem<ArmorItem> PLASTRON_RACINON = Armures.piece(
            "hole_plastron_racinon", M_RACINON, ArmorItem.Type.CHESTPLATE, 16);

    public static final DeferredItem<ArmorItem> JAMBIERES_RACINON = Armures.piece(
            "hole_jambieres_racinon", M_RACINON, ArmorItem.Type.LEGGINGS, 16);

    public static final DeferredItem<ArmorItem> BOTTES_RACINON = Armures.piece(
            "hole_bottes_racinon", M_RACINON, ArmorItem.Type.BOOTS, 16);

    // Armure de sangsue -- réparée à la peau de sangsue
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_SANGSUE = Armures.materiau(
            "hole_sangsue", 2, 5, 6, 2, 15, 1.0f, 0f, () -> item("hole_peau_sangsue"));

    public static final DeferredItem<ArmorItem> CASQUE_SANGSUE = Armures.piece(
            "hole_casque_sangsue", M_SANGSUE, ArmorItem.Type.HELMET, 15);

    public static final DeferredItem<ArmorItem> PLASTRON_SANGSUE = Armures.piece(
            "hole_plastron_sangsue", M_SANGSUE, ArmorItem.Type.CHESTPLATE, 15);

    public static final DeferredItem<ArmorItem> JAMBIERES_SANGSUE = Armures.piece(
            "hole_jambieres_sangsue", M_SANGSUE, ArmorItem.Type.LEGGINGS, 15);

    public static final DeferredItem<ArmorItem> BOTTES_SANGSUE = Armures.piece(
            "hole_bottes_sangsue", M_SANGSUE, ArmorItem.Type.BOOTS, 15);

    // Armure de grimpe -- réparée à l'écaille de grimpe
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_GRIMPE = Armures.materiau(
            "hole_grimpe", 3, 5, 7, 2, 12, 1.5f, 0.02f, () -> item("hole_ecaille_grimpe"));

    /**
     * Grimpe pieces take 25, the largest trailing value of any four-piece set here. Grimpe is also
     * one of the few materials with a non-zero seventh argument (0.02f), alongside salamandre,
     * scorpion and mycorite.
     */
    public static final DeferredItem<ArmorItem> CASQUE_GRIMPE = Armures.piece(
            "hole_casque_grimpe", M_GRIMPE, ArmorItem.Type.HELMET, 25);

    public static final DeferredItem<ArmorItem> PLASTRON_GRIMPE = Armures.piece(
            "hole_plastron_grimpe", M_GRIMPE, ArmorItem.Type.CHESTPLATE, 25);

    public static final DeferredItem<ArmorItem> JAMBIERES_GRIMPE = Armures.piece(
            "hole_jambieres_grimpe", M_GRIMPE, ArmorItem.Type.LEGGINGS, 25);

    public static final DeferredItem<ArmorItem> BOTTES_GRIMPE = Armures.piece(
            "hole_bottes_grimpe", M_GRIMPE, ArmorItem.Type.BOOTS, 25);

    // Armure de luciole -- réparée aux élytres de luciole
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_LUCIOLE = Armures.materiau(
            "hole_luciole", 2, 5, 6, 2, 16, 1.5f, 0f, () -> item("hole_elytres_luciole"));

    public static final DeferredItem<ArmorItem> CASQUE_LUCIOLE = Armures.piece(
            "hole_casque_luciole", M_LUCIOLE, ArmorItem.Type.HELMET, 16);

    public static final DeferredItem<ArmorItem> PLASTRON_LUCIOLE = Armures.piece(
            "hole_plastron_luciole", M_LUCIOLE, ArmorItem.Type.CHESTPLATE, 16);

    public static final DeferredItem<ArmorItem> JAMBIERES_LUCIOLE = Armures.piece(
            "hole_jambieres_luciole", M_LUCIOLE, ArmorItem.Type.LEGGINGS, 16);

    public static final DeferredItem<ArmorItem> BOTTES_LUCIOLE = Armures.piece(
            "hole_bottes_luciole", M_LUCIOLE, ArmorItem.Type.BOOTS, 16);

    // Armure de belette -- réparée à la fourrure de belette
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_BELETTE = Armures.materiau(
            "hole_belette", 2, 6, 7, 3, 16, 1.5f, 0f, () -> item("hole_fourrure_belette"));

    public static final DeferredItem<ArmorItem> CASQUE_BELETTE = Armures.piece(
            "hole_casque_belette", M_BELETTE, ArmorItem.Type.HELMET, 18);

    public static final DeferredItem<ArmorItem> PLASTRON_BELETTE = Armures.piece(
            "hole_plastron_belette", M_BELETTE, ArmorItem.Type.CHESTPLATE, 18);

    public static final DeferredItem<ArmorItem> JAMBIERES_BELETTE = Armures.piece(
            "hole_jambieres_belette", M_BELETTE, ArmorItem.Type.LEGGINGS, 18);

    public static final DeferredItem<ArmorItem> BOTTES_BELETTE = Armures.piece(
            "hole_bottes_belette", M_BELETTE, ArmorItem.Type.BOOTS, 18);

    // Armure de renard de feu -- réparée à la fourrure de renard de feu
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_RENARD_FEU = Armures.materiau(
            "hole_renard_feu", 3, 6, 7, 3, 15, 1.5f, 0f, () -> item("hole_fourrure_renard_feu"));

    public static final DeferredItem<ArmorItem> CASQUE_RENARD_FEU = Armures.piece(
            "hole_casque_renard_feu", M_RENARD_FEU, ArmorItem.Type.HELMET, 18);

    public static final DeferredItem<ArmorItem> PLASTRON_RENARD_FEU = Armures.piece(
            "hole_plastron_renard_feu", M_RENARD_FEU, ArmorItem.Type.CHESTPLATE, 18);

    public static final DeferredItem<ArmorItem> JAMBIERES_RENARD_FEU = Armures.piece(
            "hole_jambieres_renard_feu", M_RENARD_FEU, ArmorItem.Type.LEGGINGS, 18);

    public static final DeferredItem<ArmorItem> BOTTES_RENARD_FEU = Armures.piece(
            "hole_bottes_renard_feu", M_RENARD_FEU, ArmorItem.Type.BOOTS, 18);

    // Armure de cerf de feu -- réparée au cuir de cerf de feu
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_CERF_FEU = Armures.materiau(
            "hole_cerf_feu", 3, 6, 7, 3, 14, 2.0f, 0f, () -> item("hole_cuir_cerf_feu"));

    public static final DeferredItem<ArmorItem> CASQUE_CERF_FEU = Armures.piece(
            "hole_casque_cerf_feu", M_CERF_FEU, ArmorItem.Type.HELMET, 19);

    public static final DeferredItem<ArmorItem> PLASTRON_CERF_FEU = Armures.piece(
            "hole_plastron_cerf_feu", M_CERF_FEU, ArmorItem.Type.CHESTPLATE, 19);

    public static final DeferredItem<ArmorItem> JAMBIERES_CERF_FEU = Armures.piece(
            "hole_jambieres_cerf_feu", M_CERF_FEU, ArmorItem.Type.LEGGINGS, 19);

    public static final DeferredItem<ArmorItem> BOTTES_CERF_FEU = Armures.piece(
            "hole_bottes_cerf_feu", M_CERF_FEU, ArmorItem.Type.BOOTS, 19);

    // Armure de salamandre -- réparée à la peau de salamandre
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_SALAMANDRE = Armures.materiau(
            "hole_salamandre", 3, 6, 8, 3, 14, 2.0f, 0.03f, () -> item("hole_peau_salamandre"));

    public static final DeferredItem<ArmorItem> CASQUE_SALAMANDRE = Armures.piece(
            "hole_casque_salamandre", M_SALAMANDRE, ArmorItem.Type.HELMET, 20);

    public static final DeferredItem<ArmorItem> PLASTRON_SALAMANDRE = Armures.piece(
            "hole_plastron_salamandre", M_SALAMANDRE, ArmorItem.Type.CHESTPLATE, 20);

    public static final DeferredItem<ArmorItem> JAMBIERES_SALAMANDRE = Armures.piece(
            "hole_jambieres_salamandre", M_SALAMANDRE, ArmorItem.Type.LEGGINGS, 20);

    public static final DeferredItem<ArmorItem> BOTTES_SALAMANDRE = Armures.piece(
            "hole_bottes_salamandre", M_SALAMANDRE, ArmorItem.Type.BOOTS, 20);

    // Armure de scorpion -- réparée à la plaque de scorpion
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_SCORPION = Armures.materiau(
            "hole_scorpion", 3, 6, 8, 3, 13, 2.5f, 0.05f, () -> item("hole_plaque_scorpion"));

    /**
     * Scorpion has the largest sixth and seventh material arguments in this class (2.5f and
     * 0.05f). Its pieces take 21.
     */
    public static final DeferredItem<ArmorItem> CASQUE_SCORPION = Armures.piece(
            "hole_casque_scorpion", M_SCORPION, ArmorItem.Type.HELMET, 21);

    public static final DeferredItem<ArmorItem> PLASTRON_SCORPION = Armures.piece(
            "hole_plastron_scorpion", M_SCORPION, ArmorItem.Type.CHESTPLATE, 21);

    public static final DeferredItem<ArmorItem> JAMBIERES_SCORPION = Armures.piece(
            "hole_jambieres_scorpion", M_SCORPION, ArmorItem.Type.LEGGINGS, 21);

    public static final DeferredItem<ArmorItem> BOTTES_SCORPION = Armures.piece(
            "hole_bottes_scorpion", M_SCORPION, ArmorItem.Type.BOOTS, 21);

    // Armures de métal -- solcite et mycorite, réparées au lingot
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_SOLCITE = Armures.materiau(
            "hole_solcite", 2, 5, 6, 2, 14, 0.5f, 0f, () -> item("hole_lingot_solcite"));

    public static final DeferredItem<ArmorItem> CASQUE_SOLCITE = Armures.piece(
            "hole_casque_solcite", M_SOLCITE, ArmorItem.Type.HELMET, 16);

    public static final DeferredItem<ArmorItem> PLASTRON_SOLCITE = Armures.piece(
            "hole_plastron_solcite", M_SOLCITE, ArmorItem.Type.CHESTPLATE, 16);

    public static final DeferredItem<ArmorItem> JAMBIERES_SOLCITE = Armures.piece(
            "hole_jambieres_solcite", M_SOLCITE, ArmorItem.Type.LEGGINGS, 16);

    public static final DeferredItem<ArmorItem> BOTTES_SOLCITE = Armures.piece(
            "hole_bottes_solcite", M_SOLCITE, ArmorItem.Type.BOOTS, 16);

    /**
     * Mycorite, like solcite above, is repaired with an ingot looked up through item(). The same
     * tiers reappear below as EquipementS3.SOLCITE and EquipementS4.MYCORITE for the tools.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_MYCORITE = Armures.materiau(
            "hole_mycorite", 2, 6, 7, 2, 15, 1.0f, 0.02f, () -> item("hole_lingot_mycorite"));

    public static final DeferredItem<ArmorItem> CASQUE_MYCORITE = Armures.piece(
            "hole_casque_mycorite", M_MYCORITE, ArmorItem.Type.HELMET, 20);

    public static final DeferredItem<ArmorItem> PLASTRON_MYCORITE = Armures.piece(
            "hole_plastron_mycorite", M_MYCORITE, ArmorItem.Type.CHESTPLATE, 20);

    public static final DeferredItem<ArmorItem> JAMBIERES_MYCORITE = Armures.piece(
            "hole_jambieres_mycorite", M_MYCORITE, ArmorItem.Type.LEGGINGS, 20);

    public static final DeferredItem<ArmorItem> BOTTES_MYCORITE = Armures.piece(
            "hole_bottes_mycorite", M_MYCORITE, ArmorItem.Type.BOOTS, 20);

    // Armure de critter -- matériau défini avec la faune S6
    public static final DeferredItem<ArmorItem> CASQUE_CRITTER = Armures.piece(
            "hole_casque_critter", FauneS6.MATERIAU_CRITTER, ArmorItem.Type.HELMET, 17);

    /**
     * The critter set declares only a helmet, a chestplate and leggings. Its material comes from
     * FauneS6 rather than from Armures.materiau in this class.
     */
    public static final DeferredItem<ArmorItem> PLASTRON_CRITTER = Armures.piece(
            "hole_plastron_critter", FauneS6.MATERIAU_CRITTER, ArmorItem.Type.CHESTPLATE, 17);

    public static final DeferredItem<ArmorItem> JAMBIERES_CRITTER = Armures.piece(
            "hole_jambieres_critter", FauneS6.MATERIAU_CRITTER, ArmorItem.Type.LEGGINGS, 17);

    // Armure de kobold -- matériau défini avec la faune S6
    public static final DeferredItem<ArmorItem> PLASTRON_KOBOLD = Armures.piece(
            "hole_plastron_kobold", FauneS6.MATERIAU_KOBOLD, ArmorItem.Type.CHESTPLATE, 26);

    /**
     * The kobold set declares a chestplate, leggings and boots, with no helmet. At 26, it takes
     * the largest trailing value of any armor piece in this class.
     */
    public static final DeferredItem<ArmorItem> JAMBIERES_KOBOLD = Armures.piece(
            "hole_jambieres_kobold", FauneS6.MATERIAU_KOBOLD, ArmorItem.Type.LEGGINGS, 26);

    public static final DeferredItem<ArmorItem> BOTTES_KOBOLD = Armures.piece(
            "hole_bottes_kobold", FauneS6.MATERIAU_KOBOLD, ArmorItem.Type.BOOTS, 26);

    // Outils et armes de solcite et de mycorite
    public static final DeferredItem<PickaxeItem> PIOCHE_SOLCITE = FentetiaHole.OBJETS.register("hole_pioche_solcite",
            () -> new PickaxeItem(EquipementS3.SOLCITE, new Item.Properties()
                    .attributes(PickaxeItem.createAttributes(EquipementS3.SOLCITE, 1.0f, -2.8f))));

    /**
     * The float arguments are the vanilla damage bonus added on top of the tier and the
     * attack-speed modifier. With the player's base speed of 4.0, the modifier -3.0 gives 1.0
     * swing per second.
     */
    public static final DeferredItem<AxeItem> HACHE_SOLCITE = FentetiaHole.OBJETS.register("hole_hache_solcite",
            () -> new AxeItem(EquipementS3.SOLCITE, new Item.Properties()
                    .attributes(AxeItem.createAttributes(EquipementS3.SOLCITE, 5.0f, -3.0f))));

    /**
     * A shovel gets a 1.5 damage bonus and -3.0 speed, which the mycorite shovel repeats below.
     */
    public static final DeferredItem<ShovelItem> PELLE_SOLCITE = FentetiaHole.OBJETS.register("hole_pelle_solcite",
            () -> new ShovelItem(EquipementS3.SOLCITE, new Item.Properties()
                    .attributes(ShovelItem.createAttributes(EquipementS3.SOLCITE, 1.5f, -3.0f))));

    /**
     * The hoe's bonus is negative (-2.5f) and its speed modifier is 0.0, so it swings at the full
     * base rate of 4.0 per second.
     */
    public static final DeferredItem<HoeItem> HOUE_SOLCITE = FentetiaHole.OBJETS.register("hole_houe_solcite",
            () -> new HoeItem(EquipementS3.SOLCITE, new Item.Properties()
                    .attributes(HoeItem.createAttributes(EquipementS3.SOLCITE, -2.5f, 0.0f))));

    /**
     * Swords take an integer damage bonus. Here 3 with -2.4 speed gives 4.0 - 2.4 = 1.6 swings per
     * second. The mycorite, mandibule and rhizorite swords below use the same pair.
     */
    public static final DeferredItem<SwordItem> EPEE_SOLCITE = FentetiaHole.OBJETS.register("hole_epee_solcite",
            () -> new SwordItem(EquipementS3.SOLCITE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(EquipementS3.SOLCITE, 3, -2.4f))));

    /**
     * The mycorite tools draw their tier from EquipementS4, not from M_MYCORITE, so tool stats and
     * armor stats are set in separate places. Unlike solcite, no mycorite pickaxe is registered in
     * this class.
     */
    public static final DeferredItem<AxeItem> HACHE_MYCORITE = FentetiaHole.OBJETS.register("hole_hache_mycorite",
            () -> new AxeItem(EquipementS4.MYCORITE, new Item.Properties()
                    .attributes(AxeItem.createAttributes(EquipementS4.MYCORITE, 5.0f, -3.0f))));

    public static final DeferredItem<ShovelItem> PELLE_MYCORITE = FentetiaHole.OBJETS.register("hole_pelle_mycorite",
            () -> new ShovelItem(EquipementS4.MYCORITE, new Item.Properties()
                    .attributes(ShovelItem.createAttributes(EquipementS4.MYCORITE, 1.5f, -3.0f))));

    public static final DeferredItem<HoeItem> HOUE_MYCORITE = FentetiaHole.OBJETS.register("hole_houe_mycorite",
            () -> new HoeItem(EquipementS4.MYCORITE, new Item.Properties()
                    .attributes(HoeItem.createAttributes(EquipementS4.MYCORITE, -2.5f, 0.0f))));

    /**
     * The only differences from EPEE_SOLCITE are the registry id and the tier passed to both the
     * constructor and createAttributes. Both places must name the same tier to stay consistent.
     */
    public static final DeferredItem<SwordItem> EPEE_MYCORITE = FentetiaHole.OBJETS.register("hole_epee_mycorite",
            () -> new SwordItem(EquipementS4.MYCORITE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(EquipementS4.MYCORITE, 3, -2.4f))));

    // L'épée de mandibule -- au palier du fer
    public static final DeferredItem<SwordItem> EPEE_MANDIBULE = FentetiaHole.OBJETS.register("hole_epee_mandibule",
            () -> new SwordItem(Tiers.IRON, new Item.Properties()
                    .attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4f))));

    // L'épée de rhizorite et la dague de grimpe, toutes deux au palier de la rhizorite
    public static final DeferredItem<SwordItem> EPEE_RHIZORITE = FentetiaHole.OBJETS.register("hole_epee_rhizorite",
            () -> new SwordItem(EquipementS5.RHIZORITE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(EquipementS5.RHIZORITE, 3, -2.4f))));

    /**
     * The dagger trades damage for speed compared with the sword on the same tier. A bonus of 2
     * with -2.0 speed gives 4.0 - 2.0 = 2.0 swings per second, against the sword's 1.6.
     */
    public static final DeferredItem<SwordItem> DAGUE_GRIMPE = FentetiaHole.OBJETS.register("hole_dague_grimpe",
            () -> new SwordItem(EquipementS5.RHIZORITE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(EquipementS5.RHIZORITE, 2, -2.0f))));

    // La dague du Kasha -- rapide, au palier de la pyrocite
    public static final DeferredItem<SwordItem> DAGUE_KASHA = FentetiaHole.OBJETS.register("hole_dague_kasha",
            () -> new SwordItem(EquipementS7.PYROCITE, new Item.Properties()
                    .attributes(SwordItem.createAttributes(EquipementS7.PYROCITE, 2, -2.0f))));

    // La peau de mimoroche et le ballon à odeurs
    public static final DeferredItem<Item> PEAU_MIMOROCHE = FentetiaHole.OBJETS.registerSimpleItem("hole_peau_mimoroche");
    /**
     * Balloons stack to 16. Stacks only merge when their custom data matches, so balloons with
     * different scent lists stay in separate stacks.
     */
    public static final DeferredItem<Ballon> BALLON = FentetiaHole.OBJETS.register("hole_ballon",
            () -> new Ballon(new Item.Properties().stacksTo(16)));

    /**
     * The balloon works in two steps. First, right-click in the air with a skin in the other hand
     * to add that skin's species to the scent list. Then, right-click a block to release a parcel
     * carrying that list.
     */
    public static class Ballon extends Item {
        public Ballon(Properties properties) {
            super(properties);
        }

        /**
         * On a chest, the parcel takes the chest. On the top face of any other block, it is placed
         * one block above, centered. Every other click passes.
         */
        @Override
        public InteractionResult useOn(UseOnContext context) {
            // On the client, getBlockEntity may only see what has been synced to it, but the
            // placement check below runs on both sides so each side can return a matching result.
            var level = context.getLevel();
            // Sur un coffre, le ballon s'y accroche et l'emporte.
            var coffre = level.getBlockEntity(context.getClickedPos()) instanceof ChestBlockEntity;
            // Sinon, le colis se pose sur le dessus du bloc, s'il y a la place
            var ici = new Vec3(
                    context.getClickedPos().getX() + 0.5, context.getClickedPos().getY() + 1.0,
                    context.getClickedPos().getZ() + 0.5);
            // && binds tighter than ||, so this reads: chest, or (clicked the top face and there
            // is room). For example, clicking the top of a block at (10, 64, -3) centers the
            // parcel at (10.5, 65.0, -2.5). The check box is the parcel's 0.9 by 1.6 size, so it
            // spans x 10.05 to 10.95 and y 65.0 to 66.6, and any block or entity in that space
            // refuses the placement.
            var place = coffre
                    || context.getClickedFace() == net.minecraft.core.Direction.UP
                            && level.noCollision(BALLON_COLIS.get().getDimensions()
                                    .makeBoundingBox(ici));
            // PASS, not FAIL, so the game can fall back to the item's use() or to other handling
            // when there is no room or the click is on a side face.
            if (!place) return InteractionResult.PASS;
            // Entities and stack changes are made only on the server. The client just returns
            // success so the hand swings without spawning a copy of the parcel.
            if (!level.isClientSide) {
                // The scent list is read from the held stack before it shrinks. A plain balloon
                // passes an empty list.
                if (coffre)
                    BallonColis.emporter(level, context.getClickedPos(), odeurs(context.getItemInHand()));
                else
                    BallonColis.poser(level, ici, odeurs(context.getItemInHand()));
                // A null player, as with some automated uses, counts as non-creative and uses up a
                // balloon. Players with instabuild keep their stack.
                if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild)
                    context.getItemInHand().shrink(1);
            }
            // This gives SUCCESS on the client and CONSUME on the server, so both sides stop
            // further handling of this click.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Adds one species to the balloon's scents, taking it from a skin item held in the other
         * hand. It works with the balloon in either hand.
         */
        @Override
        public net.minecraft.world.InteractionResultHolder<ItemStack> use(Level level, Player player,
                InteractionHand hand) {
            // This is the balloon stack in the hand that triggered the use. It is both the value
            // returned on pass and fail and the source of the current scents.
            var inutile = player.getItemInHand(hand);
            var autre = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            var cuir = player.getItemInHand(autre);
            // Any item in the other hand that is not a recognized skin, including an empty hand,
            // gives null here, and the click passes.
            var espece = espece(cuir);
            if (espece == null) return net.minecraft.world.InteractionResultHolder.pass(inutile);
            // odeurs() returns a fresh list, so adding to it below does not modify the held stack
            // until the stack is replaced.
            var odeurs = odeurs(inutile);
            // Une odeur déjà portée ne s'ajoute pas une seconde fois
            if (odeurs.contains(espece)) return net.minecraft.world.InteractionResultHolder.fail(inutile);
            if (!level.isClientSide) {
                odeurs.add(espece);
                // The rebuilt stack holds only the scent list in its custom data, and the count is
                // copied over. So a stack of 5 balloons gains the scent all at once for a single
                // skin, and any other data on the old stack is not copied over.
                var ballon = ballon(odeurs);
                ballon.setCount(inutile.getCount());
                player.setItemInHand(hand, ballon);
                // Only one skin is taken, even when the balloon stack holds several. consume()
                // leaves the skin in place for players with infinite materials, such as in
                // creative mode.
                cuir.consume(1, player);
            }
            // This reads the hand again instead of reusing inutile: on the server it returns the
            // new scented stack that was just set, and on the client it returns the unchanged one.
            return net.minecraft.world.InteractionResultHolder.sidedSuccess(
                    player.getItemInHand(hand), level.isClientSide);
        }

        /**
         * The tooltip always shows the generic balloon line. A second, gold line listing the
         * scents appears only when the stack has at least one.
         */
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<net.minecraft.network.chat.Component> tooltip,
                TooltipFlag flag) {
            tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.fentetia_hole.ballon").withStyle(ChatFormatting.GRAY));
            var odeurs = odeurs(stack);
            if (!odeurs.isEmpty()) {
                var liste = net.minecraft.network.chat.Component.empty();
                // The names are joined with ", " between entries, not after the last. For example,
                // two scents give "Name1, Name2" as a single component inserted into the
                // translated line.
                for (int i = 0; i < odeurs.size(); i++) {
                    if (i > 0) liste.append(", ");
                    // Each id is turned into the entity's display name when it is still
                    // registered. Otherwise the raw id string is shown.
                    liste.append(nomEspece(odeurs.get(i)));
                }
                tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.fentetia_hole.ballon_odeurs", liste).withStyle(ChatFormatting.GOLD));
            }
        }
    }

    /**
     * Silk ladders stack to 16, like balloons.
     */
    public static final DeferredItem<EchelleSoie> ECHELLE_SOIE = FentetiaHole.OBJETS.register("hole_echelle_soie",
            () -> new EchelleSoie(new Item.Properties().stacksTo(16)));

    /** Une échelle de soie de 32 barreaux. */
    public static class EchelleSoie extends Item
            implements com.fentetia.hole.escalade.Famille {
        /**
         * LONGUEUR is used here only as the rung count shown in the tooltip. The unrolling and
         * placing calls below pass 1 to the escalade helpers and do not read this constant.
         */
        public static final int LONGUEUR = 32;
        public EchelleSoie(Properties properties) { super(properties); }

        /**
         * This returns the family string the escalade Famille interface asks for. Other code that
         * groups items by family will see this ladder as "echelle_corde".
         */
        @Override
        public String famille() { return "echelle_corde"; }

        /**
         * A static entry point that unrolls from a clicked position and face by delegating to
         * BlocEchelleCorde.derouler with 1, and returns whatever int that call gives.
         */
        public static int derouler(Level level, BlockPos clicked, net.minecraft.core.Direction face) {
            return com.fentetia.hole.escalade.BlocEchelleCorde.derouler(
                    level, clicked, face, 1);
        }

        /**
         * Placement is handled entirely by ObjetEchelle.poser, with the same 1 as derouler. Its
         * result is returned unchanged, so any success or pass behaviour comes from there.
         */
        @Override
        public InteractionResult useOn(UseOnContext context) {
            // La pose vit dans ObjetEchelle.
            return com.fentetia.hole.escalade.ObjetEchelle.poser(context, 1);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<net.minecraft.network.chat.Component> tooltip,
                TooltipFlag flag) {
            // The first line describes the item. The second passes LONGUEUR as the translation
            // argument, so the displayed rung count follows the constant.
            tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.fentetia_hole.echelle_soie").withStyle(ChatFormatting.GRAY));
            tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.fentetia_hole.barreaux", LONGUEUR).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** L'espèce dont un item de peau porte l'odeur, ou null : hole_peau_x donne
     *  l'entité hole_x, ou à défaut la première entité du mod dont le nom
     *  commence par hole_x. */
    public static String espece(ItemStack stack) {
        // An empty stack, such as an empty off hand in use(), carries no scent.
        if (stack.isEmpty()) return null;
        var clef = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only items in the fentetia_hole namespace whose path starts with "hole_" can carry a
        // scent. Every other item gives null.
        if (!clef.getNamespace().equals("fentetia_hole") || !clef.getPath().startsWith("hole_")) return null;
        // substring(5) removes "hole_", which is 5 characters long, so "hole_peau_sangsue" becomes
        // "peau_sangsue".
        String p = clef.getPath().substring(5);
        // Les familles d'items de peau → leur espèce
        for (var prefixe : PREFIXES) {
            if (p.startsWith(prefixe)) {
                // The species name is "hole_" plus whatever follows the prefix. For example,
                // "fourrure_renard_feu" becomes "hole_renard_feu", and "petite_peau_sangsue"
                // becomes "hole_sangsue".
                String nom = "hole_" + p.substring(prefixe.length());
                var id = HoleMod.id(nom);
                // An exact entity match wins, and the full id string, namespace included, is
                // returned. That string is what ends up in the balloon's scent list.
                if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return id.toString();
                // les formes d'une espèce partagent la même peau
                for (var autre : BuiltInRegistries.ENTITY_TYPE.keySet())
                    if (autre.getNamespace().equals("fentetia_hole") && autre.getPath().startsWith(nom))
                        return autre.toString();
                // Once a prefix has matched, no other prefix is tried. A recognized skin family
                // with no matching entity gives null.
                return null;
            }
        }
        // Mod items with no skin prefix, such as "hole_lingot_solcite", carry no scent.
        return null;
    }

    /**
     * The recognized skin families. The array is read only when espece() runs, so declaring it
     * after the method is harmless.
     */
    private static final String[] PREFIXES = {
            "petite_peau_", "peau_", "cuir_", "fourrure_", "ecaille_",
            "plaque_", "toison_", "elytres_", "elytre_", "carapace_" };

    /** Les odeurs portées par un ballon -- une liste d'espèces, dans un tag. */
    public static List<String> odeurs(ItemStack stack) {
        // A new mutable list is built on every call. Callers can add to it freely, and the stack
        // is not affected, because copyTag also works on a copy.
        var liste = new java.util.ArrayList<String>();
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // 8 is the NBT string tag type, so a missing "odeurs" key, or one holding another type,
        // gives an empty list instead of an error.
        for (var nom : tag.getList("odeurs", 8)) liste.add(nom.getAsString());
        return liste;
    }

    /** Un ballon qui sent les espèces données -- vide : un ballon ordinaire. */
    public static ItemStack ballon(Collection<String> odeurs) {
        // The new stack always has a count of 1. use() restores the original count itself.
        var stack = new ItemStack(BALLON.get());
        // An empty collection adds no custom data at all, so the result equals a fresh, unscented
        // balloon and stacks with one.
        if (!odeurs.isEmpty()) {
            var liste = new ListTag();
            // Scents are written in the collection's iteration order, which is the order the
            // tooltip lists them in. Duplicates are not filtered here.
            for (var nom : odeurs) liste.add(net.minecraft.nbt.StringTag.valueOf(nom));
            var tag = new CompoundTag();
            tag.put("odeurs", liste);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    /** Le nom affiché d'une odeur, ou son identifiant brut si l'entité est inconnue. */
    static Component nomEspece(String id) {
        // ResourceLocation.parse throws on a malformed id string. The fallback to the literal id
        // only covers well-formed ids that have no registered entity type.
        return BuiltInRegistries.ENTITY_TYPE.getOptional(net.minecraft.resources.ResourceLocation.parse(id))
                .map(t -> t.getDescription()).orElse(Component.literal(id));
    }

    // Le colis que porte un ballon
    public static final DeferredHolder<EntityType<?>, EntityType<BallonColis>> BALLON_COLIS = FentetiaHole.ENTITES
            .register("hole_ballon_colis", () -> EntityType.Builder.<BallonColis>of(BallonColis::new, MobCategory.MISC)
                    .sized(0.9f, 1.6f).clientTrackingRange(10).build("hole_ballon_colis"));

    /** Les recettes du mod, trouvées dans le gestionnaire de recettes du serveur. */
    public static List<RecipeHolder<?>> recettesDuMod(MinecraftServer server) {
        // Walks every recipe the server's recipe manager holds on each call and keeps those whose
        // id namespace is fentetia_hole, returning a new list each time.
        var mod = new java.util.ArrayList<RecipeHolder<?>>();
        for (var recette : server.getRecipeManager().getRecipes())
            if (recette.id().getNamespace().equals("fentetia_hole")) mod.add(recette);
        return mod;
    }

    /** Charge la classe, et avec elle les enregistrements qu'elle déclare. */
    public static void init() {
    }
}

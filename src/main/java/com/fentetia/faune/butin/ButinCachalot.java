/*
 * Registers content for one creature with NeoForge deferred registers: a status effect in its own
 * EFFETS register, plus items, blocks and the harpoon entity type in the shared
 * FentetiaFaune.OBJETS, BLOCS and ENTITES registers. The effect boosts horizontal movement only
 * while its bearer is in the brine or acid fluid types. The saumure listener added by init cancels
 * brine damage for that same bearer, so both depend on the FLUIDE holder. init also hooks
 * RevetementCoque.surNavire onto the game event bus. Every member is static, and the private
 * constructor keeps the class from being instantiated.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;
import com.fentetia.fluid.BrineFluids;
import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Butin du cachalot : effet de nage en fluide dense, objets, blocs et entité du harpon.
 */
public final class ButinCachalot {

    /**
     * Mob effect register under the fentetia_faune namespace; FLUIDE only resolves once this
     * register has been attached to a mod event bus.
     */
    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_faune");

    // Accélère le déplacement horizontal dans la saumure et dans l'acide.
    public static final DeferredHolder<MobEffect, MobEffect> FLUIDE = EFFETS.register("fluide_libre",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xC4A15A) {
                // Returning true for every duration and amplifier makes applyEffectTick run on
                // each tick the effect is active.
                public boolean shouldApplyEffectTickThisTick(int duree, int force) {
                    return true;
                }

                @Override
                public boolean applyEffectTick(LivingEntity porteur, int force) {
                    // Both fluid types count as dense. Outside them the effect does nothing, but
                    // returning true keeps it active.
                    boolean dense = porteur.isInFluidType(BrineFluids.TYPE.get())
                            || porteur.isInFluidType(Acide.TYPE.get());
                    if (!dense) return true;
                    Vec3 vitesse = porteur.getDeltaMovement();
                    // Horizontal speed is multiplied by up to 1.7 each tick, never beyond 1.7 times
                    // the movement speed attribute, and vertical speed is left alone. For example,
                    // 0.1 becomes 0.17. The amplifier is ignored.
                    double plafond = porteur.getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.7;
                    // If the entity already moves faster than the cap, plafond / horizontale drops
                    // below 1 and max holds the factor at 1.0, so speed is never reduced. For
                    // example, with a cap of 0.17 and a speed of 0.3 the factor is 1.0.
                    double horizontale = vitesse.horizontalDistance();
                    // With zero horizontal speed the factor is 1.7, but x and z are both zero, so
                    // the product stays zero; the branch only skips the division.
                    double facteur = horizontale > 0
                            ? Math.max(1.0, Math.min(1.7, plafond / horizontale)) : 1.7;
                    porteur.setDeltaMovement(vitesse.x * facteur, vitesse.y, vitesse.z * facteur);
                    // Flags the entity so the changed velocity is sent to clients.
                    porteur.hurtMarked = true;
                    return true;
                }
            });

    /**
     * Burns for 6400 ticks of furnace fuel, enough for 32 items at the standard 200-tick smelt.
     */
    public static final DeferredItem<Item> GRAISSE = FentetiaFaune.OBJETS.register("sperm_whale_blubber",
            () -> new Item(new Item.Properties()) {
                public int getBurnTime(ItemStack pile, RecipeType<?> type) {
                    return 6400;
                }
            });

    public static final DeferredItem<Item> DENT = FentetiaFaune.OBJETS.registerSimpleItem(
            "sperm_whale_tooth", new Item.Properties());

    public static final DeferredItem<Item> AMBRE = FentetiaFaune.OBJETS.registerSimpleItem(
            "sperm_whale_ambergris", new Item.Properties().rarity(Rarity.RARE));

    /**
     * Stacks to 16 and leaves a glass bottle in the crafting grid when used in a recipe.
     */
    public static final DeferredItem<Item> HUILE = FentetiaFaune.OBJETS.registerSimpleItem(
            "sperm_whale_oil", new Item.Properties().stacksTo(16).craftRemainder(Items.GLASS_BOTTLE));

    /**
     * Does not stack; crafting with it leaves an empty bucket behind.
     */
    public static final DeferredItem<Item> SEAU = FentetiaFaune.OBJETS.register(
            "sperm_whale_oil_bucket",
            () -> new Item(new Item.Properties().stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * Every state of this block emits light level 8, because the lambda ignores its state
     * argument.
     */
    public static final DeferredBlock<Block> BLOC_HUILE = FentetiaFaune.BLOCS.register(
            "sperm_whale_oil_block",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(0.8F)
                    .sound(SoundType.HONEY_BLOCK)
                    .lightLevel(etat -> 8)));

    /**
     * Shares the block's id. BLOC_HUILE.get() is only called inside the supplier, when items are
     * registered after blocks. Burns for 16000 ticks, which is 80 standard smelts.
     */
    public static final DeferredItem<BlockItem> BLOC_HUILE_OBJET = FentetiaFaune.OBJETS.register(
            "sperm_whale_oil_block",
            () -> new BlockItem(BLOC_HUILE.get(), new Item.Properties()) {
                public int getBurnTime(ItemStack pile, RecipeType<?> type) {
                    return 16000;
                }
            });

    public static final DeferredBlock<LanterneAbysses> LANTERNE = FentetiaFaune.BLOCS.register(
            "abyssal_lantern", LanterneAbysses::new);

    public static final DeferredItem<BlockItem> LANTERNE_OBJET = FentetiaFaune.OBJETS.register(
            "abyssal_lantern",
            () -> new BlockItem(LANTERNE.get(), new Item.Properties()));

    public static final DeferredItem<HarponCachalot> HARPON = FentetiaFaune.OBJETS.register(
            "sperm_whale_harpoon", HarponCachalot::new);

    /**
     * A small 0.4 by 0.4 hitbox, tracked by clients within 8 chunks, with position updates every
     * 10 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HarponCachalotEntite>> HARPON_TYPE =
            FentetiaFaune.ENTITES.register("sperm_whale_harpoon",
                    () -> EntityType.Builder.<HarponCachalotEntite>of(HarponCachalotEntite::new,
                            MobCategory.MISC)
                            .sized(0.4F, 0.4F)
                            .clientTrackingRange(8)
                            .updateInterval(10)
                            .build("sperm_whale_harpoon"));

    public static final DeferredItem<OnguentAmbre> ONGUENT = FentetiaFaune.OBJETS.register(
            "ambergris_unguent", OnguentAmbre::new);

    public static final DeferredItem<RevetementCoque> REVETEMENT = FentetiaFaune.OBJETS.register(
            "hull_blubber_coating", RevetementCoque::new);

    private ButinCachalot() {
    }

    /**
     * Calling init also runs the class's static initialisers, which queue every field above with
     * its register.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(ButinCachalot::saumure);
        NeoForge.EVENT_BUS.addListener(RevetementCoque::surNavire);
    }

    // Le porteur de l'effet fluide ne subit aucun dégât de saumure.
    private static void saumure(LivingIncomingDamageEvent evenement) {
        // The effect is checked first. Only damage whose source is BrineFluids.DAMAGE is
        // cancelled; acid damage and every other source still apply.
        if (!evenement.getEntity().hasEffect(FLUIDE)) return;
        if (evenement.getSource().is(com.fentetia.fluid.BrineFluids.DAMAGE)) {
            evenement.setCanceled(true);
        }
    }
}

/*
 * Registers the swordfish weapons (dagger, sword, lance, arrow) and a plain spike item through the
 * shared FentetiaFaune.OBJETS register, and adds one damage listener. The arrow item puts a
 * persistent boolean flag on each arrow entity it creates, and the listener added by init() reads
 * that flag after damage to push the hit target along the arrow's path. init() must run for that
 * push to exist; without it the arrows do ordinary damage only. Dagger and sword repair with
 * ButinEspadon.ROSTRE, the lance with PIC.
 */
package com.fentetia.faune.craft;

import com.fentetia.entity.ThrownSwordEntity;
import com.fentetia.faune.FauneMod;
import com.fentetia.faune.FentetiaFaune;
import com.fentetia.faune.butin.ButinEspadon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les armes tirées de l'espadon.
 */
public final class ArmesEspadon {

    private ArmesEspadon() {}

    public static final DeferredItem<Dague> DAGUE =
            FentetiaFaune.OBJETS.register("dague_espadon", Dague::new);

    public static final DeferredItem<Epee> EPEE =
            FentetiaFaune.OBJETS.register("epee_espadon", Epee::new);

    /** Son pic, qui sert à réparer la lance. */
    public static final DeferredItem<Item> PIC = FentetiaFaune.OBJETS.registerSimpleItem(
            "pic_de_lance", new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final DeferredItem<Lance> LANCE =
            FentetiaFaune.OBJETS.register("lance_espadon", Lance::new);

    public static final DeferredItem<Fleche> FLECHE =
            FentetiaFaune.OBJETS.register("fleche_espadon", Fleche::new);

    /**
     * Drapeau posé sur la flèche à sa création ; l'impact, lui, se traite en événement.
     */
    private static final String MARQUE_FLECHE = "fentetia_faune:fleche";

    /**
     * Au toucher, la flèche marquée repousse sa cible : son vecteur donne la direction du recul.
     */
    public static void init() {
        // The Post variant fires after damage has been applied, so the push comes on top of the
        // hit and never changes the damage dealt.
        NeoForge.EVENT_BUS.addListener(ArmesEspadon::flecheTouche);
    }

    private static void flecheTouche(LivingDamageEvent.Post evenement) {
        // Only the server applies the push; client-side events stop here.
        if (evenement.getEntity().level().isClientSide()) {
            return;
        }
        // getDirectEntity is the projectile itself, not the shooter, so melee hits and other
        // projectiles fail this test.
        if (!(evenement.getSource().getDirectEntity() instanceof AbstractArrow fleche)) {
            return;
        }
        // Arrows from any other item lack the key, and a missing key reads as false.
        if (!fleche.getPersistentData().getBoolean(MARQUE_FLECHE)) {
            return;
        }

        // Une flèche presque immobile ne donne aucune direction de recul.
        Vec3 pas = fleche.getDeltaMovement();
        // The threshold is on the squared length, so a speed under 0.01 blocks per tick is treated
        // as motionless.
        if (pas.lengthSqr() < 0.0001) {
            return;
        }

        // Vanilla knockback pushes away from the (x, z) it is given, so the negated motion sends
        // the target the way the arrow travelled. For example, an arrow moving +2 on x gives
        // knockback(.45, -2, 0), which pushes toward +x. The vector is normalised, so the strength
        // stays .45 whatever the arrow's speed, before knockback resistance.
        evenement.getEntity().knockback(.45, -pas.x, -pas.z);
    }

    /**
     * An iron sword with +1 damage over the tier bonus and -2 attack speed: 1 base + 2 iron + 1 =
     * 4 damage and 4 - 2 = 2 swings per second, plus a throw on right click.
     */
    public static final class Dague extends SwordItem {
        public Dague() {
            super(
                    Tiers.IRON,
                    new Item.Properties()
                            .rarity(Rarity.UNCOMMON)
                            .attributes(createAttributes(Tiers.IRON, 1, -2f))
            );
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
            ItemStack stack = joueur.getItemInHand(main);
            // While the cooldown runs, the use fails and nothing is thrown or consumed.
            if (joueur.getCooldowns().isOnCooldown(this)) {
                return InteractionResultHolder.fail(stack);
            }
            // The cooldown is set on both sides before the throw, so the client stops repeat uses
            // for 8 ticks as well.
            joueur.getCooldowns().addCooldown(this, 8);

            // The entity is spawned only on the server, and only for a ServerPlayer, which is the
            // type createAndShoot takes.
            if (!niveau.isClientSide() && joueur instanceof ServerPlayer serveur) {
                niveau.addFreshEntity(ThrownSwordEntity.createAndShoot(serveur, stack));
                // A null player means the sound goes to every nearby player, the thrower included.
                niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                        SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, .85F, 1.2F);
            }
            // Players with infinite materials keep the dagger; everyone else loses one from the
            // stack on both sides.
            if (!joueur.hasInfiniteMaterials()) {
                stack.shrink(1);
            }
            // Returns success on the client and consume on the server.
            return InteractionResultHolder.sidedSuccess(stack, niveau.isClientSide());
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack reparation) {
            return reparation.is(ButinEspadon.ROSTRE.get());
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
            texte.add(Component.translatable("tooltip.fentetia_faune.dague_espadon").withStyle(ChatFormatting.GRAY));
        }
    }

    public static final class Epee extends SwordItem {
        public Epee() {
            super(Tiers.IRON, new Item.Properties().rarity(Rarity.UNCOMMON).attributes(attributs()));
        }

        /**
         * Les attributs d'épée en fer, plus un point de recul en main principale.
         */
        private static ItemAttributeModifiers attributs() {
            // Gives the iron sword values: 1 base + 2 iron + 3 = 6 damage, and 4 - 2.4 = 1.6
            // swings per second.
            ItemAttributeModifiers base = createAttributes(Tiers.IRON, 3, -2.4f);
            ItemAttributeModifiers.Builder construit = ItemAttributeModifiers.builder();
            // Built attribute sets cannot be extended in place, so every base modifier is copied
            // into a new builder with its own slot.
            base.modifiers().forEach(mod -> construit.add(mod.attribute(), mod.modifier(), mod.slot()));
            construit.add(Attributes.ATTACK_KNOCKBACK, new AttributeModifier(
                    FauneMod.id("epee_espadon_recul"), 1D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND);
            return construit.build();
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack reparation) {
            return reparation.is(ButinEspadon.ROSTRE.get());
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
            texte.add(Component.translatable("tooltip.fentetia_faune.epee_espadon").withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * A plain Item rather than a SwordItem, so its damage, durability loss and block handling all
     * come from the overrides below.
     */
    public static final class Lance extends Item {
        public Lance() {
            // 320 durability; in the main hand 1 + 6 = 7 damage, 4 - 2.8 = 1.2 swings per second,
            // and one extra block of reach to entities.
            super(new Item.Properties().durability(320).rarity(Rarity.UNCOMMON)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                                    6d, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID,
                                    -2.8d, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                                    FauneMod.id("lance_espadon_portee"), 1d,
                                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                            .build()));
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity cible, LivingEntity porteur) {
            // Reports the hit as landed; the durability cost is taken in postHurtEnemy.
            return true;
        }

        /**
         * Un point de durabilité par coup porté.
         */
        @Override
        public void postHurtEnemy(ItemStack stack, LivingEntity cible, LivingEntity porteur) {
            // When durability runs out, the stack breaks in the main hand slot.
            stack.hurtAndBreak(1, porteur, EquipmentSlot.MAINHAND);
        }

        @Override
        public boolean canAttackBlock(BlockState bloc, Level niveau, BlockPos pos, Player joueur) {
            // Creative players cannot break blocks while holding the lance; in other modes block
            // breaking is allowed.
            return !joueur.isCreative();
        }

        @Override
        public int getEnchantmentValue() {
            // 14 is the same enchantability as the iron tier used by the dagger and sword.
            return 14;
        }

        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack reparation) {
            return reparation.is(PIC.get());
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
            texte.add(Component.translatable("tooltip.fentetia_faune.lance_espadon").withStyle(ChatFormatting.GRAY));
        }
    }

    public static final class Fleche extends ArrowItem {
        public Fleche() {
            super(new Item.Properties());
        }

        @Override
        public AbstractArrow createArrow(Level niveau, ItemStack munition, LivingEntity tireur, ItemStack arme) {
            // The vanilla arrow keeps its normal damage and flight; only the flag is added.
            AbstractArrow fleche = super.createArrow(niveau, munition, tireur, arme);
            // Persistent data is saved with the entity, so the flag survives a reload before
            // impact and is what flecheTouche checks.
            fleche.getPersistentData().putBoolean(MARQUE_FLECHE, true);
            return fleche;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
            texte.add(Component.translatable("tooltip.fentetia_faune.fleche_espadon").withStyle(ChatFormatting.GRAY));
        }
    }
}

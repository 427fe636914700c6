package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Le baton foudroyant : trois charges de foudre portees par la durabilite (non enchantable, non reparable).
 * Une decharge frappe la cible visee a 32 blocs au plus.
 * En s'accroupissant avec un coeur de plasma dans l'autre main, le baton est recharge ; avec un eclat, il regagne une charge.
 * Un joueur proche d'une foudre peut aussi capter une charge dans un baton non plein.
 */
public class BatonFoudroyant extends Item {

    /** Nombre de charges (la durabilite de l'objet). */
    public static final int MAX = 3;
    /** Portee (blocs) de la visee. */
    public static final int PORTEE = 32;
    /** Rayon (blocs) dans lequel un joueur capte une foudre. */
    public static final int CAPTE = 8;
    /** Degats par impact. */
    public static final float DEGATS = 8.0f;
    /** Cooldown apres une decharge (ticks). */
    public static final int ATTENTE = 30;

    public BatonFoudroyant(Item.Properties props) {
        // The durability is the charge store, so a new baton holds MAX (3) charges and a charge is
        // one point of damage.
        super(props.durability(MAX).rarity(Rarity.UNCOMMON));
    }

    /**
     * Charges are the durability left. For example, max damage 3 and damage 1 gives 2 charges.
     */
    public static int charges(ItemStack stack) {
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    /**
     * The value is clamped to 0..MAX before it is stored. Asking for 5 stores damage 0 (full), and
     * asking for -1 stores damage 3 (empty).
     */
    public static void charges(ItemStack stack, int charges) {
        stack.setDamageValue(stack.getMaxDamage() - Math.max(0, Math.min(MAX, charges)));
    }

    // ── ni enchantable ni reparable ───────────────────────
    @Override
    public boolean isEnchantable(ItemStack stack) { return false; }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack materials) { return false; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The other hand is taken relative to the hand in use, so the plasma heart or shard can
        // sit in either hand.
        ItemStack autre = player.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);

        // Plasma is checked before the shard, and both are checked before firing. While crouching
        // with either one, the baton never fires.
        if (player.isShiftKeyDown() && autre.is(FauneS13.COEUR_PLASMA.get())) {
            // le coeur de plasma recharge le baton (VoileNuee.recharger) et declenche le succes.
            if (charges(stack) >= MAX) return InteractionResultHolder.fail(stack);
            // Only the server changes stacks and plays sounds. The client just returns success so
            // the hand swings.
            if (!level.isClientSide) {
                VoileNuee.recharger(stack, autre, player);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2f, 0.6f);
                if (player instanceof ServerPlayer sp) Succes.declencher(sp, "s13_baton_coeur");
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        if (player.isShiftKeyDown() && autre.is(FauneS13.ECLAT.get())) {
            // un eclat consomme rend UNE charge.
            if (charges(stack) >= MAX) return InteractionResultHolder.fail(stack);
            if (!level.isClientSide) {
                // The shard is consumed only after the full check above, so a full baton never
                // eats one.
                autre.consume(1, player);
                charges(stack, charges(stack) + 1);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0f, 1.4f);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // An empty baton fails here, before the cooldown is applied.
        if (charges(stack) <= 0) return InteractionResultHolder.fail(stack);

        if (level instanceof ServerLevel sl) {
            liberer(sl, player, stack);
        }
        // The cooldown is set on both sides, but only on the firing path. Recharging has no
        // cooldown.
        player.getCooldowns().addCooldown(this, ATTENTE);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Tire UNE foudre sur la cible visee (ou sur le point vise, a 32 blocs au plus). Une charge consommee.
     * @return le nombre de cibles atteintes.
     */
    public static int liberer(ServerLevel sl, LivingEntity tireur, ItemStack stack) {
        // The aim runs from the eyes along the look direction for PORTEE (32) blocks.
        Vec3 iris = tireur.getEyePosition();
        Vec3 fin = iris.add(tireur.getLookAngle().scale(PORTEE));
        // la foudre s'arrete sur le premier bloc solide, ou sur un etre vivant le long de la visee.
        HitResult hit = sl.clip(new ClipContext(iris, fin, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, tireur));
        Vec3 point = hit.getLocation();
        // Living entities are searched only between the eyes and the block hit, in a box grown by
        // 1. If nothing is hit, the point stays at the block hit or at the far end of the ray.
        EntityHitResult vise = ProjectileUtil.getEntityHitResult(sl, tireur, iris, point, new AABB(iris, point).inflate(1.0),
                e -> e instanceof LivingEntity le && le.isAlive() && e != tireur);
        if (vise != null) point = vise.getEntity().position();

        // The charge is spent even when the bolt strikes empty ground.
        charges(stack, charges(stack) - 1);
        return frapper(sl, tireur, point);
    }

    /** L'eclair (visuel seulement) et les degats aux vivants a 2 blocs au plus du point ; le Nimbodrac recoit un arc, l'Eclairvol touche fait court-circuit. */
    public static int frapper(ServerLevel sl, LivingEntity tireur, Vec3 point) {
        // If the bolt cannot be created, there is no flash, but the damage below still applies.
        LightningBolt eclair = EntityType.LIGHTNING_BOLT.create(sl);
        if (eclair != null) {
            eclair.moveTo(point);
            // The bolt is visual only, so all damage comes from the loop below.
            eclair.setVisualOnly(true);
            sl.addFreshEntity(eclair);
        }
        int touchees = 0;
        // The box reaches 1.5 blocks horizontally and 2 vertically, and the 2.0 distance test then
        // trims its corners. An entity offset by (1.5, 0, 1.5) is 2.12 away and is skipped.
        for (var le : sl.getEntitiesOfClass(LivingEntity.class, new AABB(point, point).inflate(1.5, 2.0, 1.5))) {
            if (le == tireur || !le.isAlive() || le.position().distanceTo(point) > 2.0) continue;
            boolean frappe = le instanceof Nimbodrac n ? n.arc(tireur, DEGATS)
                    : le.hurt(sl.damageSources().indirectMagic(tireur, tireur), DEGATS);
            // An entity counts only if the arc or hurt call reports a hit, so immune targets are
            // not counted and not short-circuited.
            if (frappe) {
                touchees++;
                if (le instanceof Eclairvol yeux) yeux.courtCircuit(tireur);
            }
        }
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y + 0.5, point.z, 30, 0.6, 0.6, 0.6, 0.15);
        return touchees;
    }

    /**
     * Capte une foudre : le premier joueur proche (hors spectateurs) qui porte un baton non plein dans son inventaire,
     * ou a defaut en main secondaire, gagne une charge.
     * @return vrai si une charge a ete captee.
     */
    public static boolean capter(ServerLevel sl, Vec3 impact) {
        // At most one charge is gained per strike. It goes to the first eligible player in level
        // order.
        for (ServerPlayer sp : sl.players()) {
            if (sp.isSpectator() || sp.position().distanceTo(impact) > CAPTE) continue;
            // The main inventory is searched before the offhand, and only the first non-full baton
            // found gains a charge.
            for (ItemStack s : sp.getInventory().items) {
                if (s.getItem() instanceof BatonFoudroyant && charges(s) < MAX) {
                    charges(s, charges(s) + 1);
                    sl.playSound(null, sp.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.5f, 0.8f);
                    return true;
                }
            }
            // The offhand path gains the charge without playing a sound.
            ItemStack off = sp.getOffhandItem();
            if (off.getItem() instanceof BatonFoudroyant && charges(off) < MAX) {
                charges(off, charges(off) + 1);
                return true;
            }
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("tooltip.fentetia_hole.baton_foudroyant", charges(stack), MAX).withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}

/*
 * Registers three simple items and two usable items in FentetiaFaune.OBJETS. GRAPPIN acts when a
 * player uses it on a living entity: on the server it pulls the target toward the player, deals
 * player-attack damage and wears itself down, while the client only reports success. BOMBE acts
 * when used in the air: on the server it sprays ink, blinds and darkens nearby living entities,
 * plays a sound and consumes one item unless the player builds instantly. Nothing here keeps state
 * beyond the registered holders.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;
import com.fentetia.faune.betes.CalmarGeant;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Butin du calmar géant : bec, ventouses, poche d'encre, grappin-fouet et bombe d'encre.
 */
public final class ButinCalmar {

    public static final DeferredItem<Item> BEC = FentetiaFaune.OBJETS.registerSimpleItem(
            "bec_calmar", new Item.Properties());

    public static final DeferredItem<Item> VENTOUSES = FentetiaFaune.OBJETS.registerSimpleItem(
            "ventouses_calmar", new Item.Properties());

    public static final DeferredItem<Item> POCHE = FentetiaFaune.OBJETS.registerSimpleItem(
            "poche_encre", new Item.Properties());

    /**
     * 128 durability, losing one point per successful hit, gives 128 uses.
     */
    public static final DeferredItem<Item> GRAPPIN = FentetiaFaune.OBJETS.register("grappin_fouet",
            () -> new Item(new Item.Properties().durability(128)) {
                public InteractionResult interactLivingEntity(ItemStack pile, Player joueur,
                                                              LivingEntity cible, InteractionHand main) {
                    // Creative and spectator targets and CalmarGeant instances get PASS, so other
                    // interactions can still handle the click.
                    if (EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(cible)
                            && !(cible instanceof CalmarGeant)) {
                        if (!joueur.level().isClientSide) {
                            // This vector points from the target to the player. Targets within
                            // 0.01 blocks (squared length 1.0E-4) get no pull, since normalizing a
                            // near-zero vector gives no usable direction. Example: a target 5
                            // blocks east gains (-0.7, 0.15, 0) on top of its current motion.
                            Vec3 vers = joueur.position().subtract(cible.position());
                            if (vers.lengthSqr() > 1.0E-4) {
                                cible.setDeltaMovement(cible.getDeltaMovement()
                                        .add(vers.normalize().scale(0.7).add(0.0, 0.15, 0.0)));
                                // Flags the target so its new velocity reaches clients.
                                cible.hurtMarked = true;
                            }
                            // Damage and wear apply even when no pull happened. The 4 damage
                            // counts as a player attack, and one durability point comes off the
                            // stack in the hand that was used.
                            cible.hurt(joueur.damageSources().playerAttack(joueur), 4.0F);
                            pile.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
                        }
                        // Both sides return success, so the client swings the hand; on the server
                        // the result is CONSUME.
                        return InteractionResult.sidedSuccess(joueur.level().isClientSide);
                    }
                    return InteractionResult.PASS;
                }
            });

    public static final DeferredItem<Item> BOMBE = FentetiaFaune.OBJETS.register("bombe_encre",
            () -> new Item(new Item.Properties()) {
                @Override
                public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur,
                                                              InteractionHand main) {
                    ItemStack pile = joueur.getItemInHand(main);
                    // All effects run only on the server. The client returns success without
                    // shrinking the stack and relies on the server's copy.
                    if (niveau instanceof ServerLevel serveur) {
                        serveur.sendParticles(ParticleTypes.SQUID_INK,
                                joueur.getX(), joueur.getY() + 1.0, joueur.getZ(),
                                60, 2.2, 1.0, 2.2, 0.04);
                        // The area is the player's bounding box grown by 6 blocks on each side, so
                        // its corners reach farther than 6 blocks.
                        AABB zone = joueur.getBoundingBox().inflate(6.0);
                        for (LivingEntity voisin : serveur.getEntitiesOfClass(LivingEntity.class, zone,
                                entite -> entite != joueur && entite.isAlive()
                                        && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite))) {
                            // Gives 4 seconds of Blindness and 5 seconds of Darkness at amplifier
                            // 0. The user and any creative or spectator entities are excluded by
                            // the query filter.
                            voisin.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
                            voisin.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
                        }
                        serveur.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                                SoundEvents.SQUID_SQUIRT, joueur.getSoundSource(), 1.0F, 0.6F);
                        // Players with instabuild keep the bomb; everyone else loses one per use.
                        if (!joueur.getAbilities().instabuild) pile.shrink(1);
                    }
                    return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide());
                }
            });

    private ButinCalmar() {
    }

    /**
     * This method is empty; calling it initialises the class, which runs the field registrations
     * above.
     */
    public static void init() {
    }
}

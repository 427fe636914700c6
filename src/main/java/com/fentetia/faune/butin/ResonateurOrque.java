package com.fentetia.faune.butin;

import com.fentetia.faune.betes.Orque;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Résonateur d'orque. À son activation :
 *
 * <ul>
 *   <li>le lanceur, ainsi que les joueurs et orques proches, gagnent élan et
 *       force ;</li>
 *   <li>les créatures dans l'eau ou sous le niveau de la mer, les requins et
 *       les orques s'illuminent ;</li>
 *   <li>les cavités souterraines sous le niveau de la mer se signalent par des
 *       particules lumineuses ;</li>
 *   <li>les créatures non protégées de la zone sont effrayées.</li>
 * </ul>
 */
public class ResonateurOrque extends Item {

    /**
     * Radius in blocks, used for both the entity sphere and the cave scan.
     */
    private static final int PORTEE = 40;
    /**
     * 200 ticks is 10 seconds of strength, momentum and glowing.
     */
    private static final int DUREE = 200;

    public ResonateurOrque() {
        super(new Item.Properties().durability(96).rarity(Rarity.RARE));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // Spectators cannot trigger the chant.
        if (joueur.isSpectator()) return InteractionResultHolder.pass(pile);
        // All effects, wear and the cooldown happen on the server only.
        if (!niveau.isClientSide && niveau instanceof ServerLevel serveur) {
            sonder(serveur, joueur);
            pile.hurtAndBreak(1, joueur,
                    main == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            // 300 ticks is a 15-second cooldown.
            joueur.getCooldowns().addCooldown(this, 300);
        }
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide);
    }

    /** Diffuse le chant autour du lanceur. */
    private void sonder(ServerLevel niveau, Player lanceur) {
        niveau.playSound(null, lanceur.blockPosition(), SoundEvents.CONDUIT_ACTIVATE,
                SoundSource.PLAYERS, 1.2F, 0.7F);
        allier(lanceur);
        // The box reaches 40 blocks horizontally but only 24 vertically. The distance check below
        // then trims its corners.
        AABB zone = lanceur.getBoundingBox().inflate(PORTEE, 24, PORTEE);
        for (LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class, zone,
                LivingEntity::isAlive)) {
            // The caster is skipped here because allier already covered them.
            if (vivant == lanceur || vivant.distanceToSqr(lanceur) > PORTEE * PORTEE) continue;
            if (ButinOrque.protege(vivant)) continue; // les protégés ne sont pas touchés
            // Joueurs et orques à moins de 12 blocs rejoignent la meute.
            if (vivant.distanceToSqr(lanceur) < 144.0 && (vivant instanceof Player || vivant instanceof Orque)) {
                allier(vivant);
            }
            // Ce qui est dans l'eau ou sous la mer, les requins et les orques s'illuminent.
            if (vivant.isInWater() || vivant.getY() < niveau.getSeaLevel()
                    || ButinOrque.estRequin(vivant) || vivant instanceof Orque) {
                // Glowing without particles but with an icon.
                vivant.addEffect(new MobEffectInstance(MobEffects.GLOWING, DUREE, 0, false, false, true));
            }
            // Every unprotected creature in range is frightened, allies included.
            ButinOrque.effrayer(vivant, 200);
        }
        grottes(niveau, lanceur.blockPosition());
    }

    /** Revigore un allié : élan et force le temps du chant. */
    private void allier(LivingEntity vivant) {
        // Spectators get no buffs.
        if (vivant instanceof Player joueur && joueur.isSpectator()) return;
        vivant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, DUREE, 0, false, true, true));
        vivant.addEffect(new MobEffectInstance(ButinOrque.ELAN, DUREE, 0, false, true, true));
    }

    /** L'écho sonde les cavités souterraines : les poches d'air sous le niveau de la mer luisent. */
    private void grottes(ServerLevel niveau, BlockPos centre) {
        int mer = niveau.getSeaLevel();
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        // A 4-block grid: 8 layers from -20 to +8, and 21 by 21 columns. That is up to 3528
        // samples before the sphere cut.
        for (int dy = -20; dy <= 8; dy += 4) {
            for (int dx = -PORTEE; dx <= PORTEE; dx += 4) {
                for (int dz = -PORTEE; dz <= PORTEE; dz += 4) {
                    if (dx * dx + dy * dy + dz * dz > PORTEE * PORTEE) continue;
                    curseur.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // Une cavité : sous la mer, en air, sans le ciel au-dessus.
                    if (curseur.getY() < mer && niveau.isLoaded(curseur)
                            && niveau.getBlockState(curseur).isAir()
                            && !niveau.canSeeSky(curseur)) {
                        // One particle per matching sample point.
                        niveau.sendParticles(ParticleTypes.GLOW, curseur.getX() + 0.5, curseur.getY() + 0.5,
                                curseur.getZ() + 0.5, 1, 0, 0, 0, 0);
                    }
                }
            }
        }
    }

    @Override
    public boolean isValidRepairItem(ItemStack pile, ItemStack reparation) {
        // Repaired in an anvil only with this melon item.
        return reparation.is(ButinOrque.MELON.get());
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        lignes.add(Component.translatable("tooltip.fentetia_faune.resonateur_orque")
                .withStyle(ChatFormatting.GRAY));
    }
}

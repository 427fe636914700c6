package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * La perche à crochet. Lance le crochet dans la direction du regard : le premier
 * joueur, objet ou petit animal touché est ramené vers le tireur (les objets
 * instantanément) ; sur une échelle, c'est le tireur qui est tiré vers la prise.
 */
public class ObjetPerche extends ObjetEscalade {

    public ObjetPerche(Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "perche_crochet";
    }

    // Vrai si l'entité baigne dans un liquide autre que l'eau ou la lave vanilla.
    public static boolean liquideGouffre(Entity e) {
        return e.isInFluidType((type, hauteur) ->
                type != NeoForgeMod.WATER_TYPE.value()
                        && type != NeoForgeMod.LAVA_TYPE.value()
                        && type != NeoForgeMod.EMPTY_TYPE.value());
    }

    /** Un petit mob (largeur ≤ 0,8 et hauteur ≤ 1), hors joueurs. */
    public static boolean petit(Entity e) {
        return e instanceof LivingEntity && !(e instanceof Player)
                && e.getBbWidth() <= 0.8f && e.getBbHeight() <= 1.0f;
    }

    /** Ce que le crochet peut happer. */
    public boolean prend(Entity e) {
        // Dead entities and spectators are never caught, whatever the rang.
        if (!e.isAlive() || e.isSpectator()) return false;
        // dans un liquide de gouffre, il faut le rang 2
        if (liquideGouffre(e) && rang < 2) return false;
        if (e instanceof Player) {
            // joueurs et objets : toujours crochetables
        } else if (e instanceof ItemEntity) {
        } else if (rang >= 1 && petit(e)) {
            // rang 1+ : les petits animaux aussi
        } else {
            return false;
        }
        return true;
    }

    /** Lancer le crochet ; renvoie le type de prise ramenée (vide si raté). */
    public String crocheter(Player j, ItemStack s) {
        Level n = j.level();
        // The reach is read from PERCHE_PORTEE by rang, so every rang must be a valid index into
        // that array.
        double l = Grimpe.PERCHE_PORTEE[rang];
        Vec3 oeil = j.getEyePosition();
        Vec3 fin = oeil.add(j.getLookAngle().scale(l));

        // Below rang 2, Fluid.ANY ends the ray at the first fluid surface, so the hook cannot pass
        // through water or lava. From rang 2, fluids are ignored.
        BlockHitResult bh = n.clip(new ClipContext(oeil, fin,
                ClipContext.Block.OUTLINE,
                rang >= 2 ? ClipContext.Fluid.NONE : ClipContext.Fluid.ANY, j));
        // The entity search stops at the block hit or at full reach, so the hook never grabs
        // anything behind a wall.
        Vec3 bout = bh.getType() == HitResult.Type.MISS ? fin : bh.getLocation();
        // The box is inflated by 1 so that entities overlapping the ray but sticking out of its
        // tight box are still tested. The last argument is a squared distance. The nearest entity
        // that passes prend wins.
        EntityHitResult eh = ProjectileUtil.getEntityHitResult(j, oeil, bout,
                new AABB(oeil, bout).inflate(1.0),
                e -> e != j && prend(e), oeil.distanceToSqr(bout));

        String r = "";
        // A caught entity takes priority over a ladder further along the ray.
        if (eh != null) {
            r = tirer(j, eh.getEntity());
        } else if (bh.getType() == HitResult.Type.BLOCK
                && accroche(n.getBlockState(bh.getBlockPos()), n, bh.getBlockPos(), j)) {
            // échelle ou échelle de corde : le tireur est tiré vers la prise
            Vec3 d = bh.getLocation().subtract(oeil);
            // The pull grows with distance and is capped at 1.2. At 5 blocks it is 0.3 + 5 × 0.14
            // = 1.0; the cap is reached from about 6.4 blocks.
            Vec3 v = d.normalize().scale(Math.min(1.2, 0.3 + d.length() * 0.14))
                    .add(0, 0.25, 0);
            j.setDeltaMovement(v);
            // This flags the new motion so the server sends it to the client.
            j.hurtMarked = true;
            // Fall distance built up before the catch is cleared, so no fall damage is taken on
            // arrival.
            j.resetFallDistance();
            r = "paroi";
        }
        // apres does nothing when r is empty or on the client.
        apres(j, s, r);
        return r;
    }

    /** Tire e vers le joueur. */
    public String tirer(Player j, Entity e) {
        String r;
        // The vector points from the caught entity to the shooter.
        Vec3 vers = j.position().subtract(e.position());
        if (e instanceof ItemEntity it) {
            // objet ramené instantanément aux pieds du joueur
            it.setPos(j.getX(), j.getY() + 0.3, j.getZ());
            it.setDeltaMovement(Vec3.ZERO);
            // Without this, the pickup delay would stop the item from being collected right away.
            it.setNoPickUpDelay();
            r = "objet";
        } else if (e instanceof Player p) {
            // joueur poussé à l'horizontale vers le tireur
            Vec3 d = new Vec3(vers.x, 0, vers.z).normalize();
            p.setDeltaMovement(d.x * 0.45, 0.25, d.z * 0.45);
            p.hurtMarked = true;
            r = "joueur";
        } else {
            // un animal entraîné vers le tireur
            Vec3 d = vers.normalize();
            // The pull is 0.35 + 0.12 per block, capped at 1.4 from 8.75 blocks. At 5 blocks it is
            // 0.95.
            e.setDeltaMovement(d.scale(Math.min(1.4, 0.35 + vers.length() * 0.12))
                    .add(0, 0.3, 0));
            e.hurtMarked = true;
            r = "bete";
        }
        return r;
    }

    /** Son, usure (sous le rang 2) et succès après un lancer réussi. */
    void apres(Player j, ItemStack s, String r) {
        Level n = j.level();
        // A miss causes no sound, wear or success, and the client does neither.
        if (r.isEmpty() || n.isClientSide) return;
        n.playSound(null, j.getX(), j.getY(), j.getZ(),
                SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 0.8f, 1.2f);
        if (rang < 2) {
            // The slot is chosen by stack identity. Any stack that is not the main-hand one is
            // charged to the off hand.
            s.hurtAndBreak(1, j, j.getMainHandItem() == s
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        if (j instanceof ServerPlayer sp) {
            Succes.declencher(sp, "perche");
        }
    }

    /** Prise : échelles vanilla ou échelle de corde. */
    static boolean accroche(BlockState b, Level n, BlockPos p, Player j) {
        return b.isLadder(n, p, j) || b.getBlock() instanceof BlocEchelleCorde;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level n, Player j, InteractionHand m) {
        ItemStack s = j.getItemInHand(m);
        String r = crocheter(j, s);
        // On a miss, no cooldown is set, so a new attempt can follow immediately.
        if (r.isEmpty()) return InteractionResultHolder.pass(s);
        // 10 ticks is half a second.
        j.getCooldowns().addCooldown(this, 10); // anti-hold
        return InteractionResultHolder.sidedSuccess(s, n.isClientSide);
    }

    @Override
    protected void plus(ItemStack s, List<Component> t) {
        // The cast truncates the reach for display.
        t.add(Component.translatable("tooltip.fentetia_hole.portee",
                (int) Grimpe.PERCHE_PORTEE[rang]).withStyle(ChatFormatting.DARK_GRAY));
    }
}

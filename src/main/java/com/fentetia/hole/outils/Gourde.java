/*
 * Stores drinks in the stack's custom data as a content name (water or ice), a sip count up to
 * PLEINE, and a melt counter FONTE. In use, aiming at a water source refills the flask with water
 * when it holds water or nothing and is not full. Otherwise use starts a 24-tick drink, and
 * finishUsingItem turns it into boire on the server. boire grants fire resistance and removes one
 * sip through remplir. In S7, inventoryTick advances FONTE and turns ice back into water once
 * FONTE reaches FONTE_S7.
 */
package com.fentetia.hole.outils;

import com.fentetia.hole.strate.Strates;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Gourde : remplie à l'eau, chaque gorgée donne quelques secondes de résistance au feu. */
public class Gourde extends ObjetAide {
    public static final String CONTENU = "contenu", GORGEES = "gorgees", FONTE = "fonte",
            EAU = "eau", GLACE = "glace";
    /**
     * The effect lengths are in ticks, so water gives 5 s and ice 20 s. FONTE grows by 20 every 20
     * ticks, so ice melts after 1200 ticks, which is about 60 s.
     */
    public static final int PLEINE = 3, FEU_EAU = 100, FEU_GLACE = 400, FONTE_S7 = 1200;

    public Gourde(Properties p) { super(p); }

    /**
     * Returns a copy, so any change must be written back with set, as inventoryTick does.
     */
    static CompoundTag tag(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    public static String contenu(ItemStack s) {
        CompoundTag t = tag(s);
        // A zero sip count reads as empty, whatever content name is stored.
        return t.getInt(GORGEES) > 0 ? t.getString(CONTENU) : "";
    }

    public static int gorgees(ItemStack s) { return tag(s).getInt(GORGEES); }

    public static void remplir(ItemStack s, String contenu, int gorgees) {
        // With zero or fewer sips, the whole component is removed and the flask is empty.
        if (gorgees <= 0) { s.remove(DataComponents.CUSTOM_DATA); return; }
        // A fresh tag is built, so any FONTE progress is dropped on each write.
        CompoundTag t = new CompoundTag();
        t.putString(CONTENU, contenu);
        t.putInt(GORGEES, gorgees);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }

    /** Une gorgée : pose l'effet feu-résistance et vide d'autant. */
    public static void boire(ItemStack s, LivingEntity buveur) {
        String c = contenu(s);
        if (c.isEmpty()) return;
        buveur.clearFire(); // éteint le feu du buveur
        buveur.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE,
                GLACE.equals(c) ? FEU_GLACE : FEU_EAU, 0));
        if (GLACE.equals(c)) buveur.setRemainingFireTicks(0); // la glace remet aussi le feu restant à zéro
        // For example, 3 sips become 2; from 1 sip the count reaches 0 and the data is cleared.
        remplir(s, c, gorgees(s) - 1);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level monde, Player joueur, InteractionHand main) {
        ItemStack s = joueur.getItemInHand(main);
        // Remplissage : viser une source d'eau remplit la gourde.
        BlockHitResult vise = getPlayerPOVHitResult(monde, joueur, ClipContext.Fluid.SOURCE_ONLY);
        // An ice flask cannot be topped up with water, and a full water flask skips this branch
        // and is drunk instead.
        if (vise.getType() == HitResult.Type.BLOCK
                && monde.getFluidState(vise.getBlockPos()).is(FluidTags.WATER)
                && (contenu(s).isEmpty() || EAU.equals(contenu(s)))
                && gorgees(s) < PLEINE) {
            // The refill is written only on the server; the client just reports success.
            if (!monde.isClientSide) {
                remplir(s, EAU, PLEINE);
                BlockPos pos = vise.getBlockPos();
                monde.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 1f, 0.8f);
            }
            return InteractionResultHolder.sidedSuccess(s, monde.isClientSide);
        }
        // An empty flask that is not aimed at water does nothing.
        if (contenu(s).isEmpty()) return InteractionResultHolder.pass(s);
        // Once getUseDuration ticks have passed, finishUsingItem applies the sip.
        joueur.startUsingItem(main);
        return InteractionResultHolder.consume(s);
    }

    @Override
    public int getUseDuration(ItemStack s, LivingEntity buveur) { return 24; }

    @Override
    public UseAnim getUseAnimation(ItemStack s) { return UseAnim.DRINK; }

    @Override
    public ItemStack finishUsingItem(ItemStack s, Level monde, LivingEntity buveur) {
        // The same stack is returned, so the flask stays in hand with one sip fewer.
        if (!monde.isClientSide) boire(s, buveur);
        return s;
    }

    @Override
    public void inventoryTick(ItemStack s, Level monde, Entity porteur, int slot, boolean enMain) {
        // En S7, la glace de la gourde fond peu à peu et redevient de l'eau.
        if (monde.isClientSide || porteur.tickCount % 20 != 0 || !Strates.estS7(monde)
                || !GLACE.equals(contenu(s))) return;
        CompoundTag t = tag(s);
        // The check runs once every 20 ticks and adds 20 each time, so FONTE counts elapsed ticks.
        int fonte = t.getInt(FONTE) + 20;
        if (fonte >= FONTE_S7) {
            // The sip count is kept, and remplir drops FONTE, so a later refill to ice starts
            // melting from zero.
            remplir(s, EAU, t.getInt(GORGEES));
            // The message is shown only when the flask is in the main hand or the offhand.
            if (porteur instanceof Player p && (enMain || p.getOffhandItem() == s))
                p.displayClientMessage(Component.translatable("message.fentetia_hole.gourde.fondu"), true);
        } else {
            t.putInt(FONTE, fonte);
            s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        }
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        super.appendHoverText(s, ctx, lignes, flag);
        String c = contenu(s);
        // The content name is added to the key, and the arguments are the sips left and PLEINE.
        lignes.add((c.isEmpty()
                ? Component.translatable(cle() + ".vide")
                : Component.translatable(cle() + "." + c, gorgees(s), PLEINE))
                .withStyle(GLACE.equals(c) ? ChatFormatting.AQUA : ChatFormatting.BLUE));
    }
}

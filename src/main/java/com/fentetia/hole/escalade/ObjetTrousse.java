/*
 * Kit item that stores healing items in a container component and applies one of them at the end
 * of a held use. Sneaking with it moves one item of an accepted kind from the other hand into the
 * kit. Otherwise, use starts only if choisir finds something. When the hold ends, the server runs
 * choisir again, removes one unit of the pick with consommer and applies it with appliquerChoisi.
 * Every read goes through liste, which returns copies, so any change has to be written back with
 * ecrire.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.outils.Soins;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * La trousse de bivouac. Accroupi, clic droit y range l'objet de l'autre main ; sinon, maintenir le clic applique
 * le soin le plus utile.
 *
 * <p>Ordre des soins auto :</p>
 * <ol>
 *   <li>Saignement → pansement ;</li>
 *   <li>Fracture → attelle osseuse ;</li>
 *   <li>Ralentissement ou pas encore d'attelle → attelle ;</li>
 *   <li>Empoisonné (rang 2 et plus) → pansement.</li>
 * </ol>
 * <p>Les cases vides sont ignorées.</p>
 */
public class ObjetTrousse extends ObjetEscalade {

    public ObjetTrousse(Properties p, int rang) {
        super(p, rang);
    }

    @Override
    public String famille() {
        return "hole_trousse";
    }

    /** Ce qui se met dans la trousse : pansements, attelles et soins. */
    public static boolean soin(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return stack.is(Outils.PANSEMENT.get())
                || stack.is(Outils.ATTELLE_O.get())
                || stack.is(Strate10.ATTELLE.get())
                || stack.is(ButinS12.PANSEMENT.get())
                || stack.getItem() instanceof ObjetAttelleGouffre
                || stack.getItem() instanceof Soins;
    }

    public static ItemContainerContents contenu(ItemStack stack) {
        ItemContainerContents c = stack.get(Bivouac.CONTENU_TROUSSE.get());
        // A stack without the component reads as an empty container, so callers never have to
        // handle null.
        return c == null ? ItemContainerContents.EMPTY : c;
    }

    public static List<ItemStack> liste(ItemStack stack) {
        ItemContainerContents c = contenu(stack);
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < c.getSlots(); i++) {
            ItemStack s = c.getStackInSlot(i);
            if (!s.isEmpty()) {
                // The list holds copies and skips empty slots, so edits to it reach the stack only
                // through ecrire.
                out.add(s.copy());
            }
        }
        return out;
    }

    public static void ecrire(ItemStack stack, List<ItemStack> soins) {
        stack.set(Bivouac.CONTENU_TROUSSE.get(), ItemContainerContents.fromItems(soins));
    }

    /** Range un soin dans la trousse (un à la fois), ou {@code false} si elle refuse. */
    public boolean inserer(ItemStack trousse, ItemStack soin) {
        if (!soin(soin)) {
            return false;
        }
        List<ItemStack> l = liste(trousse);
        // Capacity counts entries, and each insertion adds a new entry of one item, so the rank's
        // slot count is also the item count.
        if (l.size() >= Bivouac.SLOTS_TROUSSE[rang]) {
            return false;
        }
        // split(1) takes one unit out of the other-hand stack itself.
        l.add(soin.split(1));
        ecrire(trousse, l);
        return true;
    }

    /** Hiérarchie stricte des soins auto. Une case vide ne soigne pas. */
    public ItemStack choisir(LivingEntity joueur, ItemStack trousse) {
        List<ItemStack> l = liste(trousse);
        ItemStack meilleur = ItemStack.EMPTY;
        // Starting at 99 means a priority-10 item is still picked when nothing scores better, and
        // the first entry wins ties. The result is empty only when the kit is empty.
        int prio = 99;
        for (ItemStack s : l) {
            int p = priorite(joueur, s);
            if (p < prio) {
                prio = p;
                meilleur = s;
            }
        }
        return meilleur;
    }

    int priorite(LivingEntity joueur, ItemStack s) {
        // A bandage here is either bandage item, or any Soins item that is not a splint.
        boolean pansement = s.is(Outils.PANSEMENT.get()) || s.is(ButinS12.PANSEMENT.get())
                || (s.getItem() instanceof Soins && !(s.getItem() instanceof ObjetAttelleGouffre)
                && !attelleItem(s));
        boolean attelle = s.is(Outils.ATTELLE_O.get())
                || s.getItem() instanceof ObjetAttelleGouffre;
        // A bone splint is the Strate10 splint or a gouffre splint of rank 1 or more; the && binds
        // tighter than the ||.
        boolean os = s.is(Strate10.ATTELLE.get())
                || s.getItem() instanceof ObjetAttelleGouffre a && a.rang >= 1;
        // Example: a bleeding, fractured player with a kit holding an Outils bandage (scores 0)
        // and a rank-1 gouffre splint (scores 1) gets the bandage first.
        if (joueur.hasEffect(Strate3.SAIGNEMENT) && pansement) {
            return 0;
        }
        if (joueur.hasEffect(Strate10.FRACTURE) && os) {
            return 1;
        }
        // Strate10's splint is not in the attelle set, so it can only score 1 or 10.
        if ((joueur.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) || !joueur.hasEffect(Outils.ATTELLE)) && attelle) {
            // Ralenti, ou pas encore d'attelle : on en pose une.
            return 2;
        } else if (rang >= 2 && joueur.hasEffect(MobEffects.POISON) && pansement) {
            return 3;
        }
        return 10;
    }

    static boolean attelleItem(ItemStack s) {
        return s.is(Outils.ATTELLE_O.get())
                || s.getItem() instanceof ObjetAttelleGouffre
                || s.is(Strate10.ATTELLE.get());
    }

    public boolean consommer(ItemStack trousse, ItemStack modele) {
        List<ItemStack> l = liste(trousse);
        for (int i = 0; i < l.size(); i++) {
            // Any entry of the same item matches, whatever its components. The first one found
            // loses one unit and is dropped once empty, then the list is written back.
            if (ItemStack.isSameItemSameComponents(l.get(i), modele) || l.get(i).is(modele.getItem())) {
                l.get(i).shrink(1);
                if (l.get(i).isEmpty()) {
                    l.remove(i);
                }
                ecrire(trousse, l);
                return true;
            }
        }
        return false;
    }

    public void appliquerChoisi(LivingEntity joueur, ItemStack s) {
        // A bone splint mends a fracture if one is present, then applies the splint treatment.
        if (s.is(Strate10.ATTELLE.get())
                || s.getItem() instanceof ObjetAttelleGouffre a && a.rang >= 1) {
            if (joueur.hasEffect(Strate10.FRACTURE)) {
                OsFragiles.ressouder(joueur);
            }
            Soins.appliquer(joueur, true);
            if (s.getItem() instanceof ObjetAttelleGouffre a1 && a1.rang == 0) {
                // 2400 ticks is two minutes; the effect is not ambient and shows no particles, but
                // it keeps its icon.
                joueur.addEffect(new MobEffectInstance(Outils.ATTELLE, 2400, 0, false, false, true));
            }
        } else if (attelleItem(s)) {
            Soins.appliquer(joueur, true);
            if (s.getItem() instanceof ObjetAttelleGouffre a1 && a1.rang == 0) {
                joueur.addEffect(new MobEffectInstance(Outils.ATTELLE, 2400, 0, false, false, true));
            }
        } else {
            Soins.appliquer(joueur, false);
        }
        // From rank 2, any choice also cures poison, and every treatment heals 2 health points.
        if (rang >= 2) {
            joueur.removeEffect(MobEffects.POISON);
        }
        joueur.heal(2);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
        ItemStack trousse = player.getItemInHand(main);
        // If the other-hand item is refused, the code falls through to the normal healing use.
        if (player.isShiftKeyDown()) {
            // Accroupi : range l'objet de l'autre main dans la trousse.
            ItemStack autre =
                    player.getItemInHand(main == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            if (inserer(trousse, autre)) {
                return InteractionResultHolder.sidedSuccess(trousse, level.isClientSide);
            }
        }
        if (liste(trousse).isEmpty() || choisir(player, trousse).isEmpty()) {
            return InteractionResultHolder.fail(trousse);
        }
        player.startUsingItem(main);
        return InteractionResultHolder.consume(trousse);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return Bivouac.POSE_TROUSSE[rang];
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) {
            // The item is chosen again at the end of the hold, since the player's effects may have
            // changed while holding.
            ItemStack pris = choisir(entity, stack);
            if (!pris.isEmpty() && consommer(stack, pris)) {
                appliquerChoisi(entity, pris);
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 0.8F, 1.2F);
                if (entity instanceof ServerPlayer sp) {
                    Succes.declencher(sp, "trousse");
                }
            }
        }
        // The kit itself is returned as the same stack; only its contents shrink.
        return stack;
    }
}

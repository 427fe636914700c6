/*
 * Registers the hunting loot, the single-use orb, the climbing gloves and a per-player integer
 * attachment holding the climbing reserve. Two game-bus handlers use them. degats cancels
 * boiling-water and hot-floor damage for anything wearing the Guettemare boots. escalade runs at
 * the start of every player tick and lets an airborne player pressed against a wall rise, draining
 * the reserve and wearing the gloves. The reserve is removed once the player is grounded, bathing,
 * flying or spectating, unless on a hammock, so the next climb starts from a fresh maximum. init
 * must be called with the mod bus before any of this is registered.
 */
package com.fentetia.hole.butin;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.atelier.Atelier;
import com.fentetia.hole.bibelot.Bibelots;
import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.strate1.eau.EauBouillante;
import com.fentetia.hole.strate5.EauEntonnoir;
import com.fentetia.hole.succes.Succes;
import com.fentetia.hole.teinture.Teintures;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Le butin de chasse du Hole, et la logique des objets qui en ont une
 * (orbe, gants d'escalade, bottes de guettemare).
 */
@EventBusSubscriber(modid = "fentetia")
public final class Butins {

    private Butins() {}

    public static final DeferredItem<Item> DARD =
            FentetiaHole.OBJETS.registerSimpleItem("hole_dard_piquemite");

    /**
     * Also serves as the repair ingredient of the Guettemare armour material in Armures.
     */
    public static final DeferredItem<Item> ECAILLE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_ecaille_guettemare");

    public static final DeferredItem<Item> CORNE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_corne_stalagmime",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final DeferredItem<Item> GRIFFE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_griffe_rodeur");

    /** Flèche porteuse de lenteur II pendant 4 s. */
    public static final DeferredItem<ArrowItem> FLECHE = FentetiaHole.OBJETS.register("hole_fleche_piquante",
            () -> new ArrowItem(new Item.Properties().component(DataComponents.POTION_CONTENTS,
                    new PotionContents(Optional.empty(), Optional.of(0x5A6E8C),
                            List.of(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1))))));

    /** Gants d'escalade : permettent de grimper aux murs, tenus en main ou portés en bibelot. */
    public static final DeferredItem<Item> GANTS = FentetiaHole.OBJETS.register("hole_gants_escalade",
            () -> new Item(new Item.Properties().durability(256)));

    /** Orbe à usage unique : donne la chute lente pendant ORBE_TICKS. */
    public static final DeferredItem<Item> ORBE = FentetiaHole.OBJETS.register("hole_orbe_plumobulle",
            () -> new Item(new Item.Properties().rarity(Rarity.RARE)) {
                // Runs on both sides, but only the server applies the effect. The sound, cooldown
                // and consumption run on both sides.
                @Override
                public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
                    ItemStack stack = joueur.getItemInHand(main);
                    if (!niveau.isClientSide) joueur.addEffect(new MobEffectInstance(
                            MobEffects.SLOW_FALLING, ORBE_TICKS, 0));
                    niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                            SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 1f, 1.4f);
                    // A 10-tick (half-second) cooldown blocks a second orb from being used
                    // straight away.
                    joueur.getCooldowns().addCooldown(this, 10);
                    // consume leaves the stack untouched for players with infinite materials, such
                    // as creative mode.
                    stack.consume(1, joueur);
                    // Returns success on the client (arm swing) and consume on the server.
                    return InteractionResultHolder.sidedSuccess(stack, niveau.isClientSide);
                }
            });

    /** 7 s de chute lente. */
    public static final int ORBE_TICKS = 7 * 20;

    /** Réserve d'escalade par défaut. */
    public static final int ESCALADE = 60;

    /** La réserve d'escalade restante du joueur, retirée quand il reprend pied. */
    public static final DeferredRegister<AttachmentType<?>> ATTACHEMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fentetia_hole");

    /**
     * getData on a player without this attachment stores the default ESCALADE (60) and returns it.
     * After that call, hasData is true.
     */
    public static final Supplier<AttachmentType<Integer>> RESTE = ATTACHEMENTS.register(
            "reste_escalade", () -> AttachmentType.builder(() -> ESCALADE).build());

    /** Câble attachments et armures au bus d'événements MOD + charge les sous-modules. */
    public static void init(IEventBus bus) {
        // The Viandes and Peaux init bodies are empty. Calling them forces class loading, so their
        // static fields register items in OBJETS during this call.
        Viandes.init();
        Peaux.init();
        Atelier.init();
        Teintures.init(bus);
        Armures.init(bus);
        ATTACHEMENTS.register(bus);
    }

    /** Les bottes de guettemare protègent de l'eau bouillante et des sols brûlants. */
    @SubscribeEvent
    public static void degats(LivingIncomingDamageEvent e) {
        // Checks only the feet slot and applies to any living entity. Cancelling the event
        // discards the damage entirely.
        if ((e.getSource().is(EauBouillante.DEGATS) || e.getSource().is(DamageTypes.HOT_FLOOR))
                && e.getEntity().getItemBySlot(EquipmentSlot.FEET).is(Armures.BOTTES_GUETTEMARE.get()))
            e.setCanceled(true);
    }

    /** Vrai si le joueur tient les gants dans une main ou les porte en bibelot. */
    public static boolean gantsEnMain(Player joueur) {
        // Bibelots.porte returning a non-empty stack means the gloves are worn as a trinket.
        return joueur.getMainHandItem().is(GANTS.get()) || joueur.getOffhandItem().is(GANTS.get())
                || !Bibelots.porte(joueur, GANTS.get()).isEmpty();
    }

    /**
     * Calling this stores the default reserve if the player had none, which changes what escalade
     * sees as a first tick.
     */
    public static int reste(Player joueur) {
        return joueur.getData(RESTE);
    }

    /** Escalade contre un mur : consomme la réserve, use les gants toutes les 20 unités dépensées. */
    @SubscribeEvent
    public static void escalade(PlayerTickEvent.Pre e) {
        // PlayerTickEvent fires on client and server alike, so the velocity change happens on both
        // sides, while glove wear is kept to the server below.
        Player joueur = e.getEntity();
        if (!joueur.onGround() && !EauEntonnoir.baigne(joueur) && !joueur.getAbilities().flying
                && !joueur.isSpectator()) {
            // A climb needs contact with a wall and either the gloves or Grimpe.sansGants. Ladders
            // and vines (onClimbable) are left to vanilla.
            if (joueur.horizontalCollision && (gantsEnMain(joueur) || Grimpe.sansGants(joueur))
                    && !joueur.onClimbable()) {
                int max = Grimpe.reserveGants(joueur);
                boolean premier = !joueur.hasData(RESTE);
                // Checking hasData first means a new climb starts from this player's own maximum,
                // not from the fixed default of 60.
                int reste = joueur.hasData(RESTE) ? joueur.getData(RESTE) : max;
                boolean tient = Grimpe.tientSansReserve(joueur);
                // With an empty reserve and no free hold, returns before touching velocity, so the
                // player falls. The reserve stays at 0 until landing.
                if (reste <= 0 && !tient) return;
                // min caps the cost so the reserve never goes negative: reste 2 with a cost of 5
                // gives cout 2 and apres 0. A free hold costs nothing and recharges through
                // Grimpe.recharge.
                int cout = tient ? 0 : Math.min(reste, Grimpe.coutGants(joueur));
                int apres = tient ? Grimpe.recharge(joueur, reste) : reste - cout;
                joueur.setData(RESTE, apres);
                // premier is true only on the tick that creates the attachment, so the advancement
                // fires at the start of a climb and only on the server.
                if (premier && joueur instanceof ServerPlayer serveur) {
                    Succes.declencher(serveur, "escalade");
                }
                Vec3 v = joueur.getDeltaMovement();
                // Each tick sets vertical speed to 0.15 upward, or to 0 while sneaking so the
                // player hangs in place. Horizontal speed is kept.
                joueur.setDeltaMovement(v.x, joueur.isShiftKeyDown() ? 0.0 : 0.15, v.z);
                joueur.resetFallDistance();
                // Counts how many multiples of 20 the spend crosses. With reste 41 and cout 2:
                // 41/20 = 2 and 39/20 = 1, giving one point of wear. It uses reste - cout rather
                // than apres because apres may be a recharge.
                int usure = reste / 20 - (reste - cout) / 20;
                // Climbing through Grimpe.sansGants without gloves causes no wear.
                if (!gantsEnMain(joueur)) usure = 0;
                if (!joueur.level().isClientSide && usure > 0) {
                    // With no gloves in either hand, the pair worn as a trinket is damaged and the
                    // trinket slots are then resynced.
                    if (!joueur.getMainHandItem().is(GANTS.get()) && !joueur.getOffhandItem().is(GANTS.get())) {
                        ItemStack gants = Bibelots.porte(joueur, GANTS.get());
                        gants.hurtAndBreak(1, (ServerLevel) joueur.level(),
                                joueur instanceof ServerPlayer serveur ? serveur : null, objet -> {});
                        Bibelots.synchro(joueur);
                    } else {
                        // When both hands hold gloves, the main-hand pair takes the wear.
                        ItemStack gants = joueur.getMainHandItem().is(GANTS.get()) ? joueur.getMainHandItem()
                                : joueur.getOffhandItem();
                        gants.hurtAndBreak(1, joueur,
                                joueur.getMainHandItem() == gants ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                    }
                }
            }
            // An airborne player who lets go of the wall keeps the remaining reserve. Grabbing
            // again mid-air continues from it.
            return;
        }
        // Removing the attachment here makes the next climb count as a first tick with a full
        // reserve. A player on a hammock keeps the current value.
        if (joueur.hasData(RESTE) && !Bivouac.surHamac(joueur)) {
            joueur.removeData(RESTE);
        }
    }
}

package com.fentetia.hole.bibelot;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Les babioles : une poche de 2 objets attachee au joueur, copiee au respawn. */
@EventBusSubscriber(modid = "fentetia")
public final class Bibelots {

    private Bibelots() {}

    /** 2 slots de babioles. */
    public static final int NB = 2;
    /** Les objets autorises = le tag bibelots. */
    public static final TagKey<Item> TAG = TagKey.create(Registries.ITEM, HoleMod.id("bibelots"));

    public static final DeferredRegister<AttachmentType<?>> ATTACHEMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fentetia_hole");

    /** La poche, conservee au respawn. */
    public static final Supplier<AttachmentType<Poche>> POCHE = ATTACHEMENTS.register("bibelots",
            () -> AttachmentType.serializable(Poche::new).copyOnDeath().build());

    public static final Supplier<MenuType<MenuBibelots>> MENU = FentetiaHole.MENUS.register("hole_bibelots",
            () -> IMenuTypeExtension.create((id, inv, b) -> new MenuBibelots(id, inv)));

    /**
     * POCHE cannot be resolved until ATTACHEMENTS is registered on the bus passed here.
     */
    public static void init(IEventBus bus) {
        ATTACHEMENTS.register(bus);
    }

    /** La poche du joueur. */
    public static Poche poche(Player j) {
        return j.getData(POCHE);
    }

    /** L'objet {@code objet} dans la poche, ou VIDE s'il n'y en a pas. */
    public static ItemStack porte(Player j, Item objet) {
        Poche p = poche(j);
        for (int i = 0; i < NB; i++) {
            // The first match wins. The live stack comes back, not a copy, so changing it changes
            // the pocket.
            if (p.getStackInSlot(i).is(objet)) return p.getStackInSlot(i);
        }
        return ItemStack.EMPTY;
    }

    /** Envoyer la poche au client. Ignore les FakePlayer et les joueurs sans connexion. */
    public static void synchro(Player j) {
        // A FakePlayer has no client to receive the packet, and the connection can still be null
        // while the player is being set up.
        if (!(j instanceof ServerPlayer sp) || sp instanceof FakePlayer
                || sp.connection == null) return;
        List<ItemStack> l = new ArrayList<>();
        // Copies are sent so the packet does not share the pocket's stacks.
        for (int i = 0; i < NB; i++) l.add(poche(sp).getStackInSlot(i).copy());
        PacketDistributor.sendToPlayer(sp, new PaquetBibelots(l));
    }

    /** Ouvrir la fenetre des poches. */
    public static void ouvrir(ServerPlayer j) {
        j.openMenu(new SimpleMenuProvider(
                (id, inv, pl) -> new MenuBibelots(id, inv, poche(pl)),
                Component.translatable("container.fentetia_hole.bibelots")));
    }

    /** Tout sortir de la poche (mort). Les objets dont un enchantement empeche la chute
     *  ne sont pas rendus, mais la poche est videe quand meme. */
    public static List<ItemStack> vider(Player j) {
        List<ItemStack> l = new ArrayList<>();
        Poche p = poche(j);
        for (int i = 0; i < NB; i++) {
            ItemStack s = p.getStackInSlot(i);
            // Items that prevent equipment drop are left out of the list, yet their slot is still
            // cleared below.
            if (!s.isEmpty() && !EnchantmentHelper.has(s, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP))
                l.add(s.copy());
            // Each clear goes through onContentsChanged, so the client is sent the emptied pocket.
            p.setStackInSlot(i, ItemStack.EMPTY);
        }
        return l;
    }

    /** A la mort : le contenu de la poche tombe avec le lot, sauf si keepInventory est actif. */
    @SubscribeEvent
    public static void mort(LivingDropsEvent e) {
        // Drops are decided on the server only.
        if (!(e.getEntity() instanceof Player j) || j.level().isClientSide) return;
        // With keepInventory the pocket is left whole, and copyOnDeath keeps it on respawn.
        if (j.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        for (ItemStack s : vider(j)) {
            ItemEntity ie = new ItemEntity(j.level(), j.getX(), j.getEyeY() - 0.3, j.getZ(), s);
            // 40 ticks is a delay of 2 seconds before the items can be picked up.
            ie.setPickUpDelay(40);
            e.getDrops().add(ie);
        }
    }

    /**
     * The client copy is resent whenever the client gets a new player entity: on login, on respawn
     * and on dimension change.
     */
    @SubscribeEvent public static void connexion(PlayerEvent.PlayerLoggedInEvent e) { synchro(e.getEntity()); }
    @SubscribeEvent public static void reapparition(PlayerEvent.PlayerRespawnEvent e) { synchro(e.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { synchro(e.getEntity()); }
}

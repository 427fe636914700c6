/*
 * Registers the ranked parachutes, mattresses, nets and sleds, and runs parachute flight for
 * players. Each player tick, avant brakes and steers an open canopy, then apres hands server
 * players to tic. tic counts down the automatic refold, closes the canopy when its item leaves the
 * slot or free fall ends, and otherwise opens a ready parachute once fall distance passes that
 * rank's threshold. Per-player state lives in the Etat attachment. Opening and closing broadcast a
 * Paquet whose handler fills VOILES and mirrors the rank into the local player's Etat, so init
 * must run for any of this to happen.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.Codec;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.succes.Succes;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les chutes : parachutes, matelas, filets et toboggans.
 *
 * @implNote État par joueur dans une AttachmentType NeoForge. La physique du parachute est
 * appliquée côté serveur ; seul le rang du parachute ouvert est diffusé par paquet.
 */
public final class Chutes {
    private Chutes() {}

    // --- Parachutes ---
    public static final String[] V_PARACHUTE = {
            "hole_parachute", "hole_parachute_happevoile",
            "hole_parachute_nuees", "hole_parachute_chauvoeil"};
    /**
     * Indexed like V_PARACHUTE; each entry is passed with D_PARACHUTE to Escalade.durabilite to
     * size that rank's durability.
     */
    public static final int[] S_PARACHUTE = {0, 2, 9, 11};
    /**
     * Fall distance in blocks that tic requires before opening a ready parachute of that rank: 12
     * for rank 0, 6 for the others.
     */
    public static final float[] SEUIL = {12f, 6f, 6f, 6f};
    /**
     * freiner only caps downward speed at -0.15; upward speed passes through unchanged.
     */
    public static final double CHUTE_MAX = 0.15;   // descente freinée sous parachute, en b/t
    public static final double DERIVE = 0.05;      // glissade vers l'avant sans pilotage
    /**
     * Used only when the rank is 2 or more and the player is pressing a movement key.
     */
    public static final double DIRIGE = 0.2;       // glissade quand on pilote (rang 2 et plus)
    public static final int REPLIER = 100;
    /**
     * fermer copies this into Etat.repli only for rank 3, and tic lowers it once per server
     * post-tick.
     */
    public static final int REPLI_SEUL = 20;       // ticks avant qu'un chauvoeil à replier ne se replie seul
    public static final int D_PARACHUTE = 48;

    // --- Matelas ---
    public static final String[] V_MATELAS = {
            "hole_matelas", "hole_matelas_pelotin",
            "hole_matelas_gelee_air", "hole_matelas_moelle"};
    public static final int[] S_MATELAS = {0, 3, 9, 10};
    public static final int[] ANNULE = {20, 40, 80, 80};

    // --- Filets ---
    public static final String[] V_FILET = {
            "hole_filet_reception", "hole_filet_tisseuse", "hole_filet_fil_or"};
    public static final int[] S_FILET = {0, 4, 9};
    public static final int[] PORTEE_FILET = {8, 12, 16};
    public static final int[] RECEPTIONS = {3, 10, 0};
    public static final float[] FACTEUR_FILET = {0.2f, 0.2f, 0f};

    // --- Toboggans ---
    public static final String[] V_TOBOGGAN = {
            "hole_toboggan", "hole_toboggan_carco", "hole_toboggan_bisourcorne"};
    public static final int[] S_TOBOGGAN = {0, 6, 8};

    /**
     * A stack carrying true is refused by pret, so it cannot open again. A missing or false value
     * means ready. The component is saved with the stack and synced to clients.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> A_REPLIER =
            Escalade.COMPOSANTS.register("hole_a_replier", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build());

    /**
     * List of integers saved as an int list and synced as a VarInt list.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<Integer>>> POINT_FILET =
            Escalade.COMPOSANTS.register("hole_point_filet", () -> DataComponentType.<List<Integer>>builder()
                    .persistent(Codec.INT.listOf())
                    .networkSynchronized(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list())).build());

    /**
     * The static block fills these lists in rank order, so each list index equals the rank passed
     * to the object.
     */
    public static final List<DeferredItem<ObjetParachute>> PARACHUTES = new ArrayList<>();
    public static final List<DeferredBlock<BlocMatelas>> MATELAS = new ArrayList<>();
    public static final List<DeferredItem<ObjetMatelas>> MATELAS_O = new ArrayList<>();
    public static final List<DeferredItem<ObjetFilet>> FILETS = new ArrayList<>();
    public static final List<DeferredItem<ObjetToboggan>> TOBOGGANS = new ArrayList<>();

    /**
     * The net block drops nothing, is destroyed when pushed, and never blocks view or suffocates.
     */
    public static final DeferredBlock<BlocFilet> FILET_B = FentetiaHole.BLOCS.registerBlock(
            "hole_filet_b", BlocFilet::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOL)
                    .noOcclusion().strength(0.3f).sound(SoundType.WOOL).noLootTable()
                    .pushReaction(PushReaction.DESTROY)
                    .isViewBlocking((s, n, p) -> false).isSuffocating((s, n, p) -> false));

    /**
     * Sled entity, 1 wide and 0.375 tall, with a client tracking range of 10 and updates sent
     * every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Toboggan>> TOBOGGAN =
            FentetiaHole.ENTITES.register("hole_toboggan", () -> EntityType.Builder
                    .of(Toboggan::new, MobCategory.MISC).sized(1f, 0.375f).clientTrackingRange(10)
                    .updateInterval(1).build("hole_toboggan"));

    static {
        // rr is an effectively final copy of r, so each deferred supplier captures its own rank.
        for (int r = 0; r < V_PARACHUTE.length; r++) {
            int rr = r;
            PARACHUTES.add(FentetiaHole.OBJETS.register(V_PARACHUTE[r],
                    () -> new ObjetParachute(Escalade.prop(rr).stacksTo(1)
                            .durability(Escalade.durabilite(D_PARACHUTE, S_PARACHUTE[rr])), rr)));
        }
        for (int r = 0; r < V_MATELAS.length; r++) {
            int rr = r;
            // The block is registered before its item so the item supplier can call b.get(). Color
            // and sound follow the rank: 0 blue wool, 1 snow wool, 2 light blue honey, 3
            // terracotta white bone.
            DeferredBlock<BlocMatelas> b = FentetiaHole.BLOCS.registerBlock(V_MATELAS[r],
                    p -> new BlocMatelas(p, rr), BlockBehaviour.Properties.of()
                    .mapColor(rr == 0 ? MapColor.COLOR_BLUE : rr == 1 ? MapColor.SNOW
                            : rr == 2 ? MapColor.COLOR_LIGHT_BLUE : MapColor.TERRACOTTA_WHITE)
                    .strength(0.6f)
                    .sound(rr == 2 ? SoundType.HONEY_BLOCK : rr == 3 ? SoundType.BONE_BLOCK
                            : SoundType.WOOL)
                    .noOcclusion().ignitedByLava());
            MATELAS.add(b);
            MATELAS_O.add(FentetiaHole.OBJETS.register(V_MATELAS[r],
                    () -> new ObjetMatelas(b.get(), Escalade.prop(rr), rr)));
        }
        for (int r = 0; r < V_FILET.length; r++) {
            int rr = r;
            FILETS.add(FentetiaHole.OBJETS.register(V_FILET[r],
                    () -> new ObjetFilet(Escalade.prop(rr).stacksTo(16), rr)));
        }
        for (int r = 0; r < V_TOBOGGAN.length; r++) {
            int rr = r;
            TOBOGGANS.add(FentetiaHole.OBJETS.register(V_TOBOGGAN[r],
                    () -> new ObjetToboggan(Escalade.prop(rr).stacksTo(1), rr)));
        }
    }

    /**
     * Mutable per-player state. Slot indexes use fente's encoding, and -1 means none.
     */
    public static final class Etat {
        /** Rang du parachute ouvert (-1 = fermé). */
        public int ouvert = -1;
        /** Fente de l'objet déployé : 0-8 ou 40 (offhand). */
        public int fente = -1;
        /** Décompte avant le repli automatique (-1 = pas de décompte). */
        public int repli = -1;
        /** Fente du chauvoeil à replier seul, fixée à sa fermeture. */
        public int fenteRepli = -1;
        /** Heure de jeu de l'ouverture. */
        public long ouvertA;
    }

    /**
     * Each player gets a fresh Etat from Etat::new the first time it is read.
     */
    public static final Supplier<AttachmentType<Etat>> ETAT = SurCorde.ATTACHEMENTS.register(
            "hole_parachute", () -> AttachmentType.builder(Etat::new).build());

    /** L'état d'un joueur, créé à la demande. */
    public static Etat etat(Player j) {
        // getData creates and attaches the default Etat on first access, so this never returns a
        // missing state.
        return j.getData(ETAT);
    }

    /** Une fente de la hotbar (0-8) ou 40 (offhand) portant un parachute prêt, sinon -1. */
    public static int pret(Player j) {
        // Hotbar slots are scanned 0 to 8 before the offhand, so the lowest ready hotbar slot
        // wins. The offhand is reported as 40 to match fente.
        for (int i = 0; i < 9; i++) if (pret(j.getInventory().getItem(i))) return i;
        return pret(j.getOffhandItem()) ? 40 : -1;
    }

    static boolean pret(ItemStack s) {
        // The stack must be a parachute and must not be flagged for refolding.
        return s.getItem() instanceof ObjetParachute && !aReplier(s);
    }

    public static boolean aReplier(ItemStack s) {
        return Boolean.TRUE.equals(s.get(A_REPLIER.get()));
    }

    public static ItemStack fente(Player j, int i) {
        // Any index other than 0-8 or 40, including the -1 default, yields EMPTY, so a stale or
        // unset slot reads as "no parachute".
        return i == 40 ? j.getOffhandItem() : i >= 0 && i < 9 ? j.getInventory().getItem(i) : ItemStack.EMPTY;
    }

    /** Chute franche : pas au sol, ni dans l'eau/la lave, ni sur l'échelle, ni monté, ni en élytre. */
    static boolean enVol(Player j) {
        // Creative flight and spectator mode also count as not falling, so neither opens nor keeps
        // a canopy.
        return !j.onGround() && !j.isInWater() && !j.isInLava() && !j.onClimbable()
                && !j.isPassenger() && !j.isFallFlying() && !j.getAbilities().flying
                && !j.isSpectator();
    }

    static void init(IEventBus bus) {
        // All four listeners are added to NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener(Chutes::avant);
        NeoForge.EVENT_BUS.addListener(Chutes::apres);
        NeoForge.EVENT_BUS.addListener(Chutes::suivi);
        NeoForge.EVENT_BUS.addListener(Chutes::descendre);
    }

    // --- Vol sous parachute ---

    /** Avant le tic : freinage et pilotage du parachute ouvert. */
    static void avant(PlayerTickEvent.Pre ev) {
        Player j = ev.getEntity();
        Etat e = etat(j);
        // This runs on both sides. On the client, ouvert comes from Paquet.recu, so the local
        // player is braked the same way as on the server.
        if (e.ouvert < 0) return;
        if (enVol(j)) freiner(j, e.ouvert);
    }

    /** Chute freinée ; pilotage aux touches de déplacement à partir du rang 2, glissade vers l'avant sinon. */
    public static void freiner(Player j, int rang) {
        Vec3 v = j.getDeltaMovement();
        // Example: a fall at -0.8 becomes -0.15, while a rise at 0.3 is kept.
        double vy = Math.max(v.y, -CHUTE_MAX);
        float lacet = j.getYRot() * Mth.DEG_TO_RAD;
        // Flat facing vector: a yaw of 0 gives (0, 1), i.e. +Z, and a yaw of 90 degrees gives (-1,
        // 0).
        double fx = -Mth.sin(lacet), fz = Mth.cos(lacet);  // regard, à plat
        double hx, hz;
        // Input below 0.01 on both axes counts as none, so low ranks and idle players drift
        // forward instead.
        if (rang >= 2 && (Math.abs(j.zza) > 0.01f || Math.abs(j.xxa) > 0.01f)) {
            // Pilotage : WASD guide la glissade, l'inertie lisse le tout.
            double ax = fx * j.zza + fz * j.xxa, az = fz * j.zza - fx * j.xxa;
            double n = Math.sqrt(ax * ax + az * az);
            hx = ax / n * DIRIGE;
            hz = az / n * DIRIGE;
            // The speed moves 35% of the way toward the target each tick. Example: from 0 toward
            // 0.2, it goes to 0.07, then 0.1155.
            hx = v.x + (hx - v.x) * 0.35;
            hz = v.z + (hz - v.z) * 0.35;
        } else {
            // Sans pilotage : légère glissade vers l'avant.
            hx = v.x + (fx * DERIVE - v.x) * 0.25;
            hz = v.z + (fz * DERIVE - v.z) * 0.25;
        }
        j.setDeltaMovement(hx, vy, hz);
        // Clearing fall distance on every braked tick means landing counts only the height fallen
        // since the last tick.
        j.resetFallDistance();
    }

    /** Après le tic : ouverture, fermeture et repli, côté serveur seulement. */
    static void apres(PlayerTickEvent.Post ev) {
        // Only server players go on. The client never opens or closes canopies itself and learns
        // of changes from Paquet.
        if (!(ev.getEntity() instanceof ServerPlayer j)) return;
        tic(j);
    }

    public static void tic(ServerPlayer j) {
        Etat e = etat(j);
        // Repli automatique du chauvoeil une fois le décompte écoulé.
        if (e.repli > 0 && --e.repli == 0) {
            ItemStack s = fente(j, e.fenteRepli);
            // If the slot now holds something else, or is no longer flagged, only the countdown is
            // cleared.
            if (s.getItem() instanceof ObjetParachute && aReplier(s)) {
                // Removing the flag lets pret accept this stack again.
                s.remove(A_REPLIER.get());
                j.level().playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.WOOL_PLACE,
                        SoundSource.PLAYERS, 0.8f, 1.4f);
                j.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.parachute.replie_seul"), true);
            }
            e.repli = -1;
        }

        // The open branch returns, so a canopy never closes and reopens in the same tick.
        if (e.ouvert >= 0) {
            ItemStack s = fente(j, e.fente);
            // Losing the item closes without landing effects. Touching ground, water, lava, a
            // ladder, a mount or elytra flight closes as a landing.
            if (!(s.getItem() instanceof ObjetParachute)) fermer(j, e, false);
            else if (!enVol(j)) fermer(j, e, true);
            else j.resetFallDistance();  // avant(Pre) a déjà freiné
            return;
        }

        // Chute libre : ouverture passé le seuil du parachute prêt.
        if (!enVol(j)) return;
        int f = pret(j);
        if (f < 0) return;
        ItemStack s = fente(j, f);
        ObjetParachute p = (ObjetParachute) s.getItem();
        // Only the first ready parachute is checked, and its rank sets the threshold. Example:
        // with only a rank-0 parachute, a player 8 blocks into a fall keeps falling until 12.
        if (j.fallDistance >= SEUIL[p.rang]) ouvrir(j, e, f, p.rang);
    }

    static void ouvrir(ServerPlayer j, Etat e, int f, int rang) {
        // State is set before freiner and diffuser run, because the Pre tick for this tick already
        // ran while the canopy was closed.
        e.ouvert = rang;
        e.fente = f;
        e.ouvertA = j.level().getGameTime();
        // This counter is static and shared by all players.
        ouvertures++;
        j.resetFallDistance();
        freiner(j, rang);
        ItemStack s = fente(j, f);
        // One durability point is used. Any hotbar slot is reported as MAINHAND, even when it is
        // not the selected slot.
        s.hurtAndBreak(1, j, f == 40 ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
        j.level().playSound(null, j.getX(), j.getY(), j.getZ(),
                SoundEvents.ARMOR_EQUIP_ELYTRA.value(),
                SoundSource.PLAYERS, 1f, 0.7f);
        j.level().playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.WOOL_BREAK,
                SoundSource.PLAYERS, 1f, 0.6f);
        j.displayClientMessage(Component.translatable("message.fentetia_hole.parachute.ouvert"), true);
        diffuser(j, rang);
        Succes.declencher(j, "parachute");
    }

    static void fermer(ServerPlayer j, Etat e, boolean atterri) {
        ItemStack s = fente(j, e.fente);
        // Whatever parachute now sits in the recorded slot is flagged. If the slot holds another
        // item, nothing is flagged, but the canopy still closes below.
        if (s.getItem() instanceof ObjetParachute p) {
            s.set(A_REPLIER.get(), true);
            // Only rank 3 schedules its own refold from slot fenteRepli. Other ranks stay flagged
            // and only show a message when landing.
            if (p.rang == 3) {
                e.repli = REPLI_SEUL;
                e.fenteRepli = e.fente;
            }
            else if (atterri) j.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.parachute.a_replier"), true);
        }
        // Counted and sounded only for landings, not for canopies lost with their item.
        if (atterri) {
            atterrissages++;
            j.level().playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.WOOL_FALL,
                    SoundSource.PLAYERS, 1f, 0.8f);
        }
        // fente is deliberately kept; the refold countdown in tic reads its own copy, fenteRepli.
        e.ouvert = -1;
        // Broadcasting -1 makes clients drop the entity from VOILES and clear their own ouvert.
        diffuser(j, -1);
    }

    // --- Diffusion aux clients ---

    static void diffuser(ServerPlayer j, int rang) {
        // Fake players have no client connection, so nothing is sent for them.
        if (j instanceof FakePlayer) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(j, new Paquet(j.getId(), rang));
    }

    static void suivi(PlayerEvent.StartTracking ev) {
        // A player who starts tracking someone with an open canopy gets that state straight away,
        // since earlier broadcasts did not reach them.
        if (ev.getTarget() instanceof Player o && ev.getEntity() instanceof ServerPlayer j
                && etat(o).ouvert >= 0) {
            PacketDistributor.sendToPlayer(j, new Paquet(o.getId(), etat(o).ouvert));
        }
    }

    /**
     * Carries the entity id and rank as VarInts. A negative rank means closed.
     */
    public record Paquet(int id, int rang) implements CustomPacketPayload {
        public static final Type<Paquet> TYPE =
                new Type<>(HoleMod.id("hole_parachute"));
        public static final StreamCodec<ByteBuf, Paquet> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Paquet::id, ByteBufCodecs.VAR_INT, Paquet::rang, Paquet::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void recu(Paquet p, IPayloadContext ctx) {
            // enqueueWork runs the update on the main thread.
            ctx.enqueueWork(() -> {
                if (p.rang() >= 0) VOILES.put(p.id(), p.rang());
                else VOILES.remove(p.id());
                Player j = ctx.player();
                // Only the receiving player's own Etat is updated, which is what lets avant brake
                // on the client.
                if (j != null && j.getId() == p.id()) etat(j).ouvert = p.rang();
            });
        }
    }

    /** Parachutes ouverts connus du client : id d'entité vers rang. */
    public static final Map<Integer, Integer> VOILES = new ConcurrentHashMap<>();

    // --- Toboggans : pas de descente d'un toboggan de rang 2 lancé, Shift enfoncé ---

    static void descendre(EntityMountEvent ev) {
        // Dismounting is blocked only on a rank-2 sled moving faster than 0.06 while the rider is
        // alive and holding Shift. Dead riders and slow sleds always let go.
        if (ev.isDismounting() && ev.getEntityBeingMounted() instanceof Toboggan t
                && t.rang() == 2 && t.vitesse() > 0.06
                && ev.getEntityMounting() instanceof Player j && j.isShiftKeyDown()
                && j.isAlive()) {
            ev.setCanceled(true);
        }
    }

    // --- Matelas de moelle ---

    /** Indique, pour le fil courant, qu'un amortissement par matelas de moelle est en cours. */
    static final ThreadLocal<Boolean> MOELLE = ThreadLocal.withInitial(() -> false);

    /**
     * Returns the current thread's flag, which stays false on any thread that has not set MOELLE.
     */
    public static boolean amortiMoelle() {
        return MOELLE.get();
    }

    // --- Compteurs ---
    public static int ouvertures, atterrissages, amortis, receptions, detendus, chocs;
}

/*
 * Registers the rank variants of ropes, splice kits, pulleys, winches, baskets, hoisting sacks and
 * weighted cords, along with the placed pulley and winch blocks, the winch block entity, the
 * basket and sinker entities and a 72-slot menu. It also runs the pulley hoist on every server
 * tick. For each crouching player holding a rope, the tick caches the nearest placed pulley in
 * POULIE_DE, and hisser raises the loads that charges finds in the column below it. HISSE and
 * GRINCE keep per-player and per-pulley totals across ticks. init must run once to attach the
 * tick, lightning and click listeners, or none of this happens.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.corde.BlocCorde;
import com.fentetia.hole.corde.ObjetRouleau;
import com.fentetia.hole.outils.CordeAlpiniste;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.strate11.Resine;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Levage : cordes, kits d'épissure, poulies, treuils, nacelles et cordelettes de lest.
 */
public final class Levage {
    private Levage() {
    }

    // Variantes par rang
    public static final String[] V_STATIQUE = {"hole_corde_statique", "hole_corde_statique_soie", "hole_corde_rhizome", "hole_corde_fil_or"};
    /**
     * Every numeric array here is parallel to the name array above it, with index r meaning rank
     * r. The registration loops run over the name array's length, so adding a rank needs an entry
     * in each array of its group, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] S_STATIQUE = {0, 4, 5, 9};
    public static final int[] L_STATIQUE = {48, 64, 80, 128};

    public static final String[] V_DYNAMIQUE = {"hole_corde_dynamique", "hole_corde_dynamique_ruban", "hole_corde_tendon", "hole_corde_ozone"};
    public static final int[] S_DYNAMIQUE = {0, 3, 10, 13};

    public static final String[] V_KIT = {"hole_kit_epissure", "hole_kit_epissure_soie", "hole_kit_epissure_resine"};
    public static final int[] KIT_REND = {16, 32, 32};
    /**
     * Used directly as the kit's durability, unlike the ropes, whose durability goes through
     * Escalade.durabilite. A rank 0 kit therefore has exactly 4 uses.
     */
    public static final int[] KIT_USAGES = {4, 8, 8};

    public static final String[] V_POULIE = {"hole_poulie", "hole_poulie_solcite", "hole_poulie_prismite", "hole_poulie_succinite"};
    public static final int[] S_POULIE = {0, 3, 6, 11};
    /** Blocs hissés par tick, selon le rang */
    public static final double[] POULIE_V = {0.20, 0.30, 0.30, 0.40};
    /**
     * Most loads one hisser call handles for the pulley's rank. A load stuck in resin or already
     * at the top still takes a place, so a rank 2 pulley with two stuck loads can lift only one
     * more.
     */
    public static final int[] POULIE_CORPS = {2, 2, 3, 3};

    public static final String[] V_TREUIL = {"hole_treuil", "hole_treuil_rhizorite", "hole_treuil_pyrocite", "hole_treuil_keraunite"};
    public static final int[] S_TREUIL = {0, 5, 7, 13};
    public static final double[] TREUIL_V = {0.15, 0.25, 0.25, 0.40};
    public static final int[] TREUIL_PLACES = {2, 3, 3, 3};

    public static final String[] V_PANIER = {"hole_panier", "hole_panier_soie", "hole_panier_coeur"};
    public static final int[] S_PANIER = {0, 4, 5};

    public static final String[] V_SAC = {"hole_sac_hissage", "hole_sac_hissage_karkadann", "hole_sac_hissage_cerf", "hole_sac_hissage_leopacide"};
    public static final int[] S_SAC = {0, 6, 7, 12};

    public static final String[] V_LEST = {"hole_cordelette_lest", "hole_cordelette_prismite", "hole_cordelette_nimbite"};
    public static final int[] S_LEST = {0, 6, 9};
    public static final int[] LEST_PROF = {128, 256, 256};

    // Durabilités de base
    public static final int D_STATIQUE = 48;
    public static final int D_DYNAMIQUE = 32;
    public static final int D_SAC = 128;
    public static final int D_LEST = 64;
    public static final int MOTEUR_BRAISE = 128;
    /**
     * Amount handed to TreuilBE.charger for each winch of rank 3 or more caught by a lightning
     * strike in eclair.
     */
    public static final int MOTEUR_FOUDRE = 256;
    /**
     * Radius in blocks for eclair. It scans a 17 by 17 by 17 cube around the strike, then keeps
     * only winches whose centre lies within 8.5 blocks.
     */
    public static final int FOUDRE_R = 8;
    /**
     * tic repairs placed ropes whenever overworld game time is a multiple of this, which is once a
     * minute at 20 ticks per second.
     */
    public static final int REPARE = 1200; // 1 min
    public static final double LENT_TREUIL = 1 / 80D;
    public static final double PANIER_V = 0.1;
    /** Portée de recherche d'une poulie posée */
    public static final double PORTEE_POULIE = 4.5;

    /** Facteur d'usure à l'arrêt d'une corde statique */
    public static final int USURE_STATIQUE = 3;
    public static final float ACOUP_STATIQUE = 2.0F;

    /**
     * Filled by the static block in rank order, so list index equals rank.
     */
    public static final List<DeferredItem<ObjetCorde>> STATIQUES = new ArrayList<>();
    public static final List<DeferredItem<ObjetCorde>> DYNAMIQUES = new ArrayList<>();
    public static final List<DeferredItem<KitEpissure>> KITS = new ArrayList<>();
    public static final List<DeferredItem<ObjetPoulie>> POULIES = new ArrayList<>();
    public static final List<DeferredItem<ObjetTreuil>> TREUILS = new ArrayList<>();
    public static final List<DeferredItem<ObjetNacelle>> PANIERS = new ArrayList<>();
    public static final List<DeferredItem<ObjetNacelle>> SACS = new ArrayList<>();
    public static final List<DeferredItem<ObjetCordelette>> LESTS = new ArrayList<>();

    /**
     * Placed pulleys have no collision, no loot table and break when pushed. They are found only
     * by scanning block states for BlocPoulie.
     */
    public static final DeferredBlock<BlocPoulie> POULIE_B = FentetiaHole.BLOCS.registerBlock("hole_poulie_posee",
            BlocPoulie::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).noCollission().noOcclusion().strength(0.8F)
                    .sound(SoundType.CHAIN).noLootTable().pushReaction(PushReaction.DESTROY));

    /**
     * Winches glow at light 7 while ACTIF is true and cannot be moved by pistons.
     */
    public static final DeferredBlock<BlocTreuil> TREUIL_B = FentetiaHole.BLOCS.registerBlock("hole_treuil_pose",
            BlocTreuil::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).noOcclusion().strength(2.0F).sound(SoundType.WOOD)
                    .noLootTable().pushReaction(PushReaction.BLOCK)
                    .lightLevel(b -> b.getValue(BlocTreuil.ACTIF) ? 7 : 0));

    /**
     * Bound only to TREUIL_B, which is why eclair and clicGauche can cast the block entity at a
     * winch position to TreuilBE.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TreuilBE>> TREUIL_BE =
            FentetiaHole.BLOCS_ENTITES.register("hole_treuil",
                    () -> BlockEntityType.Builder.of(TreuilBE::new, TREUIL_B.get()).build(null));

    /**
     * Basket and sack entity, a 0.9 block cube sent to clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Nacelle>> NACELLE =
            FentetiaHole.ENTITES.register("hole_nacelle",
                    () -> EntityType.Builder.<Nacelle>of(Nacelle::new, MobCategory.MISC)
                            .sized(0.9F, 0.9F).clientTrackingRange(10).updateInterval(1)
                            .build("hole_nacelle"));

    /**
     * noSave keeps sinker entities out of chunk saves, so they do not survive an unload.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlombLest>> PLOMB =
            FentetiaHole.ENTITES.register("hole_plomb_lest",
                    () -> EntityType.Builder.<PlombLest>of(PlombLest::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F).clientTrackingRange(16)
                            .updateInterval(1).noSave().build("hole_plomb_lest"));

    /** Menu du sac de hissage : 72 places sur huit rangées */
    public static final DeferredHolder<MenuType<?>, MenuType<ChestMenu>> MENU_72 =
            FentetiaHole.MENUS.register("hole_sac_72",
                    () -> new MenuType<>((id, inv) -> new ChestMenu(Levage.MENU_72.get(), id, inv,
                            new SimpleContainer(72), 8), FeatureFlags.VANILLA_SET));

    static {
        for (int r = 0; r < V_STATIQUE.length; r++) {
            // r is copied into rr because the supplier lambda runs later, when the registry fires,
            // and can only capture an effectively final local. The same pattern repeats in every
            // loop below.
            int rr = r;
            STATIQUES.add(FentetiaHole.OBJETS.register(V_STATIQUE[r], () -> new ObjetCorde(
                    Escalade.prop(rr).stacksTo(1).durability(
                            Escalade.durabilite(D_STATIQUE, S_STATIQUE[rr])), rr, true)));
        }
        for (int r = 0; r < V_DYNAMIQUE.length; r++) {
            int rr = r;
            DYNAMIQUES.add(FentetiaHole.OBJETS.register(V_DYNAMIQUE[r], () -> new ObjetCorde(
                    Escalade.prop(rr).stacksTo(1).durability(
                            Escalade.durabilite(D_DYNAMIQUE, S_DYNAMIQUE[rr])), rr, false)));
        }
        // Splice kits take their durability straight from KIT_USAGES, and their stack size is left
        // at the default of Escalade.prop.
        for (int r = 0; r < V_KIT.length; r++) {
            int rr = r;
            KITS.add(FentetiaHole.OBJETS.register(V_KIT[r], () -> new KitEpissure(
                    Escalade.prop(rr).durability(KIT_USAGES[rr]), rr)));
        }
        for (int r = 0; r < V_POULIE.length; r++) {
            int rr = r;
            // Pulleys stack to 16, while winches, baskets and sacks stack to 1.
            POULIES.add(FentetiaHole.OBJETS.register(V_POULIE[r],
                    () -> new ObjetPoulie(Escalade.prop(rr).stacksTo(16), rr)));
        }
        for (int r = 0; r < V_TREUIL.length; r++) {
            int rr = r;
            TREUILS.add(FentetiaHole.OBJETS.register(V_TREUIL[r],
                    () -> new ObjetTreuil(Escalade.prop(rr).stacksTo(1), rr)));
        }
        for (int r = 0; r < V_PANIER.length; r++) {
            int rr = r;
            // Baskets and sacks share ObjetNacelle. Only sacks get durability, and the last
            // constructor argument tells them apart.
            PANIERS.add(FentetiaHole.OBJETS.register(V_PANIER[r],
                    () -> new ObjetNacelle(Escalade.prop(rr).stacksTo(1), rr, false)));
        }
        for (int r = 0; r < V_SAC.length; r++) {
            int rr = r;
            SACS.add(FentetiaHole.OBJETS.register(V_SAC[r], () -> new ObjetNacelle(
                    Escalade.prop(rr).stacksTo(1).durability(
                            Escalade.durabilite(D_SAC, S_SAC[rr])), rr, true)));
        }
        for (int r = 0; r < V_LEST.length; r++) {
            int rr = r;
            LESTS.add(FentetiaHole.OBJETS.register(V_LEST[r], () -> new ObjetCordelette(
                    Escalade.prop(rr).durability(Escalade.durabilite(D_LEST, S_LEST[rr])), rr)));
        }
    }

    // Suivi par joueur et par poulie
    static final Map<UUID, BlockPos> POULIE_DE = new HashMap<>();
    /**
     * GRINCE counts, per pulley position, the hisser calls that occupied at least one place on a
     * pulley below rank 3. HISSE sums, per hoisting player, the height raised since they last
     * stopped holding crouch and a rope.
     */
    static final Map<BlockPos, Integer> GRINCE = new HashMap<>();
    static final Map<UUID, Double> HISSE = new HashMap<>();

    // Compteurs
    /** Nombre de hissages effectués */
    public static int hisses;
    /** Nombre de grincements joués */
    public static int bruits;
    /** Charges bloquées par la résine */
    public static int englues;

    static final Set<UUID> PREVENUS = new HashSet<>();

    /**
     * Attaches the four handlers to the NeoForge game bus. Calling it twice would register each
     * handler twice.
     */
    static void init(IEventBus bus) {
        NeoForge.EVENT_BUS.addListener(Levage::tic);
        NeoForge.EVENT_BUS.addListener(Levage::eclairEvt);
        NeoForge.EVENT_BUS.addListener(Levage::clicGauche);
        NeoForge.EVENT_BUS.addListener(Levage::clicDroitTreuil);
    }

    // Cordages
    public static boolean cordee(ItemStack s) {
        // Narrower than cordeEnMain: only a CordeAlpiniste counts here, not a plain rope coil.
        return s.getItem() instanceof CordeAlpiniste;
    }

    /** Corde tenue en main : rouleau ou corde d'alpiniste */
    public static boolean cordeEnMain(ItemStack s) {
        return s.getItem() instanceof ObjetRouleau || s.getItem() instanceof CordeAlpiniste;
    }

    public static double longCordee(ItemStack c) {
        // longCordee, rupture and sorte fall back to 8, 14 and 0 for any item that is not an
        // ObjetCorde.
        return c.getItem() instanceof ObjetCorde o ? o.longCordee() : 8;
    }

    public static double rupture(ItemStack c) {
        return c.getItem() instanceof ObjetCorde o ? o.rupture() : 14;
    }

    public static int sorte(ItemStack c) {
        return c.getItem() instanceof ObjetCorde o ? o.sorte() : 0;
    }

    /** Longueur selon la sorte de corde */
    public static double longSorte(int sorte) {
        // A sorte of 5 or more gives 10 blocks and anything lower gives 8, so sorte 4 gives 8.
        return sorte >= 5 ? 10 : 8;
    }

    public static int amorti(ItemStack c) {
        // Static ropes give 2, dynamic ropes 1, and any other item 0.
        return c.getItem() instanceof ObjetCorde o ? (o.statique ? 2 : 1) : 0;
    }

    // Usure
    /** Usure à l'arrêt : triplée en statique, doublée en dynamique de rang 0 */
    public static int usureArret(ItemStack c, int base) {
        // With base 5: a static rope gives 15, a rank 0 dynamic rope gives 10, and higher dynamic
        // ranks or non-rope items give 5.
        if (c.getItem() instanceof ObjetCorde o)
            return o.statique ? base * USURE_STATIQUE
                    : o.rang == 0 ? base * 2 : base;
        return base;
    }

    /** Corde dynamique de rang 2 ou plus : pas de fracture */
    public static boolean sansFracture(ItemStack c) {
        // Static ropes never qualify, whatever their rank.
        return c.getItem() instanceof ObjetCorde o && !o.statique && o.rang >= 2;
    }

    /** Corde dynamique de rang 3 ou plus : isolante */
    public static boolean isolante(ItemStack c) {
        return c.getItem() instanceof ObjetCorde o && !o.statique && o.rang >= 3;
    }

    // Cordes posées
    public static int sortePosee(BlockGetter n, BlockPos p) {
        BlockState b = n.getBlockState(p);
        // Returns -1 when the block is not a placed rope, so callers test for 0 or more before
        // treating the value as a sorte.
        return b.getBlock() instanceof BlocCorde ? b.getValue(BlocCorde.SORTE) : -1;
    }

    /** Sorte de la corde posée au bloc de l'entité, sinon au bloc du dessus */
    public static int sorteSous(Entity j) {
        // The feet block wins whenever it holds a rope. A sorte 0 rope at the feet is returned
        // even if the block above holds a higher sorte.
        int s = sortePosee(j.level(), j.blockPosition());
        return s >= 0 ? s : sortePosee(j.level(), j.blockPosition().above());
    }

    /** Facteur 1,2 sur une corde posée de sorte 1 ou plus */
    public static double facteurCorde(Entity j) {
        // No rope gives -1 here and so a factor of 1.0.
        return sorteSous(j) >= 1 ? 1.2 : 1.0;
    }

    /** Corde posée de sorte 2 ou plus */
    public static boolean poisseuse(Entity j) {
        return sorteSous(j) >= 2;
    }

    /** Une poulie posée à moins de 1,8 bloc du point */
    public static boolean pouliePres(Level n, @Nullable Vec3 e) {
        // Without a point there is nothing to search, so the answer is false.
        if (e == null)
            return false;
        // Only the 27 blocks around the one containing the point are tested. The 1.8 distance to
        // each block centre then drops far corners, so a corner pulley counts only when the point
        // sits toward that corner.
        BlockPos c = BlockPos.containing(e);
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(1, 1, 1)))
            if (n.getBlockState(p).getBlock() instanceof BlocPoulie && Vec3.atCenterOf(p).distanceTo(e) <= 1.8)
                return true;
        return false;
    }

    /** Rang le plus haut des poulies proches du point, -1 sans poulie */
    public static int rangPoulie(Level n, @Nullable Vec3 e) {
        // Same 27-block search as pouliePres, but it keeps the highest RANG found instead of
        // stopping at the first match.
        if (e == null)
            return -1;
        BlockPos c = BlockPos.containing(e);
        int r = -1;
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(1, 1, 1))) {
            BlockState b = n.getBlockState(p);
            if (b.getBlock() instanceof BlocPoulie && Vec3.atCenterOf(p).distanceTo(e) <= 1.8)
                r = Math.max(r, b.getValue(BlocAncrageB.RANG));
        }
        return r;
    }

    // Le hissage
    /** La poulie posée la plus proche à portée */
    @Nullable
    static BlockPos chercherPoulie(ServerLevel n, Player j) {
        // Scans x and z from -4 to +4 and y from -2 to +4 around the player, 567 positions in all.
        // Distance is measured from one block above the feet. The strict comparison keeps the
        // first pulley found on ties.
        BlockPos c = j.blockPosition();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-4, -2, -4), c.offset(4, 4, 4))) {
            BlockState b = n.getBlockState(p);
            if (!(b.getBlock() instanceof BlocPoulie))
                continue;
            double d = Vec3.atCenterOf(p).distanceTo(j.position().add(0, 1, 0));
            if (d <= PORTEE_POULIE && d < bd) {
                bd = d;
                // betweenClosed reuses one mutable position across the loop, so the kept result
                // must be copied with immutable.
                best = p.immutable();
            }
        }
        return best;
    }

    /** Charges sous la poulie : nacelles non liées, créatures et joueurs en l'air, du plus haut au plus bas */
    public static List<Entity> charges(ServerLevel n, BlockPos poulie, @Nullable Entity hisseur,
                                       List<? extends Player> joueurs) {
        // The column is the pulley's block footprint plus 0.1 on each side, running from the
        // pulley's bottom face down 160 blocks.
        AABB col = new AABB(poulie.getX() - 0.1, poulie.getY() - 160, poulie.getZ() - 0.1,
                poulie.getX() + 1.1, poulie.getY(), poulie.getZ() + 1.1);
        List<Entity> l = new ArrayList<>();
        // The entity query picks only baskets and sacks plus non-player living entities. Players
        // come from the joueurs list instead. Entities already riding something, standing on the
        // ground (baskets excepted) or baskets with lien 2 are skipped, as is the hoisting player.
        for (Entity e : n.getEntities((Entity) null, col, e -> e instanceof Nacelle
                || (e instanceof LivingEntity && !(e instanceof Player))))
            if (e != hisseur && !e.isPassenger() && (!e.onGround() || e instanceof Nacelle)
                    && !(e instanceof Nacelle s && s.lien == 2))
                l.add(e);
        // Players count only when their feet position lies inside the column, in this level,
        // airborne and not spectating.
        for (Player j : joueurs)
            if (j != hisseur && j.level() == n && !j.isSpectator() && col.contains(j.position())
                    && !j.onGround())
                l.add(j);
        // Descending height, so when places run out the loads nearest the pulley are the ones
        // served.
        l.sort((a, b) -> Double.compare(b.getY(), a.getY()));
        return l;
    }

    /**
     * Hisse les charges sous la poulie, dans la limite des places du rang.
     * Retourne le nombre de places occupées.
     */
    public static int hisser(ServerLevel n, Player j, BlockPos poulie, List<? extends Player> joueurs) {
        // Returns 0 when the cached position no longer holds a pulley.
        BlockState b = n.getBlockState(poulie);
        if (!(b.getBlock() instanceof BlocPoulie))
            return 0;
        int r = b.getValue(BlocAncrageB.RANG);
        double v = POULIE_V[r];
        int k = 0;
        // The top target sits 0.05 below the pulley. With the pulley at Y 70 and a 1.8 tall load,
        // max is 68.15. A load at Y 68.0 on a rank 1 pulley then moves by min(0.3, 0.15) = 0.15.
        double haut = poulie.getY() - 0.05;
        for (Entity e : charges(n, poulie, j, joueurs)) {
            if (k >= POULIE_CORPS[r])
                break;
            // Only rank 3 pulleys lift through resin. The warning shows only on ticks where game
            // time is a multiple of 40, so it does not repeat every tick.
            if (r < 3 && Resine.dedans(e)) {
                englues++;
                if (n.getGameTime() % 40 == 0)
                    j.displayClientMessage(Component.translatable("message.fentetia_hole.poulie.resine"), true);
                k++; // Une place occupee même immobilisée
                continue;
            }
            double y = e.getY();
            double max = haut - e.getBbHeight();
            // A load already at the top takes a place but is not moved, is not counted in hisses
            // and adds nothing to HISSE.
            if (y >= max - 0.001) {
                k++;
                continue;
            }
            double dy = Math.min(v, max - y);
            if (e instanceof Nacelle nc) {
                nc.hisser(dy, poulie);
            } else {
                Vec3 w = e.getDeltaMovement();
                e.setDeltaMovement(w.x * 0.5, dy + 0.08, w.z * 0.5);
                e.hurtMarked = true;
                // Non-players are also moved by position. Players receive only the velocity,
                // because their client drives their position.
                if (!(e instanceof Player))
                    e.setPos(e.getX(), y + dy, e.getZ());
            }
            // Clearing fall distance each step means a long hoist does not add up to fall damage.
            e.resetFallDistance();
            hisses++;
            k++;
            // Every moved load adds its dy, so two loads on a rank 0 pulley add 0.4 per tick. The
            // achievement fires once the total reaches 8 blocks during one unbroken hold.
            double t = HISSE.merge(j.getUUID(), dy, Double::sum);
            if (t >= 8 && j instanceof ServerPlayer sp)
                Succes.declencher(sp, "poulie_hisse");
        }
        // Grincement toutes les 8 montées, sauf pour les poulies de rang 3
        if (k > 0 && r < 3 && GRINCE.merge(poulie.immutable(), 1, Integer::sum) % 8 == 1) {
            bruits++;
            // Pitch rises with rank: 0.6 at rank 0 and 0.8 at rank 2.
            n.playSound(null, poulie, SoundEvents.CHAIN_STEP, SoundSource.BLOCKS, 0.9F, 0.6F + 0.1F * r);
            n.gameEvent(j, GameEvent.BLOCK_ACTIVATE, poulie);
            // Tous les 40 grincements, les monstres voisins sans cible viennent à la poulie
            if (GRINCE.get(poulie) % 40 == 1)
                for (Monster m : n.getEntitiesOfClass(Monster.class, new AABB(poulie).inflate(16)))
                    if (m.getTarget() == null)
                        m.getNavigation().moveTo(poulie.getX() + 0.5, poulie.getY(), poulie.getZ() + 0.5, 1.0);
        }
        return k;
    }

    static void tic(ServerTickEvent.Post e) {
        MinecraftServer s = e.getServer();
        // Overworld game time drives the timing for players in every dimension.
        long t = s.overworld().getGameTime();
        for (ServerPlayer j : s.getPlayerList().getPlayers())
            ticJoueur(j, t);
        // Every REPARE ticks, placed ropes are repaired and ObjetCorde.vivre runs on the rope
        // stack of each rope segment.
        if (t % REPARE == 0) {
            CordesPosees.de(s).reparer();
            var d = Encordement.donnees(s);
            for (Encordement.Segment g : d.segments)
                ObjetCorde.vivre(g.corde);
        }
    }

    public static void ticJoueur(Player j, long t) {
        // Runs only server-side and never for spectators.
        if (!(j.level() instanceof ServerLevel n) || j.isSpectator())
            return;
        // Accroupi avec une corde en main, le joueur hisse à la poulie la plus proche
        boolean tient = j.isShiftKeyDown() && (cordeEnMain(j.getMainHandItem()) || cordeEnMain(j.getOffhandItem()));
        // Letting go of crouch or the rope drops the cached pulley and resets the HISSE total.
        // Achievement progress must therefore come from one continuous hold.
        if (!tient) {
            POULIE_DE.remove(j.getUUID());
            HISSE.remove(j.getUUID());
            return;
        }
        BlockPos p = POULIE_DE.get(j.getUUID());
        // The cached pulley is looked up again when there is none, every 10 ticks to catch a
        // closer one, or when its block has changed.
        if (p == null || t % 10 == 0 || !(n.getBlockState(p).getBlock() instanceof BlocPoulie)) {
            p = chercherPoulie(n, j);
            if (p == null) {
                POULIE_DE.remove(j.getUUID());
                return;
            }
            POULIE_DE.put(j.getUUID(), p);
        }
        // n.players() limits the candidate player loads to this level.
        hisser(n, j, p, n.players());
    }

    static void eclairEvt(EntityJoinLevelEvent e) {
        // A lightning bolt is detected as it joins a server level. It both charges winches and
        // triggers Grimpe.eclairAutour at the same point.
        if (e.getEntity() instanceof LightningBolt b && e.getLevel() instanceof ServerLevel n) {
            eclair(n, b.position());
            Grimpe.eclairAutour(n, b.position());
        }
    }

    /** Charge les treuils de rang 3 ou plus proches de l'éclair ; retourne leur nombre */
    public static int eclair(ServerLevel n, Vec3 p) {
        int k = 0;
        BlockPos c = BlockPos.containing(p);
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-FOUDRE_R, -FOUDRE_R, -FOUDRE_R),
                c.offset(FOUDRE_R, FOUDRE_R, FOUDRE_R))) {
            // Unloaded positions are skipped, so the scan never reads into unloaded chunks.
            if (!n.isLoaded(q))
                continue;
            BlockState b = n.getBlockState(q);
            // A winch is charged only if it is rank 3 or more, its centre is within 8.5 blocks and
            // its block entity is a TreuilBE. The return value counts the winches charged.
            if (b.getBlock() instanceof BlocTreuil && b.getValue(BlocTreuil.RANG) >= 3
                    && Vec3.atCenterOf(q).distanceTo(p) <= FOUDRE_R + 0.5
                    && n.getBlockEntity(q) instanceof TreuilBE be) {
                be.charger(MOTEUR_FOUDRE);
                k++;
            }
        }
        return k;
    }

    /** Le clic gauche sur un treuil tourne la manivelle au lieu de le miner, sauf accroupi */
    static void clicGauche(PlayerInteractEvent.LeftClickBlock e) {
        BlockState b = e.getLevel().getBlockState(e.getPos());
        if (!(b.getBlock() instanceof BlocTreuil) || e.getEntity().isShiftKeyDown())
            return;
        // Cancelled on both sides so a winch is not mined by a normal left click. The crank turns
        // once, server-side, and only on the START action of the click.
        e.setCanceled(true);
        if (!e.getLevel().isClientSide && e.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                && e.getLevel().getBlockEntity(e.getPos()) instanceof TreuilBE be)
            be.manivelle(1, true);
    }

    /** Accroupi, le clic droit sur un treuil utilise le bloc et non l'objet tenu */
    static void clicDroitTreuil(PlayerInteractEvent.RightClickBlock e) {
        if (e.getEntity().isSecondaryUseActive()
                && e.getLevel().getBlockState(e.getPos()).getBlock() instanceof BlocTreuil) {
            // While crouching, the winch block's own use wins and the held item is not used, so a
            // rope or pulley in hand is not placed instead.
            e.setUseBlock(TriState.TRUE);
            e.setUseItem(TriState.FALSE);
        }
    }

    /** Treuil voisin sur le plan horizontal, tourné vers cette position */
    @Nullable
    public static BlockPos treuilLateral(BlockGetter n, BlockPos pos) {
        // Checks the four horizontal neighbours in Direction.Plane.HORIZONTAL order. It returns
        // the first winch whose FACING points back at pos, for example a winch to the north facing
        // south, or null when there is none.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos q = pos.relative(d);
            BlockState b = n.getBlockState(q);
            if (b.getBlock() instanceof BlocTreuil && b.getValue(BlocTreuil.FACING) == d.getOpposite())
                return q;
        }
        return null;
    }

    /** Sacs en l'air jusqu'à 32 blocs sous le joueur */
    public static int sacsSous(Player j) {
        // The box is 1.8 blocks wide around the player, from 32 blocks below up to 0.5 below the
        // feet. Only airborne Nacelle entities whose sac() is true are counted.
        AABB col = new AABB(j.getX() - 0.9, j.getY() - 32, j.getZ() - 0.9,
                j.getX() + 0.9, j.getY() - 0.5, j.getZ() + 0.9);
        int k = 0;
        for (Nacelle s : j.level().getEntitiesOfClass(Nacelle.class, col))
            if (s.sac() && !s.onGround())
                k++;
        return k;
    }
}

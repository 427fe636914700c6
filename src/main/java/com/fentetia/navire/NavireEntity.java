/*
 * Turns a connected group of world blocks around a helm block into one moving entity, and later
 * puts them back. assembler floods outward from the helm, checks buoyancy through calculerFiche,
 * copies the blocks into a local frame, removes them from the world and spawns the entity; relire
 * then derives sails, cannons, anchors and local bounds from that structure. Each server tick
 * counts down the timers and steps sails, cannons, anchors, button releases, gunners and moorings
 * before naviguer moves and turns the hull, carrying what stands on deck and undoing the move if
 * the hull enters the world. Cannon hits feed usure, fissures and breches until hit points or
 * buoyancy run out and the wreck sinks. repondreDemandeCoque and the recevoir methods keep each
 * client copy in step, and the save methods write the same state.
 */
package com.fentetia.navire;

import com.fentetia.ModRegistry;
import com.fentetia.block.AncreBlock;
import com.fentetia.block.AnneauBlock;
import com.fentetia.block.CanonBlock;
import com.fentetia.block.CanonBlockEntity;
import com.fentetia.block.GouvernailBlock;
import com.fentetia.block.SafranBlock;
import com.fentetia.entity.BouletCanonEntity;
import com.fentetia.item.MarteauReparationItem;
import com.fentetia.network.payload.MajBlocNavirePayload;
import com.fentetia.network.payload.SyncAmarresPayload;
import com.fentetia.network.payload.SyncAncrePayload;
import com.fentetia.network.payload.SyncBrechesNavirePayload;
import com.fentetia.network.payload.SyncCoqueNavirePayload;
import com.fentetia.network.payload.SyncFissuresNavirePayload;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Le navire : une coque de blocs ({@link StructureNavire}) qui flotte et avance comme une
 * seule entité. Il naît d'un clic sur sa barre ({@link GouvernailBlock}) : les blocs reliés à
 * la barre quittent le monde et deviennent sa structure, dans un repère dont la barre est
 * l'origine. Il avance sous ses voiles, dans l'axe de sa barre, dérive avec le courant, se
 * gouverne depuis la barre, et se démonte à l'arrêt pour rendre ses blocs au monde.
 *
 * <p>Position monde d'un point du repère : {@code position + local.yRot(-cap)}.</p>
 */
public class NavireEntity extends Entity {
    /**
     * Synched flag for the sinking state; it is the only value sent through entity data, so
     * sombre() reads the same value on client and server.
     */
    private static final EntityDataAccessor<Boolean> SOMBRE =
            SynchedEntityData.defineId(NavireEntity.class, EntityDataSerializers.BOOLEAN);

    /** Blocs au plus dans une coque. */
    private static final int TAILLE_MAX = 4096;
    /** Taille d'un fragment de coque envoyé au client, en octets. */
    private static final int FRAGMENT = 30000;
    /** Portée d'un clic sur la coque, en blocs. */
    private static final double PORTEE_CLIC = 8.0;
    /** Durée du naufrage avant que l'épave ne disparaisse, en ticks. */
    private static final int TICKS_NAUFRAGE = 300;
    /** Volume perdu par brèche. */
    private static final double VOLUME_PAR_BRECHE = 4.0;
    /** Gain de vitesse d'une coque enduite de graisse. */
    private static final double GAIN_GRAISSE = 1.15;

    /**
     * Block map in the ship's local frame, where the helm sits at BlockPos.ZERO; replaced as a
     * whole when a client rebuilds it from fragments and when a save is loaded.
     */
    private StructureNavire structure = new StructureNavire();
    /**
     * Keyed by each sail's anchor block (its lowest wool block); the linked map gives a stable
     * order for sync and saving, and relire rebuilds it.
     */
    private final Map<BlockPos, VoileNavire> voiles = new LinkedHashMap<>();
    /** Pour chaque bloc de voile, l'ancre de sa voile. */
    private final Map<BlockPos, BlockPos> voileDuBloc = new HashMap<>();
    /**
     * Keyed by breech offset; not final because readAdditionalSaveData swaps in a freshly read
     * map.
     */
    private Map<BlockPos, CanonNavire> canons = new LinkedHashMap<>();
    /**
     * Keyed by the offset of each AncreBlock; relire adds new bossoirs and drops missing ones.
     */
    private final Map<BlockPos, AncreNavire> ancres = new LinkedHashMap<>();
    /**
     * Server-side mooring objects; when saving, only those of kind QUAI are written.
     */
    private final List<AmarreNavire> amarres = new ArrayList<>();
    /**
     * Client copy of the mooring views, filled by recevoirAmarres; on the server amarresVues()
     * derives views from amarres instead.
     */
    private List<AmarreNavire.Vue> amarresVues = List.of();
    /**
     * Offset to the block state a block had when it broke; each entry lowers buoyancy by
     * VOLUME_PAR_BRECHE.
     */
    private Map<BlockPos, BlockState> breches = new LinkedHashMap<>();
    /**
     * Crack level, 0 to 9, of blocks that have taken hits but not yet given way.
     */
    private Map<BlockPos, Byte> fissures = new LinkedHashMap<>();
    /**
     * Cannon damage accumulated per block; the entry is removed once the block turns into a
     * breach.
     */
    private final Map<BlockPos, Float> usure = new HashMap<>();
    /**
     * Offsets that held containers at assembly; an empty set means ouvrirSoute refuses to open the
     * hold.
     */
    private final Set<BlockPos> conteneurs = new HashSet<>();
    /**
     * Ticks left before tickRelaches releases the button at each offset.
     */
    private final Map<BlockPos, Integer> relaches = new HashMap<>();
    /**
     * Player UUID to the breech being aimed; entrerViséeCanon keeps at most one player per breech,
     * and the UUID key limits each player to one breech.
     */
    private final Map<UUID, BlockPos> artilleurs = new HashMap<>();
    /**
     * One shared hold that merges every container's contents; it is resized at assembly and on
     * load.
     */
    private SimpleContainer soute = new SimpleContainer(9);
    /**
     * Null until assembly or loading; naviguer, couler and the repair hammer skip their
     * fiche-based work while it is null.
     */
    @Nullable
    private FicheNavire fiche;
    /**
     * Current hit points; perdrePointsDeVie starts sinking at zero or below.
     */
    private int pointsVie;
    /**
     * Ticks of grease bonus left, counted down in tick.
     */
    private int graisse;
    /**
     * Ticks of reinforced bow left, during which bute breaks ice instead of stopping.
     */
    private int proue;
    /**
     * Ticks since sinking began; couler discards the wreck at TICKS_NAUFRAGE.
     */
    private int naufrage;
    /**
     * Sum of mooring pulls added during a tick; naviguer adds it to the step and resets it to
     * zero.
     */
    private Vec3 traction = Vec3.ZERO;
    /** Bornes locales de la coque : min inclus, max exclus. */
    private int minX, minY, minZ, maxX = 1, maxY = 1, maxZ = 1;
    /**
     * Client-side buffer of hull fragments indexed by fragment number; kept until every slot is
     * filled, then cleared.
     */
    @Nullable
    private byte[][] fragments;

    public NavireEntity(EntityType<? extends NavireEntity> type, Level niveau) {
        super(type, niveau);
        // Vanilla movement and block collision are skipped; the hull moves only through the setPos
        // calls in deplacer, couler and the load and rebuild paths.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Ships start afloat; commencerLeNaufrage is the only place that sets this to true while
        // running, apart from load.
        builder.define(SOMBRE, false);
    }

    // ------------------------------------------------------------------ mise à l'eau

    /**
     * Met à l'eau la coque dont fait partie cette barre. {@code null}, avec un message au
     * marin, si la coque est trop grande, n'est pas à flot ou coulerait.
     */
    @Nullable
    public static NavireEntity assembler(ServerLevel monde, BlockPos barre, ServerPlayer marin) {
        // Insertion order of this set is the breadth-first order, which later fixes the order of
        // structure writes and of cargo collection.
        Set<BlockPos> coque = new LinkedHashSet<>();
        ArrayDeque<BlockPos> file = new ArrayDeque<>();
        // Stored immutable so the set keys cannot change if the caller passes a mutable position.
        coque.add(barre.immutable());
        file.add(barre.immutable());
        // Becomes true as soon as any visited block has water directly under it.
        boolean aFlot = false;
        // Breadth-first flood over the six faces, starting at the helm.
        while (!file.isEmpty()) {
            BlockPos pos = file.poll();
            if (monde.getFluidState(pos.below()).is(FluidTags.WATER)) aFlot = true;
            for (Direction sens : Direction.values()) {
                BlockPos voisin = pos.relative(sens);
                // Air, liquids and replaceable blocks such as grass stop the flood and stay in the
                // world.
                if (coque.contains(voisin) || !faitPartieDeLaCoque(monde.getBlockState(voisin))) continue;
                // The limit is checked before adding, so the refusal happens while the world is
                // still untouched; with TAILLE_MAX blocks collected, any further neighbour aborts
                // the whole assembly.
                if (coque.size() >= TAILLE_MAX) {
                    marin.displayClientMessage(Component.translatable("navire.fentetia.trop_grand", TAILLE_MAX), true);
                    return null;
                }
                coque.add(voisin);
                file.add(voisin);
            }
        }
        // No block of the group rests on water: nothing has been removed yet, so the player simply
        // gets the message.
        if (!aFlot) {
            marin.displayClientMessage(Component.translatable("navire.fentetia.pas_a_flot"), true);
            return null;
        }

        // The entity only exists in memory here; it is added to the world after every check
        // passes.
        NavireEntity navire = new NavireEntity(ModRegistry.NAVIRE.get(), monde);
        List<ItemStack> cargaison = new ArrayList<>();
        int emplacements = 0;
        // Each block is stored at pos minus helm, so the helm lands at ZERO and, for example, a
        // block two east of it at (2, 0, 0).
        for (BlockPos pos : coque) {
            BlockPos offset = pos.subtract(barre);
            navire.structure.poser(offset, monde.getBlockState(pos));
            BlockEntity entite = monde.getBlockEntity(pos);
            // Cannons keep their state through CanonNavire; other containers are recorded, their
            // sizes summed into emplacements and their non-empty stacks gathered as cargo.
            if (entite instanceof CanonBlockEntity canon) {
                navire.canons.put(offset, canon.etat());
            } else if (entite instanceof Container contenant) {
                navire.conteneurs.add(offset);
                emplacements += contenant.getContainerSize();
                for (int i = 0; i < contenant.getContainerSize(); i++) {
                    if (!contenant.getItem(i).isEmpty()) cargaison.add(contenant.getItem(i));
                }
            }
        }
        // The sheet is computed before any block is removed, so a hull that would sink leaves the
        // world unchanged.
        navire.fiche = calculerFiche(navire.structure, emplacements, navire.conteneurs.size());
        if (!navire.fiche.flotte()) {
            // Every line of the sheet goes to chat, not to the action bar, so the player can read
            // why it was refused.
            navire.fiche.lignes().forEach(ligne -> marin.displayClientMessage(ligne, false));
            return null;
        }
        navire.pointsVie = navire.fiche.pointsVie();
        // Capacity rounded up to whole rows of nine and clamped to 1..6 rows: 27 slots gives 3
        // rows (27 slots), 100 slots gives 12 rows clamped to 6 (54 slots), no container gives 0
        // rows raised to 1 (9 slots).
        navire.soute = new SimpleContainer(9 * Mth.clamp((emplacements + 8) / 9, 1, 6));
        // Stacks past the hold's size are dropped as item entities just above the helm instead of
        // being lost.
        for (int i = 0; i < cargaison.size(); i++) {
            if (i < navire.soute.getContainerSize()) {
                // A copy is stored because the next loop empties the world containers these stacks
                // came from.
                navire.soute.setItem(i, cargaison.get(i).copy());
            } else {
                monde.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(monde,
                        barre.getX() + 0.5, barre.getY() + 1.0, barre.getZ() + 0.5, cargaison.get(i).copy()));
            }
        }

        // Les blocs quittent le monde, du haut vers le bas ; sous la mer, l'eau reprend sa place.
        List<BlockPos> ordre = new ArrayList<>(coque);
        // Sorts by descending Y so higher blocks are removed before lower ones.
        ordre.sort((a, b) -> Integer.compare(b.getY(), a.getY()));
        for (BlockPos pos : ordre) {
            // Emptied first so the stacks already copied into the hold are not also left behind or
            // dropped when the block goes.
            if (monde.getBlockEntity(pos) instanceof Container contenant) contenant.clearContent();
            monde.removeBlockEntity(pos);
            // Only the height decides: any cell below sea level is filled with water, even if
            // there was none around it.
            BlockState vide = pos.getY() < monde.getSeaLevel()
                    ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
            // UPDATE_CLIENTS alone refreshes clients without notifying neighbouring blocks.
            monde.setBlock(pos, vide, Block.UPDATE_CLIENTS);
        }

        // Must come before setPos, because setPos rebuilds the bounding box from the bounds relire
        // computes.
        navire.relire();
        navire.setPos(barre.getX(), barre.getY(), barre.getZ());
        monde.addFreshEntity(navire);
        // As the first passenger the player becomes the controlling passenger and steers.
        marin.startRiding(navire);
        navire.jouerSon(BlockPos.ZERO, SoundEvents.WOOD_PLACE, 1.0F, 0.8F);
        marin.displayClientMessage(Component.translatable("navire.fentetia.mis_a_l_eau"), true);
        return navire;
    }

    private static boolean faitPartieDeLaCoque(BlockState etat) {
        // Hull blocks are solid in the loose sense: not air, not a liquid block, not replaceable.
        return !etat.isAir() && !(etat.getBlock() instanceof LiquidBlock) && !etat.canBeReplaced();
    }

    /** Les qualités d'une coque, lues sur ses blocs. */
    private static FicheNavire calculerFiche(StructureNavire structure, int emplacements, int conteneurs) {
        // One entry per (x, z) column, key packed with y = 0, holding the lowest and highest y
        // seen in it.
        Map<Long, int[]> colonnes = new HashMap<>();
        // Single-element arrays because the lambda below cannot assign local variables.
        double[] masse = {0.0};
        double[] durete = {0.0};
        int[] safrans = {0};
        int[] bornes = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        structure.parcourir((x, y, z, etat) -> {
            // Hardness read against an empty world; negative values, as for unbreakable blocks,
            // are raised to 0.
            float dur = Math.max(0.0F, etat.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
            // Wool weighs 0.25; other blocks 0.5 plus a quarter of their hardness, so planks (2.0)
            // weigh 1.0 and obsidian (50) weighs 13.0.
            masse[0] += etat.is(BlockTags.WOOL) ? 0.25 : 0.5 + dur * 0.25;
            durete[0] += dur;
            if (etat.getBlock() instanceof SafranBlock) safrans[0]++;
            int[] colonne = colonnes.computeIfAbsent(BlockPos.asLong(x, 0, z), k -> new int[]{y, y});
            colonne[0] = Math.min(colonne[0], y);
            colonne[1] = Math.max(colonne[1], y);
            bornes[0] = Math.min(bornes[0], x);
            bornes[1] = Math.min(bornes[1], y);
            bornes[2] = Math.min(bornes[2], z);
            bornes[3] = Math.max(bornes[3], x);
            bornes[4] = Math.max(bornes[4], y);
            bornes[5] = Math.max(bornes[5], z);
        });
        // Le volume déplacé compte l'air enclos par la coque : chaque colonne, de sa quille à son pont.
        int volume = 0;
        // A column with blocks at y = 0 and y = 3 counts 4 even when y = 1 and 2 are empty, which
        // is how enclosed air adds to the volume.
        for (int[] colonne : colonnes.values()) volume += colonne[1] - colonne[0] + 1;
        int blocs = structure.taille();
        // Length runs along z and width along x, but the sheet receives the larger and smaller of
        // the two, so the helm's orientation does not matter.
        int longueur = blocs == 0 ? 0 : bornes[5] - bornes[2] + 1;
        int largeur = blocs == 0 ? 0 : bornes[3] - bornes[0] + 1;
        int hauteur = blocs == 0 ? 0 : bornes[4] - bornes[1] + 1;
        // Mass per column, used by the sheet as a draft figure; an empty structure gives 0.
        double ligne = colonnes.isEmpty() ? 0.0 : masse[0] / colonnes.size();
        // volume - blocs counts the enclosed air; it is clamped at 0 by Math.max.
        return new FicheNavire(blocs, Math.max(longueur, largeur), Math.min(longueur, largeur), hauteur,
                masse[0], ligne, volume, Math.max(0, volume - blocs), safrans[0], durete[0], emplacements, conteneurs);
    }

    /** Relit la structure : voiles, canons, ancres et bornes. */
    private void relire() {
        // Old sails are kept aside so a patch that survives unchanged keeps its deployment and
        // target.
        Map<BlockPos, VoileNavire> anciennes = new HashMap<>(voiles);
        voiles.clear();
        voileDuBloc.clear();
        Set<BlockPos> laine = new HashSet<>();
        List<BlockPos> culasses = new ArrayList<>();
        List<BlockPos> bossoirs = new ArrayList<>();
        // Bounds start inverted so the first visited block sets them.
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        structure.parcourir((x, y, z, etat) -> {
            BlockPos pos = new BlockPos(x, y, z);
            if (etat.is(BlockTags.WOOL)) laine.add(pos);
            if (InteractionsCanon.estCulasse(etat)) culasses.add(pos);
            if (etat.getBlock() instanceof AncreBlock) bossoirs.add(pos);
            b[0] = Math.min(b[0], x);
            b[1] = Math.min(b[1], y);
            b[2] = Math.min(b[2], z);
            b[3] = Math.max(b[3], x);
            b[4] = Math.max(b[4], y);
            b[5] = Math.max(b[5], z);
        });
        // An empty structure keeps the previous bounds, which start as the unit cube 0..1.
        if (!structure.estVide()) {
            minX = b[0];
            minY = b[1];
            minZ = b[2];
            // Upper bounds are stored exclusive: a single block at (0, 0, 0) gives min 0 and max 1
            // on every axis.
            maxX = b[3] + 1;
            maxY = b[4] + 1;
            maxZ = b[5] + 1;
        }
        // Une voile : un pan de laine d'un seul tenant ; son ancre est son bloc le plus bas.
        for (BlockPos depart : laine) {
            // Wool already reached from another start belongs to a patch that is done.
            if (voileDuBloc.containsKey(depart)) continue;
            List<BlockPos> pan = new ArrayList<>();
            ArrayDeque<BlockPos> file = new ArrayDeque<>();
            file.add(depart);
            // The start is first used as a visited marker; every block of the patch is remapped to
            // the true anchor below.
            voileDuBloc.put(depart, depart);
            while (!file.isEmpty()) {
                BlockPos pos = file.poll();
                pan.add(pos);
                for (Direction sens : Direction.values()) {
                    BlockPos voisin = pos.relative(sens);
                    if (laine.contains(voisin) && !voileDuBloc.containsKey(voisin)) {
                        voileDuBloc.put(voisin, depart);
                        file.add(voisin);
                    }
                }
            }
            // The anchor is the lowest block, with ties broken by the packed position, so the same
            // patch always yields the same anchor.
            BlockPos ancre = pan.stream().min((p, q) -> p.getY() != q.getY() ? Integer.compare(p.getY(), q.getY())
                    : Long.compare(p.asLong(), q.asLong())).orElse(depart);
            pan.forEach(pos -> voileDuBloc.put(pos, ancre));
            VoileNavire voile = anciennes.get(ancre);
            // An old sail is reused only when its anchor and surface both match; if a wool block
            // was added or lost, the patch gets a new VoileNavire with default state.
            voiles.put(ancre, voile != null && voile.surface() == pan.size() ? voile : new VoileNavire(ancre, pan.size()));
        }
        // New breeches get a fresh CanonNavire while existing ones keep their state; retainAll
        // then drops cannons whose breech is gone.
        for (BlockPos culasse : culasses) canons.computeIfAbsent(culasse, k -> new CanonNavire());
        canons.keySet().retainAll(culasses);
        for (BlockPos bossoir : bossoirs) {
            ancres.computeIfAbsent(bossoir, k -> {
                AncreNavire ancre = new AncreNavire();
                // A new anchor starts hoisted, placed at the current world point of its foot.
                ancre.appliquer(AncreNavire.Etat.HISSEE, pointMonde(piedLocalDeLAncre(bossoir)), 0.0F);
                return ancre;
            });
        }
        // Anchors whose AncreBlock no longer exists in the structure are dropped.
        ancres.keySet().retainAll(bossoirs);
    }

    // ------------------------------------------------------------------ accès

    /** Le navire qui porte ce joueur : celui qu'il barre, ou celui dont il foule le pont. */
    @Nullable
    public static NavireEntity porteurDe(Player joueur) {
        // Riding wins over standing; otherwise the hull must lie within one block under the
        // player's feet.
        if (joueur.getVehicle() instanceof NavireEntity navire) return navire;
        return NavireCollisions.navireSous(joueur, 1.0F);
    }

    public StructureNavire structure() {
        return structure;
    }

    /**
     * Returns the live map, so callers change the ship's cannons directly.
     */
    public Map<BlockPos, CanonNavire> canons() {
        return canons;
    }

    public Map<BlockPos, VoileNavire> voiles() {
        return voiles;
    }

    public Map<BlockPos, AncreNavire> ancresDuBord() {
        return ancres;
    }

    public List<AmarreNavire.Vue> amarresVues() {
        // Clients have no mooring objects, only the views received from the server.
        return level().isClientSide() ? amarresVues : AmarresNavire.vues(amarres);
    }

    public Map<BlockPos, BlockState> breches() {
        return breches;
    }

    public Map<BlockPos, Byte> fissures() {
        return fissures;
    }

    public boolean sombre() {
        // Read from synched data, so it is valid on both sides.
        return entityData.get(SOMBRE);
    }

    /**
     * Package-private live list, used by the mooring code.
     */
    List<AmarreNavire> amarres() {
        return amarres;
    }

    boolean estConteneur(BlockPos offset) {
        return conteneurs.contains(offset);
    }

    @Nullable
    private VoileNavire voileDe(BlockPos offset) {
        // Two lookups: the block's anchor, then the sail held under that anchor.
        BlockPos ancre = voileDuBloc.get(offset);
        return ancre == null ? null : voiles.get(ancre);
    }

    /** L'avant du navire dans son repère : le sens de sa barre. */
    private Direction avant() {
        // The helm always sits at ZERO; if that block is no longer a GouvernailBlock the ship
        // treats south as forward.
        BlockState barre = structure.bloc(BlockPos.ZERO);
        return barre.getBlock() instanceof GouvernailBlock ? barre.getValue(GouvernailBlock.FACING) : Direction.SOUTH;
    }

    public String resumeDiagnostic() {
        // Locale.ROOT keeps the number format independent of the server's locale; %.0f rounds
        // coordinates to whole blocks.
        return String.format(Locale.ROOT, "#%d (%d blocs, %d voiles, %d canons, %d passagers) en %.0f %.0f %.0f",
                getId(), structure.taille(), voiles.size(), canons.size(), getPassengers().size(),
                getX(), getY(), getZ());
    }

    // ------------------------------------------------------------------ repères

    /** Un point du repère du navire, dans le monde. */
    public Vec3 pointMonde(Vec3 local) {
        // yRot takes radians and the yaw is negated: at yaw 90 the local point (1, 0, 0) becomes
        // world offset (0, 0, 1).
        return position().add(local.yRot(-getYRot() * Mth.DEG_TO_RAD));
    }

    /** Un point du monde, dans le repère du navire. */
    public Vec3 versLocal(Vec3 monde) {
        // Inverse of pointMonde: translate first, then rotate by the positive yaw.
        return monde.subtract(position()).yRot(getYRot() * Mth.DEG_TO_RAD);
    }

    /** Le centre d'un bloc du navire, dans le monde. */
    public Vec3 centreMonde(BlockPos offset) {
        return pointMonde(Vec3.atCenterOf(offset));
    }

    /** Le bloc du monde où se trouve un bloc du navire. */
    public BlockPos positionMonde(BlockPos offset) {
        // The block containing the rotated centre; at angles off the quarter turn this is the
        // nearest cell, not an exact image of the block.
        return BlockPos.containing(centreMonde(offset));
    }

    /** Le pied de l'ancre à son bossoir, dans le repère du navire. */
    public Vec3 piedLocalDeLAncre(BlockPos bossoir) {
        // Bottom centre of the bossoir block, where the chain hangs from.
        return new Vec3(bossoir.getX() + 0.5, bossoir.getY(), bossoir.getZ() + 0.5);
    }

    /** Le point d'accroche d'une amarre à un anneau du bord, dans le monde. */
    Vec3 accrocheMonde(BlockPos anneau) {
        Vec3 local = AnneauBlock.accrocheLocale(structure.bloc(anneau), anneau);
        // Rings that report no attachment point fall back to the block's centre.
        return pointMonde(local == null ? Vec3.atCenterOf(anneau) : local);
    }

    public boolean contientPointMonde(Vec3 point) {
        // Any non-air block counts, whatever its actual shape.
        return !structure.bloc(BlockPos.containing(versLocal(point))).isAir();
    }

    /** Le premier point du segment qui tombe dans la coque, échantillonné tous les {@code pas}. */
    @Nullable
    public Vec3 premierContact(Vec3 depart, Vec3 arrivee, double pas) {
        Vec3 trajet = arrivee.subtract(depart);
        double longueur = trajet.length();
        // At least one step; for example, length 2.5 with pas 1 gives 3 steps and samples at 0,
        // 0.83, 1.67 and 2.5, since i runs to etapes inclusive so both ends are tested.
        int etapes = Math.max(1, Mth.ceil(longueur / pas));
        for (int i = 0; i <= etapes; i++) {
            Vec3 point = depart.add(trajet.scale((double) i / etapes));
            if (contientPointMonde(point)) return point;
        }
        return null;
    }

    /** Un bloc de la coque, tenu pour un cube droit autour de son centre, coupe-t-il la zone ? */
    boolean coqueCoupe(AABB zone) {
        // The entity's box encloses the whole hull, so a zone outside it cannot touch any block.
        if (structure.estVide() || !getBoundingBox().intersects(zone)) return false;
        double bx0 = Double.MAX_VALUE, bz0 = Double.MAX_VALUE, bx1 = -Double.MAX_VALUE, bz1 = -Double.MAX_VALUE;
        // The zone's four horizontal corners are taken into the local frame; their min and max
        // form a local box that covers the rotated zone.
        for (double[] coin : new double[][]{{zone.minX, zone.minZ}, {zone.minX, zone.maxZ},
                {zone.maxX, zone.minZ}, {zone.maxX, zone.maxZ}}) {
            Vec3 local = versLocal(new Vec3(coin[0], getY(), coin[1]));
            bx0 = Math.min(bx0, local.x);
            bz0 = Math.min(bz0, local.z);
            bx1 = Math.max(bx1, local.x);
            bz1 = Math.max(bz1, local.z);
        }
        // Widened by one block each way and clamped to the hull's bounds, so only cells that might
        // touch are scanned.
        int x0 = Math.max(minX, Mth.floor(bx0) - 1), x1 = Math.min(maxX - 1, Mth.floor(bx1) + 1);
        int z0 = Math.max(minZ, Mth.floor(bz0) - 1), z1 = Math.min(maxZ - 1, Mth.floor(bz1) + 1);
        // Height needs no rotation because the ship only turns about the vertical axis.
        int y0 = Math.max(minY, Mth.floor(zone.minY - getY()) - 1), y1 = Math.min(maxY - 1, Mth.floor(zone.maxY - getY()) + 1);
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (structure.bloc(curseur.set(x, y, z)).isAir()) continue;
                    // Each block is tested as a unit cube aligned with the world axes around its
                    // world centre, whatever the yaw.
                    Vec3 centre = centreMonde(curseur);
                    if (new AABB(centre.x - 0.5, centre.y - 0.5, centre.z - 0.5,
                            centre.x + 0.5, centre.y + 0.5, centre.z + 0.5).intersects(zone)) return true;
                }
            }
        }
        return false;
    }

    /** Au bord du pont, le joueur penché n'avance que tant que la coque le porte. */
    public Vec3 retenirAuBord(Player joueur, Vec3 mouvement, float marche) {
        // Each horizontal axis is shortened until the feet would still be over the hull, then the
        // combined diagonal is checked and both components are shortened together.
        AABB boite = joueur.getBoundingBox();
        double x = mouvement.x;
        double z = mouvement.z;
        while (x != 0.0 && !porte(boite.move(x, 0, 0), marche)) x = reculer(x);
        while (z != 0.0 && !porte(boite.move(0, 0, z), marche)) z = reculer(z);
        while (x != 0.0 && z != 0.0 && !porte(boite.move(x, 0, z), marche)) {
            x = reculer(x);
            z = reculer(z);
        }
        return new Vec3(x, mouvement.y, z);
    }

    /**
     * Shrinks a step by 0.05 toward zero, and ends at zero once under 0.05: 0.12 becomes 0.07,
     * then 0.02, then 0.
     */
    private static double reculer(double pas) {
        return Math.abs(pas) < 0.05 ? 0.0 : pas - Math.signum(pas) * 0.05;
    }

    private boolean porte(AABB boite, float marche) {
        // A slab from the feet down to marche + 0.1 below them must cut the hull for the player to
        // count as supported.
        return coqueCoupe(new AABB(boite.minX, boite.minY - marche - 0.1, boite.minZ, boite.maxX, boite.minY, boite.maxZ));
    }

    @Override
    protected AABB makeBoundingBox() {
        // The null test covers the Entity constructor, which positions the entity and so builds a
        // box before this class's field initialisers run.
        if (structure == null || structure.estVide()) return super.makeBoundingBox();
        double x0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        // The four corners of the local bounds are rotated into the world and their extent taken,
        // giving an axis-aligned box that encloses the turned hull.
        for (int[] coin : new int[][]{{minX, minZ}, {minX, maxZ}, {maxX, minZ}, {maxX, maxZ}}) {
            Vec3 monde = pointMonde(new Vec3(coin[0], 0, coin[1]));
            x0 = Math.min(x0, monde.x);
            z0 = Math.min(z0, monde.z);
            x1 = Math.max(x1, monde.x);
            z1 = Math.max(z1, monde.z);
        }
        // Vertical extent needs no rotation: minY and maxY are just offsets from the entity's
        // height.
        return new AABB(x0, getY() + minY, z0, x1, getY() + maxY, z1);
    }

    // ------------------------------------------------------------------ tick

    @Override
    public void tick() {
        // Elapsed server time for this tick is reported to DiagnosticNavires at the end.
        long debut = System.nanoTime();
        super.tick();
        // Clients only run vanilla ticking; all ship logic and state changes happen on the server.
        if (level().isClientSide()) return;
        // A sinking ship does nothing but sink.
        if (sombre()) {
            couler();
            return;
        }
        if (graisse > 0) graisse--;
        if (proue > 0) proue--;
        // Moorings are held before naviguer so their pull lands in this tick's step.
        tickVoiles();
        tickCanons();
        tickAncres();
        tickRelaches();
        tickArtilleurs();
        AmarresNavire.tenir(this);
        naviguer();
        // Riders are repositioned after the move so the pilot stays on his post.
        for (Entity passager : getPassengers()) positionRider(passager);
        DiagnosticNavires.noter(this, System.nanoTime() - debut);
    }

    private void tickVoiles() {
        for (VoileNavire voile : voiles.values()) {
            // On annonce la manœuvre par à-coups, et sa fin.
            if (voile.avancer() && (tickCount % 5 == 0 || voile.deploiement() == voile.cible())) {
                GreementReseau.diffuser(this, voile.ancre(), voile);
            }
        }
    }

    private void tickCanons() {
        for (Map.Entry<BlockPos, CanonNavire> entree : canons.entrySet()) {
            CanonNavire canon = entree.getValue();
            // Recoil and cooldown count down every tick whether or not a fuse is lit.
            canon.deconterLeRecul();
            canon.deconterLeRefroidissement();
            // Only a lit fuse counts down; the shot happens on the tick it reaches zero.
            if (canon.mecheRestante() > 0) {
                canon.decompterMeche();
                if (canon.mecheRestante() == 0) tirer(entree.getKey(), canon);
            }
        }
    }

    /** Le canon tire dans l'axe de sa volée, tourné de sa traverse et levé de sa hausse. */
    private void tirer(BlockPos culasse, CanonNavire canon) {
        // A fuse that burns out with no ammunition loaded fires nothing.
        if (!canon.aMunition()) return;
        BlockState etat = structure.bloc(culasse);
        // The breech must still be a CanonBlock to give the barrel's facing.
        if (!(etat.getBlock() instanceof CanonBlock)) return;
        // NaN stands for an unset traverse or elevation and is treated as 0.
        float traverse = Float.isNaN(canon.traverse()) ? 0.0F : canon.traverse();
        float hausse = Float.isNaN(canon.viseePitch()) ? 0.0F : canon.viseePitch();
        // The sign of the elevation is flipped because Minecraft pitch is positive downward; the
        // yaw combines the barrel's facing, its traverse and the ship's own heading.
        Vec3 direction = Vec3.directionFromRotation(-hausse,
                etat.getValue(CanonBlock.FACING).toYRot() + traverse + getYRot());
        // The ball starts two blocks out from the breech centre along the firing direction.
        Vec3 bouche = centreMonde(culasse).add(direction.scale(2.0));
        BouletCanonEntity boulet = new BouletCanonEntity(level(), bouche, canon.retirerMunition());
        // Keeps the ball from hitting the ship that fired it.
        boulet.ignorerNavire(this);
        // The player aiming this breech, if any, becomes the ball's owner.
        for (Map.Entry<UUID, BlockPos> artilleur : artilleurs.entrySet()) {
            if (artilleur.getValue().equals(culasse)) boulet.setOwner(level().getPlayerByUUID(artilleur.getKey()));
        }
        boulet.lancer(direction);
        level().addFreshEntity(boulet);
        canon.lancerLeRecul(CanonBlockEntity.TICKS_RECUL);
        canon.lancerLeRefroidissement(CanonBlockEntity.TICKS_REFROIDISSEMENT);
        jouerSon(culasse, SoundEvents.GENERIC_EXPLODE.value(), 1.6F, 1.2F);
        if (level() instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.LARGE_SMOKE, bouche.x, bouche.y, bouche.z, 12, 0.2, 0.2, 0.2, 0.02);
        }
        // Clients are told of the shot so they can show it.
        CanonReseau.annoncerTir(level(), this, culasse);
    }

    private void tickAncres() {
        for (Map.Entry<BlockPos, AncreNavire> entree : ancres.entrySet()) {
            // Anchors step from their foot's current world point; only those reporting a change
            // are broadcast.
            if (entree.getValue().avancer(level(), pointMonde(piedLocalDeLAncre(entree.getKey())))) {
                diffuserAncre(entree.getKey(), entree.getValue());
            }
        }
    }

    /** Mouille ou hisse l'ancre de ce bossoir. */
    void basculerAncre(BlockPos bossoir) {
        AncreNavire ancre = ancres.get(bossoir);
        // An offset with no anchor is ignored.
        if (ancre == null) return;
        ancre.basculer(pointMonde(piedLocalDeLAncre(bossoir)));
        jouerSon(bossoir, SoundEvents.CHAIN_PLACE, 1.0F, 0.8F);
        diffuserAncre(bossoir, ancre);
    }

    private void diffuserAncre(BlockPos bossoir, AncreNavire ancre) {
        PacketDistributor.sendToPlayersTrackingEntity(this, avisAncre(bossoir, ancre));
    }

    private SyncAncrePayload avisAncre(BlockPos bossoir, AncreNavire ancre) {
        return new SyncAncrePayload(getId(), bossoir, ancre.etat().ordinal(), ancre.bout(), ancre.longueur());
    }

    /** Relâche un bouton du bord au terme de sa course. */
    public void programmerRelache(BlockPos offset, int ticks) {
        // Scheduling again for the same offset replaces the earlier countdown.
        relaches.put(offset.immutable(), ticks);
    }

    private void tickRelaches() {
        if (relaches.isEmpty()) return;
        List<BlockPos> echus = new ArrayList<>();
        // All counters drop by one, and those at or below zero are collected first, because
        // removing from the map inside forEach would break the iteration.
        relaches.replaceAll((pos, reste) -> reste - 1);
        relaches.forEach((pos, reste) -> {
            if (reste <= 0) echus.add(pos);
        });
        for (BlockPos pos : echus) {
            relaches.remove(pos);
            RedstoneNavire.relacherBouton(this, pos);
        }
        // One redstone propagation after all releases of the tick, not one per button.
        if (!echus.isEmpty()) RedstoneNavire.propager(this);
    }

    /** Un artilleur parti trop loin, ou qui n'est plus là, quitte sa pièce. */
    private void tickArtilleurs() {
        if (artilleurs.isEmpty()) return;
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (UUID id : List.copyOf(artilleurs.keySet())) {
            Player joueur = level().getPlayerByUUID(id);
            BlockPos culasse = artilleurs.get(id);
            // A gunner leaves when offline, dead, or farther than PORTEE_CLIC (8 blocks) from the
            // breech centre.
            if (joueur == null || !joueur.isAlive()
                    || joueur.distanceToSqr(centreMonde(culasse)) > PORTEE_CLIC * PORTEE_CLIC) {
                artilleurs.remove(id);
                // Only server players are told to drop their aim.
                if (joueur instanceof ServerPlayer artilleur) InteractionsCanon.oublierLaVisée(artilleur, this);
            }
        }
    }

    /** Tirée par une amarre : le déplacement s'ajoute au prochain pas. */
    void tracter(Vec3 deplacement) {
        // Pulls add up until naviguer consumes them.
        traction = traction.add(deplacement);
    }

    /** Le pas du tick : le vent dans les voiles établies, la barre, le courant, les amarres. */
    private void naviguer() {
        if (fiche == null || structure.estVide()) return;
        // Any holding anchor cancels sail thrust and current, but mooring pulls and steering still
        // apply.
        boolean tenu = ancres.values().stream().anyMatch(AncreNavire::tient);
        // Speed per second over 20 gives blocks per tick, scaled by the percent of sail set: speed
        // 6 at 50 percent gives 0.15 per tick, and 0.1725 with grease.
        double allure = fiche.vitesse() / 20.0 * ManoeuvresVoiles.pourcentageEtabli(this) / 100.0;
        if (graisse > 0) allure *= GAIN_GRAISSE;
        float virage = 0.0F;
        if (getControllingPassenger() instanceof Player pilote) {
            // Gauche (xxa > 0) fait venir le cap à gauche ; les safrans rendent la barre plus vive.
            virage = -pilote.xxa * (float) (1.0 + 3.0 * fiche.maniabilite());
        }
        Direction sens = avant();
        // Forward is the helm's facing turned by the ship's yaw, the same rotation pointMonde
        // uses.
        Vec3 cap = new Vec3(sens.getStepX(), 0, sens.getStepZ()).yRot(-getYRot() * Mth.DEG_TO_RAD);
        Vec3 pas = tenu ? Vec3.ZERO : cap.scale(allure);
        // Current applies only if there is water at the keel's height under the entity's origin.
        if (!tenu && level() instanceof ServerLevel serveur
                && level().getFluidState(BlockPos.containing(getX(), getY() + minY, getZ())).is(FluidTags.WATER)) {
            pas = pas.add(CourantsMarins.courantA(serveur, getX(), getZ()));
        }
        pas = pas.add(traction);
        // Consumed every tick, so a pull applies once.
        traction = Vec3.ZERO;
        // With no step worth moving and no turn, nothing is moved or checked.
        if (pas.lengthSqr() < 1.0e-8 && virage == 0.0F) return;
        // When moving with a turn collides, the same step is retried without turning, so the ship
        // can still advance along a wall.
        if (!deplacer(pas, virage) && virage != 0.0F) deplacer(pas, 0.0F);
    }

    /** Déplace et tourne le navire, avec ce qui se tient sur son pont. {@code false} s'il bute. */
    private boolean deplacer(Vec3 pas, float virage) {
        List<Entity> aBord = new ArrayList<>();
        List<Vec3> places = new ArrayList<>();
        // Candidates exclude ships, anything riding and cannonballs.
        for (Entity entite : level().getEntities(this, getBoundingBox().inflate(0.5, 2.0, 0.5),
                e -> !(e instanceof NavireEntity) && !e.isPassenger() && !(e instanceof BouletCanonEntity))) {
            AABB boite = entite.getBoundingBox();
            // An entity counts as on deck if a slab 0.2 deep under its feet cuts the hull; its
            // local position is stored to carry it along.
            if (coqueCoupe(new AABB(boite.minX, boite.minY - 0.2, boite.minZ, boite.maxX, boite.minY, boite.maxZ))) {
                aBord.add(entite);
                places.add(versLocal(entite.position()));
            }
        }
        Vec3 avantPas = position();
        float capAvant = getYRot();
        // The new yaw and position are applied first and tested, then fully restored if the hull
        // would enter the world.
        setYRot(capAvant + virage);
        setPos(avantPas.x + pas.x, avantPas.y + pas.y, avantPas.z + pas.z);
        if (bute()) {
            setYRot(capAvant);
            setPos(avantPas.x, avantPas.y, avantPas.z);
            return false;
        }
        for (int i = 0; i < aBord.size(); i++) {
            Entity entite = aBord.get(i);
            Vec3 place = pointMonde(places.get(i));
            // Each deck entity is put back at the same local place in the moved frame and turned
            // by the same angle.
            entite.setPos(place.x, place.y, place.z);
            entite.setYRot(entite.getYRot() + virage);
        }
        // Everything else caught in the hull takes crushing damage from the ship's mass and step
        // length.
        ecraser(aBord, EcrasementNavire.ECRASEMENT, EcrasementNavire.degatsDEcrasement(fiche.masse(), pas.length()));
        return true;
    }

    /** La coque entre-t-elle dans le décor ? Renforcée, la proue brise la glace au lieu de buter. */
    private boolean bute() {
        BlockPos.MutableBlockPos local = new BlockPos.MutableBlockPos();
        // Every block's world cell is checked; one solid world block is enough to block the move.
        for (BlockPos offset : structure.positions()) {
            BlockPos monde = positionMonde(local.set(offset));
            BlockState decor = level().getBlockState(monde);
            // Non-solid world blocks such as water or plants never stop the hull.
            if (!decor.blocksMotion()) continue;
            if (proue > 0 && (decor.is(Blocks.ICE) || decor.is(Blocks.PACKED_ICE)
                    || decor.is(Blocks.BLUE_ICE) || decor.is(Blocks.FROSTED_ICE))) {
                // With the reinforced bow, ice of any of these four kinds is broken without drops
                // and the check continues.
                level().destroyBlock(monde, false);
                continue;
            }
            return true;
        }
        return false;
    }

    /** Les vivants pris dans la coque, hors de son pont et de sa barre, prennent les dégâts. */
    private void ecraser(List<Entity> epargnes, net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> type, float degats) {
        // Only living entities inside the hull's box are candidates.
        for (LivingEntity vivant : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(), LivingEntity::isAlive)) {
            // Deck entities carried by this move and the ship's riders are spared.
            if (epargnes.contains(vivant) || vivant.getVehicle() == this) continue;
            // Shrinking by 0.1 means merely touching the hull does no harm.
            if (coqueCoupe(vivant.getBoundingBox().deflate(0.1))) {
                vivant.hurt(damageSources().source(type, this), degats);
            }
        }
    }

    // ------------------------------------------------------------------ dégâts et naufrage

    @Override
    public boolean isPickable() {
        // Lets the ship be targeted by player clicks while it exists.
        return isAlive();
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        // Every accepted hit costs hit points, rounded up.
        if (level().isClientSide() || sombre() || isInvulnerableTo(source)) return false;
        perdrePointsDeVie(degats);
        return true;
    }

    /** Un boulet frappe la coque : le bloc touché se fissure, puis cède en brèche. */
    public void encaisserTirDeCanon(Vec3 contact, float degats, Vec3 vitesse) {
        if (level().isClientSide() || sombre()) return;
        // The block hit may be found slightly beyond the contact point, along the ball's path.
        BlockPos touche = blocTouche(contact, vitesse);
        if (touche != null) {
            BlockState etat = structure.bloc(touche);
            // Resistance is 10 plus 5 times hardness: planks (2.0) need 20 accumulated damage.
            float resistance = 10.0F + 5.0F * Math.max(0.0F, etat.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
            // Damage adds up per block: on planks, a 12 hit gives crack level int(12/20*10) = 6,
            // and a second 12 hit (24 total) makes a breach.
            float total = usure.merge(touche, degats, Float::sum);
            if (total >= resistance) {
                usure.remove(touche);
                fissures.remove(touche);
                // The breach keeps the original state of the lost block.
                breches.put(touche, etat);
                // remplacerBloc handles cannons and sails and sends the block change to clients.
                remplacerBloc(touche, Blocks.AIR.defaultBlockState());
                PacketDistributor.sendToPlayersTrackingEntity(this, SyncBrechesNavirePayload.de(this));
            } else {
                fissures.put(touche, (byte) Math.min(9, (int) (total / resistance * 10.0F)));
            }
            // Crack levels are sent on every hit that finds a block, breach or not.
            PacketDistributor.sendToPlayersTrackingEntity(this, SyncFissuresNavirePayload.de(this));
        }
        // Hit points drop even if no hull block was found along the path.
        perdrePointsDeVie(degats);
    }

    @Nullable
    private BlockPos blocTouche(Vec3 contact, Vec3 vitesse) {
        // A ball with almost no speed only tests the contact point itself, eleven times.
        Vec3 sens = vitesse.lengthSqr() < 1.0e-6 ? Vec3.ZERO : vitesse.normalize();
        // Samples from the contact point to one block along the path, every 0.1.
        for (int i = 0; i <= 10; i++) {
            BlockPos local = BlockPos.containing(versLocal(contact.add(sens.scale(i * 0.1))));
            if (!structure.bloc(local).isAir()) return local;
        }
        return null;
    }

    private void perdrePointsDeVie(float degats) {
        // Rounded up, so a 0.2 hit still costs one point.
        pointsVie -= Mth.ceil(degats);
        if (pointsVie <= 0 || flottabiliteActuelle() < 1.0) commencerLeNaufrage();
    }

    private double flottabiliteActuelle() {
        if (fiche == null || fiche.masse() <= 0) return 0.0;
        // Volume minus 4 per breach, over mass: volume 200 and mass 150 give 1.12 after 8 breaches
        // and drop below 1 after 13, which starts the sinking.
        return Math.max(0.0, fiche.volumeDeplace() - VOLUME_PAR_BRECHE * breches.size()) / fiche.masse();
    }

    /** Un obus explosif met le feu aux voiles proches. */
    public void enflammerVoilesPres(Vec3 point, double rayon) {
        for (VoileNavire voile : voiles.values()) {
            // The radius is widened by the square root of the sail's surface, measured to its
            // anchor: a 16-block sail is caught up to 4 blocks farther.
            if (centreMonde(voile.ancre()).distanceTo(point) <= rayon + Math.sqrt(voile.surface())) {
                voile.enflammer();
                GreementReseau.diffuser(this, voile.ancre(), voile);
            }
        }
    }

    /** Graisse de coque : le navire file plus vite pendant {@code duree} ticks. */
    public void enduireDeGraisse(int duree) {
        // Max keeps a longer running bonus from being shortened by a shorter one.
        graisse = Math.max(graisse, duree);
    }

    /** Proue renforcée : le navire brise la glace pendant {@code duree} ticks. */
    public void renforceLaProue(int duree) {
        // Same rule as the grease: the longer duration wins.
        proue = Math.max(proue, duree);
    }

    private void commencerLeNaufrage() {
        // Runs once; later hits find the flag already set.
        if (sombre()) return;
        entityData.set(SOMBRE, true);
        renvoyerLesArtilleurs();
        ejectPassengers();
        // Sound plays at the helm.
        jouerSon(BlockPos.ZERO, SoundEvents.WOOD_BREAK, 2.0F, 0.6F);
    }

    /** Les artilleurs quittent leurs pièces, et leurs clients le savent. */
    private void renvoyerLesArtilleurs() {
        for (UUID id : List.copyOf(artilleurs.keySet())) {
            if (level().getPlayerByUUID(id) instanceof ServerPlayer artilleur) InteractionsCanon.oublierLaVisée(artilleur, this);
        }
        artilleurs.clear();
    }

    /** L'épave s'enfonce, écrase ce qui est dessous, puis disparaît avec sa cargaison. */
    private void couler() {
        naufrage++;
        // The wreck sinks 0.05 per tick, so 15 blocks over the 300 ticks.
        setPos(getX(), getY() - 0.05, getZ());
        // Crushing damage every tenth tick, with no one spared.
        if (fiche != null && naufrage % 10 == 0) {
            ecraser(List.of(), EcrasementNavire.CHUTE, EcrasementNavire.degatsDeChute(fiche.masse(), 0.05));
        }
        if (naufrage >= TICKS_NAUFRAGE) {
            // At the end the hold's stacks drop at the wreck's position before the entity is
            // removed.
            for (int i = 0; i < soute.getContainerSize(); i++) {
                if (!soute.getItem(i).isEmpty()) spawnAtLocation(soute.getItem(i));
            }
            soute.clearContent();
            discard();
        }
    }

    // ------------------------------------------------------------------ gestes

    /** Un clic sur le navire, sur le bloc {@code bloc} de sa coque s'il est connu. */
    public void traiterClic(ServerPlayer marin, InteractionHand main, boolean coqueConnue, @Nullable BlockPos bloc) {
        // A client without the hull gets it all again; the click is still processed afterwards.
        if (!coqueConnue) repondreDemandeCoque(marin);
        if (bloc == null || sombre() || !isAlive()) return;
        // Clicks on blocks farther than 8 blocks from the player are ignored.
        if (marin.distanceToSqr(centreMonde(bloc)) > PORTEE_CLIC * PORTEE_CLIC) return;
        BlockState etat = structure.bloc(bloc);
        if (etat.isAir()) return;
        ItemStack enMain = marin.getItemInHand(main);
        // Priority order is repair hammer, cannon, sail, helm, then any other block.
        if (enMain.getItem() instanceof MarteauReparationItem marteau) {
            if (fiche != null && pointsVie < fiche.pointsVie()) {
                // Repair is capped at full hit points, and the hammer loses durability only when
                // something was repaired.
                pointsVie = Math.min(fiche.pointsVie(), pointsVie + marteau.variant().pvParCoup(fiche.pointsVie()));
                enMain.hurtAndBreak(1, marin, LivingEntity.getSlotForHand(main));
            }
            return;
        }

        BlockPos culasse = InteractionsCanon.offsetCulasse(structure, bloc);
        if (culasse != null) {
            InteractionsCanon.interagirNavire(this, culasse, marin, main, enMain);
            return;
        }
        VoileNavire voile = voileDe(bloc);
        if (voile != null) {
            // Fire handling goes first; only when it did nothing and the hand is empty is the sail
            // adjusted, passing whether its target percentage is 0.
            if (!ManoeuvresVoiles.tenterLeFeu(this, marin, bloc, voile, enMain, main) && enMain.isEmpty()) {
                ManoeuvresVoiles.reglerUneVoile(this, marin, bloc, voile, voile.pourcentageVise() == 0);
            }
            return;
        }
        if (etat.getBlock() instanceof GouvernailBlock) {
            // Sneaking at the helm shows the sheet with current hit points and buoyancy.
            if (marin.isShiftKeyDown()) {
                if (fiche != null) {
                    fiche.resume(pointsVie, flottabiliteActuelle()).forEach(ligne -> marin.displayClientMessage(ligne, false));
                }
            } else if (getControllingPassenger() == null) {
                marin.startRiding(this);
            }
            return;
        }
        UtilisationBlocNavire.utiliser(this, marin, bloc, etat, enMain);
    }

    /** Ouvre la soute du navire au marin. */
    public void ouvrirSoute(ServerPlayer marin) {
        // A ship built without containers has no hold to open.
        if (conteneurs.isEmpty()) {
            marin.displayClientMessage(Component.translatable("navire.fentetia.soute.aucune"), true);
            return;
        }
        marin.openMenu(new SimpleMenuProvider((id, inventaire, joueur) -> new NavireMenu(id, inventaire, soute),
                        Component.translatable("navire.fentetia.soute")),
                tampon -> tampon.writeVarInt(soute.getContainerSize() / 9));
    }

    /** Démonte le navire à l'arrêt : ses blocs reprennent place dans le monde, au quart de tour près. */
    public void tenterDemontage(ServerPlayer marin) {
        if (sombre() || !isAlive()) return;
        // Yaw rounded to the nearest quarter turn: 80 gives 1, -80 rounds to -1 and floorMod gives
        // 3.
        int quart = Math.floorMod(Math.round(getYRot() / 90.0F), 4);
        Rotation rotation = Rotation.values()[quart];
        // The origin is the entity's position rounded to whole blocks.
        BlockPos origine = new BlockPos((int) Math.round(getX()), (int) Math.round(getY()), (int) Math.round(getZ()));
        Map<BlockPos, BlockPos> places = new LinkedHashMap<>();
        // All target cells must be air or replaceable; one occupied cell cancels before anything
        // changes.
        for (BlockPos offset : structure.positions()) {
            BlockPos monde = origine.offset(tourner(offset, quart));
            BlockState ici = level().getBlockState(monde);
            if (!ici.isAir() && !ici.canBeReplaced()) {
                marin.displayClientMessage(Component.translatable("navire.fentetia.demontage.bloque"), true);
                return;
            }
            places.put(offset, monde);
        }
        renvoyerLesArtilleurs();
        ejectPassengers();
        List<BlockPos> ordre = new ArrayList<>(places.keySet());
        // Sorted by ascending Y so lower blocks are placed first.
        ordre.sort((a, b) -> Integer.compare(a.getY(), b.getY()));
        for (BlockPos offset : ordre) {
            BlockPos monde = places.get(offset);
            // Block states turn with the hull so facings match the new orientation.
            level().setBlock(monde, structure.bloc(offset).rotate(rotation), Block.UPDATE_ALL);
            BlockEntity entite = level().getBlockEntity(monde);
            // A cannon block gets back its aim, ammunition and timers.
            if (entite instanceof CanonBlockEntity canon && canons.containsKey(offset)) {
                canons.get(offset).rendre(canon);
            } else if (entite instanceof Container contenant) {
                // Each container slot takes the next non-empty hold stack, so the cargo refills
                // containers in placement order.
                for (int i = 0; i < contenant.getContainerSize(); i++) {
                    for (int j = 0; j < soute.getContainerSize(); j++) {
                        if (!soute.getItem(j).isEmpty()) {
                            contenant.setItem(i, soute.removeItemNoUpdate(j));
                            break;
                        }
                    }
                }
            }
        }
        // Whatever did not fit into containers drops at the ship's position.
        for (int i = 0; i < soute.getContainerSize(); i++) {
            if (!soute.getItem(i).isEmpty()) spawnAtLocation(soute.getItem(i));
        }
        soute.clearContent();
        for (AmarreNavire amarre : List.copyOf(amarres)) {
            // Each mooring is returned as the matching item: a coiled chain for chains, a rope
            // otherwise.
            spawnAtLocation(new ItemStack(amarre.filin == AmarreNavire.Filin.CHAINE
                    ? ModRegistry.CHAINE_ENROULEE.get() : ModRegistry.CORDE_AMARRAGE.get()));
        }
        amarres.clear();
        marin.displayClientMessage(Component.translatable("navire.fentetia.demonte"), true);
        discard();
    }

    /** Le bloc d'un quart de tour {@code quart} (sens horaire vu d'en haut), comme le repère le tourne. */
    private static BlockPos tourner(BlockPos offset, int quart) {
        // Rotates about the corner between blocks, matching pointMonde: at quart 1 the cell (x, z)
        // lands on (-z - 1, x), so (2, 0, 1) goes to (-2, 0, 2); the -1 comes from the cell
        // spanning x to x + 1.
        int x = offset.getX();
        int z = offset.getZ();
        return switch (quart) {
            case 1 -> new BlockPos(-z - 1, offset.getY(), x);
            case 2 -> new BlockPos(-x - 1, offset.getY(), -z - 1);
            case 3 -> new BlockPos(z, offset.getY(), -x - 1);
            default -> offset;
        };
    }

    // ------------------------------------------------------------------ visée des canons

    /** Le joueur prend la pièce ; refusé si un autre la tient déjà. */
    public boolean entrerViséeCanon(ServerPlayer joueur, BlockPos culasse) {
        // Refused only if another player holds this breech; the same player may re-enter or move
        // to another breech.
        for (Map.Entry<UUID, BlockPos> artilleur : artilleurs.entrySet()) {
            if (artilleur.getValue().equals(culasse) && !artilleur.getKey().equals(joueur.getUUID())) return false;
        }
        artilleurs.put(joueur.getUUID(), culasse.immutable());
        return true;
    }

    public void sortirViséeCanon(ServerPlayer joueur) {
        // Removing an absent player changes nothing.
        artilleurs.remove(joueur.getUUID());
    }

    public boolean artilleurEnVisée(ServerPlayer joueur) {
        return artilleurs.containsKey(joueur.getUUID());
    }

    // ------------------------------------------------------------------ blocs, sons, réseau

    /** Change un bloc de la coque ; le serveur l'annonce aux clients. */
    public void remplacerBloc(BlockPos offset, BlockState etat) {
        BlockState avantChange = structure.bloc(offset);
        // Rien ne change : rien à poser ni à annoncer.
        if (avantChange == etat) return;
        structure.poser(offset, etat);
        // Placing a breech adds a cannon with fresh state; replacing a breech with anything else
        // drops its cannon.
        if (InteractionsCanon.estCulasse(etat)) {
            canons.computeIfAbsent(offset.immutable(), k -> new CanonNavire());
        } else if (InteractionsCanon.estCulasse(avantChange)) {
            canons.remove(offset);
        }
        if (!level().isClientSide()) {
            // Sails are rebuilt only when wool appears or disappears; other changes keep the
            // derived data.
            if (avantChange.is(BlockTags.WOOL) != etat.is(BlockTags.WOOL)) relire();
            PacketDistributor.sendToPlayersTrackingEntity(this,
                    new MajBlocNavirePayload(getId(), offset, Block.getId(etat)));
        }
    }

    public void jouerSon(BlockPos offset, SoundEvent son, float volume, float hauteur) {
        Vec3 centre = centreMonde(offset);
        // A null player means every nearby player hears it, the source included.
        level().playSound(null, centre.x, centre.y, centre.z, son, SoundSource.BLOCKS, volume, hauteur);
    }

    void diffuserAmarres() {
        // Sent to every player tracking the ship.
        PacketDistributor.sendToPlayersTrackingEntity(this, new SyncAmarresPayload(getId(), amarresVues()));
    }

    @Override
    public void startSeenByPlayer(ServerPlayer joueur) {
        super.startSeenByPlayer(joueur);
        // Each player who starts tracking gets the full hull and its overlays.
        repondreDemandeCoque(joueur);
    }

    /** Envoie au joueur la coque, par fragments, puis tout ce qui l'habille. */
    public void repondreDemandeCoque(ServerPlayer joueur) {
        byte[] octets = structure.versOctets();
        // Ceiling division with a floor of one, so an empty hull still sends one empty fragment;
        // 65000 bytes give 3 fragments of 30000, 30000 and 5000.
        int total = Math.max(1, (octets.length + FRAGMENT - 1) / FRAGMENT);
        for (int i = 0; i < total; i++) {
            byte[] fragment = Arrays.copyOfRange(octets, i * FRAGMENT, Math.min(octets.length, (i + 1) * FRAGMENT));
            PacketDistributor.sendToPlayer(joueur, new SyncCoqueNavirePayload(getId(), i, total, fragment));
        }
        // Breaches, cracks, moorings, sails, anchors and aims follow the hull fragments.
        PacketDistributor.sendToPlayer(joueur, SyncBrechesNavirePayload.de(this));
        PacketDistributor.sendToPlayer(joueur, SyncFissuresNavirePayload.de(this));
        PacketDistributor.sendToPlayer(joueur, new SyncAmarresPayload(getId(), amarresVues()));
        GreementReseau.offrirA(joueur, this);
        ancres.forEach((bossoir, ancre) -> PacketDistributor.sendToPlayer(joueur, avisAncre(bossoir, ancre)));
        InteractionsCanon.offrirLesPointagesA(joueur, this);
    }

    /** Côté client : un fragment de la coque ; au dernier, la coque est reconstruite. */
    public void recevoirFragmentCoque(int index, int total, byte[] fragment) {
        // Out-of-range indices and non-positive totals are dropped.
        if (total <= 0 || index < 0 || index >= total) return;
        // A different total starts a new buffer, discarding fragments from an earlier send.
        if (fragments == null || fragments.length != total) fragments = new byte[total][];
        fragments[index] = fragment;
        int longueur = 0;
        for (byte[] morceau : fragments) {
            // Waits until every fragment has arrived.
            if (morceau == null) return;
            longueur += morceau.length;
        }
        byte[] octets = new byte[longueur];
        int rang = 0;
        for (byte[] morceau : fragments) {
            System.arraycopy(morceau, 0, octets, rang, morceau.length);
            rang += morceau.length;
        }
        fragments = null;
        // The hull is rebuilt from the joined bytes.
        structure = StructureNavire.depuisOctets(octets);
        // Bounds and sails follow the new structure.
        relire();
        // Rebuilds the bounding box from the new bounds.
        setPos(getX(), getY(), getZ());
    }

    public void recevoirBreches(Map<BlockPos, BlockState> breches) {
        this.breches = breches;
    }

    public void recevoirFissures(Map<BlockPos, Byte> fissures) {
        this.fissures = fissures;
    }

    public void recevoirAmarres(List<AmarreNavire.Vue> amarres) {
        this.amarresVues = amarres;
    }

    // ------------------------------------------------------------------ passagers

    @Override
    public LivingEntity getControllingPassenger() {
        // Only a player riding first steers; any other first passenger gives no pilot.
        return getFirstPassenger() instanceof Player pilote ? pilote : null;
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passager) {
        // Riders sit at the pilot's post, moved and turned with the hull.
        return pointMonde(posteDuPilote());
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passager) {
        // Dismounting puts the player at the same post.
        return pointMonde(posteDuPilote());
    }

    /** Le pilote se tient sur le pont, juste derrière la barre. */
    private Vec3 posteDuPilote() {
        Direction sens = avant();
        // One block behind the helm, centred, at the helm's base height: facing south (0, 0, 1)
        // gives (0.5, 0, -0.5).
        return new Vec3(0.5 - sens.getStepX(), 0.0, 0.5 - sens.getStepZ());
    }

    // ------------------------------------------------------------------ sauvegarde

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("structure", structure.versNbt());
        // Cannon state is written with registry access so loaded ammunition stacks can be saved.
        tag.put("canons", CanonNavire.ecrireTous(canons, registryAccess()));
        ListTag listeVoiles = new ListTag();
        voiles.forEach((ancre, voile) -> {
            CompoundTag ligne = voile.versNbt();
            // Each sail is saved with its anchor so loading can match it to the rebuilt patch.
            ligne.putLong("ancre", ancre.asLong());
            listeVoiles.add(ligne);
        });
        tag.put("voiles", listeVoiles);
        ListTag listeAncres = new ListTag();
        ancres.forEach((bossoir, ancre) -> {
            CompoundTag ligne = ancre.versNbt();
            ligne.putLong("bossoir", bossoir.asLong());
            listeAncres.add(ligne);
        });
        tag.put("ancres", listeAncres);
        ListTag listeAmarres = new ListTag();
        for (AmarreNavire amarre : amarres) {
            // Only moorings of kind QUAI are saved; others are not restored.
            if (amarre.genre == AmarreNavire.QUAI) listeAmarres.add(amarre.versNbt());
        }
        tag.put("amarres", listeAmarres);
        ListTag listeBreches = new ListTag();
        breches.forEach((pos, etat) -> {
            CompoundTag ligne = new CompoundTag();
            ligne.putLong("pos", pos.asLong());
            ligne.put("etat", NbtUtils.writeBlockState(etat));
            listeBreches.add(ligne);
        });
        tag.put("breches", listeBreches);
        ListTag listeConteneurs = new ListTag();
        for (BlockPos pos : conteneurs) {
            CompoundTag ligne = new CompoundTag();
            ligne.putLong("pos", pos.asLong());
            listeConteneurs.add(ligne);
        }
        tag.put("conteneurs", listeConteneurs);
        ListTag listeSoute = new ListTag();
        for (int i = 0; i < soute.getContainerSize(); i++) {
            if (soute.getItem(i).isEmpty()) continue;
            CompoundTag ligne = new CompoundTag();
            ligne.putInt("case", i);
            ligne.put("objet", soute.getItem(i).save(registryAccess()));
            listeSoute.add(ligne);
        }
        // The size is stored so the hold keeps its rows even when empty slots are skipped.
        tag.putInt("taille_soute", soute.getContainerSize());
        tag.put("soute", listeSoute);
        if (fiche != null) tag.put("fiche", fiche.versNbt());
        tag.putInt("points_vie", pointsVie);
        tag.putInt("graisse", graisse);
        tag.putInt("proue", proue);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The structure is read first; cannons, relire and the fallback sheet all depend on it.
        structure = StructureNavire.depuisNbt(tag.getList("structure", Tag.TAG_COMPOUND));
        canons = CanonNavire.lireTous(tag.getList("canons", Tag.TAG_COMPOUND), structure, registryAccess());
        conteneurs.clear();
        ListTag listeConteneurs = tag.getList("conteneurs", Tag.TAG_COMPOUND);
        for (int i = 0; i < listeConteneurs.size(); i++) {
            conteneurs.add(BlockPos.of(listeConteneurs.getCompound(i).getLong("pos")));
        }
        // relire rebuilds sails and anchors with default state; saved state is then applied by
        // anchor or bossoir key, and saved entries matching no current key are ignored.
        relire();
        ListTag listeVoiles = tag.getList("voiles", Tag.TAG_COMPOUND);
        for (int i = 0; i < listeVoiles.size(); i++) {
            VoileNavire voile = voiles.get(BlockPos.of(listeVoiles.getCompound(i).getLong("ancre")));
            if (voile != null) voile.lireNbt(listeVoiles.getCompound(i));
        }
        ListTag listeAncres = tag.getList("ancres", Tag.TAG_COMPOUND);
        for (int i = 0; i < listeAncres.size(); i++) {
            AncreNavire ancre = ancres.get(BlockPos.of(listeAncres.getCompound(i).getLong("bossoir")));
            if (ancre != null) ancre.lireNbt(listeAncres.getCompound(i));
        }
        amarres.clear();
        ListTag listeAmarres = tag.getList("amarres", Tag.TAG_COMPOUND);
        for (int i = 0; i < listeAmarres.size(); i++) amarres.add(AmarreNavire.lireNbt(listeAmarres.getCompound(i)));
        breches = new LinkedHashMap<>();
        ListTag listeBreches = tag.getList("breches", Tag.TAG_COMPOUND);
        for (int i = 0; i < listeBreches.size(); i++) {
            CompoundTag ligne = listeBreches.getCompound(i);
            breches.put(BlockPos.of(ligne.getLong("pos")), NbtUtils.readBlockState(
                    net.minecraft.core.registries.BuiltInRegistries.BLOCK.asLookup(), ligne.getCompound("etat")));
        }
        // A hold is at least 9 slots, even if the saved size is missing or smaller.
        soute = new SimpleContainer(Math.max(9, tag.getInt("taille_soute")));
        ListTag listeSoute = tag.getList("soute", Tag.TAG_COMPOUND);
        for (int i = 0; i < listeSoute.size(); i++) {
            CompoundTag ligne = listeSoute.getCompound(i);
            int rang = ligne.getInt("case");
            // Saved stacks whose slot falls outside the hold are skipped; unreadable stacks become
            // empty.
            if (rang >= 0 && rang < soute.getContainerSize()) {
                soute.setItem(rang, ItemStack.parse(registryAccess(), ligne.getCompound("objet")).orElse(ItemStack.EMPTY));
            }
        }
        // Without a saved sheet it is recomputed, using the hold size as container capacity.
        fiche = tag.contains("fiche") ? FicheNavire.depuisNbt(tag.getCompound("fiche"))
                : calculerFiche(structure, soute.getContainerSize(), conteneurs.size());
        // Missing hit points default to the sheet's full value.
        pointsVie = tag.contains("points_vie") ? tag.getInt("points_vie") : fiche.pointsVie();
        graisse = tag.getInt("graisse");
        proue = tag.getInt("proue");
        // Une épave sauvée en plein naufrage le reprend, par la règle de perdrePointsDeVie.
        if (pointsVie <= 0 || flottabiliteActuelle() < 1.0) entityData.set(SOMBRE, true);
        // Rebuilds the bounding box now that the bounds are known.
        setPos(getX(), getY(), getZ());
    }
}

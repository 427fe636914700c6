/*
 * Keeps one tile of a combat board: an optional mob-head fighter with its health, damage,
 * position, heading and animation counters, plus a 4x4 grid of stacked decoration blocks. Tiles
 * are grouped into an arena by AreneAffrontement, and only the tile at the arena's origin runs the
 * match. It moves from REPOS through an ATTENTE countdown to COMBAT, and while fighting it
 * rewrites the fields of every occupied tile on each server tick. Each change ends in publier,
 * which marks the tile dirty and sends its whole NBT to clients through getUpdateTag. When a match
 * ends or the arena breaks, the heads and blocks are dropped as items.
 */
package com.fentetia.mobhead;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PlateauAffrontementBlockEntity extends BlockEntity {
    /**
     * NBT keys shared by saving and the client sync tag; renaming one makes existing saves and
     * packets lose that field.
     */
    private static final String ENTITE = "Entite";
    private static final String VARIANTE = "Variante";
    private static final String VIE = "Vie";
    private static final String VIE_MAX = "VieMax";
    private static final String DEGATS = "Degats";
    private static final String MARCHE = "Marche";
    private static final String LIEU_X = "LieuX";
    private static final String LIEU_Y = "LieuY";
    private static final String LIEU_Z = "LieuZ";
    private static final String LIEU_XO = "LieuXo";
    private static final String LIEU_YO = "LieuYo";
    private static final String LIEU_ZO = "LieuZo";
    private static final String CAP = "Cap";
    private static final String CAP_O = "CapO";
    private static final String COUP = "Coup";
    private static final String BLESSE = "Blesse";
    private static final String MORT = "Mort";
    private static final String FRAPPE = "Frappe";
    private static final String VOLE = "Vole";
    private static final String SENS = "Sens";
    private static final String ENGAGE = "Engage";
    private static final String PHASE = "Phase";
    private static final String COMPTEUR = "Compteur";
    private static final String DECOR = "Decor";

    /**
     * Cells per side of the decoration grid, so there are GRILLE * GRILLE = 16 piles.
     */
    public static final int GRILLE = 4;
    /**
     * Maximum blocks per pile, enforced both when placing and when reading NBT.
     */
    public static final int HAUTEUR_MAX = 6;
    /**
     * Match phases; only the origin tile's phase drives anything, and phaseDe reads it from there.
     */
    static final int REPOS = 0;
    static final int ATTENTE = 1;
    static final int COMBAT = 2;

    /**
     * Registry id of the fighter's entity type; null means the tile is empty.
     */
    @Nullable
    private ResourceLocation entite;
    private String variante = "";
    /**
     * Current and maximum health, filled by mesurer from a temporary entity; vie reaching 0 starts
     * the death countdown.
     */
    private float vie;
    private float vieMax;
    /**
     * Attack damage, at least 1, which scales each hit in simuler.
     */
    private float degats = 1.0f;
    /**
     * Walk animation amount: 1 walking, 0.85 flying, 0.7 mid-swing, 0 idle; exposed as elan().
     */
    private float marche;
    /**
     * Fighter position as an offset from this tile's block corner. While fighting it can leave
     * 0..1 because deplacer clamps to the arena, not the tile. Y is 0.125 on the ground and about
     * 0.72 in flight.
     */
    private float lieuX = 0.5f;
    private float lieuY = 0.125f;
    private float lieuZ = 0.5f;
    /**
     * Position at the previous tick, copied before each move so that both old and new values are
     * sent.
     */
    private float lieuXo = 0.5f;
    private float lieuYo = 0.125f;
    private float lieuZo = 0.5f;
    /**
     * Heading in degrees, in the yaw convention where a step is (-sin, cos); capO is the previous
     * tick's value.
     */
    private float cap;
    private float capO;
    /**
     * Swing progress: set to 1 at a swing start, then lowered each tick.
     */
    private float coup;
    /**
     * Ticks of hurt state left, set to 10 on a hit.
     */
    private int blesse;
    /**
     * Zero while alive; once killed it counts up each tick and the head drops after it passes 22.
     */
    private int mort;
    /**
     * Ticks until the next swing may start; preparer sets it to 10, and each swing resets it to
     * 18.
     */
    private int frappe;
    /**
     * Ticks of grace after only one side remains; -1 when none is running. It is not written to
     * NBT.
     */
    private int epilogue = -1;
    private boolean vole;
    @Nullable
    private Direction sens;
    /**
     * True while this tile is part of a started match; disperser only releases tiles with this
     * flag.
     */
    private boolean engage;
    private int phase = REPOS;
    /**
     * On the origin tile, ticks left in the ATTENTE countdown, or ticks elapsed in COMBAT.
     */
    private int compteur;
    private final List<ResourceLocation>[] piles;

    public PlateauAffrontementBlockEntity(BlockPos pos, BlockState state) {
        super(MobHeads.PLATEAU_BE.get(), pos, state);

        // Java cannot create a generic array directly, so the raw array is filled with one empty
        // list per cell.
        List<ResourceLocation>[] creees = new List[GRILLE * GRILLE];
        for (int i = 0; i < creees.length; i++) {
            creees[i] = new ArrayList<>();
        }
        this.piles = creees;
    }

    @Nullable
    public ResourceLocation entite() {
        return entite;
    }

    public String variante() {
        return variante;
    }

    public float vie() {
        return vie;
    }

    public float elan() {
        return marche;
    }

    public float lieuX() {
        return lieuX;
    }

    public float lieuY() {
        return lieuY;
    }

    public float lieuZ() {
        return lieuZ;
    }

    public float lieuXo() {
        return lieuXo;
    }

    public float lieuYo() {
        return lieuYo;
    }

    public float lieuZo() {
        return lieuZo;
    }

    public float cap() {
        return cap;
    }

    public float capO() {
        return capO;
    }

    public float coup() {
        return coup;
    }

    public int blesse() {
        return blesse;
    }

    public int mort() {
        return mort;
    }

    public boolean vole() {
        return vole;
    }

    @Nullable
    public Direction sens() {
        return sens;
    }

    public boolean engage() {
        return engage;
    }

    /**
     * A dead fighter still counts as occupying the tile until tomber clears it.
     */
    public boolean occupe() {
        return entite != null;
    }

    public boolean vivant() {
        return entite != null && vie > 0f;
    }

    /**
     * Maps a hit point on the top face to a cell index z * 4 + x, or -1 for other faces. With a
     * point 0.6 into the block on x and 0.3 on z: x = (int) 2.4 = 2 and z = (int) 1.2 = 1, so the
     * cell is 6. Clamping keeps a point on the far edge (1.0 -> 4) in range.
     */
    public static int caseVisée(BlockPos pos, Vec3 point, Direction face) {
        if (face != Direction.UP) return -1;
        int x = Mth.clamp((int) ((point.x - pos.getX()) * GRILLE), 0, GRILLE - 1);
        int z = Mth.clamp((int) ((point.z - pos.getZ()) * GRILLE), 0, GRILLE - 1);
        return z * GRILLE + x;
    }

    public List<ResourceLocation> pile(int cas) {
        // Returns an empty immutable list for an out-of-range index instead of throwing.
        return cas >= 0 && cas < piles.length ? piles[cas] : List.of();
    }

    public int couches(int cas) {
        return pile(cas).size();
    }

    public boolean aDuDecor() {
        for (List<ResourceLocation> pile : piles) {
            if (!pile.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Expects cas from caseVisée (-1 or 0..15). Decoration is refused while the tile belongs to an
     * arena, when the pile is full, for non-block items, for air, and for this board's own block.
     * The block's registry id is stored, not the item stack.
     */
    boolean tenterDecor(ServerPlayer joueur, ItemStack pile, int cas) {
        if (cas < 0 || level == null) return false;
        if (AreneAffrontement.trouver(level, worldPosition) != null) return false;
        if (piles[cas].size() >= HAUTEUR_MAX) return false;
        if (!(pile.getItem() instanceof BlockItem objet)) return false;
        Block bloc = objet.getBlock();
        if (bloc == MobHeads.PLATEAU.get() || bloc.defaultBlockState().isAir()) return false;

        piles[cas].add(BuiltInRegistries.BLOCK.getKey(bloc));
        // Creative players keep the item.
        if (!joueur.getAbilities().instabuild) pile.shrink(1);
        publier();
        return true;
    }

    /**
     * Removes the top block of the pile, the last one added, and gives it back to the player, or
     * drops it if the inventory is full. Unlike placing, this works inside an arena.
     */
    boolean retirerDecor(ServerPlayer joueur, int cas) {
        if (cas < 0 || piles[cas].isEmpty()) return false;
        ResourceLocation id = piles[cas].remove(piles[cas].size() - 1);
        Block bloc = BuiltInRegistries.BLOCK.get(id);
        // A stored id that no longer names a real block resolves to air here, so it is removed
        // from the pile without giving anything back.
        if (bloc != null && !bloc.defaultBlockState().isAir()) {
            rendre(joueur, new ItemStack(bloc));
        }
        publier();
        return true;
    }

    /**
     * Server-only ticker. Every tile ticks, but only the arena's origin tile runs the match, so
     * the match advances once per tick, not once per tile.
     */
    public static void tick(Level niveau, BlockPos pos, BlockState etat, PlateauAffrontementBlockEntity carreau) {
        if (niveau.isClientSide || !(niveau instanceof ServerLevel serveur)) return;

        AreneAffrontement arene = AreneAffrontement.trouver(niveau, pos);
        if (arene != null && pos.equals(arene.origine())) {
            carreau.conduire(serveur, arene);
        }
    }

    /**
     * Runs one match tick on the origin tile. If the arena no longer resolves, the engaged tiles
     * around it are released.
     */
    private void conduire(ServerLevel niveau, AreneAffrontement arene) {
        if (phase == REPOS) return;
        if (AreneAffrontement.trouver(niveau, worldPosition) == null) {
            disperser(niveau, worldPosition);
            return;
        }
        if (phase == ATTENTE) {
            // A side emptied during the countdown, for example a head taken back. The match is
            // called off: lever clears each tile's match state but leaves the heads in place.
            if (compter(arene, 0) == 0 || compter(arene, 1) == 0) {
                phase = REPOS;
                compteur = 0;
                lever(arene);
                publier();
                arene.annoncer(niveau, Component.translatable("screen.fentetia.plateau.manque"));
                return;
            }
            // Announces the seconds left each time the countdown is a multiple of 20 ticks.
            if (compteur % 20 == 0) arene.annoncer(niveau, Component.translatable("screen.fentetia.plateau.compte", compteur / 20));
            compteur--;
            publier();
            if (compteur <= 0) {
                phase = COMBAT;
                compteur = 0;
                preparer(arene);
                arene.annoncer(niveau, Component.translatable("screen.fentetia.plateau.debut"));
            }
            return;
        }
        // In COMBAT the counter counts up, so it can be compared with DUREE_MAX in simuler.
        compteur++;
        simuler(niveau, arene);
    }

    /**
     * Places the held head on an empty tile. It is refused during combat and on tiles where
     * arene.camp returns a negative side. After placing, if the arena is at rest, the countdown
     * starts only when both sides hold a head; otherwise the player gets a message.
     */
    boolean tenterPose(ServerPlayer joueur, ItemStack pile) {
        if (occupe() || MobHeadData.entityId(pile) == null) return false;
        Level niveau = level;
        if (niveau == null) return false;

        AreneAffrontement arene = AreneAffrontement.trouver(niveau, worldPosition);
        if (arene != null) {
            if (phaseDe(niveau, arene) == COMBAT) return false;
            if (arene.camp(worldPosition) < 0) {
                joueur.displayClientMessage(Component.translatable("screen.fentetia.plateau.bord"), true);
                return false;
            }
        }
        ResourceLocation id = MobHeadData.entityId(pile);
        entite = id;
        variante = MobHeadData.variant(pile);
        // Health, damage and flying are read from a temporary entity before the item is taken, so
        // the stats are set when the client first sees the head.
        mesurer(niveau, id);

        if (!joueur.getAbilities().instabuild) pile.shrink(1);
        publier();

        if (arene != null && niveau instanceof ServerLevel serveur && phaseDe(niveau, arene) == REPOS) {
            if (compter(arene, 0) > 0 && compter(arene, 1) > 0) demarrer(serveur, arene);
            else joueur.displayClientMessage(Component.translatable("screen.fentetia.plateau.autre"), true);
        }
        return true;
    }

    /**
     * Gives the head back while the origin tile is at rest or counting down; it is refused only in
     * COMBAT. Taking a head during the countdown can empty a side, and conduire then cancels the
     * match.
     */
    boolean reprendre(ServerPlayer joueur) {
        if (!occupe()) return false;
        Level niveau = level;
        if (niveau != null) {
            AreneAffrontement arene = AreneAffrontement.trouver(niveau, worldPosition);
            if (arene != null && phaseActive(niveau, arene) && phaseDe(niveau, arene) == COMBAT) return false;
        }

        ItemStack pile = MobHeadData.create(entite, variante);
        if (!joueur.getInventory().add(pile)) joueur.drop(pile, false);
        vider();
        publier();
        return true;
    }

    /**
     * Starts the countdown. Called on any tile, it forwards to the origin tile, which owns the
     * phase. It needs REPOS and at least one head per side, and it marks every arena tile as
     * engaged so disperser can find it.
     */
    boolean demarrer(ServerLevel niveau, AreneAffrontement arene) {
        if (!worldPosition.equals(arene.origine())) {
            if (niveau.getBlockEntity(arene.origine()) instanceof PlateauAffrontementBlockEntity maitre) {
                return maitre.demarrer(niveau, arene);
            }
            return false;
        }
        if (phase != REPOS) return false;
        if (compter(arene, 0) == 0 || compter(arene, 1) == 0) {
            arene.annoncer(niveau, Component.translatable("screen.fentetia.plateau.manque"));
            return false;
        }
        phase = ATTENTE;
        compteur = AreneAffrontement.ATTENTE_TICKS;
        epilogue = -1;
        for (BlockPos cas : arene.cases()) {
            if (niveau.getBlockEntity(cas) instanceof PlateauAffrontementBlockEntity autre) {
                autre.engage = true;
                autre.publier();
            }
        }
        publier();
        return true;
    }

    /**
     * Starts combat at once, skipping the countdown. It is allowed from REPOS or ATTENTE. Tiles
     * are marked engaged only when coming from REPOS, because demarrer has already marked them
     * otherwise.
     */
    boolean lancer(ServerLevel niveau, AreneAffrontement arene) {
        if (!worldPosition.equals(arene.origine())) {
            if (niveau.getBlockEntity(arene.origine()) instanceof PlateauAffrontementBlockEntity maitre) {
                return maitre.lancer(niveau, arene);
            }
            return false;
        }
        if (phase == COMBAT) return false;
        if (compter(arene, 0) == 0 || compter(arene, 1) == 0) {
            arene.annoncer(niveau, Component.translatable("screen.fentetia.plateau.manque"));
            return false;
        }
        if (phase == REPOS) {
            for (BlockPos cas : arene.cases()) {
                if (niveau.getBlockEntity(cas) instanceof PlateauAffrontementBlockEntity autre) {
                    autre.engage = true;
                    autre.publier();
                }
            }
        }
        phase = COMBAT;
        compteur = 0;
        epilogue = -1;
        preparer(arene);
        arene.annoncer(niveau, Component.translatable("screen.fentetia.plateau.debut"));
        publier();
        return true;
    }

    /**
     * Drops the head and every decoration block as items at the tile, then clears it. It leaves
     * phase and compteur alone; conclure sets those itself.
     */
    void relacher() {
        if (level != null) {
            if (entite != null) lacher(MobHeadData.create(entite, variante));
            for (List<ResourceLocation> colonne : piles) {
                for (ResourceLocation id : colonne) {
                    Block bloc = BuiltInRegistries.BLOCK.get(id);
                    if (bloc != null && !bloc.defaultBlockState().isAir()) lacher(new ItemStack(bloc));
                }
                colonne.clear();
            }
        }
        vider();
        engage = false;
        publier();
    }

    /**
     * Spawns the item slightly above the block centre with the normal pickup delay.
     */
    private void lacher(ItemStack pile) {
        if (level == null || pile.isEmpty()) return;

        ItemEntity chute = new ItemEntity(level,
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.4, worldPosition.getZ() + 0.5, pile);
        chute.setDefaultPickUpDelay();
        level.addFreshEntity(chute);
    }

    private static void rendre(ServerPlayer joueur, ItemStack pile) {
        if (pile.isEmpty()) return;
        if (!joueur.getInventory().add(pile)) joueur.drop(pile, false);
    }

    /**
     * Scans a 21 by 21 square at the same height around centre and releases every engaged tile. It
     * relies on the arena fitting inside that square.
     */
    static void disperser(Level niveau, BlockPos centre) {
        BlockPos.betweenClosed(centre.offset(-10, 0, -10), centre.offset(10, 0, 10)).forEach(pos -> {
            BlockEntity blocEntite = niveau.getBlockEntity(pos);
            if (blocEntite instanceof PlateauAffrontementBlockEntity carreau && carreau.engage) {
                carreau.relacher();
            }
        });
    }

    /**
     * Resets every occupied tile to the centre of its block, facing its side's direction. A side
     * below zero leaves the heading at 0. Flyers start at hover height, and the first swing waits
     * 10 ticks.
     */
    private void preparer(AreneAffrontement arene) {
        if (!(level instanceof ServerLevel niveau)) return;

        for (BlockPos cas : arene.cases()) {
            if (!(niveau.getBlockEntity(cas) instanceof PlateauAffrontementBlockEntity autre) || !autre.occupe()) continue;

            int camp = arene.camp(cas);
            autre.sens = camp < 0 ? null : arene.sens(camp);
            autre.lieuXo = autre.lieuX = autre.lieuZo = autre.lieuZ = 0.5f;
            autre.lieuYo = autre.lieuY = autre.vole ? 0.72f : 0.125f;
            autre.cap = autre.capO = autre.sens == null ? 0f : autre.sens.toYRot();
            autre.marche = autre.coup = 0f;
            autre.blesse = autre.mort = 0;
            autre.frappe = 10;
            autre.publier();
        }
    }

    /**
     * One combat tick over every occupied tile. Dying fighters keep counting toward their drop.
     * Each living fighter picks the nearest living enemy by squared world distance, turns toward
     * it, walks until it is in range and facing it, then swings. The end checks at the bottom run
     * only on the origin tile in COMBAT.
     */
    private void simuler(ServerLevel niveau, AreneAffrontement arene) {
        List<PlateauAffrontementBlockEntity> gens = new ArrayList<>();
        for (BlockPos cas : arene.cases()) {
            if (niveau.getBlockEntity(cas) instanceof PlateauAffrontementBlockEntity autre && autre.entite != null) {
                gens.add(autre);
            }
        }
        boolean reste0 = false;
        boolean reste1 = false;
        boolean agonise = false;

        for (PlateauAffrontementBlockEntity un : gens) {
            // A dying fighter freezes in place, with previous equal to current, and drops its head
            // after 22 more ticks.
            if (un.mort > 0) {
                agonise = true;
                un.mort++;
                un.marche = 0f;
                un.coup = 0f;
                un.capO = un.cap;
                un.lieuXo = un.lieuX;
                un.lieuYo = un.lieuY;
                un.lieuZo = un.lieuZ;
                if (un.mort > 22) un.tomber();
                else un.publier();
                continue;
            }
            // Leftovers at 0 health but with mort still 0 are skipped; only the fatal hit sets
            // mort.
            if (!un.vivant()) continue;

            int camp = arene.camp(un.worldPosition);
            if (camp == 0) reste0 = true;
            else if (camp == 1) reste1 = true;

            PlateauAffrontementBlockEntity cible = null;
            double meilleure = Double.MAX_VALUE;
            float mx = un.mondeX(), mz = un.mondeZ();
            for (PlateauAffrontementBlockEntity autre : gens) {
                // Same-side pieces are never targets, so a piece whose camp is negative treats
                // every other living piece as an enemy.
                if (autre == un || !autre.vivant() || arene.camp(autre.worldPosition) == camp) continue;
                float dx = autre.mondeX() - mx;
                float dz = autre.mondeZ() - mz;
                double d2 = dx * (double) dx + dz * (double) dz;
                if (d2 < meilleure) {
                    meilleure = d2;
                    cible = autre;
                }
            }

            un.lieuXo = un.lieuX;
            un.lieuYo = un.lieuY;
            un.lieuZo = un.lieuZ;
            un.capO = un.cap;
            if (un.blesse > 0) un.blesse--;

            if (cible == null) {
                un.marche = 0f;
                un.coup = Math.max(0f, un.coup - 0.1f);
                un.lieuY = un.vole ? 0.72f : 0.125f;
                un.publier();
                continue;
            }

            float dx = cible.mondeX() - mx;
            float dz = cible.mondeZ() - mz;
            float dist = Mth.sqrt(dx * dx + dz * dz);
            if (dist > 0.05f) {
                // Shifts the aim sideways by an amount fixed per tile, so that pieces on the same
                // target spread out. (hashCode >> 3) & 3 gives 0..3, and subtracting 1.5 then
                // multiplying by 0.16 gives one of -0.24, -0.08, 0.08 or 0.24 along the
                // perpendicular (-dz, dx).
                float cote = (((un.worldPosition.hashCode() >> 3) & 3) - 1.5f) * 0.16f;
                float ecartX = -dz / dist * cote;
                float ecartZ = dx / dist * cote;
                dx += ecartX;
                dz += ecartZ;
                dist = Mth.sqrt(dx * dx + dz * dz);
            }

            // Converts the aim vector to the same yaw convention as cap, so that moving by (-sin,
            // cos) of the heading goes toward the target.
            float visee = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float ecart = Mth.wrapDegrees(visee - un.cap);
            // Turns at most 16 degrees per tick. The piece counts as facing once it is within 38
            // degrees after the turn.
            un.cap += Mth.clamp(ecart, -16f, 16f);
            boolean face = Math.abs(Mth.wrapDegrees(visee - un.cap)) < 38f;

            float portee = un.vole ? 1.2f : 0.92f;
            if (dist > portee || !face) {
                // The step drops to 30% while the turn still needed before this tick was over 55
                // degrees, so pieces turn mostly in place.
                float pas = (un.vole ? 0.09f : 0.058f) * (Math.abs(ecart) > 55f ? 0.3f : 1f);
                float rad = un.cap * Mth.DEG_TO_RAD;
                un.deplacer(-Mth.sin(rad) * pas, Mth.cos(rad) * pas, arene);
                un.marche = un.vole ? 0.85f : 1f;
                un.coup = Math.max(0f, un.coup - 0.12f);
                // Flyers bob by up to 0.07 around 0.72. The low ten bits of the packed position
                // put each tile at a different point in the bob cycle.
                un.lieuY = un.vole ? 0.72f + Mth.sin((niveau.getGameTime() + (un.worldPosition.asLong() & 1023)) * 0.16f) * 0.07f : 0.125f;
            } else {
                // A swing starts when the cooldown reaches 0. From the initial 10 that is the 11th
                // in-range tick, and after that every 18 in-range ticks.
                if (un.frappe <= 0) {
                    un.frappe = 18;
                    un.coup = 1f;
                }
                un.frappe--;
                float avant = un.coup;
                // The swing falls by 1/14 per tick from 1: 0.929, 0.857 ... 0.571, 0.5. The hit
                // lands on the tick it crosses 0.55, the 7th tick of the swing.
                un.coup = Math.max(0f, un.coup - 1f / 14f);
                un.marche = un.coup > 0.25f ? 0.7f : 0f;

                // During the first part of the swing the attacker lunges 0.028 forward if it is
                // not already close.
                if (un.coup > 0.45f && dist > 0.62f) {
                    float rad = un.cap * Mth.DEG_TO_RAD;
                    un.deplacer(-Mth.sin(rad) * 0.028f, Mth.cos(rad) * 0.028f, arene);
                }

                if (avant >= 0.55f && un.coup < 0.55f) {
                    // The hit is a seventh of the target's max health, scaled by the attacker's
                    // damage / 4 clamped to 0.55..1.8. It is capped at a third of max health, and
                    // is at least 1. For a target with max health 20: damage 1 gives 20 / 7 * 0.55
                    // = 1.57, and damage 10 gives 20 / 7 * 1.8 = 5.14, under the cap of 6.67.
                    float inflige = Math.max(1f, cible.vieMax / 7f * Mth.clamp(un.degats / 4f, 0.55f, 1.8f));
                    inflige = Math.min(inflige, Math.max(1f, cible.vieMax / 3f));
                    cible.vie -= inflige;
                    cible.blesse = 10;
                    if (dist > 0.05f) {
                        // Knocks the target back 0.1 along the attack direction without clamping
                        // it to the arena; its next deplacer call clamps it.
                        cible.lieuX += dx / dist * 0.1f;
                        cible.lieuZ += dz / dist * 0.1f;
                    }
                    // The fatal hit starts the death countdown instead of clearing the tile.
                    if (cible.vie <= 0f) {
                        cible.vie = 0f;
                        cible.mort = 1;
                        cible.marche = 0f;
                        cible.coup = 0f;
                    }
                    cible.publier();
                }

                if (!un.vole) un.lieuY = 0.125f;
            }
            un.publier();
        }

        // Only the origin tile, whose phase is COMBAT, reaches the end checks; other tiles are in
        // REPOS here.
        if (phase != COMBAT) return;
        // At the time limit, the side with more total remaining health wins, and equal totals give
        // a draw.
        if (compteur >= AreneAffrontement.DUREE_MAX) {
            conclure(niveau, arene, campLePlusSolide(arene));
        } else if (reste0 && reste1) {
            epilogue = -1;
        } else if (agonise) {
            // Le combat se prolonge jusqu'à la vraie chute : un camp n'est éliminé qu'après.
        } else if (epilogue < 0) {
            // Once a side is empty and no one is still dying, 40 more ticks pass before the end,
            // about 41 in all. The result is the side still standing, or a draw if neither is.
            epilogue = 40;
        } else if (--epilogue <= 0) {
            conclure(niveau, arene, !reste0 && !reste1 ? -1 : (reste0 ? 0 : 1));
        }
    }

    private float mondeX() {
        return worldPosition.getX() + lieuX;
    }

    private float mondeZ() {
        return worldPosition.getZ() + lieuZ;
    }

    /**
     * Moves by the given world delta, clamped to the arena's extent inset by 0.18, and stores the
     * result back as an offset from this tile.
     */
    private void deplacer(float dx, float dz, AreneAffrontement arene) {
        float x = Mth.clamp(mondeX() + dx, arene.origine().getX() + 0.18f,
                arene.origine().getX() + arene.etendueX() - 0.18f);
        float z = Mth.clamp(mondeZ() + dz, arene.origine().getZ() + 0.18f,
                arene.origine().getZ() + arene.etendueZ() - 0.18f);
        lieuX = x - worldPosition.getX();
        lieuZ = z - worldPosition.getZ();
    }

    /**
     * Ends the death countdown: the head drops as an item and the tile becomes empty.
     */
    private void tomber() {
        if (level != null && entite != null) lacher(MobHeadData.create(entite, variante));
        vider();
        mort = 0;
        coup = 0f;
        blesse = 0;
        publier();
    }

    private int campLePlusSolide(AreneAffrontement arene) {
        float a = somme(arene, 0);
        float b = somme(arene, 1);
        if (a == b) return -1;
        return a > b ? 0 : 1;
    }

    /**
     * Sums the health of living pieces on one side; used only for the time-limit verdict.
     */
    private float somme(AreneAffrontement arene, int camp) {
        if (!(level instanceof ServerLevel niveau)) return 0f;
        float total = 0f;
        for (BlockPos cas : arene.cases()) {
            if (arene.camp(cas) == camp && niveau.getBlockEntity(cas) instanceof PlateauAffrontementBlockEntity autre && autre.vivant()) {
                total += autre.vie;
            }
        }
        return total;
    }

    /**
     * Sets the origin back to REPOS before releasing, so the next tick does nothing. Releasing
     * every tile drops all heads and decoration, including this tile's.
     */
    private void conclure(ServerLevel niveau, AreneAffrontement arene, int camp) {
        phase = REPOS;
        compteur = 0;
        epilogue = -1;
        if (camp < 0) {
            arene.annoncer(niveau, Component.translatable("screen.fentetia.plateau.nul"));
        } else {
            arene.annoncer(niveau, Component.translatable("screen.fentetia.plateau.victoire",
                    Component.translatable("screen.fentetia.plateau.cote." + arene.cote(camp).getName())));
        }
        for (BlockPos cas : arene.cases()) {
            if (niveau.getBlockEntity(cas) instanceof PlateauAffrontementBlockEntity autre) autre.relacher();
        }
    }

    /**
     * Counts occupied tiles on one side; dead pieces not yet dropped still count.
     */
    private int compter(AreneAffrontement arene, int camp) {
        if (level == null) return 0;
        int n = 0;
        for (BlockPos cas : arene.cases()) {
            if (arene.camp(cas) == camp && level.getBlockEntity(cas) instanceof PlateauAffrontementBlockEntity autre && autre.occupe()) n++;
        }
        return n;
    }

    /**
     * Clears the match state on every arena tile but keeps heads and health, for a countdown that
     * was called off.
     */
    private void lever(AreneAffrontement arene) {
        if (level == null) return;
        for (BlockPos cas : arene.cases()) {
            if (level.getBlockEntity(cas) instanceof PlateauAffrontementBlockEntity autre) {
                autre.engage = false;
                autre.sens = null;
                autre.marche = autre.coup = 0f;
                autre.blesse = autre.mort = autre.frappe = 0;
                autre.lieuXo = autre.lieuX = autre.lieuZo = autre.lieuZ = 0.5f;
                autre.lieuYo = autre.lieuY = 0.125f;
                autre.publier();
            }
        }
    }

    private boolean phaseActive(Level niveau, AreneAffrontement arene) {
        return phaseDe(niveau, arene) != REPOS;
    }

    /**
     * Returns the phase held by the origin tile, or REPOS if the origin has no board entity.
     */
    private int phaseDe(Level niveau, AreneAffrontement arene) {
        return niveau.getBlockEntity(arene.origine()) instanceof PlateauAffrontementBlockEntity maitre
                ? maitre.phase : REPOS;
    }

    /**
     * Defaults are 20 health, 1 damage and not flying, and they are kept if the id names no entity
     * type or a non-living one. Otherwise a throwaway entity is created to read max health and
     * attack damage, each at least 1, and whether it flies. It is then discarded without being
     * added to the world.
     */
    private void mesurer(Level niveau, ResourceLocation id) {
        vieMax = 20f;
        degats = 1f;
        vole = false;
        EntityType<?> type = typeDeEntite(id);
        if (type == null) {
            vie = vieMax;
            return;
        }
        Entity cree = type.create(niveau);
        if (cree instanceof LivingEntity vivant) {
            vieMax = Math.max(1f, vivant.getMaxHealth());
            AttributeInstance attaque = vivant.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attaque != null) degats = Math.max(1f, (float) attaque.getValue());
            vole = Allure.vole(vivant);
        }
        if (cree != null) cree.discard();
        vie = vieMax;
    }

    @Nullable
    private static EntityType<?> typeDeEntite(ResourceLocation id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
    }

    /**
     * Resets every fighter field to the empty state, but keeps engage and the decoration piles.
     */
    private void vider() {
        entite = null;
        variante = "";
        vie = 0f;
        vieMax = 0f;
        degats = 1f;
        marche = 0f;
        coup = 0f;
        blesse = mort = frappe = 0;
        lieuXo = lieuX = lieuZo = lieuZ = 0.5f;
        lieuYo = lieuY = 0.125f;
        capO = cap = 0f;
        sens = null;
    }

    /**
     * Flag 3 notifies neighbours and sends the block update to clients, which carries the full
     * getUpdateTag data.
     */
    private void publier() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ecrire(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        lire(tag);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The client receives the same data as the save, including the phase and the decoration piles.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        ecrire(tag);
        return tag;
    }

    /**
     * Writes the decoration as one list per cell, in cell order, holding block ids from bottom to
     * top.
     */
    private void ecrire(CompoundTag tag) {
        if (entite != null) tag.putString(ENTITE, entite.toString());
        if (!variante.isEmpty()) tag.putString(VARIANTE, variante);
        tag.putFloat(VIE, vie);
        tag.putFloat(VIE_MAX, vieMax);
        tag.putFloat(DEGATS, degats);
        tag.putFloat(MARCHE, marche);
        tag.putFloat(LIEU_X, lieuX);
        tag.putFloat(LIEU_Y, lieuY);
        tag.putFloat(LIEU_Z, lieuZ);
        tag.putFloat(LIEU_XO, lieuXo);
        tag.putFloat(LIEU_YO, lieuYo);
        tag.putFloat(LIEU_ZO, lieuZo);
        tag.putFloat(CAP, cap);
        tag.putFloat(CAP_O, capO);
        tag.putFloat(COUP, coup);
        tag.putInt(BLESSE, blesse);
        tag.putInt(MORT, mort);
        tag.putInt(FRAPPE, frappe);
        tag.putBoolean(VOLE, vole);
        if (sens != null) tag.putString(SENS, sens.getName());
        tag.putBoolean(ENGAGE, engage);
        tag.putInt(PHASE, phase);
        tag.putInt(COMPTEUR, compteur);

        ListTag grille = new ListTag();
        for (List<ResourceLocation> colonne : piles) {
            ListTag etages = new ListTag();
            for (ResourceLocation bloc : colonne) etages.add(StringTag.valueOf(bloc.toString()));
            grille.add(etages);
        }
        tag.put(DECOR, grille);
    }

    /**
     * Missing keys fall back to the reset defaults, and previous positions fall back to the
     * current ones. An unparsable entity id leaves the tile empty.
     */
    private void lire(CompoundTag tag) {
        entite = tag.contains(ENTITE) ? ResourceLocation.tryParse(tag.getString(ENTITE)) : null;
        variante = tag.getString(VARIANTE);
        vie = tag.getFloat(VIE);
        vieMax = tag.getFloat(VIE_MAX);
        degats = tag.contains(DEGATS) ? tag.getFloat(DEGATS) : 1f;
        marche = tag.getFloat(MARCHE);
        lieuX = tag.contains(LIEU_X) ? tag.getFloat(LIEU_X) : 0.5f;
        lieuY = tag.contains(LIEU_Y) ? tag.getFloat(LIEU_Y) : 0.125f;
        lieuZ = tag.contains(LIEU_Z) ? tag.getFloat(LIEU_Z) : 0.5f;
        lieuXo = tag.contains(LIEU_XO) ? tag.getFloat(LIEU_XO) : lieuX;
        lieuYo = tag.contains(LIEU_YO) ? tag.getFloat(LIEU_YO) : lieuY;
        lieuZo = tag.contains(LIEU_ZO) ? tag.getFloat(LIEU_ZO) : lieuZ;
        cap = tag.getFloat(CAP);
        capO = tag.contains(CAP_O) ? tag.getFloat(CAP_O) : cap;
        coup = tag.getFloat(COUP);
        blesse = tag.getInt(BLESSE);
        mort = tag.getInt(MORT);
        frappe = tag.getInt(FRAPPE);
        vole = tag.getBoolean(VOLE);
        sens = tag.contains(SENS) ? Direction.byName(tag.getString(SENS)) : null;
        engage = tag.getBoolean(ENGAGE);
        phase = tag.getInt(PHASE);
        compteur = tag.getInt(COMPTEUR);

        // Piles are cleared first, so a tag without decoration empties the grid.
        for (List<ResourceLocation> colonne : piles) colonne.clear();
        if (tag.get(DECOR) instanceof ListTag grille) {
            // Extra cells beyond 16 and blocks beyond HAUTEUR_MAX are ignored, and empty or
            // unparsable ids are skipped.
            for (int i = 0; i < piles.length && i < grille.size(); i++) {
                if (grille.get(i) instanceof ListTag etages) {
                    for (int e = 0; e < etages.size() && piles[i].size() < HAUTEUR_MAX; e++) {
                        if (etages.get(e) instanceof StringTag texte && !texte.getAsString().isEmpty()) {
                            ResourceLocation id = ResourceLocation.tryParse(texte.getAsString());
                            if (id != null) piles[i].add(id);
                        }
                    }
                } else if (grille.get(i) instanceof StringTag texte && !texte.getAsString().isEmpty()) {
                    ResourceLocation id = ResourceLocation.tryParse(texte.getAsString());
                    if (id != null) piles[i].add(id);
                }
            }
        }
    }
}

/*
 * Registers the four anchor blocks, their items for each family and rank, and the hammers, and
 * decides which rock each family can be placed against. poser checks the clicked face and the rock
 * for the chosen family, then sets the block with its facing and rank, and may crack friable rock.
 * On a fall, acoup gets the load from charge, which counts players hanging under one of the
 * anchor's lines or clipped to it, and draws random numbers through tirer to decide whether the
 * anchor slips or pops out. When it gives way, ceder removes the block or strips its lines and
 * drops rope items. The counters poses, acoups and cedes and the overridable hasard are static
 * state shared by every call.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.strate12.RocheFriable;
import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Les ancrages posés contre la roche : sangle, coinceur, spit, relais. */
public final class Ancrages {
    private Ancrages() {}

    /**
     * These indices select entries in FAMILLES, V and OBJETS and the branches of bloc and poser,
     * so all of them must keep the same order.
     */
    public static final int SANGLE = 0, COINCEUR = 1, SPIT = 2, RELAIS = 3;
    /**
     * Item names are a family prefix followed by a V suffix, so family 1 at rank 2 gives
     * "hole_coinceur_prismite", and rank 0, whose suffix is empty, gives the bare prefix.
     */
    public static final String[] FAMILLES = {"hole_sangle", "hole_coinceur", "hole_spit", "hole_relais"};
    /** Suffixes des objets, par famille et par rang. */
    public static final String[][] V = {
        {"", "_ruban", "_sporale", "_cerf"}, {"", "_mycorite", "_prismite", "_virescite"},
        {"", "_pyrocite", "_medullite", "_keraunite"}, {"", "_solcite", "_virescite"}};
    public static final int[][] S = {{0, 3, 5, 13}, {0, 4, 6, 12}, {0, 7, 10, 13}, {0, 3, 12}};
    public static final String[] V_MARTEAU = {"_pitons", "_rhizorite", "_pyrocite"};
    /**
     * The hammer of rank r passes S_MARTEAU[r] together with D_MARTEAU to Escalade.durabilite, so
     * this array needs one entry per V_MARTEAU suffix.
     */
    public static final int[] S_MARTEAU = {0, 5, 7};
    public static final int D_MARTEAU = 250;
    /**
     * GLISSE and SAUTE are probabilities compared against tirer draws; CHUTE_SAUTE is the fall
     * value that must be exceeded before a coinceur below rank 2 can pop out.
     */
    public static final float GLISSE = 0.20f, SAUTE = 0.15f, CHUTE_SAUTE = 8f;
    /**
     * POSE_SPIT and POSE_SPIT_PYRO are the base placement times that dureeSpit picks between.
     */
    public static final int POSE_SPIT = 40, POSE_SPIT_PYRO = 10, SPIT_ECLAIR = 4;

    /**
     * Common to every anchor block: no collision, no occlusion, no loot table, and destroyed when
     * a piston pushes it. Each block adds its own colour, sound and hardness.
     */
    private static BlockBehaviour.Properties base(MapColor teinte, SoundType bruit, float durete) {
        return BlockBehaviour.Properties.of().mapColor(teinte).noCollission().noOcclusion()
                .strength(durete).sound(bruit).noLootTable()
                .pushReaction(PushReaction.DESTROY);
    }

    public static final DeferredBlock<BlocSangle> SANGLE_B =
            FentetiaHole.BLOCS.registerBlock("hole_sangle_posee", BlocSangle::new,
                    base(MapColor.COLOR_RED, SoundType.WOOL, 0.3f));
    /**
     * The coinceur is the only anchor here that asks for random ticks.
     */
    public static final DeferredBlock<BlocCoinceur> COINCEUR_B =
            FentetiaHole.BLOCS.registerBlock("hole_coinceur_pose", BlocCoinceur::new,
                    base(MapColor.METAL, SoundType.CHAIN, 0.5f).randomTicks());
    public static final DeferredBlock<BlocSpit> SPIT_B =
            FentetiaHole.BLOCS.registerBlock("hole_spit_pose", BlocSpit::new,
                    base(MapColor.METAL, SoundType.METAL, 3f).requiresCorrectToolForDrops());
    /**
     * The relais gives off light level 6 from rank 1 up, and none at rank 0.
     */
    public static final DeferredBlock<BlocRelais> RELAIS_B =
            FentetiaHole.BLOCS.registerBlock("hole_relais_pose", BlocRelais::new,
                    base(MapColor.METAL, SoundType.METAL, 2.5f)
                            .lightLevel(s -> s.getValue(BlocAncrageB.RANG) >= 1 ? 6 : 0));

    /**
     * Java cannot create a generic array, so a raw List array is created and the assignment is
     * unchecked. The static block fills it with one list per family.
     */
    @SuppressWarnings("unchecked")
    private static final List<DeferredItem<ObjetAncrageB>>[] OBJETS = new List[4];
    public static final List<DeferredItem<Marteau>> MARTEAUX = new java.util.ArrayList<>();

    static {
        // Runs when the class loads, which is what init() triggers. The bound of 4 matches the
        // number of families.
        for (int f = 0; f < 4; f++) {
            OBJETS[f] = new java.util.ArrayList<>();
            // The length of each row sets the number of ranks: four for the sangle, coinceur and
            // spit, three for the relais.
            for (int r = 0; r < V[f].length; r++) {
                // Copies the loop counters into final locals, because the supplier lambda cannot
                // capture variables that change.
                final int fam = f;
                final int rang = r;
                // Relais items stack to 8; the other families stack to 16.
                final int pile = f == RELAIS ? 8 : 16;
                OBJETS[f].add(FentetiaHole.OBJETS.register(FAMILLES[f] + V[f][r],
                        () -> new ObjetAncrageB(
                                Escalade.prop(rang).stacksTo(pile), rang, fam)));
            }
        }
        // One hammer per V_MARTEAU suffix, ranks 0 to 2.
        for (int r = 0; r < V_MARTEAU.length; r++) {
            final int rang = r;
            MARTEAUX.add(FentetiaHole.OBJETS.register("hole_marteau" + V_MARTEAU[r],
                    () -> new Marteau(Escalade.prop(rang).durability(
                            Escalade.durabilite(D_MARTEAU, S_MARTEAU[rang]))
                            .attributes(Marteau.attributs()), rang)));
        }
    }

    /**
     * Returns the registered list itself, not a copy.
     */
    public static List<DeferredItem<ObjetAncrageB>> objets(int famille) { return OBJETS[famille]; }

    /**
     * Any value other than 0, 1 or 2 falls through to the relais.
     */
    public static Block bloc(int famille) {
        return famille == 0 ? SANGLE_B.get()
                : famille == 1 ? COINCEUR_B.get()
                : famille == 2 ? SPIT_B.get() : RELAIS_B.get();
    }

    /** Charge la classe, donc ses enregistrements. */
    static void init() { }

    // --- Qualités de la roche ---

    static String id(BlockState etat) {
        // Keeps only the registry path and drops the namespace, so the same checks match vanilla
        // ids and mod ids such as "hole_ivoire".
        return BuiltInRegistries.BLOCK.getKey(etat.getBlock()).getPath();
    }

    /** Bloc d'os, ivoire ou os géant. */
    static boolean os(BlockState etat) {
        String id = id(etat);
        return etat.is(Blocks.BONE_BLOCK) || id.equals("hole_ivoire") || id.equals("hole_os_geant");
    }

    /** Forme saillante autour de laquelle passer une sangle ; racines, lianes et tiges dès le rang 2. */
    public static boolean saillant(BlockState etat, int rang) {
        if (etat.isAir()) {
            return false;
        }
        String id = id(etat);
        // These forms hold at any rank, matched by tag or by substring: "oak_log" through LOGS,
        // and "small_amethyst_bud" through "_bud".
        if (etat.is(BlockTags.LOGS) || etat.is(BlockTags.WALLS) || etat.is(BlockTags.FENCES) || id.contains("pillar") || id.contains("pilier") || etat.is(Blocks.POINTED_DRIPSTONE) || id.contains("stalag") || id.contains("cristal") || id.contains("crystal") || id.contains("amethyst_cluster") || id.contains("_bud") || os(etat)) {
            return true;
        }
        // Plant-like forms count only from rank 2; "hanging_roots", for example, matches "root"
        // but is refused at ranks 0 and 1.
        return rang >= 2 && (id.contains("racine") || id.contains("root") || id.contains("liane")
                || id.contains("vine") || id.equals("mushroom_stem") || id.contains("pied_mycete")
                || id.endsWith("_stem") || id.contains("roseau"));
    }

    /** Terre, sable, mousse, champignon, chair : roche molle. */
    public static boolean mou(BlockState etat) {
        String id = id(etat);
        // Any shovel-mineable block counts as soft, and so does any id containing "chair",
        // "mousse" or "moss".
        return etat.is(BlockTags.MINEABLE_WITH_SHOVEL) || etat.is(Blocks.MOSS_BLOCK) || etat.is(Blocks.BROWN_MUSHROOM_BLOCK) || etat.is(Blocks.RED_MUSHROOM_BLOCK) || etat.is(Blocks.MUSHROOM_STEM) || id.contains("chair") || id.contains("mousse") || id.contains("moss");
    }

    /** Roche où le spit tient : dure, minable à la pioche et pas molle. La roche de feu
     *  demande le rang 1 (ou un marteau de rang 2 sur le basalte) ; l'obsidienne et
     *  l'ardoise des abîmes un marteau de rang 2. */
    public static boolean rocheSpit(BlockState etat, float durete, int rang, int marteau) {
        // A negative hardness marks an unbreakable block, so no spit holds there.
        if (durete < 0f || etat.isAir()) {
            return false;
        }
        String id = id(etat);
        // Bone is tested before the fire and hard-rock rules, so the hammer plays no part on bone.
        if (os(etat)) {
            // Sur l'os, seul un spit de rang 2 ou plus tient.
            return rang >= 2;
        }
        boolean feu = id.contains("basalt") || id.contains("magma") || id.contains("blackstone") || id.equals("hole_roche_cendree");
        if (feu) {
            // && binds tighter than ||, so this means rank 1 or more, or a rank 2 hammer on
            // basalt. Magma at rank 0 fails even with that hammer.
            return rang >= 1 || marteau >= 2 && id.contains("basalt");
        }
        // Matched by substring, so every id containing deepslate, such as "deepslate_bricks",
        // needs the rank 2 hammer whatever the spit's rank.
        if (id.contains("obsidian") || id.contains("deepslate")) {
            return marteau >= 2;
        }
        // Ordinary stone, with hardness 1.5, passes the threshold of 1.
        return etat.is(BlockTags.MINEABLE_WITH_PICKAXE) && durete >= 1f && !mou(etat);
    }

    /** Le temps de pose : quatre fois plus court dès le rang 1, moitié moins avec un marteau en main. */
    public static int dureeSpit(int rang, int marteau) {
        // marteau is -1 when no hammer is held, so a rank 0 hammer still halves the time.
        // Examples: rank 0 without a hammer takes 40, rank 0 with a hammer 20, rank 1 with a
        // hammer 5.
        int d = rang >= 1 ? POSE_SPIT_PYRO : POSE_SPIT;
        return marteau >= 0 ? Math.max(1, d / 2) : d;
    }

    // --- Pose et casse ---

    /** Pose un ancrage sur la face « vers » d'un bloc (« mur »). Rend 2 si raté, 3 si la roche
     *  friable s'est fissurée, 0 sinon. */
    public static int poser(ServerLevel niveau, int famille, int rang, BlockPos mur, Direction vers, int marteau) {
        // Horizontal faces only.
        if (!vers.getAxis().isHorizontal()) {
            return 2; // aucun ancrage ne se pose au sol ou au plafond
        }
        // The anchor goes in the cell in front of the clicked face and faces back toward the wall.
        BlockPos place = mur.relative(vers);
        Direction regarde = vers.getOpposite();
        // An unloaded or occupied cell fails before the rock is read.
        if (!niveau.isLoaded(place) || !Ancrage.libre(niveau, place)) {
            return 2;
        }
        BlockState roche = niveau.getBlockState(mur);
        // Hardness is read once and reused by the coinceur, spit and default checks.
        float durete = roche.getDestroySpeed(niveau, mur);
        BlockState etatBloc = bloc(famille).defaultBlockState()
                .setValue(BlocAncrageB.FACING, regarde).setValue(BlocAncrageB.RANG, rang);
        // Stays 0 unless a coinceur goes on friable rock; it is also the success return value.
        int ecaille = 0;
        switch (famille) {
            case SANGLE -> {
                if (!saillant(roche, rang)) {
                    return 2;
                }
            }
            case COINCEUR -> {
                // A coinceur needs a sturdy face unless the rock is soft, and soft rock then needs
                // at least rank 1.
                if (durete < 0f || roche.isAir()
                        || (!roche.isFaceSturdy(niveau, mur, vers) && !mou(roche))) {
                    return 2;
                }
                if (mou(roche) && rang < 1) {
                    return 2; // la roche molle demande au moins le rang 1
                }
                // A coinceur needs a sturdy face above or below the cell. HAUT records whether the
                // one above holds it, and is true when both do.
                boolean dessus = niveau.getBlockState(place.above()).isFaceSturdy(niveau, place.above(), Direction.DOWN);
                boolean dessous = niveau.getBlockState(place.below()).isFaceSturdy(niveau, place.below(), Direction.UP);
                if (!dessus && !dessous) {
                    return 2;
                }
                etatBloc = etatBloc.setValue(BlocCoinceur.HAUT, dessus);
                // Ranks 0 to 2 crack friable rock and rank 3 does not. The crack happens only
                // after the block has been set.
                if (roche.getBlock() instanceof RocheFriable && rang < 3) {
                    ecaille = 3;
                }
            }
            case SPIT -> {
                if (!rocheSpit(roche, durete, rang, marteau) || !Ancrage.appui(niveau, place, regarde)) {
                    return 2;
                }
            }
            // Reached by the relais, and by any other family value.
            default -> {
                if (durete < 0f || !Ancrage.appui(niveau, place, regarde)) {
                    return 2;
                }
            }
        }
        // Flag 3 updates neighbouring blocks and sends the change to clients.
        niveau.setBlock(place, etatBloc, 3);
        if (ecaille == 3) {
            RocheFriable.fissurer(niveau, mur, roche);
        }
        // Pitch rises with rank: 1.4 at rank 0, 1.7 at rank 3.
        niveau.playSound(null, place, famille == SANGLE ? SoundEvents.WOOL_PLACE : SoundEvents.ANVIL_PLACE,
                SoundSource.BLOCKS, famille == SANGLE ? 0.8f : 0.35f, 1.4f + 0.1f * rang);
        // Only successful placements are counted.
        poses++;
        return ecaille;
    }

    // --- Charge et à-coups ---

    /** Tirages imposés ; null : le hasard du niveau. */
    @javax.annotation.Nullable
    public static java.util.function.DoubleSupplier hasard;
    /**
     * Static counters that build up across every level; nothing shown resets them.
     */
    public static int poses;
    public static int acoups, cedes;

    /**
     * A supplier set in hasard replaces the level's random for every draw. Its values are compared
     * directly against GLISSE and SAUTE.
     */
    static double tirer(Level niveau) {
        return hasard != null ? hasard.getAsDouble() : niveau.random.nextDouble();
    }

    /** Les lignes qui pendent de l'ancrage : la corde posée dessous s'il est encordé, et pour
     *  le relais chaque côté tendu. */
    static List<BlockPos> lignes(net.minecraft.world.level.BlockGetter niveau, BlockPos place, BlockState etat) {
        // A new list on each call; it stays empty for an anchor without rope that is not a relais.
        List<BlockPos> l = new java.util.ArrayList<>();
        if (etat.getValue(BlocAncrageB.CORDEE)) {
            l.add(place.below());
        }
        // Relais lines sit at positions computed by BlocRelais.ligne, once for each tensioned
        // side.
        if (etat.getBlock() instanceof BlocRelais) {
            Direction f = etat.getValue(BlocAncrageB.FACING);
            if (etat.getValue(BlocRelais.GAUCHE)) {
                l.add(BlocRelais.ligne(place, f, true));
            }
            if (etat.getValue(BlocRelais.DROITE)) {
                l.add(BlocRelais.ligne(place, f, false));
            }
        }
        return l;
    }

    /** Le nombre de grimpeurs tenus par l'ancrage : sous une de ses lignes, ou clippés à sa
     *  longe. Le tireur compte toujours. */
    public static int charge(ServerLevel niveau, BlockPos place, @javax.annotation.Nullable Player tireur,
                             List<? extends Player> joueurs) {
        BlockState etat = niveau.getBlockState(place);
        if (!(etat.getBlock() instanceof BlocAncrageB)) {
            return 0;
        }
        List<BlockPos> ligne = lignes(niveau, place, etat);
        net.minecraft.core.GlobalPos ici = net.minecraft.core.GlobalPos.of(niveau.dimension(), place);
        int c = 0;
        // Works on a copy, so adding the puller leaves the caller's list unchanged.
        List<Player> distincts = new java.util.ArrayList<>(joueurs);
        if (tireur != null && !distincts.contains(tireur)) {
            distincts.add(tireur);
        }
        for (Player joueur : distincts) {
            // Players in another dimension and spectators are skipped, even when one of them is
            // the puller.
            if (joueur.level() != niveau || joueur.isSpectator()) {
                continue;
            }
            boolean attache = false;
            for (BlockPos fixe : ligne) {
                // A column test: within less than one block of the line block's centre on X and Z,
                // below its top, and less than 64 blocks under it. For a line at y=60, a Y
                // strictly between -4 and 61 counts.
                if (Math.abs(joueur.getX() - (fixe.getX() + 0.5)) < 1
                        && Math.abs(joueur.getZ() - (fixe.getZ() + 0.5)) < 1
                        && joueur.getY() < fixe.getY() + 1 && joueur.getY() > fixe.getY() - 64) {
                    attache = true;
                    break;
                }
            }
            // The lanyard is checked only if no line has matched, by comparing both dimension and
            // position.
            if (!attache && Longe.points(Longe.clippee(joueur)).contains(ici)) {
                attache = true;
            }
            // The puller counts even when not attached.
            if (attache || joueur == tireur) {
                c++;
            }
        }
        return c;
    }

    /** Un à-coup sur l'ancrage : il peut glisser si la charge dépasse sa capacité, et un
     *  coinceur de rang inférieur à 2 peut sauter sur une chute lourde. Vrai s'il TIENT. */
    public static boolean acoup(ServerLevel niveau, BlockPos place, float chute,
                                @javax.annotation.Nullable Player tireur,
                                List<? extends Player> joueurs) {
        BlockState etat = niveau.getBlockState(place);
        if (!(etat.getBlock() instanceof BlocAncrageB bloc)) {
            return true; // pas d'ancrage ici
        }
        acoups++;
        // The load is never below 1, even when nobody is found.
        int c = Math.max(1, charge(niveau, place, tireur, joueurs));
        boolean casse = false;
        String raison = "glisse";
        // A slip needs a load over capacity and then a draw under 0.20. Because of
        // short-circuiting, no draw is used when the load is within capacity, which shifts any
        // fixed sequence in hasard.
        if (c > bloc.capacite(etat) && tirer(niveau) < GLISSE) {
            casse = true;
        }
        // A second draw happens only if the anchor did not slip. For example, a rank 1 coinceur
        // with chute 10, above 8, and a draw of 0.1, under 0.15, pops out with the reason "saute".
        if (!casse && bloc instanceof BlocCoinceur
                && etat.getValue(BlocAncrageB.RANG) < 2 && chute > CHUTE_SAUTE
                && tirer(niveau) < SAUTE) {
            casse = true;
            raison = "saute";
        }
        if (!casse) {
            // The achievement fires only when a coinceur holds and the puller is a server player.
            if (bloc instanceof BlocCoinceur && tireur instanceof net.minecraft.server.level.ServerPlayer sp) {
                Succes.declencher(sp, "coinceur_tient");
            }
            return true;
        }
        cedes++;
        // The anchor gives way before any message is sent.
        ceder(niveau, place, etat);
        for (Player ami : joueurs) {
            // Compares squared distances, so this reaches players within 64 blocks of the anchor's
            // centre.
            if (ami.level() == niveau && ami.distanceToSqr(Vec3.atCenterOf(place)) < 64 * 64) {
                ami.displayClientMessage(Component.translatable("message.fentetia_hole.ancrage." + raison), true);
            }
        }
        // A puller missing from the list still gets the message.
        if (tireur != null && !joueurs.contains(tireur)) {
            tireur.displayClientMessage(Component.translatable("message.fentetia_hole.ancrage." + raison), true);
        }
        return false;
    }

    /** Un ancrage qui cède : retiré s'il est retirable, sinon dépouillé de ses lignes. La
     *  première rend la corde posée s'il y en avait une, les autres tombent en rouleaux. */
    public static void ceder(ServerLevel niveau, BlockPos place, BlockState etat) {
        // The cast needs an anchor state; acoup passes only states whose block is an anchor.
        BlocAncrageB bloc = (BlocAncrageB) etat.getBlock();
        niveau.playSound(null, place, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 1f, 0.6f);
        // A removable anchor simply vanishes, and no rope is dropped here.
        if (bloc.retirable()) {
            niveau.setBlock(place, Blocks.AIR.defaultBlockState(), 3);
            return;
        }
        // Lines are counted from the original state, before they are cleared.
        int lignes = lignes(niveau, place, etat).size();
        BlockState vide = etat.setValue(BlocAncrageB.CORDEE, false);
        if (bloc instanceof BlocRelais) {
            vide = vide.setValue(BlocRelais.GAUCHE, false).setValue(BlocRelais.DROITE, false);
        }
        niveau.setBlock(place, vide, 3);
        // The rope is returned only after the block has been stripped.
        ItemStack statique = etat.getValue(BlocAncrageB.CORDEE)
                ? CordesPosees.rendre(niveau, place) : null;
        // One item per line; the first is the returned rope when there is one. A corded relais
        // with both sides tensioned drops three items: the returned rope and two rolls.
        for (int i = 0; i < lignes; i++) {
            niveau.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
                    niveau, place.getX() + 0.5, place.getY() - 0.5, place.getZ() + 0.5,
                    i == 0 && statique != null ? statique : new ItemStack(Cordes.ROULEAU.get())));
        }
    }

    /** Le point où la longe clippée tient le grimpeur, s'il porte un baudrier ; null si rien. */
    @javax.annotation.Nullable
    public static BlockPos station(Player joueur) {
        // Needs a clipped Longe item and a harness level other than 0.
        ItemStack longe = Longe.clippee(joueur);
        if (longe.isEmpty() || !(longe.getItem() instanceof Longe) || Baudriers.niveau(joueur) == 0) {
            return null;
        }
        // Le premier point encore valide : même dimension, chargé, point d'ancrage en place,
        // à quatre blocs au plus.
        for (net.minecraft.core.GlobalPos point : Longe.points(longe)) {
            // Points are tried in stored order. The distance is measured from the block centre to
            // a point 0.9 above the player's feet.
            if (point.dimension() != joueur.level().dimension()
                    || !joueur.level().isLoaded(point.pos())
                    || !((Longe) longe.getItem()).point(joueur.level().getBlockState(point.pos()))
                    || Vec3.atCenterOf(point.pos()).distanceTo(joueur.position().add(0, 0.9, 0)) > 4) {
                continue;
            }
            return point.pos();
        }
        return null;
    }

    /** Vrai si un ancrage se trouve là et se dit sans fracture. */
    public static boolean sansFracture(net.minecraft.world.level.Level niveau, @javax.annotation.Nullable BlockPos place) {
        // A null place gives false.
        if (place == null) {
            return false;
        }
        BlockState etat = niveau.getBlockState(place);
        return etat.getBlock() instanceof BlocAncrageB bloc && bloc.sansFracture(etat);
    }

    /** Le spit de rang 3 ou plus le plus proche, à environ quatre blocs, ou null. */
    @javax.annotation.Nullable
    public static BlockPos spitParatonnerre(ServerLevel niveau, BlockPos centre) {
        BlockPos meilleur = null;
        double dist = Double.MAX_VALUE;
        int h = 4;
        // The box runs four blocks each way, and six upward: 9 by 11 by 9 cells.
        for (BlockPos c : BlockPos.betweenClosed(centre.offset(-h, -h, -h), centre.offset(h, h + 2, h))) {
            BlockState etat = niveau.getBlockState(c);
            if (etat.getBlock() instanceof BlocSpit && etat.getValue(BlocAncrageB.RANG) >= 3) {
                double d = c.distSqr(centre);
                // The squared distance must be at most 25, so within five blocks; on a tie the
                // first cell found is kept. immutable() is needed because betweenClosed reuses one
                // mutable position.
                if (d <= (h + 1) * (h + 1) && d < dist) {
                    dist = d;
                    meilleur = c.immutable();
                }
            }
        }
        return meilleur;
    }

    /** Le rang du marteau tenu en main, ou -1. */
    public static int marteau(@javax.annotation.Nullable net.minecraft.world.entity.LivingEntity joueur) {
        if (joueur == null) {
            return -1;
        }
        // The main hand is checked before the off hand.
        for (ItemStack m : new ItemStack[]{joueur.getMainHandItem(), joueur.getOffhandItem()}) {
            if (m.getItem() instanceof Marteau marteau) {
                return marteau.rang;
            }
        }
        return -1;
    }

    /** L'objet d'une famille d'ancrage, au rang donné. */
    public static Item objet(int famille, int rang) {
        // The rank must be within the family's row in V, or get throws.
        return OBJETS[famille].get(rang).get();
    }
}

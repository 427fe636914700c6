package com.fentetia.hole.oeuf;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.succes.Succes;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * <b>L'abri de membrane</b> — un vœu, possible dès le palier 9, qui enferme le joueur dans une coque
 * de {@link BlocMembrane} posée autour de lui. Dans un abri intact :
 * <ul>
 *   <li>les maux des strates sont ôtés, ainsi que certains effets vanilla cachés et de courte durée ;</li>
 *   <li>la coque <b>cicatrise</b> si elle est percée, tant que la brèche n'est pas trop grande.</li>
 * </ul>
 *
 * <p>Réclamer plus grand que ce que le palier permet (multiplié par le facteur) rend le vœu
 * <b>avide</b>. Un abri fait au palier 13 devient un <b>paratonnerre</b> : un périmètre gardé autour
 * de lui, tandis que l'intérieur reste à l'abri.
 */
public final class AbriDesir {

    private AbriDesir() {}

    /** Le plan demandé : avide ou non, la taille de l'abri, la raison d'un refus et le palier. */
    public record Plan(boolean devore, int larg, int haut, String raison, int niveau) {
        public Plan(boolean devore, int larg, int haut, String raison) {
            // Without a palier the plan defaults to 9, the lowest palier that allows the wish.
            this(devore, larg, haut, raison, 9);
        }
        public String resume() {
            return (devore ? "avidite " : "") + "abri de membrane " + larg + "x" + haut
                    + (raison.isEmpty() ? "" : " (" + raison + ")");
        }
    }

    /** Taille de l'abri avant le palier 12, puis à partir du palier 12. */
    public static final int LARG = 5, HAUT = 6;
    public static final int LARG_12 = 7, HAUT_12 = 8;
    public static final int CICATRICE = 200;              // période de cicatrisation (ticks)
    public static final int VERIF = 20;                   // fréquence de re-vérif de l'enveloppe (cache)

    /* ============================ le vœu ============================ */

    // « membrane/membraneux/membranes » = l'état voulu ; « abri, refuge, shelter, cocon, bulle, havre,
    // sanctuaire, matrice, womb… » = la même chose dite autrement.
    private static final Pattern MEMBRANE = Pattern.compile(
            "\\b(membranes?|membraneux|membraneuse|membranous)\\b");
    private static final Pattern MOTS = Pattern.compile(
            "\\b(abri|abris|refuge|refuges|shelter|cocon|cocoon|bulle|bubble|sanctuaire|sanctuary"
                    + "|havre|haven|asile|matrice|womb|enveloppe|poche|pouch|placenta|chrysalide)\\b");
    // …mais pas « un abri de bois, en champignons, en os, en miel… » : là, c'est autre chose.
    private static final Pattern AUTRE = Pattern.compile(
            "\\b(bois|wood|wooden|chene|oak|bouleau|birch|sapin|epicea|spruce|pin|pine"
                    + "|champignons?|mushrooms?|mousses?|moss|bambous?|bamboo|os|bone|bones|ossements?"
                    + "|miel|honey|foin|paille|hay|straw|feuilles?|leaves|cabane|hutte|maison|maisonnette"
                    + "|hut|cabin|house|tour|tower|mur|wall|plateforme|platform|pont|bridge|dome|igloo"
                    + "|nid|nest|pierre|stone|verre|glass|brique|brick)\\b");
    private static final Pattern TAILLE  = Pattern.compile("\\b(\\d{1,3}) ?(x|par|by|sur) ?(\\d{1,3})\\b");
    private static final Pattern HAUTEUR = Pattern.compile(
            "\\b(\\d{1,3}) ?(de haut|blocs? de haut|haut|high|tall)\\b|\\b(hauteur|height) ?(de )?(\\d{1,3})\\b");
    private static final Pattern LARGEUR = Pattern.compile(
            "\\b(\\d{1,3}) ?(de large|blocs? de large|large|wide)\\b|\\b(largeur|width) ?(de )?(\\d{1,3})\\b");

    /** La taille de l'abri pour ce palier : 5×6, puis 7×8 à partir du palier 12. */
    public static int largeur(Palier palier) { return palier.niveau() >= 12 ? LARG_12 : LARG; }
    public static int hauteur(Palier palier)  { return palier.niveau() >= 12 ? HAUT_12 : HAUT; }

    /** Lit le vœu d'abri, s'il y en a un (palier 9 au moins), et la taille réclamée. */
    @Nullable
    public static Plan lire(String texte, Palier palier, int facteur) {
        if (palier.niveau() < 9) return null;
        String t = EffetsDesir.normaliser(texte);
        // A membrane word alone is enough, even beside a material word; without one, a shelter
        // word is needed and no material may appear.
        if (!MEMBRANE.matcher(t).find()) {
            // par mot-clé : doit contenir « abri/cocon/… » et PAS un matériau
            if (!MOTS.matcher(t).find() || AUTRE.matcher(t).find()) return null;
        }

        int lmax = largeur(palier), hmax = hauteur(palier);
        int l = lmax, h = hmax;                          // par défaut : la taille du palier
        Matcher m = TAILLE.matcher(t);
        // The larger of the two numbers becomes the width; "3x9" gives width 9 and leaves the
        // height at its default.
        if (m.find()) l = Math.max(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)));
        m = LARGEUR.matcher(t);
        // Group 1 holds the number of the "N de large" form, group 5 that of the "largeur de N"
        // form; an explicit width overrides TAILLE.
        if (m.find()) l = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(5));
        m = HAUTEUR.matcher(t);
        if (m.find()) h = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(5));
        // ce que le palier soutient × le facteur. Réclamer plus = avide.
        boolean excessif = l > lmax * facteur || h > hmax * facteur;
        // A plan that is not avid always takes the palier size, not the requested one. With palier
        // 9 and facteur 2, asking for 3 or 10 wide both give 5×6, while asking for 11 is avid and
        // keeps 11.
        if (!excessif) return new Plan(false, lmax, hmax, "", palier.niveau());
        // This reason string is parsed back by exaucer; keep "au plus N de large" unchanged.
        // Palier 12 gives "au plus 7 de large et 8 de haut".
        return new Plan(true, l, h, "au plus " + lmax + " de large et " + hmax + " de haut",
                palier.niveau());
    }

    /* ============================ la forme ============================ */

    /** Une case dans l'enveloppe du dôme. {@code larg} = largeur (5 ou 7), {@code haut} = hauteur
     *  (6 ou 8) ; le dôme se rétrécit sur ses deux couches du haut. */
    static boolean coeur(int dx, int dy, int dz) { return coeur(dx, dy, dz, LARG, HAUT); }
    public static boolean coeur(int dx, int dy, int dz, int larg, int haut) {
        int demi = larg / 2;
        if (dy < 0 || dy >= haut || Math.abs(dx) > demi || Math.abs(dz) > demi) return false;
        double rr = larg / 2.0;
        double r = (dx / rr) * (dx / rr) + (dz / rr) * (dz / rr);
        // The allowed radius² shrinks on the top two layers. With larg 5 (rr 2.5), cell (2,1)
        // gives 0.64+0.16=0.8 and is in, while corner (2,2) gives 1.28 and is out. On the top
        // layer only |dx|,|dz| ≤ 1 stays, so each lower layer holds 21 cells and the top 9.
        return r <= (dy <= haut - 3 ? 1.25 : dy == haut - 2 ? 0.9 : 0.4);
    }

    /** Nombre de cases de l'intérieur pour un gabarit donné. */
    public static int cases(int larg, int haut) {
        int n = 0;
        // Example: cases(5, 6) = 5 layers of 21 + 9 = 114.
        for (int dy = 0; dy < haut; dy++) n += sol(larg, haut, dy);
        return n;
    }

    /** Nombre de cases d'une couche horizontale de l'intérieur. */
    public static int sol(int larg, int haut, int dy) {
        int n = 0;
        for (int dx = -larg / 2; dx <= larg / 2; dx++)
            for (int dz = -larg / 2; dz <= larg / 2; dz++) if (coeur(dx, dy, dz, larg, haut)) n++;
        return n;
    }

    /* ============================ la coque qui s'élève ============================ */

    /** <b>Bloc scellé</b> — sert aussi bien de sol que de mur/toit : membrane, liquide, ou n'importe
     *  quel bloc plein. L'air ne l'est jamais. */
    public static boolean scelle(Level n, BlockPos p, BlockState e) {
        // Membrane is tested first so it seals whatever its collision shape is.
        if (e.getBlock() instanceof BlocMembrane) return true;
        if (e.isAir()) return false;
        // Any non-empty fluid state counts as closed, waterlogged blocks included.
        if (!e.getFluidState().isEmpty()) return true;       // eau, lave : clos
        return e.isCollisionShapeFullBlock(n, p);            // tout bloc plein : pierre, terre, bois…
    }

    /** Le résultat d'une éclosion : l'abri ({@code null} s'il n'a pas été fait), les membranes posées,
     *  les cases de coque restées ouvertes, et si un liquide autre que l'eau au sol l'a empêché. */
    public record Eclosion(@Nullable Abri abri, int membranes, int fuites, boolean liquide) {
        public Eclosion(@Nullable Abri abri, int membranes, int fuites) { this(abri, membranes, fuites, false); }
    }

    /**
     * On s'enferme dedans : on part des pieds du joueur, on remplit l'intérieur, et toute case d'air
     * de la coque qui n'est pas déjà scellée devient membrane.
     */
    public static Eclosion eclore(ServerLevel n, BlockPos pieds) { return eclore(n, pieds, LARG, HAUT); }

    public static Eclosion eclore(ServerLevel n, BlockPos pieds, int larg, int haut) {
        // remplissage « inondation » : tout ce qui touche les pieds du joueur sans qu'un bloc scellé
        // s'y mette.
        LongOpenHashSet dedans = new LongOpenHashSet();
        // The feet cell is the fill's seed and dy 0 of the dome, so a sealed cell there means
        // there is no room.
        if (scelle(n, pieds, n.getBlockState(pieds))) return new Eclosion(null, 0, 0);   // pas la place
        ArrayDeque<BlockPos> file = new ArrayDeque<>();
        file.add(pieds); dedans.add(pieds.asLong());
        while (!file.isEmpty()) {
            BlockPos p = file.poll();
            for (Direction d : Direction.values()) {
                BlockPos q = p.relative(d);
                if (dedans.contains(q.asLong())) continue;
                int dx = q.getX() - pieds.getX();
                int dy = q.getY() - pieds.getY();
                int dz = q.getZ() - pieds.getZ();
                // The fill stays within one cell beyond the dome sideways, one below the feet and
                // one above the top. Without this bound an open cave would flood the whole area.
                if (Math.abs(dx) > larg / 2 + 1 || Math.abs(dz) > larg / 2 + 1
                        || dy < -1 || dy > haut) continue;
                BlockState e = n.getBlockState(q);
                if (scelle(n, q, e)) continue;                       // déjà membrane/liquide/bloc plein : mur ou sol
                // une case entre si elle est dans le dôme, ou si c'est un bloc non plein qui le touche
                if (!coeur(dx, dy, dz, larg, haut) && (e.isAir() || !pres(dx, dy, dz, larg, haut))) continue;
                dedans.add(q.asLong()); file.add(q);
            }
        }
        // la coque = les voisins de l'intérieur qui n'en font pas partie
        LongOpenHashSet coque = new LongOpenHashSet();
        LongIterator it = dedans.iterator();
        while (it.hasNext()) {
            BlockPos p = BlockPos.of(it.nextLong());
            for (Direction d : Direction.values()) {
                long q = p.relative(d).asLong();
                if (!dedans.contains(q)) coque.add(q);
            }
        }
        // grand abri : refus si un liquide autre que l'eau est dans la coque, au niveau des pieds ou plus bas
        if (larg > LARG) {
            for (long l : coque) {
                BlockPos p = BlockPos.of(l);
                BlockState e = n.getBlockState(p);
                if (p.getY() <= pieds.getY() && !e.getFluidState().isEmpty()
                        && !e.getFluidState().is(FluidTags.WATER))
                    return new Eclosion(null, 0, 0, true);
            }
        }
        // dresser les parois
        int poses = 0, fuites = 0;
        BlockState membrane = OeufsDesir.MEMBRANE.get().defaultBlockState();
        for (long l : coque) {
            BlockPos p = BlockPos.of(l);
            BlockState e = n.getBlockState(p);
            // Already sealed cells are left as they are and counted neither as placed nor as
            // leaks.
            if (scelle(n, p, e)) continue;                      // un mur, un sol, un liquide y sont déjà
            // Air outside world height cannot take a membrane and counts as a leak like a non-full
            // block. The abri is still registered, but it is not intact while such cells remain.
            if (e.isAir() && n.isInWorldBounds(p)) { n.setBlock(p, membrane, 3); poses++; }
            else fuites++;                                      // hors-monde, ou un bloc non plein
        }
        // The search box is built from the shell, so it includes the walls and the floor.
        Abri a = new Abri(n.dimension().location().toString(), dedans.toLongArray(), coque.toLongArray());
        a.poses = poses;
        Registre r = Registre.de(n.getServer());
        r.abris.add(a); r.setDirty();
        n.playSound(null, pieds, SoundEvents.WARDEN_HEARTBEAT, SoundSource.BLOCKS, 1f, 0.7f);
        n.playSound(null, pieds, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 1f, 0.6f);
        n.sendParticles(ParticleTypes.FALLING_HONEY, pieds.getX() + 0.5, pieds.getY() + 4.0,
                pieds.getZ() + 0.5, 30, 1.6, 0.6, 1.6, 0.0);
        return new Eclosion(a, poses, fuites);
    }

    /** La case touche-t-elle le dôme par une de ses faces ? */
    private static boolean pres(int dx, int dy, int dz, int larg, int haut) {
        for (Direction d : Direction.values())
            if (coeur(dx - d.getStepX(), dy - d.getStepY(), dz - d.getStepZ(), larg, haut)) return true;
        return false;
    }

    /** Exauce le vœu : on s'enferme (5×6, ou plus grand si le plan le demande). */
    public static String exaucer(ServerPlayer j, Plan plan) {
        // Only a size above 5×6 uses the sized variant; plans under palier 12 always resolve to
        // 5×6.
        boolean grand = plan.larg() > LARG || plan.haut() > HAUT;
        if (plan.devore()) {                                            // au-delà de ce que le palier permet
            // The avid message picks the 7×8 size only by finding "7 de large" in the refusal text
            // built by lire, so that wording and this test must change together.
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.abri_avidite",
                    plan.raison().contains("7 de large") ? LARG_12 : LARG,
                    plan.raison().contains("7 de large") ? HAUT_12 : HAUT), false);
            Succes.declencher(j, "avidite");
            return plan.resume();
        }
        Eclosion e = grand ? eclore(j.serverLevel(), j.blockPosition(), plan.larg(), plan.haut())
                        : eclore(j.serverLevel(), j.blockPosition());
        if (e.liquide()) {                                              // liquide au sol
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.abri_liquide"), false);
            return "abri refuse (liquide au sol)";
        }
        if (e.abri() == null) {                                         // les pieds sont dans un bloc scellé
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.abri_rate"), false);
            return "abri rate (pas la place)";
        }
        // <b>au 13</b> : l'abri retient son palier et devient paratonnerre.
        if (plan.niveau() >= PALIER_FOUDRE) {
            // Palier is recorded only from 13 on; otherwise it stays 0 and paratonnerre ignores
            // the abri. The abri was already marked dirty on creation, so this change needs a new
            // mark.
            e.abri().palier = plan.niveau();
            Registre.de(j.server).setDirty();
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.abri_s13"), false);
        }
        Succes.declencher(j, "voeu_s9");
        j.displayClientMessage(Component.translatable(
                e.fuites() > 0 ? "message.fentetia_hole.hole_oeuf.abri_ouvert"
                               : "message.fentetia_hole.hole_oeuf.abri", e.fuites() > 0 ? e.fuites() : e.membranes()), false);
        return plan.resume() + " : " + e.membranes() + " membranes, " + e.abri().interieur.size()
                + " cases, " + e.fuites() + " fuite(s)";
    }

    /* ============================ l'abri ============================ */

    /** Un abri : ses cases d'intérieur, sa {@link #coque coque} et la boîte qui l'englobe. */
    public static final class Abri {
        public final String dim;
        public final LongOpenHashSet interieur;
        public final long[] coque;
        /**
         * These bounds come from the shell cells; an abri with an empty shell would keep MAX/MIN
         * and match no position.
         */
        final int x0, y0, z0, x1, y1, z1;                // boîte pour la recherche rapide
        int poses;
        /** Palier auquel l'abri a été fait, retenu à partir du 13 ; {@code 0} sinon. */
        public int palier;
        // — cache (re-vérifié tous les VERIF ticks seulement) —
        long verifie = -1; boolean intact;

        Abri(String dim, long[] interieur, long[] coque) {
            this.dim = dim; this.interieur = new LongOpenHashSet(interieur); this.coque = coque;
            int ax = Integer.MAX_VALUE, ay = Integer.MAX_VALUE, az = Integer.MAX_VALUE;
            int bx = Integer.MIN_VALUE, by = Integer.MIN_VALUE, bz = Integer.MIN_VALUE;
            for (long l : coque) {
                int x = BlockPos.getX(l), y = BlockPos.getY(l), z = BlockPos.getZ(l);
                ax = Math.min(ax, x); ay = Math.min(ay, y); az = Math.min(az, z);
                bx = Math.max(bx, x); by = Math.max(by, y); bz = Math.max(bz, z);
            }
            x0 = ax; y0 = ay; z0 = az; x1 = bx; y1 = by; z1 = bz;
        }

        /** La boîte englobe {@code p} (grossière — l'appelant affine). */
        boolean boite(BlockPos p) {
            return p.getX() >= x0 && p.getX() <= x1 && p.getY() >= y0 && p.getY() <= y1
                    && p.getZ() >= z0 && p.getZ() <= z1;
        }

        /** L'abri est-il <b>intact</b> — coque sans trou ? Cache. */
        public boolean intact(ServerLevel n) {
            long t = n.getGameTime();
            // The cell check is recomputed when the cache was cleared (-1), is at least VERIF
            // ticks old, or the game clock now reads earlier than the stored time. Otherwise the
            // last result is reused.
            if (verifie < 0 || t - verifie >= VERIF || t < verifie) { verifie = t; intact = ouvertes(n) == 0; }
            return intact;
        }

        /** Combien de cases de la coque ne sont plus scellées. */
        public int ouvertes(ServerLevel n) {
            int o = 0;
            for (long l : coque) {
                BlockPos p = BlockPos.of(l);
                if (!scelle(n, p, n.getBlockState(p))) o++;
            }
            return o;
        }
    }

    /** Registre persisté (dans l'overworld). */
    public static final class Registre extends SavedData {
        public final List<Abri> abris = new ArrayList<>();

        public static Registre de(MinecraftServer s) {
            // All abris of every dimension live in this single overworld record; each keeps its
            // own dimension string.
            return s.overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Registre::new, Registre::lire, null), "fentetia_hole_abris");
        }

        static Registre lire(CompoundTag t, HolderLookup.Provider p) {
            Registre r = new Registre();
            for (Tag e : t.getList("Abris", Tag.TAG_COMPOUND)) {
                CompoundTag c = (CompoundTag) e;
                Abri a = new Abri(c.getString("Dim"), c.getLongArray("Dedans"), c.getLongArray("Coque"));
                a.poses = c.getInt("Poses");
                a.palier = c.getInt("Palier");                  // 0 si absent
                // Entries with an empty shell are dropped on load, since their box would match
                // nothing.
                if (a.coque.length > 0) r.abris.add(a);
            }
            return r;
        }

        @Override
        public CompoundTag save(CompoundTag t, HolderLookup.Provider p) {
            ListTag l = new ListTag();
            for (Abri a : abris) {
                CompoundTag c = new CompoundTag();
                c.putString("Dim", a.dim);
                c.putLongArray("Dedans", a.interieur.toLongArray());
                c.putLongArray("Coque", a.coque);
                c.putInt("Poses", a.poses);
                c.putInt("Palier", a.palier);
                l.add(c);
            }
            t.put("Abris", l);
            return t;
        }
    }

    /** L'abri qui contient les pieds et les yeux, s'il y en a un. */
    @Nullable
    public static Abri abriDe(ServerLevel n, BlockPos pieds, BlockPos yeux) {
        String dim = n.dimension().location().toString();
        for (Abri a : Registre.de(n.getServer()).abris)
            if (a.dim.equals(dim) && a.boite(pieds) && a.interieur.contains(pieds.asLong())
                    && a.interieur.contains(yeux.asLong()))          // tête dedans aussi
                return a;
        return null;
    }

    /** Le joueur est-il dans un abri de membrane <b>intact</b> ? */
    public static boolean abrite(ServerPlayer j) {
        ServerLevel n = j.serverLevel();
        Abri a = abriDe(n, j.blockPosition(), BlockPos.containing(j.getEyePosition()));
        return a != null && a.intact(n);
    }

    /* ---- <b>S13 — le paratonnerre</b> : un abri intact fait au palier 13 garde autour de lui un
       périmètre de 4 blocs ; l'intérieur de l'abri, lui, reste à l'abri. ---- */

    /** Palier à partir duquel un abri devient paratonnerre. */
    public static final int PALIER_FOUDRE = 13;
    /** Le rayon (en blocs) du périmètre gardé. */
    public static final int MARGE_FOUDRE  = 4;

    /** Cette position tombe-t-elle dans le périmètre gardé d'un paratonnerre intact ? (S13) */
    public static boolean paratonnerre(ServerLevel n, BlockPos p) {
        if (n.getServer() == null) return false;
        String dim = n.dimension().location().toString();
        for (Abri a : Registre.de(n.getServer()).abris) {
            if (a.palier < PALIER_FOUDRE || !a.dim.equals(dim)) continue;
            // le périmètre gardé : la boîte de l'abri élargie de MARGE_FOUDRE blocs, et 2 blocs de plus
            // au-dessus.
            boolean pres = p.getX() >= a.x0 - MARGE_FOUDRE && p.getX() <= a.x1 + MARGE_FOUDRE
                    && p.getY() >= a.y0 - MARGE_FOUDRE && p.getY() <= a.y1 + MARGE_FOUDRE + 2
                    && p.getZ() >= a.z0 - MARGE_FOUDRE && p.getZ() <= a.z1 + MARGE_FOUDRE;
            if (!pres) continue;
            // The box test comes first so the shell is only checked for abris nearby.
            if (!a.intact(n)) continue;                                 // éventré : pas de garde
            return true;
        }
        return false;
    }

    /** Cette créature est-elle dans un paratonnerre intact ? (S13) */
    public static boolean sousParatonnerre(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel n)) return false;
        Abri a = abriDe(n, e.blockPosition(), BlockPos.containing(e.getEyePosition()));
        return a != null && a.palier >= PALIER_FOUDRE && a.intact(n);
    }

    /** État de protection de chaque joueur au dernier appel : pour ne signaler qu'au passage
     *  dedans/dehors. */
    private static final Map<UUID, Boolean> ETAT = new HashMap<>();

    /** Le joueur est-il <b>protégé</b> en ce moment — dans un abri de membrane <b>intact</b> ? */
    public static boolean protege(ServerPlayer j) {
        ServerLevel n = j.serverLevel();
        Abri a = abriDe(n, j.blockPosition(), BlockPos.containing(j.getEyePosition()));
        boolean garde = a != null && a.intact(n);
        // put returns the previous state, which is null on a player's first call. Null counts as
        // unprotected, so entering an intact abri right away still shows the message.
        Boolean avant = ETAT.put(j.getUUID(), garde);
        if (garde && !Boolean.TRUE.equals(avant)) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_abri.protege"), true);
            Succes.declencher(j, "abri_membrane");
        } else if (!garde && a != null && Boolean.TRUE.equals(avant)) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_abri.perce"), true);
        }
        // Effects are cleared on every protected call, not only on entry.
        if (garde) apaiser(j);
        return garde;
    }

    /** On ôte les maux que l'abri apaise ; des effets vanilla, seuls ceux qui sont cachés, non infinis
     *  et d'au plus 1200 ticks. */
    public static void apaiser(ServerPlayer j) {
        // les maux posés par les strates
        List<Holder<MobEffect>> maux = List.of(Strate1.MAL_REMONTEE, Strate2.MAL_REMONTEE, Strate4.VERTIGE,
                EquipementS5.HALLUCINATIONS, EffetsS6.MARCHE_FORCEE);
        for (var m : maux) if (j.hasEffect(m)) j.removeEffect(m);
        // les effets vanilla cachés et de courte durée
        for (var m : List.of(MobEffects.CONFUSION, MobEffects.MOVEMENT_SLOWDOWN,
                MobEffects.WEAKNESS, MobEffects.DIG_SLOWDOWN)) {
            MobEffectInstance e = j.getEffect(m);
            // Only hidden, finite effects of at most 1200 ticks (60 s at 20 ticks per second) are
            // removed; visible or longer ones stay.
            if (e != null && !e.isVisible() && !e.isInfiniteDuration() && e.getDuration() <= 1200)
                j.removeEffect(m);
        }
    }

    /** Invalide le cache des abris dont la boîte contient {@code p}. */
    public static void perce(ServerLevel n, BlockPos p) {
        if (n.getServer() == null) return;
        String dim = n.dimension().location().toString();
        for (Abri a : Registre.de(n.getServer()).abris)
            if (a.dim.equals(dim) && a.boite(p)) a.verifie = -1;
    }

    /** <b>Cicatrisation</b> d'un abri : un trou d'air de sa coque est comblé de membrane ; si plus de la
     *  moitié de la coque est ouverte, l'abri est perdu. @return {@code true} si l'abri vit encore. */
    public static boolean cicatriser(ServerLevel n, Abri a) {
        int ouvertes = 0; BlockPos trou = null;
        for (long l : a.coque) {
            BlockPos p = BlockPos.of(l); BlockState e = n.getBlockState(p);
            // Only the first open cell that is air can be refilled. An open cell holding a
            // non-full block counts against the abri but never heals.
            if (!scelle(n, p, e)) { ouvertes++; if (trou == null && e.isAir()) trou = p; }
        }
        if (ouvertes == 0) return true;
        // More than half the shell open means the abri is lost. With a 100-cell shell, 51 open
        // cells drop it, while 50 open cells still heal.
        if (ouvertes * 2 > a.coque.length) return false;          // percé de toutes parts
        if (trou != null) {                                        // on referme un trou
            n.setBlock(trou, OeufsDesir.MEMBRANE.get().defaultBlockState(), 3);
            n.playSound(null, trou, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.6f, 0.7f);
            n.playSound(null, trou, SoundEvents.WARDEN_HEARTBEAT, SoundSource.BLOCKS, 0.4f, 1.2f);
            // The shell has changed, so the cached intact state is cleared.
            a.verifie = -1;
            // Here the one open cell has just been closed, so the abri is whole again. Only
            // players standing inside its box are told.
            if (ouvertes == 1)                                     // c'était le dernier trou : on le dit
                for (ServerPlayer j : n.players())
                    if (a.boite(j.blockPosition()))
                        j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_abri.cicatrise"), true);
        }
        return true;
    }

    /* ============================ la cicatrisation ============================ */

    /** Toutes les 200 ticks : on cicatrise les abris chargés, et on oublie ceux qui sont perdus. */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(AbriDesir::tic);
        // State left from an earlier session would hold back the first entry message, so it is
        // cleared at each start.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent e) -> ETAT.clear());
    }

    private static void tic(ServerTickEvent.Post e) {
        MinecraftServer s = e.getServer();
        // Healing runs once every 200 server ticks and fills at most one hole per abri each time.
        if (s.getTickCount() % CICATRICE != 0) return;
        Registre r = Registre.de(s);
        boolean sale = false;
        for (var it = r.abris.iterator(); it.hasNext(); ) {
            Abri a = it.next();
            ServerLevel n = s.getLevel(ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.parse(a.dim)));
            // An abri whose dimension is not present is kept, not dropped.
            if (n == null) continue;                                   // dimension absente
            // Only two opposite corners of the box are tested for loading before the shell is
            // read.
            if (!n.isLoaded(new BlockPos(a.x0, a.y0, a.z0)) || !n.isLoaded(new BlockPos(a.x1, a.y1, a.z1))) continue;
            // Removing through the iterator keeps the loop over abris valid.
            if (!cicatriser(n, a)) { it.remove(); sale = true;          // percé : on oublie l'abri perdu
                HoleMod.LOGGER.info("[Hole] abri de membrane mort ({} {},{},{})", a.dim, a.x0, a.y0, a.z0); }
        }
        if (sale) r.setDirty();
    }
}

package com.fentetia.hole.outils;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.escalade.Ancrages;
import com.fentetia.hole.escalade.Baudriers;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cordées entre joueurs : arêtes non orientées persistées dans une SavedData, tendues chaque tic côté serveur,
 * et synchronisées aux clients par le paquet {@link Paquet} (ids d'entité deux à deux).
 */
public final class Encordement {
    private Encordement() {}

    public static final double LONG        = 8.0;    // longueur nominale (blocs)
    public static final double RUPTURE     = 14.0;   // portée dure
    public static final double TIRE        = 0.12;   // force du ressort
    public static final double TIRE_MAX    = 0.6;    // impulsion max par tic
    public static final float  CHUTE       = 1.5f;   // hauteur de chute à partir de laquelle la corde retient
    public static final double ACOUP       = 0.25;   // recul du tenant lors d'un arrêt
    public static final double HISSE       = 0.20;   // vitesse de hissage sans poulie
    public static final double GRIMPE      = 0.16;   // vers le point d'appui
    public static final int    USURE       = 1;      // par arrêt
    public static final int    USURE_ARETE = 2;      // par arrêt sur arête vive
    public static final int    FROTTE      = 40;     // tics de traction contre une arête avant frottement
    public static final int    TENSION_MAX = 60;     // tension cumulée avant rupture
    public static final int    LACHE       = 60;     // tics de retenue avant que le porteur lâche sa monture
    public static final int    DURABILITE  = 32;

    public enum Etat { LIBRE, TIRE, RETENU, HISSE, CONTREPOIDS, EMPORTE_TENU, EMPORTE_TRAINE, ROMPU }

    public enum Rupture { DEFAIT, USEE, CASSEE, COUPEE, MORT, DIMENSION, LOIN }

    /** Arête non orientée entre deux joueurs. */
    public static final class Segment {
        public final UUID a, b;
        public ItemStack corde;   // la corde ayant servi à encorder ; l'usure s'y inscrit
        public int frotte, tension, tenu;
        public boolean actif;       // a déjà été vue avec ses deux bouts présents et vivants
        public Etat etat = Etat.LIBRE;
        Segment(UUID a, UUID b, ItemStack corde) { this.a = a; this.b = b; this.corde = corde; }
        public boolean touche(UUID u) { return a.equals(u) || b.equals(u); }
        public UUID autre(UUID u) { return a.equals(u) ? b : a; }
    }

    /** Cordées persistantes, stockées sur l'overworld. */
    public static final class Donnees extends SavedData {
        public final List<Segment> segments = new ArrayList<>();

        public static Donnees lire(CompoundTag t, HolderLookup.Provider r) {
            Donnees d = new Donnees();
            for (Tag x : t.getList("segments", Tag.TAG_COMPOUND)) {
                CompoundTag c = (CompoundTag) x;
                // Entries lacking either UUID are dropped silently.
                if (!c.hasUUID("a") || !c.hasUUID("b")) continue;
                ItemStack s = ItemStack.parseOptional(r, c.getCompound("corde"));
                // A missing or empty rope is replaced by a fresh climbing rope.
                if (s.isEmpty()) s = new ItemStack(Outils.CORDE_ALPINISTE.get());
                Segment g = new Segment(c.getUUID("a"), c.getUUID("b"), s);
                // Only ends, rope and tension are saved. frotte, tenu, etat and actif start from
                // their defaults after a load.
                g.tension = c.getInt("tension");
                d.segments.add(g);
            }
            return d;
        }

        @Override public CompoundTag save(CompoundTag t, HolderLookup.Provider r) {
            ListTag l = new ListTag();
            for (Segment g : segments) {
                CompoundTag c = new CompoundTag();
                c.putUUID("a", g.a); c.putUUID("b", g.b);
                c.put("corde", g.corde.saveOptional(r));
                c.putInt("tension", g.tension);
                l.add(c);
            }
            t.put("segments", l);
            return t;
        }
    }

    /** Dernière instance connue de chaque grimpeur encordé. */
    static final Map<UUID, ServerPlayer> REFS = new HashMap<>();
    /** Paires d'entités affichées sans cordée réelle, par dimension. */
    static final Map<ResourceKey<Level>, List<Entity[]>> VITRINE = new HashMap<>();
    public static final Map<UUID, Entity> PORTEURS = new HashMap<>();
    /** Dimensions ayant reçu une liste non vide, pour envoyer une dernière liste vide. */
    static final Set<ResourceKey<Level>> ENVOYES = new HashSet<>();
    public static int arrets;
    public static int ruptures;
    public static int laches;

    public static void init() {
        NeoForge.EVENT_BUS.addListener(Encordement::tic);
        NeoForge.EVENT_BUS.addListener(Encordement::mort);
        NeoForge.EVENT_BUS.addListener(Encordement::dimension);
        NeoForge.EVENT_BUS.addListener(Encordement::couperEvt);
        NeoForge.EVENT_BUS.addListener(Encordement::couperAir);
    }

    public static Donnees donnees(MinecraftServer s) {
        return s.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Donnees::new, Donnees::lire, null), "fentetia_hole_cordees");
    }

    // ── Moteur ──

    public static void connaitre(ServerPlayer j) { REFS.put(j.getUUID(), j); }

    /** En ligne si possible, sinon le cache. */
    public static @Nullable ServerPlayer joueur(MinecraftServer s, UUID u) {
        // An online instance is preferred over the cache, and removed cached instances are
        // evicted.
        ServerPlayer j = s.getPlayerList().getPlayer(u);
        if (j == null) {
            j = REFS.get(u);
            // Une instance retirée du monde n'est plus utilisable.
            if (j != null && j.isRemoved()) { REFS.remove(u); j = null; }
        }
        return j;
    }

    public static List<Segment> segments(MinecraftServer s, UUID u) {
        List<Segment> l = new ArrayList<>();
        for (Segment g : donnees(s).segments) if (g.touche(u)) l.add(g);
        return l;
    }

    public static @Nullable Segment segment(MinecraftServer s, UUID u, UUID v) {
        for (Segment g : donnees(s).segments)
            if (g.touche(u) && g.touche(v)) return g;
        return null;
    }

    /** Nombre d'arêtes touchant le grimpeur. */
    public static int degre(MinecraftServer s, UUID u) { return segments(s, u).size(); }

    /** Parcours en largeur depuis [u] : ses camarades de corde, ordonnés depuis un bout. */
    public static List<UUID> cordee(MinecraftServer s, UUID u) {
        Set<UUID> vus = new HashSet<>();
        ArrayDeque<UUID> f = new ArrayDeque<>();
        f.add(u);
        vus.add(u);
        UUID bout = u;
        while (!f.isEmpty()) {
            UUID x = f.poll();
            // With degree capped at 2, any climber of degree 0 or 1 is an end of the chain. The
            // last one polled is kept.
            if (degre(s, x) <= 1) bout = x;
            for (Segment g : segments(s, x)) if (vus.add(g.autre(x))) f.add(g.autre(x));
        }
        // Ordre le long de la chaîne depuis le bout trouvé.
        List<UUID> l = new ArrayList<>();
        UUID prec = null, cur = bout;
        // The contains check stops the walk if a cycle ever appears. A climber with no edge gives
        // just [u].
        while (cur != null && !l.contains(cur)) {
            l.add(cur);
            UUID suiv = null;
            // Edges are kept to two per climber and never close a loop, so at most one neighbour
            // differs from prec. At the starting end prec is null, and the single neighbour is the
            // one taken.
            for (Segment g : segments(s, cur)) if (!g.autre(cur).equals(prec)) suiv = g.autre(cur);
            prec = cur;
            cur = suiv;
        }
        return l;
    }

    // ── Mécanique ──

    /** Joueurs vivants encordés à [chef], même monde. */
    public static List<ServerPlayer> voisins(LivingEntity chef) {
        List<ServerPlayer> l = new ArrayList<>();
        if (!(chef instanceof ServerPlayer j)) return l;
        MinecraftServer s = j.getServer();
        if (s == null) return l;
        for (Segment g : segments(s, j.getUUID())) {
            ServerPlayer v = joueur(s, g.autre(j.getUUID()));
            if (v != null && v.isAlive() && !v.isSpectator() && v.level() == j.level()) l.add(v);
        }
        return l;
    }

    /** Encorde a et b avec une corde prise dans [main]. Renvoie "ok" ou la raison du refus. */
    public static String encorder(ServerPlayer a, ServerPlayer b, ItemStack main) {
        MinecraftServer s = a.getServer();
        if (a == b || a.getUUID().equals(b.getUUID())) return "soi";
        if (a.level() != b.level()) return "monde";
        if (a.distanceTo(b) > Levage.longCordee(main)) return "loin";
        // Together with the loop check below, this keeps every rope a simple chain, which cordee()
        // and ancrage() rely on.
        if (degre(s, a.getUUID()) >= 2 || degre(s, b.getUUID()) >= 2) return "milieu";   // deux arêtes au plus par grimpeur
        if (cordee(s, a.getUUID()).contains(b.getUUID())) return "boucle";
        connaitre(a); connaitre(b);
        // The copy must be taken before shrink. With a stack of one, shrinking first would leave
        // an empty stack to store.
        Segment g = new Segment(a.getUUID(), b.getUUID(), main.copyWithCount(1));
        // Both ends are present and close, so the reunion distance check in ticServeur is skipped
        // for this edge.
        g.actif = true;
        if (!a.getAbilities().instabuild) main.shrink(1);
        Donnees d = donnees(s); d.segments.add(g); d.setDirty();
        a.serverLevel().playSound(null, a.getX(), a.getY(), a.getZ(), SoundEvents.LEASH_KNOT_PLACE, SoundSource.PLAYERS, 1.0f, 0.8f);
        int nb = cordee(s, a.getUUID()).size();
        a.displayClientMessage(Component.translatable("message.fentetia_hole.cordee.encorde", b.getDisplayName(), nb), true);
        b.displayClientMessage(Component.translatable("message.fentetia_hole.cordee.encorde", a.getDisplayName(), nb), true);
        Succes.declencher(a, "encorde");
        Succes.declencher(b, "encorde");
        if (nb >= 4) Succes.declencher(a, "cordee_quatre");
        return "ok";
    }

    /** Défait l'arête et rend la corde à [j]. */
    public static void defaire(ServerPlayer j, Segment g) {
        MinecraftServer s = j.getServer();
        Donnees d = donnees(s);
        if (!d.segments.remove(g)) return;
        d.setDirty();
        rendre(j, g.corde);
        j.serverLevel().playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.LEASH_KNOT_BREAK, SoundSource.PLAYERS, 1.0f, 1.1f);
        prevenir(s, g, "defait");
    }

    /** Tout défaire d'un coup. Renvoie le nombre d'arêtes défaites. */
    public static int defaireTout(ServerPlayer j) {
        // The list is a copy, so defaire() can remove edges while iterating.
        List<Segment> l = segments(j.getServer(), j.getUUID());
        for (Segment g : l) defaire(j, g);
        return l.size();
    }

    /** Rend une copie de la corde à l'inventaire, ou la jette au sol s'il est plein. */
    static void rendre(ServerPlayer j, ItemStack corde) {
        // A copy is handed out, so the stack kept in the segment is not moved.
        ItemStack c = corde.copy();
        // add() may take part of the copy. Whatever remains is dropped at the player's feet.
        if (!j.getInventory().add(c) && !c.isEmpty()) j.drop(c, false);
    }

    static void prevenir(MinecraftServer s, Segment g, String cle) {
        for (UUID u : new UUID[]{g.a, g.b}) {
            ServerPlayer j = joueur(s, u);
            if (j != null) j.displayClientMessage(Component.translatable("message.fentetia_hole.cordee." + cle)
                    .withStyle(cle.equals("defait") ? ChatFormatting.GRAY : ChatFormatting.GOLD), true);
        }
    }

    // ── Mise à jour ──

    /** Rompt l'arête, avec son, particules ou objets laissés selon la cause. */
    public static void rompre(MinecraftServer s, Segment g, Rupture r, @Nullable ServerLevel n, @Nullable Vec3 ou) {
        Donnees d = donnees(s);
        // If the edge is already gone, nothing happens. This prevents a double drop or refund.
        if (!d.segments.remove(g)) return;
        d.setDirty();
        ruptures++;
        if (n != null && ou != null) {
            switch (r) {
                case USEE, CASSEE -> {
                    n.playSound(null, ou.x, ou.y, ou.z, SoundEvents.LEASH_KNOT_BREAK,    SoundSource.PLAYERS, 1.2f, 0.6f);
                    n.playSound(null, ou.x, ou.y, ou.z, SoundEvents.ITEM_BREAK,          SoundSource.PLAYERS, 1.0f, 0.8f);
                    n.sendParticles(ParticleTypes.CRIT, ou.x, ou.y, ou.z, 14, 0.3, 0.3, 0.3, 0.2);
                }
                case COUPEE -> {
                    n.playSound(null, ou.x, ou.y, ou.z, SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1.0f, 1.2f);
                    // Une corde coupée ne laisse que deux bouts de ficelle.
                    n.addFreshEntity(new ItemEntity(n, ou.x, ou.y, ou.z, new ItemStack(Items.STRING, 2)));
                }
                // Death and reunion-out-of-range drop the rope itself at the given point.
                case MORT, LOIN -> n.addFreshEntity(new ItemEntity(n, ou.x, ou.y, ou.z, g.corde.copy()));
                default -> {}
            }
        }
        // The DIMENSION cause passes no level, so only this refund runs and no item is dropped.
        if (r == Rupture.DIMENSION) {   // la corde revient au premier bout encore joignable
            for (UUID u : new UUID[]{g.a, g.b}) {
                ServerPlayer j = joueur(s, u);
                if (j != null) { rendre(j, g.corde); break; }
            }
        }
        // Locale.ROOT keeps the key stable whatever the server locale. For example, DIMENSION
        // gives "dimension".
        prevenir(s, g, r.name().toLowerCase(Locale.ROOT));
    }

    /** Retire toutes les arêtes du grimpeur, sans rien rendre. */
    public static void oublier(MinecraftServer s, UUID u) {
        Donnees d = donnees(s);
        // setDirty runs only if some edge was actually removed.
        if (d.segments.removeIf(g -> g.touche(u))) d.setDirty();
        REFS.remove(u);
    }

    /** Point d'attache de la corde, à hauteur de poitrine. */
    public static Vec3 accroche(Entity e) { return e.position().add(0, e.getBbHeight() * 0.55, 0); }

    /** Idem, depuis la position interpolée pour le rendu. */
    public static Vec3 accroche(Entity e, float pt) {
        return e.getPosition(pt).add(0, e.getBbHeight() * 0.55, 0);
    }

    /** Bloc ayant une forme de collision. */
    static boolean plein(BlockGetter n, BlockPos p) {
        return !n.getBlockState(p).getCollisionShape(n, p).isEmpty();
    }

    /** Point d'appui de la corde sur le plus haut bloc plein coupant le segment a-b, décalé vers le bord côté du
     *  bout le plus bas. null = corde libre. */
    public static @Nullable Vec3 arete(BlockGetter n, Vec3 a, Vec3 b) {
        double l = a.distanceTo(b);
        // Samples lie about every 0.2 blocks, with at least 2 intervals. For example, 5 blocks
        // give 25 intervals and 24 inner samples. Both ends are excluded.
        int nb = Math.max(2, (int) Math.ceil(l / 0.2));
        Vec3 best = null;        // sommet le plus haut rencontré
        for (int i = 1; i < nb; i++) {
            Vec3 p = a.lerp(b, (double) i / nb);
            BlockPos q = BlockPos.containing(p);
            if (!plein(n, q)) continue;
            // on remonte la colonne pleine, sur 12 blocs au plus
            int y = q.getY(); int h = 0;
            // The solid column is followed up at most 12 blocks, so the returned top can be below
            // the real top of a taller column.
            while (h < 12 && plein(n, new BlockPos(q.getX(), y + 1, q.getZ()))) { y++; h++; }
            double top = y + 1.0;
            // The point sits 0.06 above the top face of the highest column found.
            if (best == null || top > best.y) best = new Vec3(p.x, top + 0.06, p.z);
        }
        if (best == null) return null;
        // Glisse horizontalement vers le bout le plus bas jusqu'à quitter le bloc, pour poser la corde sur le bord.
        Vec3 bas = a.y < b.y ? a : b;
        Vec3 h = new Vec3(bas.x - best.x, 0, bas.z - best.z);
        // When the lower end lies straight above or below the point, there is no horizontal
        // direction and the point stays put.
        if (h.lengthSqr() > 1e-6) {
            h = h.normalize().scale(0.10);
            // The probe height is 0.5 below the top face (top + 0.06 - 0.56).
            double yy = best.y - 0.56;
            Vec3 r = best;
            // Steps are 0.10, up to 60 of them, so 6 blocks at most. The last step lands just past
            // the edge, 0.06 beyond the last solid probe.
            for (int k = 0; k < 60; k++) {
                Vec3 s = r.add(h);
                if (!plein(n, BlockPos.containing(s.x, yy, s.z))) break;
                r = s;
            }
            best = r.add(h.scale(0.6));
        }
        return best;
    }

    /** Longueur utile [a,b] : a→arête + arête→b s'il y a une arête, sinon la distance directe. */
    public static double longueur(BlockGetter n, Vec3 a, Vec3 b) {
        Vec3 e = arete(n, a, b);
        return e == null ? a.distanceTo(b) : a.distanceTo(e) + e.distanceTo(b);
    }

    /** Creux d'un tronçon de longueur [l] pour un mou donné, plafonné. */
    public static double fleche(double l, double mou) {
        if (mou <= 0) return l * 0.04;            // tendue : un léger affaissement reste
        // For example, l = 4 and mou = 4 give 0.08 + 0.275 × √16 = 1.18. The 2.6 cap is reached
        // once mou × l exceeds about 84.
        return Math.min(2.6, 0.08 + 0.55 * Math.sqrt(mou * Math.max(l, 0.5)) * 0.5);
    }

    /** Forme de la corde, avec la longueur nominale. */
    public static Vec3[] forme(BlockGetter n, Vec3 a, Vec3 b, int nb) {
        return forme(n, a, b, nb, LONG);
    }

    /** Forme de la corde en [nb]+1 points : un arc affaissé, ou deux de part et d'autre de l'arête. */
    public static Vec3[] forme(BlockGetter n, Vec3 a, Vec3 b, int nb, double lg) {
        Vec3 e = arete(n, a, b);
        Vec3[] pts = new Vec3[nb + 1];
        if (e == null) {
            double l = a.distanceTo(b);
            double f = fleche(l, lg - l);
            for (int i = 0; i <= nb; i++) {
                double t = (double) i / nb;
                Vec3 p = a.lerp(b, t);
                // The sag is a parabola, zero at both ends and f deep at t = 0.5.
                pts[i] = p.add(0, -4 * f * t * (1 - t), 0);
            }
            return pts;
        }
        // Le mou de la corde entière se partage entre les deux tronçons selon leurs longueurs.
        double l1 = a.distanceTo(e), l2 = e.distanceTo(b);
        double mou = lg - l1 - l2;
        // With nb of at least 2, n1 stays between 1 and nb-1, so both sections get an interval.
        // For example, nb = 20, l1 = 3, l2 = 1 give n1 = 15.
        int n1 = Math.max(1, (int) Math.round(nb * l1 / (l1 + l2)));
        n1 = Math.min(n1, nb - 1);
        double f1 = fleche(l1, mou * l1 / (l1 + l2));
        double f2 = fleche(l2, mou * l2 / (l1 + l2));
        for (int i = 0; i <= n1; i++) {
            // Point n1 has t = 1 and lands exactly on the edge. The second loop starts after it.
            double t = (double) i / n1;
            pts[i] = a.lerp(e, t).add(0, -4 * f1 * t * (1 - t), 0);
        }
        for (int i = n1 + 1; i <= nb; i++) {
            double t = (double) (i - n1) / (nb - n1);
            pts[i] = e.lerp(b, t).add(0, -4 * f2 * t * (1 - t), 0);
        }
        return pts;
    }

    // ── Physique ──

    public static Vec3 grimper(Vec3 moi, Vec3 appui, Vec3 vitesse) {
        Vec3 d = appui.subtract(moi);
        // Within 0.01 block of the anchor, the velocity is returned unchanged.
        if (d.lengthSqr() < 1e-4) return vitesse;
        d = d.normalize();
        // Horizontal speed is halved. Vertical speed never keeps a downward part and is at least
        // 0.048 + 0.08 = 0.128 per tick upward.
        return new Vec3(vitesse.x * 0.5 + d.x * GRIMPE,
                Math.max(vitesse.y, 0) * 0.5 + Math.max(d.y, 0.3) * GRIMPE + 0.08,
                vitesse.z * 0.5 + d.z * GRIMPE);
    }

    /** Le grimpeur peut-il tenir ? Au sol sans chute, ou accroché à une station. */
    public static boolean ancre(ServerPlayer j) {
        return (j.onGround() && !j.isPassenger() && j.fallDistance < 1 && !j.getAbilities().flying)
                || (!j.isPassenger() && !j.getAbilities().flying && Ancrages.station(j) != null);
    }

    /** Force d'ancrage cumulée des grimpeurs joignables depuis [depuis] sans passer par [exclu]. */
    public static int ancrage(MinecraftServer s, UUID depuis, @Nullable Segment exclu, Level n) {
        int f = 0;
        Set<UUID> vus = new HashSet<>();
        ArrayDeque<UUID> q = new ArrayDeque<>();
        q.add(depuis); vus.add(depuis);
        while (!q.isEmpty()) {
            UUID u = q.poll();
            ServerPlayer j = joueur(s, u);
            // accroupi, on tient double
            if (j != null && j.isAlive() && j.level() == n && ancre(j)) f += j.isShiftKeyDown() ? 2 : 1;
            for (Segment g : segments(s, u)) {
                if (g == exclu) continue;   // l'arête sur laquelle on tire ne compte pas
                if (vus.add(g.autre(u))) q.add(g.autre(u));
            }
        }
        return f;
    }

    /** Effort qu'il faut mobiliser pour retenir une monture. */
    public static int force(Entity m) {
        // The result is 1 plus a twentieth of max health, held between 1 and 5. For example, 20
        // health gives 2, and 100 gives 5.
        if (m instanceof LivingEntity l) return Math.max(1, Math.min(5, 1 + (int) (l.getMaxHealth() / 20f)));
        return 2;
    }

    /** Ce qui porte le grimpeur (véhicule ou porteur enregistré), hors joueurs. null = rien. */
    public static @Nullable Entity monture(ServerPlayer j) {
        Entity v = j.getVehicle();
        if (v == null && !PORTEURS.isEmpty()) {
            v = PORTEURS.get(j.getUUID());
            // Dead or removed carriers are evicted from PORTEURS on lookup.
            if (v != null && (v.isRemoved() || !v.isAlive())) { PORTEURS.remove(j.getUUID()); v = null; }
        }
        // A player as vehicle or carrier is never treated as a mount.
        return v != null && !(v instanceof Player) ? v : null;
    }

    /**
     * hurtMarked makes the server send the new velocity to the client, which is needed for
     * players.
     */
    static void pousser(Entity e, Vec3 v) { e.setDeltaMovement(v); e.hurtMarked = true; }

    /** Direction unitaire de [de] vers [a], nulle si les points se confondent. */
    static Vec3 vers(Vec3 de, Vec3 a) {
        Vec3 d = a.subtract(de);
        return d.lengthSqr() < 1e-6 ? Vec3.ZERO : d.normalize();
    }

    /** Abîme la corde de [n]. true si elle casse. */
    public static boolean user(MinecraftServer s, Segment g, int n, ServerLevel niv, Vec3 ou) {
        // Damage is set directly on the stored stack, and the data is marked dirty because the
        // rope is saved with the edge.
        g.corde.setDamageValue(g.corde.getDamageValue() + n);
        donnees(s).setDirty();
        if (g.corde.getDamageValue() >= g.corde.getMaxDamage()) {
            rompre(s, g, Rupture.USEE, niv, ou);
            return true;
        }
        return false;
    }

    /** Applique la tension d'un segment à ses deux bouts et renvoie l'état obtenu. */
    public static Etat tendre(Segment g, ServerPlayer a, ServerPlayer b) {
        MinecraftServer s = a.getServer();
        ServerLevel n = a.serverLevel();
        Vec3 pa = accroche(a), pb = accroche(b);
        Vec3 e = arete(n, pa, pb);
        double l = e == null ? pa.distanceTo(pb) : pa.distanceTo(e) + e.distanceTo(pb);
        Vec3 da = vers(pa, e != null ? e : pb);
        Vec3 db = vers(pb, e != null ? e : pa);
        Vec3 milieu = e != null ? e : pa.add(pb).scale(0.5);

        // The hard range is checked before anything else, so a rope that is too long breaks even
        // when a mount is involved.
        if (l > Levage.rupture(g.corde)) { rompre(s, g, Rupture.CASSEE, n, milieu); return g.etat = Etat.ROMPU; }

        double exces = l - Levage.longCordee(g.corde);
        Entity ma = monture(a), mb = monture(b);

        // The mount branch returns early. In that case tension does not decay and tenu is not
        // reset.
        if ((ma != null || mb != null) && exces > 0) {
            // If both ends ride, a is the carried one. p is the rider, q the other end, and dp and
            // dq their pull directions.
            return g.etat = emporter(s, g, ma != null ? a : b, ma != null ? b : a,
                    ma != null ? ma : mb, ma != null ? da : db, ma != null ? db : da, n, milieu);
        }

        g.tension = Math.max(0, g.tension - 1);
        g.tenu = 0;
        if (exces <= 0) return g.etat = Etat.LIBRE;

        // Spring force grows with the excess and saturates at 5 blocks. For example, an excess of
        // 2 gives k = 0.24.
        double k = Math.min(TIRE * exces, TIRE_MAX);
        // Each side's anchoring excludes this edge, so it counts only the climbers on that side of
        // the chain.
        int sa = ancrage(s, a.getUUID(), g, n), sb = ancrage(s, b.getUUID(), g, n);

        // Frottement sur une arête sans poulie.
        if (e != null && !Levage.pouliePres(n, e) && ++g.frotte >= FROTTE) {
            g.frotte = 0;
            if (user(s, g, 1, n, e)) return g.etat = Etat.ROMPU;
        }

        // Un seul côté ancré : il retient l'autre.
        if (sa > 0 && sb == 0)      return g.etat = retenir(s, g, b, a, db, da, k, e, n);
        if (sb > 0 && sa == 0)      return g.etat = retenir(s, g, a, b, da, db, k, e, n);
        if (sa == 0 && sb == 0 && e != null && pa.y < e.y && pb.y < e.y) {
            // Personne d'ancré, les deux pendus sous l'arête : contrepoids.
            for (ServerPlayer j : new ServerPlayer[]{a, b}) {
                Vec3 v = j.getDeltaMovement();
                Vec3 d = (j == a ? da : db);
                pousser(j, new Vec3(v.x * 0.5 + d.x * k * 0.5,
                        Math.max(v.y, 0) + Math.max(0, d.y) * k * 0.5 + 0.02,
                        v.z * 0.5 + d.z * k * 0.5));
                j.resetFallDistance();
            }
            return g.etat = Etat.CONTREPOIDS;
        }

        // Sinon chacun est tiré vers l'autre (ou vers l'arête).
        { Vec3 v = a.getDeltaMovement(); pousser(a, v.add(da.scale(k * 0.5))); }
        { Vec3 v = b.getDeltaMovement(); pousser(b, v.add(db.scale(k * 0.5))); }
        return g.etat = Etat.TIRE;
    }

    /** [a] ancré retient [f] : arrêt de chute, hissage si [a] est accroupi corde en main, sinon simple traction. */
    static Etat retenir(MinecraftServer s, Segment g, ServerPlayer f, ServerPlayer a, Vec3 df, Vec3 da, double k,
                        @Nullable Vec3 e, ServerLevel n) {
        Vec3 v = f.getDeltaMovement();
        boolean chute = f.fallDistance > CHUTE && !f.onGround();
        double up = Math.max(0, df.y) * k + 0.08;
        // Downward speed is discarded and horizontal speed kept at 60%. The extra lift applies
        // only unless the pull points steeply down (df.y ≤ -0.3).
        pousser(f, new Vec3(v.x * 0.6 + df.x * k, Math.max(v.y, 0) * 0.5 + df.y * k + (df.y > -0.3 ? up : 0), v.z * 0.6 + df.z * k));

        if (chute) {
            // The height is read before the reset, which sets fall distance to zero.
            float tombe = f.fallDistance;
            f.resetFallDistance();
            // Slow falling lasts 40 ticks, with no particles or icon.
            f.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false, false));
            Vec3 w = a.getDeltaMovement();
            // The holder is pulled horizontally toward the fallen climber, or toward the edge, by
            // 0.25.
            pousser(a, new Vec3(w.x + da.x * ACOUP, w.y, w.z + da.z * ACOUP));
            arrets++;
            n.playSound(null, f.getX(), f.getY(), f.getZ(), SoundEvents.LEASH_KNOT_PLACE, SoundSource.PLAYERS, 1.2f, 0.5f);
            f.displayClientMessage(Component.translatable("message.fentetia_hole.cordee.retenu", a.getDisplayName()).withStyle(ChatFormatting.GREEN), true);
            a.displayClientMessage(Component.translatable("message.fentetia_hole.cordee.retient", f.getDisplayName()).withStyle(ChatFormatting.GREEN), true);
            if (tombe > 3) Succes.declencher(a, "cordee_sauvee");
            // La station du tenant encaisse l'acoup.
            BlockPos st = Ancrages.station(a);
            boolean sansFracture = false;
            if (st != null) { sansFracture = Ancrages.sansFracture(n, st);
                Ancrages.acoup(n, st, tombe, a, n.players()); }
            boolean arete = e != null && !Levage.pouliePres(n, e);
            // Either the station or the rope itself can spare the fall from fractures.
            sansFracture |= Levage.sansFracture(g.corde);
            // Le baudrier prend l'acoup et décide de l'usure de la corde.
            int usure = Baudriers.acoup(f, tombe, Levage.usureArret(g.corde, arete ? USURE_ARETE : USURE),
                    sansFracture, Levage.amorti(g.corde));
            // Wear is applied at the edge if there is one, else at the fallen climber's attach
            // point. A rope worn out here reports ROMPU.
            if (user(s, g, usure, n, e != null ? e : accroche(f))) return Etat.ROMPU;
            return Etat.RETENU;
        }
        // Under plain traction the fall distance keeps being cleared, so a later fall counts only
        // from when the rope loosens.
        f.resetFallDistance();

        // Hoisting needs the holder sneaking, anchored, and holding a climbing rope in either
        // hand.
        if (a.isShiftKeyDown() && ancre(a)
                && (a.getMainHandItem().getItem() instanceof CordeAlpiniste || a.getOffhandItem().getItem() instanceof CordeAlpiniste)) {
            Vec3 h = f.getDeltaMovement();
            int rp = Levage.rangPoulie(n, e);
            // A pulley rank of 0 or more picks its speed from POULIE_V. Otherwise the bare HISSE
            // speed applies.
            double hs = rp >= 0 ? Levage.POULIE_V[rp] : HISSE;
            pousser(f, new Vec3(h.x + df.x * hs, h.y + Math.max(df.y, 0.25) * hs + 0.05, h.z + df.z * hs));
            return Etat.HISSE;
        }
        return Etat.TIRE;
    }

    /** [p] est porté par [m] ; [q] et sa cordée tentent de retenir la monture, sinon ils sont traînés. */
    static Etat emporter(MinecraftServer s, Segment g, ServerPlayer p, ServerPlayer q,
                         Entity m, Vec3 dp, Vec3 dq, ServerLevel n, Vec3 milieu) {
        int sq = ancrage(s, q.getUUID(), g, n);
        int fm = force(m);

        // The mount's effort is compared to q's side only, since ancrage excludes this edge.
        if (sq >= fm) {
            // Assez d'ancrage : la monture est retenue, et finit par lâcher son porté.
            pousser(m, m.getDeltaMovement().scale(0.3).add(dp.scale(0.15)));
            // At 20 ticks a second, the rider is freed after 3 s of holding.
            if (++g.tenu >= LACHE) {
                g.tenu = 0;
                p.stopRiding();
                PORTEURS.remove(p.getUUID());
                laches++;
                q.displayClientMessage(Component.translatable("message.fentetia_hole.cordee.lache", m.getDisplayName()).withStyle(ChatFormatting.GREEN), true);
            } else if (g.tenu % 20 == 0) {
                if (user(s, g, 1, n, milieu)) return Etat.ROMPU;
            }
            return Etat.EMPORTE_TENU;
        }
        // Pas assez d'ancrage : [q] est traîné, et la tension s'accumule jusqu'à la rupture.
        double part = sq == 0 ? 1.0 : 1.0 - (double) sq / fm;
        pousser(q, q.getDeltaMovement().add(dq.scale(0.35 * part + 0.05)));
        pousser(m, m.getDeltaMovement().scale(0.85));
        if (sq > 0) {
            // Tension builds only when q's side is partly anchored. For example, fm = 5 and sq = 2
            // add 3 per tick and break the rope after 21 ticks (63 > 60).
            g.tension += fm - sq;
            if (g.tension > TENSION_MAX) { rompre(s, g, Rupture.CASSEE, n, milieu); return Etat.ROMPU; }
        }
        return Etat.EMPORTE_TRAINE;
    }

    // ── Événements ──

    static void tic(ServerTickEvent.Post ev) {
        ticServeur(ev.getServer());
    }

    public static void ticServeur(MinecraftServer s) {
        Donnees d = donnees(s);
        // Iterate over a copy, because rompre() and user() remove segments from the live list.
        for (Segment g : new ArrayList<>(d.segments)) {
            ServerPlayer a = joueur(s, g.a), b = joueur(s, g.b);
            // A missing or dead end marks the edge inactive, so the reunion check below runs once
            // both ends are back.
            if (a == null || b == null || !a.isAlive() || !b.isAlive()) { g.actif = false; continue; }
            if (a.level() != b.level()) { rompre(s, g, Rupture.DIMENSION, null, null); continue; }
            // actif is not saved. After a reload every edge goes through this check on its first
            // tick with both ends present.
            if (!g.actif) {                            // retrouvailles : trop loin, la corde casse
                g.actif = true;
                if (a.distanceTo(b) > Levage.rupture(g.corde)) { rompre(s, g, Rupture.LOIN, a.serverLevel(), a.position()); continue; }
            }
            if (a.isSpectator() || b.isSpectator()) continue;
            tendre(g, a, b);
        }
        // Clients are refreshed every 10 ticks, twice a second.
        if (s.getTickCount() % 10 == 0) synchroniser(s);
    }

    /** Ids d'entité deux à deux des cordées visibles dans [n]. */
    public static List<Integer> paires(ServerLevel n) { return paires(n, null); }

    /** Idem, en remplissant [sortes] avec la sorte de corde de chaque paire. */
    public static List<Integer> paires(ServerLevel n, @Nullable List<Integer> sortes) {
        List<Integer> l = new ArrayList<>();
        MinecraftServer s = n.getServer();
        for (Segment g : donnees(s).segments) {
            ServerPlayer a = joueur(s, g.a), b = joueur(s, g.b);
            if (a == null || b == null || a.level() != n || b.level() != n) continue;
            // Only end a is checked against FakePlayer.
            if (a instanceof FakePlayer) continue;
            l.add(a.getId());
            l.add(b.getId());
            // sortes is parallel to the pairs: pair i has ids at 2i and 2i+1, and its sorte at i.
            if (sortes != null) sortes.add(Levage.sorte(g.corde));
        }
        List<Entity[]> vit = VITRINE.getOrDefault(n.dimension(), List.of());
        for (int i = 0; i < vit.size(); i++) {
            Entity[] p = vit.get(i);
            // Pairs with a removed entity are skipped but stay registered until vitrineVider().
            if (!p[0].isRemoved() && !p[1].isRemoved()) {
                l.add(p[0].getId());
                l.add(p[1].getId());
                if (sortes != null) sortes.add(VITRINE_SORTES.getOrDefault(p, 0));
            }
        }
        return l;
    }

    // Sorte de corde de chaque paire de vitrine, par identité du tableau.
    static final Map<Entity[], Integer> VITRINE_SORTES = new IdentityHashMap<>();

    /** Ajoute une paire de vitrine avec sa sorte de corde. */
    public static void vitrine(Entity a, Entity b, int sorte) {
        Entity[] p = {a, b};
        VITRINE.computeIfAbsent(a.level().dimension(), k -> new ArrayList<>()).add(p);
        // The sorte is keyed by this array instance, not by its contents.
        VITRINE_SORTES.put(p, sorte);
    }

    static void synchroniser(MinecraftServer s) {
        for (ServerLevel n : s.getAllLevels()) {
            if (n.players().isEmpty()) continue;
            List<Integer> so = new ArrayList<>();
            List<Integer> l = paires(n, so);
            // Each dimension whose last packet was non-empty gets exactly one empty list, then is
            // forgotten. Levels without players are skipped and keep that flag.
            if (l.isEmpty() && !ENVOYES.contains(n.dimension())) continue;
            // Une liste vide n'est envoyée qu'une fois, pour effacer les cordes côté client.
            if (l.isEmpty()) ENVOYES.remove(n.dimension()); else ENVOYES.add(n.dimension());
            PacketDistributor.sendToPlayersInDimension(n, new Paquet(l, so));
        }
    }

    /** Ajoute une paire de vitrine, de sorte par défaut. */
    public static void vitrine(Entity a, Entity b) {
        // No sorte is recorded here, so paires() reports 0 for this pair.
        VITRINE.computeIfAbsent(a.level().dimension(), k -> new ArrayList<>()).add(new Entity[]{a, b});
    }

    public static void vitrineVider() {
        VITRINE.clear();
        VITRINE_SORTES.clear();
    }

    static void mort(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer j && j.getServer() != null) mourir(j);
    }

    /** Rompt toutes les cordées du mort ; la corde tombe à sa position. */
    public static void mourir(ServerPlayer j) {
        // segments() returns a copy, so rompre() can remove edges during the loop.
        for (Segment g : segments(j.getServer(), j.getUUID())) rompre(j.getServer(), g, Rupture.MORT, j.serverLevel(), j.position());
    }

    public static void deconnecter(UUID u) {
        // Only the cached instance is dropped. The edges stay saved.
        REFS.remove(u);
    }

    static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer j) quitter(j);
    }

    /** Défait les cordées de [j] au changement de dimension et lui rend la corde. */
    public static void quitter(ServerPlayer j) {
        for (Segment g : segments(j.getServer(), j.getUUID())) {
            Donnees d = donnees(j.getServer());
            // Removing the edge here means the tick's DIMENSION break will not refund the rope a
            // second time.
            if (d.segments.remove(g)) {
                d.setDirty();
                ruptures++;
                rendre(j, g.corde);
                prevenir(j.getServer(), g, "dimension");
                ServerPlayer o = joueur(j.getServer(), g.autre(j.getUUID()));
                if (o != null) o.displayClientMessage(Component.translatable("message.fentetia_hole.cordee.dimension").withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    /** Cisailles ou couteau. */
    static boolean lame(ItemStack s) {
        return s.is(Items.SHEARS) || s.is(Outils.COUTEAU.get());
    }

    /** Coupe l'arête entre [coupeur] et [cible], ou à défaut toutes celles de [cible]. Renvoie le nombre coupé. */
    public static int couper(ServerPlayer coupeur, ServerPlayer cible, ItemStack outil) {
        MinecraftServer s = coupeur.getServer();
        List<Segment> l = new ArrayList<>();
        // When coupeur and cible are the same player, segment() matches the first edge touching
        // him. A self-cut therefore removes one edge per click.
        Segment direct = segment(s, coupeur.getUUID(), cible.getUUID());
        if (direct != null) l.add(direct);
        else l.addAll(segments(s, cible.getUUID()));
        for (Segment g : l) rompre(s, g, Rupture.COUPEE, cible.serverLevel(), accroche(cible));
        // The blade loses one point per use, whatever the number of edges cut, and only if
        // something was cut.
        if (!l.isEmpty() && !coupeur.getAbilities().instabuild) outil.hurtAndBreak(1, coupeur, outil == coupeur.getOffhandItem() ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
        return l.size();
    }

    static void couperEvt(PlayerInteractEvent.EntityInteract e) {
        if (e.getEntity() instanceof ServerPlayer j && e.getTarget() instanceof ServerPlayer c
                && lame(e.getItemStack()) && !segments(j.getServer(), c.getUUID()).isEmpty()) {
            couper(j, c, e.getItemStack());
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    // Accroupi, lame en main, clic dans le vide : on coupe ses propres cordes.
    static void couperAir(PlayerInteractEvent.RightClickItem e) {
        if (e.getEntity() instanceof ServerPlayer j && j.isShiftKeyDown()
                && lame(e.getItemStack()) && !segments(j.getServer(), j.getUUID()).isEmpty()) {
            couper(j, j, e.getItemStack());
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    // ── Réseau ──

    /** Côté client : ids d'entité, deux à deux par arête. */
    public static volatile List<Integer> CLIENT = List.of();
    /** Côté client : sorte de corde de chaque paire. */
    public static volatile List<Integer> CLIENT_SORTES = List.of();

    public static int sorteClient(int paire) {
        List<Integer> l = CLIENT_SORTES;
        // An out-of-range pair index reads as sorte 0.
        return paire >= 0 && paire < l.size() ? l.get(paire) : 0;
    }

    /** Paires d'ids d'entité et sortes de corde d'une dimension, envoyées aux clients. */
    public record Paquet(List<Integer> ids, List<Integer> sortes) implements CustomPacketPayload {
        public static final Type<Paquet> TYPE = new Type<>(HoleMod.id("hole_cordees"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Paquet> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Paquet::ids,
                        ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), Paquet::sortes, Paquet::new).cast();
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void recu(Paquet p, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // The sortes are written before the ids. A reader that sees the new id list then
                // also sees the matching sortes.
                CLIENT_SORTES = List.copyOf(p.sortes());
                CLIENT = List.copyOf(p.ids());
            });
        }
    }
}

package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocAncre;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.strate13.SangOrage;
import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Descente et montée sur corde : choix du mode à chaque tick, vitesse imposée,
 * usure des outils, chauffe du descendeur et réaction aux coups reçus.
 */
public final class SurCorde {
    private SurCorde() {}

    /** Ticks sans prise possible après un lâcher. */
    public static final int LACHE = 30;
    /** Ticks d'arrêt après un coup encaissé par le frein. */
    public static final int FREIN = 20;
    public static final double CHAUFFE_MAX = 64.0;
    public static final double REFROIDIT = 2.0;
    /** Hauteur de chute au-delà de laquelle rattraper la corde compte comme un choc. */
    public static final float CHUTE_RAPPEL = 3.0F;

    /** Nombre de brûlures infligées par un descendeur surchauffé. */
    public static int brulures;


    // --------- État attaché au joueur ---------

    /**
     * LIBRE      : hors corde, ou sans outil adapté en main — la physique garde la main
     * DESCEND    : on glisse (accroupi non enfoncé)
     * ARRET      : on ne bouge pas (accroupi, ou répit après un coup freiné)
     * TIENT      : à la corde, ou à une liane avec un bloqueur, sans rien tirer
     * MONTE      : bloqueur en main, clic droit maintenu
     */
    public enum Mode { LIBRE, DESCEND, ARRET, MONTE, TIENT }

    public static final class Etat {
        public Mode mode = Mode.LIBRE;
        /** Ticks restants avant de pouvoir reprendre la corde. */
        public int lache;
        public int frein;
        public int cran;
        /**
         * Overheated ticks counted since the last reset, to space out the burns.
         */
        public int brule;
        /** Chauffe du descendeur : monte avec la descente, retombe hors descente. */
        public double chaleur;
        /** Fractions de bloc descendues et montées, pas encore comptées en usure. */
        public double descendu, monte;
        /** Cumul de la descente en cours (succès des 32 blocs). */
        public double totalDescente;
        /** Position Y du tick précédent (NaN = pas encore), pour mesurer le déplacement. */
        public double yPrec = Double.NaN;

        /** Hauteurs des derniers ticks, en anneau. */
        public final double[] fen = new double[FENETRE];
        /**
         * fi is the next slot to write and fn the number of filled slots, capped at FENETRE.
         */
        public int fi, fn;

        /** Équipiers et sacs pendus sous le grimpeur ce tick. */
        public int charges;

        /** Vitesse verticale imposée au dernier tick. */
        public double vy;

        /**
         * Tick of the last hit handled on the client. -1 never equals tickCount, which starts at
         * 0.
         */
        int coupVu = -1;

        /** Hauteur gagnée depuis le point le plus bas de la fenêtre. */
        public double monteeFenetre(double y) {
            // Starting from y keeps the result at 0 or more, and 0 when the window is empty. Lows
            // of 60.0 with y 62.5 give 2.5.
            double bas = y;
            for (int i = 0; i < fn; i++) bas = Math.min(bas, fen[i]);
            return y - bas;
        }

        /**
         * Once full, the oldest height is overwritten. At 20 ticks per second, 200 ticks cover 10
         * s.
         */
        public void noter(double y) {
            fen[fi] = y;
            fi = (fi + 1) % FENETRE;
            fn = Math.min(FENETRE, fn + 1);
        }
    }

    /** Vitesse de montée du bloqueur lent en marche accroupie, en blocs par seconde. */
    public static final double LENT = 0.25;
    /**
     * Upper limit, in blocks, of the gain over the window for a slow crouched climb.
     */
    public static final double SEUIL_LENT = 2.8;
    public static final int FENETRE = 200;
    /**
     * Divisor added per load on the climbing speed.
     */
    public static final double CHARGE = 0.5;

    /**
     * The attachment is created with Etat::new on first access.
     */
    public static Etat etat(Player joueur) {
        return joueur.getData(ETAT);
    }

    // --------- Cordes et lianes ---------

    /** Cordes d'escalade : simples et ancrées, plus les pitons et ancrages cordés. */
    public static boolean corde(BlockState bloc) {
        // && binds before ||, so CORDEE is read only on a piton block, which has that property.
        return bloc.is(Cordes.CORDE.get())
                || bloc.getBlock() instanceof BlocAncre
                || bloc.getBlock() instanceof BlocPiton && bloc.getValue(BlocPiton.CORDEE)
                || BlocAncrageB.cordee(bloc);
    }

    /** Lianes : celles du mod et tout bloc dont l'id contient « vine ». */
    public static boolean liane(BlockState bloc) {
        String id = BuiltInRegistries.BLOCK.getKey(bloc.getBlock()).getPath();
        // Substring match: every id whose path contains "vine", in any namespace.
        return id.startsWith("hole_liane") || id.contains("vine");
    }

    public static boolean surCorde(Entity entite) {
        Level niveau = entite.level();
        BlockPos p = entite.blockPosition();
        // Feet block or head block.
        return corde(niveau.getBlockState(p)) || corde(niveau.getBlockState(p.above()));
    }

    public static boolean surLiane(Entity entite) {
        Level niveau = entite.level();
        BlockPos p = entite.blockPosition();
        return liane(niveau.getBlockState(p)) || liane(niveau.getBlockState(p.above()));
    }

    // --------- Main et item ---------

    /** L'objet de la classe donnée tenu (main principale d'abord), ou vide. */
    public static ItemStack tenu(LivingEntity joueur, Class<?> classe) {
        if (classe.isInstance(joueur.getMainHandItem().getItem())) return joueur.getMainHandItem();
        if (classe.isInstance(joueur.getOffhandItem().getItem())) return joueur.getOffhandItem();
        return ItemStack.EMPTY;
    }

    static InteractionHand main(LivingEntity e, ItemStack pile) {
        // Identity comparison: pile must be the very instance returned by tenu, not an equal copy.
        return e.getMainHandItem() == pile ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    // --------- Tick ---------

    @SubscribeEvent
    static void avant(PlayerTickEvent.Pre event) {
        // Pre event, so the mode is set before this tick's movement, which vitesse reads.
        tic(event.getEntity());
    }

    /** Commun au client et au serveur. */
    public static void tic(Player joueur) {
        Longe.tic(joueur);
        Etat etat = etat(joueur);
        if (etat.lache > 0) etat.lache--;
        if (etat.frein > 0) etat.frein--;
        double y = joueur.getY();
        etat.noter(y);

        // Côté client, un coup reçu se repère au hurtTime du joueur, une seule fois par tick.
        if (joueur.level().isClientSide && joueur.hurtTime == 10
                && joueur.tickCount != etat.coupVu && joueur.getLastDamageSource() != null) {
            etat.coupVu = joueur.tickCount;
            coup(joueur, joueur.getLastDamageSource());
        }

        Mode avant = etat.mode;
        Mode nouveau = Mode.LIBRE;
        ItemStack descendeur = tenu(joueur, Descendeur.class);
        ItemStack bloqueur = tenu(joueur, Bloqueur.class);
        boolean corde = surCorde(joueur);

        // Order matters. Forced-free conditions win, then the blocker, then the descender, so
        // holding both tools on a rope always means TIENT or MONTE.
        if (joueur.isSpectator() || joueur.getAbilities().flying || etat.lache > 0
                || joueur.isPassenger()) {
            nouveau = Mode.LIBRE;
        } else if (!bloqueur.isEmpty() && (corde
                || bloqueur.getItem() instanceof Bloqueur b && b.lianes() && surLiane(joueur))) {
            // MONTE needs a Blocker actively in use, in either hand. Merely holding one gives
            // TIENT.
            boolean tire = joueur.isUsingItem() && joueur.getUseItem().getItem() instanceof Bloqueur;
            nouveau = tire ? Mode.MONTE : Mode.TIENT;
        } else if (!descendeur.isEmpty() && corde) {
            // A running brake timer forces ARRET even without sneaking.
            nouveau = joueur.isShiftKeyDown() || etat.frein > 0 ? Mode.ARRET : Mode.DESCEND;
        }
        etat.mode = nouveau;

        // Wear, loads, burns and the rope-catch shock run only on the server. The client computes
        // the mode alone, so movement is predicted the same way on both sides.
        if (!joueur.level().isClientSide) serveur(joueur, etat, avant, descendeur, bloqueur, y);

        // Hors corde, pas de position de référence pour le tick suivant.
        if (nouveau == Mode.LIBRE) etat.yPrec = Double.NaN;
        else etat.yPrec = y;
    }

    private static void serveur(Player joueur, Etat etat, Mode avant,
                               ItemStack descendeur, ItemStack bloqueur, double y) {
        // Équipiers pendus plus bas et sacs hissés : autant de charges à la montée.
        etat.charges = 0;
        if (etat.mode == Mode.MONTE) {
            for (ServerPlayer v : Encordement.voisins(joueur)) {
                if (v.getY() < joueur.getY() - 1 && !v.onGround()) etat.charges++;
            }
            etat.charges += Levage.sacsSous(joueur);
        }

        // Positive dy means the player went down since the last tick: yPrec 70.0 and y 69.6 give
        // dy 0.4. After a LIBRE tick yPrec is NaN, so the first tick back on the rope counts no
        // movement and the fall that led there adds no wear.
        double dy = Double.isNaN(etat.yPrec) ? 0 : etat.yPrec - y;

        // On tombait et on vient de rattraper la corde avec le descendeur.
        if (avant == Mode.LIBRE && (etat.mode == Mode.DESCEND || etat.mode == Mode.ARRET)
                && joueur.fallDistance > CHUTE_RAPPEL) {
            float chute = joueur.fallDistance;
            // serveur is only called when the level is not client-side, so this is a ServerLevel.
            ServerLevel monde = (ServerLevel) joueur.level();
            // The mode requires a rope at the feet or the head. The feet block is tried first.
            BlockPos piton = corde(monde.getBlockState(joueur.blockPosition())) ? joueur.blockPosition()
                    : joueur.blockPosition().above();
            BlockPos piece = Ancrage.ancrageDe(monde, piton);
            // Sans ancrage trouvé, la chute est arrêtée d'office ; sinon l'ancrage décide.
            if (piece == null || Ancrages.acoup(monde, piece, chute, joueur, monde.players())) {
                joueur.resetFallDistance();
                // Une corde posée à l'ancrage encaisse aussi une part du choc.
                boolean pose = piece != null && CordesPosees.ici(monde, piece) != null;
                int usure = Baudriers.acoup(joueur, chute, 1,
                        Ancrages.sansFracture(monde, piece), pose ? 2 : 0);
                if (pose) CordesPosees.user(monde, piece, 3);
                // The descender takes the wear returned by the harness.
                descendeur.hurtAndBreak(usure, joueur, LivingEntity.getSlotForHand(main(joueur, descendeur)));
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.descendeur.arret"), true);
            }
        }

        if (etat.mode == Mode.DESCEND && !descendeur.isEmpty()) {
            Descendeur d = (Descendeur) descendeur.getItem();
            // Usure d'un point par bloc descendu.
            if (dy > 0) {
                etat.descendu += dy;
                etat.totalDescente += dy;
                if (d.chauffe()) etat.chaleur += dy;
                // Whole blocks become wear and the fraction carries over: 2.3 accumulated gives 2
                // points and keeps 0.3. The loop stops once the stack has broken and emptied.
                while (etat.descendu >= 1) {
                    etat.descendu -= 1;
                    descendeur.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main(joueur, descendeur)));
                    if (descendeur.isEmpty()) break;
                }
                if (etat.totalDescente >= 32 && joueur instanceof ServerPlayer sp)
                    Succes.declencher(sp, "descente_controlee");
            }
            // Descendeur surchauffé : une brûlure toutes les 20 ticks.
            if (etat.chaleur >= CHAUFFE_MAX && ++etat.brule % 20 == 0) {
                brulures++;
                joueur.hurt(joueur.damageSources().hotFloor(), 1);
                joueur.level().playSound(null, joueur.blockPosition(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.4f, 1.6f);
                // The message shows only while heat is in [64, 65), roughly the first block past
                // the threshold.
                if (etat.chaleur < 65) joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.descendeur.brule"), true);
            }
        } else {
            // Cooling also runs in ARRET. At 0.1 per tick, a full 64 takes 640 ticks to drop to 0.
            etat.chaleur = Math.max(0, etat.chaleur - 0.1);
            // Pausing in ARRET keeps the running total, so the 32 blocks may be split by stops.
            if (etat.mode != Mode.ARRET) etat.totalDescente = 0;
        }

        if (etat.mode == Mode.MONTE && !bloqueur.isEmpty() && dy < 0) {
            etat.monte -= dy; // dy négatif = montée
            while (etat.monte >= 1 && !bloqueur.isEmpty()) {
                etat.monte -= 1;
                bloqueur.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main(joueur, bloqueur)));
            }
        }
    }

    /** Vitesse de montée sur la prise, en b/s — partagée par le client et le serveur. */
    public static double vitesseMontee(Player joueur, Bloqueur b, Etat etat) {
        double v = b.vitesse();
        int n = etat.charges;
        // charges is filled only by serveur, so the client recounts on its own.
        if (joueur.level().isClientSide) n = chargesClient(joueur);
        // Each load adds CHARGE to the divisor: speed 2 with two loads gives 2 / (1 + 0.5 × 2) = 1
        // b/s. Light blockers ignore loads.
        return b.leger() ? v : v / (1 + CHARGE * n);
    }

    // --------- Vitesse et fluidité ---------

    /** Côté client : charges recomptées depuis les paires d'encordés connues du client. */
    private static int chargesClient(Player joueur) {
        int n = 0;
        List<Integer> liste = Encordement.CLIENT;
        // The list is read as flat pairs of entity ids. A trailing unpaired id is ignored.
        // MIN_VALUE marks a pair that does not include this player.
        for (int i = 0; i + 1 < liste.size(); i += 2) {
            int autre = liste.get(i) == joueur.getId() ? liste.get(i + 1)
                    : liste.get(i + 1) == joueur.getId() ? liste.get(i) : Integer.MIN_VALUE;
            Entity v = autre == Integer.MIN_VALUE ? null : joueur.level().getEntity(autre);
            if (v != null && v.getY() < joueur.getY() - 1 && !v.onGround()) n++;
        }
        return n + Levage.sacsSous(joueur);
    }

    /// Vitesse imposée à l'entité sur la corde.
    /// @return null si le mouvement vanilla garde la main
    public static Vec3 vitesse(LivingEntity entite, Vec3 mouvement, boolean sauté) {
        if (!(entite instanceof Player joueur)) return null;
        Etat etat = etat(joueur);
        double vy;
        switch (etat.mode) {
            case DESCEND -> {
                // Jumping while descending releases the rope and hands movement back to vanilla on
                // this same tick.
                if (sauté) { lacher(joueur); return null; }
                if (!(tenu(joueur, Descendeur.class).getItem() instanceof Descendeur d)) return null;
                // Speed in blocks per second becomes blocks per tick: 4 b/s gives 0.2 per tick
                // downward, before the rope factor.
                vy = -d.vitesse(tenu(joueur, Descendeur.class)) / 20 * Levage.facteurCorde(joueur);
            }
            case ARRET, TIENT -> vy = 0;
            case MONTE -> {
                ItemStack bloqueur = tenu(joueur, Bloqueur.class);
                if (!(bloqueur.getItem() instanceof Bloqueur b)) return null;
                vy = vitesseMontee(joueur, b, etat) / 20 * Levage.facteurCorde(joueur);
                // Bloqueur lent, accroupi : montée au pas, bloquée au-delà de SEUIL_LENT sur la fenêtre.
                if (b.lent() && joueur.isShiftKeyDown()) {
                    vy = LENT / 20;
                    // LENT alone adds at most 200 × 0.0125 = 2.5 blocks over the window. The cap
                    // therefore applies only when other climbing falls within the last 200 ticks.
                    if (etat.monteeFenetre(joueur.getY()) + vy >= SEUIL_LENT) vy = 0;
                }
            }
            // Only LIBRE reaches here, since every other mode has its own case.
            default -> {
                // Surface poisseuse : on s'y colle en tombant, sans sauter ni regarder trop bas.
                if (etat.mode != Mode.LIBRE || etat.lache > 0 || sauté || mouvement.y >= 0
                        || joueur.getXRot() >= 50 || !Levage.poisseuse(joueur)
                        || joueur.getAbilities().flying) return null;
                etat.vy = 0;
                entite.resetFallDistance();
                // No vertical speed: the player stays stuck. Horizontal movement is cut to 30%.
                return new Vec3(mouvement.x * 0.3, 0, mouvement.z * 0.3);
            }
        }
        // Inertie latérale amortie, davantage quand on ne bouge pas sur la corde.
        etat.vy = vy;
        entite.resetFallDistance();
        // Lateral inertia 0.6 while sliding or climbing, 0.3 when holding still.
        double h = etat.mode == Mode.DESCEND || etat.mode == Mode.MONTE ? 0.6 : 0.3;
        return new Vec3(mouvement.x * h, vy, mouvement.z * h);
    }

    public static boolean accroche(LivingEntity entite) {
        return entite instanceof Player joueur && etat(joueur).mode != Mode.LIBRE;
    }

    // --------- Accident à la corde ---------

    public static void lacher(Player joueur) {
        Etat etat = etat(joueur);
        etat.lache = LACHE;
        etat.mode = Mode.LIBRE;
        if (!joueur.level().isClientSide)
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.descendeur.lache"), true);
    }

    public static boolean lache(Player joueur) {
        return etat(joueur).lache > 0;
    }

    // --------- Frappes ---------

    @SubscribeEvent
    static void degats(LivingDamageEvent.Post event) {
        // Server path. On the client, hits are detected through hurtTime in tic.
        if (event.getEntity() instanceof Player joueur && !joueur.level().isClientSide)
            coup(joueur, event.getSource());
    }

    // --------- Orage et foudre ---------

    public static boolean foudre(DamageSource src) {
        return src.is(DamageTypes.LIGHTNING_BOLT)
                || src.is(SangOrage.DEGATS);
    }

    // Coup reçu pendant la descente : lâcher ou freinage selon le descendeur.
    public static void coup(Player joueur, DamageSource src) {
        Etat etat = etat(joueur);
        // Only a descending or stopped player reacts. A climber ignores hits.
        if (etat.mode != Mode.DESCEND && etat.mode != Mode.ARRET) return;
        boolean ciel = foudre(src);
        // Lightning, any source entity, explosions and projectiles count. Other damage, such as
        // falls, does nothing.
        boolean frappe = ciel || src.getEntity() != null || src.getDirectEntity() != null
                || src.is(DamageTypeTags.IS_EXPLOSION) || src.is(DamageTypeTags.IS_PROJECTILE);
        if (!frappe) return;
        ItemStack pile = tenu(joueur, Descendeur.class);
        if (!(pile.getItem() instanceof Descendeur d)) return;
        if (ciel) {
            // An insulated descender neither lets go nor brakes.
            if (!d.isole()) lacher(joueur);
            // Isolé : il vous a protégé, rien de plus.
            return;
        }
        if (d.frein()) {
            // tic keeps ARRET as long as frein is above 0.
            etat.frein = FREIN;
            etat.mode = Mode.ARRET;
            if (!joueur.level().isClientSide)
                joueur.level().playSound(null, joueur.blockPosition(),
                        SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.8f, 0.7f);
        } else {
            lacher(joueur);
        }
    }

    // --------- Attachements ---------

    public static final DeferredRegister<AttachmentType<?>>
            ATTACHEMENTS = DeferredRegister.create(
            NeoForgeRegistries.ATTACHMENT_TYPES, "fentetia_hole");

    /**
     * Built without a serializer, so this state is not written with the player's data.
     */
    public static final Supplier<AttachmentType<Etat>> ETAT =
            ATTACHEMENTS.register("hole_sur_corde", () -> AttachmentType
                    .builder(Etat::new).build());
}

package com.fentetia.hole.faune.s9;

import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.strate9.TerrainStrate9;
import com.fentetia.hole.strate9.Villages9;
import com.fentetia.hole.succes.EvenementsS9;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * L'AMASA — habitant pacifique des villages de la strate 9.
 *
 * <p>Il vit autour de l'âtre de son village, revient vers ses congénères quand il s'en éloigne,
 * converse avec eux par paires de répliques et adresse quelques paroles au joueur qui l'interpelle.
 * Il fuit seulement lorsqu'il est blessé.</p>
 */
public class Amasa extends PathfinderMob {

    /** Paires de répliques : la première est lancée par un Amasa, la seconde est la réponse de
     * son interlocuteur. */
    public static final List<String[]> PAIRES = List.of(
            new String[] {"MANASA MESA DENASA", "DENASA MESA PISA TUMANA"},
            new String[] {"PISA NATARA SARAVANA", "MESA SIGASA"},
            new String[] {"NUKARAIA MESA SADESA", "NUKARAIA NUMAKAMA UDAGAMA"},
            new String[] {"ANANA SAVAPANA NISA PISA TUMANA", "MESA SEMAPERA"},
            new String[] {"RANASA NUME NUMAKAMA UDAGAMA OTASUDA", "MESA"},
            new String[] {"VANISU MESA KOSAKA", "USA PURASATINA TIMORA"},
            new String[] {"MANASA MESA PISA PARETUMA", "PISA TEMAPUSA"},
            new String[] {"OMANISA MESA PISA REGISA", "PISA REGISA MESA VERITASA"},
            new String[] {"ATANA SARAVANA PISA SORANA", "NUME SIGASA"},
            new String[] {"INUNA MESA SUMUNA", "INUNA MESA UGASA TUKUMA NAVASA MESA TIRA"});

    /** Paroles adressées au joueur qui interagit avec l'Amasa. */
    public static final List<String> AU_JOUEUR = List.of(
            "NUKARAIA",
            "NUKARAIA NUME PANAGANA PISA PURASATINA",
            "ATUNA MESA SASAA",
            "NUKARAIA SISA ATANA AVATARA ATANA MARANA",
            "RANASA NUME NUMAKAMA UDAGAMA OTASUDA",
            "VANISU MESA KOSAKA AKASA MESASA NUKARAIA");

    /** Compteur global des paroles prononcées par les Amasas. */
    public static int paroles;
    /** Dernière réplique prononcée. */
    public String dernier = "";

    /**
     * Ticks left before the next try at starting a conversation. It counts down in aiStep and is
     * reset after every try.
     */
    private int attente;
    /**
     * A reply owed to whoever spoke first. It is null when there is none, and aiStep never picks
     * an Amasa that already owes one as a partner.
     */
    private String reponse;
    /**
     * Ticks before the owed reply is spoken. It only counts down while a reply is pending.
     */
    private int avantReponse;
    /** Distance de promenade autour de son âtre. */
    public static final int PROMENADE = 22;
    /** L'âtre de son village (persisté). {@code null} = encore sans foyer. */
    private BlockPos foyer;

    public Amasa(EntityType<? extends Amasa> type, Level level) {
        super(type, level);
        // A random start of 100 to 299 ticks keeps Amasas created together from all trying to talk
        // on the same tick.
        this.attente = 100 + level.random.nextInt(200);
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /** Le bloc est-il l'une des variantes du marbre de la strate 9 ? */
    public static boolean estMarbre(BlockState s) {
        return s.is(Strate9.MARBRE.get())
                || s.is(Strate9.VEINE.get())
                || s.is(Strate9.POLI.get())
                || s.is(Strate9.BRIQUES.get())
                || s.is(Strate9.BRIQUES_FENDUES.get())
                || s.is(Strate9.CISELE.get());
    }

    /**
     * Natural and chunk-generation spawns also need marble underfoot and a village at the
     * position. Every spawn then goes through the shared rule.
     */
    public static boolean peutApparaitre(
            EntityType<Amasa> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random) {
        if (reason == MobSpawnType.NATURAL
                || reason == MobSpawnType.CHUNK_GENERATION) {
            if (!estMarbre(level.getBlockState(pos.below()))) return false;
            // apparition naturelle seulement à l'intérieur d'un village
            var ter = TerrainStrate9.actuel();
            if (ter == null
                    || Villages9.dans(ter, pos.getX(), pos.getZ()) == null) {
                return false;
            }
        }
        // The shared rule allows at most 8 Amasas within 28 blocks, in strata 9, on an air block.
        return BeteS9.apparition(
                Amasa.class, level, reason, pos, 28.0, 8);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority. Panic (1) beats regrouping (3), which beats
        // returning inside the restriction (4) and strolling (5).
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        this.goalSelector.addGoal(3, new Rassemblement(this));
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.8));
        // The 0.004 chance makes strolling rare, so Amasas mostly stay put near the group.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7, 0.004F));
        this.goalSelector.addGoal(
                6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(
                6, new LookAtPlayerGoal(this, Amasa.class, 6.0F));
        this.goalSelector.addGoal(
                7, new RandomLookAroundGoal(this));
    }

    public BlockPos foyer() {
        return foyer;
    }

    /**
     * Restricts wandering to PROMENADE (22) blocks around the hearth. It is also re-applied when
     * loading, so the restriction comes back with the saved hearth.
     */
    public void rattacher(BlockPos feu) {
        this.foyer = feu;
        this.restrictTo(feu, PROMENADE);
    }

    /** Peuple un village de ses habitants, répartis en cercle autour de l'âtre (génération du village). */
    public static int peupler(WorldGenRegion region,
                              Villages9.Village v) {
        RandomSource rand = region.getRandom();
        int n = 0;
        for (int i = 0; i < v.habitants; i++) {
            Amasa a = FauneS9.AMASA.get().create(region.getLevel());
            // A failed create skips this slot, so n counts only the entities actually added.
            if (a == null) continue;
            // Each inhabitant gets its own slice of the circle, with jitter of less than half a
            // slice. With 4 inhabitants, i = 1 lands between 90° and 135°.
            double ang = (i + rand.nextDouble() * 0.5) * Math.PI * 2 / v.habitants;
            // The radius runs from 3.5 to 9.5 blocks from the hearth.
            double rayon = 3.5 + rand.nextDouble() * 6.0;
            int px = v.x + (int) Math.round(Math.cos(ang) * rayon);
            int pz = v.z + (int) Math.round(Math.sin(ang) * rayon);
            // Uses the top motion-blocking block, ignoring leaves, so the Amasa stands on the
            // surface and not inside foliage.
            int py = region.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
            a.moveTo(px + 0.5, py, pz + 0.5, rand.nextFloat() * 360.0f, 0f);
            a.rattacher(v.feu());
            // Together with removeWhenFarAway, this keeps villagers from despawning.
            a.setPersistenceRequired();
            region.addFreshEntity(a);
            n++;
        }
        return n;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (foyer != null) tag.putIntArray("hole_foyer", new int[] {foyer.getX(), foyer.getY(), foyer.getZ()});
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        int[] v = tag.getIntArray("hole_foyer");
        // A missing tag gives an empty array, so foyer stays null. aiStep then attaches the Amasa
        // to a village later.
        if (v.length == 3) rattacher(new BlockPos(v[0], v[1], v[2]));
    }

    /** Le centre du groupe : la position moyenne des autres Amasas à portée, ou null s'il n'y
     * en a aucun. */
    public Vec3 centreGroupe() {
        // Excludes itself, so an Amasa alone within 24 blocks gets null.
        List<Amasa> autres = this.level().getEntitiesOfClass(
                Amasa.class, this.getBoundingBox().inflate(24.0), a -> a != this);
        if (autres.isEmpty()) return null;
        Vec3 c = Vec3.ZERO;
        for (Amasa a : autres) c = c.add(a.position());
        // Example: others at x = 0 and x = 10 give a centre at x = 5.
        return c.scale(1.0 / autres.size());
    }

    /** Un Amasa éloigné de ses congénères revient vers le centre du groupe. */
    static class Rassemblement extends Goal {
        private final Amasa a;
        private Vec3 but;

        Rassemblement(Amasa a) {
            this.a = a;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Checks only about once in 40 ticks, which keeps the entity search rare.
            if (a.getRandom().nextInt(40) != 0) return false;
            but = a.centreGroupe();
            // 25.0 is squared, so this means more than 5 blocks from the centre.
            return but != null && but.distanceToSqr(a.position()) > 25.0;
        }

        @Override
        public void start() {
            a.getNavigation().moveTo(but.x, but.y, but.z, 0.8);
        }

        @Override
        public boolean canContinueToUse() {
            // It stops within 3 blocks (9 squared). Because canUse needs more than 5 blocks, it
            // does not restart until the Amasa drifts away again.
            return !a.getNavigation().isDone() && but.distanceToSqr(a.position()) > 9.0;
        }
    }

    /** L'Amasa parle : la parole s'affiche dans la barre d'action des joueurs proches. */
    public void dire(String parole) {
        dernier = parole;
        // These are updated before the side check, so client-side calls also count.
        paroles++;
        if (this.level().isClientSide) return;
        Component msg = Component.empty()
                .append(this.getDisplayName().copy().withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" : " + parole)
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        for (Player p : this.level()
                .getEntitiesOfClass(Player.class,
                        this.getBoundingBox().inflate(12.0))) {
            // true sends the text to the action bar, where a newer message replaces the old one.
            p.displayClientMessage(msg, true);
        }
    }

    /**
     * Une conversation avec un camarade : celui-ci lance la première réplique d'une paire
     * aléatoire, l'autre lui répond peu après ; tous deux se regardent.
     */
    public int converser(Amasa autre) {
        int i = getRandom().nextInt(PAIRES.size());
        dire(PAIRES.get(i)[0]);
        autre.reponse = PAIRES.get(i)[1];
        // The reply comes 30 to 49 ticks later.
        autre.avantReponse = 30 + getRandom().nextInt(20); // délai avant la réponse
        autre.getLookControl().setLookAt(this);
        this.getLookControl().setLookAt(autre);
        // celui qui a parlé se tait longtemps ; l'autre n'entame pas de conversation avant d'avoir répondu
        this.attente = 300 + getRandom().nextInt(400);
        // At least 200 ticks, well past the 49-tick reply delay, so the listener answers before it
        // can start its own conversation.
        autre.attente = Math.max(autre.attente, 200);
        return i;
    }

    /** A-t-il une réponse en attente ? Si oui, il la prononce. */
    public boolean essaiRepondre() {
        if (reponse == null) return false;
        dire(reponse);
        reponse = null;
        return true;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide || !this.isAlive()) return;
        // sans foyer : se rattache au village où il se trouve
        if (foyer == null && this.tickCount % 100 == 1) {
            var ter = TerrainStrate9.actuel();
            // Attaches only when the Amasa is in the strata 9 dimension.
            Villages9.Village v = ter != null && BeteS9.strate(this.level())
                    ? Villages9.dans(ter, this.getX(), this.getZ())
                    : null;
            if (v != null) rattacher(v.feu());
        }
        if (reponse != null && --avantReponse <= 0) {
            essaiRepondre();
        }
        if (--attente <= 0) {
            // Resetting before the search means an Amasa with nobody near retries after 200 to 499
            // ticks.
            attente = 200 + getRandom().nextInt(300);
            List<Amasa> proches = this.level().getEntitiesOfClass(
                    Amasa.class, this.getBoundingBox().inflate(6.0), a -> a != this && a.reponse == null);
            // Once hurt by a mob, it starts no conversation while getLastHurtByMob is set.
            if (!proches.isEmpty() && this.getLastHurtByMob() == null) {
                converser(proches.get(getRandom().nextInt(proches.size())));
            }
        }
    }

    /** Clic droit du joueur : l'Amasa le regarde et lui adresse une parole. */
    @Override
    protected InteractionResult mobInteract(
            Player player,
            InteractionHand hand) {
        if (!this.level().isClientSide && player instanceof ServerPlayer sp) {
            this.getLookControl().setLookAt(player);
            dire(AU_JOUEUR.get(getRandom().nextInt(AU_JOUEUR.size())));
            EvenementsS9.pour(sp, "amasa_parle");
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        // Persistence is also set for village inhabitants when they are generated.
        return false; // l'Amasa ne disparaît jamais
    }
}

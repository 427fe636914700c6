/*
 * Server-side behaviour of a passive tunnel animal, driven by prioritized goals: it blocks players
 * who enter the stratum-2 tunnels, walks along the tunnel links, eats dropped fruit and sometimes
 * grazes near a tunnel mouth. The visiteur field is shared state: Barrer writes it, Patrouiller
 * and SortirManger stop while it is set, and other bourrebouches read it to line up around the
 * same player. Two synced values, a pushing flag and an eating countdown, carry this state to the
 * client for animation. Outside stratum 2, tunnels() returns null and the code falls back to plain
 * geometry.
 */
package com.fentetia.hole.faune.puits;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate2.TunnelsStrate2;
import com.fentetia.hole.strate2.flore.FloreStrate2;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Bourrebouche — animal placide des tunnels. Il patrouille le long des galeries ; quand un
 * intrus s'approche, il lui barre le passage en le poussant vers la sortie la plus proche.
 * Il ne blesse pas et ne se laisse pas pousser.
 */
public class Bourrebouche extends Animal {

    public static final double BORD_BOUCHE = 3.0;
    /**
     * Factor applied to the exit direction when a non-player entity is pushed, so a unit direction
     * adds 0.05 to its velocity per contact tick.
     */
    public static final double POUSSEE = 0.05;
    /** Écart latéral entre bourrebouches d'un même groupe. */
    public static final double ECART_GROUPE = 1.3;
    /** Force horizontale de la bourrade donnée au joueur. */
    public static final double BOURRADE = 0.55;
    /**
     * A player is shoved only on ticks where tickCount is a multiple of this, so at most once
     * every 8 ticks.
     */
    public static final int BOURRADE_TICS = 8;
    /**
     * Knockback strength passed to each Mimoroche that is bumped in aiStep.
     */
    public static final float RECUL_MIMOROCHE = 1.1f;

    /**
     * Synced pushing flag: Barrer sets it on each tick, a Mimoroche bump also sets it, and it is
     * cleared when the bump cooldown runs out or Barrer stops.
     */
    private static final EntityDataAccessor<Boolean> POUSSE =
            SynchedEntityData.defineId(Bourrebouche.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced eating countdown in ticks: it is set to 40 when the animal eats and lowered by one in
     * each server aiStep, and mange() is true while it is positive.
     */
    private static final EntityDataAccessor<Integer> MANGE =
            SynchedEntityData.defineId(Bourrebouche.class, EntityDataSerializers.INT);

    /**
     * Nest position: the first server aiStep fills it from the current block if it is null,
     * offspring copy it, and it is stored in NBT.
     */
    @Nullable public BlockPos nid;
    /**
     * Player being blocked: Barrer.canUse sets it and Barrer.stop clears it, and other
     * bourrebouches compare it in Barrer.tick to form a group.
     */
    @Nullable Player visiteur;
    public int pousses;
    /** Nombre de Mimoroche bousculées. */
    public int bousculades;
    /** Active la bousculade des Mimoroche au contact. */
    public boolean bouscule = true;
    /**
     * Ticks left before the next Mimoroche bump is allowed.
     */
    private int rechargeBouscule;
    public float animAge = Float.NaN;
    public float animPousse;
    public float animMange;
    /**
     * Distance walked on patrols, increased by 0.13 on each Patrouiller tick.
     */
    public double parcouru;

    public Bourrebouche(EntityType<? extends Bourrebouche> type, Level n) { super(type, n); }

    public static AttributeSupplier.Builder attributs() {
        // A knockback resistance of 1.0 cancels knockback entirely, and a step height of 1.0 lets
        // it walk up full blocks.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 80.0).add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 20.0).add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(POUSSE, false);
        b.define(MANGE, 0);
    }

    public boolean pousse() { return entityData.get(POUSSE); }
    public boolean mange() { return entityData.get(MANGE) > 0; }

    @Override
    protected void registerGoals() {
        // A lower number means a higher priority, so Barrer at 1 can take MOVE and LOOK away from
        // feeding and patrol goals.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new Barrer());
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, Ingredient.of(FloreStrate2.FRUITS), false));
        goalSelector.addGoal(4, new MangerFruit());
        goalSelector.addGoal(5, new SortirManger());
        goalSelector.addGoal(6, new Patrouiller());
        // Patrol and random stroll share priority 6, so neither one preempts the other once it is
        // running.
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack s) { return s.is(FloreStrate2.FRUITS); }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel n, AgeableMob autre) {
        // create may return null; a new offspring inherits the parent's nest.
        Bourrebouche b = FaunePuits.BOURREBOUCHE.get().create(n);
        if (b != null) b.nid = nid;
        return b;
    }

    /** Les tunnels de la strate 2 courante, ou null. */
    @Nullable
    static TunnelsStrate2 tunnels(Level n) {
        // The stratum check comes first, so TerrainStrate2.actuel() is only consulted inside
        // stratum 2.
        TerrainStrate2 t = Strates.estS2(n) ? TerrainStrate2.actuel() : null;
        return t == null ? null : t.tunnels();
    }

    private boolean intrus(Player p) {
        // 100 is 10 blocks squared; creative, spectator and dead players are never intruders.
        if (!p.isAlive() || p.isCreative() || p.isSpectator() || p.distanceToSqr(this) > 100) return false;
        TunnelsStrate2 t = tunnels(level());
        BlockPos b = p.blockPosition();
        // Pieds ou tête du joueur dans les tunnels.
        return t == null || t.contient(b.getX(), b.getY(), b.getZ())
                || t.contient(b.getX(), b.getY() + 1, b.getZ());
    }

    /** Direction horizontale (depuis le point p) vers la sortie la plus proche. */
    Vec3 sortie(Vec3 p) {
        TunnelsStrate2 t = tunnels(level());
        Vec3 d = t == null ? null : GuideGalerie.versSortie(t, p);
        // When there are no tunnels or no guide direction, the fallback points horizontally from
        // this animal toward p, which pushes p away from it.
        if (d == null) {
            d = p.subtract(position()).multiply(1, 0, 1);
            // If p is practically on the animal (squared length below 1e-4), the direction
            // defaults to +X.
            d = d.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : d.normalize();
        }
        return d;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below runs on the server only; the client sees results through the synced
        // data.
        if (level().isClientSide) return;
        if (nid == null) nid = blockPosition();
        int m = entityData.get(MANGE);
        if (m > 0) entityData.set(MANGE, m - 1);
        // The pre-decrement clears the pushing flag only on the tick the cooldown reaches zero.
        if (rechargeBouscule > 0 && --rechargeBouscule == 0) entityData.set(POUSSE, false);
        // Les Mimoroche au contact sont repoussées.
        if (rechargeBouscule == 0 && bouscule)
            for (Mimoroche l : level().getEntitiesOfClass(Mimoroche.class, getBoundingBox().inflate(0.9))) {
                // Inside tunnels, the axis is the Mimoroche's own horizontal coordinates;
                // knockback pushes against the given x,z, so it moves toward the X=0, Z=0 column.
                Vec3 axe = new Vec3(l.getX(), 0, l.getZ());
                if (tunnels(level()) == null || axe.lengthSqr() < 1e-4)
                    axe = l.position().subtract(position()).multiply(-1, 0, -1);
                axe = axe.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : axe.normalize();
                l.knockback(RECUL_MIMOROCHE, axe.x, axe.z);
                l.bousculee();
                // hurtMarked makes the server send the new velocity to clients.
                l.hurtMarked = true;
                bousculades++;
                // The cooldown is only checked before the loop, so every Mimoroche in the box is
                // still bumped and counted on this tick.
                rechargeBouscule = 15;  // recharge de 15 tics
                entityData.set(POUSSE, true);
            }
    }

    /** Pousse l'entité vers la sortie. vrai si contact (déclenche l'animation de poussée). */
    public boolean pousser(Entity e) {
        // The contact reach is half of each width plus 0.6; for two entities 1 block wide, that is
        // 1.6 blocks, compared as 2.56 squared.
        if (e.distanceToSqr(this) > Mth.square(getBbWidth() * 0.5 + e.getBbWidth() * 0.5 + 0.6))
            return false;
        Vec3 s = sortie(e.position());
        if (e instanceof ServerPlayer sp) {
            // Between shoves it reports contact but changes nothing, and pousses is not counted.
            if (tickCount % BOURRADE_TICS != 0) return true;  // contact maintenu entre deux coups
            Vec3 h = new Vec3(s.x, 0, s.z);
            h = h.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : h.normalize();
            // Bourrade horizontale, avec une légère impulsion verticale.
            sp.setDeltaMovement(h.x * BOURRADE, sp.onGround() ? 0.18 : 0.05, h.z * BOURRADE);
            sp.hurtMarked = true;
            // The client controls player movement, so the new velocity is sent to it explicitly.
            sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
            Succes.declencher(sp, "bourrebouche_pousse");
        } else {
            Vec3 d = s.scale(POUSSEE);
            // The vertical part is halved and clamped at zero, so a push never pulls the entity
            // downward.
            e.push(d.x, Math.max(0, d.y) * 0.5, d.z);
            e.hurtMarked = true;
        }
        pousses++;
        return true;
    }

    class Barrer extends Goal {
        Barrer() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // The nearest-player search runs only every 5 ticks.
            if (tickCount % 5 != 0) return false;
            visiteur = level().getNearestPlayer(Bourrebouche.this, 10);
            return visiteur != null && intrus(visiteur);
        }

        @Override
        public boolean canContinueToUse() {
            return visiteur != null && intrus(visiteur);
        }

        @Override
        public void stop() {
            visiteur = null;
            entityData.set(POUSSE, false);
            getNavigation().stop();
        }

        @Override
        public void tick() {
            Player p = visiteur;
            if (p == null) return;
            // Les bourrebouches autour du même joueur se rangent en ligne, perpendiculaire
            // au chemin vers la sortie.
            Vec3 s = sortie(p.position());
            // The group holds every bourrebouche within 10 blocks of the player that is blocking
            // this same player, including this one.
            List<Bourrebouche> g = level().getEntitiesOfClass(Bourrebouche.class,
                    p.getBoundingBox().inflate(10), b -> b.visiteur == p);
            int rang = 0;
            // Ranking by entity id gives each member its own stable slot.
            for (Bourrebouche b : g) if (b.getId() < getId()) rang++;
            int n = Math.max(1, g.size());
            Vec3 lat = new Vec3(-s.z, 0, s.x);           // perpendiculaire au couloir
            lat = lat.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : lat.normalize();
            // For example, with n = 3, ranks 0, 1 and 2 give offsets of -1.3, 0 and 1.3 blocks,
            // centred on the player.
            double off = (rang - (n - 1) / 2.0) * ECART_GROUPE;
            double avant = 1.0;
            Vec3 rel = position().subtract(p.position());
            // True when the animal sits more than 0.3 blocks past the player along the exit
            // direction, that is, between the player and the exit.
            boolean devant = rel.x * s.x + rel.z * s.z > 0.3;
            // Côté sortie : revenir par le flanc ; sinon se placer derrière le joueur pour le pousser.
            Vec3 place = devant
                    ? p.position().add(lat.scale(off >= 0 ? 1.8 : -1.8)).subtract(s.scale(avant))
                    : p.position().subtract(s.scale(0.6)).add(lat.scale(off));
            double vit = 1.25;
            getNavigation().moveTo(place.x, place.y, place.z, vit);
            getLookControl().setLookAt(p);
            // Au contact, appui continu vers la sortie.
            boolean colle = !devant && pousser(p);
            if (colle) {
                Vec3 v = getDeltaMovement();
                // Horizontal velocity is halved and 0.08 along the exit is added, to keep leaning
                // on the player.
                setDeltaMovement(v.x * 0.5 + s.x * 0.08, v.y, v.z * 0.5 + s.z * 0.08);
            }
            entityData.set(POUSSE, colle);
        }
    }

    class Patrouiller extends Goal {
        final List<Vec3> chemin = new ArrayList<>();
        int i;
        int bloque;
        double meilleur;

        Patrouiller() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean canUse() {
            // A patrol is considered only without a visiteur, every 20 ticks, and then with a
            // 1-in-3 chance.
            if (visiteur != null || tickCount % 20 != 0 || random.nextInt(3) != 0) return false;
            TunnelsStrate2 t = tunnels(level());
            BlockPos b = blockPosition();
            if (t == null || !(t.contient(b.getX(), b.getY(), b.getZ())
                    || t.contient(b.getX(), b.getY() + 1, b.getZ()))) return false;
            return planifier(t);
        }

        boolean planifier(TunnelsStrate2 t) {
            chemin.clear();
            i = 0;
            // Le lien le plus proche (par échantillonnage en t), puis une marche aléatoire
            // sur les liens à partir d'un de ses bouts.
            int lien = -1;
            double tk = 0;
            // A starting distance of 36 means only links that pass within 6 blocks of the body
            // centre can be chosen.
            double d = 36.0;
            Vec3 c = position().add(0, getBbHeight() * 0.5, 0);
            for (int k = 0; k < t.liens.size(); k++) {
                double[] a = t.point(k, 0), e = t.point(k, 1);
                // Liens trop éloignés ignorés.
                double ext = Math.max(Math.abs(a[0] - e[0]), Math.abs(a[2] - e[2])) * 0.75 + 30.0;
                if (Math.abs(a[0] - c.x) > ext && Math.abs(e[0] - c.x) > ext) continue;
                if (Math.abs(a[2] - c.z) > ext && Math.abs(e[2] - c.z) > ext) continue;
                // Each link is sampled at 33 points, at fractions 0, 1/32 and so on up to 1.
                for (int s = 0; s <= 32; s++) {
                    double[] q = t.point(k, s / 32.0);
                    double dd = Mth.square(q[0] - c.x) + Mth.square(q[1] - c.y) + Mth.square(q[2] - c.z);
                    if (dd < d) { d = dd; lien = k; tk = s / 32.0; }
                }
            }
            if (lien < 0) return false;
            int[] l = t.liens.get(lien);
            // A link whose second node is negative is treated as having no far end, so the walk
            // then always heads to node 0.
            boolean versFin = l[1] >= 0 && random.nextBoolean();
            ajouter(t, lien, tk, versFin ? 1 : 0);
            int noeud = versFin ? l[1] : l[0];
            int precedent = lien;
            // The random walk makes 3 to 6 hops after the first segment.
            int n = 3 + random.nextInt(4);
            for (int h = 0; h < n; h++) {
                List<Integer> sorties = new ArrayList<>();
                for (int k = 0; k < t.liens.size(); k++) {
                    int[] m = t.liens.get(k);
                    // A candidate link touches the current node, is not the link just walked, and
                    // has a far node.
                    if (k != precedent && (m[0] == noeud || m[1] == noeud) && m[1] >= 0) sorties.add(k);
                }
                if (sorties.isEmpty()) {
                    // Cul-de-sac : on rebrousse chemin sur le dernier lien. Sinon : fin de promenade.
                    if (precedent < 0 || t.liens.get(precedent)[1] < 0) break;
                    sorties.add(precedent);
                }
                int k = sorties.get(random.nextInt(sorties.size()));
                int[] m = t.liens.get(k);
                // Walks the link from 0 to 1 when it starts at the current node, and in reverse
                // otherwise, then moves to the opposite node.
                boolean sens = m[0] == noeud;
                ajouter(t, k, sens ? 0 : 1, sens ? 1 : 0);
                noeud = sens ? m[1] : m[0];
                precedent = k;
            }
            bloque = 0;
            meilleur = Double.MAX_VALUE;
            // A route with 2 waypoints or fewer is rejected.
            return chemin.size() > 2;
        }

        void ajouter(TunnelsStrate2 t, int k, double t0, double t1) {
            // Échantillonne le lien de t0 à t1, avec un pas d'environ 1,5 bloc.
            double[] a = t.point(k, 0), e = t.point(k, 1);
            // For example, a 10-block chord gives a length of 13, so a full link gets ceil(13 /
            // 1.5) = 9 waypoints; a short range still gets at least 2.
            double len = Math.sqrt(Mth.square(a[0] - e[0]) + Mth.square(a[1] - e[1]) + Mth.square(a[2] - e[2])) * 1.3;
            int n = Math.max(2, (int) Math.ceil(len * Math.abs(t1 - t0) / 1.5));
            // Sampling starts at s = 1, so the start point, already the end of the previous
            // segment, is not added twice.
            for (int s = 1; s <= n; s++) {
                double[] q = t.point(k, t0 + (t1 - t0) * s / n);
                // Lowered by half the height so that, when the animal stands on the waypoint, its
                // centre lies on the tunnel line, as measured in planifier.
                chemin.add(new Vec3(q[0], q[1] - getBbHeight() * 0.5, q[2]));
            }
        }

        @Override
        public boolean canContinueToUse() {
            return visiteur == null && i < chemin.size() && bloque < 60;
        }

        @Override
        public void start() {
            getNavigation().stop();
            // Gravity is off while patrolling so the animal can follow sloped or vertical links;
            // stop turns it back on.
            setNoGravity(true);
        }

        @Override
        public void stop() {
            setNoGravity(false);
            chemin.clear();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (i >= chemin.size()) return;
            Vec3 c = chemin.get(i);
            Vec3 d3 = c.subtract(position());
            double l = d3.length();
            // Within 0.9 blocks, the next waypoint is taken and the progress tracking is reset.
            if (l < 0.9) {
                i++;
                bloque = 0;
                meilleur = Double.MAX_VALUE;
                return;
            }
            // Sans progrès pendant 60 tics, le trajet est abandonné.
            if (l < meilleur - 0.05) { meilleur = l; bloque = 0; } else bloque++;
            Vec3 v = d3.scale(0.13 / l);
            Vec3 o = getDeltaMovement();
            // Blends 40% of the old velocity with 60% of a 0.13-per-tick velocity toward the
            // waypoint.
            setDeltaMovement(o.scale(0.4).add(v.scale(0.6)));
            parcouru += 0.13;
            // Converts radians to degrees and subtracts 90 to get the game's yaw.
            float yaw = (float) (Mth.atan2(d3.z, d3.x) * 57.2957763671875) - 90.0f;
            setYRot(Mth.rotLerp(0.3f, getYRot(), yaw));
            yBodyRot = getYRot();
            // It looks one step-vector past the waypoint, in the direction of travel.
            getLookControl().setLookAt(c.x + d3.x, c.y + getEyeHeight(), c.z + d3.z);
        }
    }

    class MangerFruit extends Goal {
        ItemEntity fruit;

        MangerFruit() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean canUse() {
            // Looks for fruit once every 20 ticks and takes the first item found, not the nearest
            // one.
            if (tickCount % 20 != 0) return false;
            List<ItemEntity> l = level().getEntitiesOfClass(ItemEntity.class,
                    getBoundingBox().inflate(8), i -> i.getItem().is(FloreStrate2.FRUITS));
            fruit = l.isEmpty() ? null : l.get(0);
            return fruit != null;
        }

        @Override
        public boolean canContinueToUse() {
            return fruit != null && fruit.isAlive();
        }

        @Override
        public void tick() {
            getNavigation().moveTo(fruit, 1.0);
            // Eats once within 2 blocks (4 squared): one item is removed from the stack, 4 health
            // is restored and the 40-tick eating animation starts.
            if (distanceToSqr(fruit) < 4.0) {
                fruit.getItem().shrink(1);
                if (fruit.getItem().isEmpty()) fruit.discard();
                heal(4.0f);
                entityData.set(MANGE, 40);
                playSound(SoundEvents.GENERIC_EAT, 1.0f, 0.8f);
                // Clearing the field ends the goal on the next canContinueToUse check.
                fruit = null;
            }
        }
    }

    /** Sans visiteur, va parfois brouter au bord d'une bouche proche. */
    class SortirManger extends Goal {
        Vec3 bord;
        int duree;

        SortirManger() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean canUse() {
            // Roughly a 1-in-600 chance per tick, and only without a visiteur.
            if (visiteur != null || random.nextInt(600) != 0) return false;
            TunnelsStrate2 t = tunnels(level());
            if (t == null) return false;
            int b = Happevoile.boucheProche(TerrainStrate2.actuel(), position(), 40.0);
            // A negative index means no mouth within 40 blocks.
            if (b < 0) return false;
            double[] q = t.bouches.get(b);
            Vec3 u = new Vec3(q[0], 0, q[2]).normalize();
            // The target is 1.5 blocks beyond the mouth, outward along the horizontal direction
            // from X=0, Z=0 to the mouth.
            bord = new Vec3(q[0], q[1], q[2]).add(u.scale(1.5));
            // Grazing lasts at most 400 ticks, counted from the start, travel included.
            duree = 400;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return duree > 0 && visiteur == null;
        }

        @Override
        public void tick() {
            duree--;
            // 2.25 is 1.5 squared; until it is that close, it keeps walking to the spot.
            if (distanceToSqr(bord) > 2.25) {
                getNavigation().moveTo(bord.x, bord.y, bord.z, 0.9);
                return;
            }
            // Once there, each tick has a 1-in-60 chance to play the eating animation and restore
            // 1 health.
            if (random.nextInt(60) == 0) {
                entityData.set(MANGE, 40);
                heal(1.0f);
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity e) { return false; }

    @Override
    public boolean isPushable() { return false; }  // ne se laisse pas pousser

    @Override
    public boolean canBeCollidedWith() { return isAlive(); }

    @Override
    public boolean removeWhenFarAway(double d) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (nid != null) tag.put("nid", NbtUtils.writeBlockPos(nid));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // With no saved nest, this yields null, and the next aiStep sets the nest to the current
        // block.
        nid = NbtUtils.readBlockPos(tag, "nid").orElse(null);
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.PANDA_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PANDA_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PANDA_DEATH; }

    @Override
    public float getVoicePitch() { return 1.3f; }
}

/*
 * Drives a chest-carrying balloon entity on the server, from placement to arrival. It is placed
 * anchored by poser or emporter, launched by lancer when a player sneak-uses it, then lifted a
 * little each tick. It stops through arriver after rising MONTEE_MAX blocks, nearing the build
 * limit, or staying blocked too long. While blocked it sometimes gets a gust aimed by
 * versLaSortie, and from Y 296 upward monter moves it to the upper level through a matching
 * Raccord. Mobs whose species is in odeurs leave it alone, while other predators are drawn in by
 * attaques and damage it through hurt until it bursts.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate.BandeMiroir;
import com.fentetia.hole.strate.Raccord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Ballon-colis : une nacelle-coffre qui s'élève seule, passe la
 * bande-miroir vers le monde du haut et s'arrête une fois arrivée.
 * Ancré au sol, un joueur le replie (ballon + charge).
 */
public class BallonColis extends Entity implements ItemSupplier {

    /** Élévation autonome max. */
    public static final int MONTEE_MAX = 384;
    /** Cadence des rafales : une chance toutes les 20 tiques. */
    public static final int VENT_TICS = 20;
    /**
     * Chance that a gust starts at each check made every VENT_TICS blocked tics; with 0.3, about
     * one check in three succeeds.
     */
    public static final float VENT_CHANCE = 0.3F;
    /** Bloqué plus de 3 min sans aucune rafale → il s'arrête sur place. */
    public static final int COINCE_MAX = 3600;
    /** Points de vie max. */
    public static final float PV_MAX = 12F;

    /**
     * Counts blocked tics. It is reset only on launch, on a level change, or when a tick rises
     * more than 0.1, so a tick rising between 0.05 and 0.1 neither adds to it nor resets it.
     */
    public int coince;
    /**
     * Remaining health, lowered by hurt; at zero or below the balloon bursts.
     */
    public float pv = PV_MAX;
    /** Horizontal wind vector added to the thrust while ventTics > 0. */
    public Vec3 vent = Vec3.ZERO;
    /** Number of remaining wind tics. */
    public int ventTics;
    /** Strength of a gust. */
    public static final double VENT_FORCE = 0.3;
    /** Durée des rafales. */
    public static final int VENT_DUREE = 40;
    /** Number of gusts triggered since departure. */
    public int bourrasques;

    /** Odeurs apprises : ids d'espèces. */
    public final Set<String> odeurs = new LinkedHashSet<>();
    /** Charge (nacelle-coffre). */
    public final List<ItemStack> charge = new ArrayList<>();
    /** Starting height (Y). */
    public double depart = Double.NaN;
    /**
     * Set when health runs out, just before the cargo is dropped and the entity discarded; it is
     * not saved.
     */
    public boolean creve;
    /**
     * Once true, tick stops all motion and only runs attaques; it is saved, so an arrived balloon
     * stays put after a reload.
     */
    public boolean arrive;
    /** Amarré au sol. */
    public boolean ancre;
    /**
     * True when emporter built the balloon from a chest block; folding it then also gives a chest
     * item back.
     */
    public boolean coffre;

    /**
     * Client-visible copies of ancre and the scent count; the plain fields hold the server state,
     * and synchro copies them here.
     */
    static final EntityDataAccessor<Boolean> ANCRE =
            SynchedEntityData.defineId(BallonColis.class, EntityDataSerializers.BOOLEAN);
    static final EntityDataAccessor<Integer> NB_ODEURS =
            SynchedEntityData.defineId(BallonColis.class, EntityDataSerializers.INT);

    public BallonColis(EntityType<? extends BallonColis> t, Level n) {
        super(t, n);
        // Keeps block collisions on, so move stops against a ceiling, which the blocked check in
        // tick relies on.
        this.noPhysics = false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        // Values clients see before the first synchro: unanchored, no scents.
        b.define(ANCRE, false);
        b.define(NB_ODEURS, 0);
    }

    /**
     * These return only what the last synchro pushed, not the server fields themselves.
     */
    public boolean amarreClient() { return entityData.get(ANCRE); }
    public int odeursClient() { return entityData.get(NB_ODEURS); }

    /**
     * Must run after every change to ancre or odeurs, or clients keep showing stale values.
     */
    void synchro() {
        entityData.set(ANCRE, this.ancre);
        entityData.set(NB_ODEURS, this.odeurs.size());
    }

    /** Au sol : pose la nacelle et jette l'ancre. */
    public void amarrer() {
        this.ancre = true;
        // Clears leftover velocity so the anchored branch of tick lowers it only by its own small
        // steps.
        setDeltaMovement(Vec3.ZERO);
        synchro();
    }

    /** Larguer les amarres : départ (autonome jusqu'à l'arrivée). */
    public void lancer() {
        // Does nothing unless anchored, so using it again during flight cannot reset depart.
        if (!this.ancre) {return;}
        this.ancre = false;
        // Launch height; MONTEE_MAX is measured from here.
        this.depart = getY();
        this.coince = 0;
        synchro();
        level().playSound(null, blockPosition(), SoundEvents.SHEEP_SHEAR,
                SoundSource.NEUTRAL, 1.0F, 0.8F);
        level().playSound(null, blockPosition(), SoundEvents.FIRECHARGE_USE,
                SoundSource.NEUTRAL, 0.5F, 1.4F);
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.2, getZ(),
                    8, 0.3, 0.05, 0.3, 0.02);
        }
    }

    // ---- odeurs & charge ----

    /** Frotte l'odeur d'une espèce. True si nouvelle. Serveur seul. */
    public boolean frotter(String esp) {
        // LinkedHashSet.add returns false for a duplicate, so a null or already known species
        // neither syncs nor plays a sound, and the method returns false.
        if (esp != null && this.odeurs.add(esp)) {
            synchro();
            level().playSound(null, blockPosition(), SoundEvents.WOOL_PLACE,
                    SoundSource.NEUTRAL, 0.8F, 0.7F);
            return true;
        }
        return false;
    }

    /**
     * Turns the balloon back into items, in this order: the balloon item carrying the scents,
     * every cargo stack, then a chest if it came from one. Each item goes into the player's
     * inventory; with no player or no room it drops just above the entity, which is then
     * discarded.
     */
    public void replier(Player j) {
        List<ItemStack> l = new ArrayList<>();
        l.add(Atelier.ballon(this.odeurs));
        l.addAll(this.charge);
        if (this.coffre) {l.add(new ItemStack(Items.CHEST));}
        // Cleared before the items are handed out, so only the list l still holds the stacks.
        this.charge.clear();

        // insert in player inventory.
        for (ItemStack c : l) {
            // drop if no more inventory room.
            if (j == null || !j.getInventory().add(c)) {
                Containers.dropItemStack(level(), getX(), getY() + 0.3, getZ(), c);
            }
        }

        level().playSound(null, blockPosition(), SoundEvents.WOOL_BREAK,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        discard();
    }

    /** True if the entity's species is among the learned scents. */
    public boolean allie(Entity e) {
        // Compares registry id strings, so a zombie matches only if the exact string
        // "minecraft:zombie" was stored by frotter.
        return this.odeurs.contains(
                BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
    }

    /**
     * A living mob counts as a predator if it is an Enemy or its attack damage attribute is above
     * zero; a mob without that attribute qualifies only as an Enemy.
     */
    static boolean predateur(Mob m) {
        AttributeInstance a = m.getAttribute(Attributes.ATTACK_DAMAGE);
        return m.isAlive() && (m instanceof Enemy
                || (a != null && a.getValue() > 0));
    }

    @Override
    public ItemStack getItem() {
        return new ItemStack(Atelier.BALLON.get());
    }

    // ---- Vol autonome ----

    @Override
    public void tick() {
        super.tick();
        // All flight logic runs on the server; clients only follow synced positions.
        if (level().isClientSide) {return;}

        // anchored: only falls until it rests on the ground
        if (this.ancre) {
            // While anchored, velocity is zeroed each tick and the entity sinks 0.08 per tick
            // while the space just below its box is clear, so it settles onto the ground.
            setDeltaMovement(Vec3.ZERO);
            // opti: skip further test when on ground.
            if (!onGround()
                    && level().noCollision(this, getBoundingBox().move(0, -0.05, 0))) {
                move(MoverType.SELF, new Vec3(0, -0.08, 0));
            }
            return;
        }

        // A balloon loaded without a saved start height, or just moved by monter, takes its
        // current Y as the new start.
        if (Double.isNaN(this.depart)) {this.depart = getY();}
        if (this.arrive) {
            setDeltaMovement(Vec3.ZERO);
            attaques();
            return;
        }

        Vec3 avant = position();
        // a thrust.
        Vec3 dv = new Vec3(0, 0.18, 0);
        // An active gust adds its horizontal vector to the 0.18 upward thrust for VENT_DUREE tics;
        // a gust along +X gives a requested move of (0.3, 0.18, 0).
        if (this.ventTics > 0) {
            this.ventTics--;
            dv = dv.add(this.vent);
        }
        // move applies collisions, so under a ceiling the actual rise can be close to zero.
        move(MoverType.SELF, dv);

        // After a level change, the rest of this tick is skipped.
        if (monter()) {return;} // changed dimension

        // Rising less than 0.05 of the requested 0.18 counts as blocked.
        boolean bloque = (getY() - avant.y < 0.05);
        // monté assez / déjà trop haut : arriver.
        if ((getY() - this.depart >= MONTEE_MAX)
                || getY() > level().getMaxBuildHeight() - 3) {
            arriver();
            return;
        }

        if (bloque) {
            this.coince++;
            // simulate a sparse wind.
            if (this.ventTics == 0 && this.coince % VENT_TICS == 0
                    && this.random.nextFloat() < VENT_CHANCE) {
                // A gust is tried only when none is active and coince is a multiple of 20, for
                // example on blocked tics 20, 40 and 60, each with a 30 percent chance; it is
                // skipped if no direction is found.
                Vec3 v = versLaSortie();
                if (v != null) {
                    // a small stream of wind thrust...
                    this.vent =  v.scale(VENT_FORCE);
                    this.ventTics = VENT_DUREE;
                    this.bourrasques++;
                }
            }
            // Bloqué trop longtemps sans rafale : il s'arrête sur place.
            if (this.coince > COINCE_MAX && this.bourrasques==0) {
                // The balloon gives up only after more than 3600 blocked tics with no gust fired
                // since launch or since entering this level; once any gust has fired, this stop no
                // longer applies.
                arriver();
                return;
            }
        } else if (getY() - avant.y > 0.1) {
            // rising again: reset the stuck counter.
            this.coince = 0;
        }
        attaques();
    }

    /** Attire les prédateurs proches non alliés, qui l'attaquent au contact (tous les 5 tics). */
    void attaques() {
        // Runs every fifth tick, but a hit lands only when tickCount is also a multiple of 20, so
        // each mob in reach hits at most once per 20 tics.
        if (this.tickCount % 5 != 0) {return;}
        // Scans the bounding box grown by 12 blocks in every direction, keeping only mobs that
        // pass predateur.
        for (Mob m : level().getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(12), BallonColis::predateur)) {
            if (allie(m)) {continue;}
            // Within 2.2 blocks the mob swings and deals its attack damage (at least 1, or 2
            // without the attribute); farther mobs are pathed toward the balloon at speed 1.3.
            if (m.distanceTo(this) < 2.2F) {
                if (this.tickCount % 20 == 0) {
                    m.swing(InteractionHand.MAIN_HAND);
                    AttributeInstance a = m.getAttribute(Attributes.ATTACK_DAMAGE);
                    hurt(m.damageSources().mobAttack(m),
                            a != null ? (float) Math.max(1.0, a.getValue()) : 2.0F);
                }
                // A hit can burst and discard the balloon, so the loop stops there.
                if (isRemoved()) {return;}
            } else {
                m.getNavigation().moveTo(getX(), getY(), getZ(), 1.3);
            }
        }
    }

    /** Direction vers la sortie de la bande-miroir, sinon vers une colonne libre proche. */
    Vec3 versLaSortie() {
        BlockPos p = blockPosition();
        // The exit is looked up once per level and cached; an empty array marks a failed lookup,
        // so it is not retried until monter clears the cache.
        if (this.sortie == null && level() instanceof ServerLevel sl) {
            // sortie of the level the balloon is in.
            this.sortie = BandeMiroir.sortieVersLeHaut(sl);
            // could not get it anywhere. set empty tab.
            if (this.sortie == null) {this.sortie = new double[0];}
        }
        // A two-element array is read as the exit's X and Z.
        if (this.sortie != null && this.sortie.length == 2) {
            Vec3 v = new Vec3(this.sortie[0] - getX(), 0, this.sortie[1] - getZ());
            // only steer toward the target when farther than 6 blocks.
            if (v.horizontalDistance() > 6) {
                // The result is the unit vector toward the exit plus up to 0.3 of random jitter on
                // each horizontal axis, normalized again.
                return v.normalize()
                        .add((this.random.nextDouble()-.5)*.6, 0,
                                (this.random.nextDouble()-.5)*.6)
                        .normalize();
            }
        }
        // Fallback: search square rings of radius 1 to 24 around the block for a column that is
        // clear for 24 blocks.
        for (int r = 1; r <= 24; r++) {
            Vec3 meilleur = null;
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                // Keeps only cells on the ring's edge; for r = 2 these are the 16 cells where
                // max(|dx|,|dz|) = 2.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {continue;}
                if (libre(p.offset(dx, 0, dz))) {
                    Vec3 v = new Vec3(dx, 0, dz).normalize();
                    // Each later free cell replaces the current pick on a coin flip, so the pick
                    // is random but favours cells scanned later.
                    if (meilleur == null || this.random.nextBoolean()) {meilleur = v;}
                }
            }
            // The nearest ring with any free column wins; the method returns null if no ring
            // within 24 has one.
            if (meilleur != null) {return meilleur;}
        }
        return null;
    }

    /** Haut du monde bas atteint : passe dans le monde du haut par le raccord
     *  (décalage dx/dz), compteurs de vol réinitialisés. */
    boolean monter() {
        // Only on the server and at Y 296 or above.
        if (!(level() instanceof ServerLevel sl) || getY() < 296.0) {
            return false;}
        IleAbysse ile = IleAbysse.actuelle();
        for (Raccord r : Raccord.tous()) {
            // Uses the first Raccord whose lower level is this one, and only when an IleAbysse is
            // current.
            if (ile != null && r.estBas(sl)) {
                ServerLevel haut = sl.getServer().getLevel(r.haut);
                if (haut == null) {
                    // If the upper level is missing, nothing moves this tick and the remaining
                    // links are not tried.
                    return false;}
                // The new position is shifted horizontally by the link's offsets and lowered by
                // 356; for example, Y 300 lands at Y -56 in the upper level.
                Vec3 p = new Vec3(getX() + r.dx(ile),
                        getY() - 356.0,
                        getZ() + r.dz(ile));
                // Resets the flight counters and the cached exit, so the next ticks take a new
                // start height and look up the new level's exit.
                this.depart = Double.NaN;
                this.coince = 0;
                this.bourrasques = 0;
                this.sortie = null;
                changeDimension(new DimensionTransition(haut, p, Vec3.ZERO,
                        getYRot(), getXRot(), DimensionTransition.DO_NOTHING));
                return true;
            }
        }
        return false;
    }

    /** 24 blocks above are all free. */
    boolean libre(BlockPos c) {
        // Checks block c and the 23 blocks above it; any block with a collision shape makes the
        // column fail.
        for (int k = 0; k < 24; k++) {
            if (!level().getBlockState(c.above(k))
                    .getCollisionShape(level(), c.above(k)).isEmpty()) {
                return false;}
        }
        return true;
    }

    void arriver() {
        // The sound plays only on the first arrival; later calls change nothing.
        if (!this.arrive) {
            this.arrive = true;
            level().playSound(null, blockPosition(), SoundEvents.WOOL_PLACE,
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
    }

    // ---- Interaction & vie ----
    @Override public boolean isPickable() { return true; }

    void lacher(List<ItemStack> l) {
        for (ItemStack s : l) {
            Containers.dropItemStack(level(), getX(), getY(), getZ(), s);
        }
    }

    @Override
    public boolean hurt(DamageSource d, float a) {
        if (level().isClientSide || isRemoved()) {return false;}
        // allies don't hurt it.
        if (d.getEntity() != null && !(d.getEntity() instanceof Player)) {
            // Non-player sources whose species is a learned scent deal no damage.
            if (allie(d.getEntity())) {return false;}
        }
        // Au sol : un joueur le replie d'un coup.
        if (this.ancre && d.getEntity() instanceof Player j) {
            // A player hitting an anchored balloon folds it in one blow instead of damaging it.
            replier(j);
            return true;
        }
        this.pv -= a;
        level().playSound(null, blockPosition(), SoundEvents.WOOL_HIT,
                SoundSource.NEUTRAL, 0.8F, 1.2F);
        // With 12 health, a 5-damage hit leaves 7; the third such hit brings it to -3 and bursts
        // it.
        if (this.pv > 0) {return true;}
        // PUNCTURED: drops cargo.
        this.creve = true;
        // Cargo drops at the entity's position before the entity is discarded.
        lacher(this.charge);
        this.charge.clear();
        level().playSound(null, blockPosition(), SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.NEUTRAL, 0.6F, 1.6F);
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.POOF, getX(), getY()+0.5, getZ(),
                    12, 0.3, 0.3, 0.3, 0.02);
        }
        discard();
        return true;
    }

    /**
     * A new scent item takes priority. Otherwise, on the server: an anchored balloon launches on
     * sneak-use or reports its scents and cargo; a flying one first gives up its cargo; an empty
     * one folds back into items.
     */
    public InteractionResult interact(Player j, InteractionHand h) {
        ItemStack o = j.getItemInHand(h);

        // item carrying a species scent: learn it.
        String esp = Atelier.espece(o);
        // On the client the check only picks the result; consuming the item and learning the scent
        // happen on the server.
        if (esp != null && !this.odeurs.contains(esp)) {
            if (!level().isClientSide && frotter(esp)) {
                o.consume(1, j);
                j.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.ballon.odeur",
                        Atelier.nomEspece(esp), this.odeurs.size()), true);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (level().isClientSide) {return InteractionResult.SUCCESS;}

        // anchored: sneak to launch, otherwise show status.
        if (this.ancre) {
            if (j.isSecondaryUseActive()) {
                lancer();
            } else {
                j.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.ballon.amarre",
                        this.odeurs.size(), this.charge.size()), true);
            }
            return InteractionResult.CONSUME;
        }
        // decharge si fret.
        if (!this.charge.isEmpty()) {
            // Unloading leaves the balloon in place; a second use then folds it.
            for (ItemStack c : this.charge) {
                if (!j.getInventory().add(c)) {j.drop(c, false);}
            }
            this.charge.clear();
            return InteractionResult.CONSUME;
        }

        // otherwise: fold back into a balloon item.
        ItemStack b = Atelier.ballon(this.odeurs);
        // Without room in the inventory, the balloon item is dropped by the player instead.
        if (!j.getInventory().add(b)) {j.drop(b, false);}
        if (this.coffre) {
            ItemStack ch = new ItemStack(Items.CHEST);
            if (!j.getInventory().add(ch)) {j.drop(ch, false);}
        }
        discard();
        return InteractionResult.CONSUME;
    }

    // ---- Sauvegarde ----

    @Override
    protected void readAdditionalSaveData(CompoundTag t) {
        this.odeurs.clear();
        // Lists are read with their element tag id, 8 for strings and 10 for compounds; a missing
        // or mismatched list reads as empty.
        ListTag od = t.getList("odeurs", 8);
        for (int i = 0; i < od.size(); i++) {this.odeurs.add(od.getString(i));}
        // depart and pv fall back to NaN and PV_MAX when absent, matching the values that
        // addAdditionalSaveData leaves out or a fresh entity holds.
        this.depart = t.contains("depart") ? t.getDouble("depart") : Double.NaN;
        this.coince = t.getInt("coince");
        this.arrive = t.getBoolean("arrive");
        this.pv = t.contains("pv") ? t.getFloat("pv") : PV_MAX;
        this.ancre = t.getBoolean("ancre");
        this.coffre = t.getBoolean("coffre");
        this.charge.clear();
        ListTag l = t.getList("charge", 10);
        for (int i = 0; i < l.size(); i++) {
            // Stacks that fail to parse are skipped.
            ItemStack.parse(registryAccess(), l.getCompound(i)).ifPresent(this.charge::add);
        }
        // Pushes the loaded anchor state and scent count to clients.
        synchro();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag t) {
        ListTag od = new ListTag();
        for (String o : this.odeurs) {od.add(StringTag.valueOf(o));}
        t.put("odeurs", od);
        // depart is written only once known; gust state, bourrasques and the cached exit are not
        // written, so after a reload they start from their defaults.
        if (!Double.isNaN(this.depart)) {t.putDouble("depart", this.depart);}
        ListTag l = new ListTag();
        for (ItemStack s : this.charge) {
            // Empty stacks are not saved.
            if (!s.isEmpty()) {l.add(s.save(registryAccess()));}
        }
        t.put("charge", l);
        t.putInt("coince", this.coince);
        t.putBoolean("arrive", this.arrive);
        t.putFloat("pv", this.pv);
        t.putBoolean("ancre", this.ancre);
        t.putBoolean("coffre", this.coffre);
    }

    /** Pose au sol, ancré. */
    public static BallonColis poser(Level n, Vec3 p, Collection<String> odeurs) {
        // Returns null when the type cannot create an entity for this level, so callers must
        // check.
        BallonColis b = Atelier.BALLON_COLIS.get().create(n);
        if (b == null) {return null;}
        b.moveTo(p.x, p.y, p.z, 0f, 0f);
        b.odeurs.addAll(odeurs);
        // Anchored before being added, so its first tick already takes the anchored branch.
        b.amarrer();
        n.addFreshEntity(b);
        n.playSound(null, b.blockPosition(), SoundEvents.WOOL_PLACE,
                SoundSource.NEUTRAL, 1.0F, 0.9F);
        return b;
    }

    /** Empties a chest into a new anchored balloon and removes the chest. */
    public static BallonColis emporter(Level n, BlockPos p, Collection<String> odeurs) {
        // Only a chest block entity qualifies; for any other block, nothing changes and null is
        // returned.
        if (!(n.getBlockEntity(p) instanceof ChestBlockEntity c)) {return null;}
        BallonColis b = Atelier.BALLON_COLIS.get().create(n);
        if (b == null) {return null;}
        for (int i = 0; i < c.getContainerSize(); i++) {
            // Every non-empty slot is moved into charge before the block is replaced with air.
            ItemStack s = c.removeItemNoUpdate(i);
            if (!s.isEmpty()) {b.charge.add(s);}
        }
        n.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
        // Centred on the block horizontally, at the block's base Y.
        b.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0f, 0f);
        b.odeurs.addAll(odeurs);
        b.coffre = true;
        b.amarrer();
        n.addFreshEntity(b);
        return b;
    }

    static NonNullList<ItemStack> vide() {
        return NonNullList.create();
    }

    /**
     * Cached exit point, X then Z, filled by versLaSortie; null means not yet looked up.
     */
    public double[] sortie;
}

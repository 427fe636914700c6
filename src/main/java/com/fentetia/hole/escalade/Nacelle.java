package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.succes.Succes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Nacelle ou sac : entité qui prend l'apparence de son {@link ObjetNacelle}, porte un contenu
 *  de coffre et transporte ses passagers, libre, à la corde ou au treuil. */
public class Nacelle extends Entity {

    /**
     * Synced to clients so the entity can take on the look of the item on both sides.
     */
    static final EntityDataAccessor<ItemStack> OBJET =
            SynchedEntityData.defineId(Nacelle.class, EntityDataSerializers.ITEM_STACK);

    /** Contenu logique coffre (enregistré). */
    public SimpleContainer contenu = new SimpleContainer(72);
    /** Compteur d'usure : une tape tous les 20 tours en sac. */
    int frotte;
    /** Y du tick précédent, pour ne compter que la montée. NaN au premier tour. */
    double yAvant = Double.NaN;

    /** Compteurs de diagnostic. */
    public static int usures;
    public static int dissous;
    public static int decroches;
    public static int descentes;
    public static int brules;

    public Nacelle(EntityType<? extends Nacelle> type, Level level) {
        super(type, level);
    }

    /** Crée une nacelle à partir de son objet et de son contenu. */
    public static Nacelle creer(Level level, ItemStack objet) {
        Nacelle c = new Nacelle(Levage.NACELLE.get(), level);
        c.regler(objet);
        return c;
    }

    /** Installe un objet de nacelle : l'apparence est l'objet SANS son attribut CONTAINER, dont
     *  le contenu devient le contenu LOGIQUE du coffre. */
    public void regler(ItemStack objet) {
        // Works on a one-item copy, so the caller's stack is never changed and the entity holds
        // exactly one item.
        ItemStack o = objet.copyWithCount(1);
        ItemContainerContents cc =
                o.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // The CONTAINER component is taken off the look so the contents live only in contenu;
        // rendre() puts it back.
        o.remove(DataComponents.CONTAINER);
        entityData.set(OBJET, o);
        // Objet d'abord, contenu ensuite : la taille dépend de cases().
        contenu = nouveauContenu(cases());
        // The old container is replaced as a whole, so earlier contents are not merged in.
        NonNullList<ItemStack> l = NonNullList.withSize(cases(), ItemStack.EMPTY);
        cc.copyInto(l);
        for (int i = 0; i < l.size(); i++) contenu.setItem(i, l.get(i));
    }

    /**
     * The menu stays valid only while the entity is alive and the player is within 8 blocks (64 =
     * 8²).
     */
    SimpleContainer nouveauContenu(int k) {
        return new SimpleContainer(k) {
            @Override
            public boolean stillValid(Player p) {
                return isAlive() && p.distanceToSqr(Nacelle.this) < 64;
            }
        };
    }

    public ItemStack objet() {
        return entityData.get(OBJET);
    }

    /** Définition de cet objet (null si l'entité porte un ItemStack inattendu). */
    @Nullable
    ObjetNacelle type() {
        return objet().getItem() instanceof ObjetNacelle o ? o : null;
    }

    public boolean sac() {
        ObjetNacelle o = type();
        return o != null && o.sac;
    }

    public int rang() {
        ObjetNacelle o = type();
        return o == null ? 0 : o.rang;
    }

    /**
     * With no ObjetNacelle behind it, the container falls back to 27 slots, which is three chest
     * rows.
     */
    public int cases() {
        ObjetNacelle o = type();
        return o == null ? 27 : o.cases();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(OBJET, ItemStack.EMPTY);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The object is read first because cases() depends on it. An empty saved object keeps the
        // synced default, so the size falls back to 27.
        ItemStack o = ItemStack.parseOptional(registryAccess(), tag.getCompound("objet"));
        if (!o.isEmpty()) entityData.set(OBJET, o);
        contenu = nouveauContenu(cases());
        NonNullList<ItemStack> l = NonNullList.withSize(cases(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, l, registryAccess());
        for (int i = 0; i < l.size(); i++) contenu.setItem(i, l.get(i));
        // A missing "lien" reads as 0, which is LIEN_LIBRE.
        lien = tag.getInt("lien");
        treuil = NbtUtils.readBlockPos(tag, "treuil").orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // saveOptional also writes an empty stack, which parseOptional reads back as empty.
        tag.put("objet", objet().saveOptional(registryAccess()));
        NonNullList<ItemStack> l = NonNullList.withSize(contenu.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < l.size(); i++) l.set(i, contenu.getItem(i));
        ContainerHelper.saveAllItems(tag, l, registryAccess());
        tag.putInt("lien", lien);
        if (treuil != null) tag.put("treuil", NbtUtils.writeBlockPos(treuil));
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean fireImmune() {
        // Seul le sac de rang 2 ou plus résiste au feu.
        return sac() && rang() >= 2;
    }

    /** Places par catégorie (joueurs, animaux) : aucune pour un sac, deux à partir du rang 2,
     *  une sinon. */
    int maxJoueurs() {
        return sac() ? 0 : (rang() >= 2 ? 2 : 1);
    }

    boolean vide() {
        return contenu.isEmpty();
    }

    @Override
    protected boolean canAddPassenger(Entity passager) {
        // This check keeps a rule: passengers board only an empty nacelle, and the chest opens
        // only when it has no passengers (see interact). Loaded items and riders therefore never
        // share one nacelle.
        if (sac() || !vide()) return false;   // un sac refuse tout ; une nacelle pleine aussi
        int j = 0, a = 0;
        for (Entity e : getPassengers()) if (e instanceof Player) j++; else a++;
        // Entities that are neither players nor Animals are always refused.
        if (passager instanceof Player) return j < maxJoueurs();
        // Les animaux ont autant de places que les joueurs.
        return passager instanceof Animal && a < maxJoueurs();
    }

    /** Indique si l'entité peut monter à bord. */
    public boolean accepte(Entity e) {
        return canAddPassenger(e);
    }

    @Override
    protected void positionRider(Entity passager, Entity.MoveFunction fn) {
        // Passagers côte à côte, les deux suivants un peu en arrière.
        int i = getPassengers().indexOf(passager);
        // With more than one passenger, even indexes sit at -0.22 and odd ones at +0.22. Example:
        // index 2 sits at dx -0.22 and dz 0.2.
        double dx = getPassengers().size() > 1 ? (i % 2 == 0 ? -0.22 : 0.22) : 0.0;
        double dz = i >= 2 ? 0.2 : 0.0;
        fn.accept(passager, getX() + dx, getY() + 0.2, getZ() + dz);
    }

    @Override
    public InteractionResult interact(Player joueur, InteractionHand main) {
        ItemStack s = joueur.getItemInHand(main);
        // Everything below runs on the server only.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        // Sneaking with an empty hand picks the nacelle up, contents included. This is refused
        // while anyone is aboard.
        if (joueur.isSecondaryUseActive() && s.isEmpty()) {
            if (!getPassengers().isEmpty()) return InteractionResult.FAIL;
            // The item is built before discard() so the contents leave inside it. If the inventory
            // is full, it drops at the player's feet.
            ItemStack o = rendre();
            if (!joueur.getInventory().add(o)) joueur.drop(o, false);
            level().playSound(null, blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                    SoundSource.PLAYERS, 0.8f, 1.0f);
            discard();
            return InteractionResult.CONSUME;
        }
        if (!sac() && s.is(Items.LEAD)) {
            // Only the first leashed Animal within 7 blocks that fits is boarded on each click.
            for (Mob m : level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(7))) {
                if (m.getLeashHolder() == joueur && m instanceof Animal && canAddPassenger(m)) {
                    m.dropLeash(true, false);
                    m.startRiding(this, true);
                    return InteractionResult.CONSUME;
                }
            }
        }
        // Embarquer, en rappelant les commandes si la nacelle est amarrée.
        if (!sac() && vide() && canAddPassenger(joueur)) {
            joueur.startRiding(this);
            if (lien != LIEN_LIBRE) joueur.displayClientMessage(Component.translatable(
                    lien == LIEN_TREUIL ? "message.fentetia_hole.nacelle.commandes_treuil"
                            : "message.fentetia_hole.nacelle.commandes_corde"), true);
            return InteractionResult.CONSUME;
        }
        // The chest opens only with no passengers, so nothing is loaded while someone rides.
        if (getPassengers().isEmpty()) {
            joueur.openMenu(new SimpleMenuProvider(this::menu, objet().getHoverName()));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    AbstractContainerMenu menu(int id, Inventory inv, Player p) {
        // 72 slots use the custom 8-row menu (8 × 9), 54 or more use six rows, and anything else
        // uses three rows.
        int k = contenu.getContainerSize();
        if (k >= 72)
            return new ChestMenu(Levage.MENU_72.get(), id, inv, contenu, 8);
        return k >= 54 ? ChestMenu.sixRows(id, inv, contenu) : ChestMenu.threeRows(id, inv, contenu);
    }

    /** Reconstitue l'objet avec le contenu logique dans son attribut CONTAINER. */
    public ItemStack rendre() {
        ItemStack o = objet().copy();
        NonNullList<ItemStack> l = NonNullList.withSize(contenu.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < l.size(); i++) l.set(i, contenu.getItem(i));
        o.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(l));
        return o;
    }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        if (level().isClientSide || isInvulnerableTo(src) || isRemoved()) return false;
        // Un passager ne peut pas frapper sa propre nacelle.
        if (src.getEntity() != null && hasPassenger(src.getEntity())) return false;
        // Damage never destroys the entity. At most it unhooks a tethered nacelle below rank 2.
        // !(amount > 0) also rejects NaN.
        if (sac() || rang() >= 2 || lien == LIEN_LIBRE || !(amount > 0)) return false;
        // Une nacelle amarrée de rang inférieur à 2 se décroche sous un coup.
        decroches++;
        lacher();
        for (Entity e : getPassengers()) {
            if (e instanceof Player p) p.displayClientMessage(
                    Component.translatable("message.fentetia_hole.panier.decroche"), true);
        }
        level().playSound(null, blockPosition(), SoundEvents.LEASH_KNOT_BREAK, SoundSource.NEUTRAL, 1.0f, 0.8f);
        return true;
    }

    /** --- Amarre --- (enregistrée avec l'entité) */
    public int lien;
    /** Poulie amont (LIEN_CORDE) ou treuil (LIEN_TREUIL). */
    @Nullable
    public BlockPos treuil;

    public static final int LIEN_LIBRE = 0;
    public static final int LIEN_CORDE = 1;
    public static final int LIEN_TREUIL = 2;

    /** Libère la nacelle de son amarre : elle tombe librement. */
    public void lacher() {
        lien = LIEN_LIBRE;
        treuil = null;
    }

    /** Corde d'amarre ancrée au bloc {@code colonne} à la hauteur du point d'accroche : la nacelle
     *  pend {@code getBbHeight()} plus bas. Téléportation, sans delta-mouvement conservé. */
    public void accrocherCorde(BlockPos colonne, double y) {
        lien = LIEN_CORDE;
        // Centred on the block. Example: y = 70.0 with a box 0.9 high puts the feet at 69.1.
        setPos(colonne.getX() + 0.5, y - getBbHeight(), colonne.getZ() + 0.5);
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }

    /** Hisse la nacelle de {@code dy} sous la poulie, sauf si elle est au treuil. */
    public void hisser(double dy, BlockPos poulie) {
        // A winch tether is never replaced by a rope.
        if (lien == LIEN_TREUIL) return;
        lien = LIEN_CORDE;
        setPos(poulie.getX() + 0.5, getY() + dy, poulie.getZ() + 0.5);
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Keeps the teleport-style hoisting from building up fall distance.
        resetFallDistance();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // On the first tick the current Y is used, so no fake climb is counted.
        double y0 = Double.isNaN(yAvant) ? getY() : yAvant;
        if (lien == LIEN_TREUIL) {
            TreuilBE be = treuil == null ? null : TreuilBE.de(level(), treuil);
            // The winch must still exist and hook exactly this entity. Otherwise the nacelle is
            // released.
            if (be != null && be.crochet != null && be.crochet.equals(getUUID())) {
                // Le passager actionne le treuil en avançant ou en reculant.
                if (!sac()) {
                    for (Entity e : getPassengers()) {
                        // Forward input turns the crank at -1 and backward at +1. Each player
                        // aboard cranks every tick.
                        if (e instanceof Player p && p.zza != 0)
                            be.manivelle(p.zza > 0 ? -1 : 1, false);
                    }
                }
            } else {
                lacher();   // treuil disparu ou accroché à autre chose
            }
        } else if (lien == LIEN_CORDE) {
            // The block just above the top of the box. The check then looks at it and the one
            // above it.
            BlockPos haut = BlockPos.containing(getX(), getY() + getBbHeight() + 0.05, getZ());
            if (!porteCorde(level(), haut) && !porteCorde(level(), haut.above())) {
                lacher();   // plus de corde au-dessus
            } else {
                descendre();   // commandes de déplacement sur la corde
            }
        }
        // A nacelle released earlier in this tick starts falling right away. Tethered nacelles
        // never call move().
        if (lien == LIEN_LIBRE) {
            // Chute libre avec frottement ; au sol, le glissement horizontal est amorti.
            Vec3 v = getDeltaMovement().add(0.0, -0.04, 0.0);
            move(MoverType.SELF, v);
            v = getDeltaMovement().scale(0.98);
            if (onGround()) v = new Vec3(v.x * 0.5, 0.0, v.z * 0.5);
            setDeltaMovement(v);
        }
        for (Entity e : getPassengers()) {
            e.resetFallDistance();
            if (e instanceof Mob m) m.getNavigation().stop();   // pas de pathfinding à bord
        }
        // Seule une vraie montée compte pour l'usure.
        boolean monte = getY() - y0 > 0.01;
        yAvant = getY();
        // Usure en sac contre les parois pendant l'ascension : une tape tous les 20 tours.
        if (sac() && monte && aLaParoi()) {
            // frotte counts only qualifying ticks and keeps its count between climbs.
            if (++frotte >= 20) {
                frotte = 0;
                // Only rank-0 bags take damage; higher ranks count without wear.
                if (rang() < 1) user(1);
            }
        }
        // Acide : un objet dissous à chaque fois et usure de l'objet. Le sac de rang 3 résiste.
        ServerLevel n = (ServerLevel) level();
        // Once a second in acid, the first non-empty slot loses its whole stack, then the item
        // takes 4 wear. A rank-3 bag is spared.
        if (tickCount % 20 == 0 && Acide.acide(n.getFluidState(blockPosition()))
                && (!sac() || rang() < 3)) {
            for (int i = 0; i < contenu.getContainerSize(); i++) {
                if (!contenu.getItem(i).isEmpty()) {
                    contenu.setItem(i, ItemStack.EMPTY);
                    dissous++;
                    break;
                }
            }
            n.playSound(null, blockPosition(), SoundEvents.LAVA_EXTINGUISH, SoundSource.NEUTRAL, 0.5f, 1.6f);
            user(4);
        }
        // Lave : contenu détruit, passagers éjectés, nacelle retirée.
        if (isInLava() && !fireImmune()) {
            brules++;
            contenu.clearContent();
            n.playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.8f, 1.0f);
            ejecter();
            discard();
        }
    }

    /** Commandes de déplacement sur la corde : le joueur à bord avance pour faire descendre la
     *  nacelle pas à pas, tant que la corde la porte et que l'espace dessous est libre ou encordé. */
    void descendre() {
        if (sac()) return;
        Player p = null;
        // The last player in the passenger list is the one who steers.
        for (Entity e : getPassengers()) if (e instanceof Player j) p = j;
        // Only forward input does anything. There is no climbing here.
        if (p == null || p.zza <= 0) return;
        double v = 0.10; // blocs par tick
        // 0.10 per tick is 2 blocks a second. After the step, the top must still hang on rope, and
        // the block under the feet must be free or rope.
        BlockPos haut = BlockPos.containing(getX(), getY() + getBbHeight() - v, getZ());
        BlockPos sous = BlockPos.containing(getX(), getY() - v, getZ());
        if (porteCorde(level(), haut) && (Ancrage.libre(level(), sous)
                || level().getBlockState(sous).is(Cordes.CORDE.get()))) {
            setPos(getX(), getY() - v, getZ());
            descentes++;
            // Tried at most once every 20 ticks while descending.
            if (p instanceof ServerPlayer sp && tickCount % 20 == 0)
                Succes.declencher(sp, "panier_descente");
        }
    }

    /** Bloc qui porte une corde : corde, ancrage ou poulie. */
    static boolean porteCorde(Level n, BlockPos p) {
        BlockState b = n.getBlockState(p);
        return b.is(Cordes.CORDE.get()) || Ancrage.porte(b)
                || b.getBlock() instanceof BlocPoulie;
    }

    boolean aLaParoi() {
        // Grown 0.15 sideways and shrunk 0.1 vertically, so only side walls count, not floor or
        // ceiling.
        AABB b = getBoundingBox().inflate(0.15, -0.1, 0.15);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(b.minX, b.minY, b.minZ),
                BlockPos.containing(b.maxX, b.maxY, b.maxZ))) {
            if (!level().getBlockState(p).getCollisionShape(level(), p).isEmpty()) return true;
        }
        return false;
    }

    void user(int k) {
        ItemStack o = objet();
        // Items that cannot be damaged never wear.
        if (!o.isDamageableItem()) return;
        usures += k;
        // A fresh stack is set so the change registers as different and reaches clients. Example:
        // max 100 at damage 97, user(4) reaches 101 and breaks it.
        ItemStack c = o.copy();
        c.setDamageValue(c.getDamageValue() + k);
        if (c.getDamageValue() >= c.getMaxDamage()) {
            level().playSound(null, blockPosition(), SoundEvents.ITEM_BREAK, SoundSource.NEUTRAL, 1.0f, 0.8f);
            ejecter();
            discard();
            return;
        }
        entityData.set(OBJET, c);
    }

    void ejecter() {
        for (int i = 0; i < contenu.getContainerSize(); i++) {
            // Empties each slot as it drops it, so nothing is dropped twice.
            ItemStack s = contenu.removeItemNoUpdate(i);
            if (!s.isEmpty()) spawnAtLocation(s);
        }
        ejectPassengers();
    }
}

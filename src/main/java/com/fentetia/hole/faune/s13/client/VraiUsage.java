/*
 * Runs a scripted climbing test and a fauna animation shoot by posing numbered steps. e() queues a
 * server step and counts it in seq; each finished step raises fait. sync() waits, through
 * CaptureS13.barriere, until those steps are done, the CLIENT queue has been drained by tic, and
 * the client player has reached the spot viser stored in place. Input is produced as real client
 * presses (clic, tenir, clicInv), so the server receives it through the client's own input path.
 * verif counts passes and failures and logs the action-bar text, memo carries values from one step
 * to a later one, and arena positions are offsets from origin.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.escalade.Baudriers;
import com.fentetia.hole.escalade.BlocEchelleBambou;
import com.fentetia.hole.escalade.BlocPoulie;
import com.fentetia.hole.escalade.BlocPrise;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.escalade.Nacelle;
import com.fentetia.hole.escalade.PlombLest;
import com.fentetia.hole.escalade.RecetteAccessoire;
import com.fentetia.hole.escalade.TreuilBE;
import com.fentetia.hole.faune.plaine.FaunePlaine;
import com.fentetia.hole.faune.plaine.Sylvemousse;
import com.fentetia.hole.faune.s13.Eclairvol;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.strate13.FoudreS13;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Essais de l'escalade par de vraies touches du client (clics, touches
 * tenues, clics d'inventaire), verifies cote serveur ; et captures des
 * animations de la faune dans un studio a la surface.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class VraiUsage {

    private VraiUsage() {}

    /**
     * Anchor of the climbing arena: at, vec, fill, nettoyer, arene and the counting boxes all work
     * in offsets from this point, so every arena position moves with it.
     */
    static final BlockPos origin = new BlockPos(2000, 200, 2000);
    /**
     * Pass and failure counts gathered by verif over the whole series and printed in the closing
     * tally; nothing in this class resets them.
     */
    static int ok, ko;
    /**
     * Names of failed checks, in the order they failed, printed with the closing tally.
     */
    static final List<String> ECHECS = new java.util.ArrayList<>();
    /** Touches maintenues pour un nombre de tics, relachees seules. */
    static final Map<KeyMapping, Integer> TENUES = new HashMap<>();
    /** Valeurs passees d'une etape a l'autre. */
    static final Map<String, Object> memo = new HashMap<>();

    /** Actions a faire sur le thread client, au prochain tic. */
    static final java.util.concurrent.ConcurrentLinkedQueue<Runnable> CLIENT = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** Numero de la derniere etape serveur executee. */
    static volatile int fait;

    /** Numero de la derniere etape posee. */
    static int seq;
    /** Place attendue du joueur cote client : x, y, z, lacet, tangage. */
    static volatile double[] place;

    /**
     * Runs once per client tick. It first runs every queued client action, then calls the tic of
     * both pilots, then refreshes the held keys. The queue is drained first so that a key
     * registered by tenir during this tick is already counted down in the same pass.
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Pre e) {
        // While the capture is inactive nothing runs, not even the queue: actions and held keys
        // stay pending until it is active again.
        if (!CaptureS13.ACTIF) return;
        // The queue is polled until empty, so an action added while draining, from this or another
        // thread, also runs in this pass.
        Runnable r;
        while ((r = CLIENT.poll()) != null) r.run();
        PiloteRacines.tic();
        PiloteMaree.tic();
        // An explicit iterator lets finished keys be removed while the map is being walked.
        Iterator<Map.Entry<KeyMapping, Integer>> it = TENUES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<KeyMapping, Integer> en = it.next();
            // Setting the key down on every tick keeps it pressed for its whole count, whatever
            // state the previous tick left it in.
            en.getKey().setDown(true);
            // Worked count: tenir with 3 stores 3; this same tick leaves 2, the next leaves 1, and
            // the third reaches 0, releases the key and drops the entry. The key is therefore down
            // for three ticks, counting the tick it was pressed on.
            int t = en.getValue() - 1;
            if (t <= 0) { en.getKey().setDown(false); it.remove(); } else en.setValue(t);
        }
    }

    /** Vrai si le client a rejoint la place posee par {@link #viser} (ou s'il n'y en a pas). */
    static boolean enPlace() {
        // The volatile field is read once into a local, so the null check and every comparison use
        // the same array even if a server step replaces it meanwhile.
        double[] c = place;
        if (c == null) return true;
        LocalPlayer p = Minecraft.getInstance().player;
        // With no client player yet the place cannot be reached, so the wait continues.
        if (p == null) return false;
        // Tolerances: less than 0.1 block horizontally (squared under 0.01), within 1.5 in height,
        // and within 1 degree in yaw and pitch. wrapDegrees folds the yaw gap into -180..180. For
        // example, 179.5 against -179.8 differs by 359.3, which wraps to -0.7 and passes.
        double dx = p.getX() - c[0], dz = p.getZ() - c[2];
        boolean ok = dx * dx + dz * dz < 0.01 && Math.abs(p.getY() - c[1]) < 1.5
                && Math.abs(Mth.wrapDegrees(p.getYRot() - (float) c[3])) < 1f
                && Math.abs(p.getXRot() - (float) c[4]) < 1f;
        // Once the place is reached it is cleared, so later calls return true at once even if the
        // player then moves, for example while a held key walks them off.
        if (ok) place = null;
        return ok;
    }

    /** Attend que les etapes posees soient faites, les actions client videes et le joueur en place. */
    static void sync() {
        // seq is read when the wait is posed, so the wait covers exactly the steps posed before it
        // and none posed later.
        int k = seq;
        // All three must hold together: step k or a later step has finished, no client action is
        // pending, and the player is at the last place set by viser or vue.
        CaptureS13.barriere(() -> fait >= k && CLIENT.isEmpty() && enPlace());
    }

    /**
     * A pass adds to ok; a failure adds to ko and appends the name to ECHECS. In both cases a
     * journal line gives the verdict, the detail and the current action-bar text, so a message
     * shown by the tested action sits next to its verdict.
     */
    static void verif(String nom, boolean c, String detail) {
        if (c) ok++; else { ko++; ECHECS.add(nom); }
        CaptureS13.journal("[vrai] " + (c ? "OK " : "ECHEC ") + nom + " : " + detail + " | barre=\"" + barre() + "\"");
    }

    /**
     * Reads the action-bar text from the private overlayMessageString field of Gui through
     * reflection. A null value gives an empty string. Any reflective or runtime failure, such as
     * no field under that name, gives "?", so verif still writes its line.
     */
    static String barre() {
        try {
            java.lang.reflect.Field f = Gui.class.getDeclaredField("overlayMessageString");
            f.setAccessible(true);
            Object c = f.get(Minecraft.getInstance().gui);
            return c == null ? "" : ((Component) c).getString();
        } catch (ReflectiveOperationException | RuntimeException e) { return "?"; }
    }

    /** Efface le message de la barre, sur le thread de rendu. */
    static void effacerBarre() {
        Minecraft mc = Minecraft.getInstance();
        // execute posts the change to the client's main thread; a blank component replaces
        // whatever message was showing.
        mc.execute(() -> mc.gui.setOverlayMessage(Component.empty(), false));
    }

    static ServerPlayer J(net.minecraft.server.MinecraftServer s) { return CaptureS13.joueur(s); }
    /**
     * Builds a one-item stack of a mod item from its registry path, resolved through HoleMod.id,
     * for example "hole_piton".
     */
    static ItemStack stack(String id) { return new ItemStack(BuiltInRegistries.ITEM.get(HoleMod.id(id))); }
    /**
     * Level used by every block and entity helper below. surface sets it to the overworld, so
     * surface must run before any of them.
     */
    static ServerLevel N;

    /** Vide l'inventaire et met l'objet dans la main, barre 0 choisie. */
    static void enMain(ServerPlayer j, ItemStack st) {
        // Only the main inventory list is cleared; armour and the off hand keep their items. The
        // tests rely on this when they set those slots themselves, such as the torch in the off
        // hand or the leggings carrying a mounted baudrier.
        j.getInventory().items.clear();
        j.getInventory().setItem(0, st);
        j.getInventory().selected = 0;
        // Changing selected on the server does not reach the client by itself. This packet makes
        // the client hold slot 0 as well, so its next use click acts on this item.
        j.connection.send(new ClientboundSetCarriedItemPacket(0));
        // Sends the changed slots to the client's inventory menu.
        j.inventoryMenu.broadcastChanges();
    }

    /**
     * Sets one slot and syncs it without clearing anything else; used to lay items in chosen
     * hotbar slots before inventory clicks.
     */
    static void slot(ServerPlayer j, int k, ItemStack st) {
        j.getInventory().setItem(k, st);
        j.inventoryMenu.broadcastChanges();
    }

    /** Choisit une autre case de la barre, et le dit au client. */
    static void choisir(ServerPlayer j, int k) {
        // Same pairing as in enMain: the server's selected index plus a packet so the client
        // agrees.
        j.getInventory().selected = k;
        j.connection.send(new ClientboundSetCarriedItemPacket(k));
    }

    /** Pose le joueur aux pieds donnes, l'oeil a la hauteur dite, le regard sur la cible. */
    static void viser(ServerPlayer j, Vec3 pied, Vec3 cible, double oeil) {
        // The look is computed from the eye rather than the feet. oeil is 1.62 for a standing
        // player; callers pass 1.27 where a held sneak follows.
        Vec3 e = pied.add(0, oeil, 0);
        Vec3 d = cible.subtract(e);
        // atan2(dz, dx) in degrees minus 90 gives Minecraft yaw, where 0 faces +Z. A target 5
        // blocks toward -Z gives atan2(-5, 0) = -90, so yaw -180, facing north. A target toward +X
        // gives 0 - 90 = -90, facing east.
        float lacet = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90f;
        // Pitch is the negated elevation because positive pitch looks down. At the arena start the
        // eye is 1.62 above a floor target 5 away: atan2(-1.62, 5) is about -18 degrees, so pitch
        // is about 18.
        float tangage = (float) -(Mth.atan2(d.y, d.horizontalDistance()) * Mth.RAD_TO_DEG);
        // The teleport happens on the server; the client catches up afterwards, which is why the
        // target is also stored for enPlace.
        j.teleportTo(N, pied.x, pied.y, pied.z, lacet, tangage);
        j.setYHeadRot(lacet);
        // ni elan ni chute gardes d'avant
        j.setDeltaMovement(Vec3.ZERO);
        // Dropping velocity and fall distance means a teleport made during a fall does not carry
        // the fall's speed or damage into the next test.
        j.resetFallDistance();
        // Stored so the next sync waits until the client stands here with this look. enPlace
        // compares yaw and pitch after casting them back to float.
        place = new double[] {pied.x, pied.y, pied.z, lacet, tangage};
    }

    /** Oeil a la hauteur d'un joueur debout. */
    static void viser(ServerPlayer j, Vec3 pied, Vec3 cible) { viser(j, pied, cible, 1.62); }

    /** Ce que vise le client, pour le journal. */
    static String vise(net.minecraft.world.phys.HitResult h) {
        // A miss is also reported as a BlockHitResult, so a block only counts when the type is not
        // MISS. The log gives position, face and block path, read from the client level.
        if (h instanceof net.minecraft.world.phys.BlockHitResult b && b.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
            return "bloc " + b.getBlockPos().toShortString() + " " + b.getDirection() + " "
                    + BuiltInRegistries.BLOCK.getKey(Minecraft.getInstance().level.getBlockState(b.getBlockPos()).getBlock()).getPath();
        }
        // An entity hit logs its type's description id; null or any other result logs "rien".
        if (h instanceof net.minecraft.world.phys.EntityHitResult x) return "entite " + x.getEntity().getType().getDescriptionId();
        return "rien";
    }

    /** Un vrai clic droit du client, journalise avec ce qu'il vise. */
    static void clic(String nom) {
        // Queued rather than run directly because it is called from server steps; tic runs it on
        // the next client tick.
        CLIENT.add(() -> {
            Minecraft mc = Minecraft.getInstance();
            // un message encore affiche serait lu comme venant de ce clic
            mc.gui.setOverlayMessage(Component.empty(), false);
            // The aim is logged just before the press, so the journal shows what the client
            // targeted at the moment of the click.
            CaptureS13.journal("[vrai] " + nom + " : clic droit, le client vise " + vise(mc.hitResult));
            // KeyMapping.click raises the click count of the mappings bound to the use key. The
            // client's own input handling then performs the right click on its next pass, as it
            // would for a mouse press.
            KeyMapping.click(mc.options.keyUse.getKey());
        });
    }

    /**
     * k picks the mapping from the live options, so the client's current binding is pressed. Only
     * the use key gets the overlay reset and a journal line; other keys are pressed silently.
     * After the press, releasing the key is left to tic through TENUES.
     */
    static void tenir(String nom, Function<Options, KeyMapping> k, int tics) {
        CLIENT.add(() -> {
            Minecraft mc = Minecraft.getInstance();
            KeyMapping km = k.apply(mc.options);
            if (km == mc.options.keyUse) {
                mc.gui.setOverlayMessage(Component.empty(), false); // cf. clic
                CaptureS13.journal("[vrai] " + nom + " : clic droit maintenu " + tics + " tics, le client vise " + vise(mc.hitResult));
            }
            km.setDown(true);
            // If the key is already held, put replaces its remaining count with tics, restarting
            // the hold rather than adding to it.
            TENUES.put(km, tics);
        });
    }

    /** Un vrai clic dans l'inventaire du joueur, envoye par le client. */
    static void clicInv(int slot, int bouton, net.minecraft.world.inventory.ClickType t) {
        // The click goes through the client's gameMode with the inventory menu id, so the server
        // receives a real container click.
        CLIENT.add(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Slot numbers follow the player inventory menu: 0 is the crafting result, 1 to 4 the
            // 2x2 grid, 5 to 8 armour, 9 to 35 the main inventory, 36 to 44 the hotbar, and 45 the
            // off hand.
            mc.gameMode.handleInventoryMouseClick(mc.player.inventoryMenu.containerId, slot, bouton, t, mc.player);
        });
    }

    /**
     * Capture depuis un oeil libre : la camera passe sur un support de
     * statue invisible pose a l'oeil et tourne vers la cible, puis revient
     * au joueur.
     */
    static void cam(String nom, Vec3 oeil, Vec3 viseCible) {
        e(1, s -> CLIENT.add(() -> {
            Minecraft mc = Minecraft.getInstance();
            // The stand exists only on the client and is never added to the level; it only carries
            // a position and rotation for setCameraEntity.
            ArmorStand c = new ArmorStand(EntityType.ARMOR_STAND, mc.level);
            c.setInvisible(true);
            Vec3 d = viseCible.subtract(oeil);
            float lacet = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90f;
            // Same yaw and pitch formulas as viser, with the horizontal distance written out.
            float tangage = (float) (-Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
            // moveTo sets the stand's feet, so its eye height is subtracted to put its eye exactly
            // at oeil.
            c.moveTo(oeil.x, oeil.y - c.getEyeHeight(), oeil.z, lacet, tangage);
            // Previous position and rotations are made equal to the current ones, so partial-tick
            // interpolation starts from this pose instead of blending from the fresh entity's
            // default values.
            c.xo = c.getX(); c.yo = c.getY(); c.zo = c.getZ();
            c.yRotO = lacet; c.xRotO = tangage;
            c.setYHeadRot(lacet); c.yHeadRotO = lacet;
            mc.setCameraEntity(c);
        }));
        sync();
        // The capture is posed straight through CaptureS13.etape with a 3-tick wait, not through
        // e(), so it does not advance fait.
        CaptureS13.etape("t288_vrai_" + nom, 3, null);
        // The camera goes back to the player after the capture, and the sync that follows waits
        // for that action to run.
        e(1, s -> CLIENT.add(() -> Minecraft.getInstance().setCameraEntity(Minecraft.getInstance().player)));
        sync();
    }

    /** Capture en troisieme personne, de dos, puis retour en premiere personne. */
    static void camDos(String nom) {
        // Camera type switches go through the client queue like the other actions; the sync lets
        // the switch take effect before the 2-tick capture.
        e(1, s -> CLIENT.add(() -> Minecraft.getInstance().options
                .setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK)));
        sync();
        CaptureS13.etape("t288_vrai_" + nom, 2, null);
        e(1, s -> CLIENT.add(() -> Minecraft.getInstance().options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON)));
        sync();
    }

    /**
     * Capture vue d'ailleurs : le joueur passe en spectateur a l'oeil donne,
     * puis retrouve sa place, son mode et son invulnerabilite.
     */
    static void vue(String nom, Vec3 oeil, Vec3 viseCible) {
        e(1, s -> {
            ServerPlayer j = J(s);
            // Position, look and game mode are saved because the capture moves the player and
            // changes the mode.
            memo.put("vue_pos", new double[] {j.getX(), j.getY(), j.getZ(), j.getYRot(), j.getXRot()});
            memo.put("vue_mode", j.gameMode.getGameModeForPlayer());
            // Leaves any vehicle, such as a panier, before switching to spectator.
            j.stopRiding();
            j.setGameMode(GameType.SPECTATOR);
            // viser adds the standing eye height of 1.62, so it is subtracted here to put the eye
            // exactly at oeil.
            viser(j, oeil.subtract(0, 1.62, 0), viseCible);
        });
        sync();
        // Named capture 4 ticks after the sync, with the t287_vrai prefix.
        CaptureS13.etape("t287_vrai_" + nom, 4, null);
        e(1, s -> {
            ServerPlayer j = J(s);
            double[] p = lire("vue_pos");
            // The saved mode is restored first. Switching mode rewrites the player's abilities, so
            // invulnerability is set again afterwards and sent with onUpdateAbilities.
            j.setGameMode((GameType) memo.get("vue_mode"));
            j.getAbilities().invulnerable = true;
            j.onUpdateAbilities();
            // The return uses teleportTo directly, so place is filled by hand to make the next
            // sync wait for the client at the saved spot and look.
            j.teleportTo(N, p[0], p[1], p[2], (float) p[3], (float) p[4]);
            place = new double[] {p[0], p[1], p[2], p[3], p[4]};
        });
        sync();
    }

    /** Retire les echelles de corde et de bambou de l'arene. */
    static void nettoyer() {
        // Scans x -16..16, y -22..16 and z -16..34, the same box arene clears, so ladders hanging
        // deep in the 20-block pit are reached too.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-16, -22, -16), origin.offset(16, 16, 34))) {
            net.minecraft.world.level.block.Block b = N.getBlockState(p).getBlock();
            // Both ladder kinds are removed. Flags 2|16 send the change to clients with neither
            // neighbour updates nor shape updates, so removing one segment sets off no reaction in
            // the segments still standing.
            if (b instanceof com.fentetia.hole.escalade.BlocEchelleCorde
                    || b instanceof com.fentetia.hole.escalade.BlocEchelleBambou)
                N.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 16);
        }
    }

    /**
     * Counts BlocAncrageB blocks from y -2 upward, a shallower box than nettoyer's. ancrage
     * compares the count before and after a placement, so only the change matters.
     */
    static int ancragesB() {
        int k = 0;
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-16, -2, -16), origin.offset(16, 16, 34)))
            if (N.getBlockState(p).getBlock() instanceof com.fentetia.hole.escalade.BlocAncrageB) k++;
        return k;
    }

    /** Le reglage d'une option passe par le thread de rendu. */
    static void cam(net.minecraft.client.CameraType t) {
        Minecraft mc = Minecraft.getInstance();
        // Called from server steps. Unlike the queued actions it is posted with execute, so
        // neither tic nor sync tracks it.
        mc.execute(() -> mc.options.setCameraType(t));
    }

    /** Pose une etape serveur apres {@code attente} tics, numerotee pour {@link #sync}. */
    static void e(int attente, Consumer<net.minecraft.server.MinecraftServer> a) {
        // The number is taken when the step is posed, not when it runs, so step numbers follow the
        // order of the script.
        int k = ++seq;
        // Unnamed step: the name is null and only the wrapped action is passed.
        CaptureS13.etape(null, attente, s -> {
            // fait is raised in finally, so a step that throws still counts as done and a later
            // sync does not wait on it forever. The comparison keeps fait from moving backwards.
            try { a.accept(s); } finally { if (k > fait) fait = k; }
        });
    }

    /** Attend que le client soit en place, puis clique. */
    static void cliquer(String nom) {
        // The first sync lets the client reach the place and look set by the previous viser;
        // without it the click would go off with the old aim.
        sync();
        e(1, s -> clic(nom));
        // The second sync ends once the client has run the click action, not once the server has
        // reacted, so callers follow it with a check step that has its own delay.
        sync();
    }

    /** Comme {@link #cliquer}, sur une touche tenue. */
    static void tenirK(String nom, Function<Options, KeyMapping> k, int tics) {
        // The trailing sync ends when the key is pressed, not when it is released. Callers
        // therefore add an empty step longer than the hold, for example 30 ticks of forward
        // followed by e(34).
        sync();
        e(1, s -> tenir(nom, k, tics));
        sync();
    }

    /**
     * Fills an inclusive box of offsets from origin. min and max make the corner order irrelevant:
     * fill(2,0,8,6,12,8) and fill(6,12,8,2,0,8) both give the same 5 by 13 by 1 wall. Flags 2|16
     * as in nettoyer.
     */
    static void fill(int x1, int y1, int z1, int x2, int y2, int z2, net.minecraft.world.level.block.state.BlockState b) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                    N.setBlock(origin.offset(x, y, z), b, 2 | 16);
    }

    /**
     * at gives block positions and vec gives exact points, both relative to origin. vec adds no
     * half block, so callers pass x.5 values to aim at block centres.
     */
    static BlockPos at(int x, int y, int z) { return origin.offset(x, y, z); }
    static Vec3 vec(double x, double y, double z) { return new Vec3(origin.getX() + x, origin.getY() + y, origin.getZ() + z); }

    /**
     * Counts consecutive blocks from depuis inclusive, stepping in sens while the predicate holds,
     * and stops at the first miss or at max. Rope at y -2 to -6 with stone at -7 gives
     * compter(at(-5,-2,-1), DOWN, 40, rope) = 5.
     */
    static int compter(BlockPos depuis, Direction sens, int max, java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> p) {
        int k = 0;
        BlockPos q = depuis;
        // The loop body is empty: the test, the count and the step all live in the for header.
        for (; k < max && p.test(N.getBlockState(q)); k++, q = q.relative(sens)) {}
        return k;
    }

    /**
     * Length of the corde ladder hanging below haut, capped at 200.
     */
    static int echelleCorde(BlockPos haut) {
        return compter(haut, Direction.DOWN, 200, b -> b.getBlock() instanceof com.fentetia.hole.escalade.BlocEchelleCorde);
    }

    /**
     * Counts bamboo-type ladder blocks in a cube of side 2r+1 around centre, for example 7 by 7 by
     * 7 for r = 3. Callers subtract a count taken before the action.
     */
    static int bambous(BlockPos centre, int r) {
        int k = 0;
        for (BlockPos q : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r)))
            if (N.getBlockState(q).getBlock() instanceof com.fentetia.hole.escalade.BlocEchelleBambou) k++;
        return k;
    }

    /**
     * Unchecked: the type comes from the assignment target. A wrong type surfaces as a
     * ClassCastException at the caller, and a key never stored gives null.
     */
    @SuppressWarnings("unchecked")
    static <T> T lire(String k) { return (T) memo.get(k); }

    /** Vide la boite de l'arene et y pose sols, fosses et parois d'essai. */
    static void arene() {
        BlockState air = Blocks.AIR.defaultBlockState(), pierre = Blocks.STONE.defaultBlockState();
        // The box is cleared one layer at a time from y -22 to 16, the box nettoyer scans.
        for (int y = -22; y <= 16; y++) fill(-16, y, -16, 16, y, 34, air);
        // Main floor at y -1 over z 0..15; its z = 0 edge is the lip above the pits at negative z.
        fill(-14, -1, 0, 14, -1, 15, pierre);
        // Shallow pit on the west side: floor at -7 leaves 6 air blocks from -1 to -6, the depth
        // the ladder test at x = -10 expects.
        fill(-14, -7, -14, -1, -7, -1, pierre);
        // Deep pit on the east side: floor at -21 leaves 20 air blocks, used by the long ladders,
        // the treuil and the static corde.
        fill(1, -21, -14, 14, -21, -1, pierre);
        // Stone divider at x = 0, from -21 up to -1, between the two pits.
        fill(0, -21, -14, 0, -1, -1, pierre);
        // Each row is x from, x to and an offset. The slab covers z 16+offset to 18+offset, so the
        // gap after the floor's last row at z 15 is offset blocks long. Example: {-7, -3, 13} puts
        // stone at z 29..31 and leaves z 16..28 open, a gap of 13, matching the pont at x = -5
        // with vide 13.
        int[][] bancs = {{-14, -10, 6}, {-7, -3, 13}, {0, 4, 3}, {7, 11, 9}};
        for (int[] b : bancs) fill(b[0], -1, 16 + b[2], b[1], -1, 18 + b[2], pierre);
        // 4-high brick wall; the standing-ladder tests "mur de 4" stand at x 9, z 7, just in front
        // of it.
        fill(8, 0, 8, 11, 3, 8, Blocks.STONE_BRICKS.defaultBlockState());
        // 13-high brick wall at x 2..6, used for the tall ladder, piton, anchors, prises and the
        // piolets techniques.
        fill(2, 0, 8, 6, 12, 8, Blocks.STONE_BRICKS.defaultBlockState());
        // Packed ice at x -6..-2 for the piolet test.
        fill(-6, 0, 8, -2, 6, 8, Blocks.PACKED_ICE.defaultBlockState());
        // Dirt at x -12..-9 for the griffes test.
        fill(-12, 0, 8, -9, 6, 8, Blocks.DIRT.defaultBlockState());
        // Ceiling slab at y 5 over x -2..0, z 3..5, for the ladder raised under a ceiling at x =
        // -1.
        fill(-2, 5, 3, 0, 5, 5, pierre);
        // 4-high stone block at x 13..14, z 13..15, the ledge for the ramp test at x = 13.
        fill(13, 0, 13, 14, 3, 15, pierre);
        // Beam at y 4 over the shallow pit; the poulie test expects its block just below, at (-8,
        // 3, -2).
        fill(-9, 4, -3, -7, 4, -1, pierre);
        // Two-high fence post for the sangle test.
        fill(-1, 0, 12, -1, 1, 12, Blocks.OAK_FENCE.defaultBlockState());
        // Single brick standing out from the wall at (6, 3, 7), the lip the coinceur is set under.
        fill(6, 3, 7, 6, 3, 7, Blocks.STONE_BRICKS.defaultBlockState());
        // Discards every non-player entity in the arena, such as leftover nacelles or items. The
        // box spans the centres of the two corner blocks.
        for (net.minecraft.world.entity.Entity e : N.getEntities((Entity) null,
                new net.minecraft.world.phys.AABB(at(-16, -22, -16).getCenter(), at(16, 16, 34).getCenter()),
                x -> !(x instanceof ServerPlayer))) e.discard();
    }

    /** Ramene le joueur a la surface de l'overworld, midi, sans pluie, foudre suspendue. */
    static void surface(net.minecraft.server.MinecraftServer s, BlockPos ou) {
        // Capture state is reset first. FoudreS13 is then paused through suspendu; the closing
        // steps of serie and animations set it back to false.
        CaptureS13.vider();
        CaptureS13.grimpeursVider();
        FoudreS13.suspendu = true;
        // Sets N, which every arena helper uses.
        N = s.overworld();
        // 6000 is noon on the 24000-tick day clock.
        N.setDayTime(6000);
        // Clear weather for 24000 ticks, with no rain and no thunder.
        N.setWeatherParameters(24_000, 0, false, false);
        ServerPlayer j = J(s);
        j.removeAllEffects();
        // Teleports to the block centre, half a block up, with yaw 0 (facing +Z) and pitch 30
        // (looking down).
        j.teleportTo(N, ou.getX() + 0.5, ou.getY() + 0.5, ou.getZ() + 0.5, 0, 30);
    }

    /** La serie d'essais de l'escalade, par les vraies touches du client. */
    static void serie() {
        // Only runs when the capture retains the t287_vrai set.
        if (!CaptureS13.retenue("t287_vrai")) return;
        e(120, s -> surface(s, origin.above(3)));
        e(60, s -> {
            // Survival mode so item uses behave as in play, with invulnerability so falls into the
            // pits do not kill the player.
            arene();
            ServerPlayer j = J(s);
            j.setGameMode(GameType.SURVIVAL);
            j.getAbilities().invulnerable = true;
            j.onUpdateAbilities();
            j.removeAllEffects();
            // Stands at z 5.5 looking at the pit lip at z 0.5.
            viser(j, vec(0.5, 0, 5.5), vec(0.5, 0, 0.5));
            CaptureS13.journal("[vrai] arene a la surface en " + origin.toShortString() + " ("
                    + N.dimension().location() + ")");
            cam(CameraType.FIRST_PERSON);
        });
        sync();
        // Overview shot from above a far corner toward both pits.
        vue("arene", vec(-15, 9, 22), vec(0, -4, 6));

        // rouleau de corde et panier
        e(2, s -> { enMain(J(s), stack("hole_corde_rouleau")); viser(J(s), vec(-4.5, 0, 1.5), vec(-4.5, 0, 0.5)); });
        // Clicks with the rouleau from 1.5 blocks behind the lip at x -4.5, aimed at the edge
        // block of the shallow pit.
        cliquer("rouleau");
        e(8, s -> {
            // The rouleau should set an anchor one block out over the pit, at (-5, -1, -1). The 5
            // air blocks below it, from -2 to -6, should hold at least 4 corde segments.
            BlockState b = N.getBlockState(at(-5, -1, -1));
            int k = compter(at(-5, -2, -1), Direction.DOWN, 40, x -> x.is(Cordes.CORDE.get()));
            verif("rouleau au bord", b.is(Cordes.ANCRE.get()) && k >= 4, "ancre " + b.getBlock() + ", " + k + " bouts de corde");
        });
        e(2, s -> { enMain(J(s), stack("hole_panier")); viser(J(s), vec(-4.5, 0, 1.6), vec(-4.5, 0, 0.3)); });
        // The panier is aimed slightly differently, from z 1.6 toward 0.3, so the click lands on
        // the edge beside the corde.
        cliquer("panier (clic au bord, a cote de la corde)");
        e(6, s -> {
            // The nacelle is looked up in a box around the anchor. It is kept in memo with its
            // height, and 0.0 is stored when none is found so later (Double) reads still work
            // while this verdict already fails.
            List<Nacelle> l = N.getEntitiesOfClass(Nacelle.class, new AABB(at(-5, -1, -1)).inflate(4, 10, 4));
            Nacelle c = l.isEmpty() ? null : l.get(0);
            memo.put("panier", c);
            memo.put("panier_y", c == null ? 0.0 : c.getY());
            // lien 1 is what the checks expect for a panier hung on a corde; the treuil panier
            // below is checked for lien 2.
            verif("panier accroche a la corde (clic au bord)", c != null && c.lien == 1,
                    c == null ? "aucune nacelle (main : " + J(s).getMainHandItem() + ")"
                            : "lien " + c.lien + " en " + String.format(Locale.ROOT, "%.2f %.2f %.2f", c.getX(), c.getY(), c.getZ()));
            memo.put("barre_panier", barre());
        });
        // Empty step: a 40-tick (2-second) pause before checking that the panier has not slipped.
        e(40, s -> { });
        e(2, s -> {
            Nacelle c = lire("panier");
            double y0 = (Double) memo.get("panier_y");
            // Passes only if the same entity is alive, still on lien 1, and has moved less than
            // 0.05 in height.
            verif("panier reste accroche, ne tombe pas (2 s)",
                    c != null && c.isAlive() && c.lien == 1 && Math.abs(c.getY() - y0) < 0.05,
                    c == null ? "aucun"
                            : "lien " + c.lien + ", y " + String.format(Locale.ROOT, "%.2f -> %.2f", y0, c.getY()));
        });
        vue("panier_corde", vec(-1.5, 1.2, -4), vec(-4.5, -2, -0.5));
        e(2, s -> {
            Nacelle c = lire("panier");
            enMain(J(s), ItemStack.EMPTY);
            // Empty-handed, aiming 0.45 above the panier to click it. If none was found, the aim
            // falls back to a point in the pit.
            viser(J(s), vec(-4.5, 0, 0.31), c == null ? vec(-4.5, -1.5, -0.5) : c.position().add(0, 0.45, 0));
        });
        cliquer("monter dans le panier");
        e(6, s -> {
            Nacelle c = lire("panier");
            // Height recorded again once seated, as the base for the descent check.
            verif("monte dans le panier", c != null && J(s).getVehicle() == c, "vehicule " + J(s).getVehicle());
            memo.put("panier_y", c == null ? 0.0 : c.getY());
        });
        // Forward held 30 ticks while seated; e(34) lets the hold end before the measurement.
        tenirK("avancer", x -> x.keyUp, 30);
        e(34, s -> { });
        e(2, s -> {
            Nacelle c = lire("panier");
            double y0 = (Double) memo.get("panier_y");
            // The descent must exceed 0.8 block.
            verif("panier descend en avancant", c != null && c.getY() < y0 - 0.8,
                    c == null ? "aucun"
                            : String.format(Locale.ROOT, "y %.2f -> %.2f, passager %s", y0, c.getY(), J(s).getVehicle() == c));
        });
        // Sneak held 6 ticks to leave the panier.
        tenirK("sortir", x -> x.keyShift, 6);
        e(10, s -> {
            verif("sortir du panier (accroupi)", J(s).getVehicle() == null, "vehicule " + J(s).getVehicle());
            Nacelle c = lire("panier");
            // The nacelle is discarded so later entity searches do not find it.
            if (c != null) c.discard();
        });

        // treuil
        e(2, s -> { enMain(J(s), stack("hole_treuil")); viser(J(s), vec(8.5, 0, 2.2), vec(8.5, 0, 0.5)); });
        // The treuil is placed from 2.2 blocks back at x 8.5, over the deep pit; TreuilBE.de later
        // finds its block entity at (8, 0, 0).
        cliquer("poser le treuil");
        e(4, s -> {
            TreuilBE be = TreuilBE.de(N, at(8, 0, 0));
            verif("treuil pose au bord", be != null, "bloc " + N.getBlockState(at(8, 0, 0)));
        });
        // Clicking the treuil with a rouleau should load it, so stock() must then be positive.
        e(2, s -> { enMain(J(s), stack("hole_corde_rouleau")); viser(J(s), vec(8.5, 0, 2.2), vec(8.5, 0.6, 0.5)); });
        cliquer("charger le treuil");
        e(4, s -> {
            TreuilBE be = TreuilBE.de(N, at(8, 0, 0));
            verif("treuil charge (rouleau)", be != null && be.stock() > 0, be == null ? "pas de treuil" : "stock " + be.stock());
        });
        e(2, s -> {
            enMain(J(s), ItemStack.EMPTY);
            // Empty main hand but a torch in the off hand, so the crank must still act on the
            // treuil; the later check logs whether a torch got placed.
            J(s).setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TORCH));
            viser(J(s), vec(8.5, 0, 2.2), vec(8.5, 0.6, 0.5));
        });
        cliquer("manivelle (premier clic droit)");
        e(10, s -> {
            TreuilBE be = TreuilBE.de(N, at(8, 0, 0));
            // deroule is the treuil's paid-out length; any positive value after a single click
            // passes.
            verif("treuil : un premier clic droit fait quelque chose", be != null && be.deroule > 0.0,
                    be == null ? "pas de treuil" : String.format(Locale.ROOT, "deroule %.2f", be.deroule));
        });
        // Eye at 1.27 because sneak is held next; the aim must match the crouched view the client
        // will have.
        e(2, s -> viser(J(s), vec(8.5, 0, 2.2), vec(8.5, 0.6, 0.5), 1.27));
        // Sneak is held 48 ticks and use 40 ticks starting just after it, so sneak is still down
        // when the crank hold ends; e(44) waits past the 40.
        tenirK("accroupi", x -> x.keyShift, 48);
        tenirK("manivelle accroupi", x -> x.keyUse, 40);
        e(44, s -> { });
        e(4, s -> {
            TreuilBE be = TreuilBE.de(N, at(8, 0, 0));
            memo.put("deroule", be == null ? 0.0 : be.deroule);
            // At least 2 blocks must be paid out. The corde length under (8, 0, -1) and whether a
            // torch was placed go to the log.
            verif("treuil : accroupi + clic maintenu deroule (torche en main gauche)", be != null && be.deroule >= 2.0,
                    be == null ? "pas de treuil"
                            : String.format(Locale.ROOT, "deroule %.2f, corde %d blocs, torche posee %s", be.deroule,
                            compter(at(8, 0, -1), Direction.DOWN, 64, x -> x.is(Cordes.CORDE.get())), torche()));
        });
        e(2, s -> {
            // Off hand emptied and the crouched crank repeated; this time deroule must rise by
            // another 2 over the stored value.
            J(s).setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            viser(J(s), vec(8.5, 0, 2.2), vec(8.5, 0.6, 0.5), 1.27);
        });
        tenirK("accroupi", x -> x.keyShift, 48);
        tenirK("manivelle accroupi", x -> x.keyUse, 40);
        e(44, s -> { });
        e(4, s -> {
            TreuilBE be = TreuilBE.de(N, at(8, 0, 0));
            double d0 = (Double) memo.get("deroule");
            verif("treuil : accroupi + clic maintenu deroule (mains vides)", be != null && be.deroule >= d0 + 2.0,
                    be == null ? "pas de treuil" : String.format(Locale.ROOT, "deroule %.2f -> %.2f", d0, be.deroule));
            memo.put("deroule", be == null ? 0.0 : be.deroule);
        });
        e(2, s -> { enMain(J(s), stack("hole_panier")); viser(J(s), vec(8.5, 0, 2.2), vec(8.5, 0.6, 0.5)); });
        cliquer("panier sur le treuil");
        e(4, s -> {
            TreuilBE be = TreuilBE.de(N, at(8, 0, 0));
            // The treuil's nacelle() returns the panier; its height and the hook height are
            // logged.
            Nacelle c = be == null ? null : be.nacelle();
            memo.put("tpanier", c);
            memo.put("tpanier_y", c == null ? 0.0 : c.getY());
            verif("panier accroche au treuil", c != null,
                    c == null ? "aucun" : String.format(Locale.ROOT, "y %.2f, crochet %.2f", c.getY(), be.crochetY()));
        });
        e(40, s -> { });
        e(2, s -> {
            Nacelle c = lire("tpanier");
            double y0 = (Double) memo.get("tpanier_y");
            // Checked like the corde panier, but with lien 2.
            verif("panier du treuil ne tombe pas (2 s)",
                    c != null && c.isAlive() && c.lien == 2 && Math.abs(c.getY() - y0) < 0.05,
                    c == null ? "aucun" : String.format(Locale.ROOT, "lien %d, y %.2f -> %.2f", c.lien, y0, c.getY()));
        });
        vue("treuil_panier", vec(11.5, 1.5, 3.5), vec(8.5, -2, -1));
        e(2, s -> { enMain(J(s), ItemStack.EMPTY); viser(J(s), vec(8.5, 0, 2.2), vec(8.5, 0.6, 0.5)); });
        // Use held 30 ticks without sneaking should wind back: deroule must drop by more than 0.5
        // and the panier rise by more than 0.5.
        tenirK("manivelle (remonter)", x -> x.keyUse, 30);
        e(34, s -> { });
        e(2, s -> {
            TreuilBE be = TreuilBE.de(N, at(8, 0, 0));
            Nacelle c = lire("tpanier");
            double d0 = (Double) memo.get("deroule");
            double y0 = (Double) memo.get("tpanier_y");
            verif("treuil : clic maintenu remonte le panier",
                    be != null && be.deroule < d0 - 0.5 && c != null && c.getY() > y0 + 0.5,
                    be == null ? "pas de treuil"
                            : String.format(Locale.ROOT, "deroule %.2f -> %.2f, panier y %.2f -> %.2f", d0, be.deroule, y0,
                            c == null ? 0.0 : c.getY()));
            memo.put("deroule", be == null ? 0.0 : be.deroule);
        });
        // 70 more ticks of cranking toward the top, then a wait past them.
        tenirK("manivelle (jusqu'en haut)", x -> x.keyUse, 70);
        e(74, s -> { });
        e(2, s -> {
            Nacelle c = lire("tpanier");
            enMain(J(s), ItemStack.EMPTY);
            if (c != null) {
                CaptureS13.journal("[vrai] panier du treuil en haut : y " + String.format(Locale.ROOT, "%.2f", c.getY()));
                // Aims from beside the treuil at 0.45 above the raised panier.
                viser(J(s), vec(9.6, 0, 0.4), c.position().add(0, 0.45, 0));
            }
        });
        cliquer("monter dans le panier du treuil");
        e(4, s -> {
            Nacelle c = lire("tpanier");
            memo.put("tpanier_y", c == null ? 0.0 : c.getY());
            verif("monte dans le panier du treuil", c != null && J(s).getVehicle() == c, "vehicule " + J(s).getVehicle());
        });
        tenirK("avancer (treuil)", x -> x.keyUp, 30);
        e(34, s -> { });
        e(2, s -> {
            Nacelle c = lire("tpanier");
            double y0 = (Double) memo.get("tpanier_y");
            // Forward alone in the treuil panier must lower it by more than 0.5.
            verif("seul dans le panier du treuil : avancer descend", c != null && c.getY() < y0 - 0.5,
                    c == null ? "aucun" : String.format(Locale.ROOT, "y %.2f -> %.2f", y0, c.getY()));
        });
        tenirK("sortir", x -> x.keyShift, 6);
        e(6, s -> {
            Nacelle c = lire("tpanier");
            // The panier is removed and the player dismounted whatever the verdict.
            if (c != null) c.discard();
            J(s).stopRiding();
        });

        // baudrier, crampons, chaussons
        e(2, s -> {
            ServerPlayer j = J(s);
            // All four armour slots are emptied so the baudrier starts with no leggings worn.
            for (EquipmentSlot es : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                j.setItemSlot(es, ItemStack.EMPTY);
            enMain(j, stack("hole_baudrier"));
            // Aims high over the floor at empty air, so the click uses the item and touches no
            // block.
            viser(j, vec(0.5, 0, 10.5), vec(0.5, 8, 14.5));
        });
        cliquer("baudrier (clic droit, sans jambieres)");
        e(6, s -> {
            ServerPlayer j = J(s);
            // A Baudriers.niveau above zero is read as the baudrier being worn.
            verif("baudrier : clic droit l'equipe (sans jambieres)", Baudriers.niveau(j) > 0,
                    "jambes " + j.getItemBySlot(EquipmentSlot.LEGS) + ", main " + j.getMainHandItem());
        });
        e(2, s -> {
            ServerPlayer j = J(s);
            j.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
            // Iron leggings worn and hole_baudrier_arpenteur in hand; the check wants the leggings
            // still in place carrying BAUDRIER_MONTE.
            enMain(j, stack("hole_baudrier_arpenteur"));
        });
        cliquer("baudrier (clic droit, jambieres portees)");
        e(6, s -> {
            ServerPlayer j = J(s);
            ItemStack l = j.getItemBySlot(EquipmentSlot.LEGS);
            verif("baudrier : clic droit le monte sur les jambieres portees",
                    l.is(Items.IRON_LEGGINGS) && l.has(Escalade.BAUDRIER_MONTE.get()),
                    "jambes " + l + " monte=" + l.has(Escalade.BAUDRIER_MONTE.get()) + ", niveau "
                            + Baudriers.niveau(j) + ", main " + j.getMainHandItem());
        });
        e(2, s -> {
            ServerPlayer j = J(s);
            j.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
            enMain(j, stack("hole_baudrier"));
        });
        sync();
        // Shift-click on menu slot 36, hotbar 0, where enMain put the baudrier.
        e(1, s -> clicInv(36, 0, ClickType.QUICK_MOVE));
        sync();
        e(6, s -> {
            ServerPlayer j = J(s);
            verif("baudrier : clic maj dans l'inventaire l'equipe", Baudriers.niveau(j) > 0,
                    "jambes " + j.getItemBySlot(EquipmentSlot.LEGS) + ", barre0 " + j.getInventory().getItem(0));
        });
        e(2, s -> {
            ServerPlayer j = J(s);
            j.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
            j.getInventory().items.clear();
            // Leggings in hotbar 0 and baudrier in hotbar 1, which are menu slots 36 and 37.
            slot(j, 0, new ItemStack(Items.IRON_LEGGINGS));
            slot(j, 1, stack("hole_baudrier"));
        });
        // The clicks below pick up 36 and drop it on grid slot 1, pick up 37 and drop it on slot
        // 2, then shift-click the result slot 0.
        sync();
        // jambieres et baudrier poses dans la grille 2x2, puis le resultat pris d'un clic maj
        e(2, s -> clicInv(36, 0, ClickType.PICKUP));
        e(2, s -> clicInv(1, 0, ClickType.PICKUP));
        e(2, s -> clicInv(37, 0, ClickType.PICKUP));
        e(2, s -> clicInv(2, 0, ClickType.PICKUP));
        e(3, s -> clicInv(0, 0, ClickType.QUICK_MOVE));
        sync();
        e(6, s -> {
            ServerPlayer j = J(s);
            boolean monte = j.getItemBySlot(EquipmentSlot.LEGS).has(Escalade.BAUDRIER_MONTE.get());
            // The result can land anywhere, so every inventory slot is searched along with the
            // legs.
            for (int i = 0; i < j.getInventory().getContainerSize(); i++)
                monte |= j.getInventory().getItem(i).has(Escalade.BAUDRIER_MONTE.get());
            verif("baudrier : jambieres + baudrier dans la grille 2x2 de l'inventaire", monte,
                    "inventaire " + j.getInventory().items.stream().filter(x -> !x.isEmpty()).toList());
            // The grid is emptied so nothing left in it carries into the later checks.
            j.inventoryMenu.getCraftSlots().clearContent();
            j.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        });
        e(2, s -> {
            ServerPlayer j = J(s);
            j.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
            enMain(j, stack("hole_crampons"));
        });
        // Crampons clicked with iron boots worn; the boots must stay and carry CRAMPONS_MONTES.
        cliquer("crampons (bottes portees)");
        e(6, s -> {
            ServerPlayer j = J(s);
            ItemStack b = j.getItemBySlot(EquipmentSlot.FEET);
            verif("crampons : clic droit les monte sur les bottes portees",
                    b.is(Items.IRON_BOOTS) && b.has(Grimpe.CRAMPONS_MONTES.get()),
                    "pieds " + b + ", main " + j.getMainHandItem());
        });
        e(2, s -> {
            ServerPlayer j = J(s);
            j.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            enMain(j, stack("hole_crampons"));
        });
        cliquer("crampons (pieds nus)");
        e(6, s -> {
            ServerPlayer j = J(s);
            verif("crampons : clic droit pieds nus, portes seuls (et comptent)", Grimpe.crampons(j) >= 0,
                    "pieds " + j.getItemBySlot(EquipmentSlot.FEET));
        });
        e(2, s -> {
            ServerPlayer j = J(s);
            j.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            enMain(j, stack("hole_chaussons"));
        });
        cliquer("chaussons");
        e(6, s -> {
            ServerPlayer j = J(s);
            // The worn item is compared with the hole_chaussons item itself.
            verif("chaussons : clic droit les chausse", j.getItemBySlot(EquipmentSlot.FEET).is(stack("hole_chaussons").getItem()),
                    "pieds " + j.getItemBySlot(EquipmentSlot.FEET));
            j.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        });

        // harnais de sylvemousse
        e(2, s -> {
            ServerPlayer j = J(s);
            enMain(j, stack("hole_harnais_sylvemousse"));
            // A tamed sylvemousse with no AI, so it stays where placed at z 13 for the click; kept
            // in memo for the next steps.
            Sylvemousse sy = FaunePlaine.SYLVEMOUSSE.get().create(N);
            sy.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 13.0, 0, 0);
            sy.setTamed(true);
            sy.setNoAi(true);
            N.addFreshEntity(sy);
            memo.put("sylve", sy);
        });
        e(6, s -> {
            AbstractHorse sy = lire("sylve");
            // Aims at 60 % of its height from 2.4 blocks in front.
            viser(J(s), vec(0.5, 0, 10.6), sy.position().add(0, sy.getBbHeight() * 0.6, 0));
        });
        cliquer("harnais sur la sylvemousse");
        e(6, s -> {
            AbstractHorse sy = lire("sylve");
            // Read back as an AbstractHorse, whose isWearingBodyArmor tells whether the harnais
            // went on.
            verif("harnais : clic droit sur la sylvemousse le lui met", sy.isWearingBodyArmor(),
                    "corps " + sy.getBodyArmorItem() + ", main " + J(s).getMainHandItem());
            J(s).stopRiding();
        });
        vue("harnais_sylvemousse", vec(3.5, 1.8, 10), vec(0.5, 0.8, 13));
        e(2, s -> {
            J(s).stopRiding();
            Entity sy = lire("sylve");
            sy.discard();
            enMain(J(s), stack("hole_harnais_sylvemousse"));
            viser(J(s), vec(0.5, 0, 10.5), vec(0.5, 8, 14.5));
        });
        cliquer("harnais en l'air");
        // With nothing aimed at, the check only asks that the action-bar text mentions
        // sylvemousse, compared in lower case under Locale.ROOT.
        e(6, s -> verif("harnais : en l'air, un message dit ou le mettre",
                barre().toLowerCase(Locale.ROOT).contains("sylvemousse"), "main " + J(s).getMainHandItem()));

        // echelles
        echelleCorde("echelle de corde 16, fosse 6", "hole_echelle_corde", -10, 6);
        // x picks the pit and attendu the rungs expected: x -10 is over the 6-deep pit and expects
        // 6, and x 6 over the 20-deep pit expects 0 for hole_echelle_corde, while soie and fil_or
        // expect the full 20.
        echelleCorde("echelle de corde 16, fosse 20", "hole_echelle_corde", 6, 0);
        echelleCorde("echelle de soie 32, fosse 20", "hole_echelle_soie", 4, 20);
        echelleCorde("echelle fil d'or 64, fosse 20", "hole_echelle_fil_or", 10, 20);
        // vide is the gap at that x set by the bancs in arene. attendu is 0 where nothing is
        // expected to be laid, as for nimbite over 13 and bambou over 6.
        pont("pont nimbite (9), vide de 6", "hole_echelle_nimbite", -12, 6, 6);
        pont("pont nimbite (9), vide de 13", "hole_echelle_nimbite", -5, 13, 0);
        pont("pont bambou (3), vide de 3", "hole_echelle_bambou", 2, 3, 3);
        pont("pont nimbite (9), vide de 9", "hole_echelle_nimbite", 9, 9, 9);
        pont("pont bambou (3), vide de 6", "hole_echelle_bambou", -13, 6, 0);
        // z 7 stands in front of the walls at z 8; attendu counts newly placed segments, 0 for the
        // 13-high wall and for open air.
        debout("debout solcite (5) contre un mur de 4", "hole_echelle_solcite", 9, 7, false, 4);
        debout("debout nimbite (9) contre un mur de 13", "hole_echelle_nimbite", 4, 7, false, 0);
        debout("debout nimbite (9) sous un plafond a 5", "hole_echelle_nimbite", -1, 4, false, 5);
        debout("debout nimbite (9) dans le vide (rien contre)", "hole_echelle_nimbite", -8, 3, false, 0);
        debout("rampe nimbite (accroupi) vers une corniche de 4", "hole_echelle_nimbite", 13, 8, true, 4);
        e(2, s -> {
            // Fold test: two solcite ladders side by side at x 9 and 10, against the 4-high wall.
            nettoyer();
            enMain(J(s), stack("hole_echelle_solcite"));
            viser(J(s), vec(9.5, 0, 5.4), vec(9.5, 0, 7.5));
        });
        cliquer("echelle A (mur de 4)");
        e(2, s -> { enMain(J(s), stack("hole_echelle_solcite")); viser(J(s), vec(10.5, 0, 5.4), vec(10.5, 0, 7.5)); });
        cliquer("echelle B, collee a A");
        e(4, s -> {
            // b0 only feeds the log line.
            memo.put("b0", bambous(at(10, 1, 7), 3));
            // Inventory emptied so the count below sees only what the fold gives back.
            J(s).getInventory().items.clear();
            // Crouched eye height, since sneak is held for the fold click.
            viser(J(s), vec(9.5, 0, 5.6), vec(9.5, 1.5, 7.9), 1.27);
        });
        tenirK("accroupi", x -> x.keyShift, 12);
        cliquer("replier A (accroupi, main vide)");
        e(8, s -> {
            int a0 = (Integer) memo.get("b0");
            int resteA = compter(at(9, 0, 7), Direction.UP, 10, b -> b.getBlock() instanceof BlocEchelleBambou);
            int resteB = compter(at(10, 0, 7), Direction.UP, 10, b -> b.getBlock() instanceof BlocEchelleBambou);
            int rendus = J(s).getInventory().countItem(stack("hole_echelle_solcite").getItem());
            // Expects A gone, B still 4 segments high, and exactly one item returned.
            verif("replier une echelle : elle seule, l'autre reste (un objet par echelle)",
                    resteA == 0 && resteB == 4 && rendus == 1,
                    "avant " + a0 + " segments ; reste A " + resteA + ", B " + resteB + ", objets rendus " + rendus);
            nettoyer();
        });

        // piton, longe, anneau de rappel, marteau
        e(2, s -> { enMain(J(s), stack("hole_piton")); viser(J(s), vec(3.5, 0, 6.6), vec(3.5, 1.5, 7.99)); });
        // The piton should end in the air block at (3, 1, 7), in front of the 13-high wall.
        cliquer("piton");
        e(4, s -> verif("piton plante dans la paroi", N.getBlockState(at(3, 1, 7)).getBlock() instanceof BlocPiton,
                "bloc " + N.getBlockState(at(3, 1, 7))));
        e(2, s -> {
            ServerPlayer j = J(s);
            // Leggings with the baudrier already mounted through RecetteAccessoire.monter,
            // matching the verdict's baudrier monte condition.
            j.setItemSlot(EquipmentSlot.LEGS, RecetteAccessoire.monter(new ItemStack(Items.IRON_LEGGINGS), stack("hole_baudrier")));
            enMain(j, stack("hole_longe"));
            // The string form of the longe's components is the before image; any change after the
            // click counts as clipped.
            memo.put("longe0", j.getMainHandItem().getComponents().toString());
            viser(j, vec(3.5, 0, 6.6), vec(3.5, 1.5, 7.6));
        });
        cliquer("longe sur le piton");
        e(6, s -> {
            String c = J(s).getMainHandItem().getComponents().toString();
            verif("longe clippee au piton (baudrier monte)", !c.equals(lire("longe0")),
                    "composants changes " + !c.equals(lire("longe0")) + ", niveau baudrier " + Baudriers.niveau(J(s)));
        });
        e(2, s -> { enMain(J(s), stack("hole_anneau_rappel")); viser(J(s), vec(3.5, 0, 6.6), vec(3.5, 1.5, 7.6)); });
        cliquer("anneau de rappel sur le piton");
        // Passes if the anneau has left the hand.
        e(6, s -> verif("anneau de rappel pose sur le piton", J(s).getMainHandItem().isEmpty(),
                "main " + J(s).getMainHandItem() + ", piton " + N.getBlockState(at(3, 1, 7))));
        e(2, s -> { enMain(J(s), stack("hole_marteau_pitons")); viser(J(s), vec(3.5, 0, 6.6), vec(3.5, 1.5, 7.6)); });
        cliquer("marteau sur le piton");
        // Passes once the piton block is gone; the inventory is logged to show what came back.
        e(6, s -> verif("marteau : retire le piton", !(N.getBlockState(at(3, 1, 7)).getBlock() instanceof BlocPiton),
                "bloc " + N.getBlockState(at(3, 1, 7)) + ", inventaire "
                        + J(s).getInventory().items.stream().filter(x -> !x.isEmpty()).toList()));

        // ancrages, poulie, grappin
        ancrage("sangle (poteau)", "hole_sangle", vec(-0.5, 0, 13.7), vec(-0.5, 0.5, 12.4), false);
        ancrage("coinceur (sous une levre)", "hole_coinceur", vec(6.5, 0, 5.4), vec(6.5, 2.5, 7.99), false);
        // The spit is the one held placement (tenu true); the others use a single click.
        ancrage("spit (clic maintenu)", "hole_spit", vec(2.5, 3, 7), vec(2.5, 4.5, 7.99), true);
        ancrage("relais", "hole_relais", vec(4.5, 0, 5.4), vec(4.5, 2.5, 7.99), false);
        e(2, s -> { enMain(J(s), stack("hole_poulie")); viser(J(s), vec(-7.5, 0, 0.4), vec(-7.5, 4.01, -1.5)); });
        cliquer("poulie sous la poutre");
        // Passes if a BlocPoulie now sits just under the beam.
        e(6, s -> verif("poulie posee sous la poutre", N.getBlockState(at(-8, 3, -2)).getBlock() instanceof BlocPoulie,
                "bloc " + N.getBlockState(at(-8, 3, -2))));
        e(2, s -> {
            enMain(J(s), stack("hole_grappin"));
            viser(J(s), vec(4.5, 0, 3.5), vec(4.5, 9, 8));
            // ANCRE count before the throw; the grappin then has 60 ticks of flight before the
            // counts are compared.
            memo.put("ancres0", ancres());
        });
        cliquer("grappin lance");
        e(60, s -> { });
        e(2, s -> verif("grappin : lance, il s'accroche", ancres() > (Integer) memo.get("ancres0"),
                "ancres " + memo.get("ancres0") + " -> " + ancres() + ", grappins en main "
                        + J(s).getInventory().countItem(Cordes.GRAPPIN.get())));

        // descendeur et bloqueur sur la corde du rouleau
        e(2, s -> {
            ServerPlayer j = J(s);
            // Legs emptied, which removes the mounted baudrier left from the longe test.
            j.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
            enMain(j, stack("hole_descendeur"));
            // Placed in the column of the corde hung by the rouleau at the start (x -5, z -1), 2
            // blocks down.
            viser(j, vec(-4.5, -2, -0.5), vec(-4.5, -1, 2));
        });
        sync();
        e(2, s -> memo.put("y", J(s).getY()));
        e(20, s -> { });
        e(2, s -> {
            double y0 = (Double) memo.get("y");
            double y1 = J(s).getY();
            // Must drop more than 0.3 in 20 ticks but stay above the shallow pit's floor surface
            // at -6, with 0.05 of slack.
            verif("descendeur : descente controlee sur la corde, arret au fond", y1 < y0 - 0.3 && y1 >= origin.getY() - 6.05,
                    String.format(Locale.ROOT, "y %.2f -> %.2f en 20 tics (fond de la fosse a %d)", y0, y1, origin.getY() - 6));
        });
        e(2, s -> {
            ServerPlayer j = J(s);
            enMain(j, stack("hole_bloqueur"));
            // The bloqueur starts near the bottom of the same corde, at -5.
            viser(j, vec(-4.5, -5, -0.5), vec(-4.5, -4, 2));
        });
        sync();
        e(2, s -> memo.put("y", J(s).getY()));
        tenirK("bloqueur", x -> x.keyUse, 30);
        e(34, s -> { });
        e(2, s -> {
            double y0 = (Double) memo.get("y");
            double y1 = J(s).getY();
            // A rise of more than 0.3 after 30 ticks of held use passes.
            verif("bloqueur : clic maintenu, on monte", y1 > y0 + 0.3, String.format(Locale.ROOT, "y %.2f -> %.2f", y0, y1));
        });

        // piolet contre la glace
        e(2, s -> {
            ServerPlayer j = J(s);
            enMain(j, stack("hole_piolet"));
            // z 7.68 plus the player's half-width of 0.3 reaches 7.98, right against the ice face
            // at z 8.
            viser(j, vec(-3.5, 0, 7.68), vec(-3.5, 1.6, 8.1));
        });
        sync();
        // Use and jump are pressed in one step, so both start on the same client tick; jump is
        // held for only 3 ticks.
        e(1, s -> {
            tenir("piolet", x -> x.keyUse, 50);
            tenir("saut", x -> x.keyJump, 3);
        });
        sync();
        // Height taken 14 ticks later, after the jump, as the baseline.
        e(14, s -> memo.put("y", J(s).getY()));
        e(30, s -> { });
        e(2, s -> {
            double y0 = (Double) memo.get("y");
            double y1 = J(s).getY();
            // Passes if still more than 0.3 above the floor and less than 0.6 below the baseline
            // after 30 more ticks.
            verif("piolet : saut + clic maintenu contre la glace, on reste accroche",
                    y1 > origin.getY() + 0.3 && y1 > y0 - 0.6,
                    String.format(Locale.ROOT, "y %.2f -> %.2f (sol a %d)", y0, y1, origin.getY()));
        });

        // piolets techniques contre la pierre
        e(2, s -> {
            ServerPlayer j = J(s);
            enMain(j, stack("hole_piolets_techniques"));
            // The off hand is emptied through the offhand list, which enMain leaves alone.
            j.getInventory().offhand.set(0, ItemStack.EMPTY);
            viser(j, vec(3.5, 0, 7.68), vec(3.5, 1.6, 8.1));
        });
        sync();
        e(2, s -> {
            memo.put("y", J(s).getY());
            memo.put("usure", J(s).getMainHandItem().getDamageValue());
        });
        e(1, s -> {
            // Turns on Grimpe.TRACE for the piolets techniques and the griffes; it is switched off
            // after the griffes checks.
            Grimpe.TRACE = true;
            // Forward held 80 ticks, the 4 seconds the climb check refers to.
            tenir("piolets techniques (avancer contre la paroi)", x -> x.keyUp, 80);
        });
        e(10, s -> CaptureS13.journal(String.format(Locale.ROOT, "[vrai] piolets techniques, 10 tics : y %.2f, sol %s",
                J(s).getY(), J(s).onGround())));
        e(28, s -> { });
        // Third-person back shot taken during the climb.
        camDos("piolets_montee_dos");
        // At the top of the climb, height, wear and the server's tech reserve are stored, then
        // sneak is held 150 ticks to hang on.
        e(20, s -> {
            memo.put("yh", J(s).getY());
            memo.put("usure_h", J(s).getMainHandItem().getDamageValue());
            memo.put("reserve_h", Grimpe.etat(J(s)).tech);
            tenir("piolets techniques (accroupi : se maintenir)", x -> x.keyShift, 150);
        });
        e(20, s -> memo.put("ys", J(s).getY()));
        // Three free-eye shots while hanging.
        cam("piolets_tient_cote", vec(9, 4.6, 4.5), vec(3.5, 4.4, 7.6));
        cam("piolets_tient_dos", vec(3.2, 5.6, 1.6), vec(3.5, 4.6, 7.6));
        cam("piolets_tient_bas", vec(6.5, 2.7, 3.6), vec(3.5, 4.6, 7.6));
        e(4, s -> {
            ServerPlayer j = J(s);
            double y0 = (Double) memo.get("y");
            double yh = (Double) memo.get("yh");
            double ys = (Double) memo.get("ys");
            double y1 = j.getY();
            int u0 = (Integer) memo.get("usure");
            int u1 = j.getMainHandItem().getDamageValue();
            Grimpe.Paroi w = Grimpe.paroi(j);
            String d = String.format(Locale.ROOT,
                    "y %.2f -> %.2f (avance) -> %.2f / %.2f (accroupi) ; sol %s ; usure %d -> %d ; reserve serveur %d ; main %s, autre main %s, paroi %s",
                    y0, yh, ys, y1, j.onGround(), u0, u1, Grimpe.etat(j).tech, j.getMainHandItem(), j.getOffhandItem(),
                    w == null ? "aucune" : w.etat().getBlock());
            // Climb check: more than 2.5 blocks gained between the baseline and the top.
            verif("piolets techniques : en avancant contre la paroi, on monte la pierre (> 2,5 blocs en 4 s)", yh > y0 + 2.5, d);
            // Hang check: off the ground, still more than 2.5 up, and within 0.1 of the height
            // taken 20 ticks into the sneak.
            verif("piolets techniques : accroupi, on se maintient en l'air",
                    !j.onGround() && y1 > y0 + 2.5 && Math.abs(y1 - ys) < 0.1, d);
            int uh = (Integer) memo.get("usure_h");
            int rh = (Integer) memo.get("reserve_h");
            // A reserve between 0 and the first TECH_RESERVE entry, together with increased wear,
            // shows that the server tracked the climb itself.
            verif("piolets techniques : le serveur voit la montee (reserve et usure avant l'accroupi)",
                    rh >= 0 && rh < Grimpe.TECH_RESERVE[0] && uh > u0,
                    d + String.format(Locale.ROOT, " ; en haut de la montee : usure %d, reserve serveur %d", uh, rh));
        });
        // Waits out the rest of the 150-tick sneak; afterwards the player must be back within 0.6
        // of the floor.
        e(130, s -> { });
        e(2, s -> verif("piolets techniques : accroupi relache, on retombe au sol", J(s).getY() < origin.getY() + 0.6,
                String.format(Locale.ROOT, "y %.2f", J(s).getY())));

        // griffes contre la terre
        e(2, s -> {
            ServerPlayer j = J(s);
            enMain(j, stack("hole_griffes_grimpe"));
            viser(j, vec(-10.5, 0, 7.68), vec(-10.5, 1.6, 8.1));
        });
        sync();
        e(2, s -> {
            memo.put("y", J(s).getY());
            memo.put("usure", J(s).getMainHandItem().getDamageValue());
        });
        sync();
        // Forward held 40 ticks against the dirt; e(44) waits past the hold.
        e(1, s -> tenir("griffes (avancer contre la terre)", x -> x.keyUp, 40));
        sync();
        e(44, s -> { });
        e(2, s -> {
            double y0 = (Double) memo.get("y");
            double y1 = J(s).getY();
            int u0 = (Integer) memo.get("usure");
            int u1 = J(s).getMainHandItem().getDamageValue();
            verif("griffes : on monte la terre", y1 > y0 + 1.0, String.format(Locale.ROOT, "y %.2f -> %.2f", y0, y1));
            // Wear on the griffes is the server-side evidence of the climb.
            verif("griffes : le serveur voit l'escalade (usure)", u1 > u0, String.format(Locale.ROOT, "usure %d -> %d", u0, u1));
            Grimpe.TRACE = false;
        });

        // prises, une par hauteur
        for (int h = 0; h < 3; h++) {
            // The loop variable is copied because the lambda needs an effectively final value; the
            // three passes aim at heights 0.5, 1.5 and 2.5.
            int hh = h;
            e(2, s -> {
                enMain(J(s), stack("hole_prises"));
                // The stack in hand is set to 8 prises for each pass.
                J(s).getMainHandItem().setCount(8);
                viser(J(s), vec(5.5, 0, 5.8), vec(5.5, 0.5 + hh, 7.99));
            });
            cliquer("prises " + hh);
        }
        e(4, s -> {
            // Counts BlocPrise upward from (5, 0, 7); three or more in a column passes.
            int k = compter(at(5, 0, 7), Direction.UP, 10, b -> b.getBlock() instanceof BlocPrise);
            verif("prises posees sur la paroi", k >= 3, k + " prises en colonne");
        });

        // cordelette a plomb
        e(2, s -> { enMain(J(s), stack("hole_cordelette_lest")); viser(J(s), vec(3.5, 0, 0.35), vec(3.5, -6, -2.5)); });
        cliquer("cordelette");
        // PlombLest entities are counted 8 ticks after the throw, while in flight; the later check
        // uses that count and logs how many remain.
        e(8, s -> memo.put("plombs", N.getEntitiesOfClass(PlombLest.class, new AABB(origin).inflate(40)).size()));
        e(80, s -> { });
        e(2, s -> verif("cordelette : le plomb tombe dans la fosse", (Integer) memo.get("plombs") > 0,
                "plombs en vol " + memo.get("plombs") + ", restants "
                        + N.getEntitiesOfClass(PlombLest.class, new AABB(origin).inflate(40)).size()));

        // kit d'epissure
        e(2, s -> {
            ServerPlayer j = J(s);
            enMain(j, stack("hole_kit_epissure"));
            ItemStack c = stack("hole_corde_alpiniste");
            // Damage is 40, or maxDamage - 1 if that is lower, so the corde is worn but not
            // broken; a maximum of 30 gives 29.
            c.setDamageValue(Math.min(40, c.getMaxDamage() - 1));
            j.setItemSlot(EquipmentSlot.OFFHAND, c);
            memo.put("usure", c.getDamageValue());
            viser(j, vec(0.5, 0, 10.5), vec(0.5, 8, 14.5));
        });
        cliquer("kit d'epissure");
        e(6, s -> {
            int u = J(s).getOffhandItem().getDamageValue();
            // The repair shows as lower damage on the off-hand corde.
            verif("kit d'epissure : repare la corde de l'autre main", u < (Integer) memo.get("usure"),
                    "usure " + memo.get("usure") + " -> " + u);
            J(s).setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        });

        // corde statique et sac de hissage
        e(2, s -> { enMain(J(s), stack("hole_corde_statique")); viser(J(s), vec(12.5, 0, 1.5), vec(12.5, 0, 0.5)); });
        cliquer("corde statique");
        e(6, s -> {
            // The corde is counted down from (12, -2, -1). The column from -2 to -20 holds 19
            // blocks, and 18 or more passes.
            int k = compter(at(12, -2, -1), Direction.DOWN, 60, x -> x.is(Cordes.CORDE.get()));
            verif("corde statique posee au bord (fosse de 20)", k >= 18, k + " bouts sous l'ancre");
        });
        e(2, s -> { enMain(J(s), stack("hole_sac_hissage")); viser(J(s), vec(12.5, 0, 1.6), vec(12.5, 0, 0.3)); });
        cliquer("sac de hissage (clic au bord)");
        // 30 ticks for the sac to settle before searching around (12, -10, -1).
        e(30, s -> { });
        e(2, s -> {
            List<Nacelle> l = N.getEntitiesOfClass(Nacelle.class, new AABB(at(12, -10, -1)).inflate(3, 12, 3));
            Nacelle c = l.isEmpty() ? null : l.get(0);
            verif("sac de hissage accroche a la corde", c != null && c.lien == 1,
                    c == null ? "aucun" : "lien " + c.lien + " y " + String.format(Locale.ROOT, "%.2f", c.getY()));
            if (c != null) c.discard();
        });

        // perche a crochet
        e(2, s -> {
            // An apple with no velocity on the floor at z 10.5, 4 blocks from the player at z
            // 14.5.
            ItemEntity it = new ItemEntity(N, origin.getX() + 0.5, origin.getY() + 0.1, origin.getZ() + 10.5, new ItemStack(Items.APPLE));
            it.setDeltaMovement(Vec3.ZERO);
            N.addFreshEntity(it);
            memo.put("pomme", it);
            enMain(J(s), stack("hole_perche_crochet"));
            viser(J(s), vec(0.5, 0, 14.5), vec(0.5, 0.15, 10.5));
        });
        e(10, s -> { });
        cliquer("perche");
        e(10, s -> {
            ItemEntity it = lire("pomme");
            // Counts as pulled in if gone (picked up) or moved past z 11.5 toward the player.
            boolean pris = it.isRemoved() || it.getZ() > origin.getZ() + 11.5;
            verif("perche : ramene l'objet", pris, String.format(Locale.ROOT, "pomme z %.2f (joueur %.2f)",
                    it.getZ() - origin.getZ(), J(s).getZ() - origin.getZ()));
        });

        // Closes the series: tally logged, inventory emptied, invulnerability removed, spectator
        // mode, first person, and FoudreS13 resumed.
        e(4, s -> {
            CaptureS13.journal("[vrai] bilan : " + ok + " ok, " + ko + " echec(s) " + ECHECS);
            ServerPlayer j = J(s);
            j.getInventory().clearContent();
            j.getAbilities().invulnerable = false;
            j.setGameMode(GameType.SPECTATOR);
            cam(CameraType.FIRST_PERSON);
            FoudreS13.suspendu = false;
        });
        sync();
    }

    /** Une torche posee autour du treuil. */
    static boolean torche() {
        // Box x 6..10, y -1..2, z -2..2 around the treuil at (8, 0, 0); either torch block counts.
        for (BlockPos q : BlockPos.betweenClosed(origin.offset(6, -1, -2), origin.offset(10, 2, 2)))
            if (N.getBlockState(q).is(Blocks.TORCH) || N.getBlockState(q).is(Blocks.WALL_TORCH)) return true;
        return false;
    }

    /**
     * Counts Cordes.ANCRE blocks from y -2 upward; the grappin check compares it before and after
     * the throw.
     */
    static int ancres() {
        int k = 0;
        for (BlockPos q : BlockPos.betweenClosed(origin.offset(-16, -2, -16), origin.offset(16, 16, 34)))
            if (N.getBlockState(q).is(com.fentetia.hole.corde.Cordes.ANCRE.get())) k++;
        return k;
    }

    /** Echelle de corde lancee du bord en {@code x}, comptee en barreaux sous le bord. */
    static void echelleCorde(String nom, String id, int x, int attendu) {
        // Old ladders are cleared first, then the aim goes from z 1.30 to z 0.12, the very edge of
        // the lip block.
        e(2, s -> { nettoyer(); enMain(J(s), stack(id)); viser(J(s), vec(x + 0.5, 0, 1.30), vec(x + 0.5, 0, 0.12)); });
        cliquer(nom);
        e(6, s -> {
            // Rungs are counted down from (x, -1, -1), the air column just past the lip.
            int k = echelleCorde(at(x, -1, -1));
            verif(nom, k == attendu, k + " barreaux (attendu " + attendu + ")"
                    + (k > 0 ? ", dessous " + N.getBlockState(at(x, -1 - k, -1)).getBlock() : ""));
        });
        // substring(5) drops the five-character hole_ prefix, so hole_echelle_soie becomes
        // echelle_soie in the capture name. The view aims half the expected depth down, and at
        // least 3 blocks down.
        vue("echelle_" + id.substring(5) + "_x" + x, vec(x + 3.5, 1, 3.5), vec(x + 0.5, -Math.max(attendu, 6) * 0.5, -1));
    }

    /** Echelle posee en pont vers +Z depuis le bord en {@code x}, comptee en segments. */
    static void pont(String nom, String id, int x, int vide, int attendu) {
        // Aims along +Z at the end of the main floor, whose last row is z 15.
        e(2, s -> { nettoyer(); enMain(J(s), stack(id)); viser(J(s), vec(x + 0.5, 0, 13.6), vec(x + 0.5, 0, 15.60)); });
        cliquer(nom);
        e(6, s -> {
            // Segments are counted southward from z 16, the first block of the gap; the logged end
            // is z 15 + k.
            int k = compter(at(x, -1, 16), Direction.SOUTH, 40, b -> b.getBlock() instanceof com.fentetia.hole.escalade.BlocEchelleBambou);
            verif(nom, k == attendu, k + " segments (attendu " + attendu + "), bout "
                    + (k > 0 ? "z " + (15 + k) + " devant " + N.getBlockState(at(x, -1, 16 + k)).getBlock() : "-"));
        });
        // The view is taken from the side, above the middle of the gap.
        vue("pont_" + id.substring(5) + "_vide" + vide, vec(x + 6.5, 4, 12 + vide * 0.5), vec(x + 0.5, -1, 16 + vide * 0.5));
    }

    /** Echelle dressee devant {@code (x, z)}, accroupi pour une rampe ; on compte les segments poses. */
    static void debout(String nom, String id, int x, int z, boolean rampe, int attendu) {
        e(2, s -> {
            nettoyer();
            enMain(J(s), stack(id));
            // Feet 1.10 in front of the feature at z. The eye is at 1.27 for the crouched ramp and
            // 1.62 otherwise.
            viser(J(s), vec(x + 0.5, 0, z - 1.10), vec(x + 0.5, 0, z + 0.5), rampe ? 1.27 : 1.62);
            // Count taken before the click within radius 12, so only segments added by the click
            // are compared.
            memo.put("b0", bambous(at(x, -1, z), 12));
        });
        // For a ramp, sneak is held 14 ticks around the click.
        if (rampe) tenirK("accroupi", o -> o.keyShift, 14);
        cliquer(nom);
        e(6, s -> {
            int k = bambous(at(x, -1, z), 12) - (int) memo.get("b0");
            verif(nom, k == attendu, k + " segments (attendu " + attendu + ")");
        });
        vue("debout_" + id.substring(5) + "_" + x + "_" + z, vec(x + 5.5, 3, z - 4.5), vec(x + 0.5, 2, z + 0.5));
    }

    /**
     * Places one anchor item at pied aimed at vise and expects exactly one new BlocAncrageB. A
     * held placement keeps use down for 60 ticks and then waits 64.
     */
    static void ancrage(String nom, String id, Vec3 pied, Vec3 vise, boolean tenu) {
        e(2, s -> { enMain(J(s), stack(id)); viser(J(s), pied, vise); memo.put("ab", ancragesB()); });
        if (tenu) { tenirK(nom, o -> o.keyUse, 60); e(64, s -> { }); }
        else cliquer(nom);
        e(6, s -> {
            int k = ancragesB() - (int) memo.get("ab");
            verif(nom + " pose", k == 1, k + " ancrage(s) pose(s), main " + J(s).getMainHandItem()
                    + ", barre \"" + barre() + "\"");
        });
    }

    /** Place le joueur a {@code dist} de la cible, sous l'azimut {@code az}, l'oeil a {@code haut} au-dessus. */
    static void camAnim(net.minecraft.server.MinecraftServer s, Vec3 cible, double az, double dist, double haut) {
        double a = Math.toRadians(az);
        // The eye sits dist away along azimuth az, at offset (-sin az, cos az). az 0 puts it on
        // the +Z side, az 270 gives -sin = 1 and the +X side, and az 90 the -X side. The eclairvol
        // leaping toward +X is therefore filmed head-on at 270, and the cerf leaping toward -X at
        // 90.
        Vec3 oeil = cible.add(-Math.sin(a) * dist, haut, Math.cos(a) * dist);
        ServerPlayer j = J(s);
        // Standing eye height subtracted, as in vue.
        viser(j, oeil.subtract(0, 1.62, 0), cible);
    }

    /** Captures des bonds et des marches de la faune, sous trois angles. */
    static void animations() {
        if (!CaptureS13.retenue("t287_anim")) return;
        // A one-element array so the lambdas can share the studio position. ici[0] is filled only
        // when the first step runs, so it must be read inside step lambdas, never while the steps
        // are being posed.
        BlockPos[] ici = new BlockPos[1];
        e(120, s -> {
            ici[0] = new BlockPos(2000, 200, 2200);
            surface(s, ici[0].above(4));
            // Spectator for the whole shoot.
            J(s).setGameMode(GameType.SPECTATOR);
        });
        e(40, s -> {
            studioAnim(ici[0]);
            CaptureS13.journal("[anim] studio a la surface en " + ici[0].toShortString());
            // First view from 12 blocks on the +Z side, 4 up.
            camAnim(s, Vec3.atCenterOf(ici[0]), 0, 12, 4);
        });
        sync();
        // Three views per motion: cote (az 0), 34 (±40) and face (270 or 90). azPlus serves
        // subjects moving toward +X, and azMoins the cerf leap toward -X.
        String[] na = {"cote", "34", "face"};
        double[] azPlus = {0, 40, 270};
        double[] azMoins = {0, -40, 90};
        for (int k = 0; k < 3; k++)
            bond("eclairvol", ici, FauneS13.ECLAIRVOL.get(), -5.5, 0, 0.42, 0.62, azPlus[k], na[k], new int[] {2, 3, 3, 3, 4});
        for (int k = 0; k < 3; k++)
            bond("cerf_saut", ici, FauneS13.CERF.get(), 3.6, 6, -0.28, 0.38, azMoins[k], na[k], new int[] {3, 3, 4, 4, 5});
        for (int k = 0; k < 3; k++) {
            // A descent from the wall top at y 6 down the steps to the floor at x 22.5, and a flat
            // walk from x -14.5 to -2.5 that stops short of the pit.
            marche("cerf_descente", ici, FauneS13.CERF.get(), new Vec3(12.5, 6, 3.5), new Vec3(22.5, 0, 3.5),
                    azPlus[k], na[k], new int[] {10, 5, 5, 5, 5, 5});
            marche("bourrasquin_descente", ici, FauneS13.BOURRASQUIN.get(), new Vec3(12.5, 6, 3.5), new Vec3(22.5, 0, 3.5),
                    azPlus[k], na[k], new int[] {10, 5, 5, 5, 5, 5});
            marche("cerf_marche", ici, FauneS13.CERF.get(), new Vec3(-14.5, 0, 7.5), new Vec3(-2.5, 0, 7.5),
                    azPlus[k], na[k], new int[] {10, 5, 5, 5});
            marche("bourrasquin_marche", ici, FauneS13.BOURRASQUIN.get(), new Vec3(-14.5, 0, 7.5), new Vec3(-2.5, 0, 7.5),
                    azPlus[k], na[k], new int[] {10, 5, 5, 5});
        }
        // Clears the last subjects and resumes FoudreS13.
        e(4, s -> {
            CaptureS13.vider();
            FoudreS13.suspendu = false;
        });
        sync();
    }

    /** Studio d'animation autour de {@code g} : sol lisse, une fosse, un mur puis une descente en marches. */
    static void studioAnim(BlockPos g) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState sol = Blocks.SMOOTH_STONE.defaultBlockState();
        // The pit is a 4 by 9 hole at x -2..1. The brick wall is 11 long, 9 deep and 7 high (y
        // -1..5), so its top surface is y 6, where the cerf starts. Column 14 + k is filled up to
        // 4 - k, so the steps drop one block per column from 5 at x 14 to the floor level at x 19.
        BlockState br = Blocks.STONE_BRICKS.defaultBlockState();
        // Each column of the 45 by 19 footprint is emptied from -8 to 12 and given a smooth stone
        // floor at -1.
        for (int x = -18; x <= 26; x++) for (int z = -6; z <= 12; z++) {
            for (int y = -8; y <= 12; y++) N.setBlock(g.offset(x, y, z), air, 2 | 16);
            N.setBlock(g.offset(x, -1, z), sol, 2);
        }
        // la fosse
        for (int x = -2; x <= 1; x++)
            for (int z = -4; z <= 4; z++)
                N.setBlock(g.offset(x, -1, z), air, 2);
        // le mur
        for (int x = 3; x <= 13; x++)
            for (int z = -4; z <= 4; z++)
                for (int y = -1; y <= 5; y++)
                    N.setBlock(g.offset(x, y, z), br, 2);
        // la descente, une marche par colonne
        for (int k = 0; k < 6; k++)
            for (int z = -4; z <= 4; z++)
                for (int y = -1; y <= 4 - k; y++)
                    N.setBlock(g.offset(14 + k, y, z), br, 2);
        // Discards non-player entities within 30 blocks of the corner block.
        for (Entity e : N.getEntities((Entity) null, new AABB(g).inflate(30), x -> !(x instanceof ServerPlayer)))
            e.discard();
    }

    /** Pose un sujet d'animation, persistant, tourne vers {@code lacet}. */
    static <T extends Mob> T poserMob(EntityType<T> type, Vec3 p, float lacet) {
        T m = type.create(N);
        // Body, head and view all face lacet.
        m.moveTo(p.x, p.y, p.z, lacet, 0);
        m.setYHeadRot(lacet);
        m.setYBodyRot(lacet);
        // COMMAND spawn type with the local difficulty at the spawn point.
        m.finalizeSpawn(N, N.getCurrentDifficultyAt(BlockPos.containing(p)), MobSpawnType.COMMAND, null);
        // Persistence keeps the subject from despawning during the long shoot.
        m.setPersistenceRequired();
        // finalizeSpawn peut le deplacer : on le remet en place
        m.moveTo(p.x, p.y, p.z, lacet, 0);
        N.addFreshEntity(m);
        if (m instanceof Eclairvol ev) ev.reveler(100000);
        // Registered with the capture; sujet is the subject that bond and marche read back in
        // their later steps.
        CaptureS13.POSES.add(m);
        CaptureS13.sujet = m;
        return m;
    }

    /** Un bond lance a la vitesse donnee, capture aux delais donnes. */
    static void bond(String nom, BlockPos[] ici, EntityType<? extends Mob> type, double x, double y, double vx,
            double vy, double az, String vue, int[] delais) {
        // Faces -90 (toward +X) when vx is positive, otherwise 90 (toward -X).
        float lacet = vx > 0 ? -90f : 90f;
        e(30, s -> {
            CaptureS13.vider();
            // x and y are offsets from the studio centre; a raised start (y > 0) is also moved 3
            // toward +Z.
            Mob m = poserMob(type, Vec3.atBottomCenterOf(ici[0]).add(x, y, y > 0 ? 3 : 0), lacet);
            // Navigation is stopped so the mob does not walk off before the leap.
            m.getNavigation().stop();
            // The view aims 8 times vx ahead, so 3.36 blocks for 0.42, near where the leap heads.
            // It is 0.8 up, from 6 away, with the eye 1.2 above.
            camAnim(s, m.position().add(vx * 8, 0.8, 0), az, 6, 1.2);
        });
        sync();
        e(1, s -> {
            Mob m = (Mob) CaptureS13.sujet;
            m.setYRot(lacet);
            m.setYBodyRot(lacet);
            // The velocity is set once. hurtMarked makes the server send the new motion to
            // clients, and clearing onGround lets the first tick treat the mob as airborne.
            m.setDeltaMovement(vx, vy, 0);
            m.hurtMarked = true;
            m.setOnGround(false);
        });
        // Capture names carry the tick count since launch, starting at 1: delays {2, 3, 3, 3, 4}
        // give t03, t06, t09, t12 and t16, each capture waiting its own delay after the previous
        // one.
        int t = 1;
        for (int d : delais) {
            t += d;
            CaptureS13.etape("t287_anim_" + nom + "_" + vue + "_t" + String.format(Locale.ROOT, "%02d", t), d, null);
        }
    }

    /** Une marche de {@code a} a {@code b}, la camera suivant le sujet a chaque capture. */
    static void marche(String nom, BlockPos[] ici, EntityType<? extends Mob> type, Vec3 a, Vec3 b, double az,
            String vue, int[] delais) {
        e(30, s -> {
            CaptureS13.vider();
            Vec3 o = Vec3.atBottomCenterOf(ici[0]);
            // a and b are block-centre offsets from the corner block. atBottomCenterOf already
            // adds 0.5, so 0.5 is taken back: a.x 12.5 lands at corner x + 12.5.
            Vec3 pa = o.add(a.x - 0.5, a.y, a.z - 0.5);
            Vec3 pb = o.add(b.x - 0.5, b.y, b.z - 0.5);
            // Yaw toward b; for a path along +X, atan2(0, 10) = 0 gives -90.
            float lacet = (float) (Mth.atan2(pb.z - pa.z, pb.x - pa.x) * Mth.RAD_TO_DEG) - 90f;
            poserMob(type, pa, lacet);
            memo.put("but", pb);
            // Starting view 5.5 away, aimed 0.9 above the start.
            camAnim(s, pa.add(0, 0.9, 0), az, 5.5, 1.0);
        });
        sync();
        e(1, s -> {
            Mob m = (Mob) CaptureS13.sujet;
            Vec3 pb = lire("but");
            // Walks toward the goal at speed modifier 1.0.
            m.getNavigation().moveTo(pb.x, pb.y, pb.z, 1.0);
        });
        // Each delay d is split into d - 3 ticks of plain wait (never below 0), a 3-tick step that
        // follows the subject, and a capture with no extra wait. Names use the running total: {10,
        // 5, 5, 5} gives t10, t15, t20 and t25.
        int t = 0;
        for (int d : delais) {
            t += d;
            int tt = t;
            CaptureS13.etape(null, Math.max(0, d - 3), null);
            e(3, s -> {
                Mob m = (Mob) CaptureS13.sujet;
                Vec3 pb = lire("but");
                // If navigation has finished or dropped its path, the walk to the goal is issued
                // again so the subject keeps moving between shots.
                if (m.getNavigation().isDone()) m.getNavigation().moveTo(pb.x, pb.y, pb.z, 1.0);
                camAnim(s, m.position().add(0, m.getBbHeight() * 0.55, 0), az, 5.0, 0.8);
            });
            CaptureS13.etape("t287_anim_" + nom + "_" + vue + "_t" + String.format(Locale.ROOT, "%02d", tt), 0, null);
        }
    }
}

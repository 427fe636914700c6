/*
 * Runs a fixed series of in-world checks on the climbing and hoisting gear: static and dynamic
 * ropes, partner lines, pulleys, winches, baskets and bags, sounding lines and splice kits. lancer
 * stores the overworld and a work-site centre in static fields, then runs the sections in order;
 * every helper reads those two fields. Each section clears the site, builds blocks, drives fake
 * players and entities by calling game logic directly, and reports one pass/fail line through
 * CommandesAtelier.verif. Fake players and placed entities are collected in FAUX and ENTITES, and
 * the static hooks the sections replace are restored when lancer finishes.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocAncre;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.escalade.Ancrages;
import com.fentetia.hole.escalade.Baudriers;
import com.fentetia.hole.escalade.BlocAncrageB;
import com.fentetia.hole.escalade.BlocPoulie;
import com.fentetia.hole.escalade.BlocTreuil;
import com.fentetia.hole.escalade.CordesPosees;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.KitEpissure;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.escalade.Nacelle;
import com.fentetia.hole.escalade.ObjetCorde;
import com.fentetia.hole.escalade.ObjetCordelette;
import com.fentetia.hole.escalade.ObjetNacelle;
import com.fentetia.hole.escalade.ObjetPoulie;
import com.fentetia.hole.escalade.ObjetTreuil;
import com.fentetia.hole.escalade.PlombLest;
import com.fentetia.hole.escalade.RecetteAccessoire;
import com.fentetia.hole.escalade.SurCorde;
import com.fentetia.hole.escalade.TreuilBE;
import com.fentetia.hole.faune.s13.AncresRouille;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.strate1.eau.EauBouillante;
import com.fentetia.hole.strate11.Resine;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate13.SangOrage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.succes.Succes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Epreuves du lot 284 : cordes statiques et dynamiques, cordees, poulies,
 * treuils, nacelles, cordelette de sondage et epissure.
 */
final class TestsT284 {
    /**
     * Holds only static helpers and state, so it is never instantiated.
     */
    private TestsT284() {
    }

    /**
     * Level every helper works in, set by lancer; calling a helper before lancer leaves this null.
     */
    static ServerLevel ow;
    /**
     * Work-site centre at height 300, offset 6400 blocks on x and 6656 on z from the world spawn;
     * all building positions are offsets from it.
     */
    static BlockPos c;

    /** Faux joueurs employes, remis a zero a la fermeture. */
    static final List<FakePlayer> FAUX = new ArrayList<>();
    /** Entites posees par les epreuves, a retirer a la fermeture. */
    static final List<Entity> ENTITES = new ArrayList<>();

    /**
     * Entry point: sets ow and c, loads the chunks around the site, clears it, runs the nine
     * sections and always cleans up, even when a section throws.
     */
    static void lancer(MinecraftServer s) {
        ow = s.overworld();
        c = new BlockPos(ow.getSharedSpawnPos().getX() - 6400, 300, ow.getSharedSpawnPos().getZ() + 6656);
        // Loads 5 × 3 = 15 chunks at x offsets −32..32 and z offsets −16..16 in steps of 16, so
        // the radius-14 box that vider clears lies in loaded chunks.
        for (int dx = -32; dx <= 32; dx += 16) {
            for (int dz = -16; dz <= 16; dz += 16) {
                ow.getChunk(c.offset(dx, 0, dz));
            }
        }
        // Clears the box x and z within ±14 of c and y from c−40 to c+8 before any section builds.
        vider(14, -40, 8);

        // l'espion des progres est rendu a la fin
        var esp = Succes.espion;
        // The sections share ow, c and the player caches, so their order is fixed; a
        // RuntimeException skips every later section and is reported as a single failure.
        try {
            donnees(s);
            recettes(s);
            statique(s);
            dynamique(s);
            poulie(s);
            treuil(s);
            nacelles(s);
            cordelette(s);
            epissure(s);
        } catch (RuntimeException ex) {
            // A thrown exception becomes one failed line carrying the exception text; the full
            // stack trace goes to the mod log.
            CommandesAtelier.verif(false, "t284 : exception " + ex);
            HoleMod.LOGGER.error("[atelier] t284", ex);
        } finally {
            // Puts back the progress hook saved above; sections swap in lambdas that record the
            // scenes they grant.
            Succes.espion = esp;
            // Clears the static winch player list and the anchor randomness hook so nothing set
            // here reaches normal play.
            TreuilBE.ESSAI = null;
            Ancrages.hasard = null;
            // Each fake player used is dismounted, its rope links are dropped, and its inventory,
            // equipment and effects are emptied.
            for (FakePlayer j : FAUX) {
                j.stopRiding();
                Encordement.oublier(s, j.getUUID());
                j.getInventory().clearContent();
                for (EquipmentSlot sl : EquipmentSlot.values()) {
                    j.setItemSlot(sl, ItemStack.EMPTY);
                }
                j.removeAllEffects();
            }
            FAUX.clear();
            // Removes every entity a section registered through zombie or garder.
            for (Entity e : ENTITES) {
                e.discard();
            }
            ENTITES.clear();
            // Clears the same box as at the start, so blocks built by the sections don't stay in
            // the world.
            vider(14, -40, 8);
            // Last sweep over ±48 blocks horizontally and ±160 vertically around c, which also
            // catches items, zombies, sheep, baskets and plumb weights that were never added to
            // ENTITES.
            var zone = new AABB(c).inflate(48, 160, 48);
            for (Entity e : ow.getEntitiesOfClass(Entity.class, zone, entite ->
                    entite instanceof net.minecraft.world.entity.item.ItemEntity
                            || entite instanceof net.minecraft.world.entity.monster.Zombie
                            || entite instanceof net.minecraft.world.entity.animal.Sheep
                            || entite instanceof com.fentetia.hole.escalade.Nacelle
                            || entite instanceof com.fentetia.hole.escalade.PlombLest)) {
                e.discard();
            }
        }
    }

    /** Faux joueur qui monte sur un vehicule en posant le lien par reflexion. */
    static final class Cavalier extends net.neoforged.neoforge.common.util.FakePlayer {
        /**
         * Takes a level and a profile like any fake player; only the mounting behaviour differs.
         */
        Cavalier(ServerLevel niveau, com.mojang.authlib.GameProfile profil) {
            super(niveau, profil);
        }

        /**
         * Refuses when already on that vehicle or when the mount event hook blocks it. Otherwise
         * it leaves any current vehicle, writes Entity's private "vehicle" field and invokes its
         * private addPassenger on the vehicle by reflection instead of calling the inherited
         * startRiding. If either member is not found under those names, the reflective lookup
         * throws and the method logs a warning and returns false.
         */
        @Override
        public boolean startRiding(Entity vehicule, boolean force) {
            if (vehicule == getVehicle()
                    || !net.neoforged.neoforge.event.EventHooks.canMountEntity(this, vehicule, true)) {
                return false;
            }
            try {
                if (isPassenger()) {
                    stopRiding();
                }
                java.lang.reflect.Field champ = Entity.class.getDeclaredField("vehicle");
                champ.setAccessible(true);
                champ.set(this, vehicule);
                java.lang.reflect.Method methode = Entity.class.getDeclaredMethod("addPassenger", Entity.class);
                methode.setAccessible(true);
                methode.invoke(vehicule, this);
                return true;
            } catch (ReflectiveOperationException e) {
                HoleMod.LOGGER.warn("t284 cavalier : " + e);
                return false;
            }
        }
    }

    /**
     * Cache of mounting players by key; it outlives a single lancer call, which is why cavalier
     * checks the level of each cached entry.
     */
    static final Map<Integer, Cavalier> CAVALIERS = new HashMap<>();

    /** Faux joueur cavalier, recree si son niveau a change. */
    static Cavalier cavalier(int k) {
        // Built on first use of a key; the UUID ends with 20 plus the key, so key 2 ends in "22".
        // Keys must keep that sum to two digits so the last UUID group stays twelve characters.
        Cavalier j = CAVALIERS.computeIfAbsent(k, cle -> new Cavalier(ow, new com.mojang.authlib.GameProfile(
                java.util.UUID.fromString("7a5e1830-0000-4000-8000-0000000284" + (20 + cle)),
                "Passager" + cle)));
        // A cached player from another level (for example after the world was reloaded) is dropped
        // and rebuilt; the recursion stops because the new entry is created with the current ow.
        if (j.level() != ow) {
            CAVALIERS.remove(k);
            return cavalier(k);
        }
        // Resets only mounting, game mode, forward input, sneaking and fall distance; unlike faux
        // it keeps the inventory and does not add the player to FAUX.
        j.stopRiding();
        j.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        j.zza = 0;
        j.setShiftKeyDown(false);
        j.resetFallDistance();
        return j;
    }

    /**
     * Returns the fake player for key k (UUID ending in 10 plus k, so faux(5) ends in "15") with
     * inventory, equipment, input, effects, motion, pitch and health reset, so each use starts
     * from the same state whatever a previous section did.
     */
    static FakePlayer faux(int k) {
        FakePlayer j = net.neoforged.neoforge.common.util.FakePlayerFactory.get(ow,
                new com.mojang.authlib.GameProfile(
                        java.util.UUID.fromString("7a5e1830-0000-4000-8000-0000000284" + (10 + k)),
                        "Levage" + k));
        j.stopRiding();
        j.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        j.getInventory().clearContent();
        for (EquipmentSlot sl : EquipmentSlot.values()) {
            j.setItemSlot(sl, ItemStack.EMPTY);
        }
        j.setShiftKeyDown(false);
        j.setJumping(false);
        j.stopUsingItem();
        j.removeAllEffects();
        j.resetFallDistance();
        j.setDeltaMovement(Vec3.ZERO);
        j.setXRot(0);
        j.setHealth(j.getMaxHealth());
        j.zza = 0;
        // Zeroes the per-player rope state held by SurCorde: slack, brake, heat, the two counters
        // and the mode (set back to LIBRE); the previous height becomes NaN, as poser does after a
        // move.
        SurCorde.Etat e = SurCorde.etat(j);
        e.lache = 0;
        e.frein = 0;
        e.chaleur = 0;
        e.fn = 0;
        e.fi = 0;
        e.mode = SurCorde.Mode.LIBRE;
        e.yPrec = Double.NaN;
        // Any rope link left from an earlier use is dropped before the player is registered again
        // with Encordement.
        Encordement.oublier(ow.getServer(), j.getUUID());
        Encordement.connaitre(j);
        // FAUX stays free of duplicates, so the cleanup in lancer handles each player once.
        if (!FAUX.contains(j)) {
            FAUX.add(j);
        }
        return j;
    }

    /** Place le joueur, sans elan ni chute. */
    static void poser(FakePlayer j, double x, double y, double z, boolean sol) {
        // Yaw and pitch 0 leave the player facing south (+z) and level.
        j.moveTo(x, y, z, 0, 0);
        j.setOnGround(sol);
        j.setDeltaMovement(Vec3.ZERO);
        j.resetFallDistance();
        // Discards the height sample from before the move, so the next SurCorde step does not
        // compare against the old position.
        SurCorde.etat(j).yPrec = Double.NaN;
    }

    /** Vide le chantier : tout bloc de la boite devient de l'air. */
    static void vider(int r, int bas, int haut) {
        // Box from c+(−r, bas, −r) to c+(r, haut, r); with (14, −40, 8) that is 29 × 49 × 29
        // blocks. Flags 2 | 32 update clients and suppress drops, with no neighbour updates, so
        // clearing the site spawns no items; air blocks are skipped.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, bas, -r), c.offset(r, haut, r))) {
            if (!ow.getBlockState(p).isAir()) {
                ow.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 32);
            }
        }
    }

    /** Vide les n blocs sous p. */
    static void colonne(BlockPos p, int n) {
        // Clears p.below(1) through p.below(n); p itself is left as it is, so an anchor at p keeps
        // its block while the shaft under it opens up.
        for (int k = 1; k <= n; k++) {
            BlockPos q = p.below(k);
            if (!ow.getBlockState(q).isAir()) {
                ow.setBlock(q, Blocks.AIR.defaultBlockState(), 2 | 32);
            }
        }
    }

    /**
     * Removes dropped items within ±48 horizontally and ±160 vertically of c, so later counts
     * through sol start from zero.
     */
    static void videItems() {
        for (ItemEntity e : ow.getEntitiesOfClass(ItemEntity.class,
                new AABB(c).inflate(48, 160, 48))) {
            e.discard();
        }
    }

    /**
     * Reads a classpath resource as UTF-8 text; a missing or unreadable resource gives null, which
     * callers count as absent.
     */
    static String res(String chemin) {
        try (InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(chemin)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Adds up the counts of every inventory slot holding item i, so split stacks are counted
     * together.
     */
    static int compter(FakePlayer j, net.minecraft.world.item.Item i) {
        int n = 0;
        for (int k = 0; k < j.getInventory().getContainerSize(); k++) {
            if (j.getInventory().getItem(k).is(i)) {
                n += j.getInventory().getItem(k).getCount();
            }
        }
        return n;
    }

    /**
     * Adds up the counts of dropped item entities of item i in the same zone that videItems
     * clears.
     */
    static int sol(net.minecraft.world.item.Item i) {
        int n = 0;
        for (ItemEntity e : ow.getEntitiesOfClass(ItemEntity.class,
                new AABB(c).inflate(48, 160, 48))) {
            if (e.getItem().is(i)) {
                n += e.getItem().getCount();
            }
        }
        return n;
    }

    /**
     * Counts rope blocks going down from haut, haut included, stopping at the first non-rope block
     * or at 200; a rope filling haut and the 47 blocks below it gives 48.
     */
    static int corde(BlockPos haut) {
        int k = 0;
        BlockPos p = haut;
        while (k < 200 && ow.getBlockState(p).is(Cordes.CORDE.get())) {
            k++;
            p = p.below();
        }
        return k;
    }

    /**
     * Looks an item up by its path in the mod namespace; the item registry answers an unknown id
     * with its default entry rather than null.
     */
    static net.minecraft.world.item.Item it(String id) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM
                .get(com.fentetia.hole.HoleMod.id(id));
    }

    /**
     * New stack of the static rope of rank r; list index and rank are the same.
     */
    static ItemStack st(int r) {
        return new ItemStack(Levage.STATIQUES.get(r).get());
    }

    /**
     * New stack of the dynamic rope of rank r, indexed like st.
     */
    static ItemStack dy(int r) {
        return new ItemStack(Levage.DYNAMIQUES.get(r).get());
    }

    /** Jambieres de cuir avec le baudrier monte. */
    static ItemStack jambieres(int baudrier) {
        // Leather leggings with the harness of the given index mounted through the accessory
        // recipe's own logic.
        ItemStack l = new ItemStack(net.minecraft.world.item.Items.LEATHER_LEGGINGS);
        return RecetteAccessoire.monter(l, new ItemStack(Escalade.BAUDRIERS.get(baudrier).get()));
    }

    /** Pose un ancrage de la famille et du rang donnes, tourne au nord contre un bloc. */
    static BlockPos ancrage(int famille, int rang, int dx, int dy) {
        // The anchor sits at c+(dx, dy, 0) with its support block on its north side: an oak log
        // for family 0, stone for any other family.
        BlockPos p = c.offset(dx, dy, 0);
        ow.setBlock(p.north(), (famille == 0 ? Blocks.OAK_LOG : Blocks.STONE)
                .defaultBlockState(), 2);
        // Flags 2 | 1 also update neighbours, unlike the air writes in vider.
        ow.setBlock(p, Ancrages.bloc(famille).defaultBlockState()
                .setValue(BlocAncrageB.FACING, Direction.NORTH)
                .setValue(BlocAncrageB.RANG, rang), 2 | 1);
        return p;
    }

    static net.minecraft.world.entity.monster.Zombie zombie(double x, double y, double z) {
        // The zombie has no AI and no gravity, so its height changes only when game code moves it;
        // the hoisting checks compare its height to 1e-6.
        net.minecraft.world.entity.monster.Zombie m = net.minecraft.world.entity.EntityType.ZOMBIE.create(ow);
        m.moveTo(x, y, z, 0, 0);
        m.setNoAi(true);
        m.setNoGravity(true);
        m.setOnGround(false);
        ow.addFreshEntity(m);
        ENTITES.add(m);
        return m;
    }

    /** Tient une entite jusqu'a la fin de l'epreuve. */
    static <T extends Entity> T garder(T e) {
        // Registers the entity for removal in lancer and hands it back, so it can wrap a creation
        // call.
        ENTITES.add(e);
        return e;
    }

    /** Tous les objets du lot. */
    static List<net.minecraft.world.item.Item> tous() {
        // Gathers the items of eight groups in a fixed order; donnees expects 4+4+3+4+4+3+4+3 = 29
        // items in all.
        List<net.minecraft.world.item.Item> l = new ArrayList<>();
        for (List<? extends net.neoforged.neoforge.registries.DeferredItem<?>> g : List.of(
                Levage.STATIQUES, Levage.DYNAMIQUES, Levage.KITS, Levage.POULIES, Levage.TREUILS,
                Levage.PANIERS, Levage.SACS, Levage.LESTS)) {
            for (net.neoforged.neoforge.registries.DeferredItem<?> d : g) {
                l.add(d.get());
            }
        }
        return l;
    }

    // --- 1. donnees ---

    static void donnees(MinecraftServer s) {
        // Language files are read once as raw text; keys are searched by quoted substring, not
        // parsed as JSON.
        String fr = res("assets/fentetia_hole/lang/fr_fr.json");
        String en = res("assets/fentetia_hole/lang/en_us.json");
        List<String> manque = new ArrayList<>();
        int n = 0, onglet = 0;
        for (net.minecraft.world.item.Item i : tous()) {
            String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(i).getPath();
            n++;
            // les cordes de rang 0 partagent l'aide de leur famille ; les autres objets ont la leur
            String tip = i instanceof ObjetCorde o
                    ? (o.rang > 0 ? id
                            : o.statique ? "hole_corde_statique.usage" : "hole_corde_dynamique.usage")
                    : id;
            // Both the name key and the tooltip key must appear in both language files; each key
            // missing from either file adds one entry to manque.
            for (String k : List.of("item.fentetia_hole." + id,
                    "tooltip.fentetia_hole." + tip)) {
                if (fr == null || en == null || !fr.contains("\"" + k + "\"")
                        || !en.contains("\"" + k + "\"")) {
                    manque.add(k);
                }
            }
            // Needs three resources per item: the flat icon, the 3D model under escalade and the
            // escalade texture; any absence adds one "ressources <id>" entry.
            if (res("assets/fentetia_hole/textures/item/" + id + ".png") == null
                    || res("assets/fentetia_hole/models/item/escalade/" + id + ".json") == null
                    || res("assets/fentetia_hole/textures/item/escalade/" + id + ".png") == null) {
                manque.add("ressources " + id);
            }
            // Counts the items placed in the hole_escalade creative tab; all 29 are expected
            // there.
            onglet += Onglets.onglet(i, id).equals("hole_escalade") ? 1 : 0;
        }
        // modeles en usage : nacelles posees et plombs (dix attendus)
        int usage = 0;
        // 3 baskets and 4 bags each need a "_pose" model and the loop below adds 3 plumb models,
        // giving the expected 10.
        for (List<net.neoforged.neoforge.registries.DeferredItem<ObjetNacelle>> g :
                List.of(Levage.PANIERS, Levage.SACS)) {
            for (var d : g) {
                usage += res("assets/fentetia_hole/models/item/escalade/"
                        + net.minecraft.core.registries.BuiltInRegistries.ITEM
                                .getKey(d.get()).getPath() + "_pose.json") != null ? 1 : 0;
            }
        }
        for (int r = 0; r < 3; r++) {
            usage += res("assets/fentetia_hole/models/item/escalade/plomb_" + r + ".json") != null ? 1 : 0;
        }
        // états de blocs : corde par sorte et bout, poulie, treuil
        String ec = res("assets/fentetia_hole/blockstates/hole_corde.json");
        String ep = res("assets/fentetia_hole/blockstates/hole_poulie_posee.json");
        String et = res("assets/fentetia_hole/blockstates/hole_treuil_pose.json");
        // Every blockstate file and both block/entity names must be present; the rope file must
        // hold the "bout=true,sorte=4" variant, the pulley file the suspendue and cordee
        // properties, the winch file deroule and actif.
        boolean etats = ec != null && ec.contains("bout=true,sorte=4")
                && ep != null && ep.contains("\"suspendue\"") && ep.contains("\"cordee\"")
                && et != null && et.contains("\"deroule\"") && et.contains("\"actif\"")
                && fr != null && fr.contains("\"block.fentetia_hole.hole_treuil_pose\"")
                && fr.contains("\"entity.fentetia_hole.hole_nacelle\"");
        // huit rubans de cordee
        int rubans = 0;
        for (int k = 1; k <= 8; k++) {
            rubans += res("assets/fentetia_hole/textures/entity/cordee_" + k + ".png") != null ? 1 : 0;
        }
        // Expected durabilities: static rank 0 is 48 and rank 1 whatever Escalade.durabilite(48,
        // 4) yields; dynamic rank 0 is 32, kits 0 and 2 are 4 and 8, bag 0 is 128 and weight 0 is
        // 64.
        boolean dur = st(0).getMaxDamage() == 48 && st(1).getMaxDamage() == Escalade.durabilite(48, 4)
                && dy(0).getMaxDamage() == 32
                && new ItemStack(Levage.KITS.get(0).get()).getMaxDamage() == 4
                && new ItemStack(Levage.KITS.get(2).get()).getMaxDamage() == 8
                && new ItemStack(Levage.SACS.get(0).get()).getMaxDamage() == 128
                && new ItemStack(Levage.LESTS.get(0).get()).getMaxDamage() == 64;
        // sept progres du lot, presents et connus de Succes
        int pr = 0;
        // An advancement counts only if the server has fentetia_hole:hole/s0/<name> and Succes
        // lists the name in CONNUS; seven are expected.
        for (String a : List.of("corde_statique", "poulie_posee", "poulie_hisse",
                "treuil_pose", "panier_descente", "lest_sonde", "epissure")) {
            pr += s.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                    "hole/s0/" + a)) != null && Succes.CONNUS.contains(a) ? 1 : 0;
        }
        // One combined verdict; the message lists each count against its expected value so a
        // failing part can be found.
        CommandesAtelier.verif(n == 29 && manque.isEmpty() && onglet == 29 && usage == 10 && etats
                        && rubans == 8 && dur && pr == 7,
                String.format(Locale.ROOT, "t284 donnees : %d objets (4 statiques, 4 dynamiques, 3 kits, "
                                + "4 poulies, 4 treuils, 3 paniers, 4 sacs, 3 cordelettes), textes/modeles 3D/icones %s, "
                                + "onglet equipement %d/29, modeles en usage %d/10, etats (corde x sorte, poulie, treuil) %s, "
                                + "rubans de cordee %d/8, durabilites %s, progres %d/7",
                        n, manque.isEmpty() ? "ok" : manque.toString(), onglet, usage, etats, rubans, dur, pr));
    }

    // --- 2. recettes ---

    static net.minecraft.world.item.crafting.CraftingRecipe recette(MinecraftServer s, String id) {
        // Recipes are looked up as fentetia_hole:hole/<id>; a missing recipe or one that is not a
        // crafting recipe gives null.
        var h = s.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id));
        return h.isPresent() && h.get().value() instanceof net.minecraft.world.item.crafting.CraftingRecipe r ? r : null;
    }

    static void recettes(MinecraftServer s) {
        // Every item of the lot needs a crafting recipe named after its registry path; 29 are
        // expected.
        int presentes = 0;
        for (net.minecraft.world.item.Item i : tous()) {
            presentes += recette(s, net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getKey(i).getPath()) != null ? 1 : 0;
        }
        net.minecraft.core.RegistryAccess reg = s.registryAccess();

        // corde dynamique : fils, laine et corde d'alpiniste
        var rd = recette(s, "hole_corde_dynamique");
        var S = new ItemStack(net.minecraft.world.item.Items.STRING);
        var W = new ItemStack(net.minecraft.world.item.Items.WHITE_WOOL);
        var A = new ItemStack(Outils.CORDE_ALPINISTE.get());
        var E = ItemStack.EMPTY;
        // Rows of the 3 × 3 grid: string, white wool, string / empty, alpinist rope, empty /
        // empty, white wool, empty.
        var in = net.minecraft.world.item.crafting.CraftingInput.of(3, 3,
                List.of(S.copy(), W.copy(), S.copy(), E, A, E, E, W.copy(), E));
        // assemble runs only after a match, so a missing or non-matching recipe yields EMPTY and
        // every later is() check fails.
        ItemStack o = rd != null && rd.matches(in, ow) ? rd.assemble(in, reg) : ItemStack.EMPTY;
        boolean dyn = o.is(Levage.DYNAMIQUES.get(0).get());

        // statique -> soie : nom et usure au prorata gardes
        var rs = recette(s, "hole_corde_statique_soie");
        var c0 = st(0);
        c0.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
                net.minecraft.network.chat.Component.literal("Ligne de Lou"));
        // With 48 durability, 12 damage is exactly a quarter, so the output must carry round(0.25
        // × its own maximum).
        c0.setDamageValue(12); // un quart use
        var so = new ItemStack(it("hole_soie_tisseuse"));
        // 3 × 2 grid: the named, worn rope top left, four silk pieces, one empty slot.
        var si = net.minecraft.world.item.crafting.CraftingInput.of(3, 2,
                List.of(c0, so.copy(), so.copy(), so.copy(), so.copy(), E));
        ItemStack os = rs != null && rs.matches(si, ow) ? rs.assemble(si, reg) : ItemStack.EMPTY;
        boolean garde = os.is(Levage.STATIQUES.get(1).get())
                && os.getHoverName().getString().equals("Ligne de Lou")
                && os.getDamageValue() == Math.round(0.25 * os.getMaxDamage());

        // panier -> soie : le contenu est garde
        var rp = recette(s, "hole_panier_soie");
        var p0 = new ItemStack(Levage.PANIERS.get(0).get());
        // A 27-slot container with five diamonds in slot 3; the upgraded basket must still contain
        // those five diamonds.
        var l = net.minecraft.core.NonNullList.withSize(27, ItemStack.EMPTY);
        l.set(3, new ItemStack(net.minecraft.world.item.Items.DIAMOND, 5));
        p0.set(net.minecraft.core.component.DataComponents.CONTAINER,
                net.minecraft.world.item.component.ItemContainerContents.fromItems(l));
        var co = new ItemStack(it("hole_soie_cocon"));
        var pi = net.minecraft.world.item.crafting.CraftingInput.of(3, 2,
                List.of(p0, co.copy(), co.copy(), co.copy(), co.copy(), E));
        ItemStack op = rp != null && rp.matches(pi, ow) ? rp.assemble(pi, reg) : ItemStack.EMPTY;
        boolean contenu = op.is(Levage.PANIERS.get(1).get())
                && op.getOrDefault(net.minecraft.core.component.DataComponents.CONTAINER,
                        net.minecraft.world.item.component.ItemContainerContents.EMPTY)
                        .stream().anyMatch(stack -> stack.is(
                                net.minecraft.world.item.Items.DIAMOND) && stack.getCount() == 5);

        // la poulie prismite se fait depuis la poulie du rang juste en dessous,
        // pas depuis la poulie de base
        var rm = recette(s, "hole_poulie_prismite");
        var lp = new ItemStack(it("hole_lingot_prismite"));
        var ca = new ItemStack(it("hole_carapace_carco"));
        // True only when the rank-0 pulley with the same ingot and shell pattern is rejected and
        // the rank-1 pulley is accepted, both in a 2 × 2 grid.
        boolean saut = rm != null
                && !rm.matches(net.minecraft.world.item.crafting.CraftingInput.of(2, 2,
                        List.of(new ItemStack(Levage.POULIES.get(0).get()),
                                lp.copy(), lp.copy(), ca.copy())), ow)
                && rm.matches(net.minecraft.world.item.crafting.CraftingInput.of(2, 2,
                        List.of(new ItemStack(Levage.POULIES.get(1).get()),
                                lp.copy(), lp.copy(), ca.copy())), ow);

        // The wear figures are printed so a ratio mismatch can be read off directly.
        CommandesAtelier.verif(presentes == 29 && dyn && garde && contenu && saut,
                String.format(Locale.ROOT, "t284 recettes : %d/29 ; corde dynamique faite d'une corde d'alpiniste (%s) ; "
                                + "statique -> soie : nom et usure au prorata gardes (%s, %d/%d) ; "
                                + "panier -> soie : contenu garde (%s) ; pas de saut dans la chaine des poulies (%s)",
                        presentes, dyn, garde, os.getDamageValue(), os.getMaxDamage(), contenu, saut));
    }

    // --- 3. descente sur corde statique ---

    /** Distance descendue en 20 tics au descendeur, depart six blocs sous l'ancrage. */
    static double descente(BlockPos haut, int sorte) {
        // Fake player 0 holds a rank-0 descender and starts six blocks under the anchor, in the
        // air; each of the 20 ticks runs the rope step and then travel with no input, and the
        // result is the height lost, positive when descending.
        FakePlayer j = faux(0);
        j.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        poser(j, haut.getX() + 0.5, haut.getY() - 6, haut.getZ() + 0.5, false);
        double y0 = j.getY();
        for (int i = 0; i < 20; i++) {
            SurCorde.tic(j);
            j.travel(Vec3.ZERO);
        }
        return y0 - j.getY();
    }

    static void statique(MinecraftServer s) {
        // Starts from an empty site with no loose items, since the drop checks below count items
        // on the ground.
        vider(14, -40, 8);
        videItems();
        // quatre poses : spit, piton, crochet sur un bord, relais
        int[] lg = new int[4], so = new int[4];
        BlockPos[] h = new BlockPos[4];
        // Spit anchor (family 2) at dx −6 with 140 blocks cleared below, so even the 128-block
        // rope hangs free.
        var sp = ancrage(2, 0, -6, 0);
        colonne(sp, 140);
        // poser returns the top position of the placed rope; its length is counted from the block
        // below that position.
        h[0] = ((ObjetCorde) st(0).getItem()).poser(ow, sp, Direction.SOUTH, Direction.NORTH, st(0));
        // Piton at dx −3 on a stone backing, fixed to face north.
        var pi = c.offset(-3, 0, 0);
        ow.setBlock(pi.north(), Blocks.STONE.defaultBlockState(), 2);
        ow.setBlock(pi, Cordes.PITON.get().defaultBlockState()
                .setValue(BlocPiton.FACING, Direction.NORTH), 3);
        colonne(pi, 140);
        h[1] = ((ObjetCorde) st(1).getItem()).poser(ow, pi, Direction.SOUTH, Direction.NORTH, st(1));
        // Edge hook: a bare stone block at c−z, hooked from above with the rope falling on its
        // south side; the position returned must become an anchor block flagged STATIQUE.
        var bord = c.offset(0, 0, -1);
        ow.setBlock(bord, Blocks.STONE.defaultBlockState(), 2);
        colonne(bord.south(), 140);
        h[2] = ((ObjetCorde) st(2).getItem()).poser(ow, bord, Direction.UP, Direction.SOUTH, st(2));
        // Relay anchor (family 3) at dx 4.
        var re = ancrage(3, 0, 4, 0);
        colonne(re, 140);
        h[3] = ((ObjetCorde) st(3).getItem()).poser(ow, re, Direction.SOUTH, Direction.NORTH, st(3));
        boolean poses = true;
        // For each placed rope, records its length and the rope kind reported five blocks under
        // its top.
        for (int r = 0; r < 4; r++) {
            poses &= h[r] != null;
            if (h[r] != null) {
                lg[r] = corde(h[r].below());
                so[r] = Levage.sortePosee(ow, h[r].below(5));
            }
        }
        boolean ancreSt = h[2] != null && ow.getBlockState(h[2]).is(Cordes.ANCRE.get())
                && ow.getBlockState(h[2]).getValue(BlocAncre.STATIQUE);
        // Ranks 0 to 3 must give lengths 48, 64, 80 and 128 and kinds 1 to 4.
        boolean longueurs = poses && lg[0] == 48 && lg[1] == 64 && lg[2] == 80 && lg[3] == 128
                && so[0] == 1 && so[1] == 2 && so[2] == 3 && so[3] == 4;

        // enroulee : la corde statique revient avec son usure, pas un rouleau
        FakePlayer j = faux(0);
        // Sets wear 5 on the stack recorded for the spit rope, so the rope handed back must carry
        // that same 5.
        var posee = CordesPosees.ici(ow, sp);
        if (posee != null) {
            posee.setDamageValue(5);
        }
        poser(j, sp.getX() + 0.5, sp.getY() - 3, sp.getZ() + 0.5, false);
        // Fake player 0 stands three blocks under the spit and collects from the rope block level
        // with it; "enroule" with one rank-0 static rope and no roll is expected.
        String r0 = Ancrage.recuperer(ow, sp.below(3), j);
        boolean rendue = "enroule".equals(r0)
                && compter(j, Levage.STATIQUES.get(0).get()) == 1
                && compter(j, Cordes.ROULEAU.get()) == 0
                && !ow.getBlockState(sp.below()).is(Cordes.CORDE.get());
        // usure de la corde rendue
        int usureGardee = -1;
        // If several slots hold the rope, the last one found gives the wear.
        for (int k = 0; k < j.getInventory().getContainerSize(); k++) {
            if (j.getInventory().getItem(k).is(Levage.STATIQUES.get(0).get())) {
                usureGardee = j.getInventory().getItem(k).getDamageValue();
            }
        }
        videItems();
        // Breaking the edge anchor with flag 3 must drop the rank-2 static rope itself (one item)
        // and no roll.
        if (h[2] != null) {
            ow.setBlock(h[2], Blocks.AIR.defaultBlockState(), 3);
        }
        // ancre cassee : la corde tombe au sol, pas un rouleau
        boolean ancreRend = sol(Levage.STATIQUES.get(2).get()) == 1 && sol(Cordes.ROULEAU.get()) == 0;
        vider(14, -40, 8);

        // descente : plus rapide sur statique que sur corde ordinaire
        var a = ancrage(2, 0, 0, 0);
        colonne(a, 60);
        ((BlocAncrageB) Ancrages.bloc(2)).corder(ow, a);
        double dOrd = descente(a, 0);
        Ancrage.enrouler(ow, a, faux(1));
        ((ObjetCorde) st(0).getItem()).poser(ow, a, Direction.SOUTH, Direction.NORTH, st(0));
        double dSt = descente(a, 1);
        // The static must be 12% to 30% faster than the ordinary rope, and the ordinary one must
        // cover more than a block; with dOrd = 2.0, dSt must lie strictly between 2.24 and 2.60.
        boolean vite = dOrd > 1 && dSt / dOrd > 1.12 && dSt / dOrd < 1.30;

        // soie poisseuse : la base ne tient pas, la soie tient, sauf regard en bas
        FakePlayer p = faux(1);
        poser(p, a.getX() + 0.5, a.getY() - 8, a.getZ() + 0.5, false);
        // Player 1, eight blocks down, asks for the speed under a −0.4 fall: on the rank-0 static
        // the answer must be null.
        Vec3 base = SurCorde.vitesse(p, new Vec3(0, -0.4, 0), false);
        Ancrage.enrouler(ow, a, faux(2));
        ((ObjetCorde) st(1).getItem()).poser(ow, a, Direction.SOUTH, Direction.NORTH, st(1));
        // Fetched again so the rope state is reset after the rope change; on the rank-1 silk the
        // speed must be non-null with y 0.
        p = faux(1);
        poser(p, a.getX() + 0.5, a.getY() - 8, a.getZ() + 0.5, false);
        Vec3 tient = SurCorde.vitesse(p, new Vec3(0, -0.4, 0), false);
        // Pitch 70 looks steeply down; with it, the silk must return null again, and the pitch
        // goes back to 0 for later steps.
        p.setXRot(70);
        Vec3 glisse = SurCorde.vitesse(p, new Vec3(0, -0.4, 0), false);
        p.setXRot(0);
        boolean poisse = base == null && tient != null && tient.y == 0 && glisse == null;

        // l'arret au descendeur : a-coup sec, baudrier, 3 usures
        Ancrage.enrouler(ow, a, faux(2));
        ((ObjetCorde) st(0).getItem()).poser(ow, a, Direction.SOUTH, Direction.NORTH, st(0));
        // Baseline of the harness sudden-stop counter; the stop must raise it by exactly one.
        int secs0 = Baudriers.secs;
        j = faux(0);
        j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        // Twenty blocks down, wearing the rank-0 harness, with a descender and 5 blocks of fall
        // distance: one rope step must cancel the fall (below 1) and put 3 wear on the placed
        // rope.
        poser(j, a.getX() + 0.5, a.getY() - 20, a.getZ() + 0.5, false);
        j.fallDistance = 5;
        SurCorde.tic(j);
        var ici = CordesPosees.ici(ow, a);
        boolean sec = j.fallDistance < 1 && Baudriers.secs == secs0 + 1
                && ici != null && ici.getDamageValue() == 3;
        // usee au-dela de sa durabilite : la statique casse, sa colonne avec
        int r1 = CordesPosees.rompues;
        // 100 wear exceeds the rank-0 durability of 48, so user must report a break, rompues rises
        // by one, the rope column disappears and the anchor loses CORDEE.
        boolean casse = CordesPosees.user(ow, a, 100) && CordesPosees.rompues == r1 + 1
                && !ow.getBlockState(a.below()).is(Cordes.CORDE.get())
                && !ow.getBlockState(a).getValue(BlocAncrageB.CORDEE);

        // rhizome vivant : la corde posee et celle du sac se reparent, la soie non
        ((ObjetCorde) st(2).getItem()).poser(ow, a, Direction.SOUTH, Direction.NORTH, st(2));
        // The rank-2 placed rope starts at 10 wear, and one repair pass over the server's placed
        // ropes must bring it to 9.
        var rz = CordesPosees.ici(ow, a);
        if (rz != null) {
            rz.setDamageValue(10);
        }
        CordesPosees.de(s).reparer();
        // A rank-2 stack at 7 wear heals to 6 through vivre; the rank-1 silk stack at 7 must stay
        // at 7.
        var poche = st(2);
        poche.setDamageValue(7);
        ObjetCorde.vivre(poche);
        var soie = st(1);
        soie.setDamageValue(7);
        ObjetCorde.vivre(soie);
        boolean vivante = rz != null
                && CordesPosees.ici(ow, a).getDamageValue() == 9
                && poche.getDamageValue() == 6 && soie.getDamageValue() == 7;

        // Hands back the ropes still placed; the edge anchor at h[2] was already broken above.
        for (BlockPos q : new BlockPos[]{h[0], h[1], h[3], a}) {
            if (q != null) {
                CordesPosees.rendre(ow, q);
            }
        }
        // The printed fields follow the order of the checks above, so each boolean can be matched
        // to its step.
        CommandesAtelier.verif(longueurs && ancreSt && rendue && usureGardee == 5 && ancreRend
                        && vite && poisse && sec && casse && vivante,
                String.format(Locale.ROOT, "t284 corde statique : longueurs spit/piton/crochet/relais %d/%d/%d/%d "
                                + "(48/64/80/128), sortes posees %d/%d/%d/%d, ancre statique %s ; "
                                + "enroulee : la corde revient (%s, usure %d) ; ancre cassee : la corde, pas un rouleau (%s) ; "
                                + "descendeur ordinaire %.2f / statique %.2f blocs en 1 s (%s) ; "
                                + "soie poisseuse (base %s, tient %s, regard en bas %s) ; "
                                + "arret au descendeur : a-coup sec + 3 usures (%s) ; usee : casse (%s) ; "
                                + "rhizome vivant (%s)",
                        lg[0], lg[1], lg[2], lg[3], so[0], so[1], so[2], so[3], ancreSt,
                        rendue, usureGardee, ancreRend, dOrd, dSt, vite,
                        base, tient, glisse, sec, casse, vivante));
    }

    // --- 4. cordee : dynamique, ruban, statique, ozone ---

    /** Pose un joueur en decalage du centre du chantier. */
    static void place(FakePlayer j, double dx, double dy, double dz, boolean sol) {
        // Offsets are taken from the centre of block c on x and z, and from its bottom face on y.
        poser(j, c.getX() + 0.5 + dx, c.getY() + dy, c.getZ() + 0.5 + dz, sol);
    }

    /** Encorde a et b avec la corde donnee, comme le fait un joueur, et rend leur segment. */
    static Encordement.Segment lier(MinecraftServer s, FakePlayer a, FakePlayer b, ItemStack corde) {
        // a stands at the centre and b three blocks south, both on the ground; the rope goes into
        // a's main hand before binding, as when a player uses it. The segment returned is null if
        // Encordement made no link.
        place(a, 0, 0, 0, true);
        place(b, 0, 0, 3, true);
        a.setItemInHand(InteractionHand.MAIN_HAND, corde);
        Encordement.encorder(a, b, corde);
        return Encordement.segment(s, a.getUUID(), b.getUUID());
    }

    static void dynamique(MinecraftServer s) {
        vider(14, -40, 8);
        // les chiffres de base : longueur, rupture, usures, sortes
        boolean chiffres = Levage.longCordee(new ItemStack(Outils.CORDE_ALPINISTE.get())) == 8.0
                && Levage.rupture(new ItemStack(Outils.CORDE_ALPINISTE.get())) == 14.0
                && Levage.longCordee(dy(0)) == 10.0 && Levage.rupture(dy(0)) == 18.0
                && Levage.rupture(dy(1)) == 22.0 && Levage.longCordee(st(0)) == 8.0
                && Levage.usureArret(dy(0), 1) == 2 && Levage.usureArret(dy(1), 1) == 1
                && Levage.usureArret(st(0), 1) == 3 && !Levage.sansFracture(dy(1))
                && Levage.sansFracture(dy(2)) && Levage.sansFracture(dy(3))
                && !Levage.isolante(dy(2)) && Levage.isolante(dy(3))
                && Levage.sorte(dy(0)) == 5 && Levage.sorte(st(3)) == 4;

        FakePlayer a = faux(0), b = faux(1);
        var g = lier(s, a, b, dy(0));
        // a neuf blocs : corde libre ; a onze : retenu, sans a-coup
        place(b, 0.5, -9, 0, false);
        var e9 = g == null ? null : Encordement.tendre(g, a, b);
        // Eleven blocks below, falling at 1.2 with 9 blocks of fall distance, the line must hold
        // (RETENU) without a sudden-stop event. Its wear must be twice the harness factor of b,
        // who wears no harness here.
        place(b, 0.5, -11, 0, false);
        b.fallDistance = 9;
        b.setDeltaMovement(0, -1.2, 0);
        int ac0 = Baudriers.acoups;
        var e11 = g == null ? null : Encordement.tendre(g, a, b);
        // usure de l'arret : deux par facteur du baudrier
        boolean dyn = e9 == Encordement.Etat.LIBRE && e11 == Encordement.Etat.RETENU
                && Baudriers.acoups == ac0 && g.corde.getDamageValue() == 2 * Baudriers.facteur(b);
        // Nineteen blocks below on the same pair: the line with break 18 is expected to snap
        // (ROMPU, checked in the verdict).
        place(b, 0.5, -19, 0, false);
        var r19 = g == null ? null : Encordement.tendre(g, a, b);
        // a dix-neuf blocs, le ruban ne rompt pas
        a = faux(0);
        b = faux(1);
        var gr = lier(s, a, b, dy(1));
        place(b, 0.5, -19, 0, false);
        var r19r = gr == null ? null : Encordement.tendre(gr, a, b);

        // statique : retenue par un a-coup sec, trois usures
        a = faux(0);
        b = faux(1);
        var gs = lier(s, a, b, st(0));
        // The static partner line with b harnessed, 8.6 blocks down past its 8-block length: it
        // holds with one sudden stop and 3 wear.
        b.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
        place(b, 0.5, -8.6, 0, false);
        b.fallDistance = 8.6f;
        b.setDeltaMovement(0, -1.2, 0);
        int secs0 = Baudriers.secs;
        var es = gs == null ? null : Encordement.tendre(gs, a, b);
        boolean sec = es == Encordement.Etat.RETENU && Baudriers.secs == secs0 + 1
                && gs.corde.getDamageValue() == 3;

        // l'ozone : la corde isolante ne conduit pas, le tendon si
        a = faux(0);
        b = faux(1);
        // With the insulating rank-3 rope, b must not appear among the conductors; with the rank-2
        // tendon it must be the only one.
        lier(s, a, b, dy(3));
        var vo = SangOrage.conducteurs(a, List.of(b));
        a = faux(0);
        b = faux(1);
        lier(s, a, b, dy(2));
        var vt = SangOrage.conducteurs(a, List.of(b));
        boolean ozone = vo.isEmpty() && vt.size() == 1;

        // Part of the printed data dereferences g and gs only after null checks, so a missing
        // segment still prints as −1.
        CommandesAtelier.verif(chiffres && dyn && r19 == Encordement.Etat.ROMPU && r19r != Encordement.Etat.ROMPU
                        && sec && ozone,
                String.format(Locale.ROOT, "t284 cordee : chiffres (alpiniste 8/14, dynamique 10/18, "
                                + "ruban 22, usures 2/1/3, tendon sans fracture, ozone isolante, sortes) %s ; "
                                + "dynamique a 9 blocs %s, chute a 11 %s sans a-coup ni baudrier, usure %d ; "
                                + "a 19 blocs dynamique %s, ruban %s ; statique : %s, a-coup sec, usure %d ; "
                                + "ozone : conducteurs %d (tendon %d)",
                        chiffres, e9, e11, g == null ? -1 : g.corde.getDamageValue(),
                        r19, r19r, es, gs == null ? -1 : gs.corde.getDamageValue(), vo.size(), vt.size()));
    }

    // --- 5. poulie : pose, hissage, moufle, resine, arete ---

    static void poulie(MinecraftServer s) {
        vider(14, -40, 8);
        // --- 5a. la pose ---
        var m = c.offset(-4, 0, -1);
        // Pulley on a stone wall lands one block south, not suspended; under the north-facing
        // piton at c+(0,2,0) with DOWN it lands one block below, suspended; in open air at
        // c+(6,0,3) it is refused.
        ow.setBlock(m, Blocks.STONE.defaultBlockState(), 2);
        var pm = ObjetPoulie.poser(ow, m, Direction.SOUTH, 0);
        var pi = c.offset(0, 2, 0);
        ow.setBlock(pi.north(), Blocks.STONE.defaultBlockState(), 2);
        ow.setBlock(pi, Cordes.PITON.get().defaultBlockState()
                .setValue(BlocPiton.FACING, Direction.NORTH), 3);
        var ps = ObjetPoulie.poser(ow, pi, Direction.DOWN, 0);
        var vide = ObjetPoulie.poser(ow, c.offset(6, 0, 3), Direction.SOUTH, 0);
        boolean pose = pm != null && pm.equals(m.south())
                && !ow.getBlockState(pm).getValue(BlocPoulie.SUSPENDUE)
                && ps != null && ps.equals(pi.below())
                && ow.getBlockState(ps).getValue(BlocPoulie.SUSPENDUE)
                && vide == null;

        // --- 5b. la corde pend sous la poulie ---
        colonne(ps, 40);
        // corder returns the length placed; the pulley must be marked CORDEE and exactly that many
        // rope blocks must hang under it.
        int lg = ((BlocAncrageB) Levage.POULIE_B.get()).corder(ow, ps);
        boolean cordee = lg > 0 && ow.getBlockState(ps).getValue(BlocAncrageB.CORDEE)
                && corde(ps.below()) == lg;

        // --- 5c. hissage simple : deux corps a 0,2 ; a 8 blocs, progres ---
        var h = faux(0);
        h.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Cordes.ROULEAU.get()));
        h.setShiftKeyDown(true);
        poser(h, ps.getX() + 1.5, ps.getY() - 1, ps.getZ() + 0.5, true);
        // Zombies 12, 16 and 20 blocks under the pulley; one haul must lift two bodies, z1 by
        // exactly 0.2, leave z3 in place and add one creak.
        var z1 = zombie(ps.getX() + 0.5, ps.getY() - 12, ps.getZ() + 0.5);
        var z2 = zombie(ps.getX() + 0.5, ps.getY() - 16, ps.getZ() + 0.5);
        var z3 = zombie(ps.getX() + 0.5, ps.getY() - 20, ps.getZ() + 0.5);
        double y1 = z1.getY(), y3 = z3.getY();
        int b0 = Levage.bruits;
        // on note les progres accordes
        List<String> ev = new ArrayList<>();
        // Records each scene granted instead of the normal progress hook.
        Succes.espion = (j, scene) -> ev.add(scene);
        int k = Levage.hisser(ow, h, ps, List.of());
        boolean deux = k == 2 && Math.abs(z1.getY() - y1 - 0.2) < 1e-6
                && z3.getY() == y3 && Levage.bruits == b0 + 1;
        // le progres vient apres huit blocs hisses
        for (int i = 0; i < 40; i++) {
            // At 0.2 a haul, 8 blocks take 40 hauls; with the first one that makes 41, or 8.2
            // blocks.
            Levage.hisser(ow, h, ps, List.of());
        }
        boolean succes = ev.contains("poulie_hisse");

        // --- 5d. la moufle : trois corps d'un coup, a 0,3 ---
        ow.setBlock(ps, ow.getBlockState(ps).setValue(BlocAncrageB.RANG, 2), 2);
        double a3 = z3.getY();
        int k3 = Levage.hisser(ow, h, ps, List.of());
        boolean trois = k3 == 3 && Math.abs(z3.getY() - a3 - 0.3) < 1e-6;

        for (var z : List.of(z1, z2, z3)) {
            z.discard();
        }

        // --- 5e. resine : le corps englue ne monte pas ; la succinite le hisse sans bruit ---
        var rp = ps.below(10);
        var zr = zombie(ps.getX() + 0.5, ps.getY() - 10, ps.getZ() + 0.5);
        ow.setBlock(rp, Resine.BLOC.get().defaultBlockState(), 2);
        int en0 = Levage.englues;
        double yr = zr.getY();
        boolean dedans = Resine.dedans(zr);
        Levage.hisser(ow, h, ps, List.of());
        boolean colle = Levage.englues == en0 + 1 && zr.getY() == yr;
        // Rank 3 (succinite): ten hauls must lift the stuck zombie more than 3 blocks with no new
        // creak.
        ow.setBlock(ps, ow.getBlockState(ps).setValue(BlocAncrageB.RANG, 3), 2);
        int b1 = Levage.bruits;
        for (int i = 0; i < 10; i++) {
            Levage.hisser(ow, h, ps, List.of());
        }
        boolean succ = zr.getY() > yr + 3 && Levage.bruits == b1;
        ow.setBlock(rp, Blocks.AIR.defaultBlockState(), 2);

        // arete : une poulie proche evite le frottement
        boolean arete = Levage.pouliePres(ow, Vec3.atCenterOf(pm).add(0, 0.5, 0.5))
                && Levage.rangPoulie(ow, Vec3.atCenterOf(pm)) == 0
                && !Levage.pouliePres(ow, Vec3.atCenterOf(pm).add(0, 0, 4));
        // Clears the recording hook before the next section; lancer restores the saved hook at the
        // end.
        Succes.espion = null;

        CommandesAtelier.verif(pose && cordee && deux && succes && trois && dedans && colle && succ && arete,
                String.format(Locale.ROOT, "t284 poulie : pose paroi / sous piton / refus dans le vide %s ; "
                                + "corde %d %s ; hisse 2 corps a 0,2 et grince (%s, %d) ; progres apres 8 blocs (%s) ; "
                                + "moufle : 3 corps a 0,3 (%s, %d) ; resine : engluee (%s, %s), succinite hisse sans bruit (%s) ; "
                                + "arete sans frottement (%s)",
                        pose, lg, cordee, deux, k, succes, trois, k3, dedans, colle, succ, arete));
    }

    // --- 6. treuil : charge, descente, remontee, cran d'arret, demontage ---

    static TreuilBE treuilA(int rang, int dx) {
        // Stone under the winch so it can stand, then clears from p.south() down to 59 blocks
        // below it, the shaft the rope falls into.
        var p = c.offset(dx, 0, 0);
        ow.setBlock(p.below(), Blocks.STONE.defaultBlockState(), 2);
        colonne(p.south().above(), 60); // degage la colonne devant le treuil
        ObjetTreuil.poser(ow, p, Direction.SOUTH, rang);
        return TreuilBE.de(ow, p);
    }

    /** n tics, la manivelle tournee dans le sens donne (0 : sans manivelle). */
    static void tics(TreuilBE be, int n, int sens) {
        // Turns the crank before each tick when sens is non-zero; the sections use −1 to pay rope
        // out and +1 to wind it in.
        for (int i = 0; i < n; i++) {
            if (sens != 0) {
                be.manivelle(sens, false);
            }
            be.tic();
        }
    }

    static void treuil(MinecraftServer s) {
        vider(14, -40, 8);
        videItems();
        // sans sol dessous, le treuil ne se pose pas
        boolean refus = ObjetTreuil.poser(ow, c.offset(8, 3, 3), Direction.SOUTH, 0) == null;

        // charge : deux rouleaux, pas trois
        var be = treuilA(0, 0);
        // Without a block entity the remaining winch steps cannot run, so one failure is reported
        // and the section stops.
        if (be == null) {
            CommandesAtelier.verif(false, "t284 treuil : pas de bloc-entite");
            return;
        }
        boolean c1 = be.charger(new ItemStack(Cordes.ROULEAU.get()));
        boolean c2 = be.charger(new ItemStack(Cordes.ROULEAU.get()));
        boolean c3 = be.charger(new ItemStack(Cordes.ROULEAU.get()));
        // Two rolls must be accepted and a third refused, leaving 64 in stock and the block
        // showing CHARGE.
        boolean charge = c1 && c2 && !c3 && be.stock() == 64
                && ow.getBlockState(be.getBlockPos()).getValue(BlocTreuil.CHARGE);

        // --- la descente : six blocs en 40 tics, la corde ancree au treuil ---
        tics(be, 40, -1);
        var f = be.front();
        int bouts = corde(f);
        // Six rope blocks must hang from the front, the block must show DEROULE, and the rope
        // three blocks down must report the winch as its anchor.
        boolean descend = be.deroule > 5.5 && be.deroule < 6.000001 && bouts == 6
                && ow.getBlockState(be.getBlockPos()).getValue(BlocTreuil.DEROULE)
                && Ancrage.ancrageDe(ow, f.below(3)) != null
                && Ancrage.ancrageDe(ow, f.below(3)).equals(be.getBlockPos());

        // --- la remontee : le joueur pendu au crochet monte au treuil ---
        var j = faux(0);
        // The player hangs 1.6 below the hook; ESSAI makes the winch act on this list of players,
        // and it is cleared again below.
        poser(j, f.getX() + 0.5, be.crochetY() - 1.6, f.getZ() + 0.5, false);
        TreuilBE.ESSAI = List.of(j);
        double yj = j.getY();
        tics(be, 20, 1);
        // Six idle ticks after 20 cranked ones check the winch holds as soon as the crank is
        // released.
        tics(be, 6, 0);  // on lache la manivelle en plein mouvement
        // v is only printed in the message.
        double v = Levage.TREUIL_V[0] / 1.015;
        // The player must rise more than 2.5 blocks, within 0.6 of the rope wound in (6 minus what
        // is still unrolled), with more than 1.5 blocks still out.
        boolean monte = j.getY() - yj > 2.5 && Math.abs((j.getY() - yj) - (6.0 - be.deroule)) < 0.6
                && be.deroule > 1.5;
        double d0 = be.deroule;
        tics(be, 20, 0);
        // Twenty idle ticks must leave the unrolled length exactly as it was.
        boolean cran = be.deroule == d0; // a l'arret, rien ne bouge
        // cran lent : la manivelle fine ne remonte que de 0,0125
        var e = SurCorde.etat(j);
        // Clears the counters and records the current height, so the fine crank sees a player at
        // rest; one fine tick winds exactly 0.0125 without holding.
        e.fn = 0;
        e.fi = 0;
        e.noter(j.getY());
        be.manivelle(1, true);
        be.tic();
        boolean lent = Math.abs(d0 - be.deroule - 0.0125) < 1e-6 && !be.retenu;
        // le pendu chute : le treuil retient avant le seuil
        e.fn = 0;
        e.fi = 0;
        // Recording a height 2.79 below the player reads as a fall; the winch must hold and wind
        // nothing on that tick.
        e.noter(j.getY() - 2.79);
        double d1 = be.deroule;
        be.manivelle(1, true);
        be.tic();
        boolean retenu = be.retenu && be.deroule == d1;
        TreuilBE.ESSAI = null;

        // --- la nacelle accrochee suit le crochet ---
        var nc = garder(Nacelle.creer(ow, new ItemStack(Levage.PANIERS.get(0).get())));
        be.accrocher(nc);
        ow.addFreshEntity(nc);
        tics(be, 10, -1);
        boolean suit = nc.lien == 2 && Math.abs(nc.getY() - (be.crochetY() - nc.getBbHeight())) < 1e-6;

        // --- le demontage : tout revient, la nacelle est decrochee ---
        videItems();
        // Breaking the winch with flag 3 must drop both rolls and the winch item, remove the rope
        // at the front and four blocks down, and unhook the basket.
        ow.setBlock(be.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        boolean demonte = sol(Cordes.ROULEAU.get()) == 2 && sol(Levage.TREUILS.get(0).get()) == 1
                && !ow.getBlockState(f).is(Cordes.CORDE.get())
                && !ow.getBlockState(f.below(4)).is(Cordes.CORDE.get())
                && nc.lien == 0;
        nc.discard();
        videItems();

        // --- la rhizorite : trois statiques, ligne statique ---
        var br = treuilA(1, -4);
        // The rank-1 winch takes three rank-0 statics and refuses a fourth; 144 is 3 × 48, the
        // rank-0 length checked in statique, and its speed must be 0.25.
        boolean rz = br.charger(st(0)) && br.charger(st(0)) && br.charger(st(0))
                && !br.charger(st(0)) && br.stock() == 144 && Levage.TREUIL_V[1] == 0.25;
        tics(br, 8, -1);
        // After eight ticks paying out, the rope at the front must be kind 1, the rank-0 static
        // kind.
        boolean ligneSt = Levage.sortePosee(ow, br.front()) == 1;

        // le fil d'or ne ralentit pas le treuil, un rouleau si
        br.cordes.clear();
        br.charger(st(3));
        br.deroule = 50;
        double vOr = br.vitesse();
        br.cordes.clear();
        br.charger(new ItemStack(Cordes.ROULEAU.get()));
        double vRl = br.vitesse();
        // Resets the unrolled length and winds everything back so this winch leaves no rope in the
        // shaft.
        br.deroule = 0;
        br.toutEnrouler();
        boolean leger = vOr == Levage.TREUIL_V[1] && vRl < vOr;

        // --- la braise : le treuil de base la refuse, celui de braise la prend
        // et tourne seul ---
        var u = faux(1);
        // The same two-ember stack serves both winches, so its count shows whether one was taken.
        var braise = new ItemStack(com.fentetia.hole.faune.s7.FauneS7.BRAISE_VIVE.get(), 2);
        u.setItemInHand(InteractionHand.MAIN_HAND, braise);
        var b0 = treuilA(0, 4);
        b0.charger(new ItemStack(Cordes.ROULEAU.get()));
        // Using the embers on the rank-0 winch must leave its motor at 0 and the stack at 2.
        ow.getBlockState(b0.getBlockPos()).useItemOn(braise, ow, u, InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(b0.getBlockPos()),
                        Direction.UP, b0.getBlockPos(), false));
        boolean sansMoteur = b0.moteur == 0 && braise.getCount() == 2;
        var bp = treuilA(2, 8);
        bp.charger(new ItemStack(Cordes.ROULEAU.get()));
        // On the rank-2 winch the motor must read 128 and one ember must be used.
        ow.getBlockState(bp.getBlockPos()).useItemOn(braise, ow, u, InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(bp.getBlockPos()),
                        Direction.UP, bp.getBlockPos(), false));
        boolean braisee = bp.moteur == 128 && braise.getCount() == 1;
        tics(bp, 20, -1);
        tics(bp, 6, 0);
        double dp = bp.deroule;
        // After paying out and idling, a click starts the motor; over ten crankless ticks the rope
        // must wind in more than 2 blocks, burning fuel below 128, with ACTIF shown.
        bp.clic(u, false);
        tics(bp, 10, 0); // le moteur tourne seul
        boolean moteur = bp.marche && bp.deroule < dp - 2 && bp.moteur < 128
                && ow.getBlockState(bp.getBlockPos()).getValue(BlocTreuil.ACTIF);

        // --- la keraunite : un eclair proche charge le moteur, un lointain non ---
        var bk = treuilA(3, 12);
        // Lightning 6 blocks west must charge one winch and bring its motor to 256; 14 blocks
        // south must charge none. Rank 3's speed must be 0.4.
        int k1 = Levage.eclair(ow, Vec3.atCenterOf(bk.getBlockPos()).add(-6, 0, 0));
        double mk = bk.moteur;
        int k2 = Levage.eclair(ow, Vec3.atCenterOf(bk.getBlockPos()).add(0, 0, 14));
        boolean foudre = k1 == 1 && mk == 256 && k2 == 0
                && Levage.TREUIL_V[3] == 0.4;

        // Distances and speeds are printed next to their booleans for diagnosis.
        CommandesAtelier.verif(refus && charge && descend && monte && cran && lent && retenu && suit && demonte && rz
                        && ligneSt && leger && sansMoteur && braisee && moteur && foudre,
                String.format(Locale.ROOT, "t284 treuil : refuse sans sol (%s) ; charge 2 rouleaux = 64, "
                                + "le 3e refuse (%s) ; descend 6 blocs en 40 tics (%s, %d bouts, ancrage = treuil) ; "
                                + "remonte le pendu (%s, %.2f blocs, v %.3f) ; cran d'arret (%s) ; "
                                + "cran lent 0,0125 (%s), s'arrete avant le seuil (%s) ; la nacelle suit (%s) ; "
                                + "demonte : 2 rouleaux + treuil, corde defaite, nacelle decrochee (%s) ; "
                                + "rhizorite 3 places (%s), ligne statique (%s) ; "
                                + "fil d'or sans poids (%.3f / %.3f, %s) ; "
                                + "braise : base sans moteur (%s), braise prise (%s), tourne seul (%s) ; "
                                + "keraunite : eclair a 6 blocs %d (%.0f), a 14 %d (%s)",
                        refus, charge, descend, bouts, monte, j.getY() - yj, v, cran, lent, retenu,
                        suit, demonte, rz, ligneSt, vOr, vRl, leger, sansMoteur, braisee, moteur,
                        k1, mk, k2, foudre));
    }

    // --- 7. panier et sac : posage, descente, decrochage, lenteur, frottement, lave, acide ---

    static void nacelles(MinecraftServer s) {
        vider(14, -40, 8);
        videItems();
        // Spit at c with an ordinary rope and 40 clear blocks under it.
        var a = ancrage(2, 0, 0, 0);
        colonne(a, 40);
        ((BlocAncrageB) Ancrages.bloc(2)).corder(ow, a);

        // --- la pose au bout d'une corde et le filtre ---
        var p = ObjetNacelle.poser(ow, a.below(2), Direction.SOUTH,
                new ItemStack(Levage.PANIERS.get(0).get()));
        garder(p);
        // A mounting player is used because its startRiding attaches directly by reflection.
        var j = cavalier(0);
        boolean acc = p != null && p.accepte(j);
        boolean monte = acc && j.startRiding(p, true);
        // Mounting details are gathered into diag and only shown in the final message.
        String diag = "acc " + acc + ", vehicule " + (j.getVehicle() == p)
                + ", passagers " + (p == null ? -1 : p.getPassengers().size())
                + ", vide " + (p != null && p.contenu.isEmpty())
                + ", ajoute " + (p != null && p.isAddedToLevel());
        // Only when mounting fails: posts the mount event alone and tries an ordinary fake player
        // on a boat, to tell an event veto from a basket refusal; the boat is removed at once.
        if (!monte && p != null) {
            // diagnostic : l'evenement de monture seul, et un faux joueur ordinaire sur un bateau
            var ev = new net.neoforged.neoforge.event.entity.EntityMountEvent(
                    j, p, ow, true);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(ev);
            var bt = new net.minecraft.world.entity.vehicle.Boat(ow, p.getX() + 3, p.getY(), p.getZ());
            ow.addFreshEntity(bt);
            FakePlayer jb = faux(5);
            diag += ", evenement annule " + ev.isCanceled()
                    + ", bateau " + jb.startRiding(bt, true);
            jb.stopRiding();
            bt.discard();
        }
        // --- la nacelle descend quand le passager avance ---
        double y0 = p.getY();
        // Forward input from the rider; over 20 basket ticks it must stay on the rope (mode 1) and
        // drop exactly 2 blocks, 0.1 a tick, granting panier_descente.
        j.zza = 1;
        List<String> ev = new ArrayList<>();
        Succes.espion = (qui, scene) -> ev.add(scene);
        for (int i = 0; i < 20; i++) {
            p.tick();
        }
        boolean descend = p.lien == 1 && Math.abs(y0 - p.getY() - 2) < 1e-6
                && ev.contains("panier_descente");
        // sans avancer, elle s'arrete
        j.zza = 0;
        // With no input, one more tick must leave the height unchanged.
        double y1 = p.getY();
        p.tick();
        boolean arret = p.getY() == y1;

        // --- les passagers : un joueur et un animal, pas plus ---
        var m1 = garder(net.minecraft.world.entity.EntityType.SHEEP.create(ow));
        m1.moveTo(p.getX(), p.getY(), p.getZ());
        ow.addFreshEntity(m1);
        var m2 = garder(net.minecraft.world.entity.EntityType.SHEEP.create(ow));
        m2.moveTo(p.getX(), p.getY(), p.getZ());
        ow.addFreshEntity(m2);
        boolean b1 = p.accepte(m1) && m1.startRiding(p, true)
                && !p.accepte(m2) && !p.accepte(faux(1));

        // --- le coup : la nacelle se decroche ---
        int dc0 = Nacelle.decroches;
        // Two damage must unhook the basket (mode 0) and raise the unhook counter by one.
        p.hurt(ow.damageSources().generic(), 2);
        boolean decroche = p.lien == 0 && Nacelle.decroches == dc0 + 1;
        p.ejectPassengers();

        // --- le panier de coeur tient au coup et prend deux joueurs et un animal ---
        var pc = garder(ObjetNacelle.poser(ow, a.below(2), Direction.SOUTH,
                new ItemStack(Levage.PANIERS.get(2).get())));
        // The rank-2 basket must stay hooked after the same hit, take two riders, refuse a third
        // player and still take an animal.
        pc.hurt(ow.damageSources().generic(), 2);
        var j1 = cavalier(1);
        var j2 = cavalier(2);
        boolean coeur = pc.lien == 1 && pc.accepte(j1) && j1.startRiding(pc, true)
                && pc.accepte(j2) && j2.startRiding(pc, true)
                && !pc.accepte(faux(3)) && pc.accepte(m2);
        pc.ejectPassengers();

        // --- les cases des paniers et des sacs, et le contenu rendu garde ---
        String cases = "";
        for (List<net.neoforged.neoforge.registries.DeferredItem<ObjetNacelle>> g :
                List.of(Levage.PANIERS, Levage.SACS)) {
            for (var d : g) {
                // Slot counts of the baskets then the bags, each followed by a space; the verdict
                // compares the string including its trailing space.
                cases += d.get().cases() + " ";
            }
        }
        var sc = garder(ObjetNacelle.poser(ow, a.below(4), Direction.SOUTH,
                new ItemStack(Levage.SACS.get(1).get())));
        // Slot 70 is near the end of the 72 slots; the stack handed back by rendre must hold those
        // nine gold ingots in its container.
        sc.contenu.setItem(70, new ItemStack(net.minecraft.world.item.Items.GOLD_INGOT, 9));
        var rendu = sc.rendre();
        boolean garde = sc.contenu.getContainerSize() == 72
                && rendu.getOrDefault(net.minecraft.core.component.DataComponents.CONTAINER,
                        net.minecraft.world.item.component.ItemContainerContents.EMPTY)
                        .stream().anyMatch(stack -> stack.is(net.minecraft.world.item.Items.GOLD_INGOT)
                                && stack.getCount() == 9)
                // le sac ne prend pas de passager
                && !sc.accepte(faux(3));

        // --- le sac en main : lenteur III ---
        var t = faux(3);
        var sac = new ItemStack(Levage.SACS.get(0).get());
        t.setItemInHand(InteractionHand.MAIN_HAND, sac);
        // Ticks the held stack by hand as selected; Slowness amplifier 2 is level III.
        sac.inventoryTick(ow, t, t.getInventory().selected, true);
        boolean lourd = t.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN)
                && t.getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 2;

        // --- le frottement contre la paroi : la base s'use, le karkadann non ---
        for (int k = 3; k <= 10; k++) {
            ow.setBlock(a.north().below(k), Blocks.STONE.defaultBlockState(), 2);
        }
        var s0 = garder(ObjetNacelle.poser(ow, a.below(6), Direction.SOUTH,
                new ItemStack(Levage.SACS.get(0).get()))); // base
        var s1 = garder(ObjetNacelle.poser(ow, a.below(6), Direction.SOUTH,
                new ItemStack(Levage.SACS.get(1).get()))); // karkadann
        int us0 = Nacelle.usures;
        // Each bag is raised 0.05 a tick over 21 ticks (1.05 blocks) beside the wall: the rank-0
        // bag must take 1 wear, the rank-1 none, with one wear event in all.
        for (var n : List.of(s0, s1)) {
            for (int i = 0; i < 21; i++) {
                n.setPos(n.getX(), n.getY() + 0.05, n.getZ());
                n.tick();
            }
        }
        boolean frotte = s0.objet().getDamageValue() == 1 && s1.objet().getDamageValue() == 0
                && Nacelle.usures == us0 + 1;

        // --- la lave : la base brule, le cerf non ---
        var lv = c.offset(6, -10, 3);
        ow.setBlock(lv.below(), Blocks.STONE.defaultBlockState(), 2);
        ow.setBlock(lv, Blocks.LAVA.defaultBlockState(), 2);
        // Both bags hold four bread and sit 0.05 into the lava block; after one tick the rank-0
        // bag must be removed and the rank-2 bag kept with its bread.
        var l0 = garder(Nacelle.creer(ow, new ItemStack(Levage.SACS.get(0).get()))); // base
        var l2 = garder(Nacelle.creer(ow, new ItemStack(Levage.SACS.get(2).get()))); // cerf
        for (var n : List.of(l0, l2)) {
            n.setPos(lv.getX() + 0.5, lv.getY() + 0.05, lv.getZ() + 0.5);
            n.contenu.setItem(0, new ItemStack(net.minecraft.world.item.Items.BREAD, 4));
            ow.addFreshEntity(n);
            n.tick();
        }
        boolean lave = l0.isRemoved() && !l2.isRemoved()
                && l2.contenu.getItem(0).is(net.minecraft.world.item.Items.BREAD);
        ow.setBlock(lv, Blocks.AIR.defaultBlockState(), 2);

        // --- l'acide : le cerf est ronge, le leopacide non ---
        var ac = c.offset(-6, -10, 3);
        ow.setBlock(ac.below(), Blocks.STONE.defaultBlockState(), 2);
        ow.setBlock(ac, Acide.BLOC.get().defaultBlockState(), 2);
        int ds0 = Nacelle.dissous;
        // The rank-2 bag already in the world is moved into the acid, while the new rank-3 bag is
        // added only because it is not yet in the level.
        for (var n : List.of(l2, garder(Nacelle.creer(ow, new ItemStack(Levage.SACS.get(3).get()))))) {
            n.setPos(ac.getX() + 0.5, ac.getY() + 0.05, ac.getZ() + 0.5);
            n.contenu.setItem(0, new ItemStack(net.minecraft.world.item.Items.BREAD, 4));
            if (!n.isAddedToLevel()) {
                ow.addFreshEntity(n);
            }
            n.tick();
        }
        // The rank-3 bag is the last entry of ENTITES, because garder in the loop header added it
        // last.
        var l3 = (Nacelle) ENTITES.get(ENTITES.size() - 1);
        // One dissolve event: the rank-2 bag loses its bread, the rank-3 bag keeps it and stays
        // undamaged.
        boolean acide = Nacelle.dissous == ds0 + 1 && l2.contenu.getItem(0).isEmpty()
                && l3.contenu.getItem(0).is(net.minecraft.world.item.Items.BREAD)
                && l3.objet().getDamageValue() == 0;
        ow.setBlock(ac, Blocks.AIR.defaultBlockState(), 2);

        // sacs poses sous le grimpeur
        FakePlayer g = faux(0);
        // Four blocks above the rank-1 bag, at least one bag must be counted under the player.
        poser(g, s1.getX(), s1.getY() + 4, s1.getZ(), false);
        int sous = Levage.sacsSous(g);

        // Clears the recording hook before the verdict.
        Succes.espion = null;
        CommandesAtelier.verif(monte && descend && arret && b1 && decroche && coeur
                        && "27 54 54 54 72 72 72 ".equals(cases) && garde
                        && lourd && frotte && lave && acide && sous >= 1,
                String.format(Locale.ROOT, "t284 panier et sac : monte (%s), descend 2 blocs en 20 tics a l'avance "
                                + "et progres (%s), s'arrete sans avancer (%s) ; base 1 joueur + 1 animal (%s) ; "
                                + "coup : decroche (%s), coeur tient et prend 2 + 2 (%s) ; cases %s; "
                                + "contenu rendu, sac sans passager (%s) ; lenteur III en main (%s) ; "
                                + "frottement : base s'use, karkadann non (%s) ; lave : base brule, cerf non (%s) ; "
                                + "acide : cerf ronge, leopacide non (%s) ; "
                                + "sacs sous le grimpeur %d [%s]",
                        monte, descend, arret, b1, decroche, coeur, cases, garde,
                        lourd, frotte, lave, acide, sous, diag));
    }

    // --- 8. cordelette : la colonne sondee ---

    static void cordelette(MinecraftServer s) {
        vider(14, -40, 8);
        // fond de pierre a 70 blocs
        var d = c.offset(0, 0, 4);
        colonne(d, 140);
        var f = d.below(71);
        ow.setBlock(f, Blocks.STONE.defaultBlockState(), 2);
        // Rank 0 sounding with no player must report depth 70, nature "bloc" and the stone
        // position as the bottom.
        var s0 = ObjetCordelette.sonder(ow, d, 0, null);
        boolean pierre = s0.profondeur() == 70 && "bloc".equals(s0.nature()) && f.equals(s0.fond());
        // chaque liquide, un a un, au fond
        String[] nat = new String[4];
        Block[] liq = {Blocks.WATER, Blocks.LAVA, Acide.BLOC.get(), Resine.BLOC.get()};
        for (int i = 0; i < 4; i++) {
            // Each liquid replaces the previous one in the cell just above the floor, so every
            // sounding sees one liquid only.
            ow.setBlock(f.above(), liq[i].defaultBlockState(), 2);
            nat[i] = ObjetCordelette.sonder(ow, d, 0, null).nature();
        }
        // l'eau bouillante a sa propre nature
        ow.setBlock(f.above(), EauBouillante.BLOC.get().defaultBlockState(), 2);
        String bouillante = ObjetCordelette.sonder(ow, d, 0, null).nature();
        // Empties the liquid cell so the next soundings see the shaft alone.
        ow.setBlock(f.above(), Blocks.AIR.defaultBlockState(), 2);
        boolean natures = "eau".equals(nat[0]) && "lave".equals(nat[1]) && "acide".equals(nat[2])
                && "resine".equals(nat[3]) && "eau_bouillante".equals(bouillante);
        // puits de 200 blocs : la base n'atteint pas le fond, la prismite si
        ow.setBlock(f, Blocks.AIR.defaultBlockState(), 2);
        colonne(d, 210);
        var f2 = d.below(201);
        ow.setBlock(f2, Blocks.STONE.defaultBlockState(), 2);
        var r0 = ObjetCordelette.sonder(ow, d, 0, null);
        var r1 = ObjetCordelette.sonder(ow, d, 1, null);
        boolean prof = "rien".equals(r0.nature()) && r1.profondeur() == 200;
        // un mob dans la colonne : vu par la prismite, pas par la base
        var z = zombie(d.getX() + 0.5, d.getY() - 30, d.getZ() + 0.5);
        boolean mob = ObjetCordelette.sonder(ow, d, 1, null).mob() == z
                && ObjetCordelette.sonder(ow, d, 0, null).mob() == null;
        z.discard();
        // la nuee d'orage arrete la prismite (sauf si elle est molle), pas la nimbite
        var nu = d.below(20);
        // Storm cloud 20 blocks down: rank 2 must reach 200, and rank 1 must stop at 19 unless the
        // cloud block is replaceable, in which case its depth is not checked.
        ow.setBlock(nu, Strate13.NUEE.get().defaultBlockState(), 2);
        var n1 = ObjetCordelette.sonder(ow, d, 1, null);
        var n2 = ObjetCordelette.sonder(ow, d, 2, null);
        boolean molle = ow.getBlockState(nu).canBeReplaced();
        ow.setBlock(nu, Blocks.AIR.defaultBlockState(), 2);
        boolean nuee = n2.profondeur() == 200
                && (n1.profondeur() == 19 || molle);
        // la colonne sondee est celle devant le joueur
        FakePlayer j = faux(0);
        // The player stands on stone at the boundary between d and the block north of it, facing
        // south (yaw 0), so the column chosen must be d.
        ow.setBlock(d.north().below(), Blocks.STONE.defaultBlockState(), 2);
        j.moveTo(c.getX() + 0.5, d.getY(), d.getZ() - 0.5, 0, 0); // regarde plein sud
        j.setOnGround(true);
        // --- le jet du plomb : usure 1, progres, message au fond ---
        var l = new ItemStack(Levage.LESTS.get(1).get());
        j.setItemInHand(InteractionHand.MAIN_HAND, l);
        List<String> ev = new ArrayList<>();
        Succes.espion = (qui, scene) -> ev.add(scene);
        int so0 = PlombLest.sondes;
        var col = ObjetCordelette.colonne(j);
        l.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        var pl = ow.getEntitiesOfClass(PlombLest.class, new AABB(d).inflate(2));
        boolean lance = !pl.isEmpty() && l.getDamageValue() == 1 && ev.contains("lest_sonde");
        // Ticks the first plumb found up to 80 times; the sounding counter must rise by one and
        // the last message must be translatable with 200 among its arguments.
        for (int i = 0; i < 80 && !pl.isEmpty(); i++) {
            pl.get(0).tick();
        }
        // le message au fond donne les 200 blocs
        boolean arrive = PlombLest.sondes == so0 + 1 && PlombLest.dernier != null
                && PlombLest.dernier.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents tc
                && java.util.Arrays.asList(tc.getArgs()).contains(200);
        for (var x : pl) {
            x.discard();
        }
        Succes.espion = null;
        // Removes the 200-block floor; the shaft itself is cleared by the next vider.
        ow.setBlock(f2, Blocks.AIR.defaultBlockState(), 2);

        CommandesAtelier.verif(pierre && natures && prof && mob && nuee && d.equals(col) && lance && arrive,
                String.format(Locale.ROOT, "t284 cordelette : pierre a %d (%s) ; eau/lave/acide/resine/eau bouillante %s/%s/%s/%s/%s ; "
                                + "200 blocs : base %s, prismite %d ; mob croise (%s) ; "
                                + "nuee : prismite %d, nimbite %d (%s) ; colonne devant le joueur (%s) ; "
                                + "jet : plomb, usure 1, progres (%s), message au fond (%s : %s)",
                        s0.profondeur(), pierre, nat[0], nat[1], nat[2], nat[3], bouillante,
                        r0.nature(), r1.profondeur(), mob, n1.profondeur(), n2.profondeur(), nuee,
                        d.equals(col), lance, arrive,
                        PlombLest.dernier == null ? "-" : PlombLest.dernier.getString()));
    }

    // --- 9. epissure : autre main, cordee, pont, utilisations ---

    static void epissure(MinecraftServer s) {
        vider(14, -40, 8);
        FakePlayer j = faux(0);
        // Kit 0 is the base kit and kit 2 the resin kit used on the bridge.
        KitEpissure k0 = Levage.KITS.get(0).get();
        KitEpissure k2 = Levage.KITS.get(2).get();

        // kit de base : repare la dynamique et la corde d'alpiniste de l'autre main, refuse la statique
        var d = dy(0);
        // Dynamic at 20 wear must drop to 4 and the alpinist rope at 30 to 14, 16 each; the static
        // at 10 must be untouched, with "rien".
        d.setDamageValue(20);
        String r1 = k0.reparer(ow, j, new ItemStack(k0), d);
        var a = new ItemStack(Outils.CORDE_ALPINISTE.get());
        a.setDamageValue(30);
        String r2 = k0.reparer(ow, j, new ItemStack(k0), a);
        var sta = st(0);
        sta.setDamageValue(10);
        String r3 = k0.reparer(ow, j, new ItemStack(k0), sta);
        boolean main = "main".equals(r1) && d.getDamageValue() == 4
                && "main".equals(r2) && a.getDamageValue() == 14
                && "rien".equals(r3) && sta.getDamageValue() == 10;

        // sans rien dans l'autre main, le kit repare la corde de la cordee
        FakePlayer b = faux(1);
        // Binds j and b with the rank-1 dynamic at 30 wear; kit 1 with nothing in the other hand
        // must repair it to 0 and answer "cordee".
        var g = lier(s, j, b, dy(1));
        if (g != null) {
            g.corde.setDamageValue(30);
        }
        String r4 = Levage.KITS.get(1).get().reparer(ow, j,
                new ItemStack(Levage.KITS.get(1).get()), ItemStack.EMPTY);
        boolean cordee = "cordee".equals(r4) && g != null && g.corde.getDamageValue() == 0;
        // j's link is dropped so the bridge and use-count checks below cannot hit the partner
        // rope.
        Encordement.oublier(s, j.getUUID());

        // pont coupe : le kit de base ne le repare pas, le kit de resine si
        var p = AncresRouille.pontEssai(ow, c.offset(-4, -3, 0), 9,
                null);
        ActionsPont.couper(ow, p.id, 0, j, "essai");
        int m0 = p.masque;
        // Moves j next to the cut bridge: the base kit must answer "rien", the resin kit "pont"
        // and clear bit 0.
        j.moveTo(c.getX() + 0.5, c.getY() - 2, c.getZ() + 1, 0, 0);
        String r5 = k0.reparer(ow, j, new ItemStack(k0), ItemStack.EMPTY);
        String r6 = k2.reparer(ow, j, new ItemStack(k2), ItemStack.EMPTY);
        boolean pont = (m0 & 1) != 0 && "rien".equals(r5)
                && "pont".equals(r6) && (p.masque & 1) == 0;
        ActionsPont.retirer(ow, p.id);

        // quatre reparations au kit, puis l'outil s'en va
        var kit = new ItemStack(k0);
        j.setItemInHand(InteractionHand.MAIN_HAND, kit);
        int n = 0;
        for (int i = 0; i < 6; i++) {
            var item = dy(0);
            item.setDamageValue(20);
            j.setItemInHand(InteractionHand.OFF_HAND, item);
            if (!kit.isEmpty() && kit.getItem().use(ow, j, InteractionHand.MAIN_HAND).getResult().consumesAction()) {
                n++;
            }
        }

        // The final wear values, the kit answers and the bridge mask are printed for diagnosis.
        CommandesAtelier.verif(main && cordee && pont && n == 4,
                String.format(Locale.ROOT, "t284 epissure : autre main dynamique 20 -> %d, alpiniste 30 -> %d, "
                                + "statique refusee (%s) ; cordee 30 -> %s (%s) ; pont : coupe %d, kit de base %s, "
                                + "kit de resine %s -> %d ; 4 utilisations (%d)",
                        d.getDamageValue(), a.getDamageValue(), r3,
                        g == null ? "-" : String.valueOf(g.corde.getDamageValue()), r4, m0, r5, r6, p.masque, n));
    }
}

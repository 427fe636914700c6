/*
 * Exercises the climbing-rope system in an empty volume far from spawn. lancer sets the shared
 * level ow and centre c, loads chunks, clears the area and then runs each scenario in a fixed
 * order. A finally block detaches the fake players, empties Encordement's display list and carrier
 * map, clears the area again and discards leftover items and zombies. Each scenario makes its
 * players with faux, places them relative to c with poser, ties them with lier or the item's own
 * click handlers, and drives Encordement methods such as tendre, cordee, couper and ancrage
 * directly. Results go to CommandesAtelier.verif with a message carrying the observed values. Some
 * scenarios swap the Succes.espion hook and restore it afterwards.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.escalade.Baudriers;
import com.fentetia.hole.outils.CordeAlpiniste;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.strate13.SangOrage;
import com.fentetia.hole.succes.Succes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests of the climbing rope. All checks share the level ow and the centre c set in
 * lancer.
 */
final class TestsT280 {

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private TestsT280() {}

    /**
     * Level used by every scenario and helper. It stays null until lancer assigns it, so faux,
     * vider, pierre and bete must only run after lancer has started.
     */
    static ServerLevel ow;
    /**
     * Centre of the test area. poser, pierre and bete all take offsets from it, so every
     * scenario's layout is relative to this block.
     */
    static BlockPos c;

    /** faux joueurs crees pour l'essai (quittent la cordee apres). */
    static final List<FakePlayer> FAUX = new ArrayList<>();

    /** La cordee d'escalade. Une vraie corde entre grimpeurs. */
    static void lancer(MinecraftServer s) {
        ow = s.overworld();
        // Placed 6400 blocks east and south of the shared spawn at height 300. For example, a
        // spawn at x 0 and z 0 gives c = (6400, 300, 6400).
        c = new BlockPos(ow.getSharedSpawnPos().getX() + 6400, 300,
                ow.getSharedSpawnPos().getZ() + 6400);
        // Loads the chunk holding c and the chunks 16 blocks east and west of it before vider and
        // the scenarios read or set blocks there.
        ow.getChunk(c);
        ow.getChunk(c.offset(16, 0, 0));
        ow.getChunk(c.offset(-16, 0, 0));
        // Clears a box 14 blocks out on x and z, from 12 below to 8 above c, so blocks from
        // earlier runs cannot change the rope geometry.
        vider(c, 14, -12, 8);
        // Snapshot of the global rupture counter, so the final log line reports only the breaks
        // caused by these scenarios.
        int e0 = Encordement.ruptures;
        try {
            // The scenarios run in sequence and reuse fake players by index. Each one relies on
            // faux resetting those players, not on the previous scenario's end state.
            encorder(s);
            chaine(s);
            sauvegarde(s);
            laisse(s);
            arret(s);
            arete(s);
            hisser(s);
            emporte(s);
            fins(s);
            couperUser(s);
            sang(s);
            forme(s);
            donnees(s);
        } catch (RuntimeException x) {
            // A runtime exception stops the remaining scenarios. It is recorded as a failed check
            // and logged, and the finally block still cleans up.
            CommandesAtelier.verif(false, "t280 : exception " + x);
            HoleMod.LOGGER.error("[atelier] t280", x);
        } finally {
            // Drops all rope state of each fake player created during the run and dismounts it, so
            // no segment outlives the test.
            for (FakePlayer j : FAUX) {
                Encordement.oublier(s, j.getUUID());
                j.stopRiding();
            }
            FAUX.clear();
            // Empties the display pairs filled by forme and the carrier map filled by emporte.
            // Either could still hold entries if a scenario threw midway.
            Encordement.vitrineVider();
            Encordement.PORTEURS.clear();
            vider(c, 14, -12, 8);
            // Removes every item entity and zombie within 20 blocks of c, including ropes dropped
            // by breaks and the beasts made by bete.
            for (Entity e : ow.getEntitiesOfClass(Entity.class,
                    new AABB(c).inflate(20), x -> x instanceof ItemEntity || x instanceof Zombie)) {
                e.discard();
            }
        }
        // Difference from the snapshot e0. For example, if the counter went from 4 to 9, the log
        // reports 5 breaks.
        HoleMod.LOGGER.info("[atelier] t280 ruptures pendant les essais : "
                + (Encordement.ruptures - e0));
    }

    // ------------------------------------------------------------------
    // Briques communes des essais.
    // ------------------------------------------------------------------

    /** Un faux joueur cree pour l'essai. */
    static FakePlayer faux(int k) {
        // The UUID's last group is "0000000280" followed by 10 + k, which keeps twelve hex digits
        // for k from 0 to 89. k = 0 gives a name of Cordee0 and a UUID ending ...28010, so the
        // same k always asks for the same profile.
        FakePlayer j = FakePlayerFactory.get(ow, new GameProfile(
                UUID.fromString("7a5e1820-0000-4000-8000-0000000280" + (10 + k)),
                "Cordee" + k));
        // Clears whatever the previous scenario left on this player: game mode, inventory,
        // crouching, mount, effects, fall distance and velocity.
        j.setGameMode(GameType.SURVIVAL);
        j.getInventory().clearContent();
        j.setShiftKeyDown(false);
        j.stopRiding();
        j.removeAllEffects();
        j.resetFallDistance();
        j.setDeltaMovement(Vec3.ZERO);
        // Forgetting before registering again means the player starts with no rope segments and no
        // waiting state in Encordement.
        Encordement.oublier(ow.getServer(), j.getUUID());
        Encordement.connaitre(j);
        // The player is only added once, so the cleanup loop in lancer handles each fake player a
        // single time.
        if (!FAUX.contains(j)) {
            FAUX.add(j);
        }
        return j;
    }

    /** Place un joueur relativement au centre d'essai. */
    static void poser(ServerPlayer j, double dx, double dy, double dz, boolean sol) {
        // Adds 0.5 on x and z to stand in the middle of the block, with no such offset on y. For
        // example, poser(b, 5, 0, 0, true) puts b five blocks east of a at dx 0. Yaw and pitch are
        // zeroed.
        j.moveTo(c.getX() + 0.5 + dx, c.getY() + dy, c.getZ() + 0.5 + dz, 0.0F, 0.0F);
        // The on-ground flag is set directly rather than by physics. Scenarios use false to mark a
        // climber as hanging or falling, which tendre and ancrage treat differently.
        j.setOnGround(sol);
        // Clearing velocity and fall distance at each placement lets a scenario read the speed
        // that a single tendre call produced.
        j.setDeltaMovement(Vec3.ZERO);
        j.resetFallDistance();
    }

    static ItemStack corde() {
        // A fresh one-item rope stack with no wear.
        return new ItemStack(Outils.CORDE_ALPINISTE.get());
    }

    /** Encorde deux faux joueurs comme ferait un clic droit sur l'entite. */
    static String lier(ServerPlayer a, ServerPlayer b) {
        // The rope goes into a's main hand first, as in a real click, because encorder takes the
        // rope from that stack. The returned string is the outcome code the scenarios compare,
        // such as "ok", "loin", "soi", "milieu" or "boucle".
        ItemStack m = corde();
        a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, m);
        return Encordement.encorder(a, b, m);
    }

    /** Le troncon entre deux grimpeurs, s'il existe. */
    static Encordement.Segment seg(MinecraftServer s, ServerPlayer a, ServerPlayer b) {
        // Returns null when the two climbers share no segment. Several checks rely on that null to
        // confirm a break or untie.
        return Encordement.segment(s, a.getUUID(), b.getUUID());
    }

    /** Nombre de cordes d'alpiniste dans l'inventaire d'un grimpeur. */
    static int cordes(ServerPlayer j) {
        // Sums stack counts over every slot, so two single ropes or one stack of two both give 2.
        int n = 0;
        for (int i = 0; i < j.getInventory().getContainerSize(); i++) {
            if (j.getInventory().getItem(i).is(Outils.CORDE_ALPINISTE.get())) {
                n += j.getInventory().getItem(i).getCount();
            }
        }
        return n;
    }

    // ------------------------------------------------------------------

    static void vider(BlockPos p, int r, int bas, int haut) {
        // betweenClosed includes both corners. With r 14, bas -12 and haut 8, the box is 29 by 21
        // by 29 blocks around p. Air blocks are skipped, so only solid blocks are rewritten.
        for (BlockPos q : BlockPos.betweenClosed(p.offset(-r, bas, -r), p.offset(r, haut, r))) {
            if (!ow.getBlockState(q).isAir()) {
                ow.setBlock(q, Blocks.AIR.defaultBlockState(), 34);
            }
        }
    }

    /**
     * Fills an inclusive box of stone with offsets from c. For example, pierre(0, 0, 0, 3, -2, 2)
     * builds a wall one block thick, four high and five wide, whose top face sits at c.y + 4.
     */
    static void pierre(int x0, int x1, int y0, int y1, int z0, int z1) {
        for (BlockPos q : BlockPos.betweenClosed(c.offset(x0, y0, z0), c.offset(x1, y1, z1))) {
            ow.setBlock(q, Blocks.STONE.defaultBlockState(), 2);
        }
    }

    /**
     * Reads a classpath resource as UTF-8 text. It returns null both when the resource is absent
     * and when reading fails, so callers treat null as "missing".
     */
    static String res(String chemin) {
        try (InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(chemin)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException x) {
            return null;
        }
    }

    // ------------------------------------------------------------------
    // Encorder et defaire.
    // ------------------------------------------------------------------

    static void encorder(MinecraftServer s) {
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        poser(a, 0, 0, 0, true);
        poser(b, 5, 0, 0, true);

        // Records each progress event as "name:event" through the Succes.espion hook. The previous
        // hook is kept in esp and restored in finally, even if a check throws.
        List<String> ev = new ArrayList<>();
        java.util.function.BiConsumer<ServerPlayer, String> esp = Succes.espion;
        Succes.espion = (j, e) -> ev.add(j.getGameProfile().getName() + ":" + e);
        try {
            // Clic droit sur un joueur = s'encorder, la corde y reste.
            ItemStack m = corde();
            // Goes through the item's own interactLivingEntity, as a right click on b would,
            // instead of lier.
            a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, m);
            ((CordeAlpiniste) m.getItem()).interactLivingEntity(m, a, b,
                    net.minecraft.world.InteractionHand.MAIN_HAND);
            Encordement.Segment g = seg(s, a, b);
            // Passing requires all of these: a segment exists, the held stack was emptied because
            // the rope moved into the segment, a has exactly one link and that link is b, and both
            // players received the "encorde" event.
            boolean lie = g != null && m.isEmpty()
                    && Encordement.degre(s, a.getUUID()) == 1
                    && Encordement.voisins(a).contains(b)
                    && ev.contains("Cordee0:encorde") && ev.contains("Cordee1:encorde");
            // L'usure de la corde est portee par le troncon.
            if (g != null) {
                // Wear of 3 is put on the segment's own stack, so the untie below can show that
                // the wear comes back with the rope.
                g.corde.setDamageValue(3);
            }

            // Deuxieme clic = defaire, la corde revient avec son usure.
            ItemStack vide = a.getMainHandItem();
            Outils.CORDE_ALPINISTE.get().interactLivingEntity(vide, a, b,
                    net.minecraft.world.InteractionHand.MAIN_HAND);
            // Untied means no segment is left and exactly one rope sits in a's inventory. faux
            // emptied that inventory, so the rope can only be the returned one.
            boolean defait = seg(s, a, b) == null && cordes(a) == 1;
            int usure = 0;
            // Takes the wear of the last rope slot found. With the single returned rope this is
            // its damage, which must be 3.
            for (int i = 0; i < a.getInventory().getContainerSize(); i++) {
                if (a.getInventory().getItem(i).is(Outils.CORDE_ALPINISTE.get())) {
                    usure = a.getInventory().getItem(i).getDamageValue();
                }
            }

            // At 9 blocks the tie must answer "loin", and tying a to itself must answer "soi". b
            // is then moved to 4 blocks so the next lier makes a real link for the crouching test.
            poser(b, 9, 0, 0, true);
            String loin = lier(a, b);
            String soi = lier(a, a);
            poser(b, 4, 0, 0, true);
            lier(a, b);
            // Accroupi dans le vide, un grimpeur detache tout son baudrier.
            a.setShiftKeyDown(true);
            ItemStack m2 = corde();
            a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, m2);
            m2.getItem().use(ow, a, net.minecraft.world.InteractionHand.MAIN_HAND);
            a.setShiftKeyDown(false);
            boolean tout = Encordement.degre(s, a.getUUID()) == 0;

            CommandesAtelier.verif(lie && defait && usure == 3 && loin.equals("loin")
                            && soi.equals("soi") && tout,
                    String.format(Locale.ROOT, "t280 s'encorder : clic droit sur un joueur = encordes,"
                            + " la corde devient le troncon (%s) ; a nouveau = defait, la corde revient"
                            + " avec son usure (%s, usure %d) ; a 9 blocs = %s ; soi-meme = %s ;"
                            + " accroupi dans le vide = tout defait (%s) ; progres 'encorde' des deux %s",
                            lie, defait, usure, loin, soi, tout, ev));
        } finally {
            // Restores the hook and resets a even when a check fails, so later scenarios start
            // without leftover segments.
            Succes.espion = esp;
            Encordement.oublier(s, a.getUUID());
            Encordement.connaitre(a);
        }
    }

    static void chaine(MinecraftServer s) {
        // Une cordee de quatre grimpeurs espaces de 4 blocs.
        FakePlayer a = faux(0);
        // Climbers a, b, cc and d stand 4 blocks apart along x. e stands near b but off the line.
        FakePlayer b = faux(1);
        FakePlayer cc = faux(2);
        FakePlayer d = faux(3);
        FakePlayer e = faux(4);
        poser(a, 0, 0, 0, true);
        poser(b, 4, 0, 0, true);
        poser(cc, 8, 0, 0, true);
        poser(d, 12, 0, 0, true);

        // Un grimpeur au milieu refuse un troisieme baudrier.
        poser(e, 8, 0, 4, true);
        // After r1 and r2, b already holds two segments (a-b and cc-b). A third link e-b must
        // therefore be refused as "milieu", while d-cc extends the chain to a-b-cc-d.
        String r1 = lier(a, b);
        String r2 = lier(cc, b);
        String r3 = lier(e, b);
        String r4 = lier(d, cc);
        // Fermer la cordee en boucle est refuse.
        poser(d, 3, 0, 3, true);
        String r5 = lier(a, d);

        // cordee from the middle climber b must list all four in chain order. Either direction is
        // accepted, because the check does not fix which end comes first.
        List<UUID> ordre = Encordement.cordee(s, b.getUUID());
        boolean chaine = ordre.size() == 4
                && (ordre.equals(List.of(a.getUUID(), b.getUUID(), cc.getUUID(), d.getUUID()))
                || ordre.equals(List.of(d.getUUID(), cc.getUUID(), b.getUUID(), a.getUUID())));
        CommandesAtelier.verif(r1.equals("ok") && r2.equals("ok") && r3.equals("milieu")
                        && r4.equals("ok") && r5.equals("boucle") && chaine
                        && Encordement.degre(s, b.getUUID()) == 2,
                "t280 cordee sans limite : a-b-c-d, chacun au bout (" + r1 + r2 + r4 + "),"
                        + " au milieu refuse (" + r3 + "), pas de boucle (" + r5 + "),"
                        + " ordre de la chaine (" + chaine + ")");

        // Defaire le baudrier du milieu coupe la cordee en deux : deux
        // troncons, deux cordes rendues.
        b.getInventory().clearContent();
        int n = Encordement.defaireTout(b);
        // Removing b's two segments must return 2, leave a alone (chain size 1) and leave cc-d
        // (size 2) from d's side.
        boolean coupe = n == 2
                && Encordement.cordee(s, a.getUUID()).size() == 1
                && Encordement.cordee(s, d.getUUID()).size() == 2
                && cordes(b) == 2;
        CommandesAtelier.verif(coupe, "t280 defaire le milieu : la cordee se coupe en deux"
                + " (a seul, c-d), " + n + " cordes rendues a b");

        // Resets all five players so the segment cc-d and the others do not leak into sauvegarde.
        for (FakePlayer j : List.of(a, b, cc, d, e)) {
            Encordement.oublier(s, j.getUUID());
            Encordement.connaitre(j);
        }
    }

    static void sauvegarde(MinecraftServer s) {
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        poser(a, 0, 0, 0, true);
        poser(b, 3, 0, 0, true);
        lier(a, b);
        Encordement.Segment g = seg(s, a, b);
        // Wear 5 and tension 7 are distinctive values, so the save and read round trip can show
        // that both survive.
        g.corde.setDamageValue(5);
        g.tension = 7;

        // Sauvegarde puis relecture des donnees : la cordee reapparait.
        CompoundTag t = Encordement.donnees(s).save(new CompoundTag(), s.registryAccess());
        Encordement.Donnees d = Encordement.Donnees.lire(t, s.registryAccess());
        boolean ok = false;
        for (Encordement.Segment h : d.segments) {
            ok |= h.touche(a.getUUID()) && h.touche(b.getUUID())
                    && h.corde.is(Outils.CORDE_ALPINISTE.get()) && h.corde.getDamageValue() == 5
                    && h.tension == 7;
        }
        CommandesAtelier.verif(ok, "t280 la cordee est sauvegardee avec le monde (troncons,"
                + " usure, tension) : elle survit a une deconnexion");

        // Deconnexion : la cordee attend ; retour trop loin, elle se detache.
        Encordement.deconnecter(b.getUUID());
        Encordement.ticServeur(s);
        boolean garde = seg(s, a, b) != null && !seg(s, a, b).actif;
        // b comes back 20 blocks away. On the next tick the segment must be gone and a rope item
        // must lie within 2 blocks of a's bounding box.
        poser(b, 20, 0, 0, true);
        Encordement.connaitre(b);
        Encordement.ticServeur(s);
        boolean loin = seg(s, a, b) == null && !ow.getEntitiesOfClass(ItemEntity.class,
                a.getBoundingBox().inflate(2), it -> it.getItem().is(Outils.CORDE_ALPINISTE.get()))
                .isEmpty();
        CommandesAtelier.verif(garde && loin, "t280 deconnexion : la cordee attend ("
                + garde + ") ; retour a 20 blocs : detachee, la corde tombe (" + loin + ")");
        // Removes the dropped rope so later item searches near c do not find it.
        nettoyerObjets();
    }

    static void nettoyerObjets() {
        // Discards every item entity within 24 blocks of c, a wider reach than the 20 used in
        // lancer's final cleanup.
        for (ItemEntity it : ow.getEntitiesOfClass(ItemEntity.class, new AABB(c).inflate(24))) {
            it.discard();
        }
    }

    // ------------------------------------------------------------------
    // La boucle : tension, laisse, arret de chute.
    // ------------------------------------------------------------------

    static void laisse(MinecraftServer s) {
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        poser(a, 0, 0, 0, true);
        poser(b, 6, 0, 0, true);
        // a and b are tied 6 blocks apart. The same segment g is then tested at 6, 10 and 15
        // blocks.
        lier(a, b);
        Encordement.Segment g = seg(s, a, b);

        // Corde lache : rien ne bouge.
        Encordement.Etat e1 = Encordement.tendre(g, a, b);
        // Corde tendue : elle tire les deux l'un vers l'autre.
        poser(a, 0, 0, 0, true);
        poser(b, 10, 0, 0, true);
        // At 10 blocks it must return TIRE and pull a toward +x and b toward -x, each faster than
        // 0.05 blocks per tick.
        Encordement.Etat e2 = Encordement.tendre(g, a, b);
        boolean tire = a.getDeltaMovement().x > 0.05 && b.getDeltaMovement().x < -0.05;
        // Trop loin : la corde se rompt.
        poser(b, 15, 0, 0, true);
        // At 15 blocks it must return ROMPU and remove the segment, which seg then reports as
        // null.
        Encordement.Etat e3 = Encordement.tendre(g, a, b);

        CommandesAtelier.verif(e1 == Encordement.Etat.LIBRE && e2 == Encordement.Etat.TIRE && tire
                        && e3 == Encordement.Etat.ROMPU && seg(s, a, b) == null,
                String.format(Locale.ROOT, "t280 laisse : a 6 blocs %s ; a 10 blocs"
                        + " la corde tire les deux l'un vers l'autre (%s, %s, %.2f / %.2f) ; a"
                        + " 15 blocs elle casse (%s)",
                        e1, e2, tire, a.getDeltaMovement().x, b.getDeltaMovement().x, e3));
    }

    static void arret(MinecraftServer s) {
        List<String> ev = new ArrayList<>();
        java.util.function.BiConsumer<ServerPlayer, String> esp = Succes.espion;
        // The hook records events so the check can confirm that the anchor, Cordee0, receives
        // "cordee_sauvee".
        Succes.espion = (j, e) -> ev.add(j.getGameProfile().getName() + ":" + e);
        try {
            // b tombe de 8,6 blocs, l'ancre est au sol : la chute est arretee.
            FakePlayer a = faux(0);
            FakePlayer b = faux(1);
            // a and b are tied on the ground 3 blocks apart. b is then placed 8.6 blocks below,
            // one block east, as if it were falling.
            poser(a, 0, 0, 0, true);
            poser(b, 0, 0, 3, true);
            lier(a, b);
            Encordement.Segment g = seg(s, a, b);
            poser(b, 1, -8.6, 0, false);
            // The fall distance and the downward speed are set by hand, so tendre sees a fall in
            // progress.
            b.fallDistance = 8.6F;
            b.setDeltaMovement(0, -1.2, 0);
            Encordement.Etat e1 = Encordement.tendre(g, a, b);
            // An arrest requires all of these: RETENU, fall distance cleared, no downward speed,
            // slow falling on b, segment wear equal to Baudriers.facteur(b), and the anchor's
            // progress event.
            boolean retenu = e1 == Encordement.Etat.RETENU && b.fallDistance == 0.0F
                    && b.getDeltaMovement().y >= 0.0 && b.hasEffect(MobEffects.SLOW_FALLING)
                    && g.corde.getDamageValue() == Baudriers.facteur(b)
                    && ev.contains("Cordee0:cordee_sauvee");
            // The anchor must take a sideways jolt of more than 0.02 from the catch.
            boolean acoup = Math.abs(a.getDeltaMovement().x) > 0.02;

            // L'ancre aussi en l'air : personne au sol, rien ne retient.
            poser(a, 0, -2, 0, false);
            a.fallDistance = 2.0F;
            poser(b, 1, -11, 0, false);
            b.fallDistance = 9.0F;
            Encordement.Etat e2 = Encordement.tendre(g, a, b);
            boolean libre = e2 == Encordement.Etat.TIRE && b.fallDistance == 9.0F;
            CommandesAtelier.verif(retenu && acoup && libre,
                    "t280 arret de chute : l'ancre au sol retient le tombe au bout de la corde ("
                            + e1 + ", plus de chute, chute lente, usure 1"
                            + ", progres 'cordee_sauvee') et prend un a-coup (" + acoup
                            + ") ; les deux en l'air : rien ne retient (" + e2 + ")");

            // c tombe sous b, lui-meme en l'air : a, plus loin sur la chaine,
            // sert d'ancrage.
            FakePlayer cc = faux(2);
            // a is back on the ground and b hangs 3 blocks east. The segment a-b from above still
            // exists, so tying cc to b makes a chain a-b-cc.
            poser(a, 0, 0, 0, true);
            poser(b, 3, 0, 0, false);
            poser(cc, 3, 0, 3, true);
            lier(cc, b);
            Encordement.Segment h = seg(s, b, cc);
            // cc drops 8 blocks below, one block east of b. b is airborne, so only a further along
            // the chain can hold the fall.
            poser(cc, 4, -8, 0, false);
            cc.fallDistance = 7.0F;
            Encordement.Etat e3 = Encordement.tendre(h, b, cc);
            // ancrage is read for b's side of segment h after the arrest and must return 1 for
            // this layout.
            int sb = Encordement.ancrage(s, b.getUUID(), h, ow);
            // L'ancrage n'en est pas un si lui aussi est en l'air.
            a.setOnGround(false);
            // Fall distance is set again because the earlier RETENU may have cleared it. With a
            // also airborne, tendre must fall back to TIRE.
            cc.fallDistance = 7.0F;
            Encordement.Etat e4 = Encordement.tendre(h, b, cc);
            CommandesAtelier.verif(e3 == Encordement.Etat.RETENU && sb == 1
                            && e4 == Encordement.Etat.TIRE,
                    "t280 la chaine tient : c tombe sous b (en l'air), retenu par a plus loin ("
                            + e3 + ", ancrage " + sb + ") ; a en l'air aussi : rien (" + e4 + ")");
        } finally {
            Succes.espion = esp;
        }
    }

    // ------------------------------------------------------------------
    // Un contrepoids : la corde passe sur une arete.
    // ------------------------------------------------------------------

    static void arete(MinecraftServer s) {
        // Un mur : la corde passe sur sa crete.
        pierre(0, 0, 0, 3, -2, 2);
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        poser(a, -3, 0, 0, true);
        poser(b, -3, 0, 2, true);
        // The climbers are tied while standing together west of the wall, then moved to hang 4
        // blocks either side of it, 0.5 above c.
        lier(a, b);
        Encordement.Segment g = seg(s, a, b);

        // Les deux suspendus de part et d'autre du mur : la corde passe sur
        // la crete.
        poser(a, -4, 0.5, 0, false);
        poser(b, 4, 0.5, 0, false);
        a.setDeltaMovement(0, -0.6, 0);
        b.setDeltaMovement(0, -0.6, 0);
        a.fallDistance = 3.0F;
        b.fallDistance = 3.0F;
        // arete gives the crest point between the two attach points, longueur the rope length over
        // it and droit the straight distance. The route over the wall must be at least 0.5 longer
        // than droit.
        Vec3 e = Encordement.arete(ow, Encordement.accroche(a), Encordement.accroche(b));
        double l = Encordement.longueur(ow, Encordement.accroche(a), Encordement.accroche(b));
        double droit = Encordement.accroche(a).distanceTo(Encordement.accroche(b));
        Encordement.Etat e1 = Encordement.tendre(g, a, b);
        // CONTREPOIDS means each climber holds the other. Neither may keep a downward speed, and
        // both fall distances must be cleared.
        boolean tiennent = e1 == Encordement.Etat.CONTREPOIDS
                && a.getDeltaMovement().y >= 0.0 && b.getDeltaMovement().y >= 0.0
                && a.fallDistance == 0.0F && b.fallDistance == 0.0F;

        // Pendre longtemps sur une arete use la corde par frottement.
        int u0 = g.corde.getDamageValue();
        // Adds 39 calls to the first one, 40 ticks in all, which matches the 40 in the message.
        // Friction must add exactly 1 wear over that span.
        for (int i = 1; i < 40; i++) {
            Encordement.tendre(g, a, b);
        }
        int frotte = g.corde.getDamageValue() - u0;

        // Le dessin plie la corde sur le rebord.
        Vec3[] f = Encordement.forme(ow, Encordement.accroche(a), Encordement.accroche(b), 16);
        double haut = Double.NEGATIVE_INFINITY;
        for (Vec3 p : f) {
            haut = Math.max(haut, p.y);
        }
        CommandesAtelier.verif(e != null && Math.abs(e.y - (c.getY() + 4)) < 0.1 && l > droit + 0.5
                        && tiennent && frotte == 1 && haut >= c.getY() + 4 - 0.01,
                String.format(Locale.ROOT, "t280 contrepoids : la corde passe sur la crete (arete a"
                        + " y+%.2f, %.1f blocs de corde contre %.1f en droite), les deux suspendus"
                        + " se tiennent (%s, %s) ; frottement sur l'arete : +%d usure en %d tics ;"
                        + " dessin plie sur le rebord (haut %.2f)",
                        e == null ? -1 : e.y - c.getY(), l, droit, e1, tiennent, frotte, 40,
                        haut - c.getY()));

        // Retenu par-dessus le rebord : b tombe de l'autre cote, a est au
        // sol ; l'arete use le double.
        vider(c, 6, -1, 5);
        pierre(-4, 0, -1, -1, -2, 2);
        poser(a, -1, 0, 0, true);
        poser(b, 2, -8.5, 0, false);
        b.fallDistance = 8.0F;
        // Wear is reset to 0, so the value read afterwards comes from this one arrest and must be
        // twice Baudriers.facteur(b).
        g.corde.setDamageValue(0);
        Encordement.Etat e2 = Encordement.tendre(g, a, b);
        Vec3 r = Encordement.arete(ow, Encordement.accroche(a), Encordement.accroche(b));
        CommandesAtelier.verif(e2 == Encordement.Etat.RETENU && r != null
                        && g.corde.getDamageValue() == 2 * Baudriers.facteur(b),
                "t280 retenu par-dessus le rebord : " + e2 + ", arete " + (r != null)
                        + ", usure " + g.corde.getDamageValue() + " (frottement : x2)");
        // Removes the slab so the later scenarios hang over empty space.
        vider(c, 6, -1, 5);
    }

    // ------------------------------------------------------------------
    // Remonter : l'ancre hisse son baudrier en tirant sur la corde.
    // ------------------------------------------------------------------

    static void hisser(MinecraftServer s) {
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        poser(a, 0, 0, 0, true);
        poser(b, 0, 0, 3, true);
        lier(a, b);
        Encordement.Segment g = seg(s, a, b);

        // Suspendu : il tient sans tomber.
        poser(b, 1, -8.4, 0, false);
        // Hanging 8.4 below a grounded anchor, tendre must return TIRE. b's vertical speed after
        // this call is the baseline vy0.
        Encordement.Etat pend = Encordement.tendre(g, a, b);
        double vy0 = b.getDeltaMovement().y;

        // Accroupi, corde en main, l'ancre tire : b remonte.
        a.setShiftKeyDown(true);
        a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, corde());
        // Re-placing b clears its velocity, so vy0 and vy1 are both measured from a standstill.
        poser(b, 1, -8.4, 0, false);
        Encordement.Etat hisse = Encordement.tendre(g, a, b);
        double vy1 = b.getDeltaMovement().y;
        a.setShiftKeyDown(false);

        // Saut tenu en suspension : il grimpe vers l'appui.
        Vec3 moi = new Vec3(0, 0, 0);
        // grimper is called with plain vectors: from the origin, toward a hold 8 up and 0.5 east,
        // with a fall speed of 0.4. The result must climb faster than 0.15 and move toward
        // positive x.
        Vec3 v = Encordement.grimper(moi, new Vec3(0.5, 8, 0), new Vec3(0, -0.4, 0));

        CommandesAtelier.verif(pend == Encordement.Etat.TIRE && hisse == Encordement.Etat.HISSE
                        && vy1 > vy0 + 0.15 && v.y > 0.15 && v.x > 0.0,
                String.format(Locale.ROOT, "t280 remonter : suspendu, il tient sans tomber (%s,"
                        + " vy %.2f) ; l'ancre accroupie corde en main le hisse (%s, vy %.2f) ;"
                        + " saut tenu : il grimpe vers l'appui (vy %.2f)",
                        pend, vy0, hisse, vy1, v.y));
    }

    // ------------------------------------------------------------------
    // Emporte par une bete.
    // ------------------------------------------------------------------

    static Zombie bete(double dx, double dy, double dz) {
        // The zombie has no AI and no gravity, so it moves only by the velocity the test sets and
        // by what the rope does to it. It is added to ow so entity lookups find it.
        Zombie z = EntityType.ZOMBIE.create(ow);
        z.moveTo(c.getX() + 0.5 + dx, c.getY() + dy, c.getZ() + 0.5 + dz, 0.0F, 0.0F);
        z.setNoAi(true);
        z.setNoGravity(true);
        ow.addFreshEntity(z);
        return z;
    }

    static void emporte(MinecraftServer s) {
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        FakePlayer a2 = faux(2);
        poser(a, 0, 0, 0, true);
        poser(b, 3, 0, 0, true);
        lier(a, b);
        Encordement.Segment g = seg(s, a, b);

        // b est emporte par une bete : avec une seule ancre, la corde finit
        // par casser sous la tension.
        Zombie z = bete(11, 3, 0);
        // PORTEURS records z as carrying b, and tendre consults it for the carried cases below.
        Encordement.PORTEURS.put(b.getUUID(), z);
        poser(b, 11, 4, 0, false);
        // The zombie's force is read once and must be 2.
        int fz = Encordement.force(z);

        int k = 0;
        Encordement.Etat e = Encordement.Etat.LIBRE;
        // Runs up to 200 ticks while the segment lasts. Each tick resets both positions and pushes
        // the zombie east at 0.4, so only the accumulated strain on the rope changes. The break
        // must come between tick 30 and tick 65 inclusive.
        while (k < 200 && seg(s, a, b) != null) {
            poser(a, 0, 0, 0, true);
            poser(b, 11, 4, 0, false);
            z.setDeltaMovement(0.4, 0, 0);
            e = Encordement.tendre(g, a, b);
            k++;
        }
        boolean casse = e == Encordement.Etat.ROMPU && k >= 30 && k <= 65;

        // L'ancre accroupie tient : la bete freinee lache prise.
        poser(b, 3, 0, 0, true);
        Encordement.PORTEURS.remove(b.getUUID());
        lier(a, b);
        g = seg(s, a, b);
        Encordement.PORTEURS.put(b.getUUID(), z);
        a.setShiftKeyDown(true);
        // Snapshot of the let-go counter. It must rise by exactly one when the braked beast
        // releases b.
        int l0 = Encordement.laches;
        Encordement.Etat t = Encordement.Etat.LIBRE;
        double vz = 1.0;
        // Runs up to 60 ticks with the anchor crouching, stopping as soon as monture(b) is null.
        // vz keeps the zombie's last eastward speed, which must be under 0.2, and the segment must
        // survive.
        for (int i = 0; i < 60 && Encordement.monture(b) != null; i++) {
            poser(a, 0, 0, 0, true);
            poser(b, 11, 4, 0, false);
            z.setDeltaMovement(0.4, 0, 0);
            t = Encordement.tendre(g, a, b);
            vz = z.getDeltaMovement().x;
        }
        a.setShiftKeyDown(false);
        boolean tient = t == Encordement.Etat.EMPORTE_TENU && Encordement.laches == l0 + 1
                && Encordement.monture(b) == null && vz < 0.2 && seg(s, a, b) != null;

        // Une deuxieme ancre le long de la chaine tient ; personne au sol,
        // l'ancre est trainee.
        poser(a2, -3, 0, 0, true);
        lier(a2, a);
        Encordement.PORTEURS.put(b.getUUID(), z);
        poser(a, 0, 0, 0, true);
        poser(b, 11, 4, 0, false);
        Encordement.Etat chaine = Encordement.tendre(g, a, b);
        // With a and a2 both airborne, tendre must give EMPORTE_TRAINE and drag a east faster than
        // 0.2.
        poser(a, 0, 0, 0, false);
        a2.setOnGround(false);
        poser(b, 11, 4, 0, false);
        Encordement.Etat seul = Encordement.tendre(g, a, b);
        boolean traine = a.getDeltaMovement().x > 0.2;

        // The carrier map is cleared and the zombie discarded before the check, so a failed check
        // leaves no carrier behind.
        Encordement.PORTEURS.clear();
        z.discard();

        CommandesAtelier.verif(fz == 2 && casse && tient
                        && chaine == Encordement.Etat.EMPORTE_TENU
                        && seul == Encordement.Etat.EMPORTE_TRAINE && traine,
                String.format(Locale.ROOT, "t280 emporte par une bete (force %d) : 1 ancre ="
                        + " trainee, la corde casse sous la tension en %d tics (%s) ; accroupie (2)"
                        + " = tenu, la bete freinee (vx %.2f) lache prise (%s) ; 2 ancres le long de"
                        + " la chaine = %s ; personne au sol = %s (traine %s)",
                        fz, k, casse, vz, tient, chaine, seul, traine));
    }

    // ------------------------------------------------------------------
    // Les fins : mort, changement de monde, couper.
    // ------------------------------------------------------------------

    static void fins(MinecraftServer s) {
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        poser(a, 0, 0, 0, true);
        poser(b, 3, 0, 0, true);
        lier(a, b);
        // b's death must remove the segment and drop a rope item within 2 blocks of b.
        Encordement.mourir(b);
        boolean mort = seg(s, a, b) == null && !ow.getEntitiesOfClass(ItemEntity.class,
                b.getBoundingBox().inflate(2), it -> it.getItem().is(Outils.CORDE_ALPINISTE.get()))
                .isEmpty();
        nettoyerObjets();

        lier(a, b);
        // a's inventory is emptied, so a count of exactly one means quitter returned the rope.
        a.getInventory().clearContent();
        // Changement de monde : detachee, la corde revient.
        Encordement.quitter(a);
        boolean monde = seg(s, a, b) == null && cordes(a) == 1;
        CommandesAtelier.verif(mort && monde, "t280 mort : la corde se rompt et tombe la ("
                + mort + ") ; changement de monde : detachee, la corde revient (" + monde + ")");
    }

    static void couperUser(MinecraftServer s) {
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        FakePlayer cc = faux(2);
        poser(a, 0, 0, 0, true);
        poser(b, 3, 0, 0, true);
        poser(cc, 3, 0, 3, true);
        lier(a, b);

        // Un tiers coupe la corde aux cisailles ; au couteau, on coupe la sienne.
        ItemStack cis = new ItemStack(net.minecraft.world.item.Items.SHEARS);
        cc.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, cis);
        int n = Encordement.couper(cc, b, cis);
        boolean coupe = n == 1 && seg(s, a, b) == null && cis.getDamageValue() == 1
                && !ow.getEntitiesOfClass(ItemEntity.class, new AABB(c).inflate(8),
                it -> it.getItem().is(net.minecraft.world.item.Items.STRING)).isEmpty();
        nettoyerObjets();

        lier(a, b);
        ItemStack cou = new ItemStack(Outils.COUTEAU.get());
        a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, cou);
        // a cuts its own rope with the knife, targeting itself, and couper must return 1.
        int n2 = Encordement.couper(a, a, cou);

        // Corde a bout d'usure : le prochain arret de chute la rompt.
        lier(a, b);
        Encordement.Segment g = seg(s, a, b);
        // Wear one below the maximum, so the arrest that follows must return ROMPU and remove the
        // segment. The maximum itself is checked to be 32.
        g.corde.setDamageValue(g.corde.getMaxDamage() - 1);
        poser(b, 1, -8.6, 0, false);
        b.fallDistance = 8.0F;
        Encordement.Etat e = Encordement.tendre(g, a, b);
        CommandesAtelier.verif(coupe && n2 == 1 && e == Encordement.Etat.ROMPU
                        && seg(s, a, b) == null
                        && 32 == new ItemStack(Outils.CORDE_ALPINISTE.get()).getMaxDamage(),
                "t280 couper : cisailles d'un tiers (" + coupe + ", ficelle), couteau a soie sur"
                        + " soi (" + n2 + ") ; usure : 32 ; a bout, l'arret de trop la rompt ("
                        + e + ")");
        nettoyerObjets();
    }

    // ------------------------------------------------------------------
    // Le Sang d'orage.
    // ------------------------------------------------------------------

    static void sang(MinecraftServer s) {
        FakePlayer a = faux(0);
        FakePlayer b = faux(1);
        FakePlayer cc = faux(2);
        poser(a, 0, 0, 0, true);
        poser(b, 4, 0, 0, true);
        poser(cc, 8, 0, 0, true);

        // Sans corde, personne : le Sang reste au fourreau.
        boolean seul = SangOrage.compagnons(a).isEmpty();

        lier(a, b);
        lier(cc, b);
        // After tying, the three are spread 7 blocks apart. a must see only b, while b must see
        // both a and cc.
        poser(a, 0, 0, 0, true);
        poser(b, 7, 0, 0, true);
        poser(cc, 14, 0, 0, true);
        List<ServerPlayer> va = SangOrage.compagnons(a);
        List<ServerPlayer> vb = SangOrage.compagnons(b);
        SangOrage.oublier(b);

        // Le maudit au milieu : sa part est partagee entre ses deux voisins
        // le long de la corde.
        SangOrage.Coup k = SangOrage.frapperTous(b, new ArrayList<>(vb));
        CommandesAtelier.verif(seul && va.equals(List.of(b))
                        && vb.size() == 2 && vb.contains(a) && vb.contains(cc)
                        && Math.abs(k.part() - 6.0F) < 0.05F
                        && Math.abs(k.degats() - 14.0F) < 0.05F,
                String.format(Locale.ROOT, "t280 Sang d'orage : sans corde personne a 4 blocs (%s) ;"
                        + " encordes a 7 blocs, la part court le long de la corde (a -> %d voisin) ;"
                        + " au milieu, partagee entre les deux voisins (%d) : %.1f au maudit, %.1f"
                        + " en tout aux voisins",
                        seul, va.size(), vb.size(), k.degats(), k.part()));
    }

    // ------------------------------------------------------------------
    // La corde dessinee.
    // ------------------------------------------------------------------

    static void forme(MinecraftServer s) {
        // Both ends sit one block above c. b6 is 6 blocks east for a slack rope, b8 is 8.2 east
        // for a nearly taut one.
        Vec3 a = new Vec3(c.getX(), c.getY() + 1, c.getZ());
        Vec3 b6 = a.add(6, 0, 0);
        Vec3 b8 = a.add(8.2, 0, 0);
        Vec3[] mou = Encordement.forme(ow, a, b6, 16);
        Vec3[] tendu = Encordement.forme(ow, a, b8, 16);
        // Index 8 is the middle of the 17 points. Sag is end height minus middle height: over 0.5
        // when slack, between 0 and 0.4 when taut.
        double f6 = a.y - mou[8].y;
        double f8 = a.y - tendu[8].y;

        // Les paires de la vitrine voyagent vers le client.
        Zombie z1 = bete(0, 0, 0);
        Zombie z2 = bete(5, 0, 0);
        // Registers the two zombies as a display pair. paires must then list both entity ids, and
        // vitrineVider clears the pair right after.
        Encordement.vitrine(z1, z2);
        List<Integer> p = Encordement.paires(ow);
        boolean vit = p.contains(z1.getId()) && p.contains(z2.getId());
        Encordement.vitrineVider();
        z1.discard();
        z2.discard();

        // The first point must equal the start exactly and the last must lie within 1e-6 of b6, so
        // the drawn rope ends at both attach points.
        CommandesAtelier.verif(mou.length == 17 && f6 > 0.5 && f8 > 0.0 && f8 < 0.4
                        && mou[0].equals(a) && mou[16].distanceTo(b6) < 1e-6 && vit,
                String.format(Locale.ROOT, "t280 dessin : corde molle a 6 blocs (fleche %.2f),"
                        + " tendue a 8,2 (fleche %.2f), extremites aux baudriers ; paires envoyees"
                        + " au client (vitrine %s)", f6, f8, vit));
    }

    static void donnees(MinecraftServer s) {
        // Both language files are read as raw text, with no JSON parsing.
        String fr = res("assets/fentetia_hole/lang/fr_fr.json");
        String en = res("assets/fentetia_hole/lang/en_us.json");
        List<String> cles = new ArrayList<>(List.of(
                "item.fentetia_hole.hole_corde_alpiniste",
                "tooltip.fentetia_hole.hole_corde_alpiniste",
                "tooltip.fentetia_hole.hole_corde_alpiniste.2",
                "tooltip.fentetia_hole.hole_corde_alpiniste.3",
                "advancements.fentetia_hole.encorde.title",
                "advancements.fentetia_hole.cordee_sauvee.title",
                "advancements.fentetia_hole.cordee_quatre.title"));
        // Adds one message key per rope outcome under the message.fentetia_hole.cordee. prefix.
        for (String m : List.of("encorde", "defait", "retenu", "retient", "lache", "usee",
                "cassee", "coupee", "mort", "dimension", "loin", "refus.soi", "refus.monde",
                "refus.loin", "refus.milieu", "refus.boucle")) {
            cles.add("message.fentetia_hole.cordee." + m);
        }
        // Adds one key per Rupture value, from its lower-case name, unless the list already has
        // it, so no key is checked twice.
        for (Encordement.Rupture r : Encordement.Rupture.values()) {
            String k = "message.fentetia_hole.cordee." + r.name().toLowerCase(Locale.ROOT);
            if (!cles.contains(k)) {
                cles.add(k);
            }
        }
        List<String> manque = new ArrayList<>();
        for (String k : cles) {
            // A key counts as present only if its quoted form appears in both files. If either
            // file is missing, every key is reported missing.
            if (fr == null || en == null || !fr.contains("\"" + k + "\"")
                    || !en.contains("\"" + k + "\"")) {
                manque.add(k);
            }
        }
        // The message shows found keys over total keys. For example, 2 missing out of 25 reads
        // "23/25", followed by the missing names.
        CommandesAtelier.verif(manque.isEmpty(),
                "t280 textes FR/EN (" + (cles.size() - manque.size()) + "/" + cles.size() + ") "
                        + manque);

        CordeAlpiniste it = Outils.CORDE_ALPINISTE.get();
        // The rope must be filed in the "hole_escalade" tab.
        boolean onglet = Onglets.onglet(it, "hole_corde_alpiniste").equals("hole_escalade");
        // The recipe must be loaded under fentetia_hole:hole/hole_corde_alpiniste, and its JSON
        // must name both the rope roll and the carabiner.
        boolean recette = s.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                        "hole/hole_corde_alpiniste")).isPresent();
        String r = res("data/fentetia_hole/recipe/hole/hole_corde_alpiniste.json");
        boolean ingr = r != null && r.contains("hole_corde_rouleau") && r.contains("hole_mousqueton");
        boolean tex = res("assets/fentetia_hole/textures/item/hole_corde_alpiniste.png") != null
                && res("assets/fentetia_hole/models/item/hole_corde_alpiniste.json") != null;
        int pr = 0;
        // Counts an advancement only if the server loaded it under hole/s0/ and its name is in
        // Succes.CONNUS. All three are required.
        for (String a : List.of("encorde", "cordee_sauvee", "cordee_quatre")) {
            pr += s.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                    "hole/s0/" + a)) != null && Succes.CONNUS.contains(a) ? 1 : 0;
        }
        // Also requires the rope to be damageable, since the wear checks in earlier scenarios
        // depend on it.
        CommandesAtelier.verif(onglet && recette && ingr && tex && pr == 3
                        && it.getDefaultInstance().isDamageableItem(),
                "t280 objet : onglet equipement (" + onglet + "), recette rouleau +"
                        + " mousqueton (" + recette + ingr + "), texture et modele (" + tex
                        + "), " + pr + "/3 progres (encorde, cordee_sauvee, cordee_quatre)");
    }
}

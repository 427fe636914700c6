package com.fentetia.hole.escalade;

import com.fentetia.hole.faune.plaine.Sylvemousse;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Repères d'escalade calculés côté serveur : altimètre, maux, flèches du HUD, sifflets, leurres,
 * topo et longue-vue.
 */
public final class Reperes {
    /**
     * Only static members; never instantiated.
     */
    private Reperes() {}

    // ----- état client : ce que le HUD lit chaque frame -----------------------------------------

    /** Le dernier paquet reçu, lu par le HUD. */
    public static volatile Lumieres.Paquet HUD = new Lumieres.Paquet(0, 0, false, false, 0, -1, List.of(), List.of());

    // ----- état serveur : sifflets, bêtes effrayées, leurres ------------------------------------

    /** Un sifflet en cours : pour quiconque est à portée, pendant une poignée de ticks. */
    record Souffle(Vec3 pos, int reste, int portee, int strate) {}

    /** Un leurre posé : les monstres l'approchent une poignée de secondes. */
    record Leurre(ServerLevel niveau, Vec3 pos, int reste) {}

    /**
     * Keyed by the receiving player, so a newer whistle replaces the previous one for that player.
     */
    static final Map<UUID, Souffle> SOUFFLES = new HashMap<>();
    static final List<Leurre> LEURRES = new ArrayList<>();
    /** Bêtes effrayées (UUID → tics restants). */
    static final Map<UUID, Integer> EFFRAYES = new HashMap<>();

    /** Longue-vue : uuid → {id de la cible, tics de visée}. */
    static final Map<UUID, int[]> VISEES = new HashMap<>();

    /** Compteurs de gestes. */
    public static int bips, vibres, copies;

    /**
     * The HUD field is volatile, so a whole new packet is swapped in and never patched piece by
     * piece.
     */
    public static void recevoir(Lumieres.Paquet p) {
        HUD = p;
    }

    // ----- sifflet ------------------------------------------------------------------------------

    /** Un coup de sifflet du joueur, selon le rang du sifflet. */
    public static void siffler(ServerPlayer joueur, int rang) {
        Lumieres.sifflets++;
        // Rank is clamped into the table. A negative rank reads entry 0, and a rank past the end
        // reads the last entry.
        int portee = Lumieres.PORTEE_SIFFLET[Math.max(0, Math.min(Lumieres.PORTEE_SIFFLET.length - 1, rang))];
        MinecraftServer serveur = joueur.getServer();
        // With no server the rope team is empty, and the whistle reaches nobody.
        List<UUID> cordee = serveur == null ? List.of() : Encordement.cordee(serveur, joueur.getUUID());
        sifflet(joueur, cordee, portee);

        // le sifflet disperse les petites bêtes proches (chevaux exclus)
        ServerLevel niveau = joueur.serverLevel();
        Vec3 ici = joueur.position();
        for (net.minecraft.world.entity.animal.Animal a : niveau.getEntitiesOfClass(
                net.minecraft.world.entity.animal.Animal.class, joueur.getBoundingBox().inflate(8.0),
                x -> x.isAlive() && !(x instanceof net.minecraft.world.entity.animal.horse.AbstractHorse)
                        && x.getBbWidth() * x.getBbHeight() < 1.2f)) {
            Vec3 s = a.position().subtract(ici);
            // An animal standing on the player has no horizontal direction. It is pushed along +X
            // instead.
            if (s.horizontalDistanceSqr() < 1.0E-4) s = new Vec3(1, 0, 0);
            s = s.normalize().scale(0.8);
            // Horizontal push of 0.8 in total, plus a fixed 0.25 upward hop.
            a.setDeltaMovement(s.x, 0.25, s.z);
            // Then it walks 8 blocks further the same way, at speed 1.4.
            a.getNavigation().moveTo(a.getX() + s.x * 8, a.getY(), a.getZ() + s.z * 8, 1.4);
        }
        if (rang == 1) {
            // les Sylvemousse à portée viennent au joueur
            for (Sylvemousse s : niveau.getEntitiesOfClass(Sylvemousse.class,
                    joueur.getBoundingBox().inflate(portee)))
                s.getNavigation().moveTo(joueur, 1.2);
        } else if (rang == 2) {
            // un leurre là où le joueur regarde, à 12 blocs au plus
            BlockHitResult vue = niveau.clip(new net.minecraft.world.level.ClipContext(
                    joueur.getEyePosition(),
                    joueur.getEyePosition().add(joueur.getLookAngle().scale(Lumieres.LEURRE_JET)),
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, joueur));
            // When the ray hits nothing, clip returns the end of the ray, so the lure is never
            // past 12 blocks. 100 ticks is 5 s.
            leurre(niveau, vue.getLocation(), Lumieres.LEURRE_TICS);
        } else if (rang == 3) {
            // les charognards proches sont effrayés, lâchent leur cible et s'éloignent
            for (com.fentetia.hole.faune.s10.CharognardMoelle c : niveau.getEntitiesOfClass(
                    com.fentetia.hole.faune.s10.CharognardMoelle.class,
                    joueur.getBoundingBox().inflate(Lumieres.FUITE_CHAROGNARD))) {
                // 200 ticks is 10 s of fright.
                effrayer(c, Lumieres.FUITE_CHAROGNARD_TICS);
                Vec3 d = c.position().subtract(ici);
                if (d.horizontalDistanceSqr() < 1.0E-4) d = new Vec3(1, 0, 0);
                d = d.normalize().scale(1.0);
                c.setDeltaMovement(d.x, 0.3, d.z);
                c.getNavigation().moveTo(c.getX() + d.x * 12, c.getY(), c.getZ() + d.z * 12, 1.3);
                c.setTarget(null);
            }
        }
    }

    /** Un sifflet : réveille-le pour chaque camarade de cordée à portée (toi-même mis à part). */
    public static void sifflet(ServerPlayer source, List<UUID> cordee, int portee) {
        Vec3 pos = source.position();
        int strate = Lumieres.strate(source.level());
        MinecraftServer serveur = source.getServer();
        if (serveur == null) return;
        for (UUID u : cordee) {
            // The whistler is skipped even if listed in their own rope team.
            if (u.equals(source.getUUID())) continue;
            ServerPlayer j = Encordement.joueur(serveur, u);
            // Range is checked once, at whistle time. A mate who walks away later keeps the
            // signal.
            if (j != null && j.position().distanceTo(pos) <= portee) {
                // 100 ticks. A second whistle restarts the countdown for that mate.
                SOUFFLES.put(u, new Souffle(pos, Lumieres.FLECHE_SIFFLET, portee, strate));
            }
        }
    }

    /** Pose un leurre dans le niveau donné pour un nombre de tics. */
    public static void leurre(ServerLevel niveau, Vec3 pos, int tics) {
        // Lures are never merged. Two lures at one spot both pull.
        LEURRES.add(new Leurre(niveau, pos, tics));
    }

    /**
     * Overwrites any fright still running. It does not add to it.
     */
    public static void effrayer(LivingEntity bete, int tics) {
        EFFRAYES.put(bete.getUUID(), tics);
    }

    // ----- tic global ---------------------------------------------------------------------------

    public static void tic(ServerTickEvent.Post e) {
        MinecraftServer serveur = e.getServer();
        if (serveur == null) return;

        // les leurres attirent les monstres à 16 blocs et leur font lâcher leur cible
        LEURRES.removeIf(l -> {
            // Expiry is tested before pulling, so a lure set to N ticks pulls for N-1 ticks. A
            // lure whose level has lost its server is dropped.
            if (l.reste <= 1 || l.niveau.getServer() == null) return true;
            for (Mob m : l.niveau.getEntitiesOfClass(Mob.class,
                    new AABB(l.pos, l.pos).inflate(Lumieres.LEURRE_HOSTILE),
                    x -> x instanceof Enemy)) {
                m.getNavigation().moveTo(l.pos.x, l.pos.y, l.pos.z, 1.1);
                m.setTarget(null);
            }
            return false;
        });
        // décompte des leurres
        for (int i = 0; i < LEURRES.size(); i++) {
            Leurre l = LEURRES.get(i);
            LEURRES.set(i, new Leurre(l.niveau, l.pos, l.reste - 1));
        }
        // les bêtes effrayées, le sifflet qui retombe
        java.util.Iterator<Map.Entry<UUID, Integer>> g = EFFRAYES.entrySet().iterator();
        while (g.hasNext()) {
            Map.Entry<UUID, Integer> en = g.next();
            int rest = en.getValue() - 1;
            // A fright set to 200 ticks ends on the 200th tick.
            if (rest <= 0) g.remove(); else en.setValue(rest);
        }
        java.util.Iterator<Map.Entry<UUID, Souffle>> it = SOUFFLES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Souffle> en = it.next();
            Souffle s = en.getValue();
            // The decrement happens before players are processed. A 100-tick whistle therefore
            // shows its arrow for 99 ticks.
            if (s.reste <= 1) { it.remove(); continue; }
            en.setValue(new Souffle(s.pos, s.reste - 1, s.portee, s.strate));
        }

        for (ServerPlayer joueur : serveur.getPlayerList().getPlayers()) {
            // Players outside a server level get no HUD update that tick.
            if (!(joueur.level() instanceof ServerLevel niveau)) continue;
            joueur(joueur, niveau);
        }
    }

    // ----- un joueur, un tic --------------------------------------------------------------------

    static void joueur(ServerPlayer joueur, ServerLevel niveau) {
        // These defaults go out when a lamp or an arrow forces a packet without an altimeter.
        int vide = 0;
        float montee = 0f;
        boolean bip = false, vibre = false;
        int charge = 0, lampeRang = -1;
        List<Lumieres.Mal> maux = new ArrayList<>();
        List<Lumieres.Fleche> fleches = new ArrayList<>();

        ObjetAltimetre alti = altimetre(joueur);
        if (alti != null) {
            vide = videSous(niveau, joueur.blockPosition());
            montee = (float) MalRemontee.monteeRessentie(joueur);
            bip = montee >= 2.0999999999999996;

            // The beep flag goes out every tick. The sound, counter and achievement only fire once
            // every 20 ticks. The achievement also needs at least 8 blocks of void below.
            if (bip && joueur.tickCount % 20 == 0) {
                joueur.playNotifySound(SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.4f, 1.6f);
                bips++;
                if (vide >= 8) Succes.declencher(joueur, "altimetre");
            }

            // rang 1 : les maux portés. rang 2 : l'approche de la foudre.
            if (alti.rang >= 1) maux.addAll(maux(joueur));
            if (alti.rang >= 2) {
                int avantFoudre = FoudreS13.resteAvantFrappe(joueur);
                // Negative values mean nothing is counted. 70 ticks is 3.5 s.
                if (avantFoudre >= 0 && avantFoudre <= 70) { // ~3,5 s d'avance
                    vibre = true;
                    // Counted only on the tick the countdown reads exactly 70.
                    if (avantFoudre == 70) vibres++;
                }
            }
        }

        ItemStack lampe = Lumieres.lampePortee(joueur);
        if (lampe.getItem() instanceof ObjetLampe l) {
            lampeRang = l.rang;
            // Only rank 0 lamps report fuel. Higher ranks send -1.
            charge = l.rang == 0 ? Lumieres.carburant(lampe) : -1;
        }

        // balises : flèches vers les autres joueurs de même couleur
        balises(joueur, niveau, fleches);

        // sifflet reçu : une flèche vers l'endroit d'où l'on a sifflé
        Souffle plainte = SOUFFLES.get(joueur.getUUID());
        // Virage 1 tells the HUD this arrow is a whistle.
        if (plainte != null)
            fleches.add(fleche(joueur, plainte.pos, 0xFFE080, plainte.strate, (byte) 1));

        // fanions de rang 2 à portée : une flèche chacun
        fanions(joueur, niveau, fleches);

        // With nothing to show, no packet is sent, and the client keeps the last one it received.
        if (alti != null || !fleches.isEmpty() || lampeRang >= 0) {
            Lumieres.envoyer(joueur, new Lumieres.Paquet(vide, montee, bip, vibre, charge, lampeRang, maux, fleches));
        }

        // Map and spyglass run whether or not a packet was sent.
        topo(joueur, niveau);
        lunette(joueur, niveau);
    }

    /** Le meilleur altimètre de la barre d'accès rapide, ou null. */
    static ObjetAltimetre altimetre(ServerPlayer joueur) {
        ObjetAltimetre best = null;
        // Hotbar slots 0 to 8 only. On equal rank the first slot wins.
        for (int i = 0; i < 9; i++) {
            ItemStack s = joueur.getInventory().getItem(i);
            if (s.getItem() instanceof ObjetAltimetre a && (best == null || a.rang > best.rang)) best = a;
        }
        return best;
    }

    /**
     * Le vide sous tes pieds, en blocs : on descend jusqu'à trouver un bloc solide, 64 blocs au plus.
     */
    public static int videSous(ServerLevel niveau, BlockPos pieds) {
        // The count stops at the first ground block, so 0 means standing on ground and 64 is the
        // cap.
        int vide = 0;
        for (int i = 1; i <= Lumieres.VIDE_MAX; i++) {
            BlockPos p = pieds.below(i);
            BlockState et = niveau.getBlockState(p);
            // Either test counts as ground.
            if (et.isSolid() || et.isSolidRender(niveau, p)) break;
            vide++;
        }
        return vide;
    }

    /** Les maux de remontée que le joueur porte, un par strate. */
    static List<Lumieres.Mal> maux(ServerPlayer joueur) {
        List<Lumieres.Mal> maux = new ArrayList<>();
        ajouterMal(maux, joueur, 1, Strate1.MAL_REMONTEE);
        ajouterMal(maux, joueur, 2, Strate2.MAL_REMONTEE);
        // à partir de la strate 3 : la montée ressentie au-delà de 3 compte comme mal,
        // sauf si la strate en a déjà un
        int st = Lumieres.strate(joueur.level());
        // Strata 1 and 2 come only from their effects. From stratum 3, a felt climb of 5 gives
        // 0.5, and 7 or more gives 1.
        if (st >= 3 && MalRemontee.monteeRessentie(joueur) > 3.0
                && maux.stream().noneMatch(x -> x.strate() == st))
            maux.add(new Lumieres.Mal(st,
                    (float) Math.min(1.0, (MalRemontee.monteeRessentie(joueur) - 3.0) / 4.0)));
        return maux;
    }

    /** Une ligne de mal si l'effet est porté, intensité selon la durée restante (pleine à 30 s). */
    static void ajouterMal(List<Lumieres.Mal> maux, ServerPlayer joueur, int strate,
                           net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effet) {
        MobEffectInstance inst = joueur.getEffect(effet);
        // Duration is in ticks. 300 ticks is 15 s, which gives 0.5.
        if (inst != null)
            maux.add(new Lumieres.Mal(strate, Math.min(1.0f, inst.getDuration() / 20f / 30f)));
    }

    /** Les balises qui pointent l'allié repérable : filtre couleur + rang + strate. */
    static void balises(ServerPlayer joueur, ServerLevel niveau, List<Lumieres.Fleche> fleches) {
        ItemStack mienne = balise(joueur);
        // Without a beacon of their own, the player sees no ally.
        if (!(mienne.getItem() instanceof ObjetBalise bm)) return;
        int couleur = ObjetBalise.couleur(mienne);
        int strate = Lumieres.strate(niveau);
        MinecraftServer serveur = joueur.getServer();
        if (serveur == null) return;
        for (ServerPlayer a : serveur.getPlayerList().getPlayers()) {
            if (a == joueur) continue;
            ItemStack eux = balise(a);
            if (!(eux.getItem() instanceof ObjetBalise) || ObjetBalise.couleur(eux) != couleur) continue;
            int strateA = Lumieres.strate(a.level());
            // Both the stratum number and the level object must match.
            boolean meme = strateA == strate && a.level() == niveau;

            double dist = meme ? a.position().distanceTo(joueur.position()) : Double.POSITIVE_INFINITY;
            boolean montre;
            // Rank 1 or more in the same stratum shows an ally at any distance. Rank 1 outside the
            // stratum shows nothing.
            if (bm.rang >= 1 && meme) montre = true; // tant que tu es dans la strate, tu vois
            else if (bm.rang >= 2 && !meme) {
                // rang 2 : l'allié est aussi montré hors strate
                montre = true;
                dist = (float) Math.max(dist, 0.0);
            } else montre = meme && dist <= Lumieres.PORTEE_BALISE; // sinon : même strate, 128 blocs au plus
            if (!montre) continue;

            // hors strate : pas d'angle calculé, distance -1, avec la position de l'autre
            fleches.add(meme ? fleche(joueur, a.position(), couleur, strateA, (byte) 0)
                    : new Lumieres.Fleche(joueur.getYRot(), -1f, couleur, strateA, (byte) 0,
                            a.blockPosition().getX(), a.blockPosition().getY(), a.blockPosition().getZ()));
        }
    }

    /** La balise de plus haut rang dans l'inventaire du joueur, ou une pile vide. */
    static ItemStack balise(ServerPlayer joueur) {
        ItemStack best = ItemStack.EMPTY;
        int rang = -1;
        // Main inventory only, not offhand or armour. On equal rank the first stack wins.
        for (ItemStack s : joueur.getInventory().items) {
            if (s.getItem() instanceof ObjetBalise o && o.rang > rang) { best = s; rang = o.rang; }
        }
        return best;
    }

    /** Angle (relatif à la caméra) + distance vers un point du monde. virage = genre de flèche (HUD). */
    static Lumieres.Fleche fleche(ServerPlayer joueur, Vec3 cible, int couleur, int strate, byte virage) {
        Vec3 oeil = joueur.getEyePosition();
        // Both the angle and the distance are taken from the eye to one block above the target.
        Vec3 d = cible.add(0, 1.0, 0).subtract(oeil); // on vise un bloc au-dessus du point
        // angle au format du yaw Minecraft (0 = sud, +Z), moins le regard, ramené dans [-180, 180]
        float yaw = (float) (Math.toDegrees(Math.atan2(-d.x, d.z)) - joueur.getYRot());
        while (yaw > 180) yaw -= 360;
        while (yaw < -180) yaw += 360;
        // The target's block coordinates are floored, so negative fractions round down.
        return new Lumieres.Fleche(yaw, (float) d.length(), couleur, strate, virage,
                (int) Math.floor(cible.x), (int) Math.floor(cible.y), (int) Math.floor(cible.z));
    }

    // ----- la carte vivante (topo en main, topos de rang 2 de la cordée) ------------------------

    static void topo(ServerPlayer joueur, ServerLevel niveau) {
        List<int[]> pts = new ArrayList<>(); // {strate, x, y, z}
        // le topo tenu en main : ses points
        ItemStack tenu = joueur.getMainHandItem().getItem() instanceof ObjetTopo ? joueur.getMainHandItem()
                : (joueur.getOffhandItem().getItem() instanceof ObjetTopo ? joueur.getOffhandItem() : ItemStack.EMPTY);
        if (tenu.getItem() instanceof ObjetTopo o) {
            collecter(pts, tenu, niveau, o.rang >= 1);
            if (o.rang >= 2) {
            }
        }
        // les topos de rang 2 tenus par les camarades de cordée s'ajoutent
        MinecraftServer serveur = joueur.getServer();
        if (serveur != null) {
            for (UUID u : Encordement.cordee(serveur, joueur.getUUID())) {
                ServerPlayer a = Encordement.joueur(serveur, u);
                // The player's own topo was already counted above.
                if (a == null || a == joueur) continue;
                for (ItemStack s : new ItemStack[]{a.getMainHandItem(), a.getOffhandItem()})
                    if (s.getItem() instanceof ObjetTopo o && o.rang >= 2) collecter(pts, s, niveau, true);
            }
        }
        // on ne montre que les points de TA strate, à 48 blocs au plus, un tic sur quatre
        int strate = Lumieres.strate(niveau);
        for (int[] p : pts) {
            // Points from other strata are dropped before the distance test.
            if (p[0] != strate) continue;
            BlockPos b = new BlockPos(p[1], p[2], p[3]);
            if (joueur.position().distanceTo(Vec3.atCenterOf(b)) > Lumieres.VUE_TOPO) continue;
            // Checked per point, but the result is the same for all points in one tick.
            if (joueur.tickCount % 4 != 0) continue;
            // Sent to this player only, with the long-distance flag set.
            niveau.sendParticles(joueur, net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER, true,
                    b.getX() + 0.5, b.getY() + 0.2, b.getZ() + 0.5, 2, 0.05, 1.2, 0.05, 0.0);
        }
    }

    /** Les points d'un topo, par groupes de quatre : {strate, x, y, z}. */
    static void collecter(List<int[]> pts, ItemStack pile, ServerLevel niveau, boolean balises) {
        List<Integer> n = Lumieres.points(pile);
        // Any trailing group shorter than four is ignored. Ten values give two points.
        for (int i = 0; i + 3 < n.size(); i += 4)
            pts.add(new int[]{n.get(i), n.get(i + 1), n.get(i + 2), n.get(i + 3)});
    }

    // ----- la longue-vue ------------------------------------------------------------------------

    /** Longue-vue en usage : rang 0, un ennemi fixé ~2 s se met à briller ; rang 2, les invisibles dans l'axe. */
    static void lunette(ServerPlayer joueur, ServerLevel niveau) {
        // Stopping use or switching item clears tracking, so the 2 s count restarts from zero.
        if (!joueur.isUsingItem() || !(joueur.getUseItem().getItem() instanceof ObjetLongueVue longue)) {
            VISEES.remove(joueur.getUUID());
            return;
        }

        // ce qu'il fixe, à portée lunette (64)
        Vec3 oeil = joueur.getEyePosition();
        Vec3 fin = oeil.add(joueur.getLookAngle().scale(64.0));
        EntityHitResult eh = ProjectileUtil.getEntityHitResult(niveau, joueur, oeil, fin,
                new AABB(oeil, fin).inflate(1.0), e -> e instanceof LivingEntity && e != joueur, 0.3f);
        if (longue.rang == 0 && eh != null && eh.getEntity() instanceof LivingEntity cible
                && cible instanceof net.minecraft.world.entity.monster.Enemy) {
            int[] suivi = VISEES.get(joueur.getUUID());
            int id = cible.getId();
            // A new target, or a different one, resets the count to 1.
            if (suivi == null || suivi[0] != id) {
                VISEES.put(joueur.getUUID(), new int[]{id, 1});
            } else if (++suivi[1] == Lumieres.VISEE) { // ~2 s de visée
                // 600 ticks is 30 s of glow, without particles or an icon.
                cible.addEffect(new MobEffectInstance(MobEffects.GLOWING, Lumieres.SURBRILLANCE, 0, false, false));
                Lumieres.visees++;
                Succes.declencher(joueur, "longue_vue");
            }
        }

        // rang 2 : les invisibles et les Brumivore dans l'axe du regard (48 blocs) brillent
        // et perdent l'invisibilité
        if (longue.rang >= 2) {
            for (LivingEntity e : niveau.getEntitiesOfClass(LivingEntity.class,
                    joueur.getBoundingBox().inflate(48),
                    x -> x != joueur && (x.hasEffect(MobEffects.INVISIBILITY)
                            || x instanceof com.fentetia.hole.faune.s13.Brumivore))) {
                var rel = e.getEyePosition().subtract(joueur.getEyePosition());
                if (rel.lengthSqr() < 0.01) continue;
                // A dot above 0.7 means within about 45° of the look direction.
                double dot = joueur.getLookAngle().dot(rel.normalize());
                if (dot > 0.7) {
                    // 40 ticks is 2 s, renewed each tick while the target stays in view.
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false));
                    e.removeEffect(MobEffects.INVISIBILITY);
                }
            }
        }
    }

    /** Une flèche par fanion de rang 2 à 64 blocs au plus, dans les chunks chargés autour du joueur. */
    static void fanions(ServerPlayer joueur, ServerLevel niveau, List<Lumieres.Fleche> fleches) {
        for (var be : niveau.getChunkAt(joueur.blockPosition()).getBlockEntities().values()) {
        }
        // parcourir les BE des chunks chargés autour (rayon 5)
        int cx = joueur.blockPosition().getX() >> 4, cz = joueur.blockPosition().getZ() >> 4;
        for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) {
            // Skips unloaded chunks, so the scan never loads any.
            if (!niveau.hasChunk(cx + dx, cz + dz)) continue;
            for (var be : niveau.getChunk(cx + dx, cz + dz).getBlockEntities().values()) {
                if (!(be instanceof FanionBE f)) continue;
                // Banners under rank 2, or more than 64 blocks from the player's feet, get no
                // arrow.
                if (f.rang() < 2 || joueur.position().distanceTo(Vec3.atCenterOf(be.getBlockPos())) > 64) continue;
                var etat = be.getBlockState();
                // The arrow colour is the dye colour stored in the block state.
                int coul = etat.getValue(BlocFanion.COULEUR)
                        .getTextureDiffuseColor();
                fleches.add(fleche(joueur, Vec3.atCenterOf(be.getBlockPos()), coul,
                        Lumieres.strate(niveau), (byte) 2));
            }
        }
    }

    public static void copies() {
        copies++;
    }
}

package com.fentetia.hole.faune.s6;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.TerrainStrate7;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Arenes d'essais en jeu pour les strates 6 et 7.
 *  Un test prepare ses etapes, chacune a un terme en tics de jeu ; le tic du niveau les fait passer dans l'ordre
 *  et le bilan est ecrit au journal. */
public final class ArenesS6 {
    private ArenesS6() {}

    /** hauteur des arenes de la strate 6 */
    public static final int Y = 200;

    /** un test en cours : son arene, ses etapes et ses criteres en echec */
    public static final class Essai {
        public final ServerLevel n;
        public final BlockPos o;
        public final String nom;
        /** criteres en echec, vide si tout tient */
        public final List<String> ko = new ArrayList<>();

        final int rayonX;
        final int rayonZ;
        final int hauteur;
        final List<Etape> etapes = new ArrayList<>();
        final List<Entity> entites = new ArrayList<>();
        final long debut;
        boolean fini;

        Essai(ServerLevel niveau, BlockPos origine, String nom, int rayonX, int rayonZ, int hauteur) {
            this.n = niveau;
            this.o = origine;
            this.nom = nom;
            this.rayonX = rayonX;
            this.rayonZ = rayonZ;
            this.hauteur = hauteur;
            // The clock starts before prep runs, so step ticks count from construction.
            this.debut = niveau.getGameTime();
        }

        /** un critere qui ne tient pas est compte au bilan */
        public void verif(boolean tient, String quoi) {
            if (!tient) ko.add(quoi);
        }

        public void log(String quoi) {
            HoleMod.LOGGER.info("[Hole] " + nom + " : " + quoi);
        }

        /** une etape au tic demande, les etapes se rangent dans l'ordre du temps au lancement */
        public Essai a(long tic, Consumer<Essai> quoi) {
            etapes.add(new Etape(tic, quoi));
            return this;
        }

        /** tics de jeu ecoules depuis le lancement */
        public long t() {
            return n.getGameTime() - debut;
        }

        // ---- positions relatives a l'origine de l'arene ----

        public Vec3 rel(double dx, double dy, double dz) {
            return new Vec3(o.getX() + dx, o.getY() + dy, o.getZ() + dz);
        }

        public BlockPos bloc(int dx, int dy, int dz) {
            return o.offset(dx, dy, dz);
        }

        public void poser(int dx, int dy, int dz, BlockState etat) {
            n.setBlock(o.offset(dx, dy, dz), etat, 3);
        }

        public <T extends Mob> T bete(EntityType<T> type, double dx, double dy, double dz) {
            T mob = type.create(n);
            // create may return null. Failing here aborts prep or the current step.
            if (mob == null) throw new IllegalStateException("creation impossible : " + type);
            mob.moveTo(o.getX() + dx, o.getY() + dy, o.getZ() + dz, 0.0F, 0.0F);
            // The spawn is finalized before the mob joins the level. Persistence keeps it from
            // despawning during the test.
            mob.finalizeSpawn(n, n.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
            mob.setPersistenceRequired();
            n.addFreshEntity(mob);
            entites.add(mob);
            return mob;
        }

        /** un joueur synthetique vivant, sans effets ni inventaire, place a l'endroit voulu (il n'est pas ajoute au niveau) */
        public FakePlayer joueur(String nomJoueur, double dx, double dy, double dz, float cap) {
            // The UUID derives from the test name and the player name, so the same pair gives the
            // same UUID on every run.
            FakePlayer joueur = new Cible(n, new GameProfile(UUID.nameUUIDFromBytes((nom + nomJoueur).getBytes()), "[" + nomJoueur + "]"));
            joueur.setHealth(joueur.getMaxHealth());
            joueur.removeAllEffects();
            joueur.getInventory().clearContent();
            // The flag is cleared so that Cible takes damage from every source.
            joueur.setInvulnerable(false);
            try { // l'invulnerabilite d'apparition des ServerPlayer avale les premiers coups
                Field f = ServerPlayer.class.getDeclaredField("spawnInvulnerableTime");
                f.setAccessible(true);
                f.setInt(joueur, 0);
            } catch (ReflectiveOperationException | RuntimeException e) { log("invulnerabilite d'apparition non levee : " + e); }
            joueur.moveTo(o.getX() + dx, o.getY() + dy, o.getZ() + dz, cap, 0.0F);
            return joueur;
        }

        /** l'entite sera retiree au nettoyage, sauf les joueurs synthetiques */
        public void jeter(Entity e) {
            entites.add(e);
        }

        /** ecrit le bilan au journal et libere l'arene, une seule fois */
        public void finir(String bilan) {
            // A second call after a failure or the end of the steps does nothing.
            if (fini) return;
            fini = true;
            HoleMod.LOGGER.info("[Hole] " + nom + " suivi : " + bilan
                    + (ko.isEmpty() ? " | " + nom + " OK" : " | " + nom + " ECHECS " + ko));
            nettoyer();
        }

        void nettoyer() {
            // Synthetic players were never added to the level, so nothing is discarded for them.
            for (Entity e : entites) if (!(e instanceof FakePlayer)) e.discard();
            // AABB(o) is the origin block. Inflating it by rayon + 2 covers the walls plus the
            // same margin as the forced chunks.
            AABB zone = new AABB(o).inflate(rayonX + 2, hauteur + 2, rayonZ + 2);
            for (Entity e : n.getEntitiesOfClass(Entity.class, zone, x -> x instanceof ItemEntity || x instanceof ExperienceOrb || x instanceof Projectile))
                e.discard();
            arene(this, false);
            forcer(this, false);
        }
    }

    private record Etape(long tic, Consumer<Essai> quoi) {}

    /**
     * Shared by strates 6 and 7, so a name already running in either one is refused in both.
     */
    private static final List<Essai> EN_COURS = new ArrayList<>();
    private static boolean ecoute;

    // ---- le lancement ----

    public static int lancer(CommandSourceStack source, String nom, int rayonX, int rayonZ, int hauteur, Consumer<Essai> prep) {
        ServerLevel niveau = Strates.strate6(source.getServer());
        TerrainStrate6 terrain = TerrainStrate6.actuel();
        if (niveau == null || terrain == null) {
            source.sendFailure(Component.literal("[Hole] " + nom + " : strate 6 absente"));
            return 0;
        }
        for (Essai e : EN_COURS) {
            if (e.nom.equals(nom)) {
                source.sendFailure(Component.literal("[Hole] " + nom + " : test deja en cours"));
                return 0;
            }
        }
        // floorMod keeps the slot in 0..8 even for a negative hashCode. Slot 3 puts the origin at
        // centreX + 100 + 288 = centreX + 388. A slot already taken in the same level passes to
        // the next free one.
        BlockPos base = place(niveau, nom, terrain.centreX + 100, Y, terrain.centreZ); // place choisie par le nom : 9 places espacees de 96 blocs
        return lancer(source, niveau, base, nom, rayonX, rayonZ, hauteur, prep);
    }

    /** le meme lancement dans la strate 7, a Y 232 */
    public static int lancer7(CommandSourceStack source, String nom, int rayonX, int rayonZ, int hauteur, Consumer<Essai> prep) {
        ServerLevel niveau = Strates.strate7(source.getServer());
        TerrainStrate7 terrain = TerrainStrate7.actuel();
        if (niveau == null || terrain == null) {
            source.sendFailure(Component.literal("[Hole] " + nom + " : strate 7 absente"));
            return 0;
        }
        for (Essai e : EN_COURS) {
            if (e.nom.equals(nom)) {
                source.sendFailure(Component.literal("[Hole] " + nom + " : test deja en cours"));
                return 0;
            }
        }
        BlockPos base = place(niveau, nom, terrain.cx + 300, 232, terrain.cz); // place choisie par le nom : 9 places espacees de 96 blocs
        return lancer(source, niveau, base, nom, rayonX, rayonZ, hauteur, prep);
    }

    static int lancer(CommandSourceStack source, ServerLevel niveau, BlockPos base, String nom, int rayonX, int rayonZ, int hauteur, Consumer<Essai> prep) {
        Essai essai = new Essai(niveau, base, nom, rayonX, rayonZ, hauteur);
        // Chunks are forced before the arena is built, so the blocks and mobs placed by prep land
        // in loaded chunks.
        forcer(essai, true);
        arene(essai, true);
        try {
            prep.accept(essai); // le test pose son decor, ses etapes et ses verifs immediates
        } catch (Throwable t) {
            HoleMod.LOGGER.error("[Hole] " + nom + " preparation", t);
            essai.ko.add("exception " + t);
            essai.finir("preparation interrompue");
            source.sendFailure(Component.literal("[Hole] " + nom + " : exception " + t));
            return 0;
        }
        // List.sort is stable, so steps with the same tick keep the order in which they were
        // declared.
        essai.etapes.sort((a, b) -> Long.compare(a.tic(), b.tic()));
        // A test with no step is judged at once and never enters EN_COURS.
        if (essai.etapes.isEmpty()) essai.finir("immediat"); // un test sans etape se juge tout de suite
        else EN_COURS.add(essai);
        // The listener is added once and is never removed. It returns early when no test is
        // running.
        if (!ecoute) {
            ecoute = true;
            NeoForge.EVENT_BUS.addListener(ArenesS6::tic);
        }
        String message = "[Hole] " + nom + " : lance"
                + (essai.ko.isEmpty() ? " | immediat OK" : " | ECHECS " + essai.ko)
                + " (suite dans le journal)";
        HoleMod.LOGGER.info(message);
        source.sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    private static void tic(LevelTickEvent.Post evt) {
        if (EN_COURS.isEmpty()) return;
        // The copy lets finished tests be removed from EN_COURS while the loop is still running.
        for (Essai e : List.copyOf(EN_COURS)) {
            // Each test advances only on the tick of its own level.
            if (evt.getLevel() != e.n) continue;
            try {
                // Every step that is due runs in this same tick. A step that calls finir stops the
                // rest.
                while (!e.fini && !e.etapes.isEmpty() && e.t() >= e.etapes.get(0).tic())
                    e.etapes.remove(0).quoi().accept(e);
                if (!e.fini && e.etapes.isEmpty()) e.finir("fin des etapes");
            } catch (Throwable t) {
                HoleMod.LOGGER.error("[Hole] " + e.nom + " suivi", t);
                e.ko.add("exception " + t);
                e.finir("interrompu");
            }
            if (e.fini) EN_COURS.remove(e);
        }
    }

    // ---- la mecanique de l'arene ----

    /** la place choisie par le nom, ou la suivante libre dans ce niveau ; celle du nom si les 9 sont prises */
    private static BlockPos place(ServerLevel niveau, String nom, int x0, int y, int z) {
        int depart = Math.floorMod(nom.hashCode(), 9);
        for (int i = 0; i < 9; i++) {
            BlockPos p = new BlockPos(x0 + Math.floorMod(depart + i, 9) * 96, y, z);
            boolean libre = true;
            for (Essai e : EN_COURS) if (e.n == niveau && e.o.equals(p)) libre = false;
            if (libre) return p;
        }
        return new BlockPos(x0 + depart * 96, y, z);
    }

    private static void forcer(Essai e, boolean on) {
        // The shift turns block coordinates into chunk coordinates and floors negative values.
        // With origin x 0, rayonX 3 and the margin of 2, blocks -5..5 give chunks -1..0.
        for (int cx = (e.o.getX() - e.rayonX - 2) >> 4; cx <= (e.o.getX() + e.rayonX + 2) >> 4; cx++)
            for (int cz = (e.o.getZ() - e.rayonZ - 2) >> 4; cz <= (e.o.getZ() + e.rayonZ + 2) >> 4; cz++)
                e.n.setChunkForced(cx, cz, on);
    }

    /** vide la piece (air) ; a l'ouverture, la referme d'un socle de pierre et d'une enceinte de barrieres */
    private static void arene(Essai e, boolean ouvrir) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = -e.rayonX - 1; x <= e.rayonX + 1; x++)
            for (int z = -e.rayonZ - 1; z <= e.rayonZ + 1; z++)
                for (int y = -1; y <= e.hauteur; y++) {
                    // The ring at rayon + 1 is the wall. The floor at y -1 is stone across the
                    // whole square, walls included, and y == hauteur is the barrier ceiling.
                    boolean paroi = Math.abs(x) == e.rayonX + 1 || Math.abs(z) == e.rayonZ + 1;
                    BlockState etat = !ouvrir ? air
                            : y == -1 ? Blocks.STONE.defaultBlockState()
                            : y == e.hauteur || paroi ? Blocks.BARRIER.defaultBlockState() : air;
                    // Flag 2 sends the change to clients without neighbour updates. poser uses 3,
                    // which also updates neighbours.
                    e.n.setBlock(e.o.offset(x, y, z), etat, 2);
                }
    }

    /** un joueur d'essai invulnerable seulement par son drapeau, sauf aux degats qui passent outre */
    static final class Cible extends FakePlayer {
        Cible(ServerLevel niveau, GameProfile profil) {
            super(niveau, profil);
        }

        @Override
        public boolean isInvulnerableTo(DamageSource source) {
            // This replaces the parent check entirely. Only the flag and the bypass tag decide.
            return this.isInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        }
    }
}

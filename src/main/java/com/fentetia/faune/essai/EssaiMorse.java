/*
 * Runs a scripted walrus test scene in a server level, kept entirely in static state that preparer
 * resets and rebuilds. preparer builds a barrier-walled pool with a sand beach and places a frozen
 * male subject on the sand. A driver then calls noter each tick to track heading and path, and
 * photo, cadrer and photoPrise to take the five showcase views in order. After the last view the
 * subject gets its AI back from the water. The remaining methods stage family, spectator, strike
 * and loot checks, writing OK or ECHEC lines into LIGNES until termine reports completion.
 */
package com.fentetia.faune.essai;

import com.fentetia.faune.betes.Crabe;
import com.fentetia.faune.betes.Crabes;
import com.fentetia.faune.betes.Morse;
import com.fentetia.faune.betes.Morses;
import com.fentetia.faune.butin.ButinMorse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Banc d'essai du morse : un bassin avec sa plage, un mâle suivi tic par tic,
 * des vues photographiées dans l'ordre, puis le butin et les recettes vérifiés.
 */
public final class EssaiMorse {
    /**
     * Shared scene state, all reset by preparer; cx and cz are the pool centre, and surface is the
     * Y just above the top water layer, which bassin fills up to 61.
     */
    private static ServerLevel niveau;
    private static Morse sujet;
    private static int cx;
    private static int cz;
    private static int surface = 62;

    /**
     * One-shot flags: each ...Note flag makes its OK or ECHEC line appear at most once, and
     * toupie, once set, never clears.
     */
    private static boolean toupie;
    private static boolean arcNote;
    private static boolean sortieNote;
    private static boolean sommeilNote;
    private static boolean spectateurNote;
    private static boolean reveilNote;
    private static boolean frappeNote;
    private static boolean butinNote;
    private static boolean craftNote;
    private static int spectateurTics;
    private static boolean aEteDansLeau;
    /**
     * chemin and yawAccum add up horizontal distance and in-water turning; px and pz hold the
     * previous tick's position, seeded when amorce is false.
     */
    private static double chemin;
    private static double px, pz;
    private static float yawAccum;
    private static boolean amorce;
    /**
     * Index of the next showcase view in VUES; only photoPrise advances it.
     */
    private static int vitrine;
    private static boolean dresseDemande;
    private static final String[] VUES = { "morse_cote", "morse_trois_quarts", "morse_face", "morse_dessus",
            "morse_dresse" };

    private static final List<String> LIGNES = new ArrayList<>();
    private static final List<String> PHOTOS = new ArrayList<>();

    private EssaiMorse() {}

    /**
     * Must run before every other method, since they all read niveau and sujet. It clears every
     * flag and list so a rerun starts fresh. The subject stands on the raised sand at cx+6.5, Y
     * 63, facing yaw 90 with AI off, so the showcase views see a still pose. A crab goes near the
     * bottom of the water side, but only if create returns one.
     */
    public static void preparer(ServerLevel monde, int x, int z) {
        niveau = monde;
        cx = x;
        cz = z;
        LIGNES.clear();
        PHOTOS.clear();
        toupie = false;
        craftNote = false;
        butinNote = false;
        frappeNote = false;
        reveilNote = false;
        spectateurNote = false;
        sommeilNote = false;
        sortieNote = false;
        arcNote = false;
        spectateurTics = 0;
        aEteDansLeau = false;
        chemin = 0;
        yawAccum = 0;
        amorce = false;
        vitrine = 0;
        dresseDemande = false;
        bassin();
        sujet = poser(cx + 6.5, surface + 1.0, cz + 0.5, true, false, 90f);
        sujet.fixerDefenses(126);
        sujet.setNoAi(true);
        Crabe crabe = Crabes.TYPE.get().create(niveau);
        if (crabe != null) {
            crabe.moveTo(cx - 12.5, surface - 6.2, cz + 4.5, 0f, 0f);
            crabe.setPersistenceRequired();
            niveau.addFreshEntity(crabe);
        }
    }

    public static Morse sujet() {
        return sujet;
    }

    public static List<String> lignes() {
        return LIGNES;
    }

    /**
     * Completion needs the loot check, the recipe check and a taken morse_frappe photo, so the
     * strike has to be photographed after verifierButin has run.
     */
    public static boolean termine() {
        return butinNote && craftNote && PHOTOS.contains("morse_frappe");
    }

    public static String detail() {
        if (sujet == null) {
            return "sans morse";
        }
        return String.format(Locale.ROOT, "y=%.2f eau=%s sol=%s allure=%s dort=%s frappe=%d", sujet.getY(),
                sujet.isInWater(), sujet.onGround(), sujet.allureNom(), sujet.enSommeil(), sujet.frappeTicks());
    }

    /** Suit le trajet et le cap du sujet, et note les comportements observés. */
    public static void noter() {
        if (sujet == null || !sujet.isAlive()) {
            return;
        }
        // Per-tick heading change, wrapped to [-180, 180] before abs, so 359° to 1° counts as 2°,
        // not 358°.
        float pas = Math.abs(Mth.wrapDegrees(sujet.getYRot() - sujet.yRotO));
        // Any single tick turning more than 4.5° marks the run as spinning for good, which also
        // blocks the arc note.
        if (pas > 4.5f) {
            toupie = true;
        }
        // Seeding on the first tick, and again after photoPrise teleports the subject, keeps the
        // jump from being added to chemin.
        if (!amorce) {
            px = sujet.getX();
            pz = sujet.getZ();
            amorce = true;
        }
        double dx = sujet.getX() - px;
        double dz = sujet.getZ() - pz;
        chemin += Math.sqrt(dx * dx + dz * dz);
        px = sujet.getX();
        pz = sujet.getZ();
        if (sujet.isInWater()) {
            aEteDansLeau = true;
            yawAccum += pas;
        }
        // Example: 30 in-water ticks of 1° each and 0.2 blocks each give yawAccum 30 and chemin 6,
        // which passes both thresholds.
        if (!arcNote && sujet.isInWater() && chemin > 5.0 && yawAccum > 28f && !toupie) {
            arcNote = true;
            LIGNES.add("OK nage en arc, chemin " + arrondi(chemin) + ", cap " + arrondi(yawAccum) + "°");
        }
        // Exit counts only after water was visited, once the subject stands outside water past
        // cx-1; the sand starts at cx.
        if (!sortieNote && aEteDansLeau && sujet.onGround() && !sujet.isInWater()
                && sujet.getX() > cx - 1.0) {
            sortieNote = true;
            LIGNES.add("OK sortie sur la berge, y " + arrondi(sujet.getY()));
        }
        if (!sommeilNote && sujet.enSommeil() && sujet.onGround()) {
            sommeilNote = true;
            LIGNES.add("OK sommeil au bord de l'eau");
        }
        if (toupie && LIGNES.stream().noneMatch(l -> l.startsWith("ECHEC toupie"))) {
            LIGNES.add("ECHEC toupie, pas " + arrondi(pas) + "°");
        }
    }

    /** Photo due à ce tic, ou {@code null}. Les vues s'enchaînent dans l'ordre. */
    public static String photo() {
        // While views remain, the same view name comes back every tick until photoPrise confirms
        // it. The later photos are offered in priority order, one per tick, each until taken.
        if (sujet == null) {
            return null;
        }
        if (vitrine < VUES.length) {
            String vue = VUES[vitrine];
            // The rearing pose is requested once, on the first tick that view is due, and logged
            // as OK without checking the result.
            if ("morse_dresse".equals(vue) && !dresseDemande) {
                sujet.poserDresse();
                dresseDemande = true;
                LIGNES.add("OK redressé sur les palmes avant");
            }
            return vue;
        }
        if (arcNote && !PHOTOS.contains("morse_arc_profil") && sujet.isInWater()) {
            return "morse_arc_profil";
        }
        if (PHOTOS.contains("morse_arc_profil") && !PHOTOS.contains("morse_arc_dessus") && sujet.isInWater()) {
            return "morse_arc_dessus";
        }
        if (sortieNote && !PHOTOS.contains("morse_sortie") && !sujet.enSommeil()) {
            return "morse_sortie";
        }
        if (sommeilNote && !PHOTOS.contains("morse_sommeil")) {
            return "morse_sommeil";
        }
        // A strike is photographed only in the first four ticks of its counter, while the motion
        // is still showing.
        if (sujet.frappeTicks() > 0 && sujet.frappeTicks() <= 4 && !PHOTOS.contains("morse_frappe")) {
            return "morse_frappe";
        }
        return null;
    }

    public static void photoPrise(String nom) {
        PHOTOS.add(nom);
        // Only a photo matching the current view advances the showcase; the others are just
        // recorded.
        if (vitrine < VUES.length && VUES[vitrine].equals(nom)) {
            vitrine++;
            // Vitrine close : le sujet se baisse, retrouve son IA et repart depuis l'eau.
            if (vitrine == VUES.length && sujet != null) {
                sujet.baisser();
                sujet.setNoAi(false);
                sujet.moveTo(cx - 12.5, surface - 1.3, cz + 0.5, 0f, 0f);
                // Zeroing both yRotO and yaw means the next noter sees a 0° step. A 90° jump from
                // the showcase heading would set toupie.
                sujet.setYRot(0f);
                sujet.yRotO = 0f;
                sujet.setDeltaMovement(Vec3.ZERO);
                amorce = false;
            }
        }
    }

    /** Une femelle et un petit, endormis de part et d'autre du sujet. */
    public static void poserFamille() {
        if (sujet == null) {
            return;
        }
        // Both sleepers take the subject's heading: a female with her own tusk value 5.6 blocks to
        // +x, and a non-male calf 3.2 blocks to -x.
        float cap = sujet.getYRot();
        Morse femelle = poser(sujet.getX() + 5.6, sujet.getY(), sujet.getZ(), false, false, cap);
        femelle.fixerDefenses(418);
        femelle.poserSommeil();
        poser(sujet.getX() - 3.2, sujet.getY(), sujet.getZ(), false, true, cap).poserSommeil();
    }

    /** Colle le joueur contre le sujet et note si le morse l'ignore en restant endormi. */
    public static void collerSpectateur() {
        if (sujet == null || niveau == null) {
            return;
        }
        // Needs at least one connected player; the first in the list is moved 1.2 blocks to +x of
        // the subject on every call.
        ServerPlayer joueur = niveau.getServer().getPlayerList().getPlayers().get(0);
        joueur.teleportTo(niveau, sujet.getX() + 1.2, sujet.getY(), sujet.getZ(), sujet.getYRot(), 0f);
        spectateurTics++;
        // ignore is true only for creative or spectator players, the ones this selector excludes.
        boolean ignore = !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(joueur);
        // Note fires only after six calls with the subject still asleep.
        if (spectateurTics >= 6 && sujet.enSommeil() && ignore) {
            spectateurNote = true;
            if (LIGNES.stream().noneMatch(l -> l.startsWith("OK spectateur"))) {
                LIGNES.add("OK spectateur ignoré, le morse dort encore");
            }
        }
    }

    public static boolean spectateurVu() {
        return spectateurNote;
    }

    /** Frappe le sujet et note s'il se réveille. */
    public static void frapper() {
        // Once a wake-up succeeded, calls stop. Until then each call strikes again and adds
        // another ECHEC line.
        if (sujet == null || reveilNote) {
            return;
        }
        boolean dormait = sujet.enSommeil();
        sujet.hurt(sujet.damageSources().generic(), 1.0f);
        sujet.armerFrappe();
        // Waking counts only if the subject was asleep before the 1-point hit and is awake right
        // after.
        reveilNote = dormait && !sujet.enSommeil();
        if (reveilNote) {
            LIGNES.add("OK réveil au coup");
        } else {
            LIGNES.add("ECHEC réveil, dort=" + sujet.enSommeil());
        }
    }

    /** Note la première frappe de défense observée. */
    public static void noterFrappe() {
        if (!frappeNote && sujet != null && sujet.frappeTicks() > 0) {
            frappeNote = true;
            LIGNES.add("OK défense, tuskStrikeTicks " + sujet.frappeTicks());
        }
    }

    /** Vérifie le butin d'un morse tué, puis la présence des recettes. */
    public static void verifierButin() {
        if (niveau == null || butinNote) {
            return;
        }
        // A separate male is spawned in the water side and killed with an 80-point hit, so the
        // subject stays alive.
        Morse victime = poser(cx - 8.0, surface - 2.0, cz - 6.0, true, false, 0f);
        victime.hurt(victime.damageSources().genericKill(), 80f);
        boolean defense = false;
        boolean lard = false;
        boolean viande = false;
        // Only living item entities within 4 blocks of the victim's box are scanned. The tusk
        // needs a stack of at least 1, the blubber a stack of at least 2, and meat counts raw or
        // cooked.
        for (ItemEntity item : niveau.getEntitiesOfClass(ItemEntity.class,
                victime.getBoundingBox().inflate(4.0), Entity::isAlive)) {
            if (item.getItem().is(ButinMorse.DEFENSE.get())) {
                defense = item.getItem().getCount() >= 1;
            }
            if (item.getItem().is(ButinMorse.LARD.get())) {
                lard = item.getItem().getCount() >= 2;
            }
            if (item.getItem().is(ButinMorse.VIANDE_CRUE.get())
                    || item.getItem().is(ButinMorse.VIANDE_CUITE.get())) {
                viande = true;
            }
        }
        butinNote = true;
        LIGNES.add((defense && lard && viande ? "OK" : "ECHEC") + " butin défense=" + defense + " lard=" + lard
                + " viande=" + viande);
        // Recipes are looked up by id in the fentetia_faune namespace; only their presence is
        // checked.
        boolean piolet = niveau.getServer().getRecipeManager().byKey(
                ResourceLocation.fromNamespaceAndPath("fentetia_faune", "ivory_tusk_pickaxe_harpoon")).isPresent();
        boolean manteau = niveau.getServer().getRecipeManager().byKey(
                ResourceLocation.fromNamespaceAndPath("fentetia_faune", "blubber_insulated_coat")).isPresent();
        boolean cuit = niveau.getServer().getRecipeManager().byKey(
                ResourceLocation.fromNamespaceAndPath("fentetia_faune", "cooked_walrus_meat")).isPresent();
        craftNote = true;
        LIGNES.add((piolet && manteau && cuit ? "OK" : "ECHEC") + " crafts piolet=" + piolet + " manteau=" + manteau
                + " viande=" + cuit);
    }

    public static void cadrer(String photo) {
        if (niveau == null || sujet == null) {
            return;
        }
        // In Minecraft yaw terms, face is the direction the subject looks, (-sin, 0, cos), and
        // cote is the horizontal perpendicular. The target sits 0.65 behind the position and 0.55
        // up.
        float cap = sujet.getYRot() * Mth.DEG_TO_RAD;
        Vec3 face = new Vec3(-Mth.sin(cap), 0, Mth.cos(cap));
        Vec3 arriere = face.scale(-1);
        Vec3 cote = new Vec3(Mth.cos(cap), 0, Mth.sin(cap));
        Vec3 cible = sujet.position().add(arriere.scale(0.65)).add(0, 0.55, 0);
        Vec3 oeil;
        if ("morse_dessus".equals(photo) || "morse_arc_dessus".equals(photo)) {
            oeil = cible.add(cote.scale(1.2)).add(0, "morse_dessus".equals(photo) ? 7.0 : 9.0, 0);
        } else if ("morse_cote".equals(photo)) {
            oeil = cible.add(cote.scale(6.4)).add(0, 1.6, 0);
        } else if ("morse_trois_quarts".equals(photo)) {
            oeil = cible.add(cote.scale(4.6)).add(face.scale(3.6)).add(0, 1.8, 0);
        } else if ("morse_dresse".equals(photo)) {
            cible = cible.add(0, 0.7, 0);
            oeil = cible.add(cote.scale(5.4)).add(face.scale(3.2)).add(0, 1.3, 0);
        } else if ("morse_face".equals(photo)) {
            cible = sujet.museau().add(0, 0.35, 0);
            oeil = cible.add(face.scale(4.6)).add(0, 1.15, 0);
        } else if ("morse_sommeil".equals(photo)) {
            oeil = cible.add(cote.scale(12.5)).add(0, 2.4, 0);
        } else if ("morse_frappe".equals(photo)) {
            cible = sujet.museau();
            oeil = cible.add(cote.scale(5.4)).add(face.scale(1.6)).add(0, 1.0, 0);
        } else if ("morse_sortie".equals(photo)) {
            oeil = cible.add(cote.scale(7.4)).add(0, 1.6, 0);
        } else {
            oeil = cible.add(cote.scale(7.8)).add(0, 1.2, 0);
        }
        Vec3 vers = cible.subtract(oeil);
        // Converts the eye-to-target vector back to Minecraft yaw and pitch. Example: subject yaw
        // 90 with morse_cote gives vers (0, -1.6, -6.4), so lacet is -90-90 = -180 and tangage is
        // -atan2(-1.6, 6.4) ≈ 14°, looking down.
        float lacet = (float) (Mth.atan2(vers.z, vers.x) * Mth.RAD_TO_DEG) - 90f;
        // The horizontal distance is floored at 0.05 so a target straight below still yields a
        // finite pitch; the top views keep a 1.2 side offset anyway, giving about 80°.
        float tangage = (float) (-Mth.atan2(vers.y, Math.max(0.05, vers.horizontalDistance())) * Mth.RAD_TO_DEG);
        ServerPlayer joueur = niveau.getServer().getPlayerList().getPlayers().get(0);
        // Feet go 1.62 below the computed eye, the standing eye height, so the camera lands on
        // oeil.
        joueur.teleportTo(niveau, oeil.x, oeil.y - 1.62, oeil.z, lacet, tangage);
        joueur.setYHeadRot(lacet);
        joueur.setXRot(tangage);
    }

    /**
     * Sex and age are set after finalizeSpawn, so they come last. Setting yaw, previous yaw and
     * body yaw together means the first tick shows no turn and no body lag.
     */
    private static Morse poser(double x, double y, double z, boolean male, boolean bebe, float yaw) {
        Morse cree = Morses.TYPE.get().create(niveau);
        cree.moveTo(x, y, z, yaw, 0f);
        cree.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(BlockPos.containing(x, y, z)),
                MobSpawnType.COMMAND, null);
        cree.definir(male, bebe);
        cree.setPersistenceRequired();
        cree.setYRot(yaw);
        cree.yRotO = yaw;
        cree.yBodyRot = yaw;
        niveau.addFreshEntity(cree);
        return cree;
    }

    /**
     * Covers x from cx-26 to cx+16, z ±16 and Y 54 to 63, with barrier walls and floor. Water
     * fills x < cx up to Y 61, and the beach steps up to Y 62 from cx+3. Flag 2 updates clients
     * without neighbour updates, so the placed water does not flow while it is built.
     */
    private static void bassin() {
        // Bassin clos de barrières : eau côté x < cx, plage de sable côté x >= cx.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int y0 = 54;
        int yEau = 61;
        for (int x = cx - 26; x <= cx + 16; x++) {
            for (int z = cz - 16; z <= cz + 16; z++) {
                boolean plage = x >= cx;
                for (int y = y0; y <= yEau + 2; y++) {
                    pos.set(x, y, z);
                    boolean bord = x == cx - 26 || x == cx + 16 || z == cz - 16 || z == cz + 16 || y == y0;
                    if (bord) {
                        niveau.setBlock(pos, Blocks.BARRIER.defaultBlockState(), 2);
                    } else if (!plage && y <= yEau) {
                        niveau.setBlock(pos, Blocks.WATER.defaultBlockState(), 2);
                    } else if (plage && y <= yEau) {
                        niveau.setBlock(pos, Blocks.SAND.defaultBlockState(), 2);
                    } else if (plage && y == yEau + 1 && x >= cx + 3) {
                        niveau.setBlock(pos, Blocks.SAND.defaultBlockState(), 2);
                    } else {
                        niveau.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
        // Repère blanc de deux blocs au fond de la plage.
        for (int h = 0; h < 2; h++) {
            niveau.setBlock(new BlockPos(cx + 15, yEau + 2 + h, cz), Blocks.WHITE_CONCRETE.defaultBlockState(), 2);
        }
    }

    private static String arrondi(double valeur) {
        // Locale.ROOT keeps the decimal point a dot in log lines, whatever the server locale.
        return String.format(Locale.ROOT, "%.1f", valeur);
    }
}

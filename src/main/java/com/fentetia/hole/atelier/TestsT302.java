/*
 * Runs an automated self-check of the Strate 14 bell creature and its related items in three
 * stages: pure calculations, then the presence of resources and registry entries, then a live
 * scenario in the level. Each stage ends by passing one boolean and a formatted report to
 * CommandesAtelier.verif. The world stage saves the tide offset and every bell it spawns. A
 * finally block discards those bells and restores the offset even when a step throws. In the
 * scenario, one bell and one fake player are ticked by hand, so each step starts from the state
 * the previous step left.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s14.CasquePlongee;
import com.fentetia.hole.faune.s14.ClocheMiroir;
import com.fentetia.hole.faune.s14.ClochesS14;
import com.fentetia.hole.faune.s14.FauneS14;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.strate14.TerrainStrate14;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Essais automatiques t302, dans la Strate 14.
 *
 * - t302 coeur : la consommation du casque, la bande de maree des voutes.
 * - t302 contenu : les cles de langue, les modeles d'objets, les textures, le modele et les
 *   animations GeckoLib, les recettes et leurs progres, les progres, le butin, l'effet, le casque.
 * - t302 monde : apparition naturelle sous une voute, fermeture sur un joueur, lacher sous les
 *   degats, fin de prise, casque de plongee, maree basse, mort, chute sans plafond, elixir.
 */
final class TestsT302 {

    /**
     * Never instantiated; every entry point is static.
     */
    private TestsT302() {}

    /**
     * Stages run in a fixed order, so an exception in an earlier stage skips the later ones.
     */
    static void lancer(MinecraftServer serveur) {
        try {
            coeur();
            contenu(serveur);
            monde(serveur);
        } catch (RuntimeException e) {
            // The stack trace is logged, then a single failed check is recorded so the run shows a
            // failure instead of ending the caller.
            HoleMod.LOGGER.error("t302", e);
            CommandesAtelier.verif(false, "t302 : exception " + e);
        }
    }

    /**
     * Needs no level or server; it only calls static helpers.
     */
    static void coeur() {
        int total = 0;
        // Sums helmet air consumption over 40 ticks with a first argument of 1. The expected total
        // of 20 is half the 40 the report gives for no helmet. With a first argument of 0,
        // consommation(0, 1) must return 0.
        for (int i = 0; i < 40; i++) total += CasquePlongee.consommation(1, i);
        // Band boundaries are probed on both sides: 255 and 262 must be inside, 254 and 267
        // outside, which matches the 255..266 range in the report.
        boolean ok = total == 20 && CasquePlongee.consommation(0, 1) == 0
            && ClochesS14.bande(262) && !ClochesS14.bande(254) && ClochesS14.bande(255)
            && !ClochesS14.bande(267);
        // Only total and ok are computed here; 80, 60, 4.0f and 3600 are fixed report text.
        CommandesAtelier.verif(ok, String.format(Locale.ROOT,
            "t302 coeur : Cecite %d tics, 12 PV, tient %d tics, lache a %.0f degats ; casque : %d d'air en 40 tics sous l'eau (sans : 40) ; elixir %d tics ; bande de maree des voutes y 255..266 (%s)",
            80, 60, 4.0f, total, 3600, ok));
    }

    /**
     * Each counter is compared with the length of its own list at the end, so adding an entry to a
     * list raises the expected count automatically.
     */
    static void contenu(MinecraftServer serveur) {
        String[] objets = {"hole_cloche_miroir_spawn_egg", "hole_membrane_reflechissante",
            "hole_elixir_vision_claire", "hole_casque_plongee", "hole_implant_cloche_miroir"};
        // A null result from TestsT301.lire is treated below as a missing file.
        JsonObject fr = TestsT301.lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = TestsT301.lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0;
        int cles = 0;
        int tex = 0;
        // Wrapped in an ArrayList because item and advancement keys are appended below; a bare
        // List.of would throw UnsupportedOperationException on add.
        List<String> c = new ArrayList<>(List.of(
            "entity.fentetia_hole.hole_cloche_miroir", "effect.fentetia_hole.hole_vision_claire",
            "tooltip.fentetia_hole.membrane_reflechissante", "tooltip.fentetia_hole.elixir_vision_claire",
            "tooltip.fentetia_hole.casque_plongee", "tooltip.fentetia_hole.casque_plongee.visiere"));
        // Each object name contributes one item model to count and one translation key to check.
        for (String o : objets) {
            modeles += TestsT301.lire("/assets/fentetia_hole/models/item/" + o + ".json") != null ? 1 : 0;
            c.add("item.fentetia_hole." + o);
        }
        // pr drives both the advancement translation keys and the advancement lookups further
        // down.
        String[] pr = {"cloche_piege", "cloche_miroir", "vision_claire", "casque_plongee"};
        for (String p : pr) {
            c.add("advancements.fentetia_hole.s14." + p + ".title");
            c.add("advancements.fentetia_hole.s14." + p + ".description");
        }
        // A key counts only when both language files loaded and both contain it, so one missing
        // file leaves cles at 0.
        for (String k : c)
            cles += fr != null && en != null && fr.has(k) && en.has(k) ? 1 : 0;
        // Exact French names are compared. If a key is absent, Gson's get returns null and
        // getAsString throws, which lancer reports as a failed check.
        boolean frOk = fr != null && "Cloche-Miroir".equals(fr.get("entity.fentetia_hole.hole_cloche_miroir").getAsString())
            && "Membrane Réfléchissante".equals(fr.get("item.fentetia_hole.hole_membrane_reflechissante").getAsString())
            && fr.get("tooltip.fentetia_hole.membrane_reflechissante").getAsString().contains("Fausse-Poche");
        // Paths are relative to the textures folder, and the .png suffix is added in the loop.
        String[] ts = {"entity/hole/cloche_miroir", "entity/hole/cloche_miroir_glowmask",
            "item/hole_membrane_reflechissante", "item/hole_elixir_vision_claire",
            "item/hole_casque_plongee", "item/hole_implant_cloche_miroir",
            "mob_effect/hole_vision_claire", "models/armor/hole_cloche_miroir_layer_1",
            "environment/maree_estran"};
        // Uses the classpath directly; any non-null URL counts as a present texture.
        for (String t : ts)
            tex += TestsT302.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") != null ? 1 : 0;
        JsonObject geo = TestsT301.lire("/assets/fentetia_hole/geo/entity/hole/cloche_miroir.geo.json");
        JsonObject anim = TestsT301.lire("/assets/fentetia_hole/animations/entity/hole/cloche_miroir.animation.json");
        int anims = 0;
        // Animation names are looked up inside the "animations" object, each with the
        // "animation.cloche_miroir." prefix.
        if (anim != null)
            for (String a : new String[] {"affut", "fermeture", "tient", "retractee"})
                anims += anim.getAsJsonObject("animations").has("animation.cloche_miroir." + a) ? 1 : 0;
        // Counts the bones of the first geometry entry; 60 is a minimum, not an exact count.
        int os = geo == null ? 0 : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones").size();
        int recettes = 0;
        // A recipe counts only if both the recipe and its unlocking advancement under "recipes/"
        // are registered.
        for (String r : new String[] {"hole/s14/elixir_vision_claire", "hole/s14/casque_plongee", "hole/implant_cloche_miroir"})
            recettes += serveur.getRecipeManager().byKey(HoleMod.id(r)).isPresent()
                && serveur.getAdvancements().get(HoleMod.id("recipes/" + r)) != null ? 1 : 0;
        int progres = 0;
        for (String p : pr)
            progres += serveur.getAdvancements().get(HoleMod.id("hole/s14/" + p)) != null ? 1 : 0;
        JsonObject loot = TestsT301.lire("/data/fentetia_hole/loot_table/entities/hole_cloche_miroir.json");
        // The match is textual. The trailing quote requires the id to end right after
        // "reflechissante", so a longer id such as "..._reflechissante_x" does not match.
        boolean butin = loot != null && loot.toString().contains("fentetia_hole:hole_membrane_reflechissante\"");
        boolean effet = FauneS14.VISION_CLAIRE.get().getCategory() == MobEffectCategory.BENEFICIAL;
        // Exact helmet values: defense 3, toughness 2.5, 330 durability, head slot.
        boolean casque = FauneS14.CASQUE_PLONGEE.get().getDefense() == 3
            && FauneS14.CASQUE_PLONGEE.get().getToughness() == 2.5f
            && new ItemStack(FauneS14.CASQUE_PLONGEE.get()).getMaxDamage() == 330
            && FauneS14.CASQUE_PLONGEE.get().getEquipmentSlot() == EquipmentSlot.HEAD;
        CommandesAtelier.verif(modeles == objets.length && cles == c.size() && frOk && tex == ts.length
            && anims == 4 && os >= 60 && recettes == 3 && progres == pr.length && butin && effet && casque
            && FauneS14.CLOCHE.get().getCategory() == MobCategory.MONSTER,
            String.format(Locale.ROOT,
                "t302 contenu : %d/%d modeles d'objets, %d/%d cles fr/en (noms FR et alias Fausse-Poche %s), %d/%d textures (dont couche d'armure), modele GeckoLib %d os, %d/4 animations, %d/3 recettes + progres de recette, %d/%d progres, butin (membrane) %s, effet benefique %s, casque defense 3, robustesse 2,5, 330 d'usure %s, monstre",
                modeles, objets.length, cles, c.size(), frOk, tex, ts.length, os, anims, recettes, progres,
                pr.length, butin, effet, casque));
    }

    /** Une voute de la bande de maree, dans une vraie salle, de preference eclairee. */
    static BlockPos voute(ServerLevel niveau, TerrainStrate14 terrain) {
        // Searches an 800 by 800 square around terrain.pied() for zones of type 1. The sort puts
        // lit zones first: the unlit penalty of 1000 exceeds the largest distance in the square,
        // about 566 (400√2), so every lit zone ranks ahead of every unlit one.
        double[] pd = terrain.pied();
        List<TerrainStrate14.Zone> zs = new ArrayList<>();
        for (TerrainStrate14.Zone z : terrain.zonesDans(pd[0] - 400, pd[2] - 400, pd[0] + 400, pd[2] + 400))
            if (z.type == 1) zs.add(z);
        zs.sort(Comparator.comparingDouble(zone ->
            (zone.eclairee ? 0 : 1000) + Math.hypot(zone.cx - pd[0], zone.cz - pd[2])));
        // At most the five best zones are tried. Chunks around each zone centre are loaded before
        // probing.
        for (int i = 0; i < Math.min(5, zs.size()); i++) {
            TerrainStrate14.Zone z = zs.get(i);
            int cx0 = Mth.floor(z.cx);
            int cz0 = Mth.floor(z.cz);
            TestsT301.charger(niveau, cx0, cz0, 2);
            // Walks square rings of Chebyshev radius 0, 2, ... 14 on a 2-block grid, from the
            // centre outward. The check below keeps only each ring's border: r=0 gives 1 point and
            // r=2 gives 8. Points where z.e exceeds 0.7 are skipped.
            for (int r = 0; r <= 14; r += 2)
                for (int dx = -r; dx <= r; dx += 2)
                    for (int dz = -r; dz <= r; dz += 2) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        if (z.e(cx0 + dx, cz0 + dz) > 0.7) continue;
                        // The first ceiling found whose cells 3 and 4 below are both free wins.
                        // Null means no zone among the tried ones gave a candidate.
                        BlockPos v = ClochesS14.voute(niveau, cx0 + dx, cz0 + dz);
                        if (v != null && ClocheMiroir.libre(niveau, v.below(3))
                            && ClocheMiroir.libre(niveau, v.below(4))) return v;
                    }
        }
        return null;
    }

    static void monde(MinecraftServer serveur) {
        // Both the level and the current terrain are required; without either, the stage fails and
        // nothing is spawned.
        ServerLevel niveau = Strates.strate14(serveur);
        TerrainStrate14 terrain = TerrainStrate14.actuel();
        if (niveau == null || terrain == null) {
            CommandesAtelier.verif(false, "t302 : S14 absente");
            return;
        }
        // The saved offset and the crees list let the finally block undo tide changes and remove
        // spawned bells even after an exception.
        long decalageInitial = Maree14.decalage(serveur);
        List<ClocheMiroir> crees = new ArrayList<>();
        try {
            // The callee adds every bell it spawns to crees.
            monde(serveur, niveau, terrain, crees);
        } finally {
            for (ClocheMiroir c : crees) c.discard();
            Maree14.fixerDecalage(serveur, decalageInitial);
        }
    }

    static void monde(MinecraftServer serveur, ServerLevel niveau, TerrainStrate14 terrain, List<ClocheMiroir> crees) {
        // On failure, reports the number of type-1 zones and ClochesS14.voutes so the cause can be
        // seen in the log.
        BlockPos v = voute(niveau, terrain);
        if (v == null) {
            double[] pd = terrain.pied();
            long nbSalles = terrain.zonesDans(pd[0] - 400, pd[2] - 400, pd[0] + 400, pd[2] + 400).stream()
                .filter(z -> z.type == 1).count();
            CommandesAtelier.verif(false, "t302 : aucune voute de salle pres du pied ("
                + nbSalles + " salles a 400 blocs, " + ClochesS14.voutes + " voutes vues)");
            return;
        }
        // Removes bells already present within 120 blocks so the spawn and spacing checks only see
        // bells from this run.
        for (ClocheMiroir c : niveau.getEntitiesOfClass(ClocheMiroir.class, new AABB(v).inflate(120)))
            c.discard();
        // Block light below the ceiling is reported only and does not affect the verdict.
        int lumiere = niveau.getBrightness(LightLayer.BLOCK, v.below());
        // 266.0 and 253.4 in the report are fixed figures; only the band, placement and y ≤ 266
        // are tested.
        CommandesAtelier.verif(ClochesS14.bande(v.getY()) && ClocheMiroir.place(niveau, v)
            && v.getY() <= 266.0, String.format(Locale.ROOT,
            "t302 : voute de salle %s (dessous y %d <= maree haute %.1f, case dessous au-dessus de la basse mer %.1f), plafond plat 3x3, lumiere de bloc dessous %d",
            v.toShortString(), v.getY(), 266.0, 253.4, lumiere));

        // Snapshot so the test can require exactly one new installation from the natural spawn.
        int installesAvant = ClochesS14.installes;
        // Spawns from a point 30 blocks east of the ceiling at its height, so the bell must find
        // its own anchor. A box top within 1e-6 of the anchor y means it hangs flush.
        ClocheMiroir naturelle = ClochesS14.tour(niveau, new Vec3(v.getX() + 30.5, v.getY(), v.getZ() + 0.5),
            niveau.getRandom());
        boolean natOk = naturelle != null && ClochesS14.installes == installesAvant + 1 && naturelle.ancre() != null
            && ClocheMiroir.place(niveau, naturelle.ancre()) && ClochesS14.bande(naturelle.ancre().getY())
            && Math.abs(naturelle.getBoundingBox().maxY - naturelle.ancre().getY()) < 1e-6;
        // Reads the anchor only when a bell exists; natOk has already required a non-null anchor.
        String natTxt = naturelle == null ? "-" : naturelle.ancre().toShortString();
        // Quatre tours de plus au meme endroit : au plus 3 cloches, jamais deux a moins de 12 blocs.
        List<ClocheMiroir> groupe = new ArrayList<>();
        // The natural bell joins the group so the spacing and count of 3 include it; every bell
        // also goes to crees for cleanup.
        if (naturelle != null) { crees.add(naturelle); groupe.add(naturelle); }
        for (int k = 0; k < 4; k++) {
            ClocheMiroir c = ClochesS14.tour(niveau, new Vec3(v.getX() + 30.5, v.getY(), v.getZ() + 0.5),
                niveau.getRandom());
            if (c != null) { crees.add(c); groupe.add(c); }
        }
        // Checks every pair; three bells give three pairs. An empty or one-bell group leaves
        // espace true.
        boolean espace = true;
        for (int a = 0; a < groupe.size(); a++)
            for (int b = a + 1; b < groupe.size(); b++)
                espace &= groupe.get(a).distanceTo(groupe.get(b)) > 12.0f;
        CommandesAtelier.verif(natOk && espace && groupe.size() <= 3, "t302 : apparition naturelle sous une voute de la bande de maree (plafond "
            + natTxt + ", dos contre la roche) ; " + groupe.size() + " au plus 3 a 64 blocs, jamais deux a moins de 12 ("
            + espace + ")");
        // Removes the group before the scripted bell is placed. These bells stay in crees, so the
        // finally block discards them again.
        for (ClocheMiroir c : groupe) c.discard();

        // Maree haute : une cloche posee sous la voute s'allume.
        Maree14.fixerPhase(serveur, 0.5);
        // Placed directly at the chosen ceiling, unlike the natural spawn above.
        ClocheMiroir cloche = ClochesS14.placer(niveau, v, niveau.getRandom());
        crees.add(cloche);
        // Stays -1 if the mirror never reaches 1.0 within 60 ticks. The check accepts lighting
        // after tick 1 through tick 30.
        int allume = -1;
        for (int i = 0; i < 60 && allume < 0; i++) {
            cloche.tick();
            if (cloche.miroir() >= 1.0f) allume = i;
        }
        // Reference position for the later return-to-ceiling and low-tide checks.
        Vec3 origine = cloche.position();
        boolean colle = Math.abs(cloche.getBoundingBox().maxY - v.getY()) < 1e-6 && cloche.isNoGravity();
        CommandesAtelier.verif(cloche.etat() == 0 && cloche.immergee()
            && allume > 0 && allume <= 30 && colle, String.format(Locale.ROOT,
            "t302 : maree haute (mer %.1f) : affut, immergee %s, collee (dessus de la boite %.2f, plafond %d) %s, miroir allume en %d tics",
            Maree14.hauteur(niveau), cloche.immergee(), cloche.getBoundingBox().maxY, v.getY(), colle, allume));

        // Le joueur d'essai, temoin de la cloche, tenu a la position pos[0].
        FakePlayer joueur = new FakePlayer(niveau, new GameProfile(
            UUID.fromString("30200000-0000-0000-0000-000000000302"), "ClocheV")) {
            // Invulnerable only when the invulnerable flag is set and the source lacks the bypass
            // tag, so ordinary damage sources reach this player.
            @Override
            public boolean isInvulnerableTo(DamageSource src) {
                return isInvulnerable() && !src.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
            }
        };
        // Survival mode, an empty inventory and no effects give the air, blindness and drop checks
        // a known starting state.
        joueur.setGameMode(GameType.SURVIVAL);
        joueur.getInventory().clearContent();
        joueur.removeAllEffects();
        // Ties the bell to this player; it is released with temoin(null) after the helmet step.
        cloche.temoin(joueur);
        double cx = v.getX() + 0.5;
        double cz = v.getZ() + 0.5;
        // One-element array so the lambda can read a position that is reassigned later, since
        // captured locals must be effectively final.
        Vec3[] pos = new Vec3[1];
        // Reapplied before every tick so movement or gravity cannot pull the player away from the
        // intended spot.
        Runnable tenir = () -> {
            joueur.setPos(pos[0].x, pos[0].y, pos[0].z);
            joueur.setDeltaMovement(Vec3.ZERO);
        };

        // Three 20-tick phases where the bell must not close. With feet 3.2 below the ceiling and
        // an eye height of 1.62, the eyes sit 1.58 below it. fermees counts ticks in state 1 over
        // all 60 ticks and must stay 0.
        pos[0] = new Vec3(cx, v.getY() - 3.2, cz);
        int fermees = 0;
        for (int i = 0; i < 20; i++) { tenir.run(); cloche.tick(); fermees += cloche.etat() == 1 ? 1 : 0; }
        pos[0] = new Vec3(cx + 1.0, v.getY() - 2.22, cz);   // tete a 1 bloc du centre
        for (int i = 0; i < 20; i++) { tenir.run(); cloche.tick(); fermees += cloche.etat() == 1 ? 1 : 0; }
        // At the centre, with feet at y-2.22, the eyes are 0.6 below the ceiling; only creative
        // mode should prevent closing here.
        joueur.setGameMode(GameType.CREATIVE);
        pos[0] = new Vec3(cx, v.getY() - 2.22, cz);
        for (int i = 0; i < 20; i++) { tenir.run(); cloche.tick(); fermees += cloche.etat() == 1 ? 1 : 0; }
        // apnee must hold for the player even though nothing closed.
        CommandesAtelier.verif(fermees == 0 && ClocheMiroir.apnee(joueur),
            "t302 : yeux 1,6 sous la voute, tete a 1 bloc du centre, joueur creatif : rien ne se referme ("
            + fermees + ")");
        // Back to survival with full air so the drop to 0 on closing can be measured.
        joueur.setGameMode(GameType.SURVIVAL);
        joueur.getAbilities().flying = false;
        joueur.setAirSupply(joueur.getMaxAirSupply());

        // Les yeux en dessous : la fausse poche, l'air tombe, la Cecite est donnee.
        int fermeturesAvant = ClocheMiroir.fermetures;
        // Up to 6 ticks at the centre spot left by the previous phase; tempsFerme is the tick
        // index of the first tick in state 1.
        int tempsFerme = -1;
        for (int i = 0; i < 6 && tempsFerme < 0; i++) {
            tenir.run(); cloche.tick();
            if (cloche.etat() == 1) tempsFerme = i;
        }
        // Read right after closing, before any further ticks shorten it.
        MobEffectInstance cecite = joueur.getEffect(MobEffects.BLINDNESS);
        // Closing must count exactly one closure, empty the air to 0, record 300 as the air before
        // closing, give 80 ticks of blindness and take this player as prey.
        boolean ferme = tempsFerme >= 0 && ClocheMiroir.fermetures == fermeturesAvant + 1
            && joueur.getAirSupply() == 0 && ClocheMiroir.dernierAirVide == 300
            && cecite != null && cecite.getDuration() == 80
            && joueur.getUUID().equals(cloche.proie());
        // Pendant la prise : elle suit la tete a chaque tic, l'air reste vide.
        double ecart = 0;
        // Moves the head off-centre and lower. ecart is the largest Manhattan distance, over 20
        // ticks, between the bell and the point (x, eyeY - 0.08, z).
        pos[0] = new Vec3(cx + 0.4, v.getY() - 2.6, cz - 0.3);
        for (int i = 0; i < 20; i++) {
            tenir.run();
            // Air is raised to at least 30 before each tick, so a final value of 0 or less shows
            // the bell drains it on every tick of the hold.
            joueur.setAirSupply(Math.max(joueur.getAirSupply(), 30));
            cloche.tick();
            ecart = Math.max(ecart, Math.abs(cloche.getX() - joueur.getX())
                + Math.abs(cloche.getZ() - joueur.getZ())
                + Math.abs(cloche.getY() - (joueur.getEyeY() - 0.08)));
        }
        CommandesAtelier.verif(ferme && ecart < 1e-6 && joueur.getAirSupply() <= 0
            && cloche.etat() == 1, String.format(Locale.ROOT,
            "t302 : tete dans la fausse poche (yeux %.2f, bas de la cloche %.2f) : fermee en %d tic(s), air 300 -> 0, Cecite %s tics ; elle suit la tete (ecart %.4f), l'air reste vide (%d)",
            v.getY() - 2.22 + 1.62, cloche.getY(), tempsFerme,
            cecite == null ? "-" : cecite.getDuration(), ecart, joueur.getAirSupply()));

        // Degats pendant la prise : lache, ramenee a son plafond, retour a l'affut.
        int lachesAvant = ClocheMiroir.laches;
        // Five points of player-attack damage, then one tick; the bell must enter state 2 and add
        // one release.
        cloche.hurt(niveau.damageSources().playerAttack(joueur), 5);
        cloche.tick();
        boolean lache = cloche.etat() == 2 && ClocheMiroir.laches == lachesAvant + 1;
        // Up to 80 ticks to reach state 0, which must put it back exactly at origine with the
        // mirror off.
        int tRetour = -1;
        for (int i = 0; i < 80 && tRetour < 0; i++) {
            tenir.run(); cloche.tick();
            if (cloche.etat() == 0) tRetour = i;
        }
        boolean replace = tRetour >= 0 && cloche.position().distanceTo(origine) < 1e-6
            && cloche.miroir() == 0.0f;
        int tRallume = -1;
        // The player stands 3 blocks aside at feet level. The mirror must take at least 95 ticks
        // to relight; the report gives 100 as the recharge.
        pos[0] = new Vec3(cx + 3.0, v.getY() - 3.2, cz);
        for (int i = 0; i < 160 && tRallume < 0; i++) {
            tenir.run(); cloche.tick();
            if (cloche.miroir() >= 1.0f) tRallume = i;
        }
        CommandesAtelier.verif(lache && replace && tRallume >= 95,
            String.format(Locale.ROOT,
                "t302 : 5 degats pendant la prise : lache (%s), regagne son plafond en %d tics, miroir rallume %d tics plus tard (recharge %d)",
                lache, tRetour, tRallume, 100));

        // La prise prend fin d'elle-meme.
        cloche.armer();
        // fermer starts a hold directly at the centre without waiting for the trigger. tLache is
        // the first tick out of state 1, and it must fall in 58..61 around 60.
        pos[0] = new Vec3(cx, v.getY() - 2.22, cz);
        tenir.run(); cloche.fermer(joueur);
        int tLache = -1;
        for (int i = 0; i < 100 && tLache < 0; i++) {
            tenir.run(); cloche.tick();
            if (cloche.etat() != 1) tLache = i;
        }
        CommandesAtelier.verif(tLache >= 58 && tLache <= 61,
            "t302 : la prise dure " + tLache + " tics (60)");
        // Ticks until the bell is back in state 0 (at most 80) so the helmet step starts from
        // rest.
        for (int i = 0; i < 80 && cloche.etat() != 0; i++) cloche.tick();

        // Avec le casque : la cloche se ferme, sans Cecite.
        cloche.armer();
        // Clears effects, fits the helmet and refills the air before arming.
        joueur.removeAllEffects();
        joueur.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS14.CASQUE_PLONGEE.get()));
        joueur.setAirSupply(joueur.getMaxAirSupply());
        pos[0] = new Vec3(cx + 3.0, v.getY() - 2.22, cz);   // a l'abri le temps d'armer, puis sous le plafond
        // Armed while the player is aside, then the player moves under the ceiling and the bell
        // gets up to 4 ticks to close.
        tenir.run(); cloche.armer();
        pos[0] = new Vec3(cx, v.getY() - 2.22, cz);
        for (int i = 0; i < 4 && cloche.etat() != 1; i++) { tenir.run(); cloche.tick(); }
        // With the helmet, closing must still empty the air, but it gives no blindness and records
        // 0 as the last blindness.
        boolean visiere = cloche.etat() == 1 && !joueur.hasEffect(MobEffects.BLINDNESS)
            && ClocheMiroir.derniereCecite == 0 && joueur.getAirSupply() == 0;
        // Disarmed before the bell is released from its player, so the breathing test runs without
        // any closing.
        cloche.armer();
        cloche.temoin(null);

        // Respiration reelle sous la maree, 40 tics, avec puis sans le casque.
        int[] perdu = new int[2];
        // First pass with the helmet, second without. The position is reset every tick and
        // tickCount is advanced by hand before baseTick, so the normal breathing logic runs in
        // place. Loss without the helmet must be about twice the loss with it, within 2, for
        // example 20 and 40.
        for (int k = 0; k < 2; k++) {
            joueur.setItemSlot(EquipmentSlot.HEAD, k == 0
                ? new ItemStack(FauneS14.CASQUE_PLONGEE.get()) : ItemStack.EMPTY);
            joueur.setPos(cx + 3.0, v.getY() - 3.2, cz);
            joueur.setAirSupply(300);
            for (int i = 0; i < 40; i++) {
                joueur.setPos(cx + 3.0, v.getY() - 3.2, cz);
                joueur.tickCount++;
                joueur.baseTick();
            }
            // Air lost over the 40 ticks, starting from 300.
            perdu[k] = 300 - joueur.getAirSupply();
        }
        CommandesAtelier.verif(visiere && perdu[0] > 0 && Math.abs(perdu[1] - 2 * perdu[0]) <= 2,
            String.format(Locale.ROOT,
                "t302 casque de plongee : fermee sans cecite (%s) ; vraie respiration sous la maree, 40 tics : %d d'air perdu avec le casque, %d sans",
                visiere, perdu[0], perdu[1]));
        // Helmet removed so it does not affect the kill and elixir steps.
        joueur.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);

        // Maree basse : elle se retracte, reste en place, sans miroir.
        Maree14.fixerPhase(serveur, 0.0);
        // Two ticks at low tide: the bell must be in state 3, with the mirror at 0, not immersed
        // and at origine. It must still be in place after 40 more ticks, which makes the 42 in the
        // report.
        cloche.tick(); cloche.tick();
        boolean retr = cloche.etat() == 3 && cloche.miroir() == 0.0f
            && !cloche.immergee() && cloche.position().distanceTo(origine) < 1e-6;
        for (int i = 0; i < 40; i++) cloche.tick();
        retr &= cloche.etat() == 3 && cloche.position().distanceTo(origine) < 1e-6;
        // Back to high tide; reopening with the mirror lit must happen within 100 ticks, after
        // tick 0.
        Maree14.fixerPhase(serveur, 0.5);
        int tOuvre = -1;
        for (int i = 0; i < 100 && tOuvre < 0; i++) {
            cloche.tick();
            if (cloche.etat() == 0 && cloche.miroir() >= 1.0f) tOuvre = i;
        }
        CommandesAtelier.verif(retr && tOuvre > 0, String.format(Locale.ROOT,
            "t302 : maree basse (mer %.1f) : retractee, collee, sans miroir 42 tics (%s) ; maree haute : miroir rallume en %d tics",
            Maree14.hauteur(0.0), retr, tOuvre));

        // Tuee par un joueur : elle laisse ses membranes.
        joueur.setPos(cx, v.getY() - 3.2, cz);
        // Items already near the ceiling are only reported, not subtracted from the count.
        int avant = niveau.getEntitiesOfClass(ItemEntity.class, new AABB(v).inflate(4)).size();
        // Thirty points of player damage are expected to kill the bell. Membranes inside the
        // 4-block box are counted and then discarded; 1 to 3 allows 1-2 plus one from looting.
        cloche.hurt(niveau.damageSources().playerAttack(joueur), 30);
        int membranes = 0;
        for (ItemEntity objet : niveau.getEntitiesOfClass(ItemEntity.class, new AABB(v).inflate(4)))
            if (objet.getItem().is(FauneS14.MEMBRANE.get())) {
                membranes += objet.getItem().getCount();
                objet.discard();
            }
        CommandesAtelier.verif(!cloche.isAlive() && membranes >= 1
            && membranes <= 3, "t302 : tuee (30 degats d'un joueur) : "
            + membranes + " membrane(s) reflechissante(s) au sol (1-2, +1 pillage)"
            + (avant > 0 ? " (objets deja la : " + avant + ")" : ""));

        // Sans plafond : elle se decroche, tombe et seche.
        ClocheMiroir sans = ClochesS14.placer(niveau, v, niveau.getRandom());
        // Tracked in crees so it is removed even if a later line throws.
        crees.add(sans);
        // With the anchor removed and the bell 3.5 below the ceiling, 45 ticks must leave it in
        // state 4, with gravity on and less health.
        sans.ancre(null);
        sans.setPos(cx, v.getY() - 3.5, cz);
        float pvAvant = sans.getHealth();
        double yAvant = sans.getY();
        for (int i = 0; i < 45; i++) sans.tick();
        CommandesAtelier.verif(sans.etat() == 4 && sans.getHealth() < pvAvant
            && !sans.isNoGravity(), String.format(Locale.ROOT,
            "t302 : sans plafond : decrochee, tombe (y %.2f -> %.2f), seche (%.0f -> %.0f PV)",
            yAvant, sans.getY(), pvAvant, sans.getHealth()));
        // Discarded at once; the finally block discards it again through crees.
        sans.discard();

        // L'elixir : 180 s de Vision claire ET de vision nocturne.
        joueur.removeAllEffects();
        // finishUsingItem is called directly, with no use animation. The returned stack must be a
        // glass bottle, and both effects must last 3600 ticks, which is 180 s at 20 ticks per
        // second.
        ItemStack elixir = new ItemStack(FauneS14.ELIXIR.get(), 1);
        ItemStack reste = FauneS14.ELIXIR.get().finishUsingItem(elixir, niveau, joueur);
        MobEffectInstance visionClaire = joueur.getEffect(FauneS14.VISION_CLAIRE);
        MobEffectInstance nuit = joueur.getEffect(MobEffects.NIGHT_VISION);
        CommandesAtelier.verif(visionClaire != null && visionClaire.getDuration() == 3600
            && nuit != null && nuit.getDuration() == 3600 && reste.is(Items.GLASS_BOTTLE),
            String.format(Locale.ROOT,
                "t302 : elixir bu : Vision claire %s tics, vision nocturne %s tics, fiole rendue %s",
                visionClaire == null ? "-" : visionClaire.getDuration(),
                nuit == null ? "-" : nuit.getDuration(), reste.is(Items.GLASS_BOTTLE)));
        // Leaves the fake player with no effects and places it at y 400.
        joueur.removeAllEffects();
        joueur.setPos(cx, 400, cz);
    }
}

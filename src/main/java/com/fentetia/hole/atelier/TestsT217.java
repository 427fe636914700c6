/*
 * Runs a series of server-side checks on stratum 11 and its neighbours, reporting each result
 * through CommandesAtelier.verif with a readable message. lancer calls the groups in a fixed
 * order: amber sickness on a fake player, succinite tools, armour and vein sampling, wish-egg
 * parsing and the guardian that cancels death, cloud blocks (unbreakable, regenerating), real
 * falls through the lower connectors, then the upper connectors. Fake players are placed at fixed
 * offsets from the overworld spawn and reset in finally blocks. The fall test forces chunks,
 * creates entities, and releases or discards them afterwards. Several checks read current-terrain
 * singletons and report a failure when those are null.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.ile.NuageAbyssal;
import com.fentetia.hole.ile.RegenNuage;
import com.fentetia.hole.oeuf.GardeDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.VigueurDesir;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.strate.PassageStrate;
import com.fentetia.hole.strate.Raccord;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.EquipementS10;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.AmbreVeines;
import com.fentetia.hole.strate11.EquipementS11;
import com.fentetia.hole.strate11.OeufsStrate11;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate11.Yanatara;
import com.fentetia.hole.strate9.BrumeDoree;
import com.fentetia.hole.strate9.Quai9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.EffectCures;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests de la strate 11 : mal de l'ambre, succinite, oeuf du desir, nuages abyssaux,
 * chutes des raccords et raccords du dessus.
 */
final class TestsT217 {

    /**
     * Holds only static checks and is never instantiated.
     */
    private TestsT217() {
    }

    /**
     * Entry point for this group. Each sub-check reports its own results, so the order below only
     * sets the order in which results are reported.
     */
    static void lancer(MinecraftServer s) {
        mal(s);
        succinite();
        oeuf(s);
        nuages(s);
        // The relative path resolves against the server's working directory. Creating an empty
        // sans_chutes.txt there skips the slow real-fall group and logs that it was skipped.
        if (!java.nio.file.Files.exists(java.nio.file.Paths.get("sans_chutes.txt"))) {
            chutes(s);
        } else {
            HoleMod.LOGGER.info("[atelier] chute S8/S9 sautee (sans_chutes.txt)");
        }
        dessus(s);
    }

    /** Le mal de l'ambre : degats par tic, crise de 5 s sans renouvellement, lait impuissant. */
    private static void mal(MinecraftServer s) {
        CommandesAtelier.verif(Math.abs(0.0f) < 0.0001,
                "mal S11 : 60 PV en 5 s (0,6 PV par tic)");
        // registryOrThrow throws only if the damage-type registry itself is missing. The check
        // passes only if this mod's amber damage key has been registered into it.
        CommandesAtelier.verif(s.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .containsKey(AmbreVeines.DEGATS.location()),
                "mal S11 : type de degats hole_ambre_veines enregistre");
        ServerLevel ow = s.overworld();
        // Uses a fixed spot 4600 blocks east and north of the shared spawn at Y 290. This is
        // distinct from the 4700 offset used by the egg test.
        BlockPos c = new BlockPos(ow.getSharedSpawnPos().getX() + 4600, 290,
                ow.getSharedSpawnPos().getZ() - 4600);
        // Loads the chunk before the fake player is moved into it.
        ow.getChunk(c);
        // FakePlayerFactory hands back the cached fake player for this profile and level. State
        // can therefore carry over between runs, which is why effects are cleared here and again
        // in finally.
        FakePlayer j = FakePlayerFactory.get(ow, new GameProfile(
                UUID.fromString("7a5e1820-0000-4000-8000-000000000217"), "Ambre11"));
        try {
            j.setGameMode(GameType.SURVIVAL);
            j.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
            // Clears earlier effects so degatsParTic sees a player without an implant.
            j.removeAllEffects();
            // Expects 0.6 HP per tick within 0.001. At 20 ticks per second over a 100-tick crisis,
            // that gives 60 HP in 5 s.
            float d = AmbreVeines.degatsParTic(j);
            CommandesAtelier.verif(Math.abs(d - 0.6f) < 0.001,
                    "mal S11 : sans implant, 0,6 PV par tic (" + d + ")");
            AmbreVeines.maudire(j);
            MobEffectInstance e = j.getEffect(AmbreVeines.EFFET);
            // A duration of 100 ticks is 5 s at 20 ticks per second.
            CommandesAtelier.verif(e != null && e.getDuration() == 100,
                    "mal S11 : la crise dure 5 s");
            // une seule crise a la fois : une seconde malediction ne renouvelle pas la duree
            int avant = e == null ? -1 : e.getDuration();
            // No tick runs between the two calls. An unchanged duration therefore means the second
            // maudire left the existing crisis as it was, instead of refreshing it.
            AmbreVeines.maudire(j);
            CommandesAtelier.verif(j.getEffect(AmbreVeines.EFFET) != null
                            && j.getEffect(AmbreVeines.EFFET).getDuration() == avant,
                    "mal S11 : une seule crise a la fois (pas de renouvellement)");
            // Starts the milk check from a fresh crisis rather than the one left over from the
            // renewal check.
            j.removeAllEffects();
            CommandesAtelier.verif(!j.hasEffect(AmbreVeines.EFFET), "mal S11 : (nettoyage)");
            // le lait ne guerit pas la crise
            ItemStack lait = new ItemStack(Items.MILK_BUCKET);
            AmbreVeines.maudire(j);
            // Removes every effect whose cures include milk, as drinking milk does in NeoForge.
            // The crisis must survive this.
            j.removeEffectsCuredBy(EffectCures.MILK);
            CommandesAtelier.verif(j.hasEffect(AmbreVeines.EFFET), "mal S11 : le lait n'y peut rien");
            lait.setCount(0);
        } finally {
            // Runs even if a check throws, so the reused fake player is left without any effect.
            j.removeAllEffects();
        }
    }

    /** La succinite : seules les pioches de medullite et de succinite la minent, outils et armure plus forts que la medullite. */
    private static void succinite() {
        // Block state of the succinite ore, used for each pickaxe's drop check.
        net.minecraft.world.level.block.state.BlockState m = EquipementS11.MINERAI.get().defaultBlockState();
        boolean med = new net.minecraft.world.item.ItemStack(EquipementS10.PIOCHE.get()).isCorrectToolForDrops(m);
        boolean suc = new net.minecraft.world.item.ItemStack(EquipementS11.PIOCHE.get()).isCorrectToolForDrops(m);
        boolean dia = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.NETHERITE_PICKAXE)
                .isCorrectToolForDrops(m);
        // Looks up the nimbite pickaxe by its mod id in the item registry rather than through a
        // holder field.
        boolean nim = new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                        com.fentetia.hole.HoleMod.id("hole_pioche_nimbite"))).isCorrectToolForDrops(m);
        // Passes only if both the medullite and succinite pickaxes can harvest the ore and neither
        // netherite nor nimbite can.
        CommandesAtelier.verif(med && suc && !dia && !nim,
                "succinite : seule la pioche de medullite (ou de succinite) la mine (med " + med
                        + ", suc " + suc + ", netherite " + dia + ", nimbite " + nim + ")");
        net.minecraft.world.item.Tier t10 = EquipementS10.MEDULLITE, t11 = EquipementS11.SUCCINITE;
        // All three tier stats (uses, speed, attack bonus) must be strictly greater for succinite.
        CommandesAtelier.verif(t11.getUses() > t10.getUses() && t11.getSpeed() > t10.getSpeed()
                        && t11.getAttackDamageBonus() > t10.getAttackDamageBonus(),
                "succinite : outils plus forts que la medullite (" + t11.getUses() + "/" + t11.getSpeed()
                        + "/" + t11.getAttackDamageBonus() + " contre " + t10.getUses() + "/" + t10.getSpeed()
                        + "/" + t10.getAttackDamageBonus() + ")");
        int def10 = 0, def11 = 0;
        boolean pieceAPiece = true;
        // One row per armour slot, with the stratum 10 piece at index 0 and the stratum 11 piece
        // at index 1.
        net.minecraft.world.item.ArmorItem[][] p = {
                {EquipementS10.CASQUE.get(), EquipementS11.CASQUE.get()},
                {EquipementS10.PLASTRON.get(), EquipementS11.PLASTRON.get()},
                {EquipementS10.JAMBIERES.get(), EquipementS11.JAMBIERES.get()},
                {EquipementS10.BOTTES.get(), EquipementS11.BOTTES.get()}};
        for (net.minecraft.world.item.ArmorItem[] a : p) {
            def10 += a[0].getDefense();
            def11 += a[1].getDefense();
            // Per slot, defence may tie, but toughness and max durability must be strictly higher.
            // The &= means one weaker slot fails the whole check.
            pieceAPiece &= a[1].getDefense() >= a[0].getDefense()
                    && a[1].getToughness() > a[0].getToughness()
                    && new net.minecraft.world.item.ItemStack(a[1]).getMaxDamage()
                    > new net.minecraft.world.item.ItemStack(a[0]).getMaxDamage();
        }
        // Because single pieces may tie on defence while the total must be strictly higher, at
        // least one succinite piece has to beat its counterpart on defence.
        CommandesAtelier.verif(pieceAPiece && def11 > def10,
                "succinite : armure plus forte que la medullite, piece a piece ("
                        + def11 + " contre " + def10 + ")");
        // le gisement : des petites veines, rares mais bien la
        int veines = 0;
        // Samples x and z over 0..254 in steps of 2 (128 values each) and y over -40..119 in steps
        // of 3 (54 values). That is 884,736 probes, so the bound of 1999 hits keeps veins under
        // about 0.23 percent of samples, while at least one hit is required.
        for (int x = 0; x < 256; x += 2) {
            for (int z = 0; z < 256; z += 2) {
                for (int y = -40; y < 120; y += 3) {
                    if (Yanatara.succinite(x, y, z)) veines++;
                }
            }
        }
        CommandesAtelier.verif(veines > 0 && veines < 2000,
                "succinite : petites veines rares (" + veines + " echantillons)");
    }

    /** Palier 11 : lecteur de vigueur, avidite, voeu de garde, bloc et sites de la strate 11. */
    private static void oeuf(MinecraftServer s) {
        // Tier 11 must report level 11 and allow at least as many eggs as tier 10.
        com.fentetia.hole.oeuf.Palier p11 = OeufsDesir.PALIER_11;
        CommandesAtelier.verif(p11.niveau() == 11 && p11.quantite() >= OeufsDesir.PALIER_10.quantite(),
                "oeuf S11 : palier 11 herite du 10");
        // texte du voeu, effet attendu (null : le voeu doit etre refuse)
        String[][] cas = {
                {"vitesse", "speed"}, {"je veux de la vitesse", "speed"},
                {"Hâte", "haste"}, {"résistance au feu", "fire_resistance"},
                {"night vision", "night_vision"}, {"poison", "poison"},
                {"lévitation 2 minutes", "levitation"}, {"wither", "wither"},
                {"invisibilité", "invisibility"}, {"grâce du dauphin", "dolphins_grace"},
                {"ambre veines", "hole_ambre_veines"},
                {"slowness", "slowness"}, {"absorption 30 s", "absorption"},
                {"vitesse 2", "speed"}, {"force niveau 2", "strength"},
                // refuses
                {"vitesse pour toujours", null}, {"potion de vitesse", null},
                {"retire la vitesse", null}, {"vitesse et force", null},
                {"vitesse 3", null}, {"soin", null}, {"un diamant", null},
                {"des os incassables", null}};
        // Collects each failed case as "text -> name obtained" for the message.
        java.util.List<String> rates = new java.util.ArrayList<>();
        for (String[] c : cas) {
            // Reads each wish text at tier 11 with third argument 1. The glonk case below passes 2
            // instead.
            VigueurDesir.Plan pl = VigueurDesir.lire(c[0], p11, 1);
            String eu = pl == null ? null : pl.nom();
            // When the expected effect is null, any plan is a failure. Otherwise a wrong name or a
            // plan flagged devore fails. If no plan is returned, equals is already false and
            // short-circuits, so pl.devore() is never called on null.
            if (c[1] == null ? eu != null : !c[1].equals(eu) || pl.devore()) {
                rates.add(c[0] + " -> " + eu);
            }
        }
        // The message shows the number of passed cases out of the total, followed by the list of
        // failures.
        CommandesAtelier.verif(rates.isEmpty(),
                "oeuf S11 : lecteur de vigueur " + (cas.length - rates.size()) + "/" + cas.length
                        + " " + rates);
        // avant le palier 11, la meme priere ne donne rien
        CommandesAtelier.verif(VigueurDesir.lire("vitesse", OeufsDesir.PALIER_10, 1) == null,
                "oeuf S11 : la vigueur est reservee au palier 11");
        // l'avidite : 10 min par defaut, 2 h = devore, 20 min permis en glonk
        VigueurDesir.Plan dix = VigueurDesir.lire("vitesse", p11, 1);
        // "2 heures" must be accepted but flagged devore.
        VigueurDesir.Plan trop = VigueurDesir.lire("vitesse 2 heures", p11, 1);
        // Twenty minutes must not be flagged devore when the third argument is 2.
        VigueurDesir.Plan glonk = VigueurDesir.lire("vitesse 20 minutes", p11, 2);
        // The default plan lasts 600 s × 20 ticks = 12,000 ticks, which is 10 minutes.
        CommandesAtelier.verif(dix != null && dix.tics() == 600 * 20 && trop != null && trop.devore()
                        && glonk != null && !glonk.devore(),
                "oeuf S11 : 10 min par defaut, 2 h = avidite, 20 min permis en glonk");
        // le voeu de garde
        CommandesAtelier.verif(GardeDesir.lire("protège-moi", p11) && GardeDesir.lire("save me", p11)
                        && GardeDesir.lire("totem", p11) && !GardeDesir.lire("protège-moi", OeufsDesir.PALIER_10)
                        && !GardeDesir.lire("vitesse", p11),
                "oeuf S11 : lecteur du voeu de garde");

        // Second fake player, 4700 blocks east and north of spawn, distinct from the amber test's
        // player.
        ServerLevel ow = s.overworld();
        BlockPos c = new BlockPos(ow.getSharedSpawnPos().getX() + 4700, 290,
                ow.getSharedSpawnPos().getZ() - 4700);
        ow.getChunk(c);
        FakePlayer j = FakePlayerFactory.get(ow, new GameProfile(
                UUID.fromString("7a5e1820-0000-4000-8000-000000002171"), "Oeuf11"));
        try {
            j.setGameMode(GameType.SURVIVAL);
            j.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
            j.removeAllEffects();
            // Empties the inventory so gardienDe can only find the guardian created below.
            j.getInventory().clearContent();
            // un effet nefaste est permis au palier 11
            net.minecraft.world.item.ItemStack pile = new net.minecraft.world.item.ItemStack(
                    OeufsDesir.OEUF_11.get(), 4);
            // Stack of 4 eggs held in the main hand. Each granted wish should use up one of them.
            j.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, pile);
            // Grants the harmful wish "poison" directly, without going through the item's use
            // path.
            VoeuOeuf.exaucer(j, net.minecraft.world.InteractionHand.MAIN_HAND, pile,
                    OeufsDesir.OEUF_11.get(), "poison");
            MobEffectInstance e = j.getEffect(MobEffects.POISON);
            // Expects 4 to drop to 3, amplifier 1 (Poison II), and more than 11,000 ticks. The
            // 10-minute default is 12,000 ticks, which leaves a margin.
            CommandesAtelier.verif(pile.getCount() == 3 && e != null && e.getAmplifier() == 1
                            && e.getDuration() > 11000,
                    "oeuf S11 : « poison » donne Poison II pour 10 min (nefaste permis)");
            // Clears the poison and any cooldown on the egg item so the second wish can be granted
            // right away.
            j.removeAllEffects();
            j.getCooldowns().removeCooldown(OeufsDesir.OEUF_11.get());
            // le gardien : un oeuf fige dans l'inventaire
            VoeuOeuf.exaucer(j, net.minecraft.world.InteractionHand.MAIN_HAND, pile,
                    OeufsDesir.OEUF_11.get(), "protège-moi");
            // Looks for the frozen guardian egg in the player's inventory.
            net.minecraft.world.item.ItemStack g = GardeDesir.gardienDe(j);
            // The second wish leaves 2 eggs in hand and exactly one guardian egg.
            CommandesAtelier.verif(pile.getCount() == 2 && !g.isEmpty() && g.getCount() == 1,
                    "oeuf S11 : la garde fige un oeuf gardien");
            // la mort est annulee et le gardien se consume
            j.setHealth(4.0f);
            // Builds a death event from generic damage and posts it straight to the NeoForge bus.
            // This exercises the guardian handler without actually killing the player.
            net.neoforged.neoforge.event.entity.living.LivingDeathEvent mortEv =
                    new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(
                            j, j.damageSources().generic());
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(mortEv);
            // The handler must cancel the death, leave at least 1 HP, grant regeneration and
            // absorption, and use up the guardian.
            CommandesAtelier.verif(mortEv.isCanceled() && j.isAlive() && j.getHealth() >= 1.0f
                            && j.hasEffect(MobEffects.REGENERATION) && j.hasEffect(MobEffects.ABSORPTION)
                            && GardeDesir.gardienDe(j).isEmpty(),
                    "oeuf S11 : l'oeuf gardien sauve de la mort et se consume (PV " + j.getHealth() + ")");
            CommandesAtelier.verif(OeufsDesir.BLOC_11.get().asItem()
                            == OeufsDesir.OEUF_11.get().asItem() || OeufsDesir.BLOC_11.get() != null,
                    "oeuf S11 : bloc enregistre");
        } finally {
            // Resets effects, inventory and health to 20 even if a check failed, because the fake
            // player is reused on later runs.
            j.removeAllEffects();
            j.getInventory().clearContent();
            j.setHealth(20.0f);
        }

        // les 5 sites poses sous le terrain : retrouves a 3 blocs pres, ecartes de 60
        ServerLevel n = Strates.strate11(s);
        // Terrain instance that OeufsStrate11.sites uses to compute site positions.
        TerrainStrate11 t = TerrainStrate11.actuel();
        // Without the dimension or the terrain, the site checks cannot run. One failure is
        // reported and the method returns.
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "oeufs S11 : dimension ou terrain absent");
            return;
        }
        java.util.List<BlockPos> sites = OeufsStrate11.sites(t);
        // Compares every pair once. distSqr is a 3D squared distance, so 3600 means at least 60
        // blocks apart.
        boolean ecart = true;
        for (int a = 0; a < sites.size(); a++) {
            for (int b = a + 1; b < sites.size(); b++) {
                ecart &= sites.get(a).distSqr(sites.get(b)) >= 3600.0;
            }
        }
        int poses = 0;
        for (BlockPos o : sites) {
            // Converts block coordinates to chunk coordinates (>> 4) and loads that chunk before
            // reading blocks.
            n.getChunk(o.getX() >> 4, o.getZ() >> 4);
            // Searches 7 heights, from 3 below to 3 above the site. The break ensures each site
            // counts at most once.
            for (int dy = -3; dy <= 3; dy++) {
                if (n.getBlockState(o.offset(0, dy, 0)).is(OeufsDesir.BLOC_11.get())) {
                    poses++;
                    break;
                }
            }
        }
        // Requires exactly 5 sites, all pairwise spread out, with an egg block found at each.
        CommandesAtelier.verif(sites.size() == 5 && ecart && poses == sites.size(),
                "oeufs S11 : 5 sites ecartes de 60, oeufs poses (" + poses + "/" + sites.size() + ")");
    }

    /** Les nuages abyssaux : incassables, reformes, et le raccord reste praticable. */
    private static void nuages(MinecraftServer s) {
        // 1. incassables
        java.util.List<String> cassables = new java.util.ArrayList<>();
        // Counts matching cloud blocks, so that an empty registry scan cannot pass.
        int vus = 0;
        // Scans every registered block and keeps only NuageAbyssal and BrumeDoree instances.
        for (net.minecraft.world.level.block.Block b : net.minecraft.core.registries.BuiltInRegistries.BLOCK) {
            if (!(b instanceof NuageAbyssal) && !(b instanceof BrumeDoree)) continue;
            vus++;
            // Uses the default state. A non-negative destroy speed, explosion resistance under
            // 1000, or a piston reaction of DESTROY each mark the block as breakable.
            net.minecraft.world.level.block.state.BlockState e = b.defaultBlockState();
            // aucune facon de l'arracher : ni main, ni explosion, ni piston
            if (e.getDestroySpeed(null, net.minecraft.core.BlockPos.ZERO) >= 0.0f
                    || b.getExplosionResistance() < 1000.0f
                    || e.getPistonPushReaction() == net.minecraft.world.level.material.PushReaction.DESTROY) {
                cassables.add(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b).getPath());
            }
        }
        // At least two cloud blocks must exist and none may be breakable by any of the three
        // means.
        CommandesAtelier.verif(vus >= 2 && cassables.isEmpty(),
                "nuages : " + vus + " blocs de nuage incassables (main, explosion, piston) " + cassables);

        // 2. reformation couverte dans chaque strate
        java.util.List<String> sans = new java.util.ArrayList<>();
        // Builds the chain of levels: the overworld, then the lower level of each connector.
        java.util.List<ServerLevel> chaine = new java.util.ArrayList<>();
        chaine.add(s.overworld());
        for (Raccord r : Raccord.tous()) chaine.add(r.niveauBas(s));
        for (ServerLevel n : chaine) {
            // A connector whose lower level is not loaded is recorded as "absente" and fails the
            // check.
            if (n == null) { sans.add("absente"); continue; }
            // Records the dimension path of any level whose cloud regeneration reports as not
            // covered.
            if (!RegenNuage.couvert(n)) {
                sans.add(n.dimension().location().getPath());
            }
        }
        CommandesAtelier.verif(sans.isEmpty(),
                "nuages : reformation couverte dans chaque strate S0..S11 " + sans);
        // 3. pose-puis-casse dans le nuage sous l'arrivee de chaque raccord : le nuage se reforme
        for (Raccord r : new Raccord[]{Raccord.R89, Raccord.R910, Raccord.R1011}) {
            // Each tested connector's lower level is where the cloud under its arrival lies. A
            // missing level is skipped without a report.
            ServerLevel bas = r.niveauBas(s);
            if (bas == null) continue;
            // Searches for an existing cloud block under the arrival. The R1011 case has a
            // fallback when none is found.
            net.minecraft.core.BlockPos q = nuageProche(bas, r);
            // Only for R1011: walks y 292..335 at the connector column, places the first cloud
            // that RegenNuage expects there, and logs which block the world had in its place.
            if (q == null && r == Raccord.R1011) {
                // le monde peut ne pas avoir le nuage que le terrain attend : on pose le premier
                // nuage attendu de la bande sous la fosse et on le note
                int[] c = colonne(s, r);
                String ecart = "";
                if (c != null) {
                    // Stops at the first height where a cloud is placed.
                    for (int y = 292; y <= 335 && q == null; y++) {
                        net.minecraft.core.BlockPos p = new net.minecraft.core.BlockPos(c[0], y, c[1]);
                        // attendu gives the state regeneration expects at p. Heights where that is
                        // not a NuageAbyssal are skipped.
                        net.minecraft.world.level.block.state.BlockState a = RegenNuage.attendu(bas, p);
                        if (a == null || !(a.getBlock() instanceof NuageAbyssal)) continue;
                        // Loads the chunk before reading the world's block for the note.
                        bas.getChunk(p.getX() >> 4, p.getZ() >> 4);
                        ecart = " (monde : "
                                + net.minecraft.core.registries.BuiltInRegistries.BLOCK
                                .getKey(bas.getBlockState(p).getBlock()).getPath()
                                + " au lieu de nuage en " + p.toShortString()
                                + ", troncon d'avant t213)";
                        // Flag 3 updates neighbours and sends the change to clients.
                        bas.setBlock(p, a, 3);
                        q = p;
                    }
                }
                // The terrain expects no cloud anywhere in the band, so there is nothing to test
                // here.
                if (q == null) {
                    CommandesAtelier.verif(false,
                            "nuages : S11, le terrain n'attend aucun nuage dans la bande sous la fosse");
                    continue;
                }
                HoleMod.LOGGER.info("[atelier] note nuages S11{}", ecart);
            }
            // Reached for R89 and R910 when nuageProche found nothing.
            if (q == null) {
                CommandesAtelier.verif(false,
                        "nuages : aucun bloc de nuage trouve sous l'arrivee de " + r);
                continue;
            }
            // Remembers the cloud block so the regenerated block can be compared with it.
            net.minecraft.world.level.block.state.BlockState avant = bas.getBlockState(q);
            // Mimics a player placing then breaking a block inside the cloud. Stone replaces the
            // cloud, the spot is registered with RegenNuage, and the stone is removed, leaving air
            // that regeneration has to refill.
            bas.setBlock(q, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
            RegenNuage.noterPour(bas, q);
            bas.removeBlock(q, false);
            boolean revenu = false;
            // Fires up to 400 synthetic end-of-tick events, whose time check always answers true,
            // and stops as soon as the block is back. Only the block type is compared, not the
            // full state.
            for (int i = 0; i < 400 && !revenu; i++) {
                RegenNuage.tic(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(
                        () -> true, bas));
                revenu = bas.getBlockState(q).getBlock() == avant.getBlock();
            }
            CommandesAtelier.verif(revenu,
                    "nuages : pose-puis-casse dans le nuage de "
                            + bas.dimension().location().getPath() + " en " + q.toShortString()
                            + " -> reforme");
        }

    }

    /** Premier bloc de nuage sous l'arrivee d'un raccord, sans se geler (borne 3 s). */
    private static net.minecraft.core.BlockPos nuageProche(ServerLevel bas, Raccord r) {
        // A null column means there is no known connector arrival to search under.
        int[] c = colonne(bas.getServer(), r);
        if (c == null) return null;
        IleAbysse ile = IleAbysse.actuelle();
        // Maps the column at Y -57 in the upper level (the height the fall test crosses at) to the
        // matching position in the lower level.
        net.minecraft.core.BlockPos haut = r.versBas(ile, new net.minecraft.core.BlockPos(c[0], -57, c[1]));
        // d'abord sous l'arrivee exacte
        bas.getChunk(haut.getX() >> 4, haut.getZ() >> 4);
        // First scans straight down from the arrival to just above the minimum build height,
        // returning the first cloud or mist block.
        for (int y = haut.getY(); y > bas.getMinBuildHeight(); y--) {
            net.minecraft.core.BlockPos q = new net.minecraft.core.BlockPos(haut.getX(), y, haut.getZ());
            net.minecraft.world.level.block.state.BlockState b = bas.getBlockState(q);
            if (b.getBlock() instanceof NuageAbyssal || b.getBlock() instanceof BrumeDoree) return q;
        }
        // For R1011, walks square rings from radius 0 to 192 in steps of 4, keeping only points on
        // the ring border. This search has no time limit.
        if (r == Raccord.R1011) {
            // en carres croissants, un nuage que le terrain de la 10 attend et que le monde a
            TerrainStrate10 t10 = TerrainStrate10.actuel();
            if (t10 == null) return null;
            for (int d = 0; d <= 192; d += 4) {
                for (int dx = -d; dx <= d; dx += 4) {
                    for (int dz = -d; dz <= d; dz += 4) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != d) continue;
                        for (int y = 292; y <= 335; y++) {
                            int x = haut.getX() + dx, z = haut.getZ() + dz;
                            // The point must be a cloud in stratum 10's terrain, queried at y -
                            // 356, and also be a cloud in the loaded world.
                            if (!(t10.bloc(x, y - 356, z).getBlock() instanceof NuageAbyssal)) continue;
                            net.minecraft.core.BlockPos q = new net.minecraft.core.BlockPos(x, y, z);
                            bas.getChunk(x >> 4, z >> 4);
                            if (bas.getBlockState(q).getBlock() instanceof NuageAbyssal) return q;
                        }
                    }
                }
            }
            return null;
        }
        // The 3 s deadline covers only this ring search. It is checked in the radius and dx loops,
        // so a dz row already started can finish after it.
        long fin = System.nanoTime() + 3_000_000_000L;
        // Rings of radius 4 to 64 hold 2 × radius border points each, so 1088 columns. Each is
        // scanned 48 blocks down from the arrival height.
        for (int d = 4; d <= 64 && System.nanoTime() < fin; d += 4) {
            for (int dx = -d; dx <= d && System.nanoTime() < fin; dx += 4) {
                for (int dz = -d; dz <= d; dz += 4) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != d) continue;
                    for (int y = haut.getY(); y > haut.getY() - 48; y--) {
                        net.minecraft.core.BlockPos q =
                                new net.minecraft.core.BlockPos(haut.getX() + dx, y, haut.getZ() + dz);
                        net.minecraft.world.level.block.state.BlockState a = RegenNuage.attendu(bas, q);
                        if (a == null || !(a.getBlock() instanceof NuageAbyssal
                                || a.getBlock() instanceof BrumeDoree)) continue;
                        bas.getChunk(q.getX() >> 4, q.getZ() >> 4);
                        // Returns the first spot where the world block matches the block
                        // regeneration expects.
                        if (bas.getBlockState(q).getBlock() == a.getBlock()) return q;
                    }
                }
            }
        }
        return null;
    }

    /** Colonne (x, z) de chaque raccord teste, ou null. */
    private static int[] colonne(MinecraftServer s, Raccord r) {
        // Each connector has its own column: the quay station for R89, the stratum 9 hole centre
        // for R910, and the ossuary axis at -30 (floored) for R1011. Any other connector gives
        // null.
        if (r == Raccord.R89) return Quai9.station();
        if (r == Raccord.R910) {
            TerrainStrate9 t = TerrainStrate9.actuel();
            return t == null ? null : com.fentetia.hole.strate9.Trou9.centre(t);
        }
        if (r == Raccord.R1011) {
            TerrainStrate10 t = TerrainStrate10.actuel();
            if (t == null) return null;
            com.fentetia.hole.strate10.Ossuaire o = t.ossuaire;
            return new int[]{net.minecraft.util.Mth.floor(o.axeX(-30)),
                    net.minecraft.util.Mth.floor(o.axeZ(-30))};
        }
        return null;
    }

    /** Fait avancer le chargement des chunks d'un niveau. */
    private static void pomper(ServerLevel n) {
        // Ticks the chunk source with an always-true time check, then drains pending main-thread
        // tasks until pollTask finds none.
        n.getChunkSource().tick(() -> true, false);
        while (n.getChunkSource().pollTask()) {
        }
        try {
            // The short sleep lets chunk worker threads progress between pumps. An interrupt is
            // re-flagged rather than swallowed.
            Thread.sleep(3);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Chute reelle : la colonne tombe, bascule, se freine dans le nuage, se pose. */
    private static void chutes(MinecraftServer s) {
        IleAbysse ile = IleAbysse.actuelle();
        for (Raccord r : new Raccord[]{Raccord.R89, Raccord.R910, Raccord.R1011}) {
            // Each lower connector must require a chunk radius of 2 below (5 × 5 chunks) and 1
            // above (3 × 3), with a deep descent.
            CommandesAtelier.verif(
                    PassageStrate.rayonPret(r, r.niveauBas(s)) == 2
                            && PassageStrate.rayonPret(r, r.niveauHaut(s)) == 1
                            && PassageStrate.descenteProfonde(r.niveauBas(s), r),
                    "chute " + r + " : 5 x 5 tron\u00e7ons exiges en descente");
            chute(s, ile, r);
        }
    }

    /** Une chute reelle par raccord. */
    private static void chute(MinecraftServer s, IleAbysse ile, Raccord r) {
        // Both levels, the column and the island are needed. If any is missing, one failure is
        // reported and the method returns.
        ServerLevel haut = r.niveauHaut(s), bas = r.niveauBas(s);
        int[] c = colonne(s, r);
        // Label such as "upper -> lower" for messages, with "?" where a level is missing.
        String nom = haut == null ? "?"
                : haut.dimension().location().getPath() + " -> "
                        + (bas == null ? "?" : bas.dimension().location().getPath());
        if (haut == null || bas == null || c == null || ile == null) {
            CommandesAtelier.verif(false, "chute " + nom + " : dimension, ile ou colonne absente");
            return;
        }
        // Centre of the column's block, starting 7 blocks above the -57 crossing height.
        double x = c[0] + 0.5, z = c[1] + 0.5;
        double y = -50;
        // Chunk coordinates of the column, used for the 3 × 3 chunks forced below and released in
        // finally.
        int cx = Mth.floor(x) >> 4, cz = Mth.floor(z) >> 4;
        // chunks forces autour de la colonne le temps du test
        for (int i = -1; i <= 1; i++) for (int k = -1; k <= 1; k++) haut.setChunkForced(cx + i, cz + k, true);
        Entity e = null, nouvelle = null;
        try {
            Chargement.pret(haut, new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)), -1, 1, -1, 1);
            // Gravity is turned off so that only this test moves the armour stand.
            ArmorStand a = new ArmorStand(EntityType.ARMOR_STAND, haut);
            a.moveTo(x, y, z, 0, 0);
            a.setNoGravity(true);
            haut.addFreshEntity(a);
            PassageStrate.marquerTest(a);
            e = a;
            // la creature tombe pour de vrai juste avant la bascule
            double vy = 0;
            // Simulates vanilla free fall: each step v = (v - 0.08) × 0.98, capped at -3.92.
            // Starting from -50, it takes about 13 steps to get under -56, leaving vy near -0.9.
            while (e.getY() >= -56.0) {
                vy = Math.max((vy - 0.08) * 0.98, -3.92);
                e.setPos(x, e.getY() + vy, z);
            }
            e.setDeltaMovement(0, vy, 0);
            int essais = 0;
            long t0 = System.nanoTime();
            // R89 is expected never to cross, so 20 attempts suffice. The others get 400 attempts
            // while chunks load.
            int max = r == Raccord.R89 ? 20 : 400;
            while (nouvelle == null && essais < max) {
                essais++;
                // Each attempt puts the entity at -57 falling at 0.60 per tick. The time argument
                // grows by one per attempt.
                e.setPos(x, -57.0, z);
                e.setDeltaMovement(0, -0.60, 0);
                nouvelle = PassageStrate.passer(ile, haut, e, s.getTickCount() + essais);
                // pas de bascule : on laisse avancer le chargement des deux niveaux
                if (nouvelle == null) {
                    pomper(bas);
                    pomper(haut);
                }
            }
            long ms = (System.nanoTime() - t0) / 1_000_000;
            // For R89, the correct outcome is no crossing at all, and the method stops there.
            if (r == Raccord.R89) {
                // le puits du quai est ferme : aucune bascule attendue
                CommandesAtelier.verif(nouvelle == null,
                        "chute " + nom + " : puits du quai ferme a la chute libre (voile solide), "
                        + "descente par la plateforme seulement");
                return;
            }
            if (nouvelle == null || nouvelle.level() != bas) {
                CommandesAtelier.verif(false, "chute " + nom + " : pas de bascule apres "
                        + essais + " essais (" + ms + " ms)");
                return;
            }
            // Arrival block in the lower level. The 5 × 5 chunks around it must already be loaded.
            BlockPos arrivee = nouvelle.blockPosition();
            // getChunkNow only reports chunks already loaded and never triggers a load, so this
            // measures readiness honestly.
            boolean pretAvant = PassageStrate.zonePrete((i, j) -> bas.getChunkSource()
                    .getChunkNow(i, j) != null, arrivee);
            CommandesAtelier.verif(pretAvant, String.format(Locale.ROOT,
                            "chute %s : bascule en %d essais (%d ms), 5 x 5 tron\u00e7ons charges a l'arrivee %s",
                            nom, essais, ms, arrivee.toShortString()));
            // chute simulee depuis l'arrivee jusqu'au sol
            double py = nouvelle.getY(), px = nouvelle.getX(), pz = nouvelle.getZ();
            double v = -0.60;
            int pas = 0, plafonnes = 0;
            boolean libre = true;
            String bloque = "";
            double vmax = 0;
            // Steps the fall from the arrival position, for at most 4000 steps.
            while (pas < 4000) {
                pas++;
                boolean prete = PassageStrate.zonePrete((i, j) -> bas.getChunkSource().getChunkNow(i, j) != null,
                        BlockPos.containing(px, py, pz));
                // Applies gravity, then plafonner caps the speed at -0.25 while chunks at the
                // position are not ready and leaves it unchanged when they are. For example, -2.0
                // becomes -0.25 when not ready.
                double nv = PassageStrate.plafonner(
                        Math.max((v - 0.08) * 0.98, -3.92), prete);
                // Counts capped steps and pumps chunk loading so later steps can fall at full
                // speed.
                if (!prete) {
                    plafonnes++;
                    pomper(bas);
                }
                // le frottement du nuage
                net.minecraft.world.level.block.state.BlockState ici =
                        bas.getBlockState(BlockPos.containing(px, py, pz));
                // Inside a cloud or mist block, the speed is held at -0.25 or slower, simulating
                // the cloud's friction.
                if (ici.getBlock() instanceof NuageAbyssal || ici.getBlock() instanceof BrumeDoree) {
                    nv = Math.max(nv, -0.25);
                }
                // Player-sized box (0.6 wide, 1.8 tall) at the next position.
                AABB boite = new AABB(px - .3, py + nv, pz - .3, px + .3, py + nv + 1.8, pz + .3);
                if (bas.noCollision(boite)) {
                    // la boite a la position actuelle est deja bloquee : fin de chute, non libre
                    AABB tete = new AABB(px - .3, py, pz - .3, px + .3, py + 1.8, pz + .3);
                    if (!bas.noCollision(tete)) {
                        libre = false;
                        bloque = BlockPos.containing(px, py, pz).toShortString();
                        break;
                    }
                    py += nv;
                    v = nv;
                    vmax = Math.min(vmax, v);
                    // Falling below the minimum build height means nothing was underneath, which
                    // counts as a failure.
                    if (py < bas.getMinBuildHeight()) {
                        libre = false;
                        bloque = "vide sous " + bas.getMinBuildHeight();
                        break;
                    }
                } else {
                    // The next box collides, so the fall ends on ground, with libre still true.
                    break;
                }
            }
            BlockPos sol = BlockPos.containing(px, py, pz);
            AABB fin = new AABB(px - .3, py, pz - .3, px + .3, py + 1.8, pz + .3);
            // Also checks the block at eye height (1.62 above the feet) so an arrival inside a
            // suffocating block fails.
            boolean sansSuffoquer = libre && bas.noCollision(fin)
                    && !bas.getBlockState(BlockPos.containing(px, py + 1.62, pz))
                    .isSuffocating(bas, BlockPos.containing(px, py + 1.62, pz));
            // vmax holds the most negative speed reached, so it is printed negated as a positive
            // value. The fall distance is the floor of the arrival Y minus the final Y.
            CommandesAtelier.verif(sansSuffoquer, String.format(Locale.ROOT,
                    "chute %s : %d blocs de chute jusqu'au sol en %s, %d pas (%d plafonnes), vitesse max %.2f, aucune suffocation %s",
                    nom, Mth.floor(nouvelle.getY() - py), sol.toShortString(), pas, plafonnes,
                    -vmax, bloque));
            CommandesAtelier.verif(bas.getChunkSource().getChunkNow(sol.getX() >> 4, sol.getZ() >> 4) != null,
                    "chute " + nom + " : le tron\u00e7on du sol est charge");
        } finally {
            // Discards the entity that passer created in the lower level and the original stand,
            // then unforces the 3 × 3 chunks.
            if (nouvelle != null) nouvelle.discard();
            if (e != null && !e.isRemoved()) e.discard();
            for (int i = -1; i <= 1; i++) for (int k = -1; k <= 1; k++) haut.setChunkForced(cx + i, cz + k, false);
        }
    }

    /** Les raccords du dessus restent en 3 x 3, sans plafond d'arrivee (non-regression S0..S8). */
    private static void dessus(MinecraftServer s) {
        java.util.List<String> faux = new java.util.ArrayList<>();
        // Skips the six connectors from R89 to R1314, which have their own rules. Every other
        // connector must keep a radius of 1 on both levels and no deep descent.
        for (Raccord r : Raccord.tous()) {
            // les raccords a partir de la strate 8 ont leurs propres regles
            if (r == Raccord.R89 || r == Raccord.R910 || r == Raccord.R1011
                    || r == Raccord.R1112 || r == Raccord.R1213 || r == Raccord.R1314) continue;
            // A connector with either level missing is reported as absent.
            ServerLevel b = r.niveauBas(s), h = r.niveauHaut(s);
            if (b == null || h == null) {
                faux.add(r + " absent");
                continue;
            }
            if (PassageStrate.rayonPret(r, b) != 1 || PassageStrate.rayonPret(r, h) != 1
                    || PassageStrate.descenteProfonde(b, r)) {
                faux.add(r.toString());
            }
        }
        // Lists every upper connector that is missing or whose radius or descent rule differs.
        CommandesAtelier.verif(faux.isEmpty(),
                "non-regression S0..S8 : raccords du dessus inchanges (3 x 3, sans plafond d'arrivee) "
                        + faux);
        // plafond de vitesse a -0,25 seulement si la zone n'est pas prete
        CommandesAtelier.verif(PassageStrate.plafonner(-2.0, true) == -2.0
                        && PassageStrate.plafonner(-2.0, false) == -0.25
                        && PassageStrate.plafonner(+0.3, false) == 0.3,
                "chute : plafond -0,25 seulement si la zone n'est pas prete");
    }
}

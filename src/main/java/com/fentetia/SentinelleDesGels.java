package com.fentetia;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * La sentinelle court sur son propre fil. Elle surveille deux cœurs : le tick
 * du serveur et l'image du client. Si l'un dépasse son seuil, elle écrit dans le
 * journal la pile du fil figé et le temps passé dans le ramasse-miettes.
 */
public final class SentinelleDesGels {

    /** Quanta de temps laissé au cœur avant qu'il ne soit signalé comme figé. */
    private static final long GEL_SERVEUR = 500_000_000L; // 500 ms

    /** L'image du joueur doit rester fluide : au-delà, elle bégaie et l'on s'agace. */
    private static final long GEL_IMAGE = 200_000_000L; // ~5 images par seconde

    /** Une alerte par gel, puis repos : inutile de noircir le journal en rafale. */
    private static final long INTERVALLE = 10_000_000_000L; // 10 s

    /** Le rythme auquel la sentinelle regarde si le jeu avance encore. */
    private static final long PAS_DE_GUET_MS = 50L;

    /** Largeur suffisante pour voir le travail utile sans noyer le journal. */
    private static final int LIGNES_DE_PILE = 45;

    /**
     * Two separate clocks. The server tick is opened and closed, while the image clock is only
     * restarted.
     */
    private static final Chrono SERVEUR = new Chrono("Tick serveur", GEL_SERVEUR);
    private static final Chrono IMAGE = new Chrono("Image du client", GEL_IMAGE);

    /**
     * Fetched once. Every watch step sums the whole list.
     */
    private static final List<GarbageCollectorMXBean> RAMASSE_MIETTES =
            ManagementFactory.getGarbageCollectorMXBeans();

    /** Le fil de la sentinelle est-il lancé ? */
    private static volatile boolean lancee;

    /** Description facultative de l'image en cours, ajoutée aux alertes du client. */
    @Nullable
    private static volatile Supplier<String> contexteImage;

    private SentinelleDesGels() {
    }

    /** Le fil de logique ouvre le service de la partie. */
    public static void debutTickServeur() {
        SERVEUR.commencer();
    }

    /** Le travail du serveur pour la partie est clos. */
    public static void finTickServeur() {
        SERVEUR.finir();
    }

    /** Le fil de rendu livre une image vivante. */
    public static void imageRendue() {
        // Rendering never calls finir, so the image clock keeps running and measures the gap since
        // the previous frame. A 250 ms pause between frames crosses the 200 ms threshold.
        IMAGE.commencer();
    }

    /** Le client peut nommer ce qu'il projette. La sentinelle n'y touche pas. */
    public static void decrireLesImages(Supplier<String> contexte) {
        contexteImage = contexte;
    }

    /** Le nom du geste en cours enrichit la ligne, sans être nécessaire à sa santé. */
    private static String contexte(Chrono chrono) {
        // Only the image clock carries the client's description. Server alerts never call the
        // supplier.
        Supplier<String> source = chrono == IMAGE ? contexteImage : null;
        if (source == null) return "";
        try {
            return " · " + source.get();
        } catch (RuntimeException erreur) {
            return "";
        }
    }

    private static void lancer() {
        // Several threads may open their first measure at once. The lock lets only one of them
        // start the watcher.
        synchronized (SentinelleDesGels.class) {
            if (lancee) return;
            Thread garde = new Thread(SentinelleDesGels::guetter, "Fentetia - sentinelle des gels");
            // Daemon, so the watcher never keeps the JVM alive.
            garde.setDaemon(true);
            garde.start();
            lancee = true;
        }
    }

    private static void guetter() {
        while (true) {
            try {
                // An alert can come up to 50 ms after a threshold is crossed.
                Thread.sleep(PAS_DE_GUET_MS);
            } catch (InterruptedException interrompue) {
                // An interrupt ends the watch for good. lancee stays true, so nothing starts it
                // again.
                return;
            }
            long ramasse = ramasseMiettes();
            SERVEUR.examiner(ramasse);
            IMAGE.examiner(ramasse);
        }
    }

    private static long ramasseMiettes() {
        long total = 0;
        for (GarbageCollectorMXBean collecteur : RAMASSE_MIETTES) {
            long temps = collecteur.getCollectionTime(); // millisecondes ; -1 si inconnu
            // Collectors reporting -1 or 0 add nothing. The total is accumulated milliseconds
            // across all collectors.
            if (temps > 0) total += temps;
        }
        return total;
    }

    /** Un cœur surveillé : un nom, le temps de grâce qu'on lui accorde, et son souvenir. */
    private static final class Chrono {
        private final String nom;
        private final long seuil;

        /** Le fil entraîné sur ce cœur. */
        private volatile Thread fil;
        /** Quand le travail a commencé. */
        private volatile long debut;
        /** Le rang du travail : permet au guet de voir si le cœur avance encore. */
        private volatile long numero;
        /** Le travail tient-il la place ? */
        private volatile boolean enCours;

        /** Le dernier rang soumis au regard de la sentinelle. */
        private long numeroVu = -1;
        /** Le ramasse-miettes comptait tant quand ce travail a débuté. */
        private long ramasseAuDebut;
        /** Le travail déjà jugé (une seule sentence par travail). */
        private long dernierReleve = -1;
        /** Quand l'alerte a retenti pour la dernière fois. */
        private long derniereAlerte;

        Chrono(String nom, long seuil) {
            this.nom = nom;
            this.seuil = seuil;
        }

        /** Ouvre une mesure et lance la sentinelle au besoin. */
        void commencer() {
            fil = Thread.currentThread();
            debut = System.nanoTime();
            // numero changes once per piece of work. The watcher compares it with numeroVu to spot
            // new work.
            numero++;
            enCours = true;
            if (!lancee) lancer();
        }

        void finir() {
            enCours = false;
        }

        /** Signale le cœur s'il dépasse son seuil, au plus une fois par travail et par intervalle. */
        void examiner(long ramasse) {
            long courant = numero;
            // The GC baseline is taken when the watcher first sees the work, up to 50 ms after it
            // began.
            if (courant != numeroVu) {
                numeroVu = courant;
                ramasseAuDebut = ramasse; // un nouveau travail : le ramasse-miettes se compte à partir de là
            }
            Thread cible = fil;
            // A closed tick, a clock never started, or work already reported stays silent.
            if (!enCours || cible == null || courant == dernierReleve) return;

            long maintenant = System.nanoTime();
            long duree = maintenant - debut;
            // Two brakes: the threshold per piece of work, and at most one alert per 10 s on this
            // clock. A second 3 s freeze 6 s after the first is not reported.
            if (duree < seuil || maintenant - derniereAlerte < INTERVALLE) return;

            // Marked before logging, so a long freeze is reported once, not every 50 ms.
            dernierReleve = courant;
            derniereAlerte = maintenant;
            StackTraceElement[] pile = cible.getStackTrace(); // regard, pas arrêt
            StringBuilder texte = new StringBuilder();
            // At most 45 frames, taken from the top of the stack.
            for (int i = 0; i < Math.min(LIGNES_DE_PILE, pile.length); i++) {
                texte.append("\n    à ").append(pile[i]);
            }
            ModMain.LOGGER.warn(String.format(Locale.ROOT,
                    "[Fentetia] %s figé depuis %d ms (dont ramasse-miettes : %d ms)%s — le fil « %s » était dans :%s",
                    nom,
                    duree / 1_000_000,
                    Math.max(0, ramasse - ramasseAuDebut),
                    contexte(this),
                    cible.getName(),
                    texte));
        }
    }
}

/*
 * Tests the suche applet against a small search database that is zipped to a temporary folder and
 * passed as a file URL. The URL goes either straight to initiate or through suchseite.main, which
 * plays the embedding page and browser. Output is captured by swapping System.out in ausgabe. The
 * tests check how query words combine, the rules applied to them, how a second database replaces
 * the first, and the exact error messages.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class sucheTest {

    /**
     * Three links, numbered 0 to 2 by position, are followed by an index of stem=shown word
     * entries, each with the quoted numbers of its links; rout=Router"1" points only at
     * router.html.
     */
    private static final String DATEN =
        "(<a href=\"netz.html\">Netz</a>)\n"
        + "(<a href=\"router.html\">Router</a>)\n"
        + "(<a href=\"protokoll.html\">Protokoll</a>)\n"
        + "[netzwerk=Netzwerk\"0\"1\",rout=Router\"1\",protokoll=Protokoll\"0\"2\",trag=Uebertragung\"2\",und=Und\"2\",]";

    @TempDir
    File ordner;

    /**
     * Writes one entry named eintrag into eintrag.zip and returns its file: URI; the applet finds
     * its data only when the entry is called suchdaten.dat.
     */
    private String zip(String eintrag, String inhalt) throws Exception {
        File datei = new File(ordner, eintrag + ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(datei));
        out.putNextEntry(new ZipEntry(eintrag));
        out.write(inhalt.getBytes("ISO-8859-1"));
        out.close();
        return datei.toURI().toString();
    }

    /**
     * System.out is restored in finally, so a failing call cannot leave later tests printing into
     * the buffer.
     */
    private static String ausgabe(Runnable aufruf) throws Exception {
        PrintStream alt = System.out;
        ByteArrayOutputStream puffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(puffer, true, "UTF-8"));
        try {
            aufruf.run();
        } finally {
            System.setOut(alt);
        }
        return puffer.toString("UTF-8");
    }

    private suche geladen() throws Exception {
        suche applet = new suche();
        applet.initiate(zip("suchdaten.dat", DATEN));
        return applet;
    }

    @Test
    void startWieDieSeite() throws Exception {
        String url = zip("suchdaten.dat", DATEN);
        // The URL is passed as args[0] and becomes the "database" parameter, while each further
        // argument becomes one query.
        String text = ausgabe(() -> suchseite.main(new String[] {url, "Router"}));
        assertTrue(text.startsWith("Importiere Datenbank ...\nbereit!\n"), text);
        assertTrue(text.contains("[Router]"), text);
        assertTrue(text.contains(" <a href=\"router.html\">Router</a>"), text);
        // Router carries only link 1, so link 0 must not appear.
        assertFalse(text.contains("netz.html"), text);
    }

    @Test
    void initiateUndSuchenMitZweiWoertern() throws Exception {
        suche applet = new suche();
        String url = zip("suchdaten.dat", DATEN);
        assertEquals("Datenbank importiert. Suchmaschine ist bereit!\n", ausgabe(() -> applet.initiate(url)));
        // Netzwerk has links 0 and 1 and Protokoll has links 0 and 2; only the shared link 0,
        // netz.html, remains.
        String ergebnis = applet.suchen("Netzwerke Protokolle");
        assertTrue(ergebnis.contains("[Netzwerk]") && ergebnis.contains("[Protokoll]"), ergebnis);
        assertTrue(ergebnis.contains("netz.html"), ergebnis);
        assertFalse(ergebnis.contains("router.html") || ergebnis.contains("protokoll.html"), ergebnis);
        // ein unbekanntes Wort vorne aendert nichts am Ergebnis
        String vorne = applet.suchen("xyz netzwerk");
        // The unknown word is skipped, so netzwerk alone yields links 0 and 1, whatever the word
        // order.
        assertTrue(vorne.contains("router.html"), vorne);
        assertEquals(applet.suchen("netzwerk xyz"), vorne);
        // eine zweite Datenbank ersetzt die erste
        applet.initiate(zip("suchdaten.dat", "(<a href=\"b0.html\">B0</a>)(<a href=\"b1.html\">B1</a>)[katz=Katze\"0\",]"));
        assertTrue(applet.suchen("Katze").contains("b0.html"));
        // Router is absent from the new index, so only the line echoing the query comes back.
        assertEquals("<P ALIGN=\"CENTER\" CLASS=\"KOMMENTAR\">gesucht wurde nach: <b>Router</b></P>\n", applet.suchen("Router"));
    }

    @Test
    void regelnDerSuche() throws Exception {
        suche applet = geladen();
        // Stoppwort "und" faellt weg, obwohl es im Index steht
        String ergebnis = applet.suchen("und Router");
        assertTrue(ergebnis.contains("router.html"), ergebnis);
        assertFalse(ergebnis.contains("[Und]"), ergebnis);
        // Umlaut und Entity werden gefaltet, Vorsilbe und Endung abgetrennt
        assertTrue(applet.suchen("Übertragung").contains("protokoll.html"));
        assertTrue(applet.suchen("&Uuml;bertragungen").contains("protokoll.html"));
        // nichts gefunden: die Anfrage kommt maskiert zurueck
        assertEquals("<P ALIGN=\"CENTER\" CLASS=\"KOMMENTAR\">gesucht wurde nach: <b>&lt;i&gt;xyz</b></P>\n",
            applet.suchen("<i>xyz"));
    }

    @Test
    void fehlerpfade() throws Exception {
        suche applet = geladen();
        // A string that is not a URL fails before any file is touched.
        assertEquals("ABBRUCH: der Datenpfad kein pfad ist keine gültige URL! Dieses Applet funktioniert nur im Internet.\n",
            ausgabe(() -> applet.initiate("kein pfad")));
        String fehlt = new File(ordner, "fehlt.zip").toURI().toString();
        assertEquals("ABBRUCH: die notwendige Datei " + fehlt + " wurde nicht gefunden oder ist defekt!\n",
            ausgabe(() -> new suche().initiate(fehlt)));
        // The zip exists but holds anders.dat instead of suchdaten.dat, which gives the same
        // message as a missing file.
        String anders = zip("anders.dat", DATEN);
        assertEquals("ABBRUCH: die notwendige Datei " + anders + " wurde nicht gefunden oder ist defekt!\n",
            ausgabe(() -> new suche().initiate(anders)));
        // Through main the message names no file and follows the import line.
        assertEquals("Importiere Datenbank ...\nABBRUCH: eine notwendige Datei wurde nicht gefunden oder ist defekt!\n",
            ausgabe(() -> suchseite.main(new String[] {fehlt})));
        suche ohneParameter = new suche();
        // A null database parameter makes init print only an ellipsis after the import line.
        ohneParameter.setStub(new suchseite(null));
        assertEquals("Importiere Datenbank ...\n...\n", ausgabe(ohneParameter::init));
    }
}

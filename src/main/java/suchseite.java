import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

// Steht fuer die Webseite und den Browser, die das Applet suche einbetten:
// gibt den Parameter "database", ruft init() und start() wie ein Browser
// und suchen(anfrage) wie das Skript der Seite.
public class suchseite implements AppletStub {

    private String datenbank;

    public suchseite(String datenbank) {
        this.datenbank = datenbank;
    }

    public static void main(String[] args) {
        suche applet = new suche();
        // The stub is set before init so getParameter already answers. args[0] is the database
        // URL, and running with no arguments throws here.
        applet.setStub(new suchseite(args[0]));
        applet.init();
        applet.start();
        // Every further argument is one query, and each result is printed in turn.
        for (int i = 1; i < args.length; i++) {
            System.out.println(applet.suchen(args[i]));
        }
        applet.stop();
    }

    public String getParameter(String name) {
        return name.equals("database") ? datenbank : null;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}

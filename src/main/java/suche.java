/*
 * Loads a keyword index from a zip archive at a URL and answers search queries with HTML that
 * lists the files containing every recognised query word. erstelleIndex parses the first zip entry
 * into two tables: one holds file entries, numbered in the order they appear, and the other maps
 * keywords to a display name plus a quote-separated list of those numbers. suchen splits the query
 * on spaces and reduces each word with encodeString, which cleans up entities, drops stopwords and
 * strips a prefix and a suffix. It then intersects the number lists of the words it finds. init or
 * initiate must build the index first; until then suchen only echoes the query.
 */
import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

public class suche extends Applet {
   
    /**
     * Maps a reduced keyword to its stored value: the text up to the first double quote is the
     * display name, and the rest is the quote-separated list of file numbers.
     */
    private Hashtable keywords = new Hashtable();
    /**
     * Maps the file number as a decimal string ("0", "1", ...) to the text read between
     * parentheses; suchen emits these texts verbatim into the result.
     */
    private Hashtable filelist = new Hashtable();
    /**
     * Stays null when no URL could be built, which makes init and initiate skip indexing.
     */
    private URL inFile = null;

    public void init() {
        System.out.println("Importiere Datenbank ...");
        try {
            // getParameter gives null when the page sets no database parameter, and new URL then
            // throws, so inFile stays null and the tables stay empty.
            inFile = new URL(this.getParameter("database"));
        } catch (Exception E0) {
            System.out.println("...");
        }       	
	try {
	    if (inFile != null) {
	    	// Any exception from erstelleIndex, including parse errors, is caught below and only
	    	// printed.
	    	erstelleIndex();
	    	System.out.println("bereit!");
	    }
	} catch (Exception E1) {
	    System.out.println("ABBRUCH: eine notwendige Datei wurde nicht gefunden oder ist defekt!");
	}	
    }

    public void start() {
    }
    
    public void stop() {
    }
    
    /**
     * Loads the index from a given path after startup. erstelleIndex clears both tables only once
     * the archive is open and its first entry checks out, so a bad path or archive leaves the
     * previous index in place; a failure during reading can leave it partly filled.
     */
    public void initiate(String databasePath) {
        try {
            inFile = new URL(databasePath);
        } catch (Exception E1) {
        	System.out.println("ABBRUCH: der Datenpfad " + databasePath + " ist keine gültige URL! Dieses Applet funktioniert nur im Internet.");
        	// Resetting here drops the URL of an earlier load, so indexing below is skipped.
        	inFile = null;
        }    	
        try {
            if (inFile != null) {
            	erstelleIndex();
            	System.out.println("Datenbank importiert. Suchmaschine ist bereit!");
            }
        } catch (Exception E1) {
            System.out.println("ABBRUCH: die notwendige Datei " + databasePath + " wurde nicht gefunden oder ist defekt!");
        }    	    	
    }
    
	/**
	 * Returns HTML for a query: a header, one line per further matched word, then the text of
	 * every file listed under all matched words. Words with no keyword entry are ignored rather
	 * than emptying the result. Any exception ends the work and returns what has been built so
	 * far.
	 */
	public String suchen(String searchStr) {
		// A null query becomes a single space, which yields only empty tokens and so just the
		// header.
		if (searchStr == null) searchStr = " ";
		// the raw query is echoed into the result HTML, so markup characters are escaped
		String ausgabe = "<P ALIGN=\"CENTER\" CLASS=\"KOMMENTAR\">gesucht wurde nach: <b>"+replace(replace(searchStr, "<", "&lt;"), ">", "&gt;")+"</b></P>\n";
        try {
			String dateiliste = "";
			String tempStr = "\"";
			// Only the first ten stored words are used; later words are read but dropped.
			String[] searchStr2 = new String[10];			
			int a = 0;	
            // Splits on single spaces; repeated spaces give empty tokens, which encodeString
            // returns as empty and which are skipped. For example "Die großen Häuser" leaves only
            // "haus": "die" is a stopword, and "großen" loses both "gross" and "en".
            while (searchStr.indexOf(" ") != -1) {
                tempStr = encodeString(searchStr.substring(0,searchStr.indexOf(" ")));
                if (tempStr != "" && a < searchStr2.length) {
                    searchStr2[a] = tempStr;
                    a++;
                }
                searchStr = searchStr.substring(searchStr.indexOf(" ")+1,searchStr.length());                
            }
            // The text after the last space is the final word; it is stored even when it reduces
            // to empty, which the loop below tolerates.
            if (a < searchStr2.length) searchStr2[a] = encodeString(searchStr);
			for (int i = 0; i < searchStr2.length; i++) {
				if (searchStr2[i] != null && searchStr2[i] != "" && keywords.containsKey(searchStr2[i])) {
					tempStr = String.valueOf(keywords.get(searchStr2[i]));
					// For a value Name"3"7" the display name is Name and fileNumbers is "3"7",
					// with each number enclosed in quotes.
					String keywordName = tempStr.substring(0, tempStr.indexOf("\""));
					String fileNumbers = tempStr.substring(tempStr.indexOf("\""), tempStr.length());
					if (dateiliste.length() > 0) {
						int tempInt = 0;
						// Intersects the lists: each number in dateiliste that fileNumbers lacks
						// is cut out, and tempInt only moves past numbers that survive. Trace with
						// dateiliste "3"7" and fileNumbers "7": "3" is missing, so dateiliste
						// becomes "7"; the rescan finds "7" present, tempInt moves to its closing
						// quote, and no further quote ends the loop.
						while (dateiliste.length() > 0 && dateiliste.indexOf("\"",tempInt+1) > -1) {
							tempStr = "\"" + dateiliste.substring(tempInt+1, dateiliste.indexOf("\"",tempInt+1)) + "\"";
							if (fileNumbers.length() == 0 || fileNumbers.indexOf(tempStr) == -1) {
								// Replacing "n" with a single quote removes every copy of that
								// number at once and keeps the list quote-delimited.
								dateiliste = replace(dateiliste, tempStr, "\"");
							} else {
							    tempInt = dateiliste.indexOf("\"",tempInt+1);
							}
						}
                        ausgabe = ausgabe + "<BR><b>"+searchStr2[i]+" <a href=\"javascript:whatsRelated()\" target=\"suchmaske\"><small><span style=\"font-weight: normal\">["+keywordName+"]</span></small></a></b>\n";
					} else {
						// The first matched word seeds the list and replaces the whole output, so
						// the header shows the reduced word instead of the escaped raw query. A
						// cut always leaves at least one quote behind, so dateiliste never becomes
						// empty again and later words take the branch above.
						dateiliste = fileNumbers;
                        ausgabe = "<P ALIGN=\"CENTER\" CLASS=\"KOMMENTAR\">gesucht wurde nach: <b>"+searchStr2[i]+" <a href=\"javascript:whatsRelated()\" target=\"suchmaske\"><small><span style=\"font-weight: normal\">["+keywordName+"]</span></small></a></b>\n";
					}
				}
			}			
			// The text before each quote is looked up as a file number. The empty text before the
			// leading quote matches nothing, and a number is looked up only when a quote follows
			// it.
			while (dateiliste.indexOf("\"") != -1) {
                if (filelist.containsKey(dateiliste.substring(0,dateiliste.indexOf("\"")))) {
                    ausgabe = ausgabe + " " + String.valueOf(filelist.get(dateiliste.substring(0,dateiliste.indexOf("\"")))) + "\n";
                }
                dateiliste = dateiliste.substring(dateiliste.indexOf("\"")+1,dateiliste.length());
            }                                                           
        } catch (Exception E1) {}	
        return ausgabe;
    }					 

    /**
     * Reads only the first zip entry, byte by byte, taking each byte as one char. Parentheses
     * enclose a file entry and square brackets a keyword section; inside a section each entry has
     * the form key=value, ends at a comma and has its spaces dropped. For example
     * (a.html)(b.html)[haus=Haus"0"1",] stores files "0" and "1" and maps haus to Haus"0"1".
     */
    private void erstelleIndex() throws IOException {
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(inFile.openStream()));
        try {
        // The archive must start with an entry named suchdaten.dat. Checking before clearing keeps
        // the old tables when it does not; an archive with no entries makes getNextEntry return
        // null, so this line throws as well.
        if (!in.getNextEntry().getName().equals("suchdaten.dat")) throw new IOException();
        keywords.clear();
        filelist.clear();
        int a;
        boolean fileNamesActive = false;
        boolean keywordsActive = false;
        int fileCount = 0;
		String keyword = "";
        String filename = "";
        do {
            // read returns -1 at the end of the current entry, so later entries are never read.
            a = in.read();		
		    switch (a) {
				case 40: // '('
				    // Parentheses and brackets are markers only and are never stored; an opening
				    // marker is ignored while the other kind of block is open.
				    if (!keywordsActive) fileNamesActive = true;		
				    break;

				case 41: // ')'
				    if (fileNamesActive) {
                        fileNamesActive = false;
                        // Files are numbered from 0 in the order their closing parentheses are
                        // seen; keyword values refer to these numbers.
                        filelist.put(String.valueOf(fileCount), filename);
                        filename = "";
                        fileCount += 1;
				    }
				    break;

				case 91: // '['
				    if (!fileNamesActive) keywordsActive = true;					
				    break;

				case 93: // ']'
				    // Text collected since the last comma is not stored here; it stays in the
				    // buffer and is prefixed to the next keyword.
				    if (keywordsActive) keywordsActive = false;					
				    break;

				default:
				    if (fileNamesActive) filename = filename + (char)a;				
                    else {
    				    if (keywordsActive) {
						    if (a == 44) { // ','
                                // The key ends at the first '='. An entry without '=' throws and
                                // aborts the load, and a repeated key overwrites the earlier
                                // value.
                                keywords.put(keyword.substring(0, keyword.indexOf("=")), keyword.substring(keyword.indexOf("=")+1, keyword.length()));
                                keyword = "";
						    } else if (a != 32) keyword = keyword + (char)a; // ' '
    				    }
                    }
					break;
    		}
		} while (a != -1);
        } finally {
            in.close();
        }
    }


    
    /**
     * Reduces one query word to the stem used as a keyword key, or returns an empty string when
     * nothing usable is left. It lowercases, maps entities, strips stray markup, drops stopwords
     * and short words, then removes at most one prefix and one suffix. Example:
     * "Großunternehmungen" becomes "grossunternehmungen", loses "gross" and then "ungen", and
     * gives "unternehm".
     */
    private static String encodeString(String input) {
        String ausgabe = "";
        String inString = input.toLowerCase();
        if (inString != "") {
          
            // Entities are matched after lowercasing, so &Auml; is caught as well; each one maps
            // to the bare vowel, matching the umlaut folding further down.
            inString = replace(inString, "&nbsp;", " ");
            inString = replace(inString, "&auml;", "a");
            inString = replace(inString, "&uuml;", "u");
            inString = replace(inString, "&ouml;", "o");
            inString = replace(inString, "&szlig;", "ss");
            
            // Deletes each remaining &...; span, so "a&amp;b" becomes "ab", and then any lone & or
            // ; characters.
            inString = remove(inString, "&", ";");
            inString = remove(inString, "&", "&");
            inString = remove(inString, ";", ";");
            
            // The stopword test runs on the whole word, before umlauts are folded.
            if (inString.equals("aber") || 
                inString.equals("oder") || 
                inString.equals("und") ||
                inString.equals("et") ||
                inString.equals("cetera") ||
                inString.equals("etc") ||
                inString.equals("usw") ||
                inString.equals("bzw") ||
                inString.equals("beziehungsw") ||   
                inString.equals("beziehungsweise") ||   
                inString.equals("weiterer") ||
                inString.equals("weiter") ||
                inString.equals("weitere") ||
                inString.equals("weiteren") ||
                inString.equals("wer") ||
                inString.equals("wie") ||
                inString.equals("was") ||
                inString.equals("zum") ||
                inString.equals("sich") ||
                inString.equals("mit") ||
                inString.equals("und") ||
                inString.equals("dem") ||
                inString.equals("denen") ||
                inString.equals("deren") ||
                inString.equals("dessen") ||
                inString.equals("von") ||
                inString.equals("der") ||
                inString.equals("die") ||
                inString.equals("das") ||
                inString.equals("ich") ||
                inString.equals("sie") ||
                inString.equals("wir") ||
                inString.equals("ihr") ||
                inString.equals("ihnen") ||
                inString.equals("ihren") ||
                inString.equals("deinen") ||
                inString.equals("den") ||
                inString.equals("des") ||
                inString.equals("ihn") ||
                inString.equals("ihm")) inString = "";
            // Words of two characters or fewer, and stopwords (now empty), give an empty result.
            if (inString.length() > 2) {              
                String subStr = "";
                inString = replace(inString, "ß", "ss");
                inString = inString.replace('ä', 'a');
                inString = inString.replace('ö', 'o');
                inString = inString.replace('ü', 'u');
                
                // Prefixes are tried in this order; only the first match is cut, and only when
                // something would remain.
                if (inString.startsWith("selbst") && inString.length() > 6) {           
                    subStr = "|selbst~";
                    inString = inString.substring(6, inString.length());
                } else if (inString.startsWith("gross") && inString.length() > 5) {           
                    subStr = "|groß~";
                    inString = inString.substring(5, inString.length());
                } else if (inString.startsWith("durch") && inString.length() > 5) {           
                    subStr = "|durch~";
                    inString = inString.substring(5, inString.length());
                } else if (inString.startsWith("gegen") && inString.length() > 5) {           
                    subStr = "|gegen~";
                    inString = inString.substring(5, inString.length());
                } else if (inString.startsWith("haupt") && inString.length() > 5) {           
                    subStr = "|haupt~";
                    inString = inString.substring(5, inString.length());
                } else if (inString.startsWith("neben") && inString.length() > 5) {           
                    subStr = "|neben~";
                    inString = inString.substring(5, inString.length());
                } else if (inString.startsWith("unter") && inString.length() > 5) {           
                    subStr = "|unter~";
                    inString = inString.substring(5, inString.length());
                } else if (inString.startsWith("nacht") && inString.length() > 5) {           
                    subStr = "|nacht~";
                    inString = inString.substring(5, inString.length());
                } else if (inString.startsWith("klein") && inString.length() > 5) {           
                    subStr = "|klein~";
                    inString = inString.substring(5, inString.length());
                } else if (inString.startsWith("voll") && inString.length() > 4) {           
                    subStr = "|voll~";
                    inString = inString.substring(4, inString.length());
                } else if (inString.startsWith("fern") && inString.length() > 4) {           
                    subStr = "|fern~";
                    inString = inString.substring(4, inString.length());
                } else if (inString.startsWith("ober") && inString.length() > 4) {           
                    subStr = "|ober~";
                    inString = inString.substring(4, inString.length());
                } else if (inString.startsWith("nach") && inString.length() > 4) {           
                    subStr = "|nach~";
                    inString = inString.substring(4, inString.length());
                } else if (inString.startsWith("uber") && inString.length() > 4) {           
                    subStr = "|über~";
                    inString = inString.substring(4, inString.length());
                }
                
                // Only the first matching suffix in this order is removed, so longer endings must
                // stay ahead of their shorter tails. For example "laufenden" hits "enden" and
                // becomes "lauf" before "end" or "en" are tried. The stem can end up empty, as
                // with "großen".
                if (inString.endsWith("lichkeiten")) {           
                    inString = inString.substring(0, inString.length() -10);
                    subStr = subStr + "|lichkeiten";
                } else if (inString.endsWith("igkeiten")) {           
                    inString = inString.substring(0, inString.length() -8);
                    subStr = subStr + "|igkeit";
                } else if (inString.endsWith("igkeit")) {           
                    inString = inString.substring(0, inString.length() -6);
                    subStr = subStr + "|igkeit";
                } else if (inString.endsWith("lichkeiten")) {           
                    inString = inString.substring(0, inString.length() -10);
                    subStr = subStr + "|lichkeit";
                } else if (inString.endsWith("lichkeit")) {           
                    inString = inString.substring(0, inString.length() -8);
                    subStr = subStr + "|lichkeit";
                } else if (inString.endsWith("lichen")) {           
                    inString = inString.substring(0, inString.length() -6);
                    subStr = subStr + "|lichen";
                } else if (inString.endsWith("lichem")) {           
                    inString = inString.substring(0, inString.length() -6);
                    subStr = subStr + "|lichem";
                } else if (inString.endsWith("ungen")) {           
                    inString = inString.substring(0, inString.length() -5);
                    subStr = subStr + "|ung";
                } else if (inString.endsWith("ungem")) {           
                    inString = inString.substring(0, inString.length() -5);
                    subStr = subStr + "|ung";
                } else if (inString.endsWith("iges")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|es";
                } else if (inString.endsWith("igen")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|en";
                } else if (inString.endsWith("igem")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|em";
                } else if (inString.endsWith("keiten")) {           
                    inString = inString.substring(0, inString.length() -6);
                    subStr = subStr + "|keit";
                } else if (inString.endsWith("keit")) {           
                    inString = inString.substring(0, inString.length() -4);
                    subStr = subStr + "|keit";
                } else if (inString.endsWith("lichen")) {           
                    inString = inString.substring(0, inString.length() -6);
                    subStr = subStr + "|lichen";
                } else if (inString.endsWith("lichem")) {           
                    inString = inString.substring(0, inString.length() -6);
                    subStr = subStr + "|lich";
                } else if (inString.endsWith("lich")) {           
                    inString = inString.substring(0, inString.length() -4);
                    subStr = subStr + "|lich";
                } else if (inString.endsWith("heiten")) {           
                    inString = inString.substring(0, inString.length() -6);
                    subStr = subStr + "|heit";
                } else if (inString.endsWith("enden") && !inString.equals("enden")) {           
                    inString = inString.substring(0, inString.length() -5);
                    subStr = subStr + "|end";
                } else if (inString.endsWith("heit")) {           
                    inString = inString.substring(0, inString.length() -4);
                    subStr = subStr + "|heit";
                } else if (inString.endsWith("ende") && !inString.equals("ende")) {           
                    inString = inString.substring(0, inString.length() -4);
                    subStr = subStr + "|ende";
                } else if (inString.endsWith("end")) {           
                    inString = inString.substring(0, inString.length() -3);
                    subStr = subStr + "|end";
                } else if (inString.endsWith("ung")) {           
                    inString = inString.substring(0, inString.length() -3);
                    subStr = subStr + "|ung";
                } else if (inString.endsWith("tum")) {           
                    inString = inString.substring(0, inString.length() -3);
                    subStr = subStr + "|tum";
                } else if (inString.endsWith("ten")) {           
                    inString = inString.substring(0, inString.length() -3);
                    subStr = subStr + "|ten";
                } else if (inString.endsWith("tem")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|tem";
                } else if (inString.endsWith("em")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|em";
                } else if (inString.endsWith("en")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|en";
                } else if (inString.endsWith("er")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|er";
                } else if (inString.endsWith("es")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|es";
                } else if (inString.endsWith("te")) {           
                    inString = inString.substring(0, inString.length() -2);
                    subStr = subStr + "|te";
                } else if (inString.endsWith("t")) {           
                    inString = inString.substring(0, inString.length() -1);
                    subStr = subStr + "|t";
                } else if (inString.endsWith("e")) {           
                    inString = inString.substring(0, inString.length() -1);
                    subStr = subStr + "|e";
                } else if (inString.endsWith("s")) {           
                    inString = inString.substring(0, inString.length() -1);
                    subStr = subStr + "|s";
                }
                // An empty stem leaves the result empty, and suchen then skips the word.
                if (inString.length() > 0) {
                    ausgabe = inString;
                }

            }
        }
        return ausgabe;
		
	}
	
	/**
	 * Replaces every occurrence of searchString. The scan resumes after the inserted text, so a
	 * replacement that contains the search text, as with "<" to "&lt;", is not processed again.
	 */
	private static String replace(String inString, String searchString, String replaceString) {
		int a = 0;
		while (inString.indexOf(searchString, a) != -1) {
			a = inString.indexOf(searchString, a);
			inString = inString.substring(0,inString.indexOf(searchString, a)) + replaceString +
					inString.substring(inString.indexOf(searchString, a) + searchString.length(),inString.length());
			a = a + replaceString.length();
		}
		return inString;
	}
	
    /**
     * Deletes from the first searchFrom through the end of the first searchTo, for as long as
     * searchFrom comes no later than searchTo; with equal arguments this removes each occurrence
     * in turn. The loop stops when searchTo is missing (index -1) or when the first searchTo comes
     * before the first searchFrom.
     */
    private static String remove(String inString, String searchFrom, String searchTo) {
        while (inString.indexOf(searchFrom) != -1 && inString.indexOf(searchFrom) <= inString.indexOf(searchTo)) {
            inString = inString.substring(0,inString.indexOf(searchFrom)) + inString.substring(inString.indexOf(searchTo)+searchTo.length(),inString.length());
        }
        return inString;
    }

}

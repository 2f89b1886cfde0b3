import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class LanguageReader {
    public static final String[] languages = new String[]{"EN", "FR", "IT", "ES", "DE"};
    private InputStreamReader reader;

    public LanguageReader() throws IOException {
        this.reader = new InputStreamReader(this.getClass().getResourceAsStream("lang"));
    }

    public void close() throws IOException {
        this.reader.close();
    }

    /**
     * The first entry of the first block holds the language code. The result is its position in
     * languages, or -1 if it does not match.
     */
    public int findLanguageIndex() throws IOException {
        String[] entries = this.readEntries();

        for (int i = 0; i < languages.length; ++i) {
            if (entries[0].equals(languages[i])) {
                return i;
            }
        }

        return -1;
    }

    // Reads lines until an empty line or end of stream; returns null if nothing was read
    public String[] readEntries() throws IOException {
        Vector entries = new Vector(200);

        while (true) {
            int read;
            // Blank lines before the first entry are skipped. At end of stream, the entries
            // collected so far are returned, and null is returned only if there were none.
            while ((read = this.reader.read()) != -1 || !entries.isEmpty()) {
                if (read == -1) {
                    // After trimToSize the capacity equals the size, so the array holds exactly
                    // the collected entries.
                    entries.trimToSize();
                    String[] result = new String[entries.capacity()];
                    entries.copyInto(result);
                    return result;
                }

                if (read == '#') {
                    this.readEntry(entries);
                } else {
                    // Control characters other than newline are ignored. A newline ends the block
                    // only once at least one entry has been read.
                    if (read >= 32) {
                        this.readLine(entries, (char)read);
                    } else if (read == '\n' && !entries.isEmpty()) {
                        entries.trimToSize();
                        String[] result = new String[entries.capacity()];
                        entries.copyInto(result);
                        return result;
                    }
                }
            }

            return null;
        }
    }

    // Reads up to the newline and stores the line without its last character; a last line that
    // ends the stream has no line end, so it is stored whole
    private void readLine(Vector entries, char firstChar) throws IOException {
        Vector chars = new Vector();
        int read = firstChar;

        do {
            chars.addElement(new Character((char)read));
        } while ((read = this.reader.read()) != '\n' && read != -1);

        chars.trimToSize();
        int length = read == -1 ? chars.capacity() : chars.capacity() - 1;
        char[] lineChars = new char[length];

        for (int i = 0; i < length; ++i) {
            lineChars[i] = (Character)chars.elementAt(i);
        }

        entries.addElement(new String(lineChars));
    }

    private void skipLine() throws IOException {
        int c = this.reader.read();

        while (c != '\n' && c != -1) {
            c = this.reader.read();
        }

    }

    // A line starting with a single '#' is a comment; "##" starts an entry
    private void readEntry(Vector entries) throws IOException {
        char next = (char)this.reader.read();
        if (next != '#') {
            this.skipLine();
        } else {
            this.readLine(entries, next);
        }

    }
}

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads a UTF-8 text resource into lines that are then read by index.
 */
public final class TextReader {

    private final Vector lines = new Vector();

    /**
     * Reads the stream into lines, replacing what was read before. Lines longer than
     * maxLineLength are cut, and reading stops after maxLines lines.
     *
     * @param encoding the stream's character encoding; null reads UTF-8
     */
    public final void load(String encoding, InputStream in, int maxLineLength, int maxLines)
            throws IOException {
        lines.removeAllElements();
        InputStreamReader reader = new InputStreamReader(in, encoding == null ? "UTF-8" : encoding);
        StringBuffer line = new StringBuffer();
        int ch;
        // The line count is checked before reading, so no characters are consumed once maxLines
        // lines are held.
        while (lines.size() < maxLines && (ch = reader.read()) != -1) {
            if (ch == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (ch != '\r' && line.length() < maxLineLength) {
                line.append((char) ch);
            }
        }
        // A last line without a line break still counts.
        if (line.length() > 0 && lines.size() < maxLines) {
            lines.addElement(line.toString());
        }
    }

    /** Returns line n of the text, or null past its end. */
    public final String line(int n) {
        // A negative n is passed to elementAt, which throws.
        return n < lines.size() ? (String) lines.elementAt(n) : null;
    }
}

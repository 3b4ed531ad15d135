package unnamed;

final class LineReader {

    String text;
    int position;

    public LineReader(Context ctx, String text) {
        this.position = 0;
        this.text = text;
    }

    /**
     * Returns the text up to the next newline and skips the CR/LF run after it. After the end it
     * keeps returning an empty string; it returns null only when text is null.
     */
    public final String nextLine() {
        String line = null;
        if (text != null) {
            int newline = text.indexOf('\n', position + 1);
            if (newline != -1) {
                // A CR before the newline is not part of the line.
                line = text.substring(position, text.charAt(newline - 1) == '\r' ? newline - 1 : newline);
                position = newline;
                // The run may reach the end of the text, which then has no more lines.
                while (position < text.length()
                        && (text.charAt(position) == '\n' || text.charAt(position) == '\r')) {
                    position++;
                }
            } else {
                line = text.substring(position);
                position = text.length();
            }
        }
        return line;
    }
}

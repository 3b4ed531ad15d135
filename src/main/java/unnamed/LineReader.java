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
                line = text.substring(position, newline);
                position = newline;
                for (char ch = text.charAt(position);
                        (ch == '\n' || ch == '\r') && position < text.length() - 1;
                        ch = text.charAt(position)) {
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

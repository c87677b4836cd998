/*
 * Holds one XML element tree and writes it back out. A string or reader is handed to the nested
 * recursive-descent Parser. The Parser clears the target element, then fills in its name, its
 * attributes in document order, its child elements and its text, decoding entities on the way in.
 * The write methods walk the same tree and escape text on the way out, with optional indenting.
 * Every child is a new XmlElement that takes its parent's trimContent flag, so trimming applies to
 * the whole tree. The Parser's only state is one cursor into the document string, and its error
 * messages are built from that cursor.
 */
package net.evsavan.commons.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small XML element tree: name, attributes, child elements and the text directly inside the
 * element (CDATA included). Parsing skips the XML declaration, processing instructions,
 * comments and a DOCTYPE; namespaces are kept as part of the names. Malformed input throws
 * IllegalArgumentException naming the line.
 */
public class XmlElement {

    /**
     * Set once at construction. getContent reads it, and parsing copies it to every child.
     */
    private final boolean trimContent;
    /**
     * Null until a parse sets it.
     */
    private String name;
    /**
     * LinkedHashMap keeps attributes in document order, and write reproduces that order. A
     * repeated attribute name keeps its first position but takes the last value.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<XmlElement> children = new ArrayList<>();
    /**
     * All text of the element, plain runs and CDATA alike, in parse order. It records nothing
     * about where the children sat between those runs.
     */
    private final StringBuilder content = new StringBuilder();

    public XmlElement() {
        this(false);
    }

    /**
     * @param trimContent whether the text of each element is trimmed of leading and trailing
     *                    whitespace (e.g. the indentation around child elements)
     */
    public XmlElement(boolean trimContent) {
        this.trimContent = trimContent;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the first direct child with this name, or null
     */
    public XmlElement getChild(String childName) {
        // Linear scan of direct children only, in document order, so when names repeat the
        // earliest child wins.
        for (XmlElement child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the text directly inside this element, entities decoded; "" when there is none
     */
    public String getContent() {
        // Trimming happens on each read; the stored text keeps its whitespace.
        return trimContent ? content.toString().trim() : content.toString();
    }

    /**
     * @return the attribute value, or null when the element has no such attribute
     */
    public String getStringAttribute(String attrName) {
        return attributes.get(attrName);
    }

    public String getStringAttribute(String attrName, String defaultValue) {
        String value = attributes.get(attrName);
        return value != null ? value : defaultValue;
    }

    /**
     * Parses a document; this element becomes its root element.
     */
    public void parseString(String xml) {
        // Each call uses a fresh Parser, and parsing clears this element first, so a second call
        // replaces the earlier tree.
        new Parser(xml).parseDocument(this);
    }

    /**
     * Reads the reader to its end (without closing it) and parses the document.
     */
    public void parseFromReader(Reader reader) throws IOException {
        // The whole input is buffered in memory because the parser works on one string.
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        parseString(sb.toString());
    }

    /**
     * Writes this element and its children.
     *
     * @param pretty whether each element goes on its own line, indented by its depth
     * @param indent spaces per depth level when pretty
     */
    public void write(Writer writer, boolean pretty, int indent) throws IOException {
        write(writer, pretty, indent, 0);
        if (pretty) {
            writer.write('\n');
        }
    }

    /**
     * Example with pretty output and indent 2: an element a holding one empty child b gives "<a>",
     * a newline, two spaces and "<b/>", a newline, then "</a>". The public write adds the final
     * newline.
     */
    private void write(Writer writer, boolean pretty, int indent, int depth) throws IOException {
        if (pretty) {
            writeIndent(writer, indent * depth);
        }
        writer.write('<');
        writer.write(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            writer.write(' ');
            writer.write(attribute.getKey());
            writer.write("=\"");
            writer.write(escape(attribute.getValue(), true));
            writer.write('"');
        }
        // Goes through getContent, so trimming applies to written text too.
        String text = getContent();
        // An element with no children and no text is written self-closing.
        if (children.isEmpty() && text.isEmpty()) {
            writer.write("/>");
            return;
        }
        writer.write('>');
        if (children.isEmpty()) {
            // Leaf text is written as is, even in pretty mode, so its whitespace survives.
            writer.write(escape(text, false));
        } else {
            // With children, all the text was gathered into one buffer wherever it sat, so it is
            // written once, before the first child. Pretty mode trims it, which drops the
            // indentation whitespace that parsing collected.
            String childText = pretty ? text.trim() : text;
            if (!childText.isEmpty()) {
                if (pretty) {
                    writer.write('\n');
                    writeIndent(writer, indent * (depth + 1));
                }
                writer.write(escape(childText, false));
            }
            for (XmlElement child : children) {
                if (pretty) {
                    writer.write('\n');
                }
                child.write(writer, pretty, indent, depth + 1);
            }
            if (pretty) {
                writer.write('\n');
                writeIndent(writer, indent * depth);
            }
        }
        writer.write("</");
        writer.write(name);
        writer.write('>');
    }

    private static void writeIndent(Writer writer, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            writer.write(' ');
        }
    }

    private static String escape(String text, boolean attribute) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    // Attribute values are always written inside double quotes, so only there does
                    // '"' become &quot;. Single quotes pass through everywhere.
                    sb.append(attribute ? "&quot;" : "\"");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Recursive-descent parser over the whole document text.
     */
    private static final class Parser {

        /**
         * s is the whole document. pos is the index of the next unread char, and every read step
         * moves it forward.
         */
        private final String s;
        private int pos;

        private Parser(String s) {
            this.s = s;
        }

        void parseDocument(XmlElement root) {
            // This is the prolog, the only place where a DOCTYPE is skipped.
            skipMisc(true);
            if (!s.startsWith("<", pos)) {
                throw error("root element expected");
            }
            parseElement(root);
            // After the root, only whitespace, comments and processing instructions may follow.
            // Anything else, including a second element or a DOCTYPE, leads to the error below.
            skipMisc(false);
            if (pos < s.length()) {
                throw error("content after the root element");
            }
        }

        /**
         * Skips whitespace, comments and processing instructions (and a DOCTYPE before the root).
         */
        private void skipMisc(boolean prolog) {
            while (true) {
                while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                    pos++;
                }
                // The XML declaration starts with "<?" too, so it is skipped here as a processing
                // instruction.
                if (s.startsWith("<?", pos)) {
                    skipPast("?>");
                } else if (s.startsWith("<!--", pos)) {
                    skipPast("-->");
                } else if (prolog && s.startsWith("<!DOCTYPE", pos)) {
                    skipDoctype();
                } else {
                    return;
                }
            }
        }

        /**
         * Bracket depth stops a '>' inside an internal subset from ending the DOCTYPE. For
         * <!DOCTYPE a [<!ELEMENT a ANY>]>, the '>' after ANY is met at depth 1 and passed over,
         * and only the final '>' at depth 0 stops the scan.
         */
        private void skipDoctype() {
            int depth = 0;
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == '[') {
                    depth++;
                } else if (c == ']') {
                    depth--;
                } else if (c == '>' && depth <= 0) {
                    return;
                }
            }
            throw error("unterminated DOCTYPE");
        }

        private void skipPast(String end) {
            // pos ends just past the terminator; for "-->" that is three chars after where it
            // starts.
            int i = s.indexOf(end, pos);
            if (i < 0) {
                throw error("missing " + end);
            }
            pos = i + end.length();
        }

        private void parseElement(XmlElement element) {
            // The element is cleared first, so a reused root carries nothing over from an earlier
            // parse.
            element.name = null;
            element.attributes.clear();
            element.children.clear();
            element.content.setLength(0);

            // Both callers arrive here with pos on the '<' of a start tag.
            pos++; // '<'
            element.name = readName();
            while (true) {
                // Whether whitespace came just before decides if an attribute may start here: <a
                // b="1"c="2"> fails at c.
                boolean hadSpace = skipSpaces();
                if (pos >= s.length()) {
                    throw error("unterminated start tag <" + element.name);
                }
                char c = s.charAt(pos);
                if (c == '/') {
                    // Self-closing tag: no content is parsed, so the element keeps empty text and
                    // no children.
                    expect("/>");
                    return;
                }
                if (c == '>') {
                    pos++;
                    break;
                }
                if (!hadSpace) {
                    throw error("space expected before attribute in <" + element.name);
                }
                String attrName = readName();
                skipSpaces();
                expect("=");
                skipSpaces();
                if (pos >= s.length() || (s.charAt(pos) != '"' && s.charAt(pos) != '\'')) {
                    throw error("quoted value expected for attribute " + attrName);
                }
                char quote = s.charAt(pos++);
                // The value runs to the next quote of the same kind, so the other kind may appear
                // inside, as in a='say "hi"'.
                int end = s.indexOf(quote, pos);
                if (end < 0) {
                    throw error("unterminated value of attribute " + attrName);
                }
                String raw = s.substring(pos, end);
                if (raw.indexOf('<') >= 0) {
                    throw error("'<' in value of attribute " + attrName);
                }
                // Entities in the value are decoded. A repeated name overwrites the earlier value.
                element.attributes.put(attrName, decode(raw));
                pos = end + 1;
            }
            parseContent(element);
        }

        /**
         * Loops until the matching end tag. Reaching the end of the string first is an error.
         */
        private void parseContent(XmlElement element) {
            while (true) {
                if (pos >= s.length()) {
                    throw error("missing </" + element.name + ">");
                }
                if (s.startsWith("</", pos)) {
                    pos += 2;
                    String endName = readName();
                    // End-tag names are compared exactly, prefixes included, since names keep
                    // their namespaces.
                    if (!endName.equals(element.name)) {
                        throw error("</" + endName + "> does not close <" + element.name + ">");
                    }
                    skipSpaces();
                    expect(">");
                    return;
                } else if (s.startsWith("<![CDATA[", pos)) {
                    int end = s.indexOf("]]>", pos);
                    if (end < 0) {
                        throw error("unterminated CDATA section");
                    }
                    // CDATA text is copied raw, starting after the 9 chars of "<![CDATA[", with no
                    // entity decoding.
                    element.content.append(s, pos + 9, end);
                    pos = end + 3;
                } else if (s.startsWith("<!--", pos)) {
                    skipPast("-->");
                } else if (s.startsWith("<?", pos)) {
                    skipPast("?>");
                } else if (s.charAt(pos) == '<') {
                    // The child takes the parent's trimContent flag, and recursion depth follows
                    // nesting depth.
                    XmlElement child = new XmlElement(element.trimContent);
                    parseElement(child);
                    element.children.add(child);
                } else {
                    // A text run goes up to the next '<' or the end of the string. If it reaches
                    // the end, the next loop pass reports the missing end tag.
                    int end = s.indexOf('<', pos);
                    if (end < 0) {
                        end = s.length();
                    }
                    element.content.append(decode(s.substring(pos, end)));
                    pos = end;
                }
            }
        }

        private String readName() {
            int start = pos;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                // Accepts letters, digits, '_', ':', '-', '.' and any char above 0x7F. The first
                // char gets no separate check.
                if (Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.' || c > 0x7f) {
                    pos++;
                } else {
                    break;
                }
            }
            // An empty name is an error, as after "< " or in "</>".
            if (pos == start) {
                throw error("name expected");
            }
            return s.substring(start, pos);
        }

        private boolean skipSpaces() {
            int start = pos;
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
            // Reports whether any whitespace was skipped.
            return pos > start;
        }

        private void expect(String token) {
            if (!s.startsWith(token, pos)) {
                throw error("'" + token + "' expected");
            }
            pos += token.length();
        }

        /**
         * Decodes the five predefined entities and numeric character references.
         */
        private String decode(String text) {
            // Text without '&' is returned as the same string.
            int amp = text.indexOf('&');
            if (amp < 0) {
                return text;
            }
            StringBuilder sb = new StringBuilder(text.length());
            int i = 0;
            while (amp >= 0) {
                sb.append(text, i, amp);
                // Everything up to the next ';' is taken as the entity name. A '&' with no later
                // ';' is an error.
                int semi = text.indexOf(';', amp);
                if (semi < 0) {
                    throw error("unterminated entity");
                }
                String entity = text.substring(amp + 1, semi);
                if (entity.equals("lt")) {
                    sb.append('<');
                } else if (entity.equals("gt")) {
                    sb.append('>');
                } else if (entity.equals("amp")) {
                    sb.append('&');
                } else if (entity.equals("quot")) {
                    sb.append('"');
                } else if (entity.equals("apos")) {
                    sb.append('\'');
                } else if (entity.startsWith("#")) {
                    try {
                        // Handles hex and decimal references: &#x41; and &#65; both give 65, which
                        // is appended as 'A'. parseInt's NumberFormatException and the
                        // IllegalArgumentException that appendCodePoint throws for an invalid code
                        // point are both caught below as IllegalArgumentException.
                        int code = entity.startsWith("#x") || entity.startsWith("#X")
                                ? Integer.parseInt(entity.substring(2), 16)
                                : Integer.parseInt(entity.substring(1));
                        sb.appendCodePoint(code);
                    } catch (IllegalArgumentException e) {
                        throw error("bad character reference &" + entity + ";");
                    }
                } else {
                    throw error("unknown entity &" + entity + ";");
                }
                // Resume after the ';'. The text after the last entity is appended once the loop
                // ends.
                i = semi + 1;
                amp = text.indexOf('&', i);
            }
            sb.append(text, i, text.length());
            return sb.toString();
        }

        private IllegalArgumentException error(String message) {
            int line = 1;
            for (int i = 0; i < pos && i < s.length(); i++) {
                if (s.charAt(i) == '\n') {
                    line++;
                }
            }
            return new IllegalArgumentException("XML error at line " + line + ": " + message);
        }
    }
}

// Stand-in for the old Android framework's vCard parser API (android.syncml.pim.vcard, removed from the SDK):
// reads vCard 2.1 / 3.0 text into VNode records of PropertyNode lines.
package android.syncml.pim.vcard;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VCardParser {
    /** Properties whose value is a list of components separated by ';'. */
    private static final Set<String> STRUCTURED = new HashSet<String>(Arrays.asList("N", "ADR", "ORG"));
    /** vCard 2.1 lets an encoding stand alone as a parameter ("N;QUOTED-PRINTABLE:..."). */
    private static final Set<String> ENCODINGS = new HashSet<String>(Arrays.asList("QUOTED-PRINTABLE", "BASE64", "B", "7BIT", "8BIT"));

    /**
     * Adds every BEGIN:VCARD ... END:VCARD record of vcardString to builder.vNodeList. encoding is the
     * charset of quoted-printable values that name no CHARSET. Returns false when the text holds no record.
     */
    public boolean parse(String vcardString, String encoding, VDataBuilder builder) throws VCardException, IOException {
        BufferedReader reader = new BufferedReader(new StringReader(vcardString));
        List<String> lines = new ArrayList<String>();
        String line;
        while ((line = reader.readLine()) != null) {
            int n = lines.size();
            if (n > 0 && (line.startsWith(" ") || line.startsWith("\t"))) {
                // A folded line continues the one before it.
                lines.set(n - 1, lines.get(n - 1) + line.substring(1));
            } else if (n > 0 && isSoftBreak(lines.get(n - 1))) {
                // A quoted-printable value ending in '=' goes on in the next line.
                String prev = lines.get(n - 1);
                lines.set(n - 1, prev.substring(0, prev.length() - 1) + line);
            } else {
                lines.add(line);
            }
        }
        VNode current = null;
        int records = 0;
        for (String l : lines) {
            if (l.trim().length() == 0) {
                continue;
            }
            int colon = l.indexOf(':');
            if (colon < 0) {
                throw new VCardException("Invalid vCard line: " + l);
            }
            String[] head = l.substring(0, colon).split(";");
            String name = head[0].trim().toUpperCase(Locale.US);
            name = name.substring(name.lastIndexOf('.') + 1);
            String value = l.substring(colon + 1);
            if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                if (current != null) {
                    throw new VCardException("BEGIN:VCARD inside a record");
                }
                current = new VNode();
            } else if (name.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
                if (current == null) {
                    throw new VCardException("END:VCARD without BEGIN:VCARD");
                }
                builder.vNodeList.add(current);
                current = null;
                records++;
            } else if (current == null) {
                throw new VCardException("Expected BEGIN:VCARD but got: " + l);
            } else {
                current.propList.add(property(name, head, value, encoding));
            }
        }
        if (current != null) {
            throw new VCardException("END:VCARD missing");
        }
        return records > 0;
    }

    private static boolean isSoftBreak(String line) {
        int colon = line.indexOf(':');
        return line.endsWith("=") && colon > 0 && line.substring(0, colon).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
    }

    private static PropertyNode property(String name, String[] head, String value, String charset) throws UnsupportedEncodingException {
        PropertyNode node = new PropertyNode();
        node.propName = name;
        boolean quotedPrintable = false;
        for (int i = 1; i < head.length; i++) {
            String p = head[i].trim();
            int eq = p.indexOf('=');
            String key = eq < 0 ? "TYPE" : p.substring(0, eq).trim().toUpperCase(Locale.US);
            String val = eq < 0 ? p : p.substring(eq + 1).trim();
            if (key.equals("CHARSET")) {
                charset = val;
            } else if (key.equals("ENCODING") || ENCODINGS.contains(val.toUpperCase(Locale.US))) {
                quotedPrintable = quotedPrintable || val.equalsIgnoreCase("QUOTED-PRINTABLE");
            } else if (key.equals("TYPE")) {
                for (String t : val.split(",")) {
                    if (t.trim().length() > 0) {
                        node.paramMap_TYPE.add(t.trim().toUpperCase(Locale.US));
                    }
                }
            }
        }
        List<String> parts = STRUCTURED.contains(name) ? splitStructured(value) : Collections.singletonList(value);
        for (String part : parts) {
            node.propValue_vector.add(unescape(quotedPrintable ? decodeQuotedPrintable(part, charset) : part));
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < node.propValue_vector.size(); i++) {
            joined.append(i > 0 ? ";" : "").append(node.propValue_vector.get(i));
        }
        node.propValue = joined.toString();
        return node;
    }

    /** Splits at each ';' that is not escaped by a backslash, keeping empty components. */
    private static List<String> splitStructured(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                sb.append(c).append(value.charAt(++i));
            } else if (c == ';') {
                parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        parts.add(sb.toString());
        return parts;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String decodeQuotedPrintable(String s, String charset) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(charset);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), charset);
    }
}

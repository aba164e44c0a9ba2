/* Stand-in for the romanization service, written from its callers in nuke-common (RomanizationServiceImpl). */
package com.quasavex.stubserver.romanization;

import java.io.IOException;
import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * POST form countryCode=..&source={"key": "text", ..} answers the same keys with the texts in Latin letters:
 * Cyrillic and Greek letters through a transliteration table, German umlauts spelled out for DE/AT/CH,
 * other accents stripped (Unicode NFD without combining marks).
 */
public class RomanizationServlet extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String[] CYRILLIC = {"a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
            "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"};
    private static final String[] GREEK = {"a", "v", "g", "d", "e", "z", "i", "th", "i", "k", "l", "m", "n", "x", "o", "p",
            "r", "s", "s", "t", "y", "f", "ch", "ps", "o"};

    @Override
    @SuppressWarnings("unchecked")
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        String countryCode = req.getParameter("countryCode");
        Map<String, String> source = MAPPER.readValue(req.getParameter("source"), Map.class);
        Map<String, String> romanized = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> each : source.entrySet()) {
            romanized.put(each.getKey(), romanize(each.getValue(), countryCode));
        }
        resp.setContentType("application/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), romanized);
    }

    static String romanize(String text, String countryCode) {
        if (text == null) {
            return null;
        }
        if ("DE".equals(countryCode) || "AT".equals(countryCode) || "CH".equals(countryCode)) {
            text = text.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("Ä", "Ae")
                    .replace("Ö", "Oe").replace("Ü", "Ue").replace("ß", "ss");
        }
        StringBuilder latin = new StringBuilder();
        for (char c : Normalizer.normalize(text, Normalizer.Form.NFD).toCharArray()) {
            char lower = Character.toLowerCase(c);
            String letter;
            if (lower >= '\u0430' && lower <= '\u044f') {
                letter = CYRILLIC[lower - '\u0430'];
            } else if (lower >= '\u03b1' && lower <= '\u03c9') {
                letter = GREEK[lower - '\u03b1'];
            } else if (Character.getType(c) == Character.NON_SPACING_MARK) {
                continue;
            } else {
                latin.append(c);
                continue;
            }
            latin.append(c != lower && letter.length() > 0 ? Character.toUpperCase(letter.charAt(0)) + letter.substring(1) : letter);
        }
        return latin.toString();
    }
}

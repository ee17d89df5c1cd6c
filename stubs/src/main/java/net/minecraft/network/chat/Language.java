// Stand-in helper for the host's language lookup: loads assets/brivibex/lang/en_us.json from the
// classpath once and fills %s / %1$s placeholders; an unknown key shows itself with its arguments.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Language {
    private static final String FILE = "/assets/brivibex/lang/en_us.json";
    private static volatile Map<String, String> table;

    private Language() {
    }

    /**
     * Only this one language file is read, and only once; a missing or unreadable file leaves the
     * table empty, so every key shows itself. The game instead merges the language files of all
     * loaded resources.
     */
    private static Map<String, String> table() {
        Map<String, String> loaded = table;
        if (loaded == null) {
            loaded = new HashMap<>();
            try (InputStream in = Language.class.getResourceAsStream(FILE)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        loaded.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                System.err.println("Could not read " + FILE + ": " + e);
            }
            table = loaded;
        }
        return loaded;
    }

    private static String argText(Object arg) {
        if (arg instanceof Component component) {
            return component.getString();
        }
        return String.valueOf(arg);
    }

    static String format(String key, Object[] args) {
        String template = table().get(key);
        // An unknown key gives the key followed by the text of each argument, separated by spaces.
        // In the game an untranslated key shows as the bare key, with no arguments.
        if (template == null) {
            StringBuilder out = new StringBuilder(key);
            for (Object arg : args) {
                out.append(' ').append(argText(arg));
            }
            return out.toString();
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c != '%' || i + 1 >= template.length()) {
                out.append(c);
                continue;
            }
            char d = template.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(next < args.length ? argText(args[next]) : "");
                next++;
                i++;
            } else if (Character.isDigit(d)) {
                int j = i + 1;
                while (j < template.length() && Character.isDigit(template.charAt(j))) {
                    j++;
                }
                if (j + 1 < template.length() && template.charAt(j) == '$' && template.charAt(j + 1) == 's') {
                    int index = Integer.parseInt(template.substring(i + 1, j)) - 1;
                    out.append(index >= 0 && index < args.length ? argText(args[index]) : "");
                    i = j + 1;
                } else {
                    out.append(c);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build helper, run with the JDK's single-file launcher:
 *   java ResIds.java <R.java> <src/main/res> <out-res-dir>
 * Copies the resource folder to the output folder and writes values/pinned_public.xml and
 * values/pinned_ids.xml into it, so that aapt gives every resource the project defines the id
 * the committed R.java holds (R.java stays the source of the ids; aapt's own R is not used).
 */
public class ResIds {
    public static void main(String[] args) throws IOException {
        Path rJava = Paths.get(args[0]);
        Path res = Paths.get(args[1]);
        Path out = Paths.get(args[2]);
        if (Files.exists(out)) { // a fresh copy: no resource that was removed from src stays
            try (Stream<Path> old = Files.walk(out)) {
                for (Path p : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
        // type -> (R field name -> id)
        Map<String, Map<String, String>> ids = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            if (c.find() && !c.group(1).equals("R")) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            if (type != null && !type.equals("styleable") && f.find()) {
                ids.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), f.group(2));
            }
        }
        // what the resource folder defines: type -> (R field name -> xml name)
        Map<String, Map<String, String>> defined = new LinkedHashMap<>();
        Pattern valueDef = Pattern.compile(
                "<(string-array|integer-array|string|color|dimen|style|array|attr|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern typeAttr = Pattern.compile("\\btype=\"(\\w+)\"");
        try (Stream<Path> walk = Files.walk(res)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path rel = res.relativize(p);
                Path target = out.resolve(rel.toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                String dir = rel.getParent() == null ? "" : rel.getParent().toString().split("-")[0];
                String file = p.getFileName().toString();
                if (!dir.equals("values")) {
                    String name = file.substring(0, file.indexOf('.'));
                    defined.computeIfAbsent(dir, k -> new TreeMap<>()).put(name, name);
                    continue;
                }
                String xml = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                Matcher m = valueDef.matcher(xml);
                while (m.find()) {
                    String tag = m.group(1);
                    String t = tag.endsWith("array") ? "array" : tag;
                    if (tag.equals("item")) {
                        Matcher ta = typeAttr.matcher(m.group(2) + m.group(4));
                        if (!ta.find()) continue; // an item inside a style or an array
                        t = ta.group(1);
                    }
                    if (t.equals("attr") && m.group(3).startsWith("android:")) continue;
                    defined.computeIfAbsent(t, k -> new TreeMap<>()).put(m.group(3).replace('.', '_'), m.group(3));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int count = 0;
        // a resource R.java does not name gets an id after R.java's last of its type, so that it
        // cannot take the id of one of R.java's resources
        for (Map.Entry<String, Map<String, String>> t : defined.entrySet()) {
            Map<String, String> known = ids.get(t.getKey());
            if (known == null || t.getKey().equals("id")) continue;
            int next = known.values().stream().mapToInt(v -> Integer.decode(v)).max().getAsInt() + 1;
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                if (known.containsKey(e.getKey())) continue;
                pub.append("    <public type=\"").append(t.getKey()).append("\" name=\"").append(e.getValue())
                        .append("\" id=\"0x").append(Integer.toHexString(next++)).append("\"/>\n");
            }
        }
        for (Map.Entry<String, Map<String, String>> t : ids.entrySet()) {
            Map<String, String> names = defined.getOrDefault(t.getKey(), Map.of());
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                boolean isId = t.getKey().equals("id");
                if (!isId && !names.containsKey(e.getKey())) continue;
                if (isId && !names.containsKey(e.getKey())) {
                    idx.append("    <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                }
                String xmlName = isId ? e.getKey() : names.get(e.getKey());
                pub.append("    <public type=\"").append(t.getKey()).append("\" name=\"").append(xmlName)
                        .append("\" id=\"").append(e.getValue()).append("\"/>\n");
                count++;
            }
        }
        Files.createDirectories(out.resolve("values"));
        Files.write(out.resolve("values/pinned_public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(out.resolve("values/pinned_ids.xml"), (idx + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("[res] " + count + " resources pinned to R.java ids in " + out);
    }
}

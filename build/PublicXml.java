/*
 * Reads resource ids from an R.java source, collects the type/name of each resource that the res
 * folder defines or creates, and writes a public entry for each one that R.java has an id for. The
 * map from R.java and the sorted set from the res walk are built separately and joined only at the
 * end, so a resource missing from either side is dropped without any message. Both output files
 * are rewritten on each run, and their earlier contents are skipped during the scan.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step (pom.xml, before aapt): pins every resource of the res folder to the id that the
 * committed R.java gives it. Writes values/public.xml, and values/ids_public.xml declaring each
 * pinned id that only a layout's "@+id" creates (aapt refuses a public id it has not seen yet).
 * Usage: java build/PublicXml.java <R.java> <res dir>
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        // Keyed as "type/name", for example "string/app_name", so entries of found can be looked
        // up directly; the output follows found's sorted order, not this map's order.
        Map<String, String> ids = new LinkedHashMap<>(); // "type/name" -> 0x...
        String type = null;
        Matcher m;
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            // Each nested class line sets the type for the constant lines after it. An int line
            // matches only as name=0x with eight lowercase hex digits and a semicolon, so int[]
            // arrays and spaced or uppercase forms are skipped.
            if ((m = Pattern.compile("static final class (\\w+)").matcher(line)).find()) type = m.group(1);
            else if ((m = Pattern.compile("static final int (\\w+)=(0x[0-9a-f]{8});").matcher(line)).find())
                ids.put(type + "/" + m.group(1), m.group(2));
        }
        Path res = Paths.get(args[1]);
        Set<String> found = new TreeSet<>();
        Set<String> declaredIds = new TreeSet<>();
        Pattern valueItem = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|attr|bool|integer|drawable|item)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([\\w.]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"(\\w+)\"");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Qualifiers are cut at the first dash, so drawable-hdpi and values-v21 count as
                // drawable and values.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String file = f.getFileName().toString();
                // Non-XML files get empty text, so they are recorded by file name only and are not
                // scanned for @+id.
                String text = file.endsWith(".xml") ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : "";
                if (dir.equals("values")) {
                    // Skips the two files this tool writes, so entries from an earlier run are not
                    // read back as resources.
                    if (file.equals("public.xml") || file.equals("ids_public.xml")) continue;
                    m = valueItem.matcher(text);
                    while (m.find()) {
                        Matcher n = nameAttr.matcher(m.group(2));
                        if (!n.find()) continue;
                        String t = m.group(1);
                        // string-array and integer-array fold into array, the type R uses for all
                        // three; an item tag takes its type from its type attribute and is ignored
                        // without one, so <item type="id" name="a"/> gives id/a.
                        if (t.endsWith("array")) t = "array";
                        if (t.equals("item")) {
                            Matcher ty = typeAttr.matcher(m.group(2));
                            if (!ty.find()) continue;
                            t = ty.group(1);
                        }
                        // Dots become underscores as in R field names, so a style Theme.Dark is
                        // looked up as style/Theme_Dark.
                        String name = n.group(1).replace('.', '_');
                        if (t.equals("id")) declaredIds.add(name);
                        found.add(t + "/" + name);
                    }
                } else {
                    // The extension and an optional .9 are stripped: drawable/btn.9.png becomes
                    // drawable/btn, and layout/main.xml becomes layout/main.
                    found.add(dir + "/" + file.replaceAll("(\\.9)?\\.\\w+$", ""));
                }
                // Runs for every XML file, values included; the set keeps one copy of an id
                // created in several layouts.
                m = plusId.matcher(text);
                while (m.find()) found.add("id/" + m.group(1));
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String r : found) {
            String id = ids.get(r);
            // A resource with no constant in R.java is left out, because there is no id to pin it
            // to.
            if (id == null) continue;
            String[] tn = r.split("/");
            pub.append("    <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1])
                    .append("\" id=\"").append(id).append("\" />\n");
            // An id already declared by an item tag in values needs no second declaration; only
            // ids that come solely from @+id are added here.
            if (tn[0].equals("id") && !declaredIds.contains(tn[1]))
                idx.append("    <item type=\"id\" name=\"").append(tn[1]).append("\" />\n");
        }
        // Needed when the res folder has no values folder yet.
        Files.createDirectories(res.resolve("values"));
        Files.write(res.resolve("values/public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(res.resolve("values/ids_public.xml"), (idx + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Exercises the MobBundle plug-in through Host: start loads it once into a temporary plugins
 * folder, then tests feed console lines to Host.run and check the log text each batch adds, the
 * names and stack counts of the first world's mobs, and the YAML files in its data folder. Host,
 * LOG and the settings are shared by every test, so reset clears the mobs and restores the changed
 * settings and lang.yml before each one. A local HTTP server answers update checks with the first
 * part of the request path, which lets a test choose the version the plug-in is told about.
 */
package mc.balzarian.mobbundle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import mc.balzarian.mobbundle.entities.EntityManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

// The plug-in loaded once through the stand-in host, as the start line loads it, then played by console lines
class MobBundleTest {

    /**
     * Never cleared; run slices it by length and the update test searches all of it.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * Answers the HTTP handler sent, in order; startStandIn waits on it to learn that the child
     * process asked.
     */
    private static final BlockingQueue<String> ASKED = new LinkedBlockingQueue<>();
    /**
     * config and lang hold the files as the plug-in first wrote them on load.
     */
    private static String update, config, lang;
    private static File data;
    private static Host host;

    // ===============================================
    // Setup
    // ===============================================

    @BeforeAll
    static void start() throws Exception {
        // A local update address that answers the first part of its path
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with the path minus its leading slash, so /9.9?resource=... gets 9.9, since
        // getPath leaves out the query.
        http.createContext("/", x -> {
            byte[] b = x.getRequestURI().getPath().substring(1).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
            ASKED.add(new String(b, StandardCharsets.UTF_8));
        });
        http.start();
        update = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // Set before host.load so the plug-in sees it when it starts.
        System.setProperty("mobbundle.update-url", update + "9.9?resource=");
        // An empty folder, so the plug-in writes its default files here.
        File plugins = Files.createTempDirectory("plugins").toFile();
        host = new Host(plugins, new PrintStream(LOG, true));
        host.load();
        data = new File(plugins, "MobBundle");
        config = read("config.yml");
        lang = read("lang.yml");
    }

    // An empty world, the settings that tests change at their defaults, and lang.yml as the start wrote it
    @BeforeEach
    void reset() throws IOException {
        for (LivingEntity le : mobs()) le.remove();
        // Setting commands only write config.yml; update config comes last and makes the plug-in
        // read it again.
        run("/mobbundle stacking limit toggle false", "/mobbundle stacking damage toggle true", "/mobbundle multiplier true",
                "/mobbundle stacking type ALL", "/mobbundle radius 16", "/mobbundle update config");
        // Undoes the rewrite that updateLangRereadsLangYml makes.
        write("lang.yml", lang);
        run("/mobbundle update lang");
    }

    // ===============================================
    // Jobs
    // ===============================================

    @Test
    void startWritesConfigAndLangDefaults() throws IOException {
        String c = config;
        for (String k : new String[] { "Toggle: true", "Radius: 16", "Time: 100", "Type: ALL", "- ENDER_DRAGON", "- ARMOR_STAND", "Size: true", "Charged: true", "Multiplier: 0.1", "Amount: 64", "Multiply: true" })
            assertTrue(c.contains(k), k);
        assertTrue(lang.contains("Name: '&e%amount%x &f%mob%'"));
        assertTrue(new File(data.getParentFile(), "bStats/config.yml").exists());
    }

    @Test
    void nearbyMobsOfOneTypeStackAndOthersStayApart() {
        // The third argument is x: the cow at 20 is beyond radius 16 from the pair at 0, so it
        // stays 1x, and the ignored armor stand stays unnamed.
        run("spawn COW 2", "spawn COW 1 20", "spawn PIG", "spawn ARMOR_STAND", "tick 250");
        assertEquals(Arrays.asList("2x Cow", "1x Cow", "1x Pig", null), names());
    }

    @Test
    void eachFilterKeepsUnlikeMobsApart() {
        // Pairs stand 100 blocks apart and only the mob at index 1 of each spawn reply gets the
        // differing property, so 7 pairs must leave 14 mobs.
        String[][] pairs = { { "COW", "adult false" }, { "WOLF", "tamed true" }, { "COW", "leashed true" }, { "COW", "name Bob" },
                { "SLIME", "size 2" }, { "SHEEP", "color RED" }, { "CREEPER", "powered true" } };
        for (int i = 0; i < pairs.length; i++)
            run("set " + spawn(pairs[i][0] + " 2 " + i * 100)[1] + " " + pairs[i][1]);
        run("tick 250");
        assertEquals(14, mobs().size());
    }

    @Test
    void stackLimitLeavesTheRestInAnotherStack() {
        // Five cows under a limit of 3 make stacks of 3 and 2.
        run("/mobbundle stacking limit toggle true", "/mobbundle stacking limit amount 3", "/mobbundle update config");
        run("spawn COW 5", "tick 250");
        assertEquals(Arrays.asList(3, 2), stacks());
    }

    @Test
    void deathLeavesTheRestInANewMobAtItsPlace() {
        run("kill " + stack("COW 3 5"), "tick");
        assertEquals(Arrays.asList("2x Cow"), names());
        assertEquals(5.0, mobs().get(0).getLocation().getX());
    }

    @Test
    void tameNameTagDyeAndLightningSplitOneMobOff() {
        String wolf = stack("WOLF 5 0"), cow = stack("COW 3 100"), sheep = stack("SHEEP 3 200"), creeper = stack("CREEPER 3 300");
        run("tame " + wolf, "nametag " + cow + " Bob", "dye " + sheep + " RED", "lightning " + creeper, "tick 2");
        // The acted-on mobs come first as singles, the tamed wolf with an empty name and the cow
        // as Bob, and the remainders follow as newer stacks one smaller.
        assertEquals(Arrays.asList("", "Bob", "1x Sheep", "1x Creeper", "4x Wolf", "2x Cow", "2x Sheep", "2x Creeper"), names());
        assertEquals(Arrays.asList(1, 1, 1, 1, 4, 2, 2, 2), stacks());
        // The wolf id now names the single tamed wolf, so a hit of 10 stays 10.
        assertEquals(10.0, damage(wolf), 1e-9);
    }

    @Test
    void stackHitsHarderByTheMultiplier() {
        String z = stack("ZOMBIE 5 0");
        // Five zombies with Multiplier 0.1 give 14, matching 10 × (1 + 0.1 × 4).
        assertEquals(14.0, damage(z), 1e-9);
        run("/mobbundle stacking damage toggle false", "/mobbundle update config");
        assertEquals(10.0, damage(z), 1e-9);
    }

    @Test
    void sheepAndChickenDropsAreMultipliedByTheStack() {
        String sheep = stack("SHEEP 3 0"), chicken = stack("CHICKEN 2 100"), cow = stack("COW 2 200");
        // A drop of 2 becomes 3 × 2 = 6 for the sheep and 2 × 2 = 4 for the chickens, but stays 2
        // for the cows.
        assertEquals("dropped 6\ndropped 4\ndropped 2\n", run("drop " + sheep + " 2", "drop " + chicken + " 2", "drop " + cow + " 2"));
        run("/mobbundle multiplier false", "/mobbundle update config");
        assertEquals("dropped 2\n", run("drop " + sheep + " 2"));
    }

    @Test
    void stackTypeSpawnerAndNonSpawner() {
        run("/mobbundle stacking type SPAWNER", "/mobbundle update config");
        run("spawn ZOMBIE 3 0 spawner", "spawn ZOMBIE 2 50", "tick 250");
        assertEquals(Arrays.asList("3x Zombie", null, null), names());
        for (int left = 2; left >= 0; left--) {
            // Each round kills the named mob; its remainder appears behind the two unnamed
            // non-spawner zombies, and killing the last single leaves only those two.
            for (LivingEntity le : mobs()) if (le.getCustomName() != null) run("kill " + id(le), "tick");
            assertEquals(left == 0 ? Arrays.asList((String) null, null) : Arrays.asList(null, null, left + "x Zombie"), names());
        }
        run("/mobbundle stacking type NON_SPAWNER", "/mobbundle update config");
        run("spawn ZOMBIE 2 100 spawner", "tick 250");
        // Now the earlier non-spawner pair stacks, while the new spawner zombies stay unnamed.
        assertEquals(Arrays.asList("2x Zombie", null, null), names());
    }

    @Test
    void settingCommandWritesItsKeyAndTakesEffectOnUpdate() throws IOException {
        assertTrue(run("/mobbundle radius 8").contains("Stacking radius set to 8"));
        assertTrue(read("config.yml").contains("Radius: 8"));
        // The cows 10 blocks apart stay apart only because update config loads radius 8 before the
        // tick.
        run("spawn COW 1 0", "spawn COW 1 10", "/mobbundle update config", "tick 250");
        assertEquals(Arrays.asList("1x Cow", "1x Cow"), names());
    }

    @Test
    void badInputShowsUsageAndOutOfRangeShowsWarning() throws IOException {
        String[][] cases = { { "", "/mobbundle <timer|radius|stacking|name|ignore|multiplier|update>" },
                { " timer", "/mobbundle timer <toggle|time>" }, { " radius x", "/mobbundle radius <value>" },
                { " stacking filter BABY maybe", "/mobbundle stacking filter BABY <true|false>" },
                { " radius 0", "Radius cannot be less then 1!" }, { " radius 200", "Radius cannot be greater then 128!" },
                { " timer time 5", "Time cannot be less then 20 ticks!" }, { " stacking damage multiplier 0", "Damage multiplier must be greated then 0!" },
                { " ignore add ARMOR_STAND", "This entity is already ignored!" }, { " stacking type FOO", "Invalid stacking type!" } };
        String before = read("config.yml");
        for (String[] c : cases)
            assertEquals("player: [MobBundle] " + c[1] + "\n", run("/mobbundle" + c[0]));
        // No usage error or range warning may change config.yml.
        assertEquals(before, read("config.yml"));
    }

    @Test
    void updateLangRereadsLangYml() throws IOException {
        write("lang.yml", lang.replace("&e%amount%x &f%mob%", "%mob% x%amount%"));
        assertTrue(run("/mobbundle update lang").contains("Updating language file..."));
        run("spawn MAGMA_CUBE 2", "tick 250");
        assertEquals(Arrays.asList("Magma Cube x2"), names());
    }

    @Test
    void tabCompletesEachLevel() {
        assertEquals("tab: [timer, radius, stacking, name, ignore, multiplier, update]\n", run("tab mobbundle "));
        // Completion keeps the words starting with the last argument, case ignored: st gives
        // stacking, T gives true.
        assertEquals("tab: [stacking]\n", run("tab mobbundle st"));
        assertEquals("tab: [SLIME_SIZE, SHEEP_COLOR]\n", run("tab mobbundle stacking filter s"));
        assertEquals("tab: [true]\n", run("tab mobbundle stacking limit toggle T"));
        assertEquals("tab: [ARMOR_STAND, ENDER_DRAGON]\n", run("tab mobbundle ignore remove "));
        assertEquals("tab: [config, lang]\n", run("tab mobbundle update "));
    }

    @Test
    void updateCheckAnnouncesOnlyANewerVersion() throws Exception {
        // The notice comes without any command, so this waits up to 50 × 100 ms for it.
        for (int i = 0; i < 50 && !log().contains("v9.9"); i++) Thread.sleep(100);
        assertTrue(log().contains("console: [MobBundle] A new version is available: v9.9!"));
        // 2.0 is older than v2.5 and soon is no version, so neither may be announced.
        for (String answer : new String[] { "2.0", "soon" }) {
            String out = startStandIn(answer);
            assertTrue(out.contains("Enabled MobBundle v2.5"), out);
            assertFalse(out.contains("new version"), out);
        }
    }

    // ===============================================
    // Utilities
    // ===============================================

    // Runs the README's start line in a new folder, with the update address answering this
    private static String startStandIn(String answer) throws Exception {
        ASKED.clear();
        // The child runs Host's main on this classpath in a new folder, told an update URL that
        // answers with the given word.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dbstats.relocatecheck=false", "-Dmobbundle.update-url=" + update + answer + "?resource=", "standin.Host")
                .directory(Files.createTempDirectory("server").toFile()).redirectErrorStream(true).start();
        // A match within 30 seconds shows the child reached its update check.
        assertEquals(answer, ASKED.poll(30, TimeUnit.SECONDS));
        // Half a second lets the child act on the reply before it is told to stop.
        Thread.sleep(500);
        p.getOutputStream().write("stop\n".getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        // The \A delimiter reads all output as one token, ending when the child exits.
        try (Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static String run(String... lines) {
        int from = log().length();
        for (String l : lines) host.run(l);
        return log().substring(from);
    }

    private static String log() {
        return new String(LOG.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String[] spawn(String args) {
        return run("spawn " + args).trim().split(" ");
    }

    // Spawns mobs at one spot, lets them stack, and gives the stack's id
    private static String stack(String args) {
        String[] ids = spawn(args);
        run("tick 250");
        return ids[1];
    }

    private static double damage(String id) {
        // Parses the trimmed reply after its first seven characters as the damage of a base hit of
        // 10.
        return Double.parseDouble(run("attack " + id + " 10").trim().substring(7));
    }

    private static String id(LivingEntity le) {
        // The second word of toString serves as the id in commands such as kill.
        return le.toString().split(" ")[1];
    }

    private static List<LivingEntity> mobs() {
        return Bukkit.getWorlds().get(0).getLivingEntities();
    }

    private static List<String> names() {
        List<String> l = new ArrayList<>();
        // Drops each section sign with the char after it, so §e2x §fCow reads 2x Cow.
        for (LivingEntity le : mobs()) l.add(le.getCustomName() == null ? null : le.getCustomName().replaceAll("\u00a7.", ""));
        return l;
    }

    private static List<Integer> stacks() {
        List<Integer> l = new ArrayList<>();
        for (LivingEntity le : mobs()) l.add(EntityManager.getStack(le));
        return l;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8);
    }

    private static void write(String file, String text) throws IOException {
        Files.write(new File(data, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

}

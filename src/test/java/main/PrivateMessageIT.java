/*
 * Checks the private-message plug-in end to end by loading the built jar from the target folder
 * into an in-process proxy and driving it with text lines. One proxy is started once for the class
 * and shared by all tests, so reply partners recorded in one test would still be there in later
 * ones. The run method clears the shared output buffer, passes each line to handle and returns all
 * that was printed. That result is compared with expected chat lines built from PREFIX and
 * message.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;

import org.junit.BeforeClass;
import org.junit.Test;

import proxy.StandInProxy;

/**
 * Runs the built jar in the stand-in proxy, which allows one instance a JVM: each test takes its own
 * player names.
 */
public class PrivateMessageIT {

    /**
     * Starts every line the plug-in sends to a player; the console replies asserted below do not
     * carry it.
     */
    private static final String PREFIX = "§8§l❘ §e§lMsg §8● §e";
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static StandInProxy proxy;

    @BeforeClass
    public static void start() throws Exception {
        // The stream uses UTF-8 and flushes on println, so the § and ● characters survive the trip
        // through the byte buffer that run decodes with the same charset.
        proxy = new StandInProxy(new PrintStream(output, true, "UTF-8"));
        proxy.start(new File("target"));
    }

    /**
     * Feeds the lines to the stand-in and returns what it printed meanwhile.
     */
    private static String run(String... lines) throws Exception {
        // The buffer is reset first, so the result holds only what these lines caused and nothing
        // from earlier joins or other tests.
        output.reset();
        for(String line : lines) {
            proxy.handle(line);
        }
        return output.toString("UTF-8");
    }

    /**
     * Builds the expected pair of lines for one private message, the recipient's line first and
     * then the sender's. The text must already carry the colour codes, so "hi there" is passed as
     * "hi §7there §7", with each word followed by a space and §7.
     */
    private static String message(String from, String to, String text) {
        return "[" + to + "] " + PREFIX + "§e§l" + from + " §7zu §e§lDir §8● §7" + text + "\n"
                + "[" + from + "] " + PREFIX + "§e§lDu §7zu §e§l" + to + " §8● §7" + text + "\n";
    }

    @Test
    public void enableRegistersBothCommandsFromTheJar() {
        Plugin plugin = proxy.getPluginManager().getPlugin("PrivateMessage");
        assertEquals("main.PrivateMessage", plugin.getClass().getName());
        // A different class loader shows that the class came from the jar in target and not from
        // the test classpath.
        assertNotSame(getClass().getClassLoader(), plugin.getClass().getClassLoader());
        Set<String> commands = new HashSet<>();
        for(Map.Entry<String, Command> command : proxy.getPluginManager().getCommands()) {
            commands.add(command.getKey());
        }
        // Set equality requires exactly these two names, so an extra or missing command fails the
        // test.
        assertEquals(new HashSet<>(Arrays.asList("msg", "r")), commands);
    }

    @Test
    public void msgReachesBothAndEachCanReply() throws Exception {
        run("join anna", "join bert");
        assertEquals(message("anna", "bert", "hi §7there §7"), run("anna /msg bert hi there"));
        // bert has anna as partner from receiving her message, and the next line shows that anna
        // has bert from sending.
        assertEquals(message("bert", "anna", "back §7"), run("bert /r back"));
        assertEquals(message("anna", "bert", "again §7"), run("anna /r again"));
    }

    @Test
    public void replyGoesToTheLatestPartner() throws Exception {
        // dora receives from carl and then from emil, so emil is the later partner and dora's /r
        // must go to him.
        run("join carl", "join dora", "join emil", "carl /msg dora x", "emil /msg dora y");
        assertEquals(message("dora", "emil", "z §7"), run("dora /r z"));
        // The reply leaves dora's entry as it was.
        assertEquals(message("dora", "emil", "w §7"), run("dora /r w"));
    }

    @Test
    public void disconnectDropsOnlyTheLeaversEntry() throws Exception {
        // fritz leaves and rejoins, so his own reply partner is gone, while gina's still leads to
        // the rejoined fritz.
        run("join fritz", "join gina", "fritz /msg gina hi", "quit fritz", "join fritz");
        assertEquals("[fritz] " + PREFIX + "§cDu hast keinen den du antworten kannst!\n", run("fritz /r hi"));
        assertEquals(message("gina", "fritz", "da? §7"), run("gina /r da?"));
    }

    @Test
    public void msgAnswersMistakes() throws Exception {
        run("join hans");
        assertEquals("[hans] " + PREFIX + "§7/msg <Spieler> <Nachricht>\n", run("hans /msg ida"));
        assertEquals("[hans] " + PREFIX + "§cDieser Spieler ist nicht auf den Server!\n", run("hans /msg ida hi"));
        // A line that starts with a slash is dispatched as the console, which the command turns
        // away.
        assertEquals("[console] §cDieser Befehl ist nur für Spieler gedacht!\n", run("/msg hans hi"));
    }

    @Test
    public void replyAnswersMistakes() throws Exception {
        run("join jan", "join kai");
        assertEquals("[jan] " + PREFIX + "§7/r <Nachricht>\n", run("jan /r"));
        assertEquals("[jan] " + PREFIX + "§cDu hast keinen den du antworten kannst!\n", run("jan /r hi"));
        // kai stays jan's partner but is offline, so /r must report that instead of saying there
        // is no partner.
        run("jan /msg kai hi", "quit kai");
        assertEquals("[jan] " + PREFIX + "§cDer Spieler, denen du antworten willst ist nichtmehr Online!\n", run("jan /r hi"));
        assertEquals("[console] §cDieser Befehl ist nur für Spieler gedacht!\n", run("/r hi"));
    }
}

/*
 * Black-box tests for the GMessage plug-in. Each test starts the stub proxy in a separate JVM and
 * feeds it console lines that join players, grant permissions and type commands. It then compares
 * what the proxy prints with the expected messages. read() and write() work on the plug-in's data
 * folder, which removeData() empties before and after every test. Files therefore carry over only
 * between proxy() calls inside one test, which is how the restart tests check what the plug-in
 * saves and loads again.
 */
package de.dalrato.gmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the stand-in proxy (stubs/) with GMessage.jar in plugins/, in target/, as its start does
 */
public class GMessageTest {

    /**
     * Relative to the working directory, so the proxy child process and these helpers see the same
     * folder.
     */
    private static final File DATA = new File("plugins/GMessage");

    /**
     * Running before and after keeps one test's saved files out of the next. Only the folder's
     * direct entries are deleted.
     */
    @Before
    @After
    public void removeData() {
        // listFiles gives null while the folder does not exist yet, for example before the plug-in
        // has ever run.
        File[] files = DATA.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    /**
     * Starts the proxy with the servers lobby and survival, types the lines into its console, ends it
     * and returns what players and the console received, colour codes left out
     */
    private static String proxy(String... lines) throws IOException, InterruptedException {
        // Same JVM and class path as the test, so the child finds both the stub proxy class and
        // the plug-in. The arguments become the server names. Stderr is inherited, so stack traces
        // from the child appear in the test log rather than in the returned text.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-classpath", System.getProperty("java.class.path"), "net.md_5.bungee.BungeeCord", "lobby", "survival")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the writer ends the child's stdin. The trailing "end" line makes the proxy stop
        // its plug-ins before main returns.
        try (Writer console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            console.write(String.join("\n", lines) + "\nend\n");
        }
        // Stdout is read to its end before waitFor, so a full pipe buffer cannot block the child
        // while the test waits for it.
        String received = CharStreams.toString(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // A non-zero exit means main threw, for example an UnsupportedOperationException from a
        // stub member the plug-in called.
        assertEquals(0, process.waitFor());
        // Drops each section sign with the character after it, so "§coff§f." is compared as
        // "off.".
        return received.replaceAll("§.", "");
    }

    private static String read(String file) throws IOException {
        return Files.asCharSource(new File(DATA, file), StandardCharsets.UTF_8).read();
    }

    private static void write(String file, String text) throws IOException {
        Files.asCharSink(new File(DATA, file), StandardCharsets.UTF_8).write(text);
    }

    @Test
    public void loadCreatesFilesAndRegistersCommands() throws Exception {
        // The lines start with "/", so the console sends them. Reply reports its usage for a
        // missing message before it checks for a player, which gives the middle line.
        String out = proxy("/message", "/reply", "/socialspy");

        // classes/ is the build output under target/, so the written aliases.yml must equal the
        // bundled default byte for byte.
        assertEquals(Files.asCharSource(new File("classes/aliases.yml"), StandardCharsets.UTF_8).read(), read("aliases.yml"));
        assertTrue(read("messages.yml").contains("  SOCIALSPY_TOGGLED_OFF: Socialspy toggled &coff&f."));
        assertTrue(read("messages.yml").contains("  NOBODY_TO_ANSWER: There is nobody which you can answer."));
        assertTrue(new File(DATA, "socialspy.json").isFile());
        assertEquals("[CONSOLE] GMessage • You must be a player.\n"
                + "[CONSOLE] GMessage • Please use /reply <Message>\n"
                + "[CONSOLE] GMessage • You must be a player.\n", out);
    }

    @Test
    public void messageReachesReceiverAndSender() throws Exception {
        // The receiver's line comes first and shows the sender's server (lobby). Each click
        // suggests /message to the other side.
        String out = proxy("join alice lobby", "join bob survival", "alice /message bob hi there");

        assertEquals("[bob] (lobby) alice » You: hi there <click: /message alice >\n"
                + "[alice] You » bob: hi there <click: /message bob >\n", out);
    }

    @Test
    public void replyAnswersThePartner() throws Exception {
        // contains rather than equals, because the output also holds the two lines of alice's
        // first message.
        String out = proxy("join alice lobby", "join bob survival", "alice /message bob hi", "bob /reply back again");

        assertTrue(out.contains("[alice] (survival) bob » You: back again <click: /message bob >\n"));
        assertTrue(out.contains("[bob] You » alice: back again <click: /message alice >\n"));
    }

    @Test
    public void messageAndReplyRefusals() throws Exception {
        // In order: no message, an empty message after the trailing space, "Alice" matching alice
        // herself case-insensitively, carol never joined, reply without text, and reply with no
        // partner yet.
        String out = proxy("join alice lobby", "join bob survival",
                "alice /message bob", "alice /message bob ", "alice /message Alice hi", "alice /message carol hi",
                "alice /reply", "alice /reply hi");

        assertEquals("[alice] GMessage • Please use /message <Player> <Message>\n"
                + "[alice] GMessage • Please use /message <Player> <Message>\n"
                + "[alice] GMessage • Go out and find some friends! You cannot write yourself.\n"
                + "[alice] GMessage • carol is offline.\n"
                + "[alice] GMessage • Please use /reply <Message>\n"
                + "[alice] GMessage • There is nobody which you can answer.\n", out);
    }

    @Test
    public void spyRelaysMessagesOfSpiedServers() throws Exception {
        // Carol spies the sender's server and dave the receiver's; both must still toggle spying
        // on. Erin spies lobby but never toggles on, so she gets nothing. The hover shows sender's
        // server » receiver's server.
        String out = proxy("perm carol gmessage.command.socialspy", "perm dave gmessage.command.socialspy",
                "perm erin gmessage.command.socialspy",
                "join alice lobby", "join bob survival", "join carol lobby", "join dave lobby", "join erin lobby",
                "carol /socialspy", "carol /socialspy lobby", "dave /socialspy", "dave /socialspy survival",
                "erin /socialspy lobby", "alice /message bob hi");

        assertTrue(out.contains("[carol] Spy • alice » bob: hi <hover: lobby » survival>\n"));
        assertTrue(out.contains("[dave] Spy • alice » bob: hi <hover: lobby » survival>\n"));
        assertFalse(out.contains("[erin] Spy"));
    }

    @Test
    public void socialspyTogglesAndLists() throws Exception {
        // A server name toggles that server in or out of the list. "Lobby" is echoed as typed but
        // listed under the server's own name "lobby". The list and the server toggles work while
        // spying is toggled off.
        String out = proxy("perm carol gmessage.command.socialspy", "join carol lobby",
                "carol /socialspy", "carol /socialspy", "carol /socialspy list", "carol /socialspy Lobby",
                "carol /socialspy list", "carol /socialspy lobby");

        assertEquals("[carol] GMessage • Socialspy toggled on.\n"
                + "[carol] GMessage • Socialspy toggled off.\n"
                + "[carol] GMessage • You're spying following servers: None.\n"
                + "[carol] GMessage • You're now spying the server Lobby.\n"
                + "[carol] GMessage • You're spying following servers: lobby.\n"
                + "[carol] GMessage • You're no longer spying the server lobby.\n", out);
    }

    @Test
    public void socialspyRefusals() throws Exception {
        // The permission-less bob line prints last, hence endsWith. The stub's getTranslation
        // returns the key, so the denial reads "no_permission".
        String out = proxy("perm carol gmessage.command.socialspy", "join carol lobby", "join bob lobby",
                "carol /socialspy nether", "carol /socialspy lobby list", "bob /socialspy");

        assertTrue(out.startsWith("[carol] GMessage • There isn't an server with the name nether.\n"
                + "[carol] GMessage • Use /socialspy to toggle socialspy.\n"));
        assertTrue(out.endsWith("[bob] no_permission\n"));
    }

    @Test
    public void socialspySurvivesRestart() throws Exception {
        // The first run only leaves carol's spy state on disk. Her permission must be granted
        // again, because the proxy keeps permissions in memory only.
        proxy("perm carol gmessage.command.socialspy", "join carol lobby", "carol /socialspy", "carol /socialspy lobby");
        String out = proxy("perm carol gmessage.command.socialspy", "join carol lobby", "join alice lobby",
                "join bob survival", "carol /socialspy list", "alice /message bob hi");

        assertTrue(out.contains("[carol] GMessage • You're spying following servers: lobby.\n"));
        assertTrue(out.contains("[carol] Spy • alice » bob: hi"));
    }

    @Test
    public void editedMessagesAreShownAndMissingOnesRefilled() throws Exception {
        // A run with no lines just makes the plug-in write its default files.
        proxy();
        // Sets a coloured, quoted text for NOBODY_TO_ANSWER and removes the REPLY_USAGE line
        // entirely.
        write("messages.yml", read("messages.yml")
                .replace("There is nobody which you can answer.", "'&aNobody here.'")
                .replace("  REPLY_USAGE: Please use &e/reply <Message>\n", ""));
        String out = proxy("join alice lobby", "alice /reply hi", "alice /reply");

        // The edited text is shown without its colour code, and the removed key falls back to its
        // default text.
        assertEquals("[alice] GMessage • Nobody here.\n"
                + "[alice] GMessage • Please use /reply <Message>\n", out);
        assertTrue(read("messages.yml").contains("  REPLY_USAGE: Please use &e/reply <Message>"));
    }

    @Test
    public void aliasesRunTheirCommands() throws Exception {
        // Default aliases: msg, r and spy. spy runs socialspy, which alice lacks the permission
        // for.
        String out = proxy("join alice lobby", "join bob survival", "alice /msg bob hi", "bob /r yo", "alice /spy");
        write("aliases.yml", "message:\n- pm\nreply: []\nsocialspy: []\n");
        // With msg no longer an alias, "/msg" prints nothing: edited holds only the two lines from
        // /pm.
        String edited = proxy("join alice lobby", "join bob survival", "alice /pm bob hi", "alice /msg bob hi");

        assertTrue(out.contains("[bob] (lobby) alice » You: hi"));
        assertTrue(out.contains("[alice] (survival) bob » You: yo"));
        assertTrue(out.endsWith("[alice] no_permission\n"));
        assertEquals("[bob] (lobby) alice » You: hi <click: /message alice >\n"
                + "[alice] You » bob: hi <click: /message bob >\n", edited);
    }

    @Test
    public void leavingAServerForgetsTheReplyPartner() throws Exception {
        // Moving alice to survival fires the disconnect from lobby, which clears her partner.
        // bob's partner is kept, so his reply still reaches her, now shown from survival.
        String out = proxy("join alice lobby", "join bob survival", "alice /message bob hi", "join alice survival",
                "alice /reply hi", "bob /reply back");

        assertTrue(out.contains("[alice] GMessage • There is nobody which you can answer.\n"));
        assertTrue(out.contains("[alice] (survival) bob » You: back"));
    }
}

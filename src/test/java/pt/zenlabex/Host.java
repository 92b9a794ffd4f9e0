package pt.zenlabex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

// Drives the example host line by line, as a player types, and returns what it printed.
public final class Host {
    /**
     * Shared by every Host, because the server's output stream is redirected only once per class
     * load.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        Main.out = new PrintStream(OUT, true, StandardCharsets.UTF_8);
    }

    final String started;
    private final Main main;

    Host(Path world, String... mods) {
        // Drops output left over from an earlier Host in the same run.
        OUT.reset();
        main = new Main(world, List.of(mods));
        // Startup output, such as the registered commands, is kept apart from what later lines
        // print.
        started = printed();
    }

    // What was printed since the last call, by these lines or by what the test did in between.
    String run(String... lines) {
        for (String line : lines) {
            main.run(line);
        }
        return printed();
    }

    void stop() throws IOException {
        main.stop();
        // Shutdown output is drained so it never shows up in a later read.
        printed();
    }

    private static String printed() {
        String output = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        return output;
    }

    // alice, an operator, places a desk at 2 64 0 and issues her document into slot 2, which she then holds.
    String issue() {
        return run("join alice", "join bob", "op alice", "alice /identity desk", "alice place 2 64 0",
                "alice give minecraft:paper 2", "alice give minecraft:ink_sac 2", "alice use 2 64 0", "alice click Issue",
                "alice select 2");
    }

    /**
     * Looks the player up on the server the client is connected to. The result is null when no one
     * has that name.
     */
    static ServerPlayer player(String name) {
        return Minecraft.getInstance().connection.getServer().getPlayerList().getPlayerByName(name);
    }

    public static void contains(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "missing <" + part + "> in:\n" + output);
        }
    }

    /**
     * Extracts the token from the first inspect link, a 36-character lowercase UUID. The test
     * fails if there is none.
     */
    static String token(String output) {
        Matcher link = Pattern.compile("\\[Inspect -> /identity inspect ([0-9a-f-]{36})]").matcher(output);
        assertTrue(link.find(), output);
        return link.group(1);
    }
}

/*
 * Launches a separate JVM that runs ApiServer.java on port 0 with a fresh temporary data folder,
 * reads the base URL it prints as its first stdout line, and publishes it as eutrend.baseUrl. A
 * daemon thread keeps reading stdout and records each OTP line into otps, which lastOtp waits on.
 * Tests shape the server's answers by writing files through write, content, addUser and addClient,
 * and reset empties the folder. A single instance lives for the whole JVM.
 */
package com.dorsalin.eutrend;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The broker API stand-in (stubs/server/ApiServer.java) for the job tests: started once per JVM on a free
 * loopback port with an empty data folder in a temporary directory, which tests fill with write(); stopped when
 * the JVM exits. get() sets the system property "eutrend.baseUrl" that Urls reads when it loads, so call it
 * before anything touches Urls. The data folder's layout is described at the top of ApiServer.java.
 */
public final class StubServer {
    /**
     * Matches a whole stdout line: group 1 is the phone (any run of non-space characters) and
     * group 2 is the code's digits.
     */
    private static final Pattern OTP = Pattern.compile("OTP for (\\S+): (\\d+)");
    /**
     * Created lazily under the class lock in get(), so concurrent first calls start only one
     * server.
     */
    private static StubServer instance;

    private final Path data;
    private final String baseUrl;
    /**
     * Maps each phone to its latest OTP; the map is also the monitor for wait and notifyAll
     * between the reader thread and lastOtp.
     */
    private final Map<String, String> otps = new ConcurrentHashMap<>();

    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private StubServer() throws IOException {
        data = Files.createTempDirectory("eutrend-api");
        // Runs the server as a single-file source program with the test JVM's own java binary; the
        // relative script path resolves against user.dir, and port "0" asks for a free port.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/ApiServer.java", "0", data.toString())
                .directory(new File(System.getProperty("user.dir")))
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        // Registered right after the process starts and before any output is read, so the process
        // and folder are cleaned up even if startup then fails.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            delete(data, true);
        }));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints its first line; a null (the process exited) or anything
        // that is not a loopback URL fails startup.
        baseUrl = out.readLine();
        if (baseUrl == null || !baseUrl.startsWith("http://127.0.0.1:")) {
            throw new IllegalStateException("The stub server did not start (first line: " + baseUrl + ")");
        }
        System.setProperty("eutrend.baseUrl", baseUrl);
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    Matcher m = OTP.matcher(line);
                    if (m.matches()) {
                        synchronized (otps) {
                            // A later OTP for the same phone replaces the earlier one.
                            otps.put(m.group(1), m.group(2));
                            otps.notifyAll();
                        }
                    }
                }
            } catch (IOException ignored) {
                // the server has gone
            }
        }, "stub-server-output");
        // A daemon thread never keeps the JVM alive; it also ends on its own when the process's
        // stdout closes.
        reader.setDaemon(true);
        reader.start();
    }

    /** "http://127.0.0.1:<port>/api/", the value of eutrend.baseUrl. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The address at which the server serves data/files/<name>. */
    public String fileUrl(String name) {
        return baseUrl.substring(0, baseUrl.length() - "api/".length()) + "files/" + name;
    }

    /** Empties the data folder and forgets the OTPs seen so far. */
    public void reset() {
        // Deletes everything under the folder but keeps the folder itself, so the running server
        // keeps its path.
        delete(data, false);
        otps.clear();
    }

    /**
     * Resolves the path against the data folder, creates any missing parent folders and overwrites
     * an existing file, writing UTF-8.
     */
    public void write(String relativePath, String content) {
        try {
            Path file = data.resolve(relativePath);
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A data file's text, or null if there is none. */
    public String read(String relativePath) {
        try {
            Path file = data.resolve(relativePath);
            // A missing path and a directory both give null.
            return Files.isRegularFile(file) ? Files.readString(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What content/<endpoint>.json should hold: the payload object, or the top-level keys of getIPO and the like. */
    public void content(String endpoint, String json) {
        write("content/" + endpoint + ".json", json);
    }

    /** The OTP the server printed last for this phone, waiting up to 5 s for one; null if none came. */
    public String lastOtp(String phone) {
        long end = System.currentTimeMillis() + 5000;
        synchronized (otps) {
            // Waits only for the time left, so spurious wakeups and OTPs for other phones do not
            // extend the 5 s limit; an interrupt restores the flag and returns whatever is stored.
            for (long left; !otps.containsKey(phone) && (left = end - System.currentTimeMillis()) > 0; ) {
                try {
                    otps.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Returns at once if an OTP for the phone is already stored, even one from before this
            // call; only reset() clears them.
            return otps.get(phone);
        }
    }

    /** Adds an app user to users.json and returns the token the app would hold (without "Bearer "). */
    public String addUser(int dbId, String name, String phone, String email, String clientId) {
        // A random UUID with its dashes removed, which leaves 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        // user_id is "U" followed by 1000 + dbId, so 57 gives U1057; profile_pic is empty and
        // user_status is active.
        append("users.json", String.format("{\"db_id\":%d,\"user_id\":\"U%d\",\"name\":\"%s\",\"phone\":\"%s\",\"email\":\"%s\","
                + "\"client_id\":\"%s\",\"profile_pic\":\"\",\"user_status\":\"active\",\"token\":\"%s\"}",
                dbId, 1000 + dbId, name, phone, email, clientId, token));
        return token;
    }

    /** Adds a client to the broker's client list (clients.json). */
    public void addClient(String clientId, String userId, String name, String phone, String email) {
        append("clients.json", String.format("{\"client_id\":\"%s\",\"user_id\":\"%s\",\"name\":\"%s\",\"phone\":\"%s\",\"email\":\"%s\"}",
                clientId, userId, name, phone, email));
    }

    /**
     * Appends to a JSON array held as text by dropping its last character (the closing bracket)
     * and adding a comma unless the array was empty. Example: a missing file gives "[]", head "[",
     * and then "[\n{e1}\n]\n"; a second call gets head "[\n{e1}" and writes "[\n{e1},\n{e2}\n]\n".
     */
    private void append(String file, String entry) {
        String list = read(file);
        list = list == null ? "[]" : list.trim();
        String head = list.substring(0, list.length() - 1).trim();
        write(file, head + (head.equals("[") ? "\n" : ",\n") + entry + "\n]\n");
    }

    private static void delete(Path folder, boolean withFolder) {
        try (Stream<Path> paths = Files.walk(folder)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted; failed deletions are ignored.
            paths.sorted(Comparator.reverseOrder()).filter(p -> withFolder || !p.equals(folder)).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // nothing left to delete
        }
    }
}

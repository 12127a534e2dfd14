/*
 * Stand-in for the operator's score server that WRC3D talks to when OPERATORCOMMUNITY is IPC.
 * It answers the game's HTTP POST requests (ServerLink, ScoreClient and WRC3D.run) on this machine
 * and keeps what it is sent in memory: each user's nickname and other properties, the scores of
 * every table and the game's ratings.
 */
package scoreserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs a local HTTP server whose one handler decodes each game request, dispatches on its command
 * string and wraps the reply in a fixed header. All state lives in four in-memory collections
 * (per-user property maps, score tables kept in rank order, ratings and last-play times) and is
 * lost when the process ends. start must be called before port or stop, since both use the server
 * it creates. handle holds the instance lock while answer reads and changes that state, so
 * concurrent requests do not interleave their updates.
 */
public final class ScoreServer implements HttpHandler {
    static final int NOT_REGISTERED = -40;
    /** The nickname that the game sets to reset a player's registration. */
    static final String UNREGISTERED = "UNKNOWN";

    /**
     * One table entry; a user gets a new entry for every score sent, so a table can hold the same
     * user many times.
     */
    private static final class Score {
        final String user;
        final int value;

        Score(String user, int value) {
            this.user = user;
            this.value = value;
        }
    }

    /**
     * Keyed by the user string of each request; every request creates its user's map, so this map
     * only grows.
     */
    private final Map<String, Map<String, String>> properties = new HashMap<String, Map<String, String>>();
    /**
     * Each list stays sorted by ranksBefore, because addHighScore only inserts at the ranked
     * position.
     */
    private final Map<String, List<Score>> tables = new HashMap<String, List<Score>>();
    private final List<Integer> ratings = new ArrayList<Integer>();
    /**
     * Set only by addHighScore, as milliseconds since the epoch.
     */
    private final Map<String, Long> lastPlay = new HashMap<String, Long>();
    private HttpServer server;

    /** Starts a server on localhost at the given port (0: any free port). */
    public static ScoreServer start(int port) throws IOException {
        ScoreServer scores = new ScoreServer();
        // A backlog of 0 asks for the system default queue length.
        scores.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        scores.server.createContext("/", scores);
        scores.server.start();
        return scores;
    }

    /**
     * Gives the port actually bound, which is the useful value when start was given 0.
     */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the port is 8099; a non-numeric argument throws NumberFormatException
        // before anything starts.
        ScoreServer scores = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("score server on http://localhost:" + scores.port() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        // Every request opens with the same header: the magic int, the user, then two ints, a
        // string and two more ints that are skipped, and finally the command.
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is built in memory first so its length can be written ahead of it and so a
        // failed read can still turn into a 400.
        DataOutputStream out = new DataOutputStream(body);
        try {
            if (in.readInt() != 90001) {
                throw new IOException("not a game request");
            }
            String user = in.readUTF();
            in.readInt();
            in.readInt();
            in.readUTF();
            in.readInt();
            in.readInt();
            synchronized (this) {
                // A request cut short throws EOFException, an IOException, so it is answered with
                // 400 instead of a partial body.
                answer(in.readUTF(), user, in, out);
            }
        } catch (IOException e) {
            // A length of -1 sends the 400 with no body.
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(reply);
        // Reply header: server time, a zero int, an empty string and the body length, then the
        // command's body bytes.
        head.writeLong(System.currentTimeMillis());
        head.writeInt(0);
        head.writeUTF("");
        head.writeInt(body.size());
        body.writeTo(head);
        exchange.sendResponseHeaders(200, reply.size());
        OutputStream stream = exchange.getResponseBody();
        reply.writeTo(stream);
        stream.close();
    }

    private Map<String, String> propertiesOf(String user) {
        Map<String, String> own = properties.get(user);
        if (own == null) {
            own = new HashMap<String, String>();
            properties.put(user, own);
        }
        return own;
    }

    private List<Score> table(String name) {
        List<Score> scores = tables.get(name);
        if (scores == null) {
            scores = new ArrayList<Score>();
            tables.put(name, scores);
        }
        return scores;
    }

    /** Rank of the user's best entry in a table, from 1; 0 when the user has none. */
    private int rankOf(String user, List<Score> scores) {
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).user.equals(user)) {
                return i + 1;
            }
        }
        return 0;
    }

    private void answer(String command, String user, DataInputStream in, DataOutputStream out) throws IOException {
        // Read before the command runs, so M7GetUserStats reports whether the user had a nickname
        // when the request arrived; this call also creates the user's map, which lets the
        // duplicate check below call propertiesOf without adding to properties while iterating it.
        String nickname = propertiesOf(user).get("nickname");
        if (command.equals("REGISTERUSER")) {
            String name = in.readUTF();
            if (name.length() == 0) {
                out.writeInt(-1);
                out.writeUTF("Please enter a nickname.");
                return;
            }
            for (Map<String, String> other : properties.values()) {
                // Skips the user's own map, so sending the nickname one already holds succeeds
                // again.
                if (name.equals(other.get("nickname")) && other != propertiesOf(user)) {
                    out.writeInt(-1);
                    out.writeUTF("The nickname " + name + " is taken.");
                    return;
                }
            }
            propertiesOf(user).put("nickname", name);
            out.writeInt(1);
            out.writeUTF("Welcome, " + name + "!");
        } else if (command.equals("LookupUserProp")) {
            String value = propertiesOf(user).get(in.readUTF());
            // A property never set, or a nickname cleared by SetUserProp, answers NOT_REGISTERED
            // with an empty value.
            out.writeInt(value == null ? NOT_REGISTERED : 1);
            out.writeUTF(value == null ? "" : value);
        } else if (command.equals("SetUserProp")) {
            String key = in.readUTF();
            String value = in.readUTF();
            // Setting the nickname to UNREGISTERED removes the key, so the name becomes free for
            // other users.
            if (key.equals("nickname") && value.equals(UNREGISTERED)) {
                propertiesOf(user).remove(key);
            } else {
                propertiesOf(user).put(key, value);
            }
            out.writeInt(1);
        } else if (command.equals("addHighScore")) {
            int value = in.readInt();
            String name = in.readUTF();
            List<Score> scores = table(name);
            in.readUTF();
            lastPlay.put(user, Long.valueOf(System.currentTimeMillis()));
            int at = 0;
            // Moves past every entry the new value does not beat, so a tie goes after the existing
            // equal entries: rally table 50, 60, 60 with new time 60 stops at 3 and answers rank
            // 4; table "" with 900, 700 and new score 800 stops at 1 and answers rank 2.
            while (at < scores.size() && !ranksBefore(name, value, scores.get(at).value)) {
                at++;
            }
            scores.add(at, new Score(user, value));
            out.writeInt(at + 1);
            out.writeUTF("Your score " + value + " is number " + (at + 1) + ".");
        } else if (command.equals("getHighScore")) {
            in.readInt();
            // An unknown table name creates an empty table, so the reply then lists no rows.
            int count = in.readInt();
            List<Score> scores = table(in.readUTF());
            int rows = Math.min(count, scores.size());
            out.writeInt(1);
            out.writeUTF("");
            out.writeInt(0);
            // The user's rank is reported even when that entry lies beyond the rows sent.
            out.writeInt(rankOf(user, scores));
            out.writeInt(0);
            out.writeInt(rows);
            for (int i = 0; i < rows; i++) {
                Score score = scores.get(i);
                String name = propertiesOf(score.user).get("nickname");
                out.writeInt(i + 1);
                out.writeUTF(name == null ? "" : name);
                out.writeInt(score.value);
                out.writeUTF("");
            }
        } else if (command.equals("RATEGAME")) {
            int rating = in.readInt();
            in.readUTF();
            ratings.add(Integer.valueOf(rating));
            out.writeInt(rating);
        } else if (command.equals("M7GetUserStats")) {
            // Sums the user's entries across all tables, rally times and scores alike; entries 120
            // and 81 give played 2, total 201 and avgScore 100 by integer division.
            in.readUTF();
            List<Score> overall = table("");
            int played = 0;
            int total = 0;
            int best = 0;
            for (List<Score> scores : tables.values()) {
                for (Score score : scores) {
                    if (score.user.equals(user)) {
                        played++;
                        total += score.value;
                        best = Math.max(best, score.value);
                    }
                }
            }
            Long last = lastPlay.get(user);
            out.writeInt(nickname == null ? NOT_REGISTERED : 1);
            out.writeInt(6);
            writePair(out, "avgScore", played == 0 ? 0 : total / played);
            // bestRank comes from table "" only; table("") creates that table if it is missing.
            writePair(out, "bestRank", rankOf(user, overall));
            writePair(out, "gamesPlayed", played);
            writePair(out, "notCompleted", 0);
            out.writeUTF("lastPlay");
            // Empty when the user never sent a score.
            out.writeUTF(last == null ? "" : String.valueOf(last));
            writePair(out, "highScore", best);
        } else {
            out.writeInt(-1);
            out.writeUTF("Unknown command " + command);
        }
    }

    /** The rally tables hold times, fastest first; the championship table ("") holds scores, highest first. */
    private static boolean ranksBefore(String table, int value, int other) {
        // Only names starting with "rally" rank lower first; every other name, not just "", ranks
        // higher first.
        return table.startsWith("rally") ? value < other : value > other;
    }

    private static void writePair(DataOutputStream out, String key, int value) throws IOException {
        out.writeUTF(key);
        // Numbers go out as decimal strings, as lastPlay does.
        out.writeUTF(String.valueOf(value));
    }
}

package com.ixtatec.wrc3d;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.RecordTable;
import unnamed.ScoreClient;
import unnamed.ServerLink;

public class WRC3D extends MIDlet implements Runnable {
    GameScreen game;
    private boolean nicknameLoaded = false;
    private boolean started = false;

    public WRC3D() {
        game = new GameScreen(this);
        started = false;
    }

    public final void configureFromProperties() {
        String unityParam = this.getAppProperty("UNITYDEPLOYED");
        boolean demoMode = this.getAppProperty("UNITYDEMOMODE") != null && this.getAppProperty("UNITYDEMOMODE").equals("Y");
        if (this.getAppProperty("OPERATORCOMMUNITY") == null || demoMode) {
            game.offlineMode = true;
            game.onlineScoring = false;
        } else {
            String operatorConfig = this.getAppProperty("OPERATORCOMMUNITY");
            game.setVariant(operatorConfig);
            if (game.isCngVariant() || game.isIpcVariant() || game.isSprVariant()) {
                if (game.isCngVariant() || game.isSprVariant()) {
                    game.offlineMode = true;
                    game.signInAtStart = false;
                } else {
                    game.onlineScoring = true;
                    game.signInAtStart = true;
                    ServerLink.init(this, "en");
                    game.initNames();
                }
            } else {
                game.offlineMode = true;
                game.signInAtStart = false;
            }
        }
        if (unityParam == null || demoMode) {
            return;
        }
        try {
            int deployFlags = Integer.parseInt(unityParam);
            game.canSubmitScores = false;
            game.canFetchScores = false;
            if ((deployFlags & 1) > 0) {
                game.canSubmitScores = true;
            }
            if ((deployFlags & 2) > 0) {
                game.canFetchScores = true;
            }
        } catch (NumberFormatException e) {
            game.offlineMode = true;
            game.signInAtStart = false;
        }
    }

    protected void destroyApp(boolean unconditional) {
        game.stopGame();
    }

    protected void pauseApp() {
        game.hideNotify();
    }

    protected void startApp() {
        try {
            if (!started) {
                started = true;
                game.startGame();
            } else {
                game.showNotify();
            }
        } catch (Error e) {
            notifyDestroyed();
        } catch (Exception e) {
            notifyDestroyed();
        }
    }

    public void run() {
        try {
            if ((this.game.board.unsentFlags & 1) > 0) {
                StringBuffer sbuf = new StringBuffer();
                if (ScoreClient.submitScore(this.game.board.unsentScore, null, null, sbuf) > 0) {
                    this.game.board.unsentFlags &= -2;
                }
            }
            if ((this.game.board.unsentFlags & 2) > 0) {
                StringBuffer sbuf = new StringBuffer();
                if (ScoreClient.submitScore(this.game.board.unsentTime, this.game.rallyBoardNames[this.game.board.unsentRally], null, sbuf) > 0) {
                    this.game.board.unsentFlags &= -3;
                }
            }
            this.game.board.saveProfile();
        switch (this.game.onlineTask) {
            case 0: {
                String str_name = this.game.playerName;
                String str_pass = this.game.password;
                StringBuffer sbuf = new StringBuffer();
                String name_stripped = str_name.trim();
                int reg_result = this.game.isSprVariant() || this.game.isCngVariant() ? ScoreClient.registerUser(name_stripped, str_pass, sbuf) : ScoreClient.registerUser(name_stripped, null, sbuf);
                if (reg_result > 0) {
                    this.game.setMessage(sbuf.toString(), false);
                    this.game.playerName = name_stripped;
                    this.game.hasName = true;
                    break;
                }
                String reg_err = new String(sbuf.toString());
                this.game.setMessage(reg_err, true);
                break;
            }
            case 1:
            case 9: {
                StringBuffer sbuf = new StringBuffer();
                int post_result = ScoreClient.submitScore(this.game.requestValue, this.game.requestBoardName, null, sbuf);
                if (post_result < 0) {
                    this.game.onScoreSubmitted(-1, null);
                    break;
                }
                String response_str = sbuf.toString();
                this.game.onScoreSubmitted(post_result, response_str);
                break;
            }
            case 2: {
                int rate_result = ScoreClient.rateGame(this.game.requestValue, null);
                this.game.onGameRated(rate_result);
                break;
            }
            case 3: {
                this.loadNickname();
                this.game.responseReady = false;
                DataInputStream data_in = ScoreClient.fetchHighScores(0, this.game.scoreRowLimit, null);
                boolean list_failed = false;
                if (data_in != null) {
                    RecordTable records = new RecordTable();
                    int records_read = 0;
                    int parse_result = records.readFrom(data_in);
                    if (parse_result > -1) {
                        records_read = records.count;
                        if (records_read > this.game.scoreRowLimit) {
                            records_read = this.game.scoreRowLimit;
                        }
                    }
                    this.game.recordCount = records_read;
                    this.game.playerRank = records.playerRank;
                    for (int ri = 0; ri < this.game.scoreRowLimit; ++ri) {
                        if (ri < records_read) {
                            this.game.recordIds[ri] = records.ranks[ri];
                            this.game.recordScores[ri] = records.scores[ri];
                            if (records.names[ri] != null) {
                                this.game.recordNames[ri] = records.names[ri];
                                continue;
                            }
                            this.game.recordNames[ri] = null;
                            continue;
                        }
                        this.game.recordNames[ri] = null;
                        this.game.recordScores[ri] = 0L;
                        this.game.recordIds[ri] = ri + 1;
                    }
                } else {
                    list_failed = true;
                }
                if (list_failed) {
                    this.game.onHighScores(false);
                    break;
                }
                this.game.onHighScores(true);
                break;
            }
            case 5: {
                HttpConnection con = null;
                DataInputStream input = null;
                DataOutputStream output = null;
                try {
                    con = ServerLink.openConnection();
                    output = ServerLink.openPost(con, 1);
                    output.writeUTF("M7GetUserStats");
                    output.writeUTF("");
                    if ((input = ServerLink.readResponse(con)).readInt() > 0) {
                        int pairCount = input.readInt();
                        Hashtable user_stats = new Hashtable();
                        for (int pi = 0; pi < pairCount; ++pi) {
                            String key = input.readUTF();
                            String value = input.readUTF();
                            user_stats.put(key, value);
                        }
                        if (user_stats.size() != 0) {
                            if (user_stats.get("avgScore") != null) {
                                user_stats.get("avgScore");
                            }
                            if (user_stats.get("bestRank") != null) {
                                user_stats.get("bestRank");
                            }
                            if (user_stats.get("gamesPlayed") != null) {
                                user_stats.get("gamesPlayed");
                            }
                            if (user_stats.get("notCompleted") != null) {
                                user_stats.get("notCompleted");
                            }
                            if (user_stats.get("lastPlay") != null) {
                                user_stats.get("lastPlay");
                            }
                            if (user_stats.get("highScore") != null) {
                                this.game.statsBestScore = String.valueOf(user_stats.get("highScore"));
                            }
                            this.game.onUserStats(true, false);
                        } else {
                            this.game.onUserStats(false, false);
                        }
                    }
                } catch (Exception err) {
                    this.game.onUserStats(false, true);
                } finally {
                    this.closeQuietly(con, output, input);
                }
                break;
            }
            case 6: {
                this.game.responseReady = false;
                StringBuffer name_buf = new StringBuffer();
                int lookup_result = ScoreClient.lookupUserProp("nickname", name_buf);
                this.game.responseReady = true;
                if (lookup_result > 0) {
                    this.game.setUsername(name_buf.toString(), lookup_result);
                    break;
                }
                this.game.setUsername(null, lookup_result);
                break;
            }
            case 7: {
                this.game.responseReady = false;
                DataInputStream data_stream = ScoreClient.fetchHighScores(0, this.game.scoreRowLimit, this.game.selectedBoardName);
                int parse_ok = 0;
                if (data_stream != null) {
                    RecordTable table = new RecordTable();
                    int row_count = 0;
                    if (table.readFrom(data_stream) > -1 && (row_count = table.count) > this.game.scoreRowLimit) {
                        row_count = this.game.scoreRowLimit;
                    }
                    this.game.recordCount = row_count;
                    this.game.playerRank = table.playerRank;
                    for (int ri = 0; ri < this.game.scoreRowLimit; ++ri) {
                        if (ri < row_count) {
                            this.game.recordIds[ri] = table.ranks[ri];
                            this.game.recordScores[ri] = table.scores[ri];
                            if (table.names[ri] != null) {
                                this.game.recordNames[ri] = table.names[ri];
                                continue;
                            }
                            this.game.recordNames[ri] = null;
                            continue;
                        }
                        this.game.recordNames[ri] = null;
                        this.game.recordScores[ri] = 0L;
                        this.game.recordIds[ri] = ri + 1;
                    }
                    parse_ok = 1;
                }
                this.game.onRallyHighScores(parse_ok > 0);
                break;
            }
            case 8: {
                int reset_result = ScoreClient.setUserProp("nickname", "UNKNOWN");
                this.game.showResetNotice(reset_result);
                break;
            }
        }
        this.game.onlineTask = -1;
        }
        catch (Exception ex) {
            return;
        }
    }

    private void loadNickname() {
        if (this.nicknameLoaded) {
            return;
        }
        this.nicknameLoaded = true;
        StringBuffer buf = new StringBuffer();
        int prop_result = ScoreClient.lookupUserProp("nickname", buf);
        if (prop_result > 0 && this.game.playerName != buf.toString()) {
            this.game.playerName = buf.toString();
            for (int ci = 0; ci < this.game.board.nameBuffer.length; ++ci) {
                this.game.board.nameBuffer[ci] = '\u0000';
            }
            for (int pi = 0; pi < this.game.playerName.length(); ++pi) {
                this.game.board.nameBuffer[pi] = this.game.playerName.charAt(pi);
                this.game.board.saveProfile();
            }
        }
    }

    public final String getNickname() {
        try {
            StringBuffer sbuf = new StringBuffer();
            int result = ScoreClient.lookupUserProp("nickname", sbuf);
            if (result > 0) {
                this.game.accountExists = true;
                return sbuf.toString();
            }
            if (result == -40) {
                this.game.accountExists = false;
                return "";
            }
            return null;
        }
        catch (Exception e) {
            return null;
        }
    }

    private void closeQuietly(HttpConnection con, DataOutputStream output, DataInputStream input) {
        if (output != null) {
            try {
                output.close();
            }
            catch (Exception c_ex) {}
        }
        if (input != null) {
            try {
                input.close();
            }
            catch (Exception c_ex) {}
        }
        if (con != null) {
            try {
                con.close();
            }
            catch (Exception c_ex) {}
        }
    }
}

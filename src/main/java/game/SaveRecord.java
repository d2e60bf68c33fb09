package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The hero's saved place: skin, map, cell, frame, step, idle ticks and music, in the order loadProfile reads them */
public final class SaveRecord {

    String name;
    int level;
    int score;
    int lives;
    int coins;
    int time;
    int stage;
    String data;

    SaveRecord() {
    }

    SaveRecord(String name, int level, int score, int lives, int coins, int time, int stage, String data) {
        this.name = name;
        this.level = level;
        this.score = score;
        this.lives = lives;
        this.coins = coins;
        this.time = time;
        this.stage = stage;
        this.data = data;
    }

    byte[] serialize() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(name);
            out.writeInt(level);
            out.writeInt(score);
            out.writeInt(lives);
            out.writeInt(coins);
            out.writeInt(time);
            out.writeInt(stage);
            out.writeUTF(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }
}

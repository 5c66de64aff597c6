/*
 * Loads the profile once on construction and writes it back whole after each change: an int score,
 * the name, then five count strings, all in record 1. Failures are printed and leave the values in
 * memory as they were.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The profile, kept in record 1 of one record store: the best score, its name and the best key
 * counts.
 */
class SaveData {

    RecordStore store;
    int bestScore = 0;
    String bestName = "";
    String[] bestCounts = {"0", "0", "0", "0", "0"};

    public SaveData() {
        try {
            store = RecordStore.openRecordStore("profile", true);
            // An empty store keeps the defaults, so the first save adds the record instead.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                bestScore = in.readInt();
                bestName = in.readUTF();
                for (int i = 0; i < 5; i++) {
                    bestCounts[i] = in.readUTF();
                }
            }
        } catch (Exception e) {
            System.err.println("---81");
            e.printStackTrace();
        }
    }

    // true when the score beats the best one, which it then keeps
    public boolean keepIfBest(int score) {
        // Only a strictly higher score is kept: a tie returns false and writes nothing.
        if (score <= bestScore) return false;
        bestScore = score;
        save();
        return true;
    }

    /**
     * The name is saved apart from the score; keepIfBest keeps only the number.
     */
    public void saveName(String name) {
        bestName = name;
        save();
    }

    public void savePickupCounts(String[] counts) {
        for (int i = 0; i < 5; i++) {
            // Counts are compared by their integer values but kept as the given strings; a slot
            // that does not parse throws NumberFormatException out of this method.
            if (Integer.parseInt(counts[i]) > Integer.parseInt(bestCounts[i])) {
                bestCounts[i] = counts[i];
            }
        }
        save();
    }

    public void clearScores() {
        bestScore = 0;
        bestName = "";
        for (int i = 0; i < 5; i++) {
            bestCounts[i] = "0";
        }
        save();
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.err.println("---82");
            e.printStackTrace();
        }
    }

    void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(bestScore);
            out.writeUTF(bestName);
            for (int i = 0; i < 5; i++) {
                out.writeUTF(bestCounts[i]);
            }
            byte[] data = bytes.toByteArray();
            // The first record added to a store gets ID 1, which later saves overwrite.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            System.err.println("---83");
            e.printStackTrace();
        }
    }
}

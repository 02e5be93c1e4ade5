/*
 * Keeps the random choices of a game in progress. initLevel fills one of three arrays according to
 * the level. saveGame writes the level and those arrays to the first record of the "GB" record
 * store, and loadGame reads them back in the same order. deleteGame clears both the arrays and the
 * store. findRow looks up a row of a fixed string table by its first column. Save and load share
 * one byte layout, so a change to one needs the same change to the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LevelData {
  private GameCanvas canvas;
  
  /**
   * Each row holds four numeric strings; the first column is findRow's key, and each key from 0 to
   * 14 appears exactly once.
   */
  private String[][] levelTable = { 
      { "0", "0", "4", "0" }, { "13", "1", "3", "13" }, { "1", "2", "4", "1" }, 
      { "6", "3", "1", "6" }, { "7", "4", "4", "7" }, { "3", "5", "3", "3" }, 
      { "11", "6", "2", "11" }, { "2", "7", "3", "2" }, { "5", "8", "3", "5" }, 
      { "12", "9", "2", "12" }, { "10", "10", "2", "10" }, { "4", "11", "2", "4" }, 
      { "8", "12", "1", "8" }, { "14", "13", "1", "14" }, { "9", "14", "1", "9" } };
  
  int[] dataOne;
  
  int[] dataTwo;
  
  int[] dataThree;
  
  private int filledCount = 0;
  
  boolean loaded = false;
  
  public LevelData(GameCanvas canvas) {
    this.canvas = canvas;
  }
  
  /**
   * Returns a copy of the row whose first value parses to row, so 13 gives {"13", "1", "3", "13"};
   * a key not in the table gives four "-1" strings.
   */
  public final String[] findRow(int row) {
    for (int r = 0; r < this.levelTable.length; r++) {
      if (row == Integer.parseInt(this.levelTable[r][0])) 
        return new String[] { this.levelTable[r][0], this.levelTable[r][1], this.levelTable[r][2], this.levelTable[r][3] }; 
    } 
    return new String[] { "-1", "-1", "-1", "-1" };
  }
  
  public final void initLevel(int slotA, int slotB, int level) {
    System.out.println("level = " + level);
    // randomDistinct counts with filledCount, so it is reset first; otherwise a second level 0
    // call would skip the loop and return seven zeros.
    this.filledCount = 0;
    switch (level) {
      case 0:
        this.dataOne = randomDistinct(7, 15);
        return;
      case 1:
        // One pick from each pair makes dataTwo ascending, with one value in 0-1, one in 2-3 and
        // one in 4-5, for example {1, 2, 5}.
        int[] options = { 0, 1 };
        int[] options2 = { 2, 3 };
        int[] options3 = { 4, 5 };
        this.dataTwo = new int[3];
        this.dataTwo[0] = options[GraphicsUtil.randomInt(options.length)];
        this.dataTwo[1] = options2[GraphicsUtil.randomInt(options2.length)];
        this.dataTwo[2] = options3[GraphicsUtil.randomInt(options3.length)];
        for (int idx = 0; idx < this.dataTwo.length; idx++)
          System.out.println("dataTwo = " + this.dataTwo[idx]); 
        break;
      
      // Levels outside 0 to 2 leave all three arrays unchanged.
      case 2:
        this.dataThree = new int[1];
        this.dataThree[0] = GraphicsUtil.randomInt(1);
        for (int idx = 0; idx < this.dataThree.length; idx++)
          System.out.println("dataThree = " + this.dataThree[idx]); 
        break;
    } 
  }
  
  // Fills an array with count distinct random values below bound.
  private int[] randomDistinct(int count, int bound) {
    int[] values = new int[count];
    int found = 0;
    // A draw equal to a stored value is dropped and drawn again, so count must not exceed bound or
    // the loop never ends; 7 of 15 always finishes.
    while (this.filledCount < count) {
      int value = GraphicsUtil.randomInt(bound);
      if (this.filledCount > 0) {
        for (int k = 0; k < this.filledCount; k++) {
          if (value == values[k]) {
            found = 1;
            break;
          } 
        } 
        if (found == 0) {
          values[this.filledCount] = value;
          this.filledCount++;
          continue;
        } 
        found = 0;
        continue;
      } 
      values[this.filledCount] = value;
      this.filledCount++;
    } 
    return values;
  }
  
  public final boolean saveGame(int slot) {
    System.out.println("<saveGame> " + slot);
    boolean saved = true;
    RecordStore store = null;
    try {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytesOut);
      // Layout: the level, then the length and values of dataOne, then of dataTwo, and of
      // dataThree only when the level is above 1. A null dataOne or dataTwo throws, which is
      // caught and returns false.
      out.writeInt(this.canvas.level);
      out.writeInt(this.dataOne.length);
      for (int idx = 0; idx < this.dataOne.length; idx++)
        out.writeInt(this.dataOne[idx]); 
      out.writeInt(this.dataTwo.length);
      for (int idx = 0; idx < this.dataTwo.length; idx++)
        out.writeInt(this.dataTwo[idx]); 
      if (this.canvas.level > 1) {
        out.writeInt(this.dataThree.length);
        for (int idx = 0; idx < this.dataThree.length; idx++)
          out.writeInt(this.dataThree[idx]); 
      } 
      byte[] bytes = bytesOut.toByteArray();
      bytesOut.close();
      out.close();
      // The store is created on the first save; record 1 is the first id a record store assigns,
      // so later saves overwrite that same record.
      store = RecordStore.openRecordStore("GB", true);
      if (store.getNumRecords() == 0) {
        store.addRecord(bytes, 0, bytes.length);
      } else {
        store.setRecord(1, bytes, 0, bytes.length);
      } 
      store.closeRecordStore();
    } catch (Exception e) {
      System.out.println("save game err--------" + e);
      saved = false;
      closeStore(store);
    } 
    return saved;
  }
  
  public final boolean loadGame() {
    int step=0;
	boolean ok = true;
	RecordStore store = null;
    System.out.println("<readGame>");
    try {
      // With createIfNecessary false, opening throws when no save exists, so a missing save ends
      // in the catch and returns false.
      if ((store = RecordStore.openRecordStore("GB", false)) == null)
        return false; 
      // step records how far reading got and is printed if reading fails.
      step = 1;
      ByteArrayInputStream bytesIn = new ByteArrayInputStream(store.getRecord(1));
      DataInputStream in = new DataInputStream(bytesIn);
      this.canvas.level = in.readInt();
      System.out.println(" canvas.level = " + this.canvas.level);
      this.dataOne = new int[in.readInt()];
      step = 2;
      for (int idx = 0; idx < this.dataOne.length; idx++)
        this.dataOne[idx] = in.readInt(); 
      step = 3;
      this.dataTwo = new int[in.readInt()];
      for (int idx = 0; idx < this.dataTwo.length; idx++)
        this.dataTwo[idx] = in.readInt(); 
      step = 4;
      // dataThree is read under the same level test saveGame used, so the fields line up byte for
      // byte.
      if (this.canvas.level > 1) {
        this.dataThree = new int[in.readInt()];
        for (int idx = 0; idx < this.dataThree.length; idx++)
          this.dataThree[idx] = in.readInt(); 
      } 
      step = 5;
      bytesIn.close();
      in.close();
      store.closeRecordStore();
    } catch (Exception e) {
      ok = false;
      System.err.println("read rms err: " + e + ",bug = " + step);
      closeStore(store);
    }
    return ok;
  }
  
  /**
   * Closes the store that a failed save or read left open; null when opening it failed.
   */
  private static void closeStore(RecordStore store) {
    try {
      if (store != null)
        store.closeRecordStore(); 
    } catch (RecordStoreException e) {
      e.printStackTrace();
    } 
  }
  
  public final void deleteGame() {
    try {
      this.dataOne = null;
      this.dataTwo = null;
      this.dataThree = null;
      // If no store exists, the open throws and the delete is skipped, but the arrays are already
      // cleared.
      RecordStore.openRecordStore("GB", false).closeRecordStore();
      RecordStore.deleteRecordStore("GB");
    } catch (RecordStoreException e) {
      e.printStackTrace();
    } 
  }
}
